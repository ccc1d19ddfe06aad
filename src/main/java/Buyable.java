/*
 * Holds one buyable item instance, with shared template data and its own per-instance state: an
 * optional ability, passive effects, access level and flags. Most descriptive getters forward to
 * the template, so a buyable needs mBuyableTemplate set before any of them are called. clone
 * builds a fresh instance, which gets a new ID from its constructor, and deep-copies the ability
 * and effects. serializeRead and serializeWrite must visit the fields in the same order for saved
 * data to load back.
 */
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

public class Buyable extends GameModItem implements Serializable, MySerializable
{
	public static final int kIndexCount = 0;

	public int mID;
	
	public BuyableT mBuyableTemplate; 
	public HeroClass mHeroClass;  // If this is a small heroic ability, the class that this may be used by, otherwise null.
	public Ability mAbility;
		//  ^ If this is an ability (instant ability, small large or ultra), the ability.
	public Vector<Effect> mPassiveEffects = new Vector<Effect>();
	// ^ passive effects that apply while this is equipped
	public int mAccessLevel = -536870911;
	// ^ The level required to use/equip this.
	
	public boolean mInactive;
	public boolean mGottenThroughCheat;
	public boolean mNewInArmory;
	// ^ Whether this was just gotten and never seen before in the armory.

	public HeroInTown mInsideHero; 
	// ^ The hero in town that this is inside.
	
	public double mValuerTotalValue = -4.4942328371557893E307;
	
	/**
	 * An ID is drawn from the global counter only when Q.gm exists; otherwise mID stays 0 until
	 * serializeRead overwrites it.
	 */
	public Buyable()
	{
		if (Q.gm != null) {
			mID = Q.gm.mBuyableNextID++;
		}
	}
	
	public Buyable clone()
	{
		Buyable clone = new Buyable();
		// The clone keeps the ID it got in its constructor rather than this one's, and mInsideHero
		// is not copied, so the clone starts with no hero.
		copyContentsTo(clone);
		return clone;
	}
	public void copyContentsTo(Buyable clone)
	{
		// The template and hero class are shared by reference, while the ability and effects below
		// get their own copies.
		clone.mBuyableTemplate = mBuyableTemplate;
		clone.mHeroClass = mHeroClass;
		if (mAbility != null)
		{
			clone.mAbility = mAbility.clone();
			// The copied ability's owner is pointed at the clone so it does not still refer to
			// this buyable.
			clone.mAbility.mInsideBuyable = clone;
		}
		else
			clone.mAbility = null;
		
		for ( Effect effect : mPassiveEffects )
		{
			Effect cloneEffect = effect.clone();
			cloneEffect.mInsideBuyable = clone;
			// The index is read before add, so it equals the effect's position in the clone's
			// list; for example, the third effect copied gets index 2.
			cloneEffect.mInsideIndex = clone.mPassiveEffects.size();
			clone.mPassiveEffects.add( cloneEffect );
		}
		
		clone.mAccessLevel = mAccessLevel;
		
		clone.mInactive = mInactive;
		clone.mGottenThroughCheat = mGottenThroughCheat;
		clone.mNewInArmory = mNewInArmory;
		
		clone.mValuerTotalValue = mValuerTotalValue;
	}
	
	public BuyableType getBuyableType() 
	{ 
		// All template getters throw NullPointerException if mBuyableTemplate is null.
		return mBuyableTemplate.mBuyableType; 
	}
	
	public HeroArmorT getHeroArmorT()
	{
		return mBuyableTemplate.mHeroArmorT;
	}
	public String getUniqueName()
	{
		return mBuyableTemplate.mUniqueName;
	}
	
	public String getVisibleName() { return mBuyableTemplate.mVisibleName; }
	public ColoredString getLongDescription() { return mBuyableTemplate.getLongDescription(this); }
	public String getShortDescription() { return mBuyableTemplate.getShortDescription(); }
	public String getOtherShortDescription() { return mBuyableTemplate.getOtherShortDescription(); }
	public String getVeryShortDescription() { return mBuyableTemplate.getVeryShortDescription(); }
	
	public int getVisibleLevelUnlocked() { return mBuyableTemplate.getVisibleLevelUnlocked(); }
	public boolean unlockedAtLevel(int level) { return mBuyableTemplate.unlockedAtLevel(level); }
	public String getBuyableCatName() { return mBuyableTemplate.getBuyableCatName(); }
	public void addDictionaryEntriesToList(Vector<Integer> dictionaryEntries) { mBuyableTemplate.addDictionaryEntriesToList( dictionaryEntries ); }
	
	public void serializeRead( DataInput input, MySerializer serializer ) throws IOException
	{
		// The superclass state is read first, matching serializeWrite, which writes it first.
		super.serializeRead(input, serializer);
		mID = input.readInt();
		mBuyableTemplate = (BuyableT) serializer.readObjectPointer( input );
		mHeroClass = (HeroClass) serializer.readObjectPointer( input );
		mAbility = (Ability) serializer.readObjectPointer( input );
		mPassiveEffects = serializer.readObjectList( input, new Effect() );
		mAccessLevel = input.readInt();
		mInactive = MySerializer.readBoolean(input);
		mGottenThroughCheat = MySerializer.readBoolean(input);
		mNewInArmory = MySerializer.readBoolean(input);
		// mInsideHero is saved as a pointer, so it resolves to the same hero object when loaded
		// through the serializer.
		mInsideHero = (HeroInTown) serializer.readObjectPointer( input );
		
		mValuerTotalValue = input.readDouble();
	}
	public void serializeWrite( DataOutput output, MySerializer serializer ) throws IOException
	{
		super.serializeWrite(output, serializer);
		output.writeInt( mID );
		serializer.writeObjectPointer( output, mBuyableTemplate );
		serializer.writeObjectPointer( output, mHeroClass );
		serializer.writeObjectPointer( output, mAbility );
		serializer.writeObjectList( output, mPassiveEffects );
		output.writeInt( mAccessLevel );
		MySerializer.writeBoolean( output, mInactive );
		MySerializer.writeBoolean( output, mGottenThroughCheat );
		MySerializer.writeBoolean( output, mNewInArmory );
		serializer.writeObjectPointer( output, mInsideHero );
		
		output.writeDouble( mValuerTotalValue );
	}

}
