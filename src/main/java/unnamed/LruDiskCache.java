package unnamed;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Files kept in one folder, one file per key, limited to maxSize bytes in total. A file's last
 * modified time is its last use: get touches it, and put removes the least recently used files to
 * make room.
 */
public class LruDiskCache {
    public final File root;
    public final long maxSize;

    public LruDiskCache(File root, long maxSize) {
        this.root = root;
        this.maxSize = maxSize;
    }

    /**
     * The file for key, whether or not it has been cached yet. An existing file is marked as just
     * used.
     */
    public File get(String key) {
        File file = new File(root, key);
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
        }
        return file;
    }

    /**
     * Makes room for bytes more bytes under key: the least recently used other files are deleted
     * until the total fits in maxSize.
     */
    public void put(String key, long bytes) {
        File[] files = root.listFiles();
        if (files == null) {
            return;
        }
        long total = bytes;
        for (File f : files) {
            if (!f.getName().equals(key)) {
                total += f.length();
            }
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            if (total <= maxSize) {
                break;
            }
            if (f.getName().equals(key)) {
                continue;
            }
            long length = f.length();
            if (f.delete()) {
                total -= length;
            }
        }
        get(key);
    }

    public void clear() {
        File[] files = root.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            f.delete();
        }
    }
}
