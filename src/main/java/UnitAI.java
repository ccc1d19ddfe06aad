/*
 * Chooses a battle unit's next order by giving each usable ability and target a numeric favor and
 * then picking the best one the unit can reach by path. useAI drives the search: getAbilityFavors
 * lists the targets or positions for each ability, getTargetFavor and getAffectedFavor price each
 * affected unit through getEffectFavor, and getEffectFavor's per-effect-type cases call the
 * damage, heal, resource and sub-effect helpers. chooseBestAction then walks the sorted
 * UnitActionList from the top, finding paths and re-sorting as travel time lowers favors.
 * CalcForTakenList caches faction-wide incoming sums for one evaluation, and the affectedFavors
 * matrix caches per-unit favors for each ability. The per-faction live-unit averages are kept by
 * the update methods and serialized, and the computations read global battle and settings state
 * through Q, Q.gm and V.
 */
import java.awt.Point;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

/**
 * AI for figuring out which ability targets the unit's order will try and cause <BR>
 * Also gives the unit an appropriate order for when it is ready for a new order
 */
public class UnitAI
	implements Serializable, MySerializable
{
	public static final double kCooldownFavorMult = 1;
	
	/**
	 * Indexed by faction 0 or 1. It counts only units added through updateAveragesForNewUnit and
	 * removed through updateAveragesForUnitDied, and it is the divisor that both running averages
	 * depend on.
	 */
	public int[] mLiveUnitCounts = new int[2];
	/**
	 * Running mean of mActiveValue per faction, kept in step with mLiveUnitCounts. Each update
	 * rebuilds the sum from the old mean times the old count, so the count must change in the same
	 * call.
	 */
	public double[] mAverageValues = new double[2];
	/**
	 * Running mean of current HP per faction, updated the same way. updateAveragesForHPChange
	 * adjusts it without changing the count.
	 */
	public double[] mAverageHPs = new double[2];
	
	/**
	 * Set at the start of every useAI call and read by getDamageFavor while scoring, so it always
	 * reflects the most recent search. When true, the favorite-target damage boost is off.
	 */
	public boolean mForFindConcentratedTarget;
	/**
	 * When true, useAI prints the favors of every evaluated ability, unless the chosen order uses
	 * a radius ability, whose favors are printed anyway.
	 */
	public boolean mPrintFavors;


	/**
	 * Used internally to track the best thing a unit can do to which we will assign a favor
	 * Favor is how much we "like" the end result of the action (higher is better)
	 */
	public static class UnitAction
	{
		/**
		 * Recomputed by recalculate from the raw favor and the time, resource and travel fields.
		 * Changing any of those without calling recalculate leaves it stale, and list order
		 * follows it.
		 */
		public double mFavor;					// benefit from this action per time unit
		/**
		 * Raw value of the action's effects before it is spread over uses, costs and travel. It is
		 * set through setFavorBefore or lowered by UnitActionList.subtractFavor.
		 */
		public double mFavorBefore;
		/**
		 * Rounds spent moving before the action can be used, from calculateTravelTime. It stays
		 * zero until a path or distance is known.
		 */
		public double mTravelTime;
		/**
		 * Set by getTargetFavor only when the ability affects exactly one unit.
		 */
		public double mSingleTargetLifeExpectancy;		// 0 if not used
		
		/**
		 * Rounds of cast time per use: the ability's float at index 1 divided by round time. A
		 * teleport prep replaces it with the objective's value, and recalculate divides by it.
		 */
		public double mTimeCost;
		/**
		 * Resource costs in rounds-equivalent, charged per use in recalculate. blankResourceCosts
		 * sets it to zero so that actions using different resources can be compared on time alone.
		 */
		public double mResourceCosts;
		/**
		 * One-off cost added once rather than per use. It is only set for teleport preps, where it
		 * holds the prep's own resource cost plus its cast time.
		 */
		public double mCostPlus;
		/**
		 * A non-null value marks this action as a self-teleport prep. getStayingTime,
		 * applyResourceCosts, updateTravelTime and chooseBestAction then defer to or path toward
		 * the objective.
		 */
		public UnitAction mTeleportObjective;	// if we are teleporting to anywhere to do anything, then this was the "anything"

		/**
		 * Order that useAI returns when this action wins; chooseBestAction fills in its path or,
		 * for a prep, its teleport position.
		 */
		public UnitOrder mOrder;
		public Ability mAbility;				// duplicates mOrder.mAbility.  convenience to reduce code lines in AI
		/**
		 * Reach of the ability, its float at index 4, used as the range of the path search.
		 */
		public double mRange;
		/**
		 * Copied from the ability template and passed to the path search.
		 */
		public boolean mThroughWalls;
		/**
		 * Path found by chooseBestAction. A non-null value means later passes and later useAI
		 * stages skip the search for this action.
		 */
		public Vector<Point> mPath;
		public Unit mUnit;

		/**
		 * Builds an action that has no favor yet. It sets the order from the ability, takes cast
		 * time as the time cost, and applies resource costs. mTimeCost and mOrder must be set
		 * before applyResourceCosts, because that call runs recalculate, which divides by the time
		 * cost and reads the order type through getStayingTime.
		 */
		public UnitAction(Unit inUnit, Ability inAbility)
		{
			mUnit = inUnit;
			mAbility = inAbility;
			mRange = mAbility.mFloats[4];
			mThroughWalls = mAbility.mAbilityTemplate.mThroughWalls;

			// order
			mOrder = new UnitOrder();
			// Equippable abilities get order type 0 and all others get 2. getStayingTime chooses
			// its staying time by whether the type is 0.
			if (inAbility.mAbilityTemplate.mEquippable)
			{
				mOrder.mOrderType = 0;
			}
			else
			{
				mOrder.mOrderType = 2;
			}
			mOrder.mAbility = inAbility;

			// time cost
			mTimeCost = inAbility.mFloats[1] / Q.gm.mRoundTime;
			
			applyResourceCosts();
		}
		
		/**
		 * Sets the raw favor and immediately derives mFavor again. The action's place in any list
		 * may then be wrong, so callers re-sort or re-add it.
		 */
		public void setFavorBefore(double favorBefore)
		{
			mFavorBefore = favorBefore;
			recalculate();
		}
		
		/**
		 * Path points include the start, so the step count is the size minus one, and a teleport
		 * prep saves one more step. Example: 5 points for a prep with a move time of 0.5 and
		 * 2-second rounds give 3 steps and 0.75 rounds.
		 */
		public void updateTravelTime(Vector<Point> inPath)
		{
			int pathLength = (inPath.size() - 1);
			if (mTeleportObjective != null)
			{
				pathLength--;
			}
			mTravelTime = calculateTravelTime(mUnit, pathLength);
			recalculate();
		}
		
		/**
		 * Rounds a straight-line distance up to whole steps before converting it, so 2.3 becomes 3
		 * steps.
		 */
		public void updateTravelTime(float travelTime)
		{
			mTravelTime = calculateTravelTime(mUnit, (int)Math.ceil(travelTime));
			recalculate();
		}
		
		/**
		 * @return how long the unit is expected to keep using this kind of action
		 */
		public double getStayingTime()
		{
			// A teleport prep lasts as long as the action it prepares. Otherwise the staying time
			// comes from the game settings, split by whether the order type is 0, and it bounds
			// how many uses recalculate spreads the costs over.
			if (mTeleportObjective != null)
			{
				return mTeleportObjective.getStayingTime();
			}
			else
			{
				if (mOrder != null && mOrder.mOrderType != 0)
				{
					return Q.gm.mAIUnequippableStayingTime;
				}
				else
				{
					return Q.gm.mAIEquippableStayingTime;
				}
			}
		}
		
		/**
		 * Applies all the resource use costs
		 */
		public void applyResourceCosts()
		{
			// For a teleport prep, the per-use resource cost is the objective's, while the prep's
			// own resource cost and cast time go into mCostPlus and are paid once.
			if (mTeleportObjective != null)
			{
				mResourceCosts = mTeleportObjective.costRoundsEquivalent();
				mCostPlus = costRoundsEquivalent() + mAbility.mFloats[1] / Q.gm.mRoundTime;		// cast time is valuable
			}
			else
			{
				mResourceCosts = costRoundsEquivalent();
			}
			recalculate();
		}

		/**
		 * Removes all the resource use costs
		 */
		public void blankResourceCosts()
		{
			// Only resource costs are removed; a teleport prep still pays its cast time once
			// through mCostPlus.
			mResourceCosts = 0;
			if (mTeleportObjective != null)
			{
				mCostPlus = mAbility.mFloats[1] / Q.gm.mRoundTime;		// cast time is valuable
			}
			recalculate();	
		}

		/**
		 * @return cost of this action as measured in "rounds equivalent"
		 */
		public double costRoundsEquivalent()
		{
			// Converts each resource cost into rounds of a normal unit's action value: the cost
			// times the unit's value per resource, divided by normal active value and by the
			// action share. Example: cost 10, value 0.5, normal active value 5 and action portion
			// 0.5 give 2 rounds.
			double costRoundsEquivalent = 0;

			// A unit whose current faction differs from its permanent one pays nothing here, so
			// the cost returns 0.
			if (mUnit.mFaction == mUnit.mPermFaction)		// don't take costs against yourself
			{
				// add in cost of all resources this ability costs
				for (int i = 0; i < Q.gm.mResourceDefs.size(); i++)
				{
					// Resource costs start at the ability's float index 7, with one slot per
					// resource definition, in the same order as mResourceValues.
					float costAmount = mAbility.mFloats[7 + i];
					if (costAmount > 0)
					{
						costRoundsEquivalent += 
								costAmount * 												// amount of resources this will cost
								mUnit.mResourceValues[i] /  					// value per resource
								UnitAI.normalActiveValue(mUnit.mPermFaction) /			// divide by rough normal value
								Q.gm.mNormalActionPortion[mUnit.mPermFaction];			// divide by rough portion due to actions
					}
				}
			}
			
			return costRoundsEquivalent;
		}
		
		public void setTeleportObjective(UnitAction ua)
		{
			// The prep takes the objective's time cost, so numTimesUsed in recalculate counts uses
			// of the objective. applyResourceCosts must follow because it reads mTeleportObjective
			// and recalculates.
			mTeleportObjective = ua;
			
			// ability cooldown i.e. how long we spend casting this
			mTimeCost = mTeleportObjective.mTimeCost;
			
			applyResourceCosts();
		}

		/**
		 * Spreads the raw favor over the uses that fit in the staying time: favor = before × uses
		 * / (uses × (time + resource cost) + one-off cost + travel). Example: raw favor 10,
		 * staying time 6 and time cost 2 give 3 uses; with resource cost 0.5 and travel 1 the
		 * result is 30 / (7.5 + 1) ≈ 3.53. Travel and mCostPlus are paid once, so they matter less
		 * as the number of uses grows.
		 */
		public void recalculate()
		{
			double numTimesUsed = getStayingTime() / mTimeCost;
			mFavor = mFavorBefore * numTimesUsed / 
				(numTimesUsed * (mTimeCost + mResourceCosts) + mCostPlus + mTravelTime);
			
			if (mSingleTargetLifeExpectancy > 0)
			{
			}
		}
		
		@Override
		public String toString()
		{
			// Favor to four significant digits, followed by the order's own text.
			String text = "";
			text += "Favor: " + Q.fourSigDigits(mFavor);
			text += mOrder;
			return text;
		}
	}
	
	/**
	 * List of UnitAction objects and functions to do useful stuff with that array
	 */
	public class UnitActionList
	{
		/**
		 * Kept in order by Sorter.addSorted. chooseBestAction treats the last element as the
		 * current best, so entries should only enter through addAction to keep that order.
		 */
		Vector<UnitAction> mActions = new Vector<UnitAction>();
		
		/**
		 * Adds an action to this list in the correct spot
		 * @param inUA
		 * @return the index added at
		 */
		public int addAction(UnitAction inUA)
		{
			return (Sorter.addSorted(inUA, mActions));
		}
		
		/**
		 * Adds another list to this list in the correct spot
		 * @param inUAL
		 */
		public void addActionList(UnitActionList inUAL)
		{
			// A null list is ignored. Each action is inserted on its own, so the same UnitAction
			// object becomes shared between lists, and later changes to it show in both.
			if (inUAL != null)
			{
				for (int j = 0; j < inUAL.mActions.size(); j++)
				{
					UnitAction ua = inUAL.mActions.get(j);
					addAction(ua);
				}
			}
		}
		
		/**
		 * Restores order after favors change in place. addSorted only places an action when it is
		 * inserted, so every action is removed and inserted again.
		 */
		public void sort()
		{
			Vector<UnitAction> tempList = new Vector<UnitAction>();
			tempList.addAll(mActions);
			mActions.clear();
			
			for (int j = 0; j < tempList.size(); j++)
			{
				UnitAction ua = tempList.get(j);
				addAction(tempList.get(j));
			}
		}
		
		/**
		 * Lowers every raw favor by the same amount and derives mFavor again; the stored order is
		 * not refreshed here. getAbilityFavors uses it to charge an ability's HP cost.
		 */
		public void subtractFavor(double subtractAmount)
		{
			for (UnitAction ua : mActions)
			{
				ua.mFavorBefore -= subtractAmount;
				ua.recalculate();
			}
		}

		/**
		 * Reapplies each action's resource costs, undoing blankResourceCosts for the whole list.
		 */
		public void applyResourceCosts()
		{
			for (UnitAction ua : mActions)
			{
				ua.applyResourceCosts();
			}
		}
		
		/**
		 * Removes resource costs from each action so that the best action of each resource group
		 * can be compared on time and favor alone. Callers add the actions to a new list
		 * afterwards to get them sorted again.
		 */
		public void blankResourceCostsMult()
		{
			for (UnitAction ua : mActions)
			{
				ua.blankResourceCosts();
			}
		}
	}
	
	/**
	 * Caches calcIncomingForTakenEffect per effect object and affected faction for the length of
	 * one evaluation. getAbilityFavors and getTeleportSelfFavor each create a fresh cache, and
	 * getEffectFavor makes its own when given null. Entries are matched by object identity, not by
	 * equality.
	 */
	public class CalcForTakenList
	{
		/**
		 * Slots of each cached array; calcIncomingForTakenEffect fills all five.
		 */
		public static final int kCalcIndexAllDamagePerRound = 0;
		public static final int kCalcIndexIncomingPerRound = 1;
		public static final int kCalcIndexIncomingPerRoundAllElements = 2;
		public static final int kCalcIndexConcentratedDamagePerRound = 3;
		public static final int kCalcIndexFriendCount = 4;
		
		/**
		 * Three parallel stores: entry i pairs mEffects[i], mAffectedFactions[i] and mCalcs[i],
		 * and addCalc grows all three together.
		 */
		Vector<Effect> mEffects = new Vector<Effect>();
		Vector<Integer> mAffectedFactions = new Vector<Integer>();
		double[][] mCalcs = new double[0][];
		
		/**
		 * Looks up the pair by a linear scan. On a miss it computes and stores the result,
		 * including a null one, so a later call with the same pair returns the stored value
		 * without computing it again.
		 */
		public double[] getCalc(Effect thisEffect, int affectedFaction)
		{
			for (int i = 0; i < mEffects.size(); i++)
			{
				if (mEffects.get(i) == thisEffect && mAffectedFactions.get(i).intValue() == affectedFaction)
				{
					return mCalcs[i];
				}
			}
			
			// calc a new one and add it
			double[] calcs = calcIncomingForTakenEffect(thisEffect, affectedFaction);
			addCalc(thisEffect, affectedFaction, calcs);
			return calcs;
		}
		
		/**
		 * Copies into an array one slot larger on every add, so each insertion costs time in
		 * proportion to the cache size. The array is extended before mEffects.add because the
		 * current size of mEffects is used as the new index.
		 */
		public void addCalc(Effect thisEffect, int affectedFaction, double[] calcs)
		{
			double[][] newCalcs = new double[mEffects.size() + 1][];
			System.arraycopy(mCalcs, 0, newCalcs, 0, mEffects.size());
			mCalcs = newCalcs;
			mCalcs[mEffects.size()] = calcs;
				
			mEffects.add(thisEffect);
			mAffectedFactions.add(new Integer(affectedFaction));
		}

		/**
		 * Calculates the per-round totals used to value a taken effect against the affected faction
		 * @param thisEffect 
		 * @param affectedFaction the faction that will potentially be affected by this effect
		 * @return all damage, incoming, incoming over all elements, concentrated damage and friend count
		 * (indexed by the kCalcIndex constants), or null if the effect isn't a taken effect of a handled type
		 */
		public double[] calcIncomingForTakenEffect(Effect thisEffect, int affectedFaction)
		{
			// Only taken effects are summed. Given effects return null, and so do types not listed
			// in the switch.
			EffectT et = thisEffect.mEffectTemplate;
			if (et.mGivenOrTaken != 1)
			{
				return null;
			}

			// An element index below zero means the effect covers all elements.
			int curElement = et.mElementAffectedIndex;
			// Three flags choose which share of each unit's activity counts. healOrInclude 0
			// selects heal usage on the friendly side and skips enemies. damageOrIncludeOrDisclude
			// 0 keeps only damage, 1 includes it and 2 excludes it.
			// usedOnAlliesOrIncludeOrDisclude 0 keeps only ally-directed use, 1 includes it and 2
			// excludes it.
			int healOrInclude = 1;
			int damageOrIncludeOrDisclude = 1;
			int usedOnAlliesOrIncludeOrDisclude = 1;
			boolean damagingEffectsPerRound = false;		// based on damaging effects per round instead of active value
			switch (et.mEffectType)
			{
				// For type 16, a heal-type effect (mDamageOrHeal 1) counts only friends' heal
				// usage; any other setting counts only enemies' damage.
				case 16 :
					if (et.mDamageOrHeal == 1)
					{
						healOrInclude = 0;
						damageOrIncludeOrDisclude = 2;
						usedOnAlliesOrIncludeOrDisclude = 0;
					}
					else
					{
						healOrInclude = 1;
						damageOrIncludeOrDisclude = 0;
						usedOnAlliesOrIncludeOrDisclude = 2;
					}
					break;
				// Type 17 follows the template's include-damage and friendly/hostile settings:
				// value 1 keeps only ally-directed use, value 2 excludes it.
				case 17 :
					if (et.mIncludeDamage == false)
					{
						damageOrIncludeOrDisclude = 2;
					}
					if (et.mBothOrFriendlyOrHostile == 1)
					{
						usedOnAlliesOrIncludeOrDisclude = 0;
					}
					else if (et.mBothOrFriendlyOrHostile == 2)
					{
						usedOnAlliesOrIncludeOrDisclude = 2;
					}
					break;
				// Types 18 and 19 count only enemies' damage; type 19 uses damaging effects per
				// round in place of active value.
				case 18 :
					damageOrIncludeOrDisclude = 0;
					usedOnAlliesOrIncludeOrDisclude = 2;
					break;
				case 19 :
					damageOrIncludeOrDisclude = 0;
					usedOnAlliesOrIncludeOrDisclude = 2;
					damagingEffectsPerRound = true;
					break;
				default :
					return null;
			}
			
			double totalDamagePerRound = 0;
			double damagePerRoundLeftFriendly = 0;
			double damagePerRoundLeftEnemy = 0;
			double damagePerRoundLeft = 0;
			double totalDamagePerRoundAllElementsFriendly = 0;
			double totalDamagePerRoundAllElementsEnemy = 0;
			double totalDamagePerRoundAllElements = 0;
			double concentratedDamagePerRound = 0;
			double friendCount = 0;
			double friendlyDefTotal = 0;
			
			// Living units are summed in a single pass. Dead units add nothing, not even to
			// friendCount.
			for (Unit curUnit : Q.mBattle.mUnits)
			{
				if (curUnit.mHP <= 0)
				{
					continue;
				}

				double thisDamagePerRound = 0;
				double thisAllElementsDamagePerRound = 0;

				// Friends of the affected faction lower the overall damage total by their valuer
				// slot 5 and add the same value to the defence total, which is later averaged per
				// friend.
				if (curUnit.mPermFaction == affectedFaction)
				{
					friendCount++;
					totalDamagePerRound -= curUnit.mValuerValue[5];
					friendlyDefTotal += curUnit.mValuerValue[5];
					
					// A friend's own output counts only when ally-directed use is not excluded,
					// damage is not the sole category, and per-round-effects mode is off.
					if (usedOnAlliesOrIncludeOrDisclude != 2 && damageOrIncludeOrDisclude != 0 && 
							damagingEffectsPerRound == false)
					{
						thisDamagePerRound = curUnit.mActiveValue;
						thisAllElementsDamagePerRound = curUnit.mActiveValue;

						if (curElement >= 0)		// count only the affected element
						{
							if (healOrInclude == 0)
							{
								thisDamagePerRound *= curUnit.mElementUsage[2][curElement];
							}
							else
							{
								thisDamagePerRound *= curUnit.mElementUsage[3][curElement];
							}
						}
						else if (healOrInclude == 0)
						{
							thisDamagePerRound *= curUnit.mValuerValue[15];
						}
						else
						{
							thisDamagePerRound *= curUnit.mValuerValue[17];
						}
						
						// all elements
						if (healOrInclude == 0)
						{
							thisAllElementsDamagePerRound *= curUnit.mValuerValue[15];
						}
						else
						{
							thisAllElementsDamagePerRound *= curUnit.mValuerValue[17];
						}
					}
				}
				else		// this unit is the opposite faction
				{
					// Enemies add their valuer slot 4 to both the overall and the concentrated
					// totals, whatever the flags.
					totalDamagePerRound += curUnit.mValuerValue[4];
					concentratedDamagePerRound += curUnit.mValuerValue[4];

					// In per-round-effects mode, the count of damaging effects replaces active
					// value, either for one element or for all elements.
					if (damagingEffectsPerRound == true)
					{
						if (curElement >= 0)
						{
							thisDamagePerRound = curUnit.mElementUsage[4][curElement];
						}
						else
						{
							thisDamagePerRound = curUnit.mValuerValue[19];
						}
						thisAllElementsDamagePerRound = curUnit.mValuerValue[19];
					}
					else if (usedOnAlliesOrIncludeOrDisclude != 0 && healOrInclude != 0)
					{
						thisDamagePerRound = curUnit.mActiveValue;
						thisAllElementsDamagePerRound = curUnit.mActiveValue;

						if (curElement >= 0)
						{
							if (damageOrIncludeOrDisclude == 0)
							{
								thisDamagePerRound *= curUnit.mElementUsage[1][curElement];
							}
							else if (damageOrIncludeOrDisclude == 1)
							{
								thisDamagePerRound *= 
									curUnit.mElementUsage[0][curElement] - 
									curUnit.mElementUsage[3][curElement];
							}
							else
							{
								thisDamagePerRound *= 
									curUnit.mElementUsage[0][curElement] - 
									curUnit.mElementUsage[3][curElement] - 
									curUnit.mElementUsage[1][curElement];
							}
						}
						else if (damageOrIncludeOrDisclude == 0)
						{
							thisDamagePerRound *= curUnit.mValuerValue[16];
						}
						else if (damageOrIncludeOrDisclude == 1)
						{
							thisDamagePerRound *= 1 - curUnit.mValuerValue[17];
						}
						else
						{
							thisDamagePerRound *= 1 - curUnit.mValuerValue[17] - curUnit.mValuerValue[16];
						}
						
						if (damageOrIncludeOrDisclude == 0)
						{
							thisAllElementsDamagePerRound *= curUnit.mValuerValue[16];
						}
						else if (damageOrIncludeOrDisclude == 1)
						{
							thisAllElementsDamagePerRound *= 1 - curUnit.mValuerValue[17];
						}
						else
						{
							thisAllElementsDamagePerRound *= 1 - curUnit.mValuerValue[17] - curUnit.mValuerValue[16];
						}
						
						// Type 17 negates only the element-specific enemy share, not the
						// all-elements share; the two are combined after the loop.
						if (et.mEffectType == 17)
						{
							thisDamagePerRound = -thisDamagePerRound;
						}
					}
				}
				
				if (et.mEffectType == 17)		// friendly and enemy totals are kept apart
				{
					if (curUnit.mPermFaction == affectedFaction)
					{
						damagePerRoundLeftFriendly += thisDamagePerRound;
					}
					else
					{
						damagePerRoundLeftEnemy += thisDamagePerRound;
					}
					
					if (curUnit.mPermFaction == affectedFaction)
					{
						totalDamagePerRoundAllElementsFriendly += thisAllElementsDamagePerRound;
					}
					else
					{
						totalDamagePerRoundAllElementsEnemy += thisAllElementsDamagePerRound;
					}
				}
				else
				{
					damagePerRoundLeft += thisDamagePerRound;
					totalDamagePerRoundAllElements += thisAllElementsDamagePerRound;
				}
			}
			
			// Concentrated damage is the enemy total scaled by the faction's damage concentration,
			// minus the average friendly defence. Example: enemies 20, concentration 0.5 and
			// friendly defence 12 over 4 friends give 10 - 3 = 7.
			concentratedDamagePerRound = concentratedDamagePerRound * Q.gm.mNormalDamageConcentrationTo[affectedFaction] - 
				friendlyDefTotal / friendCount;
			
			// For type 17, incoming is the friendly sum minus the negated enemy sum. The
			// all-elements total is then rebuilt by dividing by the mean element share of the two
			// sides, and it stays at zero when either side's total or the mean share is zero.
			if (et.mEffectType == 17)
			{
				damagePerRoundLeft = damagePerRoundLeftFriendly - damagePerRoundLeftEnemy;
				if (totalDamagePerRoundAllElementsFriendly != 0 && 
						totalDamagePerRoundAllElementsEnemy != 0)
				{
					double portionAllElementsFriendAndEnemy = 
							(damagePerRoundLeftFriendly / totalDamagePerRoundAllElementsFriendly + 
							 damagePerRoundLeftEnemy / totalDamagePerRoundAllElementsEnemy) / 2.0;
					if (portionAllElementsFriendAndEnemy != 0)
					{
						totalDamagePerRoundAllElements = damagePerRoundLeft / portionAllElementsFriendAndEnemy;
					}
				}
			}
			
			// The array layout must match the kCalcIndex constants that getEffectFavor reads.
			double [] returnArray = new double[5];

			returnArray[kCalcIndexAllDamagePerRound] = totalDamagePerRound;
			returnArray[kCalcIndexIncomingPerRound] = damagePerRoundLeft;
			returnArray[kCalcIndexIncomingPerRoundAllElements] = totalDamagePerRoundAllElements;
			returnArray[kCalcIndexConcentratedDamagePerRound] = concentratedDamagePerRound;
			returnArray[kCalcIndexFriendCount] = friendCount;

			return returnArray;
		}
	}
	
	
	
	/**
	 * Builds the per-faction averages from the living units of the current battle
	 */
	public UnitAI()
	{
		// Without a battle or a unit list, all counts and averages stay zero.
		if (Q.mBattle != null && Q.mBattle.mUnits != null)
		{
			for (int i = 0; i < Q.mBattle.mUnits.size(); i++)
			{
				Unit curUnit = Q.mBattle.mUnits.get(i);
				if (curUnit.mHP <= 0)				// ignore dead units
				{
					continue;
				}
				// Each living unit enters the running averages one at a time, which builds the
				// plain mean over all of them.
				updateAveragesForNewUnit(curUnit);
			}
		}
	}

	/**
	 * @param inUnit
	 * @return the enemy target of the unit's best equippable order, or null if there is none
	 */
	public Unit findFavoriteEquippableTarget(Unit inUnit)
	{
		// Cleared before the search runs; this method returns its result rather than storing it.
		inUnit.mFavoriteEquippableTarget = null;
		// Concentrated-target mode limits useAI to the unit's equippable abilities, skips battle
		// abilities and teleport preps, and turns off the favorite-target damage boost.
		UnitOrder thisOrder = useAI(inUnit, false, true);
		if (thisOrder == null || thisOrder.mTarget == null)
		{
			return null;
		}
		Ability ab = thisOrder.mAbility;
		AbilityT abt = ab.mAbilityTemplate;
		// A target counts only when the template's float at index 6 is zero and the target's
		// permanent faction differs from the unit's current faction.
		if (abt.mFloats[6] == 0 &&
			thisOrder.mTarget.mPermFaction != inUnit.mFaction)
		{
			return thisOrder.mTarget;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Figures out which special ability to set and returns it in a UnitOrder
	 * @param inUnit
	 */
	public UnitOrder useAI(Unit inUnit)
	{
		// Default search: life-sacrificing abilities are excluded and normal mode is used.
		return useAI(inUnit, false, false);
	}

	/**
	 * Runs the full choice. It scores all allowed actions, keeps the best of each resource group,
	 * and compares the group winners with resource costs removed. Outside sacrifice and
	 * concentrated modes, it then tests whether a self-teleport first beats the plain winner. When
	 * forAllowSacrificeLife is true only life-sacrificing abilities are scored; when false they
	 * are excluded. The result is null when no action has non-negative favor or can be reached.
	 */
	public UnitOrder useAI(Unit inUnit, boolean forAllowSacrificeLife, boolean forFindConcentratedTarget)
	{
		// Must be set before any favor is computed, because getDamageFavor reads it during
		// scoring.
		mForFindConcentratedTarget = forFindConcentratedTarget;

		// One list collects the actions of every ability. The per-unit favor cache has one row per
		// own ability followed by one per battle ability, matching getAffectedFavorsIndex.
		UnitActionList actionList = new UnitActionList();

		UnitActionList tempList = null;
		
		// cache some affected favors so we don't need to recalculate a ton
		double[][] affectedFavors = new double[(inUnit.mAbilities.size() + Q.mBattle.mBattleAbilities.size())][Q.mBattle.mUnits.size()];
		
		// assign weights to every possible action we can take
		for (int i = 0; i < inUnit.mAbilities.size(); i++)
		{
			Ability ab = inUnit.mAbilities.get(i);
			AbilityT abt = ab.mAbilityTemplate;
			
			if (forFindConcentratedTarget == true && ab.mAbilityTemplate.mEquippable == false)
			{
				continue;		// skip it
			}
			
			if (ab.mTeleportEffect != null)		// don't evaluate abilities that we are going to be using as a prep action
			{
				continue;
			}
			
			// Exactly one of the two sacrifice filters applies, so each call considers either only
			// life-sacrificing abilities or only the others.
			if (forAllowSacrificeLife == true && abt.mSacrificeLife == false)		// if we only allow those that sacrifice life
			{
				continue;		// skip it
			}
			if (forAllowSacrificeLife == false && abt.mSacrificeLife == true)		// if we only allow those that do not sacrifice life
			{
				continue;		// skip it
			}

			// getAbilityFavors returns an empty list for an ability that is not ready, so it adds
			// nothing here.
			tempList = getAbilityFavors(inUnit, ab, affectedFavors);
			actionList.addActionList(tempList);
		}
		
		// add in the battle ability favors for heroes
		if (inUnit.mHeroClass != null && forFindConcentratedTarget == false)
		{
			for (int i = 0; i < Q.mBattle.mBattleAbilities.size(); i++)
			{
				Ability ab = Q.mBattle.mBattleAbilities.get(i);
				
				if (ab.mTeleportEffect != null)		// don't evaluate abilities that we are going to be using as a prep action
				{
					continue;
				}
				
				if (forAllowSacrificeLife == true && ab.mAbilityTemplate.mSacrificeLife == false)		// if we only allow those that sacrifice life
				{
					continue;		// skip it
				}
				if (forAllowSacrificeLife == false && ab.mAbilityTemplate.mSacrificeLife == true)		// if we only allow those that do not sacrifice life
				{
					continue;		// skip it
				}
	
				tempList = getAbilityFavors(inUnit, ab, affectedFavors);
				actionList.addActionList(tempList);
			}
		}
			
		// Debug listing of every scored action for the battle's selected unit, shown when the game
		// flag is on.
		if (Q.mGame.mPrintSelectedAIFavors == true && 
				Q.mBattle != null && Q.mBattle.mSelectedUnit == inUnit)
		{
			System.out.println("AI " + inUnit.getName() + "  Time: " + Q.round(Q.mBattle.mGameTime / Q.gm.mRoundTime));
			for (UnitAction ua : actionList.mActions)
			{
				System.out.println("    " + Q.toHundredths(ua.mFavor) + "/" + Q.toHundredths(ua.mFavorBefore) + ": " + ua.mOrder.toString());
			}
		}

		// One group per resource definition, plus a final group for actions that use no resource.
		// An action that spends two resources sits in both groups.
		UnitActionList[] resourcesActionLists = new UnitActionList[Q.gm.mResourceDefs.size() + 1];
		// put abilities that use at least one of the resource in the list
		for (int i = 0; i < Q.gm.mResourceDefs.size(); i++)
		{
			resourcesActionLists[i] = new UnitActionList();
			for (UnitAction ua : actionList.mActions)
			{
				// A positive float at index 7 + i means the ability spends resource i.
				if (ua.mAbility.mFloats[7 + i] > 0)
				{
					resourcesActionLists[i].addAction(ua);
				}
			}
		}
		
		// add in last array slot the abilities that use no resources
		resourcesActionLists[Q.gm.mResourceDefs.size()] = new UnitActionList();
		for (UnitAction ua : actionList.mActions)
		{
			boolean usesResource = false;
			for (int i = 0; i < Q.gm.mResourceDefs.size(); i++)
			{
				if (ua.mAbility.mFloats[(7 + i)] > 0)
				{
					usesResource = true;
					break;
				}
			}
			if (usesResource == false)
			{
				resourcesActionLists[Q.gm.mResourceDefs.size()].addAction(ua);
			}
		}
	
		// find the action with the highest favor per resource type
		UnitActionList bestActionsList = new UnitActionList();
		// Each group's winner is chosen with the readiness test off. chooseBestAction may find
		// paths and update travel time on these shared actions, and the later stages reuse those
		// results.
		for (int i = 0; i < Q.gm.mResourceDefs.size() + 1; i++)
		{
			UnitAction bestAction = chooseBestAction(inUnit, resourcesActionLists[i], false);
			
			if (bestAction != null)
			{
				bestActionsList.addAction(bestAction);
			}
		}

		// now that we've found the best actions for each resource, sort them all again but with resource weights zeroed out
		bestActionsList.blankResourceCostsMult();
		// Removing costs changes favors in place, so the winners are added to a fresh list to
		// restore sorted order before the final pick.
		UnitActionList newActionsList = new UnitActionList();
		for (UnitAction ua : bestActionsList.mActions)
		{
			newActionsList.addAction(ua);
		}
		bestActionsList = newActionsList;
		
		// now figure out which action to do out of all of the resource types
		// or possibly do nothing
		UnitAction chosenAction = chooseBestAction(inUnit, bestActionsList, true);
		// The final pick tests readiness, so an action whose resources the unit lacks is dropped
		// here. Without a teleport stage, this is the answer.
		UnitAction finalChosenAction = chosenAction;
		if (chosenAction != null)
		{
			// Only the winner gets its costs back here; the other group winners keep zero costs
			// until the teleport stage reapplies them group by group.
			chosenAction.applyResourceCosts();		// restore the resource costs blanked above
		}

		// Self-teleport is considered only in normal mode and only when a plain action was chosen,
		// since the prep's favor builds on that action.
		if (chosenAction != null && forAllowSacrificeLife == false && forFindConcentratedTarget == false)
		{
			// check whether teleporting self first makes the chosen action better
			UnitActionList teleportActionList = new UnitActionList();
			for (int i = 0; i < inUnit.mAbilities.size(); i++)
			{
				Ability ab = inUnit.mAbilities.get(i);
				AbilityT abt = ab.mAbilityTemplate;

				// Only abilities with a teleport effect and target type 3 qualify as self-teleport
				// preps.
				if (ab.mTeleportEffect == null || 
						abt.mTargetType != 3)
				{
					continue;
				}
				
				// Returns null when the prep ability is not ready, and then nothing is added.
				UnitAction prepAction = getTeleportSelfFavor(inUnit, ab, chosenAction);
				if (prepAction != null)
				{
					teleportActionList.addAction(prepAction);
				}
			}
			
			if (inUnit.mHeroClass != null)
			{
				for (int i = 0; i < Q.mBattle.mBattleAbilities.size(); i++)
				{
					Ability ab = Q.mBattle.mBattleAbilities.get(i);
					AbilityT abt = ab.mAbilityTemplate;

					if (ab.mTeleportEffect == null || 
							abt.mTargetType != 3)
					{
						continue;
					}

					UnitAction prepAction = getTeleportSelfFavor(inUnit, ab, chosenAction);
					if (prepAction != null)
					{
						teleportActionList.addAction(prepAction);
					}
				}
			}
			
			// Teleport preps join the same resource groups as the plain actions, placed by the
			// prep's own resource use.
			if (teleportActionList.mActions.size() > 0)		// calculate the optimum of both the plain actions and the teleport self actions
			{
				for (int i = 0; i < Q.gm.mResourceDefs.size(); i++)
				{
					for (UnitAction ua : teleportActionList.mActions)
					{
						if (ua.mAbility.mFloats[7 + i] > 0)
						{
							resourcesActionLists[i].addAction(ua);
						}
					}
				}
				
				// add in last array slot the abilities that use no resources
				for (UnitAction ua : teleportActionList.mActions)
				{
					boolean usesResource = false;
					for (int i = 0; i < Q.gm.mResourceDefs.size(); i++)
					{
						if (ua.mAbility.mFloats[(7 + i)] > 0)
						{
							usesResource = true;
							break;
						}
					}
					if (usesResource == false)
					{
						resourcesActionLists[Q.gm.mResourceDefs.size()].addAction(ua);
					}
				}
			
				// find the action with the highest favor per resource type
				bestActionsList = new UnitActionList();
				for (int i = 0; i < Q.gm.mResourceDefs.size() + 1; i++)
				{
					// Some group members still have zero costs from the first stage, so costs are
					// reapplied and each group is sorted again before choosing.
					resourcesActionLists[i].applyResourceCosts();
					resourcesActionLists[i].sort();			// favors changed, so re-sort
					
					UnitAction bestAction = chooseBestAction(inUnit, resourcesActionLists[i], false);
					
					// A group winner is kept only if it is the earlier choice, equals its favor,
					// or is a teleport prep; other plain actions already lost the first
					// comparison.
					if (bestAction != null &&
						(bestAction == chosenAction ||
						 bestAction.mFavor == chosenAction.mFavor ||
						 bestAction.mTeleportObjective != null))		// also the teleport abilities
					{
						bestActionsList.addAction(bestAction);
					}
				}
				
				// now that we've found the best actions for each resource, sort them all again but with resource weights zeroed out
				bestActionsList.blankResourceCostsMult();
				newActionsList = new UnitActionList();
				for (UnitAction ua : bestActionsList.mActions)
				{
					newActionsList.addAction(ua);
				}
				bestActionsList = newActionsList;
				
				// This choice replaces the earlier one, and it is null when no candidate survives.
				finalChosenAction = chooseBestAction(inUnit, bestActionsList, true);
			}
		}

		UnitOrder retValue = null;
		if (finalChosenAction != null)
		{
			retValue = finalChosenAction.mOrder;
		}
		
		
		// Radius abilities always print their favors, whatever mPrintFavors says.
		if (retValue != null && retValue.mAbility != null && retValue.mAbility.mFloats[5] > 0)
		{
			System.out.println("Radius Ability Use - Unit: " + inUnit.getName() + "  Ability: " + retValue.mAbility.getName());
			int afi = getAffectedFavorsIndex(retValue.mAbility, inUnit);
			UnitAI.printFavorsForAbility(inUnit, retValue.mAbility, actionList, affectedFavors[afi]);
		}
		else if (mPrintFavors == true)
		{
			System.out.println("Printing Favors - Unit: " + inUnit.getName());
			printFavorsForAllAbilities(inUnit, actionList, affectedFavors);
		}
		
		return retValue;
	}
	
	/**
	 * Prints, once for each distinct ability in the list, its action favors and its row of cached
	 * per-unit favors. Distinct abilities are found with indexOf, which compares with equals.
	 */
	public static void printFavorsForAllAbilities(Unit inUnit, UnitActionList actionList, double[][] allAffectedFavors)
	{
		Vector<Ability> abilities = new Vector<Ability>();
		for (UnitAction ua : actionList.mActions)
		{
			if (ua.mAbility != null && abilities.indexOf(ua.mAbility) == -1)
			{
				abilities.add(ua.mAbility);
			}
		}
		
		for (Ability curAbility : abilities)
		{
			System.out.println("  Favors for Ability: " + curAbility.getName());
			int afi = getAffectedFavorsIndex(curAbility, inUnit);
			printFavorsForAbility(inUnit, curAbility, actionList, allAffectedFavors[afi]);
		}
	}

	/**
	 * Prints each action of the given ability with its favor, target position, target name and
	 * path step count, then every nonzero cached favor, with the row index taken as an index into
	 * the battle's unit list.
	 */
	public static void printFavorsForAbility(Unit inUnit, Ability inAbility, UnitActionList actionList, double[] affectedFavors)
	{
		System.out.println("    Action Favors");
		for (UnitAction ua : actionList.mActions)
		{
			if (ua.mAbility != null && ua.mAbility == inAbility)
			{
				System.out.print("      " + Q.toHundredths(ua.mFavor));
				if (ua.mOrder.mPos != null)
				{
					System.out.print("  ");
					System.out.print("[" + ua.mOrder.mPos.x + "," + ua.mOrder.mPos.y + "]");
				}
				if (ua.mOrder.mTarget != null)
				{
					System.out.print("  ");
					System.out.print(ua.mOrder.mTarget.getName());
				}
				if (ua.mPath != null)
				{
					System.out.print("  ");
					System.out.print("PathLen: " + (ua.mPath.size() - 1));
				}
				System.out.println();
			}
		}
		
		System.out.println("    Affected Favors");
		for (int i = 0; i < affectedFavors.length; i++)
		{
			double favor = affectedFavors[i];
			// Zero entries are skipped; getTargetFavor also treats zero as not yet computed.
			if (favor != 0)
			{
				Unit tempUnit = Q.mBattle.mUnits.get(i);
				System.out.println("      " + Q.toHundredths(favor) + " for " + tempUnit.getName());
			}
		}
	}
	
	/**
	 * Maps an ability to its row in the affectedFavors matrix: own abilities keep their position
	 * and battle abilities follow them. Example: with 3 own abilities, a battle ability at index 1
	 * maps to row 4; an ability in neither list gives -1.
	 */
	public static int getAffectedFavorsIndex(Ability inAbility, Unit inUnit)
	{
		int retValue = inUnit.mAbilities.indexOf(inAbility);
		if (retValue == -1)		// not a normal ability of the caster, so look in the battle abilities
		{
			retValue = Q.mBattle.mBattleAbilities.indexOf(inAbility);
			if (retValue != -1)
			{
				retValue += inUnit.mAbilities.size();
			}
		}
		return retValue;
	}
	
	/**
	 * Get a list of the best targets for each possible use of the specified ability
	 * @param inUnit
	 * @param ab
	 * @param affectedFavors cached favors of affected units per ability
	 * @return
	 */
	public UnitActionList getAbilityFavors(
			Unit inUnit, Ability ab, 
			double[][] affectedFavors)
	{
		// This empty list, not null, is returned when the ability cannot be used now, so
		// addActionList can merge it directly.
		UnitActionList actionList = new UnitActionList();
		UnitAction tempAction = null;

		AbilityT abt = ab.mAbilityTemplate;
		Vector<Unit> checkUnits = null;
		
		affectedFavors[ab.mIndex] = new double[Q.mBattle.mUnits.size()];

		String availableError = inUnit.isAbilityReadyError(ab, inUnit.mFaction, false);
		
		// if this unit cannot use the ability now
		if (availableError != null)
		{
			return actionList;
		}
		
		// A fresh cache per ability keeps the faction-wide sums consistent across all of this
		// ability's targets.
		CalcForTakenList calcForTakenList = new CalcForTakenList();
		
		// The row is shared by all targets of this ability, so a unit's favor is computed once
		// even when many positions cover it.
		int affectedFavorsIndex = getAffectedFavorsIndex(ab, inUnit);
		
		double[] affectedFavorsPart = affectedFavors[affectedFavorsIndex];
		
		// Self-cast abilities with no radius and no corpse requirement are scored once, with no
		// target and no position.
		if (ab.needsTarget() == false &&
			ab.mFloats[5] <= 0 &&
				abt.mConsumeCorpse == false)		// if we can just do it now
		{
			tempAction = getTargetFavor(inUnit, ab, null, null, affectedFavorsPart, calcForTakenList);
			actionList.addAction(tempAction);
		}
		else		// have to check different targets now
		{
			double range = ab.mFloats[4];
			
			// Unit-targeted abilities: target type 1 scans the enemy faction, type 2 the unit's
			// own current faction, and any other type every unit.
			if (ab.needsTarget() == true && ab.needsLocTarget() == false)		// need to target a unit
			{
				if (abt.mTargetType == 1)
				{
					checkUnits = Q.mBattle.unitListByFaction(enemyFaction(inUnit));
				}
				else if (abt.mTargetType == 2)
				{
					checkUnits = Q.mBattle.unitListByFaction(inUnit.mFaction);
				}
				else
				{
					checkUnits = Q.mBattle.mUnits;			// consider all targets
				}
				
				for (Unit curUnit : checkUnits)
				{
					// A non-null string from canTarget is an error, so the unit is skipped.
					if (ab.canTarget(inUnit, curUnit) != null)
					{
						continue;		// we can't target this unit with this ability
					}
					
					if (curUnit.mHP <= 0)
					{
						continue;		// skip dead units
					}
					
					if (abt.cantHitSelf() && curUnit == inUnit)		// we can't use it on ourselves
					{
						continue;		// skip it
					}
	
					tempAction = getTargetFavor(inUnit, ab, curUnit, null, affectedFavorsPart, calcForTakenList);
					actionList.addAction(tempAction);
				}
			}
			else if (abt.mConsumeCorpse == true)
			{
				// Corpse abilities are scored at each corpse spot. Those that also resurrect
				// produce one action per dead ally of the current faction at each spot.
				for (int i = 0; i < Q.mBattle.mMap.mCorpseList.size(); i++)
				{
					Point corpseSpot = Q.mBattle.mMap.mCorpseList.get(i);
					// The x and y loops each cover only the corpse's own coordinate, giving one
					// position per corpse.
					for (int x = corpseSpot.x; x <= corpseSpot.x; x++)
					{
						for (int y = corpseSpot.y; y <= corpseSpot.y; y++)
						{
							if (ab.mResurrectionEffect != null)
							{
								for (Unit unitToResurrectWith : Q.mBattle.unitListByFaction(inUnit.mFaction))
								{
									if (unitToResurrectWith.mHP <= 0)
									{
										tempAction = getTargetFavor(inUnit, ab, unitToResurrectWith, new Point(x, y), affectedFavorsPart, calcForTakenList);
										actionList.addAction(tempAction);
									}
								}
							}
							else
							{
								tempAction = getTargetFavor(inUnit, ab, null, new Point(x, y), affectedFavorsPart, calcForTakenList);
								actionList.addAction(tempAction);
							}
						}
					}
				}
			}
			else if (ab.mSummonEffect != null)
			{
				// A summon is scored at one spot: the nearest tile in range, occupiable by the
				// summoned type, close to the nearest living enemy. No action is added when no
				// such tile is found.
				Point fromLocation = inUnit.getLocation();
				int fromFaction = inUnit.mFaction;
				Point randPos =	findNearestToClosestEnemyOccupiableInRange(
						fromLocation, fromFaction,
						ab.mFloats[4], 
						abt.mThroughWalls, ab.mSummonEffect.mEffectTemplate.mSummonedMonsterType.mFloating
						);
				
				if (randPos != null)
				{
					tempAction = getTargetFavor(inUnit, ab, null, randPos, affectedFavorsPart, calcForTakenList);
					actionList.addAction(tempAction);
				}
			}
			else if (ab.mResurrectionEffect != null)
			{
				// Resurrection scores each dead ally of the current faction, placed near the
				// nearest enemy on a tile chosen with that ally's floating flag.
				for (Unit unitToResurrect : Q.mBattle.unitListByFaction(inUnit.mFaction))
				{
					if (unitToResurrect.mHP > 0)
					{
						continue;		// not resurrectable unit
					}
					
					Point fromLocation = inUnit.getLocation();
					int fromFaction = inUnit.mFaction;
					Point randPos =	findNearestToClosestEnemyOccupiableInRange(
							fromLocation, fromFaction, 
							ab.mFloats[4], 
							abt.mThroughWalls, unitToResurrect.mFloating);
					
					if (randPos != null)
					{
						tempAction = getTargetFavor(inUnit, ab, unitToResurrect, randPos, affectedFavorsPart, calcForTakenList);
						actionList.addAction(tempAction);
					}
				}
			}
			else		// radius effect
			{
				// Radius abilities mark the tiles within the radius of each candidate unit, and
				// also around its starting tile while it is moving, then score each marked tile
				// once.
				if (ab.mFloats[5] > 0)
				{
					// Target type 1 or all-negative effects aim at enemies; type 2 or all-positive
					// effects aim at allies; anything else considers every unit.
					if (abt.mTargetType == 1 || abt.mAllNegativeEffects == true)
					{
						checkUnits = Q.mBattle.unitListByFaction(enemyFaction(inUnit));
					}
					else if (abt.mTargetType == 2 || abt.mAllPositiveEffects == true)
					{
						checkUnits = Q.mBattle.unitListByFaction(inUnit.mFaction);
					}
					else
					{
						checkUnits = Q.mBattle.mUnits;			// consider all targets
					}
					
					// A boolean grid removes duplicates where the radii around several units
					// overlap.
					boolean[][] spacesToCheck = new boolean[Q.gm.mMapWidth][Q.gm.mMapHeight];
					for (Unit enemyUnit : checkUnits)
					{
						if (enemyUnit.mHP <= 0)
						{
							continue;		// skip dead units
						}
						if (abt.cantHitSelf() && enemyUnit == inUnit)		// we can't use it on ourselves
						{
							continue;		// skip it
						}
						
						Q.mBattle.mMap.markSpacesInRange(enemyUnit.getLocation(), ab.mFloats[5], false, spacesToCheck);
						if (enemyUnit.mMoveEndTime != 0)
						{
							Q.mBattle.mMap.markSpacesInRange(new Point(enemyUnit.mFromX, enemyUnit.mFromY), ab.mFloats[5], false, spacesToCheck);
						}
					}
					for (int x = 0; x < Q.gm.mMapWidth; x++)
					{
						for (int y = 0; y < Q.gm.mMapHeight; y++)
						{
							if (spacesToCheck[x][y] == true)
							{
								tempAction = getTargetFavor(inUnit, ab, null, new Point(x, y), affectedFavorsPart, calcForTakenList);
								actionList.addAction(tempAction);
							}
						}
					}
				}
			}
		}
		
		// The HP cost lowers every action of this ability equally: the ability's float at index 2
		// times the unit's per-HP value. Controlled units and life-sacrificing abilities pay
		// nothing here.
		double favorSubtract = 0;
		if (inUnit.mFaction == inUnit.mPermFaction &&			// only for our own faction
			abt.mSacrificeLife == false)
		{
			if (ab.mFloats[2] > 0)		// the ability costs us hp
			{
				favorSubtract = ab.mFloats[2] * getHPFavorValue(inUnit);
			}
		}

		actionList.subtractFavor(favorSubtract);
		return actionList;
	}

	/**
	 * @return the action of teleporting self before the objective action, or null if the ability isn't ready
	 */
	public UnitAction getTeleportSelfFavor(Unit inUnit, Ability ab, UnitAction objectiveAction)
	{
		// Readiness is checked with the extra flag set to true, unlike in getAbilityFavors.
		UnitAction tempAction = null;
		
		String availableError = inUnit.isAbilityReadyError(ab, inUnit.mFaction, true);
		
		if (availableError != null)
		{
			return null;
		}
		
		CalcForTakenList calcForTakenList = new CalcForTakenList();

		// setTeleportObjective must run before setFavorBefore, so that the time cost and resource
		// costs already match the objective when the favor is derived.
		tempAction = new UnitAction(inUnit, ab);
		tempAction.setTeleportObjective(objectiveAction);
	
		// The prep's own effects are priced on the unit itself.
		double affectedFavor = getAffectedFavor(inUnit, inUnit, ab, calcForTakenList);
		double favorSubtract = 0;
		if (inUnit.mFaction == inUnit.mPermFaction &&			// only for our own faction
				ab.mAbilityTemplate.mSacrificeLife == false)
		{
			if (ab.mFloats[2] > 0)		// the ability costs us hp
			{
				// The HP cost is weighted by the unit's share of normal active value and by how
				// its own life expectancy compares, through V.delayMult, with half the faction's
				// normal life expectancy.
				favorSubtract = ab.mFloats[2] * 
					inUnit.mActiveValue / normalActiveValue(inUnit.mPermFaction) * 
					V.delayMult(getLifeExpectancy(inUnit)) / 
					V.delayMult(
						(Q.gm.mNormalLifeExpectancy[inUnit.mPermFaction] / /* divide by 2 for average lifetime */ 
								2));
			}
		}

		if (ab.mFloats[0] != 0 && affectedFavor > 0)
		{
			affectedFavor *= 1;
		}
		// The raw favor is the prep's own value, minus its HP cost, plus the objective's raw
		// favor, since using the prep leads on to the objective.
		double favor = affectedFavor - favorSubtract + objectiveAction.mFavorBefore;
		tempAction.setFavorBefore(favor);
		
		// Distance is measured to the objective's target unit if it has one, and otherwise to its
		// position.
		Point targetPos = objectiveAction.mOrder.mPos;
		if (objectiveAction.mOrder.mTarget != null)
		{
			targetPos = objectiveAction.mOrder.mTarget.getLocation();
		}
		
		if (targetPos != null)
		{
			// Travel remains only for the distance beyond both the objective's reach and the
			// teleport range. Example: a target 12 away with reach 3 and teleport range 5 leaves
			// 4, which becomes 4 steps of travel.
			float distance = Map.getDistance(inUnit.getLocation(), targetPos);
			if (distance > 0)
			{
				distance -= objectiveAction.mAbility.mFloats[4];
				distance -= ab.getTeleportRange(inUnit, inUnit);
				if (distance > 0)		// travel time only for those things we need to travel
				{
					tempAction.updateTravelTime(distance);
				}
			}
		}

		return tempAction;
	}

	/**
	 * @return favor if used on the specified unit or location
	 */
	public UnitAction getTargetFavor(
			Unit inUnit, Ability ab, Unit enemyUnit, Point randPos, double[] alreadyAffectedUnitResidualFavors, CalcForTakenList calcForTakenList)
	{
		UnitAction tempAction;
		// The UnitAction constructor sets up the order, the time cost and the resource costs; only
		// the position, the target and the favor are added here.
		tempAction = new UnitAction(inUnit, ab);
		
		tempAction.mOrder.mPos = randPos;
		tempAction.mOrder.mTarget = enemyUnit;
		
		double favor = 0;
		Vector<Unit> affectedUnits = ab.getAffectedUnits(inUnit, enemyUnit, randPos);

		// The life expectancy is recorded only when a single unit is affected.
		if (affectedUnits.size() == 1)
		{
			tempAction.mSingleTargetLifeExpectancy = getLifeExpectancy(affectedUnits.get(0));
		}
		
		for (Unit u : affectedUnits)
		{
			// Zero marks a favor not yet computed, so a unit whose favor really is zero is
			// computed again each time.
			if (alreadyAffectedUnitResidualFavors[u.mIndex] == 0)		// we don't have a record of this unit affected by this ability
			{
				alreadyAffectedUnitResidualFavors[u.mIndex] = getAffectedFavor(inUnit, u, ab, calcForTakenList);
			}
			favor += alreadyAffectedUnitResidualFavors[u.mIndex];
			// The penalty is 0.000001 per tile of distance, so it only decides between spots whose
			// favors are otherwise equal. Units with zero or negative favor add no penalty.
			if (ab.mFloats[5] > 0 && alreadyAffectedUnitResidualFavors[u.mIndex] > 0)
			{
				// stuff closer to the middle has a very minor advantage
				favor -= 0.000001 * Map.getDistance(randPos, u.getLocation());
			}
		}
		
		// favor for summonings
		if (ab.mSummonEffect != null)
		{
			// The summon's favor comes from the ability's first effect, priced for a normal unit
			// of the caster's current faction.
			Effect summonEffect = ab.mEffects.get(0);
			favor += getEffectFavor(inUnit, null, summonEffect, inUnit.mFaction, 0, calcForTakenList, true, false);
		}
		
		if (ab.mFloats[0] != 0 && favor > 0)
		{
			favor *= 1;
		}
		tempAction.setFavorBefore(favor);
		
		Point targetPos = randPos;
		if (enemyUnit != null && ab.mResurrectionEffect == null)		// don't use corpse loc for destination
		{
			targetPos = enemyUnit.getLocation();
		}
		
		// A target within reach adds no travel. Beyond reach, the remaining distance becomes
		// travel time.
		if (targetPos != null)
		{
			float distance = Map.getDistance(inUnit.getLocation(), targetPos);
			if (distance > 0)
			{
				distance -= ab.mFloats[4];
				if (distance > 0)		// travel time only for those things we need to travel
				{
					// The raw favor is set to zero first, and the travel time is still applied
					// afterwards.
					if (inUnit.mEntangleEndTime > Q.mBattle.mGameTime)		// entangled units can't travel
					{
						tempAction.setFavorBefore(0);
					}

					tempAction.updateTravelTime(distance);
				}
			}
		}

		return tempAction;
	}

	/**
	 * @return favor of all of the ability's effects on the affected unit, from the caster's point of view
	 */
	public double getAffectedFavor(
			Unit inUnit, Unit enemyUnit, Ability ab, CalcForTakenList calcForTakenList)
	{		
		double favor = 0;
		// Sums each effect priced against the affected unit's permanent faction. The sign then
		// flips when that faction is not the caster's current one, so that damaging an enemy
		// scores positive.
		for (Effect curEffect : ab.mEffects)
		{
			int faction = inUnit.mFaction;
			if (enemyUnit != null)
			{
				faction = enemyUnit.mPermFaction;
			}
			favor += getEffectFavor(inUnit, enemyUnit, curEffect, faction, 0, calcForTakenList, true, false);
		}
		if (inUnit.mFaction != enemyUnit.mPermFaction)
		{
			favor *= -1;
		}
		return favor;
	}
	
	/**
	 * @return favor of the effect on the affected unit (or on a normal unit of the affected faction if the unit is null)
	 * @param affectiveFaction the faction that would be affected
	 */
	public double getEffectFavor(
			Unit inUnit, Unit enemyUnit, Effect curEffect, 
			int affectiveFaction, double residualSeconds, CalcForTakenList calcForTakenList,
			boolean processTriggerAndControlResiduals, boolean forPastEffects)
	{
		// A null cache is replaced by a new one used only for this call; the trigger-favor helpers
		// pass null.
		if (calcForTakenList == null)
		{
			calcForTakenList = new CalcForTakenList();
		}

		// The adjust-and-resist multiplier for this caster and target is applied to a clone of the
		// effect, unless the template forbids multiplying.
		double mult = Effect.getEffectAdjustAndResMult(inUnit, enemyUnit, curEffect, false);
		
		Ability inAbility = curEffect.mInsideAbility;	// save the inside ability because clone only copies part of effect
		curEffect = curEffect.clone();
		curEffect.mInsideAbility = inAbility;
		
		if (curEffect.mEffectTemplate.mCantBeMultiplied == false)
		{
			curEffect.applyMultiplier((float)mult);
		}

		// friendFaction is the caster's current faction. Most cases below end by scaling with
		// V.mFriendToEnemyHP and mDefValueMult, depending on whether the affected faction is the
		// friendly one.
		int friendFaction = inUnit.mFaction;
		
		double favor = 0;
		double damagingEffectsCount = 0;
		double damageOut = 0;
		double damageOutEndTime = Q.mBattle.mGameTime;
		boolean damageOutIsToAffected = true;
		// Residual time is in rounds: the effect's duration float divided by round time, or zero
		// for an instant effect. Example: a 6-second effect with 2-second rounds lasts 3 rounds.
		if (residualSeconds == 0)
		{
			residualSeconds = curEffect.mFloats[1] / Q.gm.mRoundTime;
		}
		
		// Without a unit, HP is taken as three quarters of the faction's normal HP, and life
		// expectancy follows from that HP.
		double hp = normalHP(affectiveFaction) * 3.0 / 4.0;
		double lifeExpectancy = getLifeExpectancyByHP(hp, affectiveFaction);
		if (enemyUnit != null)
		{
			hp = enemyUnit.mHP;
			lifeExpectancy = getLifeExpectancy(enemyUnit);
		}
		// Time beyond twice the life expectancy is ignored, and an instant effect counts for that
		// whole span. Example: a life of 4 rounds gives 8, so a 3-round effect stays at 3 while an
		// instant one becomes 8.
		double impactableLifeExpectancy = lifeExpectancy * 2;
		if (residualSeconds == 0 ||
			residualSeconds > impactableLifeExpectancy)
		{
			residualSeconds = impactableLifeExpectancy;
		}
		
		double effectiveAmount = curEffect.mFloats[0];
		boolean doesntStack = false;
		EffectT et = curEffect.mEffectTemplate;

		// reduce the effectiveness of something that doesn't stack
		switch (et.mEffectType)
		{
			// For these types, only the part of the amount not already covered by a non-stacking
			// residual on the target counts.
			case 2 :
			case 13 :
			case 14 :
			case 15 :
			case 16 :
			case 17 :
			case 18 :
				// Multiplicative amounts become an equivalent negative share: 1 becomes -(1 - 1/2)
				// = -0.5, and 0.25 becomes -0.2.
				if (et.mAddOrMultOrDivOrSet == 2)
				{
					effectiveAmount = -(1 - 1 / (effectiveAmount + 1));
				}
				if (enemyUnit != null)
				{
					double reduceAmount = 0;
					for (Effect e : enemyUnit.mResiduals)
					{
						if (Effect.doesntStack(e, curEffect) == false)
						{
							continue;
						}
						
						float val = e.mFloats[0];
						if (et.mAddOrMultOrDivOrSet == 2)
						{
							val = -(1.0F - 1.0F / (val + 1.0F));
						}
						// If the residual is stronger in the same direction, the whole new amount
						// is cancelled; otherwise the residual's value is subtracted. Example: a
						// new amount of 0.3 with a residual of 0.5 gives 0, and with a residual of
						// 0.2 it gives 0.1.
						if ((val > effectiveAmount && effectiveAmount > 0) ||
							(val < effectiveAmount && effectiveAmount < 0))
						{
							reduceAmount = effectiveAmount;
						}
						else if ((val > 0 && val > reduceAmount) ||
							(val < 0 && val < reduceAmount))
						{
							reduceAmount = val;
						}
						break;		// only the first non stacking residual counts
					}
					effectiveAmount -= reduceAmount;
				}
				break;
			// For these types, a matching non-stacking residual makes the effect worth nothing;
			// the cases below check doesntStack.
			case 19 :
			case 20 :
			case 21 :
				if (enemyUnit != null)
				{
					for (Effect e : enemyUnit.mResiduals)
					{
						if (Effect.doesntStack(e, curEffect) == false)
						{
							continue;
						}
						
						doesntStack = true;
					}
				}
				break;
			default :
				break;
		}
		
		switch (et.mEffectType)
		{
		case 0 :		// immediate hp change
		{
			// Past-effect mode returns the bare HP amount, signed so that damage is negative, with
			// only the friend-to-enemy scale applied.
			if (forPastEffects == true)
			{
				favor = -effectiveAmount;
				if (friendFaction == affectiveFaction)
				{
					favor *= V.mFriendToEnemyHP[friendFaction];
				}
				break;
			}
			// Positive amounts are damage and are recorded in damageOut for the trigger favors
			// after the switch; negative amounts are healing.
			if (effectiveAmount > 0)
			{
				favor = getDamageFavor(inUnit, enemyUnit, effectiveAmount, curEffect, affectiveFaction, false);
				damageOut = effectiveAmount;
				damagingEffectsCount = 1;
			}
			else
			{
				favor = getHealFavor(inUnit, enemyUnit, -effectiveAmount, curEffect, affectiveFaction, false, false);
			}

			// now make it scaled to "normal" size
			if (friendFaction == affectiveFaction)
			{
				// Effects on the caster's own faction are rescaled from HP to the enemy scale and
				// then by the defence value multiplier.
				favor *= V.mFriendToEnemyHP[friendFaction];
				favor *= Q.gm.mDefValueMult[friendFaction];
			}
			break;
		}

		case 1 :
		case 2 :		// over time
		{
			if (forPastEffects == true)
			{
				// In past mode the value is amount × rounds × delay, negated for type 2.
				favor = effectiveAmount * residualSeconds * delayMultOverTime(residualSeconds, affectiveFaction, enemyUnit);
				if (et.mEffectType == 2)
				{
					favor = -favor;
				}
				if (friendFaction == affectiveFaction)
				{
					favor *= V.mFriendToEnemyHP[friendFaction];
				}
				break;
			}
			double favorEffectiveAmount = effectiveAmount;	

			// Type 1 with a positive amount restores HP. Type 1 with a negative amount and type 2
			// both deal damage over time, valued as amount × rounds × delay multiplier.
			if (effectiveAmount > 0 && et.mEffectType == 1)		// restore over time
			{
				double amountHealed = favorEffectiveAmount * residualSeconds * 
					delayMultOverTime(residualSeconds, affectiveFaction, enemyUnit);
				favor = getHealFavor(inUnit, enemyUnit, amountHealed, curEffect, affectiveFaction, true, false);
			}
			else		// damage over time
			{
				if (et.mEffectType == 1)
				{
					favorEffectiveAmount = -favorEffectiveAmount;
				}
				
				double amountDamaged = favorEffectiveAmount * residualSeconds * 
					delayMultOverTime(residualSeconds, affectiveFaction, enemyUnit);
				favor = getDamageFavor(inUnit, enemyUnit, amountDamaged, curEffect, affectiveFaction, true);
				
				// damageOut keeps the total before the delay discount, and damageOutEndTime the
				// game time when that damage ends, for the trigger residual favors.
				damageOut = favorEffectiveAmount * residualSeconds;
				damageOutEndTime = Q.mBattle.mGameTime + residualSeconds * Q.gm.mRoundTime;
				damagingEffectsCount = 1;
			}

			// now make it scaled to "normal" size
			if (friendFaction == affectiveFaction)
			{
				favor *= V.mFriendToEnemyHP[friendFaction];
				favor *= Q.gm.mDefValueMult[friendFaction];
			}
			break;
		}
			
		case 3 :		// damage that heals the caster
		{
			if (forPastEffects == true)
			{
				// Past mode compares the raw amount with the damage actually given to shields and
				// HP, and that given damage goes to the caster.
				float amount = getDamageGiven(inUnit, enemyUnit, effectiveAmount, curEffect, affectiveFaction);
				favor = -effectiveAmount;
				if (affectiveFaction == friendFaction)
				{
					favor = (favor + amount) * V.mFriendToEnemyHP[friendFaction];
					break;
				}
				favor -= amount * V.mFriendToEnemyHP[friendFaction];
				break;
			}
			// Damage to the target plus healing the caster by the damage actually given. On the
			// caster's own faction both parts add; against enemies the heal is subtracted, so
			// after getAffectedFavor negates enemy favors both parts count for the caster.
			favor = getDamageFavor(inUnit, enemyUnit, effectiveAmount, curEffect, affectiveFaction, false);
			
			float amount = getDamageGiven(inUnit, enemyUnit, effectiveAmount, curEffect, affectiveFaction);
			double heal = getHealFavor(inUnit, inUnit, amount, curEffect, friendFaction, false, false);

			heal *= Q.gm.mDefValueMult[friendFaction];

			if (affectiveFaction == friendFaction)
			{
				favor = (favor + heal) * V.mFriendToEnemyHP[friendFaction];
			}
			else
			{
				favor -= heal * V.mFriendToEnemyHP[friendFaction];
			}
	
			damageOut = effectiveAmount;
			damagingEffectsCount = 1;
			break;
		}
			
		case 4 :		// resource change
		{
			// Resource amounts are valued at the unit's worth for that resource. The value is
			// rescaled when the enemy faction is affected, and a faction-1 caster lowering a
			// faction-0 resource also gets mHeroDisableMult.
			favor = getResourceAddFavor(enemyUnit, effectiveAmount, et.mResourceIndex, affectiveFaction, 0);
			if (forPastEffects == true)
			{
				if (friendFaction != affectiveFaction)
				{
					favor *= V.mFriendToEnemyHP[friendFaction];
				}
				break;
			}
			if (affectiveFaction == 0 && friendFaction == 1 && effectiveAmount < 0)
			{
				favor *= Q.gm.mHeroDisableMult;
			}
			if (friendFaction != affectiveFaction)
			{
				favor *= V.mFriendToEnemyHP[friendFaction];
				favor *= Q.gm.mDefValueMult[friendFaction];
			}
			break;
		}
			
		case 5 :		// resource change over time
		{
			// A resource change over time is totalled as amount × rounds × delay, then valued like
			// an instant change, with residualSeconds allowing for regeneration.
			double amount = effectiveAmount;
			amount = amount * residualSeconds * delayMultOverTime(residualSeconds, affectiveFaction, enemyUnit);
			favor = getResourceAddFavor(enemyUnit, amount, et.mResourceIndex, affectiveFaction, residualSeconds);
			if (forPastEffects == true)
			{
				if (friendFaction != affectiveFaction)
				{
					favor *= V.mFriendToEnemyHP[friendFaction];
				}
				break;
			}
			if (affectiveFaction == 0 && friendFaction == 1 && effectiveAmount < 0)
			{
				favor *= Q.gm.mHeroDisableMult;
			}
			if (friendFaction != affectiveFaction)
			{
				favor *= V.mFriendToEnemyHP[friendFaction];
				favor *= Q.gm.mDefValueMult[friendFaction];
			}
			break;
		}
			
		case 6 :		// shield
		{
			double fullLifeExpectancy = 0;
			// A shield's favor starts as HP healed without the max-HP cap.
			favor = getHealFavor(inUnit, enemyUnit, effectiveAmount, curEffect, affectiveFaction, false, true);
			if (forPastEffects == true)
			{
				favor = effectiveAmount;
			}
			// A timed shield on a known unit blends absorbing damage with redirecting its recent
			// damage rate at 0.27 of that damage, weighted by the absorb share. Example: absorb 10
			// and redirect 30 give a share of 0.25, and 0.25 × 30 + 0.75 × 10 = 15.
			if (forPastEffects == false && enemyUnit != null && curEffect.mFloats[1] > 0)
			{
				// blend absorbing with redirecting the unit's recent incoming damage
				double pastDamagePerRound = enemyUnit.pastDamage(Q.gm.mAIPastEffectsAndDamageTime) / 
					Q.gm.mAIPastEffectsAndDamageTime;
				double damageRedirected = pastDamagePerRound * residualSeconds;
				double redirectFavor = damageRedirected * 0.27;
				double absorbFavor = favor;
				double redirectPortion = absorbFavor / (absorbFavor + redirectFavor);
				favor = redirectPortion * redirectFavor + (1 - redirectPortion) * absorbFavor;
			}
			else
			{
				if (enemyUnit == null)
				{
					fullLifeExpectancy = Q.gm.mNormalLifeExpectancy[affectiveFaction];
				}
				else
				{
					fullLifeExpectancy = getFullLifeExpectancy(enemyUnit);
				}
				
				// A timed shield in the other paths is scaled by a blend of its duration and twice
				// the full life expectancy, weighted by mShieldTimeWeight, over the full span.
				// Untimed shields keep their full value.
				if (curEffect.mFloats[1] > 0)
				{
					double useTimeToLifeExpectancy = 
						residualSeconds * Q.gm.mShieldTimeWeight + 
						fullLifeExpectancy * 2 * (1 - Q.gm.mShieldTimeWeight);

					favor *= useTimeToLifeExpectancy * delayMultOverTime(useTimeToLifeExpectancy, affectiveFaction, enemyUnit) / 
							(fullLifeExpectancy * 2) / 
						V.delayMultOverTime(fullLifeExpectancy * 2, affectiveFaction);
				}
			}
			if (friendFaction == affectiveFaction)
			{
				favor *= V.mFriendToEnemyHP[friendFaction];
				
				if (forPastEffects != true)
				{
					favor *= Q.gm.mDefValueMult[friendFaction];
				}
			}
			break;
		}
			
		case 7 :		// stun
		case 8 :		// entangle
		{
			// With no known target, the favor is the loss of the action share of normal value over
			// the stun, plus the remaining share discounted as though delayed for half the
			// duration.
			if (enemyUnit == null)
			{
				double fullLifeExpectancy = Q.gm.mNormalLifeExpectancy[affectiveFaction];
				favor = -normalActiveValue(affectiveFaction) * Q.gm.mNormalActionPortion[affectiveFaction];
				favor *= residualSeconds * delayMultOverTime(residualSeconds, affectiveFaction, enemyUnit);
				favor += 
					(V.delayMult(residualSeconds / 2, affectiveFaction) - 1) * 			// delayTime off half way through
					normalActiveValue(affectiveFaction) *
					(1 - Q.gm.mNormalActionPortion[affectiveFaction]);			// portion of value that isn't given by actions
				
				if (affectiveFaction == 0 && friendFaction == 1 && forPastEffects == false)
				{
					favor *= Q.gm.mHeroDisableMult;
				}
			}
			else
			{
				// Stun or entangle time already on the unit that lasts beyond its next ready time
				// is measured in rounds.
				double currentTimeStunned = 0;
				if (et.mEffectType == 7 && 
					enemyUnit.mStunEndTime > enemyUnit.mNextReadyTime)
				{
					currentTimeStunned = (enemyUnit.mStunEndTime - Q.mBattle.mGameTime) / Q.gm.mRoundTime;
				}
				else if (et.mEffectType == 8 && 
					enemyUnit.mEntangleEndTime > enemyUnit.mNextReadyTime)
				{
					currentTimeStunned = (enemyUnit.mEntangleEndTime - Q.mBattle.mGameTime) / Q.gm.mRoundTime;
				}
				
				double residualTimeCancelled = 0;
				if (et.mEffectType == 7 && 
					enemyUnit.mEntangleEndTime > enemyUnit.mNextReadyTime)
				{
					residualTimeCancelled = (enemyUnit.mEntangleEndTime - currentTimeStunned) / Q.gm.mRoundTime;
				}
				else if (et.mEffectType == 8 && 
					enemyUnit.mStunEndTime > enemyUnit.mNextReadyTime)
				{
					residualTimeCancelled = (enemyUnit.mStunEndTime - currentTimeStunned) / Q.gm.mRoundTime;
				}
				// If an existing control already covers the new duration, nothing is added.
				// Otherwise only the uncovered part counts, and its delay window starts after the
				// time already stunned.
				if (residualTimeCancelled >= residualSeconds)
				{
					residualSeconds = 0;
				}
				else
				{
					residualSeconds -= residualTimeCancelled;
					currentTimeStunned += residualTimeCancelled;

					// When the stacked stun time, measured against the current game time in
					// rounds, passes mAIMaxStunTimeToStun, the favor is zero.
					if ((currentTimeStunned - Q.mBattle.mGameTime / Q.gm.mRoundTime) > Q.gm.mAIMaxStunTimeToStun)
					{
						favor = 0;
					}
					else
					{
						favor = -enemyUnit.mActiveValue * enemyUnit.mValuerValue[14];
						favor *= residualSeconds * delayMultOverTimeRange(currentTimeStunned, 
								currentTimeStunned + residualSeconds, affectiveFaction, enemyUnit);
						favor += 
							(V.delayMult(residualSeconds / 2, affectiveFaction) - 1) * 			// delayTime off half way through
							enemyUnit.mActiveValue * 
							(1 - enemyUnit.mValuerValue[14]) * 			// portion of value that isn't given by actions
							delayMultOverTimeRange(currentTimeStunned, currentTimeStunned + residualSeconds, affectiveFaction, enemyUnit);
						
						if (affectiveFaction == 0 && friendFaction == 1 && forPastEffects == false)
						{
							favor *= Q.gm.mHeroDisableMult;
						}
					}
				}
			}

			// Entangle is weighted by whether the target currently has a path to follow.
			if (et.mEffectType == 8)
			{
				if (enemyUnit != null && enemyUnit.getPathLength() > 0)
				{
					favor *= Q.gm.mEntangleMultMoving[affectiveFaction];
				}
				else
				{
					favor *= Q.gm.mEntangleMultStill[affectiveFaction];
				}
			}
			
			if (friendFaction != affectiveFaction)
			{
				favor *= V.mFriendToEnemyHP[friendFaction];
				if (forPastEffects != true)
				{
					favor *= Q.gm.mDefValueMult[friendFaction];
				}
			}
			break;
		}

		case 9 :
		{
			// With no known target, the faction's normal value is used. A target already in the
			// caster's current faction gives zero. Otherwise the value lost over the duration is
			// added to a second term of the same value scaled by mDefValueMult and the
			// friend-to-enemy factor, and the total is negated at the end.
			if (enemyUnit == null)
			{
				double value = normalActiveValue(affectiveFaction);
				favor = value * 
					residualSeconds * 
					delayMultOverTime(residualSeconds, affectiveFaction, enemyUnit);
				favor += 
					Q.gm.mDefValueMult[friendFaction] * 
					value * V.mFriendToEnemyHP[friendFaction] * 
					residualSeconds * 
					V.delayMultOverTime(residualSeconds, friendFaction);
			}
			else if (enemyUnit.mFaction == friendFaction)
			{
				favor = 0;
			}
			else
			{
				double value = enemyUnit.mActiveValue;
				favor = value * 
					residualSeconds * 
					delayMultOverTime(residualSeconds, affectiveFaction, enemyUnit);
				favor += 
					Q.gm.mDefValueMult[friendFaction] * 
					value * V.mFriendToEnemyHP[friendFaction] * 
					residualSeconds * 
					V.delayMultOverTime(residualSeconds, friendFaction);
			}
			
			if (affectiveFaction == 0 && friendFaction == 1 && forPastEffects == false)
			{
				favor *= Q.gm.mHeroDisableMult;
			}
			favor = -favor;
			break;
		}

		case 11 :		// summon
		{
			// The summoned value uses the monster type's valuer slots 3 and 2 for the caster's
			// faction, each scaled by the faction and summon multipliers. Their product over
			// normal active value is then multiplied by the count and by the summoning multiplier.
			double activeValue = et.mSummonedMonsterType.mValuerValue[friendFaction][3] * getFactionMult(affectiveFaction) * 
				curEffect.mSummonMultiplier;
			double summonDefPass = et.mSummonedMonsterType.mValuerValue[friendFaction][2] * getFactionMult(affectiveFaction) * 
				curEffect.mSummonMultiplier;

			// favor per unit times number of units
			favor = summonDefPass * activeValue / normalActiveValue(friendFaction);
			favor *= et.mSummonUnitCount;
			favor *= Q.gm.mSummoningMult[friendFaction];
			favor *= V.mFriendToEnemyHP[friendFaction];
			favor *= Q.gm.mDefValueMult[friendFaction];
			break;
		}

		case 12 :		// resurrect
		{
			// Resurrect HP is the amount taken as a fraction of max HP, capped at max HP: 0.5 of
			// 40 gives 20, while 1.5 gives 40.
			double resurrectHP = effectiveAmount * enemyUnit.mMaxHP;
			if (resurrectHP > enemyUnit.mMaxHP)
			{
				resurrectHP = enemyUnit.mMaxHP;
			}

			favor = resurrectHP;
			if (forPastEffects != true)			// past effects favor has hp as fundamental
			{
				favor = favor * enemyUnit.mActiveValue / normalActiveValue(affectiveFaction);
			}

			// A timed resurrection is worth the share of twice the revived unit's life expectancy
			// that it lasts, with both sides weighted by delay.
			if (curEffect.mFloats[1] > 0)
			{
				double resurrectLifeExpectancy = getLifeExpectancyByHP(resurrectHP, affectiveFaction);
				favor *= residualSeconds * V.delayMultOverTime(residualSeconds, affectiveFaction, resurrectHP) / 
					(resurrectLifeExpectancy * 2) / 
					V.delayMultOverTime(resurrectLifeExpectancy * 2, affectiveFaction);
			}
			
			// now make it scaled to "normal" size
			if (affectiveFaction == friendFaction)
			{
				favor *= V.mFriendToEnemyHP[friendFaction];

				if (forPastEffects != true)
				{
					favor *= Q.gm.mDefValueMult[friendFaction];
				}
			}
			break;
		}

		case 13 :
		{
			// The amount scales the action share of active value over the duration. Reductions on
			// faction 0 by a faction-1 caster get mHeroDisableMult.
			if (enemyUnit == null)
			{
				favor = effectiveAmount * Q.gm.mNormalActionPortion[affectiveFaction] * normalActiveValue(affectiveFaction);
				
				if (effectiveAmount < 0 &&
						affectiveFaction == 0 && friendFaction == 1 && forPastEffects == false)
				{
					favor *= Q.gm.mHeroDisableMult;
				}
			}
			else
			{
				if (effectiveAmount < 0)
				{
					favor = effectiveAmount * enemyUnit.mValuerValue[14] * enemyUnit.mActiveValue;

					if (affectiveFaction == 0 && friendFaction == 1 && forPastEffects == false)
					{
						favor *= Q.gm.mHeroDisableMult;
					}
				}
				else
				{
					favor = effectiveAmount * enemyUnit.mValuerValue[14] * enemyUnit.mActiveValue;
				}
			}
			
			favor *= residualSeconds * delayMultOverTime(residualSeconds, affectiveFaction, enemyUnit);
			
			// now make it scaled to "normal" size
			if (friendFaction != affectiveFaction)
			{
				favor *= V.mFriendToEnemyHP[friendFaction];
				if (forPastEffects != true)
				{
					favor *= Q.gm.mDefValueMult[friendFaction];
				}
			}
			break;
		}
			
		case 14 :		// action speed
		{
			// For action speed, the wait share is divided by 1 + amount, and actionMult = 1 -
			// 1/(action share + new wait share). Example: travel share 0.4 and amount -0.5 turn a
			// wait of 0.6 into 1.2; the sum is 1.6 and actionMult is 0.375.
			if (enemyUnit == null)
			{
				double normalWaitPortion = 1 - Q.gm.mNormalTravelPortion[affectiveFaction];
				double newWaitPortion = normalWaitPortion / (1 + effectiveAmount);
				double normalActionPortion = 1 - normalWaitPortion;
				
				double actionMult = 1 - 1 / (normalActionPortion + newWaitPortion);
				if (actionMult < 0)
				{
					favor = actionMult * Q.gm.mNormalActionPortion[affectiveFaction] * normalActiveValue(affectiveFaction);
					
					if (affectiveFaction == 0 && friendFaction == 1 && forPastEffects == false)
					{
						favor *= Q.gm.mHeroDisableMult;
					}
				}
				else
				{
					favor = actionMult * Q.gm.mNormalActionPortion[affectiveFaction] * normalActiveValue(affectiveFaction);
				}
				favor *= residualSeconds * delayMultOverTime(residualSeconds, affectiveFaction, enemyUnit);
			}
			else
			{
				double normalWaitPortion = 1 - travelPortion(enemyUnit);
				double newWaitPortion = normalWaitPortion / (1 + effectiveAmount);
				double normalActionPortion = 1 - normalWaitPortion;
				
				double actionMult = 1 - 1 / (normalActionPortion + newWaitPortion);
				if (actionMult < 0)
				{
					favor = actionMult * enemyUnit.mValuerValue[14] * enemyUnit.mActiveValue;
					if (affectiveFaction == 0 && friendFaction == 1 && forPastEffects == false)
					{
						favor *= Q.gm.mHeroDisableMult;
					}
				}
				else
				{
					favor = actionMult * enemyUnit.mValuerValue[14] * enemyUnit.mActiveValue;
				}

				// only count the time after the unit stops traveling
				if (enemyUnit.getPathLength() > 0)
				{
					// Path length over move speed is compared directly with residualSeconds. A
					// target still traveling for the whole duration gives zero; otherwise only the
					// rest of the time counts.
					double travelTime = enemyUnit.getPathLength() / enemyUnit.mMoveSpeed;
					if (travelTime >= residualSeconds)
					{
						favor = 0;
					}
					else
					{
						favor *= (residualSeconds - travelTime) * 
							delayMultOverTimeRange(travelTime, residualSeconds, affectiveFaction, enemyUnit);
					}
				}
				else
				{
					favor *= residualSeconds * delayMultOverTime(residualSeconds, affectiveFaction, enemyUnit);
				}
			}
			
			// now make it scaled to "normal" size
			if (friendFaction != affectiveFaction)
			{
				favor *= V.mFriendToEnemyHP[friendFaction];
				if (forPastEffects != true)
				{
					favor *= Q.gm.mDefValueMult[friendFaction];
				}
			}
			break;
		}
			
		case 15 :		// move speed
		{
			if (enemyUnit == null)
			{
				double normalSpeed = Q.gm.mNormalMoveSpeed[affectiveFaction];
				
				double newSpeed = 0;
				// Multiplicative types scale speed by 1 + amount; the other types add the amount.
				if (et.mAddOrMultOrDivOrSet == 1 || et.mAddOrMultOrDivOrSet == 2)
				{
					newSpeed = normalSpeed * (1 + effectiveAmount);
				}
				else
				{
					newSpeed = normalSpeed + effectiveAmount;
				}
		
				double normalTravelPortion = Q.gm.mNormalTravelPortion[affectiveFaction];
				double normalMoveSpeed = Q.gm.mNormalMoveSpeed[affectiveFaction];
				double normalActionPortion = 1 - normalTravelPortion;
				// The travel share shrinks with the speed ratio. Example: a travel share of 0.4
				// and speed going from 2 to 3 give a new share of 0.267, a sum of 0.867 and an
				// actionMult of about -0.154.
				double newTravelPortion = normalTravelPortion * normalSpeed / newSpeed;
				
				double actionMult = 1 - 1 / (normalActionPortion + newTravelPortion);
				if (actionMult < 0)
				{
					favor = actionMult * Q.gm.mNormalActionPortion[affectiveFaction] * normalActiveValue(affectiveFaction);
					
					if (affectiveFaction == 0 && friendFaction == 1 && forPastEffects == false)
					{
						favor *= Q.gm.mHeroDisableMult;
					}
				}
				else
				{
					favor = actionMult * Q.gm.mNormalActionPortion[affectiveFaction] * normalActiveValue(affectiveFaction);
				}
				favor *= residualSeconds * delayMultOverTime(residualSeconds, affectiveFaction, enemyUnit);
			}
			else
			{
				double normalSpeed = enemyUnit.mMoveSpeed;
		
				double newSpeed = 0;
				if (et.mAddOrMultOrDivOrSet == 1 || et.mAddOrMultOrDivOrSet == 2)
				{
					newSpeed = enemyUnit.mMoveSpeed * (1 + effectiveAmount);
				}
				else
				{
					newSpeed = enemyUnit.mMoveSpeed + effectiveAmount;
				}
		
				double normalTravelPortion = travelPortion(enemyUnit);
				double normalActionPortion = 1 - normalTravelPortion;
				double newTravelPortion = normalTravelPortion * normalSpeed / newSpeed;
				
				double actionMult = 1 - 1 / (normalActionPortion + newTravelPortion);
				// allTravelActionMult is the plain relative speed change, used for the rounds
				// spent traveling; a speed going from 2 to 3 gives 0.5.
				double allTravelActionMult = (newSpeed - normalSpeed) / normalSpeed;
				double allTravelFavor;
				if (actionMult < 0)
				{
					favor = actionMult * enemyUnit.mValuerValue[14] * enemyUnit.mActiveValue;
					if (affectiveFaction == 0 && friendFaction == 1 && forPastEffects == false)
					{
						favor *= Q.gm.mHeroDisableMult;
					}

					allTravelFavor = allTravelActionMult * enemyUnit.mValuerValue[14] * enemyUnit.mActiveValue;
					if (affectiveFaction == 0 && friendFaction == 1 && forPastEffects == false)
					{
						allTravelFavor *= Q.gm.mHeroDisableMult;
					}
				}
				else
				{
					favor = actionMult * enemyUnit.mValuerValue[14] * enemyUnit.mActiveValue;
					allTravelFavor = allTravelActionMult * enemyUnit.mValuerValue[14] * enemyUnit.mActiveValue;
				}
				
				// while traveling the whole speed change counts
				if (enemyUnit.getPathLength() > 0)
				{
					// Time splits at the new travel time. Example: a path of 6 at speed 3 takes 2
					// rounds, so with 5 rounds left, 3 use actionMult and 2 use the all-travel
					// rate. If travel outlasts the effect, only the all-travel rate applies.
					double travelTime = enemyUnit.getPathLength() / newSpeed;
					if (travelTime >= residualSeconds)
					{
						favor = allTravelFavor * residualSeconds * delayMultOverTime(residualSeconds, affectiveFaction, enemyUnit);
					}
					else
					{
						favor *= (residualSeconds - travelTime) * 
							delayMultOverTimeRange(travelTime, residualSeconds, affectiveFaction, enemyUnit);
						
						favor += allTravelFavor * 
							travelTime * 
							delayMultOverTime(travelTime, affectiveFaction, enemyUnit);
					}
				}
				else
				{
					favor *= residualSeconds * delayMultOverTime(residualSeconds, affectiveFaction, enemyUnit);
				}
			}

			// now make it scaled to "normal" size
			if (friendFaction != affectiveFaction)
			{
				favor *= V.mFriendToEnemyHP[friendFaction];
				if (forPastEffects != true)
				{
					favor *= Q.gm.mDefValueMult[friendFaction];
				}
			}
			break;
		}
			
		case 16 :		// element usage
		{
			// Additive amounts are first normalized by the normal damage or heal amount; damage
			// uses the opposite faction's normal amount.
			if (et.mAddOrMultOrDivOrSet == 0)
			{
				if (et.mDamageOrHeal == 0)
				{
					effectiveAmount /= Q.gm.mNormalDamageAmount[1 - affectiveFaction];
				}
				else
				{
					effectiveAmount /= Q.gm.mNormalHealAmount[affectiveFaction];
				}
			}
			
			if (et.mGivenOrTaken == 0)		// given
			{
				// Without a unit, the element share comes from the faction's normal usage tables,
				// and additive amounts are normalized a second time by the faction's own normal
				// amount times its faction multiplier.
				if (enemyUnit == null)
				{
					double elementUsagePortion;
					if (et.mElementAffectedIndex != -1)
					{
						if (et.mDamageOrHeal == 0)
						{
							elementUsagePortion = Q.gm.mNormalElementUsage[affectiveFaction][1][et.mElementAffectedIndex];
						}
						else
						{
							elementUsagePortion = Q.gm.mNormalElementUsage[affectiveFaction][2][et.mElementAffectedIndex];
						}
					}
					else if (et.mDamageOrHeal == 0)
					{
						elementUsagePortion = Q.gm.mNormalDamagePortion[affectiveFaction];
					}
					else
					{
						elementUsagePortion = Q.gm.mNormalHealPortion[affectiveFaction];
					}
					
					if (et.mAddOrMultOrDivOrSet == 0)
					{
						if (et.mDamageOrHeal == 0)
						{
							effectiveAmount /= Q.gm.mNormalDamageAmount[affectiveFaction] * getFactionMult(affectiveFaction);
						}
						else
						{
							effectiveAmount /= Q.gm.mNormalHealAmount[affectiveFaction] * getFactionMult(affectiveFaction);
						}
					}
					
					favor = effectiveAmount * elementUsagePortion * normalActiveValue(affectiveFaction);
					
					if (affectiveFaction == 0 && friendFaction == 1 &&
						effectiveAmount < 0 && 
						forPastEffects != true)
					{
						favor *= Q.gm.mHeroDisableMult;
					}

					favor *= residualSeconds * delayMultOverTime(residualSeconds, affectiveFaction, enemyUnit);
					
					if (friendFaction != affectiveFaction)
					{
						favor *= V.mFriendToEnemyHP[friendFaction];
						if (forPastEffects != true)
						{
							favor *= Q.gm.mDefValueMult[friendFaction];
						}
					}
					break;
				}
				
				// With a unit, the share comes from the unit's element usage, or from valuer slot
				// 16 for damage and 15 for healing across all elements.
				double elementUsagePortion;
				if (et.mElementAffectedIndex != -1)
				{
					if (et.mDamageOrHeal == 0)
					{
						elementUsagePortion = enemyUnit.mElementUsage[1][et.mElementAffectedIndex];
					}
					else
					{
						elementUsagePortion = enemyUnit.mElementUsage[2][et.mElementAffectedIndex];
					}
				}
				else if (et.mDamageOrHeal == 0)
				{
					elementUsagePortion = enemyUnit.mValuerValue[16];
				}
				else
				{
					elementUsagePortion = enemyUnit.mValuerValue[15];
				}
				
				if (et.mAddOrMultOrDivOrSet == 0)
				{
					if (et.mDamageOrHeal == 0)
					{
						effectiveAmount /= enemyUnit.mValuerValue[20] * getFactionMult(affectiveFaction);
					}
					else
					{
						effectiveAmount /= enemyUnit.mValuerValue[21] * getFactionMult(affectiveFaction);
					}
				}
				
				favor = effectiveAmount * elementUsagePortion * enemyUnit.mActiveValue;
				
				if (affectiveFaction == 0 && friendFaction == 1 &&
					effectiveAmount < 0 &&
					forPastEffects != true)
				{
					favor *= Q.gm.mHeroDisableMult;
				}

				// only count the time after the unit stops traveling
				if (enemyUnit.getPathLength() > 0)
				{
					double travelTime = enemyUnit.getPathLength() / enemyUnit.mMoveSpeed;
					if (travelTime >= residualSeconds)
					{
						favor = 0;
					}
					else
					{
						favor *= (residualSeconds - travelTime) * 
							delayMultOverTimeRange(travelTime, residualSeconds, affectiveFaction, enemyUnit);
					}
				}
				else
				{
					favor *= residualSeconds * delayMultOverTime(residualSeconds, affectiveFaction, enemyUnit);
				}

				if (friendFaction != affectiveFaction)
				{
					favor *= V.mFriendToEnemyHP[friendFaction];
					if (forPastEffects != true)
					{
						favor *= Q.gm.mDefValueMult[friendFaction];
					}
				}
				break;
			}

			// taken
			double[] calcForTaken = calcForTakenList.getCalc(curEffect, affectiveFaction);

			// A taken damage modifier is valued as the expected incoming damage per friend over a
			// lifetime times -amount. For one element, negative amounts shrink by a setting, while
			// positive ones move the element's share toward the whole.
			if (et.mDamageOrHeal == 0)
			{
				double incomingTotalPreMult = -effectiveAmount * calcForTaken[CalcForTakenList.kCalcIndexIncomingPerRound] / 
					calcForTaken[CalcForTakenList.kCalcIndexFriendCount] * lifeExpectancy;
				
				if (et.mElementAffectedIndex >= 0)
				{
					if (effectiveAmount < 0)
					{
						incomingTotalPreMult *= Q.gm.mTakenMultNegShrink[affectiveFaction];
					}
					else
					{
						// Example: an element share of 0.4 with a shrink-opposite setting of 0.5
						// gives a new share of 1 - 0.6 × 0.5 = 0.7, so the amount is multiplied by
						// 1.75.
						double startPortion = calcForTaken[CalcForTakenList.kCalcIndexIncomingPerRound] / 
							calcForTaken[CalcForTakenList.kCalcIndexIncomingPerRoundAllElements];
						double newPortion = 1 - (1 - startPortion) * Q.gm.mTakenMultPosShrinkOpposite[affectiveFaction];
						incomingTotalPreMult *= newPortion / startPortion;
					}
				}
				
				double effectiveTime = residualSeconds;
				if (curEffect.mFloats[1] > 0)
				{
					if (effectiveAmount < 0)
					{
						effectiveTime *= Q.gm.mTakenTimedShrink[affectiveFaction];
					}
					else
					{
						// A timed positive change is stretched by how its duration compares with
						// the rounds needed to kill the unit. Example: hp 30 against concentrated
						// damage 10 gives 3 rounds. A 5-round effect with an impactable span of 8
						// and an expand portion of 0.5 becomes (0.5 + 0.5 × 0.4) × 8 = 5.6 rounds;
						// a 2-round effect becomes 2 × 0.5 × 8 / 3 ≈ 2.67.
						double roundsToKill = hp / calcForTaken[CalcForTakenList.kCalcIndexConcentratedDamagePerRound];
						if (effectiveTime >= roundsToKill)
						{
							double portionAboveRoundsToKill = (effectiveTime - roundsToKill) / (impactableLifeExpectancy - roundsToKill);
							effectiveTime = (Q.gm.mTakenTimedExpandToPortion[affectiveFaction] + 
									(1 - Q.gm.mTakenTimedExpandToPortion[affectiveFaction]) * portionAboveRoundsToKill) * impactableLifeExpectancy;
						}
						else
						{
							effectiveTime = effectiveTime * Q.gm.mTakenTimedExpandToPortion[affectiveFaction] * 
								impactableLifeExpectancy / roundsToKill;
						}
					}
				}
				
				// HP above three quarters of normal raises the value, in proportion to the share
				// of the impactable span that is used.
				double hpMult = hp / (normalHP(affectiveFaction) * 3.0 / 4.0);
				incomingTotalPreMult *= Math.pow(hpMult, effectiveTime / impactableLifeExpectancy);
				incomingTotalPreMult *= effectiveTime * delayMultOverTime(effectiveTime, affectiveFaction, enemyUnit) / lifeExpectancy;

				// the unit's recent damage may give a bigger estimate
				if (effectiveAmount < 0 && enemyUnit != null)
				{
					// Recent damage, per element through pastEffects or in total through
					// pastDamage, gives a second estimate. The larger magnitude wins and is used
					// as a positive value.
					double pastAmountImpactPerRound;
					if (et.mElementAffectedIndex >= 0)
					{
						pastAmountImpactPerRound = 
							enemyUnit.pastEffects(Q.gm.mAIPastEffectsAndDamageTime, et.mElementAffectedIndex, 
							1, 0, 2, false) / 
							Q.gm.mAIPastEffectsAndDamageTime;
					}
					else
					{
						pastAmountImpactPerRound = enemyUnit.pastDamage(Q.gm.mAIPastEffectsAndDamageTime) / 
							Q.gm.mAIPastEffectsAndDamageTime;
					}
					double incomingAltPreMult = 
						-effectiveAmount * 
						pastAmountImpactPerRound * 
						effectiveTime * delayMultOverTime(effectiveTime, affectiveFaction, enemyUnit);

					double incomingTotalAbs = incomingTotalPreMult;
					if (incomingTotalAbs < 0)
					{
						incomingTotalAbs = -incomingTotalAbs;
					}
					double incomingAltAbs = incomingAltPreMult;
					if (incomingAltAbs < 0)
					{
						incomingAltAbs = -incomingAltAbs;
					}
					if (incomingAltAbs > incomingTotalAbs)
					{
						incomingTotalPreMult = incomingAltAbs;		// only use the higher
					}
				}

				// Positive totals are valued as healing and negative ones as damage.
				if (incomingTotalPreMult > 0)
				{
					favor = 
						getHealFavor(inUnit, enemyUnit, incomingTotalPreMult, curEffect, affectiveFaction, true, false);
				}
				else
				{
					favor = 
						getDamageFavor(inUnit, enemyUnit, -incomingTotalPreMult, curEffect, affectiveFaction, true);
				}
				
				// In this branch mHeroDisableMult applies when a faction-1 caster lowers a value
				// on its own faction.
				if (affectiveFaction == 1 && friendFaction == 1 &&
					effectiveAmount < 0 && forPastEffects == false)
				{
					favor *= Q.gm.mHeroDisableMult;
				}

				if (friendFaction == affectiveFaction)
				{
					favor *= V.mFriendToEnemyHP[friendFaction];
					if (forPastEffects != true)
					{
						favor *= Q.gm.mDefValueMult[friendFaction];
					}
				}
				break;
			}

			// healing
			double hpToKillMe = hp / calcForTaken[CalcForTakenList.kCalcIndexAllDamagePerRound];
			// A taken heal modifier multiplies the rounds until death at the faction's overall
			// damage rate by the incoming heals per round. That gives the healing expected over
			// the target's life, which is then scaled by the amount.
			double totalAmountPerRound = hpToKillMe * calcForTaken[CalcForTakenList.kCalcIndexIncomingPerRound];
			double totalAmountPerRoundAllElements = hpToKillMe * calcForTaken[CalcForTakenList.kCalcIndexIncomingPerRoundAllElements];

			double incomingTotalPreMult = totalAmountPerRound * effectiveAmount;
			
			if (et.mElementAffectedIndex >= 0)
			{
				if (effectiveAmount < 0)
				{
					incomingTotalPreMult *= Q.gm.mTakenMultNegShrink[affectiveFaction];
				}
				else
				{
					double startPortion = totalAmountPerRound / totalAmountPerRoundAllElements;
					double newPortion = 1 - (1 - startPortion) * Q.gm.mTakenMultPosShrinkOpposite[affectiveFaction];
					incomingTotalPreMult *= newPortion / startPortion;
				}
			}
			
			// Only timed reductions shrink here; positive timed changes are not stretched as they
			// are in the damage branch.
			if (curEffect.mFloats[1] > 0 && effectiveAmount < 0)
			{
				incomingTotalPreMult *= Q.gm.mTakenTimedShrink[affectiveFaction];
			}
			
			incomingTotalPreMult *= residualSeconds * delayMultOverTime(residualSeconds, affectiveFaction, enemyUnit) / lifeExpectancy;
			
			if (incomingTotalPreMult > 0)
			{
				favor = 
					getHealFavor(inUnit, enemyUnit, incomingTotalPreMult, curEffect, affectiveFaction, true, false);
			}
			else
			{
				favor = 
					getDamageFavor(inUnit, enemyUnit, -incomingTotalPreMult, curEffect, affectiveFaction, true);
			}
			
			if (friendFaction == affectiveFaction)
			{
				favor *= V.mFriendToEnemyHP[friendFaction];
				if (forPastEffects != true)
				{
					favor *= Q.gm.mDefValueMult[friendFaction];
				}
			}
			break;
		}
			
		case 17 :		// restrictions
		{
			if (et.mGivenOrTaken == 0)		// given
			{
				// Without a unit, the restricted share comes from the faction's normal usage
				// tables: use on allies only, use on hostiles only (optionally without damage), or
				// all use with damage optionally excluded.
				if (enemyUnit == null)
				{
					double basicRestrictionPortion;
					if (et.mElementAffectedIndex != -1)
					{
						if (et.mBothOrFriendlyOrHostile == 1)
						{
							basicRestrictionPortion = Q.gm.mNormalElementUsage[affectiveFaction][3][et.mElementAffectedIndex];
						}
						else if (et.mBothOrFriendlyOrHostile == 2)
						{
							basicRestrictionPortion = 
								Q.gm.mNormalElementUsage[affectiveFaction][0][et.mElementAffectedIndex] -
								Q.gm.mNormalElementUsage[affectiveFaction][3][et.mElementAffectedIndex];
							if (et.mIncludeDamage == false)
							{
								basicRestrictionPortion = 
										Q.gm.mNormalElementUsage[affectiveFaction][0][et.mElementAffectedIndex] -
										Q.gm.mNormalElementUsage[affectiveFaction][3][et.mElementAffectedIndex] -
										Q.gm.mNormalElementUsage[affectiveFaction][1][et.mElementAffectedIndex];
							}
						}
						else if (et.mIncludeDamage == false)
						{
							basicRestrictionPortion = 
									Q.gm.mNormalElementUsage[affectiveFaction][0][et.mElementAffectedIndex] -
									Q.gm.mNormalElementUsage[affectiveFaction][1][et.mElementAffectedIndex];
						}
						else
						{
							basicRestrictionPortion = Q.gm.mNormalElementUsage[affectiveFaction][0][et.mElementAffectedIndex];
						}
					}
					else if (et.mBothOrFriendlyOrHostile == 1)
					{
						basicRestrictionPortion = Q.gm.mNormalPortionUsedOnAllies[affectiveFaction];
					}
					else if (et.mBothOrFriendlyOrHostile == 2)
					{
						basicRestrictionPortion = 1 - Q.gm.mNormalPortionUsedOnAllies[affectiveFaction];
						if (et.mIncludeDamage == false)
						{
							basicRestrictionPortion = 
									1 - Q.gm.mNormalPortionUsedOnAllies[affectiveFaction] - Q.gm.mNormalDamagePortion[affectiveFaction];
						}
					}
					else if (et.mIncludeDamage == false)
					{
						basicRestrictionPortion = 1 - Q.gm.mNormalDamagePortion[affectiveFaction];
					}
					else
					{
						basicRestrictionPortion = 1;
					}
					
					// The favor is amount × restricted share × normal active value over the
					// delay-weighted duration.
					favor = effectiveAmount * basicRestrictionPortion * normalActiveValue(affectiveFaction);
					if (affectiveFaction == 0 && friendFaction == 1 &&
						effectiveAmount < 0 && forPastEffects == false)
					{
						favor *= Q.gm.mHeroDisableMult;
					}
		
					favor *= residualSeconds * delayMultOverTime(residualSeconds, affectiveFaction, enemyUnit);
					
					if (friendFaction != affectiveFaction)
					{
						favor *= V.mFriendToEnemyHP[friendFaction];
						if (forPastEffects != true)
						{
							favor *= Q.gm.mDefValueMult[friendFaction];
						}
					}
					break;
				}
				
				// With a unit, the same shares come from its element usage, or from valuer slots
				// 17 for ally-directed use and 16 for damage.
				double basicRestrictionPortion;
				if (et.mElementAffectedIndex != -1)
				{
					if (et.mBothOrFriendlyOrHostile == 1)
					{
						basicRestrictionPortion = enemyUnit.mElementUsage[3][et.mElementAffectedIndex];
					}
					else if (et.mBothOrFriendlyOrHostile == 2)
					{
						basicRestrictionPortion = 
							enemyUnit.mElementUsage[0][et.mElementAffectedIndex] -
							enemyUnit.mElementUsage[3][et.mElementAffectedIndex];
						if (et.mIncludeDamage == false)
						{
							basicRestrictionPortion = 
									enemyUnit.mElementUsage[0][et.mElementAffectedIndex] -
									enemyUnit.mElementUsage[3][et.mElementAffectedIndex] -
									enemyUnit.mElementUsage[1][et.mElementAffectedIndex];
						}
					}
					else if (et.mIncludeDamage == false)
					{
						basicRestrictionPortion = 
								enemyUnit.mElementUsage[0][et.mElementAffectedIndex] -
								enemyUnit.mElementUsage[1][et.mElementAffectedIndex];
					}
					else
					{
						basicRestrictionPortion = enemyUnit.mElementUsage[0][et.mElementAffectedIndex];
					}
				}
				else if (et.mBothOrFriendlyOrHostile == 1)
				{
					basicRestrictionPortion = enemyUnit.mValuerValue[17];
				}
				else if (et.mBothOrFriendlyOrHostile == 2)
				{
					basicRestrictionPortion = 1 - enemyUnit.mValuerValue[17];
					if (et.mIncludeDamage == false)
					{
						basicRestrictionPortion = 
								1 - enemyUnit.mValuerValue[17] - enemyUnit.mValuerValue[16];
					}
				}
				else if (et.mIncludeDamage == false)
				{
					basicRestrictionPortion = 1 - enemyUnit.mValuerValue[16];
				}
				else
				{
					basicRestrictionPortion = 1;
				}
				
				favor = effectiveAmount * basicRestrictionPortion * enemyUnit.mActiveValue;
				if (affectiveFaction == 0 && friendFaction == 1 &&
					effectiveAmount < 0 && forPastEffects == false)
				{
					favor *= Q.gm.mHeroDisableMult;
				}
	
				// only count the time after the unit stops traveling
				if (enemyUnit.getPathLength() > 0)
				{
					double travelTime = enemyUnit.getPathLength() / enemyUnit.mMoveSpeed;
					if (travelTime >= residualSeconds)
					{
						favor = 0;
					}
					else
					{
						favor *= (residualSeconds - travelTime) * 
							delayMultOverTimeRange(travelTime, residualSeconds, affectiveFaction, enemyUnit);
					}
				}
				else
				{
					favor *= residualSeconds * delayMultOverTime(residualSeconds, affectiveFaction, enemyUnit);
				}

				if (friendFaction != affectiveFaction)
				{
					favor *= V.mFriendToEnemyHP[friendFaction];
					if (forPastEffects != true)
					{
						favor *= Q.gm.mDefValueMult[friendFaction];
					}
				}
				break;
			}

			// taken
			double[] calcForTaken = calcForTakenList.getCalc(curEffect, affectiveFaction);
			// A taken restriction uses the cached incoming amounts per friend over a lifetime,
			// both for the element and for all elements.
			double totalIncomingDamagePerRound = calcForTaken[CalcForTakenList.kCalcIndexIncomingPerRound] / 
				calcForTaken[CalcForTakenList.kCalcIndexFriendCount] * lifeExpectancy;
			double totalIncomingDamagePerRoundAllElements = calcForTaken[CalcForTakenList.kCalcIndexIncomingPerRoundAllElements] / 
				calcForTaken[CalcForTakenList.kCalcIndexFriendCount] * lifeExpectancy;
			
			favor = totalIncomingDamagePerRound * effectiveAmount;
			// Restrictions limited to allies never get the hero disable multiplier.
			if (affectiveFaction == 1 && friendFaction == 1 &&
				effectiveAmount < 0 && et.mBothOrFriendlyOrHostile != 1 && forPastEffects == false)
			{
				favor *= Q.gm.mHeroDisableMult;
			}
			
			if (et.mElementAffectedIndex >= 0)
			{
				if (effectiveAmount < 0)
				{
					favor *= Q.gm.mTakenMultNegShrink[affectiveFaction];
				}
				else
				{
					double startPortion = calcForTaken[CalcForTakenList.kCalcIndexIncomingPerRound] / 
						calcForTaken[CalcForTakenList.kCalcIndexIncomingPerRoundAllElements];
					double newPortion = 1 - (1 - startPortion) * Q.gm.mTakenMultPosShrinkOpposite[affectiveFaction];
					favor *= newPortion / startPortion;
				}
			}
			
			double effectiveTime = residualSeconds;
			if (curEffect.mFloats[1] > 0)
			{
				if (effectiveAmount < 0)
				{
					effectiveTime *= Q.gm.mTakenTimedShrink[affectiveFaction];
				}
				else if (et.mBothOrFriendlyOrHostile != 1)
				{
					// Positive restrictions limited to allies skip this stretching and keep their
					// plain duration.
					double roundsToKill = hp / calcForTaken[CalcForTakenList.kCalcIndexConcentratedDamagePerRound];
					if (effectiveTime >= roundsToKill)
					{
						double portionAboveRoundsToKill = (effectiveTime - roundsToKill) / (impactableLifeExpectancy - roundsToKill);
						effectiveTime = (Q.gm.mTakenTimedExpandToPortion[affectiveFaction] + 
								(1 - Q.gm.mTakenTimedExpandToPortion[affectiveFaction]) * portionAboveRoundsToKill) * impactableLifeExpectancy;
					}
					else
					{
						effectiveTime = effectiveTime * Q.gm.mTakenTimedExpandToPortion[affectiveFaction] * 
							impactableLifeExpectancy / roundsToKill;
					}
				}
			}
			
			double hpMult = hp / (normalHP(affectiveFaction) * 3.0 / 4.0);
			favor *= Math.pow(hpMult, effectiveTime / impactableLifeExpectancy);
			favor *= effectiveTime * delayMultOverTime(effectiveTime, affectiveFaction, enemyUnit) / lifeExpectancy;

			// the unit's recent incoming effects may give a bigger estimate
			if (effectiveAmount < 0 && enemyUnit != null)
			{
				// The flags mirror calcIncomingForTakenEffect, so recent effects are filtered the
				// same way as the faction sums.
				int damageOrIncludeOrDisclude = 1;
				int usedOnAlliesOrIncludeOrDisclude = 1;
				if (et.mIncludeDamage == false)
				{
					damageOrIncludeOrDisclude = 2;
				}
				if (et.mBothOrFriendlyOrHostile == 1)
				{
					usedOnAlliesOrIncludeOrDisclude = 0;
				}
				else if (et.mBothOrFriendlyOrHostile == 2)
				{
					usedOnAlliesOrIncludeOrDisclude = 2;
				}
				double pastAmountImpactPerRound = 
					enemyUnit.pastEffects(Q.gm.mAIPastEffectsAndDamageTime, et.mElementAffectedIndex, 
						1, damageOrIncludeOrDisclude, usedOnAlliesOrIncludeOrDisclude, false) / 
						Q.gm.mAIPastEffectsAndDamageTime;
				double pastAffectedImpact = 
					-effectiveAmount * 
					pastAmountImpactPerRound * 
					effectiveTime * delayMultOverTime(effectiveTime, affectiveFaction, enemyUnit);

				double pastAbs = favor;
				if (pastAbs < 0)
				{
					pastAbs = -pastAbs;
				}
				double pastAffectedAbs = pastAffectedImpact;
				if (pastAffectedAbs < 0)
				{
					pastAffectedAbs = -pastAffectedAbs;
				}
				if (pastAffectedAbs > pastAbs)
				{
					favor = pastAffectedAbs;		// only use the higher
				}
			}

			if (friendFaction == affectiveFaction)
			{
				favor *= V.mFriendToEnemyHP[friendFaction];
				if (forPastEffects != true)
				{
					favor *= Q.gm.mDefValueMult[friendFaction];
				}
			}
			break;
		}

		case 18 :		// damage multiply trigger
		{
			// For the damage multiply trigger, given mode uses the target's own damage output, and
			// taken mode uses the faction's incoming damage, adjusted as in the other taken cases.
			double amount;
			if (et.mGivenOrTaken == 0)
			{
				double elementUsagePortion;
				if (et.mElementAffectedIndex != -1)
				{
					elementUsagePortion = enemyUnit.mElementUsage[1][et.mElementAffectedIndex];
				}
				else
				{
					elementUsagePortion = enemyUnit.mValuerValue[16];
				}

				// Damage per second is active value times the element or overall damage share;
				// travel time is removed as in the speed cases.
				double damagePerSecond = enemyUnit.mActiveValue * elementUsagePortion;
				
				// only count the time after the unit stops traveling
				if (enemyUnit.getPathLength() > 0)
				{
					double travelTime = enemyUnit.getPathLength() / enemyUnit.mMoveSpeed;
					if (travelTime >= residualSeconds)
					{
						amount = 0;
					}
					else
					{
						amount = effectiveAmount * damagePerSecond * (residualSeconds - travelTime) *
							delayMultOverTimeRange(travelTime, residualSeconds, affectiveFaction, enemyUnit);
					}
				}
				else
				{
					amount = effectiveAmount * damagePerSecond * residualSeconds * 
						delayMultOverTime(residualSeconds, affectiveFaction, enemyUnit);
				}
			}
			else
			{
				double[] calcForTaken = calcForTakenList.getCalc(curEffect, affectiveFaction);
				amount = effectiveAmount * calcForTaken[CalcForTakenList.kCalcIndexIncomingPerRound] / 
					calcForTaken[CalcForTakenList.kCalcIndexFriendCount] * lifeExpectancy;
				
				if (et.mElementAffectedIndex >= 0)
				{
					if (effectiveAmount < 0)
					{
						amount *= Q.gm.mTakenMultNegShrink[affectiveFaction];
					}
					else
					{
						double startPortion = calcForTaken[CalcForTakenList.kCalcIndexIncomingPerRound] / 
							calcForTaken[CalcForTakenList.kCalcIndexIncomingPerRoundAllElements];
						double newPortion = 1 - (1 - startPortion) * Q.gm.mTakenMultPosShrinkOpposite[affectiveFaction];
						amount *= newPortion / startPortion;
					}
				}
				
				double effectiveTime = residualSeconds;
				if (curEffect.mFloats[1] > 0)
				{
					if (effectiveAmount < 0)
					{
						effectiveTime *= Q.gm.mTakenTimedShrink[affectiveFaction];
					}
					else
					{
						double roundsToKill = hp / calcForTaken[CalcForTakenList.kCalcIndexConcentratedDamagePerRound];
						if (effectiveTime >= roundsToKill)
						{
							double portionAboveRoundsToKill = (effectiveTime - roundsToKill) / (impactableLifeExpectancy - roundsToKill);
							effectiveTime = (Q.gm.mTakenTimedExpandToPortion[affectiveFaction] + 
									(1 - Q.gm.mTakenTimedExpandToPortion[affectiveFaction]) * portionAboveRoundsToKill) * impactableLifeExpectancy;
						}
						else
						{
							effectiveTime = effectiveTime * Q.gm.mTakenTimedExpandToPortion[affectiveFaction] * 
								impactableLifeExpectancy / roundsToKill;
						}
					}
				}
				
				double hpMult = hp / (normalHP(affectiveFaction) * 3.0 / 4.0);
				amount *= Math.pow(hpMult, effectiveTime / impactableLifeExpectancy);
				amount *= effectiveTime * delayMultOverTime(effectiveTime, affectiveFaction, enemyUnit) / lifeExpectancy;
			}
			
			// Give triggers act on the opposite faction as a whole; take triggers act on the
			// affected unit.
			int enemyFaction = 1 - affectiveFaction;
			if (et.mResourceIndex == -1)
			{
				if (et.mGiveOrTake == 0)
				{
					if (amount > 0)
					{
						// Positive gives are spread as n^(1 - concentration) over n normal live
						// units. Example: 4 units with concentration 0.5 give 2 / 4 = 0.5.
						double healLiveUnits = Math.pow(Math.E, 
							Math.log(V.normalLiveUnits(enemyFaction)) * (1 - Q.gm.mNormalDamageConcentrationTo[enemyFaction]));
						double healLiveUnitsMult = healLiveUnits / V.normalLiveUnits(enemyFaction);
						amount *= healLiveUnitsMult;
					}
					if (forPastEffects == true)
					{
						favor = amount;
						if (friendFaction != affectiveFaction)
						{
							favor *= V.mFriendToEnemyHP[friendFaction];
						}
						break;
					}
					if (amount < 0)
					{
						favor = getDamageFavor(inUnit, null, -amount, curEffect, enemyFaction, true);
					}
					else
					{
						favor = getHealFavor(inUnit, null, amount, curEffect, enemyFaction, true, false);
					}
					if (friendFaction != affectiveFaction)
					{
						favor *= V.mFriendToEnemyHP[friendFaction];
						favor *= Q.gm.mDefValueMult[friendFaction];
					}
				}
				else
				{
					if (forPastEffects == true)
					{
						favor = amount;
						if (friendFaction != affectiveFaction)
						{
							favor *= V.mFriendToEnemyHP[friendFaction];
						}
						break;
					}
					if (amount < 0)
					{
						favor = getDamageFavor(inUnit, enemyUnit, -amount, curEffect, affectiveFaction, true);
					}
					else
					{
						favor = getHealFavor(inUnit, enemyUnit, amount, curEffect, affectiveFaction, true, false);
					}
					if (friendFaction == affectiveFaction)
					{
						favor *= V.mFriendToEnemyHP[friendFaction];
						favor *= Q.gm.mDefValueMult[friendFaction];
					}
				}
				// A faction-1 caster lowering a given trigger on its own faction gets the hero
				// disable multiplier, whether or not past mode is on.
				if (affectiveFaction == 1 && friendFaction == 1 && effectiveAmount < 0 && 
						et.mGivenOrTaken == 0)
				{
					favor *= Q.gm.mHeroDisableMult;
				}
				break;
			}
			
			// Resource gives are averaged over the opposing faction and weighted by
			// mResourceReductionGiveMult.
			if (et.mGiveOrTake == 0)
			{
				favor = getResourceAddFavor(null, amount, et.mResourceIndex, enemyFaction, residualSeconds);
				favor *= Q.gm.mResourceReductionGiveMult;
				if (affectiveFaction == 1 && friendFaction == 1 && effectiveAmount < 0 && forPastEffects == false)
				{
					favor *= Q.gm.mHeroDisableMult;
				}
				if (friendFaction == affectiveFaction)
				{
					favor *= V.mFriendToEnemyHP[friendFaction];
					if (forPastEffects != true)
					{
						favor *= Q.gm.mDefValueMult[friendFaction];
					}
				}
				break;
			}
			
			favor = getResourceAddFavor(enemyUnit, amount, et.mResourceIndex, affectiveFaction, residualSeconds);
			if (affectiveFaction == 0 && friendFaction == 1 && amount < 0 && forPastEffects == false)
			{
				favor *= Q.gm.mHeroDisableMult;
			}
			if (friendFaction != affectiveFaction)
			{
				favor *= V.mFriendToEnemyHP[friendFaction];
				if (forPastEffects != true)
				{
					favor *= Q.gm.mDefValueMult[friendFaction];
				}
			}
			break;
		}

		case 19 :		// effect on damage
		{
			// A non-stacking duplicate is worth nothing.
			if (doesntStack)
			{
				favor = 0;
				break;
			}
			double effectsPerRound = 0;
			double effectiveTime = residualSeconds;
			// In given mode, the rate of damaging effects comes from the target's usage, over the
			// time left after it stops traveling.
			if (et.mGivenOrTaken == 0)
			{
				if (et.mElementAffectedIndex != -1)
				{
					effectsPerRound = enemyUnit.mElementUsage[4][et.mElementAffectedIndex];
				}
				else
				{
					effectsPerRound = enemyUnit.mValuerValue[19];
				}
				if (enemyUnit.getPathLength() > 0)
				{
					double travelTime = enemyUnit.getPathLength() / enemyUnit.mMoveSpeed;
					effectiveTime -= travelTime;
					if (effectiveTime < 0)
					{
						effectiveTime = 0;
					}
				}
			}
			else
			{
				double[] calcForTaken = calcForTakenList.getCalc(curEffect, affectiveFaction);
				// Others are taken not to want to hit the affected unit when doing so gives it a
				// negative sub effect or takes a positive one; such cases shrink instead of
				// growing.
				boolean othersWantToHitAffected = true;
				if (curEffect.mSubEffect.isNegativeEffect() && et.mGiveOrTake == 0 ||
						curEffect.mSubEffect.isPositiveEffect() && et.mGiveOrTake == 1)
				{
					othersWantToHitAffected = false;
				}
				int doingFaction = 1 - affectiveFaction;
				effectsPerRound = calcForTaken[CalcForTakenList.kCalcIndexIncomingPerRound] / 
					calcForTaken[CalcForTakenList.kCalcIndexFriendCount];
				if (et.mElementAffectedIndex != -1)
				{
					if (othersWantToHitAffected == false)
					{
						effectsPerRound *= Q.gm.mTakenMultNegShrink[affectiveFaction];
					}
					else
					{
						double startPortion = calcForTaken[CalcForTakenList.kCalcIndexIncomingPerRound] / 
							calcForTaken[CalcForTakenList.kCalcIndexIncomingPerRoundAllElements];
						double newPortion = 1 - (1 - startPortion) * Q.gm.mTakenMultPosShrinkOpposite[affectiveFaction];
						effectsPerRound *= newPortion / startPortion;
					}
				}
				if (curEffect.mFloats[1] > 0)
				{
					if (othersWantToHitAffected == false)
					{
						effectiveTime *= Q.gm.mTakenTimedShrink[affectiveFaction];
					}
					else if (et.mBothOrFriendlyOrHostile != 1)
					{
						double roundsToKill = hp / calcForTaken[CalcForTakenList.kCalcIndexConcentratedDamagePerRound];
						if (effectiveTime >= roundsToKill)
						{
							double portionAboveRoundsToKill = (effectiveTime - roundsToKill) / (impactableLifeExpectancy - roundsToKill);
							effectiveTime = (Q.gm.mTakenTimedExpandToPortion[affectiveFaction] + 
									(1 - Q.gm.mTakenTimedExpandToPortion[affectiveFaction]) * portionAboveRoundsToKill) * impactableLifeExpectancy;
						}
						else
						{
							effectiveTime = effectiveTime * Q.gm.mTakenTimedExpandToPortion[affectiveFaction] * 
								impactableLifeExpectancy / roundsToKill;
						}
					}
				}
				double hpMult = hp / (normalHP(affectiveFaction) * 3.0 / 4.0);
				effectsPerRound *= Math.pow(hpMult, effectiveTime / impactableLifeExpectancy);
			}
			// Disables that a faction-1 caster takes from faction 0 are weighted by
			// mHeroDisableMult.
			if (affectiveFaction == 0 && friendFaction == 1 && et.mGiveOrTake == 1 && 
					curEffect.mSubEffect.isDisable() && forPastEffects == false)
			{
				effectsPerRound *= Q.gm.mHeroDisableMult;
			}
			// The sub effect's value times the rate over the effective time is added to the favor.
			favor += getSubEffectFavor(inUnit, enemyUnit, curEffect.mSubEffect, affectiveFaction, 
					effectsPerRound, effectiveTime, et.mGiveOrTake == 0, calcForTakenList, forPastEffects);
			break;
		}

		case 20 :
		{
			if (doesntStack)
			{
				favor = 0;
				break;
			}
			double effectsPerRound = 0;
			if (et.mGiveOrTake == 1)
			{
				// In take mode, the opposing faction's normal death rate is shared among the
				// affected faction's living units.
				int liveAllies = 0;
				for (Unit curUnit : Q.mBattle.mUnits)
				{
					if (curUnit.mHP <= 0 || curUnit.mPermFaction != affectiveFaction)
					{
						continue;
					}
					liveAllies++;
				}
				if (et.mIncludeSummonings)
				{
					effectsPerRound = Q.gm.mNormalDeathsPerRoundIncludeSummonings[1 - affectiveFaction];
				}
				else
				{
					effectsPerRound = Q.gm.mNormalDeathsPerRoundNotSummonings[1 - affectiveFaction];
				}
				effectsPerRound /= liveAllies;
				if (enemyUnit.getPathLength() > 0)
				{
					double travelTime = enemyUnit.getPathLength() / enemyUnit.mMoveSpeed;
					residualSeconds -= travelTime;
					if (residualSeconds < 0)
					{
						residualSeconds = 0;
					}
				}
				if (affectiveFaction == 0 && friendFaction == 1 && curEffect.mSubEffect.isDisable() && 
						forPastEffects == false)
				{
					effectsPerRound *= Q.gm.mHeroDisableMult;
				}
			}
			if (et.mGiveOrTake == 0)
			{
				// Give mode values the sub effect on the opposing faction, weighted by the chance
				// that the target dies within the duration and by a half-duration delay. Example:
				// a death chance of 0.3 with a sub-effect favor of 10 gives -3 before the delay
				// factor.
				favor = -getEffectFavor(inUnit, null, curEffect.mSubEffect, 1 - affectiveFaction, 0, 
						calcForTakenList, false, forPastEffects);
				double probDies = 1 - probStillAlive(residualSeconds, affectiveFaction, enemyUnit);
				favor *= probDies * V.delayMult(residualSeconds / 2);
				// The damage goes to the opposite faction, so damageOutIsToAffected is cleared and
				// the trigger count is the death probability.
				damageOut += getSubEffectDamageOut(inUnit, null, curEffect.mSubEffect, 1 - affectiveFaction, 
						probDies / residualSeconds, residualSeconds, et.mGiveOrTake == 0);
				if (damageOut > 0)
				{
					damagingEffectsCount = probDies;
				}
				damageOutEndTime = Q.mBattle.mGameTime + residualSeconds * Q.gm.mRoundTime + 
					curEffect.mSubEffect.mFloats[1];
				damageOutIsToAffected = false;
				break;
			}
			favor = getSubEffectFavor(inUnit, enemyUnit, curEffect.mSubEffect, affectiveFaction, 
					effectsPerRound, residualSeconds, et.mGiveOrTake == 0, calcForTakenList, forPastEffects);
			damageOut = getSubEffectDamageOut(inUnit, enemyUnit, curEffect.mSubEffect, affectiveFaction, 
					effectsPerRound, residualSeconds, et.mGiveOrTake == 0);
			if (damageOut > 0)
			{
				damagingEffectsCount = effectsPerRound * residualSeconds;
			}
			damageOutEndTime = Q.mBattle.mGameTime + residualSeconds * Q.gm.mRoundTime + curEffect.mSubEffect.mFloats[1];
			break;
		}

		case 21 :
		{
			if (doesntStack)
			{
				favor = 0;
				break;
			}
			double effectsPerRound = 0;
			// The given rate comes from the opposing faction's normal deaths per round, and the
			// taken rate from the affected faction's.
			if (et.mGivenOrTaken == 0)
			{
				if (et.mIncludeSummonings)
				{
					effectsPerRound = Q.gm.mNormalDeathsPerRoundIncludeSummonings[1 - affectiveFaction];
				}
				else
				{
					effectsPerRound = Q.gm.mNormalDeathsPerRoundNotSummonings[1 - affectiveFaction];
				}
			}
			else if (et.mIncludeSummonings)
			{
				effectsPerRound = Q.gm.mNormalDeathsPerRoundIncludeSummonings[affectiveFaction];
			}
			else
			{
				effectsPerRound = Q.gm.mNormalDeathsPerRoundNotSummonings[affectiveFaction];
			}
			if (affectiveFaction == 0 && friendFaction == 1 && curEffect.mSubEffect.isDisable() && forPastEffects == false)
			{
				effectsPerRound *= Q.gm.mHeroDisableMult;
			}
			favor = getSubEffectFavor(inUnit, enemyUnit, curEffect.mSubEffect, affectiveFaction, 
					effectsPerRound, residualSeconds, false, calcForTakenList, forPastEffects);
			damageOut = getSubEffectDamageOut(inUnit, enemyUnit, curEffect.mSubEffect, affectiveFaction, 
					effectsPerRound, residualSeconds, et.mGiveOrTake == 0);
			if (damageOut > 0)
			{
				damagingEffectsCount = effectsPerRound * residualSeconds;
			}
			damageOutEndTime = Q.mBattle.mGameTime + residualSeconds * Q.gm.mRoundTime + curEffect.mSubEffect.mFloats[1];
			break;
		}

		case 22 :		// control
		{
			// Follows the same pattern as case 9, except that units immune to control give zero,
			// the result is not negated, and it is scaled by 0.02.
			if (enemyUnit == null)
			{
				double value = normalActiveValue(affectiveFaction);
				favor = value * 
					residualSeconds * 
					delayMultOverTime(residualSeconds, affectiveFaction, enemyUnit);
				favor += 
					Q.gm.mDefValueMult[friendFaction] * 
					value * V.mFriendToEnemyHP[friendFaction] * 
					residualSeconds * 
					V.delayMultOverTime(residualSeconds, friendFaction);
			}
			else if (enemyUnit.immuneToControl())
			{
				favor = 0;
			}
			else
			{
				double value = enemyUnit.mActiveValue;
				favor = value * 
					residualSeconds * 
					delayMultOverTime(residualSeconds, affectiveFaction, enemyUnit);
				favor += 
					Q.gm.mDefValueMult[friendFaction] * 
					value * V.mFriendToEnemyHP[friendFaction] * 
					residualSeconds * 
					V.delayMultOverTime(residualSeconds, friendFaction);
			}
			favor *= 0.02;
			break;
		}

		default :
			break;
		}
		
		// Trigger residuals are matched against whoever took the damage; for give-type sub effects
		// that is the opposite faction in general.
		Unit damageOutUnit;
		int damageOutFaction;
		if (damageOutIsToAffected)
		{
			damageOutUnit = enemyUnit;
			damageOutFaction = affectiveFaction;
		}
		else
		{
			damageOutUnit = null;
			damageOutFaction = 1 - affectiveFaction;
		}
		
		// Sub-effect and trigger calls pass false here, so trigger residuals are counted once, at
		// the top level.
		if (processTriggerAndControlResiduals == true)
		{
			double ifDamageMultiplyFavor = getIfDamageMultiplyFavor(inUnit, damageOutUnit, curEffect, friendFaction, 
					damageOutFaction, damageOut, damageOutEndTime);
			double ifDamageFavor = getIfDamageFavor(inUnit, damageOutUnit, curEffect, friendFaction, damageOutFaction, 
					damagingEffectsCount, damageOutEndTime);
			// Trigger favors are computed from the caster's side. They are negated for evaluation
			// against an enemy faction, so that the later sign flip in getAffectedFavor restores
			// them.
			if (friendFaction != affectiveFaction)
			{
				ifDamageMultiplyFavor = -ifDamageMultiplyFavor;
				ifDamageFavor = -ifDamageFavor;
			}
			favor += ifDamageMultiplyFavor;
			favor += ifDamageFavor;
			
			// a controlled unit only helps its controller for part of the time
			if (enemyUnit != null && enemyUnit.mFaction != enemyUnit.mPermFaction && 
					curEffect.impactsActiveOutput())
			{
				// For a unit under control, the remaining control time is compared with the
				// effect's time, plus the sub effect's duration for take-type triggers, both
				// weighted by delay.
				double timeForControlCompare = residualSeconds;
				if ((et.mEffectType == 19 || et.mEffectType == 20) && et.mGiveOrTake == 1)
				{
					timeForControlCompare += curEffect.mSubEffect.mFloats[1] / Q.gm.mRoundTime;
				}
				Effect controlResidual = enemyUnit.getControlResidual();
				double controlResidualTimeLeft = controlResidual.getTimeLeft() / Q.gm.mRoundTime;
				timeForControlCompare *= V.delayMultOverTime(timeForControlCompare);
				controlResidualTimeLeft *= V.delayMultOverTime(controlResidualTimeLeft);
				double portionControlled = controlResidualTimeLeft / timeForControlCompare;
				if (portionControlled > 1)
				{
					portionControlled = 1;
				}
				// Removing twice the controlled share reverses the value: a share of 0.5 gives
				// zero, and a share of 1 gives the negative.
				favor -= favor * portionControlled * 2;
			}
		}
		
		return favor;
	}

	/**
	 * @return favor of a sub effect applied effectsPerRound times over superEffectTime
	 */
	public double getSubEffectFavor(
			Unit inUnit, Unit enemyUnit, Effect effectIn, int affectiveFaction, 
			double effectsPerRound, double superEffectTime, boolean isGive, CalcForTakenList calcForTakenList,
			boolean forPastEffects)
	{
		// Give mode treats the sub effect as landing on the opposing faction in general, with no
		// particular unit.
		Unit subAffectedUnit = enemyUnit;
		int subEffectFaction = affectiveFaction;
		if (isGive)
		{
			subAffectedUnit = null;
			subEffectFaction = 1 - affectiveFaction;
		}
		int friendFaction = inUnit.mFaction;
		double effectTime = effectIn.mFloats[1] / Q.gm.mRoundTime;
		double hp = normalHP(affectiveFaction) * 3.0 / 4.0;
		double lifeExpectancy = getLifeExpectancyByHP(hp, affectiveFaction);
		if (subAffectedUnit != null)
		{
			hp = subAffectedUnit.mHP;
			lifeExpectancy = getLifeExpectancy(subAffectedUnit);
		}
		// Untimed sub effects last twice the life expectancy.
		if (effectTime == 0)
		{
			effectTime = lifeExpectancy * 2;
		}
		
		// effects that might not stack count normally when they don't overlap
		boolean doNormally = false;
		// A non-stacking sub effect counts normally when consecutive applications do not overlap.
		// Example: 0.25 per round leaves 4 rounds between them, and a 6-second duration with
		// 2-second rounds lasts 3, so doNormally is true.
		if (effectIn.typeMightNotStack() && effectIn.mFloats[1] != 0)
		{
			double timeBetweenEffects = 1 / effectsPerRound;
			if (timeBetweenEffects >= effectIn.mFloats[1] / Q.gm.mRoundTime)
			{
				doNormally = true;
			}
		}
		
		// The base value is one application's favor times rate × time × delay; the branches below
		// replace it for specific types.
		double favor = getEffectFavor(inUnit, subAffectedUnit, effectIn, subEffectFaction, 0, calcForTakenList, 
				false, forPastEffects);
		favor *= effectsPerRound * superEffectTime * delayMultOverTime(superEffectTime, affectiveFaction, enemyUnit);
		
		double mult = Effect.getEffectAdjustAndResMult(inUnit, subAffectedUnit, effectIn, false);
		Effect curEffect = effectIn.clone();
		curEffect.mInsideAbility = effectIn.mInsideAbility;
		if (curEffect.mEffectTemplate.mCantBeMultiplied == false)
		{
			curEffect.applyMultiplier((float)mult);
		}
		EffectT et = curEffect.mEffectTemplate;
		
		// Instant HP on the affected unit is summed into one total and valued once, so the HP cap
		// and shields apply to that total.
		if (et.mEffectType == 0 && isGive == false)
		{
			if (curEffect.mFloats[0] > 0)
			{
				double damage = curEffect.mFloats[0] * effectsPerRound * superEffectTime * 
					delayMultOverTime(superEffectTime, affectiveFaction, enemyUnit);
				if (forPastEffects)
				{
					favor = -damage;
				}
				else
				{
					favor = getDamageFavor(inUnit, enemyUnit, damage, curEffect, subEffectFaction, true);
				}
			}
			else
			{
				double healed = -curEffect.mFloats[0] * effectsPerRound * superEffectTime * 
					delayMultOverTime(superEffectTime, affectiveFaction, enemyUnit);
				if (forPastEffects)
				{
					favor = healed;
				}
				else
				{
					favor = getHealFavor(inUnit, enemyUnit, healed, curEffect, subEffectFaction, true, false);
				}
			}
			if (friendFaction == affectiveFaction)
			{
				favor *= V.mFriendToEnemyHP[friendFaction];
				if (forPastEffects != true)
				{
					favor *= Q.gm.mDefValueMult[friendFaction];
				}
			}
		}
		else if (et.mEffectType != 1 && et.mEffectType != 2 || isGive)
		{
			// Resource changes are likewise valued as one total, so resource caps apply once.
			if (isGive == false && et.mEffectType == 4)
			{
				double amount = curEffect.mFloats[0] * effectsPerRound * superEffectTime * 
					delayMultOverTime(superEffectTime, affectiveFaction, enemyUnit);
				favor = getResourceAddFavor(enemyUnit, amount, et.mResourceIndex, affectiveFaction, superEffectTime);
				if (friendFaction != affectiveFaction)
				{
					favor *= V.mFriendToEnemyHP[friendFaction];
					if (forPastEffects != true)
					{
						favor *= Q.gm.mDefValueMult[friendFaction];
					}
				}
			}
			else if (isGive == false && et.mEffectType == 5)
			{
				double amount = curEffect.mFloats[0] * effectTime * 
					delayMultOverTime(effectTime, affectiveFaction, enemyUnit) * effectsPerRound * 
					superEffectTime * delayMultOverTime(superEffectTime, affectiveFaction, enemyUnit);
				favor = getResourceAddFavor(enemyUnit, amount, et.mResourceIndex, affectiveFaction, 
						superEffectTime + effectTime);
				if (friendFaction != affectiveFaction)
				{
					favor *= V.mFriendToEnemyHP[friendFaction];
					if (forPastEffects != true)
					{
						favor *= Q.gm.mDefValueMult[friendFaction];
					}
				}
			}
			else if (isGive == false && effectIn.typeMightNotStack() && doNormally == false)
			{
				// Overlapping non-stacking applications merge into one effect lasting the whole
				// span plus one duration, or twice the life expectancy if the sub effect is
				// untimed.
				if (effectIn.mFloats[1] == 0)
				{
					effectTime = lifeExpectancy * 2;
				}
				else
				{
					effectTime += superEffectTime;
				}
				favor = getEffectFavor(inUnit, subAffectedUnit, effectIn, subEffectFaction, effectTime, 
						calcForTakenList, false, forPastEffects);
			}
			else if (isGive && effectIn.typeMightNotStack() && doNormally == false)
			{
				// Given overlapping applications are grouped in streaks of
				// mSubEffectGiveToSameStreak. Each streak lasts its duration plus the time needed
				// to land the streak, and is valued once per streak.
				effectTime += Q.gm.mSubEffectGiveToSameStreak / effectsPerRound;
				favor = getEffectFavor(inUnit, subAffectedUnit, effectIn, subEffectFaction, effectTime, 
						calcForTakenList, false, forPastEffects);
				favor *= effectsPerRound / Q.gm.mSubEffectGiveToSameStreak * superEffectTime * 
					delayMultOverTime(superEffectTime, affectiveFaction, enemyUnit);
			}
		}
		else		// hp over time, not given
		{
			// HP over time on the affected unit is valued as amount × rate × time × duration, with
			// each time weighted by delay.
			if (curEffect.mFloats[0] > 0 && et.mEffectType == 1)
			{
				double healed = curEffect.mFloats[0] * effectsPerRound * superEffectTime * 
					delayMultOverTime(superEffectTime, affectiveFaction, enemyUnit) * effectTime * 
					delayMultOverTime(effectTime, affectiveFaction, enemyUnit);
				if (forPastEffects)
				{
					favor = healed;
				}
				else
				{
					favor = getHealFavor(inUnit, enemyUnit, healed, curEffect, subEffectFaction, true, false);
				}
			}
			else
			{
				double damage = curEffect.mFloats[0] * effectsPerRound * superEffectTime * 
					delayMultOverTime(superEffectTime, affectiveFaction, enemyUnit) * effectTime * 
					delayMultOverTime(effectTime, affectiveFaction, enemyUnit);
				if (et.mEffectType == 1)
				{
					damage = -damage;
				}
				if (forPastEffects)
				{
					favor = -damage;
				}
				else
				{
					favor = getDamageFavor(inUnit, enemyUnit, damage, curEffect, subEffectFaction, true);
				}
			}
			if (friendFaction == affectiveFaction)
			{
				favor *= V.mFriendToEnemyHP[friendFaction];
				if (forPastEffects != true)
				{
					favor *= Q.gm.mDefValueMult[friendFaction];
				}
			}
		}
		
		// Given sub effects are divided by the concentrated damage multiplier, resource reductions
		// get the give multiplier, and the sign flips because they land on the other side.
		if (isGive)
		{
			favor /= V.mConcentratedDamageMult[affectiveFaction];
			if ((et.mEffectType == 5 || et.mEffectType == 4) && effectIn.mFloats[0] < 0)
			{
				favor *= Q.gm.mResourceReductionGiveMult;
			}
			favor = -favor;
		}
		return favor;
	}

	/**
	 * @return the damage done by a sub effect applied effectsPerRound times over superEffectTime
	 */
	public double getSubEffectDamageOut(
			Unit inUnit, Unit enemyUnit, Effect effectIn, int affectiveFaction, 
			double effectsPerRound, double superEffectTime, boolean isGive)
	{
		// Mirrors the setup of getSubEffectFavor so that damageOut agrees with the favor.
		double effectTime = effectIn.mFloats[1] / Q.gm.mRoundTime;
		double hp = normalHP(affectiveFaction) * 3.0 / 4.0;
		double lifeExpectancy = getLifeExpectancyByHP(hp, affectiveFaction);
		if (enemyUnit != null)
		{
			hp = enemyUnit.mHP;
			lifeExpectancy = getLifeExpectancy(enemyUnit);
		}
		if (effectTime == 0)
		{
			effectTime = lifeExpectancy * 2;
		}
		
		boolean doNormally = false;
		if (effectIn.typeMightNotStack() && effectIn.mFloats[1] != 0)
		{
			double timeBetweenEffects = 1 / effectsPerRound;
			if (timeBetweenEffects >= effectIn.mFloats[1] / Q.gm.mRoundTime)
			{
				doNormally = true;
			}
		}
		
		double mult = Effect.getEffectAdjustAndResMult(inUnit, enemyUnit, effectIn, false);
		Effect curEffect = effectIn.clone();
		curEffect.mInsideAbility = effectIn.mInsideAbility;
		if (curEffect.mEffectTemplate.mCantBeMultiplied == false)
		{
			curEffect.applyMultiplier((float)mult);
		}
		EffectT et = curEffect.mEffectTemplate;
		double amount = curEffect.mFloats[0];
		double damage = 0;
		// Only HP damage counts: instant damage and draining, or damage over time (type 1
		// negative, type 2 positive). Every other type gives zero.
		switch (et.mEffectType)
		{
			case 0 :
			case 3 :
				if (et.mEffectType == 0 && amount <= 0)
				{
					return 0;
				}
				// Example: 5 damage at 0.5 per round over 4 rounds gives 10.
				damage = amount * effectsPerRound * superEffectTime;
				break;
			case 1 :
			case 2 :
				if (et.mEffectType == 1)
				{
					if (amount >= 0)
					{
						return 0;
					}
					amount = -amount;
				}
				else if (amount <= 0)
				{
					return 0;
				}
				damage = amount * effectsPerRound * superEffectTime * effectTime;
				break;
			default :
				break;
		}
		
		// Overlapping type-2 damage counts as one span. Example: amount 5, rate 0.5, 4 rounds and
		// a 3-round duration give 5 × 0.5 × 7 = 17.5 rather than 30.
		if (et.mEffectType == 2 && doNormally == false)
		{
			if (isGive == false)
			{
				damage = amount * effectsPerRound * (superEffectTime + effectTime);
			}
			else
			{
				damage = amount * effectsPerRound * superEffectTime * 
					(effectTime + Q.gm.mSubEffectGiveToSameStreak / effectsPerRound) / 
					Q.gm.mSubEffectGiveToSameStreak;
			}
		}
		return damage;
	}

	/**
	 * @return favor of residuals that multiply the damage done into hp or resources
	 */
	public double getIfDamageMultiplyFavor(
			Unit inUnit, Unit enemyUnit, 
			Effect curEffect, int activeFaction, int enemyFaction, 
			double damage, double damageEndTime)
	{
		Unit trueUnit = null;
		Vector<Effect> trueEffects = new Vector<Effect>();
		Vector<Unit> trueUnits = new Vector<Unit>();
		
		EffectT ct = curEffect.mEffectTemplate;

		// Collects active type-18 residuals: the caster's in given mode and the target's in taken
		// mode, skipping inactive ones. Each is paired with the unit it benefits, according to its
		// give or take setting.
		if (inUnit != null)
		{
			for (Effect e : inUnit.mResiduals)
			{
				EffectT et = e.mEffectTemplate;
				if (et.mEffectType != 18)
				{
					continue;
				}
				if (et.mGivenOrTaken != 0)
				{
					continue;
				}
				if (e.mInactive == true)
				{
					continue;
				}

				if (et.mGiveOrTake == 0)
				{
					trueUnit = enemyUnit;
				}
				else
				{
					trueUnit = inUnit;
				}

				// An element index of -1 matches any damage; otherwise the residual's element must
				// be among the effect's elements.
				int facInd = GameMod.findIntInVector(et.mElementAffectedIndex, ct.mTotalElementIndexes);
				if (facInd != -1 || (et.mElementAffectedIndex == -1))
				{
					trueEffects.add(e);
					trueUnits.add(trueUnit);
				}
			}
		}
		
		if (enemyUnit != null)
		{
			for (Effect e : enemyUnit.mResiduals)
			{
				EffectT et = e.mEffectTemplate;
				if (et.mEffectType != 18)
				{
					continue;
				}
				if (et.mGivenOrTaken != 1)
				{
					continue;
				}
				if (e.mInactive == true)
				{
					continue;
				}
				
				if (et.mGiveOrTake == 0)
				{
					trueUnit = inUnit;
				}
				else
				{
					trueUnit = enemyUnit;
				}
				
				int facInd = GameMod.findIntInVector(et.mElementAffectedIndex, ct.mTotalElementIndexes);
				if (facInd != -1 || et.mElementAffectedIndex == -1)
				{
					trueEffects.add(e);
					trueUnits.add(trueUnit);
				}
			}
		}
		
		double favor = 0;

		for (int k = 0; k < trueEffects.size(); k++)
		{
			Effect curTrueEffect = trueEffects.get(k);
			EffectT curT = curTrueEffect.mEffectTemplate;
			trueUnit = trueUnits.get(k);

			// A null recipient, as when the damage goes to a whole faction, adds nothing.
			if (trueUnit != null)
			{
				double innerDamage = damage;
				double innerDamageEndTime = damageEndTime;
				// The damage is cut in proportion when the residual ends first. Example: 40 damage
				// over 10 seconds with a residual ending in 5 seconds gives 20.
				if (curTrueEffect.mEndTime > Q.mBattle.mGameTime &&
					curTrueEffect.mEndTime < damageEndTime && 
					damageEndTime > Q.mBattle.mGameTime)
				{
					// the residual ends before the damage does
					innerDamage *= 
						(curTrueEffect.mEndTime - Q.mBattle.mGameTime) / 
						(damageEndTime - Q.mBattle.mGameTime);
					innerDamageEndTime = curTrueEffect.mEndTime;
				}
				
				float amount = (float)(curTrueEffect.mFloats[0] * innerDamage);
				double timeLength = (innerDamageEndTime - Q.mBattle.mGameTime) / Q.gm.mRoundTime;
				if (timeLength > 0)
				{
					amount = (float)(amount * delayMultOverTime(timeLength, trueUnit.mPermFaction, trueUnit));
				}
				double favor2Add;
				// Resource residuals are valued as resource gains. Otherwise positive amounts heal
				// the recipient and negative ones damage it.
				if (curT.mResourceIndex != -1)
				{
					favor2Add = getResourceAddFavor(trueUnit, amount, curT.mResourceIndex, trueUnit.mPermFaction,
							(innerDamageEndTime - Q.mBattle.mGameTime) / Q.gm.mRoundTime);
				}
				else if (amount > 0)
				{
					favor2Add = 
						getHealFavor(inUnit, trueUnit, amount, curTrueEffect, trueUnit.mPermFaction,
								true, false);
				}
				else
				{
					favor2Add = 
						getDamageFavor(inUnit, trueUnit, -amount, curTrueEffect, trueUnit.mPermFaction,
								true);
				}
				
				// Signs are from the caster's side, so gains to the other faction count against
				// it.
				if (inUnit.mFaction != trueUnit.mPermFaction)
				{
					favor2Add = -favor2Add;
				}
				favor += favor2Add;
			}
		}
		
		return favor;
	}
	
	/**
	 * @return favor of residuals that trigger a sub effect on damage
	 */
	public double getIfDamageFavor(
			Unit inUnit, Unit enemyUnit, 
			Effect curEffect, int activeFaction, int enemyFaction, 
			double damagingEffectsCount, double damageEndTime)
	{
		Unit trueUnit = null;
		Vector<Effect> trueEffects = new Vector<Effect>();
		Vector<Unit> trueUnits = new Vector<Unit>();
		
		EffectT ct = curEffect.mEffectTemplate;
		
		// Uses the same collection as getIfDamageMultiplyFavor, but for type-19 residuals that
		// fire a sub effect for each damaging effect.
		if (inUnit != null)
		{
			for (Effect e : inUnit.mResiduals)
			{
				EffectT et = e.mEffectTemplate;
				if (et.mEffectType != 19)
				{
					continue;
				}
				if (et.mGivenOrTaken != 0)
				{
					continue;
				}
				if (e.mInactive == true)
				{
					continue;
				}

				if (et.mGiveOrTake == 0)
				{
					trueUnit = enemyUnit;
				}
				else
				{
					trueUnit = inUnit;
				}

				int facInd = GameMod.findIntInVector(et.mElementAffectedIndex, ct.mTotalElementIndexes);
				if (facInd != -1 || (et.mElementAffectedIndex == -1))
				{
					trueEffects.add(e);
					trueUnits.add(trueUnit);
				}
			}
		}
		
		if (enemyUnit != null)
		{
			for (Effect e : enemyUnit.mResiduals)
			{
				EffectT et = e.mEffectTemplate;
				if (et.mEffectType != 19)
				{
					continue;
				}
				if (et.mGivenOrTaken != 1)
				{
					continue;
				}
				if (e.mInactive == true)
				{
					continue;
				}
				
				if (et.mGiveOrTake == 0)
				{
					trueUnit = inUnit;
				}
				else
				{
					trueUnit = enemyUnit;
				}
				
				int facInd = GameMod.findIntInVector(et.mElementAffectedIndex, ct.mTotalElementIndexes);
				if (facInd != -1 || et.mElementAffectedIndex == -1)
				{
					trueEffects.add(e);
					trueUnits.add(trueUnit);
				}
			}
		}
		
		double favor = 0;

		for (int k = 0; k < trueEffects.size(); k++)
		{
			Effect curTrueEffect = trueEffects.get(k);
			trueUnit = trueUnits.get(k);
			
			if (trueUnit != null)
			{
				// The count shrinks like the damage when the residual ends first, and is then
				// weighted by delay.
				double innerDamagingEffectsCount = damagingEffectsCount;
				double innerDamageEndTime = damageEndTime;
				if (curTrueEffect.mEndTime > Q.mBattle.mGameTime &&
					curTrueEffect.mEndTime < damageEndTime && 
					damageEndTime > Q.mBattle.mGameTime)
				{
					// the residual ends before the damage does
					innerDamagingEffectsCount *= 
						(curTrueEffect.mEndTime - Q.mBattle.mGameTime) / 
						(damageEndTime - Q.mBattle.mGameTime);
					innerDamageEndTime = curTrueEffect.mEndTime;
				}
				
				double timeLength = (innerDamageEndTime - Q.mBattle.mGameTime) / Q.gm.mRoundTime;
				if (timeLength > 0)
				{
					innerDamagingEffectsCount *= delayMultOverTime(timeLength, trueUnit.mPermFaction, trueUnit);
				}
				
				// The sub effect is priced once on the recipient, with a fresh cache and no
				// further trigger processing, then multiplied by the count.
				double favor2Add = 
					getEffectFavor(inUnit, trueUnit, curTrueEffect.mSubEffect, trueUnit.mPermFaction, 0, null, false, false);
				favor2Add *= innerDamagingEffectsCount;
				
				if (inUnit.mFaction != trueUnit.mPermFaction)
				{
					favor2Add = -favor2Add;
				}
				favor += favor2Add;
			}
		}
		
		return favor;
	}

	/**
	 * @param fromPos
	 * @param myFaction
	 * @return the nearest occupiable pos in range of fromPos to the closest living enemy unit
	 */
	public Point findNearestToClosestEnemyOccupiableInRange(
			Point fromPos, int myFaction, 
			float range, boolean throughWalls, boolean isFloating)
	{
		// The search starts with a large bound. Each living enemy within the current bound becomes
		// the nearest and tightens the bound to its real distance, truncated to an integer.
		Unit nearestEnemyUnit = null;
		int nearestEnemyDistance = 536870911;
		
		for (Unit curUnit : Q.mBattle.unitListByFaction(1 - myFaction))
		{
			if (curUnit.mHP <= 0)
			{
				continue;
			}
			
			Point curPos = curUnit.getLocation();
			if (Map.simpleInRange(fromPos, curPos, nearestEnemyDistance))
			{
				nearestEnemyUnit = curUnit;
				nearestEnemyDistance = (int)Map.getDistanceReal(fromPos, curPos);
			}
		}
		if (nearestEnemyUnit != null)
		{
			// The map searches for an occupiable tile near that enemy and within range of fromPos,
			// allowing for walls and floating; the result may be null.
			Point returnPos = 
				Q.mBattle.mMap.findNearestOccupiableInRange(
					nearestEnemyUnit.getLocation(), fromPos,
					range, throughWalls, isFloating);
			
			if (returnPos != null && fromPos != null)
			{
				System.out.println("Nearest To Closest: " + returnPos.x + "," + returnPos.y + " to unit at: " + 
						nearestEnemyUnit.mPosX+ "," + nearestEnemyUnit.mPosY + " from: " + Q.toHundredths(fromPos.x) + "," + Q.toHundredths(fromPos.y) + 
						" range: " + range);
			}
			
			return returnPos;
		}
		
		return null;
	}
	
	/**
	 * @return favor of possible damage (negative for the damaged unit)
	 */
	public double getDamageFavor(
			Unit inUnit, Unit enemyUnit, 
			double damage, Effect curEffect, int activeFaction, boolean isDamageOverTime)
	{
		double favor = 0;
		
		// Damage adjustment applies unless the template forbids multiplying. With no target, the
		// adjusted damage is returned negated.
		if (curEffect.mEffectTemplate.mCantBeMultiplied == false)
		{
			damage = Unit.applyDamageAdjust((float)damage, inUnit, enemyUnit, curEffect, false);
		}
		
		if (enemyUnit == null)
		{
			return -damage;
		}

		// damage absorbed by shields
		double damageRemaining = damage;
		// Shield residuals absorb damage in list order, each up to its remaining shield HP, and
		// the absorbed damage is weighted by the shield's time multiplier.
		for (Effect curr : enemyUnit.mResiduals)
		{
			if (curr.mEffectTemplate.mEffectType == 6)
			{
				double fromShields = 0;
				if (damageRemaining >= curr.mShieldHPLeft)
				{
					damageRemaining -= curr.mShieldHPLeft;
					fromShields += curr.mShieldHPLeft;
				}
				else
				{
					fromShields += damageRemaining;
					damageRemaining = 0;
				}

				double multiplier = 1;
				if (curr.mFloats[1] > 0)
				{
					double residualTimeLifespan = getFullLifeExpectancy(enemyUnit);
					double effectTime = curr.mFloats[1] / Q.gm.mRoundTime;
					double useTimeToLifeExpectancy = 
						effectTime * Q.gm.mShieldTimeWeight + 
						residualTimeLifespan * 2 * (1 - Q.gm.mShieldTimeWeight);
					
					multiplier = useTimeToLifeExpectancy * delayMultOverTime(useTimeToLifeExpectancy, activeFaction, enemyUnit) / 
							(residualTimeLifespan * 2) / 
						V.delayMultOverTime(residualTimeLifespan * 2, activeFaction);
				}
				favor += multiplier * fromShields;
			}
		}
		// Damage past the shields is capped at current HP for one term, and the overflow is added
		// as well. Example: 50 damage, 10 shield and 30 HP give 10 + 30 + 10 = 50 before
		// weighting.
		double hpFromHP = damageRemaining;
		if (hpFromHP > enemyUnit.mHP)
		{
			hpFromHP = enemyUnit.mHP;
			damageRemaining -= enemyUnit.mHP;
		}
		else
		{
			damageRemaining = 0;
		}

		favor += hpFromHP + damageRemaining;
		// Negated and scaled by the per-HP value, so damage is negative for the damaged unit.
		favor *= -1;
		favor *= getHPFavorValue(enemyUnit);
		
		// Outside concentrated-target mode, the faction's favorite equippable target gets 1.7
		// times the damage favor.
		if (mForFindConcentratedTarget == false && 
				enemyUnit == Q.mBattle.getFavoriteEquippableTarget(inUnit.mFaction))
		{
			favor *= 1.7;
		}

		return favor;
	}

	/**
	 * @return favor of possible healing
	 */
	public double getHealFavor(
			Unit inUnit, Unit enemyUnit, 
			double healAmount, Effect curEffect, int activeFaction, 
			boolean isHealOverTime, boolean isShield)
	{
		// The unadjusted amount is kept because the faction average calls this method again per
		// unit, and each of those calls applies its own adjustment.
		double originalHealAmount = healAmount;
		
		if (curEffect.mEffectTemplate.mCantBeMultiplied == false)
		{
			healAmount = Unit.applyDamageAdjust((float)healAmount, inUnit, enemyUnit, curEffect, true);
		}

		if (enemyUnit == null)		// average over the whole faction
		{
			double favor = 0;
			for (Unit curUnit : Q.mBattle.unitListByFaction(activeFaction))
			{
				favor += 
					getHealFavor(inUnit, curUnit, originalHealAmount, curEffect, activeFaction, isHealOverTime, isShield);
			}
			// Divides by the size of the faction list; no unit is filtered here.
			favor /= Q.mBattle.unitListByFaction(activeFaction).size();
			
			return favor;
		}
		
		double remainingAmount = healAmount;
		// Heals beyond max HP are capped unless the heal is a shield; for over-time heals the
		// excess still counts at mAIHealOverTimeRemMult. Example: at 35 of 40 HP, a heal of 10
		// counts 5 fully and 5 at the multiplier.
		if (enemyUnit.mHP + healAmount > enemyUnit.mMaxHP && isShield == false)
		{
			remainingAmount = enemyUnit.mMaxHP - enemyUnit.mHP;
		}
		
		double healAmountRem = healAmount - remainingAmount;
		healAmount = remainingAmount;
		double favor = healAmount;

		if (isHealOverTime)
		{
			favor += healAmountRem * Q.gm.mAIHealOverTimeRemMult;
		}
		
		favor *= getHPFavorValue(enemyUnit);
		
		return favor;
	}
	
	/**
	 * @return the value of one hp of the unit compared to a normal unit
	 */
	public double getHPFavorValue(Unit enemyUnit)
	{
		// The per-HP value starts as active value over normal active value, then is scaled by
		// normal defence over the unit's effective defence and by a softness adjustment from V.
		double dpf = 1;

		int enemyFaction = enemyUnit.mPermFaction;
		
		dpf *= enemyUnit.mActiveValue / normalActiveValue(enemyFaction);
		
		float defPassValueMatchingDamagePass = getEffectiveDefPass(enemyUnit);
		double normalDefPassValue = normalDefPassValue(enemyUnit.mPermFaction);

		double defPassMult = enemyUnit.mValuerValue[2] / normalDefPassValue;
		double soft = V.calcDefPassSoftnessAdjust(defPassMult, enemyUnit.mPermFaction);

		double pastDamageMult = 1;
		
		dpf *= normalDefPassValue / defPassValueMatchingDamagePass;

		dpf *= soft;

		dpf *= pastDamageMult;
		
		// part of the hp value doesn't depend on the unit
		double normalHPValuePortion;
		// A fixed portion of the HP value, 0.15 or 0.31 depending on faction and delayed deploy,
		// does not depend on the unit. Example: dpf 2 with 0.31 gives 0.31 + 0.69 × 2 = 1.69.
		if (enemyFaction == 1 && Q.gm.mDelayedDeployOn == true)
		{
			normalHPValuePortion = 0.15;
		}
		else
		{
			normalHPValuePortion = 0.31;
		}
		return normalHPValuePortion + (1 - normalHPValuePortion) * dpf;
	}

	
	/**
	 * @return damage actually dealt to shields and hp
	 */
	public float getDamageGiven(
			Unit inUnit, Unit enemyUnit, 
			double amount, Effect curEffect, int enemyFaction)
	{
		// Uses the same shield-then-HP order as getDamageFavor, but without time weights; case 3
		// uses it for the caster's draining heal.
		if (curEffect.mEffectTemplate.mCantBeMultiplied == false)
		{
			amount = Unit.applyDamageAdjust(
					(float)amount, inUnit, enemyUnit, curEffect, false);
		}
		
		if (enemyUnit == null)
		{
			return (float)amount;
		}
				
		float damageGiven = 0;
		float damageRemaining = (float)amount;
		for (Effect curr : enemyUnit.mResiduals)
		{
			if (curr.mEffectTemplate.mEffectType == 6)
			{
				double shield = 0;
				if (damageRemaining >= curr.mShieldHPLeft)
				{
					damageRemaining -= curr.mShieldHPLeft;
					shield = curr.mShieldHPLeft;
				}
				else
				{
					shield = damageRemaining;
					damageRemaining = 0;
				}

				damageGiven = (float)(damageGiven + shield);
			}
		}
		if (damageRemaining > enemyUnit.mHP)			// surplus damage is not given
		{
			damageGiven += enemyUnit.mHP;
		}
		else
		{
			damageGiven += damageRemaining;
		}

		return damageGiven;
	}
	
	/**
	 * @return favor of adding an amount of a resource to the unit (or averaged over the faction if the unit is null)
	 */
	public double getResourceAddFavor(
			Unit unitWithActions, double amount, int resourceIndex, 
			int activeFaction, double residualSeconds)
	{
		double value = 0;
		double remainingAmount = 0;
		
		if (unitWithActions == null)		// average over the whole faction
		{
			for (Unit curUnit : Q.mBattle.unitListByFaction(activeFaction))
			{
				value += 
					getResourceAddFavor(curUnit, amount, resourceIndex, activeFaction, residualSeconds);
			}
			// Divides by the size of the faction list; no unit is filtered here.
			value /= Q.mBattle.unitListByFaction(activeFaction).size();
			
			return value;
		}
		
		// The expected stock is the current amount plus regeneration over residualSeconds, taken
		// as the total resources spread over the normal life expectancy, times getResourcesOTP.
		double futureResources = unitWithActions.mResources[resourceIndex] + 
								 residualSeconds * unitWithActions.getTotalResources(resourceIndex) / 
								 Q.gm.mNormalLifeExpectancy[activeFaction] * 
								 unitWithActions.getResourcesOTP(resourceIndex);
		// A negative max means no cap. Above the cap, the excess moves to remainingAmount.
		// Example: future stock 10, max 12 and a gain of 5 leave 2 counted and 3 remaining.
		if (futureResources + amount > unitWithActions.mMaxResources[resourceIndex] && 
				unitWithActions.mMaxResources[resourceIndex] >= 0)
		{
			remainingAmount = amount - (unitWithActions.mMaxResources[resourceIndex] - futureResources);
			amount = unitWithActions.mMaxResources[resourceIndex] - futureResources;
		}
		// A drain cannot take more than the unit holds now.
		if (unitWithActions.mResources[resourceIndex] + amount < 0)
		{
			remainingAmount = amount - -unitWithActions.mResources[resourceIndex];
			amount = -unitWithActions.mResources[resourceIndex];
		}
		
		if (unitWithActions.mResourceValues != null)		// then it actually can spend those resources
		{
			value = amount * unitWithActions.mResourceValues[resourceIndex];
			// The excess counts at mAIResourcesOverTimeRemMult only for over-time changes on a
			// resource whose max is nonzero.
			if (residualSeconds != 0 && unitWithActions.mMaxResources[resourceIndex] != 0)
			{
				value += remainingAmount * unitWithActions.mResourceValues[resourceIndex] * Q.gm.mAIResourcesOverTimeRemMult;
			}
		}
	
		return value;
	}

	/**
	 * Picks the highest favor action from the list that the unit can reach, finding paths as needed
	 * @return the chosen action, or null if none is worth doing
	 */
	public UnitAction chooseBestAction(Unit inUnit, UnitActionList list, boolean testIfHaveEnoughResources)
	{
		// A null or empty list gives null.
		if (list != null && list.mActions.size() > 0)
		{
			UnitAction chosenAction = null;
			// Pass 0 works on a copy of the list, with the path search set to ignore moving units
			// (ignoreUnits 1). Actions that fail move to a second list, which is tried again in
			// pass 1 with ignoreUnits 2. The caller's list is not changed, but its actions are.
			UnitActionList ignoreMovingUnitsList = new UnitActionList();
			UnitActionList ignoreUnitsList = new UnitActionList();
			ignoreMovingUnitsList.addActionList(list);
			for (int pass = 0; pass < 2; pass++)
			{
				// The path-search counts per ability start again for each pass.
				Vector<Integer> findPathCounts = new Vector<Integer>();
				Vector<Ability> findPathAbilities = new Vector<Ability>();
				UnitActionList curList = ignoreMovingUnitsList;
				int ignoreUnits = 1;
				if (pass == 1)
				{
					curList = ignoreUnitsList;
					ignoreUnits = 2;
				}
				// A choice made in pass 0 ends the search before pass 1.
				if (chosenAction != null)
				{
					break;
				}
				while (true)
				{
					if (curList.mActions.size() <= 0)
					{
						chosenAction = null;
						break;
					}
					// The last entry has the highest favor, so the first non-negative entry that
					// is reachable and still on top wins.
					UnitAction ua = curList.mActions.get(curList.mActions.size() - 1);
					if (testIfHaveEnoughResources)
					{
						// When asked, readiness is checked again here, and actions that are not
						// ready drop out.
						String availableError = inUnit.isAbilityReadyError(ua.mAbility, inUnit.mFaction);
						if (availableError != null)
						{
							curList.mActions.remove(curList.mActions.size() - 1);
							continue;
						}
					}
					// A negative favor at the top means nothing left in this pass is worth doing.
					if (ua.mFavor < 0)
					{
						chosenAction = null;
						break;
					}
					
					boolean needPath = true;
					UnitAction pathAction = ua;
					// A teleport prep paths toward its objective's target, using the objective's
					// range and walls together with the teleport range.
					if (ua.mTeleportObjective != null)
					{
						pathAction = ua.mTeleportObjective;
					}
					UnitOrder order = pathAction.mOrder;
					Point toLocation = order.mPos;
					Point toLocation2 = null;
					if (order.mPos == null && order.mTarget != null)
					{
						toLocation = order.mTarget.getLocation();
						// A moving target can also be reached at its starting tile.
						if (order.mTarget.mMoveEndTime != 0)
						{
							toLocation2 = new Point(order.mTarget.mFromX, order.mTarget.mFromY);
						}
					}
					// Actions with no position and no target need no path.
					if (toLocation == null)
					{
						needPath = false;
					}
					
					if (ua.mPath == null && needPath)
					{
						Vector<Point> path = null;
						boolean doFindPath = true;
						// limit the number of path searches per ability
						int abilityIndex = findPathAbilities.indexOf(ua.mAbility);
						if (abilityIndex == -1)
						{
							findPathAbilities.add(ua.mAbility);
							findPathCounts.add(new Integer(1));
						}
						else
						{
							int count = findPathCounts.get(abilityIndex).intValue();
							// After mAIMaxFindPathPerAbility searches for one ability, its
							// remaining actions skip the search and count as unreachable in this
							// pass.
							if (count >= Q.gm.mAIMaxFindPathPerAbility)
							{
								doFindPath = false;
							}
							else
							{
								count++;
								findPathCounts.remove(abilityIndex);
								findPathCounts.insertElementAt(new Integer(count), abilityIndex);
							}
						}
						if (doFindPath)
						{
							float range = (float)pathAction.mRange;
							boolean throughWalls = pathAction.mThroughWalls;
							float teleportRange = 0;
							if (ua.mTeleportObjective != null)
							{
								teleportRange = ua.mAbility.getTeleportRange(inUnit, inUnit);
							}
							boolean teleportThroughWalls = ua.mAbility.mAbilityTemplate.mThroughWalls;
							path = Q.mBattle.mMap.findPathInRange(inUnit, toLocation, toLocation2, range, throughWalls, 
									ignoreUnits, teleportRange, teleportThroughWalls);
						}
						Point teleportPos = null;
						// A teleport path must yield an occupiable teleport position; otherwise
						// the action counts as unreachable.
						if (path != null && ua.mTeleportObjective != null)
						{
							teleportPos = Q.mBattle.mMap.getTeleportPosFromPath(path);
							if (teleportPos == null)
							{
								path = null;
							}
							else if (Q.mBattle.mMap.isOccupiable(inUnit, teleportPos.x, teleportPos.y) == false)
							{
								path = null;
								teleportPos = null;
							}
						}
						if (path == null)
						{
							curList.mActions.remove(curList.mActions.size() - 1);
							// Unreachable actions leave this pass's list; those from pass 0 wait
							// for pass 1.
							if (ignoreUnits == 0)
							{
								ignoreMovingUnitsList.addAction(ua);
								continue;
							}
							if (ignoreUnits == 1)
							{
								ignoreUnitsList.addAction(ua);
							}
							continue;
						}
						// The path is stored on the order, or the teleport position for a prep,
						// and the travel time then lowers mFavor.
						ua.mPath = path;
						if (ua.mTeleportObjective != null)
						{
							ua.mOrder.mTeleportPos = teleportPos;
						}
						else
						{
							ua.mOrder.mPath = path;
						}
						ua.updateTravelTime(path);
					}
					
					UnitAction nextAction = null;
					if (curList.mActions.size() >= 2)
					{
						nextAction = curList.mActions.get(curList.mActions.size() - 2);
					}
					// The action wins if the next one is not better. Otherwise it is inserted
					// again at its new sorted place, and the loop looks again at the new top.
					if (nextAction == null || !(nextAction.mFavor > ua.mFavor))
					{
						chosenAction = ua;
						break;
					}
					// travel time lowered the favor, so re-sort it and try again
					curList.mActions.remove(ua);
					curList.addAction(ua);
				}
			}
			return chosenAction;
		}
		return null;
	}

	/**
	 * Rounds needed for a number of steps: steps × move time / round time. Example: 4 steps at a
	 * move time of 0.5 with 2-second rounds give 1 round.
	 */
	public static double calculateTravelTime(Unit unit, int distance)
	{
		return distance * unit.getMoveTime() / Q.gm.mRoundTime;
	}

	/**
	 * Adds a unit to its permanent faction's running means. Example: 2 units averaging 10 and a
	 * new value of 16 give (20 + 16) / 3 = 12.
	 */
	public void updateAveragesForNewUnit(Unit unit)
	{
		int faction = unit.mPermFaction;
		int oldUnitCount = mLiveUnitCounts[faction];
		mLiveUnitCounts[faction]++;
		int newUnitCount = mLiveUnitCounts[faction];
		mAverageValues[faction] = (mAverageValues[faction] * oldUnitCount + unit.mActiveValue) / newUnitCount;
		mAverageHPs[faction] = (mAverageHPs[faction] * oldUnitCount + unit.mHP) / newUnitCount;
	}

	/**
	 * Removes a unit from the running means by the reverse step: 3 units averaging 12, minus a
	 * value of 16, give (36 - 16) / 2 = 10.
	 */
	public void updateAveragesForUnitDied(Unit unit)
	{
		int faction = unit.mPermFaction;
		int oldUnitCount = mLiveUnitCounts[faction];
		mLiveUnitCounts[faction]--;
		int newUnitCount = mLiveUnitCounts[faction];
		mAverageValues[faction] = (mAverageValues[faction] * oldUnitCount - unit.mActiveValue) / newUnitCount;
		mAverageHPs[faction] = (mAverageHPs[faction] * oldUnitCount - unit.mHP) / newUnitCount;
	}

	/**
	 * Replaces one unit's HP in the mean without changing the count: 4 units averaging 20, with
	 * one going from 30 to 10, give 15.
	 */
	public void updateAveragesForHPChange(double oldHP, double newHP, int faction)
	{
		int unitCount = mLiveUnitCounts[faction];
		mAverageHPs[faction] = (mAverageHPs[faction] * unitCount - oldHP + newHP) / unitCount;
	}
	
	/**
	 * Opponent of the unit's current faction; the factions are 0 and 1.
	 */
	static public int enemyFaction(Unit inUnit)
	{
		return 1 - inUnit.mFaction;
	}
	
	/**
	 * @return the effective defpass of a unit: hp, shields and applicable regeneration and degeneration
	 */
	public static float getEffectiveDefPass(Unit enemyUnit)
	{
		// Starts from HP plus adjusted shields, estimates a life expectancy from that against the
		// faction's normal in-fight defence, then adds regeneration and degeneration over that
		// span.
		float retValue = enemyUnit.mHP + enemyUnit.getTotalShieldsAdjusted();
		
		float normalFactionDefPassInFights = 
			(float)(Q.gm.mNormalDefPassValue[enemyUnit.mPermFaction] * enemyUnit.mDifficultyMult * 
					enemyUnit.mHeroCountMult);
		
		float prelimLifeExpectancy = 
			(float)(Q.gm.mNormalLifeExpectancy[enemyUnit.mPermFaction] * 
			retValue / normalFactionDefPassInFights);
		
		// add regeneration and degeneration over the expected life
		retValue += enemyUnit.getApplicableTotalRegenAndDegrade(prelimLifeExpectancy);
		// Floored at 0.1 so that later divisions by it stay finite and positive.
		if (retValue < 0.1F)
		{
			retValue = 0.1F;
		}
		return retValue;
	}
	
	
	/**
	 * @param enemyUnit
	 * @return life expectancy in rounds, averaged with the recent damage rate if there is any
	 */
	public static double getLifeExpectancy(Unit enemyUnit)
	{
		// Two estimates: defence against the faction's normal in-fight defence, scaled to normal
		// life expectancy, and defence over recent damage per round. Their mean is used when there
		// is recent damage. Example: normal life 10 and defence 60 against 40 give 15; 30 damage
		// in 3 rounds gives 6; the result is 10.5.
		float defPassMatchingDamagePass = getEffectiveDefPass(enemyUnit);

		float normalFactionDefPassInFights = 
			(float)(Q.gm.mNormalDefPassValue[enemyUnit.mPermFaction] * enemyUnit.mDifficultyMult * 
					enemyUnit.mHeroCountMult);

		double lifeExpectancyForPastDamage = 0;
		if (enemyUnit.pastDamage(Q.gm.mAIPastEffectsAndDamageTime) > 0)
		{
			lifeExpectancyForPastDamage = 
				(defPassMatchingDamagePass) / 
				(enemyUnit.pastDamage(Q.gm.mAIPastEffectsAndDamageTime) / (Q.gm.mAIPastEffectsAndDamageTime));
		}
		
		double lifeExpectancyForDefPass = 
			(Q.gm.mNormalLifeExpectancy[enemyUnit.mPermFaction] * defPassMatchingDamagePass) / 
			normalFactionDefPassInFights;

		if (lifeExpectancyForPastDamage != 0)
		{
			return (lifeExpectancyForDefPass + lifeExpectancyForPastDamage) / 2;
		}
		return lifeExpectancyForDefPass;
	}

	/**
	 * @param enemyUnit
	 * @return life expectancy of the unit at full hp
	 */
	public double getFullLifeExpectancy(Unit enemyUnit)
	{
		// Scales normal life expectancy by max HP over the normal in-fight HP.
		double normalHPInFights = Q.gm.mNormalHP[enemyUnit.mPermFaction] * enemyUnit.mDifficultyMult * enemyUnit.mHeroCountMult;

		return (Q.gm.mNormalLifeExpectancy[enemyUnit.mPermFaction] * enemyUnit.mMaxHP) / 
			normalHPInFights;
	}
	
	public double getLifeExpectancyByHP(double hp, int affectiveFaction)
	{
		// Same scaling for any HP: with a faction multiplier of 1, 30 HP against a normal 40 with
		// a life of 8 gives 6.
		double normalHP = Q.gm.mNormalHP[affectiveFaction] * getFactionMult(affectiveFaction);

		double retValue = 
			(Q.gm.mNormalLifeExpectancy[affectiveFaction] * hp) / 
			normalHP;

		return retValue;
	}

	static public float getDifficultyMult(int inFaction)
	{
		// Faction 0 is never adjusted for difficulty.
		if (inFaction == 0)
		{
			return 1.0f;
		}

		return Game.getDifficultyMult(Q.hp.mCurrentDifficultyPercent);
	}

	static public float getFactionMult(int inFaction)
	{
		// Difficulty multiplied by the faction's hero-count multiplier.
		float multiplier = getDifficultyMult(inFaction);
		multiplier *= Q.hp.getHeroCountMult(inFaction);

		return multiplier;
	}
	

	static public double getConcentratedDamagePerRound(int defendingFaction)
	{
		// Attacking live units × their normal offence × the defender's concentration, minus the
		// defender's normal defence, with each side scaled by its faction multiplier.
		int attackingFaction = 1 - defendingFaction;
		double concentratedDamagePerRound = V.normalLiveUnits(attackingFaction) * V.normalOffActValue(attackingFaction) * 
			Q.gm.mNormalDamageConcentrationTo[defendingFaction] * getFactionMult(attackingFaction) - 
			V.normalDefActValue(defendingFaction) * getFactionMult(defendingFaction);
		return concentratedDamagePerRound;
	}
	
	/**
	 * @param unit
	 * @return the travel portion of the unit at its move speed
	 */
	static public double travelPortion(Unit unit)
	{
		// Share of time a unit spends traveling at its own speed. Example: a normal share of 0.4
		// at speed 2 and a unit speed of 4 give 0.2 / (0.2 + 0.6) = 0.25.
		double portionFree = Q.gm.mNormalTravelPortion[unit.mPermFaction];
		double newPortionFree = portionFree * Q.gm.mNormalMoveSpeed[unit.mPermFaction] / unit.mMoveSpeed;
		double moveTimePortion = newPortionFree / (newPortionFree + 1 - portionFree);
		return moveTimePortion;
	}

	static public double normalHP(int faction)
	{
		// Normal values of a faction, scaled by difficulty and hero count.
		return Q.gm.mNormalHP[faction] * getFactionMult(faction);
	}
	
	static public double normalActiveValue(int faction)
	{
		return V.normalActiveValue(faction) * getFactionMult(faction);
	}
	
	static public double normalDefPassValue(int faction)
	{
		return Q.gm.mNormalDefPassValue[faction] * getFactionMult(faction);
	}
	

	static public double delayMultOverTime(double delayTimeForConstantEffect, int affectiveFaction, Unit enemyUnit)
	{
		// Without a unit, the life expectancy is three quarters of the faction's normal one.
		double lifeExpectancy;
		if (enemyUnit == null)
		{
			lifeExpectancy = Q.gm.mNormalLifeExpectancy[affectiveFaction] * 3.0 / 4.0;
		}
		else
		{
			lifeExpectancy = getLifeExpectancy(enemyUnit);
		}

		return V.delayMultOverTimeRange(0, delayTimeForConstantEffect, affectiveFaction, lifeExpectancy);
	}
	
	/**
	 * Same as delayMultOverTime, but for a window that starts later than now.
	 */
	static public double delayMultOverTimeRange(double delayTimeForConstantEffectStart, double delayTimeForConstantEffectOver, int affectiveFaction, Unit enemyUnit)
	{
		double lifeExpectancy;
		if (enemyUnit == null)
		{
			lifeExpectancy = Q.gm.mNormalLifeExpectancy[affectiveFaction] * 3.0 / 4.0;
		}
		else
		{
			lifeExpectancy = getLifeExpectancy(enemyUnit);
		}

		return V.delayMultOverTimeRange(delayTimeForConstantEffectStart, delayTimeForConstantEffectOver, affectiveFaction, lifeExpectancy);
	}

	/**
	 * Chance that the unit is still alive after the given time, from V, with the same choice of
	 * life expectancy.
	 */
	static public double probStillAlive(double delayTimeForConstantEffect, int affectiveFaction, Unit enemyUnit)
	{
		double lifeExpectancy;
		if (enemyUnit == null)
		{
			lifeExpectancy = Q.gm.mNormalLifeExpectancy[affectiveFaction] * 3.0 / 4.0;
		}
		else
		{
			lifeExpectancy = getLifeExpectancy(enemyUnit);
		}

		return V.probStillAlive(delayTimeForConstantEffect, affectiveFaction, lifeExpectancy);
	}

	@Override
	public void serializeRead(DataInput dis, MySerializer unserializer) throws IOException
	{
		// Reads in the order serializeWrite writes: counts, mean values, then mean HPs.
		mLiveUnitCounts = MySerializer.readIntArray(dis);
		mAverageValues = MySerializer.readDoubleArray(dis);
		mAverageHPs = MySerializer.readDoubleArray(dis);
	}

	@Override
	public void serializeWrite(DataOutput dos, MySerializer serializer) throws IOException
	{
		// The order must match serializeRead.
		MySerializer.writeIntArray(dos, mLiveUnitCounts);
		MySerializer.writeDoubleArray(dos, mAverageValues);
		MySerializer.writeDoubleArray(dos, mAverageHPs);
	}
}
