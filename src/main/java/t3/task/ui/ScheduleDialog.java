/*
 * Builds three frequency radio buttons, date and time pickers, two pattern fields, a zone combo
 * and an error label, then fills them from the initial schedule. Each radio button and the end of
 * the setup call updateEnablement, so only the fields used by the current frequency can be edited.
 * okPressed turns the fields into a SingularSchedule or RecurringSchedule and closes the dialog
 * only when that succeeds; getSelectedSchedule then returns the result.
 */
package t3.task.ui;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.TreeSet;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.task.RecurringSchedule;
import t3.task.ScheduleFrequency;
import t3.task.SingularSchedule;
import t3.task.TaskSchedule;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Chooses a schedule: once at a date and time, daily at a time, or recurring in the minutes and
 * hours that two cron patterns match, in a time zone. An invalid pattern is shown and keeps the
 * dialog open.
 */
public class ScheduleDialog extends Dialog {

    private final TaskSchedule initial;
    /**
     * ONCE unless the initial schedule is recurring; afterwards the radio buttons change it.
     */
    private ScheduleFrequency frequency = ScheduleFrequency.ONCE;
    private DateTime date;
    private DateTime time;
    private Text minutes;
    private Text hours;
    private Combo zone;
    private Label error;
    /**
     * Null until OK succeeds, so it stays null when the dialog is cancelled.
     */
    private TaskSchedule selectedSchedule;

    public ScheduleDialog(final Shell shell, final TaskSchedule initial) {
        super(shell);
        this.initial = initial;
    }

    @Override
    protected void configureShell(final Shell shell) {
        super.configureShell(shell);
        shell.setText("Schedule Task");
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(GridLayoutBuilder.swtDefaults().columns(2).create());
        // Must be set before the radio buttons are built, because each button's first selection is
        // compared with it.
        if (initial instanceof RecurringSchedule) {
            frequency = ((RecurringSchedule) initial).getFrequency();
        }
        for (ScheduleFrequency choice : new ScheduleFrequency[] { ScheduleFrequency.ONCE, ScheduleFrequency.DAILY, ScheduleFrequency.RECURRING }) {
            final Button button = new Button(area, SWT.RADIO);
            button.setText(choice.getDisplayValue());
            button.setSelection(choice == frequency);
            button.setLayoutData(GridDataBuilder.swtDefaults().span(2, 1).create());
            button.addListener(SWT.Selection, e -> {
                // SWT also sends a selection event to the radio button that loses its selection,
                // so only the newly selected one sets the frequency.
                if (button.getSelection()) {
                    frequency = choice;
                    updateEnablement();
                }
            });
        }
        new Label(area, SWT.NONE).setText("Date:");
        date = new DateTime(area, SWT.DATE | SWT.DROP_DOWN | SWT.BORDER);
        new Label(area, SWT.NONE).setText("Time:");
        time = new DateTime(area, SWT.TIME | SWT.SHORT | SWT.BORDER);
        minutes = patternText(area, "Minutes:", "e.g. */15 or 0,30");
        hours = patternText(area, "Hours:", "e.g. 9-17 or 22-2");
        new Label(area, SWT.NONE).setText("Time zone:");
        zone = new Combo(area, SWT.READ_ONLY);
        // A sorted set lists the zones alphabetically; the initial zone is added so that select
        // finds it even when it is not among the available ids.
        final TreeSet<String> zoneIds = new TreeSet<>(ZoneId.getAvailableZoneIds());
        final String zoneId = (initial == null ? ZoneId.systemDefault() : initial.getZone()).getId();
        zoneIds.add(zoneId);
        zone.setItems(zoneIds.toArray(new String[0]));
        zone.select(zone.indexOf(zoneId));
        error = new Label(area, SWT.WRAP);
        error.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).hint(300, SWT.DEFAULT).create());

        if (initial instanceof SingularSchedule) {
            final LocalDateTime dateTime = ((SingularSchedule) initial).getDateTime();
            // SWT counts months from 0 and java.time from 1; e.g. March is 3 in LocalDateTime and
            // 2 for setDate.
            date.setDate(dateTime.getYear(), dateTime.getMonthValue() - 1, dateTime.getDayOfMonth());
            time.setTime(dateTime.getHour(), dateTime.getMinute(), 0);
        } else if (initial instanceof RecurringSchedule) {
            minutes.setText(((RecurringSchedule) initial).getMinutePattern());
            hours.setText(((RecurringSchedule) initial).getHourPattern());
            // A daily schedule's patterns are single numbers, so they parse as the hour and minute
            // of the time picker; e.g. minute pattern 30 and hour pattern 9 show 09:30.
            if (frequency == ScheduleFrequency.DAILY) {
                time.setTime(Integer.parseInt(hours.getText()), Integer.parseInt(minutes.getText()), 0);
            }
        }
        updateEnablement();
        return area;
    }

    private Text patternText(final Composite area, final String label, final String hint) {
        new Label(area, SWT.NONE).setText(label);
        final Text text = new Text(area, SWT.BORDER);
        text.setMessage(hint);
        text.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        return text;
    }

    private void updateEnablement() {
        date.setEnabled(frequency == ScheduleFrequency.ONCE);
        time.setEnabled(frequency != ScheduleFrequency.RECURRING);
        minutes.setEnabled(frequency == ScheduleFrequency.RECURRING);
        hours.setEnabled(frequency == ScheduleFrequency.RECURRING);
    }

    @Override
    protected void okPressed() {
        // The combo is read-only and filled with zone ids, so its text always parses.
        final ZoneId zoneId = ZoneId.of(zone.getText());
        try {
            if (frequency == ScheduleFrequency.ONCE) {
                selectedSchedule = new SingularSchedule(zoneId,
                        LocalDateTime.of(date.getYear(), date.getMonth() + 1, date.getDay(), time.getHours(), time.getMinutes()));
            } else if (frequency == ScheduleFrequency.DAILY) {
                // The picked time becomes single-value patterns; e.g. 09:30 gives minute pattern
                // "30" and hour pattern "9".
                selectedSchedule = new RecurringSchedule(zoneId, frequency, String.valueOf(time.getMinutes()), String.valueOf(time.getHours()));
            } else if (minutes.getText().isBlank() || hours.getText().isBlank()) {
                throw new IllegalArgumentException("Enter a minute pattern and an hour pattern.");
            } else {
                selectedSchedule = new RecurringSchedule(zoneId, frequency, minutes.getText().trim(), hours.getText().trim());
            }
        } catch (IllegalArgumentException e) {
            error.setText(e.getMessage());
            // Lets the wrapping label grow to fit the message.
            error.requestLayout();
            return;
        }
        super.okPressed();
    }

    public TaskSchedule getSelectedSchedule() {
        return selectedSchedule;
    }
}
