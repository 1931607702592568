package app.tasks.ui;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.MessageDialogs;

/**
 * The task licence check. No licence is installed in this build and none can be made, so every
 * check is refused and says so.
 */
public final class LicenseChecker {

    private LicenseChecker() {
    }

    public static boolean check(final Shell shell, final int unitCount, final LicenseFeature feature) {
        MessageDialogs.showMessage(shell, "Licence required", feature.getDescription() + " (" + unitCount
                + (unitCount == 1 ? " unit" : " units") + ") needs a licence, and no licence is installed.");
        return false;
    }
}
