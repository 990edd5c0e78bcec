/*
 * Opens DAV and cloud server sessions from stored account data and runs listing, user-info, open
 * and delete requests on them. connect picks the server type and logs in, and when the server
 * cache flag is on it reuses or stores DAV sessions in a static map keyed by DavServer.getKey. The
 * other methods call connect, make their request, then disconnect or keep the cached session.
 * Listing uses action 0 and user info action 2, both of which may use the cache, while open and
 * delete use action 1, which always logs in afresh. Failures are swallowed and come back as null,
 * zero or an error code.
 */
package com.selneria.jetaudio.networkBrowser;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.selneria.jetaudio.JDav;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.Logger;
import unnamed.FeatureFlags;
import unnamed.CloudServer;
import unnamed.DavServer;
import unnamed.ListResult;
import unnamed.MediaFile2;
import unnamed.RemoteAccount;
import unnamed.RemoteServer;
import unnamed.FileEntry;
import unnamed.UrlUtils;

public class JDavUtils {

    /**
     * Stores a logged-in server under its key and replaces any entry already there; the map is
     * created on first use.
     */
    private static void addServerToCache(DavServer server) {
        try {
            if (server == null) {
                return;
            }
            if (g_httpServers == null) {
                g_httpServers = new HashMap<String, DavServer>();
            }
            String key = server.getKey();
            Logger.log("DAV: addServerCache: " + key);
            g_httpServers.put(key, server);
        } catch (Exception e) {
        }
    }

    /**
     * Returns a freshly logged-in server, a cached one, or null when login fails or anything
     * throws.
     */
    public static RemoteServer connect(RemoteAccount account, int action) {
        try {
            String ip = account.getHost();
            String serverAddr = JNetworkUtils.findHostAddress(account.getHost(), account.getUrl());
            // When the host resolves, the resolved address replaces it and the port after the
            // colon is kept, so a host written "nas:8080" becomes the resolved address plus
            // ":8080".
            if (serverAddr != null) {
                String port = UrlUtils.getAfterColon(ip);
                if (!TextUtils.isEmpty(port)) {
                    serverAddr += ":" + port;
                }
                ip = serverAddr;
            }

            // Login uses user and password from a decoded copy of the account, while the URL is
            // still read from the account as passed in.
            RemoteAccount realAccount = new RemoteAccount(account);
            realAccount.decodeFields(true);

            // Only actions 0 and 2 with the URL type matched below get a cloud session; any other
            // type falls through to a DAV login. Cloud sessions are never put in the cache.
            if (FeatureFlags.isCloudEnabled() && (action == 0 || action == 2)) {
                CloudServer cloudServer = null;
                switch (UrlUtils.getUrlType(account.getUrl())) {
                    case URLTYPE_GD:
                        cloudServer = new CloudServer(ip, account.getUrl(), realAccount.getUser(), realAccount.getPassword());
                        break;
                }

                if (cloudServer != null) {
                    CloudServer server = cloudServer;
                    if (!server.login(action)) {
                        server = null;
                    }
                    return server;
                }
            }

            // The server is built before the cache lookup so its key can be computed; on a hit it
            // is dropped without logging in.
            DavServer server = new DavServer(ip, account.getUrl(), realAccount.getUser(), realAccount.getPassword());
            boolean success = false;
            if (FeatureFlags.isServerCacheEnabled() && (action == 0 || action == 2)) {
                DavServer cachedServer = getServerFromCache(server);
                if (cachedServer != null) {
                    Logger.log("DAV: connect (using prev server): connecting: " + ip);
                    return cachedServer;
                }
                else {
                    Logger.log("DAV: connect (new server): connecting: " + ip);
                }
            }

            success = server.login(action);

            // Only successful logins for actions 0 and 2 are cached, so a failed server is never
            // reused.
            if (FeatureFlags.isServerCacheEnabled() && success && (action == 0 || action == 2)) {
                addServerToCache(server);
            }

            if (!success) {
                server = null;
            }
            return server;
        } catch (Exception ex) {
        }

        return null;
    }

    public static int deleteFiles(ArrayList<MediaFile2> sourceList, ArrayList<MediaFile2> deletedList) {
        int deletion = 0;
        try {
            // Every file is deleted through one connection made from the first file's path, so the
            // list must all be on one server.
            if (sourceList.size() < 1) {
                return 0;
            }
            String path = sourceList.get(0).getPath();

            RemoteServer server = connect(new RemoteAccount(path, false), 1);
            if (server != null) {
                for (MediaFile2 file : sourceList) {
                    String filename = file.getPath();
                    String rPath = new RemoteAccount(filename, false).getRemotePath();
                    // Only files the server reports as deleted are counted and added to
                    // deletedList.
                    if (server.deleteFile(rPath)) {
                        deletion++;
                        deletedList.add(file);
                    }
                }
            }

            if (server != null) {
                server.disconnect();
            }
        } catch (Exception ex) {
        }

        // Files deleted before an exception are still counted in the result.
        return deletion;
    }

    public static void destroyServer() {
    }

    /**
     * Looks up the entry under the key of the given, not yet logged-in server; returns null when
     * the map was never created.
     */
    private static DavServer getServerFromCache(DavServer cachedServer) {
        try {
            if (g_httpServers == null) {
                return null;
            }
            if (cachedServer == null) {
                return null;
            }
            String key = cachedServer.getKey();
            DavServer p = g_httpServers.get(key);
            if (p != null) {
                Logger.log("DAV: getServerCache: " + key + " -> " + p.address);
            }
            return g_httpServers.get(key);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Connects with action 2, using the URI host as the account path and the pin as password, then
     * asks the server for info on the URI path. The returned result may hold null info; an
     * exception returns null.
     */
    public static ListResult getUserInfo(Context context, String pin, String existingUrl, Uri uri) {
        try {
            ListResult result = new ListResult();

            String url = "";
            String path = "";
            if (uri != null) {
                url = uri.getHost();
                path = uri.getPath();
            }

            RemoteAccount account = new RemoteAccount();
            account.setUrl(existingUrl);
            account.setFullPath(url);
            account.setPassword(pin);

            RemoteServer server = connect(account, 2);
            if (server != null) {
                result.info = server.fetchInfo(context, path);

                if (server instanceof DavServer) {
                    DavServer davServer = (DavServer) server;
                    // Without the cache the session is closed now; with it, a session that
                    // returned no info is evicted so the next call logs in again.
                    if (!FeatureFlags.isServerCacheEnabled()) {
                        davServer.disconnect();
                    }
                    else if (result.info == null) {
                        removeServerFromCache(davServer);
                    }
                }
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Lists the account's remote path and turns each entry into a FileEntry whose path is a full
     * account path. error is 0 on success, -1 when JDav reports an authentication failure and 1
     * otherwise, including a failed connect; an exception returns null.
     */
    public static ListResult listFiles(Context context, RemoteAccount account, String prefix) {
        try {
            ListResult result = new ListResult();

            RemoteServer server = connect(account, 0);
            if (server != null) {
                String path = account.getRemotePath();
                JDavFile[] list = server.listFiles(context, path);

                if (list != null) {
                    FileEntry[] infoObj = new FileEntry[list.length];
                    for (int i = 0; i < list.length; i++) {
                        RemoteAccount account2 = new RemoteAccount(account);

                        JDavFile mediaFile = list[i];
                        // Each entry path is joined to the host and rebuilt through its own copy
                        // of the account, so the caller's account is never changed.
                        String serverPath = UrlUtils.joinPath(account2.getHost(), mediaFile.path);

                        account2.setFullPath(serverPath);
                        mediaFile.path = JNetworkUtils.buildPath(account2, true, false);
                        FileEntry trackInfo = new FileEntry(mediaFile);

                        // With a prefix, the label becomes the file name joined under that prefix.
                        if (!TextUtils.isEmpty(prefix)) {
                            String label = UrlUtils.joinPath(prefix, mediaFile.fileName);
                            trackInfo.label = label;
                        }
                        infoObj[i] = trackInfo;
                    }

                    result.items = infoObj;
                }
                else {
                    if (JDav.isAuthError()) {
                        result.error = -1;
                    }
                    else {
                        result.error = 1;
                    }
                }

                if (server instanceof DavServer) {
                    DavServer davServer = (DavServer) server;
                    if (!FeatureFlags.isServerCacheEnabled()) {
                        davServer.disconnect();
                    }
                    else if (result.error != 0) {
                        removeServerFromCache(davServer);
                    }
                }
            }
            else {
                result.error = 1;
            }
            return result;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Opens a file over a fresh action-1 connection. When a file is returned the server is left
     * connected for it, otherwise it is disconnected here; any failure returns null.
     */
    public static JDavFile openFile(String filename) {
        JDavFile file = null;
        try {
            RemoteAccount account = new RemoteAccount(filename, false);

            RemoteServer server = connect(account, 1);
            if (server != null) {
                String rPath = account.getRemotePath();
                file = server.openFile(rPath);
                if (file == null) {
                    server.disconnect();
                }
            }
        } catch (Exception e) {
        }
        return file;
    }

    /**
     * Disconnects the cached server under this server's key, if any, then drops the key.
     */
    private static void removeServerFromCache(DavServer cachedServer) {
        try {
            if (g_httpServers == null) {
                return;
            }
            if (cachedServer == null) {
                return;
            }
            String key = cachedServer.getKey();
            DavServer p = g_httpServers.get(key);
            if (p != null) {
                Logger.log("DAV: removeServerCache: " + key + " -> " + p.address);
                p.disconnect();
            }
            g_httpServers.remove(key);
        } catch (Exception e) {
        }
    }

    /**
     * Sessions by server key, shared by every call in the process; null until the first add.
     */
    private static HashMap<String, DavServer> g_httpServers;
}
