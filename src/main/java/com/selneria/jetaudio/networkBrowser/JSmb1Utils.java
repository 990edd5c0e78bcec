/*
 * Performs one-shot SMB1 operations for a remote account URL. connect resolves the host and logs
 * in. deleteFiles, listFiles and openFile then open the share named by the account's root folder
 * and act on its sub-path, while listShares asks the server for its shares. listSharesOrFiles
 * chooses between the two listings. Listings return a ListResult with items or a negative error
 * code (-1 no connection, -2 no share or no share list, -3 no folder listing), and null if an
 * exception escapes. openFile is the one call that leaves its share and connection open, inside
 * the file it returns.
 */
package com.selneria.jetaudio.networkBrowser;

import android.text.TextUtils;

import java.util.ArrayList;

import unnamed.RemoteAccount;
import unnamed.MediaFile2;
import unnamed.FileEntry;
import unnamed.Logger;
import unnamed.ListResult;
import unnamed.UrlUtils;
import unnamed.Smb1Server;

public class JSmb1Utils {
    /**
     * Resolves the host address from the account's scheme and URL, decodes the credentials on a
     * new RemoteAccount built from the argument, and logs in with them; a failed login or any
     * exception gives null instead of a server.
     */
    public static Smb1Server connect(RemoteAccount remoteAccount) {
        Smb1Server c;
        try {
            String serverType = UrlUtils.getScheme(remoteAccount.getHost());
            String ipHost = JNetworkUtils.findHostAddress(serverType, remoteAccount.getUrl());
            RemoteAccount ra = new RemoteAccount(remoteAccount);
            ra.decodeFields(true);
            c = new Smb1Server(ipHost, serverType, ra.getDomain());
            boolean connected = c.login(ra.getUser(), ra.getPassword());
            Logger.log("SMB1: DOWNLOAD: server connect: " + connected);
            if (!connected) {
                c = null;
            }
        } catch (Exception e) {
            c = null;
        }
        return c;
    }

    /**
     * Every item is assumed to be on the server and share of the first item, because the
     * connection and share are opened once from medias.get(0). It returns how many deletions
     * succeeded and appends each deleted item to deleteds when that list is non-null. An empty
     * list returns 0 without connecting, and an exception stops the loop and returns the count
     * reached so far.
     */
    public static int deleteFiles(ArrayList<MediaFile2> medias, ArrayList<MediaFile2> deleteds) {
        Smb1Server c = null;
        JSmb1Share share = null;
        int total = 0;
        try {
            if (medias.size() < 1) {
                return 0;
            }
            RemoteAccount ra = new RemoteAccount(medias.get(0).getPath(), false);
            c = connect(ra);
            if (c != null) {
                share = c.openShare(ra.getRootFolder());
            }
            if (!(c == null || share == null)) {
                for (MediaFile2 media : medias) {
                    RemoteAccount subAcc = new RemoteAccount(media.getPath(), false);
                    // The selection flag chooses folder deletion; unselected items are deleted as
                    // files.
                    if (media.isSelected()) {
                        if (share.deleteFolder(subAcc.getSubPath())) {
                            total++;
                            if (deleteds != null) {
                                deleteds.add(media);
                            }
                        }
                    } else if (share.deleteFile(subAcc.getSubPath())) {
                        total++;
                        if (deleteds != null) {
                            deleteds.add(media);
                        }
                    }
                }
            }
            if (share != null) {
                share.close();
            }
            if (c != null) {
                c.disconnect();
            }
        } catch (Exception e) {
            return total;
        }
        return total;
    }

    /**
     * Lists the folder at the account's sub-path inside its root-folder share. Each entry's path
     * is turned back into a full account path for the caller.
     */
    public static ListResult listFiles(RemoteAccount remoteAccount) {
        try {
            ListResult sc = new ListResult();
            Smb1Server c = connect(remoteAccount);
            if (c != null) {
                String share = remoteAccount.getRootFolder();
                String fldPath = remoteAccount.getSubPath();
                // With no share name, nothing is listed: the connection is closed and the result
                // carries neither items nor an error code.
                if (!TextUtils.isEmpty(share)) {
                    JSmb1Share smbShare = c.openShare(share);
                    if (smbShare != null) {
                        FileEntry[] res;
                        // An empty sub-path means the top of the share, so "/" is listed.
                        JSmb1File[] files = smbShare.listFiles(TextUtils.isEmpty(fldPath) ? "/" : fldPath);
                        if (files != null) {
                            res = new FileEntry[files.length];
                            for (int i = 0; i < files.length; i++) {
                                RemoteAccount ra = new RemoteAccount(remoteAccount);
                                JSmb1File f = files[i];
                                // The entry's name is joined onto a copy of the listed account's
                                // full path, and buildPath turns that account back into the path
                                // string stored in the entry.
                                ra.setFullPath(UrlUtils.joinPath(ra.getFullPath(), f.path));
                                f.path = JNetworkUtils.buildPath(ra, true, false);
                                res[i] = new FileEntry(f);
                            }
                            sc.items = res;
                        } else {
                            sc.error = -3;
                        }
                        smbShare.close();
                    } else {
                        sc.error = -2;
                    }
                }
                c.disconnect();
            } else {
                sc.error = -1;
            }
            return sc;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Lists the server's shares as directory entries with size and time 0. Each path is built with
     * buildPath's third flag set to true, where file listings pass false.
     */
    public static ListResult listShares(RemoteAccount remoteAccount) {
        try {
            ListResult sc = new ListResult();
            Smb1Server c = connect(remoteAccount);
            if (c != null) {
                JSmb1Share[] shares = c.listShares();
                if (shares != null) {
                    FileEntry[] res = new FileEntry[shares.length];
                    for (int i = 0; i < shares.length; i++) {
                        RemoteAccount ra = new RemoteAccount(remoteAccount);
                        ra.setFullPath(UrlUtils.joinPath(ra.getFullPath(), shares[i].name));
                        String path = JNetworkUtils.buildPath(ra, true, true);
                        JSmb1File f = new JSmb1File(path, 0, true, 0L, 0L);
                        res[i] = new FileEntry(f);
                    }
                    sc.items = res;
                } else {
                    sc.error = -2;
                }
                c.disconnect();
            } else {
                sc.error = -1;
            }
            return sc;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An empty or "/" remote path means the URL names only a server, so its shares are listed; any
     * deeper path is listed as a folder.
     */
    public static ListResult listSharesOrFiles(String serverUrl) {
        try {
            RemoteAccount ra = new RemoteAccount(serverUrl, false);
            if (TextUtils.isEmpty(ra.getRemotePath()) || ra.getRemotePath().equals("/")) {
                return listShares(ra);
            }
            return listFiles(ra);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * On success the returned file still holds its open share and connection, and the caller must
     * release them. If the file cannot be opened, the share's closeAll is called; if the share
     * cannot be opened, the server is disconnected.
     */
    public static JSmb1File openFile(String filePath) {
        try {
            RemoteAccount ra = new RemoteAccount(filePath, false);
            Smb1Server c = connect(ra);
            if (c != null) {
                JSmb1Share smbShare = c.openShare(ra.getRootFolder());
                if (smbShare != null) {
                    JSmb1File f = smbShare.openFile(ra.getSubPath());
                    if (f != null) {
                        return f;
                    }
                    smbShare.closeAll();
                } else {
                    c.disconnect();
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
