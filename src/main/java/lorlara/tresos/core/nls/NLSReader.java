/*
 * Reads the .nls properties file of a plugin directory and returns its Java directory and its
 * semicolon-separated file lists as arrays.
 */
package lorlara.tresos.core.nls;

import lorlara.tresos.core.classgeneration.AbstractPropertyFileReader;

import java.io.File;
import java.io.IOException;

public class NLSReader extends AbstractPropertyFileReader {

    public static final String FILE_NLS            = ".nls";
    public static final String PROP_OSFILES        = "osFiles";
    public static final String PROP_NLSFILES       = "nlsFiles";
    public static final String PROP_XLSFILES       = "xlsFiles";
    public static final String PROP_JAVA           = "Java-Dir";
    public static final String SEPARATOR           = ";";

    /**
     * The file name is fixed and is resolved inside pluginDir.
     */
    public NLSReader(File pluginDir) throws IOException {
        super(new File(pluginDir, FILE_NLS));
    }

    public String getJavaDir () {
        return getProperty(PROP_JAVA);
    }
    public String[] getNLSFiles () {
        // split reads SEPARATOR as a regular expression, in which ';' is a plain character;
        // trailing empty entries, as from a value ending in ';', are dropped, here and in the two
        // lists below.
        String nlsFiles = getProperty(PROP_NLSFILES);
        return nlsFiles.split(SEPARATOR);
    }
    public String[] getOSFiles () {
        String osFiles = getProperty(PROP_OSFILES);
        return osFiles.split(SEPARATOR);
    }
    public String[] getXLSFiles () {
        String xlsFiles = getProperty(PROP_XLSFILES);
        return xlsFiles.split(SEPARATOR);
    }

}
