/*
 * Static helpers that estimate how effects change resources, portions, start values and
 * resource reductions for the affected faction.
 */
/*
 * Facilitates valuing spells and other effects
 */
@SuppressWarnings( "boxing" )
public class ValuerEffect {

    /**
     * Prints the header that opens each case's trace: a title naming calcEffectValue with the
     * template's long description, then the friend and affected faction indexes. Every case of the
     * main switch calls it first, and only when tracing was on at entry, so each trace begins with
     * which effect and which pair of factions is being valued.
     */
    public static void calcEffectValueDebugOutIntro(EffectT pEffectT, int pFriendFaction, int pAffectedFaction) {
        V.debugOutTitle("calcEffectValue", pEffectT.getLongDescription().mString);
        V.debugOutNew();
        V.debugOut("friendFaction", pFriendFaction);
        V.debugOut("affectedFaction", pAffectedFaction);
    }

    /**
     * Overload for valuing a bare template. It forwards a null Effect, so the main method reads
     * its numbers from pEffectT.mFloats, checks and may fill the template caches, and cannot use
     * the hero-in-town branch, which needs an instance to look up.
     */
    public static double[] calcEffectValue(
                                    EffectT pEffectT,
                                    int pFriendFaction,
                                    int pAffectedFaction,
                                    boolean pRecalculate,
                                    boolean pPassive,
                                    boolean pIgnoreResources,
                                    boolean pCompareToActive,
                                    double pPassiveStartHP,
                                    double pEffectTime,
                                    MonsterType pPassivesMonster,
                                    HeroArmorT pPassivesHeroArmorT,
                                    HeroInTown pPassivesHeroInTown) {
        return calcEffectValue(pEffectT, null,
                                pFriendFaction, pAffectedFaction, pRecalculate, pPassive, pIgnoreResources,
                                pCompareToActive, pPassiveStartHP, pEffectTime,
                                pPassivesMonster, pPassivesHeroArmorT, pPassivesHeroInTown);
    }

    /**
     * Overload for a live instance. The template comes from pEffect.mEffectTemplate, so pEffect
     * must not be null. Because the forwarded Effect is non-null, the main method may return the
     * instance's cached arrays but never stores a new result, since storing requires a null
     * Effect.
     */
    public static double[] calcEffectValue(
            Effect pEffect,
            int pFriendFaction,
            int pAffectedFaction,
            boolean pRecalculate,
            boolean pPassive,
            boolean pIgnoreResources,
            boolean pCompareToActive,
            double pPassiveStartHP,
            double pEffectTime,
            MonsterType pPassivesMonster,
            HeroArmorT pPassivesHeroArmorT,
            HeroInTown pPassivesHeroInTown) {
        return calcEffectValue(pEffect.mEffectTemplate, pEffect,
                pFriendFaction, pAffectedFaction, pRecalculate, pPassive, pIgnoreResources,
                pCompareToActive, pPassiveStartHP, pEffectTime,
                pPassivesMonster, pPassivesHeroArmorT, pPassivesHeroInTown);
    }

    /**
     * Scores one effect for pFriendFaction landing on pAffectedFaction and returns a 22-slot
     * array. Slots 0 and 3 hold the total, 1 the converted value (never negative), 2 the
     * defensive-pass value, 4 offence, 5 defence, 15 and 16 heal and damage portions, 17 whether
     * used on allies, 20 and 21 damage and heal amounts; other slots stay 0. Flow: cache check,
     * holder re-valuation for passives, sub-effect pre-valuation, a switch on mEffectType, element
     * usage, the either-value split, optional comparison to active value, then division by
     * mEffectPowMult.
     */
    public static double[] calcEffectValue(
            EffectT pEffectT, Effect pEffect,
            int pFriendFaction,
            int pAffectedFaction,
            boolean pRecalculate,
            boolean pPassive,
            boolean pIgnoreResources,
            boolean pCompareToActive,
            double pPassiveStartHP,
            double pEffectTime,
            MonsterType pPassivesMonster,
            HeroArmorT pPassivesHeroArmorT,
            HeroInTown pPassivesHeroInTown) {

        // check if already calculated
        if(pRecalculate == false
           && pPassivesHeroInTown == null
           && pIgnoreResources == false
           && pCompareToActive == false) {
            // A cached result is used only when recalculation, a hero holder, ignoring resources
            // and comparison to active value are all off, since each changes the numbers. An
            // instance's own arrays are checked instead of the template's when an instance is
            // given. The stored array itself is returned, not a copy, so a caller that edits it
            // edits the cache; calcSubEffectValue clones what it gets before scaling it.
            if(pEffect != null) {
                // Results computed with a monster or hero-armour holder are kept in
                // mInsideValuerValue, all others in mValuerValue, both indexed [friend][affected].
                // A null slot means not yet computed, and control falls through to the full
                // calculation below.
                if(pPassivesMonster == null
                   && pPassivesHeroArmorT == null) {
                    if(pEffect.mValuerValue[pFriendFaction][pAffectedFaction] != null) {
                        return pEffect.mValuerValue[pFriendFaction][pAffectedFaction];
                    }
                } else {
                    if(pEffect.mInsideValuerValue[pFriendFaction][pAffectedFaction] != null) {
                        return pEffect.mInsideValuerValue[pFriendFaction][pAffectedFaction];
                    }
                }
            } else {
                if(pPassivesMonster == null
                   && pPassivesHeroArmorT == null) {
                    if(pEffectT.mValuerValue[pFriendFaction][pAffectedFaction] != null) {
                        return pEffectT.mValuerValue[pFriendFaction][pAffectedFaction];
                    }
                } else {
                    if(pEffectT.mInsideValuerValue[pFriendFaction][pAffectedFaction] != null) {
                        return pEffectT.mInsideValuerValue[pFriendFaction][pAffectedFaction];
                    }
                }
            }
        } // otherwise continue and do the calculation
        // lDebug records whether tracing was on at entry. The method switches V.mDebugOutOn off
        // while it re-values a passive's holder, so the nested valuation prints nothing, then uses
        // lDebug both to switch it back on and to decide whether this call prints its own trace.
        boolean lDebug = false;
        if(V.mDebugOutOn) {
            lDebug = true;
        }
        // Factions are only ever 0 or 1 here: the opposite side is always formed as 1 minus an
        // index, and every per-faction array is read with these two values, so the arithmetic
        // holds only for that pair.
        int lOtherFaction = 1 - pAffectedFaction;
        // units of value for total effect
        double lOffValue = 0.0;
        double lDefValue = 0.0;
        double lEitherValue = 0.0;
        int lEitherValueFaction = pAffectedFaction;
        // When a case sets lIsDefPass, slot 2 of the result reports the defence value as it stands
        // before Q.gm.mDefValueMult is applied; otherwise slot 2 is 0.
        boolean lIsDefPass = false;
        // Heal and damage portions are fractions of the effect's value taken as healing or damage,
        // and the amounts are what an application heals or deals. After the switch the portions
        // scale row 0 of the element usage into rows 1 and 2, and all four go out in slots 15, 16,
        // 20 and 21.
        double lHealPortion = 0.0;
        double lDamagePortion = 0.0;
        double lHealAmount = 0.0;
        double lDamageAmount = 0.0;
        // Every full calculation replaces the template's element-usage table with a fresh one of
        // five rows by element count, with row 0 set to 1 for each element in
        // mTotalElementIndexes. This happens for instance valuations and recalculations too, so
        // the template holds the usage of its last full run; the cached returns above skip it.
        pEffectT.mElementUsage = new double[5][Q.gm.mElementNames.size()];
        for(int lE : pEffectT.mTotalElementIndexes) {
            pEffectT.mElementUsage[0][lE] = 1;
        }
        // Cases 19 to 21 sum their sub-effect's element usage here, weighted by the sub-effect's
        // total value, and then divide by that total. After the switch each cell of the template
        // table is raised to this value when it is larger.
        double[][] lSE_ElementUsage = new double[5][Q.gm.mElementNames.size()];

        // An instance's floats take precedence over the template's. Index 0 holds the amount and
        // index 1 the duration in seconds; cases read these two throughout, and some read further
        // indexes of an inside ability's floats.
        float[] lFloats;
        if(pEffect != null) {
            lFloats = pEffect.mFloats;
        } else {
            lFloats = pEffectT.mFloats;
        }
        // various numbers
        double lEffectTimeInRounds = lFloats[1] / Q.gm.mRoundTime;
        double lEffectivePassiveHP;
        // Effective HP of the affected unit: three quarters of Q.gm.mNormalHP for an active
        // effect, full normal HP for a passive one, or pPassiveStartHP when a passive call
        // supplies a nonzero value. With normal HP 100 that is 75, 100, or the given start HP. The
        // holder branches below may overwrite it again.
        lEffectivePassiveHP = Q.gm.mNormalHP[pAffectedFaction]
                * 3.0 / 4.0;
        if(pPassive) {
            lEffectivePassiveHP = Q.gm.mNormalHP[pAffectedFaction];
            if(pPassiveStartHP != 0) {
                lEffectivePassiveHP = pPassiveStartHP;
            }
        }
        // A zero pEffectTime means use the effect's own duration in rounds; if that is zero as
        // well, the clamp just below turns it into the maximum time.
        if(pEffectTime == 0) {
            pEffectTime = lEffectTimeInRounds;
        }
        // Life expectancy is scaled by the HP ratio and the maximum time is twice it: a normal
        // expectancy of 10 rounds at 75 of 100 HP gives 7.5 and a maximum of 15, so an effect
        // lasting 20 rounds, or an instant one, is valued over 15. These use the HP before any
        // holder override below, while the cases later use the overridden HP.
        double lLifeExpectancy = V.normalLifeExpectancy(pAffectedFaction)
                * lEffectivePassiveHP
                / Q.gm.mNormalHP[pAffectedFaction];
        double lMaxEffectTime = 2.0 * lLifeExpectancy;
        if(pEffectTime == 0
           || pEffectTime > lMaxEffectTime) {
            pEffectTime = lMaxEffectTime;
        }
        // Full lifetime ignores the three-quarter default and follows only pPassiveStartHP, so for
        // a non-passive call it equals the normal expectancy. The shield case and the taken branch
        // of case 17 measure against it rather than lLifeExpectancy.
        double lFullLifetime = V.normalLifeExpectancy(pAffectedFaction);
        if(pPassiveStartHP != 0) {
            lFullLifetime = (V.normalLifeExpectancy(pAffectedFaction)
                    * pPassiveStartHP
                    / Q.gm.mNormalHP[pAffectedFaction]);
        }
        // variables
        double lAmount = lFloats[0];
        double lValue = 0;
        double lConvertedValue = 0.0;
        // Tracing is switched off here and switched back on after the holder branches, so the
        // nested monster or hero valuation prints nothing into this effect's trace.
        if(lDebug) {
            V.mDebugOutOn = false;
        }
        // for passive monster valuing values
        double[][] lMonsterPassivesElemUsage = null;
        double[] lMonsterPassivesValuerValue = null;
        float lMonsterPassiveMoveSpeed = (float) Q.gm.mNormalMoveSpeed[pAffectedFaction];
        double lEffectivePassiveMissingHP = 0.0;
        // For a monster holder, the passive being valued is traced back to the effect the monster
        // owns: from a pretend template to the one it pretends from, up to a sub-effect's parent,
        // and from pretend once more. Its index in mPassiveEffectsT, and its enclosing ability's
        // index in mAbilitiesT, go to V.calcMonsterValue as the last two arguments, which
        // calcSubEffectValue names skipPassiveIndex and skipAbilityIndex; indexOf gives -1 when
        // absent.
        if(pPassivesMonster != null) {
            // The monster's current element usage and valuer slot are saved first because
            // V.calcMonsterValue overwrites both fields; after the call the fresh arrays are taken
            // as this passive's holder data and the saved ones are put back, so the monster's
            // stored state ends as it was.
            double[][] lM_MonsterPassivesElemUsage = pPassivesMonster.mElementUsage;
            double[] lM_MonsterPassivesValuerValue = pPassivesMonster.mValuerValue[pFriendFaction];
            // calc actual underlying passive ability, not pretended passive effect if applicable
            EffectT lRealPassiveEffectT = pEffectT;
            if(lRealPassiveEffectT.mPretendFromEffectT != null) {
                lRealPassiveEffectT = lRealPassiveEffectT.mPretendFromEffectT;
            }
            // and if this is a sub-effect, have to get actual parent
            if(lRealPassiveEffectT.mSuperEffectT != null) {
                lRealPassiveEffectT = pEffectT.mSuperEffectT;
            }
            if(lRealPassiveEffectT.mPretendFromEffectT != null) {
                lRealPassiveEffectT = lRealPassiveEffectT.mPretendFromEffectT;
            }
            int lRealPassiveEffectTArrayIndex = pPassivesMonster.mPassiveEffectsT.indexOf(lRealPassiveEffectT);
            int lRealPassiveAbilityTArrayIndex = -1;
            if(lRealPassiveEffectT.mInsideAbilityT != null) {
                lRealPassiveAbilityTArrayIndex = pPassivesMonster.mAbilitiesT.indexOf(lRealPassiveEffectT.mInsideAbilityT);
            }
            V.calcMonsterValue(pPassivesMonster, pFriendFaction, true, true, false, -1,
                    lRealPassiveEffectTArrayIndex, lRealPassiveAbilityTArrayIndex);
            lMonsterPassivesElemUsage = pPassivesMonster.mElementUsage;
            lMonsterPassivesValuerValue = pPassivesMonster.mValuerValue[pFriendFaction];
            // restore from above calc
            pPassivesMonster.mElementUsage = lM_MonsterPassivesElemUsage;
            pPassivesMonster.mValuerValue[pFriendFaction] = lM_MonsterPassivesValuerValue;
            // Holder values now override the generic ones: slot 2 of the holder's fresh valuer
            // array becomes the effective HP, the monster's move speed replaces the normal speed,
            // and missing HP is max HP minus start HP, which is 0 for an unhurt monster and gates
            // the missing-HP heal weighting later.
            lEffectivePassiveHP = lMonsterPassivesValuerValue[2];
            lMonsterPassiveMoveSpeed = pPassivesMonster.mMoveSpeed;
            lEffectivePassiveMissingHP = pPassivesMonster.mMaxHP - pPassivesMonster.mStartHP;
        } else if(pPassivesHeroArmorT != null) {
            lMonsterPassivesElemUsage = pPassivesHeroArmorT.mElementUsage;
            lMonsterPassivesValuerValue = pPassivesHeroArmorT.mValuerValue;
            lEffectivePassiveHP = lMonsterPassivesValuerValue[2];
            lMonsterPassiveMoveSpeed = pPassivesHeroArmorT.mMoveSpeed;
        } else if(pPassivesHeroInTown != null
                && pEffect != null) {
            double[][] lSaveElemUsage = pPassivesHeroInTown.mElementUsage;
            double[] lSaveValuerValue = pPassivesHeroInTown.mValuerValue;
            Effect lRealEffect = pEffect;
            if(lRealEffect.mPretendFromEffect != null) {
                lRealEffect = lRealEffect.mPretendFromEffect;
            }
            if(lRealEffect.mSuperEffect != null) {
                lRealEffect = pEffect.mSuperEffect;
            }
            if(lRealEffect.mPretendFromEffect != null) {
                lRealEffect = lRealEffect.mPretendFromEffect;
            }
            int lRealPassiveEffectArrayIndex = pPassivesHeroInTown.mPassiveEffects.indexOf(lRealEffect);
            int lRealAbilityArrayIndex = -1;
            if(lRealEffect.mInsideAbility != null) {
                lRealAbilityArrayIndex = pPassivesHeroInTown.mAbilities.indexOf(lRealEffect.mInsideAbility);
            }
            // The same save, recompute and restore pattern as the monster branch, using
            // V.calcHeroValue and the instance lists, so the hero's stored element usage and
            // valuer array are left as they were while this call keeps the recomputed ones.
            V.calcHeroValue(pPassivesHeroInTown, pFriendFaction, false, -1,
                    lRealPassiveEffectArrayIndex, lRealAbilityArrayIndex);
            lMonsterPassivesElemUsage = pPassivesHeroInTown.mElementUsage;
            lMonsterPassivesValuerValue = pPassivesHeroInTown.mValuerValue;
            // restore from above calc
            pPassivesHeroInTown.mElementUsage = lSaveElemUsage;
            pPassivesHeroInTown.mValuerValue = lSaveValuerValue;
            lEffectivePassiveHP = lMonsterPassivesValuerValue[2];
            lMonsterPassiveMoveSpeed = pPassivesHeroInTown.mMoveSpeed;
            lEffectivePassiveMissingHP = pPassivesHeroInTown.mMaxHP - pPassivesHeroInTown.mStartHP;
        }
        // Tracing is restored only if it was on at entry, so a caller that had it off keeps it
        // off.
        if(lDebug) {
            V.mDebugOutOn = true;
        }
        // Before the switch, the sub-effect template is valued for the friend faction against both
        // sides, and its pretend variant too, so their caches and element-usage tables are filled
        // before cases 19 to 21 read pEffectT.mSubEffectT.mElementUsage. These calls pass no
        // passive flag, no holders and pRecalculate as given; with it false, an already cached
        // sub-effect returns at once.
        if(pEffectT.mSubEffectT != null) {
            // make sure calculated
            EffectT lSubEffectT = pEffectT.mSubEffectT;
            calcEffectValue(lSubEffectT, pFriendFaction, pFriendFaction, pRecalculate, false, false, false, 0, 0, null, null, null);
            calcEffectValue(lSubEffectT, pFriendFaction, 1 - pFriendFaction, pRecalculate, false, false, false, 0, 0, null, null, null);
            if(lSubEffectT.mPretendEffectT != null) {
                EffectT lPretendSubEffectT = lSubEffectT.mPretendEffectT;
                calcEffectValue(lPretendSubEffectT, pFriendFaction, pFriendFaction, pRecalculate, false, false, false, 0, 0, null, null, null);
                calcEffectValue(lPretendSubEffectT, pFriendFaction, 1 - pFriendFaction, pRecalculate, false, false, false, 0, 0, null, null, null);
            }
        }
        // The same for a live sub-effect instance. These calls carry a non-null Effect, so they
        // store no result; unless the instance already has a cached array they run the full
        // calculation, which rebuilds the sub-effect template's element usage.
        if(pEffect != null
            && pEffect.mSubEffect != null) {
            Effect lSubEffect = pEffect.mSubEffect;
            calcEffectValue(lSubEffect, pFriendFaction, pFriendFaction, pRecalculate, false, false, false, 0, 0, null, null, null);
            calcEffectValue(lSubEffect, pFriendFaction, 1 - pFriendFaction, pRecalculate, false, false, false, 0, 0, null, null, null);
            if(lSubEffect.mPretendEffect != null) {
                Effect lPretendSubEffect = lSubEffect.mPretendEffect;
                calcEffectValue(lPretendSubEffect, pFriendFaction, pFriendFaction, pRecalculate, false, false, false, 0, 0, null, null, null);
                calcEffectValue(lPretendSubEffect, pFriendFaction, 1 - pFriendFaction, pRecalculate, false, false, false, 0, 0, null, null, null);
            }
        }

        // Dispatch on the effect type. Each case sets some of offence, defence and either value,
        // the converted value and the heal and damage figures. A type with no case falls to
        // default and leaves them all 0, which still passes through the element, split, compare
        // and scaling steps below.
        switch(pEffectT.mEffectType) {

        case 0: // instant damage / heal
        { // for braces, for local variables
            // Instant damage or heal: the value is the negated amount, so an amount of -20 gives
            // +20 and is booked as a heal with heal amount -20, while +20 gives -20 and is booked
            // as damage with damage amount 20. The value goes to defence when the friend faction
            // is affected and to offence otherwise.
            lValue = -lAmount;
            if(pAffectedFaction == pFriendFaction) {
                lDefValue = lValue;
            } else {
                lOffValue = lValue;
            }
            if(lValue > 0) {
                lHealPortion = 1;
                lHealAmount = lAmount;
            } else {
                lDamagePortion = 1;
                lDamageAmount = lAmount;
            }
            // The converted value weights defence by V.mFriendToEnemyHP for the friend faction so
            // both sides are in one unit; its sign is dropped near the end of the method.
            lConvertedValue = lOffValue + lDefValue * V.mFriendToEnemyHP[pFriendFaction];
            if(lDebug) {
                calcEffectValueDebugOutIntro(pEffectT, pFriendFaction, pAffectedFaction);
                V.debugOutNew();
                if(pAffectedFaction == pFriendFaction) {
                    V.debugOut("defValue", lDefValue);
                } else {
                    V.debugOut("offValue", lOffValue);
                }
                V.debugOut("= -amount", -lAmount);
            }
        }
            break;

        case 1: // over time heal
        case 2: // over time damage
        { // for braces, for local variables
            // Over-time damage is handled as negated healing, so from here lAmount is positive for
            // heals and negative for damage, and the heal or damage booking below reads this
            // adjusted sign.
            if(pEffectT.mEffectType == 2) {
                lAmount = -lAmount;
            }
            // The delay factor is computed on HP raised by Q.gm.mHealOverTimeEffectiveHPMult, and
            // the value is amount per round times rounds times that factor: 5 per round over 6
            // rounds with a factor of 0.8 gives 24.
            double lEffectiveAffectedHP = lEffectivePassiveHP * Q.gm.mHealOverTimeEffectiveHPMult[pAffectedFaction];
            lValue = lAmount * pEffectTime * V.delayMultOverTime(pEffectTime, pAffectedFaction, lEffectiveAffectedHP);
            double lPortionOfTimeStillAlive = 0.0;
            double lMultFromTargetHP = 1.0;
            // Only passive heals are weighted here. With missing HP, the share of the total heal
            // that fills it counts fully and the rest is weighted: missing 20 against a possible
            // 50 gives 0.4, so the value is multiplied by 0.4 + 0.6 × Q.gm.mHealLiveUnitsMult × HP
            // ratio. The share is capped at 1, so a small heal on a badly hurt holder counts
            // fully. An unhurt holder takes only the weighted factor.
            if(pPassive
               && lAmount > 0) {
                // HP ratio is the effective HP over normal HP, so a holder with 150 against a
                // normal 100 multiplies the weighted part by 1.5.
                lMultFromTargetHP = lEffectivePassiveHP / Q.gm.mNormalHP[pAffectedFaction];
                if(lEffectivePassiveMissingHP > 0) {
                    // get amount that can heal
                    double lTotalCanHeal = lAmount * pEffectTime
                            * V.probStillAliveOverTimeByHP(pEffectTime, pAffectedFaction, lEffectivePassiveHP);
                    lPortionOfTimeStillAlive = lEffectivePassiveMissingHP / lTotalCanHeal;
                    if(lPortionOfTimeStillAlive > 1.0) {
                        lPortionOfTimeStillAlive = 1.0;
                    }
                    lValue = lValue
                            * (lPortionOfTimeStillAlive
                                    + (1 - lPortionOfTimeStillAlive)
                                        * Q.gm.mHealLiveUnitsMult[pAffectedFaction]
                                        * lMultFromTargetHP);
                } else {
                    lValue = lValue
                            * Q.gm.mHealLiveUnitsMult[pAffectedFaction]
                            * lMultFromTargetHP;
                }
            }
            // Healing or harming the friend side is defence and is marked as a defensive pass; an
            // effect on the other side is offence without that mark.
            if(pAffectedFaction == pFriendFaction) {
                lDefValue = lValue;
                lIsDefPass = true;
            } else {
                lOffValue = lValue;
            }
            if(lAmount > 0) {
                lHealPortion = 1;
                lHealAmount = lAmount;
            } else {
                lDamagePortion = 1;
                lDamageAmount = lAmount;
            }
            // The converted value divides by the one-argument V.delayMultOverTime of the same
            // time, where the value itself used the three-argument form on raised HP, and keeps
            // the V.mFriendToEnemyHP weighting of defence.
            lConvertedValue = (lOffValue + lDefValue * V.mFriendToEnemyHP[pFriendFaction])
                    / V.delayMultOverTime(pEffectTime);
            if(lDebug) {
                calcEffectValueDebugOutIntro(pEffectT, pFriendFaction, pAffectedFaction);
                V.debugOutNew();
                if(pAffectedFaction == pFriendFaction) {
                    V.debugOut("defValue", lDefValue);
                } else {
                    V.debugOut("offValue", lOffValue);
                }
                V.debugOut("= amount", lAmount);
                V.debugOut("* effectTime", pEffectTime);
                V.debugOut("* V.delayMultOverTime(effectTime, " + pAffectedFaction + ", " + lEffectiveAffectedHP + ")",
                        V.delayMultOverTime(pEffectTime, pAffectedFaction, lEffectiveAffectedHP));
                if(pPassive
                   && lAmount > 0) {
                    if(lEffectivePassiveMissingHP > 0) {
                        V.debugOut("* (missingHPPortion", lPortionOfTimeStillAlive);
                        V.debugOut("+ (1 - missingHPPortion", lPortionOfTimeStillAlive);
                        V.debugOutNoSpace(") * Q.gm.mHealLiveUnitsMult[" + pAffectedFaction + "]",
                                Q.gm.mHealLiveUnitsMult[pAffectedFaction]);
                        V.debugOut("* affectedHPMult", lMultFromTargetHP);
                        V.debugOutNoSpace(")");
                    } else {
                        V.debugOut("* Q.gm.mHealLiveUnitsMult[" + pAffectedFaction + "]",
                                Q.gm.mHealLiveUnitsMult[pAffectedFaction]);
                        V.debugOut("* affectedHPMult", lMultFromTargetHP);
                    }
                }
            }
        }
            break;
        case 3: // drain
        { // for braces, for local variables
            // damage
            lValue = -lAmount;
            // Drain books the amount as damage and a heal amount of the amount times
            // Q.gm.mDrainPartialHealMult for the friend faction. With amount 10 and a multiplier
            // of 0.5: on the friend side defence is -10 + 5 = -5; on the enemy side offence is -10
            // and defence 0 - 5 = -5.
            lHealAmount = lAmount * Q.gm.mDrainPartialHealMult[pFriendFaction];
            lDamageAmount = lAmount;
            if(pAffectedFaction == pFriendFaction) {
                lDefValue = lValue;
                lDefValue += lHealAmount;
            } else {
                lOffValue = lValue;
                lDefValue -= lHealAmount;
            }
            lConvertedValue = lOffValue + lDefValue * V.mFriendToEnemyHP[pFriendFaction];
            // Portions come from converted amounts: the heal is always weighted by
            // V.mFriendToEnemyHP, the damage only when it hits the friend side. With heal 5,
            // damage 10 on the enemy and a weight of 1, the heal portion is 5 / 15 = 1/3 and the
            // damage portion 2/3. An amount of 0 makes both 0 / 0, which is NaN in Java doubles.
            double lConvertedHeal = lHealAmount * V.mFriendToEnemyHP[pFriendFaction];
            double lConvertedDamage = lDamageAmount;
            if(pAffectedFaction == pFriendFaction) {
                lConvertedDamage = lConvertedDamage * V.mFriendToEnemyHP[pFriendFaction];
            }
            lHealPortion = lConvertedHeal
                    / (lConvertedHeal + lConvertedDamage);
            lDamagePortion = lConvertedDamage
                    / (lConvertedHeal + lConvertedDamage);
            if(lDebug) {
                calcEffectValueDebugOutIntro(pEffectT, pFriendFaction, pAffectedFaction);
                if(pAffectedFaction == pFriendFaction) {
                    V.debugOutNew();
                    V.debugOut("defValue", lDefValue);
                    V.debugOut("= -amount", lAmount);
                    V.debugOut("+ amount", lAmount);
                    V.debugOut("* Q.gm.mDrainPartialHealMult[" + pFriendFaction + "]",
                            Q.gm.mDrainPartialHealMult[pFriendFaction]);
                } else {
                    V.debugOutNew();
                    V.debugOut("offValue", lOffValue);
                    V.debugOut("= -amount", lAmount);
                    V.debugOutNew();
                    V.debugOut("defalue", lDefValue);
                    V.debugOut("= -amount", lAmount);
                    V.debugOut("* Q.gm.mDrainPartialHealMult[" + pFriendFaction + "]",
                            Q.gm.mDrainPartialHealMult[pFriendFaction]);
                }
            }
        }
            break;
        case 4: // immediate adjust resource. watch out for hero disable
        { // for braces, for local variables
            // Instant resource change: V.getResourceAdjustValue gets the amount, the resource
            // index, a time of 0 and the affected faction. A loss imposed on faction 0 by faction
            // 1 is then scaled by Q.gm.mHeroDisableMult, while the converted value below uses the
            // figure from before that scaling.
            lValue = V.getResourceAdjustValue(lAmount,
                    pEffectT.mResourceIndex,
                    0,
                    pAffectedFaction);
            double lBeforeResourceType = lValue;
            if(pAffectedFaction == 0
                    && pFriendFaction == 1
                    && lAmount < 0) {
                lValue *= Q.gm.mHeroDisableMult;
            }
            // The whole value is either value and is split after the switch. With pIgnoreResources
            // it becomes 0 so the effect adds nothing to offence or defence, yet the converted
            // value is still computed; such a call is also never stored in the cache.
            lEitherValue = lValue;
            if(pIgnoreResources) {
                lEitherValue = 0;
            }
            // The converted value removes the resource's Q.gm.mResourceValueMult weight and
            // applies V.mFriendToEnemyHP only when the other side is affected, the opposite of the
            // HP cases, where the friend side's defence carries the weight.
            lConvertedValue = lBeforeResourceType / Q.gm.mResourceValueMult[pEffectT.mResourceIndex];
            if(pFriendFaction != pAffectedFaction) {
                lConvertedValue = lConvertedValue * V.mFriendToEnemyHP[pFriendFaction];
            }
            if(lDebug
               && pIgnoreResources == false) {
                calcEffectValueDebugOutIntro(pEffectT, pFriendFaction, pAffectedFaction);
                V.debugOutNew();
                V.debugOut("eitherValue", lEitherValue);
                V.debugOut("= V.getResourceAdjustValue(" + lAmount + ", 0, 0, " + pAffectedFaction +")",
                        V.getResourceAdjustValue(lAmount,
                                pEffectT.mResourceIndex,
                                0,
                                pAffectedFaction));
                if(pAffectedFaction == 0
                    && pFriendFaction == 1
                    && lAmount < 0) {
                    V.debugOut("* Q.gm.mHeroDisableMult", Q.gm.mHeroDisableMult);
                }
            }
        }
            break;
        case 5: // over time adjust resource. watch out for hero disable
        { // for braces, for local variables
            // Over-time resource change: the total is amount per round times rounds times the
            // delay factor on effective HP, then valued by V.getResourceAdjustValue over
            // pEffectTime. Disable scaling, the ignore flag and the either split follow case 4;
            // the converted value also divides by the one-argument delay factor.
            double lResourceAmount = lAmount * pEffectTime * V.delayMultOverTime(pEffectTime, pAffectedFaction, lEffectivePassiveHP);
            lValue = V.getResourceAdjustValue(lResourceAmount,
                    pEffectT.mResourceIndex,
                    pEffectTime,
                    pAffectedFaction);
            double lBeforeResourceType = lValue;
            if(pAffectedFaction == 0
                    && pFriendFaction == 1
                    && lAmount < 0) {
                lValue *= Q.gm.mHeroDisableMult;
            }
            lEitherValue = lValue;
            if(pIgnoreResources) {
                lEitherValue = 0;
            }
            lConvertedValue = lBeforeResourceType
                    / Q.gm.mResourceValueMult[pEffectT.mResourceIndex]
                    / V.delayMultOverTime(pEffectTime);
            if(pFriendFaction != pAffectedFaction) {
                lConvertedValue = lConvertedValue * V.mFriendToEnemyHP[pFriendFaction];
            }
            if(lDebug
               && pIgnoreResources == false) {
                calcEffectValueDebugOutIntro(pEffectT, pFriendFaction, pAffectedFaction);
                V.debugOutNew();
                V.debugOut("resourceAmount", lResourceAmount);
                V.debugOut("= amount", lAmount);
                V.debugOut("* effectTime", pEffectTime);
                V.debugOut("* V.delayMultOverTime(" + pEffectTime + ", " + pAffectedFaction + ", " + lEffectivePassiveHP + ")",
                        V.delayMultOverTime(pEffectTime, pAffectedFaction, lEffectivePassiveHP));
                V.debugOutNew();
                V.debugOut("eitherValue", lEitherValue);
                V.debugOut("= V.getResourceAdjustValue(" + lResourceAmount + ", 0, 0, " + pAffectedFaction + ")",
                        V.getResourceAdjustValue(lResourceAmount,
                                pEffectT.mResourceIndex,
                                0,
                                pAffectedFaction));
                if(pAffectedFaction == 0
                    && pFriendFaction == 1
                    && lAmount < 0) {
                    V.debugOut("* Q.gm.mHeroDisableMult", Q.gm.mHeroDisableMult);
                }
            }
        }
            break;
        case 6: // shield
            // shield expiration is considered here
        { // for braces, for local variables
            // Shield value. An instant shield, or one outlasting twice the full lifetime, is worth
            // its amount. Otherwise time is blended toward twice the lifetime by
            // Q.gm.mShieldTimeWeight: with weight 0.5, time 4 and lifetime 10, the blended time is
            // 0.5 × 4 + 0.5 × 20 = 12, and the value is amount × 12 × delay(12) / (20 ×
            // delay(20)). Only this partial branch takes the passive multiplier.
            double lTimeForValue = pEffectTime;
            if(lEffectTimeInRounds == 0
               || lTimeForValue > lFullLifetime * 2.0) {
                lValue = lAmount;
            } else {
                lTimeForValue = (pEffectTime * Q.gm.mShieldTimeWeight
                        + (lFullLifetime * 2.0) * (1 - Q.gm.mShieldTimeWeight));
                lValue = lAmount * lTimeForValue * V.delayMultOverTime(lTimeForValue, pAffectedFaction, lEffectivePassiveHP)
                        / ((lFullLifetime * 2.0))
                        / V.delayMultOverTime((lFullLifetime * 2.0), pAffectedFaction, lEffectivePassiveHP);
                if(pPassive) {
                    lValue = lValue * Q.gm.mPassiveHealOrShieldMult[pFriendFaction];
                }
            }
            // As with heals, a shield on the friend side is defence and marked as a defensive
            // pass; on the enemy side it is offence.
            if(pAffectedFaction == pFriendFaction) {
                lDefValue = lValue;
                lIsDefPass = true;
            } else {
                lOffValue = lValue;
            }
            lConvertedValue = lOffValue + lDefValue * V.mFriendToEnemyHP[pFriendFaction];
            if(lDebug) {
                calcEffectValueDebugOutIntro(pEffectT, pFriendFaction, pAffectedFaction);
                if(lEffectTimeInRounds == 0
                   || pEffectTime > lFullLifetime * 2.0) {
                    V.debugOutNew();
                    if(pAffectedFaction == pFriendFaction) {
                        V.debugOut("defValue", lDefValue);
                    } else {
                        V.debugOut("offValue", lOffValue);
                    }
                    V.debugOut("= amount", lAmount);
                } else {
                    V.debugOutNew();
                    V.debugOut("adjustedEffectTime", lTimeForValue);
                    V.debugOut("= effectTime", pEffectTime);
                    V.debugOut("* Q.gm.mShieldTimeWeight", Q.gm.mShieldTimeWeight);
                    V.debugOut("+ fullLifeExpectancy", lFullLifetime);
                    V.debugOut("* 2 * (1 - Q.gm.mShieldTimeWeight", Q.gm.mShieldTimeWeight);
                    V.debugOutNoSpace(")");
                    V.debugOutNew();
                    if(pAffectedFaction == pFriendFaction) {
                        V.debugOut("defValue", lDefValue);
                    } else {
                        V.debugOut("offValue", lOffValue);
                    }
                    V.debugOut("= amount", lAmount);
                    V.debugOut("* adjustedEffectTime", lTimeForValue);
                    V.debugOut("* V.delayMultOverTime(" + lTimeForValue + ", " + pAffectedFaction + ", " + lEffectivePassiveHP + ")",
                            V.delayMultOverTime(lTimeForValue, pAffectedFaction, lEffectivePassiveHP));
                    V.debugOut("/ (fullLifeExpectancy", lFullLifetime);
                    V.debugOut("* 2) / V.delayMultOverTime(" + lFullLifetime + " * 2, " + pAffectedFaction + ", " + lEffectivePassiveHP + ")",
                            V.delayMultOverTime((lFullLifetime * 2.0), pAffectedFaction, lEffectivePassiveHP));
                    if(pPassive) {
                        V.debugOut("* Q.gm.mPassiveHealOrShieldMult[friendFaction]",
                                    Q.gm.mPassiveHealOrShieldMult[pFriendFaction]);
                    }
                }
            }
        }
            break;

        case 7:
        case 8: // entangle
        { // for braces, for local variables
            // get value
            lValue = -V.normalActiveValue(pAffectedFaction);
            lValue = lValue * Q.gm.mNormalActionPortion[pAffectedFaction];
            lValue = lValue * pEffectTime * V.delayMultOverTime(pEffectTime, pAffectedFaction, lEffectivePassiveHP);
            lValue = lValue + (V.delayMult((pEffectTime / 2.0), pAffectedFaction) - 1)
                    * V.normalActiveValue(pAffectedFaction)
                    * (1.0 - Q.gm.mNormalActionPortion[pAffectedFaction])
                    * V.delayMultOverTime(pEffectTime, pAffectedFaction, lEffectivePassiveHP);
            // Type 8 is then scaled by Q.gm.mEntangleMult and type 7 is not. The converted value
            // keeps that scaling but not the hero-disable factor applied next, and the whole value
            // becomes either value for the split.
            double lBeforeEntangleMult = lValue;
            if(pEffectT.mEffectType == 8) {
                lValue = lValue * Q.gm.mEntangleMult[pAffectedFaction];
            }
            double lBeforeDisable = lValue;
            if(pAffectedFaction == 0) {
                if(pFriendFaction == 1) {
                    lValue = lValue * Q.gm.mHeroDisableMult;
                }
            }
            lEitherValue = lValue;
            lConvertedValue = lBeforeDisable / V.delayMultOverTime(pEffectTime);
            if(lDebug) {
                calcEffectValueDebugOutIntro(pEffectT, pFriendFaction, pAffectedFaction);
                V.debugOutNew();
                V.debugOut("eitherValueBefore", lBeforeEntangleMult);
                V.debugOut("= -V.normalActiveValue(" + pAffectedFaction + ")",
                        V.normalActiveValue(pAffectedFaction));
                V.debugOut("* Q.gm.mNormalActionPortion[" + pAffectedFaction + "]",
                        Q.gm.mNormalActionPortion[pAffectedFaction]);
                V.debugOut("* effectTime", pEffectTime);
                V.debugOut("* V.delayMultOverTime(" + pEffectTime + ", " + pAffectedFaction + ", " + lEffectivePassiveHP + ")",
                        V.delayMultOverTime(pEffectTime, pAffectedFaction, lEffectivePassiveHP));
                V.debugOutNewLine();
                V.debugOut(" + (V.delayMult(" + pEffectTime + " / 2, " + pAffectedFaction + ")",
                        V.delayMult(pEffectTime / 2.0, pAffectedFaction));
                V.debugOut("- 1) * V.normalActiveValue(" + pAffectedFaction + ")", V.normalActiveValue(pAffectedFaction));
                V.debugOut("* (1 - Q.gm.mNormalActionPortion[" + pAffectedFaction + "]",
                                Q.gm.mNormalActionPortion[pAffectedFaction]);
                V.debugOutNoSpace(") * V.delayMultOverTime(" + pEffectTime + ", " + pAffectedFaction + ", " + lEffectivePassiveHP + ")",
                                V.delayMultOverTime(pEffectTime, pAffectedFaction, lEffectivePassiveHP));
                V.debugOutNew();
                V.debugOut("eitherValue", lEitherValue);
                V.debugOut("= eitherValueBefore", lBeforeEntangleMult);
                if(pAffectedFaction == 0) {
                    if(pFriendFaction == 1) {
                        V.debugOut("* Q.gm.mHeroDisableMult", Q.gm.mHeroDisableMult);
                    }
                }
                if(pEffectT.mEffectType == 8) {
                    V.debugOut("* Q.gm.mEntangleMult[" + pAffectedFaction + "]",
                                Q.gm.mEntangleMult[pAffectedFaction]);
                }
            }
        }
            break;

        case 9:
        { // for braces, for local variables
            // only valued when on enemies
            if(pFriendFaction == pAffectedFaction) {
                break;
            }
            // The value combines two terms of the affected faction's normal active value, negated:
            // one divided by V.mConcentratedDamageMult of the other faction, the other divided by
            // that of the affected faction and weighted by V.mFriendToEnemyHP. The sum is then
            // spread over the effect time with the delay factor.
            lValue = -V.normalActiveValue(pAffectedFaction)
                       / V.mConcentratedDamageMult[lOtherFaction];
            lValue = lValue
                     + -V.normalActiveValue(pAffectedFaction)
                       / V.mConcentratedDamageMult[pAffectedFaction]
                       * V.mFriendToEnemyHP[pFriendFaction];
            lValue = lValue * pEffectTime * V.delayMultOverTime(pEffectTime, pAffectedFaction, lEffectivePassiveHP);
            // As in the disable cases, the converted value is taken before Q.gm.mHeroDisableMult,
            // and the full value goes to either value.
            double lBeforeDisable = lValue;
            if(pAffectedFaction == 0
                    && pFriendFaction == 1) {
                lValue = lValue * Q.gm.mHeroDisableMult;
            }
            lEitherValue = lValue;
            lConvertedValue = lBeforeDisable / V.delayMultOverTime(pEffectTime);
            if(lDebug) {
                calcEffectValueDebugOutIntro(pEffectT, pFriendFaction, pAffectedFaction);
                V.debugOutNew();
                V.debugOut("eitherValueBefore", lBeforeDisable);
                V.debugOut("= -V.normalActiveValue(" + pAffectedFaction + ")",
                        V.normalActiveValue(pAffectedFaction));
                V.debugOut("/ V.mConcentratedDamageMult[" + lOtherFaction + "]",
                        V.mConcentratedDamageMult[lOtherFaction]);
                V.debugOutNewLine();
                V.debugOut("- V.normalActiveValue(" + pAffectedFaction + ")",
                        V.normalActiveValue(pAffectedFaction));
                V.debugOut("/ V.mConcentratedDamageMult[" + pAffectedFaction + "]",
                        V.mConcentratedDamageMult[pAffectedFaction]);
                V.debugOut("* 1 * V.mFriendToEnemyHP[" + pFriendFaction + "]",
                        1.0 * V.mFriendToEnemyHP[pFriendFaction]);
                V.debugOut("* effectTime", pEffectTime);
                V.debugOut("* V.delayMultOverTime(" + pEffectTime + ", " + pAffectedFaction + ", " + lEffectivePassiveHP + ")",
                        V.delayMultOverTime(pEffectTime, pAffectedFaction, lEffectivePassiveHP));
                V.debugOutNew();
                V.debugOut("eitherValue", lEitherValue);
                V.debugOut("= eitherValueBefore", lBeforeDisable);
                if(pAffectedFaction == 0
                        && pFriendFaction == 1) {
                    V.debugOut("* Q.gm.mHeroDisableMult", Q.gm.mHeroDisableMult);
                }
            }
        }
            break;

        case 10: // teleport
        case 25: // starts in range
        { // for braces, for local variables
            // Teleport and starts-in-range treat the amount as a distance. For a teleport inside
            // an ability, the ability's floats 4, 5 and 6 (traced as range, radius and chain
            // range) are added, and the sum is cut by a factor that falls as the two distances
            // approach each other: effect 10 and ability 30 give a lesser share of 10 / 40 = 0.25,
            // a factor of 0.35 + 0.65 × 0.75 = 0.8375 and a range of 40 × 0.8375 = 33.5.
            double lEffectRange = lAmount;
            boolean lThroughWalls = true;
            double lRange = lEffectRange;
            double lAbilityRange = 0.0;
            float[] lInsideAbilityFloats = null;
            double lMult = 1.0;
            double lMinMult = 0.35;
            double lLesserPortion = 1.0;
            if(pEffectT.mEffectType == 10
               && pEffectT.mInsideAbilityT != null) {
                lThroughWalls = pEffectT.mInsideAbilityT.mThroughWalls;
                lEffectRange = lAmount;
                if(pEffect != null) {
                    // pEffect.mInsideAbility is read whenever an instance is given, so valuing an
                    // instance of such a teleport needs its inside ability to be set.
                    lInsideAbilityFloats = pEffect.mInsideAbility.mFloats;
                } else {
                    lInsideAbilityFloats = pEffectT.mInsideAbilityT.mFloats;
                }
                // range + radius + chain range
                lAbilityRange = lInsideAbilityFloats[4]
                        + lInsideAbilityFloats[5]
                        + lInsideAbilityFloats[6];
                lMinMult = 0.35;
                // Equal distances give the smallest factor: 20 and 20 make the lesser share 0.5
                // and the factor 0.35 + 0.65 × 0.5 = 0.675, while a tiny effect range keeps the
                // factor near 1.
                if(lEffectRange < lAbilityRange) {
                    lLesserPortion = lEffectRange / (lEffectRange + lAbilityRange);
                } else {
                    lLesserPortion = lAbilityRange / (lEffectRange + lAbilityRange);
                }
                lMult = lMinMult + (1 - lMinMult) * (1 - lLesserPortion);
                lRange = (lEffectRange + lAbilityRange) * lMult;
            }
            double lRangeBefore = lRange;
            // Only a teleport from an ability that does not pass through walls gets the wall
            // adjustment; starts-in-range keeps lThroughWalls true and skips it.
            // V.teleportPartialUse is then applied to every range.
            if(lThroughWalls == false) {
                lRange = ValuerAbility.adjustRangeForWalls(lRange);
            }
            lRange = V.teleportPartialUse(lRange);
            double lTimeSaved;
            // Time saved is the range over the move speed, valued at the holder's slot 14 times
            // slot 3, or at the faction's normal action portion times normal active value. Range
            // 33.5 at speed 5 saves 6.7 time units before those multipliers.
            if(lMonsterPassivesValuerValue != null) {
                lTimeSaved = lRange / lMonsterPassiveMoveSpeed;
                lEitherValue = lTimeSaved
                        * lMonsterPassivesValuerValue[14]
                        * lMonsterPassivesValuerValue[3];
            } else {
                lTimeSaved = lRange / Q.gm.mNormalMoveSpeed[pAffectedFaction];
                lEitherValue = lTimeSaved
                        * Q.gm.mNormalActionPortion[pAffectedFaction]
                        * V.normalActiveValue(pAffectedFaction);
            }
            // Each type then takes its own multiplier, and the converted value is taken before the
            // enemy-side sign flip so it stays a magnitude; it is made non-negative later anyway.
            if(pEffectT.mEffectType == 10) {
                lEitherValue *= Q.gm.mTeleportMult;
            }
            if(pEffectT.mEffectType == 25) {
                lEitherValue *= Q.gm.mStartsInRangeMult;
            }
            lConvertedValue = lEitherValue;
            // if on enemies, put effect on enemy ability value
            if(pFriendFaction != pAffectedFaction) {
                // The negated value is later split on the affected faction; since that is not the
                // friend faction, its offence share is added to friend defence and the rest,
                // weighted, to friend offence.
                lEitherValue = -lEitherValue;
            }
            if(lDebug) {
                calcEffectValueDebugOutIntro(pEffectT, pFriendFaction, pAffectedFaction);
                if(pEffectT.mEffectType == 10
                   && pEffectT.mInsideAbilityT != null) {
                    V.debugOutNew();
                    V.debugOut("abilityRange", lAbilityRange);
                    V.debugOut("= insideAbilityFloats[Ability.kIndexRange]", lInsideAbilityFloats[4]);
                    V.debugOut("+ insideAbilityFloats[Ability.kIndexRadius]", lInsideAbilityFloats[5]);
                    V.debugOut("+ insideAbilityFloats[Ability.kIndexChainRange]", lInsideAbilityFloats[6]);
                    V.debugOutNew();
                    V.debugOut("mult", lMult);
                    V.debugOut("= minMult", lMinMult);
                    V.debugOut("+ (1 - minMult", lMinMult);
                    V.debugOutNoSpace(") * (1 -");
                    V.debugOut("lesserPortion", lLesserPortion);
                    V.debugOutNoSpace(")");
                    V.debugOutNew();
                    V.debugOut("rangeBefore", lRangeBefore);
                    V.debugOut("= (effectRange", lEffectRange);
                    V.debugOut("+ abilityRange", lAbilityRange);
                    V.debugOutNoSpace(") * mult", lMult);
                } else {
                    V.debugOutNew();
                    V.debugOut("rangeBefore", lRangeBefore);
                    V.debugOut("= effectRange", lEffectRange);
                }
                V.debugOutNew();
                V.debugOut("range", lRange);
                V.debugOut("= V.teleportPartialUse(");
                if(lThroughWalls == false) {
                    V.debugOutNoSpace("adjustRangeForWalls(");
                }
                V.debugOutNoSpace("rangeBefore", lRangeBefore);
                if(lThroughWalls == false) {
                    V.debugOutNoSpace(")");
                }
                V.debugOutNoSpace(")");
                if(lMonsterPassivesValuerValue != null) {
                    V.debugOutNew();
                    V.debugOut("timeSaved", lTimeSaved);
                    V.debugOut("= range", lRange);
                    V.debugOut("/ moveSpeed", lMonsterPassiveMoveSpeed);
                    V.debugOutNew();
                    V.debugOut("eitherValue", lTimeSaved);
                    V.debugOut("= timeSaved", lRange);
                    V.debugOut("* passivesValuerValue[V.kIndexPortionAction]", lMonsterPassivesValuerValue[14]);
                    V.debugOut("* passivesValuerValue[V.kIndexActiveValue]", lMonsterPassivesValuerValue[3]);
                } else {
                    V.debugOutNew();
                    V.debugOut("timeSaved", lTimeSaved);
                    V.debugOut("= range", lRange);
                    V.debugOut("/ Q.gm.mNormalMoveSpeed[" + pAffectedFaction + "]",
                            Q.gm.mNormalMoveSpeed[pAffectedFaction]);
                    V.debugOutNew();
                    V.debugOut("eitherValue", lTimeSaved);
                    V.debugOut("= timeSaved", lRange);
                    V.debugOut("* Q.gm.mNormalActionPortion[" + pAffectedFaction + "]",
                            Q.gm.mNormalActionPortion[pAffectedFaction]);
                    V.debugOut("* V.normalActiveValue(" + pAffectedFaction + ")",
                            V.normalActiveValue(pAffectedFaction));
                }
                if(pEffectT.mEffectType == 10) {
                    V.debugOut("* Q.gm.mTeleportMult", Q.gm.mTeleportMult);
                }
                if(pEffectT.mEffectType == 25) {
                    V.debugOut("* Q.gm.mStartsInRangeMult", Q.gm.mStartsInRangeMult);
                }
                if(pFriendFaction != pAffectedFaction) {
                    V.debugOut("* -1");
                }
            }
        }
            break;

        case 11: // summon unit
        { // for braces, for local variables
            // Summon value comes from V.calcSummonValue for the friend faction: the summon's slot
            // 2 (traced as its defensive-pass value), scaled by its slot 3 active value over the
            // friend's normal active value, times unit count and Q.gm.mSummoningMult. It is always
            // booked as friend defence whichever faction is named as affected.
            MonsterType lMT = pEffectT.mSummonedMonsterType;
            double[] lSummonedValue;
            lSummonedValue = V.calcSummonValue(lMT, pFriendFaction);

            lValue = lSummonedValue[2];
            lValue *= lSummonedValue[3] / V.normalActiveValue(pFriendFaction);
            lValue *= pEffectT.mSummonUnitCount;
            lValue *= Q.gm.mSummoningMult[pFriendFaction];
            // support for increasing effectiveness
            if(pEffect != null
               && pEffect.mSummonMultiplier != 1.0f) {
                lValue *= pEffect.mSummonMultiplier * pEffect.mSummonMultiplier; // quadratic increase
            }
            lDefValue = lValue;
            // converted value doesn't take into account scaling values
            lConvertedValue = lSummonedValue[2] * pEffectT.mSummonUnitCount * V.mFriendToEnemyHP[pFriendFaction];
            if(lDebug) {
                calcEffectValueDebugOutIntro(pEffectT, pFriendFaction, pAffectedFaction);
                V.debugOutNew();
                V.debugOut("defValue", lDefValue);
                V.debugOut("= summonValue[V.kIndexDefPassValue]",
                        lSummonedValue[2]);
                V.debugOut("* summonValue[V.kIndexActiveValue]",
                        lSummonedValue[3]);
                V.debugOut("/ V.normalActiveValue(" + pFriendFaction + ")",
                        V.normalActiveValue(pFriendFaction));
                V.debugOut("* effectT.mSummonUnitCount", pEffectT.mSummonUnitCount);
                V.debugOut("* Q.gm.mSummoningMult[" + pFriendFaction + "]",
                        Q.gm.mSummoningMult[pFriendFaction]);
                if(pEffect != null
                   && pEffect.mSummonMultiplier != 1.0f) {
                    V.debugOut("* effect.mSummonMultiplier", pEffect.mSummonMultiplier);
                    V.debugOut("* effect.mSummonMultiplier", pEffect.mSummonMultiplier);
                }
            }
        }
            break;

        case 12: // resurrect
        { // for braces, for local variables
            // Resurrection restores the amount as a fraction of normal HP, capped at full: 0.5 of
            // 100 gives 50 and 2 gives 100. Defence is that HP times Q.gm.mResurrectionMult, and
            // the converted value uses the same capped HP without that multiplier.
            double lHP = Q.gm.mNormalHP[pAffectedFaction] * lFloats[0];
            if(lHP > Q.gm.mNormalHP[pAffectedFaction]) {
                lHP = Q.gm.mNormalHP[pAffectedFaction];
            }
            lDefValue = lHP;
            lDefValue = lDefValue * Q.gm.mResurrectionMult;
            lConvertedValue = lHP * V.mFriendToEnemyHP[pFriendFaction];
            if(lDebug) {
                calcEffectValueDebugOutIntro(pEffectT, pFriendFaction, pAffectedFaction);
                V.debugOutNew();
                V.debugOut("defValue", lDefValue);
                if(Q.gm.mNormalHP[pAffectedFaction] * lFloats[0]
                    > Q.gm.mNormalHP[pAffectedFaction]) {
                    V.debugOut("= Q.gm.mNormalHP[" + pAffectedFaction + "]",
                            Q.gm.mNormalHP[pAffectedFaction]);
                } else {
                    V.debugOut("= Q.gm.mNormalHP[" + pAffectedFaction + "]",
                            Q.gm.mNormalHP[pAffectedFaction]);
                    V.debugOut("* floats[Effect.kIndexAmount]",
                            lFloats[0]);
                }
                V.debugOut("* Q.gm.mResurrectionMult", Q.gm.mResurrectionMult);
            }
        }
            break;

        case 13: // move speed
        { // for braces, for local variables
            // Move speed. In mode 2 the amount is recast as a negative multiplier: 1 becomes -(1 -
            // 1/2) = -0.5, halving the base, and 3 becomes -0.75. An amount of -1 would divide by
            // zero and give negative infinity.
            double lEffectiveAmount = lFloats[0];
            if(pEffectT.mAddOrMultOrDivOrSet == 2) {
                // turn a divisor into an equivalent negative multiplier
                lEffectiveAmount = -(1 - 1 / (lEffectiveAmount + 1));
            }

            // The base is the holder's speed when a holder is given, else the affected faction's
            // normal speed. Modes 1 and 2 scale the base by 1 plus the amount, mode 3 sets the
            // speed to the amount, and any other mode adds it: base 4 with 0.25 gives 5 in mode 1
            // and 4.25 in mode 0.
            double lBase;
            if(lMonsterPassivesValuerValue != null) {
                lBase = lMonsterPassiveMoveSpeed;
            } else {
                lBase = Q.gm.mNormalMoveSpeed[pAffectedFaction];
            }
            double lNewValue = 0;
            if(pEffectT.mAddOrMultOrDivOrSet == 1
                || pEffectT.mAddOrMultOrDivOrSet == 2) {
                lNewValue = lBase * (lEffectiveAmount + 1.0);
            } else if(pEffectT.mAddOrMultOrDivOrSet == 3) {
                lNewValue = lEffectiveAmount;
            } else {
                lNewValue = lBase + lEffectiveAmount;
            }
            // For a top-level slow cast on the enemy from an ability, the travel portion is raised
            // by Q.gm.mHighRangeSlowTravelMult to the power of the ability's reach over the map's
            // average side, capped at 1. Reach is range plus radius times
            // Q.gm.mRangeAdjustRadiusMult, wall-adjusted when needed and capped at that average; a
            // reach of half the average with a multiplier of 1.44 raises the portion by 1.2.
            double lBaseTravelPortion = Q.gm.mNormalTravelPortion[pAffectedFaction];
            if(pEffectT.mIsSubEffect == false
               && pFriendFaction != pAffectedFaction
               && lNewValue < lBase) {
                AbilityT lInsideAbilityT = pEffectT.getInsideAbilityT();
                if(lInsideAbilityT != null) {
                    float[] lAbilityFloats = lInsideAbilityT.mFloats;
                    double lAbilityRadius = lAbilityFloats[4]
                            + (lAbilityFloats[5]
                                * Q.gm.mRangeAdjustRadiusMult);
                    if(lInsideAbilityT.mThroughWalls == false) {
                        lAbilityRadius = (ValuerAbility.adjustRangeForWalls(lAbilityRadius));
                    }
                    double lExpectedRadiusLimit = (Q.gm.mMapWidth + Q.gm.mMapHeight) / 2;
                    if(lAbilityRadius > lExpectedRadiusLimit) {
                        lAbilityRadius = lExpectedRadiusLimit;
                    }
                    lBaseTravelPortion = lBaseTravelPortion * (Math.pow(Q.gm.mHighRangeSlowTravelMult[pFriendFaction],
                            (lAbilityRadius / lExpectedRadiusLimit)));
                    if(lBaseTravelPortion > 1.0) {
                        lBaseTravelPortion = 1.0;
                    }
                }
            }
            // A holder's travel portion is rescaled by normal speed over its own speed, so a
            // holder twice as fast as normal spends half the normal share travelling.
            double lTravelPortion = lBaseTravelPortion;
            if(lMonsterPassivesValuerValue != null) {
                lTravelPortion = lBaseTravelPortion
                                    * Q.gm.mNormalMoveSpeed[pAffectedFaction]
                                    / lBase;
            }
            // Travel time changes in inverse proportion to speed, and the action multiplier
            // follows from the time left for acting: with portion 0.3, base 4 and new speed 2, the
            // new travel portion is 0.6 and the multiplier is -1 + 1 / (1 - 0.3 + 0.6) ≈ -0.23. A
            // new speed of 0 makes the new portion infinite and the multiplier -1.
            double lNewTravelPortion = lTravelPortion * lBase / lNewValue;
            double lActionMult = -1.0
                                 + 1.0
                                   / (1.0 - lTravelPortion
                                     + lNewTravelPortion);
            // positive means action is better
            double lActionValue;

            // Holder figures use slot 14 times slot 3; otherwise the normal action portion times
            // normal active value. The multiplier of -0.23 on 0.5 × 10 gives about -1.15 per
            // round.
            if(lMonsterPassivesValuerValue != null) {
                lActionValue = lActionMult
                        * lMonsterPassivesValuerValue[14]
                        * lMonsterPassivesValuerValue[3];
            } else {
                lActionValue = lActionMult
                        * Q.gm.mNormalActionPortion[pAffectedFaction]
                        * V.normalActiveValue(pAffectedFaction);
            }
            // The hero disable factor applies only to losses imposed on faction 0 by faction 1;
            // the non-passive slow penalty Q.gm.mMoveSpeedReductionMult applies to any reduction
            // below the base, on either side.
            if(lActionMult < 0
                    && pAffectedFaction == 0
                    && pFriendFaction == 1) {
                lActionValue *= Q.gm.mHeroDisableMult;
            }
            // penalty
            if(lNewValue < lBase
                && pPassive == false) {
                lActionValue *= Q.gm.mMoveSpeedReductionMult[pAffectedFaction];
            }

            // A second term values the effective amount itself at the same action figures and is
            // added to the travel term. In mode 3 the amount is the set speed, so this term takes
            // that speed directly.
            double lQuicknessValue;
            if(lMonsterPassivesValuerValue != null) {
                lQuicknessValue = lEffectiveAmount
                        * lMonsterPassivesValuerValue[14]
                        * lMonsterPassivesValuerValue[3];
            } else {
                lQuicknessValue = lEffectiveAmount * Q.gm.mNormalActionPortion[pAffectedFaction]
                                   * V.normalActiveValue(pAffectedFaction);
            }
            if(lEffectiveAmount < 0
                    && pAffectedFaction == 0
                    && pFriendFaction == 1) {
                lQuicknessValue *= Q.gm.mHeroDisableMult;
            }
            // The per-round sum is spread over the effect time with the delay factor; positive
            // friend-side values get the passive or active action bonus, and the converted value
            // divides by the one-argument delay factor and weights enemy-side values.
            lValue = lActionValue + lQuicknessValue;
            lValue = lValue * pEffectTime * V.delayMultOverTime(pEffectTime, pAffectedFaction, lEffectivePassiveHP);
            if(pFriendFaction == pAffectedFaction
                && lValue > 0) {
                if(pPassive) {
                    lValue = lValue
                            * Q.gm.mPassiveActionBonusMult[pFriendFaction];
                } else {
                    lValue = lValue
                            * Q.gm.mActionBonusMult[pFriendFaction];
                }
            }
            lEitherValue = lValue;
            lConvertedValue = lValue / V.delayMultOverTime(pEffectTime);
            if(pFriendFaction != pAffectedFaction) {
                lConvertedValue = lConvertedValue * V.mFriendToEnemyHP[pFriendFaction];
            }
            if(lDebug) {
                calcEffectValueDebugOutIntro(pEffectT, pFriendFaction, pAffectedFaction);
                V.debugOutNew();
                V.debugOut("effectiveAmount", lEffectiveAmount);
                V.debugOut("oldSpeed", lBase);
                V.debugOut("newSpeed", lNewValue);
                V.debugOutNew();
                V.debugOut("quicknessValue", lEitherValue);
                V.debugOut("= effectiveAmount", lEffectiveAmount);
                if(lMonsterPassivesValuerValue != null) {
                    V.debugOut("* passivesValuerValue[V.kIndexPortionAction]",
                            lMonsterPassivesValuerValue[14]);
                    V.debugOut("* passivesValuerValue[V.kIndexActiveValue]",
                            lMonsterPassivesValuerValue[3]);
                } else {
                    V.debugOut("* Q.gm.mNormalActionPortion[" + pAffectedFaction + "]",
                            Q.gm.mNormalActionPortion[pAffectedFaction]);
                    V.debugOut("* V.normalActiveValue(" + pAffectedFaction + ")",
                            V.normalActiveValue(pAffectedFaction));
                }
                if(lEffectiveAmount < 0
                    && pAffectedFaction == 0
                    && pFriendFaction == 1) {
                    V.debugOut("* Q.gm.mHeroDisableMult", Q.gm.mHeroDisableMult);
                }
                V.debugOutNew();
                V.debugOut("eitherValue", lEitherValue);
                V.debugOut("= (moveSpeedValue", lActionValue);
                V.debugOut("+ quicknessValue", lQuicknessValue);
                V.debugOutNoSpace(") * effectTime", pEffectTime);
                V.debugOut("* V.delayMultOverTime(" + pEffectTime + ", " + pAffectedFaction + ", " + lEffectivePassiveHP + ")",
                        V.delayMultOverTime(pEffectTime, pAffectedFaction, lEffectivePassiveHP));
                if(pFriendFaction == pAffectedFaction
                        && lEitherValue > 0) {
                    if(pPassive) {
                        V.debugOut("* Q.gm.mPassiveActionBonusMult[" + pFriendFaction +"]",
                                Q.gm.mPassiveActionBonusMult[pFriendFaction]);
                    } else {
                        V.debugOut("* Q.gm.mActionBonusMult[" + pFriendFaction +"]",
                                Q.gm.mActionBonusMult[pFriendFaction]);
                    }
                }
            }
        }
            break;

        case 14: // action amount
        { // for braces, for local variables
            // Action amount: after the mode 2 recast, the change is valued at the holder's or
            // normal action portion times active value, so +0.2 with portion 0.5 and active 10 is
            // worth 1 per round before time.
            double lEffectiveAmount = lFloats[0];
            if(pEffectT.mAddOrMultOrDivOrSet == 2) {
                // turn a divisor into an equivalent negative multiplier
                lEffectiveAmount = -(1 - 1 / (lEffectiveAmount + 1));
            }
            if(lMonsterPassivesValuerValue != null) {
                lValue = lEffectiveAmount
                        * lMonsterPassivesValuerValue[14]
                        * lMonsterPassivesValuerValue[3];
            } else {
                lValue = lEffectiveAmount * Q.gm.mNormalActionPortion[pAffectedFaction]
                           * V.normalActiveValue(pAffectedFaction);
            }
            if(lEffectiveAmount < 0
                    && pAffectedFaction == 0
                    && pFriendFaction == 1) {
                lValue *= Q.gm.mHeroDisableMult;
            }
            // As in move speed, the value is spread over time, positive friend-side values get the
            // action bonus and the converted value weights the enemy side. The disable factor is
            // applied before the time spread here.
            lValue = lValue * pEffectTime * V.delayMultOverTime(pEffectTime, pAffectedFaction, lEffectivePassiveHP);
            if(pAffectedFaction == pFriendFaction
               && lValue > 0) {
                if(pPassive) {
                    lValue = lValue
                            * Q.gm.mPassiveActionBonusMult[pFriendFaction];
                } else {
                    lValue = lValue
                            * Q.gm.mActionBonusMult[pFriendFaction];
                }
            }
            lEitherValue = lValue;
            lConvertedValue = lValue / V.delayMultOverTime(pEffectTime);
            if(pFriendFaction != pAffectedFaction) {
                lConvertedValue *= V.mFriendToEnemyHP[pFriendFaction];
            }
            if(lDebug) {
                calcEffectValueDebugOutIntro(pEffectT, pFriendFaction, pAffectedFaction);
                V.debugOutNew();
                V.debugOut("eitherValue", lEitherValue);
                V.debugOut("= effectiveAmount", lEffectiveAmount);
                if(lMonsterPassivesValuerValue != null) {
                    V.debugOut("* passivesValuerValue[V.kIndexPortionAction]",
                            lMonsterPassivesValuerValue[14]);
                    V.debugOut("* passivesValuerValue[V.kIndexActiveValue]",
                            lMonsterPassivesValuerValue[3]);
                } else {
                    V.debugOut("* Q.gm.mNormalActionPortion[" + pAffectedFaction + "]",
                            Q.gm.mNormalActionPortion[pAffectedFaction]);
                    V.debugOut("* V.normalActiveValue(" + pAffectedFaction + ")",
                            V.normalActiveValue(pAffectedFaction));
                }
                if(lEffectiveAmount < 0
                    && pAffectedFaction == 0
                    && pFriendFaction == 1) {
                    V.debugOut("* Q.gm.mHeroDisableMult", Q.gm.mHeroDisableMult);
                }
                V.debugOut("* effectTime", pEffectTime);
                V.debugOut("* V.delayMultOverTime(" + pEffectTime + ", " + pAffectedFaction + ", " + lEffectivePassiveHP + ")",
                        V.delayMultOverTime(pEffectTime, pAffectedFaction, lEffectivePassiveHP));
                if(pFriendFaction == pAffectedFaction
                        && lValue > 0) {
                    if(pPassive) {
                        V.debugOut("* Q.gm.mPassiveActionBonusMult[" + pFriendFaction +"]",
                                Q.gm.mPassiveActionBonusMult[pFriendFaction]);
                    } else {
                        V.debugOut("* Q.gm.mActionBonusMult[" + pFriendFaction +"]",
                                Q.gm.mActionBonusMult[pFriendFaction]);
                    }
                }
            }
        }
            break;

        case 15:
        case 24:
        { // for braces, for local variables
            // Types 15 and 24 value a speed change by travel time alone, with no quickness term.
            // The holder's speed becomes the base only outside mode 3; in mode 3 the set speed is
            // compared with the faction's normal speed.
            double lEffectiveAmount = lFloats[0];
            if(pEffectT.mAddOrMultOrDivOrSet == 2) {
                // turn a divisor into an equivalent negative multiplier
                lEffectiveAmount = -(1 - 1 / (lEffectiveAmount + 1));
            }

            double lBase = Q.gm.mNormalMoveSpeed[pAffectedFaction];
            if(lMonsterPassivesValuerValue != null
               && pEffectT.mAddOrMultOrDivOrSet != 3) {
                lBase = lMonsterPassiveMoveSpeed;
            }
            double lNewValue = 0;
            if(pEffectT.mAddOrMultOrDivOrSet == 1
                    || pEffectT.mAddOrMultOrDivOrSet == 2) {
                lNewValue = lBase * (lEffectiveAmount + 1.0);
            } else if(pEffectT.mAddOrMultOrDivOrSet == 3) {
                lNewValue = lEffectiveAmount;
            } else {
                lNewValue = (lBase + lEffectiveAmount);
            }
            double lBaseTravelPortion = Q.gm.mNormalTravelPortion[pAffectedFaction];
            if(pEffectT.mIsSubEffect == false
               && pFriendFaction != pAffectedFaction
               && lNewValue < lBase) {
                AbilityT lInsideAbilityT = pEffectT.getInsideAbilityT();
                if(lInsideAbilityT != null) {
                    float[] lAbilityFloats = lInsideAbilityT.mFloats;
                    double lAbilityRadius = lAbilityFloats[4]
                            + (lAbilityFloats[5]
                                * Q.gm.mRangeAdjustRadiusMult);
                    if(lInsideAbilityT.mThroughWalls == false) {
                        lAbilityRadius = (ValuerAbility.adjustRangeForWalls(lAbilityRadius));
                    }
                    double lExpectedRadiusLimit = (Q.gm.mMapWidth + Q.gm.mMapHeight) / 2;
                    if(lAbilityRadius > lExpectedRadiusLimit) {
                        lAbilityRadius = lExpectedRadiusLimit;
                    }
                    lBaseTravelPortion = lBaseTravelPortion * (Math.pow(Q.gm.mHighRangeSlowTravelMult[pFriendFaction],
                            (lAbilityRadius / lExpectedRadiusLimit)));
                    if(lBaseTravelPortion > 1.0) {
                        lBaseTravelPortion = 1.0;
                    }
                }
            }
            // Unlike case 13, the rescale by normal speed over base is always applied; without a
            // holder, or in mode 3, the base is the normal speed and the factor is 1.
            double lTravelPortion = lBaseTravelPortion
                                    * Q.gm.mNormalMoveSpeed[pAffectedFaction]
                                    / lBase;
            double lNewTravelPortion = lTravelPortion * lBase / lNewValue;
            double lActionMult = -1.0
                                 + 1.0
                                   / (1.0 - lTravelPortion
                                     + lNewTravelPortion);
            if(lMonsterPassivesValuerValue != null) {
                lValue = lActionMult
                        * lMonsterPassivesValuerValue[14]
                        * lMonsterPassivesValuerValue[3];
            } else {
                lValue = lActionMult
                        * Q.gm.mNormalActionPortion[pAffectedFaction]
                        * V.normalActiveValue(pAffectedFaction);
            }
            lConvertedValue = lValue * pEffectTime;
            if(pFriendFaction != pAffectedFaction) {
                lConvertedValue = lConvertedValue * V.mFriendToEnemyHP[pFriendFaction];
            }
            // The disable factor comes before the time spread, and the slow penalty after the
            // friend-side bonus; all are multiplications, so the order does not change the
            // product.
            if(lActionMult < 0
                    && pAffectedFaction == 0
                    && pFriendFaction == 1) {
                lValue *= Q.gm.mHeroDisableMult;
            }
            lValue = lValue * pEffectTime * V.delayMultOverTime(pEffectTime, pAffectedFaction, lEffectivePassiveHP);
            if(pFriendFaction == pAffectedFaction
                    && lValue > 0) {
                if(pPassive) {
                    lValue = lValue
                            * Q.gm.mPassiveActionBonusMult[pFriendFaction];
                } else {
                    lValue = lValue
                            * Q.gm.mActionBonusMult[pFriendFaction];
                }
            }
            // speed reduction penalty, except for passives
            if(lNewValue < lBase
                    && pPassive == false) {
                lValue *= Q.gm.mMoveSpeedReductionMult[pAffectedFaction];
            }
            lEitherValue = lValue;
            lConvertedValue = lValue / V.delayMultOverTime(pEffectTime);
            if(pFriendFaction != pAffectedFaction) {
                lConvertedValue *= V.mFriendToEnemyHP[pFriendFaction];
            }
            if(lDebug) {
                calcEffectValueDebugOutIntro(pEffectT, pFriendFaction, pAffectedFaction);
                V.debugOutNew();
                V.debugOut("effectiveAmount", lEffectiveAmount);
                V.debugOut("oldSpeed", lBase);
                V.debugOut("newSpeed", lNewValue);
                V.debugOutNew();
                V.debugOut("eitherValue", lEitherValue);
                V.debugOut("= actionMult", lActionMult);
                if(lMonsterPassivesValuerValue != null) {
                    V.debugOut("* passivesValuerValue[V.kIndexPortionAction]",
                            lMonsterPassivesValuerValue[14]);
                    V.debugOut("* passivesValuerValue[V.kIndexActiveValue]",
                            lMonsterPassivesValuerValue[3]);
                } else {
                    V.debugOut("* Q.gm.mNormalActionPortion[" + pAffectedFaction + "]",
                            Q.gm.mNormalActionPortion[pAffectedFaction]);
                    V.debugOut("* V.normalActiveValue(" + pAffectedFaction + ")",
                            V.normalActiveValue(pAffectedFaction));
                }
                if(lActionMult < 0
                    && pAffectedFaction == 0
                    && pFriendFaction == 1) {
                    V.debugOut("* Q.gm.mHeroDisableMult", Q.gm.mHeroDisableMult);
                }
                V.debugOut("* effectTime", pEffectTime);
                V.debugOut("* V.delayMultOverTime(" + pEffectTime + ", " + pAffectedFaction + ", " + lEffectivePassiveHP + ")",
                        V.delayMultOverTime(pEffectTime, pAffectedFaction, lEffectivePassiveHP));
                if(pFriendFaction == pAffectedFaction
                        && lValue > 0) {
                    if(pPassive) {
                        V.debugOut("* Q.gm.mPassiveActionBonusMult[" + pFriendFaction +"]",
                                Q.gm.mPassiveActionBonusMult[pFriendFaction]);
                    } else {
                        V.debugOut("* Q.gm.mActionBonusMult[" + pFriendFaction +"]",
                                Q.gm.mActionBonusMult[pFriendFaction]);
                    }
                }
                if(lNewValue < lBase
                        && pPassive == false) {
                    V.debugOut("* Q.gm.mMoveSpeedReductionMult[" + pAffectedFaction +"]",
                            Q.gm.mMoveSpeedReductionMult[pAffectedFaction]);
                }
            }
        }
            break;

        case 16: // damage or heal power, given or taken
        { // for braces, for local variables
            // Damage or heal power. In mode 0 the added amount is made relative to a normal hit:
            // damage by Q.gm.mNormalDamageAmount of the opposite faction, heals by
            // Q.gm.mNormalHealAmount of the affected one. Adding 5 to a normal hit of 20 becomes
            // 0.25, a quarter more.
            double lEffectiveAmount = lFloats[0];
            if(pEffectT.mAddOrMultOrDivOrSet == 2) {
                // turn a divisor into an equivalent negative multiplier
                lEffectiveAmount = -(1 - 1 / (lEffectiveAmount + 1));
            }
            // adjust for amount in normal conditions
            if(pEffectT.mAddOrMultOrDivOrSet == 0) {
                if(pEffectT.mDamageOrHeal == 0) {
                    lEffectiveAmount = lEffectiveAmount / Q.gm.mNormalDamageAmount[1 - pAffectedFaction];
                } else {
                    lEffectiveAmount = lEffectiveAmount / Q.gm.mNormalHealAmount[pAffectedFaction];
                }
            }
            // Given: the change scales what the affected side deals. The share of its action that
            // is this damage or heal comes from the holder's element row 1 or 2, or slot 16 or 15,
            // or from the normal figures, and value per round is amount × share × active value.
            if(pEffectT.mGivenOrTaken == 0) { // given
                double lPortion;
                if(lMonsterPassivesValuerValue != null) {
                    if(pEffectT.mElementAffectedIndex != -1) {
                        if(pEffectT.mDamageOrHeal == 0) {
                            lPortion = lMonsterPassivesElemUsage[1][pEffectT.mElementAffectedIndex];
                        } else {
                            lPortion = lMonsterPassivesElemUsage[2][pEffectT.mElementAffectedIndex];
                        }
                    } else if(pEffectT.mDamageOrHeal == 0) {
                        lPortion = lMonsterPassivesValuerValue[16];
                    } else {
                        lPortion = lMonsterPassivesValuerValue[15];
                    }
                    lValue = lEffectiveAmount * lPortion * lMonsterPassivesValuerValue[3];
                } else {
                    if(pEffectT.mElementAffectedIndex != -1) {
                        if(pEffectT.mDamageOrHeal == 0) {
                            lPortion = Q.gm.mNormalElementUsage[pAffectedFaction][1][pEffectT.mElementAffectedIndex];
                        } else {
                            lPortion = Q.gm.mNormalElementUsage[pAffectedFaction][2][pEffectT.mElementAffectedIndex];
                        }
                    } else if(pEffectT.mDamageOrHeal == 0) {
                        lPortion = Q.gm.mNormalDamagePortion[pAffectedFaction];
                    } else {
                        lPortion = Q.gm.mNormalHealPortion[pAffectedFaction];
                    }
                    lValue = lEffectiveAmount * lPortion * V.normalActiveValue(pAffectedFaction);
                }
                // After the time spread, friend-side increases to one element get the passive or
                // active element bonus. The converted value weights enemy damage and friend heals
                // by V.mFriendToEnemyHP, and the hero disable factor comes after it, so the
                // converted value never carries that factor.
                lValue = lValue * pEffectTime * V.delayMultOverTime(pEffectTime, pAffectedFaction, lEffectivePassiveHP);
                if(pFriendFaction == pAffectedFaction
                        && lEffectiveAmount > 0
                        && pEffectT.mElementAffectedIndex != -1) {
                    if(pPassive) {
                        lValue = lValue
                                * Q.gm.mPassiveElementBonusMult[pFriendFaction][pEffectT.mElementAffectedIndex];
                    } else {
                        lValue = lValue
                                * Q.gm.mElementBonusMult[pFriendFaction][pEffectT.mElementAffectedIndex];
                    }
                }
                lConvertedValue = lValue / V.delayMultOverTime(pEffectTime);
                if((pFriendFaction != pAffectedFaction
                        && pEffectT.mDamageOrHeal == 0)
                   || (pFriendFaction == pAffectedFaction
                        && pEffectT.mDamageOrHeal == 1)) {
                    lConvertedValue = lConvertedValue * V.mFriendToEnemyHP[pFriendFaction];
                }
                if(pAffectedFaction == 0
                        && pFriendFaction == 1
                        && lEffectiveAmount < 0) {
                    lValue *= Q.gm.mHeroDisableMult;
                }
                // Damage given by the friend side is offence and heals it gives are defence; on
                // the enemy side the roles swap, so their extra damage is booked to defence and
                // their extra healing to offence.
                if(pEffectT.mDamageOrHeal == 0) {
                    if(pFriendFaction == pAffectedFaction) {
                        lOffValue = lValue;
                    } else {
                        lDefValue = lValue;
                    }
                } else {
                    if(pFriendFaction == pAffectedFaction) {
                        lDefValue = lValue;
                    } else {
                        lOffValue = lValue;
                    }
                }
                if(lDebug) {
                    calcEffectValueDebugOutIntro(pEffectT, pFriendFaction, pAffectedFaction);
                    V.debugOutNew();
                    if(pEffectT.mDamageOrHeal == 0) {
                        if(pFriendFaction == pAffectedFaction) {
                            V.debugOut("offValue", lOffValue);
                        } else {
                            V.debugOut("defValue", lDefValue);
                        }
                    } else {
                        if(pFriendFaction == pAffectedFaction) {
                            V.debugOut("defValue", lDefValue);
                        } else {
                            V.debugOut("offValue", lOffValue);
                        }
                    }
                    V.debugOut("= effectiveAmount", lEffectiveAmount);
                    if(lMonsterPassivesValuerValue != null) {
                        if(pEffectT.mElementAffectedIndex != -1) {
                            if(pEffectT.mDamageOrHeal == 0) {
                                V.debugOut("* passivesElementUsage[V.kElemIndexDamage][" + pEffectT.mElementAffectedIndex + "]",
                                        lMonsterPassivesElemUsage[1][pEffectT.mElementAffectedIndex]);
                            } else {
                                V.debugOut("* passivesElementUsage[V.kElemIndexHeal][" + pEffectT.mElementAffectedIndex + "]",
                                        lMonsterPassivesElemUsage[2][pEffectT.mElementAffectedIndex]);
                            }
                        } else {
                            if(pEffectT.mDamageOrHeal == 0) {
                                V.debugOut("* passivesValuerValue[V.kIndexPortionDamage]",
                                        lMonsterPassivesValuerValue[16]);
                            } else {
                                V.debugOut("* passivesValuerValue[V.kIndexPortionHeal]",
                                        lMonsterPassivesValuerValue[15]);
                            }
                        }
                        V.debugOut("* passivesValuerValue[V.kIndexActiveValue]",
                                lMonsterPassivesValuerValue[3]);
                    } else {
                        if(pEffectT.mElementAffectedIndex != -1) {
                            if(pEffectT.mDamageOrHeal == 0) {
                                V.debugOut("* Q.gm.mNormalElementUsage[" + pAffectedFaction + "][V.kElemIndexDamage][" + pEffectT.mElementAffectedIndex + "]",
                                        Q.gm.mNormalElementUsage[pAffectedFaction][1][pEffectT.mElementAffectedIndex]);
                            } else {
                                V.debugOut("* Q.gm.mNormalElementUsage[" + pAffectedFaction + "][V.kElemIndexHeal][" + pEffectT.mElementAffectedIndex + "]",
                                        Q.gm.mNormalElementUsage[pAffectedFaction][2][pEffectT.mElementAffectedIndex]);
                            }
                        } else {
                            if(pEffectT.mDamageOrHeal == 0) {
                                V.debugOut("* Q.gm.mNormalDamagePortion[" + pAffectedFaction + "]",
                                        Q.gm.mNormalDamagePortion[pAffectedFaction]);
                            } else {
                                V.debugOut("* Q.gm.mNormalHealPortion[" + pAffectedFaction + "]",
                                        Q.gm.mNormalHealPortion[pAffectedFaction]);
                            }
                        }
                        V.debugOut("* V.normalActiveValue(" + pAffectedFaction + ")", V.normalActiveValue(pAffectedFaction));
                    }
                    V.debugOut("* effectTime", pEffectTime);
                    V.debugOut("* V.delayMultOverTime(" + pEffectTime + ", " + pAffectedFaction + ", " + lEffectivePassiveHP + ")",
                            V.delayMultOverTime(pEffectTime, pAffectedFaction, lEffectivePassiveHP));
                    if(lEffectiveAmount < 0
                            && pAffectedFaction == 0
                            && pFriendFaction == 1) {
                        V.debugOut("* Q.gm.mHeroDisableMult", Q.gm.mHeroDisableMult);
                    }
                    if(pFriendFaction == pAffectedFaction
                            && lEffectiveAmount > 0
                            && pEffectT.mElementAffectedIndex != -1) {
                        if(pPassive) {
                            V.debugOut("* Q.gm.mPassiveElementBonusMult[" + pFriendFaction + "][" + pEffectT.mElementAffectedIndex + "]",
                                    Q.gm.mPassiveElementBonusMult[pFriendFaction][pEffectT.mElementAffectedIndex]);
                        } else {
                            V.debugOut("* Q.gm.mElementBonusMult[" + pFriendFaction + "][" + pEffectT.mElementAffectedIndex + "]",
                                    Q.gm.mElementBonusMult[pFriendFaction][pEffectT.mElementAffectedIndex]);
                        }
                    }
                }
            } else { // taken
                // Taken: the change scales what the affected side receives. These locals carry the
                // time blending and share widening, and stay at their neutral values on paths that
                // skip them.
                double lPortion = 1.0;
                double lNewPortion = 1.0;
                double lAffectedHPMult = 1.0;
                double lActiveIncoming = 0.0;
                double lEffectiveTime = pEffectTime;
                double lEffectiveTimeOneTarget = pEffectTime;
                double lEffectiveTimeAllTargets = pEffectTime;
                double lNumTargets = 1.0;
                double lPortionAllTargets = 0.0;
                double lRoundsToKill = 0.0;
                double lPortionAboveRoundsToKill = 0.0;
                int lDoingFaction;
                // Damage taken per affected unit over its life: the doing faction's active value
                // times its live units over the affected faction's units, times life expectancy
                // and the damage share from element row 1 or the normal damage portion, negated by
                // the amount.
                if(pEffectT.mDamageOrHeal == 0) {
                    lDoingFaction = 1 - pAffectedFaction;
                    lValue = -lEffectiveAmount * V.normalActiveValue(lDoingFaction) * V.normalLiveUnits(lDoingFaction)
                            / V.normalLiveUnits(pAffectedFaction) * lLifeExpectancy;
                    lPortion = Q.gm.mNormalDamagePortion[lDoingFaction];
                    if(pEffectT.mElementAffectedIndex >= 0) {
                        lPortion = Q.gm.mNormalElementUsage[lDoingFaction][1][pEffectT.mElementAffectedIndex];
                        lValue *= Q.gm.mNormalElementUsage[lDoingFaction][1][pEffectT.mElementAffectedIndex];
                    } else {
                        lValue *= Q.gm.mNormalDamagePortion[lDoingFaction];
                    }
                    // A negative amount is shrunk by Q.gm.mTakenMultNegShrink. A positive one
                    // widens the share: share 0.4 with Q.gm.mTakenMultPosShrinkOpposite at 0.5
                    // becomes 1 - 0.6 × 0.5 = 0.7, multiplying the value by 1.75. A share of 1
                    // stays 1.
                    if(lEffectiveAmount < 0) {
                        lValue *= Q.gm.mTakenMultNegShrink[pAffectedFaction];
                    } else {
                        lNewPortion = 1.0 - (1.0 - lPortion) * Q.gm.mTakenMultPosShrinkOpposite[pAffectedFaction];
                        lValue *= lNewPortion / lPortion;
                    }
                    // Timed effects adjust the time. A negative amount shrinks it by
                    // Q.gm.mTakenTimedShrink. A positive one blends a one-target time and an
                    // all-targets time by how many targets the enclosing ability reaches, from
                    // ValuerAbility.getNumTargets; without an inside ability the count stays 1.
                    if(lEffectTimeInRounds > 0) {
                        if(lEffectiveAmount < 0) {
                            lEffectiveTime *= Q.gm.mTakenTimedShrink[pAffectedFaction];
                        } else {
                            Ability lInsideAbility = null;
                            if(pEffect != null) {
                                lInsideAbility = pEffect.getInsideAbility();
                            }
                            AbilityT lInsideAbilityT = pEffectT.getInsideAbilityT();
                            if(lInsideAbilityT != null) {
                                lNumTargets = ValuerAbility.getNumTargets(lInsideAbilityT, lInsideAbility,
                                        pFriendFaction, pAffectedFaction);
                            }
                            // Rounds to kill are effective HP over focused incoming damage minus
                            // own defence: 75 HP against 5 units × 10 offence × 0.4 concentration
                            // less 5 defence gives 75 / 15 = 5 rounds. A denominator of zero or
                            // below gives an infinite or negative count.
                            lRoundsToKill = lEffectivePassiveHP / (V.normalLiveUnits(lOtherFaction)
                                    * V.normalOffActValue(lOtherFaction)
                                    * Q.gm.mNormalDamageConcentrationTo[pAffectedFaction]
                                    - V.normalDefActValue(pAffectedFaction));
                            // From the kill time on, the one-target time climbs from
                            // Q.gm.mTakenTimedExpandToPortion of the maximum toward the full
                            // maximum; before it, it grows linearly: time 3, kill 5, portion 0.6,
                            // maximum 15 gives 3 × 0.6 × 15 / 5 = 5.4. Both forms give 9 at time
                            // 5, so the curve has no jump.
                            if(pEffectTime >= lRoundsToKill) {
                                lPortionAboveRoundsToKill = (pEffectTime - lRoundsToKill)
                                        / (lMaxEffectTime - lRoundsToKill);
                                lEffectiveTimeOneTarget = (Q.gm.mTakenTimedExpandToPortion[pAffectedFaction]
                                        + (1.0 - Q.gm.mTakenTimedExpandToPortion[pAffectedFaction])
                                            * lPortionAboveRoundsToKill) * lMaxEffectTime;
                            } else {
                                lEffectiveTimeOneTarget = pEffectTime
                                        * Q.gm.mTakenTimedExpandToPortion[pAffectedFaction] * lMaxEffectTime
                                        / lRoundsToKill;
                            }
                            // The all-targets time is the effect time times
                            // Q.gm.mTakenTimedExpand, and its weight is (targets - 1) / (live
                            // units × Q.gm.mNumTargetsLiveUnitsMult - 1): 3 targets among 5 units
                            // with a factor of 1 give 0.5, and a single target gives 0, pure
                            // one-target time.
                            lEffectiveTimeAllTargets = pEffectTime * Q.gm.mTakenTimedExpand[pAffectedFaction];
                            lPortionAllTargets = (lNumTargets - 1.0) / (V.normalLiveUnits(pAffectedFaction)
                                    * Q.gm.mNumTargetsLiveUnitsMult[pFriendFaction][pAffectedFaction] - 1.0);
                            lEffectiveTime = lPortionAllTargets * lEffectiveTimeAllTargets
                                    + (1.0 - lPortionAllTargets) * lEffectiveTimeOneTarget;
                        }
                    }
                    // The HP ratio here is against three quarters of normal HP, the non-passive
                    // default, so it moves off 1 only for passives and holders. It is raised to
                    // the share of the maximum time used, and then the lifetime total is cut to
                    // the effective time with its delay factor over life expectancy.
                    lAffectedHPMult = lEffectivePassiveHP / (Q.gm.mNormalHP[pAffectedFaction] * 3.0 / 4.0);
                    lValue *= Math.pow(lAffectedHPMult, lEffectiveTime / lMaxEffectTime);
                    lValue *= lEffectiveTime * V.delayMultOverTime(lEffectiveTime, pAffectedFaction, lEffectivePassiveHP)
                            / lLifeExpectancy;
                    // This disable factor applies when faction 1 values a negative change on
                    // itself, a different test from the faction 0 by faction 1 checks used by the
                    // given branches.
                    if(pAffectedFaction == 1
                            && pFriendFaction == 1
                            && lEffectiveAmount < 0) {
                        lValue *= Q.gm.mHeroDisableMult;
                    }
                } else {
                    // Heal taken: rounds until death are effective HP over net incoming damage,
                    // enemy units × offence minus own units × defence, and the heal received
                    // meanwhile is own units × active value × those rounds, narrowed to element
                    // row 2 or the normal heal portion.
                    double lAllDamagePerRound = V.normalLiveUnits(lOtherFaction) * V.normalOffActValue(lOtherFaction)
                            - V.normalLiveUnits(pAffectedFaction) * V.normalDefActValue(pAffectedFaction);
                    double lRoundsTaken = lEffectivePassiveHP / lAllDamagePerRound;
                    lDoingFaction = pAffectedFaction;
                    lActiveIncoming = V.normalLiveUnits(pAffectedFaction) * V.normalActiveValue(pAffectedFaction)
                            * lRoundsTaken;
                    double lAllElementsIncoming = lActiveIncoming;
                    if(pEffectT.mElementAffectedIndex >= 0) {
                        lActiveIncoming *= Q.gm.mNormalElementUsage[lDoingFaction][2][pEffectT.mElementAffectedIndex];
                    } else {
                        lActiveIncoming *= Q.gm.mNormalHealPortion[lDoingFaction];
                    }
                    // The whole-action heal kept before narrowing gives this element's share; a
                    // positive amount widens that share as for damage, a negative one shrinks by
                    // Q.gm.mTakenMultNegShrink, and a timed negative one shrinks again by
                    // Q.gm.mTakenTimedShrink.
                    double lPortionOfAllElements = lActiveIncoming / lAllElementsIncoming;
                    lValue = lActiveIncoming * lEffectiveAmount;
                    lValue *= pEffectTime * V.delayMultOverTime(pEffectTime, pAffectedFaction, lEffectivePassiveHP)
                            / V.normalLifeExpectancy(pAffectedFaction);
                    if(lEffectiveAmount < 0) {
                        lValue *= Q.gm.mTakenMultNegShrink[pAffectedFaction];
                    } else {
                        lPortion = lPortionOfAllElements;
                        lNewPortion = 1.0
                                - (1.0 - lPortionOfAllElements) * Q.gm.mTakenMultPosShrinkOpposite[pAffectedFaction];
                        lValue *= lNewPortion / lPortion;
                    }
                    if(lEffectTimeInRounds > 0
                            && lEffectiveAmount < 0) {
                        lValue *= Q.gm.mTakenTimedShrink[pAffectedFaction];
                    }
                }
                // Converted weighting mirrors the given branch: damage taken on the friend side
                // and heals taken on the enemy side carry V.mFriendToEnemyHP.
                lConvertedValue = lValue / V.delayMultOverTime(pEffectTime);
                if((pFriendFaction == pAffectedFaction
                        && pEffectT.mDamageOrHeal == 0)
                   || (pFriendFaction != pAffectedFaction
                        && pEffectT.mDamageOrHeal == 1)) {
                    lConvertedValue *= V.mFriendToEnemyHP[pFriendFaction];
                }
                // Damage taken by the friend side is defence, by the enemy offence; heals taken by
                // the friend side are booked as offence and by the enemy as defence. Every taken
                // result is marked a defensive pass.
                if(pEffectT.mDamageOrHeal == 0) {
                    if(pFriendFaction == pAffectedFaction) {
                        lDefValue = lValue;
                    } else {
                        lOffValue = lValue;
                    }
                } else if(pFriendFaction == pAffectedFaction) {
                    lOffValue = lValue;
                } else {
                    lDefValue = lValue;
                }
                lIsDefPass = true;
                if(lDebug) {
                    calcEffectValueDebugOutIntro(pEffectT, pFriendFaction, pAffectedFaction);
                    if(pEffectT.mDamageOrHeal == 0) {
                        if(lEffectTimeInRounds > 0) {
                            if(lEffectiveAmount >= 0) {
                                V.debugOutNew();
                                V.debugOut("roundsToKill", lRoundsToKill);
                                V.debugOut("= affectedHP", lEffectivePassiveHP);
                                V.debugOut("/ (V.normalLiveUnits(" + lOtherFaction + ")",
                                        V.normalLiveUnits(lOtherFaction));
                                V.debugOut("* V.normalOffActValue(" + lOtherFaction + ")",
                                        V.normalOffActValue(lOtherFaction));
                                V.debugOut("* Q.gm.mNormalDamageConcentrationTo[" + pAffectedFaction + "]",
                                        Q.gm.mNormalDamageConcentrationTo[pAffectedFaction]);
                                V.debugOut("- V.normalDefActValue(" + pAffectedFaction + ")",
                                        V.normalDefActValue(pAffectedFaction));
                                V.debugOutNoSpace(")");
                                if(V.debugTest(lNumTargets - V.normalLiveUnits(pAffectedFaction), 0.0)) {
                                    if(pEffectTime >= lRoundsToKill) {
                                        V.debugOutNew();
                                        V.debugOut("portionAboveRoundsToKill", lPortionAboveRoundsToKill);
                                        V.debugOut("= (effectTime", pEffectTime);
                                        V.debugOut("- roundsToKill", lRoundsToKill);
                                        V.debugOutNoSpace(") / (maxEffectTime", lMaxEffectTime);
                                        V.debugOut("- roundsToKill", lRoundsToKill);
                                        V.debugOutNoSpace(")");
                                        V.debugOutNew();
                                        V.debugOut("effectiveTimeOneTarget", lEffectiveTime);
                                        V.debugOut("= (Q.gm.mTakenTimedExpandToPortion[" + pAffectedFaction + "]",
                                                Q.gm.mTakenTimedExpandToPortion[pAffectedFaction]);
                                        V.debugOut("+ (1 - Q.gm.mTakenTimedExpandToPortion[" + pAffectedFaction + "]",
                                                Q.gm.mTakenTimedExpandToPortion[pAffectedFaction]);
                                        V.debugOutNoSpace(") * portionAboveRoundsToKill", lPortionAboveRoundsToKill);
                                        V.debugOutNoSpace(") * maxEffectTime", lMaxEffectTime);
                                    } else {
                                        V.debugOutNew();
                                        V.debugOut("effectiveTimeOneTarget", lEffectiveTime);
                                        V.debugOut("= effectTime", pEffectTime);
                                        V.debugOut("* Q.gm.mTakenTimedExpandToPortion[" + pAffectedFaction + "]",
                                                Q.gm.mTakenTimedExpandToPortion[pAffectedFaction]);
                                        V.debugOut("* maxEffectTime", lMaxEffectTime);
                                        V.debugOut("/ roundsToKill", lRoundsToKill);
                                    }
                                }
                                if(V.debugTest(lNumTargets, 1.0)) {
                                    V.debugOutNew();
                                    V.debugOut("effectiveTimeAllTargets", lEffectiveTime);
                                    V.debugOut("= effectTime", pEffectTime);
                                    V.debugOut("* Q.gm.mTakenTimedExpand[" + pAffectedFaction + "]",
                                            Q.gm.mTakenTimedExpand[pAffectedFaction]);
                                }
                                V.debugOutNew();
                                V.debugOut("portionAllTargets", lPortionAllTargets);
                                V.debugOut("= (numTargets", lNumTargets);
                                V.debugOut(" - 1) / (normalLiveUnits(" + pAffectedFaction + ")",
                                        V.normalLiveUnits(pAffectedFaction));
                                V.debugOut(" * Q.gm.mNumTargetsLiveUnitsMult[" + pFriendFaction + "]["
                                        + pAffectedFaction + "]",
                                        Q.gm.mNumTargetsLiveUnitsMult[pFriendFaction][pAffectedFaction]);
                                V.debugOut("- 1)");
                                V.debugOutNew();
                                V.debugOut("effectiveTime", lEffectiveTime);
                                V.debugOut("= portionAllTargets", lPortionAllTargets);
                                V.debugOut("* effectiveTimeAllTargets", lEffectiveTimeAllTargets);
                                V.debugOut("+ (1 - portionAllTargets", lPortionAllTargets);
                                V.debugOutNoSpace(") * effectiveTimeOneTarget", lEffectiveTimeOneTarget);
                            } else {
                                V.debugOutNew();
                                V.debugOut("effectiveTime", lEffectiveTime);
                                V.debugOut("= effectTime", pEffectTime);
                                V.debugOut("* Q.gm.mTakenTimedShrink[" + pAffectedFaction + "]",
                                        Q.gm.mTakenTimedShrink[pAffectedFaction]);
                            }
                        }
                        if(V.debugTest(lAffectedHPMult, 1.0)) {
                            V.debugOutNew();
                            V.debugOut("affectedHPMult", lAffectedHPMult);
                            V.debugOut("= affectedHP", lEffectivePassiveHP);
                            V.debugOut("/ (Q.gm.mNormalHP[" + pAffectedFaction + "]",
                                    Q.gm.mNormalHP[pAffectedFaction]);
                            V.debugOut("* 3/4)");
                        }
                        V.debugOutNew();
                        if(pFriendFaction == pAffectedFaction) {
                            V.debugOut("defValue", lDefValue);
                        } else {
                            V.debugOut("offValue", lOffValue);
                        }
                        V.debugOut("= -effectiveAmount", lEffectiveAmount);
                        V.debugOut("* V.normalActiveValue(" + lDoingFaction + ")", V.normalActiveValue(lDoingFaction));
                        V.debugOut("* V.normalLiveUnits(" + lDoingFaction + ")", V.normalLiveUnits(lDoingFaction));
                        V.debugOut("/ V.normalLiveUnits(" + pAffectedFaction + ")",
                                V.normalLiveUnits(pAffectedFaction));
                        V.debugOut("* lifeExpectancy", lLifeExpectancy);
                        if(pEffectT.mElementAffectedIndex >= 0) {
                            V.debugOut("* Q.gm.mNormalElementUsage[" + lDoingFaction
                                    + "][V.kElemIndexDamage][effectT.mElementAffectedIndex]",
                                    Q.gm.mNormalElementUsage[lDoingFaction][1][pEffectT.mElementAffectedIndex]);
                        } else {
                            V.debugOut("* Q.gm.mNormalDamagePortion[" + lDoingFaction + "]",
                                    Q.gm.mNormalDamagePortion[lDoingFaction]);
                        }
                        if(lEffectiveAmount < 0) {
                            V.debugOut("* Q.gm.mTakenMultNegShrink[" + pAffectedFaction + "]",
                                    Q.gm.mTakenMultNegShrink[pAffectedFaction]);
                        } else {
                            V.debugOut("* newPortion", lNewPortion);
                            V.debugOut("/ portion", lPortion);
                        }
                        if(V.debugTest(lAffectedHPMult, 1.0)) {
                            V.debugOutNewLine();
                            V.debugOut("* Math.pow(affectedHPMult", lAffectedHPMult);
                            V.debugOut(", effectiveTime", lEffectiveTime);
                            V.debugOut(", / maxEffectTime", lMaxEffectTime);
                            V.debugOutNoSpace(")");
                        }
                        V.debugOutNewLine();
                        V.debugOut("* effectiveTime", lEffectiveTime);
                        V.debugOut("* V.delayMultOverTime(" + lEffectiveTime + ", " + pAffectedFaction + ", "
                                + lEffectivePassiveHP + ")", V.delayMultOverTime(lEffectiveTime, pAffectedFaction, lEffectivePassiveHP));
                        V.debugOut("/ lifeExpectancy", lLifeExpectancy);
                        if(pAffectedFaction == 1
                                && pFriendFaction == 1
                                && lEffectiveAmount < 0) {
                            V.debugOut("* Q.gm.mHeroDisableMult", Q.gm.mHeroDisableMult);
                        }
                    } else {
                        V.debugOutNew();
                        if(pFriendFaction == pAffectedFaction) {
                            V.debugOut("offValue", lOffValue);
                        } else {
                            V.debugOut("defValue", lDefValue);
                        }
                        V.debugOut("= activeIncoming", lActiveIncoming);
                        V.debugOut("* effectiveAmount", lEffectiveAmount);
                        V.debugOut("* effectTime", pEffectTime);
                        V.debugOut("* V.delayMultOverTime(" + pEffectTime + ", " + pAffectedFaction + ", " + lEffectivePassiveHP
                                + ")", V.delayMultOverTime(pEffectTime, pAffectedFaction, lEffectivePassiveHP));
                        V.debugOut("/ V.normalLifeExpectancy(" + pAffectedFaction + ")",
                                V.normalLifeExpectancy(pAffectedFaction));
                        if(lEffectiveAmount < 0) {
                            V.debugOut("/ Q.gm.mTakenMultNegShrink[" + pAffectedFaction + "]",
                                    Q.gm.mTakenMultNegShrink[pAffectedFaction]);
                        } else {
                            V.debugOut("* newPortion", lNewPortion);
                            V.debugOut("/ portion", lPortion);
                        }
                        if(lEffectTimeInRounds > 0
                                && lEffectiveAmount < 0) {
                            V.debugOut("/ Q.gm.mTakenTimedShrink[" + pAffectedFaction + "]",
                                    Q.gm.mTakenTimedShrink[pAffectedFaction]);
                        }
                    }
                }
            }
        }
            break;

        case 17: // multiply received effects, given or taken
        { // for braces, for local variables
            // Multiplying received effects. After the mode 2 recast, the share of action the
            // multiplier touches depends on mBothOrFriendlyOrHostile and mIncludeDamage.
            double lEffectiveAmount = lFloats[0];
            if(pEffectT.mAddOrMultOrDivOrSet == 2) {
                // turn a divisor into an equivalent negative multiplier
                lEffectiveAmount = -(1 - 1 / (lEffectiveAmount + 1));
            }
            // Given: mode 1 takes the allies row 3 or slot 17; mode 2 takes total minus allies,
            // also minus damage when damage is excluded; any other mode takes the total, less
            // damage when excluded. For a holder with slot 17 at 0.3 and slot 16 at 0.5, mode 2
            // without damage gives 1 - 0.3 - 0.5 = 0.2.
            if(pEffectT.mGivenOrTaken == 0) {
                double lPortion;
                if(lMonsterPassivesValuerValue != null) {
                    if(pEffectT.mElementAffectedIndex != -1) {
                        if(pEffectT.mBothOrFriendlyOrHostile == 1) {
                            lPortion = lMonsterPassivesElemUsage[3][pEffectT.mElementAffectedIndex];
                        } else if(pEffectT.mBothOrFriendlyOrHostile == 2) {
                            lPortion = lMonsterPassivesElemUsage[0][pEffectT.mElementAffectedIndex]
                                    - lMonsterPassivesElemUsage[3][pEffectT.mElementAffectedIndex];
                            if(pEffectT.mIncludeDamage == false) {
                                lPortion = lMonsterPassivesElemUsage[0][pEffectT.mElementAffectedIndex]
                                        - lMonsterPassivesElemUsage[3][pEffectT.mElementAffectedIndex]
                                        - lMonsterPassivesElemUsage[1][pEffectT.mElementAffectedIndex];
                            }
                        } else if(pEffectT.mIncludeDamage == false) {
                            lPortion = lMonsterPassivesElemUsage[0][pEffectT.mElementAffectedIndex]
                                    - lMonsterPassivesElemUsage[1][pEffectT.mElementAffectedIndex];
                        } else {
                            lPortion = lMonsterPassivesElemUsage[0][pEffectT.mElementAffectedIndex];
                        }
                    } else if(pEffectT.mBothOrFriendlyOrHostile == 1) {
                        lPortion = lMonsterPassivesValuerValue[17];
                    } else if(pEffectT.mBothOrFriendlyOrHostile == 2) {
                        lPortion = 1.0 - lMonsterPassivesValuerValue[17];
                        if(pEffectT.mIncludeDamage == false) {
                            lPortion = 1.0 - lMonsterPassivesValuerValue[17] - lMonsterPassivesValuerValue[16];
                        }
                    } else if(pEffectT.mIncludeDamage == false) {
                        lPortion = 1.0 - lMonsterPassivesValuerValue[16];
                    } else {
                        lPortion = 1.0;
                    }
                    lValue = lEffectiveAmount * lPortion * lMonsterPassivesValuerValue[3];
                } else {
                    if(pEffectT.mElementAffectedIndex != -1) {
                        if(pEffectT.mBothOrFriendlyOrHostile == 1) {
                            lPortion = Q.gm.mNormalElementUsage[pAffectedFaction][3][pEffectT.mElementAffectedIndex];
                        } else if(pEffectT.mBothOrFriendlyOrHostile == 2) {
                            lPortion = Q.gm.mNormalElementUsage[pAffectedFaction][0][pEffectT.mElementAffectedIndex]
                                    - Q.gm.mNormalElementUsage[pAffectedFaction][3][pEffectT.mElementAffectedIndex];
                            if(pEffectT.mIncludeDamage == false) {
                                lPortion = Q.gm.mNormalElementUsage[pAffectedFaction][0][pEffectT.mElementAffectedIndex]
                                        - Q.gm.mNormalElementUsage[pAffectedFaction][3][pEffectT.mElementAffectedIndex]
                                        - Q.gm.mNormalElementUsage[pAffectedFaction][1][pEffectT.mElementAffectedIndex];
                            }
                        } else if(pEffectT.mIncludeDamage == false) {
                            lPortion = Q.gm.mNormalElementUsage[pAffectedFaction][0][pEffectT.mElementAffectedIndex]
                                    - Q.gm.mNormalElementUsage[pAffectedFaction][1][pEffectT.mElementAffectedIndex];
                        } else {
                            lPortion = Q.gm.mNormalElementUsage[pAffectedFaction][0][pEffectT.mElementAffectedIndex];
                        }
                    } else if(pEffectT.mBothOrFriendlyOrHostile == 1) {
                        lPortion = Q.gm.mNormalPortionUsedOnAllies[pAffectedFaction];
                    } else if(pEffectT.mBothOrFriendlyOrHostile == 2) {
                        lPortion = 1.0 - Q.gm.mNormalPortionUsedOnAllies[pAffectedFaction];
                        if(pEffectT.mIncludeDamage == false) {
                            lPortion = 1.0 - Q.gm.mNormalPortionUsedOnAllies[pAffectedFaction]
                                    - Q.gm.mNormalDamagePortion[pAffectedFaction];
                        }
                    } else if(pEffectT.mIncludeDamage == false) {
                        lPortion = 1.0 - Q.gm.mNormalDamagePortion[pAffectedFaction];
                    } else {
                        lPortion = 1.0;
                    }
                    // Value per round is amount × share × active value, with the holder's slot 3
                    // or the normal active value; a share of 1 makes it the whole active value
                    // times the amount.
                    lValue = lEffectiveAmount * lPortion * V.normalActiveValue(pAffectedFaction);
                }
                // The element bonus is applied before the time spread here; the other cases apply
                // it after, or to the rate, and the product is the same. The pre-time value is
                // kept only for the trace.
                if(pFriendFaction == pAffectedFaction
                        && lEffectiveAmount > 0
                        && pEffectT.mElementAffectedIndex != -1) {
                    if(pPassive) {
                        lValue = lValue
                                * Q.gm.mPassiveElementBonusMult[pFriendFaction][pEffectT.mElementAffectedIndex];
                    } else {
                        lValue = lValue
                                * Q.gm.mElementBonusMult[pFriendFaction][pEffectT.mElementAffectedIndex];
                    }
                }
                double lPreTimeValue = lValue;
                lValue = lValue * pEffectTime * V.delayMultOverTime(pEffectTime, pAffectedFaction, lEffectivePassiveHP);
                lConvertedValue = lValue / V.delayMultOverTime(pEffectTime);
                if(pFriendFaction != pAffectedFaction) {
                    lConvertedValue = lConvertedValue * V.mFriendToEnemyHP[pFriendFaction];
                }
                // As in case 16's given branch, the converted value is taken before the disable
                // factor. The result then goes to either value on the affected faction.
                if(pAffectedFaction == 0
                    && pFriendFaction == 1
                    && lEffectiveAmount < 0) {
                    lValue *= Q.gm.mHeroDisableMult;
                }
                lEitherValue = lValue;
                if(lDebug) {
                    calcEffectValueDebugOutIntro(pEffectT, pFriendFaction, pAffectedFaction);
                    V.debugOutNew();
                    V.debugOut("preTimeValue", lPreTimeValue);
                    V.debugOut("= effectiveAmount", lEffectiveAmount);
                    if(lMonsterPassivesValuerValue != null) {
                        V.debugOut("* passivesValuerValue[V.kIndexActiveValue]",
                                lMonsterPassivesValuerValue[3]);
                        if(pEffectT.mElementAffectedIndex != -1) {
                            if(pEffectT.mBothOrFriendlyOrHostile == 1) {
                                V.debugOut("* passivesElementUsage[V.kElemIndexAllies][" + pEffectT.mElementAffectedIndex + "]",
                                        lMonsterPassivesElemUsage[3][pEffectT.mElementAffectedIndex]);
                            } else if(pEffectT.mBothOrFriendlyOrHostile == 2) {
                                if(pEffectT.mIncludeDamage) {
                                    V.debugOut("* (passivesElementUsage[V.kElemIndexTotal][" + pEffectT.mElementAffectedIndex + "]",
                                                lMonsterPassivesElemUsage[0][pEffectT.mElementAffectedIndex]);
                                    V.debugOut("- passivesElementUsage[V.kElemIndexAllies][" + pEffectT.mElementAffectedIndex + "]",
                                                lMonsterPassivesElemUsage[3][pEffectT.mElementAffectedIndex]);
                                    V.debugOutNoSpace(")");
                                } else {
                                    V.debugOut("* (passivesElementUsage[V.kElemIndexTotal][" + pEffectT.mElementAffectedIndex + "]",
                                                lMonsterPassivesElemUsage[0][pEffectT.mElementAffectedIndex]);
                                    V.debugOut("- passivesElementUsage[V.kElemIndexAllies][" + pEffectT.mElementAffectedIndex + "]",
                                                lMonsterPassivesElemUsage[3][pEffectT.mElementAffectedIndex]);
                                    V.debugOut("- passivesElementUsage[V.kElemIndexDamage][" + pEffectT.mElementAffectedIndex + "]",
                                                lMonsterPassivesElemUsage[1][pEffectT.mElementAffectedIndex]);
                                    V.debugOutNoSpace(")");
                                }
                            } else {
                                if(pEffectT.mIncludeDamage == false) {
                                    V.debugOut("* (passivesElementUsage[V.kElemIndexTotal][" + pEffectT.mElementAffectedIndex + "]",
                                            lMonsterPassivesElemUsage[0][pEffectT.mElementAffectedIndex]);
                                    V.debugOut("- passivesElementUsage[V.kElemIndexDamage][" + pEffectT.mElementAffectedIndex + "]",
                                            lMonsterPassivesElemUsage[1][pEffectT.mElementAffectedIndex]);
                                    V.debugOutNoSpace(")");
                                } else {
                                    V.debugOut("* passivesElementUsage[V.kElemIndexTotal][" + pEffectT.mElementAffectedIndex + "]",
                                            lMonsterPassivesElemUsage[0][pEffectT.mElementAffectedIndex]);
                                }
                            }
                        } else {
                            if(pEffectT.mBothOrFriendlyOrHostile == 1) {
                                V.debugOut("* passivesValuerValue[V.kIndexPortionUsedOnAllies]",
                                        lMonsterPassivesValuerValue[17]);
                            } else if(pEffectT.mBothOrFriendlyOrHostile == 2) {
                                if(pEffectT.mIncludeDamage) {
                                    V.debugOut("* (1 - passivesValuerValue[V.kIndexPortionUsedOnAllies]",
                                            lMonsterPassivesValuerValue[17]);
                                    V.debugOutNoSpace(")");
                                } else {
                                    V.debugOut("* (1 - passivesValuerValue[V.kIndexPortionUsedOnAllies]",
                                            lMonsterPassivesValuerValue[17]);
                                    V.debugOut("- passivesValuerValue[V.kIndexPortionDamage]",
                                            lMonsterPassivesValuerValue[16]);
                                    V.debugOutNoSpace(")");
                                }
                            } else {
                                if(pEffectT.mIncludeDamage == false) {
                                    V.debugOut("* (1 - passivesValuerValue[V.kIndexPortionDamage]",
                                            lMonsterPassivesValuerValue[16]);
                                    V.debugOutNoSpace(")");
                                }
                            }
                        }
                    } else {
                        V.debugOut("* V.normalActiveValue(" + pAffectedFaction + ")",
                                V.normalActiveValue(pAffectedFaction));
                        if(pEffectT.mElementAffectedIndex != -1) {
                            if(pEffectT.mBothOrFriendlyOrHostile == 1) {
                                V.debugOut("* Q.gm.mNormalElementUsage[" + pAffectedFaction + "][V.kElemIndexAllies][" + pEffectT.mElementAffectedIndex + "]",
                                        Q.gm.mNormalElementUsage[pAffectedFaction][3][pEffectT.mElementAffectedIndex]);
                            } else if(pEffectT.mBothOrFriendlyOrHostile == 2) {
                                if(pEffectT.mIncludeDamage) {
                                    V.debugOut("* (Q.gm.mNormalElementUsage[" + pAffectedFaction + "][V.kElemIndexTotal][" + pEffectT.mElementAffectedIndex + "]",
                                            Q.gm.mNormalElementUsage[pAffectedFaction][0][pEffectT.mElementAffectedIndex]);
                                    V.debugOut("- Q.gm.mNormalElementUsage[" + pAffectedFaction + "][V.kElemIndexAllies][" + pEffectT.mElementAffectedIndex + "]",
                                            Q.gm.mNormalElementUsage[pAffectedFaction][3][pEffectT.mElementAffectedIndex]);
                                    V.debugOutNoSpace(")");
                                } else {
                                    V.debugOut("* (Q.gm.mNormalElementUsage[" + pAffectedFaction + "][V.kElemIndexTotal][" + pEffectT.mElementAffectedIndex + "]",
                                            Q.gm.mNormalElementUsage[pAffectedFaction][0][pEffectT.mElementAffectedIndex]);
                                    V.debugOut("- Q.gm.mNormalElementUsage[" + pAffectedFaction + "][V.kElemIndexAllies][" + pEffectT.mElementAffectedIndex + "]",
                                            Q.gm.mNormalElementUsage[pAffectedFaction][3][pEffectT.mElementAffectedIndex]);
                                    V.debugOut("- Q.gm.mNormalElementUsage[" + pAffectedFaction + "][V.kElemIndexDamage][" + pEffectT.mElementAffectedIndex + "]",
                                            Q.gm.mNormalElementUsage[pAffectedFaction][1][pEffectT.mElementAffectedIndex]);
                                    V.debugOutNoSpace(")");
                                }
                            } else {
                                if(pEffectT.mIncludeDamage == false) {
                                    V.debugOut("* (Q.gm.mNormalElementUsage[" + pAffectedFaction + "][V.kElemIndexTotal][" + pEffectT.mElementAffectedIndex + "]",
                                            Q.gm.mNormalElementUsage[pAffectedFaction][0][pEffectT.mElementAffectedIndex]);
                                    V.debugOut("- Q.gm.mNormalElementUsage[" + pAffectedFaction + "][V.kElemIndexDamage][" + pEffectT.mElementAffectedIndex + "]",
                                            Q.gm.mNormalElementUsage[pAffectedFaction][1][pEffectT.mElementAffectedIndex]);
                                    V.debugOutNoSpace(")");
                                } else {
                                    V.debugOut("* Q.gm.mNormalElementUsage[" + pAffectedFaction + "][V.kElemIndexTotal][" + pEffectT.mElementAffectedIndex + "]",
                                            Q.gm.mNormalElementUsage[pAffectedFaction][0][pEffectT.mElementAffectedIndex]);
                                }
                            }
                        } else {
                            if(pEffectT.mBothOrFriendlyOrHostile == 1) {
                                V.debugOut("* Q.gm.mNormalPortionUsedOnAllies[" + pAffectedFaction + "]",
                                        Q.gm.mNormalPortionUsedOnAllies[pAffectedFaction]);
                            } else if(pEffectT.mBothOrFriendlyOrHostile == 2) {
                                if(pEffectT.mIncludeDamage) {
                                    V.debugOut("* (1 - Q.gm.mNormalPortionUsedOnAllies[" + pAffectedFaction + "]",
                                            Q.gm.mNormalPortionUsedOnAllies[pAffectedFaction]);
                                    V.debugOutNoSpace(")");
                                } else {
                                    V.debugOut("* (1 - Q.gm.mNormalPortionUsedOnAllies[" + pAffectedFaction + "]",
                                            Q.gm.mNormalPortionUsedOnAllies[pAffectedFaction]);
                                    V.debugOut("- Q.gm.mNormalDamagePortion[" + pAffectedFaction + "]",
                                            Q.gm.mNormalDamagePortion[pAffectedFaction]);
                                    V.debugOutNoSpace(")");
                                }
                            } else {
                                if(pEffectT.mIncludeDamage == false) {
                                    V.debugOut("* (1 - Q.gm.mNormalDamagePortion[" + pAffectedFaction + "]",
                                            Q.gm.mNormalDamagePortion[pAffectedFaction]);
                                    V.debugOutNoSpace(")");
                                }
                            }
                        }
                    }
                    if(pAffectedFaction == 0
                            && pFriendFaction == 1
                            && lEffectiveAmount < 0) {
                        V.debugOut("* Q.gm.mHeroDisableMult", Q.gm.mHeroDisableMult);
                    }
                    if(pFriendFaction == pAffectedFaction
                            && lEffectiveAmount > 0
                            && pEffectT.mElementAffectedIndex != -1) {
                        if(pPassive) {
                            V.debugOut("* Q.gm.mPassiveElementBonusMult[" + pFriendFaction + "][" + pEffectT.mElementAffectedIndex + "]",
                                    Q.gm.mPassiveElementBonusMult[pFriendFaction][pEffectT.mElementAffectedIndex]);
                        } else {
                            V.debugOut("* Q.gm.mElementBonusMult[" + pFriendFaction + "][" + pEffectT.mElementAffectedIndex + "]",
                                    Q.gm.mElementBonusMult[pFriendFaction][pEffectT.mElementAffectedIndex]);
                        }
                    }
                    V.debugOutNew();
                    V.debugOut("eitherValue", lEitherValue);
                    V.debugOut("= preTimeValue", lPreTimeValue);
                    V.debugOut("* effectTime", pEffectTime);
                    V.debugOut("* V.delayMultOverTime(" + pEffectTime + ", " + pAffectedFaction + ", " + lEffectivePassiveHP + ")",
                            V.delayMultOverTime(pEffectTime, pAffectedFaction, lEffectivePassiveHP));
                }
            } else { // taken
                // Taken: friendly incoming action is own active value over the full lifetime;
                // enemy incoming is their active value times their units over own units over the
                // same lifetime. Friendly is narrowed to the allies share, enemy to the non-ally
                // share, optionally also non-damage; the all-elements versions use whole-action
                // shares so each element's part of the whole can be found.
                double lFriendlyIncomingAction = V.normalActiveValue(pAffectedFaction) * lFullLifetime;
                double lEnemyIncomingAction = V.normalActiveValue(lOtherFaction) * V.normalLiveUnits(lOtherFaction)
                        / V.normalLiveUnits(pAffectedFaction) * lFullLifetime;
                double lFriendlyIncomingActionPreElements = lFriendlyIncomingAction;
                double lEnemyIncomingActionPreElements = lEnemyIncomingAction;
                double lFriendlyIncomingActionALLElements = lFriendlyIncomingAction;
                double lEnemyIncomingActionALLElements = lEnemyIncomingAction;
                if(pEffectT.mElementAffectedIndex >= 0) {
                    lFriendlyIncomingAction = lFriendlyIncomingAction
                            * Q.gm.mNormalElementUsage[pAffectedFaction][3][pEffectT.mElementAffectedIndex];
                    if(pEffectT.mIncludeDamage == false) {
                        lEnemyIncomingAction = lEnemyIncomingAction
                                * (Q.gm.mNormalElementUsage[lOtherFaction][0][pEffectT.mElementAffectedIndex]
                                 - Q.gm.mNormalElementUsage[lOtherFaction][3][pEffectT.mElementAffectedIndex]
                                 - Q.gm.mNormalElementUsage[lOtherFaction][1][pEffectT.mElementAffectedIndex]);
                    } else {
                        lEnemyIncomingAction = lEnemyIncomingAction
                                * (Q.gm.mNormalElementUsage[lOtherFaction][0][pEffectT.mElementAffectedIndex]
                                 - Q.gm.mNormalElementUsage[lOtherFaction][3][pEffectT.mElementAffectedIndex]);
                    }
                } else {
                    lFriendlyIncomingAction = lFriendlyIncomingAction
                            * Q.gm.mNormalPortionUsedOnAllies[pAffectedFaction];
                    if(pEffectT.mIncludeDamage == false) {
                        lEnemyIncomingAction = lEnemyIncomingAction
                                * (1 - Q.gm.mNormalPortionUsedOnAllies[lOtherFaction]
                                     - Q.gm.mNormalDamagePortion[lOtherFaction]);
                    } else {
                        lEnemyIncomingAction = lEnemyIncomingAction
                                * (1 - Q.gm.mNormalPortionUsedOnAllies[lOtherFaction]);
                    }
                }
                lFriendlyIncomingActionALLElements = lFriendlyIncomingActionALLElements
                        * Q.gm.mNormalPortionUsedOnAllies[pAffectedFaction];
                if(pEffectT.mIncludeDamage == false) {
                    lEnemyIncomingActionALLElements = lEnemyIncomingActionALLElements
                            * (1 - Q.gm.mNormalPortionUsedOnAllies[lOtherFaction]
                                 - Q.gm.mNormalDamagePortion[lOtherFaction]);
                } else {
                    lEnemyIncomingActionALLElements = lEnemyIncomingActionALLElements
                            * (1 - Q.gm.mNormalPortionUsedOnAllies[lOtherFaction]);
                }
                // Without a single element, friendly and all-elements values match, so these
                // shares are 1. With one, allies row 0.1 against a whole allies portion 0.4 gives
                // 0.25.
                double lPortionOfAllElementsFriendly = lFriendlyIncomingAction
                        / lFriendlyIncomingActionALLElements;
                double lPortionOfAllElementsEnemy = lEnemyIncomingAction
                        / lEnemyIncomingActionALLElements;
                double lPortionOfAllElements;
                // Mode 0 nets friendly against enemy incoming, sends the either value to both
                // sides with faction -1 and averages the two shares; mode 1 keeps the friendly
                // part on the affected faction; other modes negate the enemy part and send it to
                // the other faction.
                if(pEffectT.mBothOrFriendlyOrHostile == 0) {
                    lValue = (lFriendlyIncomingAction - lEnemyIncomingAction);
                    lEitherValueFaction = -1;
                    lPortionOfAllElements = (lPortionOfAllElementsFriendly + lPortionOfAllElementsEnemy) / 2.0;
                } else if(pEffectT.mBothOrFriendlyOrHostile == 1) {
                    lValue = lFriendlyIncomingAction;
                    lEitherValueFaction = pAffectedFaction;
                    lPortionOfAllElements = lPortionOfAllElementsFriendly;
                } else {
                    lValue = -lEnemyIncomingAction;
                    lEitherValueFaction = lOtherFaction;
                    lPortionOfAllElements = lPortionOfAllElementsEnemy;
                }
                lValue = (lValue * lEffectiveAmount);
                double lEffectiveTimeBeforeImpact = pEffectTime;
                double lEffectiveTimeOneTarget = pEffectTime;
                double lEffectiveTimeAllTargets = pEffectTime;
                double lNumTargets = 1.0;
                double lPortionOfEffectiveTimeAllTargets = 0;
                double lRoundsToKillEachUnitByFaction = 0.0;
                double lPortionOfPastRoundsToKill = 0.0;
                // adjust for time
                if(lEffectTimeInRounds > 0) {
                    if(lEffectiveAmount < 0) {
                        // negative effect, so shrink effective time
                        lEffectiveTimeBeforeImpact = lEffectiveTimeBeforeImpact * Q.gm.mTakenTimedShrink[pAffectedFaction];
                    } else if(pEffectT.mBothOrFriendlyOrHostile != 1) {
                        Ability lInsideAbility = null;
                        if(pEffect != null) {
                            lInsideAbility = pEffect.getInsideAbility();
                        }
                        AbilityT lInsideAbilityT = pEffectT.getInsideAbilityT();
                        if(lInsideAbilityT != null) {
                            lNumTargets = ValuerAbility.getNumTargets(
                                    lInsideAbilityT,
                                    lInsideAbility,
                                    pFriendFaction,
                                    pAffectedFaction);
                        }
                        lRoundsToKillEachUnitByFaction = lEffectivePassiveHP
                                / (V.normalLiveUnits(lOtherFaction)
                                * V.normalOffActValue(lOtherFaction)
                                * Q.gm.mNormalDamageConcentrationTo[pAffectedFaction]
                                - V.normalDefActValue(pAffectedFaction));
                        if(pEffectTime >= lRoundsToKillEachUnitByFaction) {
                            lPortionOfPastRoundsToKill = (pEffectTime - lRoundsToKillEachUnitByFaction)
                                    / (lMaxEffectTime - lRoundsToKillEachUnitByFaction);
                            lEffectiveTimeOneTarget = (Q.gm.mTakenTimedExpandToPortion[pAffectedFaction]
                                            + (1 - Q.gm.mTakenTimedExpandToPortion[pAffectedFaction])
                                                * lPortionOfPastRoundsToKill)
                                    * lMaxEffectTime;
                        } else {
                            lEffectiveTimeOneTarget = pEffectTime
                                    * Q.gm.mTakenTimedExpandToPortion[pAffectedFaction]
                                    * lMaxEffectTime / lRoundsToKillEachUnitByFaction;
                        }
                        lEffectiveTimeAllTargets = pEffectTime
                                * Q.gm.mTakenTimedExpand[pAffectedFaction];
                        lPortionOfEffectiveTimeAllTargets = (lNumTargets - 1.0)
                                                            / (V.normalLiveUnits(pAffectedFaction)
                                                            * Q.gm.mNumTargetsLiveUnitsMult[pFriendFaction][pAffectedFaction]
                                                            - 1.0);
                        lEffectiveTimeBeforeImpact = lPortionOfEffectiveTimeAllTargets * lEffectiveTimeAllTargets
                                + (1 - lPortionOfEffectiveTimeAllTargets) * lEffectiveTimeOneTarget;
                    }
                }
                // The HP ratio here is against full normal HP, not three quarters, so a
                // non-passive call at 75 of 100 HP gets 0.75 raised to the time share, which is
                // below 1.
                double lAffectedHPAAMult = lEffectivePassiveHP
                        / Q.gm.mNormalHP[pAffectedFaction];
                lValue = lValue * Math.pow(lAffectedHPAAMult, lEffectiveTimeBeforeImpact / lMaxEffectTime);
                double lPortionAfterElementAdjustment = 1.0;
                // Share shrinking and widening apply only when one element is targeted; for the
                // whole action neither is applied, including for negative amounts.
                if(pEffectT.mElementAffectedIndex >= 0) {
                    if(lEffectiveAmount < 0) {
                        lValue = lValue * Q.gm.mTakenMultNegShrink[pAffectedFaction];
                    } else {
                        double lStartPortion = lPortionOfAllElements;
                        lPortionAfterElementAdjustment = 1
                                - (1 - lPortionOfAllElements)
                                    * Q.gm.mTakenMultPosShrinkOpposite[pAffectedFaction];
                        lValue = lValue
                                * (lPortionAfterElementAdjustment
                                   / lStartPortion);
                    }
                }
                // The lifetime total is cut to the effective time with its delay factor over life
                // expectancy; the converted value divides by the one-argument delay of the plain
                // effect time and weights the enemy side.
                double lValueBeforeLifeExpectancy = lValue;
                lValue = lValue * lEffectiveTimeBeforeImpact
                            * V.delayMultOverTime(lEffectiveTimeBeforeImpact, pAffectedFaction, lEffectivePassiveHP)
                            / lLifeExpectancy;
                lConvertedValue = lValue / V.delayMultOverTime(pEffectTime);
                if(pFriendFaction != pAffectedFaction) {
                    lConvertedValue = lConvertedValue * V.mFriendToEnemyHP[pFriendFaction];
                }
                // The disable factor applies when faction 1 values a negative change on itself,
                // unless only friendly effects are touched.
                if(pAffectedFaction == 1
                        && pFriendFaction == 1
                        && lEffectiveAmount < 0
                        && pEffectT.mBothOrFriendlyOrHostile != 1) {
                    lValue *= Q.gm.mHeroDisableMult;
                }
                lEitherValue = lValue;
                lIsDefPass = true;
                if(lDebug) {
                    calcEffectValueDebugOutIntro(pEffectT, pFriendFaction, pAffectedFaction);
                    if(pEffectT.mBothOrFriendlyOrHostile != 2) {
                        V.debugOutNew();
                        V.debugOut("friendlyIncomingPre", lFriendlyIncomingActionPreElements);
                        V.debugOut("= V.normalActiveValue(" + pAffectedFaction + ")",
                                V.normalActiveValue(pAffectedFaction));
                        V.debugOut("* fullLifeExpectancy", lFullLifetime);
                        V.debugOutNew();
                        V.debugOut("friendlyIncoming", lFriendlyIncomingAction);
                        V.debugOut("= friendlyIncomingPre", lFriendlyIncomingActionPreElements);
                        if(pEffectT.mElementAffectedIndex >= 0) {
                            V.debugOut("* Q.gm.mNormalElementUsage[" + pAffectedFaction + "][V.kElemIndexAllies][" + pEffectT.mElementAffectedIndex + "]",
                                Q.gm.mNormalElementUsage[pAffectedFaction][3][pEffectT.mElementAffectedIndex]);
                        } else {
                            V.debugOut("= Q.gm.mNormalPortionUsedOnAllies["+ pAffectedFaction + "]",
                                Q.gm.mNormalPortionUsedOnAllies[pAffectedFaction]);
                        }
                    }
                    if(pEffectT.mBothOrFriendlyOrHostile != 1) {
                        V.debugOutNew();
                        V.debugOut("enemyIncomingPre", lEnemyIncomingActionPreElements);
                        V.debugOut("= V.normalActiveValue(" + lOtherFaction + ")",
                                V.normalActiveValue(lOtherFaction));
                        V.debugOut("* V.normalLiveUnits(" + lOtherFaction + ")",
                                V.normalLiveUnits(lOtherFaction));
                        V.debugOut("/ V.normalLiveUnits(" + pAffectedFaction + ")",
                                V.normalLiveUnits(pAffectedFaction));
                        V.debugOut("* fullLifeExpectancy", lFullLifetime);
                        V.debugOutNew();
                        V.debugOut("enemyIncoming", lEnemyIncomingAction);
                        V.debugOut("= enemyIncomingPre", lEnemyIncomingActionPreElements);
                        if(pEffectT.mElementAffectedIndex >= 0) {
                            if(pEffectT.mIncludeDamage) {
                                V.debugOut("* (Q.gm.mNormalElementUsage[" + lOtherFaction + "][V.kElemIndexTotal][" + pEffectT.mElementAffectedIndex + "]",
                                    Q.gm.mNormalElementUsage[lOtherFaction][0][pEffectT.mElementAffectedIndex]);
                                V.debugOut("- Q.gm.mNormalElementUsage[" + lOtherFaction + "][V.kElemIndexAllies][" + pEffectT.mElementAffectedIndex + "]",
                                        Q.gm.mNormalElementUsage[lOtherFaction][3][pEffectT.mElementAffectedIndex]);
                                V.debugOutNoSpace(")");
                            } else {
                                V.debugOut("* (Q.gm.mNormalElementUsage[" + lOtherFaction + "][V.kElemIndexTotal][" + pEffectT.mElementAffectedIndex + "]",
                                    Q.gm.mNormalElementUsage[lOtherFaction][0][pEffectT.mElementAffectedIndex]);
                                V.debugOut("- Q.gm.mNormalElementUsage[" + lOtherFaction + "][V.kElemIndexAllies][" + pEffectT.mElementAffectedIndex + "]",
                                        Q.gm.mNormalElementUsage[lOtherFaction][3][pEffectT.mElementAffectedIndex]);
                                V.debugOut("- Q.gm.mNormalElementUsage[" + lOtherFaction + "][V.kElemIndexDamage][" + pEffectT.mElementAffectedIndex + "]",
                                        Q.gm.mNormalElementUsage[lOtherFaction][1][pEffectT.mElementAffectedIndex]);
                                V.debugOutNoSpace(")");
                            }
                        } else {
                            if(pEffectT.mIncludeDamage) {
                                V.debugOut("* (1 - Q.gm.mNormalPortionUsedOnAllies[" + lOtherFaction + "]",
                                    Q.gm.mNormalPortionUsedOnAllies[lOtherFaction]);
                                V.debugOutNoSpace(")");
                            } else {
                                V.debugOut("* (1 - Q.gm.mNormalPortionUsedOnAllies[" + lOtherFaction + "]",
                                        Q.gm.mNormalPortionUsedOnAllies[lOtherFaction]);
                                V.debugOut("- Q.gm.mNormalDamagePortion[" + lOtherFaction + "]",
                                        Q.gm.mNormalDamagePortion[lOtherFaction]);
                                V.debugOutNoSpace(")");
                            }
                        }
                    }
                    if(pEffectT.mElementAffectedIndex >= 0
                            && lEffectiveAmount >= 0) {
                        if(pEffectT.mBothOrFriendlyOrHostile != 2) {
                            V.debugOutNew();
                            V.debugOut("allElementsFriendly", lFriendlyIncomingActionALLElements);
                            V.debugOut("= friendlyIncomingPre", lFriendlyIncomingActionPreElements);
                            V.debugOut("* Q.gm.mNormalPortionUsedOnAllies[" + pAffectedFaction + "]",
                                    Q.gm.mNormalPortionUsedOnAllies[pAffectedFaction]);
                        }
                        if(pEffectT.mBothOrFriendlyOrHostile != 1) {
                            V.debugOutNew();
                            V.debugOut("allElementsEnemy", lFriendlyIncomingActionALLElements);
                            V.debugOut("= enemyIncomingPre", lEnemyIncomingActionPreElements);
                            if(pEffectT.mIncludeDamage) {
                                V.debugOut("* (1 - Q.gm.mNormalPortionUsedOnAllies[" + lOtherFaction + "]",
                                        Q.gm.mNormalPortionUsedOnAllies[lOtherFaction]);
                                V.debugOutNoSpace(")");
                            } else {
                                V.debugOut("* (1 - Q.gm.mNormalPortionUsedOnAllies[" + lOtherFaction + "]",
                                        Q.gm.mNormalPortionUsedOnAllies[lOtherFaction]);
                                V.debugOut("- Q.gm.mNormalDamagePortion[" + lOtherFaction + "]",
                                        Q.gm.mNormalDamagePortion[lOtherFaction]);
                                V.debugOutNoSpace(")");
                            }
                        }
                        V.debugOutNew();
                        V.debugOut("portionOfAllElements", lPortionOfAllElements);
                        if(pEffectT.mBothOrFriendlyOrHostile == 0) {
                            V.debugOut("= (friendlyIncoming", lFriendlyIncomingAction);
                            V.debugOut("/ allElementsFriendly", lFriendlyIncomingActionALLElements);
                            V.debugOut("+ enemyIncoming", lEnemyIncomingAction);
                            V.debugOut("/ allElementsEnemy", lEnemyIncomingActionALLElements);
                            V.debugOutNoSpace(") / 2");
                        } else if(pEffectT.mBothOrFriendlyOrHostile == 1) {
                            V.debugOut("= friendlyIncoming", lFriendlyIncomingAction);
                            V.debugOut("/ allElementsFriendly", lFriendlyIncomingActionALLElements);
                            V.debugOut("/ 2");
                        } else if(pEffectT.mBothOrFriendlyOrHostile == 2) {
                            V.debugOut("= enemyIncoming", lEnemyIncomingAction);
                            V.debugOut("/ allElementsEnemy", lEnemyIncomingActionALLElements);
                            V.debugOut("/ 2");
                        }
                    }
                    if(lEffectTimeInRounds > 0) {
                        if(lEffectiveAmount < 0) {
                            V.debugOutNew();
                            V.debugOut("effectiveTime", lEffectiveTimeBeforeImpact);
                            V.debugOut("= effectTime", pEffectTime);
                            V.debugOut("* Q.gm.mTakenTimedShrink[" + pAffectedFaction + "]", Q.gm.mTakenTimedShrink[pAffectedFaction]);
                        } else if(pEffectT.mBothOrFriendlyOrHostile != 1) {
                            V.debugOutNew();
                            V.debugOut("roundsToKill", lRoundsToKillEachUnitByFaction);
                            V.debugOut("= affectedHP", lEffectivePassiveHP);
                            V.debugOut("/ (V.normalLiveUnits(" + lOtherFaction + ")",
                                    V.normalLiveUnits(lOtherFaction));
                            V.debugOut("* V.normalOffActValue(" + lOtherFaction + ")",
                                    V.normalOffActValue(lOtherFaction));
                            V.debugOut("* Q.gm.mNormalDamageConcentrationTo[" + pAffectedFaction + "]",
                                    Q.gm.mNormalDamageConcentrationTo[pAffectedFaction]);
                            V.debugOut("- V.normalDefActValue(" + pAffectedFaction + ")",
                                    V.normalDefActValue(pAffectedFaction));
                            V.debugOutNoSpace(")");
                            if(V.debugTest((lNumTargets - V.normalLiveUnits(pAffectedFaction)), 0)) {
                                if(pEffectTime >= lRoundsToKillEachUnitByFaction) {
                                    V.debugOutNew();
                                    V.debugOut("portionAboveRoundsToKill", lPortionOfPastRoundsToKill);
                                    V.debugOut("= (effectTime", pEffectTime);
                                    V.debugOut("- roundsToKill", lRoundsToKillEachUnitByFaction);
                                    V.debugOutNoSpace(") / (maxEffectTime", lMaxEffectTime);
                                    V.debugOut("- roundsToKill", lRoundsToKillEachUnitByFaction);
                                    V.debugOutNoSpace(")");
                                    V.debugOutNew();
                                    V.debugOut("effectiveTimeOneTarget", lEffectiveTimeBeforeImpact);
                                    V.debugOut("= (Q.gm.mTakenTimedExpandToPortion[" + pAffectedFaction + "]",
                                                Q.gm.mTakenTimedExpandToPortion[pAffectedFaction]);
                                    V.debugOut("+ (1 - Q.gm.mTakenTimedExpandToPortion[" + pAffectedFaction + "]",
                                            Q.gm.mTakenTimedExpandToPortion[pAffectedFaction]);
                                    V.debugOutNoSpace(") * portionAboveRoundsToKill", lPortionOfPastRoundsToKill);
                                    V.debugOutNoSpace(") * maxEffectTime", lMaxEffectTime);
                                } else {
                                    V.debugOutNew();
                                    V.debugOut("effectiveTimeOneTarget", lEffectiveTimeBeforeImpact);
                                    V.debugOut("= effectTime", pEffectTime);
                                    V.debugOut("* Q.gm.mTakenTimedExpandToPortion[" + pAffectedFaction + "]",
                                                Q.gm.mTakenTimedExpandToPortion[pAffectedFaction]);
                                    V.debugOut("* maxEffectTime", lMaxEffectTime);
                                    V.debugOut("/ roundsToKill", lRoundsToKillEachUnitByFaction);
                                }
                            }
                            if(V.debugTest(lNumTargets, 1.0)) {
                                V.debugOutNew();
                                V.debugOut("effectiveTimeAllTargets", lEffectiveTimeBeforeImpact);
                                V.debugOut("= effectTime", pEffectTime);
                                V.debugOut("* Q.gm.mTakenTimedExpand[" + pAffectedFaction + "]",
                                        Q.gm.mTakenTimedExpand[pAffectedFaction]);
                            }
                            V.debugOutNew();
                            V.debugOut("portionAllTargets", lPortionOfEffectiveTimeAllTargets);
                            V.debugOut("= (numTargets",  lNumTargets);
                            V.debugOut(" - 1) / (normalLiveUnits(" + pAffectedFaction + ")",
                                        V.normalLiveUnits(pAffectedFaction));
                            V.debugOut(" * Q.gm.mNumTargetsLiveUnitsMult[" + pFriendFaction + "]"
                                    + "[" + pAffectedFaction + "]",
                                    Q.gm.mNumTargetsLiveUnitsMult[pFriendFaction][pAffectedFaction]);
                            V.debugOut("- 1)");
                            V.debugOutNew();
                            V.debugOut("effectiveTime", lEffectiveTimeBeforeImpact);
                            V.debugOut("= portionAllTargets", lPortionOfEffectiveTimeAllTargets);
                            V.debugOut("* effectiveTimeAllTargets", lEffectiveTimeAllTargets);
                            V.debugOut("+ (1 - portionAllTargets", lPortionOfEffectiveTimeAllTargets);
                            V.debugOutNoSpace(") * effectiveTimeOneTarget", lEffectiveTimeOneTarget);
                        }
                    }
                    V.debugOutNew();
                    V.debugOut("preTimeValue", lValueBeforeLifeExpectancy);
                    if(pEffectT.mBothOrFriendlyOrHostile == 0) {
                        V.debugOut("= (friendlyIncoming", lFriendlyIncomingAction);
                        V.debugOut("- enemyIncoming", lFriendlyIncomingAction);
                        V.debugOutNoSpace(")");
                    } else if(pEffectT.mBothOrFriendlyOrHostile == 1) {
                        V.debugOut("= friendlyIncoming", lFriendlyIncomingAction);
                    } else if(pEffectT.mBothOrFriendlyOrHostile == 2) {
                        V.debugOut("= -enemyIncoming", lEnemyIncomingAction);
                    }
                    V.debugOut("* effectiveAmount", lEffectiveAmount);
                    if(pAffectedFaction == 1
                        && pFriendFaction == 1
                        && lEffectiveAmount < 0
                        && pEffectT.mBothOrFriendlyOrHostile != 1) {
                        V.debugOut("* Q.gm.mHeroDisableMult", Q.gm.mHeroDisableMult);
                    }
                    if(V.debugTest(lAffectedHPAAMult, 1)) {
                        V.debugOut("* Math.pow(affectedHPMult", lAffectedHPAAMult);
                        V.debugOutNoSpace(", effectiveTime", lEffectiveTimeBeforeImpact);
                        V.debugOut("/ maxEffectTime", lMaxEffectTime);
                        V.debugOutNoSpace(")");
                    }
                    if(pEffectT.mElementAffectedIndex >= 0) {
                        if(lEffectiveAmount < 0) {
                            V.debugOut("* Q.gm.mTakenMultNegShrink[" + pAffectedFaction + "]",
                                    Q.gm.mTakenMultNegShrink[pAffectedFaction]);
                        } else {
                            V.debugOut("* newPortion", lPortionAfterElementAdjustment);
                            V.debugOut("/ portionOfAllElements", lPortionOfAllElements);
                        }
                    }
                    V.debugOutNew();
                    V.debugOut("eitherValue", lEitherValue);
                    V.debugOut("= preTimeValue", lValueBeforeLifeExpectancy);
                    V.debugOut("* effectiveTime", lEffectiveTimeBeforeImpact);
                    V.debugOut("* V.delayMultOverTime(" + lEffectiveTimeBeforeImpact + ", " + pAffectedFaction + ", " + lEffectivePassiveHP + ")",
                            V.delayMultOverTime(lEffectiveTimeBeforeImpact, pAffectedFaction, lEffectivePassiveHP));
                    V.debugOut("/ lifeExpectancy", lLifeExpectancy);
                }
            }
        }
            break;

        case 18: // give or take any resource, including HP
        { // for braces, for local variables
            // Give or take any resource, HP being index -1. Taking HP at a positive amount uses HP
            // raised by Q.gm.mHealOverTimeEffectiveHPMult for its delay factors, as over-time
            // heals do.
            double lEffectiveAmount = lFloats[0];
            double lDamagePerSecond = 0.0;
            int lDoingFaction = 0;
            double lPortion = 1.0;
            double lNewPortion = 1.0;
            double lAffectedHPMult = 1.0;
            double lEffectiveTime = pEffectTime;
            double lEffectiveTimeOneTarget = pEffectTime;
            double lEffectiveTimeAllTargets = pEffectTime;
            double lNumTargets = 1.0;
            double lPortionAllTargets = 0.0;
            double lRoundsToKill = 0.0;
            double lPortionAboveRoundsToKill = 0.0;
            double lMissingHPPortion = 0.0;
            double lEffectiveAffectedHP = lEffectivePassiveHP;
            if(pEffectT.mResourceIndex == -1
                && lEffectiveAmount > 0
                && pEffectT.mGiveOrTake == 1) {
                lEffectiveAffectedHP = lEffectivePassiveHP * Q.gm.mHealOverTimeEffectiveHPMult[pAffectedFaction];
            }
            double lImpactAmount;
            double lImpactAmountPreTime;
            // Given: the rate is the affected side's damage output, from the holder's slot 3 times
            // element row 1 or slot 16, or from normal figures. Impact is amount × rate × time ×
            // delay factor: 0.1 of 20 per round over 5 rounds with factor 0.9 gives 9.
            if(pEffectT.mGivenOrTaken == 0) {
                lDoingFaction = pAffectedFaction;
                if(lMonsterPassivesValuerValue != null) {
                    lDamagePerSecond = lMonsterPassivesValuerValue[3];
                    if(pEffectT.mElementAffectedIndex != -1) {
                        lDamagePerSecond *= lMonsterPassivesElemUsage[1][pEffectT.mElementAffectedIndex];
                    } else {
                        lDamagePerSecond *= lMonsterPassivesValuerValue[16];
                    }
                } else {
                    lDamagePerSecond = V.normalActiveValue(lDoingFaction);
                    if(pEffectT.mElementAffectedIndex != -1) {
                        lDamagePerSecond *= Q.gm.mNormalElementUsage[lDoingFaction][1][pEffectT.mElementAffectedIndex];
                    } else {
                        lDamagePerSecond *= Q.gm.mNormalDamagePortion[lDoingFaction];
                    }
                }
                // A friend-side element gets its bonus on the rate whatever the sign of the
                // amount, unlike cases 16 and 17, which require a positive amount.
                if(pFriendFaction == pAffectedFaction
                    && pEffectT.mElementAffectedIndex != -1) {
                    if(pPassive) {
                        lDamagePerSecond *= Q.gm.mPassiveElementBonusMult[pFriendFaction][pEffectT.mElementAffectedIndex];
                    } else {
                        lDamagePerSecond *= Q.gm.mElementBonusMult[pFriendFaction][pEffectT.mElementAffectedIndex];
                    }
                }
                lImpactAmount = lEffectiveAmount * lDamagePerSecond;
                lImpactAmountPreTime = lImpactAmount;
                lImpactAmount = lImpactAmountPreTime * pEffectTime
                        * V.delayMultOverTime(pEffectTime, pAffectedFaction, lEffectiveAffectedHP);
            } else { // taken
                // Taken: the rate is the other faction's damage per affected unit over life
                // expectancy, narrowed by element. A positive element share is measured against
                // the damage portion: element 0.2 of damage 0.5 is 0.4, widened to 1 - 0.6 ×
                // Q.gm.mTakenMultPosShrinkOpposite.
                lDoingFaction = 1 - pAffectedFaction;
                lImpactAmount = lEffectiveAmount * V.normalActiveValue(lDoingFaction)
                        * V.normalLiveUnits(lDoingFaction) / V.normalLiveUnits(pAffectedFaction) * lLifeExpectancy;
                if(pEffectT.mElementAffectedIndex < 0) {
                    lImpactAmount *= Q.gm.mNormalDamagePortion[lDoingFaction];
                } else {
                    lImpactAmount *= Q.gm.mNormalElementUsage[lDoingFaction][1][pEffectT.mElementAffectedIndex];
                    if(lEffectiveAmount < 0) {
                        lImpactAmount *= Q.gm.mTakenMultNegShrink[pAffectedFaction];
                    } else {
                        lPortion = Q.gm.mNormalElementUsage[lDoingFaction][1][pEffectT.mElementAffectedIndex]
                                / Q.gm.mNormalDamagePortion[lDoingFaction];
                        lNewPortion = 1.0 - (1.0 - lPortion) * Q.gm.mTakenMultPosShrinkOpposite[pAffectedFaction];
                        lImpactAmount *= lNewPortion / lPortion;
                    }
                }
                lEffectiveTime = pEffectTime;
                if(lEffectTimeInRounds > 0) {
                    // Time shrinks by Q.gm.mTakenTimedShrink for a negative amount with give mode
                    // 0 or a positive amount with give mode 1; other combinations, including an
                    // amount of exactly 0, take the expansion blend used in case 16.
                    if(lEffectiveAmount < 0 && pEffectT.mGiveOrTake == 0
                        || lEffectiveAmount > 0 && pEffectT.mGiveOrTake == 1) {
                        lEffectiveTime *= Q.gm.mTakenTimedShrink[pAffectedFaction];
                    } else {
                        Ability lInsideAbility = null;
                        if(pEffect != null) {
                            lInsideAbility = pEffect.getInsideAbility();
                        }
                        AbilityT lInsideAbilityT = pEffectT.getInsideAbilityT();
                        if(lInsideAbilityT != null) {
                            lNumTargets = ValuerAbility.getNumTargets(lInsideAbilityT, lInsideAbility,
                                    pFriendFaction, pAffectedFaction);
                        }
                        lRoundsToKill = lEffectiveAffectedHP / (V.normalLiveUnits(lOtherFaction)
                                * V.normalOffActValue(lOtherFaction)
                                * Q.gm.mNormalDamageConcentrationTo[pAffectedFaction]
                                - V.normalDefActValue(pAffectedFaction));
                        if(pEffectTime >= lRoundsToKill) {
                            lPortionAboveRoundsToKill = (pEffectTime - lRoundsToKill)
                                    / (lMaxEffectTime - lRoundsToKill);
                            lEffectiveTimeOneTarget = (Q.gm.mTakenTimedExpandToPortion[pAffectedFaction]
                                    + (1.0 - Q.gm.mTakenTimedExpandToPortion[pAffectedFaction])
                                        * lPortionAboveRoundsToKill) * lMaxEffectTime;
                        } else {
                            lEffectiveTimeOneTarget = pEffectTime
                                    * Q.gm.mTakenTimedExpandToPortion[pAffectedFaction] * lMaxEffectTime
                                    / lRoundsToKill;
                        }
                        lEffectiveTimeAllTargets = pEffectTime * Q.gm.mTakenTimedExpand[pAffectedFaction];
                        lPortionAllTargets = (lNumTargets - 1.0) / (V.normalLiveUnits(pAffectedFaction)
                                * Q.gm.mNumTargetsLiveUnitsMult[pFriendFaction][pAffectedFaction] - 1.0);
                        lEffectiveTime = lPortionAllTargets * lEffectiveTimeAllTargets
                                + (1.0 - lPortionAllTargets) * lEffectiveTimeOneTarget;
                    }
                }
                // Full normal HP is the reference here, and the lifetime total is divided by life
                // expectancy before the pre-time value is kept, so the trace's pre-time figure is
                // per round.
                lAffectedHPMult = lEffectiveAffectedHP / Q.gm.mNormalHP[pAffectedFaction];
                lImpactAmount *= Math.pow(lAffectedHPMult, lEffectiveTime / lMaxEffectTime);
                lImpactAmount /= lLifeExpectancy;
                lImpactAmountPreTime = lImpactAmount;
                lImpactAmount *= lEffectiveTime
                        * V.delayMultOverTime(lEffectiveTime, pAffectedFaction, lEffectiveAffectedHP);
            }
            // For HP, a positive impact is booked as a heal and any other as damage, with the
            // amount set to the doing faction's normal damage amount times the raw amount.
            if(pEffectT.mResourceIndex == -1) { // HP
                lValue = lImpactAmount;
                if(lImpactAmount > 0) {
                    lHealAmount = Q.gm.mNormalDamageAmount[lDoingFaction] * lEffectiveAmount;
                    lHealPortion = 1.0;
                } else {
                    lDamageAmount = Q.gm.mNormalDamageAmount[lDoingFaction] * lEffectiveAmount;
                    lDamagePortion = 1.0;
                }
                // Give mode 0 negates the value. A positive passive one gets
                // Q.gm.mPassiveHealOrShieldMult, and a positive impact is scaled by a live-units
                // factor of e^(ln units × (1 - concentration)) / units: 8 units at concentration
                // 0.5 give √8 / 8 ≈ 0.35.
                if(pEffectT.mGiveOrTake == 0) {
                    lValue = -lValue;
                    if(lEffectiveAmount > 0
                        && pPassive) {
                        lValue *= Q.gm.mPassiveHealOrShieldMult[pFriendFaction];
                    }
                    if(lImpactAmount > 0) {
                        double lHealLiveUnits = Math.pow(Math.E,
                                Math.log(V.normalLiveUnits(1 - pAffectedFaction))
                                * (1.0 - Q.gm.mNormalDamageConcentrationTo[1 - pAffectedFaction]));
                        double lHealLiveUnitsMult = lHealLiveUnits / V.normalLiveUnits(1 - pAffectedFaction);
                        lValue *= lHealLiveUnitsMult;
                    }
                    lConvertedValue = lValue / V.delayMultOverTime(pEffectTime);
                    if(pFriendFaction != pAffectedFaction) {
                        lConvertedValue *= V.mFriendToEnemyHP[pFriendFaction];
                    }
                    // The disable factor here is for faction 1 acting on itself with a negative
                    // taken amount, and it comes after the converted value.
                    if(pAffectedFaction == 1
                            && pFriendFaction == 1
                            && lEffectiveAmount < 0
                            && pEffectT.mGivenOrTaken == 1) {
                        lValue *= Q.gm.mHeroDisableMult;
                    }
                    // For give mode 0, the friend side's value counts as offence and the enemy
                    // side's as defence.
                    if(pFriendFaction == pAffectedFaction) {
                        lOffValue = lValue;
                    } else {
                        lDefValue = lValue;
                    }
                } else {
                    // Take mode: positive passive takes follow the missing-HP weighting of case 1,
                    // using the raw lAmount and the raised HP; the result goes to friend defence
                    // with a defensive pass, or to enemy offence.
                    lMissingHPPortion = 0.0;
                    if(pPassive
                        && lEffectiveAmount > 0) {
                        lAffectedHPMult = lEffectivePassiveHP / Q.gm.mNormalHP[pAffectedFaction];
                        if(lEffectivePassiveMissingHP > 0) {
                            double lTotalCanHeal = lAmount * pEffectTime * V.probStillAliveOverTimeByHP(pEffectTime,
                                    pAffectedFaction, lEffectiveAffectedHP);
                            lMissingHPPortion = lEffectivePassiveMissingHP / lTotalCanHeal;
                            if(lMissingHPPortion > 1.0) {
                                lMissingHPPortion = 1.0;
                            }
                            lValue *= lMissingHPPortion + (1.0 - lMissingHPPortion)
                                    * Q.gm.mHealLiveUnitsMult[pAffectedFaction] * lAffectedHPMult;
                        } else {
                            lValue *= Q.gm.mHealLiveUnitsMult[pAffectedFaction] * lAffectedHPMult;
                        }
                    }
                    lConvertedValue = lValue / V.delayMultOverTime(pEffectTime);
                    if(pFriendFaction != pAffectedFaction) {
                        lConvertedValue *= V.mFriendToEnemyHP[pFriendFaction];
                    }
                    // This disable factor applies to a negative given amount on faction 0 by
                    // faction 1, after the converted value.
                    if(pAffectedFaction == 0
                            && pFriendFaction == 1
                            && lEffectiveAmount < 0
                            && pEffectT.mGivenOrTaken == 0) {
                        lValue *= Q.gm.mHeroDisableMult;
                    }
                    if(pFriendFaction == pAffectedFaction) {
                        lDefValue = lValue;
                        lIsDefPass = true;
                    } else {
                        lOffValue = lValue;
                    }
                }
            } else { // other resource
                // Other resources, give mode 0: the per-round impact is valued by
                // V.getResourceAdjustValue for the opposite faction, multiplied back by time and
                // negated, reduced by Q.gm.mResourceReductionGiveMult for negative impact, and
                // sent to the other faction as either value. The converted value is weighted when
                // the friend faction is affected.
                if(pEffectT.mGiveOrTake == 0) {
                    lValue = pEffectTime * -V.getResourceAdjustValue(lImpactAmount / pEffectTime,
                            pEffectT.mResourceIndex, 0, 1 - pAffectedFaction);
                    if(lImpactAmount < 0) {
                        lValue *= Q.gm.mResourceReductionGiveMult;
                    }
                    lConvertedValue = lValue / V.delayMultOverTime(pEffectTime);
                    if(pFriendFaction == pAffectedFaction) {
                        lConvertedValue *= V.mFriendToEnemyHP[pFriendFaction];
                    }
                    if(pAffectedFaction == 1
                            && pFriendFaction == 1
                            && lEffectiveAmount < 0) {
                        lValue *= Q.gm.mHeroDisableMult;
                    }
                    lEitherValueFaction = 1 - pAffectedFaction;
                } else {
                    // Take mode: V.getResourceAdjustValue values the whole impact for the affected
                    // faction over the effect time; pIgnoreResources zeroes it only after the
                    // converted value has been taken.
                    lValue = V.getResourceAdjustValue(lImpactAmount, pEffectT.mResourceIndex, pEffectTime,
                            pAffectedFaction);
                    lConvertedValue = lValue / V.delayMultOverTime(pEffectTime)
                            / Q.gm.mResourceValueMult[pEffectT.mResourceIndex];
                    if(pFriendFaction != pAffectedFaction) {
                        lConvertedValue *= V.mFriendToEnemyHP[pFriendFaction];
                    }
                    if(pAffectedFaction == 0
                            && pFriendFaction == 1
                            && lEffectiveAmount < 0) {
                        lValue *= Q.gm.mHeroDisableMult;
                    }
                    lEitherValueFaction = pAffectedFaction;
                    if(pIgnoreResources) {
                        lValue = 0;
                    }
                }
                lEitherValue = lValue;
            }
            if(lDebug) {
                calcEffectValueDebugOutIntro(pEffectT, pFriendFaction, pAffectedFaction);
                if(pEffectT.mGivenOrTaken == 0) {
                    V.debugOutNew();
                    V.debugOut("damagePerSecond", lDamagePerSecond);
                    if(lMonsterPassivesValuerValue != null) {
                        V.debugOut("= passivesValuerValue[V.kIndexActiveValue]", lMonsterPassivesValuerValue[3]);
                        if(pEffectT.mElementAffectedIndex != -1) {
                            V.debugOut("* passivesElementUsage[V.kElemIndexDamage]["
                                    + pEffectT.mElementAffectedIndex + "]",
                                    lMonsterPassivesElemUsage[1][pEffectT.mElementAffectedIndex]);
                        } else {
                            V.debugOut("* passivesValuerValue[V.kIndexPortionDamage]", lMonsterPassivesValuerValue[16]);
                        }
                    } else {
                        V.debugOut("= V.normalActiveValue(" + lDoingFaction + ")",
                                V.normalActiveValue(lDoingFaction));
                        if(pEffectT.mElementAffectedIndex != -1) {
                            V.debugOut("* Q.gm.mNormalElementUsage[" + lDoingFaction + "][V.kElemIndexDamage]["
                                    + pEffectT.mElementAffectedIndex + "]",
                                    Q.gm.mNormalElementUsage[lDoingFaction][1][pEffectT.mElementAffectedIndex]);
                        } else {
                            V.debugOut("* Q.gm.mNormalDamagePortion[" + lDoingFaction + "]",
                                    Q.gm.mNormalDamagePortion[lDoingFaction]);
                        }
                    }
                    if(pFriendFaction == pAffectedFaction
                            && pEffectT.mElementAffectedIndex != -1) {
                        if(pPassive) {
                            V.debugOut("* Q.gm.mPassiveElementBonusMult[" + pFriendFaction + "]["
                                    + pEffectT.mElementAffectedIndex + "]",
                                    Q.gm.mPassiveElementBonusMult[pFriendFaction][pEffectT.mElementAffectedIndex]);
                        } else {
                            V.debugOut("* Q.gm.mElementBonusMult[" + pFriendFaction + "]["
                                    + pEffectT.mElementAffectedIndex + "]",
                                    Q.gm.mElementBonusMult[pFriendFaction][pEffectT.mElementAffectedIndex]);
                        }
                    }
                    V.debugOutNew();
                    V.debugOut("impactAmountPreTime", lImpactAmountPreTime);
                    V.debugOut("= effectiveAmount", lEffectiveAmount);
                    V.debugOut("* damagePerSecond", lDamagePerSecond);
                    V.debugOutNew();
                    V.debugOut("impactAmount", lImpactAmount);
                    V.debugOut("= impactAmountPreTime", lImpactAmountPreTime);
                    V.debugOut("* effectTime", pEffectTime);
                    V.debugOut("* V.delayMultOverTime(" + pEffectTime + ", " + pAffectedFaction + ", "
                            + lEffectiveAffectedHP + ")",
                            V.delayMultOverTime(pEffectTime, pAffectedFaction, lEffectiveAffectedHP));
                } else {
                    if(lEffectTimeInRounds > 0) {
                        if(lEffectiveAmount < 0 && pEffectT.mGiveOrTake == 0
                                || lEffectiveAmount > 0 && pEffectT.mGiveOrTake == 1) {
                            V.debugOutNew();
                            V.debugOut("effectiveTime", lEffectiveTime);
                            V.debugOut("= effectTime", pEffectTime);
                            V.debugOut("*  Q.gm.mTakenTimedShrink[" + pAffectedFaction + "]",
                                    Q.gm.mTakenTimedShrink[pAffectedFaction]);
                        } else {
                            V.debugOutNew();
                            V.debugOut("roundsToKill", lRoundsToKill);
                            V.debugOut("= effectiveAffectedHP", lEffectiveAffectedHP);
                            V.debugOut("/ (V.normalLiveUnits(" + lOtherFaction + ")",
                                    V.normalLiveUnits(lOtherFaction));
                            V.debugOut("* V.normalOffActValue(" + lOtherFaction + ")",
                                    V.normalOffActValue(lOtherFaction));
                            V.debugOut("* Q.gm.mNormalDamageConcentrationTo[" + pAffectedFaction + "]",
                                    Q.gm.mNormalDamageConcentrationTo[pAffectedFaction]);
                            V.debugOut("- V.normalDefActValue(" + pAffectedFaction + ")",
                                    V.normalDefActValue(pAffectedFaction));
                            V.debugOutNoSpace(")");
                            if(V.debugTest(lNumTargets - V.normalLiveUnits(pAffectedFaction), 0.0)) {
                                if(pEffectTime >= lRoundsToKill) {
                                    V.debugOutNew();
                                    V.debugOut("portionAboveRoundsToKill", lPortionAboveRoundsToKill);
                                    V.debugOut("= (effectTime", pEffectTime);
                                    V.debugOut("- roundsToKill", lRoundsToKill);
                                    V.debugOutNoSpace(") / (maxEffectTime", lMaxEffectTime);
                                    V.debugOut("- roundsToKill", lRoundsToKill);
                                    V.debugOutNoSpace(")");
                                    V.debugOutNew();
                                    V.debugOut("effectiveTimeOneTarget", lEffectiveTime);
                                    V.debugOut("= (Q.gm.mTakenTimedExpandToPortion[" + pAffectedFaction + "]",
                                            Q.gm.mTakenTimedExpandToPortion[pAffectedFaction]);
                                    V.debugOut("+ (1 - Q.gm.mTakenTimedExpandToPortion[" + pAffectedFaction + "]",
                                            Q.gm.mTakenTimedExpandToPortion[pAffectedFaction]);
                                    V.debugOutNoSpace(") * portionAboveRoundsToKill", lPortionAboveRoundsToKill);
                                    V.debugOutNoSpace(") * maxEffectTime", lMaxEffectTime);
                                } else {
                                    V.debugOutNew();
                                    V.debugOut("effectiveTimeOneTarget", lEffectiveTime);
                                    V.debugOut("= effectTime", pEffectTime);
                                    V.debugOut("* Q.gm.mTakenTimedExpandToPortion[" + pAffectedFaction + "]",
                                            Q.gm.mTakenTimedExpandToPortion[pAffectedFaction]);
                                    V.debugOut("* maxEffectTime", lMaxEffectTime);
                                    V.debugOut("/ roundsToKill", lRoundsToKill);
                                }
                            }
                            if(V.debugTest(lNumTargets, 1.0)) {
                                V.debugOutNew();
                                V.debugOut("effectiveTimeAllTargets", lEffectiveTime);
                                V.debugOut("= effectTime", pEffectTime);
                                V.debugOut("* Q.gm.mTakenTimedExpand[" + pAffectedFaction + "]",
                                        Q.gm.mTakenTimedExpand[pAffectedFaction]);
                            }
                            V.debugOutNew();
                            V.debugOut("portionAllTargets", lPortionAllTargets);
                            V.debugOut("= (numTargets", lNumTargets);
                            V.debugOut(" - 1) / (normalLiveUnits(" + pAffectedFaction + ")",
                                    V.normalLiveUnits(pAffectedFaction));
                            V.debugOut(" * Q.gm.mNumTargetsLiveUnitsMult[" + pFriendFaction + "]["
                                    + pAffectedFaction + "]",
                                    Q.gm.mNumTargetsLiveUnitsMult[pFriendFaction][pAffectedFaction]);
                            V.debugOut("- 1)");
                            V.debugOutNew();
                            V.debugOut("effectiveTime", lEffectiveTime);
                            V.debugOut("= portionAllTargets", lPortionAllTargets);
                            V.debugOut("* effectiveTimeAllTargets", lEffectiveTimeAllTargets);
                            V.debugOut("+ (1 - portionAllTargets", lPortionAllTargets);
                            V.debugOutNoSpace(") * effectiveTimeOneTarget", lEffectiveTimeOneTarget);
                        }
                    }
                    if(V.debugTest(lAffectedHPMult, 1.0)) {
                        V.debugOutNew();
                        V.debugOut("affectedHPMult", lAffectedHPMult);
                        V.debugOut("= effectiveAffectedHP", lEffectiveAffectedHP);
                        V.debugOut("/ Q.gm.mNormalHP[" + pAffectedFaction + "]", Q.gm.mNormalHP[pAffectedFaction]);
                    }
                    V.debugOutNew();
                    V.debugOut("impactAmountPreTime", lImpactAmountPreTime);
                    V.debugOut("= effectiveAmount", lEffectiveAmount);
                    V.debugOut("* V.normalActiveValue(" + lDoingFaction + ")", V.normalActiveValue(lDoingFaction));
                    V.debugOut("* V.normalLiveUnits(" + lDoingFaction + ")", V.normalLiveUnits(lDoingFaction));
                    V.debugOut("/ V.normalLiveUnits(" + pAffectedFaction + ")",
                            V.normalLiveUnits(pAffectedFaction));
                    V.debugOut("* lifeExpectancy", lLifeExpectancy);
                    if(pEffectT.mElementAffectedIndex < 0) {
                        V.debugOut("* Q.gm.mNormalDamagePortion[" + lDoingFaction + "]",
                                Q.gm.mNormalDamagePortion[lDoingFaction]);
                    } else {
                        V.debugOut("* Q.gm.mNormalElementUsage[" + lDoingFaction + "][V.kElemIndexDamage]["
                                + pEffectT.mElementAffectedIndex + "]",
                                Q.gm.mNormalElementUsage[lDoingFaction][1][pEffectT.mElementAffectedIndex]);
                        if(lEffectiveAmount < 0) {
                            V.debugOut("* Q.gm.mTakenMultNegShrink[" + pAffectedFaction + "]",
                                    Q.gm.mTakenMultNegShrink[pAffectedFaction]);
                        } else {
                            V.debugOut("* newPortion", lNewPortion);
                            V.debugOut("/ portion", lPortion);
                        }
                    }
                    if(V.debugTest(lAffectedHPMult, 1.0)) {
                        V.debugOut("* Math.pow(affectedHPMult", lAffectedHPMult);
                        V.debugOutNoSpace(", effectiveTime", lEffectiveTime);
                        V.debugOut("/ maxEffectTime", lMaxEffectTime);
                        V.debugOutNoSpace(")");
                    }
                    V.debugOut("/ lifeExpectancy", lLifeExpectancy);
                    V.debugOutNew();
                    V.debugOut("impactAmount", lImpactAmount);
                    V.debugOut("= impactAmountPreTime", lImpactAmountPreTime);
                    V.debugOut("* effectTime", pEffectTime);
                    V.debugOut("* V.delayMultOverTime(" + lEffectiveTime + ", " + pAffectedFaction + ", "
                            + lEffectiveAffectedHP + ")",
                            V.delayMultOverTime(lEffectiveTime, pAffectedFaction, lEffectiveAffectedHP));
                }
                if(pEffectT.mResourceIndex == -1) {
                    if(pEffectT.mGiveOrTake == 0) {
                        V.debugOutNew();
                        if(pFriendFaction == pAffectedFaction) {
                            V.debugOut("offValue", lOffValue);
                        } else {
                            V.debugOut("defValue", lDefValue);
                        }
                        V.debugOut("= -impactAmount", lImpactAmount);
                        if(lEffectiveAmount > 0
                            && pPassive) {
                            V.debugOut("* Q.gm.mPassiveHealOrShieldMult[" + pFriendFaction + "]",
                                    Q.gm.mPassiveHealOrShieldMult[pFriendFaction]);
                        }
                        if(pAffectedFaction == 1
                            && pFriendFaction == 1
                            && lEffectiveAmount < 0
                            && pEffectT.mGivenOrTaken == 1) {
                            V.debugOut("= Q.gm.mHeroDisableMult", Q.gm.mHeroDisableMult);
                        }
                        if(lImpactAmount > 0) {
                            V.debugOutNewLine();
                            V.debugOut("* Math.pow(Math.E", Math.E);
                            V.debugOutNoSpace(", Math.log(V.normalLiveUnits(" + (1 - pAffectedFaction) + ")",
                                    V.normalLiveUnits(1 - pAffectedFaction));
                            V.debugOutNoSpace(") * (1 - Q.gm.mNormalDamageConcentrationTo[" + (1 - pAffectedFaction) + "]",
                                    Q.gm.mNormalDamageConcentrationTo[1 - pAffectedFaction]);
                            V.debugOutNoSpace(") * (1 - Q.gm.mNormalDamageConcentrationTo[" + (1 - pAffectedFaction) + "]",
                                    Q.gm.mNormalDamageConcentrationTo[1 - pAffectedFaction]);
                            V.debugOutNoSpace("))");
                            V.debugOut("/ V.normalLiveUnits(" + (1 - pAffectedFaction) + ")",
                                    V.normalLiveUnits(1 - pAffectedFaction));
                        }
                    } else {
                        V.debugOutNew();
                        if(pFriendFaction == pAffectedFaction) {
                            V.debugOut("defValue", lDefValue);
                        } else {
                            V.debugOut("offValue", lOffValue);
                        }
                        V.debugOut("= impactAmount", lImpactAmount);
                        if(pPassive
                            && lEffectiveAmount > 0) {
                            if(lEffectivePassiveMissingHP > 0) {
                                V.debugOut("* (missingHPPortion", lMissingHPPortion);
                                V.debugOut("+ (1 - missingHPPortion", lMissingHPPortion);
                                V.debugOutNoSpace(") * Q.gm.mHealLiveUnitsMult[" + pAffectedFaction + "]",
                                        Q.gm.mHealLiveUnitsMult[pAffectedFaction]);
                                V.debugOut("* affectedHPMult", lAffectedHPMult);
                                V.debugOutNoSpace(")");
                            } else {
                                V.debugOut("* Q.gm.mHealLiveUnitsMult[" + pAffectedFaction + "]",
                                        Q.gm.mHealLiveUnitsMult[pAffectedFaction]);
                                V.debugOut("* affectedHPMult", lAffectedHPMult);
                            }
                        }
                        if(pAffectedFaction == 0
                            && pFriendFaction == 1
                            && lEffectiveAmount < 0
                            && pEffectT.mGivenOrTaken == 0) {
                            V.debugOut("* Q.gm.mHeroDisableMult", Q.gm.mHeroDisableMult);
                        }
                    }
                } else {
                    if(pIgnoreResources == false) {
                        V.debugOutNew();
                        V.debugOut("eitherValue", lEitherValue);
                        if(pEffectT.mGiveOrTake == 0) {
                            V.debugOut("= effectTime", pEffectTime);
                            V.debugOut("* -V.getResourceAdjustValue(impactAmount", lImpactAmount);
                            V.debugOut("/ effectTime", pEffectTime);
                            V.debugOutNoSpace(", effectT.mResourceIndex", pEffectT.mResourceIndex);
                            V.debugOutNoSpace(", 0, " + (1 - pAffectedFaction) + ")");
                            if(lImpactAmount < 0) {
                                V.debugOut("* Q.gm.mResourceReductionGiveMult", Q.gm.mResourceReductionGiveMult);
                            }
                            if(pAffectedFaction == 1
                                && pFriendFaction == 1
                                && lEffectiveAmount < 0) {
                                V.debugOut("* Q.gm.mHeroDisableMult", Q.gm.mHeroDisableMult);
                            }
                        } else {
                            V.debugOut("= V.getResourceAdjustValue(impactAmount", lImpactAmount);
                            V.debugOutNoSpace(", effectT.mResourceIndex", pEffectT.mResourceIndex);
                            V.debugOutNoSpace(", effectTime", pEffectTime);
                            V.debugOutNoSpace(", " + pAffectedFaction + ")");
                            if(pAffectedFaction == 0
                                && pFriendFaction == 1
                                && lEffectiveAmount < 0) {
                                V.debugOut("* Q.gm.mHeroDisableMult", Q.gm.mHeroDisableMult);
                            }
                        }
                    } else {
                        V.debugOutNew();
                        V.debugOut("eitherValue", lEitherValue);
                    }
                }
            }
        }
            break;

        case 19: // sub-effect applied per damaging effect
        { // for braces, for local variables
            // Sub-effect per damaging effect: lEffectsPerRound is how often the sub-effect fires
            // per round per affected unit, and its value is then taken through calcSubEffectValue
            // over lEffectiveTime.
            int lDoingFaction = pAffectedFaction;
            boolean lOtherWantsToHitAffected = true;
            double lNewPortion = 1.0;
            double lAffectedHPMult = 1.0;
            double lEffectiveTime = pEffectTime;
            double lEffectiveTimeOneTarget = pEffectTime;
            double lEffectiveTimeAllTargets = pEffectTime;
            double lNumTargets = 1.0;
            double lPortionAllTargets = 0.0;
            double lRoundsToKill = 0.0;
            double lPortionAboveRoundsToKill = 0.0;
            double lEffectsPerRound;
            // Given: the rate is the affected side's own damaging effects per round,
            // element-specific or whole, from the holder or normal figures; time stays the effect
            // time and the HP ratio stays 1.
            if(pEffectT.mGivenOrTaken == 0) {
                if(lMonsterPassivesValuerValue != null) {
                    if(pEffectT.mElementAffectedIndex != -1) {
                        lEffectsPerRound = lMonsterPassivesElemUsage[4][pEffectT.mElementAffectedIndex];
                    } else {
                        lEffectsPerRound = lMonsterPassivesValuerValue[19];
                    }
                } else if(pEffectT.mElementAffectedIndex != -1) {
                    lEffectsPerRound = Q.gm.mNormalElementUsage[pAffectedFaction][4][pEffectT.mElementAffectedIndex];
                } else {
                    lEffectsPerRound = Q.gm.mNormalDamagingEffectsPerSec[pAffectedFaction];
                }
            } else {
                // Taken: foes are treated as wanting to trigger it unless the sub-effect is
                // negative with give mode 0, or positive with give mode 1. When they do not, the
                // element share and time shrink; when they do, the share widens and time expands
                // as in case 16.
                if(pEffectT.mSubEffectT.isNegativeEffect()
                        && pEffectT.mGiveOrTake == 0
                   || pEffectT.mSubEffectT.isPositiveEffect()
                        && pEffectT.mGiveOrTake == 1) {
                    lOtherWantsToHitAffected = false;
                }
                lDoingFaction = 1 - pAffectedFaction;
                if(pEffectT.mElementAffectedIndex != -1) {
                    lEffectsPerRound = Q.gm.mNormalElementUsage[lOtherFaction][4][pEffectT.mElementAffectedIndex];
                    if(lOtherWantsToHitAffected == false) {
                        lEffectsPerRound *= Q.gm.mTakenMultNegShrink[pAffectedFaction];
                    } else {
                        double lPortion = Q.gm.mNormalElementUsage[lOtherFaction][4][pEffectT.mElementAffectedIndex]
                                / Q.gm.mNormalDamagingEffectsPerSec[lOtherFaction];
                        lNewPortion = 1.0 - (1.0 - lPortion) * Q.gm.mTakenMultPosShrinkOpposite[pAffectedFaction];
                        lEffectsPerRound *= lNewPortion / lPortion;
                    }
                } else {
                    lEffectsPerRound = Q.gm.mNormalDamagingEffectsPerSec[lDoingFaction];
                }
                // The foe's rate is spread from their live units over the affected faction's: 6
                // units triggering 0.5 each per round against 3 affected units gives 1 per round
                // each.
                lEffectsPerRound *= V.normalLiveUnits(lDoingFaction) / V.normalLiveUnits(pAffectedFaction);
                if(lEffectTimeInRounds > 0) {
                    if(lOtherWantsToHitAffected == false) {
                        lEffectiveTime *= Q.gm.mTakenTimedShrink[pAffectedFaction];
                    } else {
                        Ability lInsideAbility = null;
                        if(pEffect != null) {
                            lInsideAbility = pEffect.getInsideAbility();
                        }
                        AbilityT lInsideAbilityT = pEffectT.getInsideAbilityT();
                        if(lInsideAbilityT != null) {
                            lNumTargets = ValuerAbility.getNumTargets(lInsideAbilityT, lInsideAbility,
                                    pFriendFaction, pAffectedFaction);
                        }
                        lRoundsToKill = lEffectivePassiveHP / (V.normalLiveUnits(lOtherFaction)
                                * V.normalOffActValue(lOtherFaction)
                                * Q.gm.mNormalDamageConcentrationTo[pAffectedFaction]
                                - V.normalDefActValue(pAffectedFaction));
                        if(pEffectTime >= lRoundsToKill) {
                            lPortionAboveRoundsToKill = (pEffectTime - lRoundsToKill)
                                    / (lMaxEffectTime - lRoundsToKill);
                            lEffectiveTimeOneTarget = (Q.gm.mTakenTimedExpandToPortion[pAffectedFaction]
                                    + (1.0 - Q.gm.mTakenTimedExpandToPortion[pAffectedFaction])
                                        * lPortionAboveRoundsToKill) * lMaxEffectTime;
                        } else {
                            lEffectiveTimeOneTarget = pEffectTime
                                    * Q.gm.mTakenTimedExpandToPortion[pAffectedFaction] * lMaxEffectTime
                                    / lRoundsToKill;
                        }
                        lEffectiveTimeAllTargets = pEffectTime * Q.gm.mTakenTimedExpand[pAffectedFaction];
                        lPortionAllTargets = (lNumTargets - 1.0) / (V.normalLiveUnits(pAffectedFaction)
                                * Q.gm.mNumTargetsLiveUnitsMult[pFriendFaction][pAffectedFaction] - 1.0);
                        lEffectiveTime = lPortionAllTargets * lEffectiveTimeAllTargets
                                + (1.0 - lPortionAllTargets) * lEffectiveTimeOneTarget;
                    }
                }
                // The rate is scaled by the HP ratio against three quarters of normal HP raised to
                // the time share, as for damage taken in case 16.
                lAffectedHPMult = lEffectivePassiveHP / (Q.gm.mNormalHP[pAffectedFaction] * 3.0 / 4.0);
                lEffectsPerRound *= Math.pow(lAffectedHPMult, lEffectiveTime / lMaxEffectTime);
            }
            // A disabling sub-effect in give mode 1 on faction 0 from faction 1 has its rate
            // scaled by Q.gm.mHeroDisableMult, whether the trigger is given or taken.
            if(pAffectedFaction == 0
                    && pFriendFaction == 1
                    && pEffectT.mGiveOrTake == 1
                    && pEffectT.mSubEffectT.isDisable()) {
                lEffectsPerRound *= Q.gm.mHeroDisableMult;
            }
            Effect lSubEffect = null;
            if(pEffect != null) {
                lSubEffect = pEffect.mSubEffect;
            }
            // The sub-effect instance, if any, comes from the live Effect; give mode 0 and given
            // mode 0 become the two boolean flags.
            double[] lSubValue = calcSubEffectValue(pEffectT.mSubEffectT,
                    lSubEffect,
                    pFriendFaction,
                    pAffectedFaction,
                    pRecalculate,
                    pIgnoreResources,
                    lEffectsPerRound,
                    lEffectiveTime,
                    pEffectT.mGiveOrTake == 0,
                    pEffectT.mGivenOrTaken == 0,
                    lEffectivePassiveHP,
                    pPassive,
                    pPassivesMonster,
                    pPassivesHeroArmorT,
                    pPassivesHeroInTown);
            double lSubValueOff = lSubValue[4];
            double lSubValueDef = lSubValue[5];
            double lTotalValue = lSubValue[0];
            // Heal and damage figures are weighted by the sub-effect's total value and then
            // normalised: total 10 with heal portion 0.3 and heal amount 20 sums to 3 and 60,
            // which divide back to 20 and 0.3. A zero total leaves the raw weighted sums. Element
            // usage follows the same weighting.
            lHealPortion += lSubValue[0] * lSubValue[15];
            lHealAmount += lSubValue[0] * lSubValue[15] * lSubValue[21];
            lDamagePortion += lSubValue[0] * lSubValue[16];
            lDamageAmount += lSubValue[0] * lSubValue[16] * lSubValue[20];
            for(int eI = 0; eI < Q.gm.mElementNames.size(); eI++) {
                for(int eT = 0; eT < 5; eT++) {
                    lSE_ElementUsage[eT][eI] += lSubValue[0] * pEffectT.mSubEffectT.mElementUsage[eT][eI];
                }
            }
            if(lTotalValue != 0) {
                if(lHealPortion != 0) {
                    lHealAmount = lHealAmount / lHealPortion;
                }
                lHealPortion = lHealPortion / lTotalValue;
                if(lDamagePortion != 0) {
                    lDamageAmount = lDamageAmount / lDamagePortion;
                }
                lDamagePortion = lDamagePortion / lTotalValue;
                for(int eI = 0; eI < Q.gm.mElementNames.size(); eI++) {
                    for(int eT = 0; eT < 5; eT++) {
                        lSE_ElementUsage[eT][eI] = lSE_ElementUsage[eT][eI] / lTotalValue;
                    }
                }
            }
            // Give mode 1 marks a defensive pass; offence, defence and converted value are taken
            // straight from the scaled sub-effect.
            if(pEffectT.mGiveOrTake == 1) {
                lIsDefPass = true;
            }
            lOffValue = lSubValueOff;
            lDefValue = lSubValueDef;
            lConvertedValue = lSubValue[1];
            if(lDebug) {
                calcEffectValueDebugOutIntro(pEffectT, pFriendFaction, pAffectedFaction);
                if(pEffectT.mGivenOrTaken == 0) {
                    V.debugOutNew();
                    V.debugOut("effectsPerRound", lEffectsPerRound);
                    if(lMonsterPassivesValuerValue != null) {
                        if(pEffectT.mElementAffectedIndex != -1) {
                            V.debugOut("= passivesElementUsage[V.kElemIndexDamagingEffects][" + pEffectT.mElementAffectedIndex + "]",
                                    lMonsterPassivesElemUsage[4][pEffectT.mElementAffectedIndex]);
                        } else {
                            V.debugOut("= passivesValuerValue[V.kIndexDamagingEffectsPerSec]",
                                    lMonsterPassivesValuerValue[19]);
                        }
                    } else if(pEffectT.mElementAffectedIndex != -1) {
                        V.debugOut("= Q.gm.mNormalElementUsage[" + pAffectedFaction
                                + "][V.kElemIndexDamagingEffects][" + pEffectT.mElementAffectedIndex + "]",
                                Q.gm.mNormalElementUsage[pAffectedFaction][4][pEffectT.mElementAffectedIndex]);
                    } else {
                        V.debugOut("= Q.gm.mNormalDamagingEffectsPerSec[" + pAffectedFaction + "]",
                                Q.gm.mNormalDamagingEffectsPerSec[pAffectedFaction]);
                    }
                } else {
                    V.debugOutNew();
                    if(lOtherWantsToHitAffected) {
                        V.debugOut("othersWantToHitAffected true");
                    } else {
                        V.debugOut("othersWantToHitAffected false");
                    }
                    if(lEffectTimeInRounds > 0) {
                        if(lOtherWantsToHitAffected == false) {
                            V.debugOutNew();
                            V.debugOut("effectiveTime", lEffectiveTime);
                            V.debugOut("= effectTime", pEffectTime);
                            V.debugOut("*  Q.gm.mTakenTimedShrink[" + pAffectedFaction + "]",
                                    Q.gm.mTakenTimedShrink[pAffectedFaction]);
                        } else {
                            V.debugOutNew();
                            V.debugOut("roundsToKill", lRoundsToKill);
                            V.debugOut("= affectedHP", lEffectivePassiveHP);
                            V.debugOut("/ (V.normalLiveUnits(" + lOtherFaction + ")",
                                    V.normalLiveUnits(lOtherFaction));
                            V.debugOut("* V.normalOffActValue(" + lOtherFaction + ")",
                                    V.normalOffActValue(lOtherFaction));
                            V.debugOut("* Q.gm.mNormalDamageConcentrationTo[" + pAffectedFaction + "]",
                                    Q.gm.mNormalDamageConcentrationTo[pAffectedFaction]);
                            V.debugOut("- V.normalDefActValue(" + pAffectedFaction + ")",
                                    V.normalDefActValue(pAffectedFaction));
                            V.debugOutNoSpace(")");
                            if(V.debugTest(lNumTargets - V.normalLiveUnits(pAffectedFaction), 0.0)) {
                                if(pEffectTime >= lRoundsToKill) {
                                    V.debugOutNew();
                                    V.debugOut("portionAboveRoundsToKill", lPortionAboveRoundsToKill);
                                    V.debugOut("= (effectTime", pEffectTime);
                                    V.debugOut("- roundsToKill", lRoundsToKill);
                                    V.debugOutNoSpace(") / (maxEffectTime", lMaxEffectTime);
                                    V.debugOut("- roundsToKill", lRoundsToKill);
                                    V.debugOutNoSpace(")");
                                    V.debugOutNew();
                                    V.debugOut("effectiveTimeOneTarget", lEffectiveTime);
                                    V.debugOut("= (Q.gm.mTakenTimedExpandToPortion[" + pAffectedFaction + "]",
                                            Q.gm.mTakenTimedExpandToPortion[pAffectedFaction]);
                                    V.debugOut("+ (1 - Q.gm.mTakenTimedExpandToPortion[" + pAffectedFaction + "]",
                                            Q.gm.mTakenTimedExpandToPortion[pAffectedFaction]);
                                    V.debugOutNoSpace(") * portionAboveRoundsToKill", lPortionAboveRoundsToKill);
                                    V.debugOutNoSpace(") * maxEffectTime", lMaxEffectTime);
                                } else {
                                    V.debugOutNew();
                                    V.debugOut("effectiveTimeOneTarget", lEffectiveTime);
                                    V.debugOut("= effectTime", pEffectTime);
                                    V.debugOut("* Q.gm.mTakenTimedExpandToPortion[" + pAffectedFaction + "]",
                                            Q.gm.mTakenTimedExpandToPortion[pAffectedFaction]);
                                    V.debugOut("* maxEffectTime", lMaxEffectTime);
                                    V.debugOut("/ roundsToKill", lRoundsToKill);
                                }
                            }
                            if(V.debugTest(lNumTargets, 1.0)) {
                                V.debugOutNew();
                                V.debugOut("effectiveTimeAllTargets", lEffectiveTime);
                                V.debugOut("= effectTime", pEffectTime);
                                V.debugOut("* Q.gm.mTakenTimedExpand[" + pAffectedFaction + "]",
                                        Q.gm.mTakenTimedExpand[pAffectedFaction]);
                            }
                            V.debugOutNew();
                            V.debugOut("portionAllTargets", lPortionAllTargets);
                            V.debugOut("= (numTargets", lNumTargets);
                            V.debugOut(" - 1) / (normalLiveUnits(" + pAffectedFaction + ")",
                                    V.normalLiveUnits(pAffectedFaction));
                            V.debugOut(" * Q.gm.mNumTargetsLiveUnitsMult[" + pFriendFaction + "]["
                                    + pAffectedFaction + "]",
                                    Q.gm.mNumTargetsLiveUnitsMult[pFriendFaction][pAffectedFaction]);
                            V.debugOut("- 1)");
                            V.debugOutNew();
                            V.debugOut("effectiveTime", lEffectiveTime);
                            V.debugOut("= portionAllTargets", lPortionAllTargets);
                            V.debugOut("* effectiveTimeAllTargets", lEffectiveTimeAllTargets);
                            V.debugOut("+ (1 - portionAllTargets", lPortionAllTargets);
                            V.debugOutNoSpace(") * effectiveTimeOneTarget", lEffectiveTimeOneTarget);
                        }
                    }
                    if(V.debugTest(lAffectedHPMult, 1.0)) {
                        V.debugOutNew();
                        V.debugOut("affectedHPMult", lAffectedHPMult);
                        V.debugOut("= affectedHP", lEffectivePassiveHP);
                        V.debugOut("/ (Q.gm.mNormalHP[" + pAffectedFaction + "]",
                                Q.gm.mNormalHP[pAffectedFaction]);
                        V.debugOut("* 3/4)");
                    }
                    V.debugOutNew();
                    V.debugOut("effectsPerRound", lEffectsPerRound);
                    if(pEffectT.mElementAffectedIndex != -1) {
                        V.debugOut("= Q.gm.mNormalElementUsage[" + lOtherFaction
                                + "][V.kElemIndexDamagingEffects][" + pEffectT.mElementAffectedIndex + "]",
                                Q.gm.mNormalElementUsage[lOtherFaction][4][pEffectT.mElementAffectedIndex]);
                        if(lOtherWantsToHitAffected == false) {
                            V.debugOut("* Q.gm.mTakenMultNegShrink[" + pAffectedFaction + "]",
                                    Q.gm.mTakenMultNegShrink[pAffectedFaction]);
                        } else {
                            V.debugOut("* newPortion", lNewPortion);
                            V.debugOut("/ Q.gm.mNormalElementUsage[" + lOtherFaction
                                    + "][V.kElemIndexDamagingEffects][" + pEffectT.mElementAffectedIndex + "]",
                                    Q.gm.mNormalElementUsage[lOtherFaction][4][pEffectT.mElementAffectedIndex]);
                            V.debugOut("* Q.gm.mNormalDamagingEffectsPerSec[" + lOtherFaction + "]",
                                    Q.gm.mNormalDamagingEffectsPerSec[lOtherFaction]);
                        }
                    } else {
                        V.debugOut("= Q.gm.mNormalDamagingEffectsPerSec[" + lDoingFaction + "]",
                                Q.gm.mNormalDamagingEffectsPerSec[lDoingFaction]);
                    }
                    V.debugOut("* V.normalLiveUnits(" + lDoingFaction + ")", V.normalLiveUnits(lDoingFaction));
                    V.debugOut("/ V.normalLiveUnits(" + pAffectedFaction + ")",
                            V.normalLiveUnits(pAffectedFaction));
                    if(V.debugTest(lAffectedHPMult, 1.0)) {
                        V.debugOut("* Math.pow(affectedHPMult", lAffectedHPMult);
                        V.debugOutNoSpace(", effectiveTime", lEffectiveTime);
                        V.debugOut("/ maxEffectTime", lMaxEffectTime);
                        V.debugOutNoSpace(")");
                    }
                }
                if(pAffectedFaction == 0
                        && pFriendFaction == 1
                        && pEffectT.mGiveOrTake == 1
                        && pEffectT.mSubEffectT.isDisable()) {
                    V.debugOut("* Q.gm.mHeroDisableMult", Q.gm.mHeroDisableMult);
                }
                V.debugOutNew();
                V.debugOut("offValue", lOffValue);
                V.debugOut("= subEffectOffTotal", lSubValueOff);
                V.debugOutNew();
                V.debugOut("defValue", lDefValue);
                V.debugOut("= subEffectDefTotal", lSubValueDef);
            }
        }
            break;

        case 20: // sub-effect tied to enemy deaths
        { // for braces, for local variables
            // Tied to enemy deaths. Given: the opposite faction's deaths per round, with or
            // without summonings, spread over the affected faction's units. Taken leaves the rate
            // at 0, so a scaled sub-effect is worth nothing.
            double lEffectsAffectedPerRound = 0;
            if(pEffectT.mGivenOrTaken == 0) {
                if(pEffectT.mIncludeSummonings) {
                    lEffectsAffectedPerRound = Q.gm.mNormalDeathsPerRoundIncludeSummonings[lOtherFaction];
                } else {
                    lEffectsAffectedPerRound = Q.gm.mNormalDeathsPerRoundNotSummonings[lOtherFaction];
                }
                lEffectsAffectedPerRound = lEffectsAffectedPerRound / V.normalLiveUnits(pAffectedFaction);
                // Holder scaling is holder active value × slot 16 over normal active value ×
                // normal damage portion, so a holder dealing twice the normal damage doubles its
                // share of deaths.
                if(lMonsterPassivesValuerValue != null) {
                    lEffectsAffectedPerRound *= lMonsterPassivesValuerValue[3]
                            * lMonsterPassivesValuerValue[16]
                            / (V.normalActiveValue(pAffectedFaction) * Q.gm.mNormalDamagePortion[pAffectedFaction]);
                }
                if(pAffectedFaction == 0
                        && pFriendFaction == 1
                        && pEffectT.mGiveOrTake == 1
                        && pEffectT.mSubEffectT.isDisable()) {
                    lEffectsAffectedPerRound *= Q.gm.mHeroDisableMult;
                }
            }
            double lSubValueOff = 0.0;
            double lSubValueDef = 0.0;
            double lTotalValue = 0.0;
            Effect lSubEffect = null;
            if(pEffect != null) {
                lSubEffect = pEffect.mSubEffect;
            }
            double[] lSubValue;
            // Give mode 0 values one application of the sub-effect on the other faction directly,
            // not scaled by any rate; other give modes scale it through calcSubEffectValue by the
            // death rate.
            if(pEffectT.mGiveOrTake == 0) {
                lSubValue = calcEffectValue(pEffectT.mSubEffectT,
                        lSubEffect,
                        pFriendFaction,
                        lOtherFaction,
                        pRecalculate,
                        false,
                        pIgnoreResources,
                        false,
                        0,
                        0,
                        null,
                        null,
                        null);
            } else {
                lSubValue = calcSubEffectValue(pEffectT.mSubEffectT,
                        lSubEffect,
                        pFriendFaction,
                        pAffectedFaction,
                        pRecalculate,
                        pIgnoreResources,
                        lEffectsAffectedPerRound,
                        pEffectTime,
                        pEffectT.mGiveOrTake == 0,
                        pEffectT.mGivenOrTaken == 0,
                        lEffectivePassiveHP,
                        pPassive,
                        pPassivesMonster,
                        pPassivesHeroArmorT,
                        pPassivesHeroInTown);
            }
            lSubValueOff += lSubValue[4];
            lSubValueDef += lSubValue[5];
            lTotalValue += lSubValue[0];
            lConvertedValue = lSubValue[1];
            lHealPortion += lSubValue[0] * lSubValue[15];
            lHealAmount += lSubValue[0] * lSubValue[15] * lSubValue[21];
            lDamagePortion += lSubValue[0] * lSubValue[16];
            lDamageAmount += lSubValue[0] * lSubValue[16] * lSubValue[20];
            for(int eI = 0; eI < Q.gm.mElementNames.size(); eI++) {
                for(int eT = 0; eT < 5; eT++) {
                    lSE_ElementUsage[eT][eI] += lSubValue[0] * pEffectT.mSubEffectT.mElementUsage[eT][eI];
                }
            }
            if(lTotalValue != 0) {
                if(lHealPortion != 0) {
                    lHealAmount = lHealAmount / lHealPortion;
                }
                lHealPortion = lHealPortion / lTotalValue;
                if(lDamagePortion != 0) {
                    lDamageAmount = lDamageAmount / lDamagePortion;
                }
                lDamagePortion = lDamagePortion / lTotalValue;
                for(int eI = 0; eI < Q.gm.mElementNames.size(); eI++) {
                    for(int eT = 0; eT < 5; eT++) {
                        lSE_ElementUsage[eT][eI] = lSE_ElementUsage[eT][eI] / lTotalValue;
                    }
                }
            }
            // Give mode 0 is weighted by the chance the affected unit dies within the effect time,
            // 1 - V.probStillAlive, negated and discounted by V.delayMult of half the time; with a
            // 0.4 chance the sub-effect's values become -0.4 times them times that discount. The
            // converted value takes only the chance.
            double lProbDies = 0.0;
            if(pEffectT.mGiveOrTake == 0) {
                lProbDies = 1 - V.probStillAlive(pEffectTime, pAffectedFaction);
                lOffValue = lSubValueOff * -lProbDies * V.delayMult(pEffectTime / 2.0);
                lDefValue = lSubValueDef * -lProbDies * V.delayMult(pEffectTime / 2.0);
                lConvertedValue *= lProbDies;
            } else {
                lIsDefPass = true;
                lOffValue = lSubValueOff;
                lDefValue = lSubValueDef;
            }
            if(lDebug) {
                calcEffectValueDebugOutIntro(pEffectT, pFriendFaction, pAffectedFaction);
                if(pEffectT.mGivenOrTaken == 0) {
                    V.debugOutNew();
                    V.debugOut("effectsPerRound", lEffectsAffectedPerRound);
                    if(pEffectT.mIncludeSummonings) {
                        V.debugOut("= Q.gm.mNormalDeathsPerRoundIncludeSummonings[" + lOtherFaction + "]",
                                Q.gm.mNormalDeathsPerRoundIncludeSummonings[lOtherFaction]);
                    } else {
                        V.debugOut("= Q.gm.mNormalDeathsPerRoundNotSummonings[" + lOtherFaction + "]",
                                Q.gm.mNormalDeathsPerRoundNotSummonings[lOtherFaction]);
                    }
                    V.debugOut("/ V.normalLiveUnits(" + pAffectedFaction + ")", V.normalLiveUnits(pAffectedFaction));
                    if(lMonsterPassivesValuerValue != null) {
                        V.debugOut("* passivesValuerValue[V.kIndexActiveValue]", lMonsterPassivesValuerValue[3]);
                        V.debugOut("* passivesValuerValue[V.kIndexPortionDamage]", lMonsterPassivesValuerValue[16]);
                        V.debugOut("/ V.normalActiveValue(" + pAffectedFaction + ")", V.normalActiveValue(pAffectedFaction));
                        V.debugOut("/ Q.gm.mNormalDamagePortion[" + pAffectedFaction + "]", Q.gm.mNormalDamagePortion[pAffectedFaction]);
                    }
                    if(pAffectedFaction == 0
                            && pFriendFaction == 1
                            && pEffectT.mGiveOrTake == 1
                            && pEffectT.mSubEffectT.isDisable()) {
                        V.debugOut("* Q.gm.mHeroDisableMult", Q.gm.mHeroDisableMult);
                    }
                    V.debugOutNew();
                    V.debugOut("offValue", lOffValue);
                    V.debugOut("= subEffectOffTotal", lSubValueOff);
                    V.debugOutNew();
                    V.debugOut("defValue", lDefValue);
                    V.debugOut("= subEffectDefTotal", lSubValueDef);
                } else {
                    V.debugOutNew();
                    V.debugOut("probDies", lProbDies);
                    V.debugOut("= 1 - V.probStillAlive(" + pEffectTime + ", " + pAffectedFaction + ")",
                            V.probStillAlive(pEffectTime, pAffectedFaction));
                    V.debugOutNew();
                    V.debugOut("offValue", lOffValue);
                    V.debugOut("= subEffectOffTotal", lSubValueOff);
                    V.debugOut("* -probDies", lProbDies);
                    V.debugOut("* V.delayMult(" + pEffectTime + " / 2)", V.delayMult(pEffectTime / 2.0));
                    V.debugOutNew();
                    V.debugOut("defValue", lDefValue);
                    V.debugOut("= subEffectDefTotal", lSubValueDef);
                    V.debugOut("* -probDies", lProbDies);
                    V.debugOut("* V.delayMult(" + pEffectTime + " / 2)", V.delayMult(pEffectTime / 2.0));
                }
            }
        }
            break;

        case 21: // sub-effect tied to deaths
        { // for braces, for local variables
            // Tied to deaths: given counts the opposite faction's deaths, taken the affected
            // faction's own, per round and not per unit. The sub-effect is always valued as taken,
            // and the result is marked a defensive pass.
            double lEffectsAffectedPerRound = 0;
            if(pEffectT.mGivenOrTaken == 0) {
                if(pEffectT.mIncludeSummonings) {
                    lEffectsAffectedPerRound = Q.gm.mNormalDeathsPerRoundIncludeSummonings[1 - pAffectedFaction];
                } else {
                    lEffectsAffectedPerRound = Q.gm.mNormalDeathsPerRoundNotSummonings[1 - pAffectedFaction];
                }
            } else {
                if(pEffectT.mIncludeSummonings) {
                    lEffectsAffectedPerRound = Q.gm.mNormalDeathsPerRoundIncludeSummonings[pAffectedFaction];
                } else {
                    lEffectsAffectedPerRound = Q.gm.mNormalDeathsPerRoundNotSummonings[pAffectedFaction];
                }
            }
            // Unlike case 20, this disable factor does not depend on give mode.
            if(pAffectedFaction == 0
                    && pFriendFaction == 1
                    && pEffectT.mSubEffectT.isDisable()) {
                lEffectsAffectedPerRound *= Q.gm.mHeroDisableMult;
            }
            double lSubValueOff = 0.0;
            double lSubValueDef = 0.0;
            double lTotalValue = 0.0;
            Effect lSubEffect = null;
            if(pEffect != null) {
                lSubEffect = pEffect.mSubEffect;
            }
            double[] lSubValue = calcSubEffectValue(pEffectT.mSubEffectT,
                    lSubEffect,
                    pFriendFaction,
                    pAffectedFaction,
                    pRecalculate,
                    pIgnoreResources,
                    lEffectsAffectedPerRound,
                    pEffectTime,
                    false,
                    pEffectT.mGivenOrTaken == 0,
                    lEffectivePassiveHP,
                    pPassive,
                    pPassivesMonster,
                    pPassivesHeroArmorT,
                    pPassivesHeroInTown);
            lSubValueOff += lSubValue[4];
            lSubValueDef += lSubValue[5];
            lTotalValue += lSubValue[0];
            lHealPortion += lSubValue[0] * lSubValue[15];
            lHealAmount += lSubValue[0] * lSubValue[15] * lSubValue[21];
            lDamagePortion += lSubValue[0] * lSubValue[16];
            lDamageAmount += lSubValue[0] * lSubValue[16] * lSubValue[20];
            for(int eI = 0; eI < Q.gm.mElementNames.size(); eI++) {
                for(int eT = 0; eT < 5; eT++) {
                    lSE_ElementUsage[eT][eI] += lSubValue[0] * pEffectT.mSubEffectT.mElementUsage[eT][eI];
                }
            }
            if(lTotalValue != 0) {
                if(lHealPortion != 0) {
                    lHealAmount = lHealAmount / lHealPortion;
                }
                lHealPortion = lHealPortion / lTotalValue;
                if(lDamagePortion != 0) {
                    lDamageAmount = lDamageAmount / lDamagePortion;
                }
                lDamagePortion = lDamagePortion / lTotalValue;
                for(int eI = 0; eI < Q.gm.mElementNames.size(); eI++) {
                    for(int eT = 0; eT < 5; eT++) {
                        lSE_ElementUsage[eT][eI] = lSE_ElementUsage[eT][eI] / lTotalValue;
                    }
                }
            }
            lIsDefPass = true;
            lOffValue = lSubValueOff;
            lDefValue = lSubValueDef;
            lConvertedValue = lSubValue[1];
            if(lDebug) {
                calcEffectValueDebugOutIntro(pEffectT, pFriendFaction, pAffectedFaction);
                V.debugOutNew();
                V.debugOut("effectsPerRound", lEffectsAffectedPerRound);
                if(pEffectT.mGivenOrTaken == 0) {
                    if(pEffectT.mIncludeSummonings) {
                        V.debugOut("= Q.gm.mNormalDeathsPerRoundIncludeSummonings[" + (1 - pAffectedFaction) + "]",
                                Q.gm.mNormalDeathsPerRoundIncludeSummonings[1 - pAffectedFaction]);
                    } else {
                        V.debugOut("= Q.gm.mNormalDeathsPerRoundNotSummonings[" + (1 - pAffectedFaction) + "]",
                                Q.gm.mNormalDeathsPerRoundNotSummonings[1 - pAffectedFaction]);
                    }
                } else {
                    if(pEffectT.mIncludeSummonings) {
                        V.debugOut("= Q.gm.mNormalDeathsPerRoundIncludeSummonings[" + pAffectedFaction + "]",
                                Q.gm.mNormalDeathsPerRoundIncludeSummonings[pAffectedFaction]);
                    } else {
                        V.debugOut("= Q.gm.mNormalDeathsPerRoundNotSummonings[" + pAffectedFaction + "]",
                                Q.gm.mNormalDeathsPerRoundNotSummonings[pAffectedFaction]);
                    }
                }
                if(pAffectedFaction == 0
                        && pFriendFaction == 1
                        && pEffectT.mSubEffectT.isDisable()) {
                    V.debugOut("* Q.gm.mHeroDisableMult", Q.gm.mHeroDisableMult);
                }
                V.debugOutNew();
                V.debugOut("offValue", lOffValue);
                V.debugOut("= subEffectOffTotal", lSubValueOff);
                V.debugOutNew();
                V.debugOut("defValue", lDefValue);
                V.debugOut("= subEffectDefTotal", lSubValueDef);
            }
        }
            break;
        case 22: // no value on its own
        {
            // No value of its own: zero offence and defence, still marked a defensive pass, so
            // slot 2 reports 0.
            lOffValue = 0;
            lDefValue = 0;
            lIsDefPass = true;
            if(lDebug) {
                calcEffectValueDebugOutIntro(pEffectT, pFriendFaction, pAffectedFaction);
            }
        }
            break;
        case 23: // HP or resource up/down
        { // for braces, for local variables
            // Start or max HP or resource change; nothing is valued when mStartOrMaxOrBoth is 1.
            // The mode test reduces to mode 2 alone being recast as a negative multiplier.
            double lEffectiveAmount = lAmount;
            double lEffectAmountBeforeEffectiveAdjust = lAmount;
            if(pEffectT.mStartOrMaxOrBoth != 1) {
                lEffectiveAmount = lAmount;
                if((pEffectT.mAddOrMultOrDivOrSet == 1
                   || pEffectT.mAddOrMultOrDivOrSet == 2)
                   && pEffectT.mAddOrMultOrDivOrSet == 2) {
                    // turn a divisor into an equivalent negative multiplier
                    lEffectiveAmount = -(1 - 1 / (lEffectiveAmount + 1));
                }
                lEffectAmountBeforeEffectiveAdjust = lEffectiveAmount;
                // HP: modes 1 and 2 turn the fraction into HP with normal HP, 0.2 of 100 giving
                // 20. The result is defence whichever side is affected, and the converted value
                // weights it.
                if(pEffectT.mResourceIndex == -1) { // HP
                    if(pEffectT.mAddOrMultOrDivOrSet == 1
                       || pEffectT.mAddOrMultOrDivOrSet == 2) {
                        lEffectiveAmount = lEffectiveAmount * Q.gm.mNormalHP[pAffectedFaction];
                    }
                    lDefValue = lEffectiveAmount;
                    lConvertedValue = lDefValue * V.mFriendToEnemyHP[pFriendFaction];
                } else {
                    // Resources: modes 1 and 2 scale by normal start resources; the value is
                    // multiplied by the normal resource value and Q.gm.mResourceValueMult and goes
                    // to either value, or 0 when ignoring resources. The converted value removes
                    // that multiplier and weights the enemy side.
                    if(pEffectT.mAddOrMultOrDivOrSet == 1
                       || pEffectT.mAddOrMultOrDivOrSet == 2) {
                        lEffectiveAmount = lEffectiveAmount * Q.gm.mNormalStartResources[pAffectedFaction][pEffectT.mResourceIndex];
                    }
                    lValue = lEffectiveAmount * Q.gm.mNormalResourceValues[pAffectedFaction][pEffectT.mResourceIndex]
                            * Q.gm.mResourceValueMult[pEffectT.mResourceIndex];
                    lConvertedValue = lValue / Q.gm.mResourceValueMult[pEffectT.mResourceIndex];
                    if(pAffectedFaction != pFriendFaction) {
                        lConvertedValue = lConvertedValue * V.mFriendToEnemyHP[pFriendFaction];
                    }
                    lEitherValue = lValue;
                    if(pIgnoreResources) {
                        lEitherValue = 0;
                    }
                }
            }
            // Always marked a defensive pass, but only HP changes set defence, so a resource
            // change reports 0 in slot 2.
            lIsDefPass = true;
            if(lDebug) {
                calcEffectValueDebugOutIntro(pEffectT, pFriendFaction, pAffectedFaction);
                if(pEffectT.mResourceIndex == -1) {
                    V.debugOutNew();
                    V.debugOut("defValue", lDefValue);
                    V.debugOut("= effectiveAmountBefore", lEffectAmountBeforeEffectiveAdjust);
                    if(pEffectT.mAddOrMultOrDivOrSet == 1
                        || pEffectT.mAddOrMultOrDivOrSet == 2) {
                        V.debugOut("* Q.gm.mNormalHP[" + pAffectedFaction + "]", Q.gm.mNormalHP[pAffectedFaction]);
                    }
                } else {
                    if(pIgnoreResources) {
                        V.debugOutNew();
                        V.debugOut("ignoreResources true");
                    } else {
                        V.debugOutNew();
                        V.debugOut("eitherValue", lEitherValue);
                        V.debugOut("= effectiveAmountBefore", lEffectAmountBeforeEffectiveAdjust);
                        if(pEffectT.mAddOrMultOrDivOrSet == 1
                            || pEffectT.mAddOrMultOrDivOrSet == 2) {
                            V.debugOut("* Q.gm.mNormalStartResources[" + pAffectedFaction + "][" + pEffectT.mResourceIndex + "]",
                                    Q.gm.mNormalStartResources[pAffectedFaction][pEffectT.mResourceIndex]);
                        }
                        V.debugOut("* Q.gm.mNormalResourceValues[" + pAffectedFaction + "][" + pEffectT.mResourceIndex + "]",
                                Q.gm.mNormalResourceValues[pAffectedFaction][pEffectT.mResourceIndex]);
                        V.debugOut("* Q.gm.mResourceValueMult[" + pEffectT.mResourceIndex + "]",
                                Q.gm.mResourceValueMult[pEffectT.mResourceIndex]);
                    }
                }
            }
        }
            break;
        case 27: // blocking terrain
        { // for braces, for local variables
            // Blocking terrain: two blocked fractions of the map, each plus a crowding term of
            // friend live units × 3 over map area. Pits and walls together are the sum of both
            // minimums and maximums over 2; walls alone are their average. With pit and wall
            // averages 0.1 each and a crowding term of 0.05, these are 0.25 and 0.15.
            double lPortionBlockedOtherwise = (Q.gm.mPortionPitsMin + Q.gm.mPortionPitsMax
                    + Q.gm.mPortionWallsMin + Q.gm.mPortionWallsMax) / 2.0f
                    + V.normalLiveUnits(pFriendFaction) * 3.0
                    / (Q.gm.mMapWidth * Q.gm.mMapHeight);
            double lPortionBlocked = (Q.gm.mPortionWallsMin + Q.gm.mPortionWallsMax) / 2.0f
                    + V.normalLiveUnits(pFriendFaction) * 3.0
                    / (Q.gm.mMapWidth * Q.gm.mMapHeight);
            double lMoveSpeed = Q.gm.mNormalMoveSpeed[pAffectedFaction];
            if(lMonsterPassivesValuerValue != null) {
                lMoveSpeed = lMonsterPassiveMoveSpeed;
            }
            double lBaseTravelPortion = Q.gm.mNormalTravelPortion[pAffectedFaction];
            double lTravelPortion = lBaseTravelPortion
                          * Q.gm.mNormalMoveSpeed[pAffectedFaction]
                          / lMoveSpeed;
            // Travel portion is scaled by free space with pits over free space without: 0.75 /
            // 0.85 ≈ 0.88, so 0.3 becomes about 0.265 and the action multiplier -1 + 1 / (0.7 +
            // 0.265) ≈ +0.037. The value is either value, and the converted value stays 0.
            double lNewTravelPortion = lTravelPortion * (1.0 - lPortionBlockedOtherwise)
                    / (1.0 - lPortionBlocked);
            double lActionMult = -1.0 + 1.0 / (1.0 - lTravelPortion + lNewTravelPortion);
            if(lMonsterPassivesValuerValue != null) {
                lValue = lActionMult * lMonsterPassivesValuerValue[14]
                        * lMonsterPassivesValuerValue[3];
            } else {
                lValue = lActionMult * Q.gm.mNormalActionPortion[pAffectedFaction]
                        * V.normalActiveValue(pAffectedFaction);
            }
            double lBeforeTime = lValue;
            lValue = lValue * pEffectTime * V.delayMultOverTime(pEffectTime, pAffectedFaction, lEffectivePassiveHP);
            lEitherValue = lValue;
            if(lDebug) {
                calcEffectValueDebugOutIntro(pEffectT, pFriendFaction, pAffectedFaction);
                V.debugOutNew();
                V.debugOut("eitherValuePreTime", lBeforeTime);
                V.debugOut("= actionMult", lActionMult);
                if(lMonsterPassivesValuerValue != null) {
                    V.debugOut("* passivesValuerValue[V.kIndexPortionAction]",
                            lMonsterPassivesValuerValue[14]);
                    V.debugOut("* passivesValuerValue[V.kIndexActiveValue]",
                            lMonsterPassivesValuerValue[3]);
                } else {
                    V.debugOut("* actionMult", lActionMult);
                    V.debugOut("* Q.gm.mNormalActionPortion[" + pAffectedFaction + "]",
                            Q.gm.mNormalActionPortion[pAffectedFaction]);
                    V.debugOut("* V.normalActiveValue(" + pAffectedFaction + ")",
                            V.normalActiveValue(pAffectedFaction));
                }
                V.debugOutNew();
                V.debugOut("eitherValue", lEitherValue);
                V.debugOut("= eitherValuePreTime", lBeforeTime);
                V.debugOut("* effectTime", pEffectTime);
                V.debugOut("* V.delayMultOverTime(" + pEffectTime + ", " + pAffectedFaction + ", " + lEffectivePassiveHP + ")",
                        V.delayMultOverTime(pEffectTime, pAffectedFaction, lEffectivePassiveHP));
            }
        }
            break;
        default:
            break;
        }

        // fill in elemental usage, including from subeffects
        for(int eI = 0; eI < Q.gm.mElementNames.size(); eI++) {
            // Rows 1 and 2 of the template's element usage are the damage and heal portions times
            // row 0, which is 1 for this effect's own elements and 0 elsewhere.
            pEffectT.mElementUsage[1][eI] = lDamagePortion * pEffectT.mElementUsage[0][eI];
            pEffectT.mElementUsage[2][eI] = lHealPortion * pEffectT.mElementUsage[0][eI];
        }
        // Each cell then takes the sub-effects' weighted usage when that is larger, capped at 1; a
        // smaller sub-effect value never lowers the effect's own entry.
        for(int eI = 0; eI < Q.gm.mElementNames.size(); eI++) {
            for(int eT = 0; eT < 5; eT++) {
                if(pEffectT.mElementUsage[eT][eI] < lSE_ElementUsage[eT][eI]) {
                    pEffectT.mElementUsage[eT][eI] = lSE_ElementUsage[eT][eI];
                    if(pEffectT.mElementUsage[eT][eI] > 1) {
                        pEffectT.mElementUsage[eT][eI] = 1;
                    }
                }
            }
        }

        // split either value into offense and defense
        double lOffValuePreEither = lOffValue;
        double lDefValuePreEither = lDefValue;
        // Splitting either value. For both sides (-1), the offence share is averaged offence over
        // averaged offence plus weighted averaged defence across both factions' live units, and
        // the defence remainder is weighted by the opposite faction's V.mFriendToEnemyHP. With
        // averages 3 and 2 and a weight of 1.5, the share is 3 / (3 + 3) = 0.5.
        double lAttackSplit = .5;
        if(lEitherValueFaction == -1) {
            // affects both enemies and allies
            double lDefDamageValue = (V.normalDefActValue(pFriendFaction) * V.normalLiveUnits(pFriendFaction)
                        + V.normalOffActValue(1 - pFriendFaction) * V.normalLiveUnits(1 - pFriendFaction)) / 2.0;
            double lOffDamageValue = (V.normalOffActValue(pFriendFaction) * V.normalLiveUnits(pFriendFaction)
                        + V.normalDefActValue(1 - pFriendFaction) * V.normalLiveUnits(1 - pFriendFaction)) / 2.0;
            lAttackSplit = (lOffDamageValue
                        / (lDefDamageValue * V.mFriendToEnemyHP[pFriendFaction] + lOffDamageValue));
            lOffValue = lOffValue + lEitherValue * lAttackSplit;
            lDefValue = lDefValue + lEitherValue * (1 - lAttackSplit)
                    * V.mFriendToEnemyHP[1 - pFriendFaction];
        } else {
            // For one faction the share uses that faction's offence and defence act values. For
            // the friend faction, the share goes to offence and the weighted rest to defence; for
            // the enemy, its offence share is added to friend defence and the weighted rest to
            // friend offence.
            double lDefDamageValue = V.normalDefActValue(lEitherValueFaction);
            double lOffDamageValue = V.normalOffActValue(lEitherValueFaction);
            lAttackSplit = lOffDamageValue /
                    (lDefDamageValue * V.mFriendToEnemyHP[lEitherValueFaction] + lOffDamageValue);
            if(pFriendFaction == lEitherValueFaction) {
                lOffValue = lOffValue + lEitherValue * lAttackSplit;
                lDefValue = lDefValue + lEitherValue * (1 - lAttackSplit)
                        * V.mFriendToEnemyHP[1 - lEitherValueFaction];
            } else {
                lDefValue = lDefValue + lEitherValue * lAttackSplit;
                lOffValue = lOffValue + lEitherValue * (1 - lAttackSplit)
                        * V.mFriendToEnemyHP[1 - lEitherValueFaction];
            }
        }
        // The defensive-pass value is taken before Q.gm.mDefValueMult, so slot 2 holds the
        // unmultiplied defence.
        double lDefPassValue = 0;
        if(lIsDefPass) {
            lDefPassValue = lDefValue;
        }
        // include defense multiplier
        lDefValue = lDefValue * Q.gm.mDefValueMult[pFriendFaction];
        double lTotalValue = lOffValue + lDefValue * V.mFriendToEnemyHP[pFriendFaction];

        // Slot 17 is 1 for effects the template calls positive and 0 otherwise; the converted
        // value is made non-negative so it gives a size only.
        double lPortionUsedOnAllies = (pEffectT.isPositiveEffect()) ? 1.0 : 0.0;
        if(lConvertedValue < 0) {
            lConvertedValue = -lConvertedValue;
        }
        // store only template values that are calculated the normal way
        if(pIgnoreResources == false
            && pRecalculate == false
            && pPassivesHeroInTown == null
            && pEffect == null) {
            // Only template valuations with no ignored resources, no recalculation, no hero and no
            // instance are stored, at [friend][affected] in the inside or outer array depending on
            // holder. The stored numbers are taken here, before comparison to active value and the
            // division by mEffectPowMult below.
            double[] lStoreValue = new double[22];
            lStoreValue[0] = lTotalValue;
            lStoreValue[1] = lConvertedValue;
            lStoreValue[2] = lDefPassValue;
            lStoreValue[3] = lTotalValue;
            lStoreValue[4] = lOffValue;
            lStoreValue[5] = lDefValue;
            lStoreValue[15] = lHealPortion;
            lStoreValue[16] = lDamagePortion;
            lStoreValue[17] = lPortionUsedOnAllies;
            lStoreValue[20] = lDamageAmount;
            lStoreValue[21] = lHealAmount;
            if(pPassivesMonster == null
                    && pPassivesHeroArmorT == null) {
                pEffectT.mValuerValue[pFriendFaction][pAffectedFaction] = lStoreValue;
            } else {
                pEffectT.mInsideValuerValue[pFriendFaction][pAffectedFaction] = lStoreValue;
            }
        }

        if(lDebug) {
            if(V.debugTest(lEitherValue, 0.0)) {
                V.debugOutNew();
                V.debugOut("eitherValueFaction", lEitherValueFaction);
                if(lEitherValueFaction == -1) {
                    V.debugOutNew();
                    V.debugOut("offValue", lOffValue);
                    V.debugOut("= offValuePreEither", lOffValuePreEither);
                    V.debugOut("+ eitherValue", lEitherValue);
                    V.debugOut("* portionOffValue", lAttackSplit);
                    V.debugOutNew();
                    V.debugOut("defValue", lDefValue);
                    V.debugOut("= defValuePreEither", lDefValuePreEither);
                    V.debugOut("+ eitherValue", lEitherValue);
                    V.debugOut("* (1 - portionOffValue)", 1.0 - lAttackSplit);
                    V.debugOut("* 1 * V.mFriendToEnemyHP[" + (1 - pFriendFaction) + ")",
                            1.0 * V.mFriendToEnemyHP[1 - pFriendFaction]);
                } else {
                    if(pFriendFaction == lEitherValueFaction) {
                        V.debugOutNew();
                        V.debugOut("offValue", lOffValue);
                        V.debugOut("= offValuePreEither", lOffValuePreEither);
                        V.debugOut("+ eitherValue", lEitherValue);
                        V.debugOut("* portionOffValue", lAttackSplit);
                        V.debugOutNew();
                        V.debugOut("defValue", lDefValue);
                        V.debugOut("= defValuePreEither", lDefValuePreEither);
                        V.debugOut("+ eitherValue", lEitherValue);
                        V.debugOut("* (1 - portionOffValue)", 1.0 - lAttackSplit);
                        V.debugOut("* V.mFriendToEnemyHP[" + (1 - lEitherValueFaction) + "]",
                                V.mFriendToEnemyHP[1 - lEitherValueFaction]);
                    } else {
                        V.debugOutNew();
                        V.debugOut("offValue", lOffValue);
                        V.debugOut("= offValuePreEither", lOffValuePreEither);
                        V.debugOut("+ eitherValue", lEitherValue);
                        V.debugOut("* (1 - portionOffValue)", 1.0 - lAttackSplit);
                        V.debugOut("* V.mFriendToEnemyHP[" + (1 - lEitherValueFaction) + "]",
                                V.mFriendToEnemyHP[1 - lEitherValueFaction]);
                        V.debugOutNew();
                        V.debugOut("defValue", lDefValue);
                        V.debugOut("= defValuePreEither", lDefValuePreEither);
                        V.debugOut("+ eitherValue", lEitherValue);
                        V.debugOut("* portionOffValue", lAttackSplit);
                    }
                }
            } else {
                if(V.debugTest(lDefValue, 0.0)) {
                    V.debugOutNew();
                    V.debugOut("defValue", lDefValue);
                    V.debugOut("was multed by Q.gm.mDefValueMult[" + pFriendFaction + "]",
                            Q.gm.mDefValueMult[pFriendFaction]);
                }
            }
            if(V.debugTest(lDefPassValue, 0.0)) {
                V.debugOutNew();
                V.debugOut("defPassValue", lDefPassValue);
            }
            V.debugOutNew();
            V.debugOut("totalValue", lTotalValue);
            V.debugOut("= offValue", lOffValue);
            V.debugOut("+ defValue", lDefValue);
            V.debugOut("* 1 * V.mFriendToEnemyHP[" + pFriendFaction + "]",
                    1.0 * V.mFriendToEnemyHP[pFriendFaction]);
        }

        // comparison to active value if asked
        double lOffValuePreCompare = lOffValue;
        double lDefValuePreCompare = lDefValue;
        double lOriginalEffectTime = pEffectTime;
        double lPreTimeAdjustFirstDeaths[] = new double[2];
        double lOffDelayForTime = 0;
        double lDefDelayForTime = 0;
        // Comparison to active value turns the value into a rate comparable with a unit's active
        // value. For a timed effect, or one flagged by hasNoTimeForImpactDelayAdjust, values of
        // effects shorter than the first-death time are raised by a delay ratio.
        if(pCompareToActive) {
            if(lEffectTimeInRounds != 0
                    || pEffectT.hasNoTimeForImpactDelayAdjust()) {
                // First-death time per faction is the inverse of normal deaths per round times
                // Q.gm.mImpactDelayAdjustMult; a flagged effect counts as time 0. With first death
                // at 4 rounds and time 2, offence is multiplied by V.delayMult(3) /
                // V.delayMult(2). Offence uses the enemy faction's time and defence the friend's.
                lPreTimeAdjustFirstDeaths[0] = 1.0 / Q.gm.mNormalDeathsPerRoundIncludeSummonings[0]
                        * Q.gm.mImpactDelayAdjustMult;
                lPreTimeAdjustFirstDeaths[1] = 1.0 / Q.gm.mNormalDeathsPerRoundIncludeSummonings[1]
                        * Q.gm.mImpactDelayAdjustMult;
                lOriginalEffectTime = pEffectTime;
                if(pEffectT.hasNoTimeForImpactDelayAdjust()) {
                    lOriginalEffectTime = 0;
                }
                if(lOriginalEffectTime < lPreTimeAdjustFirstDeaths[1 - pFriendFaction]) {
                    lOffDelayForTime = (lPreTimeAdjustFirstDeaths[1 - pFriendFaction] - (lOriginalEffectTime / 2.0));
                    lOffValue = lOffValue
                        * (V.delayMult(lOffDelayForTime)
                           / V.delayMult((lPreTimeAdjustFirstDeaths[1 - pFriendFaction] / 2.0)));
                }
                if(lOriginalEffectTime < lPreTimeAdjustFirstDeaths[pFriendFaction]) {
                    lDefDelayForTime = (lPreTimeAdjustFirstDeaths[pFriendFaction] - (lOriginalEffectTime / 2.0));
                    lDefValue = lDefValue * (V.delayMult(lDefDelayForTime)
                            / V.delayMult((lPreTimeAdjustFirstDeaths[pFriendFaction] / 2.0)));
                }
            }
            // All three values are then divided by the friend's normal life expectancy times
            // V.delayMultOverTime of it, and multiplied by V.mDistributedDamageMult; the total is
            // recomputed from the result either way.
            lOffValue = lOffValue / (V.normalLifeExpectancy(pFriendFaction)
                       * V.delayMultOverTime(V.normalLifeExpectancy(pFriendFaction)));
            lDefValue = lDefValue / (V.normalLifeExpectancy(pFriendFaction)
                       * V.delayMultOverTime(V.normalLifeExpectancy(pFriendFaction)));
            lConvertedValue = lConvertedValue / (V.normalLifeExpectancy(pFriendFaction)
                       * V.delayMultOverTime(V.normalLifeExpectancy(pFriendFaction)));
            lOffValue = lOffValue * V.mDistributedDamageMult[pFriendFaction];
            lDefValue = lDefValue * V.mDistributedDamageMult[pFriendFaction];
            lConvertedValue = lConvertedValue * V.mDistributedDamageMult[pFriendFaction];
        }
        lTotalValue = lOffValue + lDefValue * V.mFriendToEnemyHP[pFriendFaction];
        if(lDebug) {
            if(pCompareToActive) {
                V.debugOutNew();
                V.debugOut("offValue", lOffValue);
                V.debugOut("= offValuePreCompare", lOffValuePreCompare);
                if((lEffectTimeInRounds != 0 || pEffectT.hasNoTimeForImpactDelayAdjust())
                        && lOriginalEffectTime < lPreTimeAdjustFirstDeaths[1 - pFriendFaction]) {
                    V.debugOut("* V.delayMult(" + Q.round(lOffDelayForTime) + ")",
                            V.delayMult(lOffDelayForTime));
                    V.debugOut("/ V.delayMult(firstDeathTime[" + (1 - pFriendFaction) + "] / 2)",
                            V.delayMult((lPreTimeAdjustFirstDeaths[1 - pFriendFaction] / 2.0)));
                }
                V.debugOut("/ V.normalLifeExpectancy(" + pFriendFaction + ")",
                                V.normalLifeExpectancy(pFriendFaction));
                V.debugOut("/ V.delayMultOverTime(" + Q.round(V.normalLifeExpectancy(pFriendFaction)) + ")",
                                V.delayMultOverTime(V.normalLifeExpectancy(pFriendFaction)));
                V.debugOut("* V.mDistributedDamageMult["  + pFriendFaction + "]",
                                V.mDistributedDamageMult[pFriendFaction]);
                V.debugOutNew();
                V.debugOut("defValue", lDefValue);
                V.debugOut("= defValuePreCompare", lDefValuePreCompare);
                if((lEffectTimeInRounds != 0 || pEffectT.hasNoTimeForImpactDelayAdjust())
                        && lOriginalEffectTime < lPreTimeAdjustFirstDeaths[pFriendFaction]) {
                    V.debugOut("* V.delayMult(" + Q.round(lDefDelayForTime) + ")",
                            V.delayMult(lDefDelayForTime));
                    V.debugOut("/ V.delayMult(firstDeathTime[" + (pFriendFaction) + "] / 2)",
                            V.delayMult((lPreTimeAdjustFirstDeaths[pFriendFaction] / 2.0)));
                }
                V.debugOut("/ V.normalLifeExpectancy(" +pFriendFaction + ")",
                                V.normalLifeExpectancy(pFriendFaction));
                V.debugOut("/ V.delayMultOverTime(" + Q.round(V.normalLifeExpectancy(pFriendFaction)) + ")",
                                V.delayMultOverTime(V.normalLifeExpectancy(pFriendFaction)));
                V.debugOut("* V.mDistributedDamageMult["  + pFriendFaction + "]",
                                V.mDistributedDamageMult[pFriendFaction]);
                V.debugOutNew();
                V.debugOut("totalValue", lTotalValue);
                V.debugOut("= offValue", lOffValue);
                V.debugOut("+ defValue", lDefValue);
                V.debugOut("* 1 * V.mFriendToEnemyHP[" + pFriendFaction + "]",
                        1.0 * V.mFriendToEnemyHP[pFriendFaction]);
            }
            if(V.debugTest(pEffectT.mEffectPowMult, 1)) {
                V.debugOutNew();
                V.debugOut("effectT.mEffectPowMult", pEffectT.mEffectPowMult);
            }
        }
        // Every returned value is divided by the template's mEffectPowMult, so 1 leaves them
        // unchanged; the heal and damage figures in slots 15, 16, 20 and 21 are not divided.
        lTotalValue = lTotalValue / pEffectT.mEffectPowMult;
        lDefPassValue = lDefPassValue / pEffectT.mEffectPowMult;
        lOffValue = lOffValue / pEffectT.mEffectPowMult;
        lDefValue = lDefValue / pEffectT.mEffectPowMult;
        lConvertedValue = lConvertedValue / pEffectT.mEffectPowMult;

        // A fresh array is built here, so a caller may change it without touching the cache; slots
        // not set stay 0.
        double[] lFinalValue = new double[22];
        lFinalValue[0] = lTotalValue;
        lFinalValue[1] = lConvertedValue;
        lFinalValue[2] = lDefPassValue;
        lFinalValue[3] = lTotalValue;
        lFinalValue[4] = lOffValue;
        lFinalValue[5] = lDefValue;
        lFinalValue[15] = lHealPortion;
        lFinalValue[16] = lDamagePortion;
        lFinalValue[17] = lPortionUsedOnAllies;
        lFinalValue[20] = lDamageAmount;
        lFinalValue[21] = lHealAmount;
        return lFinalValue;
    }
		/**
		 * Values a sub-effect that fires effectsPerRound times per round over superEffectTime
		 * rounds, on the affected faction or, when isGive, on the opposite one. Taken resource
		 * changes and passive heals are valued here directly; effects that might not stack are
		 * valued once over a lengthened time; the rest are valued once by calcEffectValue and
		 * scaled by rate × time × delay factor. Given results are adjusted and negated at the end.
		 */
		public static double[]	calcSubEffectValue( EffectT effectT, Effect effect, int friendFaction, int affectedFaction, boolean recalculate, boolean ignoreResources, double effectsPerRound, double superEffectTime, boolean isGive, boolean isGiven, double affectedHP, boolean isPassive, MonsterType passivesMonster, HeroArmorT passivesHeroArmorT, HeroInTown passivesHeroInTown )
			{
			boolean debug = false;
			if ( V.mDebugOutOn )
				debug = true;

			// The sub-effect lands on the affected faction when taken and on the opposite one when
			// given; subEffectFaction is what the nested calcEffectValue calls value against.
			int subEffectFaction = affectedFaction;
			if ( isGive )
				subEffectFaction = 1 - subEffectFaction;

			float[] floats;
			if ( effect != null )
				floats = effect.mFloats;
			else
				floats = effectT.mFloats;
			
			// Effects that might not stack are valued normally only when triggers are spaced at
			// least as far apart as their duration: 0.25 per round means 4 rounds between, against
			// 6 seconds at 2 per round, 3 rounds, so they never overlap. A rate of 0 makes the
			// spacing infinite and also chooses the normal path.
			boolean doNormally = false;
			if ( effectT.typeMightNotStack() && floats[ Effect.kIndexTime ] != 0.0 )
				{
				double timeBetweenEffects = 1.0 / effectsPerRound;
				if ( timeBetweenEffects >= floats[ Effect.kIndexTime ] / Q.gm.mRoundTime )
					doNormally = true;
				}
			// Missing HP comes from a monster or hero holder; armour and no holder leave it 0,
			// which selects the unhurt heal weighting below.
			double missingHP = 0.0;
			if ( passivesMonster != null )
				missingHP = passivesMonster.mMaxHP - passivesMonster.mStartHP;
			else if ( passivesHeroInTown != null )
				missingHP = passivesHeroInTown.mMaxHP - passivesHeroInTown.mStartHP;
			
			
			// Direct valuations set one of these flags, and after the nested valuation the flagged
			// value replaces slots 0 to 5 of the copied array.
			boolean useEitherValue = false;
			boolean useHealValue = false;
			
			double eitherValue = 0.0;
			double healValue = 0.0;
			int eitherValueFaction = affectedFaction;
			double amount = 0.0;
			double effectTime = 0.0;
			double healedPerRound = 0.0;
			double[][] passivesElementUsage = null;
			double[] passivesValuerValue = null;
			int doingFaction = affectedFaction;
			double converted = 0.0;
			double missingHPPortion = 0.0;
			double effectiveAffectedHP = affectedHP; // extra for healing over time
			double affectedHPMult = 1.0;

			if ( ! isGive && effectT.mEffectType == 4 )
				{
				// Taken instant resource: total amount is per-trigger amount × rate × super time ×
				// delay factor, valued by V.getResourceAdjustValue over the super time and
				// weighted by V.mFriendToEnemyHP on the enemy side.
				amount = floats[ Effect.kIndexAmount ] * effectsPerRound * superEffectTime * V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP );
				double value = V.getResourceAdjustValue( amount, effectT.mResourceIndex, superEffectTime, affectedFaction );
				if ( friendFaction != affectedFaction )
					value *= V.mFriendToEnemyHP[ friendFaction ];
	
				eitherValue = (double)value;
				if ( ignoreResources )
					eitherValue = 0.0;
	
				useEitherValue = true;
				converted = (double)value / V.delayMultOverTime( superEffectTime ) / Q.gm.mResourceValueMult[ effectT.mResourceIndex ];
				if ( friendFaction != affectedFaction )
					converted *= V.mFriendToEnemyHP[ friendFaction ];
				}
			else if ( ! isGive && effectT.mEffectType == 5 )
				{
				// Taken over-time resource: each trigger lasts its own duration, or twice life
				// expectancy when untimed, so the total multiplies both time spans with their
				// delay factors, and the value covers both times together.
				if ( floats[ Effect.kIndexTime ] == 0.0 )
					effectTime = V.normalLifeExpectancy( affectedFaction ) * 2.0;
				else
					effectTime = floats[ Effect.kIndexTime ] / Q.gm.mRoundTime;
	
				amount = floats[ Effect.kIndexAmount ] * effectTime * V.delayMultOverTime( effectTime, affectedFaction, effectiveAffectedHP ) * effectsPerRound * superEffectTime * V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP );
				double value = V.getResourceAdjustValue( amount, effectT.mResourceIndex, superEffectTime + effectTime, affectedFaction );
				if ( friendFaction != affectedFaction )
					value *= V.mFriendToEnemyHP[ friendFaction ];
	
				eitherValue = (double)value;
				if ( ignoreResources )
					eitherValue = 0.0;
	
				useEitherValue = true;
				converted = (double)value / V.delayMultOverTime( superEffectTime ) / V.delayMultOverTime( effectTime ) / Q.gm.mResourceValueMult[ effectT.mResourceIndex ];
				if ( friendFaction != affectedFaction )
					converted *= V.mFriendToEnemyHP[ friendFaction ];
				}
			else if ( ! isGive && isPassive &&
				(
				( effectT.mEffectType == 0 && floats[ Effect.kIndexAmount ] < 0 ) ||
				( effectT.mEffectType == 1 && floats[ Effect.kIndexAmount ] > 0 ) ||
				( effectT.mEffectType == 18 && effectT.mGiveOrTake == 1 && effectT.mResourceIndex == -1 && floats[ Effect.kIndexAmount ] > 0 )
				)
				)
				{
				// Passive heals taken, of types 0, 1 and 18, are valued here with the missing-HP
				// weighting of calcEffectValue's case 1 and set doNormally, which keeps them off
				// the non-stacking paths. HP is raised by the heal-over-time factor first.
				effectiveAffectedHP = affectedHP * Q.gm.mHealOverTimeEffectiveHPMult[ affectedFaction ];
				
				switch ( effectT.mEffectType )
					{
					case 0:
						// Per-round healing: type 0 negates the amount per trigger; type 1 turns
						// the amount over its duration into per round, so 30 over 6 seconds at
						// 2-second rounds is 10; type 18 takes the doing rate computed below.
						healedPerRound = -floats[ Effect.kIndexAmount ] * effectsPerRound;
						break;
					case 1:
						healedPerRound = (floats[ Effect.kIndexAmount ] * Q.gm.mRoundTime / floats[ Effect.kIndexTime ] ) * effectsPerRound;
						break;
					case 18:
						// Type 18's rate is the normal damage output, or for a holder the output
						// recomputed with the same save, recompute and restore pattern as
						// calcEffectValue; tracing is paused meanwhile.
						double damagePerSecond = 0.0;
						if ( passivesMonster == null && passivesHeroArmorT == null && passivesHeroInTown == null )
							{
							damagePerSecond = V.normalActiveValue( doingFaction );

							if ( effectT.mElementAffectedIndex != -1 )
								damagePerSecond *= Q.gm.mNormalElementUsage[ doingFaction ][ V.kElemIndexDamage ][ effectT.mElementAffectedIndex ];
							else
								damagePerSecond *= Q.gm.mNormalDamagePortion[ doingFaction ];
							}
						else
							{
							if ( debug )
								V.mDebugOutOn = false;
							if ( passivesMonster != null )
								{
								double[][] oldElementUsage = passivesMonster.mElementUsage;
								double[] oldValuerValue = passivesMonster.mValuerValue[ friendFaction ];
								
								EffectT passiveEffectT = effectT; 
								if ( passiveEffectT.mPretendFromEffectT != null )
									passiveEffectT = passiveEffectT.mPretendFromEffectT; 
								if ( passiveEffectT.mSuperEffectT != null )
									passiveEffectT = effectT.mSuperEffectT;
								if ( passiveEffectT.mPretendFromEffectT != null )
									passiveEffectT = passiveEffectT.mPretendFromEffectT;
								int skipPassiveIndex = passivesMonster.mPassiveEffectsT.indexOf( passiveEffectT );

								int skipAbilityIndex = -1;
								if ( passiveEffectT.mInsideAbilityT != null )
									skipAbilityIndex = passivesMonster.mAbilitiesT.indexOf( passiveEffectT.mInsideAbilityT );

								V.calcMonsterValue( passivesMonster, friendFaction, true, true, false, -1, skipPassiveIndex, skipAbilityIndex  );
								passivesElementUsage = passivesMonster.mElementUsage;
								passivesValuerValue = passivesMonster.mValuerValue[ friendFaction ];
								passivesMonster.mElementUsage = oldElementUsage;
								passivesMonster.mValuerValue[ friendFaction ] = oldValuerValue; // need to do this because calcMonsterValue sets these values too
								}
							else if ( passivesHeroInTown != null )
								{
								double[][] oldElementUsage = passivesHeroInTown.mElementUsage;
								double[] oldValuerValue = passivesHeroInTown.mValuerValue;
								
								EffectT passiveEffectT = effectT; 
								if ( passiveEffectT.mPretendFromEffectT != null )
									passiveEffectT = passiveEffectT.mPretendFromEffectT; 
								if ( passiveEffectT.mSuperEffectT != null )
									passiveEffectT = effectT.mSuperEffectT;
								if ( passiveEffectT.mPretendFromEffectT != null )
									passiveEffectT = passiveEffectT.mPretendFromEffectT;
								int skipPassiveIndex = passivesHeroInTown.mPassiveEffects.indexOf( passiveEffectT );

								int skipAbilityIndex = -1;
								if ( passiveEffectT.mInsideAbilityT != null )
									skipAbilityIndex = passivesHeroInTown.mAbilities.indexOf( passiveEffectT.mInsideAbilityT );

								V.calcHeroValue( passivesHeroInTown, friendFaction, false, -1, skipPassiveIndex, skipAbilityIndex );
								passivesElementUsage = passivesHeroInTown.mElementUsage;
								passivesValuerValue = passivesHeroInTown.mValuerValue;
								passivesHeroInTown.mElementUsage = oldElementUsage;
								passivesHeroInTown.mValuerValue = oldValuerValue; // need to do this because calcHeroValue sets these values too
								}
							else
								{
								// Armour holders use their stored arrays without recomputing.
								passivesElementUsage = passivesHeroArmorT.mElementUsage;
								passivesValuerValue = passivesHeroArmorT.mValuerValue;
								}
							damagePerSecond = passivesValuerValue[ V.kIndexActiveValue ];

							if ( effectT.mElementAffectedIndex != -1 )
								damagePerSecond *= passivesElementUsage[ V.kElemIndexDamage ][ effectT.mElementAffectedIndex ];
							else
								damagePerSecond *= passivesValuerValue[ V.kIndexPortionDamage ];
							if ( debug )
								V.mDebugOutOn = true;
							}
						
						// Friend-side element heals get the passive element bonus here with no
						// further check, since this branch is only reached for passive calls.
						if ( friendFaction == affectedFaction )
							if ( effectT.mElementAffectedIndex != -1 )
								damagePerSecond *= Q.gm.mPassiveElementBonusMult[ friendFaction ][ effectT.mElementAffectedIndex ];
							
						healedPerRound = floats[ Effect.kIndexAmount ] * damagePerSecond;
						
						break;
					}

				// Total healing over the super time, then the missing-HP weighting: missing 20 of
				// a possible 50 gives 0.4 + 0.6 × live-units factor × HP ratio, capped at full
				// share; an unhurt holder takes only the weighted factor.
				double value = healedPerRound * superEffectTime * V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP );
				missingHPPortion = 0.0;
				affectedHPMult = affectedHP / (double)Q.gm.mNormalHP[ affectedFaction ];
				if ( missingHP > 0.0 )
					{
					double totalCanHeal = healedPerRound * superEffectTime * V.probStillAliveOverTimeByHP( superEffectTime, affectedFaction, effectiveAffectedHP );
					
					missingHPPortion = missingHP / totalCanHeal;
					if ( missingHPPortion > 1.0 )
						missingHPPortion = 1.0;
					
					value *= missingHPPortion + ( 1.0 - missingHPPortion ) * Q.gm.mHealLiveUnitsMult[ affectedFaction ] * affectedHPMult;
					}
				else
					{
					value *= Q.gm.mHealLiveUnitsMult[ affectedFaction ] * affectedHPMult;
					}

				doNormally = true;
				
				healValue = value;
				useHealValue = true;
				
				converted = value / V.delayMultOverTime( superEffectTime );
				if ( friendFaction != affectedFaction )
					converted *= V.mFriendToEnemyHP[ friendFaction ];
				}

			double offValueFirst = 0.0;
			double defValueFirst = 0.0;
			
			double[] subEffectValue;
			// Taken non-stacking effects are valued once over their duration plus the super time,
			// or twice life expectancy when untimed, as one long application; the result is not
			// scaled by the rate.
			if ( ! isGive && effectT.typeMightNotStack() && ! doNormally )
				{
				if ( floats[ Effect.kIndexTime ] == 0.0 )
					effectTime = V.normalLifeExpectancy( subEffectFaction ) * 2.0;
				else
					effectTime = floats[ Effect.kIndexTime ] / Q.gm.mRoundTime + superEffectTime;
				
				// calcEffectValue may return its cached array, so the result is cloned before
				// anything here changes it.
				subEffectValue = calcEffectValue( effectT, effect, friendFaction, subEffectFaction, recalculate, false, ignoreResources, false, 0.0, effectTime, passivesMonster, passivesHeroArmorT, passivesHeroInTown ).clone();
				offValueFirst = subEffectValue[ 4 ];
				defValueFirst = subEffectValue[ 5 ];
				}
			else if ( isGive && effectT.typeMightNotStack() && ! doNormally )
				{
				// Given non-stacking effects add Q.gm.mSubEffectGiveToSameStreak over the rate to
				// their duration, then scale by rate over the streak, the super time and its delay
				// factor; slot 1 also divides by the one-argument delay factor.
				if ( floats[ Effect.kIndexTime ] == 0.0 )
					effectTime = V.normalLifeExpectancy( subEffectFaction ) * 2.0;
				else
					{
					effectTime = floats[ Effect.kIndexTime ] / Q.gm.mRoundTime;
					effectTime += Q.gm.mSubEffectGiveToSameStreak / effectsPerRound;
					}

				subEffectValue = calcEffectValue( effectT, effect, friendFaction, subEffectFaction, recalculate, false, ignoreResources, false, 0.0, effectTime, null, null, null ).clone();
				offValueFirst = subEffectValue[ 4 ];
				defValueFirst = subEffectValue[ 5 ];
				subEffectValue[ 0 ] *= effectsPerRound / Q.gm.mSubEffectGiveToSameStreak * superEffectTime * V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP );
				subEffectValue[ 1 ] *= effectsPerRound / Q.gm.mSubEffectGiveToSameStreak * superEffectTime * V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP ) / V.delayMultOverTime( superEffectTime );
				subEffectValue[ 2 ] *= effectsPerRound / Q.gm.mSubEffectGiveToSameStreak * superEffectTime * V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP );
				subEffectValue[ 3 ] *= effectsPerRound / Q.gm.mSubEffectGiveToSameStreak * superEffectTime * V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP );
				subEffectValue[ 4 ] *= effectsPerRound / Q.gm.mSubEffectGiveToSameStreak * superEffectTime * V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP );
				subEffectValue[ 5 ] *= effectsPerRound / Q.gm.mSubEffectGiveToSameStreak * superEffectTime * V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP );
				}
			else
				{
				// The passed passives are only used when taking, not when giving
				if ( isGive )
					{
					passivesMonster = null;
					passivesHeroArmorT = null;
					passivesHeroInTown = null;
					}

				// Normal path: one application's value times rate × super time × delay factor,
				// with slot 1 divided by the one-argument delay factor. With rate 0.5 over 8
				// rounds and a factor of 0.9, a value of 2 becomes 7.2.
				subEffectValue = calcEffectValue( effectT, effect, friendFaction, subEffectFaction, recalculate, false, ignoreResources, false, 0.0, 0.0, passivesMonster, passivesHeroArmorT, passivesHeroInTown ).clone();
				offValueFirst = subEffectValue[ 4 ];
				defValueFirst = subEffectValue[ 5 ];
				
				subEffectValue[ 0 ] *= effectsPerRound * superEffectTime * V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP );
				subEffectValue[ 1 ] *= effectsPerRound * superEffectTime * V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP ) / V.delayMultOverTime( superEffectTime );
				subEffectValue[ 2 ] *= effectsPerRound * superEffectTime * V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP );
				subEffectValue[ 3 ] *= effectsPerRound * superEffectTime * V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP );
				subEffectValue[ 4 ] *= effectsPerRound * superEffectTime * V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP );
				subEffectValue[ 5 ] *= effectsPerRound * superEffectTime * V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP );
				}
			
			double portionOffValue = 0.5;

			// Direct heal values replace slots 0 to 5: heal on the friend side is defence, on the
			// enemy offence; slot 2 is 0, and slots 15 onward keep the nested valuation's figures.
			if ( useHealValue )
				{
				double offValue = 0.0;
				double defValue = 0.0;
				
				if ( friendFaction == affectedFaction )
					defValue = healValue;
				else
					offValue = healValue;

				offValueFirst = offValue;
				defValueFirst = defValue;
				
				double totalValue = offValue + defValue * V.mFriendToEnemyHP[ friendFaction ];  
				subEffectValue[ 0 ] = totalValue;
				subEffectValue[ 1 ] = converted; 
				subEffectValue[ 2 ] = 0.0; // Not used for healing over time
				subEffectValue[ 3 ] = totalValue; 
				subEffectValue[ 4 ] = offValue; 
				subEffectValue[ 5 ] = defValue; 
				}
			else if ( useEitherValue )
				{
				// Direct resource values are split the way calcEffectValue splits its either
				// value, using the offence and defence act values of eitherValueFaction.
				double offValue = 0.0;
				double defValue = 0.0;
				
				if ( eitherValueFaction == -1 )
					{
					double averageDef = ( V.normalDefActValue( friendFaction ) * V.normalLiveUnits( friendFaction ) +
						V.normalOffActValue( 1 - friendFaction ) * V.normalLiveUnits( 1 - friendFaction ) ) / 2.0;
					double averageOff = ( V.normalOffActValue( friendFaction ) * V.normalLiveUnits( friendFaction ) +
						V.normalDefActValue( 1 - friendFaction ) * V.normalLiveUnits( 1 - friendFaction ) ) / 2.0;
					portionOffValue = averageOff / ( averageDef * V.mFriendToEnemyHP[ friendFaction ] + averageOff );
					
					offValue += eitherValue * portionOffValue;
					defValue += eitherValue * ( 1.0 - portionOffValue ) * V.mFriendToEnemyHP[ 1 - friendFaction ];
					}
				else
					{
					portionOffValue = V.normalOffActValue( eitherValueFaction ) / ( V.normalDefActValue( eitherValueFaction ) * V.mFriendToEnemyHP[ eitherValueFaction ] + V.normalOffActValue( eitherValueFaction ) );
					
					if ( friendFaction == eitherValueFaction )
						{
						offValue += eitherValue * portionOffValue;
						defValue += eitherValue * ( 1.0 - portionOffValue ) * V.mFriendToEnemyHP[ 1 - eitherValueFaction ];
						}
					else
						{
						defValue += eitherValue * portionOffValue;
						offValue += eitherValue * ( 1.0 - portionOffValue ) * V.mFriendToEnemyHP[ 1 - eitherValueFaction ] ;
						}
					}

				offValueFirst = offValue;
				defValueFirst = defValue;
					
				double totalValue = offValue + defValue * V.mFriendToEnemyHP[ friendFaction ];  
					
				subEffectValue[ 0 ] = totalValue;
				subEffectValue[ 1 ] = converted; 
				subEffectValue[ 2 ] = 0.0;
				subEffectValue[ 3 ] = totalValue; 
				subEffectValue[ 4 ] = offValue; 
				subEffectValue[ 5 ] = defValue; 
				}
			
			double healLiveUnitsMult = 1.0;
			
			// Giving scales negative resource changes by Q.gm.mResourceReductionGiveMult, or heals
			// (instant negative or over-time positive amounts) by the live-units factor, for
			// example 8 units at concentration 0.5 giving √8 / 8 ≈ 0.35; then the value slots are
			// negated.
			if ( isGive )
				{
				if ( ( effectT.mEffectType == 5 || effectT.mEffectType == 4 ) && floats[ Effect.kIndexAmount ] < 0.0 )
					{
					subEffectValue[ 0 ] *= Q.gm.mResourceReductionGiveMult;
					subEffectValue[ 1 ] *= Q.gm.mResourceReductionGiveMult;
					subEffectValue[ 2 ] *= Q.gm.mResourceReductionGiveMult;
					subEffectValue[ 3 ] *= Q.gm.mResourceReductionGiveMult;
					subEffectValue[ 4 ] *= Q.gm.mResourceReductionGiveMult;
					subEffectValue[ 5 ] *= Q.gm.mResourceReductionGiveMult;
					}
				else if ( ( effectT.mEffectType == 0 && floats[ Effect.kIndexAmount ] < 0.0 ) || ( effectT.mEffectType == 1 && floats[ Effect.kIndexAmount ] > 0.0 ) )
					{
					double healLiveUnits = Math.pow( Math.E, Math.log( V.normalLiveUnits( subEffectFaction ) ) * ( 1.0 - Q.gm.mNormalDamageConcentrationTo[ subEffectFaction ] ) );
					healLiveUnitsMult = healLiveUnits / (double)V.normalLiveUnits( subEffectFaction );
					
					subEffectValue[ 0 ] *= healLiveUnitsMult;
					subEffectValue[ 1 ] *= healLiveUnitsMult;
					subEffectValue[ 2 ] *= healLiveUnitsMult;
					subEffectValue[ 3 ] *= healLiveUnitsMult;
					subEffectValue[ 4 ] *= healLiveUnitsMult;
					subEffectValue[ 5 ] *= healLiveUnitsMult;
					}
				
				// Every value except the per-resource one is negated when giving
				subEffectValue[ 0 ] = -subEffectValue[ 0 ];
				subEffectValue[ 2 ] = -subEffectValue[ 2 ];
				subEffectValue[ 3 ] = -subEffectValue[ 3 ];
				subEffectValue[ 4 ] = -subEffectValue[ 4 ];
				subEffectValue[ 5 ] = -subEffectValue[ 5 ];
				}

			// Trace only: with resources ignored, a resource sub-effect prints just its title and
			// the flag, since its value is zero.
			if ( debug && ignoreResources && ( effectT.mEffectType == 4 || effectT.mEffectType == 5 ) )
				{
				V.debugOutTitle( "calcSubEffectValue", effectT.getLongDescription().mString );
				V.debugOutNew();
				V.debugOut( "ignoreResources true" );
				}
			else if ( debug )
				{
				V.debugOutTitle( "calcSubEffectValue", effectT.getLongDescription().mString );
				if ( ! isGive && effectT.mEffectType == 4 )
					{
					V.debugOutNew();
					V.debugOut( "amount", amount );
					V.debugOut( "= floats[Effect.kIndexAmount]", floats[ Effect.kIndexAmount ] );
					V.debugOut( "* effectsPerRound", effectsPerRound );
					V.debugOut( "* superEffectTime", superEffectTime );
					V.debugOut( "* V.delayMultOverTime(" + Q.toHundredths( superEffectTime ) + ", " + affectedFaction + ", " + Q.toHundredths( effectiveAffectedHP ), V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP ) );

					V.debugOutNew();
					V.debugOut( "eitherValue", eitherValue );
					V.debugOut( "= V.getResourceAdjustValue(amount", amount );
					V.debugOutNoSpace( ", effectT.mResourceIndex", effectT.mResourceIndex );
					V.debugOutNoSpace( ", superEffectTime", superEffectTime );
					V.debugOutNoSpace( ", affectedFaction", affectedFaction );
					V.debugOutNoSpace( ")" );
					if ( friendFaction != affectedFaction )
						{
						V.debugOut( "* V.mFriendToEnemyHP[" + friendFaction + "]", V.mFriendToEnemyHP[ friendFaction ] );
						}
					}
				else if ( ! isGive && effectT.mEffectType == 5 )
					{
					V.debugOutNew();
					V.debugOut( "amount", amount );
					V.debugOut( "= floats[Effect.kIndexAmount]", floats[ Effect.kIndexAmount ] );
					V.debugOut( "* effectTime", effectTime );
					V.debugOut( "* V.delayMultOverTime(" + Q.toHundredths( effectTime ) + ", " + affectedFaction + ", " + Q.toHundredths( effectiveAffectedHP ), V.delayMultOverTime( effectTime, affectedFaction, effectiveAffectedHP ) );

					V.debugOutNew();
					V.debugOut( "eitherValue", eitherValue );
					V.debugOut( "= V.getResourceAdjustValue(amount", amount );
					V.debugOutNoSpace( ", effectT.mResourceIndex", effectT.mResourceIndex );
					V.debugOutNoSpace( ", superEffectTime", superEffectTime );
					V.debugOut( "+ effectTime", effectTime );
					V.debugOutNoSpace( ", affectedFaction", affectedFaction );
					V.debugOutNoSpace( ")" );
					if ( friendFaction != affectedFaction )
						{
						V.debugOut( "* V.mFriendToEnemyHP[" + friendFaction + "]", V.mFriendToEnemyHP[ friendFaction ] );
						}
					}
				else if ( ! isGive && isPassive &&
					(
					( effectT.mEffectType == 0 && floats[ Effect.kIndexAmount ] < 0 ) ||
					( effectT.mEffectType == 1 && floats[ Effect.kIndexAmount ] > 0 ) ||
					( effectT.mEffectType == 18 && effectT.mGiveOrTake == 1 && effectT.mResourceIndex == -1 && floats[ Effect.kIndexAmount ] > 0 )
					)
					)
					{
					switch ( effectT.mEffectType )
						{
						case 0:
							V.debugOutNew();
							V.debugOut( "healedPerRound", healedPerRound );
							V.debugOut( "= -floats[Effect.kIndexAmount]", floats[ Effect.kIndexAmount ] );
							V.debugOut( "* effectsPerRound", effectsPerRound );
							break;
						case 1:
							V.debugOutNew();
							V.debugOut( "healedPerRound", healedPerRound );
							V.debugOut( "= floats[Effect.kIndexAmount]", floats[ Effect.kIndexAmount ] );
							V.debugOut( "* (Q.gm.mRoundTime / floats[Effect.kIndexTime])", Q.gm.mRoundTime / floats[ Effect.kIndexTime ] );
							V.debugOut( "* effectsPerRound", effectsPerRound );
							break;
						case 18:
							V.debugOutNew();
							V.debugOut( "healedPerRound", healedPerRound );
							if ( passivesMonster == null && passivesHeroArmorT == null && passivesHeroInTown == null )
								{
								V.debugOut( "= V.normalActiveValue(" + doingFaction + ")", V.normalActiveValue( doingFaction ) );

								if ( effectT.mElementAffectedIndex != -1 )
									V.debugOut( "* Q.gm.mNormalElementUsage[" + doingFaction + "][V.kElemIndexDamage][" + effectT.mElementAffectedIndex + "]", Q.gm.mNormalElementUsage[ doingFaction ][ V.kElemIndexDamage ][ effectT.mElementAffectedIndex ] );
								else
									V.debugOut( "* Q.gm.mNormalDamagePortion[" + doingFaction + "]", Q.gm.mNormalDamagePortion[ doingFaction ] );
								}
							else
								{
								V.debugOut( "= passivesValuerValue[V.kIndexActiveValue]", passivesValuerValue[ V.kIndexActiveValue ] );

								if ( effectT.mElementAffectedIndex != -1 )
									V.debugOut( "* passivesElementUsage[V.kElemIndexDamage][" + effectT.mElementAffectedIndex + "]", passivesElementUsage[ V.kElemIndexDamage ][ effectT.mElementAffectedIndex ] );
								else
									V.debugOut( "* passivesValuerValue[V.kIndexPortionDamage]", passivesValuerValue[ V.kIndexPortionDamage ] );
								}

							if ( friendFaction == affectedFaction )
								if ( effectT.mElementAffectedIndex != -1 )
									if ( V.debugTest( Q.gm.mPassiveElementBonusMult[ friendFaction ][ effectT.mElementAffectedIndex ], 1.0 ) )
										V.debugOut( "* Q.gm.mPassiveElementBonusMult[" + friendFaction + "][" + effectT.mElementAffectedIndex + "]", Q.gm.mPassiveElementBonusMult[ friendFaction ][ effectT.mElementAffectedIndex ] );

							V.debugOut( "* floats[Effect.kIndexAmount]", floats[ Effect.kIndexAmount ] );
							break;
						}
					V.debugOutNew();
					V.debugOut( "healValue", healValue );
					V.debugOut( "= healedPerRound", healedPerRound );
					V.debugOut( "* superEffectTime", superEffectTime );
					V.debugOut( "* V.delayMultOverTime(" + Q.toHundredths( superEffectTime ) + ", " + affectedFaction + ", " + Q.toHundredths( effectiveAffectedHP ) + ")", V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP ) );
					
					if ( missingHP > 0.0 )
						{
						V.debugOut( "* (missingHPPortion", missingHPPortion );
						V.debugOut( "+ (1 - missingHPPortion", missingHPPortion );
						V.debugOutNoSpace( ") * Q.gm.mHealLiveUnitsMult[" + affectedFaction + "]", Q.gm.mHealLiveUnitsMult[ affectedFaction ] );
						V.debugOut( "* affectedHPMult", affectedHPMult );
						V.debugOutNoSpace( ")" );
						}
					else
						{
						V.debugOut( "* Q.gm.mHealLiveUnitsMult[" + affectedFaction + "]", Q.gm.mHealLiveUnitsMult[ affectedFaction ] );
						V.debugOut( "* affectedHPMult", affectedHPMult );
						}
					}

				if ( useHealValue )
					{
					if ( friendFaction == affectedFaction )
						{
						V.debugOutNew();
						V.debugOut( "defValueFirst", defValueFirst );
						V.debugOut( "= healValue", healValue );
						}
					else
						{
						V.debugOutNew();
						V.debugOut( "offValueFirst", offValueFirst );
						V.debugOut( "= healValue", healValue );
						}
					}
				else if ( useEitherValue )
					{
					V.debugOutNew();
					V.debugOut( "offValueFirst", offValueFirst );
					V.debugOut( "= eitherValue", eitherValue );

					if ( eitherValueFaction == -1 )
						V.debugOut( "* portionOffValue", portionOffValue );
					else
						{
						if ( friendFaction == eitherValueFaction )
							V.debugOut( "* portionOffValue", portionOffValue );
						else
							{
							V.debugOut( "* (1 - portionOffValue", portionOffValue );
							V.debugOutNoSpace( ") * V.mFriendToEnemyHP[" + ( 1 - eitherValueFaction ) + "]", V.mFriendToEnemyHP[ 1 - eitherValueFaction ] );
							}
						}

					V.debugOutNew();
					V.debugOut( "defValueFirst", defValueFirst );
					V.debugOut( "= eitherValue", eitherValue );

					if ( eitherValueFaction == -1 )
						{
						V.debugOut( "* (1 - portionDefValue", portionOffValue );
						V.debugOutNoSpace( ") * V.mFriendToEnemyHP[" + ( 1 - friendFaction ) + "]", V.mFriendToEnemyHP[ 1 - friendFaction ] );
						}
					else
						{
						if ( friendFaction == eitherValueFaction )
							{
							V.debugOut( "* (1 - portionDefValue", portionOffValue );
							V.debugOutNoSpace( ") * V.mFriendToEnemyHP[" + ( 1 - friendFaction ) + "]", V.mFriendToEnemyHP[ 1 - friendFaction ] );
							}
						else
							{
							V.debugOut( "* portionOffValue", portionOffValue );
							}
						}
					}
				else if ( ! isGive && effectT.typeMightNotStack() && ! doNormally )
					{
					V.debugOutNew();
					V.debugOut( "subEffectValue = calcEffectValue(effectT, effect, friendFaction", friendFaction );
					V.debugOutNoSpace( ", subEffectFaction", subEffectFaction );
					V.debugOutNoSpace( ", false, ignoreResources, false, 0, effectTime", effectTime );
					V.debugOutNoSpace( ", passivesMonster, passivesHeroArmorT, passivesHeroInTown)" );
					}
				else if ( isGive && effectT.typeMightNotStack() && ! doNormally )
					{
					V.debugOutNew();
					V.debugOut( "subEffectValue = calcEffectValue(effectT, effect, friendFaction", friendFaction );
					V.debugOutNoSpace( ", subEffectFaction", subEffectFaction );
					V.debugOutNoSpace( ", false, ignoreResources, false, 0, effectTime", effectTime );
					V.debugOutNoSpace( ", null, null, null)" );
					}
				else
					{
					V.debugOutNew();
					V.debugOut( "subEffectValue = calcEffectValue(effectT, effect, friendFaction", friendFaction );
					V.debugOutNoSpace( ", subEffectFaction", subEffectFaction );
					V.debugOutNoSpace( ", false, ignoreResources, false, 0, 0" );
					if ( isGive )
						V.debugOutNoSpace( ", null, null, null)" );
					else
						V.debugOutNoSpace( ", passivesMonster, passivesHeroArmorT, passivesHeroInTown)" );
					}
				
				V.debugOutNew();
				V.debugOut( "subEffectValue[V.kIndexOffActValue]", subEffectValue[ 4 ] );
				V.debugOut( "= offValueFirst", offValueFirst );
				if ( isGive || ! effectT.typeMightNotStack() || doNormally )
					{
					if ( isGive && effectT.typeMightNotStack() && ! doNormally )
						{
						V.debugOut( "* effectsPerRound", effectsPerRound );
						V.debugOut( "/ Q.gm.mSubEffectGiveToSameStreak", Q.gm.mSubEffectGiveToSameStreak );
						V.debugOut( "* superEffectTime", superEffectTime );
						V.debugOut( "* V.delayMultOverTime(" + Q.toHundredths( superEffectTime ) + ", " + affectedFaction + ", " + Q.toHundredths( effectiveAffectedHP ), V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP ) );
						}
					else
						{
						V.debugOut( "* effectsPerRound", effectsPerRound );
						V.debugOut( "* superEffectTime", superEffectTime );
						V.debugOut( "* V.delayMultOverTime(" + Q.toHundredths( superEffectTime ) + ", " + affectedFaction + ", " + Q.toHundredths( effectiveAffectedHP ), V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP ) );
						}
					}
				if ( isGive )
					{
					if ( ( effectT.mEffectType == 5 || effectT.mEffectType == 4 ) && floats[ Effect.kIndexAmount ] < 0.0 )
						V.debugOut( "* Q.gm.mResourceReductionGiveMult", Q.gm.mResourceReductionGiveMult );
					else if ( ( effectT.mEffectType == 0 && floats[ Effect.kIndexAmount ] < 0.0 ) || ( effectT.mEffectType == 1 && floats[ Effect.kIndexAmount ] > 0.0 ) )
						V.debugOut( "* healLiveUnitsMult", healLiveUnitsMult );
					V.debugOut( "* -1" );
					}
				V.debugOutNew();
				V.debugOut( "subEffectValue[V.kIndexDefActValue]", subEffectValue[ 5 ] );
				V.debugOut( "= defValueFirst", defValueFirst );
				if ( isGive || ! effectT.typeMightNotStack() || doNormally )
					{
					if ( isGive && effectT.typeMightNotStack() && ! doNormally )
						{
						V.debugOut( "* effectsPerRound", effectsPerRound );
						V.debugOut( "/ Q.gm.mSubEffectGiveToSameStreak", Q.gm.mSubEffectGiveToSameStreak );
						V.debugOut( "* superEffectTime", superEffectTime );
						V.debugOut( "* V.delayMultOverTime(" + Q.toHundredths( superEffectTime ) + ", " + affectedFaction + ", " + Q.toHundredths( effectiveAffectedHP ), V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP ) );
						}
					else
						{
						V.debugOut( "* effectsPerRound", effectsPerRound );
						V.debugOut( "* superEffectTime", superEffectTime );
						V.debugOut( "* V.delayMultOverTime(" + Q.toHundredths( superEffectTime ) + ", " + affectedFaction + ", " + Q.toHundredths( effectiveAffectedHP ), V.delayMultOverTime( superEffectTime, affectedFaction, effectiveAffectedHP ) );
						}
					}
				if ( isGive )
					{
					if ( ( effectT.mEffectType == 5 || effectT.mEffectType == 4 ) && floats[ Effect.kIndexAmount ] < 0.0 )
						V.debugOut( "* Q.gm.mResourceReductionGiveMult", Q.gm.mResourceReductionGiveMult );
					else if ( ( effectT.mEffectType == 0 && floats[ Effect.kIndexAmount ] < 0.0 ) || ( effectT.mEffectType == 1 && floats[ Effect.kIndexAmount ] > 0.0 ) )
						V.debugOut( "* healLiveUnitsMult", healLiveUnitsMult );
					V.debugOut( "* -1" );
					}
				V.debugOutNew();
				V.debugOut( "subEffectValue[V.kIndexTotalValue]", subEffectValue[ 0 ] );
				V.debugOut( "= subEffectValue[V.kIndexOffActValue]", subEffectValue[ 4 ] );
				V.debugOut( "+ subEffectValue[V.kIndexDefActValue]", subEffectValue[ 5 ] );
				V.debugOut( "* V.mFriendToEnemyHP[" + friendFaction + "]", V.mFriendToEnemyHP[ friendFaction ] );
				}
		
			// This is a copy of the array returned by calcEffectValue, modified in place.
			return subEffectValue;
			}
	/**
	 * Estimates how much of each resource an effect adds for lOF over its time, as an array
	 * indexed like Q.gm.mResourceDefs. Types 19 to 21 fold in their sub-effect's resources
	 * recursively, valued for the faction oF, which is 1 - lTF. Untimed effects use twice life
	 * expectancy; types without a case return all zeros.
	 */
	public static double[] calcEffectResources(EffectT effectT, Effect effect, int lTF, int lOF)
	{
		/*
		Calculate the resources for an effect (or that it will apply itself), return as array.
		The numbers come from effect if specified, otherwise from effectT.
		*/
		int oF = 1 - lTF;
		// value descriptor (function value), time, friendly faction
		float[] lFloats;
		if (effect != null)
			lFloats = effect.mFloats;
		else
			lFloats = effectT.mFloats;
		// Duration in rounds: 10 seconds at 2 per round is 5, and 0 becomes twice lOF's life
		// expectancy. lMaxHP is the unadjusted normal HP, used for the survival weights.
		double lF1 = lFloats[1] / Q.gm.mRoundTime;
		double lMaxHP = Q.gm.mNormalHP[lOF];
		if (lF1 == 0) // For an instant effect, we use the over time effect probabilities.
			lF1 = V.normalLifeExpectancy(lOF) * 2.0; // Instant effects never completely create resources. Use double as max.
		double lF0 = lFloats[0];
		double[] resources = new double[Q.gm.mResourceDefs.size()];
		/*
		Calculate over time effects resources as the sum of resources generated over time at the normal rate.
		*/
		switch (effectT.mEffectType)
		{
		// An instant change adds its raw amount once, with no survival weighting.
		case 4:
			resources[effectT.mResourceIndex] += lF0;
			break;
		case 5:
			// Over-time change: amount per round times rounds, weighted by
			// V.probStillAliveOverTimeByHP: 2 per round over 5 rounds with a weight of 0.8 gives
			// 8.
			double coreResource = lF0 * lF1;
			coreResource *= V.probStillAliveOverTimeByHP(lF1, lOF, lMaxHP);
			resources[effectT.mResourceIndex] += coreResource;
			break;

		// Given: the rate is lOF's damage output; taken: the other faction's output spread over
		// lOF's units. Only take mode on a real resource adds anything, as amount × rate × rounds
		// × survival weight.
		case 18:
			double effectPlainAmount = lFloats[0];
			double normalResourcesPerSec = 0.0;
			if (effectT.mGivenOrTaken == 0)
			{
				// How fast is lOF dealing its normal amount of damage?
				int doingFaction = lOF;
				normalResourcesPerSec = V.normalActiveValue(doingFaction);
				if (effectT.mElementAffectedIndex != -1)
					normalResourcesPerSec *= Q.gm.mNormalElementUsage[doingFaction][1][effectT.mElementAffectedIndex];
				else
					normalResourcesPerSec *= Q.gm.mNormalDamagePortion[doingFaction];
			}
			else
			{
				// The other faction's damage dealing capabilities, spread over lOF's live units.
				int doingFaction = 1 - lOF;
				normalResourcesPerSec = V.normalLiveUnits(doingFaction) * V.normalActiveValue(doingFaction) / V.normalLiveUnits(lOF);
				if (effectT.mElementAffectedIndex != -1)
					normalResourcesPerSec *= Q.gm.mNormalElementUsage[doingFaction][1][effectT.mElementAffectedIndex];
				else
					normalResourcesPerSec *= Q.gm.mNormalDamagePortion[doingFaction];
			}
			if (effectT.mResourceIndex != -1 && effectT.mGiveOrTake == 1)
			{
				double coreResourceChange = effectPlainAmount * normalResourcesPerSec * lF1;
				coreResourceChange *= V.probStillAliveOverTimeByHP(lF1, lOF, lMaxHP);
				resources[effectT.mResourceIndex] += coreResourceChange;
			}
			break;

		case 19:
			// Must factor in how many damaging effects are being used by the given or taken faction.
			double effectsPerRound;
			// Damaging effects per round: lOF's own when given, or oF's spread over lOF's units
			// when taken.
			if (effectT.mGivenOrTaken == 0)
			{
				// How many damaging effects lOF uses.
				if (effectT.mElementAffectedIndex != -1)
					effectsPerRound = Q.gm.mNormalElementUsage[lOF][4][effectT.mElementAffectedIndex];
				else
					effectsPerRound = Q.gm.mNormalDamagingEffectsPerSec[lOF];
			}
			else
			{
				// The other faction's damaging effects, spread over lOF's live units.
				if (effectT.mElementAffectedIndex != -1)
					effectsPerRound = Q.gm.mNormalElementUsage[oF][4][effectT.mElementAffectedIndex];
				else
					effectsPerRound = Q.gm.mNormalDamagingEffectsPerSec[oF];
				effectsPerRound *= V.normalLiveUnits(oF) / V.normalLiveUnits(lOF);
			}
			// Flat count of damaging effects per round is per sec.
			if (effectT.mGiveOrTake == 1)
			{
				Effect subEffect = null;
				if (effect != null)
					subEffect = effect.mSubEffect;
				double[] subR = calcEffectResources(effectT.mSubEffectT, subEffect, lTF, oF);
				for (int i = 0; i < resources.length; i++)
					resources[i] += subR[i];
			}
			for (int i = 0; i < resources.length; i++)
			{
				resources[i] *= effectsPerRound * lF1 * V.probStillAliveOverTimeByHP(lF1, lOF, lMaxHP);
			}
			break;
		case 20:
			// Given: deaths of 1 - lOF per round per lOF unit; taken: one per life expectancy of
			// lOF. The sub-effect is included, and scaled, only in take mode.
			double deathsPerRound = 0;
			// Must factor in how many deaths are being used by the given or taken faction.
			if (effectT.mGivenOrTaken == 0)
			{
				if (effectT.mIncludeSummonings)
					deathsPerRound = Q.gm.mNormalDeathsPerRoundIncludeSummonings[1 - lOF];
				else
					deathsPerRound = Q.gm.mNormalDeathsPerRoundNotSummonings[1 - lOF];
				// Per live unit of lOF.
				deathsPerRound /= V.normalLiveUnits(lOF);
			}
			else
				// Looking at our own deaths now. Must figure out what the counts are over a full game when one of our units dies.
				deathsPerRound = 1.0 / V.normalLifeExpectancy(lOF);
			// Flat count of deaths per round.
			if (effectT.mGiveOrTake == 1)
			{
				Effect subEffect = null;
				if (effect != null)
					subEffect = effect.mSubEffect;
				double[] subR = calcEffectResources(effectT.mSubEffectT, subEffect, lTF, oF);
				for (int i = 0; i < resources.length; i++)
					resources[i] += subR[i];
			}
			for (int i = 0; i < resources.length; i++)
			{
				resources[i] *= deathsPerRound * lF1 * V.probStillAliveOverTimeByHP(lF1, lOF, lMaxHP);
			}
			break;
		// Deaths are counted as in calcEffectValue's case 21, and the sub-effect is always
		// included, so this case can return non-zero values in either give mode.
		case 21:
			deathsPerRound = 0;
			// Must factor in how many deaths are being used by the given or taken faction.
			if (effectT.mGivenOrTaken == 0)
			{
				// Deaths taken due to action of other faction.
				if (effectT.mIncludeSummonings)
					deathsPerRound = Q.gm.mNormalDeathsPerRoundIncludeSummonings[1 - lOF];
				else
					deathsPerRound = Q.gm.mNormalDeathsPerRoundNotSummonings[1 - lOF];
			}
			else
			{
				// Deaths taken due to action of our faction.
				if (effectT.mIncludeSummonings)
					deathsPerRound = Q.gm.mNormalDeathsPerRoundIncludeSummonings[lOF];
				else
					deathsPerRound = Q.gm.mNormalDeathsPerRoundNotSummonings[lOF];
			}
			// Flat count of deaths per round.
			// The sub-effect is always brought in, whatever the give or take.
			{
				Effect subEffect = null;
				if (effect != null)
					subEffect = effect.mSubEffect;
				double[] subR = calcEffectResources(effectT.mSubEffectT, subEffect, lTF, oF);
				for (int i = 0; i < resources.length; i++)
					resources[i] += subR[i];
			}
			for (int i = 0; i < resources.length; i++)
			{
				resources[i] *= deathsPerRound * lF1 * V.probStillAliveOverTimeByHP(lF1, lOF, lMaxHP);
			}
			break;
		// Start changes in modes 1 and 2 scale by normal start resources, mode 2 recast first as a
		// negative multiplier; other modes add the raw amount. HP (-1) adds nothing here.
		case 23:
			if (effectT.mStartOrMaxOrBoth != 1)
			{
				// Start.
				double startAmount = lF0;
				if (effectT.mAddOrMultOrDivOrSet == 1 || effectT.mAddOrMultOrDivOrSet == 2)
				{
					// Not setting, but adding or multiplying?
					if (effectT.mAddOrMultOrDivOrSet == 2)
						// Transform multiplier of > cur to idiff.
						startAmount = -(1.0 - 1.0 / (startAmount + 1.0));
					if (effectT.mResourceIndex != -1)
						startAmount *= Q.gm.mNormalStartResources[lOF][effectT.mResourceIndex];
				}
				if (effectT.mResourceIndex != -1)
					resources[effectT.mResourceIndex] += startAmount;
			}
			break;
		} // Switch effect type.
		return resources;
	}

	/**
	 * For each resource, the share of the effect's resources that arrives over time: its time ×
	 * delay factor over twice life expectancy × that delay factor. An untimed effect gets exactly
	 * 1, while instant and start changes get 0.
	 */
	public static double[] calcEffectResourcesOTP(EffectT effectT, Effect effect, int lTF, int lOF)
	{
		/*
		Calculate for each resource the portion of the effect's resources that comes over time,
		relative to the reference time of double the normal life expectancy.
		*/
		int oF = 1 - lTF;
		// value descriptor, time, friendly faction
		float[] lFloats;
		if (effect != null)
			lFloats = effect.mFloats;
		else
			lFloats = effectT.mFloats;
		double lF1 = lFloats[1] / Q.gm.mRoundTime;
		double lMaxHP = Q.gm.mNormalHP[lOF];
		double normalLE = V.normalLifeExpectancy(lOF);
		if (lF1 == 0) // For an instant effect, we use the over time effect probabilities.
			lF1 = V.normalLifeExpectancy(lOF) * 2.0; // For instant cycle reset time guess.
		double[] exposureS = new double[Q.gm.mResourceDefs.size()];
		switch (effectT.mEffectType)
		{
		case 4:
			exposureS[effectT.mResourceIndex] = 0.0;
			break;
		case 5:
			exposureS[effectT.mResourceIndex] = lF1 * V.delayMultOverTime(lF1, lOF, lMaxHP) / (normalLE * 2.0) / V.delayMultOverTime(normalLE * 2.0, lOF, lMaxHP);
			break;
		case 18:
			if (effectT.mResourceIndex != -1 && effectT.mGiveOrTake == 1)
				exposureS[effectT.mResourceIndex] = lF1 * V.delayMultOverTime(lF1, lOF, lMaxHP) / (normalLE * 2.0) / V.delayMultOverTime(normalLE * 2.0, lOF, lMaxHP);
			break;
		case 19:
		case 20:
		case 21:
			// Combine this effect's own portion with the resource-weighted portion of its sub-effect.
			if (effectT.mGiveOrTake == 1 || effectT.mEffectType == 21)
			{
				double[] tsr = new double[Q.gm.mResourceDefs.size()];
				double[] trs = new double[Q.gm.mResourceDefs.size()];
				Effect subEffect = null; if (effect != null) subEffect = effect.mSubEffect;
				double[] exposureSSub = calcEffectResourcesOTP(effectT.mSubEffectT, subEffect, lTF, oF);
				double[] sr = calcEffectResources(effectT.mSubEffectT, subEffect, lTF, oF);
				for (int i = 0; i < tsr.length; i++)
				{
					tsr[i] += exposureSSub[i] * sr[i];
					trs[i] += sr[i];
				}

				for (int i = 0; i < tsr.length; i++)
					if (trs[i] != 0.0)
					{
						tsr[i] /= trs[i];
						// Fold this time into effect exposure.
						double portion = lF1 * V.delayMultOverTime(lF1, lOF, lMaxHP) / (normalLE * 2.0) / V.delayMultOverTime(normalLE * 2.0, lOF, lMaxHP);
						exposureS[i] = 1.0 - ((1.0 - portion) * (1.0 - tsr[i]));
					}
			}
			break;
		case 23:
			if (effectT.mStartOrMaxOrBoth != 1)
			{
				// Start.
				if (effectT.mResourceIndex != -1)
					exposureS[effectT.mResourceIndex] = 0.0;
			}
			break;
		}
		return exposureS;
	}

	/**
	 * Start-resource version of case 23: a real resource with mStartOrMaxOrBoth other than 1 gets
	 * a value to replace the start value; modes 1 and 2 scale by lOF's normal start resources,
	 * mode 2 recast first so 1 becomes -0.5.
	 */
	public static double[] calcEffectStartResources(EffectT effectT, Effect effect, int lTF, int lOF)
	{
		/*
		Calculate the start resources for an effect (or that it will apply itself), return as array.
		*/
		float[] lFloats;
		if (effect != null)
			lFloats = effect.mFloats;
		else
			lFloats = effectT.mFloats;
		double[] resources = new double[Q.gm.mResourceDefs.size()];
		if (effectT.mEffectType == 23)
			if (effectT.mStartOrMaxOrBoth != 1)
			{
				// Start.
				if (effectT.mResourceIndex != -1)
				{
					double startAmount = lFloats[0]; // Values in this function used like in resources version of function.
					if (effectT.mAddOrMultOrDivOrSet == 1 || effectT.mAddOrMultOrDivOrSet == 2)
					{
						// Not setting, but adding or multiplying?
						if (effectT.mAddOrMultOrDivOrSet == 2)
							// Transform multiplier of > cur to idiff.
							startAmount = -(1.0 - 1.0 / (startAmount + 1.0));
						startAmount *= Q.gm.mNormalStartResources[lOF][effectT.mResourceIndex];
					}
					resources[effectT.mResourceIndex] = startAmount;
				}
			}
		return resources; // Start resources replaced, not added.
	}

	/**
	 * HP counterpart: only type 23 with resource -1 and a start part counts. Modes 1 and 2 turn
	 * the fraction into HP with lOF's normal HP, 0.2 of 100 giving 20; other modes return the raw
	 * amount.
	 */
	public static double calcEffectStartHP(EffectT effectT, Effect effect, int lTF, int lOF)
	{
		/*
		Calculate the start HP change for an effect (or that it will apply itself).
		*/
		float[] lFloats;
		if (effect != null)
			lFloats = effect.mFloats;
		else
			lFloats = effectT.mFloats;
		double amount = 0;
		if ((effectT.mEffectType == 23) && (effectT.mResourceIndex == -1) && (effectT.mStartOrMaxOrBoth != 1))
			{
				// Start.
				amount = lFloats[0];
				if (effectT.mAddOrMultOrDivOrSet == 1 || effectT.mAddOrMultOrDivOrSet == 2)
				{
					// Not setting, but adding or multiplying?
					if (effectT.mAddOrMultOrDivOrSet == 2)
						// Transform multiplier of > cur to idiff.
						amount = -(1.0 - 1.0 / (amount + 1.0));
					amount *= Q.gm.mNormalHP[lOF];
				}
			}
		return amount;
	}

	/**
	 * Move speed counterpart for type 24: modes 1 and 2 turn the fraction into speed with lOF's
	 * normal speed, mode 2 recast first; other modes return the raw amount, and other types return
	 * 0.
	 */
	public static double calcEffectMoveSpeedPre(EffectT effectT, Effect effect, int lTF, int lOF)
	{
		/*
		Calculate the move speed effects (original number actually, whose effect is later decided) for an effect (or that it will apply itself).
		*/
		float[] lFloats;
		if (effect != null)
			lFloats = effect.mFloats;
		else
			lFloats = effectT.mFloats;
		double amount = 0;
		if (effectT.mEffectType == 24)
		{
			amount = lFloats[0];
			if (effectT.mAddOrMultOrDivOrSet == 1 || effectT.mAddOrMultOrDivOrSet == 2)
			{
				// Not setting, but adding or multiplying?
				if (effectT.mAddOrMultOrDivOrSet == 2)
					// Transform multiplier of > cur to idiff.
					amount = -(1.0 - 1.0 / (amount + 1.0));
				amount *= Q.gm.mNormalMoveSpeed[lOF];
			}
		}
		return amount;
	}

	/**
	 * How much this effect or its sub-effect reduces one resource, from
	 * V.getResourceReductionAmount of the positive loss. Only negative changes to that resource
	 * count. HP is predicted at three quarters of normal, the time defaults to twice life
	 * expectancy, and here oF is 1 - lOF.
	 */
	public static double calcEffectResourceReduction(EffectT effectT, Effect effect, int lTF, int lOF, int resourceIndex)
	{
		// Calculate how much an effect (or its sub-effect) reduces the given resource.
		float[] lFloats;
		if (effect != null)
			lFloats = effect.mFloats;
		else
			lFloats = effectT.mFloats;
		Effect subEffect = null; if (effect != null) subEffect = effect.mSubEffect;
		double coreResourceChange = lFloats[0];
		double appliedCoreResourceChange = 0;
		double predictedHP = Q.gm.mNormalHP[lOF] * 3.0 / 4.0; // Three quarters of the normal HP.
		double lF1 = lFloats[1] / Q.gm.mRoundTime;
		if (lF1 == 0) // For an instant effect, we use the over time effect probabilities.
			lF1 = V.normalLifeExpectancy(lOF) * 2.0; // Instant effects never completely create resources. Use double as the max we will consider.
		int oF = 1 - lOF;
		switch (effectT.mEffectType)
		{
			// Instant loss: the raw magnitude, valued with a time of 0.
			case 4:
				if ((coreResourceChange < 0) && (effectT.mResourceIndex == resourceIndex))
					appliedCoreResourceChange = V.getResourceReductionAmount(-coreResourceChange, resourceIndex, 0, lOF); // Instant.
				break;
			// Over-time loss: per round × rounds × delay factor, valued over that many rounds: -2
			// per round over 5 rounds at factor 0.9 is a loss of 9.
			case 5:
				if ((coreResourceChange < 0) && (effectT.mResourceIndex == resourceIndex))
				{
					coreResourceChange *= lF1;
					coreResourceChange *= V.delayMultOverTime(lF1, lOF, predictedHP);
					appliedCoreResourceChange = V.getResourceReductionAmount(-coreResourceChange, resourceIndex, lF1, lOF); // Life span of over time effect is guessed to be time til refresh.
				}
				break;
			case 18:
				// Take mode only: amount × rate × rounds × delay factor, with the rate from lOF's
				// own damage when given, or the other side's damage per lOF unit when taken.
				if ((coreResourceChange < 0) && (effectT.mResourceIndex == resourceIndex) && (effectT.mGiveOrTake == 1))
				{
					double damagePerSecond;
					if (effectT.mGivenOrTaken == 0)
					{
						// How fast is lOF dealing its normal amount of damage?
						int doingFaction = lOF;
						damagePerSecond = V.normalActiveValue(doingFaction);
						if (effectT.mElementAffectedIndex != -1)
							damagePerSecond *= Q.gm.mNormalElementUsage[doingFaction][1][effectT.mElementAffectedIndex];
						else
							damagePerSecond *= Q.gm.mNormalDamagePortion[doingFaction];
					}
					else
					{
						// The other faction's damage dealing capabilities, spread over lOF's live units.
						int doingFaction = 1 - lOF;
						damagePerSecond = V.normalLiveUnits(doingFaction) * V.normalActiveValue(doingFaction) / V.normalLiveUnits(lOF);
						if (effectT.mElementAffectedIndex != -1)
							damagePerSecond *= Q.gm.mNormalElementUsage[doingFaction][1][effectT.mElementAffectedIndex];
						else
							damagePerSecond *= Q.gm.mNormalDamagePortion[doingFaction];
					}
					coreResourceChange = lFloats[0] * damagePerSecond * lF1;
					coreResourceChange *= V.delayMultOverTime(lF1, lOF, predictedHP);
					appliedCoreResourceChange = V.getResourceReductionAmount(-coreResourceChange, resourceIndex, lF1, lOF);
				}
				break;
			case 19:
				// Must factor in how many damaging effects are being used by the given or taken faction.
				// Flat count of damaging effects per round is per sec.
				if (effectT.mGiveOrTake == 1)
				{
					double effectsPerRound;
					if (effectT.mGivenOrTaken == 0)
					{
						// How many damaging effects lOF uses per sec.
						if (effectT.mElementAffectedIndex != -1)
							effectsPerRound = Q.gm.mNormalElementUsage[lOF][4][effectT.mElementAffectedIndex];
						else
							effectsPerRound = Q.gm.mNormalDamagingEffectsPerSec[lOF];
					}
					else
					{
						// The other faction's damaging effects, spread over lOF's live units.
						if (effectT.mElementAffectedIndex != -1)
							effectsPerRound = Q.gm.mNormalElementUsage[oF][4][effectT.mElementAffectedIndex];
						else
							effectsPerRound = Q.gm.mNormalDamagingEffectsPerSec[oF];
						effectsPerRound *= V.normalLiveUnits(oF) / V.normalLiveUnits(lOF);
					}
					appliedCoreResourceChange += calcSubEffectResourceReduction(effectT.mSubEffectT, subEffect, lTF, lOF, effectsPerRound, lF1, resourceIndex);
				}
				break;
			case 20:
				// Must factor in how many deaths are being used by the given or taken faction.
				// Flat count of deaths per round.
				if (effectT.mGiveOrTake == 1)
				{
					double deathsPerRound;
					if (effectT.mIncludeSummonings)
						deathsPerRound = Q.gm.mNormalDeathsPerRoundIncludeSummonings[1 - lOF];
					else
						deathsPerRound = Q.gm.mNormalDeathsPerRoundNotSummonings[1 - lOF];
					// Per live unit of lOF.
					deathsPerRound /= V.normalLiveUnits(lOF);
					appliedCoreResourceChange += calcSubEffectResourceReduction(effectT.mSubEffectT, subEffect, lTF, lOF, deathsPerRound, lF1, resourceIndex);
				}
				break;
			case 21:
				// Must factor in how many deaths are being used by the given or taken faction.
				// Flat count of deaths per round.
				double deathsPerRound;
				if (effectT.mGivenOrTaken == 0)
				{
					if (effectT.mIncludeSummonings)
						deathsPerRound = Q.gm.mNormalDeathsPerRoundIncludeSummonings[1 - lOF];
					else
						deathsPerRound = Q.gm.mNormalDeathsPerRoundNotSummonings[1 - lOF];
				}
				else
				{
					if (effectT.mIncludeSummonings)
						deathsPerRound = Q.gm.mNormalDeathsPerRoundIncludeSummonings[lOF];
					else
						deathsPerRound = Q.gm.mNormalDeathsPerRoundNotSummonings[lOF];
				}
				appliedCoreResourceChange += calcSubEffectResourceReduction(effectT.mSubEffectT, subEffect, lTF, lOF, deathsPerRound, lF1, resourceIndex);
				break;
		} // Switch effect type.
		return appliedCoreResourceChange;
	}

	/**
	 * Sub-effect reduction: zero unless the sub-effect lowers exactly this resource. Instant
	 * losses count per trigger × rate × super time × delay factor; over-time losses also multiply
	 * their own duration and its delay factor, and are valued over both times together.
	 */
	public static double calcSubEffectResourceReduction(EffectT effectT, Effect effect, int lTF, int lOF, double effectsPerRound, double superEffectTime, int resourceIndex)
	{
		// Calculate how much a sub-effect, triggered effectsPerRound times over superEffectTime, reduces the given resource.
		float[] lFloats;
		if (effect != null)
			lFloats = effect.mFloats;
		else
			lFloats = effectT.mFloats;
		double predictedTime;
		double appliedCoreResourceChange = 0;
		if (lFloats[0] >= 0 || effectT.mResourceIndex != resourceIndex)
			return 0;
		double predictedHP = Q.gm.mNormalHP[lOF] * 3.0 / 4.0; // Three quarters of the normal HP.
		if (effectT.mEffectType == 4)
		{
			double coreResourceChange = lFloats[0] * effectsPerRound * superEffectTime;
			coreResourceChange *= V.delayMultOverTime(superEffectTime, lOF, predictedHP);
			appliedCoreResourceChange = V.getResourceReductionAmount(-coreResourceChange, resourceIndex, superEffectTime, lOF);
		}
		else if (effectT.mEffectType == 5)
		{
			// Untimed over-time sub-effects use twice life expectancy: -1 per round with a life
			// expectancy of 10 lasts 20 rounds, a loss of 20 per trigger before the delay factor.
			if (lFloats[1] == 0)
				predictedTime = V.normalLifeExpectancy(lOF) * 2;
			else
				predictedTime = lFloats[1] / Q.gm.mRoundTime;
			double coreResourceChange = lFloats[0] * predictedTime;
			coreResourceChange *= V.delayMultOverTime(predictedTime, lOF, predictedHP);
			coreResourceChange = coreResourceChange * effectsPerRound * superEffectTime;
			coreResourceChange *= V.delayMultOverTime(superEffectTime, lOF, predictedHP);
			appliedCoreResourceChange = V.getResourceReductionAmount(-coreResourceChange, resourceIndex, superEffectTime + predictedTime, lOF);
		}
		return appliedCoreResourceChange;
	}
}
