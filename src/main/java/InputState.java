import java.awt.Point;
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
