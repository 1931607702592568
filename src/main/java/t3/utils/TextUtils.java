/*
 * Null-tolerant string helpers: blank means null or whitespace only, and null becomes empty text.
 */
package t3.utils;

public final class TextUtils {

    private TextUtils() {
    }

    public static boolean isBlank(final String text) {
        return text == null || text.trim().isEmpty();
    }

    public static String nullToEmpty(final String text) {
        return text == null ? "" : text;
    }
}
