/*
 * A modal JFace dialog that shows the given names in a multi-select list and, when OK is pressed,
 * stores the selected ones in chosen for the caller to read after open returns.
 */
package t3.dataman.gui.exporttab;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.GridDataBuilder;

/**
 * Lists the source's collections as database.collection; OK gives the chosen ones.
 */
class AddUnitsDialog extends Dialog {

  private final List<String> names;
  private org.eclipse.swt.widgets.List list;
  /**
   * Stays null when the dialog is cancelled, so read it only after open returns Window.OK.
   */
  List<String> chosen;

  AddUnitsDialog(final Shell shell, final List<String> names) {
    super(shell);
    this.names = names;
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText("Add export units");
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite)super.createDialogArea(parent);
    list = new org.eclipse.swt.widgets.List(area, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
    list.setItems(names.toArray(new String[0]));
    list.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).hint(300, 250).create());
    return area;
  }

  @Override
  protected void okPressed() {
    // Read here because the list widget is disposed once super.okPressed closes the dialog.
    chosen = Arrays.asList(list.getSelection());
    super.okPressed();
  }
}
