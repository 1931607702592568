package t3.utils.app;

import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.utils.AppPaths;
import t3.utils.XStreamUtils;

/**
 * The settings file, settings.xml in the data directory: a map of plain values, written on each
 * change. It also holds the open tabs' view states.
 */
public final class AppSettings {

    private static AppSettings instance;

    private final Path file = AppPaths.getDataDirectory().resolve("settings.xml");
    private final XStream xStream = XStreamUtils.createXStream();
    private final Map<String, Object> values;
    private boolean restoring;

    private AppSettings() {
        values = read();
    }

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    /**
     * True while the main window reopens the tabs of the last session from their saved states.
     */
    public boolean isRestoring() {
        return restoring;
    }

    public void setRestoring(final boolean restoring) {
        this.restoring = restoring;
    }

    public synchronized Object get(final String key) {
        return values.get(key);
    }

    public synchronized void put(final String key, final Object value) {
        values.put(key, value);
        try {
            Files.createDirectories(file.getParent());
            try (OutputStream out = Files.newOutputStream(file)) {
                xStream.toXML(values, out);
            }
        } catch (IOException e) {
            Logger.error(e, "Failed to save settings to " + file);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> read() {
        if (Files.exists(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                return (Map<String, Object>) xStream.fromXML(in);
            } catch (Exception e) {
                Logger.error(e, "Failed to read settings from " + file);
            }
        }
        return new HashMap<>();
    }
}
