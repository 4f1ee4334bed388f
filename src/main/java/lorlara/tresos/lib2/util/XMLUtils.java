package lorlara.tresos.lib2.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.apache.xerces.util.XMLChar;

/**
 * helps with xml stuff
 */
public class XMLUtils {

	
	
	/**
	 * Matches the text between '&' and ';': a decimal reference ("#223"), a hex reference
	 * ("#xE4"), or a name of at least two characters starting with a letter. "lt" matches. A
	 * one-letter name like "a" does not, so that '&' gets escaped.
	 */
	private static final Pattern QUOTE_PATTERN =
		Pattern.compile("#[0-9]+|#x[0-9a-fA-F]+|[a-zA-Z][0-9a-zA-Z]+");
	
	
	private static final String SZ_CODE = "&#223;";
	private static final String SZ_WORD = "&szlig;";
	private static final String UE_SMALL_CODE = "&#252;";
	private static final String OE_SMALL_CODE = "&#246;";
	private static final String AE_SMALL_CODE = "&#228;";
	private static final String UE_SMALL_WORD = "&uuml;";
	private static final String OE_SMALL_WORD = "&ouml;";
	private static final String AE_SMALL_WORD = "&auml;";
	private static final String UE_CAPITAL_CODE = "&#220;";
	private static final String OE_CAPITAL_CODE = "&#214;";
	private static final String AE_CAPITAL_CODE = "&#196;";
	private static final String UE_CAPITAL_WORD = "&Uuml;";
	private static final String OE_CAPITAL_WORD = "&Ouml;";
	private static final String AE_CAPITAL_WORD = "&Auml;";
	private static final String APOS_WORD = "&apos;";
	private static final String QUOT_WORD = "&quot;";
	private static final String AMP_WORD = "&amp;";
	private static final String GT_WORD = "&gt;";
	private static final String LT_WORD = "&lt;";
	private static final String NEWLINE_CODE = "&#10;";
	private static final String TAB_CODE = "&#9;";
	private static final String XMLNS = "xmlns";
	private static final String XSISCHEMALOCATION = "xsi:schemaLocation";
	
	private static final String INDENT_STR = "                                                                                                                                                                                                                                             ";
    
    /** one indent level in spaces. */
    public static final int INDENT = 2;
    
    /**
     * Tags whose values the namespaced getXMLLine writes without quoting. The set is public and
     * mutable, so additions change the output for every caller.
     */
    public static Set<String> elementsWithMixedContents = new HashSet<String>(2);
    
    static {
    	elementsWithMixedContents.add("CONDITION-FORMULA");
        elementsWithMixedContents.add("ECUC-QUERY-EXPRESSION");
        elementsWithMixedContents.add("VALIDATION-FORMULA");
    }

    /**
     * Quotes a string that shall be part of a XML value or Attribut. That means &#xxx; shalt not be quoted into &amp;&#xxx; etc.
     * <br/>German umlauts and sharp s are replaced by their numeric character references.
	 */
	public static String quote(
		String value
	) {
	  
	  // null and "" come back unchanged.
	  if (null == value || 0 == value.length()) {
	    return value;
	  }
	  
	  // Returns the same instance when nothing needs replacing. The character list must stay in
	  // step with the switch below. An '&' triggers the slow path even when it begins a reference
	  // that ends up kept.
	  if (!XMLUtils.needsQuote(value)) {
	    return value;
	  } // if
	  
	  int length = value.length();
    StringBuilder ret = new StringBuilder(length+16);        
    char s;
    // Example: "a&b&lt;ä" becomes "a&amp;b&lt;&#228;". The '&' before "lt;" is kept because "&lt;"
    // is in the known set.
    for (int i=0 ; i<length ; i++) {
      switch (s=value.charAt(i)) {
        case '<':
          ret.append(LT_WORD);
          break;
        case '>':
          ret.append(GT_WORD);
          break;
        case '\"':
          ret.append(QUOT_WORD);
          break;
        case '&':
          int len = XMLUtils.specialWordLength(value, i);
          if (len > 0) {
          	// it is a special-sequence that shall not be changed.
            ret.append(value.substring(i, i+len));
            // Jumps past the kept sequence so its characters are copied once and not escaped
            // again. The loop's i++ supplies the final step.
            i += len - 1;
          } else {
          	// it is not a special one and we have to escape it
          	ret.append(AMP_WORD);
          } // else
          break;
        case '\'':
          ret.append(APOS_WORD);
          break;
        case '\u00c4':
          ret.append(AE_CAPITAL_CODE);
          break;
        case '\u00d6':
          ret.append(OE_CAPITAL_CODE);
          break;
        case '\u00dc':
          ret.append(UE_CAPITAL_CODE);
          break;
        case '\u00df':
          ret.append(SZ_CODE);
          break;
        case '\u00e4':
          ret.append(AE_SMALL_CODE);
          break;
        case '\u00f6':
          ret.append(OE_SMALL_CODE);
          break;
        case '\u00fc':
          ret.append(UE_SMALL_CODE);
          break;
        default:
          ret.append(s);
          break;
      } // switch
    } // for i
        
    return ret.toString();
  } // quote

	
	private static boolean needsQuote(
		String value
	) {
		for (int i=0 ; i<value.length() ; i++) {
      switch (value.charAt(i)) {
        case '<':
        case '>':
        case '\"':
        case '&':
        case '\'':
        case '\u00c4':
        case '\u00d6':
        case '\u00dc':
        case '\u00df':
        case '\u00e4':
        case '\u00f6':
        case '\u00fc':
          return true;
      } // switch
    } // for i
    
    return false;
	} // needsQuote
	
	
	/**
	 * quotes a string that shall be part of a XML-attribute.
	 */
	public static String quoteAttributeValue (
		String value
	) {
	  if (null == value || 0 == value.length()) {
      return value;
    }
	  
	  // Quoting must run before the whitespace codes are added. quote keeps only references of
	  // length 4 to 7 with a known shape, so "&#10;" (5) or "&#9;" (4) would come back as
	  // "&amp;#10;" or "&amp;#9;" if added first.
	  value = XMLUtils.quote(value);
    
	  if (!XMLUtils.attributeNeedsQuote(value)) {
      return value;
    } // if
	  
	  int length = value.length();
    StringBuilder ret = new StringBuilder(length+16); 
    char s;
	  for (int i=0 ; i<length ; i++) {
	    switch (s=value.charAt(i)) {
	      case '\t':
	        ret.append(TAB_CODE);
	        break;
	      case '\n':
	        ret.append(NEWLINE_CODE);
	        break;
	      // CRLF collapses into a single "&#10;". A lone CR also becomes "&#10;".
	      case '\r':
	        ret.append(NEWLINE_CODE);
	        if (i + 1 < length && value.charAt(i+1) == '\n') {
	          i++;
	        } // if
	        break;
	      default:
	        ret.append(s);
          break;
	    } // switch
	  } // for i
	  
	  return ret.toString();	  
	} // quoteAttributeValue

	
  private static boolean attributeNeedsQuote(
    String value
  ) {
    for (int i=0 ; i<value.length() ; i++) {
      switch (value.charAt(i)) {
        case '\t':
        case '\n':
        case '\r':
          return true;
      } // switch
    } // for i
    
    return false;
  } // attributeNeedsQuote
	
	
	private static int specialWordLength(
		String value,
		int offset
	) {
		// Distance from the '&' to the next ';', counting both. For "&lt;" at offset 0, indexOf
		// gives 3 and len is 4. With no ';' after offset, indexOf is -1 and len is -offset, which
		// is at most 0 and rejected below.
		int len = value.indexOf(';', offset)-offset+1;
		
		// 4 to 7 spans the known set: "&gt;" is 4, "&amp;" is 5, "&#223;" and "&uuml;" are 6,
		// "&szlig;" is 7. Anything else returns 0, so quote escapes the '&'.
		if (len < 4 || len > 7) {
      return 0;
    } // if
		
		String s = value.substring(offset);
		if (len == 4) {
			if (s.startsWith(GT_WORD)) {
				return len;
			} // if
			if (s.startsWith(LT_WORD)) {
				return len;
			} // if
		} else if (len == 5) {
			if (s.startsWith(AMP_WORD)) {
				return len;
			} // if
		} else if (len == 6) {
  		if (s.startsWith(SZ_CODE)) {
  			return len;
  		} // if
  		if (s.startsWith(UE_SMALL_CODE)) {
  			return len;
  		} // if
  		if (s.startsWith(OE_SMALL_CODE)) {
  			return len;
  		} // if
  		if (s.startsWith(AE_SMALL_CODE)) {
  			return len;
  		} // if
  		if (s.startsWith(UE_SMALL_WORD)) {
  			return len;
  		} // if
  		if (s.startsWith(OE_SMALL_WORD)) {
  			return len;
  		} // if
  		if (s.startsWith(AE_SMALL_WORD)) {
  			return len;
  		} // if
  		if (s.startsWith(UE_CAPITAL_CODE)) {
  			return len;
  		} // if
  		if (s.startsWith(OE_CAPITAL_CODE)) {
  			return len;
  		} // if
  		if (s.startsWith(AE_CAPITAL_CODE)) {
  			return len;
  		} // if
  		if (s.startsWith(UE_CAPITAL_WORD)) {
  			return len;
  		} // if
  		if (s.startsWith(OE_CAPITAL_WORD)) {
  			return len;
  		} // if
  		if (s.startsWith(AE_CAPITAL_WORD)) {
  			return len;
  		} // if
  		if (s.startsWith(APOS_WORD)) {
  			return len;
  		} // if
  		if (s.startsWith(QUOT_WORD)) {
  			return len;
  		} // if
  		// Any six-character sequence starting "&#" is kept, that is, exactly three characters
  		// between "&#" and ';'. Numeric references of other lengths return 0 here.
  		if (s.charAt(1) == '#') {
  			// should be something like &#xxx;
  			// we know this already by the __length of len__
  			return len;
  		} // if
		} else if (len == 7) {
  		if (s.startsWith(SZ_WORD)) {
  			return len;
  		} // if
		} // else
		
		return 0;
	} // specialWordLength
	
	
  public static String quoteAll(
    String value
  ) {
    if (null == value) {
      return null;
    }
    
    char[] chars = value.toCharArray();
    StringBuilder result = new StringBuilder(chars.length + 16);
    
    for (int i=0 ; i<chars.length ; i++) {
      char c = chars[i];
      
      if (c == '<') { 
        result.append(LT_WORD);
      } else if (c == '>') { 
        result.append(GT_WORD);
      } else if ((c == '&') && (!isQuote(i, value))) {
        result.append(AMP_WORD);
      } else if (c < 127) {
        result.append(c);
      } else {
        // Characters from 127 upward become hex references with at least four digits, for example
        // 'ä' (0xE4) becomes "&#x00e4;". Quotes and apostrophes pass unchanged.
        result.append(String.format("&#x%04x;", new Integer(c)));
      } // else
    } // for i
    
    return result.toString();
  } // quoteAll
  
  
  private static boolean isQuote(
    int startIndex,
    String value
  ) {
    int indexOfNextSemicolon = value.indexOf(';', startIndex + 1);
    
    if (indexOfNextSemicolon == -1) {
      return false;
    } // if
    
    // The text between the '&' and the next ';'. For "&amp;" this is "amp", which matches.
    String potentialQuote = value.substring(startIndex + 1, indexOfNextSemicolon); 
    
    return QUOTE_PATTERN.matcher(potentialQuote).matches();
  } // isQuote
    
  
  /**
   * makes a char-sequence ascii by replacing chars &gt; 127 with '?'.
   * The char-encoding should be UTF-8 (because of umlauts) but only ascii is 
   * allowed in xml-identifiers.
   * 
   * @param input: the char sequence that is assumed to be utf-8
   * @return ascii-string
   */
  public static String toASCII(
    final String input
  ) {
    int firstNonASCII = XMLUtils.firstNonASCII(input);
    if (firstNonASCII < 0) {
      // the string is already ascii...
      return input;
    } // if
    
    char[] contents = input.toCharArray();
    
    // Each UTF-16 unit at 128 or above becomes a single '?', so the length stays the same. When
    // the input is already ASCII, that same instance is returned.
    for (int i = firstNonASCII ; i<input.length() ; i++) {
      char c = input.charAt(i);
      if (c >= 128) {
        contents[i] = '?';
      } // if
    } // for i
    
    return new String(contents); 
  } // toASCII
  
  
  /**
   * makes a String-Buffer ascii by replacing chars &gt; 127 with '?'.
   * The char-encoding should be UTF-8 (because of umlauts) but only ascii is 
   * allowed in xml-identifiers.
   * 
   * @param input: the char sequence that is assumed to be utf-8
   * @return ascii-string
   */
  public static StringBuffer toASCII(
    final StringBuffer input
  ) {
    int firstNonASCII = XMLUtils.firstNonASCII(input);
    
    if (firstNonASCII < 0) {
      // the string is already ascii...
      return input;
    } // if
    
    // A new buffer is returned only when something is replaced. An ASCII-only input comes back as
    // the same object.
    StringBuffer ret = new StringBuffer();
    ret.append(input.substring(0, firstNonASCII));
    
    for (int i = firstNonASCII ; i<input.length() ; i++) {
      char c = input.charAt(i);
      if (c < 128) {
        ret.append(c);
      } else {
        ret.append('?');
      } // else
    } // for i
    
    return ret;
  } // toASCII
  
  
	private static int firstNonASCII(
	  final CharSequence input
	) {
	  for (int i = 0 ; i<input.length() ; i++) {
	    char c = input.charAt(i);
	    if (c >= 128) {
	      return i;
	    } // if
	  } // for i
	  return -1;
	} // firstNonASCII
	
  
  /**
   * reads a given xml-file for a namespace-declaration.
   * To speed things up, only the first xml-tag will be scanned here.
   * @param file: the file to read.
   * @param prefix: "" for default-namespace, else "prefix" ...
   * @return ns
   */
  public static String getXmlNs(
    final File file,
    final String prefix
  ) {
    return XMLUtils.getXmlNs(file, prefix, 0);
  } // getXmlNs
	
	
	/**
	 * reads a given xml-file for a namespace-declaration.
	 * To speed things up, only the first xml-tag will be scanned here.
	 * @param file: the file to read.
	 * @param prefix: "" for default-namespace, else "prefix" ...
	 * @param maxLines: 0 for unlimited, else max. lines to be processed.
	 * @return ns
	 */
	public static String getXmlNs(
		final File file,
		final String prefix,
		final int maxLines
	) {
  	if (!file.isFile() || !file.canRead()) {
  		return null;
  	} // if

    final String firstTagContent = getFirstRegularTag(file, maxLines);
		  
    return XMLUtils.getXmlNs(prefix, firstTagContent);
	} // getXmlNs


	
	public static String getXmlNs(
    final String prefix,
    final String tagContent
  ) {
	  if (null == tagContent) {
	    return null;
	  } // if
	  
	  // string is tokenized
	  String tokens[] = tagContent.split("\\s+");
	  // xmlnsPrefix
	  String xmlnsPrefix = prefix;
	  // A null prefix means "use the prefix of the element name". For "ns:root" that is "ns",
	  // which looks for xmlns:ns. With no colon it looks for plain xmlns.
	  if (null == xmlnsPrefix) {
	    // find prefix in token
	    int idx = tokens[0].indexOf(':');
	    if (idx == -1) {
	      xmlnsPrefix = "";
	    } else {
	      xmlnsPrefix = tokens[0].substring(0, idx);
	    }
	  } // if;
	  // attribute name 
    String attName = (0 != xmlnsPrefix.length() ? XMLNS + ":" + xmlnsPrefix : XMLNS);
	  
		// loop trough all tags of first xml-tag (skip node name)
		int i = 1;
		while (i<tokens.length) {
			// split attribute at "="
			String[] attribute = tokens[i].split("=");
			// the xmlns-tag has exactly two entries 
			if (attribute.length != 2) {
				i++;
				continue;
			} // if
			if (!attName.equals(attribute[0])) {
				i++;
				continue;
			}
			if (attribute[1].length() < 2) {
				return null;				
			}
			// remove quotes, and the '/' of a self-closing tag after the closing one
			return attribute[1].substring(1).replaceFirst("[\"']/?$", "");
		};
		
		return "";    
  } // getXmlNs


	
	/**
	 * reads a given xml-file for a schemLocationn-declaration.
	 * To speed things up, only the first xml-tag will be scanned here.
	 * @param file: the file to read.
	 * @param maxLines: 0 for unlimited, else max. lines to be processed.
	 */
	public static String getXsiSchemaLocation(
		File file,
		int maxLines
	) {
  	if (!file.isFile() || !file.canRead()) {
  		return null;
  	} // if
		
    final String firstTagContent = getFirstRegularTag(file, maxLines);
    
    return XMLUtils.getXsiSchemaLocation(firstTagContent);
	  
	} // getXsiSchemaLocation
	
	
	
	public static String getXsiSchemaLocation(
    final String tagContent
  ) {
	  if (null == tagContent) {
      return null;
    } // if
	  
    // string is tokenized
    String tokens[] = tagContent.split("\\\"\\s+");
    
    // attribute name 
    String attName = XMLUtils.XSISCHEMALOCATION;
    
    // loop trough all tags of first xml-tag (skip node name)
    int i = 0;
    while (i < tokens.length) {
      // split attribute at "="
      String[] attribute = tokens[i].split("=");
      // the xmlns-tag has exactly two entries 
      if (attribute.length != 2) {
        i++;
        continue;
      } // if
      if (attribute[0].indexOf(attName) < 0) {
        i++;
        continue;
      } // if
      if (attribute[1].length() < 2) {
        return null;        
      } // if
      // remove the leading '\"' and the closing one, which the split leaves on the last attribute
      // together with the '/' of a self-closing tag
      return attribute[1].substring(1).replaceFirst("\"/?$", "");
    } // while
    
    return "";    
  } // getXsiSchemaLocation
	

	public static String getFirstRegularTag(
	  final File file,
	  final int maxLines
	) {
	  @SuppressWarnings("resource")
		FileInputStream fis = null;
	  LineNumberReader reader = null;
	  
	  try {
  		fis = new FileInputStream(file);
  	  UnicodeInputStream stream = new UnicodeInputStream(fis);
  	  String encoding = stream.getEncoding("ISO-8859-1");
  	  reader = new LineNumberReader(new InputStreamReader(stream, encoding));
  	  int current;
  	  char ch;
  	
  	  while ((current = reader.read()) != -1) {
  	    // LineNumberReader counts line terminators already read. Once that count passes maxLines,
  	    // no tag is returned.
  	    if (maxLines > 0 && reader.getLineNumber() > maxLines) {
  	      return null;
  	    } // if
  			ch = (char) current;
  	
  			// Only whitespace may come before the first '<'. Any other leading character yields
  			// null.
  			if (ch != '<') {
  				if (XMLChar.isSpace(ch)) {
  				  continue;
  				}//if
  				//if it is another char, file is unexpected
  				return null;
  			} else {
  			  // remember read position
  			  reader.mark(8);
    			current = reader.read();
    			if (current == -1) {
    			  return null;
    			} // if 
    			ch = (char) current;
    			if (ch == '?') { //xml declaration 
    			  //skip this 
    			  if (!XMLUtils.skipQuestionMarkSection(reader)) {
	    			   return null;
	    			} // if
    			} else if (ch == '!') { //dtd declaration
    				if (!XMLUtils.skipExclamationMarkSection(reader)) {
    				  return null;
    			  } // if
    			} else if (XMLChar.isNameStart(ch)) { 
    			  //normal tag pattern  <[ xmlvalidchar ]+ ...
    				// first tag found 
    			  String content = XMLUtils.extractTagContent(reader);
    			  return content;
  			  } else {  //other unknown types
  			    // Any other character after '<' is also taken as the start of the tag.
  			    String content = XMLUtils.extractTagContent(reader);
  			    return content;
  			  }//else
    		}//else
  	  }//while
  	  return null;
    } catch (Exception ex) {
     	// not a valid xml file
     	return null;
  	} finally {
  	  Files.close(fis, reader);
    } // finally	  
	} // getFirstRegularTag();

	
	private static String extractTagContent(
	  final LineNumberReader reader
	) throws IOException {
	  int current;
	  StringBuffer buffer = new StringBuffer();
    char ch;
	  //reset to get tag name
    reader.reset();
    while ((current = reader.read()) != -1) { //extract tag content
      ch = (char) current;
      if (ch == '>') {
        break;
      }//if
      buffer.append(ch);
    }//while
    if (current == -1) { //tag without >? 
      return null;
    } // if
    
    return buffer.toString();
	} // extractTagContent
	
	
	private static boolean skipQuestionMarkSection(
	  final LineNumberReader reader
	) throws IOException {
	  char ch;
	  int current;
	  
	  while ((current = reader.read()) != -1) {
Skip: {    
        ch = (char) current;
        if (ch != '?') {
          break Skip;
        }//if   
        current = reader.read();
        if (current == -1) {
          return false; 
        }//if
        ch = (char) current;
        if (ch == '>') {
          return true;
        }//if
      }//Skip
	  }//while  
	  return false;
	} // skipQuestionMarkSection
	
	
	private static boolean skipExclamationMarkSection(
	  final Reader reader
	) throws IOException {
	  int current = reader.read();
	  char ch;
	  if (current == -1) {
	    return false;
	  }//if     
	  ch = (char) current;
	  // Anything beginning "<![" is skipped up to the next "]]>".
	  if (ch == '[') { //cdata section
	    return XMLUtils.skipCData(reader);
	  } else { //dtd or comment section
	    switch (ch) {
	      case '-': {
	        //expect comment, but only ignore it, if it is a valid one
	        current = reader.read();
	        if (current == -1) {
            return false;
          }//if      
	        ch = (char) current;
	          if (ch == '-') { //found it!
	            return XMLUtils.skipComment(reader);                  
	          } else { //not a comment, unknown! 
	            return false;      
	          }//else     	      	  
	      } // case
	      case 'D': {
	        StringBuffer sb = new StringBuffer("D");
	        // Reads six more characters so the text can be compared with "DOCTYPE".
	        while (sb.toString().length() < 7) {
	  	      current = reader.read();
	  		  ch = (char) current;
	  		  sb.append(ch);
	        }//while
	        if (sb.toString().equals("DOCTYPE")) {
	          return XMLUtils.skipDocType(reader); 
	        } else {  //wrong lexer token         
	          return false;  
	        }//else    	     
	      } // case
	      default:
	        return false;
	    }//switch
  	}//else	
	} // skipExclamationMarkSection
	
	
	private static boolean skipDocType(
	  final Reader reader
	) throws IOException {
	  
	  boolean inInternalSubset = false;
	  int current;
	  char ch;
	  
	  while ((current = reader.read()) != -1) {
DocType: {  
  	    ch = (char) current;
  	    
  	    // Inside "[...]" only comments and the closing ']' are acted on. A ']' must be followed by
  	    // optional whitespace and then '>' to end the DOCTYPE, otherwise parsing fails.
  	    if (inInternalSubset) {
  	      switch (ch) {
  	        case ']': {
  	          //end of internal subset
  		      current = reader.read();
  		      if (current == -1) {
              return false;
            }//if      
  		      ch = (char) current;
    		  while (XMLChar.isSpace(ch)) {
    			current = reader.read();
    			if (current == -1) {
                  return false;
                }//if      
    			ch = (char) current;
    		  } // while
    		  if (ch == '>') { //and it is the end of DOCTYPE
    			return true;
            }//if
    		  return false;
  	        } // case
  	        case '<': {
  	          break;
  	        } // case
  	        default: {
  	          break DocType;
  	        } // default
  	      } // switch
  	      
  	      //we are in internal subset, expect comment or end of contents
  	      //read <!--
  	      current = reader.read();			
          if (current != 33) { //!
            break DocType;
          }//if	    
  	      current = reader.read();
          if (current != 45) { //-
            break DocType;
          }//if          
  	      current = reader.read();
          if (current == -1 || (char) current != '-') {
            return false;
          }//if
          if (!XMLUtils.skipComment(reader)) {
            return false;
          }//if
          break DocType;
  	    } // if
  	        
  	    switch (ch) {
  	      case '>': {
  	        return true;             
  	      } // case
  	      // Outside the internal subset, '[' opens it and '>' ends the DOCTYPE. All other
  	      // characters are skipped.
  	      case '[': {
  	        inInternalSubset = true;
  	        break;
  	      } // case
  	      default: { 
  	      } // default
  	    } // switch
  	    
    } // DocType
	  } // while
	  
	  return false;
	} // skipDocType
	
	
	private static boolean skipComment(
	  final Reader reader
	) throws IOException {
	  int current;
	  char ch;
	  
	  //it is an xml-comment, ignore everything until end of command       
	  while ((current = reader.read()) != -1) {	 
		ch = (char) current;
		if (ch == '-') { //maybe
		  current = reader.read();
		  if (current == -1) {
            return false;
          }//if
		  ch = (char) current;
		  if (ch == '-') { // it is a comment part
		    current = reader.read();
		    if (current == -1) {
              return false;
            }//if
		    ch = (char) current;              
		    // Only "-->" ends the comment. A "--" followed by anything else returns false, as XML
		    // does not allow "--" inside a comment.
		    if (ch == '>') {  //it is a comment end tag
		      return true; 
		    } // if
		    // "--" inside a comment is not allowed
		    return false;
	      }//if	      
		} // if
	  } // while
	  
	  return false;
	} // skipComment
	
	
	private static boolean skipCData(
	  final Reader reader
	) throws IOException {
	  int current;
	  char ch;
	  
	  //it is an cdata contents area, ignore everything to ]]>
	  while ((current = reader.read()) != -1) {		 
  		ch = (char) current;
  		if (ch == ']') {	  
  		  // find end of cdata
  		  current = reader.read();
  		  if (current == -1) {
            return false;
          }//if
  		  ch = (char) current;
  		  // Any run of ']' followed by '>' ends the section, for example "]]]>". A single ']'
  		  // followed by '>' does not.
  		  if (ch == ']') {
  		    while (ch == ']') {
  		      current = reader.read();
  		      if (current == -1) {
                  return false;
                }//if
  		    	ch = (char) current;
  		    } // while
  		    if (ch == '>') { //it is a cdata end tag	
  				  return true;
  	          } // if
  		  } // if
	     }//if
      }//while
	  
	  return false;
	} // skipCData
	
	
	
	public static String getXMLOpenTag(
		int indent,
		String ns, 
		String tag,
		Map<String, String> attribs,
		boolean forceUnixLF
	) {
		// Attribute continuation lines are indented by indent plus the length of "<ns:tag", so
		// each following attribute lines up under the first. With indent 2 and tag "a",
		// continuation lines get 4 spaces before their leading blank.
		String tagString = "<" + XMLUtils.getNSString(ns) + tag;
		return 
      getIndent(indent) + tagString + 
      XMLUtils.getXMLAttribString(indent + tagString.length(), attribs, forceUnixLF) + 
      ">" + StringUtils.getNewLine(forceUnixLF);
	} // getXMLOpenTag
	
	
	public static String getXMLCloseTag(
	  int indent,
	  String ns,
	  String tag,
	  boolean forceUnixLF
	) {
	  return getIndent(indent) + 
	         "</" + XMLUtils.getNSString(ns) + tag + ">" + 
	         StringUtils.getNewLine(forceUnixLF);
	} // getXMLCloseTag
	
	
	public static String getIndent(
		int indent
	) {
    // indent must lie between 0 and the length of INDENT_STR, otherwise substring throws
    // StringIndexOutOfBoundsException.
    return XMLUtils.INDENT_STR.substring(0, indent);
  } // getIndent
	
	
	private static String getNSString(
		String ns
	) {
		if (null != ns && !"".equals(ns)) {
			return ns + ":";
		} // if

		// default namespace
		return "";
	} // getNSString


	
	
	/**
	 * Sorts the attributes before adding to the result string.
	 */
  private static String getXMLAttribString(
    final int indent,
    final Map<String, String> attribs,
    final boolean forceUnixLF
  ) {
    
    if (attribs == null) {
      return "";
    } // if
    
    String value;
    String attrs = ""; 
    
    // sort attribs:
    Set<String> attribNames = new TreeSet<String>(attribs.keySet());
    
    for(String attrName: attribNames) {
      
      if (null == attrName || "".equals(attrName)) {
        continue;
      }
      
      value = attribs.get(attrName);
      // An attribute with a null value is left out entirely rather than written empty.
      if (value == null) {
        continue;
      } // if
      
      // The first attribute stays on the tag's line. Each later one starts on a new, aligned line.
      if (!"".equals(attrs)) {
        attrs += StringUtils.getNewLine(forceUnixLF);
        attrs += getIndent(indent);
      } // if
      attrs += " " + attrName + "=\"" + XMLUtils.quoteAttributeValue(value) + "\"";    
    }
    
    return attrs;
  } // getXMLAttribString
  
  
  public static String getXMLLine(
    int indent, 
    String tag,
    String value,
    boolean forceUnixLF
  ) {
    if (tag == null) {
      throw new IllegalArgumentException("xml-tag may not be null!");
    } // if
    
	String indentStr = getIndent(indent);
    // A null value gives an empty element such as "<tag/>". Unlike the namespaced variant, this
    // one always quotes the value.
    if (value == null) {
      return indentStr + "<" + tag + "/>" + StringUtils.getNewLine(forceUnixLF);
    } // if
    
    value = StringUtils.transformNewlines(value, forceUnixLF);
    value = XMLUtils.quote(value);
    
    return 
      indentStr + "<" + tag + ">" + value + "</" + tag + ">" + 
      StringUtils.getNewLine(forceUnixLF);
  } // getXMLLine
  
  
  public static String getXMLLine(
    int indent, 
    String ns,
    String tag,
    String value,
    Map<String, String> attribs,
    boolean forceUnixLF
  ) {
    if (tag == null) {
      throw new IllegalArgumentException("xml-tag may not be null!");
    } // if
    
    String nsTag = getNSString(ns) + tag;
    // tagString already includes the indent, so the attribute offset counts it as well. This
    // matches getXMLOpenTag.
    String tagString = getIndent(indent) + "<" + nsTag;
    
    String attrs = 
      XMLUtils.getXMLAttribString(tagString.length(), attribs, forceUnixLF);
    
    if (value == null) {
      return tagString + attrs + "/>" + StringUtils.getNewLine(forceUnixLF);
    } // if
    
    value = StringUtils.transformNewlines(value, forceUnixLF);
    // Mixed-content elements are written unquoted so their markup passes through. The lookup uses
    // the tag without its namespace prefix.
    if (XMLUtils.isQuotingNecessary(tag)) {
    	value = XMLUtils.quote(value);
    }
    return 
      tagString + attrs + ">" + value + "</" + nsTag + ">" + 
      StringUtils.getNewLine(forceUnixLF);
  } // getXMLLine
  
  private static boolean isQuotingNecessary(String tag) {
  	if (XMLUtils.elementsWithMixedContents.contains(tag)) {
  		return false;
  	}
  	return true;
  }
  
  public static String getXMLComment(
    int indent, 
    String comment,
    boolean forceUnixLF
  ) {
    // null or empty comments produce no output at all, not "<!---->".
    if (null == comment || 0 == comment.length()) {
      return "";
    } // if
    
    comment = StringUtils.transformNewlines(comment, forceUnixLF);
    // "--" may not stand in a comment, nor "-" before its end: a space follows such a hyphen.
    comment = XMLUtils.quote(comment).replaceAll("-(?=-|$)", "- ");
	return getIndent(indent) + "<!--" + comment + "-->" + StringUtils.getNewLine(forceUnixLF);
  }
  
} // class XMLUtils
