@SuppressWarnings( "boxing" )

	public class ValuerEffect
		{
		/**
		 * Values one sub-effect and returns six entries. Index 0 is the total, 1 the converted
		 * amount, 4 the offensive value and 5 the defensive value, and 3 matches 0 on the heal and
		 * resource paths. When giving, the effect lands on the opposite faction, and every entry
		 * except 1 is negated at the end.
		 */
		public static double[]	calcSubEffectValue( EffectT effectT, Effect effect, int friendFaction, int affectedFaction, boolean recalculate, boolean ignoreResources, double effectsPerRound, double superEffectTime, boolean isGive, boolean isGiven, double affectedHP, boolean isPassive, MonsterType passivesMonster, HeroArmorT passivesHeroArmorT, HeroInTown passivesHeroInTown )
			{
			// This snapshots the global debug flag. The nested passive valuation below switches
			// the flag off and back on only when this snapshot is set, so nested calls print
			// nothing.
			boolean debug = false;
			if ( V.mDebugOutOn )
				debug = true;

			int subEffectFaction = affectedFaction;
			// Factions are 0 and 1, so 1 - f flips the side. For example, giving with
			// affectedFaction 0 values the effect on faction 1.
			if ( isGive )
				subEffectFaction = 1 - subEffectFaction;

			// Per-instance floats take precedence over the template's floats.
			float[] floats;
			if ( effect != null )
				floats = effect.mFloats;
			else
				floats = effectT.mFloats;
			
			boolean doNormally = false;
			// A non-stacking timed effect that fires no more often than it lasts never overlaps
			// itself, so it can be valued per application. For example, 0.5 effects per round
			// gives a 2-round gap, and a 3 s duration with a 2 s round is 1.5 rounds; since 2 >=
			// 1.5, it is valued normally. A time of 0 skips this test.
			if ( effectT.typeMightNotStack() && floats[ Effect.kIndexTime ] != 0.0 )
				{
				double timeBetweenEffects = 1.0 / effectsPerRound;
				if ( timeBetweenEffects >= floats[ Effect.kIndexTime ] / Q.gm.mRoundTime )
					doNormally = true;
				}
			// Only monsters and heroes in town supply missing HP. Armor and the no-unit case leave
			// it at 0.
			double missingHP = 0.0;
			if ( passivesMonster != null )
				missingHP = passivesMonster.mMaxHP - passivesMonster.mStartHP;
			else if ( passivesHeroInTown != null )
				missingHP = passivesHeroInTown.mMaxHP - passivesHeroInTown.mStartHP;
			
			
			boolean useEitherValue = false;
			boolean useHealValue = false;
			
			double eitherValue = 0.0;
			double healValue = 0.0;
			int eitherValueFaction = affectedFaction;
			double amount = 0.0;
			double effectTime = 0.0;
			double healedPerRound = 0.0;
			double[][] passivesElementUsage = null;
			double[] passivesValuerValue = null;
			int doingFaction = affectedFaction;
			double converted = 0.0;
			double missingHPPortion = 0.0;
			// This value is raised only by the passive heal branch, but the scaling in the generic
			// branches below also uses it.
			double effectiveAffectedHP = affectedHP; // extra for healing over time
			double affectedHPMult = 1.0;

			// Type 4 changes a resource once per application. The amount is summed over the
			// applications in superEffectTime.
			if ( ! isGive && effectT.mEffectType == 4 )
				{
				amount = floats[ Effect.kIndexAmount ] * effectsPerRound * superEffectTime * V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP );
				double value = V.getResourceAdjustValue( amount, effectT.mResourceIndex, superEffectTime, affectedFaction );
				if ( friendFaction != affectedFaction )
					value *= V.mFriendToEnemyHP[ friendFaction ];
	
				eitherValue = (double)value;
				// ignoreResources zeroes only the value; converted is still reported.
				if ( ignoreResources )
					eitherValue = 0.0;
	
				useEitherValue = true;
				// Dividing out the plain delay multiplier and the resource value multiplier turns
				// the value back into a raw resource amount.
				converted = (double)value / V.delayMultOverTime( superEffectTime ) / Q.gm.mResourceValueMult[ effectT.mResourceIndex ];
				if ( friendFaction != affectedFaction )
					converted *= V.mFriendToEnemyHP[ friendFaction ];
				}
			else if ( ! isGive && effectT.mEffectType == 5 )
				{
				// Time 0 means the effect lasts, so it is valued over twice the normal life
				// expectancy.
				if ( floats[ Effect.kIndexTime ] == 0.0 )
					effectTime = V.normalLifeExpectancy( affectedFaction ) * 2.0;
				else
					effectTime = floats[ Effect.kIndexTime ] / Q.gm.mRoundTime;
	
				amount = floats[ Effect.kIndexAmount ] * effectTime * V.delayMultOverTime( effectTime, affectedFaction, effectiveAffectedHP ) * effectsPerRound * superEffectTime * V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP );
				// A lasting change is adjusted over both the outer time and its own duration.
				double value = V.getResourceAdjustValue( amount, effectT.mResourceIndex, superEffectTime + effectTime, affectedFaction );
				if ( friendFaction != affectedFaction )
					value *= V.mFriendToEnemyHP[ friendFaction ];
	
				eitherValue = (double)value;
				if ( ignoreResources )
					eitherValue = 0.0;
	
				useEitherValue = true;
				converted = (double)value / V.delayMultOverTime( superEffectTime ) / V.delayMultOverTime( effectTime ) / Q.gm.mResourceValueMult[ effectT.mResourceIndex ];
				if ( friendFaction != affectedFaction )
					converted *= V.mFriendToEnemyHP[ friendFaction ];
				}
			else if ( ! isGive && isPassive &&
				(
				( effectT.mEffectType == 0 && floats[ Effect.kIndexAmount ] < 0 ) ||
				( effectT.mEffectType == 1 && floats[ Effect.kIndexAmount ] > 0 ) ||
				( effectT.mEffectType == 18 && effectT.mGiveOrTake == 1 && effectT.mResourceIndex == -1 && floats[ Effect.kIndexAmount ] > 0 )
				)
				)
				{
				// This is passive healing: type 0 with a negative amount, type 1 with a positive
				// amount, or type 18 taking with no resource and a positive amount. The target's
				// HP is enlarged for the delay calculation only.
				effectiveAffectedHP = affectedHP * Q.gm.mHealOverTimeEffectiveHPMult[ affectedFaction ];
				
				switch ( effectT.mEffectType )
					{
					case 0:
						// A negative type 0 amount is a heal, so it is negated to a positive heal.
						healedPerRound = -floats[ Effect.kIndexAmount ] * effectsPerRound;
						break;
					case 1:
						// The amount is spread over kIndexTime seconds, and this converts it to a
						// per-round amount. For example, amount 10, round 2 s and time 4 s give 5
						// per round, before effectsPerRound.
						healedPerRound = (floats[ Effect.kIndexAmount ] * Q.gm.mRoundTime / floats[ Effect.kIndexTime ] ) * effectsPerRound;
						break;
					case 18:
						double damagePerSecond = 0.0;
						// With no owning unit, the faction's normal damage output is used.
						if ( passivesMonster == null && passivesHeroArmorT == null && passivesHeroInTown == null )
							{
							damagePerSecond = V.normalActiveValue( doingFaction );

							if ( effectT.mElementAffectedIndex != -1 )
								damagePerSecond *= Q.gm.mNormalElementUsage[ doingFaction ][ V.kElemIndexDamage ][ effectT.mElementAffectedIndex ];
							else
								damagePerSecond *= Q.gm.mNormalDamagePortion[ doingFaction ];
							}
						else
							{
							// The nested valuation must stay silent; output is switched back on at
							// the end of this branch.
							if ( debug )
								V.mDebugOutOn = false;
							if ( passivesMonster != null )
								{
								double[][] oldElementUsage = passivesMonster.mElementUsage;
								double[] oldValuerValue = passivesMonster.mValuerValue[ friendFaction ];
								
								// This resolves to the passive as stored on the unit, so it can be
								// skipped in the unit's own valuation. indexOf gives -1 when the
								// passive or ability is not listed.
								EffectT passiveEffectT = effectT; 
								if ( passiveEffectT.mPretendFromEffectT != null )
									passiveEffectT = passiveEffectT.mPretendFromEffectT; 
								if ( passiveEffectT.mSuperEffectT != null )
									passiveEffectT = effectT.mSuperEffectT;
								if ( passiveEffectT.mPretendFromEffectT != null )
									passiveEffectT = passiveEffectT.mPretendFromEffectT;
								int skipPassiveIndex = passivesMonster.mPassiveEffectsT.indexOf( passiveEffectT );

								int skipAbilityIndex = -1;
								if ( passiveEffectT.mInsideAbilityT != null )
									skipAbilityIndex = passivesMonster.mAbilitiesT.indexOf( passiveEffectT.mInsideAbilityT );

								V.calcMonsterValue( passivesMonster, friendFaction, true, true, false, -1, skipPassiveIndex, skipAbilityIndex  );
								// Read the fresh results before restoring the saved fields.
								passivesElementUsage = passivesMonster.mElementUsage;
								passivesValuerValue = passivesMonster.mValuerValue[ friendFaction ];
								passivesMonster.mElementUsage = oldElementUsage;
								passivesMonster.mValuerValue[ friendFaction ] = oldValuerValue; // need to do this because calcMonsterValue sets these values too
								}
							else if ( passivesHeroInTown != null )
								{
								double[][] oldElementUsage = passivesHeroInTown.mElementUsage;
								double[] oldValuerValue = passivesHeroInTown.mValuerValue;
								
								EffectT passiveEffectT = effectT; 
								if ( passiveEffectT.mPretendFromEffectT != null )
									passiveEffectT = passiveEffectT.mPretendFromEffectT; 
								if ( passiveEffectT.mSuperEffectT != null )
									passiveEffectT = effectT.mSuperEffectT;
								if ( passiveEffectT.mPretendFromEffectT != null )
									passiveEffectT = passiveEffectT.mPretendFromEffectT;
								int skipPassiveIndex = passivesHeroInTown.mPassiveEffects.indexOf( passiveEffectT );

								int skipAbilityIndex = -1;
								if ( passiveEffectT.mInsideAbilityT != null )
									skipAbilityIndex = passivesHeroInTown.mAbilities.indexOf( passiveEffectT.mInsideAbilityT );

								V.calcHeroValue( passivesHeroInTown, friendFaction, false, -1, skipPassiveIndex, skipAbilityIndex );
								passivesElementUsage = passivesHeroInTown.mElementUsage;
								passivesValuerValue = passivesHeroInTown.mValuerValue;
								passivesHeroInTown.mElementUsage = oldElementUsage;
								passivesHeroInTown.mValuerValue = oldValuerValue; // need to do this because calcHeroValue sets these values too
								}
							else
								{
								// Armor's stored values are read as they are, with no
								// recalculation and nothing skipped or restored.
								passivesElementUsage = passivesHeroArmorT.mElementUsage;
								passivesValuerValue = passivesHeroArmorT.mValuerValue;
								}
							damagePerSecond = passivesValuerValue[ V.kIndexActiveValue ];

							if ( effectT.mElementAffectedIndex != -1 )
								damagePerSecond *= passivesElementUsage[ V.kElemIndexDamage ][ effectT.mElementAffectedIndex ];
							else
								damagePerSecond *= passivesValuerValue[ V.kIndexPortionDamage ];
							if ( debug )
								V.mDebugOutOn = true;
							}
						
						// The element bonus applies only when the heal goes to the friend's own
						// side.
						if ( friendFaction == affectedFaction )
							if ( effectT.mElementAffectedIndex != -1 )
								damagePerSecond *= Q.gm.mPassiveElementBonusMult[ friendFaction ][ effectT.mElementAffectedIndex ];
							
						// The heal per round is a fraction of the damage dealt per second.
						healedPerRound = floats[ Effect.kIndexAmount ] * damagePerSecond;
						
						break;
					}

				double value = healedPerRound * superEffectTime * V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP );
				missingHPPortion = 0.0;
				// This is the target's HP relative to normal. For example, 150 HP against a normal
				// of 100 gives 1.5.
				affectedHPMult = affectedHP / (double)Q.gm.mNormalHP[ affectedFaction ];
				if ( missingHP > 0.0 )
					{
					double totalCanHeal = amount * effectTime * V.probStillAliveOverTimeByHP( effectTime, affectedFaction, effectiveAffectedHP );
					
					// The portion is capped at 1, so no more than the missing HP counts as fully
					// useful.
					missingHPPortion = missingHP / totalCanHeal;
					if ( missingHPPortion > 1.0 )
						missingHPPortion = 1.0;
					
					// The missing part counts fully, and the rest is scaled by the live-units
					// multiplier and the HP ratio. For example, portion 0.4, multiplier 0.5 and
					// ratio 1.5 give 0.4 + 0.6 * 0.75 = 0.85.
					value *= missingHPPortion + ( 1.0 - missingHPPortion ) * Q.gm.mHealLiveUnitsMult[ affectedFaction ] * affectedHPMult;
					}
				else
					{
					value *= Q.gm.mHealLiveUnitsMult[ affectedFaction ] * affectedHPMult;
					}

				// This sends the flow to the generic branch below. That call still runs, but all
				// six entries are overwritten afterwards from healValue.
				doNormally = true;
				
				healValue = value;
				useHealValue = true;
				
				converted = value / V.delayMultOverTime( superEffectTime );
				if ( friendFaction != affectedFaction )
					converted *= V.mFriendToEnemyHP[ friendFaction ];
				}

			double offValueFirst = 0.0;
			double defValueFirst = 0.0;
			
			double[] subEffectValue;
			// An overlapping non-stacking effect being taken is valued as one long application of
			// its duration plus the outer time, passed in as the time argument. It is not
			// multiplied by effectsPerRound, because overlapping copies add nothing.
			if ( ! isGive && effectT.typeMightNotStack() && ! doNormally )
				{
				if ( floats[ Effect.kIndexTime ] == 0.0 )
					effectTime = V.normalLifeExpectancy( subEffectFaction ) * 2.0;
				else
					effectTime = floats[ Effect.kIndexTime ] / Q.gm.mRoundTime + superEffectTime;
				
				subEffectValue = calcEffectValue( effectT, effect, friendFaction, subEffectFaction, recalculate, false, ignoreResources, false, 0.0, effectTime, passivesMonster, passivesHeroArmorT, passivesHeroInTown );
				offValueFirst = subEffectValue[ 4 ];
				defValueFirst = subEffectValue[ 5 ];
				}
			else if ( isGive && effectT.typeMightNotStack() && ! doNormally )
				{
				// When giving, each target is valued over the duration plus the time it takes to
				// receive a streak of applications. Scaling by effectsPerRound / streak then
				// spreads the value across targets. For example, 2 per round with a streak of 4
				// adds 2 rounds and scales by 0.5.
				if ( floats[ Effect.kIndexTime ] == 0.0 )
					effectTime = V.normalLifeExpectancy( subEffectFaction ) * 2.0;
				else
					{
					effectTime = floats[ Effect.kIndexTime ] / Q.gm.mRoundTime;
					effectTime += Q.gm.mSubEffectGiveToSameStreak / effectsPerRound;
					}

				subEffectValue = calcEffectValue( effectT, effect, friendFaction, subEffectFaction, recalculate, false, ignoreResources, false, 0.0, effectTime, null, null, null );
				offValueFirst = subEffectValue[ 4 ];
				defValueFirst = subEffectValue[ 5 ];
				subEffectValue[ 0 ] *= effectsPerRound / Q.gm.mSubEffectGiveToSameStreak * superEffectTime * V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP );
				// Entry 1 divides out the plain delay multiplier, matching how converted is built
				// above.
				subEffectValue[ 1 ] *= effectsPerRound / Q.gm.mSubEffectGiveToSameStreak * superEffectTime * V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP ) / V.delayMultOverTime( superEffectTime );
				subEffectValue[ 2 ] *= effectsPerRound / Q.gm.mSubEffectGiveToSameStreak * superEffectTime * V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP );
				subEffectValue[ 3 ] *= effectsPerRound / Q.gm.mSubEffectGiveToSameStreak * superEffectTime * V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP );
				subEffectValue[ 4 ] *= effectsPerRound / Q.gm.mSubEffectGiveToSameStreak * superEffectTime * V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP );
				subEffectValue[ 5 ] *= effectsPerRound / Q.gm.mSubEffectGiveToSameStreak * superEffectTime * V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP );
				}
			else
				{
				// The passed passives are only used when taking, not when giving
				if ( isGive )
					{
					// The caller's passives are dropped for giving. The debug text below keys on
					// isGive to match this.
					passivesMonster = null;
					passivesHeroArmorT = null;
					passivesHeroInTown = null;
					}

				subEffectValue = calcEffectValue( effectT, effect, friendFaction, subEffectFaction, recalculate, false, ignoreResources, false, 0.0, 0.0, passivesMonster, passivesHeroArmorT, passivesHeroInTown );
				offValueFirst = subEffectValue[ 4 ];
				defValueFirst = subEffectValue[ 5 ];
				
				subEffectValue[ 0 ] *= effectsPerRound * superEffectTime * V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP );
				// Entry 1 divides out the plain delay multiplier, as in the giving branch.
				subEffectValue[ 1 ] *= effectsPerRound * superEffectTime * V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP ) / V.delayMultOverTime( superEffectTime );
				subEffectValue[ 2 ] *= effectsPerRound * superEffectTime * V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP );
				subEffectValue[ 3 ] *= effectsPerRound * superEffectTime * V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP );
				subEffectValue[ 4 ] *= effectsPerRound * superEffectTime * V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP );
				subEffectValue[ 5 ] *= effectsPerRound * superEffectTime * V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP );
				}
			
			// 0.5 remains only when neither the heal path nor the resource path set it. In that
			// case it is not used in the calculation.
			double portionOffValue = 0.5;

			if ( useHealValue )
				{
				double offValue = 0.0;
				double defValue = 0.0;
				
				// Healing one's own side counts as defence, and healing the other side counts as
				// offence.
				if ( friendFaction == affectedFaction )
					defValue = healValue;
				else
					offValue = healValue;

				offValueFirst = offValue;
				defValueFirst = defValue;
				
				// Defence is weighted by the friend-to-enemy HP ratio before being added to
				// offence.
				double totalValue = offValue + defValue * V.mFriendToEnemyHP[ friendFaction ];  
				subEffectValue[ 0 ] = totalValue;
				subEffectValue[ 1 ] = converted; 
				subEffectValue[ 2 ] = 0.0; // Not used for healing over time
				subEffectValue[ 3 ] = totalValue; 
				subEffectValue[ 4 ] = offValue; 
				subEffectValue[ 5 ] = defValue; 
				}
			else if ( useEitherValue )
				{
				double offValue = 0.0;
				double defValue = 0.0;
				
				// An unassigned faction (-1) averages both sides' normal values, weighted by live
				// units.
				if ( eitherValueFaction == -1 )
					{
					double averageDef = ( V.normalDefActValue( friendFaction ) * V.normalLiveUnits( friendFaction ) +
						V.normalOffActValue( 1 - friendFaction ) * V.normalLiveUnits( 1 - friendFaction ) ) / 2.0;
					double averageOff = ( V.normalOffActValue( friendFaction ) * V.normalLiveUnits( friendFaction ) +
						V.normalDefActValue( 1 - friendFaction ) * V.normalLiveUnits( 1 - friendFaction ) ) / 2.0;
					portionOffValue = averageOff / ( averageDef * V.mFriendToEnemyHP[ friendFaction ] + averageOff );
					
					offValue += eitherValue * portionOffValue;
					defValue += eitherValue * ( 1.0 - portionOffValue ) * V.mFriendToEnemyHP[ 1 - friendFaction ];
					}
				else
					{
					// This is the offensive share. For example, offence 3, defence 2 and ratio 1.5
					// give 3 / (3 + 3) = 0.5.
					portionOffValue = V.normalOffActValue( eitherValueFaction ) / ( V.normalDefActValue( eitherValueFaction ) * V.mFriendToEnemyHP[ eitherValueFaction ] + V.normalOffActValue( eitherValueFaction ) );
					
					// For the friend's own faction the share is offence; for the other faction the
					// roles swap.
					if ( friendFaction == eitherValueFaction )
						{
						offValue += eitherValue * portionOffValue;
						defValue += eitherValue * ( 1.0 - portionOffValue ) * V.mFriendToEnemyHP[ 1 - eitherValueFaction ];
						}
					else
						{
						defValue += eitherValue * portionOffValue;
						offValue += eitherValue * ( 1.0 - portionOffValue ) * V.mFriendToEnemyHP[ 1 - eitherValueFaction ] ;
						}
					}

				offValueFirst = offValue;
				defValueFirst = defValue;
					
				double totalValue = offValue + defValue * V.mFriendToEnemyHP[ friendFaction ];  
					
				subEffectValue[ 0 ] = totalValue;
				subEffectValue[ 1 ] = converted; 
				subEffectValue[ 2 ] = 0.0;
				subEffectValue[ 3 ] = totalValue; 
				subEffectValue[ 4 ] = offValue; 
				subEffectValue[ 5 ] = defValue; 
				}
			
			double healLiveUnitsMult = 1.0;
			
			if ( isGive )
				{
				// Only resource reductions (negative amounts) are scaled when giving.
				if ( ( effectT.mEffectType == 5 || effectT.mEffectType == 4 ) && floats[ Effect.kIndexAmount ] < 0.0 )
					{
					subEffectValue[ 0 ] *= Q.gm.mResourceReductionGiveMult;
					subEffectValue[ 1 ] *= Q.gm.mResourceReductionGiveMult;
					subEffectValue[ 2 ] *= Q.gm.mResourceReductionGiveMult;
					subEffectValue[ 3 ] *= Q.gm.mResourceReductionGiveMult;
					subEffectValue[ 4 ] *= Q.gm.mResourceReductionGiveMult;
					subEffectValue[ 5 ] *= Q.gm.mResourceReductionGiveMult;
					}
				else if ( ( effectT.mEffectType == 0 && floats[ Effect.kIndexAmount ] < 0.0 ) || ( effectT.mEffectType == 1 && floats[ Effect.kIndexAmount ] > 0.0 ) )
					{
					// This equals n^(1 - c). For example, n = 8 and c = 1/3 give 4, so the
					// multiplier is 0.5. The number of live units must be positive for the log.
					double healLiveUnits = Math.pow( Math.E, Math.log( V.normalLiveUnits( subEffectFaction ) ) * ( 1.0 - Q.gm.mNormalDamageConcentrationTo[ subEffectFaction ] ) );
					healLiveUnitsMult = healLiveUnits / (double)V.normalLiveUnits( subEffectFaction );
					
					subEffectValue[ 0 ] *= healLiveUnitsMult;
					subEffectValue[ 1 ] *= healLiveUnitsMult;
					subEffectValue[ 2 ] *= healLiveUnitsMult;
					subEffectValue[ 3 ] *= healLiveUnitsMult;
					subEffectValue[ 4 ] *= healLiveUnitsMult;
					subEffectValue[ 5 ] *= healLiveUnitsMult;
					}
				
				// Every value except the per-resource one is negated when giving
				subEffectValue[ 0 ] = -subEffectValue[ 0 ];
				subEffectValue[ 2 ] = -subEffectValue[ 2 ];
				subEffectValue[ 3 ] = -subEffectValue[ 3 ];
				subEffectValue[ 4 ] = -subEffectValue[ 4 ];
				subEffectValue[ 5 ] = -subEffectValue[ 5 ];
				}

			if ( debug && ignoreResources && ( effectT.mEffectType == 4 || effectT.mEffectType == 5 ) )
				{
				V.debugOutTitle( "calcSubEffectValue", effectT.getLongDescription().mString );
				V.debugOutNew();
				V.debugOut( "ignoreResources true" );
				}
			else if ( debug )
				{
				V.debugOutTitle( "calcSubEffectValue", effectT.getLongDescription().mString );
				if ( ! isGive && effectT.mEffectType == 4 )
					{
					V.debugOutNew();
					V.debugOut( "amount", amount );
					V.debugOut( "= floats[Effect.kIndexAmount]", floats[ Effect.kIndexAmount ] );
					V.debugOut( "* effectsPerRound", effectsPerRound );
					V.debugOut( "* superEffectTime", superEffectTime );
					V.debugOut( "* V.delayMultOverTime(" + Q.toHundredths( superEffectTime ) + ", " + affectedFaction + ", " + Q.toHundredths( effectiveAffectedHP ), V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP ) );

					V.debugOutNew();
					V.debugOut( "eitherValue", eitherValue );
					V.debugOut( "= V.getResourceAdjustValue(amount", amount );
					V.debugOutNoSpace( ", effectT.mResourceIndex", effectT.mResourceIndex );
					V.debugOutNoSpace( ", superEffectTime", superEffectTime );
					V.debugOutNoSpace( ", affectedFaction", affectedFaction );
					V.debugOutNoSpace( ")" );
					if ( friendFaction != affectedFaction )
						{
						V.debugOut( "* V.mFriendToEnemyHP[" + friendFaction + "]", V.mFriendToEnemyHP[ friendFaction ] );
						}
					}
				else if ( ! isGive && effectT.mEffectType == 5 )
					{
					V.debugOutNew();
					V.debugOut( "amount", amount );
					V.debugOut( "= floats[Effect.kIndexAmount]", floats[ Effect.kIndexAmount ] );
					V.debugOut( "* effectTime", effectTime );
					V.debugOut( "* V.delayMultOverTime(" + Q.toHundredths( effectTime ) + ", " + affectedFaction + ", " + Q.toHundredths( effectiveAffectedHP ), V.delayMultOverTime( effectTime, affectedFaction, effectiveAffectedHP ) );

					V.debugOutNew();
					V.debugOut( "eitherValue", eitherValue );
					V.debugOut( "= V.getResourceAdjustValue(amount", amount );
					V.debugOutNoSpace( ", effectT.mResourceIndex", effectT.mResourceIndex );
					V.debugOutNoSpace( ", superEffectTime", superEffectTime );
					V.debugOut( "+ effectTime", effectTime );
					V.debugOutNoSpace( ", affectedFaction", affectedFaction );
					V.debugOutNoSpace( ")" );
					if ( friendFaction != affectedFaction )
						{
						V.debugOut( "* V.mFriendToEnemyHP[" + friendFaction + "]", V.mFriendToEnemyHP[ friendFaction ] );
						}
					}
				else if ( ! isGive && isPassive &&
					(
					( effectT.mEffectType == 0 && floats[ Effect.kIndexAmount ] < 0 ) ||
					( effectT.mEffectType == 1 && floats[ Effect.kIndexAmount ] > 0 ) ||
					( effectT.mEffectType == 18 && effectT.mGiveOrTake == 1 && effectT.mResourceIndex == -1 && floats[ Effect.kIndexAmount ] > 0 )
					)
					)
					{
					switch ( effectT.mEffectType )
						{
						case 0:
							V.debugOutNew();
							V.debugOut( "healedPerRound", healedPerRound );
							V.debugOut( "= -floats[Effect.kIndexAmount]", floats[ Effect.kIndexAmount ] );
							V.debugOut( "* effectsPerRound", effectsPerRound );
							break;
						case 1:
							V.debugOutNew();
							V.debugOut( "healedPerRound", healedPerRound );
							V.debugOut( "= floats[Effect.kIndexAmount]", floats[ Effect.kIndexAmount ] );
							V.debugOut( "* (Q.gm.mRoundTime / floats[Effect.kIndexTime])", Q.gm.mRoundTime / floats[ Effect.kIndexTime ] );
							V.debugOut( "* effectsPerRound", effectsPerRound );
							break;
						case 18:
							V.debugOutNew();
							V.debugOut( "healedPerRound", healedPerRound );
							if ( passivesMonster == null && passivesHeroArmorT == null && passivesHeroInTown == null )
								{
								V.debugOut( "= V.normalActiveValue(" + doingFaction + ")", V.normalActiveValue( doingFaction ) );

								if ( effectT.mElementAffectedIndex != -1 )
									V.debugOut( "* Q.gm.mNormalElementUsage[" + doingFaction + "][V.kElemIndexDamage][" + effectT.mElementAffectedIndex + "]", Q.gm.mNormalElementUsage[ doingFaction ][ V.kElemIndexDamage ][ effectT.mElementAffectedIndex ] );
								else
									V.debugOut( "* Q.gm.mNormalDamagePortion[" + doingFaction + "]", Q.gm.mNormalDamagePortion[ doingFaction ] );
								}
							else
								{
								V.debugOut( "= passivesValuerValue[V.kIndexActiveValue]", passivesValuerValue[ V.kIndexActiveValue ] );

								if ( effectT.mElementAffectedIndex != -1 )
									V.debugOut( "* passivesElementUsage[V.kElemIndexDamage][" + effectT.mElementAffectedIndex + "]", passivesElementUsage[ V.kElemIndexDamage ][ effectT.mElementAffectedIndex ] );
								else
									V.debugOut( "* passivesValuerValue[V.kIndexPortionDamage]", passivesValuerValue[ V.kIndexPortionDamage ] );
								}

							if ( friendFaction == affectedFaction )
								if ( effectT.mElementAffectedIndex != -1 )
									if ( V.debugTest( Q.gm.mPassiveElementBonusMult[ friendFaction ][ effectT.mElementAffectedIndex ], 1.0 ) )
										V.debugOut( "* Q.gm.mPassiveElementBonusMult[" + friendFaction + "][" + effectT.mElementAffectedIndex + "]", Q.gm.mPassiveElementBonusMult[ friendFaction ][ effectT.mElementAffectedIndex ] );

							V.debugOut( "* floats[Effect.kIndexAmount]", floats[ Effect.kIndexAmount ] );
							break;
						}
					V.debugOutNew();
					V.debugOut( "healValue", healValue );
					V.debugOut( "= healedPerRound", healedPerRound );
					V.debugOut( "* superEffectTime", superEffectTime );
					V.debugOut( "* V.delayMultOverTime(" + Q.toHundredths( superEffectTime ) + ", " + affectedFaction + ", " + Q.toHundredths( effectiveAffectedHP ) + ")", V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP ) );
					
					if ( missingHP > 0.0 )
						{
						V.debugOut( "* (missingHPPortion", missingHPPortion );
						V.debugOut( "+ (1 - missingHPPortion", missingHPPortion );
						V.debugOutNoSpace( ") * Q.gm.mHealLiveUnitsMult[" + affectedFaction + "]", Q.gm.mHealLiveUnitsMult[ affectedFaction ] );
						V.debugOut( "* affectedHPMult", affectedHPMult );
						V.debugOutNoSpace( ")" );
						}
					else
						{
						V.debugOut( "* Q.gm.mHealLiveUnitsMult[" + affectedFaction + "]", Q.gm.mHealLiveUnitsMult[ affectedFaction ] );
						V.debugOut( "* affectedHPMult", affectedHPMult );
						}
					}

				if ( useHealValue )
					{
					if ( friendFaction == affectedFaction )
						{
						V.debugOutNew();
						V.debugOut( "defValueFirst", defValueFirst );
						V.debugOut( "= healValue", healValue );
						}
					else
						{
						V.debugOutNew();
						V.debugOut( "offValueFirst", offValueFirst );
						V.debugOut( "= healValue", healValue );
						}
					}
				else if ( useEitherValue )
					{
					V.debugOutNew();
					V.debugOut( "offValueFirst", offValueFirst );
					V.debugOut( "= eitherValue", eitherValue );

					if ( eitherValueFaction == -1 )
						V.debugOut( "* portionOffValue", portionOffValue );
					else
						{
						if ( friendFaction == eitherValueFaction )
							V.debugOut( "* portionOffValue", portionOffValue );
						else
							{
							V.debugOut( "* (1 - portionOffValue", portionOffValue );
							V.debugOutNoSpace( ") * V.mFriendToEnemyHP[" + ( 1 - eitherValueFaction ) + "]", V.mFriendToEnemyHP[ 1 - eitherValueFaction ] );
							}
						}

					V.debugOutNew();
					V.debugOut( "defValueFirst", defValueFirst );
					V.debugOut( "= eitherValue", eitherValue );

					if ( eitherValueFaction == -1 )
						{
						V.debugOut( "* (1 - portionDefValue", portionOffValue );
						V.debugOutNoSpace( ") * V.mFriendToEnemyHP[" + ( 1 - friendFaction ) + "]", V.mFriendToEnemyHP[ 1 - friendFaction ] );
						}
					else
						{
						if ( friendFaction == eitherValueFaction )
							{
							V.debugOut( "* (1 - portionDefValue", portionOffValue );
							V.debugOutNoSpace( ") * V.mFriendToEnemyHP[" + ( 1 - friendFaction ) + "]", V.mFriendToEnemyHP[ 1 - friendFaction ] );
							}
						else
							{
							V.debugOut( "* portionOffValue", portionOffValue );
							}
						}
					}
				else if ( ! isGive && effectT.typeMightNotStack() && ! doNormally )
					{
					V.debugOutNew();
					V.debugOut( "subEffectValue = calcEffectValue(effectT, effect, friendFaction", friendFaction );
					V.debugOutNoSpace( ", subEffectFaction", subEffectFaction );
					V.debugOutNoSpace( ", false, ignoreResources, false, 0, effectTime", effectTime );
					V.debugOutNoSpace( ", passivesMonster, passivesHeroArmorT, passivesHeroInTown)" );
					}
				else if ( isGive && effectT.typeMightNotStack() && ! doNormally )
					{
					V.debugOutNew();
					V.debugOut( "subEffectValue = calcEffectValue(effectT, effect, friendFaction", friendFaction );
					V.debugOutNoSpace( ", subEffectFaction", subEffectFaction );
					V.debugOutNoSpace( ", false, ignoreResources, false, 0, effectTime", effectTime );
					V.debugOutNoSpace( ", null, null, null)" );
					}
				else
					{
					V.debugOutNew();
					V.debugOut( "subEffectValue = calcEffectValue(effectT, effect, friendFaction", friendFaction );
					V.debugOutNoSpace( ", subEffectFaction", subEffectFaction );
					V.debugOutNoSpace( ", false, ignoreResources, false, 0, 0" );
					if ( isGive )
						V.debugOutNoSpace( ", null, null, null)" );
					else
						V.debugOutNoSpace( ", passivesMonster, passivesHeroArmorT, passivesHeroInTown)" );
					}
				
				// These lines rebuild the formulas in text and must stay in step with the
				// calculations above.
				V.debugOutNew();
				V.debugOut( "subEffectValue[V.kIndexOffActValue]", subEffectValue[ 4 ] );
				V.debugOut( "= offValueFirst", offValueFirst );
				// The taken overlapping branch applies no outer scaling, so nothing extra is
				// printed for it.
				if ( isGive || ! effectT.typeMightNotStack() || doNormally )
					{
					if ( isGive && effectT.typeMightNotStack() && ! doNormally )
						{
						V.debugOut( "* effectsPerRound", effectsPerRound );
						V.debugOut( "/ Q.gm.mSubEffectGiveToSameStreak", Q.gm.mSubEffectGiveToSameStreak );
						V.debugOut( "* superEffectTime", superEffectTime );
						V.debugOut( "* V.delayMultOverTime(" + Q.toHundredths( superEffectTime ) + ", " + affectedFaction + ", " + Q.toHundredths( effectiveAffectedHP ), V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP ) );
						}
					else
						{
						V.debugOut( "* effectsPerRound", effectsPerRound );
						V.debugOut( "* superEffectTime", superEffectTime );
						V.debugOut( "* V.delayMultOverTime(" + Q.toHundredths( superEffectTime ) + ", " + affectedFaction + ", " + Q.toHundredths( effectiveAffectedHP ), V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP ) );
						}
					}
				if ( isGive )
					{
					if ( ( effectT.mEffectType == 5 || effectT.mEffectType == 4 ) && floats[ Effect.kIndexAmount ] < 0.0 )
						V.debugOut( "* Q.gm.mResourceReductionGiveMult", Q.gm.mResourceReductionGiveMult );
					else if ( ( effectT.mEffectType == 0 && floats[ Effect.kIndexAmount ] < 0.0 ) || ( effectT.mEffectType == 1 && floats[ Effect.kIndexAmount ] > 0.0 ) )
						V.debugOut( "* healLiveUnitsMult", healLiveUnitsMult );
					V.debugOut( "* -1" );
					}
				V.debugOutNew();
				V.debugOut( "subEffectValue[V.kIndexDefActValue]", subEffectValue[ 5 ] );
				V.debugOut( "= defValueFirst", defValueFirst );
				if ( isGive || ! effectT.typeMightNotStack() || doNormally )
					{
					if ( isGive && effectT.typeMightNotStack() && ! doNormally )
						{
						V.debugOut( "* effectsPerRound", effectsPerRound );
						V.debugOut( "/ Q.gm.mSubEffectGiveToSameStreak", Q.gm.mSubEffectGiveToSameStreak );
						V.debugOut( "* superEffectTime", superEffectTime );
						V.debugOut( "* V.delayMultOverTime(" + Q.toHundredths( superEffectTime ) + ", " + affectedFaction + ", " + Q.toHundredths( effectiveAffectedHP ), V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP ) );
						}
					else
						{
						V.debugOut( "* effectsPerRound", effectsPerRound );
						V.debugOut( "* superEffectTime", superEffectTime );
						V.debugOut( "* V.delayMultOverTime(" + Q.toHundredths( superEffectTime ) + ", " + affectedFaction + ", " + Q.toHundredths( effectiveAffectedHP ), V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP ) );
						}
					}
				if ( isGive )
					{
					if ( ( effectT.mEffectType == 5 || effectT.mEffectType == 4 ) && floats[ Effect.kIndexAmount ] < 0.0 )
						V.debugOut( "* Q.gm.mResourceReductionGiveMult", Q.gm.mResourceReductionGiveMult );
					else if ( ( effectT.mEffectType == 0 && floats[ Effect.kIndexAmount ] < 0.0 ) || ( effectT.mEffectType == 1 && floats[ Effect.kIndexAmount ] > 0.0 ) )
						V.debugOut( "* healLiveUnitsMult", healLiveUnitsMult );
					V.debugOut( "* -1" );
					}
				V.debugOutNew();
				V.debugOut( "subEffectValue[V.kIndexTotalValue]", subEffectValue[ 0 ] );
				V.debugOut( "= subEffectValue[V.kIndexOffActValue]", subEffectValue[ 4 ] );
				V.debugOut( "+ subEffectValue[V.kIndexDefActValue]", subEffectValue[ 5 ] );
				V.debugOut( "* V.mFriendToEnemyHP[" + friendFaction + "]", V.mFriendToEnemyHP[ friendFaction ] );
				}
		
			// This is the array returned by calcEffectValue, modified in place.
			return subEffectValue;
			}

		}
