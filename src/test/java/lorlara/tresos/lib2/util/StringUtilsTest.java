/*
 * Checks StringUtils on splitting fields, handling paths, escaping, newlines, wrapping long text
 * into rows and a sort that mixes letters and numbers, each against literal expected values.
 */
package lorlara.tresos.lib2.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class StringUtilsTest {

	@Test
	void fieldsAndPaths() {
		// Entries count from 1 and are trimmed; asking past the last gives null, and a trailing
		// empty field is not counted.
		assertEquals("b", StringUtils.getEntry("a, b ,c", 2, ","));
		assertNull(StringUtils.getEntry("a,b", 3, ","));
		assertEquals(2, StringUtils.getNumberOfEntries("a,b,", ","));
		assertEquals("c", StringUtils.getLastPathEntry(" /a/b/c// ", "/"));
		// "." is dropped and ".." removes the segment before it; an ".." with nothing left to
		// remove stays, so "a/../../b" becomes "../b".
		assertEquals("/a/c/", StringUtils.normalizePath("/a/./b/../c/"));
		assertEquals("../b", StringUtils.normalizePath("a/../../b"));
		assertEquals("a, 1, null", StringUtils.join(java.util.Arrays.asList("a", 1, null), ", "));
	}

	@Test
	void escapingAndNewlines() {
		assertEquals("a\\n\\t\\\"b\\'\\\\", StringUtils.escapeJava("a\n\t\"b'\\"));
		assertEquals("a\nb\nc\n", StringUtils.transformNewlines("a\r\nb\rc\n", true));
		assertEquals("a<br>b<br>c", StringUtils.replaceNewlines("a\r\nb\nc", "<br>"));
	}

	@Test
	void multipleRows() {
		String word = "0123456789 ";
		String text = word.repeat(12);
		String formatted = StringUtils.formatMultipleRows(text);
		// The 132-character text of eleven-character words breaks at 66, just after the sixth
		// word's blank; a text with no blank breaks at 60.
		assertEquals(text.substring(0, 66) + "\n" + text.substring(66), formatted);
		assertNull(StringUtils.formatMultipleRows("short", true));
		String noBlank = "x".repeat(130);
		assertEquals(noBlank.substring(0, 60) + "\n" + noBlank.substring(60),
				StringUtils.formatMultipleRows(noBlank));
	}

	@Test
	void alphaNumericalSort() {
		List<String> names = new ArrayList<String>(List.of("item10", "Item2", "item2b", "item1", "a"));
		names.sort(StringUtils.AlphaNumericalSort.INSTANCE);
		// Case is ignored and digit runs compare by value, so item2 comes before item10 and item2b
		// after Item2.
		assertEquals(List.of("a", "item1", "Item2", "item2b", "item10"), names);
	}
}
