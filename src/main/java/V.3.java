import java.util.Vector;

public class V
{
    public static double[] mFriendToEnemyHP = new double[2];
    public static AverageTemp[] mAverageTemps;
    public static double[] mAverageTempMults;
    public static Vector<AverageTemp> mLastTempList;

    /**
     * Greedily splits a total usage of 1.0 across the temps, taking the highest mAbilityValue[6]
     * first, and limits each one by its use caps and resource costs. Writes mAbilityUsage and adds
     * to mResourcesConsumed on the temps. Returns a 22-slot value array.
     */
    public static double[] calcHeroTempValue(Vector<AverageTemp> temps, boolean forCalcBuyable, boolean setLastTempList,
                                             boolean defPassToActiveValue, int resourceIndexAddOne,
                                             BuyableType solitaryBuyableType)
    {
        double[] abilityUsage;
        double[] resources, totalResources;
        double[] passiveSharedResources;
        double[] finalValue;

        int friendFaction;
        int index, index2;
        int abilityIndex, bestResourceIndex;

        AverageTemp temp, curTemp;
        AverageTemp lastAbility;
        AverageTemp bestAbility, bestByResource, greatestTemp;

        double abilityUsageLeft, bestPreCostValue, maxUse, maxUseUnder, resCost, cost, maxUseByCost, maxUseByResourceCosts;
        double maxUseByTotalResourcesCosts, greatestLevel, usage, divBit, actionPortion, totalValue, activeValue, offValue;
        double defValue, healPortion, damagePortion, portionUsedOnAllies, damagingEffectsPerSec, damageAmount, healAmount;
        double defPassValue, abilitiesValue, abilitiesPortionDiv, passiveSharedResGenValue;
        double portionPassiveSharedResGen, resourceGain, startMP, otpMP;
        double totalCost;

        BuyableType buyableType;

        // Always faction 0 here, so the life expectancy and mFriendToEnemyHP lookups use slot 0.
        friendFaction = 0;

        abilityUsage = new double[temps.size()];
        resources = new double[Q.gm.mResourceDefs.size()];
        passiveSharedResources = new double[Q.gm.mResourceDefs.size()];

        // sum up the resources that every temp's passives provide
        for (AverageTemp abilityTemp : temps)
        {
            temp = abilityTemp;

            for (index = 0; index < resources.length; index++)
            {
                startMP = temp.mPassivesTotalResources[index] * (1.0 - temp.mPassivesResourcesOTP[index]);
                otpMP = temp.mPassivesTotalResources[index] * temp.mPassivesResourcesOTP[index];
                // The share marked in mPassivesResourcesOTP counts fully. The rest is scaled by
                // the start multiplier for the faction.
                resourceGain = otpMP + startMP * getStartMPValueMult(friendFaction);
                resources[index] += resourceGain;
                if (Q.gm.mResourceDefs.get(index).mIsShared)
                {
                    passiveSharedResources[index] += resourceGain;
                }
            }
        }
        // A negative index adds no extra point.
        if (resourceIndexAddOne >= 0)
        {
            resources[resourceIndexAddOne] += 1.0;
        }

        totalResources = new double[Q.gm.mResourceDefs.size()];
        // This keeps the undepleted pool. The per-resource cap spends from resources, while the
        // total cap below always measures against this full pool and is then scaled by
        // mAbilityValue[13].
        System.arraycopy(resources, 0, totalResources, 0, Q.gm.mResourceDefs.size());

        // one sorted list per resource, plus a last one for abilities without any resource cost
        Vector<AverageTemp>[] abilitiesByResource = new Vector[Q.gm.mResourceDefs.size() + 1];
        for (index = 0; index < abilitiesByResource.length; index++)
        {
            abilitiesByResource[index] = new Vector<AverageTemp>();
        }

        for (AverageTemp abilityTemp : temps)
        {
            temp = abilityTemp;

            boolean foundResourceCost = false;
            if (temp.mResourceCosts != null)
            {
                for (index = 0; index < Q.gm.mResourceDefs.size(); index++)
                {
                    // An ability is filed only under the first resource it costs, even when it
                    // costs several. A cost-free ability goes into the last list only if
                    // mAbilityValue[11] is positive.
                    if (temp.mResourceCosts[index] > 0.0)
                    {
                        Sorter.addSorted(temp, abilitiesByResource[index]);
                        foundResourceCost = true;
                        break;
                    }
                }
            }
            if (!foundResourceCost && temp.mAbilityValue[11] > 0.0)
            {
                Sorter.addSorted(temp, abilitiesByResource[Q.gm.mResourceDefs.size()]);
            }
        }

        // hand out the usage to the most valuable abilities first, until no usage is left
        lastAbility = null;
        abilityUsageLeft = 1.0;
        // Each pass removes one ability, so the loop ends once lists run dry, no candidate has a
        // positive value, or under 1e-4 usage is left.
        while (abilityUsageLeft > 1e-4)
        {
            bestAbility = null;
            bestResourceIndex = -1;
            bestPreCostValue = 0.0;
            for (index = 0; index < abilitiesByResource.length; index++)
            {
                if (abilitiesByResource[index].size() > 0)
                {
                    bestByResource = abilitiesByResource[index].get(abilitiesByResource[index].size() - 1);
                    if (forCalcBuyable)
                    {
                        greatestLevel = 0.0;
                        greatestTemp = null;
                        buyableType = bestByResource.mBuyableType;
                        // Walks back over the run of tail entries that share the top entry's
                        // buyable type and keeps the highest mLevelAdjust. On a tie, a later entry
                        // with mBuyableT set replaces the current pick.
                        for (index2 = abilitiesByResource[index].size() - 1; index2 >= 0; index2--)
                        {
                            curTemp = abilitiesByResource[index].get(index2);
                            if (curTemp.mBuyableType != buyableType)
                                break;
                            if (greatestTemp == null || greatestLevel < curTemp.mLevelAdjust || greatestLevel == curTemp.mLevelAdjust && curTemp.mBuyableT != null)
                            {
                                greatestTemp = curTemp;
                                greatestLevel = curTemp.mLevelAdjust;
                            }
                        }
                        bestByResource = greatestTemp;
                    }
                    if (bestByResource.mAbilityValue[6] > bestPreCostValue)
                    {
                        bestAbility = bestByResource;
                        bestResourceIndex = index;
                        bestPreCostValue = bestByResource.mAbilityValue[6];
                    }
                }
            }
            if (bestAbility == null)
                break;
            for (index = 0; index < abilitiesByResource.length; index++)
            {
                if (abilitiesByResource[index].size() > 0)
                {
                    // Removed even if its usage below comes out zero, so an ability starved of
                    // resources cannot be picked again.
                    abilitiesByResource[index].remove(bestAbility);
                }
            }

            maxUse = bestAbility.mAbilityValue[11];
            maxUseUnder = bestAbility.mAbilityValue[13];
            maxUseByResourceCosts = 1.0;
            for (index = 0; index < Q.gm.mResourceDefs.size(); index++)
            {
                resCost = bestAbility.mResourceCosts[index];
                if (resCost > 0.0)
                {
                    // Fraction of the time this ability can run on the remaining pool of this
                    // resource, capped at 1. For example, time cost over round time 2, 30 resource
                    // left, cost 10, value[9] 1 and life expectancy 12 give 2 * 30 / 10 / 1 / 12 =
                    // 0.5.
                    maxUseByCost = bestAbility.mTimeCost / Q.gm.mRoundTime * resources[index] / resCost / bestAbility.mAbilityValue[9] / normalLifeExpectancy(friendFaction);
                    if (maxUseByCost > 1.0)
                    {
                        maxUseByCost = 1.0;
                    }
                    if (maxUseByCost < maxUseByResourceCosts)
                    {
                        maxUseByResourceCosts = maxUseByCost;
                    }
                }
            }

            maxUseByTotalResourcesCosts = 1.0;
            for (index = 0; index < Q.gm.mResourceDefs.size(); index++)
            {
                cost = bestAbility.mResourceCosts[index];
                if (cost > 0.0)
                {
                    maxUseByCost = bestAbility.mTimeCost / Q.gm.mRoundTime * totalResources[index] / cost / bestAbility.mAbilityValue[9] / normalLifeExpectancy(friendFaction);
                    if (maxUseByCost > 1.0)
                    {
                        maxUseByCost = 1.0;
                    }
                    if (maxUseByCost < maxUseByTotalResourcesCosts)
                    {
                        maxUseByTotalResourcesCosts = maxUseByCost;
                    }
                }
            }
            abilityIndex = temps.indexOf(bestAbility);
            abilityUsage[abilityIndex] = abilityUsageLeft;
            if (maxUse < abilityUsage[abilityIndex])
            {
                abilityUsage[abilityIndex] = maxUse;
            }
            if (maxUseByResourceCosts < abilityUsage[abilityIndex])
            {
                abilityUsage[abilityIndex] = maxUseByResourceCosts;
            }
            if (maxUseByTotalResourcesCosts * maxUseUnder < abilityUsage[abilityIndex])
            {
                abilityUsage[abilityIndex] = maxUseByTotalResourcesCosts * maxUseUnder;
            }
            // Usage is the smallest of what is left, mAbilityValue[11], the per-resource cap and
            // the scaled total cap, and is then scaled by mHasAbilityPortion.
            abilityUsage[abilityIndex] *= bestAbility.mHasAbilityPortion;
            lastAbility = bestAbility;
            abilityUsageLeft -= abilityUsage[abilityIndex];
            for (index = 0; index < Q.gm.mResourceDefs.size(); index++)
            {
                cost = bestAbility.mResourceCosts[index];
                if (cost > 0.0)
                {
                    // This inverts the cap formula above, so usage at the cap spends the pool
                    // exactly. With the same numbers, 10 * 0.5 * 12 * 1 / 2 = 30. The clamp below
                    // keeps rounding residue from leaving tiny or negative pools.
                    totalCost = cost * abilityUsage[abilityIndex] * normalLifeExpectancy(friendFaction) * bestAbility.mAbilityValue[9] / (bestAbility.mTimeCost / Q.gm.mRoundTime);
                    resources[index] -= totalCost;
                    // This accumulates onto the temp across calls. Nothing in this method resets
                    // it.
                    bestAbility.mResourcesConsumed[index] += totalCost;
                    if (resources[index] < 1e-06)
                    {
                        resources[index] = 0.0;
                    }
                }
            }
        }

        activeValue = 0.0;
        defPassValue = 0.0;
        offValue = 0.0;
        defValue = 0.0;
        healPortion = 0.0;
        damagePortion = 0.0;
        portionUsedOnAllies = 0.0;
        damagingEffectsPerSec = 0.0;
        damageAmount = 0.0;
        healAmount = 0.0;
        abilitiesValue = 0.0;
        abilitiesPortionDiv = 0.0;
        for (index = 0; index < temps.size(); index++)
        {
            temp = temps.get(index);

            usage = abilityUsage[index];
            // Usage is stored on every temp, even those filtered out below.
            // calcHeroLastTempListElementUsage reads it back.
            temp.mAbilityUsage = usage;

            if (solitaryBuyableType == null || temp.mBuyableType == solitaryBuyableType)
            {
                // Temps with zero usage still add their passives when passive slot 2 or 3 is
                // positive.
                if (usage > 0.0 || temp.mPassivesValue[3] > 0.0 || temp.mPassivesValue[2] > 0.0)
                {
                    defPassValue += temp.mPassivesValue[2];
                    defValue += temp.mPassivesValue[5];
                    offValue += temp.mPassivesValue[4];
                    activeValue += temp.mPassivesValue[3];

                    defValue += usage * temp.mAbilityValue[5];
                    offValue += usage * temp.mAbilityValue[4];
                    activeValue += usage * temp.mAbilityValue[6];

                    damagingEffectsPerSec += temp.mAbilityValue[19] * usage;

                    abilitiesValue += usage * temp.mAbilityValue[6];

                    // Weights heal and damage by value times usage. Amounts are summed as amount *
                    // portion * weight and later divided by the summed portion to give a weighted
                    // average.
                    divBit = temp.mAbilityValue[6] * usage;
                    healPortion += temp.mAbilityValue[15] * divBit;
                    healAmount += temp.mAbilityValue[21] * temp.mAbilityValue[15] * divBit;
                    damagePortion += temp.mAbilityValue[16] * divBit;
                    damageAmount += temp.mAbilityValue[20] * temp.mAbilityValue[16] * divBit;
                    portionUsedOnAllies += temp.mAbilityValue[17] * divBit;
                    abilitiesPortionDiv += divBit;
                }
            }
        }

        actionPortion = 0.0;
        if (lastAbility != null && abilitiesValue != 0.0)
        {
            // This is set only when usage is nearly exhausted. It is the last picked ability's
            // value over the usage-weighted ability total.
            if (abilityUsageLeft < Q.gm.mMaxAbilityUsageLeftForActionPortion)
            {
                actionPortion = lastAbility.mAbilityValue[6] / abilitiesValue;
            }
        }
        if (abilitiesPortionDiv != 0.0)
        {
            if (healPortion != 0.0)
            {
                // This must run before the portion is normalised just below, because it needs the
                // unnormalised sum.
                healAmount /= healPortion;
            }
            healPortion /= abilitiesPortionDiv;
            if (damagePortion != 0.0)
            {
                damageAmount /= damagePortion;
            }
            damagePortion /= abilitiesPortionDiv;
            portionUsedOnAllies /= abilitiesPortionDiv;
        }

        passiveSharedResGenValue = 0.0;
        for (index = 0; index < Q.gm.mResourceDefs.size(); index++)
        {
            passiveSharedResGenValue += passiveSharedResources[index] * Q.gm.mNormalResourceValues[0][index];
        }
        // Clamped into the range 0 to 1.
        portionPassiveSharedResGen = passiveSharedResGenValue / normalLifeExpectancy(friendFaction) / activeValue;
        if (portionPassiveSharedResGen > 1.0)
        {
            portionPassiveSharedResGen = 1.0;
        }
        else if (portionPassiveSharedResGen < 0.0)
        {
            portionPassiveSharedResGen = 0.0;
        }

        // Without the flag the total is a product. With it, defPassValue is first turned into a
        // per-life-expectancy rate and the total becomes a sum, and slot 2 returns that converted
        // rate.
        totalValue = defPassValue * activeValue;
        if (defPassToActiveValue)
        {
            defPassValue /= normalLifeExpectancy(friendFaction) * delayMultOverTime(normalLifeExpectancy(friendFaction));
            totalValue = activeValue + defPassValue * mFriendToEnemyHP[friendFaction];
        }
        if (setLastTempList)
        {
            mLastTempList = temps;
        }

        // Slots not written here (1, 6 to 13) stay 0.
        finalValue = new double[22];

        finalValue[0] = totalValue;
        finalValue[2] = defPassValue;
        finalValue[3] = activeValue;
        finalValue[4] = offValue;
        finalValue[5] = defValue;
        finalValue[14] = actionPortion;
        finalValue[15] = healPortion;
        finalValue[16] = damagePortion;
        finalValue[17] = portionUsedOnAllies;
        finalValue[18] = portionPassiveSharedResGen;
        finalValue[19] = damagingEffectsPerSec;
        finalValue[20] = damageAmount;
        finalValue[21] = healAmount;

        return finalValue;
    }

    /**
     * Rows 0 to 3 are weighted by value times usage and normalised by the total weight. Row 4
     * (weapon) is weighted by usage alone and never normalised. It relies on mAbilityUsage already
     * set on these temps.
     */
    public static double[][] calcHeroLastTempListElementUsage(Vector<AverageTemp> lastTempList)
    {
        double[][] elementUsage;

        double abilitiesPortionDiv;
        double divBit, usage;

        int tempIndex, elementIndex, arrayIndex, index, index2;

        AverageTemp temp;

        // create results array
        elementUsage = new double[5][Q.gm.mElementNames.size()];
        // calculate abilitiesPortionDiv, the total of each ability's value multiplied by how much each ability is used,
        // so each ability's usage item value can be divided by how much ability buyables are used at all
        abilitiesPortionDiv = 0.0;
        for (tempIndex = 0; tempIndex < lastTempList.size(); tempIndex++)
        {
            temp = lastTempList.get(tempIndex);
            usage = temp.mAbilityUsage;
            divBit = temp.mAbilityValue[6] * usage;
            // loop through each element
            for (elementIndex = 0; elementIndex < Q.gm.mElementNames.size(); elementIndex++)
            {
                for (arrayIndex = 0; arrayIndex < 5; arrayIndex++)
                {
                    // if it isn't the weapon index, add the item usage value of the current element multiplied by the
                    // ability's value (so abilities' usage in the item usage total is proportional to how much each
                    // ability is used)
                    if (arrayIndex != 4)
                    {
                        elementUsage[arrayIndex][elementIndex] += temp.mElementUsage[arrayIndex][elementIndex] * divBit;
                    }
                }

                // weapon element usage is only affected by how much the weapon is used, not its value
                elementUsage[4][elementIndex] += temp.mElementUsage[4][elementIndex] * usage;
            }
            abilitiesPortionDiv += divBit;
        }
        // if there was any ability value total
        if (abilitiesPortionDiv != 0.0)
        {
            // divide each non-weapon element and category value by abilitiesPortionDiv
            for (index = 0; index < Q.gm.mElementNames.size(); index++)
            {
                for (index2 = 0; index2 < 5; index2++)
                {
                    if (index2 != 4)
                    {
                        elementUsage[index2][index] /= abilitiesPortionDiv;
                    }
                }
            }
        }

        return elementUsage;
    }

    // this is used to calculate the values that armor gives the player
    // (puts a temp with the hero armor into the mAverageTemps array, calculates hero values,
    //  then puts the previous hero armor temp back)
    public static void calcHeroArmorStats(HeroArmorT heroArmorT)
    {
        // create a temp for our hero armor
        AverageTemp heroArmorTemp = createHeroArmorTemp(heroArmorT, true);
        // temporarily replace our armor buyable type's armor temp with the one we just made
        AverageTemp oldHeroArmorTemp = mAverageTemps[Q.gm.getHeroArmorBuyableTypeIndex()];
        // Swaps in the new armor temp for one calculation. The old temp must be restored at the
        // end, or later calculations would keep valuing this armor.
        mAverageTemps[Q.gm.getHeroArmorBuyableTypeIndex()] = heroArmorTemp;
        heroArmorT.mValuerValue = calcHeroTempValue(mAverageTemps, mAverageTempMults, true, false, -1, null);
        // Expects mLastTempList to hold the temps from the call just above.
        heroArmorT.mElementUsage = calcHeroLastTempListElementUsage(mLastTempList);
        // now set the armor's move speed stat
        heroArmorT.mMoveSpeed = 1.0f;
        for (EffectT passiveT : heroArmorT.mPassiveEffectsT)
        {
            if (passiveT.mEffectType == 24)
            {
                // Adjustments apply in passive order, so mixing add and multiply effects depends
                // on that order.
                heroArmorT.mMoveSpeed = Effect.applyAdjust(heroArmorT.mMoveSpeed, passiveT.mFloats[0], passiveT.mAddOrMultOrDivOrSet, true);
            }
        }
        // put the old hero armor temp back in the mAverageTemps array
        mAverageTemps[Q.gm.getHeroArmorBuyableTypeIndex()] = oldHeroArmorTemp;
    }

    /**
     * Works on a copy, so the caller's array is unchanged. Slots 2 to 7, 20 and 21 scale by mult.
     * Slot 0 scales by mult, or by mult squared when squareTotal is set (mult 2 gives a factor of
     * 4). Portion slots stay as they are. Input needs at least 22 entries.
     */
    public static double[] applyMultToValue(double[] valuerValue, double mult, boolean squareTotal)
    {
        int index;

        double[] newArray = new double[valuerValue.length];
        System.arraycopy(valuerValue, 0, newArray, 0, valuerValue.length);
        valuerValue = newArray;
        for (index = 0; index < 22; index++)
        {
            switch (index)
            {
                case 21:
                case 20:
                case 7:
                case 6:
                case 5:
                case 4:
                case 3:
                case 2:
                    valuerValue[index] *= mult;
                    break;
                case 0:

                    if (squareTotal)
                    {
                        valuerValue[index] *= mult * mult;
                    }
                    else
                    {
                        valuerValue[index] *= mult;
                    }
                    break;
            }
        }

        return valuerValue;
    }

    // calculate what one extra point of each resource is worth to a monster over its life expectancy
    public static void updateMonsterResourceValues(MonsterType monster, int friendFaction)
    {
        double[] tempValue2;
        double[] tempValue1;
        double value;
        int resourceIndex;

        monster.mResourceValues = new double[Q.gm.mResourceDefs.size()];
        for (resourceIndex = 0; resourceIndex < Q.gm.mResourceDefs.size(); resourceIndex++)
        {
        	// A resource the monster cannot hold is worth 0 and skips both value calculations.
        	if (monster.mMaxResources[resourceIndex] == 0f)
        	{
        		monster.mResourceValues[resourceIndex] = 0;
        		continue;
        	}

            // compare the monster's value with one extra point of this resource against its plain value
            tempValue2 = calcMonsterValue(monster, friendFaction, true, false, true, resourceIndex, -1, -1);
            tempValue1 = calcMonsterValue(monster, friendFaction, true, false, true);
            // Marginal per-time value of one extra point, stretched over life expectancy. For
            // example, totals of 5.2 and 5.0 with life expectancy 10 give 2.
            value = (tempValue2[0] - tempValue1[0]) * normalLifeExpectancy(friendFaction);
            monster.mResourceValues[resourceIndex] = value;
        }
    }
    
    public static int mCalcSummonStackCount;

    public static double[] calcSummonValue(MonsterType monster, int friendFaction)
    {
    	double[] value;
    	
    	// limit how deep summons that summon other monsters can recurse
    	mCalcSummonStackCount ++;
    	// Past the depth limit a summon is worth an all-zero result. The counter is decremented on
    	// both paths, so the depth stays balanced.
    	if (mCalcSummonStackCount > Q.gm.mCalcSummonMaxStackCount)
    	{
    		mCalcSummonStackCount--;
    		return new double[22];
    	}
    	value = calcMonsterValue(monster, friendFaction, false, true, false);
    	mCalcSummonStackCount--;
    	return value;
    }

    public static double[] calcMonsterValue(MonsterType monster, int friendFaction, boolean recalculate,
                                            boolean setValueAndElemUsage, boolean defPassToActiveValue)
    {
        return calcMonsterValue(monster, friendFaction, recalculate, setValueAndElemUsage, defPassToActiveValue, -1, -1, -1);
    }
}
