/*
 * Holds one kind of monster in a game mod. parse reads its text description into names, art,
 * rarity, unlock levels, elements, abilities and passive effects, and fails if start HP, max HP,
 * move speed or softness are not all given. Once every attribute is read, the element indexes and
 * the stack type are pushed down into the passive effects, which are then sorted and numbered.
 * updateStats applies the between-combat passives, asks the valuer for the monster's value and
 * derives a resistance for each faction; revertGameModItem restores the parsed value and runs it
 * again. The description methods render either the stored stats or stats scaled by difficulty, and
 * serializeRead and serializeWrite move the fields in one fixed order.
 */
import java.awt.Color;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

public class MonsterType extends GameModItem implements Serializable, MySerializable
{
	/**
	 * Slots of the mFloats array: kIndexValue holds the monster's value and kIndexTargetSoftness
	 * its target softness, while kIndexCount sizes the array at the start of parse.
	 */
	public static final int			kIndexValue						= 0;
	public static final int			kIndexTargetSoftness			= 1;
	public static final int			kIndexCount						= 2;
	
	public int						mIndex;
	
	public String					mName;
	public String					mPlural;
	public String					mImageName;
	public String					mWeaponImageName;
	public Color					mCloakColor;
	public String					mCharName;
	public float					mCommonness;
	public float					mBossCommonness;
	public float					mAdjustedValue;
	public float					mParsedValue;					//the value as read, which revertGameModItem puts back.
	public float					mValMult						= 1.0f;//multiplier applied to the monster's value.
	/**
	 * The unlock attribute sets this from its first number, and unlockedAtLevel compares levels
	 * against it.
	 */
	public int						mLevelUnlocked					= -536870911;
	/**
	 * Replaced only when unlock gives two numbers: unlock 3/5 sets this to 5 and mLevelUnlocked to
	 * 3.
	 */
	public int						mDemoLevelUnlocked				= 99;
	public MonsterCat				mMonsterCat;
	
	public Vector<AbilityT>			mAbilitiesT						= new Vector<AbilityT>();
	public Vector<EffectT>			mPassiveEffectsT				= new Vector<EffectT>();
	public Vector<Integer>			mElementIndexes					= new Vector<Integer>();
	/**
	 * Stays -1 until a stack attribute names a stack type; parse passes it to the passives through
	 * applyStackTypeRecurse.
	 */
	public int						mStackTypeIndex					= -1;
	
	public float					mMaxHP;							//starting value.
	public float					mStartHP;						//starting value.
	public float[]					mMaxResources;					//starting values.
	public float[]					mStartResources;				//starting values.
	public float					mMoveSpeed;						//starting value.
	/**
	 * One resistance per faction, indexed 0 and 1; updateStats overwrites both from the monster's
	 * value.
	 */
	public float[]					mResistance						= new float[]{1,1};
	public boolean					mFloating;
	
	//TEMPORARY MEMORY:
	public double[][]				mValuerValue					= new double[2][];//Valuer value.  First key is faction.
	
	public double[][]				mElementUsage;
	
	public double[]					mTotalResources;				//total resources.
	public double[]					mResourcesOTP;					//Sum of all resources on-turn.
	public double[]					mResourceValues;
	
	//TEMPORARY MEMORY END.
	
	public void MonsterType()
	{
		
	}
	
	/**
	 * On the first bad attribute, parse reports through GameMod.parseError and returns false.
	 * Attributes are handled in the order written, and the checks for required stats run only
	 * after all of them are read. Q.gm must already hold the resource definitions, elements and
	 * stack types that the description refers to.
	 */
	public boolean parse(String toParse)
	{
		// MonsterName - common #, bossCommon #, value #, soft #, valMult #, unlock #/#, element name, stack name, ability(...), plural(name), image(name), effect(...), etc.
		mFloats = new float[kIndexCount];
		// Start and max values are kept per resource, with one slot for each resource definition
		// in the loaded mod.
		mMaxResources = new float[Q.gm.mResourceDefs.size()];
		mStartResources = new float[Q.gm.mResourceDefs.size()];
		String[] attribSplit = null;
		// Exactly one separator must divide the name from the attributes, so "Imp - common 2 - x"
		// yields three pieces and fails.
		String[] nameSplit = Main.parenthasesSplit(toParse, " - ");
		if (nameSplit.length != 2)
		{
			GameMod.parseError("Monster Type must start with \"MonsterName - \" and have no other \" - \".");
			return false;
		}
		mName = nameSplit[0];
		String[] attributes = Main.parenthasesSplit(nameSplit[1], ",");
		String numberParse = null;
		try
		{
			for (int index = 0; index < attributes.length; index++)
			{
				// The first word picks the branch, and the numeric attributes need exactly one
				// more token: "common 5" gives two pieces, while "common" alone gives one and is
				// refused.
				String currentAttribute = attributes[index].trim();
				attribSplit = Main.parenthasesSplit(currentAttribute, " ");
				String attribName = attribSplit[0].trim();
				
				if (attribName.equals("common"))
				{
					if (attribSplit.length != 2)
					{
						GameMod.parseError("common attribute should be like: common amount.");
						return false;
					}
					numberParse = attribSplit[1].trim();
					mCommonness = Float.parseFloat(numberParse);
				}
				else if (attribName.equals("bossCommon"))
				{
					if (attribSplit.length != 2)
					{
						GameMod.parseError("bossCommon attribute should be like: bossCommon amount.");
						return false;
					}
					numberParse = attribSplit[1].trim();
					mBossCommonness = Float.parseFloat(numberParse);
				}
				else if (attribName.equals("value"))
				{
					if (attribSplit.length != 2)
					{
						GameMod.parseError("value attribute should be like: value amount.");
						return false;
					}
					numberParse = attribSplit[1].trim();
					// doNumberParse fills the mFloats slot. The raw value is copied afterwards so
					// revertGameModItem can restore it, and mAdjustedValue is then refreshed from
					// it.
					doNumberParse(numberParse, kIndexValue, false);
					mParsedValue = mFloats[kIndexValue];
					updateAdjustedValue();
				}
				else if (attribName.equals("soft"))
				{
					if (attribSplit.length != 2)
					{
						GameMod.parseError("soft attribute should be like: soft amount.");
						return false;
					}
					numberParse = attribSplit[1].trim();
					doNumberParse(numberParse, kIndexTargetSoftness, false);
				}
				else if (attribName.equals("valMult"))
				{
					if (attribSplit.length != 2)
					{
						GameMod.parseError("valMult attribute should be like: valMult amount.");
						return false;
					}
					numberParse = attribSplit[1].trim();
					mValMult = Float.parseFloat(numberParse);
				}
				else if (attribName.equals("unlock"))
				{
					if (attribSplit.length != 2)
					{
						GameMod.parseError("unlock attribute must be like: unlock #/# or unlock #.");
						return false;
					}
					numberParse = attribSplit[1].trim();
					// The first number is always the normal unlock level; a second one, if
					// present, is the demo level.
					int[] intArray = GameMod.parseIntArray(numberParse);
					mLevelUnlocked = intArray[0];
					if (intArray.length == 2)
					{
						mDemoLevelUnlocked = intArray[1];
					}
				}
				else if (attribName.equals("element"))
				{
					if (attribSplit.length != 2)
					{
						GameMod.parseError("element attribute has wrong number of arguments.");
						return false;
					}
					String elementName = attribSplit[1].trim();
					// addElement is given mElementIndexes to add to and returns false for a name
					// it does not know, which ends the parse. Several element attributes can be
					// given.
					if (Q.gm.addElement(elementName, mElementIndexes) == false)
					{
						GameMod.parseError("element attribute had element name not in list: " + elementName);
						return false;
					}
				}
				else if (attribName.equals("stack"))
				{
					if (attribSplit.length != 2)
					{
						GameMod.parseError("stack attribute has wrong number of arguments.");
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
					mIncreaseTogether = true;
				}
				else if (currentAttribute.startsWith("ability"))
				{
					String abilityDesc = Main.getInParenthases(currentAttribute);
					if (abilityDesc == null)
					{
						GameMod.parseError("Ability declaration needs to be followed by its definition in parenthases.");
						return false;
					}
					AbilityT newAbilityT = new AbilityT();
					boolean success = newAbilityT.parse(abilityDesc);
					if (success == false)
					{
						return false;
					}
					// The ability is added before its index is set, so size - 1 is its own
					// position: 0 for the first ability.
					mAbilitiesT.add(newAbilityT);
					newAbilityT.updateEffectsSourceNameAndType();
					newAbilityT.mInsideMonsterType = this;
					newAbilityT.mInsideIndex = mAbilitiesT.size() - 1;
				}
				else if (currentAttribute.startsWith("plural"))
				{
					// The whole attribute must be a single token, so "plural (Rats)", with a space
					// before the parenthesis, is refused.
					if (attribSplit.length != 1)
					{
						GameMod.parseError("plural attribute must be like: plural(name).");
						return false;
					}
					mPlural = Main.getInParenthases(currentAttribute);
					if (mPlural == null)
					{
						GameMod.parseError("plural attribute must be like: plural(name).");
						return false;
					}
				}
				else if (currentAttribute.startsWith("image"))
				{
					if (attribSplit.length != 1)
					{
						GameMod.parseError("image attribute must be like: image(name).");
						return false;
					}
					mImageName = Main.getInParenthases(currentAttribute);
					if (mImageName == null)
					{
						GameMod.parseError("image attribute must be like: image(name).");
						return false;
					}
				}
				else if (currentAttribute.startsWith("weaponImage"))
				{
					if (attribSplit.length != 1)
					{
						GameMod.parseError("weaponImage attribute must be like: weaponImage(name).");
						return false;
					}
					mWeaponImageName = Main.getInParenthases(currentAttribute);
					if (mWeaponImageName == null)
					{
						GameMod.parseError("weaponImage attribute must be like: weaponImage(name).");
						return false;
					}
				}
				else if (currentAttribute.startsWith("cloakColor"))
				{
					if (attribSplit.length != 1)
					{
						GameMod.parseError("cloakColor attribute must be like: cloakColor(color description).");
						return false;
					}
					String colorDesc = Main.getInParenthases(currentAttribute);
					if (colorDesc == null)
					{
						GameMod.parseError("cloakColor attribute must be like: cloakColor(color description).");
						return false;
					}
					// A null result from parseColor marks a colour description it cannot read.
					mCloakColor = Animation.parseColor(colorDesc);
					if (mCloakColor == null)
					{
						GameMod.parseError("Failed to parse mageColor color description: " + colorDesc);
						return false;
					}
				}
				else if (currentAttribute.startsWith("charName"))
				{
					if (attribSplit.length != 1)
					{
						GameMod.parseError("charName attribute must be like: charName(name).");
						return false;
					}
					mCharName = Main.getInParenthases(currentAttribute);
					if (mCharName == null)
					{
						GameMod.parseError("charName attribute must be like: charName(name).");
						return false;
					}
				}
				else//must be a passive effect.
				{
					String effectDesc = currentAttribute;
					// The effect( ) wrapper is optional; without it, the whole attribute text is
					// parsed as the effect.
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
					// The passive flag is set before parse, so it is already in place while the
					// effect is read.
					newEffectT.mIsPassive = true;
					boolean success = newEffectT.parse(effectDesc);
					if (success == false)
					{
						return false;
					}
					// Effects of the types listed here cannot be monster passives; the error names
					// the type through the effect's long description.
					switch (newEffectT.mEffectType)
					{
						case 0:
						case 3:
						case 4:
						case 9:
						case 10:
						case 11:
						case 12:
							
							GameMod.parseError("Can't have monster type passive effect of type: " + newEffectT.getLongDescription().mString);
							return false;
					}
					newEffectT.updateEffectsSourceNameAndType(mName, 3);
					// The effect is inserted in sorted position. The list is sorted again with
					// sortEffectsT after all attributes are read, and only then are the passives
					// numbered.
					Sorter.addSorted(newEffectT, mPassiveEffectsT);
					newEffectT.mInsideMonsterType = this;
				}
			}

			// Required stats are checked only after every attribute is read, so the effects that
			// set them may appear anywhere in the list.
			boolean foundSetStartHP = false;
			boolean foundSetMaxHP = false;
			boolean foundSetMoveSpeed = false;
			for (EffectT effectT : mPassiveEffectsT)
			{
				// effect type 23 with set (3) on hp (resource -1); start (0), max (1) or both (2).
				if ((effectT.mEffectType == 23) && (effectT.mAddOrMultOrDivOrSet == 3) && (effectT.mResourceIndex == -1))
				{
					if (effectT.mStartOrMaxOrBoth == 0)
					{
						foundSetStartHP = true;
						
					}
					else if (effectT.mStartOrMaxOrBoth == 1)
					{
						foundSetMaxHP = true;
					}
					else if (effectT.mStartOrMaxOrBoth == 2)
					{
						// A single effect that sets both start and max covers both HP flags, so it
						// plus a move speed set passes the check.
						foundSetMaxHP = true;
						foundSetStartHP = true;
					}
				}
				else if ((effectT.mEffectType == 24) && (effectT.mAddOrMultOrDivOrSet == 3))
				{
					foundSetMoveSpeed = true;
				}
			}
			if ((foundSetStartHP == false) || (foundSetMaxHP == false) || (foundSetMoveSpeed == false))
			{
				GameMod.parseError("Monster type must have start hp, max hp, and move speed all set");
				return false;
			}
			// mFloats starts zeroed at the top of parse, so leaving out soft, or giving soft 0,
			// fails here.
			if ((mFloats[MonsterType.kIndexTargetSoftness] == 0))
			{
				GameMod.parseError("Monster type must have 'soft' set (target softness).");
				return false;
			}
		}
		catch (NumberFormatException exc)
		{
			// attribSplit holds the split of the attribute that threw, so its second token is the
			// bad number, such as "abc" from "common abc".
			GameMod.parseError("Failed to parse number value from: " + attribSplit[1]);
			return false;
		}
		// Elements and stack type are pushed into the passives only now, after the loop, so they
		// reach every passive whatever order the attributes were written in.
		addToTotalElementIndexes(mElementIndexes);
		applyStackTypeRecurse(mStackTypeIndex);
		// After this final sort, the loop below sets each passive's mInsideIndex to its position.
		mPassiveEffectsT = EffectT.sortEffectsT(mPassiveEffectsT);
		
		// mChangeables gathers the changeables of every ability and then of every passive.
		for (AbilityT abilityT : mAbilitiesT)
		{
			mChangeables.addAll(abilityT.mChangeables);
		}
		for (int index = 0; index < mPassiveEffectsT.size(); index++)
		{
			EffectT passiveT = mPassiveEffectsT.get(index);
			passiveT.mInsideIndex = index;
			mChangeables.addAll(passiveT.mChangeables);
		}
		
		return true;
	}
	
	/**
	 * Forwards to each passive in turn; a monster with no passives does nothing here.
	 */
	public void addToTotalElementIndexes(Vector<Integer> fromElementIndexes)
	{
		for (EffectT passiveT : mPassiveEffectsT)
		{
			passiveT.addToTotalElementIndexes(fromElementIndexes);
		}
	}
	
	public void removeFromTotalElementIndexes(Vector<Integer> fromElementIndexes)
	{
		for (EffectT passiveT : mPassiveEffectsT)
		{
			passiveT.removeFromTotalElementIndexes(fromElementIndexes);
		}
	}
	
	/**
	 * Pushes the stack type index into every passive. parse calls this with mStackTypeIndex, which
	 * may still be -1.
	 */
	public void applyStackTypeRecurse(int stackTypeIndex)
	{
		for (EffectT passiveT : mPassiveEffectsT)
		{
			passiveT.applyStackTypeRecurse(stackTypeIndex);
		}
	}
	
	/**
	 * Returns true as soon as any ability reports a cooldown below the limit, and false for a
	 * monster with no abilities.
	 */
	public boolean hasCooldownTimeLessThan(float warningMinCooldownTime)
	{
		for (AbilityT abilityT : mAbilitiesT)
		{
			if (abilityT.hasCooldownTimeLessThan(warningMinCooldownTime))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Uses the same scan as the cooldown check, but over resource costs.
	 */
	public boolean hasResourceCostLessThan(float warningMinResourceCost)
	{
		for (AbilityT abilityT : mAbilitiesT)
		{
			if (abilityT.hasResourceCostLessThan(warningMinResourceCost))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the current value in mFloats, so it must be called again whenever that slot changes,
	 * as parse and revertGameModItem do.
	 */
	public void updateAdjustedValue()
	{
		mAdjustedValue = (float) valueToAdjustedValue(mFloats[MonsterType.kIndexValue]);
	}

	/**
	 * The valuer scales the value of every monster, marked in the mod or not, and balancing leaves
	 * the stats of its last try, so the value as read and the stats from the floats come back too.
	 */
	@Override
	public void revertGameModItem()
	{
		super.revertGameModItem();
		mFloats[kIndexValue] = mParsedValue;
		updateAdjustedValue();
		mValuerValue[1] = null; // the value of the last try, which updateStats would keep
		// Recomputes the between-combat stats, the value and the resistances from the restored
		// state.
		updateStats();
	}
	
	/**
	 * Raises 2 to the logarithm of the value in the mod's base. With a base of 4, a value of 16
	 * gives 2 and an adjusted value of 4; adjustedValueToValue maps 4 back to 16.
	 */
	public static double valueToAdjustedValue(double value)
	{
		return (Math.pow(2, Main.logBaseX(value, Q.gm.mAdjustedValueBase)));
	}
	
	public static double adjustedValueToValue(double adjustedValue)
	{
		return (Math.pow(Q.gm.mAdjustedValueBase, Main.logBaseX(adjustedValue, 2)));
	}
	
	/**
	 * Scaling happens on the plain value, not the adjusted one. With base 4, adjusted 4 becomes
	 * value 16; times 4 that is 64, which maps back to adjusted 8.
	 */
	public static double multAdjustedValue(double adjustedValue, double mult)
	{
		double value = adjustedValueToValue(adjustedValue);
		value *= mult;
		double retValue = valueToAdjustedValue(value);
		return retValue;
	}
	
	/**
	 * Only passives that apply between combats and that stack are applied to this monster. The
	 * value is then recomputed through V.calcMonsterValue.
	 */
	public void updateStats()
	{
		Vector<EffectT> effectsBetweenCombat = EffectT.getEffectsTBetweenCombat(mPassiveEffectsT);
		effectsBetweenCombat = EffectT.removeEffectsTThatDontStack(effectsBetweenCombat);
		for (EffectT effectT : effectsBetweenCombat)
		{
			effectT.applyEffectBetweenCombat(this);
		}
		V.calcMonsterValue(this, 1, false, true, false);
		// Each faction's resistance is the square root of the value over the square root of that
		// faction's mNormalDefPassValue times V.normalActiveValue. A value of 16 against a product
		// of 4 gives 2. It reads mFloats after calcMonsterValue has run.
		mResistance[0] = (float) (Math.sqrt(mFloats[MonsterType.kIndexValue]) / Math.sqrt(Q.gm.mNormalDefPassValue[0] * V.normalActiveValue(0)));
		mResistance[1] = (float) (Math.sqrt(mFloats[MonsterType.kIndexValue]) / Math.sqrt(Q.gm.mNormalDefPassValue[1] * V.normalActiveValue(1)));
	}
	
	public double getSoftness(int friendFaction)
	{
		// mValuerValue for the given faction must already be filled, since its entry 3 is read
		// directly.
		return V.getRelSoftness(mFloats[MonsterType.kIndexValue], mValuerValue[friendFaction][3], friendFaction, 1);
	}

	public String getPlural()
	{
		// Without a plural attribute the name gets an s, so Rat becomes Rats.
		if (mPlural != null)
		{
			return (mPlural);
		}
		return (mName + "s");
	}
	
	public ColoredString getLongDescription(boolean includeName, boolean insideMonsterType)
	{
		ColoredString desc = new ColoredString();
		if (includeName)
		{
			// Inside a monster type's own text the name is plain; elsewhere it is shown in cyan.
			if (insideMonsterType)
			{
				desc.add(mName);
			}
			else
			{
				desc.add(mName, Color.CYAN);
			}
			desc.add(" - ");
		}
		Vector<ColoredString> toAdd = new Vector<ColoredString>();
		// Softness always comes first and uses faction 1's valuer entries 0 and 3, so
		// mValuerValue[1] must be filled before this is called.
		toAdd.add(new ColoredString("Softness = " + V.getSoftnessDescription(mValuerValue[1][0], mValuerValue[1][3], 1, 1, false)));
		for (EffectT passiveT : mPassiveEffectsT)
		{
			if (passiveT.noLongDescription())
			{
				continue;
			}
			toAdd.add(passiveT.getLongDescription());
		}
		String elementsString = Q.gm.elementsDescription(mElementIndexes);
		if (elementsString.length() > 0)
		{
			toAdd.add(new ColoredString(elementsString));
		}
		for (int index = 0; index < mAbilitiesT.size(); index++)
		{
			ColoredString abilityDesc = new ColoredString();
			abilityDesc.add("Ability(", Color.GREEN);
			abilityDesc.add(mAbilitiesT.get(index).getLongDescription(true, true));
			abilityDesc.add(")", Color.GREEN);
			toAdd.add(abilityDesc);
		}
		// Joins the parts with commas, with none before the first.
		for (int index = 0; index < toAdd.size(); index++)
		{
			ColoredString string = toAdd.get(index);
			if (index > 0)
			{
				desc.add(", ");
			}
			desc.add(string);
		}
		return (desc);
	}
	
	public ColoredString getAdjustedDescription(int faction)
	{
		ColoredString desc = new ColoredString();
		
		desc.add(mName, Color.CYAN);
		desc.add(" - ");
		
		float difficultyMult = Game.getDifficultyMult(Q.hp.mCurrentDifficultyPercent);
		float heroCountMult = Q.hp.getHeroCountMult(1);
		// Softness scales entry 0 by the square of this multiplier and entry 3 by it once, so a
		// multiplier of 2 multiplies them by 4 and by 2.
		float factionMult = difficultyMult * heroCountMult;
		
		Vector<ColoredString> toAdd = new Vector<ColoredString>();
		toAdd.add(new ColoredString("Softness = " + V.getSoftnessDescription(mValuerValue[1][0] * factionMult * factionMult, mValuerValue[1][3] * factionMult, 1, factionMult, false)));
		toAdd.add(new ColoredString("Resistance = " + Q.toHundredths(mResistance[faction])));
		for (EffectT passiveT : mPassiveEffectsT)
		{
			if (passiveT.noLongDescription())
			{
				continue;
			}

			// Each passive is built as a live effect at the combined multiplier so its text shows
			// the scaled numbers; abilities below are handled the same way.
			Effect passive = passiveT.generateEffect(difficultyMult * heroCountMult, 1, true);
			passive.maybeAdjustByFactionMult(1);
			
			toAdd.add(passive.getLongDescription());
		}
		String elementsString = Q.gm.elementsDescription(mElementIndexes);
		if (elementsString.length() > 0)
		{
			toAdd.add(new ColoredString(elementsString));
		}
		for (AbilityT abilityT : mAbilitiesT)
		{
			Ability ability = abilityT.generateAbility(difficultyMult * heroCountMult, 1);
			ability.maybeAdjustByFactionMult(1);
			
			ColoredString abilityDesc = new ColoredString();
			abilityDesc.add("Ability(", Color.GREEN);
			abilityDesc.add(ability.getLongDescription(true, true));
			abilityDesc.add(")", Color.GREEN);
			toAdd.add(abilityDesc);
		}
		for (int index = 0; index < toAdd.size(); index++)
		{
			ColoredString string = toAdd.get(index);
			if (index > 0)
			{
				desc.add(", ");
			}
			desc.add(string);
		}
		return (desc);
	}
	
	public int getVisibleLevelUnlocked()
	{
		return (mLevelUnlocked);
	}
	
	public int getLevelUnlocked()
	{
		return (mLevelUnlocked);
	}
	
	public boolean unlockedAtLevel(int level)
	{
		// Reaching or passing the unlock level counts, and so does the global unlock-all switch.
		// With unlock 3, level 3 passes and level 2 fails unless unlock-all is on.
		if ((getLevelUnlocked() <= level) || HeroParty.getUnlockAll())
		{
			if ((Q.hp != null) && HeroParty.getUnlockAll())
			{
			}
			return (true);
		}
		return (false);
	}
	
	public void addDictionaryEntriesToList(Vector<Integer> entryList)
	{
		// Uses the same filtering as getLongDescription, so the entries match what the description
		// shows: hidden passives add nothing, and the element entry is added only when there is
		// element text.
		for (EffectT passiveT : mPassiveEffectsT)
		{
			if (passiveT.noLongDescription())
			{
				continue;
			}
			passiveT.addDictionaryEntriesToList(entryList);
		}
		String elementsString = Q.gm.elementsDescription(mElementIndexes);
		if (elementsString.length() > 0)
		{
			HelpText.addEntry(69, entryList);
		}
		for (AbilityT abilityT : mAbilitiesT)
		{
			abilityT.addDictionaryEntriesToList(entryList);
		}
	}
	
	public void serializeRead(DataInput dataInput, MySerializer serializer) throws IOException
	{
		// Fields are read after the superclass's part, in exactly the order serializeWrite writes
		// them; any change here must be made there too.
		super.serializeRead(dataInput, serializer);
		mIndex = dataInput.readInt();
		mName = MySerializer.readString(dataInput);
		mPlural = MySerializer.readString(dataInput);
		mImageName = MySerializer.readString(dataInput);
		mWeaponImageName = MySerializer.readString(dataInput);
		mCloakColor = MySerializer.readColor(dataInput);
		mCharName = MySerializer.readString(dataInput);
		mCommonness = dataInput.readFloat();
		mBossCommonness = dataInput.readFloat();
		mAdjustedValue = dataInput.readFloat();
		// Data with a read version below 1 holds no parsed value, so mParsedValue keeps what it
		// had before the read, while the writer always writes one.
		if (serializer.mReadVersion >= 1)
			mParsedValue = dataInput.readFloat();
		mValMult = dataInput.readFloat();
		mLevelUnlocked = dataInput.readInt();
		mDemoLevelUnlocked = dataInput.readInt();
		// The category is read as a pointer through the serializer rather than as a full object.
		mMonsterCat = (MonsterCat) serializer.readObjectPointer(dataInput);
		mAbilitiesT = serializer.readObjectList(dataInput, new AbilityT());
		mPassiveEffectsT = serializer.readObjectList(dataInput, new EffectT());
		mElementIndexes = MySerializer.readIntegerList(dataInput);
		mStackTypeIndex = dataInput.readInt();
		mMaxHP = dataInput.readFloat();
		mStartHP = dataInput.readFloat();
		mMaxResources = MySerializer.readFloatArray(dataInput);
		mStartResources = MySerializer.readFloatArray(dataInput);
		mMoveSpeed = dataInput.readFloat();
		mResistance = MySerializer.readFloatArray(dataInput);
		mFloating = MySerializer.readBoolean(dataInput);
		mValuerValue = MySerializer.read2DDoubleArray(dataInput);
		mElementUsage = MySerializer.read2DDoubleArray(dataInput);
		mTotalResources = MySerializer.readDoubleArray(dataInput);
		mResourcesOTP = MySerializer.readDoubleArray(dataInput);
		mResourceValues = MySerializer.readDoubleArray(dataInput);
	}
	
	public void serializeWrite(DataOutput dataOutput, MySerializer serializer) throws IOException
	{
		// Writes in the same order serializeRead reads, starting with the superclass's data.
		super.serializeWrite(dataOutput, serializer);
		dataOutput.writeInt(mIndex);
		MySerializer.writeString(dataOutput, mName);
		MySerializer.writeString(dataOutput, mPlural);
		MySerializer.writeString(dataOutput, mImageName);
		MySerializer.writeString(dataOutput, mWeaponImageName);
		MySerializer.writeColor(dataOutput, mCloakColor);
		MySerializer.writeString(dataOutput, mCharName);
		dataOutput.writeFloat(mCommonness);
		dataOutput.writeFloat(mBossCommonness);
		dataOutput.writeFloat(mAdjustedValue);
		dataOutput.writeFloat(mParsedValue);
		dataOutput.writeFloat(mValMult);
		dataOutput.writeInt(mLevelUnlocked);
		dataOutput.writeInt(mDemoLevelUnlocked);
		serializer.writeObjectPointer(dataOutput, mMonsterCat);
		serializer.writeObjectList(dataOutput, mAbilitiesT);
		serializer.writeObjectList(dataOutput, mPassiveEffectsT);
		MySerializer.writeIntegerList(dataOutput, mElementIndexes);
		dataOutput.writeInt(mStackTypeIndex);
		dataOutput.writeFloat(mMaxHP);
		dataOutput.writeFloat(mStartHP);
		MySerializer.writeFloatArray(dataOutput, mMaxResources);
		MySerializer.writeFloatArray(dataOutput, mStartResources);
		dataOutput.writeFloat(mMoveSpeed);
		MySerializer.writeFloatArray(dataOutput, mResistance);
		MySerializer.writeBoolean(dataOutput, mFloating);
		MySerializer.write2DDoubleArray(dataOutput, mValuerValue);
		MySerializer.write2DDoubleArray(dataOutput, mElementUsage);
		MySerializer.writeDoubleArray(dataOutput, mTotalResources);
		MySerializer.writeDoubleArray(dataOutput, mResourcesOTP);
		MySerializer.writeDoubleArray(dataOutput, mResourceValues);
	}
}
