package lib;

/**
 * Stand-in for the Dropbox client library (API v1) that the Dropbox screen
 * (cloudBrowser/JCloudDropBoxBrowserActivity) was written against. Dropbox is a sign-in and storage
 * service that can't be had here: an error answer of the server, with its status and message (never given here).
 */
public class ServerErrorException extends CloudException {
    /** The error body of the answer. */
    public static class ErrorBody {
        public String userMessage;
        public String errorText;
    }

    public int statusCode;
    public ErrorBody body = new ErrorBody();

    public ServerErrorException() {
    }
}
