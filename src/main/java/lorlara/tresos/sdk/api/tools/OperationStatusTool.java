/*
 * Parses status definition resources written as "KEYWORD : value" lines into StatusConfigFile
 * objects holding StatusEntry items, then generates Java sources, per-language .properties bundles
 * and XML description files from them. doRun takes a Java source root, a description output root
 * and one or more resource patterns. Each matched resource is parsed by loadFile and its Java
 * class is written at once; properties and XML files are then produced for all parsed resources
 * together. Parsed results are cached in static maps and reused while the file's modification time
 * is unchanged. createPropertyFiles and createXMLFiles read the output roots from static fields
 * that doRun sets, so they depend on a prior doRun.
 */
package lorlara.tresos.sdk.api.tools;

import lorlara.tresos.core.IConstants;
import lorlara.tresos.core.classgeneration.AbstractConfigEntry;
import lorlara.tresos.core.classgeneration.StatusConfigFile;
import lorlara.tresos.core.classgeneration.StatusDescriptionXMLFile;
import lorlara.tresos.core.classgeneration.StatusEntry;
import lorlara.tresos.lib2.util.DirectoryScanner;
import lorlara.tresos.lib2.util.Files;
import lorlara.tresos.lib2.util.Pair;
import lorlara.tresos.lib2.util.SystemProperties;
import lorlara.tresos.lib2.util.TwinMap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;

public class OperationStatusTool {
	/**
	 * Root for generated Java and properties files. After doRun it always ends with a separator,
	 * so "C:/src" becomes "C:/src" plus File.separatorChar. Until doRun runs it is empty, and
	 * paths built from it are relative.
	 */
	private static String JAVA_SOURCE_PATH = "";
	private static String DESC_OUTPUT_PATH = "";

	private static final String PREFIX_ID = "ID";
	private static final String PREFIX_CODE = "CODE";
	private static final String PREFIX_SEVERITY = "SEV";
	private static final String PREFIX_PARAM = "PARAM";

	private static final String PREFIX_LANG = "L-";
	
	private static final String PREFIX_DESC = "D-";
	public static final String LANG_EN = "en";

	private static final String PREFIX_IGNORE = "#";
	private static final String PREFIX_PREFIX = "PREFIX";
	private static final String PREFIX_IMPORT = "IMPORT";
	private static final String PREFIX_IMPLEMENTS = "IMPLEMENTS";
	private static final String PREFIX_EXTENDS = "EXTENDS";
	private static final String PREFIX_DESCRIPTION = "DESCRIPTION";
	private static final String PREFIX_ADDITIONAL_CODE = "ADDITIONAL CODE";
	private static final String PREFIX_TARGET_CLASS = "TARGET-CLASS";
	private static final String PREFIX_BUNDLE_NAME = "BUNDLE-NAME";
	/**
	 * Keywords startsWithPrefix uses to tell when a new directive begins. Matching uses
	 * startsWith, so "L-" covers "L-en" and "#" covers any comment line that contains a colon.
	 */
	private static String[] s_prefixes = { PREFIX_IGNORE, PREFIX_ID, PREFIX_CODE, PREFIX_SEVERITY, PREFIX_PARAM, PREFIX_LANG, PREFIX_DESC, PREFIX_PREFIX, PREFIX_IMPORT, PREFIX_IMPLEMENTS,
			PREFIX_EXTENDS, PREFIX_ADDITIONAL_CODE, PREFIX_TARGET_CLASS, PREFIX_BUNDLE_NAME };
	/**
	 * Handed to every StatusConfigFile and StatusEntry that loadFile creates and reset by each
	 * doRun. Cached results keep the revision they were parsed with.
	 */
	private static int s_revision = 0;
	
	public static void main(String[] args) throws Exception {
		doRun(args, 0);
	}

	public static Map<String, String> doRun(String[] args, int revision) throws Exception {
		return doRun(args, revision, null);
	}
	
	/**
	 * Needs at least three arguments and otherwise throws with the usage text. Returns a map from
	 * each resource's canonical path to its PREFIX value. A non-null filenames list collects every
	 * generated path: Java files first, then properties, then XML.
	 */
	public static Map<String, String> doRun(String[] args, int revision, List<String> filenames) throws Exception {
		s_revision = revision;
		if (args == null || args.length < 3) {
			throw new Exception(usage());
		} else {
			HashMap<String, String> prefixes = new HashMap<String, String>();
			Vector<StatusConfigFile> cFiles = new Vector<StatusConfigFile>();
			JAVA_SOURCE_PATH = args[0];
			if (!JAVA_SOURCE_PATH.endsWith("/") && !JAVA_SOURCE_PATH.endsWith("\\")) {
				JAVA_SOURCE_PATH += File.separatorChar;
			}

			DESC_OUTPUT_PATH = args[1];
			if (!DESC_OUTPUT_PATH.endsWith("/") && !DESC_OUTPUT_PATH.endsWith("\\")) {
				DESC_OUTPUT_PATH += File.separatorChar;
			}

			// Every argument from index 2 on is a path or asterisk pattern that DirectoryScanner
			// expands into files.
			for (int argNr = 2; argNr < args.length; argNr++) {
				List<File> files = new DirectoryScanner(args[argNr]).scan();
				for (File file : files) {
					StatusConfigFile cFile = loadFile(file);
					cFiles.add(cFile);
					prefixes.put(cFile.m_source.getCanonicalPath(), cFile.m_prefix);

					// Turns the target class into a path, so "a.b.C" becomes JAVA_SOURCE_PATH +
					// "a/b/C.java". quoteReplacement is needed because a backslash separator would
					// otherwise be read as an escape in the replacement.
					String filepath = JAVA_SOURCE_PATH + cFile.m_targetClass.replaceAll("[.]", Matcher.quoteReplacement(File.separator)) + ".java";
					if (filenames != null)
						filenames.add(filepath);
						
					System.out.println("Creating " + cFile.m_targetClass);
					cFile.createJavaSourceFile(filepath);
				}
			}
			// Runs only after all resources are loaded, because several resources may share one
			// bundle and therefore one output file.
			createPropertyFiles(cFiles.toArray(new StatusConfigFile[cFiles.size()]), filenames);
			createXMLFiles(cFiles.toArray(new StatusConfigFile[cFiles.size()]), filenames);
			return prefixes;
		}
	}

	/**
	 * Builds the help text, including a sample resource built from the keyword constants. In the
	 * sample, lines led by "#" are inactive optional directives.
	 */
	public static String usage() {
		String ret = "";
		String newline = SystemProperties.getString("line.separator");
		ret += "usage: " + OperationStatusTool.class.getSimpleName() + " <Java-Source-Path> <Desc-Output-Path> <resource>..." + newline;
		ret += "    Java-Source-Path ... the (absolute) path to the java-sources" + newline;
		ret += "                         this is, where the generated classes will be written to" + newline;
		ret += "    Desc-Output-Path ... the path where description files are created" + newline;
		ret += "    resource ... the (absolute) path to the resource or a pattern using asterisks (*)" + newline;
		ret += "                 you can declare multiple resources here" + newline;
		ret += "    example: " + OperationStatusTool.class.getSimpleName() + " C:/myproject/javaSource C:/myproject/resources/operation_status-*" + newline;
		ret += newline + newline;
		ret += "Here is an example of a resource-file:" + newline;
		ret += PREFIX_PREFIX + "      : 1000" + newline;
		ret += PREFIX_TARGET_CLASS + ": lorlara.tresos.datamodel2.MyOperationStatus" + newline;
		ret += PREFIX_BUNDLE_NAME + " : status=lorlara.resources.OperationStatus" + newline;
		ret += PREFIX_IMPORT + " : lorlara.tresos.datamodel2.data.node.INode" + newline;
		ret += PREFIX_IGNORE + " " + PREFIX_IMPORT + " : lorlara.tresos.datamodel2.data.node.NodeType" + newline;
		ret += PREFIX_IGNORE + " " + PREFIX_EXTENDS + ": MyAbstractOperationStatus" + newline;
		ret += PREFIX_IGNORE + " " + PREFIX_IMPLEMENTS + "  : IMarker, INode" + newline;
		ret += PREFIX_IGNORE + " " + PREFIX_DESCRIPTION + " : this class ...." + newline;
		ret += newline;
		ret += PREFIX_ID + " : EXAMPLE_STATUS" + newline;
		ret += PREFIX_CODE + " : 1" + newline;
		ret += "SEVERITY: ERROR" + newline;
		ret += PREFIX_PARAM + " : String value=description of parameter 0" + newline;
		ret += PREFIX_PARAM + " : INode node=description of parameter 1" + newline;
		ret += PREFIX_LANG + "en : the english message with two parameters: {0} {1}" + newline;
		ret += PREFIX_LANG + "de : die deutsche Meldung mit zwei Parametern: {0} {1}" + newline;
		ret += PREFIX_IGNORE + " " + PREFIX_ADDITIONAL_CODE + ":" + newline;
		ret += PREFIX_IGNORE + " public String getMyValue() {" + newline;
		ret += PREFIX_IGNORE + "   return \"example\";" + newline;
		ret += PREFIX_IGNORE + " }" + newline;
		return ret;
	}

	/**
	 * Loads through the cache; the result has the same length and order as the input.
	 */
	public static StatusConfigFile[] loadFiles(File[] files) throws Exception {
		StatusConfigFile[] cFiles = new StatusConfigFile[files.length];
		int cnt = 0;
		for (File file : files) {
			cFiles[cnt] = loadFile(file);
			cnt++;
		}
		return cFiles;
	}

	/**
	 * Parse cache keyed by File, paired with the modification time at which each entry was parsed.
	 */
	private static HashMap<File, StatusConfigFile> s_loadedFiles = new HashMap<File, StatusConfigFile>();
	private static HashMap<File, Long> s_loadedTimeStamp = new HashMap<File, Long>();

	/**
	 * The cache hit requires lastModified to equal the stored time exactly, so any touch of the
	 * file forces a reparse. Only parses that pass checkValidity are stored.
	 */
	public static StatusConfigFile loadFile(File file) throws Exception {
		Long timeStamp = s_loadedTimeStamp.get(file);
		if (timeStamp != null && file.lastModified() == timeStamp) {
			return s_loadedFiles.get(file);
		}
		System.out.println("parsing file: " + file);
		StatusConfigFile cFile = new StatusConfigFile(file, OperationStatusTool.class, s_revision);
		BufferedReader br = new BufferedReader(new FileReader(file));
		try {
			int lineNr = 0;
			StatusEntry entry = null;
			for (String line; (line = br.readLine()) != null;) {
				lineNr++;
				// lines ending with a literal "\n" are joined with the following lines until a prefixed line appears
				if (line.endsWith("\\n")) {
					// mark/reset, with a read-ahead limit of 4096 chars, lets a peeked directive
					// line be pushed back for the main loop. For example, "L-en : first\n"
					// followed by "second" becomes one line ending in "second". Joined lines do
					// not advance lineNr.
					br.mark(4096);
					while (line.endsWith("\\n")) {
						br.mark(4096);
						String append = br.readLine();
						if (append == null || startsWithPrefix(append)) {
							if (append != null) {
								br.reset();
							}
							break;
						} else {
							line += append;
						}
					}
				}

				// Skips lines that are at most one character after trimming, and lines starting
				// with "#". Every other line must contain a colon.
				if (line.trim().length() > 1 && !line.startsWith(PREFIX_IGNORE)) {
					if (!line.contains(":")) {
						throw new Exception("line " + lineNr + " of file " + file.getAbsolutePath() + " does not contain valid data: " + line);
					}
					// The keyword is the trimmed text before the first colon, and the value is the
					// trimmed text after it. Further colons stay in the value, so "L-en : a: b"
					// keeps "a: b".
					String prefix = line.split(":")[0].trim();
					String value = line.substring(line.indexOf(':') + 1).trim();

					// Keywords are tested with startsWith in a fixed order, so "SEVERITY" is
					// caught by "SEV". An ID line closes the previous entry and stores it before
					// starting a new one.
					if (prefix.startsWith(PREFIX_ID)) {
						if (entry != null) {
							cFile.m_entries.add(entry);
						}
						entry = new StatusEntry(cFile, s_revision);
						entry.m_id = value;
					} else if (prefix.startsWith(PREFIX_CODE)) {
						// CODE, SEVERITY, TARGET-CLASS and BUNDLE-NAME may each appear only once
						// per owner; a repeat is rejected.
						if (entry.m_code != null) {
							throw new Exception("line " + lineNr + " of file " + file.getAbsolutePath() + " does not contain valid data: " + line);
						}
						entry.m_code = value;
					} else if (prefix.startsWith(PREFIX_SEVERITY)) {
						if (entry.m_severity != null) {
							throw new Exception("line " + lineNr + " of file " + file.getAbsolutePath() + " does not contain valid data: " + line);
						}
						entry.m_severity = value;
					} else if (prefix.startsWith(PREFIX_PARAM)) {
						entry.m_params.add(value);
					} else if (prefix.startsWith(PREFIX_LANG)) {
						// Language and description lines pass the whole line rather than the
						// value, so StatusEntry reads the language tag from the keyword itself.
						entry.addLanguageString(line);
					} else if (prefix.startsWith(PREFIX_DESC)) {
						entry.addDescString(line);
					} else if (prefix.startsWith(PREFIX_PREFIX)) {
						cFile.m_prefix = value;
					} else if (prefix.startsWith(PREFIX_IMPORT)) {
						// Empty IMPORT, IMPLEMENTS, EXTENDS and DESCRIPTION values are ignored
						// rather than stored.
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
						// Consumes the rest of the file, appending each line after a newline and a
						// four-space indent. A later directive-looking line aborts the parse, and
						// the outer loop then ends because the reader is exhausted.
						cFile.m_additionalCode = value;
						while ((line = br.readLine()) != null) {
							if (startsWithPrefix(line)) {
								throw new Exception("additional code must be the last element in status-file!");
							}
							cFile.m_additionalCode += "\n    " + line;
						}
						cFile.m_additionalCode += "\n";
					} else if (prefix.startsWith(PREFIX_TARGET_CLASS)) {
						if (cFile.m_targetClass != null) {
							throw new Exception("line " + lineNr + " of file " + file.getAbsolutePath() + " does not contain valid data: " + line);
						}
						cFile.m_targetClass = value;
					} else if (prefix.startsWith(PREFIX_BUNDLE_NAME)) {
						if (cFile.m_bundleName != null) {
							throw new Exception("line " + lineNr + " of file " + file.getAbsolutePath() + " does not contain valid data: " + line);
						} else if (value.indexOf('=') <= 0) {
							throw new Exception("wrong syntax for bundlename, must be: <regname>=<fullqualified classname>, but is: " + line);
						}
						cFile.m_bundleName = value.substring(0, value.indexOf('=')).trim();
						cFile.m_bundleValue = value.substring(value.indexOf('=') + 1).trim();
					} else if (!prefix.startsWith(PREFIX_IGNORE)) {
						throw new Exception("line " + lineNr + " of file " + file.getAbsolutePath() + " does not contain valid data: " + line);
					}
				}
			}
			// The final entry has no following ID line to close it, so it is stored here.
			if (entry != null) {
				cFile.m_entries.add(entry);
			}
		} finally {
			Files.close(br);
		}

		// Later code gets an empty string instead of null when no superclass was given.
		if (cFile.m_extends == null) {
			cFile.m_extends = "";
		}
		cFile.checkValidity();
		s_loadedFiles.put(file, cFile);
		s_loadedTimeStamp.put(file, file.lastModified());

		return cFile;
	}

	/**
	 * Returns false for null or colon-free lines. Otherwise returns true when the line begins with
	 * any keyword in s_prefixes.
	 */
	private static boolean startsWithPrefix(String line) {
		if (line != null && line.contains(":")) {
			for (String prefix : s_prefixes) {
				if (line.startsWith(prefix)) {
					return true;
				}
			}
		}
		return false;
	}

	public static void createPropertyFiles(StatusConfigFile[] configFiles) throws IOException {
		createPropertyFiles(configFiles, null);
	}
	
	/**
	 * Keeps one writer per pair of bundle path and language, where the language "" means the base
	 * file without a suffix. For example, "lorlara.resources.OperationStatus" with "de" gives
	 * JAVA_SOURCE_PATH + "lorlara/resources/OperationStatus_de.properties". Entries are first
	 * gathered into TreeSets, so entries from several resources sharing a bundle are merged and
	 * written in StatusEntry's natural order, and entries that compare equal collapse into one.
	 * The finally block closes every opened writer, even on failure.
	 */
	private static void createPropertyFiles(StatusConfigFile[] configFiles, List<String> filenames) throws IOException {
		TwinMap<String, String, Writer> output = new TwinMap<String, String, Writer>();
		TwinMap<String, String, TreeSet<StatusEntry>> entries = new TwinMap<String, String, TreeSet<StatusEntry>>();
		try {
			for (StatusConfigFile cFile : configFiles) {
				// Resources without BUNDLE-NAME fall back to IConstants.PROPERTY_FILE_STATUS.
				String bundleValue = cFile.m_bundleValue != null ? cFile.m_bundleValue : IConstants.PROPERTY_FILE_STATUS;
				bundleValue = bundleValue.replace(".", File.separator);
				for (AbstractConfigEntry abstractEntry : cFile.m_entries) {
					StatusEntry entry = (StatusEntry) abstractEntry;
					Vector<String> languages = new Vector<String>(entry.m_lang.keySet());
					// The empty language makes every entry also land in the base bundle file.
					languages.add("");
					for (String language : languages) {
						if (output.get(bundleValue, language) == null) {
							String filepath = JAVA_SOURCE_PATH + bundleValue + (language.equals("") ? "" : "_" + language) + ".properties";							
							if (filenames != null)
								filenames.add(filepath);
							
							File propFile = new File(filepath);
							Files.assurePathExists(propFile);
							BufferedWriter writer = new BufferedWriter(new FileWriter(propFile));
							output.put(bundleValue, language, writer);
							output.get(bundleValue, language).write("# Status.<Code>: <Message>\n\n");
							output.get(bundleValue, language).write("Status.Prefix:({0})\\u0020\n");
						}
						TreeSet<StatusEntry> tmp = entries.get(bundleValue, language);
						if (tmp == null) {
							tmp = new TreeSet<StatusEntry>();
						}
						tmp.add(entry);
						entries.put(bundleValue, language, tmp);
					}
				}
			}

			for (String bundleValue : entries.getPrimaryKeys()) {
				for (String language : entries.getSecondaryKeys(bundleValue)) {
					Writer writer = output.get(bundleValue, language);
					for (StatusEntry entry : entries.get(bundleValue, language)) {
						// Writes one "Status.<code>:<message>" line per entry in sorted order.
						writer.write("Status." + entry.getCode() + ":" + entry.getASCIILanguageString(language) + "\n");
					}
				}
			}
		} finally {
			for (String bundleValue : output.getPrimaryKeys()) {
				for (String langName : output.getSecondaryKeys(bundleValue)) {
					Files.close(output.get(bundleValue, langName));
				}
			}
		}
	}

	public static void createXMLFiles(StatusConfigFile[] configFiles) throws IOException {
		createXMLFiles(configFiles, null);
	}
	
	/**
	 * Groups entries by bundle name and language, using only the languages of their D-
	 * descriptions, so entries without descriptions produce no XML. Each XML file object is built
	 * from the first resource seen for its key. The LinkedHashMap writes files in first-seen
	 * order, and writeFile returns the path that gets recorded.
	 */
	private static void createXMLFiles(StatusConfigFile[] configFiles, List<String> filenames) throws IOException {
		LinkedHashMap<Key, StatusDescriptionXMLFile> outputFiles = new LinkedHashMap<Key, StatusDescriptionXMLFile>();

		for (StatusConfigFile cFile : configFiles) {
			String bundleName = cFile.m_bundleName;
			for (AbstractConfigEntry abstractEntry : cFile.m_entries) {
				StatusEntry entry = (StatusEntry) abstractEntry;
				Vector<String> languages = new Vector<String>(entry.m_desc.keySet());
				for (String language : languages) {
					Key key = new Key(bundleName, language);
					StatusDescriptionXMLFile file = outputFiles.get(key);
					if (file == null) {
						file = new StatusDescriptionXMLFile(cFile, language);
						outputFiles.put(key, file);
					}
					file.addEntry(entry);
				}
			}
		}

		for (StatusDescriptionXMLFile outputFile : outputFiles.values()) {
			String filepath = outputFile.writeFile(DESC_OUTPUT_PATH);
			if (filenames != null)
				filenames.add(filepath);
		}
	}

	/**
	 * Map key comparing both bundle name and language. Its hash is the sum of both component
	 * hashes, which stays consistent with equals.
	 */
	private static class Key extends Pair<String, String> {
		public Key(String bundleName, String language) {
			super(bundleName, language);
		}

		@Override
		public int hashCode() {
			return getFirst().hashCode() + getLast().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Key)) {
				return false;
			}
			return ((Key) obj).getFirst().equals(getFirst()) && ((Key) obj).getLast().equals(getLast());
		}
	}
}
