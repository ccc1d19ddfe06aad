import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * Saves and high scores as a player reaches them: SaveData's files in the working folder, Resume
 * Game, WindowLoadGame, the general save data and WindowHighScores.
 */
public class SaveGameTest
{
	/** The saves made here, and the log a battle opens, are left to no other test. */
	@After
	public void tearDown()
	{
		Main.mShouldQuit = false;
		Play.deleteSaves();
		new File(Q.gs.mLogPath).delete();
	}

	/** The program started again on the files the last run left, as Main.main does. */
	static void restart()
	{
		Play.waitForSave();
		Play.setUp();
		Q.mBattle = null;
		Q.hp = null;
		Q.mGame = new Game();
		assertTrue(Q.mGame.initialize());
		Play.frame();
	}

	/** One turn of Main's loop without drawing. */
	static void step()
	{
		Play.sMain.updateInputState();
		Q.mGame.updateApp(66);
	}

	/** Clicks the labelled button of the popup, or of the window when there is none. */
	static void click(String label)
	{
		UIElement root = Q.mGame.mWindowPopup != null ? Q.mGame.mWindowPopup : Q.mCurrentWindow;
		UIElement button = Play.button(root, label);
		assertNotNull(label, button);
		Play.click(button);
		step();
	}

	static UIElement menuButton(int id)
	{
		for (UIElement child : Q.mCurrentWindow.mChildren)
			if (child.mElementType == UIElement.kElementButton && child.mButtonID == id)
				return child;
		return null;
	}

	/** New Game from the main menu with the given party name: the one content set starts at once. */
	static void newGame(String partyName)
	{
		click("New Game");
		click("OK");
		WindowHeroPartyName window = (WindowHeroPartyName) Q.mGame.mWindowPopup;
		window.mHeroPartyNameInput.mColoredString = new ColoredString(partyName);
		click("Done");
		assertEquals(Game.kAppStateTown, Q.mGame.mAppState);
	}

	/**
	 * Each hero gets the first armor and the first other item of the armory it can use, as the
	 * town's buyConfirmed gives them, then the quest starts as the town starts it, the heroes are
	 * placed and the battle runs.
	 */
	static void startBattle()
	{
		for (HeroInTown hero : Q.hp.mHeroes)
		{
			for (Vector<Buyable> armory : Q.hp.mLoadout.mArmoryBuyables)
				for (Buyable item : armory)
					if (hero.isBuyableUseable(item, true))
					{
						Buyable buyable = item.clone();
						if (buyable.mBuyableTemplate.mBuyableType.mIsHeroArmor)
							Q.hp.mLoadout.switchArmor(hero.mIndex, (HeroArmor) buyable);
						else
						{
							buyable.mInsideHero = hero;
							Sorter.addSortedForHero(buyable, Q.hp.mLoadout.mHeroOwnedBuyables[hero.mIndex]);
						}
						break;
					}
			hero.updateAbilitiesAndPassives();
		}
		Q.mGame.startQuest(Q.hp.mCurrentQuest);
		step();
		Q.mBattle.autoQuestPlaceHeroes();
		Q.mBattle.mPlacingHeroes = false;
		fight(20);
	}

	/**
	 * Turns of a running battle: its notices are read and closed, and a pause when a spell is
	 * ready is undone once the player has had the time to read why.
	 */
	static void fight(int turns)
	{
		for (int i = 0; i < turns; i++)
		{
			if (Q.mGame.mWindowPopup != null)
				click("OK");
			Q.mBattle.mNoUnpauseEndTime = 0;
			Q.mBattle.setPaused(false);
			step();
		}
	}

	static void exitGame()
	{
		click("Exit");
		click("Yes");
		assertTrue(Main.mShouldQuit);
	}

	static Vector<String> loadList()
	{
		Vector<String> names = new Vector<String>();
		for (UIElement button : ((WindowLoadGame) Q.mCurrentWindow).mGameButtons)
			names.add(button.firstTextChild().mColoredString.mString);
		return names;
	}

	@Test
	public void exitSavesTheGameAndResumeOpensItAfterARestart()
	{
		assertTrue(Play.start());
		Play.frame();
		newGame("Keepers");
		HeroParty party = Q.hp;
		int ownedItems = party.mLoadout.mHeroOwnedBuyables[0].size() + party.mLoadout.mHeroOwnedBuyables[1].size();
		int heroClasses = Q.gm.mHeroClasses.size();
		float goblinValue = Q.gm.mMonsterTypes.get(0).mFloats[MonsterType.kIndexValue];
		click("Main Menu");
		exitGame();

		restart();
		assertFalse("a current game enables Resume", menuButton(WindowMainMenu.kButtonResume).buttonDisabled());
		click("Resume Game");
		assertEquals(Game.kAppStateTown, Q.mGame.mAppState);
		assertNotSame(party, Q.hp);
		assertEquals("Keepers", Q.hp.mHeroPartyName);
		assertEquals(party.mLevel, Q.hp.mLevel);
		assertEquals(party.mHeroes.size(), Q.hp.mHeroes.size());
		assertEquals(ownedItems, Q.hp.mLoadout.mHeroOwnedBuyables[0].size() + Q.hp.mLoadout.mHeroOwnedBuyables[1].size());
		assertEquals(party.mCurrentQuest.mID, Q.hp.mCurrentQuest.mID);
		assertSame(Q.hp.mLoadout, Q.hp.mCurrentQuest.mQuestLoadout);
		// The saved content set goes on making heroes' items and maps at the next levels.
		assertEquals(heroClasses, Q.gm.mHeroClasses.size());
		assertSame(Q.hp.mHeroes.get(0).mHeroClass, Q.gm.mHeroClasses.get(Q.hp.mHeroes.get(0).mHeroClass.mIndex));
		assertNotNull(Q.gm.mWeaponBonusColor);
		assertNotNull(Q.gm.mWeaponPenaltyColor);
		// The value as read comes back with the rest, so a revert of the saved content set keeps it.
		MonsterType goblin = Q.gm.mMonsterTypes.get(0);
		goblin.revertGameModItem();
		assertEquals(goblinValue, goblin.mFloats[MonsterType.kIndexValue], 0);
	}

	@Test
	public void resumeGameReturnsToTheBattleInMemoryAndAfterARestart()
	{
		assertTrue(Play.start());
		Play.frame();
		newGame("Fighters");
		startBattle();
		Battle battle = Q.mBattle;
		int[] targetFaction = battle.mHeroUnits.get(0).mAbilities.get(0).mAbilityTemplate.mTargetFaction.clone();
		Play.key(KeyEvent.VK_ESCAPE);
		step();
		assertEquals(Game.kAppStateMainMenu, Q.mGame.mAppState);
		click("Resume Game");
		assertEquals(Game.kAppStateQuest, Q.mGame.mAppState);
		assertSame(battle, Q.mBattle);

		Play.key(KeyEvent.VK_ESCAPE);
		step();
		exitGame();
		restart();
		click("Resume Game");
		assertEquals(Game.kAppStateQuest, Q.mGame.mAppState);
		assertNotSame(battle, Q.mBattle);
		assertEquals(battle.mGameTime, Q.mBattle.mGameTime, 0);
		assertEquals(battle.mUnits.size(), Q.mBattle.mUnits.size());
		assertSame(Q.mBattle.mQuest, Q.hp.mLastQuest);
		assertTrue("a loaded battle resumes paused", Q.mBattle.mPaused);
		// The valuer's choice of targets goes with the saved content set.
		assertArrayEquals(targetFaction, Q.mBattle.mHeroUnits.get(0).mAbilities.get(0).mAbilityTemplate.mTargetFaction);
		fight(5);
		assertTrue(Q.mBattle.mGameTime > battle.mGameTime);
	}

	@Test
	public void saveWhenOneHeroIsLeftHoldsTheBattleAsItWasThen() throws Exception
	{
		assertTrue(Play.start());
		Play.frame();
		newGame("Last Stand");
		startBattle();
		Play.waitForSave();
		double deathTime;
		// The save thread cannot write while the battle goes on updating here.
		synchronized (Q.mSaveData)
		{
			Q.mBattle.mHeroUnits.get(0).sacrificeLife();
			deathTime = Q.mBattle.mGameTime;
			assertFalse("the death of the next to last hero saves", Q.mSaveData.mSaveDone);
			fight(10);
			assertTrue(Q.mBattle.mGameTime > deathTime);
		}
		Play.waitForSave();
		SaveData.SaveGame saved = SaveData.readFromFile(Q.mSaveData.mGeneralSaveData.mCurrentSaveGameIndex + ".sav", new SaveData.SaveGame());
		assertNotNull(saved);
		assertEquals(deathTime, saved.mBattle.mGameTime, 0);
		assertTrue(saved.mBattle.mHeroUnits.get(0).mHP <= 0);
	}

	@Test
	public void loadGameListsTheSavesAndLoadsThePickedOne()
	{
		assertTrue(Play.start());
		Play.frame();
		assertTrue("no saves: Load Game is off", menuButton(WindowMainMenu.kButtonLoadGame).buttonDisabled());
		newGame("First");
		HeroParty first = Q.hp;
		click("Main Menu");
		newGame("Second");
		click("Main Menu");
		click("Load Game");
		assertEquals(Arrays.asList("First - Battle 1 - Score 0", "Second - Battle 1 - Score 0"), loadList());

		// Escape leaves the list alone.
		Play.key(KeyEvent.VK_ESCAPE);
		step();
		assertEquals(Game.kAppStateMainMenu, Q.mGame.mAppState);
		click("Load Game");
		click("First");
		click("Load");
		assertEquals(Game.kAppStateTown, Q.mGame.mAppState);
		assertEquals("First", Q.hp.mHeroPartyName);
		assertNotSame("read back from its file", first, Q.hp);
		Play.waitForSave();
		assertTrue("the game left behind is saved", new File("1.sav").isFile());
	}

	@Test
	public void deleteAsksFirstAndLeavesForTheMenuWhenNoneIsLeft()
	{
		assertTrue(Play.start());
		Play.frame();
		newGame("Doomed");
		click("Main Menu");
		newGame("Also Doomed");
		click("Main Menu");
		Play.waitForSave();
		assertTrue(new File("0.sav").isFile());
		click("Load Game");

		click("Delete");
		assertTrue(Q.mGame.mWindowPopup instanceof WindowConfirm);
		click("No");
		assertEquals(2, loadList().size());
		click("Delete");
		click("Yes");
		assertEquals(Game.kAppStateLoadGame, Q.mGame.mAppState);
		assertEquals(Arrays.asList("Also Doomed - Battle 1 - Score 0"), loadList());
		assertFalse(new File("0.sav").isFile());

		// The Delete key asks the same; the game deleted is the current one.
		Play.key(KeyEvent.VK_DELETE);
		step();
		click("Yes");
		assertEquals(Game.kAppStateMainMenu, Q.mGame.mAppState);
		assertNull(Q.hp);
		assertTrue(menuButton(WindowMainMenu.kButtonResume).buttonDisabled());
		assertTrue(menuButton(WindowMainMenu.kButtonLoadGame).buttonDisabled());
	}

	@Test
	public void generalSaveDataIsSeededThenKeptAcrossARestart()
	{
		assertTrue(Play.start());
		assertEquals(1, Q.mHighScoresList.mHighScoresMods.size());
		assertEquals(Arrays.asList(1791), Q.mHighScoresList.mHighScoresMods.get(0).mScores);
		Play.frame();
		newGame("Scorers");
		Q.mHighScoresList.addHighScore("Basic", "Ann", "Scorers", 300);
		int nextPartyID = Q.mSaveData.mGeneralSaveData.mNextPartyID;
		click("Main Menu");
		exitGame();

		restart();
		assertEquals(2, Q.mHighScoresList.mHighScoresMods.size());
		assertEquals(Arrays.asList("Ann"), Q.mHighScoresList.mHighScoresMods.get(1).mNames);
		assertEquals(nextPartyID, Q.mSaveData.mGeneralSaveData.mNextPartyID);
		assertEquals(0, Q.mSaveData.mGeneralSaveData.mCurrentSaveGameIndex);
		assertEquals(Arrays.asList("Scorers - Battle 1 - Score 0"), Q.mSaveData.getLoadGameList());
	}

	@Test
	public void highScoresShowTheChosenSetBestFirst()
	{
		assertTrue(Play.start());
		Q.mHighScoresList.addHighScore("Basic", "Ann", "A", 500);
		Q.mHighScoresList.addHighScore("Basic", "Bob", "B", 2000);
		Q.mHighScoresList.addHighScore("Basic", "Cy", "C", 1000);
		Q.mHighScoresList.addHighScore("Basic", "Di", "D", 1000);
		Play.frame();
		click("High Scores");
		WindowHighScores window = (WindowHighScores) Q.mCurrentWindow;
		assertEquals("1791", window.mHighScoresGroup.mChildren.get(0).mChildren.get(1).mColoredString.mString);

		Play.click(window.mModNameButton);
		step();
		assertEquals(10, window.mHighScoresGroup.mChildren.size());
		Vector<String> rows = new Vector<String>();
		for (int i = 0; i < 5; i++)
		{
			String row = "";
			for (UIElement text : window.mHighScoresGroup.mChildren.get(i).mChildren)
				row += text.mColoredString.mString + " ";
			rows.add(row.trim());
		}
		assertEquals(Arrays.asList("1. 2000 Bob B", "2. 1000 Cy C", "3. 1000 Di D", "4. 500 Ann A", "5.  (empty) (empty)"), rows);

		Play.key(KeyEvent.VK_ESCAPE);
		step();
		assertEquals(Game.kAppStateMainMenu, Q.mGame.mAppState);
	}
}
