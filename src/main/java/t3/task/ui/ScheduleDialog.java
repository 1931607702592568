package t3.task.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

import t3.task.TaskSchedule;

public class ScheduleDialog extends Dialog {
    public ScheduleDialog(final Shell shell, final TaskSchedule initial) { super(shell); }
    public TaskSchedule getSelectedSchedule() { throw new UnsupportedOperationException(); }
}
