/*
 * Collects the status entries of one language and writes them as an XML file next to the generated
 * bundle. Callers fill it with addEntry and then call writeFile once. The output file name is the
 * owning config file's bundle name plus "_D-" and the language. Entries appear in the order they
 * were added, each as one empty entry element.
 */
package lorlara.tresos.core.classgeneration;

import lorlara.tresos.lib2.util.Files;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class StatusDescriptionXMLFile {

    private StatusConfigFile m_configFile;
    private String m_language;
    private ArrayList<StatusEntry> m_entries;

    public StatusDescriptionXMLFile(StatusConfigFile configFile, String language) {
        this.m_configFile = configFile;
        this.m_language = language;
        this.m_entries = new ArrayList<StatusEntry>();
    }

    public void addEntry(StatusEntry entry) {
        this.m_entries.add(entry);
    }

    /**
     * The directory is joined to the file name by plain string concatenation, so it must end with
     * a separator: "out/" with bundle "msgs" and language "de" gives "out/msgs_D-de.xml". The
     * canonical path of the written file is returned.
     */
    public String writeFile(String outputDir) throws IOException {
        File outputFile = new File(outputDir + this.m_configFile.m_bundleName
                + "_D-" + this.m_language + ".xml");
        // Opening the file fails when the parent directory is missing, so the path is ensured
        // first.
        Files.assurePathExists(outputFile);

        BufferedWriter writer = null;
        try {
            // Written in the charset that the header declares.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), "ISO8859-1"));
            writer.write("<?xml version=\"1.0\" encoding=\"ISO8859-1\"?>\n\n");
            writer.write("<entries \n");
            writer.write(" source=\"" + this.m_configFile.m_source.getName()
                    + "\"\n");
            writer.write(" language=\"" + this.m_language + "\"\n");
            writer.write(">\n");
            for (StatusEntry entry : this.m_entries) {
                writer.write(format(entry));
            }
            writer.write("</entries>\n");
        } finally {
            Files.close(writer);
        }
        return outputFile.getCanonicalPath();
    }

    /**
     * The code attribute comes from getCode, so the file's prefix is already applied. The desc
     * text is taken for this object's language.
     */
    private String format(StatusEntry entry) {
        StringBuffer result = new StringBuffer();
        result.append(" <entry");
        result.append(" id=\"");
        result.append(entry.m_id);
        result.append("\"");
        result.append(" code=\"");
        result.append(entry.getCode());
        result.append("\"");
        result.append(" severity=\"");
        result.append(entry.m_severity);
        result.append("\"");
        result.append(" desc=\"");
        result.append(entry.getXMLDescString(this.m_language));
        result.append("\"");
        result.append("/>\n");
        return result.toString();
    }

}
