package unnamed;

import com.google.android.gms.common.api.Status;

public class ApiException extends Exception {
    @Deprecated
    public final Status status;

    public ApiException(Status status) {
        super(buildMessage(status));
        this.status = status;
    }

    // "<code>: <message>", with an empty message when the status has none
    private static String buildMessage(Status status) {
        int statusCode = status.getStatusCode();
        String statusMessage = status.getStatusMessage() != null ? status.getStatusMessage() : "";
        int length = String.valueOf(statusCode).length();
        StringBuilder trace = new StringBuilder(length + 2 + String.valueOf(statusMessage).length());
        trace.append(statusCode);
        trace.append(": ");
        trace.append(statusMessage);
        return trace.toString();
    }

    public Status getStatus() {
        return this.status;
    }

    public int getStatusCode() {
        return this.status.getStatusCode();
    }
}
