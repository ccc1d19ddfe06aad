/*
 * Shows a centered popup once the game is finished. It prints the final score, takes a player
 * name, and on Done stores the score in the high scores list. It then moves to the high scores
 * screen with the current content set selected. initWindow shrinks the box and builds the widgets,
 * layoutChildren enlarges the box when the content is taller, and buttonClicked reads the name
 * field that initWindow created.
 */
import java.awt.Color;

public class WindowGameBeaten extends WindowSuper {
	
	public static final int kButtonDone = 0;
	
	public UIElement mNameInput;

	public void WindowGameBeaten() {
		
	}

	@Override
	public void initWindow() {
		// Shrinks to the middle half in each direction: a 1024x768 rectangle at 0,0 becomes
		// 512x384 at 256,192.
		mRectangle.x = mRectangle.x+mRectangle.width/4;
		mRectangle.y = mRectangle.y+mRectangle.height/4;
		mRectangle.width = mRectangle.width/2;
		mRectangle.height = mRectangle.height/2;
		
		mExtSpacingX = 8;
		
		mDefaultFont = Q.kSmallFont;
		
		
		UIElement title;
		
		title = addText("Game Completed!", Q.kTitleFont, Color.WHITE);
		addText("");
		
		title = addText("Enter Name: ", Q.kDefaultFont, null);
		title.mNewLine = false;
		mNameInput = addTextInput("My Name");
		mNameInput.mMaxTextInputLength = 24;
		mNameInput.mTextInputType = 1;
		addText("");
		
		String text = "You have completed the game!  You can continue playing with your " +
				"current party if you want, but your total score is now final and won't change.  " +
				"Your score will now be added to the high scores list.  Please enter the name you " +
				"want in the high scores list.  Your final score is "+
				Q.hp.getFinalScore(Q.hp.mCurrentDifficultyPercent)+".";
		
		addText(text);
		
		addText("");
		
		UIElement doneButton = addButton("Done", Q.kMediumBoldFont, Color.WHITE, kButtonDone);
	}

	@Override
	public void drawElement() {
		super.drawElement();
		Q.mGraphics.setColor(Color.WHITE);
		Q.mGraphics.drawRect(mRectangle.x, mRectangle.y, mRectangle.width-1, mRectangle.height-1);
	}

	@Override
	public void buttonClicked(UIElement e, int buttonID, int userID) {
		if (buttonID == kButtonDone) {
			// Recomputed with the same call used for the text in initWindow, so the stored score
			// matches the one the player was shown.
			int score = Q.hp.getFinalScore(Q.hp.mCurrentDifficultyPercent);
			String playerName = mNameInput.mColoredString.mString;
			String title = Q.gm.getModName();
			String heroPartyName = Q.hp.mHeroPartyName;
			Q.mHighScoresList.addHighScore(title, playerName, heroPartyName, score);
			Q.mGame.cleanQuest();
			Q.hp.mIsNewGameInTown = false;
			Q.hp.mIsNewCharacterInTown = (Q.hp.getCharactersUnlocked(Q.hp.mLevel).size() > 0);
			Q.mGame.newAppState(7);
			Q.mGame.closePopup();
			Q.mGame.newAppState(8);
			// The cast requires that the window current after newAppState(8) is a
			// WindowHighScores; selecting by the mod name opens the list the score was just added
			// to.
			WindowHighScores windowHS = (WindowHighScores) Q.mCurrentWindow;
			windowHS.selectModByName(title);
		}
	}

	@Override
	public void layoutChildren() {
		super.layoutChildren();
		
		// When the content is taller than the box, height grows to the content height, capped at
		// the window height, and width scales by the same factor. The box is then recentered and
		// the children laid out again: a 200x150 box with 300 of content becomes 400x300.
		if (mLayoutHeight > mRectangle.height) {
			int height = mLayoutHeight;
			if (height > Main.mWindowHeight) {
				height = Main.mWindowHeight;
			}
			double scale = (double)height/mRectangle.height;
			mRectangle.width = (int)(scale * mRectangle.width);
			mRectangle.height = height;
			
			mRectangle.x = (Main.mWindowWidth-mRectangle.width)/2;
			mRectangle.y = (Main.mWindowHeight-mRectangle.height)/2;
			
			super.layoutChildren();
		}
	}

}
