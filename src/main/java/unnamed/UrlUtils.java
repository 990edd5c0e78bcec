package unnamed;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.text.Collator;

public class UrlUtils {
    private static final String SMB_PROTOCOL = "smb://";
    private static final String URL_SEPARATOR = "://";

    public enum UrlType {
        URLTYPE_UNKNOWN,
        URLTYPE_HTTP,
        URLTYPE_MMS,
        URLTYPE_RTSP,
        URLTYPE_FTP,
        URLTYPE_HTTPS,
        URLTYPE_SMB,
        URLTYPE_DBX,
        URLTYPE_MS,
        URLTYPE_BOX,
        URLTYPE_GD,
        URLTYPE_PC;

        /**
         * Returns a fresh array of every constant in declaration order, so callers may modify it.
         */
        public static UrlType[] all() {
            return new UrlType[]{URLTYPE_UNKNOWN, URLTYPE_HTTP, URLTYPE_MMS, URLTYPE_RTSP, URLTYPE_FTP, URLTYPE_HTTPS, URLTYPE_SMB, URLTYPE_DBX, URLTYPE_MS, URLTYPE_BOX, URLTYPE_GD, URLTYPE_PC};
        }
    }

    public static String replaceIllegalChars(String name, String replacement) {
        // The class matches backslash, slash, colon, asterisk, question mark, double quote, angle
        // brackets and bar, so "a:b?.txt" with "_" gives "a_b_.txt". replacement follows
        // replaceAll rules, so a dollar sign or backslash in it is special.
        return name.replaceAll("[\\\\/:*?\"<>|]", replacement);
    }

    public static String getFileName(String url) {
        if (url == null) {
            return null;
        }
        int slashIdx = url.lastIndexOf("/");
        // Returns the text after the last slash: "dir/a.mp4" gives "a.mp4", "dir/" gives an empty
        // string, and a string without a slash is returned whole.
        return slashIdx >= 0 ? url.substring(slashIdx + 1) : url;
    }

    public static String getBaseName(String path, boolean includeExtension) {
        String name = getFileName(path);
        return !includeExtension ? stripExtension(name) : name;
    }

    public static String stripExtension(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf(".");
        // Requiring dot >= 1 keeps names that start with a dot, so ".hidden" stays as is, while
        // "a.b.c" gives "a.b".
        return dot >= 1 ? path.substring(0, dot) : path;
    }

    public static String getLastSegment(String path) {
        // One trailing slash is removed first, so "a/b/" gives "b".
        String cleaned = removeTrailingSlash(path);
        return getFileName(cleaned);
    }

    public static String getParentPath(String path) {
        if (path == null) {
            return null;
        }
        int slashIdx = path.lastIndexOf("/");
        // A slash at index 0 doesn't count as a separator: "/a" is returned unchanged, while
        // "a/b/c" gives "a/b".
        return slashIdx >= 1 ? path.substring(0, slashIdx) : path;
    }

    public static String getDirectoryPath(String path, boolean keepTrailingSlash) {
        try {
            if (TextUtils.isEmpty(path)) {
                return path;
            }
            String cleaned = removeTrailingSlash(path);
            int scheme = cleaned.indexOf(URL_SEPARATOR);
            int prefixEnd = scheme < 0 ? 0 : scheme + 3;
            int slashIdx = cleaned.lastIndexOf("/");
            if (slashIdx < prefixEnd) {
                return (prefixEnd <= 0 || cleaned.length() <= prefixEnd) ? "" : cleaned.substring(0, prefixEnd);
            }
            return keepTrailingSlash ? cleaned.substring(0, slashIdx + 1) : cleaned.substring(0, slashIdx);
        } catch (Exception e) {
            return "";
        }
    }

    public static String removeTrailingSlash(String path) {
        if (path == null) {
            return null;
        }
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    public static String getScheme(String url) {
        if (url == null) {
            return null;
        }
        int idx = url.indexOf(":");
        return idx > 0 ? url.substring(0, idx) : url;
    }

    public static String getSchemePrefix(String url) {
        try {
            int idx = url.indexOf(URL_SEPARATOR);
            if (idx > 0) {
                return url.substring(0, idx + 3);
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static int indexOfAtSign(String url) {
        try {
            int atIdx = url.indexOf('@');
            int slashIdx = url.indexOf('/');
            // Only an "@" before the first slash counts: "user@host/a" gives 4, and "host/a@b"
            // gives -1.
            return (atIdx >= 0 && (slashIdx < 0 || atIdx < slashIdx)) ? atIdx : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    public static String stripScheme(String url) {
        if (url == null) {
            return null;
        }
        int idx = url.indexOf(URL_SEPARATOR);
        return idx > 0 ? url.substring(idx + 3) : url;
    }

    public static String getWithoutScheme(String url) {
        return stripScheme(url);
    }

    public static String appendSlash(String url) {
        if (url == null) {
            return null;
        }
        return !url.endsWith("/") ? url + "/" : url;
    }

    public static String getAfterColon(String url) {
        int idx = url.indexOf(":");
        return idx > 0 ? url.substring(idx + 1) : "";
    }

    public static boolean isNotRemote(String url) {
        // True for null and for any string whose prefix isKnownUrl doesn't recognise; isLocalPath
        // applies the same test.
        return !isKnownUrl(url);
    }

    public static boolean isSupportedByFeature(String url, boolean enabled) {
        if (!isKnownUrl(url)) {
            return true;
        }
        if (!enabled) {
            return false;
        }
        UrlType type = parseUrlType(url);
        if (FeatureFlags.isSmbEnabled() && type == UrlType.URLTYPE_SMB) {
            return true;
        }
        if (FeatureFlags.isHttpEnabled() && (type == UrlType.URLTYPE_HTTP || type == UrlType.URLTYPE_HTTPS)) {
            return true;
        }
        if (FeatureFlags.isDropboxEnabled() && type == UrlType.URLTYPE_DBX) {
            return true;
        }
        if (FeatureFlags.isMsEnabled() && type == UrlType.URLTYPE_MS) {
            return true;
        }
        if (FeatureFlags.isBoxEnabled() && type == UrlType.URLTYPE_BOX) {
            return true;
        }
        if (FeatureFlags.isGdEnabled() && type == UrlType.URLTYPE_GD) {
            return true;
        }
        return FeatureFlags.isPcEnabled() && type == UrlType.URLTYPE_PC;
    }

    public static boolean isLocalPath(String url) {
        return !isKnownUrl(url);
    }

    public static int compareNames(String a, String b, Collator collator) {
        try {
            // If b contains a plus a slash, a ranks after b, so compareNames("x", "x/y") returns
            // 1, and the reverse case gives -1. The test uses contains, so the match may be
            // anywhere in the string.
            if (b.contains(appendSlash(a))) {
                return 1;
            }
            if (a.contains(appendSlash(b))) {
                return -1;
            }
            // Skips the shared prefix so the collator compares only the differing tails: "track10"
            // against "track2" compares "10" with "2".
            int prefixLen = 0;
            while (prefixLen < Math.min(a.length(), b.length()) && a.charAt(prefixLen) == b.charAt(prefixLen)) {
                prefixLen++;
            }
            String suffixA = a;
            String suffixB = b;
            if (prefixLen > 0) {
                suffixA = a.substring(prefixLen);
                suffixB = b.substring(prefixLen);
            }
            // Equal strings give 0 without calling the collator helper; any exception, such as one
            // from null input, also gives 0.
            return (suffixA.length() == 0 && suffixB.length() == 0) ? 0 : LatencyKeyUtil.compareWithCollator(suffixA, suffixB, collator);
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getExtension(String url) {
        return getFileExtension(url, false);
    }

    public static String getFileExtension(String url, boolean withDot) {
        if (url != null) {
            int dot = url.lastIndexOf(".");
            // The dot must be past index 0 and after the last slash, so ".hidden" and "dir.d/file"
            // give an empty string, while "a/b.mp4" gives "mp4" or ".mp4".
            if (dot >= 1 && dot > url.lastIndexOf("/")) {
                return withDot ? url.substring(dot) : url.substring(dot + 1);
            }
        }
        return "";
    }

    public static String joinPath(String base, String child) {
        try {
            if (TextUtils.isEmpty(base)) {
                return child;
            }
            String trimmed = child.startsWith("/") ? child.substring(1) : child;
            return base.endsWith("/") ? base + trimmed : base + "/" + trimmed;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDisplayPath(Context context, File file) {
        // A null file throws here, outside the try in abbreviatePath.
        return abbreviatePath(context, file.getAbsolutePath());
    }

    public static String abbreviatePath(Context context, String path) {
        try {
            String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            // Replaces every occurrence of the external storage root with "~", so the root plus
            // "/Music" becomes "~/Music"; any exception returns path unchanged.
            return path.replace(basePath, "~");
        } catch (Exception e) {
            return path;
        }
    }

    public static String sanitizeFileName(String name) {
        return replaceIllegalChars(name, "_");
    }

    public static UrlType getUrlType(String url) {
        if (url == null) {
            return UrlType.URLTYPE_UNKNOWN;
        }
        // Appends "://" when it is missing, so a bare scheme like "smb" classifies as SMB.
        return parseUrlType(url.contains(URL_SEPARATOR) ? url : url + URL_SEPARATOR);
    }

    public static UrlType parseUrlType(String url) {
        if (url == null) {
            return UrlType.URLTYPE_UNKNOWN;
        }
        if (url.startsWith("https://")) {
            return UrlType.URLTYPE_HTTPS;
        }
        if (url.startsWith("http://")) {
            return UrlType.URLTYPE_HTTP;
        }
        if (url.startsWith("smb://")) {
            return UrlType.URLTYPE_SMB;
        }
        if (url.startsWith("dbx://")) {
            return UrlType.URLTYPE_DBX;
        }
        if (url.startsWith("ms://")) {
            return UrlType.URLTYPE_MS;
        }
        if (url.startsWith("box://")) {
            return UrlType.URLTYPE_BOX;
        }
        if (url.startsWith("gd://")) {
            return UrlType.URLTYPE_GD;
        }
        return url.startsWith("pc://") ? UrlType.URLTYPE_PC : UrlType.URLTYPE_UNKNOWN;
    }

    public static boolean isSmbUrl(String url) {
        if (url == null) {
            return false;
        }
        if (url.startsWith(SMB_PROTOCOL)) {
            return true;
        }
        return false;
    }

    public static boolean isCloudUrl(String url) {
        UrlType type = parseUrlType(url);
        return type == UrlType.URLTYPE_DBX || type == UrlType.URLTYPE_MS || type == UrlType.URLTYPE_BOX || type == UrlType.URLTYPE_GD || type == UrlType.URLTYPE_PC;
    }

    /**
     * Unlike isCloudUrl, this also accepts a bare scheme such as "gd", via getUrlType.
     */
    public static boolean isCloudPath(String path) {
        UrlType type = getUrlType(path);
        return type == UrlType.URLTYPE_DBX || type == UrlType.URLTYPE_MS || type == UrlType.URLTYPE_BOX || type == UrlType.URLTYPE_GD || type == UrlType.URLTYPE_PC;
    }

    public static boolean isKnownUrl(String url) {
        if (url == null) {
            return false;
        }
        // Checks the same eight prefixes as parseUrlType, so for non-null input this is true
        // exactly when parseUrlType returns something other than UNKNOWN.
        return url.startsWith(SMB_PROTOCOL) || url.startsWith("http://") || url.startsWith("https://") || url.startsWith("dbx://") || url.startsWith("ms://") || url.startsWith("box://") || url.startsWith("gd://") || url.startsWith("pc://");
    }

    public static boolean isKnownUrlNoScheme(String url) {
        if (url == null) {
            return false;
        }
        return isKnownUrl(url.endsWith(URL_SEPARATOR) ? url : url + URL_SEPARATOR);
    }

    public static boolean isHttpOrCloudUrl(String url) {
        if (url == null) {
            return false;
        }
        // Uses the same prefixes as isKnownUrl except smb.
        return url.startsWith("http://") || url.startsWith("https://") || url.startsWith("dbx://") || url.startsWith("ms://") || url.startsWith("box://") || url.startsWith("gd://") || url.startsWith("pc://");
    }

    public static boolean isHttpOrCloudNormalized(String url) {
        if (url == null) {
            return false;
        }
        return isHttpOrCloudUrl(url.endsWith(URL_SEPARATOR) ? url : url + URL_SEPARATOR);
    }
}
