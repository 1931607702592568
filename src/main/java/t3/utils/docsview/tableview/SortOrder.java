package t3.utils.docsview.tableview;

import org.eclipse.swt.SWT;

/**
 * A column's sort order. Natural is the order of the data itself, shown with no sort indicator.
 */
public enum SortOrder {

    Natural(SWT.NONE), Ascending(SWT.UP), Descending(SWT.DOWN);

    private final int swtSortDirection;

    SortOrder(final int swtSortDirection) {
        this.swtSortDirection = swtSortDirection;
    }

    public String getName() {
        return name();
    }

    /**
     * Unknown or missing names give Natural.
     */
    public static SortOrder fromName(final String name) {
        for (SortOrder order : values()) {
            if (order.name().equals(name)) {
                return order;
            }
        }
        return Natural;
    }

    /**
     * The direction for Table.setSortDirection: Natural shows no indicator.
     */
    public int getSwtSortDirectionCorrected() {
        return swtSortDirection;
    }
}
