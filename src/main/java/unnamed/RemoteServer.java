package unnamed;

import android.content.Context;

import com.selneria.jetaudio.networkBrowser.JDavFile;

/**
 * A WebDAV or cloud server reached through JDavUtils. action is 0 to list, 1 to open or delete, 2
 * to fetch user info. Paths are server paths such as "/music/a.mp3".
 */
public abstract class RemoteServer {
    public abstract boolean login(int action);

    public abstract void disconnect();

    /**
     * Entry paths are server paths. Returns null when the folder cannot be listed.
     */
    public abstract JDavFile[] listFiles(Context context, String path);

    /**
     * The returned file keeps this server, and its closeAll disconnects it. Returns null on
     * failure.
     */
    public abstract JDavFile openFile(String path);

    public abstract boolean deleteFile(String path);

    public abstract Object fetchInfo(Context context, String path);
}
