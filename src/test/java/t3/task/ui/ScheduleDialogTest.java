/*
 * Drives ScheduleDialog through its buttons and fields to check that each frequency yields the
 * expected schedule, and that a bad recurring pattern keeps the dialog open with an error label.
 * The steps given to TestEnv.answerDialog act on the dialog's shell, and open() then reports how
 * the dialog closed.
 */
package t3.task.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.function.Consumer;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import t3.TestEnv;
import t3.task.RecurringSchedule;
import t3.task.ScheduleFrequency;
import t3.task.SingularSchedule;
import t3.task.TaskSchedule;

class ScheduleDialogTest {

    /**
     * Opens a dialog with no initial schedule, presses the frequency button, lets fill set the
     * fields and presses OK; open() must return OK before the chosen schedule is returned.
     */
    private static TaskSchedule choose(final String frequency, final Consumer<Shell> fill) {
        final ScheduleDialog dialog = new ScheduleDialog(new Shell(), null);
        TestEnv.answerDialog(shell -> {
            TestEnv.press(shell, frequency);
            fill.accept(shell);
            TestEnv.press(shell, "OK");
        });
        assertEquals(Window.OK, dialog.open());
        return dialog.getSelectedSchedule();
    }

    /**
     * The style flag tells the widgets apart: SWT.DATE finds the date field and SWT.TIME the time
     * field.
     */
    private static DateTime widget(final Shell shell, final int style) {
        return TestEnv.find(shell, DateTime.class, d -> (d.getStyle() & style) != 0);
    }

    @Test
    void buildsEachKind() {
        final ZoneId zone = ZoneId.systemDefault();
        assertEquals(new SingularSchedule(ZoneId.of("Europe/Berlin"), LocalDateTime.of(2030, 1, 15, 9, 30)), choose("Once", s -> {
            // SWT DateTime months count from 0, so 0 here is the January that LocalDateTime gives
            // as 1.
            widget(s, SWT.DATE).setDate(2030, 0, 15);
            widget(s, SWT.TIME).setTime(9, 30, 0);
            final Combo zones = TestEnv.find(s, Combo.class, c -> true);
            zones.select(zones.indexOf("Europe/Berlin"));
        }));
        // Daily keeps the system zone, and 07:05 becomes minute "5" and hour "7".
        assertEquals(new RecurringSchedule(zone, ScheduleFrequency.DAILY, "5", "7"), choose("Daily", s -> widget(s, SWT.TIME).setTime(7, 5, 0)));
        assertEquals(new RecurringSchedule(zone, ScheduleFrequency.RECURRING, "*/15", "22-2"), choose("Recurring", s -> {
            TestEnv.type(s, "*/15");
            // The minute pattern has just been typed, so the only Text still empty is the hour
            // field.
            TestEnv.find(s, Text.class, t -> t.getText().isEmpty()).setText("22-2");
        }));
    }

    @Test
    void invalidPatternKeepsItOpen() {
        final ScheduleDialog dialog = new ScheduleDialog(new Shell(),
                new RecurringSchedule(ZoneId.of("UTC"), ScheduleFrequency.RECURRING, "0", "1"));
        TestEnv.answerDialog(shell -> {
            // The minute "0" of the initial schedule finds the minute field, and 75 lies outside 0
            // to 59.
            TestEnv.find(shell, Text.class, t -> t.getText().equals("0")).setText("75");
            TestEnv.press(shell, "OK");
            assertFalse(shell.isDisposed());
            assertNotNull(TestEnv.find(shell, Label.class, l -> l.getText().contains("invalid minute")));
            TestEnv.press(shell, "Cancel");
        });
        assertEquals(Window.CANCEL, dialog.open());
    }
}
