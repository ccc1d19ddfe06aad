/*
 * Shows one button per mod in the general spec, highlights the chosen one and shows its
 * description under the list. selectGame moves the highlight, rewrites the description and flags
 * the window for relayout. Done passes the chosen mod's folder to newGameModChosen, and Cancel
 * enters app state 3.
 */
import java.awt.Color;

// Window for selectiong Mod
public class WindowModSelect extends WindowSuper
{
    public final static int kButtonSelectMod = 0;
    public final static int kButtonDone = 1;
    public final static int kButtonCancel = 2;

    //-------------------------------//
    // Instance variables
    public int mSelectedIndex;
    public UIElement [] mModButtons;
    public UIElement mModDescriptionText;

    public WindowModSelect()
    {
        mSelectedIndex = 0;
    }

    @Override
    public void initWindow()
    {
        addText("Select Content Set", Q.kTitleFont, Color.WHITE);
        addText("");

        // The button indexes line up with Q.gs.mModList, so a button's index picks the mod at that
        // position.
        mModButtons = new UIElement[Q.gs.mModList.size()];
        for (int i = 0; i < Q.gs.mModList.size(); i++)
        {
            mModButtons[i] = addButton(Q.gs.mModList.get(i).mName, kButtonSelectMod, i);
        }
        if (mSelectedIndex >= 0)
            mModButtons[mSelectedIndex].setButtonState(9);

        // The description element must exist before updateModDescriptionText is called, because
        // that method writes into it.
        mModDescriptionText = addText("");
        updateModDescriptionText();

        addText("");
        UIElement button = addButton("Done", kButtonDone);
        button.mNewLine = false;
        button = addButton("Cancel", kButtonCancel);
        button.mShortcutKey = 27;
    }

    public void updateModDescriptionText()
    {
        // A negative index clears the description instead of reading the mod list.
        if (mSelectedIndex < 0)
            mModDescriptionText.mColoredString = new ColoredString("");
        else
            mModDescriptionText.mColoredString = new ColoredString(Q.gs.mModList.get(mSelectedIndex).mDescription);
    }

    // Chose mod.
    public void selectGame(int theIndex)
    {
        if (mSelectedIndex >= 0)
            mModButtons[mSelectedIndex].setButtonState(0);
        mSelectedIndex = theIndex;
        mModButtons[mSelectedIndex].setButtonState(9);

        updateModDescriptionText();
        // The window is laid out again because the new description can have a different length.
        mNeedUpdateForContentChange = true;
    }

    @Override
    public void buttonClicked(UIElement theButton, int id, int index)
    {
        switch (id)
        {
            case kButtonSelectMod:
            {
                selectGame(index);
                break;
            }
            case kButtonDone:
            {
                if (mSelectedIndex >= 0)
                    Q.mGame.newGameModChosen(Q.gs.mModList.get(mSelectedIndex).mFolder);
                break;
            }
            case kButtonCancel:
            {
                Q.mGame.newAppState(3);
                break;
            }
        }
    }

    //-------------------------------//
}
