/*
 * Records usage events as info lines through tinylog; callers share the single INSTANCE, and each
 * method fills the {} placeholders with its arguments' printed form.
 */
package t3.utils.usage;

import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import app.tasks.ui.TaskChoice;

/**
 * Stand-in for the usage analytics: each event is logged with tinylog and nothing is sent.
 */
public final class UsageTracker {

    public static final UsageTracker INSTANCE = new UsageTracker();

    private UsageTracker() {
    }

    public void logTaskExecuted(final TaskChoice taskType, final boolean scheduled) {
        Logger.info("usage: task executed, type {}, scheduled {}", taskType, scheduled);
    }

    /**
     * The raw List and Map parameters accept any element types, since only their printed form is
     * used.
     */
    public void logTaskSchedulerOpened(final List taskTypes) {
        Logger.info("usage: task scheduler opened for {}", taskTypes);
    }

    public void logTaskScheduled(final List taskTypes, final Map scheduleParameters) {
        Logger.info("usage: tasks {} scheduled with {}", taskTypes, scheduleParameters);
    }

    public void logTasksCloned(final Map scheduledTasksByType) {
        Logger.info("usage: scheduled tasks cloned {}", scheduledTasksByType);
    }
}
