import java.io.PrintStream;
import java.util.Vector;

public class V
{
    /**
     * Resets the valuation state. mAverageTemps goes back to null, so the next
     * findHeroNormalConfig rebuilds it. The inner arrays of the two- and three-level tables are
     * left null. mTotalPlayerMonstersSummoned, mTempLogPS and mDebugOutOn keep their values.
     */
    public static void initValuer()
    {
        mTNormalDefPassValue = new double[4];
        mTNormalActiveValue = new double[4];
        mTNormalOffActValue = new double[4];
        mTNormalDefActValue = new double[4];
        mTNormalActionPortion = new double[4];
        mTNormalHealPortion = new double[4];
        mTNormalDamagePortion = new double[4];
        mTNormalPortionUsedOnAllies = new double[4];
        mTNormalDamagingEffectsPerSec = new double[4];
        mTNormalDamageAmount = new double[4];
        mTNormalHealAmount = new double[4];
        mTNormalElementUsage = new double[4][][];
        mTNormalHP = new double[4];
        mTNormalMoveSpeed = new double[4];
        mTNormalStartResources = new double[4][];
        mTNormalTotalResources = new double[4][];
        mTNormalResourcesOTP = new double[4][];
        mTPortionUsesResource = new double[4][];
        mTNormalStartingUnits = new double[4];
        mTNormalResourceValues = new double[4][];
        mFriendToEnemyHP = new double [] {calcFriendToEnemyHP(0),
            calcFriendToEnemyHP(1) };
        mConcentratedDamageMult = new double [] {concentratedDamageMult(0),
            concentratedDamageMult(1) };
        mDistributedDamageMult = new double [] {distributedDamageMult(0),
            distributedDamageMult(1) };
        mDelayOneTurnMult = calcDelayOneTurnMult();
        mDoubleDefPassSoftnessAdjust = new double [] {
            calcDoubleDefPassSoftnessAdjust(0),
            calcDoubleDefPassSoftnessAdjust(1) };
        mRangeMultBaseAdjust = new double [] {
            ValuerAbility.calcRangeMultBaseAdjust(0),
            ValuerAbility.calcRangeMultBaseAdjust(1) };
        mCalcSummonStackCount = 0;
        mAverageTemps = null;
        mAverageTempMults = null;
        mLastTempList = null;
        mDebugOutSomethingOnLine = false;
    }
    /**
     * Aggregated value figures for one buyable, ability or passive, which can be scaled by a
     * multiplier.
     */
    public static class AverageTemp
    {
        /**
         * Resource arrays are sized from Q.gm.mResourceDefs at construction time. clone depends on
         * that count not changing between the two constructions. The mPassives resource arrays
         * start out null.
         */
        public AverageTemp()
        {
            mResourceCosts = new double [Q.gm.mResourceDefs.size()];
            mResourcesConsumed = new double [Q.gm.mResourceDefs.size()];
        }
        
        /**
         * Copies every array into new storage, so scaling the copy leaves this instance unchanged.
         * mBuyableType, mBuyableT and mHeroArmorT are shared references. mAbility and mPassive are
         * not carried over and stay null in the copy.
         */
        @Override
        public AverageTemp clone()
        {
            AverageTemp newTemp = new AverageTemp();
            System.arraycopy(mResourceCosts, 0, newTemp.mResourceCosts, 0,
                mResourceCosts.length);
            newTemp.mTimeCost = mTimeCost;
            newTemp.mAbilityUsage = mAbilityUsage;
            System.arraycopy(mResourcesConsumed, 0, newTemp.mResourcesConsumed,
                0, mResourcesConsumed.length);
            System.arraycopy(mAbilityValue, 0, newTemp.mAbilityValue, 0,
                mAbilityValue.length);
            if (mElementUsage != null)
            {
                newTemp.mElementUsage = new double [kElemArraySize] [];
                for (int i = 0; i < kElemArraySize; i++)
                {
                    newTemp.mElementUsage[i] = new double[Q.gm.mElementNames.
                        size()];
                    System.arraycopy(mElementUsage[i], 0,
                        newTemp.mElementUsage[i], 0,
                        Q.gm.mElementNames.size());
                }
            }
            newTemp.mHasAbilityPortion = mHasAbilityPortion;
            System.arraycopy(mPassivesValue, 0, newTemp.mPassivesValue, 0,
                mPassivesValue.length);
            if (mPassivesTotalResources != null)
            {
                newTemp.mPassivesTotalResources = new double[mPassivesTotalResources.length];
                System.arraycopy(mPassivesTotalResources, 0,
                    newTemp.mPassivesTotalResources, 0, mPassivesTotalResources.length);
            }
            if (mPassivesResourcesOTP != null)
            {
                newTemp.mPassivesResourcesOTP = new double[mPassivesResourcesOTP.length];
                System.arraycopy(mPassivesResourcesOTP, 0,
                    newTemp.mPassivesResourcesOTP, 0, mPassivesResourcesOTP.length);
            }
            if (mPassivesStartResources != null)
            {
                newTemp.mPassivesStartResources = new double[mPassivesStartResources.length];
                System.arraycopy(mPassivesStartResources, 0,
                    newTemp.mPassivesStartResources, 0, mPassivesStartResources.length);
            }
            newTemp.mPassivesStartHP = mPassivesStartHP;
            newTemp.mPassivesMoveSpeed = mPassivesMoveSpeed;
            newTemp.mPassivesResistance = mPassivesResistance;
            newTemp.mBuyableType = mBuyableType;
            newTemp.mBuyableT = mBuyableT;
            newTemp.mHeroArmorT = mHeroArmorT;
            newTemp.mLevelAdjust = mLevelAdjust;
            newTemp.mAppliedMult = mAppliedMult;
            return newTemp;
        }
        
        /**
         * Returns a scaled copy and leaves this instance alone. mAppliedMult records the running
         * product of all multipliers: applying 0.5 and then 2.0 brings it back to 1.0.
         */
        public AverageTemp applyMult(double mult)
        {
            AverageTemp newTemp = clone();
            newTemp.mAppliedMult *= mult;
            newTemp.simplyApplyMult(mult);
            return newTemp;
        }
        
        /**
         * Scales in place and does not touch mAppliedMult. Only the value and amount entries are
         * scaled. Costs, portions, counts, travel time, mResourceCosts, mElementUsage and
         * mPassivesResourcesOTP stay as they are. mPassivesTotalResources and
         * mPassivesStartResources must be non-null, and the start array must be at least as long
         * as the total array.
         */
        public void simplyApplyMult(double mult)
        {
            mAbilityValue[kIndexTotalValue] *= mult;
            mAbilityValue[kIndexDefPassValue] *= mult;
            mAbilityValue[kIndexActiveValue] *= mult;
            mAbilityValue[kIndexOffActValue] *= mult;
            mAbilityValue[kIndexDefActValue] *= mult;
            mAbilityValue[kIndexPreCostValue] *= mult;
            mAbilityValue[kIndexPerUseValue] *= mult;
            mAbilityValue[kIndexAmountDamage] *= mult;
            mAbilityValue[kIndexAmountHeal] *= mult;
            mPassivesValue[kIndexTotalValue] *= mult;
            mPassivesValue[kIndexDefPassValue] *= mult;
            mPassivesValue[kIndexActiveValue] *= mult;
            mPassivesValue[kIndexOffActValue] *= mult;
            mPassivesValue[kIndexDefActValue] *= mult;
            mPassivesValue[kIndexPreCostValue] *= mult;
            mPassivesValue[kIndexPerUseValue] *= mult;
            mPassivesValue[kIndexAmountDamage] *= mult;
            mPassivesValue[kIndexAmountHeal] *= mult;
            for (int i = 0; i < mPassivesTotalResources.length; i++)
            {
                mPassivesTotalResources[i] *= mult;
                mPassivesStartResources[i] *= mult;
            }
            mPassivesStartHP *= mult;
            mPassivesMoveSpeed *= mult;
            mPassivesResistance *= mult;
        }
        
        public double [] mResourceCosts;
        
        public double mTimeCost;
        
        public double mAbilityUsage;
        
        public double [] mResourcesConsumed;
        
        public double [] mAbilityValue = new double [kValueArraySize];
        
        public double [][] mElementUsage;
        
        public double mHasAbilityPortion;
        
        public double [] mPassivesValue = new double [kValueArraySize];
        
        public double [] mPassivesStartResources;
        public double [] mPassivesTotalResources;
        public double [] mPassivesResourcesOTP;
        public double mPassivesStartHP;
        public double mPassivesMoveSpeed;
        public double mPassivesResistance;
        public BuyableType mBuyableType;
        public BuyableT mBuyableT;
        public Ability mAbility;
        public Effect mPassive;
        public HeroArmorT mHeroArmorT;
        public double mLevelAdjust;
        public double mAppliedMult = 1.0;
    }
    
    /**
     * Slots in the kValueArraySize arrays. kValueArraySize must stay one past the highest index.
     */
    public static final int kIndexTotalValue = 0;
    public static final int kIndexConverted = 1;
    public static final int kIndexDefPassValue = 2;
    public static final int kIndexActiveValue = 3;
    public static final int kIndexOffActValue = 4;
    public static final int kIndexDefActValue = 5;
    public static final int kIndexPreCostValue = 6;
    public static final int kIndexPerUseValue = 7;
    public static final int kIndexCost = 8;
    public static final int kIndexTravelTimeMult = 9;
    public static final int kIndexNumTargets = 10;
    public static final int kIndexMaxUse = 11;
    public static final int kIndexMaxUseByResourceCosts = 12;
    public static final int kIndexMaxUseUnder = 13;
    public static final int kIndexPortionAction = 14;
    public static final int kIndexPortionHeal = 15;
    public static final int kIndexPortionDamage = 16;
    public static final int kIndexPortionUsedOnAllies = 17;
    public static final int kIndexPortionPassiveSharedResGen = 18;
    public static final int kIndexDamagingEffectsPerSec = 19;
    public static final int kIndexAmountDamage = 20;
    public static final int kIndexAmountHeal = 21;
    public static final int kValueArraySize = 22;
    
    public static final int kNumTargetsIndex = 0;
    public static final int kTargetQualityIndex = 1;
    public static final int kNumWrongFactionTargetsIndex = 2;
    
    /**
     * Rows of mElementUsage, each as long as Q.gm.mElementNames.
     */
    public static final int kElemIndexTotal = 0;
    public static final int kElemIndexDamage = 1;
    public static final int kElemIndexHeal = 2;
    public static final int kElemIndexAllies = 3;
    public static final int kElemIndexDamagingEffects = 4;
    public static final int kElemArraySize = 5;
    
    /**
     * Slots of the mTNormal tables, which are sized by kNormalArraySize.
     */
    public static final int kNormalIndexPlayer = 0;
    public static final int kNormalIndexEnemy = 1;
    public static final int kNormalIndexPlayerHero = 2;
    public static final int kNormalIndexPlayerSummoning = 3;
    public static final int kNormalArraySize = 4;
    
    
    public static double [] mTNormalDefPassValue = new double [kNormalArraySize];
    public static double [] mTNormalActiveValue = new double [kNormalArraySize];
    public static double [] mTNormalOffActValue = new double [kNormalArraySize];
    public static double [] mTNormalDefActValue = new double [kNormalArraySize];
    public static double [] mTNormalActionPortion = new double [kNormalArraySize];
    public static double [] mTNormalHealPortion = new double [kNormalArraySize];
    public static double [] mTNormalDamagePortion = new double [kNormalArraySize];
    public static double [] mTNormalPortionUsedOnAllies =
        new double [kNormalArraySize];
    public static double [] mTNormalDamagingEffectsPerSec =
        new double [kNormalArraySize];
    public static double [] mTNormalDamageAmount =
        new double [kNormalArraySize];
    public static double [] mTNormalHealAmount =
        new double [kNormalArraySize];
    public static double [][][] mTNormalElementUsage =
        new double [kNormalArraySize][][];
    public static double [] mTNormalHP = new double [kNormalArraySize];
    public static double [] mTNormalMoveSpeed = new double [kNormalArraySize];
    public static double [][] mTNormalStartResources =
        new double [kNormalArraySize][];
    public static double [][] mTNormalTotalResources =
        new double [kNormalArraySize][];
    public static double [][] mTNormalResourcesOTP =
        new double [kNormalArraySize][];
    public static double [][] mTPortionUsesResource =
        new double [kNormalArraySize][];
    public static double [] mTNormalStartingUnits = new double [kNormalArraySize];
    public static double [][] mTNormalResourceValues =
        new double [kNormalArraySize] [];
    public static double mDelayOneTurnMult;
    public static double [] mConcentratedDamageMult = new double [2];
    public static double [] mDistributedDamageMult = new double [2];
    public static double [] mDoubleDefPassSoftnessAdjust = new double [2];
    public static double [] mFriendToEnemyHP = new double [2];
    public static double [] mRangeMultBaseAdjust = new double [2];
    public static int mCalcSummonStackCount;
    public static double mTotalPlayerMonstersSummoned;
    
    public static AverageTemp [] mAverageTemps;
    public static double [] mAverageTempMults;
    public static Vector<AverageTemp> mLastTempList;
    public static PrintStream mTempLogPS;
    public static boolean mDebugOutSomethingOnLine;
    public static boolean mDebugOutOn;
    
    /**
     * Repeats whole passes until every buyable's multiplier is within mBalanceCloseEnough of its
     * target. Each pass first rebuilds the configuration with the current multipliers. Hero armor
     * types are never adjusted. Multipliers are indexed in step with Q.gm.mBuyableTypes and
     * Q.gm.mBuyableTargetValues.
     */
    public static void findHeroNormalConfigBalanced()
    {
        boolean didBalance = false;
        while (!didBalance)
        {
            // This must run before mAverageTempMults is read, because it creates the temps and
            // multipliers when they are still null. Passing false keeps it from calling back into
            // this method.
            findHeroNormalConfig(false);
            didBalance = true;
            for (int i = 0; i < Q.gm.mBuyableTypes.size(); i++)
            {
                BuyableType bt = Q.gm.mBuyableTypes.get(i);
                if (bt.mIsHeroArmor) {
                    continue;
                }
                double oldMult = mAverageTempMults[i];
                double newMult = oldMult;
                double targetMult =
                    balanceBuyableAverageTemp(bt,
                        Q.gm.mBuyableTargetValues[i],
                        oldMult);
                double diff = targetMult - oldMult;
                if (diff < 0)
                {
                    diff = -diff;
                }
                // Steps are capped relative to the target. With mBalanceBitAtATime 0.05, old 1.0
                // and target 1.5, the gap of 0.33 is too wide, so the multiplier moves only to
                // 1.05. With target 1.02 the gap is about 0.02, so it jumps straight to 1.02.
                if (diff / targetMult < Q.gs.mBalanceBitAtATime)
                {
                    newMult = targetMult;
                }
                else
                {
                    if (targetMult > oldMult)
                    {
                        newMult = oldMult * (1.0 + Q.gs.mBalanceBitAtATime);
                    }
                    else
                    {
                        newMult = oldMult * (1.0 - Q.gs.mBalanceBitAtATime);
                    }
                }
                // A new multiplier is stored only while the gap is still above
                // mBalanceCloseEnough. Once within it, the step is dropped and this type no longer
                // keeps the loop going.
                if (diff / targetMult > Q.gs.mBalanceCloseEnough)
                {
                    didBalance = false;
                    mAverageTempMults[i] = newMult;
                }
            }
        }
    }

    /**
     * With true this balances the multipliers first; with false it does a single valuation with
     * the multipliers as they stand.
     */
    public static void findHeroNormalConfig(boolean balanceBuyables)
    {
        if (mAverageTemps == null)
        {
            createAverageTemps();
        }
        if (balanceBuyables)
        {
            findHeroNormalConfigBalanced();
        }
        else
        {
            calcHeroTempValue(mAverageTemps,
                mAverageTempMults, true, false,
                -1, null);
        }
    }

}
