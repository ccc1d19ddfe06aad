/**
 * Computes a 22-slot value array for an ability or ability template on behalf of one faction, and
 * provides the target-count, range and travel-time geometry that this valuation relies on. The
 * main calcAbilityValue first returns a per-faction cached array when allowed. Otherwise it values
 * every effect for both factions through ValuerEffect.calcEffectValue, picks a target faction and
 * estimates targets with calcAreaTargets, which builds on baseRadiusTargets and baseChainTargets.
 * It then limits use by cooldown, resources, corpses, uses and per-effect limits, and turns the
 * per-use value into per-round figures. Along the way it writes mTargetFaction and mElementUsage
 * on the template and slot 17 of the effects' cached arrays. The other overloads forward to it
 * with null for the arguments they lack.
 */
public class ValuerAbility {
	/**
	 * Forwards with no Ability and no carrier, so the result is read from or written to the
	 * template's mValuerValue slot for friendFaction unless recalculate is true.
	 */
	public static double[] calcAbilityValue( AbilityT abilityT, int friendFaction, boolean recalculate ) {
		return calcAbilityValue( abilityT, null, friendFaction, recalculate, null, null, null );
	}
	
	/**
	 * Values an Ability through its own template. With an Ability present the main method may read
	 * the Ability's caches, but it stores no result array in any cache.
	 */
	public static double[] calcAbilityValue( Ability ability, int friendFaction, boolean recalculate ) {
		return calcAbilityValue( ability.mAbilityTemplate, ability, friendFaction, recalculate, null, null, null );
	}
	
	/**
	 * Same as the first overload but with an explicit Ability. When ability is non-null, its
	 * mAbilityTemplate replaces the abilityT argument once the cache check has passed.
	 */
	public static double[] calcAbilityValue( AbilityT abilityT, Ability ability, int friendFaction, boolean recalculate ) {
		return calcAbilityValue( abilityT, ability, friendFaction, recalculate, null, null, null );
	}
	
	/**
	 * Carrier-aware form for an Ability. A non-null monster or heroArmorT switches cache reads to
	 * mInsideValuerValue, and a non-null heroIT disables cache reads entirely.
	 */
	public static double[] calcAbilityValue( Ability ability, int friendFaction, boolean recalculate, MonsterType monster, HeroArmorT heroArmorT, HeroInTown heroIT ) {
		return calcAbilityValue( ability.mAbilityTemplate, ability, friendFaction, recalculate, monster, heroArmorT, heroIT );
	}
	
	/**
	 * Carrier-aware form for a template alone. Of the two carrier-aware forwarding overloads, only
	 * this one can lead to a stored result, and only when heroIT is null and recalculate is false.
	 */
	public static double[] calcAbilityValue( AbilityT abilityT, int friendFaction, boolean recalculate, MonsterType monster, HeroArmorT heroArmorT, HeroInTown heroIT ) {
		return calcAbilityValue( abilityT, null, friendFaction, recalculate, monster, heroArmorT, heroIT );
	}
	
	/**
	 * Returns 22 doubles. Slot 0 is the total value, 1 the converted amount and 3 the active
	 * value. Slots 4 and 5 are per-round offense and defense after travel and range, 6 the
	 * pre-cost value, 7 the per-use value, 8 the cost and 9 the travel multiplier. Slot 10 is the
	 * final target count and 11 to 13 are max-use figures. Slots 15 and 16 are the heal and damage
	 * portions, 17 the portion used on allies, 19 the damaging effects count, and 20 and 21 the
	 * damage and heal amounts. friendFaction must be 0 or 1, because every two-slot array is
	 * indexed by it and by 1 - friendFaction.
	 */
	public static double[] calcAbilityValue( AbilityT abilityT, Ability ability, int friendFaction, boolean recalculate, MonsterType monster, HeroArmorT heroArmorT, HeroInTown heroIT ) {
		if ( abilityT.mName != null && abilityT.mName.equals( "Sword" ) && monster != null && monster.mName.equals( "Swordsman" ) && friendFaction == 1 ) {
			int x = 5;
		}
		// Cache reads are skipped when recalculate is true or a hero in town is given. With an
		// Ability, only the Ability's own caches are consulted, never the template's. When a
		// monster or hero armor is given, the inside cache is used instead of the plain one. A
		// null slot falls through to the full computation.
		if ( !recalculate && heroIT == null ) {
			if ( ability != null ) {
				if ( monster == null && heroArmorT == null ) {
					if ( ability.mValuerValue[friendFaction] != null ) {
						return ability.mValuerValue[friendFaction];
					}
				} else {
					if ( ability.mInsideValuerValue[friendFaction] != null ) {
						return ability.mInsideValuerValue[friendFaction];
					}
				}
			} else {
				if ( monster == null && heroArmorT == null ) {
					if ( abilityT.mValuerValue[friendFaction] != null ) {
						return abilityT.mValuerValue[friendFaction];
					}
				} else {
					if ( abilityT.mInsideValuerValue[friendFaction] != null ) {
						return abilityT.mInsideValuerValue[friendFaction];
					}
				}
			}
		}
		
		// Remembers whether debug output was on at entry. The global flag is switched off while
		// effects are valued, switched on only around the second effect pass and the report, and
		// switched on again at the end.
		boolean debug = false;
		if ( V.mDebugOutOn ) {
			debug = true;
		}
		
		// Factions are 0 and 1, so subtracting from 1 gives the other side.
		int enemyFaction = 1 - friendFaction;
		
		// kOff and kDef pick the offense or defense row. kFriend and kEnemy pick which faction's
		// effect values a row came from. kSummon through kTotal name the six category slots
		// counted by kIndexCount. Because kFriend is 0, later tests of friendFaction == kFriend
		// hold only for faction 0.
		int kOff = 0;
		int kDef = 1;
		int kFriend = 0;
		int kEnemy = 1;
		int kSummon = 0;
		int kHeal = 1;
		int kPositive = 2;
		int kNegative = 3;
		int kOther = 4;
		int kTotal = 5;
		int kIndexCount = 6;
		
		// Move speed defaults to the faction's normal speed and is replaced by the first non-null
		// carrier's speed, checked in the order monster, hero armor, hero in town. It is handed on
		// to rangeTravelTime.
		float moveSpeed = (float)Q.gm.mNormalMoveSpeed[friendFaction];
		if ( monster != null ) {
			moveSpeed = monster.mMoveSpeed;
		} else if ( heroArmorT != null ) {
			moveSpeed = heroArmorT.mMoveSpeed;
		} else if ( heroIT != null ) {
			moveSpeed = heroIT.mMoveSpeed;
		}
		
		MonsterType monsterSelf = null;
		HeroArmorT heroArmorTSelf = null;
		HeroInTown heroITSelf = null;
		
		// From here on, abilityT is the Ability's own template. Later loops index ability.mEffects
		// by positions taken from abilityT.mEffectsT, so both lists must have the same length.
		if ( ability != null ) {
			abilityT = ability.mAbilityTemplate;
		}
		
		// The carrier is passed to effect valuation as the self unit only for target type 3. For
		// every other type, the three self references stay null.
		if ( abilityT.mTargetType == 3 ) {
			monsterSelf = monster;
			heroArmorTSelf = heroArmorT;
			heroITSelf = heroIT;
		}
		
		// Meaning of each slot, going by its use below: 0 acts as cooldown, 1 as time cost per
		// use, 2 as sacrifice amount and 3 as number of uses. Slots 4, 5 and 6 act as range,
		// radius and chain range, and slots from 7 on hold one cost per resource definition. An
		// Ability's own floats are used instead of the template's.
		float[] floats;
		if ( ability != null ) {
			floats = ability.mFloats;
		} else {
			floats = abilityT.mFloats;
		}
		
		// An ability with no effect templates returns a zero array of 22 slots. That array is
		// cached under the same conditions as a computed result, and the debug flag is not
		// touched.
		if ( abilityT.mEffectsT.size() == 0 ) {
			double[] finalValue = new double[22];
			
			if ( !recalculate && heroIT == null && ability == null ) {
				if ( monster == null && heroArmorT == null ) {
					abilityT.mValuerValue[friendFaction] = finalValue;
				} else {
					abilityT.mInsideValuerValue[friendFaction] = finalValue;
				}
			}
			
			return finalValue;
		}
		
		if ( debug ) {
			V.mDebugOutOn = false;
		}
		
		// effectValues[faction][effect] holds each effect's value array as seen by friendFaction
		// when applied to that faction. The outer index is the faction number itself, not kFriend
		// or kEnemy.
		double[][][] effectValues = new double[2][abilityT.mEffectsT.size()][];
		int resourceAdjustIndex = -1;
		
		// Each effect is first converted by pretend(), and the pretended object is what gets
		// valued and stored. The calls on the original, made only when pretend() returns another
		// object, have their results discarded here. resourceAdjustIndex keeps the first index
		// other than -1 in effect order, the same rule getResourceAdjustIndex applies.
		if ( ability != null ) {
			for ( int index = 0; index < ability.mEffects.size(); index++ ) {
				Effect originalEffect = ability.mEffects.get( index );
				Effect effect = originalEffect.pretend();
				
				double[] friendEffectValue = ValuerEffect.calcEffectValue( effect, friendFaction, friendFaction, recalculate, false, false, false, 0d, 0d, monsterSelf, heroArmorTSelf, heroITSelf );
				double[] enemyEffectValue = ValuerEffect.calcEffectValue( effect, friendFaction, enemyFaction, recalculate, false, false, false, 0d, 0d, monsterSelf, heroArmorTSelf, heroITSelf );
				if ( effect != originalEffect ) {
					ValuerEffect.calcEffectValue( originalEffect, friendFaction, friendFaction, recalculate, false, false, false, 0d, 0d, monsterSelf, heroArmorTSelf, heroITSelf );
					ValuerEffect.calcEffectValue( originalEffect, friendFaction, enemyFaction, recalculate, false, false, false, 0d, 0d, monsterSelf, heroArmorTSelf, heroITSelf );
				}
				
				effectValues[friendFaction][index] = friendEffectValue;
				effectValues[enemyFaction][index] = enemyEffectValue;
				
				if ( effect.getResourceAdjustIndex() != -1 && resourceAdjustIndex == -1 ) {
					resourceAdjustIndex = effect.getResourceAdjustIndex();
				}
			}
		} else {
			for ( int index = 0; index < abilityT.mEffectsT.size(); index++ ) {
				EffectT originalEffectT = abilityT.mEffectsT.get( index );
				EffectT effectT = originalEffectT.pretend();
				
				double[] friendEffectValue = ValuerEffect.calcEffectValue( effectT, friendFaction, friendFaction, recalculate, false, false, false, 0d, 0d, monsterSelf, heroArmorTSelf, heroITSelf );
				double[] enemyEffectValue = ValuerEffect.calcEffectValue( effectT, friendFaction, enemyFaction, recalculate, false, false, false, 0d, 0d, monsterSelf, heroArmorTSelf, heroITSelf );
				if ( effectT != originalEffectT ) {
					ValuerEffect.calcEffectValue( originalEffectT, friendFaction, friendFaction, recalculate, false, false, false, 0d, 0d, monsterSelf, heroArmorTSelf, heroITSelf );
					ValuerEffect.calcEffectValue( originalEffectT, friendFaction, enemyFaction, recalculate, false, false, false, 0d, 0d, monsterSelf, heroArmorTSelf, heroITSelf );
				}
				
				effectValues[friendFaction][index] = friendEffectValue;
				effectValues[enemyFaction][index] = enemyEffectValue;
				
				if ( effectT.getResourceAdjustIndex() != -1 && resourceAdjustIndex == -1 ) {
					resourceAdjustIndex = effectT.getResourceAdjustIndex();
				}
			}
		}
		
		//Target Faction
		int targetFaction = 0;
		
		// Types 2, 3 and 5 aim at friends; types 1 and 4 aim at enemies. Types 0 and 6 compare the
		// summed slot-0 value on friends with the negated sum on enemies, and pick enemies only
		// when that is strictly larger. Example: friend sum 3 and enemy sum -5 give 5 > 3, so
		// enemies. Any other type leaves the faction at 0.
		switch ( abilityT.mTargetType ) {
			case 2:
			case 3:
			case 5:
				targetFaction = friendFaction;
				break;
			case 1:
			case 4:
				targetFaction = enemyFaction;
				break;
			case 0:
			case 6:
				double[] effectsTotalValueByFaction = new double[2];
					
				int effectCount;
				if ( ability != null ) {
					effectCount = ability.mEffects.size();
				} else {
					effectCount = abilityT.mEffectsT.size();
				}
					
				for ( int index = 0; index < effectCount; index++ ) {
					double[] friendEffectValue = effectValues[friendFaction][index];
					double[] enemyEffectValue = effectValues[enemyFaction][index];
						
					effectsTotalValueByFaction[friendFaction] += friendEffectValue[0];
					effectsTotalValueByFaction[enemyFaction] -= enemyEffectValue[0];
				}
					
				if ( effectsTotalValueByFaction[enemyFaction] > effectsTotalValueByFaction[friendFaction] ) {
					targetFaction = enemyFaction;
				} else {
					targetFaction = friendFaction;
				}
	
				break;
		}
		
		// The chosen faction is recorded on the template for this friendFaction, even when an
		// Ability was passed.
		abilityT.mTargetFaction[friendFaction] = targetFaction;
		
		// With debug on, effects are valued again against the chosen faction with recalculate
		// forced true, so their own debug output appears. Those results are not kept.
		if ( debug ) {
			V.mDebugOutOn = true;
			
			if ( ability != null ) {
				for ( Effect effect : ability.mEffects ) {
					ValuerEffect.calcEffectValue( effect, friendFaction, targetFaction, true, false, false, false, 0d, 0d, monsterSelf, heroArmorTSelf, heroITSelf );
				}
			} else {
				for ( EffectT effectT : abilityT.mEffectsT ) {
					ValuerEffect.calcEffectValue( effectT, friendFaction, targetFaction, true, false, false, false, 0d, 0d, monsterSelf, heroArmorTSelf, heroITSelf );
				}
			}
			
			V.mDebugOutOn = false;
		}
		
		//Targets
		double targetQuality = 0d;
		double numTargets = 0d;
		double wrongFactionTargets = 0d;
		double rangeMult = 1d;
		double travelTimeActual;
		// Unless corpses are consumed, types 3 to 6 use fixed target counts with zero travel time
		// and rangeMult 1. Type 3 counts one target. Types 4 and 5 count scaled live enemies or
		// friends, and type 5 drops the caster when it cannot hit itself. Type 6 counts the target
		// side, puts the whole other side into wrongFactionTargets, and takes the caster out of
		// whichever side is its own.
		if ( ( abilityT.mConsumeCorpse == false ) && ( abilityT.mTargetType == 3 || abilityT.mTargetType == 5
				|| abilityT.mTargetType == 4 || abilityT.mTargetType == 6 ) ) {
			travelTimeActual = 0d;
			
			switch ( abilityT.mTargetType ) {
				case 3:
					targetQuality = V.mDistributedDamageMult[targetFaction] * Q.gm.mSelfOnlyTargetQualityMult[friendFaction];
					numTargets = 1d;
					break;
				case 4:
					targetQuality = V.mDistributedDamageMult[targetFaction];
					numTargets = V.normalLiveUnits( enemyFaction ) * Q.gm.mNumTargetsLiveUnitsMult[friendFaction][targetFaction];
					break;
				case 5:
					targetQuality = V.mDistributedDamageMult[targetFaction];
					
					numTargets = V.normalLiveUnits( friendFaction ) * Q.gm.mNumTargetsLiveUnitsMult[friendFaction][targetFaction];
					if ( abilityT.cantHitSelf() ) {
						numTargets -= 1d;
					}
					break;
				case 6:
					targetQuality = V.mDistributedDamageMult[targetFaction];
					
					numTargets = V.normalLiveUnits( targetFaction ) * Q.gm.mNumTargetsLiveUnitsMult[friendFaction][targetFaction];
					wrongFactionTargets = V.normalLiveUnits( 1 - targetFaction );
					if ( abilityT.cantHitSelf() ) {
						if ( targetFaction == friendFaction ) {
							numTargets -= 1d;
						} else {
							wrongFactionTargets -= 1d;
						}
					}
					break;
			}
		} else {
			// Otherwise targets come from area geometry. If an effect adjusts a resource, each
			// side counts only the portion of units using that resource. Range plus radius, scaled
			// by mRangeAdjustRadiusMult, sets both rangeMult and the travel time.
			double liveUnitsMult = 1d;
			double wrongFactionLiveUnitsMult = 1d;
			
			if ( resourceAdjustIndex != -1 ) {
				liveUnitsMult = Q.gm.mPortionUsesResource[targetFaction][resourceAdjustIndex];
				wrongFactionLiveUnitsMult = Q.gm.mPortionUsesResource[1 - targetFaction][resourceAdjustIndex];
			}
			
			rangeMult = rangeMult( floats[4] + floats[5] * Q.gm.mRangeAdjustRadiusMult, friendFaction, abilityT.mThroughWalls );
			travelTimeActual = rangeTravelTime( floats[4] + floats[5] * Q.gm.mRangeAdjustRadiusMult, friendFaction, abilityT.mThroughWalls, true, moveSpeed );
			
			// calcAreaTargets returns {targets, target quality, wrong-faction targets}.
			// targetFactionOnly is true for every type except 0.
			double[] areaTargets = calcAreaTargets( floats[4], floats[5], floats[6], friendFaction, targetFaction, abilityT.mTargetType != 0, abilityT.mThroughWalls, abilityT.mConsumeCorpse, abilityT.cantHitSelf(), liveUnitsMult, wrongFactionLiveUnitsMult, Q.gm.mNumTargetsLiveUnitsMult[friendFaction][targetFaction] );
			numTargets = areaTargets[0];
			targetQuality = areaTargets[1];
			wrongFactionTargets = areaTargets[2];
			
			// For one friendly target when self-hits are allowed, mult2 is the value factor
			// q·n·S/(T+S), with S the normal staying time. V.choiceAdjustment blends mult2 with
			// the distributed-damage multiplier, and the travel time is solved back from the
			// blended factor, clamped at 0. The solved time is then scaled by solved/old. Example:
			// a solved time of 2 against an old time of 4 becomes 1.
			if ( targetFaction == friendFaction && numTargets <= 1 && abilityT.mConsumeCorpse == false && abilityT.cantHitSelf() == false ) {
				double oldTravelTimeActual = travelTimeActual;
				double mult1 = V.mDistributedDamageMult[targetFaction];
				double mult2 = targetQuality * numTargets * Q.gm.mNormalStayingTime[friendFaction] / ( travelTimeActual + Q.gm.mNormalStayingTime[friendFaction] );
				double resultMult = V.choiceAdjustment( new double[] { mult1, mult2 }, Q.gm.mNormalChoiceMult );
				travelTimeActual = targetQuality * numTargets * Q.gm.mNormalStayingTime[friendFaction]	/ resultMult	- Q.gm.mNormalStayingTime[friendFaction];
				
				if ( travelTimeActual < 0d ) {
					travelTimeActual = 0d;
				}
				
				if ( oldTravelTimeActual != 0d ) {
					travelTimeActual = travelTimeActual * travelTimeActual / oldTravelTimeActual;
				}
			}
		}
		
		// Summon and resurrection abilities replace range and travel handling. When they consume a
		// corpse, they pay travel to the corpse's range, scaled by
		// mTargetAllyOrCorpseTravelTimeMult, and get no range bonus. Otherwise travel and range
		// penalties are dropped and a bonus is added for the walking time saved by appearing at
		// range.
		double[] summonOrResRangeBonus = new double[2];
		if ( abilityT.mSummonEffectT != null ) {
			rangeMult = 1d;
			travelTimeActual = 0d;
			if ( abilityT.mConsumeCorpse == true ) {
				rangeMult = rangeMult( floats[4], friendFaction, abilityT.mThroughWalls );
				travelTimeActual = rangeTravelTime( floats[4], friendFaction, abilityT.mThroughWalls, true, moveSpeed ) * Q.gm.mTargetAllyOrCorpseTravelTimeMult;
				summonOrResRangeBonus[kOff] = 0d;
				summonOrResRangeBonus[kDef] = 0d;
			} else {
				MonsterType summoned = abilityT.mSummonEffectT.mSummonedMonsterType;
				
				double[] summonValue = V.calcSummonValue( summoned, friendFaction );
				
				if ( ability != null ) {
					V.applyMultToValue( summonValue, ability.mSummonEffect.mSummonMultiplier, true );
				}
	
				// Time saved is the usable teleport distance divided by the summoned monster's
				// move speed. The bonus is the summon's slot 4 (offense) or slot 5 (defense),
				// times that time, times its slot 14, times the number of summoned units. Example:
				// offense 10, 2 time units saved, slot 14 of 0.5 and 3 units give 30.
				double summonRange = V.teleportPartialUse( floats[4] ) * Q.gm.mSummonAtRangeMult;
				double timeSaved = summonRange / summoned.mMoveSpeed;
				summonOrResRangeBonus[kOff] = summonValue[4] * timeSaved * summonValue[14];
				summonOrResRangeBonus[kDef] = summonValue[5] * timeSaved * summonValue[14];
				summonOrResRangeBonus[kOff] *= abilityT.mSummonEffectT.mSummonUnitCount;
				summonOrResRangeBonus[kDef] *= abilityT.mSummonEffectT.mSummonUnitCount;
			}
		} else if ( abilityT.mResurrectionEffectT != null ) {
			rangeMult = 1d;
			travelTimeActual = 0d;
			if ( abilityT.mConsumeCorpse == true ) {
				rangeMult = rangeMult( floats[4], friendFaction, abilityT.mThroughWalls );
				travelTimeActual = rangeTravelTime( floats[4], friendFaction, abilityT.mThroughWalls, true, moveSpeed ) * Q.gm.mTargetAllyOrCorpseTravelTimeMult;
				summonOrResRangeBonus[kOff] = 0d;
				summonOrResRangeBonus[kDef] = 0d;
			} else {
				// Resurrection uses the faction's normal move speed and its normal offense and
				// defense action values instead of a monster's own.
				double summonRange = V.teleportPartialUse( floats[4] ) * Q.gm.mSummonAtRangeMult;
				double timeSaved = summonRange / Q.gm.mNormalMoveSpeed[friendFaction];
				summonOrResRangeBonus[kOff] = V.normalOffActValue( friendFaction ) * timeSaved * Q.gm.mNormalActionPortion[friendFaction];
				summonOrResRangeBonus[kDef] = V.normalDefActValue( friendFaction ) * timeSaved * Q.gm.mNormalActionPortion[friendFaction];
			}
		} else if ( targetFaction == friendFaction ) {
			travelTimeActual *= Q.gm.mTargetAllyOrCorpseTravelTimeMult;
		}
		// Corpse consumers whose range is below a quarter of width plus height have their travel
		// time scaled by mConsumeCorpseRangeZeroTravelTimeMult^((maxRange - range)/maxRange).
		// Range 0 gets the full factor, the factor fades out as range nears maxRange, and halfway
		// gives its square root.
		double maxRange = ( Q.gm.mMapHeight + Q.gm.mMapWidth ) / 4;
		if ( abilityT.mConsumeCorpse && ( floats[4] < maxRange ) ) {
			double mult = Math.pow( Q.gm.mConsumeCorpseRangeZeroTravelTimeMult, ( maxRange - floats[4] ) / maxRange );
			travelTimeActual *= mult;
		}
		
		// Turns travel time T into a factor S/(T+S) with S = mTravelNormalStayingTime. T = 0 gives
		// 1 and T = S gives 0.5. Several max-use limits below divide by this factor, so their
		// ratios grow as travel takes longer.
		double travelTimeActualMult = Q.gm.mTravelNormalStayingTime[friendFaction] / ( travelTimeActual + Q.gm.mTravelNormalStayingTime[friendFaction] );
		
		//Max Use
		double maxUseByResourceCosts = 1d;
		// For each resource, the limit is the share of time the ability could run on the normal
		// supply over a life expectancy, capped at 1. The smallest limit across resources is kept.
		// Resources with no cost are skipped, so with no costs the limit stays 1.
		for ( int index = 0; index < Q.gm.mResourceDefs.size(); index++ ) {
			double resCost = floats[7 + index];
			if ( resCost > 0d ) {
				double maxUseByCost = floats[1] / Q.gm.mRoundTime * Q.gm.mNormalTotalResources[friendFaction][index] / resCost / travelTimeActualMult / V.normalLifeExpectancy( friendFaction );
				if ( maxUseByCost > 1d ) {
					maxUseByCost = 1d;
				}
				if ( maxUseByCost < maxUseByResourceCosts ) {
					maxUseByResourceCosts = maxUseByCost;
				}
			}
		}
		
		// Cooldown limit is time per use, after travel, divided by the cooldown, capped at 1.
		// Example: time cost 1, travel factor 0.5 and cooldown 4 give 1/0.5/4 = 0.5. A zero
		// cooldown means no limit.
		double cooldownMaxUse = 1d;
		if ( floats[0] > 0f ) {
			cooldownMaxUse = floats[1] / travelTimeActualMult / floats[0];
			if ( cooldownMaxUse > 1d ) {
				cooldownMaxUse = 1d;
			}
		}
		
		// Uses limit is the number of uses times the time per use as a share of a round, after
		// travel, per life expectancy, capped at 1. Zero uses means no limit.
		double usesMaxUse = 1d;
		if ( floats[3] > 0f ) {
			usesMaxUse = floats[1] / Q.gm.mRoundTime * floats[3] / travelTimeActualMult / V.normalLifeExpectancy( friendFaction );
			if ( usesMaxUse > 1d ) {
				usesMaxUse = 1d;
			}
		}
		
		// Corpse limit grows with the non-summoning deaths per round of both sides, scaled by
		// mConsumeCorpseNumDeathsMult, and is capped at 1.
		double consumeCorpseMaxUse = 1d;
		if ( abilityT.mConsumeCorpse ) {
			consumeCorpseMaxUse = floats[1] / travelTimeActualMult * Q.gm.mConsumeCorpseNumDeathsMult * ( Q.gm.mNormalDeathsPerRoundNotSummonings[friendFaction] + Q.gm.mNormalDeathsPerRoundNotSummonings[enemyFaction] ) / Q.gm.mRoundTime;
			if ( consumeCorpseMaxUse > 1d ) {
				consumeCorpseMaxUse = 1d;
			}
		}
		
		// Same form as the uses limit with a single use.
		double sacrificeLifeMaxUse = 1d;
		if ( abilityT.mSacrificeLife ) {
			sacrificeLifeMaxUse = floats[1] / Q.gm.mRoundTime / travelTimeActualMult / V.normalLifeExpectancy( friendFaction );
			if ( sacrificeLifeMaxUse > 1d ) {
				sacrificeLifeMaxUse = 1d;
			}
		}
		
		V.maxUseCombo( new double[] { maxUseByResourceCosts, cooldownMaxUse, consumeCorpseMaxUse, usesMaxUse, sacrificeLifeMaxUse } );
		
		// Every per-effect multiplier starts at 1. Each effect then gets a stacking limit, a
		// teleport limit and a resource-drain limit, combined into effectMaxUses. The separate
		// arrays are kept for the debug report.
		double[] maxUseEffectMults = new double[abilityT.mEffectsT.size()];
		for ( int effectIndex = 0; effectIndex < abilityT.mEffectsT.size(); effectIndex++ ) {
			maxUseEffectMults[effectIndex] = 1d;
		}
		double[] effectMaxUses = new double[abilityT.mEffectsT.size()];
		double[] effectDoesntStackMaxUses = new double[abilityT.mEffectsT.size()];
		double[] effectTeleportMaxUses = new double[abilityT.mEffectsT.size()];
		double[] effectResourceReductionMaxUses = new double[abilityT.mEffectsT.size()];
		
		// Effects are walked by template index. The Ability's effect at the same index, if there
		// is one, supplies floats and the resource reduction.
		for ( int effectIndex = 0; effectIndex < abilityT.mEffectsT.size(); effectIndex++ ) {
			EffectT effectT = abilityT.mEffectsT.get( effectIndex );
			effectT = effectT.pretend();
			
			Effect effect = null;
			if ( ability != null ) {
				effect = ability.mEffects.get( effectIndex );
			}
			
			double timeForOneUse = floats[1] / Q.gm.mRoundTime / travelTimeActualMult;
			
			float[] effectFloats;
			if ( ability != null ) {
				effectFloats = ability.mEffects.get( effectIndex ).mFloats;
			} else {
				effectFloats = abilityT.mEffectsT.get( effectIndex ).mFloats;
			}
			
			// burstCount is how many uses cover the target side once: live units divided by
			// targets per use, or 1 for type 3. Example: 12 live units and 3 targets give 4.
			double burstCount;
			if ( abilityT.mTargetType == 3 ) {
				burstCount = 1;
			} else {
				burstCount = V.normalLiveUnits( targetFaction ) / numTargets;
			}
	
			double doesntStackMaxUse = 1d;
			// For effects that might not stack, the limit is uses per effect duration in rounds,
			// times burstCount and mDoesntStackMaxUseMult, capped at 1. A zero duration is treated
			// as lasting one life expectancy of the target side.
			if ( effectT.typeMightNotStack() ) {
				double effectTime = effectFloats[1] / Q.gm.mRoundTime;
				if ( effectTime == 0d ) {
					effectTime = V.normalLifeExpectancy( targetFaction );
				}
				doesntStackMaxUse = floats[1] / Q.gm.mRoundTime / travelTimeActualMult / effectTime;
				if ( abilityT.mTargetType == 3 ) {
					doesntStackMaxUse *= 1;
				} else {
					doesntStackMaxUse *= V.normalLiveUnits( targetFaction ) / numTargets;
				}
				
				doesntStackMaxUse *= Q.gm.mDoesntStackMaxUseMult;
				if ( doesntStackMaxUse > 1d ) {
					doesntStackMaxUse = 1d;
				}
			}
			effectDoesntStackMaxUses[effectIndex] = doesntStackMaxUse;
			
			double teleportMaxUse = 1d;
			// The teleport limit applies only to effect type 10 on target types 2, 3 and 5. Reach
			// is the effect's floats[0] plus mTeleportAbilityRangeMult times range, radius and
			// chain range, shortened for walls unless the ability passes through them. Uses per
			// unit of saved walking time, scaled by mTeleportMaxUseTravelPortion and burstCount,
			// give the limit.
			if ( effectT.mEffectType == 10 && (abilityT.mTargetType == 2 || abilityT.mTargetType == 3 || abilityT.mTargetType == 5 ) ) {
				double range = effectFloats[0] + Q.gm.mTeleportAbilityRangeMult * ( floats[4] + floats[5] + floats[6] );
				if ( abilityT.mThroughWalls == false ) {
					range = adjustRangeForWalls( range );
				}
				
				range = V.teleportPartialUse( range );
				double timeSaved = range / Q.gm.mNormalMoveSpeed[friendFaction];
				teleportMaxUse = floats[1] / Q.gm.mRoundTime / travelTimeActualMult / timeSaved * Q.gm.mTeleportMaxUseTravelPortion[targetFaction];
				if ( abilityT.mTargetType == 3 ) {
					teleportMaxUse *= 1;
				} else {
					teleportMaxUse *= V.normalLiveUnits( targetFaction ) / numTargets;
				}
				if ( teleportMaxUse > 1d ) {
					teleportMaxUse = 1d;
				}
			}
			effectTeleportMaxUses[effectIndex] = teleportMaxUse;
			
			double resourceReductionMaxUse = 1d;
			double resourceReductionAmount = 0d;
			// Only effects with a resource index are asked for their reduction per use. A positive
			// reduction limits use by how fast it would drain the target side's supply, scaled by
			// the portion of units using that resource. The burst factor is skipped only for type
			// 3 on a resource that is not shared.
			if ( effectT.mResourceIndex >= 0 ) {
				if ( effect != null ) {
					resourceReductionAmount = ValuerEffect.calcEffectResourceReduction( effect.mEffectTemplate, effect, friendFaction, targetFaction, effectT.mResourceIndex );
				} else {
					resourceReductionAmount = ValuerEffect.calcEffectResourceReduction( effectT, null, friendFaction, targetFaction, effectT.mResourceIndex );
				}
			}
			if ( resourceReductionAmount > 0d ) {
				resourceReductionMaxUse = floats[1] / Q.gm.mRoundTime / travelTimeActualMult / resourceReductionAmount * Q.gm.mNormalTotalResources[targetFaction][effectT.mResourceIndex] * Q.gm.mPortionUsesResource[targetFaction][effectT.mResourceIndex];
				if ( abilityT.mTargetType == 3 && !Q.gm.mResourceDefs.get( effectT.mResourceIndex ).mIsShared ) {
					resourceReductionMaxUse *= 1;
				} else {
					resourceReductionMaxUse *= V.normalLiveUnits( targetFaction ) / numTargets;
				}
				if ( resourceReductionMaxUse > 1d ) {
					resourceReductionMaxUse = 1d;
				}
			}
			effectResourceReductionMaxUses[effectIndex] = resourceReductionMaxUse;
				
			// The three limits combine into the effect's max use. The effect multiplier becomes
			// the ratio of delay multipliers over one burst and over the time between bursts,
			// burstTime / effectMaxUse. With max use 1 both times match and the ratio is 1.
			effectMaxUses[effectIndex] = V.maxUseCombo( new double[] { doesntStackMaxUse, teleportMaxUse, resourceReductionMaxUse } );
			
			double burstTime = burstCount * timeForOneUse;
			double burstToBurstTime = burstTime / effectMaxUses[effectIndex];
			maxUseEffectMults[effectIndex] *= V.delayMultOverTime( burstTime, targetFaction ) / V.delayMultOverTime( burstToBurstTime, targetFaction );
		}
		
		//Combine Ability and Effect Max Uses
		double maxEffectMaxUse = 0d;
		// With one effect, the ability-wide effect limit is that effect's limit. With several, it
		// is the largest limit among effects whose value on the target side points the wanted way:
		// positive on allies, negative on enemies. If no effect qualifies it stays 0, and that 0
		// enters every combined limit below.
		if ( abilityT.mEffectsT.size() == 1 ) {
			maxEffectMaxUse = effectMaxUses[0];
		} else {
			for ( int effectIndex = 0; effectIndex < effectMaxUses.length; effectIndex++ ) {
				if ( maxEffectMaxUse < effectMaxUses[effectIndex] ) {
					if ( ( targetFaction == friendFaction && effectValues[targetFaction][effectIndex][0] > 0 ) || 
							( targetFaction != friendFaction && effectValues[targetFaction][effectIndex][0] < 0 ) ) {
						maxEffectMaxUse = effectMaxUses[effectIndex];
					}
				}
			}
		}
		// Three combinations are formed: one for the target-quality check, the overall
		// abilityMaxUse, and one without the resource and uses limits that scales the bolt
		// multiplier.
		double badTargetQualityMaxUse = V.maxUseCombo( new double[] { consumeCorpseMaxUse, maxEffectMaxUse } );
		double abilityMaxUse = V.maxUseCombo( new double[] { maxUseByResourceCosts, cooldownMaxUse, consumeCorpseMaxUse, usesMaxUse, sacrificeLifeMaxUse, maxEffectMaxUse } );
		double spreadOverTimeMaxUse = V.maxUseCombo( new double[] { cooldownMaxUse, consumeCorpseMaxUse, sacrificeLifeMaxUse, maxEffectMaxUse } );
		
		// A lone effect gets no per-effect multiplier. With several effects, one limited below the
		// ability is scaled by its share of abilityMaxUse, then blended toward 1 as p + m(1 - p)
		// with p = mNoMaxUseEffectMultsPortion; p = 0.25 and m = 0.5 give 0.625. Effects not below
		// the ability reset to exactly 1, replacing the delay ratio set earlier.
		if ( abilityT.mEffectsT.size() == 1 ) {
			maxUseEffectMults[0] = 1;
		} else {
			for ( int effectIndex = 0; effectIndex < effectMaxUses.length; effectIndex++ ) {
				if ( effectMaxUses[effectIndex] < abilityMaxUse ) {
					maxUseEffectMults[effectIndex] *= effectMaxUses[effectIndex] / abilityMaxUse;
					maxUseEffectMults[effectIndex] = Q.gm.mNoMaxUseEffectMultsPortion + maxUseEffectMults[effectIndex] * ( 1d - Q.gm.mNoMaxUseEffectMultsPortion );
				} else {
					maxUseEffectMults[effectIndex] = 1d;
				}
			}
		}
		
		// effectsValueBoth[kFriend or kEnemy][kOff or kDef][category] collects effect sums. The
		// template's mElementUsage is replaced by five rows per element before being rebuilt.
		double[][][] effectsValueBoth = new double[2][2][kIndexCount];
		abilityT.mElementUsage = new double[kIndexCount - 1][Q.gm.mElementNames.size()];
		
		//Per Effect
		double healPortionFriend = 0d;
		double healPortionEnemy = 0d;
		double healAmountFriend = 0d;
		double healAmountEnemy = 0d;
		double damagePortionFriend = 0d;
		double damagePortionEnemy = 0d;
		double damageAmountFriend = 0d;
		double damageAmountEnemy = 0d;
		double friendTotal = 0d;
		double enemyTotal = 0d;
		double friendPortionTendsDistributed = 0d;
		double enemyPortionTendsDistributed = 0d;
		double goesWithDamagePortionOfNegative = 0d;
		double disablePortionOfNegative = 0d;
		double negativeDiv = 0d;
		double convertedNotHeal = 0d;
		double convertedHeal = 0d;
		double convertedNotHealWrongFaction = 0d;
		double convertedHealWrongFaction = 0d;
		double portionApplyTargetQualityToConverted = 0d;
		
		// After its multiplier, each effect goes into exactly one category, by the first test that
		// matches: effect type 11 as summon, then heal, positive, negative, otherwise other. Every
		// effect is also added to kTotal. Slots 4 and 5 of an effect array feed offense and
		// defense, slot 0 is its total and slot 1 its converted amount.
		for ( int index = 0; index < abilityT.mEffectsT.size(); index++ ) {
			EffectT effectT = abilityT.mEffectsT.get( index );
			effectT = effectT.pretend();
			
			double[] friendEffectValue = effectValues[friendFaction][index];
			double[] enemyEffectValue = effectValues[enemyFaction][index];
		
			friendEffectValue = V.applyMultToValue( friendEffectValue, maxUseEffectMults[index], false );
			enemyEffectValue = V.applyMultToValue( enemyEffectValue, maxUseEffectMults[index], false );
			
			if ( effectT.mEffectType == 11 ) {
				effectsValueBoth[kFriend][kOff][kSummon] += friendEffectValue[4];
				effectsValueBoth[kFriend][kDef][kSummon] += friendEffectValue[5];
				effectsValueBoth[kEnemy][kOff][kSummon] += enemyEffectValue[4];
				effectsValueBoth[kEnemy][kDef][kSummon] += enemyEffectValue[5];
			} else if ( effectT.isHeal() ) {
				effectsValueBoth[kFriend][kOff][kHeal] += friendEffectValue[4];
				effectsValueBoth[kFriend][kDef][kHeal] += friendEffectValue[5];
				effectsValueBoth[kEnemy][kOff][kHeal] += enemyEffectValue[4];
				effectsValueBoth[kEnemy][kDef][kHeal] += enemyEffectValue[5];
			} else if ( effectT.isPositiveEffect() ) {
				effectsValueBoth[kFriend][kOff][kPositive] += friendEffectValue[4];
				effectsValueBoth[kFriend][kDef][kPositive] += friendEffectValue[5];
				effectsValueBoth[kEnemy][kOff][kPositive] += enemyEffectValue[4];
				effectsValueBoth[kEnemy][kDef][kPositive] += enemyEffectValue[5];
			} else if ( effectT.isNegativeEffect() ) {
				effectsValueBoth[kFriend][kOff][kNegative] += friendEffectValue[4];
				effectsValueBoth[kFriend][kDef][kNegative] += friendEffectValue[5];
				effectsValueBoth[kEnemy][kOff][kNegative] += enemyEffectValue[4];
				effectsValueBoth[kEnemy][kDef][kNegative] += enemyEffectValue[5];
				
				// For negative effects, the enemy-side value of those that go with damage and of
				// disables is tracked. Both are later divided by the enemy-side value of all
				// negative effects.
				if ( effectT.goesWithDamage() ) {
					goesWithDamagePortionOfNegative += enemyEffectValue[0];
				}
				if ( effectT.isDisable() ) {
					disablePortionOfNegative += enemyEffectValue[0];
				}
				
				negativeDiv += enemyEffectValue[0];
			} else {
				effectsValueBoth[kFriend][kOff][kOther] += friendEffectValue[4];
				effectsValueBoth[kFriend][kDef][kOther] += friendEffectValue[5];
				effectsValueBoth[kEnemy][kOff][kOther] += enemyEffectValue[4];
				effectsValueBoth[kEnemy][kDef][kOther] += enemyEffectValue[5];
			}
			
			effectsValueBoth[kFriend][kOff][kTotal] += friendEffectValue[4];
			effectsValueBoth[kFriend][kDef][kTotal] += friendEffectValue[5];
			effectsValueBoth[kEnemy][kOff][kTotal] += enemyEffectValue[4];
			effectsValueBoth[kEnemy][kDef][kTotal] += enemyEffectValue[5];
			
			// Template element usage sums each effect's usage weighted by the effect's slot-0
			// value on enemies, and is divided by enemyTotal after the loop.
			for ( int index2 = 0; index2 < Q.gm.mElementNames.size(); index2++ ) {
				for ( int index3 = 0; index3 < kIndexCount - 1; index3++ ) {
					abilityT.mElementUsage[index3][index2] += effectT.mElementUsage[index3][index2] * enemyEffectValue[0];
				}
			}
			
			// Heal portion uses slot 15 and heal amount slot 21; damage portion uses slot 16 and
			// damage amount slot 20. All are weighted by slot 0. Later, amounts are divided by
			// portion sums and portions by totals. Example: totals 2 and 1, heal portions 1 and 0,
			// amounts 5 and 9 give heal amount 10/2 = 5 and heal portion 2/3.
			healPortionFriend += friendEffectValue[15] * friendEffectValue[0];
			healPortionEnemy += enemyEffectValue[15] * enemyEffectValue[0];
			healAmountFriend += friendEffectValue[21] * friendEffectValue[15] * friendEffectValue[0];
			healAmountEnemy += enemyEffectValue[21] * enemyEffectValue[15] * enemyEffectValue[0];
			
			damagePortionFriend += friendEffectValue[16] * friendEffectValue[0];
			damagePortionEnemy += enemyEffectValue[16] * enemyEffectValue[0];
			damageAmountFriend += friendEffectValue[20] * friendEffectValue[16] * friendEffectValue[0];
			damageAmountEnemy += enemyEffectValue[20] * enemyEffectValue[16] * enemyEffectValue[0];
			
			// tendsDistributed is passed true when the target is the enemy.
			if ( effectT.tendsDistributed( friendFaction != targetFaction ) ) {
				friendPortionTendsDistributed += friendEffectValue[0];
				enemyPortionTendsDistributed += enemyEffectValue[0];
			}
			
			friendTotal += friendEffectValue[0];
			enemyTotal += enemyEffectValue[0];
			
			// Converted amounts are split into heal and non-heal, and into the target side and the
			// other side. Each side uses slot 1 of the faction array that matches it.
			if ( effectT.applyTargetQualityToConverted() ) {
				if ( targetFaction == friendFaction ) {
					portionApplyTargetQualityToConverted += friendEffectValue[0];
				} else {
					portionApplyTargetQualityToConverted += enemyEffectValue[0];
				}
			}
			
			if ( effectT.isHeal() ) {
				if ( targetFaction == friendFaction ) {
					convertedHeal += friendEffectValue[1];
					convertedHealWrongFaction += enemyEffectValue[1];
				} else {
					convertedHeal += enemyEffectValue[1];
					convertedHealWrongFaction += friendEffectValue[1];
				}
			} else {
				if ( targetFaction == friendFaction ) {
					convertedNotHeal += friendEffectValue[1];
					convertedNotHealWrongFaction += enemyEffectValue[1];
				} else {
					convertedNotHeal += enemyEffectValue[1];
					convertedNotHealWrongFaction += friendEffectValue[1];
				}
			}
		}
		
		if ( enemyTotal != 0d ) {
			for ( int index2 = 0; index2 < Q.gm.mElementNames.size(); index2++ ) {
				for ( int index3 = 0; index3 < kIndexCount - 1; index3++ ) {
					abilityT.mElementUsage[index3][index2] /= enemyTotal;
				}
			}
		}
		
		//Combine
		if ( healPortionFriend != 0d ) {
			healAmountFriend /= healPortionFriend;
		}
		if ( healPortionEnemy != 0d ) {
			healAmountEnemy /= healPortionEnemy;
		}
		if ( damagePortionFriend != 0d ) {
			damageAmountFriend /= damagePortionFriend;
		}
		if ( damagePortionEnemy != 0d ) {
			damageAmountEnemy /= damagePortionEnemy;
		}
		if ( friendTotal != 0d ) {
			healPortionFriend /= friendTotal;
			damagePortionFriend /= friendTotal;
			friendPortionTendsDistributed /= friendTotal;
			if ( targetFaction == friendFaction ) {
				portionApplyTargetQualityToConverted /= friendTotal;
			}
		}
		if ( enemyTotal != 0d ) {
			healPortionEnemy /= enemyTotal;
			damagePortionEnemy /= enemyTotal;
			enemyPortionTendsDistributed /= enemyTotal;
			if ( targetFaction != friendFaction ) {
				portionApplyTargetQualityToConverted /= enemyTotal;
			}
		}
		if ( negativeDiv != 0d ) {
			goesWithDamagePortionOfNegative /= negativeDiv;
			disablePortionOfNegative /= negativeDiv;
		}
		
		// Enemy-side sums are negated so that a negative value on the enemy counts as a gain. This
		// is the same convention used when the target faction was chosen.
		effectsValueBoth[kEnemy][kOff][kSummon] = -effectsValueBoth[kEnemy][kOff][kSummon];
		effectsValueBoth[kEnemy][kDef][kSummon] = -effectsValueBoth[kEnemy][kDef][kSummon];
		effectsValueBoth[kEnemy][kOff][kHeal] = -effectsValueBoth[kEnemy][kOff][kHeal];
		effectsValueBoth[kEnemy][kDef][kHeal] = -effectsValueBoth[kEnemy][kDef][kHeal];
		effectsValueBoth[kEnemy][kOff][kPositive] = -effectsValueBoth[kEnemy][kOff][kPositive];
		effectsValueBoth[kEnemy][kDef][kPositive] = -effectsValueBoth[kEnemy][kDef][kPositive];
		effectsValueBoth[kEnemy][kOff][kNegative] = -effectsValueBoth[kEnemy][kOff][kNegative];
		effectsValueBoth[kEnemy][kDef][kNegative] = -effectsValueBoth[kEnemy][kDef][kNegative];
		effectsValueBoth[kEnemy][kOff][kOther] = -effectsValueBoth[kEnemy][kOff][kOther];
		effectsValueBoth[kEnemy][kDef][kOther] = -effectsValueBoth[kEnemy][kDef][kOther];
		effectsValueBoth[kEnemy][kOff][kTotal] = -effectsValueBoth[kEnemy][kOff][kTotal];
		effectsValueBoth[kEnemy][kDef][kTotal] = -effectsValueBoth[kEnemy][kDef][kTotal];
		
		// effectsValue is the row for the chosen target side and effectsValueWrongFaction the row
		// for the other side. Heal and damage portions and amounts are picked the same way.
		double[][] effectsValue = effectsValueBoth[targetFaction == friendFaction ? kFriend : kEnemy];
		double[][] effectsValueWrongFaction = effectsValueBoth[targetFaction == friendFaction ? kEnemy : kFriend];
		
		double healPortion = targetFaction == friendFaction ? healPortionFriend : healPortionEnemy;
		double healAmount = targetFaction == friendFaction ? healAmountFriend : healAmountEnemy;
		double damagePortion = targetFaction == friendFaction ? damagePortionFriend : damagePortionEnemy;
		double damageAmount = targetFaction == friendFaction ? damageAmountFriend : damageAmountEnemy;
		
		//portionUsedOnAllies
		double portionUsedOnAllies = targetFaction == friendFaction ? 1 : 0;
		if ( abilityT.mSummonEffectT != null ) {
			portionUsedOnAllies = 0.5d;
		}
		for ( int index = 0; index < Q.gm.mElementNames.size(); index++ ) {
			abilityT.mElementUsage[3][index] = abilityT.mElementUsage[0][index] * portionUsedOnAllies;
		}
		for ( EffectT effectT : abilityT.mEffectsT ) {
			effectT = effectT.pretend();
			
			for ( int faction2 = 0; faction2 < 2; faction2++ ) {
				if ( effectT.mValuerValue[friendFaction][faction2] != null ) {
					effectT.mValuerValue[friendFaction][faction2][17] = portionUsedOnAllies;
				}
				if ( effectT.mInsideValuerValue[friendFaction][faction2] != null ) { 
					effectT.mInsideValuerValue[friendFaction][faction2][17] = portionUsedOnAllies;
				}
			}
		}
		if ( ability != null ) {
			for ( Effect effect : ability.mEffects ) {
				effect = effect.pretend();
				
				for ( int faction2 = 0; faction2 < 2; faction2++ ) {
					if ( effect.mValuerValue[friendFaction][faction2] != null ) {
						effect.mValuerValue[friendFaction][faction2][17] = portionUsedOnAllies;
					}
					if ( effect.mInsideValuerValue[friendFaction][faction2] != null ) {
						effect.mInsideValuerValue[friendFaction][faction2][17] = portionUsedOnAllies;
					}
				}
			}
		}
		
		//Negative and Bolt Mults
		double negativeMult = 1d;
		// Applies only to faction 0 aiming at enemies. It takes the larger of the damage-linked
		// share p and 1 - p, then moves that toward 1 by dividing the remainder by
		// mNegativeSplitDiv. Example: p = 0.3 gives 0.7, and with divisor 2 the result is 0.7 +
		// 0.3/2 = 0.85.
		if ( targetFaction == enemyFaction && friendFaction == kFriend ) {
			negativeMult = goesWithDamagePortionOfNegative;
			if ( ( 1d - negativeMult ) > goesWithDamagePortionOfNegative ) {
				negativeMult = 1d - negativeMult;
			}
			double choiceMultChoices = 1d / negativeMult;
			negativeMult = negativeMult + ( 1d - negativeMult ) / Q.gm.mNegativeSplitDiv;
		}
		
		double boltMult = 1d;
		// Applies to faction 0 abilities that cost resources, and to any ability with a cooldown.
		// The bonus is (mHighRangeDamagingSpellMult - 1), scaled by range plus radius against half
		// of width plus height (both offset by a base range), divided by targets and multiplied by
		// damage portion. Example: factor 2, range plus radius 10, base 10 and half-size 40 give
		// 20/50 = 0.4; two targets give 0.2, so 1.2 before the later terms.
		if ( ( friendFaction == kFriend && abilityT.usesResources() ) || floats[0] > 0 ) {
			double highRange = ( Q.gm.mMapWidth + Q.gm.mMapHeight ) / 2d;
			boltMult = Q.gm.mHighRangeDamagingSpellMult - 1;
			boltMult *= ( floats[4] + floats[5] + Q.gm.mHighRangeDamagingSpellMultBaseRange ) / ( highRange + Q.gm.mHighRangeDamagingSpellMultBaseRange );
			boltMult /= numTargets;
			boltMult *= damagePortion;
			// The cooldown term always applies to abilities without resources, and to resource
			// users only when the cooldown in rounds exceeds the base, so the power curve for
			// ratios below 1 is reached only without resources. A spread limit below 1 then
			// dampens the bonus. Bonuses under 0.0001 are dropped before adding 1.
			if ( !abilityT.usesResources() || floats[0] / Q.gm.mRoundTime > Q.gm.mHighRangeDamagingSpellMultBaseCooldown ) {
				double cooldownMult = floats[0] / Q.gm.mRoundTime / Q.gm.mHighRangeDamagingSpellMultBaseCooldown;
				if ( cooldownMult < 1 ) {
					cooldownMult = Math.pow( cooldownMult, Q.gm.mHighRangeDamagingSpellMultCooldownExp );
				}
				boltMult *= cooldownMult;
			}
			
			if ( spreadOverTimeMaxUse < 1 ) {
				boltMult *= Math.pow( spreadOverTimeMaxUse, Q.gm.mHighRangeDamagingSpellMultMaxUseExp );
			}
			
			if ( boltMult < 0.0001d ) {
				boltMult = 0d;
			}
			
			boltMult += 1;
		}
		
		// Applies when faction 0 hits more than one enemy: 1 + (mMultiTargetMonsterDisableMult -
		// 1) × disable share × (targets - 1)/(live units - 1). Example: factor 1.5, share 1 and 3
		// targets of 5 live units give 1 + 0.5 × 0.5 = 1.25.
		double multiTargetMonsterDisableMult = 1d;
		if ( friendFaction == kFriend && targetFaction == enemyFaction && numTargets > 1 ) {
			multiTargetMonsterDisableMult = Q.gm.mMultiTargetMonsterDisableMult - 1;
			multiTargetMonsterDisableMult *= disablePortionOfNegative;
			multiTargetMonsterDisableMult *= ( numTargets - 1 ) / ( V.normalLiveUnits( targetFaction ) - 1 );
			multiTargetMonsterDisableMult += 1;
		}
		
		// Heal targets are counted separately. The target side uses live units scaled by
		// mHealLiveUnitsMult. The other side is reduced to L^(1 - c), with c its damage
		// concentration; 16 units at c = 0.5 count as 4, a multiplier of 0.25. Type 3 uses the
		// heal multiplier itself as its count, and types 4 to 6 use the scaled live units. Every
		// other type reruns calcAreaTargets with the heal multipliers.
		double healTargetQuality = targetQuality;
		double healWrongFactionTargets = wrongFactionTargets;
		double healLiveUnitsMult = Q.gm.mHealLiveUnitsMult[targetFaction];
		double healLiveUnits = V.normalLiveUnits( targetFaction ) * healLiveUnitsMult;
		healLiveUnits *= Q.gm.mNumTargetsLiveUnitsMult[friendFaction][targetFaction];
		double healWrongFactionLiveUnits = Math.pow( Math.E, Math.log( V.normalLiveUnits( 1 - targetFaction ) ) * ( 1d - Q.gm.mNormalDamageConcentrationTo[1 - targetFaction] ) );
		double healWrongFactionLiveUnitsMult = healWrongFactionLiveUnits / V.normalLiveUnits( 1 - targetFaction );
		double healNumTargets;
		switch ( abilityT.mTargetType ) {
			case 3:
				healNumTargets = healLiveUnitsMult;
				break;
			case 4:
			case 5:
				healNumTargets = healLiveUnits;
				break;
			case 6:
				healNumTargets = healLiveUnits;
				healWrongFactionTargets = healWrongFactionLiveUnits;
				break;
			default:
				double[] areaTargets = calcAreaTargets( floats[4], floats[5], floats[6], friendFaction, targetFaction, abilityT.mTargetType != 0, abilityT.mThroughWalls, abilityT.mConsumeCorpse, abilityT.cantHitSelf(), healLiveUnitsMult, healWrongFactionLiveUnitsMult, Q.gm.mNumTargetsLiveUnitsMult[friendFaction][targetFaction] );
				healNumTargets = areaTargets[0];
				healTargetQuality = areaTargets[1];
				healWrongFactionTargets = areaTargets[2];
		}
		
		// Ratio of abilityMaxUse to the resource limit when the former is smaller, otherwise 1.
		double abilityMaxUseUnder = 1;
		if ( abilityMaxUse < maxUseByResourceCosts ) {
			abilityMaxUseUnder = abilityMaxUse / maxUseByResourceCosts;
		}
		
		//Damage Adjustments
		double targetQualityPre = targetQuality;
		
		// When limits keep the ability from hitting often and quality exceeds the distributed
		// level, quality is pulled toward that level. The portion of units hit is usage over the
		// limit, at least one unit's share. It sets a log weight that is 1 at a single unit and 0
		// at all units. With 10 units, portion 0.1 keeps the quality and portion 1 drops it to the
		// distributed value. The result is blended in by mBadTargetQualityFromMaxUseWeight.
		double approximateUsage = abilityMaxUse;
		if ( approximateUsage > Q.gm.mMaxApproximateUsage ) {
			approximateUsage = Q.gm.mMaxApproximateUsage;
		}
		if ( badTargetQualityMaxUse < 1 && targetQuality > V.mDistributedDamageMult[targetFaction] ) {
			double portionGettingHit = approximateUsage / badTargetQualityMaxUse;
			if ( portionGettingHit < 1d / V.normalLiveUnits( targetFaction ) ) {
				portionGettingHit = 1d / V.normalLiveUnits( targetFaction );
			}
			double log = Math.log( portionGettingHit ) / Math.log( 1d / V.normalLiveUnits( targetFaction ) );
			double badTargetQuality = V.mDistributedDamageMult[targetFaction] + log * ( ( targetQuality / 1 ) - V.mDistributedDamageMult[targetFaction] ); 
			targetQuality = badTargetQuality * Q.gm.mBadTargetQualityFromMaxUseWeight + targetQuality * ( 1 - Q.gm.mBadTargetQualityFromMaxUseWeight );
		}
		
		// Effects that tend to be spread out pull a quality above 1 back toward 1. The weight is
		// mTendsDistributedWeight times their share of the target side's value.
		double portionTendsDistributed = enemyPortionTendsDistributed;
		if ( targetFaction == friendFaction ) {
			portionTendsDistributed = friendPortionTendsDistributed;
		}
		if ( portionTendsDistributed > 0 && targetQuality > 1 ) {
			double weight = Q.gm.mTendsDistributedWeight * portionTendsDistributed;
			targetQuality = 1 * weight + targetQuality * ( 1 - weight );
		}
		
		double offValue, defValue, targetMult, healTargetMult;
		double converted = 0;
		
		double finalNumTargets;
		
		// For non-summon abilities, each target-side category is multiplied by targets × quality,
		// and heal categories by heal targets × heal quality. Negative categories are further
		// multiplied by the negative, bolt and disable multipliers. Other-side categories use
		// their target counts without quality. Summons and resurrections instead take the total
		// row times the concentrated multiplier plus the range bonus, with one target and the
		// plain non-heal converted sum.
		if ( abilityT.mSummonEffectT == null && abilityT.mResurrectionEffectT == null ) {
			targetMult = numTargets * targetQuality;
			healTargetMult = healNumTargets * healTargetQuality;
			offValue = targetMult * effectsValue[kOff][kOther] + healTargetMult * effectsValue[kOff][kHeal] + targetMult * effectsValue[kOff][kPositive] + targetMult * negativeMult * boltMult * multiTargetMonsterDisableMult * effectsValue[kOff][kNegative] + wrongFactionTargets * effectsValueWrongFaction[kOff][kOther] + healWrongFactionTargets * effectsValueWrongFaction[kOff][kHeal] + wrongFactionTargets * effectsValueWrongFaction[kOff][kPositive] + wrongFactionTargets * negativeMult * boltMult * multiTargetMonsterDisableMult * effectsValueWrongFaction[kOff][kNegative];
			defValue = targetMult * effectsValue[kDef][kOther] + healTargetMult * effectsValue[kDef][kHeal] + targetMult * effectsValue[kDef][kPositive] + targetMult * negativeMult * boltMult * multiTargetMonsterDisableMult * effectsValue[kDef][kNegative] + wrongFactionTargets * effectsValueWrongFaction[kDef][kOther] + healWrongFactionTargets * effectsValueWrongFaction[kDef][kHeal] + wrongFactionTargets * effectsValueWrongFaction[kDef][kPositive] + wrongFactionTargets * negativeMult * boltMult * multiTargetMonsterDisableMult * effectsValueWrongFaction[kDef][kNegative];
			
			// converted is the target-side amounts times their target counts minus the other
			// side's. finalNumTargets is the net target count, target side minus other side,
			// averaged over the heal and non-heal weights. When convertedNotHeal + convertedHeal
			// is 0, that division yields NaN or an infinity in double arithmetic. The
			// portionApplyTargetQualityToConverted share of converted is then scaled by target
			// quality.
			converted = convertedNotHeal * numTargets + convertedHeal * healNumTargets - convertedNotHealWrongFaction * wrongFactionTargets - convertedHealWrongFaction * healWrongFactionTargets;
			finalNumTargets = ( convertedNotHeal * ( numTargets - wrongFactionTargets ) + convertedHeal * ( healNumTargets - healWrongFactionTargets ) ) / ( convertedNotHeal + convertedHeal ); 
			converted = portionApplyTargetQualityToConverted * converted * targetQuality + ( 1 - portionApplyTargetQualityToConverted ) * converted;
		} else {
			targetQuality = V.mConcentratedDamageMult[friendFaction];
			
			offValue = effectsValue[kOff][kTotal] * targetQuality + summonOrResRangeBonus[kOff];
			defValue = effectsValue[kDef][kTotal] * targetQuality + summonOrResRangeBonus[kDef];
			targetMult = targetQuality;
			healTargetMult = targetQuality;
			
			converted = convertedNotHeal;
			finalNumTargets = 1;
		}
		
		// Values before the corpse, sacrifice, delay and softness adjustments, kept only for the
		// debug report.
		double defValueFirst = defValue;
		double offValueFirst = offValue;
		
		if ( abilityT.mInsideBuyableT != null && abilityT.mInsideBuyableT.mVisibleName.equals( "Flaming Weapon" ) ) {
			int x = 5;
		}
		
		// Corpse consumers scale both values by mConsumeCorpseMult. A negative defense for faction
		// 0 is then scaled by its distributed-damage multiplier.
		if ( abilityT.mConsumeCorpse ) {
			offValue *= Q.gm.mConsumeCorpseMult;
			defValue *= Q.gm.mConsumeCorpseMult;
		}
		
		if ( defValue < 0 && friendFaction == kFriend ) {
			defValue *= V.mDistributedDamageMult[friendFaction];
		}
		
		//Sacrifice
		double sacrificeDefValueReduction = 0;
		// The sacrifice amount in floats[2] is subtracted from defense; for faction 0 it is first
		// scaled by the distributed-damage multiplier.
		if ( floats[2] > 0 ) {
			if ( friendFaction == kFriend ) {
				sacrificeDefValueReduction += floats[2] * V.mDistributedDamageMult[friendFaction];
			} else {
				sacrificeDefValueReduction += floats[2];
			}
		}
		defValue -= sacrificeDefValueReduction;
		
		//Resources
		double delayMax = 0;
		// Longest wait before the next use. For each paid resource, the wait is cost over
		// regeneration times mNormalResourcesOTP, where regeneration is supply per life
		// expectancy, times the using units for shared resources. The cooldown in rounds also
		// competes. delayMultMin is V.delayMult at half the longest wait. A life-sacrificing
		// ability also tries half a life expectancy and keeps the smaller multiplier.
		for ( int resourceIndex = 0; resourceIndex < Q.gm.mResourceDefs.size(); resourceIndex++ ) {
			double resourceCost = floats[7 + resourceIndex];
			if ( resourceCost > 0d ) {
				double resourceRegen = Q.gm.mNormalTotalResources[friendFaction][resourceIndex] / V.normalLifeExpectancy( friendFaction );
				if ( Q.gm.mResourceDefs.get( resourceIndex ).mIsShared ) {
					resourceRegen *= V.normalLiveUnits( friendFaction ) * Q.gm.mPortionUsesResource[friendFaction][resourceIndex];
				}
				double delay = resourceCost / resourceRegen * Q.gm.mNormalResourcesOTP[friendFaction][resourceIndex];
				if ( delay > delayMax ) {
					delayMax = delay;
				}
			}
		}
		if ( floats[0] > 0f ) {
			double delay = floats[0] / Q.gm.mRoundTime;
			if ( delay > delayMax ) {
				delayMax = delay;
			}
		}
		double delayMultMin = V.delayMult( delayMax / 2d, friendFaction );
		
		//delayMultMin
		double resourceOrCooldownDelayMax = delayMax;
		double sacrificeLifeDelay = 0d;
		if ( abilityT.mSacrificeLife ) {
			double delay = V.normalLifeExpectancy( friendFaction );
			sacrificeLifeDelay = delay;
			double delayMult = V.delayMult( delay / 2d );
			if ( delayMult < delayMultMin ) {
				delayMultMin = delayMult;
			}
		}
		
		offValue *= delayMultMin;
		defValue *= delayMultMin;
		
		//Life Uses Delay Mult (Out of Round)
		double usesDelayMult = 1d;
		double usesOffMult = 1d;
		double usesDefMult = 1d;
		// Applies when uses are limited and the ability does not sacrifice a life. When uses bind
		// tighter than the other limits, value scales by the delay over the shortened usage span
		// relative to a full life. Offense is adjusted again when usage ends before the enemy's
		// first expected death, and defense when it ends before the own side's. Each compares
		// V.delayMult at death time minus half the usage time with V.delayMult at half the death
		// time.
		if ( usesMaxUse < 1d && !abilityT.mSacrificeLife ) {
			double distributedMaxUse = V.maxUseCombo( new double[] { cooldownMaxUse, consumeCorpseMaxUse, maxEffectMaxUse, maxUseByResourceCosts } );
			double usesUsageTimePortion = usesMaxUse / distributedMaxUse;
			if ( usesUsageTimePortion < 1d ) {
				usesDelayMult = V.delayMultOverTime( usesUsageTimePortion * V.normalLifeExpectancy( friendFaction ) ) / V.delayMultOverTime( V.normalLifeExpectancy( friendFaction ) );
				offValue *= usesDelayMult;
				defValue *= usesDelayMult;
				
				// First death times are 1 over deaths per round including summonings, times
				// mImpactDelayAdjustMult. usageTime scales the own side's time by the uses portion
				// and by that multiplier again.
				double firstDeathTime[] = new double[] { ( 1d / Q.gm.mNormalDeathsPerRoundIncludeSummonings[0] ) * Q.gm.mImpactDelayAdjustMult, ( 1d / Q.gm.mNormalDeathsPerRoundIncludeSummonings[1] ) * Q.gm.mImpactDelayAdjustMult };
				double usageTime = usesUsageTimePortion * firstDeathTime[friendFaction] * Q.gm.mImpactDelayAdjustMult;
				
				if ( usageTime < firstDeathTime[1 - friendFaction] ) {
					double delayTime = firstDeathTime[1 - friendFaction] - ( usageTime / 2 );
					usesOffMult = V.delayMult( delayTime ) / V.delayMult( firstDeathTime[1 - friendFaction] / 2 );
					offValue *= usesOffMult;
				}
				if ( usageTime < ( firstDeathTime[friendFaction] * Q.gm.mImpactDelayAdjustMult ) ) {
					double delayTime = firstDeathTime[friendFaction] - ( usageTime / 2 );
					usesDefMult = V.delayMult( delayTime ) / V.delayMult( firstDeathTime[friendFaction] / 2 );
					defValue *= usesDefMult;
				}
			}
		}
		
		if ( abilityT.mName != null && abilityT.mName.equals( "Sword" ) && monster != null && monster.mName.equals( "Swordsman" ) && friendFaction == 1 ) {
			int x = 5;
		}
		
		//Range Soft
		double softnessRangeMult = 1d;
		// Range softness applies only when there is travel, the target is the enemy and a carrier
		// is given. A monster or hero in town is revalued with skipAbilityIndex -2, then its
		// mElementUsage and cached value references are put back. Hero armor uses its stored
		// mValuerValue instead. Debug output is off during the revaluation.
		if ( travelTimeActual > 0d && targetFaction != friendFaction && ( monster != null || heroArmorT != null || heroIT != null ) ) {
			if ( debug ) {
				V.mDebugOutOn = false;
			}
			
			double[] valuerValue = null;
			int skipAbilityIndex = -2;
			if ( monster != null ) {
				double[][] oldElementUsage = monster.mElementUsage;
				double[] oldValuerValue = monster.mValuerValue[friendFaction];
				V.calcMonsterValue( monster, friendFaction, true, true, false, -1, -1, skipAbilityIndex );
				
				valuerValue = monster.mValuerValue[friendFaction];
				
				monster.mElementUsage = oldElementUsage;
				monster.mValuerValue[friendFaction] = oldValuerValue;
			} else if ( heroArmorT != null ) {
				valuerValue = heroArmorT.mValuerValue;
			} else if ( heroIT != null ) {
				double[][] oldElementUsage = heroIT.mElementUsage;
				double[] oldValuerValue = heroIT.mValuerValue;
				V.calcHeroValue( heroIT, friendFaction, false, -1, -1, skipAbilityIndex );
				
				valuerValue = heroIT.mValuerValue;
				
				heroIT.mElementUsage = oldElementUsage;
				heroIT.mValuerValue = oldValuerValue;
			}
			
			if ( debug ) {
				V.mDebugOutOn = true;
			}
			
			double effectiveRange = floats[4] + floats[5] * Q.gm.mRangeAdjustRadiusMult;
			if ( abilityT.mThroughWalls == false ) {
				effectiveRange = adjustRangeForWalls( effectiveRange );
			}
			
			// When relative softness from the carrier's slots 0 and 3 exceeds 1, the factor
			// (1/softness)^mSoftnessRangeMultExp applies in full at range 1. It fades by cube-root
			// distance to nothing at half of width plus height. Example: half-size 64 and range 8
			// give exponent (4 - 2)/(4 - 1) = 2/3. Ranges at or beyond that distance keep a
			// multiplier of 1.
			double relSoftness = V.getRelSoftness( valuerValue[0], valuerValue[3], friendFaction, 1d );
			if ( relSoftness > 1d ) {
				double rangeOneMult = 1 / relSoftness;
				rangeOneMult = Math.pow( rangeOneMult, Q.gm.mSoftnessRangeMultExp );
				
				double maxDistance = ( Q.gm.mMapWidth + Q.gm.mMapHeight ) / 2;
				if ( effectiveRange < maxDistance ) {
					double rangeOneMultExponent = ( Math.pow( maxDistance, 0.3333333333333333d ) - Math.pow( effectiveRange, 0.3333333333333333d ) ) / ( Math.pow( maxDistance, 0.3333333333333333d ) - 1 );
					softnessRangeMult = Math.pow( rangeOneMult, rangeOneMultExponent );
				}
				
				offValue *= softnessRangeMult;
				defValue *= softnessRangeMult;
			}
		}
		
		//Value
		double offValuePerUse = offValue;
		double defValuePerUse = defValue;
		
		double perUseValue = offValue + defValue * V.mFriendToEnemyHP[friendFaction];
		
		// Per-round values are the per-use values times round time over time cost, then times the
		// travel factor and rangeMult, giving slots 4 and 5. offValueBefore and defValueBefore
		// keep the values before travel and range for the total.
		offValue *= Q.gm.mRoundTime / floats[1];
		defValue *= Q.gm.mRoundTime / floats[1];
		
		double offValueBefore = offValue;
		double defValueBefore = defValue;
		
		defValue *= travelTimeActualMult * rangeMult;
		offValue *= travelTimeActualMult * rangeMult;
		
		double offValuePreCost = offValue;
		double defValuePreCost = defValue;
		
		double preCostValue = offValue + defValue * V.mFriendToEnemyHP[friendFaction];
		
		// Cost is 1 plus, for each resource, its cost in the floats times its value. That value is
		// mNormalResourceValues times mResourceValueMult over the faction's active value and
		// action portion, times round time over time cost. An ability with no costs has cost 1.
		double cost = 1d;
		for ( int resourceIndex = 0; resourceIndex < Q.gm.mResourceDefs.size(); resourceIndex++ ) {
			double resourceValue = Q.gm.mNormalResourceValues[friendFaction][resourceIndex] * Q.gm.mResourceValueMult[resourceIndex] / V.normalActiveValue( friendFaction ) / Q.gm.mNormalActionPortion[friendFaction];
			resourceValue *= Q.gm.mRoundTime / floats[1];
			
			cost += floats[7 + resourceIndex] * resourceValue;
		}
		
		if ( abilityT.mName != null && abilityT.mName.equals( "Delayed Haste Amulet" ) ) {
			int x = 5;
		}
		
		// Cost and travel combine as S/(S × cost + T), with S the normal staying time. Example: S
		// = 10, cost 1.5 and T = 5 give 10/20 = 0.5; no cost and no travel give 1. activeValue
		// applies this factor and rangeMult to the pre-travel values, weighting defense by
		// V.mFriendToEnemyHP. The same figure is the total value.
		double travelTimeActualAndCostMult = Q.gm.mNormalStayingTime[friendFaction] / ( Q.gm.mNormalStayingTime[friendFaction] * cost + travelTimeActual );
		
		double offValueFinal = offValueBefore * travelTimeActualAndCostMult * rangeMult;
		double defValueFinal = defValueBefore * travelTimeActualAndCostMult * rangeMult;
		
		double activeValue = offValueBefore * travelTimeActualAndCostMult * rangeMult + defValueBefore * travelTimeActualAndCostMult * rangeMult * V.mFriendToEnemyHP[friendFaction];
		double totalValue = activeValue;
		
		// Counts effects that trigger on damage, per target, per round of use after travel. The
		// result fills element usage row 4 from row 0, replacing what the effect loop summed in
		// that row.
		double damagingEffectsPerSec = 0d;
		for ( EffectT effectT : abilityT.mEffectsT ) {
			effectT = effectT.pretend();
			
			if ( effectT.triggersIfDamage() ) {
				damagingEffectsPerSec += 1d;
			}
		}
		damagingEffectsPerSec *= numTargets;
		damagingEffectsPerSec *= travelTimeActualMult;
		damagingEffectsPerSec *= Q.gm.mRoundTime / floats[1];
		
		for ( int index = 0; index < Q.gm.mElementNames.size(); index++ ) {
			abilityT.mElementUsage[kIndexCount - 2][index] = abilityT.mElementUsage[0][index] * damagingEffectsPerSec;
		}
		
		// Converted is stored as a magnitude.
		if ( converted < 0d ) {
			converted = -converted;
		}
		
		//Store Value
		double[] finalValue = new double[22];
		
		finalValue[0] = totalValue;
		finalValue[1] = converted;
		finalValue[3] = activeValue;
		
		finalValue[4] = offValue;
		finalValue[5] = defValue;
		
		finalValue[6] = preCostValue;
		finalValue[7] = perUseValue;
		
		finalValue[8] =  cost;
		finalValue[9] = travelTimeActualMult;
		
		finalValue[10] = finalNumTargets;
		
		finalValue[11] = abilityMaxUse;
		finalValue[12] = maxUseByResourceCosts;
		finalValue[13] = abilityMaxUseUnder;
		
		finalValue[15] = healPortion;
		finalValue[16] = damagePortion;
		
		finalValue[17] = portionUsedOnAllies;
		
		finalValue[19] = damagingEffectsPerSec;
		finalValue[20] = damageAmount;
		finalValue[21] = healAmount;
		
		// The result is stored only for a bare template with no hero in town and recalculate
		// false, in the inside cache when a monster or hero armor was given. The same array object
		// is returned, so callers share it with the cache.
		if ( !recalculate && heroIT == null && ability == null ) {
			if ( monster == null && heroArmorT == null ) {
				abilityT.mValuerValue[friendFaction] = finalValue;
			} else {
				abilityT.mInsideValuerValue[friendFaction] = finalValue;
			}
		}
		
		// Prints the target faction, the max-use limits, and then the formula for each value
		// stage. A term appears only when V.debugTest passes for it against its neutral reference:
		// 1 for multipliers, 0 for added terms.
		if ( debug ) {
			V.debugOutTitle( "calcAbilityValue", abilityT.mName );
			V.debugOutNew();
			
			V.debugOut( "targetFaction", targetFaction );
			
			// Each effect's combined limit is listed together with the component limits that
			// produced it.
			for ( int effectIndex = 0; effectIndex < abilityT.mEffectsT.size(); effectIndex++ ) {
				if ( V.debugTest( effectMaxUses[effectIndex], 1 ) ) {
					V.debugOutNew();
					V.debugOut( "effectMaxUses[" + effectIndex + "]", effectMaxUses[effectIndex] );
					V.debugOut( "COMBO" );
					if ( V.debugTest( effectDoesntStackMaxUses[effectIndex], 1 ) ) {
						V.debugOut( "effectDoesntStackMaxUses[" + effectIndex + "]", effectDoesntStackMaxUses[effectIndex] );
					}
					if ( V.debugTest( effectTeleportMaxUses[effectIndex], 1 ) ) {
						V.debugOut( "effectTeleportMaxUses[" + effectIndex + "]", effectTeleportMaxUses[effectIndex] );
					}
					if ( V.debugTest( effectResourceReductionMaxUses[effectIndex], 1 ) ) {
						V.debugOut( "effectResourceReductionMaxUses[" + effectIndex + "]", effectResourceReductionMaxUses[effectIndex] );
					}
				}
			}
			
			if ( V.debugTest( maxUseByResourceCosts, 1 ) ) {
				V.debugOutNew();
				V.debugOut( "maxUseByResourceCosts", maxUseByResourceCosts );
			}
			
			V.debugOutNew();
			if ( V.debugTest( abilityMaxUse, 1 ) ) {
				V.debugOutNew();
				V.debugOut( "abilityMaxUse", abilityMaxUse );
				V.debugOut( "COMBO" );
				
				if ( V.debugTest( cooldownMaxUse, 1 ) ) {
					V.debugOut( "cooldownMaxUse", cooldownMaxUse );
				}
				if ( V.debugTest( consumeCorpseMaxUse, 1 ) ) {
					V.debugOut( "consumeCorpseMaxUse", consumeCorpseMaxUse );
				}
				if ( V.debugTest( usesMaxUse, 1 ) ) {
					V.debugOut( "usesMaxUse", usesMaxUse );
				}
				if ( V.debugTest( sacrificeLifeMaxUse, 1 ) ) {
					V.debugOut( "sacrificeLifeMaxUse", sacrificeLifeMaxUse );
				}
				if ( V.debugTest( maxEffectMaxUse, 1 ) ) {
					V.debugOut( "maxEffectMaxUse", maxEffectMaxUse );
				}
			}
			
			boolean atLeastOne = false;
			for ( int effectIndex = 0; effectIndex < abilityT.mEffectsT.size(); effectIndex++ ) {
				if ( V.debugTest( maxUseEffectMults[effectIndex], 1 ) ) {
					atLeastOne = true;
				}
			}
			if ( atLeastOne ) {
				V.debugOutNew();
				for ( int effectIndex = 0; effectIndex < abilityT.mEffectsT.size(); effectIndex++ ) {
					if ( V.debugTest( maxUseEffectMults[effectIndex], 1 ) ) {
						V.debugOut( "maxUseEffectMults[" + effectIndex + "]", maxUseEffectMults[effectIndex] );
					}
				}
			}
			
			// Target quality is reported only when the max-use adjustment changed it.
			if ( V.debugTest( badTargetQualityMaxUse, 1 ) && V.debugTest( targetQuality, targetQualityPre ) ) {
				V.debugOutNew();
				V.debugOut( "targetQuality", targetQuality );
				V.debugOut( "from" );
				V.debugOut( "targetQualityPre", targetQualityPre );
				V.debugOut( "then" );
				V.debugOut( "badTargetQualityMaxUse", badTargetQualityMaxUse );
			}
			
			//targetMult
			if ( V.debugTest( summonOrResRangeBonus[kOff], 0 ) ) {
				V.debugOutNew();
				V.debugOut( "summonOrResRangeBonus[kOff]", summonOrResRangeBonus[kOff] );
			}
			if ( V.debugTest( summonOrResRangeBonus[kDef], 0 ) ) {
				V.debugOutNew();
				V.debugOut( "summonOrResRangeBonus[kDef]", summonOrResRangeBonus[kDef] );
			}
			if ( V.debugTest( targetQuality, 1 ) || V.debugTest( numTargets, 1 ) ) {
				V.debugOutNew();
				V.debugOut( "targetMult", targetMult );
				V.debugOut( "=" );
				if ( V.debugTest( numTargets, 1 ) ) {
					V.debugOut( "numTargets", numTargets );
				}
				if ( V.debugTest( targetQuality, 1 ) || V.debugTest( numTargets, 1 ) ) {
					V.debugOut( "*" );
				}
				if ( V.debugTest( targetQuality, 1 ) ) {
					V.debugOut( "targetQuality", targetQuality );
				}
			}
			if ( ( V.debugTest( healTargetQuality, 1 ) || V.debugTest( healNumTargets, 1 ) ) && ( V.debugTest( effectsValue[kOff][kHeal], 0 ) || V.debugTest( effectsValue[kDef][kHeal], 0 ) )  ) {
				V.debugOutNew();
				V.debugOut( "healTargetMult", healTargetMult );
				V.debugOut( "=" );
				if ( V.debugTest( healNumTargets, 1 ) ) {
					V.debugOut( "healNumTargets", healNumTargets );
				}
				if ( V.debugTest( healTargetQuality, 1 ) || V.debugTest( healNumTargets, 1 ) ) {
					V.debugOut( "*" );
				}
				if ( V.debugTest( healTargetQuality, 1 ) ) {
					V.debugOut( "healTargetQuality", healTargetQuality );
				}
			}
			
			// Summon and resurrection formulas show only the total row, the concentrated
			// multiplier and the range bonus. The plain formula lists each target-side category
			// term, then each other-side term whose target count also passes.
			if ( abilityT.mSummonEffectT != null || abilityT.mResurrectionEffectT != null ) {
				V.debugOutNew();
				V.debugOut( "offValueFirst", offValueFirst );
				V.debugOut( "=" );
				V.debugOut( "effectsValue[kOff][kTotal]", effectsValue[kOff][kTotal] );
				V.debugOut( "*" );
				V.debugOut( "V.mConcentratedDamageMult[friendFaction]", V.mConcentratedDamageMult[friendFaction] );
				
				if ( V.debugTest( summonOrResRangeBonus[kOff], 0 ) ) {
					V.debugOut( "+" );
					V.debugOut( "summonOrResRangeBonus[kOff]", summonOrResRangeBonus[kOff] );
				}
				
				V.debugOutNew();
				V.debugOut( "defValueFirst", defValueFirst );
				V.debugOut( "=" );
				V.debugOut( "effectsValue[kDef][kTotal]", effectsValue[kDef][kTotal] );
				V.debugOut( "*" );
				V.debugOut( "V.mConcentratedDamageMult[friendFaction]", V.mConcentratedDamageMult[friendFaction] );
				if ( V.debugTest( summonOrResRangeBonus[kDef], 0 ) ) {
					V.debugOut( "+" );
					V.debugOut( "summonOrResRangeBonus[kDef]", summonOrResRangeBonus[kDef] );
				}
			} else {
				V.debugOutNew();
				V.debugOut( "offValueFirst", offValueFirst );
				V.debugOut( "=" );
				// needPlus puts a plus sign and a new line before every term after the first.
				boolean needPlus = false;
				if ( V.debugTest( effectsValue[kOff][kOther], 0 ) ) {
					if ( needPlus ) {
						V.debugOut( "+" );
						V.debugOutNewLine();
					}
					V.debugOut( "targetMult", targetMult );
					V.debugOut( "*" );
					V.debugOut( "effectsValue[kOff][kOther]", effectsValue[kOff][kOther] );
					needPlus = true;
				}
				if ( V.debugTest( effectsValue[kOff][kHeal], 0 ) ) {
					if ( needPlus ) {
						V.debugOut( "+" );
						V.debugOutNewLine();
					}
					V.debugOut( "healTargetMult", healTargetMult );
					V.debugOut( "*" );
					V.debugOut( "effectsValue[kOff][kHeal]", effectsValue[kOff][kHeal] );
					needPlus = true;
				}
				if ( V.debugTest( effectsValue[kOff][kPositive], 0 ) ) {
					if ( needPlus ) {
						V.debugOut( "+" );
						V.debugOutNewLine();
					}
					V.debugOut( "targetMult", targetMult );
					V.debugOut( "*" );
					V.debugOut( "effectsValue[kOff][kPositive]", effectsValue[kOff][kPositive] );
					needPlus = true;
				}
				if ( V.debugTest( effectsValue[kOff][kNegative], 0 ) ) {
					if ( needPlus ) {
						V.debugOut( "+" );
						V.debugOutNewLine();
					}
					V.debugOut( "targetMult", targetMult );
					V.debugOut( "*" );
					
					if ( V.debugTest( negativeMult, 1 ) ) {
						V.debugOut( "negativeMult", negativeMult );
						V.debugOut( "*" );
					}
					if ( V.debugTest( boltMult, 1 ) ) {
						V.debugOut( "boltMult", boltMult );
						V.debugOut( "*" );
					}
					if ( V.debugTest( multiTargetMonsterDisableMult, 1 ) ) {
						V.debugOut( "multiTargetMonsterDisableMult", multiTargetMonsterDisableMult );
						V.debugOut( "*" );
					}
					V.debugOut( "effectsValue[kOff][kNegative]", effectsValue[kOff][kNegative] );
					needPlus = true;
				}
				
				if ( V.debugTest( effectsValueWrongFaction[kOff][kOther], 0 ) && V.debugTest( wrongFactionTargets, 0 ) ) {
					if ( needPlus ) {
						V.debugOut( "+" );
						V.debugOutNewLine();
					}
					V.debugOut( "wrongFactionTargets", wrongFactionTargets );
					V.debugOut( "*" );
					V.debugOut( "effectsValueWrongFaction[kOff][kOther]", effectsValueWrongFaction[kOff][kOther] );
					needPlus = true;
				}
				if ( V.debugTest( effectsValueWrongFaction[kOff][kHeal], 0 ) && V.debugTest( healWrongFactionTargets, 0 ) ) {
					if ( needPlus ) {
						V.debugOut( "+" );
						V.debugOutNewLine();
					}
					V.debugOut( "healWrongFactionTargets", healWrongFactionTargets );
					V.debugOut( "*" );
					V.debugOut( "effectsValueWrongFaction[kOff][kHeal]", effectsValueWrongFaction[kOff][kHeal] );
					needPlus = true;
				}
				if ( V.debugTest( effectsValueWrongFaction[kOff][kPositive], 0 ) && V.debugTest( wrongFactionTargets, 0 ) ) {
					if ( needPlus ) {
						V.debugOut( "+" );
						V.debugOutNewLine();
					}
					V.debugOut( "wrongFactionTargets", wrongFactionTargets );
					V.debugOut( "*" );
					V.debugOut( "effectsValueWrongFaction[kOff][kPositive]", effectsValueWrongFaction[kOff][kPositive] );
					needPlus = true;
				}
				if ( V.debugTest( effectsValueWrongFaction[kOff][kNegative], 0 ) && V.debugTest( wrongFactionTargets, 0 ) ) {
					if ( needPlus ) {
						V.debugOut( "+" );
						V.debugOutNewLine();
					}
					V.debugOut( "wrongFactionTargets", wrongFactionTargets );
					V.debugOut( "*" );
					if ( V.debugTest( negativeMult, 1 ) ) {
						V.debugOut( "negativeMult", negativeMult );
						V.debugOut( "*" );
					}
					if ( V.debugTest( boltMult, 1 ) ) {
						V.debugOut( "boltMult", boltMult );
						V.debugOut( "*" );
					}
					if ( V.debugTest( multiTargetMonsterDisableMult, 1 ) ) {
						V.debugOut( "multiTargetMonsterDisableMult", multiTargetMonsterDisableMult );
						V.debugOut( "*" );
					}
					V.debugOut( "effectsValueWrongFaction[kOff][kNegative]", effectsValueWrongFaction[kOff][kNegative] );
					needPlus = true;
				}
				
				// The defense formula mirrors the offense one, term for term.
				V.debugOutNew();
				V.debugOut( "defValueFirst", defValueFirst );
				V.debugOut( "=" );
				needPlus = false;
				if ( V.debugTest( effectsValue[kDef][kOther], 0 ) ) {
					if ( needPlus ) {
						V.debugOut( "+" );
						V.debugOutNewLine();
					}
					V.debugOut( "targetMult", targetMult );
					V.debugOut( "*" );
					V.debugOut( "effectsValue[kDef][kOther]", effectsValue[kDef][kOther] );
					needPlus = true;
				}
				if ( V.debugTest( effectsValue[kDef][kHeal], 0 ) ) {
					if ( needPlus ) {
						V.debugOut( "+" );
						V.debugOutNewLine();
					}
					V.debugOut( "healTargetMult", healTargetMult );
					V.debugOut( "*" );
					V.debugOut( "effectsValue[kDef][kHeal]", effectsValue[kDef][kHeal] );
					needPlus = true;
				}
				if ( V.debugTest( effectsValue[kDef][kPositive], 0 ) ) {
					if ( needPlus ) {
						V.debugOut( "+" );
						V.debugOutNewLine();
					}
					V.debugOut( "targetMult", targetMult );
					V.debugOut( "*" );
					V.debugOut( "effectsValue[kDef][kPositive]", effectsValue[kDef][kPositive] );
					needPlus = true;
				}
				if ( V.debugTest( effectsValue[kDef][kNegative], 0 ) ) {
					if ( needPlus ) {
						V.debugOut( "+" );
						V.debugOutNewLine();
					}
					V.debugOut( "targetMult", targetMult );
					V.debugOut( "*" );
					
					if ( V.debugTest( negativeMult, 1 ) ) {
						V.debugOut( "negativeMult", negativeMult );
						V.debugOut( "*" );
					}
					if ( V.debugTest( boltMult, 1 ) ) {
						V.debugOut( "boltMult", boltMult );
						V.debugOut( "*" );
					}
					if ( V.debugTest( multiTargetMonsterDisableMult, 1 ) ) {
						V.debugOut( "multiTargetMonsterDisableMult", multiTargetMonsterDisableMult );
						V.debugOut( "*" );
					}
					V.debugOut( "effectsValue[kDef][kNegative]", effectsValue[kDef][kNegative] );
					needPlus = true;
				}
				
				if ( V.debugTest( effectsValueWrongFaction[kDef][kOther], 0 ) && V.debugTest( wrongFactionTargets, 0 ) ) {
					if ( needPlus ) {
						V.debugOut( "+" );
						V.debugOutNewLine();
					}
					V.debugOut( "wrongFactionTargets", wrongFactionTargets );
					V.debugOut( "*" );
					V.debugOut( "effectsValueWrongFaction[kDef][kOther]", effectsValueWrongFaction[kDef][kOther] );
					needPlus = true;
				}
				if ( V.debugTest( effectsValueWrongFaction[kDef][kHeal], 0 ) && V.debugTest( healWrongFactionTargets, 0 ) ) {
					if ( needPlus ) {
						V.debugOut( "+" );
						V.debugOutNewLine();
					}
					V.debugOut( "healWrongFactionTargets", healWrongFactionTargets );
					V.debugOut( "*" );
					V.debugOut( "effectsValueWrongFaction[kDef][kHeal]", effectsValueWrongFaction[kDef][kHeal] );
					needPlus = true;
				}
				if ( V.debugTest( effectsValueWrongFaction[kDef][kPositive], 0 ) && V.debugTest( wrongFactionTargets, 0 ) ) {
					if ( needPlus ) {
						V.debugOut( "+" );
						V.debugOutNewLine();
					}
					V.debugOut( "wrongFactionTargets", wrongFactionTargets );
					V.debugOut( "*" );
					V.debugOut( "effectsValueWrongFaction[kDef][kPositive]", effectsValueWrongFaction[kDef][kPositive] );
					needPlus = true;
				}
				if ( V.debugTest( effectsValueWrongFaction[kDef][kNegative], 0 ) && V.debugTest( wrongFactionTargets, 0 ) ) {
					if ( needPlus ) {
						V.debugOut( "+" );
						V.debugOutNewLine();
					}
					V.debugOut( "wrongFactionTargets", wrongFactionTargets );
					V.debugOut( "*" );
					if ( V.debugTest( negativeMult, 1 ) ) {
						V.debugOut( "negativeMult", negativeMult );
						V.debugOut( "*" );
					}
					if ( V.debugTest( boltMult, 1 ) ) {
						V.debugOut( "boltMult", boltMult );
						V.debugOut( "*" );
					}
					if ( V.debugTest( multiTargetMonsterDisableMult, 1 ) ) {
						V.debugOut( "multiTargetMonsterDisableMult", multiTargetMonsterDisableMult );
						V.debugOut( "*" );
					}
					V.debugOut( "effectsValueWrongFaction[kDef][kNegative]", effectsValueWrongFaction[kDef][kNegative] );
					needPlus = true;
				}
			}
			
			// Shows which wait produced delayMultMin by comparing the life-sacrifice delay with
			// the resource or cooldown delay.
			if ( V.debugTest( delayMultMin, 1 ) ) {
				V.debugOutNew();
				V.debugOut( "delayMultMin", delayMultMin );
				if ( V.delayMult( sacrificeLifeDelay / 2d ) < V.delayMult( resourceOrCooldownDelayMax / 2d, friendFaction ) ) {
					V.debugOut( "= V.delayMult(delayMax", resourceOrCooldownDelayMax );
					V.debugOut( "/ 2d, " + friendFaction + ")" );
				} else {
					V.debugOut( "= V.delayMult(delayMax", sacrificeLifeDelay );
					V.debugOut( "/ 2d)" );
				}
			}
			// Per-use breakdowns list the multipliers applied after the first value, in the order
			// they were applied.
			V.debugOutNew();
			V.debugOut( "offValuePerUse", offValuePerUse );
			V.debugOut( "=" );
			V.debugOut( "offValueFirst", offValueFirst );
			if ( abilityT.mConsumeCorpse == true ) {
				V.debugOut( "*" );
				V.debugOut( "Q.gm.mConsumeCorpseMult", Q.gm.mConsumeCorpseMult );
			}
			
			if ( V.debugTest( delayMultMin, 1 ) ) {
				V.debugOut( "*" );
				V.debugOut( "delayMultMin", delayMultMin );
			}
			if ( V.debugTest( usesDelayMult, 1 ) ) {
				V.debugOut( "*" );
				V.debugOut( "usesDelayMult", usesDelayMult );
			}
			if ( V.debugTest( usesOffMult, 1 ) ) {
				V.debugOut( "*" );
				V.debugOut( "usesOffMult", usesOffMult );
			}
			if ( V.debugTest( softnessRangeMult, 1 ) ) {
				V.debugOut( "*" );
				V.debugOut( "softnessRangeMult", softnessRangeMult );
			}
			V.debugOutNew();
			V.debugOut( "defValuePerUse", defValuePerUse );
			V.debugOut( "=" );
			V.debugOut( "defValueFirst", defValueFirst );
			if ( abilityT.mConsumeCorpse == true ) {
				V.debugOut( "*" );
				V.debugOut( "Q.gm.mConsumeCorpseMult", Q.gm.mConsumeCorpseMult );
			}
			if ( defValueFirst < 0 && friendFaction == kFriend ) {
				V.debugOut( "*" );
				V.debugOut( "V.mDistributedDamageMult[friendFaction]", V.mDistributedDamageMult[friendFaction] );
			}
			if ( V.debugTest( sacrificeDefValueReduction, 0 ) ) {
				V.debugOut( "-" );
				V.debugOut( "sacrificeDefValueReduction", sacrificeDefValueReduction );
			}
			if ( V.debugTest( delayMultMin, 1 ) ) {
				V.debugOut( "*" );
				V.debugOut( "delayMultMin", delayMultMin );
			}
			if ( V.debugTest( usesDelayMult, 1 ) ) {
				V.debugOut( "*" );
				V.debugOut( "usesDelayMult", usesDelayMult );
			}
			if ( V.debugTest( usesDefMult, 1 ) ) {
				V.debugOut( "*" );
				V.debugOut( "usesDefMult", usesDefMult );
			}
			if ( V.debugTest( softnessRangeMult, 1 ) ) {
				V.debugOut( "*" );
				V.debugOut( "softnessRangeMult", softnessRangeMult );
			}
			
			V.debugOutNew();
			V.debugOut( "perUseValue", perUseValue );
			V.debugOut( "=" );
			V.debugOut( "offValuePerUse", offValuePerUse );
			V.debugOut( "+" );
			V.debugOut( "defValuePerUse", defValuePerUse );
			V.debugOut( "*" );
			V.debugOut( "1 * V.mFriendToEnemyHP[friendFaction]", 1d * V.mFriendToEnemyHP[friendFaction] );
			
			// Range and travel figures, followed by the per-round pre-cost breakdowns.
			V.debugOutNew();
			V.debugOut( "rangeMult", rangeMult );
			V.debugOut( "and" );
			V.debugOut( "travelTimeActual", travelTimeActual );
			V.debugOut( "and" );
			V.debugOut( "travelTimeActualMult", travelTimeActualMult );
			
			V.debugOutNew();
			V.debugOut( "offValuePreCost", offValuePreCost );
			V.debugOut( "=" );
			V.debugOut( "offValuePerUse", offValuePerUse );
			if ( V.debugTest( Q.gm.mRoundTime / floats[1], 1 ) ) {
				V.debugOut( "*" );
				V.debugOut( "Q.gm.mRoundTime/floats[Ability.kIndexTimeCost]", Q.gm.mRoundTime / floats[1] );
			}
			if ( V.debugTest( travelTimeActualMult, 1 ) ) {
				V.debugOut( "*" );
				V.debugOut( "travelTimeActualMult", travelTimeActualMult );
			}
			if ( V.debugTest( rangeMult, 1 ) ) {
				V.debugOut( "*" );
				V.debugOut( "rangeMult", rangeMult );
			}
			V.debugOutNew();
			V.debugOut( "defValuePreCost", defValuePreCost );
			V.debugOut( "=" );
			V.debugOut( "defValuePerUse", defValuePerUse );
			if ( V.debugTest( Q.gm.mRoundTime / floats[1], 1 ) ) {
				V.debugOut( "*" );
				V.debugOut( "Q.gm.mRoundTime/floats[Ability.kIndexTimeCost]", Q.gm.mRoundTime / floats[1] );
			}
			if ( V.debugTest( travelTimeActualMult, 1 ) ) {
				V.debugOut( "*" );
				V.debugOut( "travelTimeActualMult", travelTimeActualMult );
			}
			if ( V.debugTest( rangeMult, 1 ) ) {
				V.debugOut( "*" );
				V.debugOut( "rangeMult", rangeMult );
			}
			
			V.debugOutNew();
			V.debugOut( "preCostValue", preCostValue );
			V.debugOut( "=" );
			V.debugOut( "offValuePreCost", offValuePreCost );
			V.debugOut( "+" );
			V.debugOut( "defValuePreCost", defValuePreCost );
			V.debugOut( "*" );
			V.debugOut( "1 * V.mFriendToEnemyHP[friendFaction]", 1d * V.mFriendToEnemyHP[friendFaction] );
		}
		
		// Debug output is left on at exit when it was on at entry. The cache-hit and no-effect
		// returns leave earlier without touching it.
		if ( debug ) {
			V.mDebugOutOn = true;
		}
		
		return finalValue;
	}
		
	/**
	 * Net target count: targets on the aimed side minus those on the other side, both from
	 * calcAreaTargets.
	 */
	public static double getNumTargets( double range, double radius, double chainRange, int friendFaction, int targetFaction, boolean targetFactionOnly, boolean throughWalls, boolean consumeCorpse, boolean notSelf, double liveUnitsMult, double wrongFactionLiveUnitsMult, double liveUnitsExtraMult ) {
		double[] areaTargets = calcAreaTargets( range, radius, chainRange, friendFaction, targetFaction, targetFactionOnly, throughWalls, consumeCorpse, notSelf, liveUnitsMult, wrongFactionLiveUnitsMult, liveUnitsExtraMult );
		return areaTargets[0] - areaTargets[2];
	}
	
	/**
	 * Returns {targets, target quality, other-side targets}. The count starts from the target
	 * side's live units, minus the caster when it cannot hit itself and aims at its own side,
	 * clamped at 0. liveUnits includes liveUnitsMult and is the pool that hits are drawn from.
	 * baseLiveUnits leaves that multiplier out and caps the result.
	 */
	public static double[] calcAreaTargets( double range, double radius, double chainRange, int friendFaction, int targetFaction, boolean targetFactionOnly, boolean throughWalls, boolean consumeCorpse, boolean notSelf, double liveUnitsMult, double wrongFactionLiveUnitsMult, double liveUnitsExtraMult ) {
		double initialLiveUnits = V.normalLiveUnits( targetFaction );
		if ( notSelf ) {
			if ( targetFaction == friendFaction ) {
				initialLiveUnits -= 1;
				if ( initialLiveUnits < 0 ) {
					initialLiveUnits = 0;
				}
			}
		}
		
		double liveUnits = initialLiveUnits * liveUnitsMult * liveUnitsExtraMult;
		double baseLiveUnits = initialLiveUnits * liveUnitsExtraMult;
		 
		// A corpse consumer takes its starting count from baseRadiusTargets with radius 0 before
		// chaining, or uses its radius directly. A normal ability always counts its first target
		// and adds chain or radius hits drawn from the remaining units. With neither radius nor
		// chain, the count is 1.
		double numTargets = 1;
		if ( consumeCorpse ) {
			if ( chainRange > 0 ) {
				numTargets = baseRadiusTargets( 0, range, friendFaction, targetFaction, false, false, throughWalls, true, liveUnits );
				double chainTargets = baseChainTargets( chainRange, range, friendFaction, targetFaction, false, throughWalls, true, numTargets, liveUnits - numTargets );
				numTargets += chainTargets;
			} else {
				numTargets = baseRadiusTargets( radius, range, friendFaction, targetFaction, false, false, throughWalls, true, liveUnits );
			}
		} else {
			if ( chainRange > 0 ) {
				double chainTargets = baseChainTargets( chainRange, range, friendFaction, targetFaction, false, throughWalls, false, 1, liveUnits - 1 );
				numTargets = 1 + chainTargets;
			} else {
				if ( radius > 0 ) {
					numTargets = 1 + baseRadiusTargets( radius, range, friendFaction, targetFaction, false, false, throughWalls, false, liveUnits - 1 );
				}
			}
		}
		
		// Radius abilities aimed at enemies lose targets at short range by
		// mRadialRangeZeroMult^((maxRange - range)/maxRange). maxRange is half of width plus
		// height, scaled by mRadialRangeZeroMultRangeLimitPortion. Range 0 gets the full factor;
		// maxRange and beyond get none.
		if ( radius > 0 && friendFaction != targetFaction ) {
			double maxRange = ( Q.gm.mMapWidth + Q.gm.mMapHeight ) / 2;
			maxRange *= Q.gm.mRadialRangeZeroMultRangeLimitPortion;
			double radialRangeMult = 1;
			if ( range < maxRange ) {
				double exponent = ( maxRange - range ) / maxRange;
				radialRangeMult = Math.pow( Q.gm.mRadialRangeZeroMult[friendFaction], exponent );
				numTargets *= radialRangeMult;
			}
		}
		
		if ( numTargets > baseLiveUnits ) {
			numTargets = baseLiveUnits;
		}
		
		// Quality interpolates on a log scale, from the distributed level when all units are hit
		// to the concentrated level (1 for corpses) at one target. Example: 16 units and 4 targets
		// give weight ln(1/4)/ln(1/16) = 0.5. Fewer than one target uses the one-target value.
		// Quality stays 1 when the base count is 0 or 1 or liveUnitsMult is 0, which also avoids
		// dividing by ln(1) = 0.
		double targetQuality = 1d;
		if ( baseLiveUnits != 1d && baseLiveUnits != 0d && liveUnitsMult != 0d ) {
			double targetQualityMult;
			if ( numTargets < 1 ) {
				if ( consumeCorpse ) {
					targetQualityMult = 1 / V.mDistributedDamageMult[targetFaction];
				} else {
					targetQualityMult = V.mConcentratedDamageMult[targetFaction] / V.mDistributedDamageMult[targetFaction];
				}
			} else {
				double log = Math.log( numTargets / baseLiveUnits ) / Math.log( 1 / baseLiveUnits );
				
				if ( consumeCorpse ) {
					targetQualityMult = 1 + log * (1 / V.mDistributedDamageMult[targetFaction] - 1);
				} else {
					targetQualityMult = 1 + log * (V.mConcentratedDamageMult[targetFaction] / V.mDistributedDamageMult[targetFaction] - 1);
				}
			}
				
			targetQuality = targetQualityMult * V.mDistributedDamageMult[targetFaction];
		}
		
		// Other-side hits are counted only when the ability is not limited to its target side and
		// has a radius or chain. The caster leaves the other side when aiming at enemies and
		// unable to hit itself. If the range lies within the chain range or radius, one other-side
		// unit counts outright and the rest are drawn from the remaining units. Otherwise all come
		// from the estimate.
		double numWrongFactionTargets = 0d;
		if ( !targetFactionOnly && ( radius > 0 || chainRange > 0 ) ) {
			int wrongFaction = 1 - targetFaction;
			
			double initialWrongFactionLiveUnits = V.normalLiveUnits( wrongFaction );
			if ( targetFaction != friendFaction && notSelf ) {
				initialWrongFactionLiveUnits -= 1;
				if ( initialWrongFactionLiveUnits < 0 ) {
					initialWrongFactionLiveUnits = 0;
				}
			}
			double wrongFactionLiveUnits = initialWrongFactionLiveUnits * wrongFactionLiveUnitsMult;
			
			if ( chainRange > 0 ) {
				if ( range <= chainRange ) {
					double wrongFactionChainTargets = baseChainTargets( chainRange, range, friendFaction, wrongFaction, true, throughWalls, consumeCorpse, 1, wrongFactionLiveUnits - 1 );
					numWrongFactionTargets = 1 + wrongFactionChainTargets;
				} else {
					double wrongFactionChainTargets = baseChainTargets( chainRange, range, friendFaction, wrongFaction, true, throughWalls, consumeCorpse, 1, wrongFactionLiveUnits );
					numWrongFactionTargets = wrongFactionChainTargets;
				}
			} else if ( radius > 0 ) {
				if ( range <= radius ) {
					double wrongFactionTargets = baseRadiusTargets( radius, range, friendFaction, wrongFaction, false, true, throughWalls, consumeCorpse, wrongFactionLiveUnits - 1 );
					numWrongFactionTargets = 1 + wrongFactionTargets;
				} else {
					double wrongFactionTargets = baseRadiusTargets( radius, range, friendFaction, wrongFaction, false, true, throughWalls, consumeCorpse, wrongFactionLiveUnits );
					numWrongFactionTargets = wrongFactionTargets;
				}
			}
		}
		
		return new double[] { numTargets, targetQuality, numWrongFactionTargets };
	}
	
	/**
	 * Each chain hop succeeds with chainProbOneTarget for the units still left, and the chance of
	 * reaching a hop is the product of all earlier ones. The loop runs once per remaining unit,
	 * and a final fractional unit counts in proportion. Example: 2.5 units give hops at 2.5, 1.5
	 * and 0.5, and the last adds half its probability. Negative input returns 0.
	 */
	public static double baseChainTargets( double chainRange, double range, int friendFaction, int targetFaction, boolean wrongFaction, boolean throughWalls, boolean consumeCorpse, double probInitialTarget, double liveUnits ) {
		double numTargets = 0;
		double probCurTarget = probInitialTarget;
		
		while ( liveUnits >= 0 ) {
			probCurTarget *= chainProbOneTarget( chainRange, range, friendFaction, targetFaction, wrongFaction, throughWalls, consumeCorpse, liveUnits );
			
			if ( liveUnits < 1d ) {
				numTargets += probCurTarget * liveUnits;
			} else {
				numTargets += probCurTarget;
			}
			
			liveUnits--;
		}
		
		return numTargets;
	}
	
	/**
	 * With an average of m of n units inside the radius, each is inside with chance m/n, so the
	 * result is 1 - (1 - m/n)^n. Example: m = 1 and n = 4 give about 0.68. When the average
	 * reaches n, including n = 0 where the average is 0, the result is 1.
	 */
	public static double chainProbOneTarget( double chainRange, double range, int friendFaction, int targetFaction, boolean wrongFaction, boolean throughWalls, boolean consumeCorpse, double liveUnits ) {
		double averageTargets = baseRadiusTargets( chainRange, range, friendFaction, targetFaction, true, wrongFaction, throughWalls, consumeCorpse, liveUnits );
		if ( averageTargets >= liveUnits ) {
			return 1;
		}
		
		double chanceEachTargetInRadius = averageTargets / liveUnits;
		double chanceEachTargetNotInRadius = 1 - chanceEachTargetInRadius;
		double chanceNoneInRadius = Math.pow(chanceEachTargetNotInRadius, liveUnits);
		
		return 1 - chanceNoneInRadius;
	}
	
	/**
	 * Expected number of liveUnits inside a radius. Unit-wide rings are weighted by density × ring
	 * area × a cluster multiplier, which tends to 1 as a ring's radius area approaches the map
	 * area. The result is the inside weight's share of inside plus outside weight.
	 */
	public static double baseRadiusTargets( double radius, double range, int friendFaction, int targetFaction, boolean isChaining, boolean wrongFaction, boolean throughWalls, boolean consumeCorpse, double liveUnits ) {
		// Chain hops and plain radii each use their own per-faction cluster base. Other-side
		// counts use the long-distance multiplier once range minus radius reaches
		// mWrongFactionClusterMultLongDiff, moving linearly toward the short one as the difference
		// shrinks. Corpse radius searches use a corpse multiplier, with a separate one when
		// faction 0 targets its own side.
		double baseClusterMult;
		if ( isChaining == true ) {
			baseClusterMult = Q.gm.mChainClusterMult[targetFaction];
		} else {
			baseClusterMult = Q.gm.mNormalClusterMult[targetFaction];
		}
		
		double adjustedRadius = radius;
		if ( throughWalls == false && radius != 0d ) {
			adjustedRadius = adjustRangeForWalls( radius );
			if ( adjustedRadius < 1 ) {
				adjustedRadius = 1;
			}
		}
		
		if ( wrongFaction ) {
			double adjustedRange = range;
			if ( throughWalls == false && range != 0d ) {
				adjustedRange = adjustRangeForWalls( range );
				if ( adjustedRange < 1 ) {
					adjustedRange = 1;
				}
			}
			double rangeDiff = adjustedRange - adjustedRadius;
			
			baseClusterMult = Q.gm.mWrongFactionLongClusterMult[targetFaction];
			if ( rangeDiff < Q.gm.mWrongFactionClusterMultLongDiff ) {
				double clusterMultDiff = Q.gm.mWrongFactionShortClusterMult[targetFaction] - Q.gm.mWrongFactionLongClusterMult[targetFaction];
				baseClusterMult += ( Q.gm.mWrongFactionClusterMultLongDiff - rangeDiff ) * clusterMultDiff / Q.gm.mWrongFactionClusterMultLongDiff;
			}
		} else if ( consumeCorpse && isChaining == false ) {
			baseClusterMult = Q.gm.mConsumeCorpseClusterMult[targetFaction];
			if ( friendFaction == targetFaction && friendFaction == 0 ) {
				baseClusterMult = Q.gm.mConsumeCorpsePlayerFriendlyClusterMult;
			}
		}
		
		double totalArea = Q.gm.mMapWidth * Q.gm.mMapHeight;
		double baseUnitProb = liveUnits / totalArea;
		
		double prevRingRadiusArea = 0d;
		double insideMult = 0;
		// Ring radii step by 1 and the last ring is clipped to the radius: for 2.5 the rings are
		// at 0, 1, 2 and 2.5. Each ring's area is the difference between successive
		// Map.getRadiusArea results.
		for ( double ringRadius = 0d; ringRadius < adjustedRadius + 1; ringRadius += 1d ) {
			if ( adjustedRadius + 1 - ringRadius < 1 ) {
				ringRadius = adjustedRadius;
			}
			
			double ringRadiusArea = Map.getRadiusArea( ringRadius );
			double ringArea = ringRadiusArea - prevRingRadiusArea;
			
			double clusterMult = Math.pow( baseClusterMult, 1d - ringRadiusArea / totalArea  );
			
			insideMult += clusterMult * baseUnitProb * ringArea;
			
			prevRingRadiusArea = ringRadiusArea;
		}
		// Outside weight is the unclustered density over the rest of the map, and it is 0 when the
		// radius area exceeds the map. A zero total returns 0, as when liveUnits is 0.
		double areaOutside = totalArea - Map.getRadiusArea( adjustedRadius );
		double outsideMult = areaOutside * baseUnitProb;
		
		if ( areaOutside < 0 ) {
			outsideMult = 0;
		}
		
		if ( insideMult + outsideMult == 0 ) {
			return 0;
		}
		
		double numTargets = liveUnits * insideMult / ( insideMult + outsideMult );
		
		return numTargets;
	}
	
	/**
	 * Averages the normal-over-actual rangeAdjustment ratio at range 1 (walls counted) and at the
	 * map diagonal (walls ignored), and returns the reciprocal. Multiplying rangeMult's raw ratio
	 * by such a value makes those two probe ranges average to 1.
	 */
	public static double calcRangeMultBaseAdjust( int friendFaction ) {
		double rangeOneAdjustment = rangeAdjustment( 1, friendFaction, false, false );
		double rangeOneActualAdjustment = rangeAdjustment( 1, friendFaction, false, true );
		
		double maxRange = Math.sqrt( ( Q.gm.mMapWidth - 1 ) * ( Q.gm.mMapWidth - 1 ) + ( Q.gm.mMapHeight - 1 ) * ( Q.gm.mMapHeight - 1 ) );
		double rangeMaxAdjustment = rangeAdjustment( maxRange, friendFaction, true, false );
		double rangeMaxActualAdjustment = rangeAdjustment( maxRange, friendFaction, true, true );
		
		double mult = ( rangeOneAdjustment / rangeOneActualAdjustment + rangeMaxAdjustment / rangeMaxActualAdjustment ) / 2;
		return 1 / mult;
	}
	
	/**
	 * Ratio of the staying factor under normal distances to the one under travel distances, times
	 * V.mRangeMultBaseAdjust for the faction.
	 */
	public static double rangeMult( double range, int friendFaction, boolean throughWalls ) {
		double actual = rangeAdjustment( range, friendFaction, throughWalls, true );
		double normal = rangeAdjustment( range, friendFaction, throughWalls, false );
		return normal / actual * V.mRangeMultBaseAdjust[friendFaction];
	}
	
	/**
	 * Staying factor S/(T+S) for a range, using either the travel or the normal staying time with
	 * the matching distance tables. The faction's normal move speed is passed in.
	 */
	public static double rangeAdjustment( double range, int friendFaction, boolean throughWalls, boolean useActual ) {
		double stayingTime;
		if ( useActual ) {
			stayingTime = Q.gm.mTravelNormalStayingTime[friendFaction];
		} else {
			stayingTime = Q.gm.mNormalStayingTime[friendFaction];
		}
		
		return stayingTime / ( rangeTravelTime( range, friendFaction, throughWalls, useActual, Q.gm.mNormalMoveSpeed[friendFaction] ) + stayingTime );
	}
	
	/**
	 * Ranges above half of width plus height have their excess scaled by mAdjustRangeAboveMaxMult.
	 * The average distance is the ring-weighted mean of distances 1 to r, that is
	 * (1²+…+r²)/(1+…+r) in closed form; r = 3 gives 14/6 ≈ 2.33. A space that far away is open
	 * with chance (1 - mean wall portion)^distance. The range shrinks by the square root of that
	 * chance, so the covered area shrinks by the chance itself. Example: walls 0.2 and r = 3 give
	 * 0.8^2.33 ≈ 0.59, so about 2.31.
	 */
	public static double adjustRangeForWalls( double range ) {
		if ( Q.closeToZero( range ) == true ) {
			return 0d;
		}
		
		double maxishRange = ( Q.gm.mMapWidth + Q.gm.mMapHeight ) / 2;
		if ( range > maxishRange ) {
			range = maxishRange + ( range - maxishRange ) * Q.gm.mAdjustRangeAboveMaxMult;
		}
		
		double averageDistanceToSpaceInRange = ( Math.pow( range, 3d ) / 3d  + range * range  / 2d + range / 6d ) / ( ( range + 1 ) * range / 2d );
		double portionSpacesInRangeNotBlockedByWalls = Math.pow( 1f - ( Q.gm.mPortionWallsMin + Q.gm.mPortionWallsMax ) / 2f, averageDistanceToSpaceInRange );
		double adjustedRange = Math.sqrt( range * range * portionSpacesInRangeNotBlockedByWalls );
		return adjustedRange;
	}
	
	/**
	 * Expected extra walking before a target at this range can be hit. With b = (2 -
	 * √2)/targetDistance, half of all target distances fall below targetDistance. Only targets
	 * beyond the range need walking: the mean overshoot beyond the range, times the chance of
	 * being out of range, times a travel-distance multiplier, divided by the normal move speed.
	 * Ranges at or past 2/b, about 3.41 × targetDistance, need no travel.
	 */
	public static double rangeTravelTime( double range, int friendFaction, boolean throughWalls, boolean useActual, double moveSpeed ) {
		double averageTravelTime = 0d;
		
		// A positive range is floored at 1 after the wall adjustment, so a short range never
		// becomes 0.
		double adjustedRange = range;
		if ( throughWalls == false && range != 0d ) {
			adjustedRange = adjustRangeForWalls( range );
			if ( adjustedRange < 1 ) {
				adjustedRange = 1;
			}
		}

		double targetDistance;
		if ( useActual ) {
			targetDistance = Q.gm.mTravelNormalTargetDistance[friendFaction];
		} else {
			targetDistance = Q.gm.mNormalTargetDistance[friendFaction];
		}
		double rangeOneTravelDistanceMult;
		if ( useActual )  {
			rangeOneTravelDistanceMult = Q.gm.mTravelRangeOneTravelDistanceMult[friendFaction];
		} else {
			rangeOneTravelDistanceMult = Q.gm.mRangeOneTravelDistanceMult[friendFaction];
		}
		
		// Target distance density a*x + b, integrating to 1 over [0, -b/a]
		double b = ( 2 - Math.sqrt( 2 ) ) / targetDistance;
		double a = -( b * b ) / 2;
		double distanceLimit = -b / a;
		
		if ( adjustedRange < distanceLimit ) {
			// probInRange is the density integrated from 0 to the range. averageDistanceOutOfRange
			// is the first moment between the range and the limit, divided by the out-of-range
			// probability.
			double probInRange = a * adjustedRange * adjustedRange / 2 + b * adjustedRange;
			double probOutOfRange = 1d - probInRange;
			
			// The travel-distance multiplier moves geometrically from the range-one value at range
			// 1 to mNormalTravelDistanceMult at half of width plus height.
			double travelDistanceMult = Q.gm.mNormalTravelDistanceMult;
			double maxDistance = ( Q.gm.mMapWidth + Q.gm.mMapHeight ) / 2;
			if ( adjustedRange < maxDistance ) {
				double rangeOneRelTravelDistanceMult = rangeOneTravelDistanceMult / Q.gm.mNormalTravelDistanceMult;
				double rangeOneMultExponent = ( maxDistance - adjustedRange ) / ( maxDistance - 1 );
				travelDistanceMult *= Math.pow( rangeOneRelTravelDistanceMult, rangeOneMultExponent );
			}
			
			double averageDistanceOutOfRange = 0d;
			if ( probOutOfRange > 0d ) {
				averageDistanceOutOfRange = ( a * distanceLimit  * distanceLimit * distanceLimit / 3 + b * distanceLimit * distanceLimit / 2 - a * adjustedRange * adjustedRange * adjustedRange / 3 - b * adjustedRange * adjustedRange / 2 ) / probOutOfRange;
			}
			
			moveSpeed = Q.gm.mNormalMoveSpeed[friendFaction];
			averageTravelTime = ( averageDistanceOutOfRange - adjustedRange ) * travelDistanceMult / moveSpeed;
			averageTravelTime *= probOutOfRange;
		}
		
		return averageTravelTime;
	}
	
	/**
	 * First resource index other than -1 among the pretended effect templates, in list order, or
	 * -1 when no effect adjusts a resource.
	 */
	public static int getResourceAdjustIndex( AbilityT abilityT ) {
		for ( int index = 0; index < abilityT.mEffectsT.size(); index++ ) {
			EffectT originalEffectT = abilityT.mEffectsT.get( index );
			EffectT effectT = originalEffectT.pretend();
			
			int resourceAdjustIndex = effectT.getResourceAdjustIndex();
			if ( resourceAdjustIndex != -1 ) {
				return resourceAdjustIndex;
			}
		}
		
		return -1;
	}
	
	/**
	 * Simplified target count for a known target side. Types 3 to 6 get fixed counts whether or
	 * not corpses are consumed. Other types use the area estimate, with the resource portion
	 * applied to the target side and the other side's multiplier fixed at 1. Type 6 counts only
	 * the target side here.
	 */
	public static double getNumTargets( AbilityT abilityT, Ability ability, int friendFaction, int targetFaction ) {
		double numTargets = 1;
		double liveUnits = V.normalLiveUnits( targetFaction );
		
		if ( abilityT.mTargetType == 3 || abilityT.mTargetType == 5 || abilityT.mTargetType == 4 || abilityT.mTargetType == 6 ) {
			switch ( abilityT.mTargetType ) {
				case 3:
					numTargets = 1;
					break;
				case 4:
					numTargets = liveUnits * Q.gm.mNumTargetsLiveUnitsMult[friendFaction][targetFaction];
					break;
				case 5:
					numTargets = liveUnits * Q.gm.mNumTargetsLiveUnitsMult[friendFaction][targetFaction];
	
					if ( abilityT.cantHitSelf() ) {
						numTargets -= 1d;
					}
					break;
				case 6:
					numTargets = liveUnits * Q.gm.mNumTargetsLiveUnitsMult[friendFaction][targetFaction];
					
					if ( abilityT.cantHitSelf() && targetFaction == friendFaction ) {
						numTargets -= 1d;
					}
					break;
			}
		} else {
			double liveUnitsMult = 1d;
			
			int resourceAdjustIndex = getResourceAdjustIndex( abilityT );
			if ( resourceAdjustIndex != -1 ) {
				liveUnitsMult = Q.gm.mPortionUsesResource[targetFaction][resourceAdjustIndex];
				liveUnits *= liveUnitsMult;
			}
			
			float[] floats;
			if ( ability != null ) {
				floats = ability.mFloats;
			} else {
				floats = abilityT.mFloats;
			}
			
			double[] areaTargets = calcAreaTargets( floats[4], floats[5], floats[6], friendFaction, targetFaction, abilityT.mTargetType != 0, abilityT.mThroughWalls, abilityT.mConsumeCorpse, abilityT.cantHitSelf(), liveUnitsMult, 1, Q.gm.mNumTargetsLiveUnitsMult[friendFaction][targetFaction] );
			numTargets = areaTargets[0];
		}
		
		return numTargets;
	}
}
