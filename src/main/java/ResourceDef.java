/*
 * Holds one resource definition: a name, a long name, a bar maximum, a shared flag and two bar
 * colors. parse fills it from a text line starting "resource ", splits it into comma-separated
 * attributes, and at the first bad attribute reports through GameMod.parseError and returns false.
 * serializeRead and serializeWrite handle the same six fields in a fixed order.
 */
import java.awt.Color;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;

public class ResourceDef implements Serializable, MySerializable {
    String mName;
    String mLongName;
    /**
     * Set only by barMax; it stays 0 when that attribute is absent.
     */
    float mBarMax;
    /**
     * True only when a bare mIsShared attribute appears.
     */
    boolean mIsShared;
    Color mColorBarFront;
    Color mColorBarBack;

    /**
     * Example: "resource name MP, barMax 100" gives mName "MP" and mBarMax 100.0. Fields set
     * before a failing attribute keep their values, so a false result can leave the object partly
     * filled.
     */
    public boolean parse(String toParse) {
        // Example: "resource name MP, barMax 100"
        toParse = toParse.substring("resource ".length());

        String attributes[] = Main.parenthasesSplit(toParse, ",");
        // Declared outside the try so the NumberFormatException handler can report the text that
        // failed.
        String numberParse = null;
        try {
            for (int index = 0; index < attributes.length; index++) {
                String currentAttribute = attributes[index].trim();
                String attribSplit[] = Main.parenthasesSplit(currentAttribute, " ");
                // name, longName and the two color keys match as a prefix of the whole attribute,
                // while barMax and mIsShared must equal the first space-separated token.
                if (currentAttribute.startsWith("name"))
                    mName = currentAttribute.substring("name ".length()).trim();
                else if (currentAttribute.startsWith("longName"))
                    mLongName = currentAttribute.substring("longName ".length()).trim();
                else if (currentAttribute.startsWith("mColorBarFront")) {
                    String colorToParse = currentAttribute.substring("mColorBarFront ".length()).trim();
                    mColorBarFront = Animation.parseColor(colorToParse);
                    // A null from Animation.parseColor counts as an unreadable color and fails the
                    // whole parse.
                    if (mColorBarFront == null) {
                        GameMod.parseError("mColorBarFront declaration must be like: mColorBarFront colorDescription", toParse);
                        return false;
                    }
                } else if (currentAttribute.startsWith("mColorBarBack")) {
                    String colorToParse = currentAttribute.substring("mColorBarBack ".length()).trim();
                    mColorBarBack = Animation.parseColor(colorToParse);
                    if (mColorBarBack == null) {
                        GameMod.parseError("mColorBarBack declaration must be like: mColorBarBack colorDescription", toParse);
                        return false;
                    }
                } else if (attribSplit[0].trim().equals("barMax")) {
                    // barMax needs exactly one value token, so "barMax" alone or "barMax 1 2" is
                    // rejected.
                    if (attribSplit.length != 2) {
                        GameMod.parseError("barMax declaration must be like: barMax #", toParse);
                        return false;
                    }
                    numberParse = attribSplit[1].trim();
                    mBarMax = Float.parseFloat(numberParse);
                } else if (attribSplit[0].trim().equals("mIsShared")) {
                    // Any value after mIsShared is rejected; the flag's presence alone sets it.
                    if (attribSplit.length != 1) {
                        GameMod.parseError("mIsShared declaration must be like just: mIsShared", toParse);
                        return false;
                    }
                    mIsShared = true;
                } else {
                    GameMod.parseError("Unknown attribute in resource definition,", toParse);
                    return false;
                }
            } // End of: for loop for resource attributes
        } catch (NumberFormatException exc) {
            GameMod.parseError("Failed to parse number value from: " + numberParse, toParse);
            return false;
        }
        return true;
    } // End of parse method

    @Override
    public void serializeRead(DataInput dataInput, MySerializer mySerializer) throws IOException {
        // Read order must match serializeWrite field for field, since the stream carries no field
        // names.
        mName = MySerializer.readString(dataInput);
        mLongName = MySerializer.readString(dataInput);
        mBarMax = dataInput.readFloat();
        mIsShared = MySerializer.readBoolean(dataInput);
        mColorBarFront = MySerializer.readColor(dataInput);
        mColorBarBack = MySerializer.readColor(dataInput);
    }

    @Override
    public void serializeWrite(DataOutput dataOutput, MySerializer mySerializer) throws IOException {
        MySerializer.writeString(dataOutput, mName);
        MySerializer.writeString(dataOutput, mLongName);
        dataOutput.writeFloat(mBarMax);
        MySerializer.writeBoolean(dataOutput, mIsShared);
        MySerializer.writeColor(dataOutput, mColorBarFront);
        MySerializer.writeColor(dataOutput, mColorBarBack);
    }
}
