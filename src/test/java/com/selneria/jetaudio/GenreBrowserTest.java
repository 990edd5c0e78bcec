/*
 * Drives the genre browser under Robolectric against a fake media store. One test walks from a
 * plain home activity into the genre list, opens a genre's tracks and plays from a tapped row,
 * then checks the playback service's queue. The other two pick a theme in the browser's quick
 * settings and compare window and list background colours. Rows appear only after the main looper
 * has run the browser's work, so each list count is awaited with Loopers.idleUntil before its rows
 * are read.
 */
package com.selneria.jetaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

@RunWith(RobolectricTestRunner.class)
// a tall screen, so that every row of the short lists is laid out
@Config(qualifiers = "w320dp-h2400dp")
public class GenreBrowserTest {

    /** Genres tab: the genres, a genre's tracks and its tab bar, a tap on a track plays the genre from there. */
    @Test
    public void genresTabOpensAGenreAndPlaysIt() throws Exception {
        // The fake store is installed before any screen exists, so every query the screens make
        // reads these rows.
        FakeMediaStore media = FakeMediaStore.install();
        // Three tracks in two genres: Alpha and Delta are Rock and Gamma is Jazz, so the genre
        // list has two rows and the Rock genre has two tracks.
        long alpha = media.addTrack("/sdcard/Music/a1.mp3", "Alpha", "Ann", "First", "Rock", 180000, 1);
        media.addTrack("/sdcard/Music/b1.mp3", "Gamma", "Bob", "Second", "Jazz", 150000, 1);
        long delta = media.addTrack("/sdcard/Music/c1.mp3", "Delta", "Cid", "Third", "Rock", 120000, 1);
        Screens.grantMediaPermission();
        // The service is hosted before any screen starts so that the screens can bind to it, and
        // the test keeps it to read the queue.
        MediaPlaybackService service = ServiceHost.host(MediaPlaybackService.class);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();

        // Index 5 is the tab that leads to GenreBrowserActivity, which the next line takes as the
        // activity the home screen started.
        MediaUtils.openTab(home, 5, false);
        GenreBrowserActivity genres = Screens.startNext(home, GenreBrowserActivity.class);
        AbsListView list = genres.findViewById(R.id.list);
        // Until the count reaches 2, the rows may not be filled in yet and reading them could find
        // an empty list.
        Loopers.idleUntil("genres", () -> list.getCount() == 2);
        // Jazz comes before Rock although a Rock track was added first, so the list is expected in
        // name order.
        assertEquals(Arrays.asList("Jazz", "Rock"), Screens.rowTexts(list, R.id.line1));

        Screens.tapRow(list, R.id.line1, "Rock");
        TrackBrowserActivity tracks = Screens.startNext(genres, TrackBrowserActivity.class);
        AbsListView trackList = tracks.findViewById(R.id.list);
        Loopers.idleUntil("genre tracks", () -> trackList.getCount() == 2);
        // Only the two Rock tracks are shown, in the order Alpha, then Delta.
        assertEquals(Arrays.asList("Alpha", "Delta"), Screens.rowTexts(trackList, R.id.line1));
        // the tab bar marks the tab it came from, and another tab opens its browser
        assertTrue(tracks.findViewById(R.id.genretab).isSelected());
        // performClick returns true only when a click listener handled the click, so this checks
        // that the artist tab is wired before its browser is taken as started.
        assertTrue(tracks.findViewById(R.id.artisttab).performClick());
        Screens.startNext(tracks, ArtistBrowserActivity.class);

        // Delta is the second row, so playing the genre from it should queue both Rock tracks with
        // the position on Delta.
        Screens.tapRow(trackList, R.id.line1, "Delta");
        // The queue is filled after the tap has been handled, so the test waits for both tracks
        // before it compares ids.
        Loopers.idleUntil("genre played", () -> service.getQueue().size() == 2);
        assertEquals(Arrays.asList(alpha, delta), Screens.ids(service.getQueue()));
        // Position 1 is Delta, the tapped row, in the queue [alpha, delta].
        assertEquals(1, service.getQueuePosition());
    }

    /** White chosen in a browser's quick settings colours it, its list and rows, and the songs list it opens next; the player keeps its own. */
    @Test
    public void whiteThemeColoursTheOpenAndTheNextBrowserNotThePlayer() throws Exception {
        // The player is opened first, so its colour is recorded before any theme is chosen.
        MediaPlaybackActivity player = new PlayerFixture().openPlayer();
        int playerColour = windowColour(player);
        GenreBrowserActivity genres = chooseTheme("White");
        // 0xFFF0F0F0 is the opaque light colour the test expects for White on the browser's
        // window.
        assertEquals(0xFFF0F0F0, windowColour(genres));
        // The player opened earlier keeps the colour it had, so the choice does not repaint it.
        assertEquals(playerColour, windowColour(player));
        AbsListView list = genres.findViewById(R.id.list);
        assertEquals(0xFFF0F0F0, ((ColorDrawable) list.getBackground()).getColor());
        Loopers.idleUntil("genres", () -> list.getCount() == 2);
        TextView row = (TextView) list.getChildAt(0).findViewById(R.id.line1);
        // A red channel below 0x80 means a dark text colour, which keeps the row readable on the
        // light background.
        assertTrue("dark text on white", Color.red(row.getCurrentTextColor()) < 0x80);
        Screens.tapRow(list, R.id.line1, "Rock");
        // The track browser opened from the genre list starts with the same colour, so the choice
        // carries over to the next screen.
        assertEquals(0xFFF0F0F0, windowColour(Screens.startNext(genres, TrackBrowserActivity.class)));
    }

    /** The automatic theme, offered last, gives the black theme at night. */
    @Test
    @Config(qualifiers = "+night")
    public void automaticThemeFollowsTheNightMode() throws Exception {
        new PlayerFixture().openPlayer();
        GenreBrowserActivity genres = chooseTheme("Automatic");
        // With the night qualifier added, Automatic must give the dark 0xFF202020 on the window
        // and on the list alike.
        assertEquals(0xFF202020, windowColour(genres));
        assertEquals(0xFF202020, ((ColorDrawable) genres.findViewById(R.id.list).getBackground()).getColor());
    }

    /**
     * Grants the media permission, starts a fresh home activity, opens the genre browser from it
     * through tab 5 and picks the named entry in its quick settings. The browser is returned so
     * the caller can read its colours.
     */
    private static GenreBrowserActivity chooseTheme(String name) {
        Screens.grantMediaPermission();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MediaUtils.openTab(home, 5, false);
        GenreBrowserActivity genres = Screens.startNext(home, GenreBrowserActivity.class);
        Screens.chooseTheme(genres, name);
        return genres;
    }

    /**
     * The decor view's background must be a ColorDrawable, or the cast throws ClassCastException
     * and the test fails there.
     */
    private static int windowColour(Activity activity) {
        return ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor();
    }
}
