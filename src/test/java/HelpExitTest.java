import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Help, Exit and the full-screen key from the main menu, through the windows' own input handling,
 * headless on the shipped files in the working folder (target/test-work).
 */
public class HelpExitTest
{
	@Before
	public void setUp()
	{
		Main.mShouldQuit = false;
		assertTrue(Play.start());
		Play.frame();
		assertTrue(Q.mCurrentWindow instanceof WindowMainMenu);
	}

	@After
	public void tearDown()
	{
		Main.mShouldQuit = false;
		Play.deleteSaves();
	}

	@Test
	public void eachHelpEntryOpensItsTextInAScrollableBox()
	{
		Flow.click("Help and Instructions");
		assertTrue(Q.mCurrentWindow instanceof WindowHelpMenu);

		String[][] entries = {
				{ "Mandatory Instructions", "Mandatory Instructions", HelpText.getMandatoryInstructions(false).mString },
				{ "Beginner's Instructions", "Beginner's Instructions", HelpText.getBeginnersInstructions().mString },
				{ "Abilities And Effects Dictionary", "Abilities and Effects Dictionary", HelpText.getFullAbilitiesAndEffectsDictionary().mString } };
		for (String[] entry : entries)
		{
			Flow.click(entry[0]);
			assertEquals(entry[1], Flow.confirmTitle());
			WindowConfirm box = (WindowConfirm) Q.mGame.mWindowPopup;
			assertEquals(entry[2], box.mMessage.mColoredString.mString);
			assertNull("only OK", Play.button(box, "Yes"));
			Flow.click("OK");
			assertNull(Q.mGame.mWindowPopup);
			assertTrue(Q.mCurrentWindow instanceof WindowHelpMenu);
		}

		// The dictionary is longer than its box: the wheel scrolls it.
		Flow.click("Abilities And Effects Dictionary");
		WindowConfirm box = (WindowConfirm) Q.mGame.mWindowPopup;
		UIElement scrollable = box.mMessage.mParent;
		assertTrue(scrollable.mScrollMax > 0);
		int messageY = box.mMessage.mRectangle.y;
		Play.wheel(scrollable.mRectangle.x + 10, scrollable.mRectangle.y + 10, 3);
		Play.frame();
		assertEquals(3 * Q.kMouseWheelMult, scrollable.mScrollCurrent);
		assertEquals(messageY - 3 * Q.kMouseWheelMult, box.mMessage.mRectangle.y);
		// Escape closes it, and Escape again is Back.
		Flow.key(KeyEvent.VK_ESCAPE);
		assertNull(Q.mGame.mWindowPopup);
		assertTrue(Q.mCurrentWindow instanceof WindowHelpMenu);
		Flow.key(KeyEvent.VK_ESCAPE);
		assertTrue(Q.mCurrentWindow instanceof WindowMainMenu);
		Flow.click("Help and Instructions");
		Flow.click("Back");
		assertTrue(Q.mCurrentWindow instanceof WindowMainMenu);
	}

	/** A game in town, back on the main menu, with the save of its arrival removed. */
	void gameInProgressWithoutSaves()
	{
		Flow.newGame("Bray's Band");
		Flow.click("Main Menu");
		Play.deleteSaves();
		assertFalse(new File("0.sav").exists());
	}

	void assertSavedAndQuitting()
	{
		assertTrue(Main.mShouldQuit);
		assertTrue(Q.mSaveData.mSaveDone);
		assertTrue(new File("0.sav").isFile());
		assertTrue(new File(SaveData.kGeneralSaveDataFileName).isFile());
		assertEquals("Bray's Band", SaveData.readFromFile("0.sav", new SaveData.SaveGame()).mHeroParty.mHeroPartyName);
		SaveData general = new SaveData();
		assertTrue(general.loadGeneralSaveData());
		assertEquals(0, general.mGeneralSaveData.mCurrentSaveGameIndex);
	}

	@Test
	public void exitYesSavesAndQuitsNoStays()
	{
		gameInProgressWithoutSaves();

		Flow.click("Exit");
		assertEquals("Exit?", Flow.confirmTitle());
		Flow.click("No");
		assertNull(Q.mGame.mWindowPopup);
		assertTrue(Q.mCurrentWindow instanceof WindowMainMenu);
		assertFalse(Main.mShouldQuit);
		assertFalse(new File("0.sav").exists());

		Flow.click("Exit");
		Flow.click("Yes");
		assertSavedAndQuitting();
	}

	@Test
	public void closingTheWindowSavesAndQuits()
	{
		gameInProgressWithoutSaves();
		// What the window manager's close button gives the frame's listener.
		Play.sMain.windowClosing(null);
		Play.frame();
		assertSavedAndQuitting();
	}
}
