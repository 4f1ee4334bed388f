package lorlara.tresos.lib2.util;

/**
 * Conversions between unicode text and its ASCII form.
 */
public class UnicodeUtils {

    /**
     * Replaces each character above 127 by its escape, e.g. "&#xE4;" by "\u00e4", so the text can
     * be written into an ASCII properties file and read back by Properties.load.
     * 
     * @param text
     *            the text, may be null
     * @return the escaped text, or null for null
     */
    public static String unicodeToASCIIEscape(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder ret = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c > 127) {
                ret.append(String.format("\\u%04x", (int) c));
            } else {
                ret.append(c);
            }
        }
        return ret.toString();
    }
}
