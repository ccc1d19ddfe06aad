import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.util.Vector;

/**
 * The base of every window: a root UIElement that lays itself out again when its content changes,
 * and turns Q.mInputState into hovers, clicks, option changes, shortcut keys, key traversal, text
 * input and scrolling. A subclass builds its elements in initWindow and answers the callbacks.
 */
public class WindowSuper extends UIElement
{
	public Font mDefaultFont;
	public UIElement mActiveTextInput;
	public int mTextInputCursor;
	public UIElement mSelected;
	public UIElement mHovered;
	public boolean mNeedUpdateForContentChange;
	public boolean mKeyTraversalSelectStartsHidden;

	// Rebuilt with every layout. The shortcut lists are parallel; scrollables list descendants
	// before their ancestors, so the innermost one under the mouse is found first.
	Vector<Integer> mShortcutKeys = new Vector<Integer>();
	Vector<UIElement> mShortcutButtons = new Vector<UIElement>();
	Vector<UIElement> mKeyTraversals = new Vector<UIElement>();
	Vector<UIElement> mScrollables = new Vector<UIElement>();

	// The scrollable whose scroll bar is held with the left button: -1 or 1 for an arrow, 0 for
	// the box, which is dragged mScrollDragOffset pixels below its top.
	UIElement mScrollHeld;
	int mScrollHeldArrow, mScrollDragOffset;

	/**
	 * Builds the window at once: subclasses have no constructor work that initWindow needs, and
	 * callers use a window right after new.
	 */
	public WindowSuper()
	{
		super(kElementWindow);
		mWindow = this;
		mDefaultFont = Q.kDefaultFont;
		mFont = mDefaultFont;
		mBackgroundColor = Color.BLACK;
		initWindow();
		layoutWindow();
		// A window made to type into takes typing at once.
		for (UIElement element : mKeyTraversals)
			if (element.mElementType == kElementTextInput && isShown(element))
			{
				activateTextInput(element);
				break;
			}
	}

	public void initWindow()
	{
	}

	public void updateWindow(int timePassed)
	{
	}

	public void buttonClicked(UIElement button, int buttonID, int buttonIndex)
	{
	}

	public void buttonOptionChange(UIElement button, int buttonID, int buttonIndex, int newOption, int changeDir)
	{
	}

	public void buttonHovered(UIElement button, int buttonID, int buttonIndex)
	{
	}

	public void buttonTraversedTo(UIElement button, int buttonID, int buttonIndex)
	{
	}

	public void elementAltClicked(UIElement element)
	{
	}

	/**
	 * A right click on a button that is also alt-clickable asks for its explanation, unless the
	 * window gives the right click a meaning of its own.
	 */
	public void buttonRightClicked(UIElement button, int buttonID, int buttonIndex)
	{
		if (button.mAltClickable)
			elementAltClicked(button);
	}

	public void updateWindowInternal(int timePassed)
	{
		updateWindow(timePassed);
		if (mNeedUpdateForContentChange)
		{
			mNeedUpdateForContentChange = false;
			layoutWindow();
		}
	}

	/**
	 * Lays the tree out, gives the spare or missing height to the elements that take it, then
	 * puts each scrollable back at its scroll position within its new limit.
	 */
	void layoutWindow()
	{
		layout();
		handleExtraSpaceY();
		applyAlignYRecurse();
		mScrollables.clear();
		updateScrollablesListRecurse(mScrollables);
		for (UIElement scrollable : mScrollables)
		{
			int scrollCurrent = scrollable.mScrollCurrent;
			scrollable.mScrollCurrent = 0;
			scrollable.mScrollMax = Math.max(0, scrollable.mLayoutHeight - scrollable.mRectangle.height);
			scrollable.scrollTo(scrollCurrent);
		}
		mShortcutKeys.clear();
		mShortcutButtons.clear();
		updateShortcutKeysRecurse(mShortcutKeys, mShortcutButtons);
		mKeyTraversals.clear();
		updateKeyTraversalRecurse(mKeyTraversals);
		if (!mKeyTraversals.contains(mSelected))
			mSelected = null;
		if (!mKeyTraversals.contains(mHovered))
			mHovered = null;
		if (!mKeyTraversals.contains(mActiveTextInput))
			mActiveTextInput = null;
		if (mSelected == null && !mKeyTraversalSelectStartsHidden)
			mSelected = nextTraversal(-1, 1);
	}

	/**
	 * False when the element or one of its ancestors is hidden or skipped.
	 */
	boolean isShown(UIElement element)
	{
		for (UIElement e = element; e != null; e = e.mParent)
			if (e.mHidden || e.mSkipped)
				return false;
		return true;
	}

	/**
	 * The innermost shown element under the point that has something to scroll, or null.
	 */
	UIElement findScrollableUnder(Point point)
	{
		for (UIElement scrollable : mScrollables)
			if (scrollable.mScrollMax > 0 && isShown(scrollable) && scrollable.mRectangle.contains(point))
				return scrollable;
		return null;
	}

	/**
	 * The shown traversal element after index in the given direction, wrapping; null when none is
	 * shown.
	 */
	UIElement nextTraversal(int index, int direction)
	{
		int size = mKeyTraversals.size();
		for (int step = 1; step <= size; step++)
		{
			UIElement element = mKeyTraversals.get(((index + direction * step) % size + size) % size);
			if (isShown(element))
				return element;
		}
		return null;
	}

	void activateTextInput(UIElement textInput)
	{
		mActiveTextInput = textInput;
		mTextInputCursor = textInput.mColoredString.mString.length();
	}

	/**
	 * What a click, a shortcut key or Enter does to a button, options button or text input.
	 */
	void activate(UIElement element)
	{
		if (element.mElementType == kElementTextInput)
			activateTextInput(element);
		else if (element.buttonDisabled())
			return;
		else if (element.mElementType == kElementOptionsButton)
		{
			element.changeOption(1);
			mNeedUpdateForContentChange = true;
			buttonOptionChange(element, element.mButtonID, element.mButtonIndex, element.mCurrentOption, 1);
		}
		else
			buttonClicked(element, element.mButtonID, element.mButtonIndex);
	}

	public void processInput(int timePassed)
	{
		InputState input = Q.mInputState;
		Point mouse = input.mMousePosition;

		UIElement hovered = findContainingButton(mouse);
		if (hovered != null && !isShown(hovered))
			hovered = null;
		if (hovered != mHovered)
		{
			mHovered = hovered;
			if (hovered != null)
				buttonHovered(hovered, hovered.mButtonID, hovered.mButtonIndex);
		}

		UIElement scrollable = findScrollableUnder(mouse);
		if (input.mMouseWheel != 0)
		{
			if (scrollable != null)
				scrollable.scroll(input.mMouseWheel * Q.kMouseWheelMult);
			input.mMouseWheel = 0;
		}

		if (!input.mLmbDown)
			mScrollHeld = null;
		if (mScrollHeld != null)
		{
			if (mScrollHeldArrow != 0)
				mScrollHeld.scroll(mScrollHeldArrow * Math.max(1, (int)(kScrollSpeed * timePassed)));
			else
			{
				int track = mScrollHeld.getScrollBarHeight() - mScrollHeld.getScrollBoxHeight();
				if (track > 0)
					mScrollHeld.scrollTo((mouse.y - mScrollDragOffset - mScrollHeld.getScrollBarY() - 1) * mScrollHeld.mScrollMax / track);
			}
		}

		if (input.mLmbPressed)
		{
			if (scrollable != null && mouse.x >= scrollable.mRectangle.x + scrollable.mRectangle.width - kScrollBarWidth)
			{
				input.mLmbPressed = false;
				int boxY = scrollable.getScrollBoxY();
				mScrollHeld = scrollable;
				mScrollHeldArrow = 0;
				if (mouse.y < scrollable.getScrollBarY())
					mScrollHeldArrow = -1;
				else if (mouse.y >= scrollable.mRectangle.y + scrollable.mRectangle.height - kScrollBarButtonSize)
					mScrollHeldArrow = 1;
				else if (mouse.y < boxY || mouse.y >= boxY + scrollable.getScrollBoxHeight())
				{
					// The track pages by the shown height.
					mScrollHeld = null;
					scrollable.scroll(mouse.y < boxY ? -scrollable.mRectangle.height : scrollable.mRectangle.height);
				}
				else
					mScrollDragOffset = mouse.y - boxY;
				return;
			}

			if (input.mKeysDown[KeyEvent.VK_ALT])
			{
				UIElement altClicked = findContainingAltClickableElement(mouse);
				if (altClicked != null && isShown(altClicked))
				{
					input.mLmbPressed = false;
					elementAltClicked(altClicked);
					return;
				}
			}
			if (hovered != null)
			{
				input.mLmbPressed = false;
				activate(hovered);
				return;
			}
		}

		if (input.mRmbPressed)
		{
			if (hovered != null)
			{
				input.mRmbPressed = false;
				buttonRightClicked(hovered, hovered.mButtonID, hovered.mButtonIndex);
				return;
			}
			UIElement altClicked = findContainingAltClickableElement(mouse);
			if (altClicked != null && isShown(altClicked))
			{
				input.mRmbPressed = false;
				elementAltClicked(altClicked);
				return;
			}
		}

		if (mActiveTextInput != null)
		{
			ColoredString text = mActiveTextInput.mColoredString;
			String allowed = kTypeableCharacters[mActiveTextInput.mTextInputType];
			// Backspace and Delete come typed as well, so they keep their order with the letters.
			for (Character typed : input.mKeysTypedCharList)
			{
				char c = typed.charValue();
				if (c == '\b' && mTextInputCursor > 0)
				{
					text.mString = text.mString.substring(0, mTextInputCursor - 1) + text.mString.substring(mTextInputCursor);
					mTextInputCursor--;
				}
				else if (c == '\u007f' && mTextInputCursor < text.mString.length())
					text.mString = text.mString.substring(0, mTextInputCursor) + text.mString.substring(mTextInputCursor + 1);
				else if (allowed.indexOf(c) >= 0 && text.mString.length() < mActiveTextInput.mMaxTextInputLength)
				{
					text.mString = text.mString.substring(0, mTextInputCursor) + typed + text.mString.substring(mTextInputCursor);
					mTextInputCursor++;
				}
			}
			input.mKeysTypedCharList.clear();
			for (int i = 0; i < input.mKeysPressedList.size(); i++)
			{
				int key = input.mKeysPressedList.get(i);
				if (key == KeyEvent.VK_LEFT && mTextInputCursor > 0)
					mTextInputCursor--;
				else if (key == KeyEvent.VK_RIGHT && mTextInputCursor < text.mString.length())
					mTextInputCursor++;
				else if (key == KeyEvent.VK_HOME)
					mTextInputCursor = 0;
				else if (key == KeyEvent.VK_END)
					mTextInputCursor = text.mString.length();
				else if (key != KeyEvent.VK_BACK_SPACE && key != KeyEvent.VK_DELETE && key != KeyEvent.VK_LEFT && key != KeyEvent.VK_RIGHT)
					continue;
				input.mKeysPressed[key] = false;
				input.mKeysPressedList.remove(i--);
			}
		}

		for (int i = 0; i < input.mKeysPressedList.size(); i++)
		{
			int key = input.mKeysPressedList.get(i);
			// Keys that type into the active text input are not shortcuts.
			if (mActiveTextInput != null && (key == KeyEvent.VK_SPACE || (key >= KeyEvent.VK_0 && key <= KeyEvent.VK_9) || (key >= KeyEvent.VK_A && key <= KeyEvent.VK_Z)))
				continue;
			for (int j = 0; j < mShortcutKeys.size(); j++)
			{
				UIElement button = mShortcutButtons.get(j);
				if (mShortcutKeys.get(j) == key && isShown(button))
				{
					input.ignoreKeyPressed(key);
					activate(button);
					return;
				}
			}
		}

		int direction = 0;
		if (input.mKeysPressed[KeyEvent.VK_UP] || input.mKeysPressed[KeyEvent.VK_LEFT])
			direction = -1;
		else if (input.mKeysPressed[KeyEvent.VK_DOWN] || input.mKeysPressed[KeyEvent.VK_RIGHT])
			direction = 1;
		if (direction != 0)
		{
			input.ignoreKeyPressed(direction < 0 ? KeyEvent.VK_UP : KeyEvent.VK_DOWN);
			input.ignoreKeyPressed(direction < 0 ? KeyEvent.VK_LEFT : KeyEvent.VK_RIGHT);
			int index = mKeyTraversals.indexOf(mSelected);
			if (index < 0 && direction < 0)
				index = 0;
			UIElement selected = nextTraversal(index, direction);
			if (selected != null)
			{
				mSelected = selected;
				buttonTraversedTo(selected, selected.mButtonID, selected.mButtonIndex);
				return;
			}
		}

		if (input.mKeysPressed[KeyEvent.VK_ENTER] && mSelected != null && isShown(mSelected))
		{
			input.ignoreKeyPressed(KeyEvent.VK_ENTER);
			activate(mSelected);
		}
	}
}
