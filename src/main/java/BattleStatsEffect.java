/*
 * Records battle statistics for one effect instance and credits its outcomes to the claims that
 * feed it. One of the init methods sets the kind, faction, owning unit and impact time, then links
 * claims through BattleStatsClaim. The accum methods then split each measured outcome among the
 * incoming claims, adding accums to the claim outputs, to the diff-sim lists and to the impacted
 * unit's counter effects. endQuestCalcs folds every accum into per-category arrays and a 23-slot
 * summary with ratios against the effect's valuer value. serializeRead and serializeWrite persist
 * the fields in one matching order.
 */
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

public class BattleStatsEffect extends BattleStatsClaimable implements Serializable, MySerializable, BattleStatsInterface {
	/**
	 * Labels for mBSArray slots in the log output; there are 15 entries and slots 7 to 10 have
	 * none, while the arrays built in endQuestCalcs hold 23 slots.
	 */
	static final String kBSArrayLabels[] = {"Initial", "Converted", "ValuerConv", "ConvDivVal", "DelayCmp", "OtherCmp", "TimesCmp", null, null, null, null, "ValuerValue", "DivLSVal", "DivConsValTimesDelay", "DivConsValTimesCmp"};

	/**
	 * Values for mType; each init method sets exactly one of them and bsOutputObject maps them to
	 * printable names.
	 */
	static final int kTypePassive = 0;
	static final int kTypeEffectBetweenCombat = 1;
	static final int kTypeAbilityEffect = 2;
	static final int kTypeImpactEffect = 3;
	static final int kTypeSubEffect = 4;
	static final int kTypeFakeEffect = 5;

	/**
	 * Null for sacrifice and counter records, so code that reads it must check first, as
	 * getTargetFaction, endQuestCalcs and the output methods do.
	 */
	Effect mEffect;
	int mType;
	BattleStatsAbilityUse mBSAbilityUse;
	/**
	 * Set to true only by initBattleStatsCounterEffect.
	 */
	boolean mIsCounter;

	/**
	 * Set only by the passive and impact inits; when null, getTargetFaction falls back to the
	 * effect or to the opposite faction.
	 */
	Unit mImpactedUnit;
	/**
	 * Game time at init; counter records use 0 and sub-effects leave it at its default.
	 */
	double mImpactTime;
	double mLastImpactTime;

	//filled in by endQuestCalcs
	double[] mBSArray;
	/**
	 * Filled from mBSAccumsForDiffSim with no merging across categories; only slots 4 and 5 are
	 * normalised, by slot 1.
	 */
	double[] mBSArrayForDiffSim;

	/**
	 * Allocated as [8][2][23] by endQuestCalcs.
	 */
	double[][][] mBSArraysByCat; //first index = AccumType.  second = target faction. third index is BSEffect array index

	//[resource index][affected faction] = Vector<Double>.  The index into the vector is the rounded time
	Vector<Double>[][] mSharedResourceGains;

	//only applicable for summon effects (or passive effects that include a summon effect)
	Vector<Unit> mSummonedUnits;


	/**
	 * The back-link from the Effect lets applyEffectAdjustClaims reach this record when the effect
	 * acts later as a residual; the unit is both owner and impacted unit, and the record starts
	 * from its own reflexive claim only.
	 */
	public void initBattleStatsPassiveEffect(Effect newEffectObj, Unit impactedUnit, boolean isEffectBetweenCombat) {
		mEffect = newEffectObj;
		if (isEffectBetweenCombat) {
			mType = kTypeEffectBetweenCombat;
		} else {
			mType = kTypePassive;
		}
		mEffect.mBSEffect = this;
		mFaction = impactedUnit.mPermFaction;
		mOwningUnit = impactedUnit;
		mImpactedUnit = impactedUnit; //this is really kinda the same as mOwningUnit but to keep functions independent just use mImpactedUnit
		mImpactTime = Q.mBattle.mGameTime;

		BattleStatsClaim.giveReflexiveClaim(this);
	}

	/**
	 * Leaves mImpactedUnit null and does not set a back-link on the Effect. Reflexive claims are
	 * given before the ability use's claims are propagated in; an extra not-on-base claim is added
	 * when the ability sits inside a buyable whose template has a positive multipliable portion.
	 */
	public void initBattleStatsAbilityUseEffect(Effect newEffectObj, BattleStatsAbilityUse fromBSAbilityUse) {
		mEffect = newEffectObj;
		mType = kTypeAbilityEffect;
		mBSAbilityUse = fromBSAbilityUse;

		mFaction = fromBSAbilityUse.mFaction;
		mOwningUnit = fromBSAbilityUse.mOwningUnit;
		mImpactTime = Q.mBattle.mGameTime;

		BattleStatsClaim.giveReflexiveClaim(this);

		if (fromBSAbilityUse.mAbility.mInsideBuyable != null && fromBSAbilityUse.mAbility.mInsideBuyable.mBuyableTemplate.mAbilityMultipliablePortion > 0) {
			BattleStatsClaim.giveReflexiveClaimNotOnBase(this, fromBSAbilityUse.mAbility.mInsideBuyable.mBuyableTemplate.mAbilityMultipliablePortion);
		}

		BattleStatsClaim.propagateClaims(fromBSAbilityUse, this);
	}
	/**
	 * Builds a record with no Effect for a sacrifice: it takes the ability use's faction, owner
	 * and claims, and with mImpactedUnit null its target faction becomes 1 - mFaction.
	 */
	public void initBattleStatsAbilitySacrificeEffect(BattleStatsAbilityUse fromBSAbilityUse) {
		mEffect = null;
		mType = kTypeFakeEffect;
		mBSAbilityUse = fromBSAbilityUse;

		mFaction = fromBSAbilityUse.mFaction;
		mOwningUnit = fromBSAbilityUse.mOwningUnit;
		mImpactTime = Q.mBattle.mGameTime;

		BattleStatsClaim.giveReflexiveClaim(this);
		BattleStatsClaim.propagateClaims(fromBSAbilityUse, this);
	}

	/**
	 * Faction and owner come from the source effect, while the impacted unit is the target. A
	 * sub-effect gets its own record, which this object does not keep; it is reachable only
	 * through that sub-effect's mBSEffect link.
	 */
	public void initBattleStatsImpactEffect(Effect newEffectObj, BattleStatsEffect fromBSEffect, Unit impactedUnit) {
		mEffect = newEffectObj;
		mType = kTypeImpactEffect;

		mFaction = fromBSEffect.mFaction;
		mOwningUnit = fromBSEffect.mOwningUnit;
		mImpactedUnit = impactedUnit;
		mImpactTime = Q.mBattle.mGameTime;

		mEffect.mBSEffect = this;

		BattleStatsClaim.propagateClaims(fromBSEffect, this);

		if (mEffect.mSubEffect != null) {
			BattleStatsEffect bsSubEffect = new BattleStatsEffect();
			bsSubEffect.initBattleStatsSubEffect(mEffect.mSubEffect, this);
		}
	}
	/**
	 * Takes only claims propagated from its parent, with no reflexive claim; impact time and
	 * impacted unit stay at their defaults.
	 */
	public void initBattleStatsSubEffect(Effect newEffectObj, BattleStatsEffect fromBSEffect) {
		mEffect = newEffectObj;
		mType = kTypeSubEffect;

		mFaction = fromBSEffect.mFaction;
		mOwningUnit = fromBSEffect.mOwningUnit;

		mEffect.mBSEffect = this;

		BattleStatsClaim.propagateClaims(fromBSEffect, this);
	}

	/**
	 * Counter records get no claims at all; the accum methods add to them directly through the
	 * unit's ext/int counter fields.
	 */
	public void initBattleStatsCounterEffect(BattleStatsUnit fromBSUnit) {
		mEffect = null; //we don't think of counters as having effects
		mType = kTypeFakeEffect;
		mOwningUnit = fromBSUnit.mUnit;
		mImpactTime = 0;
		mFaction = fromBSUnit.mUnit.mPermFaction;

		mIsCounter = true;
	}

	//accum effect between combat
	public void accumEffectBetweenCombat(Unit impactedUnit) {
		switch (mEffect.mEffectTemplate.mEffectType) {
		case 23:
			if (mEffect.mEffectTemplate.mResourceIndex == -1) {
				if (mEffect.mEffectTemplate.mStartOrMaxOrBoth == 1) { //max only: nothing to accum
				} else {
					double amtAdjusted = Effect.applyAdjust(impactedUnit.mStartHP, mEffect.mFloats[0], mEffect.mEffectTemplate.mAddOrMultOrDivOrSet, true);
					double adjustAmt = amtAdjusted - impactedUnit.mStartHP;
					accumHealthAdjust(impactedUnit, adjustAmt, null, false); //without an actual other-unit impact the other unit is null
				}
			} else {
				if (mEffect.mEffectTemplate.mStartOrMaxOrBoth == 1) { //max only: nothing to accum
				} else {
					double amtAdjusted = Effect.applyAdjust(impactedUnit.mStartResources[mEffect.mEffectTemplate.mResourceIndex], mEffect.mFloats[0], mEffect.mEffectTemplate.mAddOrMultOrDivOrSet, true);
					double adjustAmt = amtAdjusted - impactedUnit.mStartResources[mEffect.mEffectTemplate.mResourceIndex];
					accumResourceAdjust(impactedUnit, mEffect.mEffectTemplate.mResourceIndex, adjustAmt);
				}
			}
			break;
		default:
		}
	}

	/**
	 * Collects the active type-17 residuals on both units that match this effect and chains their
	 * factors into one multiplier, crediting each residual's claims with its share. Friendliness
	 * comes from the effect's own sign unless both units are known, in which case it compares
	 * faction against permanent faction.
	 */
	public void applyEffectAdjustClaims(Unit impactedUnit, Unit adjustImpactedUnit) {
		boolean isFriendly = mEffect.isPositiveEffect();
		boolean isHostile = mEffect.isNegativeEffect();
		if (adjustImpactedUnit != null && impactedUnit != null) {
			isFriendly = (impactedUnit.mFaction == adjustImpactedUnit.mPermFaction);
			isHostile = (impactedUnit.mFaction != adjustImpactedUnit.mPermFaction);
		}
		boolean isDamaging = mEffect.isDamaging();

		//go one by one for effect.  if there are multiple we need to use their multiple amounts and not just whatever the first one says
		Vector<Effect> foundEffects = new Vector<Effect>();
		if (impactedUnit != null) {
			// Residuals on the impacted unit count only when mGivenOrTaken is 0.
			for (Effect residual: impactedUnit.mResiduals) {
				EffectT residualT = residual.mEffectTemplate;

				//check for some basics
				if (residualT.mEffectType != 17)
					continue;
				if (residualT.mGivenOrTaken != 0)
					continue;
				if (residual.mInactive)
					continue;
				// mBothOrFriendlyOrHostile: 0 always passes, 1 needs a friendly context and 2 a
				// hostile one.
				if ((residualT.mBothOrFriendlyOrHostile == 0)
						|| (residualT.mBothOrFriendlyOrHostile == 1 && isFriendly)
						|| (residualT.mBothOrFriendlyOrHostile == 2 && isHostile)) {
					//proceed
				} else {
					continue;
				}

				// Non-damaging effects always pass; damaging ones pass only if the residual
				// includes damage.
				if (!isDamaging || residualT.mIncludeDamage && isDamaging) {
					//proceed
				} else {
					continue;
				}

				//finally, check if its given info fits
				int index1 = GameMod.findIntInVector(residualT.mElementAffectedIndex, mEffect.mEffectTemplate.mTotalElementIndexes);
				if (index1 != -1 || residualT.mElementAffectedIndex == -1) {
					//proceed
				} else {
					continue;
				}

				foundEffects.add(residual);
			}
		}

		if (adjustImpactedUnit != null) {
			// Residuals on the adjusting unit count only when mGivenOrTaken is 1; the other
			// filters are the same as above.
			for (Effect residual: adjustImpactedUnit.mResiduals) {
				EffectT residualT = residual.mEffectTemplate;

				//check for some basics
				if (residualT.mEffectType != 17)
					continue;
				if (residualT.mGivenOrTaken != 1)
					continue;
				if (residual.mInactive)
					continue;
				if ((residualT.mBothOrFriendlyOrHostile == 0)
						|| (residualT.mBothOrFriendlyOrHostile == 1 && isFriendly)
						|| (residualT.mBothOrFriendlyOrHostile == 2 && isHostile)) {
					//proceed
				} else {
					continue;
				}

				if (!isDamaging || residualT.mIncludeDamage && isDamaging) {
					//proceed
				} else {
					continue;
				}

				//finally, check if its given info fits
				int index1 = GameMod.findIntInVector(residualT.mElementAffectedIndex, mEffect.mEffectTemplate.mTotalElementIndexes);
				if (index1 != -1 || residualT.mElementAffectedIndex == -1) {
					//proceed
				} else {
					continue;
				}

				foundEffects.add(residual);
			}
		}

		float oldMultAmount;
		float multAmount = 1;
		// Each residual's claim share is its step's gain as a part of the running total: from 1 to
		// 1.5, tempMult is 1.5 and (1.5 - 1) / 1.5 = 1/3 goes to that residual's claims. A
		// near-zero step is replaced by oldMultAmount / 1000, so later ratios never divide by
		// zero.
		for (Effect residual: foundEffects) {
			oldMultAmount = multAmount;
			multAmount = Effect.applyAdjust(multAmount, residual.mFloats[0], residual.mEffectTemplate.mAddOrMultOrDivOrSet, true);
			if (Q.closeToZero(multAmount)) {
				multAmount = oldMultAmount / 1000;
			}

			if (multAmount != oldMultAmount && multAmount != 0) {
				double tempMult = multAmount / oldMultAmount;
				double multToClaimPortion = (tempMult - 1) / tempMult; //share of the result credited to the adjusting effect

				// Needs residual.mBSEffect to be set, which only the passive, impact and
				// sub-effect inits do.
				Vector<BattleStatsClaim> adjustClaims = residual.mBSEffect.mClaimsIn;
				BattleStatsClaim.generateAppliedClaims(adjustClaims, multToClaimPortion, this);
			}
		}

	}

	/**
	 * Adds one summon accum per summoned unit per claim, to both of the claim output's lists. Base
	 * claims use the shared base amount in place of their own portion, and zero portions are
	 * skipped.
	 */
	public void accumSummon(Vector<Unit> summonedUnits) {
		//first get claims portions, base and all
		BattleStatsClaim.adjustClaimAmounts(mClaimsIn);
		double baseAmount = BattleStatsClaim.getBaseClaimAmount(mClaimsIn);

		//accum actual summonings
		for (Unit summonedUnit: summonedUnits) {
			for (BattleStatsClaim bsClaim: mClaimsIn) {
				double portion = bsClaim.mClaimPortionAdjusted;
				if (bsClaim.mIsClaimOnBase) {
					portion = baseAmount;
				}

				if (portion != 0) {
					bsClaim.mBSClaimOut.addAccumToBoth(BattleStatsAccum.getSummonAccum(summonedUnit, portion));
				}
			}
		}
	}

	public void accumStunOrSimilar(Unit stunUnit, double startTime, boolean fromEnemyControl) {
		//we need to split this unit's area into sections.  mark the last accum time, go no further than now, refer to mActionStatus then
		int actionStatus = stunUnit.mActionStatus;

		// Clamps the interval to start no earlier than the unit's last stun accumulation, so
		// overlapping calls do not count the same time twice; an empty or reversed interval
		// returns at once.
		if (stunUnit.mBSUnit.mLastAccumStunOrSimilar > startTime) {
			startTime = stunUnit.mBSUnit.mLastAccumStunOrSimilar;
		}

		double endTime = Q.mBattle.mGameTime;

		if (startTime >= endTime)
			return;

		//first get claims portions, base and all
		BattleStatsClaim.adjustClaimAmounts(mClaimsIn);

		// The accum type comes from the effect type and the unit's action status. Type 9 with
		// status 0 to 3 uses 7. Type 7 with status 0 to 3 uses 2. Other types use 3 for status 0
		// or 1 and 2 for status 2. Any status not listed, such as 4, leaves dontSkip false and
		// nothing is recorded.
		int accumType = 2; //preAction
		boolean dontSkip = false;
		if (mEffect.mEffectTemplate.mEffectType == 9) {
			switch (actionStatus) {
			case 0:
			case 1:
			case 2:
			case 3:
				accumType = 7;
				dontSkip = true;
				break;
			case 5:
			case 6:
				dontSkip = false;
				break;
			}
		} else if (mEffect.mEffectTemplate.mEffectType == 7) {
			switch (actionStatus) {
			case 0:
			case 1:
			case 2:
			case 3:
				accumType = 2;
				dontSkip = true;
				break;
			case 5:
			case 6:
				dontSkip = false;
				break;
			}
		} else {
			switch (actionStatus) {
			case 0:
			case 1:
				accumType = 3;
				dontSkip = true;
				break;
			case 2:
				accumType = 2;
				dontSkip = true;
				break;
			case 3:
			case 5:
			case 6:
				dontSkip = false;
				break;
			}
		}

		//depending on action status do things.  if it's not applicable don't do anything of course
		if (dontSkip) {
			double fullClaim = 0;
			double baseAmount = BattleStatsClaim.getBaseClaimAmount(mClaimsIn);
			// fullClaim sums the portions of claims whose output the stunned unit owns, outside
			// enemy control. Every other claim also gets a copy in its diff-sim list.
			for (BattleStatsClaim bsClaim: mClaimsIn) {
				double portion = bsClaim.mClaimPortionAdjusted;
				if (bsClaim.mIsClaimOnBase) {
					portion = baseAmount;
				}

				// Uses closeToZero here, whereas the other accum methods skip only exact zeros.
				if (!Q.closeToZero(portion)) {
					bsClaim.mBSClaimOut.mBSAccums.add(BattleStatsAccum.getStunOrSimilarAccum(stunUnit, startTime, endTime, accumType, fromEnemyControl, portion 
							));
					if (stunUnit.mBSUnit.ownsClaimable(bsClaim.mBSClaimOut) && !fromEnemyControl) {
						fullClaim += portion;
					} else {
						bsClaim.mBSClaimOut.mBSAccumsForDiffSim.add(BattleStatsAccum.getStunOrSimilarAccum(stunUnit, startTime, endTime, accumType, fromEnemyControl, portion
								));
					}
				}
			} //SOMEDAY TODOLOW maybe we should break these up into time intervals.  simply doing startTime to now won't take time changes into effect

			// Counter accums take the rest: with fullClaim 0.25, ext gets -0.75 and int gets
			// -0.25, a total of -1 across the unit's counters. Under enemy control no counter
			// accums are added.
			if (!fromEnemyControl) {
				stunUnit.mBSUnit.mBSEffectForExtCounterAccums.mBSAccums.add(BattleStatsAccum.getStunOrSimilarAccum(stunUnit, startTime, endTime, accumType, false, -(1 - fullClaim))); 
				stunUnit.mBSUnit.mBSEffectForIntCounterAccums.mBSAccums.add(BattleStatsAccum.getStunOrSimilarAccum(stunUnit, startTime, endTime, accumType, false, -fullClaim));
			}
		}
	}

	/**
	 * Uses the same claim split as accumStunOrSimilar, applied to move-time-saved accums; there is
	 * no interval clamp and no action-status filter.
	 */
	public void accumMoveTimeSaved(double timeSaved, double lastPathTime, Unit impactedUnit, boolean teleport, boolean fromEnemyControl) {
		BattleStatsClaim.adjustClaimAmounts(mClaimsIn);

		double fullClaim = 0;
		double baseAmount = BattleStatsClaim.getBaseClaimAmount(mClaimsIn);
		for (BattleStatsClaim bsClaim: mClaimsIn) {
			double portion = bsClaim.mClaimPortionAdjusted;
			if (bsClaim.mIsClaimOnBase) {
				portion = baseAmount;
			}

			if (portion != 0) {
				bsClaim.mBSClaimOut.mBSAccums.add(BattleStatsAccum.getMoveTimeSavedAccum(impactedUnit, timeSaved, lastPathTime, teleport, fromEnemyControl, portion 
						));
				if (impactedUnit.mBSUnit.ownsClaimable(bsClaim.mBSClaimOut) && !fromEnemyControl) {
					fullClaim += portion;
				} else {
					bsClaim.mBSClaimOut.mBSAccumsForDiffSim.add(BattleStatsAccum.getMoveTimeSavedAccum(impactedUnit, timeSaved, lastPathTime, teleport, fromEnemyControl, portion
						));
				}
			}
		}

		if (!fromEnemyControl) {
			impactedUnit.mBSUnit.mBSEffectForExtCounterAccums.mBSAccums.add(BattleStatsAccum.getMoveTimeSavedAccum(impactedUnit, timeSaved, lastPathTime, teleport, false, -(1 - fullClaim))); 
			impactedUnit.mBSUnit.mBSEffectForIntCounterAccums.mBSAccums.add(BattleStatsAccum.getMoveTimeSavedAccum(impactedUnit, timeSaved, lastPathTime, teleport, false, -fullClaim));
		}
	}

	/**
	 * Has no enemy-control flag, so ownership alone decides fullClaim, and the counter accums are
	 * always added.
	 */
	public void accumEnemyControlAbilityUseConsumption(Unit impactedUnit, Ability useAbility, double endTime) {
		BattleStatsClaim.adjustClaimAmounts(mClaimsIn);

		double fullClaim = 0;
		double baseAmount = BattleStatsClaim.getBaseClaimAmount(mClaimsIn);
		for (BattleStatsClaim bsClaim: mClaimsIn) {
			double portion = bsClaim.mClaimPortionAdjusted;
			if (bsClaim.mIsClaimOnBase) {
				portion = baseAmount;
			}

			if (portion != 0) {
				bsClaim.mBSClaimOut.mBSAccums.add(BattleStatsAccum.getEnemyControlAccum(impactedUnit, useAbility, endTime, portion 
						));
				if (impactedUnit.mBSUnit.ownsClaimable(bsClaim.mBSClaimOut)) {
					fullClaim += portion;
				} else {
					bsClaim.mBSClaimOut.mBSAccumsForDiffSim.add(BattleStatsAccum.getEnemyControlAccum(impactedUnit, useAbility, endTime, portion
						));
				}
			}
		}

		impactedUnit.mBSUnit.mBSEffectForExtCounterAccums.mBSAccums.add(BattleStatsAccum.getEnemyControlAccum(impactedUnit, useAbility, endTime, -(1 - fullClaim))); 
		impactedUnit.mBSUnit.mBSEffectForIntCounterAccums.mBSAccums.add(BattleStatsAccum.getEnemyControlAccum(impactedUnit, useAbility, endTime, -fullClaim));
	}

	/**
	 * Checks the impacted unit first, then the effect, then takes the other of the two factions (0
	 * and 1).
	 */
	public int getTargetFaction() {
		if (mImpactedUnit != null)
			return mImpactedUnit.mPermFaction;
		else if (mEffect != null)
			return mEffect.getAffectedFaction();
		else
			return 1 - mFaction;
	}

	/**
	 * Buckets gains by game time rounded to a whole number and pads with zeros as needed:
	 * actionTime 3.6 gives index 4, so a vector of size 2 grows to 5 entries before 4 gets the
	 * amount. amountFaction must be 0 or 1.
	 */
	public void addSharedResourceGain(int resourceIndex, int amountFaction, double amount, double actionTime) {
		if (mSharedResourceGains == null) {
			mSharedResourceGains = new Vector[Q.gm.mResourceDefs.size()][2];

			for (int i = 0; i < Q.gm.mResourceDefs.size(); i++) {
				for (int j = 0; j < 2; j++) {
					mSharedResourceGains[i][j] = new Vector<Double>();
				}
			}
		}

		Vector<Double> secondaryVector = mSharedResourceGains[resourceIndex][amountFaction];
		int i = (int) Math.round(actionTime);
		while (i >= secondaryVector.size()) {
			secondaryVector.add(0.0);
		}

		double d = secondaryVector.get(i) + amount;
		secondaryVector.set(i, d);
	}

	public void addSummoningsToList(Vector<Unit> summonedUnits) {
		// An empty list returns early, so mSummonedUnits stays null until a non-empty call.
		if (summonedUnits.size() == 0)
			return;

		if (mSummonedUnits == null)
			mSummonedUnits = new Vector<Unit>();

		mSummonedUnits.addAll(summonedUnits);
	}

	/**
	 * Rebuilds all three arrays from scratch on each call, so it must run after all accums are in.
	 * Each accum writes into this object's arrays through applyAccumToEffectOutValues, and the
	 * flag selects the diff-sim set.
	 */
	public void endQuestCalcs() {
		mBSArray = new double[23];
		mBSArrayForDiffSim = new double[23];
		mBSArraysByCat = new double[8][2][23];

		//go through its accums while applying accum data to the effect object as a whole
		for (BattleStatsAccum bsAccum: mBSAccums) {
			bsAccum.applyAccumToEffectOutValues(this, false);
		}

		for (BattleStatsAccum bsAccum: mBSAccumsForDiffSim) {
			bsAccum.applyAccumToEffectOutValues(this, true);
		}

		//collapse all the category types into the main array
		int targetFaction = getTargetFaction();
		// Slot 3 of each category is slot 1 over slot 2. Raw slots 4 and 5 are summed into the
		// main array before being divided by that category's slot 1, so the main slots become
		// averages weighted by slot 1. For example, category sums 10/20 and 30/120 give a main
		// value of 140/40 = 3.5, with category values 2 and 4.
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 2; j++) {
				if (mBSArraysByCat[i][j][2] != 0) {
					mBSArraysByCat[i][j][3] = mBSArraysByCat[i][j][1] / mBSArraysByCat[i][j][2];
				}

				mBSArray[1] += mBSArraysByCat[i][j][1];
				mBSArray[2] += mBSArraysByCat[i][j][2];
				mBSArray[4] += mBSArraysByCat[i][j][4];
				mBSArray[5] += mBSArraysByCat[i][j][5];

				if (mBSArraysByCat[i][j][1] != 0) {
					mBSArraysByCat[i][j][4] /= mBSArraysByCat[i][j][1];
					mBSArraysByCat[i][j][5] /= mBSArraysByCat[i][j][1];
				}

				mBSArray[6] += mBSArraysByCat[i][j][6];
			}
		}

		if (mEffect != null) {
			// Replaces the summed slot 2 with the valuer value for this record's faction whenever
			// an Effect exists.
			mBSArray[2] = mEffect.getValuerValue(mFaction, targetFaction)[1];
		}

		if (mBSArray[1] != 0) {
			mBSArray[4] /= mBSArray[1];
			mBSArray[5] /= mBSArray[1];
		}

		if (mBSArray[2] != 0) {
			mBSArray[3] = mBSArray[1] / mBSArray[2];
		}

		//no claims stuff for diff sim array, just get case by case individual values
		if (mBSArrayForDiffSim[1] != 0) {
			mBSArrayForDiffSim[4] /= mBSArrayForDiffSim[1];
			mBSArrayForDiffSim[5] /= mBSArrayForDiffSim[1];
		}

		if (mEffect != null) {
			if (mEffect.getValuerValue(mOwningUnit.mPermFaction, targetFaction) == null) {
				int x = 5;
			}
			// Slot 11 uses the owning unit's permanent faction, not mFaction. Its sign follows
			// slot 1: converted -6 with valuer 3 makes slot 11 -3 and slot 12 2. Slots 13 and 14
			// then scale by slot 4, and by slots 4 and 5.
			mBSArray[11] = mEffect.getValuerValue(mOwningUnit.mPermFaction, targetFaction)[0];
			if (mBSArray[1]*mBSArray[11] < 0) { //keep the value's sign in line with the converted amount
				mBSArray[11] = -mBSArray[11];
			}

			if (mBSArray[11] != 0) {
				mBSArray[12] = mBSArray[1] / mBSArray[11];
				mBSArray[13] = mBSArray[1] * mBSArray[4] / mBSArray[11];
				mBSArray[14] = mBSArray[1] * mBSArray[4] * mBSArray[5] / mBSArray[11];
			}
		}
	}

	/**
	 * Sums only over mBSAccums; the diff-sim accums are not counted.
	 */
	public double getLostRoundsFromAccums(boolean pointOnlyPortion) {
		double valueOfLostRounds = 0;

		for (BattleStatsAccum bsAccum: mBSAccums) {
			valueOfLostRounds += bsAccum.getLostRounds(this, pointOnlyPortion);
		}

		return valueOfLostRounds;
	}

	//debug log output
	@Override
	public void bsOutputObject() throws IOException {
		Q.mBSBattle.mLogFileWriter.write("\n"); Q.mBSBattle.bsOutputIndent();
		
		String typeString = "Effect";
		switch (mType) {
		case kTypePassive: typeString = "Passive"; break;
		case kTypeEffectBetweenCombat: typeString = "EffectBetweenCombat"; break;
		case kTypeAbilityEffect: typeString = "AbilityEffect"; break;
		case kTypeImpactEffect: typeString = "ImpactEffect"; break;
		case kTypeSubEffect: typeString = "SubEffect"; break;
		case kTypeFakeEffect: typeString = "FakeEffect"; break;
		}
		
		if (mEffect == null)
			Q.mBSBattle.mLogFileWriter.write("O-" + typeString + "(null, -1)");
		else {
			String effectName = mEffect.getLongDescription().mString;
			if (mEffect.mEffectTemplate.mInsideBuyableT != null)
				effectName += " (" + mEffect.mEffectTemplate.mSourceName + ")";
			
			Q.mBSBattle.mLogFileWriter.write("O-" + typeString + "((" + effectName + "), " + mEffect.mID + ")");
		}
		
		Q.mBSBattle.mLogNextLine = true;
		
		Q.mBSBattle.mLogIndent += 2;
		Q.mBSBattle.bsOutputLabeledArray(mBSArray, "BSArray", kBSArrayLabels);
		Q.mBSBattle.mLogNextLine = true;
		Q.mBSBattle.bsOutput3DLabeledArray(mBSArraysByCat, "BSArraysByCat", BattleStatsAccum.kAccumLabels, Q.kFactionLabels, kBSArrayLabels, 1);
		Q.mBSBattle.mLogIndent -= 2;
		Q.mBSBattle.mLogNextLine = true;
	}	
	
	@Override
	public void bsOutputObjectRef() throws IOException {
		Q.mBSBattle.mLogFileWriter.write("\n"); Q.mBSBattle.bsOutputIndent();
		if (mEffect == null)
			Q.mBSBattle.mLogFileWriter.write("OR-Effect(null, -1)");
		else
			Q.mBSBattle.mLogFileWriter.write("OR-Effect(" + mEffect.getLongDescription() + ", " + mEffect.mID + ")");
	}
	
	@Override
	public void serializeRead(DataInput s, MySerializer ms) throws IOException {
		super.serializeRead(s, ms);
		mEffect = (Effect)ms.readObjectPointer(s);
		mType = s.readInt();
		mBSAbilityUse = (BattleStatsAbilityUse)ms.readObjectPointer(s);
		mIsCounter = MySerializer.readBoolean(s);
		mImpactedUnit = (Unit)ms.readObjectPointer(s);
		mImpactTime = s.readDouble();
		mLastImpactTime = s.readDouble();
		mBSArray = MySerializer.readDoubleArray(s);
		mBSArrayForDiffSim = MySerializer.readDoubleArray(s);
		mBSArraysByCat = MySerializer.read3DDoubleArray(s);
		mSharedResourceGains = MySerializer.readDoubleArrayOfDoubleList(s);
		mSummonedUnits = ms.readObjectList(s, new Unit());
	}
	
	@Override
	public void serializeWrite(DataOutput s, MySerializer ms) throws IOException {
		super.serializeWrite(s, ms);
		ms.writeObjectPointer(s, mEffect);
		s.writeInt(mType);
		ms.writeObjectPointer(s, mBSAbilityUse);
		MySerializer.writeBoolean(s, mIsCounter);
		ms.writeObjectPointer(s, mImpactedUnit);
		s.writeDouble(mImpactTime);
		s.writeDouble(mLastImpactTime);
		MySerializer.writeDoubleArray(s, mBSArray);
		MySerializer.writeDoubleArray(s, mBSArrayForDiffSim);
		MySerializer.write3DDoubleArray(s, mBSArraysByCat);
		MySerializer.writeDoubleArrayOfDoubleList(s, mSharedResourceGains);
		ms.writeObjectList(s, mSummonedUnits);
	}
}
