/*
 * Builds the help menu screen. Three buttons each open a message box with one OK button showing
 * colored help text from HelpText. A Back button, also bound to Escape, switches the app to state
 * 3.
 */
import java.awt.Color;
import java.awt.event.KeyEvent;

public class WindowHelpMenu extends WindowSuper {

	public static final int kButtonMandatory = 0;
	public static final int kButtonBeginners = 1;
	public static final int kButtonAbilitiesAndEffects = 2;
	public static final int kButtonBack = 3;
	
	@Override
	public void initWindow() {
		mBackgroundColor = Color.BLACK;
		addText("Help and Instructions", Q.kTitleFont, Color.WHITE);
		addText("");
		addButton("Mandatory Instructions", kButtonMandatory);
		addButton("Beginner's Instructions", kButtonBeginners);
		addButton("Abilities And Effects Dictionary", kButtonAbilitiesAndEffects);
		addText("");
		UIElement backButton = addButton("Back", kButtonBack);
		backButton.mShortcutKey = KeyEvent.VK_ESCAPE;
	}

	@Override
	public void buttonClicked(UIElement e, int buttonID, int userID) {
		switch (buttonID) {
		// All three help entries use the same message box call with id 0 and null as the last
		// argument; only the title and text differ.
		case kButtonMandatory:
			String mandatoryTitle = "Mandatory Instructions";
			ColoredString mandatoryMessage = HelpText.getMandatoryInstructions(false);
			Q.mGame.confirmBox(0, mandatoryTitle, mandatoryMessage, "OK", null);
			break;
		case kButtonBeginners:
			String beginnersTitle = "Beginner's Instructions";
			ColoredString beginnersMessage = HelpText.getBeginnersInstructions();
			Q.mGame.confirmBox(0, beginnersTitle, beginnersMessage, "OK", null);
			break;
		case kButtonAbilitiesAndEffects:
			String abilitiesAndEffectsTitle = "Abilities and Effects Dictionary";
			ColoredString abilitiesAndEffectsMessage = HelpText.getFullAbilitiesAndEffectsDictionary();
			Q.mGame.confirmBox(0, abilitiesAndEffectsTitle, abilitiesAndEffectsMessage, "OK", null);
			break;
		case kButtonBack:
			Q.mGame.newAppState(3);
			break;
		}
	}

}
