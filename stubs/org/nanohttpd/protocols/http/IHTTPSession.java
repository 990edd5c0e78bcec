package org.nanohttpd.protocols.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.nanohttpd.protocols.http.request.Method;

/**
 * Stand-in for NanoHTTPD 3.0's request interface (never released to a registry), with only the
 * members the app calls. NanoHTTPD (this folder) implements it over a request of the served
 * nanohttpd 2.3.1 (fi.iki.elonen.NanoHTTPD.IHTTPSession).
 */
public interface IHTTPSession {

    Method getMethod();

    String getUri();

    Map<String, String> getHeaders();

    InputStream getInputStream();

    Map<String, String> getParms();

    long getBodySize();

    /**
     * 2.3.1 stores a PUT body in a temp file under "content", and each uploaded part of a
     * multipart POST in a temp file under its field name.
     */
    void parseBody(Map<String, String> files) throws IOException, fi.iki.elonen.NanoHTTPD.ResponseException;
}
