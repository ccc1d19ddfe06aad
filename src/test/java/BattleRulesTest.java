/*
 * Checks battle rules mostly by calling the Battle, Unit, Ability and UnitOrder methods directly
 * instead of playing them out. Each test builds a fresh battle with BattleTest's helpers, then
 * sets fields such as cooldown end times, HP and the player's level to reach each case of a rule.
 * The teardown reuses BattleTest's, so saves and battle logs written during a run are removed the
 * same way for both classes.
 */
import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.After;
import org.junit.Test;

/**
 * The rules the battle rests on: targeting and range, readiness, the end of a battle and the
 * end of the game. Each starts from a battle of the shipped content with the heroes placed.
 */
public class BattleRulesTest
{
	@After
	public void tearDown()
	{
		// Borrows BattleTest's cleanup, which deletes the save files, the battle record and the
		// log in the working folder and resets Main.mDontSleep.
		new BattleTest().tearDown();
	}

	/**
	 * Shared setup for the tests here: the second hero carries Haste and Raise, so Raise is
	 * available to the readiness checks, and the heroes stand on 9,19 and 11,19 as placeHeroes
	 * puts them.
	 */
	static Battle battle()
	{
		BattleTest.newGameInTown("Haste", "Raise");
		BattleTest.toBattle();
		BattleTest.placeHeroes();
		return Q.mBattle;
	}

	/**
	 * Linear search by displayed name that returns the first matching ability, or null when the
	 * unit has none by that name.
	 */
	static Ability ability(Unit unit, String name)
	{
		for (Ability ability : unit.mAbilities)
			if (ability.getName().equals(name))
				return ability;
		return null;
	}

	@Test
	public void targetingAndRange()
	{
		Battle battle = battle();
		Unit bran = battle.mHeroUnits.get(0);
		Unit ida = battle.mHeroUnits.get(1);
		Unit goblin = battle.mEnemyUnits.get(0);
		Ability heal = ability(bran, "Heal");
		Ability stun = ability(bran, "Stun");
		Ability raise = ability(ida, "Raise");

		assertNull(heal.canTarget(bran, ida));
		assertEquals("Target must be an ally", heal.canTarget(bran, goblin));
		assertEquals("Target must be an enemy", stun.canTarget(bran, ida));
		// The first wall space found, scanning columns in the outer loop and rows in the inner
		// one; both loops stop as soon as one is set.
		Point wall = null;
		for (int x = 0; x < Q.gm.mMapWidth && wall == null; x++)
			for (int y = 0; y < Q.gm.mMapHeight && wall == null; y++)
				if (battle.mMap.mTerrain[x][y] == Map.kTerrainWall)
					wall = new Point(x, y);
		assertEquals("Can't target walls", heal.canTarget(bran, wall));

		// Bran stands at 9,19 and Ida at 11,19; Heal reaches 4 spaces along the clear bottom row.
		UnitOrder order = new UnitOrder();
		order.mOrderType = UnitOrder.kOrderAbility;
		order.mAbility = heal;
		order.mPos = new Point(13, 19);
		// 13,19 is four columns from the first hero's 9,19, exactly Heal's reach, so it is in
		// range; 14,19 is five columns away and out of range.
		assertTrue(order.isInRange(bran));
		order.mPos = new Point(14, 19);
		assertFalse(order.isInRange(bran));

		// Readiness: the first cooldown, the mana, and resurrection only with a fallen ally.
		assertEquals("That ability's cooldown is not ready yet.", bran.isAbilityReadyError(heal, 0));
		// Clearing the cooldown end time removes the first hurdle, so the next failure can only
		// come from mana.
		heal.mCooldownEndTime = 0;
		assertNull(bran.isAbilityReadyError(heal, 0));
		// Takes 25 of resource 0 from the first hero, which the next assertion shows leaves less
		// MP than Heal needs.
		bran.adjustResource(0, -25, null, false);
		assertEquals("You don't have enough MP to use that ability.", bran.isAbilityReadyError(heal, 0));
		raise.mCooldownEndTime = 0;
		assertEquals("Can't use resurrection without there being an allied dead unit to resurrect.", ida.isAbilityReadyError(raise, 0));
		// HP of 0 alone is enough to count as the fallen ally that Raise needs, and it also makes
		// the hero an invalid Heal target.
		bran.mHP = 0;
		assertNull(ida.isAbilityReadyError(raise, 0));
		assertEquals("Target must be alive", heal.canTarget(ida, bran));
	}

	@Test
	public void sacrificeLifeAbilityWarnsOfSuicide()
	{
		Battle battle = battle();
		Unit bran = battle.mHeroUnits.get(0);
		Ability heal = ability(bran, "Heal");
		heal.mCooldownEndTime = 0;
		// The flag is set on the ability's template, so every unit built from that template would
		// see it in this run; the 1 and Q keys then select the first hero and start targeting
		// Heal.
		heal.mAbilityTemplate.mSacrificeLife = true;
		Flow.key(KeyEvent.VK_1);
		Flow.key(KeyEvent.VK_Q);
		assertSame(heal, battle.mAbilityBeingTargetted);
		assertEquals("Suicide?", ((WindowConfirm) Q.mGame.mWindowPopup).mTitle.mColoredString.mString);
	}

	@Test
	public void battleEndsWhenOneSideIsDown()
	{
		Battle battle = battle();
		Unit bran = battle.mHeroUnits.get(0);
		Unit ida = battle.mHeroUnits.get(1);

		// With both sides standing, checking the end changes nothing.
		battle.checkEndQuest();
		assertFalse(battle.mQuestDone);
		for (Unit enemy : battle.mEnemyUnits)
			enemy.mHP = 0;
		battle.checkEndQuest();
		assertTrue(battle.mQuestDone);
		assertFalse(battle.mQuestFailed);
		bran.mHP = 0;
		ida.mHP = 0;
		battle.checkEndQuest();
		assertTrue("both sides down is a defeat", battle.mQuestFailed);
		for (Unit enemy : battle.mEnemyUnits)
			enemy.mHP = enemy.mMaxHP;
		// Restoring the enemies after the wipe does not undo the defeat, and a defeat by losses is
		// kept apart from the time-limit case.
		battle.checkEndQuest();
		assertTrue(battle.mQuestFailed);
		assertFalse(battle.mTimeLimitReached);

		// A frame lets the quest window refresh its instruction text before Escape opens the
		// end-of-battle message.
		Play.frame();
		assertEquals("Press escape to go back to town.", Q.mWindowQuest.mInstructionText.mColoredString.mString);
		Flow.key(KeyEvent.VK_ESCAPE);
		assertEquals("Defeat!", battle.mWindowQuestCompletedTitle);
		assertEquals("Your party was wiped out.  You will have to return to town and try again.", battle.mWindowQuestCompletedMessage);
	}

	@Test
	public void gameIsBeatenOnlyByWinningTheFinalBattle()
	{
		// gameJustBeaten depends on the level alone in these checks: true only when it equals
		// mFinalLevel, false one below and one above.
		BattleTest.newGameInTown("Haste", "Raise");
		Q.hp.mLevel = Q.gm.mFinalLevel - 1;
		assertFalse(Q.hp.gameJustBeaten());
		Q.hp.mLevel = Q.gm.mFinalLevel + 1;
		assertFalse("play after the end does not end it again", Q.hp.gameJustBeaten());
		Q.hp.mLevel = Q.gm.mFinalLevel;
		assertTrue(Q.hp.gameJustBeaten());

		// A defeat at the final level goes back to town.
		BattleTest.toBattle();
		BattleTest.placeHeroes();
		Battle battle = Q.mBattle;
		for (Unit hero : battle.mHeroUnits)
			hero.mHP = 0;
		battle.checkEndQuest();
		Play.frame();
		Flow.key(KeyEvent.VK_ESCAPE);
		// OK on the defeat message closes it, and one more frame lands in town with no popup left.
		Play.click(Play.button(Q.mGame.mWindowPopup, "OK"));
		Play.frame();
		assertNull(Q.mGame.mWindowPopup);
		assertTrue(Q.mCurrentWindow instanceof WindowTown);
	}
}
