package lorlara.tresos.lib2.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * File helpers used by the generators.
 */
public class Files {

    /**
     * Closes each given closeable that is not null. Failures are ignored, so this may be called in
     * a finally block.
     * 
     * @param closeables
     *            the closeables to close
     */
    public static void close(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    // nothing left to do for a stream that cannot be closed
                }
            }
        }
    }

    /**
     * Creates the missing parent directories of the given file, so it can be opened for writing.
     * 
     * @param file
     *            the file that is about to be written
     */
    public static void assurePathExists(File file) {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }
}
