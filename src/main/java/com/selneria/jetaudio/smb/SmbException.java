package com.selneria.jetaudio.smb;

import java.io.IOException;

/**
 * An SMB failure with its NT status code, or a Windows error code when winerr is set.
 */
public class SmbException extends IOException {
    public SmbException(int errcode, boolean winerr) {
        super((winerr ? "Windows error 0x" : "NT status 0x") + Integer.toHexString(errcode));
    }
}
