import java.io.PrintStream;
import java.util.Vector;

public class V {

	public static double[] mTNormalDefPassValue = new double[4];
	public static double[] mTNormalActiveValue = new double[4];
	public static double[] mTNormalOffActValue = new double[4];
	public static double[] mTNormalDefActValue = new double[4];
	public static double[] mTNormalActionPortion = new double[4];
	public static double[] mTNormalHealPortion = new double[4];
	public static double[] mTNormalDamagePortion = new double[4];
	public static double[] mTNormalPortionUsedOnAllies = new double[4];
	public static double[] mTNormalDamagingEffectsPerSec = new double[4];
	public static double[] mTNormalDamageAmount = new double[4];
	public static double[] mTNormalHealAmount = new double[4];
	public static double[][][] mTNormalElementUsage = new double[4][][];
	public static double[] mTNormalHP = new double[4];
	public static double[] mTNormalMoveSpeed = new double[4];
	public static double[][] mTNormalStartResources = new double[4][];
	public static double[][] mTNormalTotalResources = new double[4][];
	public static double[][] mTNormalResourcesOTP = new double[4][];
	public static double[][] mTPortionUsesResource = new double[4][];
	public static double[] mTNormalStartingUnits = new double[4];
	public static double[][] mTNormalResourceValues = new double[4][];
	public static PrintStream mTempLogPS;

	/**
	 * normalIndex must be 0 to 3 to fit the arrays. monsterCommonnesses needs one entry per
	 * monster type.
	 */
	public static void calcMonsterNormals(int normalIndex, double[] monsterCommonnesses, double initialAdjustedValue) {

		mTNormalDefPassValue[normalIndex] = 0.0;
		mTNormalActiveValue[normalIndex] = 0.0;
		mTNormalOffActValue[normalIndex] = 0.0;
		mTNormalDefActValue[normalIndex] = 0.0;
		mTNormalActionPortion[normalIndex] = 0.0;
		mTNormalHealPortion[normalIndex] = 0.0;
		mTNormalDamagePortion[normalIndex] = 0.0;
		mTNormalPortionUsedOnAllies[normalIndex] = 0.0;
		mTNormalDamagingEffectsPerSec[normalIndex] = 0.0;
		mTNormalDamageAmount[normalIndex] = 0.0;
		mTNormalHealAmount[normalIndex] = 0.0;
		// Arrays are rebuilt on every call, so their sizes follow the current element and resource
		// counts. Element usage has 5 rows.
		mTNormalElementUsage[normalIndex] = new double[5][Q.gm.mElementNames.size()];
		mTNormalHP[normalIndex] = 0.0;
		mTNormalMoveSpeed[normalIndex] = 0.0;
		mTNormalStartResources[normalIndex] = new double[Q.gm.mResourceDefs.size()];
		mTNormalTotalResources[normalIndex] = new double[Q.gm.mResourceDefs.size()];
		mTNormalResourcesOTP[normalIndex] = new double[Q.gm.mResourceDefs.size()];
		mTPortionUsesResource[normalIndex] = new double[Q.gm.mResourceDefs.size()];
		mTNormalStartingUnits[normalIndex] = 0.0;
		mTNormalResourceValues[normalIndex] = new double[Q.gm.mResourceDefs.size()];

		int faction = normalIndexToFaction(normalIndex);
		double totalCommonness = 0.0;
		double totalWeightedByValue = 0.0;
		double damageAmountTotalCommonness = 0.0;
		double healAmountTotalCommonness = 0.0;
		double averageAdjustedValue = 0.0;

		for (int index = 0; index < Q.gm.mMonsterTypes.size(); index++) {
			MonsterType monster = Q.gm.mMonsterTypes.get(index);
			updateMonsterResourceValues(monster, faction);
			double[] value = calcMonsterValue(monster, faction, false, true, false);
			double commonness = monsterCommonnesses[index];
			// Portions are weighted by commonness times the square root of mFloats[0], while plain
			// stats use commonness alone.
			double weightedByValue = commonness * Math.sqrt(monster.mFloats[0]);

			mTNormalDefPassValue[normalIndex] += value[2] * commonness;
			mTNormalActiveValue[normalIndex] += value[3] * commonness;
			mTNormalOffActValue[normalIndex] += value[4] * commonness;
			mTNormalDefActValue[normalIndex] += value[5] * commonness;

			mTNormalActionPortion[normalIndex] += value[14] * weightedByValue;
			mTNormalHealPortion[normalIndex] += value[15] * weightedByValue;
			mTNormalDamagePortion[normalIndex] += value[16] * weightedByValue;
			mTNormalPortionUsedOnAllies[normalIndex] += value[17] * weightedByValue;
			mTNormalDamagingEffectsPerSec[normalIndex] += value[19] * weightedByValue;
			// amounts are weighted by the damage / heal portion as well
			mTNormalDamageAmount[normalIndex] += value[20] * weightedByValue * value[16];
			damageAmountTotalCommonness += weightedByValue * value[16];
			mTNormalHealAmount[normalIndex] += value[21] * weightedByValue * value[15];
			healAmountTotalCommonness += weightedByValue * value[15];
			for (int index2 = 0; index2 < Q.gm.mElementNames.size(); index2++) {
				for (int index3 = 0; index3 < 5; index3++) {
					mTNormalElementUsage[normalIndex][index3][index2] += monster.mElementUsage[index3][index2] * weightedByValue;
				}
			}

			mTNormalHP[normalIndex] += monster.mStartHP * commonness;
			mTNormalMoveSpeed[normalIndex] += monster.mMoveSpeed * commonness;

			for (int index2 = 0; index2 < Q.gm.mResourceDefs.size(); index2++) {
				mTNormalStartResources[normalIndex][index2] += monster.mStartResources[index2] * commonness;
				mTNormalTotalResources[normalIndex][index2] += monster.mTotalResources[index2] * commonness;
				mTNormalResourcesOTP[normalIndex][index2] += monster.mResourcesOTP[index2] * monster.mTotalResources[index2] * commonness;
				if (monster.mTotalResources[index2] > 0.0) {
					mTPortionUsesResource[normalIndex][index2] += commonness;
				}
				mTNormalResourceValues[normalIndex][index2] += monster.mResourceValues[index2] * commonness;
			}

			averageAdjustedValue += commonness * monster.mAdjustedValue;

			totalCommonness += commonness;
			totalWeightedByValue += weightedByValue;
		}

		// A totalCommonness of zero makes every average NaN.
		mTNormalDefPassValue[normalIndex] /= totalCommonness;
		mTNormalActiveValue[normalIndex] /= totalCommonness;
		mTNormalOffActValue[normalIndex] /= totalCommonness;
		mTNormalDefActValue[normalIndex] /= totalCommonness;

		mTNormalActionPortion[normalIndex] /= totalWeightedByValue;
		mTNormalHealPortion[normalIndex] /= totalWeightedByValue;
		mTNormalDamagePortion[normalIndex] /= totalWeightedByValue;
		mTNormalPortionUsedOnAllies[normalIndex] /= totalWeightedByValue;
		mTNormalDamagingEffectsPerSec[normalIndex] /= totalWeightedByValue;
		if (damageAmountTotalCommonness != 0.0) {
			mTNormalDamageAmount[normalIndex] /= damageAmountTotalCommonness;
		}
		if (healAmountTotalCommonness != 0.0) {
			mTNormalHealAmount[normalIndex] /= healAmountTotalCommonness;
		}
		// The heal amount is stored with its sign flipped.
		mTNormalHealAmount[normalIndex] = -mTNormalHealAmount[normalIndex];

		for (int index2 = 0; index2 < Q.gm.mElementNames.size(); index2++) {
			for (int index3 = 0; index3 < 5; index3++) {
				mTNormalElementUsage[normalIndex][index3][index2] /= totalWeightedByValue;
			}
		}

		mTNormalHP[normalIndex] /= totalCommonness;
		mTNormalMoveSpeed[normalIndex] /= totalCommonness;
		for (int index2 = 0; index2 < Q.gm.mResourceDefs.size(); index2++) {
			mTNormalStartResources[normalIndex][index2] /= totalCommonness;
			// This must run before totals are divided by totalCommonness, so the commonness factor
			// cancels. Example: totals 10 and 30 with OTP 0.2 and 0.4, commonness 1 each, gives 14
			// / 40 = 0.35.
			if (mTNormalTotalResources[normalIndex][index2] != 0.0) {
				mTNormalResourcesOTP[normalIndex][index2] /= mTNormalTotalResources[normalIndex][index2];
			}
			mTNormalTotalResources[normalIndex][index2] /= totalCommonness;
			mTPortionUsesResource[normalIndex][index2] /= totalCommonness;
			mTNormalResourceValues[normalIndex][index2] /= totalCommonness;
			// Dividing by the portion of monsters that use the resource turns an average over all
			// monsters into an average over users only. Example: 5 / 0.25 = 20.
			if (mTPortionUsesResource[normalIndex][index2] != 0) {
				mTNormalTotalResources[normalIndex][index2] /= mTPortionUsesResource[normalIndex][index2];
				mTNormalStartResources[normalIndex][index2] /= mTPortionUsesResource[normalIndex][index2];
				mTNormalResourceValues[normalIndex][index2] /= mTPortionUsesResource[normalIndex][index2];
			}
		}

		averageAdjustedValue /= totalCommonness;
		// Example: initialAdjustedValue 100 over an average adjusted value of 25 gives 4 starting
		// units.
		mTNormalStartingUnits[normalIndex] = initialAdjustedValue / averageAdjustedValue;
	}

	/**
	 * 0, 2 and 3 map to faction 0, and every other index maps to 1.
	 */
	public static int normalIndexToFaction(int normalIndex) {

		int faction = normalIndex;
		switch (normalIndex) {
		case 0:
		case 2:
		case 3:
			faction = 0;
			break;
		default:
			faction = 1;
			break;
		}

		return faction;
	}

	public static int getNormalIndex(int inputNormalIndex) {
		int retValue = inputNormalIndex;

		// Only 2 and 3 fall back to 0 when past mNormalActiveValuePre. Other indices are returned
		// unchanged.
		if (inputNormalIndex >= Q.gm.mNormalActiveValuePre.length) {
			switch (inputNormalIndex) {
			case 2:
			case 3:
				retValue = 0;
				break;
			default:
				break;
			}
		}

		return retValue;
	}

	public static double balanceBuyableAverageTemp(BuyableType buyableType, double targetValue, double oldMult) {

		double initialValue = calcBuyableAverageTempValue(buyableType, 0, oldMult);
		// -1 marks a side of the bracket as not yet found.
		double lesserMult = -1;
		double lesserValue = -1;
		double greaterMult = -1;
		double greaterValue = -1;

		// A value equal to the target counts as the greater side.
		if (initialValue < targetValue) {
			lesserMult = oldMult;
			lesserValue = initialValue;
		} else {
			greaterMult = oldMult;
			greaterValue = initialValue;
		}

		double attemptMult = 1.0;
		double attemptValue = 0.0;
		findLesser: {
			if (lesserMult == -1) {
				attemptMult = 0.5;
				do {
					attemptValue = calcBuyableAverageTempValue(buyableType, 0, attemptMult * oldMult);
					if (attemptValue < targetValue) {
						lesserMult = attemptMult * oldMult;
						lesserValue = attemptValue;
						break findLesser;
					}
					// Squaring the factor shrinks it fast. With a max mult of 100 the tries are
					// 0.5, 0.25 and 0.0625, and 0.0039 then ends the loop.
					attemptMult *= attemptMult;
				} while (!(attemptMult < 1.0 / Q.gs.mBalanceAttemptMaxMult));
				// When no value below the target is found in range, the fixed negative value is
				// returned instead of a multiplier.
				return -5.36870911E08;
			}
		}

		findGreater: {
			if (greaterMult == -1) {
				attemptMult = 2.0;
				do {
					attemptValue = calcBuyableAverageTempValue(buyableType, 0, attemptMult * oldMult);
					if (attemptValue > targetValue) {
						greaterMult = attemptMult * oldMult;
						greaterValue = attemptValue;
						break findGreater;
					}
					// With a max mult of 100 the tries are 2, 4 and 16, and 256 then ends the
					// loop.
					attemptMult *= attemptMult;
				} while (!(attemptMult > Q.gs.mBalanceAttemptMaxMult));
				return -5.36870911E08;
			}
		}

		while (true) {
			// This interpolates linearly between the bracketing multipliers. Example: mults 1 and
			// 2 giving 80 and 120, target 100, gives (1*20 + 2*20) / 40 = 1.5.
			attemptMult = (lesserMult * (greaterValue - targetValue) + greaterMult * (targetValue - lesserValue)) / (greaterValue - lesserValue);
			attemptValue = calcBuyableAverageTempValue(buyableType, 0, attemptMult);

			double valueDiff = attemptValue - targetValue;
			if (valueDiff < 0.0) {
				valueDiff = -valueDiff;
			}

			// The tolerance is relative to targetValue, so a zero target divides by zero.
			if (valueDiff / targetValue < Q.gs.mBalanceCloseEnough) {
				break;
			}

			if ((greaterMult - lesserMult) / greaterMult < Q.gs.mBalanceMultsTooClose) {
				// mTempLogPS has no initial value and must be set before this branch can run.
				mTempLogPS.println("        Balance couldn't get close enough: " + valueDiff / targetValue + " Buyable Type: " + buyableType.mName);
				break;
			}

			if (attemptValue < targetValue) {
				lesserValue = attemptValue;
				lesserMult = attemptMult;
			} else {
				greaterValue = attemptValue;
				greaterMult = attemptMult;
			}
		}

		// The last attempted multiplier is returned even when the loop stopped because the bracket
		// became too narrow.
		return attemptMult;
	}

	public static boolean balanceMonsterType(MonsterType monsterType, double targetValue) {
		return balanceMonsterType(monsterType, targetValue, -1);
	}

	public static boolean balanceMonsterType(MonsterType monsterType, double targetValue, int balanceType) {
		final int kBalanceStart = -1;
		final int kBalanceNormal = 0;
		final int kBalanceSoftness = 1;

		if (Q.gs.mDoBalanceMonsterSoftness && (balanceType == kBalanceStart)) {
			if (monsterType.mName.equals("Vampire")) {
				int x = 15;
			}

			boolean success = true;
			success = success && balanceMonsterType(monsterType, targetValue, kBalanceSoftness);
			success = success && balanceMonsterType(monsterType, targetValue, kBalanceNormal);
			int attemptCount = 0;
			if (success == false) {
				return success;
			}

			// Softness and value balancing alternate until softness is within 3% of mFloats[1].
			// After 100 rounds the current success is returned as is.
			while (Math.abs(calcGameModItemSoftness(monsterType) - monsterType.mFloats[1]) / monsterType.mFloats[1] > 0.03) {
				attemptCount++;
				if (attemptCount > 100) {
					return success;
				}

				success = success && balanceMonsterType(monsterType, targetValue, kBalanceSoftness);
				success = success && balanceMonsterType(monsterType, targetValue, kBalanceNormal);

				if (success == false) {
					return success;
				}
			}
			return success;
		}

		if (balanceType == kBalanceSoftness) {
			return balanceGameModItem(monsterType, monsterType.mFloats[1], true);
		}

		// EffectsT balancing
		boolean doValPartBalance = false;
		for (EffectT passiveT : monsterType.mPassiveEffectsT) {
			if (passiveT.mValPart != 0.0f) {
				doValPartBalance = true;
				break;
			}
		}
		if (doValPartBalance == false) {
			for (AbilityT abilityT : monsterType.mAbilitiesT) {
				if (abilityT.mValPart != 0.0f) {
					doValPartBalance = true;
					break;
				}
				for (EffectT effectT : abilityT.mEffectsT) {
					if (effectT.mValPart != 0.0f) {
						doValPartBalance = true;
						break;
					}
				}
				if (doValPartBalance == true) {
					break;
				}
			}
		}
		if (doValPartBalance == false) {
			return balanceGameModItem(monsterType, targetValue);
		}

		// Every changeable of the monster must belong to some valPart item, and each valPart item
		// needs at least one changeable. Otherwise this returns false before anything is detached.
		Vector<GameModItem.Changeable> changeables = new Vector<GameModItem.Changeable>();
		changeables.addAll(monsterType.getChangeablesForBalance());

		for (EffectT passiveT : monsterType.mPassiveEffectsT) {
			if (passiveT.mValPart != 0.0f) {

				if (passiveT.getChangeablesForBalance().size() == 0) {
					return false;
				}
				changeables.removeAll(passiveT.getChangeablesForBalance());
			}
		}
		for (AbilityT abilityT : monsterType.mAbilitiesT) {
			if (abilityT.mValPart != 0.0f) {
				if (abilityT.hasEffectWithValPart()) {
					for (EffectT effectT : abilityT.mEffectsT) {
						if (effectT.mValPart != 0.0f) {

							if (effectT.getChangeablesForBalance().size() == 0) {
								return false;
							}
							changeables.removeAll(effectT.getChangeablesForBalance());
						}
					}
				} else {

					if (abilityT.getChangeablesForBalance().size() == 0) {
						return false;
					}

					changeables.removeAll(abilityT.getChangeablesForBalance());
				}
			}
		}
		if (changeables.size() > 0) {
			return false;
		}

		Vector<GameModItem> removedAbilitiesAndEffects = new Vector<GameModItem>();
		double totalValPart = 0.0;

		Vector<EffectT> passivesT = monsterType.mPassiveEffectsT;
		// Items are removed from the highest index down, so earlier indices stay valid. Popping
		// from the end later reinserts the lowest index first, so each insertElementAt at
		// mInsideIndex finds its lower neighbours already back in place.
		for (int passiveIndex = passivesT.size() - 1; passiveIndex >= 0; passiveIndex--) {
			EffectT passiveT = passivesT.get(passiveIndex);
			if (passiveT.mValPart != 0.0f) {
				removedAbilitiesAndEffects.add(passiveT);
				monsterType.mPassiveEffectsT.remove(passiveIndex);
				totalValPart += passiveT.mValPart;
			}
		}
		double[] abilityTotalEffectValParts = new double[monsterType.mAbilitiesT.size()];
		boolean[] abilityHasValPartSplit = new boolean[monsterType.mAbilitiesT.size()];
		double[] abilityValueToSplit = new double[monsterType.mAbilitiesT.size()];
		for (int abilityIndex = monsterType.mAbilitiesT.size() - 1; abilityIndex >= 0; abilityIndex--) {
			abilityTotalEffectValParts[abilityIndex] = 0.0;
			AbilityT abilityT = monsterType.mAbilitiesT.get(abilityIndex);
			if (abilityT.mValPart != 0.0f) {
				if (abilityT.hasEffectWithValPart()) {
					// When an ability carries its own valPart and has effects with valPart, all of
					// its effects are detached, not only those with valPart, and their parts are
					// summed for that ability alone. The effects are pushed before the ability, so
					// the ability is reinserted first.
					for (int effectIndex = abilityT.mEffectsT.size() - 1; effectIndex >= 0; effectIndex--) {
						EffectT effectT = abilityT.mEffectsT.get(effectIndex);
						removedAbilitiesAndEffects.add(effectT);
						abilityT.mEffectsT.remove(effectIndex);
						abilityTotalEffectValParts[abilityIndex] += effectT.mValPart;
					}
					abilityHasValPartSplit[abilityIndex] = true;
				}
				removedAbilitiesAndEffects.add(abilityT);
				monsterType.mAbilitiesT.remove(abilityIndex);
				totalValPart += abilityT.mValPart;
			} else {
				if (abilityT.hasEffectWithValPart()) {
					for (int effectIndex = abilityT.mEffectsT.size() - 1; effectIndex >= 0; effectIndex--) {
						EffectT effectT = abilityT.mEffectsT.get(effectIndex);
						removedAbilitiesAndEffects.add(effectT);
						abilityT.mEffectsT.remove(effectIndex);
						totalValPart += effectT.mValPart;
					}
				}
			}
		}

		// This value is measured with every valPart item detached. The difference is spread over
		// the items in proportion to mValPart / totalValPart. Example: target 200, current 120,
		// part 1 of 4 gives 20.
		double currentValue = calcGameModItemValue(monsterType);
		double totalValueDiff = targetValue - currentValue;

		if (monsterType.mName.equals("Dark Elf Hawkeye")) {
			int x = 5;
		}

		// remember the original changeables to restore them afterwards
		Vector<GameModItem.Changeable> originalChangeables = monsterType.mChangeables;
		boolean failed = false;
		int valPartObjectCount = removedAbilitiesAndEffects.size();
		for (int index = 0; index < valPartObjectCount; index++) {
			GameModItem itemToAdd = removedAbilitiesAndEffects.get(removedAbilitiesAndEffects.size() - 1);
			removedAbilitiesAndEffects.remove(removedAbilitiesAndEffects.size() - 1);
			changeables.clear();
			boolean doBalance = true;
			AbilityT abilityToAddT = castToAbilityT(itemToAdd);
			EffectT effectToAddT = castToEffectT(itemToAdd);
			if (abilityToAddT != null) {
				monsterType.mAbilitiesT.insertElementAt(abilityToAddT, abilityToAddT.mInsideIndex);
				if (abilityHasValPartSplit[abilityToAddT.mInsideIndex]) {
					double valueWithAbility = calcGameModItemValue(monsterType);
					double abilityBaseValue = valueWithAbility - currentValue;
					// A split ability is not balanced itself. Its share of the difference minus
					// the value it already adds is left for its effects. Example: share 30, base
					// value 12, so 18 is split among its effects.
					abilityValueToSplit[abilityToAddT.mInsideIndex] = totalValueDiff * abilityToAddT.mValPart / totalValPart - abilityBaseValue;
					currentValue += abilityBaseValue;
					doBalance = false;
				} else {
					currentValue += (totalValueDiff * abilityToAddT.mValPart / totalValPart);

					changeables.addAll(abilityToAddT.getChangeablesForBalance());
				}
			} else {
				if (effectToAddT.mInsideMonsterType != null) {
					monsterType.mPassiveEffectsT.insertElementAt(effectToAddT, effectToAddT.mInsideIndex);
					currentValue += (totalValueDiff * effectToAddT.mValPart / totalValPart);
				} else {
					effectToAddT.mInsideAbilityT.mEffectsT.insertElementAt(effectToAddT, effectToAddT.mInsideIndex);
					if (effectToAddT.mInsideAbilityT.mValPart != 0.0f) {
						int insideAbilityIndex = effectToAddT.mInsideAbilityT.mInsideIndex;

						// An effect of a split ability takes its fraction of that ability's
						// leftover. Example: leftover 18, effect part 1 of 3 gives 6.
						currentValue += (abilityValueToSplit[insideAbilityIndex] * effectToAddT.mValPart / abilityTotalEffectValParts[insideAbilityIndex]);
					} else {
						currentValue += (totalValueDiff * effectToAddT.mValPart / totalValPart);
					}
				}
				changeables.addAll(effectToAddT.getChangeablesForBalance());
			}

			// The last step aims at targetValue exactly, so rounding in the shares does not leave
			// a residue.
			if (index == valPartObjectCount - 1) {
				currentValue = targetValue;
			}

			if (doBalance) {
				// mChangeables is narrowed to the item just reinserted, so balanceGameModItem only
				// adjusts that item. It is restored after the loop.
				monsterType.mChangeables = changeables;

				if (changeables.size() > 0) {
					boolean success = balanceGameModItem(monsterType, currentValue);
					if (success == false) {
						failed = true;
						break;
					}
				}
			}
		}

		// After a failure, the rest of the detached items are put back so the monster keeps its
		// full structure.
		while (removedAbilitiesAndEffects.size() > 0) {
			GameModItem itemToAdd = removedAbilitiesAndEffects.get(removedAbilitiesAndEffects.size() - 1);
			removedAbilitiesAndEffects.remove(removedAbilitiesAndEffects.size() - 1);
			AbilityT abilityToAddT = castToAbilityT(itemToAdd);
			EffectT effectToAddT = castToEffectT(itemToAdd);
			if (abilityToAddT != null) {
				monsterType.mAbilitiesT.insertElementAt(abilityToAddT, abilityToAddT.mInsideIndex);
			} else {
				if (effectToAddT.mInsideMonsterType != null) {
					monsterType.mPassiveEffectsT.insertElementAt(effectToAddT, effectToAddT.mInsideIndex);
				} else {
					effectToAddT.mInsideAbilityT.mEffectsT.insertElementAt(effectToAddT, effectToAddT.mInsideIndex);
				}
			}
		}

		monsterType.mChangeables = originalChangeables;

		return !failed;
	}
}
