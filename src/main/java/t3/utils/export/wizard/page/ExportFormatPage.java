/*
 * Shows one option button per ExportFormat value and records the clicked format in the shared
 * ExportState.exportFormat, saving its name in the "ExportWizard" settings store. Each time the
 * page is entered, updateButtons enables formats according to singleSource and the source classes,
 * and falls back to JSON when the current format becomes unavailable. refreshDescription then
 * copies the wizard's export description into the header. COLLECTION makes the page flip to a
 * further page, while any other format lets the wizard finish here. createPageContent must run
 * before updateButtons, because updateButtons looks up buttons in formatButtons.
 */
package t3.utils.export.wizard.page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.Feature;
import t3.utils.FeatureFlags;
import t3.utils.TextFormatter;
import t3.utils.export.sources.CollectionExportSource;
import t3.utils.export.sources.DatabaseExportSource;
import t3.utils.export.sources.DocumentsExportSource;
import t3.utils.export.sources.FindQuerySource;
import t3.utils.export.ui.wizard.ExportState;
import t3.utils.export.ui.wizard.ExportWizard;
import t3.utils.export.ui.wizard.components.ExportFormat;
import t3.utils.export.ui.wizard.components.OptionButton;
import t3.utils.export.ui.wizard.components.OptionDescriptor;
import t3.utils.export.ui.wizard.components.OptionGroup;
import t3.utils.gui.FeatureMessages;
import t3.utils.gui.wizard.WizardPage;
import t3.utils.layout.GridDataBuilder;
import t3.utils.layout.GridLayoutBuilder;
import t3.utils.settings.SettingsManager;
import t3.utils.settings.SettingsStore;

/**
 * Wizard page for selecting the export format.
 */
public class ExportFormatPage extends WizardPage {

    private ExportState wizard;

    /**
     * Filled once per ExportFormat in createPageContent; updateButtons expects every format
     * present, with JSON always available as the fallback.
     */
    private Map<ExportFormat, OptionButton> formatButtons = new HashMap<>();

    /**
     * The store is named "ExportWizard", the same name the source pages use for their own keys.
     */
    private final SettingsStore settings;
    /**
     * Key holding the toString name of the format last passed to selectFormat.
     */
    private static final String LAST_FORMAT_KEY = "lastSelectedExportFormat";

    /**
     * Constructs the export format page.
     *
     * @param wizard the wizard this page will be hosted in
     */
    public ExportFormatPage(ExportState wizard) {
        super("export_format_page");
        setTitle("Select the export format");
        setDescription("");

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

        OptionButton button;
        for (ExportFormat format : ExportFormat.values()) {
            // SQL gets a click handler only when its feature flag is on; otherwise the button
            // shows a display-formatted message from FeatureMessages as its disabled reason.
            if (format.equals(ExportFormat.SQL)) {
                String disabledMessage = "";
                boolean enabled = FeatureFlags.hasFeature(Feature.SQL_EXPORT);
                if (!enabled) {
                    disabledMessage = TextFormatter.toDisplayText(FeatureMessages.get(Feature.SQL_EXPORT, "export-wizard"));
                }
                button = new OptionButton(group, OptionDescriptor.create(format.getDescriptionTitle(), format.getDescriptionExtra()).withDisabledReason(disabledMessage).build());
                if (enabled) {
                    button.addSelectionHandler(clicked -> selectFormat(format));
                }
            } else {
                button = new OptionButton(group, OptionDescriptor.create(format.getDescriptionTitle(), format.getDescriptionExtra()).build());
                button.addSelectionHandler(clicked -> selectFormat(format));
            }
            
            // The format already in the state is pre-checked, and selectFormat runs so the setting
            // and container buttons agree with it.
            if (format.equals(wizard.exportFormat)) {
                button.setChecked(true);
                button.refresh();
                selectFormat(format);
            }
            formatButtons.put(format, button);
        }
        setControl(parent);
    }

    /**
     * Saves the choice and then refreshes the container, which re-reads isPageComplete and
     * canFlipToNextPage.
     */
    private void selectFormat(ExportFormat format) {
        wizard.exportFormat = format;
        settings.putString(LAST_FORMAT_KEY, format.toString());
        getWizard().getContainer().updateButtons();
    }

    /**
     * Sets the enabled/disabled state of each export format to what is appropriate for the selected sources.
     */
    public void updateButtons() {
        // A single exportable source enables everything; otherwise CSV, SQL and COLLECTION are
        // disabled, JSON stays on and MONGODUMP depends on the source classes.
        if (wizard.singleSource) {
            enableAllFormats();
        } else {
            disableWriteFormats();
        }

        // With several sources and CSV chosen, CSV becomes unavailable, so JSON is checked and
        // written to the state directly, without going through selectFormat or the setting.
        OptionButton formatButton = formatButtons.get(wizard.exportFormat);
        if (!formatButton.isAvailable()) {
            formatButton.setChecked(false);
            formatButtons.get(ExportFormat.JSON).setChecked(true);

            formatButtons.get(ExportFormat.JSON).refresh();
            wizard.exportFormat = ExportFormat.JSON;
        } else {
            formatButton.setChecked(true);
            formatButton.refresh();
        }
    }

    private void enableAllFormats() {
        formatButtons.get(ExportFormat.JSON).setEnabled(true);
        formatButtons.get(ExportFormat.MONGODUMP).setEnabled(isMongoDumpAllowed());
        formatButtons.get(ExportFormat.CSV).setEnabled(true);
        // Even for a single source, SQL stays behind its feature flag.
        formatButtons.get(ExportFormat.SQL).setEnabled(FeatureFlags.hasFeature(Feature.SQL_EXPORT));
        formatButtons.get(ExportFormat.COLLECTION).setEnabled(true);
    }

    private void disableWriteFormats() {
        formatButtons.get(ExportFormat.JSON).setEnabled(true);
        formatButtons.get(ExportFormat.MONGODUMP).setEnabled(isMongoDumpAllowed());
        formatButtons.get(ExportFormat.CSV).setEnabled(false);
        formatButtons.get(ExportFormat.SQL).setEnabled(false);
        formatButtons.get(ExportFormat.COLLECTION).setEnabled(false);
    }

    @Override
    public boolean isPageComplete() {
        // Finish is allowed for any chosen format except COLLECTION, which instead needs the next
        // page.
        return isCurrentPage() && wizard.exportFormat != null && !wizard.exportFormat.equals(ExportFormat.COLLECTION);
    }

    @Override
    public boolean canFlipToNextPage() {
        // This is the exact complement of isPageComplete for a non-null format, so Next and Finish
        // are never both offered.
        return wizard.exportFormat != null && wizard.exportFormat.equals(ExportFormat.COLLECTION);
    }

    @Override
    public void onEnteringPage() {
        // Buttons are corrected before the description is refreshed, so both reflect the sources
        // chosen on earlier pages.
        updateButtons();
        refreshDescription();
    }

    /**
     * Refreshes the description of this page from the wizard's current export description.
     */
    public void refreshDescription() {
        // Assumes the hosting wizard is an ExportWizard; the cast fails otherwise.
        String newDesc = ((ExportWizard) getWizard()).getExportDescription();
        setDescription(newDesc);
        // setDescription stores the text, while setHeaderDescription updates the header already
        // built by createPageContent.
        super.setHeaderDescription(newDesc);
    }
    
    private boolean isMongoDumpAllowed() {
        // The check uses exact class equality, not instanceof, so a subclass of a listed source
        // does not qualify; with no sources, allMatch returns true and MongoDump stays enabled.
        List<Class> allowedClasses = new ArrayList<>(Arrays.asList(DocumentsExportSource.class, DatabaseExportSource.class, CollectionExportSource.class, FindQuerySource.class));
        return wizard.selectedSources.stream().allMatch(source -> allowedClasses.contains(source.getClass()));
    }
}
