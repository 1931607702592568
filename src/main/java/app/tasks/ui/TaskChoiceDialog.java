package app.tasks.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

public class TaskChoiceDialog extends Dialog {
    public TaskChoiceDialog(final Shell shell) { super(shell); }
    public TaskChoice getChoice() { throw new UnsupportedOperationException(); }
}
