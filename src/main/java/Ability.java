/*
 * Holds one usable instance of an ability: its own copy of the template's float parameters, its
 * list of effects, its cooldown and readiness state, and two per-faction valuer arrays.
 * `applyAbility` first fixes the target location. It then follows any chain of targets, either
 * recursively or through a delayed battle event, and finally hits every unit in a radius or picks
 * units by the template's target type; each hit runs every `Effect` in list order through
 * `applyEffects`. `getAffectedUnits` repeats the same selection without applying anything. The
 * `canTarget`/`canImpact`/`canTeleportTarget` methods return null or a refusal message, and
 * `serializeRead` must consume fields in exactly the order `serializeWrite` emits them.
 */
import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

public class Ability extends GameModItem implements Serializable, MySerializable {

	/**
	 * Values matched against `mAbilityTemplate.mTargetType`: the first three aim at a single
	 * chosen unit, `kTargetSelfOnly` always hits the caster, and the last three sweep every live
	 * unit in the battle.
	 */
	public static final int kTargetAny = 0;
	public static final int kTargetEnemiesOnly = 1;
	public static final int kTargetFriendsOnly = 2;
	public static final int kTargetSelfOnly = 3;
	public static final int kTargetAllEnemies = 4;
	public static final int kTargetAllFriends = 5;
	public static final int kTargetAllUnits = 6;

	/**
	 * Slot numbers in the inherited `mFloats` array; the `kIndexCount` fixed slots are followed by
	 * one cost slot per resource, so resource r lives at 7 + r.
	 */
	public static final int kIndexCount = 7;
	public static final int kIndexCooldownTime = 0;
	public static final int kIndexTimeCost = 1;
	public static final int kIndexSacrificeHP = 2;
	public static final int kIndexUses = 3;
	public static final int kIndexRange = 4;
	public static final int kIndexRadius = 5;
	public static final int kIndexChainRange = 6;

	public static final int kIndexResourceCostStart = 7;	// Add resource index

	public int mID;
	public int mIndex;

	public AbilityT mAbilityTemplate;
	public Vector<Effect> mEffects;

	/**
	 * Battle game time at which the running cooldown ends; `startCooldown` sets it and
	 * `updateCooldownEndTimeForResurrect` can push it later.
	 */
	public double mCooldownEndTime;
	public int mUsesRemaining;
	public boolean mPauseWhenReady;
	public double mLastPauseTime;

	public boolean mIsReady;
	public double mTimeBecameReady;
	public long mRealTimeAbilityAdded;
	/**
	 * Effects of the teleport, summoning and resurrection types, filled in by `clone`; if several
	 * effects share a type, the last one in the list wins.
	 */
	public Effect mTeleportEffect;
	public Effect mSummonEffect;
	public Effect mResurrectionEffect;

	public Buyable mInsideBuyable;
	public Unit mInsideUnit;
	public HeroInTown mInsideHero;

	public int mFaction;

	public BattleStatsAbility mBSAbility;

	/**
	 * Two slots each, indexed by faction 0 or 1; `getValuerValue` prefers the inside array over
	 * the plain one.
	 */
	public double[][] mValuerValue;
	public double[][] mInsideValuerValue;

	/**
	 * Starts with an empty effect list, two empty valuer slots per array, and sentinel values for
	 * uses, pause time, ready time and add time.
	 */
	public Ability() {
		mEffects = new Vector<Effect>();
		mUsesRemaining = -1;
		mLastPauseTime = -1;
		mTimeBecameReady = -4.4942328371557893E307;
		mRealTimeAbilityAdded = -2305843009213693951L;

		mValuerValue = new double[2][];
		mInsideValuerValue = new double[2][];

		// Without a loaded game model the ID counter is neither read nor advanced and `mID` stays
		// 0; `serializeRead` overwrites `mID` in any case.
		if (Q.gm == null)
			return;

		mID = Q.gm.mAbilityNextID++;
	}

	/**
	 * Builds a new instance (with a freshly allocated `mID`) sharing the template, buyable,
	 * faction and stats object. Floats, effects and valuer arrays are rebuilt, while cooldown,
	 * uses, ready state and the unit/hero back-references keep the constructor defaults.
	 */
	public Ability clone() {
		Ability other = new Ability();

		// Separate float array, so `applyMultiplier` on the clone leaves this ability's parameters
		// untouched.
		other.mFloats = new float[mFloats.length];
		System.arraycopy(mFloats, 0, other.mFloats, 0, mFloats.length);
		other.mAbilityTemplate = mAbilityTemplate;

		for (Effect effect : mEffects) {
			// Each cloned effect is re-pointed at the new ability, and its `mInsideIndex` is its
			// position in the new list, which mirrors the old order because every effect is
			// appended. Any pretend effect is re-pointed too.
			effect = effect.clone();
			effect.mInsideAbility = other;
			effect.mInsideIndex = other.mEffects.size();
			if (effect.mPretendEffect != null)
				effect.mPretendEffect.mInsideAbility = other;
			other.mEffects.add(effect);

			if (effect.mEffectTemplate.mEffectType == 10)		// teleport
				other.mTeleportEffect = effect;

			if (effect.mEffectTemplate.mEffectType == 11)		// summoning
				other.mSummonEffect = effect;

			if (effect.mEffectTemplate.mEffectType == 12)		// resurrection
				other.mResurrectionEffect = effect;
		}

		other.mInsideBuyable = mInsideBuyable;
		other.mFaction = mFaction;

		other.mBSAbility = mBSAbility;

		// Each non-null faction array goes through `V.applyMultToValue` with multiplier 1.0, the
		// same call `applyMultiplier` makes with a real factor.
		if (mValuerValue != null) {
			for (int f = 0; f < 2; ++f) {
				if (mValuerValue[f] != null)
					other.mValuerValue[f] = V.applyMultToValue(mValuerValue[f], 1.0, false);
			}
		}

		if (mInsideValuerValue != null) {
			for (int f = 0; f < 2; ++f) {
				if (mInsideValuerValue[f] != null)
					other.mInsideValuerValue[f] = V.applyMultToValue(mInsideValuerValue[f], 1.0, false);
			}
		}

		return other;
	}

	/**
	 * `friendFaction` must be 0 or 1 to fit the two-slot arrays; the result is null when neither
	 * array has that slot set.
	 */
	public double[] getValuerValue(int friendFaction) {
		if (mInsideValuerValue[friendFaction] != null)
			return mInsideValuerValue[friendFaction];
		if (mValuerValue[friendFaction] != null)
			return mValuerValue[friendFaction];
		return null;
	}

	/**
	 * Translates the caster's faction into the faction this ability affects, via the template, and
	 * passes that faction to every effect.
	 */
	public void maybeAdjustByFactionMult(int fromFaction) {
		int affectedFaction = getTargetFaction(fromFaction);
		for (Effect effect : mEffects) {
			effect.maybeAdjustByFactionMult(affectedFaction);
		}
	}

	/**
	 * Scales every effect and both valuer arrays; the ability's own `mFloats` (cooldown, range,
	 * radius, costs) are not scaled here.
	 */
	public void applyMultiplier(float mult) {
		for (Effect effect : mEffects) {
			effect.applyMultiplier(mult);
		}

		if (mValuerValue != null) {
			for (int f = 0; f < 2; ++f) {
				if (mValuerValue[f] != null)
					mValuerValue[f] = V.applyMultToValue(mValuerValue[f], mult, false);
			}
		}

		if (mInsideValuerValue != null) {
			for (int f = 0; f < 2; ++f) {
				if (mInsideValuerValue[f] != null)
					mInsideValuerValue[f] = V.applyMultToValue(mInsideValuerValue[f], mult, false);
			}
		}
	}

	/**
	 * Runs in three stages: it resolves the location, handles chain links (which finish, or get
	 * scheduled, before this link's own effects), then applies effects by radius or by target
	 * type. Radius uses and failed chain searches are logged.
	 */
	public void applyAbility(Unit fromUnit, Unit toUnit, Point toLocation, Point telLocation, Vector<Unit> previousChainTargets, BattleStatsAbilityUse bsAbilityUse) {
		/* To, as in target. */

		if (toLocation == null) {
			if (toUnit != null)
				toLocation = toUnit.getLocation();
			else
				toLocation = fromUnit.getLocation();
		}

		// Effects receive their own `Point` copy, separate from the object stored in chain events
		// and animations.
		Point toLocationPoint = new Point(toLocation.x, toLocation.y);

		Map map = Q.mBattle.mMap;

		// `previousChainTargets` collects every unit already hit so that `findChainTarget` skips
		// them. The first link creates the list and seeds it with the caster when self-hits are
		// barred. Example: A casts on B, giving the list [B]; C is found and the recursive call
		// adds C; this repeats until no unhit unit lies within chain range.
		if (mFloats[kIndexChainRange] > 0 && (toLocation != null || toUnit != null)) {
			if (previousChainTargets == null) {
				previousChainTargets = new Vector<Unit>();
				
				if (mAbilityTemplate.cantHitSelf())
					previousChainTargets.add(fromUnit);
			}
			
			if (toUnit != null)
				previousChainTargets.add(toUnit);

			Unit chainTarget = map.findChainTarget(toLocation, mFloats[kIndexChainRange], mAbilityTemplate.mTargetType, previousChainTargets, fromUnit.mFaction, mAbilityTemplate.mThroughWalls);
			
			if (chainTarget == null) {
				// If it fails, do some logging to help debug it.
				int targetFaction = fromUnit.mFaction;
				if (targetsEnemies())
					targetFaction = 1 - targetFaction;
				
				int numTargets = 0;
				int numWrongTargets = 0;
				for (Unit affectedUnit : previousChainTargets) {
					if (affectedUnit.mPermFaction == targetFaction)
						++numTargets;
					else
						++numWrongTargets;
				}
				
				int liveUnits = Q.mBattle.countLiveUnits(targetFaction);
				int liveWrongUnits = Q.mBattle.countLiveUnits(1 - targetFaction);
				
				// For any target type other than `kTargetAny`, live units of the other faction are
				// reported as 0.
				if (mAbilityTemplate.mTargetType != Ability.kTargetAny)
					liveWrongUnits = 0;
				
				Game.logPrintln("  Ability Used: " + mAbilityTemplate.mName + " Chain Range: " + mFloats[kIndexChainRange] + " fromFaction: " + fromUnit.mPermFaction + " targetFaction: " + targetFaction + " mThroughWalls: " + mAbilityTemplate.mThroughWalls + " mConsumeCorpse: " + mAbilityTemplate.mConsumeCorpse + " numTargets: " + numTargets + " numWrongTargets: " + numWrongTargets + " liveUnits: " + liveUnits + " liveWrongUnits: " + liveWrongUnits);
			}

			if (chainTarget != null) {
				// With animation type 5, the next link becomes a type-1 event 1000 game-time units
				// later, carrying everything needed to resume the chain. Otherwise the recursion
				// resolves the entire remaining chain immediately.
				if (mAbilityTemplate.mAnimation.mType == 5) {
					// Delay the next link of the chain
					GameEvent event = new GameEvent(1, Q.mBattle.mGameTime + 1000);
					event.mAbility = this;
					event.mFromUnit = fromUnit;
					event.mToUnit = chainTarget;
					event.mLocation = toLocation;
					event.mTelLocation = telLocation;
					event.mPreviousChainTargets = previousChainTargets;
					event.mBSAbilityUse = bsAbilityUse;
					Q.mBattle.addEvent(event);
				}
				else {
					applyAbility(fromUnit, chainTarget, null, telLocation, previousChainTargets, bsAbilityUse);
				}

				// Draws the link from the current target unit, or from the bare location when this
				// link started on a point.
				if (toUnit == null) {
					AnimInProgress animInProgress = new AnimInProgress(mAbilityTemplate.mAnimation, null, toLocation, chainTarget, null, Q.mBattle.mGameTime);
					Q.mBattle.mAnimsInProgress.add(animInProgress);
				}
				else {
					AnimInProgress animInProgress = new AnimInProgress(mAbilityTemplate.mAnimation, toUnit, null, chainTarget, null, Q.mBattle.mGameTime);
					Q.mBattle.mAnimsInProgress.add(animInProgress);
				}
			}
		}

		// A positive radius replaces the target-type switch: every unit `findTargetsInRadius`
		// returns around `toLocation` is hit, with the caster excluded when self-hits are barred.
		if (mFloats[kIndexRadius] > 0) {
			Vector<Unit> affectedUnits = map.findTargetsInRadius(toLocation, mFloats[kIndexRadius], mAbilityTemplate.mTargetType,
					fromUnit.mFaction, mAbilityTemplate.mThroughWalls, mAbilityTemplate.cantHitSelf() ? fromUnit : null);

			for (Unit affectedUnit : affectedUnits) {
				applyEffects(fromUnit, affectedUnit, toLocationPoint, telLocation, bsAbilityUse);
				
				// When stats are collected, `bsAbilityUse` must be non-null.
				if (Q.gs.mCollectBattleStats && affectedUnit != null)
					bsAbilityUse.mAffectedUnits.add(affectedUnit);
			}
			
			// Same target/wrong-target counts as the chain log, but taken over the units actually
			// hit; logged on every radius use.
			int targetFaction = fromUnit.mFaction;
			if (targetsEnemies())
				targetFaction = 1 - targetFaction;
			
			int numTargets = 0;
			int numWrongTargets = 0;
			for (Unit affectedUnit : affectedUnits) {
				if (affectedUnit.mPermFaction == targetFaction)
					++numTargets;
				else
					++numWrongTargets;
			}
			
			int liveUnits = Q.mBattle.countLiveUnits(targetFaction);
			int liveWrongUnits = Q.mBattle.countLiveUnits(1 - targetFaction);
			
			if (mAbilityTemplate.mTargetType != Ability.kTargetAny)
				liveWrongUnits = 0;
			
			Game.logPrintln("  Ability Used: " + mAbilityTemplate.mName + " Radius: " + mFloats[kIndexRadius] + " fromFaction: " + fromUnit.mPermFaction + " targetFaction: " + targetFaction + " mThroughWalls: " + mAbilityTemplate.mThroughWalls + " mConsumeCorpse: " + mAbilityTemplate.mConsumeCorpse + " numTargets: " + numTargets + " numWrongTargets: " + numWrongTargets + " liveUnits: " + liveUnits + " liveWrongUnits: " + liveWrongUnits);

			if (mAbilityTemplate.mRadialAnimation != null) {
				Color color = mAbilityTemplate.mRadialAnimation.mColor;

				// Types 4, 0 and 1 draw one beam from the centre to each hit unit, with type 4
				// drawn as type 0. Type 4 then also gets a type-3 area animation sized by the
				// radius, whereas types 2 and 3 use the template animation itself as the area
				// animation.
				if (mAbilityTemplate.mRadialAnimation.mType == 4
						|| mAbilityTemplate.mRadialAnimation.mType == 0
						|| mAbilityTemplate.mRadialAnimation.mType == 1) {
					int type = mAbilityTemplate.mRadialAnimation.mType;
					if (type == 4)
						type = 0;

					for (Unit affectedUnit : affectedUnits) {
						Animation tempAnim = new Animation();
						tempAnim.mColor = color;
						tempAnim.mType = type;

						AnimInProgress animInProgress = new AnimInProgress(tempAnim, null, toLocation, affectedUnit, null, Q.mBattle.mGameTime);
						Q.mBattle.mAnimsInProgress.add(animInProgress);
					}
				}

				if (mAbilityTemplate.mRadialAnimation.mType == 3 ||
						mAbilityTemplate.mRadialAnimation.mType == 2) {
					AnimInProgress animInProgress = new AnimInProgress(mAbilityTemplate.mRadialAnimation, null, toLocation, null, toLocation, Q.mBattle.mGameTime);
					animInProgress.mRadius = mFloats[kIndexRadius];
					Q.mBattle.mAnimsInProgress.add(animInProgress);
				}
				else if (mAbilityTemplate.mRadialAnimation.mType == 4) {
					Animation tempAnim = new Animation();
					tempAnim.mColor = color;
					tempAnim.mType = 3;

					AnimInProgress animInProgress = new AnimInProgress(tempAnim, null, toLocation, null, toLocation, Q.mBattle.mGameTime);
					animInProgress.mRadius = mFloats[kIndexRadius];
					Q.mBattle.mAnimsInProgress.add(animInProgress);
				}
			}

		}
		else {
			// `kTargetAny` may pass a null `toUnit` (a pure location cast). The enemy/friend cases
			// compare the caster's current faction with the target's permanent one, and the three
			// sweep cases skip units with HP of 0 or less.
			switch (mAbilityTemplate.mTargetType) {
			case kTargetAny:
				if (mAbilityTemplate.cantHitSelf() && toUnit == fromUnit)
					break;
				applyEffects(fromUnit, toUnit, toLocationPoint, telLocation, bsAbilityUse);
				if (Q.gs.mCollectBattleStats && toUnit != null)
					bsAbilityUse.mAffectedUnits.add(toUnit);
				break;

			case kTargetEnemiesOnly:
				if (fromUnit.mFaction != toUnit.mPermFaction) {
					applyEffects(fromUnit, toUnit, toLocationPoint, telLocation, bsAbilityUse);
					if (Q.gs.mCollectBattleStats && toUnit != null)
						bsAbilityUse.mAffectedUnits.add(toUnit);
				}
				break;

			case kTargetFriendsOnly:
				if ((mAbilityTemplate.cantHitSelf() && toUnit == fromUnit) || fromUnit.mFaction != toUnit.mPermFaction)
					break;
				applyEffects(fromUnit, toUnit, toLocationPoint, telLocation, bsAbilityUse);
				if (Q.gs.mCollectBattleStats && toUnit != null)
					bsAbilityUse.mAffectedUnits.add(toUnit);
				break;

			case kTargetSelfOnly:
				applyEffects(fromUnit, fromUnit, toLocationPoint, telLocation, bsAbilityUse);
				if (Q.gs.mCollectBattleStats && fromUnit != null)
					bsAbilityUse.mAffectedUnits.add(fromUnit);
				break;

			case kTargetAllEnemies:
			{
				// Because the size is re-read on every pass, units appended to `mUnits` while
				// effects run are still visited, which an iterator-based loop over a `Vector`
				// would reject.
				for (int unitIndex=0; unitIndex<Q.mBattle.mUnits.size(); unitIndex++) {
					Unit unit = Q.mBattle.mUnits.get(unitIndex);
					if (unit.mHP <= 0)
						continue;
					if (unit.mPermFaction != fromUnit.mFaction) {
						applyEffects(fromUnit, unit, toLocationPoint, telLocation, bsAbilityUse);
						if (Q.gs.mCollectBattleStats && unit != null)
							bsAbilityUse.mAffectedUnits.add(unit);
					}
				}
			}
			break;

			case kTargetAllFriends:
			{
				for (int unitIndex=0; unitIndex<Q.mBattle.mUnits.size(); unitIndex++) {
					Unit unit = Q.mBattle.mUnits.get(unitIndex);
					if (unit.mHP <= 0)
						continue;
					if ((mAbilityTemplate.cantHitSelf() && unit == fromUnit))
						continue;
					if (unit.mPermFaction == fromUnit.mFaction) {
						applyEffects(fromUnit, unit, toLocationPoint, telLocation, bsAbilityUse);
						if (Q.gs.mCollectBattleStats && unit != null)
							bsAbilityUse.mAffectedUnits.add(unit);
					}
				}
			}
			break;

			case kTargetAllUnits:
			{
				for (int unitIndex=0; unitIndex<Q.mBattle.mUnits.size(); unitIndex++) {
					Unit unit = Q.mBattle.mUnits.get(unitIndex);
					if (unit.mHP <= 0)
						continue;
					if ((mAbilityTemplate.cantHitSelf() && unit == fromUnit))
						continue;
					applyEffects(fromUnit, unit, toLocationPoint, telLocation, bsAbilityUse);
					if (Q.gs.mCollectBattleStats && unit != null)
						bsAbilityUse.mAffectedUnits.add(unit);
				}
			}
			break;
			}
		}
	}

	/**
	 * Adjusts the stats target count, then runs every effect in list order. Effect e is paired
	 * with entry e of `bsAbilityUse.mBSEffects`, so with stats on that list needs at least as many
	 * entries as `mEffects`.
	 */
	public void applyEffects(Unit fromUnit, Unit toUnit, Point location, Point telLocation, BattleStatsAbilityUse bsAbilityUse) {
		/* To, as in target. */

		if (Q.gs.mCollectBattleStats) {
			// Example: if the template's target faction for the stats faction is 1 and the hit
			// unit's permanent faction is 0, the count drops by one; a null `toUnit` counts +1.
			if (toUnit != null && mAbilityTemplate.mTargetFaction[bsAbilityUse.mFaction] != toUnit.mPermFaction)
				--bsAbilityUse.mNumTargets;
			else
				++bsAbilityUse.mNumTargets;
		}

		for (int e=0; e<mEffects.size(); e++) {
			Effect effect = mEffects.get(e);
			BattleStatsEffect bsEffect = null;
			if (Q.gs.mCollectBattleStats)
				bsEffect = bsAbilityUse.mBSEffects.get(e);

			effect.applyEffect(fromUnit, toUnit, location, telLocation, false, bsEffect, null);
		}
	}

	/**
	 * Starts a fresh chain with no units yet excluded.
	 */
	public Vector<Unit> getAffectedUnits(Unit fromUnit, Unit toUnit, Point toLocation) {
		return getAffectedUnits(fromUnit, toUnit, toLocation, null);
	}

	/**
	 * Repeats `applyAbility`'s target choice and returns a new, possibly empty, `Vector`. Chain
	 * links are gathered recursively even when the animation would delay them, and no effects,
	 * events, animations or logs are produced.
	 */
	public Vector<Unit> getAffectedUnits(Unit fromUnit, Unit toUnit, Point toLocation, Vector<Unit> previousChainTargets) {
		Vector<Unit> affectedUnits = new Vector<Unit>();

		// Same fallback as `applyAbility`, but when both units are null `toLocation` stays null.
		if (toLocation == null) {
			if (toUnit != null)
				toLocation = toUnit.getLocation();
			else if (fromUnit != null)
				toLocation = fromUnit.getLocation();
		}

		Map map = Q.mBattle.mMap;

		if (mFloats[kIndexChainRange] > 0 && (toLocation != null || toUnit != null)) {
			if (previousChainTargets == null) {
				previousChainTargets = new Vector<Unit>();
				
				if (mAbilityTemplate.cantHitSelf())
					previousChainTargets.add(fromUnit);
			}
			
			if (toUnit != null)
				previousChainTargets.add(toUnit);

			Unit chainTarget = map.findChainTarget(toLocation, mFloats[kIndexChainRange], mAbilityTemplate.mTargetType, previousChainTargets, fromUnit.mFaction, mAbilityTemplate.mThroughWalls);

			if (chainTarget != null) {
				Vector<Unit> chainAffectedUnits = getAffectedUnits(fromUnit, chainTarget, null, previousChainTargets);
				affectedUnits.addAll(chainAffectedUnits);
			}
		}

		if (mFloats[kIndexRadius] > 0) {
			Vector<Unit> radiusAffectedUnits = map.findTargetsInRadius(toLocation, mFloats[kIndexRadius], mAbilityTemplate.mTargetType,
					fromUnit.mFaction, mAbilityTemplate.mThroughWalls, mAbilityTemplate.cantHitSelf() ? fromUnit : null);
			affectedUnits.addAll(radiusAffectedUnits);
		}
		else {
			switch (mAbilityTemplate.mTargetType) {
			case kTargetAny:
			case kTargetEnemiesOnly:
			case kTargetFriendsOnly:
				// These single-target types filter only null and a barred self-hit; no faction
				// check is made here, unlike the enemy/friend cases in `applyAbility`.
				if ((mAbilityTemplate.cantHitSelf() && toUnit == fromUnit) || toUnit == null)
					break;
				affectedUnits.add(toUnit);
				break;

			case kTargetSelfOnly:
				affectedUnits.add(fromUnit);
				break;

			case kTargetAllEnemies:
			{
				for (Unit unit : Q.mBattle.mUnits) {
					if (unit.mHP <= 0)
						continue;
					if (unit.mPermFaction != fromUnit.mFaction) {
						affectedUnits.add(unit);
					}
				}
			}
			break;

			case kTargetAllFriends:
			{
				for (Unit unit : Q.mBattle.mUnits) {
					if (unit.mHP <= 0)
						continue;
					if ((mAbilityTemplate.cantHitSelf() && unit == fromUnit))
						continue;
					if (unit.mPermFaction == fromUnit.mFaction) {
						affectedUnits.add(unit);
					}
				}
			}
			break;

			case kTargetAllUnits:
			{
				for (Unit unit : Q.mBattle.mUnits) {
					if (unit.mHP <= 0)
						continue;
					if ((mAbilityTemplate.cantHitSelf() && unit == fromUnit))
						continue;
					affectedUnits.add(unit);
				}
			}
			break;
			}
		}

		return affectedUnits;
	}

	/**
	 * Divides the owning unit's product of valuer slots 14 and 3 by this ability's slot 6 for the
	 * unit's faction, capping the result at 1. A zero divisor returns 0. Example: 2×3/12 gives
	 * 0.5, while 4×5/10 gives 2, which is capped to 1.
	 */
	public double getActionPortion(Unit owningUnit) {
		if (getValuerValue(owningUnit.mPermFaction)[6] == 0)
			return 0;

		double retValue = owningUnit.mValuerValue[14] * owningUnit.mValuerValue[3]
				/ getValuerValue(owningUnit.mPermFaction)[6];

		if (retValue > 1)
			retValue = 1;

		return retValue;
	}
	
	/**
	 * Extends a cooldown that was still running at death by the time spent dead. Example: with the
	 * end at 50, death at 40 and now 70, the new end is 80, so the 10 units left at death remain.
	 * An end of 30 is left unchanged.
	 */
	public void updateCooldownEndTimeForResurrect(double gameTime, double deathTime) {
		if (mCooldownEndTime > 0 && mCooldownEndTime > deathTime)
			mCooldownEndTime = mCooldownEndTime + gameTime - deathTime;
	}

	public boolean needsTarget() {
		return mAbilityTemplate.needsTarget();
	}

	public boolean isSurround() {
		return mAbilityTemplate.isSurround();
	}

	public boolean needsLocTarget() {
		return mAbilityTemplate.needsLocTarget();
	}

	public boolean targetsEnemies() {
		return mAbilityTemplate.targetsEnemies();
	}

	public boolean targetsFriends() {
		return mAbilityTemplate.targetsFriends();
	}

	public int getTargetFaction(int friendFaction) {
		return mAbilityTemplate.getTargetFaction(friendFaction);
	}

	/**
	 * Resource r's cost sits at slot 7 + r, so the order of `Q.gm.mResourceDefs` must match the
	 * float layout.
	 */
	public boolean consumesSharedResource() {
		for (int r=0; r<Q.gm.mResourceDefs.size(); r++) {
			if (Q.gm.mResourceDefs.get(r).mIsShared && mFloats[kIndexResourceCostStart+r] > 0)
				return true;
		}

		return false;
	}

	/**
	 * Silent check with no message: dead units qualify only when the ability carries a
	 * resurrection effect, and target types other than enemies-only or friends-only pass the
	 * faction test.
	 */
	public boolean canImpact(Unit fromUnit, Unit toUnit) {
		if (toUnit.mHP <= 0 && mResurrectionEffect == null)
			return false;

		if (mAbilityTemplate.cantHitSelf() && toUnit == fromUnit)
			return false;

		switch (mAbilityTemplate.mTargetType) {
		case kTargetEnemiesOnly:
			if (fromUnit.mFaction == toUnit.mPermFaction)
				return false;
			break;

		case kTargetFriendsOnly:
			if (fromUnit.mFaction != toUnit.mPermFaction)
				return false;
			break;
		}

		return true;
	}

	/**
	 * Returns the message of the first failing rule, checked in order: alive, not self, corpse,
	 * faction, and range only while using dying sacrifice life. Null means the target is allowed.
	 */
	public String canTarget(Unit fromUnit, Unit toUnit) {
		if (toUnit.mHP <= 0)
			return "Target must be alive";

		if (mAbilityTemplate.cantHitSelf() && toUnit == fromUnit)
			return "Target must not be self";

		if (mAbilityTemplate.mConsumeCorpse && Q.mBattle.mMap.corpseUnderUnit(toUnit) == null)
			return "Target space must have a corpse";

		switch (mAbilityTemplate.mTargetType) {
		case kTargetAny:
			// If ALL pos effects, then friend only, so if ALL neg effects, then enemy only
			if (mAbilityTemplate.mAllPositiveEffects && fromUnit.mFaction != toUnit.mPermFaction)
				return "Target must be an ally";
			if (mAbilityTemplate.mAllNegativeEffects && fromUnit.mFaction == toUnit.mPermFaction)
				return "Target must be an enemy";
			break;

		case kTargetEnemiesOnly:
			if (fromUnit.mFaction == toUnit.mPermFaction)
				return "Target must be an enemy";
			break;

		case kTargetFriendsOnly:
			if (fromUnit.mFaction != toUnit.mPermFaction)
				return "Target must be an ally";
			break;
		}
		
		// In this method range is tested only for dying sacrifice life, using the template's range
		// slot.
		if (fromUnit.mUsingDyingSacrificeLife) {
    		boolean inRange =
    				Q.mBattle.mMap.inRange(fromUnit, toUnit, 
    									   mAbilityTemplate.mFloats[kIndexRange], 
    									   mAbilityTemplate.mThroughWalls);
    		if (!inRange)
    			return "Target must be in range when using dying sacrifice life ability.";
    	}

		return null;
	}

	/**
	 * `pos` indexes the corpse and terrain arrays directly, so it must lie on the map; a corpse
	 * count below 1 means no corpse.
	 */
	public String canTarget(Unit fromUnit, Point pos) {
		if (mAbilityTemplate.mConsumeCorpse && Q.mBattle.mMap.mCorpse[pos.x][pos.y] < 1)
			return "Target space must have a corpse";

		if (!mAbilityTemplate.mThroughWalls && Q.mBattle.mMap.mTerrain[pos.x][pos.y] == 2)		// wall
			return "Can't target walls";

		if (mSummonEffect != null && Q.mBattle.mMap.mTerrain[pos.x][pos.y] == 3		// pit
				&& !mSummonEffect.mEffectTemplate.mSummonedMonsterType.mFloating)
			return "That summoning ability can't target pits";
		
		if (fromUnit.mUsingDyingSacrificeLife) {
    		boolean inRange =
    				Q.mBattle.mMap.inRange(fromUnit, pos, 
    									   mAbilityTemplate.mFloats[kIndexRange], 
    									   mAbilityTemplate.mThroughWalls);
    		if (!inRange)
    			return "Target must be in range when using dying sacrifice life ability.";
    	}

		return null;
	}

	/**
	 * Terrain is read through `Map.checkTerrain` rather than by direct indexing, and the range
	 * limit is the computed teleport range rather than the ability range.
	 */
	public String canTeleportTarget(Unit fromUnit, Unit toUnit, Point pos) {
		int terrainOfSpace = Map.checkTerrain(Q.mBattle.mMap.mTerrain, pos.x, pos.y);

		// Walls, and pits for non-floating units, can't be occupied
		if (terrainOfSpace == 2 || (terrainOfSpace == 3 && !fromUnit.mFloating))
			return "Teleport target space must be occupiable";
		
		if (fromUnit.mUsingDyingSacrificeLife) {
    		boolean inRange =
    				Q.mBattle.mMap.inRange(fromUnit, pos, 
    									   getTeleportRange(fromUnit, toUnit), 
    									   mAbilityTemplate.mThroughWalls);
    		if (!inRange)
    			return "Target must be in range when using dying sacrifice life ability.";
    	}

		return null;
	}

	/**
	 * Needs `mTeleportEffect` to be set. The result is the effect's base amount times the
	 * caster/target adjustment multiplier, unless the template forbids multiplying. Example: an
	 * amount of 5 with a multiplier of 1.2 gives 6.
	 */
	public float getTeleportRange(Unit fromUnit, Unit toUnit) {
		float amount = mTeleportEffect.mFloats[0];

		if (mFloats[kIndexChainRange] > 0)		// Chaining abilities ignore the target unit's multipliers
			toUnit = null;

		float mult = Effect.getEffectAdjustAndResMult(fromUnit, toUnit, mTeleportEffect, false);
		if (mAbilityTemplate.mCantBeMultiplied)
			return amount;

		return amount * mult;
	}

	/**
	 * The end time is the current game time plus the cooldown slot. A type-6 event carrying the
	 * caster is queued for that moment, and readiness is refreshed battle-wide for battle
	 * abilities, or otherwise on the caster when there is one.
	 */
	public void startCooldown(Unit fromUnit) {
		mCooldownEndTime = Q.mBattle.mGameTime + mFloats[kIndexCooldownTime];
		GameEvent event = new GameEvent(6, mCooldownEndTime);
		event.mFromUnit = fromUnit;
		Q.mBattle.addEvent(event);

		if (isBattleAbility())
			Q.mBattle.updateBattleAbilitiesReady(true);
		else
			if (fromUnit != null)
				fromUnit.updateAbilitiesReady();
	}

	/**
	 * Counts as a battle ability only when the template belongs to a buyable whose type offers at
	 * least one battle ability.
	 */
	public boolean isBattleAbility() {
		if (mAbilityTemplate != null && mAbilityTemplate.mInsideBuyableT != null)
			if (mAbilityTemplate.mInsideBuyableT.mBuyableType.mBattleAbilitiesAvailable > 0)
				return true;

		return false;
	}

	public boolean isRandomAbility() {
		if (mAbilityTemplate != null && mAbilityTemplate.mInsideBuyableT != null)
			if (mAbilityTemplate.mInsideBuyableT.mBuyableType.mRandomAbilities)
				return true;

		return false;
	}

	/**
	 * Null when the ability is not held by a buyable; otherwise the icon is looked up by buyable
	 * type and visible name.
	 */
	public BufferedImage getBuyableIcon() {
		if (mInsideBuyable == null)
			return null;

		BuyableType buyableType = mInsideBuyable.mBuyableTemplate.mBuyableType;
		BufferedImage retValue = Q.mDraw.getBuyableIcon(buyableType, mInsideBuyable.mBuyableTemplate.mVisibleName);

		return retValue;
	}

	public BuyableType getBuyableType() {
		if (mInsideBuyable == null)
			return null;

		return mInsideBuyable.mBuyableTemplate.mBuyableType;
	}

	public String getName() {
		return mAbilityTemplate.mName;
	}

	public Color getColor() {
		return mAbilityTemplate.mColor;
	}

	/**
	 * True only for a real target where every effect is of a kind that might not stack and each
	 * one is matched by a residual it doesn't stack with, one that is at least as strong and lasts
	 * longer than a round. An ability with no effects returns true for any non-null target.
	 */
	public boolean willHaveZeroImpactOnUnit(Unit targetUnit) {
		if (targetUnit == null)	// Location abilities aren't like that, nor are surround abilities
			return false;

		// All effects are type that might not stack
		for (Effect effect : mEffects) {
			if (!effect.typeMightNotStack())
				return false;
		}

		// Every effect must be matched by a residual it doesn't stack with, at least as strong and lasting long enough
		for (Effect effect : mEffects) {
			boolean doesntStack = false;
			for (Effect residual : targetUnit.mResiduals) {
				if (Effect.doesntStack(effect, residual)) {

					// Example: an effect of 3 against a residual of 5 matches only if more than a
					// full round remains; exactly one round left is not enough.
					if (effect.mFloats[0] <= residual.mFloats[0] && residual.getTimeLeft() > Q.gm.mRoundTime)
						doesntStack = true;
				}
			}

			if (!doesntStack)
				return false;
		}

		return true;
	}

	public ColoredString getLongDescription() {
		return getLongDescription(true, false);
	}

	public ColoredString getLongDescription(boolean includeName, boolean insideMonsterType) {
		return mAbilityTemplate.getLongDescription(this, includeName, insideMonsterType);
	}

	public void addDictionaryEntriesToList(Vector<Integer> entryList) {
		mAbilityTemplate.addDictionaryEntriesToList(entryList);
	}

	public boolean allPositiveEffects() {
		return mAbilityTemplate.allPositiveEffects();
	}

	public boolean allNegativeEffects() {
		return mAbilityTemplate.allNegativeEffects();
	}

	public boolean onlySummoning() {
		return mAbilityTemplate.onlySummoning();
	}

	public boolean usesResources() {
		return mAbilityTemplate.usesResources();
	}

	@SuppressWarnings("unchecked")
	public void serializeRead(DataInput stream, MySerializer serializer) throws IOException {
		super.serializeRead(stream, serializer);

		mID = stream.readInt();
		mIndex = stream.readInt();

		mAbilityTemplate = (AbilityT)serializer.readObjectPointer(stream);

		mEffects = serializer.readObjectList(stream, new Effect());

		mCooldownEndTime = stream.readDouble();
		mUsesRemaining = stream.readInt();

		mPauseWhenReady = MySerializer.readBoolean(stream);
		mLastPauseTime = stream.readDouble();

		mIsReady = MySerializer.readBoolean(stream);
		mTimeBecameReady = stream.readDouble();
		mRealTimeAbilityAdded = stream.readLong();

		mTeleportEffect = (Effect)serializer.readObjectPointer(stream);
		mSummonEffect = (Effect)serializer.readObjectPointer(stream);
		mResurrectionEffect = (Effect)serializer.readObjectPointer(stream);

		mInsideBuyable = (Buyable)serializer.readObjectPointer(stream);
		mInsideUnit = (Unit)serializer.readObjectPointer(stream);
		mInsideHero = (HeroInTown)serializer.readObjectPointer(stream);

		mFaction = stream.readInt();

		mBSAbility = (BattleStatsAbility)serializer.readObjectPointer(stream);

		mValuerValue = MySerializer.read2DDoubleArray(stream);
		mInsideValuerValue = MySerializer.read2DDoubleArray(stream);
	}

	/**
	 * Write order mirrors `serializeRead` one to one; object references go through the
	 * serializer's pointer calls, while plain values are written directly to the stream.
	 */
	public void serializeWrite(DataOutput stream, MySerializer serializer) throws IOException {
		super.serializeWrite(stream, serializer);

		stream.writeInt(mID);
		stream.writeInt(mIndex);

		serializer.writeObjectPointer(stream, mAbilityTemplate);

		serializer.writeObjectList(stream, mEffects);

		stream.writeDouble(mCooldownEndTime);
		stream.writeInt(mUsesRemaining);

		MySerializer.writeBoolean(stream, mPauseWhenReady);
		stream.writeDouble(mLastPauseTime);

		MySerializer.writeBoolean(stream, mIsReady);
		stream.writeDouble(mTimeBecameReady);
		stream.writeLong(mRealTimeAbilityAdded);

		serializer.writeObjectPointer(stream, mTeleportEffect);
		serializer.writeObjectPointer(stream, mSummonEffect);
		serializer.writeObjectPointer(stream, mResurrectionEffect);

		serializer.writeObjectPointer(stream, mInsideBuyable);
		serializer.writeObjectPointer(stream, mInsideUnit);
		serializer.writeObjectPointer(stream, mInsideHero);

		stream.writeInt(mFaction);

		serializer.writeObjectPointer(stream, mBSAbility);

		MySerializer.write2DDoubleArray(stream, mValuerValue);
		MySerializer.write2DDoubleArray(stream, mInsideValuerValue);
	}
}
