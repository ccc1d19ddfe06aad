import java.util.Vector;

public class V {
	//Frequently recalculated persistent data
	public static double[] mFriendToEnemyHP = new double[2];
	public static AverageTemp[] mAverageTemps;
	public static Vector<AverageTemp> mLastTempList;

	/**
	 * Stores, per resource, what one extra unit of it is worth to the hero: (value with the unit
	 * added minus value without) times the life expectancy. Only mResourceValues is written,
	 * because effectBased is true.
	 */
	public static void updateHeroResourceValues(HeroInTown hero, int sense){
		hero.mResourceValues = new double[Q.gm.mResourceDefs.size()];
		for(int i = 0; i < Q.gm.mResourceDefs.size(); i++){
			//calculate portion of value that is caused by the boost in resources
			//to get that, add one of the resource to the hero and take the difference, scaled by the life expectancy
			double[] boostValue = calcHeroValue(hero, sense, true, i, -1, -1);
			double[] normalValue = calcHeroValue(hero, sense, true, -1, -1, -1);
			double valueOfResource = (boostValue[0] - normalValue[0])*normalLifeExpectancy(sense);
			hero.mResourceValues[i] = valueOfResource;
		}
	}	
	
	/**
	 * The indices -1 mean "none". A passiveIndex or abilityIndex leaves that passive or ability
	 * out, and the valuers then get null instead of the hero. Only slots 0, 2-5 and 14-21 of the
	 * returned array are set.
	 */
	public static double[] calcHeroValue(HeroInTown hero, int sense, boolean effectBased, int extraResourceIndex, int passiveIndex, int abilityIndex){
		for(BuyableType bT : Q.gm.mBuyableTypes){
			if(bT.mBattleAbilitiesAvailable > 0 || bT.mRandomAbilities){
				// Once any buyable type grants battle or random abilities, the temp based
				// valuation replaces everything below.
				return calcHeroValueFromTemps(hero, sense, effectBased, extraResourceIndex, passiveIndex, abilityIndex);
			}
		}

		double aN = 0;
		double dN = 0;
		double dD = 0;
		
		
		//Effects

		if(effectBased == false){
			//initialize element usage values, 5 usage rows for each element
			hero.mElementUsage = new double[5][Q.gm.mElementNames.size()];
		}
		
		//Total related
		//Figure out portion used on allies versus offense and defernse
		double abilitiesPortionDiv = 0;
		double portionUsedOnAllies = 0;
		double damagePortion = 0;
		double damageAmount = 0;
		double healPortion = 0;
		double healAmount = 0;
		//passive effects
		
		for(int i = 0; i < hero.mPassiveEffects.size(); i++){
			if(i == passiveIndex){
				continue;
			}
			Effect effect = hero.mPassiveEffects.get(i);
			effect = effect.pretend();
			double[] valuerValue;
			if(passiveIndex == -1 && abilityIndex == -1) {
				valuerValue = ValuerEffect.calcEffectValue(effect, sense, sense, false, true, true, true, hero.mStartHP, 0,
						null, null, hero);
			} else {
				valuerValue = ValuerEffect.calcEffectValue(effect, sense, sense, false, true, true, true,  hero.mStartHP, 0,
						null, null, null);
			}

			// With effectBased true every passive counts as dN. Otherwise dD only grows from
			// positive [2] values, so a hero without them gets a value of 0.
			if(valuerValue[2] > 0 && effectBased == false){
				dD += valuerValue[2];
			} else {
				dN += valuerValue[5];
			}
			aN += valuerValue[4];
		}
		double[] abilityUsage = new double[hero.mAbilities.size()];
		double[] castableResources = new double[Q.gm.mResourceDefs.size()];
		double[] passiveFreeGeneration = new double[Q.gm.mResourceDefs.size()];
		

		if(effectBased == false){
			hero.mResourcesOTP = new double[Q.gm.mResourceDefs.size()];
		}
		for(int i = 0; i < hero.mPassiveEffects.size(); i++){
			if(i == passiveIndex){
				continue;
			}
			Effect effect = hero.mPassiveEffects.get(i);
			effect = effect.pretend();
			double[] resourcesThisTime = ValuerEffect.calcEffectResources(effect.mEffectTemplate, effect, sense, sense);
			double[] resourcesFractionOTPThisTime = ValuerEffect.calcEffectResourcesOTP(effect.mEffectTemplate, effect, sense, sense);
			for(int n = 0; n < castableResources.length; n++){
				// Example: 10 resources with OTP fraction 0.3 give 3 over time plus 7 times the
				// start multiplier.
				double resourcesOTPThisTime = resourcesThisTime[n]*resourcesFractionOTPThisTime[n];
				double resourcesStartThisTime = resourcesThisTime[n]*(1 - resourcesFractionOTPThisTime[n]);
				double totalResources = resourcesOTPThisTime + resourcesStartThisTime*getStartMPValueMult(sense);
				castableResources[n] += totalResources;
				if (effectBased == false){
					hero.mResourcesOTP[n] += resourcesFractionOTPThisTime[n]*resourcesThisTime[n];
				}
				//passives that adjust shared resources
				if (effect.mEffectTemplate.isPassiveSharedResAdjust()){
					passiveFreeGeneration[n] += totalResources;
				}
			}
			
		}
		//For the extra resource calculation
		if(extraResourceIndex >= 0){
			// The extra unit is added after the OTP amounts are summed but before they are
			// divided, so it lowers the OTP share and never counts as passive free generation.
			castableResources[extraResourceIndex] += 1;
		}
		for(int i = 0; i < castableResources.length; i++){
			if(castableResources[i] != 0 && effectBased == false){
				hero.mResourcesOTP[i] /= castableResources[i];
			}
		}
		
		//Total values
		if(effectBased == false){
			hero.mTotalResources = new double[Q.gm.mResourceDefs.size()];
		}
		double[] totalResources = new double[Q.gm.mResourceDefs.size()];
		for(int i = 0; i < castableResources.length; i++){
			if(effectBased == false){
				hero.mTotalResources[i] += castableResources[i];
			}
			totalResources[i] += castableResources[i];
		}
		
		
		@SuppressWarnings("unchecked")
		Vector<Ability>[] abilities = new Vector[Q.gm.mResourceDefs.size()+1];
		for(int i = 0; i < abilities.length; i++){
			abilities[i] = new Vector<Ability>();
		}
		double[][] abilityValuerValues = new double[hero.mAbilities.size()][];
		for(int i = 0; i < hero.mAbilities.size(); i++){
			if(i == abilityIndex){
				continue;
			}
			Ability newAbility = hero.mAbilities.get(i);
			if(passiveIndex == -1 && abilityIndex == -1) {
				abilityValuerValues[i] = ValuerAbility.calcAbilityValue(newAbility, sense, false, null, null, hero);
			} else {
				abilityValuerValues[i] = ValuerAbility.calcAbilityValue(newAbility, sense, false, null, null, null);
			}
			//grouped by the first resource the ability costs, the last group holds abilities without a cost
			boolean noResource = true;
			for(int x = 0; x < Q.gm.mResourceDefs.size(); x++){
				if(newAbility.mFloats[7+x] > 0){
					Sorter.addSorted(newAbility, abilities[x], sense);
					noResource = false;
					break;
				}
			}
			if(noResource){
				Sorter.addSorted(newAbility, abilities[Q.gm.mResourceDefs.size()], sense);
			}
		}

		double usage = 1;
		Ability lastAbility = null;
		// Greedy split of a total usage of 1: take the most valuable remaining ability and cap it
		// by [11] and by what resource generation can sustain. Abilities whose [6] is not above 0
		// are never picked, and every pick is removed, so the loop ends.
		while(usage > 0.0001){
			//pick the most valuable of the top abilities of each group
			Ability highest = null;
			double highestValue = 0;
			for(int i = 0; i < abilities.length; i++){
				if(abilities[i].size() > 0){
					Ability u = abilities[i].get(abilities[i].size()-1);
					double[] abilityValue = abilityValuerValues[hero.mAbilities.indexOf(u)];
					if(abilityValue[6] > highestValue){
						highest = u;
						highestValue = abilityValue[6];
					}
				}
			}
			if(highest == null){
				break;
			}
			//since we will be using it, not likely this ability again
			for(int i = 0; i < abilities.length; i++){
				if(abilities[i].size() > 0){
					abilities[i].remove(highest);
				}
			}
			double[] highestAbilityValue = abilityValuerValues[hero.mAbilities.indexOf(highest)];
			
			double maxUsage = highestAbilityValue[11];
			
			//resource constraints, is our rate of generation high enough to handle our usage.
			double maxGenerationUsage = 1;
			for(int i = 0; i < Q.gm.mResourceDefs.size(); i++){
				double costNormal = highest.mFloats[7 + i];
				if(costNormal > 0){
					double availableResources = castableResources[i];
					// Share of use that the resource can sustain, kept to at most 1. Example:
					// mFloats[1]/mRoundTime = 2, 10 available, cost 5, [9] = 1, life expectancy 4
					// gives 2*10/5/1/4 = 1.
					double maybeUsage = (highest.mFloats[1]/Q.gm.mRoundTime)*availableResources/costNormal/highestAbilityValue[9]/normalLifeExpectancy(sense);
					if(maybeUsage > 1){
						maybeUsage = 1;
					}
					if(maybeUsage < maxGenerationUsage){
						maxGenerationUsage = maybeUsage;
					}
				}
			}
			int indexAbility = hero.mAbilities.indexOf(highest);
			abilityUsage[indexAbility] = usage;
			if(maxUsage < abilityUsage[indexAbility]){
				abilityUsage[indexAbility] = maxUsage;
			}
			
			if(maxGenerationUsage < abilityUsage[indexAbility]){
				abilityUsage[indexAbility] = maxGenerationUsage;
			}
			usage = usage - abilityUsage[indexAbility];

			//updating
			lastAbility = highest;
			for(int i = 0; i < Q.gm.mResourceDefs.size(); i++){
				float costNormal = highest.mFloats[7 + i];
				if(costNormal > 0){
					
					// Inverse of the sustain formula above: usage at that limit uses up exactly
					// the available amount, so later picks see less of the resource.
					double numberLand = costNormal*abilityUsage[indexAbility]*normalLifeExpectancy(sense)*highestAbilityValue[9]/(highest.mFloats[1]/Q.gm.mRoundTime);
					castableResources[i] -= numberLand;
				}
			}
		}
		
		
		//Abilities
		double abilitiesValue = 0;
		double damageEffectsPerSec = 0;
		for(int i = 0; i < hero.mAbilities.size(); i++){
			if(i == abilityIndex){
				continue;
			}
			
			Ability ability = hero.mAbilities.get(i);
			AbilityT template = ability.mAbilityTemplate;
			double[] abilityValue = abilityValuerValues[i];

			
			// Abilities the loop never picked keep usage 0 and add nothing.
			double howMuchThisAbilityIsUsed = abilityUsage[i];

			aN += abilityValue[4]*howMuchThisAbilityIsUsed;
			dN += abilityValue[5]*howMuchThisAbilityIsUsed;
			damageEffectsPerSec += abilityValue[19]*howMuchThisAbilityIsUsed;

			if(effectBased == false){
				//elements collected
				for(int x = 0; x < Q.gm.mElementNames.size(); x++){
					for(int u = 0; u < 5; u++){
						if(u != 4){
							// Rows 0-3 are weighted by value and usage and later divided into
							// value-weighted averages. Row 4 is weighted by usage only and never
							// normalized.
							hero.mElementUsage[u][x] += template.mElementUsage[u][x]*abilityValue[6]*howMuchThisAbilityIsUsed;
						}
					}
			
					hero.mElementUsage[4][x] += template.mElementUsage[4][x]*howMuchThisAbilityIsUsed;
				}
			}
			abilitiesValue += abilityValue[6]*howMuchThisAbilityIsUsed;
			//Extra bonuses from healing and doing damage (that it is good at)
			healPortion += abilityValue[15]*abilityValue[6]*howMuchThisAbilityIsUsed;
			// Divided later by healPortion, this gives the average [21] weighted by
			// [15]*[6]*usage. Damage below works the same way with [16] and [20].
			healAmount += abilityValue[21]*abilityValue[15]*abilityValue[6]*howMuchThisAbilityIsUsed;
			//doing damage
			damagePortion += abilityValue[16]*abilityValue[6]*howMuchThisAbilityIsUsed;
			damageAmount += abilityValue[20]*abilityValue[16]*abilityValue[6]*howMuchThisAbilityIsUsed;
			
			portionUsedOnAllies += abilityValue[17]*abilityValue[6]*howMuchThisAbilityIsUsed;			
			abilitiesPortionDiv += abilityValue[6]*howMuchThisAbilityIsUsed;
		}
		
		//share of the last picked ability in the value of all abilities
		double actionPortion = 0;
		// Only set when almost all usage has been handed out, below the configured remainder.
		if(lastAbility != null && abilitiesValue != 0 && usage < Q.gm.mMaxAbilityUsageLeftForActionPortion){
			double[] lastAbilityValue = abilityValuerValues[hero.mAbilities.indexOf(lastAbility)];
			actionPortion = lastAbilityValue[6]/abilitiesValue;
		}
		
		//player heroes are scaled by the normal player skill multiplier
		if(sense == 0 && effectBased == false){
			aN = aN*Q.gm.mNormalPlayerSkillMult;
			dN = dN*Q.gm.mNormalPlayerSkillMult;
		}
		
		//calc overall value of hero, defense weighted by the friend to enemy hp ratio
		double value = (aN + dN*mFriendToEnemyHP[sense])*dD;
		double activeValue = aN + dN*mFriendToEnemyHP[sense];
		//we don't care about the defensive difference
		if(effectBased == true){
			value = activeValue;
		}
		
		if(abilitiesPortionDiv != 0){
			//normalize the element usage
			if(effectBased == false){
				for(int i = 0; i < Q.gm.mElementNames.size(); i++){
					for(int x = 0; x < 5; x++){
						if(x != 4){
							hero.mElementUsage[x][i] = hero.mElementUsage[x][i]/abilitiesPortionDiv;
						}
					}
				}
			}
			if(healPortion != 0){
				healAmount = healAmount/healPortion;
			}
			healPortion = healPortion/abilitiesPortionDiv;
			if(damagePortion != 0){
				damageAmount = damageAmount/damagePortion;
			}
			damagePortion = damagePortion/abilitiesPortionDiv;
		}
		//Ally usage
		if(abilitiesPortionDiv != 0){
			portionUsedOnAllies = portionUsedOnAllies/(abilitiesPortionDiv);
		}
		
		//portion of the active value that comes from passive shared resource generation
		
		double totalValueOfPassiveShared = 0;
		for(int i = 0; i < Q.gm.mResourceDefs.size(); i++){
			totalValueOfPassiveShared += passiveFreeGeneration[i]*Q.gm.mNormalResourceValues[0][i];
		}
		double normPassFree = totalValueOfPassiveShared/normalLifeExpectancy(sense)/activeValue;
		// The passive share is kept within 0 to 1.
		if(normPassFree > 1){
			normPassFree = 1;
		}
		if(normPassFree < 0){
			normPassFree = 0;
		}
		
		double[] valuerValue = new double[22];
		valuerValue[0] = value;
		valuerValue[2] = dD;
		valuerValue[3] = activeValue;
		valuerValue[4] = aN;
		valuerValue[5] = dN;
		valuerValue[14] = actionPortion;
		valuerValue[15] = healPortion;
		valuerValue[16] = damagePortion;
		valuerValue[17] = portionUsedOnAllies;
		valuerValue[18] = normPassFree;
		valuerValue[19] = damageEffectsPerSec;
		valuerValue[20] = damageAmount;
		valuerValue[21] = healAmount;
		
		if(effectBased == false){
			hero.mValuerValue = valuerValue;
		}

		return valuerValue;
	}

	/**
	 * The build goes in this order: one copy of the average temp for every hero slot of each
	 * ability granting type, then a temp for each passive and each ability. Here passiveIndex and
	 * abilityIndex only replace the hero passed into the temps with null.
	 */
	public static double[] calcHeroValueFromTemps(HeroInTown hero, int sense, boolean effectBased, int extraResourceIndex, int passiveIndex, int abilityIndex){
		Vector<AverageTemp> temps = new Vector<AverageTemp>();
		//one average temp for each hero slot of every buyable type that grants battle abilities
		for(int i = 0; i < Q.gm.mBuyableTypes.size(); i++){
			BuyableType bT = Q.gm.mBuyableTypes.get(i);
			if(bT.mBattleAbilitiesAvailable > 0 || bT.mRandomAbilities){
				for(int x = 0; x < bT.mSlotsPerHero; x++){
					temps.add(mAverageTemps[i].applyMult(1.0));
				}
			}
		}
		HeroInTown heroToPassIn = hero;
		if(passiveIndex != -1 || abilityIndex != -1){
			heroToPassIn = null;
		}
		for(int i = 0; i < hero.mPassiveEffects.size(); i++){
			Effect effect = hero.mPassiveEffects.get(i);
			temps.add(createPassiveTemp(effect, heroToPassIn, hero.mStartHP));
		}
		for(int i = 0; i < hero.mAbilities.size(); i++){
			Ability ability = hero.mAbilities.get(i);
			temps.add(createAbilityTemp(ability, heroToPassIn));
		}
		double[] valuerValue = calcHeroTempValue(temps, false, true, effectBased, extraResourceIndex, null);
		if(effectBased == false){
			hero.mValuerValue = valuerValue;
			// Reads the shared static mLastTempList right after the temp valuation.
			hero.mElementUsage = calcHeroLastTempListElementUsage(mLastTempList);
		}
		// Same resource split as calcHeroValue, but mTotalResources is assigned rather than added
		// to, and valuerValue[18] is replaced.
		if(effectBased == false){
			double[] castableResources = new double[Q.gm.mResourceDefs.size()];
			double[] passiveFreeGeneration = new double[Q.gm.mResourceDefs.size()];
			hero.mResourcesOTP = new double[Q.gm.mResourceDefs.size()];
			for(int i = 0; i < hero.mPassiveEffects.size(); i++){
				if(i == passiveIndex){
					continue;
				}
				Effect effect = hero.mPassiveEffects.get(i);
				effect = effect.pretend();
				double[] resourcesThisTime = ValuerEffect.calcEffectResources(effect.mEffectTemplate, effect, sense, sense);
				double[] resourcesFractionOTPThisTime = ValuerEffect.calcEffectResourcesOTP(effect.mEffectTemplate, effect, sense, sense);
				for(int n = 0; n < castableResources.length; n++){
					double resourcesStartThisTime = resourcesThisTime[n]*(1 - resourcesFractionOTPThisTime[n]);
					double resourcesOTPThisTime = resourcesThisTime[n]*resourcesFractionOTPThisTime[n];
					double totalResources = resourcesOTPThisTime + resourcesStartThisTime*getStartMPValueMult(sense);
					castableResources[n] += totalResources;
					hero.mResourcesOTP[n] += resourcesFractionOTPThisTime[n]*resourcesThisTime[n];
					//passives that adjust shared resources
					if (effect.mEffectTemplate.isPassiveSharedResAdjust()){
						passiveFreeGeneration[n] += totalResources;
					}
				}
			}
			//For the extra resource calculation
			if(extraResourceIndex >= 0){
				castableResources[extraResourceIndex] += 1;
			}
			for(int i = 0; i < castableResources.length; i++){
				if(castableResources[i] != 0){
					hero.mResourcesOTP[i] /= castableResources[i];
				}
			}
			hero.mTotalResources = new double[Q.gm.mResourceDefs.size()];
			for(int i = 0; i < castableResources.length; i++){
				hero.mTotalResources[i] = castableResources[i];
			}
			
			//portion of the active value that comes from passive shared resource generation
			double totalValueOfPassiveShared = 0;
			for(int i = 0; i < Q.gm.mResourceDefs.size(); i++){
				totalValueOfPassiveShared += passiveFreeGeneration[i]*Q.gm.mNormalResourceValues[0][i];
			}
			// Divides by the active value from the temp valuation.
			double normPassFree = totalValueOfPassiveShared/normalLifeExpectancy(sense)/valuerValue[3];
			if(normPassFree > 1){
				normPassFree = 1;
			} else if(normPassFree < 0){
				normPassFree = 0;
			}
			valuerValue[18] = normPassFree;
		}
		return valuerValue;
	}

}
