package com.selneria.jetaudio.media_library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import com.selneria.jetaudio.MediaUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.NetworkCacheEntry;
import unnamed.TrackInfo;

/**
 * The cache of tags read from network files, reached as the track reader and the artwork loader reach it
 * (TrackInfo.storeCachedInfo / loadCachedInfo, JNetworkCacheContentProvider.trimCache / clearCache).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkCacheProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void cacheOn() {
        setCache(true, "100");
    }

    /** Job: a file's tags are added, found again under another form of its URL, and removed by "clear cache". */
    @Test
    public void cachedTagsAreAddedReadAndRemoved() {
        NetworkCacheEntry entry = entry("Song");
        entry.artist = " Artist ";
        entry.bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        entry.lyrics = new byte[] {'l', 'a'};
        TrackInfo.storeCachedInfo(context, "smb://user:pw@nas/music/a.mp3", entry);

        NetworkCacheEntry found = TrackInfo.loadCachedInfo(context, "smb://nas/music/a.mp3");
        assertNotNull("the key is host and remote path, whatever the credentials", found);
        assertEquals("Song", found.title);
        assertEquals("Artist", found.artist);
        assertEquals(180000, found.duration);
        assertNotNull(found.bitmap);
        assertArrayEquals(new byte[] {'l', 'a'}, found.lyrics);
        assertNull(TrackInfo.loadCachedInfo(context, "smb://nas/music/other.mp3"));

        JNetworkCacheContentProvider.clearCache(context);
        assertNull(TrackInfo.loadCachedInfo(context, "smb://nas/music/a.mp3"));
    }

    /** Trimming keeps the newest entries up to the set count; reading an entry makes it new again. */
    @Test
    public void trimKeepsTheEntriesUsedLast() {
        setCache(true, "2");
        TrackInfo.storeCachedInfo(context, "http://host/a.mp3", entry("A"));
        TrackInfo.storeCachedInfo(context, "http://host/b.mp3", entry("B"));
        TrackInfo.storeCachedInfo(context, "http://host/c.mp3", entry("C"));
        ContentValues old = new ContentValues();
        old.put("added_time", System.currentTimeMillis() / 1000 - 100);
        context.getContentResolver().update(JNetworkCacheContentProvider.contentUri, old, "path IN (?, ?)",
                new String[] {"host/a.mp3", "host/b.mp3"});
        assertNotNull(TrackInfo.loadCachedInfo(context, "http://host/a.mp3"));

        JNetworkCacheContentProvider.trimCache(context);
        assertNull("the entry unused longest is removed", TrackInfo.loadCachedInfo(context, "http://host/b.mp3"));
        assertNotNull(TrackInfo.loadCachedInfo(context, "http://host/a.mp3"));
        assertNotNull(TrackInfo.loadCachedInfo(context, "http://host/c.mp3"));
    }

    /** With the cache turned off in the settings nothing is stored or found; local files are never cached. */
    @Test
    public void cacheOffStoresNothing() {
        TrackInfo.storeCachedInfo(context, "/sdcard/Music/local.mp3", entry("Local"));
        setCache(false, "100");
        TrackInfo.storeCachedInfo(context, "http://host/off.mp3", entry("Off"));
        setCache(true, "100");
        assertNull(TrackInfo.loadCachedInfo(context, "http://host/off.mp3"));
        assertNull(JNetworkCacheContentProvider.queryByPath(context, "/sdcard/Music/local.mp3"));
    }

    private NetworkCacheEntry entry(String title) {
        NetworkCacheEntry entry = new NetworkCacheEntry();
        entry.title = title;
        entry.duration = 180000;
        return entry;
    }

    /** As the settings screen changes the cache preferences and applies them. */
    private void setCache(boolean on, String count) {
        MediaUtils.getPreferences(context).edit().putBoolean("use_network_cache", on)
                .putString("network_cache_count", count).commit();
        JNetworkCacheContentProvider.applyCacheSettings(context);
    }
}
