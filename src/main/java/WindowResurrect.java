/*
 * Lets the player choose which dead unit of a faction an ability resurrects. initWindow covers the
 * map area and adds a prompt. setupWindow, called afterwards, gathers eligible units into
 * mUnitList and adds one button per unit plus Cancel. Hovering or keyboard traversal highlights
 * one unit button at a time and selects that unit in the battle. A click either sets the
 * resurrection target or cancels the ability, then closes the window.
 */
import java.awt.Color;
import java.io.Serializable;
import java.util.Vector;

// Window for choosing resurrection target
public class WindowResurrect extends WindowSuper implements Serializable
{
    public final static int kButtonCancel = 0;
    public final static int kButtonUnit = 1;

    //-------------------------------//
    // Special instance variables
    public Vector<Unit> mUnitList;
    public UIElement mLastButtonOn;

    @Override
    public void initWindow()
    {
        mRectangle.x = 0;
        mRectangle.y = 0;
        // The size is map spaces times space size, so the window covers the map area.
        mRectangle.width = Q.gm.mMapWidth * Q.gm.mMapSpaceSize;
        mRectangle.height = Q.gm.mMapHeight * Q.gm.mMapSpaceSize;

        addText("Select resurrection target:", Q.kMediumFont, Color.WHITE);
    }

    public void setupWindow(Ability theAbility, int theFaction)
    {
        Effect resEffect = theAbility.mResurrectionEffect;
        // Build list of valid unit targets
        mUnitList = new Vector<Unit>();
        // A unit is offered only if it has no HP left, has the given permanent faction and is not
        // using a dying sacrifice life.
        for (Unit unit : Q.mBattle.mUnits)
        {
            // Only dead targets
            if(unit.mHP > 0)
                continue;
            
            if(unit.mPermFaction != theFaction)
                continue;

            // Units using a dying sacrifice life are not offered
            if (unit.mUsingDyingSacrificeLife)
                continue;

            mUnitList.add(unit);
        }

        // Create buttons
        for (int i = 0; i < mUnitList.size(); i++)
        {
            Unit unit = mUnitList.get(i);
            // The index i sent with each button is the unit's position in mUnitList, and the click
            // and hover handlers read it back.
            addButton(unit.getName(), Q.kMediumFont, Color.WHITE, kButtonUnit, i);
        }

        UIElement element = addButton("Cancel", Q.kMediumBoldFont, Color.WHITE, kButtonCancel);
        element.mShortcutKey = 27;

        mNeedUpdateForContentChange = true;
    }

    @Override 
    public void drawElement()
    {
        super.drawElement();
        Q.mGraphics.setColor(Color.WHITE);
        Q.mGraphics.drawRect(mRectangle.x,mRectangle.y,mRectangle.width - 1,mRectangle.height - 1);
    }


    // Unit selected
    @Override
    public void buttonClicked(UIElement theButton, int id, int index)
    {
        // The window closes after either choice.
        if (id == kButtonUnit)
            Q.mBattle.mResurrectionTarget = mUnitList.get(index);
        else
            Q.mBattle.cancelAbility();	
        Q.mBattle.closeWindowResurrect();
    }

    @Override
    public void buttonTraversedTo(UIElement theButton, int id, int index)
    {
        // Traversing to Cancel changes nothing, so the last highlighted unit stays lit.
        if (id == kButtonUnit)
            theButton.setButtonState(4);
        else
            return;
        
        // Only the previously lit button is reset, so just one unit button stays highlighted.
        if(mLastButtonOn != null && mLastButtonOn != theButton)
            mLastButtonOn.setButtonState(0);
        mLastButtonOn = theButton;

        Q.mBattle.selectUnit(mUnitList.get(index));
    }

    @Override
    public void buttonHovered(UIElement theButton, int id, int index)
    {
        if (id == kButtonUnit)
            theButton.setButtonState(4);
        else
            return;

        // Hovering follows the same rule as traversal, so mouse and keyboard share the highlight
        // and the battle selection.
        if(mLastButtonOn != null && mLastButtonOn != theButton)
            mLastButtonOn.setButtonState(0);
        mLastButtonOn = theButton;

        Q.mBattle.selectUnit(mUnitList.get(index));
    }
    //-------------------------------//
}
