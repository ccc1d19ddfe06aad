/*
 * Builds the main menu and turns each click into a change of app state or a direct action. Some
 * buttons are disabled or hidden when the menu is built, based on saved data. Resume is disabled
 * when the current save index is -1. Load Game is disabled when the load list is empty, and High
 * Scores is skipped when no mod has scores. Resume loads the current save only when none is in
 * memory. Toggle Fullscreen resizes this window, and the quest window if there is one, to the new
 * window size.
 */
import java.awt.Color;
import java.awt.Rectangle;

// Main menu window.
public class WindowMainMenu extends WindowSuper
{
    public final static int kButtonResume = 0;
    public final static int kButtonNewGame = 1;
    public final static int kButtonLoadGame = 2;
    public final static int kButtonHighScores = 3;
    public final static int kButtonHelp = 4;
    public final static int kButtonFullscreen = 5;
    public final static int kButtonExit = 6;

    @Override
    public void initWindow()
    {
        setGradient(Q.kDarkRed, true);
        mDefaultFont = Q.kLargeFont;
        addText("Heroes vs. Monsters: Tactics", Q.kHugeFont, Color.WHITE);
        addText("Version 0.9", Q.kSmallFont);

        // A battle object that is still present means a battle is paused, and the menu says so.
        if (Q.mBattle != null)
            addText("Battle Paused", Q.kLargeFont);
        addText("");
		
		UIElement button = addButton("Resume Game", kButtonResume);
		if (Q.mSaveData.mGeneralSaveData.mCurrentSaveGameIndex == -1)
            button.setButtonState(2);
        button = addButton("New Game", kButtonNewGame);        
        
		button = addButton("Load Game", kButtonLoadGame);
		if (Q.mSaveData.getLoadGameList().size() == 0)
            button.setButtonState(2);

		button = addButton("High Scores", kButtonHighScores);
		// This button is skipped entirely, while the unavailable Resume and Load buttons stay
		// visible with state 2.
		if (Q.mHighScoresList.mHighScoresMods.size() == 0)
            button.mSkipped = true;
		button = addButton("Help and Instructions", kButtonHelp);
		button = addButton("Toggle Fullscreen", kButtonFullscreen);
		button = addButton("Exit", kButtonExit);
    }

    @Override
    public void buttonClicked(UIElement theButton, int id, int index)
    {
        switch (id)
        {
            case kButtonResume:
            {
                boolean neededToLoad = false;
                boolean success = true;
                // The save is loaded only when no save game is in memory, and neededToLoad records
                // that this happened.
                if (Q.mSaveData.mCurrentSaveGame == null)
                {
                    success = Q.mSaveData.loadGame(Q.mSaveData.mGeneralSaveData.mCurrentSaveGameIndex);
                    neededToLoad = true;
                }
                if (!success)
                    Q.mGame.confirmBox(0, "Failed To Load Game", "There was an error loading the game.", "OK", null);
                else
                {
                    if (Q.mBattle != null)
                    {
                        // resumeQuest runs only after a fresh load; a battle already in memory
                        // just gets app state 1 again.
                        if (neededToLoad)
                            Q.mBattle.resumeQuest();

                        Q.mGame.newAppState(1);
                    }
                    else
                        Q.mGame.newAppState(7);
                }
                break;
            }
            case kButtonNewGame:
                // With no mods listed, a new game cannot start and an error box is shown. With
                // exactly one mod, its folder goes straight to newGameModChosen. With two or more,
                // app state 4 is entered.
                if (Q.gs.mModList.size() == 0)
                    Q.mGame.confirmBox(0, "Error: No Mods Listed In General Spec", "There are no mods listed in the general spec, so a new game can't be started.", "OK", null);
                else
                {
                    if (Q.gs.mModList.size() == 1)
                        Q.mGame.newGameModChosen(Q.gs.mModList.get(0).mFolder);
                    else
                        Q.mGame.newAppState(4);
                }
                break;

            case kButtonLoadGame:
                Q.mGame.newAppState(6);
                break;

            case kButtonHighScores:
                Q.mGame.newAppState(8);
                break;
                
             case kButtonHelp:
                Q.mGame.newAppState(9);
                break;
                
             case kButtonFullscreen:
                Main.toggleFullscreen();
                // The rectangle is rebuilt at the new window size, and the content flag makes the
                // menu lay itself out again.
                mRectangle = new Rectangle(0, 0, Main.mWindowWidth, Main.mWindowHeight);
                mNeedUpdateForContentChange = true;
                // The quest window is told about the size change only when one exists.
                if (Q.mWindowQuest != null)
                    Q.mWindowQuest.updateForWindowSizeChange();
                break;

            case kButtonExit:
                Q.mGame.confirmExit();
                break;
        }
    }
}
