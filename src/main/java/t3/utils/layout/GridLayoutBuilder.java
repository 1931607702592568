/*
 * Fluent wrapper for grid layouts. Each instance owns one fill-defaults widget builder. Each
 * setter forwards to it and returns this for chaining, and build returns the builder's GridLayout.
 */
package t3.utils.layout;

import org.eclipse.swt.layout.GridLayout;

/**
 * The wizard pages' layout builder, create() ... build(): hands on to
 * {@link t3.utils.widgets.GridLayoutBuilder}, starting without margins.
 */
public final class GridLayoutBuilder {

    private final t3.utils.widgets.GridLayoutBuilder builder = t3.utils.widgets.GridLayoutBuilder.fillDefaults();

    public static GridLayoutBuilder create() {
        return new GridLayoutBuilder();
    }

    public GridLayoutBuilder margins(final int width, final int height) {
        builder.margins(width, height);
        return this;
    }

    /**
     * The four-value form maps to extendedMargins, in the order left, right, top, bottom.
     */
    public GridLayoutBuilder margins(final int left, final int right, final int top, final int bottom) {
        builder.extendedMargins(left, right, top, bottom);
        return this;
    }

    public GridLayoutBuilder spacing(final int horizontal, final int vertical) {
        builder.spacing(horizontal, vertical);
        return this;
    }

    public GridLayout build() {
        return builder.build();
    }
}
