/*
 * Records one use of an ability in a battle and, once the quest ends, rolls the statistics of its
 * effects up into summary arrays for the log and for difficulty simulation. One of the two init
 * methods sets the owner, faction, times and travel portion. It also builds one BattleStatsEffect
 * per effect of the ability, plus an extra effect that gathers sacrificed HP, which
 * accumSacrificeHP feeds during play. endQuestCalcs has each effect finish its own arrays and then
 * aggregates them into mBSArray, mBSArraysByCat and mBSArrayForDiffSim, which bsOutputObject
 * prints. serializeRead and serializeWrite handle the fields in the same order.
 */
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

public class BattleStatsAbilityUse extends BattleStatsClaimable implements Serializable, MySerializable, BattleStatsInterface
{
	BattleStatsAbility mBSAbility;
	Vector<BattleStatsEffect> mBSEffects;
	Ability mAbility;
	double mAbilityUseTime;
	double mLastImpactTime;
	double mNumTargets;
	double mTravelPortion;
	boolean mUnderEnemyControl;
	BattleStatsEffect mBSEffectForSacrifice;
	/**
	 * bsOutputObject names the target in the log only when this holds exactly one unit.
	 */
	Vector<Unit> mAffectedUnits = new Vector<Unit>();
	
	double mBSArray[];
	double mBSArrayForDiffSim[];
	double mBSArraysByCat[][][]; // accum category x faction x mBSArray
	
	/**
	 * Labels by slot index for mBSArray and each category row; entry 7 is null, and slot 7 is
	 * never written by this class.
	 */
	static final String kBSArrayLabels[] =
		{
		"Initial",
		"Converted",
		"ValuerConv",
		"ConvDivVal",
		"DelayCmp",
		"OtherCmp",
		"TimesCmp",
		null,
		"ConsOrLSDelay",
		"DivConsTimesDelay",
		"DivConsTimesCmp",
		"ValuerValue",
		"DivLSVal",
		"DivConsValTimesDelay",
		"DivConsValTimesCmp",
		"NumTargets",
		"VNumTargets",
		"TravelPortion",
		"TravelPortionDivVal",
		};
	
	/**
	 * Takes faction, owning unit and ability from the parent BattleStatsAbility, and stamps both
	 * the use time and the last impact time with the current game time.
	 */
	public void initBattleStatsAbilityUse(BattleStatsAbility bsAbility, double travelPortion, boolean underEnemyControl)
	{
		mBSAbility = bsAbility;
		mFaction = bsAbility.mFaction;
		mOwningUnit = bsAbility.mOwningUnit;
		mAbility = bsAbility.mAbility;
		mAbilityUseTime = Q.mBattle.mGameTime;
		mLastImpactTime = Q.mBattle.mGameTime;
		mTravelPortion = travelPortion;
		
		mBSEffects = new Vector<BattleStatsEffect>();
		for (Effect effect : mAbility.mEffects)
		{
			BattleStatsEffect bsEffect = new BattleStatsEffect();
			mBSEffects.add(bsEffect);
			// Each effect is added before it is initialised and receives this use as its owner, so
			// mBSEffects keeps the order of mAbility.mEffects.
			bsEffect.initBattleStatsAbilityUseEffect(effect, this);
		}
		mUnderEnemyControl = underEnemyControl;
		
		mBSEffectForSacrifice = new BattleStatsEffect();
		mBSEffectForSacrifice.initBattleStatsAbilitySacrificeEffect(this);
	}
	
	/**
	 * Same as the other init but with no parent: mBSAbility stays null, which makes bsOutputObject
	 * print index -1 and the ability's long description.
	 */
	public void initBattleStatsBattleAbilityUse(Ability ability, Unit owningUnit, int faction, double travelPortion, boolean underEnemyControl)
	{
		mBSAbility = null;
		mFaction = faction;
		mOwningUnit = owningUnit;
		mAbility = ability;
		mAbilityUseTime = Q.mBattle.mGameTime;
		mLastImpactTime = Q.mBattle.mGameTime;
		mTravelPortion = travelPortion;
		
		mBSEffects = new Vector<BattleStatsEffect>();
		for (Effect effect : mAbility.mEffects)
		{
			BattleStatsEffect bsEffect = new BattleStatsEffect();
			mBSEffects.add(bsEffect);
			bsEffect.initBattleStatsAbilityUseEffect(effect, this);
		}
		mUnderEnemyControl = underEnemyControl;
		
		mBSEffectForSacrifice = new BattleStatsEffect();
		mBSEffectForSacrifice.initBattleStatsAbilitySacrificeEffect(this);
	}
	
	/**
	 * Template float 1 is converted to rounds and scaled up by the share of time not spent
	 * travelling, e.g. 6 / 3 / (1 - 0.5) = 4; a travel portion of 1 divides by zero and yields
	 * infinity in double arithmetic.
	 */
	public double getRoundsActionConsumed()
	{
		return mAbility.mAbilityTemplate.mFloats[1] / Q.gm.mRoundTime / (1.0 - mTravelPortion) ;
	}
	
	/**
	 * Dead units and non-positive amounts are ignored, and the amount is capped at current HP, so
	 * 50 against 30 HP records -30 as a health adjustment on the sacrifice effect.
	 */
	public void accumSacrificeHP(float amount, Unit unit)
	{
		if (unit.mHP <= 0)
			return;
		if (amount <= 0)
			return;
		if (amount >= unit.mHP)
			amount = unit.mHP;
		
		mBSEffectForSacrifice.accumHealthAdjust(unit, -amount, null, false);
	}
	
	public void accumSacrificeLife(Unit unit)
	{
		// Passes the unit's whole remaining HP, so the cap in accumSacrificeHP never cuts it.
		accumSacrificeHP(unit.mHP, unit);
	}
	
	/**
	 * Matches by identity against every effect, the sacrifice effect included.
	 */
	public boolean ownsClaimable(BattleStatsClaimable bsClaimable)
	{
		for (BattleStatsEffect bsEffect : getAllBSEffects())
		{
			if (bsEffect == bsClaimable)
				return true;
		}
		return false;
	}

	/**
	 * Returns a fresh vector, so callers can change it without touching mBSEffects; the sacrifice
	 * effect comes last when present.
	 */
	public Vector<BattleStatsEffect> getAllBSEffects()
	{
		Vector<BattleStatsEffect> retValue = new Vector<BattleStatsEffect>();
		retValue.addAll(mBSEffects);
		
		if (mBSEffectForSacrifice != null)
			retValue.add(mBSEffectForSacrifice);
		
		return retValue;
	}

	public void endQuestCalcs()
	{
		// The arrays are reallocated on every call, so calling again recomputes from zero instead
		// of adding to earlier totals.
		mBSArray = new double[23];
		mBSArrayForDiffSim = new double[23];
		mBSArraysByCat = new double[8][2][23];
		
		// Each effect must finish its own arrays before they are read below.
		for (BattleStatsEffect bsEffect : mBSEffects)
		{
			bsEffect.endQuestCalcs();
		}
		mBSEffectForSacrifice.endQuestCalcs();

		Vector<BattleStatsEffect> allBSEffects = new Vector<BattleStatsEffect>();
		allBSEffects.addAll(mBSEffects);
		allBSEffects.add(mBSEffectForSacrifice);

		// endQuestCalcs mBSArraysByCat and mBSArray
		
		double consDelay = (Q.mBSBattle.delayMult(mAbilityUseTime / Q.gm.mRoundTime))
			/ (Q.mBSBattle.delayMult(Q.mBSBattle.mAverageDelay / Q.gm.mRoundTime));

		// endQuestCalcs mBSArraysByCat
		for (int index1 = 0; index1 < 8; ++index1)
		{
			for (int index2 = 0; index2 < 2; ++index2)
			{
				// For each of the 8 categories and 2 factions, slots 0–2 and 6 are plain sums,
				// while slots 4 and 5 are weighted by each effect's converted value and later
				// divided by the total. For example, converted values 10 and 30 with slot 4 values
				// 0.5 and 1.0 give (5 + 30) / 40 = 0.875.
				double currentArrayByCat[] = mBSArraysByCat[index1][index2];
				for (BattleStatsEffect bsEffect : allBSEffects)
				{
					double bsEffectCurrentArrayByCat[] = bsEffect.mBSArraysByCat[index1][index2];

					currentArrayByCat[0] += bsEffectCurrentArrayByCat[0];
					currentArrayByCat[1] += bsEffectCurrentArrayByCat[1];
					currentArrayByCat[2] += bsEffectCurrentArrayByCat[2];

					currentArrayByCat[4] += bsEffectCurrentArrayByCat[4] * bsEffectCurrentArrayByCat[1];
					currentArrayByCat[5] += bsEffectCurrentArrayByCat[5] * bsEffectCurrentArrayByCat[1];
					currentArrayByCat[6] += bsEffectCurrentArrayByCat[6];
				}
				// Slot 3 stays 0 when the summed slot 2 is zero.
				if (currentArrayByCat[2] != 0)
					currentArrayByCat[3] = currentArrayByCat[1] / currentArrayByCat[2];

				if (currentArrayByCat[1] != 0)
				{
					currentArrayByCat[4] /= currentArrayByCat[1];
					currentArrayByCat[5] /= currentArrayByCat[1];
				}

				// consDelay is the ratio of delayMult at this use's time in rounds to delayMult at
				// the battle's average delay. Slots 9 and 10 are divided by it only when it is
				// nonzero.
				currentArrayByCat[8] = consDelay;
				currentArrayByCat[9] = (currentArrayByCat[1] * currentArrayByCat[4]);
				currentArrayByCat[10] = (currentArrayByCat[1] * currentArrayByCat[4] * currentArrayByCat[5]);

				if (currentArrayByCat[8] != 0)
				{
					currentArrayByCat[9] /= currentArrayByCat[8];
					currentArrayByCat[10] /= currentArrayByCat[8];
				}

				// Accum into mBSArray
				mBSArray[1] += currentArrayByCat[1];
				
				mBSArray[2] += currentArrayByCat[2];
				
				mBSArray[4] += currentArrayByCat[4] * currentArrayByCat[1];
				mBSArray[5] += currentArrayByCat[5] * currentArrayByCat[1];
				
				mBSArray[6] += currentArrayByCat[6];
			}
		}
		if (mBSArray[1] != 0)
		{
			mBSArray[4] /= mBSArray[1];
			mBSArray[5] /= mBSArray[1];
		}

		// endQuestCalcs mBSArray.
		mBSArray[2] = mAbility.getValuerValue( mOwningUnit.mPermFaction )[1];
		if (mBSArray[2] != 0)
			mBSArray[3] = mBSArray[1] / mBSArray[2];
		mBSArray[8] = consDelay;
		if (mBSArray[8] != 0)
		{
			mBSArray[9] = (mBSArray[1] * mBSArray[4]) / mBSArray[8];
			mBSArray[10] = (mBSArray[1] * mBSArray[4] * mBSArray[5]) / mBSArray[8];
		}
		// Valuer value 7 is the divisor for slots 12–14, which stay 0 when it is zero.
		mBSArray[11] = mAbility.getValuerValue( mOwningUnit.mPermFaction )[7];
		if (mBSArray[11] != 0)
		{
			mBSArray[12] = mBSArray[1] / mBSArray[11];
			if (mBSArray[8] != 0)
			{
				mBSArray[13] = (mBSArray[1] * mBSArray[4]) / mBSArray[11] / mBSArray[8];
				mBSArray[14] = (mBSArray[1] * mBSArray[4] * mBSArray[5]) / mBSArray[11] / mBSArray[8];
			}
		}
		
		// Additional ability use specific things
		mBSArray[15] = mNumTargets;
		// Slots 16 and 18 read the valuer with mFaction, not the owning unit's permanent faction
		// used above.
		mBSArray[16] = mAbility.getValuerValue( mFaction)[10];
		mBSArray[17] = mTravelPortion;
		double valuerTravelMult = mAbility.getValuerValue(mFaction)[9];
		double valuerTravelPortion = 1.0 - valuerTravelMult;
		// Travel portion over one minus valuer value 9, e.g. 0.25 / (1 - 0.5) = 0.5.
		mBSArray[18] = mBSArray[17] / valuerTravelPortion;

		// diff sim mBSArray.
		
		// Accum BSEffect arrays for diff sim, weighting the compare values by the converted value.
		for (BattleStatsEffect bsEffect : allBSEffects)
		{
			// The diff-sim totals come from each effect's own diff-sim array rather than from the
			// category rows. Only slots 1, 4–6, 8–10 and 15–17 are set here.
			double bsEffectArray[] = bsEffect.mBSArrayForDiffSim;

			mBSArrayForDiffSim[1] += bsEffectArray[1];

			mBSArrayForDiffSim[4] += bsEffectArray[4] * bsEffectArray[1];
			mBSArrayForDiffSim[5] += bsEffectArray[5] * bsEffectArray[1];
			
			mBSArrayForDiffSim[6] += bsEffectArray[6];
		}
		if (mBSArrayForDiffSim[1] != 0)
		{
			mBSArrayForDiffSim[4] /= mBSArrayForDiffSim[1];
			mBSArrayForDiffSim[5] /= mBSArrayForDiffSim[1];
		}
		mBSArrayForDiffSim[8] = consDelay;
		if (mBSArrayForDiffSim[8] != 0)
		{
			mBSArrayForDiffSim[9] = (mBSArrayForDiffSim[1] * mBSArrayForDiffSim[4]) / mBSArrayForDiffSim[8];
			mBSArrayForDiffSim[10] = (mBSArrayForDiffSim[1] * mBSArrayForDiffSim[4] * mBSArrayForDiffSim[5]) / mBSArrayForDiffSim[8];
		}			

		// Additional ability use specific things
		mBSArrayForDiffSim[15] = mNumTargets;
		mBSArrayForDiffSim[16] = mAbility.getValuerValue( mFaction)[10];
		mBSArrayForDiffSim[17] = mTravelPortion;
	}
	
	@Override
	public void bsOutputObject() throws IOException
	{
		// One-based position in the parent's list of uses; -1 when there is no parent, and 0 if
		// the parent does not list this use.
		int abilityUseIndex = -1;
		if (mBSAbility != null)
			abilityUseIndex = mBSAbility.mBSAbilityUses.indexOf(this) + 1;
		
		Q.mBSBattle.mLogFileWriter.write("\n");
		Q.mBSBattle.bsOutputIndent();
		
		String addToWrite = "";

		if(mAffectedUnits==null)
		{
			int x=15;
		}
		// The unit's name is appended only for a single affected unit; with several, the log line
		// names none.
		if(mAffectedUnits.size() == 1)
		{
		
			if (mAffectedUnits.get(0)==null)
			{
				int x=15;
			}
		
			addToWrite = ", on " + mAffectedUnits.get(0).getName();
			
		}

		String description = null;
		// A use without a parent prints the ability's long description; otherwise it prints the
		// template name.
		if (mBSAbility == null)
			description = mAbility.getLongDescription(true, false).mString; 
		else
			description = mAbility.mAbilityTemplate.mName;
		Q.mBSBattle.mLogFileWriter.write("O-Use((" + description + "), " + abilityUseIndex + ", " + Q.fourSigDigits(mAbilityUseTime) + addToWrite + ")");
		Q.mBSBattle.mLogNextLine = true;
		// The indent is raised by 2 for the nested arrays and effects and lowered again at the
		// end, so later log lines line up.
		Q.mBSBattle.mLogIndent+=2;
		Q.mBSBattle.bsOutputLabeledArray(mBSArray, "BSArray", kBSArrayLabels);

		Q.mBSBattle.mLogNextLine = true;

		Q.mBSBattle.bsOutput3DLabeledArray(mBSArraysByCat, "BSArraysByCat", BattleStatsAccum.kAccumLabels, Q.kFactionLabels, kBSArrayLabels, 1);
		Q.mBSBattle.bsOutputObjectArray(mBSEffects.toArray(new BattleStatsEffect[0]), "Effects");
		Q.mBSBattle.mLogIndent-=2;
		Q.mBSBattle.mLogNextLine = true;
	}

	@Override
	public void bsOutputObjectRef() throws IOException
	{
		// Zero-based here, unlike the index in bsOutputObject; mBSAbility must be non-null.
		int abilityUseIndex = mBSAbility.mBSAbilityUses.indexOf(this);
		
		Q.mBSBattle.mLogFileWriter.write("\n");
		Q.mBSBattle.bsOutputIndent();
		
		Q.mBSBattle.mLogFileWriter.write("OR-Ability Use(" + mAbility.mAbilityTemplate.mName + ", " + abilityUseIndex + ")");
		Q.mBSBattle.mLogNextLine = true;
	}

	@Override
	public void serializeRead(DataInput dataInput, MySerializer mySerializer)  throws IOException
	{
		// Fields are read in exactly the order serializeWrite writes them, after the superclass
		// fields.
		super.serializeRead(dataInput, mySerializer);
		mBSAbility = (BattleStatsAbility)mySerializer.readObjectPointer(dataInput);
		// The new BattleStatsEffect and Unit passed to readObjectList act as prototypes for the
		// elements read.
		mBSEffects = mySerializer.readObjectList(dataInput, new BattleStatsEffect());
		mAbility = (Ability)mySerializer.readObjectPointer(dataInput);
		mAbilityUseTime = dataInput.readDouble();
		mLastImpactTime = dataInput.readDouble();
		mNumTargets = dataInput.readDouble();
		mTravelPortion = dataInput.readDouble();
		mUnderEnemyControl = MySerializer.readBoolean(dataInput);
		mBSEffectForSacrifice = (BattleStatsEffect)mySerializer.readObjectPointer(dataInput);
		mAffectedUnits = mySerializer.readObjectList(dataInput, new Unit());
		mBSArray = MySerializer.readDoubleArray(dataInput);
		mBSArrayForDiffSim = MySerializer.readDoubleArray(dataInput);
		mBSArraysByCat = MySerializer.read3DDoubleArray(dataInput);
	}

	@Override
	public void serializeWrite(DataOutput dataOutput, MySerializer mySerializer)  throws IOException
	{
		super.serializeWrite(dataOutput, mySerializer);
		mySerializer.writeObjectPointer(dataOutput, mBSAbility);
		mySerializer.writeObjectList(dataOutput, mBSEffects);
		mySerializer.writeObjectPointer(dataOutput, mAbility);
		dataOutput.writeDouble(mAbilityUseTime);
		dataOutput.writeDouble(mLastImpactTime);
		dataOutput.writeDouble(mNumTargets);
		dataOutput.writeDouble(mTravelPortion);
		MySerializer.writeBoolean(dataOutput, mUnderEnemyControl);
		mySerializer.writeObjectPointer(dataOutput, mBSEffectForSacrifice);
		mySerializer.writeObjectList(dataOutput, mAffectedUnits);
		MySerializer.writeDoubleArray(dataOutput, mBSArray);
		MySerializer.writeDoubleArray(dataOutput, mBSArrayForDiffSim);
		MySerializer.write3DDoubleArray(dataOutput, mBSArraysByCat);
	}

}
