/*
 * Popup that lets the player pick a difficulty level and an enemy source, then starts a battle.
 * initWindow builds two option buttons whose option lists run parallel to mDifficultyList and to a
 * combined list of monster categories, boss monsters and, when a previous quest is stored, a
 * last-battle entry. buttonClicked maps the chosen indexes back through those same ranges, so the
 * ordering in both methods must match. Done closes the popup, records the difficulty, builds or
 * reuses a quest and starts it; Cancel only closes the popup. layoutChildren grows the window when
 * its content does not fit.
 */
import java.awt.Color;
import java.awt.event.KeyEvent;
import java.util.Vector;

//===========================================================================
// WindowChooseQuest - Popup to choose difficulty and monsters for a battle.
//===========================================================================
public class WindowChooseQuest extends WindowSuper
  {
  /**
   * Ids passed to buttonClicked to tell which button fired.
   */
  public static final int kButtonDone                =  0;
  public static final int kButtonCancel              =  1;
  public static final int kButtonLevel               =  2;
  public static final int kButtonMonsterCatOrBoss    =  3;

  public UIElement       mDifficultyButton;
  public UIElement       mMonsterCatOrBossButton;
  public Vector<MonsterType>  mBossMonsterList;
  public Vector<MonsterCat>   mMonsterCatList; 
  public Vector<Integer>      mDifficultyList;   // List of ints for the player-selected difficulty levels.
  
  //=========================================================================
  // WindowChooseQuest - Does nothing.
  //=========================================================================
  public void WindowChooseQuest()
    {
    }

  //=========================================================================
  // initWindow
  //=========================================================================
  @Override
  public void initWindow()
    {
    // Use central 50% of screen
    mRectangle.x += mRectangle.width / 4;
    mRectangle.y += mRectangle.height / 4;
    // The offsets are applied before the halving, e.g. an 800x600 rectangle at the origin becomes
    // 400x300 at (200, 150).
    mRectangle.width = mRectangle.width / 2;
    mRectangle.height = mRectangle.height / 2;
    mExtSpacingX = 8;
    
    // Add title text.
    UIElement title = addText("Choose Battle", Q.kTitleFont, Color.WHITE);

    // Create options buttons.
    mDifficultyList = new Vector<Integer>();
    // Covers an inclusive range of whole percents with one option each; with a minimum of 50 and a
    // maximum of 150 there are 101 options, and option index = percent - minimum.
    int numDifficultyLevels = (Q.gm.mMaxDifficultyPercent - Q.gm.mMinDifficultyPercent) + 1;
    String options[] = new String[numDifficultyLevels];
    for (int di = 0; di < numDifficultyLevels; ++di)
      {
      int percent = di + Q.gm.mMinDifficultyPercent;
      options[di] = "Difficulty Level " + Game.getPercentText(percent);
      mDifficultyList.add(new Integer(percent));
      }
     
    UIElement b1 = addOptionsButton(options, kButtonLevel, Q.kMediumFont);
    // Starts on the option for 100 percent, e.g. index 50 when the minimum is 50.
    b1.mCurrentOption = 100 - Q.gm.mMinDifficultyPercent;
    mDifficultyButton = b1;
      
    // Create MonsterCat buttons.
    mMonsterCatList = Q.gm.mMonsterCatList;
    mBossMonsterList = new Vector<MonsterType>();
    for (MonsterType mt : Q.gm.mMonsterTypes)
      {
      // Only monster types with a positive boss commonness are offered as bosses.
      if (mt.mBossCommonness > 0)
        mBossMonsterList.add(mt);
      }
    // The options run categories first, then bosses, then a single Last Battle entry, which exists
    // only when a previous quest is stored.
    int optionsSize = mMonsterCatList.size() + mBossMonsterList.size();
    if (Q.hp.mLastQuest != null)
      ++optionsSize;
    String options2[] = new String[optionsSize];
    for (int mi = 0; mi < optionsSize; ++mi)
      {
      if (mi < mMonsterCatList.size())
        options2[mi] = mMonsterCatList.get(mi).mName;
      else if (mi < mMonsterCatList.size() + mBossMonsterList.size())
        options2[mi] = mBossMonsterList.get(mi - mMonsterCatList.size()).mName;
      else  // last element
        options2[mi] = "Last Battle";
      }
    UIElement b2 = addOptionsButton(options2, kButtonMonsterCatOrBoss, Q.kMediumFont);
    mMonsterCatOrBossButton = b2;
      
    // Add Cancel/Done buttons.
    UIElement b = addButton("Cancel", Q.kMediumBoldFont, Color.WHITE, kButtonCancel);
    b.mNewLine = false;
    // Escape triggers Cancel.
    b.mShortcutKey = KeyEvent.VK_ESCAPE;
    b = addButton("Done", Q.kMediumBoldFont, Color.WHITE, kButtonDone);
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
  // buttonClicked
  //=========================================================================
  @Override
  public void buttonClicked(UIElement button, int id, int choice)
    {
    if (id == kButtonDone)
      {
      // Close window and create new quest.
      Q.mGame.closePopup();
  
      // Get parameters from buttons.
      int level = mDifficultyList.get(mDifficultyButton.mCurrentOption).intValue();
      // The difficulty percent is stored before the quest is built.
      Q.hp.mCurrentDifficultyPercent = level;
      MonsterCat monsterCat = null;
      MonsterType bossMonster = null;
      boolean lastQuest = false;
      // Decodes the chosen option using the same ranges initWindow used to build the labels.
      if (mMonsterCatOrBossButton.mCurrentOption < mMonsterCatList.size())
        {
        monsterCat = mMonsterCatList.get(mMonsterCatOrBossButton.mCurrentOption);
        }
      else if (mMonsterCatOrBossButton.mCurrentOption < mMonsterCatList.size() + mBossMonsterList.size())
        {
        bossMonster = mBossMonsterList.get(mMonsterCatOrBossButton.mCurrentOption - mMonsterCatList.size());
        }
      else
        lastQuest = true;
  
      // Create new quest.
      Quest quest;
      // Last Battle reuses the stored quest through clone(). Otherwise a new quest is created,
      // flagged as a boss quest exactly when a boss was chosen.
      if (lastQuest)
        quest = Q.hp.mLastQuest.clone();
      else
        quest = Quest.createQuest(bossMonster, bossMonster != null, monsterCat);
      // The quest is recorded as current before startQuest runs.
      Q.hp.mCurrentQuest = quest;
         
      // Start quest.
      Q.mGame.startQuest(quest);
      }
      
    else if (id == kButtonCancel)
      {
      // Close window.
      Q.mGame.closePopup();
      }
    }
    
  //=========================================================================
  // layoutChildren
  //=========================================================================
  @Override
  public void layoutChildren()
    {
    // Expand the window if the laid out content is too tall.
    super.layoutChildren();
    // When the content is too tall, the height becomes the content height capped at the screen
    // height, the width scales by the same factor and the window is recentered. For example, a
    // 400x300 window with content 450 tall gets a factor of 1.5 and becomes 600x450.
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
      // A second layout pass places the children in the enlarged rectangle.
      super.layoutChildren();
      }
    }
  }
