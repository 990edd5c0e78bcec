package org.nanohttpd.protocols.http.response;

/**
 * Stand-in for NanoHTTPD 3.0's response status enum (never released to a registry), with only the
 * constants the app uses. Each one hands on to the 2.3.1 status of the same name
 * (fi.iki.elonen.NanoHTTPD.Response.Status), which 2.3.1 writes on the status line.
 */
public enum Status implements fi.iki.elonen.NanoHTTPD.Response.IStatus {
    OK,
    CREATED,
    NO_CONTENT,
    PARTIAL_CONTENT,
    MULTI_STATUS,
    BAD_REQUEST,
    FORBIDDEN,
    NOT_FOUND,
    METHOD_NOT_ALLOWED,
    CONFLICT,
    PRECONDITION_FAILED,
    RANGE_NOT_SATISFIABLE,
    UNSUPPORTED_MEDIA_TYPE,
    INTERNAL_ERROR;

    private final fi.iki.elonen.NanoHTTPD.Response.Status status;

    Status() {
        status = fi.iki.elonen.NanoHTTPD.Response.Status.valueOf(name());
    }

    @Override
    public String getDescription() {
        return status.getDescription();
    }

    @Override
    public int getRequestStatus() {
        return status.getRequestStatus();
    }
}
