/*
 * Holds one live instance of an effect built from an EffectT template: the inherited mFloats array
 * carries its own amount and time, and other fields carry faction, source units, timing and
 * battle-stat links. applyEffect is the entry point during battle. It clones the effect, gets a
 * multiplier from getEffectAdjustAndResMult, scales the clone with applyMultiplier, registers
 * lasting types through addResidualEffect and then runs the action for its type; endResidual later
 * undoes that action. Claim vectors let damage or resource changes be credited back to the
 * residuals that caused them, and the static helpers filter, sort and de-duplicate lists of
 * effects that do not stack. serializeRead and serializeWrite must keep exactly the same field
 * order.
 */
import java.awt.Color;
import java.awt.Point;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

/**
 * Many behaviour queries are forwarded to mEffectTemplate, so every method except the constructor
 * and clone assumes the template has been set.
 */
public class Effect extends GameModItem implements Serializable, MySerializable
{
	/**
	 * Type codes matched against mEffectTemplate.mEffectType in the switch statements below; each
	 * switch acts only on the codes it lists and silently ignores the rest.
	 */
	public static final int kEffectDamage = 0;
	public static final int kEffectRegen = 1;
	public static final int kEffectPoison = 2;
	public static final int kEffectDrain = 3;
	public static final int kEffectResourceAdd = 4;
	public static final int kEffectResourceRegen = 5;
	public static final int kEffectShield = 6;
	public static final int kEffectStun = 7;
	public static final int kEffectEntangle = 8;
	public static final int kEffectEnemyControl = 9;
	public static final int kEffectTeleport = 10;
	public static final int kEffectSummon = 11;
	public static final int kEffectResurrection = 12;
	public static final int kEffectSpeed = 13;
	public static final int kEffectQuickness = 14;
	public static final int kEffectMoveSpeed = 15;
	public static final int kEffectDamageAdjust = 16;
	public static final int kEffectEffectAdjust = 17;
	public static final int kEffectIfDamageMultiply = 18;
	public static final int kEffectIfDamage = 19;
	public static final int kEffectIfDeath = 20;
	public static final int kEffectIfPartyKill = 21;
	public static final int kEffectImmuneToControl = 22;
	public static final int kEffectHPOrResource = 23;
	public static final int kEffectMoveSpeedPre = 24;
	public static final int kEffectStartsInRange = 25;
	public static final int kEffectFloating = 27;
	
	/**
	 * Slots of mFloats: the amount sits at index 0 and the time at index 1; time is in game-time
	 * units, which floatAdjustedForTextOutput turns into rounds by dividing by mRoundTime.
	 */
	public static final int kIndexCount = 2;
	public static final int kIndexAmount = 0;
	public static final int kIndexTime = 1;
	
	public static final int kSourceTypeHeroArmor = 1;
	public static final int kSourceTypeBuyable = 2;
	public static final int kSourceTypeMonsterType = 3;
	public static final int kSourceTypeAbility = 4;
	
	/**
	 * Drawn from a running counter in the constructor, so every newly built Effect, clones
	 * included, gets a fresh ID; serializeRead overwrites it with the saved one.
	 */
	public int mID;
	/**
	 * Shared, not copied, by clone; most queries and all stacking tests are delegated to it.
	 */
	public EffectT mEffectTemplate;
	/**
	 * Owned child effect, deep-copied by clone, whose mSuperEffect points back at this effect; the
	 * if-damage, if-death and if-party-kill types scale it through applyMultiplier, and getAmount
	 * reports its amount.
	 */
	public Effect mSubEffect;
	/**
	 * Deep-copied by clone with mPretendFromEffect set on the copy; pretend() returns it in place
	 * of this effect when present.
	 */
	public Effect mPretendEffect;
	public Effect mPretendFromEffect;
	public Ability mInsideAbility;
	public Buyable mInsideBuyable;
	/**
	 * Stays -1 unless assigned elsewhere; copied by clone and saved by the serializer.
	 */
	public int mInsideIndex = -1;
	public Effect mSuperEffect;
	/**
	 * Set only by applyEffect on clones of lasting types; the accumulate methods add to the so-far
	 * totals only when it is true, though they still forward to claimants either way.
	 */
	public boolean mIsResidual;
	
	public int mFaction;
	/**
	 * Starts at 1 and is scaled by the square root of each multiplier for summon effects, so a
	 * multiplier of 4 doubles it; applyEffect passes it to summonMonster.
	 */
	public float mSummonMultiplier = 1.0f;

	/**
	 * applyEffect sets both to the caster, then for positive trigger types (if-damage-multiply,
	 * if-damage, if-death, if-party-kill) moves mSourceUnit to the target.
	 */
	public Unit mFromUnit;
	public Unit mSourceUnit;
	public BattleStatsEffect mBSEffect;

	/**
	 * Both are -1 until addResidualEffect runs; mEndTime is set there only when the time slot is
	 * positive, so an effect with zero time keeps -1.
	 */
	public double mStartTime = -1;			//for residuals
	public double mEndTime = -1;
	/**
	 * Set to the full amount when a shield residual is added; endResidual subtracts whatever is
	 * left from the unit's mTotalShieldHPLeft.
	 */
	public float mShieldHPLeft;
	/**
	 * Kept so endResidual can remove the pending end event from the battle queue when the residual
	 * ends early.
	 */
	public GameEvent mEndEffectEvent;
	/**
	 * Marked by handleDoesntStack when an earlier effect in sort order does not stack with this
	 * one; getEffectAdjustAndResMult and getEffectAdjustMult skip inactive adjust effects.
	 */
	public boolean mInactive;
	/**
	 * Set for regen, poison and resource-regen to one round after application; endResidual
	 * subtracts mRegenDelay from it to find the last tick and pay out the partial round.
	 */
	public double mNextEventTime;

	/**
	 * Running totals credited by accumSoFarDamageOrHeal and accumSoFarResourceAdjust, signed
	 * relative to mFaction.
	 */
	public double mSoFarHP;
	public double []mSoFarResources = new double [2];
	//any number of residuals/abilities/etc can have claims on this effect
	public Vector <Effect> mSoFarClaimingResiduals;
	/**
	 * Parallel to mSoFarClaimingResiduals, so index r holds the fraction claimed by residual r;
	 * both vectors are created lazily by addSoFarClaim and stay null until the first claim.
	 */
	public Vector <Float> mSoFarClaimingAmounts;

	//cached valuer values, indexed by friend faction and affected faction
	public double [][][]mValuerValue = new double [2][2][];
	/**
	 * Inner arrays stay null until filled elsewhere; getValuerValue prefers this table over
	 * mValuerValue, and applyMultiplier rescales both.
	 */
	public double [][][]mInsideValuerValue = new double [2][2][];

	/**
	 * The counter is read only when Q.gm is non-null; otherwise mID stays 0 until serializeRead or
	 * a caller sets it.
	 */
	public Effect ()
	{
		if (Q.gm != null)
			mID = Q.gm.mEffectNextID ++;
	}
	
	/**
	 * Makes a fresh working copy: floats, valuer arrays, sub-effect and pretend effect are
	 * deep-copied, while the template, units, battle-stat link and end event are shared.
	 * mIsResidual, mInactive, mNextEventTime, the so-far totals and the claim vectors are not
	 * copied, so the copy starts as a non-residual with no claims.
	 */
	@Override
	public Effect clone ()
	{
	Effect retValue = new Effect ();
	
		retValue.mEffectTemplate = mEffectTemplate;
		// A new array lets applyMultiplier scale the copy without touching the amounts of the
		// effect it came from.
		retValue.mFloats = new float [mFloats.length];
		System.arraycopy (mFloats, 0, retValue.mFloats, 0, mFloats.length);
		
		// Only populated cells are copied; null cells stay null in the copy, so getValuerValue
		// falls through the same way for both.
		for (int f0 = 0; f0 < 2; f0++)
		{
			for (int f1 = 0; f1 < 2; f1++)
			{
				if (mValuerValue[f0][f1] != null)
				{
					retValue.mValuerValue[f0][f1] = new double [mValuerValue [f0][f1].length];
					System.arraycopy (mValuerValue [f0][f1], 0, retValue.mValuerValue [f0][f1], 0, mValuerValue [f0][f1].length);
				}
			}
		}

		for (int f0 = 0; f0 < 2; f0++)
		{
			for (int f1 = 0; f1 < 2; f1++)
			{
				if (mInsideValuerValue[f0][f1] != null)
				{
					retValue.mInsideValuerValue[f0][f1] = new double [mInsideValuerValue [f0][f1].length];
					System.arraycopy (mInsideValuerValue [f0][f1], 0, retValue.mInsideValuerValue [f0][f1], 0, mInsideValuerValue [f0][f1].length);
				}
			}
		}

		if (mSubEffect == null)
			retValue.mSubEffect = null;
		else
		{
			retValue.mSubEffect = mSubEffect.clone ();
			retValue.mSubEffect.mSuperEffect = retValue;
		}
		if (mPretendEffect != null)
		{
			retValue.mPretendEffect = mPretendEffect.clone ();
			// The back-link lets getInsideAbility reach the owning ability from the pretend copy.
			retValue.mPretendEffect.mPretendFromEffect = retValue;
		}
		retValue.mInsideAbility = mInsideAbility;
		retValue.mInsideBuyable = mInsideBuyable;
		retValue.mInsideIndex = mInsideIndex;
		retValue.mSuperEffect = mSuperEffect;
		retValue.mFaction = mFaction;
		retValue.mSummonMultiplier = mSummonMultiplier;
		retValue.mFromUnit = mFromUnit;
		retValue.mSourceUnit = mSourceUnit;
		retValue.mBSEffect = mBSEffect;
		retValue.mStartTime = mStartTime;
		retValue.mEndTime = mEndTime;
		retValue.mShieldHPLeft = mShieldHPLeft;
		retValue.mEndEffectEvent = mEndEffectEvent;

		return (retValue);
	}
	
	/**
	 * Inside values take priority, then plain values; null means neither table has an entry for
	 * this pair of factions.
	 */
	public double [] getValuerValue (int factionFrom, int factionTo)
	{
		if (mInsideValuerValue [factionFrom][factionTo] != null)
			return (mInsideValuerValue [factionFrom][factionTo]);
		else if (mValuerValue [factionFrom][factionTo] != null)
			return (mValuerValue [factionFrom][factionTo]);
		else
			return (null);
	}

	/**
	 * Divides the effect by the faction multiplier of the opposing or same faction, as the
	 * template asks; if UnitAI.getFactionMult returned 2, applyMultiplier would receive 0.5. The
	 * sub-effect is adjusted for the opposite faction when it hits the opposing side, and the
	 * pretend effect for the same faction.
	 */
	public void maybeAdjustByFactionMult (int faction)
	{
		if (isAdjustedByOpposingFactionMult ())
			applyMultiplier (1.0f / UnitAI.getFactionMult (1 - faction));
		else if (isAdjustedBySameFactionMult ())
			applyMultiplier (1.0f / UnitAI.getFactionMult (faction));
		
		if (mSubEffect != null)
		{
			int useFaction = faction;
			if (mSubEffect.subEffectHitsOpposingFaction ())
				useFaction = 1 - faction;
			mSubEffect.maybeAdjustByFactionMult (useFaction);
		}
		
		if (mPretendEffect != null)
			mPretendEffect.maybeAdjustByFactionMult (faction);
	}

	public void applyMultiplier (float mult)
	{
		applyMultiplier (mult, false);
	}

	/**
	 * Scales this effect in place. When the template adjusts time and the time slot is positive,
	 * only the time is scaled and the type switch is skipped; the valuer tables are rescaled in
	 * every case. Monster-passive callers leave some resource-related amounts unscaled.
	 */
	public void applyMultiplier (float mult, boolean isMonsterPassive)
	{
		if (mEffectTemplate.mAdjustTime && (mFloats [kIndexTime] > 0))
			mFloats [kIndexTime] *= mult;
		else
		{
			switch (mEffectTemplate.mEffectType)
			{
				case kEffectDamage:
				case kEffectRegen:
				case kEffectPoison:
				case kEffectDrain:
				case kEffectShield:
				case kEffectTeleport:
					// Regen and poison never go to exactly zero: a multiplier of 0 leaves a tiny
					// positive amount instead.
					if ((mult == 0.0f) && ((mEffectTemplate.mEffectType == kEffectRegen) || (mEffectTemplate.mEffectType == kEffectPoison)))
						mFloats [kIndexAmount] = 0.0000001f;
					else
						mFloats [kIndexAmount] *= mult;
					
					break;
				case kEffectResourceAdd:
				case kEffectResourceRegen:
					// Resource-add and resource-regen amounts are left unchanged when the caller
					// marks the effect as a monster passive.
					if (! isMonsterPassive)
						mFloats [kIndexAmount] *= mult;
					break;
				case kEffectEnemyControl:
				case kEffectStun:
				case kEffectEntangle:
					// Control, stun and entangle scale their duration rather than an amount, so a
					// multiplier of 0.5 turns a 4-second stun into 2 seconds.
					mFloats [kIndexTime] *= mult;
					break;
				case kEffectSummon:
					// The square root softens the scaling: a multiplier of 9 raises the summon
					// multiplier only threefold.
					mSummonMultiplier *= (float) Math.sqrt (mult);
					break;
				case kEffectResurrection:
					mFloats [kIndexAmount] *= mult;
					// The amount is capped at 1.0, so 0.6 scaled by 2 gives 1.2, which is stored
					// as 1.0.
					if (mFloats [kIndexAmount] > 1.0f)
						mFloats [kIndexAmount] = 1.0f;
					break;
				case kEffectSpeed:
				case kEffectQuickness:
				case kEffectMoveSpeed:
				case kEffectDamageAdjust:
				case kEffectEffectAdjust:
					mFloats [kIndexAmount] *= mult;
					// In adjust mode 1 the amount is floored at -1.0, so -0.6 scaled by 2 is
					// stored as -1.0 rather than -1.2.
					if ((mEffectTemplate.mAddOrMultOrDivOrSet == 1) && (mFloats [kIndexAmount] < -1.0f))
						mFloats [kIndexAmount] = -1.0f;
					break;
				case kEffectIfDamageMultiply:
					// Scaled unless it is a monster passive that takes rather than gives and is
					// tied to a specific resource.
					if ((! isMonsterPassive) || (mEffectTemplate.mGiveOrTake == 0) || (mEffectTemplate.mResourceIndex == -1))
						mFloats [kIndexAmount] *= mult;
					break;
				case kEffectIfDamage:
				case kEffectIfDeath:
				case kEffectIfPartyKill:
					// The passive flag reaches the sub-effect only for party-kill triggers or when
					// the template's give-or-take value is 1.
					boolean subEffectIsMonsterPassive = (isMonsterPassive) && ((mEffectTemplate.mEffectType == kEffectIfPartyKill) || (mEffectTemplate.mGiveOrTake == 1));
					// These trigger types rely on a sub-effect being present; the dereference
					// throws if mSubEffect is null.
					mSubEffect.applyMultiplier (mult, subEffectIsMonsterPassive);
					//intentionally not setting isMonsterPassive to true here because if subeffect is regen or equipresource effects, it will want to continue to respond correctly to isMonsterPassive
					break;
				case kEffectHPOrResource:
					// As with resources above, a monster passive leaves resource adjustments
					// alone; the HP case, with resource index -1, is always scaled.
					if ((! isMonsterPassive) || (mEffectTemplate.mResourceIndex == -1))
					{
						mFloats [kIndexAmount] *= mult;
						if ((mEffectTemplate.mAddOrMultOrDivOrSet == 1) && (mFloats [kIndexAmount] < -1.0f))
							mFloats [kIndexAmount] = -1.0f;
					}
					break;
				case kEffectMoveSpeedPre:
					if (! isMonsterPassive)
					{
						mFloats [kIndexAmount] *= mult;
						if ((mEffectTemplate.mAddOrMultOrDivOrSet == 1) && (mFloats [kIndexAmount] < -1.0f))
							mFloats [kIndexAmount] = -1.0f;
					}
					break;
			}
		}

		// Each populated valuer array is replaced by the result of V.applyMultToValue with the
		// same mult, so the cached values follow the floats.
		for (int f0 = 0; f0 < 2; f0++)
		{
			for (int f1 = 0; f1 < 2; f1++)
			{
				if (mValuerValue [f0][f1] != null)
					mValuerValue [f0][f1] = V.applyMultToValue (mValuerValue [f0][f1], mult, false);
			}
		}

		for (int f0 = 0; f0 < 2; f0++)
		{
			for (int f1 = 0; f1 < 2; f1++)
			{
				if (mInsideValuerValue [f0][f1] != null)
					mInsideValuerValue [f0][f1] = V.applyMultToValue (mInsideValuerValue [f0][f1], mult, false);
			}
		}
	}
	
	/**
	 * Side-effect-free counterpart of applyMultiplier that returns a scaled two-slot copy of
	 * amount and time and leaves this effect unchanged. Unlike applyMultiplier it honours
	 * mCantBeMultiplied by returning the raw values, has no summon or trigger cases, and does not
	 * touch the valuer tables.
	 */
	public float [] multedFloats (float mult, boolean isMonsterPassive)
	{
	float []retValue = new float [2];
	
		retValue [kIndexAmount] = mFloats [kIndexAmount];
		retValue [kIndexTime] = mFloats [kIndexTime];

		if (mEffectTemplate.mCantBeMultiplied)
			return (retValue);

		if (mEffectTemplate.mAdjustTime && (mFloats [kIndexTime] > 0))
			retValue [kIndexTime] *= mult;
		else
		{
			switch (mEffectTemplate.mEffectType)
			{
				case kEffectDamage:
				case kEffectRegen:
				case kEffectPoison:
				case kEffectDrain:
				case kEffectShield:
				case kEffectTeleport:
					if ((mult == 0.0f) && ((mEffectTemplate.mEffectType == kEffectRegen) || (mEffectTemplate.mEffectType == kEffectPoison)))
					{
						retValue [kIndexAmount] = 0.0000001f;
					}
					else
						retValue [kIndexAmount] *= mult;
					
					break;
				case kEffectResourceAdd:
				case kEffectResourceRegen:
					if (! isMonsterPassive)
					retValue [kIndexAmount] *= mult;
					break;
				case kEffectEnemyControl:
				case kEffectStun:
				case kEffectEntangle:
					retValue [kIndexTime] *= mult;
					break;
				case kEffectResurrection:
					retValue [kIndexAmount] *= mult;
					if (retValue [kIndexAmount] > 1.0f)
						retValue [kIndexAmount] = 1.0f;
					break;
				case kEffectSpeed:
				case kEffectQuickness:
				case kEffectMoveSpeed:
				case kEffectDamageAdjust:
				case kEffectEffectAdjust:
					retValue [kIndexAmount] *= mult;
					if ((mEffectTemplate.mAddOrMultOrDivOrSet == 1) && (retValue [kIndexAmount] < -1.0f))
						retValue [kIndexAmount] = -1.0f;
					break;
				case kEffectIfDamageMultiply:
					if ((! isMonsterPassive) || (mEffectTemplate.mGiveOrTake == 0) || (mEffectTemplate.mResourceIndex == -1))
						retValue [kIndexAmount] *= mult;
					break;
				case kEffectHPOrResource:
					if ((! isMonsterPassive) || (mEffectTemplate.mResourceIndex == -1))
					{
						retValue [kIndexAmount] *= mult;
						if ((mEffectTemplate.mAddOrMultOrDivOrSet == 1) && (retValue [kIndexAmount] < -1.0f))
							retValue [kIndexAmount] = -1.0f;
					}
					break;
				case kEffectMoveSpeedPre:
					if (! isMonsterPassive)
					{
						retValue [kIndexAmount] *= mult;
						if ((mEffectTemplate.mAddOrMultOrDivOrSet == 1) && (retValue [kIndexAmount] < -1.0f))
							retValue [kIndexAmount] = -1.0f;
					}
					break;
			}
		}
		
		return (retValue);
	}
	
	/**
	 * Applies one hit of this effect from fromUnit to toUnit. A dead target is ignored unless the
	 * effect is a resurrection. All changes go to a clone: it is scaled unless passive, lasting
	 * types are registered as residuals, and then the type-specific action runs. Enemy-control,
	 * stun, entangle and the unit-update types dereference toUnit, so callers must supply it for
	 * those.
	 */
	public void applyEffect (Unit fromUnit, Unit toUnit, Point toLocation, Point telLocation, boolean passive, BattleStatsEffect bsEffect, Effect fromResidual)
	{
		if ((toUnit != null) && (toUnit.mHP <= 0) && (mEffectTemplate.mEffectType != kEffectResurrection))
			return;
		// Enemy control is also rejected outright when the target reports immunity; this check
		// uses toUnit without a null test.
		if ((mEffectTemplate.mEffectType == kEffectEnemyControl) && (toUnit.immuneToControl ()))
			return;

		// The effect this is called on stays untouched, so the same ability effect can be applied
		// again at full strength.
		Effect cloneEffect = clone ();
		
		cloneEffect.mFaction = fromUnit.mFaction;
		cloneEffect.mFromUnit = fromUnit;
		// The residual that produced this hit, if any, gets a claim of 1.0, meaning the whole
		// result is credited to it; a null residual adds no claim.
		cloneEffect.addSoFarClaim (fromResidual, 1.0f);
		cloneEffect.mSourceUnit = fromUnit;

		switch (mEffectTemplate.mEffectType)
		{
			case kEffectIfDamageMultiply:
			case kEffectIfDamage:
			case kEffectIfDeath:
			case kEffectIfPartyKill:
				// For positive triggers the target owns the resulting effect, so later trigger
				// results are credited to the target rather than the caster.
				if (isPositiveEffect ())
					cloneEffect.mSourceUnit = toUnit;
				break;
		}
		
		if (! passive)
		{
			// Passive application and templates that cannot be multiplied keep their base amounts;
			// otherwise the adjust and resistance multiplier is computed before scaling, as
			// getEffectAdjustAndResMult requires.
			if (! mEffectTemplate.mCantBeMultiplied)
			{
			// Passing true makes each contributing adjust residual add a claim to cloneEffect.
			float mult = getEffectAdjustAndResMult (fromUnit, toUnit, cloneEffect, true);
			
				cloneEffect.applyMultiplier (mult);
			}
		}
		
		BattleStatsEffect impactBSEffect = null;
		if (Q.gs.mCollectBattleStats)
		{
			impactBSEffect = new BattleStatsEffect ();
			// The impact record is built from the already-scaled clone; adjust claims are attached
			// only when a multiplier was actually applied.
			impactBSEffect.initBattleStatsImpactEffect (cloneEffect, bsEffect, toUnit);
			if (! passive)
				impactBSEffect.applyEffectAdjustClaims (fromUnit, toUnit);
			switch (mEffectTemplate.mEffectType)
			{
				case kEffectEnemyControl:
				case kEffectMoveSpeed:
				case kEffectSpeed:
					// Move-speed totals are brought up to date before control or speed changes
					// alter the unit's speed.
					toUnit.mBSUnit.preAccumMoveSpeed ();
					break;
			}
		}

		// record effect history for favor computations
		if (toUnit != null)
		{
		// Favor is recorded as a magnitude, so helpful and harmful effects both add positive
		// weight. Time, amount and effect are inserted at index 0 of three parallel vectors,
		// keeping the newest entry first and all three aligned. The unscaled effect is both scored
		// and stored.
		double favor;
		
			if (Q.mBattle != null)
			{
				favor = Q.mBattle.mUnitAI.getEffectFavor (fromUnit, toUnit, this, toUnit.mPermFaction, 0, null, false, true);
				if (favor < 0)
					favor = -favor;
			
				toUnit.mEffectHistoryTimes.insertElementAt (new Double (Q.mBattle.mGameTime), 0);
				toUnit.mEffectHistoryAmounts.insertElementAt (new Double (favor), 0);
				toUnit.mEffectHistoryEffects.insertElementAt (this, 0);
			}
		}

		// Lasting types are registered before the action switch below, so update calls such as
		// updateQuickness or updateDegradeDeathTimeAndDestHP run with the new residual already on
		// the unit.
		switch (mEffectTemplate.mEffectType)
		{
			case kEffectRegen:
			case kEffectPoison:
			case kEffectResourceRegen:
			case kEffectShield:
			case kEffectEnemyControl:
			case kEffectSpeed:
			case kEffectQuickness:
			case kEffectMoveSpeed:
			case kEffectDamageAdjust:
			case kEffectEffectAdjust:
			case kEffectIfDamageMultiply:
			case kEffectIfDamage:
			case kEffectIfDeath:
			case kEffectIfPartyKill:
			case kEffectImmuneToControl:
				cloneEffect.mIsResidual = true;
				addResidualEffect (toUnit, cloneEffect);
				break;
		}

		switch (mEffectTemplate.mEffectType)
		{
		case kEffectDamage:
			// Damage is passed as a negative heal amount.
			toUnit.applyDamageOrHeal (-cloneEffect.mFloats [kIndexAmount], fromUnit, cloneEffect);
			break;
		case kEffectRegen:
		case kEffectPoison:
		case kEffectResourceRegen:
			// Picks the event type for the tick event from the effect type.
			int eventType = 2;
			if (mEffectTemplate.mEffectType == kEffectResourceRegen)
				eventType = 4;
			else if (mEffectTemplate.mEffectType == kEffectPoison)
				eventType = 3;

			// The first tick is scheduled mRegenDelay after now, while mNextEventTime is set a
			// full round ahead; endResidual subtracts mRegenDelay from mNextEventTime to find the
			// last tick.
			cloneEffect.mNextEventTime = Q.mBattle.mGameTime + Q.gm.mRoundTime;
			GameEvent event = new GameEvent (eventType, Q.mBattle.mGameTime + Q.gm.mRegenDelay);
			event.mEffect = cloneEffect;
			event.mFromUnit = fromUnit;
			event.mToUnit = toUnit;
			if (mEffectTemplate.mEffectType == kEffectResourceRegen)
				event.mResourceIndex = mEffectTemplate.mResourceIndex;
			
			Q.mBattle.addEvent (event);
			
			if ((mEffectTemplate.mEffectType == kEffectRegen) || (mEffectTemplate.mEffectType == kEffectPoison))
				toUnit.updateDegradeDeathTimeAndDestHP ();
			break;
		case kEffectDrain:
			// The result of applyDamageOrHeal is negated; if the call returned -7, the caster is
			// healed by 7. Nothing returns to the caster when the result is not negative.
			float damageGiven = -toUnit.applyDamageOrHeal (-cloneEffect.mFloats [kIndexAmount], fromUnit, cloneEffect);
			if (damageGiven > 0)
				fromUnit.applyDamageOrHeal (damageGiven, fromUnit, cloneEffect);
			break;
		case kEffectResourceAdd:
			toUnit.adjustResource (mEffectTemplate.mResourceIndex, cloneEffect.mFloats [kIndexAmount], cloneEffect, false);
			break;
		case kEffectShield:
		case kEffectDamageAdjust:
			toUnit.updateDegradeDeathTimeAndDestHP ();
			break;
		case kEffectStun:
			// A stun whose scaled time is zero or less has no effect and schedules no event.
			if (cloneEffect.mFloats [kIndexTime] <= 0)
				break;
			
			// If the unit had been idle waiting to act and is not stunned, the idle gap up to now
			// is booked and its ready time moved to now, so the stun counts from the present.
			if ((toUnit.mNextReadyTime < Q.mBattle.mGameTime) && (toUnit.mStunEndTime <= Q.mBattle.mGameTime))		//don't count the stun time if already stunned, or have been cooling down
			{
				toUnit.mTimeSpentIdle += Q.mBattle.mGameTime - toUnit.mNextReadyTime;
				toUnit.mAbilityTimeSpentAccumulate += Q.mBattle.mGameTime - toUnit.mNextReadyTime;
				toUnit.mNextReadyTime = Q.mBattle.mGameTime;
			}
			// A stun that has run out starts a new chain at the unit's next ready time; otherwise
			// the new time extends the current chain. With next ready at 15, an expired stun and a
			// 3-second stun, the end becomes 18; a unit already stunned until 20 would get 23.
			if (toUnit.mStunEndTime <= toUnit.mNextReadyTime)
			{
				toUnit.mStunTotalTime = 0;
				toUnit.mStunEndTime = toUnit.mNextReadyTime;
			}
		
			toUnit.mStunEndTime += cloneEffect.mFloats [kIndexTime];
			
			// The unit's stun-end reference is replaced with an event at the new end time.
			toUnit.mStunEndEvent = new GameEvent (9, toUnit.mStunEndTime);
			toUnit.mStunEndEvent.mToUnit = toUnit;
			toUnit.mStunEndEvent.mEffect = cloneEffect;
			
			Q.mBattle.addEvent (toUnit.mStunEndEvent);
			
			if (mEffectTemplate.mSourceName != null)
			{
				if (GameMod.findStringInVector (mEffectTemplate.mSourceName, toUnit.mStunSourceNames) == -1)
					toUnit.mStunSourceNames.add (mEffectTemplate.mSourceName);
			}
			
			// Tracks the longest remaining stun seen in this chain; it is reset to 0 only when a
			// new chain starts.
			double totalStunTime = toUnit.mStunEndTime - Q.mBattle.mGameTime;
			if (totalStunTime > toUnit.mStunTotalTime)
				toUnit.mStunTotalTime = totalStunTime;

			toUnit.mNowIdle = false;
			toUnit.updateActionStatus ();
			
			if (toUnit == Q.mBattle.mSelectedUnit)
				Q.mWindowQuest.updateForStun ();

			if (Q.gs.mCollectBattleStats)
			{
				toUnit.mBSUnit.unitAccumStunOrSimilar ();
				toUnit.mBSUnit.mCurStunOrSimilarEffects.add (cloneEffect.mBSEffect);
				// The recorded start time is the new end minus this stun's own time, which is when
				// this stun's share begins.
				toUnit.mBSUnit.mCurStunOrSimilarEffectsStartTimes.add (new Double (toUnit.mStunEndTime - cloneEffect.mFloats [kIndexTime]));
			}
			break;
		case kEffectEntangle:
			if (cloneEffect.mFloats [kIndexTime] <= 0)
				break;
			
			// Entangle uses the same chain rule as stun but books no idle time, and it also clears
			// the source names when a new chain starts.
			if (toUnit.mEntangleEndTime <= toUnit.mNextReadyTime)
			{
				toUnit.mEntangleTotalTime = 0;
				toUnit.mEntangleEndTime = toUnit.mNextReadyTime;
				toUnit.mEntangleSourceNames.clear ();
			}
		
			toUnit.mEntangleEndTime += cloneEffect.mFloats [kIndexTime];
			
			toUnit.mEntangleEndEvent = new GameEvent (10, toUnit.mEntangleEndTime);
			toUnit.mEntangleEndEvent.mToUnit = toUnit;
			toUnit.mEntangleEndEvent.mEffect = cloneEffect;
			
			Q.mBattle.addEvent (toUnit.mEntangleEndEvent);

			if (mEffectTemplate.mSourceName != null)
			{
				if (GameMod.findStringInVector (mEffectTemplate.mSourceName, toUnit.mEntangleSourceNames) == -1)
					toUnit.mEntangleSourceNames.add (mEffectTemplate.mSourceName);
			}
			
			double totalEntangleTime = toUnit.mEntangleEndTime - Q.mBattle.mGameTime;
			if (totalEntangleTime > toUnit.mEntangleTotalTime)
				toUnit.mEntangleTotalTime = totalEntangleTime;

			toUnit.updateActionStatus ();
			
			if (toUnit == Q.mBattle.mSelectedUnit)
				Q.mWindowQuest.updateForEntangle ();

			if (Q.gs.mCollectBattleStats)
			{
				toUnit.mBSUnit.unitAccumStunOrSimilar ();
				toUnit.mBSUnit.mCurStunOrSimilarEffects.add (cloneEffect.mBSEffect);
				toUnit.mBSUnit.mCurStunOrSimilarEffectsStartTimes.add (new Double (toUnit.mEntangleEndTime - cloneEffect.mFloats [kIndexTime]));
			}
			break;
		case kEffectEnemyControl:
			// A unit already on the caster's side is left as it is.
			if (toUnit.mFaction == fromUnit.mFaction)
				return;

			toUnit.mFaction = fromUnit.mFaction;
			toUnit.clearOrders ();
			toUnit.updateActionStatus ();
			
			boolean atLeastOnePauseWhenReady = false;
			// Only when the caster's faction is 0 are the target's abilities that are cooling
			// down, with a positive first float, set to pause when ready.
			if (fromUnit.mFaction == 0)
			{
				for (Ability ability : toUnit.mAbilities)
				{
					if ((ability.mFloats [0] > 0) && (ability.mCooldownEndTime > Q.mBattle.mGameTime))
					{
						ability.mPauseWhenReady = true;
						atLeastOnePauseWhenReady = true;
					}
				}
			}
			
			if (atLeastOnePauseWhenReady)
				toUnit.updateAbilityButtonAltOutlines ();
				

			// The old AI mode is saved here and restored by endResidual when the control ends.
			toUnit.mOldAIMode = toUnit.mAIMode;
			if (fromUnit.mFaction == 0)
				toUnit.setAIMode (fromUnit.mAIMode);		//if enemy was hero, go to the hero's selected AI Mode
			else
				toUnit.setAIMode (1);		//if enemy was monster, then always go to optimal
			
			if (toUnit == Q.mBattle.mSelectedUnit)
				Q.mWindowQuest.updateSelectedUnit ();
			
			if (Q.gs.mCollectBattleStats)
			{
				toUnit.mBSUnit.unitAccumStunOrSimilar ();
				toUnit.mBSUnit.mCurStunOrSimilarEffects.add (cloneEffect.mBSEffect);
				toUnit.mBSUnit.mCurStunOrSimilarEffectsStartTimes.add (new Double (Q.mBattle.mGameTime));
			}
			break;
		case kEffectTeleport:
			if (mEffectTemplate.mAnimation != null)
			{
				if ((mEffectTemplate.mAnimation.mType == 1) || (mEffectTemplate.mAnimation.mType == 0))
				{
					AnimInProgress animInProgress = new AnimInProgress (mEffectTemplate.mAnimation, null, toUnit.getLocation (), toUnit, null, Q.mBattle.mGameTime);
					Q.mBattle.mAnimsInProgress.add (animInProgress);
				}
			}
			
			if (Q.gs.mCollectBattleStats)
			{
			// Battle stats only: the time saved is estimated from the walking path before the unit
			// moves. A path of 5 points gives 4 steps; with round time 1 and move speed 2 that is
			// 2.0 saved.
			Vector <Point> path = Q.mBattle.mMap.findPath (toUnit, telLocation, 2);
			int pathLength = path.size () - 1;
			double timeSaved = pathLength * Q.gm.mRoundTime / toUnit.mMoveSpeed;
			
				cloneEffect.mBSEffect.accumMoveTimeSaved (timeSaved, Q.mBattle.mGameTime, toUnit, true, false);
			}
			toUnit.teleportTo (telLocation);
			
			break;
		case kEffectSummon:
			Vector <Unit> summoningList = new Vector <Unit> ();
			
			// mSummonUnitCount monsters are summoned at toLocation on the caster's faction, each
			// using the clone's square-root-scaled summon multiplier and copying the caster's AI
			// mode.
			for (int u = 0; u < mEffectTemplate.mSummonUnitCount; u++)
			{
				Unit summoning = Q.mBattle.summonMonster (mEffectTemplate.mSummonedMonsterType, Q.hp.mCurrentDifficultyPercent, fromUnit.mFaction, toLocation, cloneEffect.mSummonMultiplier);
				summoningList.add (summoning);
				if (fromUnit != null)
					summoning.setAIMode (fromUnit.mAIMode);

				if ((mInsideAbility != null) && (mInsideAbility.mAbilityTemplate.mAnimation != null))
				{
					if ((mInsideAbility.mAbilityTemplate.mAnimation.mType == 0) || (mInsideAbility.mAbilityTemplate.mAnimation.mType == 1) || (mInsideAbility.mAbilityTemplate.mAnimation.mType == 5))
					{
						AnimInProgress anim = new AnimInProgress (mInsideAbility.mAbilityTemplate.mAnimation, null, toLocation, summoning, null, Q.mBattle.mGameTime);
						Q.mBattle.mAnimsInProgress.add (anim);
					}
				}
			}
			
			if (Q.gs.mCollectBattleStats)
			{
				// These stats go to the caller's bsEffect, not to the impact record built above.
				bsEffect.accumSummon (summoningList);
				bsEffect.addSummoningsToList (summoningList);

				if (bsEffect.mBSAbilityUse != null)
					bsEffect.mBSAbilityUse.mAffectedUnits.addAll (summoningList);
			}
			break;
		case kEffectResurrection:
			toUnit.resurrect (toLocation, cloneEffect.mFloats [kIndexAmount], cloneEffect);
			break;
			
		case kEffectSpeed:
			toUnit.updateQuickness ();
			toUnit.updateMoveSpeed ();
			break;
		case kEffectQuickness:
			toUnit.updateQuickness ();
			break;
		case kEffectMoveSpeed:
			toUnit.updateMoveSpeed ();
			break;
		}
		
		if (triggersIfDamage ())
		{
			if (! mEffectTemplate.mFromIfDamageEffect)		//If This Effect Is Caused By An IfDamage Effect, Don't Trigger IfDamage Effects Again.
				Unit.applyIfDamageEffects (fromUnit, toUnit, cloneEffect);
		}
	}
	
	//this function must work BEFORE the effect actually has applyMultiplier applied. Note this uses fromUnit and toUnit. It does NOT use its own cloneEffect.mFromUnit
	public static float getEffectAdjustAndResMult (Unit fromUnit, Unit toUnit, Effect effect, boolean isActuallyApplyingMult)
	{
	// Polarity starts from the template but is overridden by faction whenever both units are
	// known: a caster on the target's permanent faction makes the effect positive. Effect-adjust
	// residuals given by the caster (mGivenOrTaken 0) and those taken by the target (1) are
	// collected if active, matching polarity, allowed for damage, and matching an element or set
	// to -1 for any element.
	boolean positive = effect.isPositiveEffect ();
	boolean negative = effect.isNegativeEffect ();
	
		if ((toUnit != null) && (fromUnit != null))
		{
			positive = (fromUnit.mFaction == toUnit.mPermFaction);
			negative = (fromUnit.mFaction != toUnit.mPermFaction);
		}

	boolean isDamaging = effect.isDamaging ();
	
	Vector <Effect> foundEffects = new Vector <Effect> ();
	
		if (fromUnit != null)
		{
			for (Effect residual : fromUnit.mResiduals)
			{
				if ((residual.mEffectTemplate.mEffectType == kEffectEffectAdjust) && (residual.mEffectTemplate.mGivenOrTaken == 0))
				{
					if (! residual.mInactive)
					{
						if ((residual.mEffectTemplate.mBothOrFriendlyOrHostile == 0) || ((residual.mEffectTemplate.mBothOrFriendlyOrHostile == 1) && (positive)) || ((residual.mEffectTemplate.mBothOrFriendlyOrHostile == 2) && (negative)))
						{
							if ((! isDamaging) || ((residual.mEffectTemplate.mIncludeDamage) && (isDamaging)))
							{
								int index = GameMod.findIntInVector (residual.mEffectTemplate.mElementAffectedIndex, effect.mEffectTemplate.mTotalElementIndexes);
								if ((index != -1) || (residual.mEffectTemplate.mElementAffectedIndex == -1))
									foundEffects.add (residual);
							}
						}
					}
				}
			}
		}

		if (toUnit != null)
		{
			for (Effect residual : toUnit.mResiduals)
			{
				if ((residual.mEffectTemplate.mEffectType == kEffectEffectAdjust) && (residual.mEffectTemplate.mGivenOrTaken == 1))
				{
					if (! residual.mInactive)
					{
						if ((residual.mEffectTemplate.mBothOrFriendlyOrHostile == 0) || ((residual.mEffectTemplate.mBothOrFriendlyOrHostile == 1) && (positive)) || ((residual.mEffectTemplate.mBothOrFriendlyOrHostile == 2) && (negative)))
						{
							if ((! isDamaging) || ((residual.mEffectTemplate.mIncludeDamage) && (isDamaging)))
							{
								int index = GameMod.findIntInVector (residual.mEffectTemplate.mElementAffectedIndex, effect.mEffectTemplate.mTotalElementIndexes);
								if ((index != -1) || (residual.mEffectTemplate.mElementAffectedIndex == -1))
									foundEffects.add (residual);
							}
						}
					}
				}
			}
		}

		float mult = 1;
		
		// Resistance is folded in first, in adjust mode 2 without addOne, before any adjust
		// residual.
		if ((toUnit != null) && (effect.isAdjustedByResistance ()))
			mult = applyAdjust (mult, toUnit.mResistance, 2, false);
		
		for (Effect foundEffect : foundEffects)
		{
		float preMult = mult;
		
			// Each matched residual is folded into the running product in collection order, and
			// the result is floored at 0.01 after every step.
			mult = applyAdjust (mult, foundEffect.mFloats [kIndexAmount], foundEffect.mEffectTemplate.mAddOrMultOrDivOrSet, true);
			if (mult < 0.01)
				mult = 0.01f;
			
			if (isActuallyApplyingMult)
			{
				// The claim is the share of the current multiplier added by this step: going from
				// 1.0 to 1.25 gives (1.25 - 1.0) / 1.25 = 0.2.
				float claimAmount = (mult - preMult) / mult;
			
				effect.addSoFarClaim (foundEffect, claimAmount);
			}
		}
		
		return (mult);
	}

	/**
	 * Town-side counterpart: it uses only the hero's passive effects given by the hero, takes
	 * polarity from the template alone, applies no resistance and records no claims; the same 0.01
	 * floor holds.
	 */
	public static float getEffectAdjustMult (HeroInTown fromHero, Effect effect)
	{
	boolean positive = effect.isPositiveEffect ();
	boolean negative = effect.isNegativeEffect ();
	
	boolean isDamaging = effect.isDamaging ();
	
	Vector <Effect> foundEffects = new Vector <Effect> ();
	
		if (fromHero != null)
		{
			for (Effect residual : fromHero.mPassiveEffects)
			{
				if ((residual.mEffectTemplate.mEffectType == kEffectEffectAdjust) && (residual.mEffectTemplate.mGivenOrTaken == 0))
				{
					if (! residual.mInactive)
					{
						if ((residual.mEffectTemplate.mBothOrFriendlyOrHostile == 0) || ((residual.mEffectTemplate.mBothOrFriendlyOrHostile == 1) && (positive)) || ((residual.mEffectTemplate.mBothOrFriendlyOrHostile == 2) && (negative)))
						{
							if ((! isDamaging) || ((residual.mEffectTemplate.mIncludeDamage) && (isDamaging)))
							{
								int index = GameMod.findIntInVector (residual.mEffectTemplate.mElementAffectedIndex, effect.mEffectTemplate.mTotalElementIndexes);
								if ((index != -1) || (residual.mEffectTemplate.mElementAffectedIndex == -1))
									foundEffects.add (residual);
							}
						}
					}
				}
			}
		}

		float mult = 1;
		
		for (Effect foundEffect : foundEffects)
		{
			mult = applyAdjust (mult, foundEffect.mFloats [kIndexAmount], foundEffect.mEffectTemplate.mAddOrMultOrDivOrSet, true);
			if (mult < 0.01)
				mult = 0.01f;
		}
		
		return (mult);
	}

	/**
	 * Applies permanent changes to a unit outside combat. A resource index of -1 means HP;
	 * mStartOrMaxOrBoth selects start (0), max (1) or both (2), each changed through applyAdjust
	 * with addOne. Types outside the four handled here do nothing.
	 */
	public void applyEffectBetweenCombat (Unit unit)
	{
		if (Q.gs.mCollectBattleStats)
			mBSEffect.accumEffectBetweenCombat (unit);
		
		switch (mEffectTemplate.mEffectType)
		{
			case kEffectHPOrResource:
				if (mEffectTemplate.mResourceIndex == -1)		//hp
				{
					switch (mEffectTemplate.mStartOrMaxOrBoth)
					{
						case 0:
							unit.mStartHP = applyAdjust (unit.mStartHP, mFloats [kIndexAmount], mEffectTemplate.mAddOrMultOrDivOrSet, true);
							break;
						case 1:
							unit.mMaxHP = applyAdjust (unit.mMaxHP, mFloats [kIndexAmount], mEffectTemplate.mAddOrMultOrDivOrSet, true);
							break;
						case 2:
							unit.mStartHP = applyAdjust (unit.mStartHP, mFloats [kIndexAmount], mEffectTemplate.mAddOrMultOrDivOrSet, true);
							unit.mMaxHP = applyAdjust (unit.mMaxHP, mFloats [kIndexAmount], mEffectTemplate.mAddOrMultOrDivOrSet, true);
							break;
					}
				}
				else
				{
					switch (mEffectTemplate.mStartOrMaxOrBoth)
					{
						case 0:
							unit.mStartResources [mEffectTemplate.mResourceIndex] = applyAdjust (unit.mStartResources [mEffectTemplate.mResourceIndex], mFloats [kIndexAmount], mEffectTemplate.mAddOrMultOrDivOrSet, true);
							break;
						case 1:
							unit.mMaxResources [mEffectTemplate.mResourceIndex] = applyAdjust (unit.mMaxResources [mEffectTemplate.mResourceIndex], mFloats [kIndexAmount], mEffectTemplate.mAddOrMultOrDivOrSet, true);
							break;
						case 2:
							unit.mStartResources [mEffectTemplate.mResourceIndex] = applyAdjust (unit.mStartResources [mEffectTemplate.mResourceIndex], mFloats [kIndexAmount], mEffectTemplate.mAddOrMultOrDivOrSet, true);
							unit.mMaxResources [mEffectTemplate.mResourceIndex] = applyAdjust (unit.mMaxResources [mEffectTemplate.mResourceIndex], mFloats [kIndexAmount], mEffectTemplate.mAddOrMultOrDivOrSet, true);
							break;
					}
				}
				break;
			case kEffectMoveSpeedPre:
				unit.mBaseMoveSpeed = applyAdjust (unit.mBaseMoveSpeed, mFloats [kIndexAmount], mEffectTemplate.mAddOrMultOrDivOrSet, true);
				break;
			case kEffectStartsInRange:
				// The amount is truncated to an int, so 2.9 becomes 2.
				unit.mStartsInRange = (int) mFloats [kIndexAmount];
				break;
			case kEffectFloating:
				unit.mFloating = true;
				break;
		}
	}
	
	/**
	 * Same rules as the Unit version, but the move-speed change goes to the hero's mMoveSpeed
	 * rather than a base speed, and no battle stats are recorded.
	 */
	public void applyEffectBetweenCombat (HeroInTown hero)
	{
		switch (mEffectTemplate.mEffectType)
		{
			case kEffectHPOrResource:
				if (mEffectTemplate.mResourceIndex == -1)		//hp
				{
					switch (mEffectTemplate.mStartOrMaxOrBoth)
					{
						case 0:
							hero.mStartHP = applyAdjust (hero.mStartHP, mFloats [kIndexAmount], mEffectTemplate.mAddOrMultOrDivOrSet, true);
							break;
						case 1:
							hero.mMaxHP = applyAdjust (hero.mMaxHP, mFloats [kIndexAmount], mEffectTemplate.mAddOrMultOrDivOrSet, true);
							break;
						case 2:
							hero.mStartHP = applyAdjust (hero.mStartHP, mFloats [kIndexAmount], mEffectTemplate.mAddOrMultOrDivOrSet, true);
							hero.mMaxHP = applyAdjust (hero.mMaxHP, mFloats [kIndexAmount], mEffectTemplate.mAddOrMultOrDivOrSet, true);
							break;
					}
				}
				else
				{
					switch (mEffectTemplate.mStartOrMaxOrBoth)
					{
						case 0:
							hero.mStartResources [mEffectTemplate.mResourceIndex] = applyAdjust (hero.mStartResources [mEffectTemplate.mResourceIndex], mFloats [kIndexAmount], mEffectTemplate.mAddOrMultOrDivOrSet, true);
							break;
						case 1:
							hero.mMaxResources [mEffectTemplate.mResourceIndex] = applyAdjust (hero.mMaxResources [mEffectTemplate.mResourceIndex], mFloats [kIndexAmount], mEffectTemplate.mAddOrMultOrDivOrSet, true);
							break;
						case 2:
							hero.mStartResources [mEffectTemplate.mResourceIndex] = applyAdjust (hero.mStartResources [mEffectTemplate.mResourceIndex], mFloats [kIndexAmount], mEffectTemplate.mAddOrMultOrDivOrSet, true);
							hero.mMaxResources [mEffectTemplate.mResourceIndex] = applyAdjust (hero.mMaxResources [mEffectTemplate.mResourceIndex], mFloats [kIndexAmount], mEffectTemplate.mAddOrMultOrDivOrSet, true);
							break;
					}
				}
				break;
			case kEffectMoveSpeedPre:
				hero.mMoveSpeed = applyAdjust (hero.mMoveSpeed, mFloats [kIndexAmount], mEffectTemplate.mAddOrMultOrDivOrSet, true);
				break;
			case kEffectStartsInRange:
				hero.mStartsInRange = (int) mFloats [kIndexAmount];
				break;
			case kEffectFloating:
				hero.mFloating = true;
				break;
		}
	}	
	
	/**
	 * Thin static forwarder to EffectT.applyAdjust, kept so callers in this class can use it
	 * unqualified.
	 */
	public static float applyAdjust (float value, float amount, int addOrMultOrDivOrSet, boolean addOne)
	{
		return (EffectT.applyAdjust (value, amount, addOrMultOrDivOrSet, addOne));
	}
	
	/**
	 * Registers cloneEffect as a residual on toUnit. A positive time sets an end time and
	 * schedules an end event that is stored in mEndEffectEvent; a zero time leaves both unset, so
	 * no event ends the residual. Shields add their amount to the unit total before addResidual,
	 * and updateResiduals runs only after the residual is in place.
	 */
	public void addResidualEffect (Unit toUnit, Effect cloneEffect)
	{
		cloneEffect.mStartTime = Q.mBattle.mGameTime;
		
		if (cloneEffect.mFloats [kIndexTime] > 0)
			cloneEffect.mEndTime = Q.mBattle.mGameTime + cloneEffect.mFloats [kIndexTime];
		
		if (cloneEffect.mEffectTemplate.mEffectType == kEffectShield)
		{
			cloneEffect.mShieldHPLeft = cloneEffect.mFloats [kIndexAmount];
			toUnit.mTotalShieldHPLeft += cloneEffect.mFloats [kIndexAmount];
		}

		toUnit.addResidual (cloneEffect);
		
		if (cloneEffect.mFloats [kIndexTime] > 0)
		{
			GameEvent event = new GameEvent (0, Q.mBattle.mGameTime + cloneEffect.mFloats [kIndexTime]);
			event.mEffect = cloneEffect;
			event.mToUnit = toUnit;
			Q.mBattle.addEvent (event);
			cloneEffect.mEndEffectEvent = event;
		}

		toUnit.updateResiduals ();

		// Weapon output is recomputed only for given adjust effects on element index 0 that are
		// not friendly-only; endResidual checks the same condition.
		if ((mEffectTemplate.mEffectType == kEffectEffectAdjust) && (mEffectTemplate.mGivenOrTaken == 0) && (mEffectTemplate.mElementAffectedIndex == 0) && (mEffectTemplate.mBothOrFriendlyOrHostile != 1))
			toUnit.updateWeaponOutputAdjust ();
		
		if (Q.mBattle.mSelectedUnit == toUnit)
			Q.mWindowQuest.updateForResidualChange ();
	}
	
	/**
	 * Removes this residual from toUnit and its end event from the battle, then undoes its
	 * type-specific effect. If the unit is still alive and the type might not stack, it scans for
	 * a ready, pause-when-ready ability that could replace the residual. It pauses and notifies
	 * for the first one found and returns there, so at most one notification is raised per call.
	 */
	public void endResidual (Unit toUnit, Unit fromUnit)
	{
		if (Q.gs.mCollectBattleStats)
		{
			switch (mEffectTemplate.mEffectType)
			{
				case kEffectEnemyControl:
				case kEffectMoveSpeed:
				case kEffectSpeed:
					toUnit.mBSUnit.preAccumMoveSpeed ();
					break;
			}
			
			// Move-speed stats are closed off for this effect before it leaves the residual list.
			toUnit.mBSUnit.finalizeAccumMoveSpeed (this);
		}
		
		toUnit.mResiduals.remove (this);
		Q.mBattle.removeEvent (mEndEffectEvent);
		
		toUnit.updateResiduals ();

		boolean toUnitIsDead = (toUnit != null) && (toUnit.mHP <= 0);
		
		switch (mEffectTemplate.mEffectType)
		{
			case kEffectRegen:
			case kEffectPoison:
			case kEffectResourceRegen:
				if (! toUnitIsDead)
				{
				// Pays out the partial round since the last tick. With mNextEventTime 12, delay 1,
				// round 2 and an end at 11.5, the last tick was at 11, the sliver is 0.25 and a
				// quarter of the amount is applied. Poison is negated so it damages.
				double lastEventTime = mNextEventTime - Q.gm.mRegenDelay;
				double timeSliver = (Q.mBattle.mGameTime - lastEventTime) / Q.gm.mRoundTime;
				
					if (timeSliver > 0)
					{
					float amount = mFloats [kIndexAmount];
					
						amount *= timeSliver;
						if (mEffectTemplate.mEffectType == kEffectPoison)
							amount = -amount;
						if ((mEffectTemplate.mEffectType == kEffectRegen) || (mEffectTemplate.mEffectType == kEffectPoison))
							toUnit.applyDamageOrHeal (amount, fromUnit, this);
						else
							toUnit.adjustResource (mEffectTemplate.mResourceIndex, amount, this, false);
					}
				}
				break;
			case kEffectShield:
				// Only the unused shield HP is taken off the total, since absorbed damage has
				// already lowered mShieldHPLeft.
				toUnit.mTotalShieldHPLeft -= mShieldHPLeft;
				break;
			case kEffectEnemyControl:
				// Control ends by restoring the permanent faction, dropping orders taken under
				// control and restoring the saved AI mode.
				toUnit.mFaction = toUnit.mPermFaction;
				toUnit.clearOrders ();
				toUnit.setAIMode (toUnit.mOldAIMode);
					
				toUnit.updateActionStatus ();
				
				if (Q.gs.mCollectBattleStats)
				{
					int index = toUnit.mBSUnit.mCurStunOrSimilarEffects.indexOf (mBSEffect);
					
					// If this effect's stats entry is not found, the method returns at once, which
					// also skips the refresh calls and the notify scan below.
					if (index < 0)
						return;
					
					toUnit.mBSUnit.unitAccumStunOrSimilar ();
					toUnit.mBSUnit.mCurStunOrSimilarEffects.remove (index);
					toUnit.mBSUnit.mCurStunOrSimilarEffectsStartTimes.remove (index);
				}
				break;
			case kEffectQuickness:
				toUnit.updateQuickness ();
				break;
			case kEffectMoveSpeed:
				toUnit.updateMoveSpeed ();
				break;
			case kEffectSpeed:
				toUnit.updateQuickness ();
				toUnit.updateMoveSpeed ();
				break;
			case kEffectEffectAdjust:
				if ((mEffectTemplate.mGivenOrTaken == 0) && (mEffectTemplate.mElementAffectedIndex == 0) && (mEffectTemplate.mBothOrFriendlyOrHostile != 1))
					toUnit.updateWeaponOutputAdjust ();
				break;
			default:
				break;
		}

		if (toUnit == Q.mBattle.mSelectedUnit)
			Q.mWindowQuest.updateSelectedUnit ();
		if (toUnit == Q.mBattle.mSelectedUnit)
			Q.mWindowQuest.updateForResidualChange ();
		
		//notify when a ready ability could replace the ended residual
		if ((toUnit.mHP > 0) && (typeMightNotStack ()))
		{
			// Dead units are skipped, and an ability already paused at this exact game time is
			// skipped so the same moment cannot pause twice.
			for (Unit unit : Q.mBattle.mUnits)
			{
				if (unit.mHP <= 0)
					continue;
				
				for (int abilityIndex = 0; abilityIndex < unit.mAbilities.size (); abilityIndex++)
				{
					Ability ability = unit.mAbilities.get (abilityIndex);
					if ((ability.mIsReady) && (ability.mPauseWhenReady) && (ability.mLastPauseTime != Q.mBattle.mGameTime))
					{
					boolean validTarget = true;
					
						// Target side is judged against the ended residual's permanent faction:
						// enemy-targeting abilities need a different faction, friend-targeting
						// ones the same.
						if (ability.targetsEnemies ())
							validTarget = (unit.mFaction != toUnit.mPermFaction);
						else if (ability.targetsFriends ())
							validTarget = (unit.mFaction == toUnit.mPermFaction);
							
						if (validTarget)			//this abil's target is right
						{
							for (Effect effect : ability.mEffects)
							{
								if (doesntStack (this, effect))
								{
								// An ability already queued on the unit will replace the residual
								// anyway, so it raises no notification.
								boolean skip = unit.hasAbilityEnqueued (ability);
								
									if (! skip)
									{
										Q.mWindowQuest.setErrorText (toUnit.getName () + "'s Residual Ended That Can Be Replaced By " + unit.getName () + "'s " + ability.mAbilityTemplate.mName, Q.kLargeFont);
										Q.mBattle.pauseAndTempDontAllowUnpause ();

										Q.mBattle.selectUnit (unit);
										UIElement abilityButton = Q.mWindowQuest.mAbilityButtons [abilityIndex];
										Q.mWindowQuest.newNotify (abilityButton, ability, unit);
										
										return;
									}
								}
							}
						}
					}
				}
				
				// Battle-wide abilities are offered only to units with a hero class, and readiness
				// comes from isAbilityReadyError returning null.
				if (unit.mHeroClass == null)
					continue;
				
				for (int abilityIndex = 0; abilityIndex < Q.mBattle.mBattleAbilities.size (); abilityIndex++)
				{
					Ability ability = Q.mBattle.mBattleAbilities.get (abilityIndex);
					if (unit.isAbilityReadyError (ability, unit.mFaction) != null)
						continue;
					if ((ability.mPauseWhenReady) && (ability.mLastPauseTime != Q.mBattle.mGameTime))
					{
					boolean validTarget = true;
					
						if (ability.targetsEnemies ())
							validTarget = (unit.mFaction != toUnit.mPermFaction);
						else if (ability.targetsFriends ())
							validTarget = (unit.mFaction == toUnit.mPermFaction);
							
						if (validTarget)			//this abil's target is right
						{
							for (Effect effect : ability.mEffects)
							{
								if (doesntStack (this, effect))
								{
									boolean skip = unit.hasAbilityEnqueued (ability);

									if (! skip)
									{
										Q.mWindowQuest.setErrorText (toUnit.getName () + "'s Residual Ended That Can Be Replaced By " + unit.getName () + "'s Use Of " + ability.mAbilityTemplate.mName, Q.kLargeFont);
										Q.mBattle.pauseAndTempDontAllowUnpause ();

										Q.mBattle.selectUnit (unit);
										UIElement abilityButton = Q.mWindowQuest.mUIBattleAbilitiesGroup.mAbilityButtons [abilityIndex];
										Q.mWindowQuest.newNotify (abilityButton, ability, unit);
										
										return;
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Records that residual is responsible for the given fraction of this effect's results. A null
	 * residual is ignored; duplicates are not merged, so the same residual can hold several
	 * entries.
	 */
	public void addSoFarClaim (Effect residual, float amount)
	{
		if (residual == null)
			return;
		
		if (mSoFarClaimingResiduals == null)
			mSoFarClaimingResiduals = new Vector <Effect> ();
		if (mSoFarClaimingAmounts == null)
			mSoFarClaimingAmounts = new Vector <Float> ();

		mSoFarClaimingResiduals.add (residual);
		mSoFarClaimingAmounts.add (amount);
	}
	
	//accumulates up or down depending on the affected faction
	public void accumSoFarDamageOrHeal (float amount, int faction, float claimAmountIn, Vector <Effect> damageAdjustClaimingEffects, Vector <Float> damageAdjustClaimingAmounts)
	{
		if (mIsResidual)
		{
		float tempAmount = amount;
		
			if (faction != mFaction)
				tempAmount = -tempAmount;

			tempAmount *= claimAmountIn;
			
			mSoFarHP += tempAmount;
			
			// The info panel is refreshed only when this residual belongs to the selected unit.
			if ((Q.mBattle.mSelectedUnit != null) && (Q.mBattle.mSelectedUnit.mResiduals.indexOf (this) >= 0))
			{
				Q.mWindowQuest.updateSelectedInfo ();
				Q.mWindowQuest.mNeedUpdateForContentChange = true;
			}
		}
		
		if (damageAdjustClaimingEffects != null)
		{
			for (int r = 0; r < damageAdjustClaimingEffects.size (); r++)
			{
			Effect claimingResidual = damageAdjustClaimingEffects.get (r);
			float claimingAmount = damageAdjustClaimingAmounts.get (r);
			
				claimingResidual.accumSoFarDamageOrHeal (amount, faction, claimAmountIn * claimingAmount, null, null);
			}
		}
		
		if (mSoFarClaimingResiduals != null)
		{
			for (int r = 0; r < mSoFarClaimingResiduals.size (); r++)
			{
			Effect claimingResidual = mSoFarClaimingResiduals.get (r);
			float claimingAmount = mSoFarClaimingAmounts.get (r);
			
				claimingResidual.accumSoFarDamageOrHeal (amount, faction, claimAmountIn * claimingAmount, null, null);
			}
		}
	}
	
	//damage adjust claims are not handled here
	public void accumSoFarResourceAdjust (int resourceIndex, float amount, int faction, float claimAmountIn)
	{
		if (mIsResidual)
		{
		float tempAmount = amount;
		
			if (faction != mFaction)
				tempAmount = -tempAmount;

			tempAmount *= claimAmountIn;
			mSoFarResources [resourceIndex] += tempAmount;
			
			if ((Q.mBattle.mSelectedUnit != null) && (Q.mBattle.mSelectedUnit.mResiduals.indexOf (this) >= 0))
			{
				Q.mWindowQuest.updateSelectedInfo ();
				Q.mWindowQuest.mNeedUpdateForContentChange = true;
			}
		}
		
		if (mSoFarClaimingResiduals != null)
		{
			for (int r = 0; r < mSoFarClaimingResiduals.size (); r++)
			{
			Effect claimingResidual = mSoFarClaimingResiduals.get (r);
			float claimingAmount = mSoFarClaimingAmounts.get (r);
			
				claimingResidual.accumSoFarResourceAdjust (resourceIndex, amount, faction, claimAmountIn * claimingAmount);
			}
		}
	}
	
	@Override
	public String toString ()
	{
		return (getLongDescription ().mString);
	}
	
	/**
	 * Each description comes from toString, which renders the long description with default
	 * arguments.
	 */
	public static String [] getDescriptionsArray (Vector <Effect> effects)
	{
	String []retValue = new String [effects.size ()];
	
		for (int e = 0; e < effects.size (); e++)
			retValue [e] = effects.get (e).toString ();
		
		return (retValue);
	}

	public ColoredString getLongDescription ()
	{
		return (getLongDescription (false, false, 1.0f, false));
	}
	
	public ColoredString getLongDescription (boolean addSourceName, boolean insideMonsterType)
	{
		return (getLongDescription (addSourceName, insideMonsterType, 1.0f, false));
	}
	
	public ColoredString getLongDescription (boolean addSourceName, boolean insideMonsterType, float effectGivenMult)
	{
		return (getLongDescription (addSourceName, insideMonsterType, effectGivenMult, false));
	}
	
	public ColoredString getLongDescription (boolean addSourceName, boolean insideMonsterType, float effectGivenMult, boolean getMinSizeString)
	{
		return (mEffectTemplate.getLongDescription (this, addSourceName, insideMonsterType, effectGivenMult, getMinSizeString));
	}
	
	public boolean noLongDescription ()
	{
		return (mEffectTemplate.noLongDescription ());
	}
	
	public void addDictionaryEntriesToList (Vector <Integer> entryList)
	{
		mEffectTemplate.addDictionaryEntriesToList (entryList);
	}
	
	public Color getResidualColor ()
	{
		return (mEffectTemplate.getResidualColor ());
	}
	
	public float getRegenTotal ()
	{
		return (mEffectTemplate.getRegenTotal (this, 1.0f));
	}

	public float getRegenTotalRemaining ()
	{
		return (mEffectTemplate.getRegenTotalRemaining (this, 1.0f));
	}

	public boolean isPositiveEffect ()
	{
		return (mEffectTemplate.isPositiveEffect ());
	}
	
	public boolean isNegativeEffect ()
	{
		return (mEffectTemplate.isNegativeEffect ());
	}
	
	public boolean isHeal ()
	{
		return (mEffectTemplate.isHeal ());
	}
	
	public boolean isDamaging ()
	{
		return (mEffectTemplate.isDamaging ());
	}
	
	public boolean isAdjustedByResistance ()
	{
		return (mEffectTemplate.isAdjustedByResistance ());
	}

	public boolean isAdjustedByOpposingFactionMult ()
	{
		return (mEffectTemplate.isAdjustedByOpposingFactionMult ());
	}

	public boolean isAdjustedBySameFactionMult ()
	{
		return (mEffectTemplate.isAdjustedBySameFactionMult ());
	}

	public boolean subEffectHitsOpposingFaction ()
	{
		return (mEffectTemplate.subEffectHitsOpposingFaction ());
	}

	public boolean goesWithDamage ()
	{
		return (mEffectTemplate.goesWithDamage ());
	}

	public boolean triggersIfDamage ()
	{
		return (mEffectTemplate.triggersIfDamage ());
	}
	
	public boolean isDisable ()
	{
		return (mEffectTemplate.isDisable ());
	}
	
	public boolean hasNoTimeForImpactDelayAdjust ()
	{
		return (mEffectTemplate.hasNoTimeForImpactDelayAdjust ());
	}
	
	public boolean affectsAction ()
	{
		return (mEffectTemplate.affectsAction ());
	}
	
	public boolean affectsElementDealt (int element)
	{
		return (mEffectTemplate.affectsElementDealt (element));
	}
	
	public boolean impactsActiveOutput ()
	{
		return (mEffectTemplate.impactsActiveOutput ());
	}
	
	/**
	 * Looks for the owning ability on this effect first, then up the chain of super effects, then
	 * through the pretend-from link; it returns null when none has one.
	 */
	public Ability getInsideAbility ()
	{
		if (mInsideAbility != null)
			return (mInsideAbility);
		else if ((mSuperEffect != null) && (mSuperEffect.getInsideAbility () != null))
			return (mSuperEffect.getInsideAbility ());
		else if ((mPretendFromEffect != null) && (mPretendFromEffect.getInsideAbility () != null))
			return (mPretendFromEffect.getInsideAbility ());
		else
			return (null);
	}

	/**
	 * Resolved in order: an owning ability's target faction, 0 for buyables, the super effect's
	 * faction flipped when that parent hits the opposing side, and otherwise mFaction.
	 */
	public int getAffectedFaction ()
	{
		if (mInsideAbility != null)
		{
		int faction = mInsideAbility.mFaction;
		
			return (mInsideAbility.getTargetFaction (faction));
		}
		else if (mInsideBuyable != null)
			return (0);
		else if (mSuperEffect != null)
		{
		boolean reverseFaction = false;
		
			if (mSuperEffect.subEffectHitsOpposingFaction ())
				reverseFaction = true;
			int faction = mSuperEffect.getAffectedFaction ();
			
			if (reverseFaction)
				faction = 1 - faction;
			
			return (faction);
		}
		else
			return (mFaction);
	}
	
	public static boolean effectCompare (Effect effect1, Effect effect2)
	{
		return (EffectT.effectTCompare (effect1.mEffectTemplate, effect1, effect2.mEffectTemplate, effect2));
	}

	/**
	 * Selection sort into a new list: each pass scans the remaining effects and takes the one
	 * effectCompare places first, so it costs O(n²) comparisons and leaves the input list
	 * unchanged.
	 */
	public static Vector <Effect> sortEffects (Vector <Effect> effectsList)
	{
	Vector <Effect> newList = new Vector <Effect> ();
	Vector <Effect> tempList = new Vector <Effect> ();
	
		tempList.addAll (effectsList);
	
		while (tempList.size () > 0)
		{
		int earliestIndex = 0;
		Effect earliestEffect = tempList.get (0);
		
			for (int index = 1; index < tempList.size (); index ++)
			{
			Effect comparingEffect = tempList.get (index);
			
				if (! effectCompare (earliestEffect, comparingEffect))
				{
					earliestEffect = comparingEffect;
					
					earliestIndex = index;
				}
			}

			newList.add (earliestEffect);
			tempList.removeElementAt (earliestIndex);
		}
	
		return (newList);
	}
	
	/**
	 * Merges passives into a non-stacking set. A newcomer that conflicts with a kept effect
	 * replaces it when its magnitude and remaining time are both at least as large, and is dropped
	 * when both are no larger; equal on both counts means replace. Otherwise both stay, and the
	 * pass below marks the later one in sort order inactive. The Sorter-ordered list is returned.
	 */
	public static Vector <Effect> handleDoesntStack (Vector <Effect> passivesList)
	{
	Vector <Effect> newList = new Vector <Effect> ();
	
		for (Effect passive : passivesList)
		{
		boolean dontAdd = false;

			if (passive.typeMightNotStack ())
			{
				for (int index = 0; index < newList.size (); index ++)
				{
				Effect residual = newList.get (index);
				
					if (doesntStack (residual, passive))
					{
					double passiveTimeLeft;
					
						// A zero time gets the large constant so it outlasts any timed effect in
						// the comparisons below; in battle the remaining time is used, floored at
						// 0, and outside battle the full time.
						if (passive.mFloats [kIndexTime] == 0)
							passiveTimeLeft = 8.5070586659632215E37;
						else if (Q.mBattle != null)
						{
							passiveTimeLeft = passive.mEndTime - Q.mBattle.mGameTime;
							if (passiveTimeLeft < 0)
								passiveTimeLeft = 0;
						}
						else
							passiveTimeLeft = passive.mFloats [kIndexTime];

					double residualTimeLeft;
					
						if (residual.mFloats [kIndexTime] == 0)
							residualTimeLeft = 8.5070586659632215E37;
						else if (Q.mBattle != null)
						{
							residualTimeLeft = residual.mEndTime - Q.mBattle.mGameTime;
							if (residualTimeLeft < 0)
								residualTimeLeft = 0;
						}
						else
							residualTimeLeft = residual.mFloats [kIndexTime];

					float absAmountNew = passive.mFloats [kIndexAmount];
						if (absAmountNew < 0)
							absAmountNew = -absAmountNew;
					float absAmountCurrent = residual.mFloats [kIndexAmount];
						if (absAmountCurrent < 0)
							absAmountCurrent = -absAmountCurrent;
   
						// For example, a kept amount of 5 with 10 left and a new amount of -8 with
						// 20 left compare as 8 against 5 and 20 against 10, so the old one is
						// removed; a new 3 with 30 left keeps both.
						if (((absAmountNew >= absAmountCurrent) && (passiveTimeLeft >= residualTimeLeft)))		//replace old with new
						{
							newList.remove (index);
							// Stepping the index back after removal keeps the scan from skipping
							// the element that shifts into this slot.
							index--;
						}
						else if ((absAmountNew <= absAmountCurrent) && (passiveTimeLeft <= residualTimeLeft))
						{
							dontAdd = true;
							break;
						}
					}
				}
			}
			
			if (! dontAdd)
				Sorter.addSorted (passive, newList);
		}
		
		Vector <Effect> sortedEffects = sortEffects (newList);
		
		// Flags are cleared first so that only this pass decides which effects are inactive.
		for (Effect effect : sortedEffects)
			effect.mInactive = false;
		
		Effect previousEffect = null;
		
		for (int index = 0; index < sortedEffects.size (); index ++)
		{
		Effect curEffect = sortedEffects.get (index);

			// Walks back through earlier active effects: the first one that does not stack with
			// the current effect marks it inactive. The walk stops early at a predecessor that
			// could never conflict, which relies on sortEffects placing possible conflicts next to
			// each other.
			for (int index2 = index - 1; index2 >= 0; index2 --)
			{
			previousEffect = sortedEffects.get (index2);
			
				if (previousEffect.mInactive)
					continue;
				
				if (doesntStack (previousEffect, curEffect))
				{
					curEffect.mInactive = true;

					break;
				}
				else if (! mightNotStack (previousEffect, curEffect))
					break;
			}
		}
		
		return (newList);
	}
	
	public static boolean mightNotStack (Effect effect1, Effect effect2)
	{
		return (EffectT.mightNotStack (effect1.mEffectTemplate, effect2.mEffectTemplate));
	}
	
	public static boolean doesntStack (Effect effect1, Effect effect2)
	{
		return (EffectT.doesntStack (effect1.mEffectTemplate, effect2.mEffectTemplate));
	}

	public boolean typeMightNotStack ()
	{
		return (mEffectTemplate.typeMightNotStack ());
	}
	
	public int getResourceAdjustIndex ()
	{
		return (mEffectTemplate.getResourceAdjustIndex ());
	}
	
	/**
	 * An effect with a sub-effect reports the sub-effect's amount, recursively down the chain.
	 */
	public float getAmount ()
	{
		if (mSubEffect != null)
			return (mSubEffect.getAmount ());
		else
			return (mFloats [kIndexAmount]);
	}
	
	/**
	 * A zero time counts as lasting indefinitely and returns the large constant; otherwise the
	 * remaining battle time, or 0 when there is no battle or the end has passed.
	 */
	public double getTimeLeft ()
	{
		if (mFloats [kIndexTime] == 0)
			return (8.5070586659632215E37);
		else if ((Q.mBattle != null) && (mEndTime > Q.mBattle.mGameTime))
			return (mEndTime - Q.mBattle.mGameTime);
		else
			return (0);
	}

	/**
	 * Like the inactive-marking pass in handleDoesntStack, but conflicting effects are removed
	 * from the sorted copy, and mInactive flags are neither read nor set.
	 */
	public static Vector <Effect> removeEffectsThatDontStack (Vector <Effect> effects)
	{
	Vector <Effect> sortedEffects = sortEffects (effects);
	Effect previousEffect = null;
	
		for (int index = 0; index < sortedEffects.size (); index ++)
		{
		Effect curEffect = sortedEffects.get (index);

			for (int index2 = index - 1; index2 >= 0; index2 --)
			{
			previousEffect = sortedEffects.get (index2);
			
				if (doesntStack (previousEffect, curEffect))
				{
					sortedEffects.removeElementAt (index);
					// Stepping back after removal makes the next iteration look at the effect that
					// moved into this index.
					index--;
					
					break;
				}
				else if (! mightNotStack (previousEffect, curEffect))
					break;
			}
		}
	
		return (sortedEffects);
	}
	
	/**
	 * Keeps only the four types applied outside combat by applyEffectBetweenCombat;
	 * removeEffectsBetweenCombat below returns exactly the complement.
	 */
	public static Vector <Effect> getEffectsBetweenCombat (Vector <Effect> effects)
	{
	Vector <Effect> newList = new Vector <Effect> ();
	
		for (Effect effect : effects)
		{
			if ((effect.mEffectTemplate.mEffectType == kEffectMoveSpeedPre) || (effect.mEffectTemplate.mEffectType == kEffectHPOrResource) || (effect.mEffectTemplate.mEffectType == kEffectStartsInRange) || (effect.mEffectTemplate.mEffectType == kEffectFloating))
				newList.add (effect);
		}
	
		return (newList);
	}
		
	public static Vector <Effect> removeEffectsBetweenCombat (Vector <Effect> effects)
	{
	Vector <Effect> newList = new Vector <Effect> ();
	
		for (Effect effect : effects)
		{
			if ((effect.mEffectTemplate.mEffectType != kEffectMoveSpeedPre) && (effect.mEffectTemplate.mEffectType != kEffectHPOrResource) && (effect.mEffectTemplate.mEffectType != kEffectStartsInRange) && (effect.mEffectTemplate.mEffectType != kEffectFloating))
				newList.add (effect);
		}
	
		return (newList);
	}
	
	@Override
	public float floatAdjustedForTextOutput (int floatIndex)
	{
	// Damage and regen amounts are shown as magnitudes, and time is shown in rounds: 6 with a
	// round time of 2 displays as 3.
	float amount = mFloats [floatIndex];
	
		switch (floatIndex)
		{
			case Effect.kIndexAmount:
				switch (mEffectTemplate.mEffectType)
				{
					case Effect.kEffectDamage:
					case Effect.kEffectRegen:
						if (amount < 0)
							amount = -amount;
						break;
				}
				break;
			case Effect.kIndexTime:
				amount /= Q.gm.mRoundTime;		//convert time to rounds
				break;
		}
	
		return (amount);
	}
	
	public Effect pretend ()
	{
		if (mPretendEffect == null)
			return (this);
		else
			return (mPretendEffect);
	}

	@Override
	public void serializeRead (DataInput stream, MySerializer serializer) throws IOException
	{
		// Reads fields in exactly the order serializeWrite writes them; any added field must go
		// into both methods at the same position.
		super.serializeRead (stream, serializer);
		
		mID = stream.readInt ();
		mEffectTemplate = (EffectT) serializer.readObjectPointer (stream);
		mSubEffect = (Effect) serializer.readObjectPointer (stream);
		mPretendEffect = (Effect) serializer.readObjectPointer (stream);
		mPretendFromEffect = (Effect) serializer.readObjectPointer (stream);
		mInsideAbility = (Ability) serializer.readObjectPointer (stream);
		mInsideBuyable = (Buyable) serializer.readObjectPointer (stream);
		mInsideIndex = stream.readInt ();
		mSuperEffect = (Effect) serializer.readObjectPointer (stream);
		mIsResidual = MySerializer.readBoolean (stream);
		mFaction = stream.readInt ();
		mSummonMultiplier = stream.readFloat ();
		mFromUnit = (Unit) serializer.readObjectPointer (stream);
		mSourceUnit = (Unit) serializer.readObjectPointer (stream);
		mBSEffect = (BattleStatsEffect) serializer.readObjectPointer (stream);
		mStartTime = stream.readDouble ();
		mEndTime = stream.readDouble ();
		mShieldHPLeft = stream.readFloat ();
		mEndEffectEvent = (GameEvent) serializer.readObjectPointer (stream);
		mInactive = MySerializer.readBoolean (stream);
		mNextEventTime = stream.readDouble ();
		mSoFarHP = stream.readDouble ();
		mSoFarResources = MySerializer.readDoubleArray (stream);
		// The prototype passed here is built with the normal constructor, which also advances the
		// effect ID counter whenever Q.gm is set.
		mSoFarClaimingResiduals = serializer.readObjectList (stream, new Effect ());
		mSoFarClaimingAmounts = MySerializer.readFloatList (stream);
		mValuerValue = MySerializer.read3DDoubleArray (stream);
		mInsideValuerValue = MySerializer.read3DDoubleArray (stream);
	}
	
	@Override
	public void serializeWrite (DataOutput stream, MySerializer serializer) throws IOException
	{
		// Writes after the superclass fields; references go through writeObjectPointer so shared
		// objects are stored once, and readObjectPointer resolves them on load.
		super.serializeWrite (stream, serializer);
		
		stream.writeInt (mID);
		serializer.writeObjectPointer (stream, mEffectTemplate);
		serializer.writeObjectPointer (stream, mSubEffect);
		serializer.writeObjectPointer (stream, mPretendEffect);
		serializer.writeObjectPointer (stream, mPretendFromEffect);
		serializer.writeObjectPointer (stream, mInsideAbility);
		serializer.writeObjectPointer (stream, mInsideBuyable);
		stream.writeInt (mInsideIndex);
		serializer.writeObjectPointer (stream, mSuperEffect);
		MySerializer.writeBoolean (stream, mIsResidual);
		stream.writeInt (mFaction);
		stream.writeFloat (mSummonMultiplier);
		serializer.writeObjectPointer (stream, mFromUnit);
		serializer.writeObjectPointer (stream, mSourceUnit);
		serializer.writeObjectPointer (stream, mBSEffect);
		stream.writeDouble (mStartTime);
		stream.writeDouble (mEndTime);
		stream.writeFloat (mShieldHPLeft);
		serializer.writeObjectPointer (stream, mEndEffectEvent);
		MySerializer.writeBoolean (stream, mInactive);
		stream.writeDouble (mNextEventTime);
		stream.writeDouble (mSoFarHP);
		MySerializer.writeDoubleArray (stream, mSoFarResources);
		serializer.writeObjectList (stream, mSoFarClaimingResiduals);
		MySerializer.writeFloatList (stream, mSoFarClaimingAmounts);
		MySerializer.write3DDoubleArray (stream, mValuerValue);
		MySerializer.write3DDoubleArray (stream, mInsideValuerValue);
	}
}
