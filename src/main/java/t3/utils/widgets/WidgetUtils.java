/*
 * A widget counts as disposed when it is null as well, so callers need no separate null check.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Widget;

public final class WidgetUtils {

    private WidgetUtils() {
    }

    public static boolean isDisposed(final Widget widget) {
        return widget == null || widget.isDisposed();
    }
}
