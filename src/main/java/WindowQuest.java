/*
 * Builds and runs the battle screen's panels beside and below the map. The right panel holds hero
 * groups, battle abilities, the selected unit's stats, abilities, effects and orders. The bottom
 * panel holds pause, speed and instruction text, or difficulty controls when only a quest is being
 * viewed. initWindow lays everything out once; the update methods then rewrite text, skip flags
 * and button states in place and set mNeedUpdateForContentChange to ask for a relayout. The mDesc
 * fields, changed by hovering, traversing and clicking, decide what the description text shows,
 * while updateWindow drives the per-tick refresh and drawElement paints bars and notification
 * overlays on top.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

public class WindowQuest extends WindowSuper
{
	/**
	 * Button IDs handed to addButton and switched on in buttonClicked, buttonRightClicked and
	 * buttonOptionChange. The raw IDs 100, 101, 200 and 201 handled in those switches come from
	 * the unit-group and battle-ability buttons, so a new constant here must not take one of those
	 * values.
	 */
	public static final int kButtonViewQuestFight = 0;
	public static final int kButtonViewQuestFightNoLog = 1;
	public static final int kButtonViewQuestBack = 2;
	public static final int kButtonViewQuestLevelMinusTen = 3;
	public static final int kButtonViewQuestLevelMinusOne = 4;
	public static final int kButtonViewQuestLevelPlusOne = 5;
	public static final int kButtonViewQuestLevelPlusTen = 6;
	public static final int kButtonHero = 7;
	public static final int kButtonAuto = 8;
	public static final int kButtonMenu = 9;
	public static final int kButtonSurrender = 10;
	public static final int kButtonClearOrders = 11;
	public static final int kButtonDonePlacing = 12;
	public static final int kButtonPause = 13;
	public static final int kButtonGameSpeed = 14;
	public static final int kButtonAbility = 15;
	public static final int kButtonCancelOrder = 16;

	/**
	 * Values for mDescType, saying which list mDescIndex points into: a unit's abilities, the
	 * battle abilities, the recycled battle abilities or a unit's residuals. The stun and entangle
	 * types read no list, but updateAbilityDescription still needs mDescIndex to be non-negative
	 * for them.
	 */
	public static final int kDescTypeAbility = 0;
	public static final int kDescTypeBattleAbility = 1;
	public static final int kDescTypeRecycledBattleAbility = 2;
	public static final int kDescTypeResidual = 3;
	public static final int kDescTypeStun = 4;
	public static final int kDescTypeEntangle = 5;

	/**
	 * Parallel to kSpellButtonShortcutKeyCodes: the letter at position i is shown on a button
	 * label and the key code at i is bound as that button's shortcut, so both must keep the same
	 * length and order. Only ten non-equippable abilities get a key; with two equippables, ability
	 * index 2 maps to 'q' and index 12 gets none.
	 */
	public final static String kSpellButtonShortcutKeys = "qwertyuiop";
	public static final short []kSpellButtonShortcutKeyCodes = {
		KeyEvent.VK_Q,
		KeyEvent.VK_W,
		KeyEvent.VK_E,
		KeyEvent.VK_R,
		KeyEvent.VK_T,
		KeyEvent.VK_Y,
		KeyEvent.VK_U,
		KeyEvent.VK_I,
		KeyEvent.VK_O,
		KeyEvent.VK_P,
	};
	
	/**
	 * One status-bar set per unit in Q.mBattle.mUnits, in that order, built at the end of
	 * initWindow and refreshed every tick in updateWindow.
	 */
	public Vector<UnitStatusBars> mUnitStatusBars;
	public UnitStatusBars.StatusBar mHoveredStatusBar;

	public UIElement mQuestDifficultyDescription;
	public UIElement mQuestLevelMinusTenButton, mQuestLevelMinusOneButton, mQuestLevelPlusOneButton, mQuestLevelPlusTenButton;
	public UIElement mTimeLimitText;
	public UIElement mDifficultyText;
	public UIBattleAbilitiesGroup mUIBattleAbilitiesGroup; // null if there are no battle abilities
	public UIUnitGroup.ContainingGroup mUIUnitGroupsGroup;
	/**
	 * One group per hero unit, whose position in this vector is the unit index packed into the
	 * button indexes of IDs 100 and 101. It stays unset in quest-view mode because
	 * refreshUIUnitGroups returns early there, and updateWindow also returns before reading it.
	 */
	public Vector<UIUnitGroup> mUIUnitGroups;
	public UIElement mAutoButton;

	public UIElement mRightPanel;
	public UIElement mSelectedGroup;
	/**
	 * Handles to elements inside mSelectedGroup, rebuilt by updateSelectedInfo on each selection
	 * change and rewritten in place by updateStats, updateTimes and drawElement. mResourcesTexts
	 * has a slot per resource definition, null where the unit's maximum for that resource is zero.
	 */
	public UIElement mHPText, mResourcesTexts[], mReadyBar, mSelectedNameText, mSelectedImage, mStatsText;
	/**
	 * mAbilityButtons and mResidualTexts are indexed like the unit's ability list and its shown
	 * residual list, so code that reads element i also reads entry i of those lists.
	 * mResidualTexts holds null for residuals that get no line.
	 */
	public UIElement mAbilityButtonGroup, mAbilityButtons[], mResidualTexts[], mCancelOrderButtons[], mIdleText;
	public UIElement mStunTimeText, mEntangleTimeText, mMultipleTimedDegradesText, mDegradeDeathTimeText, mAbilityDescription;
	/**
	 * Description state: mDescType picks a kDescType list and mDescIndex is the position in it.
	 * mDescUnitIndex indexes Q.mBattle.mUnits, or mDelayedDeployUnits when
	 * mDescIsDelayedDeployUnit is set. A value of -1 in mDescIndex or mDescUnitIndex means there
	 * is nothing to describe, and mDescIsAbilityButton adds a "Hovered Ability:" heading.
	 */
	public int mDescUnitIndex, mDescIndex, mDescType;
	public boolean mDescIsAbilityButton, mDescIsDelayedDeployUnit;
	public Ability mDescAbility; // also set for battle and recycled abilities
	
	public UIElement mBottomPanel;
	public UIElement mPauseGroup;
	public UIElement mDonePlacingButton;
	public UIElement mPauseButton;
	public UIElement mGameSpeedButton;
	public UIElement mInstructionText;
	public String mCurrentInstruction;
	/**
	 * Non-null while an error replaces the instruction text; updateWindow clears it once
	 * mErrorEndTime, a wall-clock time in milliseconds, has passed, and 0 there means no error is
	 * pending.
	 */
	public String mErrorString;
	Color mErrorColor;
	public long mErrorEndTime;

    /**
     * Notification state set by newNotify: a flashing line from the instruction text to
     * mNotifyLineToButton, or to mNotifyLineToUnit on the map, plus a flashing fill over
     * mNotifyUpperRightButton. All of these are drawn until mNotifyLineEndTime, compared against
     * System.currentTimeMillis().
     */
    public UIElement mNotifyLineToButton;
    public UIElement mNotifyUpperRightButton;
    public Ability mNotifyAbility;
    public Unit mNotifyLineToUnit;
    public double mNotifyLineEndTime;
    
	/**
	 * Order matters here. mSelectedGroup and mAbilityDescription must exist before
	 * updateAbilityDescription and updateSelectedInfo run, and mPauseGroup and mInstructionText
	 * must exist before their update methods run. updateTimes comes last because it reads the
	 * elements that updateSelectedInfo created.
	 */
	public void initWindow()
	{
		mBackgroundColor = null;
		mKeyTraversalSelectStartsHidden = true;
		
		mDefaultFont = Q.kSmallFont;

		mRightPanel = new UIElement(1);
		addElement(mRightPanel);
		mRightPanel.mExtSpacingX = 0;
		mRightPanel.mExtSpacingY = 4;
    	Rectangle rect = mRightPanel.mRectangle;
    	// The right panel starts where the map ends, at the map width in spaces times pixels per
    	// space, and takes the rest of the window width at full height; updateForWindowSizeChange
    	// repeats this arithmetic. Example: a 20-space map at 32 pixels per space starts the panel
    	// at x 640.
    	rect.x = 0 + Q.gm.mMapWidth * Q.gm.mMapSpaceSize;
    	rect.y = 0;
    	rect.width = Main.mWindowWidth - rect.x;
    	rect.height = Main.mWindowHeight;
    	mRightPanel.mAlignY = 0;
    	mRightPanel.mDontMove = true;
    	
    	if (Q.mBattle.mViewingQuest)
    	{
    		mRightPanel.addSpacer(1, 7, true);
    		UIElement viewElement;
    		viewElement = mRightPanel.addText("Viewing " + Q.hp.mCurrentQuest.getVeryShortDescription(), Q.kLargeFont, Color.WHITE);
    		if (Q.hp.mCurrentQuest.mBossMonsterType != null)
    			mRightPanel.addText(Q.hp.mCurrentQuest.mBossMonsterType.mName, Q.kTitleFont, Color.YELLOW);
    		mRightPanel.addSpacer(1, 7, true);
    		viewElement = mRightPanel.addButton("Fight!", Q.kDefaultFont, Color.WHITE, kButtonViewQuestFight);
    		viewElement.mNewLine = false;
    		// The extra no-log fight button appears only when cheats are allowed; in buttonClicked
    		// it differs from Fight! only in setting mThisBattleNoLog to true.
    		if (Q.gs.mAllowCheats)
    		{
    			viewElement = mRightPanel.addButton("Fight! No Log", Q.kDefaultFont, Color.WHITE, kButtonViewQuestFightNoLog);
    			viewElement.mNewLine = false;
    		}
    		viewElement = mRightPanel.addButton("Back", Q.kDefaultFont, Color.WHITE, kButtonViewQuestBack);
    		viewElement.mShortcutKey = KeyEvent.VK_ESCAPE;
    		mRightPanel.addSpacer(1, 7, true);
    		mRightPanel.addDivider(Color.WHITE);
    	}
    	else
    	{
    		mRightPanel.addText(Q.hp.mHeroPartyName + " vs. " + Q.mBattle.mQuest.getShortDescription(), Q.kDefaultFont);
			// The time-limit text starts empty on the title line and is filled by updateTimes
			// every tick. It exists only for a positive time limit, and updateTimes checks it for
			// null.
			if (Q.gm.mTimeLimit > 0)
			{
				UIElement element;
				element = mRightPanel.addText("", Q.kMediumFont);
				element.mNewLine = false;
				mTimeLimitText = element;
			}
			// With delayed deployment the difficulty line starts empty, and updateTimes fills it
			// with the share of a normal score. Otherwise a fixed difficulty line is written once
			// here and never updated.
			if (Q.gm.mDelayedDeployOn)
			{
				UIElement element = mRightPanel.addText("", Q.kMediumFont);
				mDifficultyText = element;
			}
			else
			{
   	    		mRightPanel.addText("Difficulty: " + Game.getPercentText(Q.hp.mCurrentDifficultyPercent), Q.kMediumFont);
			}
    	}
		// The battle-ability group is created only when the battle has battle abilities, so
		// mUIBattleAbilitiesGroup stays null otherwise; updateWindow and elementAltClicked test it
		// before use.
		if (Q.mBattle != null && Q.mBattle.mBattleAbilities != null && Q.mBattle.mBattleAbilities.size() > 0)
		{
			mUIBattleAbilitiesGroup = new UIBattleAbilitiesGroup();
			mRightPanel.addElement(mUIBattleAbilitiesGroup);
		}
		mUIUnitGroupsGroup = new UIUnitGroup.ContainingGroup();
		mRightPanel.addElement(mUIUnitGroupsGroup);
		{
			if (Q.mBattle.mViewingQuest)
				mUIUnitGroupsGroup.mSkipped = true; // quest viewer doesn't care about units
		}
		refreshUIUnitGroups();
		
		UIElement group;
		group = new UIElement(1);
		mRightPanel.addElement(group); // every other element is dependent on selected unit
		group.mIntSpacingY = 2;
		group.mExtSpacingX = 5;
		mSelectedGroup = group;
	    {
	    	group = new UIElement(1);
	    	mRightPanel.addElement(group);
	    	group.mExtSpacingX = 3;
			// The description text reserves at least five lines of height and is alt-clickable,
			// which opens the explanation box in elementAltClicked.
			UIElement element = group.addText("");
			element.mMinLines = 5;
			element.mAltClickable = true;
			mAbilityDescription = element;
	    	// When a unit is already selected as the window opens, the description starts on the
	    	// ability being targeted if there is one, and otherwise on the unit's first ability
	    	// through setDefaultDesc.
	    	if (Q.mBattle.mSelectedUnit != null)
    		{
	    		if (Q.mBattle.mAbilityBeingTargetted != null)
	    			updateCurrentDescFromAbility(Q.mBattle.mAbilityBeingTargetted);
	    		else
	    			setDefaultDesc();
    		}
			updateAbilityDescription();
			
			updateSelectedInfo();

			// Surrender and menu buttons exist only in a real battle. The menu button shares
			// Escape with the quest-view Back button, but the two are never built together.
			if (!Q.mBattle.mViewingQuest)
			{
		    	group = new UIElement(1);
		    	mRightPanel.addElement(group);
		    	element = group.addButton("Surrender", Q.kDefaultFont, null, kButtonSurrender);
		    	element.mNewLine = false;
		    	element = group.addButton("Menu (esc)", Q.kDefaultFont, null, kButtonMenu);
		    	element.mShortcutKey = KeyEvent.VK_ESCAPE;
			}
	    }

    	mBottomPanel = new UIElement(1);
    	addElement(mBottomPanel);
    	mBottomPanel.mExtSpacingX = 4;
    	mBottomPanel.mExtSpacingY = 4;
    	mBottomPanel.mIntSpacingY = 5;
		// The bottom panel spans the map's width below it and takes the rest of the window height.
		// Example: a 15-space map at 32 pixels in a 600-pixel-high window gives y 480 and height
		// 120.
		rect = mBottomPanel.mRectangle;
		rect.x = 0;
		rect.y = 0 + Q.gm.mMapHeight * Q.gm.mMapSpaceSize;
		rect.width = Q.gm.mMapWidth * Q.gm.mMapSpaceSize;
		rect.height = Main.mWindowHeight - Q.gm.mMapHeight * Q.gm.mMapSpaceSize - 0;
		mBottomPanel.mDontMove = true;
		
		// Quest view fills the bottom panel with difficulty text and four step buttons; a battle
		// fills it with the pause group and instruction text. mPauseGroup and mInstructionText
		// therefore stay null in quest view, and their update methods return early.
		if (Q.mBattle.mViewingQuest)
		{
			group = new UIElement(1);
			group.mIntSpacingY = 5;
			group.mWantsHeight = true;
			mBottomPanel.addElement(group);
			UIElement element;
			element = group.addText("", Q.kMediumFont);
			mQuestDifficultyDescription = element;
			updateQuestDifficultyDescription();
			element = group.addButton("Difficulty -10", null, null, kButtonViewQuestLevelMinusTen);
			element.mNewLine = false;
			mQuestLevelMinusTenButton = element;
			element = group.addButton("Difficulty -1", null, null, kButtonViewQuestLevelMinusOne);
			element.mNewLine = false;
			mQuestLevelMinusOneButton = element;
			element = group.addButton("Difficulty +1", null, null, kButtonViewQuestLevelPlusOne);
			element.mNewLine = false;
			mQuestLevelPlusOneButton = element;
			element = group.addButton("Difficulty +10", null, null, kButtonViewQuestLevelPlusTen);
			mQuestLevelPlusTenButton = element;
			updateQuestLevelButtons();
			group.addSpacer(1, 7, true);
			group.addText("Click on an enemy to view its stats.", Q.kSmallFont, Color.WHITE);
		}
		else // not viewing quest
		{
			group = new UIElement(1);
			group.mIntSpacingY = 5;
			mBottomPanel.addElement(group);
			mPauseGroup = group;
			updateBottomPanelPauseButtons();
			UIElement instructionTextElement = mBottomPanel.addText("", Q.kSmallFont, Color.WHITE);
			instructionTextElement.mWantsHeight = true;
			mInstructionText = instructionTextElement;
			updateInstructionText();
		}
		
		mUnitStatusBars = new Vector<UnitStatusBars>();
		for (Unit unit : Q.mBattle.mUnits)
		{
			mUnitStatusBars.add(new UnitStatusBars(unit));
		}
		
		updateTimes();
	}
	/**
	 * Rewrites the quest-view difficulty label from Q.hp.mCurrentDifficultyPercent.
	 */
	public void updateQuestDifficultyDescription()
	{
		int difficultyPercent = Q.hp.mCurrentDifficultyPercent;
		Game.getDifficultyMult(difficultyPercent);
		String description;
		description = "Difficulty " + Game.getPercentText(difficultyPercent); 
		mQuestDifficultyDescription.mColoredString = new ColoredString(description);
	}
	/**
	 * Sets both decrease buttons to state 2 when difficulty sits exactly at the game's minimum,
	 * and both increase buttons to state 2 at the maximum; otherwise they get state 0. Exact
	 * equality works because adjustDifficultyLevel clamps into that range.
	 */
	public void updateQuestLevelButtons()
	{
		if (Q.hp.mCurrentDifficultyPercent == Q.gm.mMinDifficultyPercent)
		{
			mQuestLevelMinusTenButton.setButtonState(2);
			mQuestLevelMinusOneButton.setButtonState(2);
		}
		else
		{
			mQuestLevelMinusTenButton.setButtonState(0);
			mQuestLevelMinusOneButton.setButtonState(0);
		}
		if (Q.hp.mCurrentDifficultyPercent == Q.gm.mMaxDifficultyPercent)
		{
			mQuestLevelPlusTenButton.setButtonState(2);
			mQuestLevelPlusOneButton.setButtonState(2);
		}
		else
		{
			mQuestLevelPlusTenButton.setButtonState(0);
			mQuestLevelPlusOneButton.setButtonState(0);
		}
	}
	/**
	 * Clamps the new difficulty into the game's minimum–maximum range, then reloads the quest view
	 * and restores the selection. Example with a range of 0 to 200: 195 plus 10 gives 205, clamped
	 * to 200, and 5 minus 10 gives -5, clamped to 0.
	 */
	public void adjustDifficultyLevel(int adjustAmount)
	{
		Q.hp.mCurrentDifficultyPercent += adjustAmount;
		if (Q.hp.mCurrentDifficultyPercent < Q.gm.mMinDifficultyPercent)
			Q.hp.mCurrentDifficultyPercent = Q.gm.mMinDifficultyPercent;
		else if (Q.hp.mCurrentDifficultyPercent > Q.gm.mMaxDifficultyPercent)
			Q.hp.mCurrentDifficultyPercent = Q.gm.mMaxDifficultyPercent;

		// The selection is remembered by map position, with -1 meaning none, and the description
		// state is copied into locals before viewQuest runs. Afterwards the unit standing on the
		// same square is reselected, and the saved description is restored only if it pointed at
		// both a unit and an entry.
		int selectedUnitPosX=-1;
		int selectedUnitPosY=-1;
		if (Q.mBattle.mSelectedUnit != null)
		{
			selectedUnitPosX = Q.mBattle.mSelectedUnit.mPosX;
			selectedUnitPosY = Q.mBattle.mSelectedUnit.mPosY;
		}
		int descIndex = mDescIndex;
		int descUnitIndex = mDescUnitIndex;
		int descType = mDescType;
		boolean descIsDelayedDeployUnit = mDescIsDelayedDeployUnit;
		Ability descAbility = mDescAbility;
		
		Quest quest = Q.mBattle.mQuest;
		Q.mGame.viewQuest(quest);
		// reselect the unit at the previously selected position
		for (Unit unit : Q.mBattle.mUnits)
		{
			if (unit.mPosX == selectedUnitPosX && unit.mPosY == selectedUnitPosY)
			{
				Q.mBattle.selectUnit(unit);
				if (descIndex >= 0 && descUnitIndex >= 0)
				{
					updateCurrentDescFromPreviously(descUnitIndex, descType, descIndex, descIsDelayedDeployUnit, descAbility);
				}
				break;
			}
		}
	}

	/**
	 * Rebuilds the hero group row from scratch: it clears the children, adds a divider and spacer,
	 * then lays one UIUnitGroup per hero side by side. Each group gets its hero index as both unit
	 * index and shortcut index, and a first updatePerTick fills each group right away.
	 */
	public void refreshUIUnitGroups()
	{
		if (Q.mBattle.mViewingQuest)
			return;
		mUIUnitGroupsGroup.mChildren.clear();
		mUIUnitGroupsGroup.addDivider(Color.WHITE);
		mUIUnitGroupsGroup.addSpacer(1, 2, true);
		mUIUnitGroups = new Vector<UIUnitGroup>();
		UIUnitGroup unitGroup = null;
		int shortcutIndex=0;
		int tempShortcutIndex=0;
		for (int unitIndex=0; unitIndex<Q.mBattle.mHeroUnits.size(); unitIndex++)
		{
			Unit unit = Q.mBattle.mHeroUnits.get(unitIndex);	
			tempShortcutIndex = shortcutIndex++;
			unitGroup = new UIUnitGroup(unit, unitIndex, tempShortcutIndex);
			unitGroup.mNewLine = false;
			mUIUnitGroups.add(unitGroup);
			mUIUnitGroupsGroup.addElement(unitGroup);
		}
		for (UIUnitGroup group : mUIUnitGroups)
		{
			group.updatePerTick();
		}
	}
	/**
	 * Runs when the selection changes: it resets the description, rebuilds the selected-unit
	 * section and the instruction text, and asks for a relayout.
	 */
	public void updateSelectedUnit()
	{
		if (mDescType == kDescTypeAbility) // only update current desc if not viewing a buff's big description
			setDefaultDesc();
		updateSelectedInfo();
		updateInstructionText();
		mNeedUpdateForContentChange = true;
	}
	/**
	 * Points the description at the selected unit's first ability, and sets the delayed-deploy
	 * flag when the unit is undeployed so getDescUnit looks in the delayed-deploy list. With no
	 * unit or no abilities it clears the indexes to -1, which updateAbilityDescription shows as
	 * empty text.
	 */
	public void setDefaultDesc()
	{
		if (Q.mBattle.mSelectedUnit != null && Q.mBattle.mSelectedUnit.mAbilities.size() > 0)
		{
			mDescIndex = 0;
			mDescType = kDescTypeAbility;
			mDescUnitIndex = Q.mBattle.mSelectedUnit.mIndex;
			mDescIsAbilityButton = false;
			mDescIsDelayedDeployUnit = false;
			if (Q.mBattle.mSelectedUnit.mUndeployed)
				mDescIsDelayedDeployUnit = true;
			mDescAbility = Q.mBattle.mSelectedUnit.mAbilities.get(0);
		}
		else
		{
			mDescIndex = -1;
			mDescType = kDescTypeAbility;
			mDescUnitIndex = -1;
			mDescIsAbilityButton = false;
			mDescIsDelayedDeployUnit = false;
			mDescAbility = null;
		}
	}
	/**
	 * Residual and order changes both need the whole selected section rebuilt, because their
	 * lines, dividers and cancel buttons are only created in updateSelectedInfo.
	 */
	public void updateForResidualChange()
	{
		updateSelectedInfo();
		mNeedUpdateForContentChange = true;
	}
	public void updateForOrdersChange()
	{
		updateSelectedInfo();
		mNeedUpdateForContentChange = true;
	}
	/**
	 * Rebuilds everything under mSelectedGroup for the selected unit and stores the handles that
	 * the update methods and drawElement later rewrite. That covers the image, name, stats, HP,
	 * resource and ready texts, auto button, ability buttons, residual lines, timed status lines
	 * and orders. With no unit it nulls the handles that other methods test before use, switches
	 * the panel to a black gradient and returns.
	 */
	public void updateSelectedInfo()
	{
		mSelectedGroup.mChildren.clear();
		if (!Q.mBattle.mViewingQuest)
		{
			mSelectedGroup.addDivider(Color.WHITE);
			mSelectedGroup.addSpacer(1, 3, true);
		}
		Unit unit = Q.mBattle.mSelectedUnit;
		if (unit == null)
		{
			mHPText = null;
			mReadyBar = null;
			mSelectedNameText = null;
			mSelectedImage = null;
			mStatsText = null;
			mAutoButton = null;
			mAbilityButtons = null;
			mAbilityButtonGroup = null;
			mSelectedGroup.mWantsHeight = true;
			mRightPanel.setGradient(Color.BLACK, true);
			updateAbilityDescription();
			mNotifyLineToButton = null;
			return;
		}
		mSelectedGroup.mWantsHeight = false;
		mSelectedGroup.mScrollable = true;

	    // The gradient follows the permanent faction, so a change in mFaction alone does not
	    // recolour the panel.
	    if (unit.mPermFaction == 0)
	    {
	    	 mRightPanel.setGradient(Q.kDarkCyan, true);
	    }
	    else
	    {
	    	mRightPanel.setGradient(Q.kDarkRed, true);
	    }

		UIElement group = mSelectedGroup;
		mSelectedImage = group.addImage(unit.getImage());
    	group.addSpacer(1, 1, true);
		UIElement element = group.addText("");
		mSelectedNameText = element;
		updateSelectedUnitNameText();
		mStatsText = group.addText("");
		mStatsText.mAltClickable = true;

		{
			// Split row holding the HP text, one text per resource the unit has a non-zero maximum
			// for, and the ready bar outside quest view. drawElement paints bars behind these
			// texts using their rectangles.
			UIElement element2 = new UIElement(1);
			group.addElement(element2);
			element2.mSplitScreenX = true;

			{
		    	UIElement element3 = new UIElement(1);
		    	element2.addElement(element3);
				mHPText = element3.addText("");
			}
			mResourcesTexts = new UIElement[Q.gm.mResourceDefs.size()];
			for (int resourceIndex=0; resourceIndex<Q.gm.mResourceDefs.size(); resourceIndex++)
			{
				if (unit.mMaxResources[resourceIndex] != 0)
				{
			    	UIElement element3 = new UIElement(1);
			    	element2.addElement(element3);
					mResourcesTexts[resourceIndex] = element3.addText("");
					mResourcesTexts[resourceIndex].mAltClickable = true;
				}
			}
			if (!Q.mBattle.mViewingQuest)
			{
		    	UIElement element3 = new UIElement(1);
		    	element2.addElement(element3);
				mReadyBar = element3.addText("");
			}
		}

		// The auto toggle is offered only in a real battle, and only for faction 0 or with cheats.
		// Its option index is the unit's AI mode, so options 0 and 1 pass straight to setAIMode
		// through buttonOptionChange.
		if (Q.mBattle.mViewingQuest == false && (Q.gs.mAllowCheats || unit.mFaction == 0))
		{
			String []options = new String[2];
			options[0] = "Character Acts Automatically: No (a)";
			options[1] = "Character Acts Automatically: Yes (a)";
			element = group.addOptionsButton(options, kButtonAuto);
			element.mShortcutKey = KeyEvent.VK_A;
			element.mCurrentOption = unit.mAIMode;
			mAutoButton = element;
		}
		else
			mAutoButton = null;
		updateStats();

		UIElement abilityGroup = new UIElement(1);
		abilityGroup.mWantsHeight = true;
		abilityGroup.mExtSpacingX = 2;
		abilityGroup.mExtSpacingY = 3;
		abilityGroup.mIntSpacingY = 3;
		abilityGroup.mAlignY = 0;
		group.addElement(abilityGroup);
		mAbilityButtonGroup = abilityGroup;

		// prevGroup records that something has already been placed in the ability group, so the
		// next section gets a divider first. It is forced true when the unit has abilities.
		boolean prevGroup = false;
		String str=null;
		if (unit.mAbilities.size() > 0)
			prevGroup = true; // force divider before("Abilities:")
		{
			Vector<Ability> abilities = unit.mAbilities;
			mAbilityButtons = new UIElement[abilities.size()];
			Ability prev=null;
			for (int index=0; index<abilities.size(); index++)
			{
				Ability ability = abilities.get(index);
				// Equippables are expected at the front of the ability list. A "Weapon:" label
				// opens the row when index 0 is equippable, and the first non-equippable after an
				// equippable ends that row, adds a divider and an "Abilities:" heading. Example:
				// sword, bow, fireball gives "Weapon:" sword bow, then a divider, "Abilities:" and
				// fireball.
				if (index == 0 && ability.mAbilityTemplate.mEquippable)
				{
					element = abilityGroup.addText("Weapon:");
					element.mNewLine = false;
				}
				if (ability.mAbilityTemplate.mEquippable == false && (prev != null && prev.mAbilityTemplate.mEquippable == true))
				{
	    			// Turns the previous element's no-newline off so the heading starts a fresh
	    			// line.
	    			abilityGroup.mChildren.get(abilityGroup.mChildren.size()-1).mNewLine = true;
					if (prevGroup)
						abilityGroup.addDivider(Color.DARK_GRAY);
					prevGroup = true;
					abilityGroup.addText("Abilities:");
				}

				str = getAbilityButtonText(index, false);

				// Buttons show the ability's icon when it has one. The min-size string from the
				// true variant of getAbilityButtonText sets the reserved size of the text, and
				// every button except the last stays on the same line.
				BufferedImage image = ability.getBuyableIcon();
				if (image != null)
					element = abilityGroup.addButton(image, str, null, null, kButtonAbility, index);
				else
					element = abilityGroup.addButton(str, kButtonAbility, index);
				element.firstTextChild().mMinSizeString = new ColoredString(getAbilityButtonText(index, true));
				if (index < abilities.size()-1)
					element.mNewLine = false;
				// The shortcut position counts only abilities after the equippables, and positions
				// past ten get no key. The key is bound only for faction 0 or with cheats, while
				// the label letter in getAbilityButtonText appears for faction 0 only.
				int shortcutKeyIndex = index - unit.getEquippablesCount();
				if (shortcutKeyIndex >= 0 && shortcutKeyIndex < kSpellButtonShortcutKeys.length())
				{
					if (Q.gs.mAllowCheats || unit.mFaction == 0)
					{
						element.mShortcutKey = kSpellButtonShortcutKeyCodes[shortcutKeyIndex];
					}
				}
				element.mButtonAltOutlineColors = ability.mPauseWhenReady ? Q.kAltOutlineBrownColors : null;
				element.mAltClickable = true;
				mAbilityButtons[index] = element;
				// Reattaches the notification line to the newly built button when the notified
				// ability belongs to this unit, because the earlier button was dropped when the
				// group's children were cleared.
				if (ability == mNotifyAbility)
					mNotifyLineToButton = element;
				prevGroup = true;

				prev = ability;
			}
		}
		updateAbilityButtonAltOutlines();
		updateAbilityButtonStates();
		// Pre-deploy passives replace the live residual list when present. updateTimes and
		// elementAltClicked make the same choice, which keeps the mResidualTexts indexes lined up
		// with it.
		Vector<Effect> residuals = unit.mResiduals;
		if (unit.mPreDeployPassives != null)
			residuals = unit.mPreDeployPassives;
		if (residuals.size() > 0)
		{
			if (prevGroup)
				abilityGroup.addDivider(Color.DARK_GRAY);
			prevGroup = true;
			abilityGroup.addText("Residual Effects:");
		}
		// With more than one timed degrade, the degrades are summed up in one red line added after
		// the residual list.
		boolean multipleDegrades = false;
		if (Q.mBattle.mSelectedUnit != null && Q.mBattle.mSelectedUnit.countTimedDegrades() > 1)
			multipleDegrades = true;
		mResidualTexts = new UIElement[residuals.size()];
		{
			boolean gotSourcePassive = false;
			boolean firstActive = true;
			// two passes over the residuals, with a divider between the two groups
			for (int k=0; k<2; k++)
			{
				for (int index=0; index<residuals.size(); index++)
				{
					Effect residual = residuals.get(index);
					EffectT effectT = residual.mEffectTemplate;
					// Pass 0 lists passive-source effects (source type not 4, the ability source)
					// that are not sub-effects. Pass 1 lists ability effects and sub-effects. The
					// divider between them appears only if pass 0 matched something.
					if ((effectT.mSourceType == 4 || effectT.mIsSubEffect) && k == 0)
						;
					else if ((effectT.mSourceType != 4 && !effectT.mIsSubEffect) && k == 1)
						;
					else
					{
						if (k == 0)
							gotSourcePassive = true;
						if (firstActive && k == 1 && gotSourcePassive)
						{
							abilityGroup.addDivider(Color.DARK_GRAY, 80);
							firstActive = false;
						}
						// Effect type 8 never gets a line. With several timed degrades, type-1
						// residuals with a negative first value and a positive mFloats[1] are also
						// left out, since the combined degrade line stands in for them. Skipped
						// entries keep a null slot in mResidualTexts.
						if (effectT.mEffectType == 8)
							;
						else if (multipleDegrades && effectT.mEffectType == 1 && residual.mFloats[0] < 0 && residual.mFloats[1] > 0)
							;
						else
						{
							str = residual.getLongDescription(true, false).mString;
							Color color = residual.getResidualColor();
							// Inactive residuals are drawn in a darker version of their colour.
							if (residual.mInactive)
								color = color.darker();
							element = abilityGroup.addText(str, null, color);
							element.mAltClickable = true;
							mResidualTexts[index] = element;
							element.mMinSizeString = new ColoredString(residual.getLongDescription(true, false, 1, true).mString);
						}
					}
				}
			}
		}
		if (multipleDegrades)
		{
			str = Q.mBattle.mSelectedUnit.getMultipleTimedDegradesString(false);
			element = abilityGroup.addText(str, null, Color.RED);
			element.mAltClickable = true;
			mMultipleTimedDegradesText = element;
			element.mMinSizeString = new ColoredString(Q.mBattle.mSelectedUnit.getMultipleTimedDegradesString(true));
		}
		else
			mMultipleTimedDegradesText = null;
		// The degrade-death, stun, entangle and idle lines are always created, so updateTimes and
		// the updateFor methods can show or hide them through mSkipped without rebuilding. Each
		// one starts skipped when it has nothing to say.
		str = getDegradeDeathTimeString(false);
		element = abilityGroup.addText(str, null, Color.RED);
		element.mAltClickable = true;
		mDegradeDeathTimeText = element;
		if (unit.mDegradeDeathTime == 0 || unit.mHP <= 0)
			mDegradeDeathTimeText.mSkipped = true;
		mDegradeDeathTimeText.mMinSizeString = new ColoredString(getDegradeDeathTimeString(true));
		str = getStunTimeString(false);
		element = abilityGroup.addText(str, null, Color.GRAY);
		element.mAltClickable = true;
		mStunTimeText = element;
		if (str == null)
			mStunTimeText.mSkipped = true;
		else
			mStunTimeText.mMinSizeString = new ColoredString(getStunTimeString(true));
		str = getEntangleTimeString(false);
		element = abilityGroup.addText(str, null, Color.GRAY);
		element.mAltClickable = true;
		mEntangleTimeText = element;
		if (str == null)
			mEntangleTimeText.mSkipped = true;
		else
			mEntangleTimeText.mMinSizeString = new ColoredString(getEntangleTimeString(true));
		str = getIdleString();
		element = abilityGroup.addText(str, null, Main.brightenColor(Color.RED));
		element.mAltClickable = true;
		mIdleText = element;
		if (str == null)
			mIdleText.mSkipped = true;

		// A divider comes before orders whenever the unit has orders or an AI order, even when
		// those lines are not shown because the unit belongs to another faction and cheats are
		// off.
		if (unit.mOrders.size() > 0 || unit.mAIOrder != null)
		{
			if (prevGroup)
				abilityGroup.addDivider(Color.DARK_GRAY);
			prevGroup = true;
		}
		// Each player order gets a description line numbered from 1 and an icon button that
		// cancels it by index; the second order, for example, reads "(Order 2)  " followed by its
		// description. An AI order is shown only when there are no player orders, and it has no
		// cancel button.
		mCancelOrderButtons = null;
		if (Q.gs.mAllowCheats || unit.mFaction == 0)
		{
			if (unit.mOrders.size() > 0)
			{
				mCancelOrderButtons = new UIElement[unit.mOrders.size()];
				for (int index=0; index<unit.mOrders.size(); index++)
				{
					UnitOrder order = unit.mOrders.get(index);
					str = order.getDescription();
					str = "(Order " + (index + 1) + ")  " + str;
					element = abilityGroup.addText(str, null, order.getColor());
					element.mNewLine = false;
					mCancelOrderButtons[index] = abilityGroup.addButton(Q.mDraw.getIconImage("CancelOrder"), kButtonCancelOrder, index);
					mCancelOrderButtons[index].setGradient(Q.kDarkWhite);
				}
				abilityGroup.addButton("Clear Orders", kButtonClearOrders);
			}
			else if (unit.mAIOrder != null)
			{
				UnitOrder order = unit.mAIOrder;
				str = order.getDescription();
				str = "(AI Order)  " + str;
				element = abilityGroup.addText(str, null, order.getColor());
			}
		}

		updateAbilityDescription();
	}
	/**
	 * Gives queued abilities a red alternate outline, pause-when-ready abilities a brown one and
	 * all others none. It needs mAbilityButtons to have been built for this same unit.
	 */
	public void updateAbilityButtonAltOutlines()
	{
		Unit unit = Q.mBattle.mSelectedUnit;
		if (unit == null)
			return;
		UIElement element;
		Vector<Ability> abilities = unit.mAbilities;
		for (int index=0; index<abilities.size(); index++)
		{
			Ability ability = abilities.get(index);
			element = mAbilityButtons[index];
			boolean enqueued = unit.hasAbilityEnqueued(ability);
			if (enqueued)
				element.mButtonAltOutlineColors = Q.kAltOutlineRedColors;
			else if (ability.mPauseWhenReady)
				element.mButtonAltOutlineColors = Q.kAltOutlineBrownColors;
			else
				element.mButtonAltOutlineColors = null;
		}
	}
	/**
	 * Rebuilds the pause group. While heroes are being placed it holds only the done-placing
	 * button, set to state 2; afterwards it holds a pause toggle and a game-speed button whose
	 * min-size strings reserve room for their widest labels.
	 */
	public void updateBottomPanelPauseButtons()
	{
		if (mPauseGroup == null)
			return;
		mPauseGroup.mChildren.clear();

		if (Q.mBattle.mPlacingHeroes)
		{
			UIElement element;
			element = mPauseGroup.addButton("Done Placing Heroes (d)", kButtonDonePlacing);
			element.mShortcutKey = KeyEvent.VK_D;
			element.setButtonState(2);
			mDonePlacingButton = element;
		}
		else
		{
			mDonePlacingButton = null;
			mPauseGroup.mAlignX = 4;
			UIElement element;
			element = mPauseGroup.addButton("Paused (space)", kButtonPause);
			element.firstTextChild().mColor = Color.RED;
			element.firstTextChild().mFont = Q.kMediumBoldFont;
			element.firstTextChild().mMinSizeString = new ColoredString("Running (space)"); // size text for running - it's bigger
			element.mNewLine = false;
			mPauseButton = element;
			updatePauseButtonText();
			element = mPauseGroup.addButton("", kButtonGameSpeed);
			element.firstTextChild().mMinSizeString = new ColoredString("(-) Game Speed 100000% (+)");
			mGameSpeedButton = element;
			updateGameSpeedButtonText();
		}
	}
	/**
	 * Picks the label: "Defeated!" or "Victory!" once the quest is done, otherwise Paused or
	 * Running. Colour and outline are set on every call, but a relayout is requested only when the
	 * label text changes.
	 */
	public void updatePauseButtonText()
	{
		if (mPauseButton == null)
			return;
		UIElement text = mPauseButton.firstTextChild();
		String p;
		if (Q.mBattle.mQuestDone)
		{
			if (Q.mBattle.mQuestFailed)
				p = "Defeated!";
			else
				p = "Victory!";
			text.mColor = Color.GREEN;
			mPauseButton.mButtonOutlineColor = Color.GREEN;
		}
		else
		{
			if (Q.mBattle.mPaused)
			{
				p = "Paused (space)";
				text.mColor = Color.RED;
				mPauseButton.mButtonOutlineColor = Color.RED;
			}
			else
			{
				p = "Running (space)";
				text.mColor = Color.GREEN;
				mPauseButton.mButtonOutlineColor = Color.GREEN;
			}
		}
		if (p.equals(text.mColoredString.mString) == false)
		{
			text.mColoredString = new ColoredString(p);
			mNeedUpdateForContentChange = true;
		}
	}
	/**
	 * Shows game speed as a truncated whole percentage, so a speed of 1.5 becomes "(-) Game Speed
	 * 150% (+)". A relayout is requested only when the text changes. A left click raises the speed
	 * by one step and a right click lowers it.
	 */
	public void updateGameSpeedButtonText()
	{
		if (mGameSpeedButton == null)
			return;
		UIElement text = mGameSpeedButton.firstTextChild();
		String p = "(-) Game Speed " + ((int) (Q.mBattle.mGameSpeed * 100)) + "% (+)";
		if (p.equals(text.mColoredString.mString) == false)
		{
			text.mColoredString = new ColoredString(p);
			mNeedUpdateForContentChange = true;
		}
	}
	/**
	 * Resolves the description's unit from mDescUnitIndex in either the delayed-deploy list or the
	 * main unit list. Unlike updateAbilityDescription it makes no range check, so the index must
	 * be in range.
	 */
	public Unit getDescUnit()
	{
		if (mDescUnitIndex < 0)
			return null;
		if (mDescIsDelayedDeployUnit)
			return Q.mBattle.mDelayedDeployUnits.get(mDescUnitIndex);
		else
			return Q.mBattle.mUnits.get(mDescUnitIndex);
	}
	/**
	 * Rebuilds the description text from the mDesc fields. Battle and recycled battle abilities
	 * need no unit index. An index of -1, or a unit index past the end of its list, gives empty
	 * text, and each case also empties the text when its list is empty or its stun or entangle has
	 * ended.
	 */
	public void updateAbilityDescription()
	{
		if (mAbilityDescription == null)
			return;
		Unit unit = null;
		if (mDescUnitIndex >= 0 || mDescType == kDescTypeBattleAbility || mDescType == kDescTypeRecycledBattleAbility)
		{
			if (mDescIndex < 0)
			{
				mAbilityDescription.mColoredString = new ColoredString("");
				return;
			}

			// Battle-ability text is worked out as if used by the selected unit, but only when
			// that unit has a hero class.
			if (mDescType == kDescTypeBattleAbility)
			{
				unit = Q.mBattle.mSelectedUnit;
				if (unit != null && unit.mHeroClass == null)
					unit = null;
			}
			else if (mDescType == kDescTypeRecycledBattleAbility)
			{
				unit = null;
			}
			else if (mDescIsDelayedDeployUnit)
			{
				if (mDescUnitIndex >= Q.mBattle.mDelayedDeployUnits.size())
					unit = null; // ok
				else
					unit = Q.mBattle.mDelayedDeployUnits.get(mDescUnitIndex);
			}
			else
			{
				if (mDescUnitIndex >= Q.mBattle.mUnits.size())
					unit = null; // ok
				else
					unit = Q.mBattle.mUnits.get(mDescUnitIndex);
			}

			mAbilityDescription.mColoredString = new ColoredString();
			if (unit != null || mDescType == kDescTypeBattleAbility || mDescType == kDescTypeRecycledBattleAbility)
			{
				if (mDescIsAbilityButton)
					mAbilityDescription.mColoredString.add("Hovered Ability:\n", Q.kLightPurple);
				switch (mDescType)
				{
					case kDescTypeAbility:
						if (unit.mAbilities != null && unit.mAbilities.size() > 0)
						{
							mAbilityDescription.mColoredString.add(unit.mAbilities.get(mDescIndex).getLongDescription(true, false));
						}
						else
						{
							mAbilityDescription.mColoredString = new ColoredString("");
							return;
						}
						break;
					case kDescTypeBattleAbility:
						if (Q.mBattle.mBattleAbilities != null && Q.mBattle.mBattleAbilities.size() > 0)
						{
							Ability ability = Q.mBattle.mBattleAbilities.get(mDescIndex);
							// mInsideUnit is set only for the description call and reset to null
							// straight after, so the shared battle ability is not left tied to
							// this unit.
							ability.mInsideUnit = unit;
							mAbilityDescription.mColoredString.add(ability.getLongDescription(true, false));
							ability.mInsideUnit = null;
						}
						else
						{
							mAbilityDescription.mColoredString = new ColoredString("");
							return;
						}
						break;
					case kDescTypeRecycledBattleAbility:
						if (Q.mBattle.mRecycledBattleAbilities != null && Q.mBattle.mRecycledBattleAbilities.size() > 0)
						{
							Ability ability = Q.mBattle.mRecycledBattleAbilities.get(mDescIndex);
							mAbilityDescription.mColoredString.add(ability.getLongDescription(true, false));
						}
						else
						{
							mAbilityDescription.mColoredString = new ColoredString("");
							return;
						}
						break;
					case kDescTypeResidual:
						if (unit.mResiduals != null && unit.mResiduals.size() > 0)
						{
							mAbilityDescription.mColoredString.add(unit.mResiduals.get(mDescIndex).getLongDescription(true, false, 1, false));
						}
						else
						{
							mAbilityDescription.mColoredString = new ColoredString("");
							return;
						}
						break;
					case kDescTypeStun:
						if (unit.mStunEndTime <= Q.mBattle.mGameTime)
						{
							mAbilityDescription.mColoredString = new ColoredString("");
							return;
						}
						else
						{
							mAbilityDescription.mColoredString.add(new ColoredString(getStunTimeString(unit, false)));
						}
						break;
					case kDescTypeEntangle:
						if (unit.mEntangleEndTime <= Q.mBattle.mGameTime)
						{
							mAbilityDescription.mColoredString = new ColoredString("");
							return;
						}
						else
						{
							mAbilityDescription.mColoredString.add(new ColoredString(getEntangleTimeString(unit, false)));
						}
						break;
				}
			}
		}
		else
		{
			mAbilityDescription.mColoredString = new ColoredString("");
		}
	}
	/**
	 * Recomputes every ability button's state from scratch, starting at 0. The equipped ability
	 * gets 8, or 9 when it is also the one described. Otherwise units of another faction without
	 * cheats, and hero placement, give 2, and an ability that is not ready gives 1. After that the
	 * ability being targeted is forced to 9, or the described ability has state 4 turned on.
	 * Equipped equippables also get an orange outline.
	 */
	public void updateAbilityButtonStates()
	{
		Unit unit = Q.mBattle.mSelectedUnit;
		if (unit == null)
			return;
		if (mAbilityButtons != null)
		{
			for (int index=0; index<mAbilityButtons.length; index++)
			{
				UIElement element = mAbilityButtons[index];
				Ability ability = unit.mAbilities.get(index);
				element.setButtonState(0);
				if (ability.mAbilityTemplate.mEquippable)
				{
					if (unit.mEquipped != null && unit.mEquipped == ability)
						element.mButtonOutlineColor = Color.ORANGE;
					else
						element.mButtonOutlineColor = null;
				}
				if (unit.mEquipped != null && unit.mEquipped == ability)
				{
					element.setButtonState(8);
					if (index == mDescIndex && mDescType == 0 && getDescUnit() == unit)
						element.setButtonState(9);
				}
				else if (Q.gs.mAllowCheats == false && unit.mFaction != 0)
					element.setButtonState(2);
				else if (Q.mBattle.mPlacingHeroes)
				{
					element.setButtonState(2);
				}
				else if (ability.mIsReady == false)
				{
					element.setButtonState(1);
				}
				if (Q.mBattle.mAbilityBeingTargetted != null && ability == Q.mBattle.mAbilityBeingTargetted)
					element.setButtonState(9);
				else if (index == mDescIndex && mDescType == 0 && getDescUnit() == unit)
					element.setButtonStateOn(4);
			}
		}
	}
	/**
	 * Per-tick refresh of time-dependent text for the selected unit. Each string is recomputed and
	 * laid out only when it changes, and a line whose visibility flips toggles mSkipped and asks
	 * for a relayout. Ability buttons are rechecked only when mFloats[0] is positive, the only
	 * case in which getAbilityButtonText adds a time.
	 */
	public void updateTimes()
	{
		UIElement text;
		int index;
		String str;
		Unit unit = Q.mBattle.mSelectedUnit;
		if (unit == null)
			return;
		if (mAbilityButtons != null)
		{
			for (index=0; index<mAbilityButtons.length; index++)
			{
				Ability ability = Q.mBattle.mSelectedUnit.mAbilities.get(index);
				if (ability.mFloats[0] <= 0)
					continue;
				UIElement element = mAbilityButtons[index];
				text = element.firstTextChild();
				str = getAbilityButtonText(index, false);
				if (str.equals(text.mColoredString.mString) == false)
				{
					text.mColoredString = new ColoredString(str);
					text.layoutText();
				}
			}
		}
		// Indexes in mResidualTexts match the residual list used when they were built, and null
		// slots are residuals that have no line; updateForResidualChange rebuilds them when the
		// residuals change.
		for (index=0; index<mResidualTexts.length; index++)
		{
			text = mResidualTexts[index];
			if (text == null)
				continue;
			Vector<Effect> residuals = unit.mResiduals;
			if (unit.mPreDeployPassives != null)
				residuals = unit.mPreDeployPassives;
			Effect residual = residuals.get(index);
			str = residual.getLongDescription(true, false).mString;
			if (str.equals(text.mColoredString.mString) == false)
			{
				text.mColoredString = new ColoredString(str);
				text.layoutText();
			}
		}
		str = getStunTimeString(false);
		if (str == null)
		{
			if (mStunTimeText.mSkipped == false)
			{
				mStunTimeText.mSkipped = true;
				mNeedUpdateForContentChange = true;
			}
		}
		else
		{
			if (str.equals(mStunTimeText.mColoredString.mString) == false)
			{
				mStunTimeText.mColoredString = new ColoredString(str);
				mStunTimeText.layoutText();
			}
			if (mStunTimeText.mSkipped == true)
			{
				mStunTimeText.mSkipped = false;
				mStunTimeText.mMinSizeString = new ColoredString(getStunTimeString(true));
				mNeedUpdateForContentChange = true;
			}
		}
		str = getEntangleTimeString(false);
		if (str == null)
		{
			if (mEntangleTimeText.mSkipped == false)
			{
				mEntangleTimeText.mSkipped = true;
				mNeedUpdateForContentChange = true;
			}
		}
		else
		{
			if (str.equals(mEntangleTimeText.mColoredString.mString) == false)
			{
				mEntangleTimeText.mColoredString = new ColoredString(str);
				mEntangleTimeText.layoutText();
			}
			if (mEntangleTimeText.mSkipped == true)
			{
				mEntangleTimeText.mSkipped = false;
				mEntangleTimeText.mMinSizeString = new ColoredString(getEntangleTimeString(true));
				mNeedUpdateForContentChange = true;
			}
		}
		if (mMultipleTimedDegradesText != null && Q.mBattle.mSelectedUnit != null)
		{
			str = Q.mBattle.mSelectedUnit.getMultipleTimedDegradesString(false);
			if (str.equals(mMultipleTimedDegradesText.mColoredString.mString) == false)
			{
				mMultipleTimedDegradesText.mColoredString = new ColoredString(str);
				mMultipleTimedDegradesText.layoutText();
			}
		}
		str = getDegradeDeathTimeString(false);
		if (str != null)
		{
			if (str.equals(mDegradeDeathTimeText.mColoredString.mString) == false)
			{
				mDegradeDeathTimeText.mColoredString = new ColoredString(str);
				mDegradeDeathTimeText.layoutText();
			}
		}
		// This line is hidden only when no death time is set, while updateSelectedInfo and
		// updateForDegradeDeathTimeChange also hide it for a unit at zero HP.
		if (unit.mDegradeDeathTime == 0)
		{
			if (mDegradeDeathTimeText.mSkipped == false)
			{
				mDegradeDeathTimeText.mSkipped = true;
				mNeedUpdateForContentChange = true;
			}
		}
		else if (mDegradeDeathTimeText.mSkipped == true)
		{
			mDegradeDeathTimeText.mSkipped = false;
			mNeedUpdateForContentChange = true;
		}
		if (mTimeLimitText != null)
		{
			// Remaining time is the limit in rounds times the round length, minus elapsed game
			// time, converted to seconds. Example: 20 rounds of 1000 units with 5000 elapsed and
			// 1000 units per second gives 15 seconds. The text starts flashing once fewer than
			// mTimeLimitFlashRoundsRemaining rounds are left.
			double secsLeft = (Q.gm.mTimeLimit * Q.gm.mRoundTime - Q.mBattle.mGameTime) / Q.gm.mOneSecond;
			str = "Time Left - " + Q.toMinutesAndSeconds(secsLeft) + "       ";
			if (str.equals(mTimeLimitText.mColoredString.mString) == false)
			{
				mTimeLimitText.mColoredString = new ColoredString(str);
				mTimeLimitText.layoutText();
			}
			if (Q.gm.mTimeLimit * Q.gm.mRoundTime - Q.mBattle.mGameTime < Q.gm.mTimeLimitFlashRoundsRemaining * Q.gm.mRoundTime)
				mTimeLimitText.mColor = Main.flashColor(Color.WHITE, Color.RED);
		}
		if (Q.gm.mDelayedDeployOn)
		{
   	    	int portionOfNormalPercent;
   	    	// The score share is a truncated whole percent of the normal target; for example, 450
   	    	// worth killed against 900 needed shows "Defeated 50% Of Normal".
   	    	portionOfNormalPercent = (int) (Q.mBattle.mScoreAdjustedValueWorth * 100.0 / Q.gm.mDelayedDeployAdjustedValueKilledForNormalScore);
			str = "Defeated " + portionOfNormalPercent + "% Of Normal With Difficulty: " + Game.getPercentText(Q.hp.mCurrentDifficultyPercent);
			if (str.equals(mDifficultyText.mColoredString.mString) == false)
			{
				mDifficultyText.mColoredString = new ColoredString(str);
				mDifficultyText.layoutText();
			}
		}
	}
	/**
	 * Rewrites the degrade-death line and its visibility after the death time changes, hiding it
	 * when the time is cleared or the unit is at zero HP. It needs a selected unit.
	 */
	public void updateForDegradeDeathTimeChange()
	{
		String str;
		str = getDegradeDeathTimeString(false);
		mDegradeDeathTimeText.mColoredString = new ColoredString(str);
		mDegradeDeathTimeText.mMinSizeString = new ColoredString(getDegradeDeathTimeString(true));
		if (Q.mBattle.mSelectedUnit.mDegradeDeathTime != 0 && Q.mBattle.mSelectedUnit.mHP > 0)
			mDegradeDeathTimeText.mSkipped = false;
		else
			mDegradeDeathTimeText.mSkipped = true;
		mNeedUpdateForContentChange = true;
	}
	/**
	 * Shows or hides the stun line at once when a stun starts or ends, and refreshes its min-size
	 * string whenever it shows.
	 */
	public void updateForStun()
	{
		String str;
		str = getStunTimeString(false);
		if (str == null)
			mStunTimeText.mSkipped = true;
		else
		{
			mStunTimeText.mColoredString = new ColoredString(str);
			mStunTimeText.mSkipped = false;
			mStunTimeText.mMinSizeString = new ColoredString(getStunTimeString(true));
		}
		mNeedUpdateForContentChange = true;
	}
	/**
	 * Does for the entangle line what updateForStun does for the stun line.
	 */
	public void updateForEntangle()
	{
		String str;
		str = getEntangleTimeString(false);
		if (str == null)
			mEntangleTimeText.mSkipped = true;
		else
		{
			mEntangleTimeText.mColoredString = new ColoredString(str);
			mEntangleTimeText.mSkipped = false;
			mEntangleTimeText.mMinSizeString = new ColoredString(getEntangleTimeString(true));
		}
		mNeedUpdateForContentChange = true;
	}
	/**
	 * The idle line appears only while the selected unit's mActionStatus is 2.
	 */
	public void updateSelectedIdleText()
	{
		if (Q.mBattle.mSelectedUnit == null)
			return;
		String str = getIdleString();
		if (str == null)
			mIdleText.mSkipped = true;
		else
		{
			mIdleText.mSkipped = false;
			mIdleText.mColoredString = new ColoredString(str);
		}
		mNeedUpdateForContentChange = true;
	}
	/**
	 * Rewrites every ability button label and min-size string without requesting a layout, so
	 * callers must set mNeedUpdateForContentChange themselves when sizes change.
	 */
	public void updateAbilityButtonText()
	{
		if (mAbilityButtons != null)
		{
			for (int index=0; index<mAbilityButtons.length; index++)
			{
				UIElement element = mAbilityButtons[index];
				UIElement text = element.firstTextChild();
				text.mColoredString = new ColoredString(getAbilityButtonText(index, false));
				text.mMinSizeString = new ColoredString(getAbilityButtonText(index, true));
			}
		}
	}
	/**
	 * Returns an empty string, not null, when no death time is set, so updateTimes can still
	 * compare it. The min-size form takes the remaining span and the normal form takes the
	 * absolute end time.
	 */
	public String getDegradeDeathTimeString(boolean getMinSizeString)
	{
		double deathTime = Q.mBattle.mSelectedUnit.mDegradeDeathTime;
		if (deathTime <= 0)
			return "";
		else if (getMinSizeString)
			return "Dies from degrade in " + Battle.getTimeLeftMinSizeString(deathTime - Q.mBattle.mGameTime) + " secs";
		else
			return "Dies from degrade in " + Battle.getTimeLeftString(deathTime) + " secs";
	}
	public String getIdleString()
	{
		if (Q.mBattle.mSelectedUnit.mActionStatus == 2)
			return "Idle";
		else
			return null;
	}
	/**
	 * Works on the selected unit, which must not be null.
	 */
	public String getStunTimeString(boolean getMinSizeString)
	{
		return getStunTimeString(Q.mBattle.mSelectedUnit, getMinSizeString);
	}
	/**
	 * The countdown starts from the unit's next ready time when that is later than now. Example at
	 * 1000 units per second: a stun ending at 8000, now 3000 and next ready at 5000 gives 3
	 * seconds, and two sources A and B are appended as " (A, B)". Returns null once the stun has
	 * ended.
	 */
	public String getStunTimeString(Unit unit, boolean getMinSizeString)
	{
		double endTime = unit.mStunEndTime;
		double startTime = Q.mBattle.mGameTime;
		if (unit.mNextReadyTime > Q.mBattle.mGameTime)
			startTime = unit.mNextReadyTime;
		if (endTime > Q.mBattle.mGameTime)
		{
			String secs;
			double timeLeft = (endTime - startTime) / Q.gm.mOneSecond;
			if (getMinSizeString)
				secs = Q.eightFillInteger(timeLeft) + " Secs";
			else
				secs = Q.oneSigDigit(timeLeft) + " Secs";
			String str;
			str = "Stunned for " + secs;
			Vector<String> sourceNames = unit.mStunSourceNames;
			if (sourceNames.size() > 0)
			{
				str += " (";
				boolean gotName=false;
				for (String sourceName : sourceNames)
				{
					if (gotName)
						str += ", ";
					str += sourceName;
					gotName = true;
				}
				str += ")";
			}
			return str;
		}
		return null;
	}
	public String getEntangleTimeString(boolean getMinSizeString)
	{
		return getEntangleTimeString(Q.mBattle.mSelectedUnit, getMinSizeString);
	}
	/**
	 * Works like getStunTimeString, except that the normal text truncates to whole seconds, so 2.7
	 * seconds shows as 2.
	 */
	public String getEntangleTimeString(Unit unit, boolean getMinSizeString)
	{
		double endTime = unit.mEntangleEndTime;
		double startTime = Q.mBattle.mGameTime;
		if (unit.mNextReadyTime > Q.mBattle.mGameTime)
			startTime = unit.mNextReadyTime;
		if (endTime > Q.mBattle.mGameTime)
		{
			String str;
			if (getMinSizeString)
				str = "Entangled for " + Q.eightFillInteger((endTime - startTime) / Q.gm.mOneSecond) + " Secs";
			else
				str = "Entangled for " + ((int) ((endTime - startTime) / Q.gm.mOneSecond)) + " Secs";
			Vector<String> sourceNames = unit.mEntangleSourceNames;
			if (sourceNames.size() > 0)
			{
				str += " (";
				boolean gotName=false;
				for (String sourceName : sourceNames)
				{
					if (gotName)
						str += ", ";
					str += sourceName;
					gotName = true;
				}
				str += ")";
			}
			return str;
		}
		return null;
	}
	/**
	 * Builds a button label from the ability name, then one "(amount name)" cost for each resource
	 * whose mFloats entry at 7 plus the resource index is non-zero, then the time, the uses and
	 * the shortcut letter, each in parentheses. The selected unit must be set.
	 */
	public String getAbilityButtonText(int index, boolean getMinSizeString)
	{
		Unit unit = Q.mBattle.mSelectedUnit;
		Vector<Ability> abilities = unit.mAbilities;
		Ability ability = abilities.get(index);
		String str, str2;
		
		str = ability.getName();
		for (int resourceIndex=0; resourceIndex<Q.gm.mResourceDefs.size(); resourceIndex++)
		{	
			if (ability.mFloats[7 + resourceIndex] != 0)
			{
				ResourceDef resourceDef = Q.gm.mResourceDefs.get(resourceIndex);
				str2 = resourceDef.mName;
				str += " (" + Q.toHundredths(ability.mFloats[7 + resourceIndex]) + " " + str2 + ")";
			}
		}
		if (ability.mFloats[0] > 0)
		{
			// With no cooldown running, the full mFloats[0] duration is shown in seconds; the
			// min-size form reserves room using the duration alone.
			if (ability.mCooldownEndTime <= 0)
				str += " (" + Q.twoSigDigits(ability.mFloats[0] / Q.gm.mOneSecond) + " secs)";
			else if (getMinSizeString)
				str += " (" + Battle.getTimeLeftMinSizeString(ability.mFloats[0]) + " secs)";
			else if (unit.mHP <= 0)
			{
				// For a dead unit, a cooldown end later than the death is moved forward by the
				// time spent dead, so the remaining span stays what it was at death. Example: a
				// cooldown ending at 9000, death at 7000 and now 8000 gives an end of 10000, still
				// 2000 away.
				double lastDeathTime = unit.getLastDeathTime();
				double endTime = ability.mCooldownEndTime;
				if (endTime > 0 && endTime > lastDeathTime)
					endTime += Q.mBattle.mGameTime - lastDeathTime;
				str += " (" + Battle.getTimeLeftString(ability.mFloats[0], endTime) + " secs)";
			}
			else
				str += " (" + Battle.getTimeLeftString(ability.mFloats[0], ability.mCooldownEndTime) + " secs)";
		}
		if (ability.mFloats[3] > 0)
			str += " (" + ability.mUsesRemaining + "/" + ((int) ability.mFloats[3]) + " Uses)";
		// The letter appears only for faction 0 and uses the same offset past the equippables as
		// the key binding in updateSelectedInfo.
		int shortcutKeyIndex = index - unit.getEquippablesCount();
		if (shortcutKeyIndex >= 0 && shortcutKeyIndex < kSpellButtonShortcutKeys.length())
		{
			if (unit.mFaction == 0)
				str += " (" + kSpellButtonShortcutKeys.substring(shortcutKeyIndex, shortcutKeyIndex+1) + ")";
		}
		return str;
	}
	/**
	 * Writes the selected unit's name, adding red "(Dying)" or "(Dead)" at zero HP depending on
	 * mUsingDyingSacrificeLife, and yellow "(Undeployed)" when the unit is undeployed.
	 */
	public void updateSelectedUnitNameText()
	{
		if (mSelectedNameText == null)
			return;
		if (Q.mBattle.mSelectedUnit == null)
			return;
		ColoredString coloredString = new ColoredString("");
	    coloredString.add(Q.mBattle.mSelectedUnit.getName());
	    if (Q.mBattle.mSelectedUnit.mHP <= 0)
		{
			if (Q.mBattle.mSelectedUnit.mUsingDyingSacrificeLife)
	    		coloredString.add(" (Dying)", Color.RED);
			else
	    		coloredString.add(" (Dead)", Color.RED);
		}
	    if (Q.mBattle.mSelectedUnit.mUndeployed)
	    	coloredString.add(" (Undeployed)", Color.YELLOW);

		mSelectedNameText.mColoredString = coloredString;
		mNeedUpdateForContentChange = true;
	}
	/**
	 * Fills the HP, resource and stats texts. It writes into mHPText and mResourcesTexts without
	 * null checks, so updateSelectedInfo must already have built them for this unit.
	 */
	public void updateStats()
	{
		Unit unit = Q.mBattle.mSelectedUnit;
		if (unit == null)
			return;
		String str;
		// Displayed HP rounds up, so 12.3 shows 13 and 0.2 shows 1, and a unit that is barely
		// alive never reads 0.
		int displayedHP = (int) (unit.mHP);
		if (unit.mHP > Math.floor(unit.mHP)) // round fractional HP up
			displayedHP++;
		// Max HP rounds up the same way: 40.0 stays 40 and 40.5 shows 41.
		int displayedMaxHP = (int) (unit.mMaxHP);
		if (unit.mMaxHP > Math.floor(unit.mMaxHP))
			displayedMaxHP++;
		str = "HP: " + displayedHP + " / " + displayedMaxHP;
		mHPText.mColoredString = new ColoredString(str);
		for (int resourceIndex=0; resourceIndex<Q.gm.mResourceDefs.size(); resourceIndex++)
		{
			if (unit.mMaxResources[resourceIndex] != 0)
			{
				ResourceDef resourceDef = Q.gm.mResourceDefs.get(resourceIndex);
				// Resource lines show whole amounts, with the maximum appended only when it is
				// non-negative and "Shared" put in front for shared resources; for example "Shared
				// Mana: 7 / 20".
				str = resourceDef.mName + ": " + ((int) unit.mResources[resourceIndex]);
				if (unit.mMaxResources[resourceIndex] >= 0) // negative means uncapped
					str += " / " + ((int) unit.mMaxResources[resourceIndex]);
				if (resourceDef.mIsShared)
					str = "Shared " + str;
				mResourcesTexts[resourceIndex].mColoredString = new ColoredString(str);
			}
		}

		str = "Move Speed: " + Q.toHundredths(unit.mMoveSpeed);
		if (unit.mFloating)
			str += " (Floating)";
		str += "    Resistance: " + Q.toHundredths(unit.mResistance);
		str += "    Softness: " + V.getSoftnessDescription(unit.mValue, unit.mActiveValue, unit.mPermFaction, unit.mDifficultyMult * unit.mHeroCountMult, true);
		mStatsText.mColoredString = new ColoredString(str);
	}
	/**
	 * Picks the bottom instruction by priority: an active error first, then quest done, hero
	 * placement, running game, no selection, a selection outside faction 0, ability targeting, and
	 * finally the game's default instructions. Only the error uses a colour other than yellow.
	 */
	public void updateInstructionText()
	{
		if (mInstructionText == null)
			return;
		String text = "";
		Color color = Color.YELLOW;
		if (mErrorString != null)
		{
			color = mErrorColor;
			text = mErrorString;
    	}
		else if (Q.mBattle.mQuestDone)
		{
			text = "Press escape to go back to town.";
		}
		else if (Q.mBattle.mPlacingHeroes)
		{
			text = "Place your heroes by pressing a number starting from 1 and clicking on a space in the flashing area.  Press 'd' when done.";
		}
		else if (Q.mBattle.mPaused == false)
		{
			text = "Pause the game by pressing space to give orders carefully.";
		}
		else if (Q.mBattle.mSelectedUnit == null)
		{
			text = "Click on one of your heroes to control it.";
		}
		else if (Q.mBattle.mSelectedUnit.mFaction != 0)
		{
			text = "Click on one of your heroes to control it or click an enemy to view its stats.";
		}
		else if (Q.mBattle.mAbilityBeingTargetted != null)
		{
			Ability ability = Q.mBattle.mAbilityBeingTargetted;
			AbilityT abilityT = ability.mAbilityTemplate;
			String errorMessage = null;
			Unit unit = Q.mBattle.mSelectedUnit;
			// The readiness check runs on the ability's mInsideUnit when it has one, otherwise on
			// the selected unit. An error still lets the area of effect be seen, and without an
			// error the prompt is chosen by teleport, resurrect, location need and target type, in
			// that order.
			if (ability.mInsideUnit != null)
				unit = ability.mInsideUnit;
			if (unit != null)
				errorMessage = unit.isAbilityReadyError(ability, unit.mFaction);
			if (errorMessage != null)
				text = "Can't actually use the ability, but can still see its area of effect: " + errorMessage;
			else if (Q.mBattle.mGettingTeleportTarget)
				text = "Click the space to teleport to.";
			else if (Q.mGame.mWindowResurrect != null)
				text = "Select a dead unit to resurrect.";
			else if (ability.needsLocTarget())
				text = "Click a space to target it with the ability.";
			else if (abilityT.mTargetType == 2)
				text = "Click one of your heroes to target it with the ability.";
			else if (abilityT.mTargetType == 1)
				text = "Click an enemy to target it with the ability.";
			else
				text = "Click a character to target it with the ability.";
		}
		else
			text = Q.gm.mDefaultBattleInstructions;
		mInstructionText.mColoredString = new ColoredString(text);
		mInstructionText.mFont = Q.kSmallFont;
		mInstructionText.mColor = color;
	}
	public void setErrorText(String p)
	{
		setErrorText(p, Q.kSmallFont);
	}
	/**
	 * Shows an error in red in place of the instruction text for twelve seconds of wall-clock
	 * time, and clears any notification line. It does nothing in quest view, where there is no
	 * instruction text.
	 */
	public void setErrorText(String p, Font font)
	{
		if (mInstructionText == null)
			return;
		mErrorString = p;
		mInstructionText.mColoredString = new ColoredString(p);
		mInstructionText.mColor = Color.RED;
		mErrorColor = Color.RED;
		mErrorEndTime = System.currentTimeMillis() + 12000;
		mNeedUpdateForContentChange = true;
		Q.mWindowQuest.newNotify(null, null, null);
	}
	/**
	 * Points the description at a given ability. An ability whose buyable type offers battle
	 * abilities is described as a battle ability by its own mIndex. When a recycled list exists it
	 * is described as a recycled one by its position there, which is -1 if absent and then shows
	 * empty text. Other abilities take the unit from mInsideUnit when set; otherwise
	 * mDescUnitIndex keeps its old value.
	 */
	public void updateCurrentDescFromAbility(Ability ability)
	{
		final BuyableType buyableType = ability.getBuyableType();
		mDescAbility = ability;
		mDescIsDelayedDeployUnit = false;
		mDescIndex = ability.mIndex;
		if (buyableType != null && buyableType.mBattleAbilitiesAvailable > 0)
		{
			mDescUnitIndex = -1;
			mDescType = kDescTypeBattleAbility;
			if (Q.mBattle.mRecycledBattleAbilities != null)
			{
				mDescIndex = Q.mBattle.mRecycledBattleAbilities.indexOf(ability);
				mDescType = kDescTypeRecycledBattleAbility;
			}
		}
		else
		{
			if (ability.mInsideUnit != null)
			{
				mDescUnitIndex = ability.mInsideUnit.mIndex;
				if (ability.mInsideUnit.mUndeployed)
					mDescIsDelayedDeployUnit = true;
			}
			mDescType = kDescTypeAbility;
		}
		mDescIsAbilityButton = false;
	}
	/**
	 * Restores a saved description state and refreshes the buttons and text; adjustDifficultyLevel
	 * uses it after reloading the quest.
	 */
	public void updateCurrentDescFromPreviously(int descUnitIndex, int descType, int descIndex, boolean isDelayedDeployUnit, Ability descAbility)
	{
		mDescUnitIndex = descUnitIndex;
		mDescType = descType;
		mDescIndex = descIndex;
		mDescIsAbilityButton = false;
		mDescIsDelayedDeployUnit = isDelayedDeployUnit;
		mDescAbility = descAbility;
		updateAbilityButtonStates();
		updateAbilityDescription();
		mNeedUpdateForContentChange = true;
	}
	/**
	 * Sets the description from the button under the cursor or keyboard focus, unless a
	 * non-resurrection ability is being targeted. Other IDs, such as unit select, leave the state
	 * as it is but still refresh the buttons and text.
	 */
	public void updateCurrentDescFromButton(UIElement button, int buttonID, int buttonIndex)
	{
		if (Q.mBattle.mAbilityBeingTargetted != null && Q.mBattle.mAbilityBeingTargetted.mResurrectionEffect == null)
			return; // trying to target an ability - don't change the tooltip
		if (buttonID == kButtonAbility)
		{
			mDescUnitIndex = Q.mBattle.mSelectedUnit.mIndex;
			mDescType = kDescTypeAbility;
			mDescIndex = buttonIndex;
			mDescIsAbilityButton = false;
			mDescIsDelayedDeployUnit = false;
			if (Q.mBattle.mSelectedUnit.mUndeployed)
				mDescIsDelayedDeployUnit = true;
			mDescAbility = Q.mBattle.mSelectedUnit.mAbilities.get(buttonIndex);
		}
		else if (buttonID == 101)
		{
			// Unit-group ability buttons pack two indexes: the high bits give the position in
			// mUIUnitGroups and the low 8 bits the position in that group's mAbilitiesForButtons.
			// Example: 515 is 2 × 256 + 3, so group 2, button 3. mDescIndex then takes the
			// ability's own index in the unit's list.
			int unitIndex = buttonIndex>>8;
			UIUnitGroup unitGroup = mUIUnitGroups.get(unitIndex);
			Unit unit = unitGroup.mUnit;
			mDescUnitIndex = unit.mIndex;
			mDescType = kDescTypeAbility;
			mDescAbility = unitGroup.mAbilitiesForButtons.get(buttonIndex&0xFF);
			mDescIndex = mDescAbility.mIndex;
			mDescIsAbilityButton = true;
			mDescIsDelayedDeployUnit = false;
		}
		else if (buttonID == 200)
		{
			int abilityIndex = buttonIndex;
			mDescUnitIndex = -1;
			mDescType = kDescTypeBattleAbility;
			mDescIndex = abilityIndex;
			mDescAbility = Q.mBattle.mBattleAbilities.get(abilityIndex);
			mDescIsAbilityButton = true;
			mDescIsDelayedDeployUnit = false;
		}
		else if (buttonID == 201)
		{
			int abilityIndex = buttonIndex;
			mDescUnitIndex = -1;
			mDescType = kDescTypeRecycledBattleAbility;
			mDescIndex = abilityIndex;
			mDescAbility = Q.mBattle.mRecycledBattleAbilities.get(abilityIndex);
			mDescIsAbilityButton = true;
			mDescIsDelayedDeployUnit = false;
		}
		updateAbilityButtonStates();
		updateAbilityDescription();
		mNeedUpdateForContentChange = true;
	}
	/**
	 * Recomputes the window and both panel rectangles with the same arithmetic as initWindow, then
	 * asks for a relayout.
	 */
	public void updateForWindowSizeChange()
	{
    	mRectangle = new Rectangle(0, 0, Main.mWindowWidth, Main.mWindowHeight);
    	Rectangle rect = mRightPanel.mRectangle;
    	rect.x = 0 + Q.gm.mMapWidth * Q.gm.mMapSpaceSize;
    	rect.y = 0;
    	rect.width = Main.mWindowWidth - rect.x;
    	rect.height = Main.mWindowHeight;
    	rect = mBottomPanel.mRectangle;
		rect.x = 0;
		rect.y = 0 + Q.gm.mMapHeight * Q.gm.mMapSpaceSize;
		rect.width = Q.gm.mMapWidth * Q.gm.mMapSpaceSize;
		rect.height = Main.mWindowHeight - Q.gm.mMapHeight * Q.gm.mMapSpaceSize - 0;
		mNeedUpdateForContentChange = true;
	}
	/**
	 * Finds a unit-group button for an ability by reference, and returns null if the unit has no
	 * group or the ability has no button.
	 */
	public UIElement getUpperRightAbilityButton(Unit unit, Ability ability)
	{
		for (UIUnitGroup unitGroup : mUIUnitGroups)
		{
			if (unitGroup.mUnit == unit)
			{
				for (int abilityIndex=0; abilityIndex<unitGroup.mAbilitiesForButtons.size(); abilityIndex++)
				{
					Ability unitAbility = unitGroup.mAbilitiesForButtons.get(abilityIndex);
					if (ability == unitAbility)
					{
						return unitGroup.mAbilityButtons[abilityIndex];
					}
				}
			}
		}
		return null;
	}
	public void buttonClicked(UIElement eButton, int buttonID, int buttonIndex)
	{
		switch (buttonID)
		{
		case kButtonViewQuestFight:
			{
				// The no-log flag is set before the confirmation window opens; it is the only
				// difference between the two fight buttons.
				Q.hp.mThisBattleNoLog = false;
				Quest quest = Q.mBattle.mQuest;
				Q.mGame.openWindowQuestConfirm(quest);
			}
			break;
		case kButtonViewQuestFightNoLog:
			{
				Q.hp.mThisBattleNoLog = true;
				Quest quest = Q.mBattle.mQuest;
				Q.mGame.openWindowQuestConfirm(quest);
			}
			break;
		case kButtonViewQuestBack:
			{
				// Back clears the town's new-game and new-character flags and switches to app
				// state 7. It then treats the current window as a WindowTown to select shop 1.
				Q.hp.mIsNewGameInTown = false;
				Q.hp.mIsNewCharacterInTown = false;
				Q.mGame.newAppState(7);
				WindowTown windowTown = (WindowTown) Q.mCurrentWindow;
				windowTown.shopSelect(1);
			}
			break;
		case kButtonViewQuestLevelMinusTen:
			adjustDifficultyLevel(-10);
			break;
		case kButtonViewQuestLevelMinusOne:
			adjustDifficultyLevel(-1);
			break;
		case kButtonViewQuestLevelPlusOne:
			adjustDifficultyLevel(1);
			break;
		case kButtonViewQuestLevelPlusTen:
			adjustDifficultyLevel(10);
			break;
		case kButtonMenu:
			Q.mGame.newAppState(3);
			break;
		case kButtonSurrender:
			Q.mGame.confirmBox(5, "Surrender?", "Are you sure you want to give up on the current battle and return to town?");
			break;
		case kButtonClearOrders:
			if (Q.mBattle.mSelectedUnit != null)
			{
				Q.mBattle.mSelectedUnit.clearOrders();
				Q.mBattle.mSelectedUnit.updateActionStatus();
			}
			break;
		case kButtonCancelOrder:
			if (Q.mBattle != null && Q.mBattle.mSelectedUnit != null)
			{
				Unit unit = Q.mBattle.mSelectedUnit;
				if (buttonIndex < unit.mOrders.size())
					unit.removeOrder(buttonIndex);
			}
			break;
		case kButtonDonePlacing:
			// Done placing hides its own button, ends placement, and refreshes the pause buttons,
			// instructions and ability states, since placement affected all three.
			eButton.mSkipped = true;
			Q.mBattle.mPlacingHeroes = false;
			updateBottomPanelPauseButtons();
			updateInstructionText();
			updateAbilityButtonStates();
			mNeedUpdateForContentChange = true;
			break;
		case kButtonPause:
			Q.mBattle.togglePaused();
			break;
		case kButtonGameSpeed:
			Q.mBattle.adjustGameSpeed(1);
			break;
		case kButtonAbility:
				// Equippables are equipped on click. Other abilities are cancelled when their
				// button is in state 8 or 9 and activated otherwise. The description is updated
				// before the action in both cases.
				Ability ability = Q.mBattle.mSelectedUnit.mAbilities.get(buttonIndex);
				if (ability.mAbilityTemplate.mEquippable)
					Q.mBattle.mSelectedUnit.equipEquippable(buttonIndex);
				updateCurrentDescFromButton(eButton, buttonID, buttonIndex);
				if (ability.mAbilityTemplate.mEquippable == false)
				{
					if (eButton.mButtonState == 8 || eButton.mButtonState == 9)
						Q.mBattle.cancelAbility();
					else
						Q.mBattle.activateAbility(ability);
				}
			break;
		case 100: // unit select
			{
				int unitIndex = buttonIndex;
				UIUnitGroup unitGroup = mUIUnitGroups.get(unitIndex);
				Q.mBattle.selectUnit(unitGroup.mUnit);
			}
			break;
		case 101: // unit ability
			{
				// A unit-group ability click in state 8 cancels. Otherwise the readiness check can
				// block activation with an error, except when mFloats[5] or mFloats[6] is
				// positive, and a click that gets through selects the owning unit before
				// activating.
				int unitIndex = buttonIndex>>8;
				UIUnitGroup unitGroup = mUIUnitGroups.get(unitIndex);
				int abilityIndex = unitGroup.mAbilitiesForButtons.get(buttonIndex&0xFF).mIndex;
				updateCurrentDescFromButton(eButton, buttonID, buttonIndex);
				if (eButton.mButtonState == 8)
					Q.mBattle.cancelAbility();
				else
				{
					Unit unit = unitGroup.mUnit;
					ability = unit.mAbilities.get(abilityIndex);
					String errorQuery = unit.isAbilityReadyError(ability, unit.mFaction);
					if (errorQuery != null && !(ability.mFloats[5] > 0 || ability.mFloats[6] > 0))
					{
						Q.mWindowQuest.setErrorText(errorQuery);
					}
					else
					{
						Q.mBattle.selectUnit(unit);
						Q.mBattle.activateAbility(ability);
					}
				}
			}
			break;
		case 200: // battle ability
        	{
				ability = Q.mBattle.mBattleAbilities.get(buttonIndex);
            	updateCurrentDescFromButton(eButton, buttonID, buttonIndex);
            	// Battle abilities do nothing with no selection, or with a unit of another faction
            	// selected and cheats off. A bar amount of exactly 1 for the selected hero
            	// activates the ability directly. Failing that, a ready ability switches to the
            	// first hero with a full bar, and an ability that is not ready is activated anyway
            	// for the current selection.
            	Unit selectedUnit = Q.mBattle.mSelectedUnit;
            	if (eButton.mButtonState == 8)
				{
					Q.mBattle.cancelAbility();
				}
            	else if (selectedUnit == null || (selectedUnit.mFaction != 0 && !Q.gs.mAllowCheats))
            		;
            	else
            	{
					{
						int abilityIndex = Q.mBattle.mBattleAbilities.indexOf(ability);
						int unitIndex = Q.mBattle.getSelectedHeroUnitIndex();
						if (unitIndex >= 0 && mUIBattleAbilitiesGroup.mBarAmounts[abilityIndex][unitIndex] == 1)
							Q.mBattle.activateAbility(ability);
						else if (ability.mIsReady == true)
						{
							// use the first hero whose bar is full
							for (unitIndex=0; unitIndex<Q.mBattle.mHeroUnits.size(); unitIndex++)
							{
								if (mUIBattleAbilitiesGroup.mBarAmounts[abilityIndex][unitIndex] == 1)
								{
									Unit unit = Q.mBattle.mHeroUnits.get(unitIndex);
									Q.mBattle.selectUnit(unit);
									Q.mBattle.activateAbility(ability);
									break;
								}
							}
						}
						else
							Q.mBattle.activateAbility(ability);
					}
            	}
        	}
			break;
		}
	}
	/**
	 * Right clicks lower the game speed or toggle an ability's pause-when-ready flag. For a unit
	 * on the other side without cheats the toggle is refused only while the flag is off, so it can
	 * still be switched off but never on.
	 */
	public void buttonRightClicked(UIElement button, int buttonID, int buttonIndex)
	{
		switch (buttonID)
		{
		case kButtonGameSpeed:
			if (buttonDisabled()) // prevent right clicking the disabled button from decreasing game speed
				return;
			Q.mBattle.adjustGameSpeed(-1);
			break;
		case kButtonAbility:
			if (Q.mBattle.mSelectedUnit != null)
			{
				Ability ability = Q.mBattle.mSelectedUnit.mAbilities.get(buttonIndex);
				if (Q.mBattle.mSelectedUnit.mFaction != 0 && Q.mBattle.mSelectedUnit.mPermFaction != 0 && !Q.gs.mAllowCheats && !ability.mPauseWhenReady)
					;
				else
				{
					ability.mPauseWhenReady = !ability.mPauseWhenReady;
					Q.mBattle.mSelectedUnit.updateAbilityButtonAltOutlines();
					updateAbilityDescription();
					mNeedUpdateForContentChange = true;
				}
			}
			break;
		case 101:
			{
				int unitIndex = buttonIndex>>8;
				UIUnitGroup unitGroup = mUIUnitGroups.get(unitIndex);
				Unit unit = unitGroup.mUnit;
				int abilityIndex = unitGroup.mAbilitiesForButtons.get(buttonIndex&0xFF).mIndex;
				Ability ability = unit.mAbilities.get(abilityIndex);
				if (unit.mFaction != 0 && unit.mPermFaction != 0 && !Q.gs.mAllowCheats && !ability.mPauseWhenReady)
					; // don't do anything when clicking other side's unit
				else
				{
					ability.mPauseWhenReady = !ability.mPauseWhenReady;
					unit.updateAbilityButtonAltOutlines();
					updateAbilityDescription();
					mNeedUpdateForContentChange = true;
				}
			}
			break;
		case 200:
			{
				int abilityIndex = buttonIndex;
				Ability ability = Q.mBattle.mBattleAbilities.get(abilityIndex);
				// Battle abilities toggle without any side check, then refresh that group's
				// outlines.
				ability.mPauseWhenReady = !ability.mPauseWhenReady;
				mUIBattleAbilitiesGroup.updateAbilityButtonAltOutlines();
				updateAbilityDescription();
				mNeedUpdateForContentChange = true;
			}
			break;
		}
	}
	/**
	 * Opens an explanation box for an alt-clicked element. It works out which handle the element
	 * is, collects help dictionary entries into list and sets title and message, then adds the
	 * dictionary text and shows a confirm box. Nothing happens without a selected unit or when no
	 * handle matches, since title then stays null.
	 */
	public void elementAltClicked(UIElement element)
	{
		if (Q.mBattle.mSelectedUnit == null)
			return;
        Vector<Integer> list = new Vector<Integer>();
        String title = null;
        ColoredString message = null;

		if (element == mAbilityDescription)
		{
			Unit descUnit;
			descUnit = getDescUnit();
			// Unit resolution mirrors updateAbilityDescription: battle abilities use the selected
			// unit only if it has a hero class, recycled ones use no unit, and the other types
			// need a unit to go on.
			if (mDescType == kDescTypeBattleAbility)
			{
				descUnit = Q.mBattle.mSelectedUnit;
				if (descUnit.mHeroClass == null)
					descUnit = null;
			}
			else if (mDescType == kDescTypeRecycledBattleAbility)
			{
				descUnit = null;
			}
			else if (descUnit == null)
			{
				return;
			}

			switch (mDescType)
			{
				case kDescTypeAbility:
					if (descUnit.mAbilities.size() <= 0)
						return;
			        {
				        Ability ability = descUnit.mAbilities.get(mDescIndex);
				        AbilityT abilityT = ability.mAbilityTemplate;
				        ability.addDictionaryEntriesToList(list);
			        	title = abilityT.mName;
			        	message = ability.getLongDescription(true, false);
					}
					break;
				case kDescTypeBattleAbility:
			        {
				        Ability ability = Q.mBattle.mBattleAbilities.get(mDescIndex);
				        AbilityT abilityT = ability.mAbilityTemplate;
				        ability.addDictionaryEntriesToList(list);
			        	title = abilityT.mName;
			        	if (descUnit != null)
			        		ability.mInsideUnit = descUnit;
			        	message = ability.getLongDescription(true, false);
			        	if (descUnit != null)
			        		ability.mInsideUnit = null;
			        }
					break;
				case kDescTypeRecycledBattleAbility:
			        {
				        Ability ability = Q.mBattle.mRecycledBattleAbilities.get(mDescIndex);
				        AbilityT abilityT = ability.mAbilityTemplate;
				        ability.addDictionaryEntriesToList(list);
			        	title = abilityT.mName;
			        	message = ability.getLongDescription(true, false);
			        }
					break;
				case kDescTypeResidual:
					if (descUnit.mResiduals.size() <= 0)
						return;
					{
						Effect residual = descUnit.mResiduals.get(mDescIndex);
						residual.addDictionaryEntriesToList(list);
						String str2;
						str2 = "Effect";
						title = str2;
						message = new ColoredString(residual.getLongDescription(true, false).mString, residual.getResidualColor());
					}
					break;
				case kDescTypeStun:
					HelpText.addEntry(65, list);
					HelpText.addEntry(23, list);
					title = "Stunned";
					message = new ColoredString(getStunTimeString(descUnit, false), Color.GRAY);
					break;
				case kDescTypeEntangle:
					HelpText.addEntry(20, list);
					HelpText.addEntry(23, list);
					title = "Entangled";
					message = new ColoredString(getEntangleTimeString(descUnit, false), Q.kDarkGreen);
					break;
			}
		}
		else if (element == mIdleText)
		{
			HelpText.addEntry(29, list);
			title = "Idle";
			message = new ColoredString(getIdleString(), Main.brightenColor(Color.RED));
		}
		else if (element == mStunTimeText)
		{
			HelpText.addEntry(65, list);
			HelpText.addEntry(23, list);
			title = "Stunned";
			message = new ColoredString(getStunTimeString(false), Color.GRAY);
		}
		else if (element == mEntangleTimeText)
		{
			HelpText.addEntry(20, list);
			HelpText.addEntry(23, list);
			title = "Entanglened";
			message = new ColoredString(getEntangleTimeString(false), Color.GRAY);
		}
		else if (element == mMultipleTimedDegradesText)
		{
			HelpText.addEntry(44, list);
			title = "Losing HP From Degrades";
			if (Q.mBattle.mSelectedUnit == null)
				message = new ColoredString("");
			else
				message = new ColoredString(Q.mBattle.mSelectedUnit.getMultipleTimedDegradesString(false), Color.RED);
		}
		else if (element == mDegradeDeathTimeText)
		{
			HelpText.addEntry(15, list);
			title = "Dies from degrade";
			message = new ColoredString(getDegradeDeathTimeString(false), Color.RED);
		}
		else if (element == mStatsText)
		{
			HelpText.addEntry(43, list);
			if (Q.mBattle.mSelectedUnit != null && Q.mBattle.mSelectedUnit.mFloating)
				HelpText.addEntry(22, list);
			HelpText.addEntry(52, list);
			HelpText.addEntry(57, list);
			HelpText.addEntry(63, list);
			title = "Selected Unit's Stats";
			message = mStatsText.mColoredString.clone();
		}
		else
		{
			// Fallback search order: resource texts, residual lines, the selected unit's ability
			// buttons, unit-group buttons, then battle and recycled battle buttons. Each later
			// search runs only while title is still null.
			for (int index=0; index<mResourcesTexts.length; index++)
			{
				UIElement element2 = mResourcesTexts[index];
				if (element2 == element)
				{
					HelpText.addEntry(45, list);
					title = "Resources";
					message = mResourcesTexts[index].mColoredString.clone();
					break;
				}
			}
			if (title == null && mResidualTexts != null)
			{
				for (int index=0; index<mResidualTexts.length; index++)
				{
					UIElement element2 = mResidualTexts[index];
					if (element2 == element)
					{
						// Uses the same residual-list choice as updateSelectedInfo so that index
						// points at the residual shown in that line.
						Vector<Effect> residuals = Q.mBattle.mSelectedUnit.mResiduals;
						if (Q.mBattle.mSelectedUnit.mPreDeployPassives != null)
							residuals = Q.mBattle.mSelectedUnit.mPreDeployPassives;
						Effect residual = residuals.get(index);
						residual.addDictionaryEntriesToList(list);
						String str2;
						str2 = "Effect";
						title = str2;
						message = new ColoredString(residual.getLongDescription(true, false).mString, residual.getResidualColor());
						break;
					}
				}
			}
			if (title == null && mAbilityButtons != null)
			{
				int index2=-1;
				for (int index=0; index<mAbilityButtons.length; index++)
				{
					UIElement element2 = mAbilityButtons[index];
					if (element2 == element)
					{
						index2 = index;
						break;
					}
				}
				if (index2 != -1)
				{
					Unit unit = Q.mBattle.mSelectedUnit;
					Ability ability = unit.mAbilities.get(index2);
			        AbilityT abilityT = ability.mAbilityTemplate;
		        	ability.addDictionaryEntriesToList(list);
		        	title = abilityT.mName;
		        	message = ability.getLongDescription(true, false);
				}
			}
			if (title == null && mUIUnitGroups != null)
			{
				Ability foundAbility = null;
				// Compares every group's ability buttons with the clicked element by reference.
				for (int unitIndex=0; unitIndex<mUIUnitGroups.size(); unitIndex++)
				{
					UIUnitGroup unitGroup = mUIUnitGroups.get(unitIndex);
					for (int abilityIndex=0; abilityIndex<unitGroup.mAbilitiesForButtons.size(); abilityIndex++)
					{
						UIElement element2 = unitGroup.mAbilityButtons[abilityIndex];
						if (element2 == element)
							foundAbility = unitGroup.mAbilitiesForButtons.get(abilityIndex);
					}
				}
				if (foundAbility != null)
				{
			        AbilityT abilityT = foundAbility.mAbilityTemplate;
		        	foundAbility.addDictionaryEntriesToList(list);
		        	title = abilityT.mName;
		        	message = foundAbility.getLongDescription(true, false);
				}
			}
			if (title == null && mUIBattleAbilitiesGroup != null)
			{
				Ability foundAbility = null;
				for (int abilityIndex=0; abilityIndex<Q.mBattle.mBattleAbilities.size(); abilityIndex++)
				{
					UIElement element2 = mUIBattleAbilitiesGroup.mAbilityButtons[abilityIndex];
					if (element2 == element)
					{
						foundAbility = Q.mBattle.mBattleAbilities.get(abilityIndex);
						break;
					}
				}
				if (foundAbility == null)
				{
					for (int abilityIndex=0; abilityIndex<Q.mBattle.mRecycledBattleAbilities.size(); abilityIndex++)
					{
						UIElement element2 = mUIBattleAbilitiesGroup.mRecycledAbilityButtons[abilityIndex];
						if (element2 == element)
						{
							foundAbility = Q.mBattle.mRecycledBattleAbilities.get(abilityIndex);
							break;
						}
					}
				}
				if (foundAbility != null)
				{
			        AbilityT abilityT = foundAbility.mAbilityTemplate;
		        	foundAbility.addDictionaryEntriesToList(list);
		        	title = abilityT.mName;
		        	message = foundAbility.getLongDescription(true, false);
				}
			}
		}

        if (title != null)
        {
        	String str2 = "Explanation for: " + title;
        	// The message is added to in place; for the stats and resource texts it is a clone, so
        	// the shown text stays unchanged.
        	message.add("\n\n");
			message.add(HelpText.getAbilitiesAndEffectsDictionaryEntries(list));
			Q.mGame.confirmBox(0, str2, message, "OK", null);
        }
	}
	/**
	 * The auto toggle passes the new option straight to setAIMode for the selected unit and
	 * ignores the change when nothing is selected.
	 */
	public void buttonOptionChange(UIElement button, int buttonID, int buttonIndex, int newOption, int changeDir)
	{
		Unit unit;
		switch (buttonID)
		{
		case kButtonAuto:
			unit = Q.mBattle.mSelectedUnit;
			if (unit == null)
				return;
			unit.setAIMode(newOption);
			break;
		}
	}
	public void buttonTraversedTo(UIElement button, int buttonID, int buttonIndex)
	{
		updateCurrentDescFromButton(button, buttonID, buttonIndex);
	}
	/**
	 * Hovering also recomputes the doesn't-stack marks for the hovered ability. The source unit is
	 * the selected unit, the owning unit for a group button, or, for a battle ability, the
	 * selected unit only when it has a hero class. None of this happens while an ability is being
	 * targeted.
	 */
	public void buttonHovered(UIElement button, int buttonID, int buttonIndex)
	{
		updateCurrentDescFromButton(button, buttonID, buttonIndex);
		if (buttonID == kButtonAbility && Q.mBattle.mSelectedUnit != null && Q.mBattle.mAbilityBeingTargetted == null)
		{
			Ability ability = Q.mBattle.mSelectedUnit.mAbilities.get(buttonIndex);
			updateDoesntStackColors(ability, Q.mBattle.mSelectedUnit);
		}
		else if (buttonID == 101 && Q.mBattle.mSelectedUnit != null && Q.mBattle.mAbilityBeingTargetted == null)
		{
			int unitIndex = buttonIndex>>8;
			UIUnitGroup unitGroup = mUIUnitGroups.get(unitIndex);
			int abilityIndex = unitGroup.mAbilitiesForButtons.get(buttonIndex&0xFF).mIndex;
			Unit unit = unitGroup.mUnit;
			Ability ability = unit.mAbilities.get(abilityIndex);
			updateDoesntStackColors(ability, unit);
		}
		else if (buttonID == 200 && Q.mBattle.mAbilityBeingTargetted == null)
		{
			Ability ability = Q.mBattle.mBattleAbilities.get(buttonIndex);
			Unit unit = Q.mBattle.mSelectedUnit;
        	if (unit != null && unit.mHeroClass == null)
        		unit = null;
        	updateDoesntStackColors(ability, unit);
		}
	}
	/**
	 * Recomputes the doesn't-stack marks from whatever button is still hovered once targeting
	 * ends, or clears them by passing a null ability.
	 */
	public void cancelAbilityUpdateDoesntStackColors()
	{
		if (mHovered != null && mHovered.mButtonID == kButtonAbility && Q.mBattle.mSelectedUnit != null && Q.mBattle.mAbilityBeingTargetted == null)
		{
			Ability ability = Q.mBattle.mSelectedUnit.mAbilities.get(mHovered.mButtonIndex);
			updateDoesntStackColors(ability, Q.mBattle.mSelectedUnit);
		}
		else if (mHovered != null && mHovered.mButtonID == 200 && Q.mBattle.mAbilityBeingTargetted == null)
		{
			Ability ability = Q.mBattle.mBattleAbilities.get(mHovered.mButtonIndex);
			Unit unit = Q.mBattle.mSelectedUnit;
        	if (unit != null && unit.mHeroClass == null)
        		unit = null;
        	updateDoesntStackColors(ability, unit);
		}
		else
			updateDoesntStackColors(null, Q.mBattle.mSelectedUnit);
	}
	/**
	 * Marks, on each unit, the residual that would stop the ability's effect from stacking, and
	 * whether it is weaker than, equal to or stronger than the effect. All marks are cleared
	 * first, and a null ability leaves them clear. A unit already marked by an earlier effect of
	 * the same ability is skipped for later ones.
	 */
	public void updateDoesntStackColors(Ability ability, Unit fromUnit)
	{
		for (Unit unit : Q.mBattle.mUnits)
		{
			unit.mDoesntStackResidual = null;
		}
		if (ability == null)
			return;
		for (int effectIndex=0; effectIndex<ability.mEffects.size(); effectIndex++)
		{
			Effect effect = ability.mEffects.get(effectIndex);
            // Amounts are compared as absolute values, so a -5 effect against a +3 residual counts
            // as 5 against 3.
            double effectAmount = effect.getAmount();
            if (effectAmount < 0)
            	effectAmount = -effectAmount;
			if (effect.typeMightNotStack())
			{
	    		for (Unit unit : Q.mBattle.mUnits)
	    		{
	    			double effectImpactAmount = 0;
	    			double biggestAmount = 0;
	    			Effect biggestResidal = null;
	    			double biggestTimeLeft = 0;
	    			final int kBiggestAmountSame=1, kBiggestAmountMore=2, kBiggestAmountLess=0;

	    			int biggestLessOrSameOrMore = kBiggestAmountSame;
	    			if (unit.mDoesntStackResidual != null)
	    				continue;
	    			for (Effect residual : unit.mResiduals)
	    			{
			            if (Effect.doesntStack(effect, residual) && (fromUnit == null || ability.canImpact(fromUnit, unit)))
			            {
			            	// The effect's impact on this unit is worked out once, at the first
			            	// residual it does not stack with. It is taken raw when the template
			            	// adjusts time, and otherwise scaled by getEffectAdjustAndResMult for
			            	// the source and target.
			            	if (effectImpactAmount == 0)
			            	{
			            		if (effect.mEffectTemplate.mAdjustTime)
			            			effectImpactAmount = effectAmount;
			            		else
			            			effectImpactAmount = effectAmount * Effect.getEffectAdjustAndResMult(fromUnit, unit, effect, false);
			            	}
				            // find the residual with the biggest absolute amount, then the most time left
				            double residualAmount = residual.getAmount();
				            if (residualAmount < 0)
				            	residualAmount = -residualAmount;
				            // A residual without a positive mFloats[1] counts as having a huge
				            // time left, so on equal amounts it beats timed ones. Example:
				            // residuals of 4 with 2 seconds left and of 4 untimed pick the untimed
				            // one.
				            double residualTimeLeft = Double.MAX_VALUE / 4;
			            	if (residual.mFloats[1] > 0)
			            		residualTimeLeft = residual.getTimeLeft();
			            	if (residualAmount > biggestAmount || ((Q.closeToZero(residualAmount - biggestAmount) && residualTimeLeft > biggestTimeLeft)))
			            	{
			            		biggestAmount = residualAmount;
			            		biggestTimeLeft = residualTimeLeft;
			            		biggestResidal = residual;
			            		// Amounts equal within closeToZero count as the same. Against an
			            		// effect impact of 3, a biggest residual of 4 gives more and one
			            		// of 2 gives less.
			            		if (Q.closeToZero(residualAmount - effectImpactAmount))
				            		biggestLessOrSameOrMore = kBiggestAmountSame;
				            	else if (residualAmount > effectImpactAmount)
				            		biggestLessOrSameOrMore = kBiggestAmountMore;
				            	else
				            		biggestLessOrSameOrMore = kBiggestAmountLess;
			            	}
			            }
	    			}
	    			unit.mDoesntStackResidual = biggestResidal;
	    			unit.mDoesntStackLessOrSameOrMore = biggestLessOrSameOrMore;
	    		}
			}
		}
	}
	/**
	 * Per-tick refresh for a real battle; quest view returns at once. It expires errors, refreshes
	 * a counting-down description and flashes newly added ability buttons. It then ticks the hero
	 * groups, the battle-ability group and the status bars, runs updateTimes and flashes the
	 * notified button's text.
	 */
	public void updateWindow(int timePassed)
	{
		if (Q.mBattle.mViewingQuest)
			return;
		mNeedUpdateForContentChange = true;
		if (mErrorEndTime > 0 && mErrorEndTime < System.currentTimeMillis())
		{
			mErrorEndTime = 0;
			mErrorString = null;
			updateInstructionText();
			mNeedUpdateForContentChange = true;
		}
		Unit unit = getDescUnit();
		// The description refreshes only while something in it is counting down, and not while
		// a hovered status bar is described in its place.
		if (unit != null && mDescType >= 0 && mHoveredStatusBar == null)
		{
			switch (mDescType)
			{
				case kDescTypeAbility:
			        if (unit != null && unit.mAbilities.size() > 0)
					{
						Ability ability = unit.mAbilities.get(mDescIndex);
						if (ability.mCooldownEndTime > 0) // cooldown is running
						{
							updateAbilityDescription();
							mNeedUpdateForContentChange = true;
						}
			        }
					break;
				case kDescTypeBattleAbility:
					{
						Ability ability = Q.mBattle.mBattleAbilities.get(mDescIndex);
						if (ability.mCooldownEndTime > 0) // cooldown is running
						{
							updateAbilityDescription();
							mNeedUpdateForContentChange = true;
						}
					}
					break;
				case kDescTypeResidual:
					if (unit != null && unit.mResiduals.size() > 0)
					{
						Effect residual = unit.mResiduals.get(mDescIndex);
                    	if (residual.mFloats[1] > 0) // timed residual
                    	{
                    		updateAbilityDescription();
                    		mNeedUpdateForContentChange = true;
                    	}
					}
					break;
				case kDescTypeStun:
				case kDescTypeEntangle:
					if (unit != null)
					{
						updateAbilityDescription();
						mNeedUpdateForContentChange = true;
					}
					break;
			}
		}
		if (Q.mBattle.mSelectedUnit != null)
		{
			for (int index=0; index<Q.mBattle.mSelectedUnit.mAbilities.size(); index++)
			{
				Ability ability = Q.mBattle.mSelectedUnit.mAbilities.get(index);
				UIElement element = mAbilityButtons[index];
				// A button flashes red for three seconds of wall-clock time after its ability was
				// added, unless its enabled state is 8; a negative mRealTimeAbilityAdded turns
				// this off. Every other button has its outline reset to null each tick.
				if (ability.mRealTimeAbilityAdded >= 0 && (System.currentTimeMillis() - ability.mRealTimeAbilityAdded) < (3 * 1000) && element.mButtonStateEnabled != 8)
				{
					element.mButtonOutlineColor = null; // force flash
					element.mButtonOutlineColor = Main.flashColor(element.getButtonOutlineColor(), Color.RED);
				}
				else
					element.mButtonOutlineColor = null;
			}
		}
		for (UIUnitGroup unitGroup : mUIUnitGroups)
		{
			unitGroup.updatePerTick();
		}
		if (mUIBattleAbilitiesGroup != null)
			mUIBattleAbilitiesGroup.updateEveryTick();
		for (UnitStatusBars unitStatusBars : mUnitStatusBars)
		{
			unitStatusBars.updateStatusBars();
		}
		updateTimes();
		
		if (mNotifyLineToButton != null && mNotifyLineToButton.firstTextChild() != null)
		{
	    	mNotifyLineToButton.firstTextChild().mColor = Main.flashColor(Color.WHITE, Color.RED);
		}
	}
	/**
	 * Replaces the current notification and first resets the old button's text to white. A battle
	 * ability flashes only an upper-right button, with no line. Other abilities get a line to
	 * eButton for twelve seconds, and the matching unit-group button is looked up for the given
	 * unit. A null eButton on that path clears the line and the upper-right button, and both
	 * notifying paths record the game time in mLastPauseTime.
	 */
	public void newNotify(UIElement eButton, Ability ability, Unit unit)
	{
		if (mNotifyLineToButton != null && mNotifyLineToButton.firstTextChild() != null)
		{
	    	mNotifyLineToButton.firstTextChild().mColor = Color.WHITE;
		}
		boolean battleAbility = false;
		if (ability != null)
		{
			if (ability.isBattleAbility())
				battleAbility = true;
		}
		if (battleAbility)
		{
	    	mNotifyLineToButton = null;
	    	mNotifyAbility = ability;
	    	mNotifyLineToUnit = null;
	    	mNotifyLineEndTime = System.currentTimeMillis() + 12 * 1000;
	    	ability.mLastPauseTime = Q.mBattle.mGameTime;
			mNotifyUpperRightButton = eButton;
		}
		else
		{
	    	mNotifyLineToButton = eButton;
	    	mNotifyAbility = ability;
	    	mNotifyLineToUnit = null;
	    	if (eButton == null)
	    	{
	        	mNotifyLineEndTime = 0;
				mNotifyUpperRightButton = null;
	    	}
	    	else if (ability != null)
	    	{
	    		mNotifyLineEndTime = System.currentTimeMillis() + 12 * 1000;
	    		ability.mLastPauseTime = Q.mBattle.mGameTime;
	    		for (UIUnitGroup group : mUIUnitGroups)
	    		{
	    			if (group.mUnit == unit)
	    			{
	    				int index = group.mAbilitiesForButtons.indexOf(ability);
	    				if (index != -1)
	    					mNotifyUpperRightButton = group.mAbilityButtons[index];
	    			}
	    		}
	    	}
		}
	}
	/**
	 * After the normal draw, paints the selected unit's HP, resource and ready bars behind their
	 * texts, then redraws the texts on top. It marks a dead unit's image with a red cross, then
	 * draws the notification line and flash. Each overlay is clipped to its scrollable ancestor
	 * shrunk by one pixel on every side, and the previous clip is restored afterwards.
	 */
	public void drawElement()
	{
		super.drawElement();
		Unit unit = Q.mBattle.mSelectedUnit;
		Shape prevClip = null;
		if (unit != null)
		{
			Rectangle rect;
			Rectangle parentRect;
			{
				rect = mHPText.mRectangle;
				parentRect = mHPText.mParent.mRectangle;
		    	int R_adjX = 4;
		    	int R_adjWidth = 4;
				// The bar spans the parent width minus 4 but is never narrower than the text plus
				// 4, and it is centred. Example: a parent 200 wide with text 60 wide gives a
				// 196-pixel bar starting 2 pixels in; text 198 wide gives 202 pixels, starting 1
				// pixel left of the parent.
				int hpBarWidth = parentRect.width - R_adjX;
				if (hpBarWidth < rect.width + 4)
					hpBarWidth = rect.width + R_adjWidth;
				int hpX = parentRect.x + (parentRect.width - hpBarWidth) / 2;
				UIElement parentParent = mHPText.findScrollableAncestor();
				if (parentParent != null)
				{
					Rectangle parentRect2 = parentParent.mRectangle;
					prevClip = Q.mGraphics.getClip();
					Q.mGraphics.clipRect(parentRect2.x+1, parentRect2.y+1, parentRect2.width-2, parentRect2.height-2);
				}
				Draw.drawHealthBar(unit, hpX, rect.y, hpBarWidth, rect.height, Q.kWindowHealthBarColors);
				mHPText.drawElement();
				if (parentParent != null)
				{
					Q.mGraphics.setClip(prevClip);
				}
			}
			for (int resourceIndex=0; resourceIndex<Q.gm.mResourceDefs.size(); resourceIndex++)
			{
				if (unit.mMaxResources[resourceIndex] != 0)
				{
					float amount = unit.mResources[resourceIndex];
					float totalAvailable = unit.mMaxResources[resourceIndex];
					if (totalAvailable < 0) // show % bar b/w 0 and this much
						totalAvailable = Q.gm.mResourceDefs.get(resourceIndex).mBarMax;
					// The amount is clamped to the bar's total so the fill fraction never goes
					// past 1; 30 against a mBarMax of 20 fills the bar completely.
					if (amount > totalAvailable)
						amount = totalAvailable;
					rect = mResourcesTexts[resourceIndex].mRectangle;
					parentRect = mResourcesTexts[resourceIndex].mParent.mRectangle;
				    int R_adjWidth = 4;
					int adjWidth = parentRect.width - R_adjWidth;
					if (adjWidth < rect.width + 4)
						adjWidth = rect.width + R_adjWidth;
					int adjX = parentRect.x + (parentRect.width - adjWidth) / 2;
					ResourceDef resourceDef = Q.gm.mResourceDefs.get(resourceIndex);
					UIElement parentParent = mResourcesTexts[resourceIndex].findScrollableAncestor();
					if (parentParent != null)
					{
						Rectangle parentRect2 = parentParent.mRectangle;
						prevClip = Q.mGraphics.getClip();
						Q.mGraphics.clipRect(parentRect2.x+1, parentRect2.y+1, parentRect2.width-2, parentRect2.height-2);
					}
					Draw.drawBar(adjX, rect.y, adjWidth, rect.height, amount / totalAvailable, resourceDef.mColorBarBack, resourceDef.mColorBarFront);
					mResourcesTexts[resourceIndex].drawElement();
					if (parentParent != null)
					{
						Q.mGraphics.setClip(prevClip);
					}
				}
			}
			if (mReadyBar != null)
			{
				rect = mReadyBar.mRectangle;
				parentRect = mReadyBar.mParent.mRectangle;
		    	int R_adjX = 4;
		    	int H_adjFirst = 3;
		    	int V_adjFirst = 4;
		    	int V_adjHeight = 8;
				// The ready bar is 7 pixels narrower than its parent and centred, starts 4 pixels
				// below the text's top and is 8 pixels shorter. quickness is the round time
				// divided by the unit's quickness, while stun and entangle pass only the part
				// still to come, or 0 once ended.
				int adjWidth = parentRect.width - R_adjX - H_adjFirst;
				int adjX = parentRect.x + (parentRect.width - adjWidth) / 2;
				int adjY = rect.y + V_adjFirst;
				int adjHeight = rect.height - V_adjHeight;
				double quickness = Q.gm.mRoundTime / unit.mQuickness;
				double readyTime;
				readyTime = unit.mNextReadyTime - Q.mBattle.mGameTime;
				double stun = 0;
				if (unit.mStunEndTime > Q.mBattle.mGameTime)
					stun = unit.mStunEndTime - Q.mBattle.mGameTime;
				double entangle = 0;
				if (unit.mEntangleEndTime > Q.mBattle.mGameTime)
					entangle = unit.mEntangleEndTime - Q.mBattle.mGameTime;
				UIElement parentParent = mReadyBar.findScrollableAncestor();
				if (parentParent != null)
				{
					Rectangle parentRect2 = parentParent.mRectangle;
					prevClip = Q.mGraphics.getClip();
					Q.mGraphics.clipRect(parentRect2.x+1, parentRect2.y+1, parentRect2.width-2, parentRect2.height-2);
				}
				Draw.drawReadyBar(adjX, adjY, adjWidth, adjHeight, quickness, readyTime, stun, entangle, unit.mQuickness);
				if (parentParent != null)
				{
					Q.mGraphics.setClip(prevClip);
				}
			}
			// The cross goes corner to corner only for a dead unit not using the dying sacrifice
			// life, matching the "(Dead)" label in updateSelectedUnitNameText.
			if (unit.mHP <= 0 && unit.mUsingDyingSacrificeLife == false)
			{
				UIElement t = mSelectedImage;
				UIElement parentParent = t.findScrollableAncestor();
				if (parentParent != null)
				{
					Rectangle parentRect2 = parentParent.mRectangle;
					prevClip = Q.mGraphics.getClip();
					Q.mGraphics.clipRect(parentRect2.x+1, parentRect2.y+1, parentRect2.width-2, parentRect2.height-2);
				}
				Q.mGraphics.setColor(Color.RED);
				int x1 = t.mRectangle.x, y1 = t.mRectangle.y, x2 = t.mRectangle.x + t.mRectangle.width - 1, y2 = t.mRectangle.y + t.mRectangle.height - 1;
				Q.mGraphics.drawLine(x1, y1, x2, y2);
				Q.mGraphics.drawLine(x1, y2, x2, y1);
				if (parentParent != null)
				{
					Q.mGraphics.setClip(prevClip);
				}
			}
		}
		if (mNotifyLineToButton != null || mNotifyLineToUnit != null || mNotifyUpperRightButton != null)
		{
			// Once the end time passes, a button line is cleared through newNotify; other kinds of
			// notification simply stop being drawn.
			if (mNotifyLineEndTime <= System.currentTimeMillis())
			{
				if (mNotifyLineToButton != null)
					newNotify(null, null, null);
			}
			else
			{
				// The line starts at the top centre of the instruction text.
				int x1 = mInstructionText.mRectangle.x + mInstructionText.mRectangle.width / 2;
				int y1 = mInstructionText.mRectangle.y;
				if (mNotifyLineToButton != null)
				{
					if (Q.mBattle.mSelectedUnit.mAbilities.indexOf(mNotifyAbility) != -1) // this might change if the user changes the selected unit
					{
						int x2 = mNotifyLineToButton.mRectangle.x + mNotifyLineToButton.mRectangle.width / 2;
						int y2 = mNotifyLineToButton.mRectangle.y + mNotifyLineToButton.mRectangle.height / 2;
						Q.mGraphics.setColor(Main.flashColor(Color.WHITE, Color.RED));
						Q.mGraphics.drawLine(x1, y1, x2, y2);
						mNotifyLineToButton.drawElement();
					}
				}
				else if (mNotifyLineToUnit != null)
				{
					Point pixelPos = mNotifyLineToUnit.getPixelPosition();
					int x2 = pixelPos.x + Q.gm.mMapSpaceSize / 2;
					int y2 = pixelPos.y + Q.gm.mMapSpaceSize / 2;
					Q.mGraphics.setColor(Main.flashColor(Color.WHITE, Color.RED));
					Q.mGraphics.drawLine(x1, y1, x2, y2);
				}
				if (mNotifyUpperRightButton != null)
				{
					Color fillColor = Main.flashColor(Color.WHITE, Q.kColorNotifyUpperRightFlash);
					// The fill is drawn only on flash phases where flashColor returns something
					// other than the Color.WHITE object, which makes the button blink.
					if (fillColor != Color.WHITE)
					{
						Q.mGraphics.setColor(fillColor);
						Q.mGraphics.fill(mNotifyUpperRightButton.mRectangle);
					}
				}
			}
		}
	}
}
