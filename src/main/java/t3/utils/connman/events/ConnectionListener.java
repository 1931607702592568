package t3.utils.connman.events;

/**
 * Told when a connection is added, connected or disconnected.
 */
@FunctionalInterface
public interface ConnectionListener {

    void connectionsChanged();
}
