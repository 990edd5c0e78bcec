/*
 * Holds one remote storage account: a scheme prefix, an optional domain, user and password, and a
 * full path split into host and remote path. The parsing constructor breaks a server string into
 * these fields, and toCredentialString rebuilds the credential part. Setters turn null into an
 * empty string. setFullPath also recomputes host and remotePath, so fullPath has to change through
 * it to keep those two in step.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class RemoteAccount implements Serializable {

    public String fullPath = "";
    public String domain = "";
    public String name = "";
    public String user = "";
    public String password = "";
    public String url = "";
    public String host = "";
    public String remotePath = "";
    public String options = "";

    public RemoteAccount() {
    }

    /**
     * Copies by passing each field through its setter, so host and remotePath are rebuilt from the
     * copied fullPath rather than copied directly.
     */
    public RemoteAccount(final RemoteAccount other) {
        setFullPath(other.fullPath);
        setDomain(other.domain);
        setName(other.name);
        setUser(other.user);
        setPassword(other.password);
        setUrl(other.url);
        setOptions(other.getOptions());
    }

    public RemoteAccount(final String msserver, boolean stripSlash) {
        // Any exception during parsing is swallowed, leaving whatever fields were assigned before
        // it.
        try {
            if (!TextUtils.isEmpty(msserver)) {
                String sub;
                setUrl(UrlUtils.getSchemePrefix(msserver));
                String no_protocol = UrlUtils.stripScheme(msserver);
                setFullPath(no_protocol);
                // Example: for no_protocol "dom;bob:pw@host/share/", the text before loc is
                // "dom;bob:pw". Splitting once on ':' gives password "pw", and splitting "dom;bob"
                // once on ';' gives domain "dom" and user "bob". fullPath then becomes
                // "host/share/". Because the colon split comes first and is limited to two parts,
                // a password may contain colons or semicolons.
                int loc = UrlUtils.indexOfAtSign(no_protocol);
                if (loc >= 0) {
                    sub = no_protocol.substring(0, loc);
                    setUser(sub);
                    if (!TextUtils.isEmpty(user)) {
                        String[] upw = user.split(":", 2);
                        if (upw.length == 2) {
                            user = upw[0];
                            password = upw[1];
                        }
                    }
                    if (!TextUtils.isEmpty(user)) {
                        sub = user;
                        String[] dom_user = sub.split(";", 2);
                        if (dom_user.length == 2) {
                            user = dom_user[1];
                            domain = dom_user[0];
                        }
                    }
                    setFullPath(no_protocol.substring(loc + 1));
                }
                // Runs only when stripSlash is true and fullPath is non-empty.
                if (!TextUtils.isEmpty(fullPath) && stripSlash) {
                    setFullPath(UrlUtils.removeTrailingSlash(fullPath));
                }
            } else {
                // An empty or null server string clears every field except options, which keeps
                // its initial empty value.
                setFullPath("");
                setDomain("");
                setName("");
                setUser("");
                setPassword("");
                setUrl("");
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the input unchanged if decoding throws, for instance on a malformed percent escape;
     * urlEncode falls back the same way.
     */
    public static String urlDecode(String full) {
        try {
            full = URLDecoder.decode(full, "UTF-8");
        } catch (Exception ignored) {
        }
        return full;
    }

    public static String urlEncode(String full) {
        try {
            full = URLEncoder.encode(full, "UTF-8");
        } catch (Exception ignored) {
        }
        return full;
    }

    public static String getProviderNameForUrl(final String url) {
        // Maps each known cloud URL type to a fixed display label, and any other type to a generic
        // label.
        final UrlUtils.UrlType type = UrlUtils.getUrlType(url);
        final String ret;
        if(type == UrlUtils.UrlType.URLTYPE_DBX) {
            ret = "Dropbox";
        } else if(type == UrlUtils.UrlType.URLTYPE_MS) {
            ret = "OneDrive";
        } else if(type == UrlUtils.UrlType.URLTYPE_BOX) {
            ret = "Box";
        }  else if(type == UrlUtils.UrlType.URLTYPE_GD) {
            ret = "Google Drive";
        }  else if(type == UrlUtils.UrlType.URLTYPE_PC) {
            ret = "pCloud";
        } else {
            ret = "Cloud";
        }
        return ret;
    }

    /**
     * Splits a path into its first segment and the rest. "/share/dir" gives ["share", "/dir"],
     * "share" gives ["share", ""], and null or empty gives ["", ""]. The rest keeps its leading
     * slash.
     */
    public static String[] splitPath(final String path) {
        final String [] ret = new String[]{"", ""};
        if(TextUtils.isEmpty(path)) return ret;
        final String myPath;
        if(path.charAt(0) == '/') {
            myPath = path.substring(1);
        } else {
            myPath = path;
        }
        final int firstSlash = myPath.indexOf("/");
        // A slash at index 0 does not count as a separator, so "//x" gives ["/x", ""].
        if(firstSlash > 0) {
            ret[0] = myPath.substring(0, firstSlash);
            ret[1] = myPath.substring(firstSlash);
        } else {
            ret[0] = myPath;
        }
        return ret;
    }


    /**
     * Percent-decodes domain, user and password in place; encodeFields does the reverse, and
     * applying either twice transforms the text again.
     */
    public void decodeFields(final boolean msserver) {
        domain = urlDecode(domain);
        user = urlDecode(user);
        password = urlDecode(password);
    }

    public void encodeFields(final boolean msserver) {
        domain = urlEncode(domain);
        user = urlEncode(user);
        password = urlEncode(password);
    }

    public String getProviderName() {
        return getProviderNameForUrl(url);
    }

    public String getSubPath() {
        String[] splits = RemoteAccount.splitPath(remotePath);
        return splits[1];
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getUser() {
        return user;
    }

    public String getDomain() {
        return domain;
    }

    public String getFullPath() {
        return fullPath;
    }

    /**
     * Falls back to the host, without a trailing slash, when no name is set.
     */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(name)) {
            return name;
        } else {
            return UrlUtils.removeTrailingSlash(host);
        }
    }

    public String getRemotePath() {
        return remotePath;
    }

    public String getOptions() {
        return options;
    }

    public String getUrl() {
        return url;
    }

    public String getHost() {
        return host;
    }

    public String getRootFolder() {
        String[] splits = RemoteAccount.splitPath(remotePath);
        return splits[0];
    }

    /**
     * Rebuilds "domain;user:password" and leaves out the empty parts, giving for example
     * "dom;bob:pw" or just "bob". With no user the result is empty, even when a domain or password
     * is set.
     */
    public String toCredentialString() {
        String cred_user;
        if (!TextUtils.isEmpty(getUser())) {
            cred_user = "";
            if (!TextUtils.isEmpty(getDomain())) {
                cred_user += getDomain() + ";";
            }
            cred_user += getUser();
            if (!TextUtils.isEmpty(getPassword())) {
                cred_user += ":" + getPassword();
            }
        } else {
            cred_user = "";
        }

        return cred_user;
    }

    public boolean isSecureScheme() {
        return UrlUtils.isCloudPath(getUrl());
    }

    public void setDomain(final String domain) {
        if (domain != null) {
            this.domain = domain;
        } else {
            this.domain = "";
        }
    }

    public void setFullPath(final String fullPath) {
        if (fullPath != null) {
            this.fullPath = fullPath;
        } else {
            this.fullPath = "";
        }
        // The first slash separates host from path: "host/a/b" gives host "host" and remotePath
        // "/a/b". With no slash, or a slash only at index 0, the whole string becomes the host and
        // remotePath is empty.
        int loc = this.fullPath.indexOf("/");
        if (loc > 0) {
            this.host = this.fullPath.substring(0,loc);
            this.remotePath = this.fullPath.substring(loc);
        } else {
            this.host = this.fullPath;
            this.remotePath = "";
        }
    }

    public void setName(final String name) {
        if (name != null) {
            this.name = name;
        } else {
            this.name = "";
        }
    }

    public void setPassword(final String password) {
        if (password != null) {
            this.password = password;
        } else {
            this.password = "";
        }
    }

    public void setOptions(final String options) {
        if (options != null) {
            this.options = options;
        } else {
            this.options = "";
        }
    }

    public void setUrl(final String url) {
        if (url != null) {
            this.url = url;
        } else {
            this.url = "";
        }
    }

    public void setUser(final String user) {
        if (user != null) {
            this.user = user;
        } else {
            this.user = "";
        }
    }
}
