package t3.dataman.gui;

import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Builds context menus, which are cleared and filled anew each time they show.
 */
public final class ContextMenus {

    private ContextMenus() {
    }

    public static void clear(final Menu menu) {
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
    }

    /**
     * Makes the builder's items; separators at either end or next to another are left out.
     */
    public static void fill(final Menu menu, final MenuBuilder builder) {
        boolean separatorPending = false;
        for (MenuBuilder.Item item : builder.items) {
            if (item.action == null) {
                separatorPending = menu.getItemCount() > 0;
                continue;
            }
            if (separatorPending) {
                new MenuItem(menu, SWT.SEPARATOR);
                separatorPending = false;
            }
            final MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
            menuItem.setText(item.accelerator == SWT.NONE ? item.name
                    : item.name + "\t" + LegacyActionTools.convertAccelerator(item.accelerator));
            menuItem.setEnabled(item.enabled);
            menuItem.addListener(SWT.Selection, e -> item.action.run());
        }
    }
}
