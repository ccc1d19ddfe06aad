import java.util.Vector;

//
// A static Valuer for use by Gameplay classes.
// It caches needed computations for speed.
//
// Go with an expectation that all AverageTemp objects are read only.
//

public class V {
	// Friend to enemy HP ratio per faction.  Index 0 is Faction 0.
	public static double mFriendToEnemyHP[] = new double[2];
	public static AverageTemp mAverageTemps[];  // Stores each Buyable type as a AverageTemp value.
	public static double mAverageTempMults[];

	/**
	 * Builds one AverageTemp per buyable type, averaging its buyables weighted by mCommonness. It
	 * reads mFriendToEnemyHP[0], so that must be set before this runs. If a type's total
	 * commonness is 0, the divisions by totalCommonness below give NaN.
	 */
	public static void createAverageTemps() {
		// Every multiplier starts at 1.0, so a fresh build leaves the temps unscaled.
		double averageTempMults[] = new double[Q.gm.mBuyableTypes.size()];
		for (int i = 0; i < averageTempMults.length; i++) {
			averageTempMults[i] =  1.0;
		}

		final int friendFaction = 0;
		final int enemyFaction = 1 - friendFaction;

		// The result is built in local arrays and assigned to the statics only at the end, so
		// readers never see a half-filled set.
		final AverageTemp[] retTemps = new AverageTemp[Q.gm.mBuyableTypes.size()];
		for (int i = 0; i < Q.gm.mBuyableTypes.size(); i++)  retTemps[i] = new AverageTemp();

		for (int i = 0; i < Q.gm.mBuyableTypes.size(); i++) {
            AverageTemp currentType = retTemps[i];
            // The five usage rows match the five rows of AbilityT.mElementUsage that are summed
            // below.
            currentType.mElementUsage = new double[5][Q.gm.mElementNames.size()];
            currentType.mPassivesTotalResources = new double[Q.gm.mResourceDefs.size()];
            currentType.mPassivesStartResources = new double[Q.gm.mResourceDefs.size()];
            currentType.mPassivesResourcesOTP = new double[Q.gm.mResourceDefs.size()];
            double passivesPowerSumSeen = 0.0;
			double totalCommonness = 0.0;
			int buyablesCountSeen = 0;
			BuyableType bt = Q.gm.mBuyableTypes.get(i);
			currentType.mBuyableType = bt;

			for (BuyableT bas: bt.mBuyablesT) {
				totalCommonness += bas.mCommonness;
				if (bas.mAbilityT != null) {
					double[] v = ValuerAbility.calcAbilityValue(bas.mAbilityT, 0, false);
					buyablesCountSeen += bas.mCommonness;
					AbilityT abilityT = bas.mAbilityT;
					for (int rmi = 0; rmi < Q.gm.mResourceDefs.size(); rmi++) {
						// Only positive costs count. Costs are later divided by the commonness of
						// all buyables, including those without an ability, while time cost is
						// divided by the ability-only count.
						if (abilityT.mFloats[7 + rmi] > 0.0f) currentType.mResourceCosts[rmi] += abilityT.mFloats[7 + rmi] * bas.mCommonness;
					}
					currentType.mTimeCost += abilityT.mFloats[1] * bas.mCommonness;

					currentType.mAbilityValue[0] += v[0] * bas.mCommonness;
					currentType.mAbilityValue[3] += v[3] * bas.mCommonness;
					currentType.mAbilityValue[4] += v[4] * bas.mCommonness;
					currentType.mAbilityValue[5] += v[5] * bas.mCommonness;
					currentType.mAbilityValue[6] += v[6] * bas.mCommonness;
					currentType.mAbilityValue[7] += v[7] * bas.mCommonness;
					currentType.mAbilityValue[8] += v[8] * bas.mCommonness;
					currentType.mAbilityValue[9] += v[9] * bas.mCommonness;
					currentType.mAbilityValue[11] += v[11] * bas.mCommonness;
					currentType.mAbilityValue[12] += v[12] * bas.mCommonness;
					currentType.mAbilityValue[13] += v[13] * bas.mCommonness;
					currentType.mAbilityValue[15] += v[15] * bas.mCommonness;
					currentType.mAbilityValue[16] += v[16] * bas.mCommonness;
					currentType.mAbilityValue[17] += v[17] * bas.mCommonness;
					currentType.mAbilityValue[19] += v[19] * bas.mCommonness;

					// Weighted by values 15 and 16, normalized after the loop.
					currentType.mAbilityValue[21] += v[21] * v[15] * bas.mCommonness;
					currentType.mAbilityValue[20] += v[20] * v[16] * bas.mCommonness;

					for (int rrr = 0; rrr < Q.gm.mElementNames.size(); rrr++) {
						for (int usageIndex = 0; usageIndex < 5; usageIndex++) {
							currentType.mElementUsage[usageIndex][rrr] += bas.mAbilityT.mElementUsage[usageIndex][rrr] * bas.mCommonness;
						}
					}
				}
				// This checks running totals, so the first buyable reported is where a total first
				// went bad. Every later buyable of the type reports it too.
				for(int valueIndex = 0; valueIndex < 22; valueIndex++) {
					if (Double.isNaN(currentType.mAbilityValue[valueIndex]) || Double.isInfinite(currentType.mAbilityValue[valueIndex]))
						System.out.println("V.createAverageTemps had NaN for " + bas.mUniqueName + " mAbilityValue at index: " + valueIndex);
				}

				for (EffectT eff : bas.mPassiveEffectsT) {
					EffectT test = eff.pretend();
					double[] v = ValuerEffect.calcEffectValue(test, friendFaction, friendFaction, false, true, true, true, 0, 0, null, null, null);
					currentType.mPassivesValue[0] += v[0] * bas.mCommonness;

					// A positive v[2] goes only to slot 2. Otherwise v[5] counts toward slot 5
					// and, scaled by the friend-to-enemy HP ratio, toward slot 3.
					if (v[2] > 0) {
						currentType.mPassivesValue[2] += v[2] * bas.mCommonness;
					} else {
						currentType.mPassivesValue[5] += v[5] * bas.mCommonness;
						currentType.mPassivesValue[3] += v[5] * mFriendToEnemyHP[friendFaction] * bas.mCommonness;
					}
					currentType.mPassivesValue[4] += v[4] * bas.mCommonness;
                    // Slot 3 also collects v[4], so it combines slot 4 with the ratio-scaled slot
                    // 5.
                    currentType.mPassivesValue[3] += v[4] * bas.mCommonness;


					// Passive 15 and 16 are weighted by effect power, v[0] times commonness, not
					// by count. They are normalized by passivesPowerSumSeen.
					double divBit = v[0] * bas.mCommonness;
					passivesPowerSumSeen += divBit;


					currentType.mPassivesValue[15] += v[15] * divBit;
					currentType.mPassivesValue[21] += v[21] * v[15] * divBit;
					currentType.mPassivesValue[16] += v[16] * divBit;
					currentType.mPassivesValue[20] += v[20] * v[16] * divBit;

					double[] pRes = ValuerEffect.calcEffectResources(test, null, friendFaction, friendFaction);

					for (int j = 0; j < pRes.length; j++) currentType.mPassivesTotalResources[j] += pRes[j] * bas.mCommonness;

					double[] startRes = ValuerEffect.calcEffectStartResources(test, null, friendFaction, friendFaction);
					for (int j = 0; j < startRes.length; j++) currentType.mPassivesStartResources[j] += startRes[j] * bas.mCommonness;

					double[] otpRes = ValuerEffect.calcEffectResourcesOTP(test, null, friendFaction, friendFaction);
					for (int j = 0; j < startRes.length; j++) currentType.mPassivesResourcesOTP[j] += otpRes[j] * pRes[j] * bas.mCommonness;

					currentType.mPassivesStartHP += ValuerEffect.calcEffectStartHP(test, null, friendFaction, friendFaction) * bas.mCommonness;
					currentType.mPassivesMoveSpeed += ValuerEffect.calcEffectMoveSpeedPre(test, null, friendFaction, friendFaction) * bas.mCommonness;
				}

				for(int valueIndex = 0; valueIndex < 22; valueIndex++) {
					if (Double.isNaN(currentType.mPassivesValue[valueIndex]) || Double.isInfinite(currentType.mPassivesValue[valueIndex]))
						System.out.println("V.createAverageTemps had NaN for " + bas.mUniqueName + " mPassivesValue at index: " + valueIndex);
				}
			}

			for (int j = 0; j < Q.gm.mResourceDefs.size(); j++) currentType.mResourceCosts[j] /= totalCommonness;
			// Time cost is averaged over just the buyables with an ability.
			if (buyablesCountSeen != 0) {
				currentType.mTimeCost /= buyablesCountSeen;
			}

			// This must come before index 15 and 16 are divided by the count below, or the
			// weighted means would be scaled by that count.
			if (currentType.mAbilityValue[15] != 0.0) {
				currentType.mAbilityValue[21] /= currentType.mAbilityValue[15];
			}
			if (currentType.mAbilityValue[16] != 0.0) {
				currentType.mAbilityValue[20] /= currentType.mAbilityValue[16];
			}

			if (buyablesCountSeen != 0) {
				currentType.mAbilityValue[15] /= buyablesCountSeen;
				currentType.mAbilityValue[16] /= buyablesCountSeen;
				currentType.mAbilityValue[17] /= buyablesCountSeen;
				currentType.mAbilityValue[19] /= buyablesCountSeen;

				for (int rrr = 0; rrr < Q.gm.mElementNames.size(); rrr++) {
					for (int usageIndex = 0; usageIndex < 5; usageIndex++) {
						currentType.mElementUsage[usageIndex][rrr] /= buyablesCountSeen;
					}
				}

				currentType.mAbilityValue[0] /= buyablesCountSeen;
				currentType.mAbilityValue[3] /= buyablesCountSeen;
				currentType.mAbilityValue[4] /= buyablesCountSeen;
				currentType.mAbilityValue[5] /= buyablesCountSeen;
				currentType.mAbilityValue[6] /= buyablesCountSeen;
				currentType.mAbilityValue[7] /= buyablesCountSeen;
				currentType.mAbilityValue[8] /= buyablesCountSeen;
				currentType.mAbilityValue[9] /= buyablesCountSeen;
				currentType.mAbilityValue[11] /= buyablesCountSeen;
				currentType.mAbilityValue[12] /= buyablesCountSeen;
				currentType.mAbilityValue[13] /= buyablesCountSeen;
			}

			// This is the commonness-weighted share of buyables that have an ability. For example,
			// 3 out of a total of 4 gives 0.75.
			currentType.mHasAbilityPortion = buyablesCountSeen / totalCommonness;

			if (currentType.mPassivesValue[15] != 0.0) {
				currentType.mPassivesValue[21] /= currentType.mPassivesValue[15];
			}
			if (currentType.mPassivesValue[16] != 0.0) {
				currentType.mPassivesValue[20] /= currentType.mPassivesValue[16];
			}

			if (passivesPowerSumSeen != 0.0) {
				currentType.mPassivesValue[15] /= passivesPowerSumSeen;
				currentType.mPassivesValue[16] /= passivesPowerSumSeen;
			}

			currentType.mPassivesValue[0] /= totalCommonness;
			currentType.mPassivesValue[2] /= totalCommonness;
			currentType.mPassivesValue[3] /= totalCommonness;
			currentType.mPassivesValue[4] /= totalCommonness;
			currentType.mPassivesValue[5] /= totalCommonness;

			// OTP was summed weighted by pRes, so it is divided by the unscaled resource totals.
			// That has to happen before those totals are averaged below. A total of 0 leaves its
			// OTP sum as it is.
			for (int j = 0; j < currentType.mPassivesResourcesOTP.length; j++) {
				if (currentType.mPassivesTotalResources[j] != 0) {
					currentType.mPassivesResourcesOTP[j] /= currentType.mPassivesTotalResources[j];
				}
			}

			for (int j = 0; j < currentType.mPassivesTotalResources.length; j++) currentType.mPassivesTotalResources[j] /= totalCommonness;
			for (int j = 0; j < currentType.mPassivesStartResources.length; j++) currentType.mPassivesStartResources[j] /= totalCommonness;

			currentType.mPassivesStartHP /= totalCommonness;
			currentType.mPassivesMoveSpeed /= totalCommonness;
			currentType.mPassivesResistance /= totalCommonness;
		}

		mAverageTemps = retTemps;
		mAverageTempMults = averageTempMults;
	}

	/**
	 * Unlike createAverageTemps, each passive effect counts once and the sums are not averaged, so
	 * these are totals for the armor. It always values from faction 0 and sets no ability share.
	 */
	public static AverageTemp createHeroArmorTemp(HeroArmorT he, boolean neverProvidePassiveMoveSpeedPre) {
		AverageTemp currentType = new AverageTemp();
		currentType.mHeroArmorT = he;
		currentType.mHasAbilityPortion = 0.0;
		currentType.mElementUsage = new double[5][Q.gm.mElementNames.size()];
		currentType.mPassivesTotalResources = new double[Q.gm.mResourceDefs.size()];
		currentType.mPassivesStartResources = new double[Q.gm.mResourceDefs.size()];
		currentType.mPassivesResourcesOTP = new double[Q.gm.mResourceDefs.size()];

		final int faction = 0;
		double passivesPowerSumSeen = 0.0;

		for (EffectT eff :  he.mPassiveEffectsT) {
			EffectT test = eff.pretend();

			// Optionally skip passive move speed (pre) effects.
			if (neverProvidePassiveMoveSpeedPre && test.mEffectType == 24) continue;

			double[] v = ValuerEffect.calcEffectValue(test, faction, faction, false, true, true, true, 0, 0, null, null, null);
			currentType.mPassivesValue[0] += v[0];
			if (v[2] > 0) {
				currentType.mPassivesValue[2] += v[2];
			} else {
				currentType.mPassivesValue[5] += v[5];
				currentType.mPassivesValue[3] += v[5] * mFriendToEnemyHP[faction];
			}

			currentType.mPassivesValue[4] += v[4];
			currentType.mPassivesValue[3] += v[4];

			double divBit = v[0];
			currentType.mPassivesValue[15] += v[15] * divBit;
			currentType.mPassivesValue[21] += v[21] * v[15] * divBit;
			currentType.mPassivesValue[16] += v[16] * divBit;
			currentType.mPassivesValue[20] += v[20] * v[16] * divBit;
			passivesPowerSumSeen += divBit;

			double[] pRes = ValuerEffect.calcEffectResources(test, null, faction, faction);
			for (int j = 0; j < pRes.length; j++) currentType.mPassivesTotalResources[j] += pRes[j];

			double[] startRes = ValuerEffect.calcEffectStartResources(test, null, faction, faction);
			for (int j = 0; j < startRes.length; j++) currentType.mPassivesStartResources[j] += startRes[j];

			double[] otpRes = ValuerEffect.calcEffectResourcesOTP(test, null, faction, faction);
			for (int j = 0; j < otpRes.length; j++) currentType.mPassivesResourcesOTP[j] += otpRes[j] * pRes[j];

			currentType.mPassivesStartHP += ValuerEffect.calcEffectStartHP(test, null, faction, faction);
			currentType.mPassivesMoveSpeed += ValuerEffect.calcEffectMoveSpeedPre(test, null, faction, faction);
		}

		if (currentType.mPassivesValue[15] != 0.0) {
			currentType.mPassivesValue[21] /= currentType.mPassivesValue[15];
		}
		if (currentType.mPassivesValue[16] != 0.0) {
			currentType.mPassivesValue[20] /= currentType.mPassivesValue[16];
		}

		if (passivesPowerSumSeen != 0.0) {
			currentType.mPassivesValue[15] /= passivesPowerSumSeen;
			currentType.mPassivesValue[16] /= passivesPowerSumSeen;
		}

		for (int j = 0; j < currentType.mPassivesResourcesOTP.length; j++) {
			if (currentType.mPassivesTotalResources[j] != 0) {
				currentType.mPassivesResourcesOTP[j] /= currentType.mPassivesTotalResources[j];
			}
		}

		return currentType;
	}


	// Expands each buyable type's average temp into one entry per hero slot, scaled by the given
	// multipliers and the hero armor's buyable type multipliers, then values the resulting list.
	public static double[] calcHeroTempValue(AverageTemp[] averageTemps, double[] totalAverageTempMults, boolean setLastTempList, boolean neverProvidePassiveMoveSpeedPre, int limitedReType, BuyableType limitedToThisBType) {
		int heroArmorBTI = Q.gm.getHeroArmorBuyableTypeIndex();
		double[] armorBuyMults = null;
		// Armor multipliers apply only when the hero armor slot holds a HeroArmorT. They are
		// indexed by buyable type, so the array must cover every type.
		if (averageTemps[heroArmorBTI].mHeroArmorT != null) {
			armorBuyMults = averageTemps[heroArmorBTI].mHeroArmorT.mBuyableTypePowMults;
		}

		Vector<AverageTemp> allTs = new Vector<AverageTemp>();
		for (int i = 0; i < Q.gm.mBuyableTypes.size(); i++) {
			BuyableType buyableType = Q.gm.mBuyableTypes.get(i);
			double btRatioMult = 1.0;
			// A null multiplier array means every type is scaled by 1.0.
			if (totalAverageTempMults !=  null) {
				btRatioMult = totalAverageTempMults[i];
			}
			if (armorBuyMults != null) {
				btRatioMult *= armorBuyMults[i];
			}
			// Each slot adds its own scaled copy, so a type with two slots counts twice and a type
			// with zero slots adds nothing.
			for (int slot = 0; slot < buyableType.mSlotsPerHero; slot++) {
				allTs.add(averageTemps[i].applyMult(btRatioMult));
			}
		}
		double[] fixedValues = calcHeroTempValue(allTs, false, setLastTempList, neverProvidePassiveMoveSpeedPre, limitedReType, limitedToThisBType);
		return fixedValues;
	}

}
