package ccc71.text;

/**
 * String building helpers. The same class is also imported as ccc71.util.Strings and
 * ccc71.utils.Strings, which only extend this one.
 */
public class Strings {
    public static StringBuilder builder(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder newBuilder(String s) {
        return builder(s);
    }

    public static StringBuilder builderOf(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    /**
     * Concatenates the string values of all arguments; null gives "null", as with +.
     */
    public static String concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) sb.append(part);
        return sb.toString();
    }

    /**
     * The capacity for a builder holding s plus extra characters.
     */
    public static int capacity(String s, int extra) {
        return s.length() + extra;
    }
}
