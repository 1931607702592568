/*
 * Offers three ways to start a new export: connection tree items, a find query or an aggregation
 * query. The choice is written into the shared ExportState.newSourceType and saved in the
 * "ExportWizard" settings store. On entry, the button matching the current newSourceType is
 * checked, so the state must hold a value before the page is shown. The aggregation option is
 * disabled only when the format filter is MONGODUMP. CollectionSourcePage later reads
 * newSourceType to decide which kind of query source to build.
 */
package t3.utils.export.wizard.page;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.export.ui.wizard.ExportState;
import t3.utils.export.ui.wizard.components.ExportFormat;
import t3.utils.export.ui.wizard.components.NewSourceType;
import t3.utils.export.ui.wizard.components.OptionButton;
import t3.utils.export.ui.wizard.components.OptionDescriptor;
import t3.utils.export.ui.wizard.components.OptionGroup;
import t3.utils.gui.wizard.WizardPage;
import t3.utils.layout.GridDataBuilder;
import t3.utils.layout.GridLayoutBuilder;
import t3.utils.settings.SettingsManager;
import t3.utils.settings.SettingsStore;

/**
 * Wizard page for choosing the source of a new export.
 */
public class NewSourcePage extends WizardPage {

    /**
     * Shared wizard state; this page reads and writes only newSourceType.
     */
    private ExportState wizard;

    /**
     * Null means no filter; of the filter's values, only MONGODUMP changes what this page offers.
     */
    private ExportFormat formatFilter = null;

    private final SettingsStore settings;
    /**
     * Key holding the toString name of the last chosen NewSourceType.
     */
    private static final String LAST_SOURCE_TYPE_KEY = "lastSelectedNewSourceType";
    
    /**
     * The buttons are kept as fields so onEnteringPage can check one; they stay null until
     * createPageContent has run.
     */
    private OptionButton connectionTreeButton;
    private OptionButton findQueryButton;
    private OptionButton aggregateQueryButton;

    /**
     * Constructs the export source page.
     *
     * @param wizard the wizard this page will be hosted in
     */
    public NewSourcePage(ExportState wizard) {
        this(wizard, null);
    }

    /**
     * Constructs the export source page, enabling query sources based on the selected format.
     *
     * @param wizard the wizard this page will be hosted in
     * @param formatFilter the format that will be used to export, may be null. Aggregation query option is disabled
     *                     for MongoDump format.
     */
    public NewSourcePage(ExportState wizard, ExportFormat formatFilter) {
        super("new_source_page");
        setTitle("Export source");
        setDescription("Please choose an export source");

        this.wizard = wizard; 
        this.formatFilter = formatFilter;

        this.settings = SettingsManager.getInstance().getStore("ExportWizard");
    }

    @Override
    public void createPageContent(Composite parent) {
        getShell().setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        parent.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        createHeader(parent, getTitle(), getDescription());

        OptionGroup group = new OptionGroup(parent, SWT.NONE);
        group.setLayout(GridLayoutBuilder.create().margins(15, 15, 0, 6).spacing(SWT.DEFAULT, 15).build());
        group.setLayoutData(GridDataBuilder.create().span(4, 4).grab(true, false).build());
        
        connectionTreeButton = new OptionButton(group, OptionDescriptor.create("Connection tree item",
                "Export items from the connection tree.").build());
        // Unlike the format page, these handlers do not ask the container to refresh its buttons.
        connectionTreeButton.addSelectionHandler(button -> {
            wizard.newSourceType = NewSourceType.CONNECTION_TREE_ITEM;
            settings.putString(LAST_SOURCE_TYPE_KEY, NewSourceType.CONNECTION_TREE_ITEM.toString());
        });
        
        findQueryButton = new OptionButton(group, OptionDescriptor.create("Find query", "Export the results of a find query.").build());
        findQueryButton.addSelectionHandler(button -> {
            wizard.newSourceType = NewSourceType.FIND_QUERY;
            settings.putString(LAST_SOURCE_TYPE_KEY, NewSourceType.FIND_QUERY.toString());
        });
        
        aggregateQueryButton = new OptionButton(group, OptionDescriptor.create("Aggregation query", "Export the results of an aggregation query.").build());
        aggregateQueryButton.addSelectionHandler(button -> {
            wizard.newSourceType = NewSourceType.AGGREGATE_QUERY;
            settings.putString(LAST_SOURCE_TYPE_KEY, NewSourceType.AGGREGATE_QUERY.toString());
        });
        // equals is called on the constant, so a null filter gives false here and the aggregation
        // option stays enabled.
        aggregateQueryButton.setEnabled(!ExportFormat.MONGODUMP.equals(formatFilter));
        
        setControl(parent);
    }

    @Override
    public void onEnteringPage() {
        super.onEnteringPage();
        
        // Switching on an enum throws NullPointerException when newSourceType is null, so the
        // state must be initialised first.
        switch (wizard.newSourceType) {
            case CONNECTION_TREE_ITEM:
                connectionTreeButton.setChecked(true);
                connectionTreeButton.refresh();
                break;
            case FIND_QUERY:
                findQueryButton.setChecked(true);
                findQueryButton.refresh();
                break;
            // This is the last case, so the missing break has no effect.
            case AGGREGATE_QUERY:
                aggregateQueryButton.setChecked(true);
                aggregateQueryButton.refresh();
        }
    }
}
