/*
 * Turns line-based resource files of prefixed lines (ID, PARAM, L-<lang>, TARGET-CLASS and others)
 * into Java classes and .properties files. doRun stores the plugin root and Java source dir in
 * static fields, expands each pattern with DirectoryScanner and parses every match with loadFile
 * into an NLSConfigFile. It writes a class for each file that names a target class, then passes
 * all parsed files together to createPropertyFiles. prepareFile reads the same static paths, so
 * createPropertyFiles depends on the paths set by the most recent doRun.
 */
package lorlara.tresos.sdk.api.tools;

import lorlara.tresos.core.classgeneration.AbstractConfigEntry;
import lorlara.tresos.core.classgeneration.NLSConfigFile;
import lorlara.tresos.core.classgeneration.NLSEntry;
import lorlara.tresos.lib2.util.DirectoryScanner;
import lorlara.tresos.lib2.util.Files;
import lorlara.tresos.lib2.util.SystemProperties;
import lorlara.tresos.lib2.util.TwinMap;
import lorlara.tresos.lib2.util.UnicodeInputStream;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;

/**
 * This call creates java-class and property-values from a resource-file
 */
public class NLSTool {

	/**
	 * Set by doRun and always ending in a separator once set; prepareFile resolves every output
	 * path against it.
	 */
	private static String ROOT_PATH = "";  // ROOT_PATH + filename = realFilename

	/**
	 * Relative dir under ROOT_PATH that receives generated classes and MODE_ALL property files.
	 */
	private static String JAVA_SOURCE = "";
	
	/**
	 * loadFile matches these with startsWith against the text before a line's first colon, testing
	 * them in its own fixed order.
	 */
	private static final String PREFIX_ID = "ID";
	private static final String PREFIX_PARAM = "PARAM";
	private static final String PREFIX_LANG = "L-";
	public static final String LANG_EN = "en";
	
	private static final String PREFIX_IGNORE = "#";
	private static final String PREFIX_PREFIX = "PREFIX";
	private static final String PREFIX_IMPORT = "IMPORT";
	private static final String PREFIX_IMPLEMENTS = "IMPLEMENTS";
	private static final String PREFIX_EXTENDS = "EXTENDS";
	private static final String PREFIX_DESCRIPTION = "DESCRIPTION";
	private static final String PREFIX_ADDITIONAL_CODE = "ADDITIONAL CODE";
	private static final String PREFIX_TARGET_CLASS = "TARGET-CLASS";
	private static final String PREFIX_MODE = "MODE";
	private static final String PREFIX_BUNDLE_NAME = "BUNDLE-NAME";

	/**
	 * startsWithPrefix uses this list to decide where a continued line or an ADDITIONAL CODE block
	 * ends.
	 */
	private static String[] s_prefixes = {PREFIX_IGNORE, PREFIX_ID, PREFIX_PARAM, PREFIX_LANG, PREFIX_PREFIX, PREFIX_IMPORT, PREFIX_IMPLEMENTS, PREFIX_EXTENDS, PREFIX_ADDITIONAL_CODE, PREFIX_TARGET_CLASS, PREFIX_BUNDLE_NAME, PREFIX_MODE };


	/**
	 * @param args
	 *            [rootPath] [javaSourceDir] [filename]
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		// Uses revision 0 and collects no generated filenames.
		doRun(args, 0);
	}

	
	public static void doRun(String[] args, int revision) throws Exception, IOException {
		doRun(args, revision, null);
	}
	
	/**
	 * Parses all resources before writing any property file, so entries from several resource
	 * files sharing one bundle land in the same property files; filenames, if given, receives
	 * paths relative to ROOT_PATH.
	 */
	public static void doRun(String[] args, int revision, List<String> filenames) throws Exception, IOException {

		// With fewer than three arguments, the exception message is the usage text.
		if (args == null || args.length < 3) {
			throw new Exception(usage());
		}
		
		Vector<NLSConfigFile> cFiles = new Vector<NLSConfigFile>();
		
		ROOT_PATH = args[0];
		JAVA_SOURCE = args[1];
		// Paths are later built by concatenation, so a missing trailing separator is added, e.g.
		// "C:/myplugin" becomes "C:/myplugin" plus the separator.
		if (!ROOT_PATH.endsWith("/") && !ROOT_PATH.endsWith("\\")) {
			ROOT_PATH = ROOT_PATH + File.separatorChar;
		}
		if (!JAVA_SOURCE.endsWith("/") && !JAVA_SOURCE.endsWith("\\")) {
			JAVA_SOURCE = JAVA_SOURCE + File.separatorChar;
		}

		for (int argNr = 2; argNr < args.length; argNr++) {
			DirectoryScanner scanner = new DirectoryScanner(args[argNr]);
			List<File> files = scanner.scan();
			for (File file : files) {
				NLSConfigFile cFile = loadFile(file, revision);
				cFiles.add(cFile);
				if (cFile.m_targetClass != null) {
					System.out.println("Creating " + cFile.m_targetClass);
					// Example: "lorlara.tresos.datamodel2.DataModel2NLS" with "javaSource/" gives
					// "javaSource/lorlara/tresos/datamodel2/DataModel2NLS.java"; quoteReplacement
					// keeps a backslash separator literal in the replacement string.
					String filename = JAVA_SOURCE + cFile.m_targetClass.replaceAll("[.]", Matcher.quoteReplacement(File.separator)) + ".java";
					cFile.createJavaSourceFile(ROOT_PATH + filename);
					if (filenames != null) {
						filenames.add(filename);
					}
				}
			}
		}

		// Runs once for all files after every class has been written.
		createPropertyFiles(cFiles.toArray(new NLSConfigFile[cFiles.size()]), filenames);
	}

	public static String usage() {
		String ret = "";
		String newline = SystemProperties.getString("line.separator");
		ret += "usage: " + NLSTool.class.getSimpleName() + " <Plugin-Root-Path> <Java-Source-Dir> <resource>..." + newline;
		ret += "    Plugin-Root-Path ... the (absolute) path to the plugin" + newline;
		ret += "    Java-Source-Dir ... the (relative) directory of the java-sources inside the plugin" + newline;
		ret += "                        this is, where the generated classes will be written to" + newline;
		ret += "    resource ... the (absolute) path to the resource or a pattern using asterisks (*)" + newline;
		ret += "                 you can declare multiple resources here" + newline;
		ret += "    example: " + NLSTool.class.getSimpleName() + " C:/myplugin/ javaSource/ C:/myproject/resources/nls-*" + newline;
		ret += "" + newline + newline;
		ret += "Here is an example of a resource-file for class generation:" + newline + newline;
		ret += "MODE: MODE_ALL" + newline;
		ret += "TARGET-CLASS: lorlara.tresos.datamodel2.DataModel2NLS" + newline;
		ret += "BUNDLE-NAME : nls=lorlara.resources.NLS" + newline;
		ret += "IMPORT : lorlara.tresos.datamodel2.data.node.INode" + newline;
		ret += "# IMPORT : lorlara.tresos.datamodel2.data.node.NodeType" + newline;
		ret += "# EXTENDS: MyAbstractNLS" + newline;
		ret += "# IMPLEMENTS  : IMarker, INode" + newline;
		ret += "# DESCRIPTION : this class ...." + newline;
		ret += "";
		ret += "ID : EXAMPLE_STATUS" + newline;
		ret += "PARAM : String value=description of parameter 0" + newline;
		ret += "PARAM : INode node=description of parameter 1" + newline;
		ret += "L-en : the english message with two parameters: {0} {1}" + newline;
		ret += "L-de : die deutsche Meldung mit zwei Parametern: {0} {1}" + newline;
		// The literal backslash-n at the end of this line is the continuation marker that loadFile
		// looks for.
		ret += "# ADDITIONAL CODE:\\n" + newline;
		ret += "# public String getMyValue() {" + newline;
		ret += "#   return \"example\";" + newline;
		ret += "# }" + newline;
		ret += newline + newline;

		ret += "Here is an example of a resource-file for just property file generation:" + newline;
		ret += "MODE: MODE_PROPERTIES" + newline;
		ret += "";
		ret += "ID : EXAMPLE_TEXT" + newline;
		ret += "L-en : the english message" + newline;
		ret += "L-de : die deutsche Meldung" + newline;

		return ret;
	}
	
	/**
	 * The result keeps the input order; the first file that fails to parse aborts the whole call.
	 */
	public static NLSConfigFile[] loadFiles(File[] files, int revision) throws Exception {
		NLSConfigFile[] cFiles = new NLSConfigFile[files.length];
		int cnt = 0;
		for (File file : files) {
			cFiles[cnt] = loadFile(file, revision); 
			cnt++;
		}
		return cFiles;
	}
	
	/**
	 * Keeps one open entry: each ID line stores the previous entry and opens a new one, and PARAM
	 * and L- lines attach to it, so they must follow an ID line.
	 */
	public static NLSConfigFile loadFile(File file, int revision) throws Exception {
		System.out.println("parsing file: " + file);
		NLSConfigFile cFile = new NLSConfigFile(file, NLSTool.class, revision);

		FileInputStream fis = new FileInputStream(file);
		UnicodeInputStream uin = new UnicodeInputStream(fis);
		// Reads with the encoding UnicodeInputStream reports, passing UTF-8 as the fallback.
		String enc = uin.getEncoding("UTF-8");
		InputStreamReader isr = new InputStreamReader(uin, enc);
		BufferedReader br = new BufferedReader(isr);
		try {
			int lineNr = 0;
			String line;
			NLSEntry entry = null;
			while ((line = br.readLine()) != null) {
				lineNr++;
				// a trailing "\n" continues the line with the following ones until a prefixed line appears
				if (line.trim().endsWith("\\n")) {
					// The mark lets a line that starts a new prefixed entry be pushed back, so the
					// outer loop reads it again.
					br.mark(4096);
					// Appended text is joined without a separator and the marker stays, e.g. "L-en
					// : a\n" plus "b" gives "L-en : a\nb"; that no longer ends in the marker, so
					// the loop stops.
					while (line.trim().endsWith("\\n")) {
						br.mark(4096);
						String append = br.readLine();
						if (append != null && !startsWithPrefix(append)) {
							line += append;
						} else {
							if (append != null) {
								// At end of file nothing was read ahead, so there is nothing to
								// push back.
								br.reset();
							}
							break;
						}
					}
				}
				// Skips blank lines, lines of at most one character and lines starting with "#".
				if (line.trim().length() > 1 && !line.startsWith(PREFIX_IGNORE)) {
					if (!line.contains(":")) {
						throw new Exception ("line " + lineNr + " of file " + file.getAbsolutePath() + " does not contain valid data: " + line);
					}
					// Only the first colon splits, so "L-en : a:b" gives prefix "L-en" and value
					// "a:b".
					String prefix = line.split(":")[0].trim();
					String value = line.substring(line.indexOf(':') + 1).trim();
					
					if (prefix.startsWith(PREFIX_ID)) {
						if (entry != null) {
							cFile.m_entries.add(entry);
						}
						entry = new NLSEntry(cFile);
						entry.m_id = value;
					} else if (prefix.startsWith(PREFIX_PARAM)) {
						entry.m_params.add(value);
					} else if (prefix.startsWith(PREFIX_LANG)) {
						// Receives the whole line, so NLSEntry itself extracts the language code
						// from the prefix.
						entry.addLanguageString(line);
					} else if (prefix.startsWith(PREFIX_IMPORT)) {	
						if (value.trim().length() > 0) {
							cFile.m_imports.add(value);	
						}
					} else if (prefix.startsWith(PREFIX_IMPLEMENTS)) {	
						if (value.trim().length() > 0) {
							cFile.m_implements.add(value);							
						}
					} else if (prefix.startsWith(PREFIX_EXTENDS)) {	
						if (value.trim().length() > 0) {
							cFile.m_extends = value;
						}
					} else if (prefix.startsWith(PREFIX_DESCRIPTION)) {	
						if (value.trim().length() > 0) {
							cFile.m_description = value;
						}
					} else if (prefix.startsWith(PREFIX_ADDITIONAL_CODE)) {
						// Consumes the rest of the file, adding each line after a newline and four
						// spaces; any later prefixed line throws, and the outer loop then ends at
						// end of file.
						cFile.m_additionalCode = value;
						while((line = br.readLine()) != null) {
							if (startsWithPrefix(line)) {
								throw new Exception("additional code must be the last element in status-file!");								
							}
							cFile.m_additionalCode += "\n    " + line;
						}
						cFile.m_additionalCode += "\n";
					} else if (prefix.startsWith(PREFIX_TARGET_CLASS)) {	
						// A second TARGET-CLASS line in the same file is rejected.
						if (cFile.m_targetClass != null) {
							throw new Exception ("line " + lineNr + " of file " + file.getAbsolutePath() + " does not contain valid data: " + line);
						}
						cFile.m_targetClass = value;
					} else if (prefix.startsWith(PREFIX_BUNDLE_NAME)) {
						if (cFile.m_bundleName != null) {
							throw new Exception ("line " + lineNr + " of file " + file.getAbsolutePath() + " does not contain valid data: " + line);
						}
						// Rejects a missing '=' and an empty name. Example:
						// "nls=lorlara.resources.NLS" gives name "nls" and value
						// "lorlara.resources.NLS".
						if (value.indexOf('=') <= 0) {
							throw new Exception ("wrong syntax for bundlename, must be: <regname>=<fullqualified classname>, but is: " + line);
						}
						cFile.m_bundleName = value.substring(0, value.indexOf('=')).trim();
						cFile.m_bundleValue = value.substring(value.indexOf('=') + 1).trim();
					} else if (prefix.startsWith(PREFIX_IGNORE)) {	
						// ignore comments
					} else if (prefix.startsWith(PREFIX_MODE)) {	
						// An unrecognised mode value falls back to MODE_ALL.
						if (value.trim().equals("MODE_ALL")) {
							cFile.m_mode = NLSConfigFile.MODE_ALL;
						} else if (value.trim().equals("MODE_PROPERTIES")) {
							cFile.m_mode = NLSConfigFile.MODE_PROPERTIES;
						} else {
							cFile.m_mode = NLSConfigFile.MODE_ALL;
						}
					} else {
						// Any prefix not handled above makes the file invalid.
						throw new Exception ("line " + lineNr + " of file " + file.getAbsolutePath() + " does not contain valid data: " + line);
					}
				}
			}
			// The last entry has no following ID line to store it.
			if (entry != null) {
				cFile.m_entries.add(entry);
			}
		} finally {
			// Closes the reader even when parsing throws.
			Files.close(uin, br);
		}
		cFile.checkValidity();
		
		return cFile;
	}

	/**
	 * Needs a colon anywhere in the line as well as a known prefix, so "# note: x" counts as
	 * prefixed while "# note" does not.
	 */
	private static boolean startsWithPrefix(String line) {
		if (line != null && line.contains(":")) {
			for (String prefix : s_prefixes) {
				if (line.startsWith(prefix)) {
					return true;
				}
			}
			return false;
		}
		return false;		
	}

	public static void createPropertyFiles(NLSConfigFile[] configFiles) throws IOException {
		createPropertyFiles(configFiles, null);
	}
	
	/**
	 * Works in two passes: first it opens one writer per (bundle path, language) pair and groups
	 * entries into sorted sets under the same keys, then it writes each set to its writer.
	 * Language "" stands for the default file without a language suffix.
	 */
	private static void createPropertyFiles(NLSConfigFile[] configFiles, List<String> filenames) throws IOException {
		TwinMap<String, String, Writer> output = new TwinMap<String, String, Writer>();
		TwinMap<String, String, TreeSet<AbstractConfigEntry>> entries = new TwinMap<String, String, TreeSet<AbstractConfigEntry>>();
		try {
			// prepare files:
			for (NLSConfigFile cFile : configFiles) {

				String bundleValue;
				String subDir;
				if (cFile.m_mode == NLSConfigFile.MODE_ALL) {
					// Files without a BUNDLE-NAME share the default bundle "plugin".
					bundleValue = cFile.m_bundleValue != null ? cFile.m_bundleValue : "plugin";
					// Example: "lorlara.resources.NLS" becomes "lorlara/resources/NLS" under the
					// Java source dir. MODE_PROPERTIES always writes plugin*.properties at the
					// root path.
					bundleValue = bundleValue.replace(".", File.separator);
					subDir = JAVA_SOURCE;
				} else {
					bundleValue = "plugin";
					subDir = "";
				}

				// The default-language file is always created, even for a file with no entries, and
				// only once for files sharing a bundle.
				String preparedFile;
				if (output.get(bundleValue, "") == null) {
					preparedFile = prepareFile(output, subDir, bundleValue, "");
					if (filenames != null) {
						filenames.add(preparedFile);
					}
				}
				
				// prepare entries:
				for (AbstractConfigEntry entry : cFile.m_entries) {
					// Copies the keys so adding "" leaves the entry's own map unchanged; an entry
					// with en and de goes to the default, _en and _de files.
					HashSet<String> languages = new HashSet<String>(entry.m_lang.keySet());
					languages.add("");
					for (String language : languages) {
						if (output.get(bundleValue, language) == null) {
							preparedFile = prepareFile(output, subDir, bundleValue, language);
							if (filenames != null) {
								filenames.add(preparedFile);
							}
						}
						TreeSet<AbstractConfigEntry> tmp = entries.get(bundleValue, language);
						if (tmp == null) {
							tmp = new TreeSet<AbstractConfigEntry>();
						}
						// The TreeSet keeps entries in AbstractConfigEntry order and drops entries
						// that compare equal.
						tmp.add(entry);
						entries.put(bundleValue, language, tmp);
					}
				}
			}

			// write entries to outputfiles
			for (String bundleValue : entries.getPrimaryKeys()) {
				for (String language : entries.getSecondaryKeys(bundleValue)) {
					Writer writer = output.get(bundleValue, language);

					for (AbstractConfigEntry entry : entries.get(bundleValue, language)) {
						// Each line has the form "NLS.<id>:<text>", taking the text for the
						// language of the file being written.
						writer.write("NLS." + entry.m_id + ":" + entry.getASCIILanguageString(language) + "\n");
					}
				}
			}

		} finally {
			// Closes every writer opened, including those opened before a failure; closing the
			// buffered writers also flushes their content.
			for (String bundleValue : output.getPrimaryKeys()) {
				for (String langName : output.getSecondaryKeys(bundleValue)) {
					Files.close(output.get(bundleValue, langName));
				}
			}
		}
	}
	
	private static String prepareFile(TwinMap<String, String, Writer> output, String subDir, String bundleValue, String language) throws IOException {
		// Example: subDir "javaSource/", bundle "lorlara/resources/NLS" and language "de" give
		// "javaSource/lorlara/resources/NLS_de.properties".
		String filepath = subDir + bundleValue + (language.equals("") ? "" : "_" + language) + ".properties";
		// Creates missing parent directories before opening; an existing file is overwritten.
		File file = new File(ROOT_PATH + filepath);
		Files.assurePathExists(file);
		FileOutputStream fos = new FileOutputStream(file);
		// Encodes as ASCII, which is why the written message text comes from
		// getASCIILanguageString.
		Writer out = new OutputStreamWriter(fos, "ASCII");
		BufferedWriter bwr = new BufferedWriter(out);
		// The writer is registered before its header is written, so the finally block in
		// createPropertyFiles closes it even if the write fails.
		output.put(bundleValue, language, bwr);
		output.get(bundleValue, language).write("# NLS.<Identifier>: <Message>\n\n");
		// Returns the path relative to ROOT_PATH, as doRun records it.
		return filepath;
	}

}
