import java.io.PrintStream;
import java.util.Vector;

/**
 * Statics for balance algorithms, balance values, and value type.
 */
public class V {
	
	/** Normal def pass value per unit type. */
	public static double[] mTNormalDefPassValue = new double[4];
	/** Normal active value per unit type. */
	public static double[] mTNormalActiveValue = new double[4];
	
	/** Conversion of player HP to enemy HP, per faction. */
	public static double[] mFriendToEnemyHP = new double[2];
	
	/** Base multiplier applied to range adjustments, per faction. */
	public static double[] mRangeMultBaseAdjust = new double[2];
	
	public static void printAveragesEtc(PrintStream pn) {
		// Any exception ends the report silently at whatever point it reached.
		try {
		pn.print("\nRange Adjustments Player:");
			for(int i=1;i<15;++i) {
				double quali = ValuerAbility.rangeAdjustment(i,0,false,false);
				quali *= mRangeMultBaseAdjust[0];
				pn.print("\tR" + i + " " + Q.toHundredths(quali));
			}
			pn.print("\nRange Adjustments Enemy:");
			for(int i=1;i<15;++i) {
				double quali = ValuerAbility.rangeAdjustment(i,1,false,false);
				quali *= mRangeMultBaseAdjust[1];
				pn.print("\tR" + i + " " + Q.toHundredths(quali));
			}
			pn.print("\nRange Adjustments Actual Player:");
			for(int i=1;i<15;++i) {
				double quali = ValuerAbility.rangeAdjustment(i,0,false,true);
				
				pn.print("\tR" + i + " " + Q.toHundredths(quali));
			}
			pn.print("\nRange Adjustments Actual Enemy:");
			for(int i=1;i<15;++i) {
				double quali = ValuerAbility.rangeAdjustment(i,1,false,true);
				pn.print("\tR" + i + " " + Q.toHundredths(quali));
			}
			pn.print("\nRadius Targets");
			pn.print("\n  Hit Monstr Discri Normal:");
			for(int i=1;i<15;++i) {
				double numTargets = ValuerAbility.getNumTargets(i+3, i, 0, 0, 1, true, false, false, false, 1, 1, Q.gm.mNumTargetsLiveUnitsMult[0][1]);
				pn.print("\tR" + i + " " + Q.toHundredths(numTargets));
			}
			pn.print("\n  Hit Monstr Discri Surrnd:");
			for(int i=1;i<15;++i) {
				// These rows differ from the Normal rows only in the arguments passed. The row
				// labels name each variant.
				double numTargets = ValuerAbility.getNumTargets(0, i, 0, 0, 1, true, false, false, false, 1, 1, Q.gm.mNumTargetsLiveUnitsMult[0][1]);
				pn.print("\tR" + i + " " + Q.toHundredths(numTargets));
			}
			pn.print("\n  Hit Monstr Discri CnsCrp:");
			for(int i=1;i<15;++i) {
				double numTargets = ValuerAbility.getNumTargets(0, i, 0, 0, 1, true, false, true, false, 1, 1, Q.gm.mNumTargetsLiveUnitsMult[0][1]);
				pn.print("\tR" + i + " " + Q.toHundredths(numTargets));
			}
			pn.print("\n  Hit Monstr InDisc Normal:");
			for(int i=1;i<15;++i) {
				double numTargets = ValuerAbility.getNumTargets(i+3, i, 0, 0, 1, false, false, false, false, 1, 1, Q.gm.mNumTargetsLiveUnitsMult[0][1]);
				pn.print("\tR" + i + " " + Q.toHundredths(numTargets));
			}
			pn.print("\n  Hit Monstr InDisc ThWlls:");
			for(int i=1;i<15;++i) {
				double numTargets = ValuerAbility.getNumTargets(i+3, i, 0, 0, 1, false, true, false, false, 1, 1, Q.gm.mNumTargetsLiveUnitsMult[0][1]);
				pn.print("\tR" + i + " " + Q.toHundredths(numTargets));
			}
			
			pn.print("\n  Hit Heroes Discri Normal:");
			for(int i=1;i<15;++i) {
				// Hero rows swap the two faction arguments and use the [1][0] live-units
				// multiplier, where monster rows use [0][1].
				double numTargets = ValuerAbility.getNumTargets(i+3, i, 0, 1, 0, true, false, false, false, 1, 1, Q.gm.mNumTargetsLiveUnitsMult[1][0]);
				pn.print("\tR" + i + " " + Q.toHundredths(numTargets));
			}
			pn.print("\n  Hit Heroes Discri CnsCrp:");
			for(int i=1;i<15;++i) {
				double numTargets = ValuerAbility.getNumTargets(i+3, i, 0, 1, 0, true, false, true, false, 1, 1, Q.gm.mNumTargetsLiveUnitsMult[1][0]);
				pn.print("\tR" + i + " " + Q.toHundredths(numTargets));
			}
			pn.print("\n  Hit Heroes InDisc Normal:");
			for(int i=1;i<15;++i) {
				double numTargets = ValuerAbility.getNumTargets(i+3, i, 0, 1, 0, false, false, false, false, 1, 1, Q.gm.mNumTargetsLiveUnitsMult[1][0]);
				pn.print("\tR" + i + " " + Q.toHundredths(numTargets));
			}

			pn.print("\nChain Targets:");
			pn.print("\n  Hit Monstr Discri Normal:");
			for(int i=1;i<15;++i) {
				double numTargets = ValuerAbility.getNumTargets(i+3, 0, i, 0, 1, true, false, false, false, 1, 1, Q.gm.mNumTargetsLiveUnitsMult[0][1]);
				pn.print("\tR" + i + " " + Q.toHundredths(numTargets));
			}
			pn.print("\n  Hit Heroes Discri Normal:");
			for(int i=1;i<15;++i) {
				double numTargets = ValuerAbility.getNumTargets(i+3, 0, i, 1, 0, true, false, false, false, 1, 1, Q.gm.mNumTargetsLiveUnitsMult[1][0]);
				pn.print("\tR" + i + " " + Q.toHundredths(numTargets));
			}
			pn.print("\n\nNormal Live Units: " + normalLiveUnits(0) + ", " + normalLiveUnits(1));
			pn.print("\nTeleport Partial Use:");
			// Runs up to the integer average of map width and height. For example, 40 and 25 give
			// 32 entries.
			for(int i=1;i<=(Q.gm.mMapWidth + Q.gm.mMapHeight)/2;++i) {
				pn.print("  " + i + "/" + Q.toHundredths(teleportPartialUse(i)));
			}
			pn.println("\nNormal Stats:\n  Normal Life Expectancy: " + normalLifeExpectancy(0) + ", "
					+ normalLifeExpectancy(1) + "\n  Calced Normal Life Expectancy: " + normalLifeExpectancyActual(0)
					+ ", " + normalLifeExpectancyActual(1) + "\n  FriendToEnemyHP: " + 1.0 * mFriendToEnemyHP[0] + ", "
					+ 1.0 * mFriendToEnemyHP[1] + "\n  1 Player HP = " + Q.toHundredths(mFriendToEnemyHP[0])
					+ " Enemy HP");
			pn.println("Delay Mults:");
			pn.print("  Player:");
			for(int t=1;t<31;++t) {
				pn.print("   T" + t + " " + Q.toHundredths(delayMult(t, 0)));
			}
			pn.print("\n  Enemy:");
			for(int t=1;t<31;++t) {
				pn.print("   T" + t + " " + Q.toHundredths(delayMult(t, 1)));
			}
			pn.print("\n  Player Over Time:");
			for(int t=1;t<31;++t) {
				pn.print("   T" + t + " " + Q.toHundredths(delayMultOverTime(t, 0)));
			}
			pn.print("\n  Enemy Over Time:");
			for(int t=1;t<31;++t) {
				pn.print("   T" + t + " " + Q.toHundredths(delayMultOverTime(t, 1)));
			}
			pn.println("\nCommonness In Buyable Categories:");
			for(BuyableType b : Q.gm.mBuyableTypes) {
				// Commonness is summed per category. Buyables with no category are left out.
				float[] totalCommon = new float[b.mBuyableCats.size()];
				for(BuyableT buyableT : b.mBuyablesT) {
					if(buyableT.mBuyableCat!=null) {
						// A category missing from mBuyableCats gives -1, which throws and ends the
						// report through the catch above.
						int catIndex = b.mBuyableCats.indexOf(buyableT.mBuyableCat);
						totalCommon[catIndex] += buyableT.mCommonness;
					}
				}
				for(int i=0;i<b.mBuyableCats.size();i++) {
					BuyableCat buyableCat = b.mBuyableCats.get(i);
					pn.println("  " + buyableCat.mName + " Total Commonness: " + totalCommon[i]);
				}
			}
		}
		catch(Exception e) {
		}
		
	}
	
	
	/**
	 * Values every monster, then the hero normal config, then hero armors, then buyable effects
	 * and abilities. Both faction indices are valued at each step.
	 */
	public static void useValuerForInit() {
		final boolean existing = false;
		for(MonsterType monsterType : Q.gm.mMonsterTypes) {
			// Stats are refreshed before valuing so the calculations see current values.
			monsterType.updateStats();
			calcMonsterValue(monsterType, 0,false, true, false);
			calcMonsterValue(monsterType, 1,false, true, false);
			// Resource values are updated for faction 1 only, after both faction values have been
			// calculated.
			updateMonsterResourceValues(monsterType, 1);
			for(EffectT effectT : monsterType.mPassiveEffectsT) {
				// The four calls cover every pairing of the two 0/1 arguments.
				ValuerEffect.calcEffectValue(effectT, 0, 0, false, true, existing, false, monsterType.mStartHP, 0, monsterType, null, null);
				ValuerEffect.calcEffectValue(effectT, 0, 1, false, true, existing, false, monsterType.mStartHP, 0, monsterType, null, null);
				ValuerEffect.calcEffectValue(effectT, 1, 0, false, true, existing, false, monsterType.mStartHP, 0, monsterType, null, null);
				ValuerEffect.calcEffectValue(effectT, 1, 1, false, true, existing, false, monsterType.mStartHP, 0, monsterType, null, null);
				// The pretend effect is valued with exactly the same arguments as its effect.
				if(effectT.mPretendEffectT!=null) {
					EffectT pretEffectT =  effectT.mPretendEffectT;
					ValuerEffect.calcEffectValue(pretEffectT, 0, 0, false, true, existing, false, monsterType.mStartHP, 0, monsterType, null, null);
					ValuerEffect.calcEffectValue(pretEffectT, 0, 1, false, true, existing, false, monsterType.mStartHP, 0, monsterType, null, null);
					ValuerEffect.calcEffectValue(pretEffectT, 1, 0, false, true, existing, false, monsterType.mStartHP, 0, monsterType, null, null);
					ValuerEffect.calcEffectValue(pretEffectT, 1, 1, false, true, existing, false, monsterType.mStartHP, 0, monsterType, null, null);
				}
			}
			for(AbilityT ability : monsterType.mAbilitiesT) {
				ValuerAbility.calcAbilityValue(ability, 0, false, monsterType, null, null);
				ValuerAbility.calcAbilityValue(ability, 1, false, monsterType, null, null);
			}
		}
		
		findHeroNormalConfig(Q.gs.mDoBalanceBuyableAverageTemps); 
		
		for(HeroArmorT heroArmorT : Q.gm.mHeroArmorsT) {
			calcHeroArmorStats(heroArmorT);
		}
		for(BuyableType b : Q.gm.mBuyableTypes) {
			for(BuyableT buyableT : b.mBuyablesT) {
				for(EffectT effectT : buyableT.mPassiveEffectsT) {
					ValuerEffect.calcEffectValue(effectT, 0, 0, false, true, existing, false, 0.0, 0, null,buyableT.mHeroArmorT, null);
					ValuerEffect.calcEffectValue(effectT, 0, 1, false, true, existing, false, 0.0, 0, null,buyableT.mHeroArmorT, null);
					ValuerEffect.calcEffectValue(effectT, 1, 0, false, true, existing, false, 0.0, 0, null,buyableT.mHeroArmorT, null);
					ValuerEffect.calcEffectValue(effectT, 1, 1, false, true, existing, false, 0.0, 0, null,buyableT.mHeroArmorT, null);
					if(effectT.mPretendEffectT!=null) {
						EffectT pretEffectT = effectT.mPretendEffectT;
						ValuerEffect.calcEffectValue(pretEffectT, 0, 0, false, true, existing, false, 0.0, 0, null,buyableT.mHeroArmorT, null);
						ValuerEffect.calcEffectValue(pretEffectT, 0, 1, false, true, existing, false, 0.0, 0, null,buyableT.mHeroArmorT, null);
						ValuerEffect.calcEffectValue(pretEffectT, 1, 0, false, true, existing, false, 0.0, 0, null,buyableT.mHeroArmorT, null);
						ValuerEffect.calcEffectValue(pretEffectT, 1, 1, false, true, existing, false, 0.0, 0, null,buyableT.mHeroArmorT, null);
					}
				}
				if(buyableT.mAbilityT!=null) {
					ValuerAbility.calcAbilityValue( buyableT.mAbilityT, 0, false, null,buyableT.mHeroArmorT,  null);
					ValuerAbility.calcAbilityValue( buyableT.mAbilityT, 1, false, null,buyableT.mHeroArmorT, null);
				}
			}
		}
	}
	
	

	/**
	 * True only while a single debug valuation runs; each site sets it just before the call and
	 * clears it just after.
	 */
	public static boolean mDebugOutOn;
	
	public static void maybeOutputDebug() {
		for(BuyableType b : Q.gm.mBuyableTypes) {
			for(BuyableT buyableT : b.mBuyablesT) {
				maybeOutputDebugForBuyable(buyableT);
			}
		}
		for(MonsterType m : Q.gm.mMonsterTypes) {
			maybeOutputDebugForMonster(m);
		}
	}
	
	public static void maybeOutputDebugForBuyable(BuyableT buyableT) {
		for(String buyableNameCheck : Q.gs.mDebugBuyableNames) {
			// Matches on either the visible or the unique name. A name listed twice triggers two
			// debug runs.
			if(buyableT.mVisibleName.equals(buyableNameCheck) || buyableT.mUniqueName.equals(buyableNameCheck)) { 
				mDebugOutOn = true;
				calcBuyableValue(buyableT, true);
				mDebugOutOn = false;
			}
		}
		if(buyableT.mAbilityT!=null) {
			for(String abilityNameCheck : Q.gs.mDebugAbilityNames) {
				if(buyableT.mAbilityT.mName.equals(abilityNameCheck)) {
					mDebugOutOn = true;
					ValuerAbility.calcAbilityValue(buyableT.mAbilityT, 0, true, null, buyableT.mHeroArmorT, null);
					mDebugOutOn = false;
				}
			}
		}
	}
	
	public static void maybeOutputDebugForMonster(MonsterType monsterType) {
		
		for(String mName : Q.gs.mDebugMonsterNames) {
			if(monsterType.mName.equals(mName)){
				mDebugOutOn = true;
				// Debug output for a monster uses faction 1, while its abilities below use faction
				// 0.
				calcMonsterValue(monsterType, 1,true, false, false);
				mDebugOutOn = false;
			}
		}
		for(AbilityT abilityT : monsterType.mAbilitiesT) {
			for(String aName : Q.gs.mDebugAbilityNames) {
				// Abilities without a name never match a debug name.
				if(abilityT.mName!=null && abilityT.mName.equals(aName)){
					mDebugOutOn = true;
					ValuerAbility.calcAbilityValue(abilityT, 0,true, monsterType, null, null);
					mDebugOutOn = false;
				}
			}
		}
	}
	
	/**
	 * Recalculates the normals and returns the square root of the ratio of
	 * enemy base softness to player base softness.
	 */
	public static double getMonsterHPMult() {
		// Both calls refill the mTNormal arrays that are read below, so these values are current
		// for this call.
		calcEnemyNormals();
		calcPlayerNormals();
		// Player softness scales the active value by the player skill multiplier and reads slot 2,
		// while the monster side reads slot 1. A zero def pass value gives Infinity or NaN here
		// rather than an exception.
		double playerDefPassSoftness = (mTNormalActiveValue[2]*Q.gm.mNormalPlayerSkillMult) / mTNormalDefPassValue[2];
		double monsterDefPassSoftness = mTNormalActiveValue[1] / mTNormalDefPassValue[1];
		// Square root of the ratio. For example, monster softness 4 against player softness 1
		// gives a multiplier of 2.
		double value = Math.sqrt(monsterDefPassSoftness/playerDefPassSoftness);
		return value;
	}
	
	/**
	 * calls balance functions if anything is set to auto balance.
	 * outputs the changed mod, and reverts monsters, buyables, heroArmors
	 * 
	 */
	public static void maybeOutputAutoBalance() {
		// With no auto-balance option set, nothing is balanced or written.
		if( ! (Q.gs.mOutputAutoBalanceMonsters || Q.gs.mOutputAutoBalanceBuyables || Q.gs.mOutputAutoBalanceHeroArmors)) {
			return;
		}
		Vector<GameModItem.Changeable> changeables = new  Vector<GameModItem.Changeable>();
		
		if(Q.gs.mOutputAutoBalanceMonsters) {		
			double multHP = 1;
			if(Q.gs.mDoFriendToEnemyHPAdjust && Q.gs.mDoBalance) {
				multHP = getMonsterHPMult();
				Q.gm.mDefaultSoftnessTotalValue *= multHP;
				// mNewValue is set before the field is restored further down, so the written mod
				// carries the scaled value.
				Q.gm.mDefaultSoftnessTotalValueChangeable.mNewValue = (float)Q.gm.mDefaultSoftnessTotalValue;
				Q.gm.mDefaultSoftnessDefPassValue *= multHP;
				Q.gm.mDefaultSoftnessDefPassValueChangeable.mNewValue = (float)Q.gm.mDefaultSoftnessDefPassValue;
				changeables.add(Q.gm.mDefaultSoftnessTotalValueChangeable);
				changeables.add(Q.gm.mDefaultSoftnessDefPassValueChangeable);
			}
			for(MonsterType m: Q.gm.mMonsterTypes) {
				if(Q.gs.mMonsterValueMult!=1) {
					m.mFloats[0]*=Q.gs.mMonsterValueMult;
					m.updateAdjustedValue();
				}
				// Exact comparison. When the HP adjust is off, multHP stays exactly 1 and monsters
				// keep their def pass floats.
				if(multHP!=1) {
					m.mFloats[0]*=multHP;
					m.updateAdjustedValue();
					Vector<GameModItem.Changeable> changeables2 = m.getChangeablesForDefPass();
					for(GameModItem.Changeable changeable : changeables2) {
						// Each def pass changeable is scaled by the same factor as mFloats[0].
						changeable.mGameModItem.mFloats[changeable.mFloatIndex]*=multHP;
					}
				}
				// Balances toward mFloats[0] after both multipliers have been applied to it.
				balanceMonsterType(m, m.mFloats[0]);
				changeables.addAll( m.mChangeables);
			}
			if(multHP!=1) {
				// The in-memory softness totals return to their originals once every monster is
				// balanced. The changeables still hold the scaled values for output.
				Q.gm.mDefaultSoftnessTotalValue = Q.gm.mDefaultSoftnessTotalValueChangeable.mOriginalValue;
				Q.gm.mDefaultSoftnessDefPassValue = Q.gm.mDefaultSoftnessDefPassValueChangeable.mOriginalValue;
			}
		}
			
		if(Q.gs.mOutputAutoBalanceBuyables) {				
			for(int bti = 0;bti<Q.gm.mBuyableTypes.size();bti++) {
				BuyableType b = Q.gm.mBuyableTypes.get(bti);
				// Hero armor types are skipped here and balanced in the hero armor loop below.
				if(!b.mIsHeroArmor) {
					for(BuyableT bt : b.mBuyablesT) {	
						// The target is looked up by position in mBuyableTypes, so
						// mBuyableTargetValues must follow the same order.
						double targetValue = Q.gm.mBuyableTargetValues[bti];
						balanceBuyable(bt, targetValue);
						changeables.addAll( bt.mChangeables);
					}
				}
			}
		}

		if(Q.gs.mOutputAutoBalanceHeroArmors) {

			for(HeroArmorT heroArmorT : Q.gm.mHeroArmorsT) {
				// Hero armors look up their target through their own type's mIndex.
				double targetValue = Q.gm.mBuyableTargetValues[heroArmorT.mBuyableType.mIndex];
				balanceBuyable(heroArmorT, targetValue);
				changeables.addAll( heroArmorT.mChangeables);
			}	
		}
		// Output is written while the balanced values are in place. The reverts below then restore
		// the originals so later code sees the unbalanced mod.
		Q.gm.outputChangedMod(changeables);
		// Revert the balanced items to their original values.
		if(Q.gs.mOutputAutoBalanceMonsters) {
			for(MonsterType m: Q.gm.mMonsterTypes) {
				m.revertGameModItem();
			}
		}
			
		if(Q.gs.mOutputAutoBalanceBuyables) {			
			for(int bti = 0;bti<Q.gm.mBuyableTypes.size();bti++) {
				BuyableType b = Q.gm.mBuyableTypes.get(bti);
				for(BuyableT bt : b.mBuyablesT) {	
					bt.revertGameModItem();
				}
			}
		}

		if(Q.gs.mOutputAutoBalanceHeroArmors) {

			for(HeroArmorT heroArmorT : Q.gm.mHeroArmorsT) {
				heroArmorT.revertGameModItem();
			}	
		}
	}
}
