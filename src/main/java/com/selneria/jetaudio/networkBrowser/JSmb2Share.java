/*
 * Holds a share name and the SMB2 server it belongs to, with an empty name by default.
 */
package com.selneria.jetaudio.networkBrowser;

import unnamed.Smb2Server;

public class JSmb2Share {
    public String name;
    public Smb2Server server = null;

    public JSmb2Share() {
        this("");
    }

    public JSmb2Share(String shareName) {
        this.name = shareName;
    }
}
