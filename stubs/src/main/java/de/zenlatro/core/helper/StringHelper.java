// Stand-in for the platform's core helpers (not the platform's code).
package de.zenlatro.core.helper;

public class StringHelper {
    public static String Format(String format, Object... args) {
        return String.format(format, args);
    }

    /** Indexes are clamped to the text; an end before the start gives "". */
    public static String SubString(String text, int from, int to) {
        int begin = Math.max(0, Math.min(from, text.length()));
        int end = Math.min(to, text.length());
        return end <= begin ? "" : text.substring(begin, end);
    }

    public static String SubString(String text, int from) {
        return SubString(text, from, text.length());
    }

    public static long Long(String text) throws ZenlatroParseException {
        try {
            return java.lang.Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            throw new ZenlatroParseException("no number: " + text);
        }
    }

    public static String Long(long value) {
        return java.lang.Long.toString(value);
    }

    /** Like Long, but blank text is 0. */
    public static long LongExt(String text) throws ZenlatroParseException {
        return text == null || text.trim().isEmpty() ? 0 : Long(text);
    }

    public static int IntExt(String text) throws ZenlatroParseException {
        return (int) LongExt(text);
    }
}
