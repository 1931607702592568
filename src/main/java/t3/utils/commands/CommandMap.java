/*
 * Holds the command-to-action map that CommandBinder reads in the same package; binding an id
 * again replaces its earlier action.
 */
package t3.utils.commands;

import java.util.EnumMap;
import java.util.Map;

/**
 * Binds commands to what they do: {@code map.bind(CommandId.X).to(runnable)}.
 */
public class CommandMap {

    final Map<CommandId, Runnable> actions = new EnumMap<>(CommandId.class);

    public Binding bind(final CommandId id) {
        return action -> actions.put(id, action);
    }

    public interface Binding {
        void to(Runnable action);
    }
}
