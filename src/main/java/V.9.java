import java.util.Vector;

/**
 * Stat arrays are indexed by normal. The shown code fills slot 2 with heroes and slot 3 with
 * player-summoned monsters, then blends both into slot 0 as the whole player side.
 */
public class V // global class to hold all the global stuff
{

  // normal stats
  public static double    mTNormalDefPassValue[] = new double[4];
  public static double    mTNormalActiveValue[] = new double[4];
  public static double    mTNormalOffActValue[] = new double[4];
  public static double    mTNormalDefActValue[] = new double[4];
  public static double    mTNormalActionPortion[] = new double[4];
  public static double    mTNormalHealPortion[] = new double[4];
  public static double    mTNormalDamagePortion[] = new double[4];
  public static double    mTNormalPortionUsedOnAllies[] = new double[4];
  public static double    mTNormalDamagingEffectsPerSec[] = new double[4];
  public static double    mTNormalDamageAmount[] = new double[4];
  public static double    mTNormalHealAmount[] = new double[4]; // counts as damage for calcs, made negative
  public static double    mTNormalElementUsage[][][] = new double[4][][]; // normal, usage kind, element index
  public static double    mTNormalHP[] = new double[4];
  public static double    mTNormalMoveSpeed[] = new double[4];
  public static double    mTNormalStartResources[][] = new double[4][]; // accepted hero resource amount at start of the map or battle; normal, resource index
  public static double    mTNormalTotalResources[][] = new double[4][]; // accepted hero resource amount to be had over normal map or battle, normal, resource index
  public static double    mTNormalResourcesOTP[][] = new double[4][]; // portion of TOTAL resources in hero party on ability user, normal, resource index
  public static double    mTPortionUsesResource[][] = new double[4][]; // folks who are usable by players who (at least partially) use s specific resource, normal, resource index
  public static double    mTNormalStartingUnits[] = new double[4];
  public static double    mTNormalResourceValues[][] = new double[4][]; // normal, resource index

  public static double mTotalPlayerMonstersSummoned;

  public static AverageTemp mAverageTemps[];
  public static double      mAverageTempMults[];
  public static Vector<AverageTemp> mLastTempList;

  public static void calcPlayerNormals ()
  {
    int i;

    // Summoning must run first: it sets mTotalPlayerMonstersSummoned, which weights the blend
    // below.
    calcPlayerSummoningNormals();
    calcPlayerHeroNormals();

    // Slot 0 arrays are reallocated on every call, sized to the current element and resource
    // counts.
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
    total = qty2 + qty3;
    // These become shares that sum to 1, e.g. 4 heroes and 1 summoned monster give 0.8 and 0.2. If
    // both counts are 0 the shares are NaN, and so is every blended value.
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

    // Only units that use the resource count toward this mean. E.g. heroes use it with start 100
    // and monsters do not: (100*1*0.8 + 0)/0.8 = 100. If neither side uses it, the divisor is 0
    // and the result is NaN.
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
      // Unlike the loops above, the value is not multiplied by the usage portion before being
      // divided by the blended portion.
      mTNormalResourceValues[0][i] = (mTNormalResourceValues[2][i] * qty2) + (mTNormalResourceValues[3][i] * qty3);
      mTNormalResourceValues[0][i] /= mTPortionUsesResource[0][i];
    }

    // Starting units from both sides are summed, not share-weighted.
    mTNormalStartingUnits[0] = mTNormalStartingUnits[2] + mTNormalStartingUnits[3];

  }

  public static void calcPlayerHeroNormals ()
  {
    // The first call searches for a hero configuration. Later calls only re-evaluate the stored
    // temps. Either way mLastTempList must be set before it is read below.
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

    for (AverageTemp t : normalTemps)
    {
      mTNormalDefPassValue[2] += t.mPassivesValue[2];
      mTNormalActiveValue[2] += t.mPassivesValue[3];
      mTNormalActiveValue[2] += t.mAbilityValue[6] * t.mAbilityUsage;
      mTNormalOffActValue[2] += t.mPassivesValue[4];
      mTNormalOffActValue[2] += t.mAbilityValue[4] * t.mAbilityUsage;
      mTNormalDefActValue[2] += t.mPassivesValue[5];
      mTNormalDefActValue[2] += t.mAbilityValue[5] * t.mAbilityUsage;

      // This temp's action share (ability value 6 times usage) weights the heal, damage and ally
      // portions and element kinds 0 to 3.
      totalPortionToScale = t.mAbilityValue[6] * t.mAbilityUsage;
      mTNormalHealPortion[2] += t.mAbilityValue[15] * totalPortionToScale;
      // The extra heal-portion factor makes the division at the end of the loop a heal-weighted
      // mean amount.
      mTNormalHealAmount[2] += t.mAbilityValue[21] * t.mAbilityValue[15] * totalPortionToScale;

      mTNormalDamagePortion[2] += t.mAbilityValue[16] * totalPortionToScale;
      mTNormalDamageAmount[2] += t.mAbilityValue[20] * t.mAbilityValue[16] * totalPortionToScale;

      mTNormalPortionUsedOnAllies[2] += t.mAbilityValue[17] * totalPortionToScale;
      // Weighted by usage alone and never normalized, so this stays a sum over temps.
      mTNormalDamagingEffectsPerSec[2] += t.mAbilityValue[19] * t.mAbilityUsage;
      totalTaskPortion += totalPortionToScale;

      for (j=0; j<Q.gm.mElementNames.size(); j++)
      {
        for (i=0; i<5; i++)
          if (i != 4)
            mTNormalElementUsage[2][i][j] += t.mElementUsage[i][j] * totalPortionToScale;
        // Kind 4 is weighted by raw usage and is left out of the later division, so it stays a
        // sum. Kinds 0 to 3 become shares of totalTaskPortion.
        mTNormalElementUsage[2][4][j] += t.mElementUsage[4][j] * t.mAbilityUsage;
      }

      for (i=0; i<mTNormalStartResources[2].length; i++)
      {
        mTNormalStartResources[2][i] += t.mPassivesStartResources[i];
        mTNormalTotalResources[2][i] += t.mPassivesTotalResources[i];
        // Weighted by each temp's total resources. The later division turns this into a
        // total-weighted mean.
        mTNormalResourcesOTP[2][i] += t.mPassivesResourcesOTP[i] * t.mPassivesTotalResources[i];
      }
      mTNormalHP[2] += t.mPassivesStartHP;
      mTNormalMoveSpeed[2] += t.mPassivesMoveSpeed;

      totalActionPortion += t.mAbilityValue[6] * t.mAbilityUsage;
      // The main ability is the used temp with the smallest ability value 6.
      if ((t.mAbilityUsage > 0.0) && ((mainabilityT == null) || (t.mAbilityValue[6] < mainabilityT.mAbilityValue[6])))
        mainabilityT = t;
    }

    if (mTNormalHealPortion[2] != 0.0)
      mTNormalHealAmount[2] /= mTNormalHealPortion[2];
    // Heal is always negated, so it counts as damage in later calculations.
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

    // E.g. 4 heroes, a life expectancy of 30 and a battle time of 60 give 2 starting units.
    mTNormalStartingUnits[2] = (Q.gm.mMaxHeroesInBattle * normalLifeExpectancy(0)) / Q.gm.mNormalBattleTimeExpectancy;

    // For heroes the usage portion is either 0 or 1: 1 when the summed total of that resource is
    // positive.
    for (i=0; i<mTPortionUsesResource[2].length; i++)
      if (mTNormalTotalResources[2][i] > 0.0)
        mTPortionUsesResource[2][i] = 1.0;

    mTNormalResourceValues[2] = new double [Q.gm.mResourceDefs.size()];
    double tNoMats[];
    double tMats[];

    // value of each resource: hero value gained with the resource minus value without it
    for (i=0; i<Q.gm.mResourceDefs.size(); i++)
    {
      // A resource's value is the hero value with resource i minus the value with none (-1),
      // scaled by the hero faction's life expectancy.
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

    // One extra slot, at index size(), collects buyables whose primary consumed resource is -1.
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
            // Classless buyables join every class's set. They are therefore appended to the
            // resource lists once per hero class.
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
              // Each class's set sums to mSlotsPerHero divided by the class count. A class whose
              // commonnesses sum to 0 is skipped.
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
          // Here the shares across the type sum to mSlotsPerHero.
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
          // Summons with no primary resource are counted by life expectancy times ability valuer
          // value 9. Resource-bound summons use normal total resource over cost instead, e.g. 300
          // / 50 = 6 casts. A zero cost leaves the count at 0.
          if (j == Q.gm.mResourceDefs.size()) // total
            w = normalLifeExpectancy(0) * bb.mAbilityT.getValuerValue(0)[9];
          else
          {
            w2 = bb.mAbilityT.mFloats[7 + j]; // resource costs
            if (w2 != 0) // don't divide by zero
              w = Q.gm.mNormalTotalResources[getNormalIndex(2)][j] / w2;
          }
          // The count is per hero, so it is scaled by heroes per party and by units per summon.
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
          w = newBuyableCommons[bType.mIndex][bt.mIndex];
          // quantity of monster summoned * rate monster summoned
          summonedMonsters[mot.mIndex] = newBuyableCommons[bType.mIndex][bt.mIndex] * newBuyableNumberSummoned[bType.mIndex][bt.mIndex];
          mTotalPlayerMonstersSummoned += summonedMonsters[mot.mIndex];
        }
      }

    calcMonsterNormals(3, summonedMonsters, 0.0);
    // Summoned units are scaled by their defensive-passive value relative to the game's normal,
    // then divided by battle time. This reads slot 3 after calcMonsterNormals(3, ...) has run.
    mTNormalStartingUnits[3] = (mTotalPlayerMonstersSummoned * normalLifeExpectancy(0) * mTNormalDefPassValue[3]) / Q.gm.mNormalDefPassValue[0] / Q.gm.mNormalBattleTimeExpectancy;

  }
}
