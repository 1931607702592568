package t3.dataman.gui.exporttab;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

/**
 * Drags the first selected unit, as text: its index in the unit list.
 */
class TableDragSourceListener extends DragSourceAdapter {

  final MainTab tab;

  TableDragSourceListener(final MainTab tab) {
    super();
    this.tab = tab;
  }

  @Override
  public void dragStart(DragSourceEvent event) {
    event.doit = !tab.controller.getSelectedUnits().isEmpty();
  }

  @Override
  public void dragSetData(DragSourceEvent event) {
    event.data = String.valueOf(
        tab.controller.exportSettings.getUnits().indexOf(tab.controller.getSelectedUnits().get(0))
    );
  }
}
