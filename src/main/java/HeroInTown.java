/*
 * Holds one hero's town-side state: its slot index, class, the abilities and passive effects it
 * can use, and the stats derived from them. updateAbilitiesAndPassives rebuilds both lists from
 * the hero's owned buyables plus the armory buyables of types flagged for all heroes, keeping only
 * those isBuyableUseable accepts. It then calls updateHeroStats, which resets the stats, applies
 * the between-combat passive effects and refreshes the valuer fields. The query methods read the
 * shared loadout in Q.hp, indexed by mIndex. serializeRead and serializeWrite must handle the
 * fields in the same order.
 */
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

public class HeroInTown implements Serializable, MySerializable{
	public void HeroInTown(){}
	public int mIndex;
	public String mName;
	public HeroClass mHeroClass;
	public Vector<Ability> mAbilities = new Vector<Ability>();
	public Vector<Effect> mPassiveEffects = new Vector<Effect>();
	public float mMaxHP;
	public float mStartHP;
	/**
	 * Sized to the number of resource definitions in Q.gm each time updateHeroStats runs.
	 */
	public float mMaxResources[];
	public float mStartResources[];
	public float mMoveSpeed;
	/**
	 * Starts at 1 rather than 0, and updateHeroStats resets it to 1 before any effect is applied.
	 */
	public float mResistance = 1;
	public int mStartsInRange;
	public boolean mFloating;

	// Valuer insides
	public double[] mValuerValue;
	public double[][] mElementUsage;
	public double[] mTotalResources;
	public double[] mResourcesOTP;
	public double[] mResourceValues;
	
	public void updateAbilitiesAndPassives(){
		// Both lists are replaced with new vectors rather than cleared.
		mAbilities = new Vector<Ability>();
		mPassiveEffects = new Vector<Effect>();
		Vector<Buyable> buyablesAccessed = new Vector<Buyable>();
		Vector<Buyable> buyablesOwned = Q.hp.mLoadout.mHeroOwnedBuyables[mIndex];
		buyablesAccessed.addAll(buyablesOwned);

		// Add Armory buyables that hero has access to.
		for (BuyableType bt : Q.gm.mBuyableTypes){
			if (!bt.mHeroesOwnAllAvailable) continue;
			buyablesAccessed.addAll(Q.hp.mLoadout.mArmoryBuyables[bt.mIndex]);
		}

		for (Buyable b : buyablesAccessed){
			// Passing false means a per-armor buyable is accepted only when the hero's equipped
			// armor matches its armor template.
			if (b.mInactive || !isBuyableUseable(b, false)) continue;
			if (b.mAbility != null){
				// the hero gets its own copy of the ability
				Ability a = b.mAbility.clone();
				a.mInsideHero = this;
				mAbilities.add(a);
			}
			for (Effect e : b.mPassiveEffects){
				Sorter.addSorted(e, mPassiveEffects);
			}
		}
		// Stats are recomputed last because they depend on the passive list just built.
		updateHeroStats();
	}
	public void updateHeroStats(){
		// Every stat is reset first, so the result comes only from the current passive effects.
		mMaxHP = 0;
		mStartHP = 0;
		mMaxResources = new float[Q.gm.mResourceDefs.size()];
		mStartResources = new float[Q.gm.mResourceDefs.size()];
		mMoveSpeed = 0;
		mResistance = 1;
		mStartsInRange = 0;
		mFloating = false;

		Vector<Effect> es = Effect.getEffectsBetweenCombat(mPassiveEffects);
		// Non-stacking effects are dropped from the between-combat set before any effect is
		// applied.
		es = Effect.removeEffectsThatDontStack(es);
		for (Effect e : es){
			e.applyEffectBetweenCombat(this);
		}
		// These two calls run only after all effects have been applied.
		V.calcHeroValue(this, 0, false, -1, -1, -1);
		V.updateHeroResourceValues(this, 0);
	}
	/**
	 * Returns the ability of the first owned buyable whose template is equippable, or null if
	 * there is none. This is the buyable's own ability, not the clone stored in mAbilities.
	 */
	public Ability getDefaultEquipped(){
		for (Buyable b : Q.hp.mLoadout.mHeroOwnedBuyables[mIndex]){
			if (b.mAbility != null && b.mAbility.mAbilityTemplate.mEquippable)
				return b.mAbility;
		}
		return null;
	}
	/**
	 * Returns null both when the armor slot is empty and when the armor is inactive.
	 */
	public HeroArmor getHeroArmor(){
		if (Q.hp.mLoadout.mHeroOwnedArmors[mIndex] == null
				|| Q.hp.mLoadout.mHeroOwnedArmors[mIndex].mInactive) return null;
		return Q.hp.mLoadout.mHeroOwnedArmors[mIndex];
	}
	/**
	 * Types that grant battle abilities or random abilities are skipped. For example, a type with
	 * 2 slots per hero and 1 owned buyable of that type returns true.
	 */
	public boolean hasEmptySlots(){
		for (BuyableType bt : Q.gm.mBuyableTypes){
			if (bt.mBattleAbilitiesAvailable > 0 || bt.mRandomAbilities) continue;
			int slots = bt.mSlotsPerHero;
			int used = 0;
			for (Buyable b : Q.hp.mLoadout.mHeroOwnedBuyables[mIndex]){
				if (b.getBuyableType().mIndex == bt.mIndex)
					used++;
			}
			if (used < slots) return true;
		}
		return false;
	}
	public Vector<Buyable> getBuyablesOfType(BuyableType t){
		Vector<Buyable> bs = new Vector<Buyable>();
		// A null type yields an empty vector, not null.
		if (t == null) return bs;
		for (Buyable b : Q.hp.mLoadout.mHeroOwnedBuyables[mIndex]){
			if (b.getBuyableType().mIndex == t.mIndex)
				bs.add(b);
		}
		return bs;
	}
	public boolean alreadyOwnsBuyable(Buyable b){
		if (b == null) return false;
		for (Buyable heroOwned : Q.hp.mLoadout.mHeroOwnedBuyables[mIndex]){
			// Templates are compared by reference, so two different buyable instances of the same
			// template count as the same item.
			if (b.mBuyableTemplate == heroOwned.mBuyableTemplate)
				return true;
		}
		return false;
	}
	public Buyable getBuyableOwned(Buyable b){
		if (b == null) return null;
		for (Buyable heroOwned : Q.hp.mLoadout.mHeroOwnedBuyables[mIndex]){
			if (b.mBuyableTemplate == heroOwned.mBuyableTemplate)
				return heroOwned;
		}
		return null;
	}
	/**
	 * A class-restricted buyable passes when its class is null or matches the hero's class. A
	 * per-armor buyable with no armor equipped passes only in shop mode, and only when its armor
	 * template is the first entry in Q.gm.mHeroArmorsT.
	 */
	public boolean isBuyableUseable(Buyable b, boolean isShopItemEnabled){
		if (b.getBuyableType().mBuyablesByHeroClass
				&& this.mHeroClass != b.mHeroClass && b.mHeroClass != null)
			return false;
		if (b.getBuyableType().mBalanceIsPerHeroArmor){
			if (this.getHeroArmor() == null){
				if (isShopItemEnabled && b.getHeroArmorT() == Q.gm.mHeroArmorsT.get(0))
					return true;
				return false;
			}
			if (this.getHeroArmor().mBuyableTemplate != b.getHeroArmorT())
				return false;
		}
		return true;
	}
	public void syncWithGameMod(){
		// The class is looked up again by name so the field refers to the current mod's object
		// before the lists are rebuilt.
		mHeroClass = Q.gm.findHeroClassByName(mHeroClass.mName);
		updateAbilitiesAndPassives();
	}

	/**
	 * Reads fields in exactly the order serializeWrite writes them, so any change must be made in
	 * both methods.
	 */
	public void serializeRead(DataInput in, MySerializer serializer) throws java.io.IOException{
		mIndex = in.readInt();
		mName = MySerializer.readString(in);
		mHeroClass = (HeroClass) serializer.readObjectPointer(in);
		mAbilities = serializer.readObjectList(in, new Ability());
		mPassiveEffects = serializer.readObjectList(in, new Effect());
		mMaxHP = in.readFloat();
		mStartHP = in.readFloat();
		mMaxResources = MySerializer.readFloatArray(in);
		mStartResources = MySerializer.readFloatArray(in);
		mMoveSpeed = in.readFloat();
		mResistance = in.readFloat();
		mStartsInRange = in.readInt();
		mFloating = MySerializer.readBoolean(in);
		mValuerValue = MySerializer.readDoubleArray(in);
		mElementUsage = MySerializer.read2DDoubleArray(in);
		mTotalResources = MySerializer.readDoubleArray(in);
		mResourcesOTP = MySerializer.readDoubleArray(in);
		mResourceValues = MySerializer.readDoubleArray(in);
	}
	public void serializeWrite(DataOutput out, MySerializer serializer) throws java.io.IOException{
		out.writeInt(mIndex);
		MySerializer.writeString(out, mName);
		serializer.writeObjectPointer(out, mHeroClass);
		serializer.writeObjectList(out, mAbilities);
		serializer.writeObjectList(out, mPassiveEffects);
		out.writeFloat(mMaxHP);
		out.writeFloat(mStartHP);
		MySerializer.writeFloatArray(out, mMaxResources);
		MySerializer.writeFloatArray(out, mStartResources);
		out.writeFloat(mMoveSpeed);
		out.writeFloat(mResistance);
		out.writeInt(mStartsInRange);
		MySerializer.writeBoolean(out, mFloating);
		MySerializer.writeDoubleArray(out, mValuerValue);
		MySerializer.write2DDoubleArray(out, mElementUsage);
		MySerializer.writeDoubleArray(out, mTotalResources);
		MySerializer.writeDoubleArray(out, mResourcesOTP);
		MySerializer.writeDoubleArray(out, mResourceValues);
	}
}
