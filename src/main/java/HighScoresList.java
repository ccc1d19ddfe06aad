/*
 * Keeps high scores grouped by game mod name. Each group stores scores, hero names and party names
 * in three parallel vectors. addHighScore finds the group for a mod or creates it, then inserts
 * the entry into all three vectors through Sorter.addSorted. Serialization writes the list of
 * groups, and each group writes its name followed by its three vectors.
 */
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

public class HighScoresList implements Serializable, MySerializable{
	public void HighScoresList(){}
	public Vector<HighScoresMod> mHighScoresMods = new Vector<HighScoresMod>();

	public void addHighScore(String modName, String heroName, String party, int score){
		// A result of -1 means no group exists yet, so a new one is appended before the score is
		// inserted.
		int s = findHighScoreMod(modName);
		HighScoresMod hsm;
		if (s == -1){
			hsm = new HighScoresMod(modName);
			mHighScoresMods.add(hsm);
		}
		else
			hsm = mHighScoresMods.get(s);
		// The three vectors are passed together so that a given index refers to the same entry in
		// each, which keeps their lengths equal.
		Sorter.addSorted(score, heroName, party,
				hsm.mScores, hsm.mNames, hsm.mPartyNames);
	}
	public int findHighScoreMod(String modName){
		for (int i = 0; i < mHighScoresMods.size(); i++){
			HighScoresMod hsm = mHighScoresMods.get(i);
			// Mod names are matched with equals, so the match is case-sensitive, and the first
			// group that matches wins.
			if (hsm.mModName.equals(modName)) return i;
		}
		return -1;
	}
	public static class HighScoresMod implements Serializable, MySerializable{
		public String mModName;
		Vector<String> mNames = new Vector<String>();
		Vector<String> mPartyNames = new Vector<String>();
		Vector<Integer> mScores = new Vector<Integer>();
		
		/**
		 * The no-argument constructor creates the empty prototype that serializeRead passes to
		 * readObjectList.
		 */
		public HighScoresMod(){}
		public HighScoresMod(String name){
			mModName = name;
		}
		/**
		 * Reads in the same order serializeWrite writes: name, hero names, party names, scores.
		 */
		public void serializeRead(DataInput in, MySerializer serializer) throws java.io.IOException{
			mModName = MySerializer.readString(in);
			mNames = MySerializer.readStringList(in);
			mPartyNames = MySerializer.readStringList(in);
			mScores = MySerializer.readIntegerList(in);
		}
		public void serializeWrite(DataOutput out, MySerializer serializer) throws java.io.IOException{
			MySerializer.writeString(out, mModName);
			MySerializer.writeStringList(out, mNames);
			MySerializer.writeStringList(out, mPartyNames);
			MySerializer.writeIntegerList(out, mScores);
		}
	}
	public void serializeRead(DataInput in, MySerializer serializer) throws java.io.IOException{
		mHighScoresMods = serializer.readObjectList(in, new HighScoresMod());
	}
	public void serializeWrite(DataOutput out, MySerializer serializer) throws java.io.IOException{
		serializer.writeObjectList(out, mHighScoresMods);
	}
}
