/*
 * Turns the finished battle's per-unit records into faction-level statistics and, when the
 * difficulty simulation is on, estimates how far difficulty could change before the battle's
 * outcome flips. bsProcessEndQuest drives the whole flow. It gathers death and life-span averages,
 * solves for a per-turn delay multiplier, runs the end-quest calculations, then twice builds the
 * simulation tables from unit data and reruns the calculations. It then calls diffSimFindDiff,
 * which repeatedly replays the battle through diffSimRun at trial difficulty multipliers. The
 * simulation tables live in fields that diffSimBattleInitCalcs fills and that every diffSimRun
 * call only reads. The bsOutput helpers share one open writer, an indent count and a new-line flag
 * while bsOutputToLog runs.
 */
import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

/**
 * Every derived field starts empty and is filled by bsProcessEndQuest. The logging fields are only
 * usable while bsOutputToLog holds the writer open.
 */
public class BattleStatsBattle implements Serializable, MySerializable {
	/**
	 * Limits the doubling and squaring bracket search in diffSimFindDiff in both directions. A
	 * trial multiplier above 500000 or below 1/500000 makes the search give up.
	 */
	final double kFindDiffMaxMult = 500000.0;
	/**
	 * Absolute remaining-HP tolerance that ends the interpolation in diffSimFindDiff.
	 */
	final double kFindDiffCloseEnough = 1.0;
	/**
	 * Interpolation in diffSimFindDiff also stops once the two bracketing multipliers differ by
	 * less than this, even if the HP target is not yet met.
	 */
	final double kFindDiffMultsTooClose = .0001;
	
	/**
	 * Per-turn factor that delayMult raises to the power of a delay time. calcDelayOneTurnMult
	 * returns 0.0 when its search fails, and bsProcessEndQuest then sets this to 1.0, so every
	 * delay multiplier becomes 1.
	 */
	double mDelayOneTurnMult;
	/**
	 * Indexed by faction. Each entry is a weighted mean of death times, where every recorded death
	 * adds the dying unit's mDefPassAccumulator as its weight.
	 */
	double[] mAverageDeathTime;
	double mAverageDelay;
	double mEndBattleTime;
	double[] mAverageDefPassValue;
	double[] mAverageActiveValue;
	double[] mAverageLifeSpan;
	/**
	 * Count per faction of units whose first life start time is exactly 0.0. averageTimeToDeath
	 * uses it.
	 */
	int[] mStartingUnits;
	
	/**
	 * Non-null only inside bsOutputToLog. mLogIndent is the number of leading spaces. mLogNextLine
	 * tells the next output item to start a new indented line instead of being joined with a
	 * comma.
	 */
	FileWriter mLogFileWriter;
	int mLogIndent;
	boolean mLogNextLine;
	
	/**
	 * False during the first endQuestCalcs pass in bsProcessEndQuest and true during the rerun
	 * that follows the first simulation setup.
	 */
	boolean mDiffSimIsSecondPass;
	
	/**
	 * The three arrays below are indexed [resourceIndex][faction]. The first two hold offensive
	 * and defensive activity per unit of resource cost. The third holds the rounds from resource
	 * generation to the impact of the abilities that spend it. Resources that are not shared stay
	 * at zero.
	 */
	double[][] mDiffSimSharedResOffAct; 
	double[][] mDiffSimSharedResDefAct;
	double[][] mDiffSimSharedResGenToImpactDelayRds;
	/**
	 * Per faction, these are parallel lists filled by diffSimBattleInitCalcs. Real deaths come
	 * first, then survivors appended as projected deaths. Each entry pairs a unit with the
	 * faction's total HP below starting HP at that death. diffSimRun walks both lists with
	 * nextDeathIndex.
	 */
	Vector<BattleStatsUnit>[] mDiffSimDeathListBSUnits;
	Vector<Double>[] mDiffSimDeathListLessThanStartingHPs;
	/**
	 * All four vectors are parallel per faction, with one entry per summon or resurrect ability
	 * use, in ability use time order.
	 */
	Vector<Double>[] mSummonOrResurrectsDefActSoFar; //before reduction by diff
	Vector<Double>[] mSummonOrResurrectsDefAct; //before reduction by diff
	Vector<Vector<Unit>>[] mSummonOrResurrectsUnits; //list of units affected
	Vector<Integer>[] mSummonOrResurrectsLifeStartIndex; //-1 if not a resurrect or the life start wasn't found
	/**
	 * Both arrays are sized per faction and filled by diffSimBattleInitCalcs. The remaining-HP
	 * total sums the HP of every unit of the faction at battle end, and bsProcessEndQuest reads it
	 * to sign the actual outcome.
	 */
	double[] mFinalLessThanStartingHP;
	double[] mFinalTotaRemainingHP;
	
	/**
	 * Per faction, the total shared-resource consuming action rounds divided by the total
	 * life-span rounds. Only units that can have a shared resource count toward either sum.
	 */
	double[] mAveragePortionActionSpentConsSharedResRds;
	/**
	 * Ratio of the multiplier that brings the simulated outcome to zero remaining HP over the
	 * multiplier that reproduces the actual outcome. It is clamped so a player win gives at least
	 * 1 and a loss gives less than 1.
	 */
	double mDiffMultFromDiffSim;
	
	/**
	 * The order of steps matters here. Unit accumulators must be finalized before the weighted
	 * death times are read. The delay multiplier must exist before the end-quest calculations run.
	 * Each simulation setup reads what the end-quest pass before it produced.
	 */
	public void bsProcessEndQuest() {
		double[] totalDeathTimeByDefPass = new double[2]; 
		double[] totalDefPass = new double[2];
		// Runs the unit accumulation steps in this order so that mDefPassAccumulator is final
		// before the death-time loop below reads it.
		for(Unit unit : Q.mBattle.mUnits) {
			unit.mBSUnit.unitAccumStunOrSimilar();
			unit.mBSUnit.preAccumMoveSpeed();
			unit.mBSUnit.finalizeAccumMoveSpeed(null);
			unit.mBSUnit.calcProjectedDeathTimeAndDefPass();
			
			// A unit that died twice is weighted twice, and a unit with no deaths adds nothing.
			// Example: deaths at 10 and 30 with weights 2 and 1 give (20+30)/3 ≈ 16.67.
			for(double deathTime : unit.mDeathTimes) {				
				totalDefPass[unit.mPermFaction] += unit.mBSUnit.mDefPassAccumulator;
				totalDeathTimeByDefPass[unit.mPermFaction] += deathTime * unit.mBSUnit.mDefPassAccumulator;				
			}
		}
		mAverageDeathTime = new double[2];
		// A faction whose total weight is zero keeps an average death time of 0.0 instead of
		// dividing by zero.
		if(totalDefPass[0] != 0.0) {
			mAverageDeathTime[0] = totalDeathTimeByDefPass[0] / totalDefPass[0];
		}
		if(totalDefPass[1] != 0.0) {
			mAverageDeathTime[1] = totalDeathTimeByDefPass[1] / totalDefPass[1];
		}
		
		mEndBattleTime = Q.mBattle.mGameTime;
		
		// Scales the total game time by the game-wide average delay portion.
		mAverageDelay = Q.mBattle.mGameTime * Q.gm.mAverageDelayPortionOfTotal;		
		
		mDelayOneTurnMult = calcDelayOneTurnMult();				
		// A return of 0.0 means the search could not bracket the target. Using 1.0 makes every
		// later delayMult call neutral.
		if(mDelayOneTurnMult == 0.0) {
			mDelayOneTurnMult = 1.0;
		}
		
		mDiffSimIsSecondPass = false;
		for(Unit unit : Q.mBattle.mUnits) {
			unit.mBSUnit.endQuestCalcs();
		}
		endQuestCalcs();
		
		// The first setup reads first-pass unit results. The rerun with the flag set updates them,
		// and the second setup rebuilds every simulation table from the updated values before any
		// diffSimRun call.
		if(Q.gm.mDiffSimOn) {			
			for(Unit unit : Q.mBattle.mUnits) {
				unit.mBSUnit.diffSimUnitInitCalcs();
			}
			diffSimBattleInitCalcs();
			
			//second pass reruns the end quest calcs with mDiffSimIsSecondPass set
			mDiffSimIsSecondPass = true;
			for(Unit unit : Q.mBattle.mUnits) {
				unit.mBSUnit.endQuestCalcs();
			}
			endQuestCalcs();
			
			for(Unit unit : Q.mBattle.mUnits) {
				unit.mBSUnit.diffSimUnitInitCalcs();
			}
			diffSimBattleInitCalcs();
			
			// defaultRemHP is the simulated outcome at the current difficulty. It only appears in
			// the printed diagnostics.
			double defaultRemHP = diffSimRun(Game.getDifficultyMult(Q.hp.mCurrentDifficultyPercent));
			double defaultDiffMult = Game.getDifficultyMult(Q.hp.mCurrentDifficultyPercent);
			double actualRemHP;
			// Uses the same sign convention as diffSimRun. Example: an enemy left with 40 HP gives
			// -40, while a cleared enemy with the player holding 120 HP gives 120.
			if(mFinalTotaRemainingHP[Unit.kFactionEnemy] > 0.0) {
				actualRemHP = -mFinalTotaRemainingHP[Unit.kFactionEnemy];				
			} else {
				actualRemHP = mFinalTotaRemainingHP[Unit.kFactionPlayer];				
			}
			// Finds the multiplier that reproduces the real outcome and the one that lands exactly
			// at zero remaining HP. Example: 1.2 and 1.5 give a ratio of 1.25.
			double diffFromActual = diffSimFindDiff(actualRemHP);
			double diffFromZero = diffSimFindDiff(0.0);
			// Either search returning its give-up marker replaces the ratio with 1.0 when the
			// player had HP left and 0.0 otherwise.
			if(diffFromActual == -4.4942328371557893E307 || diffFromZero == -4.4942328371557893E307) {
				int x = 15;
				if(actualRemHP > 0.0) {
					mDiffMultFromDiffSim = 1.0;
				} else {
					mDiffMultFromDiffSim = 0.0;
				}
			} else {
				mDiffMultFromDiffSim = diffFromZero / diffFromActual;
			}
			System.out.println("diffSim diffFromActual: " + Q.fourSigDigits(diffFromActual) + " diffFromZero: " + Q.fourSigDigits(diffFromZero)
					+ " defaultRemHP: " + defaultRemHP + " defaultDiffMult: " +  Q.fourSigDigits(defaultDiffMult) + " actualRemHP: " + actualRemHP);
			System.out.println("mDiffMultFromDiffSim before: " + mDiffMultFromDiffSim);
			// Keeps the ratio on the side of 1 that matches the real outcome. A player win never
			// reports a ratio under 1, and a loss stays strictly below 1 by 1e-7.
			if(actualRemHP > 0.0 && mDiffMultFromDiffSim < 1.0) {
				mDiffMultFromDiffSim = 1.0;
			} else if(actualRemHP <= 0.0 && mDiffMultFromDiffSim > 1.0 - .0000001) {
				mDiffMultFromDiffSim = 1.0 - .0000001;
			}
		}
				
		// IO failures while logging are printed and swallowed, so logging can never abort the
		// end-quest processing.
		try {
			if(Q.gs.mPrintBattleStatsToLog && !Q.hp.mThisBattleNoLog) {
				bsOutputToLog();
			}
		} catch (IOException exc) {
			System.out.println("Exception printing to battle stats log: " + exc);
			exc.printStackTrace();
		}		
	}
	
	/**
	 * Each call replaces the result array. Example: two qualifying units with consuming rounds 3
	 * and 1 and life spans 10 and 6 give 4/16 = 0.25 for their faction. A faction with zero total
	 * life span keeps 0.
	 */
	public void endQuestCalcs() {			
		mAveragePortionActionSpentConsSharedResRds = new double[2];
		
		double[] totalActionSpentConsSharedRes = new double[2];
		double[] totalLifeSpan = new double[2];
		
		for(Unit unit : Q.mBattle.mUnits) {
			int faction  = unit.mPermFaction;
			if(!unit.canHaveSharedResource()) {
				continue;
			}
			
			totalActionSpentConsSharedRes[faction] += unit.mBSUnit.mActionSpentConsSharedResRds;
			totalLifeSpan[faction] += unit.mBSUnit.mLifeSpanRds;
		}
		
		for(int faction = Unit.kFactionPlayer; faction <= Unit.kFactionEnemy; faction++) {
			if(totalLifeSpan[faction] != 0.0) {
				mAveragePortionActionSpentConsSharedResRds[faction] = totalActionSpentConsSharedRes[faction] / totalLifeSpan[faction];
			}
		}
	}
	
	/**
	 * Works in three phases. It builds the shared-resource activity tables, builds per-faction
	 * death lists extended with projected survivor deaths, and records each summon or resurrect
	 * with the defensive activity accumulated before it. Every array it writes is newly allocated,
	 * so calling it twice simply rebuilds from current unit data.
	 */
	public void diffSimBattleInitCalcs() {
		int winningFaction = Unit.kFactionPlayer;
		for(Unit unit : Q.mBattle.mUnits) {
			if(unit.mHP > 0 && unit.mPermFaction == Unit.kFactionEnemy) {
				winningFaction = Unit.kFactionEnemy;
			}
		}
		
		// Rows exist for every resource definition so indexes match unit arrays. Only shared
		// resources get filled in.
		mDiffSimSharedResOffAct = new double[Q.gm.mResourceDefs.size()][2];
		mDiffSimSharedResDefAct = new double[Q.gm.mResourceDefs.size()][2];
		mDiffSimSharedResGenToImpactDelayRds = new double[Q.gm.mResourceDefs.size()][2];
		
		//for each shared resource...
		for(int resourceIndex = 0; resourceIndex < Q.gm.mResourceDefs.size(); resourceIndex++) {
			if(!Q.gm.mResourceDefs.get(resourceIndex).mIsShared) {
				continue;
			}
			
			//for each faction...
			for(int faction = Unit.kFactionPlayer; faction <= Unit.kFactionEnemy; faction++) {
				//gather the ability uses consuming this resource and the generation of this resource
				double totalGenDelayRdsTimesGen = 0.0;
				double totalGen = 0.0;				
				Vector<BattleStatsAbilityUse> bsAbilityUses = new Vector<BattleStatsAbilityUse>();
				boolean atLeastOneConsumerLives = false;
								
				for(Unit unit : Q.mBattle.mUnits) {
					for(BattleStatsAbility bsAbility : unit.mBSUnit.mBSAbilities) {
						Ability ability = bsAbility.mAbility;
												
						// The float at 7 + resourceIndex is summed below as the ability's cost in
						// this resource, so abilities with zero cost there are ignored.
						if(!ability.consumesSharedResource() || ability.mFloats[7 + resourceIndex] == 0.0) {
							continue;
						}
						
						// Uses from every unit are collected here, whatever their faction. The
						// activity loop below keeps only those whose faction matches.
						bsAbilityUses.addAll(bsAbility.mBSAbilityUses);						
					}
					
					for(BattleStatsAbilityUse bsAbilityUse : unit.mBSUnit.mBSBattleAndRandomAbilityUses) {
						Ability ability = bsAbilityUse.mAbility;
						
						if(!ability.consumesSharedResource() || ability.mFloats[7 + resourceIndex] == 0.0) {
							continue;
						}
						
						bsAbilityUses.add(bsAbilityUse);						
					}																										
					
					BattleStatsUnit bsUnit = unit.mBSUnit;
					// Generation is weighted by how long it happens after spawn. The unit's
					// relative generation delay plus its life-span delay, weighted by rate times
					// life-span rounds, feeds a generation-weighted average delay.
					double genDelayRds = bsUnit.mDiffSimSharedResGenRelDelayRds[resourceIndex][faction] + bsUnit.mLifeSpanDelayRds;
					double genAmount = bsUnit.mDiffSimSharedResGen[resourceIndex][faction] * bsUnit.mLifeSpanRds;
					totalGen += genAmount;
					totalGenDelayRdsTimesGen += genAmount * genDelayRds;
					
					// A faction keeps its resource in use while at least one of its living units
					// has a nonzero maximum for this resource.
					if(unit.mPermFaction == faction) {
						if(unit.mHP > 0 && unit.mMaxResources[resourceIndex] != 0) {
							atLeastOneConsumerLives = true;
						}
					}																				
				}				
				
				// Example: 10 units generated at delay 2 and 30 at delay 4 average to (20+120)/40
				// = 3.5 rounds.
				double averageGenDelayRds = totalGenDelayRdsTimesGen / totalGen;
				
				double totalOffAct = 0.0;
				double totalDefAct = 0.0;
				double totalResourceCost = 0.0;
				double totalConv = 0.0;
				double totalImpactDelayRdsTimesConv = 0.0;
				
				//gather shared resource active info for that faction
				for(BattleStatsAbilityUse bsAbilityUse : bsAbilityUses) {					
					if(bsAbilityUse.mFaction != faction) {
						continue;
					}
					
					Ability ability = bsAbilityUse.mAbility;
					totalResourceCost += ability.mFloats[7 + resourceIndex];
					
					// Splits each use's amount into defensive and offensive shares with valuer
					// values 4 and 5 and the faction's HP ratio. Example: v4=2, v5=1 and ratio 2
					// give a defensive portion of 0.5, so amount 10 adds 5/2 = 2.5 defensive and 5
					// offensive.
					double amount = bsAbilityUse.mBSArray[1];
					double[] valuerValue = bsAbilityUse.mAbility.getValuerValue(bsAbilityUse.mFaction);
					double defActPortion =
							(valuerValue[5] * V.mFriendToEnemyHP[bsAbilityUse.mFaction])
							/ (valuerValue[4] +
									(valuerValue[5] * V.mFriendToEnemyHP[bsAbilityUse.mFaction]));
					double amountDefAct = (amount * defActPortion) / V.mFriendToEnemyHP[bsAbilityUse.mFaction];
					double amountOffAct = amount * (1.0 - defActPortion);
					totalOffAct += amountOffAct;
					totalDefAct += amountDefAct;

					// Impact delay is the midpoint of use and last impact, converted to rounds.
					// Example: use at 2 and last impact at 6 with a round time of 2 give 2 rounds.
					// Delays are averaged weighted by amount.
					double impactDelayRds = ((bsAbilityUse.mAbilityUseTime + bsAbilityUse.mLastImpactTime) / 2.0) / Q.gm.mRoundTime;
					totalConv += amount;
					totalImpactDelayRdsTimesConv += impactDelayRds * amount;					
				}
				// Converts totals into activity per unit of cost. A zero total cost leaves both
				// entries at 0.
				if(totalResourceCost != 0.0) {
					mDiffSimSharedResOffAct[resourceIndex][faction] = totalOffAct / totalResourceCost;
					mDiffSimSharedResDefAct[resourceIndex][faction] = totalDefAct / totalResourceCost;
				}
				
				double averageConsDelayRds = 0.0;
				if(totalConv != 0.0) {
					averageConsDelayRds = totalImpactDelayRdsTimesConv / totalConv;
				}			
				// Can be negative when consumption lands before the average generation. diffSimRun
				// then moves part of that activity to spawn.
				mDiffSimSharedResGenToImpactDelayRds[resourceIndex][faction] = averageConsDelayRds - averageGenDelayRds;
				
				// When no consumer of this faction survives, the unspent share of generation is
				// clamped to [0,1] and removed from every unit's generation of this resource.
				// Example: generation 100 against cost 60 gives 0.4, so each rate is scaled by
				// 0.6.
				double portionResUnused = 0.0;
				if(!atLeastOneConsumerLives) {
					portionResUnused = (totalGen - totalResourceCost) / totalGen;
					if(portionResUnused < 0.0) {
						portionResUnused = 0.0;
					} else if(portionResUnused > 1.0) {
						portionResUnused = 1.0;
					}					
				}
				
				if(portionResUnused > 0.0) {
					for(Unit unit : Q.mBattle.mUnits) {
						BattleStatsUnit bsUnit = unit.mBSUnit;
						bsUnit.mDiffSimSharedResGen[resourceIndex][faction] *= 1.0 - portionResUnused;
					}					
				}
			}
		}
		
		mDiffSimDeathListBSUnits = new Vector[2];
		mDiffSimDeathListLessThanStartingHPs = new Vector[2];
		mFinalLessThanStartingHP = new double[2];
		mFinalTotaRemainingHP = new double[2];
		// Death lists are built separately for each faction from its own units.
		for(int faction = 0; faction < 2; faction++) {
			Vector<Double> deathListTimesMs = new Vector<Double>();
			Vector<BattleStatsUnit> deathListBSUnits = new Vector<BattleStatsUnit>();
			Vector<Double> deathListTotLessThanStart = new Vector<Double>();
			Vector<BattleStatsUnit> bsUnitsThatLived = new Vector<BattleStatsUnit>();

			for(Unit unit : Q.mBattle.unitListByFaction(faction)) {				
				BattleStatsUnit bsUnit = unit.mBSUnit;
				// A death time that has a matching friend-HP snapshot becomes a death entry. A
				// death time without one puts the unit into the survivor list instead, once per
				// such death time.
				for(int deathIndex = 0; deathIndex < unit.mDeathTimes.size(); deathIndex++) {
					double deathTime = unit.mDeathTimes.get(deathIndex);
					double[] friendHPsOnDeath = null;
					if(deathIndex < bsUnit.mFriendHPsOnDeath.size()) {
						friendHPsOnDeath = bsUnit.mFriendHPsOnDeath.get(deathIndex);
						
						double lessThanStartingHP = 0.0;
						Vector<Unit> friendlyUnits = Q.mBattle.unitListByFaction(faction);
						// Snapshot positions are matched to unitListByFaction order, so both must
						// list units in the same order. Example: starts 50 and 50 with snapshot
						// HPs 20 and 50 give 30.
						for(int friendlyUnitIndex = 0; friendlyUnitIndex < friendHPsOnDeath.length; friendlyUnitIndex++) {
							Unit friendlyUnit = friendlyUnits.get(friendlyUnitIndex);
							
							lessThanStartingHP += friendlyUnit.mStartHP - friendHPsOnDeath[friendlyUnitIndex];
						}
						
						// Inserts into the three parallel lists together so time, unit and HP
						// deficit stay aligned.
						Sorter.addSortedToDeathLists(deathListTimesMs, deathListBSUnits, deathListTotLessThanStart, deathTime, bsUnit, lessThanStartingHP);
					} else {
						bsUnitsThatLived.add(bsUnit);
					}					
				}
			}
			
			//sum the HP lost and the HP remaining over all units of this faction
			mFinalLessThanStartingHP[faction] = 0.0;
			// The deficit is reset explicitly, while the remaining-HP total relies on the newly
			// allocated array starting at zero.
			for(Unit unit : Q.mBattle.unitListByFaction(faction)) {
				mFinalLessThanStartingHP[faction] += unit.mStartHP - unit.mHP;
				mFinalTotaRemainingHP[faction] += unit.mHP;
			}

			//sort units that lived by softness
			Vector<BattleStatsUnit> survivorsSorted = new Vector<BattleStatsUnit>();
			Vector<Double> survivorSoftnesses = new Vector<Double>();
			for(BattleStatsUnit bsUnit : bsUnitsThatLived) {
				Unit unit = bsUnit.mUnit;
				// Softness is valuer value 3 over valuer value 2 scaled by the remaining HP
				// fraction, so a weaker unit sorts as softer. Example: v3=6, v2=4 at 50 of 100 HP
				// gives 6/2 = 3.
				double softness = unit.mValuerValue[3] / ((((double) unit.mHP * unit.mValuerValue[2]) / unit.mStartHP));
				Sorter.addSortedToSurvivors(survivorSoftnesses, survivorsSorted, softness, bsUnit);
			}

			double[] survivorTempHP = new double[survivorsSorted.size()];

			double currentLessThanStartingHP = mFinalLessThanStartingHP[faction];
			double totalRemainingHP = 0.0;
			for(int unitIndex = 0; unitIndex < survivorsSorted.size(); unitIndex++) {
				BattleStatsUnit bsUnit = survivorsSorted.get(unitIndex);
				
				Unit unit  = bsUnit.mUnit;
				survivorTempHP[unitIndex] = (double) unit.mHP;
				totalRemainingHP += unit.mHP;
			}

			//add the survivors to the death lists in order, as if the battle had gone on until they died
			double damageConcentration = Q.mBattle.mDamageConcentrationTotal[faction] / Q.mBattle.mDamageTotal[faction];
			for(int unitIndex = 0; unitIndex < survivorsSorted.size(); unitIndex++) {
				BattleStatsUnit bsUnit = survivorsSorted.get(unitIndex);

				// Finds the faction-wide damage that kills this survivor. Example: concentration
				// 0.5, this unit at 30 and 100 total HP give a portion of 0.5 + 0.5·0.3 = 0.65, so
				// 30/0.65 ≈ 46.15 damage is dealt.
				double concPortion = damageConcentration;
				double distPortionHitsConcUnit = (1.0 - damageConcentration) * (survivorTempHP[unitIndex] / totalRemainingHP);
				double portionHitsConcUnit = concPortion + distPortionHitsConcUnit;
				double totalDamage = survivorTempHP[unitIndex] / portionHitsConcUnit;

				// The spread part of that damage also wears down later survivors. Continuing the
				// example, a 70 HP survivor takes 46.15·0.35 ≈ 16.15, and the two hits add back up
				// to the 46.15 total.
				for(int unitIndex2 = unitIndex + 1; unitIndex2 < survivorsSorted.size(); unitIndex2++) {
					double distPortionHitsUnit2 = ((1.0 - damageConcentration) * survivorTempHP[unitIndex2] / totalRemainingHP);
					double damageToDeal = totalDamage * distPortionHitsUnit2;
					survivorTempHP[unitIndex2] -= damageToDeal;
					if(survivorTempHP[unitIndex2] < 0.0 && !Q.closeToZero(survivorTempHP[unitIndex2])) {
						int x = 15;
					}
				}

				// The running deficit grows by the whole damage dealt. Each projected death is
				// stamped with the battle end time.
				currentLessThanStartingHP += totalDamage;
				totalRemainingHP -= totalDamage;
				survivorTempHP[unitIndex] = 0.0;

				deathListTimesMs.add(mEndBattleTime);
				deathListBSUnits.add(bsUnit);
				deathListTotLessThanStart.add(currentLessThanStartingHP);
			}

			mDiffSimDeathListBSUnits[faction] = deathListBSUnits;
			mDiffSimDeathListLessThanStartingHPs[faction] = deathListTotLessThanStart;
		}
		
		mSummonOrResurrectsDefActSoFar = new Vector[2];
		mSummonOrResurrectsDefAct = new Vector[2];
		mSummonOrResurrectsUnits = new Vector[2];
		mSummonOrResurrectsLifeStartIndex = new Vector[2];
		for(int faction = 0; faction < 2; faction++) {
			mSummonOrResurrectsDefActSoFar[faction] = new Vector<Double>();
			mSummonOrResurrectsDefAct[faction] = new Vector<Double>();
			mSummonOrResurrectsUnits[faction] = new Vector<Vector<Unit>>();
			mSummonOrResurrectsLifeStartIndex[faction] = new Vector<Integer>();
			
			Vector<BattleStatsAbilityUse> bsAbilityUses = new Vector<BattleStatsAbilityUse>();
			Vector<BattleStatsAbilityUse> bsAbilityUseSummonsAndResurrects = new Vector<BattleStatsAbilityUse>();
			
			for(Unit unit : Q.mBattle.mUnits) {
				for(BattleStatsAbility bsAbility : unit.mBSUnit.mBSAbilities) {
					Ability ability = bsAbility.mAbility;
												
					for(BattleStatsAbilityUse bsAbilityUse : bsAbility.mBSAbilityUses) {
						if(bsAbilityUse.mFaction != faction) {
							continue;
						}
						
						// Every use of this faction goes into one list ordered by last impact.
						// Summons and resurrects also go into a second list ordered by use time,
						// which fixes the order the simulation fires them in.
						Sorter.addSortedByLastImpactTime(bsAbilityUses, bsAbilityUse);
						
						if(ability.mSummonEffect == null && ability.mResurrectionEffect == null) {
							continue;
						}
						
						Sorter.addSortedByAbilityUseTime(bsAbilityUseSummonsAndResurrects, bsAbilityUse);
					}
				}
				
				for(BattleStatsAbilityUse bsAbilityUse : unit.mBSUnit.mBSBattleAndRandomAbilityUses) {
					if(bsAbilityUse.mFaction != faction) {
						continue;
					}
					
					Sorter.addSortedByLastImpactTime(bsAbilityUses, bsAbilityUse);
					Ability ability = bsAbilityUse.mAbility;
					
					if(ability.mSummonEffect == null && ability.mResurrectionEffect == null) {
						continue;
					}
					
					Sorter.addSortedByAbilityUseTime(bsAbilityUseSummonsAndResurrects, bsAbilityUse);
				}
			}
			
			//for each summon/resurrect
			for(BattleStatsAbilityUse bsSummonOrResurrect : bsAbilityUseSummonsAndResurrects) {
				double defActSoFar = 0.0;
				double summonOrResurrectTime = bsSummonOrResurrect.mAbilityUseTime;
				
				//sum the def act of the ability uses up to the time of the summon or resurrect
				for(BattleStatsAbilityUse bsAbilityUse : bsAbilityUses) {
					//calc the actual def act of bsAbilityUse
					//if it impacted before the summon or resurrect, it's a go
					//otherwise, if it starts before the summon or resurrect, it's a partial go
					if(bsAbilityUse.mAbilityUseTime > summonOrResurrectTime) {
						continue;
					}
					
					// Here the amount is scaled by the owner's external counter multiplier before
					// the same defensive split used for shared resources.
					double amount = bsAbilityUse.mBSArray[1];
					amount *= bsAbilityUse.mOwningUnit.mBSUnit.mExtCounterMult;
					double[] valuerValue = bsAbilityUse.mAbility.getValuerValue(bsAbilityUse.mFaction);
					double defActPortion = 0.0;
					// A zero denominator leaves the defensive portion at 0 instead of dividing by
					// zero.
					if(valuerValue[4] + (valuerValue[5] * V.mFriendToEnemyHP[bsAbilityUse.mFaction]) != 0.0) {
						defActPortion =
								(valuerValue[5] * V.mFriendToEnemyHP[bsAbilityUse.mFaction])
								/ (valuerValue[4] +
										(valuerValue[5] * V.mFriendToEnemyHP[bsAbilityUse.mFaction]));
					}
					double amountDefAct = (amount * defActPortion) / V.mFriendToEnemyHP[bsAbilityUse.mFaction];					
					
					// A use still impacting at the summon time counts in proportion to elapsed
					// time. Example: use at 4, last impact at 8 and summon at 6 count half. A
					// zero-length use counts nothing in this branch.
					if(bsAbilityUse.mLastImpactTime < summonOrResurrectTime) {
						defActSoFar += amountDefAct;
					} else {
						double timePortion = 0.0;
						if(bsAbilityUse.mLastImpactTime - bsAbilityUse.mAbilityUseTime != 0.0) {
							timePortion = (summonOrResurrectTime - bsAbilityUse.mAbilityUseTime) / (bsAbilityUse.mLastImpactTime - bsAbilityUse.mAbilityUseTime);
						}
						defActSoFar += amountDefAct * timePortion;
					}
				}
									
				Ability ability = bsSummonOrResurrect.mAbility;
				// The summon's own amount, in defensive units and not split by portions, is what
				// diffSimRun charges as damage when the summon fires.
				double summonOrResurrectDefAct = bsSummonOrResurrect.mBSArray[1] * bsSummonOrResurrect.mOwningUnit.mBSUnit.mExtCounterMult / V.mFriendToEnemyHP[bsSummonOrResurrect.mFaction];
				
				// Stays -1 for summons. A resurrect looks for the affected unit's life start that
				// matches the use time within the closeToZero tolerance.
				int lifeStartIndex = -1;
				Vector<Unit> affectedUnits = bsSummonOrResurrect.mAffectedUnits;
				if(ability.mResurrectionEffect != null) {
					if(affectedUnits.size() != 1) {
						int x = 15; //weird - not exactly one unit resurrected
					}
					
					Unit affectedUnit = affectedUnits.get(0);
					for(int h = 0; h < affectedUnit.mLifeStartTimes.size(); h++) {
						double tempLifeStartTime = affectedUnit.mLifeStartTimes.get(h);
						if(Q.closeToZero(tempLifeStartTime - bsSummonOrResurrect.mAbilityUseTime)) {
							lifeStartIndex = h;
							break;
						}
					}
					
					if(lifeStartIndex == -1) {
						int x = 15; //didn't find the unit start of this resurrect
					}
				}
					
				if(affectedUnits.size() == 0) {
					int x = 15; //no unit affected
				}
				
				// Appends to all four lists at once so one index addresses a single summon or
				// resurrect.
				mSummonOrResurrectsDefActSoFar[faction].add(defActSoFar);
				mSummonOrResurrectsDefAct[faction].add(summonOrResurrectDefAct);
				mSummonOrResurrectsUnits[faction].add(affectedUnits);
				mSummonOrResurrectsLifeStartIndex[faction].add(lifeStartIndex);
			}
		}
	}
	
	//simulates the battle round by round at the given difficulty mult and returns the player's remaining HP,
	//or the negative of the enemy's remaining HP if the enemy survives
	public double diffSimRun(double newDifficultyMult) {
		int curRound = 0;
		// Only enemy activity and enemy death thresholds are scaled by this ratio. Example:
		// current multiplier 1.0 and new 1.5 give 1.5, so enemies act 50% more and need 50% more
		// damage per death.
		double difficultyAdjustMult = newDifficultyMult / Game.getDifficultyMult(Q.hp.mCurrentDifficultyPercent);

		double[] accumDamageToKillNext = new double[2];
		int[] nextDeathIndex = new int[2]; 
		boolean[] unitsStillAlive = new boolean[Q.mBattle.mUnits.size()];
		int[] factionLiveUnitCount = new int[2];
		//index here is round
		Vector<Double>[] offActFuture = new Vector[2];
		for(int faction = 0; faction < 2; faction++) {
			offActFuture[faction] = new Vector<Double>();
		}
		Vector<Double>[] defActFuture = new Vector[2];
		for(int faction = 0; faction < 2; faction++) {
			defActFuture[faction] = new Vector<Double>();
		}
		Vector<Double>[] offActToApply = new Vector[2];
		for(int faction = 0; faction < 2; faction++) {
			offActToApply[faction] = new Vector<Double>();
		}
		Vector<Double>[] defActToApply = new Vector[2];
		for(int faction = 0; faction < 2; faction++) {
			defActToApply[faction] = new Vector<Double>();
		}
		Vector<Double>[] offActPerUnitOverDelay = new Vector[Q.mBattle.mUnits.size()];
		for(int unitIndex = 0; unitIndex < Q.mBattle.mUnits.size(); unitIndex++) {
			offActPerUnitOverDelay[unitIndex] = new Vector<Double>();
		}
		Vector<Double>[] defActPerUnitOverDelay = new Vector[Q.mBattle.mUnits.size()];
		for(int unitIndex = 0; unitIndex < Q.mBattle.mUnits.size(); unitIndex++) {
			defActPerUnitOverDelay[unitIndex] = new Vector<Double>();
		}
		double[] offActPerUnitAtSpawn = new double[Q.mBattle.mUnits.size()];
		double[] defActPerUnitAtSpawn = new double[Q.mBattle.mUnits.size()];
		double[] defActSoFar = new double[2];
		int[] nextSummonOrResurrectIndex = new int[2];
		Vector<Integer>[] ignoreDeathIndexList = new Vector[2];
		for(int faction = 0; faction < 2; faction++) {
			ignoreDeathIndexList[faction] = new Vector<Integer>();
		}
		
		for(int unitIndex = 0; unitIndex < Q.mBattle.mUnits.size(); unitIndex++) {
			Unit unit = Q.mBattle.mUnits.get(unitIndex);
			BattleStatsUnit bsUnit = unit.mBSUnit;
		
			int roundsIntoFuture;
			double portionAtSpawn = 0.0;
			// A negative delay moves part of the activity to spawn. Example: delay -1.5 with life
			// span 10 gives 3/10 = 0.3 at spawn and the rest in the current slot.
			if(bsUnit.mDiffSimRelDelayRds < 0.0) {
				roundsIntoFuture = 0;	//spread the activity over how long the spawned unit lives

				if(bsUnit.mLifeSpanRds != 0.0) {
					portionAtSpawn = -bsUnit.mDiffSimRelDelayRds * 2.0 / bsUnit.mLifeSpanRds;
				}
				if(portionAtSpawn > 1.0) {
					portionAtSpawn = 1.0;
				}
			} else {
				// A non-negative delay is doubled and rounded to pick how many extra slots share
				// the activity equally. Example: delay 1.2 gives 2, so each of three slots gets a
				// third.
				roundsIntoFuture = (int) Math.round(bsUnit.mDiffSimRelDelayRds * 2.0);
			}
			
			// The at-spawn share is added once, to slot 0, when the unit becomes alive.
			double offActAtSpawnToAdd = portionAtSpawn * bsUnit.mDiffSimOffAct;
			double defActAtSpawnToAdd = portionAtSpawn * bsUnit.mDiffSimDefAct;
			if(unit.mPermFaction == Unit.kFactionEnemy) {
				//incorporate the difficulty mult right away
				offActAtSpawnToAdd *= difficultyAdjustMult;
				defActAtSpawnToAdd *= difficultyAdjustMult;
			}
			offActPerUnitAtSpawn[unitIndex] += offActAtSpawnToAdd;
			defActPerUnitAtSpawn[unitIndex] += defActAtSpawnToAdd;
			
			int numRoundsAppliedTo = roundsIntoFuture + 1;
			double offActPerRound = bsUnit.mDiffSimOffAct / numRoundsAppliedTo;
			double defActPerRound = bsUnit.mDiffSimDefAct / numRoundsAppliedTo;
			
			offActPerRound *= 1.0 - portionAtSpawn;
			defActPerRound *= 1.0 - portionAtSpawn;
			if(unit.mPermFaction == Unit.kFactionEnemy) {
				//incorporate the difficulty mult right away
				offActPerRound *= difficultyAdjustMult;
				defActPerRound *= difficultyAdjustMult;
			}
			
			for(int roundIndex = 0; roundIndex < roundsIntoFuture + 1; roundIndex++) {
				addValueAtDoubleVectorIndex(offActPerUnitOverDelay[unitIndex], roundIndex, offActPerRound);
				addValueAtDoubleVectorIndex(defActPerUnitOverDelay[unitIndex], roundIndex, defActPerRound);
			}
			if(Double.isNaN(offActPerRound) || Double.isInfinite(offActPerRound) || Double.isNaN(defActPerRound) || Double.isInfinite(defActPerRound)) {
				int x = 15;
			}

			// Applies each shared resource's per-cost activity to this unit's generation. It uses
			// the same spawn or spread rule on the summed generation and consumption delay.
			for(int resourceIndex = 0; resourceIndex < Q.gm.mResourceDefs.size(); resourceIndex++) {
				for(int faction = Unit.kFactionPlayer; faction <= Unit.kFactionEnemy; faction++) {
					double generation = bsUnit.mDiffSimSharedResGen[resourceIndex][faction];
					double genDelayRds = bsUnit.mDiffSimSharedResGenRelDelayRds[resourceIndex][faction];
					double consDelayRds = mDiffSimSharedResGenToImpactDelayRds[resourceIndex][faction];
					double offAct = mDiffSimSharedResOffAct[resourceIndex][faction];
					double defAct = mDiffSimSharedResDefAct[resourceIndex][faction];
					
					offAct *= generation;
					defAct *= generation;
					
					// Generation credited to the other faction's table is negated, so it subtracts
					// from this unit's contribution.
					if(faction != unit.mPermFaction) {
						offAct = -offAct;
						defAct = -defAct;
					}
					
					portionAtSpawn = 0.0;
					if(genDelayRds + consDelayRds < 0.0) {
						roundsIntoFuture = 0;
						
						if(bsUnit.mLifeSpanRds != 0.0) {
							portionAtSpawn = -(genDelayRds + consDelayRds) * 2.0 / bsUnit.mLifeSpanRds;
						}
						if(portionAtSpawn > 1.0) {
							portionAtSpawn = 1.0;
						}
					} else {
						roundsIntoFuture = (int) Math.round((genDelayRds + consDelayRds) * 2.0);
					}
					
					offActAtSpawnToAdd = portionAtSpawn * offAct;
					defActAtSpawnToAdd = portionAtSpawn * defAct;
					if(unit.mPermFaction == Unit.kFactionEnemy) {
						offActAtSpawnToAdd *= difficultyAdjustMult;
						defActAtSpawnToAdd *= difficultyAdjustMult;
					}
					offActPerUnitAtSpawn[unitIndex] += offActAtSpawnToAdd;
					defActPerUnitAtSpawn[unitIndex] += defActAtSpawnToAdd;
					
					int numRoundsAppliedToRes = roundsIntoFuture + 1;
					offActPerRound = offAct / numRoundsAppliedToRes;
					defActPerRound = defAct / numRoundsAppliedToRes;
					offActPerRound *= 1.0 - portionAtSpawn;
					defActPerRound *= 1.0 - portionAtSpawn;
					if(unit.mPermFaction == Unit.kFactionEnemy) {
						//incorporate the difficulty mult right away
						offActPerRound *= difficultyAdjustMult;
						defActPerRound *= difficultyAdjustMult;
					}

					for(int roundIndex = 0; roundIndex < roundsIntoFuture + 1; roundIndex++) {
						addValueAtDoubleVectorIndex(offActPerUnitOverDelay[unitIndex], roundIndex, offActPerRound);
						addValueAtDoubleVectorIndex(defActPerUnitOverDelay[unitIndex], roundIndex, defActPerRound);
					}
									
					if(Double.isNaN(offActPerRound) || Double.isInfinite(offActPerRound) || Double.isNaN(defActPerRound) || Double.isInfinite(defActPerRound)) {
						int x = 15;
					}
				}
			}
			
			// Units that came from summons start dead. They only enter play when their summon
			// fires in the loop below.
			if(!unit.mFromSummon) {
				unitsStillAlive[unitIndex] = true;
				addValuesToDoubleVector(offActToApply[unit.mPermFaction], offActPerUnitOverDelay[unitIndex]);
				addValuesToDoubleVector(defActToApply[unit.mPermFaction], defActPerUnitOverDelay[unitIndex]);
				addValueAtDoubleVectorIndex(offActFuture[unit.mPermFaction], 0, offActPerUnitAtSpawn[unitIndex]);
				addValueAtDoubleVectorIndex(defActFuture[unit.mPermFaction], 0, defActPerUnitAtSpawn[unitIndex]);
				factionLiveUnitCount[unit.mPermFaction]++;
			}
			
			if(Double.isNaN(offActPerUnitAtSpawn[unitIndex]) || Double.isInfinite(offActPerUnitAtSpawn[unitIndex]) || Double.isNaN(defActPerUnitAtSpawn[unitIndex]) || Double.isInfinite(defActPerUnitAtSpawn[unitIndex])) {
				int x = 15;
			}
		}
		
		
		int factionWon;
		while(true) {	
			double[] offAct = new double[2];
			double[] defAct = new double[2];
			for(int faction = 0; faction < 2; faction++) {				
				// Adds this round's schedule of living units, then pops the front slot as the
				// activity applied this round. An empty queue yields 0.
				addValuesToDoubleVector(offActFuture[faction], offActToApply[faction]);
				addValuesToDoubleVector(defActFuture[faction], defActToApply[faction]);
				
				offAct[faction] = 0.0;
				defAct[faction] = 0.0;
				if(offActFuture[faction].size() > 0) {
					offAct[faction] = offActFuture[faction].get(0);
					offActFuture[faction].remove(0);
				}
				if(defActFuture[faction].size() > 0) {
					defAct[faction] = defActFuture[faction].get(0);
					defActFuture[faction].remove(0);
				}				
			}
			
			double[] negHPAdjust = new double[2];
			for(int faction = 0; faction < 2; faction++) {
				// Damage to a faction is the opponent's offense minus its own defense. A negative
				// value lowers the damage already carried.
				negHPAdjust[faction] = offAct[1 - faction] - defAct[faction];
				
				double oldDefActSoFar = defActSoFar[faction];
				double newDefActSoFar = defActSoFar[faction] + defAct[faction];
				defActSoFar[faction] = newDefActSoFar;
				// Fires pending summons and resurrects in order while their threshold lies in
				// [old, new) cumulative defensive activity. Example: old 10 and new 14 fire a
				// threshold of 12, but one of 15 waits, and so do all later ones.
				while(mSummonOrResurrectsDefActSoFar[faction].size() > nextSummonOrResurrectIndex[faction]) {
					double useDefActSoFar = mSummonOrResurrectsDefActSoFar[faction].get(nextSummonOrResurrectIndex[faction]);
					if(faction == Unit.kFactionEnemy) {
						useDefActSoFar *= difficultyAdjustMult;
					}
					
					if(useDefActSoFar >= oldDefActSoFar && useDefActSoFar < newDefActSoFar) {										
						//if it did happen, add its def act cost to negHPAdjust[faction] for summons, and bring the affected unit(s) back into play
						double defActCost = mSummonOrResurrectsDefAct[faction].get(nextSummonOrResurrectIndex[faction]);
						Vector<Unit> unitsImpacted = mSummonOrResurrectsUnits[faction].get(nextSummonOrResurrectIndex[faction]);
						int lifeStartIndex = mSummonOrResurrectsLifeStartIndex[faction].get(nextSummonOrResurrectIndex[faction]);
						if(faction == Unit.kFactionEnemy) {
							defActCost *= difficultyAdjustMult;
						}
						
						// A summon charges its cost as damage. It revives only listed units whose
						// death entry has not yet been passed; a unit missing from the list gives
						// indexOf -1 and is not revived.
						if(lifeStartIndex == -1) {
							negHPAdjust[faction] += defActCost;
						}
						
						if(lifeStartIndex == -1) {
							for(Unit unit : unitsImpacted) {
								BattleStatsUnit bsUnit = unit.mBSUnit;
								int deathListIndex = mDiffSimDeathListBSUnits[faction].indexOf(bsUnit);
								if(deathListIndex >= nextDeathIndex[faction]) {
									unitsStillAlive[unit.mIndex] = true;
									addValuesToDoubleVector(offActToApply[faction], offActPerUnitOverDelay[unit.mIndex]);
									addValuesToDoubleVector(defActToApply[faction], defActPerUnitOverDelay[unit.mIndex]);
									addValueAtDoubleVectorIndex(offActFuture[faction], 0, offActPerUnitAtSpawn[unit.mIndex]);
									addValueAtDoubleVectorIndex(defActFuture[faction], 0, defActPerUnitAtSpawn[unit.mIndex]);
									factionLiveUnitCount[faction]++;
								}
							}
						} else {
							// Finds this unit's death entries around the resurrected life. After
							// lifeStartIndex lookups, the previous index is the death that ended
							// the prior life (-1 when lifeStartIndex is 0), and the next lookup
							// finds the death ending the new life.
							Unit unitResurrected = unitsImpacted.get(0); //assumes only one unit resurrected
							BattleStatsUnit bsUnitResurrected = unitResurrected.mBSUnit;
							
							int tempPreviousDeathIndex = -1;
							for(int index = 0; index < lifeStartIndex; index++) {
								//skip over deaths that come before
								tempPreviousDeathIndex = mDiffSimDeathListBSUnits[faction].indexOf(bsUnitResurrected, tempPreviousDeathIndex + 1);
							}
							//the one after the start index is the next death
							int tempNextDeathIndex = mDiffSimDeathListBSUnits[faction].indexOf(bsUnitResurrected, tempPreviousDeathIndex + 1);
							// If the earlier death is still ahead in the simulation, it is marked
							// to be skipped so it won't remove the unit. If it has passed but the
							// later death has not, the unit comes back, without any at-spawn
							// activity.
							if(tempPreviousDeathIndex >= nextDeathIndex[faction]) { //implied: && lifeStart < nextDeathIndex[faction]
								//add the previous death to the ignore list
								//(nothing removes it from the ignore list again)
								ignoreDeathIndexList[faction].add(tempPreviousDeathIndex);
							} else if(tempNextDeathIndex >= nextDeathIndex[faction]) { //implied: lifeStart < nextDeathIndex[faction]
								unitsStillAlive[unitResurrected.mIndex] = true;
								addValuesToDoubleVector(offActToApply[faction], offActPerUnitOverDelay[unitResurrected.mIndex]);
								addValuesToDoubleVector(defActToApply[faction], defActPerUnitOverDelay[unitResurrected.mIndex]);
								factionLiveUnitCount[faction]++;
							}
						}
												
						nextSummonOrResurrectIndex[faction]++;
					} else {
						break;
					}
				}
				
				// Spends carried damage on the gaps between consecutive deficits. Example:
				// deficits 30 and 80 with 50 damage kill the first unit (30), then 20 falls short
				// of the 50 gap and is carried over.
				double newAccumDamage = accumDamageToKillNext[faction] + negHPAdjust[faction];
				do {
					double beforeLessThanStartingHP = 0.0;
					if(nextDeathIndex[faction] > 0) {
						beforeLessThanStartingHP = mDiffSimDeathListLessThanStartingHPs[faction].get(nextDeathIndex[faction] - 1);
					}
					double afterLessThanStartingHP = mDiffSimDeathListLessThanStartingHPs[faction].get(nextDeathIndex[faction]);
					
					if(faction == Unit.kFactionEnemy) {
						beforeLessThanStartingHP *= difficultyAdjustMult;
						afterLessThanStartingHP *= difficultyAdjustMult;
					}
					
					double damageNeeded = afterLessThanStartingHP - beforeLessThanStartingHP;
					if(damageNeeded <= newAccumDamage) {
						newAccumDamage -= damageNeeded;
						BattleStatsUnit bsUnit = mDiffSimDeathListBSUnits[faction].get(nextDeathIndex[faction]);
						// Skipped or already dead entries still advance the index but do not
						// change the live count or the schedules.
						if(ignoreDeathIndexList[faction].indexOf(nextDeathIndex[faction]) == -1
								&& unitsStillAlive[bsUnit.mUnit.mIndex]) { 
							unitsStillAlive[bsUnit.mUnit.mIndex] = false;
							// Removes the dead unit's schedule from the to-apply totals using a -1
							// multiplier. Activity already queued in the future still lands.
							addValuesToDoubleVector(offActToApply[faction], offActPerUnitOverDelay[bsUnit.mUnit.mIndex], -1.0);
							addValuesToDoubleVector(defActToApply[faction], defActPerUnitOverDelay[bsUnit.mUnit.mIndex], -1.0);
							factionLiveUnitCount[faction]--;
						}
						nextDeathIndex[faction]++;
					} else {
						break;
					}
				} while(nextDeathIndex[faction] < mDiffSimDeathListLessThanStartingHPs[faction].size());
				
				accumDamageToKillNext[faction] = newAccumDamage;
			}
			
			// A faction with no live units loses. The player is checked first, so if both sides
			// are empty the enemy wins.
			factionWon = -1;
			if(factionLiveUnitCount[0] == 0) {
				factionWon = 1;
			} else if(factionLiveUnitCount[1] == 0) {
				factionWon = 0;
			}
			
			curRound++;
			// Reaching the time limit without a winner counts as an enemy win.
			if(factionWon == -1 && curRound >= Q.gm.mTimeLimit) {
				factionWon = 1;
			}
			
			if(factionWon != -1) {
				break;
			}
		}
		
		//remaining HP is the damage still needed to kill the units not yet dead
		double[] finalTotalRemainingHP = new double[2];
		// Remaining HP is the sum of the gaps not yet reached minus the damage carried toward the
		// next death, floored at 0, with the enemy scaling applied as in the loop.
		for(int faction = 0; faction < 2; faction++) {
			for(int tempDeathIndex = nextDeathIndex[faction]; tempDeathIndex < mDiffSimDeathListLessThanStartingHPs[faction].size(); tempDeathIndex++) {
				double beforeLessThanStartingHP = 0.0;
				if(tempDeathIndex > 0) {
					beforeLessThanStartingHP = mDiffSimDeathListLessThanStartingHPs[faction].get(tempDeathIndex - 1);
				}
				double afterLessThanStartingHP = mDiffSimDeathListLessThanStartingHPs[faction].get(tempDeathIndex);
				
				if(faction == Unit.kFactionEnemy) {
					beforeLessThanStartingHP *= difficultyAdjustMult;
					afterLessThanStartingHP *= difficultyAdjustMult;
				}
				
				double damageNeeded = afterLessThanStartingHP - beforeLessThanStartingHP;
				finalTotalRemainingHP[faction] += damageNeeded;
			}
			
			finalTotalRemainingHP[faction] -= accumDamageToKillNext[faction];
			if(finalTotalRemainingHP[faction] < 0.0) {
				finalTotalRemainingHP[faction] = 0.0;
			}
		}
		
		if(finalTotalRemainingHP[Unit.kFactionEnemy] > 0.0) {
			return -finalTotalRemainingHP[Unit.kFactionEnemy];
		} else {
			return finalTotalRemainingHP[Unit.kFactionPlayer]; //finalTotalRemainingHP[Unit.kFactionEnemy] is always 0.0
		}
	}
	
	public int multDiffPercent(int diffPercent, double mult) {
		return diffPercent + 100;
	}
	
	/**
	 * Returns the absolute multiplier, attemptMult times the current difficulty multiplier, whose
	 * simulated remaining HP is within 1.0 of the target. It returns the marker value if either
	 * bracket search exceeds its limits.
	 */
	public double diffSimFindDiff(double targetTotalRemainingHP) {		
		//bracket the target remaining HP between a lesser and a greater difficulty mult, then interpolate between them
		double initialDiff = Game.getDifficultyMult(Q.hp.mCurrentDifficultyPercent);
		double initialRemHP = diffSimRun(initialDiff);
		
		// This marker means a bracket side is still unset. bsProcessEndQuest checks it to detect a
		// failed search.
		double lesserMult = -4.4942328371557893E307;
		double lesserRemHP = -4.4942328371557893E307;
		double greaterMult = -4.4942328371557893E307;
		double greaterRemHP = -4.4942328371557893E307;
		
		if(initialRemHP < targetTotalRemainingHP) {
			lesserMult = 1.0;
			lesserRemHP = initialRemHP;
		} else {
			greaterMult = 1.0;
			greaterRemHP = initialRemHP;
		}
		
		double attemptMult = 1.0;
		double attemptRemHP = 0.0;
		
		if(lesserMult == -4.4942328371557893E307) {
			// Squares the trial multiplier each miss, trying 2, 4, 16, 256 and 65536. The next
			// square is past 500000, so the search gives up.
			attemptMult = 2.0;
			while(true) {				
				attemptRemHP = diffSimRun(attemptMult * initialDiff);
				if(attemptRemHP < targetTotalRemainingHP) {
					lesserMult = attemptMult;
					lesserRemHP = attemptRemHP;
					break;
				} else {
					attemptMult = attemptMult * attemptMult;
					if(attemptMult > kFindDiffMaxMult || attemptMult < (1.0 / kFindDiffMaxMult)) {
						return -4.4942328371557893E307;
					}
				}
			}
		}
		
		if(greaterMult == -4.4942328371557893E307) {
			// Tries 0.5, 0.25, 0.0625, 0.00390625 and about 1.5e-5. The next square falls under
			// 1/500000, so the search gives up.
			attemptMult = 0.5; 
			while(true) {
				attemptRemHP = diffSimRun(attemptMult * initialDiff);
				if(attemptRemHP > targetTotalRemainingHP) {
					greaterMult = attemptMult;
					greaterRemHP = attemptRemHP;
					break;
				} else {
					attemptMult = attemptMult * attemptMult;
					if(attemptMult > kFindDiffMaxMult || attemptMult < (1.0 / kFindDiffMaxMult)) {
						return -4.4942328371557893E307;
					}
				}
			}
		}
		
		while(true) {
			// Interpolates linearly between the brackets. Example: lesser 2 at -10 HP and greater
			// 1 at 30 HP with target 0 give (2·30 + 1·10)/40 = 1.75.
			attemptMult = (lesserMult * (greaterRemHP - targetTotalRemainingHP)
				+ greaterMult * (targetTotalRemainingHP - lesserRemHP)) / (greaterRemHP - lesserRemHP);
			
			attemptRemHP = diffSimRun(attemptMult * initialDiff);
			double remHPDiff = attemptRemHP - targetTotalRemainingHP;
			if(remHPDiff < 0.0) {
				remHPDiff = -remHPDiff;
			}
			if(remHPDiff < kFindDiffCloseEnough) {
				break;
			}
			
			double multDiff = lesserMult - greaterMult;
			if(multDiff < 0.0) {
				multDiff = -multDiff;
			}
			// Stopping here returns the last trial even if its remaining HP is still outside the
			// tolerance.
			if(multDiff < kFindDiffMultsTooClose) {
				break;
			}
			
			// Replaces the bracket on the same side as the trial, so the target stays between the
			// two remaining HP values.
			if(attemptRemHP < targetTotalRemainingHP) {
				lesserRemHP = attemptRemHP;
				lesserMult = attemptMult;
			} else {
				greaterRemHP = attemptRemHP;
				greaterMult = attemptMult;
			}			
		} //end while
		return attemptMult * initialDiff;
	}
	
	/**
	 * Pads with zeros up to the index before adding. Example: index 3 on a one-element vector
	 * first grows it to four.
	 */
	public void addValueAtDoubleVectorIndex(Vector<Double> vector, int index, double val) {
		while(index >= vector.size()) {
			vector.add(0.0);
		}
		double value = vector.get(index);
		value += val;
		vector.set(index, value);
	}
	
	public void addValuesToDoubleVector(Vector<Double> vector1, Vector<Double> vector2) {
		addValuesToDoubleVector(vector1, vector2, 1.0);
	}
	
	/**
	 * Adds element by element after padding vector1 to vector2's length. A multiplier of -1.0
	 * subtracts a schedule, as diffSimRun does when a unit dies.
	 */
	public void addValuesToDoubleVector(Vector<Double> vector1, Vector<Double> vector2, double vector2Mult) {
		while(vector1.size() < vector2.size()) {
			vector1.add(0.0);
		}
		for(int h = 0; h < vector2.size(); h++) {
			double value = vector1.get(h);
			value += vector2.get(h) * vector2Mult;
			vector1.set(h, value);
		}
	}
	
	/**
	 * Appends to the configured log path. The finally block clears the field before closing, so
	 * the field is null again after any outcome.
	 */
	public void bsOutputToLog() throws IOException {
		mLogFileWriter = new FileWriter(new File(Q.gs.mBattleLogPath), true);
		try {
			mLogIndent = 0;
			mLogNextLine = true;
			
			mLogFileWriter.write("\n");
			bsOutputIndent();
			mLogFileWriter.write("B(" +  Q.hp.mCurrentQuest.getVeryShortDescription() + ", " + Q.hp.mCurrentQuest.mIndex + ")");
			mLogFileWriter.write("\n");
			// The enemy header and everything after it sit two spaces deeper. The later +2 nests
			// the unit lists and stats, and the -4 undoes both for the footer.
			mLogIndent += 2; // the enemies and all below them belong to this battle
			bsOutputIndent();
			mLogFileWriter.write("O-Enemies((" + Q.mBattle.getEnemiesListString() + "), " + Q.hp.mCurrentQuest.mIndex + ")");
			
			mLogIndent += 2;
			mLogNextLine = true;
			
			Vector<BattleStatsUnit> bsPlayerUnitList = new Vector<BattleStatsUnit>();
			Vector<BattleStatsUnit> bsEnemyUnitList = new Vector<BattleStatsUnit>();
			for(int unitIndex = 0; unitIndex < Q.mBattle.mUnits.size(); unitIndex++) {
				Unit unit = Q.mBattle.mUnits.get(unitIndex);
				if(unit.mPermFaction == Unit.kFactionPlayer) {
					bsPlayerUnitList.add(unit.mBSUnit);
				} else {
					bsEnemyUnitList.add(unit.mBSUnit);
				}
			}
			
			// Unit lists are split by faction, with every non-player faction going to the enemy
			// list. An empty list writes no header.
			bsOutputObjectArrayWithLabel(bsPlayerUnitList.toArray(new BattleStatsUnit[0]), "Player Units");
			bsOutputObjectArrayWithLabel(bsEnemyUnitList.toArray(new BattleStatsUnit[0]), "Enemy Units");
			
			bsOutputDouble(mDelayOneTurnMult, "DelayOneTurnMult");
			bsOutputFactionArray(mAverageDefPassValue, "AvgDefPass");
			bsOutputFactionArray(mAverageActiveValue, "AvgActive");
			bsOutputFactionArray(mAverageLifeSpan, "AvgLifeSpan");
			bsOutputFactionArray(mStartingUnits, "StartUnitCnt");
		
			mLogIndent -= 4;
			mLogFileWriter.write("\n");
			bsOutputIndent();
			mLogFileWriter.write("End B(" + Q.hp.mCurrentQuest.mIndex + "-" + Q.hp.mCurrentQuest.getVeryShortDescription() + ")\n");
			mLogNextLine = true;
		} finally {
			FileWriter writer = mLogFileWriter;
			mLogFileWriter = null;
			writer.close();
		}
	}
	
	/**
	 * Every scalar and array writer follows this rule: the first item after a new-line request
	 * starts an indented line, and later items are joined on the same line with ", ".
	 */
	public void bsOutputFaction(int faction, String label) throws IOException {
		if(mLogNextLine) {
			mLogFileWriter.write("\n");
			bsOutputIndent();
			mLogNextLine = false;
		} else {
			mLogFileWriter.write(", ");
		}
		
		mLogFileWriter.write("F-" + label + "(" + Q.kFactionLabels[faction] + ")");
	}
	
	public void bsOutputDouble(double value, String label) throws IOException {
		if(Double.isNaN(value) || Double.isInfinite(value)) {
			int x = 5; //trying to print nan to battle log
		}
		if(mLogNextLine) {
			mLogFileWriter.write("\n");
			bsOutputIndent();
			mLogNextLine = false;
		} else {
			mLogFileWriter.write(", ");
		}
		
		mLogFileWriter.write("D-" + label + "(" + Q.fourSigDigits(value) + ")");
	}
	
	/**
	 * An empty array writes nothing at all, not even its label. The array writers below follow the
	 * same rule.
	 */
	public void bsOutputDoubleArray(double[] array, String label) throws IOException {
		if(array.length == 0) {
			return;
		}
		
		if(mLogNextLine) {
			mLogFileWriter.write("\n");
			bsOutputIndent();
			mLogNextLine = false;
		} else {
			mLogFileWriter.write(", ");
		}
		
		mLogFileWriter.write("AD-" + label + "(");
		for(int index = 0; index < array.length; index++) {
			if(index > 0) {
				mLogFileWriter.write(", ");
			}
			
			mLogFileWriter.write(Q.fourSigDigits(array[index]));
		}	
		mLogFileWriter.write(")");	
	}
	
	public void bsOutput2DDoubleArray(double[][] array, String label) throws IOException {
		if(array.length == 0) {
			return;
		}
		
		if(mLogNextLine) {
			mLogFileWriter.write("\n");
			bsOutputIndent();
			mLogNextLine = false;
		} else {
			mLogFileWriter.write(", ");
		}
		
		// Each inner array is wrapped in its own parentheses, so a 2×2 array prints as ((a, b),
		// (c, d)).
		mLogFileWriter.write("A2D-" + label + "(");
		for(int arrayIndex1 = 0; arrayIndex1 < array.length; arrayIndex1++) {
			if(arrayIndex1 > 0) {
				mLogFileWriter.write(", ");
			}
			mLogFileWriter.write("(");
				
			for(int arrayIndex2 = 0; arrayIndex2 < array[arrayIndex1].length; arrayIndex2++) {
				if(arrayIndex2 > 0) {
					mLogFileWriter.write(", ");
				}
				
				mLogFileWriter.write(Q.fourSigDigits(array[arrayIndex1][arrayIndex2]));
			}
			mLogFileWriter.write(")");
		}
		mLogFileWriter.write(")");		
	}
	
	/**
	 * Converts to doubles so int counts share the faction formatting below.
	 */
	public void bsOutputFactionArray(int[] array, String label) throws IOException {
		if(array.length == 0) {
			return;
		}
		double[] newArray = new double[array.length];
		for(int arrayIndex = 0; arrayIndex < array.length; arrayIndex++) {
			newArray[arrayIndex] = array[arrayIndex];
		}
		
		bsOutputFactionArray(newArray, label);
	}
	
	public void bsOutputFactionArray(double[] array, String label) throws IOException {
		if(array.length == 0) {
			return;
		}
		
		if(mLogNextLine) {
			mLogFileWriter.write("\n");
			bsOutputIndent();
			mLogNextLine = false;
		} else {
			mLogFileWriter.write(", ");
		}
		
		mLogFileWriter.write("AF-" + label + "(");
		for(int index = 0; index < array.length; index++) {
			if(index > 0) {
				mLogFileWriter.write(", ");
			}
			
			// Index 0 and 1 are tagged by the faction constants. Any further index is printed
			// without a tag.
			switch(index) {
			case  Unit.kFactionPlayer:
				mLogFileWriter.write("P ");
				break;
			case Unit.kFactionEnemy:
				mLogFileWriter.write("E ");
				break;
			default:
				break;
			}
			
			mLogFileWriter.write(Q.fourSigDigits(array[index]));
		}
		mLogFileWriter.write(")");
	}
	
	/**
	 * indexLabels must be at least as long as the array. A null label drops the prefix for that
	 * entry.
	 */
	public void bsOutputValueArray(double[] array, String label, String[] indexLabels) throws IOException {
		if(array.length == 0) {
			return;
		}
		
		if(mLogNextLine) {
			mLogFileWriter.write("\n");
			bsOutputIndent();
			mLogNextLine = false;
		} else {
			mLogFileWriter.write(", ");
		}
		
		mLogFileWriter.write("AV-" + label + "(");
		for(int index = 0; index < array.length; index++) {
			if(index > 0) {
				mLogFileWriter.write(", ");
			}
			
			String indexLabel = indexLabels[index];
			if(indexLabel != null) {
				mLogFileWriter.write(indexLabel + " ");
			}
			
			mLogFileWriter.write(Q.fourSigDigits(array[index]));								
		}
		mLogFileWriter.write(")");
	}
	
	/**
	 * Iterates over the label count, not the array length, so the array must have at least that
	 * many entries. Near-zero values print as "0".
	 */
	public void bsOutputLabeledArray(double[] array, String label, String[] indexLabels) throws IOException {
		if(array.length == 0) {
			return;
		}
		
		if(mLogNextLine) {
			mLogFileWriter.write("\n");
			bsOutputIndent();
			mLogNextLine = false;
		} else {
			mLogFileWriter.write(", ");
		}
		
		mLogFileWriter.write("AL-" + label + "(");
		for(int index = 0; index < indexLabels.length; index++) {
			if(index > 0) {
				mLogFileWriter.write(", ");
			}
			
			String indexLabel = indexLabels[index];
			if(indexLabel != null) {
				mLogFileWriter.write(indexLabel + " ");
			}
			
			if(Q.closeToZero(array[index])) {
				mLogFileWriter.write("0");
			} else {
				mLogFileWriter.write(Q.fourSigDigits(array[index]));
			}
		}
		mLogFileWriter.write(")");
	}
	
	/**
	 * Dimensions are clipped to the lengths of their label arrays. Inner arrays whose
	 * skipIfZeroIndex entry is near zero are skipped, and a fully skipped array prints only the
	 * label and empty parentheses. Each opened level adds two spaces that are removed before its
	 * closing parenthesis.
	 */
	public void bsOutput3DLabeledArray(double[][][] array, String label, String[] dim1Labels, String[] dim2Labels, String[] dim3Labels, int skipIfZeroIndex) throws IOException {
		if(array.length == 0) {
			return;
		}
		
		mLogFileWriter.write("\n");
		bsOutputIndent();
		mLogNextLine = false;
		
		mLogFileWriter.write("A3L-" + label + "(");
		mLogIndent += 2;
		int dim1Length = array.length;
		if(dim1Labels.length < dim1Length) {
			dim1Length = dim1Labels.length;
		}
		
		// This check covers every first-level row, including any beyond the dim1 label count.
		if(allZeroAtIndex(array, skipIfZeroIndex)) {
			mLogIndent -= 2;
			
			mLogFileWriter.write(")");
			mLogNextLine = true;
			return;
		}
		boolean outputted2DArray = false;
		for(int arrayIndex1 = 0; arrayIndex1 < dim1Length; arrayIndex1++) {
			int dim2Length = array[arrayIndex1].length;
			if(dim2Labels.length < dim2Length) {
				dim2Length = dim2Labels.length;
			}
			
			if(allZeroAtIndex(array[arrayIndex1], skipIfZeroIndex)) {
				continue;
			}
			
			if(outputted2DArray) {
				mLogFileWriter.write(",");
			}

			mLogFileWriter.write("\n");
			outputted2DArray = true;
			bsOutputIndent();						
			String intLabel = dim1Labels[arrayIndex1];			
			if(intLabel != null) {
				mLogFileWriter.write(intLabel + " ");
			}
			
			mLogFileWriter.write("(");
			mLogIndent += 2;
			boolean outputtedInsideArray = false;
			for(int arrayIndex2 = 0; arrayIndex2 < dim2Length; arrayIndex2++) {								
				int dim3Length = array[arrayIndex1][arrayIndex2].length;
				if(dim3Labels.length < dim3Length) {
					dim3Length = dim3Labels.length;
				}
				
				if(zeroAtIndex(array[arrayIndex1][arrayIndex2], skipIfZeroIndex)) {
					continue;
				}

				if(outputtedInsideArray) {
					mLogFileWriter.write(",");
				}

				mLogFileWriter.write("\n");
				outputtedInsideArray = true;
				bsOutputIndent();						
				intLabel = dim2Labels[arrayIndex2];			
				if(intLabel != null) {
					mLogFileWriter.write(intLabel + " ");
				}

				mLogFileWriter.write("(");
				mLogIndent += 2;
								
				for(int arrayIndex3 = 0; arrayIndex3 < dim3Length; arrayIndex3++) {
					if(arrayIndex3 > 0) {
						mLogFileWriter.write(", ");
					}		
					
					intLabel = dim3Labels[arrayIndex3];
					if(intLabel != null) {
						mLogFileWriter.write(intLabel + " ");
					}						
					
					if(Q.closeToZero(array[arrayIndex1][arrayIndex2][arrayIndex3])) {
						mLogFileWriter.write("0");
					} else {
						mLogFileWriter.write(Q.fourSigDigits(array[arrayIndex1][arrayIndex2][arrayIndex3]));
					}
				}
				mLogIndent -= 2;
				mLogFileWriter.write(")");				
			}
			mLogIndent -= 2;
			mLogFileWriter.write("\n");
			bsOutputIndent();
			mLogFileWriter.write(")");						
		}
		
		mLogIndent -= 2;
		mLogFileWriter.write("\n");
		bsOutputIndent();
		mLogFileWriter.write(")");
		mLogNextLine = true;
	}
	
	/**
	 * Calls bsOutputObject on each entry without writing a header or changing the indent.
	 */
	public void bsOutputObjectArray(BattleStatsInterface[] objectList, String label) throws IOException {
		if(objectList.length == 0) {
			return;
		}
		
		for(BattleStatsInterface object : objectList) {
			object.bsOutputObject();
		}
	}
	
	/**
	 * A non-null label writes an OA header and indents the objects by two. The following output is
	 * forced onto a new line.
	 */
	public void bsOutputObjectArrayWithLabel(BattleStatsInterface[] objectList, String label) throws IOException {
		if(objectList.length == 0) {
			return;
		}
		
		if(label != null) {
			mLogFileWriter.write("\n");
			bsOutputIndent();
			mLogFileWriter.write("OA(" + label + ")");
			mLogNextLine = true;
			mLogIndent += 2;
		}
		
		for(BattleStatsInterface object : objectList) {
			object.bsOutputObject();
		}
		
		if(label != null) {
			mLogIndent -= 2;
			mLogNextLine = true;
		}
	}
	
	/**
	 * Same layout as bsOutputObjectArrayWithLabel, but with an ORA header and bsOutputObjectRef
	 * for each entry.
	 */
	public void bsOutputObjectRefArray(BattleStatsInterface[] objectList, String label) throws IOException {
		if(objectList.length == 0) {
			return;
		}
		
		if(label != null) {
			mLogFileWriter.write("\n");
			bsOutputIndent();
			mLogFileWriter.write("ORA(" + label + ")");
			mLogNextLine = true;
			mLogIndent += 2;
		}
		for(BattleStatsInterface object : objectList) {
			object.bsOutputObjectRef();
		}
		
		if(label != null) {
			mLogIndent -= 2;
			mLogNextLine = true;
		}
	}
	
	public void bsOutputIndent() throws IOException {
		for(int h = 0; h < mLogIndent; h++) {
			mLogFileWriter.write(" ");
		}
	}
	
	/**
	 * True only when every inner array has a near-zero value at skipIfZeroIndex. An empty array
	 * counts as all zero.
	 */
	public static boolean allZeroAtIndex(double[][][] array, int skipIfZeroIndex) {
		for(int arrayIndex = 0; arrayIndex < array.length; arrayIndex++) {
			double[][] intArray = array[arrayIndex];
			if(!allZeroAtIndex(intArray, skipIfZeroIndex)) {
				return false;
			}
		}
		
		return true;
	}
	
	public static boolean allZeroAtIndex(double[][] array, int skipIfZeroIndex) {
		for(int arrayIndex = 0; arrayIndex < array.length; arrayIndex++) {
			double[] intArray = array[arrayIndex];
			if(!zeroAtIndex(intArray, skipIfZeroIndex)) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * skipIfZeroIndex must be within the array, since it is read directly.
	 */
	public static boolean zeroAtIndex(double[] array, int skipIfZeroIndex) {
		if(Q.closeToZero(array[skipIfZeroIndex])) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * The requested lengths are clipped to the actual array lengths. Only that leading block is
	 * tested against closeToZero.
	 */
	public static boolean allZeroes(double[][][] array, int dim1Length, int dim2Length, int dim3Length) {		
		if(array.length < dim1Length) {
			dim1Length = array.length;
		}
		for(int arrayIndex = 0; arrayIndex < dim1Length; arrayIndex++) {
			double[][] intArray = array[arrayIndex];
			if(!allZeroes(intArray, dim2Length, dim3Length)) {
				return false;
			}
		}
		
		return true;
	}
	
	public static boolean allZeroes(double[][] array, int dim1Length, int dim2Length) {		
		if(array.length < dim1Length) {
			dim1Length = array.length;
		}
		for(int arrayIndex = 0; arrayIndex < dim1Length; arrayIndex++) {
			double[] intArray = array[arrayIndex];
			if(!allZeroes(intArray, dim2Length)) {
				return false;
			}
		}
		
		return true;
	}
	
	public static boolean allZeroes(double[] array, int dimLength) {
		if(array.length < dimLength) {
			dimLength = array.length;
		}
		for(int arrayIndex = 0; arrayIndex < dimLength; arrayIndex++) {
			double value = array[arrayIndex];
			if(!Q.closeToZero(value)) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Rejects NaN or infinity with an IOException before formatting.
	 */
	public static String fourSigDigits(double amount) throws IOException {
		if(Double.isNaN(amount) || Double.isInfinite(amount)) {
			throw new IOException("amount printed to log file was NaN");
		}
		return Q.fourSigDigits(amount);
	}
			
	/**
	 * Also fills the per-faction averages and starting counts that calcDelayOneTurnMultTryActual
	 * and the log read. It then searches for the factor that calcDelayOneTurnMultTry maps to 1.0,
	 * and returns 0.0 if bracketing fails.
	 */
	public double calcDelayOneTurnMult() {
		int[] unitCounts = new int[2];
		mStartingUnits = new int[2];
		mAverageDefPassValue = new double[2];
		mAverageActiveValue = new double[2];
		mAverageLifeSpan = new double[2];
		
		for(Unit unit : Q.mBattle.mUnits) {
			int faction = unit.mPermFaction;
			unitCounts[faction]++;
			if(unit.mLifeStartTimes.size() == 0) {
				int x = 5;
			}
			// Each unit must have at least one life start time and one death time, since the first
			// and last entries are read directly.
			if(unit.mLifeStartTimes.get(0) == 0.0) {
				mStartingUnits[faction]++;
			}
			
			mAverageDefPassValue[faction] += unit.mValuerValue[2];
			mAverageActiveValue[faction] += unit.mValuerValue[3];
			
			// The last death time, capped at the game time, minus the first life start gives the
			// life span.
			double endLifeTime = unit.mDeathTimes.get(unit.mDeathTimes.size() - 1);
			if(endLifeTime > Q.mBattle.mGameTime) {
				endLifeTime = Q.mBattle.mGameTime;
			}
			double lifeExpectancy = endLifeTime - unit.mLifeStartTimes.get(0);
			mAverageLifeSpan[faction] += lifeExpectancy;
		}
		
		for(int faction = Unit.kFactionPlayer; faction <= Unit.kFactionEnemy; faction++) {
			// A faction with no units divides zero by zero here, which yields NaN in Java.
			mAverageDefPassValue[faction] /= (double) unitCounts[faction];
			mAverageActiveValue[faction] /= (double) unitCounts[faction];
			mAverageLifeSpan[faction] /= (double) unitCounts[faction];
		}
		
		// Every candidate is this base multiplied or divided by the trial multiplier, so a trial
		// multiplier of 1.0 tests the base itself.
		double kFirstAttempt = 0.8277;
		double targetValue = 1.0;
		double initialValue = calcDelayOneTurnMultTry(kFirstAttempt, 1.0, false);
		
		double lesserMult = -1.0;
		double lesserValue = -1.0;
		double greaterMult = -1.0;
		double greaterValue = -1.0;
		
		if(initialValue < targetValue) {
			lesserMult = 1.0;
			lesserValue = initialValue;
		} else {
			greaterMult = 1.0;
			greaterValue = initialValue;
		}
		
		boolean increaseWillIncrease = false;
		// Probes a doubled candidate. If the result does not drop, multiplying is kept as the
		// direction; otherwise trial multipliers divide the base. This aims to make a larger trial
		// multiplier raise the value, which the bracket searches below rely on.
		double increasedValue = calcDelayOneTurnMultTry(kFirstAttempt, 2.0, true);
		if(increasedValue >= initialValue) {
			increaseWillIncrease = true;
		}
		
		double attemptMult = 1.0;
		double attemptValue = 0.0;
		// Squares downward from 0.5 until the value falls below 1 or the multiplier drops under
		// 1/mBalanceAttemptMaxMult, which returns the failure value 0.0.
		if(lesserMult == -1.0) {
			attemptMult = 0.5;
			while(true) {
				attemptValue = calcDelayOneTurnMultTry(kFirstAttempt, attemptMult, increaseWillIncrease);
				if(attemptValue < targetValue) {
					lesserMult = attemptMult;
					lesserValue = attemptValue;
					break;
				} else {
					attemptMult = attemptMult * attemptMult;
					if(attemptMult < 1.0 / Q.gs.mBalanceAttemptMaxMult) {
						return 0.0;
					}
				}
			}
		}
		
		// Squares upward from 2 (2, 4, 16, 256 and so on) until the value rises above 1 or the
		// multiplier exceeds mBalanceAttemptMaxMult.
		if(greaterMult == -1.0) {
			attemptMult = 2.0;
			while(true) {
				attemptValue = calcDelayOneTurnMultTry(kFirstAttempt, attemptMult, increaseWillIncrease);
				if(attemptValue > targetValue) {
					greaterMult = attemptMult;
					greaterValue = attemptValue;
					break;
				} else {
					attemptMult = attemptMult * attemptMult;
					if(attemptMult > Q.gs.mBalanceAttemptMaxMult) {
						return 0.0;
					}
				}
			}
		}
		
		//interpolate between the lesser and greater mults until close enough to the target
		while(true) {
			attemptMult = (lesserMult * (greaterValue - targetValue)
				+ greaterMult * (targetValue - lesserValue)) / (greaterValue - lesserValue);
						
			attemptValue = calcDelayOneTurnMultTry(kFirstAttempt, attemptMult, increaseWillIncrease);
			double valueDiff = attemptValue - targetValue;
			if(valueDiff < 0.0) {
				valueDiff = -valueDiff;
			}
			// Tolerances are relative. The returned value is the candidate factor itself, not the
			// ratio that was tested.
			if(valueDiff / targetValue < Q.gs.mBalanceCloseEnough) {
				return calcDelayOneTurnMultDo(kFirstAttempt, attemptMult, increaseWillIncrease);
			}
			
			double multDiff = greaterMult - lesserMult;
			if(multDiff / greaterMult < Q.gs.mBalanceMultsTooClose) {
				System.out.println("BattleStatsBattle.calcDelayOneTurnMult couldn't get close enough: " + (valueDiff / targetValue));
				return calcDelayOneTurnMultDo(kFirstAttempt, attemptMult, increaseWillIncrease);
			}
			
			if(attemptValue < targetValue) {
				lesserValue = attemptValue;
				lesserMult = attemptMult;
			} else {
				greaterValue = attemptValue;
				greaterMult = attemptMult;
			}			
		} //end while
	}
	
	/**
	 * Maps a trial multiplier to a candidate factor, the same way calcDelayOneTurnMultTry does
	 * before evaluating it.
	 */
	public double calcDelayOneTurnMultDo(double firstAttempt, double mult, boolean increaseWillIncrease) {
		double attempt = firstAttempt;
		if(increaseWillIncrease) {
			attempt *= mult;
		} else {
			attempt /= mult;
		}
		
		return attempt;		
	}
	
	/**
	 * Returns the model's output divided by the candidate. A result of 1.0 means the candidate
	 * reproduces itself.
	 */
	public double calcDelayOneTurnMultTry(double firstAttempt, double mult, boolean increaseWillIncrease) {
		double attempt = firstAttempt;
		if(increaseWillIncrease) {
			attempt *= mult;
		} else {
			attempt /= mult;
		}
		
		double result = calcDelayOneTurnMultTryActual(attempt);
		return result / attempt;		
	}
	
	/**
	 * For each side, the opponent's average active value over its defensive value, scaled by the
	 * candidate raised to the opponent's time to death and by the HP ratio, becomes extra damage.
	 * Example: 2/4 = 0.5, times 0.8² = 0.64, gives 0.32, and 1/1.32 ≈ 0.758.
	 */
	public double calcDelayOneTurnMultTryActual(double delayMultOneTurnTry) {
		//get player delay mult, get enemy delay mult, return average
		int friendFaction = Unit.kFactionPlayer;
		int enemyFaction = 1 - friendFaction;
		double damageMult = 1.0 / mAverageDefPassValue[enemyFaction];
		double preventedDamage = damageMult * mAverageActiveValue[enemyFaction];
		preventedDamage *= Math.pow(delayMultOneTurnTry, averageTimeToDeath(enemyFaction));
		double extraDamage = preventedDamage * V.mFriendToEnemyHP[friendFaction];
		double totalDamage = 1.0 + extraDamage;
		double delayMultPlayerFaction = 1.0 / totalDamage;
		
		friendFaction = Unit.kFactionEnemy;
		enemyFaction = 1 - friendFaction;
		damageMult = 1.0 / mAverageDefPassValue[enemyFaction];
		preventedDamage = damageMult * mAverageActiveValue[enemyFaction];
		preventedDamage *= Math.pow(delayMultOneTurnTry, averageTimeToDeath(enemyFaction));
		extraDamage = preventedDamage * V.mFriendToEnemyHP[friendFaction];
		totalDamage = 1.0 + extraDamage;
		double delayMultEnemyFaction = 1.0 / totalDamage;
		
		return (delayMultPlayerFaction + delayMultEnemyFaction) / 2.0;
		
	}
	
	/**
	 * Example: life span 10 with 4 starting units gives 20/5 = 4 concentrated against 10
	 * distributed. A concentration of 0.5 then yields (2+5)/2 = 3.5.
	 */
	public double averageTimeToDeath(int friendFaction) {
		//blend of concentrated and distributed life expectancy, halved
		double concentratedLifeExpectancy = mAverageLifeSpan[friendFaction] * 2.0 / ((double) mStartingUnits[friendFaction] + 1.0);
		double distributedLifeExpectancy = mAverageLifeSpan[friendFaction];
		return (Q.gm.mNormalDamageConcentrationTo[friendFaction] * concentratedLifeExpectancy
			+ (1.0 - Q.gm.mNormalDamageConcentrationTo[friendFaction]) * distributedLifeExpectancy) / 2.0;
	}
	
	/**
	 * Averages the delay multiplier from time 0 up to delayTime.
	 */
	public double delayMultOverTime(double delayTime) {
		return delayMultOverTimeRange(0.0, delayTime);
	}
	
	//average of the delay mult over the time range, sampled at the middle of each whole step and of the leftover part
	public double delayMultOverTimeRange(double delayStartTime, double delayEndTime) {
		if(delayStartTime == delayEndTime) {
			return delayMult(delayStartTime);
		}
		
		double delayTimeRange = delayEndTime - delayStartTime;
		
		double averageDelayMult = 0.0;
		double delayMult = 0.0;
		double index;
		for(index = delayStartTime; index < delayStartTime + Math.floor(delayTimeRange); index += 1.0) {				
			delayMult = delayMult(index + 0.5);
			averageDelayMult += delayMult;
		}
		double extraBit = delayTimeRange - Math.floor(delayTimeRange);
		
		//evaluate in the middle of the leftover part
		delayMult = delayMult(delayEndTime - (extraBit / 2.0));
		averageDelayMult += delayMult * extraBit;
		averageDelayMult /= delayTimeRange;
		
		return averageDelayMult;
	}
	
	/**
	 * Example: a per-turn factor of 0.8 and a delay of 2 give 0.64. A delay of 0 always gives 1.
	 */
	public double delayMult(double delayTime) {
		double delayMult = Math.pow(mDelayOneTurnMult, ((double) delayTime));
		return delayMult;
	}

	@Override
	public void serializeRead(DataInput in, MySerializer serializer) throws IOException {
	}

	@Override
	public void serializeWrite(DataOutput out, MySerializer serializer) throws IOException {
	}
	
}
