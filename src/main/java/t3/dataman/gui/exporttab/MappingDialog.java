/*
 * Builds a scrollable three-column grid with one row for each table and each column of the units'
 * mappings, prefilled from the mappings. Each text box is paired with a Runnable in edits that
 * copies its trimmed text back to the model, so nothing changes until OK runs them all, and Cancel
 * leaves the mappings as they were.
 */
package t3.dataman.gui.exporttab;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.sqlexport.ExportUnit;
import t3.utils.sqlexport.mongomappings.MappingColumn;
import t3.utils.sqlexport.mongomappings.MappingTable;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Edits the units' mappings: the name of each table, and the name and SQL type of each column. OK
 * applies the edits and marks the mappings modified.
 */
class MappingDialog extends Dialog {

  private final List<ExportUnit> units;
  /**
   * Filled while the dialog area is built, with one entry for each table and each column; only
   * okPressed runs them.
   */
  private final List<Runnable> edits = new ArrayList<>();

  MappingDialog(final Shell shell, final List<ExportUnit> units) {
    super(shell);
    this.units = units;
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText("Edit mappings");
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite)super.createDialogArea(parent);
    ScrolledComposite scroll = new ScrolledComposite(area, SWT.V_SCROLL | SWT.H_SCROLL);
    scroll.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).hint(520, 360).create());
    Composite grid = new Composite(scroll, SWT.NONE);
    grid.setLayout(GridLayoutBuilder.swtDefaults().numColumns(3).create());

    // The first header is empty because the first column holds the Table or Column labels.
    for (String header : new String[] { "", "Name", "SQL type" }) {
      new Label(grid, SWT.NONE).setText(header);
    }

    for (ExportUnit unit : units) {
      for (MappingTable table : unit.getMapping().getSchema().getTables()) {
        new Label(grid, SWT.NONE).setText("Table");
        Text tableName = text(grid, table.getName());
        // An empty label fills the SQL type cell, which a table lacks, so the next row starts in
        // the first of the three grid columns.
        new Label(grid, SWT.NONE);
        edits.add(() -> table.setName(tableName.getText().trim()));

        for (MappingColumn column : table.getColumns()) {
          new Label(grid, SWT.NONE).setText("Column");
          Text name = text(grid, column.getName());
          Text type = text(grid, column.getSqlType());
          edits.add(() -> {
            column.setName(name.getText().trim());
            column.setSqlType(type.getText().trim());
          });
        }
      }
    }

    scroll.setContent(grid);
    scroll.setExpandHorizontal(true);
    scroll.setExpandVertical(true);
    // The minimum size is the grid's natural size, so scroll bars appear when the dialog is
    // smaller.
    scroll.setMinSize(grid.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    return area;
  }

  private static Text text(Composite parent, String value) {
    Text text = new Text(parent, SWT.BORDER);
    text.setText(value);
    text.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
    return text;
  }

  @Override
  protected void okPressed() {
    // Edits run before super.okPressed disposes the text widgets, after which their text could not
    // be read.
    edits.forEach(Runnable::run);
    // Every unit shown is marked modified even without an edit, so ExportAction keeps its mapping
    // instead of rebuilding it.
    units.forEach(unit -> unit.getMapping().markModified());
    super.okPressed();
  }
}
