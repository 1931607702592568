/*
 * Turns each key press on a control into an accelerator value and runs the first bound command
 * whose accelerators include it.
 */
package t3.utils.commands;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Control;

/**
 * Installs a command map on a control: a key stroke that matches a bound command's accelerator
 * runs it.
 */
public final class CommandBinder {

    private CommandBinder() {
    }

    public static void install(final Control control, final CommandMap map) {
        control.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(final KeyEvent e) {
                // Letters are upper-cased because the accelerators are built from upper-case
                // characters such as 'R', while SWT reports lower-case key codes for letters.
                final int key = Character.isLetter(e.keyCode) ? Character.toUpperCase(e.keyCode) : e.keyCode;
                // Only modifier bits are kept from the state mask; e.g. r pressed with MOD1 gives
                // MOD1 | 'R', which matches TASKS_RUN_TASK.
                final int accelerator = (e.stateMask & SWT.MODIFIER_MASK) | key;
                for (Map.Entry<CommandId, Runnable> entry : map.actions.entrySet()) {
                    if (entry.getKey().matches(accelerator)) {
                        // Clearing doit keeps the key from the control's own handling, and
                        // returning stops after the first matching command.
                        e.doit = false;
                        entry.getValue().run();
                        return;
                    }
                }
            }
        });
    }
}
