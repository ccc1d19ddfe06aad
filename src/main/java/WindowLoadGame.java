/*
 * Lists the saved hero parties as buttons and lets the player load one, delete one or go back.
 * initWindow builds one button per entry of the save data's load-game list and keeps them in
 * mGameButtons. selectGame moves the highlight between those buttons and records the choice in
 * mSelectedIndex. Load and delete both act on mSelectedIndex, and deleting only opens a
 * confirmation box, whether it starts from the Delete button or the Delete key.
 */
import java.awt.Color;
import java.awt.event.KeyEvent;
import java.util.Vector;

// Window used to select and load existing game.
public class WindowLoadGame extends WindowSuper
{
    public final static int kButtonSelectGame = 0;
    public final static int kButtonLoad = 1;
    public final static int kButtonCancel = 2;
    public final static int kButtonDelete = 3;

    //-------------------------------//
    // Instance variables
    public int mSelectedIndex;
    /**
     * Indexed like the load-game list, so a button's index is also its position in that list.
     */
    public UIElement [] mGameButtons;

    public WindowLoadGame()
    {
        // The first saved game starts out highlighted.
        mSelectedIndex = 0;
    }

    @Override
    public void initWindow()
    {
        mBackgroundColor = Color.BLACK;
        addText("Load Game", Q.kTitleFont, Color.WHITE);
        addText("");

        Vector<String> list = Q.mSaveData.getLoadGameList();
        mGameButtons = new UIElement[list.size()];
        for (int i = 0; i < list.size(); i++)
        {
            mGameButtons[i] = addButton(list.get(i), kButtonSelectGame, i);
        }
        if (mSelectedIndex >= 0)
            mGameButtons[mSelectedIndex].setButtonState(9);

        addText("");
        UIElement button = addButton("Load", kButtonLoad);
        button.mNewLine = false;
        button = addButton("Delete", kButtonDelete);
        button.mNewLine = false;
        button = addButton("Cancel", kButtonCancel);
        button.mShortcutKey = 27;
    }

    @Override
    public void processInput(int theTimePassed)
    {
        // The Delete key, with an entry selected, opens the same confirmation box as the Delete
        // button; the base class then handles the remaining input.
        if (Q.mInputState.mKeysPressed[KeyEvent.VK_DELETE] && mSelectedIndex >= 0)
        {
            Q.mGame.confirmBox(6, "Delete Hero Party?",
                    "Are you sure you want to delete hero party:\n"  + Q.mSaveData.getHeroPartyDescription(mSelectedIndex) + "?");
        }

        super.processInput(theTimePassed);
    }

    // Chose game to load.
    public void selectGame(int theIndex)
    {
        // The old button is reset before the new one gets state 9, so only the latest choice stays
        // highlighted.
        if (mSelectedIndex >= 0)
            mGameButtons[mSelectedIndex].setButtonState(0);
        mSelectedIndex = theIndex;
        mGameButtons[mSelectedIndex].setButtonState(9);
    }

    @Override
    public void buttonClicked(UIElement theButton, int id, int index)
    {
        switch (id)
        {
            case kButtonSelectGame:
            {
                selectGame(index);
                break;
            }
            case kButtonLoad:
            {
                if (mSelectedIndex >= 0)
                {
                    // The button position is mapped through getLoadGameIndex to the index that
                    // loadGame takes.
                    boolean success = Q.mSaveData.loadGame(Q.mSaveData.getLoadGameIndex(mSelectedIndex));
                    if (!success)
                        Q.mGame.confirmBox(0, "Failed To Load Game", "There was an error loading the game.", "OK", null);
                    else
                    {
                        // If a battle exists after loading, its quest is resumed and app state 1
                        // is entered; otherwise app state 7 is entered.
                        if (Q.mBattle != null)
                        {
                            Q.mBattle.resumeQuest();
                            Q.mGame.newAppState(1);
                        }
                        else
                            Q.mGame.newAppState(7);
                    }
                }
                break;
            }
            case kButtonCancel:
            {
                Q.mGame.newAppState(3);
                break;
            }
            
            case kButtonDelete:
            {
                if (mSelectedIndex >= 0)
                    Q.mGame.confirmBox(6, "Delete Hero Party?", 
                        "Are you sure you want to delete hero party:\n"  + Q.mSaveData.getHeroPartyDescription(mSelectedIndex) + "?");
                break;
            }
        }
    }

    //-------------------------------//
}
