import java.io.FileOutputStream;
import java.util.Vector;

/**
 * BattleStatsParsed
 * Represents one level of parsed battle stats data.
 * Contains the parseLogStringFromFile method and output methods.
 */
public class BattleStatsParsed
{
static final String kOutFilepath = "BattleStatsParsed.txt";

//Types
static final int kTypeDouble = 0;
static final int kTypeDoubleArray = 1;
static final int kTypeDouble2DArray = 2;
static final int kTypeFaction = 3;
static final int kTypeFactionArray = 4;
static final int kTypeValueArray = 5;
static final int kTypeLabeledArray = 6;
static final int kType2DLabeledArray = 7;
static final int kType3DLabeledArray = 8;
static final int kTypeObject = 9;
static final int kTypeObjectArray = 10;
static final int kTypeObjectRef = 11;
static final int kTypeObjectRefArray = 12;
static final int kTypeBattle = 13;
/**
 * Not used in the log, this is the top level BattleStatsParsed,
 * with the battles inside it.
 */
static final int kTypeRoot = 14;

/**
 * Indexed by type. The scan for these takes the longest matching code.
 */
static final String kTypeCodes[] = {"D", "AD", "A2D", "F", "AF", "AV", "AL", "A2L", "A3L", "O", "OA", "OR", "ORA", "B", "R"};

static final String[] kSkipNames = {"EffectBetweenCombat", "Buyables", "AbilityEffect"};

static final String[] kShowInArrayByLabel = {
 "Converted", "ValuerConv", "ConvDivVal", "TimesCmp", "ValuerValue", "DivConsValTimesCmp",
 "NumTargets", "VNumTargets", "TravelPortion", "TravelPortionDivVal", "AbilityUseCount"
};

static BattleStatsParsed mCurrentContainer;
static int mNextBattleIndex;
static int mLogLineNumber; //just for error message; += lines read in
static String mLogCurrentLine; //just for error message; curLine in when error

int mParsedType;
BattleStatsParsed mParent;
String mName;

/**
 * Output this item starting on a new line, otherwise it follows
 *  the previous item after a comma separator.
 */
boolean mAtStartOfNewLine;

/**
 * For 2D and 3D labeled arrays, mChildren holds the inner arrays and mArrayLabels holds one label
 * per child.
 */
Vector<BattleStatsParsed> mChildren; //if non-null, then has children
//non null for types (else null):
double mDouble;
double[] mDoubleArray;
double[][] mDouble2DArray;
String mClassName;
int mObjectID;
String mAfterID;
/**
 * match value array index with this to determine label
 */
String[] mArrayLabels; //must be same length as value array allows duplicate labels
//battle index for kTypeBattle:
int mBattleIndex;

/**
 * Parses from global text log file and writes out to the output filepath.
 * Prints error messages to screen if applicable.
 * @return true on success
 */
static boolean parseAndReoutputToFile()
{
try
	{
	byte[] bytes = Main.readFile(Q.gs.mBattleLogPath);
	if(bytes == null)
		{
		System.out.println("Failed to read battle stats log.");
		return false;
		}
	// The battle counter is static and must be reset before each parse, or numbering continues
	// from the last run.
	BattleStatsParsed.mNextBattleIndex = 1; //1 based
	BattleStatsParsed root = BattleStatsParsed.parseLogStringFromFile(
	 new String(bytes)); //throws exception

	String toOutput = "";
	// This counts every top-level item of the root, not only battles.
	toOutput += root.mChildren.size() + " Battles\n";

	if(Q.gs.mParsePreviousBattleBack >= 0)
		{
		int childIndex = -1;
		// A back index of 0 selects the last battle. With 5 battles and a back index of 1,
		// childIndex is 3.
		childIndex = root.mChildren.size()
		 - 1 - Q.gs.mParsePreviousBattleBack;
		if(childIndex < 0)
			{
			System.out.println("Q.gs.mParsePreviousBattleBack had invalid"
			 + " back index of " + Q.gs.mParsePreviousBattleBack);
			return false;
			}
		toOutput += root.mChildren.get(childIndex).outputItemToStringWithChildren(0);
		}
	else //must only root.outputItemToString() if not parsing a particular battle!!
		{
		toOutput += root.outputItemToStringWithChildren(0);
		}

	//write to file:
	FileOutputStream fos = new FileOutputStream(Q.gs.mBattleLogOutPath);
	// getBytes uses the platform default charset, the same one new String(bytes) used to read the
	// log.
	fos.write(toOutput.getBytes());
	fos.close();

	return true; //success
	}
catch(Exception exc)
	{
	exc.printStackTrace();
	// mLogCurrentLine still holds the last parsed line, even when the exception came from the
	// output phase.
	System.out.println("Line: " + mLogLineNumber + " Exception: " + exc
	 + " To Parse: " + mLogCurrentLine);
	}
return false;
}

/**
 * The full battle stats log file has already been read into stringFromFile.
 * Creates a BattleStatsParsed item for each item of each line.
 *
 * @param stringFromFile String to parse. Not null.
 * @return the parsed tree, of type kTypeRoot
 */
static BattleStatsParsed parseLogStringFromFile(String stringFromFile)
 throws Exception
{
BattleStatsParsed root = new BattleStatsParsed();
root.mParsedType = kTypeRoot;
root.mChildren = new Vector<BattleStatsParsed>();
root.mAtStartOfNewLine = true;
// Parser state is static, so only one parse may run at a time. Each call restarts from a fresh
// root.
mCurrentContainer = root;
int compareIndented = 0;

String[] parseLines = stringFromFile.split("\n");
/**
 * Each line could have commas, shared branches for first items separated
 * by commas, for last item they could be on another line or on same line.
 */
mLogLineNumber = 0;
String cumulativeLineString = null;
int cumulativeLines = 0;
for(String lineString : parseLines)
	{
	// This counts every raw line, skipped ones included, so the error message matches the file's
	// line numbers.
	mLogLineNumber++;

	//STRIP LEADING LINE BREAKS AND TABS, SKIP EMPTY LINES:
	while(lineString.startsWith("\r")
	 || lineString.startsWith("\n")
	 || lineString.startsWith("\t"))
		{
		lineString = lineString.substring(1);
		}
	// "End B(" lines carry no data and are skipped before indentation handling. Battles are closed
	// only by the next line's smaller indent.
	if(lineString.length() == 0
	 || lineString.trim().startsWith("End B("))
		continue;

	//HANDLE INDENTATION FOR NEW LINE:
	if(cumulativeLineString != null)
		{
		// Joined lines are concatenated with no separator. Indentation is measured only on the
		// first raw line, so a continuation's own leading spaces are kept inside the text.
		lineString = cumulativeLineString + lineString;
		}
	else
		{
		int curIndented = 0;
		//GetIndentAmount:
		while(lineString.startsWith("  "))
			{
			curIndented++;
			lineString = lineString.substring(2);
			}
		// The indent may exceed the number of open containers only by lines that opened them.
		// Going deeper than that is a format error.
		if(curIndented > compareIndented)
			throw new Exception("BattleStatsParsed curIndented was greater than"
			 + " compareIndented.");
		// Dedenting closes one container per level by walking up mParent. This is why every
		// container must record its parent.
		while(curIndented < compareIndented)
			{
			compareIndented--;
			mCurrentContainer = mCurrentContainer.mParent;
			}
		}

	//CHECK FOR CUMULATIVE AFTER ADDING NEW LINES:
	if(lineString.indexOf("(") == -1
	 || Main.getInParenthases(lineString) != null) //if line is complete now
		{
		//WE HAVE AN OK LINE:
		cumulativeLineString = null;
		cumulativeLines = 0;

		BattleStatsParsed.mLogCurrentLine = lineString.trim();
		int amountToIndent = BattleStatsParsed.parseLogLine(mLogCurrentLine);
		compareIndented += amountToIndent;
		}
	else //LINE IS CONTINUED ON THE NEXT LINE:
		{
		cumulativeLineString = lineString;
		cumulativeLines++;
		// After more than 20 joined lines parsing stops without throwing. The partial tree built
		// so far is returned as if complete.
		if(cumulativeLines > 20)
			{
			System.out.println("Failed to parse battlestats.txt correctly because of java bug.");
			return root;
			}
		}
	}
return root;
}


/**
 * @return the amount to indent (number of containers started by this line)
 */
static int parseLogLine(String lineString)
 throws Exception
{
int amountToIndent = 0;

String[] itemStrings = Main.parenthasesSplit(lineString, ", ");

boolean isFirstItem = true;
for(String itemString : itemStrings)
	{
	int firstParenIndex = itemString.indexOf("(");
	// An item with no parenthesis makes substring throw here, which aborts the whole parse.
	String beforeParen = itemString.substring(0, firstParenIndex);
	int type = parseType(beforeParen);
	if(type == -1)
		throw new Exception("BattleStatsParsed couldn't identify type: " + itemString);

	String afterDash = null;
	if(typeHasDash(type))
		afterDash = beforeParen.split("-")[1];

	String inParens = Main.getInParenthases(itemString);
	if(inParens == null)
		throw new Exception("BattleStatsParsed in parens was null for item: " + itemString);

	//the item must end at its closing parenthesis:
	if(inParens.length() + beforeParen.length() + 2 != itemString.length())
		throw new Exception("BattleStatsParsed item didn't end at end of"
		 + " parenthases: " + itemString);

	BattleStatsParsed newBSParsed = new BattleStatsParsed();
	newBSParsed.mParsedType = type;
	newBSParsed.mParent = mCurrentContainer;
	mCurrentContainer.mChildren.add(newBSParsed);

	if(typeAfterDashIsName(type))
		newBSParsed.mName = afterDash;

	// Several containers on one line nest inside each other. Every later item on that line, and
	// every line indented under it, goes into the newest one. The returned count tells the caller
	// how many indent levels were opened.
	if(isTypeContainer(type)) //following items on later lines are its children
		{
		amountToIndent++;
		mCurrentContainer = newBSParsed;
		newBSParsed.mChildren = new Vector<BattleStatsParsed>();
		}

	// Only the first item of a line starts a new output line. Later items are printed after ", "
	// so the line keeps its layout.
	if(isFirstItem)
		{
		isFirstItem = false;
		newBSParsed.mAtStartOfNewLine = true;
		}

	String inParensWithParens = "(" + inParens + ")"; //for type not object
	String[] nameSplit; //for type object
	int idIndex;

	switch(type)
		{
		case kTypeBattle:
		case kTypeObject:
		case kTypeObjectRef:
			{
			String className = null;
			if(type != kTypeBattle)
				{
				className = afterDash;
				newBSParsed.mClassName = className;
				}

			/**
			 * Arguments: name, objectID, and optional after-ID info.
			 * A "Use" object whose first argument has no parenthases may have a name
			 *  that contains commas; its objectID is then found from the end, before
			 *  the after-ID info (two trailing items when the last starts with "on",
			 *  else one).
			 */
			nameSplit = Main.parenthasesSplit(inParens, ", ");

			// With a comma-containing name, take nameSplit ["Strike", "Burn", "12", "Target A",
			// "on Foe"]. The last item starts with "on", so mAfterID is "Target A, on Foe",
			// idIndex is 2, and mName becomes "Strike, Burn". A Use with only name and ID has 2
			// items and takes the else branch.
			if(className != null && className.equals("Use")
			 && nameSplit[0].indexOf("(") == -1 && nameSplit.length >= 3)
				{
				if(nameSplit[nameSplit.length - 1].startsWith("on"))
					{
					newBSParsed.mAfterID = nameSplit[nameSplit.length - 2]
					 + ", " + nameSplit[nameSplit.length - 1];
					idIndex = nameSplit.length - 3;
					}
				else
					{
					idIndex = nameSplit.length - 2;
					}
				newBSParsed.mObjectID = Integer.parseInt(nameSplit[idIndex].trim());
				/**
				 * Merge the items before the objectID back into the name:
				 */
				newBSParsed.mName = "";
				for(int index = 0; index < idIndex; index++)
					{
					if(index > 0)
						newBSParsed.mName += ", ";
					newBSParsed.mName += nameSplit[index];
					}
				}
			else
				{
				// A parenthesized first argument is a name that may hold commas; the parentheses
				// are dropped from mName. mAfterID stays null with only two arguments, otherwise
				// it holds all the remaining arguments rejoined with ", ".
				if(nameSplit[0].indexOf("(") != -1)
					newBSParsed.mName = Main.getInParenthases(nameSplit[0]);
				else
					newBSParsed.mName = nameSplit[0];
				newBSParsed.mObjectID = Integer.parseInt(nameSplit[1].trim());

				newBSParsed.mAfterID = null;
				if(nameSplit.length > 2)
					newBSParsed.mAfterID = "";
				for(int index = 2; index < nameSplit.length; index++)
					{
					if(index > 2)
						newBSParsed.mAfterID += ", ";
					newBSParsed.mAfterID += nameSplit[index];
					}
				}

			if(type == kTypeBattle)
				newBSParsed.mBattleIndex = mNextBattleIndex++;
			break;
			}
		case kTypeDouble:
			newBSParsed.mDouble = Double.parseDouble(inParens);
			break;
		case kTypeDoubleArray:
			newBSParsed.mDoubleArray = GameMod.parseDoubleArray(inParensWithParens);
			break;
		case kTypeDouble2DArray:
			newBSParsed.mDouble2DArray = GameMod.parse2DDoubleArray(inParensWithParens);
			break;
		case kTypeFaction:
			/**
			 * mDouble is 0 for player faction and 1 for enemy faction.
			 */
			if(inParens.equals(Q.kFactionLabels[0]))
				newBSParsed.mDouble = 0;
			else
				newBSParsed.mDouble = 1;
			break;
		case kTypeFactionArray:
			newBSParsed.mDoubleArray = parseFactionArray(inParensWithParens);
			break;
		case kTypeValueArray:
		case kTypeLabeledArray:
			parseLabeledArray(inParensWithParens, newBSParsed);
			break;
		case kType2DLabeledArray:
			parse2DLabeledArray(inParensWithParens, newBSParsed);
			break;
		case kType3DLabeledArray:
			parse3DLabeledArray(inParensWithParens, newBSParsed);
			break;
		case kTypeObjectArray:
		case kTypeObjectRefArray:
			newBSParsed.mName = inParens;
			break;
		default:
			break;
		}
	}

return amountToIndent;
}//end parseLogLine


/**
 * Codes overlap as prefixes ("O", "OR", "ORA"), so the longest match wins. "ORA-Unit" must become
 * kTypeObjectRefArray, not kTypeObject. Returns -1 when no code matches.
 */
static int parseType(String startsWithTypeCode)
{
int typeFound = -1;
int lengthFound = 0;
/**
 * Find longest match of code to verify that we had the
 * longer of the two match potentials:
 */
for(int index = 0; index < kTypeCodes.length; index++)
	{
	if(startsWithTypeCode.startsWith(kTypeCodes[index]))
		{
		if(kTypeCodes[index].length() > lengthFound)
			{
			lengthFound = kTypeCodes[index].length();
			typeFound = index;
			}
		}
	}
return typeFound;
}

static boolean isTypeContainer(int type)
{
switch(type)
	{
	case kTypeBattle:
	case kTypeObject:
	case kTypeObjectArray:
	case kTypeObjectRefArray:
	case kTypeRoot:
		return true;
	default:
		return false;
	}
}

/**
 * Types whose code is followed by a dash and then a name
 * or class name, before the parenthases.
 */
static boolean typeHasDash(int type)
{
switch(type)
	{
	case kTypeDouble:
	case kTypeDoubleArray:
	case kTypeDouble2DArray:
	case kTypeFaction:
	case kTypeFactionArray:
	case kTypeValueArray:
	case kTypeLabeledArray:
	case kType3DLabeledArray:
	case kTypeObject:
	case kTypeObjectRef:
		return true;
	default:
		return false;
	}
}

/**
 * Name-labeled types put their names after the dash
 * and before parenthases, the other ones put the class name
 * after the dash.
 */
static boolean typeAfterDashIsName(int type)
{
switch(type)
	{
	case kTypeFaction:
	case kTypeDouble:
	case kTypeDoubleArray:
	case kTypeDouble2DArray:
	case kTypeFactionArray:
	case kTypeValueArray:
	case kTypeLabeledArray:
	case kType3DLabeledArray:
		return true;
	default:
		return false;
	}
}


static boolean typeShowsTypeAndName(int type)
{
switch(type)
	{
	case kType3DLabeledArray:
	case kType2DLabeledArray:
	case kTypeLabeledArray:
		return false;
	default:
		return true;
	}
}

/**
 * @return new double array parsed from faction values surrounded by ()
 */
public static double[] parseFactionArray(String toParse)
 throws NumberFormatException
{
toParse = toParse.trim();
if(!toParse.endsWith(")"))
	throw new NumberFormatException("Failed to parse faction array"
	 + " of doubles: " + toParse);

String inParens = Main.getInParenthases(toParse);
String[] split = Main.parenthasesSplit(inParens, ",");

double[] array = new double[split.length];
for(int index = 0; index < split.length; index++)
	{
	split[index] = split[index].trim();
	// Each entry must start with "P " or "E ". The prefix is discarded, so the result depends only
	// on entry order. Any count parses here, but outputFactionArray later requires exactly two.
	if(split[index].startsWith("P ")
	 || split[index].startsWith("E "))
		split[index] = split[index].substring(2);
	else
		throw new NumberFormatException("Failed to parse faction array"
		 + " of doubles: " + toParse);
	array[index] = Double.parseDouble(split[index].trim());
	}

return array;
}

/**
 * Parses the labeled array values inside parenthases and set the output
 * fields to the BattleStats bsParsed.
 */
public static void parseLabeledArray(String toParse, BattleStatsParsed bsParsed)
 throws NumberFormatException
{
toParse = toParse.trim();
if(!toParse.endsWith(")"))
	throw new NumberFormatException("Failed to parse labeled array"
	 + " of doubles: " + toParse);

String inParens = Main.getInParenthases(toParse);
String[] split = Main.parenthasesSplit(inParens, ",");

double[] array = new double[split.length];
String[] labels = new String[split.length];
for(int index = 0; index < split.length; index++)
	{
	String splitPiece = split[index].trim();
	String[] splitAgain = Main.parenthasesSplit(splitPiece," ");

	String numberString = splitAgain[0];
	// A piece is either "label number" or a bare number, which leaves its label null. labels stays
	// index-aligned with the values.
	if(splitAgain.length == 2)
		{
		labels[index] = splitAgain[0];
		numberString = splitAgain[1];
		}
	else if(splitAgain.length != 1)
		throw new NumberFormatException("Failed to parse labeled array"
		 + " of doubles: " + toParse);

	array[index] = Double.parseDouble(numberString.trim());
	}

bsParsed.mDoubleArray = array;
bsParsed.mArrayLabels = labels;
}

public static void parse2DLabeledArray(String toParse,
 BattleStatsParsed bsParsed)
 throws NumberFormatException
{
toParse = toParse.trim();
if(!toParse.endsWith(")"))
	throw new NumberFormatException("Failed to parse labeled 3D array"
	 + " of doubles: " + toParse);

String inParens = Main.getInParenthases(toParse);
String[] split = Main.parenthasesSplit(inParens, ",");

bsParsed.mArrayLabels = new String[split.length];
bsParsed.mChildren = new Vector<BattleStatsParsed>();

for(int index = 0; index < split.length; index++)
	{
	String splitPiece = split[index].trim();
	int startParen = splitPiece.indexOf("(");
	if(startParen < 0)
		throw new NumberFormatException("Failed to parse labeled 3D array"
		 + " of doubles: " + toParse);
	// An empty label before the inner parentheses is stored as null. mArrayLabels[index] labels
	// mChildren at the same index.
	String label = splitPiece.substring(0, startParen).trim();
	if(label.length() == 0)
		bsParsed.mArrayLabels[index] = null;
	else
		bsParsed.mArrayLabels[index] = label;

	inParens = Main.getInParenthases(splitPiece);
	if(inParens == null)
		throw new NumberFormatException("Failed to parse labeled 3D array"
		 + " of doubles: " + toParse);
	String inParensWithParens = "(" + inParens + ")";

	BattleStatsParsed newChild = new BattleStatsParsed();
	newChild.mParsedType = kTypeLabeledArray;
	newChild.mParent = bsParsed;
	bsParsed.mChildren.add(newChild);

	parseLabeledArray(inParensWithParens, newChild);
	}
}

public static void parse3DLabeledArray(String toParse,
 BattleStatsParsed bsParsed)
 throws NumberFormatException
{
toParse = toParse.trim();
if(!toParse.endsWith(")"))
	throw new NumberFormatException("Failed to parse labeled 3D array"
	 + " of doubles: " + toParse);

String inParens = Main.getInParenthases(toParse);
String[] split = Main.parenthasesSplit(inParens, ",");

bsParsed.mArrayLabels = new String[split.length];
bsParsed.mChildren = new Vector<BattleStatsParsed>();

for(int index = 0; index < split.length; index++)
	{
	String splitPiece = split[index].trim();
	if(splitPiece.length() == 0) //empty piece
		continue;
	int startParen = splitPiece.indexOf("(");
	if(startParen < 0)
		throw new NumberFormatException("Failed to parse labeled 3D array"
		 + " of doubles: " + toParse);
	String label = splitPiece.substring(0, startParen).trim();
	if(label.length() == 0)
		bsParsed.mArrayLabels[bsParsed.mChildren.size()] = null;
	else
		bsParsed.mArrayLabels[bsParsed.mChildren.size()] = label;

	inParens = Main.getInParenthases(splitPiece);
	if(inParens == null)
		throw new NumberFormatException("Failed to parse labeled 3D array"
		 + " of doubles: " + toParse);
	String inParensWithParens = "(" + inParens + ")";

	BattleStatsParsed newChild = new BattleStatsParsed();
	newChild.mParsedType = kType2DLabeledArray;
	newChild.mParent = bsParsed;
	bsParsed.mChildren.add(newChild);

	parse2DLabeledArray(inParensWithParens, newChild);
	}
}

/**
 * Converts this bsParsed and its children to a log string.
 *
 * If this bsParsed mAtStartOfNewLine then it adds a newline and indent
 * before its output, otherwise a comma separator.
 * Items named in kSkipNames or mParseBattleStatsSkipList are skipped along with their children.
 * @param indentAmount the number of indents that each new line will start with
 */
public String outputItemToStringWithChildren(int indentAmount)
 throws Exception
{
String retValue = "";
// Skip names, fixed or from GeneralSpec, match either mName or mClassName, and the item's whole
// subtree is dropped.
if((mName != null && (GameMod.findStringInArray(mName, kSkipNames) != -1 || GameMod.findStringInArray(mName, Q.gs.mParseBattleStatsSkipList) != -1))
 || (mClassName != null && (GameMod.findStringInArray(mClassName, kSkipNames) != -1 || GameMod.findStringInArray(mClassName, Q.gs.mParseBattleStatsSkipList) != -1)))
	{
	return retValue;
	}

// The root has no text of its own; its children keep the caller's indent.
if(mParsedType == kTypeRoot)
	{
	for(BattleStatsParsed child : mChildren)
		{
		retValue += child.outputItemToStringWithChildren(indentAmount);
		}
	return retValue;
	}

// 3D arrays print all of their nested rows themselves, so the generic child output below is
// bypassed.
if(mParsedType == kType3DLabeledArray)
	{
	retValue += output3DLabeledArray(indentAmount);
	return retValue;
	}

if(mAtStartOfNewLine)
	{
	retValue += "\n";
	//two spaces for each indent:
	for(int index = 0; index < indentAmount; index++)
		retValue += "  ";
	}
else
	{
	retValue += ", ";
	}

retValue += this.outputItemToStringWithoutChildren();

//output children:
boolean outputChildren = false;
if(mChildren != null
 && mChildren.size() > 0)
	{
	outputChildren = true; //always output if ! null, below is truncated output

	//if a lot of children, truncate output:
	if(mChildren.size() >= 8 && mName != null
	 && mName.equals("Uses"))
		{
		outputChildren = false;
		}
	}
if(outputChildren)
	{
	indentAmount += 1;
	boolean skipUses = false;
	// An Ability with 8 or more children hides its Use children but still prints the others.
	if(mClassName != null && mClassName.equals("Ability")
	 && mChildren.size() >= 8)
		{
		//if a lot of children, skip the uses:
		skipUses = true;
		}

	for(BattleStatsParsed child : mChildren)
		{
		// The faction filter drops a Unit only when mAfterID is set and is not exactly "Player"
		// (filter 0) or "Enemy" (filter 1). Units without mAfterID are always kept.
		if(Q.gs.mParseOnlyFaction >= 0
		 && child.mClassName != null
		 && child.mClassName.equals("Unit"))
			{
			String childAfterID = child.mAfterID;
			if(childAfterID != null)
				{
				if((Q.gs.mParseOnlyFaction == 0
					&& !childAfterID.equals("Player"))
				 || (Q.gs.mParseOnlyFaction == 1
					&& !childAfterID.equals("Enemy")))
					continue;
				}
			}

		if(skipUses && child.mClassName != null
		 && child.mClassName.equals("Use"))
			{
			continue;
			}

		retValue +=
		 child.outputItemToStringWithChildren(indentAmount);
		}
	indentAmount -= 1;
	}
return retValue;
}//end outputItemToStringWithChildren


/**
 * Without children, does not output any separator, just what our item is.
 */
public String outputItemToStringWithoutChildren()
 throws Exception
{
String retValue = "";

// Types without a dash (battle, object arrays, root) print with no leading name and no
// parentheses.
if(typeShowsTypeAndName(this.mParsedType))
	{
	if(typeHasDash(this.mParsedType))
		{
		if(typeAfterDashIsName(this.mParsedType))
			retValue += this.mName;
		else
			retValue += this.mClassName;
		retValue += "(";
		}
	}

switch(this.mParsedType)
	{
	case kTypeBattle:
	case kTypeObject:
	case kTypeObjectRef:
		retValue += mName + ", " + mObjectID;
		if(this.mParsedType == kTypeBattle)
			retValue += ", " + mBattleIndex;
		if(this.mAfterID != null)
			retValue += ", " + mAfterID;
		break;
	case kTypeObjectArray:
	case kTypeObjectRefArray:
		retValue += mName;
		break;
	case kTypeDouble:
		retValue += Q.fourSigDigits(this.mDouble);
		break;
	case kTypeDoubleArray:
		retValue += outputDoubleArray(mDoubleArray);
		break;
	case kTypeDouble2DArray:
		retValue += output2DDoubleArray(mDouble2DArray);
		break;
	case kTypeFaction:
		// mDouble is only ever 0 or 1, set by the faction case of parseLogLine.
		retValue += Q.kFactionLabels[(int)mDouble]; //double 0 or 1
		break;
	case kTypeFactionArray:
		retValue += outputFactionArray(mDoubleArray);
		break;
	case kTypeValueArray:
	case kTypeLabeledArray:
		retValue += outputLabeledArray(mDoubleArray, mArrayLabels);
		break;
	default:
		break;
	}

if(typeShowsTypeAndName(this.mParsedType))
	{
	if(typeHasDash(this.mParsedType))
		{
		retValue += ")";
		}
	}

return retValue;
}//end outputItemToStringWithoutChildren


public String outputDoubleArray(double[] array)
{
String retValue = "";
for(int index = 0; index < array.length; index++)
	{
	double theDouble = array[index];
	if(index > 0)
		retValue += ", ";
	retValue += Q.fourSigDigits(theDouble);
	}
return retValue;
}

public String output2DDoubleArray(double[][] array)
{
String retValue = "";
for(int index = 0; index < array.length; index++)
	{
	double[] insideArray = array[index];
	if(index > 0)
		retValue += ", ";
	retValue += "(";
		retValue += outputDoubleArray(insideArray);
	retValue += ")";
	}
return retValue;
}

public String outputFactionArray(double[] array)
 throws Exception
{
if(array.length != 2)
	throw new Exception("BattleStatsParsed faction array length was not 2");
String retValue = "";
for(int index = 0; index < array.length; index++)
	{
	double theDouble = array[index];
	if(index > 0)
		retValue += ", ";
	if(index == 0)
		retValue += "P ";
	else
		retValue += "E ";
	retValue += Q.fourSigDigits(theDouble);
	}
return retValue;
}

public static String outputLabeledArray(double[] array,
 String[] arrayLabels)
 throws Exception
{
if(array.length != arrayLabels.length)
	throw new Exception("BattleStatsParsed value array length"
	 + " was not the same as labels array length.");

String retValue = "";
boolean needComma = false;
for(int index = 0; index < array.length; index++)
	{
	double theDouble = array[index];
	String label = arrayLabels[index];
	//only output labels listed in kShowInArrayByLabel:
	if(GameMod.findStringInArray(label, kShowInArrayByLabel) == -1)
		continue; //continue to next item
	if(needComma)
		retValue += ", ";
	if(label != null)
		retValue += label + " ";
	retValue += Q.fourSigDigits(theDouble);
	needComma = true;
	}
return retValue;
}

public String output3DLabeledArray(int indentAmount)
 throws Exception
{
if(this.mChildren.size() == 0)
	return "";
indentAmount++;
String retValue = "";
for(int index = 0; index < this.mChildren.size(); index++)
	{
	BattleStatsParsed child = this.mChildren.get(index);
	String label = this.mArrayLabels[index];
	for(int index2 = 0; index2 < child.mChildren.size(); index2++)
		{
		BattleStatsParsed child2 = child.mChildren.get(index2);
		String label2 = child.mArrayLabels[index2];
		/**
		 * Each inner array goes on its own indented line,
		 * preceded by its labels if they exist.
		 */
		retValue += "\n";
		for(int indentIndex = 0; indentIndex < indentAmount; indentIndex++)
			retValue += "  ";
		if(label != null)
			retValue += label + " ";
		if(label2 != null)
			retValue += label2 + " ";
		retValue += "(" + outputLabeledArray(
		 child2.mDoubleArray, child2.mArrayLabels);
		retValue += ")";
		}
	}
indentAmount--;

return retValue;
}

public boolean stripBattle(String parentClassName, String label,
	double doubleValue)
{
// A value array matches when its parent's class name equals parentClassName and an entry with the
// given label holds exactly doubleValue. Doubles are compared with ==.
if(this.mParsedType == kTypeValueArray && this.mParent != null
 && this.mParent.mClassName != null
 && this.mParent.mClassName.equals(parentClassName))
	{
	for(int index = 0; index < this.mArrayLabels.length; index++)
		{
		if(this.mArrayLabels[index] != null
		 && this.mArrayLabels[index].equals(label))
			{
			if(this.mDoubleArray[index] == doubleValue)
				return true;
			}
		}
	}

//OTHERWISE RECURSE:
if(this.mChildren != null)
	{
	boolean doStrip;
	for(int childIndex = 0; childIndex < this.mChildren.size(); childIndex++)
		{
		BattleStatsParsed child = this.mChildren.get(childIndex);
		doStrip = child.stripBattle(parentClassName, label, doubleValue);
		/**
		 * Since the child can remove itself, revisit the same index.
		 */
		if(child.mParent == null)
			childIndex--;
		// A match keeps returning true upward until the nearest enclosing battle. That battle
		// detaches itself and returns false, so ancestors above it are left alone.
		if(doStrip)
			{
			if(this.mParsedType == kTypeBattle && this.mParent != null)
				{
				this.mParent.mChildren.remove(this); //removes this battle from its parent
				this.mParent = null; //marks this battle as removed
				return false; //battle already removed, nothing more to strip upward
				}
			return true;
			}
		}
	}
return false;
}

}//end BattleStatsParsed class
