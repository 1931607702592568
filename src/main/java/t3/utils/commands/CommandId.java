package t3.utils.commands;

import org.eclipse.swt.SWT;

/**
 * The commands that views bind to key strokes, each with its accelerators.
 */
public enum CommandId {

    TASKS_RUN_TASK(SWT.MOD1 | 'R'),
    TASKS_CREATE_TASK(SWT.MOD1 | 'N'),
    TASKS_EDIT_TASK(SWT.MOD1 | 'E'),
    TASKS_RENAME_TASK(SWT.F2),
    TASKS_CLONE_TASK(SWT.MOD1 | 'D'),
    TASKS_SCHEDULE_TASK(SWT.MOD1 | SWT.SHIFT | 'S'),
    TASKS_UNSCHEDULE_TASK(SWT.MOD1 | SWT.SHIFT | 'U'),
    GENERAL_REMOVE_ITEM(SWT.DEL, SWT.BS),
    GENERAL_SELECT_ALL(SWT.MOD1 | 'A'),
    FIND_REPLACE_OPEN_FIND(SWT.MOD1 | 'F');

    private final int[] accelerators;

    CommandId(final int... accelerators) {
        this.accelerators = accelerators;
    }

    /**
     * The accelerator that menus show beside the command.
     */
    public int getFirstAccelerator() {
        return accelerators[0];
    }

    boolean matches(final int accelerator) {
        for (int a : accelerators) {
            if (a == accelerator) {
                return true;
            }
        }
        return false;
    }
}
