/*
 * Records one unit's share of a battle effect (HP change, resource change, stun or entangle,
 * control, move time saved, summon or new-style control) and turns it into stat totals. Static
 * factories fill in the type, times, claim portion and the unit, taking the current time from
 * Q.mBattle.mGameTime where no time is passed. applyAccumToEffectOutValues later adds the record
 * into a claiming BattleStatsEffect's arrays and pushes its last impact times forward.
 * getLostRounds expresses the same record as rounds lost, and serializeRead and serializeWrite
 * save and restore the fields in one fixed order.
 */
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;

public class BattleStatsAccum implements Serializable, MySerializable
{
	/**
	 * Type codes used as the first index of mBSArraysByCat and as positions in kAccumLabels;
	 * kAccumTypeCount equals the label count and the eight categories scanned in
	 * applyAccumToEffectOutValues.
	 */
	static final int kAccumHP = 0;
	static final int kAccumResource = 1;
	static final int kAccumStun = 2;
	static final int kAccumEntangle = 3;
	static final int kAccumControl = 4;
	static final int kAccumMoveTimeSaved = 5;
	static final int kAccumSummon = 6;
	static final int kAccumControlNew = 7;
	static final int kAccumTypeCount = 8;
	
	static final String[] kAccumLabels = new String[] {"HP", "Resource", "Stun", "Entangle", "Control", "MoveTimeSaved", "Summon", "ControlNew"};

	int mAccumType;
	double mStartTime;
	double mEndTime;
	/**
	 * Fraction of the effect credited to the claimer; every branch starts its amount or lostRounds
	 * from this value and multiplies it.
	 */
	double mClaimPortion;
	Unit mUnit;
	double mAmount;
	Ability mControlAbility;
	int mResourceIndex;
	/**
	 * Set by none of the factories here; when true, the HP branch looks up the unit's death time
	 * before mStartTime instead of after it.
	 */
	boolean mIsResurrect;
	/**
	 * When true, the stun, entangle, move-time and new-control branches flip the sign once more
	 * after the faction adjustment.
	 */
	boolean mReverseForEnemyControl;
	boolean mIsFromTeleport;
	
	public static BattleStatsAccum getHealthAdjustAccum(Unit unit, 
		double amount, double claimPortion)
	{
		BattleStatsAccum bsAccum = new BattleStatsAccum();
		bsAccum.mAccumType = kAccumHP;
		bsAccum.mStartTime = Q.mBattle.mGameTime;
		bsAccum.mClaimPortion = claimPortion;
		bsAccum.mUnit = unit;
		bsAccum.mAmount = amount;
		return bsAccum;	
	}
	
	public static BattleStatsAccum getResourceAdjustAccum(Unit unit, 
		int resourceIndex, double amount, double claimPortion)
	{
		BattleStatsAccum bsAccum = new BattleStatsAccum();
		bsAccum.mAccumType = kAccumResource;
		bsAccum.mStartTime = Q.mBattle.mGameTime;
		bsAccum.mClaimPortion = claimPortion;
		bsAccum.mUnit = unit;
		bsAccum.mAmount = amount;
		bsAccum.mResourceIndex = resourceIndex;
		return bsAccum;	
	}
	
	public static BattleStatsAccum getStunOrSimilarAccum(Unit unit, 
		double startTime, double endTime, int accumType,
		boolean reverseForEnemyControl, double claimPortion)
	{
		BattleStatsAccum bsAccum = new BattleStatsAccum();
		bsAccum.mAccumType = accumType;
		bsAccum.mStartTime = startTime;
		bsAccum.mEndTime = endTime;
		bsAccum.mClaimPortion = claimPortion;
		bsAccum.mUnit = unit;
		bsAccum.mReverseForEnemyControl = reverseForEnemyControl;
		return bsAccum;	
	}
	
	/**
	 * The given time is stored as mStartTime, which the control branch uses for its delay factor;
	 * mEndTime stays 0, so the last-impact update sees only that time.
	 */
	public static BattleStatsAccum getEnemyControlAccum(Unit unit,
		Ability controlAbility, double endTime, double claimPortion)
	{
		BattleStatsAccum bsAccum = new BattleStatsAccum();
		bsAccum.mAccumType = kAccumControl;
		bsAccum.mStartTime = endTime;
		bsAccum.mClaimPortion = claimPortion;
		bsAccum.mUnit = unit;
		bsAccum.mControlAbility = controlAbility;
		return bsAccum;	
	}	
	
	/**
	 * The end time is the current game time, so the effect covers the range from startTime until
	 * now.
	 */
	public static BattleStatsAccum getMoveTimeSavedAccum(Unit unit,
		double amountTimeSaved, 
		double startTime,
		boolean isFromTeleport,
		boolean reverseForEnemyControl, 
		double claimPortion)
	{
		BattleStatsAccum bsAccum = new BattleStatsAccum();
		bsAccum.mAccumType = kAccumMoveTimeSaved;
		bsAccum.mStartTime = startTime;
		bsAccum.mEndTime = Q.mBattle.mGameTime;
		bsAccum.mClaimPortion = claimPortion;
		bsAccum.mUnit = unit;
		bsAccum.mAmount = amountTimeSaved;
		bsAccum.mReverseForEnemyControl = reverseForEnemyControl;
		bsAccum.mIsFromTeleport = isFromTeleport;
		return bsAccum;	
	}	
	
	public static BattleStatsAccum getSummonAccum(Unit unit,
		double claimPortion)
	{
		BattleStatsAccum bsAccum = new BattleStatsAccum();
		bsAccum.mAccumType = kAccumSummon;
		bsAccum.mStartTime = Q.mBattle.mGameTime;
		bsAccum.mClaimPortion = claimPortion;
		bsAccum.mUnit = unit;
		return bsAccum;	
	}	
	
	/**
	 * Each case writes slot 0 (raw amount, skipped for diff-sim), slot 1 (value), slot 4 (value
	 * times delay ratio), slot 5 (value times other factor) and slot 6 (value times both factors).
	 * Unit factions index arrays directly and as 1 minus the faction, so they must be 0 or 1.
	 */
	public void applyAccumToEffectOutValues(BattleStatsEffect claimingEffect,
		boolean forDiffSim)
	{
		int claimingEffectFaction = claimingEffect.mFaction;
		
		double[] claimingEffectArray = claimingEffect.mBSArraysByCat[mAccumType][mUnit.mPermFaction];
		
		// Diff-sim mode sends every write to the single diff-sim array instead of the
		// per-category, per-faction array.
		if (forDiffSim)
			claimingEffectArray = claimingEffect.mBSArrayForDiffSim;
		
		double amount = mClaimPortion;
		
		switch (mAccumType)
		{			
			case kAccumHP:
			case kAccumSummon:
			{
				
				if (mAccumType == kAccumSummon)
					amount *= mUnit.mValuerValue[2];
				else
					amount *= mAmount; //Result is in valuer value HP equivalents.
			
				if (!forDiffSim)
					claimingEffectArray[0] += amount;
				
				// Same faction gives a positive value scaled by V.mFriendToEnemyHP, other faction
				// a negative one; e.g. claim 0.5 and mAmount 10 put 5 in slot 0, then -5 or +5
				// times the multiplier in slot 1.
				amount = -amount;
				
				if (claimingEffectFaction == mUnit.mPermFaction)
					amount = -amount * V.mFriendToEnemyHP[mUnit.mPermFaction];
			
				claimingEffectArray[1] += amount;
				
				double deathTime = mUnit.getDeathTimeAfter(mStartTime);
				if (mIsResurrect)
					deathTime = mUnit.getDeathTimeBefore(mStartTime);
				
				// Ratio of the delay weight at this unit's death time to the weight at its
				// faction's average death time, both measured in rounds.
				double delayCmp = Q.mBSBattle.delayMult(deathTime/Q.gm.mRoundTime) / 
						Q.mBSBattle.delayMult(Q.mBSBattle.mAverageDeathTime[mUnit.mPermFaction]/Q.gm.mRoundTime);	
						
				claimingEffectArray[4] += delayCmp*amount;				
							
				double otherCmp = 1.0;
				// Each ratio against a faction average is applied only when its divisor is
				// nonzero; otherwise that factor stays 1.
				if (Q.mBSBattle.mAverageActiveValue[mUnit.mPermFaction] != 0.0)
					otherCmp *= mUnit.mValuerValue[3]/
						Q.mBSBattle.mAverageActiveValue[mUnit.mPermFaction];
					
				if (mUnit.mValuerValue[2] != 0.0 &&
					Q.mBSBattle.mAverageDefPassValue[mUnit.mPermFaction] != 0.0)
					otherCmp /= mUnit.mValuerValue[2]/
						Q.mBSBattle.mAverageDefPassValue[mUnit.mPermFaction];
						
				if (mAccumType == kAccumSummon)
					otherCmp *= Q.gm.mSummoningMult[mUnit.mPermFaction];
					
				claimingEffectArray[5] += otherCmp*amount;
				claimingEffectArray[6] += amount*delayCmp*otherCmp;
				
				if (Double.isNaN(otherCmp) || Double.isInfinite(otherCmp))
				{
					int x = 15;
				}
				
				if (Double.isNaN(delayCmp) || Double.isInfinite(delayCmp))
				{
					int x = 15;
				}
			
			}
			break;
			case kAccumResource:
			{
				amount *= mAmount; //Result is in resource count.
				
				if (!forDiffSim)
					claimingEffectArray[0] += amount;
					
				amount *= mUnit.mResourceValues[mResourceIndex]; //Result is in valuer value HP equivalents.
			
				// Unlike the HP case, a gain for the claimer's own side stays positive, and only a
				// change to the other faction's unit is negated and scaled by that side's
				// multiplier.
				if (claimingEffectFaction != mUnit.mPermFaction)
					amount = -amount * V.mFriendToEnemyHP[1- mUnit.mPermFaction];
			
				claimingEffectArray[1] += amount;
				
				double delayCmp = Q.mBSBattle.delayMult(mStartTime/Q.gm.mRoundTime) / 
					Q.mBSBattle.delayMult(Q.mBSBattle.mAverageDelay/Q.gm.mRoundTime);
					
				claimingEffectArray[4] += delayCmp*amount;
				
				double otherCmp = 1.0;
				
				//Apply hero disable mult when faction 1 reduces a faction 0 unit's resource.
				if (mUnit.mPermFaction == 0 && claimingEffectFaction == 1 && mAmount < 0.0)
					otherCmp *= Q.gm.mHeroDisableMult;
					
				claimingEffectArray[5] += otherCmp*amount;
				claimingEffectArray[6] += amount*delayCmp*otherCmp;					
				
				// Shared resources also pass the raw, unclaimed mAmount to the effect, with the
				// start time.
				if (Q.gm.mResourceDefs.get(mResourceIndex).mIsShared)
					claimingEffect.addSharedResourceGain(mResourceIndex, mUnit.mPermFaction, mAmount, mStartTime);
			}
			break;
			case kAccumStun:
			case kAccumEntangle:
			{
				// Duration in rounds; e.g. 0 to 6 with a round time of 3 gives 2, so claim 0.5 and
				// resistance 1 give 1.0 in slot 0.
				double effectTime = (mEndTime-mStartTime)/Q.gm.mRoundTime;
				amount *= effectTime * mUnit.mResistance;
				
				if (!forDiffSim)
					claimingEffectArray[0] += amount;
					
				amount = -amount;
				
				if (claimingEffectFaction != mUnit.mPermFaction)
					amount = -amount * V.mFriendToEnemyHP[1-mUnit.mPermFaction];
				
				if (mReverseForEnemyControl)
					amount = -amount;
				
				// Linear term plus a delay-shaped term, using per-unit diff-sim values on the
				// second pass and valuer slots otherwise.
				double converted = 0.0;
				if (Q.mBSBattle.mDiffSimIsSecondPass)
				{
					converted = amount*mUnit.mBSUnit.getDiffSimActionActiveValue();
					converted += (1.0-V.delayMult(amount/2.0)) * mUnit.mBSUnit.getDiffSimNonActionActiveValue();	
				}
				else
				{
					converted = amount * mUnit.mValuerValue[3] *
						mUnit.mValuerValue[14];
					converted += (1.0-V.delayMult(amount/2.0)) * mUnit.mValuerValue[3] *
						(1.0-mUnit.mValuerValue[14]-
						 mUnit.mValuerValue[18]);
				}
				
				// Since amount was multiplied by mResistance above, this division removes that
				// factor from the linear part.
				converted /= mUnit.mResistance; //Control resists which is factored into valuer calculation.
				
				claimingEffectArray[1] += converted;
				
				// Delay weight averaged over the effect's whole time range, divided by the weight
				// at the average delay.
				double delayCmp = Q.mBSBattle.delayMultOverTimeRange(mStartTime/Q.gm.mRoundTime, mEndTime/Q.gm.mRoundTime) / 
					Q.mBSBattle.delayMult(Q.mBSBattle.mAverageDelay/Q.gm.mRoundTime);
				
				claimingEffectArray[4] += delayCmp*converted;
				
				double otherConverted = 0.0;
				
				if (Q.mBSBattle.mDiffSimIsSecondPass)
				{
					otherConverted = amount*mUnit.mBSUnit.getDiffSimActionActiveValue();
					otherConverted += (1.0-V.delayMult(amount/2.0)) * mUnit.mBSUnit.getDiffSimNonActionActiveValue();
				}
				else
				{
					// Same as converted except that the delay term uses the duration in rounds,
					// not the signed amount, so otherCmp measures the gap between the two.
					otherConverted = amount * mUnit.mValuerValue[3] *
						mUnit.mValuerValue[14];
					otherConverted += (1.0-Q.mBSBattle.delayMult(effectTime/2.0)) * mUnit.mValuerValue[3] *
						(1.0-mUnit.mValuerValue[14]-
						 mUnit.mValuerValue[18]);
				}
								
				otherConverted /= mUnit.mResistance; //Control resists which is factored into valuer calculation.
				
				double otherCmp = 1.0;
				// With a zero converted value the ratio is left at 1.
				if (converted != 0.0)
					otherCmp = otherConverted/converted;
					
				//Apply hero disable mult when faction 1 affects a faction 0 unit.
				if (mUnit.mPermFaction == 0 && claimingEffectFaction == 1)
					otherCmp *= Q.gm.mHeroDisableMult;
					
				claimingEffectArray[5] += otherCmp*converted;
				claimingEffectArray[6] += converted*delayCmp*otherCmp;					
			}
			break;
			case kAccumControl:
			{
				if (!forDiffSim)
					claimingEffectArray[0] += amount;
				
				amount = -amount;
				
				if (claimingEffectFaction != mUnit.mPermFaction)
					amount = -amount * V.mFriendToEnemyHP[1-mUnit.mPermFaction];
				
				// Keeps only the part of the control ability that is not action, weighted by the
				// ability's valuer slot 7 for the unit's faction.
				amount *= 1.0 - mControlAbility.getActionPortion(mUnit);

				amount *= mControlAbility.getValuerValue(mUnit.mPermFaction)
					[7];
				
				claimingEffectArray[1] += amount; //Unlike StunOrSimilar, just treat as permanent.
				
				double delayCmp = Q.mBSBattle.delayMult(mStartTime/Q.gm.mRoundTime) / 
					Q.mBSBattle.delayMult(Q.mBSBattle.mAverageDelay/Q.gm.mRoundTime);
				
				claimingEffectArray[4] += delayCmp*amount;
				
				double otherCmp = 1.0;					
					
				claimingEffectArray[5] += otherCmp*amount;
				claimingEffectArray[6] += amount*delayCmp*otherCmp;
			}
			break;
			case kAccumMoveTimeSaved:
			{
				// Seconds saved become rounds, e.g. 6 seconds at a round time of 3 with claim 1
				// gives 2, times resistance.
				amount *= mAmount/Q.gm.mRoundTime * mUnit.mResistance; //Result is in rounds over which effect lasts.
				
				if (!forDiffSim)
					claimingEffectArray[0] += amount;
				
				if (claimingEffectFaction != mUnit.mPermFaction)
					amount = -amount * V.mFriendToEnemyHP[1-mUnit.mPermFaction];
				
				if (mReverseForEnemyControl)
					amount = -amount;
				
				amount /= mUnit.mResistance;
				
				// These sign overrides come after the faction and reverse flips, so they decide
				// the final sign: teleports end non-negative, then counter effects force positive
				// values negative.
				if (mIsFromTeleport && amount < 0.0) //Make negative teleport amounts positive.
					amount = -amount;
				
				if (claimingEffect.mIsCounter && amount > 0.0)  //Make positive amounts negative for counter effects.
					amount = -amount;
				
				double converted = 0.0;
				
				if (Q.mBSBattle.mDiffSimIsSecondPass)
					converted = amount*mUnit.mBSUnit.getDiffSimActionActiveValue();
				else
					converted = amount * mUnit.mValuerValue[3] *
						mUnit.mValuerValue[14];
					
				claimingEffectArray[1] += converted;
					
				double delayCmp = Q.mBSBattle.delayMultOverTimeRange(mStartTime/Q.gm.mRoundTime, mEndTime/Q.gm.mRoundTime) /
					Q.mBSBattle.delayMult(Q.mBSBattle.mAverageDelay/Q.gm.mRoundTime);
					
				claimingEffectArray[4] += delayCmp*converted;
				
				double otherCmp = 1.0;
				
				//Apply hero disable mult when faction 1 affects a faction 0 unit.
				if (mUnit.mPermFaction == 0 && claimingEffectFaction == 1)
					otherCmp *= Q.gm.mHeroDisableMult;
					
				claimingEffectArray[5] += otherCmp*converted;
				claimingEffectArray[6] += converted*delayCmp*otherCmp;					
			}
			break;
			case kAccumControlNew:
			{
				// Same flow as the stun branch, but valued by one active-value figure with no
				// delay term, so otherCmp is 1 apart from the hero multiplier.
				double effectTime = (mEndTime-mStartTime)/Q.gm.mRoundTime;
				amount *= effectTime * mUnit.mResistance;
				
				if (!forDiffSim)
					claimingEffectArray[0] += amount;
					
				amount = -amount;
				
				if (claimingEffectFaction != mUnit.mPermFaction)
					amount = -amount * V.mFriendToEnemyHP[1-mUnit.mPermFaction];
				
				if (mReverseForEnemyControl)
					amount = -amount;
				
				double converted = 0.0;
				
				if (Q.mBSBattle.mDiffSimIsSecondPass)
					converted = amount*mUnit.mBSUnit.getDiffSimActiveValue();
				else
					converted = amount * mUnit.mValuerValue[3];
					
				converted /= mUnit.mResistance; //Control resists which is factored into valuer calculation.
				
				claimingEffectArray[1] += converted;
				
				double delayCmp = Q.mBSBattle.delayMultOverTimeRange(
					mStartTime/Q.gm.mRoundTime, mEndTime/Q.gm.mRoundTime) / 
					Q.mBSBattle.delayMult(Q.mBSBattle.mAverageDelay/Q.gm.mRoundTime);
				
				claimingEffectArray[4] += delayCmp*converted;
				
				double otherConverted = 0.0;
				
				if (Q.mBSBattle.mDiffSimIsSecondPass)
					otherConverted = amount*mUnit.mBSUnit.getDiffSimActiveValue();
				else
					otherConverted = amount * mUnit.mValuerValue[3];
								
				otherConverted /= mUnit.mResistance; //Control resists which is factored into valuer calculation.
				
				double otherCmp = 1.0;
				if (converted != 0.0)
					otherCmp = otherConverted/converted;
					
				//Apply hero disable mult when faction 1 affects a faction 0 unit.
				if (mUnit.mPermFaction == 0 && claimingEffectFaction == 1)
					otherCmp *= Q.gm.mHeroDisableMult;
					
				claimingEffectArray[5] += otherCmp*converted;
				claimingEffectArray[6] += converted*delayCmp*otherCmp;	
			}
			break;
		}
							
		// Last impact times only move forward; the ability use is raised too, when present and
		// earlier.
		if (mStartTime > claimingEffect.mLastImpactTime)
		{
			claimingEffect.mLastImpactTime = mStartTime;
			BattleStatsAbilityUse bsAbilityUse = claimingEffect.mBSAbilityUse;
			if (bsAbilityUse != null)
				if (mStartTime > bsAbilityUse.mLastImpactTime)
					bsAbilityUse.mLastImpactTime = mStartTime;
		}
			
		// A zero end time means the record has no end, as the HP, resource, control and summon
		// factories leave it.
		if (mEndTime > 0)
			if (mEndTime > claimingEffect.mLastImpactTime)
			{
				claimingEffect.mLastImpactTime = mEndTime;
				BattleStatsAbilityUse bsAbilityUse = claimingEffect.mBSAbilityUse;
				if (bsAbilityUse != null)
					if (mEndTime > bsAbilityUse.mLastImpactTime)
						bsAbilityUse.mLastImpactTime = mEndTime;
			}
			
		//Scan all stat arrays for invalid values.
		for (int i=0; i<8; i++)
			for (int j=0; j<2; j++)
				for(int k=0; k<23; k++)
				{
					double value = claimingEffect.mBSArraysByCat[i][j][k];
					if (Double.isNaN(value) || Double.isInfinite(value))
					{	
						int x = 15;
					}
				}
	}
	
	/**
	 * Returns claim portion times a per-type value times a delay ratio, with times in rounds. HP
	 * and summon records always give 0.
	 */
	public double getLostRounds(BattleStatsEffect bsEffect, boolean ignoreSharedResourceAccums)
	{
		double startTime = mStartTime/Q.gm.mRoundTime;
		double endTime = mEndTime/Q.gm.mRoundTime;
		double amount = mAmount;
		// Only move-time records hold seconds in mAmount, so only they are converted to rounds
		// here.
		if (mAccumType == BattleStatsAccum.kAccumMoveTimeSaved)
			amount /= Q.gm.mRoundTime;
		
		double lostRounds = mClaimPortion;
		
		switch (mAccumType)
		{
			case kAccumHP:
			case kAccumSummon:
				lostRounds = 0.0; //Don't see HP losses as 'lost rounds.'
				break;
			case kAccumResource:
			{
				// This break leaves the whole switch, so shared resources give 0 when the caller
				// asks to ignore them.
				if (Q.gm.mResourceDefs.get(mResourceIndex).mIsShared &&
					ignoreSharedResourceAccums)
				{
					lostRounds = 0.0;
					break;
				}
				else
					lostRounds *= -amount;
				
				double resourceValue = 0.0;
				if (mUnit.mValuerValue[3] != 0.0 &&
					mUnit.mValuerValue[3] != 0.0)
					resourceValue = mUnit.mResourceValues[mResourceIndex] /
						mUnit.mValuerValue[3];
							
				lostRounds *= resourceValue;
				
				double delayCmp = 1.0;
				// Each delay ratio falls back to 1 when the average-delay weight is zero, so that
				// division is never done.
				if (Q.mBSBattle.delayMult(Q.mBSBattle.mAverageDelay/Q.gm.mRoundTime) != 0.0)
					delayCmp = Q.mBSBattle.delayMult(startTime) /
						Q.mBSBattle.delayMult(Q.mBSBattle.mAverageDelay/Q.gm.mRoundTime);
					
				lostRounds *= delayCmp;
			}
			break;
			case kAccumStun:
			case kAccumEntangle:
			{
				if (mAccumType == BattleStatsAccum.kAccumEntangle)
					lostRounds *= Q.gm.mEntangleMultStill[mUnit.mPermFaction];
					
				double effectTime = (endTime-startTime);
				// Action share of the duration plus a delay-shaped share for the part outside
				// slots 14 and 18 of the valuer values.
				double value = mUnit.mValuerValue[14] * effectTime;
				value += (1.0-Q.mBSBattle.delayMult(effectTime/2.0)) * 
					(1.0-mUnit.mValuerValue[14]-
					 mUnit.mValuerValue[18]);
				
				lostRounds *= value;
				
				double delayCmp = 1.0;
				if (Q.mBSBattle.delayMult(Q.mBSBattle.mAverageDelay/Q.gm.mRoundTime) != 0.0)
					delayCmp = Q.mBSBattle.delayMultOverTimeRange(startTime, endTime) /
						Q.mBSBattle.delayMult(Q.mBSBattle.mAverageDelay/Q.gm.mRoundTime);
				
				lostRounds *= delayCmp;
			}
			break;
			case kAccumControl:
			{
				lostRounds *= 1.0-mControlAbility.getActionPortion(mUnit);
					
				lostRounds *= mControlAbility.getValuerValue(mUnit.mPermFaction)
							[7];
					
				if (mUnit.mValuerValue[3] != 0.0)
					lostRounds /= mUnit.mValuerValue[3];
				
				double delayCmp = 1.0;
				if (Q.mBSBattle.delayMult(Q.mBSBattle.mAverageDelay/Q.gm.mRoundTime) != 0.0)
					delayCmp = Q.mBSBattle.delayMult(startTime) /
						Q.mBSBattle.delayMult(Q.mBSBattle.mAverageDelay/Q.gm.mRoundTime);
					
				lostRounds *= delayCmp;
			}
			break;
			case kAccumMoveTimeSaved:				
			{				
				// A negative move-time amount yields positive lost rounds, weighted by valuer slot
				// 14.
				lostRounds *= -amount * mUnit.mValuerValue[14];
				
				double delayCmp = 1.0;
				if (Q.mBSBattle.delayMult(Q.mBSBattle.mAverageDelay/Q.gm.mRoundTime) != 0.0)
					delayCmp = Q.mBSBattle.delayMultOverTimeRange(startTime, endTime) /
						Q.mBSBattle.delayMult(Q.mBSBattle.mAverageDelay/Q.gm.mRoundTime);
					
				lostRounds *= delayCmp;
			}
			break;
			case kAccumControlNew:
			{
				// New-style control counts the full duration in rounds, with no valuer weighting.
				double effectTime = (endTime-startTime);
				double value = effectTime;
				lostRounds *= value;
				
				double delayCmp = 1.0;
				if (Q.mBSBattle.delayMult(Q.mBSBattle.mAverageDelay/Q.gm.mRoundTime) != 0.0)
					delayCmp = Q.mBSBattle.delayMultOverTimeRange(startTime, endTime) /
						Q.mBSBattle.delayMult(Q.mBSBattle.mAverageDelay/Q.gm.mRoundTime);
				
				lostRounds *= delayCmp;
			}
			break;
		
		}
		
		if (Double.isNaN(lostRounds) || Double.isInfinite(lostRounds))
		{
			int x = 15;
		}
		
		if (lostRounds > 50.0 || lostRounds < -50.0)
		{
			int x = 10;
		}
		
		return lostRounds;
	}
		
	/**
	 * Fields are read in exactly the order serializeWrite writes them; unit and ability are
	 * restored as object pointers through the serializer.
	 */
	@Override
	public void serializeRead(DataInput dataInput, MySerializer mySerializer)
		throws IOException 
	{
		mAccumType = dataInput.readInt();
		mStartTime = dataInput.readDouble();
		mEndTime = dataInput.readDouble();
		mClaimPortion = dataInput.readDouble();
		mUnit = (Unit)mySerializer.readObjectPointer(dataInput);
		mAmount = dataInput.readDouble();
		mControlAbility = (Ability)mySerializer.readObjectPointer(dataInput);
		mResourceIndex = dataInput.readInt();
		mIsResurrect = MySerializer.readBoolean(dataInput);
		mReverseForEnemyControl = MySerializer.readBoolean(dataInput);
	}

	/**
	 * Any change to this field order must be mirrored in serializeRead, or every later value is
	 * read from the wrong position.
	 */
	@Override
	public void serializeWrite(DataOutput dataOutput, MySerializer mySerializer)
		throws IOException 
	{
		dataOutput.writeInt(mAccumType);
		dataOutput.writeDouble(mStartTime);
		dataOutput.writeDouble(mEndTime);
		dataOutput.writeDouble(mClaimPortion);
		mySerializer.writeObjectPointer(dataOutput, mUnit);
		dataOutput.writeDouble(mAmount);
		mySerializer.writeObjectPointer(dataOutput, mControlAbility);
		dataOutput.writeInt(mResourceIndex);
		MySerializer.writeBoolean(dataOutput, mIsResurrect);
		MySerializer.writeBoolean(dataOutput, mReverseForEnemyControl);
	}

}
