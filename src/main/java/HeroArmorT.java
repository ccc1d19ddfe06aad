/*
 * Defines a hero armor template. parse reads one text line of the form "Name - attr, attr, ..."
 * and fills in unlock levels, commonness, pow multipliers, elements, stack type, image, cloak
 * color and passive effect templates. The line is rejected unless the passives set start HP, max
 * HP and move speed. Per-buyable-type multipliers are collected by name during parse and only
 * become an array indexed like Q.gm.mBuyableTypes in resolveTempBuyableTypePowMults, which must
 * run after parse and before getLongDescription reads that array. generateBuyable builds a
 * HeroArmor from the template, and serializeRead/serializeWrite store the resolved fields in one
 * fixed order.
 */
import java.awt.Color;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

public class HeroArmorT extends BuyableT implements Serializable, MySerializable
{
  
        public int mIndexInHeroArmors;
        public String mBuyableNamePrefix;
        public String mImageName;
        public Color mCloakColor;
        /**
         * One multiplier per entry of Q.gm.mBuyableTypes, at the same index, where 1.0 means no
         * change; filled by resolveTempBuyableTypePowMults or by serializeRead.
         */
        public double[] mBuyableTypePowMults;
        public float mMoveSpeed;

        // Temp
        public Vector<String> mTempBuyableTypePowMultNameStrings = new Vector<String>();
        /**
         * Parallel to mTempBuyableTypePowMultNameStrings, so amount m belongs to name m. Neither
         * list is serialized, and both become null once resolveTempBuyableTypePowMults has run.
         */
        public Vector<Double> mTempBuyableTypePowMultAmounts = new Vector<Double>();

        // Dynamic values
        public double[] mValuerValue;
        public double[][] mElementUsage;

	public void HeroArmor()
	{

	}

  /**
   * Reports the first bad attribute through GameMod.parseError and returns false; fields set by
   * earlier attributes stay set. Attributes are split on commas, then each on spaces, and tested
   * in else-if order, so an attribute is claimed by the first test it passes. Anything no test
   * claims is parsed as a passive effect.
   */
  public boolean parse(String toParse)
  {
    // Parse e.g.
    // Mail

    String[] attribSplit = null;

    // Exactly two parts are needed, the name and the attribute list; a line with no " - " or with
    // an extra one fails here.
    String[] nameSplit = Main.parenthasesSplit(toParse, " - ");
    String numberParse = null;
    if (nameSplit.length != 2) {
      GameMod.parseError("HeroArmor must start with \"ClassName - \" and have no other \" - \".");
      return false;
    }
    mUniqueName = nameSplit[0];
		mVisibleName = nameSplit[0];
    // A non-negative default commonness from the buyable type is the starting value; a later
    // "common" attribute overrides it because attributes are applied afterwards.
    if (mBuyableType != null && mBuyableType.mDefaultCommonness >= 0)
      mCommonness = mBuyableType.mDefaultCommonness;

    String[] attributes = Main.parenthasesSplit(nameSplit[1], ",");
    try
    {
      for (int i = 0; i < attributes.length; i++) {
        String currentAttribute = attributes[i].trim();

        attribSplit = Main.parenthasesSplit(currentAttribute, " ");
        String attribName = attribSplit[0].trim();

        if (currentAttribute.startsWith("image(")) {
          mImageName = Main.getInParenthases(currentAttribute);
          // The parenthesised text must equal everything between "image(" and the last character,
          // so nothing may follow the closing parenthesis.
          if (mImageName == null || !mImageName.equals(currentAttribute.substring("image(".length(),
		          currentAttribute.length() - 1))) 
          {
            GameMod
                    .parseError("image attribute should just have 'image' followed by " + 
                                "name in parenthases.");
            return false;
          }
        } else if (currentAttribute.startsWith("cloakColor")) {
          // cloakColor must form a single space-split token, and its parenthesised text must parse
          // as a color.
          if (attribSplit.length != 1) {
            GameMod
                    .parseError("cloakColor attribute must be like: cloakColor(color description).");
            return false;
          }
          String colorDesc = Main.getInParenthases(currentAttribute);
          if (colorDesc == null) {
            GameMod
                    .parseError("cloakColor attribute must be like: cloakColor(color description).");
            return false;
          }
          mCloakColor = Animation.parseColor(colorDesc);
          if (mCloakColor == null) {
            GameMod.parseError("Failed to parse mageColor color description: "
                    + colorDesc);
            return false;
          }
        } else if (attribName.startsWith("buyableTypePowMult")) {
            // Needs exactly two tokens, e.g. "buyableTypePowMult(Swords) 1.5". The type name is
            // only stored here and is checked against the real buyable types later, in
            // resolveTempBuyableTypePowMults.
            if (attribSplit.length != 2) 
            {
              GameMod.parseError("buyableTypePowMult attribute must be like: buyableTypePowMult(buyableTypeName) amount.", toParse);
              return false;
            }
            String buyableTypeName = Main.getInParenthases(currentAttribute);
            if (buyableTypeName == null) 
            {
              GameMod.parseError("buyableTypePowMult attribute must be like: buyableTypePowMult(buyableTypeName) amount.", toParse);
              return false;
            }
            numberParse = attribSplit[1].trim();
            double powMultAmount = Double.parseDouble(numberParse);
            mTempBuyableTypePowMultNameStrings.add(buyableTypeName);
            mTempBuyableTypePowMultAmounts.add(new Double(powMultAmount));
        }
        else if (attribName.equals("unlock")) 
        {
          if (attribSplit.length != 2) {
            GameMod
                    .parseError("unlock attribute must be like: unlock #/# or unlock #.");
            return false;
          }
          numberParse = attribSplit[1].trim();
          // With "unlock 5/3" the array has two values, so the level is 5 and the demo level is 3;
          // a single value leaves the demo level unchanged.
          int[] intArray = GameMod.parseIntArray(numberParse);
          mLevelUnlocked = intArray[0];
          if (intArray.length == 2)
	        mDemoLevelUnlocked = intArray[1];

        }
        else if (attribName.equals("common")) {
          if (attribSplit.length != 2) {
            GameMod.parseError("common attribute must be like: common amount.");
            return false;
          }
          numberParse = attribSplit[1].trim();
          mCommonness = Float.parseFloat(numberParse);
        }
        else if (attribName.equals("powMult")) {
          if (attribSplit.length != 2) {
            GameMod.parseError("powMult attribute must be like: powMult amount.");
            return false;
          }
          numberParse = attribSplit[1].trim();
          mPowMult = Float.parseFloat(numberParse);
        }
        else if (attribName.equals("element")) 
        {
          if (attribSplit.length != 2) 
          {
            GameMod.parseError("element attribute has wrong number of arguments.");
            return false;
          }
          String elementName = attribSplit[1].trim();
          // A false result from Q.gm.addElement is reported as an unknown element name.
          if (!Q.gm.addElement(elementName, mElementIndexes)) {
            GameMod
                    .parseError("element attribute had element name not in list: "
                    + elementName);
            return false;
          }
	}
        else if (attribName.equals("stack")) {
          if (attribSplit.length != 2) {
            GameMod.parseError("stack attribute has wrong number of arguments.");
            return false;
          }
          String tempStackTypeName = attribSplit[1].trim();
          // No error is raised for the stack type name here; whatever index comes back is stored
          // and later passed to applyStackTypeRecurse.
          mStackTypeIndex = Q.gm.getStackTypeIndex(tempStackTypeName);
        }
        else 
	  if (attribName.equals("mIncreaseTogether")) {
          if (attribSplit.length != 1) {
            GameMod
                    .parseError("mIncreaseTogether attribute must just be like mIncreaseTogether.");
            return false;
          }
          mIncreaseTogether = true;

        }
        else if (currentAttribute.startsWith("buyableNamePrefix(")) {
          mBuyableNamePrefix = Main.getInParenthases(currentAttribute);
          if (!mBuyableNamePrefix.equals(currentAttribute.substring(
                  "buyableNamePrefix(".length(),
                  currentAttribute.length() - 1))) {
            GameMod
                    .parseError("buyableNamePrefix attribute should just have 'buyableNamePrefix' followed by " + 
                                "name in parenthases.");
            return false;
          }
        } else {
          // Any other attribute is an effect description, either bare or wrapped as effect(...);
          // when wrapped, only the inner text is parsed.
          String effectDesc = currentAttribute;
          if (effectDesc.startsWith("effect(")) {
            effectDesc = Main.getInParenthases(effectDesc);
            if (effectDesc == null) {
              GameMod.parseError("Failed to parse attribute: "
                      + currentAttribute);
              return false;
            }
          }

          EffectT newEffectT = new EffectT();
          newEffectT.mIsPassive = true;  // Note: should be fine to always
                                           // set, regardless.
          boolean success = newEffectT.parse(effectDesc);
          if (!success)
            return false;

          // Effect types not allowed as hero armor passives.
          switch (newEffectT.mEffectType) {
          case 0:
          case 3:
          case 4:
          case 9:
          case 10:
          case 11:
          case 12:
	    GameMod
		    .parseError("Can't have hero armor passive effect of type: "
				    + newEffectT.getLongDescription().mString);
	    return false;
          }

          // Only accepted effects reach this point. The source name is stamped, then the effect is
          // appended and given a back-reference to this template and to its own position, which is
          // size()-1 because it was just added.
          newEffectT.updateEffectsSourceNameAndType(mVisibleName,
                  1);
          mPassiveEffectsT.add(newEffectT);
          newEffectT.mInsideBuyableT = this;
          newEffectT.mInsideIndex = mPassiveEffectsT.size() - 1;
        }
      }

      // Make sure basic effects set.
      boolean foundSetStartHP = false;
      boolean foundSetMaxHP = false;
      boolean foundSetMoveSpeed = false;
      // Note: should we add set maxHP if there's a set startHP (or vice
      // versa)?
      for (int i = 0; i < mPassiveEffectsT.size(); i++) {
        EffectT effectT = mPassiveEffectsT.get(i);
        if (effectT.mEffectType == 23
	    && effectT.mAddOrMultOrDivOrSet == 3
	    && effectT.mResourceIndex == -1) {
          if (effectT.mStartOrMaxOrBoth == 0) {
            foundSetStartHP = true;
          } else if (effectT.mStartOrMaxOrBoth == 1) {
            foundSetMaxHP = true;
          } else if (effectT.mStartOrMaxOrBoth == 2) {
            foundSetMaxHP = true;
            foundSetStartHP = true;
          }

        } else if (effectT.mEffectType == 24
		   && effectT.mAddOrMultOrDivOrSet == 3) {
          foundSetMoveSpeed = true;
        }
      }
      if (!foundSetStartHP || !foundSetMaxHP || !foundSetMoveSpeed ) {
        GameMod.parseError("Hero armor must have start hp, max hp, move speed, and resistance all set");
        return false;
      }

    } catch (NumberFormatException exc) {
      GameMod.parseError("Failed to parse number value from: "
              + attribSplit[1]);
      return false;
    }

    // Runs only after a successful parse: the element indexes and stack type are pushed into every
    // passive effect template, then each effect's changeables are gathered into this template's
    // list.
    addToTotalElementIndexes(mElementIndexes);
    applyStackTypeRecurse(mStackTypeIndex);

    for (EffectT passiveEffectT : mPassiveEffectsT) {
      mChangeables.addAll(passiveEffectT.mChangeables);
    }

    return true;
  }

	/**
	 * Forwards to every passive effect template; removeFromTotalElementIndexes below is the
	 * matching reverse operation.
	 */
	public void addToTotalElementIndexes(Vector<Integer> fromElementIndexes)
	{
		for (EffectT passiveT : mPassiveEffectsT)
		{
			passiveT.addToTotalElementIndexes(fromElementIndexes);
		}
	}

	public void removeFromTotalElementIndexes(Vector<Integer> fromElementIndexes)
	{
		for (EffectT passiveT : mPassiveEffectsT)
		{
			passiveT.removeFromTotalElementIndexes(fromElementIndexes);
		}
	}

	public void applyStackTypeRecurse(int stackTypeIndex)
	{
		for (EffectT passiveT : mPassiveEffectsT)
		{
			passiveT.applyStackTypeRecurse(stackTypeIndex);
		}
	}

  /**
   * Builds one slot per current buyable type, each starting at 1.0, then writes every collected
   * amount at the index of the type with the same name. Example: types [A, B, C] with a collected
   * ("B", 1.5) give [1.0, 1.5, 1.0]. An unknown name fails, and a repeated name overwrites, so the
   * last amount wins. Call it once only, because the temp lists are nulled at the end and a second
   * call would throw NullPointerException.
   */
  public boolean resolveTempBuyableTypePowMults()
  {
    mBuyableTypePowMults = new double[Q.gm.mBuyableTypes.size()];
    for (int i = 0; i < Q.gm.mBuyableTypes.size(); i++)
      mBuyableTypePowMults[i] = 1.0;

    for (int m = 0; m < mTempBuyableTypePowMultNameStrings.size(); m++) 
    {
      String tempString = mTempBuyableTypePowMultNameStrings.get(m);
      boolean foundString = false;
      for (int i = 0; i < Q.gm.mBuyableTypes.size(); i++) 
      {
        if (Q.gm.mBuyableTypes.get(i).mName.equals(tempString)) 
        {
          mBuyableTypePowMults[i] = mTempBuyableTypePowMultAmounts.get(m).doubleValue();
          foundString = true;
          break;
        }
      }
      if (!foundString) 
      {
        GameMod.parseError("HeroArmor " + mUniqueName + " lists buyable type pow mult for buyable type " + tempString + " which doesn't exist.");
        return false;
      }
    }

    mTempBuyableTypePowMultNameStrings = null;
    mTempBuyableTypePowMultAmounts = null;
    return true;
  }

  
  /**
   * Creates an empty HeroArmor and lets the inherited generateBuyableTo copy this template's data
   * into it.
   */
  @Override
  public Buyable generateBuyable()
  {
    HeroArmor heroArmor = new HeroArmor();
    generateBuyableTo(heroArmor);
    return heroArmor;
  }

	public ColoredString getLongDescription()
	{
		return getLongDescription(null);
	}
	
	/**
	 * With a buyable, which must be a HeroArmor or the cast throws, its live passive effects are
	 * described; with null, the effect templates are described instead. Pow multipliers and
	 * elements come from this template either way.
	 */
	public ColoredString getLongDescription(Buyable buyable)
	{
		HeroArmor heroArmor = (HeroArmor) buyable;

		ColoredString string = new ColoredString();

		string.add(mVisibleName, Color.CYAN);
		string.add(" - ");
		
		// needComma records whether an item has already been added, so separators only go between
		// items.
		boolean needComma = false;

		if (getLevelUnlocked() > 0 && Q.gm.mShowLevelUnlocked) 
		{
			if (needComma)
			{
				string.add(", ");
			}
				
			string.add("Level Unlocked " + getVisibleLevelUnlocked());
			
			needComma = true;
		}
    if (heroArmor != null)
    {
      for (Effect passive : heroArmor.mPassiveEffects) 
      {
        if (passive.noLongDescription())
          continue;
  			if (needComma)
  			{
  				string.add(", ");
  			}
        string.add(passive.getLongDescription());
  			needComma = true;
      }
    }
    else
    {
      for (EffectT passiveT : mPassiveEffectsT) 
      {
        if (passiveT.noLongDescription()) 
        {
          continue;
        }
  			if (needComma)
  			{
  				string.add(", ");
  			}
        string.add(passiveT.getLongDescription());
  			needComma = true;
      }
    }
    
    for (int i = 0; i < mBuyableTypePowMults.length; i++) 
    {
      // A multiplier of 1.25 gives 25 and adds e.g. "Swords +25%"; 0.9 gives -10, which is shown
      // as "-10%". A multiplier whose bonus rounds to 0 is skipped.
      int percentBonus = Q.roundToInt(100 * (mBuyableTypePowMults[i] - 1.0));
      if (percentBonus == 0)
        continue;
      String buyableTypePlural = Q.gm.mBuyableTypes.get(i).getPlural();
      if (needComma)
        string.add(", ");
      String plusOrMinus = null;
      if (percentBonus < 0) 
      {
        percentBonus = -percentBonus;
        plusOrMinus = "-";
      }
      else 
      {
        plusOrMinus = "+";
      }
      string.add("" + buyableTypePlural + " " + plusOrMinus + percentBonus + "%");
      needComma = true;
    }

		
		// An empty string means no elements, and then nothing is appended.
		String elementsString = Q.gm.elementsDescription(mElementIndexes);

		if (elementsString.length() > 0)
		{
			if (needComma)
				string.add(", ");
			string.add(elementsString);
			needComma = true;
		}

		return string;
	}

	/**
	 * Mirrors getLongDescription: effects left out of the description add no entries, and the
	 * elements help entry is added only when the elements text would appear.
	 */
	public void addDictionaryEntriesToList(Vector<Integer> entryList)
	{
		for (EffectT passiveT : mPassiveEffectsT)
		{
			if (passiveT.noLongDescription())
				continue;
			passiveT.addDictionaryEntriesToList(entryList);
		}
		
		String elementsString = Q.gm.elementsDescription(mElementIndexes);

		if (elementsString.length() > 0)
		{
			HelpText.addEntry(69, entryList);
		}
	}

	/**
	 * Starts from 0 and folds the first float of each start-HP-affecting effect into the running
	 * value, using that effect's adjust mode, in list order. Later effects therefore act on the
	 * result of earlier ones.
	 */
	public float getStartHP()
	{
		float startHP = 0f;
		for (EffectT passiveT : mPassiveEffectsT)
		{
			if (passiveT.mEffectType == 23 
			    && passiveT.mResourceIndex == -1
			    && (passiveT.mStartOrMaxOrBoth == 0 
				|| passiveT.mStartOrMaxOrBoth == 2
				))
			{
				startHP = Effect.applyAdjust(startHP, passiveT.mFloats[0], 
							     passiveT.mAddOrMultOrDivOrSet, true);
			}
		}

		return startHP;
	}

  /**
   * Reads exactly the fields serializeWrite writes, in the same order after the superclass data;
   * changing one method without the other corrupts every field that follows.
   */
  public void serializeRead(DataInput input, MySerializer serializer) throws IOException {
    super.serializeRead(input, serializer);
    mIndexInHeroArmors = input.readInt();
    mBuyableNamePrefix = MySerializer.readString(input);
    mImageName = MySerializer.readString(input);
    mCloakColor = MySerializer.readColor(input);
    mBuyableTypePowMults = MySerializer.readDoubleArray(input);
    mMoveSpeed = input.readFloat();
    mValuerValue = MySerializer.readDoubleArray(input);
    mElementUsage = MySerializer.read2DDoubleArray(input);
  }

  public void serializeWrite(DataOutput output, MySerializer serializer) throws IOException {
    super.serializeWrite(output, serializer);
    output.writeInt(mIndexInHeroArmors);
    MySerializer.writeString(output, mBuyableNamePrefix);
    MySerializer.writeString(output, mImageName);
    MySerializer.writeColor(output, mCloakColor);
    MySerializer.writeDoubleArray(output, mBuyableTypePowMults);
    output.writeFloat(mMoveSpeed);
    MySerializer.writeDoubleArray(output, mValuerValue);
    MySerializer.write2DDoubleArray(output, mElementUsage);
  }
  
  

}
