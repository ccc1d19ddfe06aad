/*
 * Builds and draws the battle's ability buttons: a fixed grid of slots for recycled abilities,
 * then one group per active ability that pairs a button with a spacer, whose area is painted with
 * one readiness bar per hero. updateForAbilitiesListChange rebuilds the children and sizes the
 * parallel arrays by ability index and hero index, so it has to run again whenever either list
 * changes, before the other methods index those arrays. updateEveryTick fills mBarAmounts first
 * and then sets the button states from it, and drawElement paints the bars from the same values.
 * All input is read from the shared Q.mBattle and Q.mWindowQuest.
 */
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.image.BufferedImage;
import java.util.Vector;

public class UIBattleAbilitiesGroup extends UIElement
{
	/**
	 * Command ids passed to addButton, together with the ability's index in its list.
	 */
	public static final int kButtonAbility = 200;
	public static final int kButtonRecycledAbility = 201;

	/**
	 * Compared with differences in Q.mBattle.mGameTime, so it is in the same units as game time.
	 */
	public static final double kBattleAbilityBarReadyFlashTime = 1500;
	
	public UIElement[] mRecycledAbilityButtons;
	public UIElement[] mAbilityButtons;
	public UIElement[] mSpacers;
	/**
	 * Per ability and per hero, the bar fill fraction computed by updateBarAmounts; exactly 1
	 * means that hero can use the ability now.
	 */
	public double[][] mBarAmounts;
	/**
	 * Game time at which each ability/hero bar last changed from another value to exactly 1.
	 */
	public double[][] mTimesBecameReadyByHero;
	
	public UIBattleAbilitiesGroup()
	{
		super(1);
		
		mNewLine = false;
		mIntSpacingY = 1;
		mIntSpacingX = 1;
		
		// Building here means the arrays already exist once a battle is present; with no battle
		// they stay null until a later rebuild.
		updateForAbilitiesListChange();
	}

	public void updateForAbilitiesListChange()
	{
		//Remove all of the old ones, replace with new ones for this map.
		mChildren.clear();

		// Children are already cleared, so with no active abilities nothing is shown, not even the
		// recycled slots, and the arrays keep their previous contents.
		if(Q.mBattle == null || Q.mBattle.mBattleAbilities == null
				|| Q.mBattle.mBattleAbilities.size() == 0)
			return;

		//Paste in the ones for this battle.
		
		//Recycled abilities first.
		
		Vector<Ability> abilities;

		abilities = Q.mBattle.mRecycledBattleAbilities;
						
		mRecycledAbilityButtons = new UIElement[abilities.size()];

		UIElement subGroup = new UIElement(1);
		subGroup.mNewLine = false;
		subGroup.mIntSpacingX = 1;
		subGroup.mIntSpacingY = 1;
		addElement(subGroup);

		// Always 12 slots; indexes past the end of the recycled list become 34x34 spacers, so the
		// grid keeps its shape however many abilities were recycled.
		for (int abilityID = 0; abilityID < 12; abilityID++)
		{
			// Slot 5 is flagged to start a new line, so slots 0 to 4 form the first row.
			boolean newLine = (abilityID == 5);
	
			if (abilityID >= abilities.size())
			{
				subGroup.addSpacer(34, 34, newLine);
			} else
			{
				Ability ability = abilities.get(abilityID);
	
				// The icon is looked up by the buyable's visible name; with no icon the button
				// falls back to a plain box in the ability's colour.
				BufferedImage buyableTIcon = null;
				if (ability.mAbilityTemplate.mInsideBuyableT != null
						&& ability.mAbilityTemplate.mInsideBuyableT.mVisibleName != null)
					buyableTIcon = Q.mDraw.getSpellIcon(ability.mAbilityTemplate.mInsideBuyableT.mVisibleName);
	
				UIElement button;
				if (buyableTIcon != null)
				{
					button = subGroup.addButton(buyableTIcon, kButtonRecycledAbility, abilityID);
					button.mExtSpacingX = 2;
					button.mExtSpacingY = 2;
				}
				else
				{
					// The fallback is fixed at 34x34, the same size as the spacer slots, so icon
					// and non-icon slots line up.
					button = subGroup.addButton((String)null, kButtonRecycledAbility, abilityID);
					button.setBackground(ability.getColor());
					button.mButtonOutlineSpace = 1;
					button.mDontResize = true;
					button.mRectangle.width = 34;
					button.mRectangle.height = 34;
					button.mLayoutWidth = 34;
					button.mLayoutHeight = 34;
				}
				button.mNewLine = newLine;
				button.setButtonState(2);
				mRecycledAbilityButtons[abilityID] = button;
			}
		}

		//Now regular abilities.

		abilities = Q.mBattle.mBattleAbilities;

		mAbilityButtons = new UIElement[abilities.size()];
		mSpacers = new UIElement[abilities.size()];
		// Both tables are reallocated at zero on every rebuild, so bars start empty and earlier
		// ready times are dropped.
		mBarAmounts = new double[abilities.size()][Q.mBattle.mHeroUnits.size()];
		mTimesBecameReadyByHero = new double[abilities.size()][Q.mBattle.mHeroUnits.size()];

		for (int abilityID = 0; abilityID < abilities.size(); abilityID++)
		{
			Ability ability = abilities.get(abilityID);
			BufferedImage buyableTIcon = null;

			// Each ability gets its own sub-group holding its button followed by its spacer;
			// drawElement paints that ability's hero bars inside the spacer's rectangle.
			UIElement group = new UIElement(1);
			group.mNewLine = false;
			group.mIntSpacingX = 1;
			group.mIntSpacingY = 1;
			addElement(group);


			if (ability.mAbilityTemplate.mInsideBuyableT != null
					&& ability.mAbilityTemplate.mInsideBuyableT.mVisibleName != null)
				buyableTIcon = Q.mDraw.getSpellIcon(ability.mAbilityTemplate.mInsideBuyableT.mVisibleName);

			UIElement button;
			if (buyableTIcon != null)
			{
				button = group.addButton(buyableTIcon, kButtonAbility, abilityID);
				button.mExtSpacingX = 2;
				button.mExtSpacingY = 2;
			} else
			{
				button = group.addButton((String)null, kButtonAbility, abilityID);
				button.setBackground(ability.getColor());
				button.mButtonOutlineSpace = 1;
				button.mDontResize = true;
				button.mRectangle.width = 34;
				button.mRectangle.height = 34;
				button.mLayoutWidth = 34;
				button.mLayoutHeight = 34;
			}

			button.setButtonState(3);
			button.mAltClickable = true;
			mAbilityButtons[abilityID] = button;

			mSpacers[abilityID] = group.addSpacer(34, 34, false);

			// Hands the quest window the new button for its notify ability, because the previous
			// button object was discarded by the rebuild.
			if(Q.mWindowQuest != null && ability == Q.mWindowQuest.mNotifyAbility)
				Q.mWindowQuest.mNotifyUpperRightButton = mAbilityButtons[abilityID];
		}
		
		// Runs at once so the new buttons show current outlines, fill amounts and states before
		// the next tick.
		updateAbilityButtonAltOutlines();
		
		updateEveryTick();
	}
	
	/**
	 * Expects mAbilityButtons to match the current ability list. Red wins if any hero has the
	 * ability enqueued, otherwise brown marks pause-when-ready, otherwise there is no alt outline.
	 */
	public void updateAbilityButtonAltOutlines()
	{
		Vector<Ability> abilities = Q.mBattle.mBattleAbilities;
		for (int abilityID = 0; abilityID < abilities.size(); abilityID++)
		{
			Ability ability = abilities.get(abilityID);
	
			UIElement abilityButton = mAbilityButtons[abilityID];
			
			// The hero loop stops at the first hero that has the ability enqueued, since one is
			// enough to choose red.
			boolean foundEnqueued = false;
			for(Unit hero : Q.mBattle.mHeroUnits)
			{
				if(hero.hasAbilityEnqueued(ability))
				{
					foundEnqueued = true;
					break;
				}
			}
			
			if(foundEnqueued)
				abilityButton.mButtonAltOutlineColors = Q.kAltOutlineRedColors;
			else
			{
				if (ability.mPauseWhenReady)
					abilityButton.mButtonAltOutlineColors = Q.kAltOutlineBrownColors;
				else
					abilityButton.mButtonAltOutlineColors = null;
			}
		}
	}
	
	public void updateEveryTick()
	{
		updateBarAmounts();
		updateAbilityButtonStates();
	}
	
	/**
	 * Depends on mBarAmounts, so updateBarAmounts has to run first in the same tick, as
	 * updateEveryTick does.
	 */
	public void updateAbilityButtonStates()
	{
		if(Q.mBattle == null || Q.mBattle.mBattleAbilities == null
				|| Q.mBattle.mBattleAbilities.size() == 0)
			return;

		Vector<Ability> abilities;


		abilities = Q.mBattle.mBattleAbilities;

		for (int abilityID = 0; abilityID < abilities.size(); abilityID++)
		{
			Ability ability = abilities.get(abilityID);

			UIElement abilityButton = mAbilityButtons[abilityID];

			//First, decide on the button state, enabled or disabled.
			int buttonStateEnabled;
			int buttonStateOn;
			Color buttonOutlineColor;
			
			buttonStateEnabled = 3;
			buttonStateOn = 0;
			buttonOutlineColor = Color.DARK_GRAY;

			// The ability being targeted takes state 8 with a red outline and skips both the ready
			// highlight and the quest highlight.
			if (Q.mBattle.mAbilityBeingTargetted != null && ability == Q.mBattle.mAbilityBeingTargetted)
			{
				buttonStateEnabled = 8;
				buttonOutlineColor = Color.RED;
			} else
			{
				if (ability.mIsReady)
				{
					// Both ready cases enable the button; the outline is yellow only when a hero
					// is selected and that hero's bar is full, otherwise it is white.
					int selectedHeroUnitID = Q.mBattle.getSelectedHeroUnitIndex();

					if(selectedHeroUnitID != -1 && mBarAmounts[abilityID][selectedHeroUnitID] == 1)
					{
						buttonStateEnabled = 0;
						buttonOutlineColor = Color.YELLOW;
					}
					else
					{
						buttonStateEnabled = 0;
						buttonOutlineColor = Color.WHITE;
					}
				}

				// The quest window's description marks an active ability when its type is 1 and
				// the index matches; recycled abilities use type 2 below.
				if (Q.mWindowQuest != null && Q.mWindowQuest.mDescType == 1
						&& abilityID == Q.mWindowQuest.mDescIndex)
					buttonStateOn = 4;
			}
			
			// For 3000 ms of wall-clock time after the ability was added, the outline flashes
			// toward red; a negative timestamp disables this, and a targeted ability keeps its
			// plain red.
			if (ability.mRealTimeAbilityAdded >= 0 && System.currentTimeMillis() - ability.mRealTimeAbilityAdded < 3000
					&& buttonStateEnabled != 8)
			{
				buttonOutlineColor = Main.flashColor(buttonOutlineColor, Color.RED);
			}
			
			abilityButton.setButtonStateEnabled(buttonStateEnabled);
			abilityButton.setButtonStateOn(buttonStateOn);
			abilityButton.mButtonOutlineColor = buttonOutlineColor;
			// Pause-when-ready abilities select outline mode 1, the same abilities given the brown
			// alt colours above.
			abilityButton.mButtonNotOrAltOutline = ability.mPauseWhenReady ? 1 : 0;
		}

		//Recycled and other out of action abilities.
		abilities = Q.mBattle.mRecycledBattleAbilities;

		for (int abilityID = 0; abilityID < abilities.size(); abilityID++)
		{
			int buttonStateOn = 0;

			if (Q.mWindowQuest != null && Q.mWindowQuest.mDescType == 2
					&& abilityID == Q.mWindowQuest.mDescIndex)
				buttonStateOn = 4;

			mRecycledAbilityButtons[abilityID].setButtonStateOn(buttonStateOn);
		}
	}
		
	public void updateBarAmounts()
	{
		if(Q.mBattle == null || Q.mBattle.mHeroUnits == null || Q.mBattle.mBattleAbilities == null)
			return;
		
		Vector<Ability> abilities = Q.mBattle.mBattleAbilities;
		for (int abilityID = 0; abilityID < abilities.size(); abilityID++)
		{
			Ability ability = abilities.get(abilityID);
			
			//Check out the ability to see if it can be activated at all now.
			//Do not break or continue to get to the rest of this code.
			AbilityT template = ability.mAbilityTemplate;
			
			// Collects the conditions that block every hero alike: a corpse-consuming ability with
			// no corpses on the map, a positive mFloats[3] with no uses left, or a resurrection
			// effect with no player unit at zero HP or below.
			boolean notReady = false;
	
			    if(template.mConsumeCorpse)
			    {
			        if(Q.mBattle.mMap.mCorpseList.size() <= 0)
			            notReady = true;
			    }
	       
			    //If there are custom uses on the spell, skip it if the uses are all used.
			    if(ability.mFloats[3] > 0 && ability.mUsesRemaining == 0)
			        notReady = true;
	        
			    if(ability.mResurrectionEffect != null)
			    {
			    	boolean foundDeadPlayerUnit = false;
			    	for(Unit unit : Q.mBattle.mPlayerUnits)
			    	{
			    		if(!(unit.mHP > 0))
			    		{
			    			foundDeadPlayerUnit = true;
			    			break;
			    		}
			    	}
			        if(!foundDeadPlayerUnit)
			            notReady = true;
			    }
	        


			// Each hero gets its own fraction; oldAmount is read first so a change to exactly 1
			// can be detected below.
			for(int heroID = 0; heroID < Q.mBattle.mHeroUnits.size(); heroID++)
			{
				double oldAmount = mBarAmounts[abilityID][heroID];
				
				if(notReady)
				{
					mBarAmounts[abilityID][heroID] = 0;
				}
				else
				{
					Unit hero = Q.mBattle.mHeroUnits.get(heroID);
					
					// A dead hero gets an empty bar unless it is dying through sacrifice life and
					// the ability's template is also sacrifice life.
					if(hero.mHP <= 0 && (hero.mUsingDyingSacrificeLife == false || ability.mAbilityTemplate.mSacrificeLife == false))
					{
						mBarAmounts[abilityID][heroID] = 0;
					}
					else
					{
						// A positive mFloats[2] acts as an HP threshold: a hero below it gets an
						// empty bar.
						if (ability.mFloats[2] > 0 && hero.mHP < ability.mFloats[2])
						{
							mBarAmounts[abilityID][heroID] = 0;
						} else
						{

							double amount = 1;
		
							// Cooldown progress, for example with mFloats[0] = 10, cooldown end 16
							// and game time 12: amount = 1 - 4/10 = 0.6.
							if (ability.mCooldownEndTime > Q.mBattle.mGameTime)
								amount = 1 - (ability.mCooldownEndTime - Q.mBattle.mGameTime)
										/ ((double)ability.mFloats[0]);
		
							// Cost for resource r is mFloats[7 + r]; a shortfall caps the amount
							// at have/cost, for example 30 of 50 gives 0.6, and the smallest cap
							// across cooldown and all resources wins.
							for (int resourceID = 0; resourceID < hero.mResources.length; resourceID++)
							{
								float resourceCost = ability.mFloats[7 + resourceID];
		
								if (hero.mResources[resourceID] < resourceCost)
								{
									double tempAmount = hero.mResources[resourceID] / resourceCost;
									if(tempAmount < amount)
										amount = tempAmount;
								}
							}
							
							mBarAmounts[abilityID][heroID] = amount;
							
							// Only a change to exactly 1 records the time, so a bar that stays
							// full keeps its first ready time.
							if(amount == 1 && oldAmount != 1)
								mTimesBecameReadyByHero[abilityID][heroID] = Q.mBattle.mGameTime;
						}
					}
				}
			}
		}
	}

	@Override
	public void drawElement()
	{
		// The parent is drawn first, so the bars and crosses below are painted over the laid-out
		// buttons and spacers.
		super.drawElement();
		
		if(Q.mBattle == null || Q.mBattle.mHeroUnits == null || Q.mBattle.mBattleAbilities == null)
			return;
		
		boolean mHorizontalLayout = true;
		
		int barRectX = 0, barRectY = 0, barRectWidth = 0, barRectHeight = 0;
		int[] barRectsX = null, barRectsY = null;
		
		Vector<Ability> abilities = Q.mBattle.mBattleAbilities;
		for (int abilityID = 0; abilityID < abilities.size(); abilityID++)
		{
			Ability ability = abilities.get(abilityID);
			UIElement spacer = mSpacers[abilityID];
			
			if(mHorizontalLayout)
			{
				// Each spacer is inset by 1 px and split into one stacked strip per hero.
				barRectX = spacer.mRectangle.x + 1;
				barRectWidth = spacer.mRectangle.width - 2;
				barRectsY = new int[Q.mBattle.mHeroUnits.size() + 1];
				barRectsY[0] = spacer.mRectangle.y + 1;
				int totalHeight = (spacer.mRectangle.height - 2);
				for(int heroID = 0; heroID < Q.mBattle.mHeroUnits.size(); heroID++)
				{
					// With height 34 (32 inside) and 3 heroes, the offsets are 0, 10, 21 and 32,
					// giving strips 10, 11 and 11 px high; integer division hands out the
					// remainder, so the strips exactly fill the spacer.
					barRectsY[heroID + 1] = barRectsY[0] + totalHeight * (heroID + 1) / Q.mBattle.mHeroUnits.size();
				}
			}
			else
			{
				barRectY = spacer.mRectangle.y + 1;
				barRectHeight = spacer.mRectangle.height - 2;
				barRectsX = new int[Q.mBattle.mHeroUnits.size() + 1];
				barRectsX[0] = spacer.mRectangle.x + 1;
				int totalWidth = (spacer.mRectangle.width - 2);
				for(int heroID = 0; heroID < Q.mBattle.mHeroUnits.size(); heroID++)
				{
					barRectsX[heroID + 1] = barRectsX[0] + totalWidth * (heroID + 1) / Q.mBattle.mHeroUnits.size();
				}
			}
			
			for(int heroID = 0; heroID < Q.mBattle.mHeroUnits.size(); heroID++)
			{
				Unit hero = Q.mBattle.mHeroUnits.get(heroID);
				
				HeroClass heroClass = hero.mHeroClass;
				double amountFilled = mBarAmounts[abilityID][heroID];
				
				if(mHorizontalLayout)
				{
					barRectY = barRectsY[heroID];
					barRectHeight = barRectsY[heroID + 1] - barRectsY[heroID];
				}
				else
				{
					barRectX = barRectsX[heroID];
					barRectWidth = barRectsX[heroID + 1] - barRectsX[heroID];
				}
				
				double timeBecameReady = mTimesBecameReadyByHero[abilityID][heroID];
				boolean isReady = amountFilled == 1;
				boolean flash = false;
				if(!Q.mBattle.mPlacingHeroes && isReady && (Q.mBattle.mGameTime - timeBecameReady) < kBattleAbilityBarReadyFlashTime && ability != Q.mBattle.mAbilityBeingTargetted)
					flash = true;
				flash = false;
				if(mHorizontalLayout)
					drawHorizontalBar(barRectX, barRectY, barRectWidth, barRectHeight, amountFilled, heroClass.mBattleSpellBarColor, flash, Q.mBattle.getSelectedHeroUnitIndex() == heroID);
				else
					drawVerticalBar(barRectX, barRectY, barRectWidth, barRectHeight, amountFilled, heroClass.mBattleSpellBarColor, flash, Q.mBattle.getSelectedHeroUnitIndex() == heroID);
			}
		}
		
		// Every recycled ability button is crossed out with a white X drawn corner to corner.
		for (UIElement button : mRecycledAbilityButtons)
		{
			int rectX1 = button.mRectangle.x;
			int rectX2 = button.mRectangle.x + button.mRectangle.width - 1;
			int rectY1 = button.mRectangle.y;
			int rectY2 = button.mRectangle.y + button.mRectangle.height - 1;
			
			Q.mGraphics.setColor(Color.WHITE);
			Q.mGraphics.drawLine(rectX1, rectY1, rectX2, rectY2);
			Q.mGraphics.drawLine(rectX2, rectY1, rectX1, rectY2);
		}
	}
	
	/**
	 * Fills from the bottom up; colour [1] is the empty part, [0] the filled part, [2] the level
	 * line, and [3] and [2] are the flash partners of [1] and [0].
	 */
	public void drawVerticalBar(int barRectX, int barRectY, int barRectWidth, int barRectHeight, double amountFilled, Color[] convertedHeroColor, boolean flash, boolean isSelectedHero)
	{
		int barX = barRectX + 1, barY = barRectY, barWidth = barRectWidth - 2, barHeight = barRectHeight;

		Color color;

		if (flash)
			color = Main.flashColor(convertedHeroColor[1], convertedHeroColor[3]);
		else
			color = convertedHeroColor[1];
		Q.mGraphics.setColor(color);
		Q.mGraphics.fillRect(barX, barY, barWidth, barHeight);//Empty portion.

		// For example, height 20 and amount 0.5 give a 10 px filled part anchored at the bottom.
		int filledRectY = (int) (barRectHeight * amountFilled);

		barY = barRectY + barRectHeight - filledRectY;
		barHeight = filledRectY;
		if (flash)
			color = Main.flashColor(convertedHeroColor[0], convertedHeroColor[2]);
		else
			color = convertedHeroColor[0];
		Q.mGraphics.setColor(color);

		Q.mGraphics.fillRect(barX, barY, barWidth, barHeight);//Filled portion.

		// A full bar gets a gradient from the fill colour to white over its lower half.
		if(amountFilled == 1)
		{
			Paint origPaint = Q.mGraphics.getPaint();
			
			GradientPaint gradient = new GradientPaint(0, barRectY + filledRectY / 2, color, 0, barRectY + filledRectY, Color.WHITE);
			Q.mGraphics.setPaint(gradient);
			Q.mGraphics.fillRect(barX, barRectY + filledRectY / 2, barWidth, barHeight - filledRectY / 2);
			
			Q.mGraphics.setPaint(origPaint);
		}

		// The level line uses height minus 1, so at amount 1 it sits on the top pixel and at 0 on
		// the bottom pixel.
		int lineY = (int) (barRectY + barRectHeight - 1 - ((barRectHeight - 1) * amountFilled));
		Q.mGraphics.setColor(convertedHeroColor[2]);
		Q.mGraphics.drawLine(barX, lineY, barX + barWidth - 1, lineY);
		
		if(isSelectedHero)
		{
			Q.mGraphics.setColor(Color.WHITE);
			Q.mGraphics.drawRect(barX - 1, barRectY, barWidth + 1, barRectHeight - 1);
		}
	}

	/**
	 * Same colour roles as drawVerticalBar, but the bar fills from the left.
	 */
	public void drawHorizontalBar(int barRectX, int barRectY, int barRectWidth, int barRectHeight, double amountFilled, Color[] convertedHeroColor, boolean flash, boolean isSelectedHero)
	{
		int barX = barRectX, barY = barRectY + 1, barWidth = barRectWidth, barHeight = barRectHeight - 2;

		Color color;

		if (flash)
			color = Main.flashColor(convertedHeroColor[1], convertedHeroColor[3]);
		else
			color = convertedHeroColor[1];
		Q.mGraphics.setColor(color);
		Q.mGraphics.fillRect(barX, barY, barWidth, barHeight);//Empty portion.

		// For example, width 32 and amount 0.6 give (int) 19.2 = 19 px filled.
		int filledRectWidth = (int) (barRectWidth * amountFilled);
		
		barWidth = filledRectWidth;
		if (flash)
			color = Main.flashColor(convertedHeroColor[0], convertedHeroColor[2]);
		else
			color = convertedHeroColor[0];
		Q.mGraphics.setColor(color);
		Q.mGraphics.fillRect(barX, barY, barWidth, barHeight);//Filled portion.

		if(amountFilled == 1)
		{
			Paint origPaint = Q.mGraphics.getPaint();
			
			// A full bar fades from white at its left edge into the fill colour over its left
			// half.
			GradientPaint gradient = new GradientPaint(barRectX, 0, Color.WHITE, barRectX + filledRectWidth / 2, 0, color);
			Q.mGraphics.setPaint(gradient);
			Q.mGraphics.fillRect(barRectX, barY, filledRectWidth / 2, barHeight);
			
			Q.mGraphics.setPaint(origPaint);
		}
		
		
		// Width minus 1 keeps the level line inside the bar; with width 32 and amount 0.6 it lands
		// at offset (int) 18.6 = 18.
		int lineX = (int) (barRectX + ((barRectWidth - 1) * amountFilled));
		Q.mGraphics.setColor(convertedHeroColor[2]);
		Q.mGraphics.drawLine(lineX, barY, lineX, barY + barHeight - 1);
		
		if(isSelectedHero)
		{
			Q.mGraphics.setColor(Color.WHITE);
			// The selected hero's strip is outlined in white, reaching 1 px above and below the
			// inset bar.
			Q.mGraphics.drawRect(barRectX, barY - 1, barRectWidth - 1, barHeight + 1);
		}
	}
}
