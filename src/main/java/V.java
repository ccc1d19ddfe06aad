/*
 * Values game content for balancing by folding abilities and passives into AverageTemp records and
 * greedily giving a unit of ability usage to the highest pre-cost-value abilities, with resource
 * income capping each share. Results are 22-entry arrays indexed by the kIndex constants, and
 * caches, normal averages and multipliers sit in shared static fields. initValuer sets the faction
 * multipliers first, createAverageTemps must run before anything reads mAverageTemps, and
 * calcHeroTempValue fills mLastTempList for the routines that read it afterwards. The balance
 * routines scale an item's changeable floats, measure and restore them until a multiplier meets
 * the target, and useValuer drives a whole run into a temp log.
 */
import java.io.PrintStream;
import java.util.Vector;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//
// A static Valuer for use by Gameplay classes.
// It caches needed computations for speed.
//
// Go with an expectation that all AverageTemp objects are read only.
//


// global class to hold all the global stuff

/**
 * Statics for balance algorithms, balance values, and value type.
 */
public class V
{
    /**
     * Resets every per-normal-index array to kNormalArraySize slots and recomputes the per-faction
     * multipliers from the current normal stats. The order of the later assignments matters:
     * calcDelayOneTurnMult reads mFriendToEnemyHP, and the softness adjust calls delayMult, which
     * raises mDelayOneTurnMult to a power. Each value must therefore be set before the next one
     * runs.
     */
    public static void initValuer()
    {
        // Four slots, matching kNormalIndexPlayer, kNormalIndexEnemy, kNormalIndexPlayerHero and
        // kNormalIndexPlayerSummoning. calcMonsterNormals, calcPlayerHeroNormals and
        // calcPlayerNormals fill them.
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
        // Only the outer dimension is allocated here. The per-element and per-resource rows stay
        // null until the normal routines build them for each index.
        mTNormalElementUsage = new double[4][][];
        mTNormalHP = new double[4];
        mTNormalMoveSpeed = new double[4];
        mTNormalStartResources = new double[4][];
        mTNormalTotalResources = new double[4][];
        mTNormalResourcesOTP = new double[4][];
        mTPortionUsesResource = new double[4][];
        mTNormalStartingUnits = new double[4];
        mTNormalResourceValues = new double[4][];
        // Index 0 and 1 are factions. The two entries come out as reciprocals, since each one
        // divides one side's active-to-def-pass ratio by the other side's.
        mFriendToEnemyHP = new double [] {calcFriendToEnemyHP(0),
            calcFriendToEnemyHP(1) };
        mConcentratedDamageMult = new double [] {concentratedDamageMult(0),
            concentratedDamageMult(1) };
        mDistributedDamageMult = new double [] {distributedDamageMult(0),
            distributedDamageMult(1) };
        // Must follow the line above, because calcDelayOneTurnMultTryActual multiplies by
        // mFriendToEnemyHP.
        mDelayOneTurnMult = calcDelayOneTurnMult();
        // Must follow mDelayOneTurnMult, because calcDoubleDefPassSoftnessAdjust goes through
        // delayMultOverTime to delayMult, which raises mDelayOneTurnMult to the round.
        mDoubleDefPassSoftnessAdjust = new double [] {
            calcDoubleDefPassSoftnessAdjust(0),
            calcDoubleDefPassSoftnessAdjust(1) };
        mRangeMultBaseAdjust = new double [] {
            ValuerAbility.calcRangeMultBaseAdjust(0),
            ValuerAbility.calcRangeMultBaseAdjust(1) };
        // Clearing the depth counter lets calcSummonValue start from zero nesting.
        mCalcSummonStackCount = 0;
        // Dropping the caches makes the next findHeroNormalConfig rebuild the average temps. A
        // null mLastTempList makes calcBuyableAverageTempValue and calcPlayerHeroNormals trigger
        // that rebuild themselves.
        mAverageTemps = null;
        mAverageTempMults = null;
        mLastTempList = null;
        mDebugOutSomethingOnLine = false;
    }
    /**
     * Holds one valued unit for the hero model: a commonness average of a buyable type, one
     * buyable, one hero armor, one ability or one passive. The value arrays follow the kIndex
     * layout. calcHeroTempValue writes mAbilityUsage and mResourcesConsumed back into every temp
     * it is given.
     */
    public static class AverageTemp
    {
        /**
         * Sizes the cost and consumption arrays to the resource count. mElementUsage and the
         * passive resource arrays stay null until a create method sets them, and simplyApplyMult
         * needs the passive total and start arrays to be present.
         */
        public AverageTemp()
        {
            mResourceCosts = new double [Q.gm.mResourceDefs.size()];
            mResourcesConsumed = new double [Q.gm.mResourceDefs.size()];
        }
        
        /**
         * Produces a copy that can be scaled or given usage without touching the source. Arrays
         * are copied element by element into fresh arrays, while mBuyableType, mBuyableT and
         * mHeroArmorT keep pointing at the same objects.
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
            // The value arrays of the new temp were already allocated by their field initializers,
            // so only their contents are copied.
            System.arraycopy(mAbilityValue, 0, newTemp.mAbilityValue, 0,
                mAbilityValue.length);
            // Temps built only by the constructor have no element usage, so in that case the copy
            // keeps null.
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
            // Each passive resource array is copied only when present, so null fields stay null in
            // the copy.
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
         * Returns a scaled copy and leaves this temp unchanged, so the cached average temps keep
         * their base values. mAppliedMult keeps the product of all multipliers: applyMult(2) and
         * then applyMult(1.5) on a fresh temp gives 3.0.
         */
        public AverageTemp applyMult(double mult)
        {
            AverageTemp newTemp = clone();
            newTemp.mAppliedMult *= mult;
            newTemp.simplyApplyMult(mult);
            return newTemp;
        }
        
        /**
         * Scales in place only what grows with power: totals, active parts, pre-cost and per-use
         * values, damage and heal amounts, and the passive resource, start HP and move speed sums.
         * Portions, usage limits, costs and the over-time fractions are ratios or per-use figures,
         * so they stay as they are.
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
            // The loop bound comes from the total-resource array, so the start-resource array must
            // be at least as long. Every create method here sizes both to the resource count.
            for (int i = 0; i < mPassivesTotalResources.length; i++)
            {
                mPassivesTotalResources[i] *= mult;
                mPassivesStartResources[i] *= mult;
            }
            mPassivesStartHP *= mult;
            mPassivesMoveSpeed *= mult;
            mPassivesResistance *= mult;
        }
        
        /**
         * Per-use cost of each resource. An entry above zero marks the resource as consumed, and
         * calcHeroTempValue files the temp under the first such resource.
         */
        public double [] mResourceCosts;
        
        /**
         * Taken from the ability's mFloats[1]. The usage caps divide it by mRoundTime, so a zero
         * here gives a zero cap for every costed resource.
         */
        public double mTimeCost;
        
        /**
         * Share of the hero's ability usage given to this temp by the last calcHeroTempValue call
         * that saw it. The element-usage and normal routines read it back.
         */
        public double mAbilityUsage;
        
        /**
         * Resource amounts this temp spent in calcHeroTempValue. That method only adds to it, and
         * clone copies it.
         */
        public double [] mResourcesConsumed;
        
        /**
         * kValueArraySize entries laid out by the kIndex constants, in the same layout that
         * ValuerAbility.calcAbilityValue returns.
         */
        public double [] mAbilityValue = new double [kValueArraySize];
        
        /**
         * Five rows in the kElemIndex layout, with one column per element name.
         */
        public double [][] mElementUsage;
        
        /**
         * Fraction of commonness that carries an ability; 3 of 4 commonness with abilities gives
         * 0.75. calcHeroTempValue multiplies this temp's usage by it.
         */
        public double mHasAbilityPortion;
        
        /**
         * Passive values in the same 22-entry layout. Index 3 already includes the defensive part
         * converted by mFriendToEnemyHP.
         */
        public double [] mPassivesValue = new double [kValueArraySize];
        
        /**
         * Per-resource passive sums. After creation, mPassivesResourcesOTP holds the over-time
         * fraction of the total, weighted by amount.
         */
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
        /**
         * Read only by the forCalcBuyable branch of calcHeroTempValue, where the highest level
         * wins among temps of one buyable type.
         */
        public double mLevelAdjust;
        /**
         * Product of every applyMult multiplier applied to this copy; it starts at 1.
         */
        public double mAppliedMult = 1.0;
    }
    
    /**
     * Index layout shared by all 22-entry value arrays in this class. Many methods use the numeric
     * literals directly, so changing a constant also needs those literals changed.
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
     * Row layout of element usage arrays. In calcMonsterValue, calcHeroValue and
     * calcHeroLastTempListElementUsage, rows 0 to 3 are weighted by ability value times usage and
     * divided by the summed weight. Row 4 is weighted by usage alone and left undivided there.
     */
    public static final int kElemIndexTotal = 0;
    public static final int kElemIndexDamage = 1;
    public static final int kElemIndexHeal = 2;
    public static final int kElemIndexAllies = 3;
    public static final int kElemIndexDamagingEffects = 4;
    public static final int kElemArraySize = 5;
    
    /**
     * Slots of the mTNormal arrays. normalIndexToFaction maps 0, 2 and 3 to faction 0 and maps 1
     * to faction 1, and index 0 is the blend of 2 and 3 that calcPlayerNormals makes.
     */
    public static final int kNormalIndexPlayer = 0;
    public static final int kNormalIndexEnemy = 1;
    public static final int kNormalIndexPlayerHero = 2;
    public static final int kNormalIndexPlayerSummoning = 3;
    public static final int kNormalArraySize = 4;
	/**
	 * Per-normal-index averages. useValuer prints these under the matching mNormal names.
	 */
	public static double[] mTNormalDefPassValue = new double[4];
	/** Normal active value per unit type. */
	public static double[] mTNormalActiveValue = new double[4];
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
        new double [kNormalArraySize]; // counts as damage for calcs, made negative
  public static double    mTNormalElementUsage[][][] = new double[4][][];// per player wave, per enemy wave, per element
	public static double[] mTNormalHP = new double[4];// average hit points
	public static double[] mTNormalMoveSpeed = new double[4];
    public static double [][] mTNormalStartResources =
        new double [kNormalArraySize][]; // accepted hero resource amount at start of the map or battle; normal, resource index
  public static double    mTNormalTotalResources[][] = new double[4][]; // accepted hero resource amount to be had over normal map or battle, normal, resource index
  public static double    mTNormalResourcesOTP[][] = new double[4][]; // portion of TOTAL resources in hero party on ability user, normal, resource index
  public static double    mTPortionUsesResource[][] = new double[4][]; // folks who are usable by players who (at least partially) use s specific resource, normal, resource index
  /**
   * Expected number of units on the field for each normal index, set by the normal routines. Index
   * 0 is the sum of the hero and summon entries.
   */
  public static double    mTNormalStartingUnits[] = new double[4];
    /**
     * Worth of one extra resource unit over a life expectancy, per normal index and resource,
     * averaged per unit that uses the resource.
     */
    public static double [][] mTNormalResourceValues =
        new double [kNormalArraySize] [];
	
	/**
	 * Per-round discount: delayMult returns this value raised to the round, so 0.9 gives 0.81
	 * after two rounds.
	 */
	public static double mDelayOneTurnMult = 0;
    /**
     * Per-faction results of concentratedDamageMult and distributedDamageMult, set by initValuer.
     */
    public static double [] mConcentratedDamageMult = new double [2];
    public static double [] mDistributedDamageMult = new double [2];
    /**
     * Per-target-faction base that calcDefPassSoftnessAdjust raises to log2 of a def-pass ratio.
     */
    public static double [] mDoubleDefPassSoftnessAdjust = new double [2];



/**
 * Per-faction factor that turns defensive value into active-value units, as in activeValue =
 * offValue + defValue * mFriendToEnemyHP.
 */
public static double[] mFriendToEnemyHP = new double[2];
	
	/** Base multiplier applied to range adjustments, per faction. */
	public static double[] mRangeMultBaseAdjust = new double[2];
    /**
     * Current nesting depth of calcSummonValue calls, compared against mCalcSummonMaxStackCount.
     */
    public static int mCalcSummonStackCount; // normal, resource index

  /**
   * Commonness-weighted count of summoned monsters. calcPlayerSummoningNormals sets it, and
   * calcPlayerNormals reads it to weight summons against heroes.
   */
  public static double mTotalPlayerMonstersSummoned;// printed divided by Q.gm.mResourceValueMult

	/**
	 * Indexed like mBuyableTypes and built by createAverageTemps. calcHeroArmorStats temporarily
	 * swaps the entry at the hero armor index.
	 */
	public static AverageTemp mAverageTemps[];  // Stores each Buyable type as a AverageTemp value.
	/**
	 * Per-type power multipliers for the average temps. They are all 1.0 at creation, and
	 * findHeroNormalConfigBalanced moves them step by step.
	 */
	public static double mAverageTempMults[];

/**
 * Temp list from the latest calcHeroTempValue call with setLastTempList true, with each temp's
 * mAbilityUsage set. It is stored by reference and is null until the first hero configuration.
 */
public static Vector<AverageTemp> mLastTempList = null;
    /**
     * Set only by useValuer. The balance routines print their couldn't-get-close messages to it,
     * so it must be open before they reach that branch.
     */
    public static PrintStream mTempLogPS;

	/**
	 * Tracks whether the console line already has debug text, so the debugOut helpers know whether
	 * to add a space or start a new line.
	 */
	public static boolean mDebugOutSomethingOnLine;
	
	

	/**
	 * Switched on by the maybeOutputDebug methods around a single valuation, which turns on the
	 * console traces in calcMonsterValue and calcBuyableValue.
	 */
	public static boolean mDebugOutOn;
    
    /**
     * Moves each non-armor buyable type's multiplier toward the one that makes its average temp
     * hit its target value. Each round moves at most mBalanceBitAtATime of the old value, and
     * rounds repeat until every type lands within mBalanceCloseEnough.
     */
    public static void findHeroNormalConfigBalanced()
    {
        boolean didBalance = false;
        while (!didBalance)
        {
            // Refreshes mLastTempList with the current multipliers before any targets are
            // measured.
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
                // Example with a bit of 0.1: old 1.0 and target 1.5 give a relative gap of 0.33,
                // so the step goes only to 1.1. Old 1.45 and target 1.5 give 0.033, so the
                // multiplier jumps straight to 1.5.
                double diff = targetMult - oldMult;
                if (diff < 0)
                {
                    diff = -diff;
                }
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
                // Only a type still outside the close-enough band stores its new multiplier and
                // forces another round. A type within the band keeps its old value even when
                // newMult differs.
                if (diff / targetMult > Q.gs.mBalanceCloseEnough)
                {
                    didBalance = false;
                    mAverageTempMults[i] = newMult;
                }
            }
        }
    }

    /**
     * Builds the average temps on first use. It then either runs the iterative balance or values
     * the hero once with setLastTempList true, and both paths fill mLastTempList.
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

	/**
	 * Builds one AverageTemp per buyable type as a commonness-weighted mean over its buyables.
	 * Ability fields are divided by the commonness of buyables that have an ability, while
	 * resource costs and passive fields are divided by the total commonness. So a type where half
	 * the buyables lack an ability shows full ability strength but half the cost.
	 */
	public static void createAverageTemps() {
		double averageTempMults[] = new double[Q.gm.mBuyableTypes.size()];
		for (int i = 0; i < averageTempMults.length; i++) {
			averageTempMults[i] =  1.0;
		}

		// All values here are taken from the player's side, faction 0.
		final int friendFaction = 0;
		final int enemyFaction = 1 - friendFaction;

		final AverageTemp[] retTemps = new AverageTemp[Q.gm.mBuyableTypes.size()];
		for (int i = 0; i < Q.gm.mBuyableTypes.size(); i++)  retTemps[i] = new AverageTemp();

		for (int i = 0; i < Q.gm.mBuyableTypes.size(); i++) {
            AverageTemp currentType = retTemps[i];
            currentType.mElementUsage = new double[5][Q.gm.mElementNames.size()];
            currentType.mPassivesTotalResources = new double[Q.gm.mResourceDefs.size()];
            currentType.mPassivesStartResources = new double[Q.gm.mResourceDefs.size()];
            currentType.mPassivesResourcesOTP = new double[Q.gm.mResourceDefs.size()];
            // Sum of each passive's total value times commonness. The passive heal and damage
            // portions are divided by it.
            double passivesPowerSumSeen = 0.0;
			double totalCommonness = 0.0;
			int buyablesCountSeen = 0;
			BuyableType bt = Q.gm.mBuyableTypes.get(i);
			currentType.mBuyableType = bt;

			for (BuyableT bas: bt.mBuyablesT) {
				totalCommonness += bas.mCommonness;
				if (bas.mAbilityT != null) {
					// Values the ability for faction 0 without forcing recalculation.
					double[] v = ValuerAbility.calcAbilityValue(bas.mAbilityT, 0, false);
					buyablesCountSeen += bas.mCommonness;
					AbilityT abilityT = bas.mAbilityT;
					for (int rmi = 0; rmi < Q.gm.mResourceDefs.size(); rmi++) {
						// Resource costs live at mFloats[7 + resource index], and only positive
						// costs are summed.
						if (abilityT.mFloats[7 + rmi] > 0.0f) currentType.mResourceCosts[rmi] += abilityT.mFloats[7 + rmi] * bas.mCommonness;
					}
					currentType.mTimeCost += abilityT.mFloats[1] * bas.mCommonness;

					// Indices 1, 2, 10, 14 and 18 are not summed. Indices 15, 16, 17 and 19 are
					// divided separately below, because 15 and 16 also serve as weights.
					currentType.mAbilityValue[0] += v[0] * bas.mCommonness;
					currentType.mAbilityValue[3] += v[3] * bas.mCommonness;
					currentType.mAbilityValue[4] += v[4] * bas.mCommonness;
					currentType.mAbilityValue[5] += v[5] * bas.mCommonness;
					currentType.mAbilityValue[6] += v[6] * bas.mCommonness;
					currentType.mAbilityValue[7] += v[7] * bas.mCommonness;
					currentType.mAbilityValue[8] += v[8] * bas.mCommonness;
					currentType.mAbilityValue[9] += v[9] * bas.mCommonness;
					currentType.mAbilityValue[11] += v[11] * bas.mCommonness;
					currentType.mAbilityValue[12] += v[12] * bas.mCommonness;
					currentType.mAbilityValue[13] += v[13] * bas.mCommonness;
					currentType.mAbilityValue[15] += v[15] * bas.mCommonness;
					currentType.mAbilityValue[16] += v[16] * bas.mCommonness;
					currentType.mAbilityValue[17] += v[17] * bas.mCommonness;
					currentType.mAbilityValue[19] += v[19] * bas.mCommonness;

					// Weighted by values 15 and 16, normalized after the loop.
					currentType.mAbilityValue[21] += v[21] * v[15] * bas.mCommonness;
					currentType.mAbilityValue[20] += v[20] * v[16] * bas.mCommonness;

					// Element usage is weighted by commonness and later divided by the ability
					// commonness.
					for (int rrr = 0; rrr < Q.gm.mElementNames.size(); rrr++) {
						for (int usageIndex = 0; usageIndex < 5; usageIndex++) {
							currentType.mElementUsage[usageIndex][rrr] += bas.mAbilityT.mElementUsage[usageIndex][rrr] * bas.mCommonness;
						}
					}
				}
				// Checks the running sums after each buyable, so once a sum turns NaN or infinite
				// the message repeats for every later buyable of the type.
				for(int valueIndex = 0; valueIndex < 22; valueIndex++) {
					if (Double.isNaN(currentType.mAbilityValue[valueIndex]) || Double.isInfinite(currentType.mAbilityValue[valueIndex]))
						System.out.println("V.createAverageTemps had NaN for " + bas.mUniqueName + " mAbilityValue at index: " + valueIndex);
				}

				for (EffectT eff : bas.mPassiveEffectsT) {
					// Passives are valued through the EffectT that pretend() returns.
					EffectT test = eff.pretend();
					double[] v = ValuerEffect.calcEffectValue(test, friendFaction, friendFaction, false, true, true, true, 0, 0, null, null, null);
					currentType.mPassivesValue[0] += v[0] * bas.mCommonness;

					// A passive with a positive def-pass value counts only there. Otherwise its
					// defensive part is added to index 5 and, converted by mFriendToEnemyHP, to
					// the active total at index 3.
					if (v[2] > 0) {
						currentType.mPassivesValue[2] += v[2] * bas.mCommonness;
					} else {
						currentType.mPassivesValue[5] += v[5] * bas.mCommonness;
						currentType.mPassivesValue[3] += v[5] * mFriendToEnemyHP[friendFaction] * bas.mCommonness;
					}
					// The offensive part always counts toward both index 4 and the active total.
					currentType.mPassivesValue[4] += v[4] * bas.mCommonness;
                    currentType.mPassivesValue[3] += v[4] * bas.mCommonness;


					// Each passive's share of the heal and damage portions is weighted by its
					// total value times commonness.
					double divBit = v[0] * bas.mCommonness;
					passivesPowerSumSeen += divBit;


					currentType.mPassivesValue[15] += v[15] * divBit;
					// Amount is summed as amount times portion times weight, so dividing by the
					// summed portion later yields a portion-weighted average amount.
					currentType.mPassivesValue[21] += v[21] * v[15] * divBit;
					currentType.mPassivesValue[16] += v[16] * divBit;
					currentType.mPassivesValue[20] += v[20] * v[16] * divBit;

					double[] pRes = ValuerEffect.calcEffectResources(test, null, friendFaction, friendFaction);

					for (int j = 0; j < pRes.length; j++) currentType.mPassivesTotalResources[j] += pRes[j] * bas.mCommonness;

					double[] startRes = ValuerEffect.calcEffectStartResources(test, null, friendFaction, friendFaction);
					for (int j = 0; j < startRes.length; j++) currentType.mPassivesStartResources[j] += startRes[j] * bas.mCommonness;

					double[] otpRes = ValuerEffect.calcEffectResourcesOTP(test, null, friendFaction, friendFaction);
					// The over-time fraction is multiplied by the amount, so dividing by the
					// summed total below gives an amount-weighted fraction.
					for (int j = 0; j < startRes.length; j++) currentType.mPassivesResourcesOTP[j] += otpRes[j] * pRes[j] * bas.mCommonness;

					currentType.mPassivesStartHP += ValuerEffect.calcEffectStartHP(test, null, friendFaction, friendFaction) * bas.mCommonness;
					currentType.mPassivesMoveSpeed += ValuerEffect.calcEffectMoveSpeedPre(test, null, friendFaction, friendFaction) * bas.mCommonness;
				}

				for(int valueIndex = 0; valueIndex < 22; valueIndex++) {
					if (Double.isNaN(currentType.mPassivesValue[valueIndex]) || Double.isInfinite(currentType.mPassivesValue[valueIndex]))
						System.out.println("V.createAverageTemps had NaN for " + bas.mUniqueName + " mPassivesValue at index: " + valueIndex);
				}
			}

			// Costs are divided by all commonness, including buyables without an ability.
			for (int j = 0; j < Q.gm.mResourceDefs.size(); j++) currentType.mResourceCosts[j] /= totalCommonness;
			// Time cost is averaged over just the buyables with an ability.
			if (buyablesCountSeen != 0) {
				currentType.mTimeCost /= buyablesCountSeen;
			}

			// Amounts are divided by the summed portions before the portions themselves are
			// averaged, because that division needs the raw sums. Example with commonness 1 each:
			// heal portions 0.5 and 1.0 with amounts 10 and 20 give 25 / 1.5 = 16.7 as the amount,
			// and 1.5 / 2 = 0.75 as the portion.
			if (currentType.mAbilityValue[15] != 0.0) {
				currentType.mAbilityValue[21] /= currentType.mAbilityValue[15];
			}
			if (currentType.mAbilityValue[16] != 0.0) {
				currentType.mAbilityValue[20] /= currentType.mAbilityValue[16];
			}

			// Types with no ability buyables skip the division and keep zeros.
			if (buyablesCountSeen != 0) {
				currentType.mAbilityValue[15] /= buyablesCountSeen;
				currentType.mAbilityValue[16] /= buyablesCountSeen;
				currentType.mAbilityValue[17] /= buyablesCountSeen;
				currentType.mAbilityValue[19] /= buyablesCountSeen;

				for (int rrr = 0; rrr < Q.gm.mElementNames.size(); rrr++) {
					for (int usageIndex = 0; usageIndex < 5; usageIndex++) {
						currentType.mElementUsage[usageIndex][rrr] /= buyablesCountSeen;
					}
				}

				currentType.mAbilityValue[0] /= buyablesCountSeen;
				currentType.mAbilityValue[3] /= buyablesCountSeen;
				currentType.mAbilityValue[4] /= buyablesCountSeen;
				currentType.mAbilityValue[5] /= buyablesCountSeen;
				currentType.mAbilityValue[6] /= buyablesCountSeen;
				currentType.mAbilityValue[7] /= buyablesCountSeen;
				currentType.mAbilityValue[8] /= buyablesCountSeen;
				currentType.mAbilityValue[9] /= buyablesCountSeen;
				currentType.mAbilityValue[11] /= buyablesCountSeen;
				currentType.mAbilityValue[12] /= buyablesCountSeen;
				currentType.mAbilityValue[13] /= buyablesCountSeen;
			}

			// Fraction of commonness that has an ability; 3 out of 4 gives 0.75.
			currentType.mHasAbilityPortion = buyablesCountSeen / totalCommonness;

			// Same two-step normalization as for abilities, with the passive weight sum as
			// divisor.
			if (currentType.mPassivesValue[15] != 0.0) {
				currentType.mPassivesValue[21] /= currentType.mPassivesValue[15];
			}
			if (currentType.mPassivesValue[16] != 0.0) {
				currentType.mPassivesValue[20] /= currentType.mPassivesValue[16];
			}

			if (passivesPowerSumSeen != 0.0) {
				currentType.mPassivesValue[15] /= passivesPowerSumSeen;
				currentType.mPassivesValue[16] /= passivesPowerSumSeen;
			}

			// Passive values 0, 2, 3, 4 and 5 become per-buyable averages over all commonness.
			currentType.mPassivesValue[0] /= totalCommonness;
			currentType.mPassivesValue[2] /= totalCommonness;
			currentType.mPassivesValue[3] /= totalCommonness;
			currentType.mPassivesValue[4] /= totalCommonness;
			currentType.mPassivesValue[5] /= totalCommonness;

			// The fraction is taken before the totals are averaged, while numerator and
			// denominator still share the same weighting.
			for (int j = 0; j < currentType.mPassivesResourcesOTP.length; j++) {
				if (currentType.mPassivesTotalResources[j] != 0) {
					currentType.mPassivesResourcesOTP[j] /= currentType.mPassivesTotalResources[j];
				}
			}

			for (int j = 0; j < currentType.mPassivesTotalResources.length; j++) currentType.mPassivesTotalResources[j] /= totalCommonness;
			for (int j = 0; j < currentType.mPassivesStartResources.length; j++) currentType.mPassivesStartResources[j] /= totalCommonness;

			currentType.mPassivesStartHP /= totalCommonness;
			currentType.mPassivesMoveSpeed /= totalCommonness;
			currentType.mPassivesResistance /= totalCommonness;
		}

		// The new temps and multipliers replace the static fields only after every type is built.
		mAverageTemps = retTemps;
		mAverageTempMults = averageTempMults;
	}

	/**
	 * Builds a temp for one hero armor from its passives alone, summed without weights.
	 * neverProvidePassiveMoveSpeedPre lets calcHeroArmorStats leave type 24 passives out of the
	 * temp entirely, resources included.
	 */
	public static AverageTemp createHeroArmorTemp(HeroArmorT he, boolean neverProvidePassiveMoveSpeedPre) {
		AverageTemp currentType = new AverageTemp();
		currentType.mHeroArmorT = he;
		// An armor temp never gets usage in calcHeroTempValue. Its costs stay zero and its max use
		// at index 11 stays zero, so it lands in no candidate list and contributes passives only.
		currentType.mHasAbilityPortion = 0.0;
		currentType.mElementUsage = new double[5][Q.gm.mElementNames.size()];
		currentType.mPassivesTotalResources = new double[Q.gm.mResourceDefs.size()];
		currentType.mPassivesStartResources = new double[Q.gm.mResourceDefs.size()];
		currentType.mPassivesResourcesOTP = new double[Q.gm.mResourceDefs.size()];

		final int faction = 0;
		double passivesPowerSumSeen = 0.0;

		for (EffectT eff :  he.mPassiveEffectsT) {
			EffectT test = eff.pretend();

			// Optionally skip passive move speed (pre) effects.
			if (neverProvidePassiveMoveSpeedPre && test.mEffectType == 24) continue;

			double[] v = ValuerEffect.calcEffectValue(test, faction, faction, false, true, true, true, 0, 0, null, null, null);
			currentType.mPassivesValue[0] += v[0];
			if (v[2] > 0) {
				currentType.mPassivesValue[2] += v[2];
			} else {
				currentType.mPassivesValue[5] += v[5];
				currentType.mPassivesValue[3] += v[5] * mFriendToEnemyHP[faction];
			}

			currentType.mPassivesValue[4] += v[4];
			currentType.mPassivesValue[3] += v[4];

			// Passives are weighted by their own total value when their heal and damage portions
			// and amounts are averaged.
			double divBit = v[0];
			currentType.mPassivesValue[15] += v[15] * divBit;
			currentType.mPassivesValue[21] += v[21] * v[15] * divBit;
			currentType.mPassivesValue[16] += v[16] * divBit;
			currentType.mPassivesValue[20] += v[20] * v[16] * divBit;
			passivesPowerSumSeen += divBit;

			double[] pRes = ValuerEffect.calcEffectResources(test, null, faction, faction);
			for (int j = 0; j < pRes.length; j++) currentType.mPassivesTotalResources[j] += pRes[j];

			double[] startRes = ValuerEffect.calcEffectStartResources(test, null, faction, faction);
			for (int j = 0; j < startRes.length; j++) currentType.mPassivesStartResources[j] += startRes[j];

			double[] otpRes = ValuerEffect.calcEffectResourcesOTP(test, null, faction, faction);
			for (int j = 0; j < otpRes.length; j++) currentType.mPassivesResourcesOTP[j] += otpRes[j] * pRes[j];

			currentType.mPassivesStartHP += ValuerEffect.calcEffectStartHP(test, null, faction, faction);
			currentType.mPassivesMoveSpeed += ValuerEffect.calcEffectMoveSpeedPre(test, null, faction, faction);
		}

		// Same normalization as in createAverageTemps, without any commonness division since there
		// is a single armor.
		if (currentType.mPassivesValue[15] != 0.0) {
			currentType.mPassivesValue[21] /= currentType.mPassivesValue[15];
		}
		if (currentType.mPassivesValue[16] != 0.0) {
			currentType.mPassivesValue[20] /= currentType.mPassivesValue[16];
		}

		if (passivesPowerSumSeen != 0.0) {
			currentType.mPassivesValue[15] /= passivesPowerSumSeen;
			currentType.mPassivesValue[16] /= passivesPowerSumSeen;
		}

		for (int j = 0; j < currentType.mPassivesResourcesOTP.length; j++) {
			if (currentType.mPassivesTotalResources[j] != 0) {
				currentType.mPassivesResourcesOTP[j] /= currentType.mPassivesTotalResources[j];
			}
		}

		return currentType;
	}


	// Expands each buyable type's average temp into one entry per hero slot, scaled by the given
	// multipliers and the hero armor's buyable type multipliers, then values the resulting list.
	public static double[] calcHeroTempValue(AverageTemp[] averageTemps, double[] totalAverageTempMults, boolean setLastTempList, boolean neverProvidePassiveMoveSpeedPre, int limitedReType, BuyableType limitedToThisBType) {
		// Multipliers come from the armor temp at the hero armor index. Temps from
		// createAverageTemps have no mHeroArmorT, so these multipliers apply only while
		// calcHeroArmorStats has swapped in its armor temp.
		int heroArmorBTI = Q.gm.getHeroArmorBuyableTypeIndex();
		double[] armorBuyMults = null;
		if (averageTemps[heroArmorBTI].mHeroArmorT != null) {
			armorBuyMults = averageTemps[heroArmorBTI].mHeroArmorT.mBuyableTypePowMults;
		}

		Vector<AverageTemp> allTs = new Vector<AverageTemp>();
		for (int i = 0; i < Q.gm.mBuyableTypes.size(); i++) {
			BuyableType buyableType = Q.gm.mBuyableTypes.get(i);
			double btRatioMult = 1.0;
			// A null multiplier array counts as 1.0 for every type.
			if (totalAverageTempMults !=  null) {
				btRatioMult = totalAverageTempMults[i];
			}
			if (armorBuyMults != null) {
				btRatioMult *= armorBuyMults[i];
			}
			// Adds one scaled copy per hero slot; a type with two slots and multiplier 1.2
			// contributes two temps, each scaled by 1.2.
			for (int slot = 0; slot < buyableType.mSlotsPerHero; slot++) {
				allTs.add(averageTemps[i].applyMult(btRatioMult));
			}
		}
		// The fourth argument is forwarded as defPassToActiveValue, and limitedReType becomes the
		// resource index that gets one extra unit. limitedToThisBType becomes the only buyable
		// type whose values are summed.
		double[] fixedValues = calcHeroTempValue(allTs, false, setLastTempList, neverProvidePassiveMoveSpeedPre, limitedReType, limitedToThisBType);
		return fixedValues;
	}

    /**
     * Core hero valuation over a list of temps. It sums the resources that passives provide and
     * files each temp under its first costed resource. It then repeatedly gives the remaining
     * usage to the top candidate with the highest pre-cost value, capped by its max use and by
     * what the resources can pay for, and spends those resources. Finally it adds passive values
     * and usage-weighted ability values into one 22-entry array.
     */
    public static double[] calcHeroTempValue(Vector<AverageTemp> temps, boolean forCalcBuyable, boolean setLastTempList,
                                             boolean defPassToActiveValue, int resourceIndexAddOne,
                                             BuyableType solitaryBuyableType)
    {
        double[] abilityUsage;
        double[] resources, totalResources;
        double[] passiveSharedResources;
        double[] finalValue;

        int friendFaction;
        int index, index2;
        int abilityIndex, bestResourceIndex;

        AverageTemp temp, curTemp;
        AverageTemp lastAbility;
        AverageTemp bestAbility, bestByResource, greatestTemp;

        double abilityUsageLeft, bestPreCostValue, maxUse, maxUseUnder, resCost, cost, maxUseByCost, maxUseByResourceCosts;
        double maxUseByTotalResourcesCosts, greatestLevel, usage, divBit, actionPortion, totalValue, activeValue, offValue;
        double defValue, healPortion, damagePortion, portionUsedOnAllies, damagingEffectsPerSec, damageAmount, healAmount;
        double defPassValue, abilitiesValue, abilitiesPortionDiv, passiveSharedResGenValue;
        double portionPassiveSharedResGen, resourceGain, startMP, otpMP;
        double totalCost;

        BuyableType buyableType;

        // The hero side is always valued as faction 0.
        friendFaction = 0;

        abilityUsage = new double[temps.size()];
        resources = new double[Q.gm.mResourceDefs.size()];
        passiveSharedResources = new double[Q.gm.mResourceDefs.size()];

        // sum up the resources that every temp's passives provide
        for (AverageTemp abilityTemp : temps)
        {
            temp = abilityTemp;

            for (index = 0; index < resources.length; index++)
            {
                // The passive total splits into a start part, total times one minus the over-time
                // fraction, and an over-time part. Example: total 100 with fraction 0.25 gives 25
                // over time and 75 at start; with a start multiplier of 0.8 the gain is 25 + 60 =
                // 85.
                startMP = temp.mPassivesTotalResources[index] * (1.0 - temp.mPassivesResourcesOTP[index]);
                otpMP = temp.mPassivesTotalResources[index] * temp.mPassivesResourcesOTP[index];
                resourceGain = otpMP + startMP * getStartMPValueMult(friendFaction);
                resources[index] += resourceGain;
                // Shared resources are also summed separately, so their share of active value can
                // be reported at index 18.
                if (Q.gm.mResourceDefs.get(index).mIsShared)
                {
                    passiveSharedResources[index] += resourceGain;
                }
            }
        }
        // Adds one unit of a single resource. Callers compare the result with an unprobed call to
        // price that unit.
        if (resourceIndexAddOne >= 0)
        {
            resources[resourceIndexAddOne] += 1.0;
        }

        // Snapshot of the resources before the usage loop spends them, used for the max-use-under
        // cap.
        totalResources = new double[Q.gm.mResourceDefs.size()];
        System.arraycopy(resources, 0, totalResources, 0, Q.gm.mResourceDefs.size());

        // one sorted list per resource, plus a last one for abilities without any resource cost
        Vector<AverageTemp>[] abilitiesByResource = new Vector[Q.gm.mResourceDefs.size() + 1];
        for (index = 0; index < abilitiesByResource.length; index++)
        {
            abilitiesByResource[index] = new Vector<AverageTemp>();
        }

        // A temp goes only into the list of its first resource with a positive cost. The extra
        // last list holds temps with no cost but a positive max use, and temps with neither never
        // get usage.
        for (AverageTemp abilityTemp : temps)
        {
            temp = abilityTemp;

            boolean foundResourceCost = false;
            if (temp.mResourceCosts != null)
            {
                for (index = 0; index < Q.gm.mResourceDefs.size(); index++)
                {
                    if (temp.mResourceCosts[index] > 0.0)
                    {
                        Sorter.addSorted(temp, abilitiesByResource[index]);
                        foundResourceCost = true;
                        break;
                    }
                }
            }
            if (!foundResourceCost && temp.mAbilityValue[11] > 0.0)
            {
                Sorter.addSorted(temp, abilitiesByResource[Q.gm.mResourceDefs.size()]);
            }
        }

        // hand out the usage to the most valuable abilities first, until no usage is left
        lastAbility = null;
        abilityUsageLeft = 1.0;
        // Stops once less than 1e-4 usage remains or no candidate is left. Each pass removes the
        // chosen temp, so the loop runs at most once per temp.
        while (abilityUsageLeft > 1e-4)
        {
            bestAbility = null;
            bestResourceIndex = -1;
            bestPreCostValue = 0.0;
            for (index = 0; index < abilitiesByResource.length; index++)
            {
                if (abilitiesByResource[index].size() > 0)
                {
                    // The loop treats the last element of each list as that list's candidate.
                    bestByResource = abilitiesByResource[index].get(abilitiesByResource[index].size() - 1);
                    // For buyable valuation, the candidate is replaced by the highest mLevelAdjust
                    // among the run of same-type temps at the list's end. On an equal level, a
                    // temp with mBuyableT set wins.
                    if (forCalcBuyable)
                    {
                        greatestLevel = 0.0;
                        greatestTemp = null;
                        buyableType = bestByResource.mBuyableType;
                        for (index2 = abilitiesByResource[index].size() - 1; index2 >= 0; index2--)
                        {
                            curTemp = abilitiesByResource[index].get(index2);
                            if (curTemp.mBuyableType != buyableType)
                                break;
                            if (greatestTemp == null || greatestLevel < curTemp.mLevelAdjust || greatestLevel == curTemp.mLevelAdjust && curTemp.mBuyableT != null)
                            {
                                greatestTemp = curTemp;
                                greatestLevel = curTemp.mLevelAdjust;
                            }
                        }
                        bestByResource = greatestTemp;
                    }
                    // The comparison is strict against a start of 0, so candidates whose pre-cost
                    // value is zero or negative are never picked and end the loop.
                    if (bestByResource.mAbilityValue[6] > bestPreCostValue)
                    {
                        bestAbility = bestByResource;
                        bestResourceIndex = index;
                        bestPreCostValue = bestByResource.mAbilityValue[6];
                    }
                }
            }
            if (bestAbility == null)
                break;
            // Removes the chosen temp from every list. Removal matches by identity, because
            // AverageTemp does not override equals.
            for (index = 0; index < abilitiesByResource.length; index++)
            {
                if (abilitiesByResource[index].size() > 0)
                {
                    abilitiesByResource[index].remove(bestAbility);
                }
            }

            maxUse = bestAbility.mAbilityValue[11];
            maxUseUnder = bestAbility.mAbilityValue[13];
            maxUseByResourceCosts = 1.0;
            for (index = 0; index < Q.gm.mResourceDefs.size(); index++)
            {
                resCost = bestAbility.mResourceCosts[index];
                if (resCost > 0.0)
                {
                    // Portion of the time the ability can be used from this resource: time cost
                    // over round time, times resources per cost, divided by index 9 and by life
                    // expectancy, capped at 1. Example: time cost 5, round 10, resources 20, cost
                    // 4, index 9 at 1 and life 5 give 0.5 * 20 / 4 / 5 = 0.5.
                    maxUseByCost = bestAbility.mTimeCost / Q.gm.mRoundTime * resources[index] / resCost / bestAbility.mAbilityValue[9] / normalLifeExpectancy(friendFaction);
                    if (maxUseByCost > 1.0)
                    {
                        maxUseByCost = 1.0;
                    }
                    if (maxUseByCost < maxUseByResourceCosts)
                    {
                        maxUseByResourceCosts = maxUseByCost;
                    }
                }
            }

            // Same cap computed from the resources before any spending. It is later multiplied by
            // max-use-under at index 13.
            maxUseByTotalResourcesCosts = 1.0;
            for (index = 0; index < Q.gm.mResourceDefs.size(); index++)
            {
                cost = bestAbility.mResourceCosts[index];
                if (cost > 0.0)
                {
                    maxUseByCost = bestAbility.mTimeCost / Q.gm.mRoundTime * totalResources[index] / cost / bestAbility.mAbilityValue[9] / normalLifeExpectancy(friendFaction);
                    if (maxUseByCost > 1.0)
                    {
                        maxUseByCost = 1.0;
                    }
                    if (maxUseByCost < maxUseByTotalResourcesCosts)
                    {
                        maxUseByTotalResourcesCosts = maxUseByCost;
                    }
                }
            }
            abilityIndex = temps.indexOf(bestAbility);
            // Usage is the smallest of what is left, max use, the resource cap, and the
            // total-resource cap times max-use-under, then scaled by the ability portion. Example:
            // left 1, max use 0.6, resource cap 0.5 and total cap 0.8 times 0.9 give 0.5; with
            // portion 0.75 the temp gets 0.375, and 0.625 remains.
            abilityUsage[abilityIndex] = abilityUsageLeft;
            if (maxUse < abilityUsage[abilityIndex])
            {
                abilityUsage[abilityIndex] = maxUse;
            }
            if (maxUseByResourceCosts < abilityUsage[abilityIndex])
            {
                abilityUsage[abilityIndex] = maxUseByResourceCosts;
            }
            if (maxUseByTotalResourcesCosts * maxUseUnder < abilityUsage[abilityIndex])
            {
                abilityUsage[abilityIndex] = maxUseByTotalResourcesCosts * maxUseUnder;
            }
            abilityUsage[abilityIndex] *= bestAbility.mHasAbilityPortion;
            lastAbility = bestAbility;
            abilityUsageLeft -= abilityUsage[abilityIndex];
            for (index = 0; index < Q.gm.mResourceDefs.size(); index++)
            {
                cost = bestAbility.mResourceCosts[index];
                if (cost > 0.0)
                {
                    // Inverse of the cap formula: at a usage equal to the resource cap this spends
                    // exactly the resources that were available. A smaller usage spends
                    // proportionally less.
                    totalCost = cost * abilityUsage[abilityIndex] * normalLifeExpectancy(friendFaction) * bestAbility.mAbilityValue[9] / (bestAbility.mTimeCost / Q.gm.mRoundTime);
                    resources[index] -= totalCost;
                    bestAbility.mResourcesConsumed[index] += totalCost;
                    // Small or negative leftovers are set to 0, so later caps come out as zero
                    // rather than negative.
                    if (resources[index] < 1e-06)
                    {
                        resources[index] = 0.0;
                    }
                }
            }
        }

        activeValue = 0.0;
        defPassValue = 0.0;
        offValue = 0.0;
        defValue = 0.0;
        healPortion = 0.0;
        damagePortion = 0.0;
        portionUsedOnAllies = 0.0;
        damagingEffectsPerSec = 0.0;
        damageAmount = 0.0;
        healAmount = 0.0;
        abilitiesValue = 0.0;
        abilitiesPortionDiv = 0.0;
        // Second pass: adds up the values of temps that got usage or have positive active or
        // def-pass passives. Other temps are skipped, including their negative passives.
        for (index = 0; index < temps.size(); index++)
        {
            temp = temps.get(index);

            usage = abilityUsage[index];
            temp.mAbilityUsage = usage;

            // With a solitary type, only that type's temps add value, even though usage above was
            // handed out across all temps.
            if (solitaryBuyableType == null || temp.mBuyableType == solitaryBuyableType)
            {
                if (usage > 0.0 || temp.mPassivesValue[3] > 0.0 || temp.mPassivesValue[2] > 0.0)
                {
                    // Passive values are added whole, while ability values are scaled by usage.
                    // The active total uses the pre-cost value at index 6.
                    defPassValue += temp.mPassivesValue[2];
                    defValue += temp.mPassivesValue[5];
                    offValue += temp.mPassivesValue[4];
                    activeValue += temp.mPassivesValue[3];

                    defValue += usage * temp.mAbilityValue[5];
                    offValue += usage * temp.mAbilityValue[4];
                    activeValue += usage * temp.mAbilityValue[6];

                    damagingEffectsPerSec += temp.mAbilityValue[19] * usage;

                    abilitiesValue += usage * temp.mAbilityValue[6];

                    // Each temp's portions are weighted by its pre-cost value times usage.
                    divBit = temp.mAbilityValue[6] * usage;
                    healPortion += temp.mAbilityValue[15] * divBit;
                    healAmount += temp.mAbilityValue[21] * temp.mAbilityValue[15] * divBit;
                    damagePortion += temp.mAbilityValue[16] * divBit;
                    damageAmount += temp.mAbilityValue[20] * temp.mAbilityValue[16] * divBit;
                    portionUsedOnAllies += temp.mAbilityValue[17] * divBit;
                    abilitiesPortionDiv += divBit;
                }
            }
        }

        actionPortion = 0.0;
        // The action portion is the last chosen ability's share of all ability value. It is set
        // only when almost all usage was handed out.
        if (lastAbility != null && abilitiesValue != 0.0)
        {
            if (abilityUsageLeft < Q.gm.mMaxAbilityUsageLeftForActionPortion)
            {
                actionPortion = lastAbility.mAbilityValue[6] / abilitiesValue;
            }
        }
        // Same order as in createAverageTemps: amounts are divided by the raw portion sums before
        // the portions are divided by the weight sum.
        if (abilitiesPortionDiv != 0.0)
        {
            if (healPortion != 0.0)
            {
                healAmount /= healPortion;
            }
            healPortion /= abilitiesPortionDiv;
            if (damagePortion != 0.0)
            {
                damageAmount /= damagePortion;
            }
            damagePortion /= abilitiesPortionDiv;
            portionUsedOnAllies /= abilitiesPortionDiv;
        }

        // Passive shared resource gains are priced with mNormalResourceValues[0], spread over a
        // life expectancy and compared with active value, then clamped to 0..1. A positive gain
        // over zero active value gives infinity, which clamps to 1.
        passiveSharedResGenValue = 0.0;
        for (index = 0; index < Q.gm.mResourceDefs.size(); index++)
        {
            passiveSharedResGenValue += passiveSharedResources[index] * Q.gm.mNormalResourceValues[0][index];
        }
        portionPassiveSharedResGen = passiveSharedResGenValue / normalLifeExpectancy(friendFaction) / activeValue;
        if (portionPassiveSharedResGen > 1.0)
        {
            portionPassiveSharedResGen = 1.0;
        }
        else if (portionPassiveSharedResGen < 0.0)
        {
            portionPassiveSharedResGen = 0.0;
        }

        // By default the total is def-pass times active. With defPassToActiveValue, the def-pass
        // value becomes a per-round figure discounted over a life expectancy and is added to
        // active value after conversion by mFriendToEnemyHP.
        totalValue = defPassValue * activeValue;
        if (defPassToActiveValue)
        {
            defPassValue /= normalLifeExpectancy(friendFaction) * delayMultOverTime(normalLifeExpectancy(friendFaction));
            totalValue = activeValue + defPassValue * mFriendToEnemyHP[friendFaction];
        }
        // Stores the list itself, so later calls that change these temps also change what
        // mLastTempList shows.
        if (setLastTempList)
        {
            mLastTempList = temps;
        }

        // Indices 1 and 6 to 13 stay zero in the result.
        finalValue = new double[22];

        finalValue[0] = totalValue;
        finalValue[2] = defPassValue;
        finalValue[3] = activeValue;
        finalValue[4] = offValue;
        finalValue[5] = defValue;
        finalValue[14] = actionPortion;
        finalValue[15] = healPortion;
        finalValue[16] = damagePortion;
        finalValue[17] = portionUsedOnAllies;
        finalValue[18] = portionPassiveSharedResGen;
        finalValue[19] = damagingEffectsPerSec;
        finalValue[20] = damageAmount;
        finalValue[21] = healAmount;

        return finalValue;
    }

    /**
     * Rebuilds hero element usage from the temps' mAbilityUsage, so it must run right after the
     * calcHeroTempValue call that produced the list. Rows 0 to 3 are weighted by pre-cost value
     * times usage and divided by their sum; row 4 is weighted by usage only.
     */
    public static double[][] calcHeroLastTempListElementUsage(Vector<AverageTemp> lastTempList)
    {
        double[][] elementUsage;

        double abilitiesPortionDiv;
        double divBit, usage;

        int tempIndex, elementIndex, arrayIndex, index, index2;

        AverageTemp temp;

        // create results array
        elementUsage = new double[5][Q.gm.mElementNames.size()];
        // calculate abilitiesPortionDiv, the total of each ability's value multiplied by how much each ability is used,
        // so each ability's usage item value can be divided by how much ability buyables are used at all
        abilitiesPortionDiv = 0.0;
        for (tempIndex = 0; tempIndex < lastTempList.size(); tempIndex++)
        {
            temp = lastTempList.get(tempIndex);
            usage = temp.mAbilityUsage;
            // Temps with zero usage add nothing to any row.
            divBit = temp.mAbilityValue[6] * usage;
            // loop through each element
            for (elementIndex = 0; elementIndex < Q.gm.mElementNames.size(); elementIndex++)
            {
                for (arrayIndex = 0; arrayIndex < 5; arrayIndex++)
                {
                    // if it isn't the weapon index, add the item usage value of the current element multiplied by the
                    // ability's value (so abilities' usage in the item usage total is proportional to how much each
                    // ability is used)
                    if (arrayIndex != 4)
                    {
                        elementUsage[arrayIndex][elementIndex] += temp.mElementUsage[arrayIndex][elementIndex] * divBit;
                    }
                }

                // weapon element usage is only affected by how much the weapon is used, not its value
                elementUsage[4][elementIndex] += temp.mElementUsage[4][elementIndex] * usage;
            }
            abilitiesPortionDiv += divBit;
        }
        // if there was any ability value total
        if (abilitiesPortionDiv != 0.0)
        {
            // divide each non-weapon element and category value by abilitiesPortionDiv
            for (index = 0; index < Q.gm.mElementNames.size(); index++)
            {
                for (index2 = 0; index2 < 5; index2++)
                {
                    if (index2 != 4)
                    {
                        elementUsage[index2][index] /= abilitiesPortionDiv;
                    }
                }
            }
        }

        return elementUsage;
    }

    // this is used to calculate the values that armor gives the player
    // (puts a temp with the hero armor into the mAverageTemps array, calculates hero values,
    //  then puts the previous hero armor temp back)
    public static void calcHeroArmorStats(HeroArmorT heroArmorT)
    {
        // create a temp for our hero armor
        AverageTemp heroArmorTemp = createHeroArmorTemp(heroArmorT, true);
        // temporarily replace our armor buyable type's armor temp with the one we just made
        AverageTemp oldHeroArmorTemp = mAverageTemps[Q.gm.getHeroArmorBuyableTypeIndex()];
        // The swap lets the array-based calcHeroTempValue pick up this armor's per-type
        // multipliers. The old temp goes back at the end.
        mAverageTemps[Q.gm.getHeroArmorBuyableTypeIndex()] = heroArmorTemp;
        // setLastTempList is true, so the next line reads the temp list built with this armor.
        heroArmorT.mValuerValue = calcHeroTempValue(mAverageTemps, mAverageTempMults, true, false, -1, null);
        heroArmorT.mElementUsage = calcHeroLastTempListElementUsage(mLastTempList);
        // now set the armor's move speed stat
        heroArmorT.mMoveSpeed = 1.0f;
        for (EffectT passiveT : heroArmorT.mPassiveEffectsT)
        {
            if (passiveT.mEffectType == 24)
            {
                // The float at index 0 is combined by the passive's add, mult, div or set mode
                // through Effect.applyAdjust.
                heroArmorT.mMoveSpeed = Effect.applyAdjust(heroArmorT.mMoveSpeed, passiveT.mFloats[0], passiveT.mAddOrMultOrDivOrSet, true);
            }
        }
        // put the old hero armor temp back in the mAverageTemps array
        mAverageTemps[Q.gm.getHeroArmorBuyableTypeIndex()] = oldHeroArmorTemp;
    }

    /**
     * Returns a scaled copy and leaves the input array unchanged. Indices 2 to 7, 20 and 21 are
     * multiplied by mult, index 0 by mult or by mult squared, and portions and counts stay as they
     * are. Squaring fits totals built as the product of two scaled values: with mult 2, def-pass 5
     * and active 4, the total 20 becomes 80.
     */
    public static double[] applyMultToValue(double[] valuerValue, double mult, boolean squareTotal)
    {
        int index;

        double[] newArray = new double[valuerValue.length];
        System.arraycopy(valuerValue, 0, newArray, 0, valuerValue.length);
        valuerValue = newArray;
        // Only the first 22 entries are read, and a shorter array throws.
        for (index = 0; index < 22; index++)
        {
            switch (index)
            {
                case 21:
                case 20:
                case 7:
                case 6:
                case 5:
                case 4:
                case 3:
                case 2:
                    valuerValue[index] *= mult;
                    break;
                case 0:

                    if (squareTotal)
                    {
                        valuerValue[index] *= mult * mult;
                    }
                    else
                    {
                        valuerValue[index] *= mult;
                    }
                    break;
            }
        }

        return valuerValue;
    }

    // calculate what one extra point of each resource is worth to a monster over its life expectancy
    public static void updateMonsterResourceValues(MonsterType monster, int friendFaction)
    {
        double[] tempValue2;
        double[] tempValue1;
        double value;
        int resourceIndex;

        // A fresh array is built on every call, so no value from an earlier call remains.
        monster.mResourceValues = new double[Q.gm.mResourceDefs.size()];
        for (resourceIndex = 0; resourceIndex < Q.gm.mResourceDefs.size(); resourceIndex++)
        {
        	if (monster.mMaxResources[resourceIndex] == 0f)
        	{
        		monster.mResourceValues[resourceIndex] = 0;
        		continue;
        	}

            // compare the monster's value with one extra point of this resource against its plain value
            tempValue2 = calcMonsterValue(monster, friendFaction, true, false, true, resourceIndex, -1, -1);
            tempValue1 = calcMonsterValue(monster, friendFaction, true, false, true);
            // Value of one unit over a life expectancy: the difference in total value times life
            // expectancy. Both calls force recalculation and use def-passive mode without storing,
            // so the monster's cached value, element usage and resource totals are left as they
            // were.
            value = (tempValue2[0] - tempValue1[0]) * normalLifeExpectancy(friendFaction);
            monster.mResourceValues[resourceIndex] = value;
        }
    }

    /**
     * Guards nested calls. The counter goes up before the check and down on both exits, and past
     * mCalcSummonMaxStackCount an all-zero array is returned.
     */
    public static double[] calcSummonValue(MonsterType monster, int friendFaction)
    {
    	double[] value;
    	
    	// limit how deep summons that summon other monsters can recurse
    	mCalcSummonStackCount ++;
    	if (mCalcSummonStackCount > Q.gm.mCalcSummonMaxStackCount)
    	{
    		mCalcSummonStackCount--;
    		return new double[22];
    	}
    	// Valued without forcing recalculation and with the result stored, so repeated summons of
    	// one type reuse the stored value.
    	value = calcMonsterValue(monster, friendFaction, false, true, false);
    	mCalcSummonStackCount--;
    	return value;
    }

    /**
     * Plain valuation with no probe resource and nothing skipped.
     */
    public static double[] calcMonsterValue(MonsterType monster, int friendFaction, boolean recalculate,
                                            boolean setValueAndElemUsage, boolean defPassToActiveValue)
    {
        return calcMonsterValue(monster, friendFaction, recalculate, setValueAndElemUsage, defPassToActiveValue, -1, -1, -1);
    }

	
    
    //Returned values:
    //0 Standard value
	//2 defPassValue
    //3 activeValue
    //4 Offensive power
    //5 Defensive power
    //14 Action ability portion
	//15 healing value percentage
	//16 damaging effect value percentage
	//17 percentage of healing done to allies
    //18 passive shared resource generation (0-1 of total sh res)
	//19 _statMPDamagingEffect sec active and def
	//20 average damaging effect value
	//21 average healing value
	public static double[] calcMonsterValue(MonsterType monster, int friendFaction, boolean forceRecalculate, boolean setValueAndElemUsage, boolean isDefPassiveValue, int addThisRes, int skipPassiveIndex, int skipAbilityIndex)
	{
		// The cached array is returned only for a plain call: not forced, not def-passive, no
		// probe resource and nothing skipped. Any other call recomputes, and only
		// setValueAndElemUsage decides whether the new array is stored.
		if (monster.mValuerValue[friendFaction] != null && forceRecalculate == false && isDefPassiveValue == false && addThisRes == -1 && skipPassiveIndex == -1 && skipAbilityIndex == -1)
		{return monster.mValuerValue[friendFaction];}
		

		
		boolean debug = false;
		if (mDebugOutOn == true)
		{
			debug = true;
		}
		
		int enemyFaction = 1 - friendFaction;
		
		double defPassValue = 0;
    	

		double offValue = 0;
		double defValue = 0;
		
		// Def-passive probes leave the monster's stored element usage, over-time fractions and
		// resource totals untouched.
		if (isDefPassiveValue == false)
		{
		    monster.mElementUsage = new double[5][Q.gm.mElementNames.size()];
		}
		
		double healPortion = 0;
		double healPortionAvValue = 0;
		double damagePortion = 0;
		double damagePortionAvValue = 0;
		double portionUsedOnAllies = 0;
		
		// These per-passive parts are kept only for the debug breakdown.
		double[] passivesDef = new double[monster.mPassiveEffectsT.size()];
		double[] passivesOff = new double[monster.mPassiveEffectsT.size()];
		double[] passivesDefPass = new double[monster.mPassiveEffectsT.size()];
        
		for (int p = 0; p < monster.mPassiveEffectsT.size(); p++)
		{
			EffectT e = monster.mPassiveEffectsT.get(p);
			
    		// Leave-one-out valuation skips the chosen passive in both passes.
    		if (p == skipPassiveIndex)
    		{continue;}

            
			e = e.pretend();
			
            // Type 24 passives are left out of the value sums, though the resource pass below
            // still reads them.
            if (e.mEffectType == 24)
			{continue;}
			
			double[] vv;
			
			// When something is skipped, the monster is not passed to calcEffectValue.
			if (skipPassiveIndex != -1 || skipAbilityIndex != -1)
            {vv = ValuerEffect.calcEffectValue(e, friendFaction, friendFaction, forceRecalculate, true, true, true, monster.mStartHP, 0, null, null, null);}
            else
            {vv = ValuerEffect.calcEffectValue(e, friendFaction, friendFaction, forceRecalculate, true, true, true, monster.mStartHP, 0, monster, null, null);}

			
			// In def-passive mode a positive def-pass value is counted as defensive active value
			// instead, since that mode's total is active value alone.
			if (vv[2] > 0 && !isDefPassiveValue)
			{
				passivesDefPass[p] = vv[2];
				defPassValue += vv[2];
			}
			else
			{
				passivesDef[p] = vv[5];
				defValue += vv[5];
			}
			
			passivesOff[p] = vv[4];
            offValue += vv[4];

            
		}
		
		double[] abilitiesUsage = new double[monster.mAbilitiesT.size()];
		

		double[] resources = new double[Q.gm.mResourceDefs.size()];
		double[] passiveSharedResources = new double[Q.gm.mResourceDefs.size()]; 
		
		
		if (isDefPassiveValue == false)
		{monster.mResourcesOTP = new double[Q.gm.mResourceDefs.size()];}
			
		for (int p = 0; p < monster.mPassiveEffectsT.size(); p++)
		{
			EffectT e = monster.mPassiveEffectsT.get(p);
			
    		if (p == skipPassiveIndex)
    		{continue;}


			
			e = e.pretend();
			
			// Second pass over the passives for resources, split into start and over-time parts as
			// in calcHeroTempValue.
			double[] effectResources = ValuerEffect.calcEffectResources(e, null, friendFaction, friendFaction);
			double[] effectResourcesOTP = ValuerEffect.calcEffectResourcesOTP(e, null, friendFaction, friendFaction);
			
			for (int r = 0; r < resources.length; r++)
			{
				// split into start resources and over-time resources
				double sH = effectResources[r] * (1 - effectResourcesOTP[r]);
				double rB = effectResources[r] * effectResourcesOTP[r];
				
			    
				double rValue = rB + sH * getStartMPValueMult(friendFaction);
				
				resources[r] += rValue;
				// Amount-weighted over-time sum, turned into a fraction below.
				if (isDefPassiveValue == false)
				{monster.mResourcesOTP[r] += effectResourcesOTP[r] * effectResources[r];}
				
				// Shared gains are chosen by the effect's isPassiveSharedResAdjust.
				// calcHeroTempValue uses the resource's mIsShared flag instead.
				if (e.isPassiveSharedResAdjust() == true)
				{passiveSharedResources[r] += rValue;}
			}
		}
    	

    	// Probe unit for pricing one extra resource unit. It also counts toward the totals below.
    	if (addThisRes >= 0)
    	{
    		resources[addThisRes] += 1;
    	}
    	

		// Turns the amount-weighted sum into a fraction; 30 over time out of 120 gives 0.25.
		for (int r = 0; r < resources.length; r++)
		{
			if (resources[r] != 0 && isDefPassiveValue == false)
			{monster.mResourcesOTP[r] /= resources[r];}
		}

		if (isDefPassiveValue == false)
		{monster.mTotalResources = new double[Q.gm.mResourceDefs.size()];}
		double[] totalResources = new double[Q.gm.mResourceDefs.size()];
		for (int r = 0; r < resources.length; r++)
		{
			if (isDefPassiveValue == false)
			{monster.mTotalResources[r] += resources[r];}
			totalResources[r] += resources[r];
		}
		
		
		
    	
    	// One list per resource plus one for abilities with no cost, each with a parallel list of
    	// sort values taken from the ability's index 0.
    	@SuppressWarnings("unchecked")
		Vector<AbilityT>[] abilitiesTByResource = new Vector[Q.gm.mResourceDefs.size() + 1];
    	@SuppressWarnings("unchecked")
		Vector<Double>[] abilitiesTByResourceSV = new Vector[Q.gm.mResourceDefs.size() + 1];
    	
    	for (int r = 0; r < abilitiesTByResource.length; r++)
    	{  
    		abilitiesTByResource[r] = new Vector<AbilityT>();
    		abilitiesTByResourceSV[r] = new Vector<Double>();
    	}
    	
    	// Indexed by ability position. A skipped ability leaves a null entry, which nothing below
    	// reads, because the ability is in no list and the value loop skips it.
    	double[][] abilityValuerValues = new double[monster.mAbilitiesT.size()][];
    	for (int a = 0; a < monster.mAbilitiesT.size(); a++)
    	{
    		AbilityT ability = monster.mAbilitiesT.get(a);
    		
    		if (skipAbilityIndex == a)
    		{continue;}
    		
    		double[] abilityVV = null;
    		
    		if (skipPassiveIndex != -1 || skipAbilityIndex != -1)
            {abilityVV = ValuerAbility.calcAbilityValue(ability, friendFaction, forceRecalculate, null, null, null);}
            else
            {abilityVV = ValuerAbility.calcAbilityValue(ability, friendFaction, forceRecalculate, monster, null, null);}

    		
    		abilityValuerValues[a] = abilityVV;
    		
    		// sort by the first resource the ability costs, last slot is for abilities without costs
    		boolean costToResource = false;
    		// An ability goes only under its first resource with a positive cost at mFloats[7 +
    		// r].
    		for (int r = 0; r < Q.gm.mResourceDefs.size(); r++)
    		{
    			if (ability.mFloats[7 + r] > 0)
    			{
    				Sorter.addSorted(ability, abilityVV[0], abilitiesTByResource[r], abilitiesTByResourceSV[r]);
    				costToResource = true;
    				break;
    			}
    		}
    		
    		if (costToResource == false)
    		{
				Sorter.addSorted(ability, abilityVV[0], abilitiesTByResource[Q.gm.mResourceDefs.size()], abilitiesTByResourceSV[Q.gm.mResourceDefs.size()]);
    		}
    		
    	}
    	
    	double abilityUsageLeft = 1.0;
    	
    	AbilityT lastAbilityT = null;
    	
    	// Same greedy hand-out as calcHeroTempValue, with three differences. The cap uses only the
    	// remaining resources, costs and time come from the AbilityT floats, and there is no
    	// ability portion or max-use-under factor.
    	while (abilityUsageLeft > 0.0001)
    	{
    		//find highest value ability
    		AbilityT bestAbilityT = null;
    		double bestAbilityPreCostValue = 0;
    		for (int r = 0; r < abilitiesTByResource.length; r++)
    		{
    			
    			if (abilitiesTByResource[r].size() > 0)
    			{
        			AbilityT ability = abilitiesTByResource[r].get(abilitiesTByResource[r].size() - 1);
        			// Values are found by the ability's position, and indexOf returns the first
        			// match.
        			double[] vv = abilityValuerValues[monster.mAbilitiesT.indexOf(ability)];
    				
        			// Strict comparison against 0, so abilities with no positive pre-cost value
        			// are never chosen.
        			if (vv[6] > bestAbilityPreCostValue)
        			{
        				bestAbilityT = ability;
        				bestAbilityPreCostValue = vv[6];
        			}
    			}
    			
    		}
    		
    		

    		if (bestAbilityT == null)
    		{
    			//no abilities left
    			break;
    		}
    		
    		//remove from abilitiesTByResource
    		for (int r = 0; r < abilitiesTByResource.length; r++)
    		{
    			if (abilitiesTByResource[r].size() > 0)
    			{abilitiesTByResource[r].remove(bestAbilityT);}
    		}
    		
    		
    		double[] vv = abilityValuerValues[monster.mAbilitiesT.indexOf(bestAbilityT)];
    		
    		//check for maxUse
    		double usageImpact = 1.0;
    		double maxUsePerSecond = vv[11];
    		
    		for (int r = 0; r < Q.gm.mResourceDefs.size(); r++)
    		{
    			double resCost = (double)bestAbilityT.mFloats[7 + r];
    			if (resCost > 0)
    			{
    				// Same cap formula as calcHeroTempValue: time over round time, times resources
    				// per cost, divided by index 9 and life expectancy, capped at 1.
    				double maxUseByResourceImpact = bestAbilityT.mFloats[1] / Q.gm.mRoundTime * resources[r] / resCost / vv[9] / normalLifeExpectancy(friendFaction);

    				
    				
    				
    				if (maxUseByResourceImpact > 1.0)
    				{maxUseByResourceImpact = 1.0;}
					
					if (maxUseByResourceImpact < usageImpact)
					{usageImpact = maxUseByResourceImpact;}
    			}
    		}

    		// Usage is the remaining share, lowered to max use and then to the resource cap.
    		abilitiesUsage[monster.mAbilitiesT.indexOf(bestAbilityT)] = abilityUsageLeft;
    		
    		if (maxUsePerSecond < abilitiesUsage[monster.mAbilitiesT.indexOf(bestAbilityT)])
    		{abilitiesUsage[monster.mAbilitiesT.indexOf(bestAbilityT)] = maxUsePerSecond;}
    		
    		if (usageImpact < abilitiesUsage[monster.mAbilitiesT.indexOf(bestAbilityT)])
    		{abilitiesUsage[monster.mAbilitiesT.indexOf(bestAbilityT)] = usageImpact;}
    		
    		
    		
    		abilityUsageLeft -= abilitiesUsage[monster.mAbilitiesT.indexOf(bestAbilityT)]; 
    		
    		lastAbilityT = bestAbilityT;
    		
    		
    		for (int r = 0; r < Q.gm.mResourceDefs.size(); r++)
    		{
    			float cost = (float)bestAbilityT.mFloats[7 + r];
    			if (cost > 0)
    			{
    				// Spends the resources that this usage implies, the inverse of the cap
    				// formula.
    				double costThisSecond = cost * abilitiesUsage[monster.mAbilitiesT.indexOf(bestAbilityT)] * normalLifeExpectancy(friendFaction) * (double)vv[9] / (bestAbilityT.mFloats[1] / Q.gm.mRoundTime);
    				resources[r] -= costThisSecond;
    			}
    		}
    	}
    	
    	double abilitiesValue = 0;
    	double abilitiesPortionDiv = 0;
    	
    	double damagingEffectsPerSec = 0;
    	
    	double[] abilitiesOff = new double[monster.mAbilitiesT.size()];
    	double[] abilitiesDef = new double[monster.mAbilitiesT.size()];
    	// Adds usage-weighted ability values. Abilities without effects are skipped even if they
    	// got usage.
    	for (int a = 0; a < monster.mAbilitiesT.size(); a++)
    	{
    		if (skipAbilityIndex == a)
    		{continue;}
    		
    		AbilityT ability = monster.mAbilitiesT.get(a);
    		
    		if (ability.mEffectsT.size() == 0)
    		{continue;}

    		
    		double usage = abilitiesUsage[a];
    		
			double[] vv = abilityValuerValues[a];
			
			abilitiesOff[a] += vv[4] * usage;
			offValue += vv[4] * usage;
			
			abilitiesDef[a] += vv[5] * usage;
			defValue += vv[5] * usage;
    		
			
			
			
			damagingEffectsPerSec += vv[19] * usage;

        	// Element rows 0 to 3 are weighted by pre-cost value times usage and later divided by
        	// the weight sum; row 4 is weighted by usage only.
        	if (isDefPassiveValue == false)
        	{
                for (int e = 0; e < Q.gm.mElementNames.size(); e++)
                {
                	for (int t = 0; t < 5; t++)
                	{
                		if (t == 4)
                		{continue;}
                		
    					monster.mElementUsage[t][e] += ability.mElementUsage[t][e] * vv[6] * usage;
                	}
                    
					monster.mElementUsage[4][e] += ability.mElementUsage[4][e] * usage;
    	    	}
        	}
			
			
			
			abilitiesValue += vv[6] * usage;
			// Weight for the heal, damage and ally portions below.
			double divBit = vv[6] * usage;
	    	
			healPortion += vv[15] * divBit;
			healPortionAvValue += vv[21] * vv[15] * divBit;
			damagePortion += vv[16] * divBit;
			damagePortionAvValue += vv[20] * vv[16] * divBit;
			portionUsedOnAllies += vv[17] * divBit;
			
	    	abilitiesPortionDiv += divBit;
    	}
    	

    	
		double actionPortion = 0;
    	// Share of the last chosen ability in all ability value, set only when usage was almost
    	// all handed out.
    	if (lastAbilityT != null && abilitiesValue != 0 && abilityUsageLeft < Q.gm.mMaxAbilityUsageLeftForActionPortion)
    	{
    		double[] vv = abilityValuerValues[monster.mAbilitiesT.indexOf(lastAbilityT)];
    		actionPortion = vv[6] / abilitiesValue;
    	}
    	
    	// Player-side values in normal mode are scaled by mNormalPlayerSkillMult before the active
    	// total is formed.
    	if (friendFaction == 0 && isDefPassiveValue == false)
    	{
    		offValue *= Q.gm.mNormalPlayerSkillMult;
    		defValue *= Q.gm.mNormalPlayerSkillMult;
    	}
    	
		// Example: off 10, def 4 and a factor of 1.5 give an active value of 16.
		double activeValue = offValue + defValue * mFriendToEnemyHP[friendFaction];
		
		// In def-passive mode def-pass stays 0, so the product would be 0; that mode uses active
		// value alone instead.
		double totalValue = activeValue * defPassValue;
		if (isDefPassiveValue == true)
		{totalValue = activeValue;}
    	
    	// Portions and amounts are normalized as in calcHeroTempValue, and element rows 0 to 3 are
    	// normalized only in normal mode.
    	if (abilitiesPortionDiv != 0)
    	{
    		if (isDefPassiveValue == false)
        	{
    			for (int e = 0; e < Q.gm.mElementNames.size(); e++)
				{
                	for (int t = 0; t < 5; t++)
                	{
                		if (t == 4)
                		{continue;}
                		
                		monster.mElementUsage[t][e] /= abilitiesPortionDiv;
                	}
				}
        	}
    		
    		if (healPortion != 0)
    			healPortionAvValue /= healPortion;
    		healPortion /= abilitiesPortionDiv;
    		
    		if (damagePortion != 0)
    			damagePortionAvValue /= damagePortion;
    		damagePortion /= abilitiesPortionDiv;
    		
    		portionUsedOnAllies /= abilitiesPortionDiv;
    	}
    	
    	
    	
    	double passiveSharedResGenValue = 0;
    	for (int r = 0; r < Q.gm.mResourceDefs.size(); r++)
    	{
    	    passiveSharedResGenValue += passiveSharedResources[r] * Q.gm.mNormalResourceValues[0][r];
    	}
    	
    	// Share of active value coming from passive shared resource gains, clamped to 0..1 below.
    	double portionPassiveSharedResGeneration = passiveSharedResGenValue / normalLifeExpectancy(friendFaction) / activeValue;
    	
    	if (portionPassiveSharedResGeneration > 1.0)
    	{portionPassiveSharedResGeneration = 1.0;}
    	else
    	if (portionPassiveSharedResGeneration < 0)
    	{portionPassiveSharedResGeneration = 0;}

    	double[] values = new double[22];
    	values[0] = totalValue;
    	values[2] = defPassValue;
		values[3] = activeValue;
		values[4] = offValue;
    	values[5] = defValue;
    	values[14] = actionPortion;
		values[15] = healPortion;
		values[16] = damagePortion;
		values[17] = portionUsedOnAllies;
    	
    	values[18] = portionPassiveSharedResGeneration;
    	
    	values[19] = damagingEffectsPerSec;
    	values[20] = damagePortionAvValue;
    	values[21] = healPortionAvValue;
    			


		// The debug breakdown prints only the terms that differ from their neutral value, and it
		// leaves out skipped passives and abilities.
		if (debug == true)
		{
			debugOutTitle("calcMonsterValue", monster.mName);
			for (int p = 0; p < monster.mPassiveEffectsT.size(); p++)
			{
        		if (p == skipPassiveIndex)
        		{continue;}
        		
				EffectT e = monster.mPassiveEffectsT.get(p);
				
				
    	    	// A passive is listed when any of its parts differs from 0.
    	    	if (debugTest(passivesOff[p], 0) == true ||
    	    		debugTest(passivesDef[p], 0) == true ||
    	    		debugTest(passivesDefPass[p], 0) == true)
    	    	{
    				debugOutNew();
    				debugOut(e.getLongDescription().mString);
    				debugOutNewLine();
    				debugOut("HAS");
    				
    	    		if (debugTest(passivesOff[p], 0) == true)
    				{debugOut("passivesOff[" + p + "]", passivesOff[p]);}
    				
    	    		if (debugTest(passivesDef[p], 0) == true)
    				{debugOut("passivesDef[" + p + "]", passivesDef[p]);}
    				
    	    		if (debugTest(passivesDefPass[p], 0) == true)
    				{debugOut("passivesDefPass[" + p + "]", passivesDefPass[p]);}
    	    	}

			}

			for (int a = 0; a < monster.mAbilitiesT.size(); a++)
    		{    			    		
        		if (skipAbilityIndex == a)
        		{continue;}
        		
    			AbilityT ability = monster.mAbilitiesT.get(a);

    	    	if (debugTest(abilitiesOff[a], 0) == true ||
    	    		debugTest(abilitiesDef[a], 0) == true ||
    	    		debugTest((double)abilitiesUsage[a], 0) == true)
    	    	{
    	    		debugOutNew();
    				debugOut(ability.getLongDescription().mString);
    				debugOutNewLine();
    				debugOut("HAS");
    				

    	    		if (debugTest(abilitiesOff[a], 0) == true)
    				{debugOut("abilitiesOff[" + a + "]", abilitiesOff[a]);}
    				
    	    		if (debugTest(abilitiesDef[a], 0) == true)
    				{debugOut("abilitiesDef[" + a + "]", abilitiesDef[a]);}
    				
    	    		if (debugTest((double)abilitiesUsage[a], 0) == true)
    				{debugOut("abilitiesUsage[" + a + "]", (double)abilitiesUsage[a]);}
    		    }
			}
			
			boolean st = false;
			if (debugTest(offValue, 0) == true)
			{
				debugOutNew();
				debugOut("offValue", offValue);
				debugOut("=");

				st = false;

				// The skill multiplier and its bracket are printed only when the multiplier
				// differs from 1.
				if (debugTest(Q.gm.mNormalPlayerSkillMult, 1) == true)
			    {
					debugOut("Q.gm.mNormalPlayerSkillMult", Q.gm.mNormalPlayerSkillMult);
					debugOut("* (");
			    }

				for (int p = 0; p < monster.mPassiveEffectsT.size(); p++)
	    		{
	        		if (p == skipPassiveIndex)
	        		{continue;}

	    			if (st == true)
    				{debugOut("+");}
	    			debugOut("passivesOff[" + p + "]", passivesOff[p]);
	    			st = true;
	    		}
				
				for (int a = 0; a < monster.mAbilitiesT.size(); a++)
				{
	        		if (a == skipAbilityIndex)
	        		{continue;}
	        		
					if (st == true)
    				{debugOut("+");}
					debugOut("abilitiesOff[" + a + "]", abilitiesOff[a]);
					st = true;
				}
	    		
				if (debugTest(Q.gm.mNormalPlayerSkillMult, 1) == true)
			    {debugOut(")");}
    			
			}

			if (debugTest(defValue, 0) == true)
			{
				debugOutNew();
				debugOut("defValue", defValue);
				debugOut("=");

				st = false;

				if (debugTest(Q.gm.mNormalPlayerSkillMult, 1) == true)
			    {
					debugOut("Q.gm.mNormalPlayerSkillMult", Q.gm.mNormalPlayerSkillMult);
					debugOut("* (");
			    }

				for (int p = 0; p < monster.mPassiveEffectsT.size(); p++)
	    		{
	        		if (p == skipPassiveIndex)
	        		{continue;}

	        		if (st == true)
    				{debugOut("+");}
	    			debugOut("passivesDef[" + p + "]", passivesDef[p]);
	    			st = true;
	    		}
				
				for (int a = 0; a < monster.mAbilitiesT.size(); a++)
				{
	        		if (a == skipAbilityIndex)
	        		{continue;}
	        		
	        		if (st == true)
    				{debugOut("+");}
					debugOut("abilitiesDef[" + a + "]", abilitiesDef[a]);
					st = true;
				}
	    		
				if (debugTest(Q.gm.mNormalPlayerSkillMult, 1) == true)
			    {debugOut(")");}
				
				debugOutNew();
				debugOut("defPassValue", defPassValue);
				debugOut("=");

				st = false;

				for (int p = 0; p < monster.mPassiveEffectsT.size(); p++)
	    		{
	        		if (p == skipPassiveIndex)
	        		{continue;}

	    			if (st == true)
    				{debugOut("+");}
	    			debugOut("passivesDefPass[" + p + "]", passivesDefPass[p]);
	    			st = true;
	    		}

	    		
    			
			}
			
			if (debugTest(activeValue, 0) == true)
			{
				debugOutNew();
				debugOut("activeValue", activeValue);
				debugOut("= offValue", offValue);
				debugOut("+ defValue", defValue);
				debugOut("* mFriendToEnemyHP[" + friendFaction + "]", mFriendToEnemyHP[friendFaction]);
			}
			
			if (debugTest(totalValue, 0) == true)
			{
				debugOutNew();
				debugOut("totalValue", totalValue);
				if (isDefPassiveValue == true)
				{
					debugOut("= activeValue", activeValue);
				}
				else
				{
					debugOut("= activeValue", activeValue);
					debugOut("* defPassValue", defPassValue);
				}
				
			}
			
		}
    	
		
		// Stored only when setValueAndElemUsage is true; the probes in updateMonsterResourceValues
		// pass false.
		if (setValueAndElemUsage == true)
		{monster.mValuerValue[friendFaction] = values;}
		

		return values;
		
	}

	/**
	 * Prices one extra unit of each resource for a hero from two effect-based valuations, so the
	 * hero's stored values are not overwritten. sense is passed as the faction throughout.
	 */
	public static void updateHeroResourceValues(HeroInTown hero, int sense){
		hero.mResourceValues = new double[Q.gm.mResourceDefs.size()];
		for(int i = 0; i < Q.gm.mResourceDefs.size(); i++){
			//calculate portion of value that is caused by the boost in resources
			//to get that, add one of the resource to the hero and take the difference, scaled by the life expectancy
			double[] boostValue = calcHeroValue(hero, sense, true, i, -1, -1);
			double[] normalValue = calcHeroValue(hero, sense, true, -1, -1, -1);
			double valueOfResource = (boostValue[0] - normalValue[0])*normalLifeExpectancy(sense);
			hero.mResourceValues[i] = valueOfResource;
		}
	}	
	
	/**
	 * When any buyable type grants battle abilities or random abilities, valuation goes through
	 * the temp-based path. Otherwise the hero's own passive and ability instances are valued
	 * directly, with the same greedy usage hand-out as calcMonsterValue. aN collects index 4, dN
	 * index 5, and dD the positive def-pass values.
	 */
	public static double[] calcHeroValue(HeroInTown hero, int sense, boolean effectBased, int extraResourceIndex, int passiveIndex, int abilityIndex){
		for(BuyableType bT : Q.gm.mBuyableTypes){
			if(bT.mBattleAbilitiesAvailable > 0 || bT.mRandomAbilities){
				return calcHeroValueFromTemps(hero, sense, effectBased, extraResourceIndex, passiveIndex, abilityIndex);
			}
		}

		double aN = 0;
		double dN = 0;
		double dD = 0;
		
		
		//Effects

		if(effectBased == false){
			//initialize element usage values, 5 usage rows for each element
			hero.mElementUsage = new double[5][Q.gm.mElementNames.size()];
		}
		
		//Total related
		//Figure out portion used on allies versus offense and defernse
		double abilitiesPortionDiv = 0;
		double portionUsedOnAllies = 0;
		double damagePortion = 0;
		double damageAmount = 0;
		double healPortion = 0;
		double healAmount = 0;
		//passive effects
		
		for(int i = 0; i < hero.mPassiveEffects.size(); i++){
			if(i == passiveIndex){
				continue;
			}
			Effect effect = hero.mPassiveEffects.get(i);
			effect = effect.pretend();
			double[] valuerValue;
			// The hero is passed only for a plain valuation; leave-one-out calls pass null.
			if(passiveIndex == -1 && abilityIndex == -1) {
				valuerValue = ValuerEffect.calcEffectValue(effect, sense, sense, false, true, true, true, hero.mStartHP, 0,
						null, null, hero);
			} else {
				valuerValue = ValuerEffect.calcEffectValue(effect, sense, sense, false, true, true, true,  hero.mStartHP, 0,
						null, null, null);
			}

			// In effect-based mode a positive def-pass value counts as defensive active value
			// instead.
			if(valuerValue[2] > 0 && effectBased == false){
				dD += valuerValue[2];
			} else {
				dN += valuerValue[5];
			}
			aN += valuerValue[4];
		}
		double[] abilityUsage = new double[hero.mAbilities.size()];
		double[] castableResources = new double[Q.gm.mResourceDefs.size()];
		double[] passiveFreeGeneration = new double[Q.gm.mResourceDefs.size()];
		

		if(effectBased == false){
			hero.mResourcesOTP = new double[Q.gm.mResourceDefs.size()];
		}
		for(int i = 0; i < hero.mPassiveEffects.size(); i++){
			if(i == passiveIndex){
				continue;
			}
			Effect effect = hero.mPassiveEffects.get(i);
			effect = effect.pretend();
			// Resource values use both the effect's template and the instance.
			double[] resourcesThisTime = ValuerEffect.calcEffectResources(effect.mEffectTemplate, effect, sense, sense);
			double[] resourcesFractionOTPThisTime = ValuerEffect.calcEffectResourcesOTP(effect.mEffectTemplate, effect, sense, sense);
			for(int n = 0; n < castableResources.length; n++){
				double resourcesOTPThisTime = resourcesThisTime[n]*resourcesFractionOTPThisTime[n];
				double resourcesStartThisTime = resourcesThisTime[n]*(1 - resourcesFractionOTPThisTime[n]);
				double totalResources = resourcesOTPThisTime + resourcesStartThisTime*getStartMPValueMult(sense);
				castableResources[n] += totalResources;
				if (effectBased == false){
					hero.mResourcesOTP[n] += resourcesFractionOTPThisTime[n]*resourcesThisTime[n];
				}
				//passives that adjust shared resources
				if (effect.mEffectTemplate.isPassiveSharedResAdjust()){
					passiveFreeGeneration[n] += totalResources;
				}
			}
			
		}
		//For the extra resource calculation
		if(extraResourceIndex >= 0){
			castableResources[extraResourceIndex] += 1;
		}
		// Amount-weighted sums become fractions, after the probe unit has been added.
		for(int i = 0; i < castableResources.length; i++){
			if(castableResources[i] != 0 && effectBased == false){
				hero.mResourcesOTP[i] /= castableResources[i];
			}
		}
		
		//Total values
		if(effectBased == false){
			hero.mTotalResources = new double[Q.gm.mResourceDefs.size()];
		}
		double[] totalResources = new double[Q.gm.mResourceDefs.size()];
		for(int i = 0; i < castableResources.length; i++){
			if(effectBased == false){
				hero.mTotalResources[i] += castableResources[i];
			}
			totalResources[i] += castableResources[i];
		}
		
		
		@SuppressWarnings("unchecked")
		Vector<Ability>[] abilities = new Vector[Q.gm.mResourceDefs.size()+1];
		for(int i = 0; i < abilities.length; i++){
			abilities[i] = new Vector<Ability>();
		}
		double[][] abilityValuerValues = new double[hero.mAbilities.size()][];
		// Abilities are grouped by their first costed resource, and the sort call also receives
		// sense.
		for(int i = 0; i < hero.mAbilities.size(); i++){
			if(i == abilityIndex){
				continue;
			}
			Ability newAbility = hero.mAbilities.get(i);
			if(passiveIndex == -1 && abilityIndex == -1) {
				abilityValuerValues[i] = ValuerAbility.calcAbilityValue(newAbility, sense, false, null, null, hero);
			} else {
				abilityValuerValues[i] = ValuerAbility.calcAbilityValue(newAbility, sense, false, null, null, null);
			}
			//grouped by the first resource the ability costs, the last group holds abilities without a cost
			boolean noResource = true;
			for(int x = 0; x < Q.gm.mResourceDefs.size(); x++){
				if(newAbility.mFloats[7+x] > 0){
					Sorter.addSorted(newAbility, abilities[x], sense);
					noResource = false;
					break;
				}
			}
			if(noResource){
				Sorter.addSorted(newAbility, abilities[Q.gm.mResourceDefs.size()], sense);
			}
		}

		double usage = 1;
		Ability lastAbility = null;
		while(usage > 0.0001){
			//pick the most valuable of the top abilities of each group
			Ability highest = null;
			double highestValue = 0;
			for(int i = 0; i < abilities.length; i++){
				if(abilities[i].size() > 0){
					Ability u = abilities[i].get(abilities[i].size()-1);
					double[] abilityValue = abilityValuerValues[hero.mAbilities.indexOf(u)];
					// Strict comparison with 0, so abilities with no positive pre-cost value are
					// never picked and end the loop.
					if(abilityValue[6] > highestValue){
						highest = u;
						highestValue = abilityValue[6];
					}
				}
			}
			if(highest == null){
				break;
			}
			//since we will be using it, not likely this ability again
			for(int i = 0; i < abilities.length; i++){
				if(abilities[i].size() > 0){
					abilities[i].remove(highest);
				}
			}
			double[] highestAbilityValue = abilityValuerValues[hero.mAbilities.indexOf(highest)];
			
			double maxUsage = highestAbilityValue[11];
			
			//resource constraints, is our rate of generation high enough to handle our usage.
			double maxGenerationUsage = 1;
			for(int i = 0; i < Q.gm.mResourceDefs.size(); i++){
				double costNormal = highest.mFloats[7 + i];
				if(costNormal > 0){
					double availableResources = castableResources[i];
					// Same cap as the other valuations: time over round time, times remaining
					// resources per cost, divided by index 9 and life expectancy, capped at 1.
					double maybeUsage = (highest.mFloats[1]/Q.gm.mRoundTime)*availableResources/costNormal/highestAbilityValue[9]/normalLifeExpectancy(sense);
					if(maybeUsage > 1){
						maybeUsage = 1;
					}
					if(maybeUsage < maxGenerationUsage){
						maxGenerationUsage = maybeUsage;
					}
				}
			}
			int indexAbility = hero.mAbilities.indexOf(highest);
			// Usage is the remaining share, lowered to max use and then to the resource cap.
			abilityUsage[indexAbility] = usage;
			if(maxUsage < abilityUsage[indexAbility]){
				abilityUsage[indexAbility] = maxUsage;
			}
			
			if(maxGenerationUsage < abilityUsage[indexAbility]){
				abilityUsage[indexAbility] = maxGenerationUsage;
			}
			usage = usage - abilityUsage[indexAbility];

			//updating
			lastAbility = highest;
			for(int i = 0; i < Q.gm.mResourceDefs.size(); i++){
				float costNormal = highest.mFloats[7 + i];
				if(costNormal > 0){
					
					// Spends the resources that this usage implies.
					double numberLand = costNormal*abilityUsage[indexAbility]*normalLifeExpectancy(sense)*highestAbilityValue[9]/(highest.mFloats[1]/Q.gm.mRoundTime);
					castableResources[i] -= numberLand;
				}
			}
		}
		
		
		//Abilities
		double abilitiesValue = 0;
		double damageEffectsPerSec = 0;
		for(int i = 0; i < hero.mAbilities.size(); i++){
			if(i == abilityIndex){
				continue;
			}
			
			Ability ability = hero.mAbilities.get(i);
			AbilityT template = ability.mAbilityTemplate;
			double[] abilityValue = abilityValuerValues[i];

			
			double howMuchThisAbilityIsUsed = abilityUsage[i];

			// Offensive, defensive and damaging-effect values are scaled by usage.
			aN += abilityValue[4]*howMuchThisAbilityIsUsed;
			dN += abilityValue[5]*howMuchThisAbilityIsUsed;
			damageEffectsPerSec += abilityValue[19]*howMuchThisAbilityIsUsed;

			if(effectBased == false){
				//elements collected
				for(int x = 0; x < Q.gm.mElementNames.size(); x++){
					for(int u = 0; u < 5; u++){
						if(u != 4){
							// Element rows 0 to 3 weigh pre-cost value times usage, while row 4
							// weighs usage alone.
							hero.mElementUsage[u][x] += template.mElementUsage[u][x]*abilityValue[6]*howMuchThisAbilityIsUsed;
						}
					}
			
					hero.mElementUsage[4][x] += template.mElementUsage[4][x]*howMuchThisAbilityIsUsed;
				}
			}
			abilitiesValue += abilityValue[6]*howMuchThisAbilityIsUsed;
			//Extra bonuses from healing and doing damage (that it is good at)
			healPortion += abilityValue[15]*abilityValue[6]*howMuchThisAbilityIsUsed;
			healAmount += abilityValue[21]*abilityValue[15]*abilityValue[6]*howMuchThisAbilityIsUsed;
			//doing damage
			damagePortion += abilityValue[16]*abilityValue[6]*howMuchThisAbilityIsUsed;
			damageAmount += abilityValue[20]*abilityValue[16]*abilityValue[6]*howMuchThisAbilityIsUsed;
			
			portionUsedOnAllies += abilityValue[17]*abilityValue[6]*howMuchThisAbilityIsUsed;			
			abilitiesPortionDiv += abilityValue[6]*howMuchThisAbilityIsUsed;
		}
		
		//share of the last picked ability in the value of all abilities
		double actionPortion = 0;
		if(lastAbility != null && abilitiesValue != 0 && usage < Q.gm.mMaxAbilityUsageLeftForActionPortion){
			double[] lastAbilityValue = abilityValuerValues[hero.mAbilities.indexOf(lastAbility)];
			actionPortion = lastAbilityValue[6]/abilitiesValue;
		}
		
		//player heroes are scaled by the normal player skill multiplier
		if(sense == 0 && effectBased == false){
			aN = aN*Q.gm.mNormalPlayerSkillMult;
			dN = dN*Q.gm.mNormalPlayerSkillMult;
		}
		
		//calc overall value of hero, defense weighted by the friend to enemy hp ratio
		double value = (aN + dN*mFriendToEnemyHP[sense])*dD;
		double activeValue = aN + dN*mFriendToEnemyHP[sense];
		//we don't care about the defensive difference
		if(effectBased == true){
			value = activeValue;
		}
		
		if(abilitiesPortionDiv != 0){
			//normalize the element usage
			if(effectBased == false){
				for(int i = 0; i < Q.gm.mElementNames.size(); i++){
					for(int x = 0; x < 5; x++){
						if(x != 4){
							hero.mElementUsage[x][i] = hero.mElementUsage[x][i]/abilitiesPortionDiv;
						}
					}
				}
			}
			if(healPortion != 0){
				healAmount = healAmount/healPortion;
			}
			healPortion = healPortion/abilitiesPortionDiv;
			if(damagePortion != 0){
				damageAmount = damageAmount/damagePortion;
			}
			damagePortion = damagePortion/abilitiesPortionDiv;
		}
		//Ally usage
		if(abilitiesPortionDiv != 0){
			portionUsedOnAllies = portionUsedOnAllies/(abilitiesPortionDiv);
		}
		
		//portion of the active value that comes from passive shared resource generation
		
		double totalValueOfPassiveShared = 0;
		for(int i = 0; i < Q.gm.mResourceDefs.size(); i++){
			totalValueOfPassiveShared += passiveFreeGeneration[i]*Q.gm.mNormalResourceValues[0][i];
		}
		// Same clamp as in calcHeroTempValue.
		double normPassFree = totalValueOfPassiveShared/normalLifeExpectancy(sense)/activeValue;
		if(normPassFree > 1){
			normPassFree = 1;
		}
		if(normPassFree < 0){
			normPassFree = 0;
		}
		
		double[] valuerValue = new double[22];
		valuerValue[0] = value;
		valuerValue[2] = dD;
		valuerValue[3] = activeValue;
		valuerValue[4] = aN;
		valuerValue[5] = dN;
		valuerValue[14] = actionPortion;
		valuerValue[15] = healPortion;
		valuerValue[16] = damagePortion;
		valuerValue[17] = portionUsedOnAllies;
		valuerValue[18] = normPassFree;
		valuerValue[19] = damageEffectsPerSec;
		valuerValue[20] = damageAmount;
		valuerValue[21] = healAmount;
		
		// Stored on the hero only in normal mode.
		if(effectBased == false){
			hero.mValuerValue = valuerValue;
		}

		return valuerValue;
	}

	/**
	 * Values a hero through calcHeroTempValue. The temps are copies of the average temps for each
	 * slot of ability-granting types, plus one temp per hero passive and one per hero ability. A
	 * non-negative passiveIndex or abilityIndex only switches the hero argument to null; every
	 * passive and ability still gets a temp.
	 */
	public static double[] calcHeroValueFromTemps(HeroInTown hero, int sense, boolean effectBased, int extraResourceIndex, int passiveIndex, int abilityIndex){
		Vector<AverageTemp> temps = new Vector<AverageTemp>();
		//one average temp for each hero slot of every buyable type that grants battle abilities
		for(int i = 0; i < Q.gm.mBuyableTypes.size(); i++){
			BuyableType bT = Q.gm.mBuyableTypes.get(i);
			if(bT.mBattleAbilitiesAvailable > 0 || bT.mRandomAbilities){
				for(int x = 0; x < bT.mSlotsPerHero; x++){
					// applyMult(1.0) makes copies, so the usage written during valuation does not
					// touch the cached average temps.
					temps.add(mAverageTemps[i].applyMult(1.0));
				}
			}
		}
		HeroInTown heroToPassIn = hero;
		if(passiveIndex != -1 || abilityIndex != -1){
			heroToPassIn = null;
		}
		for(int i = 0; i < hero.mPassiveEffects.size(); i++){
			Effect effect = hero.mPassiveEffects.get(i);
			temps.add(createPassiveTemp(effect, heroToPassIn, hero.mStartHP));
		}
		for(int i = 0; i < hero.mAbilities.size(); i++){
			Ability ability = hero.mAbilities.get(i);
			temps.add(createAbilityTemp(ability, heroToPassIn));
		}
		// setLastTempList is true, so the element usage below reads this list.
		double[] valuerValue = calcHeroTempValue(temps, false, true, effectBased, extraResourceIndex, null);
		if(effectBased == false){
			hero.mValuerValue = valuerValue;
			hero.mElementUsage = calcHeroLastTempListElementUsage(mLastTempList);
		}
		// The temp path does not write resource totals or over-time fractions to the hero, so they
		// are rebuilt here from the passives. Index 18 is recomputed from these gains and the
		// result's active value.
		if(effectBased == false){
			double[] castableResources = new double[Q.gm.mResourceDefs.size()];
			double[] passiveFreeGeneration = new double[Q.gm.mResourceDefs.size()];
			hero.mResourcesOTP = new double[Q.gm.mResourceDefs.size()];
			for(int i = 0; i < hero.mPassiveEffects.size(); i++){
				if(i == passiveIndex){
					continue;
				}
				Effect effect = hero.mPassiveEffects.get(i);
				effect = effect.pretend();
				double[] resourcesThisTime = ValuerEffect.calcEffectResources(effect.mEffectTemplate, effect, sense, sense);
				double[] resourcesFractionOTPThisTime = ValuerEffect.calcEffectResourcesOTP(effect.mEffectTemplate, effect, sense, sense);
				for(int n = 0; n < castableResources.length; n++){
					double resourcesStartThisTime = resourcesThisTime[n]*(1 - resourcesFractionOTPThisTime[n]);
					double resourcesOTPThisTime = resourcesThisTime[n]*resourcesFractionOTPThisTime[n];
					double totalResources = resourcesOTPThisTime + resourcesStartThisTime*getStartMPValueMult(sense);
					castableResources[n] += totalResources;
					hero.mResourcesOTP[n] += resourcesFractionOTPThisTime[n]*resourcesThisTime[n];
					//passives that adjust shared resources
					if (effect.mEffectTemplate.isPassiveSharedResAdjust()){
						passiveFreeGeneration[n] += totalResources;
					}
				}
			}
			//For the extra resource calculation
			if(extraResourceIndex >= 0){
				castableResources[extraResourceIndex] += 1;
			}
			for(int i = 0; i < castableResources.length; i++){
				if(castableResources[i] != 0){
					hero.mResourcesOTP[i] /= castableResources[i];
				}
			}
			hero.mTotalResources = new double[Q.gm.mResourceDefs.size()];
			for(int i = 0; i < castableResources.length; i++){
				hero.mTotalResources[i] = castableResources[i];
			}
			
			//portion of the active value that comes from passive shared resource generation
			double totalValueOfPassiveShared = 0;
			for(int i = 0; i < Q.gm.mResourceDefs.size(); i++){
				totalValueOfPassiveShared += passiveFreeGeneration[i]*Q.gm.mNormalResourceValues[0][i];
			}
			double normPassFree = totalValueOfPassiveShared/normalLifeExpectancy(sense)/valuerValue[3];
			if(normPassFree > 1){
				normPassFree = 1;
			} else if(normPassFree < 0){
				normPassFree = 0;
			}
			valuerValue[18] = normPassFree;
		}
		return valuerValue;
	}


/**
 * Values one buyable as output value over a virtual target value, divided by its power
 * multipliers, and caches the result. The cache is used when the stored value is above the
 * threshold in the test and higher detail is not asked for.
 */
public static double calcBuyableValue(BuyableT buyableT, boolean higherDetailAbilityValue)
{
	if (buyableT.mValuerTotalValue > -4.4942328371557893E307 && higherDetailAbilityValue==false )
	{
		return buyableT.mValuerTotalValue;
	}
	
	boolean debugThis = false;
	
	if (mDebugOutOn)
	{
		debugThis = true;
	}	
	
	EffectT tempEffect;
	double[] tempEffectValue = null;
	
	double abilityValue[] = null;
	double abilityPreCostValue = 0;
	double totallyUsedAbilityPortion = 0;//the actual multiplier multiplying the ability resources saying how much is used of the ability
	double effectivelyUsedAbilityPortion = 0;
	
	double abilityUsesPerRound = 0;
	double[] abilityResourcesPerRound = new double[Q.gm.mResourceDefs.size() ];
	double[] abilityPortionsOfLegendaryResourcesUsed = new double[Q.gm.mResourceDefs.size()];
	
	double[] effectivelyUsedResourcePortion = new double[Q.gm.mResourceDefs.size()];
	
	// Without an ability, the ability value and portions stay zero; only the floors below can give
	// such a buyable an action or resource share in the target.
	if (buyableT.mAbilityT != null)
	{
		AbilityT ability = buyableT.mAbilityT;
		
		MonsterType debugOrIterateValuerAbilityT = null;
				
		abilityValue = ValuerAbility.calcAbilityValue(ability, 0, higherDetailAbilityValue, debugOrIterateValuerAbilityT, buyableT.mHeroArmorT, null);

		abilityPreCostValue = abilityValue[6];
		
		// The used portion is the smaller of max use at index 11 and max use by resource costs at
		// index 12.
		totallyUsedAbilityPortion = abilityValue[11];
		
		if (abilityValue[12]<totallyUsedAbilityPortion)
		{
			totallyUsedAbilityPortion = abilityValue[12]; 
		}
		
		effectivelyUsedAbilityPortion = totallyUsedAbilityPortion;
		
		// Uses per round: round time over the ability's time float, times index 9, times the used
		// portion.
		abilityUsesPerRound = Q.gm.mRoundTime / ability.mFloats[1] * abilityValue[9];

		abilityUsesPerRound *= effectivelyUsedAbilityPortion;
		
		for (int debugI = 0; debugI < Q.gm.mResourceDefs.size(); debugI++)
		{
			abilityResourcesPerRound[debugI] = ability.mFloats[7 + debugI] * abilityUsesPerRound; 
			// Share of the hero normal total resources, per life expectancy, that the ability
			// spends each round.
			abilityPortionsOfLegendaryResourcesUsed[debugI] = (abilityResourcesPerRound[debugI]) / (Q.gm.mNormalTotalResources[getNormalIndex(2)][debugI] / normalLifeExpectancy(0));
			
			effectivelyUsedResourcePortion[debugI] = abilityPortionsOfLegendaryResourcesUsed[debugI];
		}		
	}
	
	// Effective portions are raised to at least mBuyableShouldConsume. The column after the
	// resources is the floor for the action portion.
	if (Q.gm.mBuyableShouldConsume[buyableT.mBuyableType.mIndex][Q.gm.mResourceDefs.size()] > effectivelyUsedAbilityPortion)
	{
		effectivelyUsedAbilityPortion = Q.gm.mBuyableShouldConsume[buyableT.mBuyableType.mIndex][Q.gm.mResourceDefs.size()];
	}
	for (int debugI = 0; debugI < Q.gm.mResourceDefs.size(); debugI++)
	{
		if (Q.gm.mBuyableShouldConsume[buyableT.mBuyableType.mIndex][debugI] > effectivelyUsedResourcePortion[debugI])
		{
			effectivelyUsedResourcePortion[debugI] = Q.gm.mBuyableShouldConsume[buyableT.mBuyableType.mIndex][debugI];
		}
	}		
	
	BuyableType buyableType = buyableT.mBuyableType;
	
	double passivesNonMultiplyingTotalValue = 0;
	double passivesMultiplyingTotalValue = 0;
	
	double[] passivesValue = new double[buyableT.mPassiveEffectsT.size()];
	for (int i = 0; i<buyableT.mPassiveEffectsT.size(); i++)
	{
		tempEffect = buyableT.mPassiveEffectsT.get(i);
		
		tempEffect = tempEffect.pretend();
				
		MonsterType debugOrIterate = null;
		
		// Passives are valued for faction 0 with the buyable's hero armor.
		double[] tempEffectValue2 = ValuerEffect.calcEffectValue(tempEffect, 0, 0, higherDetailAbilityValue, true, false, true, 0, 0, debugOrIterate, buyableT.mHeroArmorT, null);
		
		passivesValue[i] = tempEffectValue2[0];
		
		// A passive counts as multiplying when the type dominates action and the effect affects
		// action, or when the type dominates an element and the effect affects that element dealt.
		if
		(
				(buyableType.mDominatesAction == true && tempEffect.affectsAction() == true)
			||	(buyableType.mDominatedElement != -1 && tempEffect.affectsElementDealt(buyableType.mDominatedElement) == true)
		)
		{
			passivesMultiplyingTotalValue += tempEffectValue2[0];
		}
		else
		{
			passivesNonMultiplyingTotalValue += tempEffectValue2[0];
		}
	}
	
	// A hero armor with a weapon multiplier other than 1 gets one more valued effect. It has type
	// 17 and a first float equal to the multiplier minus one, so 1.2 gives 0.2, and it is sorted
	// like the passives.
	if (buyableT.mBuyableType.mIsHeroArmor == true)
	{
		HeroArmorT heroArmor = (HeroArmorT)buyableT;
		
		double[] buyableTypePowMults = heroArmor.mBuyableTypePowMults;
		
		// Looks up the type by its name.
		BuyableType buyableTypeWeapon = Q.gm.findBuyableTypeByName("Weapon");
		if (buyableTypePowMults[buyableTypeWeapon.mIndex] != 1.0)
		{
			// stand-in effect carrying the weapon power multiplier
			tempEffect = new EffectT();
			tempEffect.mEffectType = 17;
			tempEffect.mGivenOrTaken = 0;
			tempEffect.mAddOrMultOrDivOrSet = 1;
			tempEffect.mInsideBuyableT = buyableT;
			tempEffect.mFloats = new float[] {	(float)(heroArmor.mBuyableTypePowMults[buyableTypeWeapon.mIndex] - 1), 0};
			tempEffect.mElementAffectedIndex = 0;
					
			MonsterType debugOrIterate = null;
			
			// Valued without higher detail and without the armor.
			tempEffectValue = ValuerEffect.calcEffectValue(tempEffect, 0, 0, false, true, false, true, 0, 0, debugOrIterate, null, null);
			
			if
			(
					(buyableType.mDominatesAction == true && tempEffect.affectsAction() == true)
				||	(buyableType.mDominatedElement != -1 && tempEffect.affectsElementDealt(buyableType.mDominatedElement) == true)
			)
			{
				passivesMultiplyingTotalValue += tempEffectValue[0];
			}
			else
			{
				passivesNonMultiplyingTotalValue += tempEffectValue[0];
			}
		}
	}
	
	// With M the multipliable factor, the output below simplifies to ability value + multiplying
	// passives + non-multiplying passives / (1 + M). Example: M 1, non-multiplying 10, multiplying
	// 4 and ability value 20 give abilityAbove -9 and output 20 - 5 + 4 + 10 = 29.
	double abilityAbove = -passivesNonMultiplyingTotalValue/(1+Q.gm.mMultipliableBuyableType[buyableT.mBuyableType.mIndex]) - passivesMultiplyingTotalValue;
	double outputValue = abilityPreCostValue * totallyUsedAbilityPortion + (abilityAbove + passivesMultiplyingTotalValue) * Q.gm.mMultipliableBuyableType[buyableT.mBuyableType.mIndex] +	passivesMultiplyingTotalValue +	passivesNonMultiplyingTotalValue;
	
	double multipliableBuyablePortionToCheck = 0;
	if ((abilityPreCostValue != 0) && (totallyUsedAbilityPortion != 0))
	{
		// Equals the multipliable part, -nonMultiplying / (1 + M), relative to the ability value.
		// It is stored only when M is above 0.
		multipliableBuyablePortionToCheck = (abilityAbove + passivesMultiplyingTotalValue) / (abilityPreCostValue * totallyUsedAbilityPortion);
	}
	
	double virtualTargetValue = 0;
	
	// Target: slot value, plus effective action portion times action value, plus each effective
	// resource portion times the resource's input value over its value multiplier.
	virtualTargetValue = Q.gm.mInputValueOfBuyableSlot[buyableT.mBuyableType.mIndex] + effectivelyUsedAbilityPortion * Q.gm.mInputValueOfAction;
	for (int i = 0; i < Q.gm.mResourceDefs.size(); i++)
	{
		virtualTargetValue += effectivelyUsedResourcePortion[i] * Q.gm.mInputValueOfResources[i] / Q.gm.mResourceValueMult[i];
	}
	
	// Example: output 29 over target 14.5 gives 2.0. That is then divided by mPowMult and, for
	// armor-linked buyables, by the armor's multiplier for this type.
	double totalValue = outputValue / virtualTargetValue;

	totalValue /= buyableT.mPowMult;
	
	if (buyableT.mHeroArmorT != null)
	{
		totalValue /= buyableT.mHeroArmorT.mBuyableTypePowMults[buyableT.mBuyableType.mIndex];
	}

	// Cached for later calls without higher detail; calcGameModItemValue always recomputes.
	buyableT.mValuerTotalValue = totalValue;
	
	if (Q.gm.mMultipliableBuyableType[buyableT.mBuyableType.mIndex] > 0)
	{
		buyableT.mAbilityMultipliablePortion = multipliableBuyablePortionToCheck;
	}
	
	// The breakdown repeats the formulas above and prints only the terms that differ from their
	// neutral value.
	if (debugThis)
	{
		debugOutTitle("calcBuyableValue", buyableT.mVisibleName);
		
		if (tempEffectValue != null)
		{
			debugOutNew();

			debugOut("mBuyableTypePowMults value", tempEffectValue[0]);
		}
		
		if (buyableT.mPassiveEffectsT.size() > 0)
		{
			for (int i = 0; i<buyableT.mPassiveEffectsT.size(); i++)
			{
				tempEffect = buyableT.mPassiveEffectsT.get(i);
				
				tempEffect = tempEffect.pretend();
				
				if (debugTest(passivesValue[i], 0))
				{
					debugOutNew();
					debugOut("passiveTotalValues["+i+"]", passivesValue[i]);
					debugOut("for " + tempEffect.getLongDescription().mString);
				}
			}
		}
		
		if (debugTest(abilityAbove, 0) && debugTest(Q.gm.mMultipliableBuyableType[buyableT.mBuyableType.mIndex], 0) )
		{
			debugOutNew();
			
			debugOut("abilityAbove", abilityAbove);
			debugOut("= -passivesNonMultiplyingTotalValue", passivesNonMultiplyingTotalValue);
			debugOut("/ (1 + Q.gm.mMultipliableBuyableType[" + buyableT.mBuyableType.mIndex + "]", Q.gm.mMultipliableBuyableType[buyableT.mBuyableType.mIndex]);
			debugOutNoSpace(") - passivesMultiplyingTotalValue", passivesMultiplyingTotalValue);
		}
		
		debugOutNew();
		
		debugOut("outputValue", outputValue);
		debugOut("=");
		{
			boolean writtenPlus = false;
			
			if (debugTest(abilityPreCostValue, 0) && debugTest(totallyUsedAbilityPortion, 0) )
			{
				debugOut("abilityPreCostValue", abilityPreCostValue);
				debugOut("* abilityMaxUse", totallyUsedAbilityPortion);
				
				writtenPlus = true;
			}
			
			if (debugTest(abilityAbove + passivesMultiplyingTotalValue, 0) && debugTest(Q.gm.mMultipliableBuyableType[buyableT.mBuyableType.mIndex], 0) )
			{
				if (writtenPlus)
				{
					debugOut("+");
				}
				debugOut("(");
				
				debugOutNoSpace("abilityAbove", abilityAbove);
				debugOut("+ passivesMultiplyingTotalValue", passivesMultiplyingTotalValue);
				
				debugOutNoSpace(") * Q.gm.mMultipliableBuyableType[" + buyableT.mBuyableType.mIndex + "]", Q.gm.mMultipliableBuyableType[buyableT.mBuyableType.mIndex]);
				
				writtenPlus = true;
			}
			
			if (debugTest(passivesMultiplyingTotalValue, 0) )
			{
				if (writtenPlus)
				{
					debugOut("+");
				}
				debugOut("passivesMultiplyingTotalValue", passivesMultiplyingTotalValue);
				writtenPlus = true;
			}
			
			
			
			if (debugTest(passivesNonMultiplyingTotalValue, 0) )
			{
				if (writtenPlus)
				{
					debugOut("+");
				}
				
				debugOut("passivesNonMultiplyingTotalValue", passivesNonMultiplyingTotalValue);
				writtenPlus = true;
			}
		}
		
		debugOutNew();
		
		debugOut("virtualTargetValue", virtualTargetValue);
		debugOut("= Q.gm.mInputValueOfBuyableSlot[" + buyableT.mBuyableType.mIndex + "]", Q.gm.mInputValueOfBuyableSlot[buyableT.mBuyableType.mIndex]);
		
		if (debugTest(effectivelyUsedAbilityPortion, 0) )
		{
			debugOut("+ effectiveActionPortionUsed", effectivelyUsedAbilityPortion);
			debugOut("* Q.gm.mInputValueOfAction", Q.gm.mInputValueOfAction);
		}
		
		for (int i = 0; i < Q.gm.mResourceDefs.size(); i++)
		{
			if (debugTest(effectivelyUsedResourcePortion[i], 0) )
			{
				debugOutNewLine();
				
				debugOut("+ effectiveResourcesPortionUsed[" + i + "]", effectivelyUsedResourcePortion[i]);
				debugOut("* Q.gm.mInputValueOfResources[" + i + "]", Q.gm.mInputValueOfResources[i]);
				debugOut("/ Q.gm.mResourceValueMult[" + i + "]", Q.gm.mResourceValueMult[i]);
			}
		}
		
		debugOutNew();
		
		debugOut("totalValue", totalValue);
		debugOut("= outputValue", outputValue);
		debugOut("/ virtualTargetValue", virtualTargetValue);
		if (debugTest(buyableT.mPowMult, 1) )
		{
			debugOut("/ buyableT.mPowMult", buyableT.mPowMult);
		}
		if (buyableT.mHeroArmorT != null)
		{
			debugOut("/ buyableT.mHeroArmorT.mBuyableTypePowMults[" + buyableT.mBuyableType.mIndex + "]", buyableT.mHeroArmorT.mBuyableTypePowMults[buyableT.mBuyableType.mIndex]);
		}
	}
	
	return totalValue;
}


/**
 * Uses the stored multiplier of the type, or 1 when no multipliers exist yet.
 */
public static double calcBuyableAverageTempValue(BuyableType buyableType, int friendFaction)
{
	double powerMult = 1.0;
	
	int buyableTypeIndex = Q.gm.mBuyableTypes.indexOf(buyableType);
	
	if (mAverageTempMults != null)
	{
		powerMult = mAverageTempMults[buyableTypeIndex];
	}
	
	return calcBuyableAverageTempValue(buyableType, friendFaction, powerMult);
}


/**
 * Values a buyable type's average temp scaled by powerMult, the measure that
 * balanceBuyableAverageTemp searches over. It has the same shape as calcBuyableValue: ability
 * value times used portion plus passives, over slot value plus action and resource shares. It does
 * not apply the resource value multiplier or the consumption floors.
 */
public static double calcBuyableAverageTempValue(BuyableType buyableType, int friendFaction, double powerMult)
{
	// Builds the hero configuration first if none exists.
	if (mLastTempList == null)
	{
		findHeroNormalConfig(false);
	}
	
	AverageTemp[] averageTemps = mAverageTemps;
	
	// applyMult returns a copy, so the cached temp is not scaled.
	AverageTemp buyableTemp = (averageTemps[buyableType.mIndex]).applyMult(powerMult);
	
	if (buyableType.mName.equals("Armor"))
	{
		int x = 5;
	}
	
	double abilityValue[] = buyableTemp.mAbilityValue;
	double abilityPreCostValue = 0;
	double totallyUsedAbilityPortion = 1;
	
	double abilityUsesPerRound = 0;
	double[] abilityResourcesPerRound = new double[Q.gm.mResourceDefs.size() ];
	double[] abilityPortionsOfLegendaryResourcesUsed = new double[Q.gm.mResourceDefs.size()];
	
	if (abilityValue!= null)
	{
		abilityPreCostValue = abilityValue[6];
		
		totallyUsedAbilityPortion = abilityValue[11];
		
		if (abilityValue[12]<totallyUsedAbilityPortion)
		{
			totallyUsedAbilityPortion = abilityValue[12]; 
		}
		
		// Types with no ability have a time cost of 0 and keep zero uses per round.
		if (buyableTemp.mTimeCost != 0)
		{
			abilityUsesPerRound = Q.gm.mRoundTime / buyableTemp.mTimeCost * abilityValue[9];
			
			abilityUsesPerRound *= totallyUsedAbilityPortion;
		}

		for (int debugI = 0; debugI < Q.gm.mResourceDefs.size(); debugI++)
		{
			abilityResourcesPerRound[debugI] = buyableTemp.mResourceCosts[debugI] * abilityUsesPerRound;
			// Same share of hero normal resources as in calcBuyableValue, using the given
			// faction's life expectancy.
			abilityPortionsOfLegendaryResourcesUsed[debugI] = (abilityResourcesPerRound[debugI]) / (Q.gm.mNormalTotalResources[getNormalIndex(2)][debugI] / normalLifeExpectancy(friendFaction));
		}		
	}
			
	double passivesTotalValue = buyableTemp.mPassivesValue[0];
	
	double outputValue = abilityPreCostValue * totallyUsedAbilityPortion + passivesTotalValue;
	
	double virtualTargetValue = 0;
	
	virtualTargetValue = Q.gm.mInputValueOfBuyableSlot[buyableType.mIndex] + totallyUsedAbilityPortion * Q.gm.mInputValueOfAction;
	for (int i = 0; i < Q.gm.mResourceDefs.size(); i++)
	{
		virtualTargetValue += abilityPortionsOfLegendaryResourcesUsed[i] * Q.gm.mInputValueOfResources[i];
	}

	double totalValue = outputValue / virtualTargetValue;
	
	return totalValue;
}


/**
 * Builds a temp for one buyable without commonness weights. mHasAbilityPortion is 1 with an
 * ability and 0 without. Passive heal and damage portions here are weighted by each passive's
 * offensive value at index 4.
 */
public static AverageTemp createBuyableTemp(BuyableT buyableT)
{
	AverageTemp averageTemp = new AverageTemp();
	averageTemp.mElementUsage = new double[5][Q.gm.mElementNames.size()];
	averageTemp.mPassivesTotalResources = new double[Q.gm.mResourceDefs.size()];
	averageTemp.mPassivesStartResources = new double[Q.gm.mResourceDefs.size()];
	averageTemp.mPassivesResourcesOTP = new double[Q.gm.mResourceDefs.size()];
	
	double portionDiv = 0;
	
	averageTemp.mBuyableT = buyableT;
	averageTemp.mBuyableType = buyableT.mBuyableType;
	
	int friendFaction = 0;
	int enemyFaction = 1;
		
	if (buyableT.mAbilityT != null)
	{
		averageTemp.mHasAbilityPortion = 1;
		
		AbilityT ability = buyableT.mAbilityT;
			
 		// Valued for faction 0.
 		double abilityValue[] = ValuerAbility.calcAbilityValue(ability, 0, false);
 		
		// Only positive costs at mFloats[7 + resource] are copied.
		for (int i2 = 0; i2<Q.gm.mResourceDefs.size(); i2++)
		{
			 if (ability.mFloats[7 + i2]>0)
			 {
				 averageTemp.mResourceCosts[i2] = ability.mFloats[7 + i2]; 
			 }
		}
				
		averageTemp.mTimeCost = ability.mFloats[1];
		
		// Indices 1, 2, 7, 10, 12, 14 and 18 are not copied.
		averageTemp.mAbilityValue[0] = abilityValue[0];
		averageTemp.mAbilityValue[3] = abilityValue[3];
		averageTemp.mAbilityValue[4] = abilityValue[4];
		averageTemp.mAbilityValue[5] = abilityValue[5];
		averageTemp.mAbilityValue[6] = abilityValue[6];
		averageTemp.mAbilityValue[8] = abilityValue[8];
		averageTemp.mAbilityValue[9] = abilityValue[9];
		averageTemp.mAbilityValue[11] = abilityValue[11];
		averageTemp.mAbilityValue[13] = abilityValue[13];
		averageTemp.mAbilityValue[15] = abilityValue[15];
		averageTemp.mAbilityValue[16] = abilityValue[16];
		averageTemp.mAbilityValue[17] = abilityValue[17];
		averageTemp.mAbilityValue[19] = abilityValue[19];
		averageTemp.mAbilityValue[21] = abilityValue[21];
		averageTemp.mAbilityValue[20] = abilityValue[20];
		
		for (int i2 = 0; i2<Q.gm.mElementNames.size(); i2++)
		{
			for (int i3 = 0; i3<5; i3++)
			{
				averageTemp.mElementUsage[i3][i2] = ability.mElementUsage[i3][i2];
			}
		}
	}
	else
	{
		averageTemp.mHasAbilityPortion = 0;
	}
	
	for (EffectT tempEffects : buyableT.mPassiveEffectsT)
	{
		EffectT tempEffect = tempEffects.pretend();
		
		double[] tempEffectValues = ValuerEffect.calcEffectValue(tempEffect, 0, 0, false, true, true, true, 0, 0, null, null, null);
		
			averageTemp.mPassivesValue[0] += tempEffectValues[0];
			
			if (tempEffectValues[2]>0)
			{
				averageTemp.mPassivesValue[2] += tempEffectValues[2];
			}
			else
			{
				averageTemp.mPassivesValue[5] += tempEffectValues[5];
				
				averageTemp.mPassivesValue[3] += tempEffectValues[5] * mFriendToEnemyHP[friendFaction];
			}
			
			averageTemp.mPassivesValue[4] += tempEffectValues[4];
			
			averageTemp.mPassivesValue[3] += tempEffectValues[4];
			
			double divBit = tempEffectValues[4];
			
			averageTemp.mPassivesValue[15] += tempEffectValues[15] * divBit;
			averageTemp.mPassivesValue[21] += tempEffectValues[21] * tempEffectValues[15] * divBit;
			
			averageTemp.mPassivesValue[16] += tempEffectValues[16] * divBit;
			averageTemp.mPassivesValue[20] += tempEffectValues[20] * tempEffectValues[16] * divBit;
				
			portionDiv += divBit;
		
		double[] resources = ValuerEffect.calcEffectResources(tempEffect, null, friendFaction, friendFaction);
		for (int i2 = 0; i2<resources.length; i2++)
		{
			averageTemp.mPassivesTotalResources[i2] += resources[i2];
		}
		
		double[] startResources = ValuerEffect.calcEffectStartResources(tempEffect, null, friendFaction, friendFaction);
		for (int i2 = 0; i2<startResources.length; i2++)
		{
			averageTemp.mPassivesStartResources[i2] += startResources[i2];
		}
		
		double[] resourcesOTP = ValuerEffect.calcEffectResourcesOTP(tempEffect, null, friendFaction, friendFaction);
		for (int i2 = 0; i2<resourcesOTP.length; i2++)
		{
			averageTemp.mPassivesResourcesOTP[i2] += resourcesOTP[i2]*resources[i2]; //converting to actual, from OTP
		}
		
		averageTemp.mPassivesStartHP += ValuerEffect.calcEffectStartHP(tempEffect, null, friendFaction, friendFaction);
		
		averageTemp.mPassivesMoveSpeed += ValuerEffect.calcEffectMoveSpeedPre(tempEffect, null, friendFaction, friendFaction);
	}
	
	// Same normalization as the other create methods, with the offensive-value sum as divisor.
	if (averageTemp.mPassivesValue[15] !=0)
	{
		averageTemp.mPassivesValue[21] /= averageTemp.mPassivesValue[15];		
	}
	if (averageTemp.mPassivesValue[16] !=0)
	{
		averageTemp.mPassivesValue[20] /= averageTemp.mPassivesValue[16];
	}
		
	if (portionDiv != 0)
	{
		averageTemp.mPassivesValue[15] /= portionDiv;
		averageTemp.mPassivesValue[16] /= portionDiv;		
	}
	
	for (int i2 = 0; i2<averageTemp.mPassivesResourcesOTP.length; i2++)
	{
		if (averageTemp.mPassivesTotalResources[i2] != 0)
		{
			averageTemp.mPassivesResourcesOTP[i2] = averageTemp.mPassivesResourcesOTP[i2] / averageTemp.mPassivesTotalResources[i2];
		}
	}
	
	return averageTemp;
}
	
	/**
	 * Builds a temp for one ability instance of a hero, valued with that hero. Its buyable type
	 * comes from the buyable the ability sits in, and its costs and time come from the instance's
	 * floats.
	 */
	public static AverageTemp createAbilityTemp(Ability ability, HeroInTown hero) {
		AverageTemp averageTemp = new AverageTemp();
		
		averageTemp.mElementUsage = new double[5][Q.gm.mElementNames.size()];
		averageTemp.mPassivesTotalResources = new double[Q.gm.mResourceDefs.size()];
		averageTemp.mPassivesStartResources = new double[Q.gm.mResourceDefs.size()];
		averageTemp.mPassivesResourcesOTP = new double[Q.gm.mResourceDefs.size()];
		double outOfCombatPortion=0;
		averageTemp.mAbility = ability;
		averageTemp.mBuyableType = ability.mInsideBuyable.mBuyableTemplate.mBuyableType;
		int attacker = 0;
		int defender = 1;
		averageTemp.mHasAbilityPortion=1;
		// The same indices are copied as in createBuyableTemp.
		double[] abilityShit=ValuerAbility.calcAbilityValue(ability.mAbilityTemplate,ability,0,false,null,null,hero);
		for(int i=0;i<Q.gm.mResourceDefs.size();i++) {
			if(ability.mFloats[7+i]>0) {
				averageTemp.mResourceCosts[i]=ability.mFloats[7+i];
			}
		}
		averageTemp.mTimeCost=ability.mFloats[1];
		averageTemp.mAbilityValue[0]=abilityShit[0];
		averageTemp.mAbilityValue[3]=abilityShit[3];
		averageTemp.mAbilityValue[4]=abilityShit[4];
		averageTemp.mAbilityValue[5]=abilityShit[5];
		averageTemp.mAbilityValue[6]=abilityShit[6];
		averageTemp.mAbilityValue[8]=abilityShit[8];
		averageTemp.mAbilityValue[9]=abilityShit[9];
		averageTemp.mAbilityValue[11]=abilityShit[11];
		averageTemp.mAbilityValue[13]=abilityShit[13];
		averageTemp.mAbilityValue[15]=abilityShit[15];
		averageTemp.mAbilityValue[16]=abilityShit[16];
		averageTemp.mAbilityValue[17]=abilityShit[17];
		averageTemp.mAbilityValue[19]=abilityShit[19];
		averageTemp.mAbilityValue[21]=abilityShit[21];
		averageTemp.mAbilityValue[20]=abilityShit[20];
		for(int i=0;i<Q.gm.mElementNames.size();i++) {
			for(int c=0;c<5;c++) {
				averageTemp.mElementUsage[c][i]=ability.mAbilityTemplate.mElementUsage[c][i];
			}
		}
		return averageTemp;
	}
	/**
	 * Builds a temp for one passive instance of a hero, with mHasAbilityPortion 0. The buyable
	 * type is read before pretend() replaces the passive, and heal and damage portions are
	 * weighted by offensive value as in createBuyableTemp.
	 */
	public static AverageTemp createPassiveTemp(Effect passive, HeroInTown hero, float startHP) {
		AverageTemp averageTemp = new AverageTemp();
		averageTemp.mElementUsage = new double[5][Q.gm.mElementNames.size()];
		averageTemp.mPassivesTotalResources = new double[Q.gm.mResourceDefs.size()];
		averageTemp.mPassivesStartResources = new double[Q.gm.mResourceDefs.size()];
		averageTemp.mPassivesResourcesOTP = new double[Q.gm.mResourceDefs.size()];
		double outOfCombatPortion=0;
		averageTemp.mPassive = passive;
		averageTemp.mBuyableType = passive.mInsideBuyable.mBuyableTemplate.mBuyableType;
		int attacker = 0;
		int defender = 1;
		averageTemp.mHasAbilityPortion=0;
		passive=passive.pretend();
		
  		// Valued for faction 0 against itself, with the given start HP and hero.
  		double[] passiveShit=
  			ValuerEffect.calcEffectValue(passive, 0,
  				0, false, true,true,true, startHP, 0, null, null, hero);
  		averageTemp.mPassivesValue[0]+=passiveShit[0];
  		if(passiveShit[2]>0) {
  			averageTemp.mPassivesValue[2]+=passiveShit[2];
  		} else {
  			averageTemp.mPassivesValue[5]+=passiveShit[5];
  			averageTemp.mPassivesValue[3]+=passiveShit[5]*mFriendToEnemyHP[attacker];
  		}
  		averageTemp.mPassivesValue[4]+=passiveShit[4];
  		averageTemp.mPassivesValue[3]+=passiveShit[4];
	 double divBit = passiveShit[4];
		 averageTemp.mPassivesValue[15] += (passiveShit[15])*divBit;
		 averageTemp.mPassivesValue[21] += (passiveShit[21])*passiveShit[15]*divBit;
		 averageTemp.mPassivesValue[16] += (passiveShit[16])*divBit;
		 averageTemp.mPassivesValue[20] += (passiveShit[20])*passiveShit[16]*divBit;
		 outOfCombatPortion += divBit;
		 
		 double[] resourceShit=ValuerEffect.calcEffectResources(passive.mEffectTemplate,passive,attacker,attacker);
		 for(int c=0;c<resourceShit.length;c++) {
			 averageTemp.mPassivesTotalResources[c]+=resourceShit[c];
		 }
		 double[] extraShit=ValuerEffect.calcEffectStartResources(passive.mEffectTemplate, passive, attacker,attacker);
		 for(int c=0;c<extraShit.length;c++) {
			 averageTemp.mPassivesStartResources[c]+=extraShit[c];
		 }
		 double[] extraShit2 = ValuerEffect.calcEffectResourcesOTP(passive.mEffectTemplate, passive, attacker,attacker);
		 for(int c=0;c<extraShit2.length;c++) {
			 averageTemp.mPassivesResourcesOTP[c]+=extraShit2[c]*resourceShit[c];
		 }
		 
		 averageTemp.mPassivesStartHP += ValuerEffect.calcEffectStartHP(passive.mEffectTemplate, passive,attacker, attacker);
		 averageTemp.mPassivesMoveSpeed+=ValuerEffect.calcEffectMoveSpeedPre(passive.mEffectTemplate, passive,attacker,attacker);
		 
		if(averageTemp.mPassivesValue[15]!=0) {
			averageTemp.mPassivesValue[21] /= averageTemp.mPassivesValue[15];
		}
		if(averageTemp.mPassivesValue[16]!=0) {
			averageTemp.mPassivesValue[20] /= averageTemp.mPassivesValue[16];
		} 
		if(outOfCombatPortion!=0) {
			averageTemp.mPassivesValue[15] /= outOfCombatPortion;
			averageTemp.mPassivesValue[16] /= outOfCombatPortion;
		}
		 
		for(int c = 0;c<averageTemp.mPassivesResourcesOTP.length;c++) {			
			if(averageTemp.mPassivesTotalResources[c]!=0) {
				averageTemp.mPassivesResourcesOTP[c]/=averageTemp.mPassivesTotalResources[c];
			}
		}	
		return averageTemp;
	}
	/**
	 * Expected amount actually removed when a target's resource is reduced by amount. The
	 * available amount is the normal current amount plus regeneration over time, where
	 * regeneration is total over life expectancy times the over-time fraction, scaled up for
	 * shared resources; it is then divided by the portion of units using the resource. Example:
	 * current 10, total 100, life 10, fraction 0.5 and time 2 give 20, and portion 0.5 gives 40.
	 */
	public static double getResourceReductionAmount(double amount, int resourceType, double time, int attacker) {
		double currentAmount = Q.gm.mNormalCurrentResources[attacker][resourceType];
		double temp = 
			Q.gm.mNormalTotalResources[attacker][resourceType] /
			normalLifeExpectancy(attacker)*
			Q.gm.mNormalResourcesOTP[attacker][resourceType]
			;
		if(Q.gm.mResourceDefs.get(resourceType).mIsShared) {
			temp*=normalLiveUnits(attacker)*
					Q.gm.mPortionUsesResource[attacker][resourceType];
		}
		currentAmount += temp*time;
		currentAmount /= Q.gm.mPortionUsesResource[attacker][resourceType];
		amount = V.resourceReductionPartialUse(amount, currentAmount);
		return amount;
	}
	/**
	 * Gains count in full. Losses are cut by resourceReductionPartialUse against the amount a user
	 * has, and a portion of 0 leaves nothing to remove. The amount is priced with the normal
	 * resource value and its value multiplier.
	 */
	public static double getResourceAdjustValue(double resourceAmount, 
			int resourceType, double time, int attacker) {
		double amount;
		if(resourceAmount>=0) {
			amount=resourceAmount;
		} else {
			double currentAmount = Q.gm.mNormalCurrentResources[attacker][resourceType];
			double temp = 
				Q.gm.mNormalTotalResources[attacker][resourceType] /
				normalLifeExpectancy(attacker)*
				Q.gm.mNormalResourcesOTP[attacker][resourceType]
				;
			currentAmount += temp*time;
			if(Q.gm.mPortionUsesResource[attacker][resourceType]==0) {
				currentAmount=0;
			} else currentAmount /= Q.gm.mPortionUsesResource[attacker][resourceType];
			amount = -resourceReductionPartialUse(
				-resourceAmount, currentAmount);
		}
		double value = amount*
				Q.gm.mNormalResourceValues[attacker][resourceType]
				*Q.gm.mResourceValueMult[resourceType];
		return value;
	}
	/**
	 * Sum of choiceAdjustments, the total worth of a set of choices.
	 */
	public static double choiceAdjustment(double[] adjustments, double choiceMultBase) {
		double total = 0;
		
		for(double d : choiceAdjustments(adjustments,choiceMultBase)) {
			total += d;
		}
		return total;
	}

	/**
	 * Returns weights proportional to the squared choices that sum to 1; [1, 2] gives [0.2, 0.8].
	 * Negative entries are set to 0 in the caller's array, and all zeros return zeros.
	 */
	public static double[] choiceAdjustmentWeights(double[] choices) {
		
		for (int c = 0; c < choices.length; c++) {
			if (choices[c] < 0)
				choices[c] = 0;
		}

		// decalre adjusted choices 
		double[] adjChoices = new double[choices.length];

		// loop through choices and find the max value
		double max = 0;
		double total = 0;
		for (double choice : choices) {
			if (choice > max) {
				max = choice;
			}
			total += choice;
		}

		// if the max value is 0 then just return 0s
		if (max == 0) {
			for (int c = 0; c < choices.length; c++) {
				adjChoices[c] = choices[c];
			}
			return adjChoices;
		}
		
		double finalTotal = 0;
		// square each choice and normalize so the weights sum to one
		for (int c = 0; c < choices.length; c++) {
			adjChoices[c] = choices[c]*choices[c];
			finalTotal += adjChoices[c];
		}
		for (int c = 0; c < choices.length; c++) {
			adjChoices[c] = adjChoices[c]/finalTotal;
		}
		return adjChoices;
	}
	/**
	 * Each choice becomes its squared share times the largest choice, then is scaled by choiceMult
	 * of total over max. Example: [1, 1] gives 0.5 each before the multiplier for two choice
	 * types, and [2, 0] keeps [2, 0] before the multiplier for one type. Negative entries are set
	 * to 0 in the caller's array.
	 */
	public static double[] choiceAdjustments(double[] choices, double choiceMultBase) {

		// make sure all choices are positive
		for (int c = 0; c < choices.length; c++) {
			if (choices[c] < 0)
				choices[c] = 0;
		}

		// decalre adjusted choices 
		double[] adjChoices = new double[choices.length];

		// loop through choices and find the max value
		double max = 0;
		double total = 0;
		for (double choice : choices) {
			if (choice > max) {
				max = choice;
			}
			total += choice;
		}

		// if the max value is 0 then just return 0s
		if (max == 0) {
			for (int c = 0; c < choices.length; c++) {
				adjChoices[c] = choices[c];
			}
			return adjChoices;
		}
		
		double finalTotal = 0;
		//now adjust each choice based on how high the max value was
		for (int c = 0; c < choices.length; c++) {
			adjChoices[c] = choices[c]*choices[c];
			finalTotal += adjChoices[c];
		}
		for (int c = 0; c < choices.length; c++) {
			adjChoices[c] = adjChoices[c]/finalTotal*max;
		}
		
		// scale by choiceMultBase raised to log2 of the effective number of choices
		double choiceTypes = total / max;
		if(choiceTypes<1) choiceTypes=1;
		double mult = choiceMult(choiceTypes,choiceMultBase);
		for (int c = 0; c < adjChoices.length; c++) {
			adjChoices[c] *= mult;
		}
		return adjChoices;
	}
	/**
	 * Raises choiceMultBase to the result of Main.logBaseX for choiceTypes with base 2.
	 */
	public static double choiceMult(double choiceTypes, double choiceMultBase) {
		double mult = choiceTypes;
		mult = Main.logBaseX(mult, 2);
		mult = Math.pow(choiceMultBase,mult);
		return mult;
	}
	/**
	 * Combines several max-use limits. Each use u becomes 1 / u - 1, the adjustments are merged by
	 * choiceAdjustment with mNormalChoiceMult, and the sum x maps back through 1 / (x + 1).
	 * Example: u 0.5 becomes 1 and u 0.25 becomes 3. A use close to zero returns 0 at once.
	 */
	public static double maxUseCombo(double[] uses) {
		double[] adjust = new double[uses.length];
		
		for(int c = 0;c<adjust.length;c++) {
			if(Q.closeToZero(uses[c])) return 0;
			adjust[c] = 1/uses[c]-1;
		}	
		
		return 1/(choiceAdjustment(adjust,Q.gm.mNormalChoiceMult)+1);
	 }
	
	/**
	 * Multiplier for resources held at start rather than gained over time. With summon life L, the
	 * average over both factions of 1 / deaths per round times mImpactDelayAdjustMult, the result
	 * is delayMult(L) / delayMult(L / 2), divided by the delay average over a life expectancy.
	 */
	public static double getStartMPValueMult(int attacker) {
		double[] summonLives = {1/Q.gm.mNormalDeathsPerRoundIncludeSummonings[0]*
				Q.gm.mImpactDelayAdjustMult,1/Q.gm.mNormalDeathsPerRoundIncludeSummonings[1]*
				Q.gm.mImpactDelayAdjustMult};
		double tempEffectTime = 0;
		double summonLife = (summonLives[1-attacker]+summonLives[attacker])/2;
		// With tempEffectTime 0 this is delayMult(L), so its ratio with the next line is
		// mDelayOneTurnMult raised to L / 2.
		double mult = delayMult(summonLife-tempEffectTime/2);
	
		
		mult/=delayMult(summonLife/2);
		
		mult/=V.delayMultOverTime(V.normalLifeExpectancy(attacker));
		
		
		
		return mult;
	}
	/**
	 * With t = 2n / (n + 1) for n live units, returns 2t / (1 + t): one unit gives 1, and three
	 * units give t 1.5 and a result of 1.2.
	 */
	public static double concentratedDamageMult(int affected) {
		double temp = 2*normalLiveUnits(affected)/(normalLiveUnits(affected)+1);
		temp = 2*temp/(1+temp);
		return temp;
	}
	/**
	 * Uses the same t and returns 2 / (1 + t), so three units give 0.8.
	 */
	public static double distributedDamageMult(int affected) {
		double temp = 2*normalLiveUnits(affected)/(normalLiveUnits(affected)+1);
		temp = 2/(1+temp);
		return temp;
	}
	
	/**
	 * Caps the score at the map diagonal and scales it by a factor falling from 1 at 0 to 0.5 at
	 * the diagonal. Example: diagonal 100 and score 50 give 50 * 0.75 = 37.5.
	 */
	public static double teleportPartialUse(double score) {
		double maxUsability = Math.sqrt(Q.gm.mMapWidth
				*Q.gm.mMapWidth+Q.gm.mMapHeight*Q.gm.mMapHeight);
		double useAtMaxRange = .5;
		
		if(score>maxUsability) score=maxUsability;
		double portion = score/maxUsability;
		double valueMult=1-portion*(1-useAtMaxRange);
		return score*valueMult;
		
	}
	
	public static double resourceReductionPartialUse(
			double amount, double averageResourceAmount) {
		// The current amount is modelled with a linearly decreasing density that
		// reaches zero at amountSpaceLimit; the result is the expected amount
		// actually removed when the resource can't go below zero.
		if(averageResourceAmount<=0) return 0;
		
		
		// The density is b - b² x / 2, falling from b to 0 at 2 / b. Example: an average of 10
		// gives b of about 0.0586 and a limit of about 34.1, where probLess reaches 1.
		double b = (2-Math.sqrt(2))/averageResourceAmount;
		double minus_a = -b*b/2;
		
		double amountSpaceLimit = -b/minus_a;
		
		if(amount>amountSpaceLimit) amount = amountSpaceLimit;
		
		// Chance that the current amount is below amount, the integral of the density up to
		// amount.
		double probLess = amount*(b+minus_a*amount+b)/2;
		
		double probMore = 1-probLess;
		double conditionalAmount=0;
		// Mean current amount given that it is below amount; in that case only what is there is
		// removed.
		if(probLess>0)
			conditionalAmount = (minus_a*amount*amount*amount/3+b/2*amount*amount)/probLess; 
		
			
		// The full amount when enough is there, otherwise the conditional mean.
		double averageResult = probMore*amount+conditionalAmount*probLess;
		
		
		return 
				averageResult;
	}
	/**
	 * Survival uses three quarters of the faction's normal HP.
	 */
	public static double probStillAlive(double round, int faction) {
		return probStillAliveByHP(round,faction, Q.gm.mNormalHP[faction]*.75);
	}
	/**
	 * Converts the HP to a life expectancy with getLifeExpectancyByHP first.
	 */
	public static double probStillAliveByHP(double round, int faction, double hp) {
		return probStillAlive(round,faction,getLifeExpectancyByHP(hp,faction));
	}
	/**
	 * Linear survival: 1 at round 0, falling to 0 at twice the life expectancy. Life 5 at round
	 * 2.5 gives 0.75.
	 */
	public static double probStillAlive(double round, int faction, double lifeExp) {
		double orig = lifeExp*2;
		if(round>orig) return 0;
		else return (orig-round)/orig;
	}
	/**
	 * Average survival over rounds 0 to round, sampling each whole round at its midpoint and the
	 * leftover part at its own midpoint. Example: 2.5 rounds sample 0.5, 1.5 and 2.25, weight the
	 * last by 0.5, and divide by 2.5.
	 */
	public static double probStillAliveOverTimeByHP(
			double round, int faction, double hp) {
		double probAlive = 0;
		for(double c = 0;c<Math.floor(round);c++) {
			probAlive+=V.probStillAliveByHP(c+.5,faction,hp);
		}
		double leftover = round-Math.floor(round);
		probAlive+=V.probStillAliveByHP(round-leftover/2,faction,hp)*leftover;
		probAlive/=round;
		return probAlive;
	}
	
	/**
	 * Faction -1 skips survival, so this is the pure discount averaged over time.
	 */
	public static double delayMultOverTime(double round) {
		return delayMultOverTimeRange(0,round,-1,0);
	}
	public static double delayMultOverTime(double round, int faction) {
		return delayMultOverTimeRangeByHP(0,round, faction, Q.gm.mNormalHP[faction]*.75);
	}
	public static double delayMultOverTime(double round, int faction, double hp) {
		return delayMultOverTimeRangeByHP(0,round,faction,hp);
	}
	public static double delayMultOverTimeByLifeExpectancy(
			double round, int faction, double lifeExp) {
		return delayMultOverTimeRange(0,round,faction,lifeExp);
	}
	public static double delayMultOverTimeRangeByHP(
			double roundStart, double roundEnd, int faction, double hp) {
		return delayMultOverTimeRange(roundStart, roundEnd, faction,
				getLifeExpectancyByHP(hp,faction));
	}
	/**
	 * Average of delayMult between the two rounds, sampled like probStillAliveOverTimeByHP.
	 * Example: 0 to 1.5 samples 0.5 with weight 1 and 1.25 with weight 0.5, then divides by 1.5.
	 * Equal ends return the pure discount at that round.
	 */
	public static double delayMultOverTimeRange(
			double roundStart, double roundEnd, int faction, double lifeExp) {
		if(roundStart==roundEnd) return delayMult(roundStart);
		double range = roundEnd-roundStart;
		double total = 0;
		double multAdd=0;
		for(double c = roundStart;c<roundStart+Math.floor(range);c++) {
			multAdd = delayMult(c+.5,faction,lifeExp);
			total += multAdd;
		}
		double leftover = range-Math.floor(range);
		multAdd = delayMult(roundEnd-leftover/2,faction,lifeExp);
		total+=multAdd*leftover;
		total/=range;
		return total;
	}
	public static double delayMult(double round) {
		return delayMult(round,-1,0);
	}
	public static double delayMult(double round, int faction) {
		double hp = 0;
		if(faction>=0) {
			hp = Q.gm.mNormalHP[faction]*.75;
		}
		return V.delayMultByHP(round, faction, hp);
	}
	public static double delayMultByHP(double round, int faction, double hp) {
		return delayMult(round,faction,getLifeExpectancyByHP(hp,faction));
	}
	/**
	 * Discount mDelayOneTurnMult raised to the round, times survival when faction is 0 or more.
	 * Example: 0.9 at round 2 is 0.81, and with life expectancy 5, survival 0.8 makes it 0.648.
	 */
	public static double delayMult(double round, int faction, double lifeExp) {
		double mult = Math.pow(
				mDelayOneTurnMult, round);
		if(faction>=0) {
			mult *= probStillAlive(round,faction,lifeExp);
		}
		return mult;
	}

	// Brackets the target value, then interpolates between the brackets until close enough.
	public static double calcDelayOneTurnMult() {
		double first = .8277;
		// Goal 1 means a fixed point: calcDelayOneTurnMultTry divides the result for a tried
		// discount by that discount, so 1 is reached when the two match.
		double goal = 1;
		double try1 = calcDelayOneTurnMultTry(first, 1, false);
		double mult1 = -1;
		double try1Val = -1;
		double mult2 = -1;
		double try2Val = -1;
		boolean increasedUp;
		if (try1 < goal) {
			mult1 = 1;
			try1Val = try1;
		}
		else {
			mult2 = 1;
			try2Val = try1;
		}
		// Decides whether raising mult should multiply or divide the trial discount, by checking
		// whether mult 2 in the multiplying direction does not lower the result.
		if (calcDelayOneTurnMultTry(first, 2, true) >= try1) {
			increasedUp = true;
		}
		else {
			increasedUp = false;
		}
		double mult = 1;
		double tryVal;
		// No low bracket yet, so tries 0.5, 0.25, 0.0625 and so on by squaring. It gives up with 0
		// once mult drops below 1 / mBalanceAttemptMaxMult.
		if (mult1 == -1) {
			mult = .5;
			while (true) {
				tryVal = calcDelayOneTurnMultTry(first, mult, increasedUp);
				if (tryVal < goal) {
					mult1 = mult;
					try1Val = tryVal;
					break;
				}
				mult *= mult;
				if (mult < 1 / Q.gs.mBalanceAttemptMaxMult) {
					return 0;
				}
			}
		}
		// No high bracket yet, so tries 2, 4, 16 and so on by squaring. It gives up with 0 once
		// mult passes mBalanceAttemptMaxMult.
		if (mult2 == -1) {
			mult = 2;
			while (true) {
				tryVal = calcDelayOneTurnMultTry(first, mult, increasedUp);
				if (tryVal > goal) {
					mult2 = mult;
					try2Val = tryVal;
					break;
				}
				mult *= mult;
				if (mult > Q.gs.mBalanceAttemptMaxMult) {
					return 0;
				}
			}
		}
		
		while (true) {
			// Linear interpolation between the brackets; mult 1 at 0.9 and mult 2 at 1.1 give 1.5.
			mult = (mult1 * (try2Val - goal) + (mult2 * (goal - try1Val))) / (try2Val - try1Val);
			tryVal = calcDelayOneTurnMultTry(first, mult, increasedUp);
			double diff = tryVal - goal;
			if (diff < 0) {
				diff = -diff;
			}
			if (diff / goal < Q.gs.mBalanceCloseEnough) {
				return calcDelayOneTurnMultDo(first, mult, increasedUp);
			}
			// Stops when the bracket has shrunk below mBalanceMultsTooClose of its upper end, and
			// returns the last try.
			if ((mult2 - mult1) / mult2 < Q.gs.mBalanceMultsTooClose) {
				System.out.println("calcDelayOneTurnMult couldn't get close enough: " + diff / goal);
				return calcDelayOneTurnMultDo(first, mult, increasedUp);
			}
			if (tryVal < goal) {
				try1Val = tryVal;
				mult1 = mult;
			}
			else {
				try2Val = tryVal;
				mult2 = mult;
			}
		}
	}
	/**
	 * Applies the chosen multiplier to the starting value and returns the discount itself.
	 */
	public static double calcDelayOneTurnMultDo(double first, double mult, boolean increasing) {
		double first2 = first;
		if (increasing) {
			first2 *= mult;
		}
		else {
			first2 /= mult;
		}
		return first2;
	}
	/**
	 * Returns the result for the tried discount divided by that discount.
	 */
	public static double calcDelayOneTurnMultTry(double first, double mult, boolean increasing) {
		double first2 = first;
		if (increasing) {
			first2 *= mult;
		}
		else {
			first2 /= mult;
		}
		double ret = calcDelayOneTurnMultTryActual(first2);
		return ret / first2;
	}
	/**
	 * For each faction the discount is tested as 1 / (1 + damage). Damage is the other side's
	 * active over def-pass value, discounted over the other side's time to death and converted by
	 * mFriendToEnemyHP, and the two results are averaged. Example: ratio 0.5, discount factor 0.8
	 * and factor 1 give 1 / 1.4, about 0.71.
	 */
	public static double calcDelayOneTurnMultTryActual(double delayMultOneTurnTry) {
		double active;
		double damageMult;
		double totalDamage;
		double actual;
		int faction = 0;
		int other = 1 - faction;
		double defenseDamageMult;
		double mult1;
		double mult2;
		active = normalActiveValue(other);
		damageMult = 1.0 / Q.gm.mNormalDefPassValue[other];
		totalDamage = damageMult * active;
		actual = totalDamage * Math.pow(delayMultOneTurnTry, normalTimeToDeath(other));

		defenseDamageMult = mFriendToEnemyHP[faction];
		totalDamage = 1 + actual * defenseDamageMult;
		mult1 = 1 / totalDamage;
		// The same steps repeat with the factions swapped.
		faction = 1;
		other = 1 - faction;
		active = normalActiveValue(other);
		damageMult = 1.0 / Q.gm.mNormalDefPassValue[other];
		totalDamage = damageMult * active;
		actual = totalDamage * Math.pow(delayMultOneTurnTry, normalTimeToDeath(other));
		defenseDamageMult = mFriendToEnemyHP[faction];
		totalDamage = 1 + actual * defenseDamageMult;
		mult2 = 1 / totalDamage;
		return (mult1 + mult2) / 2;
	}
	/**
	 * Faction 0 compares normal index 2 with index 1, and faction 1 compares index 1 with index 2.
	 * With fewer than three normal entries, the indexes fall back to the factions. The result is
	 * own active over def-pass divided by the other's; 10 / 5 against 6 / 4 gives 1.33, and the
	 * two factions' results are reciprocals.
	 */
	public static double calcFriendToEnemyHP(int faction) {
		int other = 1 - faction;
		int heroOrMonster = 1;
		if (faction == 0) {
			heroOrMonster = 2;
		}
		int otherHeroOrMonster = 1;
		if (other == 0) {
			otherHeroOrMonster = 2;
		}
		if (Q.gm.mNormalActiveValuePre.length <= heroOrMonster || Q.gm.mNormalActiveValuePre.length <= otherHeroOrMonster) {
			heroOrMonster = normalIndexToFaction(heroOrMonster);
			otherHeroOrMonster = normalIndexToFaction(otherHeroOrMonster);
		}
		double defenseDamageMult = 
			Q.gm.mNormalActiveValuePre[heroOrMonster] / Q.gm.mNormalDefPassValue[heroOrMonster]
			* Q.gm.mNormalDefPassValue[otherHeroOrMonster] / Q.gm.mNormalActiveValuePre[otherHeroOrMonster];
		return defenseDamageMult;
	}
	/**
	 * Life scales with HP, so half the normal HP gives half the normal life expectancy.
	 */
	public static double getLifeExpectancyByHP(double hp, int friendFaction) {
		return normalLifeExpectancy(friendFaction) * hp / Q.gm.mNormalHP[friendFaction];
	}
	public static double normalLifeExpectancy(int friendFaction) {
		return Q.gm.mNormalLifeExpectancy[friendFaction];
	}
	/**
	 * Life expectancy times mTimeToDeathPortionOfLifeExpectancy; 10 and 0.6 give 6.
	 */
	public static double normalTimeToDeath(int friendFaction) {
		return normalLifeExpectancy(friendFaction) * Q.gm.mTimeToDeathPortionOfLifeExpectancy;
	}
	/**
	 * Distributed life is def-pass times starting units over the net damage rate: enemy offensive
	 * value times live units, minus own defensive active value times own live units. Concentrated
	 * life is half that plus half of def-pass over the same rate, and the two blend by damage
	 * concentration. Example: def-pass 100, 4 units and rate 20 give 20 and 12.5, and
	 * concentration 0.4 gives 17.
	 */
	public static double normalLifeExpectancyActual(int friendFaction) {
		int other = 1 - friendFaction;
		double life = Q.gm.mNormalDefPassValue[friendFaction];
		double distributed = 
			life * Q.gm.mNormalStartingUnits[friendFaction] / (normalOffActValue(other) * normalLiveUnits(other) - normalDefActValue(friendFaction) * normalLiveUnits(friendFaction));
		double concentrated = 
			distributed / 2 + (life / 2) / (normalOffActValue(other) * normalLiveUnits(other) - normalDefActValue(friendFaction) * normalLiveUnits(friendFaction));
		double dmg = Q.gm.mNormalDamageConcentrationTo[friendFaction];
		double distributedPortion = (1 - dmg);
		return distributed * distributedPortion + concentrated * dmg;
	}
	/**
	 * Distributed life only, with no concentration blend.
	 */
	public static double factionLifeExpectancyActual(int friendFaction) {
		int other = 1 - friendFaction;
		double life = Q.gm.mNormalDefPassValue[friendFaction];
		double distributed = 
			life * Q.gm.mNormalStartingUnits[friendFaction] / (normalOffActValue(other) * normalLiveUnits(other) - normalDefActValue(friendFaction) * normalLiveUnits(friendFaction));
		return distributed;
	}
	/**
	 * Active value reaching each unit of a faction: its own side's value used on allies, plus the
	 * other side's value not used on allies, divided by its live units.
	 */
	public static double activeValueIncoming(int affectedFaction) {
		double v = 0;
		int other = 1 - affectedFaction;
		v += (normalLiveUnits(affectedFaction) * normalActiveValue(affectedFaction)) * Q.gm.mNormalPortionUsedOnAllies[affectedFaction];
		v += (normalLiveUnits(other) * normalActiveValue(other)) * (1 - Q.gm.mNormalPortionUsedOnAllies[other]);
		v /= normalLiveUnits(affectedFaction);
		return v;
	}
	/**
	 * Starting units times the live-units factor, with a separate factor when delayed deploy is
	 * on.
	 */
	public static double normalLiveUnits(int friendFaction) {
		if (Q.gm.mDelayedDeployOn) {
			return Q.gm.mNormalStartingUnits[friendFaction] * Q.gm.mDelayedDeployLiveUnitsMult[friendFaction];
		}
		else {
			return Q.gm.mNormalStartingUnits[friendFaction] * Q.gm.mLiveUnitsMult[friendFaction];
		}
	}
	/**
	 * Player-side normals are scaled by mNormalPlayerSkillMult, as calcMonsterValue does for
	 * faction 0.
	 */
	public static double normalActiveValue(int faction) {
		double a = Q.gm.mNormalActiveValuePre[faction];
		if (faction == 0) {
			a *= Q.gm.mNormalPlayerSkillMult;
		}
		return a;
	}
	public static double normalOffActValue(int faction) {
		double a = Q.gm.mNormalOffActValuePre[faction];
		if (faction == 0) {
			a *= Q.gm.mNormalPlayerSkillMult;
		}
		return a;
	}
	public static double normalDefActValue(int faction) {
		double a = Q.gm.mNormalDefActValuePre[faction];
		if (faction == 0) {
			a *= Q.gm.mNormalPlayerSkillMult;
		}
		return a;
	}
	/**
	 * Formats the relative softness to hundredths and, when print is set, adds the label of the
	 * first threshold not exceeded. NaN or infinite gives N/A, and zero gets an N/A tag. With
	 * thresholds 0.5, 1 and 2, a value of 1.5 picks label index 2, so the labels need one more
	 * entry than the thresholds.
	 */
	public static String getSoftnessDescription(double def, double active, int faction, double defenseQuality, boolean print) {
		double mult = getRelSoftness(def, active, faction, defenseQuality);
		String add = "" + Q.toHundredths(mult);
		if (Double.isNaN(mult) || Double.isInfinite(mult)) {
			return "N/A";
		}
		if (mult == 0) {
			if (print){
				add += " (N/A)";
			}
			return add;
		}
		// Counts the thresholds exceeded from the start and stops at the first one that is not.
		int softIndex = 0;
		for (int i = 0; i < Q.gm.mSoftnessDescriptionAmounts.length; i++) {
			if (mult > Q.gm.mSoftnessDescriptionAmounts[i]) {
				softIndex++;
			}
			else {
				break;
			}
		}
		if (print) {
			add += " (" + Q.gm.mSoftnessDescriptionStrings[softIndex] + ")";
		}
		return add;
	}
	public static double getRelSoftness(double def, double active, int faction, double defenseQuality) {
		double mult = getBaseRelSoftness(def, active, faction);
		
		// How far the def-pass per active ratio sits from the faction normal times the defense
		// quality; 2 means double.
		double passDefenseMult = (def / active) / (Q.gm.mNormalDefPassValue[faction] * defenseQuality);
		mult *= calcDefPassSoftnessAdjust(passDefenseMult, faction);
		return mult;
	}
	/**
	 * Squared active over def, relative to the faction's normal active over def-pass; a def of 0
	 * returns 1. Example: active 10 and def 50 give 2, and a normal of 20 / 10 makes the result 1.
	 */
	public static double getBaseRelSoftness(double def, double active, int faction) {
		
		if (def == 0) {
			return 1;
		}
		double softness = active * active / def;
		double normalSoftness = normalActiveValue(faction) / Q.gm.mNormalDefPassValue[faction];
		double mult = softness / normalSoftness;
		return mult;
	}
	/**
	 * Raises the faction's base to log2 of defMult: 2 gives the base, 4 gives its square, and 1
	 * gives 1.
	 */
	public static double calcDefPassSoftnessAdjust(double defMult, int targetFaction) {
		double exp = Math.log(defMult) / Math.log(2);
		return Math.pow(mDoubleDefPassSoftnessAdjust[targetFaction], exp);
	}
	/**
	 * Def-pass divided by the concentrated damage rate: live enemy units times their offensive
	 * value times concentration, minus own defensive active value.
	 */
	public static double calcConcentratedTimeToDeath(int targetFaction) {
		double timeToDeath;
		double dmgMgt;
		int team;
		team = 1 - targetFaction;
		dmgMgt = normalLiveUnits(team) * normalOffActValue(team) * Q.gm.mNormalDamageConcentrationTo[targetFaction];
		dmgMgt -= normalDefActValue(targetFaction);
		timeToDeath = Q.gm.mNormalDefPassValue[targetFaction] / dmgMgt;
		return timeToDeath;
	}
	/**
	 * Delay average over the concentrated time to death, relative to the mean of the averages over
	 * half that time and the full time.
	 */
	public static double calcDoubleDefPassSoftnessAdjust(int targetFaction) {
		double timeToDeath = calcConcentratedTimeToDeath(targetFaction);
		double ret = delayMultOverTime(timeToDeath, targetFaction);
		ret /= ((delayMultOverTime(timeToDeath / 2, targetFaction) / 2) + (delayMultOverTime(timeToDeath, targetFaction) / 2));
		return ret;
	}
	/**
	 * Mixes normal and boss monster weights into one frequency per monster type. The boss share
	 * per battle is 1 / mQuestsPerBossBattle. Normal monster counts come from the initial adjusted
	 * value over the mean normal value, with boss battles filling what the boss leaves, and the
	 * result is scaled to total 1.
	 */
	public static double[] getMonsterTypeFrequencies() {
		HeroParty.getMonsterCatWeights(536870911);
		int monsterCount = Q.gm.mMonsterTypes.size();
		double[] normalWeights = HeroParty.getMonsterTypeWeights(null, true, 536870911);
		Main.reduceWeightTotalToOne(normalWeights);
		double bossPerBattle = 1.0 / Q.gm.mQuestsPerBossBattle;
		double battlePerBattle = (1 - bossPerBattle);
		bossPerBattle /= (bossPerBattle + battlePerBattle);
		double[] bossWeights = HeroParty.getBossMonsterTypeWeights(536870911);
		Main.reduceWeightTotalToOne(bossWeights);
		MonsterType m;
		double normalValue = 0;
		// Mean adjusted value of one normal-weighted monster.
		for (int i = 0; i < monsterCount; i++) {
			m = Q.gm.mMonsterTypes.get(i);
			normalValue += normalWeights[i] * m.mAdjustedValue;
		}
		double bossValue = 0;
		for (int i = 0; i < monsterCount; i++) {
			m = Q.gm.mMonsterTypes.get(i);
			bossValue += bossWeights[i] * m.mAdjustedValue;
		}
		// Example: initial value 100, boss value 40 and normal value 20 give 3 normal monsters in
		// a boss battle and 5 otherwise.
		double bossLeveledNormalCount = (Q.gm.getInitialAdjustedValue() - bossValue) / normalValue;
		double normalLeveledNormalCount = Q.gm.getInitialAdjustedValue() / normalValue;
		// Equals 1 minus the boss share, so 0.25 gives 0.75.
		double normalPerBattle = (1 / bossPerBattle - 1) * bossPerBattle;
		double normalMonsters = normalLeveledNormalCount * normalPerBattle + bossLeveledNormalCount * bossPerBattle;
		double bossMonsters = bossPerBattle;
		double[]weights = new double[monsterCount];
		for (int i = 0; i < monsterCount; i++) {
			m = Q.gm.mMonsterTypes.get(i);
			weights[i] = normalWeights[i] * normalMonsters;
			weights[i] += bossWeights[i] * bossMonsters;
		}
		Main.reduceWeightTotalToOne(weights);
		return weights;
	}
	public static void calcEnemyNormals() {
		// Enemy normals at index 1, weighted by the computed monster frequencies.
		calcMonsterNormals(1, getMonsterTypeFrequencies(), Q.gm.getInitialAdjustedValue());
	}

  /**
   * Summoning normals come first because they set mTotalPlayerMonstersSummoned, hero normals come
   * next, and then index 0 blends the hero and summon entries by their counts. Resource entries
   * are also weighted by the portion using the resource and divided by the blended portion, which
   * gives per-user averages.
   */
  public static void calcPlayerNormals ()
  {
    int i;

    calcPlayerSummoningNormals();
    calcPlayerHeroNormals();

    // Index 0 gets fresh rows on each call before blending.
    mTNormalElementUsage[0] = new double[5][Q.gm.mElementNames.size()];
    mTNormalStartResources[0] = new double [Q.gm.mResourceDefs.size()];
    mTNormalTotalResources[0] = new double [Q.gm.mResourceDefs.size()];
    mTNormalResourcesOTP[0] = new double [Q.gm.mResourceDefs.size()];
    mTPortionUsesResource[0] = new double [Q.gm.mResourceDefs.size()];
    mTNormalResourceValues[0] = new double [Q.gm.mResourceDefs.size()];

    double qty2, qty3, total;

    // weight heroes and summoned monsters by their share of the party
    qty2 = Q.gm.getFinalHeroesPerParty();
    qty3 = mTotalPlayerMonstersSummoned;
    // Example: 4 heroes and 1 summoned monster give weights 0.8 and 0.2.
    total = qty2 + qty3;
    qty2 /= total;
    qty3 /= total;

    mTNormalDefPassValue[0] = (mTNormalDefPassValue[2] * qty2) + (mTNormalDefPassValue[3] * qty3);
    mTNormalActiveValue[0] = (mTNormalActiveValue[2] * qty2) + (mTNormalActiveValue[3] * qty3);
    mTNormalOffActValue[0] = (mTNormalOffActValue[2] * qty2) + (mTNormalOffActValue[3] * qty3);
    mTNormalDefActValue[0] = (mTNormalDefActValue[2] * qty2) + (mTNormalDefActValue[3] * qty3);

    mTNormalActionPortion[0] = (mTNormalActionPortion[2] * qty2) + (mTNormalActionPortion[3] * qty3);

    mTNormalHealPortion[0] = (mTNormalHealPortion[2] * qty2) + (mTNormalHealPortion[3] * qty3);
    mTNormalDamagePortion[0] = (mTNormalDamagePortion[2] * qty2) + (mTNormalDamagePortion[3] * qty3);
    mTNormalPortionUsedOnAllies[0] = (mTNormalPortionUsedOnAllies[2] * qty2) + (mTNormalPortionUsedOnAllies[3] * qty3);
    mTNormalDamagingEffectsPerSec[0] = (mTNormalDamagingEffectsPerSec[2] * qty2) + (mTNormalDamagingEffectsPerSec[3] * qty3);
    mTNormalDamageAmount[0] = (mTNormalDamageAmount[2] * qty2) + (mTNormalDamageAmount[3] * qty3);
    mTNormalHealAmount[0] = (mTNormalHealAmount[2] * qty2) + (mTNormalHealAmount[3] * qty3);

    int j;
    for (i=0; i<Q.gm.mElementNames.size(); i++)
      for (j=0; j<5; j++)
        mTNormalElementUsage[0][j][i] = (mTNormalElementUsage[2][j][i] * qty2) + (mTNormalElementUsage[3][j][i] * qty3);

    mTNormalHP[0] = (mTNormalHP[2] * qty2) + (mTNormalHP[3] * qty3);
    mTNormalMoveSpeed[0] = (mTNormalMoveSpeed[2] * qty2) + (mTNormalMoveSpeed[3] * qty3);

    for (i=0; i<Q.gm.mResourceDefs.size(); i++)
      mTPortionUsesResource[0][i] = (mTPortionUsesResource[2][i] * qty2) + (mTPortionUsesResource[3][i] * qty3);

    // Multiplying by the portion before dividing by the blended portion weights each side by how
    // many of its units use the resource.
    for (i=0; i<Q.gm.mResourceDefs.size(); i++)
      mTNormalStartResources[0][i] = ((mTNormalStartResources[2][i] * mTPortionUsesResource[2][i] * qty2) + (mTNormalStartResources[3][i] * mTPortionUsesResource[3][i] * qty3))
        / mTPortionUsesResource[0][i];

    for (i=0; i<Q.gm.mResourceDefs.size(); i++)
      mTNormalTotalResources[0][i] = ((mTNormalTotalResources[2][i] * mTPortionUsesResource[2][i] * qty2) + (mTNormalTotalResources[3][i] * mTPortionUsesResource[3][i] * qty3))
        / mTPortionUsesResource[0][i];

    for (i=0; i<Q.gm.mResourceDefs.size(); i++)
      mTNormalResourcesOTP[0][i] = ((mTNormalResourcesOTP[2][i] * mTPortionUsesResource[2][i] * qty2) + (mTNormalResourcesOTP[3][i] * mTPortionUsesResource[3][i] * qty3))
        / mTPortionUsesResource[0][i];

    for (i=0; i<Q.gm.mResourceDefs.size(); i++)
    {
      mTNormalResourceValues[0][i] = (mTNormalResourceValues[2][i] * qty2) + (mTNormalResourceValues[3][i] * qty3);
      mTNormalResourceValues[0][i] /= mTPortionUsesResource[0][i];
    }

    // Starting units add up instead of blending.
    mTNormalStartingUnits[0] = mTNormalStartingUnits[2] + mTNormalStartingUnits[3];

  }

  /**
   * Rebuilds hero normals at index 2 from mLastTempList after refreshing the hero configuration.
   * It sums passive values plus usage-weighted ability values and normalizes portions and amounts
   * as in calcHeroTempValue. The heal amount is stored negated, and each resource's value is
   * priced by a one-unit probe.
   */
  public static void calcPlayerHeroNormals ()
  {
    // Refreshes mLastTempList, building the average temps first when nothing exists yet.
    if (mLastTempList == null)
      findHeroNormalConfig(false);
    else
      calcHeroTempValue(mAverageTemps, mAverageTempMults, true, false, -1, null);

    int faction = normalIndexToFaction(2);
    Vector<AverageTemp> normalTemps = mLastTempList;

    AverageTemp mainabilityT = null;
    int i, j;
    double totalTaskPortion = 0.0, totalPortionToScale = 0.0;
    double totalActionPortion = 0.0;

    // Index 2 is reset before summing, so repeated calls do not add up.
    mTNormalDefPassValue[2] = 0;
    mTNormalActiveValue[2] = 0;
    mTNormalOffActValue[2] = 0;
    mTNormalDefActValue[2] = 0;

    mTNormalActionPortion[2] = 0;

    mTNormalHealPortion[2] = 0;
    mTNormalDamagePortion[2] = 0;
    mTNormalPortionUsedOnAllies[2] = 0;
    mTNormalDamagingEffectsPerSec[2] = 0;
    mTNormalDamageAmount[2] = 0;
    mTNormalHealAmount[2] = 0;

    mTNormalElementUsage[2] = new double[5][Q.gm.mElementNames.size()];

    mTNormalHP[2] = 0;
    mTNormalMoveSpeed[2] = 0;

    mTNormalStartResources[2] = new double [Q.gm.mResourceDefs.size()];
    mTNormalTotalResources[2] = new double [Q.gm.mResourceDefs.size()];
    mTNormalResourcesOTP[2] = new double [Q.gm.mResourceDefs.size()];
    mTPortionUsesResource[2] = new double [Q.gm.mResourceDefs.size()];

    mTNormalStartingUnits[2] = 0;
    mTNormalResourceValues[2] = new double [Q.gm.mResourceDefs.size()];

    // Sums over every temp in the last list, including ones that got no usage; those add only
    // their passive values.
    for (AverageTemp t : normalTemps)
    {
      mTNormalDefPassValue[2] += t.mPassivesValue[2];
      mTNormalActiveValue[2] += t.mPassivesValue[3];
      mTNormalActiveValue[2] += t.mAbilityValue[6] * t.mAbilityUsage;
      mTNormalOffActValue[2] += t.mPassivesValue[4];
      mTNormalOffActValue[2] += t.mAbilityValue[4] * t.mAbilityUsage;
      mTNormalDefActValue[2] += t.mPassivesValue[5];
      mTNormalDefActValue[2] += t.mAbilityValue[5] * t.mAbilityUsage;

      totalPortionToScale = t.mAbilityValue[6] * t.mAbilityUsage;
      mTNormalHealPortion[2] += t.mAbilityValue[15] * totalPortionToScale;
      mTNormalHealAmount[2] += t.mAbilityValue[21] * t.mAbilityValue[15] * totalPortionToScale;

      mTNormalDamagePortion[2] += t.mAbilityValue[16] * totalPortionToScale;
      mTNormalDamageAmount[2] += t.mAbilityValue[20] * t.mAbilityValue[16] * totalPortionToScale;

      mTNormalPortionUsedOnAllies[2] += t.mAbilityValue[17] * totalPortionToScale;
      mTNormalDamagingEffectsPerSec[2] += t.mAbilityValue[19] * t.mAbilityUsage;
      totalTaskPortion += totalPortionToScale;

      for (j=0; j<Q.gm.mElementNames.size(); j++)
      {
        for (i=0; i<5; i++)
          if (i != 4)
            mTNormalElementUsage[2][i][j] += t.mElementUsage[i][j] * totalPortionToScale;
        mTNormalElementUsage[2][4][j] += t.mElementUsage[4][j] * t.mAbilityUsage;
      }

      for (i=0; i<mTNormalStartResources[2].length; i++)
      {
        mTNormalStartResources[2][i] += t.mPassivesStartResources[i];
        mTNormalTotalResources[2][i] += t.mPassivesTotalResources[i];
        mTNormalResourcesOTP[2][i] += t.mPassivesResourcesOTP[i] * t.mPassivesTotalResources[i];
      }
      mTNormalHP[2] += t.mPassivesStartHP;
      mTNormalMoveSpeed[2] += t.mPassivesMoveSpeed;

      totalActionPortion += t.mAbilityValue[6] * t.mAbilityUsage;
      // Keeps the used temp with the smallest pre-cost value, whose share of the total becomes the
      // action portion.
      if ((t.mAbilityUsage > 0.0) && ((mainabilityT == null) || (t.mAbilityValue[6] < mainabilityT.mAbilityValue[6])))
        mainabilityT = t;
    }

    if (mTNormalHealPortion[2] != 0.0)
      mTNormalHealAmount[2] /= mTNormalHealPortion[2];
    // Negated after averaging.
    mTNormalHealAmount[2] = -mTNormalHealAmount[2];
    if (mTNormalDamagePortion[2] != 0.0)
      mTNormalDamageAmount[2] /= mTNormalDamagePortion[2];

    if (totalTaskPortion != 0.0)
    {
      mTNormalHealPortion[2] /= totalTaskPortion;
      mTNormalDamagePortion[2] /= totalTaskPortion;
      mTNormalPortionUsedOnAllies[2] /= totalTaskPortion;

      for (j=0; j<Q.gm.mElementNames.size(); j++)
        for (i=0; i<5; i++)
          if (i != 4)
            mTNormalElementUsage[2][i][j] /= totalTaskPortion;
    }

    for (i=0; i<mTNormalResourcesOTP[2].length; i++)
      if (mTNormalTotalResources[2][i] != 0.0)
        mTNormalResourcesOTP[2][i] /= mTNormalTotalResources[2][i];

    if (totalActionPortion != 0.0)
      mTNormalActionPortion[2] = mainabilityT.mAbilityValue[6] / totalActionPortion;

    // Example: 4 heroes, life 10 and battle time 40 give 1.
    mTNormalStartingUnits[2] = (Q.gm.mMaxHeroesInBattle * normalLifeExpectancy(0)) / Q.gm.mNormalBattleTimeExpectancy;

    // A resource counts as used by every hero once its total is positive.
    for (i=0; i<mTPortionUsesResource[2].length; i++)
      if (mTNormalTotalResources[2][i] > 0.0)
        mTPortionUsesResource[2][i] = 1.0;

    mTNormalResourceValues[2] = new double [Q.gm.mResourceDefs.size()];
    double tNoMats[];
    double tMats[];

    // value of each resource: hero value gained with the resource minus value without it
    for (i=0; i<Q.gm.mResourceDefs.size(); i++)
    {
      // Both calls use defPassToActiveValue true and reset mLastTempList, which is left at the
      // probed list after the loop.
      tNoMats = calcHeroTempValue(mAverageTemps, mAverageTempMults, true, true, -1, null);
      tMats = calcHeroTempValue(mAverageTemps, mAverageTempMults, true, true, i, null);
      double r = tMats[0] - tNoMats[0];
      r *= normalLifeExpectancy(faction);
      mTNormalResourceValues[2][i] = r;
    }

  }


  public static void calcPlayerSummoningNormals ()
  {
    BuyableT bb;

    // gather buyable commonnesses, grouped by consumed resource
    double buyableCommons[][] = new double[Q.gm.mBuyableTypes.size()][], newCommons[];
    double weightSum, w, w2;

    Vector<BuyableT> buyablesTByResource[];
    Vector<Double> buyablesTCommonsByResource[];

    buyablesTByResource = new Vector[Q.gm.mResourceDefs.size()+1]; // total resources
    buyablesTCommonsByResource = new Vector[Q.gm.mResourceDefs.size()+1];
    int i, j;
    for (i=0; i<Q.gm.mResourceDefs.size()+1; i++)
    {
      buyablesTByResource[i] = new Vector<BuyableT>();
      buyablesTCommonsByResource[i] = new Vector<Double>();
    }

    for (BuyableType bType : Q.gm.mBuyableTypes)
    {
      buyableCommons[bType.mIndex] = new double[bType.mBuyablesT.size()];

      if (bType.mBuyablesByHeroClass)
        for (HeroClass hClass : Q.gm.mHeroClasses)
        {
          weightSum = 0.0;
          for (BuyableT bt : bType.mBuyablesT)
          {
            if ((bt.mHeroClass == hClass) || (bt.mHeroClass == null))
            {
              buyableCommons[bType.mIndex][bt.mIndex] = bt.mCommonness;
              weightSum += bt.mCommonness;
            }
          }

          for (BuyableT bt : bType.mBuyablesT)
          {
            if (((bt.mHeroClass == hClass) || (bt.mHeroClass == null)) && (weightSum != 0.0))
            {
              buyableCommons[bType.mIndex][bt.mIndex] /= weightSum * Q.gm.mHeroClasses.size();
              buyableCommons[bType.mIndex][bt.mIndex] *= bType.mSlotsPerHero;

              j = bt.getPrimaryResourceConsumedIndex();
              if (j == -1) // total resource count
                j = Q.gm.mResourceDefs.size();

              buyablesTByResource[j].add(bt);
              buyablesTCommonsByResource[j].add(buyableCommons[bType.mIndex][bt.mIndex]);
            }
          }
        }
      else
      {
        weightSum = 0.0;
        for (BuyableT bt : bType.mBuyablesT)
        {
          buyableCommons[bType.mIndex][bt.mIndex] = bt.mCommonness;
          weightSum += bt.mCommonness;
        }

        for (BuyableT bt : bType.mBuyablesT)
        {
          buyableCommons[bType.mIndex][bt.mIndex] /= weightSum;
          buyableCommons[bType.mIndex][bt.mIndex] *= bType.mSlotsPerHero;

          j = bt.getPrimaryResourceConsumedIndex();
          if (j == -1)
            j = Q.gm.mResourceDefs.size();

          buyablesTByResource[j].add(bt);
          buyablesTCommonsByResource[j].add(buyableCommons[bType.mIndex][bt.mIndex]);
        }
      }
    }

    // use commonnesses to figure out new commonnesses
    double newBuyableCommons[][] = new double[Q.gm.mBuyableTypes.size()][];
    double newBuyableNumberSummoned[][] = new double[Q.gm.mBuyableTypes.size()][];

    for (BuyableType bType : Q.gm.mBuyableTypes)
    {
      newBuyableCommons[bType.mIndex] = new double[bType.mBuyablesT.size()];
      newBuyableNumberSummoned[bType.mIndex] = new double[bType.mBuyablesT.size()];
    }

    int k;
    for (j=0; j<Q.gm.mResourceDefs.size()+1; j++)
    {
      newCommons = new double[buyablesTCommonsByResource[j].size()];
      for (i=0; i<newCommons.length; i++)
        newCommons[i] = buyablesTCommonsByResource[j].get(i);

      Main.reduceWeightTotalToOne(newCommons);

      for (k=0; k<newCommons.length; k++)
      {
        bb = buyablesTByResource[j].get(k);
        newBuyableCommons[bb.mBuyableType.mIndex][bb.mIndex] = newCommons[k];

        if ((bb.mAbilityT != null) && (bb.mAbilityT.mSummonEffectT != null))
        {
          // get number summoned
          w = 0.0;
          if (j == Q.gm.mResourceDefs.size()) // total
            w = normalLifeExpectancy(0) * bb.mAbilityT.getValuerValue(0)[9];
          else
          {
            w2 = bb.mAbilityT.mFloats[7 + j]; // resource costs
            if (w2 != 0) // don't divide by zero
              w = Q.gm.mNormalTotalResources[getNormalIndex(2)][j] / w2;
          }
          newBuyableNumberSummoned[bb.mBuyableType.mIndex][bb.mIndex] = w * Q.gm.getFinalHeroesPerParty() * bb.mAbilityT.mSummonEffectT.mSummonUnitCount;
        }
      }
    }

    // now calc summoned monster values

    double summonedMonsters[] = new double[Q.gm.mMonsterTypes.size()];
    mTotalPlayerMonstersSummoned = 0.0;
    MonsterType mot;

    for (BuyableType bType : Q.gm.mBuyableTypes)
      for (BuyableT bt : bType.mBuyablesT)
      {
        if ((bt.mAbilityT != null) && (bt.mAbilityT.mSummonEffectT != null))
        {
          mot = bt.mAbilityT.mSummonEffectT.mSummonedMonsterType;
          // quantity of monster summoned * rate monster summoned
          w = newBuyableCommons[bType.mIndex][bt.mIndex] * newBuyableNumberSummoned[bType.mIndex][bt.mIndex];
          summonedMonsters[mot.mIndex] += w;
          mTotalPlayerMonstersSummoned += w;
        }
      }

    calcMonsterNormals(3, summonedMonsters, 0.0);
    mTNormalStartingUnits[3] = (mTotalPlayerMonstersSummoned * normalLifeExpectancy(0) * mTNormalDefPassValue[3]) / Q.gm.mNormalDefPassValue[0] / Q.gm.mNormalBattleTimeExpectancy;

  }

	public static void calcMonsterNormals(int normalIndex, double[] monsterCommonnesses, double initialAdjustedValue) {

		mTNormalDefPassValue[normalIndex] = 0.0;
		mTNormalActiveValue[normalIndex] = 0.0;
		mTNormalOffActValue[normalIndex] = 0.0;
		mTNormalDefActValue[normalIndex] = 0.0;
		mTNormalActionPortion[normalIndex] = 0.0;
		mTNormalHealPortion[normalIndex] = 0.0;
		mTNormalDamagePortion[normalIndex] = 0.0;
		mTNormalPortionUsedOnAllies[normalIndex] = 0.0;
		mTNormalDamagingEffectsPerSec[normalIndex] = 0.0;
		mTNormalDamageAmount[normalIndex] = 0.0;
		mTNormalHealAmount[normalIndex] = 0.0;
		mTNormalElementUsage[normalIndex] = new double[5][Q.gm.mElementNames.size()];
		mTNormalHP[normalIndex] = 0.0;
		mTNormalMoveSpeed[normalIndex] = 0.0;
		mTNormalStartResources[normalIndex] = new double[Q.gm.mResourceDefs.size()];
		mTNormalTotalResources[normalIndex] = new double[Q.gm.mResourceDefs.size()];
		mTNormalResourcesOTP[normalIndex] = new double[Q.gm.mResourceDefs.size()];
		mTPortionUsesResource[normalIndex] = new double[Q.gm.mResourceDefs.size()];
		mTNormalStartingUnits[normalIndex] = 0.0;
		mTNormalResourceValues[normalIndex] = new double[Q.gm.mResourceDefs.size()];

		int faction = normalIndexToFaction(normalIndex);
		double totalCommonness = 0.0;
		double totalWeightedByValue = 0.0;
		double damageAmountTotalCommonness = 0.0;
		double healAmountTotalCommonness = 0.0;
		double averageAdjustedValue = 0.0;

		for (int index = 0; index < Q.gm.mMonsterTypes.size(); index++) {
			MonsterType monster = Q.gm.mMonsterTypes.get(index);
			updateMonsterResourceValues(monster, faction);
			double[] value = calcMonsterValue(monster, faction, false, true, false);
			double commonness = monsterCommonnesses[index];
			double weightedByValue = commonness * Math.sqrt(monster.mFloats[0]);

			mTNormalDefPassValue[normalIndex] += value[2] * commonness;
			mTNormalActiveValue[normalIndex] += value[3] * commonness;
			mTNormalOffActValue[normalIndex] += value[4] * commonness;
			mTNormalDefActValue[normalIndex] += value[5] * commonness;

			mTNormalActionPortion[normalIndex] += value[14] * weightedByValue;
			mTNormalHealPortion[normalIndex] += value[15] * weightedByValue;
			mTNormalDamagePortion[normalIndex] += value[16] * weightedByValue;
			mTNormalPortionUsedOnAllies[normalIndex] += value[17] * weightedByValue;
			mTNormalDamagingEffectsPerSec[normalIndex] += value[19] * weightedByValue;
			// amounts are weighted by the damage / heal portion as well
			mTNormalDamageAmount[normalIndex] += value[20] * weightedByValue * value[16];
			damageAmountTotalCommonness += weightedByValue * value[16];
			mTNormalHealAmount[normalIndex] += value[21] * weightedByValue * value[15];
			healAmountTotalCommonness += weightedByValue * value[15];
			for (int index2 = 0; index2 < Q.gm.mElementNames.size(); index2++) {
				for (int index3 = 0; index3 < 5; index3++) {
					mTNormalElementUsage[normalIndex][index3][index2] += monster.mElementUsage[index3][index2] * weightedByValue;
				}
			}

			mTNormalHP[normalIndex] += monster.mStartHP * commonness;
			mTNormalMoveSpeed[normalIndex] += monster.mMoveSpeed * commonness;

			for (int index2 = 0; index2 < Q.gm.mResourceDefs.size(); index2++) {
				mTNormalStartResources[normalIndex][index2] += monster.mStartResources[index2] * commonness;
				mTNormalTotalResources[normalIndex][index2] += monster.mTotalResources[index2] * commonness;
				mTNormalResourcesOTP[normalIndex][index2] += monster.mResourcesOTP[index2] * monster.mTotalResources[index2] * commonness;
				if (monster.mTotalResources[index2] > 0.0) {
					mTPortionUsesResource[normalIndex][index2] += commonness;
				}
				mTNormalResourceValues[normalIndex][index2] += monster.mResourceValues[index2] * commonness;
			}

			averageAdjustedValue += commonness * monster.mAdjustedValue;

			totalCommonness += commonness;
			totalWeightedByValue += weightedByValue;
		}

		mTNormalDefPassValue[normalIndex] /= totalCommonness;
		mTNormalActiveValue[normalIndex] /= totalCommonness;
		mTNormalOffActValue[normalIndex] /= totalCommonness;
		mTNormalDefActValue[normalIndex] /= totalCommonness;

		mTNormalActionPortion[normalIndex] /= totalWeightedByValue;
		mTNormalHealPortion[normalIndex] /= totalWeightedByValue;
		mTNormalDamagePortion[normalIndex] /= totalWeightedByValue;
		mTNormalPortionUsedOnAllies[normalIndex] /= totalWeightedByValue;
		mTNormalDamagingEffectsPerSec[normalIndex] /= totalWeightedByValue;
		if (damageAmountTotalCommonness != 0.0) {
			mTNormalDamageAmount[normalIndex] /= damageAmountTotalCommonness;
		}
		if (healAmountTotalCommonness != 0.0) {
			mTNormalHealAmount[normalIndex] /= healAmountTotalCommonness;
		}
		mTNormalHealAmount[normalIndex] = -mTNormalHealAmount[normalIndex];

		for (int index2 = 0; index2 < Q.gm.mElementNames.size(); index2++) {
			for (int index3 = 0; index3 < 5; index3++) {
				mTNormalElementUsage[normalIndex][index3][index2] /= totalWeightedByValue;
			}
		}

		mTNormalHP[normalIndex] /= totalCommonness;
		mTNormalMoveSpeed[normalIndex] /= totalCommonness;
		for (int index2 = 0; index2 < Q.gm.mResourceDefs.size(); index2++) {
			mTNormalStartResources[normalIndex][index2] /= totalCommonness;
			if (mTNormalTotalResources[normalIndex][index2] != 0.0) {
				mTNormalResourcesOTP[normalIndex][index2] /= mTNormalTotalResources[normalIndex][index2];
			}
			mTNormalTotalResources[normalIndex][index2] /= totalCommonness;
			mTPortionUsesResource[normalIndex][index2] /= totalCommonness;
			mTNormalResourceValues[normalIndex][index2] /= totalCommonness;
			if (mTPortionUsesResource[normalIndex][index2] != 0) {
				mTNormalTotalResources[normalIndex][index2] /= mTPortionUsesResource[normalIndex][index2];
				mTNormalStartResources[normalIndex][index2] /= mTPortionUsesResource[normalIndex][index2];
				mTNormalResourceValues[normalIndex][index2] /= mTPortionUsesResource[normalIndex][index2];
			}
		}

		averageAdjustedValue /= totalCommonness;
		mTNormalStartingUnits[normalIndex] = initialAdjustedValue / averageAdjustedValue;
	}

	public static int normalIndexToFaction(int normalIndex) {

		int faction = normalIndex;
		switch (normalIndex) {
		case 0:
		case 2:
		case 3:
			faction = 0;
			break;
		default:
			faction = 1;
			break;
		}

		return faction;
	}

	public static int getNormalIndex(int inputNormalIndex) {
		int retValue = inputNormalIndex;

		if (inputNormalIndex >= Q.gm.mNormalActiveValuePre.length) {
			switch (inputNormalIndex) {
			case 2:
			case 3:
				retValue = 0;
				break;
			default:
				break;
			}
		}

		return retValue;
	}

	public static double balanceBuyableAverageTemp(BuyableType buyableType, double targetValue, double oldMult) {

		double initialValue = calcBuyableAverageTempValue(buyableType, 0, oldMult);
		double lesserMult = -1;
		double lesserValue = -1;
		double greaterMult = -1;
		double greaterValue = -1;

		if (initialValue < targetValue) {
			lesserMult = oldMult;
			lesserValue = initialValue;
		} else {
			greaterMult = oldMult;
			greaterValue = initialValue;
		}

		double attemptMult = 1.0;
		double attemptValue = 0.0;
		findLesser: {
			if (lesserMult == -1) {
				attemptMult = 0.5;
				do {
					attemptValue = calcBuyableAverageTempValue(buyableType, 0, attemptMult * oldMult);
					if (attemptValue < targetValue) {
						lesserMult = attemptMult * oldMult;
						lesserValue = attemptValue;
						break findLesser;
					}
					attemptMult *= attemptMult;
				} while (!(attemptMult < 1.0 / Q.gs.mBalanceAttemptMaxMult));
				return -5.36870911E08;
			}
		}

		findGreater: {
			if (greaterMult == -1) {
				attemptMult = 2.0;
				do {
					attemptValue = calcBuyableAverageTempValue(buyableType, 0, attemptMult * oldMult);
					if (attemptValue > targetValue) {
						greaterMult = attemptMult * oldMult;
						greaterValue = attemptValue;
						break findGreater;
					}
					attemptMult *= attemptMult;
				} while (!(attemptMult > Q.gs.mBalanceAttemptMaxMult));
				return -5.36870911E08;
			}
		}

		while (true) {
			attemptMult = (lesserMult * (greaterValue - targetValue) + greaterMult * (targetValue - lesserValue)) / (greaterValue - lesserValue);
			attemptValue = calcBuyableAverageTempValue(buyableType, 0, attemptMult);

			double valueDiff = attemptValue - targetValue;
			if (valueDiff < 0.0) {
				valueDiff = -valueDiff;
			}

			if (valueDiff / targetValue < Q.gs.mBalanceCloseEnough) {
				break;
			}

			if ((greaterMult - lesserMult) / greaterMult < Q.gs.mBalanceMultsTooClose) {
				mTempLogPS.println("        Balance couldn't get close enough: " + valueDiff / targetValue + " Buyable Type: " + buyableType.mName);
				break;
			}

			if (attemptValue < targetValue) {
				lesserValue = attemptValue;
				lesserMult = attemptMult;
			} else {
				greaterValue = attemptValue;
				greaterMult = attemptMult;
			}
		}

		return attemptMult;
	}

	public static boolean balanceMonsterType(MonsterType monsterType, double targetValue) {
		return balanceMonsterType(monsterType, targetValue, -1);
	}

	public static boolean balanceMonsterType(MonsterType monsterType, double targetValue, int balanceType) {
		final int kBalanceStart = -1;
		final int kBalanceNormal = 0;
		final int kBalanceSoftness = 1;

		if (Q.gs.mDoBalanceMonsterSoftness && (balanceType == kBalanceStart)) {
			if (monsterType.mName.equals("Vampire")) {
				int x = 15;
			}

			boolean success = true;
			success = success && balanceMonsterType(monsterType, targetValue, kBalanceSoftness);
			success = success && balanceMonsterType(monsterType, targetValue, kBalanceNormal);
			int attemptCount = 0;
			if (success == false) {
				return success;
			}

			while (Math.abs(calcGameModItemSoftness(monsterType) - monsterType.mFloats[1]) / monsterType.mFloats[1] > 0.03) {
				attemptCount++;
				if (attemptCount > 100) {
					return success;
				}

				success = success && balanceMonsterType(monsterType, targetValue, kBalanceSoftness);
				success = success && balanceMonsterType(monsterType, targetValue, kBalanceNormal);

				if (success == false) {
					return success;
				}
			}
			return success;
		}

		if (balanceType == kBalanceSoftness) {
			return balanceGameModItem(monsterType, monsterType.mFloats[1], true);
		}

		// EffectsT balancing
		boolean doValPartBalance = false;
		for (EffectT passiveT : monsterType.mPassiveEffectsT) {
			if (passiveT.mValPart != 0.0f) {
				doValPartBalance = true;
				break;
			}
		}
		if (doValPartBalance == false) {
			for (AbilityT abilityT : monsterType.mAbilitiesT) {
				if (abilityT.mValPart != 0.0f) {
					doValPartBalance = true;
					break;
				}
				for (EffectT effectT : abilityT.mEffectsT) {
					if (effectT.mValPart != 0.0f) {
						doValPartBalance = true;
						break;
					}
				}
				if (doValPartBalance == true) {
					break;
				}
			}
		}
		if (doValPartBalance == false) {
			return balanceGameModItem(monsterType, targetValue);
		}

		Vector<GameModItem.Changeable> changeables = new Vector<GameModItem.Changeable>();
		changeables.addAll(monsterType.getChangeablesForBalance());

		for (EffectT passiveT : monsterType.mPassiveEffectsT) {
			if (passiveT.mValPart != 0.0f) {

				if (passiveT.getChangeablesForBalance().size() == 0) {
					return false;
				}
				changeables.removeAll(passiveT.getChangeablesForBalance());
			}
		}
		for (AbilityT abilityT : monsterType.mAbilitiesT) {
			if (abilityT.mValPart != 0.0f) {
				if (abilityT.hasEffectWithValPart()) {
					for (EffectT effectT : abilityT.mEffectsT) {
						if (effectT.mValPart != 0.0f) {

							if (effectT.getChangeablesForBalance().size() == 0) {
								return false;
							}
							changeables.removeAll(effectT.getChangeablesForBalance());
						}
					}
				} else {

					if (abilityT.getChangeablesForBalance().size() == 0) {
						return false;
					}

					changeables.removeAll(abilityT.getChangeablesForBalance());
				}
			}
		}
		if (changeables.size() > 0) {
			return false;
		}

		Vector<GameModItem> removedAbilitiesAndEffects = new Vector<GameModItem>();
		double totalValPart = 0.0;

		Vector<EffectT> passivesT = monsterType.mPassiveEffectsT;
		for (int passiveIndex = passivesT.size() - 1; passiveIndex >= 0; passiveIndex--) {
			EffectT passiveT = passivesT.get(passiveIndex);
			if (passiveT.mValPart != 0.0f) {
				removedAbilitiesAndEffects.add(passiveT);
				monsterType.mPassiveEffectsT.remove(passiveIndex);
				totalValPart += passiveT.mValPart;
			}
		}
		double[] abilityTotalEffectValParts = new double[monsterType.mAbilitiesT.size()];
		boolean[] abilityHasValPartSplit = new boolean[monsterType.mAbilitiesT.size()];
		double[] abilityValueToSplit = new double[monsterType.mAbilitiesT.size()];
		for (int abilityIndex = monsterType.mAbilitiesT.size() - 1; abilityIndex >= 0; abilityIndex--) {
			abilityTotalEffectValParts[abilityIndex] = 0.0;
			AbilityT abilityT = monsterType.mAbilitiesT.get(abilityIndex);
			if (abilityT.mValPart != 0.0f) {
				if (abilityT.hasEffectWithValPart()) {
					for (int effectIndex = abilityT.mEffectsT.size() - 1; effectIndex >= 0; effectIndex--) {
						EffectT effectT = abilityT.mEffectsT.get(effectIndex);
						removedAbilitiesAndEffects.add(effectT);
						abilityT.mEffectsT.remove(effectIndex);
						abilityTotalEffectValParts[abilityIndex] += effectT.mValPart;
					}
					abilityHasValPartSplit[abilityIndex] = true;
				}
				removedAbilitiesAndEffects.add(abilityT);
				monsterType.mAbilitiesT.remove(abilityIndex);
				totalValPart += abilityT.mValPart;
			} else {
				if (abilityT.hasEffectWithValPart()) {
					for (int effectIndex = abilityT.mEffectsT.size() - 1; effectIndex >= 0; effectIndex--) {
						EffectT effectT = abilityT.mEffectsT.get(effectIndex);
						removedAbilitiesAndEffects.add(effectT);
						abilityT.mEffectsT.remove(effectIndex);
						totalValPart += effectT.mValPart;
					}
				}
			}
		}

		double currentValue = calcGameModItemValue(monsterType);
		double totalValueDiff = targetValue - currentValue;

		if (monsterType.mName.equals("Dark Elf Hawkeye")) {
			int x = 5;
		}

		// remember the original changeables to restore them afterwards
		Vector<GameModItem.Changeable> originalChangeables = monsterType.mChangeables;
		boolean failed = false;
		int valPartObjectCount = removedAbilitiesAndEffects.size();
		for (int index = 0; index < valPartObjectCount; index++) {
			GameModItem itemToAdd = removedAbilitiesAndEffects.get(removedAbilitiesAndEffects.size() - 1);
			removedAbilitiesAndEffects.remove(removedAbilitiesAndEffects.size() - 1);
			changeables.clear();
			boolean doBalance = true;
			AbilityT abilityToAddT = castToAbilityT(itemToAdd);
			EffectT effectToAddT = castToEffectT(itemToAdd);
			if (abilityToAddT != null) {
				monsterType.mAbilitiesT.insertElementAt(abilityToAddT, abilityToAddT.mInsideIndex);
				if (abilityHasValPartSplit[abilityToAddT.mInsideIndex]) {
					double valueWithAbility = calcGameModItemValue(monsterType);
					double abilityBaseValue = valueWithAbility - currentValue;
					abilityValueToSplit[abilityToAddT.mInsideIndex] = totalValueDiff * abilityToAddT.mValPart / totalValPart - abilityBaseValue;
					currentValue += abilityBaseValue;
					doBalance = false;
				} else {
					currentValue += (totalValueDiff * abilityToAddT.mValPart / totalValPart);

					changeables.addAll(abilityToAddT.getChangeablesForBalance());
				}
			} else {
				if (effectToAddT.mInsideMonsterType != null) {
					monsterType.mPassiveEffectsT.insertElementAt(effectToAddT, effectToAddT.mInsideIndex);
					currentValue += (totalValueDiff * effectToAddT.mValPart / totalValPart);
				} else {
					effectToAddT.mInsideAbilityT.mEffectsT.insertElementAt(effectToAddT, effectToAddT.mInsideIndex);
					if (effectToAddT.mInsideAbilityT.mValPart != 0.0f) {
						int insideAbilityIndex = effectToAddT.mInsideAbilityT.mInsideIndex;

						currentValue += (abilityValueToSplit[insideAbilityIndex] * effectToAddT.mValPart / abilityTotalEffectValParts[insideAbilityIndex]);
					} else {
						currentValue += (totalValueDiff * effectToAddT.mValPart / totalValPart);
					}
				}
				changeables.addAll(effectToAddT.getChangeablesForBalance());
			}

			if (index == valPartObjectCount - 1) {
				currentValue = targetValue;
			}

			if (doBalance) {
				monsterType.mChangeables = changeables;

				if (changeables.size() > 0) {
					boolean success = balanceGameModItem(monsterType, currentValue);
					if (success == false) {
						failed = true;
						break;
					}
				}
			}
		}

		while (removedAbilitiesAndEffects.size() > 0) {
			GameModItem itemToAdd = removedAbilitiesAndEffects.get(removedAbilitiesAndEffects.size() - 1);
			removedAbilitiesAndEffects.remove(removedAbilitiesAndEffects.size() - 1);
			AbilityT abilityToAddT = castToAbilityT(itemToAdd);
			EffectT effectToAddT = castToEffectT(itemToAdd);
			if (abilityToAddT != null) {
				monsterType.mAbilitiesT.insertElementAt(abilityToAddT, abilityToAddT.mInsideIndex);
			} else {
				if (effectToAddT.mInsideMonsterType != null) {
					monsterType.mPassiveEffectsT.insertElementAt(effectToAddT, effectToAddT.mInsideIndex);
				} else {
					effectToAddT.mInsideAbilityT.mEffectsT.insertElementAt(effectToAddT, effectToAddT.mInsideIndex);
				}
			}
		}

		monsterType.mChangeables = originalChangeables;

		return !failed;
	}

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

				if (abilityExistsAndHasValPart)
				{
					double valueWithNothingOn = calcGameModItemValue(buyableT);
					double baseValue = valueWithNothingOn - currValue;
					abilityValueToSplit = desiredValueDif * buyableT.mAbilityT.mValPart / valPartTotal - baseValue;
					currValue += baseValue;
					doBalance = false;
				}
				else
				{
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

			if (i == valPartObjectCount - 1)
				currValue = valueToBalanceTo;

			if (doBalance)
			{
				buyableT.mChangeables = regularChangeables;
				if (buyableT.mChangeables.size() > 0)
					success = balanceGameModItem(buyableT, currValue);
				if (!success)
					break;
			}
		}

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
				currChangeable.mGameModItem.mFloats[currChangeable.mFloatIndex] *= 2;
			}

			if (softness)
				multValueThing = calcGameModItemSoftness(gameModItem);
			else
				multValueThing = calcGameModItemValue(gameModItem);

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
			m = (multTooLow * (valueAtHighMult - valueToBalanceTo) + multTooHigh * (valueToBalanceTo - valueAtLowMult)) / (valueAtHighMult - valueAtLowMult);
			currValue = balanceGameModItemTry(gameModItem, changeablesPositive, m, softness);

			double valueDif = currValue - valueToBalanceTo;
			if (valueDif < 0)
				valueDif = -valueDif;
			if (valueDif / valueToBalanceTo < Q.gs.mBalanceCloseEnough)
			{
				balanceGameModItemDo(gameModItem, changeablesPositive, m, softness);
				return true;
			}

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

	public static boolean debugTest(double value, double test)
	{
		if (Q.closeToZero(value - test))
			return false;
		else
			return true;
	}
	
	public static void printAveragesEtc(PrintStream pn) {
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
				float[] totalCommon = new float[b.mBuyableCats.size()];
				for(BuyableT buyableT : b.mBuyablesT) {
					if(buyableT.mBuyableCat!=null) {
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
	
	
	public static void useValuerForInit() {
		final boolean existing = false;
		for(MonsterType monsterType : Q.gm.mMonsterTypes) {
			monsterType.updateStats();
			calcMonsterValue(monsterType, 0,false, true, false);
			calcMonsterValue(monsterType, 1,false, true, false);
			updateMonsterResourceValues(monsterType, 1);
			for(EffectT effectT : monsterType.mPassiveEffectsT) {
				ValuerEffect.calcEffectValue(effectT, 0, 0, false, true, existing, false, monsterType.mStartHP, 0, monsterType, null, null);
				ValuerEffect.calcEffectValue(effectT, 0, 1, false, true, existing, false, monsterType.mStartHP, 0, monsterType, null, null);
				ValuerEffect.calcEffectValue(effectT, 1, 0, false, true, existing, false, monsterType.mStartHP, 0, monsterType, null, null);
				ValuerEffect.calcEffectValue(effectT, 1, 1, false, true, existing, false, monsterType.mStartHP, 0, monsterType, null, null);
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
				calcMonsterValue(monsterType, 1,true, false, false);
				mDebugOutOn = false;
			}
		}
		for(AbilityT abilityT : monsterType.mAbilitiesT) {
			for(String aName : Q.gs.mDebugAbilityNames) {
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
		calcEnemyNormals();
		calcPlayerNormals();
		double playerDefPassSoftness = (mTNormalActiveValue[2]*Q.gm.mNormalPlayerSkillMult) / mTNormalDefPassValue[2];
		double monsterDefPassSoftness = mTNormalActiveValue[1] / mTNormalDefPassValue[1];
		double value = Math.sqrt(monsterDefPassSoftness/playerDefPassSoftness);
		return value;
	}
	
	/**
	 * calls balance functions if anything is set to auto balance.
	 * outputs the changed mod, and reverts monsters, buyables, heroArmors
	 * 
	 */
	public static void maybeOutputAutoBalance() {
		if( ! (Q.gs.mOutputAutoBalanceMonsters || Q.gs.mOutputAutoBalanceBuyables || Q.gs.mOutputAutoBalanceHeroArmors)) {
			return;
		}
		Vector<GameModItem.Changeable> changeables = new  Vector<GameModItem.Changeable>();
		
		if(Q.gs.mOutputAutoBalanceMonsters) {		
			double multHP = 1;
			if(Q.gs.mDoFriendToEnemyHPAdjust && Q.gs.mDoBalance) {
				multHP = getMonsterHPMult();
				Q.gm.mDefaultSoftnessTotalValue *= multHP;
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
				if(multHP!=1) {
					m.mFloats[0]*=multHP;
					m.updateAdjustedValue();
					Vector<GameModItem.Changeable> changeables2 = m.getChangeablesForDefPass();
					for(GameModItem.Changeable changeable : changeables2) {
						changeable.mGameModItem.mFloats[changeable.mFloatIndex]*=multHP;
					}
				}
				balanceMonsterType(m, m.mFloats[0]);
				changeables.addAll( m.mChangeables);
			}
			if(multHP!=1) {
				Q.gm.mDefaultSoftnessTotalValue = Q.gm.mDefaultSoftnessTotalValueChangeable.mOriginalValue;
				Q.gm.mDefaultSoftnessDefPassValue = Q.gm.mDefaultSoftnessDefPassValueChangeable.mOriginalValue;
			}
		}
			
		if(Q.gs.mOutputAutoBalanceBuyables) {				
			for(int bti = 0;bti<Q.gm.mBuyableTypes.size();bti++) {
				BuyableType b = Q.gm.mBuyableTypes.get(bti);
				if(!b.mIsHeroArmor) {
					for(BuyableT bt : b.mBuyablesT) {	
						double targetValue = Q.gm.mBuyableTargetValues[bti];
						balanceBuyable(bt, targetValue);
						changeables.addAll( bt.mChangeables);
					}
				}
			}
		}

		if(Q.gs.mOutputAutoBalanceHeroArmors) {

			for(HeroArmorT heroArmorT : Q.gm.mHeroArmorsT) {
				double targetValue = Q.gm.mBuyableTargetValues[heroArmorT.mBuyableType.mIndex];
				balanceBuyable(heroArmorT, targetValue);
				changeables.addAll( heroArmorT.mChangeables);
			}	
		}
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

	public static void outputDifficultyAdjust(PrintStream ps)
	{
		double difficultyMult = Q.gs.mDifficultyAdjust;
		double hpMult = difficultyMult;
		double valueMult = difficultyMult * difficultyMult;

		ps.println("\nmDifficultyAdjust adjust difficultyMult: " + difficultyMult);

		ps.println("  CHANGE STUFF IN MODSPEC:");
		ps.println("    mMonstersBaseAdjustedValuePerQuest " + Q.changeableSigDigits(MonsterType.multAdjustedValue(Q.gm.mMonstersBaseAdjustedValuePerQuest, valueMult)));
		ps.println("    mDelayedDeployInitialAdjustedValue " + Q.changeableSigDigits(MonsterType.multAdjustedValue(Q.gm.mDelayedDeployInitialAdjustedValue, valueMult)));
		ps.println("    mDelayedDeployTotalAdjustedValue " + Q.changeableSigDigits(MonsterType.multAdjustedValue(Q.gm.mDelayedDeployTotalAdjustedValue, valueMult)));
		ps.println("    mDelayedDeployAdjustedValueKilledForNormalScore " + Q.changeableSigDigits(MonsterType.multAdjustedValue(Q.gm.mDelayedDeployAdjustedValueKilledForNormalScore, valueMult)));

		Vector<GameModItem.Changeable> changeables = new Vector<>();

		Q.gm.mDefaultSoftnessTotalValue *= valueMult;
		Q.gm.mDefaultSoftnessTotalValueChangeable.mNewValue = (float) Q.gm.mDefaultSoftnessTotalValue;
		Q.gm.mDefaultSoftnessDefPassValue *= hpMult;
		Q.gm.mDefaultSoftnessDefPassValueChangeable.mNewValue = (float) Q.gm.mDefaultSoftnessDefPassValue;
		changeables.add(Q.gm.mDefaultSoftnessTotalValueChangeable);
		changeables.add(Q.gm.mDefaultSoftnessDefPassValueChangeable);

		for (MonsterType monsterType : Q.gm.mMonsterTypes)
		{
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

		for (MonsterType monsterType : Q.gm.mMonsterTypes)
			monsterType.revertGameModItem();
	}

	public static void useValuer()
	{
		if (!Q.gs.mDoValuerCalcs)
		{
			maybeOutputDebug();
			if (mDebugOutSomethingOnLine)
				System.out.println();
			return;
		}

		PrintStream ps = null;
		try
		{
			FileOutputStream fos = new FileOutputStream(Q.gs.mTempLogPath);
			ps = new PrintStream(fos);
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

					monsterType.revertGameModItem();
				}
				else
				{
					maybeOutputDebugForMonster(monsterType);
				}
			}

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

			heroArmorsTotal /= (double) Q.gm.mHeroArmorsT.size();

			ps.println("  Hero Armors Average Value: " + Q.toHundredths(heroArmorsTotal));

			ps.println("\nBuyables:");
			for (BuyableType buyableType : Q.gm.mBuyableTypes)
			{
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
				buyableTypesTotal /= (double) buyableType.mBuyablesT.size();
				ps.println("    " + buyableType.mName + " Average Value: " + Q.toHundredths(buyableTypesTotal));
			}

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

			parseLogFile(ps);

			parseAutoQuestFile(ps);

			ps.close();
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		finally
		{
			if (ps != null)
				ps.close();
		}

		if (mDebugOutSomethingOnLine)
			System.out.println();
	}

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


	public static class RangeAverage {
		int			mFromFaction;
		int			mToFaction;
		double		mRange;
		boolean		mThroughWalls;
		boolean		mMostUsed;
		
		double		mAdjustmentTotal;
		double		mTimeSpentTotal;
	}
	
	public static class AbilityUsed {
		int			mFromFaction;
		int			mToFaction;
		boolean		mIsChainRange;
		double		mChainRangeOrRadius;
		boolean		mThroughWalls;
		boolean		mConsumeCorpse;
		String		mAbilityName;
		int			mLiveUnits;
		int			mLiveWrongUnits;
		
		int			mNumTargets;
		int			mNumWrongTargets;
		
		double		mNumTargetsMultTotal;
		double		mNumWrongTargetsMultTotal;
		
		double		mInstanceCount;
	}

	public static RangeAverage getRangeAverage(Vector<RangeAverage> rangeAverageList, int fromFaction, int toFaction, double range,  boolean throughWalls, boolean mostUsed) {
		for (RangeAverage rangeAverage : rangeAverageList) {
			if (rangeAverage.mFromFaction == fromFaction &&
				rangeAverage.mToFaction == toFaction &&
				rangeAverage.mRange == range &&
				rangeAverage.mThroughWalls == throughWalls &&
				rangeAverage.mMostUsed == mostUsed) {
				
				return(rangeAverage);
			}
		}
		
		RangeAverage returnValue = new RangeAverage();
		returnValue.mFromFaction = fromFaction;
		returnValue.mToFaction = toFaction;
		returnValue.mRange = range;
		returnValue.mThroughWalls = throughWalls;
		returnValue.mMostUsed = mostUsed;
		
		Sorter.addSorted(returnValue, rangeAverageList);
		
		return(returnValue);
	}
	
	public static AbilityUsed getAbilityUsedAverage(Vector<AbilityUsed> abilityUsedAverageList, int fromFaction, int toFaction, double chainRangeOrRadius,  boolean throughWalls, boolean consumeCorpse, boolean isChainRange) {
		for (AbilityUsed abilityUsedAverage : abilityUsedAverageList) {
			if (abilityUsedAverage.mFromFaction == fromFaction &&
				abilityUsedAverage.mToFaction == toFaction &&
				abilityUsedAverage.mChainRangeOrRadius == chainRangeOrRadius &&
				abilityUsedAverage.mThroughWalls == throughWalls &&
				abilityUsedAverage.mIsChainRange == isChainRange) {
				
				return(abilityUsedAverage);
			}
		}
		
		AbilityUsed returnValue = new AbilityUsed();
		returnValue.mFromFaction = fromFaction;
		returnValue.mToFaction = toFaction;
		returnValue.mChainRangeOrRadius = chainRangeOrRadius;
		returnValue.mThroughWalls = throughWalls;
		returnValue.mConsumeCorpse = consumeCorpse;
		returnValue.mIsChainRange = isChainRange;
		
		Sorter.addSorted(returnValue, abilityUsedAverageList);
		
		return(returnValue);
	}
	
	public static AbilityUsed getAbilityUsedAverage(Vector<AbilityUsed> abilityUsedAverageList, int fromFaction, int toFaction,   boolean throughWalls, boolean consumeCorpse) {
		for (AbilityUsed abilityUsedAverage : abilityUsedAverageList) {
			if (abilityUsedAverage.mFromFaction == fromFaction &&
				abilityUsedAverage.mToFaction == toFaction &&
				abilityUsedAverage.mThroughWalls == throughWalls &&
				abilityUsedAverage.mConsumeCorpse == consumeCorpse) {
				
				return(abilityUsedAverage);
			}
		}
		
		AbilityUsed returnValue = new AbilityUsed();
		returnValue.mFromFaction = fromFaction;
		returnValue.mToFaction = toFaction;
		returnValue.mThroughWalls = throughWalls;
		returnValue.mConsumeCorpse = consumeCorpse;
		
		Sorter.addSorted(returnValue, abilityUsedAverageList);
		
		return(returnValue);
	}

	public static void parseLogFile(PrintStream ps) {
		byte[] buffer = Main.readFile(Q.gs.mLogPath);
		if (buffer == null) {
			return;
		}
		
		String logInput = new String(buffer);
		String[] linesInput = logInput.split("\n");
		
		
		int					lineIndex = 0;
		String				currentLine = "";
		
		
		
		
		
		Vector<RangeAverage> rangeAverageList = new Vector<RangeAverage>();
		Vector<RangeAverage> rangeAverageList2 = new Vector<RangeAverage>();
		
		try {
			Pattern pattern;
			Matcher matcher;
			
			
			
			
			
			
			int unitFaction = -1;
			for (lineIndex=0; lineIndex<linesInput.length; lineIndex++) {
				currentLine = linesInput[lineIndex];
				
				while (currentLine.endsWith("\r")) {
					currentLine = currentLine.substring(0, currentLine.length()-1);
				}
				
				
				pattern = Pattern.compile("  Unit:.+Faction: ([0-9])", Pattern.DOTALL);
				matcher = pattern.matcher(currentLine);
				if (matcher.matches()) {
					//Unit: bird Count: 1 Hidden In Batteries: 0 Batteries: 0 Bank: 80.0 Faction: 0
					unitFaction = Integer.parseInt(matcher.group(1));
				} else {
					pattern = Pattern.compile("    Ability:.+range: ([0-9.]+) time used: [0-9.]+ time spent: ([0-9.]+) adjustment: ([0-9.]+) through walls: ([a-z]+) target faction: ([0-9]) most used: ([a-z]+)", Pattern.DOTALL);
					matcher = pattern.matcher(currentLine);
					if (matcher.matches()) {
						//		  Ability: Midnight Flame range: 10.25 time used: 1.75 time spent: 16.83 adjustment: 0.82 through walls: false target faction: 1 most used: false
						
						
						double range = Double.parseDouble(matcher.group(1));
						double timeSpent = Double.parseDouble(matcher.group(2));
						double adjustment = Double.parseDouble(matcher.group(3));
						
						boolean throughWalls = matcher.group(4).equals("true");
						
						int targetFaction = Integer.parseInt(matcher.group(5));
						boolean mostUsed = matcher.group(6).equals("true");
						
						
						
						RangeAverage rangeAverage = getRangeAverage(rangeAverageList, unitFaction, targetFaction, range, throughWalls, mostUsed);
						rangeAverage.mAdjustmentTotal += adjustment * timeSpent;
						rangeAverage.mTimeSpentTotal += timeSpent;
						
						
						RangeAverage rangeAverage2 = getRangeAverage(rangeAverageList2, unitFaction, targetFaction, range, throughWalls, false);
						rangeAverage2.mAdjustmentTotal += adjustment * timeSpent;
						rangeAverage2.mTimeSpentTotal += timeSpent;
					}
				}
			}
			
			
			ps.println("\nRange Adjustments (Including Most Used Or Not):");
			for (RangeAverage rangeAverage : rangeAverageList) {
				ps.println("  From Faction: " + rangeAverage.mFromFaction +
							" To Faction: " + rangeAverage.mToFaction +
							" Range: " + Q.toHundredths(rangeAverage.mRange) +
							" Through Walls: " + rangeAverage.mThroughWalls +
							" Most Used: " + rangeAverage.mMostUsed +
							" Adjustment: " + Q.toHundredths(rangeAverage.mAdjustmentTotal / rangeAverage.mTimeSpentTotal) +
							" Total Time Spent: " + Q.toHundredths(rangeAverage.mTimeSpentTotal));
			}
			
			
			
			
			
			
			
			
			
			double[]			totalConcentration = new double[2];
			double[]			totalLifeSpan = new double[2];
			double[]			totalTravelPortion = new double[2];
			double[][]			totalDeathsPerRound = new double[2][2];
			double[][]			totalCurrentResources = new double[2][Q.gm.mResourceDefs.size()];
			int[]				numInstances = new int[2];
			
			
			
			for (lineIndex=0; lineIndex<linesInput.length; lineIndex++) {
				currentLine = linesInput[lineIndex];
				
				while (currentLine.endsWith("\r")) {
					currentLine = currentLine.substring(0, currentLine.length()-1);
				}
				
				
				pattern = Pattern.compile("  Average (Player Hero|Enemy|Player Summon) - .* Moving: ([0-9.]+) .* Life Span: ([0-9.]+) Damage Concentration To: ([0-9.]+) Deaths Per Round: ([0-9.]+) / ([0-9.]+) Current Resources: ([0-9., ]+)", Pattern.DOTALL);
				matcher = pattern.matcher(currentLine);
				if (matcher.matches()) {
					int faction = 0;
					
					if (matcher.group(1).equals("Enemy")) {
						faction = 1;
					} else if (matcher.group(1).equals("Player Summon")) {
						continue;
					}
					
					
					double travelPortion = Double.parseDouble(matcher.group(2));
					double lifeSpan = Double.parseDouble(matcher.group(3));
					double concentration = Double.parseDouble(matcher.group(4));
					double deathsPerRoundIncludeSummonings = Double.parseDouble(matcher.group(5));
					double deathsPerRoundNotIncludeSummonings = Double.parseDouble(matcher.group(6));
					
					String currentResourcesString = matcher.group(7);
					String[] currentResourcesSplit = currentResourcesString.split(", ");
					
					for (int resourceIndex=0; resourceIndex<Q.gm.mResourceDefs.size(); resourceIndex++) {
						double currentResourcesParsed = Double.parseDouble(currentResourcesSplit[resourceIndex]);
						totalCurrentResources[faction][resourceIndex] += currentResourcesParsed;
					}
					
					totalConcentration[faction] += concentration;
					totalLifeSpan[faction] += lifeSpan;
					totalTravelPortion[faction] += travelPortion;
					totalDeathsPerRound[faction][0] += deathsPerRoundIncludeSummonings;
					totalDeathsPerRound[faction][1] += deathsPerRoundNotIncludeSummonings;
					
					numInstances[faction]++;
				}
			}
			
			ps.println("\nDamage Concentrations: " + Q.toHundredths((totalConcentration[0] / (double) numInstances[0]) - 1.0) + ", " + Q.toHundredths((totalConcentration[1] / (double) numInstances[1]) - 1.0));
			ps.println("Life Span: " + Q.toHundredths(totalLifeSpan[0] / (double) numInstances[0]) + ", " + Q.toHundredths(totalLifeSpan[1] / (double) numInstances[1]));
			
			ps.println("Travel Portion: " + Q.toHundredths(totalTravelPortion[0] / (double) numInstances[0]) + ", " + Q.toHundredths(totalTravelPortion[1] / (double) numInstances[1]));
			ps.println("Deaths Per Round: " + (totalDeathsPerRound[0][0] / (double) numInstances[0]) + " / " + (totalDeathsPerRound[0][1] / (double) numInstances[0]) + ", " +
										(totalDeathsPerRound[1][0] / (double) numInstances[1]) + " / " + (totalDeathsPerRound[1][1] / (double) numInstances[1]));
			
			
			String totalCurrentResourcesString = "Current Resources: ";
			for (int factionIndex=0; factionIndex<2; factionIndex++) {
				if (factionIndex == 1) {
					totalCurrentResourcesString += "; ";
				}
				
				boolean needSlash = false;
				for (int resourceIndex=0; resourceIndex<Q.gm.mResourceDefs.size(); resourceIndex++) {
					if (needSlash) {
						totalCurrentResourcesString += ", ";
					}
					
					totalCurrentResourcesString += "" + (totalCurrentResources[factionIndex][resourceIndex] / (double) numInstances[factionIndex]);
					needSlash = true;
				}
			}
			
			ps.println(totalCurrentResourcesString);
			
			
			
			
			
			
			
			
			
			
			double maxBattleTime = 0.0;
			double totalBattleTime = 0.0;
			double battleTimeInstances = 0.0;
			for (lineIndex=0; lineIndex<linesInput.length; lineIndex++) {
				currentLine = linesInput[lineIndex];
				
				while (currentLine.endsWith("\r")) {
					currentLine = currentLine.substring(0, currentLine.length()-1);
				}
				
				
				pattern = Pattern.compile("Time Spent Start: ([0-9\\.]+)", Pattern.DOTALL);
				matcher = pattern.matcher(currentLine);
				if (matcher.matches()) {
					double battleTime = Double.parseDouble(matcher.group(1));
					
					if (battleTime > maxBattleTime) {
						maxBattleTime = battleTime;
					}
					
					totalBattleTime += battleTime;
					battleTimeInstances++;
				}
			}
			
			ps.println("Max Battle Time: " + maxBattleTime);
			ps.println("Average Battle Time: " + (totalBattleTime / battleTimeInstances));
			
			
			
			
			
			
			
			
			
			
			
			Vector<AbilityUsed> abilityUsedList = new Vector<AbilityUsed>();
			for (lineIndex=0; lineIndex<linesInput.length; lineIndex++) {
				currentLine = linesInput[lineIndex];
				
				while (currentLine.endsWith("\r")) {
					currentLine = currentLine.substring(0, currentLine.length()-1);
				}
				
				
				pattern = Pattern.compile("  Ability Used: ([ a-zA-Z0-9\\-]+) (Chain Range|Radius): ([0-9.]+) fromFaction: ([0-9]) targetFaction: ([0-9]) mThroughWalls: ([a-z]+) mConsumeCorpse: ([a-z]+) numTargets: ([0-9]+) "+
											"numWrongTargets: ([0-9]+) liveUnits: ([0-9]+) liveWrongUnits: ([0-9]+)", Pattern.DOTALL);
				matcher = pattern.matcher(currentLine);
				if (matcher.matches()) {
					// Ability Used: Fireball Chain Range: 5.0 fromFaction: 1 targetFaction: 0 mThroughWalls: false mConsumeCorpse: false numTargets: 9 numWrongTargets: 0 liveUnits: 13 liveWrongUnits: 0
					
					AbilityUsed abilityUsed = new AbilityUsed();
					abilityUsed.mAbilityName = matcher.group(1);
					if (matcher.group(2).equals("Radius")) {
						abilityUsed.mIsChainRange = false;
					} else {
						abilityUsed.mIsChainRange = true; // Chain Range
					}
					
					abilityUsed.mChainRangeOrRadius = Double.parseDouble(matcher.group(3));
					abilityUsed.mFromFaction = Integer.parseInt(matcher.group(4));
					abilityUsed.mToFaction = Integer.parseInt(matcher.group(5));
					abilityUsed.mThroughWalls = matcher.group(6).equals("true");
					abilityUsed.mConsumeCorpse = matcher.group(7).equals("true");
					
					abilityUsed.mNumTargets = Integer.parseInt(matcher.group(8));
					abilityUsed.mNumWrongTargets = Integer.parseInt(matcher.group(9));
					abilityUsed.mLiveUnits = Integer.parseInt(matcher.group(10));
					abilityUsed.mLiveWrongUnits = Integer.parseInt(matcher.group(11));
					
					Sorter.addSorted(abilityUsed, abilityUsedList);
				}
			}
			
			
			Vector<AbilityUsed> abilityUsedAverageList = new Vector<AbilityUsed>();
			Vector<AbilityUsed> abilityUsedAverageList2 = new Vector<AbilityUsed>();
			for (AbilityUsed abilityUsed : abilityUsedList) {
				String radiusOrChainRange = "Radius";
				if (abilityUsed.mIsChainRange) {
					radiusOrChainRange = "Chain Range";
				}
				
				
				double calcedNumWrongTargets = 0.0;
				double calcedNumTargets;
				
				
				double range;
				
				
				// Map the chain range or radius to the range used for the target estimates.
				if (abilityUsed.mChainRangeOrRadius == 1.5) {
					range = 4.0;
				} else {
					if (abilityUsed.mChainRangeOrRadius == 2.0) {
						range = 5.0;
					} else {
						if (abilityUsed.mChainRangeOrRadius == 2.5) {
							range = 7.0;
						} else {
							range = (abilityUsed.mChainRangeOrRadius * 2.0) + 1.0;
						}
					}
				}
				
				
				if (abilityUsed.mIsChainRange) {
					
					if (abilityUsed.mConsumeCorpse) {
						calcedNumTargets = ValuerAbility.baseRadiusTargets(0, range, abilityUsed.mFromFaction, abilityUsed.mToFaction, false, false, abilityUsed.mThroughWalls, abilityUsed.mConsumeCorpse,
																			abilityUsed.mLiveUnits);
										
			
						calcedNumTargets += ValuerAbility.baseChainTargets(
							abilityUsed.mChainRangeOrRadius, range, abilityUsed.mFromFaction, abilityUsed.mToFaction, false, abilityUsed.mThroughWalls, abilityUsed.mConsumeCorpse,
							calcedNumTargets, abilityUsed.mLiveUnits - calcedNumTargets);
					} else {
						calcedNumTargets = 1 + ValuerAbility.baseChainTargets(
							abilityUsed.mChainRangeOrRadius, range, abilityUsed.mFromFaction, abilityUsed.mToFaction, false, abilityUsed.mThroughWalls, abilityUsed.mConsumeCorpse,
								1.0, abilityUsed.mLiveUnits - 1);
					}
					
					if (abilityUsed.mLiveWrongUnits > 0) {
						calcedNumWrongTargets = ValuerAbility.baseChainTargets(
							abilityUsed.mChainRangeOrRadius, range, abilityUsed.mFromFaction, 1-abilityUsed.mToFaction, true, abilityUsed.mThroughWalls, abilityUsed.mConsumeCorpse,
								1.0, abilityUsed.mLiveWrongUnits);
					}
				} else {
					if (abilityUsed.mConsumeCorpse) {
						calcedNumTargets = ValuerAbility.baseRadiusTargets(abilityUsed.mChainRangeOrRadius, range, abilityUsed.mFromFaction, abilityUsed.mToFaction, false, false, abilityUsed.mThroughWalls, abilityUsed.mConsumeCorpse,
										abilityUsed.mLiveUnits);
					} else {
						calcedNumTargets = 1 + ValuerAbility.baseRadiusTargets(abilityUsed.mChainRangeOrRadius, range, abilityUsed.mFromFaction, abilityUsed.mToFaction, false, false, abilityUsed.mThroughWalls, abilityUsed.mConsumeCorpse,
															abilityUsed.mLiveUnits - 1);
					}
					
					if (abilityUsed.mLiveWrongUnits > 0) {
						calcedNumWrongTargets = ValuerAbility.baseRadiusTargets(abilityUsed.mChainRangeOrRadius, range, abilityUsed.mFromFaction, 1-abilityUsed.mToFaction, false, true, abilityUsed.mThroughWalls, abilityUsed.mConsumeCorpse,
															abilityUsed.mLiveWrongUnits);
					}
				}
				
				
				
				
				AbilityUsed abilityUsedAverage = getAbilityUsedAverage(abilityUsedAverageList, abilityUsed.mFromFaction, abilityUsed.mToFaction, abilityUsed.mChainRangeOrRadius, abilityUsed.mThroughWalls, abilityUsed.mConsumeCorpse, abilityUsed.mIsChainRange);
				
				if (calcedNumTargets != 0.0) {
					abilityUsedAverage.mNumTargetsMultTotal += abilityUsed.mNumTargets / calcedNumTargets;
				}
				
				if (calcedNumWrongTargets != 0.0) {
					abilityUsedAverage.mNumWrongTargetsMultTotal += abilityUsed.mNumWrongTargets / calcedNumWrongTargets;
				}
				
				abilityUsedAverage.mInstanceCount++;
				
				
				
				
				abilityUsedAverage = getAbilityUsedAverage(abilityUsedAverageList2, abilityUsed.mFromFaction, abilityUsed.mToFaction, abilityUsed.mThroughWalls, abilityUsed.mConsumeCorpse);
				
				if (calcedNumTargets != 0.0) {
					abilityUsedAverage.mNumTargetsMultTotal += abilityUsed.mNumTargets / calcedNumTargets;
				}
				
				if (calcedNumWrongTargets != 0.0) {
					abilityUsedAverage.mNumWrongTargetsMultTotal += abilityUsed.mNumWrongTargets / calcedNumWrongTargets;
				}
				
				abilityUsedAverage.mInstanceCount++;
			}
			
			ps.println("\nChain Range/Radius Abilities Used Averages (By Chain Range/Radius):");
			for (AbilityUsed abilityUsedAverage : abilityUsedAverageList) {
				String radiusOrChainRange = "Radius";
				if (abilityUsedAverage.mIsChainRange) {
					radiusOrChainRange = "Chain Range";
				}
				
				ps.println("  Instance Count: " + abilityUsedAverage.mInstanceCount + " From Faction: " + abilityUsedAverage.mFromFaction + " To Faction: " + abilityUsedAverage.mToFaction +
								" " + radiusOrChainRange + ": " + Q.toHundredths(abilityUsedAverage.mChainRangeOrRadius) + " Through Walls: " + abilityUsedAverage.mThroughWalls +
								" Consume Corpse: " + abilityUsedAverage.mConsumeCorpse + " Num Targets Mult: " + Q.toHundredths(abilityUsedAverage.mNumTargetsMultTotal / abilityUsedAverage.mInstanceCount) +
								" Num Wrong Targets Mult: " + Q.toHundredths(abilityUsedAverage.mNumWrongTargetsMultTotal / abilityUsedAverage.mInstanceCount));
			}
			
			ps.println("\nChain Range/Radius Abilities Used Averages (Not By Chain Range/Radius):");
			for (AbilityUsed abilityUsedAverage : abilityUsedAverageList2) {
				ps.println("  Instance Count: " + abilityUsedAverage.mInstanceCount + " From Faction: " + abilityUsedAverage.mFromFaction + " To Faction: " + abilityUsedAverage.mToFaction +
								" Through Walls: " + abilityUsedAverage.mThroughWalls +
								" Consume Corpse: " + abilityUsedAverage.mConsumeCorpse + " Num Targets Mult: " + Q.toHundredths(abilityUsedAverage.mNumTargetsMultTotal / abilityUsedAverage.mInstanceCount) +
								" Num Wrong Targets Mult: " + Q.toHundredths(abilityUsedAverage.mNumWrongTargetsMultTotal / abilityUsedAverage.mInstanceCount));
			}
			
			
		} catch (NumberFormatException exc) {
			System.out.println("exception at line " + lineIndex + ": " + currentLine);
			exc.printStackTrace();
		}
	}

  /*
   * Reads the AutoQuest log file, tallies the level each quest was beaten on
   * per monster cat, boss monster type and monster type, and prints the
   * averages to the given stream.
   */
  public static void parseAutoQuestFile(PrintStream ps) {
    byte[] buffer = Main.readFile(Q.gs.mAutoQuestLogPath);
    if (buffer == null)
      return;

    String s = new String(buffer);
    String[] lines = s.split("\n");
    int iLine = 0;
    String line = "";
    Vector<MonsterCat> catList = Q.gm.mMonsterCatList;
    int[] catBeatLevelTotals = new int[catList.size()];
    int[] catBeatLevelCounts = new int[catList.size()];
    int[] bossBeatLevelTotals = new int[Q.gm.mMonsterTypes.size()];
    int[] bossBeatLevelCounts = new int[Q.gm.mMonsterTypes.size()];
    int[] typeBeatLevelTotals = new int[Q.gm.mMonsterTypes.size()];
    int[] typeBeatLevelCounts = new int[Q.gm.mMonsterTypes.size()];
    try {
      int unitFaction = -1;
      for (; iLine < lines.length; iLine++) {
        line = lines[iLine];
        while (line.endsWith("\r"))
          line = line.substring(0, line.length() - 1);
        Pattern p = Pattern.compile("Quest: ([a-zA-Z ]+)", Pattern.DOTALL);
        Matcher matcher = p.matcher(line);
        if (matcher.matches()) {
          String questCatOrBossName = matcher.group(1);
          Vector<MonsterType> monsterTypeList = new Vector<MonsterType>();
          for (iLine++; iLine < lines.length; iLine++) {
            line = lines[iLine];
            while (line.endsWith("\r"))
              line = line.substring(0, line.length() - 1);

            p = Pattern.compile("  Monster: ([a-zA-Z ]+) Loc: [0-9]+, [0-9]+", Pattern.DOTALL);
            matcher = p.matcher(line);
            if (matcher.matches()) {
              String monsterTypeName = matcher.group(1);
              MonsterType monsterTypeFound = Q.gm.findMonsterTypeByName(monsterTypeName);
              if (monsterTypeFound == null)
                System.out.println("AutoQuest log parse failed to find monster type name in game mod: "
                    + monsterTypeName);
              else {
                monsterTypeList.add(monsterTypeFound);
              }
            } else {
              p = Pattern.compile("  Quest Beat On Level: ([0-9]+)", Pattern.DOTALL);
              matcher = p.matcher(line);
              if (matcher.matches()) {
                int levelBeatOn = Integer.parseInt(matcher.group(1));
                MonsterType bossMonsterType = Q.gm.findMonsterTypeByName(questCatOrBossName);
                MonsterCat monsterCat = null;
                if (bossMonsterType == null)
                  monsterCat = Q.gm.findMonsterCatByName(questCatOrBossName);
                if (monsterCat == null && bossMonsterType == null) {
                  System.out.println("AutoQuest log parse failed to find boss monster type or monster cat name in game mod: "
                      + questCatOrBossName);
                  break;
                }
                if (bossMonsterType != null) {
                  bossBeatLevelTotals[Q.gm.mMonsterTypes.indexOf(bossMonsterType)] += levelBeatOn;
                  bossBeatLevelCounts[Q.gm.mMonsterTypes.indexOf(bossMonsterType)]++;
                } else {
                  catBeatLevelTotals[catList.indexOf(monsterCat)] += levelBeatOn;
                  catBeatLevelCounts[catList.indexOf(monsterCat)]++;
                }
                for (MonsterType monsterType : monsterTypeList) {
                  typeBeatLevelTotals[Q.gm.mMonsterTypes.indexOf(monsterType)] += levelBeatOn;
                  typeBeatLevelCounts[Q.gm.mMonsterTypes.indexOf(monsterType)]++;
                }
                break;
              }
            }
          }
        }
      }

      ps.println("\nMonster Cat Level Beat On:");
      for (int iCat = 0; iCat < catList.size(); iCat++) {
        MonsterCat oCat = catList.get(iCat);
        if (catBeatLevelCounts[iCat] > 0) {
          double levelBeatOn = (double) catBeatLevelTotals[iCat] / (double) catBeatLevelCounts[iCat];
          ps.println("  " + oCat.mName + ": " + Q.toHundredths(levelBeatOn));
        }
      }

      ps.println("\nBoss Monster Level Beat On:");
      for (int iType = 0; iType < Q.gm.mMonsterTypes.size(); iType++) {
        MonsterType oType = Q.gm.mMonsterTypes.get(iType);
        if (bossBeatLevelCounts[iType] > 0) {
          double levelBeatOn = (double) bossBeatLevelTotals[iType]
              / (double) bossBeatLevelCounts[iType];
          ps.println("  " + oType.mName + ": " + Q.toHundredths(levelBeatOn));
        }
      }

      ps.println("\nMonster Type Level Beat On:");
      for (int iType = 0; iType < Q.gm.mMonsterTypes.size(); iType++) {
        MonsterType oType = Q.gm.mMonsterTypes.get(iType);
        if (typeBeatLevelCounts[iType] > 0) {
          double levelBeatOn = (double) typeBeatLevelTotals[iType]
              / (double) typeBeatLevelCounts[iType];
          ps.println("  " + oType.mName + ": " + Q.toHundredths(levelBeatOn));
        }
      }
    } catch (NumberFormatException exc) {
      System.out.println("exception at line " + iLine + ": " + line);
      exc.printStackTrace();
    }
  }

}
