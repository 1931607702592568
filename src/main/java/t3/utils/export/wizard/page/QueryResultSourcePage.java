/*
 * Lets the user choose which result set of an open query to export: the entire collection or view,
 * the re-run current query, the current cursor, or the selected documents. Each option's enabled
 * flag and prebuilt source come from wizard.sourceInfo. A click replaces selectedSources with a
 * one-element list holding that source, sets singleSource, saves an ExportSourceType name under a
 * settings key and refreshes the wizard buttons. findInitialButton chooses a default from the
 * saved setting if that option is still enabled, otherwise the first enabled option in a fixed
 * order, and onLeavingPage writes that default into the state.
 */
package t3.utils.export.wizard.page;

import java.util.Collections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.export.ui.wizard.ExportState;
import t3.utils.export.ui.wizard.components.ExportSourceType;
import t3.utils.export.ui.wizard.components.OptionButton;
import t3.utils.export.ui.wizard.components.OptionDescriptor;
import t3.utils.export.ui.wizard.components.OptionGroup;
import t3.utils.gui.wizard.WizardPage;
import t3.utils.layout.GridDataBuilder;
import t3.utils.layout.GridLayoutBuilder;
import t3.utils.settings.SettingsManager;
import t3.utils.settings.SettingsStore;

public class QueryResultSourcePage extends WizardPage {

    /**
     * wizard.sourceInfo must be filled before createPageContent, which reads its enabled flags and
     * prebuilt sources.
     */
    private ExportState wizard;

    private OptionButton entireCollectionButton;
    private OptionButton currentQueryButton;
    private OptionButton currentCursorButton;
    private OptionButton selectedDocumentsButton;

    private final SettingsStore settings;
    /**
     * Stores ExportSourceType names, which findInitialButton parses back with valueOf.
     */
    private static final String LAST_EXPORT_SOURCE_KEY = "lastSelectedExportSourceType";

    public QueryResultSourcePage(ExportState wizard) {
        super("query_result_source_page");
        setTitle("Export source");
        setDescription("Please choose an export source");

        this.wizard = wizard;

        settings = SettingsManager.getInstance().getStore("ExportWizard");
    }

    @Override
    public void createPageContent(Composite parent) {
        getShell().setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        parent.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        createHeader(parent, getTitle(), getDescription());

        OptionGroup group = new OptionGroup(parent, SWT.NONE);
        group.setLayout(GridLayoutBuilder.create().margins(15, 15, 0, 6).spacing(SWT.DEFAULT, 15).build());
        group.setLayoutData(GridDataBuilder.create().span(4, 4).grab(true, false).build());

        entireCollectionButton = new OptionButton(group, OptionDescriptor.create("Entire Collection/View", "Export the entire collection/view").build());
        entireCollectionButton.addSelectionHandler(button -> {
            // Assigns a fixed one-element list as a new list object rather than editing the
            // existing list in place.
            wizard.selectedSources = Collections.singletonList(wizard.sourceInfo.entireCollectionSource);
            // Set true without the isExportable check that the connection tree pages apply.
            wizard.singleSource = true;
            settings.putString(LAST_EXPORT_SOURCE_KEY, ExportSourceType.ENTIRE_COLLECTION.toString());
            getWizard().getContainer().updateButtons();
        });
        entireCollectionButton.setEnabled(wizard.sourceInfo.entireCollectionEnabled);

        currentQueryButton = new OptionButton(group, OptionDescriptor.create("Current Query Result",
                "Export the current query result.\nDocuView will execute the query again before exporting. " +
                        "You can continue working with the query results after the export.").build());
        currentQueryButton.addSelectionHandler(button -> {
            wizard.selectedSources = Collections.singletonList(wizard.sourceInfo.currentQuerySource);
            wizard.singleSource = true;
            settings.putString(LAST_EXPORT_SOURCE_KEY, ExportSourceType.CURRENT_QUERY.toString());
            getWizard().getContainer().updateButtons();
        });
        currentQueryButton.setEnabled(wizard.sourceInfo.currentQueryEnabled);

        currentCursorButton = new OptionButton(group, OptionDescriptor.create("Current Cursor", "Export the current cursor." +
                " DocuView will export the current page of documents and the remaining documents in the cursor.\n" +
                "Note that this will exhaust the cursor, meaning you will have to execute the query again" +
                " if you wish to page through more documents.\nExporting the current cursor cannot be saved as a task.").build());
        currentCursorButton.addSelectionHandler(button -> {
            wizard.selectedSources = Collections.singletonList(wizard.sourceInfo.currentCursorSource);
            wizard.singleSource = true;
            // The cursor option is saved as CURRENT_QUERY_RESULT, and findInitialButton maps that
            // same constant back to the cursor button, so the two must stay paired.
            settings.putString(LAST_EXPORT_SOURCE_KEY, ExportSourceType.CURRENT_QUERY_RESULT.toString());
            getWizard().getContainer().updateButtons();
        });
        currentCursorButton.setEnabled(wizard.sourceInfo.currentCursorEnabled);

        selectedDocumentsButton = new OptionButton(group, OptionDescriptor.create("Selected Documents",
                "Export the currently selected document(s).\nExporting selected document(s) cannot be saved as a task.")
                .build());
        selectedDocumentsButton.addSelectionHandler(button -> {
            wizard.selectedSources = Collections.singletonList(wizard.sourceInfo.selectedDocumentsSource);
            wizard.singleSource = true;
            settings.putString(LAST_EXPORT_SOURCE_KEY, ExportSourceType.SELECTED_DOCUMENTS.toString());
            getWizard().getContainer().updateButtons();
        });
        selectedDocumentsButton.setEnabled(wizard.sourceInfo.selectedDocumentsEnabled);
    }

    private OptionButton findInitialButton() {
        // Without a saved value the default is returned, and the isEmpty check sends that case
        // straight to the fallback order.
        String lastEnabledSource = settings.getString(LAST_EXPORT_SOURCE_KEY, "");
        if (!lastEnabledSource.isEmpty()) {
            // valueOf throws IllegalArgumentException if the saved name is not an ExportSourceType
            // constant.
            ExportSourceType enabledSource = ExportSourceType.valueOf(lastEnabledSource);

            // The saved choice counts only while its option is enabled; for example, a saved
            // SELECTED_DOCUMENTS with no documents selected falls through to the fallback order.
            if (enabledSource.equals(ExportSourceType.ENTIRE_COLLECTION) && wizard.sourceInfo.entireCollectionEnabled) {
                return entireCollectionButton;
            } else if (enabledSource.equals(ExportSourceType.CURRENT_QUERY) && wizard.sourceInfo.currentQueryEnabled) {
                return currentQueryButton;
            } else if (enabledSource.equals(ExportSourceType.CURRENT_QUERY_RESULT) && wizard.sourceInfo.currentCursorEnabled) {
                return currentCursorButton;
            } else if (enabledSource.equals(ExportSourceType.SELECTED_DOCUMENTS) && wizard.sourceInfo.selectedDocumentsEnabled) {
                return selectedDocumentsButton;
            }
        }

        // The fallback prefers current query, then cursor, then selected documents, and returns
        // the entire-collection button even when it is disabled.
        if (wizard.sourceInfo.currentQueryEnabled) {
            return currentQueryButton;
        } else if (wizard.sourceInfo.currentCursorEnabled) {
            return currentCursorButton;
        } else if (wizard.sourceInfo.selectedDocumentsEnabled) {
            return selectedDocumentsButton;
        }
        return entireCollectionButton;
    }

    @Override
    public boolean onLeavingPage() {
        // Each click saves its type first, so the default here normally equals the last enabled
        // option the user clicked, and its source replaces selectedSources.
        OptionButton initialButton = findInitialButton();
        initialButton.setChecked(true);
        initialButton.refresh();

        if (initialButton == currentQueryButton) {
            wizard.selectedSources = Collections.singletonList(wizard.sourceInfo.currentQuerySource);
        } else if (initialButton == currentCursorButton) {
            wizard.selectedSources = Collections.singletonList(wizard.sourceInfo.currentCursorSource);
        } else if (initialButton == selectedDocumentsButton) {
            wizard.selectedSources = Collections.singletonList(wizard.sourceInfo.selectedDocumentsSource);
        } else {
            wizard.selectedSources = Collections.singletonList(this.wizard.sourceInfo.entireCollectionSource);
        }
        wizard.singleSource = true;

        getWizard().getContainer().updateButtons();
        // The navigation decision itself is left to the base class.
        return super.onLeavingPage();
    }

    @Override
    public boolean isPageComplete() {
        // The null check guards the list reference, which this page replaces wholesale; unlike the
        // other pages, completion does not require this page to be current.
        return wizard.selectedSources != null && !wizard.selectedSources.isEmpty();
    }
}
