/*
 * Defines an effect template. parse turns a comma-separated attribute text into an effect type, a
 * set of mode flags and an amount/time pair in mFloats. It can also nest a sub-effect (for the
 * ifDamage, ifKill/ifDie and ifPartyKill triggers) and a pretend effect. generateEffect copies
 * those values into a runtime Effect, scales the amount or the time by a difficulty and hero-count
 * multiplier, and recurses into the sub and pretend templates. The remaining methods read the same
 * flags to build coloured descriptions and help entries, to classify effects, to sort and drop
 * templates that do not stack, and to write and read every field. Parsing depends on the shared
 * game model Q.gm for resources, elements, stack types and round time, and summon targets are
 * resolved in a later pass.
 */
import java.awt.Color;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

/**
 * Template data only: fields are public and are set by parse or by callers. Per-battle state such
 * as shield HP left, HP so far and end time is read from the Effect passed into the description
 * methods.
 */
public class EffectT extends GameModItem implements Serializable, MySerializable
{

	/**
	 * Type codes stored in mEffectType. effectTCompare sorts by these numbers first, so
	 * renumbering them changes sort order and which duplicate survives in
	 * removeEffectsTThatDontStack. The value 26 is not assigned.
	 */
	public static final int kEffectDamage				=  0;
	public static final int kEffectRegen				=  1;
	public static final int kEffectPoison				=  2;
	public static final int kEffectDrain				=  3;
	public static final int kEffectResourceAdd			=  4;
	public static final int kEffectResourceRegen		=  5;	
	public static final int kEffectShield				=  6;	
	public static final int kEffectStun					=  7;
	public static final int kEffectEntangle				=  8;
	public static final int kEffectEnemyControl			=  9;
	public static final int kEffectTeleport				= 10;	
	public static final int kEffectSummon				= 11;	
	public static final int kEffectResurrection			= 12;	

	/**
	 * kEffectMoveSpeedPre, kEffectHPOrResource, kEffectStartsInRange and kEffectFloating are the
	 * four types that getEffectsTBetweenCombat selects and removeEffectsTBetweenCombat filters
	 * out. Of those four, applyEffectBetweenCombat writes three into a MonsterType: HP or
	 * resource, move speed pre and floating.
	 */
	public static final int kEffectSpeed				= 13;
	public static final int kEffectQuickness			= 14;
	public static final int kEffectMoveSpeed			= 15;
	public static final int kEffectDamageAdjust			= 16;
	public static final int kEffectEffectAdjust			= 17;
	public static final int kEffectIfDamageMultiply		= 18;
	public static final int kEffectIfDamage				= 19;
	public static final int kEffectIfDeath				= 20;
	public static final int kEffectIfPartyKill			= 21;
	public static final int kEffectImmuneToControl		= 22;
	public static final int kEffectHPOrResource			= 23;
	public static final int kEffectMoveSpeedPre			= 24;	
	public static final int kEffectStartsInRange		= 25;	
	public static final int kEffectFloating				= 27;	
	
	/**
	 * Layout of mFloats, which parse allocates with kIndexCount slots. kIndexAmount holds the
	 * amount. kIndexTime holds the duration: it is parsed with Q.gm.mRoundTime as the extra factor
	 * and is shown in seconds by dividing by Q.gm.mOneSecond. A time of 0 means the effect has no
	 * duration.
	 */
	public static final int kIndexCount					= 2;
	public static final int kIndexAmount				= 0;
	public static final int kIndexTime					= 1;

	/**
	 * Values for mSourceType, set through updateEffectsSourceNameAndType. Nothing in this class
	 * branches on them.
	 */
	public static final int kSourceTypeHeroArmor		= 1;
	public static final int kSourceTypeBuyable			= 2;
	public static final int kSourceTypeMonsterType		= 3;
	public static final int kSourceTypeAbility			= 4;

	/**
	 * Taken from the game model's running counter in the constructor. It stays 0 when Q.gm is
	 * null.
	 */
	public int mID;
	
	public int mEffectType;
	/**
	 * With the addOne flag that applyEffectBetweenCombat passes, applyAdjust treats mult and div
	 * amounts as offsets from 1: mult 0.5 scales by 1.5 and div 1 halves. The descriptions print
	 * amount + 1 for div for the same reason.
	 */
	public int mAddOrMultOrDivOrSet;		// 0 add, 1 mult, 2 div, 3 set
	public int mGivenOrTaken;				// 0 given, 1 taken
	public int mGiveOrTake;					// 0 give, 1 take
	public int mDamageOrHeal;				// 0 damage, 1 heal
	/**
	 * Cleared only by the dontIncludeDamage token of effectGiven/effectTaken. When false, the
	 * description gets a "(Not Damage)" suffix.
	 */
	public boolean mIncludeDamage = true;
	/**
	 * Cleared by notIncludeSummonings on ifKill, ifPartyKill or ifEnemyPartyKill. parse rejects
	 * that token on ifDie.
	 */
	public boolean mIncludeSummonings = true;
	public int mStartOrMaxOrBoth;			// 0 start, 1 max, 2 both
	public int mBothOrFriendlyOrHostile;	// 0 both, 1 friendly only, 2 hostile only
	/**
	 * -1 means HP, or that no resource is involved. Otherwise it is an index into
	 * Q.gm.mResourceDefs, filled by resourceAdd, resourceRegen, the resource(...) form of
	 * ifDamageMultiply and the resourceStart/Max forms.
	 */
	public int mResourceIndex = -1;
	/**
	 * Set from a summon amount by truncating the parsed float, so 2.7 gives 2. A value above 1
	 * switches the description to the plural monster name.
	 */
	public int mSummonUnitCount = 1;
	/**
	 * -1 until a stack attribute sets it or applyStackTypeRecurse fills it from a parent.
	 * doesntStack compares it through Q.gm.canStackTypesStack.
	 */
	public int mStackTypeIndex = -1;
	/**
	 * Element filter read by the adjust and trigger types. -1 means any element.
	 * affectsElementDealt compares it for equality.
	 */
	public int mElementAffectedIndex = -1;
	public boolean mCantBeMultiplied;	
	/**
	 * Elements named by this effect's own element attributes. mTotalElementIndexes also gathers
	 * elements pushed down from a parent through addToTotalElementIndexes.
	 */
	public Vector<Integer> mElementIndexes = new Vector<Integer>();
	public Vector<Integer> mTotalElementIndexes = new Vector<Integer>();
	/**
	 * Effect that a trigger type fires. Its mSuperEffectT points back here, and parseSubEffect
	 * keeps nested triggers out, so the chain is at most one level deep.
	 */
	public EffectT mSubEffectT;
	public MonsterType mSummonedMonsterType;
	public Animation mAnimation;
	/**
	 * Alternate template parsed from pretend(...), and the back-link from it to the effect that
	 * owns it. pretend() returns it in place of this effect.
	 */
	public EffectT mPretendEffectT;
	public EffectT mPretendFromEffectT;
	/**
	 * Read with Double.parseDouble directly, with no round-time scaling. A malformed value is
	 * reported by parse's NumberFormatException handler.
	 */
	public double mEffectPowMult = 1;
	public float mValPart;
	public boolean mAdjustTime;
	
	/**
	 * Owner links. getInsideAbilityT, getInsideBuyableT and getInsideMonsterT fall back through
	 * the super and pretend-from chains when these are null.
	 */
	public AbilityT mInsideAbilityT;
	public BuyableT mInsideBuyableT;
	public MonsterType mInsideMonsterType;
	public int mInsideIndex = -1;
	public EffectT mSuperEffectT;
	public String mSourceName;
	public int mSourceType;
	public boolean mFromIfDamageEffect;
	public boolean mIsSubEffect;
	public boolean mIsPassive;

	/**
	 * Monster name held between parse and resolveTempSummonedMonsterTypeString. It is null once
	 * resolved, or when the effect is not a summon.
	 */
	public String mTempSummonedMonsterTypeString;
	
	/**
	 * Indexed [friend faction][affected faction]. The inner arrays stay null unless filled
	 * elsewhere. getValuerValue prefers the inside value, and generateEffect writes scaled copies
	 * only for non-null entries.
	 */
	public double[][][] mValuerValue = new double[2][2][];
	public double[][][] mInsideValuerValue = new double[2][2][];
	public double[][] mElementUsage;
	
	/**
	 * Each template takes a distinct id from the shared counter. Templates created while Q.gm is
	 * null all keep id 0.
	 */
	public EffectT()
	{
		if (Q.gm != null)
		{
			mID = Q.gm.mEffectTNextID++;
		}
	}

	/**
	 * Parses one effect description such as "regen 3, time 5, element Fire". Each comma-separated
	 * attribute either sets the type, with its amount and flags, or adds a modifier such as time,
	 * element, stack, anim or pretend. A later type keyword overwrites mEffectType. On the first
	 * bad attribute it calls GameMod.parseError and returns false. Fields set before the failure
	 * stay set, so a failed template is left half-filled. mIsPassive and the owner fields must be
	 * set before calling, because they are copied into the pretend and sub effects during parsing.
	 */
	public boolean parse(String toParse)
	{
		// A fresh two-slot array on every call, so amount and time both start at 0. Attributes
		// that never touch time leave the effect untimed.
		mFloats = new float[2];
		// Nested descriptions inside effect(...) and pretend(...) have to arrive as one attribute,
		// so this split has to keep parenthesised text together.
		String attributes[] = Main.parenthasesSplit(toParse, ",");
		String currentAttribute;
		String attribSplit[] = null;
		String attribSplitOne = null;
		// Declared outside the try so that the NumberFormatException handler can report which
		// token failed to parse.
		String numberParse = null;
		int index, index2;		
		try
		{
			for (index = 0; index < attributes.length; index++)
			{
				currentAttribute = attributes[index].trim();
				
				// The first space-separated token is the attribute name, which may carry a
				// parenthesised argument such as resourceAdd(name). The other tokens are its
				// operands.
				attribSplit = Main.parenthasesSplit(currentAttribute, " ");
	
				String attribName = attribSplit[0].trim();
				
				if (attribName.equals("damage"))
				{
					// Exactly one operand. "damage" on its own or "damage 5 extra" is rejected.
					if (attribSplit.length != 2)
					{
						GameMod.parseError("damage attribute must be like: damage amount.", toParse);
						return false;
					}
					
					mEffectType = kEffectDamage;
					
					numberParse = attribSplit[1].trim();
					// The amount goes into slot kIndexAmount. Damage must end up non-negative,
					// because the sign is how heal and damage are told apart later.
					doNumberParse(numberParse, kIndexAmount, false);
					if (mFloats[0] < 0)
					{
						GameMod.parseError("damage amount can't be negative.", toParse);
						return false;
					}
				}
				else if (attribName.equals("heal"))
				{
					if (attribSplit.length != 2)
					{
						GameMod.parseError("heal attribute must be like: heal amount.", toParse);
						return false;
					}
	
					// Heal reuses the damage type. getLongDescription prints "Heal" and isHeal
					// returns true when the stored damage amount is negative.
					mEffectType = kEffectDamage;
	
					numberParse = attribSplit[1].trim();
					// Passes -1.0 as the extra factor and then rejects any positive stored amount,
					// so a heal is always held as a non-positive damage value.
					doNumberParse(numberParse, kIndexAmount, false, -1.0);
					if (mFloats[0] > 0)
					{
						GameMod.parseError("heal amount can't be negative.", toParse);
						return false;
					}								
				}
				else if (attribName.equals("regen"))
				{
					if (attribSplit.length != 2)
					{
						GameMod.parseError("regen attribute must be like: regen amount.", toParse);
						return false;
					}
					
					mEffectType = kEffectRegen;
					
					numberParse = attribSplit[1].trim();
					doNumberParse(numberParse, kIndexAmount, false);
					if (mFloats[0] < 0)
					{
						GameMod.parseError("regen amount can't be negative.", toParse);
						return false;
					}
				}
				else if (attribName.equals("degrade"))
				{
					if (attribSplit.length != 2)
					{
						GameMod.parseError("degrade attribute must be like: degrade amount.", toParse);
						return false;
					}
	
					// Degrade is regen with a non-positive stored amount. getLongDescription
					// prints "Degrades" for it and isDamaging treats it as harmful.
					mEffectType = kEffectRegen;
	
					numberParse = attribSplit[1].trim();
					doNumberParse(numberParse, kIndexAmount, false, -1.0);
					if (mFloats[0] > 0)
					{
						GameMod.parseError("degrade amount can't be negative.", toParse);
						return false;
					}								
				}
				else if (attribName.equals("poison"))
				{
					if (attribSplit.length != 2)
					{
						GameMod.parseError("poison attribute must be like: poison amount.", toParse);
						return false;
					}
					
					mEffectType = kEffectPoison;
					
					numberParse = attribSplit[1].trim();
					doNumberParse(numberParse, kIndexAmount, false);
					if (mFloats[0] < 0)
					{
						GameMod.parseError("poison amount can't be negative.", toParse);
						return false;
					}
				}
				else if (attribName.equals("drain"))
				{
					if (attribSplit.length != 2)
					{
						GameMod.parseError("drain attribute must be like: drain amount.", toParse);
						return false;
					}
					
					mEffectType = kEffectDrain;
					
					numberParse = attribSplit[1].trim();
					doNumberParse(numberParse, kIndexAmount, false);
					if (mFloats[0] < 0)
					{
						GameMod.parseError("drain effect can't have negative amount.", toParse);
						return false;
					}
				}
				else if (attribName.startsWith("resourceAdd"))
				{
					if (attribSplit.length != 2)
					{
						GameMod.parseError("resourceAdd attribute must be like: resourceAdd(resourceName) amount.", toParse);
						return false;
					}					
					
					// The resource name comes from the first parenthesised text of the whole
					// attribute. An unknown name makes getResourceIndex return -1, which is
					// reported as a parse error.
					String resourceName = Main.getInParenthases(currentAttribute);
					if (resourceName == null)
					{
						GameMod.parseError("resourceAdd attribute must be like: resourceAdd(resourceName) amount.", toParse);
						return false;
					}					
					mResourceIndex = Q.gm.getResourceIndex(resourceName);
					if (mResourceIndex == -1)
					{
						GameMod.parseError("resourceAdd attribute's resource name not found in resource definitions.", toParse);
						return false;
					}
					
					mEffectType = kEffectResourceAdd;

					numberParse = attribSplit[1].trim();
					// No sign check here: a negative amount is allowed and is described as
					// "Reduces ... By". isDisable also counts it as a disable.
					doNumberParse(numberParse, kIndexAmount, false);								
				}
				else if (attribName.startsWith("resourceRegen"))
				{
					if (attribSplit.length != 2)
					{
						GameMod.parseError("resourceRegen attribute must be like: resourceRegen(resourceName) amount.", toParse);
						return false;
					}					
					
					String resourceName = Main.getInParenthases(currentAttribute);
					if (resourceName == null)
					{
						GameMod.parseError("resourceRegen attribute must be like: resourceAdd(resourceName) amount.", toParse);
						return false;
					}					
					mResourceIndex = Q.gm.getResourceIndex(resourceName);
					if (mResourceIndex == -1)
					{
						GameMod.parseError("resourceRegen attribute's resource name not found in resource definitions.", toParse);
						return false;
					}
					
					mEffectType = kEffectResourceRegen;

					numberParse = attribSplit[1].trim();
					doNumberParse(numberParse, kIndexAmount, false);								
				}									
				else if (attribName.equals("shieldHP"))
				{
					if (attribSplit.length != 2)
					{
						GameMod.parseError("shieldHP attribute must be like: shieldHP amount.", toParse);
						return false;
					}
					
					mEffectType = kEffectShield;
					
					numberParse = attribSplit[1].trim();
					doNumberParse(numberParse, kIndexAmount, false);
					if (mFloats[0] < 0)
					{
						GameMod.parseError("shield effect can't have negative amount.", toParse);
						return false;
					}
				}
				else if (attribName.equals("stunTime"))
				{
					if (attribSplit.length != 2)
					{
						GameMod.parseError("stunTime attribute must be like: stunTime timeAmount.", toParse);
						return false;
					}
					
					mEffectType = kEffectStun;
					
					numberParse = attribSplit[1].trim();
					// Stun stores its duration in the time slot and leaves the amount at 0. The
					// Q.gm.mRoundTime factor puts the time in the same units that
					// floatAdjustedForTextOutput later divides back out.
					doNumberParse(numberParse, kIndexTime, false, Q.gm.mRoundTime);
					if (mFloats[kIndexTime] < 0)
					{
						GameMod.parseError("stunTime attribute can't be less than 0.", toParse);
						return false;
					}
				}
				else if (attribName.equals("entangleTime"))
				{
					if (attribSplit.length != 2)
					{
						GameMod.parseError("entangleTime attribute must be like: entangleTime timeAmount.", toParse);
						return false;
					}
					
					mEffectType = kEffectEntangle;
					
					numberParse = attribSplit[1].trim();
					doNumberParse(numberParse, kIndexTime, false, Q.gm.mRoundTime);

					if (mFloats[kIndexTime] < 0)
					{
						GameMod.parseError("entangleTime attribute can't be less than 0.", toParse);
						return false;
					}
				}
				else if (attribName.equals("enemyControlTime"))
				{
					if (attribSplit.length != 2)
					{
						GameMod.parseError("enemyControlTime attribute must be like: enemyControlTime timeAmount.", toParse);
						return false;
					}
					
					mEffectType = kEffectEnemyControl;
					
					numberParse = attribSplit[1].trim();
					doNumberParse(numberParse, kIndexTime, false, Q.gm.mRoundTime);

					if (mFloats[kIndexTime] < 0)
					{
						GameMod.parseError("enemyControlTime attribute can't be less than 0.", toParse);
						return false;
					}
				}
				else if (attribName.equals("teleportRange"))
				{
					if (attribSplit.length != 2)
					{
						GameMod.parseError("teleportRange attribute must be like: teleportRange rangeAmount.", toParse);
						return false;
					}
					
					mEffectType = kEffectTeleport;
					
					numberParse = attribSplit[1].trim();
					// Teleport range goes into the amount slot. generateEffect scales it by the
					// difficulty multiplier, as it does for damage.
					doNumberParse(numberParse, kIndexAmount, false);
					if (mFloats[kIndexAmount] < 0)
					{
						GameMod.parseError("teleportRange attribute can't be less than 0.", toParse);
						return false;
					}
				}
				else if (attribName.startsWith("summon"))
				{
					if (attribSplit.length < 1 || attribSplit.length > 2)
					{
						GameMod.parseError("summon attribute must be like: summon(monsterName) [amount].", toParse);
						return false;
					}
					
					mEffectType = kEffectSummon;
					
					mTempSummonedMonsterTypeString = Main.getInParenthases(currentAttribute);
					if (mTempSummonedMonsterTypeString == null)
					{
						GameMod.parseError("summon attribute must be like: summon(monsterName) [amount].", toParse);
						return false;
					}
					// Monster types are looked up only after parsing. Registering here lets a
					// later pass call resolveTempSummonedMonsterTypeString on this template.
					Q.gm.mTempEffectsTNeedResolve.add(this);
					
					if (attribSplit.length == 2)
					{
						numberParse = attribSplit[1].trim();
						// The count is parsed with the flag set to true and then truncated to an
						// int. Without the operand the count stays at its default of 1.
						doNumberParse(numberParse, kIndexAmount, true);
						mSummonUnitCount = (int)mFloats[kIndexAmount];
					}
				}
				else if (attribName.equals("resurrection"))
				{
					if (attribSplit.length != 2)
					{
						GameMod.parseError("resurrection attribute must be like: resurrection amount.", toParse);
						return false;
					}
					
					mEffectType = kEffectResurrection;
					
					numberParse = attribSplit[1].trim();
					doNumberParse(numberParse, kIndexAmount, false);
					// The amount is the fraction of HP restored. The description multiplies it by
					// 100, so 0.25 shows as 25%. generateEffect later caps the scaled value at 1.
					if (mFloats[kIndexAmount] < 0 || mFloats[kIndexAmount] > 1)
					{
						GameMod.parseError("resurrection amount must be between 0 and 1.", toParse);
						return false;
					}
				}
				else if (attribName.equals("speed"))
				{
					// Exactly a mode token plus an amount. Speed accepts only mult and div, so
					// mAddOrMultOrDivOrSet ends up as 1 or 2.
					if (attribSplit.length != 3)
					{
						GameMod.parseError("speed attribute must be like: speed (mult|div) amount.", toParse);
						return false;
					}
					
					mEffectType = kEffectSpeed;
					
					String multOr = attribSplit[1].trim();				
					if (multOr.equals("mult"))
					{
						mAddOrMultOrDivOrSet = 1;
					}
					else if (multOr.equals("div"))
					{
						mAddOrMultOrDivOrSet = 2;
					}
					else
					{
						GameMod.parseError("speed attribute must be like: speed (mult|div) amount.", toParse);
						return false;					
					}
	
					numberParse = attribSplit[2].trim();
					doNumberParse(numberParse, kIndexAmount, false);
	
					// A negative div amount is refused. Because div is shown and applied as amount
					// + 1, "div 1" means halve, displayed as "Speed / 2".
					if (mAddOrMultOrDivOrSet == 2 && mFloats[kIndexAmount] < 0)
					{
						GameMod.parseError("amount can't be negative when doing div.", toParse);
						return false;
					}
				}
				else if (attribName.equals("quickness"))
				{
					if (attribSplit.length != 3)
					{
						GameMod.parseError("quickness attribute must be like: quickness (mult|div) amount.", toParse);
						return false;
					}
					
					mEffectType = kEffectQuickness;
					
					String multOr = attribSplit[1].trim();				
					if (multOr.equals("mult"))
					{
						mAddOrMultOrDivOrSet = 1;
					}
					else if (multOr.equals("div"))
					{
						mAddOrMultOrDivOrSet = 2;
					}
					else
					{
						GameMod.parseError("quickness attribute must be like: quickness (mult|div) amount.", toParse);
						return false;					
					}
	
					numberParse = attribSplit[2].trim();
					doNumberParse(numberParse, kIndexAmount, false);
	
					if (mAddOrMultOrDivOrSet == 2 && mFloats[kIndexAmount] < 0)
					{
						GameMod.parseError("amount can't be negative when doing div.", toParse);
						return false;
					}
				}
				else if (attribName.equals("moveSpeed"))
				{
					// Move speed also accepts add (mode 0). An add amount is printed as a flat
					// number rather than a percent.
					if (attribSplit.length != 3)
					{
						GameMod.parseError("moveSpeed attribute must be like: moveSpeed (mult|div|add) amount.", toParse);
						return false;
					}
					
					mEffectType = kEffectMoveSpeed;
					
					String multOr = attribSplit[1].trim();				
					if (multOr.equals("add"))
					{
						mAddOrMultOrDivOrSet = 0;
					}
					else if (multOr.equals("mult"))
					{
						mAddOrMultOrDivOrSet = 1;
					}
					else if (multOr.equals("div"))
					{
						mAddOrMultOrDivOrSet = 2;
					}
					else
					{
						GameMod.parseError("moveSpeed attribute must be like: moveSpeed (mult|div|add) amount.", toParse);
						return false;					
					}
	
					numberParse = attribSplit[2].trim();
					doNumberParse(numberParse, kIndexAmount, false);
	
					if (mAddOrMultOrDivOrSet == 2 && mFloats[kIndexAmount] < 0)
					{
						GameMod.parseError("amount can't be negative when doing div.", toParse);
						return false;
					}					
				}
				else if (attribName.equals("moveSpeedPre"))
				{
					// Same as moveSpeed plus set (mode 3). This variant is applied to the monster
					// type between combats rather than during battle.
					if (attribSplit.length != 3)
					{
						GameMod.parseError("moveSpeedPre attribute must be like: moveSpeedPre (mult|div|add|set) amount.", toParse);
						return false;
					}
					
					mEffectType = kEffectMoveSpeedPre;
					
					String multOr = attribSplit[1].trim();				
					if (multOr.equals("add"))
					{
						mAddOrMultOrDivOrSet = 0;
					}
					else if (multOr.equals("mult"))
					{
						mAddOrMultOrDivOrSet = 1;
					}
					else if (multOr.equals("div"))
					{
						mAddOrMultOrDivOrSet = 2;
					}
					else if (multOr.equals("set"))
					{
						mAddOrMultOrDivOrSet = 3;
					}
					else
					{
						GameMod.parseError("moveSpeed attribute must be like: moveSpeedPre (mult|div|add|set) amount.", toParse);
						return false;					
					}
	
					numberParse = attribSplit[2].trim();
					doNumberParse(numberParse, kIndexAmount, false);
	
					// Set is refused for negative values as well as div, because set writes the
					// amount directly as the new move speed.
					if ((mAddOrMultOrDivOrSet == 2 || mAddOrMultOrDivOrSet == 3) && mFloats[kIndexAmount] < 0)
					{
						GameMod.parseError("amount can't be negative when doing div or set.", toParse);
						return false;
					}					
				}
				else if (attribName.equals("damageGiven") ||
						 attribName.equals("damageTaken") ||
						 attribName.equals("healGiven") ||
						 attribName.equals("healTaken"))
				{
					// The four names map onto two flags. For example, healTaken gives
					// mDamageOrHeal 1 and mGivenOrTaken 1. The flags are set before the length
					// check, so a rejected attribute still leaves them changed.
					if (attribName.equals("damageGiven"))
					{
						mDamageOrHeal = 0;						
						mGivenOrTaken = 0;
					}
					else if (attribName.equals("damageTaken"))
					{
						mDamageOrHeal = 0;						
						mGivenOrTaken = 1;
					}
					else if (attribName.equals("healGiven"))
					{
						mDamageOrHeal = 1;						
						mGivenOrTaken = 0;
					}					
					else if (attribName.equals("healTaken"))
					{
						mDamageOrHeal = 1;						
						mGivenOrTaken = 1;
					}
					
					if (attribSplit.length < 3)
					{
						GameMod.parseError("damage adjust attribute must be like: (damageGiven|damageTaken|healGiven|healTaken) (mult|div|add) amount [element elementName].", toParse);
						return false;
					}					
					
					mEffectType = kEffectDamageAdjust;
					
					String multOr = attribSplit[1].trim();				
					if (multOr.equals("add"))
					{
						mAddOrMultOrDivOrSet = 0;
					}					
					else if (multOr.equals("mult"))
					{
						mAddOrMultOrDivOrSet = 1;
					}
					else if (multOr.equals("div"))
					{
						mAddOrMultOrDivOrSet = 2;
					}
					else
					{
						GameMod.parseError("damage adjust attribute must be like: (damageGiven|damageTaken|healGiven|healTaken) (mult|div|add) amount [element elementName].", toParse);
						return false;					
					}

					numberParse = attribSplit[2].trim();
					doNumberParse(numberParse, kIndexAmount, false);					
					
					// The optional element suffix must add exactly two tokens, for five in all.
					// The element name is read from the fifth token.
					if (attribSplit.length > 3)
					{
						if (attribSplit.length != 5)
						{
							GameMod.parseError("damage adjust attribute must be like: (damageGiven|damageTaken|healGiven|healTaken) (mult|div|add) amount [element elementName].", toParse);
							return false;
						}
						
						String elementAffectedString = attribSplit[4].trim();
						mElementAffectedIndex = Q.gm.getElementIndex(elementAffectedString);
						if (mElementAffectedIndex == -1)
						{
							GameMod.parseError("element given not found in element list: " + elementAffectedString, toParse);
							return false;
						}						
					}
						
					if (mAddOrMultOrDivOrSet == 2 && mFloats[kIndexAmount] < 0)
					{
						GameMod.parseError("amount can't be negative when doing div.", toParse);
						return false;
					}										
				}				
				else if (attribName.equals("effectGiven") ||
						 attribName.equals("effectTaken"))
				{
					if (attribName.equals("effectGiven"))
					{
						mGivenOrTaken = 0;
					}
					else if (attribName.equals("effectTaken"))
					{
						mGivenOrTaken = 1;
					}
					
					if (attribSplit.length < 3)
					{
						GameMod.parseError("effect adjust attribute must be like: (effectGiven|effectTaken) (mult|div) amount [friendlyOnly|hostileOnly] [includeDamage] [element elementName].", toParse);
						return false;
					}					
					
					mEffectType = kEffectEffectAdjust;

					String multOr = attribSplit[1].trim();				
					if (multOr.equals("mult"))
					{
						mAddOrMultOrDivOrSet = 1;
					}
					else if (multOr.equals("div"))
					{
						mAddOrMultOrDivOrSet = 2;
					}
					else
					{
						GameMod.parseError("effect adjust attribute must be like: (effectGiven|effectTaken) (mult|div) amount [friendlyOnly|hostileOnly] [includeDamage] [element elementName].", toParse);
						return false;					
					}

					numberParse = attribSplit[2].trim();
					doNumberParse(numberParse, kIndexAmount, false);	

					// Walks the optional trailing tokens. "element" makes the next token an
					// element name, friendlyOnly and hostileOnly set mBothOrFriendlyOrHostile to 1
					// and 2, dontIncludeDamage clears mIncludeDamage, and anything else is an
					// error.
					boolean nextIsElementName = false;
					for (index2 = 3; index2 < attribSplit.length; index2++)
					{
						attribSplitOne = attribSplit[index2].trim();
						if (nextIsElementName)
						{
							String elementAffectedString = attribSplitOne;
							mElementAffectedIndex = Q.gm.getElementIndex(elementAffectedString);
							if (mElementAffectedIndex == -1)
							{
								GameMod.parseError("element given not found in element list: " + elementAffectedString, toParse);
								return false;
							}
							nextIsElementName = false;
						}
						else if (attribSplitOne.equals("friendlyOnly"))
						{
							mBothOrFriendlyOrHostile = 1;
						}
						else if (attribSplitOne.equals("hostileOnly"))
						{
							mBothOrFriendlyOrHostile = 2;							
						}
						else if (attribSplitOne.equals("dontIncludeDamage"))
						{
							mIncludeDamage = false;
						}
						else if (attribSplitOne.equals("element"))
						{
							nextIsElementName = true;
						}
						else
						{
							GameMod.parseError("effect adjust attribute must be like: (effectGiven|effectTaken) (mult|div) amount [friendlyOnly|hostileOnly] [includeDamage] [element elementName].", toParse);
							return false;								
						}
					}
					// A trailing "element" with no name after it is rejected here, after the loop
					// ends.
					if (nextIsElementName)
					{
						GameMod.parseError("effect adjust attribute must be like: (effectGiven|effectTaken) (mult|div) amount [friendlyOnly|hostileOnly] [includeDamage] [element elementName].", toParse);
						return false;							
					}					
							
					if (mAddOrMultOrDivOrSet == 2 && mFloats[kIndexAmount] < 0)
					{
						GameMod.parseError("amount can't be negative when doing div.", toParse);
						return false;
					}														
				}
				else if (attribName.equals("ifDamageMultiply"))
				{
					// Format: given|taken, then give|take, then resource(name) or hp, then the
					// amount, with an optional "element name" pair. Five or seven tokens are
					// valid.
					if (attribSplit.length < 5)
					{
						GameMod.parseError("ifDamageMultiply attribute must be like: ifDamageMultiply (given|taken) (give|take) (resource(resourceName)|hp) amount [element elementName].", toParse);
						return false;
					}
					
					mEffectType = kEffectIfDamageMultiply;
						
					attribSplitOne = attribSplit[1].trim();
					if (attribSplitOne.equals("given"))
					{
						mGivenOrTaken = 0;
					}
					else if (attribSplitOne.equals("taken"))
					{
						mGivenOrTaken = 1;
					}
					else
					{
						GameMod.parseError("ifDamageMultiply attribute must be like: ifDamageMultiply (given|taken) (give|take) (resource(resourceName)|hp) amount [element elementName].", toParse);
						return false;											
					}
									
					attribSplitOne = attribSplit[2].trim();
					if (attribSplitOne.equals("give"))
					{
						mGiveOrTake = 0;
					}
					else if (attribSplitOne.equals("take"))
					{
						mGiveOrTake = 1;
					}
					else
					{
						GameMod.parseError("ifDamageMultiply attribute must be like: ifDamageMultiply (given|taken) (give|take) (resource(resourceName)|hp) amount [element elementName].", toParse);
						return false;											
					}

					attribSplitOne = attribSplit[3].trim();					
					if (attribSplitOne.startsWith("resource"))
					{
						// The resource name is the first parenthesised part of the whole
						// attribute. The attribute name has no parentheses, so this is the
						// resource(...) operand.
						String resourceName = Main.getInParenthases(currentAttribute);
						if (resourceName == null)
						{
							GameMod.parseError("ifDamageMultiply attribute must be like: ifDamageMultiply (given|taken) (give|take) (resource(resourceName)|hp) amount [element elementName].", toParse);
							return false;
						}					
						mResourceIndex = Q.gm.getResourceIndex(resourceName);
						if (mResourceIndex == -1)
						{
							GameMod.parseError("ifDamageMultiply attribute's resource name not found in resource definitions.", toParse);
							return false;
						}
					}
					else if (attribSplitOne.equals("hp"))
					{
					}
					else
					{
						GameMod.parseError("ifDamageMultiply attribute must be like: ifDamageMultiply (given|taken) (give|take) (resource(resourceName)|hp) amount [element elementName].", toParse);
						return false;						
					}											
						
					numberParse = attribSplit[4].trim();
					
					doNumberParse(numberParse, kIndexAmount, false);
					
					if (attribSplit.length == 5)
					{
					}
					else if (attribSplit.length == 7)
					{
						attribSplitOne = attribSplit[5].trim();
						if (!attribSplitOne.equals("element"))
						{
							GameMod.parseError("ifDamageMultiply attribute must be like: ifDamageMultiply (given|taken) (give|take) (resource(resourceName)|hp) amount [element elementName].", toParse);
							return false;												
						}					
							
						String elementAffectedString = attribSplit[6].trim();
						mElementAffectedIndex = Q.gm.getElementIndex(elementAffectedString);
						if (mElementAffectedIndex == -1)
						{
							GameMod.parseError("element given not found in element list: " + elementAffectedString, toParse);
							return false;
						}												
					}
					else
					{
						GameMod.parseError("ifDamageMultiply attribute must be like: ifDamageMultiply (given|taken) (give|take) (resource(resourceName)|hp) amount [element elementName].", toParse);
						return false;											
					}													
					
					// With HP, the direction pair must differ. "given take hp" (described as
					// lifesteal or backlash) and "taken give hp" pass, while "given give hp" and
					// "taken take hp" are refused. With a resource, any pair is allowed.
					if (mResourceIndex == -1 && (mGivenOrTaken == mGiveOrTake))
					{
						GameMod.parseError("ifDamageMultiply can't give damage or heal when has given damage or take damage or heal when has taken damage.", toParse);
						return false;
					}										
				}
				else if (attribName.equals("ifDamage"))
				{
					if (attribSplit.length < 4)
					{
						GameMod.parseError("ifDamage attribute must be like: ifDamage (given|taken) (give|take) effect(effect description) [element elementName].", toParse);
						return false;
					}
					
					mEffectType = kEffectIfDamage;
						
					attribSplitOne = attribSplit[1].trim();
					if (attribSplitOne.equals("given"))
					{
						mGivenOrTaken = 0;
					}
					else if (attribSplitOne.equals("taken"))
					{
						mGivenOrTaken = 1;
					}
					else
					{
						GameMod.parseError("ifDamage attribute must be like: ifDamage (given|taken) (give|take) effect(effect description) [element elementName].", toParse);
						return false;											
					}
									
					attribSplitOne = attribSplit[2].trim();
					if (attribSplitOne.equals("give"))
					{
						mGiveOrTake = 0;
					}
					else if (attribSplitOne.equals("take"))
					{
						mGiveOrTake = 1;
					}
					else
					{
						GameMod.parseError("ifDamage attribute must be like: ifDamage (given|taken) (give|take) effect(effect description) [element elementName].", toParse);
						return false;											
					}

					attribSplitOne = attribSplit[3].trim();					
					if (attribSplitOne.startsWith("effect"))
					{
						// parseSubEffect has already reported any failure and returned null, so
						// this branch just returns false. The passive flag reaches the sub-effect
						// only if it was set on this template before parse was called.
						mSubEffectT = parseSubEffect(Main.getInParenthases(attribSplitOne));
						
						if (mSubEffectT == null)
						{
							return false;
						}
						
						if (mIsPassive)
						{
							mSubEffectT.mIsPassive = true;
						}
						
						// Only ifDamage marks its sub-effect this way. ifKill/ifDie and
						// ifPartyKill set just the back-link.
						mSubEffectT.mFromIfDamageEffect = true;
						mSubEffectT.mSuperEffectT = this;						
					}
					else
					{
						GameMod.parseError("ifDamage attribute must be like: ifDamage (given|taken) (give|take) effect(effect description) [element elementName].", toParse);
						return false;						
					}											
						
					if (attribSplit.length == 4)
					{
					}
					else if (attribSplit.length == 6)
					{
						attribSplitOne = attribSplit[4].trim();
						if (!attribSplitOne.equals("element"))
						{
							GameMod.parseError("ifDamage attribute must be like: ifDamage (given|taken) (give|take) effect(effect description) [element elementName].", toParse);
							return false;												
						}					
							
						String elementAffectedString = attribSplit[5].trim();
						mElementAffectedIndex = Q.gm.getElementIndex(elementAffectedString);
						if (mElementAffectedIndex == -1)
						{
							GameMod.parseError("element given not found in element list: " + elementAffectedString, toParse);
							return false;
						}												
					}
					else
					{
						GameMod.parseError("ifDamage attribute must be like: ifDamage (given|taken) (give|take) effect(effect description) [element elementName].", toParse);
						return false;											
					}					
				}
				else if (attribName.equals("ifKill") || attribName.equals("ifDie"))
				{
					// ifKill and ifDie share one type and differ by mGivenOrTaken (0 for kill, 1
					// for die). The next checks allow only ifKill with take and ifDie with give.
					if (attribSplit.length < 3)
					{
						GameMod.parseError("ifDeath attribute must be like: (ifKill|ifDie) (give|take) effect(effect description) [notIncludeSummonings].", toParse);
						return false;
					}
					
					mEffectType = kEffectIfDeath;
					
					if (attribName.equals("ifKill"))
					{
						mGivenOrTaken = 0;
					}
					else if (attribName.equals("ifDie"))
					{
						mGivenOrTaken = 1;
					}
					
					attribSplitOne = attribSplit[1].trim();
					if (attribSplitOne.equals("give"))
					{
						mGiveOrTake = 0;
						
						if (mGivenOrTaken == 0)
						{
							GameMod.parseError("ifDeath attribute can't have give effect for ifKill, only if it is ifDie.", toParse);
							return false;
						}
					}
					else if (attribSplitOne.equals("take"))
					{
						mGiveOrTake = 1;
						
						if (mGivenOrTaken == 1)
						{
							GameMod.parseError("ifDeath attribute can't have take effect for ifDie, only if it is ifKill.", toParse);
							return false;
						}						
					}
					else
					{
						GameMod.parseError("ifDeath attribute must be like: (ifKill|ifDie) (give|take) effect(effect description) [notIncludeSummonings].", toParse);
						return false;											
					}
									
					attribSplitOne = attribSplit[2].trim();					
					if (attribSplitOne.startsWith("effect"))
					{
						mSubEffectT = parseSubEffect(Main.getInParenthases(attribSplitOne));
						
						if (mSubEffectT == null)
						{
							return false;
						}
						
						if (mIsPassive)
						{
							mSubEffectT.mIsPassive = true;
						}						
						
						mSubEffectT.mSuperEffectT = this;
					}
					else
					{
						GameMod.parseError("ifDeath attribute must be like: (ifKill|ifDie) (give|take) effect(effect description) [notIncludeSummonings].", toParse);
						return false;						
					}											
						
					if (attribSplit.length == 4)
					{
						attribSplitOne = attribSplit[3].trim();
						if (attribSplitOne.equals("notIncludeSummonings"))
						{
							mIncludeSummonings = false;
							
							// The summon exclusion is checked after the flag is cleared. On ifDie
							// the whole parse fails anyway.
							if (mGivenOrTaken == 1)
							{
								GameMod.parseError("ifDeath attribute can't have notIncludeSummonings if it is ifDie, only if it is ifKill.", toParse);
								return false;
							}
						}
						else
						{
							GameMod.parseError("ifDeath attribute must be like: (ifKill|ifDie) (give|take) effect(effect description) [notIncludeSummonings].", toParse);
							return false;												
						}					
					}
					else if (attribSplit.length != 3)
					{
						GameMod.parseError("ifDeath attribute must be like: (ifKill|ifDie) (give|take) effect(effect description) [notIncludeSummonings].", toParse);
						return false;										
					}					
				}
				else if (attribName.equals("ifPartyKill") || attribName.equals("ifEnemyPartyKill"))
				{
					if (attribSplit.length < 2)
					{
						GameMod.parseError("ifPartyKill attribute must be like: (ifPartyKill|ifEnemyPartyKill) effect(effect description) [includeSummonings].", toParse);
						return false;
					}
					
					// ifPartyKill sets mGivenOrTaken 0 and ifEnemyPartyKill sets 1. There is no
					// give/take token: the description always phrases it as receiving, or as
					// gaining or losing a resource.
					mEffectType = kEffectIfPartyKill;
					
					if (attribName.equals("ifPartyKill"))
					{
						mGivenOrTaken = 0;
					}
					else if (attribName.equals("ifEnemyPartyKill"))
					{
						mGivenOrTaken = 1;
					}									
					
					attribSplitOne = attribSplit[1].trim();					
					if (attribSplitOne.startsWith("effect"))
					{
						mSubEffectT = parseSubEffect(Main.getInParenthases(attribSplitOne));
						
						if (mSubEffectT == null)
						{
							return false;
						}
						
						if (mIsPassive)
						{
							mSubEffectT.mIsPassive = true;
						}						
						
						mSubEffectT.mSuperEffectT = this;
					}
					else
					{
						GameMod.parseError("ifPartyKill attribute must be like: (ifPartyKill|ifEnemyPartyKill) effect(effect description) [notIncludeSummonings].", toParse);
						return false;						
					}											
						
					if (attribSplit.length == 3)
					{
						attribSplitOne = attribSplit[2].trim();
						if (attribSplitOne.equals("notIncludeSummonings"))
						{
							mIncludeSummonings = false;							
						}
						else
						{
							GameMod.parseError("ifPartyKill attribute must be like: (ifPartyKill|ifEnemyPartyKill) effect(effect description) [notIncludeSummonings].", toParse);
							return false;												
						}					
					}
					else if (attribSplit.length != 2)
					{
						GameMod.parseError("ifPartyKill attribute must be like: (ifPartyKill|ifEnemyPartyKill) effect(effect description) [notIncludeSummonings].", toParse);
						return false;										
					}												
				}
				else if (attribName.equals("immuneToControl"))
				{
					// Flag-only types take no operands. Only the type code is stored, and amount
					// and time stay at 0.
					if (attribSplit.length != 1)
					{
						GameMod.parseError("immuneToControl attribute must just be like: immuneToControl.", toParse);
						return false;
					}
					
					mEffectType = kEffectImmuneToControl;
				}
				else if (attribName.equals("hpStart") || 
						 attribName.equals("hpMax") || 						 
						 attribName.equals("hpStartMax") || 						 
						 attribName.startsWith("resourceStart") ||
						 attribName.startsWith("resourceMax") ||
						 attribName.startsWith("resourceStartMax"))
				{
					// Exactly a mode token and an amount. The target is chosen from the attribute
					// name: HP or a named resource, and its start value, its max or both.
					if (attribSplit.length != 3)
					{
						GameMod.parseError("hp or resource attribute must be like: (hpStart|hpMax|hpStartMax|resourceStart(resourceName)|resourceMax(resourceName)|resourceStartMax(resourceName)) (add|mult|div|set) amount.", toParse);
						return false;
					}					
					
					mEffectType = kEffectHPOrResource;
					
					boolean isResource = false;
					if (attribName.equals("hpStart"))
					{
						mStartOrMaxOrBoth = 0;
					}
					else if (attribName.equals("hpMax"))
					{
						mStartOrMaxOrBoth = 1;
					}					
					else if (attribName.equals("hpStartMax"))
					{
						mStartOrMaxOrBoth = 2;
					}
					else if (attribName.startsWith("resourceStart("))
					{
						mStartOrMaxOrBoth = 0;
						isResource = true;
					}
					else if (attribName.startsWith("resourceMax"))
					{
						mStartOrMaxOrBoth = 1;
						isResource = true;
					}						
					else if (attribName.startsWith("resourceStartMax"))
					{
						mStartOrMaxOrBoth = 2;
						isResource = true;
					}					
					
					if (isResource)
					{
						String resourceName = Main.getInParenthases(currentAttribute);
						if (resourceName == null)
						{
							GameMod.parseError("hp or resource attribute must be like: (hpStart|hpMax|hpStartMax|resourceStart(resourceName)|resourceMax(resourceName)|resourceStartMax(resourceName)) (add|mult|div|set) amount.", toParse);
							return false;
						}					
						mResourceIndex = Q.gm.getResourceIndex(resourceName);
						if (mResourceIndex == -1)
						{
							GameMod.parseError("hp or resource attribute's resource name not found in resource definitions.", toParse);
							return false;
						}
					}
										
					String multOr = attribSplit[1].trim();				
					if (multOr.equals("add"))
					{
						mAddOrMultOrDivOrSet = 0;
					}					
					else if (multOr.equals("mult"))
					{
						mAddOrMultOrDivOrSet = 1;
					}
					else if (multOr.equals("div"))
					{
						mAddOrMultOrDivOrSet = 2;
					}
					else if (multOr.equals("set"))
					{
						mAddOrMultOrDivOrSet = 3;	
					}
					else
					{
						GameMod.parseError("hp or resource attribute must be like: (hpStart|hpMax|hpStartMax|resourceStart(resourceName)|resourceMax(resourceName)|resourceStartMax(resourceName)) (add|mult|div|set) amount.", toParse);
						return false;					
					}

					numberParse = attribSplit[2].trim();
					doNumberParse(numberParse, kIndexAmount, false);
											
					// The single negative value allowed for div or set is a resourceMax set of
					// exactly -1. noLongDescription hides that same combination from descriptions.
					if (mAddOrMultOrDivOrSet == 2 ||
						mAddOrMultOrDivOrSet == 3)
					{
						if (mFloats[kIndexAmount] < 0)
						{
							if (isResource == false ||
								mStartOrMaxOrBoth != 1 ||
								mFloats[kIndexAmount] != -1 ||
								mAddOrMultOrDivOrSet != 3) // allow -1 max.
							{
								GameMod.parseError("amount can't be negative when doing div or set.", toParse);
								return false;
							}
						}							
					}
				}
				else if (attribName.equals("startsInRange"))
				{
					if (attribSplit.length != 2)
					{
						GameMod.parseError("startsInRange attribute must be like: startsInRange amount.", toParse);
						return false;
					}
					
					mEffectType = kEffectStartsInRange;
					
					numberParse = attribSplit[1].trim();
					// No range check. The description casts the amount to an int, so 2.9 shows as
					// 2 spaces.
					doNumberParse(numberParse, kIndexAmount, false);
				}		
				else if (attribName.equals("floating"))
				{
					if (attribSplit.length != 1)
					{
						GameMod.parseError("floating attribute must just be like: floating.", toParse);
						return false;
					}
					
					mEffectType = kEffectFloating;
				}	
				else if (attribName.equals("element"))
				{
					if (attribSplit.length < 2)
					{
						GameMod.parseError("element attribute must be like: element elementName.", toParse);
						return false;
					}
					
					String elementName = attribSplit[1].trim();
					// Several element attributes add to the list. addElement returns false for a
					// name that is not known.
					if (Q.gm.addElement(elementName, mElementIndexes) == false)
					{
						GameMod.parseError("element attribute had element name not in list: " + elementName, toParse);
						return false;
					}										
				}
				else if (attribName.equals("stack"))
				{
					if (attribSplit.length < 2)
					{
						GameMod.parseError("stack attribute must be like: stack stackTypeName.", toParse);
						return false;
					}
					
					String tempStackTypeName = attribSplit[1].trim();
					
					// No error path. Whatever getStackTypeIndex returns for an unknown name is
					// stored as is.
					mStackTypeIndex = Q.gm.getStackTypeIndex(tempStackTypeName);										
				}
				else if (attribName.equals("time"))
				{
					if (attribSplit.length < 2)
					{
						GameMod.parseError("time attribute must be like: time amount.", toParse);
						return false;
					}					
					// Checks the type parsed so far, so time must come after the type keyword. In
					// "time 5, regen 2", mEffectType is still 0 (kEffectDamage) when time is read,
					// and the attribute is refused.
					switch (mEffectType)
					{
						case kEffectResurrection:
						case kEffectDamage:
						case kEffectDrain:
						case kEffectSummon:
						case kEffectTeleport:
						case kEffectHPOrResource:
						case kEffectResourceAdd:
						case kEffectMoveSpeedPre:
						case kEffectStartsInRange:
						case kEffectFloating:
							GameMod.parseError("time attribute can't be set for this effect type.", toParse);
							return false;
						default:
							numberParse = attribSplit[1].trim();
							doNumberParse(numberParse, kIndexTime, false, Q.gm.mRoundTime);
							if (mFloats[kIndexTime] < 0)
							{
								GameMod.parseError("time attribute can't be less than 0.", toParse);
								return false;
							}	
							break;
					}
				}
				else if (attribName.equals("anim"))
				{				
					// Strips the "anim " prefix before handing the text to Animation.parse. halo
					// passes the whole attribute instead. Both write mAnimation, so the last one
					// wins.
					mAnimation = Animation.parse(currentAttribute.substring("anim ".length()).trim());
					if (mAnimation == null)
					{
						GameMod.parseError("Failed to parse anim.", toParse);
						return false;
					}
				}
				else if (attribName.equals("halo"))
				{
					mAnimation = Animation.parse(currentAttribute.trim());
					if (mAnimation == null)
					{
						GameMod.parseError("Failed to parse halo.", toParse);
						return false;
					}					
				}
				else if (attribName.equals(""))
				{		
				}
				else if (currentAttribute.startsWith("pretend("))
				{
					String pretendDesc = Main.getInParenthases(currentAttribute);
					if (pretendDesc == null)
					{
						GameMod.parseError("pretend attribute must be like: pretend(effect).", toParse);
						return false;
					}
					
					mPretendEffectT = new EffectT();
					// Owner context and the passive flag are copied before the nested parse, so
					// nested parsing sees them. The back-link is set only after the parse
					// succeeds.
					mPretendEffectT.mInsideAbilityT = mInsideAbilityT;
					mPretendEffectT.mInsideIndex = mInsideIndex;
					if (mIsPassive)
					{
						mPretendEffectT.mIsPassive = true;
					}
					boolean success = mPretendEffectT.parse(pretendDesc);
					if (success == false)
					{
						return false;
					}
					mPretendEffectT.mPretendFromEffectT = this;
				}
				else if (attribName.equals("effectPowMult"))
				{
					if (attribSplit.length != 2)
					{
						GameMod.parseError("effectPowMult attribute must be like: effectPowMult amount.", toParse);
						return false;
					}
					
					numberParse = attribSplit[1].trim();
					mEffectPowMult = Double.parseDouble(numberParse);					
				}
				else if (attribName.equals("mValPart"))
				{
					if (attribSplit.length != 2)
					{
						GameMod.parseError("mValPart attribute must be like: mValPart amount.", toParse);
						return false;
					}
					
					numberParse = attribSplit[1].trim();
					mValPart = Float.parseFloat(numberParse);					
				}
				else if (attribName.equals("adjustTime"))
				{
					if (attribSplit.length != 1)
					{
						GameMod.parseError("adjustTime attribute must just be like: adjustTime.", toParse);
						return false;
					}
					
					mAdjustTime = true;
				}				
				else
				{
					GameMod.parseError("Failed to parse attribute: " + currentAttribute, toParse);
					return false;
				}
			}
			
			// Checked after the loop, so adjustTime and time may appear in either order.
			// generateEffect uses this flag to scale the time instead of the amount.
			if (mAdjustTime)
			{
				if (mFloats[1] <= 0)
				{
					GameMod.parseError("Can't have 'adjustTime' without 'time #'.", toParse);
					return false;
				}
			}
		}
		catch (NumberFormatException exc)
		{
			GameMod.parseError("Failed to parse number value from: " + numberParse, toParse);
			return false;
		}		
		
		// Pushes this effect's elements down into the sub-effect's totals. The sub-effect already
		// added its own elements during its parse.
		addToTotalElementIndexes(mElementIndexes);		
		// A sub-effect without its own stack type inherits this one's.
		applyStackTypeRecurse(mStackTypeIndex);
		
		if (mSubEffectT != null)
		{
			// mChangeables is inherited. Merging the sub-effect's changeables lets callers see
			// every changeable on the top-level template.
			mChangeables.addAll(mSubEffectT.mChangeables);
		}
		
		if (mPretendEffectT != null)
		{
			// A pretend effect and changeables for balance are mutually exclusive on either side,
			// and each case gets its own error message.
			if (mPretendEffectT.getChangeablesForBalance().size() > 0)
			{
				GameMod.parseError("Can't have pretend effect with changeables for balance.", toParse);
				return false;
			}
			if (getChangeablesForBalance().size() > 0)
			{
				GameMod.parseError("Can't have changeables for balance in an effect that has a pretend effect.", toParse);
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Parses a trigger's nested description into a new template. It rejects types that cannot be
	 * nested: the between-combat types, summon, resurrection, teleport and the three trigger
	 * types, so triggers nest only one level. Returns null after reporting an error. The new
	 * template does not get the parent's passive flag or owners during its own parse, so callers
	 * copy the flag afterwards.
	 */
	public EffectT parseSubEffect(String toParse)
	{
		EffectT subEffectT = new EffectT();

		boolean success = subEffectT.parse(toParse);
		if (success == false)
		{
			return null;
		}
		
		switch (subEffectT.mEffectType)
		{
			case EffectT.kEffectHPOrResource:
			case EffectT.kEffectSummon:
			case EffectT.kEffectResurrection:
			case EffectT.kEffectTeleport:
			case EffectT.kEffectIfDamage:
			case EffectT.kEffectIfDeath:
			case EffectT.kEffectIfPartyKill:
			case EffectT.kEffectMoveSpeedPre:
			case EffectT.kEffectStartsInRange:
			case EffectT.kEffectFloating:
				// A summon's monster type is resolved only after parsing, so it is named by its string.
				String typeDescription = subEffectT.mEffectType == EffectT.kEffectSummon ? "Summons " + subEffectT.mTempSummonedMonsterTypeString : subEffectT.getLongDescription().mString;
				GameMod.parseError("Can't have effect of type: " + typeDescription + " in an effect's subeffect.");
				return null;
		}
		
		// Marked only after the type check passes, so a rejected sub-effect is never flagged.
		subEffectT.mIsSubEffect = true;
		
		return subEffectT;
	}
	
	/**
	 * Merges elements into the totals of this template and of every sub-effect below it.
	 * removeFromTotalElementIndexes undoes this through the same chain. Pretend effects are not
	 * visited.
	 */
	public void addToTotalElementIndexes(Vector<Integer> fromElementIndexes)
	{
		GameMod.addElementIndexes(fromElementIndexes, mTotalElementIndexes);
		
		if (mSubEffectT != null)
		{
			mSubEffectT.addToTotalElementIndexes(fromElementIndexes);
		}
	}	

	public void removeFromTotalElementIndexes(Vector<Integer> fromElementIndexes)
	{
		GameMod.removeElementIndexes(fromElementIndexes, mTotalElementIndexes);
		if (mSubEffectT != null)
		{
			mSubEffectT.removeFromTotalElementIndexes(fromElementIndexes);
		}
	}
	
	/**
	 * Fills in only when no stack type is set yet. With a parent stack type of 3, a sub-effect
	 * with none gets 3, while one with its own 5 keeps 5.
	 */
	public void applyStackTypeRecurse(int stackTypeIndex)
	{
		if (mStackTypeIndex == -1)
		{
			mStackTypeIndex = stackTypeIndex;
		}
		if (mSubEffectT != null)
		{
			mSubEffectT.applyStackTypeRecurse(stackTypeIndex);
		}		
	}

	/**
	 * Unlike the stack-type and source-name walks, this also visits the pretend effect, so the
	 * flag covers every template that generateEffect may build from here.
	 */
	public void applyCantBeMultiplied()
	{
		mCantBeMultiplied = true;
		if (mPretendEffectT != null)
		{
			mPretendEffectT.applyCantBeMultiplied();
		}
		if (mSubEffectT != null)
		{
			mSubEffectT.applyCantBeMultiplied();
		}		
	}	
	
	/**
	 * Overwrites the source on this template and its sub-effect chain. The pretend effect keeps
	 * its own values.
	 */
	public void updateEffectsSourceNameAndType(String sourceName, int sourceType)
	{
		mSourceName = sourceName;
		mSourceType = sourceType;
		if (mSubEffectT != null)
		{
			mSubEffectT.updateEffectsSourceNameAndType(sourceName, sourceType);
		}
	}	

	/**
	 * Returns true when nothing is pending. After a successful lookup the string is cleared, so
	 * calling again is a no-op. A missing monster name is reported and returns false.
	 */
	public boolean resolveTempSummonedMonsterTypeString()
	{
		if (mTempSummonedMonsterTypeString == null)
		{
			return true;
		}
		
		MonsterType monsterType = Q.gm.findMonsterTypeByName(mTempSummonedMonsterTypeString);
		if (monsterType == null)
		{
			GameMod.parseError("Effect had non-existent summoned monster type: " + mTempSummonedMonsterTypeString);
			return false;
		}
		mSummonedMonsterType = monsterType;
		mTempSummonedMonsterTypeString = null;
		
		return true;		
	}
	
	/**
	 * Applies a between-combat template straight to a MonsterType, with addOne set. For example,
	 * hpMax mult 0.5 turns a max HP of 100 into 150. Types other than HP/resource, move speed pre
	 * and floating change nothing here.
	 */
	public void applyEffectBetweenCombat(MonsterType monsterType)
	{		
		switch (mEffectType)
		{
			case EffectT.kEffectHPOrResource:
				if (mResourceIndex == -1)
				{
					switch (mStartOrMaxOrBoth)
					{
						case 0:
							monsterType.mStartHP = applyAdjust(monsterType.mStartHP, mFloats[EffectT.kIndexAmount], mAddOrMultOrDivOrSet, true);
							break;
						case 1:
							monsterType.mMaxHP = applyAdjust(monsterType.mMaxHP, mFloats[EffectT.kIndexAmount], mAddOrMultOrDivOrSet, true);
							break;
						case 2:
							monsterType.mStartHP = applyAdjust(monsterType.mStartHP, mFloats[EffectT.kIndexAmount], mAddOrMultOrDivOrSet, true);
							monsterType.mMaxHP = applyAdjust(monsterType.mMaxHP, mFloats[EffectT.kIndexAmount], mAddOrMultOrDivOrSet, true);
							break;
					}
				}
				else
				{
					switch (mStartOrMaxOrBoth)
					{
						case 0:
							monsterType.mStartResources[mResourceIndex] = applyAdjust(monsterType.mStartResources[mResourceIndex], mFloats[EffectT.kIndexAmount], mAddOrMultOrDivOrSet, true);
							break;
						case 1:
							// For the allowed "resourceMax set -1" form, mode 3 writes -1 directly
							// into the monster's max for that resource.
							monsterType.mMaxResources[mResourceIndex] = applyAdjust(monsterType.mMaxResources[mResourceIndex], mFloats[EffectT.kIndexAmount], mAddOrMultOrDivOrSet, true);
							break;
						case 2:
							monsterType.mStartResources[mResourceIndex] = applyAdjust(monsterType.mStartResources[mResourceIndex], mFloats[EffectT.kIndexAmount], mAddOrMultOrDivOrSet, true);
							monsterType.mMaxResources[mResourceIndex] = applyAdjust(monsterType.mMaxResources[mResourceIndex], mFloats[EffectT.kIndexAmount], mAddOrMultOrDivOrSet, true);
							break;
					}					
				}
				break;

			case EffectT.kEffectMoveSpeedPre:
				monsterType.mMoveSpeed = applyAdjust(monsterType.mMoveSpeed, mFloats[EffectT.kIndexAmount], mAddOrMultOrDivOrSet, true);
				break;
				
			case EffectT.kEffectFloating:
				monsterType.mFloating = true;
				break;
		}
	}

	/**
	 * Shortcut for an effect that is not a monster passive, so every scaled value is multiplied.
	 */
	public Effect generateEffect(float difficultyAndHeroCountMult, int faction)
	{
		return generateEffect(difficultyAndHeroCountMult, faction, false);
	}
	/**
	 * Builds a runtime Effect from this template. The floats are copied so that scaling never
	 * touches the template. Sub and pretend effects are generated first. For the trigger types the
	 * sub-effect is then generated again with a narrower passive flag, replacing the one made
	 * earlier. Only one of amount or time is scaled, depending on adjustTime and on the type.
	 */
	public Effect generateEffect(float difficultyAndHeroCountMult, int faction, boolean isMonsterPassive)
	{
		Effect effect = new Effect();		
		effect.mEffectTemplate = this;
		effect.mFaction = faction;
		effect.mFloats = new float[mFloats.length];
		// The copy keeps the template's own mFloats untouched across many generated effects.
		System.arraycopy(mFloats, 0, effect.mFloats, 0, mFloats.length);
		effect.mChangeables = null;
		
		if (mSubEffectT != null)
		{
			effect.mSubEffect = mSubEffectT.generateEffect(difficultyAndHeroCountMult, faction, isMonsterPassive);
			effect.mSubEffect.mSuperEffect = effect;
		}
		
		if (mPretendEffectT != null)
		{
			effect.mPretendEffect = mPretendEffectT.generateEffect(difficultyAndHeroCountMult, faction, isMonsterPassive);
			effect.mPretendEffect.mPretendFromEffect = effect;			
		}
		
		effect.mEffectTemplate = this;
		effect.mSummonMultiplier = 1;
		
		// With adjustTime, only the duration scales: a time of 10 at multiplier 1.5 becomes 15 and
		// the amount stays as parsed.
		if (mAdjustTime && mFloats[kIndexTime] > 0)
		{
			effect.mFloats[kIndexTime] *= difficultyAndHeroCountMult;
		}
		else
		{
			switch (mEffectType)
			{
				// Disables scale their duration: a 2-unit stun at multiplier 0.5 becomes 1.
				case kEffectStun:
				case kEffectEntangle:
				case kEffectEnemyControl:
					effect.mFloats[kIndexTime] *= difficultyAndHeroCountMult;
					break;
				case kEffectDamage:				
				case kEffectDrain:
				case kEffectShield:
				case kEffectTeleport:
					// Instant values scale their amount, so damage 10 at multiplier 1.2 becomes
					// 12.
					effect.mFloats[kIndexAmount] *= difficultyAndHeroCountMult;
					break;
				case kEffectRegen:
				case kEffectPoison:
					// keep a tiny nonzero amount so the effect still exists at a zero multiplier
					if (difficultyAndHeroCountMult == 0 && (mEffectType == kEffectRegen || mEffectType == kEffectPoison))
					{
						effect.mFloats[kIndexAmount] = 0.0000001f;
					}
					else
					{
						effect.mFloats[kIndexAmount] *= difficultyAndHeroCountMult;
					}
					break;
					
				case kEffectResourceRegen:
				case kEffectResourceAdd:
					// Resource adds and regens on a monster passive keep their parsed amount.
					if (isMonsterPassive == false)
					{
						effect.mFloats[kIndexAmount] *= difficultyAndHeroCountMult;	
					}
					break;
					
				case kEffectResurrection:
					effect.mFloats[kIndexAmount] *= difficultyAndHeroCountMult;
					// Resurrection is capped at full HP: 0.8 at multiplier 1.5 gives 1.2, which is
					// cut to 1.
					if (effect.mFloats[kIndexAmount] > 1)
					{
						effect.mFloats[kIndexAmount] = 1;
					}
					break;

				case kEffectSpeed:
				case kEffectQuickness:
				case kEffectMoveSpeed:
				case kEffectDamageAdjust:
				case kEffectEffectAdjust:
					effect.mFloats[kIndexAmount] *= difficultyAndHeroCountMult;
					// For mult, the scaled amount is clamped at -1 so that the factor amount + 1
					// never goes below 0. For example, -0.6 at multiplier 2 gives -1.2, which is
					// clamped to -1, a factor of 0.
					if (mAddOrMultOrDivOrSet == 1)
					{
						if (effect.mFloats[kIndexAmount] < -1)
						{
							effect.mFloats[kIndexAmount] = -1;
						}
					}
					break;
					
				case kEffectHPOrResource:
					// On a monster passive, resource start/max adjustments stay unscaled. HP
					// adjustments scale and are clamped like the other mult modes.
					if (isMonsterPassive && mResourceIndex != -1)
					{
					}
					else
					{
						effect.mFloats[kIndexAmount] *= difficultyAndHeroCountMult;
						if (mAddOrMultOrDivOrSet == 1)
						{
							if (effect.mFloats[kIndexAmount] < -1)
							{
								effect.mFloats[kIndexAmount] = -1;
							}
						}
					}					
					break;
										
				case kEffectMoveSpeedPre:
					if (isMonsterPassive == false)
					{
						effect.mFloats[kIndexAmount] *= difficultyAndHeroCountMult;
						if (mAddOrMultOrDivOrSet == 1)
						{
							if (effect.mFloats[kIndexAmount] < -1)
							{
								effect.mFloats[kIndexAmount] = -1;
							}
						}					
					}
					break;					
					
				case kEffectIfDamageMultiply:
					// A monster passive whose ifDamageMultiply takes a resource keeps its amount.
					// Every other combination scales it.
					if (isMonsterPassive && 
						mGiveOrTake != 0 && 
						mResourceIndex != -1)
					{
					}
					else
					{
						effect.mFloats[kIndexAmount] *= difficultyAndHeroCountMult;
					}
					break;
					
				case kEffectIfDamage:
				case kEffectIfDeath:
				case kEffectIfPartyKill:
					// The sub-effect counts as a monster passive only for party-kill triggers, or
					// for give/take triggers where the owner takes the effect (mGiveOrTake 1).
					boolean subEffectIsMonsterPassive = isMonsterPassive &&
														(mEffectType == kEffectIfPartyKill || mGiveOrTake == 1);						
					effect.mSubEffect = mSubEffectT.generateEffect(difficultyAndHeroCountMult, faction, subEffectIsMonsterPassive);
					effect.mSubEffect.mSuperEffect = effect;
					break;
			}
		}
		
		// Both faction dimensions are two-valued. Only the valuer entries the template actually
		// holds are scaled into the runtime effect.
		for (int friendFactionIndex = 0; friendFactionIndex < 2; friendFactionIndex++)
		{
			for (int affectedFactionIndex = 0; affectedFactionIndex < 2; affectedFactionIndex++)
			{
				if (mValuerValue[friendFactionIndex][affectedFactionIndex] != null)
				{
					effect.mValuerValue[friendFactionIndex][affectedFactionIndex] = V.applyMultToValue(mValuerValue[friendFactionIndex][affectedFactionIndex], difficultyAndHeroCountMult, false);
				}
				if (mInsideValuerValue[friendFactionIndex][affectedFactionIndex] != null)
				{
					effect.mInsideValuerValue[friendFactionIndex][affectedFactionIndex] = V.applyMultToValue(mInsideValuerValue[friendFactionIndex][affectedFactionIndex], difficultyAndHeroCountMult, false);				
				}
			}
		}		
				
		return effect;
	}
	
	/**
	 * Combines value and amount by mode: 0 adds, 1 multiplies, 2 divides, 3 replaces. With addOne,
	 * mult and div use amount + 1, so mult 0.5 gives ×1.5 and div 1 gives ÷2. Set ignores addOne.
	 * An unknown mode returns the value unchanged.
	 */
	public static float applyAdjust(float value, float amount, int addOrMultOrDivOrSet, boolean addOne)
	{
		switch (addOrMultOrDivOrSet)
		{
			case 0:
				value += amount;
				break;
			case 1:
				if (addOne)
				{
					value *= (amount + 1);
				}
				else
				{
					value *= amount;
				}
				break;
			case 2:
				if (addOne)
				{
					value /= (amount + 1);
				}
				else
				{
					value /= amount;
				}
				break;
			case 3:
				value = amount;
				break;
		}
		
		return value;
	}
	
	/**
	 * The inside valuer takes priority over the plain one. Returns null when neither is set for
	 * that faction pair.
	 */
	public double[] getValuerValue(int friendFaction, int affectedFaction)
	{
		if (mInsideValuerValue[friendFaction][affectedFaction] != null)
		{
			return mInsideValuerValue[friendFaction][affectedFaction];
		}
		if (mValuerValue[friendFaction][affectedFaction] != null)
		{
			return mValuerValue[friendFaction][affectedFaction];
		}
		return null;
	}

	/**
	 * Template-only description with no runtime state, no source name, no scaling and full time
	 * text.
	 */
	public ColoredString getLongDescription()
	{
		return getLongDescription(null, false, false, 1.0f, false);
	}	

	public ColoredString getLongDescription(Effect effect)
	{
		return getLongDescription(effect, false, false, 1.0f, false);
	}	
	
	public ColoredString getLongDescription(boolean addSourceName, boolean insideMonsterType)
	{
		return getLongDescription(null, addSourceName, insideMonsterType, 1.0f, false);
	}
	
	public ColoredString getLongDescription(Effect effect, boolean addSourceName, boolean insideMonsterType)
	{
		return getLongDescription(effect, addSourceName, insideMonsterType, 1.0f, false);
	}	

	/**
	 * Builds the coloured text. The base amount comes from the runtime effect if given, otherwise
	 * from the template. When effectGivenMult is not 1, the scaled value follows each base number
	 * in purple if its magnitude grew or in green if it shrank. A non-1 multiplier requires a
	 * non-null effect, because the scaled floats come from effect.multedFloats. Time, totals,
	 * so-far amounts, source and inactive notes are appended after the type text.
	 */
	public ColoredString getLongDescription(Effect effect, boolean addSourceName, boolean insideMonsterType, float effectGivenMult, boolean getMinSizeString)
	{
		ColoredString desc = new ColoredString();

		float floats[] = mFloats;
		if (effect != null)
		{
			floats = effect.mFloats;
		}
		
		float adjustedAmount = floats[kIndexAmount];
		float adjustedTime = floats[kIndexTime];
		
		Color adjustedColor = Color.WHITE;
		
		if (effectGivenMult != 1)
		{
			float adjustedFloats[] = effect.multedFloats(effectGivenMult, false);
			adjustedAmount = adjustedFloats[kIndexAmount];
			adjustedTime = adjustedFloats[kIndexTime];
			// Tiny float differences snap back to the base value, so a multiplier that changes
			// nothing prints no second number.
			if (Q.closeToZero(adjustedAmount - floats[kIndexAmount]))
			{
				adjustedAmount = floats[kIndexAmount];
			}
			if (Q.closeToZero(adjustedTime - floats[kIndexTime]))
			{
				adjustedTime = floats[kIndexTime];
			}
			// Colour is chosen by magnitude, so a heal that grows from -10 to -12 also turns
			// purple.
			if (Math.abs(adjustedAmount) > Math.abs(floats[kIndexAmount]) ||
				Math.abs(adjustedTime) > Math.abs(floats[kIndexTime]))
			{
				adjustedColor = Q.kLightPurple;
			}
			else if (Math.abs(adjustedAmount) < Math.abs(floats[kIndexAmount]) ||
					 Math.abs(adjustedTime) < Math.abs(floats[kIndexTime]))
			{
				adjustedColor = Color.GREEN;
			}				
		}
		
		switch (mEffectType)
		{
			case kEffectDamage:				
				if (floats[kIndexAmount] >= 0)
				{
					desc.add("Damage " + Q.toHundredths(floats[kIndexAmount]));
				}
				else
				{
					desc.add("Heal " + Q.toHundredths(-floats[kIndexAmount]));
				}
				if (adjustedAmount != floats[kIndexAmount])
				{
					desc.add(" " + Q.toHundredths(Math.abs(adjustedAmount)), adjustedColor);
				}				
				break;
			case kEffectRegen:
				// Converts the per-round amount to a per-second rate: amount / mRoundTime ×
				// mOneSecond. An amount of 4 with a round time of 10 and 20 units per second shows
				// 8.
				float amount = (float)((floats[kIndexAmount] / Q.gm.mRoundTime) * Q.gm.mOneSecond);
				if (floats[kIndexAmount] >= 0)
				{
					desc.add("Regenerates " + Q.toHundredths(amount));
				}
				else
				{
					desc.add("Degrades " + Q.toHundredths(-amount));
				}
				if (adjustedAmount != floats[kIndexAmount])
				{
					double outAdjustedAmount = (Math.abs(adjustedAmount) / Q.gm.mRoundTime) * Q.gm.mOneSecond;
					desc.add(" " + Q.toHundredths(outAdjustedAmount), adjustedColor);
				}				
				desc.add(" HP/Sec");
				break;
			case kEffectPoison:
				desc.add("Poison Degrades " + Q.toHundredths((floats[kIndexAmount] / Q.gm.mRoundTime) * Q.gm.mOneSecond));
				if (adjustedAmount != floats[kIndexAmount])
				{
					double outAdjustedAmount = (adjustedAmount / Q.gm.mRoundTime) * Q.gm.mOneSecond;
					desc.add(" " + Q.toHundredths(outAdjustedAmount), adjustedColor);
				}				
				desc.add(" HP/Sec");
				break;
			case kEffectDrain:
				desc.add("Drain " + Q.toHundredths(floats[kIndexAmount]));
				if (adjustedAmount != floats[kIndexAmount])
				{
					desc.add(" " + Q.toHundredths(adjustedAmount), adjustedColor);
				}				
				desc.add(" HP");
				break;
			case kEffectResourceAdd:
				if (floats[kIndexAmount] >= 0)
				{
					desc.add("Increases " + Q.gm.mResourceDefs.get(mResourceIndex).mName + " By " + Q.toHundredths(floats[kIndexAmount]));
				}
				else
				{
					desc.add("Reduces " + Q.gm.mResourceDefs.get(mResourceIndex).mName + " By " + Q.toHundredths(-floats[kIndexAmount]));
				}
				if (adjustedAmount != floats[kIndexAmount])
				{
					desc.add(" " + Q.toHundredths(Math.abs(adjustedAmount)), adjustedColor);
				}					
				break;
			case kEffectResourceRegen:
				if (floats[kIndexAmount] >= 0)
				{
					desc.add("Generates " + Q.toHundredths((floats[kIndexAmount] / Q.gm.mRoundTime) * Q.gm.mOneSecond));
				}
				else
				{
					desc.add("Degrades " + Q.toHundredths((-floats[kIndexAmount] / Q.gm.mRoundTime) * Q.gm.mOneSecond));
				}
				if (adjustedAmount != floats[kIndexAmount])
				{
					double outAdjustedAmount = (Math.abs(adjustedAmount) / Q.gm.mRoundTime) * Q.gm.mOneSecond;
					desc.add(" " + Q.toHundredths(Math.abs(outAdjustedAmount)), adjustedColor);
				}				
				desc.add(" " + Q.gm.mResourceDefs.get(mResourceIndex).mName + "/Sec");
				break;
			case kEffectShield:
				// A live shield that has absorbed some damage shows remaining / full.
				if (effect != null && effect.mShieldHPLeft > 0)
				{
					desc.add("Shields for " + Q.toHundredths(effect.mShieldHPLeft) + " / " + Q.toHundredths(floats[kIndexAmount]));
				}
				else
				{
					desc.add("Shields for " + Q.toHundredths(floats[kIndexAmount]));
				}
				if (adjustedAmount != floats[kIndexAmount])
				{
					desc.add(" " + Q.toHundredths(Math.abs(adjustedAmount)), adjustedColor);
				}					
				desc.add(" HP");
				break;
			case kEffectStun:
				desc.add("Stuns");
				break;
			case kEffectEntangle:
				desc.add("Entangles");
				break;
			case kEffectEnemyControl:
				desc.add("Controls Enemy");
				break;
			case kEffectTeleport:
				desc.add("Teleports Up To " + Q.toHundredths(floats[kIndexAmount]));
				if (adjustedAmount != floats[kIndexAmount])
				{
					desc.add(" " + Q.toHundredths(Math.abs(adjustedAmount)), adjustedColor);
				}				
				desc.add(" Range");
				break;
			case kEffectSummon:
				desc.add("Summons ", Color.RED);
				if (mSummonUnitCount > 1)
				{
					// The count and plural name are used only for more than one unit.
					desc.add("" + mSummonUnitCount + " " + mSummonedMonsterType.getPlural() , Color.RED);
				}
				else
				{
					desc.add(mSummonedMonsterType.mName , Color.RED);
				}
				if (effectGivenMult != 1)
				{
					// Summons show the square root of the multiplier as a change: a multiplier of
					// 1.44 is passed to getPortionPercentText as 0.2.
					desc.add(Game.getPortionPercentText(Math.sqrt(effectGivenMult) - 1), adjustedColor);
				}
				// The monster's own description is skipped when already inside a monster
				// description, which keeps a monster's summon from describing itself again.
				if (insideMonsterType == false)
				{
					desc.add("(", Color.RED);
					desc.add(mSummonedMonsterType.getLongDescription(false, true));
					desc.add(")", Color.RED);
				}
				break;
			case kEffectResurrection:
				desc.add("Resurrects A Unit With " + Q.round(floats[kIndexAmount]*100) + "%");
				if (adjustedAmount != floats[kIndexAmount])
				{
					desc.add(" " + Q.round(adjustedAmount*100) + "%", adjustedColor);
				}
				desc.add(" HP");
				break;
			case kEffectSpeed:				
				if (mAddOrMultOrDivOrSet == 1)
				{
					if (floats[kIndexAmount] >= 0)
					{
						desc.add("Speed +" + Q.round(floats[kIndexAmount]*100) + "%");
					}
					else
					{
						desc.add("Speed -" + Q.round(-floats[kIndexAmount]*100) + "%");
					}
					if (adjustedAmount != floats[kIndexAmount])
					{
						desc.add(" " + Game.getPortionPercentText(adjustedAmount), adjustedColor);
					}									
				}
				else if (mAddOrMultOrDivOrSet == 2)
				{
					// Div is shown as the real divisor, amount + 1, matching applyAdjust.
					desc.add("Speed / " + Q.twoSigDigits(floats[kIndexAmount] + 1));
					if (adjustedAmount != floats[kIndexAmount])
					{
						desc.add(" " + Q.twoSigDigits(adjustedAmount + 1), adjustedColor);
					}								
				}
				break;
			case kEffectQuickness:				
				if (mAddOrMultOrDivOrSet == 1)
				{
					if (floats[kIndexAmount] >= 0)
					{
						desc.add("Quickness +" + Q.round(floats[kIndexAmount]*100) + "%");
					}
					else
					{
						desc.add("Quickness -" + Q.round(-floats[kIndexAmount]*100) + "%");
					}
					if (adjustedAmount != floats[kIndexAmount])
					{
						desc.add(" " + Game.getPortionPercentText(adjustedAmount), adjustedColor);
					}									
				}
				else if (mAddOrMultOrDivOrSet == 2)
				{
					desc.add("Quickness / " + Q.twoSigDigits(floats[kIndexAmount] + 1));
					if (adjustedAmount != floats[kIndexAmount])
					{
						desc.add(" " + Q.twoSigDigits(adjustedAmount + 1), adjustedColor);
					}								
				}
				break;
			case kEffectMoveSpeed:
			case kEffectMoveSpeedPre:
				if (mAddOrMultOrDivOrSet == 0)
				{	
					if (floats[kIndexAmount] >= 0)
					{
						desc.add("Move Speed +" + Q.twoSigDigits(floats[kIndexAmount]));
					}
					else
					{
						desc.add("Move Speed -" + Q.twoSigDigits(-floats[kIndexAmount]));
					}
					// Add mode prints the adjusted value without its sign, because the base text
					// already carries + or -.
					if (adjustedAmount != floats[kIndexAmount])
					{
						if (adjustedAmount >= 0)
						{
							desc.add(" " + Q.twoSigDigits(adjustedAmount), adjustedColor);
						}
						else
						{
							desc.add(" " + Q.twoSigDigits(-adjustedAmount), adjustedColor);
						}
					}					
				}
				else if (mAddOrMultOrDivOrSet == 1)
				{					
					if (floats[kIndexAmount] >= 0)
					{
						desc.add("Move Speed +" + Q.round(floats[kIndexAmount]*100) + "%");
					}
					else
					{
						desc.add("Move Speed -" + Q.round(-floats[kIndexAmount]*100) + "%");
					}
					if (adjustedAmount != floats[kIndexAmount])
					{
						desc.add(" " + Game.getPortionPercentText(adjustedAmount), adjustedColor);
					}									
				}
				else if (mAddOrMultOrDivOrSet == 2)
				{					
					desc.add("Move Speed / " + Q.twoSigDigits(floats[kIndexAmount] + 1));
					if (adjustedAmount != floats[kIndexAmount])
					{
						desc.add(" " + Q.twoSigDigits(adjustedAmount + 1), adjustedColor);
					}										
				}
				else if (mAddOrMultOrDivOrSet == 3)
				{					
					desc.add("Move Speed = " + Q.toHundredths(floats[kIndexAmount]));
					if (adjustedAmount != floats[kIndexAmount])
					{
						desc.add(" " + Q.toHundredths(adjustedAmount), adjustedColor);
					}										
				}
				break;				
			case kEffectDamageAdjust:
				// Builds phrases such as "Fire Damage Received +20%" for a taken mult of 0.2, or
				// "Damage Bonus +20%" for the given side. Given adjustments add Bonus or Penalty
				// and taken ones add Received.
				if (mElementAffectedIndex >= 0)
				{
					desc.add(Q.gm.mElementNames.get(mElementAffectedIndex) + " ");
				}
				if (mDamageOrHeal == 0)
				{
					desc.add("Damage");
				}
				else
				{
					desc.add("Healing");
				}
				
				if (mGivenOrTaken == 1)
				{
					desc.add(" Received");
				}
				
				if (mAddOrMultOrDivOrSet == 0)
				{
					if (floats[kIndexAmount] >= 0)
					{
						if (mGivenOrTaken == 0)
						{
							desc.add(" Bonus");
						}
						desc.add(" +" + Q.toHundredths(floats[kIndexAmount]));
					}
					else
					{
						if (mGivenOrTaken == 0)
						{
							desc.add(" Penalty");
						}
						desc.add(" -" + Q.toHundredths(-floats[kIndexAmount]));
					}
					if (adjustedAmount != floats[kIndexAmount])
					{
						if (adjustedAmount >= 0)
						{
							desc.add(" " + Q.toHundredths(adjustedAmount), adjustedColor);
						}
						else
						{
							desc.add(" " + Q.toHundredths(-adjustedAmount), adjustedColor);
						}
					}										
				}
				else if (mAddOrMultOrDivOrSet == 1)
				{
					if (floats[kIndexAmount] >= 0)
					{
						if (mGivenOrTaken == 0)
						{
							desc.add(" Bonus");
						}				
						desc.add(" +" + Q.round(floats[kIndexAmount]*100) + "%");
					}
					else
					{
						if (mGivenOrTaken == 0)
						{
							desc.add(" Penalty");
						}
						desc.add(" -" + Q.round(-floats[kIndexAmount]*100) + "%");
					}						
					if (adjustedAmount != floats[kIndexAmount])
					{
						desc.add(" " + Game.getPortionPercentText(adjustedAmount), adjustedColor);
					}										
				}
				else if (mAddOrMultOrDivOrSet == 2)
				{
					if (mGivenOrTaken == 0)
					{
						desc.add(" Penalty");
					}
					desc.add(" / " + Q.twoSigDigits(floats[kIndexAmount] + 1));
					if (adjustedAmount != floats[kIndexAmount])
					{
						desc.add(" " + Q.twoSigDigits(adjustedAmount + 1), adjustedColor);
					}														
				}				
				break;
			case kEffectEffectAdjust:
				// An element-specific, given-to-both adjustment is phrased as that element's Bonus
				// or Penalty. Any mode other than mult with a non-negative amount counts as
				// Penalty.
				if (mElementAffectedIndex >= 0 && mGivenOrTaken == 0 && mBothOrFriendlyOrHostile == 0)
				{					
					desc.add(Q.gm.mElementNames.get(mElementAffectedIndex) + " ");
					
					if (mAddOrMultOrDivOrSet == 1 &&
						floats[kIndexAmount] >= 0)
					{
						desc.add("Bonus");
					}
					else
					{
						desc.add("Penalty");						
					}
					
					if (mAddOrMultOrDivOrSet == 1)
					{
						if (floats[kIndexAmount] >= 0)
						{
							desc.add(" +" + Q.round(floats[kIndexAmount]*100) + "%");
						}
						else
						{
							desc.add(" -" + Q.round(-floats[kIndexAmount]*100) + "%");
						}						
						if (adjustedAmount != floats[kIndexAmount])
						{
							desc.add(" " + Game.getPortionPercentText(adjustedAmount), adjustedColor);
						}										
					}
					else if (mAddOrMultOrDivOrSet == 2)
					{					
						desc.add(" / " + Q.twoSigDigits(floats[kIndexAmount] + 1));
						if (adjustedAmount != floats[kIndexAmount])
						{
							desc.add(" " + Q.twoSigDigits(adjustedAmount + 1), adjustedColor);
						}										
					}				
				}
				else if (mElementAffectedIndex >= 0 && 
						 mGivenOrTaken == 1 && 
						 mBothOrFriendlyOrHostile == 2 &&
						 mAddOrMultOrDivOrSet == 1)
				{
					desc.add(Q.gm.mElementNames.get(mElementAffectedIndex) + " ");
					if (floats[kIndexAmount] >= 0)
					{
						desc.add("Vulnerability");
						desc.add(" +" + Q.round(floats[kIndexAmount]*100) + "%");
						if (adjustedAmount != floats[kIndexAmount])
						{
							desc.add(" " + Game.getPortionPercentText(adjustedAmount), adjustedColor);
						}										
					}
					else
					{
						desc.add("Protection");
						desc.add(" " + Q.round(-floats[kIndexAmount]*100) + "%");
						if (adjustedAmount != floats[kIndexAmount])
						{
							desc.add(" " + Q.round(-adjustedAmount*100) + "%", adjustedColor);
						}						
					}	
				}
				else
				{
					// The word "Effects" is added whenever the text would otherwise lack a
					// subject: there is a friendly or hostile filter, no element, or the taken
					// side.
					boolean sayEffects = false;
					
					if (mBothOrFriendlyOrHostile == 1)
					{
						desc.add("Friendly ");
						sayEffects = true;
					}
					else if (mBothOrFriendlyOrHostile == 2)
					{
						desc.add("Hostile ");					
						sayEffects = true;
					}
					
					if (mElementAffectedIndex >= 0)
					{
						desc.add(Q.gm.mElementNames.get(mElementAffectedIndex) + " ");
					}
					else
					{
						sayEffects = true;
					}
					if (mGivenOrTaken == 1)
					{
						sayEffects = true;
					}										
					if (sayEffects)
					{
						desc.add("Effects");
					}					
					
					if (mGivenOrTaken == 0)
					{
						if (sayEffects)
						{
							desc.add(" Dealt");
						}
					}
					else
					{
						desc.add(" Received");
					}
					
					if (mAddOrMultOrDivOrSet == 1)
					{
						if (floats[kIndexAmount] >= 0)
						{
							if (sayEffects == false)
							{
								desc.add("Bonus");
							}
							else
							{
								desc.add(" Increased");
							}
							desc.add(" +" + Q.round(floats[kIndexAmount]*100) + "%");
						}
						else
						{						
							if (sayEffects == false)
							{
								desc.add("Penalty");
							}
							else
							{
								desc.add(" Reduced");
							}
							desc.add(" -" + Q.round(-floats[kIndexAmount]*100) + "%");
						}						
						if (adjustedAmount != floats[kIndexAmount])
						{
							desc.add(" " + Game.getPortionPercentText(adjustedAmount), adjustedColor);
						}										
					}
					else if (mAddOrMultOrDivOrSet == 2)
					{		
						if (sayEffects == false)
						{
							desc.add("Penalty");
						}
						desc.add(" / " + Q.twoSigDigits(floats[kIndexAmount] + 1));
						if (adjustedAmount != floats[kIndexAmount])
						{
							desc.add(" " + Q.twoSigDigits(adjustedAmount + 1), adjustedColor);
						}														
					}
				}
				
				if (mIncludeDamage == false)
				{
					desc.add(" (Not Damage)");
				}
				break;
			case kEffectIfDamageMultiply:
				// A given take on HP is named as lifesteal for a non-negative amount and backlash
				// for a negative one. A given take on a resource with a non-negative amount is
				// named as a resource gain. Every other combination falls to the generic "If ...
				// Damage ..." wording.
				if (mGivenOrTaken == 0 && 
					mGiveOrTake == 1 && 
					mResourceIndex == -1)
				{
					if (floats[kIndexAmount] < 0)
					{
						if (mElementAffectedIndex >= 0)
						{
							desc.add(Q.gm.mElementNames.get(mElementAffectedIndex) + " ");
						}					
						desc.add("Damage Backlash " + Q.round(-floats[kIndexAmount]*100) + "%");
						if (adjustedAmount != floats[kIndexAmount])
						{
							desc.add(" " + Q.round(-adjustedAmount*100) + "%", adjustedColor);
						}										
					}
					else
					{
						if (mElementAffectedIndex >= 0)
						{							
							desc.add(Q.gm.mElementNames.get(mElementAffectedIndex) + " ");
						}			
						desc.add("Lifesteal " + Q.round(floats[kIndexAmount]*100) + "%");
						if (adjustedAmount != floats[kIndexAmount])
						{
							desc.add(" " + Q.round(adjustedAmount*100) + "%", adjustedColor);
						}						
					}
				}
				else if (mGivenOrTaken == 0 && 
						 mGiveOrTake == 1 && 
						 mResourceIndex >= 0 && floats[kIndexAmount] >= 0)
				{
					desc.add("Gain " + Q.gm.mResourceDefs.get(mResourceIndex).mName + " For " + Q.round(floats[kIndexAmount]*100) + "%");
					if (adjustedAmount != floats[kIndexAmount])
					{
						desc.add(" " + Q.round(adjustedAmount*100) + "%", adjustedColor);
					}										
					desc.add(" Of");
					if (mElementAffectedIndex >= 0)
					{					
						desc.add(" " + Q.gm.mElementNames.get(mElementAffectedIndex));
					}
					desc.add(" Damage Dealt");											
				}
				else
				{
					desc.add("If");
				
					if (mGivenOrTaken == 0)
					{
						desc.add(" Deal");
					}
					else
					{
						desc.add(" Take");
					}
					
					if (mElementAffectedIndex >= 0)
					{
						desc.add(" " + Q.gm.mElementNames.get(mElementAffectedIndex));
					}					
					desc.add(" Damage");
					
					if (mGiveOrTake == 0)
					{
						if (mResourceIndex == -1)
						{
							if (floats[kIndexAmount] < 0)
							{
								desc.add(" Deal Damage * " + Q.round(-floats[kIndexAmount]*100) + "%");
							}
							else
							{
								desc.add(" Give Heal * " + Q.round(floats[kIndexAmount]*100) + "%");
							}
						}
						else
						{
							String resourceName = Q.gm.mResourceDefs.get(mResourceIndex).mName;
							if (floats[kIndexAmount] >= 0)
							{
								desc.add(" Give " + resourceName + " * " + Q.round(floats[kIndexAmount]*100) + "%");
							}
							else
							{
								desc.add(" Reduce Other's " + resourceName + " * " + Q.round(-floats[kIndexAmount]*100) + "%");
							}
						}
					}
					else
					{
						if (mResourceIndex == -1)
						{
							if (floats[kIndexAmount] < 0)
							{
								desc.add(" Take Damage * " + Q.round(-floats[kIndexAmount]*100) + "%");
							}
							else
							{
								desc.add(" Get Healed * " + Q.round(floats[kIndexAmount]*100) + "%");
							}
						}
						else
						{
							String resourceName = Q.gm.mResourceDefs.get(mResourceIndex).mName;
							if (floats[kIndexAmount] >= 0)
							{
								desc.add(" Gain " + resourceName + " * " + Q.round(floats[kIndexAmount]*100) + "%");
							}
							else
							{
								desc.add(" Lose " + resourceName + " * " + Q.round(-floats[kIndexAmount]*100) + "%");
							}
						}						
					}
					
					// The generic wording prints the scaled amount once, after the whole phrase,
					// as an unsigned percent.
					if (adjustedAmount != floats[kIndexAmount])
					{
						desc.add(" " + Q.round(Math.abs(adjustedAmount*100)) + "%", adjustedColor);
					}
				}
				break;
			case kEffectIfDamage:
				desc.add("If");
				
				if (mGivenOrTaken == 0)
				{
					desc.add(" Deal Damaging");
				}
				else
				{
					desc.add(" Receive Damaging");
				}
				
				if (mElementAffectedIndex >= 0)
				{					
					desc.add(" " + Q.gm.mElementNames.get(mElementAffectedIndex));
				}
				desc.add(" Effect");
					
				if (mGiveOrTake == 0)
				{
					desc.add(" Deal Effect(");
				}
				else
				{
					desc.add(" Receive Effect(");
				}
				
				if (mSubEffectT != null)
				{
					Effect subEffect = null;
					if (effect != null)
					{
						subEffect = effect.mSubEffect;
					}					
					// The nested description uses the runtime sub-effect when there is one and
					// passes the same multiplier down.
					desc.add(mSubEffectT.getLongDescription(subEffect, false, insideMonsterType, effectGivenMult, getMinSizeString));
				}
				desc.add(")");				
				break;
			case kEffectIfDeath:
				desc.add("If");
				
				if (mGivenOrTaken == 0)
				{
					desc.add(" Kills");
				}
				else
				{
					desc.add(" Dies");
				}
				
				if (mIncludeSummonings == false)
				{
					desc.add(" (Not Including Summonings)");
				}
				
				if (mGiveOrTake == 0)
				{
					desc.add(" Deal Effect To Killer(");					
				}
				else
				{
					desc.add(" Receive Effect(");
				}
				if (mSubEffectT != null)
				{
					Effect subEffect = null;
					if (effect != null)
					{
						subEffect = effect.mSubEffect;
					}					
					desc.add(mSubEffectT.getLongDescription(subEffect, false, insideMonsterType, effectGivenMult, getMinSizeString));
				}
				desc.add(")");
				break;
			case kEffectIfPartyKill:
				desc.add("If");
				
				if (mGivenOrTaken == 0)
				{
					desc.add(" Enemy Dies");
				}
				else
				{
					desc.add(" Ally Dies");
				}
				
				if (mIncludeSummonings == false)
				{
					desc.add(" (Not Including Summonings)");
				}
				
				// A party-kill trigger whose sub-effect adds a resource is written inline as Gain
				// or Lose, instead of the nested Effect(...) form.
				if (mSubEffectT.mEffectType == EffectT.kEffectResourceAdd)
				{
					float subEffectFloats[] = mSubEffectT.mFloats;
					if (effect != null && effect.mSubEffect != null)
					{
						subEffectFloats = effect.mSubEffect.mFloats;
					}
					
					if (subEffectFloats[kIndexAmount] < 0)
					{
						desc.add(" Lose " + Q.toHundredths(-subEffectFloats[kIndexAmount]) + " " + Q.gm.mResourceDefs.get(mSubEffectT.mResourceIndex).mName);
					}
					else
					{
						desc.add(" Gain " + Q.toHundredths(subEffectFloats[kIndexAmount]) + " " + Q.gm.mResourceDefs.get(mSubEffectT.mResourceIndex).mName);
					}
				}
				else
				{
					desc.add(" Receive Effect(");
					if (mSubEffectT != null)
					{
						Effect subEffect = null;
						if (effect != null)
						{
							subEffect = effect.mSubEffect;
						}						
						desc.add(mSubEffectT.getLongDescription(subEffect, false, insideMonsterType, effectGivenMult, getMinSizeString));
					}
					desc.add(")");					
				}
				break;
			case kEffectImmuneToControl:
				desc.add("Immune to Control");
				break;
			case kEffectHPOrResource:					
				if (mResourceIndex == -1)
				{
					desc.add("HP");
				}
				else
				{
					String resourceName = Q.gm.mResourceDefs.get(mResourceIndex).mName;
					desc.add(resourceName);
				}
				
				// Mode 2 (both) adds no Start or Max word, so it reads as the plain HP or resource
				// name.
				if (mStartOrMaxOrBoth == 0)
				{				
					desc.add(" Start");
				}
				else if (mStartOrMaxOrBoth == 1)
				{				
					desc.add(" Max");
				}
				
				if (mAddOrMultOrDivOrSet == 0)
				{
					if (floats[kIndexAmount] >= 0)
					{
						desc.add(" + " + Q.toHundredths(floats[kIndexAmount]));
					}
					else
					{
						desc.add(" - " + Q.toHundredths(-floats[kIndexAmount]));						
					}
					if (adjustedAmount != floats[kIndexAmount])
					{
						desc.add(" " + Q.toHundredths(Math.abs(adjustedAmount)), adjustedColor);
					}										
				}
				else if (mAddOrMultOrDivOrSet == 1)
				{
					if (floats[kIndexAmount] >= 0)
					{
						desc.add(" +" + Q.round(floats[kIndexAmount]*100) + "%");
					}
					else
					{
						desc.add(" -" + Q.round(-floats[kIndexAmount]*100) + "%");						
					}
					if (adjustedAmount != floats[kIndexAmount])
					{
						desc.add(" " + Q.round(Math.abs(adjustedAmount*100)) + "%", adjustedColor);
					}										
				}
				else if (mAddOrMultOrDivOrSet == 2)
				{
					desc.add(" / " + Q.toHundredths(floats[kIndexAmount] + 1));
					if (adjustedAmount != floats[kIndexAmount])
					{
						desc.add(" " + Q.toHundredths(adjustedAmount + 1), adjustedColor);
					}										
				}				
				else if (mAddOrMultOrDivOrSet == 3)
				{
					desc.add(" = " + Q.toHundredths(floats[kIndexAmount]));
					if (adjustedAmount != floats[kIndexAmount])
					{
						desc.add(" " + Q.toHundredths(adjustedAmount), adjustedColor);
					}										
				}				
				break;
			case kEffectStartsInRange:
				desc.add("Can Start " + (int)floats[kIndexAmount] + " Spaces From An Entrance");
				break;
			case kEffectFloating:
				desc.add("Floating");
				break;
		}
		
		// Untimed effects get no duration text. A live effect with an end time shows the time left
		// through Battle helpers, and otherwise the duration prints in seconds.
		if (floats[kIndexTime] > 0)
		{
			if (effect != null && effect.mEndTime > 0)
			{				
				if (getMinSizeString)
				{
					desc.add(" for " + Battle.getTimeLeftMinSizeString(floats[kIndexTime]));
					if (adjustedTime != floats[kIndexTime])
					{
						desc.add(Battle.getTimeLeftMinSizeString(adjustedTime), adjustedColor);
					}
				}
				else
				{
					desc.add(" for " + Battle.getTimeLeftString(floats[kIndexTime], effect.mEndTime));
					if (adjustedTime != floats[kIndexTime])
					{
						desc.add(Battle.getTimeLeftString(adjustedTime, effect.mEndTime), adjustedColor);
					}					
				}
				desc.add(" secs");
			}
			else
			{					
				desc.add(" for " + Q.toHundredths(floats[kIndexTime]/Q.gm.mOneSecond));
				if (adjustedTime != floats[kIndexTime])
				{
					desc.add(" " + Q.toHundredths(adjustedTime / Q.gm.mOneSecond), adjustedColor);
				}					
				desc.add(" secs");	
			}
			if (mEffectType == kEffectRegen ||
				mEffectType == kEffectPoison ||
				mEffectType == kEffectResourceRegen)
			{				
				// The total for a regen-type effect is shown only until something has accumulated.
				// After that, the so-far block below shows progress as so-far / projected.
				if (effect == null || Q.closeToZero(effect.mSoFarHP))
				{
					desc.add(" (Total " + Q.toHundredths(getRegenTotal(effect, 1)));
					if (effectGivenMult != 1)
					{
						desc.add(" " + Q.toHundredths(getRegenTotal(effect, effectGivenMult)), adjustedColor);					
					}
					desc.add(")");
				}
			}			
		}
		
		if (effect != null)
		{
			if (Q.closeToZero(effect.mSoFarHP) == false)
			{				
				if (floats[kIndexTime] > 0 &&
					(mEffectType == kEffectRegen ||
					 mEffectType == kEffectPoison ||
					 mEffectType == kEffectResourceRegen))
				{
					// The projected figure is the so-far amount plus what the remaining regen
					// events would still give.
					desc.add(" (" + Q.round(effect.mSoFarHP) + "/" + Q.twoSigDigits(getRegenTotalRemaining(effect, 1) + effect.mSoFarHP));
					if (effectGivenMult != 1)
					{
						desc.add(" " + Q.twoSigDigits(getRegenTotalRemaining(effect, effectGivenMult) + effect.mSoFarHP), adjustedColor);						
					}
					desc.add(" HP So Far)");
				}
				else
				{
					desc.add(" (" + Q.round(effect.mSoFarHP) + " HP So Far)");
				}					
			}			
			
			int resourceIndex;
			// Walks every resource definition, so the runtime so-far array must be at least that
			// long.
			for (resourceIndex = 0; resourceIndex < Q.gm.mResourceDefs.size(); resourceIndex++)
			{
				if (Q.closeToZero(effect.mSoFarResources[resourceIndex]) == false)
				{
					String resourceName = Q.gm.mResourceDefs.get(resourceIndex).mName;
					desc.add(" (" + Q.round(effect.mSoFarResources[resourceIndex]) + " " + resourceName + " So Far)");
				}
			}
		}		
		
		if (addSourceName && mSourceName != null)
		{
			desc.add(" (" + mSourceName + ")");
		}
		
		if (effect != null && effect.mInactive)
		{
			desc.add(" (Inactive)");
		}
		
		return desc;
	}
	
	/**
	 * True only for the "resourceMax set -1" form that parse allows as a special case, which
	 * callers can use to leave it out of descriptions.
	 */
	public boolean noLongDescription()
	{
		if (mEffectType == kEffectHPOrResource &&
			mResourceIndex != -1 &&
			mStartOrMaxOrBoth == 1 &&
			mAddOrMultOrDivOrSet == 3 &&
			mFloats[0] == -1)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Maps type, sign and direction to HelpText entry ids and appends them through
	 * HelpText.addEntry. Any timed effect also adds one shared entry. Sub-effects are visited,
	 * pretend effects are not.
	 */
	public void addDictionaryEntriesToList(Vector<Integer> entryList)
	{
		switch (mEffectType)
		{
			case kEffectStun:
				HelpText.addEntry(65, entryList);
				break;
			case kEffectEntangle:
				HelpText.addEntry(20, entryList);
				break;
			case kEffectEnemyControl:
				HelpText.addEntry(8, entryList);
				break;
			case kEffectResourceAdd:
				if (mFloats[0] >= 0)
				{				
					HelpText.addEntry(24, entryList);
				}
				else
				{
					HelpText.addEntry(42, entryList);					
				}
				break;
			case kEffectResourceRegen:
				if (mFloats[0] >= 0)
				{				
					HelpText.addEntry(56, entryList);
				}
				else
				{
					HelpText.addEntry(14, entryList);					
				}
				break;				
			case kEffectDamage:
				if (mFloats[0] >= 0)
				{
					HelpText.addEntry(10, entryList);
				}
				else
				{
					HelpText.addEntry(25, entryList);					
				}
				break;
			case kEffectDrain:
				HelpText.addEntry(17, entryList);
				break;
			case kEffectRegen:
				if (mFloats[0] >= 0)
				{
					HelpText.addEntry(55, entryList);
				}
				else
				{
					HelpText.addEntry(13, entryList);					
				}
				break;				
			case kEffectPoison:
				HelpText.addEntry(51, entryList);
				break;
			case kEffectShield:
				HelpText.addEntry(62, entryList);
				break;
			case kEffectTeleport:
				HelpText.addEntry(67, entryList);
				break;
			case kEffectSummon:
				HelpText.addEntry(66, entryList);
				break;
			case kEffectResurrection:
				HelpText.addEntry(58, entryList);
				break;
			case kEffectSpeed:
				HelpText.addEntry(64, entryList);
				break;
			case kEffectQuickness:
				HelpText.addEntry(52, entryList);
				break;
			case kEffectMoveSpeed:
			case kEffectMoveSpeedPre:
				HelpText.addEntry(43, entryList);
				break;				
			case kEffectDamageAdjust:
				if (mDamageOrHeal == 0)
				{
					if (mGivenOrTaken == 0)
					{
						HelpText.addEntry(11, entryList);
					}
					else
					{
						HelpText.addEntry(12, entryList);
					}
				}
				else
				{
					if (mGivenOrTaken == 0)
					{
						HelpText.addEntry(26, entryList);
					}
					else
					{
						HelpText.addEntry(27, entryList);
					}					
				}					
				break;
			case kEffectEffectAdjust:
				if (mGivenOrTaken == 0)
				{
					if (mBothOrFriendlyOrHostile == 0 &&
						mElementAffectedIndex >= 0)
					{
						if (mAddOrMultOrDivOrSet == 1 &&
							mFloats[EffectT.kIndexAmount] >= 0)
						{
							HelpText.addEntry(3, entryList);						
						}
						else
						{
							HelpText.addEntry(50, entryList);
						}
					}
					else
					{					
						HelpText.addEntry(18, entryList);
					}
				}
				else
				{
					HelpText.addEntry(19, entryList);
				}
				break;
			case kEffectIfDamageMultiply:
				if (mGivenOrTaken == 0)
				{
					HelpText.addEntry(30, entryList);
				}
				else
				{
					HelpText.addEntry(39, entryList);
				}
				break;
			case kEffectIfDamage:
				if (mGivenOrTaken == 0)
				{
					if (mGiveOrTake == 0)
					{
						HelpText.addEntry(31, entryList);
					}
					else
					{
						HelpText.addEntry(32, entryList);
					}
				}
				else
				{
					if (mGiveOrTake == 0)
					{
						HelpText.addEntry(37, entryList);
					}
					else
					{
						HelpText.addEntry(38, entryList);
					}					
				}
				break;
			case kEffectIfDeath:
				if (mGivenOrTaken == 0)
				{
					HelpText.addEntry(34, entryList);
				}
				else
				{
					HelpText.addEntry(33, entryList);
				}
				break;
			case kEffectIfPartyKill:
				if (mGivenOrTaken == 0)
				{
					HelpText.addEntry(36, entryList);
				}
				else
				{
					HelpText.addEntry(35, entryList);
				}
				break;	
			case kEffectImmuneToControl:
				HelpText.addEntry(40, entryList);
				break;
			case kEffectHPOrResource:					
				if (mResourceIndex == -1)
				{				
					HelpText.addEntry(28, entryList);
				}		
				else
				{
					HelpText.addEntry(45, entryList);					
				}
				break;
			case kEffectStartsInRange:
				HelpText.addEntry(4, entryList);
				break;
			case kEffectFloating:
				HelpText.addEntry(22, entryList);
				break;
		}
		
		// Slot 1 is kIndexTime, so this entry follows any effect with a positive duration.
		if (mFloats[1] > 0)
		{
			HelpText.addEntry(23, entryList);
		}

		if (mSubEffectT != null)
		{
			mSubEffectT.addDictionaryEntriesToList(entryList);
		}		
	}
	
	/**
	 * Search order: this template, then the super-effect chain, then the pretend-from chain.
	 * Returns null if none of them has an owning ability.
	 */
	public AbilityT getInsideAbilityT()
	{
		if (mInsideAbilityT != null)
		{
			return mInsideAbilityT;
		}
		if (mSuperEffectT != null && mSuperEffectT.getInsideAbilityT() != null)
		{
			return mSuperEffectT.getInsideAbilityT();
		}
		if (mPretendFromEffectT != null && mPretendFromEffectT.getInsideAbilityT() != null)
		{
			return mPretendFromEffectT.getInsideAbilityT();
		}
		return null;
	}
	
	/**
	 * Search order: own field, the owning ability's buyable, the super chain, then the
	 * pretend-from chain.
	 */
	public BuyableT getInsideBuyableT()
	{
		if (mInsideBuyableT != null)
		{
			return mInsideBuyableT;
		}		
		if (getInsideAbilityT() != null && getInsideAbilityT().mInsideBuyableT != null)
		{
			return getInsideAbilityT().mInsideBuyableT;
		}
		if (mSuperEffectT != null && mSuperEffectT.getInsideBuyableT() != null)
		{
			return mSuperEffectT.getInsideBuyableT();
		}
		if (mPretendFromEffectT != null && mPretendFromEffectT.getInsideBuyableT() != null)
		{
			return mPretendFromEffectT.getInsideBuyableT();
		}
		return null;
	}

	/**
	 * Same search order as getInsideBuyableT, using the monster type fields instead.
	 */
	public MonsterType getInsideMonsterT()
	{
		if (mInsideMonsterType != null)
		{
			return mInsideMonsterType;
		}		
		if (getInsideAbilityT() != null && getInsideAbilityT().mInsideMonsterType != null)
		{
			return getInsideAbilityT().mInsideMonsterType;
		}
		if (mSuperEffectT != null && mSuperEffectT.getInsideMonsterT() != null)
		{
			return mSuperEffectT.getInsideMonsterT();
		}
		if (mPretendFromEffectT != null && mPretendFromEffectT.getInsideMonsterT() != null)
		{
			return mPretendFromEffectT.getInsideMonsterT();
		}		
		return null;
	}

	/**
	 * Colour for a lingering mark. Direct harm is red, direct help green, resource gain cyan and
	 * loss yellow. The modifier and trigger types use isPositiveEffect and isNegativeEffect, with
	 * a default colour when neither applies.
	 */
	public Color getResidualColor()
	{
		switch(mEffectType)
		{
			case EffectT.kEffectDamage:
				if (mFloats[0] > 0)
				{
					return Color.RED;
				}
				return Color.GREEN;
			case EffectT.kEffectRegen:
				if (mFloats[0] < 0)
				{
					return Color.RED;
				}
				return Color.GREEN;
			case EffectT.kEffectPoison:
			case EffectT.kEffectDrain:
				return Color.RED;
			case EffectT.kEffectResourceAdd:
			case EffectT.kEffectResourceRegen:
				if (mFloats[0] < 0)
				{
					return Color.YELLOW;
				}
				return Color.CYAN;
			case EffectT.kEffectShield:
				return Color.WHITE;				
			case EffectT.kEffectStun:
				return Color.GRAY;
			case EffectT.kEffectEntangle:
				return Q.kDarkGreen;
			case EffectT.kEffectEnemyControl:
			case EffectT.kEffectTeleport:
			case EffectT.kEffectImmuneToControl:
				return Color.MAGENTA;
			case EffectT.kEffectSummon:			
			case EffectT.kEffectResurrection:
				return Color.ORANGE;
			case EffectT.kEffectSpeed:
			case EffectT.kEffectQuickness:
			case EffectT.kEffectMoveSpeed:
			case EffectT.kEffectDamageAdjust:
			case EffectT.kEffectEffectAdjust:
			case EffectT.kEffectIfDamageMultiply:
			case EffectT.kEffectIfDamage:
			case EffectT.kEffectIfDeath:
			case EffectT.kEffectIfPartyKill:
				if (isPositiveEffect())
				{
					return Color.CYAN;
				}
				if (isNegativeEffect())
				{
					return Color.YELLOW;
				}
				return Q.kColorResidualDefault;
			default:
				return Q.kColorResidualDefault;
		}
	}

	public float getRegenTotal()
	{
		return getRegenTotal(null, 1.0f);
	}
	
	/**
	 * Total amount over the effect's duration, always non-negative. The per-event amount is
	 * |amount| × mRegenDelay / mRoundTime, multiplied by the whole events plus the leftover
	 * fraction. With a time of 25, a delay of 10, an amount of 6 and a round of 10: 2 events give
	 * 12, plus half an event gives 3, so 15. Returns 0 for other types or for an untimed template.
	 */
	public float getRegenTotal(Effect effect, float effectGivenMult)
	{
		if (mEffectType != EffectT.kEffectRegen &&
			mEffectType != EffectT.kEffectPoison &&
			mEffectType != EffectT.kEffectResourceRegen)
		{
			return 0;
		}

		if (mFloats[kIndexTime] == 0)
		{
			return 0;
		}
		
		float floats[] = mFloats;
		if (effect != null)
		{
			floats = effect.mFloats;
		}
		
		float adjustedAmount = floats[kIndexAmount];
		float adjustedTime = floats[kIndexTime];
		
		// Unlike getRegenTotalRemaining, the multiplier is ignored when no runtime effect is
		// given.
		if (effectGivenMult != 1 && effect != null)
		{			
			float adjustedFloats[] = effect.multedFloats(effectGivenMult, false);
			adjustedAmount = adjustedFloats[kIndexAmount];
			adjustedTime = adjustedFloats[kIndexTime];
			if (adjustedTime == 0)
			{
				return 0;
			}			
		}		
		
		int totalEvents = (int)Math.floor(adjustedTime / Q.gm.mRegenDelay);
		int eventsLeft = totalEvents;
		double timeSliver = ((adjustedTime / Q.gm.mRegenDelay) - Math.floor(adjustedTime / Q.gm.mRegenDelay));
		float amount = (float)((adjustedAmount * Q.gm.mRegenDelay) / Q.gm.mRoundTime);
		if (amount < 0)
		{
			amount = -amount;
		}
		// Equal to amount × time / delay. It is split only to mirror getRegenTotalRemaining, where
		// whole events get counted down.
		amount = (amount * eventsLeft) + (float)(amount * timeSliver);
		
		return amount;
	}	
	
	/**
	 * Like getRegenTotal, but for a live effect it subtracts the regen events already elapsed. The
	 * elapsed count comes from the battle clock measured from endTime - time. A non-1 multiplier
	 * needs a non-null effect.
	 */
	public float getRegenTotalRemaining(Effect effect, float effectGivenMult)
	{
		if (mEffectType != EffectT.kEffectRegen &&
			mEffectType != EffectT.kEffectPoison &&
			mEffectType != EffectT.kEffectResourceRegen)
		{
			return 0;
		}

		if (mFloats[kIndexTime] == 0)
		{
			return 0;
		}
		
		float floats[] = mFloats;
		if (effect != null)
		{
			floats = effect.mFloats;
		}
		
		float adjustedAmount = floats[kIndexAmount];
		float adjustedTime = floats[kIndexTime];			
		
		if (effectGivenMult != 1)
		{			
			float adjustedFloats[] = effect.multedFloats(effectGivenMult, false);
			adjustedAmount = adjustedFloats[kIndexAmount];
			adjustedTime = adjustedFloats[kIndexTime];
			if (adjustedTime == 0)
			{
				return 0;
			}			
		}
		
		int totalEvents = (int)Math.floor(adjustedTime / Q.gm.mRegenDelay);
		int eventsLeft;
		if (effect != null && effect.mEndTime > 0)
		{
			// The start time is reconstructed from the end time and the possibly scaled duration.
			// With an end time of 100, a duration of 30, a game time of 85 and a delay of 10: 15 /
			// 10 gives 1 elapsed event.
			double startTime = effect.mEndTime - adjustedTime;
			double timeSoFar = Q.mBattle.mGameTime - startTime;
			int eventsSoFar = (int)Math.floor(timeSoFar / Q.gm.mRegenDelay);
		
			eventsLeft = totalEvents - eventsSoFar;
		}
		else
		{
			eventsLeft = totalEvents;
		}
		
		double timeSliver = ((adjustedTime / Q.gm.mRegenDelay) - Math.floor(adjustedTime / Q.gm.mRegenDelay));
		
		float amount = (float)((adjustedAmount * Q.gm.mRegenDelay) / Q.gm.mRoundTime);
		if (amount < 0)
		{
			amount = -amount;
		}
		amount = (amount * eventsLeft) + (float)(amount * timeSliver);
		
		return amount;		
	}	
	
	/**
	 * Classifies the effect as beneficial to whoever receives it. Signs flip with the mode: for
	 * div, a positive amount shrinks the value, and for mult or add a positive amount grows it.
	 * Triggers take their answer from the sub-effect, inverted when the effect is given to someone
	 * else.
	 */
	public boolean isPositiveEffect()
	{
		switch(mEffectType)
		{
			case EffectT.kEffectDamage:
				if (mFloats[0] < 0)
				{
					return true;
				}
				break;
			case EffectT.kEffectRegen:
			case EffectT.kEffectResourceAdd:
			case EffectT.kEffectResourceRegen:
				if (mFloats[0] > 0)
				{
					return true;
				}
				break;
			case EffectT.kEffectShield:
				return true;
			case EffectT.kEffectSpeed:
			case EffectT.kEffectQuickness:
			case EffectT.kEffectMoveSpeed:
			case EffectT.kEffectMoveSpeedPre:
				// parse never sets mGivenOrTaken for the speed types, so they take the second
				// branch: mult or add with a positive amount, or div with a negative one, counts
				// as positive.
				if (mGivenOrTaken != 0 &&
					!(mGivenOrTaken == 1 && mDamageOrHeal == 1))
				{
					if (mAddOrMultOrDivOrSet == 2 && mFloats[0] > 0)
					{
						return true;
					}
					else if (mAddOrMultOrDivOrSet == 1 && mFloats[0] < 0)
					{
						return true;
					}				
					else if (mAddOrMultOrDivOrSet == 0 && mFloats[0] < 0)
					{
						return true;
					}				
				}
				else
				{
					if (mAddOrMultOrDivOrSet == 2 && mFloats[0] < 0)
					{
						return true;
					}
					else if (mAddOrMultOrDivOrSet == 1 && mFloats[0] > 0)
					{
						return true;
					}				
					else if (mAddOrMultOrDivOrSet == 0 && mFloats[0] > 0)
					{
						return true;
					}									
				}
				break;
			case EffectT.kEffectDamageAdjust:
				// Damage taken counts as positive when reduced, for example damageTaken mult -0.2.
				// Damage given and healing taken count as positive when increased.
				if (mGivenOrTaken != 0 &&
					!(mGivenOrTaken == 1 && mDamageOrHeal == 1))
				{
					if (mAddOrMultOrDivOrSet == 2 && mFloats[0] > 0)
					{
						return true;
					}
					else if (mAddOrMultOrDivOrSet == 1 && mFloats[0] < 0)
					{
						return true;
					}				
					else if (mAddOrMultOrDivOrSet == 0 && mFloats[0] < 0)
					{
						return true;
					}				
				}
				else
				{
					if (mAddOrMultOrDivOrSet == 2 && mFloats[0] < 0)
					{
						return true;
					}
					else if (mAddOrMultOrDivOrSet == 1 && mFloats[0] > 0)
					{
						return true;
					}				
					else if (mAddOrMultOrDivOrSet == 0 && mFloats[0] > 0)
					{
						return true;
					}	
				}
				break;
				
			case EffectT.kEffectEffectAdjust:
				// Taken adjustments not limited to friendly sources count as positive when they
				// reduce what is received. Other combinations fall through to false.
				if (mGivenOrTaken != 0 &&						
					!(mGivenOrTaken == 1 &&
					  mBothOrFriendlyOrHostile == 1))
				{
					if (mAddOrMultOrDivOrSet == 2 && mFloats[0] > 0)
					{
						return true;
					}
					else if (mAddOrMultOrDivOrSet == 1 && mFloats[0] < 0)
					{
						return true;
					}				
					else if (mAddOrMultOrDivOrSet == 0 && mFloats[0] < 0)
					{
						return true;
					}				
				}
				else if (mGivenOrTaken == 1 &&
						 mBothOrFriendlyOrHostile == 2)
				{
					if (mAddOrMultOrDivOrSet == 2 && mFloats[0] < 0)
					{
						return true;
					}
					else if (mAddOrMultOrDivOrSet == 1 && mFloats[0] > 0)
					{
						return true;
					}				
					else if (mAddOrMultOrDivOrSet == 0 && mFloats[0] > 0)
					{
						return true;
					}	
				}								
				break;
				
			case EffectT.kEffectIfDamageMultiply:					
				// Giving through ifDamageMultiply is positive when the amount is negative. Taking
				// is positive when the amount is positive.
				if (mGiveOrTake == 0)
				{
					if (mFloats[0] < 0)
					{
						return true;					
					}
				}
				else
				{
					if (mFloats[0] > 0)
					{
						return true;					
					}
				}
				break;

			case EffectT.kEffectIfDamage:
			case EffectT.kEffectIfDeath:				
				// A give trigger helps its owner when the sub-effect it gives is harmful. A take
				// trigger helps when the sub-effect it receives is beneficial.
				if (mGiveOrTake == 0)
				{
					if (mSubEffectT == null)
					{
						return false;
					}
					else if (mSubEffectT.isNegativeEffect())
					{
						return true;
					}
				}
				else
				{
					if (mSubEffectT == null)
					{
						return false;
					}
					else if (mSubEffectT.isPositiveEffect())
					{
						return true;					
					}
				}
				break;
			case EffectT.kEffectIfPartyKill:
				if (mSubEffectT == null)
				{
					return false;
				}
				else if (mSubEffectT.isPositiveEffect())
				{
					return true;					
				}
				break;
		}
		return false;
	}
	
	/**
	 * Mirror of isPositiveEffect. Poison, drain and the three control types are always negative.
	 * The speed types here ignore direction: a reduction is negative.
	 */
	public boolean isNegativeEffect()
	{
		switch(mEffectType)
		{
			case EffectT.kEffectDamage:
				if (mFloats[0] > 0)
				{
					return true;
				}
				break;
			case EffectT.kEffectRegen:
			case EffectT.kEffectResourceAdd:
			case EffectT.kEffectResourceRegen:
				if (mFloats[0] < 0)
				{
					return true;
				}
				break;
			case EffectT.kEffectPoison:
			case EffectT.kEffectDrain:
			case EffectT.kEffectStun:
			case EffectT.kEffectEntangle:		
			case EffectT.kEffectEnemyControl:	
				return true;
			case EffectT.kEffectSpeed:
			case EffectT.kEffectQuickness:
			case EffectT.kEffectMoveSpeed:
			case EffectT.kEffectMoveSpeedPre:
			if (mAddOrMultOrDivOrSet == 2 && mFloats[0] > 0)
				{
					return true;
				}
				else if (mAddOrMultOrDivOrSet == 1 && mFloats[0] < 0)
				{
					return true;
				}				
				else if (mAddOrMultOrDivOrSet == 0 && mFloats[0] < 0)
				{
					return true;
				}
				break;
			case EffectT.kEffectDamageAdjust:
				if (mGivenOrTaken != 0 &&
					!(mGivenOrTaken == 1 && mDamageOrHeal == 1))
				{
					if (mAddOrMultOrDivOrSet == 2 && mFloats[0] < 0)
					{
						return true;
					}
					else if (mAddOrMultOrDivOrSet == 1 && mFloats[0] > 0)
					{
						return true;
					}				
					else if (mAddOrMultOrDivOrSet == 0 && mFloats[0] > 0)
					{
						return true;
					}				
				}
				else
				{
					if (mAddOrMultOrDivOrSet == 2 && mFloats[0] > 0)
					{
						return true;
					}
					else if (mAddOrMultOrDivOrSet == 1 && mFloats[0] < 0)
					{
						return true;
					}				
					else if (mAddOrMultOrDivOrSet == 0 && mFloats[0] < 0)
					{
						return true;
					}	
				}
				break;
				
			case EffectT.kEffectEffectAdjust:
				if (mGivenOrTaken != 0 &&						
					!(mGivenOrTaken == 1 &&
					  mBothOrFriendlyOrHostile == 1))
				{
					if (mAddOrMultOrDivOrSet == 2 && mFloats[0] < 0)
					{
						return true;
					}
					else if (mAddOrMultOrDivOrSet == 1 && mFloats[0] > 0)
					{
						return true;
					}				
					else if (mAddOrMultOrDivOrSet == 0 && mFloats[0] > 0)
					{
						return true;
					}				
				}
				else if (mGivenOrTaken == 1 &&
						 mBothOrFriendlyOrHostile == 2)
				{
					if (mAddOrMultOrDivOrSet == 2 && mFloats[0] > 0)
					{
						return true;
					}
					else if (mAddOrMultOrDivOrSet == 1 && mFloats[0] < 0)
					{
						return true;
					}				
					else if (mAddOrMultOrDivOrSet == 0 && mFloats[0] < 0)
					{
						return true;
					}	
				}								
				break;			
				
			case EffectT.kEffectIfDamageMultiply:
				if (mGiveOrTake == 0)
				{
					if (mFloats[0] > 0)
					{
						return true;					
					}
				}
				else
				{
					if (mFloats[0] < 0)
					{
						return true;					
					}
				}
				break;
				
			case EffectT.kEffectIfDamage:			
			case EffectT.kEffectIfDeath:
				if (mGiveOrTake == 0)
				{
					if (mSubEffectT == null)
					{
						return false;
					}
					else if (mSubEffectT.isPositiveEffect())
					{
						return true;
					}
				}
				else
				{
					if (mSubEffectT == null)
					{
						return false;
					}
					else if (mSubEffectT.isNegativeEffect())
					{
						return true;					
					}
				}
				break;
			case EffectT.kEffectIfPartyKill:
				if (mSubEffectT == null)
				{
					return false;
				}
				else if (mSubEffectT.isNegativeEffect())
				{
					return true;					
				}
				break;				
		}
		return false;
	}
	
	/**
	 * True for effects that restore HP: negative damage, positive regen, a positive HP take in
	 * ifDamageMultiply, or a trigger whose received sub-effect heals.
	 */
	public boolean isHeal()
	{
		switch(mEffectType)
		{
			case EffectT.kEffectDamage:
				if (mFloats[0] < 0)
				{
					return true;
				}
				break;
			case EffectT.kEffectRegen:
				if (mFloats[0] > 0)
				{
					return true;
				}
				break;										
			case EffectT.kEffectIfDamageMultiply:
				if (mResourceIndex == -1 && mGiveOrTake == 1)
				{
					if (mFloats[0] > 0)
					{
						return true;					
					}
				}
				break;

			case EffectT.kEffectIfDamage:
			case EffectT.kEffectIfDeath:		
			case EffectT.kEffectIfPartyKill:
				if (mGiveOrTake == 1 || mEffectType == kEffectIfPartyKill)
				{
					if (mSubEffectT == null)
					{
						return false;
					}
					else if (mSubEffectT.isHeal())
					{
						return true;
					}
				}				
				break;
		}
		
		return false;
	}
	
	/**
	 * Damaging means positive damage, negative regen, poison or drain. triggersIfDamage uses the
	 * same rule.
	 */
	public boolean isDamaging()
	{
		switch (mEffectType)
		{
			case EffectT.kEffectDamage:
				if (mFloats[0] > 0)
				{
					return true;
				}
				break;
			case EffectT.kEffectRegen:
				if (mFloats[0] < 0)
				{
					return true;
				}
				break;
			case EffectT.kEffectPoison:
			case EffectT.kEffectDrain:
				return true;
		}
		return false;
	}

	/**
	 * Timing matters for the adjust types: a taken adjustment from non-friendly sources is
	 * resistance-adjusted only when untimed (time slot 0). The timed case moves to
	 * isAdjustedByOpposingFactionMult.
	 */
	public boolean isAdjustedByResistance()
	{
		switch (mEffectType)
		{
			case EffectT.kEffectDamage:
			case EffectT.kEffectRegen:
			case EffectT.kEffectPoison:
			case EffectT.kEffectDrain:
			case EffectT.kEffectResourceAdd:
			case EffectT.kEffectResourceRegen:
			case EffectT.kEffectShield:
			case EffectT.kEffectSummon:
			case EffectT.kEffectIfDamage:
			case EffectT.kEffectIfDeath:
			case EffectT.kEffectIfPartyKill:
			case EffectT.kEffectImmuneToControl:
				return false;
				
			case EffectT.kEffectStun:
			case EffectT.kEffectEntangle:		
			case EffectT.kEffectEnemyControl:	
			case EffectT.kEffectTeleport:
			case EffectT.kEffectResurrection:
			case EffectT.kEffectSpeed:
			case EffectT.kEffectQuickness:
			case EffectT.kEffectMoveSpeed:
				return true;
				
			case EffectT.kEffectDamageAdjust:
			case EffectT.kEffectEffectAdjust:
				if (mGivenOrTaken == 0)
				{
					return true;
				}
				if (mGivenOrTaken == 1 && mBothOrFriendlyOrHostile != 1 && mFloats[1] == 0)
				{
					return true;
				}
				break;
			case EffectT.kEffectIfDamageMultiply:
				if (mGivenOrTaken == 0)
				{
					return true;
				}
				if (mGivenOrTaken == 1 && mDamageOrHeal == 0 && mFloats[1] == 0)
				{
					return true;
				}
				break;
		}
		return false;
	}

	/**
	 * Complement of the untimed rule above: a timed, taken, non-friendly adjustment scales by the
	 * opposing faction's multiplier.
	 */
	public boolean isAdjustedByOpposingFactionMult()
	{
		switch (mEffectType)
		{
			case EffectT.kEffectDamageAdjust:
			case EffectT.kEffectEffectAdjust:
				if (mGivenOrTaken == 1 && mBothOrFriendlyOrHostile != 1 && mFloats[1] != 0)
				{
					return true;
				}
				break;
			case EffectT.kEffectIfDamageMultiply:
				if (mGivenOrTaken == 1 && mDamageOrHeal == 0 && mFloats[1] != 0)
				{
					return true;
				}
				break;
		}
		return false;
	}

	/**
	 * Everything resistance-adjusted, plus taken adjustments limited to friendly sources and
	 * healing taken through ifDamageMultiply.
	 */
	public boolean isAdjustedBySameFactionMult()
	{
		if (isAdjustedByResistance())
		{
			return true;
		}
		
		switch (mEffectType)
		{
			case EffectT.kEffectDamageAdjust:
			case EffectT.kEffectEffectAdjust:
				if (mGivenOrTaken == 1 && mBothOrFriendlyOrHostile == 1)
				{
					return true;
				}
				break;
			case EffectT.kEffectIfDamageMultiply:
				if (mGivenOrTaken == 1 && mDamageOrHeal == 1)
				{
					return true;
				}
				break;
		}
		return false;
	}

	/**
	 * Only give-style damage or death triggers send their sub-effect to the other side. Party-kill
	 * triggers never do.
	 */
	public boolean subEffectHitsOpposingFaction()
	{
		switch (mEffectType)
		{
			case EffectT.kEffectIfDamage:
			case EffectT.kEffectIfDeath:
				if (mGiveOrTake == 0)
				{
					return true;
				}
				break;
			case EffectT.kEffectIfPartyKill:
				return false;
		}
		return false;		
	}
	
	/**
	 * True for effects that travel with a damage event. Triggers qualify when their received
	 * sub-effect does; party-kill triggers always count as received.
	 */
	public boolean goesWithDamage()
	{
		switch (mEffectType)
		{
			case EffectT.kEffectDamage:
			case EffectT.kEffectRegen:
			case EffectT.kEffectPoison:
			case EffectT.kEffectDrain:
			case EffectT.kEffectShield:
				return true;
			case EffectT.kEffectDamageAdjust:
			case EffectT.kEffectEffectAdjust:
				if (mGivenOrTaken == 1)
				{
					return true;
				}
				break;
			case EffectT.kEffectIfDamageMultiply:
				if (mGiveOrTake == 1 && mResourceIndex == -1)
				{
					return true;
				}
				break;

			case EffectT.kEffectIfDamage:
			case EffectT.kEffectIfDeath:			
			case EffectT.kEffectIfPartyKill:			
				if ((mGiveOrTake == 1 ||
					 mEffectType == EffectT.kEffectIfPartyKill) && 
					mSubEffectT.goesWithDamage())
				{
					return true;
				}
				break;
		}
		return false;
	}	

	/**
	 * Same rule as isDamaging: only a harmful direct hit or damage over time can set off ifDamage
	 * triggers.
	 */
	public boolean triggersIfDamage()
	{
		switch (mEffectType)
		{
			case EffectT.kEffectDamage:
				if (mFloats[0] > 0)
				{
					return true;
				}
				break;
			case EffectT.kEffectRegen:
				if (mFloats[0] < 0)
				{
					return true;
				}
				break;
			case EffectT.kEffectPoison:
			case EffectT.kEffectDrain:
				return true;
		}
		return false;
	}	
	
	/**
	 * A disable is anything that hinders the target: resource loss, control effects, speed-type
	 * reductions (a negative mult or add, or a positive div), lowered output on the given side,
	 * resource loss through ifDamageMultiply, or triggers carrying such a sub-effect.
	 */
	public boolean isDisable()
	{
		switch (mEffectType)
		{
			case EffectT.kEffectResourceAdd:
			case EffectT.kEffectResourceRegen:
				if (mFloats[0] < 0)
				{
					return true;
				}
				break;
			case EffectT.kEffectStun:
			case EffectT.kEffectEntangle:
			case EffectT.kEffectEnemyControl:	
				return true;
			case EffectT.kEffectSpeed:
			case EffectT.kEffectQuickness:
			case EffectT.kEffectMoveSpeed:
				if ((mFloats[0] < 0 && mAddOrMultOrDivOrSet != 2) || 
					(mFloats[0] > 0 && mAddOrMultOrDivOrSet == 2))
				{
					return true;
				}
				break;
			case EffectT.kEffectDamageAdjust:
			case EffectT.kEffectEffectAdjust:
				if (mFloats[0] < 0 && mGivenOrTaken == 0)
				{
					return true;
				}
				break;
			case EffectT.kEffectIfDamageMultiply:
				if (mGiveOrTake == 1 && mResourceIndex != -1 && mFloats[0] < 0)
				{
					return true;
				}
				break;
			case EffectT.kEffectIfDamage:				
			case EffectT.kEffectIfDeath:
				if (mGiveOrTake == 1 && mSubEffectT.isDisable())
				{
					return true;
				}
				break;
			case EffectT.kEffectIfPartyKill:
				if (mSubEffectT.isDisable())
				{
					return true;
				}
				break;
		}
		return false;
	}	
	
	/**
	 * Returns true for these nine types: damage, drain, resourceAdd, teleport, shield, HP or
	 * resource, move speed pre, startsInRange and floating. Every other type returns false.
	 */
	public boolean hasNoTimeForImpactDelayAdjust()
	{
		switch (mEffectType)
		{
			case EffectT.kEffectDamage:
			case EffectT.kEffectDrain:
			case EffectT.kEffectResourceAdd:
			case EffectT.kEffectTeleport:
			case EffectT.kEffectShield:
			case EffectT.kEffectHPOrResource:
			case EffectT.kEffectMoveSpeedPre:
			case EffectT.kEffectStartsInRange:
			case EffectT.kEffectFloating:
				return true;
		}
		return false;		
	}
	
	/**
	 * Types that change what a unit can do or where it can move, as opposed to its HP or numbers.
	 */
	public boolean affectsAction()
	{
		switch (mEffectType)
		{
			case EffectT.kEffectStun:
			case EffectT.kEffectEntangle:
			case EffectT.kEffectEnemyControl:
			case EffectT.kEffectTeleport:
			case EffectT.kEffectQuickness:
			case EffectT.kEffectSpeed:
			case EffectT.kEffectMoveSpeed:
			case EffectT.kEffectMoveSpeedPre:	
			case EffectT.kEffectStartsInRange:
			case EffectT.kEffectFloating:
				return true;
		}
		return false;
	}	
	
	/**
	 * Matches only the given side and only an exact element index, so a wildcard adjustment (-1)
	 * matches only when -1 is passed.
	 */
	public boolean affectsElementDealt(int elementIndex)
	{
		switch (mEffectType)
		{
			case EffectT.kEffectDamageAdjust:
			case EffectT.kEffectEffectAdjust:
			case EffectT.kEffectIfDamageMultiply:
			case EffectT.kEffectIfDamage:
				if (mElementAffectedIndex == elementIndex && mGivenOrTaken == 0)
				{
					return true;
				}
				break;
		}
		return false;
	}	

	/**
	 * True for effects that change how much a unit puts out: control and speed types, given-side
	 * adjustments, give triggers on the given side, or take triggers whose sub-effect does.
	 */
	public boolean impactsActiveOutput()
	{
		switch (mEffectType)
		{
			case EffectT.kEffectStun:
			case EffectT.kEffectEntangle:
			case EffectT.kEffectQuickness:
			case EffectT.kEffectSpeed:
			case EffectT.kEffectMoveSpeed:
				return true;
			case EffectT.kEffectDamageAdjust:
			case EffectT.kEffectEffectAdjust:
				if (mGivenOrTaken == 0)
				{
					return true;
				}
				break;
			case EffectT.kEffectIfDamage:
			case EffectT.kEffectIfDeath:	
			case EffectT.kEffectIfPartyKill:
				if (mGiveOrTake == 0 && mGivenOrTaken == 0)
				{
					return true;
				}
				if (mGiveOrTake == 1 && mSubEffectT.impactsActiveOutput())
				{
					return true;
				}
				break;
		}
		return false;
	}	
	
	/**
	 * Only the give form of ifDamageMultiply, ifDamage and ifDeath can be true: when it fires on
	 * taken damage, or when the ability targets enemies.
	 */
	public boolean tendsDistributed(boolean targetsEnemy)
	{			
		switch (mEffectType)
		{
			case EffectT.kEffectIfDamageMultiply:
			case EffectT.kEffectIfDamage:
			case EffectT.kEffectIfDeath:
				if (mGiveOrTake == 0)
				{
					if (mGivenOrTaken == 1 ||
						targetsEnemy)
					{
						return true;
					}
				}
				break;
		}
		return false;
	}
	
	/**
	 * Finds the resource touched, either directly or through a trigger's sub-effect (via its
	 * pretend form), and reports whether that resource is marked shared. Given-side triggers and
	 * HP-only multiplies return false.
	 */
	public boolean isPassiveSharedResAdjust()
	{
		int resourceIndex = -1;
		
		switch (mEffectType)
		{			
			case EffectT.kEffectResourceAdd:
			case EffectT.kEffectResourceRegen:
				resourceIndex = mResourceIndex;			
				break;
			case EffectT.kEffectIfDamageMultiply:
				if (mGivenOrTaken == 0)
				{
					return false;
				}
				if (mResourceIndex != -1)
				{
					resourceIndex = mResourceIndex;
				}
				else
				{
					return false;
				}
				break;
			case EffectT.kEffectIfDamage:
			case EffectT.kEffectIfDeath:
				if (mGivenOrTaken == 0)
				{
					return false;
				}
				if (mSubEffectT.pretend().isPassiveSharedResAdjust())
				{
					resourceIndex = mSubEffectT.mResourceIndex;
				}
				else
				{
					return false;
				}
				break;	
			case EffectT.kEffectIfPartyKill:
				if (mSubEffectT.pretend().isPassiveSharedResAdjust())
				{
					resourceIndex = mSubEffectT.mResourceIndex;
				}
				else
				{
					return false;
				}
				break;
		}

		if (resourceIndex == -1)
		{
			return false;
		}
		
		if (Q.gm.mResourceDefs.get(resourceIndex).mIsShared)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Direct HP and resource changes, summons and resurrection return false. Control, speed and
	 * adjustment types return true. Triggers return true unless they take, in which case the
	 * sub-effect decides.
	 */
	public boolean applyTargetQualityToConverted()
	{
		switch (mEffectType)
		{
			case EffectT.kEffectDamage:
			case EffectT.kEffectRegen:
			case EffectT.kEffectPoison:
			case EffectT.kEffectDrain:
			case EffectT.kEffectResourceAdd:
			case EffectT.kEffectResourceRegen:
			case EffectT.kEffectShield:			
			case EffectT.kEffectSummon:
			case EffectT.kEffectResurrection:
				return false;
				
			case EffectT.kEffectStun:
			case EffectT.kEffectEntangle:		
			case EffectT.kEffectEnemyControl:	
			case EffectT.kEffectTeleport:
			case EffectT.kEffectSpeed:
			case EffectT.kEffectQuickness:
			case EffectT.kEffectMoveSpeed:
			case EffectT.kEffectDamageAdjust:
			case EffectT.kEffectEffectAdjust:
			case EffectT.kEffectIfDamageMultiply:
				return true;
				
			case EffectT.kEffectIfDamage:
			case EffectT.kEffectIfDeath:
			case EffectT.kEffectIfPartyKill:
				if (mGiveOrTake == 1)
				{
					return mSubEffectT.applyTargetQualityToConverted();
				}
				return true;
				
			default:
				return false;
		}
	}
	
	/**
	 * If this type touches a resource directly, only that resource is considered and -1 comes back
	 * when it is not shared. The sub-effect is searched only for types without their own resource.
	 */
	public int indexOfSharedResourceImpacted()
	{
		if (mEffectType == EffectT.kEffectResourceAdd ||
			mEffectType == EffectT.kEffectResourceRegen ||
			(mEffectType == EffectT.kEffectIfDamageMultiply && mResourceIndex != -1) ||
			(mEffectType == EffectT.kEffectHPOrResource && mResourceIndex != -1))
		{
			if (Q.gm.mResourceDefs.get(mResourceIndex).mIsShared)
			{
				return mResourceIndex;
			}			
		}
		else
		{
			if (mSubEffectT != null)
			{
				return mSubEffectT.indexOfSharedResourceImpacted();
			}
		}
		return -1;
	}
	
	/**
	 * Compares templates without runtime values.
	 */
	public static boolean effectTCompare(EffectT effectTemplate1, EffectT effectTemplate2)
	{
		return effectTCompare(effectTemplate1, null, effectTemplate2, null);
	}
	
	/**
	 * Ordering test for sortEffectsT: returns true when the first should come before the second,
	 * and also when they tie. Keys in order: type, the direction and filter flags, resource,
	 * element, then mode descending (set before div before mult before add), then amount by
	 * strength, then untimed before timed and longer before shorter. Last come the sub-effect
	 * amounts and times, used only when both runtime effects share a template.
	 */
	public static boolean effectTCompare(EffectT effectTemplate1, Effect effect1,
										 EffectT effectTemplate2, Effect effect2)
	{
		if (effectTemplate1.mEffectType < effectTemplate2.mEffectType)
		{
			return true;
		}
		if (effectTemplate1.mEffectType > effectTemplate2.mEffectType)
		{
			return false;
		}
		if (effectTemplate1.mGivenOrTaken < effectTemplate2.mGivenOrTaken)
		{
			return true;
		}
		if (effectTemplate1.mGivenOrTaken > effectTemplate2.mGivenOrTaken)
		{
			return false;
		}
		if (effectTemplate1.mGiveOrTake < effectTemplate2.mGiveOrTake)
		{
			return true;
		}
		if (effectTemplate1.mGiveOrTake > effectTemplate2.mGiveOrTake)
		{
			return false;
		}
		if (effectTemplate1.mDamageOrHeal < effectTemplate2.mDamageOrHeal)
		{
			return true;
		}
		if (effectTemplate1.mDamageOrHeal > effectTemplate2.mDamageOrHeal)
		{
			return false;
		}
		if (effectTemplate1.mIncludeDamage == false && effectTemplate2.mIncludeDamage)
		{
			return true;
		}
		if (effectTemplate1.mIncludeDamage && effectTemplate2.mIncludeDamage == false)
		{
			return false;
		}	
		if (effectTemplate1.mIncludeSummonings == false && effectTemplate2.mIncludeSummonings)
		{
			return true;
		}
		if (effectTemplate1.mIncludeSummonings && effectTemplate2.mIncludeSummonings == false)
		{
			return false;
		}	
		if (effectTemplate1.mStartOrMaxOrBoth < effectTemplate2.mStartOrMaxOrBoth)
		{
			return true;
		}
		if (effectTemplate1.mStartOrMaxOrBoth > effectTemplate2.mStartOrMaxOrBoth)
		{
			return false;
		}
		if (effectTemplate1.mBothOrFriendlyOrHostile < effectTemplate2.mBothOrFriendlyOrHostile)
		{
			return true;
		}
		if (effectTemplate1.mBothOrFriendlyOrHostile > effectTemplate2.mBothOrFriendlyOrHostile)
		{
			return false;
		}
		if (effectTemplate1.mResourceIndex < effectTemplate2.mResourceIndex)
		{
			return true;
		}
		if (effectTemplate1.mResourceIndex > effectTemplate2.mResourceIndex)
		{
			return false;
		}		
		if (effectTemplate1.mElementAffectedIndex < effectTemplate2.mElementAffectedIndex)
		{
			return true;
		}
		if (effectTemplate1.mElementAffectedIndex > effectTemplate2.mElementAffectedIndex)
		{
			return false;
		}		
		if (effectTemplate1.mAddOrMultOrDivOrSet > effectTemplate2.mAddOrMultOrDivOrSet)
		{
			return true;
		}
		if (effectTemplate1.mAddOrMultOrDivOrSet < effectTemplate2.mAddOrMultOrDivOrSet)
		{
			return false;
		}							
				
		float floats1[] = effectTemplate1.mFloats;
		if (effect1 != null)
		{
			floats1 = effect1.mFloats;
		}		

		float floats2[] = effectTemplate2.mFloats;		
		if (effect2 != null)
		{
			floats2 = effect2.mFloats;
		}		
				
		// Amounts: two negatives put the larger magnitude first (-5 before -3), and a negative
		// goes after a non-negative. A non-negative first with a positive second puts the larger
		// first, so 0 against 2 returns false. When the second is 0 or negative, the first wins.
		if (floats1[kIndexAmount] < 0)
		{
			if (floats2[kIndexAmount] < 0)
			{
				if (-floats1[kIndexAmount] > -floats2[kIndexAmount])
				{
					return true;
				}
				if (-floats1[kIndexAmount] < -floats2[kIndexAmount])
				{
					return false;
				}
			}
			else
			{
				return false;
			}
		}
		else if (floats2[kIndexAmount] > 0)
		{				
			if (floats1[kIndexAmount] > floats2[kIndexAmount])
			{
				return true;
			}
			if (floats1[kIndexAmount] < floats2[kIndexAmount])
			{
				return false;
			}
		}
		else
		{
			return true;
		}
		
		if (floats1[kIndexTime] == 0 && floats2[kIndexTime] > 0)
		{
			return true;
		}
		if (floats1[kIndexTime] > 0 && floats2[kIndexTime] == 0)
		{
			return false;
		}		
		
		if (floats1[kIndexTime] > 0 && floats2[kIndexTime] > 0)
		{
			if (floats1[kIndexTime] > floats2[kIndexTime])
			{
				return true;
			}
			if (floats1[kIndexTime] < floats2[kIndexTime])
			{
				return false;
			}
		}
		
		if (effect1 != null && effect2 != null && effect1.mEffectTemplate == effect2.mEffectTemplate)
		{
			if (effect1.mSubEffect != null && effect2.mSubEffect != null)
			{
				Effect subEffect1 = effect1.mSubEffect;
				Effect subEffect2 = effect2.mSubEffect;
				if (subEffect1.mFloats[kIndexAmount] > 0)
				{
					if (subEffect1.mFloats[kIndexAmount] > subEffect2.mFloats[kIndexAmount])
					{
						return true;
					}
					if (subEffect1.mFloats[kIndexAmount] < subEffect2.mFloats[kIndexAmount])
					{
						return false;
					}				
				}
				else if (subEffect1.mFloats[kIndexAmount] < 0)
				{
					if (subEffect1.mFloats[kIndexAmount] < subEffect2.mFloats[kIndexAmount])
					{
						return true;
					}
					if (subEffect1.mFloats[kIndexAmount] > subEffect2.mFloats[kIndexAmount])
					{
						return false;
					}				
				}
				
				if (subEffect1.mFloats[kIndexTime] > subEffect2.mFloats[kIndexTime])
				{
					return true;
				}
				if (subEffect1.mFloats[kIndexTime] < subEffect2.mFloats[kIndexTime])
				{
					return false;
				}				
			}
		}
				
		return true;
	}
	
	/**
	 * Selection sort that returns a new list and leaves the input untouched. Because ties return
	 * true, the earlier element stays chosen, so equal templates keep their input order.
	 */
	public static Vector<EffectT> sortEffectsT(Vector<EffectT> effectsList)
	{
		Vector<EffectT> newList = new Vector<EffectT>();

		EffectT earliestEffectT;
		int earliestIndex, index;

		Vector<EffectT> tempList = new Vector<EffectT>();
		tempList.addAll(effectsList);
		
		while (tempList.size() > 0)
		{
			earliestIndex = 0;
			earliestEffectT = tempList.get(0);
			for (index = 1; index < tempList.size(); index++)
			{
				if (effectTCompare(earliestEffectT, tempList.get(index)) == false)
				{
					earliestEffectT = tempList.get(index);
					earliestIndex = index;
				}
			}
			newList.add(earliestEffectT);
			tempList.removeElementAt(earliestIndex);
		}
		
		return newList;
	}

	/**
	 * True when two templates are close enough that one may cancel the other: same type and every
	 * direction, filter, resource, element and mode field equal. For add and mult the amounts must
	 * not have opposite signs, and the type must be one that typeMightNotStack lists.
	 */
	public static boolean mightNotStack(EffectT effectTemplate1, EffectT effectTemplate2)
	{
		if (effectTemplate1.mEffectType != effectTemplate2.mEffectType)
		{
			return false;
		}		
		if (effectTemplate1.mGivenOrTaken != effectTemplate2.mGivenOrTaken)
		{
			return false;
		}		
		if (effectTemplate1.mGiveOrTake != effectTemplate2.mGiveOrTake)
		{
			return false;
		}		
		if (effectTemplate1.mDamageOrHeal != effectTemplate2.mDamageOrHeal)
		{
			return false;
		}		
		if (effectTemplate1.mIncludeDamage != effectTemplate2.mIncludeDamage)
		{
			return false;
		}				
		if (effectTemplate1.mIncludeSummonings != effectTemplate2.mIncludeSummonings)
		{
			return false;
		}		
		if (effectTemplate1.mStartOrMaxOrBoth != effectTemplate2.mStartOrMaxOrBoth)
		{
			return false;
		}		
		if (effectTemplate1.mBothOrFriendlyOrHostile != effectTemplate2.mBothOrFriendlyOrHostile)
		{
			return false;
		}		
		if (effectTemplate1.mResourceIndex != effectTemplate2.mResourceIndex)
		{
			return false;
		}		
		if (effectTemplate1.mElementAffectedIndex != effectTemplate2.mElementAffectedIndex)
		{
			return false;
		}		
		if (effectTemplate1.mAddOrMultOrDivOrSet != effectTemplate2.mAddOrMultOrDivOrSet)
		{
			return false;
		}
		
		if (effectTemplate1.mAddOrMultOrDivOrSet == 0 ||
			effectTemplate1.mAddOrMultOrDivOrSet == 1)
		{
			if (effectTemplate1.mFloats[EffectT.kIndexAmount] < 0 &&
				effectTemplate2.mFloats[EffectT.kIndexAmount] > 0)
			{
				return false;
			}
			else if (effectTemplate1.mFloats[EffectT.kIndexAmount] > 0 &&
					 effectTemplate2.mFloats[EffectT.kIndexAmount] < 0)
			{
				return false;
			}
		}
		
		if (effectTemplate1.typeMightNotStack() == false)
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Decides that the second template should be dropped. This holds for the same instance, for
	 * set mode, for enemy control, or when the stack types may not stack. Trigger types are never
	 * dropped once they get this far.
	 */
	public static boolean doesntStack(EffectT effectTemplate1, EffectT effectTemplate2)
	{
		if (mightNotStack(effectTemplate1, effectTemplate2) == false)
		{
			return false;
		}
		
		if ((effectTemplate1 != null) && (effectTemplate1 == effectTemplate2))
		{
			return true;
		}
		
		switch (effectTemplate1.mEffectType)
		{
			case EffectT.kEffectIfDamage:
			case EffectT.kEffectIfDeath:
			case EffectT.kEffectIfPartyKill:
				return false;
		}
		
		if (effectTemplate1.mAddOrMultOrDivOrSet == 3)
		{
			return true;
		}
		
		if (effectTemplate1.mEffectType == EffectT.kEffectEnemyControl)
		{
			return true;
		}
		
		if (Q.gm.canStackTypesStack(effectTemplate1.mStackTypeIndex,
									effectTemplate2.mStackTypeIndex))
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Types whose copies are candidates for not stacking. Damage, regen, stun and the other
	 * unlisted types always stack.
	 */
	public boolean typeMightNotStack()
	{
		switch (mEffectType)
		{
			case EffectT.kEffectPoison:
			case EffectT.kEffectDamageAdjust:
			case EffectT.kEffectEffectAdjust:
			case EffectT.kEffectSpeed:
			case EffectT.kEffectQuickness:
			case EffectT.kEffectMoveSpeed:
			case EffectT.kEffectEnemyControl:
			case EffectT.kEffectIfDamageMultiply:
			case EffectT.kEffectIfDamage:
			case EffectT.kEffectIfDeath:
			case EffectT.kEffectIfPartyKill:				
			case EffectT.kEffectMoveSpeedPre:
			case EffectT.kEffectHPOrResource:
				return true;
		}
		return false;
	}
	
	/**
	 * The resource a unit gains or loses itself. ifDamageMultiply counts only its take form, and
	 * triggers count only through a sub-effect the owner receives.
	 */
	public int getResourceAdjustIndex()
	{
		switch (mEffectType)
		{
			case EffectT.kEffectResourceAdd:
			case EffectT.kEffectResourceRegen:
				return mResourceIndex;
			case EffectT.kEffectIfPartyKill:
				if (mSubEffectT != null)
				{				
					if (mSubEffectT.getResourceAdjustIndex() != -1)
					{
						return mSubEffectT.getResourceAdjustIndex();
					}
				}				
				break;
			case EffectT.kEffectIfDamageMultiply:
				if (mGiveOrTake == 1)
				{
					return mResourceIndex;
				}
				break;
			case EffectT.kEffectIfDamage:
			case EffectT.kEffectIfDeath:
				if (mGiveOrTake == 1)
				{
					if (mSubEffectT != null)
					{				
						if (mSubEffectT.getResourceAdjustIndex() != -1)
						{
							return mSubEffectT.getResourceAdjustIndex();
						}
					}
				}
				break;				
		}
		return -1;
	}	
		
	/**
	 * Sorts, so the strongest of each similar group comes first, then scans back from each entry
	 * over its similar predecessors. The entry is removed as soon as one predecessor does not
	 * stack with it. The scan stops at the first predecessor that is not similar, since sorting
	 * keeps similar templates together. Decrementing index after removal keeps the next entry from
	 * being skipped.
	 */
	public static Vector<EffectT> removeEffectsTThatDontStack(Vector<EffectT> effectsT)
	{
		Vector<EffectT> sortedEffects = sortEffectsT(effectsT);
		EffectT curEffect;
		int index, index2;
		EffectT previousEffectT = null;
		
		for (index = 0; index < sortedEffects.size(); index = index + 1)
		{
			curEffect = sortedEffects.get(index);
			
			for (index2 = index - 1; index2 >= 0; index2 = index2 - 1)
			{
				previousEffectT = sortedEffects.get(index2);
				
				if (doesntStack(previousEffectT, curEffect) == true)
				{
					sortedEffects.removeElementAt(index);
					index = index - 1;
					break;					
				}
				else if (mightNotStack(previousEffectT, curEffect) == false)
				{
					break;
				}
			}			
		}
		
		return sortedEffects;
	}
	
	/**
	 * Keeps only the four between-combat types. removeEffectsTBetweenCombat returns the
	 * complement, so the two lists together cover the input.
	 */
	public static Vector<EffectT> getEffectsTBetweenCombat(Vector<EffectT> effectsT)
	{
		Vector<EffectT> newList = new Vector<EffectT>();
		for (EffectT effectT : effectsT)
		{
			if (effectT.mEffectType == EffectT.kEffectMoveSpeedPre ||
				effectT.mEffectType == EffectT.kEffectHPOrResource ||
				effectT.mEffectType == EffectT.kEffectStartsInRange ||
				effectT.mEffectType == EffectT.kEffectFloating)
			{
				newList.add(effectT);
			}
		}
		return newList;
	}
	
	public static Vector<EffectT> removeEffectsTBetweenCombat(Vector<EffectT> effectsT)
	{
		Vector<EffectT> newList = new Vector<EffectT>();
		for (EffectT effectT : effectsT)
		{
			if (effectT.mEffectType != EffectT.kEffectMoveSpeedPre &&
				effectT.mEffectType != EffectT.kEffectHPOrResource &&
				effectT.mEffectType != EffectT.kEffectStartsInRange &&
				effectT.mEffectType != EffectT.kEffectFloating)
			{
				newList.add(effectT);
			}
		}
		return newList;
	}
	
	/**
	 * Damage and regen amounts are shown unsigned, so a heal of -10 reads as 10. Time is converted
	 * back out of round-time units.
	 */
	@Override
	public float floatAdjustedForTextOutput(int floatIndex)
	{
		float amount = mFloats[floatIndex];
		switch(floatIndex)
		{
			case EffectT.kIndexAmount:
				switch (mEffectType)
				{
					case EffectT.kEffectDamage:
					case EffectT.kEffectRegen:
						if (amount < 0)
						{
							amount = -amount;
						}
						break;
				}
				break;
			case EffectT.kIndexTime:
				amount = (float)(amount / Q.gm.mRoundTime);
				break;
		}
		
		return amount;
	}
	
	/**
	 * The template that stands in for this one, which is the pretend effect when there is one.
	 */
	public EffectT pretend()
	{
		if (mPretendEffectT == null)
		{
			return this;
		}
		else
		{
			return mPretendEffectT;
		}
	}

	/**
	 * Reads fields in exactly the order serializeWrite writes them, after the superclass's fields.
	 * Any field added to one method must be added at the same position in the other. Object links
	 * are rebuilt through the serializer's pointer table.
	 */
	@Override
	public void serializeRead(DataInput input, MySerializer serializer) throws IOException
	{
		super.serializeRead(input, serializer);
		mID = input.readInt();
		mEffectType = input.readInt();
		mAddOrMultOrDivOrSet = input.readInt();
		mGivenOrTaken = input.readInt();
		mGiveOrTake = input.readInt();
		mDamageOrHeal = input.readInt();
		mIncludeDamage = MySerializer.readBoolean(input);
		mIncludeSummonings = MySerializer.readBoolean(input);
		mStartOrMaxOrBoth = input.readInt();
		mBothOrFriendlyOrHostile = input.readInt();
		mResourceIndex = input.readInt();
		mSummonUnitCount = input.readInt();
		mStackTypeIndex = input.readInt();
		mElementAffectedIndex = input.readInt();
		mCantBeMultiplied = MySerializer.readBoolean(input);
		mElementIndexes = MySerializer.readIntegerList(input);
		mTotalElementIndexes = MySerializer.readIntegerList(input);
		mSubEffectT = (EffectT)serializer.readObjectPointer(input);
		mSummonedMonsterType = (MonsterType)serializer.readObjectPointer(input);
		mAnimation = (Animation)serializer.readObjectPointer(input);
		mPretendEffectT = (EffectT)serializer.readObjectPointer(input);
		mPretendFromEffectT = (EffectT)serializer.readObjectPointer(input);
		mEffectPowMult = input.readDouble();
		mValPart = input.readFloat();
		mAdjustTime = MySerializer.readBoolean(input);
		mInsideAbilityT = (AbilityT)serializer.readObjectPointer(input);
		mInsideBuyableT = (BuyableT)serializer.readObjectPointer(input);
		mInsideMonsterType = (MonsterType)serializer.readObjectPointer(input);
		mInsideIndex = input.readInt();
		mSuperEffectT = (EffectT)serializer.readObjectPointer(input);
		mSourceName = MySerializer.readString(input);
		mSourceType = input.readInt();
		mFromIfDamageEffect = MySerializer.readBoolean(input);
		mIsSubEffect = MySerializer.readBoolean(input);
		mIsPassive = MySerializer.readBoolean(input);
		mTempSummonedMonsterTypeString = MySerializer.readString(input);
		mValuerValue = MySerializer.read3DDoubleArray(input);
		mInsideValuerValue = MySerializer.read3DDoubleArray(input);
		mElementUsage = MySerializer.read2DDoubleArray(input);
	}

	/**
	 * Writes the superclass first, then every field, in the order serializeRead expects. Linked
	 * templates are written as serializer pointers, not as nested copies.
	 */
	@Override
	public void serializeWrite(DataOutput output, MySerializer serializer) throws IOException
	{
		super.serializeWrite(output, serializer);
		output.writeInt(mID);
		output.writeInt(mEffectType);
		output.writeInt(mAddOrMultOrDivOrSet);
		output.writeInt(mGivenOrTaken);
		output.writeInt(mGiveOrTake);
		output.writeInt(mDamageOrHeal);
		MySerializer.writeBoolean(output, mIncludeDamage);
		MySerializer.writeBoolean(output, mIncludeSummonings);
		output.writeInt(mStartOrMaxOrBoth);
		output.writeInt(mBothOrFriendlyOrHostile);
		output.writeInt(mResourceIndex);
		output.writeInt(mSummonUnitCount);
		output.writeInt(mStackTypeIndex);
		output.writeInt(mElementAffectedIndex);
		MySerializer.writeBoolean(output, mCantBeMultiplied);
		MySerializer.writeIntegerList(output, mElementIndexes);
		MySerializer.writeIntegerList(output, mTotalElementIndexes);
		serializer.writeObjectPointer(output, mSubEffectT);
		serializer.writeObjectPointer(output, mSummonedMonsterType);
		serializer.writeObjectPointer(output, mAnimation);
		serializer.writeObjectPointer(output, mPretendEffectT);
		serializer.writeObjectPointer(output, mPretendFromEffectT);
		output.writeDouble(mEffectPowMult);
		output.writeFloat(mValPart);
		MySerializer.writeBoolean(output, mAdjustTime);
		serializer.writeObjectPointer(output, mInsideAbilityT);
		serializer.writeObjectPointer(output, mInsideBuyableT);
		serializer.writeObjectPointer(output, mInsideMonsterType);
		output.writeInt(mInsideIndex);
		serializer.writeObjectPointer(output, mSuperEffectT);
		MySerializer.writeString(output, mSourceName);
		output.writeInt(mSourceType);
		MySerializer.writeBoolean(output, mFromIfDamageEffect);
		MySerializer.writeBoolean(output, mIsSubEffect);
		MySerializer.writeBoolean(output, mIsPassive);
		MySerializer.writeString(output, mTempSummonedMonsterTypeString);
		MySerializer.write3DDoubleArray(output, mValuerValue);
		MySerializer.write3DDoubleArray(output, mInsideValuerValue);
		MySerializer.write2DDoubleArray(output, mElementUsage);
	}
    
}
