package com.selneria.jetaudio;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.AbsListView;
import com.selneria.jetaudio.testing.FakeMediaStore;
import com.selneria.jetaudio.testing.Loopers;
import com.selneria.jetaudio.testing.Screens;
import com.selneria.jetaudio.testing.ServiceHost;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import unnamed.PlaylistUtils;

@RunWith(RobolectricTestRunner.class)
// a tall screen, so that every row of the short lists is laid out
@Config(qualifiers = "w320dp-h2400dp")
public class AlbumBrowserTest {

    /** Albums tab: the albums, an album's tracks; play an album, queue another, add it to a playlist. */
    @Test
    public void albumsTabPlaysQueuesAndAddsToPlaylist() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        long alpha = media.addTrack("/sdcard/Music/a1.mp3", "Alpha", "Ann", "First", "Rock", 180000, 1);
        long beta = media.addTrack("/sdcard/Music/a2.mp3", "Beta", "Ann", "First", "Rock", 200000, 2);
        long gamma = media.addTrack("/sdcard/Music/b1.mp3", "Gamma", "Bob", "Second", "Jazz", 150000, 1);
        Screens.grantMediaPermission();
        MediaPlaybackService service = ServiceHost.host(MediaPlaybackService.class);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();

        MediaUtils.openTab(home, 1, false);
        AlbumBrowserActivity albums = Screens.startNext(home, AlbumBrowserActivity.class);
        AbsListView list = albums.findViewById(R.id.list);
        Loopers.idleUntil("albums", () -> list.getCount() == 2);
        assertEquals(Arrays.asList("First", "Second"), Screens.rowTexts(list, R.id.line1));

        Screens.tapRow(list, R.id.line1, "First");
        AlbumTracksBrowserActivity tracks = Screens.startNext(albums, AlbumTracksBrowserActivity.class);
        AbsListView trackList = tracks.findViewById(R.id.list);
        Loopers.idleUntil("album tracks", () -> trackList.getCount() > 0);
        assertEquals(Arrays.asList("Alpha", "Beta"), Screens.rowTexts(trackList, R.id.line1));

        Screens.rowMenu(list, R.id.line1, "First", R.id.context_menu, albums.getString(R.string.play_selection));
        Loopers.idleUntil("album played", () -> service.getQueue().size() == 2);
        assertEquals(Arrays.asList(alpha, beta), Screens.ids(service.getQueue()));

        Screens.rowMenu(list, R.id.line1, "Second", R.id.context_menu, albums.getString(R.string.addToNowPlayingPlaylist_contextmenu));
        Loopers.idleUntil("album queued", () -> service.getQueue().size() == 3);
        assertEquals(Arrays.asList(alpha, beta, gamma), Screens.ids(service.getQueue()));

        long mix = PlaylistUtils.createPlaylist(albums, "Mix", false);
        Screens.rowMenu(list, R.id.line1, "Second", R.id.context_menu, albums.getString(R.string.add_to_playlist));
        Screens.choose("Mix");
        assertEquals(Arrays.asList(gamma), Screens.ids(PlaylistUtils.getPlaylistItems(albums, mix)));
    }
}
