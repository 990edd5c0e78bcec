/*
 * Helpers for browsing network shares: they resolve host names to addresses through a cache, keep
 * per-key workgroup and server-version values, sort paths into local or remote by address prefix,
 * find the device's IPv4 address and count songs and folders in a remote folder. The three static
 * maps are each guarded by synchronizing on the map itself, and every save, find and reset method
 * keys them by UrlUtils.getScheme of its argument, upper-cased. The SMB1, SMB2 and DAV listing
 * methods turn a nonzero or negative error code into an exception that they catch themselves, so
 * callers see only a null array. The counting method then reports that null array as -1 counts.
 */
package com.selneria.jetaudio.networkBrowser;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.text.TextUtils;

import com.selneria.jetaudio.AppGlobals;
import com.selneria.jetaudio.JSmb1;
import com.selneria.jetaudio.smb.SmbAuthException;
import com.selneria.jetaudio.smb.SmbException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import unnamed.Logger;
import unnamed.FeatureFlags;
import unnamed.AudioFileTypes;
import unnamed.ListResult;
import unnamed.LatencyKeyUtil;
import unnamed.RemoteAccount;
import androidx.documentfile.provider.DocumentFile;
import unnamed.FileEntry;
import unnamed.FileUtil;
import unnamed.UrlUtils;

public class JNetworkUtils
{
    /**
     * Source of a folder listing for getSongAndFolderCountForNetworkFolder_smb; the _dav, _smb1
     * and _smb2 wrappers each pass an anonymous implementation that forwards to the matching
     * openSmbFolderAndGetFileList method.
     */
    public static interface FileListProvider
    {
        FileEntry[] listFiles(Context context, String _url, String _pathForDisplay);
    }


    /**
     * One cached host lookup; a null address records a failed lookup, and findHostAddress ignores
     * entries whose timestamp is not above zero.
     */
    public static class HostAddressEntry
    {
        public HostAddressEntry(final String _address)
        {
            // The default timestamp is SystemClock.uptimeMillis, the same clock findHostAddress
            // reads when it ages failed lookups.
            this(_address, SystemClock.uptimeMillis());
        }

        public HostAddressEntry(final String _address, long _timestamp)
        {
            address = _address;
            timestamp = _timestamp;
        }

        public String  address;
        public long timestamp;
    };

    /**
     * Lookup cache for findHostAddress, filled both by its own scans and by saveHostAddressInfo;
     * the map object also serves as its lock, so a scan running inside findHostAddress blocks the
     * save and reset methods.
     */
    private static HashMap<String, HostAddressEntry> s_HostSearchHistory = new HashMap<String, HostAddressEntry>();
    /**
     * Workgroup names read by findGroupForHost and written by saveGroupForHost; a null group
     * removes the key instead of storing it.
     */
    private static HashMap<String, String> s_HostGroupInfo= new HashMap<String, String>();
    /**
     * Server versions written by saveServerVersionForHost; findServerVersionForHost reads them and
     * returns 0 when a key has no entry.
     */
    private static HashMap<String, Integer> s_ServerVersionInfo = new HashMap<String, Integer>();


    public static String    buildPath(RemoteAccount _RAC, boolean domain, boolean encode)
    {
        String cred = "";
        if (domain)
        {
            // An empty credential string gets no "@", so the path is not left with a stray
            // separator.
            cred = _RAC.toCredentialString();
            if (!TextUtils.isEmpty(cred))
                cred += "@";
        }

        cred += _RAC.getFullPath();

        if (TextUtils.isEmpty(_RAC.getUrl()))
            cred = "smb://" + cred;
        else
            if (!_RAC.getUrl().endsWith("://"))
                cred = _RAC.getUrl() + "://" + cred;
            else
                cred = _RAC.getUrl() + cred;
        // The encode flag only decides whether UrlUtils.appendSlash is applied to the finished
        // string.
        if (encode)
            return UrlUtils.appendSlash(cred);
        else
            return cred;
    }


    // if there's no history, returns null;
    public static String    findGroupForHost(String _url)
    {
        // The key is the upper-cased getScheme result; any exception thrown on the way, such as
        // toUpperCase on a null scheme, is swallowed and the method returns null.
        synchronized (s_HostGroupInfo)
        {
            try
            {
                if (!TextUtils.isEmpty(_url))
                {
                    String protocol = UrlUtils.getScheme(_url);
                    protocol = protocol.toUpperCase();

                    String group = null;
                    if (s_HostGroupInfo != null)
                        group = s_HostGroupInfo.get(protocol);
                    return(group);
                }
            } catch (Exception e) { };
        }

        return(null);
    }


    public static String    findHostAddress(String _host)
    {
        // may scan the network to resolve the host name.
        RemoteAccount RAC = new RemoteAccount(_host, false);
        // Delegates to the two-argument overload, which may run a blocking network lookup while it
        // holds the address cache lock.
        return findHostAddress(RAC.getHost(), RAC.getUrl());
    }


    // if there's no history, returns 0;
    public static int    findServerVersionForHost(String _url)
    {
        // Returns the cached version, or 0 when there is none; when FeatureFlags.isTpShareEnabled
        // is set, a key equal to "TP-SHARE" yields 1 whatever the cache holds.
        synchronized (s_ServerVersionInfo)
        {
            try
            {
                if (!TextUtils.isEmpty(_url))
                {
                    String protocol = UrlUtils.getScheme(_url);
                    protocol = protocol.toUpperCase();

                    Integer version = 0;
                    if (s_ServerVersionInfo != null)
                    {
                        Integer oldval = s_ServerVersionInfo.get(protocol);
                        if (oldval != null) version = oldval;
                    }

                    if (!FeatureFlags.isTpShareEnabled())
                        return(version);

                    // The key is already upper case, so the case-insensitive compare matches
                    // exactly "TP-SHARE".
                    if (protocol.compareToIgnoreCase("TP-SHARE") == 0)
                        return(1);
                    else
                        return(version);
                }
            } catch (Exception e) { };
        }

        return(0);
    }


    /**
     * Tries three sources in order and returns the first that yields an address: a getprop
     * property when either system feature is reported, then the first IPv4 link address of a Wi-Fi
     * network, then the first usable address on any interface that is up; it returns null when
     * none of them yields one.
     */
    public static String    getDeviceIpAddress(Context appContext)
    {
        // get address
        try
        {
            if (appContext.getPackageManager().hasSystemFeature("org.chromium.arc") || appContext.getPackageManager().hasSystemFeature("org.chromium.arc.device_management"))
            {
                // The property value is read as all stdout lines joined together; empty output or
                // any exception falls through to the next source.
                final ProcessBuilder builder = new ProcessBuilder("/system/bin/getprop", "arc.net.ipv4.host_address");
                final java.lang.Process process = builder.start();

                final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                StringBuilder   strbuffer = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null)
                {
                    strbuffer.append(line);
                }
                String address = strbuffer.toString();
                if (!TextUtils.isEmpty(address))
                    return(address);
            }
        }
        catch (Exception e) {}


        // Connectivity Service
        ConnectivityManager connectivityManager = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties lp = null;
        // Wifi
        {
            // Only TRANSPORT_WIFI is queried here, so wired or cellular addresses can only come
            // from the interface scan below.
            lp = getLP(connectivityManager, NetworkCapabilities.TRANSPORT_WIFI);
        }

        // IP Address
        String Address = null;
        if (lp != null)
        {
            Address = getIp(lp);
        }

        if (Address != null)
            return(Address);


        try
        {
            // When several addresses qualify, the enumeration order of NetworkInterface decides
            // which one is returned.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
            {
                NetworkInterface intf = en.nextElement();
                if (!intf.isUp())
                    continue;
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (isUsableIpforSMB(inetAddress))
                        return(inetAddress.getHostAddress());
                }
            }
        }
        catch (SocketException ex) {}

        return null;
    }



    /**
     * Opens the path read-only through its DocumentFile and detaches the descriptor, so the caller
     * owns the raw fd and must close it; it returns -1 when there is no context or document, or
     * when any step throws.
     */
    public static int    getFd(String _url)
    {
        try
        {
            if (AppGlobals.appContext != null)
            {
                Context appContext = AppGlobals.appContext.getBaseContext();
                if (appContext != null)
                {
                    File newFile = new File(_url);
                    DocumentFile file = FileUtil.getDocumentFile(appContext, newFile);
                    if (file != null)
                    {
                        ParcelFileDescriptor parcelFileDescriptor = appContext.getContentResolver().openFileDescriptor(file.getUri(), "r");
                        if (parcelFileDescriptor != null)
                        {
                            return(parcelFileDescriptor.detachFd());
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
        }
        return(-1);
    }



    /**
     * Returns the same getFullPath value that buildPath places after the credentials and before
     * which it adds the scheme.
     */
    public static String    getHostFromPath(String _url, boolean encoded)
    {
        RemoteAccount RAC = new RemoteAccount(_url, encoded);
        return(RAC.getFullPath());
    }




    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static String getIp(LinkProperties linkProperties) {
        // Returns the first Inet4Address in link-address order and skips IPv6 entries; it returns
        // null when the link has none.
        Iterator<LinkAddress> iter = linkProperties.getLinkAddresses().iterator();
        for( ;iter.hasNext(); )
        {
            LinkAddress result = iter.next();

            InetAddress addr = result.getAddress();

            if (addr instanceof Inet4Address)
            {
                return(addr.getHostAddress());
            }
        }
        return null;
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static LinkProperties getLP(ConnectivityManager _CM, int _type)
    {
        try
        {
            // Picks the first network that has link properties with an interface name and
            // capabilities that include _type; a network missing any of these is skipped, and an
            // exception yields null.
            Network[] nws = _CM.getAllNetworks();
            for (Network n : nws)
            {
                LinkProperties lp = _CM.getLinkProperties(n);
                NetworkCapabilities nc = _CM.getNetworkCapabilities(n);


                if (lp == null || lp.getInterfaceName() == null)
                    continue;

                if (nc == null || !nc.hasTransport(_type))
                    continue;

                return (lp);
            }
        }
        catch(Exception e)
        {
        }

        return null;
    }



    public static int[]  getSongAndFolderCountForNetworkFolder_dav(Context _context, String _folder)
    {
        return(getSongAndFolderCountForNetworkFolder_smb(_context, _folder, new FileListProvider() {
            @Override
            public FileEntry[] listFiles(Context _context, String _folder, String _pathForDisplay)
            {
                // DAV listing is called with a null display path, the same null the counter passes
                // in.
                return(openSmbFolderAndGetFileList_dav(_context, _folder, null));
            }
        }));
    }


    /**
     * Returns {songs, folders}. A file counts as a song when AudioFileTypes.getTypeByName is
     * nonzero, and a directory counts unless it is dotted or lost.dir. For example, [a.mp3,
     * notes.txt, .cache/, Music/, LOST.DIR/] gives {1, 1} if only a.mp3 has a nonzero type.
     */
    public static int[]  getSongAndFolderCountForNetworkFolder_smb(Context _context, String _folder, FileListProvider _listSource)
    {
        int count_songs = 0;
        int count_folders = 0;

        FileEntry[] files = null;
        try
        {
            // An empty but non-null list gives {0, 0}; if an exception is thrown partway through
            // the loop, the counts reached so far are kept because files is already non-null.
            if((files = _listSource.listFiles(_context, _folder, null))!=null && files.length > 0)
            {
                for(int i = 0; i < files.length; i++)
                {
                    FileEntry trackInfo = files[i];

                    String path = trackInfo.getFileName();
                    if (!trackInfo.isDirectory())
                    {
                        int mediaType = AudioFileTypes.getTypeByName(path);
                        if (mediaType != 0)
                        {
                            count_songs++;
                        }
                    } else {
                        // Names starting with "." and "lost.dir" in any case are skipped and not
                        // counted as folders.
                        if (path.startsWith(".") || path.equalsIgnoreCase("lost.dir"))
                            continue;
                        {
                            count_folders++;
                        }
                    }
                }
            }
        }
        catch(Exception e) { }

        int counts[] = new int[2];
        counts[0] = count_songs;
        counts[1] = count_folders;
        // A null listing becomes {-1, -1}, which tells a failed listing apart from an empty
        // folder.
        if (files == null)
        {
            counts[0] = -1;
            counts[1] = -1;
        }

        return counts;
    }




    public static int[]  getSongAndFolderCountForNetworkFolder_smb1(final Context _context, String _folder)
    {
        return(getSongAndFolderCountForNetworkFolder_smb(_context, _folder, new FileListProvider() {
            @Override
            public FileEntry[] listFiles(Context _context, String _folder, String _pathForDisplay)
            {
                // SMB1 listing takes only the URL, so the display path argument is dropped.
                return(openSmbFolderAndGetFileList_smb1(_context, _folder));
            }
        }));
    }


    public static int[]  getSongAndFolderCountForNetworkFolder_smb2(final Context _context, String _folder)
    {
        return(getSongAndFolderCountForNetworkFolder_smb(_context, _folder, new FileListProvider() {
            @Override
            public FileEntry[] listFiles(Context _context, String _folder, String _pathForDisplay)
            {
                // SMB2 listing likewise ignores the display path.
                return(openSmbFolderAndGetFileList_smb2(_context, _folder));
            }
        }));
    }



    private static InetAddress  inetFromInt(int _ip)
    {
        if (_ip == 0) return(null);
        byte[] bytes = BigInteger.valueOf(_ip).toByteArray();
        InetAddress result = null;
        try
        {
            result = InetAddress.getByAddress(bytes);
        }
        catch(UnknownHostException e) { }

        if (result != null)
        {
            // Any address that is not site-local is turned into null.
            if (result.isSiteLocalAddress())
                return(result);
            return(null);
        }

        return(result);
    }




    public static boolean    isRemotePath(String _path)
    {
        if (!TextUtils.isEmpty(_path))
        {
            if (UrlUtils.isKnownUrl(_path))
            {
                if (UrlUtils.isCloudUrl(_path))
                    return(true);

                RemoteAccount RAC = new RemoteAccount(_path, false);
                String server = RAC.getHost();

                server = findHostAddress(server, RAC.getUrl());
                if (TextUtils.isEmpty(server))
                    return(true);

                if ((server.startsWith("192.168.")) || (server.startsWith("172.16.")) || (server.startsWith("10.")))
                    return(false);

                return(true);
            } else
                return(false);
        } else
            return(false);
    }



    /**
     * Same decision as isRemotePath, but it takes the protocol and host from a parsed URL and
     * checks the protocol with the NoScheme and CloudPath variants.
     */
    public static boolean isRemoteUrl(URL _url)
    {
        if (_url != null)
        {
            if (UrlUtils.isKnownUrlNoScheme(_url.getProtocol()))
            {
                if (UrlUtils.isCloudPath(_url.getProtocol()))
                    return(true);

                String server = _url.getHost();

                server = findHostAddress(server, _url.getProtocol());
                if (TextUtils.isEmpty(server))
                    return(true);

                if ((server.startsWith("192.168.")) || (server.startsWith("172.16.")) || (server.startsWith("10.")))
                    return(false);

                return(true);
            } else
                return(false);
        } else
            return(false);
    }


    private static boolean isUsableIpforSMB(InetAddress _ip)
    {
        // Accepts only IPv4 addresses that are neither loopback nor the wildcard address.
        if ((!_ip.isLoopbackAddress()) && (!_ip.isAnyLocalAddress()) && (_ip instanceof Inet4Address))
            return(true);
        return(false);
    }



    /**
     * Lists a DAV folder and returns null on any failure; a negative error code is raised as an
     * auth exception and a positive one as an SmbException, and both land in the local catch.
     */
    public static FileEntry[]  openSmbFolderAndGetFileList_dav(Context _context, String _url, String _pathForDisplay)
    {
        FileEntry[] files = null;
        try
        {
            // credentials are stripped from the logged url
            Logger.log("DAV: openSmbFolderAndGetFileList: parsed: " + _url.replaceAll("//[^/]*@", "//"), ", pathForDisplay: "+_pathForDisplay);
            RemoteAccount RAC = new RemoteAccount(_url, false);
            ListResult res =  JDavUtils.listFiles(_context, RAC, _pathForDisplay);
            files = res.items;
            final int result = res.error;
            if (result < 0)
            {
                // This exception only routes control into the catch below; callers see just the
                // null array.
                throw new SmbAuthException(0xC000006D);
            }
            else if (result > 0)
            {
                throw new SmbException(0xC0000022, false);
            }
        }
        catch (Exception e) {
            // Items that res may have carried are dropped whenever an error was signalled.
            files = null;
            try
            {
                Logger.log("DAV: openSmbFolderAndGetFileList: parsed: error: " + e.toString());
            } catch (Exception ex) {
                Logger.log("SMB2: openSmbFolderAndGetFileList: error: " + ex.toString());
            }
        }

        return(files);
    }


    public static FileEntry[]  openSmbFolderAndGetFileList_smb1(Context _context, String _url)
    {
        FileEntry[] files = null;
        try
        {
            // credentials are stripped from the logged url
            Logger.log("SMB: openSmbFolderAndGetFileList: parsed: " + _url.replaceAll("//[^/]*@", "//"));

            // Any nonzero error code, negative or positive, is raised as the same auth exception
            // and results in null.
            ListResult res =  JSmb1Utils.listSharesOrFiles(_url);
            files = res.items;
            final int result = res.error;
            if (result != 0)
            {
                throw new SmbAuthException(0xC000006D);
            }
        }
        catch (Exception e)
        {
            files = null;
            try
            {
                Logger.log("SMB: openSmbFolderAndGetFileList: parsed: error: " + e.toString());
            } catch (Exception ex)
            {
                Logger.log("SMB: openSmbFolderAndGetFileList: error: " + ex.toString());
            }
        }

        return(files);
    }


    public static FileEntry[]  openSmbFolderAndGetFileList_smb2(Context _context, String _url)
    {
        FileEntry[] files = null;
        try
        {
            // credentials are stripped from the logged url
            Logger.log("SMB2: openSmbFolderAndGetFileList: parsed: " + _url.replaceAll("//[^/]*@", "//"));

            // Same handling as the SMB1 lister: a nonzero error code discards the items.
            ListResult res =  JSmb2Utils.listSharesOrFiles(_url);
            files = res.items;
            final int result = res.error;
            if (result != 0)
            {
                throw new SmbAuthException(0xC000006D);
            }
        }
        catch (Exception e)
        {
            files = null;
            try
            {
                Logger.log("SMB2: openSmbFolderAndGetFileList: parsed: error: " + e.toString());
            } catch (Exception ex)
            {
                Logger.log("SMB2: openSmbFolderAndGetFileList: error: " + ex.toString());
            }
        }

        return(files);
    }



    // info[0] == IP address or null.
    // info[1] == host name; IP or Host, depending on input.
    // info[2] == workgroup or empty string.
    // info[3] == share name or empty string.
    // info[4] == path inside share, or empty string.
    // info[5] == user name or empty string.
    // info[6] == user password or empty string.
    // info[7] == protocol.
    //
    public static String[] parseUrl(final String _url)
    {
        try
        {
            // The eight slots follow the layout in the comment above; any exception while filling
            // them makes the method return null instead of a partial array.
            final String[] _info = new String[8];
            RemoteAccount RAC = new RemoteAccount(_url, false);
            // Fields are decoded before they are read, so the user, password and path slots hold
            // decoded text.
            RAC.decodeFields(true);

            // Resolving the address may scan the network, as in findHostAddress.
            _info[0] = findHostAddress(RAC.getHost(), RAC.getUrl());
            _info[1] = RAC.getHost();
            _info[2] = RAC.getDomain();
            _info[3] = RAC.getRootFolder();
            if (UrlUtils.isSmbUrl(_url))
                _info[4] = RAC.getSubPath().replaceAll("/", "\\\\");
            else
                _info[4] = RAC.getSubPath();
            _info[5] = RAC.getUser();
            _info[6] = RAC.getPassword();
            _info[7] = LatencyKeyUtil.substringBefore(RAC.getUrl(), "://", false, false);

            return(_info);
        }
        catch(Exception e)
        {
            return null;
        }
    }


    // Adds this package to the URL protocol handler packages.
    //   return false on Java 1.1 / 1.2.
    public static boolean  registerSmbURLHandler()
    {
        // java.protocol.handler.pkgs is the standard list of URL handler packages separated by
        // "|"; this package is added once, and a repeated call finds it already in the list and
        // leaves it unchanged.
        String JaversionString = System.getProperty("java.version");
        if (JaversionString.startsWith("1.1.")||JaversionString.startsWith("1.2.")) return(false);

        String pathString = System.getProperty("java.protocol.handler.pkgs");
        if (pathString == null)
            System.setProperty("java.protocol.handler.pkgs", "com.selneria.jetaudio");
        else
        {
            if (pathString.indexOf("com.selneria.jetaudio") == -1)
                System.setProperty("java.protocol.handler.pkgs", pathString + "|com.selneria.jetaudio");
        }
        return(true);
    }




    public static void  resetGroupForHost()
    {
        // Each reset locks the same map that its save and find methods lock, so clearing never
        // runs at the same time as a lookup of that map.
        synchronized (s_HostGroupInfo)
        {
            try
            {
                if (s_HostGroupInfo != null)
                    s_HostGroupInfo.clear();
            } catch (Exception e) { }
        }
    }


    public static void    resetHostAddressInfo()
    {
        // Clearing the cache also drops recorded failures, so the next findHostAddress for any
        // name scans again at once.
        synchronized (s_HostSearchHistory)
        {
            try
            {
                if (s_HostSearchHistory != null)
                    s_HostSearchHistory.clear();
            } catch (Exception e) { }
        }
    }


    public static void  resetServerVersionForHost()
    {
        synchronized (s_ServerVersionInfo)
        {
            try
            {
                if (s_ServerVersionInfo != null)
                    s_ServerVersionInfo.clear();
            } catch (Exception e) { }
        }
    }




    /**
     * The key is the upper-cased scheme of _host; a null group removes the key, and exceptions are
     * swallowed.
     */
    public static void  saveGroupForHost(String _host, String _group)
    {
        synchronized (s_HostGroupInfo)
        {
            try
            {
                if (!TextUtils.isEmpty(_host))
                {
                    String prefix = UrlUtils.getScheme(_host);
                    prefix = prefix.toUpperCase();

                    if (_group != null)
                        s_HostGroupInfo.put(prefix, _group);
                        else
                        s_HostGroupInfo.remove(prefix);
                }
            } catch (Exception e) { }
        }
    }


    /**
     * An empty address removes the entry, whereas a failed scan in findHostAddress stores a
     * null-address entry that blocks new scans for 10 seconds.
     */
    public static void saveHostAddressInfo(String _url, String _address)
    {
        synchronized (s_HostSearchHistory)
        {
            try
            {
                if (!TextUtils.isEmpty(_url))
                {
                    String prefix = UrlUtils.getScheme(_url);
                    prefix = prefix.toUpperCase();

                    if (!TextUtils.isEmpty(_address))
                        s_HostSearchHistory.put(prefix, new HostAddressEntry(_address));
                    else
                        s_HostSearchHistory.remove(prefix);
                }
            } catch (Exception e) { }
        }
    }


    /**
     * Any version, including 0, is stored, so a stored 0 reads back the same as having no entry.
     */
    public static void  saveServerVersionForHost(String _host, int _version)
    {
        synchronized (s_ServerVersionInfo)
        {
            try
            {
                if (!TextUtils.isEmpty(_host))
                {
                    String prefix = UrlUtils.getScheme(_host);
                    prefix = prefix.toUpperCase();

                    s_ServerVersionInfo.put(prefix, new Integer(_version));
                }
            } catch (Exception e) { }
        }
    }


    // Returns a cached address or resolves the host name through JSmb1.
    public static String    findHostAddress(final String _host, final String _protocol)
    {
        // A cloud protocol yields null, an empty host is returned as it is, and an IP address
        // returns itself. A name with character 46 after index 0 yields null without a lookup.
        // Other names use the cache or a JSmb1 scan. The scan runs while the lock is held, so
        // concurrent lookups wait for it.
        if (UrlUtils.isCloudPath(_protocol))
            return (null);

        synchronized (s_HostSearchHistory)
        {
            try
            {
                if (!TextUtils.isEmpty(_host))
                {
                    String hostname = UrlUtils.getScheme(_host);
                    if (LatencyKeyUtil.isIpAddress(hostname))
                    {
                        return (hostname);
                    } else
                    {
                        if (hostname.indexOf(46) > 0)
                        {
                            return(null);
                        } else
                        {
                            if (s_HostSearchHistory != null)
                            {
                                hostname = hostname.toUpperCase();
                                HostAddressEntry ent = s_HostSearchHistory.get(hostname);
                                if ((ent != null) && (ent.timestamp > 0))
                                {
                                    if (ent.address != null)
                                    {
                                        return(ent.address);
                                    } else
                                    {
                                        // For normalized HTTP or cloud protocols, a cached failure
                                        // is returned at once, with no time limit and no new scan.
                                        if (UrlUtils.isHttpOrCloudNormalized(_protocol))
                                            return(ent.address);

                                        // a failed lookup is cached for 10 seconds.
                                        final long  timeStamp = ent.timestamp;
                                        // A failure cached at uptime 50000 blocks scans until
                                        // 60000: a call at 55000 returns null (diff 5000), and a
                                        // call at 61000 scans again.
                                        if (SystemClock.uptimeMillis() - timeStamp < 10000)
                                        {
                                            return(ent.address);
                                        }
                                    }
                                }
                            }

                            // scan the host.
                            String foundAddress = null;
                            try
                            {
                                final long startTime = SystemClock.uptimeMillis();
                                foundAddress = JSmb1.findAddressForHost(hostname);
                                final long endTime = SystemClock.uptimeMillis();
                                final long diff = endTime - startTime;
                                Logger.log("SMB: findAddress: FOUND (" + diff + " msec): " + hostname + " -> " + foundAddress);
                                // Both outcomes are cached, so a failed scan is not repeated
                                // within the 10-second window; if the scan throws, nothing is
                                // cached and null is returned.
                                if (foundAddress != null)
                                {
                                    s_HostSearchHistory.put(hostname, new HostAddressEntry(foundAddress));
                                } else
                                {
                                    s_HostSearchHistory.put(hostname, new HostAddressEntry(null));
                                }
                            } catch (Exception e)
                            {
                            }

                            return (foundAddress);
                        }
                    }
                } else {
                    // An empty _host is returned unchanged, so a null host gives null and "" gives
                    // "".
                    return(_host);
                }
            }
            catch (Exception e)
            {
                return(null);
            }
        }
    }

};
