package lorlara.tresos.core.classgeneration;

import lorlara.tresos.lib2.util.UnicodeUtils;
import lorlara.tresos.lib2.util.XMLUtils;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The abstract class which represents a single entity in a configuration file from where code shall be
 * generated. 
 * 
 */
public abstract class AbstractConfigEntry implements Comparable<AbstractConfigEntry> {

    /**
     * the configuration file this entry belongs to, never null
     */
    public AbstractConfigFile m_file = null;

    /**
     * the ID, null until set
     */
    public String m_id = null;

    /**
     * a vector of param mnemonics
     */
    public Vector<String> m_params = new Vector<String>();

    /**
     * A hash map with key=lang and value=text, never null
     */
    public HashMap<String, String> m_lang = new HashMap<String, String>();

    /**
     * A hash map with key=lang and value=desc
     */
    public HashMap<String, String> m_desc = new HashMap<String, String>();

    /**
     * The constructor
     * 
     * @param file
     *            the configuration file that this entry belongs to. If <code>null</code> an Exception
     *            will be thrown.
     */
    public AbstractConfigEntry( AbstractConfigFile file ) {
        // A null file is rejected here, so m_file is never null afterwards, and validationError
        // depends on that.
        if (file == null) throw new IllegalArgumentException("Config file may never be null!");
        m_file = file;
    }

    /**
     * To be called from subclasses when finding a L- line
     * 
     * @param langString -
     *            a line from source file starting with "L-"
     */
    public void addLanguageString( String langString ) {
        // Example: "L-en: Hello {0}" gives the key "en" and the text "Hello {0}". The language is
        // everything before the first colon, without its two-character prefix.
        String langName = langString.split("[:]")[0].substring(2).trim(); //$NON-NLS-1$
        // The text is everything after the first colon, trimmed, so colons inside the text are
        // kept. A line without a colon stores the whole line as its text.
        String value = langString.substring(langString.indexOf(':') + 1).trim();
        m_lang.put(langName, value);
    }

    /**
     * 
     * @param langName -
     *            the language, not null
     * @return the escaped ASCII language String for the given language "" for unknown language,
     *         <code>null</code> if language is known but has no text
     */
    public String getASCIILanguageString( String langName ) {
        // An empty language name falls back to "en", the default language that checkValidity
        // requires.
        if ("".equals(langName)) langName = "en"; //$NON-NLS-1$ //$NON-NLS-2$
        return UnicodeUtils.unicodeToASCIIEscape(m_lang.get(langName));
    }

    /**
     * To be called from subclasses when finding a D- line
     * 
     * @param descString -
     *            a line from source file starting with "D-"
     */
    public void addDescString( String descString ) {
        // This splits the line the same way as addLanguageString, so "D-en: some text" gives the
        // key "en".
        String descLang = descString.split("[:]")[0].substring(2).trim(); //$NON-NLS-1$
        String value = descString.substring(descString.indexOf(':') + 1).trim();
        m_desc.put(descLang, value);
    }

    /**
     * 
     * @param langName -
     *            the language, not null
     * @return the XML quoted description String for the given language
     */
    public String getXMLDescString( String langName ) {
        if ("".equals(langName)) langName = "en"; //$NON-NLS-1$ //$NON-NLS-2$
        return XMLUtils.quoteAll(m_desc.get(langName));
    }

    /**
     * Checks if this entry is valid
     * 
     * @throws Exception -
     *             in reason of error
     */
    public void checkValidity() throws Exception {
        // ID present?
        if (m_id == null) throw new Exception("No ID found for entry " + this); //$NON-NLS-1$
        // is default language string present?
        if (getDefaultLanguageString() == null) throw new Exception("No L-en found for entry " + this); //$NON-NLS-1$

        // Every language, short variants included, may only use placeholders that have a matching
        // parameter.
        for (String language : m_lang.keySet()) {
            String pattern = m_lang.get(language);

            checkNumberOfPlaceholdersValid(pattern, language);

            // Short variants such as "en-s" may leave parameters out, so only full texts must use
            // all of them.
            if (!language.endsWith(LANGUAGEVARIANTSHORT_SUFFIX)) // checks on short strings are skipped
                // java requires all parameters to be used in
                // format strings if they're Format-Strings.
                checkAllParametersUsed(pattern, language);

        }

    }

    /**
     * @return a map which contains param names and classes. Never null.
     */
    protected LinkedHashMap<String, Vector<String>> getParameters() {
        LinkedHashMap<String, Vector<String>> ret = new LinkedHashMap<String, Vector<String>>();
        // Each parameter line becomes one map entry whose vector holds the class at index 0 and
        // the description at index 1. NLSEntry reads them by these indexes. A later line with the
        // same name replaces the earlier value but keeps its position.
        for (int paramNr = 0; paramNr < m_params.size(); paramNr++) {
            String paramLine = m_params.elementAt(paramNr);
            Vector<String> clsAndDesc = new Vector<String>();
            // A single word such as "file-name" becomes a String parameter named "file_name",
            // because a hyphen is not allowed in a Java identifier.
            if (!paramLine.contains("=") && !paramLine.contains(" ")) { //$NON-NLS-1$//$NON-NLS-2$
                // don't use the parameter name, because it's a description
                clsAndDesc.add("String"); //$NON-NLS-1$
                clsAndDesc.add(paramLine);
                ret.put(paramLine.replaceAll("[-]", "_"), clsAndDesc); //$NON-NLS-1$ //$NON-NLS-2$
            } else if (!paramLine.contains("=")) { //$NON-NLS-1$
                clsAndDesc.add("String"); //$NON-NLS-1$
                clsAndDesc.add(paramLine);
                // A free-text line with spaces cannot serve as a name, so its position is used
                // instead: the second line becomes "param2".
                ret.put("param" + (paramNr + 1), clsAndDesc); //$NON-NLS-1$
            } else {
                // use the parameter name
                String paramName = ""; //$NON-NLS-1$
                String paramCls = ""; //$NON-NLS-1$
                // Example: "int count=number of items" gives the class "int", the name "count" and
                // the description "number of items". "name=text" without a class defaults to
                // String.
                String paramValue = paramLine.substring(paramLine.indexOf('=') + 1).trim();
                paramLine = paramLine.substring(0, paramLine.indexOf('='));
                if (!paramLine.contains(" ")) { //$NON-NLS-1$
                    paramCls = "String"; //$NON-NLS-1$
                    paramName = paramLine;
                } else {
                    paramCls = paramLine.split("[ ]")[0]; //$NON-NLS-1$
                    paramName = paramLine.substring(paramLine.indexOf(' ') + 1);
                }
                clsAndDesc.add(paramCls);
                clsAndDesc.add(paramValue);
                ret.put(paramName, clsAndDesc);
            }
        }
        return ret;
    }

    /**
     * escapes the String all quotes (") in the given string by '\' if string is not null
     * 
     * @param string -
     *            the String to quote
     * @return a String with all quotes (") quoted by '\'
     */
    protected static String quote( String string ) {
        return XMLUtils.quote(string);
    }

    /**
     * replaces all \n by newlines in the given string
     * 
     * @param prefix -
     *            sequence of characters that (indent)
     * @param value -
     *            the string
     * @return a String with all \n replaced by the real newline
     */
    protected static String lineFeed( String prefix, String value ) {
        String ret = value;
        if (prefix == null) prefix = ""; //$NON-NLS-1$
        // Each literal backslash-n pair becomes "<br>", a real newline and the prefix. With the
        // prefix " * ", "a\nb" turns into "a<br>", a newline and " * b". The prefix must not
        // contain a backslash-n pair itself, or this loop never ends.
        int idx;
        while ((idx = ret.indexOf("\\n")) > -1) { //$NON-NLS-1$
            ret = ret.substring(0, idx) + "<br>" + '\n' + prefix + ret.substring(idx + 2); //$NON-NLS-1$
        }
        return ret;
    }

    /**
     * replaces all "*&#47;" by "* /"
     * 
     * @param string -
     *            the string
     * @return the string with all "*&#47;" replaced by "* /"
     */
    protected String removeComment( String string ) {
        return string.replaceAll("\\*/", "* /");
    }

    /**
     * @return the default language string (L-en) or <code>null</code> if not set.
     */
    public String getDefaultLanguageString() {
        return m_lang.get("en"); //$NON-NLS-1$
    }

    /**
     * @return the default description string (D-en) or <code>null</code> if not set
     */
    public String getDefaultDescString() {
        return m_desc.get("en"); //$NON-NLS-1$
    }

    /**
     * @return the String int the java file that provides the id of this property
     */
    public abstract String getPropertyId();

    /**
     * @param cFile -
     *            the config file that this entry belongs to
     * @return the java code for this tag
     */
    public abstract String getJavaCode( AbstractConfigFile cFile );

    /**
     * Compares this with another ConfigEntry
     * 
     * @param o -
     *            the object to compare with
     * @return i &lt0 if this is smaller; 0 if equals; i &gt 0 if this is greater
     */
    public abstract int compareTo( AbstractConfigEntry o );

    /**
     * @return a String representation of this
     */
    public abstract String toString();

    /**
     * 
     * @param pattern
     *            pattern string
     * @param lang
     *            the language to present in the exception
     * @throws Exception
     *             in case a placeholder with an out of range index is found.
     */
    protected void checkNumberOfPlaceholdersValid( String pattern, String lang ) throws Exception {
        // MessageFormat fills only indexes below the number of parameters and leaves higher ones,
        // such as "{3}" with two parameters, as literal text, which the regex then finds. The
        // parameter lines themselves are used as arguments. A malformed pattern makes
        // MessageFormat throw IllegalArgumentException.
        String result = MessageFormat.format(pattern, m_params.toArray());
        Pattern regex = Pattern.compile(PLACEHOLDER_REGEX);
        Matcher matcher = regex.matcher(result);
        if (matcher.find()) {
            String message = "Invalid placeholder '" + matcher.group() + "'";
            validationError(message, lang);
        }
    }

    /**
     * 
     * @param pattern
     *            pattern string
     * @param lang
     *            the language to present in the exception
     * @throws Exception
     *             if one of the parameters is not contained in the pattern
     */
    protected void checkAllParametersUsed( String pattern, String lang ) throws Exception {
        // A parameter counts as used when its own text shows up in the formatted result, which
        // means some placeholder took its index.
        String result = MessageFormat.format(pattern, m_params.toArray());
        for (String param : m_params) {
            if (!result.contains(param)) {
                String message = "Unused parameter '" + param + "'";
                validationError(message, lang);
            }
        }
    }

    /**
     * Creates an Exception for a generator reported issue and throws it
     * 
     * @param msg
     *            the reason for the exception
     * @param lang
     *            the language that the pattern refers to
     * @throws Exception
     *             the exception for the issue reported by the generator.
     */
    private void validationError( String msg, String lang ) throws Exception {
        // This always throws, so checking stops at the first problem found.
        throw new Exception(msg
                + " for entry " + m_id + " (file: " + m_file.m_source + ", language: " + lang + ")");
    }

    /** language variant identifier for short strings, e. g. en-s for English Short */
    public static final String LANGUAGEVARIANTSHORT_SUFFIX = "-s";

    /** one tab necessary when generation java code */
    public static final String TAB = "    ";

    /** double tab necessary when generation java code */
    public static final String TAB2 = TAB + TAB;

    /** regular expression for format strings */
    final static public String PLACEHOLDER_REGEX = "\\{\\d+\\}";
}
