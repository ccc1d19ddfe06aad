/*
 * Keeps java.util.Vector lists in sorted order by inserting one element at a time with a binary
 * search, and finds an object by identity in a list kept in hash-code order. Each comparator takes
 * the entry already in the list first and the new element second. It returns 1 when the existing
 * entry stays ahead, which moves the search right, and -1 (sometimes 0) otherwise. Each insertion
 * method returns the index it used. Several methods write the same index into parallel Vectors
 * whose lengths must already match. sortForShop builds a fresh list by repeated insertion, and
 * binarySearch expects the order that addSorted(MySerializable,...) produces.
 */
import java.util.Vector;

/**
 * All members are static and there are no fields, so calls share nothing but the Vectors passed
 * in. Every insertion method follows one pattern. An empty list simply receives the element at
 * index 0. Otherwise fromIndex and toIndex bound the unsettled range: each entry before fromIndex
 * belongs ahead of the new element, and each entry after toIndex does not. The loop narrows that
 * range until one or two candidates remain.
 */
public class Sorter
  {

  /**
   * Orders hero classes by ascending mIndex. A tie returns -1, the same as a larger existing
   * index, so addSorted places a new class before any existing class with the same mIndex.
   */
  public static int compare(HeroClass toCompare,HeroClass toAdd)
    {
    if(toCompare.mIndex<toAdd.mIndex)
      return 1;
    else if(toCompare.mIndex>toAdd.mIndex)
      return -1;
    else //equal
      return -1;
    }

  /**
   * Inserts toAdd into objectList and returns its index; the list must already follow
   * compare(HeroClass,HeroClass) for the result to stay sorted. Example with mIndex values
   * [2,4,6,8] and a new 5: middle 1 holds 4, which is ahead, so fromIndex becomes 2. Middle 2
   * holds 6 with two candidates left, so 5 is inserted at 2, giving [2,4,5,6,8].
   */
  public static int addSorted(HeroClass toAdd,Vector<HeroClass> objectList)
    {
    // Without this early exit, toIndex would be -1 and middleIndex would be 0, so get(0) on an
    // empty Vector would throw.
    if(objectList.size()==0)
      {
      objectList.add(toAdd);
      return 0;
      }

    int fromIndex=0;
    int toIndex=objectList.size()-1;
    int middleIndex=0;

    HeroClass testObject=null;
    int compare=0;
    // The loop ends only through a return. It cannot run out of range because toIndex moves below
    // middleIndex only when at least three candidates remain, and fromIndex moves past it only
    // when it is below toIndex, so fromIndex never exceeds toIndex.
    do
      {
      // Taken as an offset from fromIndex so the sum of two large indexes cannot overflow int;
      // with two candidates it picks the lower one.
      middleIndex=fromIndex + (toIndex-fromIndex)/2;
      testObject=(HeroClass) objectList.get(middleIndex);

      compare=compare(testObject,toAdd);

      // With exactly two candidates the middle is fromIndex. If that entry is not ahead of toAdd,
      // every earlier entry is, so fromIndex is the insertion point. If it is ahead, the final
      // else moves fromIndex onto toIndex and the single-candidate case settles it on the next
      // pass.
      if(fromIndex+1==toIndex && compare==-1)
        {
        objectList.insertElementAt(toAdd,middleIndex);
        return middleIndex;
        }
      else if(fromIndex==toIndex)
        {
        // With one candidate left, toAdd goes after it when the candidate is ahead and in its
        // place otherwise. For example, adding 9 to [2,4,6,8] ends here at index 3 and inserts at
        // 4, the end of the list.
        if(compare==1)
          middleIndex++;

        objectList.insertElementAt(toAdd,middleIndex);
        return middleIndex;
        }
      else if(compare==-1)
        toIndex=middleIndex-1;
      else
        fromIndex=middleIndex+1;

      }while(true);
    }

  /**
   * Same ascending order as the HeroClass version, but read through each hero's mHeroClass, so all
   * heroes of one class tie with each other.
   */
  public static int compare(HeroInTown toCompare,HeroInTown toAdd)
    {
    if(toCompare.mHeroClass.mIndex<toAdd.mHeroClass.mIndex)
      return 1;
    else if(toCompare.mHeroClass.mIndex>toAdd.mHeroClass.mIndex)
      return -1;
    else //equal
      return -1;
    }

  /**
   * Binary insertion keyed on compare(HeroInTown,HeroInTown). Since toAdd gets -1 from every hero
   * of its own class, the search keeps moving left and toAdd lands before the first of them.
   */
  public static int addSorted(HeroInTown toAdd,Vector<HeroInTown> objectList)
    {
    if(objectList.size()==0)
      {
      objectList.add(toAdd);
      return 0;
      }

    int fromIndex=0;
    int toIndex=objectList.size()-1;
    int middleIndex=0;

    HeroInTown testObject=null;
    int compare=0;
    do
      {
      middleIndex=fromIndex + (toIndex-fromIndex)/2;
      testObject=(HeroInTown) objectList.get(middleIndex);

      compare=compare(testObject,toAdd);

      // Reaching this with -1 means the entry at fromIndex is the first whose class index is not
      // below toAdd's, so inserting there keeps the list in order.
      if(fromIndex+1==toIndex && compare==-1)
        {
        objectList.insertElementAt(toAdd,middleIndex);
        return middleIndex;
        }
      else if(fromIndex==toIndex)
        {
        if(compare==1)
          middleIndex++;

        objectList.insertElementAt(toAdd,middleIndex);
        return middleIndex;
        }
      else if(compare==-1)
        toIndex=middleIndex-1;
      else
        fromIndex=middleIndex+1;
      
      }while(true);
    }

  /**
   * Puts abilities whose template is equippable ahead of those that are not. Unlike most
   * comparators here, a tie returns 1, so a new ability goes after every ability of its own group
   * and each group keeps the order its members were added in.
   */
  public static int compareAbilityForUnit(Ability toCompare,Ability toAdd)
    {
    AbilityT toCompareT=toCompare.mAbilityTemplate;
    AbilityT toAddT=toAdd.mAbilityTemplate;

    if(toCompareT.mEquippable && !toAddT.mEquippable)
      return 1;
    else if(!toCompareT.mEquippable && toAddT.mEquippable)
      return -1;
    else //equal
      return 1;
    }

  /**
   * Keeps a unit's abilities as equippable first, then the rest. Example: adding a non-equippable
   * ability to [E,E,N] gets 1 from every probed entry, including the tie with N, and is appended
   * at index 3.
   */
  public static int addSortedAbilityForUnit(Ability toAdd,Vector<Ability> objectList)
    {
    if(objectList.size()==0)
      {
      objectList.add(toAdd);
      return 0;
      }

    int fromIndex=0;
    int toIndex=objectList.size()-1;
    int middleIndex=0;

    Ability testObject=null;
    int compare=0;
    do
      {
      middleIndex=fromIndex + (toIndex-fromIndex)/2;
      testObject=(Ability) objectList.get(middleIndex);

      compare=compareAbilityForUnit(testObject,toAdd);

      // Because ties return 1 here, this branch fires only when the entry at fromIndex is
      // non-equippable and toAdd is equippable.
      if(fromIndex+1==toIndex && compare==-1)
        {
        objectList.insertElementAt(toAdd,middleIndex);
        return middleIndex;
        }
      else if(fromIndex==toIndex)
        {
        if(compare==1)
          middleIndex++;

        objectList.insertElementAt(toAdd,middleIndex);
        return middleIndex;
        }
      else if(compare==-1)
        toIndex=middleIndex-1;
      else
        fromIndex=middleIndex+1;

      }while(true);
    }

  /**
   * Ascending mIndex of monster types; a tie returns -1, so a new type lands before its equals.
   */
  public static int compareForBattleTab(MonsterType toCompare,MonsterType toAdd)
    {
    if(toCompare.mIndex<toAdd.mIndex)
      return 1;
    else if(toCompare.mIndex>toAdd.mIndex)
      return -1;
    else //equal
      return -1;
    }

  /**
   * Same binary insertion, driven by compareForBattleTab; returns the index where the monster type
   * was placed.
   */
  public static int addSortedForBattleTab(MonsterType toAdd,Vector<MonsterType> objectList)
    {
    if(objectList.size()==0)
      {
      objectList.add(toAdd);
      return 0;
      }

    int fromIndex=0;
    int toIndex=objectList.size()-1;
    int middleIndex=0;

    MonsterType testObject=null;
    int compare=0;
    do
      {
      middleIndex=fromIndex + (toIndex-fromIndex)/2;
      testObject=(MonsterType) objectList.get(middleIndex);

      compare=compareForBattleTab(testObject,toAdd);

      if(fromIndex+1==toIndex && compare==-1)
        {
        objectList.insertElementAt(toAdd,middleIndex);
        return middleIndex;
        }
      else if(fromIndex==toIndex)
        {
        if(compare==1)
          middleIndex++;

        objectList.insertElementAt(toAdd,middleIndex);
        return middleIndex;
        }
      else if(compare==-1)
        toIndex=middleIndex-1;
      else
        fromIndex=middleIndex+1;

      }while(true);
    }

  /**
   * Orders buyables by the mIndex of getBuyableType() ascending. Within a type, items with
   * mNewInArmory set come first, then ascending template mID, then ascending mAccessLevel. Each
   * key is consulted only when all earlier keys tie, and a tie on all four returns -1.
   */
  public static int compareForAddedAndRemoved(Buyable toCompare,Buyable toAdd)
    {
    if(toCompare.getBuyableType().mIndex<toAdd.getBuyableType().mIndex)
      return 1;
    else if(toCompare.getBuyableType().mIndex>toAdd.getBuyableType().mIndex)
      return -1;
    else if(toCompare.mNewInArmory && !toAdd.mNewInArmory)
      return 1;
    else if(!toCompare.mNewInArmory && toAdd.mNewInArmory)
      return -1;
    else if(toCompare.mBuyableTemplate.mID<toAdd.mBuyableTemplate.mID)
      return 1;
    else if(toCompare.mBuyableTemplate.mID>toAdd.mBuyableTemplate.mID)
      return -1;
    else if(toCompare.mAccessLevel<toAdd.mAccessLevel)
      return 1;
    else if(toCompare.mAccessLevel>toAdd.mAccessLevel)
      return -1;
    else //equal
      return -1;
    }

  /**
   * Binary insertion into a list already ordered by compareForAddedAndRemoved; a buyable that ties
   * on every key is placed ahead of its equals.
   */
  public static int addSortedForAddedAndRemoved(Buyable toAdd,Vector<Buyable> objectList)
    {
    if(objectList.size()==0)
      {
      objectList.add(toAdd);
      return 0;
      }

    int fromIndex=0;
    int toIndex=objectList.size()-1;
    int middleIndex=0;

    Buyable testObject=null;
    int compare=0;
    do
      {
      middleIndex=fromIndex + (toIndex-fromIndex)/2;
      testObject=(Buyable) objectList.get(middleIndex);

      compare=compareForAddedAndRemoved(testObject,toAdd);

      if(fromIndex+1==toIndex && compare==-1)
        {
        objectList.insertElementAt(toAdd,middleIndex);
        return middleIndex;
        }
      else if(fromIndex==toIndex)
        {
        if(compare==1)
          middleIndex++;

        objectList.insertElementAt(toAdd,middleIndex);
        return middleIndex;
        }
      else if(compare==-1)
        toIndex=middleIndex-1;
      else
        fromIndex=middleIndex+1;

      }while(true);
    }

  /**
   * The same keys as compareForAddedAndRemoved without the mNewInArmory step: type mIndex, then
   * template mID, then mAccessLevel, all ascending.
   */
  public static int compareForShop(Buyable toCompare,Buyable toAdd)
    {
    if(toCompare.getBuyableType().mIndex<toAdd.getBuyableType().mIndex)
      return 1;
    else if(toCompare.getBuyableType().mIndex>toAdd.getBuyableType().mIndex)
      return -1;
    else if(toCompare.mBuyableTemplate.mID<toAdd.mBuyableTemplate.mID)
      return 1;
    else if(toCompare.mBuyableTemplate.mID>toAdd.mBuyableTemplate.mID)
      return -1;
    else if(toCompare.mAccessLevel<toAdd.mAccessLevel)
      return 1;
    else if(toCompare.mAccessLevel>toAdd.mAccessLevel)
      return -1;
    else //equal
      return -1;
    }

  /**
   * Inserts one buyable into a list ordered by compareForShop and returns its index; sortForShop
   * uses it to build whole lists.
   */
  public static int addSortedForShop(Buyable toAdd,Vector<Buyable> objectList)
    {
    if(objectList.size()==0)
      {
      objectList.add(toAdd);
      return 0;
      }

    int fromIndex=0;
    int toIndex=objectList.size()-1;
    int middleIndex=0;

    Buyable testObject=null;
    int compare=0;
    do
      {
      middleIndex=fromIndex + (toIndex-fromIndex)/2;
      testObject=(Buyable) objectList.get(middleIndex);

      compare=compareForShop(testObject,toAdd);

      if(fromIndex+1==toIndex && compare==-1)
        {
        objectList.insertElementAt(toAdd,middleIndex);
        return middleIndex;
        }
      else if(fromIndex==toIndex)
        {
        if(compare==1)
          middleIndex++;

        objectList.insertElementAt(toAdd,middleIndex);
        return middleIndex;
        }
      else if(compare==-1)
        toIndex=middleIndex-1;
      else
        fromIndex=middleIndex+1;

      }while(true);
    }

  /**
   * Returns a new Vector holding the argument's elements ordered by compareForShop, leaving the
   * argument's own order untouched. A null list gives null and an empty list gives an empty
   * Vector. Each insertElementAt can shift later elements, so building the list takes up to
   * quadratic time in its size.
   */
  public static Vector<Buyable> sortForShop(Vector<Buyable> objectList)
    {
    if(objectList==null)
      return null;

    Vector<Buyable> newList=new Vector<Buyable>();
    // Items that tie on every key end up in reverse input order, because each newcomer is placed
    // before its equals: adding A and then B yields [B,A].
    for(Object object : objectList)
      addSortedForShop((Buyable)object,newList);

    return newList;
    }
    
  /**
   * Type mIndex and template mID ascend as in compareForShop, but mAccessLevel is reversed. The
   * entry with the higher level stays ahead, so within one template the highest access level comes
   * first.
   */
  public static int compareForHero(Buyable toCompare,Buyable toAdd)
    {
    if(toCompare.getBuyableType().mIndex<toAdd.getBuyableType().mIndex)
      return 1;
    else if(toCompare.getBuyableType().mIndex>toAdd.getBuyableType().mIndex)
      return -1;
    else if(toCompare.mBuyableTemplate.mID<toAdd.mBuyableTemplate.mID)
      return 1;
    else if(toCompare.mBuyableTemplate.mID>toAdd.mBuyableTemplate.mID)
      return -1;
    else if(toCompare.mAccessLevel>toAdd.mAccessLevel)
      return 1;
    else if(toCompare.mAccessLevel<toAdd.mAccessLevel)
      return -1;
    else //equal
      return -1;
    }

  /**
   * Binary insertion using compareForHero. Example with one template at levels [3,1] and a new
   * level 2: middle 0 holds 3, which is ahead, so fromIndex moves to 1. The single candidate 1 is
   * not ahead, so 2 is inserted at 1, giving [3,2,1].
   */
  public static int addSortedForHero(Buyable toAdd,Vector<Buyable> objectList)
    {
    if(objectList.size()==0)
      {
      objectList.add(toAdd);
      return 0;
      }

    int fromIndex=0;
    int toIndex=objectList.size()-1;
    int middleIndex=0;

    Buyable testObject=null;
    int compare=0;
    do
      {
      middleIndex=fromIndex + (toIndex-fromIndex)/2;
      testObject=(Buyable) objectList.get(middleIndex);

      compare=compareForHero(testObject,toAdd);

      if(fromIndex+1==toIndex && compare==-1)
        {
        objectList.insertElementAt(toAdd,middleIndex);
        return middleIndex;
        }
      else if(fromIndex==toIndex)
        {
        if(compare==1)
          middleIndex++;

        objectList.insertElementAt(toAdd,middleIndex);
        return middleIndex;
        }
      else if(compare==-1)
        toIndex=middleIndex-1;
      else
        fromIndex=middleIndex+1;

      }while(true);
    }

  /**
   * Ascending mSpecTextIndex; a tie returns -1, so a new item precedes items with the same text
   * index.
   */
  public static int compareByTextIndex(GameModItem.Changeable toCompare,GameModItem.Changeable toAdd)
    {
    if(toCompare.mSpecTextIndex < toAdd.mSpecTextIndex)
      return 1;
    else if(toCompare.mSpecTextIndex > toAdd.mSpecTextIndex)
      return -1;
    else //equal
      return -1;
    }

  /**
   * Binary insertion ordered by compareByTextIndex; the list must already be ascending by
   * mSpecTextIndex.
   */
  public static int addSortedByTextIndex(GameModItem.Changeable toAdd,Vector<GameModItem.Changeable> objectList)
    {
    if(objectList.size()==0)
      {
      objectList.add(toAdd);
      return 0;
      }

    int fromIndex=0;
    int toIndex=objectList.size()-1;
    int middleIndex=0;

    GameModItem.Changeable testObject=null;

    int compare=0;
    do
      {
      middleIndex=fromIndex + (toIndex-fromIndex)/2;
      testObject=(GameModItem.Changeable) objectList.get(middleIndex);

      compare=compareByTextIndex(testObject,toAdd);

      if(fromIndex+1==toIndex && compare==-1)
        {
        objectList.insertElementAt(toAdd,middleIndex);
        return middleIndex;
        }
      else if(fromIndex==toIndex)
        {
        if(compare==1)
          middleIndex++;

        objectList.insertElementAt(toAdd,middleIndex);
        return middleIndex;
        }
      else if(compare==-1)
        toIndex=middleIndex-1;
      else
        fromIndex=middleIndex+1;

      }while(true);
    }

  /**
   * Keeps two parallel Vectors. objectList2 holds ascending Integer priorities that steer the
   * search, and objectList1 holds a Float at the same index. The size check looks only at
   * objectList1 while the search reads objectList2, so both must already have the same length.
   */
  public static int addSorted(Float toAdd1,Integer toAdd2,Vector<Float> objectList1,Vector<Integer> objectList2)
    {
    if(objectList1.size()==0)
      {
      objectList1.add(toAdd1);
      objectList2.add(toAdd2);
      return 0;
      }

    int fromIndex=0;
    int toIndex=objectList1.size()-1;
    int middleIndex=0;

    Integer testPriority=null;
    int addPriority=0;
    int compare=0;
    do
      {
      middleIndex=fromIndex + (toIndex-fromIndex)/2;

      testPriority=(Integer)objectList2.get(middleIndex);
      // toAdd2 must not be null, because intValue() is called on it.
      addPriority=toAdd2.intValue();

      // testPriority is unboxed for the comparison. A tie sets -1, so the search moves left toward
      // the first equal priority and the new pair goes before it.
      if(testPriority<addPriority)
        compare=1;
      else
        compare=-1;

      if(fromIndex+1==toIndex && compare==-1)
        {
        objectList1.insertElementAt(toAdd1,middleIndex);
        objectList2.insertElementAt(toAdd2,middleIndex);
        return middleIndex;
        }
      else if(fromIndex==toIndex)
        {
        if(compare==1)
          middleIndex++;

        objectList1.insertElementAt(toAdd1,middleIndex);
        objectList2.insertElementAt(toAdd2,middleIndex);
        return middleIndex;
        }
      else if(compare==-1)
        toIndex=middleIndex-1;
      else
        fromIndex=middleIndex+1;

      }while(true);
    }

  /**
   * Inserts an int key with two Strings into three parallel Vectors. objectList1 stays ascending,
   * and all three lists are written at one index so each row stays aligned. Only objectList1 is
   * read, so the String lists just need to match its length.
   */
  public static int addSorted(int toAdd1,String toAdd2,String toAdd3,Vector<Integer> objectList1,Vector<String> objectList2,Vector<String> objectList3)
    {
    if(objectList1.size()==0)
      {
      objectList1.add(toAdd1);
      objectList2.add(toAdd2);
      objectList3.add(toAdd3);
      return 0;
      }

    int fromIndex=0;
    int toIndex=objectList1.size()-1;
    int middleIndex=0;

    Integer testPriority=null;
    int addPriority=0;
    int compare=0;
    do
      {
      middleIndex=fromIndex + (toIndex-fromIndex)/2;

      testPriority=objectList1.get(middleIndex);
      addPriority=toAdd1;

      if(testPriority<addPriority)
        compare=1;
      else 
        compare=-1;

      if(fromIndex+1==toIndex && compare==-1)
        {
        // The key is boxed before insertion; the stored value equals toAdd1, the same as the
        // autoboxed add used for the first element.
        objectList1.insertElementAt(new Integer(toAdd1),middleIndex);
        objectList2.insertElementAt(toAdd2,middleIndex);
        objectList3.insertElementAt(toAdd3,middleIndex);
        return middleIndex;
        }
      else if(fromIndex==toIndex)
        {
        if(compare==1)
          middleIndex++;

        objectList1.insertElementAt(new Integer(toAdd1),middleIndex);
        objectList2.insertElementAt(toAdd2,middleIndex);
        objectList3.insertElementAt(toAdd3,middleIndex);
        return middleIndex;
        }
      else if(compare==-1)
        toIndex=middleIndex-1;
      else
        fromIndex=middleIndex+1;

      }while(true);
    }

  /**
   * Compares effect templates field by field, moving on only when a field ties. The fields, in
   * order, are: mEffectType ascending; mAddOrMultOrDivOrSet descending; mGivenOrTaken, mGiveOrTake
   * and mDamageOrHeal ascending; mIncludeDamage and mIncludeSummonings false before true; then
   * mStartOrMaxOrBoth, mBothOrFriendlyOrHostile, mResourceIndex and mElementAffectedIndex
   * ascending. Only a full tie returns 0, which compare(Effect,Effect) uses to fall through to end
   * times.
   */
  public static int compare(EffectT toCompare,EffectT toAdd)
    {
    if(toCompare.mEffectType<toAdd.mEffectType)
      return 1;
    else if(toCompare.mEffectType>toAdd.mEffectType)
      return -1;
    else if(toCompare.mAddOrMultOrDivOrSet>toAdd.mAddOrMultOrDivOrSet)
      return 1;
    else if(toCompare.mAddOrMultOrDivOrSet<toAdd.mAddOrMultOrDivOrSet)
      return -1;
    else if(toCompare.mGivenOrTaken<toAdd.mGivenOrTaken)
      return 1;
    else if(toCompare.mGivenOrTaken>toAdd.mGivenOrTaken)
      return -1;
    else if(toCompare.mGiveOrTake<toAdd.mGiveOrTake)
      return 1;
    else if(toCompare.mGiveOrTake>toAdd.mGiveOrTake)
      return -1;
    else if(toCompare.mDamageOrHeal<toAdd.mDamageOrHeal)
      return 1;
    else if(toCompare.mDamageOrHeal>toAdd.mDamageOrHeal)
      return -1;
    else if(toCompare.mIncludeDamage==false && toAdd.mIncludeDamage==true)
      return 1;
    else if(toCompare.mIncludeDamage==true && toAdd.mIncludeDamage==false)
      return -1;
    else if(toCompare.mIncludeSummonings==false && toAdd.mIncludeSummonings==true)
      return 1;
    else if(toCompare.mIncludeSummonings==true && toAdd.mIncludeSummonings==false)
      return -1;
    else if(toCompare.mStartOrMaxOrBoth<toAdd.mStartOrMaxOrBoth)
      return 1;
    else if(toCompare.mStartOrMaxOrBoth>toAdd.mStartOrMaxOrBoth)
      return -1;
    else if(toCompare.mBothOrFriendlyOrHostile<toAdd.mBothOrFriendlyOrHostile)
      return 1;
    else if(toCompare.mBothOrFriendlyOrHostile>toAdd.mBothOrFriendlyOrHostile)
      return -1;
    else if(toCompare.mResourceIndex<toAdd.mResourceIndex)
      return 1;
    else if(toCompare.mResourceIndex>toAdd.mResourceIndex)
      return -1;
    else if(toCompare.mElementAffectedIndex<toAdd.mElementAffectedIndex)
      return 1;
    else if(toCompare.mElementAffectedIndex>toAdd.mElementAffectedIndex)
      return -1;
    else //equal
      return 0;
    }

  /**
   * Binary insertion ordered by compare(EffectT,EffectT); the list must already follow that order
   * and the returned index is where toAdd went.
   */
  public static int addSorted(EffectT toAdd,Vector<EffectT> objectList)
    {
    if(objectList.size()==0)
      {
      objectList.add(toAdd);
      return 0;
      }

    int fromIndex=0;
    int toIndex=objectList.size()-1;
    int middleIndex=0;

    EffectT testObject=null;
    int compare=0;
    do
      {
      middleIndex=fromIndex + (toIndex-fromIndex)/2;
      testObject=(EffectT) objectList.get(middleIndex);

      compare=compare(testObject,toAdd);

      if(fromIndex+1==toIndex && compare==-1)
        {
        objectList.insertElementAt(toAdd,middleIndex);
        return middleIndex;
        }
      else if(fromIndex==toIndex)
        {
        if(compare==1)
          middleIndex++;

        objectList.insertElementAt(toAdd,middleIndex);
        return middleIndex;
        }
      else if(compare==-1)
        toIndex=middleIndex-1;
      else
        fromIndex=middleIndex+1;

      }while(true);
    }

  /**
   * Orders effects by their templates first. When the templates tie completely, ascending mEndTime
   * decides, so among alike effects the one ending sooner comes first. The result is 0 only if
   * every template key and the end time match.
   */
  public static int compare(Effect toCompare,Effect toAdd)
    {
    int templateCompare=Sorter.compare(toCompare.mEffectTemplate,toAdd.mEffectTemplate);

    if(templateCompare!=0)
      return templateCompare;
    else if(toCompare.mEndTime<toAdd.mEndTime)
      return 1;
    else if(toCompare.mEndTime>toAdd.mEndTime)
      return -1;
    else //equal
      return 0;
    }

  /**
   * Binary insertion ordered by compare(Effect,Effect), so effects with alike templates are
   * grouped and sorted by end time within the group.
   */
  public static int addSorted(Effect toAdd,Vector<Effect> objectList)
    {
    if(objectList.size()==0)
      {
      objectList.add(toAdd);
      return 0;
      }

    int fromIndex=0;
    int toIndex=objectList.size()-1;
    int middleIndex=0;

    Effect testObject=null;
    int compare=0;
    do
      {
      middleIndex=fromIndex + (toIndex-fromIndex)/2;
      testObject=(Effect) objectList.get(middleIndex);

      compare=compare(testObject,toAdd);

      if(fromIndex+1==toIndex && compare==-1)
        {
        objectList.insertElementAt(toAdd,middleIndex);
        return middleIndex;
        }
      else if(fromIndex==toIndex)
        {
        if(compare==1)
          middleIndex++;

        objectList.insertElementAt(toAdd,middleIndex);
        return middleIndex;
        }
      else if(compare==-1)
        toIndex=middleIndex-1;
      else
        fromIndex=middleIndex+1;

      }while(true);
    }

  /**
   * The keys, in turn, are: mFromFaction and mToFaction ascending; mIsChainRange false before
   * true; mChainRangeOrRadius ascending; mThroughWalls and mConsumeCorpse false before true; then
   * mLiveUnits and mLiveWrongUnits ascending. A full tie returns 0.
   */
  public static int compare(V.AbilityUsed toCompare,V.AbilityUsed toAdd)
    {
    if(toCompare.mFromFaction<toAdd.mFromFaction)
      return 1;
    else if(toCompare.mFromFaction>toAdd.mFromFaction)
      return -1;
    else if(toCompare.mToFaction<toAdd.mToFaction)
      return 1;
    else if(toCompare.mToFaction>toAdd.mToFaction)
      return -1;
    else if(toCompare.mIsChainRange==false && toAdd.mIsChainRange==true)
      return 1;
    else if(toCompare.mIsChainRange==true && toAdd.mIsChainRange==false)
      return -1;
    else if(toCompare.mChainRangeOrRadius<toAdd.mChainRangeOrRadius)
      return 1;
    else if(toCompare.mChainRangeOrRadius>toAdd.mChainRangeOrRadius)
      return -1;
    else if(toCompare.mThroughWalls==false && toAdd.mThroughWalls==true)
      return 1;
    else if(toCompare.mThroughWalls==true && toAdd.mThroughWalls==false)
      return -1;
    else if(toCompare.mConsumeCorpse==false && toAdd.mConsumeCorpse==true)
      return 1;
    else if(toCompare.mConsumeCorpse==true && toAdd.mConsumeCorpse==false)
      return -1;
    else if(toCompare.mLiveUnits<toAdd.mLiveUnits)
      return 1;
    else if(toCompare.mLiveUnits>toAdd.mLiveUnits)
      return -1;
    else if(toCompare.mLiveWrongUnits<toAdd.mLiveWrongUnits)
      return 1;
    else if(toCompare.mLiveWrongUnits>toAdd.mLiveWrongUnits)
      return -1;
    else //equal
      return 0;
    }

  /**
   * Binary insertion ordered by compare(V.AbilityUsed,V.AbilityUsed); the list must already follow
   * that order.
   */
  public static int addSorted(V.AbilityUsed toAdd,Vector<V.AbilityUsed> objectList)
    {
    if(objectList.size()==0)
      {
      objectList.add(toAdd);
      return 0;
      }

    int fromIndex=0;
    int toIndex=objectList.size()-1;
    int middleIndex=0;

    V.AbilityUsed testObject=null;
    int compare=0;
    do
      {
      middleIndex=fromIndex + (toIndex-fromIndex)/2;
      testObject=(V.AbilityUsed) objectList.get(middleIndex);

      compare=compare(testObject,toAdd);

      if(fromIndex+1==toIndex && compare==-1)
        {
        objectList.insertElementAt(toAdd,middleIndex);
        return middleIndex;
        }
      else if(fromIndex==toIndex)
        {
        if(compare==1)
          middleIndex++;

        objectList.insertElementAt(toAdd,middleIndex);
        return middleIndex;
        }
      else if(compare==-1)
        toIndex=middleIndex-1;
      else
        fromIndex=middleIndex+1;

      }while(true);
    }

  /**
   * The keys are mFromFaction and mToFaction ascending, mThroughWalls and mMostUsed false before
   * true, then mRange ascending; a full tie returns 0.
   */
  public static int compare(V.RangeAverage toCompare,V.RangeAverage toAdd)
    {
    if(toCompare.mFromFaction<toAdd.mFromFaction)
      return 1;
    else if(toCompare.mFromFaction>toAdd.mFromFaction)
      return -1;
    else if(toCompare.mToFaction<toAdd.mToFaction)
      return 1;
    else if(toCompare.mToFaction>toAdd.mToFaction)
      return -1;
    else if(toCompare.mThroughWalls==false && toAdd.mThroughWalls==true)
      return 1;
    else if(toCompare.mThroughWalls==true && toAdd.mThroughWalls==false)
      return -1;
    else if(toCompare.mMostUsed==false && toAdd.mMostUsed==true)
      return 1;
    else if(toCompare.mMostUsed==true && toAdd.mMostUsed==false)
      return -1;
    else if(toCompare.mRange<toAdd.mRange)
      return 1;
    else if(toCompare.mRange>toAdd.mRange)
      return -1;
    else //equal
      return 0;
    }

  /**
   * Binary insertion ordered by compare(V.RangeAverage,V.RangeAverage), returning the index used.
   */
  public static int addSorted(V.RangeAverage toAdd,Vector<V.RangeAverage> objectList)
    {
    if(objectList.size()==0)
      {
      objectList.add(toAdd);
      return 0;
      }

    int fromIndex=0;
    int toIndex=objectList.size()-1;
    int middleIndex=0;

    V.RangeAverage testObject=null;
    int compare=0;
    do
      {
      middleIndex=fromIndex + (toIndex-fromIndex)/2;
      testObject=(V.RangeAverage) objectList.get(middleIndex);

      compare=compare(testObject,toAdd);

      if(fromIndex+1==toIndex && compare==-1)
        {
        objectList.insertElementAt(toAdd,middleIndex);
        return middleIndex;
        }
      else if(fromIndex==toIndex)
        {
        if(compare==1)
          middleIndex++;

        objectList.insertElementAt(toAdd,middleIndex);
        return middleIndex;
        }
      else if(compare==-1)
        toIndex=middleIndex-1;
      else
        fromIndex=middleIndex+1;

      }while(true);
    }

  /**
   * Orders ability templates by the first element of getValuerValue(friendFaction), ascending,
   * with a newcomer placed before equal values. The value for toAdd is fetched again on every
   * pass, so getValuerValue runs twice per probe.
   */
  public static int addSorted(AbilityT toAdd,Vector<AbilityT> objectList,int friendFaction)
    {
    if(objectList.size()==0)
      {
      objectList.add(toAdd);
      return 0;
      }

    int fromIndex=0;
    int toIndex=objectList.size()-1;
    int middleIndex=0;

    AbilityT testObject=null;
    double testPriority=0;
    double toAddPriority=0;
    int compare=0;
    do
      {
      middleIndex=fromIndex + (toIndex-fromIndex)/2;
      testObject=(AbilityT)objectList.get(middleIndex);

      // Only element 0 of the returned array serves as the key, so the array must have at least
      // one element for both objects.
      testPriority=testObject.getValuerValue(friendFaction)[0];
      toAddPriority=toAdd.getValuerValue(friendFaction)[0];

      if(testPriority<toAddPriority)
        compare=1;
      else
        compare=-1;

      if(fromIndex+1==toIndex && compare==-1)
        {
        objectList.insertElementAt(toAdd,middleIndex);
        return middleIndex;
        }
      else if(fromIndex==toIndex)
        {
        if(compare==1)
          middleIndex++;

        objectList.insertElementAt(toAdd,middleIndex);
        return middleIndex;
        }
      else if(compare==-1)
        toIndex=middleIndex-1;
      else
        fromIndex=middleIndex+1;

      }while(true);
    }

  /**
   * Same valuation-based insertion as the AbilityT overload, applied to Ability objects; the list
   * must already be ascending by getValuerValue(friendFaction)[0] for the same faction.
   */
  public static int addSorted(Ability toAdd,Vector<Ability> objectList,int friendFaction)
    {
    if(objectList.size()==0)
      {
      objectList.add(toAdd);
      return 0;
      }

    int fromIndex=0;
    int toIndex=objectList.size()-1;
    int middleIndex=0;

    Ability testObject=null;
    double testPriority=0;
    double toAddPriority=0;
    int compare=0;
    do
      {
      middleIndex=fromIndex + (toIndex-fromIndex)/2;
      testObject=(Ability)objectList.get(middleIndex);

      testPriority=testObject.getValuerValue(friendFaction)[0];
      toAddPriority=toAdd.getValuerValue(friendFaction)[0];

      if(testPriority<toAddPriority)
        compare=1;
      else
        compare=-1;

      if(fromIndex+1==toIndex && compare==-1)
        {
        objectList.insertElementAt(toAdd,middleIndex);
        return middleIndex;
        }
      else if(fromIndex==toIndex)
        {
        if(compare==1)
          middleIndex++;

        objectList.insertElementAt(toAdd,middleIndex);
        return middleIndex;
        }
      else if(compare==-1)
        toIndex=middleIndex-1;
      else
        fromIndex=middleIndex+1;

      }while(true);
    }

  /**
   * Orders entries by mAbilityValue[0] ascending, read directly from the field on each probe; ties
   * place the newcomer first.
   */
  public static int addSorted(V.AverageTemp toAdd,Vector<V.AverageTemp> objectList)
    {
    if(objectList.size()==0)
      {
      objectList.add(toAdd);
      return 0;
      }

    int fromIndex=0;
    int toIndex=objectList.size()-1;
    int middleIndex=0;

    V.AverageTemp testObject=null;
    double testPriority=0;
    double toAddPriority=0;
    int compare=0;
    do
      {
      middleIndex=fromIndex + (toIndex-fromIndex)/2;
      testObject=(V.AverageTemp)objectList.get(middleIndex);

      testPriority=testObject.mAbilityValue[0];
      toAddPriority=toAdd.mAbilityValue[0];

      if(testPriority<toAddPriority)
        compare=1;
      else
        compare=-1;

      if(fromIndex+1==toIndex && compare==-1)
        {
        objectList.insertElementAt(toAdd,middleIndex);
        return middleIndex;
        }
      else if(fromIndex==toIndex)
        {
        if(compare==1)
          middleIndex++;

        objectList.insertElementAt(toAdd,middleIndex);
        return middleIndex;
        }
      else if(compare==-1)
        toIndex=middleIndex-1;
      else
        fromIndex=middleIndex+1;

      }while(true);
    }

  /**
   * Parallel insertion where the key lives in sortList rather than on the object. sortList must be
   * ascending and as long as objectList, and both receive the new pair at the returned index.
   * Example: with sortList [0.5,1.5] and sortValue 1.0, middle 0 holds 0.5, which is less, so
   * fromIndex moves to 1. The single candidate 1.5 is not less, so the pair goes in at 1.
   */
  public static int addSorted(AbilityT toAdd,double sortValue,Vector<AbilityT> objectList,Vector<Double> sortList)
    {
    if(objectList.size()==0)
      {
      objectList.add(toAdd);
      sortList.add(sortValue);
      return 0;
      }

    int fromIndex=0;
    int toIndex=objectList.size()-1;
    int middleIndex=0;

    double toAddSortValue=0;
    int compare=0;
    do
      {
      middleIndex=fromIndex + (toIndex-fromIndex)/2;
      // toAddSortValue holds the key already stored at middleIndex, which is compared with the
      // incoming sortValue.
      toAddSortValue=((Double)sortList.get(middleIndex)).doubleValue();
      if(toAddSortValue<sortValue)
        {
        compare=1;
        }
      else
        {
        compare=-1;
        }
      if(fromIndex+1==toIndex && compare==-1)
        {
        objectList.insertElementAt(toAdd,middleIndex);
        sortList.insertElementAt(sortValue, middleIndex);
        return middleIndex;
        }
      else if(fromIndex==toIndex)
        {
        if(compare==1)
          middleIndex++;
        objectList.insertElementAt(toAdd,middleIndex);
        sortList.insertElementAt(sortValue, middleIndex);
        return middleIndex;
        }
      else if(compare==-1)
        toIndex=middleIndex-1;
      else
        fromIndex=middleIndex+1;
      }while(true);
    }

  /**
   * Same parallel insertion with int keys: sortList holds boxed Integers aligned with objectList
   * and kept ascending, and a tied key places the buyable before its equals.
   */
  public static int addSorted(Buyable toAdd,int sortValue,Vector<Buyable> objectList,Vector<Integer> sortList)
    {
    if(objectList.size()==0)
      {
      objectList.add(toAdd);
      // The key is stored in sortList at the same index as its buyable; the two lists stay aligned
      // only as long as both are changed together.
      sortList.add(new Integer(sortValue));
      return 0;
      }

    int fromIndex=0;
    int toIndex=objectList.size()-1;
    int middleIndex=0;

    int toAddSortValue=0;
    int compare=0;
    do
      {
      middleIndex=fromIndex + (toIndex-fromIndex)/2;
      toAddSortValue=((Integer)sortList.get(middleIndex)).intValue();
      if(toAddSortValue<sortValue)
        {
        compare=1;
        }
      else
        {
        compare=-1;
        }
      if(fromIndex+1==toIndex && compare==-1)
        {
        objectList.insertElementAt(toAdd,middleIndex);
        sortList.insertElementAt(new Integer(sortValue), middleIndex);
        return middleIndex;
        }
      else if(fromIndex==toIndex)
        {
        if(compare==1)
          middleIndex++;
        objectList.insertElementAt(toAdd,middleIndex);
        sortList.insertElementAt(new Integer(sortValue), middleIndex);
        return middleIndex;
        }
      else if(compare==-1)
        toIndex=middleIndex-1;
      else
        fromIndex=middleIndex+1;
      }while(true);
    }

  /**
   * Parallel insertion of effects keyed by a caller-supplied double held in sortList, ascending,
   * with both Vectors written at the returned index.
   */
  public static int addSorted(Effect toAdd,double sortValue,Vector<Effect> objectList,Vector<Double> sortList)
    {
    if(objectList.size()==0)
      {
      objectList.add(toAdd);
      sortList.add(new Double(sortValue));
      return 0;
      }

    int fromIndex=0;
    int toIndex=objectList.size()-1;
    int middleIndex=0;

    double toAddSortValue=0;
    int compare=0;
    do
      {
      middleIndex=fromIndex + (toIndex-fromIndex)/2;
      toAddSortValue=((Double)sortList.get(middleIndex)).doubleValue();
      if(toAddSortValue<sortValue)
        {
        compare=1;
        }
      else
        {
        compare=-1;
        }
      if(fromIndex+1==toIndex && compare==-1)
        {
        objectList.insertElementAt(toAdd,middleIndex);
        sortList.insertElementAt(new Double(sortValue), middleIndex);
        return middleIndex;
        }
      else if(fromIndex==toIndex)
        {
        if(compare==1)
          middleIndex++;
        objectList.insertElementAt(toAdd,middleIndex);
        sortList.insertElementAt(new Double(sortValue), middleIndex);
        return middleIndex;
        }
      else if(compare==-1)
        toIndex=middleIndex-1;
      else
        fromIndex=middleIndex+1;
      }while(true);
    }
  /**
   * Parallel insertion of Integer objects keyed by double values in sortList; the Integer itself
   * is never compared, only its paired key.
   */
  public static int addSorted(Integer toAdd,double sortValue, Vector <Integer>objectList,Vector <Double> sortList)
    {
    if(objectList.size()==0)
      {
      objectList.add(toAdd);
      sortList.add(new Double(sortValue));
      return 0;
      }

    int fromIndex=0;
    int toIndex=objectList.size()-1;
    int middleIndex=0;

    double toAddSortValue=0;
    int compare=0;
    do
      {
      middleIndex=fromIndex + (toIndex-fromIndex)/2;
      toAddSortValue=((Double)sortList.get(middleIndex)).doubleValue();
      if(toAddSortValue<sortValue)
        {
        compare=1;
        }
      else
        {
        compare=-1;
        }
      if(fromIndex+1==toIndex && compare==-1)
        {
        objectList.insertElementAt(toAdd,middleIndex);
        sortList.insertElementAt(new Double(sortValue), middleIndex);
        return middleIndex;
        }
      else if(fromIndex==toIndex)
        {
        if(compare==1)
          middleIndex++;
        objectList.insertElementAt(toAdd,middleIndex);
        sortList.insertElementAt(new Double(sortValue), middleIndex);
        return middleIndex;
        }
      else if(compare==-1)
        toIndex=middleIndex-1;
      else
        fromIndex=middleIndex+1;
      }while(true);
    }

  /**
   * Keeps a Vector of Integers ascending. A value equal to existing ones goes before them, so
   * duplicates are stored rather than skipped.
   */
  public static int addSorted(int toAdd,Vector<Integer> objectList)
    {
    if(objectList.size()==0)
      {
      objectList.add(new Integer(toAdd));
      return 0;
      }

    int fromIndex=0;
    int toIndex=objectList.size()-1;
    int middleIndex=0;

    int testPriority=0;
    int compare=0;
    do
      {
      middleIndex=fromIndex + (toIndex-fromIndex)/2;

      testPriority=((Integer)objectList.get(middleIndex)).intValue();

      if(testPriority<toAdd)
        compare=1;
      else
        compare=-1;

      if(fromIndex+1==toIndex && compare==-1)
        {
        objectList.insertElementAt(new Integer(toAdd),middleIndex);
        return middleIndex;
        }
      else if(fromIndex==toIndex)
        {
        if(compare==1)
          middleIndex++;

        objectList.insertElementAt(new Integer(toAdd),middleIndex);
        return middleIndex;
        }
      else if(compare==-1)
        toIndex=middleIndex-1;
      else
        fromIndex=middleIndex+1;

      }while(true);
    }

  public static int addSorted(UnitAI.UnitAction toAdd,Vector<UnitAI.UnitAction> list)
    {
    if(list.size()==0)
      {
      list.add(toAdd);
      return 0;
      }

    int fromIndex=0;
    int toIndex=list.size()-1;
    int middleIndex=0;
    // The new action's mFavor is read once up front, while each probed entry's favor is read
    // through a cast.
    double sortValue=toAdd.mFavor;
    double testPriority=0;
    int compare=0;
    do
      {
      middleIndex=fromIndex + (toIndex-fromIndex)/2;
      testPriority=((UnitAI.UnitAction)list.get(middleIndex)).mFavor;
      // Equal favor counts as not less, sending the search left, so the new action precedes
      // actions with the same favor.
      if(testPriority<sortValue)
        compare=1;
      else
        compare=-1;
      if(fromIndex+1==toIndex && compare==-1)
        {
        list.insertElementAt(toAdd,middleIndex);
        return middleIndex;
        }
      else if(fromIndex==toIndex)
        {
        if(compare==1)
          middleIndex++;
        list.insertElementAt(toAdd,middleIndex);
        return middleIndex;
        }
      else if(compare==-1)
        toIndex=middleIndex-1;
      else
        fromIndex=middleIndex+1;
      }while(true);
    }

  /**
   * Orders list by ascending hashCode() of each element, with indexesList carrying toAddIndex at
   * the same position; this is the order binarySearch expects. Distinct objects may share a hash
   * code, and a newcomer lands before the others that have its code.
   */
  public static int addSorted(MySerializable toAdd,int toAddIndex,Vector<MySerializable> list,Vector<Integer> indexesList)
    {
    if(list.size()==0)
      {
      list.add(toAdd);
      indexesList.add(new Integer(toAddIndex));
      return 0;
      }

    int fromIndex=0;
    int toIndex=list.size()-1;
    int middleIndex=0;

    // hashCode() is read once for toAdd and again for each probed element, so hash codes must not
    // change while elements sit in the list.
    int sortValue=toAdd.hashCode();
    int testPriority=0;
    int compare=0;
    do
      {
      middleIndex=fromIndex + (toIndex-fromIndex)/2;

      testPriority=list.get(middleIndex).hashCode();

      if(testPriority<sortValue)
        compare=1;
      else
        compare=-1;

      if(fromIndex+1==toIndex && compare==-1)
        {
        list.insertElementAt(toAdd,middleIndex);
        indexesList.insertElementAt(new Integer(toAddIndex),middleIndex);
        return middleIndex;
        }
      else if(fromIndex==toIndex)
        {
        if(compare==1)
          middleIndex++;

        list.insertElementAt(toAdd,middleIndex);
        indexesList.insertElementAt(new Integer(toAddIndex),middleIndex);
        return middleIndex;
        }
      else if(compare==-1)
        toIndex=middleIndex-1;
      else
        fromIndex=middleIndex+1;

      }while(true);
    }
  
  /**
   * Keeps three parallel Vectors ordered by ascending deathTime: the times, the units and their
   * lessThanStartingHP values, all inserted at one index. Only deathListTimesMs is searched, so
   * the other two must match its length or the rows drift apart.
   */
  public static int addSortedToDeathLists(Vector <Double> deathListTimesMs, Vector <BattleStatsUnit> deathListBSUnits, Vector <Double> deathListTotLessThanStart, double deathTime, BattleStatsUnit bsUnit, double lessThanStartingHP){
    if(deathListTimesMs.size()==0)
      {
        // On an empty Vector, inserting at 0 has the same effect as add.
        deathListTimesMs.insertElementAt(deathTime, 0);
        deathListBSUnits.insertElementAt(bsUnit, 0);
        deathListTotLessThanStart.insertElementAt(lessThanStartingHP, 0);
      return 0;
      }

    int fromIndex=0;
    int toIndex=deathListTimesMs.size()-1;
    int middleIndex=0; 
    double sortValue= deathTime; 
    double testPriority=0;
    int compare=0;
    do
      {
      middleIndex=fromIndex + (toIndex-fromIndex)/2;

      testPriority=deathListTimesMs.get(middleIndex);

      if(testPriority<sortValue)
        compare=1;
      else
        compare=-1;

      if(fromIndex+1==toIndex && compare==-1)
        {
        deathListTimesMs.insertElementAt(deathTime,middleIndex);
        deathListBSUnits.insertElementAt(bsUnit,middleIndex);
        deathListTotLessThanStart.insertElementAt(lessThanStartingHP,middleIndex);
        return middleIndex;
        }
      else if(fromIndex==toIndex)
        {
        if(compare==1)
          middleIndex++;

        deathListTimesMs.insertElementAt(deathTime,middleIndex);
        deathListBSUnits.insertElementAt(bsUnit,middleIndex);
        deathListTotLessThanStart.insertElementAt(lessThanStartingHP,middleIndex);
        return middleIndex;
        }
      else if(compare==-1)
        toIndex=middleIndex-1;
      else
        fromIndex=middleIndex+1;

      }while(true);
  }   
  
  /**
   * Keeps survivors ascending by softness, with survivorSoftnesses steering the search and
   * survivorsSorted receiving each unit at the matching index.
   */
  public static int addSortedToSurvivors(Vector <Double> survivorSoftnesses, Vector <BattleStatsUnit> survivorsSorted, double softness, BattleStatsUnit bsUnit){
    if(survivorSoftnesses.size()==0)
      {
        survivorSoftnesses.insertElementAt(softness, 0);
        survivorsSorted.insertElementAt(bsUnit, 0);
      return 0;
      }

    int fromIndex=0;
    int toIndex=survivorSoftnesses.size()-1;
    int middleIndex=0; 
    double sortValue= softness; 
    double testPriority=0;
    int compare=0;
    do
      {
      middleIndex=fromIndex + (toIndex-fromIndex)/2;

      // Unboxes the stored Double; a tie with softness sets -1, so the new survivor goes before
      // survivors of equal softness.
      testPriority=survivorSoftnesses.get(middleIndex);

      if(testPriority<sortValue)
        compare=1;
      else
        compare=-1;

      if(fromIndex+1==toIndex && compare==-1)
        {
        survivorSoftnesses.insertElementAt(softness,middleIndex);
        survivorsSorted.insertElementAt(bsUnit,middleIndex);
        return middleIndex;
        }
      else if(fromIndex==toIndex)
        {
        if(compare==1)
          middleIndex++;

        survivorSoftnesses.insertElementAt(softness,middleIndex);
        survivorsSorted.insertElementAt(bsUnit,middleIndex);
        return middleIndex;
        }
      else if(compare==-1)
        toIndex=middleIndex-1;
      else
        fromIndex=middleIndex+1;

      }while(true);
  }   

  /**
   * Inserts an ability use so the Vector stays ascending by mAbilityUseTime; a use with the same
   * time as existing ones goes before them.
   */
  public static int addSortedByAbilityUseTime(Vector <BattleStatsAbilityUse>bsAbilityUses,BattleStatsAbilityUse bsAbilityUse)
    {
    if(bsAbilityUses.size()==0)
      {
      bsAbilityUses.insertElementAt(bsAbilityUse,0);
      return 0;
      }

    int fromIndex=0;
    int toIndex=bsAbilityUses.size()-1;
    int middleIndex=0; 
    // The new use's time is read once, while existing entries are read fresh on each probe.
    double sortValue= bsAbilityUse.mAbilityUseTime; 
    double testPriority=0;
    int compare=0;
    do
      {
      middleIndex=fromIndex + (toIndex-fromIndex)/2;

      testPriority=bsAbilityUses.get(middleIndex).mAbilityUseTime;

      if(testPriority<sortValue)
        compare=1;
      else
        compare=-1;

      if(fromIndex+1==toIndex && compare==-1)
        {
        bsAbilityUses.insertElementAt(bsAbilityUse,middleIndex);
        return middleIndex;
        }
      else if(fromIndex==toIndex)
        {
        if(compare==1)
          middleIndex++;

        bsAbilityUses.insertElementAt(bsAbilityUse,middleIndex);
        return middleIndex;
        }
      else if(compare==-1)
        toIndex=middleIndex-1;
      else
        fromIndex=middleIndex+1;

      }while(true);
    }

 /**
  * Same time-ordered insertion as addSortedByAbilityUseTime, but keyed on mLastImpactTime, so a
  * list built here orders uses by when they last hit.
  */
 public static int addSortedByLastImpactTime(Vector <BattleStatsAbilityUse> bsAbilityUses, BattleStatsAbilityUse bsAbilityUse)
    {
      if(bsAbilityUses.size()==0)
        {
        bsAbilityUses.insertElementAt(bsAbilityUse,0);
        return 0;
        }

      int fromIndex=0;
      int toIndex=bsAbilityUses.size()-1;
      int middleIndex=0; 
      double sortValue= bsAbilityUse.mLastImpactTime; 
      double testPriority=0;
      int compare=0;
      do
        {
        middleIndex=fromIndex + (toIndex-fromIndex)/2;

        testPriority=bsAbilityUses.get(middleIndex).mLastImpactTime;

        if(testPriority<sortValue)
          compare=1;
        else
          compare=-1;

        if(fromIndex+1==toIndex && compare==-1)
          {
          bsAbilityUses.insertElementAt(bsAbilityUse,middleIndex);
          return middleIndex;
          }
        else if(fromIndex==toIndex)
          {
          if(compare==1)
            middleIndex++;

          bsAbilityUses.insertElementAt(bsAbilityUse,middleIndex);
          return middleIndex;
          }
        else if(compare==-1)
          toIndex=middleIndex-1;
        else
          fromIndex=middleIndex+1;

        }while(true);
    }

  /**
   * Finds the index of object itself (by ==, not equals) in a list kept in ascending hashCode
   * order, or returns -1 when it is absent or the list is empty. The binary search only locates
   * some entry with the same hash code; the scan below then checks every entry that shares it.
   */
  public static int binarySearch(MySerializable object, Vector<MySerializable> list)
    {
    if(list.size()==0)
      return -1;

    int fromIndex=0;
    int toIndex=list.size()-1;
    int middleIndex=0;

    // Hash codes are widened to double; every int converts exactly, so == on them compares the int
    // values.
    double sortValue=object.hashCode();
    double testPriority=0;

    int index=0;
    int compare=0;
    do
      {
      middleIndex=fromIndex + (toIndex-fromIndex)/2;
      testPriority=list.get(middleIndex).hashCode();

      if(testPriority == sortValue) //so if priority is same as object, there could be many with the same hash code, so look up AND down
        { //first look down
        // Example: hashes [3,5,5,5,9] with a match at middle 2 walk down to index 0, where 3 stops
        // the loop. index++ then lands on 1, the first 5, and the upward scan checks indexes 1 to
        // 3 and stops at the 9. The index>=0 guard ends the walk when a run starts at the list's
        // beginning.
        index=middleIndex;
        while(index>=0 && list.get(index).hashCode()==object.hashCode())
          index--;

        //now look up;
        index++;
        while(index<list.size() && list.get(index).hashCode()==object.hashCode())
          {
          // Identity comparison, so an equal but distinct object with the same hash code is passed
          // over.
          if(list.get(index) == object)
            return index;
          else
            index++;
          }
        // Every entry sharing the hash code was checked, so none of them is the object.
        return -1; //not found
        }
      else if(testPriority<sortValue)
        compare=1;
      else
        compare=-1;

      // With two candidates and the lower one above the target hash, no entry can share it: all
      // entries before fromIndex are lower, and the other candidate and everything after it are
      // higher still.
      if(fromIndex+1==toIndex && compare==-1)
        {
        return -1;
        }
      else if(fromIndex==toIndex)
        {
        if(compare==1)
          middleIndex++;

        // Reaching a single candidate without a hash match means no entry carries that hash code.
        return -1;
        }
      else if(compare==-1)
        toIndex=middleIndex-1;
      else
        fromIndex=middleIndex+1;

      }while(true);
    }

  }
