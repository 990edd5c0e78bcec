package lib;

/**
 * Stand-in for the Dropbox client library (API v1) that the Dropbox screen
 * (cloudBrowser/JCloudDropBoxBrowserActivity) was written against. Dropbox is a sign-in and storage
 * service that can't be had here: a file over the size limit (never given here).
 */
public class FileTooLargeException extends CloudException {
    public FileTooLargeException() {
    }
}
