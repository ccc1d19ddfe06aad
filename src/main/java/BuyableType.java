/*
 * Holds the settings of one buyable type, built from a text definition line by parse, and answers
 * commonness and filtering queries over its BuyableT entries. parse reads a name and a comma
 * separated attribute list into the public fields. It then sorts the per-level amounts, rejects
 * conflicting flag combinations and, for battle types, derives slots per hero from the game mod in
 * Q.gm. The query methods all read the shared mBuyablesT list, often narrowed to the first hero
 * armor, or to one hero class plus generic entries whose class is null. serializeRead and
 * serializeWrite move every field in one fixed order, so they must be changed together.
 */
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

public class BuyableType implements Serializable, MySerializable  {
   
   /**
    * Not set by parse; it only travels through serializeRead and serializeWrite.
    */
   public int mIndex;
   public String mName;
   public String mPlural;
   /**
    * Entries scanned by every query method; a null mHeroClass marks an entry as generic, shared by
    * all hero classes.
    */
   public Vector<BuyableT> mBuyablesT = new Vector<BuyableT>();
   public Vector<BuyableCat> mBuyableCats = new Vector<BuyableCat>();
   /**
    * Stays -1 unless a defaultCommon attribute is parsed.
    */
   public float mDefaultCommonness = -1;
   public int mBuyablesAvailableLevels = -1;
   /**
    * Filled by the mBuyablesAvailableInBattle attribute; a value above 0 switches on the battle
    * checks in parse and the derived mSlotsPerHero.
    */
   public int mBattleAbilitiesAvailable = -1;
   public boolean mRandomAbilities;
   public boolean mIgnoreRecycledUnusedForEvenDist;
   public boolean mIsHeroArmor;
   public boolean mBuyablesByHeroClass;
   public boolean mUsedBuyablesByHeroClass;
   public boolean mBalanceIsPerHeroArmor;
   public boolean mResetUsedBuyablesAfterUsedAll;
   public int mSlotsPerHero; // Equips per hero.
   /**
    * Parallel to mBuyablesPerLevelAtLevel: index i of both vectors describes one buyablesPerLevel
    * attribute, so they must always be added, sorted and serialized together.
    */
   public Vector<Float> mBuyablesPerLevelAmount = new Vector<Float>();
   public Vector<Integer> mBuyablesPerLevelAtLevel = new Vector<Integer>(); 
   public boolean mEquippable;
   public boolean mBuyableCatEvenDist; // Make all buyable cats have the same amount of commonness.
   public boolean mGenericOrNotEvenDist; // Make generic or not buyables have the same amount of commonness amongst all heros.
   public boolean mBuyableCatEvenDistByHeroClass;
   public boolean mNoDuplicatesBetweenHeroClasses;
   public boolean mDontShowCat;
   public boolean mDominatesAction;
   /**
    * Element index from Q.gm.getElementIndex, or -1 when no mDominatedElement attribute was given.
    */
   public int mDominatedElement = -1;
   public boolean mNoCatDividers;
   public boolean mHeroesOwnAllAvailable;
   public boolean mWindowTownStartRightSide;
   /**
    * Filled through Q.gm.addElement, once for each element attribute.
    */
   public Vector<Integer> mElementIndexes = new Vector<Integer>();
   
   public void BuyableType() {
   }
   
   /**
    * Returns false after reporting through GameMod.parseError on the first bad attribute or
    * conflicting flag combination; fields set before the failure stay set. Input looks like "Name
    * - attr, attr value, plural(names)".
    */
   public boolean parse(String toParse) {
      // Exactly one " - " separator is allowed, so a name or attribute text that contains another
      // " - " is rejected.
      String[] nameSplit = toParse.split(" - ");
      if (nameSplit.length != 2) {
         GameMod.parseError("buyableType must start with \"buyableType: BuyableTypeName - \" and have no other \" - \".");
         return false;
      }
      mName = nameSplit[0].trim();
      // Attributes are split by Main.parenthasesSplit and each one is split again on spaces, so
      // attribSplit[0] is the keyword and any further parts are its arguments.
      String[] attributes = Main.parenthasesSplit(nameSplit[1], ",");
      // Kept outside the loop so the NumberFormatException handler can report which text failed to
      // parse.
      String numberParse = null;
      String[] attribSplit = null;
      try {
         for (int i=0; i<attributes.length; i++) { 
            String currentAttribute = attributes[i].trim();            
            attribSplit = Main.parenthasesSplit(currentAttribute, " ");
            String attribName = attribSplit[0].trim();
            if (attribName.equals("defaultCommon")) {
               if (attribSplit.length != 2) {
                  GameMod.parseError("defaultCommon attribute must be like: defaultCommon amount.", toParse);
                  return false;
               }
               numberParse = attribSplit[1].trim();
               mDefaultCommonness = Float.parseFloat(numberParse);
            }
            else if (attribName.equals("buyablesAvailableLevels")) {
               if (attribSplit.length != 2) {
                  GameMod.parseError("buyablesAvailableLevels attribute must be like: buyablesAvailableLevels amount.", toParse);
                  return false;
               }
               numberParse = attribSplit[1].trim();
               mBuyablesAvailableLevels = Integer.parseInt(numberParse);
            }
            else if (attribName.equals("mBuyablesAvailableInBattle")) {
               if (attribSplit.length != 2) {
                  GameMod.parseError("mBuyablesAvailableInBattle attribute must be like: mBuyablesAvailableInBattle amount.", toParse);
                  return false;
               }
               numberParse = attribSplit[1].trim();
               mBattleAbilitiesAvailable = Integer.parseInt(numberParse);
            }
            else if (attribName.equals("slotsPerHero")) {
               if (attribSplit.length != 2) {
                  GameMod.parseError("slotsPerHero attribute must be like: slotsPerHero amount.", toParse);
                  return false;
               }
               numberParse = attribSplit[1].trim();
               mSlotsPerHero = Integer.parseInt(numberParse);
            }
            else if (attribName.equals("buyablesPerLevel")) {
               // Takes either two parts, "buyablesPerLevel 1.5", or four parts, "buyablesPerLevel
               // 1.5 atLevel 3"; any other count fails.
               if (attribSplit.length != 2 && attribSplit.length != 4) {
                  GameMod.parseError("buyablesPerLevel attribute must be like: buyablesPerLevel amount [atLevel number].", toParse);
                  return false;
               }
               numberParse = attribSplit[1].trim();
               float buyablesPerLevel = Float.parseFloat(numberParse);
               // When no atLevel is given, the entry gets a very negative level, so the
               // unlockLevel > level test in getBuyablesPerLevel does not stop at it for any
               // ordinary level.
               int atLevel = -536870911;
               if (attribSplit.length == 4) {
                  if (!attribSplit[2].trim().equals("atLevel")) {
                     GameMod.parseError("buyablesPerLevel attribute must be like: buyablesPerLevel amount [atLevel number].", toParse);
                     return false;
                  }
                  numberParse = attribSplit[3].trim();
                  atLevel = Integer.parseInt(numberParse);
               }
               // Amount and level are appended together so both vectors keep the same length and
               // pairing.
               mBuyablesPerLevelAmount.add(new Float(buyablesPerLevel));
               mBuyablesPerLevelAtLevel.add(new Integer(atLevel));
            }
            else if (attribName.equals("equippable")) {
               if (attribSplit.length != 1) {
                  GameMod.parseError("equippable attribute must be like just: equippable.", toParse);
                  return false;
               }
               mEquippable = true;
            }
            else if (attribName.equals("mRandomAbilities")) {
               if (attribSplit.length != 1) {
                  GameMod.parseError("mRandomAbilities attribute must be like just: mRandomAbilities.", toParse);
                  return false;
               }
               mRandomAbilities = true;
            }
            else if (attribName.equals("mIgnoreRecycledUnusedForEvenDist")) {
               if (attribSplit.length != 1) {
                  GameMod.parseError("mIgnoreRecycledUnusedForEvenDist attribute must be like just: mIgnoreRecycledUnusedForEvenDist.", toParse);
                  return false;
               }
               mIgnoreRecycledUnusedForEvenDist = true;
            }
            else if (attribName.equals("mIsHeroArmor")) {
               if (attribSplit.length != 1) {
                  GameMod.parseError("mIsHeroArmor attribute must be like just: mIsHeroArmor.", toParse);
                  return false;
               }
               mIsHeroArmor = true;
            }
            else if (attribName.equals("mBuyablesByHeroClass")) {
               if (attribSplit.length != 1) {
                  GameMod.parseError("mBuyablesByHeroClass attribute must be like just: mBuyablesByHeroClass.", toParse);
                  return false;
               }
               mBuyablesByHeroClass = true;
            }
            else if (attribName.equals("mUsedBuyablesByHeroClass")) {
               if (attribSplit.length != 1) {
                  GameMod.parseError("mUsedBuyablesByHeroClass attribute must be like just: mUsedBuyablesByHeroClass.", toParse);
                  return false;
               }
               mUsedBuyablesByHeroClass = true;
            }
            else if (attribName.equals("mBalanceIsPerHeroArmor")) {
               if (attribSplit.length != 1) {
                  GameMod.parseError("mBalanceIsPerHeroArmor attribute must be like just: mBalanceIsPerHeroArmor.", toParse);
                  return false;
               }
               mBalanceIsPerHeroArmor = true;
            }
            else if (attribName.equals("mResetUsedBuyablesAfterUsedAll")) {
               if (attribSplit.length != 1) {
                  GameMod.parseError("mResetUsedBuyablesAfterUsedAll attribute must be like just: mResetUsedBuyablesAfterUsedAll.", toParse);
                  return false;
               }
               mResetUsedBuyablesAfterUsedAll = true;
            }
            else if (attribName.equals("buyableCatEvenDist")) {
               if (attribSplit.length != 1) {
                  GameMod.parseError("buyableCatEvenDist attribute must be like just: buyableCatEvenDist.", toParse);
                  return false;
               }
               mBuyableCatEvenDist = true;
            }
            else if (attribName.equals("mGenericOrNotEvenDist")) {
               if (attribSplit.length != 1) {
                  GameMod.parseError("mGenericOrNotEvenDist attribute must be like just: mGenericOrNotEvenDist.", toParse);
                  return false;
               }
               mGenericOrNotEvenDist = true;
            }
            else if (attribName.equals("mBuyableCatEvenDistByHeroClass")) {
               if (attribSplit.length != 1) {
                  GameMod.parseError("mBuyableCatEvenDistByHeroClass attribute must be like just: mBuyableCatEvenDistByHeroClass.", toParse);
                  return false;
               }
               mBuyableCatEvenDistByHeroClass = true;
            }
            else if (attribName.equals("mNoDuplicatesBetweenHeroClasses")) {
               if (attribSplit.length != 1) {
                  GameMod.parseError("mNoDuplicatesBetweenHeroClasses attribute must be like just: mNoDuplicatesBetweenHeroClasses.", toParse);
                  return false;
               }
               mNoDuplicatesBetweenHeroClasses = true;
            }
            else if (attribName.equals("dontShowCat")) {
               if (attribSplit.length != 1) {
                  GameMod.parseError("dontShowCat attribute must be like just: dontShowCat.", toParse);
                  return false;
               }
               mDontShowCat = true;
            }
            else if (attribName.equals("mDominatesAction")) {
               if (attribSplit.length != 1) {
                  GameMod.parseError("mDominatesAction attribute must be like just: mDominatesAction.", toParse);
                  return false;
               }
               mDominatesAction = true;
            }
            else if (attribName.equals("mDominatedElement")) {
               if (attribSplit.length != 2) {
                  GameMod.parseError("mDominatedElement attribute must be like: mDominatedElement elementName.", toParse);
                  return false;
               }
               String elementName = attribSplit[1].trim();
               // The element must already be known to the game mod; -1 means the name was not
               // found.
               final int elementIndex = Q.gm.getElementIndex(elementName);
               if (elementIndex == -1) {
                  GameMod.parseError("mDominatedElement attribute had element name not in list: " + elementName, toParse);
                  return false;
               }
               mDominatedElement = elementIndex;
            }
            else if (attribName.equals("element")) {
               if (attribSplit.length != 2) {
                  GameMod.parseError("element attribute must be like: element elementName.", toParse);
                  return false;
               }
               String elementName = attribSplit[1].trim();
               // addElement both validates the name and appends its index to mElementIndexes;
               // false means the name is unknown.
               if (!Q.gm.addElement(elementName, mElementIndexes)) {
                  GameMod.parseError("element attribute had element name not in list: " + elementName, toParse);
                  return false;
               }
            }
            else if (currentAttribute.startsWith("plural")) {
               if (attribSplit.length != 1) {
                  GameMod.parseError("plural attribute must be like: plural(name).", toParse);
                  return false;
               }
               // A null result from getInParenthases is treated as a malformed plural attribute.
               mPlural = Main.getInParenthases(currentAttribute);
               if (mPlural == null) {
                  GameMod.parseError("plural attribute must be like: plural(name).", toParse);
                  return false;                  
               }
            }
            else if (attribName.equals("noCatDividers")) {
               if (attribSplit.length != 1) {
                  GameMod.parseError("noCatDividers attribute must be like just: noCatDividers.", toParse);
                  return false;
               }
               mNoCatDividers = true;
            }
            else if (attribName.equals("mHeroesOwnAllAvailable")) {
               if (attribSplit.length != 1) {
                  GameMod.parseError("mHeroesOwnAllAvailable attribute must be like just: mHeroesOwnAllAvailable.", toParse);
                  return false;
               }
               mHeroesOwnAllAvailable = true;
            } 
            else if (attribName.equals("mWindowTownStartRightSide")) {
               if (attribSplit.length != 1) {
                  GameMod.parseError("mWindowTownStartRightSide attribute must be like just: mWindowTownStartRightSide.", toParse);
                  return false;
               }
               mWindowTownStartRightSide = true;
            } 
            else {
               GameMod.parseError("Failed to parse attribute in BuyableType.", toParse);
               return false;
            }
         }
      }
      catch (NumberFormatException exc) {
         GameMod.parseError("Failed to parse number value from: " + numberParse, toParse);
         return false;
      }
      // Sorting comes before the validation below so the stored vectors are already in lookup
      // order for getBuyablesPerLevel once parse succeeds.
      sortBuyablesPerLevel();
      // The cross-attribute checks run only after every attribute is read, so they don't depend on
      // the order attributes appear in the line.
      if (mBuyablesByHeroClass && mBalanceIsPerHeroArmor) {
         GameMod.parseError("Can't have both mBuyablesByHeroClass and mBalanceIsPerHeroArmor.", toParse);
         return false;
      }
      if (mUsedBuyablesByHeroClass && !mBuyablesByHeroClass) {
         GameMod.parseError("Can't have mUsedBuyablesByHeroClass without mBuyablesByHeroClass.", toParse);
         return false;         
      }
      if (mBuyableCatEvenDistByHeroClass && !mBuyableCatEvenDist) {
         GameMod.parseError("Can't have mBuyableCatEvenDistByHeroClass without mBuyableCatEvenDist.", toParse);
         return false;         
      }
      // A hero armor type must use exactly one slot, so slotsPerHero 1 has to be given with it;
      // the default of 0 fails.
      if (mIsHeroArmor && mSlotsPerHero != 1) {
         GameMod.parseError("Can't have HeroArmor buyable type with mSlotsPerHero not set to 1; Was " + mSlotsPerHero, toParse);
         return false;
      }
      if (mGenericOrNotEvenDist && mBuyableCatEvenDist) {
         GameMod.parseError("Can't have buyable type with both mGenericOrNotEvenDist and mBuyableCatEvenDist.", toParse);
         return false;                  
      }
      // Battle types may not set slotsPerHero, per-level amounts or the listed per-hero flags,
      // because mSlotsPerHero is derived below instead.
      if (mBattleAbilitiesAvailable > 0) {
         if (mIsHeroArmor) {
            GameMod.parseError("Can't have buyable type with both mBuyablesAvailableInBattle and mIsHeroArmor.", toParse);
            return false;
         }
         if (mBuyablesByHeroClass) {
            GameMod.parseError("Can't have buyable type with both mBuyablesAvailableInBattle and mBuyablesByHeroClass.", toParse);
            return false;
         }
         if (mBalanceIsPerHeroArmor) {
            GameMod.parseError("Can't have buyable type with both mBuyablesAvailableInBattle and mBalanceIsPerHeroArmor.", toParse);
            return false;
         }
         if (mSlotsPerHero > 0) {
            GameMod.parseError("Can't have buyable type with both mBuyablesAvailableInBattle and slotsPerHero.", toParse);
            return false;            
         }
         if (mBuyablesPerLevelAmount.size() > 0 || mBuyablesPerLevelAtLevel.size() > 0) {
            GameMod.parseError("Can't have buyable type with both mBuyablesAvailableInBattle and buyablesPerLevel.", toParse);
            return false;            
         }
         if (mEquippable) {
            GameMod.parseError("Can't have buyable type with both mBuyablesAvailableInBattle and equippable.", toParse);
            return false;            
         }
         if (mHeroesOwnAllAvailable) {
            GameMod.parseError("Can't have buyable type with both mBuyablesAvailableInBattle and mHeroesOwnAllAvailable.", toParse);
            return false;                        
         }
         if (mWindowTownStartRightSide) {
            GameMod.parseError("Can't have buyable type with both mBuyablesAvailableInBattle and mWindowTownStartRightSide.", toParse);
            return false;                        
         }
         // Battle abilities are spread over the heroes in battle and rounded to the nearest whole
         // slot: 7 abilities over 3 heroes gives 2.33, so 2; 8 over 3 gives 2.67, so 3.
         mSlotsPerHero = (int)Math.round(((double)mBattleAbilitiesAvailable / Q.gm.mMaxHeroesInBattle));
      }
      if (mRandomAbilities) {
         if (mIsHeroArmor) {
            GameMod.parseError("Can't have buyable type with both mRandomAbilities and mIsHeroArmor.", toParse);
            return false;
         }
         if (mBuyablesPerLevelAmount.size() > 0 || mBuyablesPerLevelAtLevel.size() > 0) {
            GameMod.parseError("Can't have buyable type with both mRandomAbilities and buyablesPerLevel.", toParse);
            return false;            
         }
         if (mEquippable) {
            GameMod.parseError("Can't have buyable type with both mRandomAbilities and equippable.", toParse);
            return false;            
         }
         if (mHeroesOwnAllAvailable) {
            GameMod.parseError("Can't have buyable type with both mRandomAbilities and mHeroesOwnAllAvailable.", toParse);
            return false;                        
         }
         if (mWindowTownStartRightSide) {
            GameMod.parseError("Can't have buyable type with both mRandomAbilities and mWindowTownStartRightSide.", toParse);
            return false;                        
         }
      }
      // Uses <= 0 because mBattleAbilitiesAvailable keeps its default of -1 when the battle
      // attribute is absent.
      if (mIgnoreRecycledUnusedForEvenDist && !mRandomAbilities && mBattleAbilitiesAvailable <= 0) {
         GameMod.parseError("Can't have buyable type with mIgnoreRecycledUnusedForEvenDist without either mRandomAbilities or mBattleAbilitiesAvailable > 0.", toParse);
         return false;
      }
     
      return true;
   }
   
   /**
    * Rebuilds both vectors through Sorter.addSorted, passing each amount with its level so the
    * pairs stay matched; the new vectors replace the old ones.
    */
   public void sortBuyablesPerLevel() {
      Vector<Float> buyablesPerLevelAmount = new Vector<Float>();
      Vector<Integer> buyablesPerLevelAtLevel = new Vector<Integer>();
      for (int i=0; i<mBuyablesPerLevelAmount.size(); i++) {
         Float amount = mBuyablesPerLevelAmount.get(i);
         Integer atLevel = mBuyablesPerLevelAtLevel.get(i);
         Sorter.addSorted(amount, atLevel, buyablesPerLevelAmount, buyablesPerLevelAtLevel);
      }
      mBuyablesPerLevelAmount = buyablesPerLevelAmount;
      mBuyablesPerLevelAtLevel = buyablesPerLevelAtLevel;
   }
   
   /**
    * Walks the entries in stored order and keeps the last index reached, returning that entry's
    * amount, or 0 when there are no entries or the first one is already beyond the level.
    */
   public float getBuyablesPerLevel(int level) {
      int correctIndex = -1;
      
      for (int i=0; i<mBuyablesPerLevelAmount.size(); i++) {
         {
            int unlockLevel = mBuyablesPerLevelAtLevel.get(i);
            // The first entry whose level is above the asked level ends the walk, unless
            // HeroParty.getUnlockAll() is true, in which case the walk goes on to the last entry.
            // Example with levels 1, 5, 10 and level 6: indexes 0 and 1 are kept, index 2 breaks,
            // so the amount at index 1 is returned.
            if (unlockLevel > level) {
               if (!HeroParty.getUnlockAll()) {
                  break;
               }
            }
         }
         if (Q.hp.mUnlockAll) {
            
         }
         
         correctIndex = i;
      }
      if (correctIndex == -1) {
         return 0;
      }
      return mBuyablesPerLevelAmount.get(correctIndex);
   }
   
   /**
    * Sums mCommonness of the entries in buyableCat that belong to heroClass or are generic.
    * Example: entries in the cat with commonness 2 for heroClass, 3 generic and 4 for another
    * class give 5.
    */
   public float commonInCat(BuyableCat buyableCat, HeroClass heroClass) {
      Vector<BuyableT> buyablesT = mBuyablesT;
      // With per-hero-armor balance only the first hero armor's entries are counted, so the total
      // is not multiplied by the number of armors.
      if (mBalanceIsPerHeroArmor) {
         buyablesT = getFirstHeroArmorBuyablesT();
      }     
      float totalCommon = 0;
      for (BuyableT buyableT : buyablesT) {
         if (buyableCat == buyableT.mBuyableCat && (heroClass == buyableT.mHeroClass || buyableT.mHeroClass == null)) {
            totalCommon += buyableT.mCommonness;
         }
      }
      return totalCommon;
   }
   
   /**
    * genericOrNot 0 sums only generic entries, those with a null hero class; 1 sums only entries
    * of heroClass. Example: generic 3, heroClass 2 and other class 4 give 3 for 0 and 2 for 1. Any
    * other value applies only the class filter, summing generic and heroClass entries.
    */
   public float commonInGenericOrNot(int genericOrNot, HeroClass heroClass) { // 0 for generic, 1 for not.
      Vector<BuyableT> buyablesT = mBuyablesT;
      if (mBalanceIsPerHeroArmor) {
         buyablesT = getFirstHeroArmorBuyablesT();
      }     
      float totalCommon = 0;
      for (BuyableT buyableT : buyablesT) {
         if ((genericOrNot == 0 && buyableT.mHeroClass != null) || 
             (genericOrNot == 1 && buyableT.mHeroClass == null)) {
            continue;
         }
         if (heroClass != buyableT.mHeroClass && buyableT.mHeroClass != null) {
            continue;
         }
         totalCommon += buyableT.mCommonness;
      }
      return totalCommon;
   }
   
   /**
    * Needs at least one hero armor in Q.gm.mHeroArmorsT, since it reads index 0. Entries are
    * compared by identity with that first armor; when mBalanceIsPerHeroArmor is false every entry
    * is returned.
    */
   public Vector<BuyableT> getFirstHeroArmorBuyablesT() {
      Vector<BuyableT> retValue = new Vector<BuyableT>();
      HeroArmorT firstHeroArmor = Q.gm.mHeroArmorsT.get(0);
      for (BuyableT buyableT : mBuyablesT) {
         if (mBalanceIsPerHeroArmor && buyableT.mHeroArmorT != firstHeroArmor) {
            continue;
         }
         retValue.add(buyableT);
      }      
      return retValue;
   }
   
   /**
    * Returns one vector per hero armor, each holding that armor's entries in mBuyablesT order.
    * Every entry must have a non-null mHeroArmorT whose mIndex lies inside the armor list, or the
    * indexing fails.
    */
   public Vector<BuyableT>[] getBuyablesByHeroArmor() {
      // Indexed by hero armor index.
      Vector<BuyableT>[] retValue = new Vector[Q.gm.mHeroArmorsT.size()];
            
      for (int i=0; i<retValue.length; i++) {
         retValue[i] = new Vector<BuyableT>();
      }
      for (BuyableT buyableT : mBuyablesT) {
         retValue[buyableT.mHeroArmorT.mIndex].add(buyableT);         
      }
      return retValue;
   }
   
   /**
    * Counts the matches first to size the array exactly, then fills it in a second pass; both
    * passes use the same identity test, so the count and the fill agree and mBuyablesT order is
    * kept.
    */
   public BuyableT[] getBuyablesForHeroArmorT(HeroArmorT heroArmorT) {
      int count = 0;
      for (BuyableT buyableT : mBuyablesT) {
         if (buyableT.mHeroArmorT == heroArmorT) {
            count++;
         }
      }
      BuyableT[] retValue = new BuyableT[count];
      count = 0;
      for (BuyableT buyableT : mBuyablesT) {
         if (buyableT.mHeroArmorT == heroArmorT) {
            retValue[count++] = buyableT;
         }
      }
      return retValue;
   }
   
   /**
    * Returns entries of heroClass together with all generic entries, sized by a first counting
    * pass; passing null returns only the generic entries.
    */
   public BuyableT[] getBuyablesForHeroClass(HeroClass heroClass) {
      int count = 0;
      for (BuyableT buyableT : mBuyablesT) {
         if (buyableT.mHeroClass != heroClass && buyableT.mHeroClass != null) {
            continue;
         }
         count++;
      }
      BuyableT[] retValue = new BuyableT[count];
      count = 0;
      for (BuyableT buyableT : mBuyablesT) {
         if (buyableT.mHeroClass != heroClass && buyableT.mHeroClass != null) {
            continue;
         }
         retValue[count++] = buyableT;
      }
      return retValue;
   }
   
   /**
    * Returns the index of the first category whose name equals catName exactly, or -1 when none
    * matches.
    */
   public int findCat(String catName) {
      for (int i=0; i<mBuyableCats.size(); i++) {
         BuyableCat cat = mBuyableCats.get(i);
         if (cat.mName.equals(catName)) {
            return i;
         }
      }
      return -1;
   } 
   
   /**
    * Falls back to the name plus "s" when no plural attribute was parsed, so "Sword" becomes
    * "Swords".
    */
   public String getPlural() {
      if (mPlural != null) {
         return mPlural;
      }
      else {
         return mName + "s";
      }
   }
   
   /**
    * Reads fields in exactly the order serializeWrite writes them; adding, removing or reordering
    * a field on one side only would misalign every later value in the stream.
    */
   @Override
   public void serializeRead(DataInput in, MySerializer serializer) throws IOException {   
      mIndex = in.readInt();
      mName = MySerializer.readString(in);
      mPlural = MySerializer.readString(in);
      // The fresh BuyableT and BuyableCat instances are passed to readObjectList as the kind of
      // object to build for each list element.
      mBuyablesT = serializer.readObjectList(in, new BuyableT());
      mBuyableCats = serializer.readObjectList(in, new BuyableCat());
      mDefaultCommonness = in.readFloat();
      mBuyablesAvailableLevels = in.readInt();
      mBattleAbilitiesAvailable = in.readInt();
      mSlotsPerHero = in.readInt();
      mBuyablesPerLevelAmount = MySerializer.readFloatList(in);
      mBuyablesPerLevelAtLevel = MySerializer.readIntegerList(in);
      mEquippable = MySerializer.readBoolean(in);
      mRandomAbilities = MySerializer.readBoolean(in);
      mIgnoreRecycledUnusedForEvenDist = MySerializer.readBoolean(in);
      mIsHeroArmor = MySerializer.readBoolean(in);
      mBuyablesByHeroClass = MySerializer.readBoolean(in);
      mUsedBuyablesByHeroClass = MySerializer.readBoolean(in);
      mBalanceIsPerHeroArmor = MySerializer.readBoolean(in);
      mResetUsedBuyablesAfterUsedAll = MySerializer.readBoolean(in);
      mBuyableCatEvenDist = MySerializer.readBoolean(in);
      mGenericOrNotEvenDist = MySerializer.readBoolean(in);
      mBuyableCatEvenDistByHeroClass = MySerializer.readBoolean(in);
      mNoDuplicatesBetweenHeroClasses = MySerializer.readBoolean(in);
      mDontShowCat = MySerializer.readBoolean(in);
      mDominatesAction = MySerializer.readBoolean(in);
      mDominatedElement = in.readInt();
      mNoCatDividers = MySerializer.readBoolean(in);
      mHeroesOwnAllAvailable = MySerializer.readBoolean(in);
      mWindowTownStartRightSide = MySerializer.readBoolean(in);
      mElementIndexes = MySerializer.readIntegerList(in);
   }
   
   /**
    * Writes every field, including mIndex, which parse doesn't set, in the order serializeRead
    * expects.
    */
   @Override
   public void serializeWrite(DataOutput out, MySerializer serializer) throws IOException {
      out.writeInt(mIndex);
      MySerializer.writeString(out, mName);
      MySerializer.writeString(out, mPlural);
      serializer.writeObjectList(out, mBuyablesT);
      serializer.writeObjectList(out, mBuyableCats);
      out.writeFloat(mDefaultCommonness);
      out.writeInt(mBuyablesAvailableLevels);
      out.writeInt(mBattleAbilitiesAvailable);
      out.writeInt(mSlotsPerHero);
      MySerializer.writeFloatList(out, mBuyablesPerLevelAmount);
      MySerializer.writeIntegerList(out, mBuyablesPerLevelAtLevel);
      MySerializer.writeBoolean(out, mEquippable);
      MySerializer.writeBoolean(out, mRandomAbilities);
      MySerializer.writeBoolean(out, mIgnoreRecycledUnusedForEvenDist);
      MySerializer.writeBoolean(out, mIsHeroArmor);
      MySerializer.writeBoolean(out, mBuyablesByHeroClass);
      MySerializer.writeBoolean(out, mUsedBuyablesByHeroClass);
      MySerializer.writeBoolean(out, mBalanceIsPerHeroArmor);
      MySerializer.writeBoolean(out, mResetUsedBuyablesAfterUsedAll);
      MySerializer.writeBoolean(out, mBuyableCatEvenDist);
      MySerializer.writeBoolean(out, mGenericOrNotEvenDist);
      MySerializer.writeBoolean(out, mBuyableCatEvenDistByHeroClass);
      MySerializer.writeBoolean(out, mNoDuplicatesBetweenHeroClasses);
      MySerializer.writeBoolean(out, mDontShowCat);
      MySerializer.writeBoolean(out, mDominatesAction);
      out.writeInt(mDominatedElement);
      MySerializer.writeBoolean(out, mNoCatDividers);
      MySerializer.writeBoolean(out, mHeroesOwnAllAvailable);
      MySerializer.writeBoolean(out, mWindowTownStartRightSide);
      MySerializer.writeIntegerList(out, mElementIndexes);
   }
}
