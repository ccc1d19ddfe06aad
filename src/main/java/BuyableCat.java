/*
 * Describes one category of buyables, parsed from a line such as "buyableCategory: Daecarys,
 * defaultCommon 0.5f". parse takes the first comma-separated part as the name and accepts only
 * defaultCommon after it. Each category gets an ID from a global counter, and catListContainsCat
 * matches categories by that ID rather than by identity. The two serialize methods read and write
 * the fields in the same order.
 */
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

/*
 * 
 buyableCategory: Daecarys
 
 buyableCategory: Daecarys, defaultCommon 0.5f
 
 */

public class BuyableCat implements Serializable, MySerializable
{
	int mIndex;
	int mID;
	
	String mName;
	
	/**
	 * Stays -1 when the line has no defaultCommon attribute.
	 */
	float mDefaultCommonness = -1;
	
	BuyableType mBuyableType;
	
	public BuyableCat()
	{
		if (Q.gm != null) {
			mID = Q.gm.mBuyableCatNextID++;
		}
	}
	
	public boolean parse(String params)
	{
		// Assumes params starts with the "buyableCategory:" prefix, whose length is cut off before
		// splitting.
		String rest = params.substring("buyableCategory:".length()).trim();
		
		String[] attributes = Main.parenthasesSplit(rest, ",");
		
		String attributeName;
		String[] splitSubParams = null;
		
		String commonStr = null;
		
		for (int i = 0; i < attributes.length; ++i)
		{
			String attribute = attributes[i].trim();
			
			splitSubParams = Main.parenthasesSplit(attribute, " ");
			attributeName = splitSubParams[0].trim();
			
			if (i == 0) { // The Buyable category
				// The whole trimmed first part is the name; for example, "Daecarys" from the
				// sample line.
				mName = attribute;
			}
			else if (attributeName.equals("defaultCommon")) {
				if (splitSubParams.length != 2) {
					GameMod.parseError( "defaultCommon attribute must be like: defaultCommon amount.", params);
					return false;
				} else {
					commonStr = splitSubParams[1].trim();
					// Float.parseFloat accepts a trailing f, so "0.5f" gives 0.5; text that is not
					// a number throws NumberFormatException instead of reporting a parse error.
					mDefaultCommonness = Float.parseFloat(commonStr);
				}
			}
			else {
				GameMod.parseError( "Buyable category must be like: buyableCategory: BuyableCategoryName[, description(Description)][, color(ColorDescription)].");
				return false;
			}
		}
		
		return true;
	}
	
	public String getShortDescription()
	{
		// Needs mBuyableType set; for example, name "Daecarys" gives "Daecarys " followed by the
		// type's plural.
		return mName + " " + mBuyableType.getPlural();
	}
	
	/**
	 * Returns the index of the first list entry with the same mID, or -1 when buyableCat is null
	 * or not found.
	 */
	public static int catListContainsCat(Vector<BuyableCat> catList, BuyableCat buyableCat)
	{
		if (buyableCat == null)
			return -1;
		for (int i = 0; i < catList.size(); ++i)
		{
			BuyableCat con = catList.get(i);
			if (con.mID == buyableCat.mID)
				return i;
		}
		return -1;
	}
	

	// MySerializable
	public void serializeRead( DataInput input, MySerializer serializer ) throws IOException
	{
		// Field order must match serializeWrite exactly.
		mIndex = input.readInt();
		mID = input.readInt();
		mName = MySerializer.readString(input);
		mDefaultCommonness = input.readFloat();
		mBuyableType = (BuyableType) serializer.readObjectPointer( input );
	}
	// MySerializable
	public void serializeWrite( DataOutput output, MySerializer serializer ) throws IOException
	{
		output.writeInt( mIndex );
		output.writeInt( mID );
		MySerializer.writeString( output, mName);
		output.writeFloat( mDefaultCommonness );
		serializer.writeObjectPointer( output, mBuyableType );
	}
}
