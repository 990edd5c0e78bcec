package unnamed;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Downloaded artwork as files in one folder, one file per artist (the tag and the artist id) or
 * per album (the tag and the album id). An empty file records a search that found nothing. Nothing
 * is written while the storage has less than minFreeSpace bytes free.
 */
public class DiskCache {
    public final File dir;
    public final long minFreeSpace;

    public DiskCache(File dir, long minFreeSpace) {
        this.dir = dir;
        this.minFreeSpace = minFreeSpace;
    }

    public File getFile(String tag, long albumId, long artistId) {
        String key = (tag != null ? tag : "") + "_" + albumId + "_" + artistId;
        return new File(dir, Integer.toHexString(key.hashCode()) + "_" + key.length());
    }

    /**
     * The image scaled toward width x height, or null when there is none.
     */
    public Bitmap getBitmap(String tag, long albumId, long artistId, int width, int height) {
        File file = getFile(tag, albumId, artistId);
        if (!file.isFile() || file.length() == 0) {
            return null;
        }
        return BitmapUtils.decodeFile(file.getPath(), width, height, 1);
    }

    /**
     * Stores the image bytes; null or no bytes record that nothing was found.
     */
    public void save(String tag, long albumId, long artistId, byte[] data) {
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (dir.getUsableSpace() < minFreeSpace) {
                return;
            }
            FileOutputStream out = new FileOutputStream(getFile(tag, albumId, artistId));
            try {
                if (data != null) {
                    out.write(data);
                }
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    public boolean isNotFound(String tag, long albumId, long artistId) {
        File file = getFile(tag, albumId, artistId);
        return file.isFile() && file.length() == 0;
    }

    public void clear() {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
