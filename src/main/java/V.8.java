public class V {
	public static double[] mDoubleDefPassSoftnessAdjust = new double[2];
	public static double[] mFriendToEnemyHP = new double[2];

	// Brackets the target value, then interpolates between the brackets until close enough.
	public static double calcDelayOneTurnMult() {
		double first = .8277;
		double goal = 1;
		double try1 = calcDelayOneTurnMultTry(first, 1, false);
		double mult1 = -1;
		double try1Val = -1;
		double mult2 = -1;
		double try2Val = -1;
		boolean increasedUp;
		if (try1 < goal) {
			mult1 = 1;
			try1Val = try1;
		}
		else {
			mult2 = 1;
			try2Val = try1;
		}
		// Probes scaling `first` up by 2 to learn which direction raises the ratio. The search
		// then always moves `first` that way: multiply when increasedUp, divide otherwise.
		if (calcDelayOneTurnMultTry(first, 2, true) >= try1) {
			increasedUp = true;
		}
		else {
			increasedUp = false;
		}
		double mult = 1;
		double tryVal;
		if (mult1 == -1) {
			mult = .5;
			while (true) {
				tryVal = calcDelayOneTurnMultTry(first, mult, increasedUp);
				if (tryVal < goal) {
					mult1 = mult;
					try1Val = tryVal;
					break;
				}
				// Squaring shrinks the step quickly: 0.5, 0.25, 0.0625. Returning 0 means no
				// bracket was found within mBalanceAttemptMaxMult.
				mult *= mult;
				if (mult < 1 / Q.gs.mBalanceAttemptMaxMult) {
					return 0;
				}
			}
		}
		if (mult2 == -1) {
			mult = 2;
			while (true) {
				tryVal = calcDelayOneTurnMultTry(first, mult, increasedUp);
				if (tryVal > goal) {
					mult2 = mult;
					try2Val = tryVal;
					break;
				}
				// Squaring grows the step quickly: 2, 4, 16, 256. Returning 0 means no bracket was
				// found within mBalanceAttemptMaxMult.
				mult *= mult;
				if (mult > Q.gs.mBalanceAttemptMaxMult) {
					return 0;
				}
			}
		}
		
		while (true) {
			// False-position step: pick the multiplier where the line through the two brackets
			// crosses the goal. With mult1 = 1, try1Val = 0.8, mult2 = 2 and try2Val = 1.2, this
			// gives (0.2 + 0.4) / 0.4 = 1.5. It relies on try1Val < goal < try2Val, which the
			// bracketing loops establish.
			mult = (mult1 * (try2Val - goal) + (mult2 * (goal - try1Val))) / (try2Val - try1Val);
			tryVal = calcDelayOneTurnMultTry(first, mult, increasedUp);
			double diff = tryVal - goal;
			if (diff < 0) {
				diff = -diff;
			}
			if (diff / goal < Q.gs.mBalanceCloseEnough) {
				return calcDelayOneTurnMultDo(first, mult, increasedUp);
			}
			// Stops when the brackets have narrowed to within mBalanceMultsTooClose of mult2, even
			// if the goal was not reached.
			if ((mult2 - mult1) / mult2 < Q.gs.mBalanceMultsTooClose) {
				System.out.println("calcDelayOneTurnMult couldn't get close enough: " + diff / goal);
				return calcDelayOneTurnMultDo(first, mult, increasedUp);
			}
			if (tryVal < goal) {
				try1Val = tryVal;
				mult1 = mult;
			}
			else {
				try2Val = tryVal;
				mult2 = mult;
			}
		}
	}
	public static double calcDelayOneTurnMultDo(double first, double mult, boolean increasing) {
		double first2 = first;
		if (increasing) {
			first2 *= mult;
		}
		else {
			first2 /= mult;
		}
		return first2;
	}
	public static double calcDelayOneTurnMultTry(double first, double mult, boolean increasing) {
		double first2 = first;
		if (increasing) {
			first2 *= mult;
		}
		else {
			first2 /= mult;
		}
		double ret = calcDelayOneTurnMultTryActual(first2);
		// A ratio of 1 means the computed delay multiplier reproduces the one it was given, which
		// is the value calcDelayOneTurnMult searches for.
		return ret / first2;
	}
	public static double calcDelayOneTurnMultTryActual(double delayMultOneTurnTry) {
		double active;
		double damageMult;
		double totalDamage;
		double actual;
		int faction = 0;
		int other = 1 - faction;
		double defenseDamageMult;
		double mult1;
		double mult2;
		active = normalActiveValue(other);
		damageMult = 1.0 / Q.gm.mNormalDefPassValue[other];
		totalDamage = damageMult * active;
		actual = totalDamage * Math.pow(delayMultOneTurnTry, normalTimeToDeath(other));

		// mFriendToEnemyHP must be filled before this runs, or both factions use whatever the
		// array holds.
		defenseDamageMult = mFriendToEnemyHP[faction];
		totalDamage = 1 + actual * defenseDamageMult;
		mult1 = 1 / totalDamage;
		faction = 1;
		other = 1 - faction;
		active = normalActiveValue(other);
		damageMult = 1.0 / Q.gm.mNormalDefPassValue[other];
		totalDamage = damageMult * active;
		actual = totalDamage * Math.pow(delayMultOneTurnTry, normalTimeToDeath(other));
		defenseDamageMult = mFriendToEnemyHP[faction];
		totalDamage = 1 + actual * defenseDamageMult;
		mult2 = 1 / totalDamage;
		// Each faction's term is 1 / (1 + scaled incoming damage); the result is the plain average
		// of the two factions.
		return (mult1 + mult2) / 2;
	}
	public static double calcFriendToEnemyHP(int faction) {
		int other = 1 - faction;
		int heroOrMonster = 1;
		if (faction == 0) {
			heroOrMonster = 2;
		}
		int otherHeroOrMonster = 1;
		if (other == 0) {
			otherHeroOrMonster = 2;
		}
		// Indexes 2 and 1 are used only when the array is long enough; otherwise
		// normalIndexToFaction maps them.
		if (Q.gm.mNormalActiveValuePre.length <= heroOrMonster || Q.gm.mNormalActiveValuePre.length <= otherHeroOrMonster) {
			heroOrMonster = normalIndexToFaction(heroOrMonster);
			otherHeroOrMonster = normalIndexToFaction(otherHeroOrMonster);
		}
		double defenseDamageMult = 
			Q.gm.mNormalActiveValuePre[heroOrMonster] / Q.gm.mNormalDefPassValue[heroOrMonster]
			* Q.gm.mNormalDefPassValue[otherHeroOrMonster] / Q.gm.mNormalActiveValuePre[otherHeroOrMonster];
		return defenseDamageMult;
	}
	public static double getLifeExpectancyByHP(double hp, int friendFaction) {
		return normalLifeExpectancy(friendFaction) * hp / Q.gm.mNormalHP[friendFaction];
	}
	public static double normalLifeExpectancy(int friendFaction) {
		return Q.gm.mNormalLifeExpectancy[friendFaction];
	}
	public static double normalTimeToDeath(int friendFaction) {
		return normalLifeExpectancy(friendFaction) * Q.gm.mTimeToDeathPortionOfLifeExpectancy;
	}
	public static double normalLifeExpectancyActual(int friendFaction) {
		int other = 1 - friendFaction;
		double life = Q.gm.mNormalDefPassValue[friendFaction];
		double distributed = 
			life * Q.gm.mNormalStartingUnits[friendFaction] / (normalOffActValue(other) * normalLiveUnits(other) - normalDefActValue(friendFaction) * normalLiveUnits(friendFaction));
		double concentrated = 
			distributed / 2 + (life / 2) / (normalOffActValue(other) * normalLiveUnits(other) - normalDefActValue(friendFaction) * normalLiveUnits(friendFaction));
		double dmg = Q.gm.mNormalDamageConcentrationTo[friendFaction];
		double distributedPortion = (1 - dmg);
		// Weighted by mNormalDamageConcentrationTo: a weight of 0 gives the distributed value and
		// 1 gives the concentrated value.
		return distributed * distributedPortion + concentrated * dmg;
	}
	public static double factionLifeExpectancyActual(int friendFaction) {
		int other = 1 - friendFaction;
		double life = Q.gm.mNormalDefPassValue[friendFaction];
		double distributed = 
			life * Q.gm.mNormalStartingUnits[friendFaction] / (normalOffActValue(other) * normalLiveUnits(other) - normalDefActValue(friendFaction) * normalLiveUnits(friendFaction));
		return distributed;
	}
	public static double activeValueIncoming(int affectedFaction) {
		double v = 0;
		int other = 1 - affectedFaction;
		v += (normalLiveUnits(affectedFaction) * normalActiveValue(affectedFaction)) * Q.gm.mNormalPortionUsedOnAllies[affectedFaction];
		v += (normalLiveUnits(other) * normalActiveValue(other)) * (1 - Q.gm.mNormalPortionUsedOnAllies[other]);
		// Gives the incoming value per live unit of the affected faction.
		v /= normalLiveUnits(affectedFaction);
		return v;
	}
	public static double normalLiveUnits(int friendFaction) {
		if (Q.gm.mDelayedDeployOn) {
			return Q.gm.mNormalStartingUnits[friendFaction] * Q.gm.mDelayedDeployLiveUnitsMult[friendFaction];
		}
		else {
			return Q.gm.mNormalStartingUnits[friendFaction] * Q.gm.mLiveUnitsMult[friendFaction];
		}
	}
	public static double normalActiveValue(int faction) {
		double a = Q.gm.mNormalActiveValuePre[faction];
		if (faction == 0) {
			// Only faction 0 is scaled by mNormalPlayerSkillMult.
			a *= Q.gm.mNormalPlayerSkillMult;
		}
		return a;
	}
	public static double normalOffActValue(int faction) {
		double a = Q.gm.mNormalOffActValuePre[faction];
		if (faction == 0) {
			a *= Q.gm.mNormalPlayerSkillMult;
		}
		return a;
	}
	public static double normalDefActValue(int faction) {
		double a = Q.gm.mNormalDefActValuePre[faction];
		if (faction == 0) {
			a *= Q.gm.mNormalPlayerSkillMult;
		}
		return a;
	}
	public static String getSoftnessDescription(double def, double active, int faction, double defenseQuality, boolean print) {
		double mult = getRelSoftness(def, active, faction, defenseQuality);
		String add = "" + Q.toHundredths(mult);
		if (Double.isNaN(mult) || Double.isInfinite(mult)) {
			return "N/A";
		}
		if (mult == 0) {
			if (print){
				add += " (N/A)";
			}
			return add;
		}
		int softIndex = 0;
		// Counts how many thresholds mult exceeds, so the thresholds must be ascending.
		// mSoftnessDescriptionStrings needs one more entry than mSoftnessDescriptionAmounts.
		for (int i = 0; i < Q.gm.mSoftnessDescriptionAmounts.length; i++) {
			if (mult > Q.gm.mSoftnessDescriptionAmounts[i]) {
				softIndex++;
			}
			else {
				break;
			}
		}
		if (print) {
			add += " (" + Q.gm.mSoftnessDescriptionStrings[softIndex] + ")";
		}
		return add;
	}
	public static double getRelSoftness(double def, double active, int faction, double defenseQuality) {
		double mult = getBaseRelSoftness(def, active, faction);
		
		double passDefenseMult = (def / active) / (Q.gm.mNormalDefPassValue[faction] * defenseQuality);
		mult *= calcDefPassSoftnessAdjust(passDefenseMult, faction);
		return mult;
	}
	public static double getBaseRelSoftness(double def, double active, int faction) {
		
		// Zero defense would divide by zero below, so it is reported as normal softness.
		if (def == 0) {
			return 1;
		}
		double softness = active * active / def;
		double normalSoftness = normalActiveValue(faction) / Q.gm.mNormalDefPassValue[faction];
		double mult = softness / normalSoftness;
		return mult;
	}
	public static double calcDefPassSoftnessAdjust(double defMult, int targetFaction) {
		// Each doubling of defMult applies the adjust once more: defMult 4 gives adjust², and
		// defMult 1 gives 1.
		double exp = Math.log(defMult) / Math.log(2);
		return Math.pow(mDoubleDefPassSoftnessAdjust[targetFaction], exp);
	}
	public static double calcConcentratedTimeToDeath(int targetFaction) {
		double timeToDeath;
		double dmgMgt;
		int team;
		team = 1 - targetFaction;
		// Damage per turn aimed at the target, minus its defensive action. A non-positive value
		// gives an infinite or negative time.
		dmgMgt = normalLiveUnits(team) * normalOffActValue(team) * Q.gm.mNormalDamageConcentrationTo[targetFaction];
		dmgMgt -= normalDefActValue(targetFaction);
		timeToDeath = Q.gm.mNormalDefPassValue[targetFaction] / dmgMgt;
		return timeToDeath;
	}
	public static double calcDoubleDefPassSoftnessAdjust(int targetFaction) {
		double timeToDeath = calcConcentratedTimeToDeath(targetFaction);
		double ret = delayMultOverTime(timeToDeath, targetFaction);
		// Compares the delay over the full time with the average of the delays over half and full
		// time.
		ret /= ((delayMultOverTime(timeToDeath / 2, targetFaction) / 2) + (delayMultOverTime(timeToDeath, targetFaction) / 2));
		return ret;
	}
	public static double[] getMonsterTypeFrequencies() {
		HeroParty.getMonsterCatWeights(536870911);
		int monsterCount = Q.gm.mMonsterTypes.size();
		double[] normalWeights = HeroParty.getMonsterTypeWeights(null, true, 536870911);
		Main.reduceWeightTotalToOne(normalWeights);
		double bossPerBattle = 1 / Q.gm.mQuestsPerBossBattle;
		double battlePerBattle = (1 - bossPerBattle);
		bossPerBattle /= (bossPerBattle + battlePerBattle);
		double[] bossWeights = HeroParty.getBossMonsterTypeWeights(536870911);
		Main.reduceWeightTotalToOne(bossWeights);
		MonsterType m;
		double normalValue = 0;
		for (int i = 0; i < monsterCount; i++) {
			m = Q.gm.mMonsterTypes.get(i);
			normalValue += normalWeights[i] * m.mAdjustedValue;
		}
		double bossValue = 0;
		for (int i = 0; i < monsterCount; i++) {
			m = Q.gm.mMonsterTypes.get(i);
			bossValue += bossWeights[i] * m.mAdjustedValue;
		}
		// Counts the normal monsters that fill a boss battle's budget after the boss's own value
		// is taken out.
		double bossLeveledNormalCount = (Q.gm.getInitialAdjustedValue() - bossValue) / normalValue;
		double normalLeveledNormalCount = Q.gm.getInitialAdjustedValue() / normalValue;
		// This simplifies to 1 - bossPerBattle. With 4 quests per boss, normal battles make up
		// 0.75 of battles and boss battles 0.25.
		double normalPerBattle = (1 / bossPerBattle - 1) * bossPerBattle;
		double normalMonsters = normalLeveledNormalCount * normalPerBattle + bossLeveledNormalCount * bossPerBattle;
		double bossMonsters = bossPerBattle;
		double[]weights = new double[monsterCount];
		for (int i = 0; i < monsterCount; i++) {
			m = Q.gm.mMonsterTypes.get(i);
			weights[i] = normalWeights[i] * normalMonsters;
			weights[i] += bossWeights[i] * bossMonsters;
		}
		Main.reduceWeightTotalToOne(weights);
		return weights;
	}
	public static void calcEnemyNormals() {
		calcMonsterNormals(1, getMonsterTypeFrequencies(), Q.gm.getInitialAdjustedValue());
	}
}
