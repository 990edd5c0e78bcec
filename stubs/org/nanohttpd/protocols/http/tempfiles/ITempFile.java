package org.nanohttpd.protocols.http.tempfiles;

/**
 * Stand-in for NanoHTTPD 3.0's temp file interface (never released to a registry). It is the
 * served nanohttpd 2.3.1's fi.iki.elonen.NanoHTTPD.TempFile (delete, getName, open), so 2.3.1 writes
 * request bodies into it.
 */
public interface ITempFile extends fi.iki.elonen.NanoHTTPD.TempFile {
}
