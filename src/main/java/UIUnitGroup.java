/*
 * Builds and refreshes one unit's panel in a battle window: a select button with a shortcut label,
 * a status text, HP and resource bars, a ready bar and a grid of buttons for the unit's abilities
 * whose buyable type is named "Spell". updateForAbilitiesChanged rebuilds every child from the
 * unit's current abilities and picks one of three shapes. layout sizes the panel to the button
 * grid, updatePerTick refreshes texts and button states, and drawElement paints bars behind the
 * laid-out texts. The nested ContainingGroup holds these panels and picks one button-row count for
 * all of them so they fit the window width.
 */
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Vector;

public class UIUnitGroup extends UIElement
{
	/**
	 * Button ids handed to addButton; each ability button pairs kButtonAbility with a value that
	 * packs the group index and the spell index.
	 */
	public static final int kButtonSelect = 100;
	public static final int kButtonAbility = 101;
	
	public static final int kUnitGroupsPerLine = 3;
	
	public static final int kAbilityButtonIntSpacingX = 1;
	public static final int kAbilityButtonIntSpacingY = 1;
	public static final int kButtonSize = 34;
	public static final long kAbilityButtonReadyFlashTime = 1500L;
	
	/**
	 * Assigned in each branch of updateForAbilitiesChanged, which the constructor runs, so the
	 * tick and draw code use it without a null check.
	 */
	public UIElement mSelectButton;
	public UIElement mShortcutText;
	public UIElement mIdleText;
	public UIElement mHPTextAndBar;
	/**
	 * One text per entry of Q.gm.mResourceDefs, at the same index as mUnit.mResources and
	 * mMaxResources; entries whose maximum is 0 are marked skipped at rebuild time.
	 */
	public UIElement[] mResourceTextsAndBars;
	public UIElement mReadyBar;

	/**
	 * Parallel by index to mAbilitiesForButtons. In the dying shape it is allocated but left all
	 * null, and with no spells it has length 0, so readers skip null entries.
	 */
	public UIElement[] mAbilityButtons;
	public Vector<Ability> mAbilitiesForButtons;
	/**
	 * Number of rows the button grid is split into; ContainingGroup.updateAbilityButtonRows sets
	 * it from 1 to 5 and then rebuilds.
	 */
	public int mAbilityButtonRows;
	
	public Unit mUnit;
	public int mUnitGroupIndex;
	public int mShortcutIndex;
	
	public UIUnitGroup(Unit unit, int unitGroupIndex, int shortcutIndex)
	{
		super(1);
		
		mUnit = unit;
		mUnitGroupIndex = unitGroupIndex;
		mShortcutIndex = shortcutIndex;
		mNewLine = false;
		
		mIntSpacingY = 1;
		mIntSpacingX = kAbilityButtonIntSpacingX;
		
		mAbilityButtonRows = 1;
		
		// Builds all children now, so every element field is set before the first layout or tick.
		updateForAbilitiesChanged();
	}

	/**
	 * Sets the panel width from the button grid before the base layout runs, then lines the texts
	 * up with the select button. Each row holds ceil(numButtons / mAbilityButtonRows) buttons, and
	 * realRows holds that per-row count. Example: 4 spells in 2 rows give 5 buttons, 3 per row,
	 * width 3*34 + 2*1 = 104.
	 */
	@Override
	public void layout()
	{	
		// Hack for ability buttons since they can vary in quantity and but we don't want the frame to get shorter
		if ((mAbilitiesForButtons.size() > 0) && ((mUnit.mHP <= 0) && (mUnit.mActionStatus != 6)))
		{
			// Dying shape: the grid width is not recomputed, so the base layout runs on the width
			// already stored.
			super.layout();
			return;
		}
		else
		{
			int numButtons = 1 + mAbilitiesForButtons.size();
			if (numButtons < 2)
			{
				numButtons = 2;	// Always need room for both the select button and the ability button, even if there is not yet an ability in the button slot.
			}
			if (mAbilitiesForButtons.size() == 0)
			{
				// Example: no spells gives 1 button, raised to 2 above and to 3 here, so one row
				// is 3*34 + 2*1 = 104 wide.
				numButtons = 3; // Need at least one ability button
			}
			int realRows = numButtons / mAbilityButtonRows;
			if ((numButtons % mAbilityButtonRows) > 0)
			{
				realRows++;
			}
			mRectangle.width = (realRows * kButtonSize) + ((realRows - 1) * mIntSpacingX);
		}
		
		super.layout();
		
		// ContainingGroup sums this layout width when choosing a row count.
		mLayoutWidth = mRectangle.width;
		
		int iconIndentionX = 1;
		
		// Reached only by the grid shape, since the dying shape returned early: the shortcut label
		// takes the select button's column, and the status text starts one pixel plus the spacing
		// to its right and spans the rest of the panel.
		if (mAbilitiesForButtons.size() != 0)
		{
			mShortcutText.mRectangle.x = mSelectButton.mRectangle.x;
			mShortcutText.mRectangle.width = mSelectButton.mRectangle.width;
			
			mIdleText.mRectangle.x = mSelectButton.mRectangle.x + mSelectButton.mRectangle.width + iconIndentionX + kAbilityButtonIntSpacingX;			
			mIdleText.mRectangle.width = mRectangle.width - (mSelectButton.mRectangle.width + iconIndentionX + kAbilityButtonIntSpacingX);
		}
	}
	
	/**
	 * Rebuilds the panel from scratch. It clears the children and collects the unit's spells in
	 * unit order, then builds one shape. The dying shape (spells, HP at or below 0, action status
	 * not 6) stacks the shortcut label, select button and status text with no ability buttons.
	 * With no spells, a nested group holds the select button, label and status text. Otherwise it
	 * builds the label, the status text and the button grid. Every shape then adds the HP,
	 * resource and ready texts. Rerun whenever the abilities or mAbilityButtonRows change.
	 */
	public void updateForAbilitiesChanged()
	{
		mChildren.clear();
		mAbilitiesForButtons = new Vector<Ability>();
		for (Ability ability : mUnit.mAbilities)
		{
			BuyableT buyableT = ability.mAbilityTemplate.mInsideBuyableT;
			if (buyableT != null)
			{
				// An ability with no inside buyable, or with a buyable type of any other name,
				// gets no button.
				if (buyableT.mBuyableType.mName.equals("Spell"))
				{
					mAbilitiesForButtons.add(ability);
					continue;
				}
			}
		}
		
		// Once the common rows below exist, fDying hides the HP row and the ready bar.
		boolean fDying = false;
		
		if (mAbilitiesForButtons.size() > 0 && ((mUnit.mHP <= 0) && (mUnit.mActionStatus != 6)))
		{
			fDying = true;
			
			mAbilityButtons = new UIElement[mAbilitiesForButtons.size()];			
			mShortcutText = null;
			
			if (mShortcutIndex >= 0)
			{
				// Shortcut labels are 1-based and 10 wraps to 0, so index 0 shows "(1)" and index
				// 9 shows "(0)".
				int shortcutNumber = mShortcutIndex + 1;
				if (shortcutNumber == 10)
				{
					shortcutNumber = 0;
				}
				
				UIElement idleText = addText("(" + shortcutNumber + ")", null, Color.white);
				idleText.mNewLine = true;
				
				mShortcutText = idleText;
			}
			
			mSelectButton = addButton(mUnit.getImage(), kButtonSelect, mUnitGroupIndex);

			mSelectButton.mNewLine = true;
			
			addSpacer(kAbilityButtonIntSpacingX, kAbilityButtonIntSpacingY, true);
			
			mIdleText = addText("");
			mIdleText.mNewLine = true;
		}
		else if (mAbilitiesForButtons.size() == 0)
		{
			mAbilityButtons = new UIElement[mAbilitiesForButtons.size()];
			
			UIElement extraGroup = new UIElement(1);
			extraGroup.mIntSpacingX = 3;
			extraGroup.mIntSpacingY = 3;
			addElement(extraGroup);
			
			mSelectButton = extraGroup.addButton(mUnit.getImage(), kButtonSelect, mUnitGroupIndex);		
			mSelectButton.mNewLine = false;
			
			mShortcutText = null;
			if (mShortcutIndex >= 0)
			{
				int shortcutNumber = mShortcutIndex + 1;
				if (shortcutNumber == 10)
				{
					shortcutNumber = 0;
				}
				Color shortcutColor = Color.white;
				// Uses the first battle spell bar color of the unit's hero class when one is set,
				// else white.
				if (mUnit.mHeroClass.mBattleSpellBarColor != null)
				{
					shortcutColor = mUnit.mHeroClass.mBattleSpellBarColor[0];
				}
				UIElement idleText = extraGroup.addText("(" + shortcutNumber + ")", null, shortcutColor);
				idleText.mNewLine = true;
				
				mShortcutText = idleText;
			}			
			
			mIdleText = extraGroup.addText("");
		}
		else
		{
			mAbilityButtons = new UIElement[mAbilitiesForButtons.size()];
			
			if (mShortcutIndex >= 0)
			{
				int shortcutNumber = mShortcutIndex + 1;
				if (shortcutNumber == 10)
				{
					shortcutNumber = 0;
				}

				UIElement idleText = addText("(" + shortcutNumber + ")");
				idleText.mNewLine = false;					
				mShortcutText = idleText;
			}
			mIdleText = addText("");
		
			UIElement abilityButtonGroup = new UIElement(1);
			abilityButtonGroup.mIntSpacingX = kAbilityButtonIntSpacingX;
			abilityButtonGroup.mIntSpacingY = kAbilityButtonIntSpacingY;
			addElement(abilityButtonGroup);
			
			// The select button takes the first grid slot, so the grid has one more slot than
			// there are spells.
			int numButtons = 1 + mAbilitiesForButtons.size();
			// numButtonRow0 counts the rows that get the full per-row count, and the rest get one
			// fewer. Example: 5 buttons in 2 rows give 3 per row and numButtonRow0 = 1, so row 0
			// holds the select button and two spells, and row 1 holds a spacer and two spells.
			int numButtonRow0 = numButtons % mAbilityButtonRows;
			if (numButtonRow0 == 0)
			{
				numButtonRow0 = mAbilityButtonRows;
			}
			int realRows = numButtons / mAbilityButtonRows;
			if ((numButtons % mAbilityButtonRows) > 0)
			{
				realRows++;
			}

			// Starting at -1 makes the first slot the select button; spells then fill indexes 0,
			// 1, ... in order.
			int abilityIndex = -1;
			for (int i = 0; i < mAbilityButtonRows; i++)
			{
				// Hack to make last row buttons stick to the edge
				int thisRowNum = realRows;
				// A short row is led by a button-sized spacer so its buttons line up with the
				// right edge of the full rows.
				if (i >= numButtonRow0)
				{
					abilityButtonGroup.addSpacer(kButtonSize, kButtonSize, false);
					thisRowNum--;
				}
				
				for (int j = 0; j < thisRowNum; j++)
				{
					if (abilityIndex == -1)
					{
						mSelectButton = abilityButtonGroup.addButton(mUnit.getImage(), kButtonSelect, mUnitGroupIndex);
						mSelectButton.mNewLine = false;
					}
					else
					{
						Ability ability = mAbilitiesForButtons.get(abilityIndex);
						
						BufferedImage icon = null;
						if ((ability.mAbilityTemplate.mInsideBuyableT != null) && (ability.mAbilityTemplate.mInsideBuyableT.mVisibleName != null))
						{
							// The icon is looked up by the buyable's visible name; when none is
							// found, the button becomes a fixed 34-pixel square filled with the
							// ability's color.
							icon = Q.mDraw.getSpellIcon(ability.mAbilityTemplate.mInsideBuyableT.mVisibleName);
						}
						UIElement abilityButton = null;
						if (icon != null)
						{
							// The group index sits above the low 8 bits and the spell index in
							// them, so the two stay separable only while the spell index is below
							// 256.
							abilityButton = abilityButtonGroup.addButton(icon, kButtonAbility, (mUnitGroupIndex << 8) + abilityIndex);						
							abilityButton.mNewLine = false;
							abilityButton.mExtSpacingX = 2;
							abilityButton.mExtSpacingY = 2;
						}
						else
						{
							abilityButton = abilityButtonGroup.addButton((String)null, kButtonAbility, (mUnitGroupIndex << 8) + abilityIndex);						
							abilityButton.setBackground(ability.getColor());
							abilityButton.mNewLine = false;
							abilityButton.mButtonOutlineSpace = 1;
							abilityButton.mDontResize = true;
							abilityButton.mRectangle.width = kButtonSize;
							abilityButton.mRectangle.height = kButtonSize;
							abilityButton.mLayoutWidth = kButtonSize;
							abilityButton.mLayoutHeight = kButtonSize;
						}

						// The outline set here is overwritten by updateAbilityButtonAltOutlines at
						// the end of the build.
						if (ability.mPauseWhenReady)
						{
							abilityButton.mButtonAltOutlineColors = Q.kAltOutlineBrownColors;
						}
						else
						{
							abilityButton.mButtonAltOutlineColors = null;
						}
						abilityButton.mAltClickable = true;
						
						mAbilityButtons[abilityIndex] = abilityButton;
					}
					abilityIndex++;
				}
				
				// Marking the last child of each row to end the line is what splits the group into
				// rows.
				UIElement control = abilityButtonGroup.mChildren.get(abilityButtonGroup.mChildren.size() - 1);
				control.mNewLine = true;
			}
			
			addSpacer(kAbilityButtonIntSpacingX, kAbilityButtonIntSpacingY, true);
			
			// Reapplies the enqueued-ability outline so a rebuild does not drop it.
			updateAbilityButtonAltOutlines();
		}
		mHPTextAndBar = addText("");
		
		mResourceTextsAndBars = new UIElement[Q.gm.mResourceDefs.size()];
		for (int i = 0; i < Q.gm.mResourceDefs.size(); i++)
		{
			mResourceTextsAndBars[i] = addText("");
			// The skipped flag is also what updateHPAndResources and drawElement check before
			// touching a resource row.
			if (mUnit.mMaxResources[i] == 0)
			{
				mResourceTextsAndBars[i].mSkipped = true;
			}
		}
		
		mReadyBar = addText("");
		
		// Hack for ability buttons since they can vary in quantity and but we don't want the frame to get shorter
		if (fDying)
		{
			// Dying shape: the HP row is dropped, each resource text starts its own line and the
			// ready bar is hidden.
			mHPTextAndBar.mSkipped = true;
			
			for (int i = 0; i < Q.gm.mResourceDefs.size(); i++)
			{
				mResourceTextsAndBars[i].mNewLine = true;
			}
		
			mReadyBar.mHidden = true;
		}
	}
	
	/**
	 * Sets each spell button's alternate outline: red while the unit has that ability enqueued,
	 * else brown when it pauses when ready, else none, so enqueued wins. Null buttons from the
	 * dying shape are skipped.
	 */
	public void updateAbilityButtonAltOutlines()
	{
		Vector<Ability> abilities = mAbilitiesForButtons;
		
		for (int i = 0; i < abilities.size(); i++)
		{
			UIElement abilityButton = mAbilityButtons[i];
			if (abilityButton == null)
			{
				continue;
			}
			
			Ability ability = abilities.get(i);
			boolean fReadying = mUnit.hasAbilityEnqueued(ability);

			if (fReadying)
			{
				abilityButton.mButtonAltOutlineColors = Q.kAltOutlineRedColors;
			}
			else if (ability.mPauseWhenReady)
			{
				abilityButton.mButtonAltOutlineColors = Q.kAltOutlineBrownColors;
			}
			else
			{
				abilityButton.mButtonAltOutlineColors = null;
			}
		}
	}
		
	/**
	 * The layout pass runs only while a quest window exists and is not flagged for a content
	 * update; with no quest window the panel keeps its last layout.
	 */
	public void updatePerTick()
	{
		updateSelectButton();
		updateHPAndResources();
		updateIdleText();
		updateAbilityButtonStates();	
		
		if ((Q.mWindowQuest != null) && (Q.mWindowQuest.mNeedUpdateForContentChange != true))
		{
			layout();
		}
		
	}
	
	/**
	 * Selected units get state 8 when dead and 9 when alive. Unselected dead units get a dark gray
	 * outline, and units with a non-zero faction get 3 unless cheats are allowed. Clearing the
	 * outline first makes it show only while the unit is dead and unselected.
	 */
	public void updateSelectButton()
	{	
		mSelectButton.mButtonOutlineColor = null;
		if (Q.mBattle.mSelectedUnit == mUnit)
		{
			if (mUnit.mHP <= 0)
			{
				mSelectButton.setButtonState(8);
			}
			else
			{
				mSelectButton.setButtonState(9);
			}
		}
		else if (mUnit.mHP <= 0)
		{
			mSelectButton.mButtonOutlineColor = Color.DARK_GRAY;
			mSelectButton.setButtonState(0);
		}
		else if (mUnit.mFaction != 0 && Q.gs.mAllowCheats == false)
		{
			mSelectButton.setButtonState(3);
		}
		else
		{
			mSelectButton.setButtonState(0);
		}
	}
	
	/**
	 * Values are cast to int, so 12.7 of 40 HP shows "12 / 40". A resource shows the bare amount
	 * while the unit is at or below 0 HP with action status other than 6, "name: amount" when its
	 * maximum is negative, and "amount / max" otherwise.
	 */
	public void updateHPAndResources()
	{
		mHPTextAndBar.mColoredString = new ColoredString("" + (int)mUnit.mHP + " / " + (int)mUnit.mMaxHP);
		for (int i = 0; i < mResourceTextsAndBars.length; i++)
		{
			UIElement text = mResourceTextsAndBars[i];
			if (text.mSkipped)
			{
				continue;
			}
			if ((mUnit.mHP <= 0) && (mUnit.mActionStatus != 6))
			{
				text.mColoredString = new ColoredString("" + (int)(mUnit.mResources[i]));
			}
			else if (mUnit.mMaxResources[i] < 0)
			{
				text.mColoredString = new ColoredString(Q.gm.mResourceDefs.get(i).mName + ": " + (int)(mUnit.mResources[i]));
			}
			else
			{
				text.mColoredString = new ColoredString("" + (int)mUnit.mResources[i] + " / " + (int)mUnit.mMaxResources[i]);
			}
		}
	}
	
	/**
	 * The status text is red while the action status is 5 and white otherwise.
	 */
	public void updateIdleText()
	{
		if (mIdleText == null)
		{
			return;
		}
		
		mIdleText.mColoredString = new ColoredString(mUnit.getActionStatusString());
		if (mUnit.mActionStatus == 5)
		{
			mIdleText.mColor = Color.RED;
		}
		else
		{
			mIdleText.mColor = Color.WHITE;
		}
	}
	
	/**
	 * The enabled state is 2 for a non-zero faction without cheats or while heroes are placed, 1
	 * when the ability is not ready, else 0; targeting this ability replaces it with 8. The on
	 * state is 4 when the quest window describes this unit's ability at the same position in
	 * mUnit.mAbilities, which is why that index, not the button index, is compared.
	 */
	public void updateAbilityButtonStates()
	{
		Vector<Ability> abilities = mAbilitiesForButtons;
		
		for (int i = 0; i < mAbilityButtons.length; i++)
		{
			UIElement abilityButton = mAbilityButtons[i];
			if (abilityButton == null)
			{
				continue;
			}
			Ability ability = abilities.get(i);
			int abilityIndex = mUnit.mAbilities.indexOf(ability);
			
			int state = 0;
			int stateOn = 0;
			
			if ((Q.gs.mAllowCheats == false) && (mUnit.mFaction != 0))
			{
				state = 2;
			}
			else if (Q.mBattle.mPlacingHeroes)
			{
				state = 2;				
			}
			else if (ability.mIsReady != true)
			{
				state = 1;
			}

			if ((Q.mBattle.mAbilityBeingTargetted != null) && (ability == Q.mBattle.mAbilityBeingTargetted))
			{
				state = 8;
			}			
			else if ((Q.mWindowQuest != null) && (Q.mWindowQuest.mDescUnitIndex == mUnit.mIndex) && (abilityIndex == Q.mWindowQuest.mDescIndex) && (Q.mWindowQuest.mDescType == 0) && (Q.mWindowQuest.mDescIsDelayedDeployUnit != true))
			{
				stateOn = 4;
			}
			
			abilityButton.setButtonStateEnabled(state);
			abilityButton.setButtonStateOn(stateOn);
			
			// Flash the outline for a short while after the ability was added
			boolean fReady = ((ability.mRealTimeAbilityAdded >= 0) && ((System.currentTimeMillis() - ability.mRealTimeAbilityAdded) < 3000.0));

			if (fReady && (state != 8))
			{
				// Clearing first means getButtonOutlineColor is read without the flash color left
				// from the previous tick.
				abilityButton.mButtonOutlineColor = null;
				abilityButton.mButtonOutlineColor = Main.flashColor(abilityButton.getButtonOutlineColor(), Color.red);
			}
			else
			{
				abilityButton.mButtonOutlineColor = null;
			}
		}
	}
	
	/**
	 * Draws the children, then paints each bar across the panel's full width behind its text row
	 * and redraws the text on top.
	 */
	@Override
	public void drawElement()
	{
		super.drawElement();
		
		int x = mRectangle.x;
		int width = mRectangle.width;

		if (mHPTextAndBar.mSkipped != true)
		{
			Draw.drawHealthBar(mUnit, x, mHPTextAndBar.mRectangle.y, width, mHPTextAndBar.mRectangle.height, Q.kWindowHealthBarColors);
			mHPTextAndBar.drawElement();
		}
		
		for (int i = 0; i < mResourceTextsAndBars.length; i++)
		{
			UIElement text = mResourceTextsAndBars[i];
			if (text.mSkipped)
			{
				continue;
			}
			// A negative maximum scales the bar against the definition's bar maximum. The amount
			// is capped, so 150 against a maximum of 100 draws a full bar, not an overflow.
			float mm = mUnit.mMaxResources[i];
			if (mm < 0)
			{
				mm = Q.gm.mResourceDefs.get(i).mBarMax;
			}
			float res = mUnit.mResources[i];
			if (res > mm)
			{
				res = mm;
			}
			ResourceDef resourceDef = Q.gm.mResourceDefs.get(i);
			Draw.drawBar(x, text.mRectangle.y, width, text.mRectangle.height, res / mm, resourceDef.mColorBarBack, resourceDef.mColorBarFront);
			
			text.drawElement();
		}
		
		if (mUnit.mHP > 0 && (mReadyBar.mSkipped != true))
		{
			// The ready bar starts 4 pixels in from the panel's left and 4 down from its row's
			// top, and is 7 pixels narrower and 8 shorter.
			Rectangle rSrc = mReadyBar.mRectangle;
			Rectangle rDest = mRectangle;
			
			width = rDest.width - 7;
			int height = rSrc.height - 8;
			x = rDest.x + 4;
			int y = rSrc.y + 4;
			
			// A full cycle lasts round time divided by quickness. Stun and entangle durations stay
			// 0 unless they end after the current game time.
			double statusBarTotalTicks = Q.gm.mRoundTime / mUnit.mQuickness;
			double statusBarTicksLeft = mUnit.mNextReadyTime - Q.mBattle.mGameTime;
			double stunDur = 0;
			double entangleDur = 0;
			if (mUnit.mStunEndTime > Q.mBattle.mGameTime)
			{
				stunDur = mUnit.mStunEndTime - Q.mBattle.mGameTime;
			}
			if (mUnit.mEntangleEndTime > Q.mBattle.mGameTime)
			{
				entangleDur = mUnit.mEntangleEndTime - Q.mBattle.mGameTime;
			}
			Draw.drawReadyBar(x, y, width, height, statusBarTotalTicks, statusBarTicksLeft, stunDur, entangleDur, mUnit.mQuickness);
		}
		
		// Draw an X over the selection button of the units that are currently dead
		if ((mUnit.mHP <= 0) && (mUnit.mUsingDyingSacrificeLife != true))
		{
			// Units using dying sacrifice life are not crossed out; the -1 keeps both diagonals
			// inside the button's rectangle.
			Q.mGraphics.setColor(Color.red);
			Q.mGraphics.drawLine(mSelectButton.mRectangle.x, mSelectButton.mRectangle.y, mSelectButton.mRectangle.x + mSelectButton.mRectangle.width - 1, mSelectButton.mRectangle.y + mSelectButton.mRectangle.height - 1);
			Q.mGraphics.drawLine(mSelectButton.mRectangle.x, mSelectButton.mRectangle.y + mSelectButton.mRectangle.height - 1, mSelectButton.mRectangle.x + mSelectButton.mRectangle.width - 1, mSelectButton.mRectangle.y);
		}
	}
	
	/**
	 * Window-sized container for unit panels that picks one button-row count for all of them.
	 */
	public static class ContainingGroup extends UIElement
	{
		public static final int kMaxAbilityButtonRows = 5;
		
		public ContainingGroup()
		{
			// Calls the void method of the same name below, which Java treats as an ordinary
			// method rather than a constructor; it sets the window-sized rectangle and spacing.
			ContainingGroup();
		}
		
		public void ContainingGroup()
		{
			mRectangle = new Rectangle(0, 0, Main.mWindowWidth, Main.mWindowHeight);
			mElementType = 1;
			mScrollable = false;
			
			mIntSpacingX = 4;
			mIntSpacingY = 4;
			
			mExtSpacingX = 5;
			mExtSpacingY = 0;
		}
		
		/**
		 * Tries 1 to 5 rows, giving every child panel the same count, rebuilding and laying it
		 * out, and summing layout widths plus spacing. It stops at the first count that fits, or
		 * at 5, and that count stays applied. Example: two panels 174 wide at one row and 104 at
		 * two, with 300 available, need 352 and then 212, so 2 is kept.
		 */
		public void updateAbilityButtonRows()
		{
			int widthAvailable = mRectangle.width - (mExtSpacingX * 2);
			if (mScrollable)
			{
				// Removes 12 more pixels when the group scrolls.
				widthAvailable -= 12;
			}
			
			int rows = 1;
			int width = 0;
			for (;;)
			{
				width = 0;
				
				for (UIElement element : mChildren)
				{
					int groupWidth = 0;
					
					UIUnitGroup unitGroup = null;
					try
					{
						// A child that is not a UIUnitGroup throws a cast exception here and is
						// skipped without adding width.
						unitGroup = (UIUnitGroup)element;
					}
					catch (Exception exc)
					{
					}
					
					if (unitGroup == null)
					{
						continue;
					}
					
					unitGroup.mAbilityButtonRows = rows;
					unitGroup.updateForAbilitiesChanged();
					unitGroup.layout();
					groupWidth = element.mLayoutWidth;
							
					if (width != 0)
					{
						width += mIntSpacingX;
					}
					width += groupWidth;
				}
				
				if (width <= widthAvailable)
				{
					break;
				}
				if (rows >= kMaxAbilityButtonRows)
				{
					break;
				}
				
				rows++;
			}
		}
	}
}
