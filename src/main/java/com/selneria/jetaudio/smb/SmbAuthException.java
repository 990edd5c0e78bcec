package com.selneria.jetaudio.smb;

/**
 * A failed logon, for example 0xC000006D (wrong user name or password).
 */
public class SmbAuthException extends SmbException {
    public SmbAuthException(int errcode) {
        super(errcode, false);
    }
}
