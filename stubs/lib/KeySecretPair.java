package lib;

/**
 * Stand-in for the Dropbox client library (API v1) that the Dropbox screen
 * (cloudBrowser/JCloudDropBoxBrowserActivity) was written against. Dropbox is a sign-in and storage
 * service that can't be had here: a key and secret pair (the base of the app keys and the access token).
 */
public class KeySecretPair {
    public final String key;
    public final String secret;

    public KeySecretPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
