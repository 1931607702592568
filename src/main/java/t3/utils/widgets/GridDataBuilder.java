/*
 * Chains layout-data settings onto a single GridDataFactory: each setter forwards to the factory
 * and returns the same builder, and the starting methods, each under two names, pick one of the
 * factory's two presets.
 */
package t3.utils.widgets;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.jface.layout.GridDataFactory;

/**
 * Builds GridData over JFace's GridDataFactory. builder() and fillDefaults() fill their cell,
 * plainBuilder() and swtDefaults() keep SWT's defaults; build() and create() both end the chain.
 */
public final class GridDataBuilder {

    /**
     * The factory is changed in place by every setter, so a builder carries all settings made so
     * far.
     */
    private final GridDataFactory factory;

    private GridDataBuilder(final GridDataFactory factory) {
        this.factory = factory;
    }

    public static GridDataBuilder builder() {
        return fillDefaults();
    }

    public static GridDataBuilder plainBuilder() {
        return swtDefaults();
    }

    public static GridDataBuilder fillDefaults() {
        return new GridDataBuilder(GridDataFactory.fillDefaults());
    }

    public static GridDataBuilder swtDefaults() {
        return new GridDataBuilder(GridDataFactory.swtDefaults());
    }

    public GridDataBuilder align(final int horizontal, final int vertical) {
        factory.align(horizontal, vertical);
        return this;
    }

    public GridDataBuilder grab(final boolean horizontal, final boolean vertical) {
        factory.grab(horizontal, vertical);
        return this;
    }

    public GridDataBuilder span(final int horizontal, final int vertical) {
        factory.span(horizontal, vertical);
        return this;
    }

    public GridDataBuilder hint(final Point hint) {
        factory.hint(hint);
        return this;
    }

    public GridDataBuilder hint(final int width, final int height) {
        factory.hint(width, height);
        return this;
    }

    /**
     * GridDataFactory.create returns a new GridData on each call, so one builder can give several
     * layout datas with the same settings.
     */
    public GridData build() {
        return factory.create();
    }

    public GridData create() {
        return build();
    }
}
