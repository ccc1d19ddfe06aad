/*
 * Static helpers that estimate how effects change resources, portions, start values and
 * resource reductions for the affected faction.
 */
public class ValuerEffect
{
	/**
	 * Types the switch does not handle return an all-zero array sized to the resource definitions.
	 * Values from effect take precedence over effectT. Nested sub-effects are evaluated with the
	 * faction 1 - lTF.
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
		// The duration is divided by the round time, e.g. 6 with a round time of 3 gives 2. Every
		// later per-round rate is multiplied by this count.
		double lF1 = lFloats[1] / Q.gm.mRoundTime;
		double lMaxHP = Q.gm.mNormalHP[lOF];
		// A zero duration is treated as lasting twice the normal life expectancy, so instant and
		// over-time effects share one code path.
		if (lF1 == 0) // For an instant effect, we use the over time effect probabilities.
			lF1 = V.normalLifeExpectancy(lOF) * 2.0; // Instant effects never completely create resources. Use double as max.
		double lF0 = lFloats[0];
		double[] resources = new double[Q.gm.mResourceDefs.size()];
		/*
		Calculate over time effects resources as the sum of resources generated over time at the normal rate.
		*/
		switch (effectT.mEffectType)
		{
		// Type 4 adds the flat amount once, with no time or survival scaling. Types 4 and 5 index
		// mResourceIndex directly, so it must be a valid index for them.
		case 4:
			resources[effectT.mResourceIndex] += lF0;
			break;
		case 5:
			// For example, 2 per round over 10 rounds gives 20 before the survival factor.
			double coreResource = lF0 * lF1;
			coreResource *= V.probStillAliveOverTimeByHP(lF1, lOF, lMaxHP);
			resources[effectT.mResourceIndex] += coreResource;
			break;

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
				// For example, 4 units of the other faction at 10 each, spread over 2 own units,
				// gives 20 per own unit.
				normalResourcesPerSec = V.normalLiveUnits(doingFaction) * V.normalActiveValue(doingFaction) / V.normalLiveUnits(lOF);
				if (effectT.mElementAffectedIndex != -1)
					normalResourcesPerSec *= Q.gm.mNormalElementUsage[doingFaction][1][effectT.mElementAffectedIndex];
				else
					normalResourcesPerSec *= Q.gm.mNormalDamagePortion[doingFaction];
			}
			// The rate is computed for every type-18 effect but only contributes when there is a
			// resource and mGiveOrTake is 1.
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
				// The sub-effect is evaluated with the faction flipped to oF. Its resources are
				// added before the scaling below, so the per-round count multiplies them.
				double[] subR = calcEffectResources(effectT.mSubEffectT, subEffect, lTF, oF);
				for (int i = 0; i < resources.length; i++)
					resources[i] += subR[i];
			}
			// This scales the whole array, but for this type only sub-effect contributions are in
			// it at this point.
			for (int i = 0; i < resources.length; i++)
			{
				resources[i] *= effectsPerRound * lF1 * V.probStillAliveOverTimeByHP(lF1, lOF, lMaxHP);
			}
			break;
		case 20:
			// When mGivenOrTaken is not 0, the rate is one over the life expectancy, e.g. a life
			// expectancy of 50 gives 0.02 per round.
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
				// Unlike types 19 and 20, type 21 adds its sub-effect whatever mGiveOrTake is.
				// calcEffectResourcesOTP uses the same condition, so the two must change together.
				double[] subR = calcEffectResources(effectT.mSubEffectT, subEffect, lTF, oF);
				for (int i = 0; i < resources.length; i++)
					resources[i] += subR[i];
			}
			for (int i = 0; i < resources.length; i++)
			{
				resources[i] *= deathsPerRound * lF1 * V.probStillAliveOverTimeByHP(lF1, lOF, lMaxHP);
			}
			break;
		case 23:
			if (effectT.mStartOrMaxOrBoth != 1)
			{
				// Start.
				double startAmount = lF0;
				// Mode 2 turns lF0 into -(1 - 1/(lF0 + 1)). For example, 1 gives -0.5, 3 gives
				// -0.75 and 0 gives 0. Modes 1 and 2 are then scaled by the normal start resource;
				// any other mode keeps lF0 as it is.
				if (effectT.mAddOrMultOrDivOrSet == 1 || effectT.mAddOrMultOrDivOrSet == 2)
				{
					// Not setting, but adding or multiplying?
					if (effectT.mAddOrMultOrDivOrSet == 2)
						// Transform multiplier of > cur to idiff.
						startAmount = -(1.0 - 1.0 / (startAmount + 1.0));
					if (effectT.mResourceIndex != -1)
						startAmount *= Q.gm.mNormalStartResources[lOF][effectT.mResourceIndex];
				}
				// With resource index -1 nothing is added here; calcEffectStartHP takes that case.
				if (effectT.mResourceIndex != -1)
					resources[effectT.mResourceIndex] += startAmount;
			}
			break;
		} // Switch effect type.
		return resources;
	}

	/**
	 * Returns one portion per resource, where 0 means nothing comes over time. It must stay in
	 * step with calcEffectResources, whose results weight the sub-effect portions.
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
			// Flat type-4 amounts have no over-time portion.
			exposureS[effectT.mResourceIndex] = 0.0;
			break;
		case 5:
			// The reference time is twice the normal life expectancy. An instant effect's lF1 was
			// set to exactly that, so it gets portion 1.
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
				// The sub-effect is evaluated with the same flipped faction oF as in
				// calcEffectResources, so its portions and its resources line up index by index.
				double[] exposureSSub = calcEffectResourcesOTP(effectT.mSubEffectT, subEffect, lTF, oF);
				double[] sr = calcEffectResources(effectT.mSubEffectT, subEffect, lTF, oF);
				for (int i = 0; i < tsr.length; i++)
				{
					tsr[i] += exposureSSub[i] * sr[i];
					trs[i] += sr[i];
				}

				// Resources the sub-effect leaves at zero keep portion 0. For each index, the
				// weighted average reduces to the sub-effect's own portion at that index.
				for (int i = 0; i < tsr.length; i++)
					if (trs[i] != 0.0)
					{
						tsr[i] /= trs[i];
						// Fold this time into effect exposure.
						double portion = lF1 * V.delayMultOverTime(lF1, lOF, lMaxHP) / (normalLE * 2.0) / V.delayMultOverTime(normalLE * 2.0, lOF, lMaxHP);
						// Combines the two portions as 1 - (1 - a)(1 - b). For example, 0.5 and
						// 0.2 give 1 - 0.5 × 0.8 = 0.6. The result stays between 0 and 1 when both
						// inputs do.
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
	 * Only start-type 23 effects on a real resource produce a value. The entry is assigned, not
	 * added.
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
		// Resource index -1 selects the HP form of type 23, the counterpart of the resource branch
		// in calcEffectStartResources.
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
	 * Only type 24 yields a nonzero amount. In modes 1 and 2 the transformed value is scaled by
	 * the normal move speed; otherwise lF0 is returned raw.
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
	 * Only negative amounts on the requested resource count. They are negated before
	 * getResourceReductionAmount, so that call always receives a positive amount. Types not
	 * handled below return 0.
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
		// For example, a normal HP of 100 gives 75.
		double predictedHP = Q.gm.mNormalHP[lOF] * 3.0 / 4.0; // Three quarters of the normal HP.
		double lF1 = lFloats[1] / Q.gm.mRoundTime;
		if (lF1 == 0) // For an instant effect, we use the over time effect probabilities.
			lF1 = V.normalLifeExpectancy(lOF) * 2.0; // Instant effects never completely create resources. Use double as the max we will consider.
		int oF = 1 - lOF;
		switch (effectT.mEffectType)
		{
			case 4:
				if ((coreResourceChange < 0) && (effectT.mResourceIndex == resourceIndex))
					appliedCoreResourceChange = V.getResourceReductionAmount(-coreResourceChange, resourceIndex, 0, lOF); // Instant.
				break;
			case 5:
				if ((coreResourceChange < 0) && (effectT.mResourceIndex == resourceIndex))
				{
					coreResourceChange *= lF1;
					coreResourceChange *= V.delayMultOverTime(lF1, lOF, predictedHP);
					appliedCoreResourceChange = V.getResourceReductionAmount(-coreResourceChange, resourceIndex, lF1, lOF); // Life span of over time effect is guessed to be time til refresh.
				}
				break;
			case 18:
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
					// The per-round rate goes on as effectsPerRound and lF1 as superEffectTime.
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
		// Non-negative amounts and other resources contribute nothing. Only sub-effect types 4 and
		// 5 are valued; any other type returns 0.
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
			if (lFloats[1] == 0)
				predictedTime = V.normalLifeExpectancy(lOF) * 2;
			else
				predictedTime = lFloats[1] / Q.gm.mRoundTime;
			// For type 5 the delay factor is applied twice: once over the sub-effect's own
			// duration and once over the super effect's time. The reduction spans both times
			// added, e.g. a duration of 3 and a super time of 10 pass 13.
			double coreResourceChange = lFloats[0] * predictedTime;
			coreResourceChange *= V.delayMultOverTime(predictedTime, lOF, predictedHP);
			coreResourceChange = coreResourceChange * effectsPerRound * superEffectTime;
			coreResourceChange *= V.delayMultOverTime(superEffectTime, lOF, predictedHP);
			appliedCoreResourceChange = V.getResourceReductionAmount(-coreResourceChange, resourceIndex, superEffectTime + predictedTime, lOF);
		}
		return appliedCoreResourceChange;
	}

}
