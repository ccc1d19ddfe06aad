/*
 * Builds and runs the town screen, split into two halves: a left shop that switches between an
 * armory of items and a battle (quest) view, and a right panel showing the party, the selected
 * hero's stats and the items that hero owns. initWindow builds both halves once. Later,
 * updateShop, updateRightScreen and updateHeroInfo clear and rebuild their own subtrees whenever
 * the shop, the hero, the quest or the owned items change. The parallel lists mShopItemButtons and
 * mCurrentShopBuyables, and the selection indexes mSelectedShopItem and mSelectedHeroBuyable, are
 * the state that ties the click, hover and alt-click handlers back to the data they show. Each
 * mutating action ends by setting mNeedUpdateForContentChange so that the new content is laid out
 * again.
 */
import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

public class WindowTown extends WindowSuper {

	/**
	 * Button ids passed to addButton and returned through buttonClicked, buttonHovered and
	 * buttonTraversedTo; the switch statements below dispatch on them, so each id must stay unique
	 * among the button ids.
	 */
	final public static int kButtonShopSelect = 0;
	final public static int kButtonShopItem = 1;
	final public static int kButtonMainMenu = 2;
	final public static int kButtonChooseQuest  = 3;
	final public static int kButtonGetItem  = 4;
	final public static int kButtonFight = 5;
	final public static int kButtonQuestLevelMinusTen = 6;
	final public static int kButtonQuestLevelMinusOne = 7;
	final public static int kButtonQuestLevelPlusOne = 8;
	final public static int kButtonQuestLevelPlusTen = 9;
	final public static int kButtonSwitchQuest = 10;
	final public static int kButtonNewestQuest = 11;
	final public static int kButtonQuestSelectCancel = 12;
	/**
	 * Shop indexes, not button ids: they index mShopSelectButtons, are stored in mCurrentShopIndex
	 * and travel as the button index of kButtonShopSelect, so their values may overlap the button
	 * ids above.
	 */
	final public static int kShopArmoryIndex = 0;
	final public static int kShopQuestIndex = 1;
	final public static int kShopSelectButtonCount = 2;
	/**
	 * Button ids continue after the shop-index constants and must not collide with ids 0 to 12.
	 */
	final public static int kButtonHeroSelect = 13;
	final public static int kButtonWillFight = 14;
	final public static int kButtonHeroBuyable = 15;


	public WindowTown() {
		
	}
	
	@Override
	public void initWindow() {
		// Slot 0 holds the shop half and slot 1 the party half; updateRightScreen rebuilds slot 1
		// by clearing its children.
		mSplitScreens = new UIElement[2];

		mDefaultFont = Q.kSmallFont;
		
		setGradient(Q.kDarkDarkYellow, true);
		
		// The current hero must be set before updateShop runs, because the armory list is filtered
		// by this hero's usability and ownership checks.
		mCurrentHeroIndex = 0;
		mCurrentHero = Q.hp.mHeroes.get(mCurrentHeroIndex);
		mCurrentShopIndex = 0; //actually starts with armory
		
		UIElement mainGroup = new UIElement(1);
		mainGroup.mSplitScreenX = true;
		addElement(mainGroup);
		
		UIElement screen = new UIElement(1);
		screen.mExtSpacingX = 4;
		screen.mExtSpacingY = 4;
		mainGroup.addElement(screen);
		mSplitScreens[0] = screen;
		
		mShopSelectButtons = new UIElement[2];
		UIElement element;
		element = screen.addButton(Q.mDraw.getIconImage("Armory"), kButtonShopSelect, kShopArmoryIndex);
		element.mNewLine = false;
		// The armory button is highlighted with the same state that shopSelect gives the active
		// shop, matching mCurrentShopIndex being 0.
		element.setButtonState(9);
		mShopSelectButtons[kShopArmoryIndex] = element;
		element = screen.addButton(Q.mDraw.getIconImage("Quests"), kButtonShopSelect, kShopQuestIndex);
		mShopSelectButtons[kShopQuestIndex] = element;
		
		element = screen.addText(getShopTitle(kShopArmoryIndex), Q.kSmallTitleFont);
		mShopTitleText = element;
		
		UIElement group = new UIElement(1);
		group.mScrollable = true;
		group.mWantsHeight = true;
		group.mExtSpacingX = 2;
		group.mExtSpacingY = 3;
		group.mIntSpacingY = 3;
		screen.addElement(group);
		mShopItemGroup = group;
		
		// updateShop runs while mShopItemDescription is still null, so its own description refresh
		// is skipped here and the description text is created just below from the selection it
		// left behind.
		updateShop();
		
		// updateShop already highlights the first listed item; this reapplies that state when an
		// item exists and does nothing when the list came out empty (index -1).
		if (mSelectedShopItem >= 0)
			mShopItemButtons.get(mSelectedShopItem).setButtonState(4);
		

		element = screen.addText(getSelectedShopItemDescription());
		element.mMinLines = 6;
		element.mAltClickable = true;
		mShopItemDescription = element;

		screen = new UIElement(1);
		screen.mExtSpacingX = 4;
		screen.mExtSpacingY = 4;
		mainGroup.addElement(screen);
		mSplitScreens[1] = screen;
		
		// Must follow the creation of slot 1, since updateRightScreen reads mSplitScreens[1] and
		// calls updateHeroInfo, which needs mCurrentHero.
		updateRightScreen();
		
		// The first-time instructions take priority over the new-character instructions; at most
		// one of them is shown.
		if (Q.hp.mIsNewGameInTown)
		{
			if (HeroParty.getUnlockAll())
				element = addText(Q.gm.mTownFirstTimeInstructionsUnlockAll, Q.kSmallFont, Color.YELLOW);
			else
				element = addText(Q.gm.mTownFirstTimeInstructions, Q.kSmallFont, Color.YELLOW);
		}
		else if (Q.hp.mIsNewCharacterInTown)
		{
			element = addText(Q.gm.mTownNewCharacterInstructions, Q.kSmallFont, Color.YELLOW);
		}
	}
	
	/**
	 * Rebuilds the whole party half: the party name, battle and score line, hero portraits, the
	 * optional will-fight toggles, the hero name, the hero detail group and the menu buttons.
	 * Every element reference stored here is replaced, so handlers that compare against those
	 * fields see the new elements.
	 */
	public void updateRightScreen() {
		UIElement screen = mSplitScreens[1];
		screen.mChildren.clear();
		
		UIElement element;
		UIElement group;
		

		element = screen.addText(Q.hp.mHeroPartyName, Q.kTitleFont, null);

		
		group = new UIElement(1);
		group.mIntSpacingY = 2;
		screen.addElement(group);
		
		String s;
		// With a current quest the line reads, for example, "Battle #3 / 7 / 20" for quest index
		// 2, party level 7 and end-game level 20; without one it reads "Battle: 7 / 20".
		if (Q.hp.mCurrentQuest != null)
			s = ("Battle #" + (Q.hp.mCurrentQuest.mIndex + 1)) + " / " + Q.hp.mLevel;
		else
			s = "Battle: " + Q.hp.mLevel;
		
		s += " / " + Q.gm.getEndGameLevel() + "              Score: " + Q.hp.mScore;
		element = group.addText(s);
		element.mNewLine = false;
		element.mAltClickable = true;
		mHeroLevelAndScoreText = element;
		
		// The array is indexed by list position i, the same position selectHero and processInput
		// use as mCurrentHeroIndex.
		mHeroSelectButtons = new UIElement[Q.hp.mHeroes.size()];
		
		for (int i = 0; i < Q.hp.mHeroes.size(); i++)
		{
			HeroInTown hero = Q.hp.mHeroes.get(i);
			BufferedImage button = Q.mDraw.createHeroUnitImage(hero, hero.getDefaultEquipped(), 0);
			element = screen.addButton(button, kButtonHeroSelect, hero.mIndex);
			// Every button except the last stays on the same row, so all portraits form one line.
			if (i < Q.hp.mHeroes.size() - 1)
				element.mNewLine = false;
			
			if (i == mCurrentHeroIndex)
				element.setButtonState(9);
			
			mHeroSelectButtons[i] = element;
		}
		
		mWillFightButtons = null;
		// Will-fight toggles appear only when fewer heroes fight than the loadout has hero
		// classes. Otherwise mWillFightButtons stays null, and updateWillFightButtons returns
		// early.
		if (Q.hp.mLoadout.mHeroesInBattle < Q.hp.mLoadout.mHeroesHeroClasses.size())
		{

			mWillFightButtons = new UIElement[Q.hp.mHeroes.size()];
			for (int i = 0; i < Q.hp.mHeroes.size(); i++)
			{
				HeroInTown hero = Q.hp.mHeroes.get(i);
				BufferedImage button = Q.mDraw.getIconImage("Quests");
				
				// The button index is hero.mIndex rather than the loop position; the
				// kButtonWillFight handler passes it to mHeroes.get.
				element = screen.addButton(button, kButtonWillFight, hero.mIndex);
				if (i < Q.hp.mHeroes.size() - 1)
					element.mNewLine = false;
				

				mWillFightButtons[i] = element;
			}
			updateWillFightButtons();
		}

		
		element = screen.addText(mCurrentHero.mName, Q.kDefaultFont);
		mHeroNameText = element;

		group = new UIElement(1);
		group.mScrollable = true;
		group.mIntSpacingY = 2;
		screen.addElement(group);
		mHeroGroup = group;
		

		// The description text starts empty; updateHeroInfo fills it from
		// getSelectedHeroBuyableDescription, so it must exist before that call.
		element = screen.addText("");
		element.mMinLines = 5;
		element.mAltClickable = true;
		mHeroBuyableDescription = element;

		updateHeroInfo(true);
		
		element = screen.addButton("Main Menu", Q.kDefaultFont, null, kButtonMainMenu);
		element.mShortcutKey = KeyEvent.VK_ESCAPE;
		element.mNewLine = false;
		// Two extra buttons are added only when cheats are allowed; their handlers open popup
		// windows.
		if (Q.gs.mAllowCheats)
		{
			element = screen.addButton("Choose Quest (Cheat)", Q.kDefaultFont, null, kButtonChooseQuest);
			element = screen.addButton("Get Item (Cheat)", Q.kDefaultFont, null, kButtonGetItem);
		}
		

	}
	
	/**
	 * Sets each will-fight toggle from the loadout. A chosen hero gets the highlighted state. An
	 * unchosen hero gets the blocked state once the chosen count reaches mMaxHeroesInBattle. For
	 * example, with a limit of 2 and two heroes chosen, every other toggle is blocked, and
	 * clicking a chosen one frees the rest again.
	 */
	public void updateWillFightButtons()
	{
		if (mWillFightButtons == null)
			return;
		
		for (int heroIndex = 0; heroIndex < Q.hp.mHeroes.size(); heroIndex++) {
			HeroInTown hero = Q.hp.mHeroes.get(heroIndex);
			UIElement button = mWillFightButtons[heroIndex];
			if (Q.hp.mLoadout.mHeroesWillFight[hero.mIndex])
				button.setButtonState(9);
			else if (Q.hp.countWillFight() >= Q.gm.mMaxHeroesInBattle)
				button.setButtonState(2);
			else
				button.setButtonState(0);
		}
	}
	
	/**
	 * Rebuilds the detail group for mCurrentHero: stats, resources, armor multipliers, passive
	 * effects and the owned item list. It then refreshes the selected item's description and the
	 * hero's portrait. Pass true when the hero changed, so the item selection restarts at the
	 * first item.
	 */
	public void updateHeroInfo(boolean newHero)
	{
		UIElement element;
		if (newHero)
			mSelectedHeroBuyable = 0;
		
		UIElement group = mHeroGroup;
		mHeroGroup.mChildren.clear();
		
		
		group.addSpacer(1, 2, true);
		
		String s = "";
		String s2;
		String s3;
		if (mCurrentHero.getHeroArmor() != null)
		{
			
			// HP shows a single value when the start and max values are equal, and "start / max"
			// otherwise.
			if (mCurrentHero.mStartHP == mCurrentHero.mMaxHP)
				s += "HP: " + Q.toHundredths(mCurrentHero.mStartHP);
			else
				s += "HP: " + Q.toHundredths(mCurrentHero.mStartHP) + " / " + Q.toHundredths(mCurrentHero.mMaxHP);
			s += "   Move Speed: " + Q.toHundredths(mCurrentHero.mMoveSpeed);
			if (mCurrentHero.mFloating)
				s += " (Floating)";
			// Softness is derived from entries 0 and 3 of mValuerValue; the cheat-only "Value"
			// readout shows entry 0 truncated to an int.
			double[] v = mCurrentHero.mValuerValue;
			s += "   Softness: " + V.getSoftnessDescription(v[0], v[3], 0, 1, true);

			if (mCurrentHero.mValuerValue != null) {
				if (Q.gs.mAllowCheats)
				s += "   Value: " + (int) mCurrentHero.mValuerValue[0];
			}
		}
		else
		{
			// Without armor, no stats are listed and the text is not alt-clickable, so
			// elementAltClicked never matches it in that state.
			s = "Equip " + Q.gm.getHeroArmorBuyableType().mName + " to see hero stats.";
		}
		mHeroStatsText = group.addText(s);
		if (mCurrentHero.getHeroArmor() != null)
			mHeroStatsText.mAltClickable = true;
		
		boolean addingStuff = false;
		s = "";
		// addingStuff inserts a three-space separator before each entry after the first, so the
		// range note and all shown resources share one line.
		if (mCurrentHero.mStartsInRange > 0)
		{
			s += "Can Start " + mCurrentHero.mStartsInRange + " Spaces From An Entrance";
			addingStuff = true;
		}
		for (int i = 0; i < mCurrentHero.mMaxResources.length; i++)
		{
			if ((mCurrentHero.mMaxResources[i] > 0) || (mCurrentHero.mStartResources[i] > 0))
			{
				if (addingStuff)
				{
					s += "   ";
				}
				s3 = Q.gm.mResourceDefs.get(i).mName;
				
				// A negative max means only the start amount is shown, and a zero start shows only
				// the max. Otherwise both appear: start 2 and max 5 of a resource named "Mana"
				// give "Mana: 2 / 5" in Q.toHundredths format.
				if (mCurrentHero.mMaxResources[i] < 0)
					s += s3 + " Start: " + Q.toHundredths(mCurrentHero.mStartResources[i]);
				else if (mCurrentHero.mStartResources[i] == 0)
					s += s3 + " Max: " + Q.toHundredths(mCurrentHero.mMaxResources[i]);
				else
					s += s3 + ": " + Q.toHundredths(mCurrentHero.mStartResources[i]) + " / " + Q.toHundredths(mCurrentHero.mMaxResources[i]);
				addingStuff = true;
			}
		}
		
		// The text element is created only when at least one entry was added; otherwise the field
		// is set to null so alt-click matching cannot hit a stale element.
		if (s.length() > 0) {
			mHeroResourcesAndStartsInRangeText = group.addText(s);
			mHeroResourcesAndStartsInRangeText.mAltClickable = true;
		}
		else
			mHeroResourcesAndStartsInRangeText = null;
		
		if (mCurrentHero.getHeroArmor() != null)
		{
			HeroArmorT heroArmorT = (HeroArmorT) mCurrentHero.getHeroArmor().mBuyableTemplate;
			for (int j = 0; j < Q.gm.mBuyableTypes.size(); j++)
			{
				BuyableType buyableType = Q.gm.mBuyableTypes.get(j);
				// Types whose multiplier is exactly 1 get no line. Any other multiplier becomes a
				// percentage distance from 1.
				if (heroArmorT.mBuyableTypePowMults[j] == 1)
					continue;
				
				// For example, 1.25 gives 25 and "Stronger", while 0.8 gives -20, flipped to 20
				// and labelled "Weaker".
				double pct = heroArmorT.mBuyableTypePowMults[j];
				pct = (pct - 1) * 100;
				if (pct < 0)
					pct *= -1;
				
				s2 = "" + Q.round(pct);
				
				String a;
				
				if (heroArmorT.mBuyableTypePowMults[j] > 1)
					a = "Stronger";
				else
					a = "Weaker";

				s3 = buyableType.getPlural() + " Are " + s2 + "% " + a + " (" + heroArmorT.mVisibleName + ")";
				
				element = group.addText(s3);

			}

			Vector<Effect> effects;
			
			// The same three filtering steps are repeated in elementAltClicked, so each text here
			// lines up by index with the effect it describes there.
			effects = mCurrentHero.mPassiveEffects;
			effects = Effect.removeEffectsBetweenCombat(effects);
			effects = Effect.handleDoesntStack(effects);
			
			mHeroPassiveEffectTexts = new UIElement[effects.size()];
			
			if (effects.size() > 0)
			{
					for (int i = 0; i < effects.size(); i++)
					{
						Effect effect = effects.get(i);
						Color c = Color.WHITE;
						if (effect.mInactive)
							c = c.darker();
						mHeroPassiveEffectTexts[i] = group.addText(effect.getLongDescription(true, false).mString, null, c);
						mHeroPassiveEffectTexts[i].mAltClickable = true;
					}
			}
		}
		else
		{
			// An empty array keeps the length check in elementAltClicked valid when the hero has
			// no armor.
			mHeroPassiveEffectTexts = new UIElement[0];
		}
		
		

		// The button array is sized to the number of owned items, and each item is placed in at
		// most one type section.
		Vector<Buyable> buyables = Q.hp.mLoadout.mHeroOwnedBuyables[mCurrentHero.mIndex];

		mHeroBuyableButtons = new UIElement[buyables.size()];
		UIElement buyableGroup = new UIElement(1);
		buyableGroup.mWantsHeight = true;
		buyableGroup.mExtSpacingX = 2;
		buyableGroup.mExtSpacingY = 3;
		buyableGroup.mIntSpacingY = 3;
		buyableGroup.mAlignY = 0;
		group.addElement(buyableGroup);
		
		buyableGroup.addSpacer(1, 7, true);
		{
			buyableGroup.addText("Items:");
			buyableGroup.addSpacer(1, 2, true);
		}
		
		boolean skipLine = false;
		// heroBuyableIndex counts buttons in display order, grouped by buyable type. The selection
		// and description code use the same number as an index into the owned vector, so the two
		// agree when that vector is ordered by type in the same order as mBuyableTypes.
		int heroBuyableIndex = 0;
		for (BuyableType buyableType : Q.gm.mBuyableTypes)
		{
			// A divider is drawn before every type section except the first.
			if (skipLine)
				buyableGroup.addDivider(Color.DARK_GRAY);
			
			for (Buyable buyable : buyables)
			{
				BuyableT buyableT = buyable.mBuyableTemplate;
				
				if (buyableT.mBuyableType.mIndex == buyableType.mIndex)
				{
					Color c = Color.WHITE;
					if (buyable.mInactive)
						c = Color.RED;
					else if (buyable.mNewInArmory)
						c = Color.GREEN;
					
					element = buyableGroup.addButton(Q.mDraw.getBuyableIcon(buyableType, buyable.mBuyableTemplate.mVisibleName), buyable.getVeryShortDescription(), null, 
							c, kButtonHeroBuyable, heroBuyableIndex);
					element.mAltClickable = true;
					
					mHeroBuyableButtons[heroBuyableIndex] = element;
					if (heroBuyableIndex == mSelectedHeroBuyable)
						element.setButtonState(4);
					
					heroBuyableIndex++;
				}
			}
			
			// Each type ends with one note: all-available types say so, random-ability types
			// explain battle recycling, and other types report free slots.
			if (buyableType.mHeroesOwnAllAvailable)
			{
				s = "(Uses All Available " + buyableType.getPlural() + ")";
				buyableGroup.addText(s, null, Color.WHITE);
			}
			else if (buyableType.mBattleAbilitiesAvailable > 0 || buyableType.mRandomAbilities)
			{
				s = "(Random " + buyableType.getPlural() + " Will Be Provided In Battle And Each Time A Hero Casts, Its " + buyableType.getPlural() + " Will Be Recycled)";
				buyableGroup.addText(s, null, Color.WHITE);
			}
			else
			{
				int heroOwndCount = mCurrentHero.getBuyablesOfType(buyableType).size();
				// For example, with 3 slots and 1 owned item the note reads "(2 empty X slots)",
				// and with 2 owned it reads "(1 empty X slot)". A full or over-full type gets no
				// note.
				if (heroOwndCount < buyableType.mSlotsPerHero)
				{
					int openSpaceCount = buyableType.mSlotsPerHero - heroOwndCount;
					s = "(" + openSpaceCount + " empty " + buyableType.mName;
					if (openSpaceCount == 1)
						s += " slot)";
					else
						s += " slots)";
					
					buyableGroup.addText(s);
				}
			}
			
			skipLine = true;
		}

		
		mHeroBuyableDescription.mColoredString = getSelectedHeroBuyableDescription();
		// Redraws the hero's portrait button, whose first child holds the image, so that newly
		// equipped items show at once. mHeroSelectButtons is indexed here by hero.mIndex.
		mHeroSelectButtons[mCurrentHero.mIndex].mChildren.get(0).mImage = Q.mDraw.createHeroUnitImage(mCurrentHero,
				mCurrentHero.getDefaultEquipped(), 0);
	}
	
	/**
	 * Returns an empty text when nothing is selected or while the quest list is shown. Otherwise
	 * it returns the selected monster's adjusted description in the battle view, or the selected
	 * item's long description in the armory.
	 */
	public ColoredString getSelectedShopItemDescription()
	{
		ColoredString name = new ColoredString();
		if (mCurrentShopIndex == kShopQuestIndex)
		{
			if (mSelectedShopItem < 0)
				return name;
			if (mSelectingQuest)
				return name;
			
			name.add(Q.hp.mCurrentQuest.mMapMonsterTypes.get(mSelectedShopItem).getAdjustedDescription(1));
		}
		else
		{
			if (mSelectedShopItem < 0)
				return name;
			
			name.add(mCurrentShopBuyables.get(mSelectedShopItem).getLongDescription());
		}
		
		return name;
	}

	/**
	 * An out-of-range or negative selection, including -1 after the last item is dropped, yields
	 * an empty text rather than an exception.
	 */
	public ColoredString getSelectedHeroBuyableDescription()
	{
		Vector<Buyable> buyables = Q.hp.mLoadout.mHeroOwnedBuyables[mCurrentHero.mIndex];
		
		ColoredString name;
		if (buyables.size() <= 0 || mSelectedHeroBuyable >= buyables.size() || mSelectedHeroBuyable < 0)
			name = new ColoredString();
		else
			name = buyables.get(mSelectedHeroBuyable).getLongDescription();
		
		return name;
	}
	
	/**
	 * Only armory items have a name here; the battle view always yields an empty string.
	 */
	public String getCurrentItemName()
	{
		String name = "";
		if (mSelectedShopItem < 0)
			return name;
		
		if (mCurrentShopIndex == kShopQuestIndex)
		{
			name = "";
		}
		else
		{
			name = mCurrentShopBuyables.get(mSelectedShopItem).getVeryShortDescription();
		}
		
		return name;
	}

	public String getShopTitle(int index)
	{
		if (index == kShopQuestIndex)
			return "Battle";
		return "Armory";
	}
		
	/**
	 * Recolors the outlines of the existing armory buttons after ownership changes, without
	 * rebuilding the list. It relies on mShopItemButtons and mCurrentShopBuyables being parallel.
	 */
	public void updateShopForBuyablesOwnedChange()
	{
		if (mCurrentShopIndex != kShopArmoryIndex)
			return;

		for (int i = 0; i < mShopItemButtons.size(); i++)
		{
			UIElement button = mShopItemButtons.get(i);
			Buyable buyable = mCurrentShopBuyables.get(i);
			if (mCurrentHero != null && mCurrentHero.alreadyOwnsBuyable(buyable)) {
				button.mButtonAltOutlineColors = Q.kAltOutlineRedColors;
			}
			else
				button.mButtonAltOutlineColors = null;

		}
		
	}
	
	/**
	 * Rebuilds the left shop list for the current shop and mode. It resets mSelectedShopItem to -1
	 * and then selects the first clickable entry it adds. It also refills mShopItemButtons, and in
	 * the armory mCurrentShopBuyables, with the same indexes.
	 */
	public void updateShop()
	{
		
		UIElement element;
				
		UIElement group = mShopItemGroup;
		mSelectedShopItem = -1;
		mShopItemGroup.mChildren.clear();

		int splitBuyableIndex = -1;
		if (mCurrentShopIndex == kShopQuestIndex)
		{
			// Quest-selection mode lists every quest in the party's quest list as a button whose
			// index is its list position. These buttons are not auto-selected, so
			// mSelectedShopItem stays -1.
			if (mSelectingQuest)
			{
				mShopItemButtons = new Vector<UIElement>();
				
				for (int i = 0; i < Q.hp.mQuestList.size(); i++)
				{
					Quest quest = Q.hp.mQuestList.get(i);
					ColoredString cs = new ColoredString();
					
					if (quest.mBossMonsterType != null)
					{
						cs.add(("Battle #" + (i + 1)) + ":  ", Color.WHITE);
						cs.add(quest.mBossMonsterType.mName, Color.YELLOW);
					}
					else
						cs.add(("Battle #" + (i + 1)), Color.WHITE);

					
					// The status line is red by default, cyan for a quest never attempted, and
					// green once mMaxScoreBeaten differs from the fixed constant.
					Color c = Color.RED;
					if (quest.mAttemptCount == 0)
						c = Color.CYAN;
					else if (quest.mMaxScoreBeaten != -536870911)
						c = Color.GREEN;
					

					cs.add("\n" + quest.getAttemptedText(), c);
					
					element = group.addButton("", kButtonShopItem, i);
					
					element.setButtonText(cs);
					element.mAltClickable = true;
					mShopItemButtons.add(element);
				}
				
				group.addSpacer(1, 10, true);

				element = group.addButton("Cancel", kButtonQuestSelectCancel);

				
			}
			else
			{
				
				Quest quest = Q.hp.mCurrentQuest;
				
				group.addText("Battle #" + (quest.mIndex + 1), Q.kLargeFont);
				
				Color c = Color.WHITE;
				if (quest.mBossMonsterType != null)
					group.addText(quest.mBossMonsterType.mName, Q.kLargeFont, Color.YELLOW);
				
				group.addSpacer(1, 20, true);
				
				Vector<MonsterType> questMonsters = Q.hp.mCurrentQuest.mMapMonsterTypes;

				mShopItemButtons = new Vector<UIElement>();
				boolean foundDelayed = false;
				UIElement prev = null;
				// With delayed deployment on, monsters are split into an "Initial:" row and a
				// "Delayed:" row. prev always points at the last element added, so the delayed
				// header can end the initial row.
				if (Q.gm.mDelayedDeployOn) {
					element = group.addText("Initial:", Q.kMediumFont);
					element.mNewLine = false;
					prev = element;
				}
				for (int i = 0; i < questMonsters.size(); i++)
				{
					// The delayed header is inserted once, before the first monster whose deploy
					// order number is above 0. This assumes the monsters are listed with all
					// initial ones first.
					if (!foundDelayed && Q.gm.mDelayedDeployOn) {
						if (Q.hp.mCurrentQuest.mMapMonsterDeployOrderNumbers != null &&
							Q.hp.mCurrentQuest.mMapMonsterDeployOrderNumbers.get(i) > 0) {
							foundDelayed = true;
							prev.mNewLine = true;
							element = group.addText("Delayed:", Q.kMediumFont);
							element.mNewLine = false;
						}
					}
					
					MonsterType monsterType = questMonsters.get(i);
					BufferedImage monsterImage = Q.mDraw.getMonsterImage(monsterType, 1);
					
					element = group.addButton(monsterImage, kButtonShopItem, i);
					element.mNewLine = false;
					// The first monster is auto-selected, so the description area shows a monster
					// as soon as the view opens.
					if (mSelectedShopItem < 0)
					{
						mSelectedShopItem = i;
						element.setButtonState(4);
					}
					element.mAltClickable = true;
					mShopItemButtons.add(element);
					
					// Only the last monster button ends the row.
					if (i == questMonsters.size() - 1)
						element.mNewLine = true;
					prev = element;
				}
				group.addSpacer(1, 9, true);

				
				if (Q.gm.mDelayedDeployOn) {
					double initAvgSoft = Q.hp.mCurrentQuest.getAverageInitialSoftness();
					double delAvgSoft = Q.hp.mCurrentQuest.getAverageDelayedSoftness();

					element = group.addText("Initial Average Softness: " + Q.toHundredths(initAvgSoft) + "       Delayed Average Softness: " + Q.toHundredths(delAvgSoft));
				} else {
					double averageSoftness = Q.hp.mCurrentQuest.getAverageSoftness();

					element = group.addText("Average Softness: " + Q.toHundredths(averageSoftness));
				}
								
				
				group.addSpacer(1, 9, true);
				
				
				element = group.addText(quest.getAttemptedText());
				
				group.addSpacer(1, 9, true);
				
				element = group.addText("", Q.kMediumFont);
				mQuestDifficultyDescription = element;
				// The description element must be stored in mQuestDifficultyDescription before
				// this call, which writes into it.
				updateQuestDifficultyDescription();
					element = group.addButton("Difficulty -10", null, null, kButtonQuestLevelMinusTen);
					element.mNewLine = false;
					mQuestLevelMinusTenButton = element;
					element = group.addButton("Difficulty -1", null, null, kButtonQuestLevelMinusOne);				
					element.mNewLine = false;
					mQuestLevelMinusOneButton = element;
					element = group.addButton("Difficulty +1", null, null, kButtonQuestLevelPlusOne);
					element.mNewLine = false;
					mQuestLevelPlusOneButton = element;
					element = group.addButton("Difficulty +10", null, null, kButtonQuestLevelPlusTen);	
					mQuestLevelPlusTenButton = element;
	
					// Called after all four difficulty buttons exist, because it sets the state of
					// each one.
					updateQuestLevelButtons();

				group.addSpacer(1, 9, true);
				
				element = group.addButton("To The Battlefield!", Q.kDefaultFont, null, kButtonFight);
				mQuestFightButton = element;
												
				// Replay buttons appear only with more than one quest. "Play Newest Battle" is
				// offered only when the current quest is not the last in the list.
				if (Q.hp.mQuestList.size() > 1)
				{
					group.addSpacer(1, 9, true);
					
					if (Q.hp.mCurrentQuest.mIndex == Q.hp.mQuestList.size() - 1) {
						element = group.addButton("Replay A Previous Battle", kButtonSwitchQuest);
					} else {
						element = group.addButton("Replay A Different Battle", kButtonSwitchQuest);
						element = group.addButton("Play Newest Battle", kButtonNewestQuest);
					}
				}
				
				

			}
		}
		else
		{
			mCurrentShopBuyables = new Vector<Buyable>();
			mShopItemButtons = new Vector<UIElement>();
			int buyableIndex = 0;
			// The first buyable type flagged to start on the right side splits the armory into two columns
			for (BuyableType buyableType : Q.gm.mBuyableTypes)
				if (buyableType.mWindowTownStartRightSide)
				{
					// The index found here is a type's mIndex, and it is compared with both type
					// mIndex values and list positions below.
					splitBuyableIndex = buyableType.mIndex;
					break;
				}
			
			int splitCount = 1;
			if (splitBuyableIndex >= 0)
				splitCount = 2;
			
			UIElement buyableGroup = group;
			for (int horizontalSplit = 0; horizontalSplit < splitCount; horizontalSplit++)
			{
				if (splitBuyableIndex >= 0)
				{
					buyableGroup = new UIElement(1);
					buyableGroup.mScrollable = true;
					buyableGroup.mWantsHeight = true;
					buyableGroup.mExtSpacingX = 2;
					buyableGroup.mExtSpacingY = 3;
					buyableGroup.mIntSpacingY = 3;
					group.addElement(buyableGroup);
				}
				for (int buyableTypeIndex = 0; buyableTypeIndex < Q.gm.mBuyableTypes.size(); buyableTypeIndex++)
				{
					BuyableType buyableType = Q.gm.mBuyableTypes.get(buyableTypeIndex);
					// With a split, column 0 keeps the types below the split index and column 1
					// keeps the rest. Without a split, splitCount is 1, so horizontalSplit never
					// reaches 1 and every type passes.
					if (splitBuyableIndex >= 0 && (buyableType.mIndex >= splitBuyableIndex && horizontalSplit == 0)
							|| (buyableType.mIndex < splitBuyableIndex && horizontalSplit == 1))
						continue;
					
					BuyableCat lastBuyableCat = null;
					
					// Random-ability types have no armory section at all, matching the
					// battle-provided note in updateHeroInfo.
					if (buyableType.mBattleAbilitiesAvailable > 0 || buyableType.mRandomAbilities)
						continue;
	
					Vector<Buyable> buyables = Q.hp.mLoadout.mArmoryBuyables[buyableTypeIndex];
					
					// A spacer goes before every section except type 0 and the split type, which
					// head their columns.
					if (buyableTypeIndex != 0 && buyableTypeIndex != splitBuyableIndex)
						buyableGroup.addSpacer(1, 8, true);
					Q.mGraphics.setColor(Color.GRAY);
					Q.mGraphics.setFont(Q.kTitleFont);
					buyableGroup.addText(buyableType.getPlural(), Q.kTitleFont, Color.GRAY);
					buyableGroup.addSpacer(1, 0, true);
					
					boolean foundBuyable = false;
					for (int i = 0; i < buyables.size(); i++)
					{
						Buyable buyable = buyables.get(i);
						BuyableT buyableT = buyable.mBuyableTemplate;
						
						// Items the current hero cannot use are left out, so the armory list
						// depends on the selected hero and is rebuilt by selectHero.
						if (!mCurrentHero.isBuyableUseable(buyable, true))
							continue;
	
						// The color is yellow for all-available types, but red for inactive items
						// and green for new ones, which override yellow.
						Color c = Color.WHITE;
						if (buyableType.mHeroesOwnAllAvailable)
							c = Color.YELLOW;
						if (buyable.mInactive)
							c = Color.RED;
						else if (buyable.mNewInArmory)
							c = Color.GREEN;
	
						
						// Any later item sharing a template with one already listed is skipped,
						// even across types, so each template appears once.
						boolean found = false;
						for (int j = 0; j < mCurrentShopBuyables.size(); j++)
						{
							Buyable b = mCurrentShopBuyables.get(j);
							if (b.mBuyableTemplate == buyable.mBuyableTemplate)
							{
								found = true;
								break;
							}
						}
						if (found)
							continue;
						
						// A divider marks a change of category within a type, unless the type
						// turns dividers off.
						if (!buyableType.mNoCatDividers && lastBuyableCat != null && lastBuyableCat != buyableT.mBuyableCat)
							buyableGroup.addDivider(Color.DARK_GRAY);
						
						foundBuyable = true;
						
						element = buyableGroup.addButton(Q.mDraw.getBuyableIcon(buyableType, buyable.mBuyableTemplate.mVisibleName), 
								buyable.getShortDescription(), null, c, kButtonShopItem, buyableIndex);
						// buyableIndex is both the button index and the position in
						// mCurrentShopBuyables, and the first listed item becomes selected.
						if (mSelectedShopItem < 0)
						{
							mSelectedShopItem = buyableIndex;
							element.setButtonState(4);
						}
						if (mCurrentHero != null && mCurrentHero.alreadyOwnsBuyable(buyable)) {
							element.mButtonAltOutlineColors = Q.kAltOutlineRedColors;
						} else {
							element.mButtonAltOutlineColors = null;

						}
						element.mAltClickable = true;
						mShopItemButtons.add(element);
						mCurrentShopBuyables.add(buyable);
						lastBuyableCat = buyableT.mBuyableCat;
						buyableIndex++;
					}
					
					
				}
			}
		}
		
		group = mShopItemGroup;
		// With two columns, the outer group becomes a non-scrolling split container and each
		// column scrolls on its own. Otherwise the outer group gets back the scrolling and spacing
		// it had at creation.
		if (splitBuyableIndex >= 0)
		{
			group.mSplitScreenX = true;
			group.mScrollable = false;
			group.mWantsHeight = true;
			group.mExtSpacingX = 0;
			group.mExtSpacingY = 0;
			group.mIntSpacingY = 0;
		}
		else
		{
			group.mSplitScreenX = false;
			group.mScrollable = true;
			group.mWantsHeight = true;
			group.mExtSpacingX = 2;
			group.mExtSpacingY = 3;
			group.mIntSpacingY = 3;			
		}
		
		// The description element is null during the first call from initWindow.
		if (mShopItemDescription != null)
			mShopItemDescription.mColoredString = getSelectedShopItemDescription();

		// Setting this flag is how each change here asks for the window to be laid out again.
		mNeedUpdateForContentChange = true;
	}
	
	/**
	 * Moves the selection for shop item and hero item buttons; other ids are ignored, so hovering
	 * other buttons leaves the selection alone.
	 */
	public void updateCurrentItem(UIElement button, int id, int index)
	{
		switch (id)
		{
		case kButtonShopItem:
			updateCurrentShopItem(index);
			break;
		case kButtonHeroBuyable:
			updateCurrentHeroBuyable(index);
			break;
		}
	}
	
	/**
	 * In the battle shop only the quest-selection list can be clicked, not monster icons. In the
	 * armory an item is enabled when the current hero can use it.
	 */
	public boolean shopItemEnabled(int index)
	{
		if (mCurrentShopIndex == kShopQuestIndex)
		{
			if (mSelectingQuest)
				return true;
			else
				return false;
		}
		else
		{
			Vector<Buyable> buyables = mCurrentShopBuyables;
			Buyable buyable = buyables.get(index);
			
			if (!mCurrentHero.isBuyableUseable(buyable, true))
				return false;

			return true;
		}
	}
	
	/**
	 * Moves the shop highlight to the clicked or hovered entry and refreshes the description. A
	 * repeat of the current index does nothing.
	 */
	public void updateCurrentShopItem(int clickedIndex)
	{
		int index;
		index = clickedIndex;
		if (index == mSelectedShopItem)
			return;
		
		// While the quest list is open in the battle shop, the highlight is not moved, since those
		// entries are picked by clicking.
		if (mSelectingQuest)
		if (mCurrentShopIndex == kShopQuestIndex)
		{
			
			return;
		}
		
		if (mSelectedShopItem >= 0)
			mShopItemButtons.get(mSelectedShopItem).setButtonStateOn(0);

		mSelectedShopItem = index;
				
		mShopItemButtons.get(mSelectedShopItem).setButtonStateOn(4);

		
		mShopItemDescription.mColoredString = getSelectedShopItemDescription();
		
		mNeedUpdateForContentChange = true;
	}
	
	/**
	 * Moves the highlight among the owned item buttons. The bounds check covers a previous
	 * selection that no longer has a button, for example -1 after the last item was dropped.
	 */
	public void updateCurrentHeroBuyable(int heroBuyableIndex)
	{
		if (heroBuyableIndex == mSelectedHeroBuyable)
			return;
		
		if (mSelectedHeroBuyable >= 0 && mSelectedHeroBuyable < mHeroBuyableButtons.length)
			mHeroBuyableButtons[mSelectedHeroBuyable].setButtonState(0);
		mSelectedHeroBuyable = heroBuyableIndex;
		mHeroBuyableButtons[mSelectedHeroBuyable].setButtonState(4);
		
		mHeroBuyableDescription.mColoredString = getSelectedHeroBuyableDescription();
		
		mNeedUpdateForContentChange = true;
	}
	
	public void updateQuestLevelButtons()
	{
		// The minus buttons are blocked only at exactly the minimum percent and the plus buttons
		// only at exactly the maximum. adjustDifficultyLevel clamps to those bounds, so equality
		// is reached.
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
	 * Adds dir to the party's difficulty percent and clamps it. For example, with a minimum of 50
	 * and a current value of 55, a -10 step gives 45, which is raised to 50, and both minus
	 * buttons become blocked.
	 */
	public void adjustDifficultyLevel(int dir)
	{
		Q.hp.mCurrentDifficultyPercent += dir;
		if (Q.hp.mCurrentDifficultyPercent < Q.gm.mMinDifficultyPercent)
			Q.hp.mCurrentDifficultyPercent = Q.gm.mMinDifficultyPercent;
		else if (Q.hp.mCurrentDifficultyPercent > Q.gm.mMaxDifficultyPercent)
			Q.hp.mCurrentDifficultyPercent = Q.gm.mMaxDifficultyPercent;

		updateQuestDifficultyDescription();
		
		updateQuestLevelButtons();

		if (mShopItemDescription != null)
			mShopItemDescription.mColoredString = getSelectedShopItemDescription();

		mNeedUpdateForContentChange = true;
	}
	
	public void updateQuestDifficultyDescription()
	{
		int difficultyPercent;
		difficultyPercent = Q.hp.mCurrentDifficultyPercent;
		double difficultyMult = Game.getDifficultyMult(difficultyPercent);
		
		String levelName;
		
		
		// Only the percent text from Game.getPercentText is shown.
		levelName = "Difficulty " + Game.getPercentText(difficultyPercent);
		
		mQuestDifficultyDescription.mColoredString = new ColoredString(levelName);
	}
	
	/**
	 * In the battle shop this starts the current quest. In the armory it gives the current hero a
	 * clone of the selected item, replacing the hero's existing item of that type when the type
	 * has one slot.
	 */
	public void buyConfirmed()
	{
		if (mCurrentShopIndex == kShopQuestIndex)
		{
			Q.mGame.startQuest(Q.hp.mCurrentQuest);
			return;
		}
		
		Buyable buyable;
		buyable = mCurrentShopBuyables.get(mSelectedShopItem).clone();
		BuyableType buyableType = buyable.mBuyableTemplate.mBuyableType;
		if (buyableType.mSlotsPerHero == 1)
		{
			Vector<Buyable> buyables = Q.hp.mLoadout.mHeroOwnedBuyables[mCurrentHero.mIndex];
			for (int i = 0; i < buyables.size(); i++)
			{
				Buyable b = buyables.get(i);
				BuyableT buyableT = b.mBuyableTemplate;
				if (buyableT.mBuyableType == buyableType)
				{
					buyables.remove(b);
					// Removing an item that sits before the selection shifts later items left by
					// one, so the selected index is shifted with them to keep the same item
					// selected.
					if (mSelectedHeroBuyable > i)
						mSelectedHeroBuyable--;
					break;
				}
			}
		}
		
		// Armor goes through the loadout's switchArmor and triggers a full armory rebuild. Other
		// items are inserted through Sorter.addSortedForHero and only the ownership outlines are
		// refreshed.
		if (buyableType.mIsHeroArmor) {
			Q.hp.mLoadout.switchArmor(mCurrentHero.mIndex, (HeroArmor)buyable);
			mCurrentHero.updateAbilitiesAndPassives();
			updateShop();
		} else {
			buyable.mInsideHero = mCurrentHero;
			Sorter.addSortedForHero(buyable, Q.hp.mLoadout.mHeroOwnedBuyables[mCurrentHero.mIndex]);
			mCurrentHero.updateAbilitiesAndPassives();
			updateShopForBuyablesOwnedChange();
		}

		updateHeroInfo(false);

		mNeedUpdateForContentChange = true;
	}
	
	/**
	 * Drops the hero's own copy of the selected armory item, found through getBuyableOwned, rather
	 * than the armory entry.
	 */
	public void dropBuyableClickedInArmory()
	{
		Buyable clicked;

		clicked = mCurrentShopBuyables.get(mSelectedShopItem).clone();
		Buyable owned = mCurrentHero.getBuyableOwned(clicked);
		
		dropBuyable(owned);
	}
	
	public void dropBuyableConfirmed()
	{
		Vector<Buyable> buyables = Q.hp.mLoadout.mHeroOwnedBuyables[mCurrentHero.mIndex];
		Buyable buyable = buyables.get(mSelectedHeroBuyable);
		
		dropBuyable(buyable);
	}
	
	/**
	 * Removes an owned item from the current hero, or clears the armor slot for armor, and
	 * refreshes the shop the same way buyConfirmed does.
	 */
	public void dropBuyable(Buyable buyable) {
		BuyableT buyableT = buyable.mBuyableTemplate;
		Vector<Buyable> heroOwned = Q.hp.mLoadout.mHeroOwnedBuyables[mCurrentHero.mIndex];
		
		if (buyableT.mBuyableType.mIsHeroArmor) {
			Q.hp.mLoadout.switchArmor(mCurrentHero.mIndex, null);
			mCurrentHero.updateAbilitiesAndPassives();
			updateShop();
		} else {
			heroOwned.remove(buyable);
			mCurrentHero.updateAbilitiesAndPassives();
			updateShopForBuyablesOwnedChange();
		}
		// Keeps the selection inside the shrunk list. For example, with 3 items and the last
		// selected, dropping one moves the selection to index 1, and dropping the only item leaves
		// -1.
		if (mSelectedHeroBuyable >= heroOwned.size())
			mSelectedHeroBuyable = heroOwned.size() - 1;

		updateHeroInfo(false);
		
		
		mNeedUpdateForContentChange = true;
	}
	
	/**
	 * Switches the current hero by list position, swapping portrait highlights and rebuilding the
	 * hero details. The armory is rebuilt because its filtering and ownership outlines depend on
	 * the hero.
	 */
	public void selectHero(int newHeroIndex)
	{
		if (newHeroIndex == mCurrentHeroIndex)
			return;
		
		mHeroSelectButtons[mCurrentHeroIndex].setButtonState(0);
		mCurrentHeroIndex = newHeroIndex;
		mCurrentHero = Q.hp.mHeroes.get(mCurrentHeroIndex);
		mHeroSelectButtons[mCurrentHeroIndex].setButtonState(9);
		
		ColoredString name = new ColoredString(mCurrentHero.mName);
		mHeroNameText.mColoredString = name;

		updateHeroInfo(true);
		if (mCurrentShopIndex != kShopQuestIndex)
			updateShop();
		
		mNeedUpdateForContentChange = true;
	}
	
	
	@Override
	public void buttonClicked(UIElement button, int id, int index) {
		ColoredString message = new ColoredString();
		
		switch (id)
		{
		
		case kButtonShopSelect:
			shopSelect(index);
			break;
		// Clicking an owned item selects it and then drops it immediately.
		case kButtonHeroBuyable: {
			updateCurrentItem(button, id, index);

			dropBuyableConfirmed();

			break;
		}
		case kButtonShopItem:
		{
			// Disabled entries are ignored, which stops clicks on monster icons and on items the
			// hero cannot use.
			if (!shopItemEnabled(index))
				return;
			updateCurrentShopItem(index);
			if (mCurrentShopIndex == kShopQuestIndex)
			{
				if (mSelectingQuest)
				{
					switchToQuest(index);
				}
				return;
			}

			
			String title = null;
			String itemName = getCurrentItemName();
			
			Vector<Buyable> buyables = mCurrentShopBuyables;
			Buyable buyable = buyables.get(mSelectedShopItem);
			BuyableT buyableT = buyable.mBuyableTemplate;
			
			boolean needConfirm = mCurrentHero.alreadyOwnsBuyable(buyable);

			// When duplicates are not allowed, clicking an item the hero already owns drops it
			// instead, so armory clicks toggle ownership.
			if (!Q.gm.mAllowBuyDuplicateBuyables &&
					mCurrentHero.alreadyOwnsBuyable(buyable))
			{
				dropBuyableClickedInArmory();
				return;
				
			}
			
			
			if (buyable.mInactive)
			{
				title = "Can't Take Item";
				message.add("That item was phased out in the armory after the last battle so it can't be taken.");
				Q.mGame.confirmBox(0, title, message, "OK", null);
				return;
			}
			
			if (buyableT.mBuyableType.mHeroesOwnAllAvailable)
			{
				title = "Can't Take Item";
				message.add("Your hero automatically has access to all " + buyableT.mBuyableType.getPlural() + " available so you don't need to take that item.");
				Q.mGame.confirmBox(0, title, message, "OK", null);
				return;
			}
			
						
			BuyableType buyableType = buyableT.mBuyableType;
			int heroOwndCount = mCurrentHero.getBuyablesOfType(buyableType).size();
			
			// Only multi-slot types are refused when full; single-slot types fall through to
			// buyConfirmed, which replaces the old item.
			if (heroOwndCount == buyableType.mSlotsPerHero && buyableType.mSlotsPerHero != 1)
			{
				title = "Can't Take Item";
				message.add("The hero has too many " + buyableType.getPlural() +
						".  Before you can take this item, you will have to get rid of one of your hero's " + buyableType.getPlural() + " by clicking on it.");
				Q.mGame.confirmBox(0, title, message, "OK", null);
				return;
			}
			
			buyConfirmed();
			
			break;
		}
		case kButtonChooseQuest:
			// Any popup already open is pushed onto the popup stack before the cheat window takes
			// its place.
			if (Q.mGame.mWindowPopup != null) {
				Q.mGame.mWindowPopupStack.add(Q.mGame.mWindowPopup);
			}
			WindowChooseQuest popupWindow = new WindowChooseQuest();
			Q.mGame.mWindowPopup = popupWindow;
			break;
		case kButtonGetItem:
			if (Q.mGame.mWindowPopup != null) {
				Q.mGame.mWindowPopupStack.add(Q.mGame.mWindowPopup);
			}
			WindowGetItem popupWindowGetItem = new WindowGetItem();
			Q.mGame.mWindowPopup = popupWindowGetItem;
			break;
		case kButtonMainMenu:			
			Q.mGame.newAppState(3);
			break;
		case kButtonFight:
			// The required count is the smaller of the battle limit and the party size. For
			// example, with a limit of 4 and 3 heroes, exactly 3 must be marked to fight.
			int fightHeroesRequired = Q.gm.mMaxHeroesInBattle;
			if (Q.hp.mHeroes.size() < Q.gm.mMaxHeroesInBattle)
				fightHeroesRequired = Q.hp.mHeroes.size();
			if (Q.hp.countWillFight() < fightHeroesRequired) {
				String title = "Not Enough Heroes Chosen To Fight";
				message.add("You have only selected " + Q.hp.countWillFight() + 
						" hero(es) to fight in the battle.  You must choose " + fightHeroesRequired + 
						" hero(es) to fight by clicking on the buttons below the hero selection buttons.");
				Q.mGame.confirmBox(0, title, message, "OK", null);
				return;
			}
			
			// A game setting chooses between viewing the quest first and going straight to the
			// confirmation window.
			if (Q.gm.mViewQuestBeforeBattle)
			{
				Q.mGame.viewQuest(Q.hp.mCurrentQuest);
			}
			else
			{
				Quest quest = Q.hp.mCurrentQuest;
				Q.mGame.openWindowQuestConfirm(quest);
			}

			break;
		
		case kButtonQuestLevelMinusTen:
		case kButtonQuestLevelMinusOne:
		case kButtonQuestLevelPlusOne:
		case kButtonQuestLevelPlusTen:
			// Maps each difficulty button to a step of -10, -1, +1 or +10 percent, and
			// adjustDifficultyLevel clamps the result.
			int value = 0;
			switch (id)
			{
			case kButtonQuestLevelMinusTen:
				value = -10;
				break;
			case kButtonQuestLevelMinusOne:
				value = -1;
				break;
			case kButtonQuestLevelPlusOne:
				value = 1;
				break;
			case kButtonQuestLevelPlusTen:
				value = 10;
				break;
			}
			
			adjustDifficultyLevel(value);
			break;
			
		// Opening and cancelling the quest list only flips mSelectingQuest and rebuilds the shop.
		case kButtonSwitchQuest:
			mSelectingQuest = true;
			updateShop();
			break;
		case kButtonNewestQuest:
		{
			int newQuest = Q.hp.mQuestList.size() - 1;

			switchToQuest(newQuest);
			break;
		}
		case kButtonQuestSelectCancel:
			mSelectingQuest = false;
			updateShop();
			break;
		case kButtonHeroSelect: {
			selectHero(index);
			break;
		}
		case kButtonWillFight: {
			HeroInTown heroInTown = Q.hp.mHeroes.get(index);
			// Toggles the hero's fight flag, then restates every toggle because blocking depends
			// on the total chosen.
			Q.hp.mLoadout.mHeroesWillFight[heroInTown.mIndex] = !Q.hp.mLoadout.mHeroesWillFight[heroInTown.mIndex];
			updateWillFightButtons();
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * The new index is stored before comparing, so a repeat click changes nothing. A real switch
	 * moves the highlight, retitles the shop and rebuilds it.
	 */
	public void shopSelect(int index)
	{
		int oldIndex;
		
		oldIndex = mCurrentShopIndex;
		mCurrentShopIndex = index;
		
		if (oldIndex == mCurrentShopIndex)
			return;
		
		mShopSelectButtons[oldIndex].setButtonState(0);
		mShopSelectButtons[mCurrentShopIndex].setButtonState(9);
		mShopTitleText.mColoredString = new ColoredString(getShopTitle(mCurrentShopIndex));

		updateShop();
		// The scroll position is reset after the rebuild, so the new list starts at the top.
		mShopItemGroup.mScrollCurrent = 0;

		mNeedUpdateForContentChange = true;
	}
	
	/**
	 * Makes the chosen quest current and adopts that quest's own loadout. The hero list is then
	 * rebuilt from that loadout.
	 */
	public void switchToQuest(int questIndex) {
		Q.hp.mCurrentQuest = Q.hp.mQuestList.get(questIndex);
		Q.hp.mLoadout = Q.hp.mCurrentQuest.mQuestLoadout;
		Q.hp.updateHeroesList();
		mSelectingQuest = false;
		// If the new hero list is shorter than the current index, the selection falls back to the
		// first hero. The hero list was rebuilt, so the current hero is taken from it either way.
		if (mCurrentHeroIndex >= Q.hp.mHeroes.size())
			mCurrentHeroIndex = 0;
		mCurrentHero = Q.hp.mHeroes.get(mCurrentHeroIndex);
		// updateRightScreen must run first because it creates mHeroGroup and the other elements
		// that updateShop and updateHeroInfo write into.
		updateRightScreen();
		updateShop();
		updateHeroInfo(true);
	}
	
	/**
	 * Opens an explanation box for an alt-clicked element. Fixed text elements are matched first,
	 * then passive effect texts, shop item buttons and owned item buttons in that order. The first
	 * match supplies a title and a description, and dictionary entries collected along the way are
	 * appended to that description.
	 */
	@Override
	public void elementAltClicked(UIElement element)
	{
		Vector<Integer> entries = new Vector<Integer>();
		String abilityName = null;
		ColoredString abilityDescription = null;
		
		if (element == mShopItemDescription)
		{
			if (mSelectedShopItem < 0)
				return;

			if (mCurrentShopIndex == kShopQuestIndex)
			{
				if (mSelectingQuest)
					return;
				MonsterType monsterType = Q.hp.mCurrentQuest.mMapMonsterTypes.get(mSelectedShopItem);
				monsterType.addDictionaryEntriesToList(entries);
				HelpText.addEntry(63, entries);
				abilityName = monsterType.mName;
				abilityDescription = getSelectedShopItemDescription();
			}
			else
			{
				int tier = mCurrentShopIndex;
				mCurrentShopBuyables.get(mSelectedShopItem).addDictionaryEntriesToList(entries);
				abilityName = mCurrentShopBuyables.get(mSelectedShopItem).getVeryShortDescription();
				abilityDescription = getSelectedShopItemDescription();
			}
		}
		else if (element == mHeroBuyableDescription)
		{
			Vector<Buyable> buyables = Q.hp.mLoadout.mHeroOwnedBuyables[mCurrentHero.mIndex];
			
			if (buyables.size() <= 0 || mSelectedHeroBuyable >= buyables.size() || mSelectedHeroBuyable < 0)
				return;
			
			buyables.get(mSelectedHeroBuyable).addDictionaryEntriesToList(entries);
			abilityName = buyables.get(mSelectedHeroBuyable).getVeryShortDescription();
			abilityDescription = getSelectedHeroBuyableDescription();
		}
		else if (element == mHeroLevelAndScoreText)
		{
			HelpText.addEntry(61, entries);
			abilityName = "Score";
			// Descriptions taken from on-screen text are cloned because the text appended further
			// down modifies the description object.
			abilityDescription = mHeroLevelAndScoreText.mColoredString.clone();
		}
		else if (element == mHeroStatsText)
		{
			HelpText.addEntry(28, entries);
			HelpText.addEntry(43, entries);
			if (mCurrentHero.mFloating)
			{
				HelpText.addEntry(22, entries);
			}
			HelpText.addEntry(63, entries);
			abilityName = "Hero Stats";
			abilityDescription = mHeroStatsText.mColoredString.clone();
		}
		else if (element == mHeroResourcesAndStartsInRangeText)
		{
			if (mCurrentHero.mStartsInRange > 0)
			{
				HelpText.addEntry(4, entries);
			}
			HelpText.addEntry(45, entries);
			abilityName = "Hero Stats";
			abilityDescription = mHeroResourcesAndStartsInRangeText.mColoredString.clone();
		}
		else if (element == mHeroCanUseText)
		{
			HelpText.addEntry(70, entries);
			abilityName = "Hero Stats";
			abilityDescription = mHeroCanUseText.mColoredString.clone();
		}

		// The effects are filtered with the same steps updateHeroInfo used, so index i here
		// matches mHeroPassiveEffectTexts[i].
		if (abilityName == null && mHeroPassiveEffectTexts.length > 0)
		{
			Vector<Effect> effects;
			
			effects = mCurrentHero.mPassiveEffects;
			effects = Effect.removeEffectsBetweenCombat(effects);
			effects = Effect.handleDoesntStack(effects);
			
			for (int i = 0; i < effects.size(); i++)
			{
				if (element == mHeroPassiveEffectTexts[i])
				{
					Effect effect = effects.get(i);
					effect.addDictionaryEntriesToList(entries);
					abilityName = "Passive Effect";
					abilityDescription = mHeroPassiveEffectTexts[i].mColoredString.clone();
				}
			}
		}
		
		// The shop button index is the quest list position in selection mode, and that mode is
		// excluded here. Otherwise it is the monster position in the battle view or the item
		// position in the armory.
		if (abilityName == null && mShopItemButtons != null && mShopItemButtons.size() > 0)
		{
			int questIndex = -1;
			for (int i = 0; i < mShopItemButtons.size(); i++)
				if (element == mShopItemButtons.get(i))
				{
					questIndex = i;
					break;
				}
			
			if (questIndex != -1 && !mSelectingQuest)
			{
				if (mCurrentShopIndex == kShopQuestIndex)
				{
					MonsterType monsterType = Q.hp.mCurrentQuest.mMapMonsterTypes.get(questIndex);
					monsterType.addDictionaryEntriesToList(entries);
					HelpText.addEntry(63, entries);
					abilityName = monsterType.mName;
					abilityDescription = Q.hp.mCurrentQuest.mMapMonsterTypes.get(questIndex).getAdjustedDescription(1);
				}
				else
				{
					mCurrentShopBuyables.get(questIndex).addDictionaryEntriesToList(entries);
					abilityName = mCurrentShopBuyables.get(questIndex).getVeryShortDescription();
					abilityDescription = mCurrentShopBuyables.get(questIndex).getLongDescription();
				}
			}
		}
		
		if (abilityName == null && mHeroBuyableButtons != null && mHeroBuyableButtons.length > 0)
		{
			int buyableIndex = -1;
			for (int i = 0; i < mHeroBuyableButtons.length; i++)
				if (element == mHeroBuyableButtons[i])
				{
					buyableIndex = i;
					break;
				}
			
			if (buyableIndex != -1)
			{
				Vector<Buyable> buyables = Q.hp.mLoadout.mHeroOwnedBuyables[mCurrentHero.mIndex];
				// The button index is checked against the owned vector's size before it is used as
				// a position in that vector.
				if (buyableIndex < buyables.size())
				{
					buyables.get(buyableIndex).addDictionaryEntriesToList(entries);
					abilityName = buyables.get(buyableIndex).getVeryShortDescription();
					abilityDescription = buyables.get(buyableIndex).getLongDescription();
				}
			}
		}
		
		if (abilityName != null)
		{
			String fullDescription = "Explanation for: " + abilityName;
			ColoredString description = abilityDescription;
			description.add("\n\n");
			description.add(HelpText.getAbilitiesAndEffectsDictionaryEntries(entries));
			Q.mGame.confirmBox(0, fullDescription, description, "OK", null);
		}
	}
	
	/**
	 * Keyboard traversal moves the selection just like hovering does, without buying or dropping
	 * anything.
	 */
	@Override
	public void buttonTraversedTo(UIElement button, int id, int index) {
		updateCurrentItem(button, id, index);
	}
	
	@Override
	public void buttonHovered(UIElement button, int id, int index) {
		updateCurrentItem(button, id, index);
	}
	
	@Override
	public void updateWindow(int timePassed) {
		// While auto-quest mode is on, each window update asks the game to start the next quest
		// automatically.
		if (Q.mGame.mAutoQuest)
			Q.mGame.startAutoQuest();
	}
	
	@Override
	public void processInput(int timePassed) {
		// The digit keys, starting at 1, select heroes by list position. The loop covers at most
		// ten heroes, stops at the party size, and acts on only the first key found pressed.
		for (int i = 0; i <= 9; i++) {
			if (i >= Q.hp.mHeroes.size())
				break;
			if (Q.mInputState.mKeysPressed[KeyEvent.VK_1 + i]) {
				selectHero(i);
				break;
			}
		}

		// Called after the hero keys, so the base window still handles its own input for this
		// frame.
		super.processInput(timePassed);
	}

	public UIElement[] mSplitScreens;
	
	public UIElement[] mShopSelectButtons;
	public UIElement mShopTitleText;
	public UIElement mShopItemGroup;
	public UIElement mShopItemDescription;
	/**
	 * Parallel with mCurrentShopBuyables in the armory, with the quest list in selection mode, and
	 * with the current quest's monsters in the battle view.
	 */
	public Vector<UIElement> mShopItemButtons;
	public boolean mSelectingQuest;

	public int mCurrentShopIndex;
	/**
	 * Holds -1 when nothing is selected; updateShop resets it to -1 and then picks the first entry
	 * it lists.
	 */
	public int mSelectedShopItem = 0;
	public UIElement mQuestDifficultyDescription;
	public UIElement mQuestLevelMinusTenButton;
	public UIElement mQuestLevelMinusOneButton;
	public UIElement mQuestLevelPlusOneButton;
	public UIElement mQuestLevelPlusTenButton;
	public UIElement mQuestFightButton;
	
	public HeroInTown mCurrentHero;
	public int mCurrentHeroIndex;
	public UIElement[] mHeroSelectButtons;
	/**
	 * Null when will-fight toggles are not shown; otherwise indexed by hero list position.
	 */
	public UIElement[] mWillFightButtons;
	public UIElement mHeroNameText;
	public UIElement mHeroLevelAndScoreText;
	public UIElement mHeroGroup;
	public UIElement mHeroStatsText;
	public UIElement mHeroResourcesAndStartsInRangeText;
	public UIElement mHeroCanUseText;
	/**
	 * One text per filtered passive effect, in filtered order; the array is empty when the hero
	 * has no armor.
	 */
	public UIElement[] mHeroPassiveEffectTexts;
	public UIElement mHeroBuyableDescription;
	public UIElement[] mHeroBuyableButtons;
	public Vector<Buyable> mCurrentShopBuyables;
	/**
	 * Holds an index into the current hero's owned items, or -1 when that list has become empty.
	 */
	public int mSelectedHeroBuyable;
	
}
