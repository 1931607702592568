package t3.utils.gui.wizard;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * A wizard dialog that tells its {@link WizardPage}s when they are left and entered.
 */
public class WizardDialog extends org.eclipse.jface.wizard.WizardDialog {

    public WizardDialog(final Shell parent, final IWizard wizard) {
        super(parent, wizard);
        addPageChangingListener(event -> {
            if (event.getCurrentPage() instanceof WizardPage) {
                event.doit = ((WizardPage) event.getCurrentPage()).onLeavingPage();
            }
        });
        addPageChangedListener(event -> {
            if (event.getSelectedPage() instanceof WizardPage) {
                ((WizardPage) event.getSelectedPage()).onEnteringPage();
            }
        });
    }

    /**
     * A progress part without the stop button, whose icon is an SVG image that SWT cannot draw
     * without its SVG rasterizer, which the program does not ship.
     */
    @Override
    protected ProgressMonitorPart createProgressMonitorPart(final Composite composite, final GridLayout layout) {
        return new ProgressMonitorPart(composite, layout, false);
    }
}
