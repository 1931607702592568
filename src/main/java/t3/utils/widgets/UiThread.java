package t3.utils.widgets;

import org.eclipse.swt.widgets.Display;

public final class UiThread {

    private UiThread() {
    }

    /**
     * Runs at once on the display thread, or queues the runnable there from any other thread.
     */
    public static void execute(final Runnable runnable) {
        final Display display = Display.getDefault();
        if (display.getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            display.asyncExec(runnable);
        }
    }
}
