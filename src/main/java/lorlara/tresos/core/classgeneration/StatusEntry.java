/*
 * Holds one status definition read from a status config file and turns it into Java source: a code
 * constant plus a static factory method that builds the target class. The full code is computed
 * from the owning StatusConfigFile's prefix and the entry's own CODE. That code also serves as
 * property id, sort key and display value. The revision passed in picks the constant's form: an
 * int for 1, a String literal for 2, and a registry call otherwise. getJavaCode expects
 * checkValidity to have passed, since it dereferences the severity.
 */
package lorlara.tresos.core.classgeneration;

import lorlara.tresos.sdk.api.tools.OperationStatusTool;

import java.util.LinkedHashMap;
import java.util.Vector;

public class StatusEntry extends AbstractConfigEntry {

    /**
     * Selects the code format used by getCode and getJavaCode.
     */
    private int m_revision = 0;

    public StatusEntry(StatusConfigFile file, int revision) {
        super(file);
        this.m_revision = revision;
    }

    /**
     * Raw CODE value as read, without the prefix.
     */
    public String m_code = null;

    /**
     * A leading "USER_" in any case marks a user status and is dropped from the SEVERITY_ constant
     * name.
     */
    public String m_severity = null;

    @Override
    public String getPropertyId() {
        return getCode();
    }

    /**
     * If the prefix and the code both parse as ints, the result is their sum: prefix "1000" and
     * code "5" give "1005". For revision 1 a parse failure becomes a RuntimeException. Other
     * revisions fall back to joining the two with an underscore, so "ABC" and "5" give "ABC_5".
     */
    public String getCode() throws NumberFormatException {
        if (this.m_revision == 1) {
            try {
                int prefix = Integer
                        .parseInt(((StatusConfigFile) this.m_file).m_prefix);
                return new Integer(prefix + Integer.parseInt(this.m_code))
                        .toString();
            } catch (NumberFormatException nfe) {
                throw new RuntimeException("PREFIX "
                        + ((StatusConfigFile) this.m_file).m_prefix
                        + " is no Integer. Since you are using the old OperationStatus, you must use an Integer as CODE_PREFIX!",
                        nfe);
            }
        } else {
            try {
                int prefix = Integer
                        .parseInt(((StatusConfigFile) this.m_file).m_prefix);
                return new Integer(prefix + Integer.parseInt(this.m_code))
                        .toString();
            } catch (NumberFormatException nfe) {
                return ((StatusConfigFile) this.m_file).m_prefix + "_"
                        + this.m_code;
            }
        }

    }

    @Override
    public void checkValidity() throws Exception {
        super.checkValidity();
        if (this.m_code == null) {
            throw new Exception("No CODE found for entry " + this);
        }
        if (this.m_severity == null) {
            throw new Exception("No SEV found for entry " + this);
        }
    }

    @Override
    public String getJavaCode(AbstractConfigFile cFile) {
        LinkedHashMap<String, Vector<String>> parameters = getParameters();
        String code = getCode();
        // Trace for "user_error": the upper-cased value starts with "USER_", so userStatus is
        // true, and "SEVERITY_USER_ERROR" becomes "SEVERITY_ERROR".
        boolean userStatus = this.m_severity.toUpperCase().startsWith("USER_");
        String severity = "SEVERITY_" + this.m_severity.toUpperCase();
        severity = severity.replaceFirst("USER_", "");
        String ret = "    /**\n";
        ret += TAB + " * "
                + lineFeed("     * ",
                        removeComment(quote(getDefaultLanguageString())))
                + "\n";
        ret += TAB + " */\n";

        if (this.m_revision == 1) {
            ret += TAB + "public static final int CODE_" + this.m_id
                    + " = ";
            ret += code + ";\n\n";
        } else if (this.m_revision == 2) {
            ret += TAB + "public static final String CODE_" + this.m_id
                    + " = \"";
            ret += code + "\";\n\n";
        }
        // other revisions register the code at the OperationStatusRegistry
        else {
            ret += TAB
                    + "public static final String CODE_"
                    + this.m_id
                    + " = "
                    + "OperationStatusRegistry.register( "
                    + this.m_file.getTargetClassName()
                    + ".class, \""
                    + this.m_id
                    + "\", \""
                    + code
                    + "\", "
                    + severity
                    + ");\n\n";
        }

        ret += TAB + "/**\n";

        ret += TAB + " * (Code: " + code + ", Severity: "
                + this.m_severity.toUpperCase() + ") "
                + lineFeed("     * ", removeComment(quote(getDefaultLanguageString()))) + "\n";
        ret += TAB + " *\n";

        // Each parameter maps to a Vector whose element 0 is its Java type and element 1 its
        // description.
        for (String paramName : parameters.keySet()) {
            ret += TAB + " * @param " + paramName + " ";
            ret += parameters.get(paramName).elementAt(1) + "\n";
        }
        ret += TAB + " * @since 2.0\n";
        ret += TAB + " */\n";



        ret += TAB + "public static final " + cFile.getTargetClassName()
                + " " + this.m_id + "( ";
        for (String paramName : parameters.keySet()) {
            ret += parameters.get(paramName).elementAt(0) + " " + paramName
                    + ", ";
        }
        // Strips the comma after the last parameter, so "( int a, " becomes "( int a ". With no
        // parameters the signature stays "( ) {".
        if (ret.endsWith(", ")) {
            ret = ret.substring(0, ret.length() - 2) + " ";
        }
        ret += ") {\n";
        ret += TAB2 + "return new " + this.m_file.getTargetClassName()
                + "( ";
        ret += "CODE_" + this.m_id + ", ";
        ret += severity + ", ";
        ret += "new Object[]{";
        // Primitive parameters are wrapped through unbox so they can go into the Object array.
        for (String paramName : parameters.keySet()) {
            paramName = unbox(paramName);
            ret += paramName + ", ";
        }
        // With no parameters the text ends in "{", so nothing is cut and the result is "new
        // Object[]{}".
        if (ret.endsWith(", ")) {
            ret = ret.substring(0, ret.length() - 2);
        }

        ret += "}, " + userStatus + " );\n";
        ret += TAB + "}\n\n";
        return ret;
    }

    /**
     * Maps the eight primitive type names to a wrapper constructor call. Any other type is passed
     * through unchanged.
     */
    private String unbox(String paramName) {
        LinkedHashMap<String, Vector<String>> parameters = getParameters();
        String type = parameters.get(paramName).elementAt(0);
        if ("int".equals(type)) {
            return "new Integer(" + paramName + ")";
        }
        if ("float".equals(type)) {
            return "new Float(" + paramName + ")";
        }
        if ("double".equals(type)) {
            return "new Double(" + paramName + ")";
        }
        if ("byte".equals(type)) {
            return "new Byte(" + paramName + ")";
        }
        if ("char".equals(type)) {
            return "new Character(" + paramName + ")";
        }
        if ("short".equals(type)) {
            return "new Short(" + paramName + ")";
        }
        if ("long".equals(type)) {
            return "new Long(" + paramName + ")";
        }
        if ("boolean".equals(type)) {
            return "new Boolean(" + paramName + ")";
        }

        return paramName;
    }

    /**
     * An argument that is not a StatusEntry counts as equal. Otherwise the computed codes are
     * compared as Strings, not numbers, so "1005" sorts before "999".
     */
    @Override
    public int compareTo(AbstractConfigEntry o) {
        if (!(o instanceof StatusEntry)) {
            return 0;
        }
        StatusEntry se = (StatusEntry) o;
        return getCode().compareTo(se.getCode());
    }

    @Override
    public String toString() {
        String ret = OperationStatusTool.class.getSimpleName() + "(";
        // getCode is only called when a CODE is present, so toString also works on an entry that
        // has not been validated yet.
        ret += "code: " + (this.m_code != null ? getCode() : "null") + ", ";
        ret += "id: " + this.m_id + ", ";
        ret += "L-en: " + getDefaultLanguageString() + ", ";
        ret += "D-en: " + getDefaultDescString() + ", ";
        ret += "sev:" + this.m_severity + ", ";
        ret += "file: " + this.m_file + ", ";
        ret += "lang: " + this.m_lang + ", ";
        ret += "params: " + this.m_params + ", ";
        ret += ")";
        return ret;
    }

}
