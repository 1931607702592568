/*
 * Static wrappers for JFace message boxes; each call blocks until the box is closed. The error
 * variants show the throwable's string form, its class and message, after the text.
 */
package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Message boxes over JFace's MessageDialog.
 */
public final class MessageDialogs {

    private MessageDialogs() {
    }

    public static void showMessage(final Shell shell, final String title, final String message) {
        MessageDialog.openInformation(shell, title, message);
    }

    public static void showWarning(final Shell shell, final String title, final String message) {
        MessageDialog.openWarning(shell, title, message);
    }

    public static void showError(final Shell shell, final String title, final String message, final Throwable e) {
        // The throwable is put after a blank line, so it appears as a separate paragraph under the
        // message.
        MessageDialog.openError(shell, title, message + "\n\n" + e);
    }

    public static void showError(final Shell shell, final String title, final Throwable e) {
        MessageDialog.openError(shell, title, String.valueOf(e));
    }

    /**
     * Asks with the given label on the confirming button and Cancel beside it.
     */
    public static boolean confirm(final Shell shell, final String title, final String message, final String buttonLabel) {
        // Button 0 carries the caller's label and is also the default. open returns the pressed
        // button's index, so only that button gives true; Cancel and closing the box give false.
        return new MessageDialog(shell, title, null, message, MessageDialog.CONFIRM, 0, buttonLabel, IDialogConstants.CANCEL_LABEL).open() == 0;
    }
}
