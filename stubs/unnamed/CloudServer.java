package unnamed;

import android.content.Context;

import com.selneria.jetaudio.networkBrowser.JDavFile;

/**
 * Stand-in for the cloud-plugin server (Google Drive and the like), which is outside code that
 * cannot be had. JDavUtils creates it for cloud URLs when the cloud feature is on; it never logs
 * in, so JDavUtils reports the server as unreachable. Nothing here talks to a network.
 */
public class CloudServer extends RemoteServer {

    public CloudServer(String ip, String url, String user, String password) {
    }

    @Override
    public boolean login(int action) {
        return false;
    }

    @Override
    public void disconnect() {
    }

    @Override
    public JDavFile[] listFiles(Context context, String path) {
        return null;
    }

    @Override
    public JDavFile openFile(String path) {
        return null;
    }

    @Override
    public boolean deleteFile(String path) {
        return false;
    }

    @Override
    public Object fetchInfo(Context context, String path) {
        return null;
    }
}
