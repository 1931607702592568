/*
 * A path text field with a Browse button in two columns. Typed text and browsed paths both reach
 * onPathChanged through the field's modify listener, because setPath sets the text. Instances are
 * made only through builder, whose lambda postpones construction until build is called.
 */
package t3.utils.gui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * A path field with a Browse button. Each change of the path is told to onPathChanged; Browse asks
 * the select handler, which gives the chosen path or null.
 */
public final class PathSelector extends Composite {

    private final Text text;

    private PathSelector(final Composite parent, final Consumer<String> onPathChanged, final Supplier<String> selectHandler) {
        super(parent, SWT.NONE);
        setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).create());
        text = new Text(this, SWT.BORDER);
        text.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        text.addModifyListener(e -> onPathChanged.accept(text.getText()));
        final Button browse = new Button(this, SWT.PUSH);
        browse.setText("Browse...");
        browse.addListener(SWT.Selection, e -> {
            final String path = selectHandler.get();
            // Null means the user chose nothing; the field stays as it was and onPathChanged is
            // not called.
            if (path != null) {
                setPath(path);
            }
        });
    }

    public static Builder builder(final Composite parent, final Consumer<String> onPathChanged, final Supplier<String> selectHandler) {
        return () -> new PathSelector(parent, onPathChanged, selectHandler);
    }

    public void setPath(final String path) {
        // Setting the text raises the field's modify event, so a path set from code also reaches
        // onPathChanged.
        text.setText(path);
    }

    public interface Builder {
        PathSelector build();
    }
}
