/*
 * Runs NLSTool and OperationStatusTool on text description files, compiles the Java they generate
 * with the system compiler and loads the result through a URLClassLoader whose parent is the
 * test's loader, so generated code runs against the library under test. The setup runs once before
 * all tests and fills the static directory, source path and loader the tests read. The call helper
 * reaches generated static methods by reflection, matching name and parameter count.
 */
package lorlara.tresos.sdk.api.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.lib2.util.IOperationStatusFactory;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.ResourceHandler;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Generates classes with NLSTool and OperationStatusTool, compiles them and runs them on the library. */
class GeneratedClassesTest {

	/**
	 * Static so one temporary directory serves the static setup and every test.
	 */
	@TempDir
	static Path s_dir;
	static Path s_src;
	static ClassLoader s_loader;

	@BeforeAll
	static void generateAndCompile() throws Exception {
		Path res = Files.createDirectories(s_dir.resolve("res"));
		// The nls description declares a target class, a bundle and two texts, HELLO with one
		// String parameter, in English and German; the German texts hold non-ASCII letters.
		Files.writeString(res.resolve("texts.nls"), "MODE: MODE_ALL\nTARGET-CLASS: gen.Texts\nBUNDLE-NAME : nls=gen.res.texts\n"
				+ "ID : HELLO\nPARAM : String name=who\nL-en : Hello {0}\nL-de : Grüß dich {0}\n"
				+ "ID : BYE\nL-en : Bye\nL-de : Tschüss\n", StandardCharsets.UTF_8);
		// Both status files use the bundle name "status" but prefixes 1000 and 2000, so code 1
		// shows up as 1001 or 2001; the additional code block becomes the static method extra.
		Files.writeString(res.resolve("a.status"), "PREFIX : 1000\nTARGET-CLASS : gen.AStatus\nBUNDLE-NAME : status=gen.res.status\n"
				+ "IMPORT : java.io.File\n"
				+ "ID : MISSING\nCODE : 1\nSEV : ERROR\nPARAM : File file=the file\nL-en : the file {0} is missing\nD-en : not there\n"
				+ "ID : SLOW\nCODE : 2\nSEV : USER_WARNING\nPARAM : int seconds=time\nL-en : took {0} seconds\n"
				+ "ADDITIONAL CODE:\npublic static String extra() {\n    return \"extra\";\n}\n");
		Files.writeString(res.resolve("b.status"), "PREFIX : 2000\nTARGET-CLASS : gen.BStatus\nBUNDLE-NAME : status=gen.res.status\n"
				+ "ID : DONE\nCODE : 1\nSEV : INFO\nL-en : done\n");
		// the plug-in folder does not exist yet: the tools create the folders they write into
		s_src = s_dir.resolve("plugin/src");
		// NLSTool gets the plug-in folder, the source folder name inside it and a file pattern;
		// OperationStatusTool gets the source folder, the folder for description XML and a
		// pattern.
		NLSTool.main(new String[] { s_dir.resolve("plugin").toString(), "src", res + "/*.nls" });
		OperationStatusTool.main(new String[] { s_src.toString(), s_dir.resolve("desc").toString(), res + "/*.status" });

		Path classes = Files.createDirectories(s_dir.resolve("classes"));
		List<String> args = new ArrayList<String>(List.of("-nowarn", "-cp", System.getProperty("java.class.path"), "-d", classes.toString()));
		try (Stream<Path> files = Files.walk(s_src)) {
			files.filter(p -> p.toString().endsWith(".java")).forEach(p -> args.add(p.toString()));
		}
		// Five option arguments come first, so exactly three generated Java files must follow.
		assertEquals(3, args.size() - 5);
		// Zero means success; the null streams leave diagnostics on the standard streams.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
		// The source folder is on the path too, so the generated .properties bundles are found as
		// resources.
		s_loader = new URLClassLoader(new URL[] { classes.toUri().toURL(), s_src.toUri().toURL() }, GeneratedClassesTest.class.getClassLoader());
	}

	/**
	 * Invokes the first public method with that name and parameter count as static; overloads with
	 * equal counts are not told apart.
	 */
	private static Object call(String cls, String method, Object... args) throws Exception {
		for (Method m : s_loader.loadClass(cls).getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	@Test
	void nlsClassReturnsLocalizedAndDefaultTexts() throws Exception {
		Properties de = new Properties();
		File deFile = s_src.resolve("gen/res/texts_de.properties").toFile();
		try (FileInputStream in = new FileInputStream(deFile)) {
			de.load(in);
		}
		assertEquals("Grüß dich {0}", de.getProperty("NLS.HELLO"));
		assertTrue(Files.readString(deFile.toPath()).contains("Gr\\u00fc\\u00df"));

		// The locale is global, so the previous one is restored in finally.
		Locale before = ResourceHandler.getLocale();
		ResourceHandler.setLocale(Locale.GERMAN);
		try {
			assertEquals("Grüß dich Ana", call("gen.Texts", "HELLO", "Ana"));
			assertEquals("Tschüss", call("gen.Texts", "BYE"));
			// NONLS_HELLO gives the English text even with German set.
			assertEquals("Hello Ana", call("gen.Texts", "NONLS_HELLO", "Ana"));
		} finally {
			ResourceHandler.setLocale(before);
		}
	}

	@Test
	void statusClassesCarryCodesSeveritiesAndMessages() throws Exception {
		OperationStatus missing = (OperationStatus) call("gen.AStatus", "MISSING", new File("a.txt"));
		// The message shows the full code, prefix plus code, and prints the File parameter as its
		// path.
		assertEquals("(1001) the file a.txt is missing", missing.getMessage(false));
		assertEquals(OperationStatus.SEVERITY_ERROR, missing.getSeverity());
		OperationStatus slow = (OperationStatus) call("gen.AStatus", "SLOW", 3);
		// USER_WARNING yields a status marked as user status with plain WARNING severity.
		assertTrue(slow.isUserStatus());
		assertEquals(OperationStatus.SEVERITY_WARNING, slow.getSeverity());
		assertEquals("extra", call("gen.AStatus", "extra"));

		// The factory is a nested class of the generated status class; newStatus takes the full
		// code as text and gets its severity from that code.
		Class<?> factoryClass = s_loader.loadClass("gen.AStatus$AStatusFactory");
		IOperationStatusFactory<?> factory = (IOperationStatusFactory<?>) factoryClass.getConstructor().newInstance();
		OperationStatus made = factory.newStatus("1002", new Object[] { 7 });
		assertEquals(OperationStatus.SEVERITY_WARNING, made.getSeverity());
		assertEquals("(1002) took 7 seconds", made.getMessage(false));
		// The description file for the D-en texts lists each entry with id, full code, severity
		// and description.
		assertTrue(Files.readString(s_dir.resolve("desc/status_D-en.xml")).contains("id=\"MISSING\" code=\"1001\" severity=\"ERROR\" desc=\"not there\""));
	}

	@Test
	void twoStatusClassesShareTheBundleName() throws Exception {
		// Both classes use the bundle name "status", yet each finds its own text under its own
		// code.
		OperationStatus done = (OperationStatus) call("gen.BStatus", "DONE");
		OperationStatus missing = (OperationStatus) call("gen.AStatus", "MISSING", new File("b"));
		assertEquals("(2001) done", done.getMessage(false));
		assertEquals("(1001) the file b is missing", missing.getMessage(false));
	}
}
