/*
 * Shows the high scores screen: a content-set selector and a scrollable table of ranked scores for
 * the selected set, rebuilt whenever the selection changes. initWindow uses a plain button when
 * there is one set and an options button otherwise. In both cases updateHighScoresGroup reads
 * mModNameButton.mCurrentOption as an index into mHighScoresMods. selectModByName lets other code
 * jump to a set by name, and Back returns to app state 3.
 */
import java.awt.Color;
import java.awt.event.KeyEvent;
import java.util.Vector;

public class WindowHighScores extends WindowSuper {
	
	public static final int kButtonModName = 0;
	public static final int kButtonBack = 1;
	
	public UIElement mModNameButton;
	
	public UIElement mHighScoresGroup;

	@Override
	public void initWindow() {
		mBackgroundColor = Color.BLACK;
		addText("High Scores", Q.kTitleFont, Color.WHITE);
		addText("");
		UIElement text = addText("Content Set:");
		text.mNewLine = false;
		
		// Requires at least one content set, since both branches read entries of mHighScoresMods.
		if (Q.mHighScoresList.mHighScoresMods.size() == 1) {
			UIElement title = addButton(Q.mHighScoresList.mHighScoresMods.get(0).mModName, Q.kDefaultFont, Color.WHITE, kButtonModName);
			title.setButtonState(2);
			mModNameButton = title;
		} else {
			String[] names = new String[Q.mHighScoresList.mHighScoresMods.size()];
			for (int i=0; i<Q.mHighScoresList.mHighScoresMods.size(); i++) {
				names[i] = Q.mHighScoresList.mHighScoresMods.get(i).mModName;
			}
			UIElement title = addOptionsButton(names, kButtonModName, Q.kDefaultFont);
			mModNameButton = title;
		}
		
		UIElement highScoresGroup = new UIElement(1);
		highScoresGroup.mScrollable = true;
		addElement(highScoresGroup);
		mHighScoresGroup = highScoresGroup;
		
		updateHighScoresGroup();
		
		addText("");
		
		UIElement backButton = addButton("Back", kButtonBack);
		backButton.mShortcutKey = KeyEvent.VK_ESCAPE;
	}
	
	public void updateHighScoresGroup() {
		// Rows are cleared and rebuilt from scratch, so repeated calls never stack rows.
		mHighScoresGroup.mChildren.clear();
		HighScoresList.HighScoresMod hsm = Q.mHighScoresList.mHighScoresMods.get(mModNameButton.mCurrentOption);
		Vector<UIElement> rankTexts = new Vector<UIElement>();
		Vector<UIElement> playerNames = new Vector<UIElement>();
		Vector<UIElement> heroPartyNames = new Vector<UIElement>();
		// Walks the stored lists from the end, so the last entry gets rank 1: with three entries,
		// i=2 is rank 1 and i=0 is rank 3.
		for (int i=hsm.mNames.size()-1; i>=0; i--) {
			UIElement highScore = new UIElement(1);
			mHighScoresGroup.addElement(highScore);
			
			
			String rankText = ""+(hsm.mNames.size()-i);
			UIElement text = highScore.addText(rankText+".");
			text.mAlignX = 0;
			// Minimum-size strings give each rank, score, name and party cell a fixed minimum
			// width, so columns line up across rows.
			text.mMinSizeString = new ColoredString("8888.");
			text.mNewLine = false;
			
			String scoreStr = ""+hsm.mScores.get(i).intValue();
			text = highScore.addText(scoreStr);
			text.mAlignX = 0;
			text.mMinSizeString = new ColoredString("8888888");
			text.mNewLine = false;
			
			String playerName = ""+hsm.mNames.get(i);
			text = highScore.addText(playerName);
			text.mAlignX = 0;
			text.mMinSizeString = new ColoredString("WWWWWWWWWW");
			text.mNewLine = false;
			
			String partyName = ""+hsm.mPartyNames.get(i);
			text = highScore.addText(partyName);
			text.mAlignX = 0;
			text.mMinSizeString = new ColoredString("WWWWWWWWWW");
		}
		// Pads the table to ten rows with blank scores and (empty) names, numbered after the real
		// ones: four entries add rows 5 through 10, and ten or more add none.
		if (hsm.mNames.size() < 10) {
			for (int i=hsm.mNames.size(); i<10; i++) {
				UIElement highScore = new UIElement(1);
				mHighScoresGroup.addElement(highScore);
				
				String rankText = ""+(i+1);
				UIElement text = highScore.addText(rankText+".");
				text.mAlignX = 0;
				text.mMinSizeString = new ColoredString("8888.");
				text.mNewLine = false;
				
				String scoreStr = "";
				text = highScore.addText(scoreStr);
				text.mAlignX = 0;
				text.mMinSizeString = new ColoredString("8888888");
				text.mNewLine = false;
				
				String playerName = "(empty)";
				text = highScore.addText(playerName);
				text.mAlignX = 0;
				text.mMinSizeString = new ColoredString("WWWWWWWWWW");
				text.mNewLine = false;
				
				String partyName = "(empty)";
				text = highScore.addText(partyName);
				text.mAlignX = 0;
				text.mMinSizeString = new ColoredString("WWWWWWWWWW");
			}
		}
	}
	
	public void selectModByName(String name) {
		// The first matching name wins; an unknown name leaves the selection and the table
		// unchanged.
		for (int i=0; i<Q.mHighScoresList.mHighScoresMods.size(); i++) {
			String modName = Q.mHighScoresList.mHighScoresMods.get(i).mModName;
			if (name.equals(modName)) {
				mModNameButton.mCurrentOption = i;
				updateHighScoresGroup();
				mNeedUpdateForContentChange = true;
				return;
			}
		}
	}

	@Override
	public void buttonClicked(UIElement e, int buttonID, int userID) {
		switch (buttonID) {
		case kButtonBack:
			Q.mGame.newAppState(3);
			break;
		}
	}
	
	@Override
	public void buttonOptionChange(UIElement e, int buttonID, int userID, int newOption, int changeDir) {
		switch (buttonID) {
		case kButtonModName:
			// Rebuilds the table for the selected set and flags the window for relayout, since the
			// rows changed.
			updateHighScoresGroup();
			mNeedUpdateForContentChange = true;
			break;
		}
	}

}
