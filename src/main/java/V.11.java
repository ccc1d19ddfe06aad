import java.io.PrintStream;
import java.util.Vector;

public class V
{
	public static PrintStream mTempLogPS;

	/**
	 * True while the current console line has output, so the debug helpers know whether to add a
	 * separator or a line break first.
	 */
	public static boolean mDebugOutSomethingOnLine;

	public static boolean balanceBuyable(BuyableT buyableT, double valueToBalanceTo)
	{
		if (buyableT.mVisibleName.equals("Flow Orb"))
		{
			int x = 15;
		}

		boolean valPartExists = false;
		for (int i = 0; i < buyableT.mPassiveEffectsT.size(); i++)
			if (buyableT.mPassiveEffectsT.get(i).mValPart != 0)
			{
				valPartExists = true;
				break;
			}

		if (buyableT.mAbilityT != null)
		{
			if (buyableT.mAbilityT.mValPart != 0)
				valPartExists = true;
			else
			{
				for (int i = 0; i < buyableT.mAbilityT.mEffectsT.size(); i++)
					if (buyableT.mAbilityT.mEffectsT.get(i).mValPart != 0)
					{
						valPartExists = true;
						break;
					}
			}
		}

		if (!valPartExists)
			return balanceGameModItem(buyableT, valueToBalanceTo);

		Vector<GameModItem.Changeable> regularChangeables = new Vector<GameModItem.Changeable>();
		regularChangeables.addAll(buyableT.getChangeablesForBalance());

		for (int i = 0; i < buyableT.mPassiveEffectsT.size(); i++)
		{
			EffectT currEffectT = buyableT.mPassiveEffectsT.get(i);
			if (currEffectT.mValPart != 0)
			{
				// A valPart effect with nothing to change could never reach its share.
				if (currEffectT.getChangeablesForBalance().size() == 0)
					return false;
				regularChangeables.removeAll(currEffectT.getChangeablesForBalance());
			}
		}

		if (buyableT.mAbilityT != null)
		{
			if (buyableT.mAbilityT.mValPart != 0)
			{
				if (buyableT.mAbilityT.hasEffectWithValPart())
				{
					for (int i = 0; i < buyableT.mAbilityT.mEffectsT.size(); i++)
						if (buyableT.mAbilityT.mEffectsT.get(i).mValPart != 0)
						{
							if (buyableT.mAbilityT.mEffectsT.get(i).getChangeablesForBalance().size() == 0)
								return false;
							regularChangeables.removeAll(buyableT.mAbilityT.mEffectsT.get(i).getChangeablesForBalance());
						}
				}
				else
				{
					if (buyableT.mAbilityT.getChangeablesForBalance().size() == 0)
						return false;
					regularChangeables.removeAll(buyableT.mAbilityT.getChangeablesForBalance());
				}
			}
			else
			{
				if (buyableT.mAbilityT.hasEffectWithValPart())
				{
					for (int i = 0; i < buyableT.mAbilityT.mEffectsT.size(); i++)
						if (buyableT.mAbilityT.mEffectsT.get(i).mValPart != 0)
						{
							if (buyableT.mAbilityT.mEffectsT.get(i).getChangeablesForBalance().size() == 0)
								return false;
							regularChangeables.removeAll(buyableT.mAbilityT.mEffectsT.get(i).getChangeablesForBalance());
						}
				}
			}
		}
		// Every changeable must belong to some valPart object; any leftover one has no share of
		// the target, so the split cannot be done. All early returns happen before anything is
		// removed from buyableT.
		if (regularChangeables.size() > 0)
			return false;

		Vector<GameModItem> valPartObjectVec = new Vector<GameModItem>();
		double valPartTotal = 0;

		// removed back to front so that re-inserting in reverse order restores the original indices
		for (int i = buyableT.mPassiveEffectsT.size() - 1; i >= 0; i--)
		{
			EffectT currEffectT = buyableT.mPassiveEffectsT.get(i);
			if (currEffectT.mValPart != 0)
			{
				valPartObjectVec.add(currEffectT);
				buyableT.mPassiveEffectsT.remove(i);
				valPartTotal += currEffectT.mValPart;
			}
		}

		double valPartEffectTotal = 0;
		boolean abilityExistsAndHasValPart = false;
		double abilityValueToSplit = 0;

		if (buyableT.mAbilityT != null)
		{
			if (buyableT.mAbilityT.mValPart != 0)
			{
				if (buyableT.mAbilityT.hasEffectWithValPart())
				{
					for (int i = buyableT.mAbilityT.mEffectsT.size() - 1; i >= 0; i--)
					{
						EffectT currEffectT = buyableT.mAbilityT.mEffectsT.get(i);
						valPartObjectVec.add(currEffectT);
						buyableT.mAbilityT.mEffectsT.remove(i);
						valPartEffectTotal += currEffectT.mValPart;
					}
					abilityExistsAndHasValPart = true;
				}
				AbilityT removedAbilityT = buyableT.mAbilityT;
				valPartObjectVec.add(removedAbilityT);
				buyableT.mAbilityT = null;
				valPartTotal += removedAbilityT.mValPart;
			}
			else
			{
				if (buyableT.mAbilityT.hasEffectWithValPart())
				{
					for (int i = buyableT.mAbilityT.mEffectsT.size() - 1; i >= 0; i--)
					{
						EffectT currEffectT = buyableT.mAbilityT.mEffectsT.get(i);
						valPartObjectVec.add(currEffectT);
						buyableT.mAbilityT.mEffectsT.remove(i);
						valPartTotal += currEffectT.mValPart;
					}
				}
			}
		}

		double startValue = calcGameModItemValue(buyableT);
		// startValue is measured with every valPart object stripped, so desiredValueDif is the
		// amount all of them together must add.
		double desiredValueDif = valueToBalanceTo - startValue;

		Vector<GameModItem.Changeable> oldChangeables = buyableT.mChangeables;
		boolean success = true;
		double currValue = startValue;

		int valPartObjectCount = valPartObjectVec.size();
		for (int i = 0; i < valPartObjectCount; i++)
		{
			GameModItem objectToStickIn = valPartObjectVec.get(valPartObjectVec.size() - 1);
			valPartObjectVec.remove(valPartObjectVec.size() - 1);

			regularChangeables.clear();
			boolean doBalance = true;

			AbilityT abilityT = castToAbilityT(objectToStickIn);
			EffectT effectT = castToEffectT(objectToStickIn);

			if (abilityT != null)
			{
				buyableT.mAbilityT = abilityT;

				// An ability with valPart and effects is inserted bare and not balanced itself.
				// Its effects come back later and carry its share, which is why its own
				// changeables are never required.
				if (abilityExistsAndHasValPart)
				{
					double valueWithNothingOn = calcGameModItemValue(buyableT);
					double baseValue = valueWithNothingOn - currValue;
					// The ability's share of desiredValueDif, minus what the bare ability already
					// adds, is what its effects must supply. Example: share 30, baseValue 10 gives
					// abilityValueToSplit 20, split 5 and 15 between effects with valPart 1 and 3.
					abilityValueToSplit = desiredValueDif * buyableT.mAbilityT.mValPart / valPartTotal - baseValue;
					currValue += baseValue;
					doBalance = false;
				}
				else
				{
					// Each object's target is its valPart fraction of desiredValueDif on top of
					// the running value. Example: startValue 40, target 100, valParts 1 and 2 give
					// targets 60, then 100.
					currValue += desiredValueDif * buyableT.mAbilityT.mValPart / valPartTotal;
					regularChangeables.addAll(buyableT.mAbilityT.getChangeablesForBalance());
				}
			}
			else
			{
				if (effectT.mInsideBuyableT != null)
				{
					buyableT.mPassiveEffectsT.insertElementAt(effectT, effectT.mInsideIndex);
					currValue += desiredValueDif * effectT.mValPart / valPartTotal;
				}
				else
				{
					if (effectT.mInsideAbilityT == null)
					{
						int x = 5;
					}
					effectT.mInsideAbilityT.mEffectsT.insertElementAt(effectT, effectT.mInsideIndex);
					if (effectT.mInsideAbilityT.mValPart != 0)
						currValue += abilityValueToSplit * effectT.mValPart / valPartEffectTotal;
					else
						currValue += desiredValueDif * effectT.mValPart / valPartTotal;
				}
				regularChangeables.addAll(effectT.getChangeablesForBalance());
			}

			// The last target is pinned to the requested value so rounding across the split cannot
			// leave the total off.
			if (i == valPartObjectCount - 1)
				currValue = valueToBalanceTo;

			if (doBalance)
			{
				// mChangeables is swapped for only the changeables of the object just inserted, so
				// earlier objects keep their balanced floats. The old vector is restored after the
				// loop.
				buyableT.mChangeables = regularChangeables;
				if (buyableT.mChangeables.size() > 0)
					success = balanceGameModItem(buyableT, currValue);
				if (!success)
					break;
			}
		}

		// After a failed balance, the objects not yet processed still have to be put back, or the
		// buyable would be left missing parts.
		while (valPartObjectVec.size() > 0)
		{
			GameModItem objectToStickIn = valPartObjectVec.get(valPartObjectVec.size() - 1);
			valPartObjectVec.remove(valPartObjectVec.size() - 1);

			AbilityT abilityT = castToAbilityT(objectToStickIn);
			EffectT effectT = castToEffectT(objectToStickIn);

			if (abilityT != null)
				buyableT.mAbilityT = abilityT;
			else
			{
				if (effectT.mInsideBuyableT != null)
					buyableT.mPassiveEffectsT.insertElementAt(effectT, effectT.mInsideIndex);
				else
					effectT.mInsideAbilityT.mEffectsT.insertElementAt(effectT, effectT.mInsideIndex);
			}
		}

		buyableT.mChangeables = oldChangeables;

		return success;
	}

	public static boolean balanceGameModItem(GameModItem gameModItem, double valueToBalanceTo)
	{
		return balanceGameModItem(gameModItem, valueToBalanceTo, false);
	}

	public static boolean balanceGameModItem(GameModItem gameModItem, double valueToBalanceTo, boolean softness)
	{
		double startValue;

		if (softness)
			startValue = calcGameModItemSoftness(gameModItem);
		else
			startValue = calcGameModItemValue(gameModItem);

		double startMult = 1;

		double multTooLow = -1;
		double valueAtLowMult = -1;
		double multTooHigh = -1;
		double valueAtHighMult = -1;

		if (startValue < valueToBalanceTo)
		{
			multTooLow = 1;
			valueAtLowMult = startValue;
		}
		else
		{
			multTooHigh = 1;
			valueAtHighMult = startValue;
		}

		Vector<GameModItem.Changeable> changeables;

		if (softness)
			changeables = gameModItem.getChangeablesForDefPass();
		else
			changeables = gameModItem.getChangeablesForBalance();

		if (changeables.size() <= 0)
			return false;

		boolean[] changeablesPositive = new boolean[changeables.size()];

		float[] startVal = new float[changeables.size()];

		if (gameModItem.mIncreaseTogether)
		{
			double multValueThing;

			for (int i = 0; i < changeables.size(); i++)
			{
				GameModItem.Changeable currChangeable = changeables.get(i);
				startVal[i] = currChangeable.mGameModItem.mFloats[currChangeable.mFloatIndex];
				// Doubling a float and checking whether the value rises decides its direction.
				// With mIncreaseTogether one probe on all floats sets the direction for every
				// changeable.
				currChangeable.mGameModItem.mFloats[currChangeable.mFloatIndex] *= 2;
			}

			if (softness)
				multValueThing = calcGameModItemSoftness(gameModItem);
			else
				multValueThing = calcGameModItemValue(gameModItem);

			// In softness mode no changeable is marked positive, so every float is divided by the
			// multiplier.
			if (multValueThing >= startValue && !softness)
				for (int i = 0; i < changeables.size(); i++)
					changeablesPositive[i] = true;

			for (int i = 0; i < changeables.size(); i++)
			{
				GameModItem.Changeable currChangeable = changeables.get(i);
				currChangeable.mGameModItem.mFloats[currChangeable.mFloatIndex] = startVal[i];
			}
		}
		else
			for (int i = 0; i < changeables.size(); i++)
			{
				GameModItem.Changeable currChangeable = changeables.get(i);
				startVal[i] = currChangeable.mGameModItem.mFloats[currChangeable.mFloatIndex];
				currChangeable.mGameModItem.mFloats[currChangeable.mFloatIndex] *= 2;

				double multValueThing;

				if (softness)
					multValueThing = calcGameModItemSoftness(gameModItem);
				else
					multValueThing = calcGameModItemValue(gameModItem);

				if (multValueThing >= startValue && !softness)
					changeablesPositive[i] = true;

				currChangeable.mGameModItem.mFloats[currChangeable.mFloatIndex] = startVal[i];
			}

		double m = startMult;
		double currValue = 0;

		// At mult 1 the start value already lies on one side of the target, so only the other
		// bracket has to be searched.
		if (multTooLow == -1)
		{
			m = .5;

			while (true)
			{
				currValue = balanceGameModItemTry(gameModItem, changeablesPositive, m, softness);

				if (currValue < valueToBalanceTo)
				{
					multTooLow = m;
					valueAtLowMult = currValue;
					break;
				}

				// Squaring walks 0.5, 0.25, 0.0625, and so on. The search gives up once it passes
				// 1 / mBalanceAttemptMaxMult.
				m *= m;

				if (m < 1.0 / Q.gs.mBalanceAttemptMaxMult)
				{
					return false;
				}
			}
		}

		if (multTooHigh == -1)
		{
			m = 2;
			while (true)
			{
				currValue = balanceGameModItemTry(gameModItem, changeablesPositive, m, softness);

				if (currValue > valueToBalanceTo)
				{
					multTooHigh = m;
					valueAtHighMult = currValue;
					break;
				}

				// 2, 4, 16, 256 and so on, bounded by mBalanceAttemptMaxMult.
				m *= m;

				if (m > Q.gs.mBalanceAttemptMaxMult)
				{
					return false;
				}
			}
		}

		// interpolate between the low and high multipliers until the value is close enough
		while (true)
		{
			// Linear interpolation of the multiplier between the two brackets. Example: mult 1
			// gives 80 and mult 2 gives 120; for a target of 100, m = (1*20 + 2*20) / 40 = 1.5.
			m = (multTooLow * (valueAtHighMult - valueToBalanceTo) + multTooHigh * (valueToBalanceTo - valueAtLowMult)) / (valueAtHighMult - valueAtLowMult);
			currValue = balanceGameModItemTry(gameModItem, changeablesPositive, m, softness);

			double valueDif = currValue - valueToBalanceTo;
			if (valueDif < 0)
				valueDif = -valueDif;
			// Closeness is relative to the target value.
			if (valueDif / valueToBalanceTo < Q.gs.mBalanceCloseEnough)
			{
				balanceGameModItemDo(gameModItem, changeablesPositive, m, softness);
				return true;
			}

			// The brackets have converged without meeting the tolerance. The best multiplier is
			// applied anyway and the miss is logged, so mTempLogPS must be set by then.
			if ((multTooHigh - multTooLow) / multTooHigh < Q.gs.mBalanceMultsTooClose)
			{
				balanceGameModItemDo(gameModItem, changeablesPositive, m, softness);
				mTempLogPS.println("        Balance couldn't get close enough: " + valueDif / valueToBalanceTo);
				return true;
			}

			if (currValue < valueToBalanceTo)
			{
				valueAtLowMult = currValue;
				multTooLow = m;
			}
			else
			{
				valueAtHighMult = currValue;
				multTooHigh = m;
			}
		}
	}

	/**
	 * Applies mult, measures, then restores the exact saved floats. changeablesPositive must line
	 * up with the vector from the same getter for the same softness flag.
	 */
	public static double balanceGameModItemTry(GameModItem gameModItem, boolean[] changeablesPositive, double mult, boolean softness)
	{
		Vector<GameModItem.Changeable> changeables;

		if (softness)
			changeables = gameModItem.getChangeablesForDefPass();
		else
			changeables = gameModItem.getChangeablesForBalance();

		float[] startVal = new float[changeables.size()];
		for (int i = 0; i < changeables.size(); i++)
		{
			GameModItem.Changeable currChangeable = changeables.get(i);
			startVal[i] = currChangeable.mGameModItem.mFloats[currChangeable.mFloatIndex];
			if (changeablesPositive[i])
				currChangeable.mGameModItem.mFloats[currChangeable.mFloatIndex] *= mult;
			else
				currChangeable.mGameModItem.mFloats[currChangeable.mFloatIndex] /= mult;
		}

		double ret;

		if (softness)
			ret = calcGameModItemSoftness(gameModItem);
		else
			ret = calcGameModItemValue(gameModItem);

		for (int i = 0; i < changeables.size(); i++)
		{
			GameModItem.Changeable currChangeable = changeables.get(i);
			currChangeable.mGameModItem.mFloats[currChangeable.mFloatIndex] = startVal[i];
		}

		return ret;
	}

	/**
	 * Commits mult permanently; nothing is restored.
	 */
	public static void balanceGameModItemDo(GameModItem gameModItem, boolean[] changeablesPositive, double mult, boolean softness)
	{
		Vector<GameModItem.Changeable> changeables;

		if (softness)
			changeables = gameModItem.getChangeablesForDefPass();
		else
			changeables = gameModItem.getChangeablesForBalance();

		for (int i = 0; i < changeables.size(); i++)
		{
			GameModItem.Changeable currChangeable = changeables.get(i);
			if (changeablesPositive[i])
				currChangeable.mGameModItem.mFloats[currChangeable.mFloatIndex] *= mult;
			else
				currChangeable.mGameModItem.mFloats[currChangeable.mFloatIndex] /= mult;
		}
	}

	/**
	 * Returns -1 for anything that is not a MonsterType. The result is divided by the default
	 * softness, so a monster matching the defaults gives 1.
	 */
	public static double calcGameModItemSoftness(GameModItem gameModItem)
	{
		try
		{
			MonsterType monster = (MonsterType) gameModItem;
			monster.updateStats();

			double defPassValuePerHealth = Q.gm.mDefaultSoftnessTotalValue / Q.gm.mDefaultSoftnessDefPassValue;
			double defaultRelativeSoftness = getRelSoftness(Q.gm.mDefaultSoftnessTotalValue, defPassValuePerHealth, 1, 1);

			double[] value = calcMonsterValue(monster, 1, true, true, false);
			double startingValuePerHealth = monster.mFloats[0] / value[2];
			double relativeSoftness = getRelSoftness(monster.mFloats[0], startingValuePerHealth, 1, 1);

			relativeSoftness /= defaultRelativeSoftness;

			return relativeSoftness;
		}
		catch (ClassCastException e)
		{
			return -1;
		}
	}

	/**
	 * Any type other than MonsterType or BuyableT is valued at 0.
	 */
	public static double calcGameModItemValue(GameModItem gameModItem)
	{
		double[] mTempValuerValue = null;
		MonsterType tempMonster = null;
		try
		{
			tempMonster = (MonsterType) gameModItem;
		}
		catch (ClassCastException e)
		{
		}
		if (tempMonster != null)
		{
			tempMonster.updateStats();
			mTempValuerValue = calcMonsterValue(tempMonster, 1, true, true, false);
			return mTempValuerValue[0];
		}
		else
		{
			BuyableT buyableT = null;
			try
			{
				buyableT = (BuyableT) gameModItem;
			}
			catch (ClassCastException e)
			{
			}
			if (buyableT != null)
				return calcBuyableValue(buyableT, true);
		}
		System.out.println("called calcGameModItemValue on class of object that wasn't accounted for.");
		return 0;
	}

	/**
	 * Returns null instead of throwing when the item is not an EffectT.
	 */
	public static EffectT castToEffectT(GameModItem gameModItem)
	{
		EffectT ret = null;
		try
		{
			ret = (EffectT) gameModItem;
		}
		catch (Exception e)
		{
		}
		return ret;
	}

	/**
	 * Returns null instead of throwing when the item is not an AbilityT.
	 */
	public static AbilityT castToAbilityT(GameModItem gameModItem)
	{
		AbilityT ret = null;
		try
		{
			ret = (AbilityT) gameModItem;
		}
		catch (Exception e)
		{
		}
		return ret;
	}

	public static void debugOutTitle(String s1, String s2)
	{
		if (mDebugOutSomethingOnLine)
			System.out.println();
		System.out.print(s1 + ": " + s2);
		mDebugOutSomethingOnLine = true;
	}

	public static void debugOutNew()
	{
		if (mDebugOutSomethingOnLine)
		{
			System.out.println();
			System.out.print("  ");
			mDebugOutSomethingOnLine = false;
		}
	}

	public static void debugOutNewLine()
	{
		if (mDebugOutSomethingOnLine)
		{
			System.out.println();
			System.out.print("    ");
			mDebugOutSomethingOnLine = false;
		}
	}

	public static void debugOut(String debugText)
	{
		if (mDebugOutSomethingOnLine)
			System.out.print(" ");
		System.out.print(debugText);
		mDebugOutSomethingOnLine = true;
	}

	public static void debugOutNoSpace(String debugText)
	{
		System.out.print(debugText);
		mDebugOutSomethingOnLine = true;
	}

	public static void debugOut(String s, double f)
	{
		if (mDebugOutSomethingOnLine)
			System.out.print(" ");
		String str = Q.fourSigDigits(f);
		// NaN and infinities are printed as is rather than passed through fourSigDigits.
		if (Double.isNaN(f) || Double.isInfinite(f))
			str = "" + f;
		System.out.print(s + "(" + str + ")");
		mDebugOutSomethingOnLine = true;
	}

	public static void debugOutNoSpace(String s, double f)
	{
		String str = Q.fourSigDigits(f);
		if (Double.isNaN(f) || Double.isInfinite(f))
			str = "" + f;
		System.out.print(s + "(" + str + ")");
		mDebugOutSomethingOnLine = true;
	}

	/**
	 * Returns true when the two values differ by more than closeToZero allows.
	 */
	public static boolean debugTest(double value, double test)
	{
		if (Q.closeToZero(value - test))
			return false;
		else
			return true;
	}

}
