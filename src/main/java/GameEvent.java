/*
 * Represents one scheduled battle event: a type code, the game time it is due, and the units,
 * effect, ability, locations and resource slot it acts on. The two-argument constructor takes a
 * fresh ID from Q.mBattle.mNextEventID, events are queued with Q.mBattle.addEvent, and process()
 * dispatches on mEventType. Regen, poison, resource-regen and stat-collection events keep
 * repeating by queuing a new event from inside process(). serializeRead and serializeWrite must
 * handle the fields in the same order.
 */
import java.awt.Point;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

public class GameEvent implements Serializable, MySerializable
{
	/**
	 * Type codes matched by the switch in process(); serializeWrite stores them as plain ints, so
	 * renumbering one changes what saved events mean when read back.
	 */
	public static final int kEventEndEffect = 0;
	public static final int kEventApplyAbility = 1;
	public static final int kEventRegen = 2;
	public static final int kEventPoison = 3;
	public static final int kEventResourceRegen = 4;
	public static final int kEventUnitAction = 5;
	public static final int kEventCooldownDone = 6;
	public static final int kEventCollectStats = 7;
	public static final int kEventTimeLimitReached = 8;
	public static final int kEventEndStun = 9;
	public static final int kEventEndEntangle = 10;
	public static final int kEventTimeLimitClose = 11;

	public static final int kEventDyingSacrificeLife = 12;
	public static final int kEventProcessDelayedDeploy = 13;
	public static final int kEventPauseOnIdle = 14;


	public int mEventType;
	/**
	 * Game time at which the event is due; follow-up events set it by adding a delay to
	 * Q.mBattle.mGameTime.
	 */
	public double mResolveTime;

	public int mID;
	public Effect mEffect;
	public Unit mFromUnit, mToUnit;
	public Point mLocation;
	public Point mTelLocation;
	public Ability mAbility;
	public int mResourceIndex;

	/**
	 * Starts empty, so an event built without chain targets still hands applyAbility a non-null
	 * list.
	 */
	public Vector<Unit> mPreviousChainTargets = new Vector<Unit>();

	public BattleStatsAbilityUse mBSAbilityUse;

	/**
	 * Draws no ID and leaves every field at its default; serializeRead can fill them afterwards.
	 */
	public GameEvent()
	{

	}

	public GameEvent(int eventType, double resolveTime)
	{
		// Post-increment: this event gets the counter's current value, and each constructed event
		// uses up one ID.
		this.mID = Q.mBattle.mNextEventID++;
		this.mEventType = eventType;
		this.mResolveTime = resolveTime;
	}

	public void process()
	{
		int effectIndex;
		GameEvent e;
		// Computed once before the switch; mHP of exactly 0 counts as dead, and a null mToUnit
		// counts as alive.
		boolean toUnitIsDead = (mToUnit != null && mToUnit.mHP <= 0);

		switch(mEventType)
		{
			case kEventEndEffect:
			{
				// The residual is ended only while the effect is still in the target's list, so an
				// effect that was already removed is not ended a second time.
				effectIndex = mToUnit.mResiduals.indexOf(mEffect);
				if(effectIndex >= 0)
				{
					mEffect.endResidual(mToUnit, mFromUnit);
				}
			}
			break;
			case kEventApplyAbility:
			{
				if(toUnitIsDead) break;

				mAbility.applyAbility(mFromUnit, mToUnit, mLocation, this.mTelLocation, this.mPreviousChainTargets, this.mBSAbilityUse);
			}
			break;
			case kEventRegen:
			case kEventPoison:
			{
				effectIndex = mToUnit.mResiduals.indexOf(mEffect);
				// Once the effect has left the residuals, no follow-up event is queued and the
				// tick chain stops.
				if(effectIndex == -1) break;

				// A dead target gets no damage or heal, but the tick still reschedules as long as
				// the effect stays in the residuals.
				if(toUnitIsDead == false)
				{
					float amount = mEffect.mFloats[0];
					if(mEventType == kEventPoison) amount = -amount;
					// Scales a per-round amount to one tick; e.g. poison with mFloats[0] = 10 and
					// mRegenDelay a quarter of mRoundTime gives -10 * 1/4 = -2.5 per tick, or -10
					// per round.
					amount = (float)(amount * Q.gm.mRegenDelay / Q.gm.mRoundTime);
					mToUnit.applyDamageOrHeal(amount, mFromUnit, mEffect);
				}

				// Keeps the effect's next-tick time equal to the resolve time of the event queued
				// below.
				mEffect.mNextEventTime = Q.mBattle.mGameTime + Q.gm.mRegenDelay;
				e = new GameEvent(mEventType, Q.mBattle.mGameTime + Q.gm.mRegenDelay);
				e.mFromUnit = mFromUnit;
				e.mToUnit = mToUnit;
				e.mEffect = mEffect;
				Q.mBattle.addEvent(e);
			}
			break;
			case kEventResourceRegen:
			{
				effectIndex = mToUnit.mResiduals.indexOf(mEffect);
				if(effectIndex == -1) break;

				if(toUnitIsDead == false)
				{
					// Same per-tick scaling as regen, but never negated; e.g. 8 per round with
					// four ticks per round gives 2 per tick.
					float amount = (float)(mEffect.mFloats[0] * Q.gm.mRegenDelay / Q.gm.mRoundTime);
					mToUnit.adjustResource(mResourceIndex, amount, mEffect, false);
				}

				mEffect.mNextEventTime = Q.mBattle.mGameTime + Q.gm.mRegenDelay;
				e = new GameEvent(GameEvent.kEventResourceRegen, Q.mBattle.mGameTime + Q.gm.mRegenDelay);
				e.mFromUnit = mFromUnit;
				e.mToUnit = mToUnit;
				e.mEffect = mEffect;
				// Carried forward so every tick adjusts the same resource slot.
				e.mResourceIndex = this.mResourceIndex;
				Q.mBattle.addEvent(e);
			}
			break;
			case kEventUnitAction:
			{
				//attacks and stuff
				if(toUnitIsDead == false)
				{
					mToUnit.unitAction();
				}
			}
			break;
			case kEventCooldownDone:
			{
				if(toUnitIsDead == false)
				{
					// Ability buttons are refreshed only when the unit whose cooldown ended is the
					// selected one.
					if(mFromUnit == Q.mBattle.mSelectedUnit)
					{
						Q.mWindowQuest.updateAbilityButtonStates();
					}

					mFromUnit.updateAbilitiesReady();
				}
			}
			break;
			case kEventCollectStats:
			{
				// The next collection is queued one round ahead before collecting, so stats are
				// gathered every mRoundTime.
				GameEvent e2 = new GameEvent(GameEvent.kEventCollectStats, Q.mBattle.mGameTime + Q.gm.mRoundTime);
				Q.mBattle.addEvent(e2);

				Q.mBattle.collectCurrentResourcesStats();
			}
			break;
			case kEventTimeLimitReached:
			{
				Q.mBattle.checkEndQuest();
			}
			break;
			case kEventTimeLimitClose:
			{
				// Truncated to whole seconds; e.g. mTimeLimit 20, mRoundTime 30, mGameTime 540 and
				// mOneSecond 1 give (600 - 540) / 1 = 60.
				int secondsRemaining = (int)((Q.gm.mTimeLimit * Q.gm.mRoundTime - Q.mBattle.mGameTime) / Q.gm.mOneSecond);

				Q.mGame.confirmBox(0, "Time Is Almost Up!", "The time limit has almost expired.  You need to end the battle quickly if you want to win.  " + secondsRemaining + " seconds remaining." , "OK", null);
			}
			break;
			case kEventEndStun:
			{
				if(toUnitIsDead == false)
				{
					mToUnit.endStun(mEffect, this);
				}
			}
			break;
			case kEventEndEntangle:
			{
				if(toUnitIsDead == false)
				{
					mToUnit.endEntangle(mEffect, this);
				}
			}
			break;

			case kEventDyingSacrificeLife:
			{
				// Runs without the dead check used by other cases; the auto-sacrifice step always
				// runs before unitDied.
				mToUnit.maybeAutoSacrificeLife();
				mToUnit.unitDied(mFromUnit, mEffect, false);
			}
			break;
			case kEventProcessDelayedDeploy:
			{
				Q.mBattle.processDelayedDeploy(0.0);
			}
			break;
			case kEventPauseOnIdle:
			{
				Q.mWindowQuest.setErrorText(mToUnit.getName() + " is idle and has no orders.", Q.kLargeFont);
				Q.mBattle.pauseAndTempDontAllowUnpause();
			}
			break;
		}
	}

	@Override
	public void serializeRead(DataInput input, MySerializer serializer) throws IOException
	{
		// Reads in exactly the order serializeWrite writes; any new field must go in the same
		// position in both methods.
		mID = input.readInt();
		mEventType = input.readInt();
		mResolveTime = input.readDouble();
		mEffect = (Effect)serializer.readObjectPointer(input);
		mFromUnit = (Unit)serializer.readObjectPointer(input);
		mToUnit = (Unit)serializer.readObjectPointer(input);
		mLocation = MySerializer.readPoint(input);
		mTelLocation = MySerializer.readPoint(input);
		mAbility = (Ability)serializer.readObjectPointer(input);
		mResourceIndex = input.readInt();
		mPreviousChainTargets = serializer.readObjectList(input, new Unit());
		mBSAbilityUse = (BattleStatsAbilityUse)serializer.readObjectPointer(input);
	}

	@Override
	public void serializeWrite(DataOutput output, MySerializer serializer) throws IOException
	{
		output.writeInt(mID);
		output.writeInt(mEventType);
		output.writeDouble(mResolveTime);
		serializer.writeObjectPointer(output, mEffect);
		serializer.writeObjectPointer(output, mFromUnit);
		serializer.writeObjectPointer(output, mToUnit);
		MySerializer.writePoint(output, mLocation);
		MySerializer.writePoint(output, mTelLocation);
		serializer.writeObjectPointer(output, mAbility);
		output.writeInt(mResourceIndex);
		serializer.writeObjectList(output, mPreviousChainTargets);
		serializer.writeObjectPointer(output, mBSAbilityUse);
	}
}
