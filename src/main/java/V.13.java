import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Vector;

public class V
{
	/**
	 * Every mTNormal array has 4 rows, one per player wave. The print loops below are fixed at 4
	 * to match.
	 */
	public static double[] mTNormalDefPassValue = new double[4];
	public static double[] mTNormalActiveValue = new double[4];
	public static double[] mTNormalOffActValue = new double[4];
	public static double[] mTNormalDefActValue = new double[4];
	public static double[] mTNormalActionPortion = new double[4];
	public static double[] mTNormalHealPortion = new double[4];
	public static double[] mTNormalDamagePortion = new double[4];
	public static double[] mTNormalPortionUsedOnAllies = new double[4];
	public static double[] mTNormalDamagingEffectsPerSec = new double[4];
	public static double[] mTNormalDamageAmount = new double[4];
	public static double[] mTNormalHealAmount = new double[4];
	public static double[][][] mTNormalElementUsage = new double[4][][];// per player wave, per enemy wave, per element
	public static double[] mTNormalHP = new double[4];// average hit points
	public static double[] mTNormalMoveSpeed = new double[4];// average moveSpeed
	public static double[][] mTNormalStartResources = new double[4][];// average starting resources
	public static double[][] mTNormalTotalResources = new double[4][];// average total resources
	public static double[][] mTNormalResourcesOTP = new double[4][];
	public static double[][] mTPortionUsesResource = new double[4][];
	public static double[] mTNormalStartingUnits = new double[4];
	public static double[][] mTNormalResourceValues = new double[4][];// printed divided by Q.gm.mResourceValueMult

	/**
	 * Indexed by position in Q.gm.mBuyableTypes, like mAverageTempMults.
	 */
	public static AverageTemp mAverageTemps[];
	public static double mAverageTempMults[];
	public static Vector<AverageTemp> mLastTempList;
	public static PrintStream mTempLogPS;
	/**
	 * When set, useValuer prints a newline at the end to close the console line.
	 */
	public static boolean mDebugOutSomethingOnLine;

	/**
	 * Writes a scaled copy of the mod for Q.gs.mDifficultyAdjust and then restores the in-memory
	 * values. The ModSpec lines are printed for manual editing and change nothing.
	 */
	public static void outputDifficultyAdjust(PrintStream ps)
	{
		double difficultyMult = Q.gs.mDifficultyAdjust;
		double hpMult = difficultyMult;
		// HP-type values scale by the multiplier once and total values by its square, so a
		// multiplier of 1.2 gives hpMult 1.2 and valueMult 1.44.
		double valueMult = difficultyMult * difficultyMult;

		ps.println("\nmDifficultyAdjust adjust difficultyMult: " + difficultyMult);

		ps.println("  CHANGE STUFF IN MODSPEC:");
		ps.println("    mMonstersBaseAdjustedValuePerQuest " + Q.changeableSigDigits(MonsterType.multAdjustedValue(Q.gm.mMonstersBaseAdjustedValuePerQuest, valueMult)));
		ps.println("    mDelayedDeployInitialAdjustedValue " + Q.changeableSigDigits(MonsterType.multAdjustedValue(Q.gm.mDelayedDeployInitialAdjustedValue, valueMult)));
		ps.println("    mDelayedDeployTotalAdjustedValue " + Q.changeableSigDigits(MonsterType.multAdjustedValue(Q.gm.mDelayedDeployTotalAdjustedValue, valueMult)));
		ps.println("    mDelayedDeployAdjustedValueKilledForNormalScore " + Q.changeableSigDigits(MonsterType.multAdjustedValue(Q.gm.mDelayedDeployAdjustedValueKilledForNormalScore, valueMult)));

		Vector<GameModItem.Changeable> changeables = new Vector<>();

		// These writes change the shared mod data in place. Each field is set together with its
		// changeable's mNewValue so that outputChangedMod writes the scaled number.
		Q.gm.mDefaultSoftnessTotalValue *= valueMult;
		Q.gm.mDefaultSoftnessTotalValueChangeable.mNewValue = (float) Q.gm.mDefaultSoftnessTotalValue;
		Q.gm.mDefaultSoftnessDefPassValue *= hpMult;
		Q.gm.mDefaultSoftnessDefPassValueChangeable.mNewValue = (float) Q.gm.mDefaultSoftnessDefPassValue;
		changeables.add(Q.gm.mDefaultSoftnessTotalValueChangeable);
		changeables.add(Q.gm.mDefaultSoftnessDefPassValueChangeable);

		for (MonsterType monsterType : Q.gm.mMonsterTypes)
		{
			// updateAdjustedValue must follow every change to mFloats[0], or mAdjustedValue keeps
			// the old value.
			monsterType.mFloats[0] *= valueMult;
			monsterType.updateAdjustedValue();

			Vector<GameModItem.Changeable> defPassChangeables = monsterType.getChangeablesForDefPass();
			for (GameModItem.Changeable changeable : defPassChangeables)
				changeable.mGameModItem.mFloats[changeable.mFloatIndex] *= hpMult;

			changeables.addAll(monsterType.mChangeables);
		}

		Q.gm.outputChangedMod(changeables);

		// restore the original values after writing the changed mod
		Q.gm.mDefaultSoftnessTotalValue = Q.gm.mDefaultSoftnessTotalValueChangeable.mOriginalValue;
		Q.gm.mDefaultSoftnessDefPassValue = Q.gm.mDefaultSoftnessDefPassValueChangeable.mOriginalValue;

		// revertGameModItem undoes the value and def-pass scaling, so later valuer output sees the
		// unscaled monsters.
		for (MonsterType monsterType : Q.gm.mMonsterTypes)
			monsterType.revertGameModItem();
	}

	public static void useValuer()
	{
		// With valuer calcs off, only the console debug output runs.
		if (!Q.gs.mDoValuerCalcs)
		{
			maybeOutputDebug();
			// Ends a console line that the debug output left open.
			if (mDebugOutSomethingOnLine)
				System.out.println();
			return;
		}

		try
		{
			// Each run overwrites the temp log. Any exception below ends the report early and is
			// only printed to the console.
			FileOutputStream fos = new FileOutputStream(Q.gs.mTempLogPath);
			PrintStream ps = new PrintStream(fos);
			// Kept in a static field so other methods can write to the same log while it is open.
			mTempLogPS = ps;

			printAveragesEtc(ps);

			ps.println("\nOptimal Hero Normal Configuration:");
			for (int buyableIndex = 0; buyableIndex < Q.gm.mBuyableTypes.size(); buyableIndex++)
			{
				BuyableType buyableType = Q.gm.mBuyableTypes.get(buyableIndex);
				ps.print("  " + buyableType.mName + " - Mult: " + mAverageTempMults[buyableIndex] + "  Ability Usages: ");
				boolean needComma = false;
				for (AverageTemp averageTemp : mLastTempList)
				{
					// Entries with no buyable type are skipped. Usages are matched by type index
					// and joined with commas.
					if (averageTemp.mBuyableType != null && averageTemp.mBuyableType.mIndex == buyableType.mIndex)
					{
						if (needComma) ps.print(", ");
						ps.print(Q.toHundredths(averageTemp.mAbilityUsage));
						needComma = true;
					}
				}
				ps.println("  PreCost Value: " + Q.toHundredths(mAverageTemps[buyableIndex].mAbilityValue[6]) + "  Passives Value: " + Q.toHundredths(mAverageTemps[buyableIndex].mPassivesValue[0])
						+ "  Max Use: " + Q.toHundredths(mAverageTemps[buyableIndex].mAbilityValue[11]) + "  Max Use Under: " + Q.toHundredths(mAverageTemps[buyableIndex].mAbilityValue[13]));
			}

			// The difficulty pass runs only when no balance or auto-balance flag is set, because
			// it scales and reverts the same monster data those passes use.
			if (Q.gs.mDifficultyAdjust != 1)
			{
				if (Q.gs.mDoBalance || Q.gs.mOutputAutoBalanceMonsters || Q.gs.mOutputAutoBalanceBuyables || Q.gs.mOutputAutoBalanceHeroArmors)
					ps.println("\nNot implementing Q.gs.mDifficultyAdjust even though it is non-zero because balance flags in Q.gs are set.");
				else
				{
					outputDifficultyAdjust(ps);
				}
			}

			maybeOutputAutoBalance();

			ps.println("\nBuyable Type Average Temps:");
			for (BuyableType buyableType : Q.gm.mBuyableTypes)
			{
				int buyableTypeIndex = Q.gm.mBuyableTypes.indexOf(buyableType);

				double totalValue = calcBuyableAverageTempValue(buyableType, 0, mAverageTempMults[buyableTypeIndex]);

				ps.println("  " + buyableType.mName + "   Value: " + totalValue);
			}

			double monsterHPMult = 1;
			if (Q.gs.mDoFriendToEnemyHPAdjust && Q.gs.mDoBalance)
			{
				monsterHPMult = getMonsterHPMult();

				Q.gm.mDefaultSoftnessTotalValue *= monsterHPMult;
				Q.gm.mDefaultSoftnessTotalValueChangeable.mNewValue = (float) Q.gm.mDefaultSoftnessTotalValue;

				Q.gm.mDefaultSoftnessDefPassValue *= monsterHPMult;
				Q.gm.mDefaultSoftnessDefPassValueChangeable.mNewValue = (float) Q.gm.mDefaultSoftnessDefPassValue;

				ps.println("\nmFriendToEnemyHP adjust monsterHPMult: " + monsterHPMult);
				ps.println("  CHANGE STUFF IN MODSPEC:");
				ps.println("    mMonstersBaseAdjustedValuePerQuest " + Q.changeableSigDigits(MonsterType.multAdjustedValue(Q.gm.mMonstersBaseAdjustedValuePerQuest, monsterHPMult)));
				ps.println("    mDelayedDeployInitialAdjustedValue " + Q.changeableSigDigits(MonsterType.multAdjustedValue(Q.gm.mDelayedDeployInitialAdjustedValue, monsterHPMult)));
				ps.println("    mDelayedDeployTotalAdjustedValue " + Q.changeableSigDigits(MonsterType.multAdjustedValue(Q.gm.mDelayedDeployTotalAdjustedValue, monsterHPMult)));
				ps.println("    mDelayedDeployAdjustedValueKilledForNormalScore " + Q.changeableSigDigits(MonsterType.multAdjustedValue(Q.gm.mDelayedDeployAdjustedValueKilledForNormalScore, monsterHPMult)));

				ps.print("     mBuyableTargetValues (");
				boolean needComma = false;
				for (int buyableTypeIndex = 0; buyableTypeIndex < Q.gm.mBuyableTypes.size(); buyableTypeIndex++)
				{
					if (needComma) ps.print(", ");
					// Only the printed copy is scaled. mBuyableTargetValues stays unchanged, so
					// the buyables below are balanced against the unscaled targets.
					double targ = Q.gm.mBuyableTargetValues[buyableTypeIndex];
					targ *= monsterHPMult;
					ps.print(Q.changeableSigDigits(targ));
					needComma = true;
				}
				ps.println(")");
			}

			ps.println("\nMonsters:");
			if (monsterHPMult != 1)
				ps.println("Doing mFriendToEnemyHP adjust monsterHPMult: " + monsterHPMult);
			for (MonsterType monsterType : Q.gm.mMonsterTypes)
			{
				calcMonsterValue(monsterType, 1, true, true, false);
				updateMonsterResourceValues(monsterType, 1);

				ps.println("  " + monsterType.mName + "   Value: " + monsterType.mValuerValue[1][0] + ", AdjustedValue: " + monsterType.mAdjustedValue);
				if (Q.gs.mDoBalance)
				{
					ps.println("    Pre-Balance: " + monsterType.getLongDescription(true, false).mString);

					// Both multipliers build up on mFloats[0]. For example, a value mult of 2 and
					// an HP mult of 1.5 give 3 times the base before balancing.
					if (Q.gs.mMonsterValueMult != 1)
					{
						monsterType.mFloats[0] *= Q.gs.mMonsterValueMult;
						monsterType.updateAdjustedValue();
					}
					if (monsterHPMult != 1)
					{
						monsterType.mFloats[0] *= monsterHPMult;
						monsterType.updateAdjustedValue();

						Vector<GameModItem.Changeable> defPassChangeables = monsterType.getChangeablesForDefPass();
						for (GameModItem.Changeable changeable : defPassChangeables)
							changeable.mGameModItem.mFloats[changeable.mFloatIndex] *= monsterHPMult;
					}

					// The balance target is read after both scalings, so it includes them.
					boolean success = balanceMonsterType(monsterType, monsterType.mFloats[0] * monsterType.mValMult);

					if (!success)
					{
						if (monsterType.getChangeablesForBalance().size() == 0)
							ps.println("    Nothing marked for balance!!");
						else
							ps.println("    Balance attempt failed!!");
					}
					else
					{
						ps.println("    Balance: " + monsterType.getLongDescription(true, false).mString);
						if (monsterType.hasCooldownTimeLessThan(Q.gs.mWarningMinCooldownTime))
							ps.println("    Warning: Short Cooldown Time!!");
						if (monsterType.hasResourceCostLessThan(Q.gs.mWarningMinResourceCost))
							ps.println("    Warning: Low Resource Cost!!");
					}

					maybeOutputDebugForMonster(monsterType);

					// Every change made in this branch is undone here, so the next monster and
					// later sections start from the original mod values.
					monsterType.revertGameModItem();
				}
				else
				{
					maybeOutputDebugForMonster(monsterType);
				}
			}

			// The softness values are restored only after every monster has been valued and
			// balanced with them still scaled. When monsterHPMult is 1 they were never changed.
			if (monsterHPMult != 1)
			{
				Q.gm.mDefaultSoftnessTotalValue = Q.gm.mDefaultSoftnessTotalValueChangeable.mOriginalValue;
				Q.gm.mDefaultSoftnessDefPassValue = Q.gm.mDefaultSoftnessDefPassValueChangeable.mOriginalValue;
			}

			ps.println("\nHero Armors:");
			double heroArmorsTotal = 0;
			for (HeroArmorT heroArmorT : Q.gm.mHeroArmorsT)
			{
				calcBuyableValue(heroArmorT, false);

				ps.println("  " + heroArmorT.mUniqueName + "   Value: " + heroArmorT.mValuerTotalValue);
				heroArmorsTotal += heroArmorT.mValuerTotalValue;
				if (Q.gs.mDoBalance)
				{
					ps.println("    Pre-Balance: " + heroArmorT.getLongDescription().mString);

					// Hero armor targets are looked up by mBuyableType.mIndex. The other buyables
					// below use their position in mBuyableTypes.
					boolean success = balanceBuyable(heroArmorT, Q.gm.mBuyableTargetValues[heroArmorT.mBuyableType.mIndex]);

					if (!success)
					{
						if (heroArmorT.getChangeablesForBalance().size() == 0)
							ps.println("    Nothing marked for balance!!");
						else
							ps.println("    Balance attempt failed!!");
					}
					else
					{
						ps.println("    Balance: " + heroArmorT.getLongDescription().mString);
					}

					maybeOutputDebugForBuyable(heroArmorT);

					heroArmorT.revertGameModItem();
				}
				else
				{
					maybeOutputDebugForBuyable(heroArmorT);
				}
			}

			// With no hero armors this is 0 / 0 in double arithmetic, which prints NaN instead of
			// throwing.
			heroArmorsTotal /= (double) Q.gm.mHeroArmorsT.size();

			ps.println("  Hero Armors Average Value: " + Q.toHundredths(heroArmorsTotal));

			ps.println("\nBuyables:");
			for (BuyableType buyableType : Q.gm.mBuyableTypes)
			{
				// Hero armors were already valued and balanced in the section above.
				if (buyableType.mIsHeroArmor)
					continue;

				int buyableTypeIndex = Q.gm.mBuyableTypes.indexOf(buyableType);

				double buyableTypesTotal = 0;

				ps.println("  " + buyableType.mName);
				for (BuyableT buyableT : buyableType.mBuyablesT)
				{
					calcBuyableValue(buyableT, false);

					ps.println("    " + buyableT.mUniqueName + "   Value: " + buyableT.mValuerTotalValue);
					buyableTypesTotal += buyableT.mValuerTotalValue;

					if (Q.gs.mDoBalance)
					{
						ps.println("      Pre-Balance: " + buyableT.getLongDescription().mString);

						boolean success = V.balanceBuyable(buyableT, Q.gm.mBuyableTargetValues[buyableTypeIndex]);

						if (!success)
						{
							if (buyableT.getChangeablesForBalance().size() == 0)
								ps.println("    Nothing marked for balance!!");
							else
								ps.println("    Balance attempt failed!!");
						}
						else
						{
							ps.println("      Balance: " + buyableT.getLongDescription().mString);
							if (buyableT.hasCooldownTimeLessThan(Q.gs.mWarningMinCooldownTime))
								ps.println("    Warning: Short Cooldown Time!!");
							if (buyableT.hasResourceCostLessThan(Q.gs.mWarningMinResourceCost))
								ps.println("    Warning: Low Resource Cost!!");

							if (buyableT.mAbilityT != null)
								ps.println("        NumTargets: " + buyableT.mAbilityT.mValuerValue[0][10]);
						}

						maybeOutputDebugForBuyable(buyableT);

						buyableT.revertGameModItem();
					}
					else
					{
						maybeOutputDebugForBuyable(buyableT);
					}
				}
				// An empty mBuyablesT gives NaN here for the same reason.
				buyableTypesTotal /= (double) buyableType.mBuyablesT.size();
				ps.println("    " + buyableType.mName + " Average Value: " + Q.toHundredths(buyableTypesTotal));
			}

			// These calls fill the mTNormal arrays printed below, so they must come before the
			// Normals section.
			calcEnemyNormals();
			calcPlayerNormals();

			ps.println("\nNormals:");
			printNormalArray(ps, "mNormalDefPassValue", mTNormalDefPassValue);
			printNormalArray(ps, "mNormalActiveValuePre", mTNormalActiveValue);
			printNormalArray(ps, "mNormalOffActValuePre", mTNormalOffActValue);
			printNormalArray(ps, "mNormalDefActValuePre", mTNormalDefActValue);
			printNormalArray(ps, "mNormalActionPortion", mTNormalActionPortion);
			printNormalArray(ps, "mNormalHealPortion", mTNormalHealPortion);
			printNormalArray(ps, "mNormalDamagePortion", mTNormalDamagePortion);
			printNormalArray(ps, "mNormalPortionUsedOnAllies", mTNormalPortionUsedOnAllies);
			printNormalArray(ps, "mNormalDamagingEffectsPerSec", mTNormalDamagingEffectsPerSec);
			printNormalArray(ps, "mNormalDamageAmount", mTNormalDamageAmount);
			printNormalArray(ps, "mNormalHealAmount", mTNormalHealAmount);
			// Printed as 4 player waves by 5 enemy waves by element count. Every
			// mTNormalElementUsage[i] must hold at least 5 rows of that length.
			ps.print("mNormalElementUsage ( ");
			for (int i = 0; i < 4; i++)
			{
				ps.print("( ");
				for (int j = 0; j < 5; j++)
				{
					ps.print("(");
					for (int a = 0; a < Q.gm.mElementNames.size(); a++)
					{
						ps.print(Q.fourSigDigits(mTNormalElementUsage[i][j][a]));
						if (a < Q.gm.mElementNames.size() - 1)
							ps.print(", ");
					}
					if (j == 4)
						ps.print(")");
					else
						ps.print("),\n");
				}
				if (i == 3)
					ps.print(" )");
				else
					ps.print(" ),\n");
			}
			ps.print(" )\n");
			printNormalArray(ps, "mNormalHP", mTNormalHP);
			printNormalArray(ps, "mNormalMoveSpeed", mTNormalMoveSpeed);

			ps.print("mNormalStartResources (");
			for (int i = 0; i < 4; i++)
			{
				ps.print("(");
				for (int j = 0; j < mTNormalStartResources[i].length; j++)
				{
					ps.print(Q.fourSigDigits(mTNormalStartResources[i][j]));
					if (j < mTNormalStartResources[i].length - 1)
						ps.print(", ");
				}
				if (i == 3)
					ps.print(")");
				else
					ps.print("), ");
			}
			ps.print(")\n");

			ps.print("mNormalTotalResources (");
			for (int i = 0; i < 4; i++)
			{
				ps.print("(");
				for (int j = 0; j < mTNormalTotalResources[i].length; j++)
				{
					ps.print(Q.fourSigDigits(mTNormalTotalResources[i][j]));
					if (j < mTNormalTotalResources[i].length - 1)
						ps.print(", ");
				}
				if (i == 3)
					ps.print(")");
				else
					ps.print("), ");
			}
			ps.print(")\n");

			ps.print("mNormalResourcesOTP (");
			for (int i = 0; i < 4; i++)
			{
				ps.print("(");
				for (int j = 0; j < mTNormalResourcesOTP[i].length; j++)
				{
					ps.print(Q.fourSigDigits(mTNormalResourcesOTP[i][j]));
					if (j < mTNormalResourcesOTP[i].length - 1)
						ps.print(", ");
				}
				if (i == 3)
					ps.print(")");
				else
					ps.print("), ");
			}
			ps.print(")\n");

			ps.print("mPortionUsesResource (");
			for (int i = 0; i < 4; i++)
			{
				ps.print("(");
				for (int j = 0; j < mTPortionUsesResource[i].length; j++)
				{
					ps.print(Q.fourSigDigits(mTPortionUsesResource[i][j]));
					if (j < mTPortionUsesResource[i].length - 1)
						ps.print(", ");
				}
				if (i == 3)
					ps.print(")");
				else
					ps.print("), ");
			}
			ps.print(")\n");

			printNormalArray(ps, "mNormalStartingUnits", mTNormalStartingUnits);

			ps.print("\nmNormalResourceValues (");
			for (int i = 0; i < 4; i++)
			{
				ps.print("(");
				for (int j = 0; j < mTNormalResourceValues[i].length; j++)
				{
					// Values are stored multiplied by mResourceValueMult and printed divided by
					// it. A stored 6 with a mult of 2 prints 3.
					ps.print(Q.fourSigDigits(mTNormalResourceValues[i][j] / Q.gm.mResourceValueMult[j]));
					if (j < mTNormalResourceValues[i].length - 1)
						ps.print(", ");
				}
				if (i == 3)
					ps.print(")");
				else
					ps.print("), ");
			}
			ps.print(")\n");

			// The log and auto-quest summaries are added to the same stream before it is closed.
			parseLogFile(ps);

			parseAutoQuestFile(ps);

			ps.close();
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}

		if (mDebugOutSomethingOnLine)
			System.out.println();
	}

	/**
	 * Prints "name (a, b, c)" with four significant digits each. An empty array prints "name ()".
	 */
	public static void printNormalArray(PrintStream ps, String name, double[] array)
	{
		ps.print(name + " (");
		for (int arrayIndex = 0; arrayIndex < array.length; arrayIndex++)
		{
			if (arrayIndex > 0)
				ps.print(", ");
			ps.print(Q.fourSigDigits(array[arrayIndex]));
		}
		ps.println(")");
	}
}
