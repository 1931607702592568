/*
 * Lets the Drop Table Mode cell of a unit row be edited through a combo of drop-table modes. The
 * combo framework calls getOptions, getCurrentOption, getOptionLabel and applyOption. These map
 * to, in turn, the modes the current target SQL format allows, the unit mapping's current mode,
 * each mode's description, and a write back into the mapping. Writing a mode also refreshes the
 * unit table and the controller state.
 */
package t3.dataman.gui.exporttab;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.sqlnosql.SqlFormat;
import t3.utils.sqlexport.ExportUnit;
import t3.utils.sqlexport.mongomappings.DropTableMode;
import t3.utils.widgets.ComboEditingSupport;

class DropModeEditingSupport extends ComboEditingSupport {

  final MainTab tab;
  final ExportController controller;

  DropModeEditingSupport(final MainTab tab, final ColumnViewer viewer, final ExportController controller) {
    super(viewer);
    this.tab = tab;
    this.controller = controller;
  }

  protected String describeMode(DropTableMode mode) {
    return mode.getDescription();
  }

  protected DropTableMode getMode(Object element) {
    return ((ExportUnit)element).getMapping().getDropTableMode();
  }

  /**
   * The mode is stored on the unit's mapping and the mapping is marked modified. The viewer then
   * redraws so the column shows the new description, and the controller recomputes its state.
   */
  protected void setMode(Object element, DropTableMode mode) {
    ExportUnit unit = (ExportUnit)element;
    unit.getMapping().setDropTableMode(mode);
    unit.getMapping().markModified();
    tab.controller.unitViewer.refresh();
    tab.controller.refreshState();
  }

  /**
   * The result depends only on the target format, not on the element, and NO_DROP is always first.
   * Implicit cascade gives NO_DROP, DROP_CASCADE; explicit cascade alone gives NO_DROP, DROP,
   * DROP_CASCADE; neither gives NO_DROP, DROP. MainTab.applyDropModes applies the same rules to
   * reset modes that a newly chosen format rejects.
   */
  protected DropTableMode[] getAllowedModes(Object element) {
    List<DropTableMode> availableDropModes = new ArrayList<>();
    availableDropModes.add(DropTableMode.NO_DROP);

    SqlFormat sqlFormat = tab.controller.exportSettings.getTargetFormat();

    boolean cascadeImplicitlySupported = sqlFormat.isCascadeDropTableImplicitlySupported();
    boolean isPlainDropMandatory = !cascadeImplicitlySupported;
    boolean cascadeExplicitlySupported = sqlFormat.isCascadeDropTableExplicitlySupported();
    boolean cascadeSupported = cascadeImplicitlySupported || cascadeExplicitlySupported;

    if (isPlainDropMandatory) {
      availableDropModes.add(DropTableMode.DROP);
    }

    if (cascadeSupported) {
      availableDropModes.add(DropTableMode.DROP_CASCADE);
    }

    return availableDropModes.toArray(new DropTableMode[0]);
  }

  @Override
  protected Object[] getOptions(final Object element) {
    return getAllowedModes(element);
  }

  @Override
  protected void applyOption(final Object element, final Object value) {
    setMode(element, (DropTableMode)value);
  }

  @Override
  protected Object getCurrentOption(final Object element) {
    return getMode(element);
  }

  @Override
  protected String getOptionLabel(final Object value) {
    return describeMode((DropTableMode)value);
  }
}
