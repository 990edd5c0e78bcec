/*
 * Checks rules below the screens that need no activity: sort-order strings for songs and albums,
 * selection groups built with SearchParams, and .m3u import. Queries run against a fake media
 * store through TrackBrowserActivity.queryTracks and MediaUtils.query. column() reduces each
 * cursor to one column's strings in row order, so the expectations are plain lists.
 */
package com.selneria.jetaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import com.selneria.jetaudio.testing.FakeMediaStore;
import com.selneria.jetaudio.testing.Loopers;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.MediaFile2;
import unnamed.PlaylistUtils;
import unnamed.SearchParams;

@RunWith(RobolectricTestRunner.class)
public class BrowserRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads every row from the cursor's current position and then closes it, so a cursor passed in
     * can be used only once.
     */
    private static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        }
        cursor.close();
        return values;
    }

    private List<String> titles(String sortOrder) {
        // The two -1L ids leave the query unrestricted, so all library tracks come back in the
        // order sortOrder gives.
        return column(TrackBrowserActivity.queryTracks(context, TrackBrowserActivity.TRACK_COLUMNS, -1L, -1L, sortOrder,
                false), MediaStore.Audio.Media.TITLE);
    }

    /** The songs' sort modes (0 title, 1 artist, 2 album, 5 duration, 7 date added) and the albums' (1 artist, 3 year). */
    @Test
    public void sortOrdersOrderTheLibrary() {
        FakeMediaStore media = FakeMediaStore.install();
        // The last argument drives mode 7: gamma 100, alpha 200, beta 300.
        media.addTrack("/m/b.mp3", "beta", "Ann", "Y", null, 300000, 1, 2001, null, null, 300);
        media.addTrack("/m/a.mp3", "alpha", "Bob", "X", null, 100000, 1, 1999, null, null, 200);
        media.addTrack("/m/g.mp3", "gamma", "Ann", "X", null, 200000, 2, 1999, null, null, 100);

        // Direction 0 sorts ascending and 1 descending, as the two title orders show.
        assertEquals(Arrays.asList("alpha", "beta", "gamma"), titles(TrackBrowserActivity.buildSortOrder(0, 0)));
        assertEquals(Arrays.asList("gamma", "beta", "alpha"), titles(TrackBrowserActivity.buildSortOrder(0, 1)));
        // descending by artist, then title ascending
        assertEquals(Arrays.asList("alpha", "beta", "gamma"), titles(TrackBrowserActivity.buildSortOrder(1, 1)));
        // Ascending artist puts Ann's beta and gamma before Bob's alpha, with title breaking the
        // tie.
        assertEquals(Arrays.asList("beta", "gamma", "alpha"), titles(TrackBrowserActivity.buildSortOrder(1, 0)));
        // by album, then track number
        assertEquals(Arrays.asList("alpha", "gamma", "beta"), titles(TrackBrowserActivity.buildSortOrder(2, 0)));
        // Duration descending gives beta 300000, gamma 200000, alpha 100000.
        assertEquals(Arrays.asList("beta", "gamma", "alpha"), titles(TrackBrowserActivity.buildSortOrder(5, 1)));
        // Mode 7 ascending gives gamma 100, alpha 200, beta 300.
        assertEquals(Arrays.asList("gamma", "alpha", "beta"), titles(TrackBrowserActivity.buildSortOrder(7, 0)));

        String[] albumColumns = {MediaStore.Audio.Albums.ALBUM};
        // Year descending under mode 3 puts album Y, year 2001, before X, year 1999.
        assertEquals(Arrays.asList("Y", "X"), column(MediaUtils.query(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                albumColumns, null, null, AlbumBrowserActivity.buildSortOrder(3, 1)), MediaStore.Audio.Albums.ALBUM));
        // Mode 4 with the same direction flag gives X before Y.
        assertEquals(Arrays.asList("X", "Y"), column(MediaUtils.query(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                albumColumns, null, null, AlbumBrowserActivity.buildSortOrder(4, 1)), MediaStore.Audio.Albums.ALBUM));
        assertNull("an unknown album mode", AlbumBrowserActivity.buildSortOrder(5, 0));
    }

    /** A filter group opened by appendAnd("(") stays one group; a merged selection keeps its OR inside parentheses. */
    @Test
    public void selectionsKeepTheirGroups() {
        FakeMediaStore media = FakeMediaStore.install();
        media.addTrack("/m/1.mp3", "one", "Ann", "Blue Sky", null, 1000, 1);
        media.addTrack("/m/2.mp3", "two", "Bob", "Sky High", null, 1000, 1);
        long ann = media.addTrack("/m/3.mp3", "three", "Ann", "Red Sea", null, 1000, 1);

        // every word in the album or the artist name
        SearchParams where = new SearchParams();
        AlbumBrowserActivity.appendFilter(0, "ann sky", where);
        where.appendAnd(MediaStore.Audio.Albums.ALBUM + " != ''");
        // Only Blue Sky has both words, with sky in its album and ann in its artist; Sky High is
        // Bob's and Red Sea lacks sky.
        assertEquals(Arrays.asList("Blue Sky"), column(MediaUtils.query(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Albums.ALBUM}, where.getSelection(), where.getSelectionArgs(), null),
                MediaStore.Audio.Albums.ALBUM));

        // Ann's songs named three or two: Bob's "two" stays out
        SearchParams extra = new SearchParams();
        // The OR is appended raw after an appendAnd, so the two title tests must stay one group
        // when combined with the artist condition, or Bob's two would match.
        extra.appendAnd(MediaStore.Audio.Media.TITLE + " = ?");
        extra.append(" OR " + MediaStore.Audio.Media.TITLE + " = ?");
        // Arguments bind to placeholders in order: three, then two.
        extra.addArg("three");
        extra.addArg("two");
        // Ann's artist id is read from her track three and passed as the artist filter, with no
        // album, no sort order and the extra selection.
        Cursor songs = TrackBrowserActivity.queryTracks(context, TrackBrowserActivity.TRACK_COLUMNS,
                Long.parseLong(column(MediaUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[] {MediaStore.Audio.Media.ARTIST_ID}, "_id = " + ann, null, null),
                        MediaStore.Audio.Media.ARTIST_ID).get(0)), -1L, null, false, null, extra);
        assertEquals(Arrays.asList("three"), column(songs, MediaStore.Audio.Media.TITLE));
    }

    /** .m3u import: library files by id, other files by path, relative entries beside the list, missing files left out. */
    @Test
    public void m3uImportResolvesRelativeAndSkipsMissingPaths() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        // Real files are made under the app's files directory because import drops entries whose
        // files are missing.
        File dir = new File(context.getFilesDir(), "lists");
        new File(dir, "sub").mkdirs();
        File inLibrary = new File(dir, "sub/a.mp3");
        File notInLibrary = new File(dir, "b.mp3");
        inLibrary.createNewFile();
        notInLibrary.createNewFile();
        // Only a.mp3 is added to the library, so it should come back by id while b.mp3 comes back
        // by path.
        long id = media.addTrack(inLibrary.getPath(), "a", "Ann", "X", null, 1000, 1);
        File m3u = new File(dir, "mix.m3u");
        // Lines, in order: header and info lines, a path relative to the list's folder, a blank
        // line, an absolute path outside the library, relative and absolute paths to absent files,
        // then a named stream entry.
        Files.write(m3u.toPath(), Arrays.asList("#EXTM3U", "#EXTINF:1,a", "sub/a.mp3", "", notInLibrary.getPath(),
                "missing.mp3", "/nowhere/c.mp3", "#EXTNAME:Radio", "http://127.0.0.1:8000/stream"));

        List<MediaFile2> items = new ArrayList<>();
        PlaylistUtils.importPlaylist(context, m3u, items::addAll);
        // the result is posted to the main looper just after the worker thread ends
        Loopers.idleUntil("import", () -> !items.isEmpty());

        // Kept are a.mp3 by library id, b.mp3 by path, and the stream titled from #EXTNAME; the
        // blank line and both absent files are dropped.
        assertEquals(3, items.size());
        assertEquals(id, items.get(0).getId());
        assertEquals(notInLibrary.getPath(), items.get(1).getPath());
        assertEquals("http://127.0.0.1:8000/stream", items.get(2).getPath());
        assertEquals("Radio", items.get(2).getTitle());
    }
}
