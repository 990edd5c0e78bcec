/*
 * Returns the JSON string stored under app_settings_json in the given preferences, or the empty
 * object string "{}" when nothing is stored.
 */
package unnamed;

import android.content.SharedPreferences;

public final class AppSettingsSupplier implements ValueSupplier {
    public final SharedPreferences prefs;

    @Override
    public final Object get() {
        return prefs.getString("app_settings_json", "{}");
    }

    public AppSettingsSupplier(SharedPreferences sharedPreferences) {
        this.prefs = sharedPreferences;
    }
}
