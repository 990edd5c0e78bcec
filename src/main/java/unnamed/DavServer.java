package unnamed;

import android.content.Context;

import com.selneria.jetaudio.JDav;
import com.selneria.jetaudio.networkBrowser.JDavFile;

/**
 * A WebDAV server session over JDav. handle is 0 until login succeeds and after disconnect.
 */
public class DavServer extends RemoteServer {
    /** host, or host:port */
    public String address;
    /** scheme prefix, "http://" or "https://" */
    public String url;
    public String user;
    public String password;
    public long handle = 0;

    public DavServer(String ip, String url, String user, String password) {
        this.address = ip;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    /**
     * Servers are cached under this key, so one key stands for one server, user and password. The
     * key is logged, so the password enters it only as a hash.
     */
    public String getKey() {
        return url + user + ":" + password.hashCode() + "@" + address;
    }

    @Override
    public boolean login(int action) {
        // Port 0 keeps the port given in the address, or the scheme's default.
        handle = JDav.connect(url + address, user, 0, password, null);
        return handle != 0;
    }

    @Override
    public void disconnect() {
        if (handle != 0) {
            JDav.disconnect(handle);
        }
        handle = 0;
    }

    @Override
    public JDavFile[] listFiles(Context context, String path) {
        return JDav.listFiles(handle, path);
    }

    @Override
    public JDavFile openFile(String path) {
        JDavFile f = JDav.openFile(handle, path);
        if (f != null) {
            f.server = this;
        }
        return f;
    }

    @Override
    public boolean deleteFile(String path) {
        return JDav.deleteFile(handle, path);
    }

    /**
     * A WebDAV server has no user info; only cloud servers return any.
     */
    @Override
    public Object fetchInfo(Context context, String path) {
        return null;
    }
}
