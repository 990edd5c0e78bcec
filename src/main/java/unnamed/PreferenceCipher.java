package unnamed;

/**
 * Key material of the purchase store (salt, package name, device id). The cipher itself is not
 * part of this build and is not reconstructed: SecurePreferences keeps values as they are.
 */
public class PreferenceCipher {
    public PreferenceCipher(byte[] salt, String packageName, String deviceId) {
    }
}
