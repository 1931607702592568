/*
 * Rebuilds the context menu on every show, so each item's enabled state matches the selection at
 * that moment. clear disposes the old items, a MenuBuilder collects the new ones with their
 * enabled flags, and ContextMenus.fill creates them in that order.
 */
package app.tasks.ui;

import java.util.List;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

import t3.dataman.gui.ContextMenus;
import t3.dataman.gui.MenuBuilder;
import t3.task.Task;

/**
 * Rebuilds the task table's context menu each time it shows: the tool bar's actions, enabled by the
 * same rules, and Rename.
 */
class TaskMenuListener extends MenuAdapter {

    final LocalTasksTab tab;
    final Menu menu;

    TaskMenuListener(final LocalTasksTab tab, final Menu menu) {
        this.tab = tab;
        this.menu = menu;
    }

    @Override
    public void menuShown(final MenuEvent e) {
        ContextMenus.clear(menu);

        final List<Task> selection = tab.getSelectedTasks();
        final boolean selected = !selection.isEmpty();

        final MenuBuilder builder = new MenuBuilder();
        // Always enabled, even when no task is selected.
        builder.add("&New Task", tab::createNewTask);
        builder.addSeparator();
        builder.add("&Run", selected, tab::runSelectedTasks);
        builder.add("&Edit", selected, tab::editSelectedTasks);
        // Enabled only when exactly one task is selected; none or several disable it.
        builder.add("Re&name", selection.size() == 1, tab::renameSelectedTask);
        builder.add("&Clone", selected, tab::cloneSelectedTasks);
        builder.add("&Delete", selected, tab::deleteSelectedTasks);
        builder.addSeparator();
        builder.add("&Schedule", selected, tab::scheduleSelectedTasks);
        // Enabled when any selected task has a schedule, e.g. two selected with one of them
        // scheduled; an empty selection disables it.
        builder.add("&Unschedule", selection.stream().anyMatch(t -> t.getSchedule() != null), tab::unscheduleSelectedTasks);

        ContextMenus.fill(menu, builder);
    }
}
