package lorlara.tresos.lib2.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Find files in a directory that match a glob pattern.
 */
public class DirectoryScanner{
  
  private List<File> m_files     = new ArrayList<File>();
  private String     m_pattern;
  private String     m_baseDir;
  
  /**
   * Constructs a DirectoryScanner with the given pattern.
   * The pattern may contain wildcard characters '*' or '?' and may be
   * either absolute or relative to the current working directory.<br>
   * The <b>?</b> character matches a single character, and the <b>*</b> character matches zero or more characters. 
   * You specify these wildcard expressions as part of a path and file name. 
   * For example, to list the files under /Public/docs that have a .txt extension, 
   * you would use the pattern /Public/docs/*.txt
   * 
   * @param pattern the pattern to scan for
   */
  public DirectoryScanner(final String pattern){
    // Backslashes become '/' so Windows paths split the same way.
    String p = pattern.replace("\\","/");
    int pos = p.indexOf('*');
    if(pos<0)pos = p.indexOf('?');
    if(pos<0)pos = p.lastIndexOf('/');
    else pos = p.substring(0,pos).lastIndexOf('/');
    m_baseDir = pos<0 ? "." : p.substring(0,pos);
    m_pattern = p.substring(pos+1);
    m_pattern = m_pattern.replace("\\","/");
    // '.' must be escaped before '*' becomes ".*", or the inserted dots would be escaped too. '?'
    // becomes ".", so it matches exactly one character.
    m_pattern = m_pattern.replace(".","\\.");
    m_pattern = m_pattern.replace("*",".*");
    m_pattern = m_pattern.replace("?",".");
  }
  
  /**
   * perform the scan
   * @return a {@link List} of {@link File} having the pattern
   */
  public List<File> scan(){
    m_files = new ArrayList<File>();
    scan(new File(m_baseDir),new File(File.separator));
    return m_files;
  }
  
  private void scan(final File dir, final File path){
    File[] fs = dir.listFiles();
    // listFiles returns null for unreadable or non-directory paths. These are treated as empty.
    if(fs==null)fs=new File[0];
    for (int i = 0; i < fs.length; i++) {
      final File f = fs[i];
      final File rel = new File(path,f.getName());
      if(f.isDirectory()) scan(f,rel);
      else {
        if(matches(rel))m_files.add(new File(m_baseDir+rel.getPath()));
      }
    }
  }
  
  private boolean matches(final File rel){
    String s = rel.getName();
    if(m_pattern.indexOf('/')>=0) s = rel.toString();
    s = s.replace("\\","/");
    // String.matches requires the whole name or path to match.
    if(s.matches(m_pattern)){
      return true;
    }
    return false;
  }

}
