import java.io.PrintStream;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class V {


	/**
	 * One bucket of range samples, keyed by factions, range, walls and most-used. The two totals
	 * give a time-weighted average adjustment.
	 */
	public static class RangeAverage {
		int			mFromFaction;
		int			mToFaction;
		double		mRange;
		boolean		mThroughWalls;
		boolean		mMostUsed;
		
		double		mAdjustmentTotal;
		double		mTimeSpentTotal;
	}
	
	/**
	 * Used both for one parsed ability use (name, counts) and as an accumulator bucket (mult
	 * totals, instance count).
	 */
	public static class AbilityUsed {
		int			mFromFaction;
		int			mToFaction;
		boolean		mIsChainRange;
		double		mChainRangeOrRadius;
		boolean		mThroughWalls;
		boolean		mConsumeCorpse;
		String		mAbilityName;
		int			mLiveUnits;
		int			mLiveWrongUnits;
		
		int			mNumTargets;
		int			mNumWrongTargets;
		
		double		mNumTargetsMultTotal;
		double		mNumWrongTargetsMultTotal;
		
		double		mInstanceCount;
	}

	/**
	 * Find-or-create on exact equality of all five key fields, so ranges differing by any fraction
	 * get separate entries. A new entry is added to the list and returned, and the caller
	 * accumulates into it.
	 */
	public static RangeAverage getRangeAverage(Vector<RangeAverage> rangeAverageList, int fromFaction, int toFaction, double range,  boolean throughWalls, boolean mostUsed) {
		for (RangeAverage rangeAverage : rangeAverageList) {
			if (rangeAverage.mFromFaction == fromFaction &&
				rangeAverage.mToFaction == toFaction &&
				rangeAverage.mRange == range &&
				rangeAverage.mThroughWalls == throughWalls &&
				rangeAverage.mMostUsed == mostUsed) {
				
				return(rangeAverage);
			}
		}
		
		RangeAverage returnValue = new RangeAverage();
		returnValue.mFromFaction = fromFaction;
		returnValue.mToFaction = toFaction;
		returnValue.mRange = range;
		returnValue.mThroughWalls = throughWalls;
		returnValue.mMostUsed = mostUsed;
		
		Sorter.addSorted(returnValue, rangeAverageList);
		
		return(returnValue);
	}
	
	/**
	 * Find-or-create on exact equality of the key fields, including the double radius.
	 * consumeCorpse is stored on a new entry but not compared, so an existing entry matching the
	 * other fields is returned whatever its mConsumeCorpse.
	 */
	public static AbilityUsed getAbilityUsedAverage(Vector<AbilityUsed> abilityUsedAverageList, int fromFaction, int toFaction, double chainRangeOrRadius,  boolean throughWalls, boolean consumeCorpse, boolean isChainRange) {
		for (AbilityUsed abilityUsedAverage : abilityUsedAverageList) {
			if (abilityUsedAverage.mFromFaction == fromFaction &&
				abilityUsedAverage.mToFaction == toFaction &&
				abilityUsedAverage.mChainRangeOrRadius == chainRangeOrRadius &&
				abilityUsedAverage.mThroughWalls == throughWalls &&
				abilityUsedAverage.mIsChainRange == isChainRange) {
				
				return(abilityUsedAverage);
			}
		}
		
		AbilityUsed returnValue = new AbilityUsed();
		returnValue.mFromFaction = fromFaction;
		returnValue.mToFaction = toFaction;
		returnValue.mChainRangeOrRadius = chainRangeOrRadius;
		returnValue.mThroughWalls = throughWalls;
		returnValue.mConsumeCorpse = consumeCorpse;
		returnValue.mIsChainRange = isChainRange;
		
		Sorter.addSorted(returnValue, abilityUsedAverageList);
		
		return(returnValue);
	}
	
	/**
	 * This overload leaves out chain range, radius and shape, so it groups every ability used
	 * between the same factions with the same wall and corpse flags.
	 */
	public static AbilityUsed getAbilityUsedAverage(Vector<AbilityUsed> abilityUsedAverageList, int fromFaction, int toFaction,   boolean throughWalls, boolean consumeCorpse) {
		for (AbilityUsed abilityUsedAverage : abilityUsedAverageList) {
			if (abilityUsedAverage.mFromFaction == fromFaction &&
				abilityUsedAverage.mToFaction == toFaction &&
				abilityUsedAverage.mThroughWalls == throughWalls &&
				abilityUsedAverage.mConsumeCorpse == consumeCorpse) {
				
				return(abilityUsedAverage);
			}
		}
		
		AbilityUsed returnValue = new AbilityUsed();
		returnValue.mFromFaction = fromFaction;
		returnValue.mToFaction = toFaction;
		returnValue.mThroughWalls = throughWalls;
		returnValue.mConsumeCorpse = consumeCorpse;
		
		Sorter.addSorted(returnValue, abilityUsedAverageList);
		
		return(returnValue);
	}

	/**
	 * Makes four passes over the same lines, each with its own pattern. Results print in pass
	 * order: range adjustments, per-faction averages, battle times, then ability target ratios.
	 */
	public static void parseLogFile(PrintStream ps) {
		// An unreadable log produces no output at all.
		byte[] buffer = Main.readFile(Q.gs.mLogPath);
		if (buffer == null) {
			return;
		}
		
		// Decoded with the platform default charset.
		String logInput = new String(buffer);
		String[] linesInput = logInput.split("\n");
		
		
		int					lineIndex = 0;
		String				currentLine = "";
		
		
		
		
		
		Vector<RangeAverage> rangeAverageList = new Vector<RangeAverage>();
		Vector<RangeAverage> rangeAverageList2 = new Vector<RangeAverage>();
		
		try {
			Pattern pattern;
			Matcher matcher;
			
			
			
			
			
			
			// Ability lines are credited to the faction of the most recent unit line. An ability
			// line before any unit line is keyed under faction -1.
			int unitFaction = -1;
			for (lineIndex=0; lineIndex<linesInput.length; lineIndex++) {
				currentLine = linesInput[lineIndex];
				
				// Strips carriage returns from CRLF logs; matches() must cover the whole line, so
				// a trailing \r would stop every pattern from matching.
				while (currentLine.endsWith("\r")) {
					currentLine = currentLine.substring(0, currentLine.length()-1);
				}
				
				
				// matches() needs the whole line. The two-space indent keeps unit lines apart from
				// ability lines, which have four. The faction is a single digit.
				pattern = Pattern.compile("  Unit:.+Faction: ([0-9])", Pattern.DOTALL);
				matcher = pattern.matcher(currentLine);
				if (matcher.matches()) {
					//Unit: bird Count: 1 Hidden In Batteries: 0 Batteries: 0 Bank: 80.0 Faction: 0
					unitFaction = Integer.parseInt(matcher.group(1));
				} else {
					pattern = Pattern.compile("    Ability:.+range: ([0-9.]+) time used: [0-9.]+ time spent: ([0-9.]+) adjustment: ([0-9.]+) through walls: ([a-z]+) target faction: ([0-9]) most used: ([a-z]+)", Pattern.DOTALL);
					matcher = pattern.matcher(currentLine);
					if (matcher.matches()) {
						//		  Ability: Midnight Flame range: 10.25 time used: 1.75 time spent: 16.83 adjustment: 0.82 through walls: false target faction: 1 most used: false
						
						
						double range = Double.parseDouble(matcher.group(1));
						double timeSpent = Double.parseDouble(matcher.group(2));
						double adjustment = Double.parseDouble(matcher.group(3));
						
						boolean throughWalls = matcher.group(4).equals("true");
						
						int targetFaction = Integer.parseInt(matcher.group(5));
						boolean mostUsed = matcher.group(6).equals("true");
						
						
						
						RangeAverage rangeAverage = getRangeAverage(rangeAverageList, unitFaction, targetFaction, range, throughWalls, mostUsed);
						// Time-weighted average: each adjustment counts in proportion to its time
						// spent. Adjustment 0.8 over 10 and 1.0 over 30 gives (8 + 30) / 40 =
						// 0.95.
						rangeAverage.mAdjustmentTotal += adjustment * timeSpent;
						rangeAverage.mTimeSpentTotal += timeSpent;
						
						
						RangeAverage rangeAverage2 = getRangeAverage(rangeAverageList2, unitFaction, targetFaction, range, throughWalls, false);
						rangeAverage2.mAdjustmentTotal += adjustment * timeSpent;
						rangeAverage2.mTimeSpentTotal += timeSpent;
					}
				}
			}
			
			
			ps.println("\nRange Adjustments (Including Most Used Or Not):");
			for (RangeAverage rangeAverage : rangeAverageList) {
				ps.println("  From Faction: " + rangeAverage.mFromFaction +
							" To Faction: " + rangeAverage.mToFaction +
							" Range: " + Q.toHundredths(rangeAverage.mRange) +
							" Through Walls: " + rangeAverage.mThroughWalls +
							" Most Used: " + rangeAverage.mMostUsed +
							" Adjustment: " + Q.toHundredths(rangeAverage.mAdjustmentTotal / rangeAverage.mTimeSpentTotal) +
							" Total Time Spent: " + Q.toHundredths(rangeAverage.mTimeSpentTotal));
			}
			
			
			
			
			
			
			
			
			
			double[]			totalConcentration = new double[2];
			double[]			totalLifeSpan = new double[2];
			double[]			totalTravelPortion = new double[2];
			double[][]			totalDeathsPerRound = new double[2][2];
			double[][]			totalCurrentResources = new double[2][Q.gm.mResourceDefs.size()];
			int[]				numInstances = new int[2];
			
			
			
			for (lineIndex=0; lineIndex<linesInput.length; lineIndex++) {
				currentLine = linesInput[lineIndex];
				
				while (currentLine.endsWith("\r")) {
					currentLine = currentLine.substring(0, currentLine.length()-1);
				}
				
				
				pattern = Pattern.compile("  Average (Player Hero|Enemy|Player Summon) - .* Moving: ([0-9.]+) .* Life Span: ([0-9.]+) Damage Concentration To: ([0-9.]+) Deaths Per Round: ([0-9.]+) / ([0-9.]+) Current Resources: ([0-9., ]+)", Pattern.DOTALL);
				matcher = pattern.matcher(currentLine);
				if (matcher.matches()) {
					int faction = 0;
					
					// Player Hero is faction 0 and Enemy is faction 1. Player Summon lines are
					// left out of all totals.
					if (matcher.group(1).equals("Enemy")) {
						faction = 1;
					} else if (matcher.group(1).equals("Player Summon")) {
						continue;
					}
					
					
					double travelPortion = Double.parseDouble(matcher.group(2));
					double lifeSpan = Double.parseDouble(matcher.group(3));
					double concentration = Double.parseDouble(matcher.group(4));
					double deathsPerRoundIncludeSummonings = Double.parseDouble(matcher.group(5));
					double deathsPerRoundNotIncludeSummonings = Double.parseDouble(matcher.group(6));
					
					String currentResourcesString = matcher.group(7);
					String[] currentResourcesSplit = currentResourcesString.split(", ");
					
					// The line must hold at least mResourceDefs.size() comma-separated values.
					// Fewer throw ArrayIndexOutOfBoundsException, which the handler below does not
					// catch.
					for (int resourceIndex=0; resourceIndex<Q.gm.mResourceDefs.size(); resourceIndex++) {
						double currentResourcesParsed = Double.parseDouble(currentResourcesSplit[resourceIndex]);
						totalCurrentResources[faction][resourceIndex] += currentResourcesParsed;
					}
					
					totalConcentration[faction] += concentration;
					totalLifeSpan[faction] += lifeSpan;
					totalTravelPortion[faction] += travelPortion;
					totalDeathsPerRound[faction][0] += deathsPerRoundIncludeSummonings;
					totalDeathsPerRound[faction][1] += deathsPerRoundNotIncludeSummonings;
					
					numInstances[faction]++;
				}
			}
			
			// Subtracting 1.0 prints the concentration as its offset from 1.
			ps.println("\nDamage Concentrations: " + Q.toHundredths((totalConcentration[0] / (double) numInstances[0]) - 1.0) + ", " + Q.toHundredths((totalConcentration[1] / (double) numInstances[1]) - 1.0));
			// If no Player Hero or Enemy line was found, numInstances is 0 and these averages
			// print NaN.
			ps.println("Life Span: " + Q.toHundredths(totalLifeSpan[0] / (double) numInstances[0]) + ", " + Q.toHundredths(totalLifeSpan[1] / (double) numInstances[1]));
			
			ps.println("Travel Portion: " + Q.toHundredths(totalTravelPortion[0] / (double) numInstances[0]) + ", " + Q.toHundredths(totalTravelPortion[1] / (double) numInstances[1]));
			ps.println("Deaths Per Round: " + (totalDeathsPerRound[0][0] / (double) numInstances[0]) + " / " + (totalDeathsPerRound[0][1] / (double) numInstances[0]) + ", " +
										(totalDeathsPerRound[1][0] / (double) numInstances[0]) + " / " + (totalDeathsPerRound[1][1] / (double) numInstances[0]));
			
			
			// Builds e.g. "Current Resources: 1.0, 2.0; 3.0, 4.0". Resources are joined by ", "
			// and the two factions by "; ".
			String totalCurrentResourcesString = "Current Resources: ";
			for (int factionIndex=0; factionIndex<2; factionIndex++) {
				if (factionIndex == 1) {
					totalCurrentResourcesString += "; ";
				}
				
				boolean needSlash = false;
				for (int resourceIndex=0; resourceIndex<Q.gm.mResourceDefs.size(); resourceIndex++) {
					if (needSlash) {
						totalCurrentResourcesString += ", ";
					}
					
					totalCurrentResourcesString += "" + (totalCurrentResources[factionIndex][resourceIndex] / (double) numInstances[factionIndex]);
					needSlash = true;
				}
			}
			
			ps.println(totalCurrentResourcesString);
			
			
			
			
			
			
			
			
			
			
			double maxBattleTime = 0.0;
			double totalBattleTime = 0.0;
			// If no start line matches, the average prints NaN and the maximum stays 0.0. The
			// maximum starts at 0.0, so it is never negative.
			double battleTimeInstances = 0.0;
			for (lineIndex=0; lineIndex<linesInput.length; lineIndex++) {
				currentLine = linesInput[lineIndex];
				
				while (currentLine.endsWith("\r")) {
					currentLine = currentLine.substring(0, currentLine.length()-1);
				}
				
				
				// matches() needs the line to be exactly this text with no indentation.
				pattern = Pattern.compile("Time Spent Start: ([0-9\\.]+)", Pattern.DOTALL);
				matcher = pattern.matcher(currentLine);
				if (matcher.matches()) {
					double battleTime = Double.parseDouble(matcher.group(1));
					
					if (battleTime > maxBattleTime) {
						maxBattleTime = battleTime;
					}
					
					totalBattleTime += battleTime;
					battleTimeInstances++;
				}
			}
			
			ps.println("Max Battle Time: " + maxBattleTime);
			ps.println("Average Battle Time: " + (totalBattleTime / battleTimeInstances));
			
			
			
			
			
			
			
			
			
			
			
			Vector<AbilityUsed> abilityUsedList = new Vector<AbilityUsed>();
			for (lineIndex=0; lineIndex<linesInput.length; lineIndex++) {
				currentLine = linesInput[lineIndex];
				
				while (currentLine.endsWith("\r")) {
					currentLine = currentLine.substring(0, currentLine.length()-1);
				}
				
				
				// Names may hold only letters, digits, spaces and hyphens. A line whose name has
				// any other character does not match and is skipped.
				pattern = Pattern.compile("  Ability Used: ([ a-zA-Z0-9\\-]+) (Chain Range|Radius): ([0-9.]+) fromFaction: ([0-9]) targetFaction: ([0-9]) mThroughWalls: ([a-z]+) mConsumeCorpse: ([a-z]+) numTargets: ([0-9]+) "+
											"numWrongTargets: ([0-9]+) liveUnits: ([0-9]+) liveWrongUnits: ([0-9]+)", Pattern.DOTALL);
				matcher = pattern.matcher(currentLine);
				if (matcher.matches()) {
					// Ability Used: Fireball Chain Range: 5.0 fromFaction: 1 targetFaction: 0 mThroughWalls: false mConsumeCorpse: false numTargets: 9 numWrongTargets: 0 liveUnits: 13 liveWrongUnits: 0
					
					AbilityUsed abilityUsed = new AbilityUsed();
					abilityUsed.mAbilityName = matcher.group(1);
					if (matcher.group(2).equals("Radius")) {
						abilityUsed.mIsChainRange = false;
					} else {
						abilityUsed.mIsChainRange = true; // Chain Range
					}
					
					abilityUsed.mChainRangeOrRadius = Double.parseDouble(matcher.group(3));
					abilityUsed.mFromFaction = Integer.parseInt(matcher.group(4));
					abilityUsed.mToFaction = Integer.parseInt(matcher.group(5));
					abilityUsed.mThroughWalls = matcher.group(6).equals("true");
					abilityUsed.mConsumeCorpse = matcher.group(7).equals("true");
					
					abilityUsed.mNumTargets = Integer.parseInt(matcher.group(8));
					abilityUsed.mNumWrongTargets = Integer.parseInt(matcher.group(9));
					abilityUsed.mLiveUnits = Integer.parseInt(matcher.group(10));
					abilityUsed.mLiveWrongUnits = Integer.parseInt(matcher.group(11));
					
					// Each use is kept as its own entry. Grouping happens in the next loop.
					Sorter.addSorted(abilityUsed, abilityUsedList);
				}
			}
			
			
			Vector<AbilityUsed> abilityUsedAverageList = new Vector<AbilityUsed>();
			Vector<AbilityUsed> abilityUsedAverageList2 = new Vector<AbilityUsed>();
			for (AbilityUsed abilityUsed : abilityUsedList) {
				String radiusOrChainRange = "Radius";
				if (abilityUsed.mIsChainRange) {
					radiusOrChainRange = "Chain Range";
				}
				
				
				double calcedNumWrongTargets = 0.0;
				double calcedNumTargets;
				
				
				double range;
				
				
				// Map the chain range or radius to the range used for the target estimates.
				if (abilityUsed.mChainRangeOrRadius == 1.5) {
					range = 4.0;
				} else {
					if (abilityUsed.mChainRangeOrRadius == 2.0) {
						range = 5.0;
					} else {
						if (abilityUsed.mChainRangeOrRadius == 2.5) {
							range = 7.0;
						} else {
							range = (abilityUsed.mChainRangeOrRadius * 2.0) + 1.0;
						}
					}
				}
				
				
				// Without corpse consumption, the first target counts as 1 and the chain spreads
				// over the remaining live units. With it, the starting count comes from a
				// zero-radius estimate, and the chain continues from that count.
				if (abilityUsed.mIsChainRange) {
					
					if (abilityUsed.mConsumeCorpse) {
						calcedNumTargets = ValuerAbility.baseRadiusTargets(0, range, abilityUsed.mFromFaction, abilityUsed.mToFaction, false, false, abilityUsed.mThroughWalls, abilityUsed.mConsumeCorpse,
																			abilityUsed.mLiveUnits);
										
			
						calcedNumTargets += ValuerAbility.baseChainTargets(
							abilityUsed.mChainRangeOrRadius, range, abilityUsed.mFromFaction, abilityUsed.mToFaction, false, abilityUsed.mThroughWalls, abilityUsed.mConsumeCorpse,
							calcedNumTargets, abilityUsed.mLiveUnits - calcedNumTargets);
					} else {
						calcedNumTargets = 1 + ValuerAbility.baseChainTargets(
							abilityUsed.mChainRangeOrRadius, range, abilityUsed.mFromFaction, abilityUsed.mToFaction, false, abilityUsed.mThroughWalls, abilityUsed.mConsumeCorpse,
								1.0, abilityUsed.mLiveUnits - 1);
					}
					
					if (abilityUsed.mLiveWrongUnits > 0) {
						// 1 - mToFaction flips the target faction and assumes factions are only 0
						// and 1.
						calcedNumWrongTargets = ValuerAbility.baseChainTargets(
							abilityUsed.mChainRangeOrRadius, range, abilityUsed.mFromFaction, 1-abilityUsed.mToFaction, true, abilityUsed.mThroughWalls, abilityUsed.mConsumeCorpse,
								1.0, abilityUsed.mLiveWrongUnits);
					}
				} else {
					if (abilityUsed.mConsumeCorpse) {
						calcedNumTargets = ValuerAbility.baseRadiusTargets(abilityUsed.mChainRangeOrRadius, range, abilityUsed.mFromFaction, abilityUsed.mToFaction, false, false, abilityUsed.mThroughWalls, abilityUsed.mConsumeCorpse,
										abilityUsed.mLiveUnits);
					} else {
						calcedNumTargets = 1 + ValuerAbility.baseRadiusTargets(abilityUsed.mChainRangeOrRadius, range, abilityUsed.mFromFaction, abilityUsed.mToFaction, false, false, abilityUsed.mThroughWalls, abilityUsed.mConsumeCorpse,
															abilityUsed.mLiveUnits - 1);
					}
					
					if (abilityUsed.mLiveWrongUnits > 0) {
						calcedNumWrongTargets = ValuerAbility.baseRadiusTargets(abilityUsed.mChainRangeOrRadius, range, abilityUsed.mFromFaction, 1-abilityUsed.mToFaction, false, true, abilityUsed.mThroughWalls, abilityUsed.mConsumeCorpse,
															abilityUsed.mLiveWrongUnits);
					}
				}
				
				
				
				
				AbilityUsed abilityUsedAverage = getAbilityUsedAverage(abilityUsedAverageList, abilityUsed.mFromFaction, abilityUsed.mToFaction, abilityUsed.mChainRangeOrRadius, abilityUsed.mThroughWalls, abilityUsed.mConsumeCorpse, abilityUsed.mIsChainRange);
				
				// A zero estimate skips the ratio but still raises mInstanceCount, so that use
				// pulls the printed average toward zero.
				if (calcedNumTargets != 0.0) {
					// Observed over estimated targets: 9 seen against 6 estimated adds 1.5.
					abilityUsedAverage.mNumTargetsMultTotal += abilityUsed.mNumTargets / calcedNumTargets;
				}
				
				if (calcedNumWrongTargets != 0.0) {
					abilityUsedAverage.mNumWrongTargetsMultTotal += abilityUsed.mNumWrongTargets / calcedNumWrongTargets;
				}
				
				abilityUsedAverage.mInstanceCount++;
				
				
				
				
				abilityUsedAverage = getAbilityUsedAverage(abilityUsedAverageList2, abilityUsed.mFromFaction, abilityUsed.mToFaction, abilityUsed.mThroughWalls, abilityUsed.mConsumeCorpse);
				
				if (calcedNumTargets != 0.0) {
					abilityUsedAverage.mNumTargetsMultTotal += abilityUsed.mNumTargets / calcedNumTargets;
				}
				
				if (calcedNumWrongTargets != 0.0) {
					abilityUsedAverage.mNumWrongTargetsMultTotal += abilityUsed.mNumWrongTargets / calcedNumWrongTargets;
				}
				
				abilityUsedAverage.mInstanceCount++;
			}
			
			ps.println("\nChain Range/Radius Abilities Used Averages (By Chain Range/Radius):");
			for (AbilityUsed abilityUsedAverage : abilityUsedAverageList) {
				String radiusOrChainRange = "Radius";
				if (abilityUsedAverage.mIsChainRange) {
					radiusOrChainRange = "Chain Range";
				}
				
				ps.println("  Instance Count: " + abilityUsedAverage.mInstanceCount + " From Faction: " + abilityUsedAverage.mFromFaction + " To Faction: " + abilityUsedAverage.mToFaction +
								" " + radiusOrChainRange + ": " + Q.toHundredths(abilityUsedAverage.mChainRangeOrRadius) + " Through Walls: " + abilityUsedAverage.mThroughWalls +
								" Consume Corpse: " + abilityUsedAverage.mConsumeCorpse + " Num Targets Mult: " + Q.toHundredths(abilityUsedAverage.mNumTargetsMultTotal / abilityUsedAverage.mInstanceCount) +
								" Num Wrong Targets Mult: " + Q.toHundredths(abilityUsedAverage.mNumWrongTargetsMultTotal / abilityUsedAverage.mInstanceCount));
			}
			
			ps.println("\nChain Range/Radius Abilities Used Averages (Not By Chain Range/Radius):");
			for (AbilityUsed abilityUsedAverage : abilityUsedAverageList2) {
				ps.println("  Instance Count: " + abilityUsedAverage.mInstanceCount + " From Faction: " + abilityUsedAverage.mFromFaction + " To Faction: " + abilityUsedAverage.mToFaction +
								" Through Walls: " + abilityUsedAverage.mThroughWalls +
								" Consume Corpse: " + abilityUsedAverage.mConsumeCorpse + " Num Targets Mult: " + Q.toHundredths(abilityUsedAverage.mNumTargetsMultTotal / abilityUsedAverage.mInstanceCount) +
								" Num Wrong Targets Mult: " + Q.toHundredths(abilityUsedAverage.mNumWrongTargetsMultTotal / abilityUsedAverage.mInstanceCount));
			}
			
			
		} catch (NumberFormatException exc) {
			System.out.println("exception at line " + lineIndex + ": " + currentLine);
			exc.printStackTrace();
		}
	}

}
