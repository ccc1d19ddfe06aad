/*
 * Holds an ability template that is built from a one-line text description, checked against the
 * rules for how its attributes may combine, and then used to create live Ability objects. The
 * constructor sets defaults. parse() then fills the numeric slots of mFloats, the flags, the
 * target type and a list of EffectT children, and afterwards passes element, stack and multiplier
 * settings down to those children. generateAbility() copies the template's values into a new
 * Ability, scaling some of them. The description, help-entry and targeting methods all read the
 * state that parse() left behind. serializeRead and serializeWrite save and restore the same
 * fields in one fixed order.
 */
import java.awt.Color;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

public class AbilityT extends GameModItem implements Serializable, MySerializable
{

	/**
	 * Values for mTargetType. kTargetAny is 0, which is also the default value of an int field, so
	 * an ability that names no targeting keyword targets anything.
	 */
	public final static int kTargetAny = 0; 
	public final static int kTargetEnemiesOnly = 1; 
	public final static int kTargetFriendsOnly = 2; 
	public final static int kTargetSelfOnly = 3;
	public final static int kTargetAllEnemies = 4;
	public final static int kTargetAllFriends = 5;
	public final static int kTargetAllUnits = 6;
	
	/**
	 * Number of fixed slots in mFloats, indexes 0 to 6. It equals kIndexResourceCostStart, so the
	 * per-resource costs follow straight after the fixed slots.
	 */
	public final static int kIndexCount = 7; 
	public final static int kIndexCooldownTime = 0; 
	public final static int kIndexTimeCost = 1; 
	public final static int kIndexSacrificeHP = 2; 
	public final static int kIndexUses = 3; 
	public final static int kIndexRange = 4; 
	public final static int kIndexRadius = 5; 
	public final static int kIndexChainRange = 6;
	/**
	 * Resource costs sit at 7 plus the resource's index. With three resource definitions, mFloats
	 * has length 10 and the third resource's cost is at index 9.
	 */
	public final static int kIndexResourceCostStart = 7; // keep this one at end
	
	public int mID;
	public String mName;
	public Color mCooldownColor, mCooldownColor2;
	public boolean mSacrificeLife;
	public boolean mEquippable;
	public boolean mCantBeMultiplied;
	/**
	 * Effects in the order they were parsed. Each EffectT keeps its position here in its own
	 * mInsideIndex.
	 */
	public Vector<EffectT> mEffectsT;
	public Vector<Integer> mElementIndexes;
	public Vector<Integer> mNotElementIndexes;
	/**
	 * -1 until a stack attribute names a stack type. parse() passes it down to every effect.
	 */
	public int mStackTypeIndex;
	public String mEquippedImageName;
	public float mValPart;
	public int mTargetType; // one of kTargetX types
	public boolean mNotSelf; //this means this ability doesn't directly hit its owner
	public boolean mThroughWalls;
	public boolean mConsumeCorpse; 
	
	public Animation mAnimation;
	public Animation mRadialAnimation;
	
	/**
	 * Point at the effect of type 10, 11 or 12 in mEffectsT when there is one, so the validation
	 * and targeting code can test for them without searching the list.
	 */
	public EffectT mTeleportEffectT;
	public EffectT mSummonEffectT;
	public EffectT mResurrectionEffectT;
	
	/**
	 * Set at the end of parse() from the polarity of the effects, and read by targetsEnemies() and
	 * targetsFriends(). At most one of the two is ever set by parse().
	 */
	public boolean mAllNegativeEffects;
	public boolean mAllPositiveEffects;
	public Color mColor;
	
	public BuyableT mInsideBuyableT;
	public MonsterType mInsideMonsterType;
	public int mInsideIndex;
	
	/**
	 * Per-faction override used by getTargetFaction(). A negative entry means no override, and the
	 * constructor sets both entries to -1.
	 */
	public int[] mTargetFaction;
	/**
	 * Indexed by faction 0 or 1. getValuerValue() prefers mInsideValuerValue over mValuerValue,
	 * and generateAbility() scales both.
	 */
	public double[][] mValuerValue;
	public double[][] mInsideValuerValue;
	public double[][] mElementUsage;
	
	public AbilityT()
	{
		mEffectsT = new Vector<EffectT>();
		mElementIndexes = new Vector<Integer>();
		mNotElementIndexes = new Vector<Integer>();
		mStackTypeIndex = -1;
		mValuerValue = new double[2][];
		mInsideValuerValue = new double[2][];
		mTargetFaction = new int[2];
		mTargetFaction[0] = -1;
		mTargetFaction[1] = -1;
		// The ID is taken only when a game mod is loaded. Otherwise mID stays 0, and serializeRead
		// later assigns mID from the stream anyway.
		if(Q.gm != null)
			mID = Q.gm.mAbilityTNextID++;
	}
	/**
	 * Returns false as soon as any attribute or any combination check fails, after reporting the
	 * problem through GameMod.parseError. The propagation steps after the try block run only on
	 * success. The description is an optional "Name - " prefix followed by comma-separated
	 * attributes. Each attribute is a keyword, optionally followed by its value, and anything that
	 * is not a known keyword is parsed as an effect.
	 */
	public boolean parse(String description)
	{
		// Sized for the fixed slots plus one cost slot per resource definition known at parse
		// time. Later loops over resource costs depend on this length.
		mFloats = new float[kIndexCount + Q.gm.mResourceDefs.size()];
		
		// Default time cost is exactly one round. The description and the help entries show a time
		// cost only when it differs from mRoundTime.
		mFloats[kIndexTimeCost] = (float)Q.gm.mRoundTime;
		
		boolean success = false;
		// Example: "Fireball - range 5, radius 2" gives the name "Fireball". A description with no
		// " - " has no name, and mName stays unset. Three or more parts are rejected.
		String[] parsedName = description.split(" - ");
		String info;
		if(parsedName.length == 2)
		{
			mName = parsedName[0];
			info = parsedName[1];
		}
		else
		{
			if(parsedName.length == 1)
			{
				info = parsedName[0];
			}
			else
			{
				GameMod.parseError("Ability may start with \"AbilityName - \" and must contain no other \" - \".");
				return false;
			}
		}
		
		String[] infoSplit = Main.parenthasesSplit(info, ",");
		String[] rangeSplit = null;
		// Kept outside the try so the NumberFormatException handler can report which text failed
		// to parse.
		String numberParse = null;
		
		try
		{
		
			for(int infoIndex = 0; infoIndex < infoSplit.length; infoIndex++)
			{
				String curInfo = infoSplit[infoIndex].trim();
				// The first token is the keyword, and rangeSplit's length tells keyword-only flags
				// (length 1) apart from keyword-plus-value attributes (length 2).
				rangeSplit = Main.parenthasesSplit(curInfo," ");
				
				String type = rangeSplit[0].trim();
				
				if(type.equals("cooldownTime"))
				{
					if(rangeSplit.length != 2)
					{
						GameMod.parseError("cooldownTime attribute must be like: cooldownTime amount.", description);
						return false;
					}
					numberParse = rangeSplit[1].trim();
					// The extra mRoundTime argument is passed only for the two time-based slots,
					// cooldownTime and timeCost.
					doNumberParse(numberParse, kIndexCooldownTime, false, Q.gm.mRoundTime);
				}
				else if(type.equals("timeCost"))
				{
					if(rangeSplit.length != 2)
					{
						GameMod.parseError("timeCost attribute must be like: timeCost amount.", description);
						return false;
					}
					numberParse = rangeSplit[1].trim();
					doNumberParse(numberParse, kIndexTimeCost, false, Q.gm.mRoundTime);
					// A zero time cost is rejected outright, even though the default is one round.
					if(mFloats[kIndexTimeCost] == 0.0f)
					{
						GameMod.parseError("timeCost attribute can't be 0.", description);
						return false;
					}
				}
				else if(type.equals("sacrificeHP"))
				{
					if(rangeSplit.length != 2)
					{
						GameMod.parseError("sacrificeHP attribute must be like: sacrificeHP amount.", description);
						return false;
					}
					numberParse = rangeSplit[1].trim();
					doNumberParse(numberParse, kIndexSacrificeHP, false);
				}
				else if(type.equals("uses"))
				{
					if(rangeSplit.length != 2)
					{
						GameMod.parseError("uses attribute must be like: uses amount.", description);
						return false;
					}
					numberParse = rangeSplit[1].trim();
					doNumberParse(numberParse, kIndexUses, true);
				}
				else if(type.equals("range"))
				{
					if(rangeSplit.length != 2)
					{
						GameMod.parseError("range attribute must be like: range amount.", description);
						return false;
					}
					numberParse = rangeSplit[1].trim();
					doNumberParse(numberParse, kIndexRange, false);
				}
				else if(type.equals("radius"))
				{
					if(rangeSplit.length != 2)
					{
						GameMod.parseError("radius attribute must be like: radius amount.", description);
						return false;
					}
					numberParse = rangeSplit[1].trim();
					doNumberParse(numberParse, kIndexRadius, false);
				}
				else if(type.equals("chainRange"))
				{
					if(rangeSplit.length != 2)
					{
						GameMod.parseError("chainRange attribute must be like: chainRange amount.", description);
						return false;
					}
					numberParse = rangeSplit[1].trim();
					doNumberParse(numberParse, kIndexChainRange, false);
				}
				else if(type.startsWith("consumeResource"))
				{
					String resName = Main.getInParenthases(curInfo);
					if((resName == null) || rangeSplit.length != 2)
					{
						GameMod.parseError("consumeResource attribute must be like: consumeResource(ResourceName) Amount.", description);
						return false;
					}
					int ri = Q.gm.getResourceIndex(resName);
					if(ri == -1)
					{
						GameMod.parseError("consumeResource attribute resource name not found in resource definitions.", description);
						return false;
					}
					numberParse = rangeSplit[1].trim();
					doNumberParse(numberParse, kIndexResourceCostStart + ri, false);
				}
				else if(type.equals("sacrificeLife"))
				{
					if(rangeSplit.length != 1)
					{
						GameMod.parseError("sacrificeLife attribute should be just: sacrificeLife.", description);
						return false;
					}
					mSacrificeLife = true;
				}
				else if(type.equals("equippable"))
				{
					if(rangeSplit.length != 1)
					{
						GameMod.parseError("equippable attribute should be just: equippable.", description);
						return false;
					}
					mEquippable = true;
				}
				else if(type.equals("mCantBeMultiplied"))
				{
					if(rangeSplit.length != 1)
					{
						GameMod.parseError("mCantBeMultiplied attribute should be just: mCantBeMultiplied.", description);
						return false;
					}
					mCantBeMultiplied = true;
				}
				else if(type.equals("equippedImage"))
				{
					if(rangeSplit.length != 2)
					{
						GameMod.parseError("equippedImage attribute must be like: equippedImage imageName.", description);
						return false;
					}
					mEquippedImageName = rangeSplit[1].trim();
					if(Q.mDraw.getEquippedImage(mEquippedImageName) == null)
					{
						GameMod.parseError("Failed to load image designated by equippedImage attribute.", description);
						return false;
					}
				}
				else if(type.equals("mValPart"))
				{
					if(rangeSplit.length != 2)
					{
						GameMod.parseError("mValPart attribute must be like: mValPart amount.", description);
						return false;
					}
					numberParse = rangeSplit[1].trim();
					// Parsed directly rather than through doNumberParse. A bad number still lands
					// in the NumberFormatException handler, but numberParse holds this text.
					mValPart = Float.parseFloat(numberParse);
				}
				else if(type.equals("consumeCorpse"))
				{
					if(rangeSplit.length != 1)
					{
						GameMod.parseError("consumeCorpse attribute should be just: consumeCorpse.", description);
						return false;
					}
					mConsumeCorpse = true;
				}
				else if(type.equals("notSelf"))
				{
					if(rangeSplit.length != 1)
					{
						GameMod.parseError("notSelf attribute should be just: notSelf.", description);
						return false;
					}
					mNotSelf = true;
				}
				else if(type.equals("throughWalls"))
				{
					if(rangeSplit.length != 1)
					{
						GameMod.parseError("throughWalls attribute should be just: throughWalls.", description);
						return false;
					}
					mThroughWalls = true;
				}
				else if(type.equals("enemiesOnly"))
				{
					if(rangeSplit.length != 1)
					{
						GameMod.parseError("enemiesOnly attribute should be just: enemiesOnly.", description);
						return false;
					}
					// Each targeting keyword first checks that the type is still kTargetAny, so a
					// description can name at most one of the six target keywords.
					if(mTargetType != kTargetAny)
					{
						GameMod.parseError("Can't have two target types defined for same ability.", description);
						return false;
					}
					mTargetType = kTargetEnemiesOnly;
				}
				else if(type.equals("friendsOnly"))
				{
					if(rangeSplit.length != 1)
					{
						GameMod.parseError("friendsOnly attribute should be just: friendsOnly.", description);
						return false;
					}
					if(mTargetType != kTargetAny)
					{
						GameMod.parseError("Can't have two target types defined for same ability.", description);
						return false;
					}
					mTargetType = kTargetFriendsOnly;
				}
				else if(type.equals("selfOnly"))
				{
					if(rangeSplit.length != 1)
					{
						GameMod.parseError("selfOnly attribute should be just: selfOnly.", description);
						return false;
					}
					if(mTargetType != kTargetAny)
					{
						GameMod.parseError("Can't have two target types defined for same ability.", description);
						return false;
					}
					mTargetType = kTargetSelfOnly;
				}
				else if(type.equals("allFriends"))
				{
					if(rangeSplit.length != 1)
					{
						GameMod.parseError("allFriends attribute should be just: allFriends.", description);
						return false;
					}
					if(mTargetType != kTargetAny)
					{
						GameMod.parseError("Can't have two target types defined for same ability.", description);
						return false;
					}
					mTargetType = kTargetAllFriends;
				}
				else if(type.equals("allEnemies"))
				{
					if(rangeSplit.length != 1)
					{
						GameMod.parseError("allEnemies attribute should be just: allEnemies.", description);
						return false;
					}
					if(mTargetType != kTargetAny)
					{
						GameMod.parseError("Can't have two target types defined for same ability.", description);
						return false;
					}
					mTargetType = kTargetAllEnemies;
				}
				else if(type.equals("allUnits"))
				{
					if(rangeSplit.length != 1)
					{
						GameMod.parseError("allUnits attribute should be just: allUnits.", description);
						return false;
					}
					if(mTargetType != kTargetAny)
					{
						GameMod.parseError("Can't have two target types defined for same ability.", description);
						return false;
					}
					mTargetType = kTargetAllUnits;
				}
				else if(type.equals("element"))
				{
					if(rangeSplit.length != 2)
					{
						GameMod.parseError("element attribute must be like: element elementName.", description);
						return false;
					}
					String elementString = rangeSplit[1].trim();
					if(!Q.gm.addElement(elementString, mElementIndexes))
					{
						GameMod.parseError("element attribute had element name not in list: "+elementString, description);
						return false;
					}
				}
				else if(type.equals("notElement"))
				{
					if(rangeSplit.length != 2)
					{
						GameMod.parseError("notElement attribute must be like: notElement elementName.");
						return false;
					}
					String elementString = rangeSplit[1].trim();
					if(!Q.gm.addElement(elementString, mNotElementIndexes))
					{
						GameMod.parseError("notElement attribute had element name not in list: "+elementString);
						return false;
					}
				}
				else if(type.equals("stack"))
				{
					if(rangeSplit.length != 2)
					{
						GameMod.parseError("stack attribute must be like: stack stackTypeName.", description);
						return false;
					}
					String stackTypeString = rangeSplit[1].trim();
					// The returned index is stored without a check here. Any failed lookup shows
					// up only in mStackTypeIndex.
					mStackTypeIndex = Q.gm.getStackTypeIndex(stackTypeString);
				}
				else if(type.equals("cooldownColor"))
				{
					// Everything after the keyword is the color text. It holds one or two colors
					// separated by "/", and the second fills mCooldownColor2.
					String numberString = curInfo.substring("cooldownColor ".length()).trim();
					String[] colorDesc = numberString.split("/");
					if((colorDesc.length != 2) && (colorDesc.length != 1))
					{
						GameMod.parseError("cooldownColor doesn't have the right number of colors (separated by /)."+
							"  Is: "+colorDesc.length+" and should be 1 or 2.", description);
						return false;
					}
					mCooldownColor = Animation.parseColor(colorDesc[0]);
					// Returns false without its own parseError. Any report of the bad color is
					// left to Animation.parseColor.
					if(mCooldownColor == null)
						return false;
					if(colorDesc.length == 2)
					{
						mCooldownColor2 = Animation.parseColor(colorDesc[1]);
						if(mCooldownColor2 == null)
							return false;
					}
				}
				else if(type.equals("anim"))
				{
					String numberString = curInfo.substring("anim ".length()).trim();
					mAnimation = Animation.parse(numberString);
					if(mAnimation == null)
						return false;
				}
				else if(type.equals("radialAnim"))
				{
					String numberString = curInfo.substring("radialAnim ".length()).trim();
					mRadialAnimation = Animation.parse(numberString);
					if(mRadialAnimation == null)
						return false;
				}
				else if(type.equals("halo"))
				{
					curInfo = curInfo.trim();
					// Unlike anim and radialAnim, the whole attribute text, keyword included, goes
					// to Animation.parse, and the result replaces mAnimation.
					mAnimation = Animation.parse(curInfo);
					if(mAnimation == null)
						return false;
				}
				else
				{
					// Any attribute that matches no keyword is taken as an effect. An explicit
					// effect(...) wrapper is removed first, so both forms parse the same text.
					String effectInfo = curInfo;
					if(effectInfo.startsWith("effect("))
					{
						effectInfo = Main.getInParenthases(effectInfo);
						if(effectInfo == null)
						{
							GameMod.parseError("Failed to parse attribute: " + curInfo, description);
							return false;
						}
					}
					EffectT newEffectT = new EffectT();
					newEffectT.mInsideAbilityT = this;
					// Set before the add, so it equals the index the effect will have in
					// mEffectsT.
					newEffectT.mInsideIndex = mEffectsT.size();
					success = newEffectT.parse(effectInfo);
					if(!success)
						return false;
					// effect types that aren't allowed inside an ability
					switch(newEffectT.mEffectType)
					{
					case 23:
					case 24:
					case 25:
					case 27:
						GameMod.parseError("Can't have effect of type: "+
							newEffectT.getLongDescription(false, false).mString
							+" in an ability.",description);
						return false;
					}
					// If two effects of the same kind appear, the later one replaces the earlier
					// in these fields. For summon and resurrection, the size check below then
					// rejects the description.
					if(newEffectT.mEffectType == 10)
					{
						mTeleportEffectT = newEffectT;
					}
					if(newEffectT.mEffectType == 11)
					{
						mSummonEffectT = newEffectT;
					}
					if(newEffectT.mEffectType == 12)
					{
						mResurrectionEffectT = newEffectT;
					}
					mEffectsT.add(newEffectT);
				}
			}
			// All combination checks run after the loop, so they apply no matter what order the
			// attributes appeared in.
			if((mFloats[kIndexChainRange] != 0.0f) && (mFloats[kIndexRadius] != 0.0f))
			{
				GameMod.parseError("Can't have both chainRange and radius set.", description);
				return false;
			}
			// Self-only and the three whole-group target types pick their targets without aiming.
			// Range, radius, chain range, summon and resurrection all need an aimed target, so
			// these cannot be combined with them.
			if(((mTargetType == kTargetAllFriends) || (mTargetType == kTargetAllEnemies) ||
				(mTargetType == kTargetSelfOnly) ||
				(mTargetType == kTargetAllUnits)) &&
				((mFloats[kIndexChainRange] != 0.0f) || (mFloats[kIndexRadius] != 0.0f) ||
				(mFloats[kIndexRange] != 0.0f) || (mSummonEffectT != null) ||
				(mResurrectionEffectT != null)))
			{
				GameMod.parseError("Can't have target be all friends or enemies or self only " +
					"along with chainRange, range, radius, summon, or resurrection.", description);
				return false;
			}
			if(((mFloats[kIndexRadius] == 0.0f) && (mRadialAnimation != null)) || 
				((mFloats[kIndexRadius] != 0.0f) && (mRadialAnimation == null)))			
			{
				GameMod.parseError("Must have both radial animation and radius or neither.", description);
				return false;
			}
			// Ranged abilities and those hitting whole groups must have a main animation. Radius
			// alone is covered by the radial animation check above.
			if(((mAnimation == null) && 
				((mFloats[kIndexRange] != 0.0f) || (mTargetType == kTargetAllFriends) || 
				(mTargetType == kTargetAllEnemies) || (mTargetType == kTargetAllUnits))))
			{
				GameMod.parseError("Must have an animation if the ability has range or "+
					"targets all friends, enemies, or units.", description);
				return false;
			}
			if((mEquippedImageName != null) && (!mEquippable))
			{
				GameMod.parseError("Can't have equippedImage without equippable.", description);
				return false;
			}
			
			// The summon or resurrection effect is itself in mEffectsT, so a size above 1 means
			// there is at least one other effect.
			if(((mSummonEffectT != null) || (mResurrectionEffectT != null)) && (mEffectsT.size() > 1))
			{
				GameMod.parseError("Can't have other effects with summon or resurrection.", description);
				return false;
			}
			
			if(((mSummonEffectT != null) || (mResurrectionEffectT != null)) && 
				((mFloats[kIndexChainRange] != 0.0f) || (mFloats[kIndexRadius] != 0.0f)))
			{
				GameMod.parseError("Can't have chain range or radius with summon or resurrection.", description);
				return false;
			}
			// Together with the previous check, this makes summon and resurrection single-target,
			// ranged abilities.
			if(((mSummonEffectT != null) || (mResurrectionEffectT != null)) && (mFloats[kIndexRange] == 0.0f))
			{
				GameMod.parseError("Must have range with summon or resurrection.", description);
				return false;
			}
			if(((mSummonEffectT != null) || (mResurrectionEffectT != null)) && (mTargetType == kTargetEnemiesOnly))
			{
				GameMod.parseError("Can't have target enemies only with summon or resurrection.", description);
				return false;
			}
			// Equippable abilities must be ranged, with no radius and none of the location-based
			// effects.
			if(mEquippable)
			{
				if((mSummonEffectT != null) || (mResurrectionEffectT != null) ||
					(mTeleportEffectT != null) || (mConsumeCorpse))
				{
					GameMod.parseError("Can't have equippable ability with teleport, summon, or resurrection effect, or that consumes corpse.", description);
					return false;
				}
				if(mFloats[kIndexRange] == 0.0f)
				{
					GameMod.parseError("Equippable ability must have range greater than 0.", description);
					return false;
				}
				if(mFloats[kIndexRadius] > 0.0f)
				{
					GameMod.parseError("Equippable ability can't have radius greater than 0.", description);
					return false;
				}
			}
			if((mConsumeCorpse) && ((mTargetType == kTargetAllFriends) || 
				(mTargetType == kTargetAllEnemies) || (mTargetType == kTargetAllUnits)))
			{
				GameMod.parseError("Can't have consume corpse with targets all friends, all enemies, all units," +
					" or self only.", description);
				return false;
			}
			
			if((mFloats[kIndexRange] == 0.0f) && (mFloats[kIndexChainRange] > 0.0f))
			{
				GameMod.parseError("Can't have chain range set without range greater than 0.", description);
				return false;
			}

			// Abilities that aim only at enemies or only at self are rejected with notSelf.
			if((mNotSelf) && ((mTargetType == kTargetEnemiesOnly) || (mTargetType == kTargetAllEnemies) ||
					(mTargetType == kTargetSelfOnly)))
			{
				GameMod.parseError("Can't have notSelf with enemiesOnly or allEnemies or selfOnly.", description);
				return false;
			}
		}
		catch(NumberFormatException exc)
		{
			GameMod.parseError("Failed to parse number value from: " + numberParse, description);
			return false;
		}
		
		// Propagation step. It runs only once every check has passed, so a rejected description
		// never pushes element, stack or multiplier settings into its effects.
		addToTotalElementIndexes(mElementIndexes);
		applyStackTypeRecurse(mStackTypeIndex);
		
		for(EffectT effectT : mEffectsT)
			mChangeables.addAll(effectT.mChangeables);
			
		if(mCantBeMultiplied)
			applyCantBeMultiplied();
			
		// Positive is tested first. An ability with no effects counts as all positive, because the
		// loop in allPositiveEffects() finds nothing to reject.
		if(allPositiveEffects())
			mAllPositiveEffects = true;
		else if(allNegativeEffects())
			mAllNegativeEffects = true;
		
		updateColor();
		
		return true;
	}

	/**
	 * Each of the four methods that follow applies its operation to every effect in mEffectsT and
	 * has no logic of its own.
	 */
	public void addToTotalElementIndexes(Vector<Integer> fromElementIndexes)
	{ // called recursively to surrounded effects
		for(EffectT effectT : mEffectsT)
			effectT.addToTotalElementIndexes(fromElementIndexes);
	}

	public void removeFromTotalElementIndexes(Vector<Integer> fromElementIndexes)
	{  // called recursively to surrounded effects
		for(EffectT effectT : mEffectsT)
			effectT.removeFromTotalElementIndexes(fromElementIndexes);
	}

	public void applyStackTypeRecurse(int stackTypeIndex)
	{
		for(EffectT effectT : mEffectsT)
			effectT.applyStackTypeRecurse(stackTypeIndex);
	}
	
	public void applyCantBeMultiplied()
	{
		for(EffectT effectT : mEffectsT)
			effectT.applyCantBeMultiplied();
	}

	public void updateEffectsSourceNameAndType()
	{
		for(EffectT effectT : mEffectsT)
			effectT.updateEffectsSourceNameAndType(mName, 4);
	}
	
	/**
	 * True if at least one effect has a non-zero mValPart. The template's own mValPart is not
	 * checked here.
	 */
	public boolean hasEffectWithValPart()
	{
		for(EffectT effectT : mEffectsT)
		{
			if(effectT.mValPart != 0)
				return true;
		}
		return false;
	}
	
	/**
	 * Compares the cooldown, measured in rounds, with the threshold, and only when there are
	 * balance changeables and the cooldown is positive. Example: mRoundTime 100 and cooldown 150
	 * give 1.5 rounds, which triggers a warning at a threshold of 2.
	 */
	public boolean hasCooldownTimeLessThan(float warningMinCooldownTime)
	{
		if(getChangeablesForBalance().size() <= 0)
			return false;
		
		if((mFloats[kIndexCooldownTime] > 0) &&
			(((mFloats[kIndexCooldownTime]) / Q.gm.mRoundTime) < warningMinCooldownTime))
				return true;
		return false;
	}
	
	/**
	 * Only positive costs count, so a resource the ability does not consume never triggers the
	 * warning.
	 */
	public boolean hasResourceCostLessThan(float warningMinResourceCost)
	{
		for(int ri = 0; ri < Q.gm.mResourceDefs.size(); ri++)
		{
			if((mFloats[kIndexResourceCostStart + ri] > 0) &&
				(mFloats[kIndexResourceCostStart + ri] < warningMinResourceCost))
					return true;
		}
		return false;
	}
	
	/**
	 * Builds a live Ability for one faction. mFloats is copied with arraycopy, so changes made to
	 * the instance's slots do not reach the template. Each effect is generated with the same
	 * multiplier and linked back with its position.
	 */
	public Ability generateAbility(float difficultyAndHeroCountMult, int faction)
	{
		Ability ability = new Ability(); 
		ability.mAbilityTemplate = this;
		ability.mFaction = faction;
		ability.mFloats = new float[mFloats.length];
		System.arraycopy(mFloats, 0, ability.mFloats, 0, mFloats.length);

		for(EffectT effectT : mEffectsT)
		{
			Effect adjustedEffect = effectT.generateEffect(difficultyAndHeroCountMult, faction);
			adjustedEffect.mInsideAbility = ability;
			adjustedEffect.mInsideIndex = ability.mEffects.size();
			ability.mEffects.add(adjustedEffect);
			if(adjustedEffect.mEffectTemplate.mEffectType == 10)
				ability.mTeleportEffect = adjustedEffect;
			if(adjustedEffect.mEffectTemplate.mEffectType == 11)
				ability.mSummonEffect = adjustedEffect;
			if(adjustedEffect.mEffectTemplate.mEffectType == 12)
				ability.mResurrectionEffect = adjustedEffect;
		}
		
		// Valuer arrays are replaced by versions scaled by the multiplier, through
		// V.applyMultToValue. A faction with no array gets no assignment.
		if(mValuerValue != null)
		{
			for(int i = 0; i < 2; i++)
			{
				if(mValuerValue[i] != null)
				{
					ability.mValuerValue[i] = V.applyMultToValue(mValuerValue[i], 
						difficultyAndHeroCountMult, false);
				}
			}
		}
		
		if(mInsideValuerValue != null)
		{
			for(int i = 0; i < 2; i++)
			{
				if(mInsideValuerValue[i] != null)
				{
					ability.mInsideValuerValue[i] = V.applyMultToValue(mInsideValuerValue[i], difficultyAndHeroCountMult, false);
				}
			}
		}
		
		// Only teleport abilities have their range scaled. For example, range 4 with a multiplier
		// of 1.5 becomes 6.
		if(mTeleportEffectT != null)
			ability.mFloats[kIndexRange] *= difficultyAndHeroCountMult;
		
		return ability;		
	}
	
	/**
	 * Returns the inside array for the faction if there is one, otherwise the template's own
	 * array, otherwise null.
	 */
	public double[] getValuerValue(int friendFaction)
	{
		if(mInsideValuerValue[friendFaction] != null)
			return mInsideValuerValue[friendFaction];
		else if(mValuerValue[friendFaction] != null)
			return mValuerValue[friendFaction];
		else
			return null;
	}
	
	/**
	 * Divides the product of two of the unit's valuer entries by entry 6 of this ability's valuer
	 * array and caps the result at 1. Example: 2 × 0.5 / 2 = 0.5. A zero divisor returns 0 instead
	 * of dividing.
	 */
	public double getActionPortion(Unit owningUnit)
	{
		if(getValuerValue(owningUnit.mPermFaction)[6] == 0.0)
			return 0.0;
		double retValue = ((owningUnit.mValuerValue[14] * 
			      owningUnit.mValuerValue[3]) / 
				  getValuerValue(owningUnit.mPermFaction)[6]);
		if(retValue > 1.0)
			retValue = 1.0;
		return retValue;
	}
	
	
	public boolean needsTarget()
	{
		return ((mTargetType == kTargetAny) || (mTargetType == kTargetFriendsOnly) || (mTargetType == kTargetEnemiesOnly));		
	}
	
	/**
	 * True only for aimed target types that have no range but do have a radius or a chain range.
	 */
	public boolean isSurround()
	{
		return (((mTargetType == kTargetAny) || (mTargetType == kTargetFriendsOnly) || 
			(mTargetType == kTargetEnemiesOnly)) && (mFloats[kIndexRange] == 0.0f) &&
			((mFloats[kIndexRadius] > 0.0f) || (mFloats[kIndexChainRange] > 0.0f)));
	}
	
	public boolean needsLocTarget()
	{
		// A radius makes the target a location only for non-equippable abilities. Summon,
		// resurrection and consuming a corpse always need a location.
		return ((needsTarget()) && ((mFloats[kIndexRadius] > 0.0f && !mEquippable) || (mSummonEffectT != null) || 
				(mResurrectionEffectT != null) || (mConsumeCorpse)));
	}
	
	public boolean targetsEnemies()
	{
		// When consuming a corpse, the target side depends only on the effects' polarity, not on
		// mTargetType.
		if(mConsumeCorpse)
		{
			return mAllNegativeEffects;
		}
		else
		{
			switch(mTargetType)
			{
			// Unrestricted abilities count as hostile only when every effect is negative.
			case kTargetAny:
				if(mAllNegativeEffects)
					return true;
				else
					return false; 
			case kTargetEnemiesOnly:
				return true;
			case kTargetFriendsOnly:
				return false;
			case kTargetSelfOnly:
				return false;
			case kTargetAllEnemies:
				return true;
			case kTargetAllFriends:
				return false;
			// Abilities that hit every unit count as targeting neither side, in both
			// targetsEnemies() and targetsFriends().
			case kTargetAllUnits:
				return false; 
			default:
				return false;
			}
		}
	}
	
	public boolean targetsFriends()
	{
		if(mConsumeCorpse)
		{
			return mAllPositiveEffects;
		}
		else
		{
			
			switch(mTargetType)
			{
			case kTargetAny:
				if(mAllPositiveEffects)
					return true;
				else
					return false; 
			case kTargetEnemiesOnly:
				return false;
			case kTargetFriendsOnly:
				return true;
			case kTargetSelfOnly:
				return true;
			case kTargetAllEnemies:
				return false;
			case kTargetAllFriends:
				return true;
			case kTargetAllUnits:
				return false; 
			default:
				return false;
			}
		}
	}
	
	/**
	 * An override of zero or more always wins. Otherwise factions 0 and 1 are mirrored: with no
	 * override and friendFaction 0, an ability that does not target friends returns 1. This
	 * includes kTargetAllUnits and kTargetAny with mixed effects.
	 */
	public int getTargetFaction(int friendFaction)
	{
		if(mTargetFaction[friendFaction] >= 0)
		       return mTargetFaction[friendFaction];
		if(targetsFriends())
			return friendFaction;
		return 1 - friendFaction;
	}
	
	public String getName()
	{
		return mName;
	}
	
	public ColoredString getLongDescription()
	{
		return getLongDescription(null, true, false);
	}

	public ColoredString getLongDescription(boolean includeName, boolean insideMonsterType)
	{
		return getLongDescription(null, includeName, insideMonsterType);
	}
	
	/**
	 * With a null ability, the text is built from the template's values and EffectTs. With a live
	 * ability, it shows remaining cooldown and uses and each effect as adjusted for its holder.
	 * Parts are collected in toAdd and joined with ", " at the end.
	 */
	public ColoredString getLongDescription(Ability ability, boolean includeName, boolean insideMonsterType)
	{
		int i;
		ColoredString desc = new ColoredString();
		
		if(includeName)
		{
			if(insideMonsterType)
				desc.add(getName());
			else
				desc.add(getName(), Color.CYAN);
			desc.add(" - ");
		}		

		Vector<ColoredString> toAdd = new Vector<ColoredString>();		
		
		if(mFloats[kIndexCooldownTime] > 0)
		{
			// A cooldown end time above zero is taken to mean the ability is cooling down, so the
			// time left is shown. Otherwise the full cooldown is converted to seconds through
			// mOneSecond.
			if((ability != null) && (ability.mCooldownEndTime > 0))
				toAdd.add(new ColoredString("Cooldown "+
					Battle.getTimeLeftString(mFloats[kIndexCooldownTime], ability.mCooldownEndTime)+" Secs"));
			else
				toAdd.add(new ColoredString("Cooldown "+Q.twoSigDigits(mFloats[kIndexCooldownTime] / Q.gm.mOneSecond)+ " Secs"));
		}
		if(mFloats[kIndexUses] > 0)
		{
			// Shows remaining/total only when some uses are spent and the remaining count is not
			// the -1 marker. For example, 2 of 5 remaining shows "Uses 2/5".
			if((ability != null) && (ability.mUsesRemaining < (int)mFloats[kIndexUses]) && (ability.mUsesRemaining != -1))
				toAdd.add(new ColoredString("Uses "+ability.mUsesRemaining+"/"+(int)mFloats[kIndexUses]));
			else
				toAdd.add(new ColoredString("Uses "+(int)mFloats[kIndexUses]));
		}
		// mFloats.length minus the fixed slots equals the number of resource definitions at parse
		// time, so i maps straight to mResourceDefs.
		for(i=0; i<mFloats.length - kIndexResourceCostStart; i++)
		{
			if(mFloats[kIndexResourceCostStart + i] != 0)
			{
				String name = Q.gm.mResourceDefs.get(i).mName;
				toAdd.add(new ColoredString(name + " " + Q.toHundredths(mFloats[kIndexResourceCostStart + i])));
			}
		}
		if(mConsumeCorpse)
		{
			toAdd.add(new ColoredString("Consumes A Corpse"));
		}				
		if(mFloats[kIndexTimeCost] != Q.gm.mRoundTime)
		{
			// Shown in rounds. A time cost of 50 with a round time of 100 prints "Time Cost 0.5
			// Rounds".
			toAdd.add(new ColoredString("Time Cost "+Q.toHundredths(mFloats[kIndexTimeCost]/Q.gm.mRoundTime)+" Rounds"));
		}
		if(mFloats[kIndexSacrificeHP] > 0) 
		{
			toAdd.add(new ColoredString("Sacrifice HP "+Q.toHundredths(mFloats[kIndexSacrificeHP])));
		}
		if(mSacrificeLife)
		{
			toAdd.add(new ColoredString("Used On Caster's Death"));
		}
		if(mCantBeMultiplied)
		{
			toAdd.add(new ColoredString("Can't Be Multiplied"));
		}				

		if(mFloats[kIndexRange] > 0)
		{
			toAdd.add(new ColoredString("Range "+Q.toHundredths(mFloats[kIndexRange])));
		}
		if(mFloats[kIndexRadius] > 0)
		{
			toAdd.add(new ColoredString("Radius "+Q.toHundredths(mFloats[kIndexRadius])));
		}
		if(mFloats[kIndexChainRange] > 0)
		{
			toAdd.add(new ColoredString("Chains To Range "+Q.toHundredths(mFloats[kIndexChainRange])));
		}
		switch(mTargetType)
		{
		case kTargetEnemiesOnly:
			toAdd.add(new ColoredString("Only Hits Enemies"));
			break;
		case kTargetFriendsOnly:
			toAdd.add(new ColoredString("Only Hits Allies"));
			break;
		case kTargetSelfOnly:
			toAdd.add(new ColoredString("Only Hits Self"));
			break;
		case kTargetAllEnemies:
			toAdd.add(new ColoredString("All Enemies"));
			break;
		case kTargetAllFriends:
			toAdd.add(new ColoredString("All Allies"));
			break;
		case kTargetAllUnits:
			toAdd.add(new ColoredString("All Characters"));
			break;
		}				
		if(mNotSelf)
		{
			toAdd.add(new ColoredString("Doesn't Hit Self"));
		}
		
		if(mThroughWalls)
		{
			toAdd.add(new ColoredString("Passes Through Walls"));
		}
		
		if(ability != null)
		{
			HeroInTown insideHero = ability.mInsideHero;
			// An ability held through a buyable falls back to that buyable's hero, so equipment
			// still gets a hero-based multiplier.
			if((insideHero == null) && (ability.mInsideBuyable != null) && (ability.mInsideBuyable.mInsideHero != null))
				insideHero = ability.mInsideBuyable.mInsideHero;
			
			for(Effect effect : ability.mEffects)
			{
				if(effect.noLongDescription())
					continue;
					
				float effectGivenMult = 1.0f;
				// A unit holding the ability takes precedence over a hero. Without either, effects
				// are described unscaled.
				if(ability.mInsideUnit != null)
					effectGivenMult = Effect.getEffectAdjustAndResMult(ability.mInsideUnit, null, effect, false);
				else if(insideHero != null)
					effectGivenMult = Effect.getEffectAdjustMult(insideHero, effect);
				// Multipliers within rounding error of 1 are snapped to exactly 1, so the effect
				// text is not shown as adjusted.
				if(Q.closeToZero(effectGivenMult - 1.0f))
					effectGivenMult = 1.0f;
				
				toAdd.add(effect.getLongDescription(false, insideMonsterType, effectGivenMult));				
				
			}
		}
		else
		{
			for(EffectT effectT : mEffectsT)
			{
				if(effectT.noLongDescription())
					continue;
					
				toAdd.add(effectT.getLongDescription(false, insideMonsterType));				
			}
		}
		
		String elementsString = Q.gm.elementsDescription(mElementIndexes, mNotElementIndexes);
		if(elementsString.length() > 0)
		{
			toAdd.add(new ColoredString(elementsString));
		}
		if((ability != null) && (ability.mPauseWhenReady))
		{
			toAdd.add(new ColoredString("Will Pause When Ready", Main.brightenColor(Color.GRAY)));
		}
		
		for(i = 0; i < toAdd.size(); i++)
		{
			ColoredString curString = toAdd.get(i);
			if(i > 0)
			{
				desc.add(", ");
			}
			desc.add(curString);
		}
		return desc;
	}
	
	/**
	 * Adds help-text entries under the same conditions that getLongDescription uses to print each
	 * part, then lets every effect add its own.
	 */
	public void addDictionaryEntriesToList(Vector<Integer> entryList)
	{
		if(mEquippable && Q.gm.mShowEquippableHelpText)
			HelpText.addEntry(21, entryList);

		if(mFloats[kIndexCooldownTime] > 0)
		{
			HelpText.addEntry(9, entryList);
		}
		
		if(mFloats[kIndexUses] > 0)
		{
			HelpText.addEntry(70, entryList);
		}
		for(int i = 0; i < mFloats.length - kIndexResourceCostStart; i++)
		{
			if(mFloats[kIndexResourceCostStart + i] != 0)
			{
				HelpText.addEntry(45, entryList);
				// One resource-cost entry is enough, however many resources the ability consumes.
				break;
			}
		}
		if(mConsumeCorpse)
		{
			HelpText.addEntry(7, entryList);
		}				
		if(mFloats[kIndexTimeCost] != Q.gm.mRoundTime)
		{
			HelpText.addEntry(68, entryList);
		}
		if(mFloats[kIndexSacrificeHP] > 0) 
		{
			HelpText.addEntry(59, entryList);
		}
		if(mSacrificeLife)
		{
			HelpText.addEntry(60, entryList);
		}
		if(mCantBeMultiplied)
		{
			HelpText.addEntry(5, entryList);
		}				

		if(mFloats[kIndexRange] > 0)
		{
			HelpText.addEntry(54, entryList);
		}
		if(mFloats[kIndexRadius] > 0)
		{
			HelpText.addEntry(53, entryList);
		}
		if(mFloats[kIndexChainRange] > 0)
		{
			HelpText.addEntry(6, entryList);
		}
		switch(mTargetType)
		{
		case kTargetEnemiesOnly:
			HelpText.addEntry(47, entryList);
			break;
		case kTargetFriendsOnly:
			HelpText.addEntry(46, entryList);
			break;
		case kTargetSelfOnly:
			HelpText.addEntry(48, entryList);
			break;
		case kTargetAllEnemies:
			HelpText.addEntry(2, entryList);
			break;
		case kTargetAllFriends:
			HelpText.addEntry(0, entryList);
			break;
		case kTargetAllUnits:
			HelpText.addEntry(1, entryList);
			break;
		}				
		if(mNotSelf)
		{
			HelpText.addEntry(16, entryList);
		}
		
		if(mThroughWalls)
		{
			HelpText.addEntry(49, entryList);
		}
		
		String elementsString = Q.gm.elementsDescription(mElementIndexes, mNotElementIndexes);
		if(elementsString.length() > 0)
		{
			HelpText.addEntry(69, entryList);
		}
		
		for(EffectT effectT : mEffectsT)
		{
			effectT.addDictionaryEntriesToList(entryList);
		}
	}
	
	public boolean allPositiveEffects()
	{
		for(EffectT effectT : mEffectsT)
		{
			if(!effectT.isPositiveEffect())
				return false;
		}
		return true;
		
	}
	
	public boolean allNegativeEffects()
	{
		for(EffectT effectT : mEffectsT)
		{
			if(!effectT.isNegativeEffect())
				return false;
		}
		return true;
		
	}
	
	/**
	 * Also true for an ability with no effects, since the loop finds nothing to reject.
	 */
	public boolean onlySummoning()
	{
		for(EffectT effectT : mEffectsT)
		{
			if(effectT.mEffectType != 11)
				return false;
		}
		return true;		
	}

	public boolean usesResources()
	{
		for(int i = 0; i < Q.gm.mResourceDefs.size(); i++)
		{
			if(mFloats[kIndexResourceCostStart + i] > 0)
				return true;
		}
		return false;
	}
	
	/**
	 * Equippable abilities are treated as never hitting their owner, whether or not notSelf was
	 * given.
	 */
	public boolean cantHitSelf()
	{
		if((!mNotSelf) && (!mEquippable))
			return false;
		return true;
	}
	
	/**
	 * Uses the main animation's color first, then the radial animation's. Otherwise it uses the
	 * color of the last effect animation that has one, since later effects overwrite mColor in the
	 * loop. Blue is the fallback.
	 */
	public void updateColor()
	{
		mColor = null;
		if((mAnimation != null) && (mAnimation.mColor != null))
			mColor = mAnimation.mColor;
		else if((mRadialAnimation != null) && (mRadialAnimation.mColor != null))
			mColor = mRadialAnimation.mColor;
		else
		{
			for(EffectT effectT : mEffectsT)
			{
				if(effectT.mAnimation != null)
				{
					if(effectT.mAnimation.mColor != null)
						mColor = effectT.mAnimation.mColor;
				}
			}
		}
		if(mColor == null)
			mColor = Color.BLUE;
		// Color.DARK_GRAY is (64, 64, 64), so a color below it in all three channels is lifted by
		// 64 each, for example (10, 20, 30) becomes (74, 84, 94). Channels under 64 end at most at
		// 127, so the new Color stays in range.
		if((mColor.getRed() < Color.DARK_GRAY.getRed()) && 
			(mColor.getGreen() < Color.DARK_GRAY.getGreen()) &&
			(mColor.getBlue() < Color.DARK_GRAY.getBlue()))
		{
			mColor = new Color(
				mColor.getRed() + Color.DARK_GRAY.getRed(),
				mColor.getGreen() + Color.DARK_GRAY.getGreen(),
				mColor.getBlue() + Color.DARK_GRAY.getBlue());
		}
		// Catches pure blues, including the blue fallback (0, 0, 255), which is not below
		// DARK_GRAY in every channel and so skips the lift above.
		if((mColor.getRed() == 0) && (mColor.getGreen() == 0))// dont make it too blue
			mColor = Main.brightenColor(mColor);
	}

	@Override
	public float floatAdjustedForTextOutput(int floatIndex)
	{
		float amount = mFloats[floatIndex];
	
		// Time slots are reported in rounds rather than raw time units. All other slots are
		// returned unchanged.
		switch(floatIndex)
		{
		case kIndexCooldownTime:
		case kIndexTimeCost:
			amount = (float) (amount / Q.gm.mRoundTime);
			break;
		}

		return amount;
	}

	@Override
	public void serializeRead(DataInput in, MySerializer serializer) throws IOException
	{
		super.serializeRead(in, serializer);
		mID = in.readInt();
		mName = MySerializer.readString(in);
		mCooldownColor = MySerializer.readColor(in);
		mCooldownColor2 = MySerializer.readColor(in);
		mSacrificeLife = MySerializer.readBoolean(in);
		mEquippable = MySerializer.readBoolean(in);
		mCantBeMultiplied = MySerializer.readBoolean(in);
		mEffectsT = serializer.readObjectList(in, new EffectT());
		mElementIndexes = MySerializer.readIntegerList(in);
		mNotElementIndexes = MySerializer.readIntegerList(in);
		mStackTypeIndex = in.readInt();
		mEquippedImageName = MySerializer.readString(in);
		mValPart = in.readFloat();
		mTargetType = in.readInt();
		mTargetFaction = MySerializer.readIntArray(in);
		mNotSelf = MySerializer.readBoolean(in);
		mThroughWalls = MySerializer.readBoolean(in);
		mConsumeCorpse = MySerializer.readBoolean(in);
		// Object references are restored through the serializer's pointer table, so shared objects
		// such as an effect that is also in mEffectsT are not duplicated.
		mAnimation = (Animation)serializer.readObjectPointer(in);
		mRadialAnimation = (Animation)serializer.readObjectPointer(in);
		mTeleportEffectT = (EffectT)serializer.readObjectPointer(in);
		mSummonEffectT = (EffectT)serializer.readObjectPointer(in);
		mResurrectionEffectT = (EffectT)serializer.readObjectPointer(in);
		mAllNegativeEffects = MySerializer.readBoolean(in);
		mAllPositiveEffects = MySerializer.readBoolean(in);
		mColor = MySerializer.readColor(in);
		mInsideBuyableT = (BuyableT)serializer.readObjectPointer(in);
		mInsideMonsterType = (MonsterType)serializer.readObjectPointer(in);
		mInsideIndex = in.readInt();
		mValuerValue = MySerializer.read2DDoubleArray(in);
		mInsideValuerValue = MySerializer.read2DDoubleArray(in);
		mElementUsage = MySerializer.read2DDoubleArray(in);
	}
	
	@Override
	public void serializeWrite(DataOutput out, MySerializer serializer) throws IOException
	{
		// The write order here defines the stream layout that serializeRead expects field by
		// field.
		super.serializeWrite(out, serializer);
		out.writeInt(mID);
		MySerializer.writeString(out, mName);
		MySerializer.writeColor(out, mCooldownColor);
		MySerializer.writeColor(out, mCooldownColor2);
		MySerializer.writeBoolean(out, mSacrificeLife);
		MySerializer.writeBoolean(out, mEquippable);
		MySerializer.writeBoolean(out, mCantBeMultiplied);
		serializer.writeObjectList(out, mEffectsT);
		MySerializer.writeIntegerList(out, mElementIndexes);
		MySerializer.writeIntegerList(out, mNotElementIndexes);
		out.writeInt(mStackTypeIndex);
		MySerializer.writeString(out, mEquippedImageName);
		out.writeFloat(mValPart);
		out.writeInt(mTargetType);
		MySerializer.writeIntArray(out, mTargetFaction);
		MySerializer.writeBoolean(out, mNotSelf);
		MySerializer.writeBoolean(out, mThroughWalls);
		MySerializer.writeBoolean(out, mConsumeCorpse);
		serializer.writeObjectPointer(out, mAnimation);
		serializer.writeObjectPointer(out, mRadialAnimation);
		serializer.writeObjectPointer(out, mTeleportEffectT);
		serializer.writeObjectPointer(out, mSummonEffectT);
		serializer.writeObjectPointer(out, mResurrectionEffectT);
		MySerializer.writeBoolean(out, mAllNegativeEffects);
		MySerializer.writeBoolean(out, mAllPositiveEffects);
		MySerializer.writeColor(out, mColor);
		serializer.writeObjectPointer(out, mInsideBuyableT);
		serializer.writeObjectPointer(out, mInsideMonsterType);
		out.writeInt(mInsideIndex);
		MySerializer.write2DDoubleArray(out, mValuerValue);
		MySerializer.write2DDoubleArray(out, mInsideValuerValue);
		MySerializer.write2DDoubleArray(out, mElementUsage);
	}
}
