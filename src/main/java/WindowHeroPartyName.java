import java.awt.Color;

/**
 * Popup that asks for a hero party name before a new game starts. The field is prefilled from the
 * save data's next default name and is capped at 24 characters.
 */
public class WindowHeroPartyName extends WindowSuper {
	
	public UIElement mHeroPartyNameInput;
	public static final int kButtonDone = 0;
	public static final int kButtonCancel = 1;

	@Override
	public void initWindow() {
		mRectangle.x = mRectangle.x+mRectangle.width/4;
		mRectangle.y = mRectangle.y+mRectangle.height/4;
		mRectangle.width = mRectangle.width/2;
		mRectangle.height = mRectangle.height/2;
		
		mExtSpacingX = 8;
		
		UIElement title;
		
		title = addText("Enter Hero Party Name:", Q.kTitleFont, Color.WHITE);
		
		addText("");
		
		mHeroPartyNameInput = addTextInput(Q.mSaveData.getNextDefaultHeroPartyName());
		mHeroPartyNameInput.mMaxTextInputLength = 24;
		mHeroPartyNameInput.mTextInputType = 1;
		
		addText("");
		
		UIElement cancelButton = addButton("Cancel", Q.kMediumBoldFont, Color.WHITE, kButtonCancel);
		cancelButton.mNewLine = false;
		cancelButton.mShortcutKey = java.awt.event.KeyEvent.VK_ESCAPE;
		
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
			
			// A name already used by an existing party is refused with a message, and this popup
			// stays open so the name can be edited.
			if (Q.mSaveData.mGeneralSaveData.partyNameTaken(mHeroPartyNameInput.mColoredString.mString)) {
				String title = "Party Name Taken";
				String errorMessage = "The party name you entered, \"" +
						mHeroPartyNameInput.mColoredString.mString +
						"\", is already in use by an existing party.";
				Q.mGame.confirmBox(0, title, errorMessage, "OK", null);
			} else {
				// The popup closes before newGameStart, which receives the entered text as typed.
				Q.mGame.closePopup();
				Q.mGame.newGameStart(mHeroPartyNameInput.mColoredString.mString);
			}
		} else if (buttonID == kButtonCancel) {
			Q.mGame.newGameCancelled();
		}
	}

	/**
	 * Same growth rule as the other popups: only when content is taller, capped at screen height,
	 * width scaled by the same ratio, then recentred and laid out again.
	 */
	@Override
	public void layoutChildren() {
		super.layoutChildren();
		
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
