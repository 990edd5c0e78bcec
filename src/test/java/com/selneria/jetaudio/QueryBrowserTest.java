/*
 * Tests the search screen reached from an album's context menu, over a fake media store filled
 * with a few tracks. The helper grants media permission, hosts the playback service and opens tab
 * 1 from a bare activity. It then waits for the album list to hold the expected count, picks the
 * search and search-artist menu entries, and returns the QueryBrowserActivity that was started.
 * The tests change the query text and poll with Loopers.idleUntil until the list or the screen's
 * cursor matches. The second test reads that cursor directly to check where its position is left.
 */
package com.selneria.jetaudio;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.EditText;
import com.selneria.jetaudio.testing.FakeMediaStore;
import com.selneria.jetaudio.testing.Loopers;
import com.selneria.jetaudio.testing.Screens;
import com.selneria.jetaudio.testing.ServiceHost;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// a tall screen, so that every row of the short lists is laid out
@Config(qualifiers = "w320dp-h2400dp")
public class QueryBrowserTest {

    /** Search from an album's menu; a typed query finds titles, artists and albums; an empty one shows nothing. */
    @Test
    public void searchFindsTitlesArtistsAndAlbums() throws Exception {
        // Of the four tracks, "sun" matches the artist "Sunny", the album "Sunset" and the title
        // "Sunrise". "Other" by "Ann" on "First" matches nothing and must stay out of the results.
        FakeMediaStore media = FakeMediaStore.install();
        media.addTrack("/sdcard/Music/1.mp3", "Sunrise", "Bob", "Day", "Rock", 180000, 1);
        media.addTrack("/sdcard/Music/2.mp3", "Wave", "Sunny", "Sea", "Rock", 180000, 1);
        media.addTrack("/sdcard/Music/3.mp3", "Dusk", "Cid", "Sunset", "Rock", 180000, 1);
        media.addTrack("/sdcard/Music/4.mp3", "Other", "Ann", "First", "Rock", 180000, 1);
        // The 4 passed here is the number of distinct albums (Day, Sea, Sunset, First) that the
        // album list must show before the menu is used.
        QueryBrowserActivity search = searchArtistOfAlbum("Sea", 4);
        AbsListView results = search.findViewById(R.id.list);
        Loopers.idleUntil("artist found", () -> results.getCount() > 0);
        // the artist, the albums and the songs that match it
        assertEquals(Arrays.asList("Sunny", "Sea", "Wave"), Screens.rowTexts(results, R.id.line1));

        EditText query = search.findViewById(R.id.query);
        query.setText("sun");
        Loopers.idleUntil("results", () -> Screens.rowTexts(results, R.id.line1).contains("Sunrise"));
        // Order traced from the expected rows: the artist "Sunny", then its album "Sea", the album
        // "Sunset", its song "Dusk", the title match "Sunrise", and last "Wave", the song of the
        // matched artist.
        assertEquals(Arrays.asList("Sunny", "Sea", "Sunset", "Dusk", "Sunrise", "Wave"), Screens.rowTexts(results, R.id.line1));

        // An empty query clears the list instead of listing everything.
        query.setText("");
        Loopers.idleUntil("no results", () -> results.getCount() == 0);
        assertEquals(0, Screens.rowTexts(results, R.id.line1).size());
    }

    /** Reading an album artist's songs, as loading the checked rows does off the main thread, leaves the list's row where it is. */
    @Test
    public void albumArtistSongsAreReadWithoutMovingTheListsRow() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        // No title, artist or album here contains "sun". Only the extra names "Sunny Band" and
        // "Sunday Crew" do, so the rows the query finds come from those.
        media.addTrack("/sdcard/Music/1.mp3", "One", "Ann", "Day", "Rock", 180000, 1, 0, null, "Sunny Band", 0);
        media.addTrack("/sdcard/Music/2.mp3", "Two", "Bob", "Sea", "Rock", 180000, 1, 0, null, "Sunday Crew", 0);
        QueryBrowserActivity search = searchArtistOfAlbum("Sea", 2);
        ((EditText) search.findViewById(R.id.query)).setText("sun");
        List<Integer> groups = new ArrayList<>();
        // Each poll rebuilds the list of rows whose getTrackList is non-empty, and the wait ends
        // once exactly two such rows exist.
        Loopers.idleUntil("both album artists found", () -> {
            groups.clear();
            for (int row = 0; search.cursor != null && row < search.cursor.getCount(); row++) {
                if (!search.cursor.getTrackList(row).isEmpty()) {
                    groups.add(row);
                }
            }
            return groups.size() == 2;
        });
        // Moving to -1 first makes the next move a real change of position. The artist column is
        // then read at the first group.
        search.cursor.moveToPosition(-1);
        search.cursor.moveToPosition(groups.get(0));
        int artist = search.cursor.getColumnIndex("artist");
        String shown = search.cursor.getString(artist);
        // Reading the second group's song list (one song) must not move the cursor: the artist
        // read again has to equal the value read before.
        assertEquals(1, search.cursor.getTrackList(groups.get(1)).size());
        assertEquals(shown, search.cursor.getString(artist));
    }

    /** Opens the search for the artist of an album, from the album's menu, with albumCount albums listed. */
    private static QueryBrowserActivity searchArtistOfAlbum(String album, int albumCount) throws Exception {
        // The album list only loads with media permission, and the search screen needs the
        // playback service hosted.
        Screens.grantMediaPermission();
        ServiceHost.host(MediaPlaybackService.class);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Tab 1 is the albums tab here, since the next activity started is expected to be
        // AlbumBrowserActivity.
        MediaUtils.openTab(home, 1, false);
        AlbumBrowserActivity albums = Screens.startNext(home, AlbumBrowserActivity.class);
        AbsListView albumList = albums.findViewById(R.id.list);
        Loopers.idleUntil("albums", () -> albumList.getCount() == albumCount);
        // Opens the context menu of the row whose line1 is the album name, then the search
        // submenu. Choosing "search artist" starts the search screen.
        Screens.rowMenu(albumList, R.id.line1, album, R.id.context_menu, albums.getString(R.string.search_menu));
        Screens.choose(albums.getString(R.string.search_artist));
        return Screens.startNext(albums, QueryBrowserActivity.class);
    }
}
