/*
 * Describes a playable hero class parsed from one "Name - attr, attr" line: unlock and demo unlock
 * levels, character name, buyable name prefix, image, cloak color, and a four-shade battle spell
 * bar color. Unlike the hero armor parser, every attribute must match a known keyword, or parsing
 * fails. isCharacterUnlocked compares the unlock level with a given level, and
 * serializeRead/serializeWrite store the same fields in the same order.
 */
import java.awt.Color;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;

public class HeroClass extends GameModItem implements Serializable, MySerializable
{
        /**
         * Indexes into mBattleSpellBarColor, which parse fills with four shades derived from one
         * parsed color.
         */
        public static final int kBarColorFore = 0;
        public static final int kBarColorBack = 1;
        public static final int kBarColorFlash = 2;
        public static final int kBarColorBackFlash = 3;

        public int mIndex;
	public String mName;
	public String mCharacterName;
	public String mBuyableNamePrefix;
        public String mImageName;
        public Color mCloakColor;
        public Color mBattleSpellBarColor[];
        /**
         * These defaults stay when the line has no unlock attribute.
         */
        public int mLevelUnlocked = -536870911;
        public int mDemoLevelUnlocked = 99;

	public void HeroClass()
	{
	}
	
	/**
	 * Stops at the first bad attribute with a parseError and returns false; fields set by earlier
	 * attributes stay set.
	 */
	public boolean parse(String toParse)
	{
		// Parse e.g.
		// Knight - unlock 5, image(knight)

		String[] attribSplit = null;

		String[] nameSplit = Main.parenthasesSplit(toParse, " - ");
		String numberParse = null;
		if (nameSplit.length != 2)
		{
			GameMod.parseError("Hero Class must start with \"ClassName - \" and have no other \" - \".");
			return false;
		}
		mName = nameSplit[0];

		String[] attributes = Main.parenthasesSplit(nameSplit[1], ",");
		try
		{
			for (int i = 0; i < attributes.length; i++)
			{
				String currentAttribute = attributes[i].trim();

				attribSplit = Main.parenthasesSplit(currentAttribute, " ");
				String attribName = attribSplit[0].trim();

                                // "unlock 5/3" sets level 5 and demo level 3; "unlock 5" leaves
                                // the demo level at its current value.
                                if (attribName.equals("unlock"))
				{
                                        if (attribSplit.length != 2)
                                        {
                                                GameMod.parseError("unlock attribute must be like: unlock #/# or unlock #.");
                                                return false;
                                        }
                                        numberParse = attribSplit[1].trim();
                                        int[] intArray = GameMod.parseIntArray(numberParse);
                                        mLevelUnlocked = intArray[0];
                                        if (intArray.length == 2)
                                              mDemoLevelUnlocked = intArray[1];
				}
				else if (currentAttribute.startsWith("name("))
				{
					mCharacterName = Main.getInParenthases(currentAttribute);
					// The extracted name must equal everything between "name(" and the last
					// character, so nothing may follow the closing parenthesis.
					if (!mCharacterName.equals(currentAttribute.substring("name(".length(), currentAttribute.length() - 1)))
					{
						GameMod.parseError("name attribute should just have 'name' followed by name in parenthases.");
						return false;
					}
				}
				else if (currentAttribute.startsWith("buyableNamePrefix("))
				{
					mBuyableNamePrefix = Main.getInParenthases(currentAttribute);
					if (!mBuyableNamePrefix.equals(currentAttribute.substring("buyableNamePrefix(".length(), currentAttribute.length() - 1)))
					{
						GameMod.parseError("buyableNamePrefix attribute should just have 'buyableNamePrefix' followed by name in parenthases.");
						return false;
					}
				}
                                else if (currentAttribute.startsWith("image("))
                                {
                                        mImageName = Main.getInParenthases(currentAttribute);
                                        if (mImageName == null || !mImageName.equals(currentAttribute.substring("image(".length(), 
                                                              currentAttribute.length() - 1)))
                                        {
                                                GameMod.parseError("image attribute should just have 'image' followed by name in parenthases.");
                                                return false;
                                        }
                                }
                                else if (currentAttribute.startsWith("cloakColor"))
                                {
					// Must be a single space-split token whose parenthesised text parses as a
					// color.
					if (attribSplit.length != 1)
					{
					        GameMod.parseError("cloakColor attribute must be like: cloakColor(color description).");
					        return false;
					}
					String colorDesc = Main.getInParenthases(currentAttribute);
					if (colorDesc == null)
					{
					        GameMod.parseError("cloakColor attribute must be like: cloakColor(color description).");
						return false;
					}
					mCloakColor = Animation.parseColor(colorDesc);
					if (mCloakColor == null)
					{
						GameMod.parseError("Failed to parse mCloakColor color description: " + colorDesc);
						return false;
					}
				}
				          else if (currentAttribute.startsWith("mBattleSpellBarColor"))
                                          {
					if (attribSplit.length != 1)
					{
						GameMod.parseError("mBattleSpellBarColor attribute must be like: mBattleSpellBarColor(color description).");
						return false;
					}
					String colorDesc = Main.getInParenthases(currentAttribute);
					if (colorDesc == null)
					{
						GameMod.parseError("mBattleSpellBarColor attribute must be like: mBattleSpellBarColor(color description).");
						return false;
					}
					Color color = Animation.parseColor(colorDesc);
					if (color == null)
                                          {
                                                  GameMod.parseError("Failed to parse mBattleSpellBarColor color description: " + colorDesc);
                                                  return false;
					}
					// One color yields all four shades: itself as the foreground, darkened twice
					// for the background, brightened for the flash, and darkened once for the
					// background flash.
					mBattleSpellBarColor = new Color[4];
					mBattleSpellBarColor[kBarColorFore] = color;
					mBattleSpellBarColor[kBarColorBack] = color.darker().darker();
					mBattleSpellBarColor[kBarColorFlash] = Main.brightenColor(color);
					mBattleSpellBarColor[kBarColorBackFlash] = color.darker();
                                          }
				else
				{
				        // Unknown attributes are errors here, not effect descriptions as in
				        // HeroArmorT.
				        GameMod.parseError("Failed to parse attribute: " + currentAttribute);
				        return false;
				}


			}
		}
		catch (NumberFormatException exc)
                {
			// attribSplit still holds the failing attribute's tokens, so index 1 is its number
			// text.
			GameMod.parseError("Failed to parse number value from: " + attribSplit[1]);
			return false;
		}

		return true;
	}

        /**
         * Both getters return mLevelUnlocked unchanged.
         */
        public int getVisibleLevelUnlocked()
        {
                return mLevelUnlocked;
        }
        
        public int getLevelUnlocked()
        {
          return mLevelUnlocked;
        }

	/**
	 * Returns false only when the unlock level is above the given level and
	 * HeroParty.getUnlockAll() is false; every other case returns true.
	 */
	public boolean isCharacterUnlocked(int level)
	{
		if (getLevelUnlocked() > level && !HeroParty.getUnlockAll())
			return false;
		if (Q.hp.mUnlockAll)
			return true;

		return true;
	}

	/**
	 * Field order must match serializeWrite exactly, after the superclass data.
	 */
	public void serializeRead(DataInput input, MySerializer serializer) throws IOException
	{
		super.serializeRead(input, serializer);
		mIndex = input.readInt();
		mName = MySerializer.readString(input);
		mCharacterName = MySerializer.readString(input);
		mBuyableNamePrefix = MySerializer.readString(input);
		mImageName = MySerializer.readString(input);
		mCloakColor = MySerializer.readColor(input);
		mBattleSpellBarColor = MySerializer.readColorArray(input);
		mLevelUnlocked = input.readInt();
		mDemoLevelUnlocked = input.readInt();
	}
	
	public void serializeWrite(DataOutput output, MySerializer serializer) throws IOException
	{
		super.serializeWrite(output, serializer);
		output.writeInt(mIndex);
	       	MySerializer.writeString(output, mName);
	       	MySerializer.writeString(output, mCharacterName);
	       	MySerializer.writeString(output, mBuyableNamePrefix);
	       	MySerializer.writeString(output, mImageName);
	       	MySerializer.writeColor(output, mCloakColor);
		MySerializer.writeColorArray(output, mBattleSpellBarColor);
		output.writeInt(mLevelUnlocked);
		output.writeInt(mDemoLevelUnlocked);
	}
}
