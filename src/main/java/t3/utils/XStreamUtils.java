package t3.utils;

import com.thoughtworks.xstream.XStream;

/**
 * XStream for the task files and the settings file, which hold maps, lists and plain values.
 */
public final class XStreamUtils {

    private XStreamUtils() {
    }

    public static XStream createXStream() {
        final XStream xStream = new XStream();
        xStream.allowTypesByWildcard(new String[] { "java.util.**", "java.lang.**" });
        return xStream;
    }
}
