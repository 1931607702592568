package t3.utils.export.ui.wizard.components;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * One option of an {@link OptionGroup}: a radio button with the option's title and its text
 * beneath. An option with a disabled reason shows the reason and can never be chosen.
 */
public class OptionButton extends Composite {

    private final Button button;
    private final boolean blocked;
    private final List<Consumer<OptionButton>> handlers = new ArrayList<>();
    private boolean checked;

    public OptionButton(final OptionGroup group, final OptionDescriptor descriptor) {
        super(group, SWT.NONE);
        setLayout(GridLayoutBuilder.fillDefaults().build());
        setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
        button = new Button(this, SWT.RADIO);
        button.setText(descriptor.title);
        final Label text = new Label(this, SWT.WRAP);
        text.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).hint(480, SWT.DEFAULT).build());
        blocked = !descriptor.disabledReason.isEmpty();
        text.setText(blocked ? descriptor.extra + "\n" + descriptor.disabledReason : descriptor.extra);
        button.setEnabled(!blocked);
        button.addListener(SWT.Selection, event -> {
            if (button.getSelection() && isAvailable()) {
                setChecked(true);
                refresh();
                handlers.forEach(handler -> handler.accept(this));
            }
        });
    }

    /** The handler runs when the user chooses this option. */
    public void addSelectionHandler(final Consumer<OptionButton> handler) {
        handlers.add(handler);
    }

    /** Checking an option unchecks the others of its group; refresh() shows the change. */
    public void setChecked(final boolean checked) {
        this.checked = checked;
        if (checked) {
            ((OptionGroup) getParent()).uncheckOthers(this);
        }
    }

    public void refresh() {
        button.setSelection(checked);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        button.setEnabled(enabled && !blocked);
    }

    /** True when the option may be chosen: enabled and with no disabled reason. */
    public boolean isAvailable() {
        return getEnabled() && !blocked;
    }
}
