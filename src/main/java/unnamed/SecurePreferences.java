package unnamed;

import android.content.SharedPreferences;

/**
 * The purchase store of AdsUtils: strings kept in the app's preferences. The store is meant to be
 * encrypted with a PreferenceCipher bound to the device; that cipher is not part of this build and
 * is not reconstructed, so values are kept as given. A key never written answers the default,
 * which AdsUtils reads as "not purchased".
 */
public class SecurePreferences {
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public SecurePreferences(SharedPreferences prefs, PreferenceCipher cipher) {
        this.prefs = prefs;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    // Kept until commit
    public void putString(String key, String value) {
        if (editor == null)
            editor = prefs.edit();
        editor.putString(key, value);
    }

    public void commit() {
        if (editor != null) {
            editor.commit();
            editor = null;
        }
    }
}
