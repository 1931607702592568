/*
 * Shows six task kinds as radio buttons and keeps the last one selected in choice. choice starts
 * at the first kind, which is why that button opens selected, and each button's listener updates
 * it. getChoice after open therefore returns the kind selected when the dialog closed, and it
 * cannot tell OK from Cancel.
 */
package app.tasks.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks which kind of task New Task makes, one radio button per kind; the first is chosen at first.
 */
public class TaskChoiceDialog extends Dialog {

    /**
     * Only these six kinds are offered, in this order; JSON import, data masking and the other
     * kinds never appear in this dialog.
     */
    private static final TaskChoice[] CHOICES = { TaskChoice.CSV_IMPORT, TaskChoice.COLLECTION_IMPORT, TaskChoice.BSON_FOLDER_IMPORT,
            TaskChoice.SQL_IMPORT, TaskChoice.MIGRATION_TO_SQL, TaskChoice.EXPORT };

    private TaskChoice choice = CHOICES[0];

    public TaskChoiceDialog(final Shell shell) {
        super(shell);
    }

    @Override
    protected void configureShell(final Shell shell) {
        super.configureShell(shell);
        shell.setText("New Task");
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        new Label(area, SWT.NONE).setText("Choose the kind of task:");
        for (TaskChoice each : CHOICES) {
            final Button button = new Button(area, SWT.RADIO);
            button.setText(each.getDescription());
            button.setSelection(each == choice);
            button.addListener(SWT.Selection, e -> {
                // A radio button also sends Selection when it loses selection, so only the newly
                // selected button may set choice.
                if (button.getSelection()) {
                    choice = each;
                }
            });
        }
        return area;
    }

    public TaskChoice getChoice() {
        return choice;
    }
}
