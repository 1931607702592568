/*
 * Records menu entries in insertion order as Item values for a later step to turn into real menu
 * items; each add method appends one entry and returns the builder so that calls can be chained.
 */
package t3.dataman.gui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;

/**
 * Collects the items of a menu; {@link ContextMenus#fill} makes them. A separator shows only between
 * two items.
 */
public class MenuBuilder {

    /** One item; a null action makes a separator. */
    static final class Item {
        final String name;
        final boolean enabled;
        /**
         * Holds SWT.NONE when the entry has no accelerator, and otherwise the key code passed to
         * the accelerator overload.
         */
        final int accelerator;
        final Runnable action;

        Item(final String name, final boolean enabled, final int accelerator, final Runnable action) {
            this.name = name;
            this.enabled = enabled;
            this.accelerator = accelerator;
            this.action = action;
        }
    }

    final List<Item> items = new ArrayList<>();

    public MenuBuilder add(final String name, final Runnable action) {
        // Delegates with enabled set to true, so the entry has no accelerator.
        return add(name, true, action);
    }

    public MenuBuilder add(final String name, final boolean enabled, final Runnable action) {
        items.add(new Item(name, enabled, SWT.NONE, action));
        return this;
    }

    /**
     * An entry with an accelerator is always enabled, because no overload takes both a disabled
     * flag and an accelerator.
     */
    public MenuBuilder add(final String name, final int accelerator, final Runnable action) {
        items.add(new Item(name, true, accelerator, action));
        return this;
    }

    public MenuBuilder addSeparator() {
        items.add(new Item(null, false, SWT.NONE, null));
        return this;
    }
}
