package lorlara.tresos.lib2.util;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides some static methods to manipulate strings and char[]s.
 */

public class StringUtils {

    private static final int PREFERED_TOOLTIP_LENGTH = 60;
    private static final int MAX_TOOLTIP_LENGTH = 80;
    private static final char LF_CHAR = '\n';
    private static final char CR_CHAR = '\r';
    private static final String NL_PLATFORM = SystemProperties.getString("line.separator", "\r\n");
    private static final String NL_UNIX = "\n";

    private final static Pattern NL_PATTERN = Pattern.compile("\\r\\n|\\r|\\n");

    /**
     * extracts first field in between of the comma values from given string
     * 
     * @return first field read from the given string else the hole string
     */

    public static String getNextField(String s, String seperator) {

        if (s != null) {
            int i = s.indexOf(seperator);
            // Only a found field is trimmed. Without a separator the input comes back untrimmed,
            // e.g. " a " stays " a ", while " a ,b" gives "a".
            if (i == -1) {
                return s;
            }
            return s.substring(0, i).trim();
        }
        return null;
    }

    /**
     * removes the next comma field of a string
     * 
     * @return everything behind the next comma field, an empty string if there is no further separator
     */

    public static String eatNextField(String s, String seperator) {
        if (s != null) {
            int i = s.indexOf(seperator);
            if (i == -1) {
                return "";
            }
            return s.substring(i + seperator.length(), s.length());
        }
        return null;
    }

    /**
     * returns the primitive nth field of a given string seperated at any provided seperator
     * 
     * @return nth field is present after s was seperated by seperator delivers any string (or null if something goes wrong)
     */

    public static String getEntry(String s, int number, String seperator) {
        // Fields are counted from 1. For example, getEntry("a,b,c", 2, ",") gives "b". A number
        // past the last field gives null, e.g. field 3 of "a,b", and a number below 1 also gives
        // null.
        if (s != null) {
            String field = null;
            for (int i = 1; i <= number; i++) {
                if (i > 1 && s.equals("")) {
                    return null;
                }
                field = getNextField(s, seperator);
                s = eatNextField(s, seperator);
            }
            return field;
        }
        return null;
    }

    /**
     * extracts the most right element of a given string value possibly from a hole dir structure in reverse order... /a/b/c -> c
     * 
     * @return the last entry of a string seperated by seperator
     */

    public static String getLastPathEntry(String s, String seperator) {

        String a = s.trim();
        int i = a.lastIndexOf(seperator);
        if (i == -1) {
            return a;
        }
        // Trailing separators are dropped one at a time, so "/a/b/" gives "b" and "///" gives "".
        if (i == a.length() - seperator.length()) {
            return getLastPathEntry(a.substring(0, i), seperator);
        }
        return a.substring(i + seperator.length(), a.length());
    }

    /**
     * identifies the number of entries of a string seperated by a given seperator
     * 
     * @return 0 if no more entries are present else a positive value > 0
     */

    public static int getNumberOfEntries(String s, String seperator) {
        int res = 0;
        String a = s;
        // Each loop iteration consumes one field. "a,b,c" gives 3, "" gives 0, and "a," gives 1
        // because the empty field after the last separator is not counted.
        while (!a.equals("")) {
            a = eatNextField(a, seperator);
            res++;
        }
        return res;
    }

    /**
     * Inserts a string into another string
     * 
     * @param s1
     *            - string to insert the streamlet into
     * @param s2
     *            - stringlet to be inserted
     * @param position
     *            - position to insert the streamlet (inclusive)
     * @return s1 with s2 inserted at position 'position'
     */

    public static String insertString(String s1, String s2, int position) {
        // A position outside 0..length leaves s1 unchanged rather than throwing.
        if ((position >= 0) && (position <= s1.length())) {
            String string = s1.substring(0, position);
            String rest = s1.substring(position, s1.length());
            return (string + s2 + rest);
        }
        return s1;
    }

    /**
     * Inserts a char into a string at a specific position.
     * 
     * @param s
     *            the string to insert into
     * @param c
     *            the char to insert
     * @param position
     *            the position to insert the char at
     * @return the modified string, original string is not altered
     */
    public static String insertChar(String s, char c, int position) {
        char[] ca = new char[1];
        ca[0] = c;
        return (insertString(s, new String(ca), position));
    }

    /**
     * Appends a char to a given string.
     * 
     * @param s
     *            the string to append to
     * @param c
     *            the char to append
     * @return the string with the char appended
     */
    public static String attachChar(String s, char c) {
        return (insertChar(s, c, s.length()));
    }

    /**
     * Computes a matching region at the left of the two given strings
     * 
     * @return the index of the last matching character counted from left, -1 if no match, -2 if s1 or s2 are null strings
     */

    public static int getMatchingRegionLeft(String s1, String s2) {
        if ((s1 != null) && (s2 != null)) {
            int s1Length = s1.length();
            int s2Length = s2.length();
            int min = Math.min(s1Length, s2Length);

            // The result is the last equal index, not a length. For example, "abcx" and "abcy"
            // give 2, and "ab" and "abc" give 1.
            for (int i = 0; i < min; i++) {
                if (s1.charAt(i) != s2.charAt(i)) {
                    return i - 1;
                }
            }
            return min - 1;
        }
        return -2;
    }

    /**
     * Computes a matching region at the right of the two given strings
     * 
     * @return the offset of the last matching character counted from right, -1 if no match, -2 if s1 or s2 are null strings
     */

    public static int getMatchingRegionRight(String s1, String s2) {
        if ((s1 != null) && (s2 != null)) {
            int s1Length = s1.length();
            int s2Length = s2.length();
            int min = Math.min(s1Length, s2Length);

            // The offset counts from the end, so "xabc" and "yabc" give 2.
            for (int i = 0; i < min; i++) {
                if (s1.charAt(s1Length - 1 - i) != s2.charAt(s2Length - 1 - i)) {
                    return i - 1;
                }
            }
            return min - 1;
        }
        return -2;
    }

    /**
     * Removes all chacters from the beginning and the end of a string.
     * 
     * @param s
     *            - the string to be trimmed
     * @param c
     *            - the character to be trimmed
     * @return the trimmed string
     */
    public static String trimChar(final String s, char c) {

        if ((s == null) || s.isEmpty()) {
            return s;
        }
        int i = 0;
        int k = s.length();

        while (i < k && s.charAt(i) == c) {
            i++;
        }

        // The i < k guard stops a string made only of c from being scanned twice; for example,
        // trimChar("xxx", 'x') gives "".
        while (i < k && s.charAt(k - 1) == c) {
            k--;
        }

        return s.substring(i, k);
    }

    /**
     * Removes all characters defined by c from the begin of the given string s.
     * 
     * @param s
     *            the String to trim
     * @param c
     *            the char to trim
     * @return the trimmed string
     */
    public static String trimCharFromBegin(final String s, char c) {

        int i = 0;

        if ((s == null) || s.isEmpty()) {
            return s;
        }
        int k = s.length();

        while (i < k && s.charAt(i) == c) {
            i++;
        }

        return s.substring(i);
    }

    public static String trimCharFromEnd(final String s, char c) {

        if ((s == null) || s.isEmpty()) {
            return s;
        }

        int i = 0;
        int k = s.length();

        while (i < k && s.charAt(k - 1) == c) {
            k--;
        }

        return s.substring(i, k);
    }

    public static String replaceEveryOccurrence(String source, String remove, String replacement) {
        int loc = source.indexOf(remove);
        int rpl = replacement.length();
        int rml = remove.length();
        while (loc != -1) {
            source = source.substring(0, loc) + replacement + source.substring(loc + rml, source.length());
            // The search resumes after the inserted replacement, so a replacement that contains
            // remove is not substituted again.
            loc = source.indexOf(remove, loc + rpl);
        }
        return source;
    }

    /**
     * Converts a substring to a lower case representation.
     * 
     * @param text
     *            the string to convert
     * @param from
     *            the start index (inclusive)
     * @param to
     *            the end index (exclusive)
     * @return the string with the given range converted to lower case
     */
    public static String substringToLowerCase(String text, int from, int to) {
        char[] chars = text.toCharArray();
        // The range is clamped to the text; if from is not less than to, the text is returned
        // unchanged.
        if (from < 0) {
            from = 0;
        }
        if (to > text.length()) {
            to = text.length();
        }
        for (int i = from; i < to; i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    public static int countAppearances(String text, String pattern) {
        int count = 0;
        int pointer = 0;
        if (text != null && pattern != null) {
            while (pointer < text.length()) {
                // Matches may overlap because the search restarts one char after each hit; for
                // example, "aaa" contains "aa" twice.
                int k = text.indexOf(pattern, pointer);
                if (k >= 0) {
                    pointer = k + 1;
                    count++;
                }
                else {
                    pointer = text.length();
                }
            }
        }
        return (count);
    }

    /**
     * Returns a String consisting of spaces with same length as s
     * 
     * @param s
     *            the string whose length is used
     * @return a string of spaces
     */
    public static String phantom(String s) {
        String s1 = "";
        for (int i = 0; i < s.length(); i++) {
            s1 = s1 + " ";
        }
        return s1;
    }

    /**
     * Transforms a string to be feasible in Java source.
     * 
     * @param value
     *            The string to transform.
     * @return The transformed string.
     */
    public static String escapeJava(String value) {

        if (value == null) {
            return (value);
        }

        StringBuffer ret = new StringBuffer("");
        char currentChar;
        int index = 0;
        int length = value.length();

        while (index < length) {

            currentChar = value.charAt(index);

            switch (currentChar) {
            case '\n':
                ret.append("\\n");
                break;
            case '\r':
                ret.append("\\r");
                break;
            case '\t':
                ret.append("\\t");
                break;
            case '\f':
                ret.append("\\f");
                break;
            case '\b':
                ret.append("\\b");
                break;
            case '"':
                ret.append("\\\"");
                break;
            // Single quotes are escaped as well, so the result fits both string and char literals.
            // Other control chars pass through unchanged.
            case '\'':
                ret.append("\\'");
                break;
            case '\\':
                ret.append("\\\\");
                break;
            default:
                ret.append(currentChar);
            }

            index++;
        }

        return ret.toString();
    }

    /**
     * Returns the new line character to be used depending on the used operating system or as a forced line ending for UNIX.
     * 
     * @param forceUnixLF
     *            use LF only (instead of system specific)
     * @return new line character
     */
    public static String getNewLine(boolean forceUnixLF) {
        return forceUnixLF ? NL_UNIX : NL_PLATFORM;
    }

    /**
     * Transforms a string by replacing all line feeds by the system specific new line (or forced to be UNIX line ending).
     * 
     * @param value
     *            The string to transform.
     * @param forceUnixLF
     *            use LF only (instead of system specific)
     * @return The transformed string.
     */
    public static String transformNewlines(String value, boolean forceUnixLF) {

        if (value == null) {
            return null;
        }

        // Input without CR or LF is returned as the same instance.
        if ((value.indexOf(CR_CHAR) < 0) && (value.indexOf(LF_CHAR) < 0)) {
            return value;
        }

        final String newLine = forceUnixLF ? NL_UNIX : NL_PLATFORM;
        final StringBuilder result = new StringBuilder(value.length());
        final int length = value.length();

        for (int index = 0; index < length; index++) {

            char currentChar = value.charAt(index);

            switch (currentChar) {
            case LF_CHAR:
                result.append(newLine);
                break;
            // CR LF and a lone CR each become one newline. For example, "a\r\nb\rc\n" with
            // forceUnixLF gives "a\nb\nc\n".
            case CR_CHAR:
                result.append(newLine);
                // Handle CR LF combination (used on Windows)
                if (index + 1 < length && value.charAt(index + 1) == LF_CHAR) {
                    index++;
                }
                break;
            default:
                result.append(currentChar);
            }
        }

        return result.toString();
    }

    /**
     * Replaces all line endings in the given string by the given string pattern
     * 
     * @param from
     *            The string to transform.
     * @param with
     *            The pattern to replace line gaps with
     * @return The transformed String.
     */
    public static String replaceNewlines(String from, String with) {
        if (from == null) {
            return (null);
        }

        if ((from.indexOf(CR_CHAR) < 0) && (from.indexOf(LF_CHAR) < 0)) {
            return from;
        }

        // CR LF is listed first in NL_PATTERN so it is replaced once, not twice. "with" is a
        // replacement string: '$' and '\' in it are interpreted by Matcher.replaceAll.
        Matcher matcher = NL_PATTERN.matcher(from);

        return matcher.replaceAll(with);
    }

    /**
     * Normalizes a path.
     * 
     * @return The normalized path.
     */
    public static String normalizePath(String path) {

        // simple canonicalisation: resolves "." and ".." segments, keeping a leading and a trailing "/"

        String origPath = path;

        // save and remove leading / (if present)
        boolean hadLeadingSlash = path.startsWith("/");
        if (hadLeadingSlash) {
            path = path.substring(1);
        }

        // save trailing / (if present)
        boolean hadTrailingSlash = path.endsWith("/");

        // further leading slashes result in empty segments
        String[] dirs = path.split("/");
        // A path with one segment is returned as given, so "." or ".." alone are not resolved.
        if (dirs.length <= 1) {
            return origPath;
        }

        String[] dirsNew = new String[dirs.length]; // may be smaller! nevertheless don't touch originals!
        dirsNew[0] = dirs[0];
        int j = 1; // 1st dir is always kept
        for (int i = 1; i < dirs.length; i++) {
            String dir = dirs[i];
            if (dir.equals(".")) {
                // no dir to append
            }
            else if ((j <= 0) || !dir.equals("..") || dirsNew[j - 1].equals("..")) {
                dirsNew[j++] = dir;
            }
            else {
                j--;
            }
        }

        // restore leading and trailing / (if present originally)
        StringBuilder sb = new StringBuilder();
        if (hadLeadingSlash) {
            sb.append("/");
        }
        for (int i = 0; i < j; i++) {
            sb.append(dirsNew[i]);
            if ((i < j - 1) || hadTrailingSlash) {
                sb.append("/");
            }
        }

        return sb.toString();
    }

    /**
     * Formats an information string to fit into more than one row.
     * 
     * @param input
     *            String to format
     * @param nullIfTooShort
     *            flag to signal handling of inputs shorter than MAX_TOOLTIP_LENGTH: if set, return null, otherwise return unmodified input
     *            string
     * @return the formatted multi-line String
     */
    public static String formatMultipleRows(String input, boolean nullIfTooShort) {

        if (input == null) {
            return null;
        }

        if (input.length() <= MAX_TOOLTIP_LENGTH) {
            return nullIfTooShort ? null : input;
        }

        StringBuilder sb = new StringBuilder(input);

        int lastLineBreak = 0;
        int nextBreak = 0;
        // Each pass either adopts an existing newline or inserts one. The inserted char lengthens
        // the buffer, and lastLineBreak moves past it.
        while (sb.length() - lastLineBreak > MAX_TOOLTIP_LENGTH) {

            // first try to find a line break in the string and use it
            int nextLineBreak = getBreak(sb, lastLineBreak, "\n");
            if (nextLineBreak > 0) {
                lastLineBreak = nextLineBreak;
                continue;
            }

            // now search for a blank or some slash nearby
            nextBreak = getBreak(sb, lastLineBreak, " ");
            if (nextBreak == -1) {
                nextBreak = getBreak(sb, lastLineBreak, "/");
                if (nextBreak == -1) {
                    // hard break, if everything else fails
                    nextBreak = lastLineBreak + PREFERED_TOOLTIP_LENGTH;
                }
            }

            // A break at or beyond the end means the rest fits, so no trailing newline is added.
            if (sb.length() <= nextBreak) {
                break;
            }

            sb.insert(nextBreak, '\n');
            lastLineBreak = nextBreak;
        }
        return sb.toString();
    }

    /**
     * Calls {@link #formatMultipleRows(String, boolean)} with nullIfTooShort = false
     * 
     * @param input
     *            String to format
     * @return the formatted multi-line String
     */
    public static String formatMultipleRows(String input) {
        return formatMultipleRows(input, false);
    }

    private static int getBreak(StringBuilder string, int lastLineBreak, String splitString) {
        // The preferred break is the first separator at or after 60 chars from the last break, if
        // it lies within 80. Otherwise the last separator before that point is used. The index
        // returned is just after the separator, e.g. a blank at 65 on the first line gives 66.
        int nextBreak = string.indexOf(splitString, lastLineBreak + PREFERED_TOOLTIP_LENGTH);

        if (nextBreak != -1 && nextBreak - lastLineBreak <= MAX_TOOLTIP_LENGTH) {
            return nextBreak + splitString.length();
        }
        nextBreak = string.lastIndexOf(splitString, lastLineBreak + PREFERED_TOOLTIP_LENGTH);
        return nextBreak > lastLineBreak ? nextBreak + splitString.length() : -1;
    }

    public static String join(Iterable<? extends Object> objs, String separator) {
        if (objs == null) {
            return "";
        }
        StringBuilder builder = null;
        for (Object obj : objs) {
            if (builder == null) {
                builder = new StringBuilder();
            }
            else if (separator != null) {
                builder.append(separator);
            }
            builder.append(obj);
        }
        return builder == null ? "" : builder.toString();
    }

    public static class AlphaNumericalSort implements Comparator<String> {

        public static final AlphaNumericalSort INSTANCE = new AlphaNumericalSort();

        private AlphaNumericalSort() {
        }

        private final boolean isDigit(char character) {
            return character >= '0' && character <= '9';
        }

        /**
         * The first char decides the block kind: a run of ASCII digits or a run of non-digits. The
         * text must not be empty.
         */
        private final String getLeadingStringOrNumericBlock(String text) {
            StringBuilder result = new StringBuilder();
            result.append(text.charAt(0));
            boolean startsWithDigit = isDigit(text.charAt(0));
            for (int i = 1; i < text.length(); i++) {
                boolean isDigit = isDigit(text.charAt(i));
                if (isDigit == startsWithDigit) {
                    result.append(text.charAt(i));
                }
                else {
                    break;
                }
            }
            return result.toString();
        }

        @Override
        public int compare(String text, String anotherText) {
            if (text == null) {
                return anotherText == null ? 0 : -1;
            }
            if (anotherText == null) {
                return 1;
            }
            int result;
            while (0 < text.length() && 0 < anotherText.length()) {
                String textPrefix = getLeadingStringOrNumericBlock(text);
                String anotherTextPrefix = getLeadingStringOrNumericBlock(anotherText);
                result = 0;
                // Digit blocks compare by value, so "item2" sorts before "item10". "007" and "7"
                // compare equal, and the later length difference decides.
                if (isDigit(textPrefix.charAt(0)) && isDigit(anotherTextPrefix.charAt(0))) {
                    try {
                        long textPrefixInt = Long.valueOf(textPrefix);
                        long anotherTextPrefixInt = Long.valueOf(anotherTextPrefix);
                        result = textPrefixInt < anotherTextPrefixInt ? -1 : (textPrefixInt > anotherTextPrefixInt ? 1 : 0);
                    }
                    catch (NumberFormatException ex) {
                        // fallback for numbers exceeding the long range
                        result = textPrefix.compareTo(anotherTextPrefix);
                    }
                }
                else {
                    // Text blocks compare case-insensitively, so "Ab1" and "ab1" differ only if
                    // the remaining parts differ.
                    result = textPrefix.compareToIgnoreCase(anotherTextPrefix);
                }
                if (result != 0) {
                    return result;
                }
                text = text.substring(textPrefix.length());
                anotherText = anotherText.substring(anotherTextPrefix.length());
            }
            // Once one side is used up, the shorter remainder sorts first.
            return text.length() - anotherText.length();
        }
    }

}
