/*
 * Aggregates battle statistics for one ability of one unit across all recorded uses of that
 * ability. initBattleStatsAbility links the ability back to this object. After that, endQuestCalcs
 * has each use finish its own numbers and then averages their arrays into this object, both
 * overall and per category and side. The bs output methods write the results to the shared
 * battle-stats log, either as a full labelled object or as a short reference. The serialize
 * methods save and restore the same fields in a fixed order.
 */
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

public class BattleStatsAbility implements Serializable, MySerializable, BattleStatsInterface
{
   /**
    * Labels for array entries 0 through 19, with no label at index 7; index 19 holds the use count
    * set by endQuestCalcs.
    */
   static final String[] kBSArrayLabels = { "Initial", "Converted", "ValuerConv", "ConvDivVal", "DelayCmp", "OtherCmp", "TimesCmp",
      null, "ConsOrLSDelay", "DivConsTimesDelay", "DivConsTimesCmp", "ValuerValue", "DivLSVal", "DivConsValTimesDelay", "DivConsValTimesCmp", "NumTargets",
      "VNumTargets", "TravelPortion", "TravelPortionDivVal", "AbilityUseCount" };

   Vector<BattleStatsAbilityUse> mBSAbilityUses = new Vector<BattleStatsAbilityUse>();
   double[] mBSArray;
   double[] mBSArrayForDiffSim;
   /**
    * Indexed as [category 0-7][side 0-1][entry 0-22] and averaged over uses in endQuestCalcs.
    */
   double[][][] mBSArraysByCat;

   Ability mAbility;
   int mFaction;
   Unit mOwningUnit;
   
   public void initBattleStatsAbility(Ability anAbility, Unit anOwningUnit)
   {
      mAbility = anAbility;
      // Sets the back link so the ability can reach its stats; the faction is copied from the
      // unit's permanent faction.
      mAbility.mBSAbility = this;
      mFaction = anOwningUnit.mPermFaction;
      mOwningUnit = anOwningUnit;
   }
   
   public boolean ownsClaimable(BattleStatsClaimable bsClaimable)
   {
      for (BattleStatsAbilityUse abilityUse: mBSAbilityUses)
         if (abilityUse == bsClaimable || abilityUse.ownsClaimable(bsClaimable))
            return true;
      
      return false;
   }
   
   public int getAbilityUseCount()
   {
      int count = 0;
      for(BattleStatsAbilityUse abilityUse: mBSAbilityUses)
      {
         // Uses made under enemy control are not counted; getRoundsActionConsumed skips them the
         // same way.
         if (abilityUse.mUnderEnemyControl)
            continue;
         ++count;
      }
      return count;
   }
   
   public double getRoundsActionConsumed()
   {
      double count = 0;
      for(BattleStatsAbilityUse abilityUse: mBSAbilityUses)
      {
         if (abilityUse.mUnderEnemyControl)
            continue;
         count += abilityUse.getRoundsActionConsumed();
      }
      return count;
   }

   public void endQuestCalcs()
   {
      // Each use must finish its own arrays first, because the averaging below reads them.
      for (BattleStatsAbilityUse aUse: mBSAbilityUses)
         aUse.endQuestCalcs();
      
      mBSArray = new double[23];
      mBSArrayForDiffSim = new double[23];

      mBSArraysByCat = new double[8][2][23];
      for (int q = 0; q < 8; ++q)
      {
         for (int w = 0; w < 2; ++w)
         {
            for (BattleStatsAbilityUse aUse: mBSAbilityUses)
               for (int n = 0; n < 23; ++n)
                  mBSArraysByCat[q][w][n] += aUse.mBSArraysByCat[q][w][n];
            
            // Sums are divided by the number of uses, e.g. values 2, 4 and 6 average to 4; with no
            // uses the division is skipped and the values stay 0.
            if (mBSAbilityUses.size() != 0)
               for (int n = 0; n < 23; ++n)
                  mBSArraysByCat[q][w][n] /= mBSAbilityUses.size();
            // Entry 19 is overwritten with the number of uses, which includes enemy-controlled
            // uses, unlike getAbilityUseCount.
            mBSArraysByCat[q][w][19] = mBSAbilityUses.size();
         }
      }
      
      for (BattleStatsAbilityUse aUse: mBSAbilityUses)
         for (int q = 0; q < 23; ++q)
         {
            mBSArray[q] += aUse.mBSArray[q];
            mBSArrayForDiffSim[q] +=  aUse.mBSArrayForDiffSim[q];
         }
      // After averaging, entry 2 is replaced by the ability's valuer value, and entry 3 by
      // converted divided by it (e.g. 6/3 = 2); entry 3 keeps its average when the valuer value is
      // 0.
      if (mBSAbilityUses.size() != 0)
         for (int q = 0; q < 23; ++q)
         {
            mBSArray[q] /= mBSAbilityUses.size();
            mBSArrayForDiffSim[q] /= mBSAbilityUses.size();
         }

      //get valuer value for the converted entry
      mBSArray[2] = mAbility.getValuerValue(mOwningUnit.mPermFaction)[1];
      
      //set division of converted by valuer value
      if (mBSArray[2] != 0)
         mBSArray[3] = mBSArray[1] / mBSArray[2];
      
      mBSArray[19] = mBSAbilityUses.size();
      mBSArrayForDiffSim[19] = mBSAbilityUses.size();
   }

   public void bsOutputObject() throws IOException
   {
      Q.mBSBattle.mLogFileWriter.write("\n");
      Q.mBSBattle.bsOutputIndent();
      
      // Writes a header with the template's long description and the ability ID, then indents
      // nested output by two until the uses have been written.
      Q.mBSBattle.mLogFileWriter.write("O-Ability((" + mAbility.mAbilityTemplate.getLongDescription().mString + "), " + mAbility.mID + ")");
      Q.mBSBattle.mLogNextLine = true;
      Q.mBSBattle.mLogIndent += 2;

      Q.mBSBattle.bsOutputLabeledArray(mBSArray, "BSArray", kBSArrayLabels);
   
      Q.mBSBattle.mLogNextLine = true;
      Q.mBSBattle.bsOutput3DLabeledArray(mBSArraysByCat, "BSArraysByCat", BattleStatsAccum.kAccumLabels, Q.kFactionLabels, kBSArrayLabels, 1);

      Q.mBSBattle.bsOutputObjectArray(mBSAbilityUses.toArray(new BattleStatsAbilityUse[0]), "AbilityUses");
      Q.mBSBattle.mLogIndent -= 2;
      Q.mBSBattle.mLogNextLine = true;
   }
   
   public void bsOutputObjectRef() throws IOException
   {
      Q.mBSBattle.mLogFileWriter.write("\n");
      Q.mBSBattle.bsOutputIndent();
      
      // The reference form names the template instead of its long description and writes no
      // arrays.
      Q.mBSBattle.mLogFileWriter.write("OR-Ability(" + mAbility.mAbilityTemplate.mName + ", " + mAbility.mID + ")");
      Q.mBSBattle.mLogNextLine = true;
   }

   public void serializeRead(DataInput aReader, MySerializer aSerializer) throws IOException
   {
      // Fields are read in the order serializeWrite writes them, and the use list replaces
      // whatever the field held before.
      mAbility = (Ability)aSerializer.readObjectPointer(aReader);
      mFaction = aReader.readInt();
      mOwningUnit = (Unit)aSerializer.readObjectPointer(aReader);

      mBSAbilityUses = aSerializer.readObjectList(aReader, new BattleStatsAbilityUse());

      mBSArray = MySerializer.readDoubleArray(aReader);
      mBSArrayForDiffSim = MySerializer.readDoubleArray(aReader);
      mBSArraysByCat = MySerializer.read3DDoubleArray(aReader);
   }

   public void serializeWrite(DataOutput aWriter, MySerializer aSerializer) throws IOException
   {
      aSerializer.writeObjectPointer(aWriter, mAbility);
      aWriter.writeInt(mFaction);
      aSerializer.writeObjectPointer(aWriter, mOwningUnit);

      aSerializer.writeObjectList(aWriter, mBSAbilityUses);

      MySerializer.writeDoubleArray(aWriter, mBSArray);
      MySerializer.writeDoubleArray(aWriter, mBSArrayForDiffSim);
      MySerializer.write3DDoubleArray(aWriter, mBSArraysByCat);
   }
}
