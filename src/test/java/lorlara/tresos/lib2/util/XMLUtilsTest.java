/*
 * Checks XMLUtils in three areas: the quoting variants, the text of tags, lines and comments built
 * from indent, prefix, name and attributes, and the scan of a file's first regular tag for
 * namespace declarations and schema location. Test files go into a JUnit temporary directory, some
 * preceded by a UTF-8 byte order mark.
 */
package lorlara.tresos.lib2.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XMLUtilsTest {

	@TempDir
	Path m_dir;

	@Test
	void quoting() {
		// quote keeps known entities such as "&uuml;" and "&lt;" but escapes the "&" of an unknown
		// one like "&x;", and writes other non-ASCII letters as decimal references.
		assertEquals("a&amp;b&lt;&#228;&gt;&quot;&apos;&uuml;&#223;", XMLUtils.quote("a&b<ä>\"'&uuml;ß"));
		assertEquals("&amp;x; &lt; &amp;", XMLUtils.quote("&x; &lt; &"));
		// quoteAll escapes every "&", including that of an existing "&amp;", writes ä as a hex
		// reference and leaves the double quote alone.
		assertEquals("&lt;a&gt; &amp;&amp; &amp; &#x00e4;\"", XMLUtils.quoteAll("<a> && &amp; ä\""));
		// Tab and newline become references, with "\r\n" reduced to a single newline.
		assertEquals("a&#9;b&#10;c&#10;d&amp;", XMLUtils.quoteAttributeValue("a\tb\r\nc\nd&"));
		// Each non-ASCII character becomes a question mark.
		assertEquals("?b?", XMLUtils.toASCII("äbö"));
	}

	@Test
	void tagsAndLines() {
		Map<String, String> attribs = new TreeMap<String, String>();
		attribs.put("b", "2<");
		attribs.put("a", "1");
		attribs.put("n", null);
		// The null-valued attribute is left out, and the second attribute starts a new line
		// aligned under the first: indent 2 plus the six characters of "<ns:t " gives eight
		// spaces.
		assertEquals("  <ns:t a=\"1\"\n        b=\"2&lt;\">\n", XMLUtils.getXMLOpenTag(2, "ns", "t", attribs, true));
		assertEquals("  </ns:t>\n", XMLUtils.getXMLCloseTag(2, "ns", "t", true));
		// The trailing "\r\n" of the value becomes "\n" before the close tag, and a null value
		// gives an empty-element tag.
		assertEquals("<t>x&amp;y\n</t>\n", XMLUtils.getXMLLine(0, "t", "x&y\r\n", true));
		assertEquals("<t/>\n", XMLUtils.getXMLLine(0, "t", null, true));
		assertEquals("  <t a=\"1\"\n     b=\"2&lt;\">v</t>\n", XMLUtils.getXMLLine(2, null, "t", "v", attribs, true));
		// The CONDITION-FORMULA value is written unescaped, unlike the "2<" attribute or the "x&y"
		// text above.
		assertEquals("<CONDITION-FORMULA><a/></CONDITION-FORMULA>\n", XMLUtils.getXMLLine(0, null, "CONDITION-FORMULA", "<a/>", null, true));
		// The comment text is escaped and indented by one space.
		assertEquals(" <!--a &lt; b-->\n", XMLUtils.getXMLComment(1, "a < b", true));
	}

	private File xml(String name, byte[] bom, String content) throws Exception {
		byte[] text = content.getBytes(StandardCharsets.UTF_8);
		byte[] all = new byte[bom.length + text.length];
		System.arraycopy(bom, 0, all, 0, bom.length);
		System.arraycopy(text, 0, all, bom.length, text.length);
		return Files.write(m_dir.resolve(name), all).toFile();
	}

	@Test
	void firstTagNamespaceAndSchemaLocation() throws Exception {
		// The comment text contains "--", and for this file getFirstRegularTag returns null, while
		// the same file with a plain comment yields the root tag.
		File last = xml("last.xml", new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF },
				"<?xml version=\"1.0\"?>\n<!-- a -- comment? no: - dash -->\n"
						+ "<!DOCTYPE root [\n  <!ELEMENT root ANY>\n  <!-- ]> inside -->\n]>\n"
						+ "<root xmlns=\"urn:a\" xmlns:p=\"urn:p\" xsi:schemaLocation=\"urn:a a.xsd\">\n<child/>\n</root>\n");
		assertNull(XMLUtils.getFirstRegularTag(last, 0));
		// The "]>" inside the DOCTYPE comment does not end the DOCTYPE, so the root tag is found,
		// returned without its angle brackets.
		File plain = xml("plain.xml", new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF },
				"<?xml version=\"1.0\"?>\n<!-- comment -->\n<!DOCTYPE root [\n  <!ELEMENT root ANY>\n  <!-- ]> inside -->\n]>\n"
						+ "<root xmlns=\"urn:a\" xmlns:p=\"urn:p\" xsi:schemaLocation=\"urn:a a.xsd\">\n<child/>\n</root>\n");
		assertEquals("root xmlns=\"urn:a\" xmlns:p=\"urn:p\" xsi:schemaLocation=\"urn:a a.xsd\"", XMLUtils.getFirstRegularTag(plain, 0));
		assertEquals("urn:a a.xsd", XMLUtils.getXsiSchemaLocation(plain, 0));
		assertEquals("urn:a", XMLUtils.getXmlNs(plain, ""));
		assertEquals("urn:p", XMLUtils.getXmlNs(plain, "p"));
		assertNull(XMLUtils.getFirstRegularTag(plain, 2));

		// Attribute order does not matter; with null the prefix's namespace is found, while ""
		// gives an empty string because no default namespace is declared.
		File middle = xml("middle.xml", new byte[0], "<p:root xsi:schemaLocation=\"urn:p p.xsd\" xmlns:p=\"urn:p\">\n</p:root>");
		assertEquals("urn:p p.xsd", XMLUtils.getXsiSchemaLocation(middle, 0));
		assertEquals("urn:p", XMLUtils.getXmlNs(middle, null));
		assertEquals("", XMLUtils.getXmlNs(middle, ""));

		File empty = xml("empty.xml", new byte[0], "<p:root xmlns:p=\"urn:p\" xsi:schemaLocation=\"urn:p p.xsd\"/>");
		assertEquals("urn:p p.xsd", XMLUtils.getXsiSchemaLocation(empty, 0));
		// getXmlNs also works on tag text directly, here a self-closing tag ending in "/".
		assertEquals("urn:p", XMLUtils.getXmlNs("p", "p:root xsi:schemaLocation=\"urn:p p.xsd\" xmlns:p=\"urn:p\"/"));
	}
}
