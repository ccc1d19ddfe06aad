/*
 * Holds the game's shared constants (timings, fonts, colors, stat slot indices) and static
 * references, plus helpers that turn numbers into display text and split or join strings. Every
 * numeric formatter returns Java's own text for NaN or infinity, and most build the rest by hand
 * from the absolute value with a leading minus. Several colors come from Animation.parseColor
 * while the class loads, so if that call throws, loading Q fails. The static references other than
 * mInputState start null and are visible to any code that reads them.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.Vector;

// This class is what I see as a good place to store odd static objects and methods.
public class Q
{
	public static final double kAnimationTime = 1000.0;
	public static final double kAttackAnimTime = 400.0;
	public static final float kAttackAnimRotation = 0.25f;
	public static final float kRotationSpeed = 1.0f;
	public static final long kErrorMessageTime = 12000;
	public static final double kNotifyLineTime = 12000.0;
	public static final int kMouseWheelMult = 25;
	public static final double kAddedAbilityFlashTime = 3000.0;

	public static final int kMapX = 0;
	public static final int kMapY = 0;

	public static final double[] kGameSpeedMults = {1.25, 1.5, 1.75, 2.0};

	public static final int kColorPulseTime = 1000;
	public static final int kColorFlashTime = 500;
	public static final float kDrawInRangeAlpha = 0.13f;
	public static final float kDelayedDeployUnitAlpha = 0.55f;

	public static final Font kHugeFont = new Font("SansSerif", Font.BOLD, 40);
	public static final Font kTitleFont = new Font("SansSerif", Font.BOLD, 24);
	public static final Font kSmallTitleFont = new Font("SansSerif", Font.BOLD, 18);
	public static final Font kDefaultFont = new Font("SansSerif", Font.BOLD, 16);
	public static final Font kLargeFont = new Font("SansSerif", Font.BOLD, 16);
	public static final Font kMediumFont = new Font("SansSerif", Font.PLAIN, 14);
	public static final Font kMediumBoldFont = new Font("SansSerif", Font.BOLD, 14);
	public static final Font kSmallFont = new Font("SansSerif", Font.PLAIN, 12);
	public static final Font kConfirmFont = new Font("SansSerif", Font.PLAIN, 12);

	/**
	 * The kBS values are consecutive slot indices 0 through 22, and kBSArraySize is 23, one past
	 * the highest, so an array of that length has one slot per index; a new index needs
	 * kBSArraySize raised to match.
	 */
	public static final int kBSInitial = 0;
	public static final int kBSConverted = 1;
	public static final int kBSValuerConv = 2;
	public static final int kBSConvDivVal = 3;
	public static final int kBSDelayCmp = 4;
	public static final int kBSOtherCmp = 5;
	public static final int kBSTimesCmp = 6;
	public static final int kBSLifeSpan = 7;
	public static final int kBSConsOrLSDelay = 8;
	public static final int kBSDivConsTimesDelay = 9;
	public static final int kBSDivConsTimesCmp = 10;
	public static final int kBSValuerValue = 11;
	public static final int kBSDivLSVal = 12;
	public static final int kBSDivConsValTimesDelay = 13;
	public static final int kBSDivConsValTimesCmp = 14;
	public static final int kBSNumTargets = 15;
	public static final int kBSVNumTargets = 16;
	public static final int kBSTravelPortion = 17;
	public static final int kBSTravelPortionDivVal = 18;
	public static final int kBSAbilityUseCount = 19;
	public static final int kBSDefPass = 20;
	public static final int kBSValuerDefPass = 21;
	public static final int kBSDefPassDivVal = 22;
	public static final int kBSArraySize = 23;

	public static final String[] kFactionLabels = {"Player", "Enemy"};

	/**
	 * These colors are resolved by name when Q loads, unlike the Color(r, g, b) constants, which
	 * are built directly.
	 */
	public static final Color kDarkGreen = Animation.parseColor("dark green");
	public static final Color kDarkDarkGreen = Animation.parseColor("dark dark green");
	public static final Color kDarkDarkDarkGreen = Animation.parseColor("dark dark dark green");
	public static final Color kLightRed = Animation.parseColor("light red");
	public static final Color kDarkRed = Animation.parseColor("dark red");
	public static final Color kDarkDarkRed = Animation.parseColor("dark dark red");
	public static final Color kBlackRed = Animation.parseColor("black red");
	public static final Color kDarkCyan = Animation.parseColor("dark cyan");
	public static final Color kLightLightCyan = Animation.parseColor("light light cyan");
	public static final Color kDarkYellow = Animation.parseColor("dark yellow");
	public static final Color kDarkDarkYellow = Animation.parseColor("dark dark yellow");
	public static final Color kGrayYellow = Animation.parseColor("gray yellow");
	public static final Color kLightBlue = Animation.parseColor("light blue");
	public static final Color kDarkWhite = Animation.parseColor("dark white");
	public static final Color kDarkishWhite = new Color(230, 230, 230);
	public static final Color kDarkishDarkishWhite = new Color(205, 205, 205);
	public static final Color kDarkDarkDarkBlue = Animation.parseColor("dark dark dark blue");
	public static final Color kLightPurple = Animation.parseColor("light purple");
	public static final Color kLightLightPurple = Animation.parseColor("light light purple");
	public static final Color kBrown = Animation.parseColor("brown");
	public static final Color kDarkBrown = Animation.parseColor("dark brown");
	public static final Color kLightLightBrown = Animation.parseColor("light light brown");
	/**
	 * An alpha of 0 makes this color draw nothing.
	 */
	public static final Color kTransparent = new Color(0, 0, 0, 0);

	public static final Color kColorOrderAttack = new Color(255, 64, 64);
	public static final Color kColorOrderMove = new Color(64, 255, 64);
	public static final Color kColorOrderAbility = new Color(140, 140, 255);
	public static final Color kColorOrderAttackText = new Color(255, 128, 128);
	public static final Color kColorOrderMoveText = new Color(128, 255, 128);
	public static final Color kColorOrderAbilityText = new Color(128, 128, 255);
	public static final Color kColorResidualDefault = new Color(156, 90, 60);
	/**
	 * Alphas of 35 and 50 out of 255 give faint translucent overlays.
	 */
	public static final Color kColorHovered = new Color(255, 255, 255, 35);
	public static final Color kColorDescribed = new Color(255, 255, 255, 50);
	public static final Color kColorNotifyUpperRightFlash = new Color(255, 0, 0, 50);

	public static final Color kColorHealth = new Color(160, 0, 0);
	public static final Color kColorHealthDark = new Color(40, 0, 0);
	public static final Color kColorHealthDegrade = new Color(100, 0, 0);

	public static final Color kButtonAltOutlineColorLight = new Color(0, 255, 0);
	public static final Color kButtonAltOutlineColorDark = new Color(0, 127, 0);
	public static final Color[] kAltOutlineBrownColors = {Animation.parseColor("light light brown"), Animation.parseColor("brown")};
	public static final Color[] kAltOutlineRedColors = {new Color(255, 0, 0), new Color(255, 0, 0)};

	/**
	 * These arrays reference kBlackRed, kColorHealth and the others by name, so they must stay
	 * below those fields, because static fields initialize in textual order.
	 */
	public static final Color[] kMapHealthBarColors = {Color.DARK_GRAY, Color.RED, Color.BLACK, Color.GREEN, kBlackRed, Color.WHITE};
	public static final Color[] kWindowHealthBarColors = {Color.WHITE, kColorHealth, kColorHealthDark, kDarkDarkGreen, kColorHealthDegrade, Color.GRAY};

	//
	// Outside Variables
	//

	public static InputState mInputState = new InputState();
	/**
	 * Starts null; nothing in this class assigns it.
	 */
	public static Graphics2D mGraphics;
	public static WindowSuper mCurrentWindow;
	public static WindowQuest mWindowQuest;
	public static Game mGame;
	public static Draw mDraw;
	public static HighScoresList mHighScoresList;
	public static GameMod gm;
	public static GeneralSpec gs;
	public static HeroParty hp;
	public static Battle mBattle;
	public static BattleStatsBattle mBSBattle;
	public static SaveData mSaveData;



	//
	// Methods
	//

	public static boolean closeToZero(double d)
	{
		// True when d lies within 1e-6 of zero. NaN fails both comparisons, so it counts as close
		// to zero too.
		if (!(d > 0.000001) && !(d < -0.000001))
		{
			return true;
		}

		return false;
	}

	public static boolean closeToZero(double[] input_rS)
	{
		// An empty array returns true; each element must pass the scalar test.
		for (int ii = 0; ii < input_rS.length; ii++)
		{
			if (!closeToZero(input_rS[ii]))
			{
				return false;
			}
		}

		return true;
	}

	public static String roundUp(double d)
	{
		if (Double.isNaN(d) || Double.isInfinite(d))
		{
			return "" + d;
		}

		return "" + roundUpToInt(d);
	}

	public static int roundUpToInt(double d)
	{
		// Acts as a ceiling with a 0.01 tolerance: 2.005 gives 2, 2.02 gives 3, -1.5 gives -1
		// (floor -2, remainder 0.5). The int cast saturates for values outside int range.
		int ret = (int)Math.floor(d);
		double floorDiff = d - Math.floor(d);

		if (floorDiff > 0.01)
		{
			ret++;
		}

		return ret;
	}

	public static String round(double d)
	{
		if (Double.isNaN(d) || Double.isInfinite(d))
		{
			return "" + d;
		}

		return "" + roundToInt(d);
	}

	public static int roundToInt(double d)
	{
		int ret = (int)Math.floor(d);

		// Rounds half up, including negatives: 2.5 gives 3 and -2.5 gives -2, because floor is -3
		// and the remainder is 0.5.
		if (d - Math.floor(d) >= 0.5)
		{
			ret++;
		}

		return ret;
	}

	public static String toTenths(double d)
	{
		return toTenths(d, false);
	}

	public static String toTenths(double d, boolean pad) // pad being whether to pad an extra zero (if there is no rounding)
	{
		if (Double.isNaN(d) || Double.isInfinite(d))
		{
			return "" + d;
		}

		int intPortion, tenths;
		String ret = "";
		if (d < 0.0)
		{
			d = -d;
			ret += "-";
		}
		// Truncates rather than rounds: 2.97 gives tenths (int)(29.7) % 10 = 9, so "2.9". For 3.0
		// the decimal is dropped, or written as "3.0" when pad is true, and -0.05 gives "-0".
		intPortion = (int)d;
		tenths = ((int)(d * 10)) % 10;
		ret += intPortion;
		if (tenths > 0 || pad)
		{
			ret += "." + tenths;
		}

		return ret;
	}

	public static String toHundredths(double d)
	{
		return toHundredths(d, false);
	}

	public static String toHundredths(double d, boolean pad) // pad being whether to pad extra zeros (if there is no rounding)
	{
		if (Double.isNaN(d) || Double.isInfinite(d))
		{
			return "" + d;
		}

		int intPortion, tenths, hundredths;

		String ret = "";
		if (d < 0.0)
		{
			d = -d;
			ret += "-";
		}

		// The small value below is used to make the inexactness of double arithmetic be less problematic.
		d += 0.00001;
		// Adding 0.005 before truncating rounds half up at the hundredths place: 1.005 becomes
		// 1.01001 and gives "1.01". 2.5 gives tenths 5 and hundredths 0, so "2.5", or "2.50" with
		// pad.
		d += 0.005;
		intPortion = (int)d;
		tenths = ((int)(d * 10)) % 10;
		hundredths = ((int)(d * 100)) % 10;
		ret += intPortion;
		if (tenths > 0 || hundredths > 0 || pad)
		{
			ret += "." + tenths;
			if (hundredths > 0 || pad)
			{
				ret += hundredths;
			}
		}

		return ret;
	}

	public static String eightFillInteger(double d)
	{
		if (Double.isNaN(d) || Double.isInfinite(d))
		{
			return "" + d;
		}

		int intPortion, numEights;

		// Returns one "8" per digit of the integer part, so 123.4 gives "888". A negative value
		// skips the loop and gives "8".
		d += 0.00001;
		intPortion = (int)d;
		numEights = 1;
		while (intPortion >= 10)
		{
			intPortion = intPortion / 10;
			numEights++;
		}

		String ret = "";
		for (int ii = 0; ii < numEights; ii++)
		{
			ret += "8";
		}

		return ret;
	}

	public static String eightFillHundredths(double d)
	{
		if (Double.isNaN(d) || Double.isInfinite(d))
		{
			return "" + d;
		}

		int intPortion, numEights;

		// The small value below is used to make the inexactness of double arithmetic be less problematic.
		d += 0.00001;
		// Rounds the same way as toHundredths before counting digits, so 99.996 becomes 100.001
		// and yields "888.88". Three digits match the "100" that toHundredths shows for that
		// value.
		d += 0.005;
		intPortion = (int)d;
		numEights = 1;
		while (intPortion >= 10)
		{
			intPortion = intPortion / 10;
			numEights++;
		}

		String ret = "";
		for (int ii = 0; ii < numEights; ii++)
		{
			ret += "8";
		}

		ret += ".88";

		return ret;
	}

	// Returns the value to be displayed as a String, rounded to a single digit.
	public static String oneSigDigit(double d)
	{
		return toSigDigits(d, 1, 0, false);
	}

	// Returns the value to be displayed as a String, rounded to two digits.
	public static String twoSigDigits(double d)
	{
		return toSigDigits(d, 2, 0, false);
	}

	// Returns the value to be displayed as a String, rounded to three digits.
	public static String changeableSigDigits(double d)
	{
		return toSigDigits(d, 3, 0, false);
	}

	// Returns the value to be displayed as a String, rounded to four digits with at least two decimal digits.
	public static String fourSigDigits(double d)
	{
		return toSigDigits(d, 4, 2, true);
	}


	public static String toSigDigits(double d, int numDigits, int minPostDecimalDigits, boolean keepEndingZeros)
	{
		if (Double.isNaN(d) || Double.isInfinite(d))
		{
			return "" + d;
		}

		int intPortion;
		String ret = "";

		if (d < 0.0)
		{
			d = -d;
			ret += "-";
		}

		// Counts the integer digits of the absolute value. Values below 1 count 0, so every
		// requested digit lands after the point.
		int numBeforeDecimal = 0;
		intPortion = (int)d;
		while (intPortion >= 1)
		{
			intPortion = intPortion / 10;
			numBeforeDecimal++;
		}

		// Digits after the point are numDigits minus integer digits, clamped to at least 0 and
		// then to at least minPostDecimalDigits. Large values are therefore rounded to whole
		// numbers rather than to numDigits significant digits: twoSigDigits(1234.5) gives 0 places
		// and "1235".
		int numAfterDecimal = numDigits - numBeforeDecimal;
		if (numAfterDecimal < 0)
		{
			numAfterDecimal = 0;
		}

		if (numAfterDecimal < minPostDecimalDigits)
		{
			numAfterDecimal = minPostDecimalDigits;
		}

		// The small value below is used to make the inexactness of double arithmetic be less problematic.
		d += Math.pow(0.1, numAfterDecimal + 3);
		d += 0.5 * Math.pow(0.1, numAfterDecimal);
		intPortion = (int)d;
		ret += intPortion;

		if (numAfterDecimal > 0)
		{
			int[] dVals = new int[numAfterDecimal];
			for (int ii = 0; ii < dVals.length; ii++)
			{
				// Reads decimal digit ii+1 by scaling and truncating the already rounded value.
				// For twoSigDigits(0.034), d is 0.03901, and the two digits are 0 and 3.
				dVals[ii] = ((int)(d * Math.pow(10, ii + 1))) % 10;
			}

			// With keepEndingZeros, every computed place is written: fourSigDigits(12345.6) keeps
			// 2 places and gives "12345.60".
			if (keepEndingZeros)
			{
				ret += ".";
				for (int ii = 0; ii < dVals.length; ii++)
				{
					ret += "" + dVals[ii];
				}
			}
			else
			{
				// Trims trailing zeros. Computed digits 5,0 print as ".5", and all-zero digits
				// drop the point entirely, so 2.0 with two places gives "2".
				int numEndingZeros = 0;
				for (int ii = dVals.length - 1; ii >= 0; ii--)
				{
					if (dVals[ii] == 0)
					{
						numEndingZeros++;
					}
					else
					{
						break;
					}
				}

				if (dVals.length - numEndingZeros > 0)
				{
					ret += ".";
					for (int ii = 0; ii < dVals.length - numEndingZeros; ii++)
					{
						ret += "" + dVals[ii];
					}
				}
			}
		}

		return ret;
	}

	public static String toMinutesAndSeconds(double d)
	{
		if (Double.isNaN(d) || Double.isInfinite(d))
		{
			return "" + d;
		}

		int minutes, seconds;
		// Any fractional part rounds the total seconds up: 61.2 becomes 62.2, so seconds are 2,
		// minutes 1, and the result is "1:02".
		if (d > Math.floor(d))
		{
			d += 1.0;
		}

		seconds = (int)(d % 60);
		minutes = (int)(d / 60);
		String ret = "" + minutes + ":";
		// Seconds are zero-padded to two digits; minutes are not padded.
		if (seconds < 10)
		{
			ret += "0";
		}

		ret += seconds;

		return ret;
	}

	public static String[] splitString(String input, String splitText)
	{
		// An empty separator returns null instead of an array.
		if (splitText.equals(""))
		{
			return null;
		}

		Vector<String> tempStrings = new Vector<String>(0);
		while (true)
		{
			// Splits on every literal occurrence, not a regex, and keeps empty pieces: "a,,b"
			// split on "," gives "a", "", "b", and a trailing separator adds a trailing "".
			int splitIndex = input.indexOf(splitText);
			if (splitIndex == -1)
			{
				tempStrings.add(input);
				break;
			}
			else
			{
				tempStrings.add(input.substring(0, splitIndex));
				input = input.substring(splitIndex + splitText.length());
			}
		}

		return tempStrings.toArray(new String[0]);
	}

	public static String writeList(Vector<String> v)
	{
		// Joins with English wording: two items become "a and b", and three or more get commas
		// plus "and" before the last, e.g. "a, b, and c".
		if (v == null)
		{
			return null;
		}

		if (v.size() == 0)
		{
			return "";
		}

		if (v.size() == 1)
		{
			return v.get(0);
		}

		if (v.size() == 2)
		{
			return v.get(0) + " and " + v.get(1);
		}

		String ret = "";
		for (int xx = 0; xx < v.size(); xx++)
		{
			if (xx > 0)
			{
				ret += ", ";
			}

			if (xx == v.size() - 1)
			{
				ret += "and ";
			}

			ret += v.get(xx);
		}

		return ret;
	}
}
