/*
 * Yes/No popup shown before a quest starts, which can also describe a boss monster and show a red
 * closing message. initWindow creates empty text placeholders and stores them in fields.
 * setupConfirm, which must be called after initWindow, fills them in and unhides the optional
 * ones. The answer goes to the game's confirm handler. Alt-clicking the boss description opens a
 * box that explains the boss with its dictionary entries. Sizing works like the quest-completed
 * popup: a centred half-size box that grows when the content is taller.
 */
import java.awt.Color;
import java.awt.event.KeyEvent;
import java.util.Vector;

// Confirmation window for starting a quest.   
public class WindowQuestConfirm extends WindowSuper
{
    public final static int kButtonNo = 0;
    public final static int kButtonYes = 1;

    //---------------------------------------//
    // Instance variables
    public UIElement mTitle;
    public UIElement mMessage;
    public UIElement mBossDescription;
    public UIElement mAfterMessage;
    /**
     * Kept so that an alt-click can build the boss explanation later.
     */
    public MonsterType mBossMonsterType;

    @Override
    public void initWindow()
    {
        mRectangle.x = mRectangle.x + mRectangle.width / 4;
        mRectangle.y = mRectangle.y + mRectangle.height / 4;
        mRectangle.width = mRectangle.width / 2;
        mRectangle.height = mRectangle.height / 2;

        mExtSpacingX = 8;

        UIElement element = addText("", Q.kTitleFont, Color.WHITE);
        mTitle = element;
        UIElement group = new UIElement(1);
        group.mScrollable = true;
        group.mExtSpacingX = 4;
        addElement(group);
        element = group.addText("", Q.kConfirmFont, Color.WHITE);
        mMessage = element;
        element = group.addText("", Q.kConfirmFont, Color.WHITE);
        // Hidden until setupConfirm gets a boss type; it is alt-clickable so elementAltClicked can
        // explain it.
        element.mSkipped = true;
        element.mAltClickable = true;
        mBossDescription = element;
        element = group.addText("", Q.kConfirmFont, Color.RED);
        // Hidden until setupConfirm gets non-null closing text.
        element.mSkipped = true;
        mAfterMessage = element;

        element = addButton("No", kButtonNo);
        element.mNewLine = false;
        element.mShortcutKey = 27;

        element = addButton("Yes", kButtonYes);
        // Yes can also be chosen with the Y key.
        element.mShortcutKey = KeyEvent.VK_Y;
    }

    @Override
    public void drawElement()
    {
        super.drawElement();
        Q.mGraphics.setColor(Color.WHITE);
        Q.mGraphics.drawRect(mRectangle.x, mRectangle.y, mRectangle.width - 1, mRectangle.height - 1);
    }

    // Sets up the window for this confirmation.
    public void setupConfirm(String theTitle, ColoredString theMessage, MonsterType theBossMonsterType, String theAfterMessage)
    {
        mTitle.mColoredString = new ColoredString(theTitle);
        // The message object is stored as passed, not wrapped in a new ColoredString as the title
        // is.
        mMessage.mColoredString = theMessage;

        mBossMonsterType = theBossMonsterType;
        // A null argument does not hide the optional elements again, so they keep whatever state
        // an earlier call left.
        if (mBossMonsterType != null)
        {
            mBossDescription.mSkipped = false;
            mBossDescription.mColoredString = mBossMonsterType.getLongDescription(true, false);
        }
        if (theAfterMessage != null)
        {
            mAfterMessage.mSkipped = false;
            mAfterMessage.mColoredString = new ColoredString(theAfterMessage);
        } 

        mNeedUpdateForContentChange = true;
    }

    @Override
    public void buttonClicked(UIElement theButton, int id, int index)
    {
        // Every click is reported under 4, with true only for Yes, so No answers false.
        Q.mGame.confirmButtonClicked(4, id == kButtonYes);
    }
    //---------------------------------------//

    @Override
    public void elementAltClicked(UIElement theElement)
    {
        if (theElement == mBossDescription)
        {
            if (mBossMonsterType != null)
            {
                Vector<Integer> entryList = new Vector<Integer>();
                String name = null;
                ColoredString description = null;

                // entryList collects the boss's dictionary entry ids, which become explanation
                // text appended after two line breaks.
                mBossMonsterType.addDictionaryEntriesToList(entryList);
                name = mBossMonsterType.mName;
                description = mBossMonsterType.getLongDescription(true, false);

                String title = "Explanation for: " + name;
                ColoredString message = description;
                message.add("\n\n");
                message.add(HelpText.getAbilitiesAndEffectsDictionaryEntries(entryList));

                Q.mGame.confirmBox(0, title, message, "OK", null);
            }
        }
    }

    // Overriden to make window larger if needed.
    @Override
    public void layoutChildren()
    {
        super.layoutChildren();
        // Same growth rule as the quest-completed popup: taller content enlarges and recentres the
        // box, capped at the window height.
        if (mLayoutHeight > mRectangle.height)
        {
            int newHeight = mLayoutHeight;
            int maxHeight = Main.mWindowHeight;
            if (newHeight > maxHeight)
                newHeight = maxHeight;

            double proportion = (double)newHeight / (double)mRectangle.height;

            mRectangle.width = (int)((double)mRectangle.width * proportion);
            mRectangle.height = newHeight;
            mRectangle.x = (Main.mWindowWidth - mRectangle.width) / 2;
            mRectangle.y = (Main.mWindowHeight - mRectangle.height) / 2;

            super.layoutChildren();
        }
    }
}
