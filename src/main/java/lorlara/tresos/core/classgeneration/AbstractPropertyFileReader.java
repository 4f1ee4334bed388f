package lorlara.tresos.core.classgeneration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The abstract class for reading a property file
 * 
 * 
 */
public abstract class AbstractPropertyFileReader {

    private Properties m_properties = new Properties();

    /**
     * The constructor
     * 
     * @param propertyFile -
     *            the file from which to read the data
     * @throws IOException -
     *             if I/O error occurs
     */
    public AbstractPropertyFileReader( File propertyFile ) throws IOException {
        // A missing file leaves the properties empty, so getProperty returns "" for every name.
        // Properties.load reads the stream as ISO 8859-1, and try-with-resources closes it even
        // when loading fails.
        if (propertyFile.exists()) {
            try (FileInputStream input = new FileInputStream(propertyFile)) {
                m_properties.load(input);
            }
        }
    }

    /**
     * @param name
     *            -name of the properties
     * @return the value corresponding to the given name, never <code>null</code>
     */
    public String getProperty( String name ) {
        String value = m_properties.getProperty(name);
        return value == null ? "" : value; //$NON-NLS-1$
    }
}
