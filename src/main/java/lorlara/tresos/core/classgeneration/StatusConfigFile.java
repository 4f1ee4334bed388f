package lorlara.tresos.core.classgeneration;

import lorlara.tresos.lib2.util.Files;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.sdk.api.tools.OperationStatusTool;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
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
        String output = TAB + "/**\n";
        output += "     * Prefix for code-numbers in this class\n";
        output += "     */\n";
        if (this.m_revision == 1) {
            output += TAB + "public static final int CODEPREFIX = "
                    + this.m_prefix + ";\n\n";
        } else {
            output += TAB + "public static final String CODEPREFIX = \""
                    + this.m_prefix + "\";\n\n";
        }
        return output;
    }

    @Override
    protected String getConstructors() {
        String output = "    /**\n";
        if (this.m_revision == 1) {
            output += TAB
                    + "* @see lorlara.tresos.lib2.util"
                    + ".OperationStatus#OperationStatus(int, int, Object[], boolean)\n";
        } else {
            output += TAB
                    + "* @see lorlara.tresos.lib2.util"
                    + ".OperationStatus#OperationStatus(String, int, Object[], boolean)\n";
        }
        output += TAB + "*/\n";
        if (this.m_revision == 1) {
            output += TAB
                    + "protected "
                    + getTargetClassName()
                    + "( int code, int severity, Object[] parameters, boolean userStatus ) {\n";
        } else {
            output += TAB
                    + "protected "
                    + getTargetClassName()
                    + "( String code, int severity, Object[] parameters, boolean userStatus ) {\n";
        }
        output += TAB2 + "super( code, severity, parameters, userStatus );\n";
        output += TAB + "}\n\n";

        output += "    /**\n";
        if (this.m_revision == 1) {
            output += TAB
                    + "* @see lorlara.tresos.lib2.util"
                    + ".OperationStatus#OperationStatus(int, int, Object[], boolean, Date)\n";
        } else {
            output += TAB
                    + "* @see lorlara.tresos.lib2.util"
                    + ".OperationStatus#OperationStatus(String, int, Object[], boolean, Date)\n";
        }
        output += TAB + "*/\n";
        if (this.m_revision == 1) {
            output += TAB
                    + "public "
                    + getTargetClassName()
                    + "( int code, int severity, Object[] parameters, boolean userStatus, Date timestamp ) {\n";
        } else {
            output += TAB
                    + "public "
                    + getTargetClassName()
                    + "( String code, int severity, Object[] parameters, boolean userStatus, Date timestamp ) {\n";
        }
        output += TAB2
                + "super( code, severity, parameters, userStatus, timestamp );\n";
        output += TAB + "}\n\n";

        if (this.m_bundleName != null) {
            output += TAB + "/**\n";
            output += "     * @return the name of the resource-properties-file for this OperationStatus\n";
            output += "     */\n";
            output += TAB + "@Override\n";
            output += TAB + "public String getResourceBundleName() {\n";
            output += TAB2 + "return \"" + this.m_bundleName + "\";\n";
            output += TAB + "}\n";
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

    /**
     * Writes this config in the status-file format that OperationStatusTool.loadFile reads.
     */
    public void save(File file) throws IOException {
        String output = "PREFIX : " + this.m_prefix + "\n";
        if (this.m_targetClass != null) {
            output += "TARGET-CLASS : " + this.m_targetClass + "\n";
        }
        if (this.m_bundleName != null) {
            output += "BUNDLE-NAME : " + this.m_bundleName + "=" + this.m_bundleValue + "\n";
        }
        // The first import is java.util.Date, which the constructor adds on every load.
        for (String imprt : this.m_imports.subList(1, this.m_imports.size())) {
            output += "IMPORT : " + imprt + "\n";
        }
        if (this.m_extends != null && this.m_extends.length() > 0) {
            output += "EXTENDS : " + this.m_extends + "\n";
        }
        for (String implmts : this.m_implements) {
            output += "IMPLEMENTS : " + implmts + "\n";
        }
        if (this.m_description != null) {
            output += "DESCRIPTION : " + this.m_description + "\n";
        }
        for (AbstractConfigEntry configEntry : this.m_entries) {
            StatusEntry entry = (StatusEntry) configEntry;
            output += "\nID : " + entry.m_id + "\n";
            output += "CODE : " + entry.m_code + "\n";
            output += "SEV : " + entry.m_severity + "\n";
            for (String param : entry.m_params) {
                output += "PARAM : " + param + "\n";
            }
            for (String lang : entry.m_lang.keySet()) {
                output += "L-" + lang + " : " + entry.m_lang.get(lang) + "\n";
            }
            for (String lang : entry.m_desc.keySet()) {
                output += "D-" + lang + " : " + entry.m_desc.get(lang) + "\n";
            }
        }
        if (this.m_additionalCode != null) {
            // The loader indents each further line by four spaces, so that indent is taken off.
            output += "\nADDITIONAL CODE:" + this.m_additionalCode.replace("\n    ", "\n");
        }
        Files.assurePathExists(file);
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(file));
            writer.write(output);
        } finally {
            Files.close(writer);
        }
    }

}
