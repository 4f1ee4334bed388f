package lorlara.tresos.core.classgeneration;

import lorlara.tresos.lib2.util.Files;
import lorlara.tresos.lib2.util.OperationStatus;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Date;
import java.util.Vector;

/**
 * The abstract base class for reading an input file
 * 
 */
public abstract class AbstractConfigFile {

    /**
     * the generator class
     */
    private Class<?> m_generatorClass = null;

    /**
     * reference to super class
     * 
     */
    private Class<?> m_defaultSuperClass = null;

    /**
     * the file from which this configfile has been read
     */
    public File m_source = null;

    /**
     * The imports
     */
    public Vector<String> m_imports = new Vector<String>();

    /**
     * the implements
     */
    public Vector<String> m_implements = new Vector<String>();

    /**
     * the extends
     */
    public String m_extends = null;

    /**
     * the description
     */
    public String m_description = null;

    /**
     * The class that shall be generated given in the format {pkg}.{classname} (e.g.
     * lorlara.tresos.plugin.mylib.classgeneration.MyException)
     */
    public String m_targetClass = null;

    /**
     * the resource bundle name that shall be assigned to the target class
     */
    public String m_bundleName = null;

    /**
     * the property file that shall be loaded into the resource bundle
     */
    public String m_bundleValue = null;

    /**
     * Additional java code
     */
    public String m_additionalCode = null;

    /**
     * the exception entries
     */
    public Vector<AbstractConfigEntry> m_entries = new Vector<AbstractConfigEntry>();

    /**
     * The property file version: 0 or less means newest revision, positive values specify an older
     * revision
     */
    private int m_revision = 0;

    /**
     * The constructor
     * 
     * @param source -
     *            the source file
     * @param generatorClass -
     *            the generator class that shall be set
     * @param defaultSuperClass -
     *            the default super class
     * @param revision -
     *            the source file revision that shall be used, 0 or less means newest
     */
    public AbstractConfigFile( File source, Class<?> generatorClass, Class<?> defaultSuperClass,
            int revision ) {
        m_source = source;
        m_generatorClass = generatorClass;
        m_defaultSuperClass = defaultSuperClass;
        m_revision = revision;
    }

    /**
     * @return the revision of the source file
     */
    public int getRevision() {
        return m_revision;
    }

    /**
     * @return the name of the target class
     */
    public String getTargetClassName() {
        // "a.b.C" gives "C". A name without a dot is returned whole, and an unset target gives "".
        if (m_targetClass == null) return ""; //$NON-NLS-1$
        return m_targetClass.substring(m_targetClass.lastIndexOf('.') + 1);
    }

    /**
     * @return the target class or <code>null</code> if not set
     */
    public String getTargetClass() {
        return m_targetClass;
    }

    /**
     * @throws Exception -
     *             in reason of the config file is invalid
     */
    public void checkValidity() throws Exception {
        // Entries are checked in order, and the first invalid one ends the check. The entry check
        // runs first, so m_id is non-null when duplicates are looked for.
        Vector<String> ids = new Vector<String>();
        for (AbstractConfigEntry entry : m_entries) {
            entry.checkValidity();
            if (ids.contains(entry.m_id))
                throw new Exception("Duplicate id " + entry.m_id + " in file " + m_source);
            ids.add(entry.m_id);
        }
    }

    /**
     * Creates the java code in the file "path/packages.Class.java"
     * 
     * @param targetFile -
     *            path where to create the java code including filename, e.g.
     *            "D:/workspace/../src/path/java.Exception.java"
     * @throws Exception -
     *             in reason of error in file creation
     */
    public void createJavaSourceFile( String targetFile ) throws Exception {

        File tFile = new File(targetFile);
        Files.assurePathExists(tFile);

        Writer output = null;

        try {
            // The write order follows the layout of a Java source file. Moving a section, for
            // example imports after the class signature, produces code that does not compile.
            output = new BufferedWriter(new FileWriter(tFile));

            // create the header, the automatic disclaimer and the copyright header
            output.write(getHeader());

            // create the package and import statements:
            output.write(getPkgAndImports());

            // create the "documentation of the class":
            output.write(getClassComment());

            // create the class signature
            output.write(getClassSignature());

            // create the code prefix (e.g. general fields)
            output.write(getCodePrefix());

            // This must use the same revision test as getPkgAndImports, because the factory refers
            // to IOperationStatusFactory and OperationStatusRegistry, which are imported only
            // there. Revisions 1 and 2 get no factory.
            if (m_revision <= 0 || m_revision > 2) {
                if (OperationStatus.class.isAssignableFrom(m_defaultSuperClass)) {
                    // write the status factory
                    output.write(getStatusFactory());
                }
            }

            // write the static initializer:
            output.write(getStaticInitializer());

            // write the needed constructors:
            output.write(getConstructors());

            // write the entries
            output.write(getEntries());

            // additional code
            output.write(getAdditionalCode());

            // write the closing bracket
            output.write("}\n");

        } finally {
            // The writer is closed even when a write fails; the file may then be left partly
            // written.
            Files.close(output);
        }
    }

    /**
     * Creates and returns the header String (language dependent) for the target class
     * 
     * @return a String containing the header for the opened output class or opened output file
     */
    protected String getHeader() {
        // The DATE line makes each generated file differ from the last run even when the input has
        // not changed.
        return "/*\n"
                + " * Copyright (C) Example Corp\n"
                + " * All rights reserved\n"
                + " *\n"
                + " * NAME: " + m_targetClass + "\n"
                + " * CREATED BY: " + m_generatorClass.getSimpleName() + ".java\n"
                + " * DATE: " + (new Date(System.currentTimeMillis()).toString()) + "\n"
                + " */\n\n";
    }

    /**
     * Creates and returns the package and import statements for the target class
     * 
     * @return a String containing the package and the import statements
     */
    protected String getPkgAndImports() {
        // m_targetClass must be set and contain a dot; a class without a package makes substring
        // throw.
        String pkg = m_targetClass.substring(0, m_targetClass.lastIndexOf('.'));
        String output = ("package " + pkg) + ";\n\n"; 
        if (m_revision <= 0 || m_revision > 2) {
            if (OperationStatus.class.isAssignableFrom(m_defaultSuperClass)) {
                // needed for OperationStatusFactory
                output += "import lorlara.tresos.lib2.util.IOperationStatusFactory;\n";
                output += "import lorlara.tresos.lib2.util.eclipse.OperationStatusRegistry;\n";
            }
        }
        // The default superclass is imported only when it is actually extended: either no extends
        // is given, or the trimmed extends equals its simple name.
        if ((m_extends == null) || ("".equals(m_extends.trim()))
                || m_defaultSuperClass.getSimpleName().equals(m_extends.trim())) {
            // import of the default super class
            output += "import " + m_defaultSuperClass.getPackage().getName() + "."
                    + m_defaultSuperClass.getSimpleName() + ";\n";
        }
        // This uses the same condition as getStaticInitializer, which emits the ResourceHandler
        // call.
        if (m_bundleName != null) {
            // needed for the bundle initialization performed in the 
            // created class' static initializer
            output += "import lorlara.tresos.lib2.util.ResourceHandler;\n";
        }
        // Extra imports are written as given and in order, and duplicates are not removed.
        for (String imprt : m_imports) {
            output += "import " + imprt + ";\n";
        }
        return output;
    }

    /**
     * Creates and returns the class signature for the target class
     * 
     * @return a String containing the class signatures
     */
    protected String getClassSignature() {
        String output = "public class " + getTargetClassName() + " extends";
        // A blank extends falls back to the default superclass, which matches the import condition
        // in getPkgAndImports.
        if ((m_extends == null)
                || "".equals(m_extends.trim())) {
            output += " " + m_defaultSuperClass.getSimpleName() + " ";
        } else {
            output += " " + m_extends + " ";
        }
        if (m_implements.size() > 0) {
            // Leading blank entries are removed from m_implements itself, so the change stays on
            // this object. Without this, a blank first name would follow "implements".
            while (m_implements.size() > 0 && m_implements.firstElement().trim().equals("")) {
                m_implements.remove(0);
            }
        }
        if (m_implements.size() > 0) {
            output += " implements ";
            for (String implmts : m_implements) {
                output += implmts;
                if (!m_implements.lastElement().equals(implmts)) {
                    output += ", ";
                }
            }
        }
        output += " {\n";
        return output;
    }

    /**
     * @return a new status factory specific for this instance
     */
    private String getStatusFactory() {
        String output = "";
        output += TAB + "/**\n";
        output += TAB + "  * factory class for creating " + getTargetClassName() + " instances\n";
        output += TAB + "  */\n";
        // The generated factory calls constructors taking (code, severity, params, false) and the
        // same with an added timestamp, so the target class needs constructors with these argument
        // lists.
        output += TAB + "public static class " + getTargetClassName()
                + "Factory implements IOperationStatusFactory<" + getTargetClassName() + "> {\n";
        output += TAB2 + "public " + getTargetClassName() + " newStatus( String code, Object[] params ) {\n";
        output += TAB + TAB2
                + "return new " + getTargetClassName()
                + "( code, OperationStatusRegistry.getSeverity( "
                + getTargetClassName() + ".class, code ), params, false );\n";
        output += TAB2 + "}\n\n";
        output += TAB2
                + "public " + getTargetClassName()
                + " newStatus( String code, Object[] params, Date timestamp ) {\n";
        output += TAB
                + TAB2
                + "return new " + getTargetClassName()
                + "( code, OperationStatusRegistry.getSeverity( "
                + getTargetClassName() + ".class, code ), params, false, timestamp );\n";
        output += TAB2 + "}\n\n";
        output += TAB2 + "public Class<" + getTargetClassName() + "> getOperationStatusClass() {\n";
        output += TAB2 + TAB + "return " + getTargetClassName() + ".class;\n";
        output += TAB2 + "}\n";
        output += TAB + "}\n\n";
        return output;
    }

    /**
     * Creates and returns the static initializer for the target class
     * 
     * @return a String containing the static initializer
     */
    protected String getStaticInitializer() {
        String output = "";

        // Without a bundle name no static block is written, and m_bundleValue is not used.
        if (m_bundleName != null) {
            output += TAB + "static {\n";
            output += TAB + "    ResourceHandler.registerResourceBundle( \"" + m_bundleName + "\",\n";
            output += TAB + "                                            \"" + m_bundleValue + "\",\n";
            output += TAB + "                                            " + getTargetClassName()
                    + ".class.getClassLoader() );\n";
            output += TAB + "}\n\n";
        }

        return output;
    }

    /**
     * Creates and returns the entries of the source file
     * 
     * @return a String containing the entries
     */
    protected String getEntries() {
        String output = "";
        // create a java code part for each entry:
        for (AbstractConfigEntry entry : m_entries) {
            output += entry.getJavaCode(this);
        }
        return output;
    }

    /**
     * Creates and returns the additional code of the source file
     * 
     * @return a String containing the additional code
     */
    protected String getAdditionalCode() {
        String output = "";
        if (m_additionalCode != null) {
            // Each literal backslash-n pair becomes a newline plus one TAB of indent, and the
            // first line also gets one TAB.
            output += TAB + m_additionalCode.replace("\\n", "\n" + TAB);
        }
        return output;
    }

    /**
     * @return the specific constructors for the target class
     */
    protected abstract String getConstructors();

    /**
     * @return the specific documentation for the target class (language dependent!)
     */
    protected abstract String getClassComment();

    /**
     * @return a String containing code files that needs to be in the target file
     */
    protected abstract String getCodePrefix();

    /** one tab necessary when generation java code */
    public static final String TAB = "    ";

    /** double tab necessary when generation java code */
    public static final String TAB2 = TAB + TAB;

    /** triple tab necessary when generating java code */
    public static final String TAB3 = TAB2 + TAB;

    /**
     * quadruple tab necessary when generating java code
     */
    public static final String TAB4 = TAB3 + TAB;
}
