/*
 * Fluent wrapper for layout data. Each instance owns one fill-defaults widget builder. Every call
 * forwards to that builder and returns this, so calls chain, and build returns the builder's
 * GridData. create gives a new builder each time, so separate chains do not share settings.
 */
package t3.utils.layout;

import org.eclipse.swt.layout.GridData;

/**
 * The wizard pages' layout data builder, create() ... build(): hands on to
 * {@link t3.utils.widgets.GridDataBuilder}, filling the cell.
 */
public final class GridDataBuilder {

    private final t3.utils.widgets.GridDataBuilder builder = t3.utils.widgets.GridDataBuilder.fillDefaults();

    public static GridDataBuilder create() {
        return new GridDataBuilder();
    }

    public GridDataBuilder span(final int horizontal, final int vertical) {
        builder.span(horizontal, vertical);
        return this;
    }

    public GridDataBuilder grab(final boolean horizontal, final boolean vertical) {
        builder.grab(horizontal, vertical);
        return this;
    }

    public GridDataBuilder hint(final int width, final int height) {
        builder.hint(width, height);
        return this;
    }

    public GridData build() {
        return builder.build();
    }
}
