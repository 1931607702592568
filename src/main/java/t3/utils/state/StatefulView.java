package t3.utils.state;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Control;

/**
 * A view whose state is saved when it changes and given back when the view is reopened. Views are
 * registered with their parent, so each parent holds at most one view of a kind.
 */
public interface StatefulView {

    static StatefulView findInstance(final Class<?> type, final InstanceParams params) {
        return Registry.views.stream()
                .filter(v -> type.isInstance(v) && ((Control) v).getParent() == params.get("parent"))
                .findFirst()
                .orElse(null);
    }

    /**
     * The listener is told of every view whose state changes.
     */
    static void addStateListener(final Consumer<StatefulView> listener) {
        Registry.stateListeners.add(listener);
    }

    default void registerInstance() {
        Registry.views.add(this);
        ((Control) this).addDisposeListener(e -> Registry.views.remove(this));
    }

    /**
     * A view rebuilt from its saved state is registered like a new one.
     */
    default void restoreState() {
        registerInstance();
    }

    /**
     * Writes the state that every view has: its class, by which it is reopened.
     */
    default void saveState(final State state) {
        state.put("view", getClass().getName());
    }

    default void notifyStateChanged() {
        Registry.stateListeners.forEach(l -> l.accept(this));
    }

    State getViewState();

    final class Registry {
        private static final List<StatefulView> views = new ArrayList<>();
        private static final List<Consumer<StatefulView>> stateListeners = new ArrayList<>();

        private Registry() {
        }
    }
}
