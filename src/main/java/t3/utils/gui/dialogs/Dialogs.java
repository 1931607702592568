package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.widgets.Shell;

import t3.utils.app.AppSettings;

/**
 * Message boxes over JFace's MessageDialog whose questions can be answered once for all: the answer
 * is remembered in the settings under the question's key.
 */
public final class Dialogs {

    private Dialogs() {
    }

    public static void showWarning(final Shell shell, final String title, final String message) {
        MessageDialog.openWarning(shell, title, message);
    }

    public static void showError(final Shell shell, final String title, final String message) {
        MessageDialog.openError(shell, title, message);
    }

    public static void showException(final Shell shell, final String title, final Throwable e) {
        MessageDialog.openError(shell, title, String.valueOf(e));
    }

    public static boolean confirm(final Shell shell, final String title, final String message, final String key) {
        return openMessageDialog(shell, title, message, MessageDialog.CONFIRM, key,
                new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0, 1) == 0;
    }

    /**
     * Returns the index of the chosen button. A remembered answer is returned without asking; the
     * user's "Don't ask again" remembers any answer but the cancelling one.
     */
    public static int openMessageDialog(final Shell shell, final String title, final String message, final int kind,
            final String key, final String[] buttonLabels, final int defaultIndex, final int cancelIndex) {
        final String settingsKey = "dialogs." + key;
        final Object remembered = AppSettings.getInstance().get(settingsKey);
        if (remembered instanceof Integer) {
            return (Integer) remembered;
        }
        final MessageDialogWithToggle dialog = new MessageDialogWithToggle(shell, title, null, message, kind, buttonLabels,
                defaultIndex, "Don't ask again", false);
        final int answer = dialog.open();
        if (dialog.getToggleState() && answer >= 0 && answer != cancelIndex) {
            AppSettings.getInstance().put(settingsKey, answer);
        }
        return answer;
    }
}
