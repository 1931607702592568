/*
 * Forwards a button press to an ExportAction by calling applySelection(false); MainTab attaches it
 * to the Run button with the controller's runner.
 */
package t3.dataman.gui.exporttab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionToggleListener extends SelectionAdapter {

  final ExportAction action;

  SelectionToggleListener(final ExportAction action) {
    super();
    this.action = action;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    action.applySelection(false);
  }
}
