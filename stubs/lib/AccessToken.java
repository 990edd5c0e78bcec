package lib;

/**
 * Stand-in for the Dropbox client library (API v1) that the Dropbox screen
 * (cloudBrowser/JCloudDropBoxBrowserActivity) was written against. Dropbox is a sign-in and storage
 * service that can't be had here: a saved access token pair. Holding one does not link the session.
 */
public class AccessToken extends KeySecretPair {
    public AccessToken(String key, String secret) {
        super(key, secret);
    }
}
