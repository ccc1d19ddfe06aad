public class V {
	
	/**
	 * This starts at 0, so every delay multiplier is 0 for positive rounds until it is assigned.
	 */
	public static double mDelayOneTurnMult = 0;
	public static double[] mFriendToEnemyHP = new double[2];
	
	public static AverageTemp createAbilityTemp(Ability ability, HeroInTown hero) {
		AverageTemp averageTemp = new AverageTemp();
		
		averageTemp.mElementUsage = new double[5][Q.gm.mElementNames.size()];
		averageTemp.mPassivesTotalResources = new double[Q.gm.mResourceDefs.size()];
		averageTemp.mPassivesStartResources = new double[Q.gm.mResourceDefs.size()];
		averageTemp.mPassivesResourcesOTP = new double[Q.gm.mResourceDefs.size()];
		double outOfCombatPortion=0;
		averageTemp.mAbility = ability;
		averageTemp.mBuyableType = ability.mInsideBuyable.mBuyableTemplate.mBuyableType;
		int attacker = 0;
		int defender = 1;
		averageTemp.mHasAbilityPortion=1;
		double[] abilityShit=ValuerAbility.calcAbilityValue(ability.mAbilityTemplate,ability,0,false,null,null,hero);
		for(int i=0;i<Q.gm.mResourceDefs.size();i++) {
			// Resource costs start at mFloats[7], one per resource definition. Only positive costs
			// are copied.
			if(ability.mFloats[7+i]>0) {
				averageTemp.mResourceCosts[i]=ability.mFloats[7+i];
			}
		}
		averageTemp.mTimeCost=ability.mFloats[1];
		averageTemp.mAbilityValue[0]=abilityShit[0];
		averageTemp.mAbilityValue[3]=abilityShit[3];
		averageTemp.mAbilityValue[4]=abilityShit[4];
		averageTemp.mAbilityValue[5]=abilityShit[5];
		averageTemp.mAbilityValue[6]=abilityShit[6];
		averageTemp.mAbilityValue[8]=abilityShit[8];
		averageTemp.mAbilityValue[9]=abilityShit[9];
		averageTemp.mAbilityValue[11]=abilityShit[11];
		averageTemp.mAbilityValue[13]=abilityShit[13];
		averageTemp.mAbilityValue[15]=abilityShit[15];
		averageTemp.mAbilityValue[16]=abilityShit[16];
		averageTemp.mAbilityValue[17]=abilityShit[17];
		averageTemp.mAbilityValue[19]=abilityShit[19];
		averageTemp.mAbilityValue[21]=abilityShit[21];
		averageTemp.mAbilityValue[20]=abilityShit[20];
		// Copied element by element into the new array, so the template's array is not shared.
		for(int i=0;i<Q.gm.mElementNames.size();i++) {
			for(int c=0;c<5;c++) {
				averageTemp.mElementUsage[c][i]=ability.mAbilityTemplate.mElementUsage[c][i];
			}
		}
		return averageTemp;
	}
	public static AverageTemp createPassiveTemp(Effect passive, HeroInTown hero, float startHP) {
		AverageTemp averageTemp = new AverageTemp();
		averageTemp.mElementUsage = new double[5][Q.gm.mElementNames.size()];
		averageTemp.mPassivesTotalResources = new double[Q.gm.mResourceDefs.size()];
		averageTemp.mPassivesStartResources = new double[Q.gm.mResourceDefs.size()];
		averageTemp.mPassivesResourcesOTP = new double[Q.gm.mResourceDefs.size()];
		double outOfCombatPortion=0;
		averageTemp.mPassive = passive;
		averageTemp.mBuyableType = passive.mInsideBuyable.mBuyableTemplate.mBuyableType;
		int attacker = 0;
		int defender = 1;
		averageTemp.mHasAbilityPortion=0;
		// mPassive keeps the original effect, while every valuation below uses the pretend()
		// result.
		passive=passive.pretend();
		
  		double[] passiveShit=
  			ValuerEffect.calcEffectValue(passive, 0,
  				0, false, true,true,true, startHP, 0, null, null, hero);
  		averageTemp.mPassivesValue[0]+=passiveShit[0];
  		// A positive [2] is taken as is. Otherwise [5] is counted and also converted into [3]
  		// through the attacker's friend-to-enemy HP ratio.
  		if(passiveShit[2]>0) {
  			averageTemp.mPassivesValue[2]+=passiveShit[2];
  		} else {
  			averageTemp.mPassivesValue[5]+=passiveShit[5];
  			averageTemp.mPassivesValue[3]+=passiveShit[5]*mFriendToEnemyHP[attacker];
  		}
  		averageTemp.mPassivesValue[4]+=passiveShit[4];
  		averageTemp.mPassivesValue[3]+=passiveShit[4];
	 double divBit = passiveShit[4];
		 averageTemp.mPassivesValue[15] += (passiveShit[15])*divBit;
		 averageTemp.mPassivesValue[21] += (passiveShit[21])*passiveShit[15]*divBit;
		 averageTemp.mPassivesValue[16] += (passiveShit[16])*divBit;
		 averageTemp.mPassivesValue[20] += (passiveShit[20])*passiveShit[16]*divBit;
		 outOfCombatPortion += divBit;
		 
		 double[] resourceShit=ValuerEffect.calcEffectResources(passive.mEffectTemplate,passive,attacker,attacker);
		 for(int c=0;c<resourceShit.length;c++) {
			 averageTemp.mPassivesTotalResources[c]+=resourceShit[c];
		 }
		 double[] extraShit=ValuerEffect.calcEffectStartResources(passive.mEffectTemplate, passive, attacker,attacker);
		 for(int c=0;c<extraShit.length;c++) {
			 averageTemp.mPassivesStartResources[c]+=extraShit[c];
		 }
		 double[] extraShit2 = ValuerEffect.calcEffectResourcesOTP(passive.mEffectTemplate, passive, attacker,attacker);
		 for(int c=0;c<extraShit2.length;c++) {
			 averageTemp.mPassivesResourcesOTP[c]+=extraShit2[c]*resourceShit[c];
		 }
		 
		 averageTemp.mPassivesStartHP += ValuerEffect.calcEffectStartHP(passive.mEffectTemplate, passive,attacker, attacker);
		 averageTemp.mPassivesMoveSpeed+=ValuerEffect.calcEffectMoveSpeedPre(passive.mEffectTemplate, passive,attacker,attacker);
		 
		// Index 21 was weighted by both [15] and divBit, so it must be divided by [15] before [15]
		// itself is normalized below. For example, divBit 2, [15] 0.5 and [21] 3 give sums of 1
		// and 3, which restore 3 and 0.5.
		if(averageTemp.mPassivesValue[15]!=0) {
			averageTemp.mPassivesValue[21] /= averageTemp.mPassivesValue[15];
		}
		if(averageTemp.mPassivesValue[16]!=0) {
			averageTemp.mPassivesValue[20] /= averageTemp.mPassivesValue[16];
		} 
		if(outOfCombatPortion!=0) {
			averageTemp.mPassivesValue[15] /= outOfCombatPortion;
			averageTemp.mPassivesValue[16] /= outOfCombatPortion;
		}
		 
		// The OTP sums were weighted by each resource's total, so dividing by that total recovers
		// the per-passive rate. A zero total leaves the sum as it is.
		for(int c = 0;c<averageTemp.mPassivesResourcesOTP.length;c++) {			
			if(averageTemp.mPassivesTotalResources[c]!=0) {
				averageTemp.mPassivesResourcesOTP[c]/=averageTemp.mPassivesTotalResources[c];
			}
		}	
		return averageTemp;
	}
	/**
	 * The expected pool at the given time is the current amount plus regeneration (total over life
	 * expectancy times OTP). Shared resources are scaled by live units.
	 */
	public static double getResourceReductionAmount(double amount, int resourceType, double time, int attacker) {
		double currentAmount = Q.gm.mNormalCurrentResources[attacker][resourceType];
		double temp = 
			Q.gm.mNormalTotalResources[attacker][resourceType] /
			normalLifeExpectancy(attacker)*
			Q.gm.mNormalResourcesOTP[attacker][resourceType]
			;
		if(Q.gm.mResourceDefs.get(resourceType).mIsShared) {
			temp*=normalLiveUnits(attacker)*
					Q.gm.mPortionUsesResource[attacker][resourceType];
		}
		currentAmount += temp*time;
		currentAmount /= Q.gm.mPortionUsesResource[attacker][resourceType];
		amount = V.resourceReductionPartialUse(amount, currentAmount);
		return amount;
	}
	public static double getResourceAdjustValue(double resourceAmount, 
			int resourceType, double time, int attacker) {
		double amount;
		// Gains are valued in full. Losses are limited by how much of the resource is likely
		// available.
		if(resourceAmount>=0) {
			amount=resourceAmount;
		} else {
			double currentAmount = Q.gm.mNormalCurrentResources[attacker][resourceType];
			double temp = 
				Q.gm.mNormalTotalResources[attacker][resourceType] /
				normalLifeExpectancy(attacker)*
				Q.gm.mNormalResourcesOTP[attacker][resourceType]
				;
			currentAmount += temp*time;
			// No users means no pool, so resourceReductionPartialUse returns 0.
			if(Q.gm.mPortionUsesResource[attacker][resourceType]==0) {
				currentAmount=0;
			} else currentAmount /= Q.gm.mPortionUsesResource[attacker][resourceType];
			amount = -resourceReductionPartialUse(
				-resourceAmount, currentAmount);
		}
		double value = amount*
				Q.gm.mNormalResourceValues[attacker][resourceType]
				*Q.gm.mResourceValueMult[resourceType];
		return value;
	}
	public static double choiceAdjustment(double[] adjustments, double choiceMultBase) {
		double total = 0;
		
		for(double d : choiceAdjustments(adjustments,choiceMultBase)) {
			total += d;
		}
		return total;
	}

	public static double[] choiceAdjustmentWeights(double[] choices) {
		
		for (int c = 0; c < choices.length; c++) {
			if (choices[c] < 0)
				choices[c] = 0;
		}

		// decalre adjusted choices 
		double[] adjChoices = new double[choices.length];

		// loop through choices and find the max value
		double max = 0;
		double total = 0;
		for (double choice : choices) {
			if (choice > max) {
				max = choice;
			}
			total += choice;
		}

		// if the max value is 0 then just return 0s
		if (max == 0) {
			for (int c = 0; c < choices.length; c++) {
				adjChoices[c] = choices[c];
			}
			return adjChoices;
		}
		
		double finalTotal = 0;
		// square each choice and normalize so the weights sum to one
		for (int c = 0; c < choices.length; c++) {
			adjChoices[c] = choices[c]*choices[c];
			finalTotal += adjChoices[c];
		}
		for (int c = 0; c < choices.length; c++) {
			adjChoices[c] = adjChoices[c]/finalTotal;
		}
		return adjChoices;
	}
	/**
	 * Negative entries are clamped to zero in the caller's array, not in a copy.
	 */
	public static double[] choiceAdjustments(double[] choices, double choiceMultBase) {

		// make sure all choices are positive
		for (int c = 0; c < choices.length; c++) {
			if (choices[c] < 0)
				choices[c] = 0;
		}

		// decalre adjusted choices 
		double[] adjChoices = new double[choices.length];

		// loop through choices and find the max value
		double max = 0;
		double total = 0;
		for (double choice : choices) {
			if (choice > max) {
				max = choice;
			}
			total += choice;
		}

		// if the max value is 0 then just return 0s
		if (max == 0) {
			for (int c = 0; c < choices.length; c++) {
				adjChoices[c] = choices[c];
			}
			return adjChoices;
		}
		
		double finalTotal = 0;
		//now adjust each choice based on how high the max value was
		for (int c = 0; c < choices.length; c++) {
			adjChoices[c] = choices[c]*choices[c];
			finalTotal += adjChoices[c];
		}
		for (int c = 0; c < choices.length; c++) {
			// The squared shares sum to max. With choices {4,4}, each becomes 2, then choiceTypes
			// is 2 and the result is 2*base each.
			adjChoices[c] = adjChoices[c]/finalTotal*max;
		}
		
		// scale by choiceMultBase raised to log2 of the effective number of choices
		double choiceTypes = total / max;
		if(choiceTypes<1) choiceTypes=1;
		double mult = choiceMult(choiceTypes,choiceMultBase);
		for (int c = 0; c < adjChoices.length; c++) {
			adjChoices[c] *= mult;
		}
		return adjChoices;
	}
	/**
	 * Returns base^log2(n), so n=1 gives 1 and n=4 gives base².
	 */
	public static double choiceMult(double choiceTypes, double choiceMultBase) {
		double mult = choiceTypes;
		mult = Main.logBaseX(mult, 2);
		mult = Math.pow(choiceMultBase,mult);
		return mult;
	}
	/**
	 * Each use becomes odds 1/u-1, so 0.5 maps to 1. A near-zero use makes the combined result 0.
	 * This also mutates nothing here, because adjust is local.
	 */
	public static double maxUseCombo(double[] uses) {
		double[] adjust = new double[uses.length];
		
		for(int c = 0;c<adjust.length;c++) {
			if(Q.closeToZero(uses[c])) return 0;
			adjust[c] = 1/uses[c]-1;
		}	
		
		return 1/(choiceAdjustment(adjust,Q.gm.mNormalChoiceMult)+1);
	 }
	
	public static double getStartMPValueMult(int attacker) {
		double[] summonLives = {1/Q.gm.mNormalDeathsPerRoundIncludeSummonings[0]*
				Q.gm.mImpactDelayAdjustMult,1/Q.gm.mNormalDeathsPerRoundIncludeSummonings[1]*
				Q.gm.mImpactDelayAdjustMult};
		double tempEffectTime = 0;
		// The summon life is the mean of both factions' inverse death rates. tempEffectTime is 0,
		// so the numerator is delayMult(summonLife).
		double summonLife = (summonLives[1-attacker]+summonLives[attacker])/2;
		double mult = delayMult(summonLife-tempEffectTime/2);
	
		
		mult/=delayMult(summonLife/2);
		
		mult/=V.delayMultOverTime(V.normalLifeExpectancy(attacker));
		
		
		
		return mult;
	}
	/**
	 * With n live units, temp = 2n/(n+1). For n=1 both multipliers are 1. For n=3, temp is 1.5,
	 * giving 1.2 here and 0.8 for the distributed version.
	 */
	public static double concentratedDamageMult(int affected) {
		double temp = 2*normalLiveUnits(affected)/(normalLiveUnits(affected)+1);
		temp = 2*temp/(1+temp);
		return temp;
	}
	public static double distributedDamageMult(int affected) {
		double temp = 2*normalLiveUnits(affected)/(normalLiveUnits(affected)+1);
		temp = 2/(1+temp);
		return temp;
	}
	
	/**
	 * The score is capped at the map diagonal and its value falls linearly to half at that range.
	 * With a diagonal of 10, a score of 5 gives 3.75.
	 */
	public static double teleportPartialUse(double score) {
		double maxUsability = Math.sqrt(Q.gm.mMapWidth
				*Q.gm.mMapWidth+Q.gm.mMapHeight*Q.gm.mMapHeight);
		double useAtMaxRange = .5;
		
		if(score>maxUsability) score=maxUsability;
		double portion = score/maxUsability;
		double valueMult=1-portion*(1-useAtMaxRange);
		return score*valueMult;
		
	}
	
	public static double resourceReductionPartialUse(
			double amount, double averageResourceAmount) {
		// The current amount is modelled with a linearly decreasing density that
		// reaches zero at amountSpaceLimit; the result is the expected amount
		// actually removed when the resource can't go below zero.
		if(averageResourceAmount<=0) return 0;
		
		
		// The density is b - b²x/2 on [0, 2/b], which makes averageResourceAmount its median. With
		// an average of 1, the cap is about 3.41 and removing 1 yields about 0.736.
		double b = (2-Math.sqrt(2))/averageResourceAmount;
		double minus_a = -b*b/2;
		
		double amountSpaceLimit = -b/minus_a;
		
		// Amounts beyond the point where the density reaches zero are always fully covered, so
		// they are clamped.
		if(amount>amountSpaceLimit) amount = amountSpaceLimit;
		
		double probLess = amount*(b+minus_a*amount+b)/2;
		
		double probMore = 1-probLess;
		double conditionalAmount=0;
		if(probLess>0)
			conditionalAmount = (minus_a*amount*amount*amount/3+b/2*amount*amount)/probLess; 
		
			
		double averageResult = probMore*amount+conditionalAmount*probLess;
		
		
		return 
				averageResult;
	}
	public static double probStillAlive(double round, int faction) {
		return probStillAliveByHP(round,faction, Q.gm.mNormalHP[faction]*.75);
	}
	public static double probStillAliveByHP(double round, int faction, double hp) {
		return probStillAlive(round,faction,getLifeExpectancyByHP(hp,faction));
	}
	/**
	 * Survival falls linearly to zero at twice lifeExp, so lifeExp is the mean lifetime. With
	 * lifeExp 5, round 5 gives 0.5.
	 */
	public static double probStillAlive(double round, int faction, double lifeExp) {
		double orig = lifeExp*2;
		if(round>orig) return 0;
		else return (orig-round)/orig;
	}
	/**
	 * round must be positive, since the sum is divided by it.
	 */
	public static double probStillAliveOverTimeByHP(
			double round, int faction, double hp) {
		double probAlive = 0;
		for(double c = 0;c<Math.floor(round);c++) {
			probAlive+=V.probStillAliveByHP(c+.5,faction,hp);
		}
		double leftover = round-Math.floor(round);
		probAlive+=V.probStillAliveByHP(round-leftover/2,faction,hp)*leftover;
		probAlive/=round;
		return probAlive;
	}
	
	public static double delayMultOverTime(double round) {
		return delayMultOverTimeRange(0,round,-1,0);
	}
	public static double delayMultOverTime(double round, int faction) {
		return delayMultOverTimeRangeByHP(0,round, faction, Q.gm.mNormalHP[faction]*.75);
	}
	public static double delayMultOverTime(double round, int faction, double hp) {
		return delayMultOverTimeRangeByHP(0,round,faction,hp);
	}
	public static double delayMultOverTimeByLifeExpectancy(
			double round, int faction, double lifeExp) {
		return delayMultOverTimeRange(0,round,faction,lifeExp);
	}
	public static double delayMultOverTimeRangeByHP(
			double roundStart, double roundEnd, int faction, double hp) {
		return delayMultOverTimeRange(roundStart, roundEnd, faction,
				getLifeExpectancyByHP(hp,faction));
	}
	/**
	 * The average of delayMult sampled at the midpoint of each whole round, plus the leftover
	 * fraction sampled at its own midpoint. For 0 to 2.5, that is samples at 0.5 and 1.5, plus
	 * 2.25 weighted by 0.5, all divided by 2.5.
	 */
	public static double delayMultOverTimeRange(
			double roundStart, double roundEnd, int faction, double lifeExp) {
		if(roundStart==roundEnd) return delayMult(roundStart);
		double range = roundEnd-roundStart;
		double total = 0;
		double multAdd=0;
		for(double c = roundStart;c<roundStart+Math.floor(range);c++) {
			multAdd = delayMult(c+.5,faction,lifeExp);
			total += multAdd;
		}
		double leftover = range-Math.floor(range);
		multAdd = delayMult(roundEnd-leftover/2,faction,lifeExp);
		total+=multAdd*leftover;
		total/=range;
		return total;
	}
	public static double delayMult(double round) {
		return delayMult(round,-1,0);
	}
	public static double delayMult(double round, int faction) {
		double hp = 0;
		if(faction>=0) {
			hp = Q.gm.mNormalHP[faction]*.75;
		}
		return V.delayMultByHP(round, faction, hp);
	}
	public static double delayMultByHP(double round, int faction, double hp) {
		return delayMult(round,faction,getLifeExpectancyByHP(hp,faction));
	}
	/**
	 * Geometric per-round discount. Survival is applied only for faction >= 0.
	 */
	public static double delayMult(double round, int faction, double lifeExp) {
		double mult = Math.pow(
				mDelayOneTurnMult, round);
		if(faction>=0) {
			mult *= probStillAlive(round,faction,lifeExp);
		}
		return mult;
	}
}
