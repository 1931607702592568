/*
 * On each page turn, the dialog first asks the page being left, if it is one of these WizardPages,
 * whether it may go; false cancels the turn. It then tells the newly shown page that it was
 * entered. Pages of other types are passed over.
 */
package t3.utils.gui.wizard;

import org.eclipse.jface.wizard.IWizard;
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
}
