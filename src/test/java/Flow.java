import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

/**
 * Test helper for the menus: the window on top, its buttons clicked through Main's listeners, and
 * the save files the game writes in the working folder.
 */
public class Flow
{
	/** The window that takes input: the open popup, else the current window. */
	static WindowSuper top()
	{
		return Q.mGame.mWindowPopup != null ? Q.mGame.mWindowPopup : Q.mCurrentWindow;
	}

	/** Clicks the shown button of the top window whose label starts with the text, then runs a frame. */
	static void click(String label)
	{
		UIElement button = Play.button(top(), label);
		assertNotNull("no button \"" + label + "\" in " + top().getClass().getName(), button);
		Play.click(button);
		Play.frame();
	}

	static void key(int keyCode)
	{
		Play.key(keyCode);
		Play.frame();
	}

	/** The title of the confirm box on top. */
	static String confirmTitle()
	{
		assertTrue("a confirm box is on top", Q.mGame.mWindowPopup instanceof WindowConfirm);
		return ((WindowConfirm) Q.mGame.mWindowPopup).mTitle.mColoredString.mString;
	}

	/** Replaces the party name field's text by typing, as a player does. */
	static void typePartyName(String name)
	{
		WindowHeroPartyName window = (WindowHeroPartyName) Q.mGame.mWindowPopup;
		Play.key(KeyEvent.VK_END);
		for (int i = 0; i < window.mHeroPartyNameInput.mMaxTextInputLength; i++)
			Play.key(KeyEvent.VK_BACK_SPACE);
		Play.type(name);
		Play.frame();
		assertEquals(name, window.mHeroPartyNameInput.mColoredString.mString);
	}

	/**
	 * From the main menu with one content set listed: New Game, OK on the instructions, the name
	 * typed, Done. Ends in town.
	 */
	static void newGame(String name)
	{
		click("New Game");
		assertEquals("Mandatory Instructions", confirmTitle());
		click("OK");
		typePartyName(name);
		click("Done");
		assertTrue(Q.mCurrentWindow instanceof WindowTown);
	}

	/** True when the window shows a text element whose text is exactly the given one. */
	static boolean showsText(UIElement element, String text)
	{
		if (element.mHidden || element.mSkipped)
			return false;
		if (element.mElementType == UIElement.kElementText && element.mColoredString != null && text.equals(element.mColoredString.mString))
			return true;
		if (element.mChildren != null)
			for (UIElement child : element.mChildren)
				if (showsText(child, text))
					return true;
		return false;
	}
}
