import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A new game from the main menu, through the windows' own input handling: the content-set choice,
 * the unlock choice, the party name and the arrival in town. Runs on the shipped files in the
 * working folder (target/test-work); a second content set, when a test needs one, is written
 * there as a copy of Mods/Basic and removed again.
 */
public class NewGameTest
{
	static final String kSecondFolder = "Second";
	static final String kTwoSetsSpec = "GeneralSpecTwoSets.txt";

	@Before
	public void setUp()
	{
		assertTrue(Play.start());
		Play.frame();
		assertTrue(Q.mCurrentWindow instanceof WindowMainMenu);
	}

	@After
	public void tearDown() throws IOException
	{
		Play.deleteSaves();
		Path second = Paths.get(Game.kModFolder, kSecondFolder);
		if (Files.exists(second))
			try (Stream<Path> paths = Files.walk(second))
			{
				for (Path path : paths.sorted(Comparator.reverseOrder()).collect(Collectors.toList()))
					Files.delete(path);
			}
		Files.deleteIfExists(Paths.get(kTwoSetsSpec));
	}

	@Test
	public void newGameThroughTheWindowsEndsInTownWithThePartyNamedAsTyped() throws Exception
	{
		// One content set listed: New Game goes straight to the party name, with the instructions
		// box over it.
		Flow.click("New Game");
		assertEquals("Mandatory Instructions", Flow.confirmTitle());
		assertTrue(((WindowConfirm) Q.mGame.mWindowPopup).mMessage.mColoredString.mString.contains("If you want to read these instructions again"));
		assertTrue(Q.mGame.mWindowPopupStack.lastElement() instanceof WindowHeroPartyName);
		Flow.key(KeyEvent.VK_ENTER);

		WindowHeroPartyName nameWindow = (WindowHeroPartyName) Q.mGame.mWindowPopup;
		assertEquals("Player's Party 1", nameWindow.mHeroPartyNameInput.mColoredString.mString);
		Flow.typePartyName("Bray's Band");
		Flow.click("Done");

		assertNull(Q.mGame.mWindowPopup);
		assertTrue(Q.mCurrentWindow instanceof WindowTown);
		assertEquals("Bray's Band", Q.hp.mHeroPartyName);
		assertFalse(Q.hp.mUnlockAll);
		assertTrue(Q.hp.mIsNewGameInTown);
		assertTrue("the town's first-time instructions", Flow.showsText(Q.mCurrentWindow, Q.gm.mTownFirstTimeInstructions));

		// The save is written on arrival, before any Exit.
		Play.waitForSave();
		assertTrue(new File("0.sav").isFile());
		SaveData.SaveGame saved = SaveData.readFromFile("0.sav", new SaveData.SaveGame());
		assertNotNull(saved);
		assertEquals("Bray's Band", saved.mHeroParty.mHeroPartyName);
		SaveData general = new SaveData();
		assertTrue(general.loadGeneralSaveData());
		assertEquals(0, general.mGeneralSaveData.mCurrentSaveGameIndex);
		assertEquals(Arrays.asList("Bray's Band"), general.mGeneralSaveData.mSaveGamePartyNameList);
	}

	@Test
	public void nameInUseIsRefusedAndCancelLeavesTheGameInProgress()
	{
		Flow.newGame("Bray's Band");
		HeroParty first = Q.hp;
		Flow.click("Main Menu");
		assertTrue(Q.mCurrentWindow instanceof WindowMainMenu);

		// Cancel (Escape) on the name: back on the main menu with the game in progress.
		Flow.click("New Game");
		Flow.click("OK");
		Flow.key(KeyEvent.VK_ESCAPE);
		assertNull(Q.mGame.mWindowPopup);
		assertTrue(Q.mCurrentWindow instanceof WindowMainMenu);
		assertSame(first, Q.hp);
		Flow.click("Resume Game");
		assertTrue(Q.mCurrentWindow instanceof WindowTown);
		assertEquals("Bray's Band", Q.hp.mHeroPartyName);
		Flow.click("Main Menu");

		// The same name again is refused with a message, and the name can then be changed.
		Flow.click("New Game");
		Flow.click("OK");
		Flow.typePartyName("Bray's Band");
		Flow.click("Done");
		assertEquals("Party Name Taken", Flow.confirmTitle());
		assertTrue(((WindowConfirm) Q.mGame.mWindowPopup).mMessage.mColoredString.mString.contains("\"Bray's Band\""));
		assertSame(first, Q.hp);
		Flow.click("OK");
		assertTrue(Q.mGame.mWindowPopup instanceof WindowHeroPartyName);
		assertEquals("Bray's Band", ((WindowHeroPartyName) Q.mGame.mWindowPopup).mHeroPartyNameInput.mColoredString.mString);
		Play.type(" II");
		Play.frame();
		Flow.click("Done");

		assertTrue(Q.mCurrentWindow instanceof WindowTown);
		assertEquals("Bray's Band II", Q.hp.mHeroPartyName);
		Play.waitForSave();
		assertEquals(1, Q.mSaveData.mGeneralSaveData.mCurrentSaveGameIndex);
		assertTrue(new File("0.sav").isFile());
		assertTrue(new File("1.sav").isFile());
		assertEquals(Arrays.asList("Bray's Band - Battle 1 - Score 0", "Bray's Band II - Battle 1 - Score 0"), Q.mSaveData.getLoadGameList());
	}

	/**
	 * Writes Mods/Second, a copy of Mods/Basic that allows unlocking everything and names its
	 * fighter Cora, and a general spec listing Basic and Second; then reads that spec as the game
	 * reads GeneralSpec.txt.
	 */
	void listSecondContentSet() throws IOException
	{
		Path basic = Paths.get(Game.kModFolder, "Basic");
		Path second = Paths.get(Game.kModFolder, kSecondFolder);
		try (Stream<Path> paths = Files.walk(basic))
		{
			for (Path path : paths.collect(Collectors.toList()))
			{
				Path target = second.resolve(basic.relativize(path).toString());
				if (Files.isDirectory(path))
					Files.createDirectories(target);
				else
					Files.copy(path, target);
			}
		}
		Path modSpec = second.resolve(Game.kModSpecFileName);
		String text = new String(Files.readAllBytes(modSpec));
		assertTrue(text.contains("mAllowUnlockAll false") && text.contains("name(Bran)"));
		Files.write(modSpec, text.replace("mAllowUnlockAll false", "mAllowUnlockAll true").replace("name(Bran)", "name(Cora)").getBytes());

		List<String> spec = Files.readAllLines(Paths.get(Game.kDefaultGeneralSpecPath));
		int basicLine = spec.indexOf("mod folder(Basic), name(Basic), description(A small set of heroes, items and monsters.)");
		assertTrue(basicLine >= 0);
		spec.add(basicLine + 1, "mod folder(" + kSecondFolder + "), name(Second Set), description(Basic with everything unlockable.)");
		Files.write(Paths.get(kTwoSetsSpec), spec);

		Q.gs = new GeneralSpec();
		assertTrue(Q.gs.loadSpec(kTwoSetsSpec));
		assertEquals(2, Q.gs.mModList.size());
	}

	@Test
	public void theContentSetChosenInWindowModSelectIsTheOneLoaded() throws Exception
	{
		listSecondContentSet();
		assertEquals("Basic", Q.gm.mModFolderName);

		// Several content sets: New Game opens the choice. Escape is Cancel.
		Flow.click("New Game");
		assertTrue(Q.mCurrentWindow instanceof WindowModSelect);
		assertNotNull(Play.button(Q.mCurrentWindow, "Basic"));
		Flow.key(KeyEvent.VK_ESCAPE);
		assertTrue(Q.mCurrentWindow instanceof WindowMainMenu);
		assertEquals("Basic", Q.gm.mModFolderName);

		// Choosing the second set shows its description; Done loads it.
		Flow.click("New Game");
		WindowModSelect select = (WindowModSelect) Q.mCurrentWindow;
		assertEquals("A small set of heroes, items and monsters.", select.mModDescriptionText.mColoredString.mString);
		Flow.click("Second Set");
		assertEquals(1, select.mSelectedIndex);
		assertEquals("Basic with everything unlockable.", select.mModDescriptionText.mColoredString.mString);
		Flow.click("Done");
		assertEquals(kSecondFolder, Q.gm.mModFolderName);
		assertEquals("Cora", Q.gm.findHeroClassByName("Fighter").mCharacterName);
		assertTrue(Q.gm.mAllowUnlockAll);

		// Its content allows unlocking everything, so the unlock choice comes first.
		assertEquals("Unlock Everything?", Flow.confirmTitle());
		Flow.click("Unlock All");
		assertEquals("Mandatory Instructions", Flow.confirmTitle());
		Flow.click("OK");
		Flow.typePartyName("Old Hands");
		Flow.click("Done");

		assertTrue(Q.mCurrentWindow instanceof WindowTown);
		assertTrue(Q.hp.mUnlockAll);
		assertEquals("Cora", Q.hp.mHeroes.get(0).mHeroClass.mCharacterName);
		assertTrue(Flow.showsText(Q.mCurrentWindow, Q.gm.mTownFirstTimeInstructionsUnlockAll));
		Play.waitForSave();
		SaveData.SaveGame saved = SaveData.readFromFile("0.sav", new SaveData.SaveGame());
		assertEquals(kSecondFolder, saved.mGameMod.mModFolderName);
		assertTrue(saved.mHeroParty.mUnlockAll);
		assertEquals(Arrays.asList("Old Hands - Battle 1 - Score 0 - Unlock All"), Q.mSaveData.getLoadGameList());
		Flow.click("Main Menu");

		// A set without the choice asks nothing, and its party unlocks gradually.
		Flow.click("New Game");
		Flow.click("Basic");
		Flow.click("Done");
		Flow.click("OK");
		Flow.typePartyName("Fresh Hands");
		Flow.click("Done");
		assertEquals("Basic", Q.gm.mModFolderName);
		assertFalse(Q.hp.mUnlockAll);
	}

	@Test
	public void unlockGraduallyStartsWithTheUsualUnlocks() throws Exception
	{
		listSecondContentSet();
		Flow.click("New Game");
		Flow.click("Second Set");
		Flow.click("Done");
		assertEquals("Unlock Everything?", Flow.confirmTitle());
		Flow.click("Unlock Gradually");
		Flow.click("OK");
		Flow.typePartyName("New Hands");
		Flow.click("Done");
		assertTrue(Q.mCurrentWindow instanceof WindowTown);
		assertFalse(Q.hp.mUnlockAll);
		assertTrue(Flow.showsText(Q.mCurrentWindow, Q.gm.mTownFirstTimeInstructions));
	}
}
