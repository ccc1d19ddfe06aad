import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

/**
 * Holds the floats parsed from one game mod item, plus the Changeables that point back to this
 * item.
 */
public class GameModItem implements Serializable, MySerializable
{
	static public class Changeable implements Serializable, MySerializable
	{
		/**
		 * Each type is an index into kChangeTypeLetters ('c', 'm', 'h', 's'). kChangeTypeCount
		 * must equal the number of letters.
		 */
		static final int kChangeTypeBalance = 0;
		static final int kChangeTypeValue = 1;
		static final int kChangeTypeDefPass = 2;
		static final int kChangeTypeSpecial = 3;//a special type that has no owning GameModItem
		static final int kChangeTypeCount = 4;
		static final String kChangeTypeLetters = "cmhs";

		int mFloatIndex;//which float changes
		GameModItem mGameModItem;//which item is changing
		float mOriginalValue;//the value that was parsed before the game mod started, used to restore the original GM
		/**
		 * Compared by exact equality in toText, so only this exact value means "not set".
		 */
		float mNewValue = -8.5070587e37f;//save the user's new value when the special number change UI is hidden(for later use when game mod re-parses). -8.5070587e37f if not set
		String mOriginalString;//the unchanged string that makes recognizing this a lot easier
		int mSpecTextIndex;//if this is a special text thing, it needs to be replaced with the proper replacement, index in gm text
		int mChangeType;//which of the 4 types this is

		public Changeable()
		{

		}

		public Changeable(GameModItem gameModItem, int floatIndex, float origValue, String originalString, int specTextIndex, int changeType)
		{
			mFloatIndex = floatIndex;
			mGameModItem = gameModItem;
			mOriginalValue = origValue;
			mOriginalString = originalString;
			mSpecTextIndex = specTextIndex;
			mChangeType = changeType;
		}

		/**
		 * A special changeable with no owning item; mFloatIndex is -1.
		 */
		public Changeable(float origValue, String originalString, int specTextIndex, int changeType)
		{
			mFloatIndex = -1;
			mGameModItem = null;
			mOriginalValue = origValue;
			mOriginalString = originalString;
			mSpecTextIndex = specTextIndex;
			mChangeType = changeType;
		}

		/**
		 * A saved new value is output without a prefix letter. Otherwise the output is the type
		 * letter followed by the current float, e.g. "c" plus Q.changeableSigDigits of 1.4 for a
		 * balance changeable.
		 */
		public String toText()
		{
			if(mNewValue != -8.5070587e37f) return Q.changeableSigDigits(mNewValue);// <-- a new value was saved, so output it

			String prefix = kChangeTypeLetters.substring(mChangeType, mChangeType+1);
			return prefix + Q.changeableSigDigits(mGameModItem.floatAdjustedForTextOutput(mFloatIndex));
		}

		@Override
		public void serializeRead(DataInput input, MySerializer serializer) throws IOException
		{
			// Must match the order used in serializeWrite.
			mFloatIndex = input.readInt();
			mGameModItem = (GameModItem)serializer.readObjectPointer(input);
			mOriginalValue = input.readFloat();
			mNewValue = input.readFloat();
			mOriginalString = MySerializer.readString(input);
			mSpecTextIndex = input.readInt();
			mChangeType = input.readInt();
		}

		@Override
		public void serializeWrite(DataOutput output, MySerializer serializer) throws IOException
		{
			output.writeInt(mFloatIndex);
			serializer.writeObjectPointer(output, mGameModItem);
			output.writeFloat(mOriginalValue);
			output.writeFloat(mNewValue);
			MySerializer.writeString(output, mOriginalString);
			output.writeInt(mSpecTextIndex);
			output.writeInt(mChangeType);
		}
	}

	public float mFloats[];
	public Vector<Changeable> mChangeables = new Vector<Changeable>();//list of changeables that have this GameModItem as their parent
	public boolean mIncreaseTogether;

	public void GameModItem()
	{

	}

	public void doNumberParse(String numberParse, int floatIndex, boolean isInt) throws NumberFormatException
	{
		doNumberParse(numberParse, floatIndex, isInt, 1);
	}

	/**
	 * Parses into mFloats[floatIndex], so mFloats must already be allocated past floatIndex. Only
	 * the first matching prefix letter is stripped. A bad number throws NumberFormatException.
	 */
	public void doNumberParse(String numberParse, int floatIndex, boolean isInt, double mult) throws NumberFormatException
	{
		numberParse = numberParse.trim();
		String originalString = numberParse;//trimmed string, still including any change type prefix

		boolean changeable = false;
		int changeType = -1;

		for(int tempChangeType = 0 ; tempChangeType < Changeable.kChangeTypeCount ; ++tempChangeType)
		{
			if(numberParse.startsWith(Changeable.kChangeTypeLetters.substring(tempChangeType, tempChangeType+1)))//check if starts with a letter from set {c, m, h, s}
			{
				changeable = true;
				changeType = tempChangeType;

				// Any of the four letters on an integer field throws.
				if(isInt) { throw new NumberFormatException("Number to parse is integer but has 'c' before it."); }

				numberParse = numberParse.substring(1);
				break;
			}
		}

		if(isInt)
		{
			if(mult != 1) throw new NumberFormatException("Mult passed in for parsing integer was not 1 and needs to be.");
			// A decimal such as "1.5" makes Integer.parseInt throw.
			mFloats[floatIndex] = Integer.parseInt(numberParse);
		}
		else
		{
			mFloats[floatIndex] = Float.parseFloat(numberParse);

			// mult is applied before the Changeable is built, so mOriginalValue holds the scaled
			// value, e.g. "c1.4" with mult 2 stores 2.8.
			mFloats[floatIndex] *= mult;

			if(changeable)
			{
				//so the original lines have some string that is just like "c1.4" for example, but there might be multiple strings that match "1.4"
				//so instead of just looking for the "c1.4" we need to look for all of the changeables that match this position that have already been added to the line
				//if none have, then we just do a search for "c1.4", otherwise we search after the number of matches.

				Vector<String> matchingChangeablesOnLineTexts = new Vector<String>();

				// Finds changeables already on this line whose text contains this one, so repeated
				// strings resolve to successive occurrences.
				for(Changeable lineChangeable : Q.gm.mCurrentLineChangeables)
				{
					if(lineChangeable.mOriginalString.indexOf(originalString) != -1)
					{
						matchingChangeablesOnLineTexts.add(lineChangeable.mOriginalString);
					}
				}

				int startIndexOnLine = 0;

				for(int index = 0 ; index < matchingChangeablesOnLineTexts.size() ; ++index)
				{
					String lineChangeableText = matchingChangeablesOnLineTexts.get(index);
					// Each earlier match moves the search start past itself. With "c1.4" twice on
					// a line, the second parse skips the first occurrence.
					int foundIndex = Q.gm.mCurrentOriginalLines.indexOf(lineChangeableText, startIndexOnLine);

					if(foundIndex == -1) throw new NumberFormatException("Failed to find previous matching changeable in original lines when parsing changeable.");

					startIndexOnLine = foundIndex + lineChangeableText.length();
				}

				startIndexOnLine = Q.gm.mCurrentOriginalLines.indexOf(originalString, startIndexOnLine);

				if(startIndexOnLine == -1) throw new NumberFormatException("Failed to find index of changeable in original lines when parsing changeable.");

				// An offset into the whole gm text: the line start plus the position within the
				// line.
				int specTextIndex = Q.gm.mCurrentLineStartingIndex + startIndexOnLine;

				Changeable newChangeable = new Changeable(this, floatIndex, mFloats[floatIndex], originalString, specTextIndex, changeType);//not a special num change
				// Recorded on the line so a later identical string on this line skips past this
				// one.
				Q.gm.mCurrentLineChangeables.add(newChangeable);

				this.mChangeables.add(newChangeable);
			}
		}
	}

	/**
	 * The string must be a plain float with no prefix letter. The result is not added to
	 * Q.gm.mCurrentLineChangeables here.
	 */
	public static Changeable doSingleSpecialNumberParse(String numberParse) throws NumberFormatException
	{
		numberParse = numberParse.trim();
		String originalString = numberParse;

		float originalValue = Float.parseFloat(numberParse);

		Vector<String> matchingChangeablesOnLineTexts = new Vector<String>();

		for(Changeable lineChangeable : Q.gm.mCurrentLineChangeables)
		{
			if(lineChangeable.mOriginalString.indexOf(originalString) != -1)
			{
				matchingChangeablesOnLineTexts.add(lineChangeable.mOriginalString);
			}
		}

		int startIndexOnLine = 0;

		for(int index = 0 ; index < matchingChangeablesOnLineTexts.size() ; ++index)
		{
			String lineChangeableText = matchingChangeablesOnLineTexts.get(index);
			int foundIndex = Q.gm.mCurrentOriginalLines.indexOf(lineChangeableText, startIndexOnLine);

			if(foundIndex == -1) throw new NumberFormatException("Failed to find previous matching changeable in original lines when parsing changeable.");

			startIndexOnLine = foundIndex + lineChangeableText.length();
		}

		startIndexOnLine = Q.gm.mCurrentOriginalLines.indexOf(originalString, startIndexOnLine);

		if(startIndexOnLine == -1) throw new NumberFormatException("Failed to find index of changeable in original lines when parsing changeable.");

		int specTextIndex = Q.gm.mCurrentLineStartingIndex + startIndexOnLine;

		Changeable retValue = new Changeable(originalValue, originalString, specTextIndex, Changeable.kChangeTypeSpecial);//special num change
		return retValue;
	}

	public float floatAdjustedForTextOutput(int floatIndex)
	{
		return mFloats[floatIndex];
	}

	/**
	 * Restores mOriginalValue through each changeable's own item. mNewValue is left as it is.
	 */
	public void revertGameModItem()
	{
		for(Changeable changeable : this.mChangeables)
		{
			changeable.mGameModItem.mFloats[changeable.mFloatIndex] = changeable.mOriginalValue;
		}
	}

	/**
	 * Returns a new Vector, so changing it does not alter mChangeables.
	 */
	public Vector<Changeable> getChangeablesForBalance()
	{
		Vector<Changeable> changeables = new Vector<Changeable>();
		for(Changeable changeable : this.mChangeables)
		{
			if(changeable.mChangeType == Changeable.kChangeTypeBalance)
			{
				changeables.add(changeable);
			}
		}

		return changeables;
	}

	public Vector<Changeable> getChangeablesForDefPass()
	{
		Vector<Changeable> changeables = new Vector<Changeable>();
		for(Changeable changeable : this.mChangeables)
		{
			if(changeable.mChangeType == Changeable.kChangeTypeDefPass)
			{
				changeables.add(changeable);
			}
		}

		return changeables;
	}

	@Override
	public void serializeRead(DataInput input, MySerializer serializer) throws IOException
	{
		// Must match the order used in serializeWrite.
		mFloats = MySerializer.readFloatArray(input);
		mChangeables = serializer.readObjectList(input, new Changeable());
		mIncreaseTogether = MySerializer.readBoolean(input);
	}

	@Override
	public void serializeWrite(DataOutput output, MySerializer serializer) throws IOException
	{
		MySerializer.writeFloatArray(output, mFloats);
		serializer.writeObjectList(output, mChangeables);
		MySerializer.writeBoolean(output, mIncreaseTogether);
	}
}
