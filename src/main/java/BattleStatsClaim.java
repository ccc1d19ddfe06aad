/*
 * Models how credit for an effect's outcome is split among the claimables that caused it. Each
 * claim links a giver (mBSClaimOut) to a receiver (mBSClaimIn) and is registered in both of their
 * lists. The give methods seed a claimable with a claim on itself, and propagateClaims and
 * generateAppliedClaims copy claims to other claimables. adjustClaimAmounts scales the non-base
 * portions so they combine to the union of their raw values, and getBaseClaimAmount hands the base
 * claim whatever share is left.
 */
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

public class BattleStatsClaim implements Serializable, MySerializable
{
	BattleStatsClaimable mBSClaimIn;
	BattleStatsClaimable mBSClaimOut;

	boolean mIsClaimOnBase;
	double mClaimPortionPre;		/* The claim portion before adjustment against the other claims.  This number can be greater than 1. */
	double mClaimPortionAdjusted;		/* The claim portion after adjustment against the other claims.  This number is expected to be between 0 and 1. */

	public BattleStatsClaim()
	{

	}

	/**
	 * Sets mClaimPortionAdjusted on every non-base claim and leaves base claims untouched. The
	 * target total is 1 minus the product of (1 - pre) over those claims, shared out in proportion
	 * to each pre. For example, pres 0.5 and 0.5 give multipliers 2 and 2, totalMult 4, target
	 * 0.75, so each adjusted value is 0.375. An empty list gives target 0 and changes nothing.
	 */
	public static void adjustClaimAmounts(Vector<BattleStatsClaim> claimsIn)
	{
		BattleStatsClaim claim;
		double claimAmountPre;
		double totalMult;
		double totalClaimAmountPre;
		double targetTotalClaimAmount;
		double mult;

		totalMult = 1;
		totalClaimAmountPre = 0;
		for(int claimIndex = 0; claimIndex < claimsIn.size(); claimIndex++)
		{
			claim = claimsIn.get(claimIndex);

			if(claim.mIsClaimOnBase) continue;
			claimAmountPre = claim.mClaimPortionPre;
			// A pre of exactly 1 would divide by zero, so it gets multiplier 100, as if its (1 -
			// pre) were 0.01.
			if(claimAmountPre == 1) mult = 100;
			else mult = -1 / (claimAmountPre - 1);
			totalMult *= mult;
			totalClaimAmountPre += claimAmountPre;
		}

		targetTotalClaimAmount = 1 - (1 / totalMult);


		for(int claimIndex = 0; claimIndex < claimsIn.size(); claimIndex++)
		{
			claim = claimsIn.get(claimIndex);

			if(claim.mIsClaimOnBase) continue;
			claimAmountPre = claim.mClaimPortionPre;
			// A zero sum means every pre was 0; the adjusted value is set to 0 instead of dividing
			// by zero.
			if(totalClaimAmountPre != 0) claim.mClaimPortionAdjusted = (claimAmountPre * targetTotalClaimAmount) / totalClaimAmountPre;
			else claim.mClaimPortionAdjusted = 0.0;
		}

		if(targetTotalClaimAmount > 1)
		{
			int x = 5;		/* Debugging hook for a total above 1. */
		}
	}

	/**
	 * Gives an effect the whole of its own outcome: one on-base claim on itself with pre 1.0,
	 * added to both its outgoing and incoming lists.
	 */
	public static void giveReflexiveClaim(BattleStatsEffect bsEffect)
	{
		BattleStatsClaim claim;

		claim = new BattleStatsClaim();
		claim.mBSClaimIn = bsEffect;
		claim.mBSClaimOut = bsEffect;
		claim.mIsClaimOnBase = true;
		claim.mClaimPortionPre = 1.0;

		bsEffect.mClaimsOut.add(claim);
		bsEffect.mClaimsIn.add(claim);
	}

	public static void giveReflexiveClaimNotOnBase(BattleStatsEffect bsEffect, double claimAmount)
	{
		BattleStatsClaim claim;

		claim = new BattleStatsClaim();
		claim.mBSClaimIn = bsEffect;
		claim.mBSClaimOut = bsEffect;
		claim.mIsClaimOnBase = false;
		claim.mClaimPortionPre = claimAmount;
		if(Double.isNaN(claimAmount) || Double.isInfinite(claimAmount)) {int x = 15;}


		bsEffect.mClaimsOut.add(claim);
		bsEffect.mClaimsIn.add(claim);
	}

	public static void propagateClaims(BattleStatsClaimable propagateFrom, BattleStatsClaimable propagateTo)
	{
		BattleStatsClaim claimTo, claimFrom;
		Vector<BattleStatsClaim> propagateFromClaimsIn = propagateFrom.mClaimsIn;
		Vector<BattleStatsClaim> propagateToClaimsIn = propagateTo.mClaimsIn;

		for(Iterator<BattleStatsClaim> claimFromIter = propagateFromClaimsIn.iterator(); claimFromIter.hasNext();)
		{
			claimFrom = claimFromIter.next();

			if(!claimFrom.mIsClaimOnBase) continue;		/* Non-on-base claims are handled in the second pass. */

			// Before a base claim is copied, every on-base claim already on the target is removed
			// from its incoming list. As a result the target keeps at most the last base claim
			// copied in.
			for(int claimToIndex = 0; claimToIndex < propagateToClaimsIn.size(); claimToIndex++)
			{
				claimTo = propagateToClaimsIn.get(claimToIndex);

				if(claimTo.mIsClaimOnBase)
				{
					propagateToClaimsIn.removeElementAt(claimToIndex);
					claimToIndex--;
				}
			}

			claimFrom.propagateClaim(propagateTo);
		}

		/* Handle the non-on-base cases in a second pass. */
		for(Iterator<BattleStatsClaim> claimFromIter = propagateFromClaimsIn.iterator(); claimFromIter.hasNext();)
		{
			claimFrom = claimFromIter.next();

			if(claimFrom.mIsClaimOnBase) continue;

			claimFrom.propagateClaim(propagateTo);
		}
	}

	/**
	 * Copies this claim's portions and giver to a new claim aimed at newInClaimable. The new claim
	 * is registered in both the giver's outgoing list and the receiver's incoming list.
	 */
	public BattleStatsClaim propagateClaim(BattleStatsClaimable newInClaimable)
	{
		BattleStatsClaim newClaim;

		newClaim = new BattleStatsClaim();
		newClaim.mIsClaimOnBase = this.mIsClaimOnBase;
		newClaim.mClaimPortionPre = this.mClaimPortionPre;
		newClaim.mClaimPortionAdjusted = this.mClaimPortionAdjusted;

		newClaim.mBSClaimOut = this.mBSClaimOut;
		newClaim.mBSClaimOut.mClaimsOut.add(newClaim);

		newClaim.mBSClaimIn = newInClaimable;
		newClaim.mBSClaimIn.mClaimsIn.add(newClaim);

		return newClaim;
	}

	/**
	 * Builds one non-base claim per incoming claim, each with the original giver and
	 * claimableClaimIn as receiver. A base claim's portion becomes the leftover base share times
	 * claimPortion, while the others scale their pre. For example, non-base adjusted values
	 * totalling 0.75 leave a base of 0.25, so claimPortion 0.5 gives the copied base claim 0.125.
	 * A null list yields an empty result.
	 */
	public static Vector<BattleStatsClaim> generateAppliedClaims(Vector<BattleStatsClaim> claimsIn, double claimPortion, BattleStatsClaimable claimableClaimIn)
	{
		Vector<BattleStatsClaim> newClaims;
		BattleStatsClaim claimIn, newClaim;
		double baseClaimAmount;

		newClaims = new Vector<BattleStatsClaim>();
		if(claimsIn == null) return newClaims;
		
		baseClaimAmount = BattleStatsClaim.getBaseClaimAmount(claimsIn);

		for(Iterator<BattleStatsClaim> claimIter = claimsIn.iterator(); claimIter.hasNext();)
		{
			claimIn = claimIter.next();

			newClaim = new BattleStatsClaim();
			newClaim.mBSClaimOut = claimIn.mBSClaimOut;
			newClaim.mBSClaimIn = claimableClaimIn;

			if(claimIn.mIsClaimOnBase) newClaim.mClaimPortionPre = baseClaimAmount * claimPortion;
			else newClaim.mClaimPortionPre = claimIn.mClaimPortionPre * claimPortion;
			if(Double.isNaN(newClaim.mClaimPortionPre) || Double.isInfinite(newClaim.mClaimPortionPre)) {int x = 15;}

			// With a null receiver the claims are returned but not registered in any list.
			if(newClaim.mBSClaimIn != null)
			{
				newClaim.mBSClaimIn.mClaimsIn.add(newClaim);
				newClaim.mBSClaimOut.mClaimsOut.add(newClaim);
			}

			newClaims.add(newClaim);
		}

		return newClaims;
	}

	/**
	 * Returns 1 minus the sum of the non-base adjusted portions, so adjustClaimAmounts must have
	 * run on the same list for the result to be current. A missing or duplicate base claim, or a
	 * sum above 1, is only printed with a stack trace, and the value is still returned.
	 */
	public static double getBaseClaimAmount(Vector<BattleStatsClaim> claimsIn)
	{
		BattleStatsClaim claim;
		boolean foundOneBaseClaim;
		double totalClaimedFromBase;

		foundOneBaseClaim = false;
		totalClaimedFromBase = 0.0;

		for(Iterator<BattleStatsClaim> claimIter = claimsIn.iterator(); claimIter.hasNext();)
		{
			claim = claimIter.next();

			if(claim.mIsClaimOnBase)
			{
				if(!foundOneBaseClaim) foundOneBaseClaim = true;
				else System.out.println("Battle stats system found 2 base claims on one effect which is not supposed to happen.");
			}
			else totalClaimedFromBase += claim.mClaimPortionAdjusted;
		}

		if(totalClaimedFromBase > 1.0)
		{
			System.out.println("Battle stats system found totalClaimedFromBase greater than 1 which shouldn't happen.  It was: " + totalClaimedFromBase);
			try {throw new Exception("Battle stats system found totalClaimedFromBase greater than 1 which shouldn't happen.  It was: " + totalClaimedFromBase);}
			catch (Exception exc) {exc.printStackTrace();}
		}

		if(!foundOneBaseClaim)
		{
			System.out.println("Battle stats system didn't find any base claims on an effect which is not supposed to happen.");
			try {throw new Exception("Battle stats system didn't find any base claims on an effect which is not supposed to happen.");}
			catch (Exception exc) {exc.printStackTrace();}
		}

		return 1.0 - totalClaimedFromBase;

	}

	/**
	 * Returns null rather than throwing when the object is not a BattleStatsEffect.
	 */
	public static BattleStatsEffect castToBSEffect(Object object)
	{
		BattleStatsEffect bsEffect;

		bsEffect = null;
		try {bsEffect = (BattleStatsEffect)object;}
		catch(java.lang.ClassCastException exc) {}

		return bsEffect;
	}

	public static BattleStatsAbilityUse castToBSAbilityUse(Object object)
	{
		BattleStatsAbilityUse bsAbilityUse;

		bsAbilityUse = null;
		try {bsAbilityUse = (BattleStatsAbilityUse)object;}
		catch(java.lang.ClassCastException exc) {}

		return bsAbilityUse;
	}


	public void serializeRead(DataInput in, MySerializer serializer) throws IOException
	{
		mBSClaimIn = (BattleStatsClaimable)serializer.readObjectPointer(in);
		mBSClaimOut = (BattleStatsClaimable)serializer.readObjectPointer(in);

		mIsClaimOnBase = MySerializer.readBoolean(in);
		mClaimPortionPre = in.readDouble();
		mClaimPortionAdjusted = in.readDouble();
	}

	/**
	 * Must write fields in the order serializeRead reads them.
	 */
	public void serializeWrite(DataOutput out, MySerializer serializer) throws IOException
	{
		serializer.writeObjectPointer(out, mBSClaimIn);
		serializer.writeObjectPointer(out, mBSClaimOut);

		MySerializer.writeBoolean(out, mIsClaimOnBase);
		out.writeDouble(mClaimPortionPre);
		out.writeDouble(mClaimPortionAdjusted);
	}
}
