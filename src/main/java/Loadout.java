/*
 * Tracks which buyables sit in the shared armory and which each party hero owns, along with each
 * hero's armor, whether they fight, and how many heroes go into battle. initLoadout sizes every
 * array from the game mod, and the per-hero arrays share their slot index with the sorted
 * mHeroesHeroClasses list. addHero and removeHero shift those parallel arrays so they stay in step
 * with that list, then refresh the battle count and the party's hero list. switchArmor swaps a
 * hero's armor and uses findReplacementBuyable to swap armor-balanced items for their armory
 * variants. clone, syncWithGameMod and the serialize pair each rebuild every field together.
 */
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public class Loadout implements Serializable, MySerializable {
	/**
	 * Holds one list per buyable type, indexed by BuyableType.mIndex, which is how
	 * findReplacementBuyable looks up candidates.
	 */
	public Vector<Buyable> mArmoryBuyables[]; // Buyables (weapons, armors, accessories, items, etc.) not owned by any
												// hero.
	public Vector<Buyable> mHeroOwnedBuyables[]; // Buyables (weapons, armors, accessories, items, etc.) owned by
													// heroes in loadout.

	public HeroArmor mHeroOwnedArmors[];

	// mHeroesWillFight is an array of the per hero bool of if they will go into the
	// heroParty in battle.
	// if you have less than mMaxHeroesInBattle
	// then this does not really matter in battle.
	public boolean mHeroesWillFight[];

	// The mHeroesHeroClasses contains and is synced with the 3 arrays above. The
	// indices used in those arrays and
	// the index into mHeroesHeroClasses refer to each other.
	public Vector<HeroClass> mHeroesHeroClasses; // List Of Hero Classes In HeroParty. The ording of this list MUST be
													// kept
													// sorted by its index.
	// mHeroesWillFight does not depend on this, but
	// mHeroOwnedBuyables indexing does so it is important it is sorted.

	public int mHeroesInBattle;

	/**
	 * Must run before any hero is added, because the hero slot arrays are fixed at one slot per
	 * game-mod hero class and are never resized later. The party list starts empty, so every slot
	 * is unused at first.
	 */
	public void initLoadout() {
		mArmoryBuyables = new Vector[Q.gm.mBuyableTypes.size()];
		for (int i = 0; i < Q.gm.mBuyableTypes.size(); i++) {
			mArmoryBuyables[i] = new Vector<Buyable>();
		}

		mHeroOwnedBuyables = new Vector[Q.gm.mHeroClasses.size()];
		for (int i = 0; i < Q.gm.mHeroClasses.size(); i++) {
			mHeroOwnedBuyables[i] = new Vector<Buyable>();
		}

		mHeroOwnedArmors = new HeroArmor[Q.gm.mHeroClasses.size()];

		mHeroesWillFight = new boolean[Q.gm.mHeroClasses.size()];

		mHeroesHeroClasses = new Vector<HeroClass>();
	}

	/**
	 * Returns early when both armors are null or both share a template, so re-equipping the same
	 * kind keeps the hero's items. Otherwise it strips the old armor and every item balanced per
	 * armor, then equips the new armor and adds clones of the matching variants.
	 */
	public void switchArmor(int arrayIndex, HeroArmor newHeroArmor) {
		if (newHeroArmor == null && mHeroOwnedArmors[arrayIndex] == null)
			return;
		if (newHeroArmor != null && mHeroOwnedArmors[arrayIndex] != null
				&& newHeroArmor.mBuyableTemplate == mHeroOwnedArmors[arrayIndex].mBuyableTemplate)
			return;

		Vector<Buyable> toAdd = new Vector<Buyable>();

		// strip all heroArmor buyables
		for (int i = 0; i < mHeroOwnedBuyables[arrayIndex].size(); i++) {
			Buyable oldBuyable = mHeroOwnedBuyables[arrayIndex].get(i);
			if (oldBuyable.getBuyableType().mIsHeroArmor) // new hero armor.
			{
				// remove all heroarmor buyables.
				mHeroOwnedBuyables[arrayIndex].remove(i);
				// Removing shifts the next item into slot i, so stepping back keeps the loop from
				// skipping it.
				i--;
			} else if (oldBuyable.getHeroArmorT() != null
					&& oldBuyable.getBuyableType().mBalanceIsPerHeroArmor) // is per HeroArmor
			{
				// balance stats and replace w/ proper heroArmor variant, may be null
				mHeroOwnedBuyables[arrayIndex].remove(i);
				i--;
				Buyable replacementBuyable = findReplacementBuyable(oldBuyable, newHeroArmor);
				// ignore replacement buyables if not specified in the ini!
				if (replacementBuyable != null) {
					// The armory entry stays in the armory, and the hero gets its own copy.
					replacementBuyable = replacementBuyable.clone();
					toAdd.add(replacementBuyable);
				}
			}
		}

		if (newHeroArmor != null) {
			// equip new hero armor
			newHeroArmor.mInsideHero = Q.hp.mHeroes.get(arrayIndex);
			Sorter.addSortedForHero(newHeroArmor, mHeroOwnedBuyables[arrayIndex]);
			mHeroOwnedArmors[arrayIndex] = newHeroArmor;
		} else {
			mHeroOwnedArmors[arrayIndex] = null;
		}

		// Replacements are queued and added only after the strip loop, because they are balanced
		// per armor too and the loop would otherwise remove them again.
		for (Buyable buyable : toAdd) {
			buyable.mInsideHero = Q.hp.mHeroes.get(arrayIndex);
			Sorter.addSortedForHero(buyable, mHeroOwnedBuyables[arrayIndex]);
		}
	}

	// finds a buyable we could use to replace a herobuyable of a hero based on the
	// new heroArmor.
	// returns null if none found.
	public Buyable findReplacementBuyable(Buyable oldBuyable, HeroArmor newHeroArmor) {
		// Items not balanced per armor have no variants, so they get no replacement.
		BuyableType buyableType = oldBuyable.getBuyableType();
		if (!buyableType.mBalanceIsPerHeroArmor)
			return null;

		HeroArmorT heroArmorT;
		// Unequipping, with a null armor, falls back to the game mod's first armor template, so
		// items revert to the variants balanced for it.
		if (newHeroArmor == null)
			heroArmorT = Q.gm.mHeroArmorsT.get(0);
		else
			heroArmorT = (HeroArmorT) newHeroArmor.mBuyableTemplate;
		Vector<Buyable> buyables = mArmoryBuyables[buyableType.mIndex];
		for (Buyable buyable : buyables) {
			// A candidate must have the same hero class, the target armor template and the same
			// visible name. The first match in armory order wins.
			if (oldBuyable.mHeroClass == buyable.mHeroClass && buyable.getHeroArmorT() == heroArmorT
					&& buyable.getVisibleName().equals(oldBuyable.getVisibleName())) // is replacement candidate.
			{
				return buyable;
			}
		}
		return null;
	}

	/**
	 * Sorter.addSorted returns the insert position, and the loop shifts each later slot up by one.
	 * For example, with classes [A, C], inserting B at pos 1 makes the size 3: slot 2 takes slot
	 * 1, then slot 1 gets fresh state.
	 */
	public void addHero(HeroClass heroClass) {
		int pos = Sorter.addSorted(heroClass, mHeroesHeroClasses);
		// move all heroBuyables back.
		for (int i = mHeroesHeroClasses.size() - 1; i > pos; i--) {
			mHeroOwnedBuyables[i] = mHeroOwnedBuyables[i - 1];
			mHeroOwnedArmors[i] = mHeroOwnedArmors[i - 1];
			mHeroesWillFight[i] = mHeroesWillFight[i - 1];
		}
		mHeroOwnedBuyables[pos] = new Vector<Buyable>();
		mHeroOwnedArmors[pos] = null;
		// A new hero fights only while the party is within the battle limit. With a limit of 4,
		// the fifth hero joins as a reserve.
		mHeroesWillFight[pos] = mHeroesHeroClasses.size() <= Q.gm.mMaxHeroesInBattle;
		updateHeroesInBattle();
		Q.hp.updateHeroesList();
	}

	/**
	 * When adding would exceed mRandomHeroCount, a random hero is removed first. It returns the
	 * removed class, or null, and restarts the countdown to the next new hero.
	 */
	public HeroClass addHeroPlus(HeroClass heroClass) {
		HeroClass retvalue = null;
		if (mHeroesHeroClasses.size() + 1 > Q.gm.mRandomHeroCount) {
			retvalue = removeRandomHero();
		}
		addHero(heroClass);
		Q.hp.mBattlesUntilNewHero = Q.gm.mRandomHeroBattlesBetween;
		return retvalue;
	}

	public HeroClass getRandomHeroToAdd() {
		Vector<HeroClass> canAdd = new Vector<HeroClass>();
		for (HeroClass heroClass : Q.gm.mHeroClasses) {
			// Candidates are classes unlocked at the player's level that are not already in the
			// party. It returns null when there are none.
			if (heroClass.isCharacterUnlocked(Q.hp.mLevel) && mHeroesHeroClasses.indexOf(heroClass) == -1) {
				canAdd.add(heroClass);
			}
		}

		if (canAdd.size() == 0)
			return null;

		int toAddIndex = Main.randomInt(canAdd.size());
		HeroClass toAdd = canAdd.get(toAddIndex);

		return toAdd;
	}

	public HeroClass removeRandomHero() {
		int removeIndex = Main.randomInt(mHeroesHeroClasses.size());
		HeroClass retValue = mHeroesHeroClasses.get(removeIndex);
		removeHero(removeIndex);

		return retValue;
	}

	/**
	 * Shifts every later slot down by one to match the list. For example, with 3 heroes, removing
	 * index 0 leaves a size of 2: slot 0 takes slot 1, then slot 1 takes slot 2.
	 */
	public void removeHero(int index) {
		mHeroesHeroClasses.remove(index);
		// move all heroBuyables back.
		for (int i = index; i < mHeroesHeroClasses.size(); i++) {
			mHeroOwnedBuyables[i] = mHeroOwnedBuyables[i + 1];
			mHeroOwnedArmors[i] = mHeroOwnedArmors[i + 1];
			mHeroesWillFight[i] = mHeroesWillFight[i + 1];
		}
		updateHeroesInBattle();
		Q.hp.updateHeroesList();
	}

	public void updateHeroesInBattle() {
		// Clamps to the battle limit. For example, 6 heroes with a limit of 4 gives 4, and 2
		// heroes gives 2.
		if (mHeroesHeroClasses.size() >= Q.gm.mMaxHeroesInBattle)
			mHeroesInBattle = Q.gm.mMaxHeroesInBattle;
		else
			mHeroesInBattle = mHeroesHeroClasses.size();
	}

	public Loadout clone() {
		int hashSize = 0;
		for (Vector<Buyable> buyableList : mArmoryBuyables)
			hashSize += buyableList.size();

		// One table is shared by all three clone passes and keyed by the original buyable.
		// switchArmor puts the same armor object in both the hero's buyable list and
		// mHeroOwnedArmors, and the table lets both places point to a single copy.
		Hashtable<Buyable, Buyable> cloneHashtable = new Hashtable<Buyable, Buyable>(hashSize);

		Loadout cloneLoadout = new Loadout();
		cloneLoadout.mArmoryBuyables = cloneBuyableArrayOfList(mArmoryBuyables, cloneHashtable);
		cloneLoadout.mHeroOwnedBuyables = cloneBuyableArrayOfList(mHeroOwnedBuyables, cloneHashtable);
		cloneLoadout.mHeroOwnedArmors = cloneHeroArmorArray(mHeroOwnedArmors, cloneHashtable);
		cloneLoadout.mHeroesWillFight = new boolean[mHeroesWillFight.length];
		System.arraycopy(mHeroesWillFight, 0, cloneLoadout.mHeroesWillFight, 0, mHeroesWillFight.length);
		cloneLoadout.mHeroesHeroClasses = new Vector<HeroClass>();
		// Hero classes are shared by reference, not cloned.
		cloneLoadout.mHeroesHeroClasses.addAll(mHeroesHeroClasses);
		cloneLoadout.mHeroesInBattle = mHeroesInBattle;

		return cloneLoadout;
	}

	public Vector<Buyable>[] cloneBuyableArrayOfList(Vector<Buyable>[] buyableArrayOfList,
			Hashtable<Buyable, Buyable> cloneHashtable) {
		Vector<Buyable>[] newBuyableArrayOfList = new Vector[buyableArrayOfList.length];
		for (int i = 0; i < buyableArrayOfList.length; i++)
			newBuyableArrayOfList[i] = cloneBuyableList(buyableArrayOfList[i], cloneHashtable);
		return newBuyableArrayOfList;
	}

	public Vector<Buyable> cloneBuyableList(Vector<Buyable> buyableList, Hashtable<Buyable, Buyable> cloneHashtable) {
		Vector<Buyable> newBuyableList = new Vector<Buyable>();

		for (Buyable oldBuyable : buyableList) {
			// Checks the table first, so an item appearing in several lists is cloned only once.
			Buyable buyable = cloneHashtable.get(oldBuyable);
			if (buyable == null) {
				buyable = oldBuyable.clone();
				cloneHashtable.put(oldBuyable, buyable);
			}
			newBuyableList.add(buyable);
		}
		return newBuyableList;
	}

	public HeroArmor[] cloneHeroArmorArray(HeroArmor[] heroArmorArray, Hashtable<Buyable, Buyable> cloneHashtable) {
		HeroArmor[] newHeroArmorArray = new HeroArmor[heroArmorArray.length];

		for (int i = 0; i < heroArmorArray.length; i++) {
			HeroArmor oldHeroArmor = heroArmorArray[i];
			if (oldHeroArmor != null) // may be null
			{

				HeroArmor heroArmor = (HeroArmor) cloneHashtable.get(oldHeroArmor);
				if (heroArmor == null) {
					heroArmor = (HeroArmor) oldHeroArmor.clone();
					cloneHashtable.put(oldHeroArmor, heroArmor);
				}
				newHeroArmorArray[i] = heroArmor;

			}
		}

		return newHeroArmorArray;
	}

	public void syncWithGameMod() {
		if (mArmoryBuyables != null)
			for (int i = 0; i < mArmoryBuyables.length; i++)
				mArmoryBuyables[i] = Q.hp.syncBuyableListWithGameMod(mArmoryBuyables[i]);
		if (mHeroOwnedBuyables != null)
			for (int i = 0; i < mHeroOwnedBuyables.length; i++)
				mHeroOwnedBuyables[i] = Q.hp.syncBuyableListWithGameMod(mHeroOwnedBuyables[i]);
		if (mHeroOwnedArmors != null) {
			// A new array is built so that empty armor slots stay null and only filled slots are
			// replaced by their synced version.
			HeroArmor[] newArray = new HeroArmor[mHeroOwnedArmors.length];
			for (int i = 0; i < newArray.length; i++)
				if (mHeroOwnedArmors[i] != null) {
					newArray[i] = (HeroArmor) Q.hp.syncBuyableWithGameMod(mHeroOwnedArmors[i]);
				}
			mHeroOwnedArmors = newArray;
		}

		mHeroesHeroClasses = Q.hp.syncHeroClassListWithGameMod(mHeroesHeroClasses);
	}

	/**
	 * Must read fields in exactly the order serializeWrite writes them. Each buyable array is a
	 * presence flag, then a length, then one list per slot, and a false flag restores null.
	 */
	public void serializeRead(DataInput ois, MySerializer s) throws IOException {
		boolean notNull = MySerializer.readBoolean(ois);
		if (notNull) {
			int size = ois.readInt();
			mArmoryBuyables = new Vector[size];
			for (int i = 0; i < size; i++)
				mArmoryBuyables[i] = (Vector<Buyable>) s.readObjectList(ois, new Buyable());
		} else
			mArmoryBuyables = null;

		notNull = MySerializer.readBoolean(ois);
		if (notNull) {
			int size = ois.readInt();
			mHeroOwnedBuyables = new Vector[size];
			for (int i = 0; i < size; i++)
				mHeroOwnedBuyables[i] = (Vector<Buyable>) s.readObjectList(ois, new Buyable());
		} else
			mHeroOwnedBuyables = null;

		mHeroOwnedArmors = (HeroArmor[]) s.readObjectArray(ois, new HeroArmor());
		mHeroesWillFight = (boolean[]) MySerializer.readBooleanArray(ois);
		mHeroesHeroClasses = (Vector<HeroClass>) s.readObjectList(ois, new HeroClass());
		mHeroesInBattle = (int) ois.readInt();
	}

	public void serializeWrite(DataOutput oos, MySerializer s) throws IOException {
		// The flag written before each array lets a null array survive the round trip.
		MySerializer.writeBoolean(oos, mArmoryBuyables != null);
		if (mArmoryBuyables != null) {
			oos.writeInt(mArmoryBuyables.length);
			for (Vector<Buyable> v : mArmoryBuyables)
				s.writeObjectList(oos, v);
		}

		MySerializer.writeBoolean(oos, mHeroOwnedBuyables != null);
		if (mHeroOwnedBuyables != null) {
			oos.writeInt(mHeroOwnedBuyables.length);
			for (Vector<Buyable> v : mHeroOwnedBuyables)
				s.writeObjectList(oos, v);
		}

		s.writeObjectArray(oos, mHeroOwnedArmors);
		MySerializer.writeBooleanArray(oos, mHeroesWillFight);
		s.writeObjectList(oos, mHeroesHeroClasses);
		oos.writeInt(mHeroesInBattle);
	}
}
