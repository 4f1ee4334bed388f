package lorlara.tresos.lib2.util.converters;

import java.util.regex.Pattern;

/**
 * Provides methods for the handling of float values
 */
public class FloatValues implements ISeparatorHandler {
	/**
	 * Left alignment of digits 2345678.45
	 */
	public static final int DIR_LEFT_ALIGN = 1;
	/**
	 * Right alignment of digits 123.4567890
	 */
	public static final int DIR_RIGHT_ALIGN = -1;
	/** negative sign */
	public static final char NEGATIVE_SIGN = '-';
	
	/**
	 * Only decimals with digits on both sides of the dot, plus an optional exponent, qualify.
	 * "1e5", ".5", "+1.0" or "NaN" are returned unchanged by insertSeparators, while
	 * Double.toString output such as "1.0E10" matches.
	 */
	private static final Pattern NUMERICAL_FLOAT = Pattern.compile("-?\\d+\\.\\d+([eE][+-]?\\d+)?");

	/**
	 * Converts a String to a float
	 * 
	 * @param number
	 *            the String representing a float
	 * @return a floating point String
	 * @throws NumberFormatException
	 *             if the string does not contain a parsable number
	 */
	public static String toFloatingPoint(final String number) throws NumberFormatException {
		// The string is normalized through a double, so "1e3" becomes "1000.0" and digits beyond
		// double precision are lost.
		return Double.toString(Double.parseDouble(number));
	}

	/**
	 * Converts a float to a String
	 * 
	 * @param value
	 *            a float that should be converted to String
	 * @param asSeparatedString
	 *            <code>true</code>, if the method should return the value as separated String of <code>false</code>
	 * @return a floating point String
	 */
	public static String fromFloatingPoint(final String value, final boolean asSeparatedString) {
		// Groups of 3 with apostrophes, e.g. "-1234567.8912E-10" becomes "-1'234'567.891'2 E -10".
		return asSeparatedString ? insertSeparators(value, 3) : value;
	}

	/**
	 * Checks if a value is a floating point
	 * 
	 * @param value
	 *            the value to check
	 * @return <code>true</code>, if the value is parsable to float, <code>false</code> otherwise
	 */
	public static boolean isFloatingPoint(final String value) {
		if (value == null) {
			return false;
		}
		try {
			// Double.valueOf also accepts "NaN", "Infinity", hexadecimal floats and surrounding
			// whitespace, so these count as floating point too.
			Double.valueOf(value);
		} catch (final NumberFormatException nfe) {
			return false;
		}

		return true;
	}

	/**
	 * Sets separators in one specific float value
	 * 
	 * @param value
	 *            a float value as String
	 * @param baseGroup
	 *            to how many numbers should be grouped
	 * @return a string with apostrophes as separators
	 */
	private static String insertSeparators(final String value, final int baseGroup) {
		if (!NUMERICAL_FLOAT.matcher(value).matches()) {
			return value;
		}
		String coefficient = null;
		String fraction = null;
		String exponent = null;
		// search '.' and 'e'
		final int separatorDot = value.indexOf(".");
		// Upper-casing lets one search find both 'e' and 'E'.
		final int separatorExponent = value.toUpperCase().indexOf("E");
		int separator0 = -1;
		int separatorExp = -1;
		if (separatorExponent == -1) {
			separatorExp = value.length();
		} else {
			separatorExp = separatorExponent;
		}
		if (separatorDot == -1) {
			separator0 = separatorExp;
		} else {
			separator0 = separatorDot;
		}
		// coefficient
		coefficient = value.substring(0, separator0);
		if (separator0 < separatorExp) {
			fraction = value.substring(separator0 + 1, separatorExp);
		} // exists fraction?
		if (separatorExp < value.length()) {
			exponent = value.substring(separatorExp + 1, value.length());
		} // exists exponent?

		final StringBuffer sb = new StringBuffer();
		if (coefficient != null) {
			sb.append(insertSeparators(DIR_RIGHT_ALIGN, coefficient, baseGroup));
		}
		if (fraction != null) {
			sb.append(".");
			sb.append(insertSeparators(DIR_LEFT_ALIGN, fraction, baseGroup));
		}
		if (exponent != null) {
			sb.append(" E ");
			sb.append(insertSeparators(DIR_RIGHT_ALIGN, exponent, baseGroup));
		}

		return sb.toString();
	}

	/**
	 * Sets separators in one specific float value
	 * 
	 * @param dir
	 *            {@link #DIR_RIGHT_ALIGN}, if text is right aligned, {@link #DIR_LEFT_ALIGN} if text is left aligned
	 * @param value
	 *            a float value as String
	 * @param baseGroup
	 *            to how many numbers should be grouped
	 * @return a string with apostrophes as separators
	 */

	private static String insertSeparators(final int dir, final String value, final int baseGroup) {
		final StringBuffer sb = new StringBuffer();
		boolean negative = false;
		int start = 0;
		String toTransform = value;
		if (DIR_RIGHT_ALIGN == dir) {
			start = toTransform.length();
		}
		// The sign is only split off in right-aligned mode, because start is 0 for left alignment.
		// Under NUMERICAL_FLOAT a fraction never carries a sign, and only an exponent carries '+'.
		if (start > 0 && (toTransform.charAt(0) == NEGATIVE_SIGN || toTransform.charAt(0) == '+')) {
			negative = true;
			toTransform = toTransform.substring(1);
			start--;
		} // exists sign =?
		// search for apostrophes
		while ((DIR_RIGHT_ALIGN == dir && start > 0) || (DIR_LEFT_ALIGN == dir && start < toTransform.length())) {
			// Right alignment walks groups from the end toward index 0, and left alignment from
			// index 0 to the end. The last group is clamped to the string bounds, so "1234567"
			// right-aligned gives "1'234'567" and "8912" left-aligned gives "891'2".
			int end = start + baseGroup * dir;
			// check symbol is available
			if (end < 0) {
				end = 0;
			}
			if (end > toTransform.length()) {
				end = toTransform.length();
			}
			if (DIR_RIGHT_ALIGN == dir) {
				sb.insert(0, toTransform.substring(end, start));
			} else {
				sb.append(toTransform.substring(start, end));
			}
			if (DIR_RIGHT_ALIGN == dir && start > baseGroup) {
				sb.insert(0, SEPARATOR_APOSTROPHE);
			} else if (DIR_LEFT_ALIGN == dir && start < toTransform.length() - baseGroup) {
				sb.append(SEPARATOR_APOSTROPHE);
			}
			start += baseGroup * dir;
		}
		if (negative) {
			sb.insert(0, value.charAt(0));
		} // exists sign?
		return sb.toString();
	}
}
