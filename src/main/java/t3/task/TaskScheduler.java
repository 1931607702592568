/*
 * Runs a background thread that checks every task's schedule once per wall-clock minute and starts
 * the tasks that are due. It also offers a UI flow that attaches one schedule to one or more
 * tasks. The thread keeps the last minute it processed and replays each missed minute in order on
 * the SWT display thread via syncExec. Due tasks are then queued with asyncExec. scheduleAll
 * checks the tasks, shows the schedule dialog, then saves a copy of the chosen schedule into each
 * task.
 */
package t3.task;

import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.dataman.gui.MainWindow;
import t3.task.ui.ScheduleDialog;
import t3.utils.Feature;
import t3.utils.FeatureFlags;
import t3.utils.NamedThread;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.time.TimeFormat;
import t3.utils.usage.UsageTracker;

public class TaskScheduler {

	public static TaskScheduler INSTANCE = new TaskScheduler();

	private NamedThread thread;
	/**
	 * Starts with no permits. A single release lets tryAcquire succeed, which ends the run loop,
	 * so wakeUp stops the thread.
	 */
	private Semaphore wakeups = new Semaphore(0);

	private TaskScheduler() {
	}

	public void start() {
		thread = new NamedThread(this::run, "TaskScheduler");
		thread.start();
	}

	private void run() {
		Logger.debug("task scheduler starts");
		// Starting one minute back makes the first pass process the current minute exactly once.
		Instant lastTick = Instant.now().truncatedTo(ChronoUnit.MINUTES).minus(1, ChronoUnit.MINUTES);

		try {
			// A zero wait makes the first iteration run at once.
			long waitSeconds = 0;
			while (!wakeups.tryAcquire(waitSeconds, TimeUnit.SECONDS)) {
				Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
				Instant currentTick = now.truncatedTo(ChronoUnit.MINUTES);

				if (currentTick.isBefore(lastTick)) {
					// probably a clock change event with a time before than the last tick.
					waitSeconds = 60;
					continue;
				}

				// With lastTick at 10:03 and currentTick at 10:06, three ticks run: 10:04, 10:05
				// and 10:06.
				long tickCount = Duration.between(lastTick, currentTick).toMinutes();
				for (int i = 0; i < tickCount; i++) {
					Instant tickInstant = lastTick.plus(i + 1, ChronoUnit.MINUTES);
					try {
						// syncExec waits until each tick's tasks have been examined, which keeps
						// ticks in order. A disposed display or widget is turned into
						// InterruptedException, which ends the loop.
						MainWindow.getInstance().getShell().getDisplay().syncExec(() -> runTasksAt(tickInstant));
					} catch (SWTException e) {
						if (e.code == SWT.ERROR_DEVICE_DISPOSED || e.code == SWT.ERROR_WIDGET_DISPOSED) {
							throw new InterruptedException(e.getMessage());
						}
						throw e;
					}
				}

				// If now is 10:06:42, currentTick is 10:06 and the next wait is 18 seconds.
				lastTick = currentTick;
				// wait until the start of the next minute
				waitSeconds = 60 - Duration.between(currentTick, now).getSeconds();
			}
		} catch (InterruptedException e) {
		}

		Logger.debug("task scheduler stops");
	}

	public void wakeUp() {
		wakeups.release();
	}

	private void runTasksAt(Instant tick) {
		if (!FeatureFlags.hasFeature(Feature.TASK_SCHEDULING)) {
			return;
		}

		for (Task task : TaskManager.getInstance().getAllTasks()) {
			TaskSchedule schedule = task.getSchedule();
			// A task is skipped if it has no schedule, is not due at this tick, or is not ready.
			if (schedule == null || !schedule.isDue(tick) || !task.isReady()) {
				continue;
			}

			Logger.info("executing task {} at tick {} UTC matching schedule \"{}\"", task.getName(), TimeFormat.format(tick), schedule);

			try {
				// This is already on the display thread inside syncExec, so asyncExec only queues
				// the task to run after this loop. Usage is logged before the task actually runs.
				MainWindow.getInstance().getShell().getDisplay().asyncExec(() -> task.execute(tick));
			} catch (SWTException e) {
				if (e.code == SWT.ERROR_DEVICE_DISPOSED) {
					return;
				}
				throw e;
			}

			UsageTracker.INSTANCE.logTaskExecuted(task.getTaskType(), true);
		}

	}

	public void schedule(Task task, Shell shell) {
		scheduleAll(Collections.singletonList(task), shell);
	}

	public void scheduleAll(List<Task> tasks, Shell shell) {
		if (!FeatureFlags.checkFeature(shell, Feature.TASK_SCHEDULING)) {
			return;
		}

		if (tasks.isEmpty()) {
			return;
		}

		for (Task task : tasks) {
			// The first task that fails either check ends the whole call, and no task is
			// scheduled.
			if (!task.canBeUsedWithPrompt()) {
				return;
			}
			if (task.requiresPremiumLicense() && !FeatureFlags.checkFeature(shell, Feature.PYLO)) {
				return;
			}
		}

		List<String> taskTypes = new ArrayList<>();
		for (Task task : tasks) {
			// The first task with validation errors shows a warning, and the dialog is never
			// opened.
			List<String> warnings = task.getValidationErrors();
			if (warnings != null && !warnings.isEmpty()) {
				MessageDialogs.showWarning(shell, String.format("Task '%s' cannot be scheduled", task.getName()), String.join("\n\n", warnings));
				return;
			}
			taskTypes.add(task.getTaskType().getDescription());
		}

		if (!taskTypes.isEmpty()) {
			UsageTracker.INSTANCE.logTaskSchedulerOpened(taskTypes);
		}

		// The dialog is preselected only when every task shares one schedule. If all tasks are
		// unscheduled, the list is [null], so null is passed.
		List<TaskSchedule> schedules = tasks
				.stream()
				.map(task -> TaskManager.getInstance().getScheduleByName(task.getName()))
				.distinct()
				.collect(Collectors.toList());

		ScheduleDialog dialog = new ScheduleDialog(shell, schedules.size() == 1 ? schedules.get(0) : null);

		// Any result other than OK means the dialog was not confirmed.
		if (dialog.open() != Window.OK) {
			return;
		}

		TaskSchedule schedule = dialog.getSelectedSchedule();

		for (Task task : tasks) {
			TaskSchedule existingSchedule = TaskManager.getInstance().getScheduleByName(task.getName());
			// The license check applies only to tasks without a schedule. Returning here leaves
			// tasks earlier in the loop already saved with the new schedule.
			if (existingSchedule == null) {
				if (!task.isSchedulingAllowed(shell)) {
					return;
				}
			}

			// Each task gets its own result of copy() rather than the one object the dialog
			// returned.
			task.setSchedule(schedule.copy());

			// Saving reports success through an empty callback; a failure is shown in an error
			// dialog.
			TaskManager.getInstance().saveTask(task, () -> {
			}, e -> {
				MessageDialogs.showError(shell, "Failed to save task", e);
			});

			task.prepareEdit(shell);
		}

		if (!taskTypes.isEmpty()) {
			UsageTracker.INSTANCE.logTaskScheduled(taskTypes, schedule.getParameters());
		}
	}
}
