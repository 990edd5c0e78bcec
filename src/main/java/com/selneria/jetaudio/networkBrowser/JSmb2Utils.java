/*
 * Performs the same one-shot operations as the SMB1 helpers, but over SMB2. The share (the
 * account's root folder) is passed at login, so later server calls take only the sub-path and no
 * share object is opened. Deleting and listing disconnect in finally blocks, and listings use the
 * same error codes (-1 no connection, -2 no share list, -3 no folder listing), with null on an
 * exception. openFile leaves its connection open for the returned file.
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
import unnamed.Smb2Server;

public class JSmb2Utils {
    public static Smb2Server connect(RemoteAccount remoteAccount) {
        Smb2Server c;
        try {
            String serverType = UrlUtils.getScheme(remoteAccount.getHost());
            String ipHost = JNetworkUtils.findHostAddress(serverType, remoteAccount.getUrl());
            RemoteAccount ra = new RemoteAccount(remoteAccount);
            ra.decodeFields(true);
            c = new Smb2Server(ipHost, serverType, ra.getDomain());
            // The root folder is given at login, which is why deleteFiles, listFiles and openFile
            // below pass only getSubPath() to the server.
            boolean connected = c.login(ra.getUser(), ra.getPassword(), ra.getRootFolder());
            Logger.log("SMB2: DOWNLOAD: server connect: " + connected);
            if (!connected) {
                c = null;
            }
        } catch (Exception e) {
            c = null;
        }
        return c;
    }

    /**
     * Connects once using the first item's account, deletes selected items as folders and others
     * as files, and counts the successes, appending each deleted item to deleteds when it is
     * non-null. An empty list returns 0 without connecting.
     */
    public static int deleteFiles(ArrayList<MediaFile2> medias, ArrayList<MediaFile2> deleteds) {
        int total = 0;
        Smb2Server c = null;
        try {
            if (medias.size() < 1) {
                return 0;
            }
            c = connect(new RemoteAccount(medias.get(0).getPath(), false));
            if (c != null) {
                for (MediaFile2 media : medias) {
                    RemoteAccount subAcc = new RemoteAccount(media.getPath(), false);
                    if (media.isSelected()) {
                        if (c.deleteFolder(subAcc.getSubPath())) {
                            total++;
                            if (deleteds != null) {
                                deleteds.add(media);
                            }
                        }
                    } else if (c.deleteFile(subAcc.getSubPath())) {
                        total++;
                        if (deleteds != null) {
                            deleteds.add(media);
                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            // Runs after success, early return or exception alike; an error while disconnecting is
            // ignored so the count is still returned.
            if (c != null) {
                try {
                    c.disconnect();
                } catch (Exception e) {
                }
            }
        }
        return total;
    }

    public static ListResult listFiles(RemoteAccount remoteAccount) {
        Smb2Server c = null;
        try {
            ListResult sc = new ListResult();
            c = connect(remoteAccount);
            if (c != null) {
                // The sub-path goes to the server as it is, with no "/" substitution as in the
                // SMB1 listing.
                JSmb2File[] files = c.listFiles(remoteAccount.getSubPath());
                if (files != null) {
                    FileEntry[] res = new FileEntry[files.length];
                    for (int i = 0; i < files.length; i++) {
                        RemoteAccount ra = new RemoteAccount(remoteAccount);
                        JSmb2File f = files[i];
                        // Each entry path is joined onto a copy of the account's full path and
                        // rebuilt with buildPath, as in the SMB1 listing.
                        ra.setFullPath(UrlUtils.joinPath(ra.getFullPath(), f.path));
                        f.path = JNetworkUtils.buildPath(ra, true, false);
                        res[i] = new FileEntry(f);
                    }
                    sc.items = res;
                } else {
                    sc.error = -3;
                }
            } else {
                sc.error = -1;
            }
            return sc;
        } catch (Exception e) {
            return null;
        } finally {
            // The finally block runs after the return value is chosen, so the caller gets the
            // result only after the connection is closed.
            if (c != null) {
                try {
                    c.disconnect();
                } catch (Exception e) {
                }
            }
        }
    }

    public static ListResult listShares(RemoteAccount remoteAccount) {
        Smb2Server c = null;
        try {
            ListResult sc = new ListResult();
            c = connect(remoteAccount);
            if (c != null) {
                JSmb2Share[] shares = c.listShares();
                if (shares != null) {
                    FileEntry[] res = new FileEntry[shares.length];
                    for (int i = 0; i < shares.length; i++) {
                        RemoteAccount ra = new RemoteAccount(remoteAccount);
                        ra.setFullPath(UrlUtils.joinPath(ra.getFullPath(), shares[i].name));
                        String path = JNetworkUtils.buildPath(ra, true, true);
                        // Shares are returned as directory entries with file ID, size and time all
                        // 0.
                        JSmb2File f = new JSmb2File(path, 0, true, 0, 0);
                        res[i] = new FileEntry(f);
                    }
                    sc.items = res;
                } else {
                    sc.error = -2;
                }
            } else {
                sc.error = -1;
            }
            return sc;
        } catch (Exception e) {
            return null;
        } finally {
            if (c != null) {
                try {
                    c.disconnect();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * An empty or "/" remote path lists the server's shares; anything deeper lists that folder.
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
     * If the server returns no file, the connection is closed and null is returned; on success the
     * connection stays open for the returned file.
     */
    public static JSmb2File openFile(String filePath) {
        try {
            RemoteAccount ra = new RemoteAccount(filePath, false);
            Smb2Server c = connect(ra);
            if (c != null) {
                JSmb2File f = c.openFile(ra.getSubPath());
                if (f != null) {
                    return f;
                }
                c.disconnect();
            }
        } catch (Exception e) {
        }
        return null;
    }
}
