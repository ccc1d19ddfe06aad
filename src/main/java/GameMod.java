/*
 * Reads a mod's ModSpec.txt into one object that holds every game-wide tuning value and the lists
 * of hero classes, buyables, resources, elements, stack rules, macros and monster types, then
 * answers lookups on that data. loadModActual reads the file and hands its text to parseMod.
 * parseMod walks the text line by line: it skips blank and comment lines, switches section on
 * "section: " lines, joins lines that end in a comma, expands macros outside the Macros section,
 * and sends each line to the handler for the current section. Once every line is read, it resolves
 * names that may point forward in the file and checks array lengths against the final counts of
 * elements, resources and buyable types. Parse progress lives in fields so that parseError can
 * quote the line, and the recorded character offsets let outputChangedMod splice edited values
 * into a copy of the spec. serializeRead and serializeWrite carry the same fields in one fixed
 * order.
 */
import java.awt.Color;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

/** ModSpec.txt */
public class GameMod implements Serializable, MySerializable {
	/**
	 * Folder under "Mods/" that holds ModSpec.txt. loadModActual sets it before reading, and
	 * outputChangedMod and getModName later use it to build the same path or to find the mod's
	 * display name.
	 */
	public String mModFolderName;
	
	/**
	 * Hero classes in the order their lines appear in the Classes section; each class's mIndex
	 * equals its position here. buyableHeroClass lines look names up in this list while parsing,
	 * so a class must be listed before any buyable division that names it.
	 */
	public Vector<HeroClass> mHeroClasses = new Vector<HeroClass>();
	/**
	 * Every HeroArmorT parsed under the hero-armor buyable type, in file order, with
	 * mIndexInHeroArmors equal to its position. buyableHeroArmor lines look names up here during
	 * parsing, and the per-armor checks after parsing expect armor division i to line up with
	 * position i.
	 */
	public Vector<HeroArmorT> mHeroArmorsT = new Vector<HeroArmorT>();
	/**
	 * Buyable types in declaration order, each with mIndex equal to its position.
	 * mBuyableTargetValues, mInputValueOfBuyableSlot, mMultipliableBuyableType and
	 * mBuyableShouldConsume must each have one entry per type; parseMod checks this only after all
	 * lines are read, when the count is final.
	 */
	public Vector<BuyableType> mBuyableTypes = new Vector<BuyableType>();
	/**
	 * Monster types from the Monster Types section in file order; mIndex is the position here.
	 * Each is also added to the innermost open category.
	 */
	public Vector<MonsterType> mMonsterTypes = new Vector<MonsterType>();
	/**
	 * Rules read from "stack" lines in the Global section. canStackTypesStack scans them in this
	 * order, and the first rule that names the pair decides the answer.
	 */
	public Vector<StackDef> mStackDefs = new Vector<StackDef>();
	/**
	 * Stack type names interned by getStackTypeIndex: an unknown name is appended and its position
	 * becomes its index, so an index never changes once it has been handed out.
	 */
	public Vector<String> mStackNames = new Vector<String>();
	/**
	 * Element names from the "elements - " line. A name's position is its element index, and the
	 * element dimensions of mNormalElementUsage, mElementBonusMult and mPassiveElementBonusMult
	 * must equal this count.
	 */
	public Vector<String> mElementNames = new Vector<String>();
	/**
	 * Resources in the order of their "resource" lines. The position is the index that
	 * getResourceIndex returns, and it is the width that every per-resource array must match after
	 * parsing.
	 */
	public Vector<ResourceDef> mResourceDefs = new Vector<ResourceDef>();
	/**
	 * Top of the monster category tree, set by the first monsterCategoryStart line. Every other
	 * category and every monster type must be nested inside it.
	 */
	public MonsterCat mRootMonsterCat;
	/**
	 * Flat list of all categories, gathered from the root after a successful parse; each
	 * category's mIndex is set to its position here.
	 */
	public Vector<MonsterCat> mMonsterCatList;
	
	public boolean mAllowUnlockAll;
	/**
	 * Starts at -1, a value that always passes the end-of-parse check that it must not exceed the
	 * number of hero classes.
	 */
	public int mRandomHeroCount = -1;
	/**
	 * Must be at least 1. The Global handler rejects smaller values as soon as they are read.
	 */
	public int mRandomHeroBattlesBetween;
	public boolean mViewQuestBeforeBattle;
	public boolean mShowEquippableHelpText;
	public boolean mShowLevelUnlocked;
	public boolean mNormallyConfirmBeginQuest;
	public boolean mAllowBuyDuplicateBuyables;
	public double mRoundTime;
	public double mOneSecond;
	public double mRegenDelay;
	public float mPortionPitsMin;
	public float mPortionPitsMax;
	public float mPortionWallsMin;
	public float mPortionWallsMax;
	public int mStartsInRange;
	public float mDefaultHeroValue;
	public float mBaseLevelMult;
	public float mBuyableBaseLevelMult;
	public float mScoreLevelMultExponent;
	public int mMaxHeroesInBattle;
	public int mFinalLevel;
	public int mFinalLevelUnlockAll;
	public boolean mBossBattleEvenDist;
	public int mFirstQuestDefaultLevelDiff;
	public float mTimeLimit;
	public float mTimeLimitFlashRoundsRemaining;
	public double mMonstersBaseAdjustedValuePerQuest;
	public double mAdjustedValueBase;
	public double mDoubleHeroesMonsterMult;
	public double mVersusPortionCloseEnough;
	public double mVersusAttemptCountMax;
	public int mDemoEndGameLevel;
	public int mMapWidth;
	public int mMapHeight;
	public int mMapSpaceSize;
	public int mMapBottomRowsClear;
	public int mQuestsPerBossBattle;
	
	public int mMinDifficultyPercent;
	public int mMaxDifficultyPercent;
	
	public int mFastBattleTimePerFrame;
	
	public double mAutoQuestBossChance;
	public int mAutoQuestLevelJumpToTry;
	
	public double mAIEquippableStayingTime;
	public double mAIUnequippableStayingTime;
	public double mAIHealOverTimeRemMult;
	public double mAIResourcesOverTimeRemMult;
	public double mAISacrificeLifeHPPortion;
	public double mAISacrificeLifeMult;
	public int mAIMaxFindPathPerAbility;
	public double mAIPastEffectsAndDamageTime;
	public double mAIMaxStunTimeToStun;
	
	public boolean mDelayedDeployOn;
	public double mDelayedDeployInitialAdjustedValue;
	public double mDelayedDeployTotalAdjustedValue;
	public double mDelayedDeployAdjustedValueKilledForNormalScore;
	public double mDelayedDeployFromDeathMult;
	public double mDelayedDeployMaxDelay;
	public double mDelayedDeployExtraBossHowFar;
	public double mDelayedDeployDamageValuePortion;
	public double mDelayedDeployScoreLevelMultExponent;
	/**
	 * Must hold exactly two values; the Global handler rejects any other length.
	 */
	public double[] mDelayedDeployLiveUnitsMult;
	
	public boolean mDiffSimOn;
	
	/**
	 * Set by Animation.parseColor from the text after the key. A null result stops the parse with
	 * an error.
	 */
	public Color mWeaponBonusColor;
	public Color mWeaponPenaltyColor;
	public double mAverageDelayPortionOfTotal;
	
	public float mScoreMult;
	
	/**
	 * The instruction texts keep everything after the key and its single space verbatim. Because
	 * of this they can contain spaces, which the key/value split used for other Global keys would
	 * break apart.
	 */
	public String mNewGameInstructions;
	public String mNewGameInstructionsUnlockAll;
	public String mNewCharacterInstructions;
	public String mTownFirstTimeInstructions;
	public String mTownFirstTimeInstructionsUnlockAll;
	public String mTownNewCharacterInstructions;
	public String mDefaultBattleInstructions;
	
	public double mHeroArmorTargetValue;
	/**
	 * One target value per buyable type, in mBuyableTypes order. The length is checked against the
	 * type count once the whole spec is read.
	 */
	public double[] mBuyableTargetValues;
	public double mInputValueOfAction;
	/**
	 * One value per resource in mResourceDefs order, checked after parsing.
	 */
	public double[] mInputValueOfResources;
	/**
	 * One value per buyable type in mBuyableTypes order, checked after parsing.
	 */
	public double[] mInputValueOfBuyableSlot;
	public double mHeroNormalConfigIncrement;
	
	/**
	 * Numeric value taken from the matching Changeable's mOriginalValue when the Global line is
	 * read.
	 */
	public double mDefaultSoftnessTotalValue;
	public double mDefaultSoftnessDefPassValue;
	
	/**
	 * The parsed Changeable behind each softness default, kept so that an edited value can be
	 * written back through outputChangedMod. Neither of these two fields is written or read by the
	 * serialize methods.
	 */
	public GameModItem.Changeable mDefaultSoftnessTotalValueChangeable;
	public GameModItem.Changeable mDefaultSoftnessDefPassValueChangeable;
	
	public double mNormalPlayerSkillMult;
	/**
	 * Many one-dimensional arrays in this group are checked for exactly two entries when their
	 * Global line is read; the check sits next to each key in parseMod.
	 */
	public double[] mNormalDefPassValue;
	public double[] mNormalActiveValuePre;
	public double[] mNormalOffActValuePre;
	public double[] mNormalDefActValuePre;
	public double[] mNormalActionPortion;
	public double[] mNormalHealPortion;
	public double[] mNormalDamagePortion;
	public double[] mNormalPortionUsedOnAllies;
	public double[] mNormalDamagingEffectsPerSec;
	public double[] mNormalDamageAmount;
	public double[] mNormalHealAmount;
	/**
	 * Three levels deep. Each first-level entry must have five second-level entries, checked when
	 * the line is read, and each innermost array must have one value per element, checked after
	 * parsing.
	 */
	public double[][][] mNormalElementUsage;
	public double[] mNormalHP;
	public double[] mNormalMoveSpeed;
	/**
	 * One row per entry, each row holding one value per resource. The same rule applies to
	 * mNormalTotalResources, mNormalResourcesOTP, mPortionUsesResource, mNormalResourceValues and
	 * mNormalCurrentResources, all checked after parsing.
	 */
	public double[][] mNormalStartResources;
	public double[][] mNormalTotalResources;
	public double[][] mNormalResourcesOTP;
	public double[][] mPortionUsesResource;
	public double[] mNormalStartingUnits;
	public double[][] mNormalResourceValues;
	public double[][] mNormalCurrentResources;
	public double[] mNormalTravelPortion;
	public double[] mNormalDamageConcentrationTo;
	public double[] mNormalLifeExpectancy;
	public double[] mNormalDeathsPerRoundIncludeSummonings;
	public double[] mNormalDeathsPerRoundNotSummonings;
	public double mNormalBattleTimeExpectancy;
	public double[] mNormalClusterMult;
	public double[] mChainClusterMult;
	public double[] mWrongFactionShortClusterMult;
	public double[] mWrongFactionLongClusterMult;
	public double mWrongFactionClusterMultLongDiff;
	public double[] mConsumeCorpseClusterMult;
	public double mConsumeCorpsePlayerFriendlyClusterMult;
	public double mNormalTravelDistanceMult;
	public double[] mRangeOneTravelDistanceMult;
	public double[] mNormalTargetDistance;
	public double[] mNormalStayingTime;
	public double[] mTravelRangeOneTravelDistanceMult;
	public double[] mTravelNormalTargetDistance;
	public double[] mTravelNormalStayingTime;
	public double mSoftnessRangeMultExp;
	/**
	 * Threshold and label pairs read as plain float and string arrays. No length relation between
	 * them is checked while parsing.
	 */
	public float[] mSoftnessDescriptionAmounts;
	public String[] mSoftnessDescriptionStrings;
	/**
	 * Thresholds scanned in order by getDifficultyDescription. mDifficultyDescriptionStrings must
	 * hold one more label than there are thresholds, because a level mult at or above every
	 * threshold selects the label after the last one.
	 */
	public float[] mDifficultyDescriptionAmounts;
	public String[] mDifficultyDescriptionStrings;
	public double[] mLiveUnitsMult;
	public double mTimeToDeathPortionOfLifeExpectancy;
	/**
	 * Must be exactly 2 by 2; both dimensions are checked when the line is read.
	 */
	public double[][] mNumTargetsLiveUnitsMult;
	public double mBuyableValueFullSlotsWeight;
	public double mAdjustRangeAboveMaxMult;
	public double mRangeAdjustRadiusMult;
	public double[] mRadialRangeZeroMult;
	public double mRadialRangeZeroMultRangeLimitPortion;
	public double mSubEffectGiveToSameStreak;
	public double mResourceReductionGiveMult;
	public double[] mSummoningMult;
	public double mTargetAllyOrCorpseTravelTimeMult;
	
	public double mNormalChoiceMult;
	public double mConsumeCorpseMult;
	public double mConsumeCorpseNumDeathsMult;
	public double mConsumeCorpseRangeZeroTravelTimeMult;
	public double mDoesntStackMaxUseMult;
	public double mMaxApproximateUsage;
	public double[] mMoveSpeedReductionMult;
	public double[] mHighRangeSlowTravelMult;
	public double[] mTeleportMaxUseTravelPortion;
	public double[] mPassiveHealOrShieldMult;
	public double mTeleportAbilityRangeMult;
	public double mTeleportMult;
	public double[] mSelfOnlyTargetQualityMult;
	public double mSummonAtRangeMult;
	public double mStartsInRangeMult;
	public double mResurrectionMult;
	public double[] mDrainPartialHealMult;
	public double[] mEntangleMult;
	public double[] mEntangleMultMoving;
	public double[] mEntangleMultStill;
	public double mNegativeSplitDiv;
	public double mHeroDisableMult;
	public double mMultiTargetMonsterDisableMult;
	public double[] mDefValueMult;
	public double mImpactDelayAdjustMult;
	public double mShieldTimeWeight;
	public double[] mHealLiveUnitsMult;
	public double[] mHealOverTimeEffectiveHPMult;
	public int mCalcSummonMaxStackCount;
	public double mNoMaxUseEffectMultsPortion;
	public double mBadTargetQualityFromMaxUseWeight;
	public double mTendsDistributedWeight;
	public double mMaxAbilityUsageLeftForActionPortion;
	/**
	 * Must have two rows, checked when read, and each row must have one value per element, checked
	 * after parsing. mPassiveElementBonusMult follows the same rules.
	 */
	public double[][] mElementBonusMult;
	public double[] mActionBonusMult;
	public double[][] mPassiveElementBonusMult;
	public double[] mPassiveActionBonusMult;
	public double[] mMultipliableBuyableType;
	/**
	 * One row per buyable type, each with one value per resource plus one more, which the error
	 * text describes as the action entry.
	 */
	public double[][] mBuyableShouldConsume;
	public double[] mResourceValueMult;
	public double[] mTakenMultNegShrink;
	public double[] mTakenMultPosShrinkOpposite;
	public double[] mTakenTimedExpandToPortion;
	public double[] mTakenTimedExpand;
	public double[] mTakenTimedShrink;
	public double mHighRangeDamagingSpellMult;
	public double mHighRangeDamagingSpellMultBaseRange;
	public double mHighRangeDamagingSpellMultBaseCooldown;
	public double mHighRangeDamagingSpellMultCooldownExp;
	public double mHighRangeDamagingSpellMultMaxUseExp;
	
	public int mBuyableNextID;
	public int mBuyableTNextID;
	public int mBuyableCatNextID;
	public int mAbilityNextID;
	public int mAbilityTNextID;
	public int mEffectNextID;
	public int mEffectTNextID;
	/**
	 * EffectT entries whose summoned monster type is still held as a name. parseMod resolves every
	 * entry with a non-null mTempSummonedMonsterTypeString only after the line loop ends, by which
	 * point every monster type line has been parsed.
	 */
	public Vector<EffectT> mTempEffectsTNeedResolve = new Vector<EffectT>();
	
	/**
	 * Index into mParseLines of the physical line being handled. parseError reports it as a
	 * 1-based line number.
	 */
	public int mParseLineNumber;
	/**
	 * The spec text split at each "\n". It is set to null when the line loop ends and by
	 * loadModError; after that, parseError reports errors without line context.
	 */
	public String[] mParseLines;
	/**
	 * Character offset, in the full spec text, of the first character of the current logical line.
	 * Each physical line advances it by its raw length plus one for the "\n" delimiter. For
	 * example, lines "a" and "bcd" start at offsets 0 and 2.
	 */
	public int mCurrentLineStartingIndex;
	/**
	 * Raw text of the current logical line, untrimmed and before macro expansion. Continuation
	 * lines are appended with their "\n" kept.
	 */
	public String mCurrentOriginalLines;
	/**
	 * Changeables gathered for the current logical line. It is cleared before each line so that
	 * entries never carry over to the next one.
	 */
	public Vector<GameModItem.Changeable> mCurrentLineChangeables = new Vector<GameModItem.Changeable>();
	/**
	 * Macros in declaration order. applyMacros runs them in this order over every line outside the
	 * Macros section.
	 */
	public Vector<GameModMacro> mMacros = new Vector<GameModMacro>();
	
	/**
	 * Loads Mods/<folder>/ModSpec.txt and returns parseMod's result. A missing file, a failed
	 * parse or any exception thrown during parsing all end in a reported error and false.
	 */
	public boolean loadModActual(String modFolderName) {
		mModFolderName = modFolderName;
		String filepath = "Mods/" + modFolderName + "/" + "ModSpec.txt";
		
		// A null buffer means the file could not be read.
		byte[] buffer = Main.readFile(filepath);
		if (buffer == null) {
			loadModError("Failed to load mod: " + filepath);
			return false;
		}
		
		// Checksums are taken on the raw bytes before any parsing, so they cover the file exactly
		// as stored.
		if (Q.gs.mOutputDemoChecksums) {
			Game.outputDemoChecksums(buffer);
		}
		
		try {
			// Decoded with the platform default charset. outputChangedMod decodes the file the
			// same way, so the character offsets recorded here match the text it later splices.
			String bufferAsString = new String(buffer);
			return parseMod(bufferAsString);
		} catch (Exception exc) {
			exc.printStackTrace();
			parseError("Exception: " + exc, null);
		}
		
		return false;
	}
	
	/**
	 * Parses the whole spec into this object and returns false at the first error, after reporting
	 * it. Entries added before the error stay in the lists, and the lists are appended to rather
	 * than cleared, so each parse needs a fresh object. Section handlers keep their own running
	 * state across lines, so the order of lines within a section matters.
	 */
	public boolean parseMod(String modInput) {
		// These constants are positions in kSectionTitles. For example, the line "section:
		// Buyables" matches index 3, which is kSectionBuyables.
		final int kSectionMacros = 0;
		final int kSectionGlobal = 1;
		final int kSectionClasses = 2;
		final int kSectionBuyables = 3;
		final int kSectionMonsterTypes = 4;
		
		String[] kSectionTitles = {
			"Macros",
			"Global",
			"Classes",
			"Buyables",
			"Monster Types",
		};
		
		// Stays -1 until the first section line. Any content line that appears before a section
		// line is an error.
		int parseSection = -1;
		String[] split;
		String originalLine;
		String currentLine;
		
		mParseLines = Q.splitString(modInput, "\n");
		
		boolean done = false;
		// Monster section state: the innermost open category.
		MonsterCat curRaceCat = null;
		int layerRaceCat = 0;
		// Buyables section state: the type being filled, plus the current category, default
		// commonness, hero armor division and hero class division. All of these reset when a new
		// buyableType line starts.
		BuyableType curBuyableType = null;
		int curBuyableCatIndex = -1;
		float curDefaultCommonness = 0;
		int curBuyableHeroArmorIndex = -1;
		int curBuyableHeroClassIndex = -1;
		
		// Offsets restart at the beginning of the text.
		mCurrentLineStartingIndex = 0;
		
		mParseLineNumber = 0;
		while (mParseLineNumber < mParseLines.length) {
			originalLine = mParseLines[mParseLineNumber];
			currentLine = originalLine.trim();
			
			mCurrentOriginalLines = originalLine;
			mCurrentLineChangeables.clear();
			
			// Number of physical lines joined into this logical line. It is used after the line is
			// handled to advance mCurrentLineStartingIndex past each of them.
			int numLinesForCurrentLine = 1;
			
			// A blank line still advances the offset by its raw length plus one, which also counts
			// any whitespace the trim removed.
			if (currentLine.equals("")) {
				mCurrentLineStartingIndex += mParseLines[mParseLineNumber].length() + 1;
				mParseLineNumber++;
				continue;
			}
			
			// "//" counts as a comment only when it is the first non-blank text on the line.
			if (currentLine.startsWith("//")) {
				mCurrentLineStartingIndex += mParseLines[mParseLineNumber].length() + 1;
				mParseLineNumber++;
				continue;
			}
			if (currentLine.startsWith("/*")) {
				int commentEndSearchFrom = 2;
				while (true) {
					if (currentLine.indexOf("*/", commentEndSearchFrom) != -1) {
						break;
					}else if (mParseLineNumber >= mParseLines.length - 1) {
						break;
					}
					mCurrentLineStartingIndex += mParseLines[mParseLineNumber].length() + 1;
					mParseLineNumber++;
					originalLine = mParseLines[mParseLineNumber];
					currentLine = originalLine.trim();
					commentEndSearchFrom = 0;
				}
				
				// Counts the closing line, which the inner loop did not add.
				mCurrentLineStartingIndex += mParseLines[mParseLineNumber].length() + 1;
				
				mParseLineNumber++;
				continue;
			}
			// The title must match an entry of kSectionTitles exactly, including case. A section
			// may appear again later, which switches back to it.
			if (currentLine.startsWith("section: ")) {
				String sectionTitle = currentLine.substring("section: ".length());
				int sectionTitleIndex = findStringInArray(sectionTitle, kSectionTitles);
				if (sectionTitleIndex == -1) {
					parseError("Section title not found.", currentLine);
					return false;
				}
				parseSection = sectionTitleIndex;
				
				mCurrentLineStartingIndex += mParseLines[mParseLineNumber].length() + 1;
				
				mParseLineNumber++;
				continue;
			}
			
			if (parseSection < 0) {
				parseError("Didn't find a section title.", currentLine);
				return false;
			}
			
			// Continuation: while the trimmed line ends with ",", the next raw line is appended
			// with no separator and the result is trimmed. For example, "mNormalHP (1," followed
			// by "  2)" becomes "mNormalHP (1,  2)". Joining stops at the last line of the file
			// even if that line ends in a comma.
			while (currentLine.endsWith(",") && mParseLineNumber < mParseLines.length - 1) {
				numLinesForCurrentLine++;
				mParseLineNumber++;
				originalLine += mParseLines[mParseLineNumber];
				currentLine = originalLine.trim();
				
				mCurrentOriginalLines += "\n" + mParseLines[mParseLineNumber];
			}
			
			// Macro definitions are stored as written, without expansion. Every other line runs
			// through every macro, and a null result from any macro ends the parse.
			if (parseSection != kSectionMacros) {
				currentLine = applyMacros(currentLine);
				if (currentLine == null) {
					return false;
				}
			}
			
			
			// Raw value text being converted in the Global key/value branch, kept for the
			// NumberFormatException message. It stays null in every other branch.
			String numberParse = null;
			
			try {
				boolean success;
				
				switch (parseSection) {
				case kSectionBuyables:
					// "buyableType:" starts a new type. The text after the colon goes to
					// BuyableType.parse, and the new type takes the next index in mBuyableTypes.
					if (currentLine.startsWith("buyableType:")) {
						String buyableTypeDesc = currentLine.substring("buyableType:".length()).trim();
						
						BuyableType buyableType = new BuyableType();
						success = buyableType.parse(buyableTypeDesc);
						if (!success) {
							return false;
						}
						
						buyableType.mIndex = mBuyableTypes.size();
						mBuyableTypes.add(buyableType);
						
						// A new type drops any category, commonness and division selections left
						// over from the previous type.
						curBuyableType = buyableType;
						curBuyableCatIndex = -1;
						curDefaultCommonness = 0;
						curBuyableHeroArmorIndex = -1;
						curBuyableHeroClassIndex = -1;
					}else if (currentLine.startsWith("buyableCategory:")) {
						
						// Categories need a current type, and the hero-armor type may not have
						// categories.
						if (curBuyableType == null) {
							parseError("Need buyable type declaration before listing buyables.");
							return false;
						}
						if (curBuyableType.mIsHeroArmor) {
							parseError("Can't have buyableCategory in buyable type for HeroArmor.");
							return false;
						}
						
						BuyableCat buyableCat = new BuyableCat();
						buyableCat.mBuyableType = curBuyableType;
						// mIndex is set to the next free slot before parsing. If the name turns
						// out to exist already, this object is dropped and the existing category
						// is reselected instead.
						buyableCat.mIndex = curBuyableType.mBuyableCats.size();
						success = buyableCat.parse(currentLine);
						if (!success) {
							return false;
						}
						
						// A repeated category name reselects the existing category. A positive
						// defaultCommon on the repeat replaces the current commonness, except in
						// types balanced per hero armor, where a repeat may not set it.
						int foundCatIndex = curBuyableType.findCat(buyableCat.mName);
						if (foundCatIndex >= 0) {
							curBuyableCatIndex = foundCatIndex;
							
							if (buyableCat.mDefaultCommonness > 0) {
								if (curBuyableType.mBalanceIsPerHeroArmor) {
									parseError("Can't have defaultCommon defined for an instance of a particular buyableCategory after the first in a buyable type that has mBalanceIsPerHeroArmor.");
									return false;
								}
								
								curDefaultCommonness = buyableCat.mDefaultCommonness;
							}
						}else {
							// A new category is appended. If it has no positive defaultCommon, the
							// commonness already in effect, such as one set by an earlier
							// category, carries on.
							curBuyableType.mBuyableCats.add(buyableCat);
							
							curBuyableCatIndex = curBuyableType.mBuyableCats.size() - 1;
							
							if (buyableCat.mDefaultCommonness > 0) {
								curDefaultCommonness = buyableCat.mDefaultCommonness;
							}
						}
					}else if (currentLine.startsWith("buyableHeroClass(")) {
						
						// A buyableHeroClass division needs a current type with
						// mBuyablesByHeroClass set that is not the hero-armor type, and it must
						// name a class already parsed in the Classes section.
						if (curBuyableType == null) {
							parseError("Need buyable type declaration before listing buyables.");
							return false;
						}
						if (!curBuyableType.mBuyablesByHeroClass) {
							parseError("If a buyable type has buyables separated by hero class, it must have mBuyablesByHeroClass set.");
							return false;
						}
						if (curBuyableType.mIsHeroArmor) {
							parseError("Can't have buyableHeroClass divisions in buyable type for HeroArmor.");
							return false;
						}
						
						String heroClassName = Main.getInParenthases(currentLine);
						if (heroClassName == null) {
							parseError("Buyable hero class declaration must be like buyableHeroClass(name).");
							return false;
						}
						
						curBuyableHeroClassIndex = findHeroClassIndexByName(heroClassName);
						if (curBuyableHeroClassIndex == -1) {
							parseError("Buyable hero class declaration must be like buyableHeroClass(name).");
							return false;
						}
						
						// Optional second part: "buyableHeroClass(Name), defaultCommon 0.5" sets
						// the current commonness to 0.5. Without that part, the earlier commonness
						// carries over.
						split = Main.parenthasesSplit(currentLine, ", ");
						if (split.length == 2 && split[1].startsWith("defaultCommon")) {
							String[] valueSplit = Main.parenthasesSplit(split[1], " ");
							if (valueSplit.length == 2) {
								curDefaultCommonness = Float.parseFloat(valueSplit[1]);
							}
						}
					}else if (currentLine.startsWith("buyableHeroArmor(")) {
						
						// A buyableHeroArmor division needs a current type with
						// mBalanceIsPerHeroArmor set that is not the hero-armor type, and it must
						// name an armor already in mHeroArmorsT.
						if (curBuyableType == null) {
							parseError("Need buyable type declaration before listing buyables.");
							return false;
						}
						if (!curBuyableType.mBalanceIsPerHeroArmor) {
							parseError("If a buyable type has buyables separated by hero armor, it must have mBalanceIsPerHeroArmor set.");
							return false;
						}
						if (curBuyableType.mIsHeroArmor) {
							parseError("Can't have buyableHeroArmor divisions in buyable type for HeroArmor.");
							return false;
						}
						// Once a type has buyables added outside any armor division, starting an
						// armor division is rejected. In such a type, the first division must come
						// before the first buyable.
						if (curBuyableType.mBuyablesT.size() > 0 && curBuyableHeroArmorIndex == -1) {
							parseError("If a buyable type has buyables separated by hero armor, all buyables need to be for a specific hero armor.");
							return false;
						}
						
						String heroArmorName = Main.getInParenthases(currentLine);
						if (heroArmorName == null) {
							parseError("Buyable hero armor declaration must be like buyableHeroArmor(name).");
							return false;
						}
						
						curBuyableHeroArmorIndex = findHeroArmorIndexByName(heroArmorName);
						if (curBuyableHeroArmorIndex == -1) {
							parseError("Buyable hero armor declaration must be like buyableHeroArmor(name).");
							return false;
						}
					}else {
						// Any other line in this section is an item of the current type.
						if (curBuyableType == null) {
							parseError("Need buyable type declaration before listing buyables.");
							return false;
						}
						
						if (curBuyableType.mIsHeroArmor) {
							// Each line in the hero-armor type becomes a HeroArmorT. It gets two
							// indexes: one within its type and one in mHeroArmorsT. Both are
							// assigned only after a successful parse.
							HeroArmorT newHeroArmorT = new HeroArmorT();
							newHeroArmorT.mBuyableType = curBuyableType;
							success = newHeroArmorT.parse(currentLine);
							if (!success) {
								return false;
							}
							newHeroArmorT.mIndex = curBuyableType.mBuyablesT.size();
							
							curBuyableType.mBuyablesT.add(newHeroArmorT);
							
							newHeroArmorT.mIndexInHeroArmors = mHeroArmorsT.size();
							mHeroArmorsT.add(newHeroArmorT);
						}else {
							// A regular buyable takes the current category, hero class and hero
							// armor selections; -1 means nothing is selected, and the field is
							// left unset. Parsing also receives the type's equippable flag and the
							// commonness currently in effect.
							BuyableT newBuyableT = new BuyableT();
							newBuyableT.mBuyableType = curBuyableType;
							if (curBuyableCatIndex != -1) {
								newBuyableT.mBuyableCat = curBuyableType.mBuyableCats.get(curBuyableCatIndex);
							}
							if (curBuyableHeroClassIndex != -1) {
								newBuyableT.mHeroClass = mHeroClasses.get(curBuyableHeroClassIndex);
							}
							if (curBuyableHeroArmorIndex != -1) {
								newBuyableT.mHeroArmorT = mHeroArmorsT.get(curBuyableHeroArmorIndex);
							}
							success = newBuyableT.parse(currentLine, curBuyableType.mEquippable, curDefaultCommonness);
							if (!success) {
								return false;
							}
							newBuyableT.mIndex = curBuyableType.mBuyablesT.size();
							
							curBuyableType.mBuyablesT.add(newBuyableT);
						}
					}
					break;
				case kSectionClasses:
					// Each line in the Classes section defines one hero class, which gets the next
					// index.
					HeroClass newHeroClass = new HeroClass();
					success = newHeroClass.parse(currentLine);
					if (!success) {
						return false;
					}
					newHeroClass.mIndex = mHeroClasses.size();
					mHeroClasses.add(newHeroClass);
					break;
				case kSectionGlobal:
					// Split on spaces at the top level only, so an array value keeps its inner
					// spaces and the line yields the two parts that the key/value branch needs.
					split = Main.parenthasesSplit(currentLine.trim(), " ");
					
					// Text keys take the rest of the line verbatim. The trailing space in each key
					// keeps a line such as "mNewGameInstructionsUnlockAll ..." from matching the
					// "mNewGameInstructions " branch.
					if (currentLine.startsWith("mNewGameInstructions ")) {
						mNewGameInstructions = currentLine.substring("mNewGameInstructions ".length());
					}else if (currentLine.startsWith("mNewGameInstructionsUnlockAll ")) {
						mNewGameInstructionsUnlockAll = currentLine.substring("mNewGameInstructionsUnlockAll ".length());
					}else if (currentLine.startsWith("mNewCharacterInstructions ")) {
						mNewCharacterInstructions = currentLine.substring("mNewCharacterInstructions ".length());
					}else if (currentLine.startsWith("mTownFirstTimeInstructions ")) {
						mTownFirstTimeInstructions = currentLine.substring("mTownFirstTimeInstructions ".length());
					}else if (currentLine.startsWith("mTownFirstTimeInstructionsUnlockAll ")) {
						mTownFirstTimeInstructionsUnlockAll = currentLine.substring("mTownFirstTimeInstructionsUnlockAll ".length());
					}else if (currentLine.startsWith("mTownNewCharacterInstructions ")) {
						mTownNewCharacterInstructions = currentLine.substring("mTownNewCharacterInstructions ".length());
					}else if (currentLine.startsWith("mDefaultBattleInstructions ")) {
						mDefaultBattleInstructions = currentLine.substring("mDefaultBattleInstructions ".length());
					}else if (currentLine.startsWith("mWeaponBonusColor")) {
						// Skips the key and one separator character, then trims, and passes what
						// is left to Animation.parseColor.
						String colorParse = currentLine.substring("mWeaponBonusColor".length() + 1).trim();
						mWeaponBonusColor = Animation.parseColor(colorParse);
						if (mWeaponBonusColor == null) {
							parseError("mWeaponBonusColor had invalid color description.", currentLine);
							return false;
						}
					}else if (currentLine.startsWith("mWeaponPenaltyColor")) {
						String colorParse = currentLine.substring("mWeaponPenaltyColor".length() + 1).trim();
						mWeaponPenaltyColor = Animation.parseColor(colorParse);
						if (mWeaponPenaltyColor == null) {
							parseError("mWeaponPenaltyColor had invalid color description.", currentLine);
							return false;
						}
					}else if (currentLine.startsWith("elements")) {
						// Expects the prefix "elements - " followed by a comma-separated list;
						// each name is trimmed and appended. A second elements line adds more
						// names instead of replacing the first list.
						String[] splitComma = currentLine.substring("elements - ".length()).split(",");
						for (int splitCommaIndex = 0; splitCommaIndex < splitComma.length; splitCommaIndex++) {
							
							String splitOne = splitComma[splitCommaIndex].trim();
							mElementNames.add(splitOne);
						}
					}else if (currentLine.startsWith("resource")) {
						ResourceDef resourceDef = new ResourceDef();
						success = resourceDef.parse(currentLine);
						if (!success) {
							return false;
						}
						mResourceDefs.add(resourceDef);
					}else if (currentLine.startsWith("stack")) {
						StackDef stackDef = new StackDef();
						success = stackDef.parse(currentLine);
						if (!success) {
							return false;
						}
						mStackDefs.add(stackDef);
					}else if (split.length == 2) {
						if (split[0].equals("mAllowUnlockAll")) {
							numberParse = split[1];
							mAllowUnlockAll = parseBoolean(numberParse);
						}else if (split[0].equals("mRandomHeroCount")) {
							numberParse = split[1];
							mRandomHeroCount = Integer.parseInt(numberParse);
						}else if (split[0].equals("mRandomHeroBattlesBetween")) {
							numberParse = split[1];
							mRandomHeroBattlesBetween = Integer.parseInt(numberParse);
							// A range rule enforced at read time: zero or a negative number stops
							// the parse.
							if (mRandomHeroBattlesBetween < 1) {
								parseError("mRandomHeroBattlesBetween has value less than 1 and shouldn't; value is : " + mRandomHeroBattlesBetween, currentLine);
								return false;
							}
						}else if (split[0].equals("mViewQuestBeforeBattle")) {
							numberParse = split[1];
							mViewQuestBeforeBattle = parseBoolean(numberParse);
						}else if (split[0].equals("mShowEquippableHelpText")) {
							numberParse = split[1];
							mShowEquippableHelpText = parseBoolean(numberParse);
						}else if (split[0].equals("mShowLevelUnlocked")) {
							numberParse = split[1];
							mShowLevelUnlocked = parseBoolean(numberParse);
						}else if (split[0].equals("mNormallyConfirmBeginQuest")) {
							numberParse = split[1];
							mNormallyConfirmBeginQuest = parseBoolean(numberParse);
						}else if (split[0].equals("mAllowBuyDuplicateBuyables")) {
							numberParse = split[1];
							mAllowBuyDuplicateBuyables = parseBoolean(numberParse);
						}else if (split[0].equals("mRoundTime")) {
							numberParse = split[1];
							mRoundTime = Double.parseDouble(numberParse);
						}else if (split[0].equals("mOneSecond")) {
							numberParse = split[1];
							mOneSecond = Double.parseDouble(numberParse);
						}else if (split[0].equals("mRegenDelay")) {
							numberParse = split[1];
							mRegenDelay = Double.parseDouble(numberParse);
						}else if (split[0].equals("mPortionPitsMin")) {
							numberParse = split[1];
							mPortionPitsMin = Float.parseFloat(numberParse);
						}else if (split[0].equals("mPortionPitsMax")) {
							numberParse = split[1];
							mPortionPitsMax = Float.parseFloat(numberParse);
						}else if (split[0].equals("mPortionWallsMin")) {
							numberParse = split[1];
							mPortionWallsMin = Float.parseFloat(numberParse);
						}else if (split[0].equals("mPortionWallsMax")) {
							numberParse = split[1];
							mPortionWallsMax = Float.parseFloat(numberParse);
						}else if (split[0].equals("mStartsInRange")) {
							numberParse = split[1];
							mStartsInRange = Integer.parseInt(numberParse);
						}else if (split[0].equals("mDefaultHeroValue")) {
							numberParse = split[1];
							mDefaultHeroValue = Float.parseFloat(numberParse);
						}else if (split[0].equals("mBaseLevelMult")) {
							numberParse = split[1];
							mBaseLevelMult = Float.parseFloat(numberParse);
						}else if (split[0].equals("mBuyableBaseLevelMult")) {
							numberParse = split[1];
							mBuyableBaseLevelMult = Float.parseFloat(numberParse);
						}else if (split[0].equals("mScoreLevelMultExponent")) {
							numberParse = split[1];
							mScoreLevelMultExponent = Float.parseFloat(numberParse);
						}else if (split[0].equals("mMaxHeroesInBattle")) {
							numberParse = split[1];
							mMaxHeroesInBattle = Integer.parseInt(numberParse);
						}else if (split[0].equals("mFinalLevel")) {
							numberParse = split[1];
							mFinalLevel = Integer.parseInt(numberParse);
						}else if (split[0].equals("mFinalLevelUnlockAll")) {
							numberParse = split[1];
							mFinalLevelUnlockAll = Integer.parseInt(numberParse);
						}else if (split[0].equals("mBossBattleEvenDist")) {
							numberParse = split[1];
							mBossBattleEvenDist = parseBoolean(numberParse);
						}else if (split[0].equals("mFirstQuestDefaultLevelDiff")) {
							numberParse = split[1];
							mFirstQuestDefaultLevelDiff = Integer.parseInt(numberParse);
						}else if (split[0].equals("mTimeLimit")) {
							numberParse = split[1];
							mTimeLimit = Float.parseFloat(numberParse);
						}else if (split[0].equals("mTimeLimitFlashRoundsRemaining")) {
							numberParse = split[1];
							mTimeLimitFlashRoundsRemaining = Float.parseFloat(numberParse);
						}else if (split[0].equals("mMonstersBaseAdjustedValuePerQuest")) {
							numberParse = split[1];
							mMonstersBaseAdjustedValuePerQuest = Double.parseDouble(numberParse);
						}else if (split[0].equals("mAdjustedValueBase")) {
							numberParse = split[1];
							mAdjustedValueBase = Double.parseDouble(numberParse);
						}else if (split[0].equals("mDoubleHeroesMonsterMult")) {
							numberParse = split[1];
							mDoubleHeroesMonsterMult = Double.parseDouble(numberParse);
						}else if (split[0].equals("mVersusPortionCloseEnough")) {
							numberParse = split[1];
							mVersusPortionCloseEnough = Double.parseDouble(numberParse);
						}else if (split[0].equals("mVersusAttemptCountMax")) {
							numberParse = split[1];
							mVersusAttemptCountMax = Double.parseDouble(numberParse);
						}else if (split[0].equals("mDemoEndGameLevel")) {
							numberParse = split[1];
							mDemoEndGameLevel = Integer.parseInt(numberParse);
						}else if (split[0].equals("mMapWidth")) {
							numberParse = split[1];
							mMapWidth = Integer.parseInt(numberParse);
						}else if (split[0].equals("mMapHeight")) {
							numberParse = split[1];
							mMapHeight = Integer.parseInt(numberParse);
						}else if (split[0].equals("mMapSpaceSize")) {
							numberParse = split[1];
							mMapSpaceSize = Integer.parseInt(numberParse);
						}else if (split[0].equals("mMapBottomRowsClear")) {
							numberParse = split[1];
							mMapBottomRowsClear = Integer.parseInt(numberParse);
						}else if (split[0].equals("mQuestsPerBossBattle")) {
							numberParse = split[1];
							mQuestsPerBossBattle = Integer.parseInt(numberParse);
						}else if (split[0].equals("mMinDifficultyPercent")) {
							numberParse = split[1];
							mMinDifficultyPercent = Integer.parseInt(numberParse);
						}else if (split[0].equals("mMaxDifficultyPercent")) {
							numberParse = split[1];
							mMaxDifficultyPercent = Integer.parseInt(numberParse);
						}else if (split[0].equals("mFastBattleTimePerFrame")) {
							numberParse = split[1];
							mFastBattleTimePerFrame = Integer.parseInt(numberParse);
						}else if (split[0].equals("mAutoQuestBossChance")) {
							numberParse = split[1];
							mAutoQuestBossChance = Double.parseDouble(numberParse);
						}else if (split[0].equals("mAutoQuestLevelJumpToTry")) {
							numberParse = split[1];
							mAutoQuestLevelJumpToTry = Integer.parseInt(numberParse);
						}else if (split[0].equals("mAIEquippableStayingTime")) {
							numberParse = split[1];
							mAIEquippableStayingTime = Double.parseDouble(numberParse);
						}else if (split[0].equals("mAIUnequippableStayingTime")) {
							numberParse = split[1];
							mAIUnequippableStayingTime = Double.parseDouble(numberParse);
						}else if (split[0].equals("mAIHealOverTimeRemMult")) {
							numberParse = split[1];
							mAIHealOverTimeRemMult = Double.parseDouble(numberParse);
						}else if (split[0].equals("mAIResourcesOverTimeRemMult")) {
							numberParse = split[1];
							mAIResourcesOverTimeRemMult = Double.parseDouble(numberParse);
						}else if (split[0].equals("mAISacrificeLifeHPPortion")) {
							numberParse = split[1];
							mAISacrificeLifeHPPortion = Double.parseDouble(numberParse);
						}else if (split[0].equals("mAISacrificeLifeMult")) {
							numberParse = split[1];
							mAISacrificeLifeMult = Double.parseDouble(numberParse);
						}else if (split[0].equals("mAIMaxFindPathPerAbility")) {
							numberParse = split[1];
							mAIMaxFindPathPerAbility = Integer.parseInt(numberParse);
						}else if (split[0].equals("mAIPastEffectsAndDamageTime")) {
							numberParse = split[1];
							mAIPastEffectsAndDamageTime = Double.parseDouble(numberParse);
						}else if (split[0].equals("mAIMaxStunTimeToStun")) {
							numberParse = split[1];
							mAIMaxStunTimeToStun = Double.parseDouble(numberParse);
						}else if (split[0].equals("mDelayedDeployOn")) {
							numberParse = split[1];
							mDelayedDeployOn = parseBoolean(numberParse);
						}else if (split[0].equals("mDelayedDeployInitialAdjustedValue")) {
							numberParse = split[1];
							mDelayedDeployInitialAdjustedValue = Double.parseDouble(numberParse);
						}else if (split[0].equals("mDelayedDeployTotalAdjustedValue")) {
							numberParse = split[1];
							mDelayedDeployTotalAdjustedValue = Double.parseDouble(numberParse);
						}else if (split[0].equals("mDelayedDeployAdjustedValueKilledForNormalScore")) {
							numberParse = split[1];
							mDelayedDeployAdjustedValueKilledForNormalScore = Double.parseDouble(numberParse);
						}else if (split[0].equals("mDelayedDeployFromDeathMult")) {
							numberParse = split[1];
							mDelayedDeployFromDeathMult = Double.parseDouble(numberParse);
						}else if (split[0].equals("mDelayedDeployMaxDelay")) {
							numberParse = split[1];
							mDelayedDeployMaxDelay = Double.parseDouble(numberParse);
						}else if (split[0].equals("mDelayedDeployExtraBossHowFar")) {
							numberParse = split[1];
							mDelayedDeployExtraBossHowFar = Double.parseDouble(numberParse);
						}else if (split[0].equals("mDelayedDeployDamageValuePortion")) {
							numberParse = split[1];
							mDelayedDeployDamageValuePortion = Double.parseDouble(numberParse);
						}else if (split[0].equals("mDelayedDeployScoreLevelMultExponent")) {
							numberParse = split[1];
							mDelayedDeployScoreLevelMultExponent = Double.parseDouble(numberParse);
						}else if (split[0].equals("mDelayedDeployLiveUnitsMult")) {
							numberParse = split[1];
							mDelayedDeployLiveUnitsMult = parseDoubleArray(numberParse);
							// A length rule enforced at read time: the array must hold exactly two
							// values.
							if (mDelayedDeployLiveUnitsMult.length != 2) {
								parseError("mDelayedDeployLiveUnitsMult array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mDiffSimOn")) {
							numberParse = split[1];
							mDiffSimOn = parseBoolean(numberParse);
						}else if (split[0].equals("mAverageDelayPortionOfTotal")) {
							numberParse = split[1];
							mAverageDelayPortionOfTotal = Double.parseDouble(numberParse);
						}else if (split[0].equals("mScoreMult")) {
							numberParse = split[1];
							mScoreMult = Float.parseFloat(numberParse);
						}else if (split[0].equals("mHeroArmorTargetValue")) {
							numberParse = split[1];
							mHeroArmorTargetValue = Double.parseDouble(numberParse);
						}else if (split[0].equals("mBuyableTargetValues")) {
							numberParse = split[1];
							mBuyableTargetValues = parseDoubleArray(numberParse);
						}else if (split[0].equals("mInputValueOfAction")) {
							numberParse = split[1];
							mInputValueOfAction = Double.parseDouble(numberParse);
						}else if (split[0].equals("mInputValueOfResources")) {
							numberParse = split[1];
							mInputValueOfResources = parseDoubleArray(numberParse);
						}else if (split[0].equals("mInputValueOfBuyableSlot")) {
							numberParse = split[1];
							mInputValueOfBuyableSlot = parseDoubleArray(numberParse);
						}else if (split[0].equals("mHeroNormalConfigIncrement")) {
							numberParse = split[1];
							mHeroNormalConfigIncrement = Double.parseDouble(numberParse);
						}else if (split[0].equals("mDefaultSoftnessTotalValue")) {
							numberParse = split[1];
							// doSingleSpecialNumberParse returns a Changeable. Its mOriginalValue
							// is the number used now, and the Changeable is kept so that an edit
							// can be written back later.
							mDefaultSoftnessTotalValueChangeable = GameModItem.doSingleSpecialNumberParse(numberParse);
							mDefaultSoftnessTotalValue = mDefaultSoftnessTotalValueChangeable.mOriginalValue;
						}else if (split[0].equals("mDefaultSoftnessDefPassValue")) {
							numberParse = split[1];
							mDefaultSoftnessDefPassValueChangeable = GameModItem.doSingleSpecialNumberParse(numberParse);
							mDefaultSoftnessDefPassValue= mDefaultSoftnessDefPassValueChangeable.mOriginalValue;
						}else if (split[0].equals("mNormalPlayerSkillMult")) {
							numberParse = split[1];
							mNormalPlayerSkillMult = Double.parseDouble(numberParse);
						}else if (split[0].equals("mNormalDefPassValue")) {
							numberParse = split[1];
							mNormalDefPassValue = parseDoubleArray(numberParse);
						}else if (split[0].equals("mNormalActiveValuePre")) {
							numberParse = split[1];
							mNormalActiveValuePre = parseDoubleArray(numberParse);
						}else if (split[0].equals("mNormalOffActValuePre")) {
							numberParse = split[1];
							mNormalOffActValuePre = parseDoubleArray(numberParse);
						}else if (split[0].equals("mNormalDefActValuePre")) {
							numberParse = split[1];
							mNormalDefActValuePre = parseDoubleArray(numberParse);
						}else if (split[0].equals("mNormalActionPortion")) {
							numberParse = split[1];
							mNormalActionPortion = parseDoubleArray(numberParse);
						}else if (split[0].equals("mNormalHealPortion")) {
							numberParse = split[1];
							mNormalHealPortion = parseDoubleArray(numberParse);
						}else if (split[0].equals("mNormalDamagePortion")) {
							numberParse = split[1];
							mNormalDamagePortion = parseDoubleArray(numberParse);
						}else if (split[0].equals("mNormalPortionUsedOnAllies")) {
							numberParse = split[1];
							mNormalPortionUsedOnAllies = parseDoubleArray(numberParse);
						}else if (split[0].equals("mNormalDamagingEffectsPerSec")) {
							numberParse = split[1];
							mNormalDamagingEffectsPerSec = parseDoubleArray(numberParse);
						}else if (split[0].equals("mNormalDamageAmount")) {
							numberParse = split[1];
							mNormalDamageAmount = parseDoubleArray(numberParse);
						}else if (split[0].equals("mNormalHealAmount")) {
							numberParse = split[1];
							mNormalHealAmount = parseDoubleArray(numberParse);
						}else if (split[0].equals("mNormalElementUsage")) {
							numberParse = split[1];
							mNormalElementUsage = parse3DDoubleArray(numberParse);
							// Only the second dimension is checked here. The third dimension
							// depends on the element count, which is checked once parsing ends.
							for (int i = 0; i < mNormalElementUsage.length; i++) {
								if (mNormalElementUsage[i].length != 5) {
									parseError("mNormalElementUsage array second dimension should have length of 5.", currentLine);
									return false;
								}
							}
						}else if (split[0].equals("mNormalHP")) {
							numberParse = split[1];
							mNormalHP = parseDoubleArray(numberParse);
						}else if (split[0].equals("mNormalMoveSpeed")) {
							numberParse = split[1];
							mNormalMoveSpeed = parseDoubleArray(numberParse);
						}else if (split[0].equals("mNormalStartResources")) {
							numberParse = split[1];
							mNormalStartResources = parse2DDoubleArray(numberParse);
						}else if (split[0].equals("mNormalTotalResources")) {
							numberParse = split[1];
							mNormalTotalResources = parse2DDoubleArray(numberParse);
						}else if (split[0].equals("mNormalResourcesOTP")) {
							numberParse = split[1];
							mNormalResourcesOTP = parse2DDoubleArray(numberParse);
						}else if (split[0].equals("mPortionUsesResource")) {
							numberParse = split[1];
							mPortionUsesResource = parse2DDoubleArray(numberParse);
						}else if (split[0].equals("mNormalStartingUnits")) {
							numberParse = split[1];
							mNormalStartingUnits = parseDoubleArray(numberParse);
						}else if (split[0].equals("mNormalResourceValues")) {
							numberParse = split[1];
							mNormalResourceValues = parse2DDoubleArray(numberParse);
						}else if (split[0].equals("mNormalCurrentResources")) {
							numberParse = split[1];
							mNormalCurrentResources = parse2DDoubleArray(numberParse);
						}else if (split[0].equals("mNormalTravelPortion")) {
							numberParse = split[1];
							mNormalTravelPortion = parseDoubleArray(numberParse);
							if (mNormalTravelPortion.length != 2) {
								parseError("mNormalTravelPortion array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mNormalDamageConcentrationTo")) {
							numberParse = split[1];
							mNormalDamageConcentrationTo = parseDoubleArray(numberParse);
							if (mNormalDamageConcentrationTo.length != 2) {
								parseError("mNormalDamageConcentrationTo array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mNormalLifeExpectancy")) {
							numberParse = split[1];
							mNormalLifeExpectancy = parseDoubleArray(numberParse);
							if (mNormalLifeExpectancy.length != 2) {
								parseError("mNormalLifeExpectancy array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mNormalDeathsPerRoundIncludeSummonings")) {
							numberParse = split[1];
							mNormalDeathsPerRoundIncludeSummonings = parseDoubleArray(numberParse);
							if (mNormalDeathsPerRoundIncludeSummonings.length != 2) {
								parseError("mNormalDeathsPerRoundIncludeSummonings array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mNormalDeathsPerRoundNotSummonings")) {
							numberParse = split[1];
							mNormalDeathsPerRoundNotSummonings = parseDoubleArray(numberParse);
							if (mNormalDeathsPerRoundNotSummonings.length != 2) {
								parseError("mNormalDeathsPerRoundNotSummonings array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mNormalBattleTimeExpectancy")) {
							numberParse = split[1];
							mNormalBattleTimeExpectancy = Double.parseDouble(numberParse);
						}else if (split[0].equals("mNormalClusterMult")) {
							numberParse = split[1];
							mNormalClusterMult = parseDoubleArray(numberParse);
							if (mNormalClusterMult.length != 2) {
								parseError("mNormalClusterMult array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mChainClusterMult")) {
							numberParse = split[1];
							mChainClusterMult = parseDoubleArray(numberParse);
							if (mChainClusterMult.length != 2) {
								parseError("mChainClusterMult array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mWrongFactionShortClusterMult")) {
							numberParse = split[1];
							mWrongFactionShortClusterMult = parseDoubleArray(numberParse);
							if (mWrongFactionShortClusterMult.length != 2) {
								parseError("mWrongFactionShortClusterMult array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mWrongFactionLongClusterMult")) {
							numberParse = split[1];
							mWrongFactionLongClusterMult = parseDoubleArray(numberParse);
							if (mWrongFactionLongClusterMult.length != 2) {
								parseError("mWrongFactionLongClusterMult array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mWrongFactionClusterMultLongDiff")) {
							numberParse = split[1];
							mWrongFactionClusterMultLongDiff = Double.parseDouble(numberParse);
						}else if (split[0].equals("mConsumeCorpseClusterMult")) {
							numberParse = split[1];
							mConsumeCorpseClusterMult = parseDoubleArray(numberParse);
							if (mConsumeCorpseClusterMult.length != 2) {
								parseError("mConsumeCorpseClusterMult array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mConsumeCorpsePlayerFriendlyClusterMult")) {
							numberParse = split[1];
							mConsumeCorpsePlayerFriendlyClusterMult = Double.parseDouble(numberParse);
						}else if (split[0].equals("mNormalTravelDistanceMult")) {
							numberParse = split[1];
							mNormalTravelDistanceMult = Double.parseDouble(numberParse);
						}else if (split[0].equals("mRangeOneTravelDistanceMult")) {
							numberParse = split[1];
							mRangeOneTravelDistanceMult = parseDoubleArray(numberParse);
							if (mRangeOneTravelDistanceMult.length != 2) {
								parseError("mRangeOneTravelDistanceMult array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mNormalTargetDistance")) {
							numberParse = split[1];
							mNormalTargetDistance = parseDoubleArray(numberParse);
							if (mNormalTargetDistance.length != 2) {
								parseError("mNormalTargetDistance array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mNormalStayingTime")) {
							numberParse = split[1];
							mNormalStayingTime = parseDoubleArray(numberParse);
							if (mNormalStayingTime.length != 2) {
								parseError("mNormalStayingTime array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mTravelRangeOneTravelDistanceMult")) {
							numberParse = split[1];
							mTravelRangeOneTravelDistanceMult = parseDoubleArray(numberParse);
							if (mTravelRangeOneTravelDistanceMult.length != 2) {
								parseError("mTravelRangeOneTravelDistanceMult array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mTravelNormalTargetDistance")) {
							numberParse = split[1];
							mTravelNormalTargetDistance = parseDoubleArray(numberParse);
							if (mTravelNormalTargetDistance.length != 2) {
								parseError("mTravelNormalTargetDistance array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mTravelNormalStayingTime")) {
							numberParse = split[1];
							mTravelNormalStayingTime = parseDoubleArray(numberParse);
							if (mTravelNormalStayingTime.length != 2) {
								parseError("mTravelNormalStayingTime array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mSoftnessRangeMultExp")) {
							numberParse = split[1];
							mSoftnessRangeMultExp = Double.parseDouble(numberParse);
						}else if (split[0].equals("mSoftnessDescriptionAmounts")) {
							numberParse = split[1];
							mSoftnessDescriptionAmounts = parseFloatArray(numberParse);
						}else if (split[0].equals("mSoftnessDescriptionStrings")) {
							numberParse = split[1];
							mSoftnessDescriptionStrings = parseStringArray(numberParse);
						}else if (split[0].equals("mDifficultyDescriptionAmounts")) {
							numberParse = split[1];
							mDifficultyDescriptionAmounts = parseFloatArray(numberParse);
						}else if (split[0].equals("mDifficultyDescriptionStrings")) {
							numberParse = split[1];
							mDifficultyDescriptionStrings = parseStringArray(numberParse);
						}else if (split[0].equals("mLiveUnitsMult")) {
							numberParse = split[1];
							mLiveUnitsMult = parseDoubleArray(numberParse);
							if (mLiveUnitsMult.length != 2) {
								parseError("mLiveUnitsMult array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mTimeToDeathPortionOfLifeExpectancy")) {
							numberParse = split[1];
							mTimeToDeathPortionOfLifeExpectancy = Double.parseDouble(numberParse);
						}else if (split[0].equals("mNumTargetsLiveUnitsMult")) {
							numberParse = split[1];
							// Both dimensions must be 2, for example "((1,2),(3,4))".
							mNumTargetsLiveUnitsMult = parse2DDoubleArray(numberParse);
							if (mNumTargetsLiveUnitsMult.length != 2) {
								parseError("mNumTargetsLiveUnitsMult array first dimension should have length of 2.", currentLine);
								return false;
							}
							for (int i = 0; i < mNumTargetsLiveUnitsMult.length; i++) {
								if (mNumTargetsLiveUnitsMult[i].length != 2) {
									parseError("mNumTargetsLiveUnitsMult array second dimension should have length of 2.", currentLine);
									return false;
								}
							}
						}else if (split[0].equals("mBuyableValueFullSlotsWeight")) {
							numberParse = split[1];
							mBuyableValueFullSlotsWeight = Double.parseDouble(numberParse);
						}else if (split[0].equals("mAdjustRangeAboveMaxMult")) {
							numberParse = split[1];
							mAdjustRangeAboveMaxMult = Double.parseDouble(numberParse);
						}else if (split[0].equals("mRangeAdjustRadiusMult")) {
							numberParse = split[1];
							mRangeAdjustRadiusMult = Double.parseDouble(numberParse);
						}else if (split[0].equals("mRadialRangeZeroMult")) {
							numberParse = split[1];
							mRadialRangeZeroMult = parseDoubleArray(numberParse);
							if (mRadialRangeZeroMult.length != 2) {
								parseError("mRadialRangeZeroMult array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mRadialRangeZeroMultRangeLimitPortion")) {
							numberParse = split[1];
							mRadialRangeZeroMultRangeLimitPortion = Double.parseDouble(numberParse);
						}else if (split[0].equals("mSubEffectGiveToSameStreak")) {
							numberParse = split[1];
							mSubEffectGiveToSameStreak = Double.parseDouble(numberParse);
						}else if (split[0].equals("mResourceReductionGiveMult")) {
							numberParse = split[1];
							mResourceReductionGiveMult = Double.parseDouble(numberParse);
						}else if (split[0].equals("mSummoningMult")) {
							numberParse = split[1];
							mSummoningMult = parseDoubleArray(numberParse);
							if (mSummoningMult.length != 2) {
								parseError("mSummoningMult array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mTargetAllyOrCorpseTravelTimeMult")) {
							numberParse = split[1];
							mTargetAllyOrCorpseTravelTimeMult = Double.parseDouble(numberParse);
						}else if (split[0].equals("mNormalChoiceMult")) {
							numberParse = split[1];
							mNormalChoiceMult = Double.parseDouble(numberParse);
						}else if (split[0].equals("mConsumeCorpseMult")) {
							numberParse = split[1];
							mConsumeCorpseMult = Double.parseDouble(numberParse);
						}else if (split[0].equals("mConsumeCorpseNumDeathsMult")) {
							numberParse = split[1];
							mConsumeCorpseNumDeathsMult = Double.parseDouble(numberParse);
						}else if (split[0].equals("mConsumeCorpseRangeZeroTravelTimeMult")) {
							numberParse = split[1];
							mConsumeCorpseRangeZeroTravelTimeMult = Double.parseDouble(numberParse);
						}else if (split[0].equals("mDoesntStackMaxUseMult")) {
							numberParse = split[1];
							mDoesntStackMaxUseMult = Double.parseDouble(numberParse);
						}else if (split[0].equals("mMaxApproximateUsage")) {
							numberParse = split[1];
							mMaxApproximateUsage = Double.parseDouble(numberParse);
						}else if (split[0].equals("mMoveSpeedReductionMult")) {
							numberParse = split[1];
							mMoveSpeedReductionMult = parseDoubleArray(numberParse);
							if (mMoveSpeedReductionMult.length != 2) {
								parseError("mMoveSpeedReductionMult array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mHighRangeSlowTravelMult")) {
							numberParse = split[1];
							mHighRangeSlowTravelMult = parseDoubleArray(numberParse);
							if (mHighRangeSlowTravelMult.length != 2) {
								parseError("mHighRangeSlowTravelMult array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mTeleportMaxUseTravelPortion")) {
							numberParse = split[1];
							mTeleportMaxUseTravelPortion = parseDoubleArray(numberParse);
							if (mTeleportMaxUseTravelPortion.length != 2) {
								parseError("mTeleportMaxUseTravelPortion array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mPassiveHealOrShieldMult")) {
							numberParse = split[1];
							mPassiveHealOrShieldMult = parseDoubleArray(numberParse);
							if (mPassiveHealOrShieldMult.length != 2) {
								parseError("mPassiveHealOrShieldMult array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mTeleportAbilityRangeMult")) {
							numberParse = split[1];
							mTeleportAbilityRangeMult = Double.parseDouble(numberParse);
						}else if (split[0].equals("mTeleportMult")) {
							numberParse = split[1];
							mTeleportMult = Double.parseDouble(numberParse);
						}else if (split[0].equals("mSelfOnlyTargetQualityMult")) {
							numberParse = split[1];
							mSelfOnlyTargetQualityMult = parseDoubleArray(numberParse);
							if (mSelfOnlyTargetQualityMult.length != 2) {
								parseError("mSelfOnlyTargetQualityMult array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mSummonAtRangeMult")) {
							numberParse = split[1];
							mSummonAtRangeMult = Double.parseDouble(numberParse);
						}else if (split[0].equals("mStartsInRangeMult")) {
							numberParse = split[1];
							mStartsInRangeMult = Double.parseDouble(numberParse);
						}else if (split[0].equals("mResurrectionMult")) {
							numberParse = split[1];
							mResurrectionMult = Double.parseDouble(numberParse);
						}else if (split[0].equals("mDrainPartialHealMult")) {
							numberParse = split[1];
							mDrainPartialHealMult = parseDoubleArray(numberParse);
							if (mDrainPartialHealMult.length != 2) {
								parseError("mDrainPartialHealMult array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mEntangleMult")) {
							numberParse = split[1];
							mEntangleMult = parseDoubleArray(numberParse);
							if (mEntangleMult.length != 2) {
								parseError("mEntangleMult array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mEntangleMultMoving")) {
							numberParse = split[1];
							mEntangleMultMoving = parseDoubleArray(numberParse);
							if (mEntangleMultMoving.length != 2) {
								parseError("mEntangleMultMoving array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mEntangleMultStill")) {
							numberParse = split[1];
							mEntangleMultStill = parseDoubleArray(numberParse);
							if (mEntangleMultStill.length != 2) {
								parseError("mEntangleMultStill array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mNegativeSplitDiv")) {
							numberParse = split[1];
							mNegativeSplitDiv = Double.parseDouble(numberParse);
						}else if (split[0].equals("mHeroDisableMult")) {
							numberParse = split[1];
							mHeroDisableMult = Double.parseDouble(numberParse);
						}else if (split[0].equals("mMultiTargetMonsterDisableMult")) {
							numberParse = split[1];
							mMultiTargetMonsterDisableMult = Double.parseDouble(numberParse);
						}else if (split[0].equals("mDefValueMult")) {
							numberParse = split[1];
							mDefValueMult = parseDoubleArray(numberParse);
							if (mDefValueMult.length != 2) {
								parseError("mDefValueMult array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mImpactDelayAdjustMult")) {
							numberParse = split[1];
							mImpactDelayAdjustMult = Double.parseDouble(numberParse);
						}else if (split[0].equals("mShieldTimeWeight")) {
							numberParse = split[1];
							mShieldTimeWeight = Double.parseDouble(numberParse);
						}else if (split[0].equals("mHealLiveUnitsMult")) {
							numberParse = split[1];
							mHealLiveUnitsMult = parseDoubleArray(numberParse);
							if (mHealLiveUnitsMult.length != 2) {
								parseError("mHealLiveUnitsMult array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mHealOverTimeEffectiveHPMult")) {
							numberParse = split[1];
							mHealOverTimeEffectiveHPMult = parseDoubleArray(numberParse);
							if (mHealOverTimeEffectiveHPMult.length != 2) {
								parseError("mHealOverTimeEffectiveHPMult array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mCalcSummonMaxStackCount")) {
							numberParse = split[1];
							mCalcSummonMaxStackCount = Integer.parseInt(numberParse);
						}else if (split[0].equals("mNoMaxUseEffectMultsPortion")) {
							numberParse = split[1];
							mNoMaxUseEffectMultsPortion = Double.parseDouble(numberParse);
						}else if (split[0].equals("mBadTargetQualityFromMaxUseWeight")) {
							numberParse = split[1];
							mBadTargetQualityFromMaxUseWeight = Double.parseDouble(numberParse);
						}else if (split[0].equals("mTendsDistributedWeight")) {
							numberParse = split[1];
							mTendsDistributedWeight = Double.parseDouble(numberParse);
						}else if (split[0].equals("mMaxAbilityUsageLeftForActionPortion")) {
							numberParse = split[1];
							mMaxAbilityUsageLeftForActionPortion = Double.parseDouble(numberParse);
						}else if (split[0].equals("mElementBonusMult")) {
							numberParse = split[1];
							mElementBonusMult = parse2DDoubleArray(numberParse);
							// Only the row count is checked here. The row width must equal the
							// element count and is checked after parsing.
							if (mElementBonusMult.length != 2) {
								parseError("mElementBonusMult array first dimension should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mActionBonusMult")) {
							numberParse = split[1];
							mActionBonusMult = parseDoubleArray(numberParse);
							if (mActionBonusMult.length != 2) {
								parseError("mActionBonusMult array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mPassiveElementBonusMult")) {
							numberParse = split[1];
							mPassiveElementBonusMult = parse2DDoubleArray(numberParse);
							if (mPassiveElementBonusMult.length != 2) {
								parseError("mPassiveElementBonusMult array first dimension should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mPassiveActionBonusMult")) {
							numberParse = split[1];
							mPassiveActionBonusMult = parseDoubleArray(numberParse);
							if (mPassiveActionBonusMult.length != 2) {
								parseError("mPassiveActionBonusMult array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mMultipliableBuyableType")) {
							numberParse = split[1];
							mMultipliableBuyableType = parseDoubleArray(numberParse);
						}else if (split[0].equals("mBuyableShouldConsume")) {
							numberParse = split[1];
							mBuyableShouldConsume = parse2DDoubleArray(numberParse);
						}else if (split[0].equals("mResourceValueMult")) {
							numberParse = split[1];
							mResourceValueMult = parseDoubleArray(numberParse);
						}else if (split[0].equals("mTakenMultNegShrink")) {
							numberParse = split[1];
							mTakenMultNegShrink = parseDoubleArray(numberParse);
							if (mTakenMultNegShrink.length != 2) {
								parseError("mTakenMultNegShrink array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mTakenMultPosShrinkOpposite")) {
							numberParse = split[1];
							mTakenMultPosShrinkOpposite = parseDoubleArray(numberParse);
							if (mTakenMultPosShrinkOpposite.length != 2) {
								parseError("mTakenMultPosShrinkOpposite array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mTakenTimedExpandToPortion")) {
							numberParse = split[1];
							mTakenTimedExpandToPortion = parseDoubleArray(numberParse);
							if (mTakenTimedExpandToPortion.length != 2) {
								parseError("mTakenTimedExpandToPortion array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mTakenTimedExpand")) {
							numberParse = split[1];
							mTakenTimedExpand = parseDoubleArray(numberParse);
							if (mTakenTimedExpand.length != 2) {
								parseError("mTakenTimedExpand array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mTakenTimedShrink")) {
							numberParse = split[1];
							mTakenTimedShrink = parseDoubleArray(numberParse);
							if (mTakenTimedShrink.length != 2) {
								parseError("mTakenTimedShrink array should have length of 2.", currentLine);
								return false;
							}
						}else if (split[0].equals("mHighRangeDamagingSpellMult")) {
							numberParse = split[1];
							mHighRangeDamagingSpellMult = Double.parseDouble(numberParse);
						}else if (split[0].equals("mHighRangeDamagingSpellMultBaseRange")) {
							numberParse = split[1];
							mHighRangeDamagingSpellMultBaseRange = Double.parseDouble(numberParse);
						}else if (split[0].equals("mHighRangeDamagingSpellMultBaseCooldown")) {
							numberParse = split[1];
							mHighRangeDamagingSpellMultBaseCooldown = Double.parseDouble(numberParse);
						}else if (split[0].equals("mHighRangeDamagingSpellMultCooldownExp")) {
							numberParse = split[1];
							mHighRangeDamagingSpellMultCooldownExp = Double.parseDouble(numberParse);
						}else if (split[0].equals("mHighRangeDamagingSpellMultMaxUseExp")) {
							numberParse = split[1];
							mHighRangeDamagingSpellMultMaxUseExp = Double.parseDouble(numberParse);
						}else {
							parseError("Invalid entry in section Global.", currentLine);
							return false;
						}
					}else {
						// A Global line that is none of the named forms and does not split into
						// exactly two parts.
						parseError("Invalid entry in section Global.", currentLine);
						return false;
					}
					break;
				case kSectionMacros:
					// Each line in the Macros section defines one macro. Macros are appended in
					// order, so a later macro sees text already expanded by the earlier ones.
					GameModMacro macro = new GameModMacro();
					success = macro.parse(currentLine);
					if (!success) {
						return false;
					}
					
					mMacros.add(macro);
					
					break;
				case kSectionMonsterTypes:
					
					// Categories nest through start and end lines. A start line opens a child of
					// the innermost open category.
					if (currentLine.startsWith("monsterCategoryStart:")) {
						MonsterCat newCat = new MonsterCat();
						success = newCat.parse(currentLine);
						if (!success) {
							return false;
						}
						
						// With no category open, a start line becomes the root. It is an error if
						// a root already exists, so every category must lie inside the first one.
						if (curRaceCat == null) {
							if (mRootMonsterCat != null) {
								parseError("The first monster category must be the root monster category that contains all others.");
								return false;
							}
							
							mRootMonsterCat = newCat;
						}else {
							curRaceCat.addCat(newCat);
						}
						curRaceCat = newCat;
					}else if (currentLine.equals("monsterCategoryEnd")) {
						// An end line returns to the parent of the innermost category. An end line
						// with no open category is an error.
						if (curRaceCat == null) {
							parseError("Must have a monster category start before monster category end.");
							return false;
						}
						curRaceCat = curRaceCat.mParent;
					}else {
						// Any other line is a monster type. It belongs to the innermost open
						// category and gets the next index in mMonsterTypes.
						if (curRaceCat == null) {
							parseError("Must have a monster category start before first monster type.");
							return false;
						}
						
						MonsterType newMonsterType = new MonsterType();
						success = newMonsterType.parse(currentLine);
						if (!success) {
							return false;
						}
						newMonsterType.mIndex = mMonsterTypes.size();
						
						newMonsterType.mMonsterCat = curRaceCat;
						curRaceCat.addType(newMonsterType);
						
						mMonsterTypes.add(newMonsterType);
					}
					break;
				}
				
				// Advances the offset over every physical line of this logical line, walking back
				// from the last one. For example, "a," joined with "b)" adds (2+1)+(2+1)=6, so the
				// next line starts 6 characters later.
				int lineNumber = mParseLineNumber;
				for (int i = 0; i < numLinesForCurrentLine; i++) {
					mCurrentLineStartingIndex += mParseLines[lineNumber].length() + 1;
					lineNumber--;
				}
			}catch (NumberFormatException exc) {
				parseError("Failed to parse number, boolean, or array of numbers: " + numberParse);
				return false;
			}
			
			mParseLineNumber++;
		}
		
		// The line text is dropped here; parseError reports anything from this point on without
		// line context.
		mParseLines = null;
		
		// Cross-setting rule: when Q.gm.mDiffSimOn is set, Q.gs.mCollectBattleStats must be on and
		// Q.gm.mDelayedDeployOn must be off.
		if (Q.gm.mDiffSimOn) {
			if (!Q.gs.mCollectBattleStats) {
				parseError("Must have GeneralSpec mCollectBattleStats true if ModSpec mDiffSimOn is true.");
				return false;
			}
			
			if (Q.gm.mDelayedDeployOn) {
				parseError("Must have mDelayedDeployOn false if mDiffSimOn is true.");
				return false;
			}
		}
		
		// Resolves deferred monster type names now that every monster type line has been read.
		for (EffectT effectT : mTempEffectsTNeedResolve) {
			if (effectT.mTempSummonedMonsterTypeString != null) {
				boolean success = effectT.resolveTempSummonedMonsterTypeString();
				if (!success) {
					return false;
				}
			}
		}
		
		// Each hero armor resolves its per-buyable-type values now that every buyable type is
		// known.
		for (int i = 0; i < mHeroArmorsT.size(); i++) {
			boolean success = mHeroArmorsT.get(i).resolveTempBuyableTypePowMults();
			if (!success) {
				return false;
			}
		}
		
		// Takes each ability's excluded elements out of its total element indexes, first for
		// abilities on buyables and then for monster abilities.
		for (BuyableType buyableType : mBuyableTypes) {
			for (BuyableT buyableT : buyableType.mBuyablesT) {
				if (buyableT.mAbilityT != null) {
					buyableT.mAbilityT.removeFromTotalElementIndexes(buyableT.mAbilityT.mNotElementIndexes);
				}
			}
		}
		
		for (MonsterType monsterType : mMonsterTypes) {
			for (AbilityT abilityT : monsterType.mAbilitiesT) {
				abilityT.removeFromTotalElementIndexes(abilityT.mNotElementIndexes);
			}
		}
		
		{
			// Exactly one buyable type must be the hero-armor type; finding a second one or none
			// at all stops the parse.
			boolean foundHeroArmorBuyableType = false;
			for (BuyableType buyableType : mBuyableTypes) {
				if (buyableType.mIsHeroArmor) {
					if (foundHeroArmorBuyableType) {
						parseError("Must have exactly one mIsHeroArmor buyable type and found 2.");
						return false;
					}
					foundHeroArmorBuyableType = true;
				}
			}
			
			if (!foundHeroArmorBuyableType) {
				parseError("Must have exactly one mIsHeroArmor buyable type and found 0.");
				return false;
			}
		}
		
		// These checks compare array lengths with counts that are final only after every line is
		// read.
		if (mBuyableTargetValues.length != mBuyableTypes.size()) {
			parseError("Wrong number of buyable target values in array.  Is " + mBuyableTargetValues.length + " and should be " + mBuyableTypes.size());
			return false;
		}
		if (mInputValueOfResources.length != mResourceDefs.size()) {
			parseError("Wrong number of input values of resource in array.  Is " + mInputValueOfResources.length + " and should be " + mResourceDefs.size());
			return false;
		}
		if (mInputValueOfBuyableSlot.length != mBuyableTypes.size()) {
			parseError("Wrong number of values of buyable slot in array.  Is " + mInputValueOfBuyableSlot.length + " and should be " + mBuyableTypes.size());
			return false;
		}
		
		// mRandomHeroCount must not exceed the number of hero classes in Q.gm.
		if (mRandomHeroCount > Q.gm.mHeroClasses.size()) {
			parseError("mRandomHeroCount " + mRandomHeroCount + " is more than Q.gm.mHeroClasses.size() " + Q.gm.mHeroClasses.size()
					+ " and it shouldn't be.");
			return false;
		}
		
		// Every innermost element-usage array must have one value per element.
		for (int i = 0; i < mNormalElementUsage.length; i++) {
			for (int j = 0; j < mNormalElementUsage[i].length; j++) {
				if (mNormalElementUsage[i][j].length != mElementNames.size()) {
					parseError("mNormalElementUsage array third dimension should have length same as number of elements.  Is "
							+ mNormalElementUsage[i][j].length + " and should be " + mElementNames.size());
					return false;
				}
			}
		}
		
		for (int i = 0; i < mNormalStartResources.length; i++) {
			if (mNormalStartResources[i].length != mResourceDefs.size()) {
				parseError("mNormalStartResources array second dimension should have length same as number of resources.  Is "
						+ mNormalStartResources[i].length + " and should be " + mResourceDefs.size());
				return false;
			}
		}
		
		for (int i = 0; i < mNormalTotalResources.length; i++) {
			if (mNormalTotalResources[i].length != mResourceDefs.size()) {
				parseError("mNormalTotalResources array second dimension should have length same as number of resources.  Is "
						+ mNormalTotalResources[i].length + " and should be " + mResourceDefs.size());
				return false;
			}
		}
		
		for (int i = 0; i < mNormalResourcesOTP.length; i++) {
			if (mNormalResourcesOTP[i].length != mResourceDefs.size()) {
				parseError("mNormalResourcesOTP array second dimension should have length same as number of resources.  Is "
						+ mNormalResourcesOTP[i].length + " and should be " + mResourceDefs.size());
				return false;
			}
		}
		
		for (int i = 0; i < mPortionUsesResource.length; i++) {
			if (mPortionUsesResource[i].length != mResourceDefs.size()) {
				parseError("mPortionUsesResource array second dimension should have length same as number of resources.  Is "
						+ mPortionUsesResource[i].length + " and should be " + mResourceDefs.size());
				return false;
			}
		}
		
		for (int i = 0; i < mNormalResourceValues.length; i++) {
			if (mNormalResourceValues[i].length != mResourceDefs.size()) {
				parseError("mNormalResourceValues array second dimension should have length same as number of resources.  Is "
						+ mNormalResourceValues[i].length + " and should be " + mResourceDefs.size());
				return false;
			}
		}
		
		for (int i = 0; i < mNormalCurrentResources.length; i++) {
			if (mNormalCurrentResources[i].length != mResourceDefs.size()) {
				parseError("mNormalCurrentResources array second dimension should have length same as number of resources.  Is "
						+ mNormalCurrentResources[i].length + " and should be " + mResourceDefs.size());
				return false;
			}
		}
		
		for (int i = 0; i < mElementBonusMult.length; i++) {
			if (mElementBonusMult[i].length != mElementNames.size()) {
				parseError("mElementBonusMult array second dimension should have length same as number of elements.  Is "
						+ mElementBonusMult[i].length + " and should be " + mElementNames.size());
				return false;
			}
		}
		for (int i = 0; i < mPassiveElementBonusMult.length; i++) {
			if (mPassiveElementBonusMult[i].length != mElementNames.size()) {
				parseError("mPassiveElementBonusMult array second dimension should have length same as number of elements.  Is "
						+ mPassiveElementBonusMult[i].length + " and should be " + mElementNames.size());
				return false;
			}
		}
		
		if (mMultipliableBuyableType.length != mBuyableTypes.size()) {
			parseError("mMultipliableBuyableType array should same length as number of buyables types, is " + mMultipliableBuyableType.length + " and should be " + mBuyableTypes.size() + ".");
			return false;
		}
		
		if (mBuyableShouldConsume.length != mBuyableTypes.size()) {
			parseError("mBuyableShouldConsume array first dimension should have length same as number of buyable types.  Is "
					+ mBuyableShouldConsume.length + " and should be " + mBuyableTypes.size());
			return false;
		}
		
		if (mResourceValueMult.length != mResourceDefs.size()) {
			parseError("mResourceValueMult array should have length same as number of resources.  Is "
					+ mResourceValueMult.length + " and should be " + mResourceDefs.size());
			return false;
		}
		
		// Each row needs one value per resource plus one more for action. For example, with 3
		// resources each row needs 4 values.
		for (int i = 0; i < mBuyableShouldConsume.length; i++) {
			if (mBuyableShouldConsume[i].length != mResourceDefs.size() + 1) {
				parseError("mBuyableShouldConsume array second dimension should have length same as number of resources + 1 for action.  Is "
						+ mBuyableShouldConsume[i].length + " and should be " + (mResourceDefs.size() + 1));
				return false;
			}
		}
		
		// Types balanced per hero armor need matching armor divisions: every division must hold as
		// many buyables as the first, and every visible name in a division must appear in the
		// first. For example, if armor A has Sword and Bow and armor B has Sword and Axe, the
		// parse fails on Axe.
		for (BuyableType buyableType : mBuyableTypes) {
			if (!buyableType.mBalanceIsPerHeroArmor) {
				continue;
			}
			
			Vector<BuyableT>[] buyablesTByHeroArmor = buyableType.getBuyablesByHeroArmor();
			
			if (buyablesTByHeroArmor.length == 0) {
				break;
			}
			
			int buyablesPerHeroArmor = buyablesTByHeroArmor[0].size();
			
			// The first armor is used only to name it in error messages.
			HeroArmorT firstHeroArmor = mHeroArmorsT.get(0);
			
			Vector<BuyableT> firstHeroArmorBuyablesT = buyablesTByHeroArmor[0];
			for (int i = 1; i < mHeroArmorsT.size(); i++) {
				HeroArmorT curHeroArmor = mHeroArmorsT.get(i);
				int buyableCount = buyablesTByHeroArmor[i].size();
				
				if (buyableCount != buyablesPerHeroArmor) {
					parseError("In buyable type " + buyableType.mName + " hero armor divisions had different numbers of buyables.  Hero Armor "
							+ firstHeroArmor.mUniqueName + " had " + buyablesPerHeroArmor + " and Hero Armor "
							+ curHeroArmor.mUniqueName + " had " + buyableCount + ".");
					return false;
				}
				
				for (BuyableT buyableT : buyablesTByHeroArmor[i]) {
					BuyableT foundBuyableT = findBuyableInListByVisibleName(firstHeroArmorBuyablesT, buyableT.mVisibleName);
					if (foundBuyableT == null) {
						parseError("In buyable type " + buyableType.mName + " hero armor divisions had different visible names.  Couldn't find "
								+ buyableT.mVisibleName + " in first hero armor division: " + firstHeroArmor.mUniqueName);
						return false;
					}
				}
			}
		}
		
		// Builds the flat category list and numbers each category by its position in it.
		mMonsterCatList = getMonsterCatList();
		for (int i = 0; i < mMonsterCatList.size(); i++) {
			mMonsterCatList.get(i).mIndex = i;
		}
		
		return true;
	}
	
	/**
	 * Writes ModSpecNew.txt next to ModSpec.txt, replacing each changeable's original text at its
	 * recorded offset with its toText(). It re-reads the file from disk, leaves the original
	 * untouched, and returns false if reading or writing fails.
	 */
	public boolean outputChangedMod(Vector<GameModItem.Changeable> changeables) {
		String inFilePath = "Mods/" + mModFolderName + "/" + "ModSpec.txt";
		String outFilePath = "Mods/" + mModFolderName + "/" + "ModSpecNew.txt";
		
		byte[] buffer = Main.readFile(inFilePath);
		if (buffer == null) {
			return false;
		}
		
		String string = new String(buffer);
		
		// Sorts the changeables by text offset with Sorter.
		Vector<GameModItem.Changeable> sortedList = new Vector<GameModItem.Changeable>();
		for (GameModItem.Changeable changeable : changeables) {
			Sorter.addSortedByTextIndex(changeable, sortedList);
		}
		
		// Replaces from the highest offset down, so the offsets still to be used stay valid. For
		// example, with changes at 10 (3 chars becoming 5) and at 50, doing 50 first leaves 10
		// correct; doing 10 first would move the second spot to 52.
		for (int i = sortedList.size() - 1; i >= 0; i--) {
			GameModItem.Changeable changeable = sortedList.get(i);
			
			string = string.substring(0, changeable.mSpecTextIndex) + changeable.toText()
					+ string.substring(changeable.mSpecTextIndex + changeable.mOriginalString.length());
		}
		
		try {
			// Encoded with the platform default charset, matching the decoding used when the file
			// was read.
			byte[] toOutput = string.getBytes();
			
			FileOutputStream fos = new FileOutputStream(outFilePath);
			fos.write(toOutput);
			fos.close();
		} catch (IOException exc) {
			exc.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Adds each index in the first list to the second list if it is not there yet, appending in
	 * order. Because the target is checked as it grows, duplicates within the source are added
	 * once. For example, from [2,0,2] into [0] gives [0,2].
	 */
	public static void addElementIndexes(Vector<Integer> elementIndexesFrom, Vector<Integer> elementIndexesTo) {
		for (int i = 0; i < elementIndexesFrom.size(); i++) {
			int elementIndex1 = elementIndexesFrom.get(i);
			
			boolean foundElement = false;
			for (int j = 0; j < elementIndexesTo.size(); j++) {
				int elementIndex2 = elementIndexesTo.get(j);
				
				if (elementIndex1 == elementIndex2) {
					foundElement = true;
					break;
				}
			}
			
			if (foundElement) {
				continue;
			}
			
			elementIndexesTo.add(new Integer(elementIndex1));
		}
	}
	
	/**
	 * Removes every occurrence of each source index from the target. remove(j) takes an int, so it
	 * removes by position, and j-- rechecks the element that shifts into slot j. For example,
	 * removing [1] from [1,3,1] gives [3].
	 */
	public static void removeElementIndexes(Vector<Integer> elementIndexesFrom, Vector<Integer> elementIndexesTo) {
		for (int i = 0; i < elementIndexesFrom.size(); i++) {
			int elementIndex1 = elementIndexesFrom.get(i);
			
			boolean foundElement = false;
			for (int j = 0; j < elementIndexesTo.size(); j++) {
				int elementIndex2 = elementIndexesTo.get(j);
				if (elementIndex1 == elementIndex2) {
					elementIndexesTo.remove(j);
					j--;
				}
			}
		}
	}
	
	/**
	 * Returns false only when the name is unknown to Q.gm. It returns true whether or not the
	 * index was already present, and the comparison unboxes each Integer, so duplicates are caught
	 * by value.
	 */
	public boolean addElement(String elementName, Vector<Integer> elementIndexes) {
		int elementIndex = Q.gm.getElementIndex(elementName);
		if (elementIndex == -1) {
			return false;
		}
		
		for (int i = 0; i < elementIndexes.size(); i++) {
			if (elementIndexes.get(i) == elementIndex) {
				return true;
			}
		}
		
		elementIndexes.add(new Integer(elementIndex));
		return true;
	}
	
	/**
	 * Returns the position of the first exact, case-sensitive match, or -1 when there is none.
	 */
	public int getElementIndex(String name) {
		for (int i = 0; i < mElementNames.size(); i++) {
			if (mElementNames.get(i).equals(name)) {
				return i;
			}
		}
		
		return -1;
	}
	
	public String elementsDescription(Vector<Integer> elementIndexes) {
		return elementsDescription(elementIndexes, null);
	}
	
	/**
	 * Joins element names, then "Not " names, with "/" after a "Type " or "Types " prefix. For
	 * example, with names A, B, C, indexes [0,2] and excluded [1] give "Types A/C/Not B", a single
	 * entry gives "Type A", and no entries give "".
	 */
	public String elementsDescription(Vector<Integer> elementIndexes,
			Vector<Integer> notElementIndexes) {
		boolean needComma = false;
		String description = "";
		Vector<String> typeList = new Vector<String>();
		for (int elementIndex : elementIndexes) {
			typeList.add(mElementNames.get(elementIndex));
		}
		if (notElementIndexes != null) {
			for (int notElementIndex : notElementIndexes) {
				typeList.add("Not " + mElementNames.get(notElementIndex));
			}
		}
		if (typeList.size() == 1) {
			description += "Type ";
		}else if (typeList.size() > 1) {
			description += "Types ";
		}
		for (int i = 0; i < typeList.size(); i++) {
			if (needComma) {
				description += "/";
			}
			description += "" + typeList.get(i);
			needComma = true;
		}
		
		return description;
	}
	
	/**
	 * Never returns -1: an unknown name is appended and its new position is returned.
	 */
	public int getStackTypeIndex(String name) {
		for (int i = 0; i < mStackNames.size(); i++) {
			if (mStackNames.get(i).equals(name)) {
				return i;
			}
		}
		
		mStackNames.add(name);
		return mStackNames.size() - 1;
	}
	
	/**
	 * Matches a rule in either order of the two indexes. The first match decides: mBiggestOrMult 0
	 * means the types cannot stack, and any other value means they can. With no matching rule the
	 * answer is false.
	 */
	public boolean canStackTypesStack(int stackTypeIndex1, int stackTypeIndex2) {
		for (StackDef stackDef : mStackDefs) {
			if ((stackDef.mIndex1 == stackTypeIndex1 && stackDef.mIndex2 == stackTypeIndex2)
					|| (stackDef.mIndex2 == stackTypeIndex1 && stackDef.mIndex1 == stackTypeIndex2)) {
				if (stackDef.mBiggestOrMult == 0) {
					return false;
				}
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the position of the first resource with that exact name, or -1 when there is none.
	 */
	public int getResourceIndex(String name) {
		for (int i = 0; i < mResourceDefs.size(); i++) {
			if (mResourceDefs.get(i).mName.equals(name)) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Chooses the starting value by Q.gm.mDelayedDeployOn and narrows the double to float.
	 */
	public float getInitialAdjustedValue() {
		if (Q.gm.mDelayedDeployOn) {
			return (float) mDelayedDeployInitialAdjustedValue;
		}
		return (float) mMonstersBaseAdjustedValuePerQuest;
	}
	
	/**
	 * Chooses the exponent by the same Q.gm.mDelayedDeployOn flag.
	 */
	public double getScoreLevelMultExponent() {
		if (Q.gm.mDelayedDeployOn) {
			return mDelayedDeployScoreLevelMultExponent;
		}
		return mScoreLevelMultExponent;
	}
	
	/**
	 * Returns the first hero-armor type, or null if there is none. After a successful parse there
	 * is exactly one.
	 */
	public BuyableType getHeroArmorBuyableType() {
		for (BuyableType buyableType : mBuyableTypes) {
			if (buyableType.mIsHeroArmor) {
				return buyableType;
			}
		}
		
		return null;
	}
	
	/**
	 * During parsing this sees only the classes read so far, which is why divisions must follow
	 * the Classes section.
	 */
	public int findHeroClassIndexByName(String name) {
		for (int i = 0; i < mHeroClasses.size(); i++) {
			if (mHeroClasses.get(i).mName.equals(name)) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Matches on mUniqueName, and during parsing sees only the armors read so far.
	 */
	public int findHeroArmorIndexByName(String name) {
		for (int i = 0; i < mHeroArmorsT.size(); i++) {
			if (mHeroArmorsT.get(i).mUniqueName.equals(name)) {
				return i;
			}
		}
		
		return -1;
	}
	
	public MonsterType findMonsterTypeByName(String name) {
		for (int i = 0; i < mMonsterTypes.size(); i++) {
			if (mMonsterTypes.get(i).mName.equals(name)) {
				return mMonsterTypes.get(i);
			}
		}
		
		return null;
	}
	
	/**
	 * Rebuilds the category list from the root on every call, so it needs mRootMonsterCat to be
	 * set.
	 */
	public MonsterCat findMonsterCatByName(String name) {
		Vector<MonsterCat> list = getMonsterCatList();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).mName.equals(name)) {
				return list.get(i);
			}
		}
		
		return null;
	}
	
	public BuyableType findBuyableTypeByName(String buyableTypeName) {
		for (BuyableType buyableType : mBuyableTypes) {
			if (buyableType.mName.equals(buyableTypeName)) {
				return buyableType;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns null when either the type name or the buyable's unique name is not found.
	 */
	public BuyableT findBuyableTByUniqueName(String buyableTypeName, String buyableName) {
		BuyableType buyableType = findBuyableTypeByName(buyableTypeName);
		
		if (buyableType == null) {
			return null;
		}
		
		for (BuyableT buyableT : buyableType.mBuyablesT) {
			if (buyableT.mUniqueName.equals(buyableName)) {
				return buyableT;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns null when either the type name or the category name is not found.
	 */
	public BuyableCat findBuyableCatByName(String buyableTypeName, String buyableCatName) {
		BuyableType buyableType = findBuyableTypeByName(buyableTypeName);
		
		if (buyableType == null) {
			return null;
		}
		
		for (BuyableCat buyableCat : buyableType.mBuyableCats) {
			if (buyableCat.mName.equals(buyableCatName)) {
				return buyableCat;
			}
		}
		
		return null;
	}
	
	public HeroClass findHeroClassByName(String name) {
		for (HeroClass heroClass : mHeroClasses) {
			if (heroClass.mName.equals(name)) {
				return heroClass;
			}
		}
		
		return null;
	}
	
	public HeroArmorT findHeroArmorTByName(String name) {
		for (HeroArmorT heroArmorT : mHeroArmorsT) {
			if (heroArmorT.mUniqueName.equals(name)) {
				return heroArmorT;
			}
		}
		
		return null;
	}
	
	/**
	 * Matches on the player-visible name. parseMod uses it to compare hero armor divisions, which
	 * share visible names.
	 */
	public static BuyableT findBuyableInListByVisibleName(Vector<BuyableT> buyablesTList, String visibleName) {
		for (BuyableT buyableT : buyablesTList) {
			if (buyableT.mVisibleName.equals(visibleName)) {
				return buyableT;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns a new Vector on each call, filled by the root, so changing the result does not alter
	 * the category tree.
	 */
	public Vector<MonsterCat> getMonsterCatList() {
		Vector<MonsterCat> list = new Vector<MonsterCat>();
		mRootMonsterCat.getMonsterCatList(list);
		
		return list;
	}
	
	/**
	 * Flattens the buyables type by type in mBuyableTypes order. Hero armors are included, since
	 * they sit in the hero-armor type's mBuyablesT.
	 */
	public Vector<BuyableT> getBuyablesTList() {
		Vector<BuyableT> buyables = new Vector<BuyableT>();
		
		for (BuyableType buyableType : mBuyableTypes) {
			for (BuyableT buyableT : buyableType.mBuyablesT) {
				buyables.add(buyableT);
			}
		}
		
		return buyables;
	}
	
	/**
	 * Feeds each macro's output into the next one. A null from any macro stops the chain and is
	 * returned as null.
	 */
	public String applyMacros(String currentLine) {
		for (int i = 0; i < mMacros.size(); i++) {
			GameModMacro macro = mMacros.get(i);
			currentLine = macro.applyMacro(currentLine);
			if (currentLine == null) {
				return null;
			}
		}
		
		return currentLine;
	}
	
	public int getStartingLevel() {
		return 1;
	}
	
	/**
	 * Returns the first exact, case-sensitive position, or -1; parseMod uses it to turn section
	 * titles into section indexes.
	 */
	public static int findStringInArray(String toFind, String[] array) {
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(toFind)) {
				return i;
			}
		}
		
		return -1;
	}
	
	public static int findStringInVector(String toFind, Vector<String> vector) {
		for (int i = 0; i < vector.size(); i++) {
			if (vector.get(i).equals(toFind)) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Compares unboxed values and returns the first position, or -1.
	 */
	public static int findIntInVector(int toFind, Vector<Integer> vector) {
		for (int i = 0; i < vector.size(); i++) {
			if (vector.get(i).intValue() == toFind) {
				return i;
			}
		}
		
		return -1;
	}
	
	public static void parseError(String errorString) {
		parseError(errorString, null);
	}
	
	/**
	 * Adds a 1-based line number and the line text when mParseLines is still set. With no line
	 * text passed, it uses the raw physical line at mParseLineNumber, which for a joined line is
	 * its last physical line.
	 */
	public static void parseError(String errorString, String currentLine) {
		if (Q.gm.mParseLines == null) {
			loadModError(errorString);
			return;
		}
		
		if (currentLine == null) {
			currentLine = Q.gm.mParseLines[Q.gm.mParseLineNumber];
		}
		
		loadModError("Parse error line " + (Q.gm.mParseLineNumber + 1) + ": " + currentLine + "\n: " + errorString);
	}
	
	/**
	 * Prints the message, clears Q.gm.mParseLines so later errors carry no line context, and
	 * prints a stack trace from an exception thrown and caught on the spot, which shows where the
	 * error was raised. It stops nothing by itself; callers must return false.
	 */
	public static void loadModError(String errorString) {
		System.out.println("Load mod error: " + errorString);
		
		Q.gm.mParseLines = null;
		
		try {
			throw new Exception("");
		}catch (Exception exc) {
			exc.printStackTrace();
		}
	}
	
	/**
	 * Accepts "true" or "false" in any case. Any other text throws NumberFormatException, so
	 * parseMod's handler reports it the same way as a bad number.
	 */
	public static boolean parseBoolean(String toParse) throws NumberFormatException {
		if (toParse.equalsIgnoreCase("true")) {
			return true;
		}else if (toParse.equalsIgnoreCase("false")) {
			return false;
		}
		
		throw new NumberFormatException("Failed to parse boolean: " + toParse);
	}
	
	/**
	 * Accepts "(1,2)", "1/2" or a single "5". Parentheses are optional, and a comma takes
	 * precedence over a slash as the separator.
	 */
	public static int[] parseIntArray(String toParse) throws NumberFormatException {
		toParse = toParse.trim();
		
		if (toParse.endsWith(")")) {
			toParse = Main.getInParenthases(toParse);
		}
		
		String[] split;
		if (toParse.indexOf(",") != -1) {
			split = Main.parenthasesSplit(toParse, ",");
		}else if (toParse.indexOf("/") != -1) {
			split = Main.parenthasesSplit(toParse, "/");
		}else {
			split = new String[1];
			split[0] = toParse;
		}
		
		int[] array = new int[split.length];
		for (int i = 0; i < split.length; i++) {
			array[i] = Integer.parseInt(split[i].trim());
		}
		
		return array;
	}
	
	/**
	 * Needs outer parentheses, for example "((1,2),(3,4))"; each top-level part is parsed by
	 * parseIntArray.
	 */
	public static int[][] parse2DIntArray(String toParse) throws NumberFormatException {
		toParse = toParse.trim();
		
		if (!toParse.endsWith(")")) {
			throw new NumberFormatException("Failed to parse array of integers: " + toParse);
		}
		
		String inParens = Main.getInParenthases(toParse);
		String[] split = Main.parenthasesSplit(inParens, ",");
		
		int[][] array = new int[split.length][];
		for (int i = 0; i < split.length; i++) {
			array[i] = parseIntArray(split[i]);
		}
		
		return array;
	}
	
	/**
	 * Needs a trailing ")" and splits the inside on top-level commas. For example, "(1.5, 2)"
	 * gives {1.5, 2.0}.
	 */
	public static double[] parseDoubleArray(String toParse) throws NumberFormatException {
		toParse = toParse.trim();
		
		if (!toParse.endsWith(")")) {
			throw new NumberFormatException("Failed to parse array of doubles: " + toParse);
		}
		
		String inParens = Main.getInParenthases(toParse);
		String[] split = Main.parenthasesSplit(inParens, ",");
		
		double[] array = new double[split.length];
		for (int i = 0; i < split.length; i++) {
			array[i] = Double.parseDouble(split[i].trim());
		}
		
		return array;
	}
	
	/**
	 * Each top-level part must itself be parenthesised. For example, "((1,2),(3,4))" gives two
	 * rows of two values each.
	 */
	public static double[][] parse2DDoubleArray(String toParse) throws NumberFormatException {
		toParse = toParse.trim();
		
		if (!toParse.endsWith(")")) {
			throw new NumberFormatException("Failed to parse array of doubles: " + toParse);
		}
		
		String inParens = Main.getInParenthases(toParse);
		String[] split = Main.parenthasesSplit(inParens, ",");
		
		double[][] array = new double[split.length][];
		for (int i = 0; i < split.length; i++) {
			array[i] = parseDoubleArray(split[i]);
		}
		
		return array;
	}
	
	/**
	 * Each top-level part is parsed as a 2D array. For example, "(((1,2),(3,4)),((5,6),(7,8)))"
	 * gives a 2 by 2 by 2 array.
	 */
	public static double[][][] parse3DDoubleArray(String toParse) throws NumberFormatException {
		toParse = toParse.trim();
		
		if (!toParse.endsWith(")")) {
			throw new NumberFormatException("Failed to parse array of doubles: " + toParse);
		}
		
		String inParens = Main.getInParenthases(toParse);
		String[] split = Main.parenthasesSplit(inParens, ",");
		
		double[][][] array = new double[split.length][][];
		for (int i = 0; i < split.length; i++) {
			array[i] = parse2DDoubleArray(split[i]);
		}
		
		return array;
	}
	
	/**
	 * Works like parseDoubleArray but produces floats.
	 */
	public static float[] parseFloatArray(String toParse) throws NumberFormatException {
		toParse = toParse.trim();
		
		if (!toParse.endsWith(")")) {
			throw new NumberFormatException("Failed to parse array of doubles: " + toParse);
		}
		
		String inParens = Main.getInParenthases(toParse);
		String[] split = Main.parenthasesSplit(inParens, ",");
		
		float[] array = new float[split.length];
		for (int i = 0; i < split.length; i++) {
			array[i] = Float.parseFloat(split[i].trim());
		}
		
		return array;
	}
	
	/**
	 * Splits on top-level commas and trims each entry. There is no quoting, so a label cannot
	 * contain a top-level comma.
	 */
	public static String[] parseStringArray(String toParse) throws NumberFormatException {
		toParse = toParse.trim();
		
		if (!toParse.endsWith(")")) {
			throw new NumberFormatException("Failed to parse array of strings: " + toParse);
		}
		
		String inParens = Main.getInParenthases(toParse);
		String[] array = Main.parenthasesSplit(inParens, ",");
		
		for (int i = 0; i < array.length; i++) {
			array[i] = array[i].trim();
		}
		
		return array;
	}
	
	/**
	 * Finds the display name for this folder in Q.gs.mModList, or returns null if the folder is
	 * not listed.
	 */
	public String getModName() {
		for (int i = 0; i < Q.gs.mModList.size(); i++) {
			GeneralSpecMod mod = Q.gs.mModList.get(i);
			if (mod.mFolder.equals(mModFolderName)) {
				return mod.mName;
			}
		}
		
		return null;
	}
	
	/**
	 * Joins the plural names English-style. For example, one type gives "A", two give "A and B",
	 * and three give "A, B, and C".
	 */
	public String getBuyableTypePluralsListString() {
		String string = "";
		
		for (int i = 0; i < mBuyableTypes.size(); i++) {
			if (i > 0 && mBuyableTypes.size() > 2) {
				string += ", ";
			}
			
			if (i == mBuyableTypes.size() - 1) {
				if (mBuyableTypes.size() > 2) {
					string += "and ";
				}else if (mBuyableTypes.size() == 2) {
					string += " and "; 
				}
			}
			
			string += mBuyableTypes.get(i).getPlural();
		}
		
		return string;
	}
	
	/**
	 * Joins the element names with the same English-style rule as the buyable type plurals.
	 */
	public String getElementNamesListString() {
		String string = "";
		
		for (int i = 0; i < mElementNames.size(); i++) {
			if (i > 0 && mElementNames.size() > 2) {
				string += ", ";
			}
			
			if (i == mElementNames.size() - 1) {
				if (mElementNames.size() > 2) {
					string += "and ";
				}else if (mElementNames.size() == 2) {
					string += " and "; 
				}
			}
			
			string += mElementNames.get(i);
		}
		
		return string;
	}
	
	/**
	 * Joins the short resource names with "/", for example "A/B", with no separator before the
	 * first name.
	 */
	public String getResourceNamesWithSlashes() {
		String string = "";
		
		for (int i = 0; i < mResourceDefs.size(); i++) {
			if (i > 0) {
				string += "/";
			}
			
			string += mResourceDefs.get(i).mName;
		}
		
		return string;
	}
	
	public String getResourceLongNamesWithSlashes() {
		String string = "";
		
		for (int i = 0; i < mResourceDefs.size(); i++) {
			if (i > 0) {
				string += "/";
			}
			
			string += mResourceDefs.get(i).mLongName;
		}
		
		return string;
	}
	
	/**
	 * Returns mIndex of the first hero-armor type, or -1 if there is none.
	 */
	public int getHeroArmorBuyableTypeIndex() {
		for (BuyableType buyableType : mBuyableTypes) {
			if (buyableType.mIsHeroArmor) {
				return buyableType.mIndex;
			}
		}
		
		return -1;
	}
	
	/**
	 * Counts the classes whose getLevelUnlocked is at or below the level, or all classes when
	 * HeroParty.getUnlockAll() is true. For example, unlock levels 1, 1 and 3 at level 2 give 2.
	 */
	public int getHeroesPerParty(int level) {
		int heroCount = 0;
		for (int i = 0; i < Q.gm.mHeroClasses.size(); i++) {
			HeroClass heroClass = Q.gm.mHeroClasses.get(i);
			
			if (heroClass.getLevelUnlocked() <= level || HeroParty.getUnlockAll()) {
				if (Q.hp.mUnlockAll) {
					
				}
				
				heroCount++;
			}
		}
		
		return heroCount;
	}
	
	public int getFinalHeroesPerParty() {
		return Q.gm.mHeroClasses.size();
	}
	
	/**
	 * Uses the unlock-all final level when HeroParty.getUnlockAll() is true.
	 */
	public int getEndGameLevel() {
		if (HeroParty.getUnlockAll()) {
			return mFinalLevelUnlockAll;
		}
		return mFinalLevel;
	}
	
	/**
	 * Counts thresholds until the first one above levelMult and uses that count as the label
	 * index. For example, amounts (0.8, 1.2) and labels (Easy, Normal, Hard) give Normal for 1.0
	 * and Hard for 1.5.
	 */
	public String getDifficultyDescription(float levelMult) {
		int stringIndex = 0;
		for (int i = 0; i < mDifficultyDescriptionAmounts.length; i++) {
			if (levelMult < mDifficultyDescriptionAmounts[i]) {
				break;
			}
			
			stringIndex++;
		}
		
		return mDifficultyDescriptionStrings[stringIndex];
	}
	
	/**
	 * Reads fields in exactly the order that serializeWrite writes them. A field added to one
	 * method must be added to the other at the same point, or every later value is read out of
	 * place.
	 */
	@Override
	public void serializeRead(DataInput dataInput, MySerializer serializer) throws IOException {
		mModFolderName = MySerializer.readString(dataInput);
		mHeroClasses = serializer.readObjectList(dataInput, new HeroClass());
		mWeaponBonusColor = MySerializer.readColor(dataInput);
		mWeaponPenaltyColor = MySerializer.readColor(dataInput);
		mHeroArmorsT = serializer.readObjectList(dataInput, new HeroArmorT());
		mBuyableTypes = serializer.readObjectList(dataInput, new BuyableType());
		mMonsterTypes = serializer.readObjectList(dataInput, new MonsterType());
		mStackDefs = serializer.readObjectList(dataInput, new StackDef());
		mStackNames = MySerializer.readStringList(dataInput);
		mElementNames = MySerializer.readStringList(dataInput);
		mResourceDefs = serializer.readObjectList(dataInput, new ResourceDef());
		mRootMonsterCat = (MonsterCat) serializer.readObjectPointer(dataInput);
		mMonsterCatList = serializer.readObjectList(dataInput, new MonsterCat());
		mAllowUnlockAll = MySerializer.readBoolean(dataInput);
		mRandomHeroCount = dataInput.readInt();
		mRandomHeroBattlesBetween = dataInput.readInt();
		mViewQuestBeforeBattle = MySerializer.readBoolean(dataInput);
		mShowEquippableHelpText = MySerializer.readBoolean(dataInput);
		mShowLevelUnlocked = MySerializer.readBoolean(dataInput);
		mNormallyConfirmBeginQuest = MySerializer.readBoolean(dataInput);
		mAllowBuyDuplicateBuyables = MySerializer.readBoolean(dataInput);
		mRoundTime = dataInput.readDouble();
		mOneSecond = dataInput.readDouble();
		mRegenDelay = dataInput.readDouble();
		mPortionPitsMin = dataInput.readFloat();
		mPortionPitsMax = dataInput.readFloat();
		mPortionWallsMin = dataInput.readFloat();
		mPortionWallsMax = dataInput.readFloat();
		mStartsInRange = dataInput.readInt();
		mDefaultHeroValue = dataInput.readFloat();
		mBaseLevelMult = dataInput.readFloat();
		mBuyableBaseLevelMult = dataInput.readFloat();
		mScoreLevelMultExponent = dataInput.readFloat();
		mMaxHeroesInBattle = dataInput.readInt();
		mFinalLevel = dataInput.readInt();
		mFinalLevelUnlockAll = dataInput.readInt();
		mBossBattleEvenDist = MySerializer.readBoolean(dataInput);
		mFirstQuestDefaultLevelDiff = dataInput.readInt();
		mTimeLimit = dataInput.readFloat();
		mTimeLimitFlashRoundsRemaining = dataInput.readFloat();
		mMonstersBaseAdjustedValuePerQuest = dataInput.readDouble();
		mAdjustedValueBase = dataInput.readDouble();
		mDoubleHeroesMonsterMult = dataInput.readDouble();
		mVersusPortionCloseEnough = dataInput.readDouble();
		mVersusAttemptCountMax = dataInput.readDouble();
		mDemoEndGameLevel = dataInput.readInt();
		mMapWidth = dataInput.readInt();
		mMapHeight = dataInput.readInt();
		mMapSpaceSize = dataInput.readInt();
		mMapBottomRowsClear = dataInput.readInt();
		mQuestsPerBossBattle = dataInput.readInt();
		mMinDifficultyPercent = dataInput.readInt();
		mMaxDifficultyPercent = dataInput.readInt();
		mFastBattleTimePerFrame = dataInput.readInt();
		mAutoQuestBossChance = dataInput.readDouble();
		mAutoQuestLevelJumpToTry = dataInput.readInt();
		mAIEquippableStayingTime = dataInput.readDouble();
		mAIUnequippableStayingTime = dataInput.readDouble();
		mAIHealOverTimeRemMult = dataInput.readDouble();
		mAIResourcesOverTimeRemMult = dataInput.readDouble();
		mAISacrificeLifeHPPortion = dataInput.readDouble();
		mAISacrificeLifeMult = dataInput.readDouble();
		mAIMaxFindPathPerAbility = dataInput.readInt();
		mAIPastEffectsAndDamageTime = dataInput.readDouble();
		mAIMaxStunTimeToStun = dataInput.readDouble();
		mDelayedDeployOn = MySerializer.readBoolean(dataInput);
		mDelayedDeployInitialAdjustedValue = dataInput.readDouble();
		mDelayedDeployTotalAdjustedValue = dataInput.readDouble();
		mDelayedDeployAdjustedValueKilledForNormalScore = dataInput.readDouble();
		mDelayedDeployFromDeathMult = dataInput.readDouble();
		mDelayedDeployMaxDelay = dataInput.readDouble();
		mDelayedDeployExtraBossHowFar = dataInput.readDouble();
		mDelayedDeployDamageValuePortion = dataInput.readDouble();
		mDelayedDeployScoreLevelMultExponent = dataInput.readDouble();
		mDelayedDeployLiveUnitsMult = MySerializer.readDoubleArray(dataInput);
		mDiffSimOn = MySerializer.readBoolean(dataInput);
		mAverageDelayPortionOfTotal = dataInput.readDouble();
		mScoreMult = dataInput.readFloat();
		mNewGameInstructions = MySerializer.readString(dataInput);
		mNewGameInstructionsUnlockAll = MySerializer.readString(dataInput);
		mNewCharacterInstructions = MySerializer.readString(dataInput);
		mTownFirstTimeInstructions = MySerializer.readString(dataInput);
		mTownFirstTimeInstructionsUnlockAll = MySerializer.readString(dataInput);
		mTownNewCharacterInstructions = MySerializer.readString(dataInput);
		mDefaultBattleInstructions = MySerializer.readString(dataInput);
		mHeroArmorTargetValue = dataInput.readDouble();
		mBuyableTargetValues = MySerializer.readDoubleArray(dataInput);
		mInputValueOfAction = dataInput.readDouble();
		mInputValueOfResources = MySerializer.readDoubleArray(dataInput);
		mInputValueOfBuyableSlot = MySerializer.readDoubleArray(dataInput);
		mHeroNormalConfigIncrement = dataInput.readDouble();
		mDefaultSoftnessTotalValue = dataInput.readDouble();
		mDefaultSoftnessDefPassValue = dataInput.readDouble();
		mNormalPlayerSkillMult = dataInput.readDouble();
		mNormalDefPassValue = MySerializer.readDoubleArray(dataInput);
		mNormalActiveValuePre = MySerializer.readDoubleArray(dataInput);
		mNormalOffActValuePre = MySerializer.readDoubleArray(dataInput);
		mNormalDefActValuePre = MySerializer.readDoubleArray(dataInput);
		mNormalActionPortion = MySerializer.readDoubleArray(dataInput);
		mNormalHealPortion = MySerializer.readDoubleArray(dataInput);
		mNormalDamagePortion = MySerializer.readDoubleArray(dataInput);
		mNormalPortionUsedOnAllies = MySerializer.readDoubleArray(dataInput);
		mNormalDamagingEffectsPerSec = MySerializer.readDoubleArray(dataInput);
		mNormalDamageAmount = MySerializer.readDoubleArray(dataInput);
		mNormalHealAmount = MySerializer.readDoubleArray(dataInput);
		mNormalElementUsage = MySerializer.read3DDoubleArray(dataInput);
		mNormalHP = MySerializer.readDoubleArray(dataInput);
		mNormalMoveSpeed = MySerializer.readDoubleArray(dataInput);
		mNormalStartResources = MySerializer.read2DDoubleArray(dataInput);
		mNormalTotalResources = MySerializer.read2DDoubleArray(dataInput);
		mNormalResourcesOTP = MySerializer.read2DDoubleArray(dataInput);
		mPortionUsesResource = MySerializer.read2DDoubleArray(dataInput);
		mNormalStartingUnits = MySerializer.readDoubleArray(dataInput);
		mNormalResourceValues = MySerializer.read2DDoubleArray(dataInput);
		mNormalCurrentResources = MySerializer.read2DDoubleArray(dataInput);
		mNormalTravelPortion = MySerializer.readDoubleArray(dataInput);
		mNormalDamageConcentrationTo = MySerializer.readDoubleArray(dataInput);
		mNormalLifeExpectancy = MySerializer.readDoubleArray(dataInput);
		mNormalDeathsPerRoundIncludeSummonings = MySerializer.readDoubleArray(dataInput);
		mNormalDeathsPerRoundNotSummonings = MySerializer.readDoubleArray(dataInput);
		mNormalBattleTimeExpectancy = dataInput.readDouble();
		mNormalClusterMult = MySerializer.readDoubleArray(dataInput);
		mChainClusterMult = MySerializer.readDoubleArray(dataInput);
		mWrongFactionShortClusterMult = MySerializer.readDoubleArray(dataInput);
		mWrongFactionLongClusterMult = MySerializer.readDoubleArray(dataInput);
		mWrongFactionClusterMultLongDiff = dataInput.readDouble();
		mConsumeCorpseClusterMult = MySerializer.readDoubleArray(dataInput);
		mConsumeCorpsePlayerFriendlyClusterMult = dataInput.readDouble();
		mNormalTravelDistanceMult = dataInput.readDouble();
		mRangeOneTravelDistanceMult = MySerializer.readDoubleArray(dataInput);
		mNormalTargetDistance = MySerializer.readDoubleArray(dataInput);
		mNormalStayingTime = MySerializer.readDoubleArray(dataInput);
		mTravelRangeOneTravelDistanceMult = MySerializer.readDoubleArray(dataInput);
		mTravelNormalTargetDistance = MySerializer.readDoubleArray(dataInput);
		mTravelNormalStayingTime = MySerializer.readDoubleArray(dataInput);
		mSoftnessRangeMultExp = dataInput.readDouble();
		mSoftnessDescriptionAmounts = MySerializer.readFloatArray(dataInput);
		mSoftnessDescriptionStrings = MySerializer.readStringArray(dataInput);
		mDifficultyDescriptionAmounts = MySerializer.readFloatArray(dataInput);
		mDifficultyDescriptionStrings = MySerializer.readStringArray(dataInput);
		mLiveUnitsMult = MySerializer.readDoubleArray(dataInput);
		mTimeToDeathPortionOfLifeExpectancy = dataInput.readDouble();
		mNumTargetsLiveUnitsMult = MySerializer.read2DDoubleArray(dataInput);
		mBuyableValueFullSlotsWeight = dataInput.readDouble();
		mAdjustRangeAboveMaxMult = dataInput.readDouble();
		mRangeAdjustRadiusMult = dataInput.readDouble();
		mRadialRangeZeroMult = MySerializer.readDoubleArray(dataInput);
		mRadialRangeZeroMultRangeLimitPortion = dataInput.readDouble();
		mSubEffectGiveToSameStreak = dataInput.readDouble();
		mResourceReductionGiveMult = dataInput.readDouble();
		mSummoningMult = MySerializer.readDoubleArray(dataInput);
		mTargetAllyOrCorpseTravelTimeMult = dataInput.readDouble();
		mNormalChoiceMult = dataInput.readDouble();
		mConsumeCorpseMult = dataInput.readDouble();
		mConsumeCorpseNumDeathsMult = dataInput.readDouble();
		mConsumeCorpseRangeZeroTravelTimeMult = dataInput.readDouble();
		mDoesntStackMaxUseMult = dataInput.readDouble();
		mMaxApproximateUsage = dataInput.readDouble();
		mMoveSpeedReductionMult = MySerializer.readDoubleArray(dataInput);
		mHighRangeSlowTravelMult = MySerializer.readDoubleArray(dataInput);
		mTeleportMaxUseTravelPortion = MySerializer.readDoubleArray(dataInput);
		mPassiveHealOrShieldMult = MySerializer.readDoubleArray(dataInput);
		mTeleportAbilityRangeMult = dataInput.readDouble();
		mTeleportMult = dataInput.readDouble();
		mSelfOnlyTargetQualityMult = MySerializer.readDoubleArray(dataInput);
		mSummonAtRangeMult = dataInput.readDouble();
		mStartsInRangeMult = dataInput.readDouble();
		mResurrectionMult = dataInput.readDouble();
		mDrainPartialHealMult = MySerializer.readDoubleArray(dataInput);
		mEntangleMult = MySerializer.readDoubleArray(dataInput);
		mEntangleMultMoving = MySerializer.readDoubleArray(dataInput);
		mEntangleMultStill = MySerializer.readDoubleArray(dataInput);
		mNegativeSplitDiv = dataInput.readDouble();
		mHeroDisableMult = dataInput.readDouble();
		mMultiTargetMonsterDisableMult = dataInput.readDouble();
		mDefValueMult = MySerializer.readDoubleArray(dataInput);
		mImpactDelayAdjustMult = dataInput.readDouble();
		mShieldTimeWeight = dataInput.readDouble();
		mHealLiveUnitsMult = MySerializer.readDoubleArray(dataInput);
		mHealOverTimeEffectiveHPMult = MySerializer.readDoubleArray(dataInput);
		mCalcSummonMaxStackCount = dataInput.readInt();
		mNoMaxUseEffectMultsPortion = dataInput.readDouble();
		mBadTargetQualityFromMaxUseWeight = dataInput.readDouble();
		mTendsDistributedWeight = dataInput.readDouble();
		mMaxAbilityUsageLeftForActionPortion = dataInput.readDouble();
		mElementBonusMult = MySerializer.read2DDoubleArray(dataInput);
		mActionBonusMult = MySerializer.readDoubleArray(dataInput);
		mPassiveElementBonusMult = MySerializer.read2DDoubleArray(dataInput);
		mPassiveActionBonusMult = MySerializer.readDoubleArray(dataInput);
		mMultipliableBuyableType = MySerializer.readDoubleArray(dataInput);
		mBuyableShouldConsume = MySerializer.read2DDoubleArray(dataInput);
		mResourceValueMult = MySerializer.readDoubleArray(dataInput);
		mTakenMultNegShrink = MySerializer.readDoubleArray(dataInput);
		mTakenMultPosShrinkOpposite = MySerializer.readDoubleArray(dataInput);
		mTakenTimedExpandToPortion = MySerializer.readDoubleArray(dataInput);
		mTakenTimedExpand = MySerializer.readDoubleArray(dataInput);
		mTakenTimedShrink = MySerializer.readDoubleArray(dataInput);
		mHighRangeDamagingSpellMult = dataInput.readDouble();
		mHighRangeDamagingSpellMultBaseRange = dataInput.readDouble();
		mHighRangeDamagingSpellMultBaseCooldown = dataInput.readDouble();
		mHighRangeDamagingSpellMultCooldownExp = dataInput.readDouble();
		mHighRangeDamagingSpellMultMaxUseExp = dataInput.readDouble();
		mBuyableNextID = dataInput.readInt();
		mBuyableTNextID = dataInput.readInt();
		mBuyableCatNextID = dataInput.readInt();
		mAbilityNextID = dataInput.readInt();
		mAbilityTNextID = dataInput.readInt();
		mEffectNextID = dataInput.readInt();
		mEffectTNextID = dataInput.readInt();
		mTempEffectsTNeedResolve = serializer.readObjectList(dataInput, new EffectT());
		mParseLineNumber = dataInput.readInt();
		mParseLines = MySerializer.readStringArray(dataInput);
		mCurrentLineStartingIndex = dataInput.readInt();
		mCurrentOriginalLines = MySerializer.readString(dataInput);
		mCurrentLineChangeables = serializer.readObjectList(dataInput, new GameModItem.Changeable());
		mMacros = serializer.readObjectList(dataInput, new GameModMacro());
	}
	
	/**
	 * Writes fields in the order that serializeRead expects, ending with the parse state and
	 * macros.
	 */
	@Override
	public void serializeWrite(DataOutput dataOutput, MySerializer serializer) throws IOException {
		MySerializer.writeString(dataOutput, mModFolderName);
		serializer.writeObjectList(dataOutput, mHeroClasses);
		MySerializer.writeColor(dataOutput, mWeaponBonusColor);
		MySerializer.writeColor(dataOutput, mWeaponPenaltyColor);
		serializer.writeObjectList(dataOutput, mHeroArmorsT);
		serializer.writeObjectList(dataOutput, mBuyableTypes);
		serializer.writeObjectList(dataOutput, mMonsterTypes);
		serializer.writeObjectList(dataOutput, mStackDefs);
		MySerializer.writeStringList(dataOutput, mStackNames);
		MySerializer.writeStringList(dataOutput, mElementNames);
		serializer.writeObjectList(dataOutput, mResourceDefs);
		serializer.writeObjectPointer(dataOutput, mRootMonsterCat);
		serializer.writeObjectList(dataOutput, mMonsterCatList);
		MySerializer.writeBoolean(dataOutput, mAllowUnlockAll);
		dataOutput.writeInt(mRandomHeroCount);
		dataOutput.writeInt(mRandomHeroBattlesBetween);
		MySerializer.writeBoolean(dataOutput, mViewQuestBeforeBattle);
		MySerializer.writeBoolean(dataOutput, mShowEquippableHelpText);
		MySerializer.writeBoolean(dataOutput, mShowLevelUnlocked);
		MySerializer.writeBoolean(dataOutput, mNormallyConfirmBeginQuest);
		MySerializer.writeBoolean(dataOutput, mAllowBuyDuplicateBuyables);
		dataOutput.writeDouble(mRoundTime);
		dataOutput.writeDouble(mOneSecond);
		dataOutput.writeDouble(mRegenDelay);
		dataOutput.writeFloat(mPortionPitsMin);
		dataOutput.writeFloat(mPortionPitsMax);
		dataOutput.writeFloat(mPortionWallsMin);
		dataOutput.writeFloat(mPortionWallsMax);
		dataOutput.writeInt(mStartsInRange);
		dataOutput.writeFloat(mDefaultHeroValue);
		dataOutput.writeFloat(mBaseLevelMult);
		dataOutput.writeFloat(mBuyableBaseLevelMult);
		dataOutput.writeFloat(mScoreLevelMultExponent);
		dataOutput.writeInt(mMaxHeroesInBattle);
		dataOutput.writeInt(mFinalLevel);
		dataOutput.writeInt(mFinalLevelUnlockAll);
		MySerializer.writeBoolean(dataOutput, mBossBattleEvenDist);
		dataOutput.writeInt(mFirstQuestDefaultLevelDiff);
		dataOutput.writeFloat(mTimeLimit);
		dataOutput.writeFloat(mTimeLimitFlashRoundsRemaining);
		dataOutput.writeDouble(mMonstersBaseAdjustedValuePerQuest);
		dataOutput.writeDouble(mAdjustedValueBase);
		dataOutput.writeDouble(mDoubleHeroesMonsterMult);
		dataOutput.writeDouble(mVersusPortionCloseEnough);
		dataOutput.writeDouble(mVersusAttemptCountMax);
		dataOutput.writeInt(mDemoEndGameLevel);
		dataOutput.writeInt(mMapWidth);
		dataOutput.writeInt(mMapHeight);
		dataOutput.writeInt(mMapSpaceSize);
		dataOutput.writeInt(mMapBottomRowsClear);
		dataOutput.writeInt(mQuestsPerBossBattle);
		dataOutput.writeInt(mMinDifficultyPercent);
		dataOutput.writeInt(mMaxDifficultyPercent);
		dataOutput.writeInt(mFastBattleTimePerFrame);
		dataOutput.writeDouble(mAutoQuestBossChance);
		dataOutput.writeInt(mAutoQuestLevelJumpToTry);
		dataOutput.writeDouble(mAIEquippableStayingTime);
		dataOutput.writeDouble(mAIUnequippableStayingTime);
		dataOutput.writeDouble(mAIHealOverTimeRemMult);
		dataOutput.writeDouble(mAIResourcesOverTimeRemMult);
		dataOutput.writeDouble(mAISacrificeLifeHPPortion);
		dataOutput.writeDouble(mAISacrificeLifeMult);
		dataOutput.writeInt(mAIMaxFindPathPerAbility);
		dataOutput.writeDouble(mAIPastEffectsAndDamageTime);
		dataOutput.writeDouble(mAIMaxStunTimeToStun);
		MySerializer.writeBoolean(dataOutput, mDelayedDeployOn);
		dataOutput.writeDouble(mDelayedDeployInitialAdjustedValue);
		dataOutput.writeDouble(mDelayedDeployTotalAdjustedValue);
		dataOutput.writeDouble(mDelayedDeployAdjustedValueKilledForNormalScore);
		dataOutput.writeDouble(mDelayedDeployFromDeathMult);
		dataOutput.writeDouble(mDelayedDeployMaxDelay);
		dataOutput.writeDouble(mDelayedDeployExtraBossHowFar);
		dataOutput.writeDouble(mDelayedDeployDamageValuePortion);
		dataOutput.writeDouble(mDelayedDeployScoreLevelMultExponent);
		MySerializer.writeDoubleArray(dataOutput, mDelayedDeployLiveUnitsMult);
		MySerializer.writeBoolean(dataOutput, mDiffSimOn);
		dataOutput.writeDouble(mAverageDelayPortionOfTotal);
		dataOutput.writeFloat(mScoreMult);
		MySerializer.writeString(dataOutput, mNewGameInstructions);
		MySerializer.writeString(dataOutput, mNewGameInstructionsUnlockAll);
		MySerializer.writeString(dataOutput, mNewCharacterInstructions);
		MySerializer.writeString(dataOutput, mTownFirstTimeInstructions);
		MySerializer.writeString(dataOutput, mTownFirstTimeInstructionsUnlockAll);
		MySerializer.writeString(dataOutput, mTownNewCharacterInstructions);
		MySerializer.writeString(dataOutput, mDefaultBattleInstructions);
		dataOutput.writeDouble(mHeroArmorTargetValue);
		MySerializer.writeDoubleArray(dataOutput, mBuyableTargetValues);
		dataOutput.writeDouble(mInputValueOfAction);
		MySerializer.writeDoubleArray(dataOutput, mInputValueOfResources);
		MySerializer.writeDoubleArray(dataOutput, mInputValueOfBuyableSlot);
		dataOutput.writeDouble(mHeroNormalConfigIncrement);
		dataOutput.writeDouble(mDefaultSoftnessTotalValue);
		dataOutput.writeDouble(mDefaultSoftnessDefPassValue);
		dataOutput.writeDouble(mNormalPlayerSkillMult);
		MySerializer.writeDoubleArray(dataOutput, mNormalDefPassValue);
		MySerializer.writeDoubleArray(dataOutput, mNormalActiveValuePre);
		MySerializer.writeDoubleArray(dataOutput, mNormalOffActValuePre);
		MySerializer.writeDoubleArray(dataOutput, mNormalDefActValuePre);
		MySerializer.writeDoubleArray(dataOutput, mNormalActionPortion);
		MySerializer.writeDoubleArray(dataOutput, mNormalHealPortion);
		MySerializer.writeDoubleArray(dataOutput, mNormalDamagePortion);
		MySerializer.writeDoubleArray(dataOutput, mNormalPortionUsedOnAllies);
		MySerializer.writeDoubleArray(dataOutput, mNormalDamagingEffectsPerSec);
		MySerializer.writeDoubleArray(dataOutput, mNormalDamageAmount);
		MySerializer.writeDoubleArray(dataOutput, mNormalHealAmount);
		MySerializer.write3DDoubleArray(dataOutput, mNormalElementUsage);
		MySerializer.writeDoubleArray(dataOutput, mNormalHP);
		MySerializer.writeDoubleArray(dataOutput, mNormalMoveSpeed);
		MySerializer.write2DDoubleArray(dataOutput, mNormalStartResources);
		MySerializer.write2DDoubleArray(dataOutput, mNormalTotalResources);
		MySerializer.write2DDoubleArray(dataOutput, mNormalResourcesOTP);
		MySerializer.write2DDoubleArray(dataOutput, mPortionUsesResource);
		MySerializer.writeDoubleArray(dataOutput, mNormalStartingUnits);
		MySerializer.write2DDoubleArray(dataOutput, mNormalResourceValues);
		MySerializer.write2DDoubleArray(dataOutput, mNormalCurrentResources);
		MySerializer.writeDoubleArray(dataOutput, mNormalTravelPortion);
		MySerializer.writeDoubleArray(dataOutput, mNormalDamageConcentrationTo);
		MySerializer.writeDoubleArray(dataOutput, mNormalLifeExpectancy);
		MySerializer.writeDoubleArray(dataOutput, mNormalDeathsPerRoundIncludeSummonings);
		MySerializer.writeDoubleArray(dataOutput, mNormalDeathsPerRoundNotSummonings);
		dataOutput.writeDouble(mNormalBattleTimeExpectancy);
		MySerializer.writeDoubleArray(dataOutput, mNormalClusterMult);
		MySerializer.writeDoubleArray(dataOutput, mChainClusterMult);
		MySerializer.writeDoubleArray(dataOutput, mWrongFactionShortClusterMult);
		MySerializer.writeDoubleArray(dataOutput, mWrongFactionLongClusterMult);
		dataOutput.writeDouble(mWrongFactionClusterMultLongDiff);
		MySerializer.writeDoubleArray(dataOutput, mConsumeCorpseClusterMult);
		dataOutput.writeDouble(mConsumeCorpsePlayerFriendlyClusterMult);
		dataOutput.writeDouble(mNormalTravelDistanceMult);
		MySerializer.writeDoubleArray(dataOutput, mRangeOneTravelDistanceMult);
		MySerializer.writeDoubleArray(dataOutput, mNormalTargetDistance);
		MySerializer.writeDoubleArray(dataOutput, mNormalStayingTime);
		MySerializer.writeDoubleArray(dataOutput, mTravelRangeOneTravelDistanceMult);
		MySerializer.writeDoubleArray(dataOutput, mTravelNormalTargetDistance);
		MySerializer.writeDoubleArray(dataOutput, mTravelNormalStayingTime);
		dataOutput.writeDouble(mSoftnessRangeMultExp);
		MySerializer.writeFloatArray(dataOutput, mSoftnessDescriptionAmounts);
		MySerializer.writeStringArray(dataOutput, mSoftnessDescriptionStrings);
		MySerializer.writeFloatArray(dataOutput, mDifficultyDescriptionAmounts);
		MySerializer.writeStringArray(dataOutput, mDifficultyDescriptionStrings);
		MySerializer.writeDoubleArray(dataOutput, mLiveUnitsMult);
		dataOutput.writeDouble(mTimeToDeathPortionOfLifeExpectancy);
		MySerializer.write2DDoubleArray(dataOutput, mNumTargetsLiveUnitsMult);
		dataOutput.writeDouble(mBuyableValueFullSlotsWeight);
		dataOutput.writeDouble(mAdjustRangeAboveMaxMult);
		dataOutput.writeDouble(mRangeAdjustRadiusMult);
		MySerializer.writeDoubleArray(dataOutput, mRadialRangeZeroMult);
		dataOutput.writeDouble(mRadialRangeZeroMultRangeLimitPortion);
		dataOutput.writeDouble(mSubEffectGiveToSameStreak);
		dataOutput.writeDouble(mResourceReductionGiveMult);
		MySerializer.writeDoubleArray(dataOutput, mSummoningMult);
		dataOutput.writeDouble(mTargetAllyOrCorpseTravelTimeMult);
		dataOutput.writeDouble(mNormalChoiceMult);
		dataOutput.writeDouble(mConsumeCorpseMult);
		dataOutput.writeDouble(mConsumeCorpseNumDeathsMult);
		dataOutput.writeDouble(mConsumeCorpseRangeZeroTravelTimeMult);
		dataOutput.writeDouble(mDoesntStackMaxUseMult);
		dataOutput.writeDouble(mMaxApproximateUsage);
		MySerializer.writeDoubleArray(dataOutput, mMoveSpeedReductionMult);
		MySerializer.writeDoubleArray(dataOutput, mHighRangeSlowTravelMult);
		MySerializer.writeDoubleArray(dataOutput, mTeleportMaxUseTravelPortion);
		MySerializer.writeDoubleArray(dataOutput, mPassiveHealOrShieldMult);
		dataOutput.writeDouble(mTeleportAbilityRangeMult);
		dataOutput.writeDouble(mTeleportMult);
		MySerializer.writeDoubleArray(dataOutput, mSelfOnlyTargetQualityMult);
		dataOutput.writeDouble(mSummonAtRangeMult);
		dataOutput.writeDouble(mStartsInRangeMult);
		dataOutput.writeDouble(mResurrectionMult);
		MySerializer.writeDoubleArray(dataOutput, mDrainPartialHealMult);
		MySerializer.writeDoubleArray(dataOutput, mEntangleMult);
		MySerializer.writeDoubleArray(dataOutput, mEntangleMultMoving);
		MySerializer.writeDoubleArray(dataOutput, mEntangleMultStill);
		dataOutput.writeDouble(mNegativeSplitDiv);
		dataOutput.writeDouble(mHeroDisableMult);
		dataOutput.writeDouble(mMultiTargetMonsterDisableMult);
		MySerializer.writeDoubleArray(dataOutput, mDefValueMult);
		dataOutput.writeDouble(mImpactDelayAdjustMult);
		dataOutput.writeDouble(mShieldTimeWeight);
		MySerializer.writeDoubleArray(dataOutput, mHealLiveUnitsMult);
		MySerializer.writeDoubleArray(dataOutput, mHealOverTimeEffectiveHPMult);
		dataOutput.writeInt(mCalcSummonMaxStackCount);
		dataOutput.writeDouble(mNoMaxUseEffectMultsPortion);
		dataOutput.writeDouble(mBadTargetQualityFromMaxUseWeight);
		dataOutput.writeDouble(mTendsDistributedWeight);
		dataOutput.writeDouble(mMaxAbilityUsageLeftForActionPortion);
		MySerializer.write2DDoubleArray(dataOutput, mElementBonusMult);
		MySerializer.writeDoubleArray(dataOutput, mActionBonusMult);
		MySerializer.write2DDoubleArray(dataOutput, mPassiveElementBonusMult);
		MySerializer.writeDoubleArray(dataOutput, mPassiveActionBonusMult);
		MySerializer.writeDoubleArray(dataOutput, mMultipliableBuyableType);
		MySerializer.write2DDoubleArray(dataOutput, mBuyableShouldConsume);
		MySerializer.writeDoubleArray(dataOutput, mResourceValueMult);
		MySerializer.writeDoubleArray(dataOutput, mTakenMultNegShrink);
		MySerializer.writeDoubleArray(dataOutput, mTakenMultPosShrinkOpposite);
		MySerializer.writeDoubleArray(dataOutput, mTakenTimedExpandToPortion);
		MySerializer.writeDoubleArray(dataOutput, mTakenTimedExpand);
		MySerializer.writeDoubleArray(dataOutput, mTakenTimedShrink);
		dataOutput.writeDouble(mHighRangeDamagingSpellMult);
		dataOutput.writeDouble(mHighRangeDamagingSpellMultBaseRange);
		dataOutput.writeDouble(mHighRangeDamagingSpellMultBaseCooldown);
		dataOutput.writeDouble(mHighRangeDamagingSpellMultCooldownExp);
		dataOutput.writeDouble(mHighRangeDamagingSpellMultMaxUseExp);
		dataOutput.writeInt(mBuyableNextID);
		dataOutput.writeInt(mBuyableTNextID);
		dataOutput.writeInt(mBuyableCatNextID);
		dataOutput.writeInt(mAbilityNextID);
		dataOutput.writeInt(mAbilityTNextID);
		dataOutput.writeInt(mEffectNextID);
		dataOutput.writeInt(mEffectTNextID);
		serializer.writeObjectList(dataOutput, mTempEffectsTNeedResolve);
		dataOutput.writeInt(mParseLineNumber);
		MySerializer.writeStringArray(dataOutput, mParseLines);
		dataOutput.writeInt(mCurrentLineStartingIndex);
		MySerializer.writeString(dataOutput, mCurrentOriginalLines);
		serializer.writeObjectList(dataOutput, mCurrentLineChangeables);
		serializer.writeObjectList(dataOutput, mMacros);
	}
}
