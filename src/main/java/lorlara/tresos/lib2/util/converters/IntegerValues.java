package lorlara.tresos.lib2.util.converters;

import java.math.BigInteger;
import java.util.regex.Pattern;

/**
 * Helpful methods and definitions for working with integer values
 * <p>
 * It encapsulates the handling of conversion of different bases.<br/>
 * The detection of bases is done by each prefix<br/>
 * <ul>
 * <li>DEC: 0-9</li>
 * <li>OCT: \0[0-7]+</li>
 * <li>HEX: 0x[a-fA-F0-9]+</li>
 * <li>BIN: b[01]+</li>
 * </ul>
 * <p>
 * <h4>Examples</h4>
 * <ul>
 * <li>Detect the Radix
 * 
 * <pre>
 * <code>
 * String testValue = "\\07";
 * int testRadix = IntegerValues.detectRadix(testValue);
 * </code>
 * </pre>
 * 
 * </li>
 * <li>Convert a String to a decimal String and a long
 * 
 * <pre>
 * <code>
 * String testValue = "\\07";
 * IntegerValues.toDecimal(testValue);
 * IntegerValues.toInteger(testValue);
 * </code>
 * </pre>
 * 
 * </li>
 * <li>Convert a BigInteger to a String Octal
 * 
 * <pre>
 * <code>
 * BigInteger testValue = IntegerValues.toBigInteger("\\07");
 * IntegerValues.fromInteger(testValue, IntegerValues.RADIX_OCT, true);
 * </code>
 * </pre>
 * 
 * </li>
 * </ul>
 * </p>
 * <h4>Radix:</h4>
 * <ul>
 * <li>RADIX_UNDEF: no Radix definition</li>
 * <li>RADIX_DEC: value is a Decimal, i.e. '-1234567890'</li>
 * <li>RADIX_HEX: value is a Hexadecimal, i.e. '-0x0abcdef'</li>
 * <li>RADIX_OCT: value is an Octal, i.e. '-\0707654321'</li>
 * <li>RADIX_BIN: value is a Binary, i.e. '-b1010'</li>
 * </ul>
 */
public class IntegerValues implements ISeparatorHandler {
	// radix constants
	// ---------------------------------------------------------
	/**
	 * RADIX_DEC decimal numbers with basis 10
	 */
	public static final int RADIX_DEC = 10;
	/**
	 * RADIX_HEX hexadecimal numbers with basis 16
	 */
	public static final int RADIX_HEX = 16;
	/**
	 * RADIX_OCT octal numbers with basis 8
	 */
	public static final int RADIX_OCT = 8;
	/**
	 * RADIX_BIN binary numbers with basis 2
	 */
	public static final int RADIX_BIN = 2;

	// integer string formats
	// ---------------------------------------------------------
	private static final Pattern PATTERN_DEC = Pattern.compile("-?([0-9]+)");
	/**
	 * Only lower-case "0x" and "b" prefixes and only '-' as a sign are recognized. "0X1F", "+5" or
	 * " 5" give RADIX_UNDEF.
	 */
	private static final Pattern PATTERN_HEX = Pattern.compile("-?(0x[a-fA-F0-9]+)");
	/**
	 * The regex needs a literal backslash followed by 0, so octal seven is written "\\07" in Java
	 * source. A plain "07" matches PATTERN_DEC first and is read as decimal seven.
	 */
	private static final Pattern PATTERN_OCT = Pattern.compile("-?(\\\\0[0-7]+)");
	private static final Pattern PATTERN_BIN = Pattern.compile("-?(b[01]+)");

	// radix output format
	// ---------------------------------------------------------
	/**
	 * Name of the decimal radix
	 */
	public static final String VAL_DEFAULT_RADIX_DEC = "DEC";
	/**
	 * Name of the hexadecimal radix
	 */
	public static final String VAL_DEFAULT_RADIX_HEX = "HEX";
	/**
	 * Name of the octal radix
	 */
	public static final String VAL_DEFAULT_RADIX_OCT = "OCT";
	/**
	 * Name of the binary radix
	 */
	public static final String VAL_DEFAULT_RADIX_BIN = "BIN";
	// ---------------------------------------------------------

	/**
	 * RADIX_UNDEF there is no radix represented, i.e. '10000000'
	 */
	public static final int RADIX_UNDEF = 0;

	/** negative sign */
	public static final char NEGATIVE_SIGN = '-';

	private IntegerValues() {
		super();
	}

	/**
	 * Returns true for each valid radix (10, 16, 8, 2, 0).
	 * 
	 * @param radix
	 *            the radix to check
	 * @return <code>true</code>, if the radix is one of the radix constants
	 */
	public static boolean isValidRadix(final int radix) {
		// RADIX_UNDEF counts as valid, and fromInteger and insertSeparators treat it as decimal.
		return (radix == RADIX_DEC || radix == RADIX_HEX || radix == RADIX_OCT || radix == RADIX_BIN || radix == RADIX_UNDEF);
	}

	/**
	 * returns the radix constant for the used radix string.
	 * 
	 * @param radix
	 *            the radix name ("DEC", "HEX", "OCT" or "BIN")
	 * 
	 * @return the radix constant, or -1 if the name is unknown
	 */
	public static int parseRadix(final String radix) {
		if (radix != null) {
			if (VAL_DEFAULT_RADIX_DEC.equals(radix)) {
				return RADIX_DEC;
			}
			if (VAL_DEFAULT_RADIX_HEX.equals(radix)) {
				return RADIX_HEX;
			}
			if (VAL_DEFAULT_RADIX_OCT.equals(radix)) {
				return RADIX_OCT;
			}
			if (VAL_DEFAULT_RADIX_BIN.equals(radix)) {
				return RADIX_BIN;
			}
		}
		// Unknown or null names give -1, not RADIX_UNDEF, and -1 fails isValidRadix. Matching is
		// case-sensitive, so "hex" is unknown.
		return -1;
	}

	/**
	 * Transforms an <code>long</code> value to a <code>String</code> with the transformation radix
	 * 
	 * @param value
	 * @param radix
	 *            use RADIX_BIN, RADIX_OCT, RADIX_DEC or RADIX_HEX
	 * @param transformGroups
	 *            <code>true</code>, if you want to group it by three (OCT, DEC), eight (BIN) or two (HEX) digits to a
	 *            group, <code>false</code> if the output needs no grouping
	 * @throws NumberFormatException
	 *             in case the parameter radix is not in the valid state (RADIX_DEC|RADIX_HEX|RADIX_OCT|RADIX_BIN)
	 * @return a <code>String</code> representing the <code>long</code> value
	 */
	public static String fromInteger(final long value, final int radix, final boolean transformGroups) {
		switch (radix) {
		case RADIX_UNDEF:
		case RADIX_DEC:
			String sDec = Long.toString(value);
			if (transformGroups) {
				// Long.toString keeps the sign, which insertSeparators sets aside, so -1234567
				// becomes "-1'234'567".
				sDec = insertSeparators(sDec, RADIX_DEC);
			}
			return sDec;
		case RADIX_BIN:
			// Non-decimal output is the magnitude with the sign placed before the prefix, so -10
			// in RADIX_HEX gives "-0xa".
			String sBin = Long.toUnsignedString((value < 0) ? -value : value, 2);
			if (transformGroups) {
				// With grouping, a space separates prefix and digits and the leading group is
				// zero-padded: 5 as BIN gives "b 00000101", and 256 as HEX gives "0x 01 00". These
				// grouped strings contain spaces or apostrophes and do not match the patterns used
				// by detectRadix.
				sBin = SEPARATOR_SPACE + insertSeparators(sBin, RADIX_BIN);
			}
			return ((value < 0) ? NEGATIVE_SIGN + "b" : "b") + sBin;
		case RADIX_OCT:
			String sOct = Long.toUnsignedString((value < 0) ? -value : value, 8);
			if (transformGroups) {
				sOct = SEPARATOR_SPACE + insertSeparators(sOct, RADIX_OCT);
			}
			return ((value < 0) ? NEGATIVE_SIGN + "\\0" : "\\0") + sOct;
		case RADIX_HEX:
			String sHex = Long.toUnsignedString((value < 0) ? -value : value, 16);
			if (transformGroups) {
				sHex = SEPARATOR_SPACE + insertSeparators(sHex, RADIX_HEX);
			}
			return ((value < 0) ? NEGATIVE_SIGN + "0x" : "0x") + sHex;
		default:
			throw new NumberFormatException("parameter radix must be RADIX_DEC|RADIX_HEX|RADIX_OCT|RADIX_BIN");
		}
	}

	/**
	 * Transforms an <code>BigInteger</code> value to a <code>String</code> with the transformation radix
	 * 
	 * @param value
	 * @param radix
	 *            use RADIX_BIN, RADIX_OCT, RADIX_DEC or RADIX_HEX
	 * @param transformGroups
	 *            <code>true</code>, if you want to group it by three (OCT, DEC), eight (BIN) or two (HEX) digits to a
	 *            group, <code>false</code> if the output needs no grouping
	 * @throws NumberFormatException
	 *             in case the parameter radix is not in the valid state (RADIX_DEC|RADIX_HEX|RADIX_OCT|RADIX_BIN)
	 * @return a <code>String</code> representing the <code>BigInteger</code> value
	 */
	public static String fromInteger(final BigInteger value, final int radix, final boolean transformGroups) throws NumberFormatException {
		switch (radix) {
		case RADIX_UNDEF:
		case RADIX_DEC:
			String sDec = value.toString(10);
			if (transformGroups) {
				sDec = insertSeparators(sDec, RADIX_DEC);
			}
			return sDec;
		case RADIX_BIN:
			String sBin;
			// BigInteger negation cannot overflow, so the magnitude of any negative value is
			// printed.
			if (value.signum() < 0) {
				sBin = value.negate().toString(2);
			} else {
				sBin = value.toString(2);
			}
			if (transformGroups) {
				sBin = SEPARATOR_SPACE + insertSeparators(sBin, RADIX_BIN);
			}
			return ((value.signum() < 0) ? NEGATIVE_SIGN + "b" : "b") + sBin;
		case RADIX_OCT:
			String sOct;
			if (value.signum() < 0) {
				sOct = value.negate().toString(8);
			} else {
				sOct = value.toString(8);
			}
			if (transformGroups) {
				sOct = SEPARATOR_SPACE + insertSeparators(sOct, RADIX_OCT);
			}
			return ((value.signum() < 0) ? NEGATIVE_SIGN + "\\0" : "\\0") + sOct;
		case RADIX_HEX:
			String sHex;
			if (value.signum() < 0) {
				sHex = value.negate().toString(16);
			} else {
				sHex = value.toString(16);
			}
			if (transformGroups) {
				sHex = SEPARATOR_SPACE + insertSeparators(sHex, RADIX_HEX);
			}
			return ((value.signum() < 0) ? NEGATIVE_SIGN + "0x" : "0x") + sHex;
		default:
			throw new NumberFormatException("parameter radix must be RADIX_DEC|RADIX_HEX|RADIX_OCT|RADIX_BIN");
		}
	}

	/**
	 * Inserts separator characters at the corresponding intervals within <code>sNum</code><br>
	 * The insert positions and the separator depend on the <code>radix</code> argument
	 * 
	 * @param sNum
	 *            the input string to process
	 * @param radix
	 *            (i.e. int "10") the radix of <code>sNum</code>
	 * @return the original content of <code>sNum</code> with radix-dependent separators inserted
	 * @throws NumberFormatException
	 *             in case the parameter radix is not in the valid state (RADIX_DEC|RADIX_HEX|RADIX_OCT|RADIX_BIN)
	 */
	public static String insertSeparators(final String sNum, final int radix) {
		String ret;
		switch (radix) {
		case RADIX_UNDEF:
		case RADIX_DEC:
			// Decimal uses groups of 3 with apostrophes. Octal uses 3, hexadecimal 2 and binary 8,
			// each separated by spaces.
			ret = insertSeparators(sNum, 3, SEPARATOR_APOSTROPHE, RADIX_DEC);
			break;
		case RADIX_BIN:
			ret = insertSeparators(sNum, 8, SEPARATOR_SPACE, RADIX_BIN);
			break;
		case RADIX_OCT:
			ret = insertSeparators(sNum, 3, SEPARATOR_SPACE, RADIX_OCT);
			break;
		case RADIX_HEX:
			ret = insertSeparators(sNum, 2, SEPARATOR_SPACE, RADIX_HEX);
			break;
		default:
			throw new NumberFormatException("parameter radix must be RADIX_DEC|RADIX_HEX|RADIX_OCT|RADIX_BIN");
		}
		return ret;
	}

	/**
	 * Inserts separators at the corresponding intervals within <code>number</code> <br/>
	 * For radixes other than decimal the leading group is padded with zeros
	 * 
	 * @param number
	 *            the number as a String
	 * @param stepSize
	 *            the step size
	 * @param separator
	 *            the separator symbols
	 * @param radix
	 *            the radix
	 * @return the String with separators
	 */
	private static String insertSeparators(final String number, final int stepSize, final String separator, final int radix) {
		final StringBuffer sb = new StringBuffer();
		int start = number.length();
		final boolean bNegative;
		String localNumber = number;
		String leadingZeros;
		// A leading '-' is set aside so it is neither grouped nor padded, then put back in front.
		bNegative = (start > 0 && localNumber.charAt(0) == NEGATIVE_SIGN);
		if (bNegative) {
			localNumber = localNumber.substring(1);
			start--;
		} // position 0 has sign?
		while (start > 0) {
			int end = start - stepSize;
			leadingZeros = "";
			// The decimal leading group stays short ("1'234"). Other radixes pad it with zeros to
			// the full step size so all groups have equal width.
			if ((radix == RADIX_DEC) || (radix == RADIX_UNDEF)) {
				if (end < 0) {
					end = 0;
				}
			} else {
				while (end < 0) {
					leadingZeros += "0";
					end++;
				}
			}
			sb.insert(0, localNumber.substring(end, start));
			sb.insert(0, leadingZeros);
			// A separator goes before a group only when digits remain to its left, which is when
			// start is greater than stepSize.
			if (start > stepSize) {
				sb.insert(0, separator);
			}
			start -= stepSize;
		}
		if (bNegative) {
			sb.insert(0, NEGATIVE_SIGN);
		} // has sign?
		return sb.toString();
	}

	/**
	 * Converts a value to a long integer<br/>
	 * This method does not work for numbers with more than 64 bit
	 * 
	 * @param value
	 *            the original value
	 * @return a long value containing the input value
	 * @throws NumberFormatException
	 *             in case the string cannot be parsed to long
	 */
	public static long toInteger(final String value) throws NumberFormatException {
		// Everything from the first '.' or ',' is dropped, so "12.9" gives 12 (truncated, not
		// rounded) and "0x1.8" gives 1. Values outside the long range throw NumberFormatException
		// here, while toBigInteger accepts them.
		final String dec = cutOffDecimalPlaces(value);

		return Long.parseLong(toDecimal(dec));
	}

	/**
	 * Converts a value to a BigInteger<br/>
	 * This method tolerates numbers with more than 64 bit
	 * 
	 * @param value
	 *            the original value
	 * @return {@link BigInteger} containing the input value
	 * @throws NumberFormatException
	 *             in case the string cannot be parsed to a BigInteger
	 */
	public static BigInteger toBigInteger(final String value) throws NumberFormatException {
		final String dec = cutOffDecimalPlaces(value);

		return new BigInteger(toDecimal(dec));
	}

	/**
	 * removes the decimal points and everything after them from the number
	 * 
	 * @param value
	 *            : the number
	 * @return the number without decimal points
	 */
	private static String cutOffDecimalPlaces(final String value) throws IllegalArgumentException {
		if (value == null)
			throw new IllegalArgumentException("Missing parameter value");
		String dec = value;
		// A value that starts with the separator, such as ".5", leaves an empty string. toDecimal
		// passes it through unchanged, and the callers' parsers then reject it with
		// NumberFormatException.
		if (dec.contains(".")) { // remove decimal
			dec = dec.substring(0, dec.indexOf('.'));
		}
		// This runs on the already shortened string, so the cut lands at whichever of '.' and ','
		// comes first.
		if (dec.contains(",")) // remove decimal using the ',' as delimiter
		{
			dec = dec.substring(0, dec.indexOf(','));
		}
		return dec;
	}

	/**
	 * Checks if a String contains an integer
	 * 
	 * @param value
	 *            to be checked
	 * @return <code>true</code>, if the String contains an int, <code>false</code> otherwise.
	 * @throws IllegalArgumentException
	 *             if parameter value is null
	 */
	public static boolean isInteger(final String value) {
		if (value == null) {
			throw new IllegalArgumentException("Missing parameter value");
		}
		// detect the radix
		final int radix = detectRadix(value);
		// null throws rather than returning false. Forms without a recognized prefix pattern are
		// rejected before parsing, so "+5" or "1.0" are not integers here even though toInteger
		// accepts them.
		if (radix == RADIX_UNDEF) {
			return false;
		}
		try {
			toDecimal(value);
		} catch (final NumberFormatException ex) {
			return false;
		}

		return true;
	}

	/**
	 * Detects the Radix of a given value
	 * 
	 * @param value
	 *            the value to analyse
	 * @return an int constant representing the used Radix
	 * @throws IllegalArgumentException
	 *             if the parameter is null
	 */
	public static int detectRadix(final String value) {
		if (value == null) {
			throw new IllegalArgumentException("Missing parameter value");
		}
		// detect the radix
		if (PATTERN_DEC.matcher(value).matches()) {
			return RADIX_DEC;
		}
		if (PATTERN_HEX.matcher(value).matches()) {
			return RADIX_HEX;
		}
		if (PATTERN_OCT.matcher(value).matches()) {
			return RADIX_OCT;
		}
		if (PATTERN_BIN.matcher(value).matches()) {
			return RADIX_BIN;
		}
		return RADIX_UNDEF;
	}

	/**
	 * Checks if <code>a</code> is lower than <code>b</code><br/>
	 * Encapsulates the BigInteger-interface to make comparisons easier
	 * 
	 * @param a
	 *            first BigInteger
	 * @param b
	 *            second BigInteger
	 * @return <code>true</code>, if <code>a</code> is a lower value than <code>b</code>, <code>false</code> otherwise
	 */
	public static boolean lowerThan(final BigInteger a, final BigInteger b) {
		return a.compareTo(b) < 0;
	}

	/**
	 * Checks if <code>a</code> is less or equally than <code>b</code><br/>
	 * Encapsulates the BigInteger-interface to make comparisons easier
	 * 
	 * @param a
	 *            first BigInteger
	 * @param b
	 *            second BigInteger
	 * @return <code>true</code>, if <code>a</code> is less or equally than <code>b</code>, <code>false</code> otherwise
	 */
	public static boolean lowerOrEqual(final BigInteger a, final BigInteger b) {
		return a.compareTo(b) <= 0;
	}

	/**
	 * Checks if <code>a</code> is greater than <code>b</code><br/>
	 * Encapsulates the BigInteger-interface to make comparisons easier
	 * 
	 * @param a
	 *            first BigInteger
	 * @param b
	 *            second BigInteger
	 * @return <code>true</code>, if <code>a</code> is greater than <code>b</code>, <code>false</code> otherwise
	 */
	public static boolean greaterThan(final BigInteger a, final BigInteger b) {
		return a.compareTo(b) > 0;
	}

	/**
	 * Checks if <code>a</code> is greater or equally than <code>b</code><br/>
	 * Encapsulates the BigInteger-interface to make comparisons easier
	 * 
	 * @param a
	 *            first BigInteger
	 * @param b
	 *            second BigInteger
	 * @return <code>true</code>, if <code>a</code> is greater or equally than <code>b</code>, <code>false</code>
	 *         otherwise
	 */
	public static boolean greaterOrEqual(final BigInteger a, final BigInteger b) {
		return a.compareTo(b) >= 0;
	}

	// --> conversion functions
	/**
	 * Converting a hex,dec,oct or bin value into its decimal representation.<br/>
	 * These input strings (except dec) must contain their leading typifiers.<br/>
	 * <li><i>dec</i> sNum = "42"; -> "42"</li> <li><i>hex</i> sNum = "0x2a"; -> "42"</li> <li><i>oct</i> sNum =
	 * "\\052"; -> "42"</li> <li><i>bin</i> sNum = "b101010"; -> "42"</li>
	 * 
	 * @param num
	 *            is the input string.
	 * @return the decimal value as string
	 * @throws NumberFormatException
	 *             if the String does not contain a parsable number
	 */
	public static String toDecimal(String num) throws NumberFormatException {
		String ret = null;
		// null and "" return "" instead of throwing. Prefixes are matched case-sensitively, so
		// anything else, including "0X1F", goes to the decimal parser and fails there, while a
		// leading "+" is accepted by BigInteger.
		if (num != null && !"".equals(num)) {
			// check radix
			if (num.startsWith("-0x")) {
				// is hex
				ret = '-' + hexToDecimal(num.substring(3));
			} else if (num.startsWith("0x")) {
				// is hex
				ret = hexToDecimal(num.substring(2));
			} else if (num.startsWith("-\\0")) {
				// is oct
				ret = '-' + octToDecimal(num.substring(3));
			} else if (num.startsWith("\\0")) {
				// is oct
				ret = octToDecimal(num.substring(2));
			} else if (num.startsWith("-b")) {
				// is bin
				ret = '-' + binToDecimal(num.substring(2));
			} else if (num.startsWith("b")) {
				// is bin
				ret = binToDecimal(num.substring(1));
			} else {
				// is dec
				ret = parseInteger(num, RADIX_DEC);
			} // else radix
		} else {
			ret = "";
		} // else sNum = null or ""
		return ret;
	}

	// re-parse the given string with radix "radix" and return decimal string
	private static String parseInteger(final String num, final int radix) throws NumberFormatException {
		// parse with radix "radix", to create BigInteger
		final BigInteger h = new BigInteger(num, radix);
		// return in string form decimal format
		return h.toString(RADIX_DEC);
	}

	// Convert the given string of radix from to decimal base 10
	// radix=16
	private static String hexToDecimal(final String hex) throws NumberFormatException {
		// hex is a number in hexadecimal format without leading 0x
		if ("".equals(hex)) {
			// A bare prefix such as "0x" yields "", or "-" for "-0x", and both Long.parseLong and
			// new BigInteger reject those.
			return "";
		}
		// BigInteger itself accepts a sign, so without this check "0x-5" would parse and "-0x-5"
		// would become "--5". octToDecimal and binToDecimal keep the same rule.
		if (hex.startsWith("-")) {
			throw new NumberFormatException("Invalid number-format 0x" + hex);
		}
		return parseInteger(hex, RADIX_HEX);
	}

	// radix 8
	private static String octToDecimal(final String oct) throws NumberFormatException {
		// oct is a number in octal format without leading \0
		if ("".equals(oct)) {
			return "";
		}
		if (oct.startsWith("-")) {
			throw new NumberFormatException("Invalid number-format \\0" + oct);
		}
		return parseInteger(oct, RADIX_OCT);
	}

	// radix 2
	private static String binToDecimal(final String bin) throws NumberFormatException {
		// bin is a number in binary format without leading b
		if ("".equals(bin)) {
			return "";
		}
		if (bin.startsWith("-")) {
			throw new NumberFormatException("Invalid number-format b" + bin);
		}
		return parseInteger(bin, RADIX_BIN);
	}
	// <-- conversion functions
}
