/*
 * Base for anything that can give or receive claims. It holds both claim lists and two lists of
 * accumulated stat records, one of which is meant for the diff-sim. accumHealthAdjust and
 * accumResourceAdjust take a change to a unit and rescale the incoming claims with
 * BattleStatsClaim. They then record each claim's share as an accum on the claimable that gave it
 * and update counters on the affected unit's BattleStatsUnit.
 */
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

public class BattleStatsClaimable implements Serializable, MySerializable
{
	Vector<BattleStatsClaim> mClaimsOut;		/* Claims this object has given out. */
	Vector<BattleStatsClaim> mClaimsIn;		/* Claims this object has received. */

	Vector<BattleStatsAccum> mBSAccums;
	Vector<BattleStatsAccum> mBSAccumsForDiffSim;

	Unit mOwningUnit;
	int mFaction;

	public BattleStatsClaimable()
	{
		mClaimsOut = new Vector<BattleStatsClaim>();
		mClaimsIn = new Vector<BattleStatsClaim>();
		mBSAccums = new Vector<BattleStatsAccum>();
		mBSAccumsForDiffSim = new Vector<BattleStatsAccum>();
	}

	public void addAccumToBoth(BattleStatsAccum accum)
	{
		mBSAccums.add(accum);
		mBSAccumsForDiffSim.add(accum);
	}

	public boolean hasClaimInOnBase()
	{
		for(Iterator<BattleStatsClaim> claimIter = mClaimsIn.iterator(); claimIter.hasNext();)
		{
			if(claimIter.next().mIsClaimOnBase) return true;
		}

		return false;
	}

	/**
	 * Extra claims join only this call's working list, but adjustClaimAmounts still overwrites
	 * their adjusted portions and those in mClaimsIn.
	 */
	public void accumHealthAdjust(Unit unit, double amount, Vector<BattleStatsClaim> extraClaims, boolean isResurrect)
	{
		double claimAmount;
		double baseClaimAmount;
		Vector<BattleStatsClaim> allClaimsIn;

		allClaimsIn = new Vector<BattleStatsClaim>();
		allClaimsIn.addAll(mClaimsIn);
		if(extraClaims != null) allClaimsIn.addAll(extraClaims);

		BattleStatsClaim.adjustClaimAmounts(allClaimsIn);

		/* Subtract the full amount here; the portion claimed by the unit's own claimables is added back below. */
		unit.mBSUnit.mDefPassAccumulator -= amount;

		baseClaimAmount = BattleStatsClaim.getBaseClaimAmount(allClaimsIn);
		for(Iterator<BattleStatsClaim> claimIter = allClaimsIn.iterator(); claimIter.hasNext();)
		{
			BattleStatsClaim claim;

			claim = claimIter.next();

			claimAmount = claim.mClaimPortionAdjusted;
			if(claim.mIsClaimOnBase) claimAmount = baseClaimAmount;

			if(claimAmount == 0.0) continue;		/* Nothing to attribute. */

			if(Double.isNaN(claimAmount) || Double.isInfinite(claimAmount)) {int x = 15;}

			claim.mBSClaimOut.addAccumToBoth(BattleStatsAccum.getHealthAdjustAccum(unit, amount, claimAmount));

			// Example: an amount of 10 with a 0.25 share held by the unit's own claimable leaves
			// mDefPassAccumulator at -10 + 2.5 = -7.5, and a matching negative accum goes to the
			// counter effect.
			if(unit.mBSUnit.ownsClaimable(claim.mBSClaimOut))
			{
				unit.mBSUnit.mDefPassAccumulator += amount * claimAmount;

				unit.mBSUnit.mBSEffectForDefPassCounterAccums.mBSAccums.add(BattleStatsAccum.getHealthAdjustAccum(unit, -amount, claimAmount));
			}
		}

	}

	/**
	 * Works only on mClaimsIn. Every nonzero share is recorded on the giver's mBSAccums, but the
	 * diff-sim list gets it only when the unit does not own the giver and the resource is not
	 * shared.
	 */
	public void accumResourceAdjust(Unit unit, int resourceIndex, double amount)
	{
		double claimAmount;
		double baseClaimAmount;

		BattleStatsClaim.adjustClaimAmounts(mClaimsIn);

		double claimAmountFromTargetUnit;
		claimAmountFromTargetUnit = 0;

		baseClaimAmount = BattleStatsClaim.getBaseClaimAmount(mClaimsIn);
		for(Iterator<BattleStatsClaim> claimIter = mClaimsIn.iterator(); claimIter.hasNext();)
		{
			BattleStatsClaim claim;

			claim = claimIter.next();

			claimAmount = claim.mClaimPortionAdjusted;
			if(claim.mIsClaimOnBase) claimAmount = baseClaimAmount;

			if(claimAmount == 0.0) continue;		/* Nothing to attribute. */
			boolean dontAddForDiffSim;
			dontAddForDiffSim = false;

			claim.mBSClaimOut.mBSAccums.add(BattleStatsAccum.getResourceAdjustAccum(unit, resourceIndex, amount, claimAmount));

			// Shares from the unit's own claimables are summed for the counters below.
			if(unit.mBSUnit.ownsClaimable(claim.mBSClaimOut)) {claimAmountFromTargetUnit += claimAmount; dontAddForDiffSim = true;}

			if(Q.gm.mResourceDefs.get(resourceIndex).mIsShared) dontAddForDiffSim = true;			/* Shared resources are not added for the diff-sim. */

			if(dontAddForDiffSim == false)
			{
				claim.mBSClaimOut.mBSAccumsForDiffSim.add(BattleStatsAccum.getResourceAdjustAccum(unit, resourceIndex, amount, claimAmount));
			}
		}

		if(Q.gm.mResourceDefs.get(resourceIndex).mIsShared == false)
		{
			// With an owned share of 0.25 and an amount of 8, the external counter gets factor
			// -0.75 and the internal one -0.25, and mTotalResourceAccumulator rises by 2.
			unit.mBSUnit.mBSEffectForExtCounterAccums.mBSAccums.add(BattleStatsAccum.getResourceAdjustAccum(unit, resourceIndex, amount, -(1 - claimAmountFromTargetUnit)));
			unit.mBSUnit.mBSEffectForIntCounterAccums.mBSAccums.add(BattleStatsAccum.getResourceAdjustAccum(unit, resourceIndex, amount, -claimAmountFromTargetUnit));
		}
		unit.mBSUnit.mTotalResourceAccumulator[resourceIndex] += (claimAmountFromTargetUnit * amount);

	}

	public void serializeRead(DataInput in, MySerializer serializer) throws IOException
	{
		mClaimsOut = serializer.readObjectList(in, new BattleStatsClaim());
		mClaimsIn = serializer.readObjectList(in, new BattleStatsClaim());

		mBSAccums = serializer.readObjectList(in, new BattleStatsAccum());
		mBSAccumsForDiffSim = serializer.readObjectList(in, new BattleStatsAccum());

		mOwningUnit = (Unit)serializer.readObjectPointer(in);
		mFaction = in.readInt();
	}

	/**
	 * Order must match serializeRead.
	 */
	public void serializeWrite(DataOutput out, MySerializer serializer) throws IOException
	{
		serializer.writeObjectList(out, mClaimsOut);
		serializer.writeObjectList(out, mClaimsIn);

		serializer.writeObjectList(out, mBSAccums);
		serializer.writeObjectList(out, mBSAccumsForDiffSim);

		serializer.writeObjectPointer(out, mOwningUnit);
		out.writeInt(mFaction);
	}
}
