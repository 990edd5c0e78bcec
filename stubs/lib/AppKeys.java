package lib;

/**
 * Stand-in for the Dropbox client library (API v1) that the Dropbox screen
 * (cloudBrowser/JCloudDropBoxBrowserActivity) was written against. Dropbox is a sign-in and storage
 * service that can't be had here: the app's key pair (the screen passes placeholders).
 */
public class AppKeys extends KeySecretPair {
    public AppKeys(String key, String secret) {
        super(key, secret);
    }
}
