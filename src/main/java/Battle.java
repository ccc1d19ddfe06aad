import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

public class Battle implements Serializable, MySerializable
{
	//constants
	public static final int kPlayerHeroIndex = 0;
	/**
	 * The stats indices 0 and 1 equal factions 0 and 1, so they also index the two-wide
	 * per-faction arrays.
	 */
	public static final int kEnemyIndex = 1;
	public static final int kPlayerSummonIndex = 2;
	/**
	 * These index the second dimension of mNumDeaths.
	 */
	public static final int kNumDeathsIncludeSummonings = 0;
	public static final int kNumDeathsNotIncludeSummonings = 1;
	public static final int kMaxRecycledBattleAbilities = 12;

	//member variables
	public Map mMap;
	public double mGameTime;
	public Vector<Unit> mUnits = new Vector<Unit>();
	public Vector<Unit> mPlayerUnits = new Vector<Unit>();
	public Vector<Unit> mEnemyUnits = new Vector<Unit>();
	public Vector<Unit> mHeroUnits = new Vector<Unit>();
	public Vector<Ability> mBattleAbilities = new Vector<Ability>();
	public Vector<Ability> mRecycledBattleAbilities = new Vector<Ability>();
	public Vector<GameEvent> mEventQueue = new Vector<GameEvent>();
	public Vector<AnimInProgress> mAnimsInProgress = new Vector<AnimInProgress>();
	public Unit mSelectedUnit;
	public float mGameSpeed;
	public int mGameSpeedFactor;
	public boolean mPlacingHeroes;
	public Quest mQuest;
	public Unit mPreResSelectedUnit;
	public boolean mQuestDone;//this should be true when the quest is done both for completion and failure
	public boolean mQuestFailed;//this should be true if and only if the quest was failed
	public boolean mDoProcessEndQuest;
	public boolean mTimeLimitReached;
	public UnitAI mUnitAI;
	public boolean mViewingQuest;

	//delayed deploy
	public Vector<Unit> mDelayedDeployUnits = new Vector<Unit>();
	public double mDeployAdjustedValueAccum;//ranges from 0 to the adjusted value of the next guy you'd want to deploy
	public double mLastDeployAccumTime;//should be set to 0 when the quest is initialized, so that when the first monster is killed, it doesn't get a huge amount accumulated
	public boolean mShowDelayedDeployUnits;//doesn't affect gameplay, but if set, then the player will see units coming in from the side
	public GameEvent mProcessDelayedDeployEvent;
	public double mScoreAdjustedValueWorth;

	//variables used to communicate data between code chunks
	public String mWindowQuestCompletedTitle;
	public String mWindowQuestCompletedMessage;
	public ColoredString mWindowQuestCompletedExtraColoredMessage;
	public int mNextOrderPathOffset[];

	//otherwise
	public boolean mPaused;
	public long mNoUnpauseEndTime;//allows the game to update the time after an unpause, but not unpause again, used to allow time for the player to read what was paused about
	public double mLastPauseOnIdleTime;
	public Ability mAbilityBeingTargetted;
	public boolean mGettingTeleportTarget;//non-standard targetting for ability
	public Unit mResurrectionTarget;
	public Point mAbilityTargetLoc;
	public Unit mAbilityTargetUnit;
	public boolean mIsAutoQuest;

	//temporary variables, not serialized
	public Vector<Effect> mTempDamageAdjustClaimingEffects;
	public Vector<Float> mTempDamageAdjustClaimingAmounts;

	public double[] mDamageConcentrationTotal;
	public double[] mDamageTotal;
	/**
	 * Indexed [faction][resource index], sized to the resource definitions at quest start.
	 */
	public double[][] mCurrentResourcesCumulative;
	public int[] mCurrentResourcesCollectionInstances;
	/**
	 * Indexed [faction][kNumDeathsIncludeSummonings or kNumDeathsNotIncludeSummonings].
	 */
	public double[][] mNumDeaths;
	public int mNextEventID;
	public BattleStatsBattle mBSBattle;



	public void Battle()
	{
	}

	public void initQuest(Quest quest)
	{
		mQuest = quest;
		mUnits.clear();
		mPlayerUnits.clear();
		mEnemyUnits.clear();
		mHeroUnits.clear();
		mBattleAbilities.clear();
		mRecycledBattleAbilities.clear();
		mAnimsInProgress.clear();
		mEventQueue.clear();
		mDelayedDeployUnits.clear();
		mDeployAdjustedValueAccum = 0;
		mLastDeployAccumTime = 0;
		mShowDelayedDeployUnits = false;
		mProcessDelayedDeployEvent = null;
		mScoreAdjustedValueWorth = 0;
		mSelectedUnit = null;
		mNextOrderPathOffset = new int[2];
		mBSBattle = new BattleStatsBattle();
		Q.mBSBattle = mBSBattle;

		//init battle stuff
		mMap = new Map();
		mMap.initMap(mQuest.mMapTerrain);
		mGameTime = 0;
		mUnitAI = new UnitAI();

		//create the units
		maybeResetUsedAndBuyableCatEvenDist();
		// Even-distribution state is reset before monsters and heroes draw random abilities, so
		// their draws use fresh weights.
		spawnQuestMonsters(mQuest, Q.hp.mCurrentDifficultyPercent);
		createHeroUnits();
		// Battle abilities are drawn after the heroes exist, since readiness and duplicate checks
		// go through mHeroUnits.
		addStartingBattleAbilities();
		mDamageConcentrationTotal = new double[2];
		mDamageTotal = new double[2];
		mCurrentResourcesCumulative = new double[2][Q.gm.mResourceDefs.size()];
		mCurrentResourcesCollectionInstances = new int[2];
		mNumDeaths = new double[2][2];
		GameEvent event = new GameEvent(7, mGameTime);
		addEvent(event);

		//set the time limit event
		event = new GameEvent(8, Q.gm.mTimeLimit*Q.gm.mRoundTime);
		addEvent(event);
		// Scheduled earlier than the time limit by mTimeLimitFlashRoundsRemaining rounds. Example:
		// a 30-round limit with 5 flash rounds gives round 25.
		event = new GameEvent(11, (Q.gm.mTimeLimit - Q.gm.mTimeLimitFlashRoundsRemaining)*Q.gm.mRoundTime);
		addEvent(event);

		//go into place heroes mode
		mPlacingHeroes = true;
		mMap.updateHeroesPlaceable();
		// There must be at least one fighting hero, since player units here are only the heroes
		// just created.
		selectUnit(mPlayerUnits.get(0));
		mQuestDone = false;
		mDoProcessEndQuest = false;
		mAbilityBeingTargetted = null;
		mGettingTeleportTarget = false;
		Q.mGame.mWindowResurrect= null;
		mPreResSelectedUnit = null;
		mResurrectionTarget = null;
		mAbilityTargetLoc = null;
		mAbilityTargetUnit = null;
		// Set far below any reachable game time, so no pause on idle reads as recent.
		mLastPauseOnIdleTime = -4.4942328371557893E307;
		// Battles start paused; time also stays stopped while heroes are being placed.
		mPaused = true;

		mGameSpeed = 1.0f;
		mGameSpeedFactor = -1;

		Q.mWindowQuest = new WindowQuest();
		Q.mWindowQuest.mUIUnitGroupsGroup.updateAbilityButtonRows();
	}

	public void initViewQuest(Quest quest)
	{
		mQuest = quest;
		mUnits.clear();
		mPlayerUnits.clear();
		mEnemyUnits.clear();
		mHeroUnits.clear();
		mBattleAbilities.clear();
		mRecycledBattleAbilities.clear();
		mAnimsInProgress.clear();
		mEventQueue.clear();

		//reset delay deploy stuff
		mDelayedDeployUnits.clear();
		mDeployAdjustedValueAccum = 0;
		mLastDeployAccumTime = 0;
		mShowDelayedDeployUnits = false;
		// Viewing draws no heroes or battle abilities, and shows delayed-deploy ghosts whenever
		// delayed deploy is on.
		if(Q.gm.mDelayedDeployOn)
		{
			mShowDelayedDeployUnits = true;
		}
		mProcessDelayedDeployEvent = null;
		mScoreAdjustedValueWorth = 0;

		mSelectedUnit = null;
		mNextOrderPathOffset = new int[2];
		mBSBattle = new BattleStatsBattle();
		Q.mBSBattle = mBSBattle;

		//init battle stuff
		mMap = new Map();
		mMap.initMap(mQuest.mMapTerrain);
		mGameTime = 0;
		mUnitAI = new UnitAI();

		//create the units
		spawnQuestMonsters(mQuest, Q.hp.mCurrentDifficultyPercent);
		mDamageConcentrationTotal = new double[2];
		mDamageTotal = new double[2];
		mCurrentResourcesCumulative = new double[2][Q.gm.mResourceDefs.size()];
		mCurrentResourcesCollectionInstances = new int[2];
		mNumDeaths = new double[2][2];

		//don't place heroes when only viewing
		mPlacingHeroes = false;
		mMap.updateHeroesPlaceable();
		// Nothing is selected while viewing, so no hero path or range is drawn.
		selectUnit(null);
		mQuestDone = false;
		mDoProcessEndQuest = false;
		mAbilityBeingTargetted = null;
		mGettingTeleportTarget = false;
		Q.mGame.mWindowResurrect= null;
		mPreResSelectedUnit = null;
		mResurrectionTarget = null;
		mAbilityTargetLoc = null;
		mAbilityTargetUnit = null;
		mLastPauseOnIdleTime = -4.4942328371557893E307;
		mPaused = true;

		mGameSpeed = 1.0f;
		mGameSpeedFactor = -1;

		Q.mWindowQuest = new WindowQuest();
	}

	public void resumeQuest()
	{
		//reset some stuff
		mPaused = true;
		// A loaded battle always resumes paused with a freshly built quest window.
		Q.mWindowQuest = new WindowQuest();

		closeWindowResurrect();

		checkIfAllHeroesPlaced();
	}

	public void updateBattle(int timePassed)
	{
		// End-of-quest work is deferred to here, so it runs from the update loop and not inside
		// event processing.
		if(mDoProcessEndQuest)
		{
			mDoProcessEndQuest = false;
			processEndQuest();
		}

		double timeToPass = (double)timePassed;
		timeToPass *= mGameSpeed;
		// Fast battle replaces the speed-scaled time with a fixed step per frame; a paused state
		// still wins below.
		if(Q.mGame.mFastBattle) timeToPass = Q.gm.mFastBattleTimePerFrame;
		if(dontAdvanceTime()) timeToPass = 0.0;
		if(timeToPass > 0.0)
		{
			Q.mBattle.processEvents(timeToPass);
			for(int i=0; i<mUnits.size(); i++)
			{
				mUnits.get(i).updateRotation(timeToPass);
			}
		}

		//print out in-range yellow message
		if(Q.hp.mShowRangeMessage)
		{
			// The tip shows at most once, only for a placed player unit with a ranged weapon and
			// no other targeting active.
			if(mSelectedUnit!=null && mSelectedUnit.mPermFaction==0 && !mPlacingHeroes && Q.mGame.mWindowResurrect==null && mAbilityBeingTargetted==null && mSelectedUnit.mEquipped!=null && mSelectedUnit.mEquipped.mFloats[4]>0 && mSelectedUnit.mPosX>=0){
				String title = "In Range Highlighted Yellow";
				String message = "Notice how some spaces near the character you have selected are highlighted yellow.  These spaces are "
									+"in range of your character's current weapon ("+mSelectedUnit.mEquipped.getName()+")";
				Q.mGame.confirmBox(0, title, message, "OK", null);
				Q.hp.mShowRangeMessage = false;
			}
		}
	}

	public void processEvents(double timeToPass)
	{
		double newGameTime = Q.mBattle.mGameTime + timeToPass;

		while(mEventQueue.size() > 0)
		{
			GameEvent currentEvent = mEventQueue.get(0);
			if(currentEvent.mResolveTime > newGameTime) break;

			// Game time is moved to each event's own resolve time before it runs, so events it
			// schedules are timed from that moment. Events it schedules at or before newGameTime
			// are run in this same call, because the head is re-read each pass.
			Q.mBattle.mGameTime = currentEvent.mResolveTime;

			mEventQueue.remove(0);
			currentEvent.process();

			//processing an event might have paused the game
			if(dontAdvanceTime()) return;
		}
		// Reached only when no event stopped time. Events at exactly newGameTime have already run,
		// since only later ones break the loop.
		Q.mBattle.mGameTime = newGameTime;
	}

	//adds an event to the queue that was just created
	public void addEvent(GameEvent newEvent)
	{
		addEvent(newEvent, false);
	}
	public void addEvent(GameEvent newEvent, boolean tendLate)
	{
		//optimization: if this is the first element, then simply insert it and return
		if(mEventQueue.size() == 0){
			mEventQueue.add(newEvent);
			return;
		}

		//binary search the queue for the location the new event belongs
		int fromIndex = 0;
		int toIndex = mEventQueue.size()-1;
		int middleIndex = 0;
		int compare = 0;
		while(true)
		{
			// Binary search over a queue kept sorted by ascending mResolveTime. Example: times
			// [10,20,30], new event 25. Middle 1 (20 < 25) gives from = 2. Then from == to at 30 >
			// 25 gives compare -1, so the event is inserted at index 2, giving [10,20,25,30].
			middleIndex = fromIndex + ((toIndex-fromIndex)/2);
			GameEvent testEvent = mEventQueue.get(middleIndex);

			//1 means the event in the list comes before the new event
			//-1 means the new event goes before the event in the list
			compare = 0;
			if(testEvent.mResolveTime < newEvent.mResolveTime){
				compare = 1;
			}
			else if(testEvent.mResolveTime == newEvent.mResolveTime){
				// On equal times, tendLate puts the new event after all existing events with that
				// time, and otherwise before them. This decides which of two same-time events
				// processEvents runs first.
				if(tendLate) compare = 1;//if the test event is the same, then say that the new element goes later
				else compare = -1;//favor putting it early
			}
			else{
				compare = -1;
			}

			// With two candidates left and the new event belonging before the lower one, it goes
			// exactly at fromIndex, since everything below fromIndex is already known to come
			// earlier.
			if(fromIndex + 1 == toIndex && compare == -1){
				mEventQueue.insertElementAt(newEvent, middleIndex);
				return;
			}

			//check for finished
			if(fromIndex == toIndex) break;

			if(compare == -1){
				// Each branch moves a bound past middleIndex, and the two-candidate case is
				// handled above, so fromIndex never passes toIndex and the loop ends at fromIndex
				// == toIndex.
				toIndex = middleIndex - 1;
			}
			else{
				fromIndex = middleIndex + 1;
			}
		}
		//at this point we've found the correct element to insert the event at
		if(compare == 1)//if we need it to be after this element location, then increment the index
		{
			middleIndex++;
		}
		mEventQueue.insertElementAt(newEvent, middleIndex);
	}

	//removes an event from the event queue without destroying it, so it can still be referenced
	public void removeEvent(GameEvent event)
	{
		if(event == null) return;
		int index = mEventQueue.indexOf(event);
		if(index == -1) return;
		mEventQueue.remove(index);
	}

	public boolean dontAdvanceTime()
	{
		// Time stops while paused, placing heroes, finished, or while a popup or the resurrect
		// window is open.
		return (mPaused || mPlacingHeroes || mQuestDone || Q.mGame.mWindowPopup!=null || Q.mGame.mWindowResurrect!=null);
	}

	public int getLevelForRandomAbilities()
	{
		//number of quests done, result will be 1 for the first quest in the list
		int questIndex = Q.hp.mQuestList.indexOf(mQuest);
		int level = questIndex+1;
		// A quest not found in the list uses the party level instead.
		if(questIndex==-1) level = Q.hp.mLevel;
		return level;
	}

	public void maybeResetUsedAndBuyableCatEvenDist()
	{
		for(BuyableType buyableType: Q.gm.mBuyableTypes)
		{
			if(buyableType.mBattleAbilitiesAvailable>0 || buyableType.mRandomAbilities)
			{
				Q.hp.resetUsedAndBuyableCatEvenDist(buyableType);
			}
		}
	}

	public void addStartingBattleAbilities()
	{
		for(BuyableType buyableType: Q.gm.mBuyableTypes)
		{
			if(buyableType.mBattleAbilitiesAvailable>0){
				for(int i=0; i<buyableType.mBattleAbilitiesAvailable; i++){
					boolean success = addRandomBattleAbility(buyableType);
					// The first failed draw ends filling for that type, since a later draw would
					// find no candidate either.
					if(success==false) break;
				}
			}
		}

		//mark the starting abilities with the starting slot time value
		for(Ability ability: mBattleAbilities)
		{
			// A large negative value puts starting abilities before any System.currentTimeMillis
			// value, which is what newly drawn ones get.
			ability.mRealTimeAbilityAdded = -2305843009213693951L;
		}

		//if in the middle of combat, update the display of the abilities
		if(Q.mWindowQuest != null && Q.mWindowQuest.mUIBattleAbilitiesGroup != null)
		{
			Q.mWindowQuest.mUIBattleAbilitiesGroup.updateForAbilitiesListChange();
		}
	}

	public void recycleBattleAbility(Ability ability, Unit unit)
	{
		boolean needDescReset = false;

		// The unit records the ability as used even when it was already removed below, so a
		// repeated recycle still counts.
		unit.mUsedRecycledAbilities.add(ability);
		BuyableType buyableType = ability.mInsideBuyable.mBuyableTemplate.mBuyableType;

		if(buyableType.mIgnoreRecycledUnusedForEvenDist) Q.hp.setUsedForAbility(ability);

		//remove the ability
		int removedAbilityIndex = mBattleAbilities.indexOf(ability);
		if(removedAbilityIndex==-1) return;//the ability was already removed

		//track recycled abilities
		mBattleAbilities.remove(removedAbilityIndex);
		addRecycledBattleAbility(ability);

		//replace the ability
		int numberToReplace = 1;

		// At most one other battle ability of the same type is also removed (the break below), so
		// one or two replacements are drawn.
		for(int i=0; i<mBattleAbilities.size(); i++){
			Ability tempAbility = mBattleAbilities.get(i);
			BuyableType tempBuyableType = tempAbility.mInsideBuyable.mBuyableTemplate.mBuyableType;
			if(tempBuyableType != buyableType) continue;

			//check for needing to update the ability description
			if(Q.mWindowQuest!=null && Q.mWindowQuest.mDescAbility==tempAbility){
				needDescReset = true;
			}

			//remove this one too
			mBattleAbilities.remove(i);
			//if even dist, it must not have been used, and must not be the one calling the recycle, remove it to retain the most number of ability sets
			if(tempAbility != ability && (buyableType.mBuyableCatEvenDist || buyableType.mGenericOrNotEvenDist) && buyableType.mIgnoreRecycledUnusedForEvenDist){
				Q.hp.reverseUpdateCatWeightsForRecycledRandomBuyable(tempAbility);
			}
			numberToReplace++;
			break;
		}

		//replace as many abilities as were removed
		//note that if replacing more than one, some stuff may get replaced that you'd want to retain
		if(buyableType.mIgnoreRecycledUnusedForEvenDist) Q.hp.updateTempUsedBuyables(buyableType);
		for(int i=0; i<numberToReplace; i++){
			addRandomBattleAbility(buyableType);
		}

		//update resource use stuff
		for(Unit heroUnit: mHeroUnits){
			heroUnit.updateUsesResource();
		}


		//update the display stuff
		if(Q.mWindowQuest==null) return;//we're only doing display stuff down here

		//update description
		if(needDescReset){
			Q.mWindowQuest.setDefaultDesc();
		}

		//update battle ability stuff
		if(Q.mWindowQuest.mUIBattleAbilitiesGroup != null)
		{
			Q.mWindowQuest.mUIBattleAbilitiesGroup.updateForAbilitiesListChange();
		}

	}

	public void addRecycledBattleAbility(Ability ability)
	{
		//set that it's not on cooldown
		ability.mCooldownEndTime = 0;
		mRecycledBattleAbilities.add(ability);
		// Keeps only the newest 12 recycled abilities, dropping the oldest from the front.
		while(mRecycledBattleAbilities.size() > kMaxRecycledBattleAbilities)
		{
			mRecycledBattleAbilities.remove(0);
		}
	}

	public boolean addRandomBattleAbility(BuyableType buyableType)
	{
		int level = getLevelForRandomAbilities();
		BuyableT buyableT = getRandomAbilityBuyable(buyableType, null, level);

		if(buyableT == null){
			return false;
		}

		Buyable buyable = buyableT.generateBuyable();
		Ability ability = buyable.mAbility;
		ability.mRealTimeAbilityAdded = System.currentTimeMillis();
		ability.maybeAdjustByFactionMult(0);
		//add a cooldown if exists
		ability.mCooldownEndTime = 0;
		if(ability.mFloats[0]>0)
		{
			ability.startCooldown(null);
		}
		// Uses are taken from the float field, truncated toward zero.
		ability.mUsesRemaining = (int)ability.mFloats[3];

		mBattleAbilities.add(ability);
		// A newly added ability never triggers a ready pause, because pauseOnReady is false here.
		updateBattleAbilityReady(mBattleAbilities.size()-1, false);

		if(buyableType.mIgnoreRecycledUnusedForEvenDist) Q.hp.updateTempUsedBuyablesForAbility(ability);

		return true;
	}

	public BuyableT getRandomAbilityBuyable(BuyableType buyableType, HeroClass heroClass, int level)
	{
		//set the hero class to null if it matters not for buyables
		if(buyableType.mBuyablesByHeroClass==false) heroClass = null;

		//get a buyable
		int genericOrNot;
		BuyableCat buyableCat;
		boolean maybePickUnused;
		boolean setUsed;
		BuyableT newBuyableTemplate;

		//keep picking until a non-duplicate is found
		do{
			// Pick order: try an even-distribution category or generic/hero-class group,
			// preferring unused entries in it. If nothing unused is there, try any unused entry.
			// Otherwise take any non-duplicate. The outer loop redraws until the pick is not a
			// duplicate.
			genericOrNot = -1;
			maybePickUnused = false;
			buyableCat = null;
			boolean applyCat = false;

			if(buyableType.mBuyableCatEvenDist){
				buyableCat = Q.hp.getRandomBuyableCat(buyableType, heroClass);
				if(existNonDuplicateRandomAbilityBuyables(buyableType, heroClass, buyableCat, -1, level, true)){
					applyCat = true;
					if(existUnusedRandomAbilityBuyables(buyableType, heroClass, buyableCat, -1, level, true)){
						maybePickUnused = true;
					}
				}
			}
			else if(buyableType.mGenericOrNotEvenDist){
				genericOrNot = Q.hp.getRandomGenericOrNot(buyableType, heroClass);
				if(existNonDuplicateRandomAbilityBuyables(buyableType, heroClass, null, genericOrNot, level, true)){
					if(existUnusedRandomAbilityBuyables(buyableType, heroClass, null, genericOrNot, level, true)){
						maybePickUnused = true;
					}
				}
				else{
					genericOrNot = -1;
				}
			}

			//if there is an unused ability available, then select it
			if(maybePickUnused==false){
				// An unused entry anywhere overrides the category or group choice, so unused
				// abilities are favored over the even distribution.
				if(existUnusedRandomAbilityBuyables(buyableType, heroClass, null, -1, level, false)){
					maybePickUnused = true;
					applyCat = false;
					genericOrNot = -1;
				}
			}

			//if we haven't yet found one, then just choose anything that isn't a duplicate
			if(applyCat==false && genericOrNot==-1){
				// Returning null here is the only way out when every candidate is a duplicate.
				// Callers treat null as no ability available.
				if(existNonDuplicateRandomAbilityBuyables(buyableType, heroClass, null, -1, level, false)==false){
					return null;
				}
			}

			setUsed = !buyableType.mIgnoreRecycledUnusedForEvenDist;
			newBuyableTemplate = getRandomAbilityBuyableInside(buyableType, heroClass, buyableCat, applyCat, genericOrNot, level, maybePickUnused, setUsed);

			//check that this is not a duplicate for the character
			boolean foundDuplicate = false;
			// Duplicates are matched by visible name, not by template. Battle-ability types are
			// compared with the shared battle abilities, and the others with heroes' random
			// abilities.
			if(buyableType.mBattleAbilitiesAvailable>0){
				for(Ability ability: mBattleAbilities){
					BuyableT oldBuyableT = ability.mInsideBuyable.mBuyableTemplate;
					if(oldBuyableT.mVisibleName.equals(newBuyableTemplate.mVisibleName))
					{
						foundDuplicate = true;
						break;
					}
				}
			}
			else{
				//check that this is not a duplicate for the character or across classes
				for(Unit heroUnit: mHeroUnits){
					// Heroes of other classes are skipped unless duplicates across classes are
					// forbidden.
					if(heroUnit.mHeroClass != heroClass && buyableType.mNoDuplicatesBetweenHeroClasses==false) continue;

					for(Ability ability: heroUnit.mRandomAbilities){
						BuyableT oldBuyableT = ability.mInsideBuyable.mBuyableTemplate;
						if(oldBuyableT.mVisibleName.equals(newBuyableTemplate.mVisibleName)){
							foundDuplicate = true;
							break;
						}
					}

					if(foundDuplicate) break;
				}
			}

			if(foundDuplicate==false) break;
		}while(true);

		//update that the category was used to select a new buyable
		if(buyableType.mBuyableCatEvenDist){
			// Category weights are updated only for an accepted pick, never for a pick rejected as
			// a duplicate.
			Q.hp.updateCatWeightsForNewRandomBuyable(buyableType, buyableCat, -1, heroClass);
		}
		else if(buyableType.mGenericOrNotEvenDist){
			Q.hp.updateCatWeightsForNewRandomBuyable(buyableType, null, newBuyableTemplate.mHeroClass == null ? 0 : 1, heroClass);
		}
		return newBuyableTemplate;
	}
	public BuyableT getRandomAbilityBuyableInside(BuyableType buyableType, HeroClass heroClass, BuyableCat buyableCat, boolean useBuyableCat, int genericOrNot, int level, boolean maybePickUnused, boolean setUsed)
	{
		Vector<BuyableT> buyablesT = buyableType.mBuyablesT;
		if(buyableType.mBalanceIsPerHeroArmor) buyablesT = buyableType.getFirstHeroArmorBuyablesT();

		boolean onlyPickUnused = false;
		if(maybePickUnused){
			if(useBuyableCat){
				onlyPickUnused = existUnusedRandomAbilityBuyables(buyableType, heroClass, buyableCat, -1, level, true);
			}
			else if(genericOrNot!=-1){
				onlyPickUnused = existUnusedRandomAbilityBuyables(buyableType, heroClass, null, genericOrNot, level, false);
			}
			else{
				onlyPickUnused = existUnusedRandomAbilityBuyables(buyableType, heroClass, null, -1, level, false);
			}
		}

		//get the static index for whether or not we count used buyables by hero class
		int heroClassIndex = 0;
		// Used flags are shared across classes at slot 0 unless both by-class flags are set. In
		// that case heroClass must be non-null.
		if(buyableType.mBuyablesByHeroClass && buyableType.mUsedBuyablesByHeroClass){
			heroClassIndex = heroClass.mIndex;
		}

		//load up the weights
		double[] weights = new double[buyablesT.size()];
		// Weights are indexed by position in buyablesT, and filtered entries stay at 0. The picked
		// index then addresses the same list and the same slot of the used-flag tables, so the
		// list order must match those tables.
		for(int j=0; j<buyablesT.size(); j++)
		{
			BuyableT buyableT = buyablesT.get(j);

			//skip mismatched buyable cats if necessary
			if(useBuyableCat && buyableT.mBuyableCat != buyableCat) continue;

			//filter generic or hero class buyables
			if(genericOrNot==0 && buyableT.mHeroClass!=null) continue;
			if(genericOrNot==1 && buyableT.mHeroClass==null) continue;

			//check for needing to match buyable hero class
			if(buyableType.mBuyablesByHeroClass && heroClass!=buyableT.mHeroClass && buyableT.mHeroClass!=null) continue;//if this is a hero class buyable

			//check for level unlock
			if(buyableT.unlockedAtLevel(level)==false) continue;

			if(onlyPickUnused && (Q.hp.mUsedBuyables[buyableType.mIndex][heroClassIndex][j] || Q.hp.mTempUsedBuyables[buyableType.mIndex][heroClassIndex][j])) continue;

			weights[j] = buyableT.mCommonness;
		}

		int pickedIndex = Main.randomWeighted(weights);
		// A negative index means no entry had a positive weight.
		if(pickedIndex<0) return null;

		//set that it's used
		if(setUsed)
		{
			Q.hp.mUsedBuyables[buyableType.mIndex][heroClassIndex][pickedIndex] = true;

			//reset all of those buyable to not used if you've used them all
			if(buyableType.mResetUsedBuyablesAfterUsedAll){
				Q.hp.resetUsedBuyablesIfUsedAll(buyableType);
			}
		}

		return buyablesT.get(pickedIndex);
	}

	public boolean existNonDuplicateRandomAbilityBuyables(BuyableType buyableType, HeroClass heroClass, BuyableCat buyableCat, int genericOrNot, int levelForUnlockTest, boolean useBuyableCat)
	{
		//find the buyables list to check
		Vector<BuyableT> buyablesT = buyableType.mBuyablesT;
		// These filters mirror getRandomAbilityBuyableInside, so the existence checks and the pick
		// have to stay in step or the pick loop can be sent after entries it can never draw.
		if(buyableType.mBalanceIsPerHeroArmor) buyablesT = buyableType.getFirstHeroArmorBuyablesT();

		//check if any of the buyables could apply that aren't already chosen for this character or for others
		for(BuyableT buyableT: buyablesT)
		{
			//skip mismatched buyable cats if necessary
			if(useBuyableCat && buyableT.mBuyableCat != buyableCat) continue;

			//filter generic or hero class buyables
			if(genericOrNot==0 && buyableT.mHeroClass!=null) continue;
			if(genericOrNot==1 && buyableT.mHeroClass==null) continue;

			//check for level unlock
			if(buyableT.unlockedAtLevel(levelForUnlockTest)==false) continue;

			//check for needing to match buyable hero class
			if(buyableType.mBuyablesByHeroClass && heroClass!=buyableT.mHeroClass && buyableT.mHeroClass!=null) continue;//if this is a hero class buyable

			//check if this is a duplicate
			boolean foundDuplicate = false;

			if(buyableType.mBattleAbilitiesAvailable>0){
				for(Ability ability: mBattleAbilities){
					BuyableT oldBuyableT = ability.mInsideBuyable.mBuyableTemplate;
					if(oldBuyableT.mVisibleName.equals(buyableT.mVisibleName)){
						foundDuplicate=true;
						break;
					}
				}
			}
			else{
				for(Unit heroUnit: mHeroUnits)
				{
					//check that this is not a duplicate for the character or across classes
					if(heroUnit.mHeroClass != heroClass && buyableType.mNoDuplicatesBetweenHeroClasses==false) continue;

					for(Ability ability: heroUnit.mRandomAbilities)
					{
						BuyableT oldBuyableT = ability.mInsideBuyable.mBuyableTemplate;
						if(oldBuyableT.mVisibleName.equals(buyableT.mVisibleName)){
							foundDuplicate=true;
							break;
						}
					}

					if(foundDuplicate) break;
				}
			}

			if(foundDuplicate) continue;

			//if we've made it here, then we've found a working buyable
			return true;
		}
		return false;
	}

	public boolean existUnusedRandomAbilityBuyables(BuyableType buyableType, HeroClass heroClass, BuyableCat buyableCat, int genericOrNot, int level, boolean applyCat)
	{
		//find the buyables list to check
		Vector<BuyableT> buyablesT = buyableType.mBuyablesT;
		if(buyableType.mBalanceIsPerHeroArmor) buyablesT = buyableType.getFirstHeroArmorBuyablesT();

		//get the static index for whether or not we count used buyables by hero class
		int heroClassIndex = 0;
		if(buyableType.mBuyablesByHeroClass && buyableType.mUsedBuyablesByHeroClass){
			heroClassIndex = heroClass.mIndex;
		}

		//check if there's a buyable not used anywhere for this character that matches the buyable category and level requirement
		for(int j=0; j<buyablesT.size(); j++)
		{
			BuyableT buyableT = buyablesT.get(j);

			//skip mismatched buyable cats if necessary
			if(applyCat && buyableCat != buyableT.mBuyableCat) continue;

			//filter generic or hero class buyables
			if(genericOrNot==0 && buyableT.mHeroClass!=null) continue;
			if(genericOrNot==1 && buyableT.mHeroClass==null) continue;

			//check for level unlock
			if(buyableT.unlockedAtLevel(level)==false) continue;

			//check for needing to match buyable hero class
			if(buyableType.mBuyablesByHeroClass && heroClass!=buyableT.mHeroClass && buyableT.mHeroClass!=null) continue;//if this is a hero class buyable

			// An entry counts as used if it is marked in either the persistent or the temporary
			// used table.
			if(!Q.hp.mUsedBuyables[buyableType.mIndex][heroClassIndex][j] && !Q.hp.mTempUsedBuyables[buyableType.mIndex][heroClassIndex][j]){
				//if we've made it here, then we've found a working buyable
				return true;
			}
		}
		return false;
	}

	public int getSelectedHeroUnitIndex()
	{
		if(mSelectedUnit == null) return -1;
		int retValue = mHeroUnits.indexOf(mSelectedUnit);
		return retValue;
	}

	public void updateBattleAbilitiesReady(boolean pauseOnReady)
	{
		Vector<Ability> abilities = Q.mBattle.mBattleAbilities;
		if(abilities==null || abilities.size()<=0) return;

		for(int i=0; i<abilities.size(); i++) updateBattleAbilityReady(i, pauseOnReady);
	}

	public void updateBattleAbilityReady(int abilityIndex, boolean pauseOnReady)
	{
		Vector<Ability> abilities = Q.mBattle.mBattleAbilities;
		Ability ability = abilities.get(abilityIndex);

		//check the isready flag of each hero, they're ready if any of them are
		boolean abilityReady = false;
		// The ability counts as ready when any hero can use it; the loop stops at the first one.
		for(int i=0; i<mHeroUnits.size(); i++)
		{
			Unit heroUnit = mHeroUnits.get(i);
			String abilityReadyError = heroUnit.isAbilityReadyError(ability, heroUnit.mFaction);
			abilityReady = abilityReadyError==null?true:false;
			if(abilityReady) break;
		}

		// Ready time and the ready pause happen only on a false-to-true change, not on every
		// update while ready.
		if(ability.mIsReady != abilityReady)
		{
			ability.mIsReady = abilityReady;
			if(ability.mIsReady) ability.mTimeBecameReady = Q.mBattle.mGameTime;

			if(abilityReady && pauseOnReady)
			{
				battleAbilityBecomesReady(abilityIndex);
			}
		}
	}

	public void battleAbilityBecomesReady(int abilityIndex)
	{
		//pause the game and allow the player to pick something to do
		Vector<Ability> abilities = Q.mBattle.mBattleAbilities;
		Ability ability = abilities.get(abilityIndex);

		//if the ability has pauseWhenReady set, then pause now, unless the ability has been used more recently than it was last paused on
		boolean dontNotify = false;
		// The last-pause check keeps two calls at the same game time from pausing twice for one
		// ability.
		if(ability.mPauseWhenReady && ability.mLastPauseTime != Q.mBattle.mGameTime)
		{
			//if the active hero is currently under player control, then use that one
			if(Q.mWindowQuest!=null && Q.mBattle.mSelectedUnit!=null){
				Unit selected = Q.mBattle.mSelectedUnit;
				if(selected.mFaction==0 && selected.isAbilityReadyError(ability, selected.mFaction)==null){
					dontNotify = true;
					if(!selected.hasAbilityEnqueued(ability)){
						Q.mWindowQuest.setErrorText(ability.getName()+" Is Ready For "+selected.getName()+".", Q.kLargeFont);
						Q.mBattle.pauseAndTempDontAllowUnpause();
						UIElement abilityButton = Q.mWindowQuest.mUIBattleAbilitiesGroup.mAbilityButtons[abilityIndex];
						Q.mWindowQuest.newNotify(abilityButton, ability, selected);
					}
				}
			}

			//if the active hero is not an option, find an option hero to point at
			if(dontNotify==false){
				for(int i=0; i<mHeroUnits.size(); i++)
				{
					Unit heroUnit = mHeroUnits.get(i);
					if(heroUnit.mFaction==0 && heroUnit.isAbilityReadyError(ability, heroUnit.mFaction)==null){
						if(!heroUnit.hasAbilityEnqueued(ability)){
							Q.mBattle.selectUnit(heroUnit);
							Q.mWindowQuest.setErrorText(ability.getName()+" Is Ready For "+heroUnit.getName()+".", Q.kLargeFont);
							Q.mBattle.pauseAndTempDontAllowUnpause();
							UIElement abilityButton = Q.mWindowQuest.mUIBattleAbilitiesGroup.mAbilityButtons[abilityIndex];
							Q.mWindowQuest.newNotify(abilityButton, ability, heroUnit);
						}
						// The search stops at the first eligible hero even when it already has the
						// ability queued, so no other hero gets pointed at.
						break;//break out once we've found a hero to point at, whether or not we need to do anything
					}
				}
			}
		}
	}

	//updates the ready state of every unit ability and battle ability, pausing on newly ready ones
	public void updateAllAbilitiesAndBattleAbilitiesReady()
	{
		boolean pauseOnReady = true;
		for(Unit unit: mUnits){
			unit.updateAbilitiesReady(pauseOnReady);
		}
		updateBattleAbilitiesReady(pauseOnReady);
	}

	public void maybeAdjustRandomAbilitiesForDeathOrResurrect()
	{
		for(BuyableType buyableType: Q.gm.mBuyableTypes)
		{
			if(buyableType.mRandomAbilities){
				int newSlotCount = getSlotCount(buyableType);
				for(Unit heroUnit: mHeroUnits)
				{
					// Dead heroes keep their abilities; only living ones are brought to the new
					// slot count.
					if(heroUnit.mHP<=0) continue;
					//count how many abilities there are of this type, remove or add to get to the wanted count
					int currentSlotCount = 0;
					for(Ability ability: heroUnit.mRandomAbilities)
					{
						if(ability.getBuyableType().mIndex == buyableType.mIndex) currentSlotCount++;
					}
					if(currentSlotCount!=newSlotCount){
						heroUnit.adjustRandomAbilityCount(buyableType, currentSlotCount, newSlotCount);
					}
				}
			}
		}
		Q.mWindowQuest.mUIUnitGroupsGroup.updateAbilityButtonRows();
	}

	public int getSlotCount(BuyableType buyableType)
	{
		if(!buyableType.mRandomAbilities) return buyableType.mSlotsPerHero;

		//examine how many heroes are alive and how many total there are to know how many per hero it should be
		int liveHeroes;
		// At game time 0 the count comes from the loadout, not from mHeroUnits, so it does not
		// depend on how many hero units have been created yet.
		if(Q.mBattle.mGameTime==0) liveHeroes = getStartingHeroCount();
		else{
			liveHeroes = 0;
			for(Unit heroUnit: mHeroUnits)
			{
				if(heroUnit.mHP<=0) continue;
				liveHeroes++;
			}
		}
		int slotCount = 0;
		if(liveHeroes!=0){
			// Integer division. Example: 2 slots per hero, 4 max heroes, 3 alive gives 8/3 = 2.
			// With 1 alive it gives 8, and with none alive it gives 0.
			slotCount = buyableType.mSlotsPerHero*Q.gm.mMaxHeroesInBattle/liveHeroes;
		}
		return slotCount;
	}

	public Unit getUnitByName(String name)
	{
		for(Unit unit: mUnits){
			if(unit.getName().equals(name)) return unit;
		}
		return null;
	}

	public void spawnQuestMonsters(Quest quest, int difficultyPercent)
	{
		Vector<MonsterType> unitMonsterTypes = quest.mMapMonsterTypes;
		Vector<Point> unitLocs = quest.mMapMonsterLocs;
		Vector<Integer> unitOrderNumbers = quest.mMapMonsterDeployOrderNumbers;

		//spawn the initial monsters
		for(int i=0; i<unitMonsterTypes.size(); i++)
		{
			MonsterType monsterType = unitMonsterTypes.get(i);
			Point loc = unitLocs.get(i);

			//in the case of delay deploy monsters, stop when you find the first out of order one
			if(Q.gm.mDelayedDeployOn){
				// With delayed deploy, the quest lists must hold all entries with order number <=
				// 0 first. Spawning stops at the first positive order number.
				int orderNumber = unitOrderNumbers.get(i);
				if(orderNumber>0) break;
			}

			//spawn the monster
			spawnMonster(monsterType, difficultyPercent, loc.x, loc.y, 1, -1);
		}

		//return if not using delayed deploy
		if(Q.gm.mDelayedDeployOn==false) return;

		//put the delayed deploy monsters into the deploy queue, backwards order, since they're still going to be taken off of the end, and you want the first monster in case of max delay ending, want to be put in first
		for(int i=unitMonsterTypes.size()-1; i>=0; i--)
		{
			//scan for the first delayed deploy monster
			int orderNumber = unitOrderNumbers.get(i);
			// Walks back from the end and stops at the first non-positive order number, so only
			// the trailing delayed entries are queued. Example: order numbers [0,0,1,2,3] spawn
			// the first two now and queue the units for 3, 2, 1 in that order. The one for 1 sits
			// at the end and deploys first.
			if(orderNumber<=0) break;

			MonsterType monsterType = unitMonsterTypes.get(i);
			Point loc = unitLocs.get(i);

			spawnMonster(monsterType, difficultyPercent, loc.x, loc.y, 1, orderNumber);
		}
	}

	public void createHeroUnits()
	{
		for(HeroInTown hero: Q.hp.mHeroes)
		{
			if(Q.hp.mLoadout.mHeroesWillFight[hero.mIndex]==false) continue;//skip heroes that won't fight

			Unit heroUnit = new Unit();
			// mIndex must equal the unit's position in mUnits. mUnitStatusBars is filled in the
			// same order, so drawBattle can fetch bars by list position and findStatusBarHovered
			// by mIndex. getFavoriteEquippableTarget also votes by mIndex.
			heroUnit.mIndex = mUnits.size();
			mUnits.add(heroUnit);
			if(Q.mWindowQuest!=null) Q.mWindowQuest.mUnitStatusBars.add(new UnitStatusBars(heroUnit));

			heroUnit.initHero(hero);

			//add the hero to the list for its faction
			if(heroUnit.mPermFaction == 0)
			{
				mPlayerUnits.add(heroUnit);
			}
			else if(heroUnit.mPermFaction == 1)
			{
				mEnemyUnits.add(heroUnit);
			}
			mHeroUnits.add(heroUnit);
			if(mUnitAI!=null) mUnitAI.updateAveragesForNewUnit(heroUnit);
		}
	}

	public int getStartingHeroCount()
	{
		int heroCount = 0;
		for(HeroInTown hero: Q.hp.mHeroes)
		{
			if(Q.hp.mLoadout.mHeroesWillFight[hero.mIndex]==false) continue;//skip heroes that won't fight
			heroCount++;
		}
		return heroCount;
	}

	public void autoQuestPlaceHeroes()
	{
		for(Unit heroUnit: mPlayerUnits)
		{
			Point centerLoc = new Point(Q.gm.mMapWidth/2, Q.gm.mMapHeight);
			boolean goLeft = false;
			int diffX = 0;
			int diffY = 0;
			Point curLoc;
			// Tries the bottom-center spot, then alternates right and left one step further out
			// each time, and moves up a row once the right side leaves the map. Each player unit
			// needs some placeable space, since the loop only exits by placing.
			while(true){
				if(goLeft) curLoc = new Point(centerLoc.x-diffX, centerLoc.y-diffY);
				else curLoc = new Point(centerLoc.x+diffX, centerLoc.y-diffY);

				if(Q.mBattle.mMap.heroIsPlaceable(heroUnit, curLoc.x, curLoc.y)){
					heroUnit.placeHero(curLoc);
					break;
				}

				if(curLoc.x >= Q.gm.mMapWidth){
					//move up a row and start again from the center
					diffX=0;
					goLeft=false;
					diffY++;
				}
				else{
					//test left and right
					if(goLeft){
						diffX++;
						goLeft=false;
					}
					else{
						goLeft=true;
					}
				}
			}
		}
	}

	public void autoQuestHeroesAutoOn()
	{
		for(Unit heroUnit: mPlayerUnits)
		{
			heroUnit.setAIMode(1);
		}
	}

	/**
	 * Warns once per death when a hero held at least twice its highest single-ability cost in a
	 * resource. Example: with a top cost of 30, holding 59 gives no popup and holding 60 gives
	 * one. For heroes the battle abilities count toward the top cost.
	 */
	public void checkDiedWithTooMuchResource(Unit unit)
	{
		if(!Q.hp.mShowDiedWithTooMuchResource) return;

		for(int resourceIndex=0; resourceIndex<Q.gm.mResourceDefs.size(); resourceIndex++)
		{
			ResourceDef resourceDef = Q.gm.mResourceDefs.get(resourceIndex);

			//check for not-overflowing resource, don't consider resources with no maximum
			if(unit.mResources[resourceIndex]<=0 || unit.mMaxResources[resourceIndex]<=0) continue;

			//examine the resource costs for your arsenal to see if you can use up all of your resource
			float maxResourceCost = 0.0f;
			for(Ability ability: unit.mAbilities)
			{
				if(ability.mFloats[7+resourceIndex] > maxResourceCost){
					maxResourceCost = ability.mFloats[7+resourceIndex];
				}
			}
			if(unit.mHeroClass!=null){
				for(Ability ability: mBattleAbilities)
				{
					if(ability.mFloats[7+resourceIndex] > maxResourceCost){
						maxResourceCost = ability.mFloats[7+resourceIndex];
					}
				}
			}

			//if you can't overflow with X times your highest resource use, then allow it (using an x of 2x may be a bit tight, but it's not too bad)
			if(unit.mResources[resourceIndex] < 2*maxResourceCost) continue;

			//check if any other character still uses the resource
			if(resourceDef.mIsShared){
				boolean foundOther = false;
				for(Unit otherUnit: Q.mBattle.mUnits)
				{
					// A shared resource is not warned about while another live unit with a maximum
					// for it still uses it.
					if(otherUnit==unit || otherUnit.mHP<=0 || otherUnit.mMaxResources[resourceIndex]<=0 || otherUnit.mUsesResource[resourceIndex]==false) continue;
					foundOther = true;
					break;
				}
				if(foundOther) continue;
			}

			//if we've made it down here, then throw up the popup
			String resourceName = resourceDef.mName;
			String title = "Remember to Use Your "+resourceName;
			String message = "One of your characters just died with "+Q.toHundredths(unit.mResources[resourceIndex])+" "+resourceName+", which is a lot.  "
								+"If you want to win, you need to make sure to use your "+resourceName+" as you get it.  "
								+"If you find that you can't spend all of your "+resourceName+" using the abilities you have, you may want to get different abilities.";
			Q.mGame.confirmBox(8, title, message, "OK", "Don't Show Again");
			// Only the first qualifying resource gets a popup.
			return;
		}
	}

	public void checkEndQuest()
	{
		boolean foundPlayerUnit = false;
		boolean foundEnemyUnit = false;

		for(Unit unit: mUnits)
		{
			if(unit.mHP <= 0) continue;
			if(unit.mPermFaction == 0) foundPlayerUnit = true;
			if(unit.mPermFaction == 1) foundEnemyUnit = true;
			if(foundPlayerUnit && foundEnemyUnit) break;
		}

		//check for time limit
		if(foundPlayerUnit && foundEnemyUnit){
			// While both sides have live units, only the time limit ends the battle. Factions are
			// read from mPermFaction, so units under the other side's control still count for
			// their own side.
			if(mGameTime >= Q.gm.mTimeLimit*Q.gm.mRoundTime){
				mQuestDone = true;
				mQuestFailed = true;
				mTimeLimitReached = true;
				mDoProcessEndQuest = true;
				//reaching the time limit is not a failure with delayed deploy
				if(Q.gm.mDelayedDeployOn){
					// The failure flag is set above and cleared here, so the time limit ends a
					// delayed-deploy battle without failing it.
					mQuestFailed = false;
				}
				else{
					mQuestFailed = true;
				}
			}

			//otherwise, the battle is not over
			return;
		}

		mQuestDone = true;//this will let the game take over and do something at the end of the quest
		mTimeLimitReached = false;
		mDoProcessEndQuest = true;//however it is set up, processEndQuest should be called from the main thread

		//handle delayed deploy ending, which never counts as failed
		if(Q.gm.mDelayedDeployOn){
			mQuestFailed = false;
		}
		//check for winning, if enemies dead, and player not dead, then you won the current quest
		else{
			// Without delayed deploy, the quest fails exactly when no player unit is alive,
			// including when both sides are wiped out.
			mQuestFailed = !foundPlayerUnit;
		}
	}

	public void processEndQuest()
	{
		//debug print
		endQuestLogPrint();

		if(Q.gs.mCollectBattleStats) Q.mBSBattle.bsProcessEndQuest();

		//update ui
		Q.mGame.processQuestCompleted();
		Q.mWindowQuest.updatePauseButtonText();
		Q.mWindowQuest.updateInstructionText();
		Q.mWindowQuest.mNeedUpdateForContentChange = true;

		//do a few things for autoquest, otherwise return
		if(mIsAutoQuest){
			Q.hp.mQuestInProgress = false;//end the adventuring
			//update the score and entry in the stats
			int score;
			if(Q.gm.mDelayedDeployOn){
				score = HeroParty.getDelayedDeployScore(Q.hp.mCurrentDifficultyPercent, Q.mGame.calcDelayedDeployPortionOfNormal());
				Q.hp.questCompletedUpdateDelayedDeployScore(Q.hp.mCurrentQuest, score);
			}
			else{
				score = HeroParty.getScore(Q.hp.mCurrentDifficultyPercent);
				Q.hp.questCompletedUpdateScore(Q.hp.mCurrentQuest, Q.hp.mCurrentDifficultyPercent);
			}
			// The two histories are created and cleared together, so they always have the same
			// length.
			if(Q.hp.mAutoQuestLevelHistory==null){
				Q.hp.mAutoQuestLevelHistory = new Vector<Integer>();
				Q.hp.mAutoQuestWinHistory = new Vector<Boolean>();
			}
			// Delayed deploy records the score in the level history, and the normal mode records
			// the difficulty percent.
			if(Q.gm.mDelayedDeployOn){
				Q.hp.mAutoQuestLevelHistory.add(new Integer(score));
			}
			else{
				Q.hp.mAutoQuestLevelHistory.add(new Integer(Q.hp.mCurrentDifficultyPercent));
			}
			Q.hp.mAutoQuestWinHistory.add(new Boolean(mQuestFailed==false));
			String string = "  Level: "+Q.hp.mCurrentDifficultyPercent;
			if(mQuestFailed)
			{
				string += " Lost\n";
			}
			else{
				string += " Won\n";
			}
			int beatenLevel = Q.mGame.autoQuestFoundBeatenLevel();
			if(beatenLevel!=-536870911){
				string += "  Quest Beat On Level: "+beatenLevel+"\n";
				Q.hp.mAutoQuestLevelHistory = null;//reset the history to only count the levels after it's beat
				Q.hp.mAutoQuestWinHistory = null;
			}
			Q.mGame.printToAutoQuestLog(string);

			//go back to town
			Q.mGame.cleanQuest();
			Q.hp.mIsNewGameInTown = false;
			Q.hp.mIsNewCharacterInTown = false;
			Q.mGame.newAppState(7);
		}
	}

	public void endQuestLogPrint()
	{
		Game.logOpen();
		Game.logPrintln("Time Spent Start: "+Q.mBattle.mGameTime);

		double averageTimeAttacking[] = new double[3];
		double averageTimeCasting[] = new double[3];
		double averageTimeMoving[] = new double[3];
		double averageTimeStunned[] = new double[3];
		double averageTimeIdle[] = new double[3];
		double averageLifeExpectancy[] = new double[3];
		double damageConcentration[] = new double[3];
		double deathsPerRound[][] = new double[3][2];
		double currentResources[][] = new double[3][Q.gm.mResourceDefs.size()];
		int numInAverage[] = new int[3];

		for(Unit unit: mUnits)
		{
			double totalTime = unit.mTimeSpentAttacking+unit.mTimeSpentCasting+unit.mTimeSpentMoving+unit.mTimeSpentStunned+unit.mTimeSpentIdle;
			double lifeSpan = unit.getTotalLivingTime();
			Game.logPrintln("  Unit: "+unit.getName()+" - Total: "+Q.toHundredths(totalTime)+
											" Attacking: "+Q.toHundredths(unit.mTimeSpentAttacking/totalTime)+
											" Casting: "+Q.toHundredths(unit.mTimeSpentCasting/totalTime)+
											" Moving: "+Q.toHundredths(unit.mTimeSpentMoving/totalTime)+
											" Stunned: "+Q.toHundredths(unit.mTimeSpentStunned/totalTime)+
											" Idle: "+Q.toHundredths(unit.mTimeSpentIdle/totalTime)+
											" Life Span: "+Q.toHundredths(lifeSpan)+" Faction: "+unit.mPermFaction);

			//accumulate the average
			int averageIndex = -1;
			if(unit.mPermFaction==0){
				if(unit.mType==0) averageIndex = kPlayerHeroIndex;
				else averageIndex = kPlayerSummonIndex;
			}
			else if(unit.mPermFaction==1){
				averageIndex = kEnemyIndex;
			}

			if(averageIndex>=0)
			{
				averageTimeAttacking[averageIndex] += unit.mTimeSpentAttacking;
				averageTimeCasting[averageIndex] += unit.mTimeSpentCasting;
				averageTimeMoving[averageIndex] += unit.mTimeSpentMoving;
				averageTimeStunned[averageIndex] += unit.mTimeSpentStunned;
				averageTimeIdle[averageIndex] += unit.mTimeSpentIdle;
				averageLifeExpectancy[averageIndex] += lifeSpan;

				numInAverage[averageIndex]++;
			}

			//find the most used normal ability, then print out the use of each
			double abilityUseTotalTime = 0.0;
			int mostUsedAbilityIndex = -1;
			double mostUsedAbilityTime = 0.0;
			// mAbilityTimes and mAbilityTimesSpent are indexed in step with mNotRandomAbilities.
			for(int index=0; index<unit.mNotRandomAbilities.size(); index++)
			{
				abilityUseTotalTime += unit.mAbilityTimes[index];
				if(mostUsedAbilityIndex==-1 || mostUsedAbilityTime < unit.mAbilityTimes[index]){
					mostUsedAbilityIndex = index;
					mostUsedAbilityTime = unit.mAbilityTimes[index];
				}
			}

			for(int index=0; index<unit.mNotRandomAbilities.size(); index++){
				double abilityTimeSpent = unit.mAbilityTimes[index]+unit.mAbilityTimesSpent[index];

				//get the faction the ability targets
				Ability ability = unit.mNotRandomAbilities.get(index);
				// Target type 1 aims at the opposite faction and type 2 at the unit's own. Type 0
				// aims at its own faction only with all positive effects. Any other type is left
				// out of the log.
				int targetFaction = 1-unit.mPermFaction;
				if(ability.mAbilityTemplate.mTargetType == 1) targetFaction = 1-unit.mPermFaction;
				else if(ability.mAbilityTemplate.mTargetType == 2) targetFaction = unit.mPermFaction;
				else if(ability.mAbilityTemplate.mTargetType == 0){
					if(ability.mAbilityTemplate.mAllPositiveEffects) targetFaction = unit.mPermFaction;
				}
				else{
					continue;
				}

				boolean mostUsed = (mostUsedAbilityIndex==index?true:false);
				Game.logPrintln("    Ability: "+ability.getName()+" range: "+Q.toHundredths(ability.mFloats[4]+ability.mFloats[5]*Q.gm.mRangeAdjustRadiusMult)+" time used: "+Q.toHundredths(unit.mAbilityTimes[index])+" time spent: "+Q.toHundredths(abilityTimeSpent)+" adjustment: "+Q.toHundredths(unit.mAbilityTimes[index]/abilityTimeSpent)+" through walls: "+ability.mAbilityTemplate.mThroughWalls+" target faction: "+targetFaction+" most used: "+mostUsed);
			}
		}


		//finish the damage concentration and deaths per round and current resources
		damageConcentration[kPlayerSummonIndex] = -1.0;
		// Faction-indexed arrays are read with kPlayerHeroIndex and kEnemyIndex, which works only
		// because those constants equal factions 0 and 1.
		damageConcentration[kPlayerHeroIndex] = mDamageConcentrationTotal[kPlayerHeroIndex]/mDamageTotal[kPlayerHeroIndex];
		damageConcentration[kEnemyIndex] = mDamageConcentrationTotal[kEnemyIndex]/mDamageTotal[kEnemyIndex];

		deathsPerRound[kPlayerSummonIndex][kNumDeathsIncludeSummonings] = -1.0;
		deathsPerRound[kPlayerSummonIndex][kNumDeathsNotIncludeSummonings] = -1.0;
		// Deaths per round is the death count divided by rounds elapsed, then divided by
		// V.delayMult of half the rounds. Example: 6 deaths over 3 rounds gives 2 before that
		// division.
		deathsPerRound[kPlayerHeroIndex][kNumDeathsIncludeSummonings] = (mNumDeaths[0][kNumDeathsIncludeSummonings]/(Q.mBattle.mGameTime/Q.gm.mRoundTime))/V.delayMult(Q.mBattle.mGameTime/Q.gm.mRoundTime/2.0);
		deathsPerRound[kPlayerHeroIndex][kNumDeathsNotIncludeSummonings] = (mNumDeaths[0][kNumDeathsNotIncludeSummonings]/(Q.mBattle.mGameTime/Q.gm.mRoundTime))/V.delayMult(Q.mBattle.mGameTime/Q.gm.mRoundTime/2.0);
		deathsPerRound[kEnemyIndex][kNumDeathsIncludeSummonings] = (mNumDeaths[1][kNumDeathsIncludeSummonings]/(Q.mBattle.mGameTime/Q.gm.mRoundTime))/V.delayMult(Q.mBattle.mGameTime/Q.gm.mRoundTime/2.0);
		deathsPerRound[kEnemyIndex][kNumDeathsNotIncludeSummonings] = (mNumDeaths[1][kNumDeathsNotIncludeSummonings]/(Q.mBattle.mGameTime/Q.gm.mRoundTime))/V.delayMult(Q.mBattle.mGameTime/Q.gm.mRoundTime/2.0);

		for(int resourceIndex=0; resourceIndex<Q.gm.mResourceDefs.size(); resourceIndex++)
		{
			currentResources[kPlayerSummonIndex][resourceIndex] = -1.0;
			currentResources[kPlayerHeroIndex][resourceIndex] = mCurrentResourcesCumulative[kPlayerHeroIndex][resourceIndex]/mCurrentResourcesCollectionInstances[kPlayerHeroIndex];
			currentResources[kEnemyIndex][resourceIndex] = mCurrentResourcesCumulative[kEnemyIndex][resourceIndex]/mCurrentResourcesCollectionInstances[kEnemyIndex];
		}

		//print the average
		for(int i=0; i<3; i++)
		{
			String averageType = "";
			switch(i)
			{
			case kPlayerHeroIndex:
				averageType = "Average Player Hero";
				break;
			case kEnemyIndex:
				averageType = "Average Enemy";
				break;
			case kPlayerSummonIndex:
				averageType = "Average Player Summon";
				break;
			}
			// A group with no units divides 0 by 0 and logs NaN, as does a faction with no damage
			// or no resource samples.
			averageTimeAttacking[i] /= (double)numInAverage[i];
			averageTimeCasting[i] /= (double)numInAverage[i];
			averageTimeMoving[i] /= (double)numInAverage[i];
			averageTimeStunned[i] /= (double)numInAverage[i];
			averageTimeIdle[i] /= (double)numInAverage[i];
			averageLifeExpectancy[i] /= (double)numInAverage[i];

			double totalTime = averageTimeAttacking[i]+averageTimeCasting[i]+averageTimeMoving[i]+averageTimeStunned[i]+averageTimeIdle[i];
			String currentResourcesString = "Current Resources: ";
			boolean needComma = false;
			for(int resourceIndex=0; resourceIndex<Q.gm.mResourceDefs.size(); resourceIndex++)
			{
				if(needComma) currentResourcesString += ", ";
				currentResourcesString += ""+currentResources[i][resourceIndex];
				needComma = true;
			}
			Game.logPrintln("  "+averageType+" - Total: "+Q.toHundredths(totalTime)+
											" Attacking: "+Q.toHundredths(averageTimeAttacking[i]/totalTime)+
											" Casting: "+Q.toHundredths(averageTimeCasting[i]/totalTime)+
											" Moving: "+Q.toHundredths(averageTimeMoving[i]/totalTime)+
											" Stunned: "+Q.toHundredths(averageTimeStunned[i]/totalTime)+
											" Idle: "+Q.toHundredths(averageTimeIdle[i]/totalTime)+
											" Life Span: "+Q.toHundredths(averageLifeExpectancy[i])+
											" Damage Concentration To: "+Q.toHundredths(damageConcentration[i])+
											" Deaths Per Round: "+deathsPerRound[i][0]+" / "+deathsPerRound[i][1]+
											" "+currentResourcesString);
		}

		Game.logPrintln("Time Spent End");
		Game.logClose();

	}

	//this will be called each time an amount of damage is dealt with a unit as the target.
	//when all of the damage is finally computed at the end, the totals will be used to
	//compute the average damage portion concentration
	public void addToDamageConcentration(double damageTaken, Unit toUnit)
	{
		int faction = toUnit.mPermFaction;

		double totalDamage = 0.0;
		double totalPortion = 0.0;
		int unitCount = 0;
		for(Unit unit: mUnits)
		{
			if(unit.mPermFaction != faction) continue;
			if(unit.mHP>0 || unit==toUnit){
				totalDamage += unit.mDamageTaken;
				totalPortion += unit.mDamageTaken/unit.mStartHP;
				unitCount++;
			}
		}

		//if filtered out all but one unit, then there is no reason to add to this
		if(unitCount==1) return;

		double averagePortion = totalPortion/(double)unitCount;
		double damagePortion = toUnit.mDamageTaken/toUnit.mStartHP;

		//get the curve parameters
		double concentration;
		// Worked example with two same-faction units of start HP 100 each. The target has taken 60
		// and the other 20, so the portions are 0.6 and 0.2 and the average portion is 0.4. Since
		// 0.6 is above the average, the log branch runs: x1 = 40, x2 = 80, b = 2, a = 20, and the
		// concentration is log(60/20)/log(2) ≈ 1.58. Below the average the value is the plain
		// ratio, between 0 and 1.
		if(damagePortion < averagePortion)
		{
			concentration = damagePortion/averagePortion;
		}
		else
		{
			//logarithmic curve for damage above the average portion
			double x1 = averagePortion*toUnit.mStartHP;
			double x2 = totalDamage;
			double b = x2/x1;
			double a = x1/b;
			// This is the log base b of (damage/a). At damage == x1 it equals exactly 1, which
			// matches the linear branch at the average. At damage == x2 (one unit took all the
			// damage) it equals 2, so concentration runs from 0 to 2.
			concentration = Math.log(toUnit.mDamageTaken/a)/Math.log(b);
		}

		// Each call is weighted by the damage dealt in that hit, so endQuestLogPrint's
		// concentration / total gives a damage-weighted mean.
		mDamageConcentrationTotal[faction] += concentration*damageTaken;
		mDamageTotal[faction] += damageTaken;
	}

	public String getEnemiesListString()
	{
		String enemyListString="";
		boolean firstUnit=true;
		for(Unit enemyUnit: Q.mBattle.mEnemyUnits)
		{
			if(firstUnit) firstUnit=false;
			else enemyListString+=", ";

			enemyListString+=enemyUnit.getName();
		}
		return enemyListString;
	}

	public void collectCurrentResourcesStats()
	{
		for(Unit unit: mUnits)
		{
			if(unit.mHP<=0) continue;
			for(int resourceIndex=0; resourceIndex<Q.gm.mResourceDefs.size(); resourceIndex++)
			{
				mCurrentResourcesCumulative[unit.mPermFaction][resourceIndex] += unit.mResources[resourceIndex];
			}
			// Counts one sample per live unit, so the average divides by unit samples, not by
			// calls.
			mCurrentResourcesCollectionInstances[unit.mPermFaction]++;
		}
	}

	public Unit getFavoriteEquippableTarget(int fromFaction)
	{
		double votedFor[] = new double[mUnits.size()];
		for(Unit unit: mUnits)
		{
			if(unit.mFaction != fromFaction) continue;
			// Each voter's favorite is refreshed at most once per round.
			if(Q.mBattle.mGameTime > unit.mTimeLastUpdatedFavoriteEquippableTarget + Q.gm.mRoundTime) unit.updateFavoriteEquippableTarget();
			if(unit.mFavoriteEquippableTarget==null) continue;
			// Votes are weighted by each voter's valuer value, indexed by the target's mIndex.
			votedFor[unit.mFavoriteEquippableTarget.mIndex] += unit.mValuerValue[3];
		}

		double maxVoteAmount = 0;
		// With no positive vote the unit at index 0 is returned, and ties go to the lowest index.
		// An empty mUnits list fails on the get.
		int maxVoteIndex = 0;
		for(int unitIndex=0; unitIndex<mUnits.size(); unitIndex++)
		{
			if(votedFor[unitIndex]>maxVoteAmount){
				maxVoteAmount = votedFor[unitIndex];
				maxVoteIndex = unitIndex;
			}
		}

		return mUnits.get(maxVoteIndex);
	}

	public void processInput()
	{
		//check for lmb presses on map
		if(Q.mInputState.mLmbPressed)
		{
			if(Q.mBattle.mMap != null && Q.mBattle.mMap.mouseIn(Q.mInputState.mMousePosition)){
				boolean includeUndeployedUnits = false;
				// Undeployed ghost units can be clicked only while they are shown and no ability
				// is being targeted.
				if(Q.gm.mDelayedDeployOn && mAbilityBeingTargetted==null && mShowDelayedDeployUnits) includeUndeployedUnits = true;

				//check if there is a unit that you've clicked on and select it, otherwise try to place the hero
				Unit unit = findUnitClickedOn(Q.mInputState.mMousePosition, includeUndeployedUnits);
				Point loc = Q.mBattle.mMap.pixelPosToLoc(Q.mInputState.mMousePosition);

				String error=null;

				if(mAbilityBeingTargetted != null)
				{
					Unit insideUnit = Q.mBattle.mSelectedUnit;
					// Readiness is checked against the ability's own unit when it has one, while
					// targeting rules use the selected unit.
					if(mAbilityBeingTargetted.mInsideUnit != null) insideUnit = mAbilityBeingTargetted.mInsideUnit;

					//ensure that you can still use the ability
					error = insideUnit.isAbilityReadyError(mAbilityBeingTargetted, insideUnit.mFaction);
					if(error==null){
						//if getting a teleport target, check if you can teleport to the selected spot
						if(mGettingTeleportTarget)
						{
							//check that the teleport target is acceptable
							error = mAbilityBeingTargetted.canTeleportTarget(mSelectedUnit, mAbilityTargetUnit, loc);
							if(error==null){
								//do the targetting
								targetAbility(mAbilityTargetUnit, mAbilityTargetLoc, loc, Q.mInputState.mKeysDown[KeyEvent.VK_SHIFT]);
							}
						}
						else if(mAbilityBeingTargetted.needsLocTarget()) {
							//check that the target is acceptable
							error = mAbilityBeingTargetted.canTarget(mSelectedUnit, loc);
							if(error==null){
								// A teleport ability takes two clicks: first the unit or location,
								// then the teleport spot on the next click.
								mAbilityTargetLoc = loc;

								//if it's a teleport ability, then set up to choose a teleport location, otherwise go through and target the ability now
								if(mAbilityBeingTargetted.mTeleportEffect != null)
								{
									mGettingTeleportTarget = true;
                                    Q.mWindowQuest.updateInstructionText();
                        			Q.mWindowQuest.mNeedUpdateForContentChange = true;
								}
								else if(mAbilityBeingTargetted.mResurrectionEffect != null){
									targetAbility(mResurrectionTarget, mAbilityTargetLoc, null, Q.mInputState.mKeysDown[KeyEvent.VK_SHIFT]);
								}
								else
								{
									targetAbility(mAbilityTargetUnit, mAbilityTargetLoc, null, Q.mInputState.mKeysDown[KeyEvent.VK_SHIFT]);
								}
							}
						}
						else if(unit != null) {
							//check that the unit is acceptable
							error = mAbilityBeingTargetted.canTarget(mSelectedUnit, unit);
							if(error==null){
								//do the targetting
								mAbilityTargetUnit = unit;

								//if it's a teleport ability, then set up to choose a teleport location, otherwise go through and target the ability now
								if(mAbilityBeingTargetted.mTeleportEffect != null)
								{
									mGettingTeleportTarget = true;
                                    Q.mWindowQuest.updateInstructionText();
                        			Q.mWindowQuest.mNeedUpdateForContentChange = true;
                                }
								else
								{
									targetAbility(mAbilityTargetUnit, mAbilityTargetLoc, null, Q.mInputState.mKeysDown[KeyEvent.VK_SHIFT]);
								}
							}
						}
					}

					//show error messages
					if(error != null)
					{
						Q.mWindowQuest.setErrorText(error);
					}
				}
				else if(unit != null)
				{
					selectUnit(unit);
				}
				else if(mPlacingHeroes){
					// Placing needs a selected player unit; clicks on units select them instead of
					// placing.
					if(mSelectedUnit!=null && mSelectedUnit.mFaction == 0){
						//check if you clicked on a location affording this unit placement, if you did, then place the unit
						loc = Q.mBattle.mMap.pixelPosToLoc(Q.mInputState.mMousePosition);

						if(Q.mBattle.mMap.heroIsPlaceable(mSelectedUnit, loc.x, loc.y)){
							mSelectedUnit.placeHero(loc);
							checkIfAllHeroesPlaced();
                        }
						else{
							Q.mWindowQuest.setErrorText("You can only place the hero inside the flashing area.");
						}
					}
				}
			}
		}

		if(Q.mInputState.mRmbPressed)
		{
			// Right-click orders go only to player units unless cheats are on.
			if(mSelectedUnit != null && !mPlacingHeroes && (Q.gs.mAllowCheats || mSelectedUnit.mFaction==0))
			{
				if(mAbilityBeingTargetted != null)
				{
					cancelAbility();
					Q.mInputState.mRmbPressed = false;
				}
				else if(mSelectedUnit.mHP > 0 && Q.mBattle.mMap != null && Q.mBattle.mMap.mouseIn(Q.mInputState.mMousePosition) && mSelectedUnit.mUndeployed==false && mViewingQuest==false)
				{
					//check if you clicked on an enemy
					Unit unit = findUnitClickedOn(Q.mInputState.mMousePosition, false);
					UnitOrder order=null;
					boolean erroredOnAttack = false;
					if(unit != null)
					{
						//error message if you don't have any weapon
						if(mSelectedUnit.mEquipped==null){
							String error = "The character needs an equippable item in order to attack.";
							Q.mWindowQuest.setErrorText(error);
							erroredOnAttack = true;
							Q.mInputState.mRmbPressed = false;
						}

						if(mSelectedUnit.canAttack(unit))
						{
							String error = mSelectedUnit.isAbilityReadyError(mSelectedUnit.mEquipped, mSelectedUnit.mFaction);
							if(error == null){
								order = new UnitOrder();
								order.mOrderType = 0;
								order.mTarget = unit;
								// A dying sacrifice-life unit gets an attack order only when in
								// range with a sacrifice-life ability, and it never gets a move
								// order.
								if(mSelectedUnit.mUsingDyingSacrificeLife){
									if(order.isInRange(mSelectedUnit) && order.getAbility(mSelectedUnit)!=null){
										if(order.getAbility(mSelectedUnit).mAbilityTemplate.mSacrificeLife==false) order = null;
									}
									else{
										order = null;
									}
								}
							}
							else
							{
								Q.mWindowQuest.setErrorText(error);
								erroredOnAttack = true;
								Q.mInputState.mRmbPressed = false;
							}
						}
					}
					// Moving is the fallback only when no attack order was made and no attack
					// error was shown.
					if(order == null && !erroredOnAttack)
					{
						//check if there is a location there
						if(mSelectedUnit.mUsingDyingSacrificeLife==false){
							Point loc = Q.mBattle.mMap.pixelPosToLoc(Q.mInputState.mMousePosition);
							if(Q.mBattle.mMap.pathBlocked(loc, 2, mSelectedUnit.mFloating, mSelectedUnit.mFaction)==false)
							{
								order = new UnitOrder();
								order.mOrderType = 1;
								order.mPos = loc;
								Q.mInputState.mRmbPressed = false;
							}
						}
					}

					if(order != null){
						Q.mInputState.mRmbPressed = false;


						//clear the orders, unless shift is held
						if(!Q.mInputState.mKeysDown[KeyEvent.VK_SHIFT] || mSelectedUnit.mUsingDyingSacrificeLife){
							mSelectedUnit.clearOrders();
						}

						//add the order to the selected unit
						mSelectedUnit.addOrder(order);
					}
				}
			}
		}

		//check for escape pressed to cancel the ability being targeted
		if(mAbilityBeingTargetted != null && Q.mInputState.mKeysPressed[KeyEvent.VK_ESCAPE])
		{
			Q.mInputState.ignoreKeyPressed(KeyEvent.VK_ESCAPE);
			cancelAbility();
		}

		//check for end quest via escape
		if(mQuestDone && Q.mInputState.mKeysPressed[KeyEvent.VK_ESCAPE])
        {
        	Q.mInputState.ignoreKeyPressed(KeyEvent.VK_ESCAPE);
        	Q.mGame.openWindowQuestCompleted();
        }

		//check for pause/unpause
		if(Q.mInputState.mKeysPressed[KeyEvent.VK_SPACE]){
			togglePaused();
		}

		//check for changing game speed
		if(Q.mInputState.mKeysPressed[KeyEvent.VK_EQUALS]){
			adjustGameSpeed(1);
		}
		else if(Q.mInputState.mKeysPressed[KeyEvent.VK_MINUS]){
			adjustGameSpeed(-1);
		}

		//cheats, win when you press ctrl+w
		if(Q.gs.mAllowCheats && Q.mInputState.mKeysDown[KeyEvent.VK_CONTROL] && Q.mInputState.mKeysPressed[KeyEvent.VK_W])
		{
			Q.mInputState.ignoreKeyPressed(KeyEvent.VK_W);
			Q.hp.mThisBattleNoLog = true;//this will not be saved as the best record for the quest, since it wasn't done with a fresh load of the quest data

			//deploy all remaining delayed deploy units, then kill every enemy
			processDelayedDeploy(4.4942328371557893E307);
			// Delayed units are deployed first with an enormous value, so every one enters mUnits
			// and is killed here too.
			for(Unit unit: mUnits)
			{
				if(unit.mPermFaction!=1) continue;
				if(unit.mHP <=0) continue;

				unit.adjustHP(-unit.mHP);
				unit.unitDied(null, null, false);
				unit.updateDegradeDeathTimeAndDestHP();
			}
		}

		//cheats, create a new map for the current character
		if(Q.gs.mAllowCheats && mViewingQuest && Q.mInputState.mKeysDown[KeyEvent.VK_CONTROL] && Q.mInputState.mKeysPressed[KeyEvent.VK_L])
		{
			Q.mInputState.ignoreKeyPressed(KeyEvent.VK_L);
			Q.mBattle.mUnits = new Vector<Unit>();
			Q.mBattle.mDelayedDeployUnits = new Vector<Unit>();
			// Nothing is left to select or describe.
			Q.mBattle.mSelectedUnit = null;
			Q.mWindowQuest.setDefaultDesc();
			Q.mWindowQuest.updateSelectedUnit();
			Q.mBattle.mMap.initMap(Map.generateTerrain());
			if(Map.tooFewChokePoints(Q.mBattle.mMap.mTerrain)){
				Q.mWindowQuest.mQuestDifficultyDescription.mColoredString = new ColoredString("Too Few Chokepoints");
			}
			else{
				Q.mWindowQuest.mQuestDifficultyDescription.mColoredString = new ColoredString("Not Too Few Chokepoints");
			}
			Q.mWindowQuest.mNeedUpdateForContentChange = true;
		}

		//cheats, display whether or not a map is too few chokepoints
		if(Q.gs.mAllowCheats && mViewingQuest && Q.mInputState.mKeysDown[KeyEvent.VK_CONTROL] && Q.mInputState.mKeysPressed[KeyEvent.VK_K])
		{
			Q.mInputState.ignoreKeyPressed(KeyEvent.VK_K);
			if(Map.tooFewChokePoints(Q.mBattle.mMap.mTerrain)){
				Q.mWindowQuest.mQuestDifficultyDescription.mColoredString = new ColoredString("Too Few Chokepoints");
			}
			else{
				Q.mWindowQuest.mQuestDifficultyDescription.mColoredString = new ColoredString("Not Too Few Chokepoints");
			}
			Q.mWindowQuest.mNeedUpdateForContentChange = true;
		}

		//toggle showing delayed deploy units
		if(Q.gm.mDelayedDeployOn && mViewingQuest==false && Q.mInputState.mKeysDown[KeyEvent.VK_CONTROL] && Q.mInputState.mKeysPressed[KeyEvent.VK_D])
		{
			Q.mInputState.ignoreKeyPressed(KeyEvent.VK_D);
			mShowDelayedDeployUnits = !mShowDelayedDeployUnits;
		}

		//cheats, toggle showing the favored monster choices by the AI
		if(Q.gs.mAllowCheats && Q.mInputState.mKeysDown[KeyEvent.VK_CONTROL] && Q.mInputState.mKeysPressed[KeyEvent.VK_A])
		{
			Q.mInputState.ignoreKeyPressed(KeyEvent.VK_A);
			Q.mGame.mPrintSelectedAIFavors = !Q.mGame.mPrintSelectedAIFavors;
		}

		//check for hovering the mouse on something that has a UnitStatusBars object for the desc
		if(Q.mWindowQuest != null)
		{
			UnitStatusBars.StatusBar hovered = findStatusBarHovered(Q.mInputState.mMousePosition);
			if(hovered==null && Q.mWindowQuest.mHoveredStatusBar!=null){
				Q.mWindowQuest.updateCurrentDescFromPreviously(Q.mWindowQuest.mDescUnitIndex, Q.mWindowQuest.mDescType, Q.mWindowQuest.mDescIndex, false, Q.mWindowQuest.mDescAbility);
			}
			else if(hovered!=null){
				Q.mWindowQuest.mAbilityDescription.mColoredString = hovered.getColoredDescText();
				Q.mWindowQuest.mNeedUpdateForContentChange = true;
			}
			Q.mWindowQuest.mHoveredStatusBar = hovered;
		}

		//check for numkeys, 1 to 9 then 0 select player units, keys past the heroes select live extra units
		if(!(mPlayerUnits==null || mPlayerUnits.size()<Q.hp.mLoadout.mHeroesInBattle)){
			// Runs only once the player list holds at least the loadout's heroes in battle, so the
			// fixed hero indices below exist.
			for(int i=0; i<10; i++) {
				if(Q.mInputState.mKeysPressed[KeyEvent.VK_0+i]) {
					//get the appropriate unit
					int unitIndex = i-1;
					if(i==0) unitIndex=9;

					//check if that's one of the normally selectable ones
					Unit unit=null;
					if(unitIndex>=Q.hp.mLoadout.mHeroesInBattle){
						//they're in the extras, we need to get the right one
						int testIndex = Q.hp.mLoadout.mHeroesInBattle;
						// Indices past the heroes in battle count only living extras. Example:
						// with 2 heroes, key 4 gives 3 - 2 = 1, the second living extra.
						unitIndex -= Q.hp.mLoadout.mHeroesInBattle;//subtract off the non-extra ones
						while(testIndex<mPlayerUnits.size()){
							Unit testUnit = mPlayerUnits.get(testIndex);
							if(testUnit.mHP<=0){
								testIndex++;
								continue;
							}
							if(unitIndex==0){
								unit=testUnit;
								break;
							}
							testIndex++;
							unitIndex--;
						}
					}
					else unit = mPlayerUnits.get(unitIndex);

					//don't select units that are not under their own faction's control
					if(unit==null || unit.mFaction != unit.mPermFaction) continue;

					selectUnit(unit);
				}
			}
		}
	}

	public void checkIfAllHeroesPlaced()
	{
		//if they are, then enable the done placing button
		boolean allPlaced = true;
		for(int i=0; i<mPlayerUnits.size(); i++)
		{
			// A negative X position means the hero has not been placed yet.
			if(mPlayerUnits.get(i).mPosX<0){
				allPlaced = false;
				break;
			}
		}

		if(allPlaced && Q.mWindowQuest.mDonePlacingButton!=null){
			Q.mWindowQuest.mDonePlacingButton.setButtonState(0);
		}
	}

	public void togglePaused()
	{
		// Pausing cannot be toggled while placing heroes or after the quest ends.
		if(mPlacingHeroes) return;
		if(mQuestDone) return;

		setPaused(!mPaused);
	}

	public void setPaused(boolean pause)
	{
		//don't allow unpause for a little time after the pause, this is used to allow time to read why it was paused
		if(pause==false && mNoUnpauseEndTime > System.currentTimeMillis()) return;

		//let it be paused
		mPaused = pause;
		// Unpausing before mNoUnpauseEndTime returns above, but pausing is always allowed.
		Q.mWindowQuest.updatePauseButtonText();
        Q.mWindowQuest.updateInstructionText();
        Q.mWindowQuest.mNeedUpdateForContentChange = true;
	}

	public void pauseAndTempDontAllowUnpause()
	{
		//an auto quest plays on its own, so nothing stops it for the player to read
		if(mIsAutoQuest) return;
		Q.mBattle.setPaused(true);
		mNoUnpauseEndTime = System.currentTimeMillis()+1500;//at 30fps, this would let it tick through 45 times, which should be enough for reading a short message and hitting an unpause key
	}

	public void adjustGameSpeed(int direction)
	{
		switch(direction)
		{
		case -1:
			mGameSpeedFactor--;
			break;
		case 1:
			mGameSpeedFactor++;
			break;
		}

		//set the game speed
		mGameSpeed = 1.0f;
		// mGameSpeedFactor has no bound. Each full wrap of the table multiplies (or divides) by
		// the table's last entry. Example with a 3-entry table: factor 4 gives last entry × entry
		// 1.
		int tempGameSpeedFactor=mGameSpeedFactor;
		while(tempGameSpeedFactor>=Q.kGameSpeedMults.length)
		{
			tempGameSpeedFactor -= Q.kGameSpeedMults.length;
			mGameSpeed *= Q.kGameSpeedMults[Q.kGameSpeedMults.length-1];
		}
		while(tempGameSpeedFactor<0)
		{
			tempGameSpeedFactor += Q.kGameSpeedMults.length;
			mGameSpeed /= Q.kGameSpeedMults[Q.kGameSpeedMults.length-1];
		}
		mGameSpeed *= Q.kGameSpeedMults[tempGameSpeedFactor];

		Q.mWindowQuest.updateGameSpeedButtonText();
	}

	public Unit findUnitClickedOn(Point mousePos, boolean includeUndeployedUnits)
	{
		Point loc = Q.mBattle.mMap.pixelPosToLoc(mousePos);

		//check for delayed deploy clicking
		Unit unit;
		int unitIndex;
		if(includeUndeployedUnits)
		{
			// The delayed-deploy grid holds a position in mDelayedDeployUnits, and a negative
			// value means the space is empty.
			unitIndex = Q.mBattle.mMap.mDelayedDeployUnitOccupation[loc.x][loc.y];
			unit = null;
			if(unitIndex>=0){
				unit = mDelayedDeployUnits.get(unitIndex);
				if(unit.mouseIn(mousePos)){
					return unit;
				}
			}
		}

		//go through adjacent spaces and see if there is a unit in them that you are moused over
		Point adjacent[] = Map.getAdjacent(loc);
		// Adjacent spaces are checked before the mouse's own space, and a unit is returned only
		// when its pixel area holds the mouse. Dead units are skipped.
		for(int i=0; i<adjacent.length+1; i++)
		{
			Point space;
			if(i==adjacent.length) space = loc;//finally check the mouse space itself
			else space = adjacent[i];

			unitIndex = Q.mBattle.mMap.mUnitOccupation[space.x][space.y];
			unit = null;
			if(unitIndex>=0){
				unit = mUnits.get(unitIndex);
				if(unit.mHP > 0 && unit.mouseIn(mousePos)){
					return unit;
				}
			}
		}

		return null;
	}

	public UnitStatusBars.StatusBar findStatusBarHovered(Point mousePos)
	{
		if(Q.mWindowQuest==null) return null;
		if(Q.mWindowQuest.mUnitStatusBars==null) return null;

		for(int index=0; index<Q.mBattle.mUnits.size(); index++)
		{
			Unit unit = Q.mBattle.mUnits.get(index);
			if(unit.mouseMaybeInStatusBars(mousePos)==false) continue;

			UnitStatusBars unitStatusBars = Q.mWindowQuest.mUnitStatusBars.get(unit.mIndex);
			for(int index2=0; index2<unitStatusBars.mStatusBars.size(); index2++)
			{
				UnitStatusBars.StatusBar statusBar = unitStatusBars.mStatusBars.get(index2);
				if(statusBar.mouseInHoverRect(mousePos)){
					return statusBar;
				}
			}
		}

		return null;
	}

	public void selectUnit(Unit unit)
	{
		// Reselecting the same unit does nothing, so notifications and targeting are left alone.
		if(mSelectedUnit == unit) return;
		if(Q.mWindowQuest != null) Q.mWindowQuest.newNotify(null, null, null);
		// While the resurrect window is open, changing selection must not cancel the ability.
		// closeWindowResurrect reselects the previous unit through here, and this check keeps that
		// from cancelling again.
		if(Q.mGame.mWindowResurrect==null) cancelAbility();
		mSelectedUnit = unit;
		if(Q.mWindowQuest != null) Q.mWindowQuest.updateSelectedUnit();
	}

	public void activateAbility(Ability ability)
	{
		if(mPlacingHeroes) return;

		//undeployed units can't use abilities, and nothing is used while only viewing the quest
		if(mSelectedUnit.mUndeployed || mViewingQuest){
            return;
        }

		mAbilityBeingTargetted = ability;
		Q.mWindowQuest.updateDoesntStackColors(ability, mSelectedUnit);

		//ensure that you can still use the ability, abilities with an area radius stay targetted anyway
		String error = mSelectedUnit.isAbilityReadyError(mAbilityBeingTargetted, mSelectedUnit.mFaction);
		if(error != null && !(mAbilityBeingTargetted.mFloats[5]>0) && !(mAbilityBeingTargetted.mFloats[6]>0))
		{
			mAbilityBeingTargetted = null;
			Q.mWindowQuest.cancelAbilityUpdateDoesntStackColors();
			Q.mWindowQuest.setErrorText(error);
			return;
		}

		//if the ability should warn about the caster dying, then throw up a suicide popup
		if(ability.mAbilityTemplate.mSacrificeLife && mSelectedUnit.mUsingDyingSacrificeLife==false)
		{
			Q.mGame.messageBox("Suicide?", "Warning: Using that ability will require the death of the caster.");
		}

		mGettingTeleportTarget = false;
		closeWindowResurrect();
		mResurrectionTarget = null;
		mAbilityTargetLoc = null;
		mAbilityTargetUnit = null;

		if(mAbilityBeingTargetted.mResurrectionEffect != null)
		{
			Q.mGame.mWindowResurrect = new WindowResurrect();
			Q.mGame.mWindowResurrect.setupWindow(mAbilityBeingTargetted, 0);
			// The selection before the resurrect window is kept so closeWindowResurrect can
			// restore it.
			mPreResSelectedUnit = mSelectedUnit;
		}
		else if(!mAbilityBeingTargetted.needsTarget())
		{
			//if it's a teleport ability, then set up to choose a teleport location, otherwise go through and target the ability now
			if(mAbilityBeingTargetted.mTeleportEffect != null){
				mGettingTeleportTarget = true;
			}
			else{
				targetAbility(mAbilityTargetUnit, null, null, Q.mInputState.mKeysDown[KeyEvent.VK_SHIFT]);
			}
		}

		if(mAbilityBeingTargetted != null && Q.mWindowQuest != null)
		{
			Q.mWindowQuest.updateCurrentDescFromAbility(mAbilityBeingTargetted);
			Q.mWindowQuest.updateAbilityDescription();
		}

		Q.mWindowQuest.updateAbilityButtonStates();
        Q.mWindowQuest.updateInstructionText();
        Q.mWindowQuest.mNeedUpdateForContentChange = true;
	}

	public void targetAbility(Unit toUnit, Point toLoc, Point teleportLoc, boolean enqueue)
	{
		UnitOrder order = new UnitOrder();
		order.mOrderType = 2;
		order.mAbility = mAbilityBeingTargetted;
		order.mTarget = toUnit;
		// mPos is left unset when there is no location target.
		if(toLoc != null) order.mPos = toLoc;
		order.mTeleportPos = teleportLoc;

		// A dying sacrifice-life caster always drops its queued orders, even with shift held.
		if(!enqueue || mSelectedUnit.mUsingDyingSacrificeLife){
			mSelectedUnit.clearOrders();
		}

		mSelectedUnit.addOrder(order);

		//cancel the ability
		mAbilityBeingTargetted = null;
		Q.mWindowQuest.cancelAbilityUpdateDoesntStackColors();
		mGettingTeleportTarget = false;
		closeWindowResurrect();
		mResurrectionTarget = null;
		mAbilityTargetLoc = null;
		mAbilityTargetUnit = null;
	    Q.mWindowQuest.updateAbilityButtonStates();
	    Q.mWindowQuest.updateInstructionText();
	    Q.mWindowQuest.mNeedUpdateForContentChange = true;
	}

	public void cancelAbility()
	{
		if(mAbilityBeingTargetted == null) return;
		mAbilityBeingTargetted = null;
		Q.mWindowQuest.cancelAbilityUpdateDoesntStackColors();
		mGettingTeleportTarget = false;
		closeWindowResurrect();
		mResurrectionTarget = null;
		mAbilityTargetLoc = null;
		mAbilityTargetUnit = null;
	    Q.mWindowQuest.updateAbilityButtonStates();
	    Q.mWindowQuest.updateInstructionText();
	    Q.mWindowQuest.mNeedUpdateForContentChange = true;
	}

	public void closeWindowResurrect()
	{
		if(mPreResSelectedUnit != null){
			selectUnit(mPreResSelectedUnit);
			mPreResSelectedUnit = null;
		}
		Q.mGame.mWindowResurrect = null;
		Q.mWindowQuest.updateInstructionText();
		Q.mWindowQuest.mNeedUpdateForContentChange = true;
	}

	public Vector<Unit> unitListByFaction(int faction)
	{
		if(faction==0) return mPlayerUnits;
		if(faction==1) return mEnemyUnits;
		return null;
	}

	public void drawBattle()
	{
		// The clip and stroke are saved and restored around drawing, so anything drawn after the
		// battle is not cut to the map area.
		Shape clip = Q.mGraphics.getClip();
		Q.mGraphics.clipRect(0, 0, Q.gm.mMapWidth*Q.gm.mMapSpaceSize, Q.gm.mMapHeight*Q.gm.mMapSpaceSize);

		//draw map
		Q.mBattle.mMap.drawMap();

		//draw health bars
		for(int i=0; i<mUnits.size(); i++)
		{
			Unit unit = mUnits.get(i);

			//draw a health bar and ignore dead units, or undeployed units
			if(unit.mHP <= 0 || unit.mPosX<0) continue;
			Draw.drawUnitHealthBar(unit);
		}

		//draw all of the units
		for(int i=0; i<mUnits.size(); i++)
		{
			Unit unit = mUnits.get(i);

			//don't draw dead units, or undeployed units
			if(unit.mHP <= 0 || unit.mPosX<0) continue;
			// Status bars are read by position i in mUnits, so every addition to mUnits needs a
			// matching status bar added at the same position.
			Draw.drawUnit(unit, false, false);

			//draw their status bars
			Q.mWindowQuest.mUnitStatusBars.get(i).drawStatusBars();

			//draw the select rect for this guy
			if(unit == Q.mBattle.mSelectedUnit){
				Point pos = unit.getPixelPosition();
				int width = Q.gm.mMapSpaceSize;
				int height = Q.gm.mMapSpaceSize;
				Q.mGraphics.setColor(Main.flashColor(Color.WHITE, Color.GREEN));
				Q.mGraphics.drawRect(pos.x, pos.y, width-1, height-1);
				Q.mGraphics.drawRect(pos.x+1, pos.y+1, width-3, height-3);
			}

			//draw if that's a resource requirement for use for this unit
			Draw.drawUnitResourceDots(unit);
		}

		//draw all of the undeployed delayed deploy units
		if(Q.gm.mDelayedDeployOn && mShowDelayedDeployUnits){
			for(Unit unit: mDelayedDeployUnits)
			{
				//skip ghost units without a position
				if(unit.mPosX<0) continue;
				Draw.drawUnit(unit, true, mViewingQuest==false);

				//draw the select rect for this guy
				if(unit == Q.mBattle.mSelectedUnit){
					Point pos = unit.getPixelPosition();
					int width = Q.gm.mMapSpaceSize;
					int height = Q.gm.mMapSpaceSize;
					Q.mGraphics.setColor(Main.flashColor(Color.WHITE, Color.GREEN));
					Q.mGraphics.drawRect(pos.x, pos.y, width-1, height-1);
					Q.mGraphics.drawRect(pos.x+1, pos.y+1, width-3, height-3);
				}
			}
		}

		//draw any animations, removing the ones that have finished
		Stroke oldStroke = Q.mGraphics.getStroke();
		for(int i=0; i<mAnimsInProgress.size(); i++)
		{
			AnimInProgress anim = mAnimsInProgress.get(i);

			// Finished animations are dropped while drawing; the index is stepped back so the next
			// entry is not skipped.
			if(anim.mEndTime < Q.mBattle.mGameTime){
				mAnimsInProgress.remove(i);
				i--;
				continue;
			}

			anim.drawAnimInProgress();
		}

		//draw the order paths, don't draw other people's path info
		if(mSelectedUnit != null && (Q.gs.mAllowCheats || mSelectedUnit.mFaction==0))
		{
			Draw.drawUnitOrderPath(mSelectedUnit, true);
		}
		Q.mGraphics.setStroke(oldStroke);

		//draw if the selected hero has any didn't-stack abilities in effect (draw it so it means that only that one doesn't stack)
		boolean showDoesntStackResidualsTimeLeft = Q.mWindowQuest!=null && !mViewingQuest && Q.mGame.mWindowPopup==null;//need to not show this behind the quest completed box after the battle

		//only draw for the hero you just selected or is hovering over it
		boolean isLiveSelected = (mSelectedUnit!=null && mSelectedUnit.mPosX>=0);
		// Time left for non-stacking effects is shown only while targeting with a live selected
		// unit, or while hovering particular buttons.
		if(showDoesntStackResidualsTimeLeft){
			if(Q.mBattle.mAbilityBeingTargetted != null && isLiveSelected){
				showDoesntStackResidualsTimeLeft = true;
			}
			else if(Q.mWindowQuest.mHovered != null){
				//explicitly check for buttons that will do the longer desc, if we're not over one of those buttons, then we don't need to do the time left
				if(Q.mWindowQuest.mHovered.mButtonID == 15
						|| Q.mWindowQuest.mHovered.mButtonID == 101) showDoesntStackResidualsTimeLeft = isLiveSelected;
				else if(Q.mWindowQuest.mHovered.mButtonID == 200) showDoesntStackResidualsTimeLeft = true;
				else showDoesntStackResidualsTimeLeft = false;
			}
			else{
				showDoesntStackResidualsTimeLeft = false;
			}
		}

		//draw the idle text for the units, unless their doesn't-stack time left will be drawn instead
		for(Unit unit: mUnits)
		{
			if(showDoesntStackResidualsTimeLeft && unit.mDoesntStackResidual!=null) continue;
			Draw.maybeDrawUnitIdleText(unit);
		}

		if(showDoesntStackResidualsTimeLeft){
			for(Unit unit: mUnits)
			{
				//only draw for live, deployed units that have a doesn't stack ability
				if(unit.mHP<=0 || unit.mPosX<0 || unit.mDoesntStackResidual==null) continue;

				//get the draw string
				Color color = Color.CYAN;
				String string;

				// A zero duration field is shown as permanent instead of a countdown.
				if(unit.mDoesntStackResidual.mFloats[1] == 0.0){
					string = "perm";
				}
				else{
					double timeLeft = unit.mDoesntStackResidual.getTimeLeft();
					int secsLeft = Q.roundUpToInt(timeLeft/1000.0);
					string = ""+secsLeft+" secs";
				}

				switch(unit.mDoesntStackLessOrSameOrMore) {
					case 0: color = Q.kDarkCyan; break;
					case 1: color = Color.CYAN; break;
					case 2: color = Q.kLightLightCyan; break;
				}

				//draw the status
				Draw.drawOutlinedStringOnUnit(string, unit, Q.kMediumBoldFont, color, Color.BLACK);

			}
		}

		if(mSelectedUnit != null && !mViewingQuest)
		{
			Point unitLoc = mSelectedUnit.getLocation();

			//if the game is showing more relevant range info somewhere else, then don't show ability range info
			boolean drewInRange = false;
			if(mAbilityBeingTargetted != null)
			{
				float range = 0;
				if(mGettingTeleportTarget){
					range = mAbilityBeingTargetted.getTeleportRange(mSelectedUnit, mAbilityTargetUnit);
					Draw.drawInRange(unitLoc, range, Color.MAGENTA, mAbilityBeingTargetted.mAbilityTemplate.mThroughWalls);
					drewInRange = true;
				}
				else if(Q.mGame.mWindowResurrect==null){
					range = mAbilityBeingTargetted.mFloats[4];
					Draw.drawInRange(unitLoc, range, Color.BLUE, mAbilityBeingTargetted.mAbilityTemplate.mThroughWalls);
					drewInRange = true;

					//also draw both of the aoe radii
					if(Q.mBattle.mMap.mouseIn(Q.mInputState.mMousePosition)){
						Point mouseLoc = new Point(Q.mBattle.mMap.pixelPosToLoc(Q.mInputState.mMousePosition));

						if(mAbilityBeingTargetted.mFloats[5] > 0){
							range = mAbilityBeingTargetted.mFloats[5];
							Draw.drawInRange(mouseLoc, range, Color.RED, mAbilityBeingTargetted.mAbilityTemplate.mThroughWalls);
						}
						if(mAbilityBeingTargetted.mFloats[6] > 0){
							range = mAbilityBeingTargetted.mFloats[6];
							Draw.drawInRange(mouseLoc, range, Color.GREEN, mAbilityBeingTargetted.mAbilityTemplate.mThroughWalls);
						}
					}
				}
			}

			//if the game is showing more relevant range info somewhere else, then don't show ability range info
			if(drewInRange==false && Q.mGame.mWindowPopup==null)
			{
				//check if the mouse is hovering over an ability button
				Point mousePos = Q.mInputState.mMousePosition;
				UIElement button = Q.mWindowQuest.findContainingButton(mousePos);
				Unit drawInRangeUnit = mSelectedUnit;//usually us, unless it's the unit group group abilities that are showing
				if(button!=null && (button.mButtonID==15 || button.mButtonID==200 || button.mButtonID==101))
				{
					Ability hoveredAbility;
					if(button.mButtonID == 15) hoveredAbility = mSelectedUnit.mAbilities.get(button.mButtonIndex);
					else if(button.mButtonID == 101){
						int buttonIndex = button.mButtonIndex;
						// Button index packs the group in the high bits and the ability in the low
						// 8 bits. Example: 515 gives group 2, ability 3, which allows up to 256
						// abilities per group.
						int groupIndex = buttonIndex>>8;
						UIUnitGroup unitGroup = Q.mWindowQuest.mUIUnitGroups.get(groupIndex);
						hoveredAbility = unitGroup.mAbilitiesForButtons.get(buttonIndex&255);
						drawInRangeUnit = unitGroup.mUnit;
					}
					else hoveredAbility = mBattleAbilities.get(button.mButtonIndex);

					if(drawInRangeUnit.mPosX>=0)
					{
						Point drawInRangeUnitLoc = drawInRangeUnit.getLocation();

						//draw the ability range
						if(hoveredAbility.mFloats[4]>0)
						{
							float range = hoveredAbility.mFloats[4];
							Draw.drawInRange(drawInRangeUnitLoc, range, Color.BLUE, hoveredAbility.mAbilityTemplate.mThroughWalls);
							drewInRange = true;
						}
						//draw the area radius if there is no range
						else if(hoveredAbility.mFloats[5]>0)
						{
							float range = hoveredAbility.mFloats[5];
							Draw.drawInRange(drawInRangeUnitLoc, range, Color.RED, hoveredAbility.mAbilityTemplate.mThroughWalls);
							drewInRange = true;
						}
					}
				}
			}

			//draw the yellow range of the equipped item
			if(drewInRange==false && !mPlacingHeroes && mSelectedUnit.mEquipped!=null && mSelectedUnit.mEquipped.mFloats[4]>0 && mSelectedUnit.mPosX>=0)
			{
				float range = mSelectedUnit.mEquipped.mFloats[4];
				Draw.drawInRange(unitLoc, range, Color.YELLOW, mSelectedUnit.mEquipped.mAbilityTemplate.mThroughWalls);
			}
		}

		//print quest status, place heroes, and pause
		if(mViewingQuest==false)
		{
			if(mQuestDone)
			{
				String string;
				if(Q.gm.mDelayedDeployOn){
					string = "Battle Complete!";
				}
				else{
					if(mQuestFailed) string = "Defeated!";
					else string = "Victory!";
				}
				drawBigMessage(string, "Press Escape", Color.GREEN);
			}
			else if(mPlacingHeroes)
			{
				drawBigMessage("Place Heroes", "Place heroes on highlighted spaces.", Color.GREEN);
			}
			else if(mPaused)
			{
				drawBigMessage("Paused", null, Color.RED);
			}
		}

		//if the draw desc is a unit, put a rectangle over them for this active unit
		if(Q.mWindowQuest != null && Q.mWindowQuest.mDescType == 0){
			Unit descUnit = Q.mWindowQuest.getDescUnit();
			if(descUnit == null || (descUnit.mHP<=0 && descUnit.mActionStatus!=6)){
				//do nothing when no unit is described, or for dead units that aren't corpses
			}
			else{
				Point pos = descUnit.getPixelPosition();
				int width = Q.gm.mMapSpaceSize;
				int height = Q.gm.mMapSpaceSize;
				Q.mGraphics.setColor(Q.kColorDescribed);
				Q.mGraphics.fillRect(pos.x, pos.y, width, height);
			}
		}

		Q.mGraphics.setClip(clip);
	}

	public void drawBigMessage(String text, String subtext, Color color)
	{
		//start out with a transparent composite, this will make the text translucent
		AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
		Composite oldComposite = Q.mGraphics.getComposite();
		Q.mGraphics.setComposite(alpha);

		//display the text
		Q.mGraphics.setColor(color);
		Q.mGraphics.setFont(Q.kHugeFont);
		int posX = 0+Q.gm.mMapWidth*Q.gm.mMapSpaceSize/2;
		int posY = 10;
		Draw.drawString(text, posX, posY, 2);
		// Lines step down by the font height plus 4 pixels.
		posY += (Q.mGraphics.getFontMetrics().getHeight()+4);

		//display the subtext if there is any
		if(subtext != null)
		{
			Q.mGraphics.setFont(Q.kLargeFont);
			String[] subtextLines = subtext.split("\n");
			for(String subtextLine: subtextLines)
			{
				Draw.drawString(subtextLine, posX, posY, 2);
				posY += (Q.mGraphics.getFontMetrics().getHeight()+4);
			}
		}

		//reset the composite
		Q.mGraphics.setComposite(oldComposite);
	}

	public Unit spawnMonster(MonsterType monsterType, int difficultyPercent, int posX, int posY, int faction, int orderNumber)
	{
		Unit monster = new Unit();
		if(orderNumber == -1){
			monster.mIndex = mUnits.size();
			mUnits.add(monster);
			if(faction == 0) mPlayerUnits.add(monster);
			else if(faction == 1) mEnemyUnits.add(monster);
			if(Q.mWindowQuest!=null) Q.mWindowQuest.mUnitStatusBars.add(new UnitStatusBars(monster));
		}
		else{
			// Delayed units are kept out of mUnits, the faction lists, the status bars and the AI
			// averages until processDelayedDeploy moves them in. Their mIndex is their position in
			// mDelayedDeployUnits.
			monster.mDelayedDeployOrderNumber = orderNumber;
			monster.mUndeployed = true;
			monster.mIndex = mDelayedDeployUnits.size();
			mDelayedDeployUnits.add(monster);
			Q.mBattle.mMap.mDelayedDeployUnitOccupation[posX][posY] = monster.mIndex;
		}

		monster.initMonster(monsterType, difficultyPercent, posX, posY, faction, 1.0f, Q.hp.getHeroCountMult(faction), orderNumber!=-1);
		// When only viewing, cooldown abilities start ready instead of on cooldown.
		if(mViewingQuest){
			for(Ability ability: monster.mNotRandomAbilities){
				if(ability.mFloats[0]>0)
				{
					ability.mCooldownEndTime = 0;
				}
			}
		}
		if(orderNumber==-1 && mUnitAI!=null) mUnitAI.updateAveragesForNewUnit(monster);

		return monster;
	}

	public Unit summonMonster(MonsterType monsterType, int difficultyPercent, int faction, Point pos, float summonMultiplier)
	{
		//put the summon unit near the place you summoned it
		Point placementPos = Q.mBattle.mMap.findNearestOccupiable(pos, monsterType.mFloating);

		Unit monster = new Unit();
		monster.mIndex = mUnits.size();
		mUnits.add(monster);
		if(Q.mWindowQuest!=null) Q.mWindowQuest.mUnitStatusBars.add(new UnitStatusBars(monster));

		monster.initMonster(monsterType, difficultyPercent, placementPos.x, placementPos.y, faction, summonMultiplier, Q.hp.getHeroCountMult(faction), false);
		monster.mFromSummon = true;
		// Player summons start in AI mode 0.
		if(faction == 0) monster.mAIMode = 0;

		if(faction == 0) mPlayerUnits.add(monster);
		else if(faction == 1) mEnemyUnits.add(monster);

		//update summon information for the AI
		if(mUnitAI!=null) mUnitAI.updateAveragesForNewUnit(monster);
		Q.mWindowQuest.refreshUIUnitGroups();

		//an enemy summon uses up delayed deploy value
		if(faction == 1 && Q.gm.mDelayedDeployOn) {
			// An enemy summon takes its value, times the from-death multiplier, out of the deploy
			// accumulator, and also lowers the score worth.
			processDelayedDeploy(-monsterType.mAdjustedValue);
			adjustScoreAdjustedValueWorth(-monsterType.mAdjustedValue);
		}

		return monster;
	}

	public void adjustScoreAdjustedValueWorth(double adjustAmount)
	{
		mScoreAdjustedValueWorth += adjustAmount;
	}

	public void processDelayedDeploy(double adjustedValueDied)
	{
		//accumulate for delayed deploy monsters
		mDeployAdjustedValueAccum += Q.gm.mDelayedDeployFromDeathMult*adjustedValueDied;
		final double timePassed = mGameTime - mLastDeployAccumTime;
		// Time-based deploy rate, excluding what was spawned up front. Example: total adjusted
		// value 100, initial 40, max delay 20 rounds gives 3 per round. Two rounds since the last
		// call then adds 6, on top of mDelayedDeployFromDeathMult times the adjusted value that
		// died.
		final double accumPerRound = (Q.gm.mDelayedDeployTotalAdjustedValue - Q.gm.getInitialAdjustedValue())/Q.gm.mDelayedDeployMaxDelay;
		mDeployAdjustedValueAccum += (timePassed/Q.gm.mRoundTime*accumPerRound);
		// Time accrual is always measured from the previous call, so calling this more often does
		// not add extra value.
		mLastDeployAccumTime = mGameTime;

		//if there are no enemies, deploy at least one monster
		boolean mustDeployOne = true;
		// With no live enemy, the first queued monster deploys whatever the accumulator holds. The
		// accumulator may then go negative.
		for(Unit unit: mUnits){
			if(unit.mPermFaction==1 && unit.mHP>0){
				mustDeployOne = false;
				break;
			}
		}

		//deploy all of the monsters, they're in back to front order, so go backwards
		Unit delayedDeployMonster = null;
		boolean updateDesc = false;
		while(mDelayedDeployUnits.size()>0)
		{
			// mDelayedDeployUnits holds the next monster at its end, so units are taken from the
			// back. Removing only from the end keeps the indices stored in
			// mDelayedDeployUnitOccupation valid for those still waiting.
			delayedDeployMonster = mDelayedDeployUnits.get(mDelayedDeployUnits.size()-1);

			// The 0.001 tolerance lets a monster deploy when the accumulator matches its value up
			// to floating-point error.
			if(mustDeployOne) mustDeployOne = false;//if you're going to deploy something because you're completely empty up there, then say that you don't have to deploy anything else
			else if(delayedDeployMonster.mMonsterType.mAdjustedValue - mDeployAdjustedValueAccum > 0.001) break;

			//get if we need to update the desc
			updateDesc = false;
			// The desc index is compared with the last position before removal, because the
			// monster about to deploy is still in the list.
			if(Q.mWindowQuest!=null && Q.mWindowQuest.mDescIsDelayedDeployUnit && Q.mWindowQuest.mDescUnitIndex==mDelayedDeployUnits.size()-1) updateDesc = true;

			//remove images, if any have been loaded for ghost units (these are completely unnecessary and are just for appearance)
			if(Q.mDraw.mDelayedDeployUnitImages!=null && Q.mDraw.mDelayedDeployUnitImages.size()>0) Q.mDraw.mDelayedDeployUnitImages.remove(mDelayedDeployUnits.size()-1);

			//deploy this monster
			mDeployAdjustedValueAccum -= delayedDeployMonster.mMonsterType.mAdjustedValue;
			// The ghost image list, when filled, is trimmed at the same last index, so it stays
			// aligned with mDelayedDeployUnits. The monster's mIndex then changes from its
			// delayed-list position to its position in mUnits.
			mDelayedDeployUnits.remove(mDelayedDeployUnits.size()-1);
			delayedDeployMonster.mIndex = mUnits.size();
			delayedDeployMonster.mUndeployed = false;
			Q.mBattle.mMap.mDelayedDeployUnitOccupation[delayedDeployMonster.mPosX][delayedDeployMonster.mPosY] = -1;
			mUnits.add(delayedDeployMonster);
			if(delayedDeployMonster.mPermFaction == 0) mPlayerUnits.add(delayedDeployMonster);
			else if(delayedDeployMonster.mPermFaction == 1) mEnemyUnits.add(delayedDeployMonster);

       		//update the desc if it was the one deployed
       		if(updateDesc) Q.mWindowQuest.updateCurrentDescFromPreviously(delayedDeployMonster.mIndex, Q.mWindowQuest.mDescType, Q.mWindowQuest.mDescIndex, false, Q.mWindowQuest.mDescAbility);

			//add the status bars
			if(Q.mWindowQuest!=null) Q.mWindowQuest.mUnitStatusBars.add(new UnitStatusBars(delayedDeployMonster));

			//finish the deploy process
			delayedDeployMonster.delayedDeployMonster();

			//update summon information for the AI
			if(mUnitAI!=null) mUnitAI.updateAveragesForNewUnit(delayedDeployMonster);

			//no monster is left waiting unless the next one is picked up
			delayedDeployMonster = null;
		}

		//set length of time to the next deploy, in the event of multiple monster times being similar, we'll schedule both at the same time, and process both
		if(delayedDeployMonster!=null)
		{
			final double needAccum = (delayedDeployMonster.mMonsterType.mAdjustedValue - mDeployAdjustedValueAccum);
			// Example: next value 10, accumulator 4, rate 3 per round gives 2 rounds, so the event
			// lands at mGameTime + 2 * mRoundTime.
			final double roundsNeeded = needAccum/accumPerRound;
			final double nextProcessTime = mGameTime+roundsNeeded*Q.gm.mRoundTime;
			// Only one pending delayed-deploy event is kept; the earlier one is pulled from the
			// queue before the new one is added.
			if(mProcessDelayedDeployEvent != null) removeEvent(mProcessDelayedDeployEvent);
			GameEvent event = new GameEvent(13, nextProcessTime);
			addEvent(event);
			mProcessDelayedDeployEvent = event;
		}
	}

	public void createCorpse(Unit unit)
	{
		//if there was a place to make the corpse, then queue it to degrade
		Point pos = Q.mBattle.mMap.findNearestForCorpse(unit.getLocation());
		if(pos != null){
			// Several corpses may stack on one space. The corpse list and the time list grow in
			// step.
			Q.mBattle.mMap.mCorpse[pos.x][pos.y]++;
			Q.mBattle.mMap.mCorpseList.add(pos);
			Q.mBattle.mMap.mCorpseTimeList.add(Q.mBattle.mGameTime);
		}

		// A new corpse may make corpse-using abilities ready, so readiness is rechecked at once.
		updateAllAbilitiesAndBattleAbilitiesReady();//the ability may be enabled by the corpse
	    Q.mWindowQuest.updateAbilityButtonStates();
	}

	public int countLiveUnits(int faction)
	{
		int count = 0;
		// Only factions 0 and 1 have lists; any other faction gives null here.
		for(Unit unit: unitListByFaction(faction)){
			if(unit.mHP > 0){
				count++;
			}
		}
		return count;
	}

	public void selectedUnitStatsChanged()
	{
		Q.mWindowQuest.updateAbilityButtonStates();
    	Q.mWindowQuest.updateStats();
    	Q.mWindowQuest.layoutChildren();
	}

	public static String getTimeLeftString(double endTime)
	{
		double timeLeft = (endTime-Q.mBattle.mGameTime)/Q.gm.mOneSecond;
		// Expired times show as 0 instead of a negative value.
		if(timeLeft < 0) timeLeft = 0;
		return ""+Q.twoSigDigits(timeLeft);
	}
	public static String getTimeLeftString(double time, double endTime)
	{
		double timeLeft = (endTime-Q.mBattle.mGameTime)/Q.gm.mOneSecond;
		if(timeLeft < 0) timeLeft = 0;
		return ""+Q.twoSigDigits(timeLeft)+" / "+Q.twoSigDigits(time/Q.gm.mOneSecond);
	}
	public static String getTimeLeftMinSizeString(double time)
	{
		double maxTime = time/Q.gm.mOneSecond;//find the max time that can be displayed, which is the one with the longest length
		String eightFill = Q.eightFillInteger(maxTime);
		return ""+eightFill+" / "+Q.twoSigDigits(time/Q.gm.mOneSecond);
	}

	@Override
	public void serializeRead(DataInput dataInput, MySerializer serializer) throws IOException
	{
		// Fields must be read in exactly the order serializeWrite writes them, or every later
		// field is misread.
		mMap = (Map)serializer.readObjectPointer(dataInput);
		mGameTime = dataInput.readDouble();
		mUnits = serializer.readObjectList(dataInput, new Unit());
		mPlayerUnits = serializer.readObjectList(dataInput, new Unit());
		mEnemyUnits = serializer.readObjectList(dataInput, new Unit());
		mHeroUnits = serializer.readObjectList(dataInput, new Unit());
		mBattleAbilities = serializer.readObjectList(dataInput, new Ability());
		mRecycledBattleAbilities = serializer.readObjectList(dataInput, new Ability());
		mEventQueue = serializer.readObjectList(dataInput, new GameEvent());
		mAnimsInProgress = serializer.readObjectList(dataInput, new AnimInProgress());
		mSelectedUnit = (Unit)serializer.readObjectPointer(dataInput);
		mGameSpeed = dataInput.readFloat();
		mGameSpeedFactor = dataInput.readInt();
		mPlacingHeroes = MySerializer.readBoolean(dataInput);
		mQuest = (Quest)serializer.readObjectPointer(dataInput);
		mPreResSelectedUnit = (Unit)serializer.readObjectPointer(dataInput);
		mQuestDone = MySerializer.readBoolean(dataInput);
		mQuestFailed = MySerializer.readBoolean(dataInput);
		mDoProcessEndQuest = MySerializer.readBoolean(dataInput);
		mTimeLimitReached = MySerializer.readBoolean(dataInput);
		mUnitAI = (UnitAI)serializer.readObjectPointer(dataInput);
		mViewingQuest = MySerializer.readBoolean(dataInput);
		mDelayedDeployUnits = serializer.readObjectList(dataInput, new Unit());
		mDeployAdjustedValueAccum = dataInput.readDouble();
		mLastDeployAccumTime = dataInput.readDouble();
		mShowDelayedDeployUnits = MySerializer.readBoolean(dataInput);
		mProcessDelayedDeployEvent = (GameEvent)serializer.readObjectPointer(dataInput);
		mScoreAdjustedValueWorth = dataInput.readDouble();
		mWindowQuestCompletedTitle = MySerializer.readString(dataInput);
		mWindowQuestCompletedMessage = MySerializer.readString(dataInput);
		mWindowQuestCompletedExtraColoredMessage = (ColoredString)serializer.readObjectPointer(dataInput);
		mNextOrderPathOffset = MySerializer.readIntArray(dataInput);
		mPaused = MySerializer.readBoolean(dataInput);
		mNoUnpauseEndTime = dataInput.readLong();
		mLastPauseOnIdleTime = dataInput.readDouble();
		mAbilityBeingTargetted = (Ability)serializer.readObjectPointer(dataInput);
		mGettingTeleportTarget = MySerializer.readBoolean(dataInput);
		mResurrectionTarget = (Unit)serializer.readObjectPointer(dataInput);
		mAbilityTargetLoc = MySerializer.readPoint(dataInput);
		mAbilityTargetUnit = (Unit)serializer.readObjectPointer(dataInput);
		mIsAutoQuest = MySerializer.readBoolean(dataInput);
		mDamageConcentrationTotal = MySerializer.readDoubleArray(dataInput);
		mDamageTotal = MySerializer.readDoubleArray(dataInput);
		mCurrentResourcesCumulative = MySerializer.read2DDoubleArray(dataInput);
		mCurrentResourcesCollectionInstances = MySerializer.readIntArray(dataInput);
		mNumDeaths = MySerializer.read2DDoubleArray(dataInput);
		mNextEventID = dataInput.readInt();
		mBSBattle = (BattleStatsBattle)serializer.readObjectPointer(dataInput);
		// The global stats reference is repointed to the loaded object so stats go to the restored
		// battle.
		Q.mBSBattle = mBSBattle;
	}

	@Override
	public void serializeWrite(DataOutput dataOutput, MySerializer serializer) throws IOException
	{
		// The write order must match serializeRead field for field. The temporary damage-adjust
		// vectors are not saved.
		serializer.writeObjectPointer(dataOutput, mMap);
		dataOutput.writeDouble(mGameTime);
		serializer.writeObjectList(dataOutput, mUnits);
		serializer.writeObjectList(dataOutput, mPlayerUnits);
		serializer.writeObjectList(dataOutput, mEnemyUnits);
		serializer.writeObjectList(dataOutput, mHeroUnits);
		serializer.writeObjectList(dataOutput, mBattleAbilities);
		serializer.writeObjectList(dataOutput, mRecycledBattleAbilities);
		serializer.writeObjectList(dataOutput, mEventQueue);
		serializer.writeObjectList(dataOutput, mAnimsInProgress);
		serializer.writeObjectPointer(dataOutput, mSelectedUnit);
		dataOutput.writeFloat(mGameSpeed);
		dataOutput.writeInt(mGameSpeedFactor);
		MySerializer.writeBoolean(dataOutput, mPlacingHeroes);
		serializer.writeObjectPointer(dataOutput, mQuest);
		serializer.writeObjectPointer(dataOutput, mPreResSelectedUnit);
		MySerializer.writeBoolean(dataOutput, mQuestDone);
		MySerializer.writeBoolean(dataOutput, mQuestFailed);
		MySerializer.writeBoolean(dataOutput, mDoProcessEndQuest);
		MySerializer.writeBoolean(dataOutput, mTimeLimitReached);
		serializer.writeObjectPointer(dataOutput, mUnitAI);
		MySerializer.writeBoolean(dataOutput, mViewingQuest);
		serializer.writeObjectList(dataOutput, mDelayedDeployUnits);
		dataOutput.writeDouble(mDeployAdjustedValueAccum);
		dataOutput.writeDouble(mLastDeployAccumTime);
		MySerializer.writeBoolean(dataOutput, mShowDelayedDeployUnits);
		serializer.writeObjectPointer(dataOutput, mProcessDelayedDeployEvent);
		dataOutput.writeDouble(mScoreAdjustedValueWorth);
		MySerializer.writeString(dataOutput, mWindowQuestCompletedTitle);
		MySerializer.writeString(dataOutput, mWindowQuestCompletedMessage);
		serializer.writeObjectPointer(dataOutput, mWindowQuestCompletedExtraColoredMessage);
		MySerializer.writeIntArray(dataOutput, mNextOrderPathOffset);
		MySerializer.writeBoolean(dataOutput, mPaused);
		dataOutput.writeLong(mNoUnpauseEndTime);
		dataOutput.writeDouble(mLastPauseOnIdleTime);
		serializer.writeObjectPointer(dataOutput, mAbilityBeingTargetted);
		MySerializer.writeBoolean(dataOutput, mGettingTeleportTarget);
		serializer.writeObjectPointer(dataOutput, mResurrectionTarget);
		MySerializer.writePoint(dataOutput, mAbilityTargetLoc);
		serializer.writeObjectPointer(dataOutput, mAbilityTargetUnit);
		MySerializer.writeBoolean(dataOutput, mIsAutoQuest);
		MySerializer.writeDoubleArray(dataOutput,  mDamageConcentrationTotal);
		MySerializer.writeDoubleArray(dataOutput, mDamageTotal);
		MySerializer.write2DDoubleArray(dataOutput, mCurrentResourcesCumulative);
		MySerializer.writeIntArray(dataOutput, mCurrentResourcesCollectionInstances);
		MySerializer.write2DDoubleArray(dataOutput, mNumDeaths);
		dataOutput.writeInt(mNextEventID);
		serializer.writeObjectPointer(dataOutput, mBSBattle);

	}
}
