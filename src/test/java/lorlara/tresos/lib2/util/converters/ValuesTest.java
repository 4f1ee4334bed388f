/*
 * Checks the converters between strings and booleans, integers in several radixes and floating
 * point numbers, including digit grouping when formatting.
 */
package lorlara.tresos.lib2.util.converters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

class ValuesTest {

	@Test
	void booleans() {
		// The result depends on both flags: "off" gives false with false and true but true with
		// true and false, and the unknown "maybe" follows the third flag when the second is false.
		assertTrue(BooleanValues.toBoolean("yes", false, false));
		assertFalse(BooleanValues.toBoolean("off", false, true));
		assertTrue(BooleanValues.toBoolean("off", true, false));
		assertFalse(BooleanValues.toBoolean("NaN", true, true));
		assertTrue(BooleanValues.toBoolean("maybe", false, true));
		assertFalse(BooleanValues.toBoolean("maybe", false, false));
		assertTrue(BooleanValues.toBoolean(null, true, true));
		// false with true gives an empty string, and true with false gives "TRUE".
		assertEquals("", BooleanValues.fromBoolean(false, true));
		assertEquals("TRUE", BooleanValues.fromBoolean(true, false));
		assertTrue(BooleanValues.isBoolean("No"));
		assertFalse(BooleanValues.isBoolean("2"));
	}

	@Test
	void integers() {
		// The radix comes from the prefix after an optional sign: "0x" hex, a backslash octal, "b"
		// binary; upper-case "0X" is not recognized.
		assertEquals(IntegerValues.RADIX_HEX, IntegerValues.detectRadix("-0x1F"));
		assertEquals(IntegerValues.RADIX_OCT, IntegerValues.detectRadix("\\017"));
		assertEquals(IntegerValues.RADIX_BIN, IntegerValues.detectRadix("b101"));
		assertEquals(IntegerValues.RADIX_UNDEF, IntegerValues.detectRadix("0X1F"));
		// The sign is kept: -0x1F is -31, octal 017 is 15, binary 101 is 5.
		assertEquals("-31", IntegerValues.toDecimal("-0x1F"));
		assertEquals("15", IntegerValues.toDecimal("\\017"));
		assertEquals("-5", IntegerValues.toDecimal("-b101"));
		// The fraction is cut off, so 12.9 gives 12; the BigInteger form holds 2^64, beyond long.
		assertEquals(12, IntegerValues.toInteger("12.9"));
		assertEquals(new BigInteger("18446744073709551616"), IntegerValues.toBigInteger("0x10000000000000000"));
		// A sign after the prefix is rejected, and a leading plus does not count as an integer.
		assertThrows(NumberFormatException.class, () -> IntegerValues.toDecimal("0x-5"));
		assertFalse(IntegerValues.isInteger("+5"));

		// With grouping, decimal digits go in threes split by apostrophes, hex output is whole
		// bytes (-256 as "01 00"), binary pads to eight digits, and octal groups in threes after
		// "\0".
		assertEquals("-1'234'567", IntegerValues.fromInteger(-1234567, IntegerValues.RADIX_DEC, true));
		assertEquals("-0x 01 00", IntegerValues.fromInteger(-256, IntegerValues.RADIX_HEX, true));
		assertEquals("b 00000101", IntegerValues.fromInteger(5, IntegerValues.RADIX_BIN, true));
		assertEquals("\\0 001 000", IntegerValues.fromInteger(BigInteger.valueOf(512), IntegerValues.RADIX_OCT, true));
		assertEquals(IntegerValues.RADIX_HEX, IntegerValues.parseRadix("HEX"));
		// An unsupported radix such as 7 throws NumberFormatException.
		assertThrows(NumberFormatException.class, () -> IntegerValues.fromInteger(1, 7, false));
	}

	@Test
	void floats() {
		// Integer digits are grouped in threes from the point, fraction digits in threes after it,
		// and the exponent is spaced out; a plain "1e5" comes back unchanged, and 1e3 reads as
		// 1000.0.
		assertEquals("-1'234'567.891'2 E -10", FloatValues.fromFloatingPoint("-1234567.8912E-10", true));
		assertEquals("1e5", FloatValues.fromFloatingPoint("1e5", true));
		assertEquals("1000.0", FloatValues.toFloatingPoint("1e3"));
	}
}
