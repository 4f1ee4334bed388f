package lorlara.tresos.sdk.api.tools;

import lorlara.tresos.lib2.util.Files;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
 * This class reads the settings from the plug-in root directory and based on those settings
 * it generates the necessary Java classes for NLS strings and operation status.
 * 
 */
public class ClassGeneratorToolV2 {

  /**
   * The name of the property file.
   */
  public final static String PROPERTY_FILE = ".nls";
  /**
   * The name of the property, which contains the list of osFiles (improved operationstatus).
   */
  public final static String LOCALNAME_OSFILES = "osFiles";
  /**
   * The name of the property, which contains the list of NLS files (improved nls).
   */
  public final static String LOCALNAME_NLSFILES = "nlsFiles";
  /**
   * The name of the property, which contains the list of XLS files (option handling).
   */
  public final static String LOCALNAME_XLSFILES = "xlsFiles";
  /**
   * The separator used to separate the different file names used within one property.
   */
  public final static String SEPARATOR = ";";
  /**
   * The relative path to the location, where the generated Java classes shall be stored.
   */
  public final static String LOCALNAME_JAVA = "Java-Dir";

  private final static String USAGE = "usage: ClassGeneratorToolV2 <plugin-root-dir>";  
  
  private String projectRoot;
  private Properties properties;
  
  /**
   * The one and only constructor.
   * @param projectRoot The full path of the project root folder.
   * @param properties The meta data, which configures the generators and describes the locations of e.g. the input files.
   */
  public ClassGeneratorToolV2(String projectRoot, Properties properties) {
    this.projectRoot = projectRoot;
    this.properties = properties;
  }
  
  /**
   * The entry point of this application.
   * @param args Input arguments, the argument of the application is the path to the project root folder. From there the meta data is loaded.
   * @throws Exception General exception, if ant of its subtasks fail.
   */
  public static void main(String[] args) throws Exception {
    // Exactly one argument, the project root, is accepted.
    if (args == null || args.length != 1){
      throw new Exception(USAGE);
    }
    String projectRoot = args[0];
    File propFile = new File(projectRoot, PROPERTY_FILE);
    // A missing .nls file is not an error. The run prints a note and generates nothing.
    if (!propFile.exists()) {
      System.out.println("File " + PROPERTY_FILE + " not available. Nothing to generate.");
      return;
    }
    Properties properties = new Properties();
    FileInputStream inStream = null;
    try {
      inStream = new FileInputStream(propFile);
      properties.load(inStream);
    }
    finally {
      // The stream is closed even when loading the properties fails.
      Files.close(inStream);
    }
    ClassGeneratorToolV2 generatorToolV2 = new ClassGeneratorToolV2(projectRoot, properties);
    // All three steps read the same properties. A step whose list property is absent or empty gets
    // an empty array and does nothing.
    generatorToolV2.generateNLS();
    generatorToolV2.generateOs();
    generatorToolV2.generateXLS();
  }

  /**
   * Converts the input NLS files into Java classes.
   * @return The configured Java directory.
   * @throws Exception General exception, if ant of its subtasks fail.
   */
  private String generateNLS() throws Exception 
  {
    // getProperty returns null when Java-Dir is not set, and that value is passed on unchanged.
    String javaDir = properties.getProperty(LOCALNAME_JAVA);
    String[] nlsFiles = split(properties.getProperty(LOCALNAME_NLSFILES));
    for (String nlsFile : nlsFiles)
    {
      String nlsFilePath = projectRoot + File.separator + nlsFile;
      // Each NLS file gets its own tool run, with its path relative to the project root.
      NLSTool.doRun( new String[] { projectRoot, javaDir, nlsFilePath }, 0, null );
    }
    return javaDir;
  }
  
  /**
   * Converts the input XML files into Java classes for operation status.
   * @throws Exception General exception, if ant of its subtasks fail.
   */
  private void generateOs() throws Exception {
    String javaDir = properties.getProperty(LOCALNAME_JAVA);
    String[] osFiles = split(properties.getProperty(LOCALNAME_OSFILES));
    
    // first argument set: path to the Java source directory
    // second argument set: path to output of generated Java files
    String[] arguments = new String[2 + osFiles.length];
    // Source and output directory are the same, so the generated classes are written next to the
    // sources.
    arguments[0] = projectRoot + File.separator + javaDir;
    arguments[1] = projectRoot + File.separator + javaDir;

    // fill arguments with the list of all XML files
    int i = 2;
    for (String osFile : osFiles) {
      // All XML files are passed to a single tool run.
      arguments[i++] = projectRoot + File.separator + osFile;
    }
    
    // only run the tool if there are XML files to be converted
    // the first two arguments above are not para-meters
    if (arguments.length > 2)
    {
      OperationStatusTool.doRun( arguments, 0, null );
    }
  }
  
  /**
   * Converts the input XLS files into Java classes.
   * @throws Exception General exception, if subtarks fails.
   */
  private void generateXLS() throws Exception {
    String javaDir = properties.getProperty(LOCALNAME_JAVA);
    // read the list of excel sheets
    String[] xlsFiles = split(properties.getProperty(LOCALNAME_XLSFILES));

    // run for each file in the list
    for (String xlsFile : xlsFiles) {
      // replace the windows path seperators from the relative path to the xls file 
      xlsFile = xlsFile.replace("\\","/");

      // compute the complete paths to the xls files resp. to the java files
      String filepath = projectRoot + File.separator + xlsFile;
      String javaDirPath = projectRoot + File.separator + javaDir;

      // call the main routine of Excel2NodeProperties
      Excel2NodeProperties.main(javaDirPath, filepath);
    }
  }

  /**
   * Splits the list of file names (without prefix) to an array of file names.
   * @param files A list of file names, which are concatenated by the ";"-separator.
   * @return A list of file names (without prefix).
   */
  private static String[] split(String files) {
    if (files == null || files.length() == 0) {
      return new String[0];
    }
    // String.split drops trailing empty entries, so "a.xml;b.xml;" gives two names, while
    // "a.xml;;b.xml" keeps an empty middle entry.
    return files.split(SEPARATOR);
  } 
}
