package t3.utils.settings;

/**
 * Hands out named stores of settings, all kept in the settings file.
 */
public final class SettingsManager {

    private static final SettingsManager INSTANCE = new SettingsManager();

    private SettingsManager() {
    }

    public static SettingsManager getInstance() {
        return INSTANCE;
    }

    public SettingsStore getStore(final String name) {
        return new SettingsStore(name);
    }
}
