/*
 * Yes/no popup whose title, message and button labels are filled in after it is built. initWindow
 * creates an empty title, a scrollable group holding the message, and the No and Yes buttons, in
 * that order, recording each button's child index and first text child. The setupConfirm variants
 * then set the texts, relabel or remove buttons, and flag the content for relayout. Removing a
 * button clears its stored text reference so later calls skip it. Every click reports mConfirmType
 * to the game together with whether the Yes button was pressed.
 */
import java.awt.Color;
import java.awt.event.KeyEvent;

//===========================================================================
// WindowConfirm 
//===========================================================================
public class WindowConfirm extends WindowSuper
  {
  /**
   * Button ids; buttonClicked compares only against kButtonYes.
   */
  public static final int kButtonNo                 =  0;
  public static final int kButtonYes                =  1;

  public UIElement       mTitle;
  public UIElement       mMessage;
  public UIElement       mButtonYes;
  public UIElement       mButtonYesText;
  public UIElement       mButtonNoText;
  /**
   * Positions in mChildren at creation time, used to remove the buttons; No is added before Yes,
   * so its index is lower.
   */
  public int                mButtonYesIndex;
  public int                mButtonNoIndex;
  /**
   * Passed back unchanged to Game.confirmButtonClicked with each click.
   */
  public int                mConfirmType;
  
  //=========================================================================
  // initWindow
  //=========================================================================
  @Override
  public void initWindow()
    {
    // Use central 50% of screen
    mRectangle.x += mRectangle.width / 4;
    mRectangle.y += mRectangle.height / 4;
    mRectangle.width = mRectangle.width / 2;
    mRectangle.height = mRectangle.height / 2;
    mExtSpacingX = 8;
    
    // Add title text.
    UIElement title = addText("", Q.kTitleFont, Color.WHITE);
    mTitle = title;
    
    // Add scrollable group for rest.
    UIElement g1 = new UIElement(1);
    g1.mScrollable = true;
    g1.mExtSpacingX = 4;
    addElement(g1);
    
    // Message text.
    UIElement mt = g1.addText("", Q.kConfirmFont, Color.WHITE);
    mMessage = mt;
    
    // Add spacer, Yes and No buttons.
    addSpacer(5, 3, true);
    // The index is taken before adding, so it is the position where the No button lands.
    mButtonNoIndex = mChildren.size();
    UIElement b = addButton("No", kButtonNo);
    b.mNewLine = false;
    // Escape acts as No while the No button exists.
    b.mShortcutKey = KeyEvent.VK_ESCAPE;
    mButtonNoText = b.firstTextChild();
    mButtonYesIndex = mChildren.size();
    b = addButton("Yes", kButtonYes);
    // Y is the keyboard shortcut for Yes.
    b.mShortcutKey = KeyEvent.VK_Y;
    mButtonYes = b;
    mButtonYesText = b.firstTextChild();
    }
    
  //=========================================================================
  // drawElement
  //=========================================================================
  @Override
  public void drawElement()
    {
    super.drawElement();
    Q.mGraphics.setColor(Color.WHITE);
    Q.mGraphics.drawRect(mRectangle.x, mRectangle.y, 
      mRectangle.width - 1, mRectangle.height - 1);
    }
    
  //=========================================================================
  // setupConfirm - Set up a two-button confirmation dialog, with 
  // "Yes" and "No" buttons.
  //=========================================================================
  public void setupConfirm(String title, ColoredString message)
    {
    // Keeps whatever button labels are already set; the flag makes the window relayout for the new
    // text.
    mTitle.mColoredString = new ColoredString(title);
    mMessage.mColoredString = message;
    mNeedUpdateForContentChange = true;
    }

  //=========================================================================
  // setupConfirm - Set up the dialog with custom Yes button text, or
  // without a Yes button if the text is null.
  //=========================================================================
  public void setupConfirm( String title, ColoredString message,
    String okButton)
    {
    mTitle.mColoredString = new ColoredString(title);
    mMessage.mColoredString = message;
    // A null label removes Yes and leaves only No; otherwise the label is replaced only if Yes has
    // not been removed earlier.
    if (okButton == null)
      {
      // Remove Yes button
      removeYesButton();
      }
    else if (mButtonYesText != null) 
      {
      // Set ok button to custom text.
      mButtonYesText.mColoredString = new ColoredString(okButton);
      }
    mNeedUpdateForContentChange = true;
    }

  //=========================================================================
  // setupConfirm
  //=========================================================================
  public void setupConfirm( String title, ColoredString message,
    String yesButton, String noButton)
    {
    mTitle.mColoredString = new ColoredString(title);    
    mMessage.mColoredString = message;
    if (yesButton == null)
      {
      // Remove Yes button
      removeYesButton();
      }
    else if (mButtonYesText != null) 
      {
      // Set Yes button to custom text.
      mButtonYesText.mColoredString = new ColoredString(yesButton);
      }
    // When No is removed, Escape moves to the Yes button, so that key press then reports Yes.
    if (noButton == null)
      {
      // Remove No button, make Yes button escape 
      removeNoButton();
      mButtonYes.mShortcutKey = KeyEvent.VK_ESCAPE;
      }
    else if (mButtonNoText != null) 
      {
      // Set No button to custom text.
      mButtonNoText.mColoredString = new ColoredString(noButton);
      }
    mNeedUpdateForContentChange = true;
    }

  //=========================================================================
  // removeYesButton
  //=========================================================================
  public void removeYesButton()
    {
    // mButtonYesText doubles as the marker that the button is still present, so a second removal
    // does nothing.
    if (mButtonYesText != null)
      {
      mChildren.remove(mButtonYesIndex);
      mButtonYesText = null;
      }
    }

  //=========================================================================
  // removeNoButton
  //=========================================================================
  public void removeNoButton()
    {
    if (mButtonNoText != null)
      {
      mChildren.remove(mButtonNoIndex);
      // Yes was added after No, so removing No shifts Yes down by one; removing Yes first needs no
      // such adjustment because it has the higher index.
      if (mButtonYesIndex > mButtonNoIndex)
        mButtonYesIndex--;
      mButtonNoText = null;
      }
    }

  
  //=========================================================================
  // buttonClicked - Notify Game whether the Yes button was hit.
  //=========================================================================
  @Override
  public void buttonClicked(UIElement button, int id, int choice)
    {
    // Notify game that a confirmation button was pressed.
    Q.mGame.confirmButtonClicked(mConfirmType, id == kButtonYes);
    }
  
  //=========================================================================
  // layoutChildren
  //=========================================================================
  @Override
  public void layoutChildren()
    {
    // Expand the window if the laid out content is too tall.
    super.layoutChildren();
    // Same growth as the choose-battle popup: the height grows to the content height capped at the
    // screen height, the width scales by the same factor, the window is recentered, and then it is
    // laid out again.
    if (mLayoutHeight > mRectangle.height)
      {
      int desiredHeightOfWindow = mLayoutHeight;
      if (desiredHeightOfWindow > Main.mWindowHeight)
        desiredHeightOfWindow = Main.mWindowHeight;
      double multFactor = ((double)desiredHeightOfWindow) / mRectangle.height;
      mRectangle.width = (int)(mRectangle.width * multFactor);
      mRectangle.height = desiredHeightOfWindow;
      mRectangle.x = (Main.mWindowWidth - mRectangle.width) / 2;
      mRectangle.y = (Main.mWindowHeight - mRectangle.height) / 2;
      super.layoutChildren();
      }
    }
  }
