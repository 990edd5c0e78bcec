package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

/**
 * The tags of one file as read once: text, play time, artwork and lyrics. Entries are kept per path
 * for this process (load / store), so a file is not read again each time it is opened; the network
 * cache (JNetworkCacheContentProvider) keeps them across runs.
 */
public class NetworkCacheEntry {
    // The entries of the files read last, by path
    private static final LruCache<String, NetworkCacheEntry> stored = new LruCache<>(64);

    public String title;
    public String artist;
    public String album;
    public String year;
    // milliseconds
    public int duration;
    public Bitmap bitmap;
    // the lyrics tag as stored in the file
    public byte[] lyrics;

    public NetworkCacheEntry() {
    }

    /** The entry stored for the path, or null. */
    public static NetworkCacheEntry load(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return stored.get(path);
    }

    public void store(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        stored.put(path, this);
    }

    /** Called once the fields are filled: text without surrounding blanks, "" for a missing tag. */
    public void normalize() {
        title = title == null ? "" : title.trim();
        artist = artist == null ? "" : artist.trim();
        album = album == null ? "" : album.trim();
        year = year == null ? "" : year.trim();
    }

    /** Whether the entry tells anything about the file: some text, a play time or an artwork. */
    public boolean isValid() {
        return !TextUtils.isEmpty(title) || !TextUtils.isEmpty(artist) || !TextUtils.isEmpty(album)
                || duration > 0 || bitmap != null;
    }
}
