/*
 * Plays the shipped content end to end as a player would, through the Play and Flow input helpers
 * and Play.frame. Each test starts a new game of the Basic mod, equips a two-hero party in town,
 * goes into the battle window and checks what the battle and its windows show. The static helpers
 * must run in a fixed order (newGameInTown, then toBattle, then placeHeroes), because each one
 * casts or reads the window that the one before it left in Q.mCurrentWindow; BattleRulesTest
 * reuses them in that same order. Battle time passes only through Play.frame, and runFor and
 * walkFor press Space again before they return when the battle is still running.
 */
import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import org.junit.After;
import org.junit.Test;

/**
 * The battle on the shipped content as a player fights it: from a new game through the town's
 * armory and quests into the battle window, and on to the end of the battle.
 */
public class BattleTest
{
	@After
	public void tearDown()
	{
		// The game saves, and the end of a battle appends to a record and a log, in the working
		// folder.
		Play.deleteSaves();
		new File("recent battle record.txt").delete();
		new File("Log.txt").delete();
		Main.mDontSleep = false;
	}

	/** Clicks the named items in the armory for the hero at the given index. */
	static void equip(int heroIndex, String... items)
	{
		// The cast throws if the town is not the current window, so equip only works between
		// newGameInTown's start and the battle.
		WindowTown town = (WindowTown) Q.mCurrentWindow;
		// The hero's tab is chosen first, and a frame follows each click so the window has rebuilt
		// its buttons before the next one is looked up by its text.
		Play.click(Play.buttonById(town, WindowTown.kButtonHeroSelect, heroIndex));
		Play.frame();
		for (String item : items)
		{
			Play.click(Play.button(town, item));
			Play.frame();
		}
	}

	/**
	 * A new game of the shipped content in town, Bran with Plate, Sword, Heal and Stun, Ida with
	 * Leather, Bow and the two given spells.
	 */
	static void newGameInTown(String spell1, String spell2)
	{
		// Play.start has to succeed before Q.mGame can be used; the mod's OK popup is clicked away
		// and any popup still up is closed before the party is started.
		assertTrue(Play.start());
		Q.mGame.newGameModChosen("Basic");
		Play.frame();
		Play.click(Play.button(Q.mGame.mWindowPopup, "OK"));
		Play.frame();
		Q.mGame.closePopup();
		Q.mGame.newGameStart("Party");
		Play.frame();
		// The first hero always gets Heal and Stun, which other tests look up by name; the second
		// gets the two spells the caller passes.
		equip(0, "Plate", "Sword", "Heal", "Stun");
		equip(1, "Leather", "Bow", spell1, spell2);
	}

	/** Clicks the OK of each message box that is up. */
	static void okMessages()
	{
		// Loops because closing one message may bring up another; the loop ends at the first popup
		// that is not a WindowConfirm, or when none is up.
		while (Q.mGame.mWindowPopup instanceof WindowConfirm)
		{
			Play.click(Play.button(Q.mGame.mWindowPopup, "OK"));
			Play.frame();
		}
	}

	/**
	 * From town into the battle as the player goes: Quests, the difficulty lowered to its
	 * minimum, To The Battlefield!, Fight! in the quest viewer and Yes.
	 */
	static void toBattle()
	{
		// Start-up and level messages are cleared first, so the town's buttons are clicked with no
		// message up.
		okMessages();
		WindowTown town = (WindowTown) Q.mCurrentWindow;
		// The quests shop is found by its button id and index rather than by text.
		Play.click(Play.buttonById(town, WindowTown.kButtonShopSelect, WindowTown.kShopQuestIndex));
		Play.frame();
		// One press lowers the difficulty by 10 percent, as the quest viewer test checks; five
		// presses are made, each followed by a frame.
		for (int i = 0; i < 5; i++)
		{
			Play.click(Play.button(town, "Difficulty -10"));
			Play.frame();
		}
		Play.click(Play.button(town, "To The Battlefield!"));
		Play.frame();
		Play.click(Play.button(Q.mWindowQuest, "Fight!"));
		Play.frame();
		// Fight! asks for confirmation in a WindowQuestConfirm, and Yes starts the battle with the
		// heroes still to be placed.
		Play.click(Play.button(Q.mGame.mWindowPopup, "Yes"));
		Play.frame();
		assertTrue(Q.mCurrentWindow instanceof WindowQuest);
	}

	static void pressMap(Point space, int button)
	{
		// Turns a map space into the pixel at its centre, with the map's top-left space at pixel
		// 0,0: for a space size of 32, space 9,19 is pressed at 304,624.
		int size = Q.gm.mMapSpaceSize;
		Play.press(space.x * size + size / 2, space.y * size + size / 2, button);
		Play.frame();
	}

	/** A click on the unit where it is drawn. */
	static void pressUnit(Unit unit, int button)
	{
		// Presses the unit's drawn middle rather than the centre of its map space, so the press
		// lands on the unit as the window shows it.
		Point pos = unit.getMiddlePixelPosition();
		Play.press(pos.x, pos.y, button);
		Play.frame();
	}

	/** The open space nearest to the given one. */
	static Point open(int x, int y)
	{
		// Lets a test aim near a space without knowing the map: when the asked space can't be
		// occupied, the nearest space that can is returned instead.
		return Q.mBattle.mMap.findNearestOccupiable(new Point(x, y), false);
	}

	/** Places the heroes on the bottom row with their number keys, then Done (d). */
	static void placeHeroes()
	{
		// Number keys select the heroes and a left click places the selected one; the spaces on
		// the bottom row are the ones BattleRulesTest's range check relies on.
		Flow.key(KeyEvent.VK_1);
		pressMap(new Point(9, 19), MouseEvent.BUTTON1);
		Flow.key(KeyEvent.VK_2);
		pressMap(new Point(11, 19), MouseEvent.BUTTON1);
		// D is the key for Done Placing Heroes; any messages that come up as the battle starts are
		// then clicked away.
		Flow.key(KeyEvent.VK_D);
		okMessages();
	}

	/** The selected unit's ability button whose text starts with the name. */
	static UIElement abilityButton(String name)
	{
		// Matches on a prefix because a button's first text child may carry more text after the
		// name; returns null when no button matches.
		for (UIElement button : Q.mWindowQuest.mAbilityButtons)
			if (button.firstTextChild().mColoredString.mString.startsWith(name))
				return button;
		return null;
	}

	/** Right-clicks each of the selected unit's abilities that would pause the battle when ready. */
	static void noReadyPauses()
	{
		// mButtonAltOutlineColors is set on abilities that pause the battle when ready; a right
		// click turns that pause off, as readyAbilityPausesTheBattleUnlessRightClicked checks for
		// Stun.
		for (UIElement button : Q.mWindowQuest.mAbilityButtons)
			if (button.mButtonAltOutlineColors != null)
			{
				Play.rightClick(button);
				Play.frame();
			}
	}

	/**
	 * Runs the battle for up to the given game time with the heroes acting automatically and no
	 * ready pauses, until a message box comes up or the battle ends; then pauses it.
	 */
	static void runFor(double time)
	{
		Battle battle = Q.mBattle;
		// Keys 1, 2, and so on select each hero in turn; key A toggles automatic mode, so it is
		// pressed only when mAIMode is 0 and heroes already on automatic stay that way.
		for (int n = 1; n <= battle.mHeroUnits.size(); n++)
		{
			Flow.key(KeyEvent.VK_0 + n);
			noReadyPauses();
			if (battle.mSelectedUnit.mAIMode == 0)
				Flow.key(KeyEvent.VK_A);
		}
		// The battle refuses to unpause until mNoUnpauseEndTime, so a ready pause is waited out
		// before Space resumes it.
		if (battle.mPaused)
		{
			waitToUnpause();
			Flow.key(KeyEvent.VK_SPACE);
		}
		// The run stops at the end time, at any pause, when the quest ends, when any popup
		// appears, or after 2000 frames, so a stalled battle can't hang the test.
		double end = battle.mGameTime + time;
		for (int frames = 0; battle.mGameTime < end && !battle.mPaused && !battle.mQuestDone && Q.mGame.mWindowPopup == null && frames < 2000; frames++)
			Play.frame(100);
		// Space is pressed only while the battle still runs, so a pause that something else caused
		// is not toggled off again.
		if (!battle.mPaused)
			Flow.key(KeyEvent.VK_SPACE);
	}

	/**
	 * Runs the battle for the given game time with the heroes under the player's orders: each
	 * walks nine spaces up and back, with no ready pauses; then pauses it.
	 */
	static void walkFor(double time)
	{
		Battle battle = Q.mBattle;
		for (int n = 1; n <= battle.mHeroUnits.size(); n++)
		{
			// The first right click orders a move to the open space nine rows up; with Shift held
			// the second right click queues a move back instead of replacing the first, as
			// selectingUnitsAndGivingOrders shows Shift adding an order.
			Flow.key(KeyEvent.VK_0 + n);
			noReadyPauses();
			Unit hero = battle.mSelectedUnit;
			Point from = hero.getLocation();
			pressMap(open(from.x, from.y - 9), MouseEvent.BUTTON3);
			Play.hold(KeyEvent.VK_SHIFT, true);
			pressMap(from, MouseEvent.BUTTON3);
			Play.hold(KeyEvent.VK_SHIFT, false);
		}
		Flow.key(KeyEvent.VK_SPACE);
		double end = battle.mGameTime + time;
		for (int frames = 0; battle.mGameTime < end && !battle.mPaused && frames < 2000; frames++)
			Play.frame(Math.min(100, (int) (end - battle.mGameTime) + 1));
		if (!battle.mPaused)
			Flow.key(KeyEvent.VK_SPACE);
	}

	/** Waits out the short time after a ready pause in which the battle may not be unpaused. */
	static void waitToUnpause()
	{
		// Polls the wall clock every 20 ms, since mNoUnpauseEndTime is compared with
		// System.currentTimeMillis; an interrupt only cuts one sleep short.
		while (System.currentTimeMillis() <= Q.mBattle.mNoUnpauseEndTime)
			try { Thread.sleep(20); } catch (InterruptedException exc) {}
	}

	static String text(UIElement element)
	{
		return element.mColoredString.mString;
	}

	@Test
	public void battleOnAutomaticEndsInVictoryAndNextLevel()
	{
		newGameInTown("Haste", "Raise");
		// Cheats have to be allowed before toBattle for the Ctrl+K fast battle below to switch on.
		Q.gs.mAllowCheats = true;
		toBattle();
		Battle battle = Q.mBattle;
		placeHeroes();
		// Both heroes go on automatic with their ready pauses off, so the battle can run to its
		// end without stopping.
		for (int n = 1; n <= 2; n++)
		{
			Flow.key(KeyEvent.VK_0 + n);
			Flow.key(KeyEvent.VK_A);
			noReadyPauses();
		}
		Flow.key(KeyEvent.VK_SPACE);
		// Fast battle (Ctrl+K with cheats on) runs a fixed step of battle time each frame.
		Play.hold(KeyEvent.VK_CONTROL, true);
		Play.key(KeyEvent.VK_K);
		Play.frame();
		Play.hold(KeyEvent.VK_CONTROL, false);
		assertTrue(Q.mGame.mFastBattle);
		// Messages are clicked away as they come up, and 1000 frames bound the run.
		for (int frames = 0; !battle.mQuestDone && frames < 1000; frames++)
		{
			okMessages();
			Play.frame();
		}
		// One more frame after the quest ends lets the quest window show its victory texts.
		Play.frame();
		assertTrue(battle.mQuestDone);
		assertEquals("Victory!", text(Q.mWindowQuest.mPauseButton.firstTextChild()));
		assertEquals("Press escape to go back to town.", text(Q.mWindowQuest.mInstructionText));
		// The monsters fought back.
		assertTrue(battle.mHeroUnits.get(0).mDamageTaken + battle.mHeroUnits.get(1).mDamageTaken > 0);

		// Escape after the win opens the completed popup; its OK goes back to town, clears
		// Q.mBattle and moves the player on to level 2 with 50 points and quest index 1.
		Flow.key(KeyEvent.VK_ESCAPE);
		WindowQuestCompleted completed = (WindowQuestCompleted) Q.mGame.mWindowPopup;
		assertNotNull(Play.button(completed, "OK"));
		assertEquals("Victory!", battle.mWindowQuestCompletedTitle);
		assertEquals("You defeated the enemy.  You got 50 points for this battle.", battle.mWindowQuestCompletedMessage);

		Play.click(Play.button(completed, "OK"));
		Play.frame();
		assertTrue(Q.mCurrentWindow instanceof WindowTown);
		assertNull(Q.mBattle);
		assertEquals(2, Q.hp.mLevel);
		assertEquals(50, Q.hp.mScore);
		assertEquals(1, Q.hp.mCurrentQuest.mIndex);
	}

	@Test
	public void questViewerShowsMonstersAndLeadsToBattle()
	{
		// Without Fight!, To The Battlefield! only opens the quest viewer: the battle holds the
		// monsters but no heroes yet.
		newGameInTown("Haste", "Raise");
		WindowTown town = (WindowTown) Q.mCurrentWindow;
		Play.click(Play.buttonById(town, WindowTown.kButtonShopSelect, WindowTown.kShopQuestIndex));
		Play.frame();
		Play.click(Play.button(town, "To The Battlefield!"));
		Play.frame();
		assertEquals(Game.kAppStateViewQuest, Q.mGame.mAppState);
		assertTrue(Q.mBattle.mHeroUnits.isEmpty());
		Unit monster = Q.mBattle.mUnits.get(0);
		float maxHP = monster.mMaxHP;

		// A left click on a monster in the viewer selects it and shows its name.
		pressUnit(monster, MouseEvent.BUTTON1);
		assertSame(monster, Q.mBattle.mSelectedUnit);
		assertEquals(monster.getName(), text(Q.mWindowQuest.mSelectedNameText));

		// One press lowers the difficulty by 10 percent and shrinks the monsters' max HP; the
		// selection is compared by name, since the monsters may be rebuilt.
		Play.click(Play.button(Q.mWindowQuest, "Difficulty -10"));
		Play.frame();
		assertEquals(-10, Q.hp.mCurrentDifficultyPercent);
		assertEquals("Difficulty  -10%", text(Q.mWindowQuest.mQuestDifficultyDescription));
		assertTrue(Q.mBattle.mUnits.get(0).mMaxHP < maxHP);
		assertEquals("the same monster stays selected", monster.getName(), Q.mBattle.mSelectedUnit.getName());

		// Escape from the viewer goes back to town without starting a battle.
		Flow.key(KeyEvent.VK_ESCAPE);
		assertTrue(Q.mCurrentWindow instanceof WindowTown);

		Play.click(Play.button(Q.mCurrentWindow, "To The Battlefield!"));
		Play.frame();
		Play.click(Play.button(Q.mWindowQuest, "Fight!"));
		Play.frame();
		// Going in again, Fight! now asks for confirmation, and Yes starts the battle in its
		// placement phase with both heroes.
		assertTrue(Q.mGame.mWindowPopup instanceof WindowQuestConfirm);
		Play.click(Play.button(Q.mGame.mWindowPopup, "Yes"));
		Play.frame();
		assertEquals(Game.kAppStateQuest, Q.mGame.mAppState);
		assertFalse(Q.mBattle.mViewingQuest);
		assertTrue(Q.mBattle.mPlacingHeroes);
		assertEquals(2, Q.mBattle.mHeroUnits.size());
	}

	@Test
	public void placingHeroes()
	{
		newGameInTown("Haste", "Raise");
		toBattle();
		Battle battle = Q.mBattle;
		Unit bran = battle.mHeroUnits.get(0);
		Unit ida = battle.mHeroUnits.get(1);
		UIElement done = Play.button(Q.mWindowQuest, "Done Placing Heroes (d)");
		// The Done button stays disabled until every hero is placed.
		assertTrue(done.buttonDisabled());

		Flow.key(KeyEvent.VK_2);
		assertSame(ida, battle.mSelectedUnit);
		// A left click outside the flashing start area sets an error and leaves the hero unplaced,
		// with mPosX still -1.
		pressMap(open(10, 10), MouseEvent.BUTTON1);
		assertEquals("You can only place the hero inside the flashing area.", Q.mWindowQuest.mErrorString);
		assertEquals(-1, ida.mPosX);
		pressMap(new Point(11, 19), MouseEvent.BUTTON1);
		assertEquals(new Point(11, 19), ida.getLocation());
		assertTrue(done.buttonDisabled());
		// D while one hero is unplaced leaves placement going on.
		Flow.key(KeyEvent.VK_D);
		assertTrue(battle.mPlacingHeroes);

		Flow.key(KeyEvent.VK_1);
		pressMap(new Point(9, 19), MouseEvent.BUTTON1);
		assertEquals(new Point(9, 19), bran.getLocation());
		assertFalse(done.buttonDisabled());
		// With both heroes placed, D ends placement and the battle starts out paused.
		Flow.key(KeyEvent.VK_D);
		assertFalse(battle.mPlacingHeroes);
		assertTrue(battle.mPaused);
		assertEquals("Paused (space)", text(Q.mWindowQuest.mPauseButton.firstTextChild()));
	}

	@Test
	public void selectingUnitsAndGivingOrders()
	{
		newGameInTown("Haste", "Raise");
		toBattle();
		placeHeroes();
		Battle battle = Q.mBattle;
		WindowQuest window = Q.mWindowQuest;
		Unit bran = battle.mHeroUnits.get(0);
		Unit ida = battle.mHeroUnits.get(1);
		Unit goblin = battle.mEnemyUnits.get(0);

		// The select button of unit group 0 selects the first hero.
		Play.click(Play.buttonById(window, UIUnitGroup.kButtonSelect, 0));
		Play.frame();
		assertSame(bran, battle.mSelectedUnit);
		// A left click on an enemy selects it for viewing, and the instruction text says only
		// heroes can be controlled.
		pressUnit(goblin, MouseEvent.BUTTON1);
		assertSame(goblin, battle.mSelectedUnit);
		assertEquals("Click on one of your heroes to control it or click an enemy to view its stats.", text(window.mInstructionText));
		Flow.key(KeyEvent.VK_2);
		assertSame(ida, battle.mSelectedUnit);

		Point space = open(11, 15);
		// A right click on the map orders a move; a right click on the enemy then replaces it with
		// an attack, so one order remains.
		pressMap(space, MouseEvent.BUTTON3);
		assertEquals("Move to " + space.x + ", " + space.y, ida.mOrders.get(0).getDescription());
		pressUnit(goblin, MouseEvent.BUTTON3);
		assertEquals(1, ida.mOrders.size());
		assertEquals("Attack " + goblin.getName(), ida.mOrders.get(0).getDescription());
		// With Shift held, the same move is queued after the attack, and the window shows one
		// cancel button for each of the two orders.
		Play.hold(KeyEvent.VK_SHIFT, true);
		pressMap(space, MouseEvent.BUTTON3);
		Play.hold(KeyEvent.VK_SHIFT, false);
		assertEquals(2, ida.mOrders.size());
		assertEquals(2, window.mCancelOrderButtons.length);

		// Cancelling order 0, the attack, leaves the queued move as the only order.
		Play.click(window.mCancelOrderButtons[0]);
		Play.frame();
		assertEquals(1, ida.mOrders.size());
		assertEquals("Move to " + space.x + ", " + space.y, ida.mOrders.get(0).getDescription());
		pressUnit(goblin, MouseEvent.BUTTON3);
		Play.click(Play.button(window, "Clear Orders"));
		Play.frame();
		assertTrue(ida.mOrders.isEmpty());

		// Character Acts Automatically, by its button and by key a.
		Play.click(window.mAutoButton);
		// The auto button sets mAIMode to 1 and key A toggles it back to 0.
		Play.frame();
		assertEquals(1, ida.mAIMode);
		Flow.key(KeyEvent.VK_A);
		assertEquals(0, ida.mAIMode);
	}

	@Test
	public void abilitiesTargetedFromButtonsAndKeys()
	{
		newGameInTown("Raise", "Blink");
		toBattle();
		placeHeroes();
		Battle battle = Q.mBattle;
		WindowQuest window = Q.mWindowQuest;
		Unit bran = battle.mHeroUnits.get(0);
		Unit ida = battle.mHeroUnits.get(1);

		// The heroes spend 8000 of game time only walking under orders before their abilities are
		// targeted below.
		walkFor(8000);
		assertTrue(battle.mGameTime >= 8000);

		Flow.key(KeyEvent.VK_1);
		// Key 1 selects the first hero and Q starts targeting the ability at index 1, Heal.
		Flow.key(KeyEvent.VK_Q);
		Ability heal = bran.mAbilities.get(1);
		assertSame(heal, battle.mAbilityBeingTargetted);
		assertEquals("Click one of your heroes to target it with the ability.", text(window.mInstructionText));
		Flow.key(KeyEvent.VK_ESCAPE);
		assertNull(battle.mAbilityBeingTargetted);
		assertSame("Escape only cancelled the ability", window, Q.mCurrentWindow);
		Play.click(abilityButton("Heal"));
		Play.frame();
		assertSame(heal, battle.mAbilityBeingTargetted);
		String orders = bran.mOrders.toString();
		// A right click on the map while targeting cancels the targeting and gives no order.
		pressMap(open(10, 10), MouseEvent.BUTTON3);
		assertNull(battle.mAbilityBeingTargetted);
		assertEquals("the right click gave no order", orders, bran.mOrders.toString());
		// Q targets Heal again, and a left click on the second hero completes it as a single Heal
		// order.
		Flow.key(KeyEvent.VK_Q);
		pressUnit(ida, MouseEvent.BUTTON1);
		assertNull(battle.mAbilityBeingTargetted);
		assertEquals("[Heal on Ida]", bran.mOrders.toString());

		// The weapon is equipped by its button, not targeted.
		Play.click(abilityButton("Sword"));
		Play.frame();
		assertSame(bran.mAbilities.get(0), bran.mEquipped);
		assertNull(battle.mAbilityBeingTargetted);

		// Blink from Ida's button in the unit groups: it teleports her to a second click.
		UIUnitGroup idaGroup = window.mUIUnitGroups.get(1);
		Ability blink = null;
		for (Ability ability : idaGroup.mAbilitiesForButtons)
			if (ability.getName().equals("Blink"))
				blink = ability;
		// Button i of the group shows mAbilitiesForButtons element i, so the ability's index in
		// that list picks its button.
		Play.click(idaGroup.mAbilityButtons[idaGroup.mAbilitiesForButtons.indexOf(blink)]);
		Play.frame();
		assertSame(ida, battle.mSelectedUnit);
		assertSame(blink, battle.mAbilityBeingTargetted);
		assertTrue(battle.mGettingTeleportTarget);
		assertEquals("Click the space to teleport to.", text(window.mInstructionText));
		// Three rows above the second hero, or the nearest open space to it.
		Point to = open(ida.mPosX, ida.mPosY - 3);
		pressMap(to, MouseEvent.BUTTON1);
		assertEquals("Blink to " + to.x + ", " + to.y, ida.mOrders.get(0).getDescription());
		// Space runs the battle until it pauses or ten frames have passed; by then the blink has
		// moved the second hero to the chosen space.
		Flow.key(KeyEvent.VK_SPACE);
		for (int i = 0; i < 10 && !battle.mPaused; i++)
			Play.frame(100);
		assertEquals(to, ida.getLocation());
	}

	@Test
	public void readyAbilityPausesTheBattleUnlessRightClicked()
	{
		newGameInTown("Haste", "Raise");
		toBattle();
		placeHeroes();
		Battle battle = Q.mBattle;
		Unit bran = battle.mHeroUnits.get(0);
		// Orders keep the heroes from pausing the battle as idle.
		Flow.key(KeyEvent.VK_1);
		pressMap(open(9, 12), MouseEvent.BUTTON3);
		Flow.key(KeyEvent.VK_2);
		// Only the second hero's ready pauses are switched off here; the first hero's Stun pause
		// is switched off below, so Heal is the one left to pause the battle.
		noReadyPauses();
		pressMap(open(11, 12), MouseEvent.BUTTON3);
		Flow.key(KeyEvent.VK_1);
		Play.rightClick(abilityButton("Stun"));
		Play.frame();
		assertFalse(bran.mAbilities.get(2).mPauseWhenReady);

		Flow.key(KeyEvent.VK_SPACE);
		for (int i = 0; i < 100 && !battle.mPaused; i++)
			Play.frame(100);
		// Heal's 3 second cooldown, shown in the hover text test, matches the pause at game time
		// 3000 within 0.5, and the pause selects the hero whose ability is ready.
		assertEquals("Bran's Heal Is Ready.", Q.mWindowQuest.mErrorString);
		assertEquals(3000, battle.mGameTime, 0.5);
		assertSame(bran, battle.mSelectedUnit);
	}

	@Test
	public void resurrectionPicksTheDeadHeroAndPlacesIt()
	{
		newGameInTown("Raise", "Blink");
		toBattle();
		placeHeroes();
		Battle battle = Q.mBattle;
		WindowQuest window = Q.mWindowQuest;
		Unit bran = battle.mHeroUnits.get(0);
		Unit ida = battle.mHeroUnits.get(1);
		// runFor puts both heroes on automatic, and the A that follows turns the first hero's
		// automatic mode back off.
		runFor(12000);
		Flow.key(KeyEvent.VK_1);
		Flow.key(KeyEvent.VK_A);
		// Bran falls, as the Ctrl+W cheat ends the monsters.
		bran.adjustHP(-bran.mHP);
		bran.unitDied(null, null, false);
		okMessages();

		Flow.key(KeyEvent.VK_2);
		// With a dead ally, Q on the second hero opens a WindowResurrect listing the dead hero
		// instead of targeting at once.
		Flow.key(KeyEvent.VK_Q);
		WindowResurrect resurrect = Q.mGame.mWindowResurrect;
		assertNotNull(Play.button(resurrect, "Bran"));
		assertEquals("Select a dead unit to resurrect.", text(window.mInstructionText));
		// Escape closes the list and cancels the ability, keeping the caster selected and the
		// quest window current.
		Flow.key(KeyEvent.VK_ESCAPE);
		assertNull(Q.mGame.mWindowResurrect);
		assertNull(battle.mAbilityBeingTargetted);
		assertSame(ida, battle.mSelectedUnit);
		assertSame(window, Q.mCurrentWindow);

		Flow.key(KeyEvent.VK_Q);
		resurrect = Q.mGame.mWindowResurrect;
		UIElement pick = Play.button(resurrect, "Bran");
		// Hovering the list entry selects the dead hero in the battle.
		Play.moveMouse(pick.mRectangle.x + 2, pick.mRectangle.y + 2);
		Play.frame();
		assertSame("hovering picks Bran", bran, battle.mSelectedUnit);
		Play.moveMouse(0, 0);
		// With the mouse moved off, two Down presses traverse to the entry; WindowSuper's key
		// traversal skips elements that aren't shown and wraps at the ends.
		Flow.key(KeyEvent.VK_DOWN);
		Flow.key(KeyEvent.VK_DOWN);
		assertSame(resurrect.mSelected, pick);
		// Enter activates the selected entry: the list closes, the dead hero becomes the
		// resurrection target, the caster is selected again and a space is asked for.
		Flow.key(KeyEvent.VK_ENTER);
		assertNull(Q.mGame.mWindowResurrect);
		assertSame(bran, battle.mResurrectionTarget);
		assertSame(ida, battle.mSelectedUnit);
		assertEquals("Click a space to target it with the ability.", text(window.mInstructionText));
		// One row below the caster, or the nearest open space to that.
		Point space = open(ida.mPosX, ida.mPosY + 1);
		pressMap(space, MouseEvent.BUTTON1);
		assertEquals("Raise on Bran", ida.mOrders.get(0).getDescription());

		Flow.key(KeyEvent.VK_SPACE);
		for (int i = 0; i < 30 && bran.mHP <= 0; i++)
			Play.frame(100);
		assertEquals(space, bran.getLocation());
		// Raise brings the hero back on the chosen space with half of max HP: with a max of 200
		// that would be 100.
		assertEquals(bran.mMaxHP / 2, bran.mHP, 0.01);
	}

	@Test
	public void pauseSpeedMenuAndSurrender()
	{
		newGameInTown("Haste", "Raise");
		toBattle();
		placeHeroes();
		Battle battle = Q.mBattle;
		WindowQuest window = Q.mWindowQuest;
		Flow.key(KeyEvent.VK_1);
		pressMap(open(9, 12), MouseEvent.BUTTON3);
		Flow.key(KeyEvent.VK_2);
		pressMap(open(11, 12), MouseEvent.BUTTON3);

		Flow.key(KeyEvent.VK_SPACE);
		assertFalse(battle.mPaused);
		assertEquals("Running (space)", text(window.mPauseButton.firstTextChild()));
		// A single frame after unpausing already advances game time.
		Play.frame();
		assertTrue(battle.mGameTime > 0);
		Play.click(window.mPauseButton);
		Play.frame();
		assertTrue(battle.mPaused);

		Flow.key(KeyEvent.VK_EQUALS);
		assertEquals(1.25, battle.mGameSpeed, 1e-6);
		Flow.key(KeyEvent.VK_MINUS);
		Flow.key(KeyEvent.VK_MINUS);
		assertEquals(0.875, battle.mGameSpeed, 1e-6);
		// A left click on the speed button shows 100 percent, and a right click brings back the
		// 0.875 that was set before.
		Play.click(window.mGameSpeedButton);
		Play.frame();
		assertEquals("(-) Game Speed 100% (+)", text(window.mGameSpeedButton.firstTextChild()));
		Play.rightClick(window.mGameSpeedButton);
		Play.frame();
		assertEquals(0.875, battle.mGameSpeed, 1e-6);

		// Escape in the running quest window opens the main menu, whose text says the battle is
		// paused, and Resume Game returns to the same window and battle.
		Flow.key(KeyEvent.VK_ESCAPE);
		assertTrue(Q.mCurrentWindow instanceof WindowMainMenu);
		assertNotNull(Play.button(Q.mCurrentWindow, "Resume Game"));
		boolean battlePaused = false;
		for (UIElement child : Q.mCurrentWindow.mChildren)
			battlePaused |= child.mColoredString != null && "Battle Paused".equals(child.mColoredString.mString);
		assertTrue(battlePaused);
		Play.click(Play.button(Q.mCurrentWindow, "Resume Game"));
		Play.frame();
		assertSame(window, Q.mCurrentWindow);
		assertSame(battle, Q.mBattle);

		Play.click(Play.button(window, "Surrender"));
		Play.frame();
		// No on the surrender question leaves the battle going; Yes returns to town with no battle
		// and the level still 1.
		Play.click(Play.button(Q.mGame.mWindowPopup, "No"));
		Play.frame();
		assertSame(window, Q.mCurrentWindow);
		Play.click(Play.button(window, "Surrender"));
		Play.frame();
		Play.click(Play.button(Q.mGame.mWindowPopup, "Yes"));
		Play.frame();
		assertTrue(Q.mCurrentWindow instanceof WindowTown);
		assertNull(Q.mBattle);
		assertEquals(1, Q.hp.mLevel);
	}

	@Test
	public void summonedWolfJoinsThePlayer()
	{
		newGameInTown("Raise", "Summon");
		toBattle();
		placeHeroes();
		Battle battle = Q.mBattle;
		// With Summon on the second hero, 20000 of game time adds a third player unit, a living
		// Wolf, and one status bar entry for each unit.
		runFor(20000);
		assertEquals(3, battle.mPlayerUnits.size());
		Unit wolf = battle.mPlayerUnits.get(2);
		assertEquals("Wolf", wolf.getName());
		assertTrue(wolf.mFromSummon);
		assertTrue(wolf.mHP > 0);
		assertEquals(battle.mUnits.size(), Q.mWindowQuest.mUnitStatusBars.size());
		// The summon pauses the battle when its bite is ready, and key 3 selects it.
		assertEquals("Wolf's Bite Is Ready.", Q.mWindowQuest.mErrorString);
		Flow.key(KeyEvent.VK_1);
		Flow.key(KeyEvent.VK_3);
		assertSame(wolf, battle.mSelectedUnit);
	}

	@Test
	public void hasteWearsOffAfterItsTime()
	{
		newGameInTown("Haste", "Raise");
		toBattle();
		placeHeroes();
		Battle battle = Q.mBattle;
		Unit bran = battle.mHeroUnits.get(0);
		Effect haste = null;
		// Runs in steps of 500, up to 60 times, until a residual effect described with Haste is on
		// the first hero.
		for (int i = 0; haste == null && i < 60; i++)
		{
			runFor(500);
			for (Effect effect : bran.mResiduals)
				if (effect.getLongDescription(true, false).mString.contains("(Haste)"))
					haste = effect;
		}
		assertNotNull("Ida hastes Bran", haste);
		// Haste raises the first hero's move speed from 1.5 to 2.25, a factor of 1.5.
		assertEquals(2.25, bran.mMoveSpeed, 1e-6);
		double end = battle.mGameTime + haste.getTimeLeft();
		// The run stops 100 before the effect's time left runs out, then goes 200 further,
		// bracketing the moment it wears off.
		runFor(end - battle.mGameTime - 100);
		assertTrue(bran.mResiduals.contains(haste));
		runFor(200);
		assertFalse(bran.mResiduals.contains(haste));
		assertEquals(1.5, bran.mMoveSpeed, 1e-6);
	}

	@Test
	public void timeLimitEndsTheBattleInDefeat()
	{
		newGameInTown("Haste", "Raise");
		// A shorter time limit is set on the game mode before the battle is built, so the limit
		// runs out within a few thousand of game time.
		Q.gm.mTimeLimit = 6;
		Q.gm.mTimeLimitFlashRoundsRemaining = 3;
		toBattle();
		Battle battle = Q.mBattle;
		placeHeroes();
		runFor(3500);
		// The almost-up warning is a popup, which stops runFor early.
		assertTrue(Q.mGame.mWindowPopup instanceof WindowConfirm);
		assertEquals("Time Is Almost Up!", text(((WindowConfirm) Q.mGame.mWindowPopup).mTitle));
		okMessages();
		// A further run takes the timer to zero, ending the quest as a defeat.
		runFor(5000);
		assertTrue(battle.mQuestDone);
		assertTrue(battle.mTimeLimitReached);
		assertEquals("Time Left - 0:00       ", text(Q.mWindowQuest.mTimeLimitText));

		Flow.key(KeyEvent.VK_ESCAPE);
		assertEquals("Defeat!", battle.mWindowQuestCompletedTitle);
		assertEquals("You ran out of time.  You will have to return to town and try again.", battle.mWindowQuestCompletedMessage);
		Play.click(Play.button(Q.mGame.mWindowPopup, "OK"));
		Play.frame();
		assertTrue(Q.mCurrentWindow instanceof WindowTown);
		// A defeat leaves the level and the quest index where they were.
		assertEquals(1, Q.hp.mLevel);
		assertEquals(0, Q.hp.mCurrentQuest.mIndex);
	}

	@Test
	public void finalVictoryAddsTheHighScore()
	{
		newGameInTown("Haste", "Raise");
		Q.gs.mAllowCheats = true;
		// Each battle is won at once with the Ctrl+W cheat, so after mFinalLevel - 1 wins the
		// level equals mFinalLevel and the popup is the game-beaten window: a final level of 3
		// would take two wins.
		for (int level = 1; level < Q.gm.mFinalLevel; level++)
		{
			toBattle();
			placeHeroes();
			// Ctrl+W, a cheat, ends the monsters.
			Play.hold(KeyEvent.VK_CONTROL, true);
			Play.key(KeyEvent.VK_W);
			Play.frame();
			Play.hold(KeyEvent.VK_CONTROL, false);
			Flow.key(KeyEvent.VK_ESCAPE);
			Play.click(Play.button(Q.mGame.mWindowPopup, "OK"));
			Play.frame();
		}
		WindowGameBeaten beaten = (WindowGameBeaten) Q.mGame.mWindowPopup;
		assertEquals(Q.gm.mFinalLevel, Q.hp.mLevel);
		// Ten backspaces empty the name field; WindowSuper makes the first shown text input active
		// when a window is built, so typing goes there.
		for (int i = 0; i < 10; i++)
			Play.key(KeyEvent.VK_BACK_SPACE);
		Play.frame();
		Play.type("Sam");
		Play.frame();
		Play.click(Play.button(beaten, "Done"));
		Play.frame();

		assertNull(Q.mGame.mWindowPopup);
		WindowHighScores highScores = (WindowHighScores) Q.mCurrentWindow;
		// The list checked is the one picked by the high-score window's mod option, and the new
		// entry comes first in it.
		HighScoresList.HighScoresMod scores = Q.mHighScoresList.mHighScoresMods.get(highScores.mModNameButton.mCurrentOption);
		assertEquals("Basic", scores.mModName);
		assertEquals("Sam", scores.mNames.get(0));
		assertEquals("Party", scores.mPartyNames.get(0));
		assertEquals(Integer.valueOf(50), scores.mScores.get(0));
	}

	@Test
	public void descriptionsOnHoverAndAltClick()
	{
		newGameInTown("Haste", "Raise");
		toBattle();
		placeHeroes();
		WindowQuest window = Q.mWindowQuest;
		Flow.key(KeyEvent.VK_1);
		UIElement heal = abilityButton("Heal");
		Play.moveMouse(heal.mRectangle.x + 2, heal.mRectangle.y + 2);
		Play.frame();
		// Hovering the first hero's own Heal button shows its cooldown, MP and range.
		assertTrue(text(window.mAbilityDescription).startsWith("Heal - Cooldown 3 / 3 Secs, MP 10, Range 4"));
		// The id (1 << 8) + 0, that is 256, finds the second hero's Haste button among the unit
		// group buttons, and its text is headed as a hovered ability.
		UIElement haste = Play.buttonById(window, UIUnitGroup.kButtonAbility, (1 << 8) + 0);
		Play.moveMouse(haste.mRectangle.x + 2, haste.mRectangle.y + 2);
		Play.frame();
		assertTrue(text(window.mAbilityDescription).startsWith("Hovered Ability:\nHaste - "));

		// With Alt held, a left click asks for an explanation instead of pressing the button,
		// because WindowSuper checks Alt before an ordinary click.
		Play.hold(KeyEvent.VK_ALT, true);
		Play.click(heal);
		Play.frame();
		Play.hold(KeyEvent.VK_ALT, false);
		assertEquals("Explanation for: Heal", text(((WindowConfirm) Q.mGame.mWindowPopup).mTitle));
		okMessages();
		Play.hold(KeyEvent.VK_ALT, true);
		Play.click(window.mStatsText);
		Play.frame();
		Play.hold(KeyEvent.VK_ALT, false);
		assertEquals("Explanation for: Selected Unit's Stats", text(((WindowConfirm) Q.mGame.mWindowPopup).mTitle));
		okMessages();

		// A monster's status bar, here from Bran's stun, describes itself on hover.
		Battle battle = Q.mBattle;
		// After walking, the second hero is put on automatic, the first is selected, and W starts
		// targeting its Stun.
		walkFor(6000);
		Flow.key(KeyEvent.VK_2);
		Flow.key(KeyEvent.VK_A);
		Flow.key(KeyEvent.VK_1);
		Unit goblin = battle.mEnemyUnits.get(0);
		Flow.key(KeyEvent.VK_W);
		pressUnit(goblin, MouseEvent.BUTTON1);
		assertEquals("Stun on " + goblin.getName(), battle.mHeroUnits.get(0).mOrders.get(0).getDescription());
		Flow.key(KeyEvent.VK_SPACE);
		UnitStatusBars bars = window.mUnitStatusBars.get(goblin.mIndex);
		// Runs until the goblin shows a status bar or the battle pauses, for at most 300 frames.
		for (int frames = 0; bars.mStatusBars.isEmpty() && !battle.mPaused && frames < 300; frames++)
			Play.frame(100);
		// The first bar brings up a tip about status bars.
		okMessages();
		Flow.key(KeyEvent.VK_SPACE);
		UnitStatusBars.StatusBar bar = bars.mStatusBars.isEmpty() ? null : bars.mStatusBars.get(0);
		assertNotNull(bar);
		Play.frame();
		// One frame first lays the bar out, then the mouse goes to the centre of its hover
		// rectangle.
		Play.moveMouse(bar.mHoverRectangle.x + bar.mHoverRectangle.width / 2, bar.mHoverRectangle.y + bar.mHoverRectangle.height / 2);
		Play.frame();
		assertSame(bar, window.mHoveredStatusBar);
		assertEquals(bar.getColoredDescText().mString, text(window.mAbilityDescription));

		// The stunned goblin, selected, explains its stun time on Alt+click.
		pressUnit(goblin, MouseEvent.BUTTON1);
		Play.hold(KeyEvent.VK_ALT, true);
		// A left click on the goblin selects it, so its stun time text is shown for the Alt+click.
		Play.click(window.mStunTimeText);
		Play.frame();
		Play.hold(KeyEvent.VK_ALT, false);
		assertEquals("Explanation for: Stunned", text(((WindowConfirm) Q.mGame.mWindowPopup).mTitle));
	}
}
