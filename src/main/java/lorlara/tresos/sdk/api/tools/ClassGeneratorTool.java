/*
 * Parses three directory paths followed by marker-led groups of config files, and hands each group
 * to NLSTool or OperationStatusTool in command-line order. doRun stores the paths and revision in
 * static fields, and runCommand reads them when it builds each tool's argument array, so
 * runCommand relies on doRun having run first. The maps returned by the operation-status runs are
 * merged into one result.
 */
package lorlara.tresos.sdk.api.tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts one of the code generation tool depending on input.
 * 
 */
public class ClassGeneratorTool {
  /**
   * Shared between doRun and runCommand; each path is given a trailing separator before any tool
   * runs.
   */
  private static String s_pluginRoot = null;
  private static String s_javaSource = null;
  private static String s_descOutput = null;
  
  private final static int PARSE_MODE_UNKNOWN = 0;
  private final static int PARSE_MODE_NLS = 1;
  private final static int PARSE_MODE_OPERATION_STATUS = 2;
  private final static String CMD_NLS         = "-nls";
  private final static String CMD_OPERATION_STATUS = "-os";  
  
  private final static String USAGE =
    "usage: ClassGeneratorTool <plugin-root-dir> <java-src> <desc-output-dir> " +
    "-nls <NLSTool configfiles> " +
    "-os <OperationStatusTool configfiles>";
  
  /**
   * Revision passed on unchanged to every tool run of the current doRun call.
   */
  private static int s_revision = 0;
  
  public static void main(String[] args) throws Exception {
    doRun(args, 0); 
  }
  
  @SuppressWarnings("nls")
  public static Map<String, String> doRun(String[] args, int revision) throws Exception {
    s_revision = revision;
    HashMap<String, String> prefixes = new HashMap<String, String>();
    
    if (args == null || args.length < 4){
      throw new Exception(USAGE);
    }
      
    // Arguments seen while the mode is still unknown would be cleared at the first marker and
    // never used, so a marker must come first.
    if(!args[3].startsWith("-")){
      throw new Exception(USAGE);
    }
  
    s_pluginRoot = args[0];
    s_javaSource = args[1];
    s_descOutput = args[2];
    
    if(!s_pluginRoot.endsWith("/") && !s_pluginRoot.endsWith("\\")){
      s_pluginRoot += File.separatorChar;
    }
    
    if(!s_javaSource.endsWith("/") && !s_javaSource.endsWith("\\")){
      s_javaSource += File.separatorChar;
    }
    
    if(!s_descOutput.endsWith("/") && !s_descOutput.endsWith("\\")){
      s_descOutput += File.separatorChar;
    }
      
    int currentParseMode = PARSE_MODE_UNKNOWN; 
    ArrayList<String> currentArgs = new ArrayList<String>();
  
    for (int i = 3; i < args.length; ++i) {
      // look command markers
      if (args[i].startsWith("-")) {
        // found command marker => current generation mode has finished => run generation
        if(currentParseMode != PARSE_MODE_UNKNOWN){
          // A group ends when the next marker appears, so "-nls a -nls b" runs NLSTool twice, once
          // per file.
          prefixes.putAll(runCommand(currentParseMode, currentArgs));
          currentArgs.clear();
        }
        
        if (CMD_NLS.equals(args[i])) {
          currentParseMode = PARSE_MODE_NLS;
          currentArgs.clear(); 
        }  
        else if (CMD_OPERATION_STATUS.equals(args[i])){
          currentParseMode = PARSE_MODE_OPERATION_STATUS;
          currentArgs.clear();
        }        
        else{
          throw new Exception("Unknown command marker: " + args[i]);
        }            
      }
      else{
        currentArgs.add(args[i]);
      }
    }
    
    // finish last generation mode
    if(currentParseMode != PARSE_MODE_UNKNOWN){
      // The last group has no marker after it, so it is run here.
      prefixes.putAll(runCommand(currentParseMode, currentArgs));
      currentArgs.clear();
    }
    
    // putAll lets a later group overwrite a duplicate key from an earlier one.
    return prefixes;
  }
  
  @SuppressWarnings("nls")
  public static Map<String, String> runCommand(int mode, ArrayList<String> commandArgs) throws Exception{
    
    switch(mode){
      case PARSE_MODE_NLS:
      {
        String[] args = new String[commandArgs.size() + 2];
        
        args[0] = s_pluginRoot;
        args[1] = s_javaSource;
  
        System.arraycopy(commandArgs.toArray(), 0, args, 2, commandArgs.size());
        
        NLSTool.doRun(args, s_revision);
        // NLS runs add no entries to the merged result.
        return new HashMap<String, String>();
      }
      case PARSE_MODE_OPERATION_STATUS:
      {
        String[] args = new String[commandArgs.size() + 2];
        
        // The Java source path is taken relative to the plugin root, unlike the NLS case, which
        // passes the two paths separately.
        args[0] = s_pluginRoot + s_javaSource;
        args[1] = s_descOutput;
  
        System.arraycopy(commandArgs.toArray(), 0, args, 2, commandArgs.size());
        
        return OperationStatusTool.doRun(args, s_revision);      
        
      }
      default: throw new Exception("Unsupported mode: " + mode);
    }
  }
}
