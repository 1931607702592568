package t3.utils;

/**
 * A daemon thread with a name, so that it shows in thread dumps and never keeps the program alive.
 */
public class NamedThread extends Thread {

    public NamedThread(final Runnable runnable, final String name) {
        super(runnable, name);
        setDaemon(true);
    }
}
