package t3.utils.gui.wizard;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * A wizard page that builds its content in createPageContent, may show its own header, and is told
 * by a {@link WizardDialog} when it is entered and left.
 */
public abstract class WizardPage extends org.eclipse.jface.wizard.WizardPage {

    private Label headerDescription;

    protected WizardPage(final String name) {
        super(name);
    }

    @Override
    public void createControl(final Composite parent) {
        final Composite content = new Composite(parent, SWT.NONE);
        createPageContent(content);
        setControl(content);
    }

    protected abstract void createPageContent(Composite parent);

    /**
     * Adds a header with the title in bold and the description beneath it.
     */
    protected void createHeader(final Composite parent, final String title, final String description) {
        final Composite header = new Composite(parent, SWT.NONE);
        header.setLayout(GridLayoutBuilder.swtDefaults().margins(15, 10).build());
        header.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
        final Label titleLabel = new Label(header, SWT.NONE);
        titleLabel.setFont(JFaceResources.getBannerFont());
        titleLabel.setText(title);
        headerDescription = new Label(header, SWT.WRAP);
        headerDescription.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
        setHeaderDescription(description);
    }

    protected void setHeaderDescription(final String description) {
        headerDescription.setText(description == null ? "" : description);
        headerDescription.getParent().layout();
    }

    /** Called when the dialog turns to this page; does nothing unless a page needs it. */
    public void onEnteringPage() {
    }

    /** Called when the dialog turns away from this page; false keeps the page. */
    public boolean onLeavingPage() {
        return true;
    }
}
