import java.awt.Canvas;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;

/**
 * Test helper: runs the game headless as Main's loop does. Events go through Main's own
 * listeners into Main.mInputStateIncoming, and each frame swaps the input state, updates and
 * draws.
 */
public class Play
{
	static final Canvas kSource = new Canvas();
	static Main sMain;

	/** The drawing surface and input that Main sets up before Game.initialize. */
	static void setUp()
	{
		Main.mMain = sMain = new Main();
		Main.mRandom = new java.util.Random(1);
		Main.mInputStateIncoming = new InputState();
		Q.mInputState = new InputState();
		Q.mGraphics = new BufferedImage(Main.mWindowWidth, Main.mWindowHeight, BufferedImage.TYPE_INT_ARGB).createGraphics();
	}

	/**
	 * Starts the game on the shipped files in the working folder, as Main.main does, with no
	 * saves left by an earlier test.
	 */
	static boolean start()
	{
		setUp();
		deleteSaves();
		Q.mBattle = null;
		Q.mGame = new Game();
		return Q.mGame.initialize();
	}

	/** One frame of Main's loop: the input gathered since the last frame is handed to the game. */
	static void frame(int timePassed)
	{
		sMain.updateInputState();
		if (Q.mGame != null)
		{
			Q.mGame.updateApp(timePassed);
			Q.mGame.drawApp();
		}
	}

	static void frame()
	{
		frame(33);
	}

	/** Removes the saves in the working folder once the save thread is done, as on a first start. */
	static void deleteSaves()
	{
		waitForSave();
		for (java.io.File file : new java.io.File(".").listFiles())
			if (file.getName().endsWith("." + SaveData.kSaveGameExtension))
				file.delete();
	}

	/** Frames until the save thread is done, for the paths that save. */
	static void waitForSave()
	{
		for (int i = 0; i < 400 && Q.mSaveData != null && !Q.mSaveData.mSaveDone; i++)
			try { Thread.sleep(10); } catch (InterruptedException exc) {}
	}

	static void moveMouse(int x, int y)
	{
		sMain.mouseMoved(new MouseEvent(kSource, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
	}

	static void press(int x, int y, int button)
	{
		moveMouse(x, y);
		sMain.mousePressed(new MouseEvent(kSource, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, button));
		sMain.mouseReleased(new MouseEvent(kSource, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, button));
	}

	/** A left click at the centre of the element, in its own frame. */
	static void click(UIElement element)
	{
		press(element.mRectangle.x + element.mRectangle.width / 2, element.mRectangle.y + element.mRectangle.height / 2, MouseEvent.BUTTON1);
	}

	static void rightClick(UIElement element)
	{
		press(element.mRectangle.x + element.mRectangle.width / 2, element.mRectangle.y + element.mRectangle.height / 2, MouseEvent.BUTTON3);
	}

	/** A key pressed and released; Backspace and Delete are also typed, as AWT reports them. */
	static void key(int keyCode)
	{
		sMain.keyPressed(new KeyEvent(kSource, KeyEvent.KEY_PRESSED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED));
		if (keyCode == KeyEvent.VK_BACK_SPACE || keyCode == KeyEvent.VK_DELETE)
			type(String.valueOf((char)(keyCode == KeyEvent.VK_DELETE ? 127 : '\b')));
		sMain.keyReleased(new KeyEvent(kSource, KeyEvent.KEY_RELEASED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED));
	}

	/** A key held down while others are pressed, such as Alt or Control. */
	static void hold(int keyCode, boolean down)
	{
		if (down)
			sMain.keyPressed(new KeyEvent(kSource, KeyEvent.KEY_PRESSED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED));
		else
			sMain.keyReleased(new KeyEvent(kSource, KeyEvent.KEY_RELEASED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED));
	}

	static void type(String text)
	{
		for (char c : text.toCharArray())
			sMain.keyTyped(new KeyEvent(kSource, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
	}

	static void wheel(int x, int y, int rotation)
	{
		moveMouse(x, y);
		sMain.mouseWheelMoved(new MouseWheelEvent(kSource, MouseEvent.MOUSE_WHEEL, 0, 0, x, y, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation));
	}

	/** The first shown button in the window whose text starts with the given label. */
	static UIElement button(UIElement root, String label)
	{
		for (UIElement child : root.mChildren)
		{
			if (child.mHidden || child.mSkipped)
				continue;
			if (child.mElementType == UIElement.kElementButton)
			{
				UIElement text = child.firstTextChild();
				if (text != null && text.mColoredString != null && text.mColoredString.mString != null && text.mColoredString.mString.startsWith(label))
					return child;
			}
			UIElement found = button(child, label);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The first shown button (or options button) with the given id and index, or null. */
	static UIElement buttonById(UIElement root, int id, int index)
	{
		for (UIElement child : root.mChildren)
		{
			if (child.mHidden || child.mSkipped)
				continue;
			if ((child.mElementType == UIElement.kElementButton || child.mElementType == UIElement.kElementOptionsButton) && child.mButtonID == id && child.mButtonIndex == index)
				return child;
			UIElement found = buttonById(child, id, index);
			if (found != null)
				return found;
		}
		return null;
	}
}
