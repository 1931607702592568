/*
 * Reacts to the server target selector: a reset clears the controller's target, and a selection
 * saves the settings. Both then choose the target column's editor again, since which editor
 * applies depends on the chosen server database.
 */
package t3.dataman.gui.exporttab;

import t3.utils.export.target.TargetSelectionListener;

class TargetChangeListener implements TargetSelectionListener {

  final MainTab tab;
  final ExportController controller;

  TargetChangeListener(final MainTab tab, final ExportController controller) {
    super();
    this.tab = tab;
    this.controller = controller;
  }

  @Override
  public void onTargetReset() {
    tab.controller.resetTarget();
    tab.refreshTargetEditing();
  }

  @Override
  public void onTargetSelected() {
    tab.controller.saveSettings(true);
    tab.refreshTargetEditing();
  }
}
