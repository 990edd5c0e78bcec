package org.nanohttpd.protocols.http.tempfiles;

/**
 * Stand-in for NanoHTTPD 3.0's temp file manager interface (never released to a registry). It is
 * the served nanohttpd 2.3.1's fi.iki.elonen.NanoHTTPD.TempFileManager (clear, createTempFile), which
 * 2.3.1 makes one of per connection and clears after each request.
 */
public interface ITempFileManager extends fi.iki.elonen.NanoHTTPD.TempFileManager {

    @Override
    ITempFile createTempFile(String filename_hint) throws Exception;
}
