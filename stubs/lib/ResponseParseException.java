package lib;

/**
 * Stand-in for the Dropbox client library (API v1) that the Dropbox screen
 * (cloudBrowser/JCloudDropBoxBrowserActivity) was written against. Dropbox is a sign-in and storage
 * service that can't be had here: an unreadable server answer (never given here).
 */
public class ResponseParseException extends CloudException {
    public ResponseParseException() {
    }
}
