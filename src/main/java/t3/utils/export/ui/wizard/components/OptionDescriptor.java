package t3.utils.export.ui.wizard.components;

/**
 * What an {@link OptionButton} shows: a title, a line or two about it, and why it cannot be chosen
 * when it cannot. create(..) ... build() describes one.
 */
public final class OptionDescriptor {

    final String title;
    final String extra;
    String disabledReason = "";

    private OptionDescriptor(final String title, final String extra) {
        this.title = title;
        this.extra = extra;
    }

    public static OptionDescriptor create(final String title, final String extra) {
        return new OptionDescriptor(title, extra);
    }

    /** An empty reason leaves the option available. */
    public OptionDescriptor withDisabledReason(final String reason) {
        disabledReason = reason;
        return this;
    }

    public OptionDescriptor build() {
        return this;
    }
}
