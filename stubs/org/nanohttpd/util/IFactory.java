package org.nanohttpd.util;

/**
 * Stand-in for NanoHTTPD 3.0's factory interface (never released to a registry). NanoHTTPD (stubs)
 * turns one into the served nanohttpd 2.3.1's fi.iki.elonen.NanoHTTPD.TempFileManagerFactory.
 */
public interface IFactory<T> {

    T create();
}
