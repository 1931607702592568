/*
 * Chains grid-layout settings onto a single GridLayoutFactory, each setter forwarding to the
 * factory and returning the same builder; columns and numColumns, like build and create, are one
 * operation under two names.
 */
package t3.utils.widgets;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.layout.GridLayout;

/**
 * Builds GridLayouts over JFace's GridLayoutFactory. builder() and fillDefaults() start without
 * margins or spacing, plainBuilder() and swtDefaults() with SWT's; build() and create() both end
 * the chain.
 */
public final class GridLayoutBuilder {

    /**
     * Changed in place by every setter, so settings add up until build.
     */
    private final GridLayoutFactory factory;

    private GridLayoutBuilder(final GridLayoutFactory factory) {
        this.factory = factory;
    }

    public static GridLayoutBuilder builder() {
        return fillDefaults();
    }

    public static GridLayoutBuilder plainBuilder() {
        return swtDefaults();
    }

    public static GridLayoutBuilder fillDefaults() {
        return new GridLayoutBuilder(GridLayoutFactory.fillDefaults());
    }

    public static GridLayoutBuilder swtDefaults() {
        return new GridLayoutBuilder(GridLayoutFactory.swtDefaults());
    }

    public GridLayoutBuilder margins(final int width, final int height) {
        factory.margins(width, height);
        return this;
    }

    public GridLayoutBuilder extendedMargins(final int left, final int right, final int top, final int bottom) {
        factory.extendedMargins(left, right, top, bottom);
        return this;
    }

    public GridLayoutBuilder spacing(final int horizontal, final int vertical) {
        factory.spacing(horizontal, vertical);
        return this;
    }

    /**
     * The spacing call takes both values, so the current vertical spacing is read from a layout
     * created for the purpose and passed back unchanged; with vertical spacing 3,
     * horizontalSpacing(5) calls spacing(5, 3).
     */
    public GridLayoutBuilder horizontalSpacing(final int spacing) {
        factory.spacing(spacing, factory.create().verticalSpacing);
        return this;
    }

    public GridLayoutBuilder columns(final int count) {
        factory.numColumns(count);
        return this;
    }

    public GridLayoutBuilder numColumns(final int count) {
        return columns(count);
    }

    public GridLayout build() {
        return factory.create();
    }

    public GridLayout create() {
        return build();
    }
}
