/*
 * Exercises the NLS and status generators and the directory scanner on input files written into a
 * fresh temporary folder. Each test writes .nls or .status text with write, then either runs
 * NLSTool, OperationStatusTool or ClassGeneratorTool and reads the generated Java and properties
 * files, or calls a loadFile method and checks the result or the exception message. The status
 * tests share one header whose PREFIX of 100 is added to every CODE. m_fileNr gives every failing
 * input of a test its own file name.
 */
package lorlara.tresos.sdk.api.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.core.classgeneration.AbstractConfigEntry;
import lorlara.tresos.core.classgeneration.StatusConfigFile;
import lorlara.tresos.core.classgeneration.StatusEntry;
import lorlara.tresos.lib2.util.DirectoryScanner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The input handling of NLSTool, OperationStatusTool, ClassGeneratorTool and DirectoryScanner. */
class GeneratorInputTest {

	/**
	 * JUnit injects a new temporary folder for each test and deletes it afterwards, so tests
	 * cannot see each other's files.
	 */
	@TempDir
	Path m_dir;

	/**
	 * Missing parent folders are created first, so names such as "p/res/t.nls" work; the File is
	 * returned so callers can hand it straight to loadFile.
	 */
	private File write(String name, String content) throws Exception {
		Path file = m_dir.resolve(name);
		Files.createDirectories(file.getParent());
		return Files.writeString(file, content).toFile();
	}

	/**
	 * PREFIX 100 is added to every status code: CODE 40 becomes key Status.140, and two entries
	 * with CODE 1 clash as code 101. BUNDLE-NAME needs the name=value form.
	 */
	private static final String STATUS_HEAD = "PREFIX : 100\nTARGET-CLASS : gen.S\nBUNDLE-NAME : status=gen.status\n";

	@Test
	void longStatusFileWithContinuedTexts() throws Exception {
		StringBuilder sb = new StringBuilder(STATUS_HEAD);
		// Entries are appended until the text passes 8400 characters, so the reader must handle a
		// long file; each L-en text ends in an escaped \n and continues on an indented line,
		// followed by a D-en line.
		for (int i = 1; sb.length() < 8400; i++) {
			sb.append("ID : E" + i + "\nCODE : " + i + "\nSEV : ERROR\nL-en : first line of status " + i + "\\n\n")
					.append("  second line of the text of status " + i + "\\n\n")
					.append("D-en : the description of status " + i + " that is read ahead and pushed back again\n");
		}
		write("big.status", sb.toString());
		OperationStatusTool.doRun(new String[] { m_dir + "/src", m_dir + "/desc", m_dir + "/big.status" }, 0);
		assertTrue(Files.readString(m_dir.resolve("src/gen/S.java")).contains("CODE_E40 ="));
		// The continuation line is joined after the escaped \n and keeps its two leading spaces;
		// status 40 appears as key 140 because of the prefix.
		assertTrue(Files.readString(m_dir.resolve("src/gen/status.properties"))
				.contains("Status.140:first line of status 40\\n  second line of the text of status 40\\n\n"));
	}

	@Test
	void directoryScannerReturnsExistingFilesOnce() throws Exception {
		// x.txt must not match *.nls, and tp.nls next to top.nls checks that ? needs exactly one
		// character.
		for (String name : new String[] { "res/a/m.nls", "res/b/n.nls", "res/tp.nls", "res/top.nls", "res/a/x.txt" }) {
			write(name, "");
		}
		// The expected result includes a/m.nls and b/n.nls, so a pattern on the last path part
		// also finds files in subfolders of res.
		DirectoryScanner scanner = new DirectoryScanner(m_dir + "/res/*.nls");
		List<File> first = scanner.scan();
		assertEquals(Set.of("a/m.nls", "b/n.nls", "tp.nls", "top.nls"), relative(first));
		first.forEach(f -> assertTrue(f.isFile(), f.toString()));
		// Scanning again with the same scanner must give an equal list, not one with the earlier
		// hits added twice.
		assertEquals(first, scanner.scan());
		// A * in a folder part matches one folder level, here a but not b, whose file is named
		// n.nls.
		assertEquals(Set.of("a/m.nls"), relative(new DirectoryScanner(m_dir + "/res/*/m.nls").scan()));
		assertEquals(Set.of("top.nls"), relative(new DirectoryScanner(m_dir + "/res/t?p.nls").scan()));
		// without a folder part the working directory (the project root under Maven) is scanned
		assertEquals(List.of(new File("./pom.xml")), new DirectoryScanner("pom.x?l").scan());
	}

	/**
	 * Paths are made relative to res and put into a sorted set, so the checks do not depend on the
	 * scan order.
	 */
	private Set<String> relative(List<File> files) {
		Set<String> ret = new TreeSet<String>();
		files.forEach(f -> ret.add(m_dir.resolve("res").relativize(f.toPath()).toString()));
		return ret;
	}

	@Test
	void classGeneratorToolRunsBothGroupsAndRejectsWrongCalls() throws Exception {
		write("p/res/t.nls", "TARGET-CLASS: gen.T\nBUNDLE-NAME : nls=gen.t\nID : A\nL-en : a\n");
		write("p/res/s.status", STATUS_HEAD + "ID : A\nCODE : 1\nSEV : INFO\nL-en : a\n");
		String root = m_dir + "/p";
		// Arguments are the project root, the source folder relative to it, the description
		// folder, then groups of a marker (-nls or -os) followed by its files; both classes land
		// under root/src.
		ClassGeneratorTool.doRun(new String[] { root, "src", m_dir + "/desc", "-nls", root + "/res/t.nls", "-os", root + "/res/s.status" }, 0);
		assertTrue(new File(root, "src/gen/T.java").isFile());
		assertTrue(new File(root, "src/gen/S.java").isFile());

		// Three arguments with no marker group produce the usage message.
		Exception usage = assertThrows(Exception.class, () -> ClassGeneratorTool.doRun(new String[] { root, "src", "desc" }, 0));
		assertTrue(usage.getMessage().startsWith("usage: ClassGeneratorTool"));
		Exception marker = assertThrows(Exception.class, () -> ClassGeneratorTool.doRun(new String[] { root, "src", "desc", "-xx", "f" }, 0));
		assertEquals("Unknown command marker: -xx", marker.getMessage());
	}

	@Test
	void savedStatusFileLoadsWithTheSameContent() throws Exception {
		// The entries cover parameters, two languages and descriptions; TWO is removed before
		// saving, so THREE has to move to index 1.
		File file = write("in.status", STATUS_HEAD
				+ "ID : ONE\nCODE : 1\nSEV : ERROR\nPARAM : String a=the a\nL-en : one {0}\nL-de : eins {0}\nD-en : first\n"
				+ "ID : TWO\nCODE : 2\nSEV : INFO\nL-en : two\n"
				+ "ID : THREE\nCODE : 3\nSEV : USER_WARNING\nPARAM : int n=count\nL-en : three {0}\nD-en : third\n");
		StatusConfigFile config = OperationStatusTool.loadFile(file);
		config.removeEntry("TWO");
		File saved = new File(m_dir.toFile(), "saved/out.status");
		// The saved folder does not exist yet, so save has to create it.
		config.save(saved);

		StatusConfigFile loaded = OperationStatusTool.loadFile(saved);
		assertEquals("100", loaded.m_prefix);
		assertEquals("gen.S", loaded.m_targetClass);
		assertEquals("status", loaded.m_bundleName);
		assertEquals("gen.status", loaded.m_bundleValue);
		// The import list holds java.util.Date even though the input names no import.
		assertEquals(List.of("java.util.Date"), loaded.m_imports);
		assertEquals(2, loaded.m_entries.size());
		for (int i = 0; i < 2; i++) {
			StatusEntry before = (StatusEntry) config.m_entries.get(i);
			StatusEntry after = (StatusEntry) loaded.m_entries.get(i);
			assertEquals(before.m_id, after.m_id);
			assertEquals(before.getCode(), after.getCode());
			assertEquals(before.m_severity, after.m_severity);
			assertEquals(before.m_params, after.m_params);
			assertEquals(before.m_lang, after.m_lang);
			assertEquals(before.m_desc, after.m_desc);
		}
		assertEquals("THREE", loaded.m_entries.get(1).m_id);
	}

	@Test
	void propertiesModeWritesPluginBundlesAtTheRoot() throws Exception {
		// In MODE_PROPERTIES the file has no TARGET-CLASS or BUNDLE-NAME; the English text
		// continues on an indented line.
		write("p/texts.nls", "MODE: MODE_PROPERTIES\nID : TITLE\nL-en : a long \\n\n  title\nL-de : ein Titel\n");
		NLSTool.doRun(new String[] { m_dir + "/p", "src", m_dir + "/p/texts.nls" }, 0);
		// English goes to plugin.properties and German to plugin_de.properties at the project
		// root, and the src folder is never created.
		assertTrue(Files.readString(m_dir.resolve("p/plugin.properties")).contains("NLS.TITLE:a long \\n  title\n"));
		assertTrue(Files.readString(m_dir.resolve("p/plugin_de.properties")).contains("NLS.TITLE:ein Titel\n"));
		assertFalse(Files.exists(m_dir.resolve("p/src")));

		File withParam = write("p/param.nls", "MODE: MODE_PROPERTIES\nID : X\nPARAM : a\nL-en : x {0}\n");
		// PARAM tags are refused in properties mode.
		Exception e = assertThrows(Exception.class, () -> NLSTool.loadFile(withParam, 0));
		assertTrue(e.getMessage().contains("contains PARAM tags"), e.getMessage());
	}

	@Test
	void invalidFilesFailWithTheirMessage() throws Exception {
		String nlsHead = "TARGET-CLASS: gen.T\nBUNDLE-NAME : nls=gen.t\n";
		assertNlsFails(nlsHead + "ID : A\nL-de : nur deutsch\n", "No L-en found");
		assertNlsFails(nlsHead + "ID : A\nL-en : a\nID : A\nL-en : b\n", "Duplicate id A");
		assertNlsFails(nlsHead + "ID : A\nPARAM : String x=unused\nL-en : a\n", "Unused parameter 'String x=unused'");
		assertNlsFails(nlsHead + "ID : A\nL-en : a {0}\n", "Invalid placeholder '{0}'");
		assertNlsFails("TARGET-CLASS: gen.T\nBUNDLE-NAME : gen.t\nID : A\nL-en : a\n", "wrong syntax for bundlename");
		// Both entries use CODE 1, reported with the prefix added as 101; the next case lacks both
		// PREFIX and the '=' in BUNDLE-NAME.
		assertStatusFails(STATUS_HEAD + "ID : A\nCODE : 1\nSEV : INFO\nL-en : a\nID : B\nCODE : 1\nSEV : INFO\nL-en : b\n", "Duplicate code 101");
		assertStatusFails("TARGET-CLASS : gen.S\nBUNDLE-NAME : status\n", "wrong syntax for bundlename");
	}

	/**
	 * JUnit makes a new test instance per test method, so the counter starts at 0 in every test.
	 */
	private int m_fileNr = 0;

	/**
	 * The message only has to contain the expected text; it is also passed as the failure text so
	 * a mismatch shows what was thrown.
	 */
	private void assertNlsFails(String content, String message) throws Exception {
		File file = write("bad" + (m_fileNr++) + ".nls", content);
		Exception e = assertThrows(Exception.class, () -> NLSTool.loadFile(file, 0));
		assertTrue(e.getMessage().contains(message), e.getMessage());
	}

	private void assertStatusFails(String content, String message) throws Exception {
		File file = write("bad" + (m_fileNr++) + ".status", content);
		Exception e = assertThrows(Exception.class, () -> OperationStatusTool.loadFile(file));
		assertTrue(e.getMessage().contains(message), e.getMessage());
	}
}
