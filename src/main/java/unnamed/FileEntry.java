/*
 * One row of a file browser listing, built from an SMB1, SMB2 or WebDAV entry, from a path with a
 * kind, or from a remote account shown as a network root. The kind field drives the isVirtual (1),
 * isArchive (2) and isFolder (3) checks; plain files use 0 and account roots use 4. Title, artist,
 * album and duration start empty and are filled lazily by loadTags on the first tag getter, which
 * reads them through a JFilePlayer tag handle and caches the result.
 */
package unnamed;

import android.text.TextUtils;

import com.selneria.jetaudio.JFilePlayer;
import com.selneria.jetaudio.networkBrowser.JDavFile;
import com.selneria.jetaudio.networkBrowser.JNetworkUtils;
import com.selneria.jetaudio.networkBrowser.JSmb1File;
import com.selneria.jetaudio.networkBrowser.JSmb2File;

public class FileEntry {
    public String album;
    public String artist;
    /**
     * Upper-cased for files and empty for directories; for a network root it holds the account's
     * remote path instead, "/" when that path is empty.
     */
    public String extension = "";
    public String fileName = "";
    public int fileTime = -1;
    public String label = "";
    public int kind;
    /**
     * modifiedTime and size stay -1 for directories and for network entries whose setup failed
     * early; the path constructor sets both to 0 for files.
     */
    public long modifiedTime = -1L;
    public String path = "";
    public boolean selected = false;
    public long size = -1L;
    public int trackNumber;
    public String title;
    public int duration;
    public boolean networkRoot;
    public boolean isDirectoryFlag = false;
    /**
     * Set once loadTags finishes, even when no tags could be read, so a failed read is not
     * retried.
     */
    public boolean tagsLoaded;

    public FileEntry() {
        this.networkRoot = false;
        this.tagsLoaded = false;
        this.title = "";
        this.artist = "";
        this.album = "";
        this.duration = -1;
        this.trackNumber = 0;
    }

    public boolean isSupportedAudio() {
        if (this.path == null) {
            return false;
        }
        return UrlUtils.isSupportedByFeature(this.path, true);
    }

    /**
     * Only folder entries (kind 3) can be SMB, so a file on an SMB share returns false.
     */
    public boolean isSmb() {
        String path = this.path;
        if (path == null || !isFolder()) {
            return false;
        }
        return UrlUtils.parseUrlType(path) == UrlUtils.UrlType.URLTYPE_SMB;
    }

    public String getAlbum() {
        loadTags();
        String album = this.album;
        return album != null ? album : "";
    }

    public String getArtist() {
        loadTags();
        String artist = this.artist;
        // Both a missing artist and the placeholder "<unknown>" come back as an empty string.
        return (artist == null || artist.equals("<unknown>")) ? "" : this.artist;
    }

    public long getFileTime() {
        return this.modifiedTime;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getPath() {
        return this.path;
    }

    public String getRoot() {
        return this.label;
    }

    public long getSize() {
        return this.size;
    }

    public long getModifiedTime() {
        return this.modifiedTime;
    }

    public String getExtension() {
        return this.extension;
    }

    public int getTrackNumber() {
        return this.trackNumber;
    }

    public String getTitle() {
        loadTags();
        String title = this.title;
        return title != null ? title : "";
    }

    /**
     * Every non-directory is available; a directory is available only when it is a folder with a
     * track number of at least 0, which holds by default, so archives, virtual entries and network
     * roots are not available.
     */
    public boolean isAvailable() {
        return !isDirectory() || (isFolder() && getTrackNumber() >= 0);
    }

    public boolean isSelected() {
        return this.selected;
    }

    public boolean isDirectory() {
        return this.isDirectoryFlag;
    }

    public boolean isArchive() {
        return this.kind == 2;
    }

    public boolean isFolder() {
        return this.kind == 3;
    }

    public boolean isNetworkRoot() {
        return this.networkRoot;
    }

    public boolean isVirtual() {
        return this.kind == 1;
    }

    public void loadTags() {
        if (this.tagsLoaded) {
            return;
        }
        // -1 marks that no handle is open; getTag_Init results below 0 also mean nothing was
        // opened, so those skip both the reads and getTag_Done.
        int handle = -1;
        try {
            handle = JFilePlayer.getTag_Init(this.path);
            if (handle >= 0) {
                this.duration = JFilePlayer.getTag_Int(handle, "Duration");
                this.title = JFilePlayer.getTag_String(handle, "Title", "8859_1");
                this.artist = JFilePlayer.getTag_String(handle, "Artist", "8859_1");
                this.album = JFilePlayer.getTag_String(handle, "Album", "8859_1");
            }
        } catch (Exception unused) {
            // unreadable tags keep the defaults; the handle is released below
        } catch (Throwable th) {
            // Throwables that are not Exceptions still release the handle before being rethrown,
            // and tagsLoaded stays false in that case.
            if (handle >= 0) {
                JFilePlayer.getTag_Done(handle);
            }
            throw th;
        }
        if (handle >= 0) {
            JFilePlayer.getTag_Done(handle);
        }
        // An empty or missing Title tag is replaced by the file name with its extension stripped.
        if (TextUtils.isEmpty(this.title)) {
            this.title = UrlUtils.stripExtension(this.fileName);
        }
        this.tagsLoaded = true;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The SMB1, SMB2 and WebDAV constructors share one pattern: directories become folders (kind
     * 3) with no extension, size or time, while files get kind 0, their time and length, an
     * upper-cased extension, and a title from the file name that loadTags may replace later.
     */
    public FileEntry(JSmb1File jSmb1File) {
        this.tagsLoaded = false;
        this.title = "";
        this.artist = "";
        this.album = "";
        this.duration = -1;
        this.trackNumber = 0;
        this.networkRoot = false;
        try {
            this.isDirectoryFlag = jSmb1File.isDirectory;
            this.fileName = UrlUtils.removeTrailingSlash(jSmb1File.fileName);
            this.path = jSmb1File.path;
            if (this.isDirectoryFlag) {
                this.kind = 3;
                this.extension = "";
                return;
            }
            this.kind = 0;
            this.modifiedTime = jSmb1File.fileTime;
            this.size = jSmb1File.length();
            this.extension = UrlUtils.getExtension(this.fileName).toUpperCase();
            this.title = UrlUtils.stripExtension(this.fileName);
        } catch (Exception e) {
            // A failure part way leaves the entry with whatever fields were set before it, and the
            // object is still built.
            e.printStackTrace();
        }
    }

    public FileEntry(JSmb2File jSmb2File) {
        this.tagsLoaded = false;
        this.title = "";
        this.artist = "";
        this.album = "";
        this.duration = -1;
        this.trackNumber = 0;
        this.networkRoot = false;
        try {
            this.isDirectoryFlag = jSmb2File.isDirectory;
            this.fileName = UrlUtils.removeTrailingSlash(jSmb2File.fileName);
            this.path = jSmb2File.path;
            if (this.isDirectoryFlag) {
                this.kind = 3;
                this.extension = "";
                return;
            }
            this.kind = 0;
            this.modifiedTime = jSmb2File.fileTime;
            this.size = jSmb2File.length();
            this.extension = UrlUtils.getExtension(this.fileName).toUpperCase();
            this.title = UrlUtils.stripExtension(this.fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FileEntry(JDavFile jDavFile) {
        this.tagsLoaded = false;
        this.title = "";
        this.artist = "";
        this.album = "";
        this.duration = -1;
        this.trackNumber = 0;
        this.networkRoot = false;
        try {
            this.isDirectoryFlag = jDavFile.isDirectory;
            this.fileName = UrlUtils.removeTrailingSlash(jDavFile.fileName);
            this.path = jDavFile.path;
            if (this.isDirectoryFlag) {
                this.kind = 3;
                this.extension = "";
                return;
            }
            this.kind = 0;
            this.modifiedTime = jDavFile.fileTime;
            this.size = jDavFile.length();
            this.extension = UrlUtils.getExtension(this.fileName).toUpperCase();
            this.title = UrlUtils.stripExtension(this.fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FileEntry(String path, int kind, String fileName) {
        this.tagsLoaded = false;
        this.title = "";
        this.artist = "";
        this.album = "";
        this.duration = -1;
        this.trackNumber = 0;
        this.networkRoot = false;
        // Any nonzero kind makes a directory and is stored as given, so kind 1 or 2 gives a
        // virtual entry or an archive, while kind 0 is a file.
        this.isDirectoryFlag = kind != 0;
        try {
            this.fileName = fileName;
            this.path = path;
            if (this.isDirectoryFlag) {
                this.kind = kind;
                this.extension = "";
                return;
            }
            // Unlike the network constructors, this one does not take the title from the name; it
            // stays empty until loadTags fills it.
            this.kind = 0;
            this.modifiedTime = 0L;
            this.size = 0L;
            this.extension = UrlUtils.getExtension(fileName).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FileEntry(RemoteAccount remoteAccount) {
        this.tagsLoaded = false;
        this.title = "";
        this.artist = "";
        this.album = "";
        this.duration = -1;
        this.trackNumber = 0;
        // When the build succeeds, an account root is a directory with kind 4 whose path comes
        // from JNetworkUtils.buildPath.
        this.networkRoot = true;
        try {
            String buildPath = JNetworkUtils.buildPath(remoteAccount, true, false);
            this.extension = remoteAccount.getRemotePath();
            if (TextUtils.isEmpty(this.extension)) {
                this.extension = "/";
            }
            this.isDirectoryFlag = true;
            this.fileName = remoteAccount.getDisplayName();
            this.path = buildPath;
            this.kind = 4;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
