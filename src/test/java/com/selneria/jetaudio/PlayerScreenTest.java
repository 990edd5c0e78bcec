/*
 * Exercises the player screen end to end against the real playback service from PlayerFixture. It
 * covers the track labels, the transport and A-B buttons, the favorite button, lyrics that need a
 * purchase, the queue and options menus, sharing, and two-finger gestures on the album art. Work
 * posted to the main looper is run with idle(), and work that may finish on another thread is
 * awaited with waitFor, which polls for up to ten seconds. Two tests use no player at all:
 * timeFormatting checks SizeFormatter, and multiFingerDoubleTapThresholds feeds made-up events
 * straight into a TouchGestureHandler through the touch and tap helpers. forgetPurchases runs
 * after each test and clears the purchase state that the lyrics test records in static fields.
 */
package com.selneria.jetaudio;

import static com.selneria.jetaudio.PlayerFixture.idle;
import static com.selneria.jetaudio.PlayerFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.android.billingclient.api.Purchase;
import com.google.android.material.slider.Slider;
import com.selneria.jetaudio.media_library.JMediaContentProvider;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import unnamed.AdsUtils;
import unnamed.BillingConnection;
import unnamed.MediaFile2;
import unnamed.SizeFormatter;
import unnamed.TouchGestureHandler;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {

    /**
     * Reads a TextView's text as a String. It throws ClassCastException if the id is not a
     * TextView.
     */
    private static String text(MediaPlaybackActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void showsCurrentTrackAndFollowsMetaChanged() throws Exception {
        PlayerFixture f = new PlayerFixture();
        MediaPlaybackActivity player = f.openPlayer();
        assertFalse(player.isFinishing());
        // The labels come from the metadata the fixture stored for Song A.
        assertEquals("Song A", text(player, R.id.trackname));
        assertEquals("Artist A", text(player, R.id.artistname));
        assertTrue(text(player, R.id.albumname).contains("Album A"));
        // The stored duration of 3000 ms is shown as 0:03.
        assertEquals("0:03", text(player, R.id.totaltime));
        // This is position 1 of the two-track queue, counted from 1.
        assertEquals("1/2", text(player, R.id.currentnumber));
        // The album art has a drawable even though the fixture's WAV files carry no picture.
        assertNotNull(((ImageView) player.findViewById(R.id.albumart)).getDrawable());

        f.service.next(false); // the service broadcasts metachanged
        idle();
        assertEquals("Song B", text(player, R.id.trackname));
        assertEquals("Artist B", text(player, R.id.artistname));
        assertTrue(text(player, R.id.albumname).contains("Album B"));
        // The 4000 ms duration of Song B is shown as 0:04.
        assertEquals("0:04", text(player, R.id.totaltime));
        assertEquals("2/2", text(player, R.id.currentnumber));
    }

    @Test
    public void transportButtonsDriveTheService() throws Exception {
        PlayerFixture f = new PlayerFixture();
        MediaPlaybackService s = f.service;
        MediaPlaybackActivity player = f.openPlayer();

        // Pause works as a toggle: the first press pauses and the second resumes. waitFor is used
        // because the change may complete off the main looper.
        player.findViewById(R.id.pause).performClick();
        waitFor("paused", () -> !s.isPlaying());
        player.findViewById(R.id.pause).performClick();
        waitFor("playing again", s::isPlaying);

        player.findViewById(R.id.next).performClick();
        // The service counts queue positions from 0, so 1 is Song B.
        waitFor("next track", () -> s.getQueuePosition() == 1);
        player.findViewById(R.id.prev).performClick();
        waitFor("previous track", () -> s.getQueuePosition() == 0);

        int shuffle = s.getShuffleMode();
        player.findViewById(R.id.shuffle).performClick();
        // The check is made against the starting value, so it holds whether shuffle began on or
        // off: 0 goes to 1, and any other value goes to 0.
        assertEquals(shuffle == 0 ? 1 : 0, s.getShuffleMode());
        player.findViewById(R.id.repeat).performClick();
        player.findViewById(R.id.repeat).performClick();
        assertEquals(1, s.getRepeatMode()); // off -> all -> current

        // drag the seek slider to three quarters of the track
        Slider slider = player.findViewById(R.id.slider);
        // Pauses first, so that playback does not move the position between the drag and the
        // check.
        s.togglePlayback(false);
        idle();
        long t = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        // The slider's track runs from the side padding to the width minus that padding. Three
        // quarters of it points at 2250 ms of the 3000 ms track, which is checked to within 100
        // ms.
        float left = slider.getTrackSidePadding();
        float x = left + (slider.getWidth() - 2 * left) * 0.75f;
        // The down and up events share the down time t, as they would in a real gesture.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertEquals(2250, s.getPosition(), 100);
        // 2250 ms is shown cut down to whole seconds, as 0:02.
        assertEquals("0:02", text(player, R.id.currenttime));
    }

    @Test
    public void abRepeatAndFavouriteButtons() throws Exception {
        PlayerFixture f = new PlayerFixture();
        MediaPlaybackService s = f.service;
        MediaPlaybackActivity player = f.openPlayer();
        // Pauses so that the positions set with seekTo stay put between the presses.
        s.togglePlayback(false);
        idle();
        TextView a = player.findViewById(R.id.ABSelectA);
        TextView b = player.findViewById(R.id.ABSelectB);
        assertEquals("A", a.getText().toString());
        int plain = a.getCurrentTextColor();
        // The lit colour is read from resources, so the check follows any change to the theme.
        int lit = player.getResources().getColor(R.color.player_repeat_ab_color_selected);

        s.seekTo(1000, false);
        player.findViewById(R.id.ABSelect).performClick(); // A, 300 ms before the position
        // With the position at 1000, A is set to 1000 - 300 = 700.
        assertEquals(700, s.getABStartPosition());
        assertEquals(lit, a.getCurrentTextColor());
        // Only the A label is lit while B is still unset.
        assertEquals(plain, b.getCurrentTextColor());
        s.seekTo(2500, false);
        player.findViewById(R.id.ABSelect).performClick(); // B, and back to A
        // B is 2500 - 300 = 2200, and the service then jumps back to A at 700.
        assertEquals(2200, s.getABEndPosition());
        assertEquals(700, s.getPosition());
        assertEquals(lit, b.getCurrentTextColor());
        player.findViewById(R.id.ABSelect).performClick(); // cleared
        // Cleared points are only required to be zero or less, not any one fixed value.
        assertTrue(s.getABStartPosition() <= 0 && s.getABEndPosition() <= 0);
        assertEquals(plain, a.getCurrentTextColor());

        // The favorite toggle is the view with id tb_eq. Its selected state follows whether ids[0]
        // is marked a favorite.
        ImageButton favourite = player.findViewById(R.id.tb_eq);
        assertFalse(favourite.isSelected());
        favourite.performClick();
        assertTrue(favourite.isSelected());
        assertTrue(JMediaContentProvider.isFavorite(f.app, new MediaFile2(f.ids[0])));
        favourite.performClick();
        assertFalse(favourite.isSelected());
        assertFalse(JMediaContentProvider.isFavorite(f.app, new MediaFile2(f.ids[0])));
    }

    @After
    public void forgetPurchases() {
        // This runs after every test in the class. It clears the static list of owned purchases
        // and the stored unlocker flag, so a purchase made in one test cannot unlock lyrics in the
        // next.
        BillingConnection.ownedPurchases.clear();
        AdsUtils.setUiUnlockerPurchased(RuntimeEnvironment.getApplication(), false);
    }

    @Test
    public void lyricsViewIsForPlusAndShowsTheLyricsFile() throws Exception {
        PlayerFixture f = new PlayerFixture();
        // The lyrics file sits in the same files folder as a.wav and uses \r\n line ends, which
        // the view later shows as single newlines.
        Files.write(new File(f.app.getFilesDir(), "a.lrc").toPath(), "Line one\r\nLine two".getBytes());
        MediaPlaybackActivity player = f.openPlayer();
        View lyrics = player.findViewById(R.id.lyricView);
        player.findViewById(R.id.tb_lyrics).performClick();
        // Without the unlocker the button only shows a toast and leaves the preference off.
        assertEquals(player.getString(R.string.only_for_plus_version_lyric), ShadowToast.getTextOfLatestToast());
        assertFalse(player.prefs.getBoolean("LyricViewOnOff", false));

        // the store reports the UI unlocker as bought when previous purchases are checked
        BillingConnection.ownedPurchases.add(new Purchase(Arrays.asList("ui_unlocker_plugin_v1_basic"), 1, "t", true));
        // Builds the purchase screen on its own; the idles let its setup and the check button's
        // work run.
        PurchaseActivity purchases = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        idle();
        purchases.findViewById(R.id.btnCheckPrevPurchase).performClick();
        idle();
        // The check must record the unlocker as bought before the lyrics button is tried again.
        assertTrue(AdsUtils.isUiUnlockerPurchased(f.app));

        player.findViewById(R.id.tb_lyrics).performClick();
        assertEquals(View.VISIBLE, lyrics.getVisibility());
        assertEquals("Line one\nLine two", text(player, R.id.lyricView));
        assertTrue(player.prefs.getBoolean("LyricViewOnOff", false));
        player.findViewById(R.id.tb_lyrics).performClick();
        // A second press hides the view as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, lyrics.getVisibility());
    }

    @Test
    public void queueButtonAndOptionsMenu() throws Exception {
        PlayerFixture f = new PlayerFixture();
        MediaPlaybackActivity player = f.openPlayer();
        player.findViewById(R.id.listmenu).performClick();
        Intent queue = shadowOf(player).getNextStartedActivity();
        assertEquals(TrackBrowserActivity.class.getName(), queue.getComponent().getClassName());
        // The queue screen is the track browser, opened with the special playlist name instead of
        // a playlist id.
        assertEquals("nowplaying", queue.getStringExtra("playlist"));

        assertTrue(shadowOf(player).clickMenuItem(14)); // settings
        assertEquals(com.selneria.jetaudio.preferences.jetAudioSettingsActivity_v2.class.getName(),
                shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(player).clickMenuItem(29)); // exit
        // The exit item finishes the player activity itself.
        assertTrue(player.isFinishing());
    }

    /** Sharing a playing file that is not in the library gives the receiving app a content uri that it can read. */
    @Test
    public void sharesAPlayingFileThatIsNotInTheLibrary() throws Exception {
        PlayerFixture f = new PlayerFixture();
        // A third WAV of 2000 ms that is never added to the fake media store. It replaces the
        // queue and is opened by its path.
        File loose = new File(f.wav("c.wav", 2000));
        f.service.openQueue(new ArrayList<>(Arrays.asList(new MediaFile2(loose.getPath(), null))), 0);
        f.service.play(false);
        MediaPlaybackActivity player = f.openPlayer();
        // The file may start on another thread, so the wait polls currentTrackPath.
        waitFor("the file playing", () -> loose.getPath().equals(MediaUtils.currentTrackPath()));
        assertTrue(shadowOf(player).clickMenuItem(23)); // share the file with its album art
        // The chooser is started asynchronously, so the test peeks in a loop before it takes the
        // intent.
        waitFor("the chooser", () -> shadowOf(player).peekNextStartedActivity() != null);
        // The started intent is a chooser, and the real send intent is wrapped in its
        // EXTRA_INTENT.
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        try (InputStream in = f.app.getContentResolver().openInputStream(stream)) {
            // The stream must be a content uri, and reading it through the resolver must give the
            // file's full size: 44 header bytes plus 8000 × 2 × 2 = 32000 sample bytes, 32044 in
            // all.
            assertEquals(loose.length(), in.readAllBytes().length);
        }
    }

    @Test
    public void favouritesModeTurnsShuffleIntoFavouriteButton() throws Exception {
        PlayerFixture f = new PlayerFixture();
        // Written with commit before the player opens. With this preference set to the string "2",
        // the shuffle slot acts as the favorite button.
        MediaUtils.getPreferences(f.app).edit().putString("playbackwindow_show_favorites", "2").commit();
        MediaPlaybackActivity player = f.openPlayer();
        ImageButton shuffle = player.findViewById(R.id.shuffle);
        assertEquals(player.getString(R.string.favorites), shuffle.getContentDescription());
        // The repeat button keeps its own role.
        assertNotEquals(player.getString(R.string.favorites), player.findViewById(R.id.repeat).getContentDescription());
        int mode = f.service.getShuffleMode();
        shuffle.performClick();
        // The click leaves the shuffle mode as it was and marks Song A as a favorite.
        assertEquals(mode, f.service.getShuffleMode());
        assertTrue(JMediaContentProvider.isFavorite(f.app, new MediaFile2(f.ids[0])));
    }

    @Test
    public void timeFormatting() {
        // Milliseconds are cut down to whole seconds, so 999 shows 0:00 and 59999 shows 0:59.
        assertEquals("0:00", SizeFormatter.format(999, false));
        assertEquals("0:59", SizeFormatter.format(59999, false));
        assertEquals("4:05", SizeFormatter.format(245000, false));
        assertEquals("59:59", SizeFormatter.format(3599999, false));
        // Hours appear only from 3600000 on.
        assertEquals("1:00:00", SizeFormatter.format(3600000, false));
        assertEquals("1:02:05", SizeFormatter.format(3725000, false));
        // A true second argument forces the hours field, so 245000 gives 0:04:05.
        assertEquals("0:04:05", SizeFormatter.format(245000, true));
    }

    /** A touch with the given number of fingers, all at one point apart by 50 px. */
    private static MotionEvent touch(long down, long at, int action, int fingers, float x) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        // Pointer i gets id i and sits 50 px to the right of x. Because fingers are added and
        // removed in order, the ids stay 0 to n-1.
        for (int i = 0; i < fingers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x + 50 * i;
            coords[i].y = 100;
        }
        // The pointer count is fingers and the precision is 1 on both axes; the meta state,
        // buttons, device, edge flags, source and flags are all 0.
        return MotionEvent.obtain(down, at, action, fingers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Fingers go down one by one and up again; returns what the handler made of the last event. */
    private static boolean tap(TouchGestureHandler h, long at, int fingers, long length) {
        // The first finger goes down at the time given, as a single pointer.
        h.onTouch(touch(at, at, MotionEvent.ACTION_DOWN, 1, 100), 0);
        for (int n = 2; n <= fingers; n++) {
            // The new pointer's index is shifted into bit 8 and above. For n = 2 the index is 1,
            // so the action is 5 | 1 << 8 = 261.
            h.onTouch(touch(at, at + 5, MotionEvent.ACTION_POINTER_DOWN | (n - 1) << 8, n, 100), 0);
        }
        for (int n = fingers; n >= 2; n--) {
            // The extra fingers lift in reverse order 5 ms before the end. Each event still counts
            // n pointers, with the lifting pointer included.
            h.onTouch(touch(at, at + length - 5, MotionEvent.ACTION_POINTER_UP | (n - 1) << 8, n, 100), 0);
        }
        // Only the return value of the final ACTION_UP, at at + length, reaches the caller.
        return h.onTouch(touch(at, at + length, MotionEvent.ACTION_UP, 1, 100), 0);
    }

    @Test
    public void multiFingerDoubleTapThresholds() {
        // The slots are indexed by finger count, so slots 0 and 1 are never touched.
        final int[] fired = new int[4];
        TouchGestureHandler h = new TouchGestureHandler() {
            @Override
            public void onTwoFingerDoubleTap(MotionEvent event, int pointerCount) {
                fired[2]++;
            }

            @Override
            public void onThreeFingerDoubleTap(MotionEvent event, int pointerCount) {
                fired[3]++;
            }
        };
        // The limits come from the platform timeouts, so the thresholds probed below follow
        // ViewConfiguration rather than fixed numbers.
        int tapMax = 2 * android.view.ViewConfiguration.getTapTimeout();
        int gapMax = android.view.ViewConfiguration.getDoubleTapTimeout();
        // The first two-finger tap ends at 50 and returns false. The second starts 100 ms later at
        // 150 and completes the pair.
        assertFalse(tap(h, 0, 2, 50));
        assertTrue(tap(h, 150, 2, 50));
        assertEquals(1, fired[2]);
        // one finger is the gesture detector's; a held touch is no tap; taps too far apart are two single taps
        assertFalse(tap(h, 1000, 1, 50) || tap(h, 1100, 1, 50));
        // Each tap is held for tapMax + 10 ms, just past the limit. The second starts 90 ms after
        // the first ends.
        assertFalse(tap(h, 2000, 2, tapMax + 10) || tap(h, 2000 + tapMax + 100, 2, tapMax + 10));
        // The first tap ends at 3050, and the second starts gapMax + 10 ms later, just outside the
        // double-tap window.
        assertFalse(tap(h, 3000, 2, 50) || tap(h, 3050 + gapMax + 10, 2, 50));
        // two fingers then three are no pair; three twice is
        assertFalse(tap(h, 5000, 2, 50) || tap(h, 5100, 3, 50));
        // The tap at 5200 follows the three-finger tap at 5100, which ended at 5150, so it pairs
        // with that one and not with the two-finger tap.
        assertTrue(tap(h, 5200, 3, 50));
        assertEquals(1, fired[2]);
        // Each callback fired exactly once, so none of the refused sequences set one off.
        assertEquals(1, fired[3]);
    }

    @Test
    public void twoFingerDragSeeksOnlyPastFiveDp() throws Exception {
        PlayerFixture f = new PlayerFixture();
        MediaPlaybackService s = f.service;
        MediaPlaybackActivity player = f.openPlayer();
        s.togglePlayback(false);
        idle();
        long start = s.getPosition();
        View art = player.findViewById(R.id.albumart);
        // density turns dp into pixels, so the 5 dp threshold is tested at whatever density the
        // screen has.
        float dp = player.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        art.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 1, 100));
        art.dispatchTouchEvent(touch(t, t + 5, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 2, 100));
        // 4 dp to the right: below the threshold, nothing happens
        for (int i = 1; i <= 2; i++) {
            // Two moves of 2 dp each bring both pointers 4 dp to the right; the second pointer
            // keeps its 50 px offset.
            art.dispatchTouchEvent(touch(t, t + 10 * i, MotionEvent.ACTION_MOVE, 2, 100 + 2 * dp * i));
        }
        art.dispatchTouchEvent(touch(t, t + 40, MotionEvent.ACTION_POINTER_UP | 1 << 8, 2, 100 + 4 * dp));
        art.dispatchTouchEvent(touch(t, t + 45, MotionEvent.ACTION_UP, 1, 100 + 4 * dp));
        idle();
        // A drag of 4 dp is under the threshold, so the position must stay where it was.
        assertEquals(start, s.getPosition());

        // past 5 dp the drag picks seeking; the next move seeks forward, applied on release
        t += 1000;
        art.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 1, 100));
        art.dispatchTouchEvent(touch(t, t + 5, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 2, 100));
        // Four moves of 2 dp reach 8 dp; the move to 6 dp is the first past the 5 dp threshold.
        for (int i = 1; i <= 4; i++) {
            art.dispatchTouchEvent(touch(t, t + 10 * i, MotionEvent.ACTION_MOVE, 2, 100 + 2 * dp * i));
        }
        // Nothing is seeked while the fingers are still down.
        assertEquals(start, s.getPosition());
        art.dispatchTouchEvent(touch(t, t + 60, MotionEvent.ACTION_POINTER_UP | 1 << 8, 2, 100 + 8 * dp));
        art.dispatchTouchEvent(touch(t, t + 65, MotionEvent.ACTION_UP, 1, 100 + 8 * dp));
        idle();
        long moved = s.getPosition() - start;
        // The seek must be at least 1200 ms and must stay short of the end of the 3000 ms track,
        // that is, less than 3000 - start.
        assertTrue("moved " + moved, moved >= 1200 && moved < 3000 - start);
    }
}
