/*
 * Tests each developer switch by setting it directly and then driving the game the way a player
 * would, through Play's frames, clicks and keys, or by loading a content set or calling
 * V.useValuer. The checks read what those runs write (reports, logs, a rewritten ModSpecNew.txt,
 * console text) and compare it with values the test computes itself from the loaded content. Some
 * tests work on a throwaway copy of Mods/Basic, with some numbers in its spec marked for
 * balancing. The cleanup runs before and after every test, so each test starts with no saves, logs
 * or copy folder and leaves none behind.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The developer switches of GeneralSpec.txt, each turned on in Q.gs as the file would, on the
 * shipped content set (or a copy of it with balance marks) in the working folder.
 */
public class GeneralSpecSwitchesTest
{
	/**
	 * Every file a test here may create, deleted relative to the working folder; ModSpecNew.txt
	 * under Basic is listed because a switch test on the shipped set could write it there.
	 */
	static final String[] kWrittenFiles = {"ValuerLog.txt", "Log.txt", "AutoQuestLog.txt", "BattleLog.txt", "BattleLogOut.txt",
			"Mods/Basic/ModSpecNew.txt"};
	/**
	 * Folder name under Mods for the edited copy; it is also passed to loadMod as the content
	 * set's name.
	 */
	static final String kCopy = "SwitchesCopy";

	/**
	 * Runs as both setup and teardown, so a test that fails midway still leaves nothing for the
	 * next one.
	 */
	@Before
	@After
	public void removeWrittenFiles() throws Exception
	{
		// Files.deleteIfExists below makes a missing file a no-op, so cleanup works whether or not
		// a test produced each file.
		Play.deleteSaves();
		for (String name : kWrittenFiles)
			Files.deleteIfExists(Paths.get(name));
		Path copy = Paths.get("Mods", kCopy);
		if (Files.exists(copy))
			try (Stream<Path> paths = Files.walk(copy))
			{
				// The walk is sorted in reverse so that a folder's contents come before the folder
				// itself; Files.delete throws on a non-empty directory.
				for (Path path : paths.sorted(Comparator.reverseOrder()).collect(Collectors.toList()))
					Files.delete(path);
			}
		// Cheat keys set these two static flags, and since they are static they would otherwise
		// carry into later tests.
		Main.mDontDraw = false;
		Main.mDontSleep = false;
	}

	// ---- helpers ----

	static String read(String path) throws Exception
	{
		// Decodes with the platform's default charset, the same one getBytes uses when the tests
		// write files.
		return new String(Files.readAllBytes(Paths.get(path)));
	}

	/** Mods/SwitchesCopy: the shipped content set with its ModSpec.txt edited. */
	static String copyContent(UnaryOperator<String> edit) throws Exception
	{
		// Overwrites the copy in place; cleanup removes it after the test, so it never carries
		// over between tests.
		Path from = Paths.get("Mods/Basic");
		Path to = Paths.get("Mods", kCopy);
		try (Stream<Path> paths = Files.walk(from))
		{
			for (Path path : paths.collect(Collectors.toList()))
			{
				// Files.walk yields the start folder first (its relative path is empty, so it maps
				// to the copy root) and every folder before its contents, so each directory exists
				// by the time files are copied into it.
				Path target = to.resolve(from.relativize(path).toString());
				if (Files.isDirectory(path))
					Files.createDirectories(target);
				else
					Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// The edit is applied to the shipped spec's text, not the copied file, and the result
		// replaces the copy's ModSpec.txt; the edited text is returned so tests can compare later
		// rewrites against it.
		String spec = edit.apply(read("Mods/Basic/ModSpec.txt"));
		Files.write(to.resolve("ModSpec.txt"), spec.getBytes());
		return spec;
	}

	/** Puts a change-type letter before the first number after the key on the entry's line. */
	static String mark(String spec, String entry, String key, String letter)
	{
		// Group 1 runs lazily from the start of the entry's line to the first occurrence of the
		// key and its following space, and group 2 is the single digit after it. With entry Goblin
		// and key value, a line like "Goblin - ... value 12" matches up to the 1.
		Matcher matcher = Pattern.compile("(?m)^(" + Pattern.quote(entry) + " - .*?" + Pattern.quote(key) + " )(\\d)").matcher(spec);
		assertTrue(entry + " " + key, matcher.find());
		// The letter is spliced in just before that digit, so "value 12" becomes "value m12"; a
		// failed find fails the test rather than leaving the spec unmarked.
		return spec.substring(0, matcher.start(2)) + letter + spec.substring(matcher.start(2));
	}

	/** The marked copy: Goblin's value (m), HP (h) and damage (c), Sword's damage (c), Leather's HP (c). */
	static String copyMarkedContent() throws Exception
	{
		// All three Goblin marks are on Goblin's single line, so only three spec lines change
		// across the three marked entries.
		return copyContent(spec -> {
			spec = mark(spec, "Goblin", "value", "m");
			spec = mark(spec, "Goblin", "hpStartMax set", "h");
			spec = mark(spec, "Goblin", "damage", "c");
			spec = mark(spec, "Sword", "damage", "c");
			return mark(spec, "Leather", "hpStartMax set", "c");
		});
	}

	/** What a runnable prints to System.out; the stack traces it prints to System.err are dropped. */
	static String printed(Runnable runnable)
	{
		// Both streams are saved first so they can be put back even if the runnable throws.
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		// Error output goes to a buffer that is thrown away, so the test log stays free of stack
		// traces while failures still surface through what is printed to out.
		System.setErr(new PrintStream(new ByteArrayOutputStream(), true));
		try
		{
			runnable.run();
		}
		finally
		{
			System.setOut(out);
			System.setErr(err);
		}
		// Converted with the default charset after the original streams are restored.
		return bytes.toString();
	}

	/** From the main menu: a new party whose two heroes wear Leather, with a Sword and a Bow. */
	static void newPartyInTown()
	{
		// A frame first so the main menu is current before its button is looked up; the party name
		// is left as offered and Done is clicked straight away.
		Play.frame();
		Play.click(Play.button(Q.mCurrentWindow, "New Game"));
		Play.frame();
		Play.click(Play.button(Q.mGame.mWindowPopup, "OK"));
		Play.frame();
		Play.click(Play.button(Q.mGame.mWindowPopup, "Done"));
		Play.frame();
		String[][] gear = {{"Leather", "Sword"}, {"Leather", "Bow"}};
		for (int hero = 0; hero < gear.length; hero++)
		{
			// VK_1 + hero gives VK_1, then VK_2, because key codes for the digits are consecutive;
			// each digit picks a hero before that hero's items are clicked.
			Play.key(KeyEvent.VK_1 + hero);
			Play.frame();
			for (String item : gear[hero])
			{
				Play.click(Play.button(Q.mCurrentWindow, item));
				Play.frame();
			}
		}
		assertTrue(Q.mCurrentWindow instanceof WindowTown);
	}

	/** From town: the party's battle, heroes placed on the bottom row, still paused. */
	static void toBattle()
	{
		// The quest shop is picked by button id and index, not by label.
		Play.click(Play.buttonById(Q.mCurrentWindow, WindowTown.kButtonShopSelect, WindowTown.kShopQuestIndex));
		Play.frame();
		Play.click(Play.button(Q.mCurrentWindow, "To The Battlefield!"));
		Play.frame();
		Play.click(Play.button(Q.mCurrentWindow, "Fight!"));
		Play.frame();
		Play.click(Play.button(Q.mGame.mWindowPopup, "Yes"));
		Play.frame();
		// Each press lands in the middle of a square: with a square size of 32, hero 0 goes to x =
		// 9 * 32 + 16 = 304 and y = (mMapHeight - 1) * 32 + 16, on the bottom row; hero 1 goes one
		// square to the right.
		int size = Q.gm.mMapSpaceSize;
		for (int hero = 0; hero < 2; hero++)
		{
			Play.key(KeyEvent.VK_1 + hero);
			Play.frame();
			Play.press((9 + hero) * size + size / 2, (Q.gm.mMapHeight - 1) * size + size / 2, MouseEvent.BUTTON1);
			Play.frame();
		}
		Play.click(Play.button(Q.mCurrentWindow, "Done Placing Heroes"));
		Play.frame();
		// Dismisses popups one after another until none is left, however many appear once placing
		// is done.
		while (Q.mGame.mWindowPopup != null)
		{
			Play.click(Play.button(Q.mGame.mWindowPopup, "OK"));
			Play.frame();
		}
		assertFalse(Q.mBattle.mPlacingHeroes);
	}

	/** Control held while the key is pressed, as a player does it. */
	static void ctrl(int keyCode)
	{
		// A frame after each step, so the game sees Control down, then the key, then Control up,
		// each in its own frame, as separate input.
		Play.hold(KeyEvent.VK_CONTROL, true);
		Play.frame();
		Play.key(keyCode);
		Play.frame();
		Play.hold(KeyEvent.VK_CONTROL, false);
		Play.frame();
	}

	/** Frames until the current battle is over and another or the town has taken its place. */
	static Battle finishBattle()
	{
		Battle battle = Q.mBattle;
		// Ends as soon as Q.mBattle is a different object, either the next battle or null, with a
		// cap of 3000 frames so a battle that never ends fails the assert below and does not hang.
		for (int frame = 0; frame < 3000 && Q.mBattle == battle; frame++)
		{
			if (Q.mGame.mWindowPopup != null)
				Play.click(Play.button(Q.mGame.mWindowPopup, "OK"));
			Play.frame();
		}
		// Returns the finished battle so callers can still read its time, quest and result after
		// it has been replaced.
		assertNotSame("the battle ended", battle, Q.mBattle);
		return battle;
	}

	/**
	 * get() throws when the type has no item with that unique name, so a wrong name fails the test
	 * at once.
	 */
	static BuyableT item(String typeName, String name)
	{
		return Q.gm.findBuyableTypeByName(typeName).mBuyablesT.stream().filter(item -> item.mUniqueName.equals(name)).findFirst().get();
	}

	/**
	 * Keeps whole lines that start with the prefix; tests count them or compare them to find
	 * report entries.
	 */
	static List<String> lines(String text, String start)
	{
		return Arrays.stream(text.split("\n")).filter(line -> line.startsWith(start)).collect(Collectors.toList());
	}

	// ---- mDoValuerCalcs ----

	@Test
	public void valuerReportValuesEveryMonsterAndItemOfTheContent() throws Exception
	{
		Play.start();
		// The switch is set before loading, so the report is written while the content loads.
		Q.gs.mDoValuerCalcs = true;
		assertTrue(Q.mGame.loadMod(Q.gs.mDefaultMod));

		String report = read(Q.gs.mTempLogPath);
		for (String section : new String[] {"Range Adjustments Player:", "Optimal Hero Normal Configuration:", "Buyable Type Average Temps:",
				"Monsters:", "Hero Armors:", "Buyables:", "Normals:"})
			assertTrue(section, report.contains("\n" + section));
		// Each monster line must hold the value from mValuerValue[1][0] and the adjusted value,
		// exactly as stored on the loaded type.
		for (MonsterType monster : Q.gm.mMonsterTypes)
			assertTrue(monster.mName, report.contains("\n  " + monster.mName + "   Value: " + monster.mValuerValue[1][0] + ", AdjustedValue: " + monster.mAdjustedValue + "\n"));
		for (BuyableType type : Q.gm.mBuyableTypes)
		{
			assertTrue(type.mName, report.contains("\n  " + type.mName + " - Mult: "));
			// Each type's average is the mean of its items' values listed above it.
			String indent = type.mIsHeroArmor ? "  " : "    ";
			// Hero armors are listed at two spaces of indent and other items at four, and the
			// average label follows the same split.
			double total = 0;
			for (BuyableT item : type.mBuyablesT)
			{
				String line = lines(report, indent + item.mUniqueName + "   Value: ").get(0);
				total += Double.parseDouble(line.substring(line.indexOf("Value: ") + 7));
			}
			String average = type.mIsHeroArmor ? "  Hero Armors Average Value: " : "    " + type.mName + " Average Value: ";
			// The average is recomputed from the listed values: items listed at 10 and 20 give 30
			// / 2 = 15, which must appear after the label once formatted by Q.toHundredths.
			assertEquals(type.mName, average + Q.toHundredths(total / type.mBuyablesT.size()), lines(report, average).get(0));
		}
		// Exactly one mNormalHP line.
		assertEquals(1, lines(report, "mNormalHP (").size());
	}

	// ---- mDoBalance, mOutputAutoBalance* ----

	@Test
	public void balanceWritesContentWhoseMarkedEntriesMeetTheirTargets() throws Exception
	{
		Play.start();
		String marked = copyMarkedContent();
		assertTrue(Q.mGame.loadMod(kCopy));
		MonsterType goblin = Q.gm.findMonsterTypeByName("Goblin");
		// Softness and both item values are read before any switch is set, so they reflect the
		// content as loaded.
		double softness = goblin.getSoftness(1);
		double swordValue = V.calcBuyableValue(item("Weapon", "Sword"), false);
		double leatherValue = V.calcBuyableValue(item("Armor", "Leather"), false);
		Q.gs.mDoValuerCalcs = true;
		Q.gs.mDoBalance = true;
		Q.gs.mOutputAutoBalanceMonsters = true;
		Q.gs.mOutputAutoBalanceBuyables = true;
		Q.gs.mOutputAutoBalanceHeroArmors = true;
		V.useValuer();
		// A delta of 0: balancing must leave the loaded Goblin exactly as it was read.
		assertEquals("the Goblin in play is as it was read", softness, goblin.getSoftness(1), 0);

		String report = read(Q.gs.mTempLogPath);
		for (String balanced : new String[] {"    Balance: Goblin - ", "    Balance: Leather - ", "      Balance: Sword - "})
			assertEquals(balanced, 1, lines(report, balanced).size());
		assertTrue(report.contains("  Bow   Value: "));
		// The report values the balanced items as read, not at balancing's last try.
		assertEquals(1, lines(report, "    Sword   Value: " + swordValue).size());
		assertEquals(1, lines(report, "  Leather   Value: " + leatherValue).size());
		// The entry count is every monster plus every item of every buyable type.
		int entries = Q.gm.mMonsterTypes.size() + Q.gm.mBuyableTypes.stream().mapToInt(type -> type.mBuyablesT.size()).sum();
		// Each unmarked monster and item gets its own "Nothing marked" line, so the count is the
		// entry total less the three marked entries.
		assertEquals("every entry but the three marked", entries - 3, lines(report, "    Nothing marked for balance!!").size());

		// ModSpec.txt stays as it was; ModSpecNew.txt differs only in the marked numbers.
		assertEquals(marked, read("Mods/" + kCopy + "/ModSpec.txt"));
		String changed = read("Mods/" + kCopy + "/ModSpecNew.txt");
		List<String> before = Arrays.asList(marked.split("\n"));
		List<String> after = Arrays.asList(changed.split("\n"));
		assertEquals(before.size(), after.size());
		// The marks are on three lines, and the line counts match, so balancing rewrote numbers in
		// place without adding or removing any lines.
		List<String> changedLines = after.stream().filter(line -> !before.contains(line)).collect(Collectors.toList());
		assertEquals(3, changedLines.size());

		// Read back as the content, the balanced entries are worth their targets.
		Files.copy(Paths.get("Mods/" + kCopy + "/ModSpecNew.txt"), Paths.get("Mods/" + kCopy + "/ModSpec.txt"), StandardCopyOption.REPLACE_EXISTING);
		Play.start();
		assertTrue(Q.mGame.loadMod(kCopy));
		goblin = Q.gm.findMonsterTypeByName("Goblin");
		// Within 1% of the target kept in mFloats[0]: a target of 50 allows anything from 49.5 to
		// 50.5.
		assertEquals(goblin.mFloats[0], V.calcMonsterValue(goblin, 1, true, true, false)[0], goblin.mFloats[0] * 0.01);
		for (BuyableT item : new BuyableT[] {item("Weapon", "Sword"), item("Armor", "Leather")})
		{
			// Each item's target comes from the slot of mBuyableTargetValues that matches its
			// type's position in mBuyableTypes.
			double target = Q.gm.mBuyableTargetValues[Q.gm.mBuyableTypes.indexOf(item.mBuyableType)];
			assertEquals(item.mUniqueName, target, V.calcBuyableValue(item, false), target * 0.01);
		}
	}

	// ---- mDifficultyAdjust ----

	@Test
	public void difficultyAdjustWritesScaledMonstersAndPlaysOnUnchanged() throws Exception
	{
		Play.start();
		String marked = copyMarkedContent();
		assertTrue(Q.mGame.loadMod(kCopy));
		// Values and start HP are copied before the adjustment, to prove afterwards that the
		// monsters in play did not change.
		float[] values = new float[Q.gm.mMonsterTypes.size()];
		float[] startHP = new float[values.length];
		for (int index = 0; index < values.length; index++)
		{
			values[index] = Q.gm.mMonsterTypes.get(index).mAdjustedValue;
			startHP[index] = Q.gm.mMonsterTypes.get(index).mStartHP;
		}
		MonsterType goblin = Q.gm.findMonsterTypeByName("Goblin");
		float goblinValue = goblin.mFloats[MonsterType.kIndexValue];
		double softnessTotal = Q.gm.mDefaultSoftnessTotalValue;
		double softnessDefPass = Q.gm.mDefaultSoftnessDefPassValue;

		Q.gs.mDoValuerCalcs = true;
		Q.gs.mDifficultyAdjust = 1.2f;
		V.useValuer();

		// Read back as a double, so the scaling and the logged text both use the float 1.2f
		// widened to double, not the decimal 1.2.
		double mult = Q.gs.mDifficultyAdjust;
		// Total softness and the marked value scale by mult squared, while DefPass softness and
		// the marked HP scale by mult; a value of 10 becomes 14.4 and HP of 10 becomes 12. Each
		// product is cast to float before formatting.
		String expected = marked
				.replace("mDefaultSoftnessTotalValue " + Q.changeableSigDigits(softnessTotal), "mDefaultSoftnessTotalValue " + Q.changeableSigDigits((float) (softnessTotal * mult * mult)))
				.replace("mDefaultSoftnessDefPassValue " + Q.changeableSigDigits(softnessDefPass), "mDefaultSoftnessDefPassValue " + Q.changeableSigDigits((float) (softnessDefPass * mult)))
				.replace("value m" + Q.changeableSigDigits(goblinValue), "value m" + Q.changeableSigDigits((float) (goblinValue * (mult * mult))))
				.replace("hpStartMax set h" + Q.changeableSigDigits(goblin.mStartHP), "hpStartMax set h" + Q.changeableSigDigits((float) (goblin.mStartHP * mult)));
		// Guards the replacements themselves: if none of the four strings had matched, expected
		// would equal the unchanged spec.
		assertNotEquals(marked, expected);
		// Full equality means no text beyond these four numbers differs.
		assertEquals(expected, read("Mods/" + kCopy + "/ModSpecNew.txt"));
		assertTrue(read(Q.gs.mTempLogPath).contains("\nmDifficultyAdjust adjust difficultyMult: " + mult + "\n"));

		// The monsters in play keep their values and HP.
		for (int index = 0; index < values.length; index++)
		{
			assertEquals(values[index], Q.gm.mMonsterTypes.get(index).mAdjustedValue, 0);
			assertEquals(startHP[index], Q.gm.mMonsterTypes.get(index).mStartHP, 0);
		}
		assertEquals(softnessTotal, Q.gm.mDefaultSoftnessTotalValue, 0);
	}

	@Test
	public void difficultyAdjustWaitsWhileBalanceSwitchesAreOn() throws Exception
	{
		Play.start();
		Q.gs.mDoValuerCalcs = true;
		Q.gs.mDoBalance = true;
		Q.gs.mDifficultyAdjust = 1.2f;
		assertTrue(Q.mGame.loadMod(Q.gs.mDefaultMod));

		// With balance switches on, load logs that the adjustment was skipped and writes no new
		// spec for Basic.
		assertTrue(read(Q.gs.mTempLogPath).contains("\nNot implementing Q.gs.mDifficultyAdjust even though it is non-zero because balance flags in Q.gs are set.\n"));
		assertFalse(new File("Mods/Basic/ModSpecNew.txt").exists());
	}

	// ---- mDebugBuyableNames, mDebugAbilityNames, mDebugMonsterNames ----

	@Test
	public void debugNamesTraceOnlyTheNamedEntries() throws Exception
	{
		Play.start();
		Q.gs.mDebugBuyableNames = new String[] {"Sword"};
		Q.gs.mDebugMonsterNames = new String[] {"Goblin"};
		Q.gs.mDebugAbilityNames = new String[] {"Zap"};
		// Only System.out from the load is kept; the traces are looked for there.
		String trace = printed(() -> Q.mGame.loadMod(Q.gs.mDefaultMod));

		BuyableT sword = item("Weapon", "Sword");
		MonsterType goblin = Q.gm.findMonsterTypeByName("Goblin");
		assertTrue(trace, trace.contains("calcBuyableValue: Sword\n"));
		// The traced total must match the value stored on the item, formatted with
		// Q.fourSigDigits.
		assertTrue(trace, trace.contains("totalValue(" + Q.fourSigDigits(sword.mValuerTotalValue) + ") = outputValue("));
		assertTrue(trace, trace.contains("calcMonsterValue: Goblin\n"));
		assertTrue(trace, trace.contains("totalValue(" + Q.fourSigDigits(goblin.mValuerValue[1][0]) + ") = activeValue("));
		assertTrue(trace, trace.contains("calcAbilityValue: Zap\n"));
		// Bow and Wolf are unnamed entries, so having no trace for them shows that tracing is
		// limited to the listed names.
		assertFalse(trace, trace.contains("calcBuyableValue: Bow"));
		assertFalse(trace, trace.contains("calcMonsterValue: Wolf"));
	}

	// ---- Ctrl+L, Ctrl+K and mPrintToLog ----

	@Test
	public void autoQuestRepeatsBattlesLogsThemAndTheReportSumsThemUp() throws Exception
	{
		Play.start();
		Q.gs.mAllowCheats = true;
		Q.gs.mPrintToLog = true;
		newPartyInTown();
		// Cheats must be on for Ctrl+K; Ctrl+L then starts the auto quest from town.
		ctrl(KeyEvent.VK_K);
		ctrl(KeyEvent.VK_L);

		// The battle runs on its own: heroes placed, acting by themselves, not paused.
		assertTrue(Q.mBattle.mIsAutoQuest);
		assertFalse(Q.mBattle.mPlacingHeroes);
		for (Unit hero : Q.mBattle.mPlayerUnits)
			assertEquals(1, hero.mAIMode);
		// The first battle's unit count is taken now because the log's unit lines are checked
		// against both battles.
		int units = Q.mBattle.mUnits.size();
		Battle first = finishBattle();
		assertTrue("the next battle started by itself", Q.mBattle.mIsAutoQuest);
		// Ctrl+L during an auto quest battle lets it finish and then stops, so exactly two battles
		// run.
		ctrl(KeyEvent.VK_L);
		Battle second = finishBattle();
		assertNull("stopped after the second", Q.mBattle);
		assertTrue(Q.mCurrentWindow instanceof WindowTown);

		String autoLog = read(Q.gs.mAutoQuestLogPath);
		MonsterType boss = first.mQuest.mBossMonsterType;
		assertTrue(autoLog, autoLog.startsWith("Quest: " + (boss != null ? boss.mName : first.mQuest.mMonsterCat.mName) + "\n"));
		assertEquals(first.mQuest.mMapMonsterTypes.size(), lines(autoLog, "  Monster: ").size());
		// The second battle is the same one, a jump up after a win or down after a loss.
		int jump = Q.gm.mAutoQuestLevelJumpToTry;
		List<String> levels = lines(autoLog, "  Level: ");
		assertEquals(2, levels.size());
		assertEquals("  Level: 0 " + (first.mQuestFailed ? "Lost" : "Won"), levels.get(0));
		// Example with a jump of 10: a win at level 0 makes the second line start "  Level: 10 ",
		// a loss makes it "  Level: -10 ".
		assertTrue(levels.get(1), levels.get(1).startsWith("  Level: " + (first.mQuestFailed ? -jump : jump) + " "));

		String log = read(Q.gs.mLogPath);
		assertEquals(Arrays.asList("Time Spent Start: " + first.mGameTime, "Time Spent Start: " + second.mGameTime), lines(log, "Time Spent Start: "));
		// One unit line per unit of each battle.
		assertEquals(units + second.mUnits.size(), lines(log, "  Unit: ").size());

		Q.gs.mDoValuerCalcs = true;
		V.useValuer();
		String report = read(Q.gs.mTempLogPath);
		assertTrue(report.contains("\nMax Battle Time: " + Math.max(first.mGameTime, second.mGameTime) + "\n"));
		// Max and mean of the two battle times: times of 9000 and 3000 give 9000 and 6000.
		assertTrue(report.contains("\nAverage Battle Time: " + (first.mGameTime + second.mGameTime) / 2 + "\n"));
	}

	@Test
	public void autoQuestSearchesTheDifficultyByHalving()
	{
		Play.start();
		newPartyInTown();
		int jump = Q.gm.mAutoQuestLevelJumpToTry;
		// Histories run in parallel: index 0 is a win at 10, index 1 a loss at 30.
		Q.hp.mAutoQuestLevelHistory = new Vector<Integer>(Arrays.asList(10, 30));
		Q.hp.mAutoQuestWinHistory = new Vector<Boolean>(Arrays.asList(true, false));
		assertEquals("between a win at 10 and a loss at 30", 20, Q.mGame.autoQuestFindNextDifficultyLevel());
		// With no win right below a loss, the finder returns -Integer.MAX_VALUE / 4.
		assertEquals(-Integer.MAX_VALUE / 4, Q.mGame.autoQuestFoundBeatenLevel());

		Q.hp.mAutoQuestLevelHistory.add(20);
		Q.hp.mAutoQuestWinHistory.add(true);
		Q.hp.mAutoQuestLevelHistory.add(21);
		Q.hp.mAutoQuestWinHistory.add(false);
		assertEquals("a win at 20 and a loss at 21 beat 20", 20, Q.mGame.autoQuestFoundBeatenLevel());

		Q.hp.mAutoQuestLevelHistory.clear();
		Q.hp.mAutoQuestWinHistory.clear();
		Q.hp.mAutoQuestLevelHistory.add(5);
		Q.hp.mAutoQuestWinHistory.add(true);
		// With only wins, the next try is one jump above the best one; with only losses, one jump
		// below the lowest.
		assertEquals("no loss yet: a jump above the best win", 5 + jump, Q.mGame.autoQuestFindNextDifficultyLevel());
		Q.hp.mAutoQuestWinHistory.set(0, false);
		assertEquals("no win yet: a jump below the lowest loss", 5 - jump, Q.mGame.autoQuestFindNextDifficultyLevel());
	}

	@Test
	public void reportSumsUpTheLogsPerSideAndTheLevelsTheAutoQuestBeat() throws Exception
	{
		Play.start();
		// As Battle.endQuestLogPrint writes it: here one hero average and two enemy averages.
		String average = " - Total: 10 Attacking: 0.5 Casting: 0 Moving: 0.2 Stunned: 0 Idle: 0.3 Life Span: 9 Damage Concentration To: 1.5 Deaths Per Round: ";
		// Two battles: the first has a hero average and an enemy average, the second has only an
		// enemy average.
		Files.write(Paths.get(Q.gs.mLogPath), ("Time Spent Start: 9000.0\n  Average Player Hero" + average + "0.125 / 0.125 Current Resources: 20.0\n"
				+ "  Average Enemy" + average + "0.25 / 0.5 Current Resources: 0.0\nTime Spent End\nTime Spent Start: 3000.0\n"
				+ "  Average Enemy" + average + "0.75 / 0.5 Current Resources: 0.0\nTime Spent End\n").getBytes());
		// As Game.startAutoQuest and Battle.processEndQuest write it.
		String root = Q.gm.mRootMonsterCat.mName;
		Files.write(Paths.get(Q.gs.mAutoQuestLogPath), ("Quest: " + root + "\n  Monster: Goblin Loc: 3, 4\n  Monster: Wolf Loc: 5, 6\n"
				+ "  Level: 0 Won\n  Level: 1 Lost\n  Quest Beat On Level: 0\n  Level: 1 Won\n  Level: 2 Lost\n  Quest Beat On Level: 1\n"
				+ "Quest: Troll\n  Monster: Troll Loc: 9, 1\n  Monster: Goblin Loc: 8, 1\n  Level: 10 Won\n  Level: 11 Lost\n  Quest Beat On Level: 10\n").getBytes());
		Q.gs.mDoValuerCalcs = true;
		V.useValuer();

		String report = read(Q.gs.mTempLogPath);
		// Hero deaths stay at 0.125 / 0.125; the enemy averages 0.25 and 0.75 over 0.5 and 0.5 sum
		// up to 0.5 / 0.5. The max time is 9000 and the average is (9000 + 3000) / 2 = 6000.
		assertTrue(report, report.contains("\nDeaths Per Round: 0.125 / 0.125, 0.5 / 0.5\nCurrent Resources: 20.0; 0.0\nMax Battle Time: 9000.0\nAverage Battle Time: 6000.0\n"));
		// By these numbers, the root quest's first beaten level (0) counts, not the later 1;
		// Goblin, present in both quests, gets (0 + 10) / 2 = 5, and Wolf and Troll get their one
		// quest each.
		assertTrue(report, report.endsWith("\nMonster Cat Level Beat On:\n  " + root + ": " + Q.toHundredths(0) + "\n\nBoss Monster Level Beat On:\n  Troll: "
				+ Q.toHundredths(10) + "\n\nMonster Type Level Beat On:\n  Goblin: " + Q.toHundredths(5) + "\n  Wolf: " + Q.toHundredths(0) + "\n  Troll: "
				+ Q.toHundredths(10) + "\n"));
	}

	// ---- mCollectBattleStats, mPrintBattleStatsToLog, mParseBattleStats ----

	@Test
	public void battleStatisticsAreLoggedAndSummedUpByBattleAndSide() throws Exception
	{
		Play.start();
		Q.gs.mAllowCheats = true;
		Q.gs.mCollectBattleStats = true;
		Q.gs.mPrintBattleStatsToLog = true;
		newPartyInTown();
		ctrl(KeyEvent.VK_K);
		ctrl(KeyEvent.VK_L);
		assertNotNull(Q.mBSBattle);
		String firstEnemies = Q.mBattle.getEnemiesListString();
		finishBattle();
		ctrl(KeyEvent.VK_L);
		String secondEnemies = Q.mBattle.getEnemiesListString();
		finishBattle();
		// One B( line for each of the two battles.
		assertEquals(2, lines(read(Q.gs.mBattleLogPath), "B(").size());

		Q.gs.mParseBattleStats = true;
		assertTrue(Q.mGame.loadMod(Q.gs.mDefaultMod));
		String summary = read(Q.gs.mBattleLogOutPath);
		assertTrue(summary, summary.startsWith("2 Battles\n"));
		// Each battle holds its enemies, and they hold both sides' units.
		assertEquals(Arrays.asList("  Enemies(" + firstEnemies + ", -1)", "  Enemies(" + secondEnemies + ", -1)"), lines(summary, "  Enemies("));
		// Bran appears in one unit line per battle; there are more than four unit lines in total,
		// so units other than Bran are included.
		assertEquals(2, lines(summary, "      Unit(Bran, ").size());
		int units = lines(summary, "      Unit(").size();
		assertTrue(units > 2 * 2);

		// A name in the skip list leaves the summary with all it holds.
		Q.gs.mParseBattleStatsSkipList = new String[] {"Bran"};
		assertTrue(Q.mGame.loadMod(Q.gs.mDefaultMod));
		summary = read(Q.gs.mBattleLogOutPath);
		assertEquals(0, lines(summary, "      Unit(Bran, ").size());
		// Skipping Bran removes exactly his two lines and nothing else; the skip list is then
		// emptied so the next parse sees every unit.
		assertEquals(units - 2, lines(summary, "      Unit(").size());
		Q.gs.mParseBattleStatsSkipList = new String[0];

		// The last battle only, and only the enemy side.
		Q.gs.mParsePreviousBattleBack = 0;
		Q.gs.mParseOnlyFaction = 1;
		assertTrue(Q.mGame.loadMod(Q.gs.mDefaultMod));
		summary = read(Q.gs.mBattleLogOutPath);
		assertEquals(Arrays.asList("  Enemies(" + secondEnemies + ", -1)"), lines(summary, "  Enemies("));
		assertEquals(0, lines(summary, "      Unit(Bran, ").size());
		// Only the second battle and faction 1: one unit line for each enemy named in its list.
		assertEquals(secondEnemies.split(", ").length, lines(summary, "      Unit(").size());
	}

	@Test
	public void diffSimScoresTheBattleByItsStatistics() throws Exception
	{
		Play.start();
		copyContent(spec -> spec.replace("mDiffSimOn false", "mDiffSimOn true"));
		// Points the first mod entry at the copy so that the new game loads the edited set.
		Q.gs.mModList.get(0).mFolder = kCopy;
		Q.gs.mAllowCheats = true;
		Q.gs.mCollectBattleStats = true;
		newPartyInTown();
		assertTrue(Q.gm.mDiffSimOn);
		ctrl(KeyEvent.VK_K);
		ctrl(KeyEvent.VK_L);
		// A second Ctrl+L lets only this battle run before the auto quest stops.
		ctrl(KeyEvent.VK_L);
		BattleStatsBattle stats = Q.mBSBattle;
		Battle battle = finishBattle();

		// The battle replayed in simulation at other difficulties: the one the party would just beat.
		double mult = stats.mDiffMultFromDiffSim;
		// The simulated multiplier is at least 1 exactly when the battle was won.
		assertEquals(!battle.mQuestFailed, mult >= 1);
		int beaten = HeroParty.adjustDifficultyPercent(0, mult);
		assertEquals("Battle Complete!", battle.mWindowQuestCompletedTitle);
		// The score halves a positive beaten adjustment and doubles a negative one: 40 becomes 20,
		// and -40 becomes -80.
		assertTrue(battle.mWindowQuestCompletedMessage, battle.mWindowQuestCompletedMessage.endsWith("  You played with a difficulty adjustment of "
				+ Game.getPercentText(0) + " but played well enough to beat a difficulty adjustment of " + Game.getPercentText(beaten) + " so you got the score for a difficulty adjustment of "
				+ Game.getPercentText(beaten < 0 ? beaten * 2 : beaten / 2) + "."));

		// Without battle statistics the content set doesn't load.
		Q.gs.mCollectBattleStats = false;
		// printed keeps what load writes to System.out, and the load error text is looked for
		// there.
		String error = printed(() -> assertFalse(Q.mGame.loadMod(kCopy)));
		assertTrue(error, error.contains("Must have GeneralSpec mCollectBattleStats true if ModSpec mDiffSimOn is true."));
		// Nor with delayed deploy, the other way of scoring.
		Q.gs.mCollectBattleStats = true;
		copyContent(spec -> spec.replace("mDiffSimOn false", "mDiffSimOn true").replace("mDelayedDeployOn false", "mDelayedDeployOn true"));
		error = printed(() -> assertFalse(Q.mGame.loadMod(kCopy)));
		assertTrue(error, error.contains("Must have mDelayedDeployOn false if mDiffSimOn is true."));
	}

	// ---- mAllowCheats in battle ----

	@Test
	public void cheatKeysWinTheBattleAndToggleDrawingSpeedAndTheAIPrint()
	{
		Play.start();
		newPartyInTown();
		toBattle();
		// Cheats are still off, so Ctrl+W and Ctrl+K must change nothing: no fast battle and an
		// enemy still alive.
		ctrl(KeyEvent.VK_W);
		ctrl(KeyEvent.VK_K);
		assertFalse("no cheats without the switch", Q.mGame.mFastBattle);
		assertTrue(Q.mBattle.mUnits.stream().anyMatch(unit -> unit.mPermFaction == 1 && unit.mHP > 0));

		Q.gs.mAllowCheats = true;
		ctrl(KeyEvent.VK_A);
		assertTrue(Q.mGame.mPrintSelectedAIFavors);
		ctrl(KeyEvent.VK_J);
		assertTrue(Main.mDontDraw);
		ctrl(KeyEvent.VK_J);
		assertFalse(Main.mDontDraw);
		ctrl(KeyEvent.VK_K);
		assertTrue(Q.mGame.mFastBattle);
		assertTrue(Main.mDontSleep);
		// Each ability that becomes ready pauses the battle, and Space unpauses it once the 1.5 s
		// of real time for reading are over: here they are skipped.
		for (int i = 0; i < 10 && Q.mBattle.mPaused; i++)
		{
			// Zeroing the end time lets Space unpause at once; at most ten tries are made.
			Q.mBattle.mNoUnpauseEndTime = 0;
			Play.key(KeyEvent.VK_SPACE);
			Play.frame();
		}
		double time = Q.mBattle.mGameTime;
		Play.frame();
		// One frame in a fast battle advances game time by mFastBattleTimePerFrame, within 0.001.
		assertEquals("a fast battle steps by the content's time per frame", Q.gm.mFastBattleTimePerFrame, Q.mBattle.mGameTime - time, 0.001);

		ctrl(KeyEvent.VK_W);
		Play.frame();
		// Ctrl+W leaves no faction 1 unit alive and ends the quest as a win.
		assertTrue(Q.mBattle.mUnits.stream().noneMatch(unit -> unit.mPermFaction == 1 && unit.mHP > 0));
		assertTrue(Q.mBattle.mQuestDone);
		assertFalse(Q.mBattle.mQuestFailed);
		assertTrue("a won-by-cheat battle is not logged", Q.hp.mThisBattleNoLog);
	}

	@Test
	public void ctrlLInTheQuestViewerShowsANewMapAndItsChokepoints()
	{
		Play.start();
		Q.gs.mAllowCheats = true;
		newPartyInTown();
		Play.click(Play.buttonById(Q.mCurrentWindow, WindowTown.kButtonShopSelect, WindowTown.kShopQuestIndex));
		Play.frame();
		Play.click(Play.button(Q.mCurrentWindow, "To The Battlefield!"));
		Play.frame();
		int[][] terrain = Q.mBattle.mMap.mTerrain;
		// The old terrain array is kept so the check can show that Ctrl+L built a new map, not
		// just an updated one.
		ctrl(KeyEvent.VK_L);

		assertEquals(Game.kAppStateViewQuest, Q.mGame.mAppState);
		assertTrue(Q.mBattle.mUnits.isEmpty());
		assertNotSame(terrain, Q.mBattle.mMap.mTerrain);
		// The expected label is computed from the new terrain, so the check holds either way.
		String chokepoints = Map.tooFewChokePoints(Q.mBattle.mMap.mTerrain) ? "Too Few Chokepoints" : "Not Too Few Chokepoints";
		assertTrue(Flow.showsText(Q.mWindowQuest, chokepoints));
	}

	// ---- mClickToReload ----

	@Test
	public void clickReloadsTheGeneralSpecAndTheContentSet()
	{
		Play.start();
		GeneralSpec spec = Q.gs;
		GameMod content = Q.gm;
		Q.gs.mClickToReload = true;
		// A press in the top-left corner at (5, 5): the first frame only sets the processing flag,
		// leaving the content untouched.
		Play.press(5, 5, MouseEvent.BUTTON1);
		Play.frame();
		assertTrue("the corner square shows the reload is coming", Q.mGame.mProcessingClickToReload);
		assertSame(content, Q.gm);
		// The second frame reloads both specs as new objects read from their files, which is why
		// mClickToReload reads false again.
		Play.frame();

		assertFalse(Q.mGame.mProcessingClickToReload);
		assertNotSame(spec, Q.gs);
		assertFalse("as the file says", Q.gs.mClickToReload);
		assertNotSame(content, Q.gm);
		assertEquals(content.mMonsterTypes.size(), Q.gm.mMonsterTypes.size());
		assertTrue(Q.mCurrentWindow instanceof WindowMainMenu);
		// With the switch now off, the same press starts no reload.
		Play.press(5, 5, MouseEvent.BUTTON1);
		Play.frame();
		assertFalse(Q.mGame.mProcessingClickToReload);
	}

	// ---- mOutputDemoChecksums ----

	@Test
	public void demoChecksumsPrintTheContentFilesSizeAndDigests() throws Exception
	{
		Play.start();
		Q.gs.mOutputDemoChecksums = true;
		String constants = printed(() -> Q.mGame.loadMod(Q.gs.mDefaultMod));

		byte[] spec = Files.readAllBytes(Paths.get("Mods/Basic/ModSpec.txt"));
		// The expected text is Java constant declarations: the spec's size, then SHA1 and MD5
		// digests in that order.
		String expected = "\tpublic static final int kDemoModSpecSize = " + spec.length + ";\n";
		for (String digest : new String[] {"SHA1", "MD5"})
		{
			byte[] bytes = MessageDigest.getInstance(digest).digest(spec);
			Vector<String> numbers = new Vector<String>();
			for (byte b : bytes)
				numbers.add("" + b);
			expected += "\tpublic static final byte[] kDemoModSpec" + digest + " = {" + String.join(", ", numbers) + "};\n";
		}
		// Exact equality means the load printed nothing but these lines.
		assertEquals(expected, constants);
	}
}
