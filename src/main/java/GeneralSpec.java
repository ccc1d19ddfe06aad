import java.util.Vector;

/**
 * Holds the options read from the general spec text. Any entry needs a "section: Global" line
 * above it, and mDefaultMod must be set, or parsing fails.
 */
public class GeneralSpec
{
	/**
	 * One entry per "mod" line, in file order. parseSpec never clears this, so parsing twice
	 * appends again.
	 */
	public Vector<GeneralSpecMod> mModList = new Vector<GeneralSpecMod>();
	public String mDefaultMod;
	
	// Basically options.
	public float mDifficultyAdjust = 1.0f;
	/**
	 * Float options keep 1.0 when the spec leaves them out. Booleans default to false and the
	 * balance doubles to 0.
	 */
	public float mMonsterValueMult = 1.0f;
	public boolean mDoValuerCalcs;
	public boolean mDoBalance; // balances mobs, buyables, and hero armor
	public boolean mClickToReload; // this is for the checking weight and then reloading by clicking.
	public boolean mDoBalanceBuyableAverageTemps; // makes balanced buyables have 1 average template instead of all possible values.
	public boolean mDoBalanceMonsterSoftness;
	public boolean mDoFriendToEnemyHPAdjust;
	public boolean mOutputAutoBalanceMonsters; // output auto-balance mob chunks
	public boolean mOutputAutoBalanceBuyables; // output auto-balance buyable chunks
	public boolean mOutputAutoBalanceHeroArmors; // output auto-balance HeroArmor chunks
	public float mWarningMinResourceCost;
	public float mWarningMinCooldownTime;
	public String[] mDebugBuyableNames; // You can fill this with names of buyables to print out information leading to them getting cut from the shop.
	public String[] mDebugAbilityNames;
	public String[] mDebugMonsterNames;
	public boolean mPrintToLog;
	public boolean mCollectBattleStats; // Turns tooltip battle stats on
	public boolean mPrintBattleStatsToLog; // Have battle stats print to log.
	public boolean mParseBattleStats; // Have the previous battle's data get summed up by unit-id, by turn
	public String[] mParseBattleStatsSkipList; // These get skipped from the summary.
	public int mParsePreviousBattleBack = -1; // -1 is disabled, 0 is most recent, 1 most recent -1 (starting at previous battle instead of current battle)	
	public int mParseOnlyFaction = -1; // default, will gather all factions
	public boolean mGainRewards; // Cheat
	public boolean mSyncGameModOnLoadGame; // Always loads the same game mod that was on the computer when saving, instead of loading the one saved
	public boolean mOutputDemoChecksums; // For testing demo replays
	public boolean mAllowCheats;
	public String mTempLogPath; // Is a pre-log.
	public String mLogPath;
	public String mAutoQuestLogPath;
	public String mBattleLogPath; // For testing battles
	public String mBattleLogOutPath; // For testing battles
	
	public double mBalanceAttemptMaxMult;
	public double mBalanceCloseEnough; // Close enough to target value something has to be before you give up on making it closer
	public double mBalanceBitAtATime; // If it was too far off, do a portion of the whole difference
	public double mBalanceMultsTooClose;

	/**
	 * Returns false if the file can't be read or if any exception escapes parseSpec. Callers only
	 * get the boolean; the reason is printed.
	 */
	public boolean loadSpec(String filepath)
	{
		byte[] buffer = Main.readFile(filepath);
		if(buffer == null)
		{
			loadSpecError("Failed to load spec: " + filepath);
			return false;
		}
		
		try
		{
			// Decodes with the platform default charset.
			String modInput = new String(buffer);
			return parseSpec(modInput);
		}
		catch(Exception exc)
		{
			parseError("Exception: " + exc, null);
			return false;
		}
	}
	
	/**
	 * Stops at the first error and returns false. Fields and mods set before that line keep their
	 * new values.
	 */
	public boolean parseSpec(String modInput)
	{
		// Setup section titles.
		String[] kSectionTitles = {
			"Global",
		};
		final int kSectionGlobal = 0;
		int parseSection = -1;
		
		// Go parse.
		mParseLines = modInput.split("\n");
		boolean done = false;
		mParseLineNumber = 0;
		while(mParseLineNumber < mParseLines.length)
		{
			String originalLine = mParseLines[mParseLineNumber];
			String currentLine = originalLine.trim();
			// Blank lines and lines starting with // are skipped before any other check.
			if(!currentLine.equals("") && !currentLine.startsWith("//")) // skip comments
			{
				if(currentLine.startsWith("/*")) // allow block comments
				{
					while(!currentLine.startsWith("*/") && !currentLine.endsWith("*/") && mParseLineNumber + 1 < mParseLines.length) // skip multiline comments
					{
						mParseLineNumber++;
						originalLine = mParseLines[mParseLineNumber];
						currentLine = originalLine.trim();
					}
				}
				else if(currentLine.startsWith("section: "))
				{
					// The title is compared exactly, so only "Global" is accepted.
					String sectionTitle = currentLine.substring("section: ".length());
					int sectionTitleIndex = GameMod.findStringInArray(sectionTitle, kSectionTitles);
					if(sectionTitleIndex == -1)
					{
						parseError("Section title not found.", currentLine);
						return false;
					}
					else
					{
						parseSection = sectionTitleIndex;
					}
				}
				else // is not a section line
				{
					// First check if current section is defined.
					if(parseSection < 0) // wasn't given
					{
						parseError("Didn't find a section title.", currentLine);
						return false;
					}
					else // not the first section found
					{
						// Look for multiline entries. If the end of the current line has a comma, add the next line, keep going.
						while(currentLine.endsWith(",") && mParseLineNumber + 1 < mParseLines.length)
						{
							mParseLineNumber++;
							
							// A comment line inside a continuation is passed over, and joining
							// goes on with the next line.
							if(mParseLines[mParseLineNumber].trim().startsWith("//"))
								continue;
							int dashIndex = mParseLines[mParseLineNumber].indexOf(" - ");
							int colonIndex = mParseLines[mParseLineNumber].indexOf(":");
							int parenIndex = mParseLines[mParseLineNumber].indexOf("(");
							// A line with " - " or ":" before any "(" counts as a new entry, so
							// joining stops there.
							if((dashIndex >= 0 || colonIndex >= 0) && (parenIndex < 0 || parenIndex > (dashIndex >= 0 ? dashIndex : colonIndex))) // accounts for an effect's scriptchunk trying to break things
							{
								// Step back so the increment at the loop's end lands on that new
								// entry again.
								mParseLineNumber--;
								break;
							}
							
							// Lines are joined with no separator. For example, "a," then "b" gives
							// "a,b".
							originalLine = originalLine + mParseLines[mParseLineNumber];
							currentLine = originalLine.trim();
						}
						
						// Holds the value text for the NumberFormatException message. It stays
						// null if the failure comes before it is set.
						String numberParse = null;
						try
						{
							switch(parseSection)
							{
							case kSectionGlobal:
								{
									String[] split = Main.parenthasesSplit(currentLine.trim(), " ");
									// These text values take the whole rest of the line, so they
									// may contain spaces. They are matched before the two-token
									// branch for that reason. The substring assumes exactly one
									// space after the key.
									if(currentLine.startsWith("mDefaultMod"))
									{
										mDefaultMod = currentLine.substring("mDefaultMod ".length());
									}
									else if(currentLine.startsWith("mod "))
									{
										// A mod is kept only if Mods/<folder>/ModSpec.txt exists.
										GeneralSpecMod newMod = new GeneralSpecMod();
										boolean success = newMod.parse(currentLine);
										if(!success)
											return false;
										
										// Makes sure the file exists, how else could it get parsed.
										if(!Main.checkForFile("Mods/" + newMod.mFolder + "/" + "ModSpec.txt"))
										{
											parseError("Can't find mod spec file referenced in general spec.", currentLine);
											return false;
										}
										
										mModList.add(newMod);
									}
									else if(currentLine.startsWith("mTempLogPath"))
									{
										mTempLogPath = currentLine.substring("mTempLogPath ".length());
									}
									else if(currentLine.startsWith("mLogPath"))
									{
										mLogPath = currentLine.substring("mLogPath ".length());
									}
									else if(currentLine.startsWith("mAutoQuestLogPath"))
									{
										mAutoQuestLogPath = currentLine.substring("mAutoQuestLogPath ".length());
									}
									else if(currentLine.startsWith("mBattleLogPath"))
									{
										mBattleLogPath = currentLine.substring("mBattleLogPath ".length());
									}
									else if(currentLine.startsWith("mBattleLogOutPath"))
									{
										mBattleLogOutPath = currentLine.substring("mBattleLogOutPath ".length());
									}
									else if(split.length == 2)
									{
										// A two-token line with an unrecognized key is silently
										// ignored. Any other token count is an error below.
										if(split[0].equals("mDoValuerCalcs"))
										{
											numberParse = split[1];
											mDoValuerCalcs = parseBoolean(numberParse);
										}
										else if(split[0].equals("mDoBalance"))
										{
											numberParse = split[1];
											mDoBalance = parseBoolean(numberParse);
										}
										else if(split[0].equals("mClickToReload"))
										{
											numberParse = split[1];
											mClickToReload = parseBoolean(numberParse);
										}
										else if(split[0].equals("mDoBalanceBuyableAverageTemps"))
										{
											numberParse = split[1];
											mDoBalanceBuyableAverageTemps = parseBoolean(numberParse);
										}
										else if(split[0].equals("mDoBalanceMonsterSoftness"))
										{
											numberParse = split[1];
											mDoBalanceMonsterSoftness = parseBoolean(numberParse);
										}
										else if(split[0].equals("mDoFriendToEnemyHPAdjust"))
										{
											numberParse = split[1];
											mDoFriendToEnemyHPAdjust = parseBoolean(numberParse);
										}								
										else if(split[0].equals("mOutputAutoBalanceMonsters"))
										{
											numberParse = split[1];
											mOutputAutoBalanceMonsters = parseBoolean(numberParse);
										}
										else if(split[0].equals("mOutputAutoBalanceBuyables"))
										{
											numberParse = split[1];
											mOutputAutoBalanceBuyables = parseBoolean(numberParse);
										}
										else if(split[0].equals("mOutputAutoBalanceHeroArmors"))
										{
											numberParse = split[1];
											mOutputAutoBalanceHeroArmors = parseBoolean(numberParse);
										}
										else if(split[0].equals("mDifficultyAdjust"))
										{
											numberParse = split[1];
											// Float.parseFloat and parseBoolean both throw
											// NumberFormatException, which is caught below.
											mDifficultyAdjust = Float.parseFloat(numberParse);
										}
										else if(split[0].equals("mMonsterValueMult"))
										{
											numberParse = split[1];
											mMonsterValueMult = Float.parseFloat(numberParse);
										}
										else if(split[0].equals("mWarningMinResourceCost"))
										{
											numberParse = split[1];
											mWarningMinResourceCost = Float.parseFloat(numberParse);
										}
										else if(split[0].equals("mWarningMinCooldownTime"))
										{
											numberParse = split[1];
											mWarningMinCooldownTime = Float.parseFloat(numberParse);
										}
										else if(split[0].equals("mDebugBuyableNames"))
										{
											numberParse = split[1];
											mDebugBuyableNames = GameMod.parseStringArray(numberParse);
										}
										else if(split[0].equals("mDebugAbilityNames"))
										{
											numberParse = split[1];
											mDebugAbilityNames = GameMod.parseStringArray(numberParse);
										}
										else if(split[0].equals("mDebugMonsterNames"))
										{
											numberParse = split[1];
											mDebugMonsterNames = GameMod.parseStringArray(numberParse);
										}
										else if(split[0].equals("mPrintToLog"))
										{
											numberParse = split[1];
											mPrintToLog = parseBoolean(numberParse);
										}
										else if(split[0].equals("mCollectBattleStats"))
										{
											numberParse = split[1];
											mCollectBattleStats = parseBoolean(numberParse);
										}
										else if(split[0].equals("mPrintBattleStatsToLog"))
										{
											numberParse = split[1];
											mPrintBattleStatsToLog = parseBoolean(numberParse);
										}
										else if(split[0].equals("mParseBattleStats"))
										{
											numberParse = split[1];
											mParseBattleStats = parseBoolean(numberParse);
										}
										else if(split[0].equals("mParseBattleStatsSkipList"))
										{
											// numberParse isn't set here, so a failure in this
											// branch reports it as null.
											mParseBattleStatsSkipList = GameMod.parseStringArray(split[1]);
										}
										else if(split[0].equals("mParsePreviousBattleBack"))
										{
											numberParse = split[1];
											// -1 disables this; 0 means the most recent battle.
											mParsePreviousBattleBack = Integer.parseInt(numberParse);
										}
										else if(split[0].equals("mParseOnlyFaction"))
										{
											numberParse = split[1];
											mParseOnlyFaction = Integer.parseInt(numberParse);
										}
										else if(split[0].equals("mGainRewards"))
										{
											numberParse = split[1];
											mGainRewards = parseBoolean(numberParse);
										}
										else if(split[0].equals("mSyncGameModOnLoadGame"))
										{
											numberParse = split[1];
											mSyncGameModOnLoadGame = parseBoolean(numberParse);
										}
										else if(split[0].equals("mOutputDemoChecksums"))
										{
											numberParse = split[1];
											mOutputDemoChecksums = parseBoolean(numberParse);
										}
										else if(split[0].equals("mAllowCheats"))
										{
											numberParse = split[1];
											mAllowCheats = parseBoolean(numberParse);
										}
										else if(split[0].equals("mBalanceAttemptMaxMult"))
										{
											numberParse = split[1];
											mBalanceAttemptMaxMult = Double.parseDouble(numberParse);
										}
										else if(split[0].equals("mBalanceCloseEnough"))
										{
											numberParse = split[1];
											mBalanceCloseEnough = Double.parseDouble(numberParse);
										}
										else if(split[0].equals("mBalanceBitAtATime"))
										{
											numberParse = split[1];
											mBalanceBitAtATime = Double.parseDouble(numberParse);
										}
										else if(split[0].equals("mBalanceMultsTooClose"))
										{
											numberParse = split[1];
											mBalanceMultsTooClose = Double.parseDouble(numberParse);
										}
									}
									else
									{
										parseError("Invalid entry in general spec.", currentLine);
										return false;
									}
								}
								break;
							}
						}
						catch(NumberFormatException exc)
						{
							// Only NumberFormatException is caught here. Other exceptions reach
							// loadSpec's catch, or the caller when parseSpec is called directly.
							parseError("Failed to parse number, boolean, or array of numbers: " + numberParse);
							return false;
						}
					}
				}
			}
			mParseLineNumber++;
		}
		
		// Verify it
		if(mDefaultMod == null)
		{
			// Checked only after the whole file is read.
			parseError("No default mod was specified in the general spec.");
			return false;
		}	
		
		// done
		mParseLines = null;
		// mParseLines was cleared just above, so later parseError calls report without a line
		// number.
		return true;
	}
	
	public void parseError(String errorString)
	{
		parseError(errorString, null);
	}

	/**
	 * With no lines being parsed, only the message is reported. Otherwise the message is prefixed
	 * with the 1-based line number and the line text.
	 */
	public void parseError(String errorString, String currentLine)
	{
		if(mParseLines == null || mParseLineNumber >= mParseLines.length)
		{
			loadSpecError(errorString);
		}
		else
		{
			// When no line is given, the text comes from mParseLines, using this object's line
			// number.
			if(currentLine == null)
				currentLine = mParseLines[mParseLineNumber];
			// mParseLineNumber is 0-based: index 0 prints as "line 1".
			loadSpecError("Parse error line " + (mParseLineNumber+1) + ": " + currentLine + "\n: " + errorString);
		}
	}
	
	/**
	 * Clearing mParseLines here means every error after the first is reported without line
	 * context.
	 */
	public void loadSpecError(String errorString)
	{
		System.out.println("Load spec error: " + errorString);
		mParseLines = null; // delete any allocated objects
		try
		{
			// Thrown and caught at once, only to print where the error was raised. Execution
			// continues.
			throw new Exception(""); // prints a stack trace of where the error came from
		}
		catch(Exception ouch)
		{
			ouch.printStackTrace();
		}
	}
	
	// Helpers for parsing
	public String[] mParseLines;
	public int mParseLineNumber;
	/**
	 * Accepts only "true" or "false", in any case. Anything else, such as "1" or "yes", throws
	 * NumberFormatException so it is reported with the number errors.
	 */
	public static boolean parseBoolean(String toParse) throws NumberFormatException
	{
		if(toParse.equalsIgnoreCase("true"))
		{
			return true;
		}
		else if(toParse.equalsIgnoreCase("false"))
		{
			return false;
		}
		else
		{
			throw new NumberFormatException("Failed to parse boolean: " + toParse);
		}
	}
}
