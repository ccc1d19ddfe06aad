/*
 * Models one combatant in a battle, hero or monster, through setup, acting, taking damage, dying
 * and being resurrected, and saves and restores its state. initMonster or initHero builds stats,
 * abilities and passive effects and posts a first action event addressed to the unit; unitAction
 * serves the front player order or else an AI order by attacking, using an ability or stepping
 * along a path, then posts the next event. Damage and healing pass through applyDamageOrHeal,
 * which runs adjust residuals, drains shields and calls unitDied when HP reaches zero. Move speed,
 * quickness, weapon output and the predicted degrade death time are recomputed from mResiduals by
 * their update methods, and most shared state is reached through the global Q. serializeRead must
 * read fields in exactly the order serializeWrite writes them.
 */
import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

/**
 * Implements both the standard Serializable marker and the custom MySerializable pair; game saves
 * go through serializeRead and serializeWrite below, which must stay in the same field order.
 */
public class Unit implements Serializable, MySerializable {
	/**
	 * mType values; getName switches on them to read the name from mHeroInTown or mMonsterType.
	 */
	public static final int kTypeHero = 0;
	public static final int kTypeMonster = 1;

	/**
	 * Faction values double as array indexes, for example into mNextOrderPathOffset, a monster
	 * type's mValuerValue and mResistance, mNumDeaths and mNormalMoveSpeed, so they must stay 0
	 * and 1.
	 */
	public static final int kFactionPlayer = 0;
	public static final int kFactionEnemy = 1;

	public static final int kAIModeOff = 0;
	public static final int kAIModeOn = 1;

	/**
	 * Values of mActionStatus, chosen by updateActionStatus with the precedence dead or dying,
	 * then stunned, then idle or entangled idle, then no orders, then active.
	 */
	public static final int kStatusActive = 0;
	public static final int kStatusNoOrders = 1;
	public static final int kStatusIdle = 2;
	public static final int kStatusStunned = 3;
	public static final int kStatusEntangledIdle = 4;
	public static final int kStatusDead = 5;
	public static final int kStatusDying = 6;

	/**
	 * Floors applied after residual adjustments so that move time (round time divided by speed)
	 * and action time (duration divided by quickness) never divide by zero or a negative.
	 */
	public static final float kQuicknessMin = 0.01f;
	public static final float kMoveSpeedMin = 0.01f;
	public static final float kResistanceMin = 0.01f;

	public static final float kConsideredMovingMinMoveSpeed = 0.3f;

	/**
	 * Sixteen cell offsets handed out round robin per faction when units are initialised; each
	 * unit stores its slot in mOrderPathOffsetIndex.
	 */
	public static final Point kOrderPathOffsets[] = {new Point(-1, -1), new Point(1, 1), new Point(-3, -3), new Point(3, 3),
			new Point(1, -1), new Point(-1, 1), new Point(3, -3), new Point(-3, 3),
			new Point(-3, 1), new Point(3, -1), new Point(-1, -3), new Point(1, 3),
			new Point(-3, -1), new Point(3, 1), new Point(-3, 3), new Point(3, -3)};

	public void Unit() {}

	/**
	 * Slot of this unit in the image caches held by Q.mDraw; getImage, updateImage and
	 * getWeaponEnhanceImage pad those caches with nulls up to this index.
	 */
	public int mIndex;
	public int mType;
	/**
	 * mPermFaction is the side the unit was created on and drives stats, death counts and faction
	 * lookups; mFaction is the side it currently acts for, and getControlResidual only looks for a
	 * controlling residual when the two differ.
	 */
	public int mPermFaction;
	public int mFaction;
	public int mDelayedDeployOrderNumber;
	/**
	 * When true, getImage and updateImage use the delayed-deploy image cache instead of the normal
	 * one.
	 */
	public boolean mUndeployed;
	/**
	 * mFromX/mFromY is the cell the current step started from and mPosX/mPosY the cell the unit
	 * occupies or is moving into; both equal when standing still, and -1 means not on the map
	 * (unplaced hero or dead unit).
	 */
	public int mFromX;
	public int mFromY;
	public int mPosX = -1;
	public int mPosY = -1;
	/**
	 * Pixel position captured in unitDied, returned by getPixelPosition once the unit is dead and
	 * off the map.
	 */
	public Point mDeadPos = new Point(-1, -1);
	/**
	 * Move timing; mMoveEndTime of 0 means not moving. updateMoveSpeed may shift mMoveStartTime to
	 * rescale a step, while mMoveStartTimeActual keeps the real start for battle stats travel
	 * spans.
	 */
	public double mMoveStartTimeActual;
	public double mMoveStartTime;
	public double mMoveEndTime;
	/**
	 * Radians; updateRotation turns mRotation toward mDestinationRotation over time, while
	 * resurrect snaps it.
	 */
	public float mRotation;
	public float mDestinationRotation;
	public double mSwivelAnimStartTime;
	/**
	 * Index into kOrderPathOffsets assigned at initialisation.
	 */
	public int mOrderPathOffsetIndex;

	public HeroClass mHeroClass;
	public HeroArmor mHeroArmor;
	public HeroInTown mHeroInTown;
	public MonsterType mMonsterType;

	/**
	 * Scaling factors applied to generated effects, abilities, value and resource values;
	 * player-faction monsters get 1 for difficulty and hero count.
	 */
	public float mDifficultyMult;
	public float mSummoningMult;
	public float mHeroCountMult;

	public float mMaxHP;
	public float mStartHP;
	/**
	 * Arrays sized to Q.gm.mResourceDefs; a max of 0 disables that resource for this unit in
	 * adjustResource, and a negative max means no upper cap.
	 */
	public float mMaxResources[];
	public float mStartResources[];
	public float mBaseMoveSpeed;
	public float mResistance = 1.f;
	public int mStartsInRange;
	/**
	 * mValue is the unit's worth and mActiveValue a per-unit rate derived from it; both are
	 * floored to small positive numbers during initialisation.
	 */
	public double mValue;
	public double mActiveValue;

	public Ability mEquipped;
	/**
	 * Abilities fixed for the unit's lifetime; mAbilityTimes and mAbilityTimesSpent are indexed
	 * like this list, and refreshAbilities places it first in mAbilities so the indexes match
	 * there too.
	 */
	public Vector<Ability> mNotRandomAbilities = new Vector<Ability>();
	/**
	 * Abilities drawn from buyable types flagged for random abilities; replaced as they are used
	 * by recycleRandomAbilities.
	 */
	public Vector<Ability> mRandomAbilities = new Vector<Ability>();
	public Vector<Ability> mAbilities = new Vector<Ability>();  // union of all the above vectors
	/**
	 * Every random ability this unit has used, recorded before recycling.
	 */
	public Vector<Ability> mUsedRecycledAbilities = new Vector<Ability>();
	/**
	 * True while the unit has hit zero HP but may still use a sacrifice-life ability;
	 * isAbilityReadyError lets such abilities through while it is set, and updateActionStatus
	 * reports dying.
	 */
	public boolean mUsingDyingSacrificeLife;

	public float mHP;
	/**
	 * mUsesResource is rebuilt by updateUsesResource and flags each resource that at least one of
	 * the unit's abilities, or for heroes a battle ability, costs.
	 */
	public float mResources[];
	public boolean mUsesResource[];
	/**
	 * Effects currently on the unit, kept in sorted order through Sorter.addSorted or
	 * Effect.sortEffects; entries marked mInactive by updateResiduals are skipped by most
	 * calculations.
	 */
	public Vector<Effect> mResiduals = new Vector<Effect>();

	/**
	 * Null unless delayed deployment is enabled; delayedDeployMonster applies these and sets the
	 * field back to null.
	 */
	public Vector<Effect> mPreDeployPassives;  // for delayed deployment

	/**
	 * Current move speed after residual adjustments, recomputed from mBaseMoveSpeed by
	 * updateMoveSpeed.
	 */
	public float mMoveSpeed;
	public boolean mFloating;
	/**
	 * Action speed divisor; ability action time is the ability's mFloats[1] divided by this,
	 * recomputed by updateQuickness.
	 */
	public float mQuickness = 1.f;
	/**
	 * Game time at which the unit may next act; unitAction reposts its event for this time until
	 * it is reached.
	 */
	public double mNextReadyTime;
	/**
	 * Game time the current ability use finishes; updateQuickness rescales the part still to come.
	 */
	public double mActionEndTime;
	/**
	 * Stun and entangle state; a stunned unit cannot act until mStunEndTime, while an entangled
	 * unit cannot start a step but can still act in place.
	 */
	public double mStunEndTime;
	public double mStunTotalTime;
	public Vector<String> mStunSourceNames = new Vector<String>();
	public double mEntangleEndTime;
	public double mEntangleTotalTime;
	public Vector<String> mEntangleSourceNames = new Vector<String>();
	/**
	 * Pending events that end the current stun or entangle; endStun and endEntangle clear them
	 * only when the ending event is the stored one.
	 */
	public GameEvent mStunEndEvent;
	public GameEvent mEntangleEndEvent;
	public double mLastActionTime = -10000.0;
	/**
	 * Game time when timed degrades are predicted to bring HP to zero, or 0 when none; set with
	 * mDestHP and the regen and degrade flags by updateDegradeDeathTimeAndDestHP.
	 */
	public double mDegradeDeathTime;
	public double mTotalShieldHPLeft;
	public double mDestHP;
	public boolean mHasPermRegen;
	public boolean mHasPermDegrade;
	public boolean mDontShowDestHP;
	/**
	 * Product of applicable weapon output adjusts, rebuilt from 1 by updateWeaponOutputAdjust.
	 */
	public float mWeaponOutputAdjust;
	public Unit mFavoriteEquippableTarget;
	public double mTimeLastUpdatedFavoriteEquippableTarget;

	/**
	 * Parallel lists, one entry per resource dot: a random unit direction and the game time it was
	 * added by addResourceDots.
	 */
	Vector<Float> mResourceDotsVectorX = new Vector<Float>();
	Vector<Float> mResourceDotsVectorY = new Vector<Float>();
	Vector<Double> mResourceDotsStartTime = new Vector<Double>();

	public int mActionStatus;
	public boolean mNowIdle;
	/**
	 * The single pending action event for this unit; postUnitActionEvent removes it before posting
	 * a replacement.
	 */
	public GameEvent mUnitActionEvent;

	public boolean mFromSummon;
	public Effect mDoesntStackResidual;
	public int mDoesntStackLessOrSameOrMore;

	/**
	 * Parallel lists of damage events, newest first because applyDamageOrHeal inserts at index 0;
	 * pastDamage relies on that order to stop at the first entry outside its window.
	 */
	public Vector<Double> mDamageHistoryTimes = new Vector<Double>();
	public Vector<Double> mDamageHistoryAmounts = new Vector<Double>();

	/**
	 * Parallel lists of effect events; pastEffects stops at the first entry outside its window, so
	 * they must be ordered newest first.
	 */
	public Vector<Double> mEffectHistoryTimes = new Vector<Double>();
	public Vector<Double> mEffectHistoryAmounts = new Vector<Double>();
	public Vector<Effect> mEffectHistoryEffects = new Vector<Effect>();

	public int mAIMode;
	public int mOldAIMode;
	/**
	 * Player orders, served front first; when empty the unit may follow mAIOrder instead.
	 */
	public Vector<UnitOrder> mOrders = new Vector<UnitOrder>();
	public UnitOrder mAIOrder;
	/**
	 * When set, the next unitAction keeps the current mAIOrder instead of asking the AI for a new
	 * one; unitAction clears it after checking.
	 */
	public boolean mDontRecalcAI;
	public int mMovesSinceAI;

	/**
	 * Shared references or scaled copies of the hero's or monster type's valuation arrays, set
	 * during initialisation.
	 */
	public double mValuerValue[];
	public double mElementUsage[][];
	public double mResourceValues[];

	public double mTimeSpentAttacking;
	public double mTimeSpentCasting;
	public double mTimeSpentMoving;
	public double mTimeSpentStunned;
	public double mTimeSpentIdle;

	/**
	 * Per non-random ability totals; mAbilityTimeSpentAccumulate holds movement and idle time not
	 * yet charged to an ability, and useAbility moves it into the slot of the next non-random
	 * ability used.
	 */
	public double mAbilityTimes[];
	public double mAbilityTimesSpent[];
	public double mAbilityTimeSpentAccumulate;

	public double mDamageTaken;

	/**
	 * Paired lists: the i-th life start pairs with the i-th death, so a living unit has one more
	 * start than deaths; getTotalLivingTime depends on this pairing.
	 */
	Vector<Double> mDeathTimes = new Vector<Double>();
	Vector<Double> mLifeStartTimes = new Vector<Double>();

	public BattleStatsUnit mBSUnit;

	/**
	 * Sets up a monster from its type in a fixed order: multipliers and value, effects and
	 * abilities, HP and resources, then either stores passives for a later deploy or applies them,
	 * places the unit and schedules its first action.
	 */
	public void initMonster(MonsterType monsterType, int difficulty, int startPosX, int startPosY, int faction, float summoningMult, float heroCountMult,
			boolean delayedDeployEnabled) {
		mType = kTypeMonster;
		mPermFaction = faction;
		mFaction = faction;
		mAIMode = kAIModeOn;
		mMonsterType = monsterType;

		// Player-faction monsters such as summons are not scaled by difficulty or hero count.
		mDifficultyMult = Game.getDifficultyMult(difficulty);
		mSummoningMult = summoningMult;
		mHeroCountMult = heroCountMult;
		if (faction == kFactionPlayer) {
			mDifficultyMult = 1.f;
			mHeroCountMult = 1.f;
		}
		// Enemy monsters start rotated half a turn.
		if (faction == kFactionEnemy) {
			mRotation = (float)Math.PI;
			mDestinationRotation = (float)Math.PI;
		}

		mMaxResources = new float[Q.gm.mResourceDefs.size()];
		mStartResources = new float[Q.gm.mResourceDefs.size()];
		mResources = new float[Q.gm.mResourceDefs.size()];

		// Value scales with the square of each multiplier; for example a base of 10 with
		// difficulty 1.5 and both other multipliers 1 gives 10 × 2.25 = 22.5.
		mValue = monsterType.mFloats[0] * mDifficultyMult * mDifficultyMult * mSummoningMult * mSummoningMult
				* mHeroCountMult * mHeroCountMult;

		if (mValue <= 0.0) {
			mValue = 0.1;
		}

		mActiveValue = mValue / mHP;  // for now
		if (mActiveValue <= 0.0) {
			mActiveValue = 0.001;
		}

		// With per-faction valuer data, the active value becomes value divided by valuer entry 2
		// scaled once by the three multipliers, replacing the earlier provisional figure.
		if (monsterType.mValuerValue != null) {
			if (monsterType.mValuerValue[faction] != null) {
				mActiveValue = mValue / (monsterType.mValuerValue[faction][2] * mDifficultyMult * mSummoningMult * mHeroCountMult);
			}
		}

		if (mActiveValue <= 0.0) {
			mActiveValue = 0.001;
		}

		// The monster type's valuer array is scaled into a new value array for this unit by the
		// combined multiplier.
		if (monsterType.mValuerValue != null) {
			if (monsterType.mValuerValue[faction] != null) {
				mValuerValue = V.applyMultToValue(monsterType.mValuerValue[faction], mDifficultyMult * mSummoningMult * mHeroCountMult, true);
			}
		}

		// Assignment shares the monster type's array rather than copying it.
		mElementUsage = monsterType.mElementUsage;

		mResistance = monsterType.mResistance[faction];

		// Between-combat passives: those that don't stack are filtered out, then each is generated
		// at difficulty × hero count and the summoning multiplier applied on top.
		Vector<EffectT> betweenCombatEffects = EffectT.getEffectsTBetweenCombat(monsterType.mPassiveEffectsT);
		betweenCombatEffects = EffectT.removeEffectsTThatDontStack(betweenCombatEffects);

		Vector<Effect> inCombatEffects = new Vector<Effect>();
		for (EffectT effectT : betweenCombatEffects) {
			Effect effect = effectT.generateEffect(mDifficultyMult * mHeroCountMult, faction, true);
			effect.applyMultiplier(mSummoningMult, true);
			inCombatEffects.add(effect);
		}

		// The remaining passives are generated the same way and also adjusted for faction; they
		// are applied further down, after abilities and resources are ready.
		Vector<EffectT> nonBetweenCombatEffects = EffectT.removeEffectsTBetweenCombat(monsterType.mPassiveEffectsT);

		Vector<Effect> passiveEffects = new Vector<Effect>();
		for (EffectT effectT : nonBetweenCombatEffects) {
			Effect effect = effectT.generateEffect(mDifficultyMult * mHeroCountMult, faction, true);
			effect.applyMultiplier(mSummoningMult, true);
			effect.maybeAdjustByFactionMult(faction);
			passiveEffects.add(effect);
		}

		// Each ability is generated from its template, its cooldown cleared and its remaining uses
		// taken from mFloats[3], then inserted in sorted position.
		for (AbilityT abilityT : monsterType.mAbilitiesT) {
			Ability ability = abilityT.generateAbility(mDifficultyMult * mHeroCountMult, faction);
			ability.applyMultiplier(mSummoningMult);
			ability.maybeAdjustByFactionMult(faction);
			ability.mCooldownEndTime = 0.0;
			ability.mUsesRemaining = (int)ability.mFloats[3];
			Sorter.addSortedAbilityForUnit(ability, mNotRandomAbilities);
		}

		// refreshAbilities must run first because updateUsesResource scans mAbilities.
		refreshAbilities();
		updateUsesResource();

		// Battle stats are created before any effect is applied so applyEffect can record into
		// mBSUnit.
		if (Q.gs.mCollectBattleStats) {
			mBSUnit = new BattleStatsUnit();
			mBSUnit.initBattleStatsUnit(this, mNotRandomAbilities, passiveEffects, inCombatEffects);
		}

		// Applied before mHP and mMoveSpeed are copied from their start values, so those copies
		// reflect any change these effects make to mStartHP or mBaseMoveSpeed.
		for (Effect effect : inCombatEffects) {
			effect.applyEffectBetweenCombat(this);
		}

		mHP = mStartHP;
		mMoveSpeed = mBaseMoveSpeed;

		// Shared resources first copy the highest amount held by a same-faction ally, then the
		// start amount is added, clamped by adjustResource; init=true skips readiness updates
		// while setup is incomplete.
		maybeInitSharedResources();
		for (int i = 0; i < Q.gm.mResourceDefs.size(); i++) {
			adjustResource(i, mStartResources[i], null, true);
		}

		// The first equippable ability in mAbilities order is equipped; mEquipped stays null if
		// there is none.
		mEquipped = null;
		for (Ability ability : mAbilities) {
			if (ability.mAbilityTemplate.mEquippable) {
				mEquipped = ability;
				break;
			}
		}

		// Sized to mNotRandomAbilities, which does not change later, so useAbility can index these
		// by that list.
		mAbilityTimes = new double[mNotRandomAbilities.size()];
		mAbilityTimesSpent = new double[mNotRandomAbilities.size()];

		// With delayed deployment the passives are kept for delayedDeployMonster; otherwise they
		// take effect now with the unit as both source and target.
		if (delayedDeployEnabled) {
			mPreDeployPassives = new Vector<Effect>();
		}

		for (int effectIndex = 0; effectIndex < passiveEffects.size(); effectIndex++) {
			Effect passiveEffect = passiveEffects.get(effectIndex);
			if (delayedDeployEnabled) {
				mPreDeployPassives.add(passiveEffect);
			} else {
				BattleStatsEffect bsEffect = null;
				if (Q.gs.mCollectBattleStats) {
					bsEffect = passiveEffect.mBSEffect;
				}
				passiveEffect.applyEffect(this, this, null, null, true, bsEffect, null);
			}
		}

		// Both depend on the residuals just applied.
		updateDegradeDeathTimeAndDestHP();
		updateWeaponOutputAdjust();

		// Copies the monster type's resource values and scales each by the combined multiplier, so
		// the type's own array is left unchanged.
		mResourceValues = new double[Q.gm.mResourceDefs.size()];
		System.arraycopy(monsterType.mResourceValues, 0, mResourceValues, 0, Q.gm.mResourceDefs.size());
		for (int i = 0; i < Q.gm.mResourceDefs.size(); i++) {
			mResourceValues[i] *= mDifficultyMult * mSummoningMult * mHeroCountMult;
		}

		// Delayed units get a position without occupying the map, and a ready time of 0 that
		// delayedDeployMonster later replaces.
		if (delayedDeployEnabled) {
			preDeployInitLocation(startPosX, startPosY);
			mNextReadyTime = 0.0;
		} else {
			// Abilities with a cooldown (mFloats[0] > 0) start it now; on the player side each
			// also pauses the battle when it becomes ready.
			boolean atLeastOnePauseWhenReady = false;

			for (Ability ability : mAbilities) {
				if (ability.mFloats[0] > 0.0) {
					ability.startCooldown(this);

					if (faction == kFactionPlayer) {
						ability.mPauseWhenReady = true;
						atLeastOnePauseWhenReady = true;
					}
				}
			}

			if (atLeastOnePauseWhenReady) {
				updateAbilityButtonAltOutlines();
			}

			initLocation(startPosX, startPosY);

			// The first action falls at a random point within one round from now, so monsters
			// created together do not all act at the same instant.
			mNextReadyTime = Q.mBattle.mGameTime + Main.randomInt((int)Q.gm.mRoundTime);

			postUnitActionEvent(mNextReadyTime);
			mActionStatus = kStatusActive;
			mNowIdle = false;

			if (Q.gs.mCollectBattleStats) {
				mBSUnit.mLastAccumStunOrSimilar = Q.mBattle.mGameTime;
			}

			updateAbilitiesAndBattleAbilitiesReady(false);

			// Opens the first life; getTotalLivingTime pairs this with a later death time.
			mLifeStartTimes.add(new Double(Q.mBattle.mGameTime));
		}

		// Takes the faction's next offset slot and advances it modulo 16; for example slot 15 is
		// handed out and the counter wraps to 0.
		mOrderPathOffsetIndex = Q.mBattle.mNextOrderPathOffset[faction];
		Q.mBattle.mNextOrderPathOffset[faction] = (Q.mBattle.mNextOrderPathOffset[faction] + 1) % kOrderPathOffsets.length;
	}

	/**
	 * Finishes a deployment prepared by initMonster with delayedDeployEnabled: starts cooldowns,
	 * applies the stored passives, places the unit, shows a placement animation and lets it act at
	 * once.
	 */
	public void delayedDeployMonster() {
		for (Ability ability : mAbilities) {
			if (ability.mFloats[0] > 0.0) {
				ability.startCooldown(this);
			}
		}

		for (Effect passiveEffect : mPreDeployPassives) {
			BattleStatsEffect bsEffect = null;
			if (Q.gs.mCollectBattleStats) {
				bsEffect = passiveEffect.mBSEffect;
			}
			passiveEffect.applyEffect(this, this, null, null, true, bsEffect, null);
		}
		// Cleared so the stored passives cannot be applied a second time.
		mPreDeployPassives = null;

		// The stored cell may have been taken since initialisation, so the nearest occupiable cell
		// for the monster type's floating flag is used.
		Point placementPos = Q.mBattle.mMap.findNearestOccupiable(new Point(mPosX, mPosY), mMonsterType.mFloating);
		deployInitLocation(placementPos.x, placementPos.y);

		// A yellow type 2 animation of radius 0.5 at the placement cell.
		Animation animation = new Animation();
		animation.mType = 2;
		animation.mColor = Color.YELLOW;
		AnimInProgress animInProgress = new AnimInProgress(animation, null, placementPos, null, placementPos, Q.mBattle.mGameTime);
		animInProgress.mRadius = 0.5f;
		Q.mBattle.mAnimsInProgress.add(animInProgress);

		mNextReadyTime = Q.mBattle.mGameTime;

		postUnitActionEvent(mNextReadyTime);
		mActionStatus = kStatusActive;
		mNowIdle = false;

		if (Q.gs.mCollectBattleStats) {
			mBSUnit.mLastAccumStunOrSimilar = Q.mBattle.mGameTime;
		}

		updateAbilitiesAndBattleAbilitiesReady(false);

		mLifeStartTimes.add(new Double(Q.mBattle.mGameTime));
	}

	/**
	 * Sets up a hero from its town record; unlike initMonster all multipliers are 1, abilities are
	 * cloned, random abilities are drawn, passives apply at once and the hero starts off the map.
	 */
	public void initHero(HeroInTown heroInTown) {
		mType = kTypeHero;
		mPermFaction = kFactionPlayer;
		mFaction = kFactionPlayer;
		mAIMode = kAIModeOff;

		mHeroInTown = heroInTown;
		mHeroClass = heroInTown.mHeroClass;
		mHeroArmor = heroInTown.getHeroArmor();

		mDifficultyMult = 1.f;
		mSummoningMult = 1.f;
		mHeroCountMult = 1.f;

		mMaxResources = new float[Q.gm.mResourceDefs.size()];
		mStartResources = new float[Q.gm.mResourceDefs.size()];
		mResources = new float[Q.gm.mResourceDefs.size()];

		// Default value and provisional active value, replaced by valuer entries 0 and 3 when the
		// hero carries valuer data; each is floored to keep it positive.
		mValue = Q.gm.mDefaultHeroValue;
		if (mValue <= 0.0) {
			mValue = 0.1;
		}
		mActiveValue = mValue / mHP;  // for now
		if (mActiveValue <= 0.0) {
			mActiveValue = 0.001;
		}

		if (mHeroInTown.mValuerValue != null) {
			mValue = mHeroInTown.mValuerValue[0];
			if (mValue <= 0.0) {
				mValue = 0.1;
			}

			mActiveValue = mHeroInTown.mValuerValue[3];
			if (mActiveValue <= 0.0) {
				mActiveValue = 0.001;
			}
		}

		// These three arrays are shared with the hero record by reference, not copied.
		mValuerValue = mHeroInTown.mValuerValue;

		mResourceValues = mHeroInTown.mResourceValues;

		mElementUsage = mHeroInTown.mElementUsage;

		// Unlike monsters, heroes already hold Effect objects, so they are split into
		// between-combat and other passives without generation.
		Vector<Effect> betweenCombatEffects = Effect.getEffectsBetweenCombat(heroInTown.mPassiveEffects);
		betweenCombatEffects = Effect.removeEffectsThatDontStack(betweenCombatEffects);

		Vector<Effect> nonBetweenCombatEffects = Effect.removeEffectsBetweenCombat(heroInTown.mPassiveEffects);

		// Each ability is cloned so per-battle cooldowns and remaining uses change only the clone,
		// not the hero's own list.
		for (Ability ability : heroInTown.mAbilities) {
			ability = ability.clone();
			ability.maybeAdjustByFactionMult(kFactionPlayer);
			ability.mCooldownEndTime = 0.0;
			ability.mUsesRemaining = (int)ability.mFloats[3];
			Sorter.addSortedAbilityForUnit(ability, mNotRandomAbilities);
		}

		// Random abilities must be drawn before refreshAbilities builds mAbilities from both
		// lists.
		addRandomAbilitiesForAllBuyableTypes();

		refreshAbilities();
		updateUsesResource();

		if (Q.gs.mCollectBattleStats) {
			mBSUnit = new BattleStatsUnit();
			mBSUnit.initBattleStatsUnit(this, mNotRandomAbilities, nonBetweenCombatEffects, betweenCombatEffects);
		}

		for (Effect effect : betweenCombatEffects) {
			effect.applyEffectBetweenCombat(this);
		}

		mHP = mStartHP;
		mMoveSpeed = mBaseMoveSpeed;

		maybeInitSharedResources();
		for (int i = 0; i < Q.gm.mResourceDefs.size(); i++) {
			adjustResource(i, mStartResources[i], null, true);
		}

		mEquipped = null;
		for (Ability ability : mAbilities) {
			if (ability.mAbilityTemplate.mEquippable) {
				mEquipped = ability;
				break;
			}
		}

		mAbilityTimes = new double[mNotRandomAbilities.size()];
		mAbilityTimesSpent = new double[mNotRandomAbilities.size()];

		// Heroes have no delayed deployment, so every remaining passive is faction-adjusted and
		// applied immediately.
		for (int effectIndex = 0; effectIndex < nonBetweenCombatEffects.size(); effectIndex++) {
			Effect passiveEffect = nonBetweenCombatEffects.get(effectIndex);
			passiveEffect.maybeAdjustByFactionMult(kFactionPlayer);
			BattleStatsEffect bsEffect = null;
			if (Q.gs.mCollectBattleStats) {
				bsEffect = passiveEffect.mBSEffect;
			}
			passiveEffect.applyEffect(this, this, null, null, true, bsEffect, null);
		}

		updateDegradeDeathTimeAndDestHP();
		updateWeaponOutputAdjust();

		boolean atLeastOnePauseWhenReady = false;

		// Every hero ability with a cooldown starts it and pauses the battle when ready.
		for (Ability ability : mAbilities) {
			if (ability.mFloats[0] > 0.0) {
				ability.startCooldown(this);
				ability.mPauseWhenReady = true;
				atLeastOnePauseWhenReady = true;
			}
		}

		if (atLeastOnePauseWhenReady) {
			updateAbilityButtonAltOutlines();
		}

		// Off the map until placeHero puts the hero on a cell.
		mFromX = -1;
		mFromY = -1;
		mPosX = -1;
		mPosY = -1;

		// Heroes are ready to act immediately, unlike monsters with their random start offset.
		mNextReadyTime = Q.mBattle.mGameTime;

		postUnitActionEvent(mNextReadyTime);
		mActionStatus = kStatusActive;
		mNowIdle = false;

		if (Q.gs.mCollectBattleStats) {
			mBSUnit.mLastAccumStunOrSimilar = Q.mBattle.mGameTime;
		}

		updateAbilitiesAndBattleAbilitiesReady(false);

		mLifeStartTimes.add(new Double(Q.mBattle.mGameTime));

		mOrderPathOffsetIndex = Q.mBattle.mNextOrderPathOffset[mFaction];
		Q.mBattle.mNextOrderPathOffset[mFaction] = (Q.mBattle.mNextOrderPathOffset[mFaction] + 1) % kOrderPathOffsets.length;
	}

	/**
	 * Rebuilds mAbilities as the non-random abilities followed by the random ones, then gives each
	 * its index in this list and a back-reference to this unit; must be rerun whenever either
	 * source list changes.
	 */
	public void refreshAbilities() {
		mAbilities.clear();
		mAbilities.addAll(mNotRandomAbilities);
		mAbilities.addAll(mRandomAbilities);

		for (int i = 0; i < mAbilities.size(); i++) {
			Ability ability = mAbilities.get(i);
			ability.mIndex = i;
			ability.mInsideUnit = this;
		}
	}

	/**
	 * Draws random abilities for every buyable type flagged for them, then refreshes the ability
	 * list, resource flags and hero UI; does nothing further if no type is flagged.
	 */
	public void addRandomAbilitiesForAllBuyableTypes() {
		boolean atLeastOne = false;

		for (BuyableType buyableType : Q.gm.mBuyableTypes) {
			if (buyableType.mRandomAbilities) {
				atLeastOne = true;

				addRandomAbilities(buyableType);
			}
		}

		if (!atLeastOne) {
			return;
		}

		refreshAbilities();
		// Overwrites the wall-clock stamp set in addRandomAbility on every random ability with one
		// fixed constant.
		for (Ability ability : mRandomAbilities) {
			ability.mRealTimeAbilityAdded = -2305843009213693951L;
		}
		updateUsesResource();

		// The hero's position in mHeroUnits selects its UI group; the window may not exist yet,
		// hence the null checks.
		int heroUnitIndex = Q.mBattle.mHeroUnits.indexOf(this);
		if (Q.mWindowQuest != null && Q.mWindowQuest.mUIUnitGroups != null && Q.mWindowQuest.mUIUnitGroups.size() > heroUnitIndex) {
			UIUnitGroup unitGroup = Q.mWindowQuest.mUIUnitGroups.get(heroUnitIndex);
			unitGroup.updateForAbilitiesChanged();
		}
		if (Q.mWindowQuest != null && Q.mBattle.mSelectedUnit == this) {
			Q.mWindowQuest.updateSelectedInfo();
		}
	}

	/**
	 * Replaces all random abilities of the used ability's buyable type with a fresh draw: the used
	 * one is recorded, unused ones of that type are removed with their category weights reversed,
	 * and the slots are refilled before the UI and readiness are refreshed.
	 */
	public void recycleRandomAbilities(Ability usedRandomAbility) {
		boolean resetDesc = false;

		mUsedRecycledAbilities.add(usedRandomAbility);

		BuyableType buyableType = usedRandomAbility.getBuyableType();

		if (buyableType.mIgnoreRecycledUnusedForEvenDist) {
			Q.hp.setUsedForAbility(usedRandomAbility);
		}

		// After remove(i) the index is stepped back so the element shifted into slot i is not
		// skipped.
		for (int i = 0; i < mRandomAbilities.size(); i++) {
			Ability ability = mRandomAbilities.get(i);

			if (buyableType.mIndex == ability.getBuyableType().mIndex) {
				// If the description panel shows an ability about to be removed, it is reset to
				// the default description further down.
				if (Q.mWindowQuest != null && Q.mWindowQuest.mDescAbility == ability) {
					resetDesc = true;
				}

				mRandomAbilities.remove(i);
				i--;

				// Only the abilities that were not used have their category weights reversed; the
				// used one was recorded through setUsedForAbility above.
				if (ability != usedRandomAbility) {
					if ((buyableType.mBuyableCatEvenDist || buyableType.mGenericOrNotEvenDist) && buyableType.mIgnoreRecycledUnusedForEvenDist) {
						Q.hp.reverseUpdateCatWeightsForRecycledRandomBuyable(ability);
					}
				}
			}
		}

		if (buyableType.mIgnoreRecycledUnusedForEvenDist) {
			Q.hp.updateTempUsedBuyables(buyableType);
		}

		addRandomAbilities(buyableType);

		refreshAbilities();
		updateUsesResource();

		int heroUnitIndex = Q.mBattle.mHeroUnits.indexOf(this);
		if (Q.mWindowQuest != null) {
			if (resetDesc) {
				Q.mWindowQuest.setDefaultDesc();
			}
			if (Q.mWindowQuest.mUIUnitGroups != null && Q.mWindowQuest.mUIUnitGroups.size() > heroUnitIndex) {
				UIUnitGroup unitGroup = Q.mWindowQuest.mUIUnitGroups.get(heroUnitIndex);
				unitGroup.updateForAbilitiesChanged();
			}
			if (Q.mBattle.mSelectedUnit == this) {
				Q.mWindowQuest.updateSelectedInfo();
			}
		}
		// Readiness is rechecked with pausing on, so a fresh random ability that is already ready
		// can pause the battle.
		updateAbilitiesReady();
	}

	/**
	 * Fills as many slots as the battle allows for this type, stopping at the first draw that
	 * finds no buyable.
	 */
	public void addRandomAbilities(BuyableType buyableType) {
		int slots = Q.mBattle.getSlotCount(buyableType);

		for (int i = 0; i < slots; i++) {
			boolean success = addRandomAbility(buyableType);
			if (!success) {
				break;
			}
		}
	}

	/**
	 * Draws one random ability of this type for the hero's class at the battle's current level and
	 * adds it to mRandomAbilities; returns false only when no buyable is available.
	 */
	public boolean addRandomAbility(BuyableType buyableType) {
		int level = Q.mBattle.getLevelForRandomAbilities();

		BuyableT buyableT = Q.mBattle.getRandomAbilityBuyable(buyableType, mHeroClass, level);
		if (buyableT == null) {
			return false;
		}

		// For types balanced per armor, the drawn buyable is swapped for its variant whose armor
		// template matches this hero's armor; if none matches, the original draw is kept.
		if (buyableType.mBalanceIsPerHeroArmor) {
			Vector<BuyableT> bts = Q.hp.getBuyablesTForAllArmors(buyableT);

			for (BuyableT bt : bts) {
				if (bt.mHeroArmorT == mHeroInTown.getHeroArmor().mBuyableTemplate) {
					buyableT = bt;
					break;
				}
			}
		}

		Buyable buyable = buyableT.generateBuyable();

		Ability ability = buyable.mAbility;

		// Wall-clock stamp of when the ability was added.
		ability.mRealTimeAbilityAdded = System.currentTimeMillis();

		ability.maybeAdjustByFactionMult(kFactionPlayer);
		ability.mCooldownEndTime = 0.0;
		// The cooldown starts with no unit because the ability is not yet part of mAbilities.
		if (ability.mFloats[0] > 0.0) {
			ability.startCooldown(null);
		}
		ability.mUsesRemaining = (int)ability.mFloats[3];

		Sorter.addSortedAbilityForUnit(ability, mRandomAbilities);

		if (buyableType.mIgnoreRecycledUnusedForEvenDist) {
			Q.hp.updateTempUsedBuyablesForAbility(ability);
		}

		return true;
	}

	/**
	 * Removes every random ability, walking backwards so remove(i) never shifts an entry not yet
	 * visited, reverses category weights where the type calls for it, and updates temporary
	 * used-buyable tracking per random type; it does not refresh mAbilities itself.
	 */
	public void removeAllRandomAbilities() {
		for (int i = mRandomAbilities.size() - 1; i >= 0; i--) {
			Ability ability = mRandomAbilities.get(i);
			BuyableType buyableType = ability.getBuyableType();

			mRandomAbilities.remove(i);

			if ((buyableType.mBuyableCatEvenDist || buyableType.mGenericOrNotEvenDist) && buyableType.mIgnoreRecycledUnusedForEvenDist) {
				Q.hp.reverseUpdateCatWeightsForRecycledRandomBuyable(ability);
			}
		}

		for (BuyableType buyableType : Q.gm.mBuyableTypes) {
			if (buyableType.mRandomAbilities) {
				if (buyableType.mIgnoreRecycledUnusedForEvenDist) {
					Q.hp.updateTempUsedBuyables(buyableType);
				}
			}
		}
	}

	/**
	 * Matches the count of random abilities of one type to a new slot count; shrinking removes
	 * matches scanning from the end, for example 3 slots down to 1 removes the last two matching
	 * abilities, and growing draws the difference, ignoring failed draws.
	 */
	public void adjustRandomAbilityCount(BuyableType buyableType, int oldSlots, int newSlots) {
		if (newSlots <= oldSlots) {
			int removeCount = oldSlots - newSlots;

			for (int i = mRandomAbilities.size() - 1; i >= 0 && removeCount > 0; i--) {
				Ability ability = mRandomAbilities.get(i);

				if (buyableType == ability.getBuyableType()) {
					mRandomAbilities.remove(i);

					if (buyableType.mBuyableCatEvenDist || buyableType.mGenericOrNotEvenDist) {
						if (buyableType.mIgnoreRecycledUnusedForEvenDist) {
							Q.hp.reverseUpdateCatWeightsForRecycledRandomBuyable(ability);
						}
					}

					removeCount--;
				}
			}

			if (buyableType.mIgnoreRecycledUnusedForEvenDist) {
				Q.hp.updateTempUsedBuyables(buyableType);
			}
		} else {
			for (int i = 0; i < newSlots - oldSlots; i++) {
				addRandomAbility(buyableType);
			}
		}

		refreshAbilities();
		updateUsesResource();

		int heroUnitIndex = Q.mBattle.mHeroUnits.indexOf(this);
		if (Q.mWindowQuest != null && Q.mWindowQuest.mUIUnitGroups != null && Q.mWindowQuest.mUIUnitGroups.size() > heroUnitIndex) {
			UIUnitGroup unitGroup = Q.mWindowQuest.mUIUnitGroups.get(heroUnitIndex);
			unitGroup.updateForAbilitiesChanged();
		}
		if (Q.mWindowQuest != null && Q.mBattle.mSelectedUnit == this) {
			Q.mWindowQuest.updateSelectedInfo();
		}
		updateAbilitiesReady();
	}

	/**
	 * Rebuilds mUsesResource from scratch: a resource is flagged when any ability's template cost
	 * for it (template floats at index 7 + resource index) is positive; units with a hero class
	 * also count the battle's shared abilities.
	 */
	public void updateUsesResource() {
		mUsesResource = new boolean[Q.gm.mResourceDefs.size()];

		for (Ability ability : mAbilities) {
			for (int i = 0; i < Q.gm.mResourceDefs.size(); i++) {
				if (ability.mAbilityTemplate.mFloats[7 + i] > 0) {
					mUsesResource[i] = true;
				}
			}
		}

		if (mHeroClass != null) {
			for (Ability ability : Q.mBattle.mBattleAbilities) {
				for (int i = 0; i < Q.gm.mResourceDefs.size(); i++) {
					if (ability.mAbilityTemplate.mFloats[7 + i] > 0) {
						mUsesResource[i] = true;
					}
				}
			}
		}
	}

	/**
	 * Sets AI mode; switching it off drops any AI order, and an idle unit gets an immediate action
	 * event so it reacts to the change.
	 */
	public void setAIMode(int aiMode) {
		mAIMode = aiMode;

		if (mAIMode == kAIModeOff) {
			if (mAIOrder != null) {
				mAIOrder = null;
				if (Q.mBattle.mSelectedUnit == this) {
					Q.mWindowQuest.updateForOrdersChange();
				}
			}
		}

		if (mActionStatus == kStatusIdle) {
			postUnitActionEvent(Q.mBattle.mGameTime);
		}

		updateActionStatus();
	}

	/**
	 * Runs once per action event. It finishes a completed step, reposts and returns if the unit is
	 * not ready or is stunned, fetches an AI order when no player orders exist, serves at most one
	 * order (attack, move or ability), starts the next step of a path, then updates status and
	 * posts the next event.
	 */
	public void unitAction() {
		// Dead units do nothing and post no further event.
		if (mHP <= 0) {
			return;
		}

		// A step whose end time has passed is completed first so mFromX/mFromY reflect the cell
		// actually reached.
		if (mMoveEndTime != 0.0 && mMoveEndTime <= Q.mBattle.mGameTime) {
			finishMovement();
		}

		// An early wakeup simply reposts for the ready time.
		if (Q.mBattle.mGameTime < mNextReadyTime) {
			postUnitActionEvent(mNextReadyTime);
			return;
		}
		// While stunned, the whole remaining stun is counted as stunned time and the unit sleeps
		// until the stun ends.
		if (Q.mBattle.mGameTime < mStunEndTime) {
			mTimeSpentStunned += mStunEndTime - Q.mBattle.mGameTime;
			postUnitActionEvent(mStunEndTime);
			return;
		}
		// After a stun ends, the ready time moves to the stun end so the idle check below counts
		// only the time since then.
		if (mStunEndTime > 0.0) {
			mNextReadyTime = mStunEndTime;
			mStunEndTime = 0.0;
			mStunSourceNames.clear();
		}

		// Time between becoming ready and now counts as idle and is also held for the next
		// ability; for example ready at 100 and now 130 adds 30 to both, and the ready time
		// becomes now.
		if (mNextReadyTime < Q.mBattle.mGameTime) {
			mTimeSpentIdle += Q.mBattle.mGameTime - mNextReadyTime;
			mAbilityTimeSpentAccumulate += Q.mBattle.mGameTime - mNextReadyTime;
			mNextReadyTime = Q.mBattle.mGameTime;
		}

		// The AI is consulted only when there are no player orders; with orders present the AI
		// order is dropped unless mDontRecalcAI asks to keep it.
		if (mAIMode == kAIModeOn && mOrders.size() <= 0) {
			if (!mDontRecalcAI) {
				long startTime = System.currentTimeMillis();
				mAIOrder = Q.mBattle.mUnitAI.useAI(this);
				long endTime = System.currentTimeMillis();
				// Logs any AI call that took more than 100 ms of wall time.
				if (endTime - startTime > 100) {
					System.out.println("AI for " + this + " took " + (endTime - startTime) + " ms");
				}
				mMovesSinceAI = 0;
				if (Q.mBattle.mSelectedUnit == this) {
					Q.mWindowQuest.updateForOrdersChange();
				}
			}
		} else {
			if (!mDontRecalcAI) {
				mAIOrder = null;
			}
		}

		mDontRecalcAI = false;

		UnitOrder order = null;
		Vector<Point> path = null;
		float range = 0.f;

		// Picks the first player order, otherwise the AI order; an order that is dropped or fails
		// uses continue to try the next one, while the break after the switch ends the loop, so at
		// most one order is acted on per call.
		while (mOrders.size() > 0 || mAIOrder != null) {
			boolean success = false;
			if (mOrders.size() > 0) {
				order = mOrders.get(0);
			} else {
				order = mAIOrder;
			}

			if (order == null) {
				break;
			}

			// An order carrying a precomputed path that starts at the unit's current cell is
			// followed directly without replanning.
			if (order.mPath != null && order.mPath.size() > 1) {
				if (order.mPath.get(0).equals(new Point(mPosX, mPosY))) {
					path = order.mPath;
					break;
				}
			}

			switch (order.mOrderType) {
			// Order type 0 attacks mOrder target with the equipped ability, first equipping the
			// order's ability if one is given.
			case 0:
				boolean throughWalls = mEquipped.mAbilityTemplate.mThroughWalls;

				// A dead target ends the order.
				if (order.mTarget.mHP <= 0) {
					removeOrder();
					continue;
				}

				if (order.mAbility != null) {
					equipEquippable(mAbilities.indexOf(order.mAbility));
				}

				// An equipped ability with limited uses that has none left is swapped for the
				// first equippable that still has uses.
				if (mEquipped.mFloats[3] > 0 && mEquipped.mUsesRemaining == 0) {
					equipFirstEquippableWithUsesRemaining();
				}

				range = mEquipped.mFloats[4];

				// In range: attack now; a failed attack drops the order, and an attack that would
				// do nothing drops the order only when another order is waiting behind it.
				if (Q.mBattle.mMap.inRange(this, order.mTarget, range, throughWalls)) {
					success = attack(order.mTarget);

					if (!success) {
						removeOrder();
						continue;
					}

					if (mEquipped.willHaveZeroImpactOnUnit(order.mTarget)) {
						if (mOrders.size() > 1) {
							removeOrder();
							continue;
						}
					}
				} else {
					// Out of range: path toward a cell within range, retrying with the second
					// search mode when the first finds no path.
					path = Q.mBattle.mMap.findPathInRange(this, order.mTarget, range, throughWalls, 1);
					if (path == null) {
						path = Q.mBattle.mMap.findPathInRange(this, order.mTarget, range, throughWalls, 2);
					}
				}

				break;

			// Order type 1 moves to mPos; it ends once the cell the unit last stood on is the
			// destination.
			case 1:

				if (order.mPos.x == mFromX && order.mPos.y == mFromY) {
					removeOrder();
					continue;
				}

				path = Q.mBattle.mMap.findPath(this, order.mPos, 1);

				if (path == null) {
					path = Q.mBattle.mMap.findPath(this, order.mPos, 2);
				}

				break;

			// Order type 2 uses a given ability on a unit or a position; a dead target is allowed
			// only for abilities with a resurrection effect.
			case 2:
				Ability ability = order.mAbility;

				throughWalls = ability.mAbilityTemplate.mThroughWalls;

				range = order.mAbility.mFloats[4];

				boolean inRange = true;

				if (order.mTarget != null && order.mTarget.mHP <= 0 && ability.mResurrectionEffect == null) {
					removeOrder();
					continue;
				}

				// A position target takes priority over a unit target when both are set; either
				// way the unit paths into range if not already there.
				if (order.mPos != null) {
					inRange = Q.mBattle.mMap.inRange(this, order.mPos, range, throughWalls);

					if (!inRange) {
						path = Q.mBattle.mMap.findPathInRange(this, order.mPos, range, throughWalls, 1);
						if (path == null) {
							path = Q.mBattle.mMap.findPathInRange(this, order.mPos, range, throughWalls, 2);
						}
					}

				} else if (order.mTarget != null) {
					inRange = Q.mBattle.mMap.inRange(this, order.mTarget, range, throughWalls);

					if (!inRange) {
						path = Q.mBattle.mMap.findPathInRange(this, order.mTarget, range, throughWalls, 1);
						if (path == null) {
							path = Q.mBattle.mMap.findPathInRange(this, order.mTarget, range, throughWalls, 2);
						}
					}
				}

				// When a teleport position is set, it too must be within the ability's teleport
				// range before the ability is used.
				if (inRange) {
					boolean tpInRange = true;
					if (order.mTeleportPos != null) {
						tpInRange = Q.mBattle.mMap.inRange(this, order.mTeleportPos, ability.getTeleportRange(this, order.mTarget), throughWalls);

						if (!tpInRange) {
							path = Q.mBattle.mMap.findPathInRange(this, order.mTeleportPos, ability.getTeleportRange(this, order.mTarget), throughWalls, 1);
							if (path == null) {
								path = Q.mBattle.mMap.findPathInRange(this, order.mTeleportPos, ability.getTeleportRange(this, order.mTarget), throughWalls, 2);
							}
						}
					}

					// The order is removed whether or not the use succeeds; on failure the loop
					// moves on to the next order.
					if (tpInRange) {
						success = useAbility(ability, order.mTarget, order.mPos, order.mTeleportPos);
						removeOrder();
						if (!success) {
							continue;
						}
					}
				}

				break;
			}
			break;
		}

		// Entangled units cannot start a step but can still act in place; a successful step drops
		// the path's first point, which was the cell just left.
		if (path != null && mEntangleEndTime <= Q.mBattle.mGameTime) {
			boolean success = startMovement(path);
			if (success) {
				path.remove(0);
				mMovesSinceAI++;
				if (mMovesSinceAI < 1) {
					mDontRecalcAI = true;
				}
			}
		}

		// Still idle if nothing done in this call pushed the ready time into the future.
		if (mNextReadyTime <= Q.mBattle.mGameTime) {
			mNowIdle = true;
		} else {
			mNowIdle = false;
		}

		updateActionStatus();

		// An idle unit is polled again after a tenth of a round instead of at its ready time.
		double nextEventTime = mNextReadyTime;
		if (mNextReadyTime <= Q.mBattle.mGameTime) {
			nextEventTime = Q.mBattle.mGameTime + Q.gm.mRoundTime / 10.0;
		}

		postUnitActionEvent(nextEventTime);
	}

	/**
	 * Replaces the unit's pending action event with a type 5 event at the given time, so as long
	 * as callers go through here only one action event per unit is outstanding.
	 */
	public void postUnitActionEvent(double time) {
		Q.mBattle.removeEvent(mUnitActionEvent);
		GameEvent gameEvent = new GameEvent(5, time);
		mUnitActionEvent = gameEvent;
		gameEvent.mToUnit = this;
		Q.mBattle.addEvent(gameEvent);
	}

	/**
	 * Derives the status from HP, stun, idleness, entanglement and orders, records battle stats
	 * time for the status being left, and may post a type 14 event when a player unit newly
	 * becomes idle.
	 */
	public void updateActionStatus() {
		int prevStatus = mActionStatus;

		int newStatus = kStatusActive;

		if (mHP <= 0.f) {
			if (mUsingDyingSacrificeLife) {
				newStatus = kStatusDying;
			} else {
				newStatus = kStatusDead;
			}
		} else if (mStunEndTime > Q.mBattle.mGameTime) {
			newStatus = kStatusStunned;
		} else if (mNowIdle) {
			if (mEntangleEndTime > Q.mBattle.mGameTime) {
				newStatus = kStatusEntangledIdle;
			} else {
				newStatus = kStatusIdle;
			}
		} else if (mOrders.size() <= 0 && mAIMode == kAIModeOff) {
			newStatus = kStatusNoOrders;
		} else {
			newStatus = kStatusActive;
		}

		// idle time is accumulated for the status being left
		if (Q.gs.mCollectBattleStats && newStatus != mActionStatus) {
			// Idle time is added only when leaving plain idle, measured from the last
			// stun-or-similar accumulation point.
			if (mActionStatus == kStatusIdle) {
				mBSUnit.mTotalIdleNotEntangledTime += Q.mBattle.mGameTime - mBSUnit.mLastAccumStunOrSimilar;
			}
			mBSUnit.unitAccumStunOrSimilar();
		}

		mActionStatus = newStatus;

		// Allowed at most once per game time instant across all units: a player unit with no
		// orders and AI off that has just become idle, with its equipped ability ready, stamps the
		// pause time and posts a type 14 event.
		if (Q.mBattle.mLastPauseOnIdleTime < Q.mBattle.mGameTime) {
			if (mActionStatus != prevStatus) {
				if (mActionStatus == kStatusIdle) {
					if (mFaction == kFactionPlayer) {
						if (mOrders.size() == 0 && mAIMode == kAIModeOff) {
							if (equippedIsReady()) {
								Q.mBattle.mLastPauseOnIdleTime = Q.mBattle.mGameTime;

								GameEvent gameEvent = new GameEvent(14, Q.mBattle.mGameTime);
								gameEvent.mToUnit = this;
								Q.mBattle.addEvent(gameEvent, true);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Text for the status line; returns an empty string for active and for any status not listed.
	 */
	public String getActionStatusString() {
		String statusString = "";

		switch (mActionStatus) {
		case kStatusActive:
			break;
		case kStatusNoOrders:
			statusString = "No Orders";
			break;
		case kStatusIdle:
			statusString = "Idle";
			break;
		case kStatusStunned:
			statusString = "Stunned";
			break;
		case kStatusDead:
			statusString = "Dead";
			break;
		case kStatusDying:
			statusString = "Dying";
			break;
		}

		return statusString;
	}

	/**
	 * False when nothing is equipped; otherwise the equipped ability's readiness flag as last set
	 * by updateAbilitiesReady.
	 */
	public boolean equippedIsReady() {
		if (mEquipped == null) {
			return false;
		}

		if (mEquipped.mIsReady) {
			return true;
		}

		return false;
	}

	public int getEquippablesCount() {
		int retValue = 0;

		for (Ability ability : mAbilities) {
			if (ability.mAbilityTemplate.mEquippable) {
				retValue++;
			}
		}

		return retValue;
	}

	/**
	 * True when the unit has a nonzero max for at least one shared resource.
	 */
	public boolean canHaveSharedResource() {
		for (int i = 0; i < Q.gm.mResourceDefs.size(); i++) {
			if (Q.gm.mResourceDefs.get(i).mIsShared) {
				if (mMaxResources[i] != 0.f) {
					return true;
				}
			}
		}

		return false;
	}

	public void becomesIdle() {
		if (mFaction == kFactionPlayer) {
		}
	}

	/**
	 * Called when a stun residual ends; the stored end event is cleared only if it is the one
	 * firing, so a newer stun's event is kept. With battle stats on, the residual's stats entry is
	 * accumulated and then removed from both parallel lists at the same index.
	 */
	public void endStun(Effect residual, GameEvent stunEndEvent) {
		if (stunEndEvent == mStunEndEvent) {
			mStunEndEvent = null;
		}

		if (Q.gs.mCollectBattleStats) {
			int bsIndex = mBSUnit.mCurStunOrSimilarEffects.indexOf(residual.mBSEffect);
			if (bsIndex < 0) {
				return;
			}

			mBSUnit.unitAccumStunOrSimilar();

			mBSUnit.mCurStunOrSimilarEffects.remove(bsIndex);
			mBSUnit.mCurStunOrSimilarEffectsStartTimes.remove(bsIndex);
		}
	}

	/**
	 * Ends an entangle like endStun, but also wakes an idle unit at once so it can start moving
	 * again.
	 */
	public void endEntangle(Effect residual, GameEvent entangleEndEvent) {
		if (entangleEndEvent == mEntangleEndEvent) {
			mEntangleEndEvent = null;
		}

		if (mActionStatus == kStatusIdle) {
			postUnitActionEvent(Q.mBattle.mGameTime);
		}
		updateActionStatus();

		if (Q.gs.mCollectBattleStats) {
			int bsIndex = mBSUnit.mCurStunOrSimilarEffects.indexOf(residual.mBSEffect);
			if (bsIndex < 0) {
				return;
			}

			mBSUnit.unitAccumStunOrSimilar();

			mBSUnit.mCurStunOrSimilarEffects.remove(bsIndex);
			mBSUnit.mCurStunOrSimilarEffectsStartTimes.remove(bsIndex);
		}
	}

	/**
	 * True when the ability is the subject of any queued player order or of the AI order.
	 */
	public boolean hasAbilityEnqueued(Ability ability) {
		for (UnitOrder order : mOrders) {
			if (order.mAbility == ability) {
				return true;
			}
		}

		if (mAIOrder != null) {
			if (mAIOrder.mAbility == ability) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Reacts to an ability becoming ready: refreshes the selected unit's buttons and, for a player
	 * unit whose ability is flagged to pause when ready, has not paused at this instant and is not
	 * already queued, shows a message, pauses, selects this unit and points the notification at
	 * the ability's button.
	 */
	public void abilityBecomesReady(Ability ability) {
		if (Q.mBattle.mSelectedUnit == this) {
			Q.mWindowQuest.updateAbilityButtonStates();
		}

		if (mFaction != kFactionPlayer) {
			return;
		}

		if (!ability.mPauseWhenReady) {
			return;
		}

		if (ability.mLastPauseTime == Q.mBattle.mGameTime) {
			return;
		}

		if (Q.mWindowQuest == null) {
			return;
		}

		if (mFaction != kFactionPlayer) {
			return;
		}

		if (hasAbilityEnqueued(ability)) {
			return;
		}

		Q.mWindowQuest.setErrorText(this.getName() + "'s " + ability.getName() + " Is Ready.", Q.kLargeFont);

		Q.mBattle.pauseAndTempDontAllowUnpause();

		Q.mBattle.selectUnit(this);

		// Button arrays are indexed like mAbilities.
		int abilityIndex = mAbilities.indexOf(ability);

		UIElement button = Q.mWindowQuest.mAbilityButtons[abilityIndex];

		Q.mWindowQuest.newNotify(button, ability, this);
	}

	public void updateAbilitiesAndBattleAbilitiesReady() {
		updateAbilitiesAndBattleAbilitiesReady(true);
	}

	/**
	 * Heroes also refresh the battle's shared abilities, since their readiness depends on the
	 * acting hero.
	 */
	public void updateAbilitiesAndBattleAbilitiesReady(boolean pausing) {
		updateAbilitiesReady(pausing);

		if (mHeroClass != null) {
			Q.mBattle.updateBattleAbilitiesReady(pausing);
		}
	}

	public void updateAbilitiesReady() {
		updateAbilitiesReady(true);
	}

	/**
	 * An ability is ready exactly when isAbilityReadyError returns null; only changes of state
	 * act, stamping the time it became ready and, when pausing is allowed, calling
	 * abilityBecomesReady.
	 */
	public void updateAbilitiesReady(boolean pauseUnit) {
		for (int i = 0; i < mAbilities.size(); i++) {
			Ability ability = mAbilities.get(i);
			String errorText = isAbilityReadyError(ability, mFaction);
			boolean ready = (errorText == null);

			if (ability.mIsReady != ready) {
				ability.mIsReady = ready;
				if (ready) {
					ability.mTimeBecameReady = Q.mBattle.mGameTime;
				}

				if (ready && pauseUnit) {
					abilityBecomesReady(ability);
				}
			}
		}
	}

	/**
	 * Queues a player order unless the quest is over; a player order cancels the AI order, and an
	 * idle unit gets an immediate action event.
	 */
	public void addOrder(UnitOrder order) {
		if (Q.mBattle.mQuestDone) {
			return;
		}

		mAIOrder = null;
		mOrders.add(order);
		if (mActionStatus == kStatusIdle) {
			postUnitActionEvent(Q.mBattle.mGameTime);
		}
		if (Q.mBattle.mSelectedUnit == this) {
			Q.mWindowQuest.updateForOrdersChange();
		}
		updateActionStatus();

		if (Q.mWindowQuest != null) {
			// Clears the notification when the new order uses the notified ability, or is an
			// attack order without an ability while the selected unit's equipped ability is the
			// notified one.
			if (order.mAbility == Q.mWindowQuest.mNotifyAbility || order.mOrderType == 0 && order.mAbility == null &&
					Q.mBattle.mSelectedUnit.mEquipped == Q.mWindowQuest.mNotifyAbility) {
				Q.mWindowQuest.newNotify(null, null, null);
			}
		}

		updateAbilityButtonAltOutlines();
	}

	/**
	 * Removes the order unitAction is serving: the front player order if any, otherwise the AI
	 * order; does nothing when neither exists.
	 */
	public void removeOrder() {
		if (mOrders.size() > 0) {
			mOrders.remove(0);
		} else if (mAIOrder != null) {
			mAIOrder = null;
		} else {
			return;
		}

		if (Q.mBattle.mSelectedUnit == this) {
			Q.mWindowQuest.updateForOrdersChange();
		}
		updateActionStatus();
		updateAbilityButtonAltOutlines();
	}

	/**
	 * Removes a queued player order by index; an index past the end is ignored.
	 */
	public void removeOrder(int index) {
		if (index >= mOrders.size()) {
			return;
		}
		mOrders.remove(index);
		if (Q.mBattle.mSelectedUnit == this) {
			Q.mWindowQuest.updateForOrdersChange();
		}
		updateActionStatus();
		updateAbilityButtonAltOutlines();
	}

	/**
	 * Drops all orders; unlike removeOrder it leaves mActionStatus alone, and callers such as
	 * resurrect and allowSacrificeLife call updateActionStatus themselves.
	 */
	public void clearOrders() {
		mAIOrder = null;
		mOrders.clear();
		if (Q.mBattle.mSelectedUnit == this) {
			Q.mWindowQuest.updateForOrdersChange();
		}

		updateAbilityButtonAltOutlines();
	}

	/**
	 * Refreshes button outlines in the selected unit's panel, the hero's unit group and the shared
	 * battle ability group; does nothing before the quest window exists.
	 */
	public void updateAbilityButtonAltOutlines() {
		if (Q.mWindowQuest == null) {
			return;
		}

		if (Q.mBattle.mSelectedUnit == this) {
			Q.mWindowQuest.updateAbilityButtonAltOutlines();
		}

		if (mHeroClass != null) {
			int heroUnitIndex = Q.mBattle.mHeroUnits.indexOf(this);

			if (heroUnitIndex >= 0) {
				Q.mWindowQuest.mUIUnitGroups.get(heroUnitIndex).updateAbilityButtonAltOutlines();
			}

			if (Q.mWindowQuest.mUIBattleAbilitiesGroup != null) {
				Q.mWindowQuest.mUIBattleAbilitiesGroup.updateAbilityButtonAltOutlines();
			}
		}
	}

	/**
	 * Turns toward the destination by the shorter way at one full turn per 1000 time units,
	 * snapping once the remaining angle is smaller than the step.
	 */
	public void updateRotation(double timePassed) {
		if (mDestinationRotation != mRotation) {
			float cwRot = mDestinationRotation - mRotation;

			// Wraps the difference into -π..π; for example current 0.1 and destination 6.2 gives
			// 6.1, wrapped to about -0.18, so the unit turns the negative way.
			while (cwRot < -Math.PI) {
				cwRot += Math.PI * 2;
			}
			while (cwRot > Math.PI) {
				cwRot -= Math.PI * 2;
			}

			float absCwRot = cwRot;
			if (absCwRot < 0) {
				absCwRot = -absCwRot;
			}

			float rotChange = (float)(timePassed * 1.0 * Math.PI * 2 / 1000.0);

			if (absCwRot < rotChange) {
				mRotation = mDestinationRotation;
			} else {
				if (cwRot < 0) {
					rotChange = -rotChange;
				}
				mRotation += rotChange;
			}
		}
	}

	/**
	 * Positive amounts heal and negative amounts damage; returns the HP change actually made
	 * (negative for damage), or 0 for a dead unit or a zero amount.
	 */
	public float applyDamageOrHeal(float amount, Unit fromUnit, Effect fromEffect) {
		if (mHP <= 0) {
			return 0;
		}

		if (amount == 0) {
			return 0;
		}

		boolean healing = false;
		if (amount > 0) {
			healing = true;
		}

		float adjustedAmount = amount;
		if (amount < 0) {
			adjustedAmount = -amount;
		}

		// Battle stats record the raw amount before any adjust.
		if (Q.gs.mCollectBattleStats) {
			mBSUnit.accumDamageOrHeal(amount, fromUnit, fromEffect);
		}

		// Adjust residuals on both sides scale the magnitude unless the source effect's template
		// forbids multiplying.
		if (!fromEffect.mEffectTemplate.mCantBeMultiplied) {
			adjustedAmount = applyDamageAdjust(adjustedAmount, fromUnit, this, fromEffect, healing);
		}

		EffectT eT = fromEffect.mEffectTemplate;

		float retValue = 0;

		// Healing is capped at max HP; for example 30 healing at 90 of 100 HP heals 10.
		if (healing) {
			float adjusted = adjustedAmount;
			if (mHP + adjusted > mMaxHP) {
				adjusted = mMaxHP - mHP;
			}

			adjustHP(adjusted);

			if (fromEffect != null) {
				fromEffect.accumSoFarDamageOrHeal(adjusted, mPermFaction, 1.0f, Q.mBattle.mTempDamageAdjustClaimingEffects, Q.mBattle.mTempDamageAdjustClaimingAmounts);
			}

			retValue = adjusted;
		} else {
			float totalDamage = 0.f;

			float portionLeft = adjustedAmount;

			// Damage drains type 6 residuals first in residual order through their remaining
			// shield HP; for example 30 damage against a 20-point shield ends it and leaves 10 for
			// HP.
			for (int i = 0; i < mResiduals.size(); i++) {
				Effect effect = mResiduals.get(i);

				if (effect.mEffectTemplate.mEffectType == 6) {
					if (portionLeft >= effect.mShieldHPLeft) {
						totalDamage += effect.mShieldHPLeft;
						portionLeft -= effect.mShieldHPLeft;

						// endResidual removes the shield from mResiduals, hence the index
						// step-back on the next line.
						effect.endResidual(this, null);

						i--;  // actually removed an element on the "vector", so decrement count
					} else {
						effect.mShieldHPLeft -= portionLeft;

						mTotalShieldHPLeft -= portionLeft;
						totalDamage += portionLeft;

						portionLeft = 0.f;
					}
				}
			}

			boolean dies = false;
			// Lethal damage sets HP to exactly 0 and counts only the HP that was left as damage
			// done.
			if (portionLeft > 0.f) {
				if (portionLeft >= mHP) {
					dies = true;
					totalDamage += mHP;
					portionLeft -= mHP;
					adjustHP(-mHP);
				} else {
					adjustHP(-portionLeft);
					totalDamage += portionLeft;
					portionLeft = 0.f;
				}
			}

			if (fromEffect != null) {
				fromEffect.accumSoFarDamageOrHeal(-totalDamage, mPermFaction, 1.0f, Q.mBattle.mTempDamageAdjustClaimingEffects, Q.mBattle.mTempDamageAdjustClaimingAmounts);
			}
			mDamageTaken += totalDamage;
			Q.mBattle.addToDamageConcentration(totalDamage, this);

			// Inserted at the front so the history stays newest first for pastDamage.
			mDamageHistoryTimes.insertElementAt(new Double(Q.mBattle.mGameTime), 0);
			mDamageHistoryAmounts.insertElementAt(new Double(totalDamage), 0);

			// Death handling runs before on-damage effects, and may stop short of full death if a
			// sacrifice-life ability is offered.
			if (dies) {
				unitDied(fromUnit, fromEffect, true);
			}

			// Skipped for type 18 sources, which applyIfDamageMultiply itself deals, so the damage
			// those effects cause cannot trigger another round of multiplies, and for effects
			// produced by on-damage triggers.
			if (totalDamage > 0.f && eT.mEffectType != 18 && !eT.mFromIfDamageEffect) {
				applyIfDamageMultiply(totalDamage, fromUnit, this, fromEffect);
			}

			retValue = -totalDamage;
		}

		// Because && binds tighter than ||, the degrade prediction is refreshed unless the source
		// is a type 1 or type 2 effect with a nonzero mFloats[1].
		if (eT.mEffectType != 1 && eT.mEffectType != 2 || eT.mFloats[1] == 0.f) {
			updateDegradeDeathTimeAndDestHP();
		}

		return retValue;
	}

	/**
	 * Sums damage taken within the last secs rounds; for example with a round time of 1000, secs 2
	 * covers the last 2000 time units, and the newest-first order lets the scan stop at the first
	 * older entry.
	 */
	public double pastDamage(double secs) {
		secs *= Q.gm.mRoundTime;

		double retValue = 0;

		for (int i = 0; i < mDamageHistoryTimes.size(); i++) {
			double damageTime = mDamageHistoryTimes.get(i);
			double damageAmount = mDamageHistoryAmounts.get(i);
			if (Q.mBattle.mGameTime - damageTime < secs) {
				retValue += damageAmount;
			} else {
				break;
			}
		}

		return retValue;
	}

	/**
	 * Sums effect history within the last secs rounds, weighting each event by the share selected
	 * by the three flags: valuer entries 15, 16 and 17 when element is -1, or rows of the effect's
	 * element usage for that element; with perEvent set each contributing event counts at most 1.
	 */
	public double pastEffects(double secs, int element, int healOrInclude, int damageOrIncludeOrDisclude, int usedOnAlliesOrIncludeOrDisclude, boolean perEvent) {
		secs *= Q.gm.mRoundTime;

		double totalAmount = 0.0;

		for (int effectNum = 0; effectNum < mEffectHistoryTimes.size(); effectNum++) {
			double damageTime = mEffectHistoryTimes.get(effectNum);
			double damageAmount = mEffectHistoryAmounts.get(effectNum);

			if (perEvent) {
				if (damageAmount > 0.0) {
					damageAmount = 1.0;
				} else {
					damageAmount = 1.0;
				}
			}

			if (Q.mBattle.mGameTime - damageTime < secs) {
				Effect effect = mEffectHistoryEffects.get(effectNum);
				EffectT et = effect.mEffectTemplate;

				// Fills any valuer values the effect has not yet computed for all four giving and
				// faction combinations before reading them.
				for (int giving = 0; giving < 2; giving++) {
					for (int friendFaction = 0; friendFaction < 2; friendFaction++) {
						if (effect.getValuerValue(giving, friendFaction) == null) {
							ValuerEffect.calcEffectValue(effect, giving, friendFaction, false, false, false, false, 0.0, 0.0, null, null, null);
						}
					}
				}

				// The flags are tested in order: heal share first, then damage share, then ally
				// share; past those, the remaining branches count everything or subtract the
				// damage share, the ally share, or both.
				if (healOrInclude == 0) {
					if (element == -1) {
						damageAmount *= effect.getValuerValue(mPermFaction, mPermFaction)[15];
					} else {
						damageAmount *= et.mElementUsage[2][element];
					}
				} else if (damageOrIncludeOrDisclude == 0) {
					if (element == -1) {
						damageAmount *= effect.getValuerValue(1 - mPermFaction, mPermFaction)[16];
					} else {
						damageAmount *= et.mElementUsage[1][element];
					}
				} else if (usedOnAlliesOrIncludeOrDisclude == 0) {
					if (element == -1) {
						damageAmount *= effect.getValuerValue(mPermFaction, mPermFaction)[17];
					} else {
						damageAmount *= et.mElementUsage[3][element];
					}
				} else if (usedOnAlliesOrIncludeOrDisclude == 1) {
					if (damageOrIncludeOrDisclude == 1) {
						if (element == -1) {
							damageAmount *= 1.0;
						} else {
							damageAmount *= et.mElementUsage[0][element];
						}
					} else {
						if (element == -1) {
							damageAmount *= 1.0 - effect.getValuerValue(1 - mPermFaction, mPermFaction)[16];
						} else {
							damageAmount *= et.mElementUsage[0][element] - et.mElementUsage[1][element];
						}
					}
				} else {
					if (damageOrIncludeOrDisclude == 1) {
						if (element == -1) {
							damageAmount *= 1.0 - effect.getValuerValue(mPermFaction, mPermFaction)[17];
						} else {
							damageAmount *= et.mElementUsage[0][element] - et.mElementUsage[3][element];
						}
					} else {
						if (element == -1) {
							damageAmount *= 1.0 - effect.getValuerValue(mPermFaction, mPermFaction)[17] -
									effect.getValuerValue(1 - mPermFaction, mPermFaction)[16];
						} else {
							damageAmount *= et.mElementUsage[0][element] - et.mElementUsage[3][element] -
									et.mElementUsage[1][element];
						}
					}
				}

				// each counted event contributes at most 1
				if (perEvent && damageAmount > 0.0) {
					damageAmount = 1.0;
				}

				totalAmount += damageAmount;
			} else {
				break;
			}
		}

		return totalAmount;
	}

	/**
	 * Deaths are appended in time order, so the last entry is the most recent; 0 when the unit
	 * never died.
	 */
	public double getLastDeathTime() {
		if (mDeathTimes.size() == 0) {
			return 0.0;
		}

		return mDeathTimes.get(mDeathTimes.size() - 1);
	}

	/**
	 * First death strictly after the given time, or 0 if none.
	 */
	public double getDeathTimeAfter(double time) {
		for (double deathTime : mDeathTimes) {
			if (deathTime > time) {
				return deathTime;
			}
		}

		return 0.0;
	}

	/**
	 * Latest death at or before the given time, or 0 if none.
	 */
	public double getDeathTimeBefore(double time) {
		double lastDeathTime = 0.0;

		for (double deathTime : mDeathTimes) {
			if (deathTime > time) {
				return lastDeathTime;
			}

			lastDeathTime = deathTime;
		}

		return lastDeathTime;
	}

	/**
	 * Sums each closed life (start paired with death) plus the current life up to now if alive;
	 * for example starts 0 and 500, death 300, now 800 gives 300 + 300 = 600.
	 */
	public double getTotalLivingTime() {
		double totalTime = 0.0;

		for (int i = 0; i < mDeathTimes.size(); i++) {
			double startTime = mLifeStartTimes.get(i);
			double endTime = mDeathTimes.get(i);

			totalTime += endTime - startTime;
		}

		if (mDeathTimes.size() < mLifeStartTimes.size()) {
			double startTime = mLifeStartTimes.get(mDeathTimes.size());

			double endTime = Q.mBattle.mGameTime;

			totalTime += endTime - startTime;
		}

		return totalTime;
	}

	/**
	 * HP cost of an ability; a cost at or above current HP kills the unit, and that death still
	 * offers sacrifice-life abilities.
	 */
	public void sacrificeHP(float damage) {
		if (mHP <= 0) {
			return;
		}

		if (damage <= 0) {
			return;
		}

		if (damage >= mHP) {
			adjustHP(-mHP);
			unitDied(null, null, true);
		} else {
			adjustHP(-damage);
		}

		updateDegradeDeathTimeAndDestHP();
	}

	/**
	 * Kills the unit outright without offering sacrifice-life abilities, since it is used when
	 * such an ability has just been used.
	 */
	public void sacrificeLife() {
		if (mHP <= 0) {
			return;
		}

		adjustHP(-mHP);
		unitDied(null, null, false);

		updateDegradeDeathTimeAndDestHP();
	}

	/**
	 * Brings a dead unit back at the nearest free cell to the given position with a portion of max
	 * HP, a fresh life record, adjusted cooldowns, no orders and an immediate action event.
	 */
	public void resurrect(Point resurrectionPos, float hpPortion, Effect fromEffect) {
		if (Q.gs.mCollectBattleStats) {
			mBSUnit.mAbilityUseAndTravelSpans = new Vector<Double>();

			mBSUnit.mAbilityUseAndTravelSpans.add(new Double(0.0));
		}

		mLifeStartTimes.add(new Double(Q.mBattle.mGameTime));

		for (Ability ability : mAbilities) {
			// Cooldowns are adjusted against the most recent death time, which must be read before
			// anything else changes the death list.
			ability.updateCooldownEndTimeForResurrect(Q.mBattle.mGameTime, getLastDeathTime());
		}

		// The portion is clamped to 0..max HP; for example 0.5 of 200 max gives 100, and 1.5 would
		// give 200.
		float resurrectHP = hpPortion * mMaxHP;

		if (resurrectHP > mMaxHP) {
			resurrectHP = mMaxHP;
		}

		if (resurrectHP < 0) {
			resurrectHP = 0;
		}

		if (Q.gs.mCollectBattleStats) {
			fromEffect.mBSEffect.accumHealthAdjust(this, resurrectHP, null, true);
		}

		// Undoes the score unitDied added for this monster's death; adjustHP below then returns
		// the damage-based share as HP comes back.
		if (Q.gm.mDelayedDeployOn) {
			if (mPermFaction == kFactionEnemy && mMonsterType != null) {
				float monsterValue = mMonsterType.mAdjustedValue;

				Q.mBattle.adjustScoreAdjustedValueWorth(-monsterValue * (1.0 - Q.gm.mDelayedDeployDamageValuePortion));
			}
		}
		adjustHP(resurrectHP);

		Point realPos = Q.mBattle.mMap.findNearestOccupiable(resurrectionPos, mFloating);

		initLocation(realPos);

		mRotation = mDestinationRotation;
		mSwivelAnimStartTime = 0.0;

		mNextReadyTime = Q.mBattle.mGameTime;

		clearOrders();
		mAIOrder = null;
		mNowIdle = false;
		updateActionStatus();
		postUnitActionEvent(mNextReadyTime);

		// Heroes lose their random abilities, and the battle may redraw them for the new living
		// count.
		if (mHeroInTown != null) {
			removeAllRandomAbilities();

			Q.mBattle.maybeAdjustRandomAbilitiesForDeathOrResurrect();
		}

		updateDegradeDeathTimeAndDestHP();

		Q.mBattle.updateAllAbilitiesAndBattleAbilitiesReady();

		if (this == Q.mBattle.mSelectedUnit) {
			Q.mWindowQuest.updateSelectedUnitNameText();
		}
		Q.mWindowQuest.refreshUIUnitGroups();

		// Reverses the delayed-deploy credit unitDied gave for this enemy's death.
		if (mPermFaction == kFactionEnemy) {
			if (Q.gm.mDelayedDeployOn && mMonsterType != null) {
				Q.mBattle.processDelayedDeploy(-mMonsterType.mAdjustedValue);
			}
		}
	}

	/**
	 * Appends, in sorted order, the active type 16 residuals that match the given or taken side,
	 * healing or damage (template mDamageOrHeal 1 for healing, 0 for damage), and the effect's
	 * elements; an affected element index of -1 matches every element.
	 */
	public static void getApplicableDamageAdjusts(Effect targetEffect, Vector<Effect> residuals, boolean healing, int givenOrTaken, Vector<Effect> results) {
		EffectT targetEffectT = targetEffect.mEffectTemplate;

		for (Effect residual : residuals) {
			EffectT resT = residual.mEffectTemplate;

			if (resT.mEffectType != 16) {
				continue;
			}

			if (resT.mGivenOrTaken != givenOrTaken) {
				continue;
			}

			if (residual.mInactive) {
				continue;
			}

			if (healing && resT.mDamageOrHeal == 1) {
			} else if (!healing && resT.mDamageOrHeal == 0) {
			} else {
				continue;
			}

			int elementIndex = GameMod.findIntInVector(resT.mElementAffectedIndex, targetEffectT.mTotalElementIndexes);
			if (elementIndex == -1 && resT.mElementAffectedIndex != -1) {
				continue;
			}

			Sorter.addSorted(residual, results);
		}
	}

	/**
	 * Collects the attacker's given-side adjusts and the target's taken-side adjusts into one
	 * sorted list, skipping either side whose unit is null, then applies them.
	 */
	public static float applyDamageAdjust(float damage, Unit fromUnit, Unit toUnit, Effect fromEffect, boolean healing) {
		Vector<Effect> applicableAdjusts = new Vector<Effect>();

		if (fromUnit != null) {
			getApplicableDamageAdjusts(fromEffect, fromUnit.mResiduals, healing, 0, applicableAdjusts);
		}
		if (toUnit != null) {
			getApplicableDamageAdjusts(fromEffect, toUnit.mResiduals, healing, 1, applicableAdjusts);
		}

		float retValue = applyDamageAdjust(damage, applicableAdjusts);

		return retValue;
	}

	/**
	 * Same as above for a single residual list and side; used by the degrade prediction, which
	 * passes its own queue of pending effects.
	 */
	public static float applyDamageAdjust(float damage, Effect fromEffect, Vector<Effect> residuals, int givenOrTaken, boolean healing) {
		Vector<Effect> applicableAdjusts = new Vector<Effect>();

		getApplicableDamageAdjusts(fromEffect, residuals, healing, givenOrTaken, applicableAdjusts);

		float retValue = applyDamageAdjust(damage, applicableAdjusts);

		return retValue;
	}

	/**
	 * Applies each adjust in list order, never letting one step cut the value below 1% of its
	 * input; for example 100 with a ×0.001 adjust gives 0.1, raised to 1. Records each adjust's
	 * claimed share of the result in the battle's temporary claim vectors, replacing any earlier
	 * contents.
	 */
	public static float applyDamageAdjust(float damage, Vector<Effect> adjusts) {
		Vector<Float> multAmounts = new Vector<Float>();  // for battle stats claim allocation
		Vector<Float> addAmounts = new Vector<Float>();

		for (Effect adjust : adjusts) {
			float lastDamage = damage;
			damage = Effect.applyAdjust(damage, adjust.mFloats[0], adjust.mEffectTemplate.mAddOrMultOrDivOrSet, true);
			if (damage < lastDamage * 0.01) {
				damage = lastDamage * 0.01f;
			}
			// Adjust mode 0 is treated as additive and its change recorded as an add; every other
			// mode is recorded as a ratio of output to input.
			if (adjust.mEffectTemplate.mAddOrMultOrDivOrSet == 0) {
				addAmounts.add(new Float(damage - lastDamage));
				multAmounts.add(new Float(1.f));
			} else {
				multAmounts.add(new Float(damage / lastDamage));
				addAmounts.add(new Float(0.f));
			}
		}

		if (Q.mBattle != null) {
			Q.mBattle.mTempDamageAdjustClaimingEffects = new Vector<Effect>();
			Q.mBattle.mTempDamageAdjustClaimingAmounts = new Vector<Float>();

			for (int i = 0; i < adjusts.size(); i++) {
				Effect adjust = adjusts.get(i);

				float multAmount = multAmounts.get(i);
				float addAmount = addAmounts.get(i);

				// A ratio step claims (m − 1) / m, for example 0.2 for ×1.25; an additive step
				// claims its amount over the final value.
				if (addAmount == 0.f) {
					float claimPortion = (multAmount - 1.f) / multAmount;

					Q.mBattle.mTempDamageAdjustClaimingEffects.add(adjust);
					Q.mBattle.mTempDamageAdjustClaimingAmounts.add(claimPortion);
				} else {
					float claimPortion = addAmount / damage;

					Q.mBattle.mTempDamageAdjustClaimingEffects.add(adjust);
					Q.mBattle.mTempDamageAdjustClaimingAmounts.add(claimPortion);
				}
			}
		}

		return damage;
	}

	/**
	 * After damage is dealt, finds active type 18 residuals on the attacker's given side and the
	 * target's taken side, and has each deal mFloats[0] × damage to a resource or to the HP of the
	 * unit its mGiveOrTake selects.
	 */
	public static void applyIfDamageMultiply(float damage, Unit fromUnit, Unit toUnit, Effect fromEffect) {
		Unit unit = null;
		Vector<Effect> multiplyEffects = new Vector<Effect>();
		Vector<Unit> vectorUnits = new Vector<Unit>();
		EffectT fromEffectT = fromEffect.mEffectTemplate;

		if (fromUnit != null) {
			for (Effect effect : fromUnit.mResiduals) {
				EffectT et = effect.mEffectTemplate;

				if (et.mEffectType != 18 || et.mGivenOrTaken != 0 || effect.mInactive) {
					continue;
				}

				// For the attacker's residuals mGiveOrTake 0 picks the target and anything else
				// the attacker; for the target's residuals 0 picks the attacker and anything else
				// the target.
				if (et.mGiveOrTake == 0) {
					unit = toUnit;
				} else {
					unit = fromUnit;
				}

				int index = GameMod.findIntInVector(et.mElementAffectedIndex, fromEffectT.mTotalElementIndexes);
				if (index == -1 && et.mElementAffectedIndex != -1) {
					continue;
				}

				multiplyEffects.add(effect);
				vectorUnits.add(unit);
			}
		}

		if (toUnit != null) {
			for (Effect effect : toUnit.mResiduals) {
				EffectT et = effect.mEffectTemplate;

				if (et.mEffectType != 18 || et.mGivenOrTaken != 1 || effect.mInactive) {
					continue;
				}

				if (et.mGiveOrTake == 0) {
					unit = fromUnit;
				} else {
					unit = toUnit;
				}

				int index = GameMod.findIntInVector(et.mElementAffectedIndex, fromEffectT.mTotalElementIndexes);
				if (index == -1 && et.mElementAffectedIndex != -1) {
					continue;
				}

				multiplyEffects.add(effect);
				vectorUnits.add(unit);
			}
		}

		double totalAddAmount = 0.0;

		// Effects are gathered before any is applied, so applying them, which can end residuals,
		// does not alter the lists being walked; a null recipient, such as a missing attacker, is
		// skipped.
		for (int j = 0; j < multiplyEffects.size(); j++) {
			Effect effect = multiplyEffects.get(j);
			EffectT et = effect.mEffectTemplate;
			unit = vectorUnits.get(j);
			if (unit == null) {
				continue;
			}

			float adjustedAmount = effect.mFloats[0] * damage;

			if (et.mResourceIndex != -1) {
				unit.adjustResource(et.mResourceIndex, adjustedAmount, effect, false);

			} else {
				unit.applyDamageOrHeal(adjustedAmount, effect.mSourceUnit, effect);
			}
		}
	}

	/**
	 * Like applyIfDamageMultiply but for type 19 residuals, which apply their sub-effect to the
	 * selected unit; the sub-effect counts as passive only when it lands on the unit holding the
	 * residual and the template is passive.
	 */
	public static void applyIfDamageEffects(Unit fromUnit, Unit toUnit, Effect fromEffect) {
		Unit unit = null;
		Vector<Effect> effects = new Vector<Effect>();
		Vector<Unit> vectorUnits = new Vector<Unit>();
		Vector<Unit> residualUnits = new Vector<Unit>();
		EffectT fromEffectT = fromEffect.mEffectTemplate;

		if (fromUnit != null) {
			for (Effect residual : fromUnit.mResiduals) {
				EffectT et = residual.mEffectTemplate;

				if (et.mEffectType != 19 || et.mGivenOrTaken != 0 || residual.mInactive) {
					continue;
				}

				if (et.mGiveOrTake == 0) {
					unit = toUnit;
				} else {
					unit = fromUnit;
				}

				int index = GameMod.findIntInVector(et.mElementAffectedIndex, fromEffectT.mTotalElementIndexes);
				if (index == -1 && et.mElementAffectedIndex != -1) {
					continue;
				}

				effects.add(residual);
				vectorUnits.add(unit);
				residualUnits.add(fromUnit);
			}
		}

		if (toUnit != null) {
			for (Effect residual : toUnit.mResiduals) {
				EffectT et = residual.mEffectTemplate;

				if (et.mEffectType != 19 || et.mGivenOrTaken != 1 || residual.mInactive) {
					continue;
				}

				if (et.mGiveOrTake == 0) {
					unit = fromUnit;
				} else {
					unit = toUnit;
				}

				int index = GameMod.findIntInVector(et.mElementAffectedIndex, fromEffectT.mTotalElementIndexes);
				if (index == -1 && et.mElementAffectedIndex != -1) {
					continue;
				}

				effects.add(residual);
				vectorUnits.add(unit);
				residualUnits.add(toUnit);
			}
		}

		for (int i = 0; i < effects.size(); i++) {
			Effect effect = effects.get(i);
			unit = vectorUnits.get(i);
			Unit residualUnit = residualUnits.get(i);
			boolean isPassive = false;
			if (residualUnit == unit && effect.mEffectTemplate.mIsPassive) {
				isPassive = true;
			}
			if (unit == null) {
				continue;
			}

			Effect subEffect = effect.mSubEffect;

			subEffect.applyEffect(effect.mSourceUnit, unit, null, null, isPassive, subEffect.mBSEffect, effect);
		}
	}

	/**
	 * Runs type 20 residuals on the killer's given side and the victim's taken side when a unit
	 * dies; the victim must be non-null, and summoned victims trigger them only for templates that
	 * include summonings.
	 */
	public static void applyIfDeathEffects(Unit fromUnit, Unit toUnit, Effect fromEffect) {
		Unit unit = null;
		Vector<Effect> effects = new Vector<Effect>();
		Vector<Unit> vectorUnits = new Vector<Unit>();
		Vector<Unit> residualUnits = new Vector<Unit>();

		if (fromUnit != null) {
			for (Effect residual : fromUnit.mResiduals) {
				EffectT et = residual.mEffectTemplate;

				if (et.mEffectType != 20 || et.mGivenOrTaken != 0 || residual.mInactive) {
					continue;
				}

				if (toUnit.mFromSummon && !et.mIncludeSummonings) {
					continue;
				}

				if (et.mGiveOrTake == 0) {
					unit = toUnit;
				} else {
					unit = fromUnit;
				}

				effects.add(residual);
				vectorUnits.add(unit);
				residualUnits.add(fromUnit);
			}
		}

		for (Effect residual : toUnit.mResiduals) {
			EffectT et = residual.mEffectTemplate;

			if (et.mEffectType != 20 || et.mGivenOrTaken != 1 || residual.mInactive) {
				continue;
			}

			if (toUnit.mFromSummon && !et.mIncludeSummonings) {
				continue;
			}

			if (et.mGiveOrTake == 0) {
				unit = fromUnit;
			} else {
				unit = toUnit;
			}

			effects.add(residual);
			vectorUnits.add(unit);
			residualUnits.add(toUnit);
		}

		for (int i = 0; i < effects.size(); i++) {
			Effect effect = effects.get(i);
			unit = vectorUnits.get(i);
			Unit residualUnit = residualUnits.get(i);

			boolean isPassive = false;
			if (effect.mEffectTemplate.mIsPassive && residualUnit == unit && residualUnit != null) {
				isPassive = true;
			}

			if (unit == null) {
				continue;
			}

			Effect subEffect = effect.mSubEffect;

			subEffect.applyEffect(effect.mSourceUnit, unit, null, null, isPassive, subEffect.mBSEffect, effect);
		}
	}

	/**
	 * When a unit dies, every living unit's active type 21 residuals fire if they are given-side
	 * on a unit opposed to the victim's original faction or taken-side on a unit of that faction;
	 * each sub-effect lands on the unit holding it.
	 */
	public static void applyIfPartyKillEffects(Unit toUnit) {
		Vector<Effect> effects = new Vector<Effect>();
		Vector<Unit> vectorUnits = new Vector<Unit>();

		for (Unit unit : Q.mBattle.mUnits) {
			if (unit.mHP <= 0) {
				continue;
			}

			for (Effect residual : unit.mResiduals) {
				EffectT et = residual.mEffectTemplate;

				if (et.mEffectType != 21) {
					continue;
				}

				if (residual.mInactive) {
					continue;
				}

				// Reads as: skip unless (given side and different faction) or (taken side and same
				// faction).
				if (et.mGivenOrTaken != 0 || unit.mFaction == toUnit.mPermFaction) {
					if (et.mGivenOrTaken != 1 || unit.mFaction != toUnit.mPermFaction) {
						continue;
					}
				}

				if (toUnit.mFromSummon && !et.mIncludeSummonings) {
					continue;
				}

				effects.add(residual);
				vectorUnits.add(unit);
			}
		}

		for (int i = 0; i < effects.size(); i++) {
			Effect effect = effects.get(i);
			Unit unit = vectorUnits.get(i);

			boolean isPassive = false;
			if (effect.mEffectTemplate.mIsPassive) {
				isPassive = true;
			}

			Effect subEffect = effect.mSubEffect;

			subEffect.applyEffect(effect.mSourceUnit, unit, null, null, isPassive, subEffect.mBSEffect, effect);
		}
	}

	/**
	 * Adds a residual, settling conflicts with residuals it may not stack with by comparing
	 * magnitude of mFloats[0] and time left: one at least as strong and as long replaces the old
	 * one and cancels its end event, one no stronger and no longer is dropped, and mixed cases
	 * keep both for updateResiduals to resolve.
	 */
	public void addResidual(Effect addEffect) {
		if (addEffect.typeMightNotStack()) {
			for (int i = 0; i < mResiduals.size(); i++) {
				Effect effect = mResiduals.get(i);

				if (Effect.doesntStack(effect, addEffect)) {
					double addTimeLeft = addEffect.getTimeLeft();
					double effectTimeLeft = effect.getTimeLeft();

					float addAmount = addEffect.mFloats[0];
					if (addAmount < 0) {
						addAmount = -addAmount;
					}
					float effectAmount = effect.mFloats[0];
					if (effectAmount < 0) {
						effectAmount = -effectAmount;
					}

					// For example an old 10 for 5 s against a new 12 for 6 s removes the old; a
					// new 8 for 3 s is dropped; a new 8 for 9 s is added beside it.
					if (addAmount >= effectAmount && addTimeLeft >= effectTimeLeft) {
						Q.mBattle.removeEvent(effect.mEndEffectEvent);
						mResiduals.remove(i);
						i--;

						if (Q.mBattle.mSelectedUnit == this) {
							Q.mWindowQuest.updateForResidualChange();
						}
					} else if (addAmount <= effectAmount && addTimeLeft <= effectTimeLeft) {
						return;
					}
				}
			}
		}

		Sorter.addSorted(addEffect, mResiduals);
	}

	/**
	 * Re-sorts the residuals and marks as inactive each one that an earlier active residual does
	 * not stack with.
	 */
	public void updateResiduals() {
		Vector<Effect> sortedEffects = Effect.sortEffects(mResiduals);
		mResiduals = sortedEffects;

		for (Effect effect : sortedEffects) {
			effect.mInactive = false;
		}

		Effect precedingEffect = null;

		for (int i = 0; i < sortedEffects.size(); i++) {
			Effect effect = sortedEffects.get(i);

			// The backward scan stops at the first earlier residual for which mightNotStack is
			// false, so only the contiguous run of possible conflicts before it is checked.
			for (int j = i - 1; j >= 0; j--) {
				precedingEffect = sortedEffects.get(j);

				if (precedingEffect.mInactive) {
					continue;
				}

				if (Effect.doesntStack(precedingEffect, effect)) {
					effect.mInactive = true;
					break;
				} else if (!Effect.mightNotStack(precedingEffect, effect)) {
					break;
				}
			}
		}
	}

	/**
	 * Rebuilds move speed from the base by applying every active type 13 or 15 residual in order,
	 * floors it, and rescales a step already under way.
	 */
	public void updateMoveSpeed() {
		float prevMoveSpeed = mMoveSpeed;

		mMoveSpeed = mBaseMoveSpeed;

		for (Effect residual : mResiduals) {
			EffectT et = residual.mEffectTemplate;

			if (residual.mInactive) {
				continue;
			}

			if (et.mEffectType != 15 && et.mEffectType != 13) {
				continue;
			}

			mMoveSpeed = Effect.applyAdjust(mMoveSpeed, residual.mFloats[0], et.mAddOrMultOrDivOrSet, true);
		}

		if (mMoveSpeed < kMoveSpeedMin) {
			mMoveSpeed = kMoveSpeedMin;
		}

		if (prevMoveSpeed != mMoveSpeed) {
			if (Q.mBattle.mSelectedUnit == this) {
				Q.mBattle.selectedUnitStatsChanged();
			}

			// Keeps the fraction already walked and rescales the rest; for example a 100-long step
			// started at 0, at time 50 with speed doubled, now ends at 75 with start moved to 25,
			// and the ready time shifts by −25 as well.
			if (mMoveEndTime != 0.0) {
				double portionThrough = (Q.mBattle.mGameTime - mMoveStartTime) / (mMoveEndTime - mMoveStartTime);

				double prevMoveEndTime = mMoveEndTime;

				double moveTime = getMoveTime();
				mMoveEndTime = Q.mBattle.mGameTime + moveTime * (1.0 - portionThrough);
				mMoveStartTime = mMoveEndTime - moveTime;

				mNextReadyTime += mMoveEndTime - prevMoveEndTime;

				// The event goes to the earlier of step end and ready time so the step completes
				// on time.
				if (mMoveEndTime < mNextReadyTime) {
					postUnitActionEvent(mMoveEndTime);
				} else {
					postUnitActionEvent(mNextReadyTime);
				}
			}
		}
	}

	/**
	 * Rebuilds quickness from 1 by applying every active type 13 or 14 residual in order, floors
	 * it, and rescales an action still in progress.
	 */
	public void updateQuickness() {
		float prevQuickness = mQuickness;

		mQuickness = 1.f;

		for (Effect residual : mResiduals) {
			EffectT et = residual.mEffectTemplate;

			if (residual.mInactive) {
				continue;
			}

			if (et.mEffectType != 14 && et.mEffectType != 13) {
				continue;
			}

			mQuickness = Effect.applyAdjust(mQuickness, residual.mFloats[0], et.mAddOrMultOrDivOrSet, true);
		}

		if (mQuickness < kQuicknessMin) {
			mQuickness = kQuicknessMin;
		}

		if (Q.mBattle.mSelectedUnit == this && prevQuickness != mQuickness) {
			Q.mBattle.selectedUnitStatsChanged();
		}

		if (prevQuickness != mQuickness) {
			// Remaining action time scales by old over new quickness; for example 40 left at
			// quickness 1 becomes 20 at quickness 2, and the ready time moves by the same −20.
			if (mActionEndTime > Q.mBattle.mGameTime) {
				double prevActionEndTime = mActionEndTime;

				double timeLeft = mActionEndTime - Q.mBattle.mGameTime;

				timeLeft *= prevQuickness / mQuickness;

				mActionEndTime = Q.mBattle.mGameTime + timeLeft;

				mNextReadyTime += mActionEndTime - prevActionEndTime;
				postUnitActionEvent(mNextReadyTime);

				if (Q.gs.mCollectBattleStats) {
					mBSUnit.addAbilityUseSpan(mActionEndTime - prevActionEndTime);
				}
			}
		}
	}

	/**
	 * Predicts HP under regen and degrade residuals: sums permanent and timed rates, sets the
	 * regen or degrade flags, and when timed or negative rates exist simulates events tick by tick
	 * to find the HP once all timed effects run out (mDestHP) and the time HP would first reach
	 * zero (mDegradeDeathTime).
	 */
	public void updateDegradeDeathTimeAndDestHP() {
		double oldDeathTime = mDegradeDeathTime;
		mDegradeDeathTime = 0.0;
		mDestHP = mHP;
		mHasPermRegen = false;
		mHasPermDegrade = false;
		mDontShowDestHP = false;

		double totalPerm = 0.0;
		double totalDuring = 0.0;
		boolean notAllTimed = false;

		// Type 2 rates are negated so both types add as signed HP per round; a positive mFloats[1]
		// marks a timed effect.
		for (Effect residual : mResiduals) {
			EffectT et = residual.mEffectTemplate;

			if (et.mEffectType != 1 && et.mEffectType != 2) {
				continue;
			}

			double value = residual.mFloats[0];
			if (et.mEffectType == 2) {
				value = -value;
			}

			if (residual.mFloats[1] > 0.f) {
				notAllTimed = true;
				totalDuring += value;
			} else {
				totalPerm += value;
			}
		}

		// mDontShowDestHP is set when the timed total opposes the permanent one but is weaker than
		// it.
		if (!Q.closeToZero(totalPerm)) {
			if (totalPerm > 0.0) {
				mHasPermRegen = true;

				if (totalDuring < 0.0 && totalPerm > -totalDuring) {
					mDontShowDestHP = true;
				}
			} else {
				mHasPermDegrade = true;

				if (totalDuring > 0.0 && totalDuring < -totalPerm) {
					mDontShowDestHP = true;
				}
			}
		}

		// With no timed effects and no net permanent loss, HP can only hold or rise, so mDestHP
		// stays at current HP and no death time is predicted.
		if (!notAllTimed && totalPerm >= 0.f) {
			// don't need to add up regen / degrade, it's always helpful or neutral
		} else {
			// Builds a queue ordered by time: the next tick of each regen or degrade (capped at
			// its end), the end of each expiring shield, and each taken-side type 16 adjust so the
			// simulation can apply it.
			Vector<Effect> nextRegenDegrade = new Vector<Effect>();
			Vector<Double> nextRegenDegradeTime = new Vector<Double>();
			Vector<Effect> shields = new Vector<Effect>();

			for (Effect residual : mResiduals) {
				EffectT et = residual.mEffectTemplate;

				if (et.mEffectType == 1) {
					double nextTime = residual.mNextEventTime;

					if (nextTime > residual.mEndTime && residual.mEndTime > 0.0) {
						nextTime = residual.mEndTime;
					}

					Sorter.addSorted(residual, nextTime, nextRegenDegrade, nextRegenDegradeTime);

				} else if (et.mEffectType == 2) {
					double nextTime = residual.mNextEventTime;

					if (nextTime > residual.mEndTime && residual.mEndTime > 0.0) {
						nextTime = residual.mEndTime;
					}

					Sorter.addSorted(residual, nextTime, nextRegenDegrade, nextRegenDegradeTime);

				} else if (et.mEffectType == 6) {
					if (residual.mEndTime > 0.0) {
						double nextTime = residual.mEndTime;

						Sorter.addSorted(residual, nextTime, nextRegenDegrade, nextRegenDegradeTime);
					}

					Sorter.addSorted(residual, shields);

				} else if (et.mEffectType == 16 && et.mGivenOrTaken == 1) {
					// Adjusts that never end are queued at this fixed constant time.
					double nextTime = 4.4942328371557893E307;

					if (residual.mEndTime > 0.0) {
						nextTime = residual.mEndTime;
					}

					Sorter.addSorted(residual, nextTime, nextRegenDegrade, nextRegenDegradeTime);
				}
			}

			// Shield HP is copied so the simulation never changes the real shields.
			double[] shieldHPLeft = new double[shields.size()];
			for (int i = 0; i < shields.size(); i++) {
				Effect shield = shields.get(i);
				shieldHPLeft[i] = shield.mShieldHPLeft;
			}

			double hp = mHP;
			double time = Q.mBattle.mGameTime;
			boolean addedToDestHP = false;

			// Runs until the game's time limit in rounds is reached, the queue empties, or HP
			// reaches zero.
			while (time <= Q.gm.mTimeLimit * Q.gm.mRoundTime) {

				// Once no timed regen or degrade remains queued, the simulated HP is recorded as
				// mDestHP if it moved in the direction of the permanent rate, or did not move.
				if (!addedToDestHP) {
					notAllTimed = false;
					for (Effect residual : nextRegenDegrade) {
						EffectT et = residual.mEffectTemplate;

						if (et.mEffectType != 1 && et.mEffectType != 2) {
							continue;
						}

						if (et.mFloats[1] <= 0.f) {
							continue;
						}

						notAllTimed = true;
						break;
					}

					if (!notAllTimed) {
						addedToDestHP = true;

						if (totalPerm <= 0.f && hp <= mHP || totalPerm >= 0.f && hp >= mHP) {
							mDestHP = hp;
						}
					}
				}

				if (nextRegenDegrade.size() == 0) {
					break;
				}

				Effect residual = nextRegenDegrade.get(0);
				EffectT et = residual.mEffectTemplate;
				time = nextRegenDegradeTime.get(0);

				nextRegenDegrade.remove(0);
				nextRegenDegradeTime.remove(0);

				// A tick reschedules itself one regen delay later, capped at the effect's end.
				if (et.mEffectType == 1 || et.mEffectType == 2) {
					double nextTime = time + Q.gm.mRegenDelay;

					if (nextTime > residual.mEndTime && residual.mEndTime > 0.0) {
						nextTime = residual.mEndTime;
					}

					double portion = 1.0;
					// The final tick at an effect's end counts only the part of a delay elapsed
					// since the previous tick; for example ticks from 50 every 100 with end at 280
					// give a last tick at 280 with portion (280 − 250) / 100 = 0.3.
					if (time == residual.mEndTime) {
						double prevEventTime = residual.mNextEventTime + Math.floor((time - residual.mNextEventTime) / Q.gm.mRegenDelay) * Q.gm.mRegenDelay;
						if (prevEventTime == time) {
							portion = 1.0;
						} else {
							portion = (time - prevEventTime) / Q.gm.mRegenDelay;
						}
					}

					// Rescheduled only while the effect has not yet ended, or when it has no end
					// or is untimed.
					if (time < residual.mEndTime || residual.mEndTime <= 0.0 || residual.mFloats[1] == 0) {
						Sorter.addSorted(residual, nextTime, nextRegenDegrade, nextRegenDegradeTime);
					}

					// Converts the per-round rate to one tick; for example 10 per round, delay 100
					// and round 1000 gives 1 HP per tick.
					double amount = residual.mFloats[0] * portion * Q.gm.mRegenDelay / Q.gm.mRoundTime;

					if (et.mEffectType == 2) {
						amount = -amount;
					}

					boolean healing = (amount >= 0);

					double adjustedAmount = amount;
					if (adjustedAmount < 0) {
						adjustedAmount = -adjustedAmount;
					}

					if (!residual.mEffectTemplate.mCantBeMultiplied) {
						adjustedAmount = applyDamageAdjust((float)adjustedAmount, residual, nextRegenDegrade, 1, healing);
					}

					if (healing) {
						hp += adjustedAmount;

						if (hp > mMaxHP) {
							hp = mMaxHP;
						}

					} else {
						// Simulated damage drains the shield copies in shield order before HP.
						for (int i = 0; i < shieldHPLeft.length; i++) {
							if (shieldHPLeft[i] <= 0) {
							} else if (shieldHPLeft[i] < adjustedAmount) {
								adjustedAmount -= shieldHPLeft[i];
								shieldHPLeft[i] = 0;
							} else {
								shieldHPLeft[i] -= adjustedAmount;
								adjustedAmount = 0;
								break;
							}
						}

						hp -= adjustedAmount;

						if (hp <= 0) {
							mDegradeDeathTime = time;
							break;
						}
					}

				} else if (residual.mEndTime > 0.0 && time >= residual.mEndTime) {
					// An expired shield's copy drops to zero so later simulated damage reaches HP.
					if (et.mEffectType == 6) {
						int index = shields.indexOf(residual);
						if (index >= 0) {
							shieldHPLeft[index] = 0.0;
						}
					}
				}
			}

			// If the loop ended before recording, the final simulated HP is used under the same
			// direction rule and floored at 0.
			if (!addedToDestHP) {
				addedToDestHP = true;

				if (totalPerm <= 0.f && hp <= mHP || totalPerm >= 0.f && hp >= mHP) {
					mDestHP = hp;
				}

				if (mDestHP < 0) {
					mDestHP = 0;
				}
			}
		}

		if (mDegradeDeathTime != oldDeathTime) {
			if (Q.mBattle.mSelectedUnit == this) {
				Q.mWindowQuest.updateForDegradeDeathTimeChange();
			}
		}
	}

	/**
	 * Sums remaining shield HP weighted by duration: each shield's duration in rounds is blended
	 * with twice the AI's full life expectancy by mShieldTimeWeight, then scaled through the delay
	 * multiplier relative to that doubled life expectancy.
	 */
	public float getTotalShieldsAdjusted() {
		float retValue = 0.f;

		double fullLifeExpectancy = 0.0;

		for (Effect residual : mResiduals) {
			EffectT et = residual.mEffectTemplate;

			if (et.mEffectType != 6) {
				continue;
			}

			if (fullLifeExpectancy == 0.0) {  // computed lazily, only once a shield is found
				fullLifeExpectancy = Q.mBattle.mUnitAI.getFullLifeExpectancy(this);
			}

			double effectiveTime = residual.mFloats[1] / Q.gm.mRoundTime;
			effectiveTime = effectiveTime * Q.gm.mShieldTimeWeight +
					fullLifeExpectancy * 2 * (1.0 - Q.gm.mShieldTimeWeight);

			double multBackToNormal = (effectiveTime * V.delayMultOverTime(effectiveTime)) /
					(fullLifeExpectancy * 2) / V.delayMultOverTime(fullLifeExpectancy * 2);

			retValue = (float)(retValue + residual.mShieldHPLeft * multBackToNormal);
		}

		return retValue;
	}

	/**
	 * Totals type 1 amounts over their duration in rounds, each capped at outsideDuration; for
	 * example 5 per round for 3 rounds with a cap of 2 gives 10, and an untimed effect contributes
	 * 0.
	 */
	public float getApplicableTotalRegenAndDegrade(float outsideDuration) {
		float retValue = 0.f;

		for (Effect residual : mResiduals) {
			EffectT et = residual.mEffectTemplate;

			if (et.mEffectType != 1) {
				continue;
			}

			float duration = (float)(residual.mFloats[1] / Q.gm.mRoundTime);

			if (duration > outsideDuration) {
				duration = outsideDuration;
			}

			retValue += residual.mFloats[0] * duration;
		}

		return retValue;
	}

	/**
	 * Uses the current order's ability at once if it sacrifices the unit's life, is in range and
	 * its target is alive or being resurrected; move orders are ignored and attack orders without
	 * an ability use the equipped one.
	 */
	public void maybeAutoSacrificeLife() {
		UnitOrder order = null;

		if (mOrders.size() >= 1) {
			order = mOrders.get(0);
		} else if (mAIOrder != null) {
			order = mAIOrder;
		}

		if (order == null) {
			return;
		}

		if (order.mOrderType == 1) {
			return;
		}

		Ability ability;

		if (order.mAbility != null) {
			ability = order.mAbility;
		} else if (order.mOrderType == 0) {
			ability = mEquipped;
		} else {
			return;
		}

		if (order.mTarget != null && order.mTarget.mHP <= 0 && ability.mResurrectionEffect == null) {
			return;
		}

		AbilityT abilityT = ability.mAbilityTemplate;

		if (!abilityT.mSacrificeLife) {
			return;
		}

		boolean inRange = order.isInRange(this);

		if (!inRange) {
			return;
		}

		useAbility(ability, order.mTarget, order.mPos, order.mTeleportPos);
	}

	/**
	 * Keeps the dying unit able to use a sacrifice-life ability: posts a type 12 event for now,
	 * then unless the ability is already queued, for player units or with cheats allowed, pauses
	 * the battle, clears orders and points the notification at the ability's button; AI-controlled
	 * units also get a new AI order.
	 */
	public void allowSacrificeLife(Ability ability, Unit fromUnit, Effect fromEffect) {
		mUsingDyingSacrificeLife = true;

		GameEvent gameEvent = new GameEvent(12, Q.mBattle.mGameTime);
		gameEvent.mToUnit = this;
		gameEvent.mFromUnit = fromUnit;
		gameEvent.mEffect = fromEffect;
		Q.mBattle.addEvent(gameEvent);

		if (hasAbilityEnqueued(ability)) {
			return;
		}

		if (mFaction != kFactionPlayer && !Q.gs.mAllowCheats) {
		} else {
			updateAbilitiesAndBattleAbilitiesReady(false);

			Q.mWindowQuest.setErrorText(this.getName() + " is dying and may use an ability that requires the sacrifice of the character's life.", Q.kLargeFont);

			Q.mBattle.pauseAndTempDontAllowUnpause();

			Q.mBattle.selectUnit(this);
			Q.mWindowQuest.updateSelectedUnitNameText();

			if (Q.mBattle.mAbilityBeingTargetted != null) {
				Q.mBattle.cancelAbility();
			}

			clearOrders();

			updateActionStatus();

			UIElement button;

			// Battle abilities have their buttons in the shared battle group, indexed like
			// mBattleAbilities; own abilities use the panel indexed like mAbilities.
			if (ability.isBattleAbility()) {
				int abilityIndex = Q.mBattle.mBattleAbilities.indexOf(ability);
				button = Q.mWindowQuest.mUIBattleAbilitiesGroup.mAbilityButtons[abilityIndex];
			} else {
				int abilityIndex = mAbilities.indexOf(ability);
				button = Q.mWindowQuest.mAbilityButtons[abilityIndex];
			}

			Q.mWindowQuest.newNotify(button, ability, this);
		}

		if (mAIMode == kAIModeOn) {
			mAIOrder = Q.mBattle.mUnitAI.useAI(this, true, false);
		}
	}

	public void updateFavoriteEquippableTarget() {
		mFavoriteEquippableTarget = Q.mBattle.mUnitAI.findFavoriteEquippableTarget(this);
		mTimeLastUpdatedFavoriteEquippableTarget = Q.mBattle.mGameTime;
	}

	/**
	 * Handles reaching zero HP. With checkForSacrificeLife set it first offers the first ready
	 * sacrifice-life ability (own, then battle) and returns without completing the death if one
	 * exists; otherwise it records the death, updates score, map, corpse and stats, runs on-death
	 * triggers, removes other units' orders aimed at this unit and checks whether the quest has
	 * ended.
	 */
	public void unitDied(Unit fromUnit, Effect fromEffect, boolean checkForSacrificeLife) {
		if (checkForSacrificeLife) {
			// Setting the flag before the readiness refresh lets isAbilityReadyError treat
			// sacrifice-life abilities as usable by a unit at zero HP.
			mUsingDyingSacrificeLife = true;

			updateAbilitiesAndBattleAbilitiesReady();

			for (int i = 0; i < mAbilities.size(); i++) {
				Ability ability = mAbilities.get(i);

				if (ability.mAbilityTemplate.mSacrificeLife) {
					if (ability.mIsReady) {
						allowSacrificeLife(ability, fromUnit, fromEffect);
						return;
					}
				}
			}

			for (int i = 0; i < Q.mBattle.mBattleAbilities.size(); i++) {
				Ability ability = Q.mBattle.mBattleAbilities.get(i);

				if (ability.mAbilityTemplate.mSacrificeLife) {
					if (ability.mIsReady) {
						if (isAbilityReadyError(ability, mFaction) == null) {
							allowSacrificeLife(ability, fromUnit, fromEffect);
							return;
						}
					}
				}
			}

			mUsingDyingSacrificeLife = false;

			updateAbilitiesAndBattleAbilitiesReady();
		}

		// Delayed-deploy score: credits the part of the monster's value not already earned through
		// damage in adjustHP.
		if (Q.gm.mDelayedDeployOn) {
			if (mPermFaction == kFactionEnemy && mMonsterType != null) {
				float monsterValue = mMonsterType.mAdjustedValue;

				Q.mBattle.adjustScoreAdjustedValueWorth(monsterValue * (1.0 - Q.gm.mDelayedDeployDamageValuePortion));
			}
		}

		clearOrders();

		mUsingDyingSacrificeLife = false;

		mDeathTimes.add(new Double(Q.mBattle.mGameTime));

		if (Q.gs.mCollectBattleStats) {
			mBSUnit.processDeath();
		}

		// This unit's HP is already zero, so heroesLeft counts the other living player units; the
		// game is saved when exactly one remains.
		if (mPermFaction == kFactionPlayer) {
			int heroesLeft = 0;

			for (Unit unit : Q.mBattle.mUnits) {
				if (unit.mHP > 0) {
					if (unit.mPermFaction == kFactionPlayer) {
						heroesLeft++;
					}
				}
			}

			if (heroesLeft == 1) {
				Q.mSaveData.saveCurrentGame();
			}
		}

		// Time between becoming ready and dying counts as idle unless the unit is still stunned.
		if (mNextReadyTime < Q.mBattle.mGameTime) {
			if (mStunEndTime <= Q.mBattle.mGameTime) {
				mTimeSpentIdle += Q.mBattle.mGameTime - mNextReadyTime;
				mAbilityTimeSpentAccumulate += Q.mBattle.mGameTime - mNextReadyTime;
				mNextReadyTime = Q.mBattle.mGameTime;
			}
		}

		// Summoned units leave no corpse and are left out of the second death count; both counts
		// are weighted by the delay multiplier at the current round.
		if (!mFromSummon) {
			Q.mBattle.mNumDeaths[mPermFaction][1] += V.delayMult(Q.mBattle.mGameTime / Q.gm.mRoundTime);
			Q.mBattle.createCorpse(this);
		}
		Q.mBattle.mNumDeaths[mPermFaction][0] += V.delayMult(Q.mBattle.mGameTime / Q.gm.mRoundTime);

		mDeadPos = getPixelPosition();

		int prevX = mPosX;
		int prevY = mPosY;

		// Cleared before updating the map so the old cell is released.
		mPosX = -1;
		mPosY = -1;

		Q.mBattle.mMap.updateUnitOccupation(this, prevX, prevY);

		int enemyFaction = 1 - mPermFaction;

		applyIfDeathEffects(fromUnit, this, fromEffect);
		applyIfPartyKillEffects(this);

		if (this == Q.mBattle.mSelectedUnit) {
			Q.mWindowQuest.updateSelectedUnitNameText();
		}

		updateActionStatus();

		if (Q.gm.mDelayedDeployOn) {
			if (mPermFaction == kFactionEnemy && mMonsterType != null) {
				float monsterValue = mMonsterType.mAdjustedValue;

				Q.mBattle.processDelayedDeploy(monsterValue);
			}
		}

		if (Q.mBattle.mUnitAI != null) {
			Q.mBattle.mUnitAI.updateAveragesForUnitDied(this);
		}

		if (mHeroInTown != null) {
			Q.mBattle.maybeAdjustRandomAbilitiesForDeathOrResurrect();
		}

		// Orders and AI orders of other living units that target this unit are removed so they are
		// not served against a corpse.
		for (Unit unit : Q.mBattle.mUnits) {
			if (unit.mHP <= 0) {
				continue;
			}

			boolean removedOrder = false;
			for (int i = 0; i < unit.mOrders.size(); i++) {
				UnitOrder order = unit.mOrders.get(i);

				if (order.mTarget == this) {
					unit.mOrders.remove(i);
					removedOrder = true;
					i--;
				}
			}

			if (removedOrder) {
				unit.updateActionStatus();
				unit.updateAbilityButtonAltOutlines();
			}

			if (unit.mAIOrder != null && unit.mAIOrder.mTarget == this) {
				unit.mAIOrder = null;
			}
		}

		Q.mWindowQuest.refreshUIUnitGroups();

		Q.mBattle.checkDiedWithTooMuchResource(this);

		Q.mBattle.checkEndQuest();
	}

	/**
	 * For each shared resource, copies the highest positive amount held by another unit of the
	 * same original faction; if none holds any, the unit keeps its own amount.
	 */
	public void maybeInitSharedResources() {
		for (int i = 0; i < Q.gm.mResourceDefs.size(); i++) {
			if (Q.gm.mResourceDefs.get(i).mIsShared) {
				float highestResource = 0.f;

				for (Unit unit : Q.mBattle.mUnits) {
					if (unit.mPermFaction != mPermFaction) {
						continue;
					}

					if (unit == this) {
						continue;
					}

					if (unit.mResources[i] > highestResource) {
						highestResource = unit.mResources[i];
					}
				}

				if (highestResource > 0.f) {
					mResources[i] = highestResource;

					if (Q.mBattle.mSelectedUnit == this) {
						Q.mBattle.selectedUnitStatsChanged();
					}
				}
			}
		}
	}

	/**
	 * Changes one resource, clamped to 0..max, then updates stats, dots, readiness and, for shared
	 * resources, every other unit of the same original faction. Zero amounts and resources with
	 * max 0 are ignored.
	 */
	public void adjustResource(int resourceIndex, float amount, Effect fromEffect, boolean init) {
		if (amount == 0.f) {
			return;
		}

		if (mMaxResources[resourceIndex] == 0.f) {
			return;
		}

		// A negative max means no upper cap; for example 8 of max 10 plus 5 becomes +2, and 3
		// minus 5 becomes −3.
		if (mMaxResources[resourceIndex] >= 0.f && mResources[resourceIndex] + amount > mMaxResources[resourceIndex]) {
			amount = mMaxResources[resourceIndex] - mResources[resourceIndex];
		} else if (mResources[resourceIndex] + amount < 0.f) {
			amount = -mResources[resourceIndex];
		}

		if (Q.gs.mCollectBattleStats && fromEffect != null) {
			fromEffect.mBSEffect.accumResourceAdjust(this, resourceIndex, amount);
		}

		mResources[resourceIndex] += amount;

		// Two dots per unit of resource gained; losses produce none because the loop count is
		// negative.
		addResourceDots((int)(amount * 2.f));

		if (Q.mBattle.mSelectedUnit == this) {
			Q.mBattle.selectedUnitStatsChanged();
		}

		// During initialisation readiness is not updated, since abilities may not be fully set up.
		if (!init) {
			updateAbilitiesAndBattleAbilitiesReady();
		}

		if (fromEffect != null) {
			fromEffect.accumSoFarResourceAdjust(resourceIndex, amount, mPermFaction, 1.f);
		}

		if (Q.gm.mResourceDefs.get(resourceIndex).mIsShared) {
			for (Unit unit : Q.mBattle.mUnits) {
				if (unit.mPermFaction != mPermFaction) {
					continue;
				}

				if (unit == this) {
					continue;
				}

				unit.mResources[resourceIndex] = mResources[resourceIndex];

				if (Q.mBattle.mSelectedUnit == unit) {
					Q.mBattle.selectedUnitStatsChanged();
				}

				if (!init) {
					unit.updateAbilitiesAndBattleAbilitiesReady();
				}
			}
		}
	}

	/**
	 * Changes HP without clamping, then refreshes readiness and the AI's HP averages. With delayed
	 * deployment, enemy monsters also move the score by the change in damage-based worth; for
	 * example start 100, value 50, portion 0.4, HP 100 to 60 adds 40 × 50 / 100 × 0.4 = 8.
	 */
	public void adjustHP(float amount) {
		float prevHP = mHP;

		mHP += amount;

		if (Q.gm.mDelayedDeployOn) {
			if (mMonsterType != null && mPermFaction == kFactionEnemy) {
				float prevMonsterHP = prevHP;
				if (prevMonsterHP < 0) {
					prevMonsterHP = 0;
				}

				float monsterHP = mHP;
				if (monsterHP < 0) {
					monsterHP = 0;
				}

				float monsterValue = mMonsterType.mAdjustedValue;

				double prevValueWorth = (mStartHP - prevMonsterHP) * monsterValue / mStartHP * Q.gm.mDelayedDeployDamageValuePortion;
				double valueWorth = (mStartHP - monsterHP) * monsterValue / mStartHP * Q.gm.mDelayedDeployDamageValuePortion;

				Q.mBattle.adjustScoreAdjustedValueWorth(valueWorth - prevValueWorth);
			}
		}

		if (Q.mBattle.mSelectedUnit == this) {
			Q.mBattle.selectedUnitStatsChanged();
		}

		updateAbilitiesAndBattleAbilitiesReady();

		if (Q.mBattle.mUnitAI != null) {
			Q.mBattle.mUnitAI.updateAveragesForHPChange(prevHP, mHP, mPermFaction);
		}
	}

	/**
	 * Ignored while heroes are being placed and for abilities that are not equippable; the unit
	 * image is rebuilt only when the equipped ability actually changes.
	 */
	public void equipEquippable(int abilityIndex) {
		if (Q.mBattle.mPlacingHeroes) {
			return;
		}

		Ability ability = mAbilities.get(abilityIndex);

		if (!ability.mAbilityTemplate.mEquippable) {
			return;
		}

		if (mEquipped != ability) {
			mEquipped = ability;
			updateImage();
		}
	}

	/**
	 * Equips the first equippable ability that has unlimited uses or uses left; nothing changes if
	 * none qualifies.
	 */
	public void equipFirstEquippableWithUsesRemaining() {
		for (int i = 0; i < mAbilities.size(); i++) {
			Ability ability = mAbilities.get(i);

			if (ability.mAbilityTemplate.mEquippable) {
				if (ability.mFloats[3] > 0 && ability.mUsesRemaining == 0) {
				} else {
					equipEquippable(i);
					break;
				}
			}
		}
	}

	public String isAbilityReadyError(Ability ability, int friendlyFaction) {
		return isAbilityReadyError(ability, friendlyFaction, true);
	}

	/**
	 * Returns null when the ability can be used, otherwise the message of the first failed check
	 * in this order: dead unit, resource costs (unless skipped), HP cost, cooldown, corpse
	 * availability, uses left, and for resurrection a dead unit of friendlyFaction.
	 */
	public String isAbilityReadyError(Ability ability, int friendlyFaction, boolean checkResources) {
		if (mHP <= 0) {
			if (mUsingDyingSacrificeLife && ability.mAbilityTemplate.mSacrificeLife) {
			} else {
				return "Dead units can't use abilities.";
			}
		}

		AbilityT abilityT = ability.mAbilityTemplate;

		if (checkResources) {
			// Resource costs sit at mFloats[7 + resource index].
			for (int i = 0; i < mResources.length; i++) {
				float amount = ability.mFloats[7 + i];
				if (mResources[i] < amount) {
					return "You don't have enough " + Q.gm.mResourceDefs.get(i).mName + " to use that ability.";
				}
			}
		}

		// mFloats[2] is an HP cost; the unit needs at least that much HP.
		if (ability.mFloats[2] > 0 && mHP < ability.mFloats[2]) {
			return "You don't have enough HP to sacrifice to use that ability.";
		}

		if (ability.mCooldownEndTime > Q.mBattle.mGameTime) {
			return "That ability's cooldown is not ready yet.";
		}

		if (abilityT.mConsumeCorpse) {
			if (Q.mBattle.mMap.mCorpseList.size() <= 0) {
				return "There are no corpses to consume to use that ability.";
			}
		}

		if (ability.mFloats[3] > 0) {
			if (ability.mUsesRemaining == 0) {
				return "This ability has no uses left for the rest of this battle.";
			}
		}

		if (ability.mResurrectionEffect != null) {
			boolean deadUnit = false;

			for (Unit unit : Q.mBattle.mUnits) {
				if (unit.mHP > 0) {
					continue;
				}

				if (unit.mPermFaction != friendlyFaction) {
					continue;
				}

				deadUnit = true;
				break;
			}

			if (!deadUnit) {
				return "Can't use resurrection without there being an allied dead unit to resurrect.";
			} else {
				return null;
			}
		}

		return null;
	}

	/**
	 * Counts timed residuals that lose HP: type 2, or type 1 with a negative amount.
	 */
	public int countTimedDegrades() {
		int count = 0;

		for (Effect effect : mResiduals) {
			EffectT et = effect.mEffectTemplate;

			if ((et.mEffectType == 1 && effect.mFloats[0] < 0.f) ||
					et.mEffectType == 2) {

				if (effect.mFloats[1] > 0) {
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * True when something is equipped and it can target the unit.
	 */
	public boolean canAttack(Unit toUnit) {
		if (mEquipped == null) {
			return false;
		}

		String errorText = mEquipped.canTarget(this, toUnit);

		return (errorText == null);
	}

	public boolean attack(Unit toUnit) {
		return useAbility(mEquipped, toUnit, null, null);
	}

	/**
	 * Uses an ability: checks targeting and readiness, finds a corpse if needed, faces the target,
	 * sets action and ready times, pays costs, starts cooldown, plays animations, applies the
	 * effect now or through a delayed event, then handles sacrifice and recycling. Returns false
	 * without side effects if a check fails.
	 */
	public boolean useAbility(Ability ability, Unit toUnit, Point toPos, Point teleportPos) {
		if (toUnit != null) {
			String errorText = ability.canTarget(this, toUnit);

			// Targeting errors are ignored for abilities with a resurrection effect, since their
			// target may be dead.
			if (errorText != null) {
				if (ability.mResurrectionEffect == null) {
					return false;
				}
			}
		}

		String errorText = isAbilityReadyError(ability, mFaction);
		if (errorText != null) {
			return false;
		}

		AbilityT abilityT = ability.mAbilityTemplate;

		Point corpsePos = null;

		// Corpse source in priority order: the target position, the corpse under the target unit,
		// the corpse under this unit; use fails if none is there.
		if (abilityT.mConsumeCorpse) {
			if (toPos != null) {
				corpsePos = toPos;

				if (Q.mBattle.mMap.mCorpse[corpsePos.x][corpsePos.y] < 1) {
					return false;
				}

			} else if (toUnit != null) {
				corpsePos = Q.mBattle.mMap.corpseUnderUnit(toUnit);
				if (corpsePos == null) {
					return false;
				}

			} else {
				corpsePos = Q.mBattle.mMap.corpseUnderUnit(this);
				if (corpsePos == null) {
					return false;
				}
			}
		}

		if (toPos != null || toUnit != null) {
			Point pos = toPos;
			if (pos == null) {
				pos = toUnit.getLocation();
			}

			Point fromLocation = getLocation();

			setDestinationRotation(pos.x - fromLocation.x, pos.y - fromLocation.y);
		}

		// Action time is the ability's mFloats[1] over quickness; for example 1000 at quickness 2
		// keeps the unit busy for 500.
		mActionEndTime = Q.mBattle.mGameTime + ability.mFloats[1] / mQuickness;
		mNextReadyTime = mActionEndTime;
		if (ability.mAbilityTemplate.mEquippable) {
			mTimeSpentAttacking += ability.mFloats[1] / mQuickness;
		} else {
			mTimeSpentCasting += ability.mFloats[1] / mQuickness;
		}

		// Non-random, non-battle abilities are charged their action time and all idle and movement
		// time accumulated since the last use, in the slot matching their index in
		// mNotRandomAbilities.
		if (!ability.isBattleAbility() && !ability.isRandomAbility()) {
			int abilityIndex = mNotRandomAbilities.indexOf(ability);
			mAbilityTimes[abilityIndex] += ability.mFloats[1] / mQuickness;
			mAbilityTimesSpent[abilityIndex] += mAbilityTimeSpentAccumulate;
		}
		mAbilityTimeSpentAccumulate = 0.0;

		mLastActionTime = Q.mBattle.mGameTime;
		updateActionStatus();

		BattleStatsAbilityUse bsAbilityUse = null;

		// Battle stats record the use, pass any control residual's claims on to it, and give each
		// active type 13 or 14 residual a claim on the time saved, scaled by the ability's action
		// portion.
		if (Q.gs.mCollectBattleStats) {
			mBSUnit.addAbilityUseSpan(ability.mFloats[1] / mQuickness);

			bsAbilityUse = new BattleStatsAbilityUse();

			Effect controlResidual = getControlResidual();
			if (controlResidual != null) {
				BattleStatsClaim.propagateClaims(controlResidual.mBSEffect, bsAbilityUse);
			}

			if (ability.isBattleAbility()) {
				bsAbilityUse.initBattleStatsBattleAbilityUse(ability, this, mFaction, mBSUnit.getTravelPortionForAbilityUse(), mFaction != mPermFaction);

				mBSUnit.mBSBattleAndRandomAbilityUses.add(bsAbilityUse);

			} else if (ability.isRandomAbility()) {
				bsAbilityUse.initBattleStatsBattleAbilityUse(ability, this, mFaction, mBSUnit.getTravelPortionForAbilityUse(), mFaction != mPermFaction);

				mBSUnit.mBSBattleAndRandomAbilityUses.add(bsAbilityUse);

			} else {
				bsAbilityUse.initBattleStatsAbilityUse(ability.mBSAbility, mBSUnit.getTravelPortionForAbilityUse(), mFaction != mPermFaction);

				ability.mBSAbility.mBSAbilityUses.add(bsAbilityUse);
			}

			for (Effect residual : mResiduals) {
				EffectT et = residual.mEffectTemplate;

				if (residual.mInactive) {
					continue;
				}

				if (et.mEffectType != 14 && et.mEffectType != 13) {
					continue;
				}

				float mult = Effect.applyAdjust(1.f, residual.mFloats[0], et.mAddOrMultOrDivOrSet, true);

				float slowingMult = (float)ability.getActionPortion(this);

				// Blends the multiplier toward 1 by the action portion; for example ×1.5 with
				// portion 0.5 becomes ×1.25, claiming 0.2.
				mult = (mult - 1.f) * slowingMult + 1.f;

				double claimPortion = (mult - 1.f) / mult;

				BattleStatsClaim.generateAppliedClaims(residual.mBSEffect.mClaimsIn, claimPortion, bsAbilityUse);
			}
		}

		// Costs are paid only after readiness passed, so resources cannot go negative here.
		for (int i = 0; i < mResources.length; i++) {
			float amount = ability.mFloats[7 + i];
			if (amount > 0) {
				adjustResource(i, -amount, null, false);
			}
		}

		if (ability.mFloats[2] > 0) {
			if (Q.gs.mCollectBattleStats) {
				bsAbilityUse.accumSacrificeHP(ability.mFloats[2], this);
			}

			sacrificeHP(ability.mFloats[2]);
		}

		if (ability.mFloats[0] > 0) {
			ability.startCooldown(this);
		}

		if (abilityT.mConsumeCorpse) {
			Q.mBattle.mMap.removeCorpse(corpsePos);
		}

		// Limited-use abilities lose one use; reaching zero refreshes readiness so the ability
		// shows as unavailable.
		if (ability.mFloats[3] > 0) {
			ability.mUsesRemaining--;
			if (ability.mUsesRemaining == 0) {
				updateAbilitiesReady();
			}
			if (this == Q.mBattle.mSelectedUnit) {
				Q.mWindowQuest.updateAbilityButtonText();
				Q.mWindowQuest.updateAbilityDescription();
			}
		}

		// Animation type 7 only marks a swivel start; otherwise target type selects the animation
		// targets: 0 to 2 the given target, 3 this unit, 4 living units whose original faction
		// differs from this unit's current one, 5 living units of the same faction, 6 every living
		// unit.
		if (abilityT.mAnimation != null) {
			if (abilityT.mAnimation.mType == 7) {
				mSwivelAnimStartTime = Q.mBattle.mGameTime;
			} else {
				AnimInProgress animInProgress = null;
				switch (abilityT.mTargetType) {
				case 0:
				case 1:
				case 2:
					animInProgress = new AnimInProgress(abilityT.mAnimation, this, null, toUnit, toPos, Q.mBattle.mGameTime);

					Q.mBattle.mAnimsInProgress.add(animInProgress);
					break;
				case 3:
					animInProgress = new AnimInProgress(abilityT.mAnimation, this, null, this, toPos, Q.mBattle.mGameTime);

					Q.mBattle.mAnimsInProgress.add(animInProgress);
					break;
				case 4:
					for (Unit unit : Q.mBattle.mUnits) {
						if (unit.mHP <= 0 || unit.mPermFaction == mFaction) {
							continue;
						}

						animInProgress = new AnimInProgress(abilityT.mAnimation, this, null, unit, null, Q.mBattle.mGameTime);

						Q.mBattle.mAnimsInProgress.add(animInProgress);
					}
					break;
				case 5:
					for (Unit unit : Q.mBattle.mUnits) {
						if (unit.mHP <= 0 || unit.mPermFaction != mFaction) {
							continue;
						}

						animInProgress = new AnimInProgress(abilityT.mAnimation, this, null, unit, null, Q.mBattle.mGameTime);

						Q.mBattle.mAnimsInProgress.add(animInProgress);
					}
					break;
				case 6:
					for (Unit unit : Q.mBattle.mUnits) {
						if (unit.mHP <= 0) {
							continue;
						}

						animInProgress = new AnimInProgress(abilityT.mAnimation, this, null, unit, null, Q.mBattle.mGameTime);

						Q.mBattle.mAnimsInProgress.add(animInProgress);
					}
					break;
				default: break;
				}
			}
		}

		// With animation type 5 the ability's effect is delayed by 1000 time units through a type
		// 1 event carrying all targets and the stats record; otherwise it applies now.
		if (abilityT.mAnimation != null && abilityT.mAnimation.mType == 5) {
			GameEvent gameEvent = new GameEvent(1, Q.mBattle.mGameTime + 1000);
			gameEvent.mAbility = ability;
			gameEvent.mFromUnit = this;
			gameEvent.mToUnit = toUnit;
			gameEvent.mLocation = toPos;
			gameEvent.mTelLocation = teleportPos;
			gameEvent.mBSAbilityUse = bsAbilityUse;
			Q.mBattle.addEvent(gameEvent);
		} else {
			ability.applyAbility(this, toUnit, toPos, teleportPos, null, bsAbilityUse);
		}

		// A sacrifice-life ability kills its user if the effect did not already do so.
		if (abilityT.mSacrificeLife) {
			if (mHP > 0) {
				if (Q.gs.mCollectBattleStats) {
					bsAbilityUse.accumSacrificeLife(this);
				}

				sacrificeLife();
			}
		}

		// Used battle and random abilities are replaced after use.
		if (ability.isBattleAbility()) {
			Q.mBattle.recycleBattleAbility(ability, this);
		}

		if (ability.isRandomAbility()) {
			recycleRandomAbilities(ability);
		}

		return true;
	}

	/**
	 * A zero vector is ignored; otherwise the facing angle of the vector is taken minus a quarter
	 * turn.
	 */
	public void setDestinationRotation(float vecX, float vecY) {
		if (vecX == 0.f && vecY == 0.f) {
			return;
		}

		mDestinationRotation = (float)(Main.vectorToAngle(vecX, vecY) - Math.PI * 2 / 4);
	}

	/**
	 * Starts one step to path[1]; path[0] is the current cell. Fails if the path has no next cell
	 * or it is occupied. On success the unit claims the new cell, its ready time becomes the step
	 * end, and the normal move time for its faction is charged to the ability it is walking to
	 * use.
	 */
	public boolean startMovement(Vector<Point> path) {
		if (path.size() < 2) {
			return false;
		}

		Point toPos = path.get(1);
		boolean occupiable = Q.mBattle.mMap.isOccupiable(this, toPos.x, toPos.y);
		if (!occupiable) {
			return false;
		}

		mPosX = toPos.x;
		mPosY = toPos.y;

		double moveTime = getMoveTime();

		mMoveStartTimeActual = Q.mBattle.mGameTime;
		mMoveStartTime = Q.mBattle.mGameTime;
		mMoveEndTime = Q.mBattle.mGameTime + moveTime;

		// The previous cell is passed so the map can release it while this unit holds mPosX/mPosY.
		Q.mBattle.mMap.updateUnitOccupation(this, mFromX, mFromY);

		mNextReadyTime = mMoveEndTime;
		mTimeSpentMoving += moveTime;

		mLastActionTime = Q.mBattle.mGameTime;
		updateActionStatus();

		UnitOrder order = null;
		if (mOrders.size() > 0) {

			// Skips move orders to find the first queued order with an ability or attack; if all
			// queued orders are moves, none is charged.
			int orderIndex = 0;
			while (true) {
				order = mOrders.get(orderIndex);
				if (order.mOrderType == 1) {
					if (orderIndex < mOrders.size() - 1) {
						orderIndex++;
					} else {
						order = null;
						break;
					}
				} else {
					break;
				}
			}

		} else {
			order = mAIOrder;
		}

		Ability orderAbility = null;
		if (order != null) {
			if (order.mAbility != null) {
				orderAbility = order.mAbility;
			} else if (order.mOrderType == 0) {
				orderAbility = mEquipped;
			}
		}

		int abilityIndex = -1;
		if (orderAbility != null) {
			abilityIndex = mNotRandomAbilities.indexOf(orderAbility);
		}

		double normalMoveTime = Q.gm.mRoundTime / Q.gm.mNormalMoveSpeed[mPermFaction];

		// Battle and random abilities are never charged; time for walking with no trackable
		// ability goes to the accumulator for the next use.
		if (orderAbility == null || !orderAbility.isBattleAbility() && !orderAbility.isRandomAbility()) {
			if (abilityIndex == -1) {
				mAbilityTimeSpentAccumulate += normalMoveTime;
			} else {
				mAbilityTimesSpent[abilityIndex] += normalMoveTime;
			}
		}

		setDestinationRotation(mPosX - mFromX, mPosY - mFromY);

		return true;
	}

	/**
	 * One cell takes a round divided by move speed; for example round 1000 at speed 2 takes 500.
	 */
	public double getMoveTime() {
		return Q.gm.mRoundTime / mMoveSpeed;
	}

	/**
	 * Steps left on the served order's path, which is the point count minus one for the starting
	 * cell; 0 without a path.
	 */
	public int getPathLength() {
		UnitOrder order = null;
		if (mOrders.size() > 0) {
			order = mOrders.get(0);
		} else {
			order = mAIOrder;
		}

		Vector<Point> path = null;
		if (order != null) {
			path = order.mPath;
		}

		int retValue = 0;

		if (path != null) {
			retValue = path.size() - 1;
		}

		return retValue;
	}

	/**
	 * Completes a step: the unit's from cell catches up to its cell and move times reset to 0,
	 * meaning not moving.
	 */
	public void finishMovement() {
		if (Q.gs.mCollectBattleStats) {
			mBSUnit.preAccumMoveSpeed();
			mBSUnit.addTravelSpan(Q.mBattle.mGameTime - mMoveStartTimeActual);
		}

		mFromX = mPosX;
		mFromY = mPosY;
		mMoveStartTimeActual = 0.0;
		mMoveStartTime = 0.0;
		mMoveEndTime = 0.0;
	}

	/**
	 * Moves instantly to the nearest occupiable cell; a step in progress is cancelled, and if the
	 * ready time was waiting on that step it is pulled back to now.
	 */
	public void teleportTo(Point toPos) {
		Point toLocation = Q.mBattle.mMap.findNearestOccupiable(toPos, mFloating);

		if (mMoveEndTime > 0.0) {
			if (mNextReadyTime == mMoveEndTime) {
				mNextReadyTime -= mMoveEndTime - Q.mBattle.mGameTime;
			}
			postUnitActionEvent(Q.mBattle.mGameTime);
		}

		initLocation(toLocation);
	}

	public void initLocation(Point location) {
		initLocation(location.x, location.y);
	}

	/**
	 * Places the unit without movement, releasing its previous cell on the map.
	 */
	public void initLocation(int inX, int inY) {
		int prevX = mPosX;
		int prevY = mPosY;
		mPosX = inX;
		mPosY = inY;

		mFromX = mPosX;
		mFromY = mPosY;
		mMoveStartTimeActual = 0.0;
		mMoveStartTime = 0.0;
		mMoveEndTime = 0.0;
		Q.mBattle.mMap.updateUnitOccupation(this, prevX, prevY);
	}

	/**
	 * Sets position without touching map occupation, used for undeployed units.
	 */
	public void preDeployInitLocation(int inX, int inY) {
		mPosX = inX;
		mPosY = inY;
		mFromX = mPosX;
		mFromY = mPosY;
		mMoveStartTimeActual = 0.0;
		mMoveStartTime = 0.0;
		mMoveEndTime = 0.0;
	}

	/**
	 * Places a deploying unit; -1, -1 is passed as the previous cell because the unit never
	 * occupied one.
	 */
	public void deployInitLocation(int inX, int inY) {
		mFromX = inX;
		mFromY = inY;
		mPosX = inX;
		mPosY = inY;
		mMoveStartTimeActual = 0.0;
		mMoveStartTime = 0.0;
		mMoveEndTime = 0.0;
		Q.mBattle.mMap.updateUnitOccupation(this, -1, -1);
	}

	public void placeHero(Point inLocation) {
		initLocation(inLocation);
	}

	public Point getLocation() {
		return new Point(mPosX, mPosY);
	}

	/**
	 * Interpolates linearly between the from cell and the current cell during a step; for example
	 * from (2,3) to (3,3) with 32-pixel cells at halfway gives x = 64 + 16 = 80. Dead off-map
	 * units return their death position.
	 */
	public Point getPixelPosition() {
		Point retPoint = new Point(mFromX * Q.gm.mMapSpaceSize, mFromY * Q.gm.mMapSpaceSize);

		if (mHP <= 0 && mPosX < 0) {
			return new Point(mDeadPos.x, mDeadPos.y);
		}

		if (mMoveEndTime > 0.0) {
			Point endPoint = new Point(mPosX * Q.gm.mMapSpaceSize, mPosY * Q.gm.mMapSpaceSize);

			if (mMoveEndTime < Q.mBattle.mGameTime) {
				retPoint.x = endPoint.x;
				retPoint.y = endPoint.y;
			} else {
				retPoint.x = endPoint.x - retPoint.x;
				retPoint.y = endPoint.y - retPoint.y;
				retPoint.x = (int)(retPoint.x * (Q.mBattle.mGameTime - mMoveStartTime) / (mMoveEndTime - mMoveStartTime));
				retPoint.y = (int)(retPoint.y * (Q.mBattle.mGameTime - mMoveStartTime) / (mMoveEndTime - mMoveStartTime));
				retPoint.x += mFromX * Q.gm.mMapSpaceSize;
				retPoint.y += mFromY * Q.gm.mMapSpaceSize;
			}
		}

		return retPoint;
	}

	public Point getMiddlePixelPosition() {
		Point unitPosition = getPixelPosition();
		unitPosition.x += Q.gm.mMapSpaceSize / 2;
		unitPosition.y += Q.gm.mMapSpaceSize / 2;
		return unitPosition;
	}

	/**
	 * True when the point lies within the unit's cell square at its current pixel position.
	 */
	public boolean mouseIn(Point mouse) {
		boolean retValue = false;

		Point position = getPixelPosition();

		if (mouse.x >= position.x && mouse.y >= position.y && mouse.x < position.x + Q.gm.mMapSpaceSize && mouse.y < position.y + Q.gm.mMapSpaceSize) {
			retValue = true;
		}

		return retValue;
	}

	/**
	 * The cell square widened 2 pixels on each side and 5 above to cover the status bars.
	 */
	public boolean mouseMaybeInStatusBars(Point mouse) {
		boolean retValue = false;

		Point position = getPixelPosition();

		if (mouse.x >= position.x - 2 && mouse.y >= position.y - 5 && mouse.x < position.x + Q.gm.mMapSpaceSize + 2 && mouse.y < position.y + Q.gm.mMapSpaceSize) {
			retValue = true;
		}

		return retValue;
	}

	/**
	 * Read from the hero record if present, else the monster type, else 0.
	 */
	public double getTotalResources(int resourceIndex) {
		if (mHeroInTown != null) {
			return mHeroInTown.mTotalResources[resourceIndex];
		}

		if (mMonsterType != null) {
			return mMonsterType.mTotalResources[resourceIndex];
		}

		return 0.0;
	}

	public double getResourcesOTP(int resourceIndex) {
		if (mHeroInTown != null) {
			return mHeroInTown.mResourcesOTP[resourceIndex];
		}

		if (mMonsterType != null) {
			return mMonsterType.mResourcesOTP[resourceIndex];
		}

		return 0.0;
	}

	/**
	 * Checks every type 22 residual, including inactive ones.
	 */
	public boolean immuneToControl() {
		for (Effect residual : mResiduals) {
			EffectT et = residual.mEffectTemplate;

			if (et.mEffectType == 22) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Rebuilds from 1 by applying given-side type 17 residuals with affected element index 0,
	 * excluding those whose template targets only friendlies.
	 */
	public void updateWeaponOutputAdjust() {
		mWeaponOutputAdjust = 1.f;

		for (Effect residual : mResiduals) {
			EffectT et = residual.mEffectTemplate;

			if (et.mEffectType != 17) {
				continue;
			}

			if (et.mGivenOrTaken != 0) {
				continue;
			}

			if (et.mElementAffectedIndex != 0) {
				continue;
			}

			if (et.mBothOrFriendlyOrHostile == 1) {
				continue;
			}

			mWeaponOutputAdjust = Effect.applyAdjust(mWeaponOutputAdjust, residual.mFloats[0],
					residual.mEffectTemplate.mAddOrMultOrDivOrSet, true);
		}
	}

	/**
	 * Returns the first active type 9 residual only while the unit acts for a faction other than
	 * its original one; otherwise null.
	 */
	public Effect getControlResidual() {
		if (mFaction == mPermFaction) {
			return null;
		}

		for (Effect residual : mResiduals) {
			EffectT et = residual.mEffectTemplate;

			if (residual.mInactive) {
				continue;
			}

			if (et.mEffectType != 9) {
				continue;
			}

			return residual;
		}

		return null;
	}

	/**
	 * Latest end time among timed negative type 1 residuals, or 0 if none.
	 */
	public double getMultipleTimedDegradesEndTime() {
		double endTime = 0.0;

		Vector<Effect> residuals = mResiduals;

		for (Effect residual : residuals) {
			EffectT et = residual.mEffectTemplate;

			if (et.mEffectType == 1 && residual.mFloats[0] < 0.f) {
				if (residual.mFloats[1] > 0.f) {
					if (residual.mEndTime > endTime) {
						endTime = residual.mEndTime;
					}
				}
			}
		}

		return endTime;
	}

	/**
	 * Earliest start (end time minus duration) among timed negative type 1 residuals, or 0 if
	 * none.
	 */
	public double getMultipleTimedDegradesStartTime() {
		double startTime = Double.MAX_VALUE;

		Vector<Effect> residuals = mResiduals;

		for (Effect residual : residuals) {
			EffectT et = residual.mEffectTemplate;

			if (et.mEffectType == 1 && residual.mFloats[0] < 0.f) {
				if (residual.mFloats[1] > 0.f) {
					double effectStartTime = residual.mEndTime - residual.mFloats[1];
					if (effectStartTime < startTime) {
						startTime = effectStartTime;
					}
				}
			}
		}

		return startTime == Double.MAX_VALUE ? 0.0 : startTime;
	}

	/**
	 * Builds the degrade summary line: per-second loss, total still to be lost and the longest
	 * time left, followed by the distinct source names; totalOnly selects the fixed-width number
	 * format.
	 */
	public String getMultipleTimedDegradesString(boolean totalOnly) {
		double highestTime = 0.0;
		double totalHPPerGameSecond = 0.0;
		double totalHP = 0.0;

		Vector<String> sourceNames = new Vector<String>();

		Vector<Effect> residuals = mResiduals;

		for (Effect residual : residuals) {
			EffectT et = residual.mEffectTemplate;

			if (et.mEffectType == 1 && residual.mFloats[0] < 0.f) {
				if (residual.mFloats[1] > 0.f) {
					if (residual.getTimeLeft() > highestTime) {
						highestTime = residual.getTimeLeft();
					}

					float amount = residual.mFloats[0];
					if (et.mEffectType == 2) {
						amount = -amount;
					}

					// Converts a per-round amount to per second; for example −5 per round, round
					// 1000 and one second equal to 100 gives 0.5 HP per second.
					totalHPPerGameSecond -= amount / Q.gm.mRoundTime * Q.gm.mOneSecond;

					totalHP += residual.getRegenTotalRemaining();

					if (GameMod.findStringInVector(et.mSourceName, sourceNames) == -1) {
						sourceNames.add(et.mSourceName);
					}
				}
			}
		}

		highestTime /= Q.gm.mOneSecond;

		String retValue = "";

		if (totalOnly) {
			retValue = "Losing HP From Degrades: Currently " + Q.eightFillHundredths(totalHPPerGameSecond) + " HP/Sec, " +
					Q.eightFillHundredths(totalHP) + " HP Total Over " + Q.eightFillInteger(highestTime) + " Secs";
		} else {
			retValue = "Losing HP From Degrades: Currently " + Q.toHundredths(totalHPPerGameSecond) + " HP/Sec, " +
					Q.toHundredths(totalHP) + " HP Total Over " + (int)highestTime + " Secs";
		}

		if (sourceNames.size() > 0) {
			retValue += " (";

			boolean comma = false;
			for (String sourceName : sourceNames) {
				if (comma) {
					retValue += ", ";
				}
				retValue += sourceName;
				comma = true;
			}

			retValue += ")";
		}

		return retValue;
	}

	/**
	 * Monsters with a summoning multiplier other than 1 show it as a percentage change; for
	 * example 1.25 adds the text for 25.
	 */
	public String getName() {
		String retValue = "";

		switch (mType) {
		case kTypeHero:
			retValue = mHeroInTown.mName;
			break;
		case kTypeMonster:
			retValue = mMonsterType.mName;
			if (mSummoningMult != 1.f) {
				retValue += Game.getPercentText((int)((mSummoningMult - 1.f) * 100));
			}
			break;
		}

		return retValue;
	}

	@Override
	public String toString() {
		return getName() + " pos: " + mPosX + ", " + mPosY + " (" + super.toString() + ")";
	}

	/**
	 * Adds one dot per unit of amount, each with a random direction from 10000 steps of a full
	 * circle and the current game time.
	 */
	public void addResourceDots(int amount) {
		if (Q.mBattle == null) {
			return;
		}

		for (int i = 0; i < amount; i++) {
			double angle = Main.randomInt(10000) * 2.0 * Math.PI / 10000;

			double[] vec = Main.angleToVector(angle);

			mResourceDotsVectorX.add((float)vec[0]);
			mResourceDotsVectorY.add((float)vec[1]);
			mResourceDotsStartTime.add(Q.mBattle.mGameTime);
		}
	}

	/**
	 * Returns the cached image for this unit's slot, lazily creating the cache, padding it with
	 * nulls up to mIndex and drawing the image on first use.
	 */
	public BufferedImage getImage() {
		BufferedImage retValue = null;

		Vector<BufferedImage> images;

		if (mUndeployed) {
			if (Q.mDraw.mDelayedDeployUnitImages == null) {
				Q.mDraw.mDelayedDeployUnitImages = new Vector<BufferedImage>();
			}

			images = Q.mDraw.mDelayedDeployUnitImages;

		} else {
			if (Q.mDraw.mUnitImages == null) {
				Q.mDraw.mUnitImages = new Vector<BufferedImage>();
			}

			images = Q.mDraw.mUnitImages;
		}

		while (images.size() <= mIndex) {
			images.add(null);
		}

		if (images.get(mIndex) != null) {
			retValue = images.get(mIndex);

		} else {
			retValue = Q.mDraw.createUnitImage(this);

			images.set(mIndex, retValue);
		}

		return retValue;
	}

	/**
	 * Always redraws this unit's image; for deployed units it also clears this unit's weapon
	 * enhance images so they are redrawn on next use.
	 */
	public void updateImage() {
		Vector<BufferedImage> images;

		if (mUndeployed) {
			if (Q.mDraw.mDelayedDeployUnitImages == null) {
				Q.mDraw.mDelayedDeployUnitImages = new Vector<BufferedImage>();
			}

			images = Q.mDraw.mDelayedDeployUnitImages;

		} else {
			if (Q.mDraw.mUnitImages == null) {
				Q.mDraw.mUnitImages = new Vector<BufferedImage>();
			}

			images = Q.mDraw.mUnitImages;

			if (Q.mDraw.mUnitWeaponEnhanceImages != null) {
				for (int i = 0; i < Q.mDraw.mUnitWeaponEnhanceImages.length; i++) {
					if (Q.mDraw.mUnitWeaponEnhanceImages[i].size() > mIndex) {
						Q.mDraw.mUnitWeaponEnhanceImages[i].set(mIndex, null);
					}
				}
			}
		}

		while (images.size() <= mIndex) {
			images.add(null);
		}

		BufferedImage image = Q.mDraw.createUnitImage(this);

		images.set(mIndex, image);
	}

	/**
	 * Four enhance caches are created together and padded together, so every index below the first
	 * cache's size exists in all four.
	 */
	public BufferedImage getWeaponEnhanceImage(int weaponEnhanceIndex) {
		BufferedImage retValue = null;

		Vector<BufferedImage>[] images;

		if (Q.mDraw.mUnitWeaponEnhanceImages == null) {
			Q.mDraw.mUnitWeaponEnhanceImages = new Vector[4];
			for (int j = 0; j < 4; j++) {
				Q.mDraw.mUnitWeaponEnhanceImages[j] = new Vector<BufferedImage>();
			}
		}

		images = Q.mDraw.mUnitWeaponEnhanceImages;

		while (images[0].size() <= mIndex) {
			for (int j = 0; j < 4; j++) {
				images[j].add(null);
			}
		}

		if (images[weaponEnhanceIndex].get(mIndex) != null) {
			retValue = images[weaponEnhanceIndex].get(mIndex);

		} else {
			retValue = Q.mDraw.createUnitWeaponEnhanceImage(this, weaponEnhanceIndex);

			images[weaponEnhanceIndex].set(mIndex, retValue);
		}

		return retValue;
	}

	/**
	 * Field order must match serializeWrite exactly; object pointers are resolved through ms so
	 * shared objects such as abilities, effects and events keep their identity.
	 */
	@Override
	public void serializeRead(DataInput dis, MySerializer ms) throws IOException {
		mIndex = dis.readInt();
		mType = dis.readInt();
		mPermFaction = dis.readInt();
		mFaction = dis.readInt();
		mDelayedDeployOrderNumber = dis.readInt();
		mUndeployed = MySerializer.readBoolean(dis);
		mFromX = dis.readInt();
		mFromY = dis.readInt();
		mPosX = dis.readInt();
		mPosY = dis.readInt();
		mDeadPos = MySerializer.readPoint(dis);
		mMoveStartTimeActual = dis.readDouble();
		mMoveStartTime = dis.readDouble();
		mMoveEndTime = dis.readDouble();
		mRotation = dis.readFloat();
		mDestinationRotation = dis.readFloat();
		mSwivelAnimStartTime = dis.readDouble();
		mOrderPathOffsetIndex = dis.readInt();
		mHeroClass = (HeroClass)ms.readObjectPointer(dis);
		mHeroArmor = (HeroArmor)ms.readObjectPointer(dis);
		mHeroInTown = (HeroInTown)ms.readObjectPointer(dis);
		mMonsterType = (MonsterType)ms.readObjectPointer(dis);
		mDifficultyMult = dis.readFloat();
		mSummoningMult = dis.readFloat();
		mHeroCountMult = dis.readFloat();
		mMaxHP = dis.readFloat();
		mStartHP = dis.readFloat();
		mMaxResources = MySerializer.readFloatArray(dis);
		mStartResources = MySerializer.readFloatArray(dis);
		mBaseMoveSpeed = dis.readFloat();
		mResistance = dis.readFloat();
		mStartsInRange = dis.readInt();
		mValue = dis.readDouble();
		mActiveValue = dis.readDouble();
		mEquipped = (Ability)ms.readObjectPointer(dis);
		mNotRandomAbilities = ms.readObjectList(dis, new Ability());
		mRandomAbilities = ms.readObjectList(dis, new Ability());
		mAbilities = ms.readObjectList(dis, new Ability());
		mUsedRecycledAbilities = ms.readObjectList(dis, new Ability());
		mUsingDyingSacrificeLife = MySerializer.readBoolean(dis);
		mHP = dis.readFloat();
		mResources = MySerializer.readFloatArray(dis);
		mUsesResource = MySerializer.readBooleanArray(dis);
		mResiduals = ms.readObjectList(dis, new Effect());
		mPreDeployPassives = ms.readObjectList(dis, new Effect());
		mMoveSpeed = dis.readFloat();
		mFloating = MySerializer.readBoolean(dis);
		mQuickness = dis.readFloat();
		mNextReadyTime = dis.readDouble();
		mActionEndTime = dis.readDouble();
		mStunEndTime = dis.readDouble();
		mStunTotalTime = dis.readDouble();
		mStunSourceNames = MySerializer.readStringList(dis);
		mEntangleEndTime = dis.readDouble();
		mEntangleTotalTime = dis.readDouble();
		mEntangleSourceNames = MySerializer.readStringList(dis);
		mStunEndEvent = (GameEvent)ms.readObjectPointer(dis);
		mEntangleEndEvent = (GameEvent)ms.readObjectPointer(dis);
		mLastActionTime = dis.readDouble();
		mDegradeDeathTime = dis.readDouble();
		mTotalShieldHPLeft = dis.readDouble();
		mDestHP = dis.readDouble();
		mHasPermRegen = MySerializer.readBoolean(dis);
		mHasPermDegrade = MySerializer.readBoolean(dis);
		mDontShowDestHP = MySerializer.readBoolean(dis);
		mWeaponOutputAdjust = dis.readFloat();
		mFavoriteEquippableTarget = (Unit)ms.readObjectPointer(dis);
		mTimeLastUpdatedFavoriteEquippableTarget = dis.readDouble();
		mResourceDotsVectorX = MySerializer.readFloatList(dis);
		mResourceDotsVectorY = MySerializer.readFloatList(dis);
		mResourceDotsStartTime = MySerializer.readDoubleList(dis);
		mActionStatus = dis.readInt();
		mNowIdle = MySerializer.readBoolean(dis);
		mUnitActionEvent = (GameEvent)ms.readObjectPointer(dis);
		mFromSummon = MySerializer.readBoolean(dis);
		mDoesntStackResidual = (Effect)ms.readObjectPointer(dis);
		mDoesntStackLessOrSameOrMore = dis.readInt();
		mDamageHistoryTimes = MySerializer.readDoubleList(dis);
		mDamageHistoryAmounts = MySerializer.readDoubleList(dis);
		mEffectHistoryTimes = MySerializer.readDoubleList(dis);
		mEffectHistoryAmounts = MySerializer.readDoubleList(dis);
		mEffectHistoryEffects = ms.readObjectList(dis, new Effect());
		mAIMode = dis.readInt();
		mOldAIMode = dis.readInt();
		mOrders = ms.readObjectList(dis, new UnitOrder());
		mAIOrder = (UnitOrder)ms.readObjectPointer(dis);
		mDontRecalcAI = MySerializer.readBoolean(dis);
		mMovesSinceAI = dis.readInt();
		mValuerValue = MySerializer.readDoubleArray(dis);
		mElementUsage = MySerializer.read2DDoubleArray(dis);
		mResourceValues = MySerializer.readDoubleArray(dis);
		mTimeSpentAttacking = dis.readDouble();
		mTimeSpentCasting = dis.readDouble();
		mTimeSpentMoving = dis.readDouble();
		mTimeSpentStunned = dis.readDouble();
		mTimeSpentIdle = dis.readDouble();
		mAbilityTimes = MySerializer.readDoubleArray(dis);
		mAbilityTimesSpent = MySerializer.readDoubleArray(dis);
		mAbilityTimeSpentAccumulate = dis.readDouble();
		mDamageTaken = dis.readDouble();
		mBSUnit = (BattleStatsUnit)ms.readObjectPointer(dis);
		mDeathTimes = MySerializer.readDoubleList(dis);
		mLifeStartTimes = MySerializer.readDoubleList(dis);
	}

	/**
	 * Writes the unit's state in the fixed order serializeRead expects; any field added here must
	 * be read back at the same position there.
	 */
	@Override
	public void serializeWrite(DataOutput dos, MySerializer ms) throws IOException {
		dos.writeInt(mIndex);
		dos.writeInt(mType);
		dos.writeInt(mPermFaction);
		dos.writeInt(mFaction);
		dos.writeInt(mDelayedDeployOrderNumber);
		MySerializer.writeBoolean(dos, mUndeployed);
		dos.writeInt(mFromX);
		dos.writeInt(mFromY);
		dos.writeInt(mPosX);
		dos.writeInt(mPosY);
		MySerializer.writePoint(dos, mDeadPos);
		dos.writeDouble(mMoveStartTimeActual);
		dos.writeDouble(mMoveStartTime);
		dos.writeDouble(mMoveEndTime);
		dos.writeFloat(mRotation);
		dos.writeFloat(mDestinationRotation);
		dos.writeDouble(mSwivelAnimStartTime);
		dos.writeInt(mOrderPathOffsetIndex);
		ms.writeObjectPointer(dos, mHeroClass);
		ms.writeObjectPointer(dos, mHeroArmor);
		ms.writeObjectPointer(dos, mHeroInTown);
		ms.writeObjectPointer(dos, mMonsterType);
		dos.writeFloat(mDifficultyMult);
		dos.writeFloat(mSummoningMult);
		dos.writeFloat(mHeroCountMult);
		dos.writeFloat(mMaxHP);
		dos.writeFloat(mStartHP);
		MySerializer.writeFloatArray(dos, mMaxResources);
		MySerializer.writeFloatArray(dos, mStartResources);
		dos.writeFloat(mBaseMoveSpeed);
		dos.writeFloat(mResistance);
		dos.writeInt(mStartsInRange);
		dos.writeDouble(mValue);
		dos.writeDouble(mActiveValue);
		ms.writeObjectPointer(dos, mEquipped);
		ms.writeObjectList(dos, mNotRandomAbilities);
		ms.writeObjectList(dos, mRandomAbilities);
		ms.writeObjectList(dos, mAbilities);
		ms.writeObjectList(dos, mUsedRecycledAbilities);
		MySerializer.writeBoolean(dos, mUsingDyingSacrificeLife);
		dos.writeFloat(mHP);
		MySerializer.writeFloatArray(dos, mResources);
		MySerializer.writeBooleanArray(dos, mUsesResource);
		ms.writeObjectList(dos, mResiduals);
		ms.writeObjectList(dos, mPreDeployPassives);
		dos.writeFloat(mMoveSpeed);
		MySerializer.writeBoolean(dos, mFloating);
		dos.writeFloat(mQuickness);
		dos.writeDouble(mNextReadyTime);
		dos.writeDouble(mActionEndTime);
		dos.writeDouble(mStunEndTime);
		dos.writeDouble(mStunTotalTime);
		MySerializer.writeStringList(dos, mStunSourceNames);
		dos.writeDouble(mEntangleEndTime);
		dos.writeDouble(mEntangleTotalTime);
		MySerializer.writeStringList(dos, mEntangleSourceNames);
		ms.writeObjectPointer(dos, mStunEndEvent);
		ms.writeObjectPointer(dos, mEntangleEndEvent);
		dos.writeDouble(mLastActionTime);
		dos.writeDouble(mDegradeDeathTime);
		dos.writeDouble(mTotalShieldHPLeft);
		dos.writeDouble(mDestHP);
		MySerializer.writeBoolean(dos, mHasPermRegen);
		MySerializer.writeBoolean(dos, mHasPermDegrade);
		MySerializer.writeBoolean(dos, mDontShowDestHP);
		dos.writeFloat(mWeaponOutputAdjust);
		ms.writeObjectPointer(dos, mFavoriteEquippableTarget);
		dos.writeDouble(mTimeLastUpdatedFavoriteEquippableTarget);
		MySerializer.writeFloatList(dos, mResourceDotsVectorX);
		MySerializer.writeFloatList(dos, mResourceDotsVectorY);
		MySerializer.writeDoubleList(dos, mResourceDotsStartTime);
		dos.writeInt(mActionStatus);
		MySerializer.writeBoolean(dos, mNowIdle);
		ms.writeObjectPointer(dos, mUnitActionEvent);
		MySerializer.writeBoolean(dos, mFromSummon);
		ms.writeObjectPointer(dos, mDoesntStackResidual);
		dos.writeInt(mDoesntStackLessOrSameOrMore);
		MySerializer.writeDoubleList(dos, mDamageHistoryTimes);
		MySerializer.writeDoubleList(dos, mDamageHistoryAmounts);
		MySerializer.writeDoubleList(dos, mEffectHistoryTimes);
		MySerializer.writeDoubleList(dos, mEffectHistoryAmounts);
		ms.writeObjectList(dos, mEffectHistoryEffects);
		dos.writeInt(mAIMode);
		dos.writeInt(mOldAIMode);
		ms.writeObjectList(dos, mOrders);
		ms.writeObjectPointer(dos, mAIOrder);
		MySerializer.writeBoolean(dos, mDontRecalcAI);
		dos.writeInt(mMovesSinceAI);
		MySerializer.writeDoubleArray(dos, mValuerValue);
		MySerializer.write2DDoubleArray(dos, mElementUsage);
		MySerializer.writeDoubleArray(dos, mResourceValues);
		dos.writeDouble(mTimeSpentAttacking);
		dos.writeDouble(mTimeSpentCasting);
		dos.writeDouble(mTimeSpentMoving);
		dos.writeDouble(mTimeSpentStunned);
		dos.writeDouble(mTimeSpentIdle);
		MySerializer.writeDoubleArray(dos, mAbilityTimes);
		MySerializer.writeDoubleArray(dos, mAbilityTimesSpent);
		dos.writeDouble(mAbilityTimeSpentAccumulate);
		dos.writeDouble(mDamageTaken);
		ms.writeObjectPointer(dos, mBSUnit);
		MySerializer.writeDoubleList(dos, mDeathTimes);
		MySerializer.writeDoubleList(dos, mLifeStartTimes);
	}
}
