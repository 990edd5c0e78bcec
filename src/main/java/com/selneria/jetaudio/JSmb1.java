package com.selneria.jetaudio;

import com.selneria.jetaudio.networkBrowser.JSmb1File;
import com.selneria.jetaudio.networkBrowser.JSmb1Share;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import jcifs.UniAddress;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbRandomAccessFile;
import jcifs.smb.SmbSession;

/**
 * SMB1 client over jcifs. A server handle (h) stands for a logged-in server; share ids (sid) and
 * file ids (fid) are given out under it. Handles and ids are never 0, so 0 means failure. Paths
 * inside a share start with a backslash, as in "\dir\a.mp3"; forward slashes are taken too.
 */
public class JSmb1 {

    private static final AtomicLong lastHandle = new AtomicLong();

    private static final AtomicInteger lastId = new AtomicInteger();

    private static final ConcurrentHashMap<Long, Server> servers = new ConcurrentHashMap<Long, Server>();

    private static class Server {
        /** "smb://address/" */
        String root;
        NtlmPasswordAuthentication auth;
        ConcurrentHashMap<Integer, String> shares = new ConcurrentHashMap<Integer, String>();
        ConcurrentHashMap<Integer, SmbRandomAccessFile> files = new ConcurrentHashMap<Integer, SmbRandomAccessFile>();
    }

    /**
     * Logs in to the server at address (IP address or host name). An empty user logs in as guest.
     * Returns the server handle, or 0 when the host is unknown or the logon is refused.
     */
    public static long connect(String address, String domain, String user, String password) {
        try {
            Server server = new Server();
            server.root = "smb://" + address + "/";
            // Null fields take jcifs's defaults, which log in as GUEST.
            server.auth = user == null || user.length() == 0 ? new NtlmPasswordAuthentication(null, null, null)
                    : new NtlmPasswordAuthentication(domain, user, password);
            SmbSession.logon(UniAddress.getByName(address), server.auth);
            long h = lastHandle.incrementAndGet();
            servers.put(h, server);
            return h;
        } catch (Exception e) {
            return 0;
        }
    }

    public static void disconnect(long h) {
        Server server = servers.remove(h);
        if (server != null) {
            for (SmbRandomAccessFile file : server.files.values()) {
                try {
                    file.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Disk shares whose names do not end with '$'. Returns null on failure.
     */
    public static JSmb1Share[] listShares(long h) {
        try {
            Server server = servers.get(h);
            ArrayList<JSmb1Share> list = new ArrayList<JSmb1Share>();
            for (SmbFile f : new SmbFile(server.root, server.auth).listFiles()) {
                if (f.getType() == SmbFile.TYPE_SHARE && !f.isHidden()) {
                    list.add(new JSmb1Share(f.getName().replace("/", "")));
                }
            }
            return list.toArray(new JSmb1Share[0]);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Connects to the share and returns its id, or 0 when it cannot be opened.
     */
    public static int openShare(long h, String name) {
        try {
            Server server = servers.get(h);
            if (!new SmbFile(server.root + name + "/", server.auth).exists()) {
                return 0;
            }
            int sid = lastId.incrementAndGet();
            server.shares.put(sid, name);
            return sid;
        } catch (Exception e) {
            return 0;
        }
    }

    public static void closeShare(long h, int sid) {
        Server server = servers.get(h);
        if (server != null) {
            server.shares.remove(sid);
        }
    }

    /**
     * path is a search pattern such as "\dir\*". Entry paths are names within the folder, and
     * folder names end with '/'. fileTime is in seconds. Returns null on failure.
     */
    public static JSmb1File[] listFiles(long h, int sid, String path) {
        try {
            path = path.replace('\\', '/');
            int slash = path.lastIndexOf('/');
            String wildcard = path.substring(slash + 1);
            SmbFile dir = smbFile(h, sid, path.substring(0, slash + 1));
            SmbFile[] entries = wildcard.length() > 0 ? dir.listFiles(wildcard) : dir.listFiles();
            JSmb1File[] files = new JSmb1File[entries.length];
            for (int i = 0; i < entries.length; i++) {
                SmbFile f = entries[i];
                files[i] = new JSmb1File(f.getName(), 0, f.isDirectory(), f.length(), f.lastModified() / 1000);
            }
            return files;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Opens the file for reading at position 0. Returns null on failure.
     */
    public static JSmb1File openFile(long h, int sid, String path) {
        try {
            SmbFile f = smbFile(h, sid, path);
            // jcifs opens "r" with O_CREAT, so a missing file would be created.
            if (!f.isFile()) {
                return null;
            }
            SmbRandomAccessFile file = new SmbRandomAccessFile(f, "r");
            int fid = lastId.incrementAndGet();
            servers.get(h).files.put(fid, file);
            return new JSmb1File(path.replace('\\', '/'), fid, false, file.length(), f.lastModified() / 1000);
        } catch (Exception e) {
            return null;
        }
    }

    public static void closeFile(long h, int fid) {
        try {
            SmbRandomAccessFile file = servers.get(h).files.remove(fid);
            if (file != null) {
                file.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads up to len bytes into buf. Returns the number read, 0 at the end of the file, or -1 on
     * error.
     */
    public static int read(long h, int fid, byte[] buf, int len) {
        try {
            SmbRandomAccessFile file = servers.get(h).files.get(fid);
            synchronized (file) {
                int n = file.read(buf, 0, len);
                return n < 0 ? 0 : n;
            }
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * whence: 0 from the start, 1 from the current position, 2 from the end. Returns the new
     * position, or -1 on error or when it would be negative.
     */
    public static long seek(long h, int fid, long offset, int whence) {
        try {
            SmbRandomAccessFile file = servers.get(h).files.get(fid);
            synchronized (file) {
                if (whence == 1) {
                    offset += file.getFilePointer();
                } else if (whence == 2) {
                    offset += file.length();
                }
                if (offset < 0) {
                    return -1;
                }
                file.seek(offset);
                return offset;
            }
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Nothing to do for a jcifs file.
     */
    public static void doAction(long h, int action) {
    }

    public static boolean deleteFile(long h, int sid, String path) {
        try {
            smbFile(h, sid, path).delete();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes the folder with its contents.
     */
    public static boolean deleteFolder(long h, int sid, String path) {
        try {
            path = path.replace('\\', '/');
            smbFile(h, sid, path.endsWith("/") ? path : path + "/").delete();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Resolves a NetBIOS host name the way jcifs.resolveOrder says. Returns the IP address, or
     * null when it is not found.
     */
    public static String findAddressForHost(String name) {
        try {
            return UniAddress.getByName(name).getHostAddress();
        } catch (Exception e) {
            return null;
        }
    }

    private static SmbFile smbFile(long h, int sid, String path) throws Exception {
        Server server = servers.get(h);
        path = path.replace('\\', '/');
        return new SmbFile(server.root + server.shares.get(sid) + (path.startsWith("/") ? path : "/" + path), server.auth);
    }
}
