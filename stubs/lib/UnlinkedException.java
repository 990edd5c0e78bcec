package lib;

/**
 * Stand-in for the Dropbox client library (API v1) that the Dropbox screen
 * (cloudBrowser/JCloudDropBoxBrowserActivity) was written against. Dropbox is a sign-in and storage
 * service that can't be had here: the error every request of the stand-in client gives: the session is not linked.
 */
public class UnlinkedException extends CloudException {
    public UnlinkedException() {
        super("Dropbox sign-in is not available");
    }
}
