package t3.dataman.gui.exporttab;

import t3.utils.state.TabState;

/**
 * The export tab's settings and units as plain values, for ExportController(Map).
 */
class ExportTabState extends TabState {

  ExportTabState(final MainTab tab) {
    putAll(tab.controller.exportSettings.toMap(true));
  }
}
