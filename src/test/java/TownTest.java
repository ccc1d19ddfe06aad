import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * The town window as a player uses it: heroes, armory, difficulty, choosing the battle and the
 * way into it, up to the battle's first frame. The town is reached by the program's own new-game
 * path, with the same first battle as a fresh run (no quest window made yet).
 */
public class TownTest
{
	/** The start, with the switches a test sets in code before the town window is built. */
	static void start(boolean cheats)
	{
		Play.start();
		Q.gs.mAllowCheats = cheats;
		Q.mWindowQuest = null;
	}

	/** Saves, and the records the end of a battle writes, are left for no other test to read. */
	@After
	public void removeWrittenFiles()
	{
		Play.deleteSaves();
		new File("recent battle record.txt").delete();
		new File(Q.gs.mLogPath).delete();
	}

	/** A new party in town, as the party-name window's Done makes it. */
	static WindowTown town()
	{
		Q.mGame.newGameStart("Party");
		Play.waitForSave();
		Play.frame();
		return (WindowTown) Q.mCurrentWindow;
	}

	static void click(UIElement root, String label)
	{
		UIElement button = Play.button(root, label);
		assertNotNull(label, button);
		Play.click(button);
		Play.frame();
	}

	/** Takes each item from the armory for the current hero. */
	static void take(WindowTown town, String... items)
	{
		for (String item : items)
			click(town.mShopItemGroup, item);
	}

	static void shop(WindowTown town, int shopIndex)
	{
		Play.click(town.mShopSelectButtons[shopIndex]);
		Play.frame();
	}

	static List<String> owned(int hero)
	{
		Vector<String> names = new Vector<String>();
		for (Buyable buyable : Q.hp.mLoadout.mHeroOwnedBuyables[hero])
			names.add(buyable.mBuyableTemplate.mVisibleName);
		return names;
	}

	static BuyableType type(String name)
	{
		for (BuyableType buyableType : Q.gm.mBuyableTypes)
			if (buyableType.mName.equals(name))
				return buyableType;
		return null;
	}

	static String popupTitle()
	{
		return ((WindowConfirm) Q.mGame.mWindowPopup).mTitle.mColoredString.mString;
	}

	static String popupMessage()
	{
		return ((WindowConfirm) Q.mGame.mWindowPopup).mMessage.mColoredString.mString;
	}

	/** Both heroes armed by the town's own buttons: Bran with Leather and Sword, Ida with Leather and Bow. */
	static void equipBoth(WindowTown town)
	{
		take(town, "Leather", "Sword");
		Flow.key(KeyEvent.VK_2);
		take(town, "Leather", "Bow");
		Flow.key(KeyEvent.VK_1);
	}

	static void assertBattleRunning()
	{
		assertEquals(Game.kAppStateQuest, Q.mGame.mAppState);
		assertSame(Q.mWindowQuest, Q.mCurrentWindow);
		assertFalse(Q.mBattle.mViewingQuest);
		assertTrue(Q.mBattle.mPlacingHeroes);
		assertNull(Q.mGame.mWindowPopup);
	}

	@Test
	public void itemsAreTakenAndDroppedThroughTownButtons()
	{
		start(false);
		WindowTown town = town();
		assertTrue(town.mHeroStatsText.mColoredString.mString.startsWith("Equip Armor"));

		take(town, "Leather", "Sword", "Heal");
		assertEquals(Arrays.asList("Leather", "Sword", "Heal"), owned(0));
		assertTrue(town.mHeroStatsText.mColoredString.mString.startsWith("HP: 100"));

		// A click on the hero's item drops it; a click on an owned item in the armory drops it too.
		click(town.mHeroGroup, "Heal");
		assertEquals(Arrays.asList("Leather", "Sword"), owned(0));
		click(town.mShopItemGroup, "Sword");
		assertEquals(Arrays.asList("Leather"), owned(0));
		assertNull(Q.mGame.mWindowPopup);
	}

	@Test
	public void battleFromTownRunsItsFirstFrame()
	{
		start(false);
		WindowTown town = town();
		// Bran goes with armor only, which the confirm window warns of; he is selected first in battle.
		take(town, "Leather");
		Flow.key(KeyEvent.VK_2);
		take(town, "Leather", "Bow");
		shop(town, WindowTown.kShopQuestIndex);
		click(town.mShopItemGroup, "To The Battlefield!");
		// The battle is first shown in the quest viewer, and fought from there.
		assertEquals(Game.kAppStateViewQuest, Q.mGame.mAppState);
		click(Q.mCurrentWindow, "Fight!");

		WindowQuestConfirm confirm = (WindowQuestConfirm) Q.mGame.mWindowPopup;
		assertTrue(confirm.mAfterMessage.mColoredString.mString.contains("didn't equip all items possible"));
		click(confirm, "Yes");
		Play.frame();

		assertBattleRunning();
		assertSame(Q.hp.mQuestList.get(0), Q.mBattle.mQuest);
		// The first battle is no boss's: its monsters all come from the category it was made for.
		for (Unit monster : Q.mBattle.mEnemyUnits)
			assertSame(Q.mBattle.mQuest.mMonsterCat, monster.mMonsterType.mMonsterCat);
		assertEquals(2, Q.mBattle.mHeroUnits.size());
		assertEquals("Bran", Q.mBattle.mSelectedUnit.mHeroInTown.mName);
	}

	@Test
	public void fightNeedsEnoughChosenHeroesAllInArmor()
	{
		start(false);
		Q.gm.mMaxHeroesInBattle = 1;
		WindowTown town = town();
		// One of two heroes goes: the first is chosen, and the other's toggle is greyed out.
		assertEquals(9, town.mWillFightButtons[0].mButtonState);
		assertTrue(town.mWillFightButtons[1].buttonDisabled());

		Play.click(town.mWillFightButtons[0]);
		Play.frame();
		assertEquals(0, Q.hp.countWillFight());
		shop(town, WindowTown.kShopQuestIndex);
		click(town.mShopItemGroup, "To The Battlefield!");
		assertEquals("Not Enough Heroes Chosen To Fight", popupTitle());
		Flow.key(KeyEvent.VK_ENTER);

		Play.click(town.mWillFightButtons[1]);
		Play.frame();
		assertTrue(Q.hp.mLoadout.mHeroesWillFight[1]);
		click(town.mShopItemGroup, "To The Battlefield!");
		click(Q.mCurrentWindow, "Fight!");
		assertEquals("Need To Equip Armor", popupTitle());
		assertEquals(Game.kAppStateViewQuest, Q.mGame.mAppState);
	}

	@Test
	public void singleSlotItemsSwitchAndFullSlotsRefuse()
	{
		start(false);
		WindowTown town = town();
		take(town, "Leather", "Sword", "Plate", "Bow");
		assertEquals(Arrays.asList("Plate", "Bow"), owned(0));
		assertEquals("Plate", Q.hp.mLoadout.mHeroOwnedArmors[0].mBuyableTemplate.mVisibleName);
		assertTrue(town.mHeroStatsText.mColoredString.mString.startsWith("HP: 140"));

		take(town, "Heal", "Stun", "Haste");
		assertEquals("Can't Take Item", popupTitle());
		assertTrue(popupMessage().contains("too many Spells"));
		assertEquals(Arrays.asList("Plate", "Bow", "Heal", "Stun"), owned(0));
	}

	@Test
	public void armoryRefusesPhasedOutAndAllAvailableItems()
	{
		start(false);
		WindowTown town = town();
		int weapons = type("Weapon").mIndex;
		for (Buyable buyable : Q.hp.mLoadout.mArmoryBuyables[weapons])
			buyable.mInactive = buyable.mBuyableTemplate.mVisibleName.equals("Sword");
		type("Spell").mHeroesOwnAllAvailable = true;

		take(town, "Sword");
		assertTrue(popupMessage().contains("phased out"));
		Flow.key(KeyEvent.VK_ENTER);
		take(town, "Heal");
		assertTrue(popupMessage().contains("automatically has access to all Spells"));
		assertEquals(Arrays.asList(), owned(0));
	}

	@Test
	public void difficultyIsHeldWithinTheContentBounds()
	{
		start(false);
		WindowTown town = town();
		shop(town, WindowTown.kShopQuestIndex);
		for (int i = 0; i < 8; i++)
			click(town.mShopItemGroup, "Difficulty -10");
		assertEquals(Q.gm.mMinDifficultyPercent, Q.hp.mCurrentDifficultyPercent);
		assertTrue(town.mQuestLevelMinusOneButton.buttonDisabled());

		for (int i = 0; i < 20; i++)
			click(town.mShopItemGroup, "Difficulty +10");
		assertEquals(Q.gm.mMaxDifficultyPercent, Q.hp.mCurrentDifficultyPercent);
		assertTrue(town.mQuestLevelPlusTenButton.buttonDisabled());
		Play.click(town.mQuestLevelMinusOneButton);
		Play.frame();
		assertEquals(Q.gm.mMaxDifficultyPercent - 1, Q.hp.mCurrentDifficultyPercent);
		assertFalse(town.mQuestLevelPlusTenButton.buttonDisabled());
		assertEquals("Difficulty " + Game.getPercentText(Q.gm.mMaxDifficultyPercent - 1), town.mQuestDifficultyDescription.mColoredString.mString);
	}

	@Test
	public void heroesAreSelectedByButtonAndNumberKeyAndEscapeLeavesTown()
	{
		start(false);
		// Ida's class art fails to load: her button is blank, and still selects her.
		Q.gm.mHeroClasses.get(1).mImageName = "Missing";
		WindowTown town = town();
		assertEquals(Q.gm.mMapSpaceSize, town.mHeroSelectButtons[1].mChildren.get(0).mImage.getWidth());
		Play.click(town.mHeroSelectButtons[1]);
		Play.frame();
		assertEquals("Ida", town.mCurrentHero.mName);
		assertEquals("Ida", town.mHeroNameText.mColoredString.mString);
		take(town, "Leather");
		assertEquals(Arrays.asList("Leather"), owned(1));
		assertTrue(town.mHeroStatsText.mColoredString.mString.startsWith("HP: 100"));
		assertEquals("MP: 60 / 60", town.mHeroResourcesAndStartsInRangeText.mColoredString.mString);
		assertTrue(town.mHeroPassiveEffectTexts[0].mColoredString.mString.startsWith("Generates 2 MP/Sec"));

		Flow.key(KeyEvent.VK_1);
		assertEquals("Bran", town.mCurrentHero.mName);
		assertTrue(town.mHeroStatsText.mColoredString.mString.startsWith("Equip Armor"));

		Flow.key(KeyEvent.VK_ESCAPE);
		assertTrue(Q.mCurrentWindow instanceof WindowMainMenu);
	}

	@Test
	public void descriptionsFollowHoverAndArrowKeys()
	{
		start(false);
		WindowTown town = town();
		UIElement bow = Play.button(town.mShopItemGroup, "Bow");
		Play.moveMouse(bow.mRectangle.x + 2, bow.mRectangle.y + 2);
		Play.frame();
		assertTrue(town.mShopItemDescription.mColoredString.mString.startsWith("Bow - "));

		// Past the two shop tabs and Leather, the arrow keys reach Plate.
		Play.moveMouse(0, 0);
		Flow.key(KeyEvent.VK_DOWN);
		Flow.key(KeyEvent.VK_DOWN);
		Flow.key(KeyEvent.VK_DOWN);
		assertSame(Play.button(town.mShopItemGroup, "Plate"), town.mSelected);
		assertTrue(town.mShopItemDescription.mColoredString.mString.startsWith("Plate - "));
	}

	@Test
	public void altOrRightClickExplainsItemsAndStats()
	{
		start(false);
		WindowTown town = town();
		take(town, "Leather", "Sword");
		Play.hold(KeyEvent.VK_ALT, true);
		Play.click(Play.button(town.mShopItemGroup, "Bow"));
		Play.frame();
		Play.hold(KeyEvent.VK_ALT, false);
		assertEquals("Explanation for: Bow", popupTitle());
		Flow.key(KeyEvent.VK_ENTER);

		Play.rightClick(town.mHeroStatsText);
		Play.frame();
		assertEquals("Explanation for: Hero Stats", popupTitle());
		Flow.key(KeyEvent.VK_ENTER);
		Play.rightClick(Play.button(town.mHeroGroup, "Sword"));
		Play.frame();
		assertEquals("Explanation for: Sword", popupTitle());
		assertEquals(Arrays.asList("Leather", "Sword"), owned(0));
	}

	@Test
	public void replayAndNewestSwitchTheBattleAndItsLoadout()
	{
		start(true);
		WindowTown town = town();
		equipBoth(town);
		shop(town, WindowTown.kShopQuestIndex);
		click(town.mShopItemGroup, "To The Battlefield!");
		click(Q.mCurrentWindow, "Fight!");
		click(Q.mGame.mWindowPopup, "Yes");
		// The cheat key wins the battle; Escape and OK lead back to town with the next battle.
		Play.hold(KeyEvent.VK_CONTROL, true);
		Flow.key(KeyEvent.VK_W);
		Play.hold(KeyEvent.VK_CONTROL, false);
		for (int i = 0; i < 10 && Q.hp.mQuestList.size() < 2; i++)
			Play.frame();
		Flow.key(KeyEvent.VK_ESCAPE);
		click(Q.mGame.mWindowPopup, "OK");
		Play.waitForSave();
		Flow.key(KeyEvent.VK_ENTER);

		town = (WindowTown) Q.mCurrentWindow;
		shop(town, WindowTown.kShopQuestIndex);
		click(town.mShopItemGroup, "Replay A Previous Battle");
		click(town.mShopItemGroup, "Battle #1");
		assertSame(Q.hp.mQuestList.get(0), Q.hp.mCurrentQuest);
		assertSame(Q.hp.mCurrentQuest.mQuestLoadout, Q.hp.mLoadout);

		// Bran takes the Bow for the replay, and it is his weapon in the party that fights.
		shop(town, WindowTown.kShopArmoryIndex);
		take(town, "Bow");
		assertEquals(Arrays.asList("Leather", "Bow"), owned(0));
		assertEquals("Bow", Q.hp.mHeroes.get(0).mAbilities.get(0).mInsideBuyable.mBuyableTemplate.mVisibleName);

		shop(town, WindowTown.kShopQuestIndex);
		click(town.mShopItemGroup, "Play Newest Battle");
		assertSame(Q.hp.mQuestList.get(1), Q.hp.mCurrentQuest);
		assertSame(Q.hp.mCurrentQuest.mQuestLoadout, Q.hp.mLoadout);
		assertEquals(Arrays.asList("Leather", "Sword"), owned(0));

		click(town.mShopItemGroup, "Replay A Previous Battle");
		assertTrue(town.mSelectingQuest);
		click(town.mShopItemGroup, "Cancel");
		assertFalse(town.mSelectingQuest);
		assertSame(Q.hp.mQuestList.get(1), Q.hp.mCurrentQuest);
	}

	@Test
	public void cheatWindowsGiveItemsAndChooseTheBattle()
	{
		start(true);
		WindowTown town = town();
		click(town, "Get Item (Cheat)");
		WindowGetItem getItem = (WindowGetItem) Q.mGame.mWindowPopup;
		Play.click(getItem.mBuyableTypeButton); // Armor to Weapon
		Play.frame();
		Play.click(getItem.mItemButton); // Sword to Bow
		Play.frame();
		click(getItem, "Done");
		click(town, "Get Item (Cheat)");
		click(Q.mGame.mWindowPopup, "Done");
		assertEquals(Arrays.asList("Leather", "Bow"), owned(0));
		assertTrue(Q.hp.mLoadout.mHeroOwnedBuyables[0].get(1).mGottenThroughCheat);
		Flow.key(KeyEvent.VK_2);
		take(town, "Leather");

		// The category options come first, then the bosses: three steps reach the Troll.
		click(town, "Choose Quest (Cheat)");
		WindowChooseQuest choose = (WindowChooseQuest) Q.mGame.mWindowPopup;
		Play.click(choose.mDifficultyButton);
		Play.frame();
		for (int i = 0; i < 3; i++)
		{
			Play.click(choose.mMonsterCatOrBossButton);
			Play.frame();
		}
		int difficulty = choose.mDifficultyList.get(choose.mDifficultyButton.mCurrentOption);
		click(choose, "Done");
		Play.frame();
		assertBattleRunning();
		assertEquals("Troll", Q.mBattle.mQuest.mBossMonsterType.mName);
		assertEquals(difficulty, Q.hp.mCurrentDifficultyPercent);

		// Back in town, "Last Battle" fights that battle again.
		Quest last = Q.mBattle.mQuest;
		click(Q.mCurrentWindow, "Surrender");
		click(Q.mGame.mWindowPopup, "Yes");
		town = (WindowTown) Q.mCurrentWindow;
		click(town, "Choose Quest (Cheat)");
		choose = (WindowChooseQuest) Q.mGame.mWindowPopup;
		for (int i = 0; i < 4; i++)
		{
			Play.click(choose.mMonsterCatOrBossButton);
			Play.frame();
		}
		click(choose, "Done");
		Play.frame();
		assertBattleRunning();
		assertEquals(last.mMapMonsterTypes, Q.mBattle.mQuest.mMapMonsterTypes);
		assertEquals(last.mMapMonsterLocs, Q.mBattle.mQuest.mMapMonsterLocs);
	}
}
