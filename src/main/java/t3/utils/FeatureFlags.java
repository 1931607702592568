package t3.utils;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.FeatureMessages;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * The licence checks. No licence is installed in this build and none can be made, so every licensed
 * feature is refused; the checks that get a shell say so on it.
 */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    public static boolean hasFeature(final Feature feature) {
        // No licence is installed, so no feature is licensed.
        return false;
    }

    public static boolean checkFeature(final Shell shell, final Feature feature) {
        if (hasFeature(feature)) {
            return true;
        }
        MessageDialogs.showMessage(shell, "Feature not available", FeatureMessages.get(feature, "dialog"));
        return false;
    }

    public static boolean requireFeature(final Shell shell, final Feature feature) {
        return checkFeature(shell, feature);
    }
}
