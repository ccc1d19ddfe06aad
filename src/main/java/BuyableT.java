/*
 * Turns one text line of the form "Name - attr, attr, ..." into a buyable template holding stats,
 * at most one AbilityT and a list of passive EffectTs. After the attributes are read, parse pushes
 * element and stack data down into the ability and passives and gathers their changeables.
 * generateBuyableTo then stamps out Buyable instances that point back at this template and carry
 * freshly generated ability and passive copies. The description methods build text from either the
 * template or a live Buyable. In the two-part branch parse dereferences mBuyableType without a
 * null check, so mBuyableType must be assigned before parse runs.
 */
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

/**
 * mChangeables and mIncreaseTogether are not declared in this class, so they are inherited through
 * GameModItem.
 */
public class BuyableT extends GameModItem implements Serializable, MySerializable
{
	public static final int kIndexCount = 0;
	public int mIndex;
	public int mID;

	public String mUniqueName;	//If there's no hero class or armor prefix it's the same as mVisibleName
	public String mVisibleName;	//The name of this object that is shown to the player

	/**
	 * Set in parse from the defaults chain and then, if present, overridden by a "common"
	 * attribute.
	 */
	public float mCommonness;
	/**
	 * Stays 1 unless a "powMult" attribute sets it.
	 */
	public float mPowMult = 1;
	/**
	 * Starts negative, so getLevelUnlocked() > 0 is false and unlockedAtLevel passes for any level
	 * at or above it until an "unlock" attribute sets a real level.
	 */
	public int mLevelUnlocked = -0x1fffffff;
	/**
	 * Only changed when the unlock attribute carries a second number.
	 */
	public int mDemoLevelUnlocked = 99;
	
	public BuyableType mBuyableType;
	public BuyableCat mBuyableCat;
	public HeroClass mHeroClass;
	public HeroArmorT mHeroArmorT;

	public AbilityT mAbilityT;
	public Vector<EffectT> mPassiveEffectsT = new Vector<EffectT>();
	
	/**
	 * Filled by Q.gm.addElement during parse, then pushed into the ability and passives by
	 * addToTotalElementIndexes.
	 */
	public Vector<Integer> mElementIndexes = new Vector<Integer>();
	/**
	 * Stays -1 without a "stack" attribute, and is passed on to applyStackTypeRecurse either way.
	 */
	public int mStackTypeIndex = -1;
	
	/**
	 * Copied into every Buyable by generateBuyableTo and reset to this same starting value by
	 * revertGameModItem.
	 */
	public double mValuerTotalValue = -4.4942328371557893E307;	//The total value so far
	public double mAbilityMultipliablePortion;						//A portion of value that can be multiplied
   
	public BuyableT()
	{
		// mID is taken from the mBuyableTNextID counter and the counter is advanced; when Q.gm is
		// null mID stays 0 unless serializeRead sets it.
		if (Q.gm != null)
			mID = Q.gm.mBuyableTNextID++;
	}

	//equippable specifies whether this buyableT's ability should be equippable
	public boolean parse(String toParse, boolean equippable, float buyableCatDefaultCommonness)
	{
		// Exactly two pieces are required; "Fireball - common 2" gives name "Fireball" and
		// description "common 2", while a line with no " - " or a second one falls to the error at
		// the end.
		String[] nameSplit = toParse.split(" - ");
		String description = nameSplit[0];
		if (nameSplit.length == 2)
		{
			mVisibleName = nameSplit[0];
			description = nameSplit[1];
			
			// Commonness precedence: a non-zero argument, else a category default that is >= 0,
			// else a type default that is >= 0, else unchanged. For example, an argument of 0, a
			// category default of -1 and a type default of 0.5 give 0.5.
			if (buyableCatDefaultCommonness != 0)
				mCommonness = buyableCatDefaultCommonness;
			else if (mBuyableCat != null && mBuyableCat.mDefaultCommonness >= 0)
				mCommonness = mBuyableCat.mDefaultCommonness;
			else if (mBuyableType != null && mBuyableType.mDefaultCommonness >= 0)
				mCommonness = mBuyableType.mDefaultCommonness;
			
			// The hero class prefix wins over the armor prefix; with a prefix "W_" and a name
			// "Sword" the unique name is "W_Sword".
			if (mHeroClass != null && mHeroClass.mBuyableNamePrefix != null)
				mUniqueName = mHeroClass.mBuyableNamePrefix + mVisibleName;
			else if (mHeroArmorT != null && mHeroArmorT.mBuyableNamePrefix != null)
				mUniqueName = mHeroArmorT.mBuyableNamePrefix + mVisibleName;
			else
				mUniqueName = mVisibleName;
			
			//Now parse the actual details such as the stats
			String[] attributes = Main.parenthasesSplit(description, ",");
			String[] attribSplit = null;
			// Kept outside the try so the catch can report which number text failed; only unlock,
			// common and powMult assign it.
			String numberParse = null;
			try
			{
				for (int index = 0; index < attributes.length; ++index)
				{
					String currentAttribute = attributes[index].trim();
					attribSplit = Main.parenthasesSplit(currentAttribute, " ");
					// The first space-separated token picks the branch. Since "ability" is matched
					// with startsWith, any token beginning with it takes that branch, and every
					// unmatched token is parsed as an effect.
					String attribName = attribSplit[0].trim();
					
					if (attribName.equals("unlock"))
					{
						if (attribSplit.length != 2)
						{
							GameMod.parseError("unlock attribute must be like: unlock #/# or unlock #.");
							return false;
						}
						numberParse = attribSplit[1].trim();
						// With two numbers, as in "unlock 5/2" from the error text, 5 becomes
						// mLevelUnlocked and 2 becomes mDemoLevelUnlocked.
						int[] intArray = GameMod.parseIntArray(numberParse);
						mLevelUnlocked = intArray[0];
						if (intArray.length == 2)
							mDemoLevelUnlocked = intArray[1];
					}
					else if (attribName.equals("common"))
					{
						if (attribSplit.length != 2)
						{
							GameMod.parseError("common attribute must be like: common amount.");
							return false;
						}
						numberParse = attribSplit[1].trim();
						mCommonness = Float.parseFloat(numberParse);
					}
					else if (attribName.equals("powMult"))
					{
						if (attribSplit.length != 2)
						{
							GameMod.parseError("powMult attribute must be like: powMult amount.");
							return false;
						}
						numberParse = attribSplit[1].trim();
						mPowMult = Float.parseFloat(numberParse);
					}
					else if (attribName.equals("element"))
					{
						if (attribSplit.length != 2)
						{
							GameMod.parseError("element attribute must be like: element elementName.");
							return false;
						}
						String elementName = attribSplit[1].trim();
						// addElement returns false for an unknown name, which aborts the parse.
						if (!Q.gm.addElement(elementName, mElementIndexes))
						{
							GameMod.parseError("element attribute had element name not in list: " + elementName);
							return false;
						}
					}
					else if (attribName.equals("stack"))
					{
						if (attribSplit.length != 2)
						{
							GameMod.parseError("stack attribute must be like: stack stackTypeName.");
							return false;
						}
						String tempStackTypeName = attribSplit[1].trim();
						mStackTypeIndex = Q.gm.getStackTypeIndex(tempStackTypeName);
					}
					else if (attribName.equals("mIncreaseTogether"))
					{
						if (attribSplit.length != 1)
						{
							GameMod.parseError("mIncreaseTogether attribute must just be like mIncreaseTogether.");
							return false;
						}
						// Takes no argument; any extra token is rejected above.
						mIncreaseTogether = true;
					}
					else if (attribName.startsWith("ability"))
					{
						// Returns null when no parenthesised body follows, which is reported as an
						// error.
						String abilityDesc = Main.getInParenthases(currentAttribute);
						if (abilityDesc == null)
						{
							GameMod.parseError("Ability declaration needs to be followed by its definition in parenthases.");
							return false;
						}
						
						AbilityT newAbilityT = new AbilityT();
						// The flag is only ever set here, never cleared.
						if (equippable)
							newAbilityT.mEquippable = true;
						
						if (mVisibleName != null && mVisibleName.equals("Flaming Weapon"))
						{
							int x = 5;
						}
						
						//Now can load the actual ability from description
						boolean success = newAbilityT.parse(abilityDesc);
						// The sub-parse runs before the duplicate check, so a second ability is
						// fully parsed and then rejected.
						if (!success)
							return false;
						if (mAbilityT != null)
						{
							GameMod.parseError("Each buyable may only have one ability.");
							return false;
						}
						mAbilityT = newAbilityT;
						
						// An unnamed ability takes the buyable's visible name.
						if (mAbilityT.mName == null)
							mAbilityT.mName = mVisibleName;
						
						mAbilityT.updateEffectsSourceNameAndType();
						// Back-links let the ability find its owner; index 0 because a buyable
						// holds only one ability.
						mAbilityT.mInsideBuyableT = this;
						mAbilityT.mInsideIndex = 0;
					}
					else	//Must be an effect then
					{
						// An effect may be written bare or wrapped as effect(...); only the
						// wrapped form is unwrapped.
						String effectDesc = currentAttribute;
						if (effectDesc.startsWith("effect("))
						{
							effectDesc = Main.getInParenthases(effectDesc);
							if (effectDesc == null)
							{
								GameMod.parseError("Failed to parse attribute: " + currentAttribute);
								return false;
							}
						}
						
						EffectT newEffectT = new EffectT();
						// Marked passive before parsing so the flag is already set while the
						// effect parses.
						newEffectT.mIsPassive = true;
						boolean success = newEffectT.parse(effectDesc);
						if (!success)
							return false;
						// The listed effect types are refused as passives, and the error names the
						// type through its long description.
						switch (newEffectT.mEffectType) {
						case 0:
						case 3:
						case 4:
						case 9:
						case 10:
						case 11:
						case 12:
							GameMod.parseError("Can't have buyable passive effect of type: " + newEffectT.getLongDescription().mString);
							return false;
						default:
							newEffectT.updateEffectsSourceNameAndType(mVisibleName, 2);
							//Can't do mRandomAbilities or mBattleAbilitiesAvailable if you have passives
							if (mBuyableType.mRandomAbilities || mBuyableType.mBattleAbilitiesAvailable > 0)
							{
								GameMod.parseError("Can't mBuyableType.mRandomAbilities or mBuyableType.mBattleAbilitiesAvailable for a buyable that has a passive effect.");
								return false;
							}
							// Each passive records its own position in mPassiveEffectsT as
							// mInsideIndex.
							mPassiveEffectsT.add(newEffectT);
							
							newEffectT.mInsideBuyableT = this;
							newEffectT.mInsideIndex = mPassiveEffectsT.size()-1;
							break;
						}
					}
				}
			}
			catch (NumberFormatException e)
			{
				// Float.parseFloat throws NumberFormatException on bad text such as "common abc",
				// which ends the parse here.
				GameMod.parseError("Failed to parse number value from: " + numberParse);
				return false;
			}
			
			//Now there may be new element or stack stuff, so update all the AbilityT's and EffectT's elements/stack to reflect it
			addToTotalElementIndexes(mElementIndexes);
			// Both the buyable's own elements and those of its buyable type are merged into every
			// ability and passive.
			addToTotalElementIndexes(mBuyableType.mElementIndexes);
			// Applied after the loop so the stack type reaches the ability and passives whatever
			// the attribute order; "stack X, ability(...)" still stacks the ability.
			applyStackTypeRecurse(mStackTypeIndex);
			
			//Collect the changeables of the ability and the passives
			if (mAbilityT != null)
				mChangeables.addAll(mAbilityT.mChangeables);
			// Gathered only after all attributes are parsed, so the list covers the ability and
			// every passive.
			for (EffectT passiveEffectT : mPassiveEffectsT)
				mChangeables.addAll(passiveEffectT.mChangeables);
			
			// Repeats the passive restriction for the mRandomAbilities case and adds ability
			// limits for buyables of such types.
			if (mBuyableType.mBattleAbilitiesAvailable > 0 || mBuyableType.mRandomAbilities)
			{
				//There must be no passives if there's battleAbilitiesAvailable
				if (mPassiveEffectsT.size() > 0)
				{
					GameMod.parseError("Can't have buyable (" + mUniqueName + ") with passives inside buyable type (" + mBuyableType.mName + ") that has mBuyablesAvailableInBattle.");
					return false;
				}
				//There must be no ability usesReq
				if (mAbilityT != null && mAbilityT.mFloats[3] > 0)
				{
					GameMod.parseError("Can't have buyable (" + mUniqueName + ") with ability with uses limit inside buyable type (" + mBuyableType.mName + ") that has mBuyablesAvailableInBattle.");
					return false;
				}
				//Also can't have the ability be equippable
				if (mAbilityT != null && mAbilityT.mEquippable)
				{
					GameMod.parseError("Can't have buyable (" + mUniqueName + ") with ability that is equippable inside buyable type (" + mBuyableType.mName + ") that has mBuyablesAvailableInBattle.");
					return false;
				}
			}
			
			//Preload the spell icon
			if (mBuyableType.mName.equals("Spell"))
			{
				// Only buyable types named "Spell" preload a spell icon; a missing icon is just
				// printed and does not fail the parse.
				BufferedImage spellIconImage = Q.mDraw.getSpellIcon(mVisibleName);
				if (spellIconImage == null)
				{
					System.out.println("Failed to load spell icon for spell: " + mVisibleName);
				}
			}
			//Also make sure to load the buyable icon for every buyable.
			BufferedImage buyableIconImage = Q.mDraw.getBuyableIcon(mBuyableType, mVisibleName);
			// A missing buyable icon is logged and the parse still succeeds.
			if (buyableIconImage == null)
				System.out.println("Failed to load buyable icon for buyable: " + mVisibleName);
		}
		else
		{
			GameMod.parseError("Buyable must start with \"AbilityName - \" and must contain no other \" - \".");
			return false;
		}
  	
		return true;
	}

	/**
	 * Forwards the indexes to the ability, if any, and to each passive;
	 * removeFromTotalElementIndexes below is its mirror.
	 */
	public void addToTotalElementIndexes(Vector<Integer> fromElementIndexes)
	{
		if (mAbilityT != null)
			mAbilityT.addToTotalElementIndexes(fromElementIndexes);
		for (EffectT passiveT : mPassiveEffectsT)
			passiveT.addToTotalElementIndexes(fromElementIndexes);
	}
	
	public void removeFromTotalElementIndexes(Vector<Integer> fromElementIndexes)
	{
		if (mAbilityT != null)
			mAbilityT.removeFromTotalElementIndexes(fromElementIndexes);
		for (EffectT passiveT : mPassiveEffectsT)
			passiveT.removeFromTotalElementIndexes(fromElementIndexes);
	}
	
	/**
	 * Forwards the stack type to the ability and all passives the same way.
	 */
	public void applyStackTypeRecurse(int stackTypeIndex)
	{
		if (mAbilityT != null)
			mAbilityT.applyStackTypeRecurse(stackTypeIndex);
		for (EffectT passiveT : mPassiveEffectsT)
			passiveT.applyStackTypeRecurse(stackTypeIndex);
	}

	/**
	 * A buyable without an ability never reports a short cooldown.
	 */
	public boolean hasCooldownTimeLessThan(float warningMinCooldownTime)
	{
		if (mAbilityT != null)
			return mAbilityT.hasCooldownTimeLessThan(warningMinCooldownTime);
		else
			return false;
	}

	/**
	 * A buyable without an ability never reports a low resource cost.
	 */
	public boolean hasResourceCostLessThan(float warningMinResourceCost)
	{
		if (mAbilityT != null)
			return mAbilityT.hasResourceCostLessThan(warningMinResourceCost);
		else
			return false;
	}

	/**
	 * Balancing caches the value of its last try in mValuerTotalValue, so the cache is emptied with
	 * the floats and the item is valued as read again.
	 */
	@Override
	public void revertGameModItem()
	{
		super.revertGameModItem();
		mValuerTotalValue = -4.4942328371557893E307;
	}

	public Buyable generateBuyable()
	{
		Buyable buyable = new Buyable();
		// A fresh Buyable filled by generateBuyableTo.
		generateBuyableTo(buyable);
		return buyable;		
	}

	public void generateBuyableTo(Buyable buyable)
	{
		// Overwrites the owner, hero class and ability. The ability is set to null when the
		// template has none, so a reused buyable does not keep an old one.
		buyable.mBuyableTemplate = this;
		buyable.mHeroClass = mHeroClass;
		
		if (mAbilityT != null)
		{
			buyable.mAbility = mAbilityT.generateAbility(1, 0);
			buyable.mAbility.mInsideBuyable = buyable;
		} else
			buyable.mAbility = null;
				
		for (EffectT passiveT : mPassiveEffectsT)
		{
			Effect newPassive = passiveT.generateEffect(1, 0);
			newPassive.mInsideBuyable = buyable;
			// Passives are appended to the list, and each mInsideIndex is the list size just
			// before its add, so it matches its position.
			newPassive.mInsideIndex = buyable.mPassiveEffects.size();
			buyable.mPassiveEffects.add(newPassive);
		}
		
		buyable.mValuerTotalValue = mValuerTotalValue;
	}

	/**
	 * Picks the resource whose cost is the largest fraction of Q.gm.mNormalTotalResources[0],
	 * returning -1 when there is no ability or no resource qualifies.
	 */
	public int getPrimaryResourceConsumedIndex()
	{
		if (mAbilityT == null)
			return -1;
		int retValue = -1;
		
		double largestCostPortionOfTotal = -4.4942328371557893E307;
		for (int resourceIndex = 0; resourceIndex < Q.gm.mResourceDefs.size(); ++resourceIndex)
		{
			float cost = mAbilityT.mFloats[7+resourceIndex];
			// Skipping a zero cost or a zero normal total avoids dividing by zero. Costs of 10 and
			// 30 against normals of 100 and 600 give 0.1 and 0.05, so index 0 wins.
			if (cost != 0 && Q.gm.mNormalTotalResources[0][resourceIndex] != 0)
			{
				double costPortionOfNormal = cost / Q.gm.mNormalTotalResources[0][resourceIndex];
				// The strict > keeps the earlier index on a tie.
				if (costPortionOfNormal > largestCostPortionOfTotal)
				{
					largestCostPortionOfTotal = costPortionOfNormal;
					retValue = resourceIndex;
				}
			}		
		}
		
		return retValue;
	}

	public ColoredString getLongDescription()
	{
		return getLongDescription(null);
	}
	
	/**
	 * Produces the cyan name, " - ", and then the parts joined by ", ". The ability and passives
	 * come from the given live buyable when there is one; the unlock level and elements always
	 * come from the template.
	 */
	public ColoredString getLongDescription(Buyable buyable)
	{
		ColoredString desc = new ColoredString();
		//The visible name of the thing shown in colors
		desc.add(mVisibleName, Color.CYAN);
		desc.add(" - ");
		
		Vector<ColoredString> toAdd = new Vector<ColoredString>();

		//When it's unlocked
		if (getLevelUnlocked() > 0 && Q.gm.mShowLevelUnlocked)
		{
			toAdd.add(new ColoredString("Level Unlocked " + getVisibleLevelUnlocked()));
		}
		
		if (mAbilityT != null)
		{
			ColoredString abilityDesc = new ColoredString();
			abilityDesc.add("Ability(", Color.GREEN);
			
			// Falls back to the template's ability when the buyable has none.
			if (buyable != null && buyable.mAbility != null)
				abilityDesc.add(buyable.mAbility.getLongDescription(false, false));
			else
				abilityDesc.add(mAbilityT.getLongDescription(false, false));
			abilityDesc.add(")", Color.GREEN);
			toAdd.add(abilityDesc);
		}
		if (buyable != null)
		{
			for (Effect effect : buyable.mPassiveEffects)
			{
				// Effects that report no long description are left out, matching
				// addDictionaryEntriesToList.
				if (effect.noLongDescription())
					continue;
				toAdd.add(effect.getLongDescription());
			}
		}
		else
		{
			for (EffectT effectT : mPassiveEffectsT)
			{
				if (effectT.noLongDescription())
					continue;
				toAdd.add(effectT.getLongDescription());
			}
		}
		
		String elementsString = Q.gm.elementsDescription(mElementIndexes);
		if (elementsString.length() > 0)
			toAdd.add(new ColoredString(elementsString));
		
		for (int index = 0; index < toAdd.size(); ++index)
		{
			ColoredString string = toAdd.get(index);
			// The separator goes only between parts, so a single part has no trailing comma.
			if (index > 0)
				desc.add(", ");
			desc.add(string);
		}
		
		return desc;
	}

	public String getShortDescription()
	{
		String desc = mVisibleName;
	 	
		String buyableCatName = getBuyableCatName();
		// Gives "Name (Category)", or just the name when there is no category or the type hides
		// it.
		if (buyableCatName != null && !mBuyableType.mDontShowCat)
			desc += " (" + buyableCatName + ")";
		
		return desc;
	}

	//The name, buyable type and category. Used for the buyable tooltip
	public String getOtherShortDescription()
	{
		String desc = mVisibleName;
		
		// Gives "Name Type (Category)", with the same category rule as getShortDescription.
		desc += " " + mBuyableType.mName;
		
		String buyableCatName = getBuyableCatName();
		if (buyableCatName != null && !mBuyableType.mDontShowCat)
			desc += " (" + buyableCatName + ")";
	 		
		return desc;
	}

	public String getVeryShortDescription()
	{
		return mVisibleName;
	}
  
	public int getVisibleLevelUnlocked()
	{
		return mLevelUnlocked;
	}
  
	public int getLevelUnlocked()
	{
		return mLevelUnlocked;
	}

	public boolean unlockedAtLevel(int level)
	{
		// Locked only when the unlock level is above the given level and unlock-all is off. With
		// an unlock level of 5 and unlock-all off, level 3 gives false and level 5 gives true.
		if (getLevelUnlocked() > level && !HeroParty.getUnlockAll())
			return false;
		if (Q.hp.mUnlockAll)
			;
		return true;
	}
 
	public String getBuyableCatName()
	{
		if (mBuyableCat == null)
			return null;
		return mBuyableCat.mName;
	}

	public void addDictionaryEntriesToList(Vector<Integer> entryList)
	{
		// Adds help entries that mirror the parts getLongDescription shows, under the same
		// conditions.
		if (getLevelUnlocked() > 0 && Q.gm.mShowLevelUnlocked)
			HelpText.addEntry(41, entryList);
		
		if (mAbilityT != null)
			mAbilityT.addDictionaryEntriesToList(entryList);
		for (EffectT effectT : mPassiveEffectsT)
		{
			if (effectT.noLongDescription())
				continue;
			effectT.addDictionaryEntriesToList(entryList);
		}
		
		String elementsString = Q.gm.elementsDescription(mElementIndexes);
		if (elementsString.length() > 0)
			HelpText.addEntry(69, entryList);
	}
	
	@Override
	public void serializeRead(DataInput dataInput, MySerializer serializer) throws IOException
	{
		// The superclass fields come first, and the fields below must stay in the same order as
		// serializeWrite.
		super.serializeRead(dataInput, serializer);
		
		mIndex = dataInput.readInt();
		mID = dataInput.readInt();
		mUniqueName = MySerializer.readString(dataInput);
		mVisibleName = MySerializer.readString(dataInput);
		mCommonness = dataInput.readFloat();
		mPowMult = dataInput.readFloat();
		mLevelUnlocked = dataInput.readInt();
		mDemoLevelUnlocked = dataInput.readInt();
		mBuyableType = (BuyableType)serializer.readObjectPointer(dataInput);
		mBuyableCat = (BuyableCat)serializer.readObjectPointer(dataInput);
		mHeroClass = (HeroClass)serializer.readObjectPointer(dataInput);
		mHeroArmorT = (HeroArmorT)serializer.readObjectPointer(dataInput);
		mAbilityT = (AbilityT)serializer.readObjectPointer(dataInput);
		mPassiveEffectsT = serializer.readObjectList(dataInput, new EffectT());
		mElementIndexes = MySerializer.readIntegerList(dataInput);
		mStackTypeIndex = dataInput.readInt();
		mValuerTotalValue = dataInput.readDouble();
		mAbilityMultipliablePortion = dataInput.readDouble();
	}

	@Override
	public void serializeWrite(DataOutput dataOutput, MySerializer serializer) throws IOException
	{
		// Mirrors serializeRead field for field, so a new field has to be added to both at the
		// same position.
		super.serializeWrite(dataOutput, serializer);
		
		dataOutput.writeInt(mIndex);
		dataOutput.writeInt(mID);
		MySerializer.writeString(dataOutput, mUniqueName);
		MySerializer.writeString(dataOutput, mVisibleName);
		dataOutput.writeFloat(mCommonness);
		dataOutput.writeFloat(mPowMult);
		dataOutput.writeInt(mLevelUnlocked);
		dataOutput.writeInt(mDemoLevelUnlocked);
		serializer.writeObjectPointer(dataOutput, mBuyableType);
		serializer.writeObjectPointer(dataOutput, mBuyableCat);
		serializer.writeObjectPointer(dataOutput, mHeroClass);
		serializer.writeObjectPointer(dataOutput, mHeroArmorT);
		serializer.writeObjectPointer(dataOutput, mAbilityT);
		serializer.writeObjectList(dataOutput, mPassiveEffectsT);
		MySerializer.writeIntegerList(dataOutput, mElementIndexes);
		dataOutput.writeInt(mStackTypeIndex);
		dataOutput.writeDouble(mValuerTotalValue);
		dataOutput.writeDouble(mAbilityMultipliablePortion);
	}
}
