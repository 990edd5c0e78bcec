/*
 * Plays short tracks through a hosted MediaPlaybackService and checks repeat, shuffle, A-B repeat,
 * queue edits and the skipping of a missing file. Time passes by idling Robolectric's main looper,
 * so play(ms) stands for that much playback. press sends command intents straight into
 * onStartCommand. setUp adds eight tracks to the store, keeps the first five as the queue and
 * binds MediaUtils to the service before each test plays.
 */
package com.selneria.jetaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import com.selneria.jetaudio.testing.FakeMediaStore;
import com.selneria.jetaudio.testing.ServiceHost;
import com.selneria.jetaudio.testing.WavFiles;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import unnamed.MediaFile2;

/** Shuffle, repeat, A-B repeat and queue edits of the playback service, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ServiceQueueRulesTest {
    private Application app;
    private FakeMediaStore media;
    private MediaPlaybackService service;
    // tracks 0-7; the queue is opened with tracks 0-4
    private long[] all;
    private long[] ids;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        media = FakeMediaStore.install();
        // The tests treat 2000 as each track's length in ms and cross a track end with play(2100).
        all = WavFiles.addTracks(media, 8, 2000);
        ids = Arrays.copyOf(all, 5);
        service = ServiceHost.host(MediaPlaybackService.class);
        // Binds with no connection callback, and the idle below runs the work the binding queued.
        MediaUtils.bindToService(app, null);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper's clock forward by millis and runs whatever falls due in that time.
     */
    private static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void playQueue(int position) {
        assertTrue(MediaUtils.playTracks(app, ids, position, false));
        idle();
    }

    /** A button of the notification or a widget, as the service receives it. */
    private void press(String command) {
        // The action is the command prefix plus the command name. The explicit class addresses the
        // service, and onStartCommand is called directly rather than through startService.
        Intent intent = new Intent("com.selneria.jetaudio.musicservicecommand." + command).setClass(app, MediaPlaybackService.class);
        service.onStartCommand(intent, 0, 1);
        idle();
    }

    private String title() {
        return service.getTrackName();
    }

    @Test
    public void theRepeatButtonCyclesAllOneStopOffAndTheTrackEndFollowsIt() {
        // Starting on the last entry (index 4) makes the first track end test the wrap-around to
        // track 0.
        playQueue(4);
        // From mode 0, each press steps 2 (all), 1 (one), 3 (stop) and back to 0, the order the
        // asserts below follow.
        press("repeat");
        assertEquals(2, service.getRepeatMode());
        play(2100);
        assertEquals("repeat all: the last track goes on to the first", "Title 0", title());

        press("repeat");
        assertEquals(1, service.getRepeatMode());
        play(2100);
        assertEquals("repeat one", "Title 0", title());
        assertTrue(service.isPlaying());
        service.next(false);
        assertEquals("next still moves on under repeat one", "Title 1", title());

        press("repeat");
        assertEquals(3, service.getRepeatMode());
        play(2100);
        assertEquals("repeat stop: the track ends and playback stops", "Title 1", title());
        assertFalse(service.isPlaying());

        press("repeat");
        assertEquals(0, service.getRepeatMode());
    }

    @Test
    public void shuffleVisitsEveryTrackOnceAndPreviousRetracesIt() {
        playQueue(0);
        press("shuffle");
        assertEquals(1, service.getShuffleMode());
        List<String> order = new ArrayList<>();
        order.add(title());
        // Four nexts after the first track cover the five-track queue, and a set of size 5 shows
        // that no track came twice.
        for (int i = 0; i < 4; i++) {
            service.next(false);
            order.add(title());
        }
        assertEquals(order.toString(), 5, new HashSet<>(order).size());
        // back through the tracks played before, newest first
        service.previous(false, false, false);
        assertEquals(order.get(3), title());
        service.previous(false, false, false);
        assertEquals(order.get(2), title());
        press("shuffle");
        assertEquals(0, service.getShuffleMode());
    }

    @Test
    public void abRepeatPlaysBackFromAAfterB() {
        playQueue(0);
        // Half a second in, so the A point at 300 lies behind the playhead.
        play(500);
        // as the player screen's A-B button: A, then B and back to A
        service.setRepeatStartPosition(300);
        // The position is now about 1200, past the B point set next, so the seek back to A starts
        // the loop.
        play(700);
        service.setRepeatEndPosition(1000);
        service.seekTo(300, false);
        // Six steps of 250 ms cover 1500 ms, more than the 700 ms A-B span, so the jump from B
        // back to A must happen. The 500 ms allowed above B covers a check that only runs between
        // steps.
        for (int i = 0; i < 6; i++) {
            play(250);
            long position = service.getPosition();
            assertTrue("position " + position, position >= 300 && position <= 1000 + 500);
        }
        assertEquals("Title 0", title());
        service.resetRepeatAB();
        play(1500);
        assertEquals("Title 1", title());
    }

    @Test
    public void enqueueNextAndAtEndMoveAndRemoveKeepTheCurrentTrack() {
        playQueue(0);
        // from a browser's menu: play next (2), then add to the end (3)
        MediaUtils.playList(app, new long[] {all[5]}, 2);
        // The second play-next lands after the first one rather than straight after the current
        // track, as the expected order shows.
        MediaUtils.playList(app, new long[] {all[6]}, 2);
        MediaUtils.playList(app, new long[] {all[7]}, 3);
        idle();
        List<Long> queue = new ArrayList<>();
        for (MediaFile2 item : service.getQueue()) {
            queue.add(item.getId());
        }
        assertEquals(List.of(ids[0], all[5], all[6], ids[1], ids[2], ids[3], ids[4], all[7]), queue);
        service.next(false);
        assertEquals("Title 5", title());
        service.next(false);
        assertEquals("Title 6", title());

        // the now-playing list's drag and drop: the playing track to the top, then another one above it
        service.moveQueueItem(2, 0);
        assertEquals(0, service.getQueuePosition());
        service.moveQueueItem(4, 0);
        assertEquals(1, service.getQueuePosition());
        assertEquals("Title 6", title());
        // deleted tracks leave the queue: one before the playing track, then the playing one
        service.removeItemsById(ids[2], true, true);
        assertEquals(0, service.getQueuePosition());
        service.removeItemsById(all[6], true, true);
        idle();
        assertEquals("the track after it plays", "Title 0", title());
        assertTrue(service.isPlaying());
    }

    @Test
    public void shuffleHistoryFollowsInsertsRemovalsAndMoves() {
        playQueue(4);
        press("shuffle");
        service.next(false);
        // a track is put after the current one: the played track may move up
        MediaUtils.playList(app, new long[] {ids[2]}, 2);
        service.previous(false, false, false);
        assertEquals("Title 4", title());

        service.next(false);
        // a track before the played one is deleted
        int removed = indexOf(ids[4]) - 1;
        if (removed == service.getQueuePosition()) {
            removed--;
        }
        service.removeItemsById(service.getQueue().get(removed).getId(), true, true);
        service.previous(false, false, false);
        assertEquals("Title 4", title());

        service.next(false);
        // the played track is dragged to the top
        service.moveQueueItem(indexOf(ids[4]), 0);
        service.previous(false, false, false);
        assertEquals("Title 4", title());
    }

    /**
     * Linear search of the service's queue by media id, returning -1 when the id is absent.
     */
    private int indexOf(long id) {
        for (int i = 0; i < service.getQueue().size(); i++) {
            if (service.getQueue().get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void anUnplayableFileIsReportedAndSkipped() throws Exception {
        // Deleting the second entry's file before playing makes next run into a file that cannot
        // be opened.
        new File(app.getFilesDir(), "music/t1.wav").delete();
        playQueue(0);
        service.next(false);
        idle();
        // The toast names the missing file, and playback goes on to Title 2 without stopping.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("t1"));
        assertEquals("Title 2", title());
        assertTrue(service.isPlaying());
    }
}
