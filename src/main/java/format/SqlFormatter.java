package format;

/**
 * String building for commands, paths and labels: joins values in the order given and starts
 * builders that callers go on appending to.
 */
public final class SqlFormatter {

    private SqlFormatter() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat(String first, Object second, String third) {
        return first + second + third;
    }

    // Appends value and suffix to what the builder already holds.
    public static String concat(StringBuilder builder, Object value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    // Puts value between prefix and suffix: wrapInt(5, "3,", ",NULL") gives "3,5,NULL".
    public static String wrapInt(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    public static String prefixInt(int value, String prefix) {
        return prefix + value;
    }

    public static StringBuilder startWith(String text) {
        return new StringBuilder().append(text);
    }

    public static StringBuilder startWith(String text, String separator) {
        return new StringBuilder().append(text).append(separator);
    }

    public static int toMenuIndex(int kind) {
        return kind - 1;
    }
}
