package unnamed;

import com.selneria.jetaudio.JSmb2;
import com.selneria.jetaudio.networkBrowser.JSmb2File;
import com.selneria.jetaudio.networkBrowser.JSmb2Share;

/**
 * An SMB2 server session over JSmb2. The share is picked at login, and every path afterwards is
 * relative to it. handle is 0 until login succeeds and after disconnect.
 */
public class Smb2Server {
    public long handle = 0;
    private final String address;
    private final String domain;

    /**
     * ipHost is null when the host name was not resolved (for example a dotted name); the host
     * name is then used as it is.
     */
    public Smb2Server(String ipHost, String hostName, String domain) {
        this.address = ipHost != null ? ipHost : hostName;
        this.domain = domain;
    }

    /**
     * An empty shareName logs in to the server only, which is enough to list shares.
     */
    public boolean login(String user, String password, String shareName) {
        handle = JSmb2.connect(address, domain, user, password, shareName);
        return handle != 0;
    }

    public JSmb2Share[] listShares() {
        return JSmb2.listShares(handle);
    }

    public JSmb2File[] listFiles(String subPath) {
        return JSmb2.listFiles(handle, subPath);
    }

    /**
     * The returned file keeps this server, and its closeAll disconnects it. Returns null on
     * failure.
     */
    public JSmb2File openFile(String subPath) {
        JSmb2File f = JSmb2.openFile(handle, subPath);
        if (f != null) {
            f.server = this;
        }
        return f;
    }

    public boolean deleteFile(String subPath) {
        return JSmb2.deleteFile(handle, subPath);
    }

    public boolean deleteFolder(String subPath) {
        return JSmb2.deleteFolder(handle, subPath);
    }

    public void disconnect() {
        if (handle != 0) {
            JSmb2.disconnect(handle);
        }
        handle = 0;
    }
}
