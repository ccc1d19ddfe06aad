/*
 * Runs the game's top level: it loads the general spec and a content mod, switches between app
 * states, and keeps a stack of popup windows above the current screen. Each frame, updateApp sends
 * input to the top popup only, or else to the battle and current window, and then advances them;
 * drawApp paints the battle, the current window, the popup stack from bottom to top and the top
 * popup. Confirm dialogs carry a kConfirm type, and confirmButtonClicked turns that type into the
 * follow-up action once the dialog is closed. Quest start, completion scoring, auto-quest
 * difficulty search and file logging all read and write the shared state held in Q.
 */
import java.awt.Color;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

public class Game {
	/**
	 * Controls whether the caught NoSuchAlgorithmException in the checksum methods prints its
	 * stack trace.
	 */
	public static final boolean kExceptionPrintStackTrace = true;

	public static final String kVersionString = "0.9";
	
	public static final boolean kIsDemo = false;
	/**
	 * checkDemoChecksums compares a mod spec buffer against the size and the two digests below;
	 * outputDemoChecksums prints new values in the same declaration form.
	 */
	public static final boolean kDoDemoFileCheck = true;
	public static final int kDemoModSpecSize = 54220;
	public static final byte[] kDemoModSpecSHA1 = {53, -82, -46, 54, 3, 34, -88, -14, -21, 33, 9, -91, -112, -6, -102, -122, -23, -110, 3, 127};
	public static final byte[] kDemoModSpecMD5 = {82, 81, 110, -89, -123, -14, 32, -70, -42, -85, -8, -44, -90, 27, -67, 4};

	public static final String kDefaultGeneralSpecPath = "GeneralSpec.txt";
	
	public static final String kModFolder = "Mods";
	public static final String kModSpecFileName = "ModSpec.txt";
	public static final String kChangedModSpecFileName = "ModSpecNew.txt";

	/**
	 * App state ids stored in mAppState; newAppState picks the window or popup for each one, and
	 * both quest states share Q.mWindowQuest.
	 */
	public static final int kAppStateQuest = 1;
	public static final int kAppStateViewQuest = 2;
	public static final int kAppStateMainMenu = 3;
	public static final int kAppStateModSelect = 4;
	public static final int kAppStateHeroPartyName = 5;
	public static final int kAppStateLoadGame = 6;
	public static final int kAppStateTown = 7;
	public static final int kAppStateHighScores = 8;
	public static final int kAppStateHelpMenu = 9;
	
	/**
	 * Confirm dialog types stored in WindowConfirm.mConfirmType and passed back to
	 * confirmButtonClicked, which picks the action after the dialog closes.
	 */
	public static final int kConfirmMessage = 0;
	public static final int kConfirmExit = 1;
	public static final int kConfirmBuy = 2;
	public static final int kConfirmDropBuyable = 3;
	public static final int kConfirmBeginQuest = 4;
	public static final int kConfirmQuitQuest = 5;
	public static final int kConfirmDeleteSave = 6;
	public static final int kConfirmUnlockAll = 7;
	public static final int kConfirmDiedWithTooMuchResource = 8;

	/**
	 * The top popup. It alone receives input and is drawn last, and any popup it covered waits in
	 * mWindowPopupStack until closePopup restores it.
	 */
	public WindowSuper mWindowPopup;
	public Vector<WindowSuper> mWindowPopupStack = new Vector<WindowSuper>();
	/**
	 * When not null during a quest, it is updated and drawn after the battle and takes battle
	 * input in its place.
	 */
	public WindowResurrect mWindowResurrect;

	public int mAppState;
	public boolean mIsNewGameInTown;
	/**
	 * Polled at the end of each updateApp, which then calls attemptExit.
	 */
	public boolean mShouldAttemptExit;
	
	public Quest mViewedQuest;
	
	/**
	 * Holds the unlock-all answer from the kConfirmUnlockAll dialog until newGameStart copies it
	 * into the new HeroParty.
	 */
	public boolean mTempUnlockAll;
	
	public boolean mPrintSelectedAIFavors;
	
	/**
	 * Set by a left click when click-to-reload is on; the reload runs on the next updateApp, so
	 * one frame in between draws the flashing marker.
	 */
	public boolean mProcessingClickToReload;
	
	/**
	 * Both are toggled by cheat keys in processInput; mFastBattle also sets Main.mDontSleep.
	 */
	public boolean mAutoQuest;
	public boolean mFastBattle;
	
	/**
	 * Log stream used by logPrint and logPrintln; null while the log is closed.
	 */
	PrintStream mPrintStream;

	public BufferedImage mArrowUpImage;
	
	/**
	 * Returns false only when the general spec fails to load; the result of loadMod is not checked
	 * here.
	 */
	public boolean initialize() {
		mArrowUpImage = Main.loadBMP("ArrowUp.bmp");

		Q.gs = new GeneralSpec();
		boolean loadedSpec = Q.gs.loadSpec(kDefaultGeneralSpecPath);
		if (!loadedSpec)
			return false;

		// always load default mod first so graphics system is loaded properly
		loadMod(Q.gs.mDefaultMod);

		// load save data after graphics system is loaded
		Q.mSaveData = new SaveData();
		// When the general save data fails to load, the high-score list is seeded with one default
		// entry so it is not empty.
		boolean loadedGeneralSaveData = Q.mSaveData.loadGeneralSaveData();
		if (!loadedGeneralSaveData)
			Q.mSaveData.mGeneralSaveData.mHighScoresList.addHighScore("Heroes vs. Monsters", "Sam Ortega", "Sam's Party", 1791);

		// Q.mHighScoresList refers to the same list object held in the general save data, so
		// additions through either reference are saved.
		Q.mHighScoresList = Q.mSaveData.mGeneralSaveData.mHighScoresList;

		newAppState(kAppStateMainMenu);

		return true;
	}

	/**
	 * Builds a new Draw and GameMod on each call, so a reload replaces the previous mod's content.
	 * It returns false at the first failing step, either mod parsing or draw init, and skips the
	 * valuer steps after it.
	 */
	public boolean loadMod(String modFolder) {
		Q.mDraw = new Draw();

		Q.gm = new GameMod();
		boolean loadedMod = Q.gm.loadModActual(modFolder);
		if (!loadedMod)
			return false;

		loadedMod = Q.mDraw.initDraw();
		if (!loadedMod)
			return false;

		// The valuer steps run in this order after the mod and graphics have loaded.
		V.initValuer();
		V.useValuerForInit();
		V.useValuer();
				
		if (Q.gs.mParseBattleStats)
			BattleStatsParsed.parseAndReoutputToFile();
		
		return true;
	}

	/**
	 * On failure, the error message opens first and the main menu window is then set beneath it.
	 */
	public void newGameModChosen(String modFolder) {
		boolean success = Q.mGame.loadMod(modFolder);
		if (success == false) {
			String title = "Load Content Set Failed!";
			String message = "There was an error attempting to load the content set.";
			Q.mGame.confirmBox(kConfirmMessage, title, message, "OK", null);
			Q.mGame.newAppState(kAppStateMainMenu);
		}
		else {
			if (Q.gm.mAllowUnlockAll) {
				String title = "Unlock Everything?";
				String message = "Would you rather have monsters and items unlock gradually as you progress so you can get used to it as you go or do you want to see everything right " +
							"from the start?  If you have already finished a play-through of the game, you should probably unlock everything now.";
				Q.mGame.confirmBox(kConfirmUnlockAll, title, message, "Unlock All", "Unlock Gradually");
			}
			else {
				// When unlock-all is not offered, the kAppStateHeroPartyName state pushes the
				// name-entry popup, and the instructions box is then stacked above it. The player
				// closes the instructions before typing a name.
				mTempUnlockAll = false;
				Q.mGame.newAppState(kAppStateHeroPartyName);
				
				String title = "Mandatory Instructions";
				ColoredString message = HelpText.getMandatoryInstructions(true);
				Q.mGame.confirmBox(kConfirmMessage, title, message, "OK", null);
			}
		}
	}
	
	/**
	 * Returns false if the length differs from kDemoModSpecSize, which skips hashing, or if any
	 * byte of the SHA-1 or MD5 digest differs from the stored arrays.
	 */
	public static boolean checkDemoChecksums(byte[] buffer) {
		if (buffer.length != kDemoModSpecSize)
			return false;

		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			md.update(buffer);
			byte[] mdbytes = md.digest();
			
			for (int index = 0; index < mdbytes.length; index++)
				if (mdbytes[index] != kDemoModSpecSHA1[index])
					return false;
		
			md = MessageDigest.getInstance("MD5");
			md.update(buffer);
			mdbytes = md.digest();
			
			for (int index = 0; index < mdbytes.length; index++)
				if (mdbytes[index] != kDemoModSpecMD5[index])
					return false;
		}
		catch (NoSuchAlgorithmException exc) {
			if (kExceptionPrintStackTrace)
				exc.printStackTrace();
		}
		
		return true;
	}

	/**
	 * Prints the buffer's length and its SHA-1 and MD5 digests as Java constant declarations in
	 * the same layout as kDemoModSpecSize and its arrays, with bytes written as signed decimals.
	 */
	public static void outputDemoChecksums(byte[] buffer) {
		String text = "";

		text += "\tpublic static final int kDemoModSpecSize = " + buffer.length + ";\n";

		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			md.update(buffer);
			byte[] mdbytes = md.digest();
			
			text += "\tpublic static final byte[] kDemoModSpecSHA1 = {";

			for (int index = 0; index < mdbytes.length; index++) {
				text += mdbytes[index];
				if (index < mdbytes.length - 1)
					text += ", ";
			}
			
			text += "};\n";
		
			md = MessageDigest.getInstance("MD5");
			md.update(buffer);
			mdbytes = md.digest();
			
			text += "\tpublic static final byte[] kDemoModSpecMD5 = {";

			for (int index = 0; index < mdbytes.length; index++) {
				text += mdbytes[index];
				if (index < mdbytes.length - 1)
					text += ", ";
			}
			
			text += "};\n";
		}
		catch (NoSuchAlgorithmException exc) {
			if (kExceptionPrintStackTrace)
				exc.printStackTrace();
		}
		
		System.out.print(text);
	}

	/**
	 * Most states replace Q.mCurrentWindow. kAppStateHeroPartyName instead opens a popup over the
	 * current window and pushes any popup already open.
	 */
	public void newAppState(int newAppState) {
		int oldAppState = mAppState;
		mAppState = newAppState;

		switch (mAppState) {
		case kAppStateQuest:
			Q.mCurrentWindow = Q.mWindowQuest;
			break;
		case kAppStateViewQuest:
			Q.mCurrentWindow = Q.mWindowQuest;
			break;
		case kAppStateMainMenu:
			Q.mCurrentWindow = new WindowMainMenu();
			break;
		case kAppStateModSelect:
			Q.mCurrentWindow = new WindowModSelect();
			break;
		case kAppStateHeroPartyName:
			if (mWindowPopup != null)
				mWindowPopupStack.add(mWindowPopup);
			WindowHeroPartyName windowHeroPartyName = new WindowHeroPartyName();
			mWindowPopup = windowHeroPartyName;
			break;
		case kAppStateLoadGame:
			Q.mCurrentWindow = new WindowLoadGame();
			break;
		// Entering town ends any quest in progress and drops the battle objects before the town
		// window is built.
		case kAppStateTown:
			if (Q.hp.mQuestInProgress)
				Q.hp.mQuestInProgress = false;

			// clean up any junk left from battle so garbage collector can collect it
			cleanQuest();
			
			Q.mCurrentWindow = new WindowTown();
			
			// The armory-change notice is shown once, and only after at least one score history
			// entry exists, so a brand-new party never sees it.
			if (Q.hp.mShowArmoryChangesMessage && Q.hp.mScoreHistory.size() >= 1) {
				Q.hp.mShowArmoryChangesMessage = false;
				Q.mGame.messageBox("Armory Contents Changed", "The contents of the armory have changed.  Some items have been phased out and are " +
						"shown red while other items have been added and are shown green.");
			}
			break;
		case kAppStateHighScores:
			Q.mCurrentWindow = new WindowHighScores();
			break;
		case kAppStateHelpMenu:
			Q.mCurrentWindow = new WindowHelpMenu();
			break;
		}
	}

	/**
	 * A fresh Battle is created and the per-battle unit image arrays are cleared before initQuest.
	 * The state switch comes last, so the quest window finds the battle ready.
	 */
	public void startQuest(Quest quest) {
		// reset battle if one in progress
		Q.mBattle = new Battle();

		Q.mBattle.mViewingQuest = false;

		Q.mDraw.mUnitImages = null;
		Q.mDraw.mUnitDamageImages = null;
		Q.mDraw.mUnitWeaponEnhanceImages = null;
		Q.mDraw.mDelayedDeployUnitImages = null;

		Q.hp.mQuestInProgress = true;
		// mLastQuest is what startAutoQuest clones for later runs once a level history exists.
		Q.hp.mLastQuest = quest;

		Q.mBattle.initQuest(quest);
		
		newAppState(kAppStateQuest);
	}

	/**
	 * Same setup as startQuest, but it flags viewing mode and does not mark a quest as in progress
	 * or change mLastQuest.
	 */
	public void viewQuest(Quest quest) {
		// reset battle if one in progress
		Q.mBattle = new Battle();

		Q.mBattle.mViewingQuest = true;
		
		Q.mDraw.mUnitImages = null;
		Q.mDraw.mUnitDamageImages = null;
		Q.mDraw.mUnitWeaponEnhanceImages = null;
		Q.mDraw.mDelayedDeployUnitImages = null;

		Q.mBattle.initViewQuest(quest);
		newAppState(kAppStateViewQuest);
	}

	/**
	 * Nulls every battle reference and cached unit image so nothing from the finished battle stays
	 * reachable.
	 */
	public void cleanQuest() {
		Q.mBattle = null;
		Q.mBSBattle = null;
		Q.mDraw.mUnitImages = null;
		Q.mDraw.mUnitDamageImages = null;
		Q.mDraw.mUnitWeaponEnhanceImages = null;
		Q.mDraw.mDelayedDeployUnitImages = null;
	}
	
	/**
	 * With no level history or no last quest, it builds a random quest, a boss quest with
	 * probability mAutoQuestBossChance, and logs its monsters. Otherwise it replays a clone of the
	 * last quest at the difficulty chosen by autoQuestFindNextDifficultyLevel. Either way the
	 * heroes are set to auto and placed, and the battle is unpaused with no player input.
	 */
	public void startAutoQuest() {
		if (Q.hp.mAutoQuestLevelHistory == null || Q.hp.mLastQuest == null) {
			boolean bossBattle = (Main.mRandom.nextDouble() < Q.gm.mAutoQuestBossChance);

			// random monster selection
			Quest quest = Quest.createQuest(null, bossBattle, null);
			
			Q.hp.mCurrentQuest = quest;
			startQuest(Q.hp.mCurrentQuest);

			String text = "Quest: ";
			if (quest.mBossMonsterType != null)
				text += quest.mBossMonsterType.mName;
			else if (quest.mMonsterCat != null)
				text += quest.mMonsterCat.mName;
			
			for (int index = 0; index < quest.mMapMonsterTypes.size(); index++) {
				MonsterType monsterType = quest.mMapMonsterTypes.get(index);
				Point monsterLoc = quest.mMapMonsterLocs.get(index);
				text += "\n  Monster: " + monsterType.mName + " Loc: " + monsterLoc.x + ", " + monsterLoc.y;
			}
			text += "\n";

			printToAutoQuestLog(text);
		}
		else {
			Quest quest = Q.hp.mLastQuest.clone();
			
			int level = autoQuestFindNextDifficultyLevel();
			Q.hp.mCurrentDifficultyPercent = level;
			
			startQuest(quest);
		}
		
		// These steps run after startQuest because startQuest replaces Q.mBattle.
		Q.mBattle.mIsAutoQuest = true;
		
		Q.mBattle.autoQuestHeroesAutoOn();
		Q.mBattle.autoQuestPlaceHeroes();
		Q.mBattle.mPlacingHeroes = false;
		
		Q.mWindowQuest.updateBottomPanelPauseButtons();
		Q.mWindowQuest.updateInstructionText();
		Q.mWindowQuest.updateAbilityButtonStates();
		Q.mWindowQuest.mNeedUpdateForContentChange = true;
		
		Q.mBattle.setPaused(false);
	}
	
	/**
	 * Narrows the difficulty range from the win/loss history. Each win at L raises the floor to
	 * L+1, and each loss at L lowers the ceiling to L-1. Example: wins at 10 and 20 and a loss at
	 * 40 give floor 21 and ceiling 39, so the next try is 30. The quarter-of-MAX_VALUE bounds mark
	 * "unset" and keep the +1, -1 and sum steps inside int range.
	 */
	public int autoQuestFindNextDifficultyLevel() {
		int minLevel = -Integer.MAX_VALUE / 4;
		int maxLevel = Integer.MAX_VALUE / 4;
		
		if (Q.hp.mAutoQuestLevelHistory != null) {
			for (int index = 0; index < Q.hp.mAutoQuestLevelHistory.size(); index++) {
				int level = Q.hp.mAutoQuestLevelHistory.get(index);
				boolean won = Q.hp.mAutoQuestWinHistory.get(index);
			
				if (won) {
					if (level + 1 > minLevel)
						minLevel = level + 1;
				}
				else {
					if (level - 1 < maxLevel)
						maxLevel = level - 1;
				}
			}
		}
		
		int level = Q.hp.mCurrentDifficultyPercent;
		
		if (minLevel > -Integer.MAX_VALUE / 4) {
			if (maxLevel < Integer.MAX_VALUE / 4) {
				// A loss at or below a win makes the range empty. Example: a win at 30 and a loss
				// at 25 give floor 31 and ceiling 24, so the unset sentinel is returned.
				if (maxLevel < minLevel) {
					level = -Integer.MAX_VALUE / 4;
				}
				else {
					level = (minLevel + maxLevel) / 2;
				}
			}
			else {
				// no losses yet, so jump a few levels above the highest win
				level = minLevel - 1 + Q.gm.mAutoQuestLevelJumpToTry;
			}
		}
		else {
			// With losses but no wins, it starts a jump below the lowest loss. Example: a loss at
			// 40 with a jump of 5 gives ceiling 39, so the next try is 35.
			level = maxLevel + 1 - Q.gm.mAutoQuestLevelJumpToTry;
		}
		
		return level;
	}

	/**
	 * Builds the same floor and ceiling as autoQuestFindNextDifficultyLevel and reports the
	 * highest won level once the range is empty, or the sentinel otherwise. Example: a win at 30
	 * and a loss at 31 give floor 31 and ceiling 30, so it returns 30; a loss at 32 gives ceiling
	 * 31 and the sentinel.
	 */
	public int autoQuestFoundBeatenLevel() {
		int minLevel = -Integer.MAX_VALUE / 4;
		int maxLevel = Integer.MAX_VALUE / 4;
		
		if (Q.hp.mAutoQuestLevelHistory != null) {
			for (int index = 0; index < Q.hp.mAutoQuestLevelHistory.size(); index++) {
				int level = Q.hp.mAutoQuestLevelHistory.get(index);
				boolean won = Q.hp.mAutoQuestWinHistory.get(index);
			
				if (won) {
					if (level + 1 > minLevel)
						minLevel = level + 1;
				}
				else {
					if (level - 1 < maxLevel)
						maxLevel = level - 1;
				}
			}
		}
		
		int level = Q.hp.mLevel;
		
		if (minLevel > -Integer.MAX_VALUE / 4 && maxLevel < Integer.MAX_VALUE / 4 && maxLevel < minLevel) {
			// if all losses so far are above all wins so far, the highest win counts as beaten
			return minLevel - 1;
		}
		else
			return -Integer.MAX_VALUE / 4;
	}
	
	/**
	 * Opens the log path in append mode for each call and closes it again. The lock on this Game
	 * keeps concurrent writers from interleaving, and any I/O failure drops the text silently.
	 */
	public void printToAutoQuestLog(String text) {
		synchronized (this) {
			try {
				FileOutputStream fos = new FileOutputStream(Q.gs.mAutoQuestLogPath, true);
				PrintStream ps = new PrintStream(fos);
				ps.print(text);
				ps.close();
			}
			catch (Exception exc) {}
		}
	}

	public void newGameStart(String heroPartyName) {
		Q.hp = new HeroParty();

		// Carries the unlock-all answer from the earlier dialog into the new party before it is
		// initialized.
		Q.hp.mUnlockAll = Q.mGame.mTempUnlockAll;
		
		Q.hp.mHeroPartyName = heroPartyName;
		Q.hp.initHeroParty();

		Q.mSaveData.newGame(Q.hp, Q.gm);

		Q.hp.mIsNewGameInTown = true;
		Q.hp.mIsNewCharacterInTown = false;

		newAppState(kAppStateTown);

		// newGame only queued the game it replaced; the new party is written now, so its slot
		// file exists for Resume and Load even if the program ends without Exit.
		Q.mSaveData.saveCurrentGame();
	}

	/**
	 * Sums the value of enemy units on faction 1 that have a monster type. A killed unit adds its
	 * full adjusted value, a damaged unit adds the lost HP share times
	 * mDelayedDeployDamageValuePortion, and a summoned unit first subtracts its value, so a
	 * summoned unit that is killed nets zero. Example: value 10, start HP 100, HP 40, portion 0.5
	 * gives 60*10/100*0.5 = 3. The total is divided by the value that counts as a normal score.
	 */
	public double calcDelayedDeployPortionOfNormal() {
		double adjustedValueWorth = 0;
		
		for (Unit unit : Q.mBattle.mUnits) {
			if (unit.mPermFaction != 1 || unit.mMonsterType == null)
				continue;
			
			float adjustedValue = unit.mMonsterType.mAdjustedValue;
			
			if (unit.mFromSummon)
				adjustedValueWorth -= adjustedValue;
			
			if (unit.mHP <= 0)
				adjustedValueWorth += adjustedValue;
			else if (unit.mHP < unit.mStartHP)
				adjustedValueWorth += (unit.mStartHP - unit.mHP) * adjustedValue / unit.mStartHP * Q.gm.mDelayedDeployDamageValuePortion;
		}
		
		double scoreMult = adjustedValueWorth / Q.gm.mDelayedDeployAdjustedValueKilledForNormalScore;
		
		return scoreMult;
	}
	
	/**
	 * Raises the multiplier to the mod's score exponent and scales it by mScoreMult. Example: 0.25
	 * with exponent 0.5 and mScoreMult 1000 gives 500. The float result is truncated to int.
	 */
	public int applyScoreExponent(double baseScoreMult) {
		baseScoreMult = Math.pow(baseScoreMult, Q.gm.getScoreLevelMultExponent());
		
		float score = (float) (Q.gm.mScoreMult * baseScoreMult);
		
		return (int) score;
	}

	/**
	 * Same steps as applyScoreExponent, applied to the delayed-deploy portion, but it reads the
	 * exponent field directly instead of through getScoreLevelMultExponent.
	 */
	public int calcDelayedDeployScore() {
		// we get a proportion of normal, then adjust it with the score exponent
		double scoreMult = calcDelayedDeployPortionOfNormal();
		scoreMult = Math.pow(scoreMult, Q.gm.mScoreLevelMultExponent);
		float score = (float) (Q.gm.mScoreMult * scoreMult);
		
		return (int) score;
	}
	
	public void processQuestCompleted() {
		Quest quest = Q.mBattle.mQuest;

		// The attempt count rises on every completion, including defeats.
		quest.mAttemptCount++;
		
		// Captured before any score update so the replay message can compare the new score with
		// the old best.
		int previousMaxScoreBeaten = quest.mMaxScoreBeaten;

		int score = 0;

		// Taken before createNextQuest can append to the list, so isReplay below still sees the
		// list as it was when the battle began.
		int oldQuestCount = Q.hp.mQuestList.size();

		Q.hp.mQuestInProgress = false;

		Vector<HeroClass> addedHeroes = new Vector<HeroClass>();
		Vector<HeroClass> removedHeroes = new Vector<HeroClass>();
		boolean heroUnlocked = false;
		
		double portionOfNormal = 0;
		// Computed once here for the delayed-deploy message below; the score branch calls the same
		// method again.
		if (Q.gm.mDelayedDeployOn)
			portionOfNormal = Q.mGame.calcDelayedDeployPortionOfNormal();
		
		// Rewards are applied only for a win, or for any outcome in diff-sim mode, and only when
		// the general spec enables gaining rewards. The score formula depends on the mode: delayed
		// deploy, diff sim or normal.
		if (!Q.mBattle.mQuestFailed || Q.gm.mDiffSimOn) {
			if (Q.gs.mGainRewards) {
				if (Q.gm.mDelayedDeployOn) {
					score = HeroParty.getDelayedDeployScore(Q.hp.mCurrentDifficultyPercent, Q.mGame.calcDelayedDeployPortionOfNormal());
				 	Q.hp.questCompletedUpdateDelayedDeployScore(Q.hp.mCurrentQuest, score);
				}
				else if (Q.gm.mDiffSimOn) {
					score = HeroParty.getDiffSimScore(Q.hp.mCurrentDifficultyPercent, Q.mBSBattle.mDiffMultFromDiffSim);
					Q.hp.questCompletedUpdateDiffSimScore(Q.hp.mCurrentQuest, score);
				}
				else {
					score = HeroParty.getScore(Q.hp.mCurrentDifficultyPercent);
					Q.hp.questCompletedUpdateScore(Q.hp.mCurrentQuest, Q.hp.mCurrentDifficultyPercent);
				}
				
					// skip to next level if not a replay
					if (quest.mIndex == Q.hp.mQuestList.size() - 1) {
						// The loadout is cloned before level-up changes, so the object held by the
						// finished quest is left as it was and the new quest gets the clone.
						Q.hp.mLoadout = Q.hp.mLoadout.clone();
						Q.hp.gainLevel();
						Q.hp.createNextQuest();
						Q.hp.mCurrentQuest.mQuestLoadout = Q.hp.mLoadout;
						
						// add heroes unlocked at the new level
						if (!HeroParty.getUnlockAll()) {
							if (Q.gm.mRandomHeroCount > 0) {
								for (int index = 0; index < Q.gm.mHeroClasses.size(); index++) {
									HeroClass heroClass = Q.gm.mHeroClasses.get(index);
									if (heroClass.isCharacterUnlocked(Q.hp.mLevel) && heroClass.getLevelUnlocked() == Q.hp.mLevel) {
										// addHeroPlus can return a hero it pushed out. The two
										// lists net out changes within this pass: a hero added and
										// then pushed out appears in neither list, so the message
										// reports only net arrivals and departures.
										HeroClass removedHero = Q.hp.mLoadout.addHeroPlus(heroClass);
										
										if (removedHero != null) {
											// record that hero was added before this process and thus no effect
											if (addedHeroes.indexOf(removedHero) != -1)
												addedHeroes.remove(removedHero);
											else
												removedHeroes.add(removedHero);
										}
										
										// record that a hero was added but still might get removed further down the process
										if (removedHeroes.indexOf(heroClass) != -1)
											removedHeroes.remove(heroClass);
										else
											addedHeroes.add(heroClass);
										
										heroUnlocked = true;
									}
								}
							}
							else {
								for (int index = 0; index < Q.gm.mHeroClasses.size(); index++) {
									HeroClass heroClass = Q.gm.mHeroClasses.get(index);
									if (heroClass.isCharacterUnlocked(Q.hp.mLevel) && heroClass.getLevelUnlocked() == Q.hp.mLevel) {
										Q.hp.mLoadout.addHero(heroClass);
										addedHeroes.add(heroClass);
										heroUnlocked = true;
									}
								}
							}
						}
						
						// The countdown to a random extra hero advances only on levels that
						// unlocked no hero. When it hits zero and a hero is added, heroUnlocked is
						// cleared so the message says "swapped" rather than "unlocked".
						if (Q.gm.mRandomHeroCount > 0 && addedHeroes.size() == 0) {
							Q.hp.mBattlesUntilNewHero--;
							
							if (Q.hp.mBattlesUntilNewHero == 0) {
								HeroClass toAdd = Q.hp.mLoadout.getRandomHeroToAdd();
								
								if (toAdd != null) {
									HeroClass removedHero = Q.hp.mLoadout.addHeroPlus(toAdd);
									
									if (removedHero != null) {
										// record that hero was added before this process and thus no effect
										if (addedHeroes.indexOf(removedHero) != -1)
											addedHeroes.remove(removedHero);
										else
											removedHeroes.add(removedHero);
									}
									
									// record that a hero was added but still might get removed further down the process
									if (removedHeroes.indexOf(toAdd) != -1)
										removedHeroes.remove(toAdd);
									else
										addedHeroes.add(toAdd);
									
									heroUnlocked = false;
								}
							}
						}
					}
			}
		}
		
		// Delayed-deploy and diff-sim battles always end in a loss or timeout by design of the
		// mode, so they get a neutral title; otherwise the title follows mQuestFailed.
		if (Q.gm.mDelayedDeployOn)
			Q.mBattle.mWindowQuestCompletedTitle = "Battle Complete!";
		else if (Q.gm.mDiffSimOn)
			Q.mBattle.mWindowQuestCompletedTitle = "Battle Complete!";
		else if (Q.mBattle.mQuestFailed)
			Q.mBattle.mWindowQuestCompletedTitle = "Defeat!";
		else
			Q.mBattle.mWindowQuestCompletedTitle = "Victory!";

		String message = null;
		
		ColoredString extraColoredMessage = new ColoredString();
		
		if (!Q.gm.mDelayedDeployOn && !Q.gm.mDiffSimOn && Q.mBattle.mQuestFailed) {
			if (Q.mBattle.mTimeLimitReached)
				message = "You ran out of time.  You will have to return to town and try again.";
			else
				message = "Your party was wiped out.  You will have to return to town and try again.";
		}
		else {
			boolean isReplay = (quest.mIndex < oldQuestCount - 1);

			if (Q.gm.mDelayedDeployOn) {
				if (Q.mBattle.mTimeLimitReached)
					message = "You ran out of time.";
				else
					message = "Your party was finally wiped out.";

				message += "  Defeated " + (int)(portionOfNormal * 100) + "% of normal with a difficulty adjustment of " + Game.getPercentText(Q.hp.mCurrentDifficultyPercent) + ".";
			}
			else if (Q.gm.mDiffSimOn) {
				// The score percent moves twice as far for a result below the played difficulty
				// and halfway for one above it. Example: played 20, beat 10 gives 20 - 10*2 = 0;
				// played 20, beat 40 gives (40+20)/2 = 30.
				int adjustedDifficultyPercent = HeroParty.adjustDifficultyPercent(Q.hp.mCurrentDifficultyPercent, Q.mBSBattle.mDiffMultFromDiffSim);
				int scoreDifficultyPercent = 0;
				
				if (adjustedDifficultyPercent < Q.hp.mCurrentDifficultyPercent)
					scoreDifficultyPercent = Q.hp.mCurrentDifficultyPercent - (Q.hp.mCurrentDifficultyPercent - adjustedDifficultyPercent) * 2;
				else
					scoreDifficultyPercent = (adjustedDifficultyPercent + Q.hp.mCurrentDifficultyPercent) / 2;
				
				if (Q.mBattle.mTimeLimitReached)
					message = "You ran out of time.";
				else {
					if (Q.mBSBattle.mDiffMultFromDiffSim < 1.0)
						message = "Your party was finally wiped out.";
					else
						message = "You defeated the enemy.";
				}
				
				message += "  You played with a difficulty adjustment of " + Game.getPercentText(Q.hp.mCurrentDifficultyPercent) +
						" but played well enough to beat a difficulty adjustment of " +
						Game.getPercentText(adjustedDifficultyPercent) + " so you got the score for a difficulty adjustment of " +
						Game.getPercentText(scoreDifficultyPercent) + ".";
			}
			else
				message = "You defeated the enemy.";

			// A negative index marks a quest outside the party's quest list, and no score line is
			// added for it.
			if (quest.mIndex < 0) {
				// no score message for a quest outside the quest list
			}
			else if (isReplay) {
				if (previousMaxScoreBeaten < score) {
					message += "  Your best score for this battle has increased from " + previousMaxScoreBeaten +
							" points to " + score + " points.";
				}
				else {
					message += "  Your score of " + score + " points is lower than your best previous score for this battle of " +
								previousMaxScoreBeaten + " so your overall score won't change.";
				}
			}
			else {
				message += "  You got " + score + " points for this battle.";

				// New heroes are named with commas and "and" before the last name, and any heroes
				// they displaced follow after "replacing".
				if (addedHeroes.size() > 0) {
					if (addedHeroes.size() == 1) {
						HeroClass newCharacterClass = addedHeroes.get(0);
						
						if (heroUnlocked)
							message += "\n\nA new character, " + newCharacterClass.mCharacterName + ", has been unlocked and will be joining your party";
						else
							message += "\n\n" + newCharacterClass.mCharacterName + " has been swapped into your party";
					}
					else {
						if (heroUnlocked) {
							message += "\n\n" + addedHeroes.size() + " new characters, ";
							
							for (int heroIndex = 0; heroIndex < addedHeroes.size(); heroIndex++) {
								if (heroIndex > 0)
									message += ", ";
								if (heroIndex == addedHeroes.size() - 1)
									message += " and ";
									
								HeroClass addedHero = addedHeroes.get(heroIndex);
								message += addedHero.mCharacterName;
							}
							
							message += " have been unlocked and will be joining your party";
						}
						else {
							message += "\n\n" + addedHeroes.size() + " characters, ";
							
							for (int heroIndex = 0; heroIndex < addedHeroes.size(); heroIndex++) {
								if (heroIndex > 0)
									message += ", ";
								if (heroIndex == addedHeroes.size() - 1)
									message += " and ";
									
								HeroClass addedHero = addedHeroes.get(heroIndex);
								message += addedHero.mCharacterName;
							}
							
							message += " have been swapped into your party";
						}
					}
					
					if (removedHeroes.size() > 0) {
						if (removedHeroes.size() == 1) {
							HeroClass removedHero = removedHeroes.get(0);
							message += ", replacing " + removedHero.mCharacterName + ".";
						}
						else {
							message += ", replacing ";
							
							for (int removedHeroIndex = 0; removedHeroIndex < removedHeroes.size(); removedHeroIndex++) {
								HeroClass removedHero = removedHeroes.get(removedHeroIndex);

								if (removedHeroIndex > 0)
									message += ", ";
								if (removedHeroIndex == removedHeroes.size() - 1)
									message += " and ";
									
								message += removedHero.mCharacterName;
							}
							
							message += ".";
						}
					}
					else
						message += ".";
				}
			}
		}

		Q.mBattle.mWindowQuestCompletedMessage = message;
		Q.mBattle.mWindowQuestCompletedExtraColoredMessage = extraColoredMessage;
		
		// record the finished battle and each hero's equipment
		try {
			// Appends to a file in the working directory. In diff-sim mode it writes a summary
			// line plus the enemy list; otherwise it writes a single line. It then writes one line
			// per hero, listing owned items and the items behind recycled abilities used this
			// battle. Any failure skips the rest silently.
			PrintStream ps = new PrintStream(new FileOutputStream("recent battle record.txt", true));
			
			if (Q.gm.mDiffSimOn) {
				int adjustedDifficultyPercent = HeroParty.adjustDifficultyPercent(Q.hp.mCurrentDifficultyPercent, Q.mBSBattle.mDiffMultFromDiffSim);
				
				String summary = "";
				
				summary += "Diff" + Game.getPercentText(Q.hp.mCurrentDifficultyPercent) + ", Projected" + Game.getPercentText(adjustedDifficultyPercent);
				
				if (Q.mBattle.mTimeLimitReached)
					summary += ", Time Out";
				else if (Q.mBSBattle.mDiffMultFromDiffSim < 1.0)
					summary += ", Lost";
				else
					summary += ", Won";

				summary += " (" + quest.getVeryShortDescription() + ")";

				summary += " (PartyID: " + Q.hp.mPartyID + ")";
				
				ps.println(summary);
				
				String enemyListString = Q.mBattle.getEnemiesListString();
				ps.println("\tEnemies: " + enemyListString);
			}
			else {
				ps.println("Finished Battle (" + quest.getVeryShortDescription() + ") (PartyID: " + Q.hp.mPartyID + ")");
			}
		
			for (Unit heroUnit : Q.mBattle.mHeroUnits) {
				ps.print("\t");
				
				HeroInTown heroInTown = heroUnit.mHeroInTown;
				
				boolean needComma = false;
				
				for (Buyable ownedBuyable : Q.hp.mLoadout.mHeroOwnedBuyables[heroInTown.mIndex]) {
					if (needComma)
						ps.print(", ");
					
					ps.print(ownedBuyable.mBuyableTemplate.mVisibleName);
					needComma = true;
				}
				
				for (Ability usedAbility : heroUnit.mUsedRecycledAbilities) {
					if (usedAbility.mInsideBuyable == null)
						continue;
					
					if (needComma)
						ps.print(", ");
					
					ps.print(usedAbility.mInsideBuyable.mBuyableTemplate.mVisibleName);
					needComma = true;
				}
				
				ps.println();
			}
				
			ps.close();
		}
		catch (Exception exc) {}
	}

	/**
	 * Pushes any open popup before showing the result window, so closing it returns to what was
	 * open before.
	 */
	public void openWindowQuestCompleted() {
		if (mWindowPopup != null)
			mWindowPopupStack.add(mWindowPopup);

		WindowQuestCompleted windowQuestCompleted = new WindowQuestCompleted();
		mWindowPopup = windowQuestCompleted;
	}

	public void openWindowGameBeaten() {
		if (mWindowPopup != null)
			mWindowPopupStack.add(mWindowPopup);

		WindowGameBeaten windowGameBeaten = new WindowGameBeaten();
		mWindowPopup = windowGameBeaten;
	}

	/**
	 * A missing armor on any hero blocks the battle with a message and returns early. Empty slots,
	 * inactive items and an already-beaten difficulty each add a warning line. If the mod does not
	 * normally ask for confirmation and no warning was produced, the quest starts at once without
	 * a popup.
	 */
	public void openWindowQuestConfirm(Quest quest) {
		for (HeroInTown hero : Q.hp.mHeroes) {
			if (hero.getHeroArmor() == null) {
				String title = "Need To Equip " + Q.gm.getHeroArmorBuyableType().mName;
				String message = "At least one of your heroes doesn't have a " + Q.gm.getHeroArmorBuyableType().mName + " equipped."
						+ "  All heroes must have " + Q.gm.getHeroArmorBuyableType().getPlural() + " equipped before starting a battle.";
				Q.mGame.confirmBox(kConfirmMessage, title, message, "OK", null);
				return;
			}
		}

		boolean emptySlots = false;
		
		for (HeroInTown hero : Q.hp.mHeroes) {
			if (hero.hasEmptySlots()) {
				emptySlots = true;
				break;
			}
		}

		String afterMessage = "";
		if (emptySlots) {
			afterMessage += "Warning: At least one hero didn't equip all items possible.";
		}
		
		// Only the first inactive item found matters, so both loops stop there and the warning is
		// added once.
		for (int heroIndex = 0; heroIndex < Q.hp.mHeroes.size(); heroIndex++) {
			Vector<Buyable> heroBuyables = Q.hp.mLoadout.mHeroOwnedBuyables[heroIndex];
			
			boolean breakAgain = false;
			for (Buyable heroBuyable : heroBuyables) {
				if (heroBuyable.mInactive) {
					if (afterMessage.length() > 0)
						afterMessage += "\n";
					afterMessage += "Warning: At least one hero has an item equipped that can no longer be used because it has been removed from the armory.";
					breakAgain = true;
					break;
				}
			}
			
			if (breakAgain)
				break;
		}

		// In delayed-deploy mode the beaten-difficulty warning is skipped.
		if (!Q.gm.mDelayedDeployOn && Q.hp.mCurrentDifficultyPercent <= quest.mMaxDifficultyPercentBeaten) {
			if (afterMessage.length() > 0)
				afterMessage += "\n";
			afterMessage += "Warning: You have already beaten this battle on the current difficulty level or greater and your score will not go up even if you defeat the enemy.";
		}

		if (!Q.gm.mNormallyConfirmBeginQuest && afterMessage.length() == 0) {
			confirmBeginQuest();
			return;
		}
		
		ColoredString message = new ColoredString();
		message.add(quest.getLongDescription());
		
		MonsterType bossMonsterType = quest.mBossMonsterType;

		if (mWindowPopup != null)
			mWindowPopupStack.add(Q.mGame.mWindowPopup);

		WindowQuestConfirm windowQuestConfirm = new WindowQuestConfirm();
		windowQuestConfirm.setupConfirm("Start the battle?", message, bossMonsterType, afterMessage);
		mWindowPopup = windowQuestConfirm;
	}

	/**
	 * Push-then-replace keeps the earlier popup waiting on the stack; closePopup brings it back.
	 */
	public void openPopup(WindowSuper window) {
		if (mWindowPopup != null)
			mWindowPopupStack.add(mWindowPopup);

		mWindowPopup = window;
	}

	public void messageBox(String title, String message) {
		confirmBox(kConfirmMessage, title, message, "OK", null);
	}
	
	/**
	 * The String overloads wrap the text in a ColoredString and delegate. The overloads differ
	 * only in which button labels go to setupConfirm.
	 */
	public void confirmBox(int confirmType, String title, String message) {
		confirmBox(confirmType, title, new ColoredString(message));
	}
	
	public void confirmBox(int confirmType, String title, ColoredString message) {
		if (mWindowPopup != null)
			mWindowPopupStack.add(mWindowPopup);

		WindowConfirm windowConfirm = new WindowConfirm();
		windowConfirm.mConfirmType = confirmType;
		windowConfirm.setupConfirm(title, message);
		mWindowPopup = windowConfirm;
	}

	public void confirmBox(int confirmType, String title, String message, String yesText) {
		confirmBox(confirmType, title, new ColoredString(message), yesText);
	}

	public void confirmBox(int confirmType, String title, ColoredString message, String yesText) {
		if (mWindowPopup != null)
			mWindowPopupStack.add(mWindowPopup);

		WindowConfirm windowConfirm = new WindowConfirm();
		windowConfirm.mConfirmType = confirmType;
		windowConfirm.setupConfirm(title, message, yesText);
		mWindowPopup = windowConfirm;
	}

	public void confirmBox(int confirmType, String title, String message, String yesText, String noText) {
		confirmBox(confirmType, title, new ColoredString(message), yesText, noText);
	}
	
	public void confirmBox(int confirmType, String title, ColoredString message, String yesText, String noText) {
		if (mWindowPopup != null)
			mWindowPopupStack.add(mWindowPopup);

		WindowConfirm windowConfirm = new WindowConfirm();
		windowConfirm.mConfirmType = confirmType;
		windowConfirm.setupConfirm(title, message, yesText, noText);
		mWindowPopup = windowConfirm;
	}
	
	/**
	 * Pops the most recently covered popup back to the top, or leaves none when the stack is
	 * empty.
	 */
	public void closePopup() {
		mWindowPopup = null;

		if (mWindowPopupStack.size() > 0) {
			mWindowPopup = mWindowPopupStack.get(mWindowPopupStack.size() - 1);
			mWindowPopupStack.remove(mWindowPopupStack.size() - 1);
		}
	}

	/**
	 * The dialog is closed before the action runs, so any popup the action opens, such as the
	 * instructions after the unlock choice, sits above the restored stack.
	 */
	public void confirmButtonClicked(int confirmType, boolean yes) {
		closePopup();

		switch (confirmType) {
		case kConfirmMessage:
			// do nothing if you click OK
			break;
		case kConfirmExit:
			if (yes)
				attemptExit();
			break;
		case kConfirmBuy:
			if (yes) {
				// Buy and drop confirmations are raised only from town, and the cast relies on the
				// current window still being WindowTown.
				WindowTown window = (WindowTown) Q.mCurrentWindow;
				window.buyConfirmed();
			}
			break;
		case kConfirmDropBuyable:
			if (yes) {
				WindowTown window = (WindowTown) Q.mCurrentWindow;
				window.dropBuyableConfirmed();
			}
			break;
		case kConfirmBeginQuest:
			if (yes)
				confirmBeginQuest();
			break;
		case kConfirmQuitQuest:
			if (yes) {
				Q.hp.mIsNewGameInTown = false;
				Q.hp.mIsNewCharacterInTown = false;
				Q.mGame.newAppState(kAppStateTown);
			}
			break;
		case kConfirmDeleteSave:
			if (yes) {
				WindowLoadGame window = (WindowLoadGame) Q.mCurrentWindow;
				// After a delete, the screen returns to the main menu when no saves are left, and
				// otherwise the load list is rebuilt by a fresh WindowLoadGame.
				Q.mSaveData.deleteGame(Q.mSaveData.getLoadGameIndex(window.mSelectedIndex));

				if (Q.mSaveData.getLoadGameList().size() <= 0)
					newAppState(kAppStateMainMenu);
				else
					newAppState(kAppStateLoadGame);
			}
			break;
		case kConfirmUnlockAll:
			if (yes)
				mTempUnlockAll = true;
			else
				mTempUnlockAll = false;
			
			newAppState(kAppStateHeroPartyName);

			String title = "Mandatory Instructions";
			ColoredString message = HelpText.getMandatoryInstructions(true);
			Q.mGame.confirmBox(kConfirmMessage, title, message, "OK", null);
			break;
		case kConfirmDiedWithTooMuchResource:
			// Answering no stops later reminders of this kind.
			if (!yes)
				Q.hp.mShowDiedWithTooMuchResource = false;
			break;
		}
	}
	
	/**
	 * From view mode it starts the battle being viewed; otherwise it starts the party's current
	 * quest.
	 */
	public void confirmBeginQuest() {
		if (mAppState == kAppStateViewQuest)
			Q.mGame.startQuest(Q.mBattle.mQuest);
		else
			Q.mGame.startQuest(Q.hp.mCurrentQuest);
	}
	
	/**
	 * Clamps the step to 1000/15 = 66 ms, so a long stall advances the game by at most one capped
	 * step.
	 */
	public void updateApp(int timePassed) {
		// cap each update at one-fifteenth of a second
		if (timePassed > 1000 / 15)
			timePassed = 1000 / 15;

		// The reload requested on the previous update runs here, before this update reads input;
		// if the spec fails to load, the mod is not reloaded.
		if (mProcessingClickToReload) {
			Q.gs = new GeneralSpec();
			boolean loadedSpec = Q.gs.loadSpec(kDefaultGeneralSpecPath);
			if (loadedSpec)
				loadMod(Q.gs.mDefaultMod);

			mProcessingClickToReload = false;
		}
		
		if (Q.gs.mClickToReload && Q.mInputState.mLmbPressed)
			mProcessingClickToReload = true;
		
		processInput(timePassed);

		// The battle and any resurrect window advance before the current window and popup.
		if (mAppState == kAppStateQuest || mAppState == kAppStateViewQuest) {
			Q.mBattle.updateBattle(timePassed);

			if (Q.mGame.mWindowResurrect != null)
				Q.mGame.mWindowResurrect.updateWindowInternal(timePassed);
		}

		if (Q.mCurrentWindow != null)
			Q.mCurrentWindow.updateWindowInternal(timePassed);

		if (mWindowPopup != null)
			mWindowPopup.updateWindowInternal(timePassed);

		if (mShouldAttemptExit)
			attemptExit();
	}

	/**
	 * Clears to black, then paints the battle, the current window, each stacked popup from oldest
	 * to newest, and the top popup last so it sits above all others.
	 */
	public void drawApp() {
		Q.mGraphics.setColor(Color.BLACK);
		Q.mGraphics.fillRect(0, 0, Main.mWindowWidth, Main.mWindowHeight);

		if (mAppState == kAppStateQuest || mAppState == kAppStateViewQuest) {
			Q.mBattle.drawBattle();

			if (Q.mGame.mWindowResurrect != null)
				Q.mGame.mWindowResurrect.drawElement();
		}

		if (Q.mCurrentWindow != null)
			Q.mCurrentWindow.drawElement();

		// draw stack of popups
		for (WindowSuper windowPopup : mWindowPopupStack)
			windowPopup.drawElement();

		if (mWindowPopup != null)
			mWindowPopup.drawElement();

		// A small flashing square in the top-left corner shows that a reload is pending for the
		// next update.
		if (mProcessingClickToReload) {
			Q.mGraphics.setColor(Main.flashColor(Color.WHITE, Color.YELLOW));
			Q.mGraphics.fillRect(0, 0, 10, 10);
		}
	}

	/**
	 * Cheat keys work only when the general spec allows cheats. Ctrl+J toggles drawing, Ctrl+K
	 * toggles fast battle, and Ctrl+L toggles auto quest, starting one at once when in town.
	 */
	public void processInput(int timePassed) {
		if (Q.gs.mAllowCheats) {
			if (Q.mInputState.mKeysDown[KeyEvent.VK_CONTROL] && Q.mInputState.mKeysPressed[KeyEvent.VK_J])
				Main.mDontDraw = !Main.mDontDraw;
			
			if (Q.mInputState.mKeysDown[KeyEvent.VK_CONTROL] && Q.mInputState.mKeysPressed[KeyEvent.VK_K]) {
				mFastBattle = !mFastBattle;
				Main.mDontSleep = mFastBattle;
			}
			
			if (Q.mInputState.mKeysDown[KeyEvent.VK_CONTROL] && Q.mInputState.mKeysPressed[KeyEvent.VK_L]) {
				mAutoQuest = !mAutoQuest;
				
				if (mAutoQuest && mAppState == kAppStateTown)
					startAutoQuest();
			}
		}
		
		if (Q.mInputState.mKeysPressed[KeyEvent.VK_ENTER] && Q.mInputState.mKeysDown[KeyEvent.VK_ALT]) {
			// The Enter press is consumed so Alt+Enter toggles fullscreen without also reaching a
			// window as Enter.
			Q.mInputState.ignoreKeyPressed(KeyEvent.VK_ENTER);
			Main.toggleFullscreen();
		}
		
		// An open popup takes all input. Only without one does the battle, or the resurrect window
		// in its place, and then the current window get input.
		if (mWindowPopup != null)
			mWindowPopup.processInput(timePassed);
		else {
			if (mAppState == kAppStateQuest || mAppState == kAppStateViewQuest) {
				if (Q.mGame.mWindowResurrect != null)
					Q.mGame.mWindowResurrect.processInput(timePassed);
				else
					Q.mBattle.processInput();
			}

			if (Q.mCurrentWindow != null)
				Q.mCurrentWindow.processInput(timePassed);
		}
	}

	/**
	 * Starts a save and polls mSaveDone every 50 ms until it is set, then closes the log. The quit
	 * flag is set only when Main.mMain exists.
	 */
	public void attemptExit() {
		if (Q.mSaveData != null) {
			Q.mSaveData.saveCurrentGame();
	
			// need to wait for save to complete before exiting
			while (!Q.mSaveData.mSaveDone) {
				try {
					Thread.sleep(50);
				}
				catch (Exception exc) {}
			}
		}

		Game.logClose();
		
		if (Main.mMain != null)
			Main.mShouldQuit = true;
	}

	public void confirmExit() {
		String text = "Are you sure you want to exit?";
		if (Q.mBattle != null)
			text += "  You will lose your progress in the current quest.";

		confirmBox(kConfirmExit, "Exit?", text);
	}

	/**
	 * Inverse of getRelLevelMult: the level difference whose power of mBaseLevelMult gives mult.
	 * Example: with base 2, a mult of 8 gives 3.
	 */
	public static float getRelLevelFromMult(float mult) {
		return (float) Main.logBaseX(mult, Q.gm.mBaseLevelMult);
	}
	
	/**
	 * Example: base 2, level 5 and baseLevel 3 give 2^2 = 4; a level below the base gives a
	 * fraction.
	 */
	public static float getRelLevelMult(float level, float baseLevel) {
		return (float) Math.pow(Q.gm.mBaseLevelMult, level - baseLevel);
	}
	
	/**
	 * Example: 25 gives 1.25, and -50 gives 0.5.
	 */
	public static float getDifficultyMult(float difficultyPercent) {
		return 1 + difficultyPercent / 100.0f;
	}
	
	/**
	 * The sign is always written and a leading space is included. Example: 25 gives " +25%", -10
	 * gives " -10%".
	 */
	public static String getPercentText(int difficultyPercent) {
		if (difficultyPercent >= 0)
			return " +" + (difficultyPercent) + "%";
		else
			return " -" + (-difficultyPercent) + "%";
	}

	/**
	 * The portion is scaled to a percent and truncated toward zero. Example: 0.456 gives " +45%",
	 * and -0.004 gives " +0%".
	 */
	public static String getPortionPercentText(double portion) {
		int percent = (int) (portion * 100);
		
		if (percent >= 0)
			return " +" + (percent) + "%";
		else
			return " -" + (-percent) + "%";
	}

	/**
	 * Opens the log path in append mode. On failure mPrintStream stays null, and the print methods
	 * then return without writing.
	 */
	public static void logOpen() {
		try {
			FileOutputStream fos = new FileOutputStream(Q.gs.mLogPath, true);
			Q.mGame.mPrintStream = new PrintStream(fos);
		}
		catch (Exception exc) {}
	}
	
	public static void logClose() {
		if (Q.mGame == null || Q.mGame.mPrintStream == null)
			return;

		try {
			Q.mGame.mPrintStream.close();
			Q.mGame.mPrintStream = null;
		}
		catch (Exception exc) {}
	}

	/**
	 * Writes nothing when logging is off or the current battle disables it. If no stream is open,
	 * it opens one and closes it again after this one write; between an explicit logOpen and
	 * logClose, writes share the open stream.
	 */
	public static void logPrint(String toPrint) {
		if (!Q.gs.mPrintToLog || Q.hp.mThisBattleNoLog)
			return;

		boolean needLogClose = false;
		
		if (Q.mGame.mPrintStream == null) {
			logOpen();
			needLogClose = true;
		}
			
		if (Q.mGame.mPrintStream == null)
			return;
		Q.mGame.mPrintStream.print(toPrint);
			
		if (needLogClose)
			logClose();
	}

	/**
	 * Same open, write and close handling as logPrint, but ends the text with a line break.
	 */
	public static void logPrintln(String toPrint) {
		if (!Q.gs.mPrintToLog || Q.hp.mThisBattleNoLog)
			return;

		boolean needLogClose = false;
		
		if (Q.mGame.mPrintStream == null) {
			logOpen();
			needLogClose = true;
		}
			
		if (Q.mGame.mPrintStream == null)
			return;
		Q.mGame.mPrintStream.println(toPrint);
			
		if (needLogClose)
			logClose();
	}
	
}
