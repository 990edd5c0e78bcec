package unnamed;

/**
 * One remote file queued for JDownloadService. The local target is destPath joined with the part of
 * the file's path that follows curPath, so curPath must occur in the alternate path (the listing
 * label) or, when there is none, in the source path.
 */
public class DownloadItem {
    public String sourcePath;
    public String alternatePath;
    public String fileName;
    public long size;
    public long lastModified;
    public String curPath = "";
    public String destPath = "";

    /**
     * curPath and destPath stay empty until the caller sets them.
     */
    public DownloadItem(FileEntry entry) {
        sourcePath = entry.getPath();
        alternatePath = entry.label;
        fileName = entry.getFileName();
        size = entry.getSize();
        lastModified = entry.getModifiedTime();
    }

    public DownloadItem(FileEntry entry, String curPath, String destPath) {
        this(entry);
        this.curPath = curPath;
        this.destPath = destPath;
    }

    public long getSize() {
        return size;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public String getAlternatePath() {
        return alternatePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTargetDir() {
        return destPath;
    }

    public String getPathMap() {
        return curPath;
    }

    /**
     * In seconds; 0 or less when the server gave no time.
     */
    public long getLastModified() {
        return lastModified;
    }
}
