/*
 * Builds, lays out and draws the thin timer bars shown beside a unit's image for ability
 * cooldowns, residual effects, a combined multiple-degrades entry, stun and entangle.
 * updateStatusBars rebuilds the list from the unit's current state, handing out indexes in a fixed
 * order, then trims the vector, and only then lays out every bar, because each bar's position
 * depends on the final count in mTotalBarsOnUnit. drawStatusBars paints each bar with its colors
 * and a black line that marks elapsed time. mouseInHoverRect and getColoredDescText let the window
 * find and describe the bar under the mouse. Bars refer back to abilities and residuals by list
 * index, so those lists must keep their order between update and draw.
 */
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Vector;

//===========================================================================
public class UnitStatusBars
  { 
  //-------------------------------------------------------------------------
  // Constants.
  //-------------------------------------------------------------------------
  public static final int kTypeCooldown                 = 0;
  /**
   * Values stored in StatusBar.mType; drawStatusBar and getColoredDescText switch on them to
   * choose colors, timing and text.
   */
  public static final int kTypeEffect                   = 1;
  public static final int kTypeStun                     = 2;
  public static final int kTypeEntangle                 = 3;
  public static final int kTypeMultipleDegrades         = 4;

  /**
   * Layout divides each column as if there were at least this many bars: with one bar the total
   * becomes 4, two slots go to the left column, and the single bar fills only the top half of that
   * column.
   */
  public static final int kMinStatusBarSlots            = 4;    // Minimum number of status bar slots reserved.
  public static final int kStatusBarBlackLineThickness  = 3;    // Height of black line inside cooldown bars.
  public static final int kStatusBarWidth               = 2;    // Width of bar when not being hovered.
  public static final int kStatusBarHoverWidth          = 10;   // Width of hover rect.

  //-------------------------------------------------------------------------
  // Instance variables.
  //-------------------------------------------------------------------------
  public Vector<StatusBar>  mStatusBars                 = new Vector<StatusBar>();    // StatusBar objects.
  public Unit               mUnit;                                                    // Unit linked to the bar.
  /**
   * Each setStatusBar call sets this to its index plus one, so after updateStatusBars it equals
   * the number of bars created; layout and the separator lines read it as the total.
   */
  public int                mTotalBarsOnUnit;                                         // Total bars on player unit.
  
  //=========================================================================
  // UnitStatusBars constructor.
  //=========================================================================
  public UnitStatusBars(Unit unit)
    {
    mUnit = unit;
    }

  //=========================================================================
  // setStatusBar - Set all status bar parameters.
  //=========================================================================
  public void setStatusBar(int statusBarIndex, int type, int objectIndex)
    {
    // Grows the vector on demand and reuses StatusBar objects already present at that index;
    // updateStatusBars passes indexes in increasing order from 0, so at most one bar is added per
    // call there.
    while (mStatusBars.size() <= statusBarIndex)
      mStatusBars.add(new StatusBar());
    StatusBar sb = mStatusBars.get(statusBarIndex);
    sb.mStatusBarIndex = statusBarIndex;
    sb.mType = type;
    sb.mObjectIndex = objectIndex;
    sb.mUnitStatusBars = this;
    // This assumes the call uses the highest index so far; because indexes are handed out in
    // order, the last call leaves the bar count here.
    mTotalBarsOnUnit = statusBarIndex + 1;
    }

  //=========================================================================
  // indicateNoMoreStatusBars - Resize array down to minimum size.
  //=========================================================================
  public void indicateNoMoreStatusBars()
    {
    // Drops bars left over from an earlier update that had more entries, e.g. 5 bars last time and
    // 3 now removes indexes 4 and 3, so stale bars are neither laid out nor drawn.
    while (mStatusBars.size() > mTotalBarsOnUnit)
      mStatusBars.remove(mStatusBars.size() - 1);
    }

  //=========================================================================
  // updateStatusBars - Fill in status bar info from current unit info.
  //=========================================================================
  public void updateStatusBars()
    {
    // Reset before filling so the count reflects only this pass; a dead unit returns early with
    // the count at 0 and no bars.
    mTotalBarsOnUnit = 0;
    if (mUnit.mHP <= 0)
      {
      mStatusBars.clear();
      return;
      }
    // Indexes are handed out in a fixed order: cooldowns, then residuals, then multiple degrades,
    // then stun, then entangle. Layout puts the first half in the left column.
    int statusBarIndex = 0;

    // Fill in cooldown bars.
    for (int aai = 0; aai < mUnit.mAbilities.size(); aai++)
      {
      Ability a = mUnit.mAbilities.get(aai);
      // An ability gets a bar only when its mFloats[0] is positive and its template defines a
      // cooldown color; the list index aai is stored so that drawing and description look up the
      // same ability later.
      if (a.mFloats[0] > 0 && a.mAbilityTemplate.mCooldownColor != null)
        setStatusBar(statusBarIndex++, kTypeCooldown, aai);
      }

    // Fill in residuals.
    boolean multipleDegrades = mUnit.countTimedDegrades() > 1;
    for (int ei = 0; ei < mUnit.mResiduals.size(); ei++)
      {
      Effect e = mUnit.mResiduals.get(ei);
      EffectT et = e.mEffectTemplate;
      // Skips residuals that are inactive or whose mFloats[1] is zero; drawStatusBar uses
      // mFloats[1] as the bar's total time.
      if (e.mFloats[1] == 0 || e.mInactive)
        continue;
      // When more than one timed degrade is present, type 1 residuals with a negative mFloats[0]
      // are left to the single combined bar added after this loop.
      if (multipleDegrades && et.mEffectType == 1 && e.mFloats[0] < 0)
        continue;
      // drawStatusBar takes its colors from the template's animation, so a residual without an
      // animation gets no bar.
      if (et.mAnimation == null)
        continue;
      boolean isInvaded = false;
      // Types 1 and 2 never get a bar here. Every other type reaches setStatusBar unless the
      // type 17 check below skips it.
      switch (et.mEffectType)
        {
        case 1 :
        case 2 :
          continue;
        case 13 :
        case 14 :
        case 15 :
          isInvaded = true;
          break;
        case 16 :
        case 17 :
          if (et.mGivenOrTaken == 0)
            isInvaded = true;
          if (et.mGivenOrTaken == 0 && et.mElementAffectedIndex == 0
            && et.mEffectType == 17)
            continue;
          break;
        case 18 :
          if (et.mGivenOrTaken == 0 && et.mGiveOrTake == 1 && et.mResourceIndex == -1)
            isInvaded = true;
          // fall through
        case 19 :
          if (et.mGivenOrTaken == 0 && et.mGiveOrTake == 0)
            isInvaded = true;
          break;
        default:
          break;
          }
      // The residual's index ei is stored rather than the object, so later lookups depend on
      // mResiduals keeping its order.
      setStatusBar(statusBarIndex++, kTypeEffect, ei);
      }
    // One combined bar stands for the timed degrades skipped above; its object index is not read.
    if (multipleDegrades)
      setStatusBar(statusBarIndex++, kTypeMultipleDegrades, 0);

    // Fill in stun/entangle.
    if (mUnit.mStunEndTime > Q.mBattle.mGameTime)
      setStatusBar(statusBarIndex++, kTypeStun, 0);
    if (mUnit.mEntangleEndTime > Q.mBattle.mGameTime)
      setStatusBar(statusBarIndex++, kTypeEntangle, 0);

    // Trimming and layout must follow every setStatusBar call, because layout reads
    // mTotalBarsOnUnit, which only now holds the final count.
    indicateNoMoreStatusBars();
    for (StatusBar sb : mStatusBars)
      sb.layoutStatusBar();
    }

  //=========================================================================
  // drawStatusBars - Draw in status bars from current unit info.
  //=========================================================================
  public void drawStatusBars()
    {
    for (StatusBar sb : mStatusBars)
      {
      sb.drawStatusBar();

      // Show the status bar message once.
      if (Q.hp.mShowStatusBarMessage)
        {
        // The flag is cleared before the box opens, so the message appears only once; because the
        // check sits inside the loop, it fires only when at least one bar is drawn.
        Q.hp.mShowStatusBarMessage = false;
        String title = "Status Bars";
        String message = "Notice how at least one of the enemies has a bar to the side of it.  "
          + "This bar represents a residual effect that is currently impacting the unit or a cooldown ability that the unit can use.  "
          + "You can hover over the bar with the mouse to see what it represents in the bottom right corner of the screen.";
        Q.mGame.confirmBox(0, title, message, "OK", null);
        }
      }
    }

  //===========================================================================
  // StatusBar
  //===========================================================================
  public class StatusBar
    {
    int                 mStatusBarIndex;          // Index on this UnitStatusBars object.
    int                 mType;                    // Type of status bar.
    /**
     * Index into mAbilities for cooldown bars or into mResiduals for effect bars; it is 0 and not
     * read for the stun, entangle and multiple-degrade bars.
     */
    int                 mObjectIndex;             // Residual effect or ability index.
    UnitStatusBars      mUnitStatusBars;          // UnitStatusBars containing this status bar.
    /**
     * Recomputed by layoutStatusBar; drawStatusBar uses it unless this bar is the hovered one.
     */
    Rectangle           mRectangle        = new Rectangle();    // Bar rect onscreen.
    Rectangle           mHoverRectangle   = new Rectangle();    // Hover rectangle to show message box.

    //=========================================================================
    // layoutStatusBar - Compute bar and hover rects beside the unit image.
    //=========================================================================
    public void layoutStatusBar()
      {
      // The slot count and left/right split must match the separator code in drawStatusBar. With 5
      // bars the left column gets (5+1)/2 = 3 slots and the right column gets 2.
      int totalSlots = mUnitStatusBars.mTotalBarsOnUnit;
      if (totalSlots < kMinStatusBarSlots)
        totalSlots = kMinStatusBarSlots;
      int slotsOnLeft = (totalSlots + 1) / 2;
      Point pos = mUnitStatusBars.mUnit.getPixelPosition();
      BufferedImage circle = mUnitStatusBars.mUnit.getImage();
      // Moves pos from the corner of the map space to the corner of the centered image, e.g. a
      // 48-pixel space and a 40-pixel image adds 4.
      pos.x += (Q.gm.mMapSpaceSize - circle.getWidth()) / 2;
      pos.y += (Q.gm.mMapSpaceSize - circle.getHeight()) / 2;
      int numberInColumn = 0;
      int slotsInColumn = 0;
      mRectangle.width = kStatusBarWidth;
      // Left-column bars sit just outside the image's left edge and right-column bars just past
      // its right edge; numberInColumn restarts at 0 in the right column.
      if (mStatusBarIndex < slotsOnLeft)
        {
        mRectangle.x = pos.x - kStatusBarWidth;
        numberInColumn = mStatusBarIndex;
        slotsInColumn = slotsOnLeft;
        }
      else
        {
        mRectangle.x = pos.x + circle.getWidth();
        numberInColumn = mStatusBarIndex - slotsOnLeft;
        slotsInColumn = totalSlots - slotsOnLeft;
        }
      // Each column spans the image height plus 5 pixels. The top and bottom edges are computed
      // separately with integer division, so adjacent bars share edges with no gaps. With a
      // 40-pixel image and 3 slots, bar 1 gets top 45/3 = 15 and bottom 90/3 = 30, a height of 15.
      int topOffset = numberInColumn * (circle.getHeight() + 5) / slotsInColumn;
      int bottomOffset = (numberInColumn + 1) * (circle.getHeight() + 5) / slotsInColumn;
      int barHeight = bottomOffset - topOffset;
      mRectangle.height = barHeight;
      // Starting 5 pixels above the image makes the last slot end exactly at the image bottom:
      // pos.y - 5 + (height + 5).
      mRectangle.y = pos.y - 5 + topOffset;
    
      // Hover rect, wider than the bar and extending away from the unit.
      if (mStatusBarIndex < slotsOnLeft)
        mHoverRectangle.x = mRectangle.x;
      else
        mHoverRectangle.x = mRectangle.x - (kStatusBarHoverWidth - kStatusBarWidth);  
      // The hover rect keeps the bar's outer edge and widens by 8 pixels over the unit image. Left
      // bars span from pos.x - 2 to pos.x + 8, and right bars from 8 pixels inside the image's
      // right edge to 2 pixels past it.
      mHoverRectangle.width = kStatusBarHoverWidth;
      
      mHoverRectangle.y = mRectangle.y;
      mHoverRectangle.height = mRectangle.height;
      }
    
    //=========================================================================
    // mouseInHoverRect - Test if mouse is inside our hover rect.
    //=========================================================================
    public boolean mouseInHoverRect(Point mousePos)
      {
      // Bounds are half-open, so a point on the edge shared by two stacked hover rects belongs
      // only to the lower one.
      if (mousePos.x >= mHoverRectangle.x
        && mousePos.x < mHoverRectangle.x + mHoverRectangle.width
        && mousePos.y >= mHoverRectangle.y
        && mousePos.y < mHoverRectangle.y + mHoverRectangle.height)
        return true;
      return false;
      }
    
    //=========================================================================
    // drawStatusBar - Draw status bar from curr unit & type information.
    //=========================================================================
    public void drawStatusBar()
      {
      // color2 stays null for single-color bars, which are drawn without a gradient; the stun and
      // multiple-degrade cases never set it.
      Color color = null;
      Color color2 = null;
      double totalTime = 0;                     // Total time for the cooldown.
      double endTime = 0;                       // Finish time in gameTime seconds.
      switch (mType)
        {
        case kTypeCooldown :
          {
          Ability a = mUnitStatusBars.mUnit.mAbilities.get(mObjectIndex);
          color = a.mAbilityTemplate.mCooldownColor;
          color2 = a.mAbilityTemplate.mCooldownColor2;
          // For cooldowns the total time is the ability's mFloats[0] and the end is its
          // mCooldownEndTime.
          totalTime = a.mFloats[0];
          endTime = a.mCooldownEndTime;
          }
          break;

        case kTypeEffect :
          {
          Effect e = mUnitStatusBars.mUnit.mResiduals.get(mObjectIndex);
          EffectT et = e.mEffectTemplate;
          color = et.mAnimation.mColor;
          color2 = et.mAnimation.mColor2;
          totalTime = e.mFloats[1];
          endTime = e.mEndTime;

          // Shield effect - cut down displayed time based on remaining shield.
          if (et.mEffectType == 6)
            {
            double totalAmount = e.mFloats[0];
            double amountLeft = e.mShieldHPLeft;
            // If the fraction of shield left is below the fraction of time left, endTime is pulled
            // in so the two fractions match. With totalTime 10, 6 seconds left and 20 of 100
            // shield left, 0.2 < 0.6, so the bar shows 20 * 10 / 100 = 2 seconds left.
            if (amountLeft / totalAmount < (endTime - Q.mBattle.mGameTime) / totalTime)
              {
              double notReallyTimeLeft = amountLeft * totalTime / totalAmount;
              endTime = notReallyTimeLeft + Q.mBattle.mGameTime;
              }
            }
          }
          break;
  
        case kTypeStun :
          color = Color.GRAY;
          totalTime = mUnitStatusBars.mUnit.mStunTotalTime;
          endTime = mUnitStatusBars.mUnit.mStunEndTime;
          break;
   
        case kTypeEntangle :
          color = Color.GRAY;
          color2 = Color.GREEN;
          totalTime = mUnitStatusBars.mUnit.mEntangleTotalTime;
          endTime = mUnitStatusBars.mUnit.mEntangleEndTime;
          break;
          
        case kTypeMultipleDegrades :
          color = Q.kLightRed;
          endTime = mUnitStatusBars.mUnit.getMultipleTimedDegradesEndTime();
          // The total time is the span between the start and end times the unit reports for its
          // multiple timed degrades.
          totalTime = endTime - mUnitStatusBars.mUnit.getMultipleTimedDegradesStartTime();
          break;
          }
  
      double amountPart = 0;
      double amountTotal = 0;
      if (totalTime == 0)
        endTime = amountPart = amountTotal = 0;  // No progress line.
      else
        {
        // amountPart is the elapsed time: the total minus the time remaining, capped at the total
        // once the end has passed. With a total of 8 and 6 remaining it is 2.
        amountPart = totalTime - (endTime - Q.mBattle.mGameTime);
        amountTotal = totalTime;
        if (amountPart > amountTotal)
          amountPart = amountTotal;
        }
  
      // Draw cooldown bar.
      Rectangle rect = mRectangle;
      // A hovered bar is drawn in its wider hover rect instead of the narrow bar rect.
      if (Q.mWindowQuest != null && Q.mWindowQuest.mHoveredStatusBar == this)
        rect = mHoverRectangle;
      
      // Do gradient for two color effects.
      if (color2 != null)
        {
        // The top quarter is solid color, the middle half is a vertical gradient from color to
        // color2, and the bottom quarter is solid color2; with a height of 20 the bands are 5, 10
        // and 5 pixels.
        int topY = rect.y;
        int blendTopY = rect.y + rect.height / 4;
        int blendBottomY = rect.y + rect.height * 3 / 4;
        int bottomY = rect.y + rect.height;
        
        // Draw top solid color.
        Q.mGraphics.setColor(color);
        Q.mGraphics.fillRect(rect.x, topY, rect.width, blendTopY - topY);
        
        // Draw gradient section.
        Q.mGraphics.setColor(color2);
        // The paint is saved and restored around the gradient so that the bottom band fills with
        // the plain color2 set just before.
        Paint oldPaint = Q.mGraphics.getPaint();
        GradientPaint gp = new GradientPaint(rect.x, blendTopY, color, rect.x, blendBottomY, color2);
        Q.mGraphics.setPaint(gp);
        Q.mGraphics.fillRect(rect.x, blendTopY, rect.width, blendBottomY - blendTopY);
        Q.mGraphics.setPaint(oldPaint);
        
        // Draw bottom solid color.
        Q.mGraphics.fillRect(rect.x, blendBottomY, rect.width, bottomY - blendBottomY);
        }
      
      else
        {
        // One color no gradient.
        Q.mGraphics.setColor(color);
        Q.mGraphics.fillRect(rect.x, rect.y, rect.width, rect.height);
        }
      
      // Black line info.
      if (amountTotal > 0)
        {
        int lineX = rect.x;
        int lineWidth = rect.width;
        int minLineY = rect.y;
        // The line travels from the top of the bar toward the bottom as time passes, stopping
        // where the whole 3-pixel line still fits.
        int maxLineY = rect.y + rect.height - kStatusBarBlackLineThickness;
        int diffLineY = maxLineY - minLineY;
        // With a height of 20 the range is 17; when 3 of 10 seconds have elapsed the line sits at
        // rect.y + (int)(51 / 10) = rect.y + 5.
        int lineY = minLineY + (int)(amountPart * diffLineY / amountTotal);

        Q.mGraphics.setColor(Color.BLACK);
        Q.mGraphics.fillRect(lineX, lineY, lineWidth, kStatusBarBlackLineThickness);
        }
      
      // Lines between bars.  
      int totalSlots = mUnitStatusBars.mTotalBarsOnUnit;
      if (totalSlots < UnitStatusBars.kMinStatusBarSlots)
        totalSlots = UnitStatusBars.kMinStatusBarSlots;
      int slotsOnLeft = (totalSlots + 1) / 2;
      // A one-pixel black separator tops every bar except the first in each column, which is index
      // 0 on the left and slotsOnLeft on the right.
      if (mStatusBarIndex != 0 && mStatusBarIndex != slotsOnLeft)
        {
        Q.mGraphics.setColor(Color.BLACK);
        Q.mGraphics.drawLine(rect.x, rect.y, 
          rect.x + rect.width - 1, rect.y);
        }
      
      // If hovering, draw a box around the hover rect.
      if (Q.mWindowQuest != null && Q.mWindowQuest.mHoveredStatusBar == this)
        {
        Q.mGraphics.setColor(Color.GREEN);
        // Subtracting 1 from width and height keeps the outline inside the rect.
        Q.mGraphics.drawRect(rect.x, rect.y, rect.width - 1, rect.height - 1);
        }
      }

    //=========================================================================
    // getColoredDescText - Get description text for status bar.
    //=========================================================================
    public ColoredString getColoredDescText()
      {
      Unit unit = mUnitStatusBars.mUnit;
      ColoredString text = new ColoredString();
      Color purpleColor = Q.kLightPurple;
      
      // Each type gets a purple heading that names the bar kind, followed by text from the bar's
      // source, found through the same mObjectIndex lookups that drawStatusBar uses.
      switch (mType)
        {
        case kTypeCooldown :
          text.add("Hovered Cooldown Bar:\n", purpleColor);
          Ability a = unit.mAbilities.get(mObjectIndex);
          text.add(a.getLongDescription(true, false));
          break;

        case kTypeEffect :
          text.add("Hovered Residual Effect Bar:\n", purpleColor);
          Effect effect = unit.mResiduals.get(mObjectIndex); 
          text.add(effect.getLongDescription(true, false, 1.0f, false));
          break;

        case kTypeStun :
          text.add("Hovered Stun Bar:\n", purpleColor);
          text.add(Q.mWindowQuest.getStunTimeString(unit, false));
          break;

        case kTypeEntangle :
          text.add("Hovered Entangle Bar:\n", purpleColor);
          text.add(Q.mWindowQuest.getEntangleTimeString(unit, false));
          break;

        case kTypeMultipleDegrades :
          text.add("Hovered Multiple Degrades Bar:\n", purpleColor);
          text.add(unit.getMultipleTimedDegradesString(false));
          break;
        }
      
      // An unrecognised mType returns an empty string.
      return text;
      }
    }
  }
