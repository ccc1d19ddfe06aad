/*
 * Holds one stacking rule parsed from a mod line of the form "stack A, B, mode": two stack type
 * indices and a mode flag. parse fills the three ints, and serializeWrite and serializeRead store
 * them as three ints in the same order.
 */
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;

public class StackDef implements Serializable, MySerializable
{
  int mIndex1;
  int mIndex2;
  int mBiggestOrMult;
  
  
  public void StackDef() 
  {
  }
  

  public boolean parse(String aLine)
  {
     // Drops the first six characters, so the line is expected to begin with "stack ".
     aLine = aLine.substring("stack ".length());
  
     String aString[] = aLine.split(",");
  
     // Exactly three comma-separated fields are needed; "stack a, b" splits into two and is
     // rejected.
     if(aString.length != 3)
     {
        GameMod.parseError("Bad stacking definition.");
        return(false);
     }
  
     String aString1 = aString[0];
     String aString2 = aString[1];
     String aString3 = aString[2];
     
     aString1 = aString1.trim();
     aString2 = aString2.trim();
     aString3 = aString3.trim();
     
     // "default" is stored as -1 instead of a looked-up stack type index.
     if(aString1.equals("default"))
     {
      mIndex1 = -1;
     }
     else
     {
        mIndex1 = Q.gm.getStackTypeIndex(aString1);
     }
     
     if(aString2.equals("default"))
     {
      mIndex2 = -1;
     }
     else
     {
        mIndex2 = Q.gm.getStackTypeIndex(aString2);
     }
     
     // "biggest" becomes 0 and "multiplies" becomes 1; any other word is a parse error.
     if(aString3.equals("biggest") == true)
     {
       mBiggestOrMult = 0;
     }
     else if(aString3.equals("multiplies") == true)
     {
       mBiggestOrMult = 1;
     }
     else 
     {
        GameMod.parseError("Bad stacking definition.");
        return(false);
     }
  
     return(true);
  }// end of parse()
 
 
  /**
   * Reads fields in the order serializeWrite writes them.
   */
  public void serializeRead(DataInput aDataInput, MySerializer aMySerializer) throws IOException
  {
     mIndex1 = aDataInput.readInt();
     mIndex2 = aDataInput.readInt();
     mBiggestOrMult = aDataInput.readInt();
  }// end of serializeRead()
  
  
  public void serializeWrite(DataOutput aDataOutput, MySerializer aMySerializer) throws IOException
  {   
     aDataOutput.writeInt(mIndex1);
     aDataOutput.writeInt(mIndex2);
     aDataOutput.writeInt(mBiggestOrMult);
  }// end of serializeWrite()


}// end of StackDef class
