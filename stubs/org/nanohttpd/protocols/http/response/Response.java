package org.nanohttpd.protocols.http.response;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Stand-in for NanoHTTPD 3.0's response class (never released to a registry), with only the
 * factories the app calls. It is a response of the served nanohttpd 2.3.1
 * (fi.iki.elonen.NanoHTTPD.Response), which sends it; addHeader, getStatus and setStatus are
 * 2.3.1's. getStatus returns the Status given here, so it compares with == to its constants.
 */
public class Response extends fi.iki.elonen.NanoHTTPD.Response {

    protected Response(org.nanohttpd.protocols.http.response.Status status, String mimeType, InputStream data, long totalBytes) {
        super(status, mimeType, data, totalBytes);
    }

    public static Response newFixedLengthResponse(org.nanohttpd.protocols.http.response.Status status, String mimeType, InputStream data, long totalBytes) {
        return new Response(status, mimeType, data, totalBytes);
    }

    /**
     * The text is encoded by 2.3.1, which adds charset=UTF-8 to the mime type when its own charset
     * cannot hold the text. A null text gives an empty body.
     */
    public static Response newFixedLengthResponse(org.nanohttpd.protocols.http.response.Status status, String mimeType, String txt) {
        fi.iki.elonen.NanoHTTPD.Response encoded = fi.iki.elonen.NanoHTTPD.newFixedLengthResponse(status, mimeType, txt);
        ByteArrayInputStream data = (ByteArrayInputStream) encoded.getData();
        return new Response(status, encoded.getMimeType(), data, data.available());
    }

    /**
     * 200 with a text/html body.
     */
    public static Response newFixedLengthResponse(String msg) {
        return newFixedLengthResponse(org.nanohttpd.protocols.http.response.Status.OK, fi.iki.elonen.NanoHTTPD.MIME_HTML, msg);
    }
}
