package t3.dataman.gui.exporttab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs one action of the export tab when its widget is selected.
 */
class ActionSelectionListener extends SelectionAdapter {

  final Runnable action;

  ActionSelectionListener(final Runnable action) {
    super();
    this.action = action;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    action.run();
  }
}
