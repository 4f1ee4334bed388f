package lorlara.tresos.sdk.api.tools;

import lorlara.tresos.lib2.util.CommandLineOptions;
import lorlara.tresos.lib2.util.Files;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

/**
 * This class goes through docbook and takes java classes, generates code examples from them.
 * 
 */
public class Java2Docbook {

  /** The maximum number of characters in one line. */
  public static final int MAX_LINE_SIZE = 75;
  /** The text, which indicates the start of a comment section. */
  public static final String TAG_COMMENT_START = "/**";
  /** The text, which indicates the end of a comment section. */
  public static final String TAG_COMMENT_END = "*/";
  /** The indicator, which is written at the start of the generated file. */
  public static final String HEADER = "<programlisting>\n<![CDATA[\n\n";
  /** The indicator, which is written at the end of the generated file. */
  public static final String FOOTER = "\n\n]]>\n</programlisting>";
  /** The indicator for free text in comments in the source file, which shall be transferred to the generated file. */
  public static final String REQ = "@req";
  /** The indicator for free text in comments in the source file, which shall be transferred to the generated file. */
  public static final String REQDEF = "@reqdef";
  
  /**
   * -f options name DocBook files directly; -d options name directories scanned for them.
   */
  private CommandLineOptions m_clo;
  private Vector<File> m_docBookFiles = new Vector<File>();
  
  /**
   * Collects the DocBook files given by the command line options.
   * @param options The command line options.
   */
  public Java2Docbook(CommandLineOptions options) {
    m_clo = options;
    for ( String file : m_clo.getOptionValues("f")) {
      m_docBookFiles.add(new File( file).getAbsoluteFile());
    }
    for ( String dirStr : m_clo.getOptionValues("d")) {
      File dir = new File(dirStr);
      // Only the top level of each directory is scanned. Names starting with "." or not ending in
      // ".xml" are ignored.
      File[] files = dir.listFiles();
      if (files == null) {
        throw new IllegalArgumentException("not a directory: " + dirStr);
      }
      for (File f : files) {
        if (!f.getName().startsWith(".") && f.getName().endsWith(".xml")) {
          m_docBookFiles.add(f.getAbsoluteFile());
        }
      }
    }
    
  }
  
  /**
   * The entry point of this application.
   * @param args The arguments for the configuration of the convertor.
   * @throws Exception If the generation fails.
   */
  public static void main(String[] args)
  throws Exception {
    CommandLineOptions clo = new CommandLineOptions(args, null, null, new String[] {"f", "d"}, 1, -1, 0, true);
    if (!clo.checkArguments() || !clo.checkOptions()) {
      System.err.println("usage: Java2DocBook [-d dir]... [-f file]... java-source-dir...");
      System.exit(1);
    }
    Java2Docbook j2d = new Java2Docbook (clo);
    j2d.generate();
    System.exit(0);
  }

  /** Generates the listing for each DocBook file and tests, whether it differs from the existing file.
   * @throws IOException Thrown by file access problems.
   */
  public void generate()
  throws IOException {
    // For each DocBook file, the first source directory holding the derived Java file is used. The
    // listing goes to "<docbook>.generated", which is deleted when it matches the DocBook file and
    // kept otherwise.
    docBooks:
    for ( File docBook:  m_docBookFiles) { // loop over doc book files
      String sourceFileName = getSourceFileName(docBook);
      for (String sourcePath : m_clo.getArguments()) {
        File sourceFile = new File(sourcePath + File.separatorChar + sourceFileName);
        File targetFile = new File(docBook.getAbsolutePath() + ".generated");
        if(sourceFile.exists()) {
          BufferedReader in = null;
          BufferedWriter out = null;
          try {
            in = new BufferedReader(new FileReader(sourceFile));
            out = new BufferedWriter(new FileWriter(targetFile));
            out.write(HEADER);
            generate (in, out);
            out.write(FOOTER);
            in.close();
          } finally {
            Files.close(in, out);
          }
          // The comparison ignores blank lines and leading or trailing whitespace.
          if (equals(docBook, targetFile)) {
            targetFile.delete();
          } else {
            System.err.println("Found a difference, please check " + targetFile.getName());
          }
          // continue with next docBook File
          continue docBooks;
        }
      }
      System.err.println("No java-source found for " + sourceFileName);
    }
  }

  /** Performs a compare of the two files .
   * @param sourceFile The source file to compare 
   * @param targetFile The target file to compare
   * @return True only if the content of both files are equal.
   * @throws IOException indicates a problem in file access
   */
  private boolean equals(File sourceFile, File targetFile)
  throws IOException {
    BufferedReader in1 = null;
    BufferedReader in2 = null;
    try {
      in1 = new BufferedReader( new FileReader(sourceFile));
      in2 = new BufferedReader( new FileReader(targetFile));
      for(;;) {
        String line1 = in1.readLine();
        // Blank lines are skipped in both files, so extra or missing empty lines never count as a
        // difference.
        while ( (line1 != null) && (line1.trim().length() == 0)) {
          line1 = in1.readLine();
        }
        String line2 = in2.readLine();
        while ( (line2 != null) && (line2.trim().length() == 0)) {
          line2 = in2.readLine();
        }
        if (line1 == null && line2 == null) {
          return true;
        }
        // one file ended before the other
        if (line1 == null || line2 == null) {
          return false;
        }
        if (!line1.trim().equals(line2.trim())) {
          return false;
        }
      }
    } finally{
      Files.close(in1, in2);
    }
  }

  /**
   * Derive the Java fileName from the XML file name, replace dots and add ".java"
   * @param docBook The XML DocBook file
   * @return The file name of the corresponding Java file at the current directory
   */
  private String getSourceFileName(File docBook) {
    // Example: "a.b.Foo.region.xml" becomes "a.b.Foo.region", then "a.b.Foo", then "a/b/Foo.java".
    String sourceFileName = docBook.getName();
    // strip extension ".xml"
    if (sourceFileName.indexOf('.') > 0) {
      sourceFileName = sourceFileName.substring(0, sourceFileName.lastIndexOf('.'));
    }
    // maybe the name has suffixes .seq.region
    if (sourceFileName.indexOf('.') > 0) {
      sourceFileName = sourceFileName.substring(0, sourceFileName.lastIndexOf('.'));
    }
    // replace dots
    sourceFileName = sourceFileName.replace('.', '/');
    // add extension
    sourceFileName = sourceFileName + ".java";
    return sourceFileName;
  }

  private void generate(BufferedReader in, BufferedWriter out) throws IOException {

    boolean classWritten = false;
    String line;
    String comment = null;
    // first copy the class definition itself
    while ((line = in.readLine()) != null) {
      if (line.contains(TAG_COMMENT_START)) {
        comment = readComment(in, line);
      } else if (!isClassDef(line)) {
        // skip lines before the class definition
      } else {
        // read class def
        String classDef = readClassDef(in, line);
        classWritten = true;
        // The class comment is copied only if it carries "@req". Because REQ is a prefix of
        // REQDEF, "@reqdef" also matches.
        if ((comment != null) && (comment.contains(REQ))) {
          out.write(makeCR(clearComment(comment)));
        }
        out.write(makeCR(classDef) + "\n");
        break;
      }
    }
    
    // A comment read before the class declaration must not attach to the first member.
    comment = null;

    while ((line = in.readLine()) != null) {

      if(line.contains(TAG_COMMENT_START)) {

        comment = readComment(in, line);
        
      }else {

        if(line.trim().startsWith("//") || line.trim().length() == 0) {
          // skip line comments and empty lines
          
        }else {

          String codeBlock = readBlock(in, line);

          if((comment != null) && (comment.contains(REQ))) {
            out.write(makeCR(clearComment(comment)));
            out.write(makeCR(codeBlock) + "\n");
          }
          // The comment is reset after every block, so it only applies to the member directly
          // after it.
          comment = null;
        }
      }
    }
    if (classWritten) {
      out.write("}");
    }
  }

  private String clearComment(String comment) {
    
    String ret = "";
    boolean foundTag = false;
    int linecount = 0;
    for(String line: comment.split("\n")) {
      
      if(line.trim().equals("*")) continue;
      
      if(line.contains("@")) {

        if(line.contains("@return") 
          || line.contains("@param") 
          || line.contains("@link") 
          || line.contains(REQ) 
          || line.contains("@value")) {

            // rename @req into @reqdef
            if(line.contains(REQ)) {
              line = line.replace(REQ, REQDEF);
            }
            
            // insert an empty comment line before the first tag other than @link or @value
            if(!foundTag && !line.contains("@link") && !line.contains("@value")) {
              if(linecount > 1){
                if(line.indexOf('*') > 0) {
                  ret += line.substring(0, line.indexOf('*') + 1) + "\n";
                }else {
                  ret += "     *\n";
                }
              }
              foundTag = true;
  
            }
        } else {
          continue;
        }
      }
      
      ret += line + "\n";
      linecount ++;
    }
    return ret;
  }

  private String readBlock(BufferedReader in, String line) throws IOException {

    String ret = "";
    boolean inComment = false;

    // Fields and one-line members end on their first line and are returned unchanged.
    if(line.contains("}") || line.contains(";")) {
      return line + "\n";
    }

    while(line != null) {
      ret += line + "\n";

      if(line.contains("{")) {
        break;
      } else
      if(line.contains(";")) {
        // nothing to do
        return ret;
      }
      line = in.readLine();
    }

    //strip everything after "{" from ret
    ret = ret.substring(0, ret.lastIndexOf('{'));
    line = removeTrailingSpaces(ret);

    ret += ";\n";

    // The "{" of the header was stripped from line above, so it is counted here.
    int brackets = 1;
    while(line != null) {
      if(line.contains(TAG_COMMENT_START)) {
        if(line.contains(TAG_COMMENT_END)) {
          line = in.readLine();
          continue;
        }
        inComment = true;
        line = in.readLine();
        continue;
      }
      if(inComment && line.contains(TAG_COMMENT_END)) {
        inComment = false;
        line = line.substring(line.indexOf(TAG_COMMENT_END) + 2);
      }
      if(line.contains("//")) {
        line = line.substring(0, line.indexOf("//"));
      }
      if(line.contains("{")) {
        brackets++;
      }
      if(line.contains("}")) {
        brackets--;
      }
      if(brackets == 0) {
        break;
      }
      line = in.readLine();
    }
    return ret;
  }

  /**
   * Collects lines up to and including the first one that contains "{".
   */
  private String readClassDef(BufferedReader in, String line) throws IOException {

    if(line.contains("{")) {
      return line;
    }

    String ret = line;

    while((line = in.readLine()) != null) {
      ret += "\n" + line;
      if(line.contains("{")) {
        return ret + "\n";
      }
    }
    return ret + "\n";
  }

  private boolean isCodeBlock(String line) {
    
    String[] modifiers = {"private", "public", "protected"};

    for(String modifier : modifiers) {
      if(line.contains(modifier)) {
        return true;
      }

    }
    return false;
  }

  /**
   * Requires " class " or " interface " surrounded by spaces and an access modifier anywhere on
   * the line. Package-private declarations are therefore never matched.
   */
  private boolean isClassDef(String line) {
    if(line.contains(" class ") || line.contains(" interface ")) {
      // check whether we have a code line
      if(!isCodeBlock(line)) return false;
      
    }else {
      return false;
    }
    return true;
  }

  private String readComment(BufferedReader in, String line) throws IOException {
    String comment = line + "\n";
    while(line != null) {
      if(line.contains(TAG_COMMENT_END)) {
        break;
      }
      line = in.readLine();
      comment += line + "\n";
    }
    return comment;
  }

  private String makeCR(String block) {
    
    if(block.trim().startsWith("/*")) {
      return makeCommentCR(block);
    }
    
    return makeCodeCR(block);
  }
  
    /**
     * Used only when some line exceeds 75 characters and the block contains "(". The lines are
     * joined, runs of spaces are collapsed, and the result is laid out on three lines around the
     * first "(" and the first ")". The middle line is indented two more spaces.
     */
    private String makeCodeCR(String block) {

    boolean mustSplit = false;
    String wholeBlock = "";
    for (String line : block.split("\n")) {
      wholeBlock += line;
      if(line.length() > MAX_LINE_SIZE) {
        mustSplit = true;
      }
    }
   
    // Short blocks and blocks without a parameter list are returned unchanged.
    if(!mustSplit || block.indexOf('(') == -1) return block;

    int indent = getLeadingSpaces(wholeBlock);
    
    wholeBlock = removeLeadingSpaces(wholeBlock);
    
    // replaceAll works in a single pass, so this repeats until no double space is left, e.g. four
    // spaces take two passes.
    while(wholeBlock.indexOf("  ") >= 0) {
      wholeBlock = wholeBlock.replaceAll("  ", " ");
    }

    String ret = "";
    int openPos = wholeBlock.indexOf('(') + 1;
    int closePos = wholeBlock.indexOf(')');

    for(int ind = 0; ind < indent; ind++) {
      ret += " ";
    }
    ret += wholeBlock.substring(0, openPos) + "\n";

    for(int ind = 0; ind < indent; ind++) {
      ret += " ";
    }
    ret += "  " + wholeBlock.substring(openPos, closePos) + "\n";

    for(int ind = 0; ind < indent; ind++) {
      ret += " ";
    }
    ret += wholeBlock.substring(closePos) + "\n";

    return ret;
  }

  /**
   * Wraps lines longer than 75 characters. The cut-off rest is carried as holdover and joined with
   * the next line, unless that line closes the comment, starts a tag or starts with markup.
   */
  private String makeCommentCR(String block) {

    String ret = "";
    String holdover = null;
    int indent = -1;
    for (String line : block.split("\n")) {
      if(holdover != null) {
        //check whether we have to add holdover before
        if((line.trim().startsWith(TAG_COMMENT_END)) ||
           (line.contains("@param")) ||
           (line.contains("@return")) ||
           (line.contains(REQ)) ||
           (line.trim().substring(1).trim().startsWith("<")) || 
           (line.trim().substring(1).trim().startsWith("&lt;"))) {
          ret += holdover;
          holdover = null;
          indent = -1;
        }else {
          // remove prefix "*"
          
          line = removeLeadingSpaces(line);
          if (line.startsWith("*")) {
            line = line.substring(1);
          }                
          line = removeLeadingSpaces(line);
          line = holdover.replace("\n", "") + " " + line;
        }
      }
        
      line = removeTrailingSpaces(line);
      
      if(line.length() > MAX_LINE_SIZE) {

        int crPos = line.lastIndexOf(' ');
        // The last space between positions 21 and 75 is searched. Without one, the line is cut at
        // position 21.
        for(int pos = MAX_LINE_SIZE; pos > 20; pos--) {
          crPos = pos;
          if(line.charAt(pos) == ' ') {
            break;
          }
        }
        
        String cleanComment = line.substring(line.indexOf('*') + 1).trim();
        
        if ((indent == -1) && (cleanComment.charAt(0) == '@')) {
          // Continuation lines of a tag are indented by the tag word plus one, e.g. "@param name
          // text" gives 7.
          indent = cleanComment.indexOf(' ') + 1;
        }

        ret += line.substring(0, crPos) + "\n";
        String header = "";
        for(int space = 0; space < line.length(); space++) {
          if(line.charAt(space) != ' ') {
            break;
          }
          header += " ";
        }
        header += "* ";
        for(int ind = 0; ind < indent; ind++) {
          header += " ";
        }
        holdover = header + line.substring(crPos + 1) + "\n";
      } else {
        ret += line + "\n";
        holdover = null;
        indent = -1;
      }
    }
    return ret;
  }
  /**
   * Removes trailing spaces from a String
   * @param string The string the trailing spaces are to be removed from
   * @return The given string with removed trailing spaces
   */
  public String removeTrailingSpaces(String string) {
    String result = string;
    while(result.endsWith(" ")) {
      result = result.substring(0, result.length() - 1);
    }
    return result;
  }

  /**
   * Removes leading spaces from a String
   * @param string The string the leading spaces are to be removed from
   * @return The given string with removed leading spaces
   */
  public String removeLeadingSpaces(String string) {
    String result = string;
    while(result.startsWith(" ")) {
      result = result.substring(1);
    }
    return result;
  }
  
  private int getLeadingSpaces(String string) {
    for(int pos = 0; pos < string.length(); pos++) {
      if(string.charAt(pos) != ' ') {
        return pos;
      }
    }
    return 0;
  }
}
