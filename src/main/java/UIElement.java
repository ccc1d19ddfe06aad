/*
 * Builds, lays out, draws and hit-tests a tree of UI nodes, where every node is this one class and
 * mElementType decides whether it acts as a window, group, text, image, button, options button,
 * text input, divider or spacer. The add and generate methods create children, and addElement
 * links each child to its parent, its window and a default font. layout() measures a node into
 * mLayoutWidth/mLayoutHeight, and for containers layoutChildren also flows the children into
 * wrapped lines. handleExtraSpaceY grows or shrinks descendants to fit the rectangle's height, and
 * applyAlignYRecurse shifts lines vertically using the mLineIndexes and mNumLines that
 * layoutChildren records, so it needs a container laid out since its last child change.
 * drawElement paints the tree through the shared Q.mGraphics, and the find and update methods walk
 * it to collect buttons, shortcut keys, scrollables and key-traversal order.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.Vector;

/**
 * One class serves every element type, so a node carries layout, text, image, button-state and
 * scroll fields whether or not its type uses them; the switch statements in layout(),
 * drawElement() and toString() decide which fields matter.
 */
public class UIElement
{   // alignment flags; the justify types spread the extra space between elements
    /**
     * X and Y alignments are stored in separate fields (mAlignX, mAlignY) and compared with exact
     * values, so left and top can both be 0. With 30 pixels of extra space and two elements,
     * JustifyX moves them by 10 and 20 (the gaps include both outer edges), while JustifyEdgesX
     * moves them by 0 and 30 (the first touches the left edge, the last the right edge).
     */
    public static final int kAlignLeft = 0x00, kAlignRight = 0x01, kAlignCenterX = 0x02,
                            kAlignJustifyX = 0x04, kAlignJustifyEdgesX = 0x08,
                            kAlignTop = 0x00, kAlignBottom = 0x10, kAlignCenterY = 0x20,
                            kAlignJustifyY = 0x40, kAlignJustifyEdgesY = 0x80;
    // button states, combining Enabled/Disabled and On/Off
    public static final int kButtonEnabled = 0, kButtonHalfEnabled = 1, kButtonDisabled = 2, kButtonGrayed = 3,
                            kButtonEnabledOn = 4, kButtonHalfEnabledOn = 5, kButtonDisabledOn = 6, kButtonGrayedOn = 7,
                            kButtonActive = 8, kButtonActiveOn = 9;
    // element types
    public static final int kElementWindow = 0, kElementGroup = 1, kElementText = 2, kElementImage = 3,
                            kElementButton = 4, kElementOptionsButton = 5, kElementTextInput = 6,
                            kElementDivider = 7, kElementSpacer = 8;
    /**
     * Set only by the int constructor; the no-argument constructor leaves it 0, which is
     * kElementWindow.
     */
    public int mElementType;
    /**
     * Indexes into mButtonAltOutlineColors.
     */
    public static final int kAltOutlineLight = 0, kAltOutlineDark = 1;
    /**
     * kScrollBarWidth is taken out of the content width of a scrollable container and drawn as the
     * bar at its right edge; kScrollBarButtonSize is the height of the arrow buttons at the top
     * and bottom of that bar.
     */
    public static final int kScrollBarWidth = 12, kScrollBarButtonSize = 12, kScrollBarArrowSize = 8;
    public static final float kScrollSpeed = .15f;
    /**
     * Each kInput value is an index into kTypeableCharacters and selects the set of characters a
     * text input accepts.
     */
    public static final int kInputNames = 0, kInputFileNames = 1, kInputPositiveIntegers = 2, kInputIntegers = 3,
                            kInputDecimals = 4;
    /**
     * Allowed characters per kInput type, in the same order as the constants. The file-name set
     * drops characters such as \ / : * ? " < > | ` - and =, the integer sets are digits plus an
     * optional minus sign, and the decimal set also allows the dot.
     */
    public static final String[] kTypeableCharacters = { "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ`1234567890-=~!@#$%^&*()_+[]\\{}|;\':\",./<>? ",
                                                         "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890~!@#$%^&()_+[]{};\',. ",
                                                         "0123456789",
                                                         "0123456789-", 
                                                         "0123456789-."};
    /**
     * Starts as the full window size (Main.mWindowWidth by Main.mWindowHeight). Layout first
     * resets x/y to the parent's origin and then moves them with relative offsets through
     * moveRectangle.
     */
    public Rectangle mRectangle; // coordinates relative to game, for drawing, hit testing, etc
    /**
     * Size the content needs, as measured by layout(). handleExtraSpaceY and applyAlignYRecurse
     * compare it with mRectangle.height to find spare or missing space.
     */
    public int mLayoutHeight, mLayoutWidth;
    public short mAlignX = kAlignCenterX, mAlignY = kAlignCenterY;
    public int mIntSpacingX = 10, mIntSpacingY = 10; // interior spacing (between my elements)
    public int mExtSpacingX = 4, mExtSpacingY = 4; // exterior spacing (between my borders, if any, and my contents)
    /**
     * When true, layoutChildren ends the current line right after placing this child, so by
     * default every child sits on its own line; set it false to let the next sibling follow on the
     * same line.
     */
    public boolean mNewLine = true; // on by default
    /**
     * When set, a child that does not fit the rest of the line is still placed on it, and
     * layoutChildren re-wraps it to the width that remains instead of starting a new line.
     */
    public boolean mKeepOnOneLine;
    /**
     * Hidden elements are still laid out and take space, but are not drawn or hit-tested.
     */
    public boolean mHidden;
    /**
     * Skipped elements are passed over by layoutChildren, so they take no space, and they are also
     * not drawn or hit-tested.
     */
    public boolean mSkipped;
    /**
     * Read by findContainingAltClickableElement, which returns such elements the same way
     * findContainingButton returns buttons.
     */
    public boolean mAltClickable; // can mouse over it but maybe can't interact with it
    /**
     * With only mBackgroundColor set the background is a solid fill; with both set drawElement
     * paints a vertical gradient from the first at the top to the second at the bottom.
     */
    public Color mBackgroundColor, mBackgroundColor2;
    public UIElement mParent; // can be null for root elements
    public WindowSuper mWindow; // Window this element belongs to, supplies the default font
    /**
     * Separate from mScrollMax: mScrollable reserves kScrollBarWidth in layoutChildren and marks
     * the element as one handleExtraSpaceY may shrink, while a positive mScrollMax turns on the
     * frame, clip and scrollbar drawing.
     */
    public boolean mScrollable;
    /**
     * scroll and scrollTo keep mScrollCurrent between 0 and mScrollMax, and scrollChange moves the
     * children up by the amount it changes.
     */
    public int mScrollMax, mScrollCurrent; // if mScrollMax is nonzero, the UIElement is treated as scrollable
    /**
     * Elements with mWantsHeight get an equal share of spare vertical space in handleExtraSpaceY.
     */
    public boolean mWantsHeight;
    /**
     * Elements with mWantsWidth get an equal share of the spare width on their line in
     * layoutChildren.
     */
    public boolean mWantsWidth;
    /**
     * Text shown by text elements, and the typed text of text inputs.
     */
    public ColoredString mColoredString;
    /**
     * layoutText measures this string first and uses its size as a floor, so an element sized for
     * its widest expected text keeps that size when its text changes; addMinSizeString keeps the
     * widest candidate.
     */
    public ColoredString mMinSizeString;
    public Vector<ColoredString> mLayedOutText; // line-split version of the text, used for rendering
    public Color mColor = Color.white;
    public Font mFont;
    /**
     * mMinLines makes layoutTextActual reserve at least that many lines of height even when the
     * text wraps to fewer.
     */
    public int mMinLines, mMinWidth;
    public BufferedImage mImage;
    /**
     * mButtonID and mButtonIndex identify which button was hit; the builders set them and toString
     * prints them.
     */
    public int mButtonID;
    public int mButtonIndex;
    public int mButtonState; // a combination of enabled-ness and on-ness
    /**
     * mButtonStateOn holds 0 or 4 and mButtonStateEnabled holds 0, 1, 2, 3 or 8.
     */
    public int mButtonStateOn, mButtonStateEnabled; // the two halves of mButtonState, for maintainability
    public int mButtonNotOrAltOutline;
    public int mShortcutKey; // key that activates this element directly
    public Color mButtonOutlineColor; // overrides the state-based outline color
    public Color[] mButtonAltOutlineColors; // dashed second outline, light and dark variants
    /**
     * Ring n is drawn n pixels inside the outline, so each ring is 2 pixels narrower and shorter
     * than the one outside it.
     */
    public int mButtonOutlineSpace; // number of black rings drawn inside the outline
    /**
     * Also fixes the text input's layout width and the number of underscores drawTextInput draws.
     */
    public int mMaxTextInputLength = 16;
    public int mTextInputType = kInputNames;
    /**
     * Index of the one child that is drawn, laid out for key traversal, and changed with
     * wrap-around by changeOption.
     */
    public int mCurrentOption; // for optionsbuttons
    public Vector<UIElement> mChildren;
    /**
     * A split-screen container also gives each child its full height, and it is left out of
     * vertical alignment, of moving later siblings, and (past the first child) of the height and
     * scroll searches.
     */
    public boolean mSplitScreenX; // children share the width evenly, side by side
    /**
     * A mDontMove element keeps its position: moveRectangle stops at it, so its whole subtree
     * stays put, and layoutChildren only calls layout() on it without placing it.
     */
    public boolean mDontMove;
    /**
     * A mDontResize element keeps its rectangle size, and most layout branches also leave its
     * mLayoutWidth/mLayoutHeight unchanged.
     */
    public boolean mDontResize;
    /**
     * mNumLines and mLineIndexes (the line number of each child, by child index) are written by
     * the flow part of layoutChildren and read by applyAlignYRecurse.
     */
    public int mNumLines;
    public int[] mLineIndexes;

    /**
     * Type-specific defaults: text uses mIntSpacingY as the gap between wrapped lines, so it drops
     * to 2; a text input starts with an empty string so drawing and layout always have text to
     * work with; a group has no exterior padding, so nesting groups adds no margins.
     */
    public UIElement(int elementType) {
        mChildren = new Vector();
        mRectangle = new Rectangle(0, 0, Main.mWindowWidth, Main.mWindowHeight);
        mElementType = elementType;
        switch (mElementType) {
            case kElementText:
                mIntSpacingY = 2;
                break;
            case kElementTextInput:
                mColoredString = new ColoredString("");
                break;
            case kElementGroup:
                mExtSpacingX = 0;
                mExtSpacingY = 0;
                break;
        }
    }

    /**
     * Leaves mElementType at 0, so the element behaves as a window, with the default spacing
     * values.
     */
    public UIElement()
    {
        mChildren = new Vector();
        mRectangle = new Rectangle(0, 0, Main.mWindowWidth, Main.mWindowHeight);
    }

    /**
     * The child's subtree takes this element's window, so it gets the window's default font where
     * it has none. If this element has no window yet, setWindowRecurse returns at once and the
     * child keeps a null window and font until a later setWindowRecurse call on an ancestor
     * reaches it.
     */
    public void addElement(UIElement newElement)
    {
        mChildren.add(newElement);
        newElement.mParent = this;
        newElement.setWindowRecurse(mWindow);
        if ((mWindow != null) && (newElement.mFont == null))
            newElement.mFont = mWindow.mDefaultFont;
    }

    /**
     * A null window returns without changing anything, so an existing window is kept. Fonts are
     * only filled in where still null, so fonts set explicitly on elements survive.
     */
    public void setWindowRecurse(WindowSuper window)
    {
        if (window == null)
            return;
        mWindow = window;
        if (mFont == null)
            mFont = window.mDefaultFont;
        Iterator iterator = mChildren.iterator();
        while (iterator.hasNext()) {
            UIElement child = (UIElement)iterator.next();
            child.setWindowRecurse(window);
        }
    }

    /**
     * Looks only at direct children in list order and returns null if none is a text element.
     */
    public UIElement firstTextChild()
    {
        Iterator iterator = mChildren.iterator();
        while (iterator.hasNext()) {
            UIElement child = (UIElement)iterator.next();
            if (child.mElementType == kElementText)
                return child;
        }

        return null;
    }

    /**
     * A spacer's size is its interior spacing, because layout() copies mIntSpacingX/mIntSpacingY
     * into its layout width and height.
     */
    public UIElement addSpacer(int spaceX, int spaceY, boolean newLine)
    {
        UIElement newElement = new UIElement(kElementSpacer);
        newElement.mIntSpacingX = spaceX;
        newElement.mIntSpacingY = spaceY;
        newElement.mNewLine = newLine;
        addElement(newElement);
        return newElement;
    }

    /**
     * layout() takes the element's size from the image's width and height.
     */
    public UIElement addImage(BufferedImage image)
    {
        UIElement newElement = new UIElement(kElementImage);
        newElement.mImage = image;
        addElement(newElement);
        return newElement;
    }

    /**
     * A divider wants width, so it stretches over whatever space is left on its line. It lays out
     * with height 0 and is drawn as a horizontal line inset by mExtSpacingX on each side, here 0.
     */
    public UIElement addDivider(Color color)
    {
        UIElement newElement = new UIElement(kElementDivider);
        newElement.mExtSpacingX = 0;
        newElement.mColor = color;
        newElement.mWantsWidth = true;
        addElement(newElement);
        return newElement;
    }

     /**
      * Same as the other addDivider, but the line is inset by extSpacingX at each end.
      */
     public UIElement addDivider(Color color, int extSpacingX)
    {
        UIElement newElement = new UIElement(kElementDivider);
        newElement.mColor = color;
        newElement.mExtSpacingX = extSpacingX;
        newElement.mWantsWidth = true;
        addElement(newElement);
        return newElement;
    }

    /**
     * A null font or color keeps the defaults; addElement then falls back to the window's default
     * font.
     */
    public UIElement addText(String text)
    {
        return addText(text, null, null);
    }

    public UIElement addText(String text, Font font)
    {
        return addText(text, font, null);
    }

    /**
     * Wraps the text in a new ColoredString; a null font or color keeps the element's defaults.
     */
    public UIElement addText(String text, Font font, Color color)
    {
        UIElement newElement = new UIElement(kElementText);
        newElement.mColoredString = new ColoredString(text);
        if (font != null) newElement.mFont = font;
        if (color != null) newElement.mColor = color;
        addElement(newElement);
        return newElement;
    }

    public UIElement addText(ColoredString text)
    {
        return addText(text, null, null);
    }

    public UIElement addText(ColoredString text, Font font)
    {
        return addText(text, font, null);
    }

    /**
     * Stores the given ColoredString object itself, so later changes to that object show up in
     * this element.
     */
    public UIElement addText(ColoredString text, Font font, Color color)
    {
        UIElement newElement = new UIElement(kElementText);
        newElement.mColoredString = text;
        if (font != null) newElement.mFont = font;
        if (color != null) newElement.mColor = color;
        addElement(newElement);
        return newElement;
    }

    public UIElement addTextInput()
    {
        return addTextInput(null, null, null, 0);
    }

    public UIElement addTextInput(String text)
    {
        return addTextInput(text, null, null, 0);
    }

    /**
     * A null text keeps the empty string set by the constructor, and a maxLength of 0 or less
     * keeps the default of 16 characters.
     */
    public UIElement addTextInput(String text, Font  font, Color color, int maxLength)
    {
        UIElement newElement = new UIElement(kElementTextInput);
        if (text != null) newElement.mColoredString = new ColoredString(text);
        if (font != null) newElement.mFont = font;
        if (color != null) newElement.mColor = color;
        if (maxLength > 0) newElement.mMaxTextInputLength = maxLength;
        addElement(newElement);
        return(newElement);
    }

    /**
     * Delegates with null font and color and button index 0.
     */
    public UIElement addButton(String text, int buttonID)
    {
        return addButton(text, null, null, buttonID, 0);
    }

    public UIElement addButton(String text, int buttonID, int buttonIndex)
    {
        return addButton(text, null, null, buttonID, buttonIndex);
    }

    public UIElement addButton(String text, Font font, Color color, int buttonID)
    {
        return addButton(text, font, color, buttonID, 0);
    }

    public UIElement addButton(String text, Font font, Color color, int buttonID, int buttonIndex)
    {
        UIElement newElement = generateButton(text, font, color, buttonID, buttonIndex);
        addElement(newElement);
        return newElement;
    }

    /**
     * Builds a button without attaching it, so the caller must add it to a tree; its font only
     * falls back to the window default once it is attached to an element that has a window. The
     * label is the button's only child, a text element, which is what firstTextChild and
     * setButtonText later find.
     */
    public UIElement generateButton(String text, Font font, Color color, int buttonID, int buttonIndex)
    {
        UIElement newElement = new UIElement(kElementButton);
        newElement.setGradient(Q.kDarkWhite);
        newElement.mButtonID = buttonID;
        newElement.mButtonIndex = buttonIndex;
        UIElement subElement = new UIElement(kElementText);
        subElement.mColoredString = new ColoredString(text);
        if (font != null) subElement.mFont = font;
        if (color != null) subElement.mColor = color;
        newElement.addElement(subElement);
        return newElement;
    }

    /**
     * Image-only button with 1 pixel of padding and no gradient background; the image child sets
     * its size.
     */
    public UIElement addButton(BufferedImage image, int buttonID, int buttonIndex)
    {
        UIElement newElement = new UIElement(kElementButton);
        newElement.mButtonID = buttonID;
        newElement.mButtonIndex = buttonIndex;
        newElement.mExtSpacingX = 1;
        newElement.mExtSpacingY = 1;
        UIElement subElement = new UIElement(kElementImage);
        subElement.mImage = image;
        newElement.addElement(subElement);
         addElement(newElement);
        return newElement;
    }

    /**
     * Lays out image, 5-pixel spacer, text, then 3-pixel spacer on a single line: every child has
     * mNewLine false and mIntSpacingX is 0, so the spacers alone set the gaps.
     */
    public UIElement addButton(BufferedImage image, String text, Font font, Color color, int buttonID, int buttonIndex)
    {
        UIElement newElement = new UIElement(kElementButton);
        newElement.mButtonID = buttonID;
        newElement.mButtonIndex = buttonIndex;
        newElement.mExtSpacingX = 2;
        newElement.mExtSpacingY = 2;
        newElement.mIntSpacingX = 0;
        UIElement subElement = new UIElement(kElementImage);
        subElement.mImage = image;
        subElement.mNewLine = false;
        newElement.addElement(subElement);
        newElement.addSpacer(5, 1, false);
        subElement = new UIElement(kElementText);
        subElement.mColoredString = new ColoredString(text);
        subElement.mNewLine = false;
        if (font != null) subElement.mFont = font;
        if (color != null) subElement.mColor = color;
        newElement.addElement(subElement);
        newElement.addSpacer(3, 1, false);
        addElement(newElement);
        return newElement;
    }

    /**
     * Requires a direct text child, because firstTextChild returns null otherwise and the
     * assignment would throw a NullPointerException.
     */
    public void setButtonText(ColoredString string)
    {
        UIElement first = firstTextChild();
        first.mColoredString = string;
    }

    /**
     * Same requirement as the ColoredString version: the button needs a direct text child.
     */
    public void setButtonText(String string)
    {
        firstTextChild().mColoredString = new ColoredString(string);
    }

    /**
     * Sets the ID after the call because the three-argument form does not take one.
     */
    public UIElement addOptionsButton(String options[], int buttonID)
    {
        UIElement newOptions = addOptionsButton(options, null, null);
        newOptions.mButtonID = buttonID;
        return newOptions;
    }

    public UIElement addOptionsButton(String options[], int buttonID, int buttonIndex)
    {
        UIElement newOptions = addOptionsButton(options, null, null);
        newOptions.mButtonID = buttonID;
        newOptions.mButtonIndex = buttonIndex;
        return newOptions;
    }

    public UIElement addOptionsButton(String options[], int buttonID, Font font)
    {
        UIElement newOptions = addOptionsButton(options, font, null);
        newOptions.mButtonID = buttonID;
        return newOptions;
    }

    public UIElement addOptionsButton(String options[])
    {
        return addOptionsButton(options, null, null);
    }

    public UIElement addOptionsButton(String options[], Font font, Color color)
    {
        UIElement newOptions = generateOptionsButton(options, font, color);
        addElement(newOptions);
        return newOptions;
    }

    /**
     * Creates one text child per option, wrapped as "<  option  >". All options stay children, but
     * only the one at mCurrentOption is drawn; layout() sizes the button to the widest and tallest
     * option, so switching options does not change its size.
     */
    public UIElement generateOptionsButton(String options[], Font font, Color color)
    {
        UIElement newOptions = new UIElement(kElementOptionsButton);
        newOptions.setGradient(Q.kDarkWhite);
        String optionArray[] = options;
        int optionCount = optionArray.length;
        for (int optionIndex = 0; optionIndex < optionCount; optionIndex++) {
            String string = optionArray[optionIndex];
            UIElement newElement = new UIElement(kElementText);
            newElement.mColoredString = new ColoredString((new StringBuilder()).append("<  ").append(string).append("  >").toString());
            if (font != null) newElement.mFont = font;
            if (color != null) newElement.mColor = color;
            newOptions.addElement(newElement);
        }

        return newOptions;
    }

    /**
     * Replaces the children with new option texts through addElement, so they get the window and
     * font. mCurrentOption is left as it was; drawElement and updateKeyTraversalRecurse compare it
     * with the child count before using it.
     */
    public void setOptions(String options[], Font font, Color color)
    {
        mChildren.clear();
        String optionArray[] = options;
        int optionCount = optionArray.length;
        for (int optionIndex = 0; optionIndex < optionCount; optionIndex++) {
            String string = optionArray[optionIndex];
            UIElement newElement = new UIElement(kElementText);
            newElement.mColoredString = new ColoredString((new StringBuilder()).append("<  ").append(string).append("  >").toString());
            if (font != null) newElement.mFont = font;
            if (color != null) newElement.mColor = color;
            addElement(newElement);
        }

    }

    /**
     * Clearing the second color makes drawElement use a solid fill instead of a gradient.
     */
    public void setBackground(Color color)
    {
        mBackgroundColor = color;
        mBackgroundColor2 = null;
    }

    public void setGradient(Color color)
    {
        setGradient(color, false);
    }

    /**
     * The given color is darkened twice for one end and black is used for the other;
     * colorIsAtBottom chooses which end gets the color.
     */
    public void setGradient(Color color, boolean colorIsAtBottom)
    {
        if (colorIsAtBottom) {
            mBackgroundColor = Color.black;
            mBackgroundColor2 = color.darker().darker();
        } else {
            mBackgroundColor = color.darker().darker();
            mBackgroundColor2 = Color.black;
        }
    }

    /**
     * Shifts by a relative offset and carries the whole subtree along. An element with mDontMove
     * stops the shift for itself and all its descendants.
     */
    public void moveRectangle(int diffX, int diffY)
    {
        if (mDontMove)
            return;
        mRectangle.x += diffX;
        mRectangle.y += diffY;
        for (Iterator iterator = mChildren.iterator(); iterator.hasNext();) {
            UIElement e = (UIElement)iterator.next();
            e.moveRectangle(diffX, diffY);
        }

    }

    /**
     * Fills two parallel vectors, so index i of outShortcutKeys is the key for element i of
     * outShortcutButtons. The walk is depth-first with the parent before its children; a key of 0
     * means no shortcut, and only interactive types are collected.
     */
    public void updateShortcutKeysRecurse(Vector<Integer> outShortcutKeys, Vector<UIElement> outShortcutButtons)
    {
        if (mShortcutKey != 0
          && (mElementType == kElementButton
          || mElementType == kElementOptionsButton
          || mElementType == kElementTextInput)) {
            outShortcutKeys.add(new Integer(mShortcutKey));
            outShortcutButtons.add(this);
        }
        for (Iterator iterator = mChildren.iterator(); iterator.hasNext();) {
            UIElement child = (UIElement)iterator.next();
            child.updateShortcutKeysRecurse(outShortcutKeys, outShortcutButtons);
        }
    }

    /**
     * Collects interactive elements depth-first, parent before children, which gives the order for
     * keyboard traversal. An options button recurses only into its current option, and hidden or
     * skipped elements are not filtered out here.
     */
    public void updateKeyTraversalRecurse(Vector<UIElement> outTraversals) {
        if ((mElementType == kElementButton)
          || (mElementType == kElementOptionsButton)
          || (mElementType == kElementTextInput)) {
            outTraversals.add(this);
        }
        if (mElementType == kElementOptionsButton) {
            if (mCurrentOption < mChildren.size()) {
                UIElement child = mChildren.elementAt(mCurrentOption);
                child.updateKeyTraversalRecurse(outTraversals);
            }
        } else {
            for (Iterator iterator = mChildren.iterator(); iterator.hasNext();) {
                UIElement child = (UIElement)iterator.next();
                child.updateKeyTraversalRecurse(outTraversals);
            }

        }
    }

    /**
     * Children are visited before the parent is added, so nested scrollables come before the ones
     * that contain them.
     */
    public void updateScrollablesListRecurse(Vector<UIElement> outScrollablesList)
    {
        for (Iterator iterator = mChildren.iterator(); iterator.hasNext();) {
            UIElement child = (UIElement)iterator.next();
            child.updateScrollablesListRecurse(outScrollablesList);
        }

        if (mScrollMax > 0 || mScrollable)
            outScrollablesList.add(this);
    }

    /**
     * Relative scroll, clamped to 0..mScrollMax, and children move only by the amount actually
     * applied. For example, at 90 of 100 an arrow of +15 clamps to 100 and the children move up by
     * 10; at the limit nothing moves.
     */
    public void scroll(int arrow) {
        int oldCurrent = mScrollCurrent;
        mScrollCurrent += arrow;
        if (mScrollCurrent < 0)
            mScrollCurrent = 0;
        if (mScrollCurrent > mScrollMax)
            mScrollCurrent = mScrollMax;
        if (mScrollCurrent != oldCurrent)
            scrollChange(mScrollCurrent - oldCurrent);
    }

    /**
     * Absolute version of scroll with the same clamping and the same move by the difference.
     */
    public void scrollTo(int scrollTo) {
        int oldCurrent = mScrollCurrent;
        mScrollCurrent = scrollTo;
        if (mScrollCurrent < 0)
            mScrollCurrent = 0;
        if (mScrollCurrent > mScrollMax)
            mScrollCurrent = mScrollMax;
        if (mScrollCurrent != oldCurrent)
            scrollChange(mScrollCurrent - oldCurrent);
    }

    /**
     * Moves the children, not this element, so the visible window stays in place while its content
     * slides; a positive delta moves content up. Children with mDontMove stay fixed.
     */
    public void scrollChange(int scrollDelta) {
        for (Iterator iterator = mChildren.iterator(); iterator.hasNext();) {
            UIElement element = (UIElement)iterator.next();
            element.moveRectangle(0, -scrollDelta);
        }

    }

    /**
     * The track starts below the up-arrow button.
     */
    public int getScrollBarY()
    {
        return mRectangle.y + kScrollBarButtonSize;
    }

    /**
     * The track height is the element's height minus the up and down buttons.
     */
    public int getScrollBarHeight()
    {
        return mRectangle.height - kScrollBarButtonSize * 2;
    }

    /**
     * The thumb is as large a share of the track as the visible height is of the total content
     * height. For example, height 200 and mScrollMax 300 give a track of 176 and a thumb of
     * 176*200/500 = 70.
     */
    public int getScrollBoxHeight()
    {
        int availableHeight = getScrollBarHeight();
        return (availableHeight * mRectangle.height) / (mRectangle.height + mScrollMax);
    }

    /**
     * Places the thumb by the fraction mScrollCurrent/mScrollMax of the free track, so mScrollMax
     * must be nonzero; drawElement only calls it when it is positive. With track 176, thumb 70 and
     * 150 of 300 scrolled, the thumb sits 106*150/300 = 53 pixels down, plus 1.
     */
    public int getScrollBoxY()
    {
        int scrollBarY = getScrollBarY();
        int scrollBarHeight = getScrollBarHeight();
        int scrollBoxHeight = getScrollBoxHeight();
        int innerHeight = scrollBarHeight - scrollBoxHeight;
        int scrollBoxDY = (innerHeight * mScrollCurrent) / mScrollMax;
        return scrollBarY + scrollBoxDY + 1;
    }

    /**
     * Returns the deepest interactive element under the point. Children are tried before the
     * element itself and the first match in list order wins. A point outside an element's
     * rectangle rules out its whole subtree, and mHidden and mSkipped are checked only on the
     * candidate itself, not on its ancestors.
     */
    public UIElement findContainingButton(Point point)
    {
        if (!mRectangle.contains(point))
            return null;
        for (Iterator iterator = mChildren.iterator(); iterator.hasNext();) {
            UIElement child = (UIElement)iterator.next();
            UIElement result = child.findContainingButton(point);
            if (result != null)
                return result;
        }

        if ((mElementType == kElementButton
          || (mElementType == kElementOptionsButton)
          || (mElementType == kElementTextInput))
          && !mHidden && !mSkipped)
            return this;
        else
            return null;
    }

    /**
     * Same deepest-first search as findContainingButton, but it matches on mAltClickable instead
     * of element type.
     */
    public UIElement findContainingAltClickableElement(Point point)
    {
        if (!mRectangle.contains(point))
            return null;
        for (Iterator iterator = mChildren.iterator(); iterator.hasNext();) {
            UIElement child = (UIElement)iterator.next();
            UIElement result = child.findContainingAltClickableElement(point);
            if (result != null)
                return result;
        }

        if (mAltClickable && !mHidden && !mSkipped)
            return this;
        else
            return null;
    }

    /**
     * Only states 2 and 6 count as disabled; the grayed states 3 and 7 and the half-enabled states
     * do not.
     */
    public boolean buttonDisabled()
    {
        return (mButtonState == 2) || (mButtonState == 6);
    }

    /**
     * Stores the full state and splits it into its on half and enabled half, so that later calls
     * to setButtonStateOn or setButtonStateEnabled can change one half and keep the other.
     */
    public void setButtonState(int newState)
    {
        mButtonState = newState;
        switch (mButtonState) {
            case 0:
                mButtonStateOn = 0;
                mButtonStateEnabled = 0;
                break;

            case 1:
                mButtonStateOn = 0;
                mButtonStateEnabled = 1;
                break;

            case 2:
                mButtonStateOn = 0;
                mButtonStateEnabled = 2;
                break;

            case 3:
                mButtonStateOn = 0;
                mButtonStateEnabled = 3;
                break;

            case 4:
                mButtonStateOn = 4;
                mButtonStateEnabled = 0;
                break;

            case 5:
                mButtonStateOn = 4;
                mButtonStateEnabled = 1;
                break;

            case 6:
                mButtonStateOn = 4;
                mButtonStateEnabled = 2;
                break;

            case 7:
                mButtonStateOn = 4;
                mButtonStateEnabled = 3;
                break;

            case 8:
                mButtonStateOn = 0;
                mButtonStateEnabled = 8;
                break;

            case 9:
                mButtonStateOn = 4;
                mButtonStateEnabled = 8;
                break;
        }
    }

    /**
     * Takes a full state value and keeps only its on half, then recombines it with the stored
     * enabled half. For example, passing 5 sets mButtonStateOn to 4, and with an enabled half of 2
     * the result is state 6. Values outside 0..9 leave the on half as it was.
     */
    public void setButtonStateOn(int on)
    {
        switch (on) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 8:
                mButtonStateOn = 0;
                break;

            case 9:
            case 4:
            case 5:
            case 6:
            case 7:
                mButtonStateOn = 4;
                break;
        }
        updateButtonState();
    }

    /**
     * Takes a full state value and keeps only its enabled half. For example, passing 6 sets
     * mButtonStateEnabled to 2; if the on half is 0 the result is state 2. Values outside 0..9
     * leave the enabled half as it was.
     */
    public void setButtonStateEnabled(int enabled)
    {
        switch (enabled) {
            case 0:
            case 4:
                mButtonStateEnabled = 0;
                break;

            case 1:
            case 5:
                mButtonStateEnabled = 1;
                break;

            case 2:
            case 6:
                mButtonStateEnabled = 2;
                break;

            case 3:
            case 7:
                mButtonStateEnabled = 3;
                break;

            case 8:
            case 9:
                mButtonStateEnabled = 8;
                break;
        }
        updateButtonState();
    }

    /**
     * Rebuilds mButtonState from the two halves: off gives 0..3 or 8, on gives 4..7 or 9. An
     * unknown combination leaves mButtonState as it was.
     */
    public void updateButtonState() {
        switch (mButtonStateOn) {
            case 0:
                switch (mButtonStateEnabled) {
                    case 0:
                        mButtonState = 0;
                        break;

                    case 1:
                        mButtonState = 1;
                        break;

                    case 2:
                        mButtonState = 2;
                        break;

                    case 3:
                        mButtonState = 3;
                        break;

                    case 8:
                        mButtonState = 8;
                        break;
                }
                break;

            case 4:
                switch (mButtonStateEnabled) {
                    case 0:
                        mButtonState = 4;
                        break;

                    case 1:
                        mButtonState = 5;
                        break;

                    case 2:
                        mButtonState = 6;
                        break;

                    case 3:
                        mButtonState = 7;
                        break;

                    case 8:
                        mButtonState = 9;
                        break;
                }
                break;
        }
    }

    /**
     * Wraps around once rather than by modulo: with 3 options, 2 plus 1 goes to 0 and 0 minus 1
     * goes to 2, but any overshoot lands on the first or last option (0 plus 5 becomes 0, 0 minus
     * 4 becomes 2). It needs at least one child.
     */
    public void changeOption(int delta)
    {
        mCurrentOption += delta;
        if (mCurrentOption < 0)
            mCurrentOption = mChildren.size() - 1;
        else
        if (mCurrentOption >= mChildren.size())
            mCurrentOption = 0;
        UIElement optionElement = mChildren.get(mCurrentOption);
    }

    /**
     * Paints in a fixed order: scroll frame and clip, background, outline, content, state
     * highlight, then the scrollbar after the clip is restored. Hidden or skipped elements return
     * early, which also hides their subtree.
     */
    public void drawElement()
    {
        if (mHidden || mSkipped)
            return;
        Shape oldShape = null;
        // The clip is 1 pixel inside the white frame, so scrolled children cannot paint over the
        // frame.
        if (mScrollMax > 0) {
            Q.mGraphics.setColor(Color.WHITE);
            Q.mGraphics.drawRect(mRectangle.x, mRectangle.y, mRectangle.width - 1, mRectangle.height - 1);
            oldShape = Q.mGraphics.getClip();
            Q.mGraphics.clipRect(mRectangle.x + 1, mRectangle.y + 1, mRectangle.width - 2, mRectangle.height - 2);
        }
        if (mBackgroundColor != null) {
            if (mBackgroundColor2 != null) {
                Paint oldPaint = Q.mGraphics.getPaint();
                // Both x coordinates are 0, so the gradient runs only vertically, from the
                // element's top to its bottom.
                GradientPaint gp = new GradientPaint(0.0F, mRectangle.y, mBackgroundColor, 0.0F, mRectangle.y + mRectangle.height, mBackgroundColor2);
                Q.mGraphics.setPaint(gp);
                Q.mGraphics.fillRect(mRectangle.x, mRectangle.y, mRectangle.width, mRectangle.height);
                Q.mGraphics.setPaint(oldPaint);
            } else {
                Q.mGraphics.setColor(mBackgroundColor);
                Q.mGraphics.fillRect(mRectangle.x, mRectangle.y, mRectangle.width, mRectangle.height);
            }
        }
        // The outline is drawn before the content and the highlight afterwards, so the highlight
        // covers both.
        switch (mElementType) {
            case kElementButton:
            case kElementOptionsButton:
            case kElementTextInput:
                drawButtonOutline();
                break;
            default:
                break;
        }
        // Containers draw all their children, whose positions scrollChange has already shifted;
        // text and images instead offset themselves by their own mScrollCurrent.
        switch (mElementType) {
            case kElementWindow:
            case kElementGroup:
            case kElementButton:
                Iterator iterator = mChildren.iterator();
                while (iterator.hasNext()) {
                    UIElement e = (UIElement)iterator.next();
                    e.drawElement();
                }
                break;

            case kElementText:
                drawText(mScrollCurrent);
                break;

            case kElementImage:
                if (mImage != null)
                    Draw.drawImage(mImage, mRectangle.x, mRectangle.y - mScrollCurrent);
                break;

            case kElementSpacer:
                break;

            case kElementDivider:
                // The line is drawn only if the element is wider than the two insets together.
                if (mRectangle.width > mExtSpacingX * 2) {
                    Q.mGraphics.setColor(mColor);
                    Q.mGraphics.drawLine(mRectangle.x + mExtSpacingX, mRectangle.y, (mRectangle.x + mRectangle.width) - mExtSpacingX, mRectangle.y);
                }
                break;

            case kElementOptionsButton:
                // Only the current option is drawn, and an out-of-range index draws nothing.
                if (mCurrentOption < mChildren.size()) {
                    UIElement optionElement = mChildren.elementAt(mCurrentOption);
                    optionElement.drawElement();
                }
                break;

            case kElementTextInput:
                drawTextInput();
                break;
        }
        switch (mElementType) {
            case kElementButton:
            case kElementOptionsButton:
            case kElementTextInput:
                maybeDrawButtonHighlight();
                break;
        }
        if (mScrollMax > 0) {
            // The old clip comes back first so the scrollbar can be drawn at the right edge,
            // outside the inset content clip.
            Q.mGraphics.setClip(oldShape);
            int scrollbarX = (mRectangle.x + mRectangle.width) - kScrollBarWidth;
            Q.mGraphics.setColor(Color.GRAY);
            Q.mGraphics.fillRect(scrollbarX, mRectangle.y, kScrollBarWidth, mRectangle.height + 1);
            Draw.drawImage(Q.mGame.mArrowUpImage, scrollbarX, mRectangle.y, 0.0F);
            // the down arrow is the up arrow rotated by half a turn
            Draw.drawImage(Q.mGame.mArrowUpImage, scrollbarX, (mRectangle.y + mRectangle.height) - kScrollBarButtonSize, 3.1415927F);
            int totalHeight = getScrollBarHeight();
            int boxHeight = getScrollBoxHeight();
            int boxY = getScrollBoxY();
            Q.mGraphics.setColor(Color.WHITE);
            // The thumb is inset 1 pixel on each side and shortened by 2 pixels, so the gray track
            // shows around it.
            Q.mGraphics.fillRect(scrollbarX + 1, boxY, kScrollBarWidth - 2, boxHeight - 2);
        }
    }

    /**
     * Needs mWindow to be set, since it reads the window's active text input and selection. The
     * outline color is chosen in order of priority: the color for the button state, then red for
     * the active text input, then mButtonOutlineColor if set.
     */
    public void drawButtonOutline()
    {
        Color outlineColor = null;
        boolean observed = false;
        switch (mButtonState) {
            case 0:
                outlineColor = Color.WHITE;
                observed = false;
                break;
            case 1:
                outlineColor = Color.GRAY;
                observed = false;
                break;
            case 2:
                outlineColor = Color.DARK_GRAY;
                observed = false;
                break;
            case 3:
                outlineColor = Color.DARK_GRAY;
                observed = false;
                break;
            case 4:
                outlineColor = Color.WHITE;
                observed = true;
                break;
            case 5:
                outlineColor = Color.GRAY;
                observed = true;
                break;
            case 6:
                outlineColor = Color.DARK_GRAY;
                observed = true;
                break;
            case 7:
                outlineColor = Color.DARK_GRAY;
                observed = true;
                break;
            case 8:
                outlineColor = Color.RED;
                observed = false;
                break;
            case 9:
                outlineColor = Color.RED;
                observed = true;
                break;
        }
        if (mWindow.mActiveTextInput == this)
            outlineColor = Color.RED;
        if (mButtonOutlineColor != null)
            outlineColor = mButtonOutlineColor;
        Q.mGraphics.setColor(outlineColor);
        Q.mGraphics.drawRect(mRectangle.x, mRectangle.y, mRectangle.width - 1, mRectangle.height - 1);
        if (mButtonAltOutlineColors != null) {
            // The dark alternate color is the default; the light one is used when
            // Main.getColorMaxComponent of the outline is below 192.
            Color altoutlineColor = mButtonAltOutlineColors[kAltOutlineDark];
            if (Main.getColorMaxComponent(outlineColor) < 192)
                altoutlineColor = altoutlineColor = mButtonAltOutlineColors[kAltOutlineLight];
            // The dashed pattern is 2 pixels drawn and 6 skipped over the solid outline, copying
            // the rest of the current stroke. If the current stroke is not a BasicStroke the cast
            // throws before setStroke, the exception is swallowed, and only the dashes are left
            // out.
            try {
                Q.mGraphics.setColor(altoutlineColor);
                BasicStroke oldStroke = (BasicStroke)Q.mGraphics.getStroke();
                Q.mGraphics.setStroke(new BasicStroke(oldStroke.getLineWidth(), oldStroke.getEndCap(),  oldStroke.getLineJoin(), oldStroke.getMiterLimit(), new float[] { 2.0F, 6F }, 0.0F));
                Q.mGraphics.drawRect(mRectangle.x, mRectangle.y, mRectangle.width - 1, mRectangle.height - 1);
                Q.mGraphics.setStroke(oldStroke);
            } catch (Exception exc) { }
        }
        // For example, with width 50 and mButtonOutlineSpace 2, black rings are drawn at x+1 with
        // width 47 and at x+2 with width 45.
        if (mButtonOutlineSpace > 0) {
            for (int insidePush = 1; insidePush <= mButtonOutlineSpace; insidePush++) {
                Q.mGraphics.setColor(Color.BLACK);
                Q.mGraphics.drawRect(mRectangle.x + insidePush, mRectangle.y + insidePush, (mRectangle.width - 1) - insidePush * 2, (mRectangle.height - 1) - insidePush * 2);
            }
        }
        // The active text input already shows a red outline, so it gets no yellow selection
        // brackets.
        if (mWindow.mSelected == this && mWindow.mActiveTextInput != this) {
            Q.mGraphics.setColor(Color.YELLOW);
            Draw.drawBrackets(mRectangle.x, mRectangle.y, mRectangle.width, mRectangle.height);
        }
    }

    /**
     * Gives the same color drawButtonOutline would draw, using the same priority of override
     * color, then active input, then state table, so the two must be changed together.
     */
    public Color getButtonOutlineColor()
    {
        if (mButtonOutlineColor != null)
            return mButtonOutlineColor;
        if (mWindow.mActiveTextInput == this)
            return Color.RED;
        Color outlineColor = null;
        switch (mButtonState) {
            case 0:
                outlineColor = Color.WHITE;
                break;

            case 1:
                outlineColor = Color.GRAY;
                break;

            case 2:
                outlineColor = Color.DARK_GRAY;
                break;

            case 3:
                outlineColor = Color.DARK_GRAY;
                break;

            case 4:
                outlineColor = Color.WHITE;
                break;

            case 5:
                outlineColor = Color.GRAY;
                break;

            case 6:
                outlineColor = Color.DARK_GRAY;
                break;

            case 7:
                outlineColor = Color.DARK_GRAY;
                break;

            case 8:
                outlineColor = Color.RED;
                break;

            case 9:
                outlineColor = Color.RED;
                break;
        }
        return outlineColor;
    }

    /**
     * The on states (4 to 7 and 9) are filled with Q.kColorDescribed; otherwise the hovered
     * element is filled with Q.kColorHovered, so the on state takes precedence over hover.
     */
    public void maybeDrawButtonHighlight()
    {
        boolean observed = false;
        switch (mButtonState) {
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
                observed = true;
                break;
        }
        if (observed) {
            Q.mGraphics.setColor(Q.kColorDescribed);
            Q.mGraphics.fillRect(mRectangle.x, mRectangle.y, mRectangle.width, mRectangle.height);
        } else
        if (mWindow.mHovered == this) {
            Q.mGraphics.setColor(Q.kColorHovered);
            Q.mGraphics.fillRect(mRectangle.x, mRectangle.y, mRectangle.width, mRectangle.height);
        }
    }

    /**
     * Draws the lines that layoutTextActual produced, shifted up by scroll, stepping down by the
     * font height plus mIntSpacingY per line. The x anchor is the middle for center and both
     * justify modes, the right edge for right alignment and the left edge otherwise, and mAlignX
     * is passed on so Draw.drawColoredString can place text against that anchor.
     */
    public void drawText(int scroll)
    {
        int posY = mRectangle.y - scroll;
        Q.mGraphics.setFont(mFont);
        Q.mGraphics.setColor(mColor);
        FontMetrics fontMetrics = Q.mGraphics.getFontMetrics();
        int lineSpacingY = fontMetrics.getHeight();
        // Before the first layout there are no lines, so nothing is drawn.
        if (mLayedOutText == null)
            return;
        ColoredString line;
        for (Iterator iterator = mLayedOutText.iterator(); iterator.hasNext(); posY += lineSpacingY + mIntSpacingY)
        {
            line = (ColoredString)iterator.next();
            int posX = mRectangle.x;
            int width = mRectangle.width;
            switch (mAlignX) {
                case kAlignCenterX:
                case kAlignJustifyX:
                case kAlignJustifyEdgesX:
                    posX += width / 2;
                    break;
                case kAlignRight:
                    posX += width;
            }
            Draw.drawColoredString(line, posX, posY, mAlignX);
        }

    }

    /**
     * Uses the width of "w" as a fixed step for every character, which matches the width layout()
     * reserves. The text is drawn at the padded origin and one underscore per allowed character is
     * drawn 2 pixels lower.
     */
    public void drawTextInput()
    {
        Q.mGraphics.setFont(mFont);
        Q.mGraphics.setColor(mColor);
        int posX = mRectangle.x + mExtSpacingX;
        int posY = mRectangle.y + mExtSpacingY;
        int spacing = Q.mGraphics.getFontMetrics().stringWidth("w");
        Draw.drawColoredStringMonospaced(mColoredString, posX, posY, 0, spacing);
        String underscoreString = "";
        for (int index = 0; index < mMaxTextInputLength; index++) {
            underscoreString += "_";
        }

        int textInputCursor = mWindow.mTextInputCursor;
        // With mMaxTextInputLength 16 and cursor 3, this draws 3 underscores, a red one, then
        // substring(4) gives the other 12. When the cursor is at the maximum, the plain row is
        // drawn without a red underscore.
        if ((this == mWindow.mActiveTextInput)
          && (textInputCursor < mMaxTextInputLength)) {
            String stringBefore = underscoreString.substring(0, textInputCursor);
            String stringAfter = underscoreString.substring(textInputCursor + 1);
            Draw.drawStringMonospaced(stringBefore, posX, posY + 2, 0, spacing);
            posX += spacing * stringBefore.length();
            Q.mGraphics.setColor(Color.RED);
            Draw.drawStringMonospaced("_", posX, posY + 2, 0, spacing);
            posX += spacing;
            Q.mGraphics.setColor(mColor);
            Draw.drawStringMonospaced(stringAfter, posX, posY + 2, 0, spacing);
        } else {
            Draw.drawStringMonospaced(underscoreString, posX, posY + 2, 0, spacing);
        }

    }

    /**
     * Collects mWantsHeight elements depth-first, skipping the subtrees of children that are
     * mDontMove or mDontResize. Under a split-screen parent it stops after the first child it
     * takes, because changeHeight applies one child's height change to all its siblings.
     */
    public Vector<UIElement> findDescendantsThatWantHeight() {
        Vector list = new Vector();
        for (Iterator iterator = mChildren.iterator(); iterator.hasNext();) {
            UIElement child = (UIElement)iterator.next();
            if (!child.mDontMove && !child.mDontResize)
            {
                if (child.mWantsHeight)
                    list.add(child);
                Vector childList = child.findDescendantsThatWantHeight();
                list.addAll(childList);
                if (mSplitScreenX)
                    break;
            }
        }

        return list;
    }

    /**
     * Same search as findDescendantsThatWantHeight, but for mWantsWidth, and it does not stop
     * early in split-screen parents.
     */
    public Vector<UIElement> findDescendantsThatWantWidth()
    {
        Vector list = new Vector();
        for (Iterator iterator = mChildren.iterator(); iterator.hasNext();) {
            UIElement child = (UIElement)iterator.next();
            if (!child.mDontMove && !child.mDontResize) {
                if (child.mWantsWidth)
                    list.add(child);
                Vector childList = child.findDescendantsThatWantWidth();
                list.addAll(childList);
            }
        }

        return list;
    }

    /**
     * Collects mScrollable descendants depth-first. Normally it skips mDontMove subtrees and
     * explores only the first child it takes of a split-screen parent; reallyFindAll drops both
     * limits.
     */
    public Vector<UIElement> findScrollableDescendants(boolean reallyFindAll) {
        Vector list = new Vector();
        for (Iterator iterator = mChildren.iterator(); iterator.hasNext();) {
            UIElement child = (UIElement)iterator.next();
            if (!child.mDontMove || reallyFindAll) {
                if (child.mScrollable)
                    list.add(child);
                Vector childList = child.findScrollableDescendants(reallyFindAll);
                list.addAll(childList);
                if (mSplitScreenX && !reallyFindAll)
                    break;
            }
        }

        return list;
    }

    /**
     * Returns the nearest scrollable ancestor, not counting this element, or null.
     */
    public UIElement findScrollableAncestor()
    {
        for (UIElement ancestor = mParent; ancestor != null; ancestor = ancestor.mParent)
            if (ancestor.mScrollable)
                return ancestor;

        return null;
    }

    /**
     * Moves the children down by their share of the spare height, according to mAlignY and each
     * child's line from mLineIndexes. With 40 spare pixels over 3 lines, JustifyY moves the lines
     * by 10, 20 and 30 and JustifyEdgesY by 0, 20 and 40. Split-screen children already fill the
     * height and are skipped, but every child is still visited by the recursion.
     */
    public void applyAlignYRecurse()
    {
        int extraSpaceY = mRectangle.height - mLayoutHeight;
        if (extraSpaceY > 0 && !mSplitScreenX) {
            for (int index = 0; index < mChildren.size(); index++) {
                UIElement child = mChildren.elementAt(index);
                if (!child.mDontMove) {
                    int childLineIndex = mLineIndexes[index];
                    int moveY = 0;
                    switch (mAlignY) {
                        case kAlignTop:
                            break;

                        case kAlignBottom:
                            moveY = extraSpaceY;
                            break;

                        case kAlignCenterY:
                            moveY = extraSpaceY / 2;
                            break;

                        case kAlignJustifyY:
                            moveY = (extraSpaceY * (childLineIndex + 1)) / (mNumLines + 1);
                            break;

                        case kAlignJustifyEdgesY:
                            if (mNumLines > 1)
                                moveY = (extraSpaceY * childLineIndex) / (mNumLines - 1);
                            break;
                    }
                    child.moveRectangle(0, moveY);
                }
            }

        }
        for (Iterator iterator = mChildren.iterator(); iterator.hasNext();) {
            UIElement child = (UIElement)iterator.next();
            child.applyAlignYRecurse();
        }

    }

    /**
     * Returns the elements that need their own pass of handleExtraSpaceY: it descends through
     * ordinary children and returns mDontMove children and every child of a split-screen element,
     * since each of those has a separate height budget. Ordinary leaves add nothing.
     */
    public Vector<UIElement> findNeedsHandleExtraSpaceY()
    {
        Vector list = new Vector();
        for (Iterator iterator = mChildren.iterator(); iterator.hasNext();) {
            UIElement child = (UIElement)iterator.next();
            if (!child.mDontMove && !mSplitScreenX) {
                Vector childList = child.findNeedsHandleExtraSpaceY();
                list.addAll(childList);
            } else {
                list.add(child);
            }
        }

        return list;
    }

    /**
     * Applies a height change and pushes it up the tree until originatingElement: it resizes this
     * element (unless mDontResize) and, in a split-screen parent, all its siblings, moves later
     * siblings, and repeats for the parent. The originator's own rectangle is never resized; only
     * its mLayoutHeight changes, which shrinks the spare space it sees. If originatingElement is
     * not an ancestor, the change climbs to the root.
     */
    public void changeHeight(int heightChange, UIElement originatingElement)
    {
        if (!mDontResize)
            mRectangle.height += heightChange;
        UIElement parent = mParent;
        if (parent != null) {
            if (parent.mSplitScreenX) {
                for (Iterator iterator = parent.mChildren.iterator(); iterator.hasNext();)
                {
                    UIElement sibling = (UIElement)iterator.next();
                    if (sibling != this)
                        sibling.mRectangle.height += heightChange;
                }
            }

            parent.moveChildrenAfter(this, heightChange);
            if (parent != originatingElement) {
                parent.changeHeight(heightChange, originatingElement);
                parent.mLayoutHeight += heightChange;
            } else {
                parent.mLayoutHeight += heightChange;
            }
        }
    }

    /**
     * Side-by-side children do not stack, so a split-screen parent moves nothing. Only siblings
     * after the element in list order move, mDontMove ones stay, and an element that is not a
     * child has no effect.
     */
    public void moveChildrenAfter(UIElement element, int changeY)
    {
        if (mSplitScreenX)
            return;
        int elementIndex = mChildren.indexOf(element);
        if (elementIndex >= 0) {
            for (int index = elementIndex + 1; index < mChildren.size(); index++) {
                UIElement child = mChildren.elementAt(index);
                if (!child.mDontMove)
                    child.moveRectangle(0, changeY);
            }

        }
    }

    /**
     * Measures the element into mLayoutWidth/mLayoutHeight according to its type; containers also
     * position their children. Text wraps to the current mRectangle.width, so the caller sets the
     * width before calling. layoutChildren may call layout() on a child several times, so each
     * branch has to give the same result when it runs again.
     */
    public void layout() {
        switch (mElementType) {
            case kElementWindow:
            case kElementGroup:
            case kElementButton:
                layoutChildren();
                break;
            case kElementText:
                layoutText();
                break;
            case kElementImage:
                if (mImage != null && !mDontResize) {
                    mLayoutWidth = mImage.getWidth();
                    mLayoutHeight = mImage.getHeight();
                }
                break;
            case kElementDivider:
                if (!mDontResize) {
                    mLayoutWidth = mRectangle.width;
                    mLayoutHeight = 0;
                }
                break;
            case kElementSpacer:
                if (!mDontResize) {
                    mLayoutWidth = mIntSpacingX;
                    mLayoutHeight = mIntSpacingY;
                }
                break;
            // Every option is laid out in the same inner rectangle, and the button takes the
            // largest width and height of its options plus padding, so its size does not change
            // between options.
            case kElementOptionsButton:
                mLayoutWidth = 0;
                mLayoutHeight = 0;
                Iterator iterator = mChildren.iterator();
                while (iterator.hasNext()) {
                    UIElement child = (UIElement)iterator.next();
                    Rectangle rect = child.mRectangle;
                    rect.x = mRectangle.x + mExtSpacingX;
                    rect.y = mRectangle.y + mExtSpacingY;
                    if (!mDontResize) {
                        rect.width = mRectangle.width - mExtSpacingX * 2;
                        rect.height = mRectangle.height - mExtSpacingY * 2;
                    }
                    child.layout();
                    if (!mDontResize) {
                        if (child.mLayoutWidth > mLayoutWidth)
                            mLayoutWidth = child.mLayoutWidth;
                        if (child.mLayoutHeight > mLayoutHeight)
                            mLayoutHeight = child.mLayoutHeight;
                    }
                }
                if (!mDontResize) {
                    mLayoutWidth += mExtSpacingX * 2;
                    mLayoutHeight += mExtSpacingY * 2;
                }
                break;
            // Height is one font line plus 2 pixels for the underscores drawn below the text;
            // width is mMaxTextInputLength steps of the "w" width. For example, a "w" of 9 pixels,
            // 16 characters and padding 4 give 16*9+8 = 152.
            case kElementTextInput:
                Q.mGraphics.setFont(mFont);
                FontMetrics fontMetrics = Q.mGraphics.getFontMetrics();
                int lineHeight = fontMetrics.getHeight();
                if (!mDontResize) {
                    mLayoutHeight = lineHeight + 2 + mExtSpacingY * 2;
                    mLayoutWidth = mMaxTextInputLength * fontMetrics.stringWidth("w") + mExtSpacingX * 2;
                }
                break;
        }
    }

    /**
     * Keeps whichever string measures wider in this element's font, which must be set before the
     * second call. The first call, or a minimum string with null text, just takes the string.
     */
    public void addMinSizeString(String string)
    {
        if (mMinSizeString == null || mMinSizeString.mString == null) {
            mMinSizeString = new ColoredString(string);
        } else {
            Q.mGraphics.setFont(mFont);
            FontMetrics fontMetrics = Q.mGraphics.getFontMetrics();
            int oldStringWidth = fontMetrics.stringWidth(mMinSizeString.mString);
            int newStringWidth = fontMetrics.stringWidth(string);
            if (newStringWidth > oldStringWidth)
                mMinSizeString = new ColoredString(string);
        }
    }

    /**
     * Runs layoutTextActual twice: first on the minimum string to get a size floor, then on the
     * real text. The real text must come last, because each run replaces mLayedOutText and
     * drawText draws whatever lines remain. A null string returns at once and leaves the earlier
     * layout as it was.
     */
    public void layoutText() {
        if (mColoredString == null || mColoredString.mString == null)
            return;
        int minWidth = 0;
        int minHeight = 0;
        if (mMinSizeString != null && mMinSizeString.mString != null) {
            layoutTextActual(mMinSizeString);
            minWidth = mLayoutWidth;
            minHeight = mLayoutHeight;
        }
        layoutTextActual(mColoredString);
        if (!mDontResize) {
            if (mLayoutWidth < minWidth)
                mLayoutWidth = minWidth;
            if (mLayoutHeight < minHeight)
                mLayoutHeight = minHeight;
        }
    }

    /**
     * Greedy word wrap at mRectangle.width, measuring each character as it goes. A line ends at a
     * newline (which is dropped), otherwise at the last space seen on the line (also dropped, and
     * scanning restarts after it, so the characters after it are measured again), otherwise in
     * mid-word. Whatever follows the last break becomes the final line, which can be empty, for
     * example when the text ends in a newline or is empty.
     */
    public void layoutTextActual(ColoredString coloredString)
    {
        if (coloredString == null || coloredString.mString == null) {
            return;
        }
         mLayedOutText = new Vector();
        int width = mRectangle.width;
        Q.mGraphics.setFont(mFont);
        FontMetrics fontMetrics = Q.mGraphics.getFontMetrics();
        // getWidths covers the first 256 characters. Each character of the string is measured by
        // looking it up in this table, or by the font for characters past it.
        int widths[] = fontMetrics.getWidths();
        int lineHeight = fontMetrics.getHeight();
        char stringChars[] = coloredString.mString.toCharArray();
        int stringIndex = 0;
        int startLine = 0;
        int lastSpaceOnLine = -1;
        int lineWidth = 0;
        do {
            if (stringIndex >= stringChars.length) break;
            int curChar = stringChars[stringIndex];
            if (curChar == 32)
                lastSpaceOnLine = stringIndex;
            // Characters inside the getWidths table are looked up there; others go to
            // fontMetrics.charWidth.
            int charWidth = curChar < widths.length ? widths[curChar] : fontMetrics.charWidth(curChar);
            if (lineWidth + charWidth > width || curChar == 10) {
                // break at a newline, else at the last space, else mid-word
                int endLine;
                if (curChar == 10) {
                    endLine = stringIndex;
                    mLayedOutText.add(coloredString.substring(startLine, endLine));
                    startLine = endLine + 1;
                    stringIndex = endLine + 1;
                } else
                if (lastSpaceOnLine > 0) {
                    endLine = lastSpaceOnLine;
                    mLayedOutText.add(coloredString.substring(startLine, endLine));
                    startLine = endLine + 1;
                    stringIndex = endLine + 1;
                } else {
                    endLine = stringIndex;
                    // If one character is wider than the whole line it is still put on a line of
                    // its own, so every break moves forward and the loop ends.
                    if (endLine == startLine)
                        endLine++;
                    mLayedOutText.add(coloredString.substring(startLine, endLine));
                    startLine = endLine;
                    stringIndex = endLine;
                }
                lineWidth = 0;
                lastSpaceOnLine = -1;
            } else {
                lineWidth += charWidth;
                stringIndex++;
            }
        } while (true);
        ColoredString lastString = coloredString.substring(startLine);
        mLayedOutText.add(lastString);
        // A single line reports its measured width; wrapped text reports the full available width.
        // The height is n lines with n-1 gaps, for example a font height of 15, mIntSpacingY of 2
        // and 3 lines give 2*17+15 = 49.
        if (!mDontResize) {
            if (mLayedOutText.size() <= 1)
                mLayoutWidth = lineWidth;
            else
                mLayoutWidth = mRectangle.width;
            int numLines = mLayedOutText.size();
            if (numLines < mMinLines)
                numLines = mMinLines;
            mLayoutHeight = (numLines - 1) * (lineHeight + mIntSpacingY) + lineHeight;
        }
    }

    /**
     * Appends Object.toString() (class name and hash) after the type label and rectangle so
     * instances can be told apart. Dividers and spacers get no label.
     */
    public String toString() {
        String string = "";
        switch (mElementType) {
            case kElementWindow:
                string += "Window ";
                break;
            case kElementGroup:
                string += "Group ";
                break;
            case kElementText:
                if (mColoredString == null) {
                    string += "Text null";
                    break;
                }
                string += "Text " + mColoredString.mString;
                break;
            case kElementImage:
                string += "Image " + mImage;
                break;
            case kElementButton:
                string += "Button " + mButtonID + ", " + mButtonIndex;
                break;
            case kElementOptionsButton:
                string += "Options Button " + mButtonID + ", " + mButtonIndex;
                break;
            case kElementTextInput:
                if (mColoredString == null) {
                    string += "TextInput null";
                    break;
                }
                string += "TextInput " + mColoredString.mString;
                break;
        }
        string += " " + mRectangle;
        string += super.toString();
        return string;
    }

    /**
     * Leaf types never reserve scrollbar room unless they are scrollable themselves. Containers
     * reserve it when they are scrollable or when, walking up, a scrollable ancestor comes before
     * any split-screen or mDontMove ancestor, which cuts off the search.
     */
    public boolean needSpaceForScrollbar()
    {
        if (mScrollable)
            return true;
        switch (mElementType) {
            case kElementText:
            case kElementImage:
            case kElementButton:
            case kElementOptionsButton:
            case kElementTextInput:
            case kElementDivider:
            case kElementSpacer:
                return false;

            default:
                UIElement ancestor = mParent;
                while (ancestor != null) 
                    if (ancestor.mScrollable)
                        return true;
                    else
                    if (ancestor.mSplitScreenX)
                        return false;
                    else
                    if (ancestor.mDontMove)
                        return false;
                    else
                        ancestor = ancestor.mParent;
                break;
        }
        return false;
    }

    public void layoutChildren()
    {
        // Movable children are reset to this element's origin, so every later moveRectangle offset
        // is relative to it; moveRectangle takes their subtrees along.
        for (Iterator iterator = mChildren.iterator(); iterator.hasNext();) {
            UIElement child = (UIElement)iterator.next();
            if (child == null) {
                int x = 15;
            }
            if (!child.mDontMove) {
                child.mRectangle.x = mRectangle.x;
                child.mRectangle.y = mRectangle.y;
            }
        }

        // The width is split evenly and the leftover pixels go one each to the first children: 100
        // pixels over 3 children gives 34, 33 and 33. Each child gets this element's full height,
        // and the layout height is the tallest child's.
        if (mSplitScreenX) {
            int childWidth = mRectangle.width / mChildren.size();
            int remainingWidth = mRectangle.width - childWidth * mChildren.size();
            int posX = 0;
            mLayoutHeight = 0;
            for (int index = 0; index < mChildren.size(); index++) {
                UIElement child = mChildren.elementAt(index);
                if (child.mDontMove) {
                    child.layout();
                } else {
                    Rectangle childRect = child.mRectangle;
                    if (!child.mDontResize) {
                        childRect.height = mRectangle.height;
                        childRect.width = childWidth;
                        if (index < remainingWidth)
                            childRect.width++;
                    }
                    child.moveRectangle(posX, 0);
                    child.layout();
                    if (child.mLayoutHeight > mLayoutHeight)
                        mLayoutHeight = child.mLayoutHeight;
                    posX += childRect.width;
                }
            }

            if (!mDontResize) mLayoutWidth = mRectangle.width;
            return;
        }

        // Flow layout: each pass measures the next child at its natural width, then ends the
        // pending line, skips the child, or places it. A child that arrives while a line is
        // waiting to end is measured but not placed, and is measured again on the next pass.
        Vector lineChildren = new Vector();
        int posX = mExtSpacingX;
        int posY = mExtSpacingY;
        int lineWidth = 0;
        // Content width excludes padding on both sides and, for scrollable containers, the
        // scrollbar.
        int width = mRectangle.width - mExtSpacingX * 2;
        if (mScrollable)
            width -= kScrollBarWidth;
        int childIndex = 0;
        int lineIndex = 0;
        boolean newLine = false;
        mLineIndexes = new int[mChildren.size()];
        Vector lineWidths = new Vector();
        do {
            UIElement child = null;
            int childWidth = 0;
            boolean endOfChildren = false;
            if (childIndex >= mChildren.size()) {
                endOfChildren = true;
            } else {
                child = (UIElement)mChildren.elementAt(childIndex);
                if (child.mDontMove) {
                    child.layout();
                    childIndex++;
                    continue;
                }
                // measure the child's natural width without wrapping
                if (!child.mDontResize)
                    child.mRectangle.width = 0x1fffffff;
                child.layout();
                childWidth = child.mLayoutWidth;
            }
            if (newLine || endOfChildren) {
                newLine = false;
                // This is reached when the children run out right after a line was ended, or there
                // were no children. With no children the size is just the padding, plus the
                // scrollbar for scrollables; otherwise it is the widest recorded line.
                if (endOfChildren && lineChildren.size() == 0) {
                    mNumLines = lineIndex;
                    if (!mDontResize) {
                        mLayoutHeight = posY + mExtSpacingY;
                        if (lineIndex == 0) {
                            mLayoutWidth = lineWidth + 2 * mExtSpacingX;
                            if (mScrollable)
                                mLayoutWidth += kScrollBarWidth;
                        } else {
                            mLayoutWidth = lineWidth;
                            int tempIndex = 0;
                            while (tempIndex < lineWidths.size()) 
                            {
                                int tempLineWidth = ((Integer)lineWidths.elementAt(tempIndex)).intValue();
                                if (tempLineWidth > mLayoutWidth)
                                    mLayoutWidth = tempLineWidth;
                                tempIndex++;
                            }
                            mLayoutWidth += 2 * mExtSpacingX;
                            if (mScrollable)
                                mLayoutWidth += kScrollBarWidth;
                            if (mLayoutWidth > mRectangle.width)
                                mLayoutWidth = mRectangle.width;
                        }
                    }
                    return;
                }
                int maxHeight = 0;
                int index = 0;
                while (index < lineChildren.size()) {
                    UIElement lineChild = (UIElement)lineChildren.elementAt(index);
                    int lineChildLayoutHeight = lineChild.mLayoutHeight;
                    if (lineChildLayoutHeight > maxHeight)
                        maxHeight = lineChildLayoutHeight;
                    index++;
                }
                // Spare width on the line is shared equally among the children that want width,
                // and each wanting child pushes every later child on the line right by its share.
                // For example, 100 spare pixels and two wanting children give 50 each. Any
                // remainder from the division is not used, and alignment then has no extra space
                // to work with.
                int extraSpaceX = width - lineWidth;
                if (extraSpaceX > 0) {
                    int wantsWidthCount = 0;
                    Iterator iterator = lineChildren.iterator();
                    do {
                        if (!iterator.hasNext())
                            break;
                        UIElement lineChild = (UIElement)iterator.next();
                        if (lineChild.mWantsWidth && !lineChild.mDontResize)
                        {
                            wantsWidthCount++;
                        }
                    } while (true);
                    if (wantsWidthCount > 0) {
                        int extraSpacePerElement = extraSpaceX / wantsWidthCount;
                        for (int index2 = 0; index2 < lineChildren.size(); index2++)
                        {
                            UIElement lineChild = (UIElement)lineChildren.elementAt(index2);
                            if (lineChild.mWantsWidth && !lineChild.mDontResize) {
                                if (!lineChild.mDontResize)
                                    lineChild.mRectangle.width += extraSpacePerElement;
                                lineChild.layout();
                                for (int index3 = index2 + 1; index3 < lineChildren.size(); index3++) {
                                    UIElement lineChild2 = (UIElement)lineChildren.elementAt(index3);
                                    lineChild2.moveRectangle(extraSpacePerElement, 0);
                                }

                            }
                        }

                        extraSpaceX = 0;
                    }
                }
                if (extraSpaceX < 0)
                    extraSpaceX = 0;
                // Aligns the line by mAlignX and centers each child vertically in the line's
                // height. For example, 60 spare pixels with two children move them by 30 and 30
                // when centered, 20 and 40 with JustifyX, and 0 and 60 with JustifyEdgesX; a
                // 20-pixel child on a 30-pixel line moves down 5.
                for (index = 0; index < lineChildren.size(); index++) {
                    UIElement lineChild = (UIElement)lineChildren.elementAt(index);
                    int moveX = 0;
                    switch (mAlignX) {
                        case kAlignLeft:
                            moveX = 0;
                            break;
                        case kAlignRight:
                            moveX = extraSpaceX;
                            break;
                        case kAlignCenterX:
                            moveX = extraSpaceX / 2;
                            break;
                        case kAlignJustifyX:
                            moveX = (extraSpaceX * (index + 1)) / (lineChildren.size() + 1);
                            break;
                        case kAlignJustifyEdgesX:
                            if (lineChildren.size() > 1)
                                moveX = (extraSpaceX * index) / (lineChildren.size() - 1);
                            break;
                    }
                    int lineChildLayoutHeight = lineChild.mLayoutHeight;
                    lineChild.moveRectangle(moveX, (maxHeight - lineChildLayoutHeight) / 2);
                }

                posY += maxHeight;
                if (!endOfChildren)
                    posY += mIntSpacingY;
                if (endOfChildren) {
                    mNumLines = lineIndex + 1;
                    break;
                }
                lineChildren.clear();
                lineWidths.add(new Integer(lineWidth));
                lineIndex++;
                posX = mExtSpacingX;
                lineWidth = 0;
            } else if (child.mSkipped) {
                childIndex++;
            } else {
                int oldLineWidth = lineWidth;
                // A child that does not fit (unless mKeepOnOneLine) and every scrollable child
                // first end a non-empty line. On an empty line such a child is placed alone: it is
                // laid out at the full line width so text can wrap, sized to the result, laid out
                // once more, and followed by a forced line break.
                if (lineWidth + childWidth > width && !child.mKeepOnOneLine || endOfChildren || newLine || child.mScrollable) {
                    if (lineChildren.size() > 0) {
                        newLine = true;
                    } else {
                        if (child.mDontResize) {
                            child.layout();
                            lineChildren.add(child);
                            child.moveRectangle(posX, posY);
                        } else {
                            child.mRectangle.width = width;
                            child.mRectangle.height = 0;
                            child.layout();
                            lineChildren.add(child);
                            child.moveRectangle(posX, posY);
                            child.mRectangle.width = child.mLayoutWidth;
                            child.mRectangle.height = child.mLayoutHeight;
                            child.layout();
                        }
                        posX += child.mLayoutWidth;
                        lineWidth += child.mLayoutWidth;
                        mLineIndexes[childIndex] = lineIndex;
                        newLine = true;
                        childIndex++;
                    }
                } else {
                    // The gap comes before every child except the first on the line. A
                    // mKeepOnOneLine child that overflows is wrapped to the width still left,
                    // width - lineWidth, after that gap.
                    if (lineChildren.size() >= 1) {
                        posX += mIntSpacingX;
                        lineWidth += mIntSpacingX;
                    }
                    lineChildren.add(child);
                    child.moveRectangle(posX, posY);
                    if (!child.mDontResize) {
                        if (oldLineWidth + childWidth > width) {
                            child.mRectangle.width = width - lineWidth;
                            child.mRectangle.height = 0;
                            child.layout();
                            child.mRectangle.width = child.mLayoutWidth;
                            child.mRectangle.height = child.mLayoutHeight;
                        } else {
                            child.mRectangle.width = child.mLayoutWidth;
                            child.mRectangle.height = child.mLayoutHeight;
                        }
                    }
                    child.layout();
                    posX += child.mLayoutWidth;
                    lineWidth += child.mLayoutWidth;
                    mLineIndexes[childIndex] = lineIndex;
                    if (child.mNewLine) {
                        newLine = true;
                    }
                    childIndex++;
                }
            }
        } while (true);
        // Height is the position after the last line plus the bottom padding. Width is the widest
        // line plus padding and scrollbar; it is limited to mRectangle.width only when there is
        // more than one line.
        if (!mDontResize) {
            mLayoutHeight = posY + mExtSpacingY;
            if (lineIndex == 0) {
                mLayoutWidth = lineWidth + 2 * mExtSpacingX;
                if (mScrollable)
                    mLayoutWidth += kScrollBarWidth;
            } else {
                mLayoutWidth = lineWidth;
                int tempIndex = 0;
                while (tempIndex < lineWidths.size())
                {
                    int tempLineWidth = ((Integer)lineWidths.elementAt(tempIndex)).intValue();
                    if (tempLineWidth > mLayoutWidth)
                        mLayoutWidth = tempLineWidth;
                    tempIndex++;
                }
                mLayoutWidth += 2 * mExtSpacingX;
                if (mScrollable)
                    mLayoutWidth += kScrollBarWidth;
                if (mLayoutWidth > mRectangle.width)
                    mLayoutWidth = mRectangle.width;
            }
        }
    }

    /**
     * Fits the content to mRectangle.height, then repeats the same step for each element returned
     * by findNeedsHandleExtraSpaceY. Every changeHeight call uses this element as originator, so
     * its mLayoutHeight moves toward its height and its own rectangle is not resized.
     */
    public void handleExtraSpaceY()
    {
        int extraSpaceY = mRectangle.height - mLayoutHeight;
        if (extraSpaceY < 0) {
            Vector scrollableElements = findScrollableDescendants(false);
            int totalScrollableHeight = 0;
            Iterator heightIterator = scrollableElements.iterator();
            do {
                if (!heightIterator.hasNext())
                    break;
                UIElement element = (UIElement)heightIterator.next();
                totalScrollableHeight += element.mRectangle.height;
            } while (true);
            // For example, a deficit of 25 over scrollables 100 and 50 tall removes 16 and 8 (from
            // 25*100/150 and 25*50/150); the single missing pixel is then taken one at a time in
            // list order. Each element loses at most its own height, and the loop stops once none
            // can shrink further.
            if (totalScrollableHeight > 0) {
                // shrink scrollables in proportion to their height, then one pixel at a time for the remainder
                int totalHeightRemoved = 0;
                for (Iterator removeIterator = scrollableElements.iterator(); removeIterator.hasNext();) {
                    UIElement element = (UIElement)removeIterator.next();
                    int heightToRemove = (-extraSpaceY * element.mRectangle.height) / totalScrollableHeight;
                    if (heightToRemove >= element.mRectangle.height)
                        heightToRemove = element.mRectangle.height;
                    if (heightToRemove > 0) {
                        element.changeHeight(-heightToRemove, this);
                        totalHeightRemoved += heightToRemove;
                    }
                }

                extraSpaceY += totalHeightRemoved;
                boolean foundOne;
                do {
                    if (extraSpaceY >= 0)
                        break;
                    foundOne = false;
                    Iterator stepIterator = scrollableElements.iterator();
                    while (stepIterator.hasNext() && extraSpaceY < 0) {
                        UIElement element = (UIElement)stepIterator.next();
                        int heightToRemove = 1;
                        if (heightToRemove >= element.mRectangle.height)
                            heightToRemove = element.mRectangle.height;
                        if (heightToRemove > 0) {
                            element.changeHeight(-heightToRemove, this);
                            extraSpaceY++;
                            foundOne = true;
                        }
                    }
                } while (foundOne);
            }
        } else
        if (extraSpaceY > 0) {
            // Spare height is shared equally, and each element is laid out again at its new size.
            // For example, 50 spare pixels over 3 elements give 16 each, and the remaining 2
            // pixels are not used.
            Vector wantSpaceList = findDescendantsThatWantHeight();
            if (extraSpaceY > 0 && wantSpaceList.size() > 0) {
                int extraSpacePerElement = extraSpaceY / wantSpaceList.size();
                for (Iterator wantIterator = wantSpaceList.iterator(); wantIterator.hasNext();) {
                    UIElement element = (UIElement)wantIterator.next();
                    element.changeHeight(extraSpacePerElement, this);
                    element.layout();
                }

                extraSpaceY = 0;
            }
        }
        Vector needsHandleExtraSpaceYElements = findNeedsHandleExtraSpaceY();
        for (Iterator needsIterator = needsHandleExtraSpaceYElements.iterator(); needsIterator.hasNext();) {
            UIElement element = (UIElement)needsIterator.next();
            element.handleExtraSpaceY();
        }

    }
}
