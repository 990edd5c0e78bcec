package com.selneria.jetaudio.media_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import com.selneria.jetaudio.MediaUtils;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.MediaFile2;

/**
 * The app's own library database (favorites, play counts and times), reached through the ContentResolver as the
 * player, the service and the playlist screen reach it.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaContentProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Job: a track's favorite mark and play count are inserted, read, updated and deleted by its media id. */
    @Test
    public void favoriteAndPlayCountOfATrack() {
        MediaFile2 track = new MediaFile2(7, "/sdcard/Music/a.mp3", "A");
        assertEquals("first toggle inserts the row rated 5", 5, JMediaContentProvider.setRating(context, track));
        assertTrue(JMediaContentProvider.isFavorite(context, track));
        ArrayList<MediaFile2> favorites = MediaUtils.getPlaylistTracks(context, -12, true);
        assertEquals(1, favorites.size());
        assertEquals(7, favorites.get(0).getId());

        JMediaContentProvider.recordPlay(context, track);
        JMediaContentProvider.recordPlay(context, track);
        assertEquals(2, JMediaContentProvider.getIntByMediaId(context, 7, "play_count"));

        assertEquals("second toggle updates it to 0", 0, JMediaContentProvider.setRating(context, track));
        assertFalse(JMediaContentProvider.isFavorite(context, track));
        assertTrue(MediaUtils.getPlaylistTracks(context, -12, true).isEmpty());

        // the playlist screen's "clear most played"
        JMediaContentProvider.resetPlayCount(context);
        assertEquals(0, JMediaContentProvider.getIntByMediaId(context, 7, "play_count"));

        // the song list prunes tracks that are gone, as SongCursorLoader does
        int deleted = context.getContentResolver().delete(JMediaContentProvider.CONTENT_URI, "media_id IN (7,NULL)", null);
        assertEquals(1, deleted);
        assertEquals("no row reads as -1", -1, JMediaContentProvider.getIntByMediaId(context, 7, "play_count"));
    }

    /** A file with no media id is kept by its path (media_id -1) and does not answer for a track with an id. */
    @Test
    public void fileWithoutIdIsKeptByPath() {
        MediaFile2 file = new MediaFile2("smb://nas/music/b.mp3", "B", 90500);
        assertEquals(5, JMediaContentProvider.setRating(context, file));
        assertTrue(JMediaContentProvider.isFavorite(context, new MediaFile2("smb://nas/music/b.mp3", "other title")));
        assertEquals(-1, JMediaContentProvider.getIntByMediaId(context, 8, "rating"));
        assertEquals("date_modified is stored in seconds", 90,
                JMediaContentProvider.getLongByPath(context, "smb://nas/music/b.mp3", "date_modified"));
        assertEquals(-1, JMediaContentProvider.setRating(context, new MediaFile2("", "no path")));
    }

    /** Item URIs address rows by media_id; an unknown URI reads nothing and changes nothing. */
    @Test
    public void itemUrisAndUnknownUris() {
        JMediaContentProvider.recordPlay(context, new MediaFile2(3, "/sdcard/c.mp3", "C"));
        JMediaContentProvider.recordPlay(context, new MediaFile2(4, "/sdcard/d.mp3", "D"));
        Uri item = Uri.withAppendedPath(JMediaContentProvider.CONTENT_URI, "4");
        ContentValues values = new ContentValues();
        values.put("rating", 5);
        assertEquals(1, context.getContentResolver().update(item, values, null, null));
        assertEquals("the other row is untouched", 0, JMediaContentProvider.getIntByMediaId(context, 3, "rating"));
        assertEquals(5, JMediaContentProvider.getIntByMediaId(context, 4, "rating"));

        Uri unknown = Uri.parse("content://" + JMediaContentProvider.AUTHORITY + "/other");
        assertNull(context.getContentResolver().query(unknown, null, null, null, null));
        assertEquals(0, context.getContentResolver().update(unknown, values, null, null));
        assertEquals(0, context.getContentResolver().delete(unknown, null, null));
        assertEquals(5, JMediaContentProvider.getIntByMediaId(context, 4, "rating"));
    }
}
