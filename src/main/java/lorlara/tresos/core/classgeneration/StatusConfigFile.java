package lorlara.tresos.core.classgeneration;

import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.sdk.api.tools.OperationStatusTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

public class StatusConfigFile extends AbstractConfigFile {

    public String m_prefix = "0";
    private int m_revision = 0;

    public StatusConfigFile(File source, Class<?> generatorClass,
            int revision) {
        super(source, generatorClass, OperationStatus.class, revision);
        m_imports.add("java.util.Date");
        this.m_revision = revision;
    }

    @Override
    public void checkValidity() throws Exception {
        super.checkValidity();
        if (this.m_bundleName == null) {
            throw new Exception("no bundleName found in file "
                    + this.m_source.getAbsolutePath());
        }
        if (this.m_bundleValue == null) {
            throw new Exception("no bundleValue found in file "
                    + this.m_source.getAbsolutePath());
        }
        if (this.m_targetClass == null) {
            throw new Exception("no targetClass found in file "
                    + this.m_source.getAbsolutePath());
        }

        // check duplicate codes:
        Vector<String> codes = new Vector<String>();
        for (AbstractConfigEntry configEntry : this.m_entries) {
            StatusEntry entry = (StatusEntry) configEntry;
            if (codes.contains(entry.getCode())) {
                throw new Exception("Duplicate code " + entry.getCode()
                        + " in file " + this.m_source);
            }
            codes.add(entry.getCode());
        }
    }

    @Override
    protected String getClassComment() {
        String output = "\n" + "/**\n";
        output += " * BEWARE: This is an automatically generated class. Please do not edit!!!<br>\n";
        output += " * \n";
        if (this.m_description != null) {
            output += " * " + this.m_description.replace("\\n", "\n * ")
                    + "\n";
        } else {
            output += " * Provides static final members with error-codes and error-messages.\n";
        }
        output += " * \n";
        output += " * @author ";
        output += OperationStatusTool.class.getSimpleName() + ".java\n"
                + " */\n";
        return output;
    }

    @Override
    protected String getCodePrefix() {
        String output = "    " + "/**\n";
        output += "     * Prefix for code-numbers in this class\n";
        output += "     */\n";
        if (this.m_revision == 1) {
            output += "    " + "public static final int CODEPREFIX = "
                    + this.m_prefix + ";\n\n";
        } else {
            output += "    " + "public static final String CODEPREFIX = \""
                    + this.m_prefix + "\";\n\n";
        }
        return output;
    }

    @Override
    protected String getConstructors() {
        String output = "    /**\n";
        if (this.m_revision == 1) {
            output += "    "
                    + "* @see lorlara.tresos.lib2.util"
                    + ".OperationStatus#OperationStatus(int, int, Object[], boolean)\n";
        } else {
            output += "    "
                    + "* @see lorlara.tresos.lib2.util"
                    + ".OperationStatus#OperationStatus(String, int, Object[], boolean)\n";
        }
        output += "    " + "*/\n";
        if (this.m_revision == 1) {
            output += "    "
                    + "protected "
                    + getTargetClassName()
                    + "( int code, int severity, Object[] parameters, boolean userStatus ) {\n";
        } else {
            output += "    "
                    + "protected "
                    + getTargetClassName()
                    + "( String code, int severity, Object[] parameters, boolean userStatus ) {\n";
        }
        output += "        " + "super( code, severity, parameters, userStatus );\n";
        output += "    " + "}\n\n";

        output += "    /**\n";
        if (this.m_revision == 1) {
            output += "    "
                    + "* @see lorlara.tresos.lib2.util"
                    + ".OperationStatus#OperationStatus(int, int, Object[], boolean, Date)\n";
        } else {
            output += "    "
                    + "* @see lorlara.tresos.lib2.util"
                    + ".OperationStatus#OperationStatus(String, int, Object[], boolean, Date)\n";
        }
        output += "    " + "*/\n";
        if (this.m_revision == 1) {
            output += "    "
                    + "public "
                    + getTargetClassName()
                    + "( int code, int severity, Object[] parameters, boolean userStatus, Date timestamp ) {\n";
        } else {
            output += "    "
                    + "public "
                    + getTargetClassName()
                    + "( String code, int severity, Object[] parameters, boolean userStatus, Date timestamp ) {\n";
        }
        output += "        "
                + "super( code, severity, parameters, userStatus, timestamp );\n";
        output += "    " + "}\n\n";

        if (this.m_bundleName != null) {
            output += "    " + "/**\n";
            output += "     * @return the name of the resource-properties-file for this OperationStatus\n";
            output += "     */\n";
            output += "    " + "@Override\n";
            output += "    " + "public String getResourceBundleName() {\n";
            output += "        " + "return \"" + this.m_bundleName + "\";\n";
            output += "    " + "}\n";
        }
        return output;
    }

    public void removeEntry(String id) {
        for (AbstractConfigEntry configEntry : new ArrayList<AbstractConfigEntry>(
                this.m_entries)) {
            if (configEntry.m_id.equals(id)) {
                this.m_entries.remove(configEntry);
                break;
            }
        }
    }

    public void save(File file) {
    }

}
