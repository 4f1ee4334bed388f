/*
 * Each test covers one small helper on its own. Property changes go through Closeables in
 * try-with-resources, so every test leaves System properties as it found them, and the bundle name
 * registered for the lookup test is unregistered at its end. The byte order mark cases run through
 * the decode helper, which reports both the detected encoding and the text read with it.
 */
package lorlara.tresos.lib2.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.MissingResourceException;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** SystemProperties, TwinMap, CallStack, UnicodeInputStream and ResourceHandler lookups. */
class SmallUtilitiesTest {

	@Test
	void systemPropertiesRestoreAndCache() throws Exception {
		// "old" is the value close must restore; for a property that was unset, close removes it
		// again, as isSet shows below.
		System.setProperty("lorlara.test.prop", "old");
		try (Closeable c = SystemProperties.setString("lorlara.test.prop", "new")) {
			assertEquals("new", SystemProperties.getString("lorlara.test.prop"));
		}
		assertEquals("old", SystemProperties.getString("lorlara.test.prop"));
		try (Closeable c = SystemProperties.setBoolean("lorlara.test.unset", true)) {
			assertTrue(SystemProperties.getBoolean("lorlara.test.unset"));
		}
		assertFalse(SystemProperties.isSet("lorlara.test.unset"));

		// An unset msg property reads as the given default true.
		assertTrue(SystemProperties.getBoolean("msg9999", true));
		System.setProperty("msg9999", "false");
		// msg properties are cached: only a change through SystemProperties is seen
		assertTrue(SystemProperties.getBoolean("msg9999", true));
		// Removes the property set directly above, so no msg9999 is left behind.
		SystemProperties.clearProperty("msg9999");
		try (Closeable c = SystemProperties.setString("msg9999", "false")) {
			// A change made through setString is seen at once, and once it is closed the default
			// comes back.
			assertFalse(SystemProperties.getBoolean("msg9999", true));
		}
		assertTrue(SystemProperties.getBoolean("msg9999", true));
	}

	@Test
	void twinMapAndCallStack() {
		TwinMap<String, Integer, String> map = new TwinMap<String, Integer, String>();
		map.put("a", 1, "a1");
		map.put("a", 2, "a2");
		map.put("b", 1, "b1");
		// Values are found by both keys; getSecondaryKeys lists the second keys under one first
		// key and gives an empty set for an unknown one.
		assertEquals("a2", map.get("a", 2));
		assertEquals(Set.of(1, 2), map.getSecondaryKeys("a"));
		assertTrue(map.getSecondaryKeys("c").isEmpty());
		// The two-argument remove keeps "b" as a first key with no entries, while the form with
		// true drops "a" once its last entry is gone, leaving one first key.
		map.remove("b", 1);
		assertTrue(map.containsKey("b"));
		map.remove("a", 1, true);
		map.remove("a", 2, true);
		assertFalse(map.containsKey("a"));
		assertEquals(1, map.getPrimaryKeys().size());

		// The name returned is that of the calling test method.
		assertEquals("twinMapAndCallStack", CallStack.getCurrentMethodName());
	}

	@Test
	void timestampFormats() throws Exception {
		SimpleDateFormat format = ITimeConstants.TIMESTAMP_YYYYMMDDHHMMSS.get();
		Date afternoon = new GregorianCalendar(2020, 0, 2, 15, 4, 5).getTime();
		// The text starts with date, "T" and time, then a space and more; parsing it gives the
		// same Date back to the second.
		assertTrue(format.format(afternoon).startsWith("2020-01-02T15:04:05 "));
		assertEquals(afternoon, format.parse(format.format(afternoon)));
	}

	/**
	 * Takes ints so bytes above 127 can be written plainly; the result is the detected encoding, a
	 * colon and the remaining bytes decoded with it.
	 */
	private static String decode(int... bytes) throws Exception {
		byte[] data = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			data[i] = (byte) bytes[i];
		}
		UnicodeInputStream in = new UnicodeInputStream(new ByteArrayInputStream(data));
		// ISO-8859-1 is the fallback when no mark is found; the decoded text holds no mark
		// character, so readAllBytes returns only the data after the mark.
		String encoding = in.getEncoding("ISO-8859-1");
		return encoding + ":" + new String(in.readAllBytes(), encoding);
	}

	@Test
	void byteOrderMarks() throws Exception {
		assertEquals("UTF-8:\u00e4", decode(0xEF, 0xBB, 0xBF, 0xC3, 0xA4));
		assertEquals("UTF-16LE:ab", decode(0xFF, 0xFE, 'a', 0, 'b', 0));
		assertEquals("UTF-16BE:a", decode(0xFE, 0xFF, 0, 'a'));
		// FF FE followed by two zero bytes is taken as UTF-32LE rather than UTF-16LE.
		assertEquals("UTF-32LE:a", decode(0xFF, 0xFE, 0, 0, 'a', 0, 0, 0));
		assertEquals("UTF-32BE:a", decode(0, 0, 0xFE, 0xFF, 0, 0, 0, 'a'));
		assertEquals("ISO-8859-1:ab", decode('a', 'b'));
	}

	@Test
	void resourceHandlerLookupErrors() {
		ClassLoader loader = getClass().getClassLoader();
		ResourceHandler.registerResourceBundle("smalltest", "lorlara.tresos.lib2.util.teststatus", loader);
		// "smalltest" points at the same teststatus bundle, and "x" fills the placeholder of
		// Status.2.
		assertEquals("child x", ResourceHandler.getLocalizedString("Status.2", new String[] { "x" }, "smalltest", loader));
		Exception e = assertThrows(IllegalArgumentException.class, () -> ResourceHandler.getNonLocalizedString("Status.2", null, "nobundle", loader));
		assertEquals("unknown resource-bundle: nobundle", e.getMessage());
		// For an unknown key the non-localized lookup throws MissingResourceException, while the
		// localized one throws IllegalArgumentException naming key and bundle.
		assertThrows(MissingResourceException.class, () -> ResourceHandler.getNonLocalizedString("none", null, "smalltest", loader));
		e = assertThrows(IllegalArgumentException.class, () -> ResourceHandler.getLocalizedString("none", null, "smalltest", loader));
		assertEquals("Unknown key none for resource-bundle \"smalltest\"", e.getMessage());
		// After unregistering, the localized bundle lookup returns null.
		ResourceHandler.unregisterResourceBundle("smalltest", loader);
		assertNull(ResourceHandler.getLocalizedResourceBundle("smalltest", loader));
	}
}
