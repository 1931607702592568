package t3.utils.settings;

import t3.utils.app.AppSettings;

/**
 * The settings of one part of the program, kept in the settings file under the store's name.
 */
public final class SettingsStore {

    private final String name;

    SettingsStore(final String name) {
        this.name = name;
    }

    public void putString(final String key, final String value) {
        AppSettings.getInstance().put(name + "." + key, value);
    }

    public String getString(final String key, final String defaultValue) {
        final Object value = AppSettings.getInstance().get(name + "." + key);
        return value == null ? defaultValue : value.toString();
    }
}
