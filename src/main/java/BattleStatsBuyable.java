/*
 * Links one Buyable to the battle-stats objects of the unit that holds it. initBattleStatsBuyable
 * finds the matching ability and passive effects in a BattleStatsUnit by instance identity.
 * bsOutputObjectRef writes a one-line reference to the shared battle log, and the serialize pair
 * stores the same fields in a fixed order.
 */
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

public class BattleStatsBuyable implements Serializable, MySerializable, BattleStatsInterface
{
	int mIndex;
	Buyable mBuyable;
	int mFaction;

	Unit mOwningUnit;
	BattleStatsUnit mBSUnit;

	BattleStatsAbility mBSAbility;
	Vector<BattleStatsEffect> mPassiveBSEffects;

	public BattleStatsBuyable()
	{
		mFaction = 0;
		// Created here so initBattleStatsBuyable can append to it; serializeRead replaces it with
		// the list it reads.
		mPassiveBSEffects = new Vector<BattleStatsEffect>();
	}


	public void initBattleStatsBuyable(Buyable buyable, BattleStatsUnit bsUnit)
	{
		mBuyable = buyable;
		mBSUnit = bsUnit;
		mOwningUnit = mBSUnit.mUnit;

		// Keeps only the first ability whose mInsideBuyable is this exact Buyable instance; if
		// none matches, mBSAbility keeps its previous value.
		for(BattleStatsAbility bsAbility: bsUnit.mBSAbilities)
		{
			if(bsAbility.mAbility.mInsideBuyable == buyable)
			{
				mBSAbility = bsAbility;
				break;
			}
		}

		// Passives from both of the unit's lists go into one list, in the order found.
		for(BattleStatsEffect bsPassive: bsUnit.mBSPassives)
		{
			if(bsPassive.mEffect.mInsideBuyable == buyable)
			{
				mPassiveBSEffects.add(bsPassive);
			}
		}

		for(BattleStatsEffect bsPassive: bsUnit.mBSEffectsBetweenCombat)
		{
			if(bsPassive.mEffect.mInsideBuyable == buyable)
			{
				mPassiveBSEffects.add(bsPassive);
			}
		}
	}

	public void endQuestCalcs()
	{

	}

	public void bsOutputObject() throws IOException
	{

	}

	public void bsOutputObjectRef() throws IOException
	{
		// Needs Q.mBSBattle's writer to be open; the reference goes on a fresh line after the
		// current indent.
		Q.mBSBattle.mLogFileWriter.write("\n");
		Q.mBSBattle.bsOutputIndent();
		Q.mBSBattle.mLogFileWriter.write("OR-Buyable(" + mBuyable.getUniqueName() + ", " + mBuyable.mID + ")");
		Q.mBSBattle.mLogNextLine = true;
	}

	public String[] getValueArrayLabels()
	{
		String valueArrayLabels[] =
		{
		};

		return valueArrayLabels;
	}

	public void serializeRead(DataInput in, MySerializer serializer) throws IOException
	{
		mIndex = in.readInt();

		mBuyable = (Buyable)serializer.readObjectPointer(in);

		mFaction = in.readInt();
		mOwningUnit = (Unit)serializer.readObjectPointer(in);
		mBSUnit = (BattleStatsUnit)serializer.readObjectPointer(in);

		mBSAbility = (BattleStatsAbility)serializer.readObjectPointer(in);
		mPassiveBSEffects = serializer.readObjectList(in, new BattleStatsEffect());
	}

	public void serializeWrite(DataOutput out, MySerializer serializer) throws IOException
	{
		// Field order must match serializeRead exactly, since the stream carries no field tags.
		out.writeInt(mIndex);

		serializer.writeObjectPointer(out, mBuyable);
		
		out.writeInt(mFaction);
		serializer.writeObjectPointer(out, mOwningUnit);
		serializer.writeObjectPointer(out, mBSUnit);

		serializer.writeObjectPointer(out, mBSAbility);
		serializer.writeObjectList(out, mPassiveBSEffects);
	}
}
