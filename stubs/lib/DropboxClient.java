package lib;

import java.io.OutputStream;
import java.util.List;

/**
 * Stand-in for the Dropbox client library (API v1) that the Dropbox screen
 * (cloudBrowser/JCloudDropBoxBrowserActivity) was written against. Dropbox is a sign-in and storage
 * service that can't be had here: the client. The session is never linked, so every request fails with UnlinkedException and
 * nothing goes over the network.
 */
public class DropboxClient<S extends CloudSession> {
    /** A file or folder entry of a listing. */
    public static class FileEntry {
        public String path;
        public String parentPath;
        public boolean isDir;
        public List<FileEntry> contents;
        public String mimeType;
        public String rev;
        public long bytes;

        /** The parent folder of path, with a trailing slash ("/" for the root and its children). */
        public String getParentPath() {
            if (path == null || path.equals("/")) {
                return "";
            }
            int slash = path.lastIndexOf('/', path.length() - 2);
            return path.substring(0, slash + 1);
        }
    }

    /** The result of a download. */
    public static class FileInfo {
        private FileEntry metadata;

        public FileEntry getMetadata() {
            return metadata;
        }
    }

    private final S session;

    public DropboxClient(S session) {
        this.session = session;
    }

    public S getSession() {
        return session;
    }

    public FileEntry getMetadata(String path, int fileLimit, String hash, boolean list, String rev) throws CloudException {
        throw new UnlinkedException();
    }

    public FileInfo getFile(String path, String rev, OutputStream os, ProgressListener listener) throws CloudException {
        throw new UnlinkedException();
    }
}
