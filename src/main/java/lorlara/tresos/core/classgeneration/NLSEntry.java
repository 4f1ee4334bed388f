/*
 * Turns one parsed nls entry into Java source text for the generated class. getJavaCode emits an
 * ID_ constant holding the id, a method named after the id that calls getLocalizedMessage, and a
 * NONLS_ method that calls getMessage. Each piece is documented with the default-language text and
 * with the parameters from getParameters. The generated calls rely on the RESOURCE_BUNDLE field
 * that the config file's code prefix writes. Entries sort by id.
 */
package lorlara.tresos.core.classgeneration;

import lorlara.tresos.sdk.api.tools.NLSTool;

import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * a single nls entry
 * 
 * 
 */
public class NLSEntry extends AbstractConfigEntry {

    /**
     * constructor
     * 
     * @param file
     *            the file that this entry belongs to
     */
    public NLSEntry( AbstractConfigFile file ) {
        super(file);
    }

    /**
     * @return the property ID of this entry
     */
    @Override
    public String getPropertyId() {
        return m_id;
    }

    /**
     * @return the java code for this tag
     */
    @Override
    public String getJavaCode( AbstractConfigFile cFile ) {
        // The map is a LinkedHashMap, so every loop below visits the parameters in the order of
        // m_params, and the javadoc, the signature and the Object[] arguments stay aligned.
        LinkedHashMap<String, Vector<String>> parameters = getParameters();
        String ret = TAB + "/**\n";

        ret += TAB + " * "
                + lineFeed("     * ", removeComment(quote(getDefaultLanguageString())))
                + "\n";
        ret += TAB + " */\n";

        ret += TAB + "public static final String ID_" + m_id + " = ";
        ret += "\"" + m_id + "\";\n\n";

        // add javadoc
        ret += TAB + "/**\n";
        ret += TAB + " * (ID: " + m_id + ") " + lineFeed("     * ", removeComment(quote(getDefaultLanguageString()))) + "\n";
        ret += TAB + " *\n";
        for (String paramName : parameters.keySet()) {
            ret += TAB + " * @param " + paramName + " ";
            // Element 1 is the description, or the value after "=" in the parameter line.
            ret += parameters.get(paramName).elementAt(1) + "\n";
        }
        ret += TAB + " * @since 2.0\n";
        ret += TAB + " */\n";

        ret += TAB + "public static final String " + m_id + "( ";
        for (String paramName : parameters.keySet()) {
            // Element 0 is the parameter type: "String" unless the parameter line names a class
            // before the name.
            ret += parameters.get(paramName).elementAt(0) + " " + paramName + ", ";
        }
        // This drops the trailing separator: "( String a, String b, " becomes "( String a, String
        // b ". With no parameters the text ends in "( ", so nothing is cut and the signature is "(
        // )".
        if (ret.endsWith(", ")) {
            ret = ret.substring(0, ret.length() - 2) + " ";
        }
        ret += ") {\n";

        ret += TAB2 + "return getLocalizedMessage( ";
        ret += "RESOURCE_BUNDLE, ";
        // A revision of 0 or less, or above 3, passes the class loader. Revisions 1 to 3 leave it
        // out, so a revision of 2 gives getLocalizedMessage( RESOURCE_BUNDLE, ID_x, ... ).
        if (m_file.getRevision() <= 0 || m_file.getRevision() > 3) {
                ret += m_file.getTargetClassName() + ".class.getClassLoader(), ";
        }
        ret += "ID_" + m_id + ", ";
        ret += "new Object[]{";
        for (String paramName : parameters.keySet()) {
            ret += paramName + ", ";
        }
        // With no parameters nothing is cut, which gives "new Object[]{}".
        if (ret.endsWith(", ")) {
            ret = ret.substring(0, ret.length() - 2);
        }
        ret += "} );\n";
        ret += TAB + "}\n\n";

        // add javadoc
        ret += TAB + "/**\n";
        ret += TAB + " * (ID: " + m_id + ") " + lineFeed("     * ", removeComment(quote(getDefaultLanguageString()))) + "\n";
        ret += TAB + " *\n";
        for (String paramName : parameters.keySet()) {
            ret += TAB + " * @param " + paramName + " ";
            ret += parameters.get(paramName).elementAt(1) + "\n";
        }
        ret += TAB + " * @since 2.0\n";
        ret += TAB + " */\n";

        // This mirrors the method above, except that it calls getMessage instead of
        // getLocalizedMessage.
        ret += TAB + "public static final String NONLS_" + m_id + "( ";
        for (String paramName : parameters.keySet()) {
            ret += parameters.get(paramName).elementAt(0) + " " + paramName + ", ";
        }
        if (ret.endsWith(", ")) {
            ret = ret.substring(0, ret.length() - 2) + " ";
        }
        ret += ") {\n";

        ret += TAB2 + "return getMessage( ";
        ret += "RESOURCE_BUNDLE, ";
        if (m_file.getRevision() <= 0 || m_file.getRevision() > 3) {
                ret += m_file.getTargetClassName() + ".class.getClassLoader(), ";
        }
        ret += "ID_" + m_id + ", ";
        ret += "new Object[]{";
        for (String paramName : parameters.keySet()) {
            ret += paramName + ", ";
        }
        if (ret.endsWith(", ")) {
            ret = ret.substring(0, ret.length() - 2);
        }
        ret += "} );\n";
        ret += TAB + "}\n\n";

        return ret;
    }

    /**
     * @param o -
     *            the object to compare with
     * @return i &lt0 if this is smaller; 0 if equals; i &gt 0 if this is greater
     */
    @Override
    public int compareTo( AbstractConfigEntry o ) {
        // A non-NLSEntry compares as equal, so mixed entry types keep no defined order.
        if (!(o instanceof NLSEntry)) return 0;
        NLSEntry se = (NLSEntry) o;
        return getPropertyId().compareTo(se.getPropertyId());
    }

    /**
     * @return a String representation of this
     */
    @Override
    public String toString() {
        String ret = NLSTool.class.getSimpleName() + "(";
        ret += "id: " + m_id + ", ";
        ret += "L-en: " + getDefaultLanguageString() + ", ";
        ret += "file: " + m_file + ", ";
        ret += "lang: " + m_lang + ", ";
        ret += "params: " + m_params + ", ";
        ret += ")";
        return ret;
    }

    /**
     * @return <code>true</code> if the language hashmap contains the "en" key
     */
    public boolean hasDefaultLanguageString() {
        return (m_lang.get("en") != null);
    }
}
