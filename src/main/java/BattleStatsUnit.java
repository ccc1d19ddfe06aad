/*
 * Records per-unit battle statistics during a simulated battle and reduces them to summary arrays
 * when the battle ends. While the battle runs, callers report health changes, stun-like effects,
 * move-speed changes, ability-use and travel time, projected deaths and actual deaths. Each report
 * is credited to the BattleStatsEffect of the responsible effect, and claims split that credit
 * between the effects that adjusted the amount. endQuestCalcs first finishes every child stats
 * object, then folds their arrays into mBSArray and mBSArraysByCat. It must run before
 * diffSimUnitInitCalcs, which reads mExtCountersConvTotal and turns the collected totals into
 * per-round activity rates. serializeRead and serializeWrite must stay in the same field order.
 */
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

/**
 * Owns the stats objects for one unit's abilities, battle or random ability uses, passives,
 * effects between combat and buyables, plus three counter effects, and aggregates their arrays.
 */
public class BattleStatsUnit implements Serializable, MySerializable, BattleStatsInterface {
	/**
	 * Holds 23 labels, one per slot of mBSArray and of the innermost dimension of mBSArraysByCat,
	 * so any new slot must also get a label here; slot 19 has no label, and endQuestCalcs uses
	 * each ability's slot 19 as a weight.
	 */
	static final String[] kBSArrayLabels = {	"Initial", "Converted", "ValuerConv", "ConvDivVal", "DelayCmp", "OtherCmp",		// [0], [1], [2], [3], [4], [5]
												"TimesCmp", "LifeSpan", "ConsOrLSDelay", "DivConsTimesDelay", "DivConsTimesCmp",	// [6], [7], [8], [9], [10]
												"ValuerValue", "DivLSVal", "DivConsValTimesDelay", "DivConsValTimesCmp",			// [11], [12], [13], [14]
												"NumTargets", "VNumTargets", "TravelPortion", "TravelPortionDivVal",				// [15], [16], [17], [18]
												null, "DefPass", "ValuerDefPass", "DefPassDivVal", 									// [19], [20], [21], [22]
											};

	Unit mUnit;
	/**
	 * Copied from the unit's mPermFaction in initBattleStatsUnit, so a temporary faction change on
	 * the unit does not change it.
	 */
	int mFaction;
	
	/**
	 * Stays null when the unit had no hero in town at initialization; endQuestCalcs,
	 * bsOutputObject and serializeWrite handle that case.
	 */
	Vector<BattleStatsBuyable> mBSBuyables;
	Vector<BattleStatsAbility> mBSAbilities;
	/**
	 * Created empty in initBattleStatsUnit; unlike mBSAbilities, its entries are added to this
	 * vector directly rather than through an ability.
	 */
	Vector<BattleStatsAbilityUse> mBSBattleAndRandomAbilityUses;
	Vector<BattleStatsEffect> mBSPassives;
	Vector<BattleStatsEffect> mBSEffectsBetweenCombat;

	/**
	 * Added to the unit's residuals when preAccumMoveSpeed rebuilds the current move speed.
	 */
	Vector<Effect> mMoveSpeedPreImpactedEffects = new Vector<Effect>();
	/**
	 * Parallel to the next two vectors: the same index describes one (effect, enemy-controlled)
	 * pair and its accumulated move time saved, and preAccumMoveSpeed keeps at most one entry per
	 * pair.
	 */
	Vector<Effect> mMoveTimeSavedEffects = new Vector<Effect>();
	Vector<Double> mMoveTimeSavedAmounts = new Vector<Double>();
	Vector<Boolean> mMoveTimeSavedEnemyControlled = new Vector<Boolean>();
	/**
	 * Game time of the last preAccumMoveSpeed call; the next call starts its interval here so the
	 * same time is not counted twice.
	 */
	double mLastMoveSpeedPreAccumTime;

	/**
	 * Parallel to mCurStunOrSimilarEffectsStartTimes, which holds the start time for the effect at
	 * the same index.
	 */
	Vector<BattleStatsEffect> mCurStunOrSimilarEffects = new Vector<BattleStatsEffect>();
	Vector<Double> mCurStunOrSimilarEffectsStartTimes = new Vector<Double>();
	/**
	 * Alternating spans: even indices hold ability-use time and odd indices hold travel time. The
	 * list is seeded with one zero so that index 0 is always an ability-use slot.
	 */
	Vector<Double> mAbilityUseAndTravelSpans;
	double mLastAccumStunOrSimilar;

	/**
	 * Each of these three is a counter effect built by initBattleStatsCounterEffect. The internal
	 * and defensive-pass ones are added into mBSArray, while the external one only feeds
	 * mExtCountersConvTotal and the lost-rounds multiplier.
	 */
	BattleStatsEffect mBSEffectForIntCounterAccums;
	BattleStatsEffect mBSEffectForExtCounterAccums;
	BattleStatsEffect mBSEffectForDefPassCounterAccums;
	/**
	 * Set by diffSimUnitInitCalcs to (converted + external counter converted) / converted, or 1
	 * when nothing was converted.
	 */
	double mExtCounterMult;
	
	/**
	 * Sum of the remaining damage-to-take figures from every projected death; stored in
	 * mBSArray[20] by endQuestCalcs.
	 */
	double mDefPassAccumulator;

	/**
	 * Sized from the resource definitions when the object is created; endQuestCalcs divides it by
	 * the total life span to fill mResourcesPerRound.
	 */
	double[] mTotalResourceAccumulator = new double[Q.gm.mResourceDefs.size()];
	double mTotalIdleNotEntangledTime;
	/**
	 * Indexed [resource][faction 0 or 1], with one list per pair; it is created on the first
	 * non-null call to addSharedResourceGeneration.
	 */
	Vector<Double>[][] mSharedResourceGeneration;
	/**
	 * One snapshot per processDeath call, holding the HP of each unit in the faction's list at
	 * that moment.
	 */
	Vector<double[]> mFriendHPsOnDeath = new Vector<double[]>();
	
	double[] mResourcesPerRound = new double[Q.gm.mResourceDefs.size()];
	double mDefPassCountersTotal;
	double mIntCountersTotal;
	double mLostRoundsMult;
	double mExtCountersConvTotal;
	/**
	 * Filled by endQuestCalcs, which reallocates this array and the next two on every call.
	 */
	double[] mBSArray;
	double[] mBSArrayForDiffSim;
	double[][][] mBSArraysByCat;

	/**
	 * The fields from here to mActionSpentConsSharedResRds are outputs of diffSimUnitInitCalcs.
	 */
	double mDiffSimRelDelayRds;
	double mDiffSimOffAct;
	double mDiffSimDefAct;
	double mDiffSimActionOffAct;
	double mDiffSimActionDefAct;
	double[][] mDiffSimSharedResGen;
	double[][] mDiffSimSharedResGenRelDelayRds;
	double mLifeSpanRds;
	double mLifeSpanDelayRds;
	double mActionSpentConsSharedResRds;
	
	/**
	 * Builds one child stats object per ability, passive and between-combat effect, each added to
	 * its list before being initialized. Buyables are built only when the unit has a hero in town,
	 * and three fresh counter effects are created each time. Calling it again replaces every list
	 * it builds.
	 */
	public void initBattleStatsUnit(Unit unit, Vector<Ability> abilities, Vector<Effect> passiveEffects, Vector<Effect> effectsBetweenCombat) {
		Vector<Buyable> ownedBuyables;
		BattleStatsBuyable newBSBuyable;
		BattleStatsAbility newBSAbility;
		BattleStatsEffect newBSEffect;
		
		mUnit = unit;
		mFaction = unit.mPermFaction;
		
		mBSAbilities = new Vector<BattleStatsAbility>();
		for (Ability ability : abilities) {
			newBSAbility = new BattleStatsAbility();
			mBSAbilities.add(newBSAbility);
			newBSAbility.initBattleStatsAbility(ability, unit);
		}
		mBSBattleAndRandomAbilityUses = new Vector<BattleStatsAbilityUse>();
		
		mBSPassives = new Vector<BattleStatsEffect>();
		for (Effect effect : passiveEffects) {
			newBSEffect = new BattleStatsEffect();
			mBSPassives.add(newBSEffect);
			// The last argument separates passives (false) from effects between combat (true); the
			// same initializer serves both lists.
			newBSEffect.initBattleStatsPassiveEffect(effect, unit, false);
		}
		
		mBSEffectsBetweenCombat = new Vector<BattleStatsEffect>();
		for (Effect effect : effectsBetweenCombat) {
			newBSEffect = new BattleStatsEffect();
			mBSEffectsBetweenCombat.add(newBSEffect);
			newBSEffect.initBattleStatsPassiveEffect(effect, unit, true);
		}

		mAbilityUseAndTravelSpans = new Vector<Double>();
		// Seeding one zero ability-use span gives the list odd size, so the first addTravelSpan
		// appends at index 1 instead of merging into a travel entry.
		mAbilityUseAndTravelSpans.add(new Double(0));
		
		if (unit.mHeroInTown != null) {
			// The loadout's owned buyables are looked up by the hero's mIndex, not by the unit's
			// index.
			ownedBuyables = Q.hp.mLoadout.mHeroOwnedBuyables[unit.mHeroInTown.mIndex];
			
			mBSBuyables = new Vector<BattleStatsBuyable>();
			for (Buyable buyable : ownedBuyables) {
				newBSBuyable = new BattleStatsBuyable();
				mBSBuyables.add(newBSBuyable);
				// mIndex is set before initBattleStatsBuyable runs, so the buyable already knows
				// its position in mBSBuyables during initialization.
				newBSBuyable.mIndex = mBSBuyables.size() - 1;
				newBSBuyable.initBattleStatsBuyable(buyable, this);
			}
		}
		
		// Each counter effect is initialized with this unit as its owner.
		mBSEffectForIntCounterAccums = new BattleStatsEffect();
		mBSEffectForIntCounterAccums.initBattleStatsCounterEffect(this);
		mBSEffectForExtCounterAccums = new BattleStatsEffect();
		mBSEffectForExtCounterAccums.initBattleStatsCounterEffect(this);
		mBSEffectForDefPassCounterAccums = new BattleStatsEffect();
		mBSEffectForDefPassCounterAccums.initBattleStatsCounterEffect(this);
		}
	
	
	/**
	 * Abilities and ability uses that consume a shared resource are skipped, so a claimable owned
	 * only by them counts as not owned. Passives and between-combat effects are matched by object
	 * identity rather than by equals.
	 */
	public boolean ownsClaimable(BattleStatsClaimable bsClaimable) {
		for (BattleStatsAbility bsAbility : mBSAbilities) {
			if (bsAbility.mAbility.consumesSharedResource()) { continue; }
			
			if (bsAbility.ownsClaimable(bsClaimable)) { return true; }
		}
		for (BattleStatsAbilityUse bsAbilityUse : mBSBattleAndRandomAbilityUses) {
			if (bsAbilityUse.mAbility.consumesSharedResource()) { continue; }
			
			if (bsAbilityUse.ownsClaimable(bsClaimable)) { return true; }
		}
		for (BattleStatsEffect bsEffectTest : mBSPassives) {
			if (bsEffectTest == bsClaimable) { return true; }
		}
		for (BattleStatsEffect bsEffectTest : mBSEffectsBetweenCombat) {
			if (bsEffectTest == bsClaimable) { return true; }
		}
		return false;
	}
	
	/**
	 * With even size the last entry is a travel span (odd index), so a new ability-use span is
	 * appended; with odd size the last entry is already an ability-use span, so the time is added
	 * to it. For example, [0] plus 3 gives [3], a travel of 2 gives [3,2], and another use of 1
	 * gives [3,2,1].
	 */
	public void	addAbilityUseSpan(double timeAmount) {
		if (mAbilityUseAndTravelSpans.size() % 2 == 0) {
			mAbilityUseAndTravelSpans.add(new Double(timeAmount));
		} else {
			double oldSpan = mAbilityUseAndTravelSpans.get(mAbilityUseAndTravelSpans.size() - 1);
			mAbilityUseAndTravelSpans.remove(mAbilityUseAndTravelSpans.size() - 1);
			mAbilityUseAndTravelSpans.add(new Double(timeAmount + oldSpan));
		}
		
		removeOldSpans();
	}
	
	/**
	 * Mirror of addAbilityUseSpan: with even size the last entry is travel and is extended, and
	 * with odd size a new travel span is appended at an odd index.
	 */
	public void	addTravelSpan(double timeAmount) {
		if (mAbilityUseAndTravelSpans.size() % 2 == 0) {
			double oldSpan = mAbilityUseAndTravelSpans.get(mAbilityUseAndTravelSpans.size() - 1);
			mAbilityUseAndTravelSpans.remove(mAbilityUseAndTravelSpans.size() - 1);
			mAbilityUseAndTravelSpans.add(new Double(timeAmount + oldSpan));
		} else {
			mAbilityUseAndTravelSpans.add(new Double(timeAmount));
		}
		
		removeOldSpans();
	}
	
	/**
	 * Walks from the newest span backwards and spends the staying-time budget only on ability-use
	 * spans at even indices. The span that drives the budget below zero is kept, and every older
	 * span is removed. Because an even number of entries is removed, the even/odd meaning of the
	 * indices is preserved. For example, with budget 10 and [4,1,5,2,7]: 7 leaves 3, the travel 2
	 * is skipped, 5 leaves -2, and the result is [5,2,7].
	 */
	public void removeOldSpans() {
		double stayingTimeLeft = Q.gm.mNormalStayingTime[mUnit.mPermFaction] * Q.gm.mRoundTime;
		double span;
		
		for (int i = mAbilityUseAndTravelSpans.size() - 1; i >= 0; i--) {
			span = mAbilityUseAndTravelSpans.get(i);
			if (i % 2 == 0) {
				stayingTimeLeft -= span;
				if (stayingTimeLeft < 0) {
					// Removing from the highest doomed index down to 0 keeps the remaining indices
					// of the loop valid while the vector shrinks.
					i--;
					while (i >= 0) {
						mAbilityUseAndTravelSpans.remove(i);
						i--;
					}
					
					return;
				}
			}
		}
	}
	
	/**
	 * Sums travel (odd indices) and ability-use time (even indices), caps ability-use time at the
	 * normal staying time in game time, and returns the travel share. For example, [3,2,1] with a
	 * cap of 10 gives 2 / (4 + 2) = 0.333.
	 */
	public double getTravelPortionForAbilityUse() {
		double totalTravelTime = 0, totalAbilityUseTime = 0, span;
		
		for (int i = 0; i < mAbilityUseAndTravelSpans.size(); i++) {
			span = mAbilityUseAndTravelSpans.get(i);
			if (i % 2 == 1) {
				totalTravelTime += span;
			} else {
				totalAbilityUseTime += span;
			}
		}
		
		if (totalAbilityUseTime > Q.gm.mNormalStayingTime[mUnit.mPermFaction] * Q.gm.mRoundTime) {
			totalAbilityUseTime = Q.gm.mNormalStayingTime[mUnit.mPermFaction] * Q.gm.mRoundTime;
		}
				
		return totalTravelTime / (totalAbilityUseTime + totalTravelTime);
	}
	
	/**
	 * A positive amount is a heal and any other amount, including zero, is damage. The magnitude
	 * is adjusted by damage-adjust residuals unless the template marks it as unmultipliable, and
	 * claims are then computed from the adjusted magnitude. Only the amount that actually lands is
	 * credited. This method itself assigns neither mHP nor mShieldHPLeft; it only records stats.
	 */
	public void accumDamageOrHeal(float amount, Unit fromUnit, Effect effect) {
		EffectT residualT;
		boolean isHeal = amount > 0;
		float healAmount, shieldUsed;
		float damageGiven = 0, damageLeft;
		Vector<BattleStatsClaim> damageAdjustClaims;
		
		// isHeal was captured from the sign first, so from here on amount is a magnitude.
		if (amount < 0) { amount = -amount; }
		
		if (!effect.mEffectTemplate.mCantBeMultiplied) {
			amount = Unit.applyDamageAdjust(amount, fromUnit, this.mUnit, effect, isHeal);
		}
		damageAdjustClaims = getDamageAdjustClaims(amount, fromUnit, this.mUnit, effect, isHeal);
		
		if (isHeal) {
			healAmount = amount;
			// Healing is capped at the missing HP: at 80 of 100 HP, a heal of 30 credits only 20.
			if (mUnit.mHP + healAmount > mUnit.mMaxHP) {
				healAmount = mUnit.mMaxHP - mUnit.mHP;
			}
			effect.mBSEffect.accumHealthAdjust(mUnit, healAmount, damageAdjustClaims, false);
		}
		else {
			// Shield residuals absorb first, in mResiduals order, and then HP takes what is left;
			// overkill beyond current HP is never credited. For example, 50 damage against one
			// shield with 20 left and 25 HP credits 20 to the shield's effect and -45 to the
			// source effect, and the last 5 are dropped.
			damageLeft = amount;
			for (Effect residual : mUnit.mResiduals) {
				residualT = residual.mEffectTemplate;
				// Shield residual
				if (residualT.mEffectType == 6) {
					shieldUsed = 0;
					if (damageLeft >= residual.mShieldHPLeft) {
						damageGiven += residual.mShieldHPLeft;
						damageLeft -= residual.mShieldHPLeft;
						shieldUsed = residual.mShieldHPLeft;
					} else {
						damageGiven += damageLeft;
						shieldUsed = damageLeft;
						damageLeft = 0;
					}
					if (shieldUsed > 0) {
						// Each shield's own effect gets credit for the amount it absorbed, with no
						// adjust claims attached.
						residual.mBSEffect.accumHealthAdjust(mUnit, shieldUsed, null, false);
					}
				}
			}
			if (damageLeft > 0) {
				if (damageLeft >= mUnit.mHP) {
					damageGiven += mUnit.mHP;
					damageLeft -= mUnit.mHP;
				} else {
					damageGiven += damageLeft;
					damageLeft = 0;
				}
			}

			// The source effect's credit includes the amount absorbed by shields as well as the HP
			// loss.
			effect.mBSEffect.accumHealthAdjust(mUnit, -damageGiven, damageAdjustClaims, false);
		}
	}

	/**
	 * Collects the applicable damage adjusts from the attacker's residuals (flag 0) and then the
	 * target's (flag 1), and applies them in that order to a running amount. Each residual's claim
	 * portion is (mult - 1) / mult, its share of the amount after it applied. For example, 100
	 * raised to 125 gives mult 1.25 and portion 0.2, and a later 0.8 adjust taking 125 to 100
	 * gives portion -0.25. Each portion is turned into claims from the residual's incoming claims.
	 */
	public Vector<BattleStatsClaim> getDamageAdjustClaims(float absAmount, Unit fromUnit, Unit toUnit, Effect effect, boolean isHeal) {
		float amountBefore, mult, claimPortion;
		Vector<Effect> list = new Vector<Effect>();
		Vector<BattleStatsClaim> newClaims = new Vector<BattleStatsClaim>();
		Vector<BattleStatsClaim> appliedClaims;
		
		if (fromUnit != null) {
			Unit.getApplicableDamageAdjusts(effect, fromUnit.mResiduals, isHeal, 0, list);
		}
		if (toUnit != null) {
			Unit.getApplicableDamageAdjusts(effect, toUnit.mResiduals, isHeal, 1, list);
		}

		for (Effect residual : list) {
			amountBefore = absAmount;
			absAmount = Effect.applyAdjust(absAmount, residual.mFloats[0], residual.mEffectTemplate.mAddOrMultOrDivOrSet, true);
			mult = absAmount / amountBefore;
			claimPortion = (mult - 1) / mult;
			
			appliedClaims = BattleStatsClaim.generateAppliedClaims(residual.mBSEffect.mClaimsIn, claimPortion, null);
			newClaims.addAll(appliedClaims);
		}
		return newClaims;
	}

	/**
	 * Credits at most one effect per stun-like type, the first one found in the current list. Stun
	 * and entangle are credited in reverse when the unit is under another faction's control, and
	 * control never is. The call time is recorded for the next accumulation.
	 */
	public void unitAccumStunOrSimilar() {
		BattleStatsEffect bsEffect;
		double startTime;
		boolean reverse;
		
		// Control effect
		int effectIndex = getCurStunOrSimilarIndex(9);
		if (effectIndex >= 0) {
			bsEffect = mCurStunOrSimilarEffects.get(effectIndex);
			startTime = mCurStunOrSimilarEffectsStartTimes.get(effectIndex);
			// A control effect is always credited with reverse set to false, whatever faction
			// currently controls the unit.
			bsEffect.accumStunOrSimilar(mUnit, startTime, false);
		}
		
		// Stun effect
		effectIndex = getCurStunOrSimilarIndex(7);
		if (effectIndex >= 0) {
			bsEffect = mCurStunOrSimilarEffects.get(effectIndex);
			startTime = mCurStunOrSimilarEffectsStartTimes.get(effectIndex);
			reverse = false;
			if (mUnit.mFaction != mUnit.mPermFaction) {
				reverse = true;
			}
			bsEffect.accumStunOrSimilar(mUnit, startTime, reverse);
		}

		// Entangle effect, only when not stunned
		if (effectIndex < 0) {
			// This only runs when the stun lookup above left effectIndex negative, so a stun hides
			// a simultaneous entangle; the stun lookup must stay directly before this check.
			effectIndex = getCurStunOrSimilarIndex(8);
			if (effectIndex >= 0) {
				bsEffect = mCurStunOrSimilarEffects.get(effectIndex);
				startTime = mCurStunOrSimilarEffectsStartTimes.get(effectIndex);
				reverse = false;
				if (mUnit.mFaction != mUnit.mPermFaction) {
					reverse = true;
				}
				bsEffect.accumStunOrSimilar(mUnit, startTime, reverse);
			}
		}

		mLastAccumStunOrSimilar = Q.mBattle.mGameTime;
	}
	
	/**
	 * Returns the index of the first current effect whose template has the given type, or -1 if
	 * there is none; matching index is shared with mCurStunOrSimilarEffectsStartTimes.
	 */
	public int getCurStunOrSimilarIndex(int effectType) {
		BattleStatsEffect bsEffect;
		
		for (int i = 0; i < mCurStunOrSimilarEffects.size(); i++) {
			bsEffect = mCurStunOrSimilarEffects.get(i);
			if (bsEffect.mEffect.mEffectTemplate.mEffectType == effectType) { return i; }
		}
		return -1;
	}
	
	public void preAccumMoveSpeed() {
		// The Effect move speed accumulation methods need to be called before AND after a Unit's move speed is changed. 
		// This method is designed to be called before.
		double durationMs, startTime, claimPortion, moveSpeed, oldMoveSpeed, timeWithMult, timeWithoutMult, timeSaved, mult, oldTimeSaved;
		// The interval starts at the latest of the move start, the last life start and the last
		// pre-accumulation, so time before a respawn or time already counted is excluded.
		double lastLifeStartTime;
		Vector<BattleStatsClaim> tempClaimsList = new Vector<BattleStatsClaim>();
		Vector<Effect> impactingEffects = new Vector<Effect>();
		boolean tempEnemyControlled;
		BattleStatsClaim tempClaim;
		Effect newEffect;
		int foundEffectIndex;
		
		startTime = mUnit.mMoveStartTime;
		if (mUnit.mLifeStartTimes.size() >= 1) {
			lastLifeStartTime = mUnit.mLifeStartTimes.get(mUnit.mLifeStartTimes.size() - 1);
			if (lastLifeStartTime > startTime) { startTime = lastLifeStartTime; }
		}
		if (mLastMoveSpeedPreAccumTime > startTime) { 
			startTime = mLastMoveSpeedPreAccumTime;
		}

		// The interval ends now, and now becomes the start of the next interval.
		durationMs = Q.mBattle.mGameTime - startTime;
		mLastMoveSpeedPreAccumTime = Q.mBattle.mGameTime;

		impactingEffects.addAll(mMoveSpeedPreImpactedEffects);
		impactingEffects.addAll(mUnit.mResiduals);
		// Speed is rebuilt from the faction's normal move speed by applying every active
		// move-speed effect in order, and each effect's claim portion is measured against the
		// speed just before it.
		moveSpeed = Q.gm.mNormalMoveSpeed[mUnit.mPermFaction];
		for (Effect effect : impactingEffects) {
			if (effect.mInactive) { continue; }
			
			switch (effect.mEffectTemplate.mEffectType) {
			// Move speed effect types
			case 13:
			case 15:
			case 24:
				oldMoveSpeed = moveSpeed;
				moveSpeed = Effect.applyAdjust((float) moveSpeed, effect.mFloats[0], effect.mEffectTemplate.mAddOrMultOrDivOrSet, true);
				// The floor keeps the speed positive, so the division on the next step and on
				// later effects never divides by zero.
				if (moveSpeed < 0.01f) { 
					moveSpeed = 0.01f;
				}
				
				mult = moveSpeed / oldMoveSpeed;
				claimPortion = (double) (mult - 1) / (double) mult;
				
				tempClaim = new BattleStatsClaim();
				tempClaim.mClaimPortionPre = claimPortion;
				tempClaim.mBSClaimOut = effect.mBSEffect;
				if (Double.isNaN(tempClaim.mClaimPortionPre) || Double.isInfinite(tempClaim.mClaimPortionPre)) { // DEBUG
					int x = 15;
				}
				tempClaimsList.add(tempClaim);
				break;
			}
		}
		// adjustClaimAmounts fills mClaimPortionAdjusted on each claim, and the loop below reads
		// only that adjusted portion.
		BattleStatsClaim.adjustClaimAmounts(tempClaimsList);
		
		for (BattleStatsClaim tempClaim2 : tempClaimsList) {
			// -1 / (p - 1) = 1 / (1 - p) turns a claim portion back into a speed multiplier:
			// portion 0.2 gives 1.25. Over 4000 of moving, that means 5000 without the effect, so
			// 1000 is saved; a 0.8 slow (portion -0.25) gives 3200, so -800 is saved.
			mult = -1 / (tempClaim2.mClaimPortionAdjusted - 1);
			timeWithMult = durationMs;
			timeWithoutMult = durationMs * mult;
			timeSaved = timeWithoutMult - timeWithMult;
			newEffect = BattleStatsClaim.castToBSEffect(tempClaim2.mBSClaimOut).mEffect;
			
			// Entries are keyed by effect and by whether the unit is currently under another
			// faction's control, so time saved in each state is kept apart and merged with any
			// earlier entry for the same key.
			tempEnemyControlled = mUnit.mFaction != mUnit.mPermFaction;
			foundEffectIndex = findMoveTimeSavedEffectIndex(newEffect, tempEnemyControlled);
			oldTimeSaved = 0;
			if (foundEffectIndex < 0) {
				mMoveTimeSavedEffects.add(newEffect);
				mMoveTimeSavedAmounts.add(timeSaved);
				mMoveTimeSavedEnemyControlled.add(mUnit.mFaction != mUnit.mPermFaction);
			} else {
				oldTimeSaved = mMoveTimeSavedAmounts.get(foundEffectIndex);
				mMoveTimeSavedAmounts.set(foundEffectIndex, new Double(timeSaved + oldTimeSaved));
			}			
		}
	}
	
	/**
	 * For each (effect, enemy-controlled) key, this sums every matching entry from the current
	 * position on, removes them from all three parallel vectors, and credits the total to the
	 * effect together with the effect's start time. With onlyEffect set, only the first key found
	 * for that effect is finalized; an entry for the same effect with the other control flag
	 * stays.
	 */
	public void finalizeAccumMoveSpeed(Effect onlyEffect) {
		// If onlyEffect is non-null, only goes through the arrays once for that effect and then exits.
		Effect effect, tempEffect;
		double totalTimeSavedForEffect, startTime;
		boolean tempEnemyControlled, enemyControlled;
		
		for (int i1 = 0; i1 < mMoveTimeSavedEffects.size(); i1++) {
			// Effect and flag are read before any removal, so later removals cannot change which
			// key is being collected.
			effect = mMoveTimeSavedEffects.get(i1);
			enemyControlled = mMoveTimeSavedEnemyControlled.get(i1);
			
			if (onlyEffect != null && effect != onlyEffect) { continue; }
			
			totalTimeSavedForEffect = 0;
			startTime = effect.mStartTime;
			for (int i2 = i1; i2 < mMoveTimeSavedEffects.size(); i2++) {
				tempEffect = mMoveTimeSavedEffects.get(i2);
				tempEnemyControlled = mMoveTimeSavedEnemyControlled.get(i2);
				
				if (effect == tempEffect && enemyControlled == tempEnemyControlled) {
					totalTimeSavedForEffect += mMoveTimeSavedAmounts.get(i2);
					mMoveTimeSavedEffects.remove(i2);
					mMoveTimeSavedAmounts.remove(i2);
					mMoveTimeSavedEnemyControlled.remove(i2);
					// After a removal, i2 steps back to revisit the shifted slot. The first match
					// is always at i1 itself, so i1 also steps back and the outer i1++ lands on
					// the entry that moved into that slot.
					if (i2-- == i1) {
						i1--;
					}
				}
			}
			effect.mBSEffect.accumMoveTimeSaved(totalTimeSavedForEffect, startTime, mUnit, false, enemyControlled);
			
			if (onlyEffect != null) { break; }
		}
	}
	
	/**
	 * Matches by object identity on the effect and by equal control flag; returns -1 when no entry
	 * exists.
	 */
	public int findMoveTimeSavedEffectIndex(Effect effect, boolean enemyControlled) {
		Effect tempEffect;
		boolean tempEnemyControlled;

		for (int i1 = 0; i1 < mMoveTimeSavedEffects.size(); i1++) {
			tempEffect = mMoveTimeSavedEffects.get(i1);
			tempEnemyControlled = mMoveTimeSavedEnemyControlled.get(i1);
			if (tempEffect == effect && tempEnemyControlled == enemyControlled) { return i1; }
		}
		
		return -1;
	}
		
	/**
	 * Acts only while the current life has no death time (fewer deaths than life starts). The
	 * remaining damage to take is the HP fraction times mValuerValue[2], and the projected death
	 * time is now plus that damage divided by the faction's concentrated damage per round, in
	 * rounds. For example, 50 of 100 start HP with a valuer of 200 gives 100, and at 25 per round
	 * the death is projected 4 rounds ahead. Adding the death time makes the two sizes equal, so a
	 * repeat call before a new life does nothing.
	 */
	public void calcProjectedDeathTimeAndDefPass() {
		double roundsRemaining, projectedDeathTime;
		
		if (mUnit.mDeathTimes.size() < mUnit.mLifeStartTimes.size()) {
			double damagePerRound = UnitAI.getConcentratedDamagePerRound(mFaction);
			double remainingDamageToTake = mUnit.mHP * mUnit.mValuerValue[2] / mUnit.mStartHP;
			roundsRemaining = remainingDamageToTake / damagePerRound;
			projectedDeathTime = Q.mBattle.mGameTime + roundsRemaining * Q.gm.mRoundTime;
			
			mUnit.mDeathTimes.add(new Double(projectedDeathTime));
			// The same remaining-damage figure is added to the defensive-pass total that
			// endQuestCalcs reports.
			mDefPassAccumulator += remainingDamageToTake;
		}
	}
	
	/**
	 * A null input is ignored. Otherwise each of the input's [resource][faction] lists is added
	 * element by element into the stored list, which is first padded with zeros: [1,2] plus
	 * [3,4,5] gives [4,6,5]. The input must have a non-null list for every resource and both
	 * factions.
	 */
	public void addSharedResourceGeneration(Vector<Double>[][] sharedResourceGains) {
		Vector<Double> fromList, toList;
		double oldValue, newValue;
		
		if (sharedResourceGains == null) { return; }
		if (mSharedResourceGeneration == null) {
			// Allocated lazily, with rows sized to the current resource definitions and two
			// faction columns.
			mSharedResourceGeneration = new Vector[Q.gm.mResourceDefs.size()][2];
			for (int i1 = 0; i1 < Q.gm.mResourceDefs.size(); i1++) {
				for (int i2 = 0; i2 < 2; i2++) { 
					mSharedResourceGeneration[i1][i2] = new Vector<Double>();
				}
			}
		}
		
		for (int i1 = 0; i1 < Q.gm.mResourceDefs.size(); i1++) {
			for (int i2 = 0; i2 < 2; i2++) {
				fromList = sharedResourceGains[i1][i2];
				toList = mSharedResourceGeneration[i1][i2];
				
				for (int i3 = 0; i3 < fromList.size(); i3++) {
					while (i3 >= toList.size()) {
						toList.add(0.);
					}
					oldValue = toList.get(i3);
					newValue = oldValue + fromList.get(i3);
					toList.set(i3, newValue);
				}
			}
		}
	}
	
	/**
	 * Snapshots the HP of every unit in the unit's permanent faction, in the battle's list order,
	 * and appends the snapshot to mFriendHPsOnDeath.
	 */
	public void processDeath() {
		Unit friendlyUnit;
		
		Vector<Unit> friendlyUnits = Q.mBattle.unitListByFaction(mUnit.mPermFaction);
		int friendlyUnitCount = friendlyUnits.size();
		double[] hpAmounts = new double[friendlyUnitCount];
		for (int i1 = 0; i1 < friendlyUnitCount; i1++) {
			friendlyUnit = friendlyUnits.get(i1);
			hpAmounts[i1] = friendlyUnit.mHP;
		}
		
		mFriendHPsOnDeath.add(hpAmounts);
	}

	public void endQuestCalcs() {
		double effectLifeSpan, effectLifeSum, effectLifeDelayCmpSum;
		double delayRdsFromStart, lifeSpanDelayRds, lifeSpanDelayCmp, lostRounds;
		
		// Reallocated on every call so that totals never carry over between calls; 23 matches the
		// label count and the category array is 8 categories by 2 factions.
		mBSArray = new double[23];
		mBSArrayForDiffSim = new double[23];
		mBSArraysByCat = new double[8][2][23];
		
		// End quest calcs for the abilities, ability uses and effects owned by this unit
		for (BattleStatsEffect bsEffect : mBSEffectsBetweenCombat) { bsEffect.endQuestCalcs(); }
		// Children must be finished first, because their mBSArray, mBSArraysByCat and
		// mSharedResourceGains are read below.
		for (BattleStatsEffect bsEffect : mBSPassives) { bsEffect.endQuestCalcs(); }
		for (BattleStatsAbility bsAbility : mBSAbilities) { bsAbility.endQuestCalcs(); }
		for (BattleStatsAbilityUse bsAbilityUse : mBSBattleAndRandomAbilityUses) { bsAbilityUse.endQuestCalcs(); }
		mBSEffectForIntCounterAccums.endQuestCalcs();
		mBSEffectForDefPassCounterAccums.endQuestCalcs();
		mBSEffectForExtCounterAccums.endQuestCalcs();
		
		// Shared resource gains are merged from between-combat effects, passives and every
		// ability-use effect; the three counter effects contribute none.
		for (BattleStatsEffect bsEffect : mBSEffectsBetweenCombat) { addSharedResourceGeneration(bsEffect.mSharedResourceGains); }
		for (BattleStatsEffect bsEffect : mBSPassives) { addSharedResourceGeneration(bsEffect.mSharedResourceGains); }
		for (BattleStatsAbility bsAbility : mBSAbilities) {
			for (BattleStatsAbilityUse bsAbilityUse : bsAbility.mBSAbilityUses) {
				for (BattleStatsEffect bsEffect : bsAbilityUse.mBSEffects) {
					addSharedResourceGeneration(bsEffect.mSharedResourceGains);
				}
			}
		}
		for (BattleStatsAbilityUse bsAbilityUse : mBSBattleAndRandomAbilityUses) {
			for (BattleStatsEffect bsEffect : bsAbilityUse.mBSEffects) {
				addSharedResourceGeneration(bsEffect.mSharedResourceGains);
			}
		}

		// Accumulate the stats of the abilities, ability uses and effects owned by this unit into this unit's BattleStats Array.
		
		for (BattleStatsAbility bsAbility : mBSAbilities) {
			// Ability totals are weighted by the ability's slot 19. DelayCmp and OtherCmp are
			// multiplied by Converted here so that the division at the averaging step yields a
			// Converted-weighted mean: sources with conv 10 at delay 0.5 and conv 30 at delay 1.0
			// give (5 + 30) / 40 = 0.875.
			if (!bsAbility.mAbility.consumesSharedResource()) {
				mBSArray[1] += bsAbility.mBSArray[1] * bsAbility.mBSArray[19]; // BattleStatsArray Converted
				mBSArray[2] += bsAbility.mBSArray[2] * bsAbility.mBSArray[19]; // BattleStatsArray ValuerConverted
				mBSArray[4] += bsAbility.mBSArray[4] * bsAbility.mBSArray[1] * bsAbility.mBSArray[19]; // BattleStatsArray DelayCmp
				mBSArray[5] += bsAbility.mBSArray[5] * bsAbility.mBSArray[1] * bsAbility.mBSArray[19]; // BattleStatsArray OtherCmp
				mBSArray[6] += bsAbility.mBSArray[6] * bsAbility.mBSArray[19]; // BattleStatsArray TimesCmp
				
				mBSArrayForDiffSim[1] += bsAbility.mBSArrayForDiffSim[1] * bsAbility.mBSArrayForDiffSim[19]; // BattleStats Array Converted
				mBSArrayForDiffSim[4] += bsAbility.mBSArrayForDiffSim[4] * bsAbility.mBSArrayForDiffSim[1] * bsAbility.mBSArrayForDiffSim[19]; // BattleStats Array DelayCmp
				mBSArrayForDiffSim[5] += bsAbility.mBSArrayForDiffSim[5] * bsAbility.mBSArrayForDiffSim[1] * bsAbility.mBSArrayForDiffSim[19]; // BattleStats Array OtherCmp
				mBSArrayForDiffSim[6] += bsAbility.mBSArrayForDiffSim[6] * bsAbility.mBSArrayForDiffSim[19]; // BattleStats Array TimesCmp				
			}
		}

		for (BattleStatsAbilityUse bsAbilityUse : mBSBattleAndRandomAbilityUses) {
			// Uses that consume a shared resource are left out, matching ownsClaimable; the rest
			// are added with no weight.
			if (!bsAbilityUse.mAbility.consumesSharedResource()) {
				mBSArray[1] += bsAbilityUse.mBSArray[1]; // BattleStatsArray Converted
				mBSArray[2] += bsAbilityUse.mBSArray[2]; // BattleStatsArray ValuerConverted
				mBSArray[4] += bsAbilityUse.mBSArray[4] * bsAbilityUse.mBSArray[1]; // BattleStatsArray DelayCmp
				mBSArray[5] += bsAbilityUse.mBSArray[5] * bsAbilityUse.mBSArray[1]; // BattleStatsArray OtherCmp
				mBSArray[6] += bsAbilityUse.mBSArray[6]; // BattleStatsArray TimesCmp
				
				mBSArrayForDiffSim[1] += bsAbilityUse.mBSArrayForDiffSim[1]; // BattleStats Array Converted
				mBSArrayForDiffSim[4] += bsAbilityUse.mBSArrayForDiffSim[4] * bsAbilityUse.mBSArrayForDiffSim[1]; // BattleStats Array DelayCmp
				mBSArrayForDiffSim[5] += bsAbilityUse.mBSArrayForDiffSim[5] * bsAbilityUse.mBSArrayForDiffSim[1]; // BattleStats Array OtherCmp
				mBSArrayForDiffSim[6] += bsAbilityUse.mBSArrayForDiffSim[6]; // BattleStats Array TimesCmp
			}
		}
		
		for (BattleStatsEffect bsPassive : mBSPassives) {
			mBSArray[1] += bsPassive.mBSArray[1]; // BattleStatsArray Converted
			mBSArray[2] += bsPassive.mBSArray[2]; // BattleStatsArray ValuerConverted
			mBSArray[4] += bsPassive.mBSArray[4] * bsPassive.mBSArray[1]; // BattleStatsArray DelayCmp
			mBSArray[5] += bsPassive.mBSArray[5] * bsPassive.mBSArray[1]; // BattleStatsArray OtherCmp
			mBSArray[6] += bsPassive.mBSArray[6]; // BattleStatsArray TimesCmp
			
			mBSArrayForDiffSim[1] += bsPassive.mBSArrayForDiffSim[1]; // BattleStats Array Converted
			mBSArrayForDiffSim[4] += bsPassive.mBSArrayForDiffSim[4] * bsPassive.mBSArrayForDiffSim[1]; // BattleStats Array DelayCmp
			mBSArrayForDiffSim[5] += bsPassive.mBSArrayForDiffSim[5] * bsPassive.mBSArrayForDiffSim[1]; // BattleStats Array OtherCmp
			mBSArrayForDiffSim[6] += bsPassive.mBSArrayForDiffSim[6]; // BattleStats Array TimesCmp
		}
		
		for (BattleStatsEffect bsEffectBetweenCombat : mBSEffectsBetweenCombat) {
			mBSArray[1] += bsEffectBetweenCombat.mBSArray[1]; // BattleStatsArray Converted
			mBSArray[2] += bsEffectBetweenCombat.mBSArray[2]; // BattleStatsArray ValuerConverted
			mBSArray[4] += bsEffectBetweenCombat.mBSArray[4] * bsEffectBetweenCombat.mBSArray[1]; // BattleStatsArray DelayCmp
			mBSArray[5] += bsEffectBetweenCombat.mBSArray[5] * bsEffectBetweenCombat.mBSArray[1]; // BattleStatsArray OtherCmp
			mBSArray[6] += bsEffectBetweenCombat.mBSArray[6]; // BattleStatsArray TimesCmp
			
			mBSArrayForDiffSim[1] += bsEffectBetweenCombat.mBSArrayForDiffSim[1]; // BattleStats Array Converted
			mBSArrayForDiffSim[4] += bsEffectBetweenCombat.mBSArrayForDiffSim[4] * bsEffectBetweenCombat.mBSArrayForDiffSim[1]; // BattleStats Array DelayCmp
			mBSArrayForDiffSim[5] += bsEffectBetweenCombat.mBSArrayForDiffSim[5] * bsEffectBetweenCombat.mBSArrayForDiffSim[1]; // BattleStats Array OtherCmp
			mBSArrayForDiffSim[6] += bsEffectBetweenCombat.mBSArrayForDiffSim[6]; // BattleStats Array TimesCmp
		}

		// Calculate effectLifeSpan
		effectLifeSpan = 0;
		// For each life with a recorded death time, the span runs from the life start to the death
		// time capped at the battle end, in rounds. Its delay factor over that range is divided by
		// the factor at the average delay, and the lives are then averaged by length. A life with
		// no death time is not counted, so calcProjectedDeathTimeAndDefPass has to run first for a
		// living unit.
		lifeSpanDelayCmp = 0;
		effectLifeSum = 0;
		effectLifeDelayCmpSum = 0;
		for (int i1 = 0; i1 < mUnit.mDeathTimes.size(); i1++) {
			delayRdsFromStart = mUnit.mLifeStartTimes.get(i1) / Q.gm.mRoundTime;
			lifeSpanDelayRds = mUnit.mDeathTimes.get(i1) / Q.gm.mRoundTime;
			if (lifeSpanDelayRds > Q.mBSBattle.mEndBattleTime / Q.gm.mRoundTime) { lifeSpanDelayRds = Q.mBSBattle.mEndBattleTime / Q.gm.mRoundTime; }
			effectLifeSpan = lifeSpanDelayRds - delayRdsFromStart;
			effectLifeSum += effectLifeSpan;
			lifeSpanDelayCmp = Q.mBSBattle.delayMultOverTimeRange(delayRdsFromStart, lifeSpanDelayRds);
			lifeSpanDelayCmp = lifeSpanDelayCmp / Q.mBSBattle.delayMult(Q.mBSBattle.mAverageDelay / Q.gm.mRoundTime);
			effectLifeDelayCmpSum += lifeSpanDelayCmp * effectLifeSpan;
			
		}
		if (effectLifeSum != 0) {
			effectLifeDelayCmpSum = effectLifeDelayCmpSum / effectLifeSum;
		}
		
		// External counter conversions are stored here but never added into mBSArray; they are
		// used in diffSimUnitInitCalcs.
		mExtCountersConvTotal = mBSEffectForExtCounterAccums.mBSArray[1];

		mBSArray[1] += mBSEffectForIntCounterAccums.mBSArray[1]; // BattleStatsArray Converted
		mBSArray[2] += mBSEffectForIntCounterAccums.mBSArray[2]; // BattleStatsArray ValuerConverted
		mBSArray[4] += mBSEffectForIntCounterAccums.mBSArray[4] * mBSEffectForIntCounterAccums.mBSArray[1]; // BattleStatsArray DelayCmp
		mBSArray[5] += mBSEffectForIntCounterAccums.mBSArray[5] * mBSEffectForIntCounterAccums.mBSArray[1]; // BattleStatsArray OtherCmp
		mBSArray[6] += mBSEffectForIntCounterAccums.mBSArray[6]; // BattleStatsArray TimesCmp
		// Internal counters are added like a passive and their TimesCmp is also kept as a separate
		// total for the log.
		mIntCountersTotal = mBSEffectForIntCounterAccums.mBSArray[6];

		mBSArray[1] += mBSEffectForDefPassCounterAccums.mBSArray[1]; // BattleStatsArray Converted
		mBSArray[2] += mBSEffectForDefPassCounterAccums.mBSArray[2]; // BattleStatsArray ValuerConverted
		mBSArray[4] += mBSEffectForDefPassCounterAccums.mBSArray[4] * mBSEffectForDefPassCounterAccums.mBSArray[1]; // BattleStatsArray DelayCmp
		mBSArray[5] += mBSEffectForDefPassCounterAccums.mBSArray[5] * mBSEffectForDefPassCounterAccums.mBSArray[1]; // BattleStatsArray OtherCmp
		mBSArray[6] += mBSEffectForDefPassCounterAccums.mBSArray[6]; // BattleStatsArray TimesCmp
		mDefPassCountersTotal = mBSEffectForDefPassCounterAccums.mBSArray[6];
				
		if (mBSArray[1] != 0) {
			// Turns the Converted-weighted sums back into averages; when nothing was converted,
			// the sums are left undivided.
			mBSArray[4] = mBSArray[4] / mBSArray[1]; // BattleStatsArray DelayCmp average weighted by Converted
			mBSArray[5] = mBSArray[5] / mBSArray[1]; // BattleStatsArray OtherCmp average weighted by Converted
		}
		
		// Calculate MoveTime LostRounds
		lostRounds = mBSEffectForExtCounterAccums.getLostRoundsFromAccums(false);
		// The multiplier is L / (L - lost), where L = life span times its delay factor; for
		// example, L = 10 with 2 lost rounds scales Converted and TimesCmp by 1.25. If the
		// denominator is zero the multiplier stays 1.
		mLostRoundsMult = 1;
		if (effectLifeSum * effectLifeDelayCmpSum - lostRounds != 0) {
			mLostRoundsMult = (effectLifeSum * effectLifeDelayCmpSum) / (effectLifeSum * effectLifeDelayCmpSum - lostRounds);
		}
		mBSArray[1] *= mLostRoundsMult;
		mBSArray[6] *= mLostRoundsMult;
		
		// Calculate the rest (using the new Converted amount, since the lost rounds mult changes the Converted amounts)
		if (mBSArray[2] != 0) {
			// Computed after the lost-rounds scaling, so every figure from here on uses the scaled
			// Converted.
			mBSArray[3] = mBSArray[1] / mBSArray[2]; // BattleStatsArray ConvDivVal
		}
		mBSArray[7] = effectLifeSum; // BattleStatsArray LifeSpan (A Rounds unit)
		mBSArray[8] = effectLifeDelayCmpSum; // BattleStatsArray ConsOrLSDelay
		if (mBSArray[7] != 0 && mBSArray[8] != 0) {
			mBSArray[12] = mBSArray[1] / mBSArray[7]; // BattleStatsArray DivLSVal
			mBSArray[9] = (mBSArray[1] * mBSArray[4]) / mBSArray[7] / mBSArray[8]; // BattleStatsArray DivConsTimesDelay
			mBSArray[14] = (mBSArray[1] * mBSArray[4] * mBSArray[5]) / mBSArray[7] / mBSArray[8]; // BattleStatsArray DivConsValTimesCmp
		}
		// Note: NaN plays havoc with comparisons, and there are no exceptions thrown for comparisons or simple arithmetic involving NaNs, 
		//		so we not only need to check for NaN issues where they are likely occur, but remember to check any values calculated from numbers collected in this method
		mBSArray[11] = mUnit.mValuerValue[3]; // BattleStatsArray ValuerValue
		// When ValuerValue is nonzero, slots 12 and 14 from the block above are overwritten with
		// forms that also divide by it, and slot 13 is set only here. When it is zero, slots 12
		// and 14 keep their undivided forms.
		if (mBSArray[11] != 0 && mBSArray[7] != 0) {
			mBSArray[12] = mBSArray[1] / mBSArray[7] / mBSArray[11]; // BattleStatsArray DivLSVal
			if (mBSArray[8] != 0) {
				mBSArray[13] = (mBSArray[1] * mBSArray[4]) / mBSArray[7] / mBSArray[8] / mBSArray[11]; // BattleStatsArray DivConsValTimesDelay
				mBSArray[14] = (mBSArray[1] * mBSArray[4] * mBSArray[5]) / mBSArray[7] / mBSArray[8] / mBSArray[11]; // BattleStatsArray DivConsValTimesCmp
			}
		}
		
		// AIs/MoveTime etc
		if (effectLifeSum > 0) {
			// The share of game time alive that was spent moving, and that share relative to the
			// faction's normal travel portion. Per-round resources are computed only when the life
			// sum is positive.
			mBSArray[17] = mUnit.mTimeSpentMoving / (effectLifeSum * Q.gm.mRoundTime);
			mBSArray[18] = mBSArray[17] / Q.gm.mNormalTravelPortion[mFaction];
			
			// Resources Per Round
			for (int i1 = 0; i1 < Q.gm.mResourceDefs.size(); i1++) {
				mResourcesPerRound[i1] = mTotalResourceAccumulator[i1] / effectLifeSum;
			}
		}

		mBSArray[20] = mDefPassAccumulator;
		// The defensive-pass total over the unit's mValuerValue[2], divided only when that value
		// is nonzero.
		mBSArray[21] = mUnit.mValuerValue[2];
		if (mBSArray[21] != 0) {
			mBSArray[22] = mBSArray[20] / mBSArray[21];
		}

		// Accumulate the per-category arrays
		for (int i1 = 0; i1 < 8; i1++) { 
			// Each category and faction cell follows the same rules as mBSArray: ability entries
			// weighted by slot 19, Converted-weighted averages, the unit-wide lost-rounds
			// multiplier and the unit's life figures. Unlike mBSArray, these cells also sum
			// Initial (slot 0), while the external counter effect is left out here too.
			for (int i2 = 0; i2 < 2; i2++) {
				// Effects/UseEffects of Abilities
				for (BattleStatsAbility bsAbility : mBSAbilities) {
					mBSArraysByCat[i1][i2][0] += bsAbility.mBSArraysByCat[i1][i2][0] * bsAbility.mBSArraysByCat[i1][i2][19]; // Initial
					mBSArraysByCat[i1][i2][1] += bsAbility.mBSArraysByCat[i1][i2][1] * bsAbility.mBSArraysByCat[i1][i2][19]; // Converted
					mBSArraysByCat[i1][i2][2] += bsAbility.mBSArraysByCat[i1][i2][2] * bsAbility.mBSArraysByCat[i1][i2][19]; // ValuerConverted
					mBSArraysByCat[i1][i2][4] += bsAbility.mBSArraysByCat[i1][i2][4] * bsAbility.mBSArraysByCat[i1][i2][1] * bsAbility.mBSArraysByCat[i1][i2][19]; // DelayCmp
					mBSArraysByCat[i1][i2][5] += bsAbility.mBSArraysByCat[i1][i2][5] * bsAbility.mBSArraysByCat[i1][i2][1] * bsAbility.mBSArraysByCat[i1][i2][19]; // OtherCmp
					mBSArraysByCat[i1][i2][6] += bsAbility.mBSArraysByCat[i1][i2][6] * bsAbility.mBSArraysByCat[i1][i2][19]; // TimesCmp
				}
				// Effects/UseEffects of Battle and Random Ability Uses
				for (BattleStatsAbilityUse bsAbilityUse : mBSBattleAndRandomAbilityUses) {
					mBSArraysByCat[i1][i2][0] += bsAbilityUse.mBSArraysByCat[i1][i2][0]; // Initial
					mBSArraysByCat[i1][i2][1] += bsAbilityUse.mBSArraysByCat[i1][i2][1]; // Converted
					mBSArraysByCat[i1][i2][2] += bsAbilityUse.mBSArraysByCat[i1][i2][2]; // ValuerConverted
					mBSArraysByCat[i1][i2][4] += bsAbilityUse.mBSArraysByCat[i1][i2][4] * bsAbilityUse.mBSArraysByCat[i1][i2][1]; // DelayCmp
					mBSArraysByCat[i1][i2][5] += bsAbilityUse.mBSArraysByCat[i1][i2][5] * bsAbilityUse.mBSArraysByCat[i1][i2][1]; // OtherCmp
					mBSArraysByCat[i1][i2][6] += bsAbilityUse.mBSArraysByCat[i1][i2][6]; // TimesCmp
				}

				// Effects/UseEffects of Passives
				for (BattleStatsEffect bsPassive : mBSPassives) {
					mBSArraysByCat[i1][i2][0] += bsPassive.mBSArraysByCat[i1][i2][0]; // Initial
					mBSArraysByCat[i1][i2][1] += bsPassive.mBSArraysByCat[i1][i2][1]; // Converted
					mBSArraysByCat[i1][i2][2] += bsPassive.mBSArraysByCat[i1][i2][2]; // ValuerConverted
					mBSArraysByCat[i1][i2][4] += bsPassive.mBSArraysByCat[i1][i2][4] * bsPassive.mBSArraysByCat[i1][i2][1]; // DelayCmp
					mBSArraysByCat[i1][i2][5] += bsPassive.mBSArraysByCat[i1][i2][5] * bsPassive.mBSArraysByCat[i1][i2][1]; // OtherCmp
					mBSArraysByCat[i1][i2][6] += bsPassive.mBSArraysByCat[i1][i2][6]; // TimesCmp
				}
				
				// Effects/UseEffects of EffectsBetweenCombat
				for (BattleStatsEffect bsEffectBetweenCombat : mBSEffectsBetweenCombat) {
					mBSArraysByCat[i1][i2][0] += bsEffectBetweenCombat.mBSArraysByCat[i1][i2][0]; // Initial
					mBSArraysByCat[i1][i2][1] += bsEffectBetweenCombat.mBSArraysByCat[i1][i2][1]; // Converted
					mBSArraysByCat[i1][i2][2] += bsEffectBetweenCombat.mBSArraysByCat[i1][i2][2]; // ValuerConverted
					mBSArraysByCat[i1][i2][4] += bsEffectBetweenCombat.mBSArraysByCat[i1][i2][4] * bsEffectBetweenCombat.mBSArraysByCat[i1][i2][1]; // DelayCmp
					mBSArraysByCat[i1][i2][5] += bsEffectBetweenCombat.mBSArraysByCat[i1][i2][5] * bsEffectBetweenCombat.mBSArraysByCat[i1][i2][1]; // OtherCmp
					mBSArraysByCat[i1][i2][6] += bsEffectBetweenCombat.mBSArraysByCat[i1][i2][6]; // TimesCmp
				}
				
				mBSArraysByCat[i1][i2][0] += mBSEffectForIntCounterAccums.mBSArraysByCat[i1][i2][0]; // Initial
				mBSArraysByCat[i1][i2][1] += mBSEffectForIntCounterAccums.mBSArraysByCat[i1][i2][1]; // Converted
				mBSArraysByCat[i1][i2][2] += mBSEffectForIntCounterAccums.mBSArraysByCat[i1][i2][2]; // ValuerConverted
				mBSArraysByCat[i1][i2][4] += mBSEffectForIntCounterAccums.mBSArraysByCat[i1][i2][4] * mBSEffectForIntCounterAccums.mBSArraysByCat[i1][i2][1]; // DelayCmp
				mBSArraysByCat[i1][i2][5] += mBSEffectForIntCounterAccums.mBSArraysByCat[i1][i2][5] * mBSEffectForIntCounterAccums.mBSArraysByCat[i1][i2][1]; // OtherCmp
				mBSArraysByCat[i1][i2][6] += mBSEffectForIntCounterAccums.mBSArraysByCat[i1][i2][6]; // TimesCmp

				mBSArraysByCat[i1][i2][0] += mBSEffectForDefPassCounterAccums.mBSArraysByCat[i1][i2][0]; // Initial
				mBSArraysByCat[i1][i2][1] += mBSEffectForDefPassCounterAccums.mBSArraysByCat[i1][i2][1]; // Converted
				mBSArraysByCat[i1][i2][2] += mBSEffectForDefPassCounterAccums.mBSArraysByCat[i1][i2][2]; // ValuerConverted
				mBSArraysByCat[i1][i2][4] += mBSEffectForDefPassCounterAccums.mBSArraysByCat[i1][i2][4] * mBSEffectForDefPassCounterAccums.mBSArraysByCat[i1][i2][1]; // DelayCmp
				mBSArraysByCat[i1][i2][5] += mBSEffectForDefPassCounterAccums.mBSArraysByCat[i1][i2][5] * mBSEffectForDefPassCounterAccums.mBSArraysByCat[i1][i2][1]; // OtherCmp
				mBSArraysByCat[i1][i2][6] += mBSEffectForDefPassCounterAccums.mBSArraysByCat[i1][i2][6]; // TimesCmp
						
				if (mBSArraysByCat[i1][i2][1] != 0) {
					mBSArraysByCat[i1][i2][4] = mBSArraysByCat[i1][i2][4] / mBSArraysByCat[i1][i2][1]; // BattleStatsArray DelayCmp average weighted by Converted
					mBSArraysByCat[i1][i2][5] = mBSArraysByCat[i1][i2][5] / mBSArraysByCat[i1][i2][1]; // BattleStatsArray OtherCmp average weighted by Converted
				}
				
				// Calculate MoveTime LostRounds
				mBSArraysByCat[i1][i2][1] *= mLostRoundsMult;
				mBSArraysByCat[i1][i2][6] *= mLostRoundsMult;
				
				// Calculate the rest
				mBSArraysByCat[i1][i2][7] = effectLifeSum; // BattleStatsArray LifeSpan (A Rounds unit)
				mBSArraysByCat[i1][i2][8] = effectLifeDelayCmpSum; // BattleStatsArray ConsOrLSDelay
				if (mBSArraysByCat[i1][i2][7] != 0 && mBSArraysByCat[i1][i2][8] != 0) {
					mBSArraysByCat[i1][i2][12] = mBSArraysByCat[i1][i2][1] / mBSArraysByCat[i1][i2][7]; // BattleStatsArray DivLSVal
					mBSArraysByCat[i1][i2][9] = (mBSArraysByCat[i1][i2][1] * mBSArraysByCat[i1][i2][4]) / mBSArraysByCat[i1][i2][7] / mBSArraysByCat[i1][i2][8]; // BattleStatsArray DivConsTimesDelay
					mBSArraysByCat[i1][i2][14] = (mBSArraysByCat[i1][i2][1] * mBSArraysByCat[i1][i2][4] * mBSArraysByCat[i1][i2][5])/ mBSArraysByCat[i1][i2][7] / mBSArraysByCat[i1][i2][8]; // BattleStatsArray DivConsValTimesCmp
				}
			}
		}
		
		// Buyables
		if (mBSBuyables != null) {
			// Buyables are finished last, after this unit's arrays are complete.
			for (BattleStatsBuyable bsBuyable : mBSBuyables) { bsBuyable.endQuestCalcs(); }
		}
	}
	
	/**
	 * Gathers every ability use (through its ability or from the battle and random list) and every
	 * passive-like effect. It computes the Converted-weighted average impact delay and defensive
	 * share, the unit's life-weighted delay, output per round overall and for equippable
	 * abilities, and shared resource generation per round. It reads mExtCountersConvTotal, so
	 * endQuestCalcs must have run first.
	 */
	public void diffSimUnitInitCalcs() {
		Vector<BattleStatsAbilityUse> bsAbilityUses = new Vector<BattleStatsAbilityUse>();
		Vector<BattleStatsEffect> bsPassives = new Vector<BattleStatsEffect>();
		Vector<BattleStatsEffect> bsEffectsForGen;
		int resourceIndex, factionImpacted;
		double totalConverted = 0;
		double totalDelayRdsTimesConv = 0;
		double totalDefActPortionTimesConv = 0;
		double totalActionConverted = 0;
		double totalActionDefActPortionTimesConv = 0;
		double outputDelayRds = 0, outputDefActPortion = 0, outputActionDefActPortion;
		double actionTimeSpentEquippable = 0, actionTimeSpentNonEquippable = 0;
		double defActPortion, abilityUseConv, passiveConv;
		EffectT effectT;
		double[] valuerValue;
		double impactDelayRds, convPerRound, convActionPerRound;
		double deathTime, lifeStartTime, delay, span;
		double adjustedActionOffAct, adjustedActionDefAct;
		double[][] generated;
		double[][] totalDelayRdsTimesGenAmount;
		double amount;
		
		mActionSpentConsSharedResRds = 0;
		for (BattleStatsAbility bsAbility : mBSAbilities) { bsAbilityUses.addAll(bsAbility.mBSAbilityUses); }
		bsAbilityUses.addAll(mBSBattleAndRandomAbilityUses);
		bsPassives.addAll(mBSPassives);
		bsPassives.addAll(mBSEffectsBetweenCombat);
		
		// Only loop through BattleStatsEffects from AbilityUses that aren't consuming a SharedResource and that aren't under enemy control, 
		//	plus the BattleStatsEffects from Passives that aren't impacting a SharedResource or impacting a gameplay Resource
		// Add up the actual converted amounts.
		for (BattleStatsAbilityUse bsAbilityUse : bsAbilityUses) {
			// Uses that consume a shared resource add only the rounds of action they took, and
			// nothing to output; uses under enemy control are skipped entirely.
			if (bsAbilityUse.mAbility.consumesSharedResource()) { 
				mActionSpentConsSharedResRds += bsAbilityUse.getRoundsActionConsumed();
				continue; 
			}

			if (bsAbilityUse.mUnderEnemyControl) { continue; }
			
			abilityUseConv = 0;
			for (BattleStatsEffect bsEffect : bsAbilityUse.getAllBSEffects()) {
				effectT = null;
				if (bsEffect.mEffect != null) { effectT = bsEffect.mEffect.mEffectTemplate; }
				// Effects that impact a shared resource are kept out of Converted and counted in
				// the generation pass below; an effect with no mEffect is kept.
				if (effectT != null && effectT.indexOfSharedResourceImpacted() != -1) { continue; }
				
				abilityUseConv += bsEffect.mBSArray[1];
				// The impact delay is the midpoint of the first and last impact times, in rounds:
				// 2000 and 6000 with a round time of 1000 gives 4.
				impactDelayRds = (bsEffect.mImpactTime + bsEffect.mLastImpactTime) / 2. / Q.gm.mRoundTime;
				totalDelayRdsTimesConv += impactDelayRds * bsEffect.mBSArray[1];
				
			}
			valuerValue = bsAbilityUse.mAbility.getValuerValue(bsAbilityUse.mFaction);
			if (valuerValue == null) {
				int x = 15;
			}
			defActPortion = 0;
			if (valuerValue[4] + valuerValue[5] * V.mFriendToEnemyHP[bsAbilityUse.mFaction] != 0) {
				// The defensive share is v5*r / (v4 + v5*r), with r from V.mFriendToEnemyHP for
				// the use's faction: v4 = 6, v5 = 2 and r = 2 give 4 / 10 = 0.4. It stays 0 when
				// the denominator is zero.
				defActPortion = valuerValue[5] * V.mFriendToEnemyHP[bsAbilityUse.mFaction] / (valuerValue[4] + valuerValue[5] * V.mFriendToEnemyHP[bsAbilityUse.mFaction]);
			}
			
			totalConverted += abilityUseConv;
			totalDefActPortionTimesConv += defActPortion * abilityUseConv;

			// Only equippable abilities count as action output; the action time of the other
			// abilities still counts when the life span is split below.
			if (bsAbilityUse.mAbility.mAbilityTemplate.mEquippable) {
				totalActionConverted += abilityUseConv;
				totalActionDefActPortionTimesConv += defActPortion * abilityUseConv;
				actionTimeSpentEquippable += bsAbilityUse.getRoundsActionConsumed();
			} else {
				actionTimeSpentNonEquippable += bsAbilityUse.getRoundsActionConsumed();
			}
		}
		
		// Loop through passives.
		for (BattleStatsEffect bsEffect : bsPassives) {
			effectT = bsEffect.mEffect.mEffectTemplate;
			// Effects impacting a shared resource are skipped, as are type-23 effects whose
			// template has no resource index.
			if (effectT.indexOfSharedResourceImpacted() != -1 || (effectT.mEffectType == 23 && effectT.mResourceIndex == -1)) { continue; }
			passiveConv = bsEffect.mBSArray[1];
			impactDelayRds = (bsEffect.mImpactTime + bsEffect.mLastImpactTime) / 2. / Q.gm.mRoundTime;
			totalConverted += passiveConv;
			totalDelayRdsTimesConv += impactDelayRds * passiveConv;
			defActPortion = 0;
			valuerValue = bsEffect.mEffect.getValuerValue(bsEffect.mFaction, bsEffect.mFaction);
			if (valuerValue[4] + valuerValue[5] * V.mFriendToEnemyHP[bsEffect.mFaction] != 0) {
				defActPortion = valuerValue[5] * V.mFriendToEnemyHP[bsEffect.mFaction] / (valuerValue[4] + valuerValue[5] * V.mFriendToEnemyHP[bsEffect.mFaction]);
			}
			totalDefActPortionTimesConv += defActPortion * passiveConv;
		}

		// Calculate OutputRelDelayRds and OutputDefActPortion
		if (totalConverted != 0) {
			// Both averages are weighted by Converted and stay 0 when nothing was converted.
			outputDelayRds = totalDelayRdsTimesConv / totalConverted;
			outputDefActPortion = totalDefActPortionTimesConv / totalConverted;
		}
		
		outputActionDefActPortion = 0;
		if (totalActionConverted != 0) {
			outputActionDefActPortion = totalActionDefActPortionTimesConv / totalActionConverted;
		}
		
		mExtCounterMult = 1;
		if (totalConverted != 0) {
			// The ratio is taken before external counter conversions are added into the total,
			// which is why the addition comes after it.
			mExtCounterMult = (totalConverted + mExtCountersConvTotal) / totalConverted;
		}
		totalConverted += mExtCountersConvTotal;
		
		// Calculate AvgDelayRds and total lifespan
		double lifeSpanDelayRdsTimesLifeSpanRds = 0;
		// Each life's midpoint delay is weighted by its length, with the death capped at the
		// battle end, which gives the average delay of the time alive in rounds.
		mLifeSpanRds = 0;
		for (int i1 = 0; i1 < mUnit.mDeathTimes.size(); i1++) {
			deathTime = mUnit.mDeathTimes.get(i1);
			if (deathTime > Q.mBSBattle.mEndBattleTime) { deathTime = Q.mBSBattle.mEndBattleTime; }
			lifeStartTime = mUnit.mLifeStartTimes.get(i1);
			delay = (deathTime + lifeStartTime) / 2. / Q.gm.mRoundTime;
			span = (deathTime - lifeStartTime) / Q.gm.mRoundTime;
			mLifeSpanRds += span;
			lifeSpanDelayRdsTimesLifeSpanRds += delay * span;
		}
		mLifeSpanDelayRds = 0;
		if (mLifeSpanRds != 0) {
			mLifeSpanDelayRds = lifeSpanDelayRdsTimesLifeSpanRds / mLifeSpanRds;
		}
		
		// Calculate ActualConvPerRound and ActualDefActPerRound
		convPerRound = 0;
		// Equippable output is spread over the share of life that matches the equippable share of
		// action time: 10 rounds of life with 3 equippable and 1 other action round gives 7.5
		// rounds, and 15 converted over that is 2 per round.
		convActionPerRound = 0;
		if (mLifeSpanRds != 0) {
			convPerRound = totalConverted / mLifeSpanRds;
			// Portion of the lifespan spent on equippable ability actions
			double lifeSpanEquippableRds = 0;
			if ((actionTimeSpentEquippable + actionTimeSpentNonEquippable) != 0) {
				lifeSpanEquippableRds = mLifeSpanRds * actionTimeSpentEquippable / (actionTimeSpentEquippable + actionTimeSpentNonEquippable);
			}
			if (lifeSpanEquippableRds != 0) {
				convActionPerRound = totalActionConverted / lifeSpanEquippableRds;
			}
		}
		
		// Set the true values for RelDelay, RelOffAct, RelDefAct, RelActionOffAct, RelActionDefAct
		mDiffSimRelDelayRds = outputDelayRds - mLifeSpanDelayRds;
		// The relative delay is output delay minus life delay. Defensive output is divided by the
		// HP ratio, which getDiffSimActiveValue multiplies back: 10 per round with share 0.4 and
		// ratio 2 gives off 6, def 2, and a value of 6 + 2*2 = 10.
		mDiffSimOffAct = convPerRound * (1 - outputDefActPortion);
		mDiffSimDefAct = convPerRound * outputDefActPortion / V.mFriendToEnemyHP[mUnit.mPermFaction];
		mDiffSimActionOffAct = convActionPerRound * (1 - outputActionDefActPortion);
		mDiffSimActionDefAct = convActionPerRound * outputActionDefActPortion / V.mFriendToEnemyHP[mUnit.mPermFaction];

		// [rel off act] should always be at least as big as [rel action off act]
		if (mDiffSimActionOffAct > mDiffSimOffAct) { mDiffSimActionOffAct = mDiffSimOffAct; }
		// Action output is capped at total output, so the non-action value is never negative from
		// this step.
		if (mDiffSimActionDefAct > mDiffSimDefAct) { mDiffSimActionDefAct = mDiffSimDefAct; }
		
		// Adjust off and def act according to mActionSpentConsSharedResRds and taking into account the predicted average percentage of SharedResource uses that will be action and (1 - that) non-action
		if (mLifeSpanRds * (1 - Q.mBSBattle.mAveragePortionActionSpentConsSharedResRds[mFaction]) != 0) {
			// Action values are scaled by (life - rounds spent on shared-resource uses) / (life *
			// (1 - the faction's average portion)), and the totals move by the same difference so
			// non-action output is unchanged. For example, life 10, 2 rounds spent and average 0.1
			// give a factor of 8/9.
			adjustedActionOffAct = mDiffSimActionOffAct * (mLifeSpanRds - mActionSpentConsSharedResRds) / (mLifeSpanRds * (1 - Q.mBSBattle.mAveragePortionActionSpentConsSharedResRds[mFaction]));
			adjustedActionDefAct = mDiffSimActionDefAct * (mLifeSpanRds - mActionSpentConsSharedResRds) / (mLifeSpanRds * (1 - Q.mBSBattle.mAveragePortionActionSpentConsSharedResRds[mFaction]));
			mDiffSimOffAct += (adjustedActionOffAct - mDiffSimActionOffAct);
			mDiffSimDefAct += (adjustedActionDefAct - mDiffSimActionDefAct);
			mDiffSimActionOffAct = adjustedActionOffAct;
			mDiffSimActionDefAct = adjustedActionDefAct;
		}
		if (Double.isNaN(mDiffSimRelDelayRds) || Double.isInfinite(mDiffSimRelDelayRds)
				|| Double.isNaN(mDiffSimOffAct) || Double.isInfinite(mDiffSimOffAct)
				|| Double.isNaN(mDiffSimDefAct) || Double.isInfinite(mDiffSimDefAct)
				|| Double.isNaN(mDiffSimActionOffAct) || Double.isInfinite(mDiffSimActionOffAct)
				|| Double.isNaN(mDiffSimActionDefAct) || Double.isInfinite(mDiffSimActionDefAct)) {
			int x = 15;
		}
		
		// Calculate mDiffSimSharedResGens and mDiffSimSharedResGenRelDelays
		generated = new double[Q.gm.mResourceDefs.size()][2];
		totalDelayRdsTimesGenAmount = new double[Q.gm.mResourceDefs.size()][2];
		bsEffectsForGen = new Vector<BattleStatsEffect>();
		for (BattleStatsAbilityUse bsAbilityUse : bsAbilityUses) {
			if (bsAbilityUse.mAbility.consumesSharedResource() || bsAbilityUse.mUnderEnemyControl) { continue; }
			bsEffectsForGen.addAll(bsAbilityUse.mBSEffects);
		}
		bsEffectsForGen.addAll(bsPassives);
		
		for (BattleStatsEffect bsEffect : bsEffectsForGen) {
			effectT = bsEffect.mEffect.mEffectTemplate;
			resourceIndex = effectT.indexOfSharedResourceImpacted();
			if (resourceIndex == -1) { continue; }
						
			impactDelayRds = (bsEffect.mImpactTime + bsEffect.mLastImpactTime) / 2. / Q.gm.mRoundTime;
						
			for (BattleStatsAccum bsAccum : bsEffect.mBSAccums) {
				// Only Converted accumulations
				if (bsAccum.mAccumType != 1)  { continue; }
				// Generated amounts are keyed by the permanent faction of the unit accumulated on,
				// and weighted by each accumulation's claim portion.
				factionImpacted = bsAccum.mUnit.mPermFaction;
				amount = bsAccum.mAmount * bsAccum.mClaimPortion;

				generated[resourceIndex][factionImpacted] += amount;
				totalDelayRdsTimesGenAmount[resourceIndex][factionImpacted] += impactDelayRds * amount;
			}
		}

		// Set mDiffSimSharedResGens and mDiffSimSharedResGenRelDelayRds
		mDiffSimSharedResGen = new double[Q.gm.mResourceDefs.size()][2];
		mDiffSimSharedResGenRelDelayRds = new double[Q.gm.mResourceDefs.size()][2];
		for (int i1 = 0; i1 < Q.gm.mResourceDefs.size(); i1++) {
			for (int i2 = 0; i2 < 2; i2++) {
				if (generated[i1][i2] != 0) {
					mDiffSimSharedResGenRelDelayRds[i1][i2] = totalDelayRdsTimesGenAmount[i1][i2] / generated[i1][i2];
				}
				mDiffSimSharedResGenRelDelayRds[i1][i2] -= mLifeSpanDelayRds;
				
				if (mLifeSpanRds != 0) {
					mDiffSimSharedResGen[i1][i2] = generated[i1][i2] / mLifeSpanRds;
				}
			}
		}
	}

	/**
	 * Offensive plus defensive activity, with defensive scaled back by the faction's HP ratio.
	 */
	public double getDiffSimActiveValue() {
		return mDiffSimOffAct + mDiffSimDefAct * V.mFriendToEnemyHP[mUnit.mPermFaction];
	}
	
	public double getDiffSimActionActiveValue() {
		return mDiffSimActionOffAct + mDiffSimActionDefAct * V.mFriendToEnemyHP[mUnit.mPermFaction];
	}

	/**
	 * Total active value minus action active value, computed the same way on both sides.
	 */
	public double getDiffSimNonActionActiveValue() {
		return (mDiffSimOffAct + mDiffSimDefAct * V.mFriendToEnemyHP[mUnit.mPermFaction]) - (mDiffSimActionOffAct + mDiffSimActionDefAct * V.mFriendToEnemyHP[mUnit.mPermFaction]);
	}

	/**
	 * Writes a header with the name, index and faction label, then indents by 2 for the arrays.
	 * Scalars are written only when not close to zero, and the lost-rounds multiplier only when it
	 * differs from 1. The child lists follow, buyables only when present, and the indent is
	 * restored.
	 */
	@Override
	public void bsOutputObject() throws IOException {
		Q.mBSBattle.mLogFileWriter.write("\n");
		Q.mBSBattle.bsOutputIndent();
		Q.mBSBattle.mLogFileWriter.write("O-Unit(" + mUnit.getName() + ", " + mUnit.mIndex + ", " + Q.kFactionLabels[mFaction] + ")");
		Q.mBSBattle.mLogNextLine = true;
		Q.mBSBattle.mLogIndent += 2;
		
		Q.mBSBattle.bsOutputLabeledArray(mBSArray, "BSArray", kBSArrayLabels);
		Q.mBSBattle.mLogNextLine = true;
		Q.mBSBattle.bsOutput3DLabeledArray(mBSArraysByCat, "BSArraysByCat", BattleStatsAccum.kAccumLabels, Q.kFactionLabels, kBSArrayLabels, 1);
		Q.mBSBattle.mLogNextLine = true;

		if (!Q.closeToZero(mResourcesPerRound)) { Q.mBSBattle.bsOutputDoubleArray(mResourcesPerRound, "ResPerRnd"); }
		if (!Q.closeToZero(mDefPassCountersTotal)) { Q.mBSBattle.bsOutputDouble(mDefPassCountersTotal, "DefPassCntrs"); }
		if (!Q.closeToZero(mIntCountersTotal)) { Q.mBSBattle.bsOutputDouble(mIntCountersTotal, "IntCntrs"); }
		if (!Q.closeToZero(mLostRoundsMult - 1)) { Q.mBSBattle.bsOutputDouble(mLostRoundsMult, "LstRndsMlt"); }
		
		if (mBSBuyables != null) { Q.mBSBattle.bsOutputObjectArray(mBSBuyables.toArray(new BattleStatsBuyable[0]), "Buyables"); }
		Q.mBSBattle.bsOutputObjectArray(mBSAbilities.toArray(new BattleStatsAbility[0]), "Abilities");
		Q.mBSBattle.bsOutputObjectArray(mBSBattleAndRandomAbilityUses.toArray(new BattleStatsAbilityUse[0]), "Battle/Random Ability Uses");
		Q.mBSBattle.bsOutputObjectArray(mBSPassives.toArray(new BattleStatsEffect[0]), "Passives");
		Q.mBSBattle.bsOutputObjectArray(mBSEffectsBetweenCombat.toArray(new BattleStatsEffect[0]), "EffectsBetweenCombat");
		
		Q.mBSBattle.mLogIndent -= 2;
		Q.mBSBattle.mLogNextLine = true;
	}
	
	/**
	 * A one-line reference with the name and index only, without the faction or arrays.
	 */
	@Override
	public void bsOutputObjectRef() throws IOException {
		Q.mBSBattle.mLogFileWriter.write("\n");
		Q.mBSBattle.bsOutputIndent();
		Q.mBSBattle.mLogFileWriter.write("OR-Unit(" + mUnit.getName() + ", " + mUnit.mIndex + ")");
	}
	
	
	/**
	 * Reads fields in exactly the order serializeWrite writes them, so adding a field means
	 * changing both methods. The counter effects are read as object pointers rather than lists,
	 * and fields not read here, such as mBSArrayForDiffSim, keep their current values.
	 */
	@Override
	public void serializeRead(DataInput dataInput, MySerializer mySerializer) throws IOException {
		mUnit = (Unit) mySerializer.readObjectPointer(dataInput);
		mFaction = dataInput.readInt();

		mBSBuyables = mySerializer.readObjectList(dataInput, new BattleStatsBuyable());
		mBSAbilities = mySerializer.readObjectList(dataInput, new BattleStatsAbility());
		mBSBattleAndRandomAbilityUses = mySerializer.readObjectList(dataInput, new BattleStatsAbilityUse());
		mBSPassives = mySerializer.readObjectList(dataInput, new BattleStatsEffect());
		mBSEffectsBetweenCombat = mySerializer.readObjectList(dataInput, new BattleStatsEffect());

		mMoveSpeedPreImpactedEffects = mySerializer.readObjectList(dataInput, new Effect());
		mMoveTimeSavedEffects = mySerializer.readObjectList(dataInput, new Effect());
		mMoveTimeSavedAmounts = MySerializer.readDoubleList(dataInput);
		mMoveTimeSavedEnemyControlled = MySerializer.readBooleanList(dataInput);
		mLastMoveSpeedPreAccumTime = dataInput.readDouble();

		mCurStunOrSimilarEffects = mySerializer.readObjectList(dataInput, new BattleStatsEffect());
		mCurStunOrSimilarEffectsStartTimes = MySerializer.readDoubleList(dataInput);
		mAbilityUseAndTravelSpans = MySerializer.readDoubleList(dataInput);
		mLastAccumStunOrSimilar = dataInput.readDouble();

		mBSEffectForIntCounterAccums = (BattleStatsEffect) mySerializer.readObjectPointer(dataInput);
		mBSEffectForExtCounterAccums =  (BattleStatsEffect) mySerializer.readObjectPointer(dataInput);
		mBSEffectForDefPassCounterAccums = (BattleStatsEffect) mySerializer.readObjectPointer(dataInput);
		mExtCounterMult = dataInput.readDouble();

		mDefPassAccumulator = dataInput.readDouble();
		
		mTotalResourceAccumulator = MySerializer.readDoubleArray(dataInput);
		mTotalIdleNotEntangledTime = dataInput.readDouble();
		mSharedResourceGeneration = MySerializer.readDoubleArrayOfDoubleList(dataInput);
		mFriendHPsOnDeath = MySerializer.readListOfDoubleArray(dataInput);

		mResourcesPerRound = MySerializer.readDoubleArray(dataInput);
		mDefPassCountersTotal = dataInput.readDouble();
		mIntCountersTotal = dataInput.readDouble();
		mLostRoundsMult = dataInput.readDouble();
		mExtCountersConvTotal = dataInput.readDouble();
		mBSArray = MySerializer.readDoubleArray(dataInput);
		mBSArraysByCat = MySerializer.read3DDoubleArray(dataInput);

		mDiffSimRelDelayRds = dataInput.readDouble();
		mDiffSimOffAct = dataInput.readDouble();
		mDiffSimDefAct = dataInput.readDouble();
		mDiffSimActionOffAct = dataInput.readDouble();
		mDiffSimActionDefAct = dataInput.readDouble();
		mDiffSimSharedResGen = MySerializer.read2DDoubleArray(dataInput);
		mDiffSimSharedResGenRelDelayRds = MySerializer.read2DDoubleArray(dataInput);
		mLifeSpanRds = dataInput.readDouble();
		mLifeSpanDelayRds = dataInput.readDouble();
		mActionSpentConsSharedResRds = dataInput.readDouble();
	}

	/**
	 * Must mirror serializeRead field for field; every list, array and pointer written here has a
	 * matching read at the same position.
	 */
	@Override
	public void serializeWrite(DataOutput dataOutput, MySerializer mySerializer) throws IOException {
		mySerializer.writeObjectPointer(dataOutput, mUnit);
		dataOutput.writeInt(mFaction);

		mySerializer.writeObjectList(dataOutput, mBSBuyables);
		mySerializer.writeObjectList(dataOutput, mBSAbilities);
		mySerializer.writeObjectList(dataOutput, mBSBattleAndRandomAbilityUses);
		mySerializer.writeObjectList(dataOutput, mBSPassives);
		mySerializer.writeObjectList(dataOutput, mBSEffectsBetweenCombat);

		mySerializer.writeObjectList(dataOutput, mMoveSpeedPreImpactedEffects);
		mySerializer.writeObjectList(dataOutput, mMoveTimeSavedEffects);
		MySerializer.writeDoubleList(dataOutput, mMoveTimeSavedAmounts);
		MySerializer.writeBooleanList(dataOutput, mMoveTimeSavedEnemyControlled);
		dataOutput.writeDouble(mLastMoveSpeedPreAccumTime);
		
		mySerializer.writeObjectList(dataOutput, mCurStunOrSimilarEffects);
		MySerializer.writeDoubleList(dataOutput, mCurStunOrSimilarEffectsStartTimes);
		MySerializer.writeDoubleList(dataOutput, mAbilityUseAndTravelSpans);
		dataOutput.writeDouble(mLastAccumStunOrSimilar);

		mySerializer.writeObjectPointer(dataOutput, mBSEffectForIntCounterAccums);
		mySerializer.writeObjectPointer(dataOutput, mBSEffectForExtCounterAccums);
		mySerializer.writeObjectPointer(dataOutput, mBSEffectForDefPassCounterAccums);
		dataOutput.writeDouble(mExtCounterMult);

		dataOutput.writeDouble(mDefPassAccumulator);
		
		MySerializer.writeDoubleArray(dataOutput, mTotalResourceAccumulator);
		dataOutput.writeDouble(mTotalIdleNotEntangledTime);
		MySerializer.writeDoubleArrayOfDoubleList(dataOutput, mSharedResourceGeneration);
		MySerializer.writeListOfDoubleArray(dataOutput, mFriendHPsOnDeath);
		
		MySerializer.writeDoubleArray(dataOutput, mResourcesPerRound);
		dataOutput.writeDouble(mDefPassCountersTotal);
		dataOutput.writeDouble(mIntCountersTotal);
		dataOutput.writeDouble(mLostRoundsMult);
		dataOutput.writeDouble(mExtCountersConvTotal);
		MySerializer.writeDoubleArray(dataOutput, mBSArray);
		MySerializer.write3DDoubleArray(dataOutput, mBSArraysByCat);

		dataOutput.writeDouble(mDiffSimRelDelayRds);
		dataOutput.writeDouble(mDiffSimOffAct);
		dataOutput.writeDouble(mDiffSimDefAct);
		dataOutput.writeDouble(mDiffSimActionOffAct);
		dataOutput.writeDouble(mDiffSimActionDefAct);
		MySerializer.write2DDoubleArray(dataOutput, mDiffSimSharedResGen);
		MySerializer.write2DDoubleArray(dataOutput, mDiffSimSharedResGenRelDelayRds);
		dataOutput.writeDouble(mLifeSpanRds);
		dataOutput.writeDouble(mLifeSpanDelayRds);
		dataOutput.writeDouble(mActionSpentConsSharedResRds);
	}
}
