package lorlara.tresos.lib2.util.converters;

import java.util.HashSet;
import java.util.Set;

/**
 * Helpful methods and definitions for working with boolean values
 */
public class BooleanValues {
	/**
	 * The empty string is the XPath false value: fromBoolean(false, true) returns it, and
	 * toBoolean maps it back to false in both modes.
	 */
	public static final String VALUE_XPATH_TRUE = "1".intern();
	public static final String VALUE_XPATH_FALSE = "".intern();
	public static final String VALUE_ATTRIBUTE_VALUE_TRUE = "true".intern();
	public static final String VALUE_ATTRIBUTE_VALUE_FALSE = "false".intern();
	public static final String VALUE_NODE_VALUE_TRUE = "TRUE".intern();
	public static final String VALUE_NODE_VALUE_FALSE = "FALSE".intern();

	/**
	 * all accepted values representing "TRUE": <li> TRUE </li> <li> true </li> <li> 1 </li> <li> 1.1 </li> <li> YES
	 * </li> <li> ON </li>
	 */
	private static final Set<String> TRUE_VALUES = new HashSet<String>() {
		{
			add(VALUE_NODE_VALUE_TRUE); // TRUE
			add(VALUE_ATTRIBUTE_VALUE_TRUE); // true
			add(VALUE_XPATH_TRUE); // "1" , non empty string evaluates to true in XPath
			add("1.1");
			add("YES");
			add("ON");
		}
	};

	/**
	 * all accepted values representing "FALSE": <li> FALSE </li> <li> false </li> <li> </li> <li> 0 </li> <li> "0.0"
	 * </li> <li> NaN </li> <li> NO </li> <li> OFF </li>
	 */
	private static final Set<String> FALSE_VALUES_NON_XPATH = new HashSet<String>() {
		{
			add(VALUE_NODE_VALUE_FALSE); // FALSE
			add(VALUE_ATTRIBUTE_VALUE_FALSE); // false
			add(VALUE_XPATH_FALSE); // "" , (XPATH evaluates an empty string to false)
			add("0");
			add("0.0");
			add("NaN");
			add("NO");
			add("OFF");
		}
	};

	/**
	 * This set has no "NO" and no "OFF". In XPath mode any string outside it counts as true, so
	 * toBoolean("NO", true) and toBoolean("off", true) both return true.
	 */
	private static final Set<String> FALSE_VALUES_XPATH = new HashSet<String>() {
		{
			add(VALUE_NODE_VALUE_FALSE); // FALSE
			add(VALUE_ATTRIBUTE_VALUE_FALSE); // false
			add(VALUE_XPATH_FALSE); // "" , (XPATH evaluates an empty string to false)
			add("0");
			add("0.0");
			add("NaN");
		}
	};

	private BooleanValues() {
		super();
	}

	/**
	 * convert a value to String
	 * 
	 * @param value
	 *            the original value
	 * @param asXPath
	 *            <code>true</code>, if the value should be transformed into an XPATH value, <code>false</code>, if the
	 *            value should be transformed for storage as "node value"
	 * @return a String representing the boolean ("1|" or "TRUE|FALSE")
	 */
	public static String fromBoolean(final boolean value, final boolean asXPath) {
		// Returns "1" or "" for XPath and "TRUE" or "FALSE" for node values. toBoolean reads all
		// four back correctly in either mode.
		return (asXPath ? (value ? VALUE_XPATH_TRUE : VALUE_XPATH_FALSE)
				: (value ? VALUE_NODE_VALUE_TRUE : VALUE_NODE_VALUE_FALSE));
	}

	/**
	 * convert an array of values to String
	 * 
	 * @param values
	 *            the original values
	 * @param asXPath
	 *            <code>true</code>, if the values should be transformed into XPATH values, <code>false</code>, if the
	 *            values should be transformed for storage as "node value"
	 * @return a String representing the boolean ("1|" or "TRUE|FALSE") in all array cells
	 */
	public static String[] fromBoolean(final boolean[] values, final boolean asXPath) {
		final String[] ret = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			ret[i] = fromBoolean(values[i], asXPath);
		}
		return ret;
	}

	/**
	 * convert a value to boolean, accepts different forms of boolean strings i.e. naked values "TRUE, FALSE, 0.0, NaN"
	 * also XPATH strings "true,false, 1, 0"
	 * 
	 * @param value
	 *            the original value
	 * @param asXPath
	 *            <code>false</code>, if the value must be treated as a naked value, <code>true</code>, if the value
	 *            must be treated as an XPATH value
	 * @return a boolean representing the input value
	 */
	public static boolean toBoolean(final String value, final boolean asXPath) {
		// Unknown naked values fall back to false here, so toBoolean("maybe", false) is false.
		return toBoolean(value, asXPath, false);
	}

	/**
	 * convert a value to boolean, accepts different forms of boolean strings
	 * 
	 * @param value
	 *            the original value
	 * @param asXPath
	 *            <code>false</code>, if the value must be treated as a naked value, <code>true</code>, if the value
	 *            must be treated as an XPATH value
	 * @param defaultVal
	 *            the default value to return if none of the above values could match
	 * @return a boolean representing the input value
	 */
	public static boolean toBoolean(final String value, final boolean asXPath, final boolean defaultVal) {
		// null gives defaultVal in both modes, unlike isTrue and isFalse, which throw.
		if (value == null)
			return defaultVal;
		// first try the value as given, then its upper case form
		if (getFalseValues(asXPath).contains(value)) {
			return false;
		} else if (TRUE_VALUES.contains(value)) {
			return true;
		}
		// The exact form is tried first because upper-casing changes some entries. "NaN" becomes
		// "NAN", which is in neither set, so only the exact check recognizes it. The true and
		// false sets share no entry, so the order of the two exact checks does not matter.
		final String uppercaseValue = value.toUpperCase();
		// After upper-casing, XPath mode stops at the false set and returns true for anything
		// else. Naked mode returns true only for a known true word: "yes" gives true, "maybe"
		// gives defaultVal.
		if (getFalseValues(asXPath).contains(uppercaseValue))
			return false;
		else if (asXPath) // in XPATH every value that is not a false value counts as true
			return true;
		// naked values: return defaultVal if the value is no known true value
		else if (TRUE_VALUES.contains(uppercaseValue))
			return true;
		else
			return defaultVal;
	}

	/**
	 * Gets the list of false values for different types of false
	 * 
	 * @param asXPath
	 *            <code>false</code>, if the value must be treated as a naked value, <code>true</code>, if the value
	 *            must be treated as an XPATH value
	 * @return a Set of String of false values
	 */
	private static Set<String> getFalseValues(final boolean asXPath) {
		return (asXPath ? FALSE_VALUES_XPATH : FALSE_VALUES_NON_XPATH);
	}

	/**
	 * Checks if value is a boolean type or not
	 * 
	 * @param value
	 *            the value to check
	 * @return <code>true</code>, if the input is a boolean
	 */
	public static boolean isBoolean(final String value) {

		// This is always judged against the naked-value sets, so "NO" and "OFF" count as boolean
		// even though XPath mode reads them as true.
		if (value == null)
			return false;

		// first try non uppercase as it might be the common case and to support other cases too
		if (TRUE_VALUES.contains(value) || FALSE_VALUES_NON_XPATH.contains(value)) { // TRUE_VALUES do not
																						// contain global
																						// false keywords (e.g.
																						// "false", "FALSE").
																						// thus also check
																						// FALSE_VALUES
			return true;
		}
		final String uppercaseValue = value.toUpperCase();
		return (TRUE_VALUES.contains(uppercaseValue) || FALSE_VALUES_NON_XPATH.contains(uppercaseValue));
	}

	/**
	 * Checks if the value is a TRUE statement
	 * 
	 * @param value
	 *            the value, that should be transformed
	 * @param asXPath
	 *            <code>true</code>, if the value is an XPATH value, <code>false</code>, if the value is a naked value
	 * @return <code>true</code>, if the value is TRUE, <code>false</code> otherwise
	 * @throws IllegalArgumentException
	 *             if the parameter value is null
	 */
	public static boolean isTrue(final String value, final boolean asXPath) {
		if (value == null)
			throw new IllegalArgumentException("Missing parameter value");
		return toBoolean(value, asXPath);
	}

	/**
	 * Checks if the value is a FALSE statement
	 * 
	 * @param value
	 *            the value, that should be transformed
	 * @param asXPath
	 *            <code>true</code>, if the value is an XPATH value, <code>false</code>, if the value is a naked value
	 * @return <code>true</code>, if the value is FALSE, <code>false</code> otherwise
	 * @throws IllegalArgumentException
	 *             if the parameter value is null
	 */
	public static boolean isFalse(final String value, final boolean asXPath) {
		if (value == null)
			throw new IllegalArgumentException("Missing parameter value");
		// This negates toBoolean with default false. An unrecognized naked value such as "maybe"
		// therefore makes isFalse return true while isTrue returns false.
		return !toBoolean(value, asXPath);
	}
}
