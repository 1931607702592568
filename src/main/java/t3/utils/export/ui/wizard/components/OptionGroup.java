/*
 * Lets one OptionButton among its direct children be checked at a time, by unchecking the rest
 * when one is checked.
 */
package t3.utils.export.ui.wizard.components;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Holds {@link OptionButton}s of which one at a time is checked.
 */
public class OptionGroup extends Composite {

    public OptionGroup(final Composite parent, final int style) {
        super(parent, style);
    }

    void uncheckOthers(final OptionButton checked) {
        for (Control child : getChildren()) {
            // setChecked(false) never calls back here, because only checking calls uncheckOthers,
            // so this loop cannot recurse; other child controls are skipped.
            if (child instanceof OptionButton && child != checked) {
                ((OptionButton) child).setChecked(false);
                ((OptionButton) child).refresh();
            }
        }
    }
}
