/*
 * Keeps listeners and calls each one's connectionsChanged when fire runs.
 */
package t3.utils.connman.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectionNotifier {

    /**
     * Copy-on-write, so a listener may add or remove listeners while fire is iterating.
     */
    private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(final ConnectionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(final ConnectionListener listener) {
        listeners.remove(listener);
    }

    public void fire() {
        listeners.forEach(ConnectionListener::connectionsChanged);
    }
}
