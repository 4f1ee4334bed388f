/*
 * Runs Java2Docbook on a one-class source tree to produce a DocBook listing next to an existing
 * listing file, checks which declarations and comments it keeps, and checks that a rerun leaves no
 * .generated file once the listing matches.
 */
package lorlara.tresos.sdk.api.tools;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.lib2.util.CommandLineOptions;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Java2DocbookTest {

	@TempDir
	Path m_dir;

	@Test
	void generatesComparesAndRemovesEqualListings() throws Exception {
		Files.createDirectories(m_dir.resolve("src/demo"));
		// The class has a @req on the class, a method with a long parameter list, a constant split
		// over two lines, and a method with no @req whose body holds a comment with @req.
		Files.writeString(m_dir.resolve("src/demo/Calc.java"), "package demo;\n\n/**\n * A calculator.\n *\n * @req adds numbers\n */\n"
				+ "public class Calc {\n\n  /**\n   * Adds.\n   * @req the total\n   */\n"
				+ "  public int addThreeNumbersTogether(int firstNumber, int secondNumber, int thirdNumber) {\n    return 0;\n  }\n\n"
				+ "  /** @req the limit */\n  public static final int LIMIT =\n      10;\n\n"
				+ "  /** not listed */\n  public int hidden() {\n    /**\n     * @req inner\n     */\n    return 1;\n  }\n}\n");
		// The listing file is named after the package-qualified class plus .listing.xml; its
		// placeholder content differs from the output, so the first run writes a .generated file.
		Path docBook = Files.writeString(m_dir.resolve("demo.Calc.listing.xml"), "<programlisting/>\n");
		Path generated = m_dir.resolve("demo.Calc.listing.xml.generated");
		String[] args = { "-f", docBook.toString(), m_dir.resolve("src").toString() };

		new Java2Docbook(new CommandLineOptions(args, null, null, new String[] { "f", "d" }, 1, -1, 0, true)).generate();
		String listing = Files.readString(generated);
		// @req becomes @reqdef, method bodies shrink to " ;", and the long parameter list is moved
		// onto its own indented line.
		assertTrue(listing.contains(" * @reqdef adds numbers\n */\npublic class Calc {\n"), listing);
		assertTrue(listing.contains("   * @reqdef the total\n   */\n  public int addThreeNumbersTogether(\n"
				+ "    int firstNumber, int secondNumber, int thirdNumber\n  ) ;\n"), listing);
		assertTrue(listing.contains("  /** @reqdef the limit */\n  public static final int LIMIT =\n      10;\n"), listing);
		assertFalse(listing.contains("hidden") || listing.contains("inner") || listing.contains("return"), listing);

		// Once the listing equals the output, the second run finds no difference and deletes the
		// .generated file.
		Files.copy(generated, docBook, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		new Java2Docbook(new CommandLineOptions(args, null, null, new String[] { "f", "d" }, 1, -1, 0, true)).generate();
		assertFalse(Files.exists(generated));
	}
}
