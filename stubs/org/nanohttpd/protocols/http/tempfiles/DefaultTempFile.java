package org.nanohttpd.protocols.http.tempfiles;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for NanoHTTPD 3.0's DefaultTempFile (never released to a registry): the served
 * nanohttpd 2.3.1's fi.iki.elonen.NanoHTTPD.DefaultTempFile, a new "NanoHTTPD-" file in the given
 * folder.
 */
public class DefaultTempFile extends fi.iki.elonen.NanoHTTPD.DefaultTempFile implements ITempFile {

    public DefaultTempFile(File tempdir) throws IOException {
        super(tempdir);
    }
}
