/*
 * Shows a popup that generates any buyable item and gives it to the town's current hero.
 * initWindow flattens every buyable type into arrays grouped by hero class, hero armor or one
 * catch-all group. Three options buttons then pick type, group and item. buttonOptionChange
 * refills the lower buttons when a higher one changes, and Done looks up the chosen item and adds
 * it to the hero's loadout.
 */
import java.awt.Color;
import java.awt.event.KeyEvent;
import java.util.Iterator;

public class WindowGetItem extends WindowSuper {
	
	public UIElement mBuyableTypeButton;
	public UIElement mHeroClassOrArmorButton;
	public UIElement mItemButton;
	
	public static final int kButtonDone = 0;
	public static final int kButtonCancel = 1;
	public static final int kButtonBuyableType = 2;
	public static final int kButtonHeroClassOrArmor = 3;
	public static final int kButtonItem = 4;
	
	/**
	 * Items are indexed [buyable type][group][item], where a group is a hero class, a hero armor
	 * or one catch-all slot. mBuyableTNames has the same shape and holds visible names, and
	 * mHeroClassOrArmorNames[type] holds one label per group, so each button's option index maps
	 * straight into these arrays.
	 */
	public BuyableT [][][] mBuyablesT;
	public String [] mBuyableTypeNames;
	public String [][] mHeroClassOrArmorNames;
	public String [][][] mBuyableTNames;
	
	@SuppressWarnings("unused")
	public int mCurrentBuyableTypeIndex;
	@SuppressWarnings("unused")
	public int mCurrentHeroClassOrArmorIndex;
	@SuppressWarnings("unused")
	public int mCurrentItemIndex;
	
	@Override
	public void initWindow() {
		mRectangle.x = mRectangle.x+mRectangle.width/4;
		mRectangle.y = mRectangle.y+mRectangle.height/4;
		mRectangle.width = mRectangle.width/2;
		mRectangle.height = mRectangle.height/2;
		
		mExtSpacingX = 8;
		
		UIElement title = addText("Get Item", Q.kTitleFont, Color.WHITE);
		
		// x x x should we store these between windows?
		mBuyablesT = new BuyableT[Q.gm.mBuyableTypes.size()][][];
		mBuyableTNames = new String[Q.gm.mBuyableTypes.size()][][];
		mHeroClassOrArmorNames = new String[Q.gm.mBuyableTypes.size()][];
		mBuyableTypeNames = new String[Q.gm.mBuyableTypes.size()];
		int buyableTypeCounter = 0;
		Iterator<BuyableType> btiter = Q.gm.mBuyableTypes.iterator();
		while (btiter.hasNext()) {
			BuyableType bt = btiter.next();
			mBuyableTypeNames[buyableTypeCounter] = bt.mName;
			// Hero-class grouping is tested first, so a type with both flags set is grouped by
			// hero class.
			if (bt.mBuyablesByHeroClass) {
				mBuyablesT[buyableTypeCounter] = new BuyableT[Q.gm.mHeroClasses.size()][];
				mBuyableTNames[buyableTypeCounter] = new String[Q.gm.mHeroClasses.size()][];
				mHeroClassOrArmorNames[buyableTypeCounter] = new String[Q.gm.mHeroClasses.size()];
				for (int hci=0; hci<Q.gm.mHeroClasses.size(); hci++) {
					HeroClass heroClass = Q.gm.mHeroClasses.get(hci);
					mHeroClassOrArmorNames[buyableTypeCounter][hci] = heroClass.mName;
					mBuyablesT[buyableTypeCounter][hci] = bt.getBuyablesForHeroClass(heroClass);
					mBuyableTNames[buyableTypeCounter][hci] = new String[mBuyablesT[buyableTypeCounter][hci].length];
					for (int itemi=0; itemi<mBuyablesT[buyableTypeCounter][hci].length; itemi++) {
						mBuyableTNames[buyableTypeCounter][hci][itemi] = mBuyablesT[buyableTypeCounter][hci][itemi].mVisibleName;
					}
				}
			} else if (bt.mBalanceIsPerHeroArmor) {
				mBuyablesT[buyableTypeCounter] = new BuyableT[Q.gm.mHeroArmorsT.size()][];
				mBuyableTNames[buyableTypeCounter] = new String[Q.gm.mHeroArmorsT.size()][];
				mHeroClassOrArmorNames[buyableTypeCounter] = new String[Q.gm.mHeroArmorsT.size()];
				for (int hai=0; hai<Q.gm.mHeroArmorsT.size(); hai++) {
					HeroArmorT ha = Q.gm.mHeroArmorsT.get(hai);
					mHeroClassOrArmorNames[buyableTypeCounter][hai] = ha.mVisibleName;
					mBuyablesT[buyableTypeCounter][hai] = bt.getBuyablesForHeroArmorT(ha);
					mBuyableTNames[buyableTypeCounter][hai] = new String[mBuyablesT[buyableTypeCounter][hai].length];
					for (int itemi=0; itemi<mBuyablesT[buyableTypeCounter][hai].length; itemi++) {
						mBuyableTNames[buyableTypeCounter][hai][itemi] = mBuyablesT[buyableTypeCounter][hai][itemi].mVisibleName;
					}
				}
			} else {
				mBuyablesT[buyableTypeCounter] = new BuyableT[1][];
				mBuyableTNames[buyableTypeCounter] = new String[1][];
				mHeroClassOrArmorNames[buyableTypeCounter] = new String[1];
				mHeroClassOrArmorNames[buyableTypeCounter][0] = "N/A";
				mBuyablesT[buyableTypeCounter][0] = bt.mBuyablesT.toArray(new BuyableT[0]);
				mBuyableTNames[buyableTypeCounter][0] = new String[mBuyablesT[buyableTypeCounter][0].length];
				for (int itemi=0; itemi<mBuyablesT[buyableTypeCounter][0].length; itemi++) {
					mBuyableTNames[buyableTypeCounter][0][itemi] = mBuyablesT[buyableTypeCounter][0][itemi].mVisibleName;
				}
			}
			
			buyableTypeCounter++;
		}
		
		// Each button starts at option 0, listing the first type's groups and that first group's
		// items, so at least one buyable type must exist.
		mBuyableTypeButton = addOptionsButton(mBuyableTypeNames, kButtonBuyableType, Q.kMediumFont);
		mBuyableTypeButton.mCurrentOption = 0;
		
		mHeroClassOrArmorButton = addOptionsButton(mHeroClassOrArmorNames[0], kButtonHeroClassOrArmor, Q.kMediumFont);
		mHeroClassOrArmorButton.mCurrentOption = 0;
		
		mItemButton = addOptionsButton(mBuyableTNames[0][0], kButtonItem, Q.kMediumFont);
		mItemButton.mCurrentOption = 0;
		
		UIElement cancelButton = addButton("Cancel", Q.kMediumBoldFont, Color.WHITE, kButtonCancel);
		cancelButton.mNewLine = false;
		cancelButton.mShortcutKey = KeyEvent.VK_ESCAPE;
		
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
			Q.mGame.closePopup();
			// The three current options index the arrays built in initWindow; buttonOptionChange
			// keeps the lower two in range whenever a higher level changes.
			BuyableT bt = mBuyablesT[mBuyableTypeButton.mCurrentOption][mHeroClassOrArmorButton.mCurrentOption][mItemButton.mCurrentOption];
			Buyable b = bt.generateBuyable();
			// When the type's available-levels value is -1, the access level is left as generated;
			// any other value sets it to the party's current level.
			if (bt.mBuyableType.mBuyablesAvailableLevels != -1) {
				b.mAccessLevel = Q.hp.mLevel;
			}
			b.mGottenThroughCheat = true;
			// The popup is closed first, so this cast relies on the town window being current
			// again.
			WindowTown window = (WindowTown) Q.mCurrentWindow;
			// Hero armor replaces the current hero's armor slot; anything else is tied to the hero
			// and inserted in sorted position into that hero's owned list.
			if (bt.mBuyableType.mIsHeroArmor) {
				Q.hp.mLoadout.switchArmor(window.mCurrentHero.mIndex, (HeroArmor) b);
			} else {
				b.mInsideHero = window.mCurrentHero;
				Sorter.addSortedForHero(b, Q.hp.mLoadout.mHeroOwnedBuyables[window.mCurrentHero.mIndex]);
			}
			// Refreshes the hero's abilities and the town's shop and hero panels so the new item
			// appears, then flags a relayout.
			window.mCurrentHero.updateAbilitiesAndPassives();
			window.updateShopForBuyablesOwnedChange();
			window.updateHeroInfo(false);
			window.updateShop();
			window.mNeedUpdateForContentChange = true;
		} else if (buttonID == kButtonCancel) {
			Q.mGame.closePopup();
		}
	}
	
	@Override
	public void buttonOptionChange(UIElement e, int buttonID, int userID, int newOption, int changeDir) {
		switch (buttonID) {
		// A new type swaps in its group labels and its first group's items and resets both buttons
		// to 0, since the old indices may exceed the new lists.
		case kButtonBuyableType:
			mHeroClassOrArmorButton.setOptions(mHeroClassOrArmorNames[newOption], Q.kMediumFont, null);
			mHeroClassOrArmorButton.mCurrentOption = 0;
			mItemButton.setOptions(mBuyableTNames[newOption][0], Q.kMediumFont, null);
			mItemButton.mCurrentOption = 0;
			mNeedUpdateForContentChange = true;
			break;
		case kButtonHeroClassOrArmor:
			mItemButton.setOptions(mBuyableTNames[mBuyableTypeButton.mCurrentOption][newOption], Q.kMediumFont, null);
			mItemButton.mCurrentOption = 0;
			mNeedUpdateForContentChange = true;
			break;
		}
	}

	@Override
	public void layoutChildren() {
		super.layoutChildren();
		
		// When the content is taller than the box, height becomes the content height, capped at
		// the window height, and width is multiplied by the same ratio. The box is recentered and
		// laid out again: a 400x300 box with 450 of content becomes 600x450.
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
