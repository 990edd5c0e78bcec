/*
 * Exercises the Artists tab and the artist's-albums screen end to end on a fake library: listing,
 * context-menu playback, the one-album shortcut, theme changes and the now-playing panel. Screens
 * are reached as the app reaches them, with MediaUtils.openTab from a blank home activity and then
 * Screens.startNext to build the activity that was started. Lists fill asynchronously, so each
 * step waits with Loopers.idleUntil for an expected row count before it reads rows. annAndBob
 * supplies the same three tracks to most tests, and the effects of playback are read back from the
 * hosted service's queue.
 */
package com.selneria.jetaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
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
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
// a tall screen, so that every row of the short lists is laid out
@Config(qualifiers = "w320dp-h2400dp")
public class ArtistBrowserTest {

    /** Artists tab: the artists, an artist's albums, play all of an artist. */
    @Test
    public void artistsTabShowsAlbumsAndPlaysAnArtist() throws Exception {
        // ids holds Alpha, Beta and Gamma in insertion order; the queue checks compare against
        // these.
        long[] ids = annAndBob();
        MediaPlaybackService service = ServiceHost.host(MediaPlaybackService.class);
        // A plain activity serves as the starting screen from which tabs are opened.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();

        // Two rows are awaited because the library has two artists, Ann and Bob.
        ArtistBrowserActivity artists = openArtists(home, 2);
        AbsListView list = artists.findViewById(R.id.list);
        assertEquals(Arrays.asList("Ann", "Bob"), Screens.rowTexts(list, R.id.line1));
        // the free edition has no swipe: a row shows none of its swipe buttons
        View ann = Screens.row(list, R.id.line1, "Ann");
        assertFalse(ann.findViewById(R.id.swipe_button_left_layout).isShown());
        assertFalse(ann.findViewById(R.id.swipe_button_right_layout).isShown());
        // the tab bar offers no tab without a list of its own; the top bar shows only what this screen wires
        assertNull(artists.findViewById(R.id.albumartisttab));
        assertNull(artists.findViewById(R.id.composertab));
        assertTrue(artists.findViewById(R.id.multi_select).isShown());
        // Each of these top-bar controls is present in the layout but must not be visible on this
        // screen.
        for (int id : new int[]{R.id.do_sort, R.id.show_sfx, R.id.show_pref, R.id.show_menu}) {
            assertFalse(artists.findViewById(id).isShown());
        }

        AbsListView albumList = openAnnsAlbums(artists).findViewById(R.id.list);
        // Ann's screen mixes album headers and tracks in four rows; albuminfo_line1 picks the
        // header titles and line1 the track titles, album First before Later.
        assertEquals(Arrays.asList("First", "Later"), Screens.rowTexts(albumList, R.id.albuminfo_line1));
        assertEquals(Arrays.asList("Alpha", "Beta"), Screens.rowTexts(albumList, R.id.line1));

        // Play selection from Ann's row menu should queue only her two tracks; the queue fills
        // asynchronously, hence the wait on its size.
        Screens.rowMenu(list, R.id.line1, "Ann", R.id.context_menu, artists.getString(R.string.play_selection));
        Loopers.idleUntil("artist played", () -> service.getQueue().size() == 2);
        // Only Ann's tracks, ids[0] and ids[1], are queued; Bob's Gamma, ids[2], is left out.
        assertEquals(Arrays.asList(ids[0], ids[1]), Screens.ids(service.getQueue()));
    }

    /** An artist's albums: "play all from this" on a track queues the tracks of every artist, from that track. */
    @Test
    public void playAllFromATrackQueuesEveryArtist() throws Exception {
        long[] ids = annAndBob();
        MediaPlaybackService service = ServiceHost.host(MediaPlaybackService.class);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ArtistAlbumBrowserActivity albums = openAnnsAlbums(openArtists(home, 2));
        AbsListView albumList = albums.findViewById(R.id.list);

        // Beta is Ann's second track. Play all from this is expected to queue all three library
        // tracks and start at index 1, Beta's place among Alpha, Beta, Gamma.
        Screens.rowMenu(albumList, R.id.line1, "Beta", R.id.context_menu, albums.getString(R.string.play_all_from_this));
        Loopers.idleUntil("every artist played", () -> service.getQueue().size() == 3);
        assertEquals(Arrays.asList(ids[0], ids[1], ids[2]), Screens.ids(service.getQueue()));
        assertEquals("from the chosen track", 1, service.getQueuePosition());
    }

    /** White, then Black, chosen on the Albums screen: the open Artists screen's rows and bars look as on a fresh one. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void themeChangeRecoloursTheOpenArtistsScreenAsAFreshOne() throws Exception {
        // One track is enough, since this test compares only colours.
        FakeMediaStore.install().addTrack("/sdcard/Music/a1.mp3", "Alpha", "Ann", "First", "Rock", 180000, 1);
        Screens.grantMediaPermission();
        ServiceHost.host(MediaPlaybackService.class);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ArtistBrowserActivity artists = openArtists(home, 1);
        // The row title colour under the starting theme, recorded before any change.
        int darkRow = rowTitleColour(artists);

        // Tab 1 opens Albums, where the theme is chosen, while the Artists screen stays open
        // underneath.
        MediaUtils.openTab(home, 1, false);
        AlbumBrowserActivity albums = Screens.startNext(home, AlbumBrowserActivity.class);
        Screens.chooseTheme(albums, "White");

        // A freshly built Artists screen supplies the reference colours for the new theme, and the
        // old screen must match it without being recreated.
        ArtistBrowserActivity fresh = openArtists(home, 1);
        // The row colour must actually differ from the dark one, or the equalities below would
        // prove nothing.
        assertNotEquals(darkRow, rowTitleColour(fresh));
        assertEquals(rowTitleColour(fresh), rowTitleColour(artists));
        assertEquals(tabColour(fresh), tabColour(artists));
        int whiteButton = buttonColour(fresh);
        assertEquals(whiteButton, buttonColour(artists));

        // back to a dark theme: the buttons too follow the second change
        Screens.chooseTheme(albums, "Black");
        // A new fresh screen sets the reference for Black; its button colour must differ from
        // White's and the old screen must follow again.
        ArtistBrowserActivity black = openArtists(home, 1);
        assertNotEquals(whiteButton, buttonColour(black));
        assertEquals(buttonColour(black), buttonColour(artists));
    }

    /** "Show tracks" on an artist with one album opens that album, with its title and tracks. */
    @Test
    public void showTracksOnAnArtistWithOneAlbumOpensThatAlbum() throws Exception {
        annAndBob();
        ServiceHost.host(MediaPlaybackService.class);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ArtistBrowserActivity artists = openArtists(home, 2);
        // The menu item is chosen by its resource text, entry 1 of show_when_selected_entries,
        // rather than by a hard-coded label.
        String showTracks = artists.getResources().getStringArray(R.array.show_when_selected_entries)[1];
        Screens.rowMenu(artists.findViewById(R.id.list), R.id.line1, "Bob", R.id.context_menu, showTracks);
        ArtistAlbumBrowserActivity album = Screens.startNext(artists, ArtistAlbumBrowserActivity.class);
        AbsListView tracks = album.findViewById(R.id.list);
        Loopers.idleUntil("album's tracks", () -> tracks.getCount() > 0);
        // Bob has one album, Second, so that album opens directly and the bar title reads
        // artist/album.
        assertEquals("Bob/Second", album.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("Gamma"), Screens.rowTexts(tracks, R.id.line1));
    }

    /** Ann's Alpha (album First) and Beta (album Later), and Bob's Gamma: their ids, in that order. */
    private static long[] annAndBob() {
        FakeMediaStore media = FakeMediaStore.install();
        // Alpha and Beta share artist Ann but sit on different albums, giving her screen two album
        // groups; Gamma gives a second artist.
        long[] ids = {
                media.addTrack("/sdcard/Music/a1.mp3", "Alpha", "Ann", "First", "Rock", 180000, 1),
                media.addTrack("/sdcard/Music/a2.mp3", "Beta", "Ann", "Later", "Rock", 200000, 1),
                media.addTrack("/sdcard/Music/b1.mp3", "Gamma", "Bob", "Second", "Jazz", 150000, 1)};
        Screens.grantMediaPermission();
        return ids;
    }

    private static ArtistBrowserActivity openArtists(Activity home, int artistCount) throws Exception {
        // Tab 0 is Artists; openTab starts it from home and startNext builds the started activity.
        MediaUtils.openTab(home, 0, false);
        ArtistBrowserActivity artists = Screens.startNext(home, ArtistBrowserActivity.class);
        AbsListView list = artists.findViewById(R.id.list);
        // The list loads asynchronously, so the wait is on the expected artist count.
        Loopers.idleUntil("artists", () -> list.getCount() == artistCount);
        return artists;
    }

    /** Ann's albums, opened from her row: two album headers, each with its track. */
    private static ArtistAlbumBrowserActivity openAnnsAlbums(ArtistBrowserActivity artists) throws Exception {
        Screens.tapRow(artists.findViewById(R.id.list), R.id.line1, "Ann");
        ArtistAlbumBrowserActivity albums = Screens.startNext(artists, ArtistAlbumBrowserActivity.class);
        AbsListView albumList = albums.findViewById(R.id.list);
        // Four rows: two album headers with one track under each.
        Loopers.idleUntil("artist's albums", () -> albumList.getCount() == 4);
        return albums;
    }

    private static int rowTitleColour(ArtistBrowserActivity artists) {
        // Ann's row is present in every test that uses this helper, including the one-track theme
        // test.
        View row = Screens.row(artists.findViewById(R.id.list), R.id.line1, "Ann");
        return ((TextView) row.findViewById(R.id.line1)).getCurrentTextColor();
    }

    private static int buttonColour(ArtistBrowserActivity artists) {
        // The button's colour lives in its background drawable, so the drawable is painted into a
        // 48 by 48 bitmap and sampled at its centre, pixel (24, 24).
        Bitmap drawn = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        Drawable background = artists.findViewById(R.id.multi_select).getBackground();
        background.setBounds(0, 0, 48, 48);
        background.draw(new Canvas(drawn));
        return drawn.getPixel(24, 24);
    }

    private static int tabColour(ArtistBrowserActivity artists) {
        // The Albums tab's text colour represents the tab bar's colour.
        return ((TextView) artists.findViewById(R.id.albumtab)).getCurrentTextColor();
    }

    /** The start screen's now-playing panel shows the playing track and opens the player. */
    @Test
    public void artistsTabShowsThePlayingTrackAndOpensThePlayer() throws Exception {
        // Constructing PlayerFixture is the only setup the panel needs; the instance is not kept,
        // and the panel is expected to show Song A.
        new PlayerFixture();
        Screens.grantMediaPermission();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MediaUtils.openTab(home, 0, false);
        ArtistBrowserActivity artists = Screens.startNext(home, ArtistBrowserActivity.class);
        View panel = artists.findViewById(R.id.nowplaying);
        assertTrue(panel.isShown());
        assertEquals("Song A", ((TextView) panel.findViewById(R.id.line1)).getText().toString());
        // Clicking the panel must start the player screen.
        panel.performClick();
        assertEquals(MediaPlaybackActivity.class.getName(), shadowOf(artists).getNextStartedActivity().getComponent().getClassName());
    }
}
