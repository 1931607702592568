package t3.utils.gui.images;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * The program's images, made once per key on the default display. The art is not part of this
 * build, so each image is a blank 16x16 placeholder.
 */
public final class ImageRegistry {

    private static final Map<ImageKey, Image> images = new EnumMap<>(ImageKey.class);

    private ImageRegistry() {
    }

    public static synchronized Image get(final ImageKey key) {
        return images.computeIfAbsent(key, k -> new Image(Display.getDefault(), 16, 16));
    }
}
