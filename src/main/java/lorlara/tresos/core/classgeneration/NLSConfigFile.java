package lorlara.tresos.core.classgeneration;

import lorlara.tresos.lib2.nls.NLS;
import lorlara.tresos.sdk.api.tools.NLSTool;

import java.io.File;

/**
 * The nls class generator config file reader
 * 
 * 
 */
public class NLSConfigFile extends AbstractConfigFile {

    /** mode {@value}: bundle name and bundle value are required */
    public static final int MODE_ALL = 0;

    /** mode {@value}: no bundle, target class or parameters are allowed */
    public static final int MODE_PROPERTIES = 1;

    /**
     * the current mode, one of MODE_ALL or MODE_PROPERTIES
     */
    public int m_mode = MODE_ALL;

    /**
     * The constructor
     * 
     * @param source -
     *            the source file
     * @param generatorClass
     *            the generator class assigned to this AbstractConfigFile instance
     * @param revision
     *            the source file revision that shall be used, 0 or less means newest,
     *            other positive values specify the revision that has been used to create the
     *            specific file
     */
    public NLSConfigFile( File source, Class<?> generatorClass, int revision ) {
        super(source, generatorClass, NLS.class, revision);
    }

    /*
     * (non-Javadoc)
     * 
     * @see lorlara.tresos.core.classgeneration.AbstractConfigFile#checkValidity()
     */
    @Override
    public void checkValidity() throws Exception {
        super.checkValidity();
        if (m_mode == MODE_ALL) {
            // bundle name should have been present
            if (m_bundleName == null)
                throw new Exception("no bundleName found in file " + m_source.getAbsolutePath());
            if (m_bundleValue == null)
                throw new Exception("no bundleValue found in file " + m_source.getAbsolutePath());
        }
        if (m_mode == MODE_PROPERTIES) {
            // bundle name should not have been present
            if (m_bundleName != null)
                throw new Exception("the bundleName must not be specified in mode MODE_PROPERTIES in file "
                        + m_source.getAbsolutePath());
            if (m_bundleValue != null)
                throw new Exception(
                        "the bundleValue must not be specified in mode MODE_PROPERTIES in file "
                                + m_source.getAbsolutePath());
            if (m_targetClass != null)
                throw new Exception("the targetClass must not be specified in mode MODE_PROPERTIES in file "
                        + m_source.getAbsolutePath());

            // assure that no entry contains params
            for (AbstractConfigEntry asciiEntry : m_entries) {
                if (asciiEntry.getParameters().size() > 0)
                    throw new Exception("The entry with the id "
                            + asciiEntry.m_id + " in file " + m_source
                            + " contains PARAM tags, although ALLOW-PARAMS was set to false.");
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see lorlara.tresos.core.classgeneration.AbstractConfigFile#getClassComment()
     */
    @Override
    protected String getClassComment() {
        String output = "\n/**\n";
        output += " * BEWARE: This is an automatically generated class. Please do not edit!!!<br>\n";
        output += " * \n";
        if (m_description != null) {
            output += " * " + m_description.replace("\\n", "\n * ") + "\n";
        } else {
            output += " * Provides static final members with nls-codes and nls-messages.\n";
        }
        output += " * \n";
        output += " * @author ";
        output += NLSTool.class.getSimpleName() + ".java\n */\n";
        return output;
    }

    /*
     * (non-Javadoc)
     * 
     * @see lorlara.tresos.core.classgeneration.AbstractConfigFile#getCodePrefix()
     */
    @Override
    protected String getCodePrefix() {
        String output = TAB + "/**\n";
        output += TAB + " * The resource bundle name for this class\n";
        output += TAB + " */\n";
        output += TAB + "private static final String RESOURCE_BUNDLE = \""
                + m_bundleName + "\";\n\n";
        return output;
    }

    /*
     * (non-Javadoc)
     * 
     * @see lorlara.tresos.core.classgeneration.AbstractConfigFile#getConstructors()
     */
    @Override
    protected String getConstructors() {
        return "";
    }

    @Override
    protected String getAdditionalCode() {
        String output = super.getAdditionalCode();

        output += TAB + "\n";
        output += TAB + "/**\n";
        output += TAB
                + " * returns a string that indicates that this entry has not yet been translated\n";
        output += TAB + " *\n";
        output += TAB + " * @param arg an object\n";
        output += TAB + " * @since 2.0\n";
        output += TAB + " */\n";
        output += TAB + "public static final String DUMMY( Object arg ) {\n";
        output += TAB2 + "return arg.toString();\n";
        output += TAB + "}\n";

        output += TAB + "\n";
        output += TAB + "/**\n";
        output += TAB
                + " * returns a string that indicates that this entry has not yet been translated\n";
        output += TAB + " *\n";
        output += TAB + " * @param args objects as parameters\n";
        output += TAB + " * @since 2.0\n";
        output += TAB + " */\n";
        output += TAB + "public static final String DUMMY( Object... args ) {\n";
        output += TAB2 + "StringBuffer result = new StringBuffer();\n";
        output += TAB2 + "if ( args.length > 0 ) {\n";
        output += TAB3 + "result.append( args[0].toString() );\n";
        output += TAB3 + "for( int i = 1; i < args.length; i++ ) {\n";
        output += TAB4 + "result.append(\", \");\n";
        output += TAB4 + "result.append( args[i].toString() );\n";
        output += TAB3 + "}\n";
        output += TAB2 + "}\n";
        output += TAB2 + "return result.toString();\n";
        output += TAB + "}\n";
        output += TAB + "\n";

        return output;
    }
}
