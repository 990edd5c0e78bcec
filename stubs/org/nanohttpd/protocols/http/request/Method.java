package org.nanohttpd.protocols.http.request;

/**
 * Stand-in for NanoHTTPD 3.0's request method enum (never released to a registry), with only the
 * constants the app uses. They carry the names of the served nanohttpd 2.3.1's
 * fi.iki.elonen.NanoHTTPD.Method, which parses the request line.
 */
public enum Method {
    GET,
    PUT,
    POST,
    DELETE,
    HEAD,
    OPTIONS,
    PROPFIND,
    PROPPATCH,
    MKCOL,
    MOVE,
    COPY,
    LOCK,
    UNLOCK
}
