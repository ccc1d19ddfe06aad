/*
 * Holds a string with parallel lists of run start offsets and colours; run i covers text from
 * mColorStarts[i] up to the next start or the end of the string. Each append records the current
 * length as a new start, and the plain add stores a null colour. substring and clone rebuild a new
 * instance by re-appending the clipped runs. Serialization writes the three fields in a fixed
 * order.
 */
import java.awt.Color;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

public class ColoredString implements Serializable, MySerializable {
	/**
	 * Starts as "" but may become null after reset, which add and length handle.
	 */
	String	mString ="";
	Vector<Integer>	mColorStarts;
	Vector<Color>	mColors;
	
	public ColoredString()
	{
		mColorStarts = new Vector<Integer>();
		mColors = new Vector<Color>();
	}
	/**
	 * A single run starting at 0 with a null colour.
	 */
	public ColoredString(String string)
	{
		mString = string;
		mColorStarts = new Vector<Integer>();
		mColorStarts.add(new Integer(0));
		mColors = new Vector<Color>();
		mColors.add(null);
	}
	public ColoredString(String string, Color color)
	{
		mString = string;
		mColorStarts = new Vector<Integer>();
		mColorStarts.add(new Integer(0));
		mColors = new Vector<Color>();
		mColors.add(color);
	}
	/**
	 * A null string after reset counts as length 0.
	 */
	public int length() {
		if (mString == null)
			return 0;
		return mString.length();
	}
	public void reset() {
		// After reset the next add starts the first run at offset 0.
		mString = null;
		mColorStarts = new Vector<Integer>();
		mColors = new Vector<Color>();
	}
	public void add(String string) {
		if (mString == null)
		{
			mString = string;
			mColorStarts.add(new Integer(0));
			mColors.add(null);
		}
		else
		{
			// The new run starts at the old length. With "A" in cyan, add(" - ") gives starts [0,
			// 1] and colours [CYAN, null].
			mColorStarts.add(new Integer(mString.length()));
			mString += string;
			mColors.add(null);
		}
	}
	public void add(String string, Color color) {
		if (mString == null)
		{
			mString = string;
			mColorStarts.add(new Integer(0));
			mColors.add(color);
		}
		else
		{
			mColorStarts.add(new Integer(mString.length()));
			mString += string;
			mColors.add(color);
		}
	}
	public void add(ColoredString string) {
		if (string == null || string.mString == null)
			return;
		// A self-append is cloned first, so the loop does not read runs it is adding to.
		if (string == this)
			string = string.clone();
		
		for (int index = 0; index < string.mColors.size(); ++index)
		{
			int partStart = string.mColorStarts.get(index);
			int partEnd;
			if (index+1 < string.mColors.size())
				partEnd = string.mColorStarts.get(index+1);
			else
				partEnd = string.mString.length();
			
			Color color = string.mColors.get(index);
			
			// Each source run is re-added with its colour; adjacent runs of equal colour are not
			// merged.
			add(string.mString.substring(partStart, partEnd), color);
		}
	}
	/**
	 * Clips every run to [start, end) and drops runs left empty. For runs "ab" red and "cd"
	 * uncoloured, substring(1, 3) gives "b" red and "c" uncoloured.
	 */
	public ColoredString substring(int start, int end) throws IndexOutOfBoundsException
	{
		if (end < start)
		{
			throw new IndexOutOfBoundsException("Start index " + start + " was less than end index " + end);
		}
		if (start < 0)
		{
			throw new IndexOutOfBoundsException("Start index " + start + " was negative");
		}
		if (end > length())
		{
			throw new IndexOutOfBoundsException("End index " + end + " was greater than string length " + length());
		}
		
		ColoredString newText = new ColoredString();
		
		for (int index = 0; index < mColors.size(); ++index)
		{
			int partStart = mColorStarts.get(index);
			int partEnd;
			if (index+1 < mColors.size())
				partEnd = mColorStarts.get(index+1);
			else
				partEnd = mString.length();
			
			//Shrink the area based on what we're supposed to cut out
			if (partStart < start)
				partStart = start;
			if (partEnd > end)
				partEnd = end;
			if (partStart < partEnd)	//There's some part left
			{
				String string = mString.substring(partStart, partEnd);
				Color color = mColors.get(index);
				
				newText.add(string, color);
			}			
		}
		
		return newText;
	}
	/**
	 * Same clipping with the end fixed at the string length.
	 */
	public ColoredString substring(int start) throws IndexOutOfBoundsException
	{
		if (start < 0)
		{
			throw new IndexOutOfBoundsException("Start index " + start + " was negative");
		}
		if (start > length())
		{
			throw new IndexOutOfBoundsException("Start index " + start + " was greater than string length " + length());
		}
				
		ColoredString newText = new ColoredString();
		
		for (int index = 0; index < mColors.size(); ++index)
		{
			int partStart = mColorStarts.get(index);
			int partEnd;
			if (index+1 < mColors.size())
				partEnd = mColorStarts.get(index+1);
			else
				partEnd = mString.length();
			
			//Shrink the area based on what we're supposed to cut out
			if (partStart < start)
				partStart = start;
			if (partStart < partEnd)	//There's some part left
			{
				String string = mString.substring(partStart, partEnd);
				Color color = mColors.get(index);
				
				newText.add(string, color);
			}			
		}
		
		return newText;
	}
	@Override
	public ColoredString clone()
	{
		// Copies every non-empty run into a new instance; empty runs are dropped.
		return substring(0);
	}
	@Override
	public String toString() {
		// May return null after reset.
		return mString;
	}
	//----------- Serialization code ---------------
	@Override
  	public void serializeRead(DataInput dataInput, MySerializer serializer) throws IOException
  	{
		// The read order must match serializeWrite.
		mString = MySerializer.readString(dataInput);
		mColorStarts = MySerializer.readIntegerList(dataInput);
		mColors = MySerializer.readColorList(dataInput);
  	}
	@Override
  	public void serializeWrite(DataOutput dataOutput, MySerializer serializer) throws IOException
  	{
		MySerializer.writeString(dataOutput, mString);
		MySerializer.writeIntegerList(dataOutput, mColorStarts);
		MySerializer.writeColorList(dataOutput, mColors);
  	}
}
