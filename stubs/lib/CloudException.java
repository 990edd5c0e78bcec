package lib;

/**
 * Stand-in for the Dropbox client library (API v1) that the Dropbox screen
 * (cloudBrowser/JCloudDropBoxBrowserActivity) was written against. Dropbox is a sign-in and storage
 * service that can't be had here: the base of the client's errors.
 */
public class CloudException extends Exception {
    public CloudException() {
    }

    public CloudException(String message) {
        super(message);
    }
}
