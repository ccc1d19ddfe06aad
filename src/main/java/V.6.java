import java.util.Vector;

public class V
{
/**
 * One entry per faction index, 0 and 1.
 */
public static double[] mFriendToEnemyHP = new double[2];

public static AverageTemp[] mAverageTemps;
public static double mAverageTempMults[];

public static Vector<AverageTemp> mLastTempList = null;

public static boolean mDebugOutOn;


public static double calcBuyableValue(BuyableT buyableT, boolean higherDetailAbilityValue)
{
	// mValuerTotalValue is reused as a cache whenever it is above this huge negative threshold. A
	// higher-detail call always recomputes and overwrites it.
	if (buyableT.mValuerTotalValue > -4.4942328371557893E307 && higherDetailAbilityValue==false )
	{
		return buyableT.mValuerTotalValue;
	}
	
	boolean debugThis = false;
	
	if (mDebugOutOn)
	{
		debugThis = true;
	}	
	
	EffectT tempEffect;
	double[] tempEffectValue = null;
	
	double abilityValue[] = null;
	double abilityPreCostValue = 0;
	double totallyUsedAbilityPortion = 0;//the actual multiplier multiplying the ability resources saying how much is used of the ability
	double effectivelyUsedAbilityPortion = 0;
	
	double abilityUsesPerRound = 0;
	double[] abilityResourcesPerRound = new double[Q.gm.mResourceDefs.size() ];
	double[] abilityPortionsOfLegendaryResourcesUsed = new double[Q.gm.mResourceDefs.size()];
	
	double[] effectivelyUsedResourcePortion = new double[Q.gm.mResourceDefs.size()];
	
	if (buyableT.mAbilityT != null)
	{
		AbilityT ability = buyableT.mAbilityT;
		
		DebugOrIterateValuerAbilityT debugOrIterateValuerAbilityT = null;
				
		abilityValue = ValuerAbility.calcAbilityValue(ability, 0, higherDetailAbilityValue, debugOrIterateValuerAbilityT, buyableT.mHeroArmorT, null);

		abilityPreCostValue = abilityValue[6];
		
		totallyUsedAbilityPortion = abilityValue[11];
		
		// Use the smaller of indexes 11 and 12 as the used portion.
		if (abilityValue[12]<totallyUsedAbilityPortion)
		{
			totallyUsedAbilityPortion = abilityValue[12]; 
		}
		
		effectivelyUsedAbilityPortion = totallyUsedAbilityPortion;
		
		// For example, a round time of 60, mFloats[1] = 2, [9] = 1 and a portion of 0.5 give 15
		// uses per round.
		abilityUsesPerRound = Q.gm.mRoundTime / ability.mFloats[1] * abilityValue[9];

		abilityUsesPerRound *= effectivelyUsedAbilityPortion;
		
		for (int debugI = 0; debugI < Q.gm.mResourceDefs.size(); debugI++)
		{
			abilityResourcesPerRound[debugI] = ability.mFloats[7 + debugI] * abilityUsesPerRound; 
			// Per-round resource use is compared with faction 0's normal resources per life
			// expectancy. For example, 60 used against 1200 over 10 gives 0.5.
			abilityPortionsOfLegendaryResourcesUsed[debugI] = (abilityResourcesPerRound[debugI]) / (Q.gm.mNormalTotalResources[getNormalIndex(2)][debugI] / normalLifeExpectancy(0));
			
			effectivelyUsedResourcePortion[debugI] = abilityPortionsOfLegendaryResourcesUsed[debugI];
		}		
	}
	
	// The last column of mBuyableShouldConsume is a floor for the action portion, and the earlier
	// columns are floors for each resource. Only the effective portions are raised.
	// totallyUsedAbilityPortion keeps the actual use for the output side.
	if (Q.gm.mBuyableShouldConsume[buyableT.mBuyableType.mIndex][Q.gm.mResourceDefs.size()] > effectivelyUsedAbilityPortion)
	{
		effectivelyUsedAbilityPortion = Q.gm.mBuyableShouldConsume[buyableT.mBuyableType.mIndex][Q.gm.mResourceDefs.size()];
	}
	for (int debugI = 0; debugI < Q.gm.mResourceDefs.size(); debugI++)
	{
		if (Q.gm.mBuyableShouldConsume[buyableT.mBuyableType.mIndex][debugI] > effectivelyUsedResourcePortion[debugI])
		{
			effectivelyUsedResourcePortion[debugI] = Q.gm.mBuyableShouldConsume[buyableT.mBuyableType.mIndex][debugI];
		}
	}		
	
	BuyableType buyableType = buyableT.mBuyableType;
	
	double passivesNonMultiplyingTotalValue = 0;
	double passivesMultiplyingTotalValue = 0;
	
	double[] passivesValue = new double[buyableT.mPassiveEffectsT.size()];
	for (int i = 0; i<buyableT.mPassiveEffectsT.size(); i++)
	{
		tempEffect = buyableT.mPassiveEffectsT.get(i);
		
		tempEffect = tempEffect.pretend();
				
		DebugOrIterateValuerEffectT debugOrIterate = null;
		
		double[] tempEffectValue2 = ValuerEffect.calcEffectValue(tempEffect, 0, 0, higherDetailAbilityValue, true, false, true, 0, 0, debugOrIterate, buyableT.mHeroArmorT, null);
		
		passivesValue[i] = tempEffectValue2[0];
		
		// A passive multiplies when the type dominates action and the effect affects action, or
		// when it affects the dominated element. -1 means no dominated element.
		if
		(
				(buyableType.mDominatesAction == true && tempEffect.affectsAction() == true)
			||	(buyableType.mDominatedElement != -1 && tempEffect.affectsElementDealt(buyableType.mDominatedElement) == true)
		)
		{
			passivesMultiplyingTotalValue += tempEffectValue2[0];
		}
		else
		{
			passivesNonMultiplyingTotalValue += tempEffectValue2[0];
		}
	}
	
	if (buyableT.mBuyableType.mIsHeroArmor == true)
	{
		// The cast holds only while mIsHeroArmor is set solely on HeroArmorT instances.
		HeroArmorT heroArmor = (HeroArmorT)buyableT;
		
		double[] buyableTypePowMults = heroArmor.mBuyableTypePowMults;
		
		BuyableType buyableTypeWeapon = Q.gm.findBuyableTypeByName("Weapon");
		if (buyableTypePowMults[buyableTypeWeapon.mIndex] != 1.0)
		{
			// stand-in effect carrying the weapon power multiplier
			tempEffect = new EffectT();
			tempEffect.mEffectType = 17;
			tempEffect.mGivenOrTaken = 0;
			tempEffect.mAddOrMultOrDivOrSet = 1;
			tempEffect.mInsideBuyableT = buyableT;
			// The amount is the multiplier minus one, so 1.25 becomes 0.25.
			tempEffect.mFloats = new float[] {	(float)(heroArmor.mBuyableTypePowMults[buyableTypeWeapon.mIndex] - 1), 0};
			tempEffect.mElementAffectedIndex = 0;
					
			DebugOrIterateValuerEffectT debugOrIterate = null;
			
			tempEffectValue = ValuerEffect.calcEffectValue(tempEffect, 0, 0, false, true, false, true, 0, 0, debugOrIterate, null, null);
			
			if
			(
					(buyableType.mDominatesAction == true && tempEffect.affectsAction() == true)
				||	(buyableType.mDominatedElement != -1 && tempEffect.affectsElementDealt(buyableType.mDominatedElement) == true)
			)
			{
				passivesMultiplyingTotalValue += tempEffectValue[0];
			}
			else
			{
				passivesNonMultiplyingTotalValue += tempEffectValue[0];
			}
		}
	}
	
	// With M the type's multipliable factor, N the non-multiplying and P the multiplying passives,
	// the next line reduces to ability + P + N/(1+M). For example, M=1, N=10, P=4 and ability 20
	// give abilityAbove = -9 and an output of 20 - 5 + 4 + 10 = 29.
	double abilityAbove = -passivesNonMultiplyingTotalValue/(1+Q.gm.mMultipliableBuyableType[buyableT.mBuyableType.mIndex]) - passivesMultiplyingTotalValue;
	double outputValue = abilityPreCostValue * totallyUsedAbilityPortion + (abilityAbove + passivesMultiplyingTotalValue) * Q.gm.mMultipliableBuyableType[buyableT.mBuyableType.mIndex] +	passivesMultiplyingTotalValue +	passivesNonMultiplyingTotalValue;
	
	double multipliableBuyablePortionToCheck = 0;
	// Zero ability value or zero portion leaves this at 0 instead of dividing by zero.
	if ((abilityPreCostValue != 0) && (totallyUsedAbilityPortion != 0))
	{
		multipliableBuyablePortionToCheck = (abilityAbove + passivesMultiplyingTotalValue) / (abilityPreCostValue * totallyUsedAbilityPortion);
	}
	
	double virtualTargetValue = 0;
	
	// The target is the slot value, plus the action share, plus each resource share scaled by its
	// value and divided by its value multiplier.
	virtualTargetValue = Q.gm.mInputValueOfBuyableSlot[buyableT.mBuyableType.mIndex] + effectivelyUsedAbilityPortion * Q.gm.mInputValueOfAction;
	for (int i = 0; i < Q.gm.mResourceDefs.size(); i++)
	{
		virtualTargetValue += effectivelyUsedResourcePortion[i] * Q.gm.mInputValueOfResources[i] / Q.gm.mResourceValueMult[i];
	}
	
	double totalValue = outputValue / virtualTargetValue;

	// The value is made per unit of power by dividing out the buyable's power multiplier and, if
	// present, the hero armor's multiplier for this type.
	totalValue /= buyableT.mPowMult;
	
	if (buyableT.mHeroArmorT != null)
	{
		totalValue /= buyableT.mHeroArmorT.mBuyableTypePowMults[buyableT.mBuyableType.mIndex];
	}

	buyableT.mValuerTotalValue = totalValue;
	
	// mAbilityMultipliablePortion is written only for types with a positive multipliable factor,
	// so other types keep their previous value.
	if (Q.gm.mMultipliableBuyableType[buyableT.mBuyableType.mIndex] > 0)
	{
		buyableT.mAbilityMultipliablePortion = multipliableBuyablePortionToCheck;
	}
	
	// This block only prints. It calls pretend() again on each passive to get its description.
	if (debugThis)
	{
		debugOutTitle("calcBuyableValue", buyableT.mVisibleName);
		
		if (tempEffectValue != null)
		{
			debugOutNew();

			debugOut("mBuyableTypePowMults value", tempEffectValue[0]);
		}
		
		if (buyableT.mPassiveEffectsT.size() > 0)
		{
			for (int i = 0; i<buyableT.mPassiveEffectsT.size(); i++)
			{
				tempEffect = buyableT.mPassiveEffectsT.get(i);
				
				tempEffect = tempEffect.pretend();
				
				if (debugTest(passivesValue[i], 0))
				{
					debugOutNew();
					debugOut("passiveTotalValues["+i+"]", passivesValue[i]);
					debugOut("for " + tempEffect.getLongDescription().mString);
				}
			}
		}
		
		if (debugTest(abilityAbove, 0) && debugTest(Q.gm.mMultipliableBuyableType[buyableT.mBuyableType.mIndex], 0) )
		{
			debugOutNew();
			
			debugOut("abilityAbove", abilityAbove);
			debugOut("= -passivesNonMultiplyingTotalValue", passivesNonMultiplyingTotalValue);
			debugOut("/ (1 + Q.gm.mMultipliableBuyableType[" + buyableT.mBuyableType.mIndex + "]", Q.gm.mMultipliableBuyableType[buyableT.mBuyableType.mIndex]);
			debugOutNoSpace(") - passivesMultiplyingTotalValue", passivesMultiplyingTotalValue);
		}
		
		debugOutNew();
		
		debugOut("outputValue", outputValue);
		debugOut("=");
		{
			boolean writtenPlus = false;
			
			if (debugTest(abilityPreCostValue, 0) && debugTest(totallyUsedAbilityPortion, 0) )
			{
				debugOut("abilityPreCostValue", abilityPreCostValue);
				debugOut("* abilityMaxUse", totallyUsedAbilityPortion);
				
				writtenPlus = true;
			}
			
			if (debugTest(abilityAbove + passivesMultiplyingTotalValue, 0) && debugTest(Q.gm.mMultipliableBuyableType[buyableT.mBuyableType.mIndex], 0) )
			{
				if (writtenPlus)
				{
					debugOut("+");
				}
				debugOut("(");
				
				debugOutNoSpace("abilityAbove", abilityAbove);
				debugOut("+ passivesMultiplyingTotalValue", passivesMultiplyingTotalValue);
				
				debugOutNoSpace(") * Q.gm.mMultipliableBuyableType[" + buyableT.mBuyableType.mIndex + "]", Q.gm.mMultipliableBuyableType[buyableT.mBuyableType.mIndex]);
				
				writtenPlus = true;
			}
			
			if (debugTest(passivesMultiplyingTotalValue, 0) )
			{
				if (writtenPlus)
				{
					debugOut("+");
				}
				debugOut("passivesMultiplyingTotalValue", passivesMultiplyingTotalValue);
				writtenPlus = true;
			}
			
			
			
			if (debugTest(passivesNonMultiplyingTotalValue, 0) )
			{
				if (writtenPlus)
				{
					debugOut("+");
				}
				
				debugOut("passivesNonMultiplyingTotalValue", passivesNonMultiplyingTotalValue);
				writtenPlus = true;
			}
		}
		
		debugOutNew();
		
		debugOut("virtualTargetValue", virtualTargetValue);
		debugOut("= Q.gm.mInputValueOfBuyableSlot[" + buyableT.mBuyableType.mIndex + "]", Q.gm.mInputValueOfBuyableSlot[buyableT.mBuyableType.mIndex]);
		
		if (debugTest(effectivelyUsedAbilityPortion, 0) )
		{
			debugOut("+ effectiveActionPortionUsed", effectivelyUsedAbilityPortion);
			debugOut("* Q.gm.mInputValueOfAction", Q.gm.mInputValueOfAction);
		}
		
		for (int i = 0; i < Q.gm.mResourceDefs.size(); i++)
		{
			if (debugTest(effectivelyUsedResourcePortion[i], 0) )
			{
				debugOutNewLine();
				
				debugOut("+ effectiveResourcesPortionUsed[" + i + "]", effectivelyUsedResourcePortion[i]);
				debugOut("* Q.gm.mInputValueOfResources[" + i + "]", Q.gm.mInputValueOfResources[i]);
				debugOut("/ Q.gm.mResourceValueMult[" + i + "]", Q.gm.mResourceValueMult[i]);
			}
		}
		
		debugOutNew();
		
		debugOut("totalValue", totalValue);
		debugOut("= outputValue", outputValue);
		debugOut("/ virtualTargetValue", virtualTargetValue);
		if (debugTest(buyableT.mPowMult, 1) )
		{
			debugOut("/ buyableT.mPowMult", buyableT.mPowMult);
		}
		if (buyableT.mHeroArmorT != null)
		{
			debugOut("/ buyableT.mHeroArmorT.mBuyableTypePowMults[" + buyableT.mBuyableType.mIndex + "]", buyableT.mHeroArmorT.mBuyableTypePowMults[buyableT.mBuyableType.mIndex]);
		}
	}
	
	return totalValue;
}


/**
 * The multiplier is indexed by list position, so buyableType must be in Q.gm.mBuyableTypes while
 * mAverageTempMults is set. With no multipliers, 1.0 is used.
 */
public static double calcBuyableAverageTempValue(BuyableType buyableType, int friendFaction)
{
	double powerMult = 1.0;
	
	int buyableTypeIndex = Q.gm.mBuyableTypes.indexOf(buyableType);
	
	if (mAverageTempMults != null)
	{
		powerMult = mAverageTempMults[buyableTypeIndex];
	}
	
	return calcBuyableAverageTempValue(buyableType, friendFaction, powerMult);
}


/**
 * Unlike calcBuyableValue, this has no should-consume floors and no split of multiplying passives.
 * It also does not divide resources by mResourceValueMult, and it uses friendFaction's life
 * expectancy.
 */
public static double calcBuyableAverageTempValue(BuyableType buyableType, int friendFaction, double powerMult)
{
	if (mLastTempList == null)
	{
		// mAverageTemps is read right after this, so it must be filled by then.
		findHeroNormalConfig(false);
	}
	
	AverageTemp[] averageTemps = mAverageTemps;
	
	AverageTemp buyableTemp = (averageTemps[buyableType.mIndex]).applyMult(powerMult);
	
	if (buyableType.mName.equals("Armor"))
	{
		int x = 5;
	}
	
	double abilityValue[] = buyableTemp.mAbilityValue;
	double abilityPreCostValue = 0;
	// Stays 1 when there is no ability, so the target still counts the full action value.
	double totallyUsedAbilityPortion = 1;
	
	double abilityUsesPerRound = 0;
	double[] abilityResourcesPerRound = new double[Q.gm.mResourceDefs.size() ];
	double[] abilityPortionsOfLegendaryResourcesUsed = new double[Q.gm.mResourceDefs.size()];
	
	if (abilityValue!= null)
	{
		abilityPreCostValue = abilityValue[6];
		
		totallyUsedAbilityPortion = abilityValue[11];
		
		if (abilityValue[12]<totallyUsedAbilityPortion)
		{
			totallyUsedAbilityPortion = abilityValue[12]; 
		}
		
		// A zero time cost leaves uses at 0, so every resource portion stays 0.
		if (buyableTemp.mTimeCost != 0)
		{
			abilityUsesPerRound = Q.gm.mRoundTime / buyableTemp.mTimeCost * abilityValue[9];
			
			abilityUsesPerRound *= totallyUsedAbilityPortion;
		}

		for (int debugI = 0; debugI < Q.gm.mResourceDefs.size(); debugI++)
		{
			abilityResourcesPerRound[debugI] = buyableTemp.mResourceCosts[debugI] * abilityUsesPerRound;
			abilityPortionsOfLegendaryResourcesUsed[debugI] = (abilityResourcesPerRound[debugI]) / (Q.gm.mNormalTotalResources[getNormalIndex(2)][debugI] / normalLifeExpectancy(friendFaction));
		}		
	}
			
	// Only index 0 of the passive values feeds the output.
	double passivesTotalValue = buyableTemp.mPassivesValue[0];
	
	double outputValue = abilityPreCostValue * totallyUsedAbilityPortion + passivesTotalValue;
	
	double virtualTargetValue = 0;
	
	virtualTargetValue = Q.gm.mInputValueOfBuyableSlot[buyableType.mIndex] + totallyUsedAbilityPortion * Q.gm.mInputValueOfAction;
	for (int i = 0; i < Q.gm.mResourceDefs.size(); i++)
	{
		virtualTargetValue += abilityPortionsOfLegendaryResourcesUsed[i] * Q.gm.mInputValueOfResources[i];
	}

	double totalValue = outputValue / virtualTargetValue;
	
	return totalValue;
}


/**
 * Builds an averaging summary from one buyable: ability costs, time cost, selected ability values
 * and element usage, plus summed passive values and resources for faction 0.
 */
public static AverageTemp createBuyableTemp(BuyableT buyableT)
{
	AverageTemp averageTemp = new AverageTemp();
	// 5 rows per element, matching the copy loop below.
	averageTemp.mElementUsage = new double[5][Q.gm.mElementNames.size()];
	averageTemp.mPassivesTotalResources = new double[Q.gm.mResourceDefs.size()];
	averageTemp.mPassivesStartResources = new double[Q.gm.mResourceDefs.size()];
	averageTemp.mPassivesResourcesOTP = new double[Q.gm.mResourceDefs.size()];
	
	double portionDiv = 0;
	
	averageTemp.mBuyableT = buyableT;
	averageTemp.mBuyableType = buyableT.mBuyableType;
	
	int friendFaction = 0;
	int enemyFaction = 1;
		
	if (buyableT.mAbilityT != null)
	{
		averageTemp.mHasAbilityPortion = 1;
		
		AbilityT ability = buyableT.mAbilityT;
			
 		double abilityValue[] = ValuerAbility.calcAbilityValue(ability, 0, false);
 		
		for (int i2 = 0; i2<Q.gm.mResourceDefs.size(); i2++)
		{
			 // Only positive costs are copied, and the other entries are left untouched.
			 if (ability.mFloats[7 + i2]>0)
			 {
				 averageTemp.mResourceCosts[i2] = ability.mFloats[7 + i2]; 
			 }
		}
				
		averageTemp.mTimeCost = ability.mFloats[1];
		
		averageTemp.mAbilityValue[0] = abilityValue[0];
		averageTemp.mAbilityValue[3] = abilityValue[3];
		averageTemp.mAbilityValue[4] = abilityValue[4];
		averageTemp.mAbilityValue[5] = abilityValue[5];
		averageTemp.mAbilityValue[6] = abilityValue[6];
		averageTemp.mAbilityValue[8] = abilityValue[8];
		averageTemp.mAbilityValue[9] = abilityValue[9];
		averageTemp.mAbilityValue[11] = abilityValue[11];
		averageTemp.mAbilityValue[13] = abilityValue[13];
		averageTemp.mAbilityValue[15] = abilityValue[15];
		averageTemp.mAbilityValue[16] = abilityValue[16];
		averageTemp.mAbilityValue[17] = abilityValue[17];
		averageTemp.mAbilityValue[19] = abilityValue[19];
		averageTemp.mAbilityValue[21] = abilityValue[21];
		averageTemp.mAbilityValue[20] = abilityValue[20];
		
		for (int i2 = 0; i2<Q.gm.mElementNames.size(); i2++)
		{
			for (int i3 = 0; i3<5; i3++)
			{
				averageTemp.mElementUsage[i3][i2] = ability.mElementUsage[i3][i2];
			}
		}
	}
	else
	{
		averageTemp.mHasAbilityPortion = 0;
	}
	
	for (EffectT tempEffects : buyableT.mPassiveEffectsT)
	{
		EffectT tempEffect = tempEffects.pretend();
		
		double[] tempEffectValues = ValuerEffect.calcEffectValue(tempEffect, 0, 0, false, true, true, true, 0, 0, null, null, null);
		
			averageTemp.mPassivesValue[0] += tempEffectValues[0];
			
			// When [2] is not positive, [5] is used instead and also added to [3], scaled by
			// faction 0's friend-to-enemy HP ratio.
			if (tempEffectValues[2]>0)
			{
				averageTemp.mPassivesValue[2] += tempEffectValues[2];
			}
			else
			{
				averageTemp.mPassivesValue[5] += tempEffectValues[5];
				
				averageTemp.mPassivesValue[3] += tempEffectValues[5] * mFriendToEnemyHP[friendFaction];
			}
			
			averageTemp.mPassivesValue[4] += tempEffectValues[4];
			
			averageTemp.mPassivesValue[3] += tempEffectValues[4];
			
			// Index 4 weights indexes 15 and 16, and 21 and 20 are weighted by 15 or 16 times that
			// weight. For weights 1 and 3 with [15] values 2 and 4, the sum is 14 and portionDiv
			// is 4, so [15] ends at 3.5.
			double divBit = tempEffectValues[4];
			
			averageTemp.mPassivesValue[15] += tempEffectValues[15] * divBit;
			averageTemp.mPassivesValue[21] += tempEffectValues[21] * tempEffectValues[15] * divBit;
			
			averageTemp.mPassivesValue[16] += tempEffectValues[16] * divBit;
			averageTemp.mPassivesValue[20] += tempEffectValues[20] * tempEffectValues[16] * divBit;
				
			portionDiv += divBit;
		
		double[] resources = ValuerEffect.calcEffectResources(tempEffect, null, friendFaction, friendFaction);
		// These loops use each returned array's length, which must not exceed the resource count.
		for (int i2 = 0; i2<resources.length; i2++)
		{
			averageTemp.mPassivesTotalResources[i2] += resources[i2];
		}
		
		double[] startResources = ValuerEffect.calcEffectStartResources(tempEffect, null, friendFaction, friendFaction);
		for (int i2 = 0; i2<startResources.length; i2++)
		{
			averageTemp.mPassivesStartResources[i2] += startResources[i2];
		}
		
		double[] resourcesOTP = ValuerEffect.calcEffectResourcesOTP(tempEffect, null, friendFaction, friendFaction);
		for (int i2 = 0; i2<resourcesOTP.length; i2++)
		{
			// Each per-effect OTP value is scaled by that effect's resources, then divided by the
			// resource total below to give a weighted average. For example, 0.2 at 10 and 0.6 at
			// 30 give (2 + 18) / 40 = 0.5.
			averageTemp.mPassivesResourcesOTP[i2] += resourcesOTP[i2]*resources[i2]; //converting to actual, from OTP
		}
		
		averageTemp.mPassivesStartHP += ValuerEffect.calcEffectStartHP(tempEffect, null, friendFaction, friendFaction);
		
		averageTemp.mPassivesMoveSpeed += ValuerEffect.calcEffectMoveSpeedPre(tempEffect, null, friendFaction, friendFaction);
	}
	
	// Divide 21 and 20 by the weighted sums in 15 and 16 before 15 and 16 are divided by
	// portionDiv. Swapping these blocks changes the averages.
	if (averageTemp.mPassivesValue[15] !=0)
	{
		averageTemp.mPassivesValue[21] /= averageTemp.mPassivesValue[15];		
	}
	if (averageTemp.mPassivesValue[16] !=0)
	{
		averageTemp.mPassivesValue[20] /= averageTemp.mPassivesValue[16];
	}
		
	// With zero total weight, 15 and 16 keep their unnormalized sums.
	if (portionDiv != 0)
	{
		averageTemp.mPassivesValue[15] /= portionDiv;
		averageTemp.mPassivesValue[16] /= portionDiv;		
	}
	
	for (int i2 = 0; i2<averageTemp.mPassivesResourcesOTP.length; i2++)
	{
		if (averageTemp.mPassivesTotalResources[i2] != 0)
		{
			averageTemp.mPassivesResourcesOTP[i2] = averageTemp.mPassivesResourcesOTP[i2] / averageTemp.mPassivesTotalResources[i2];
		}
	}
	
	return averageTemp;
}
}
