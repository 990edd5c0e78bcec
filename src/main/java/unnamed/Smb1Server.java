package unnamed;

import com.selneria.jetaudio.JSmb1;
import com.selneria.jetaudio.networkBrowser.JSmb1Share;

/**
 * An SMB1 server session over JSmb1. handle is 0 until login succeeds and after disconnect.
 */
public class Smb1Server {
    public long handle = 0;
    private final String address;
    private final String domain;

    /**
     * ipHost is null when the host name was not resolved (for example a dotted name); the host
     * name is then used as it is.
     */
    public Smb1Server(String ipHost, String hostName, String domain) {
        this.address = ipHost != null ? ipHost : hostName;
        this.domain = domain;
    }

    public boolean login(String user, String password) {
        handle = JSmb1.connect(address, domain, user, password);
        return handle != 0;
    }

    public JSmb1Share[] listShares() {
        return JSmb1.listShares(handle);
    }

    /**
     * Returns null when the share cannot be opened.
     */
    public JSmb1Share openShare(String name) {
        int sid = JSmb1.openShare(handle, name);
        if (sid == 0) {
            return null;
        }
        JSmb1Share share = new JSmb1Share(name, sid);
        share.server = this;
        return share;
    }

    public void disconnect() {
        if (handle != 0) {
            JSmb1.disconnect(handle);
        }
        handle = 0;
    }
}
