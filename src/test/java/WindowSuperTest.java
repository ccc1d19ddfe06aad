import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * WindowSuper's input handling, through real windows and the input state as Main fills it.
 */
public class WindowSuperTest
{
	/** A confirm box that records the button ids it is told of instead of answering Game. */
	static class RecordingConfirm extends WindowConfirm
	{
		Vector<Integer> mClicked = new Vector<Integer>();

		@Override
		public void buttonClicked(UIElement button, int id, int choice)
		{
			mClicked.add(id);
		}
	}

	@Before
	public void setUp()
	{
		Play.setUp();
	}

	static void frame(WindowSuper window)
	{
		Play.sMain.updateInputState();
		window.processInput(33);
		window.updateWindowInternal(33);
	}

	static RecordingConfirm confirm(String message)
	{
		RecordingConfirm window = new RecordingConfirm();
		window.setupConfirm("Title", new ColoredString(message));
		frame(window);
		return window;
	}

	@Test
	public void confirmAnswersByClickAndByKey()
	{
		RecordingConfirm window = confirm("Sure?");
		Play.click(Play.button(window, "Yes"));
		frame(window);
		Play.click(Play.button(window, "No"));
		frame(window);
		Play.key(KeyEvent.VK_Y);
		frame(window);
		Play.key(KeyEvent.VK_ESCAPE);
		frame(window);
		assertEquals(java.util.Arrays.asList(WindowConfirm.kButtonYes, WindowConfirm.kButtonNo, WindowConfirm.kButtonYes, WindowConfirm.kButtonNo), window.mClicked);
	}

	@Test
	public void arrowKeysTraverseAndEnterClicks()
	{
		RecordingConfirm window = confirm("Sure?");
		assertSame("the first button starts selected", Play.button(window, "No"), window.mSelected);
		Play.key(KeyEvent.VK_DOWN);
		frame(window);
		assertSame(Play.button(window, "Yes"), window.mSelected);
		Play.key(KeyEvent.VK_ENTER);
		frame(window);
		assertEquals(java.util.Arrays.asList(WindowConfirm.kButtonYes), window.mClicked);
	}

	@Test
	public void disabledOrHiddenButtonDoesNotFire()
	{
		RecordingConfirm window = confirm("Sure?");
		UIElement yes = Play.button(window, "Yes");
		yes.setButtonState(UIElement.kButtonDisabled);
		Play.click(yes);
		frame(window);
		Play.key(KeyEvent.VK_Y);
		frame(window);
		yes.setButtonState(UIElement.kButtonEnabled);
		yes.mHidden = true;
		Play.click(yes);
		frame(window);
		Play.key(KeyEvent.VK_Y);
		frame(window);
		assertTrue(window.mClicked.isEmpty());
	}

	@Test
	public void longMessageScrollsByWheel()
	{
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 200; i++)
			text.append("line ").append(i).append('\n');
		RecordingConfirm window = confirm(text.toString());
		UIElement scrollable = window.mMessage.mParent;
		assertTrue(scrollable.mScrollMax > 0);
		int messageY = window.mMessage.mRectangle.y;
		Play.wheel(scrollable.mRectangle.x + 10, scrollable.mRectangle.y + 10, 2);
		frame(window);
		assertEquals(2 * Q.kMouseWheelMult, scrollable.mScrollCurrent);
		assertEquals(messageY - 2 * Q.kMouseWheelMult, window.mMessage.mRectangle.y);
		Play.wheel(scrollable.mRectangle.x + 10, scrollable.mRectangle.y + 10, -100);
		frame(window);
		assertEquals("scrolling stops at the top", 0, scrollable.mScrollCurrent);
		// Laying out again keeps the scroll position.
		Play.wheel(scrollable.mRectangle.x + 10, scrollable.mRectangle.y + 10, 1);
		frame(window);
		window.mNeedUpdateForContentChange = true;
		frame(window);
		assertEquals(Q.kMouseWheelMult, scrollable.mScrollCurrent);
		assertEquals(messageY - Q.kMouseWheelMult, window.mMessage.mRectangle.y);
	}

	@Test
	public void typingEditsThePartyName()
	{
		Q.mSaveData = new SaveData();
		WindowHeroPartyName window = new WindowHeroPartyName();
		frame(window);
		UIElement input = window.mHeroPartyNameInput;
		assertSame("the name field takes typing at once", input, window.mActiveTextInput);
		for (int i = 0; i < 30; i++)
			Play.key(KeyEvent.VK_BACK_SPACE);
		frame(window);
		assertEquals("", input.mColoredString.mString);
		// Y is Yes elsewhere, and Escape is Cancel here: typing a y must not act as a key.
		Play.type("Bray's Band\u0007");
		Play.key(KeyEvent.VK_Y);
		frame(window);
		assertEquals("Bray's Band", input.mColoredString.mString);
		Play.key(KeyEvent.VK_HOME);
		frame(window);
		Play.key(KeyEvent.VK_DELETE);
		frame(window);
		Play.type("P");
		frame(window);
		assertEquals("Pray's Band", input.mColoredString.mString);
		Play.type("0123456789012345678901234567890");
		frame(window);
		assertEquals(24, input.mColoredString.mString.length());
	}

	@Test
	public void editKeysAndTypingInOneFrameKeepTheirOrder()
	{
		Q.mSaveData = new SaveData();
		WindowHeroPartyName window = new WindowHeroPartyName();
		frame(window);
		UIElement input = window.mHeroPartyNameInput;
		// "Player's Party 1": a backspace then a letter, both before the next frame, as a quick
		// typist or xdotool gives them.
		Play.key(KeyEvent.VK_BACK_SPACE);
		Play.type("2");
		frame(window);
		assertEquals("Player's Party 2", input.mColoredString.mString);
	}
}
