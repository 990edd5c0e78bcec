package unnamed;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Load results by key, the least recently used first out once the images take more than maxSize
 * bytes (0: no limit). With countEntries the limit counts entries instead of bytes. Callers
 * synchronize on the cache themselves.
 */
public class MemoryCache {
    public final boolean countEntries;
    public final int maxSize;
    public final LinkedHashMap<String, LoadResult> entries = new LinkedHashMap<>(64, 0.75f, true);
    public long size = 0;

    public MemoryCache(boolean countEntries, int maxSize) {
        this.countEntries = countEntries;
        this.maxSize = maxSize;
    }

    public LoadResult get(String key) {
        if (key == null) {
            return null;
        }
        return entries.get(key);
    }

    public void put(String key, LoadResult result) {
        if (key == null || result == null) {
            return;
        }
        remove(key);
        entries.put(key, result);
        size += sizeOf(result);
        trim();
    }

    public void remove(String key) {
        LoadResult old = entries.remove(key);
        if (old != null) {
            size -= sizeOf(old);
        }
    }

    /**
     * Drops the entry unless it only marks a search still running.
     */
    public void evict(String key) {
        LoadResult result = entries.get(key);
        if (result != null && !result.isPending()) {
            remove(key);
        }
    }

    public void clear() {
        entries.clear();
        size = 0;
    }

    /**
     * Removes the entries of a type (-1: every type) and gives how many went.
     */
    public int removeType(int type) {
        return removeMatching(type, null);
    }

    /**
     * Removes the entries of a type (-1: every type) whose key contains value (null: any key) and
     * gives how many went.
     */
    public int removeMatching(int type, String value) {
        int count = 0;
        Iterator<Map.Entry<String, LoadResult>> iterator = entries.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, LoadResult> entry = iterator.next();
            if (matches(entry, type, value)) {
                size -= sizeOf(entry.getValue());
                iterator.remove();
                count++;
            }
        }
        return count;
    }

    public int getCount(int type) {
        return getMatchCount(type, null);
    }

    public int getMatchCount(int type, String value) {
        int count = 0;
        for (Map.Entry<String, LoadResult> entry : entries.entrySet()) {
            if (matches(entry, type, value)) {
                count++;
            }
        }
        return count;
    }

    public final boolean matches(Map.Entry<String, LoadResult> entry, int type, String value) {
        if (type >= 0 && entry.getValue().getType() != type) {
            return false;
        }
        return value == null || entry.getKey().contains(value);
    }

    public final long sizeOf(LoadResult result) {
        if (countEntries) {
            return 1;
        }
        Bitmap bitmap = result.getBitmap();
        return (bitmap != null) ? bitmap.getByteCount() : 0;
    }

    public final void trim() {
        if (maxSize <= 0) {
            return;
        }
        Iterator<Map.Entry<String, LoadResult>> iterator = entries.entrySet().iterator();
        while (size > maxSize && iterator.hasNext()) {
            size -= sizeOf(iterator.next().getValue());
            iterator.remove();
        }
    }
}
