package lib;

/**
 * Stand-in for the Dropbox client library (API v1) that the Dropbox screen
 * (cloudBrowser/JCloudDropBoxBrowserActivity) was written against. Dropbox is a sign-in and storage
 * service that can't be had here: the file transfer progress callback.
 */
public abstract class ProgressListener {
    public abstract void onProgress(long bytes, long total);
}
