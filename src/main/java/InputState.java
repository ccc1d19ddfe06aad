import java.awt.Point;
import java.awt.event.KeyEvent;
import java.util.Vector;

public class InputState {
	//=========================================================
	// KEYBOARD STATUS
	//=========================================================

	static final int KEY_ARRAY_SIZE = 256;
	/**
	 * Indexed by key code, so codes must be below 256.
	 */
	boolean mKeysDown[] = new boolean[KEY_ARRAY_SIZE];	// keys currently down
	boolean mKeysPressed[] = new boolean[KEY_ARRAY_SIZE];	// keys pressed

	//=========================================================
	// MOUSE STATE
	//=========================================================

	boolean mLmbDown,mLmbPressed,mLmbDoubleClicked;	// status of left mouse button
	boolean mRmbDown,mRmbPressed;		// status of right mouse button
	int mMouseWheel;			// mouse wheel movement
	Point mMousePosition = new Point(-1,-1);

	//=========================================================
	// GAME COMMANDS 
	//=========================================================

	Vector<Integer> mKeysPressedList = new Vector<Integer>();
	Vector<Character> mKeysTypedCharList = new Vector<Character>(); // sentence typed
	/**
	 * Enter was pressed while Alt was held, as the key event reported it. A quick Alt+Enter can
	 * have Alt released again before the frame reads mKeysDown.
	 */
	boolean mAltEnterPressed;

	/**
	 * The text-editing keys (Backspace, Delete, Left, Right, Home, End) are also queued in
	 * mKeysTypedCharList as a private-use character, kTextEditCharBase plus the key code, so a text
	 * input replays edits and typed characters in the order they came.
	 */
	static final char kTextEditCharBase = '\uE000';

	static boolean isTextEditKey(int keyCode) {
		return keyCode == KeyEvent.VK_BACK_SPACE || keyCode == KeyEvent.VK_DELETE || keyCode == KeyEvent.VK_LEFT
				|| keyCode == KeyEvent.VK_RIGHT || keyCode == KeyEvent.VK_HOME || keyCode == KeyEvent.VK_END;
	}

	static Character textEditChar(int keyCode) {
		return Character.valueOf((char) (kTextEditCharBase + keyCode));
	}

	/** The key code queued by textEditChar, or -1 for an ordinary typed character. */
	static int textEditKey(char typed) {
		int keyCode = typed - kTextEditCharBase;
		if (keyCode >= 0 && keyCode < KEY_ARRAY_SIZE && isTextEditKey(keyCode))
			return keyCode;
		return -1;
	}

	/**
	 * Clears the pressed flag and every queued occurrence of the key so it isn't handled again.
	 */
	public void ignoreKeyPressed(int key){
		Q.mInputState.mKeysPressed[key] = false;
		for (int i = 0; i < mKeysPressedList.size(); i++){
			int k = mKeysPressedList.get(i);
			if (k == key){
				mKeysPressedList.remove(i);
				// Step back so the element shifted into slot i is also checked.
				i--;
			}
		}
	}
}
