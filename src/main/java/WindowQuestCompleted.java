/*
 * Popup shown at the end of a quest. It shows the battle's title, then its message and extra
 * message in a scrollable group, with an OK button at the bottom. It starts as a centred half-size
 * box and grows in layoutChildren when its content is taller. OK either opens the game-beaten
 * window or cleans up the quest and enters app state 7.
 */
import java.awt.Color;

// Window when quest is completed.
public class WindowQuestCompleted extends WindowSuper
{
    public final static int kButtonDone = 0;

    //---------------------------------------//
    // Instance variables
    public int mLevelsGained;

    @Override
    public void initWindow()
    {
        // Shrinks to the middle of the starting rectangle: 800x600 at the origin becomes x=200,
        // y=150, width 400, height 300.
        mRectangle.x = mRectangle.x + mRectangle.width / 4;
        mRectangle.y = mRectangle.y + mRectangle.height / 4;
        mRectangle.width = mRectangle.width / 2;
        mRectangle.height = mRectangle.height / 2;

        mExtSpacingX = 8;

        UIElement element = addText(Q.mBattle.mWindowQuestCompletedTitle, Q.kTitleFont, Color.WHITE);
        UIElement group = new UIElement(1);
        group.mScrollable = true;
        addElement(group);
        element = group.addText(Q.mBattle.mWindowQuestCompletedMessage, Q.kConfirmFont, Color.WHITE);
        element = group.addText(Q.mBattle.mWindowQuestCompletedExtraColoredMessage, Q.kConfirmFont, Color.WHITE);
        element = group.addButton("OK", Q.kMediumBoldFont, Color.WHITE, kButtonDone);
    }

    @Override
    public void drawElement()
    {
        super.drawElement();
        Q.mGraphics.setColor(Color.WHITE);
        Q.mGraphics.drawRect(mRectangle.x, mRectangle.y, mRectangle.width - 1, mRectangle.height - 1);
    }

    @Override
    public void buttonClicked(UIElement theButton, int id, int index)
    {
        switch (id)
        {
            case kButtonDone:
            {
                // The game-beaten window opens only when gameJustBeaten() holds and either the
                // quest did not fail or one of the two game-mode flags is on.
                if ((!Q.mBattle.mQuestFailed || Q.gm.mDiffSimOn || Q.gm.mDelayedDeployOn) && Q.hp.gameJustBeaten())
                {
                    Q.mGame.closePopup();
                    Q.mGame.openWindowGameBeaten();
                }
                else
                {
                    Q.mGame.cleanQuest();
                    Q.hp.mIsNewGameInTown = false;
                    // The new-character flag is true when any characters are unlocked at
                    // Q.hp.mLevel.
                    Q.hp.mIsNewCharacterInTown = (Q.hp.getCharactersUnlocked(Q.hp.mLevel).size() > 0);
                    Q.mGame.closePopup();
                    Q.mGame.newAppState(7);
                }
                break;
            }
        }
    }

    // Overriden to make window larger if needed.
    @Override
    public void layoutChildren()
    {
        super.layoutChildren();
        // Example: in an 800x600 window with height 300 and content 450, newHeight is 450 and
        // proportion is 1.5. Width becomes 400 to 600, x=(800-600)/2=100, y=(600-450)/2=75, and
        // the children are laid out again in the new box.
        if (mLayoutHeight > mRectangle.height)
        {
            int newHeight = mLayoutHeight;
            int maxHeight = Main.mWindowHeight;
            if (newHeight > maxHeight)
                newHeight = maxHeight;

            // Width is scaled by the same factor as height, so the box keeps its shape as it
            // grows.
            double proportion = (double)newHeight / (double)mRectangle.height;

            mRectangle.width = (int)((double)mRectangle.width * proportion);
            mRectangle.height = newHeight;
            mRectangle.x = (Main.mWindowWidth - mRectangle.width) / 2;
            mRectangle.y = (Main.mWindowHeight - mRectangle.height) / 2;

            super.layoutChildren();
        }
    }
    //---------------------------------------//
}
