package t3.utils;

/**
 * Texts made fit for labels.
 */
public final class TextFormatter {

    private TextFormatter() {
    }

    /**
     * The text without markup tags, with ampersands doubled so that SWT shows them rather than
     * taking them for mnemonics.
     */
    public static String toDisplayText(final String text) {
        return text.replaceAll("<[^>]*>", "").replace("&", "&&");
    }
}
