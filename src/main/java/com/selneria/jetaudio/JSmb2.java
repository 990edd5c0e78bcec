package com.selneria.jetaudio;

import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.msfscc.FileAttributes;
import com.hierynomus.msfscc.fileinformation.FileAllInformation;
import com.hierynomus.msfscc.fileinformation.FileIdBothDirectoryInformation;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.smbj.SMBClient;
import com.hierynomus.smbj.auth.AuthenticationContext;
import com.hierynomus.smbj.session.Session;
import com.hierynomus.smbj.share.DiskShare;
import com.hierynomus.smbj.share.File;
import com.rapid7.client.dcerpc.mssrvs.ServerService;
import com.rapid7.client.dcerpc.mssrvs.dto.NetShareInfo1;
import com.rapid7.client.dcerpc.transport.SMBTransportFactories;
import com.selneria.jetaudio.networkBrowser.JSmb2File;
import com.selneria.jetaudio.networkBrowser.JSmb2Share;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * SMB2/3 client over smbj. A server handle (h) stands for a logged-in session and the share picked
 * at login; file ids (fid) are given out under it. Handles and ids are never 0, so 0 means
 * failure. Paths are relative to the share, with '/' or '\' between names.
 */
public class JSmb2 {

    private static final AtomicLong lastHandle = new AtomicLong();

    private static final ConcurrentHashMap<Long, Server> servers = new ConcurrentHashMap<Long, Server>();

    private static class Server {
        /** One client for each server handle, so disconnecting closes only this connection. */
        SMBClient client = new SMBClient();
        Session session;
        DiskShare share;
        ConcurrentHashMap<Long, OpenFile> files = new ConcurrentHashMap<Long, OpenFile>();
    }

    private static class OpenFile {
        File file;
        long size;
        long position;
    }

    /**
     * Logs in to the server at address (IP address or host name) and, unless share is empty,
     * connects to that share. An empty user logs in as guest. Returns the server handle, or 0
     * when the host is unknown, the logon is refused or the share cannot be opened.
     */
    public static long connect(String address, String domain, String user, String password, String share) {
        Server server = new Server();
        try {
            AuthenticationContext auth = user == null || user.length() == 0 ? AuthenticationContext.guest()
                    : new AuthenticationContext(user, password.toCharArray(), domain);
            server.session = server.client.connect(address).authenticate(auth);
            if (share != null && share.length() > 0) {
                server.share = (DiskShare) server.session.connectShare(share);
            }
            long h = lastHandle.incrementAndGet();
            servers.put(h, server);
            return h;
        } catch (Exception e) {
            close(server);
            return 0;
        }
    }

    public static void disconnect(long h) {
        Server server = servers.remove(h);
        if (server != null) {
            close(server);
        }
    }

    /**
     * Disk shares whose names do not end with '$', listed through the server service (srvsvc).
     * Returns null on failure.
     */
    public static JSmb2Share[] listShares(long h) {
        try {
            Server server = servers.get(h);
            ArrayList<JSmb2Share> list = new ArrayList<JSmb2Share>();
            for (NetShareInfo1 info : new ServerService(SMBTransportFactories.SRVSVC.getTransport(server.session)).getShares1()) {
                if ((info.getType() & 0xFFFF) == 0 && !info.getNetName().endsWith("$")) {
                    list.add(new JSmb2Share(info.getNetName()));
                }
            }
            return list.toArray(new JSmb2Share[0]);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Entry paths are names within the folder, and folder names end with '/'. fileTime is in
     * seconds. Returns null on failure.
     */
    public static JSmb2File[] listFiles(long h, String path) {
        try {
            ArrayList<JSmb2File> list = new ArrayList<JSmb2File>();
            for (FileIdBothDirectoryInformation info : servers.get(h).share.list(smbPath(path))) {
                String name = info.getFileName();
                if (name.equals(".") || name.equals("..")) {
                    continue;
                }
                boolean isDirectory = (info.getFileAttributes() & FileAttributes.FILE_ATTRIBUTE_DIRECTORY.getValue()) != 0;
                list.add(new JSmb2File(isDirectory ? name + "/" : name, 0, isDirectory, info.getEndOfFile(),
                        info.getLastWriteTime().toEpochMillis() / 1000));
            }
            return list.toArray(new JSmb2File[0]);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Opens the file for reading at position 0. Returns null on failure.
     */
    public static JSmb2File openFile(long h, String path) {
        try {
            Server server = servers.get(h);
            OpenFile file = new OpenFile();
            file.file = server.share.openFile(smbPath(path), EnumSet.of(AccessMask.GENERIC_READ), null,
                    SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null);
            FileAllInformation info = file.file.getFileInformation();
            file.size = info.getStandardInformation().getEndOfFile();
            long fid = lastHandle.incrementAndGet();
            server.files.put(fid, file);
            return new JSmb2File(path, fid, false, file.size, info.getBasicInformation().getLastWriteTime().toEpochMillis() / 1000);
        } catch (Exception e) {
            return null;
        }
    }

    public static void closeFile(long h, long fid) {
        try {
            OpenFile file = servers.get(h).files.remove(fid);
            if (file != null) {
                file.file.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads up to len bytes into buf. Returns the number read, 0 at the end of the file, or -1 on
     * error.
     */
    public static int read(long h, long fid, byte[] buf, int len) {
        try {
            OpenFile file = servers.get(h).files.get(fid);
            synchronized (file) {
                if (file.position >= file.size) {
                    return 0;
                }
                int n = file.file.read(buf, file.position, 0, len);
                if (n < 0) {
                    return 0;
                }
                file.position += n;
                return n;
            }
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * whence: 0 from the start, 1 from the current position, 2 from the end. Returns the new
     * position, or -1 on error or when it would be negative.
     */
    public static long seek(long h, long fid, long offset, int whence) {
        try {
            OpenFile file = servers.get(h).files.get(fid);
            synchronized (file) {
                if (whence == 1) {
                    offset += file.position;
                } else if (whence == 2) {
                    offset += file.size;
                }
                if (offset < 0) {
                    return -1;
                }
                file.position = offset;
                return offset;
            }
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Nothing to do for an smbj file.
     */
    public static void doAction(long h, int action) {
    }

    public static boolean deleteFile(long h, String path) {
        try {
            servers.get(h).share.rm(smbPath(path));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes the folder with its contents.
     */
    public static boolean deleteFolder(long h, String path) {
        try {
            servers.get(h).share.rmdir(smbPath(path), true);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * smbj takes paths without a leading or trailing separator, with '\' between names.
     */
    private static String smbPath(String path) {
        path = path == null ? "" : path.replace('/', '\\');
        while (path.startsWith("\\")) {
            path = path.substring(1);
        }
        while (path.endsWith("\\")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    private static void close(Server server) {
        for (OpenFile file : server.files.values()) {
            try {
                file.file.close();
            } catch (Exception e) {
            }
        }
        server.client.close();
    }
}
