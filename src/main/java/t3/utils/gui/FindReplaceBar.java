/*
 * A find bar that sits hidden and takes no layout space until openFind shows it. While it is
 * visible, every edit of the text and every option toggle searches the target again and shows the
 * count the target returns. Closing, by the button or Escape, hides the bar and clears the
 * target's find selection. Visibility is the find-enabled state. The replace flag only records
 * what configure was given.
 */
package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The find bar above a view: hidden until opened, it searches the target as the text changes and
 * shows the number of matches. Its options menu holds the options it was created to offer.
 */
public class FindReplaceBar extends Composite {

    private final FindReplaceTarget target;
    private final boolean offerIncludeNames;
    private final boolean offerCaseSensitive;
    private final Text findText;
    private final Label matchesLabel;
    private boolean includeNames;
    private boolean caseSensitive;
    private boolean findAndReplace;

    public FindReplaceBar(final Composite parent, final int style, final FindReplaceTarget target, final boolean enableResultsNavigation,
            final boolean enableFindAndReplace, final boolean offerIncludeNames, final boolean offerCaseSensitive) {
        super(parent, style);
        this.target = target;
        this.offerIncludeNames = offerIncludeNames;
        this.offerCaseSensitive = offerCaseSensitive;
        // This runs before the widgets are created; that is possible only because configure does
        // nothing but store a flag.
        configure(enableResultsNavigation, enableFindAndReplace);

        setLayout(GridLayoutBuilder.plainBuilder().columns(5).margins(5, 2).build());
        final GridData layoutData = GridDataBuilder.builder().grab(true, false).build();
        // With exclude set, GridLayout leaves the hidden bar out, so its parent keeps no empty
        // strip for it.
        layoutData.exclude = true;
        setLayoutData(layoutData);
        setVisible(false);

        new Label(this, SWT.NONE).setText("Find:");
        findText = new Text(this, SWT.BORDER | SWT.SEARCH);
        findText.setLayoutData(GridDataBuilder.builder().grab(true, false).build());
        findText.addModifyListener(e -> refreshMatches());
        findText.addListener(SWT.Traverse, e -> {
            if (e.detail == SWT.TRAVERSE_ESCAPE) {
                // Setting doit to false stops Escape from also traversing, for example from
                // closing a dialog that hosts the bar.
                e.doit = false;
                close();
            }
        });

        final Button optionsButton = new Button(this, SWT.PUSH);
        optionsButton.setText("Options");
        optionsButton.addListener(SWT.Selection, e -> {
            // A new menu is built on every press, and its items come from the target's
            // fillOptionsMenu.
            final Menu menu = new Menu(optionsButton);
            target.fillOptionsMenu(menu);
            menu.setVisible(true);
        });

        matchesLabel = new Label(this, SWT.NONE);
        // The 90-pixel width hint keeps the count label at a fixed width, so it does not resize as
        // the text changes, for example from "1 match" to "12 matches".
        matchesLabel.setLayoutData(GridDataBuilder.plainBuilder().hint(90, SWT.DEFAULT).build());

        final Button closeButton = new Button(this, SWT.PUSH);
        closeButton.setText("Close");
        closeButton.addListener(SWT.Selection, e -> close());
    }

    /**
     * Matches are selected in the target, which has no further results to step through, so only the
     * replace flag is kept.
     */
    public void configure(final boolean enableResultsNavigation, final boolean enableFindAndReplace) {
        this.findAndReplace = enableFindAndReplace;
    }

    public void openFind() {
        ((GridData) getLayoutData()).exclude = false;
        setVisible(true);
        // The bar was just un-excluded, so the parent tree must be laid out again for it to get
        // space.
        getParent().layout(true, true);
        findText.setFocus();
        // Selecting the old text lets the next keystroke replace the previous search term.
        findText.selectAll();
        // The target's content may have changed while the bar was closed, so the count is computed
        // again.
        refreshMatches();
    }

    private void close() {
        ((GridData) getLayoutData()).exclude = true;
        setVisible(false);
        getParent().layout(true, true);
        target.clearFindSelection();
    }

    /**
     * Searches the target again with the current text; an empty text or a closed bar matches
     * nothing and leaves the selection alone.
     */
    public void refreshMatches() {
        if (!isFindEnabled() || findText.getText().isEmpty()) {
            matchesLabel.setText("");
            return;
        }
        final int count = target.find(findText.getText(), includeNames, caseSensitive);
        // A count of 1 shows "1 match", and any other count, including 0, shows "N matches".
        matchesLabel.setText(count == 1 ? "1 match" : count + " matches");
    }

    public boolean isFindEnabled() {
        // This checks only the bar's own visibility flag and not its parents'.
        return getVisible();
    }

    public boolean isReplaceEnabled() {
        return findAndReplace;
    }

    public void fillOptionsMenu(final Menu parentMenu) {
        if (offerIncludeNames) {
            addOption(parentMenu, "Include names", includeNames, selected -> includeNames = selected);
        }
        if (offerCaseSensitive) {
            addOption(parentMenu, "Match case", caseSensitive, selected -> caseSensitive = selected);
        }
    }

    private void addOption(final Menu menu, final String text, final boolean selected, final java.util.function.Consumer<Boolean> setter) {
        final MenuItem item = new MenuItem(menu, SWT.CHECK);
        item.setText(text);
        item.setSelection(selected);
        item.addListener(SWT.Selection, e -> {
            // The new state is stored first, so the search that follows already uses it.
            setter.accept(item.getSelection());
            refreshMatches();
        });
    }
}
