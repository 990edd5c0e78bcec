/*
 * Runs the real MediaPlaybackService under Robolectric with three generated 2000 ms WAV tracks in
 * a fake media store. The tests drive it from many sides: MediaUtils calls as the browsers make
 * them, calls on the bound service, notification actions, media-button and noisy broadcasts,
 * audio-focus changes, media-session callbacks and a screen-off broadcast. setUp hosts and binds
 * the service, then records the metachanged, playstatechanged and gapCount broadcasts in received,
 * and tests read the newest one of each with last. Playback steps run on the main looper, so each
 * action is followed by idling it before asserting. Service starts sent through PendingIntents or
 * receivers are only recorded until deliverStartedService hands them on.
 */
package com.selneria.jetaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import com.selneria.jetaudio.testing.FakeMediaStore;
import com.selneria.jetaudio.testing.Loopers;
import com.selneria.jetaudio.testing.ServiceHost;
import com.selneria.jetaudio.testing.WavFiles;
import com.selneria.jetaudio.utils.LockScreen.LockScreenForNonICS;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import unnamed.AdsUtils;
import unnamed.Logger;

/** The playback service as the screens, the notification, the media buttons and the system drive it. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
    private Application app;
    private MediaPlaybackService service;
    /**
     * Media ids of the generated tracks, in the order playQueue queues them.
     */
    private long[] ids;
    /**
     * Every caught broadcast, oldest first; last scans it from the end.
     */
    private final List<Intent> received = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Three tracks of 2000 ms each, so the idle times in the tests are measured against that
        // length.
        ids = WavFiles.addTracks(FakeMediaStore.install(), 3, 2000);
        service = ServiceHost.host(MediaPlaybackService.class);
        // Binding sets MediaUtils.service, which playQueue and the bound-service test use, and the
        // idle lets the connection arrive.
        MediaUtils.bindToService(app, null);
        idle();
        // Starts recorded during binding are dropped, so deliverStartedService sees only the
        // starts that a test causes.
        shadowOf(app).clearStartedServices();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selneria.jetaudio.metachanged");
        filter.addAction("com.selneria.jetaudio.playstatechanged");
        filter.addAction("com.selneria.jetaudio.gapCount");
        // as the screens listen
        Logger.registerReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the queue from the given track as the browsers do. */
    private void playQueue(int position) {
        assertTrue(MediaUtils.playTracks(app, ids, position, false));
        idle();
        assertTrue(service.isPlaying());
    }

    private Intent last(String action) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).getAction().equals(action)) {
                return received.get(i);
            }
        }
        // Null when no broadcast with that action has been caught since received was last cleared.
        return null;
    }

    /** Hands the service start recorded by a PendingIntent or a receiver to the service, as Android would. */
    private void deliverStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("nothing started the service", intent);
        // Flags 0 and start id 1 are passed as the values of a plain start.
        service.onStartCommand(intent, 0, 1);
    }

    @Test
    public void playingAQueueReportsItsTrackAndGoesOnAtTheTrackEnd() {
        playQueue(0);
        assertEquals(2, service.getPlayState());
        assertEquals("Title 0", service.getTrackName());
        Intent meta = last("com.selneria.jetaudio.metachanged");
        assertEquals("Title 0", meta.getStringExtra("track"));
        assertEquals(ids[0], meta.getLongExtra("id", -1));
        assertTrue(last("com.selneria.jetaudio.playstatechanged").getBooleanExtra("playing", false));

        // The list is cleared so that the metachanged read below can only come from the track
        // change.
        received.clear();
        // 2100 ms is past the end of the 2000 ms track, so by now the service should have moved to
        // position 1 and kept playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(1, service.getQueuePosition());
        assertEquals("Title 1", last("com.selneria.jetaudio.metachanged").getStringExtra("track"));
        assertTrue(service.isPlaying());
    }

    /** Mode 0 goes on at once; mode 2 starts the next track when the gap time has been counted down; a skip ends the gap. */
    @Test
    public void gapModeWaitsTheGapTimeBeforeTheNextTrack() throws Exception {
        // the modes as the player's gapless dialog stores and sends them
        MediaUtils.getPreferences(app).edit().putString("Gapless_Flag", "0").putInt("Gap_Time_Value", 2).commit();
        // Both the stored preference and the sfx parameter are set, and with mode 0 the next track
        // follows the first at once.
        MediaUtils.setSfxParam(app, "Gapless_Flag", 0);
        playQueue(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(1, service.getQueuePosition());
        assertTrue(service.isPlaying());

        MediaUtils.getPreferences(app).edit().putString("Gapless_Flag", "2").commit();
        // Mode 2 is switched on while track 1 is playing, so it applies at that track's end.
        MediaUtils.setSfxParam(app, "Gapless_Flag", 2);
        // About 2100 ms of track 1 have now passed, so it has ended and the service is counting
        // the gap instead of playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, service.getQueuePosition());
        assertFalse(service.isPlaying());
        long left = last("com.selneria.jetaudio.gapCount").getLongExtra("remaining_time", -1);
        // Gap_Time_Value 2 gives a countdown of about two seconds, so shortly after the track's
        // end the remaining time must lie between 1000 and 2300 ms.
        assertTrue(left > 1000 && left <= 2300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // After one more second, a later gapCount broadcast reports less time left while the queue
        // stays at position 1.
        assertTrue(last("com.selneria.jetaudio.gapCount").getLongExtra("remaining_time", -1) < left);
        assertEquals(1, service.getQueuePosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The second second ends the gap, and the service starts position 2.
        assertEquals(2, service.getQueuePosition());
        assertTrue(service.isPlaying());

        // the player's Next during the gap: the gap's end does not skip again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        // 2400 ms more ends track 2, so the gap before the queue goes back to position 0 has
        // begun.
        assertFalse(service.isPlaying());
        MediaUtils.service.next(true);
        Loopers.idleUntil("skipped", () -> service.getQueuePosition() == 0);
        // 1900 ms reaches past where that gap would have ended, and the position is still 0, so
        // the gap's end did not move the queue a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(0, service.getQueuePosition());
        assertTrue(service.isPlaying());
    }

    @Test
    public void theBoundServicePausesResumesSeeksAndSkips() throws Exception {
        playQueue(1);
        MediaPlaybackService bound = MediaUtils.service;
        bound.pause();
        idle();
        assertFalse(service.isPlaying());
        assertFalse(last("com.selneria.jetaudio.playstatechanged").getBooleanExtra("playing", true));

        bound.play(true);
        Loopers.idleUntil("resumed", service::isPlaying);
        // The position is read back at once, without idling, and must equal the 1500 ms the seek
        // asked for.
        bound.seekTo(1500, true);
        assertEquals(1500, service.getPosition());

        bound.next(true);
        // The test waits for the broadcast rather than the position, so that the metadata sent for
        // Title 2 has arrived.
        Loopers.idleUntil("next track", () -> "Title 2".equals(last("com.selneria.jetaudio.metachanged").getStringExtra("track")));
        assertEquals(2, service.getQueuePosition());
        // From position 2, with these flags, previous goes back to position 1 and playback
        // continues.
        bound.previous(true, false, false);
        Loopers.idleUntil("previous track", () -> service.getQueuePosition() == 1);
        assertTrue(service.isPlaying());
    }

    @Test
    public void theNotificationButtonsPauseAndSkip() throws Exception {
        playQueue(0);
        // The last foreground notification is the one posted for the playing track, and its
        // actions are used in the order noted below.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // shuffle, previous, play/pause, next, repeat
        notification.actions[2].actionIntent.send();
        // Sending the action's PendingIntent only records a service start, and delivering it is
        // what makes the service pause.
        deliverStartedService();
        Loopers.idleUntil("paused", () -> !service.isPlaying());

        // Action 3 is Next, and action 1 is Previous below.
        notification.actions[3].actionIntent.send();
        deliverStartedService();
        Loopers.idleUntil("next track", () -> service.getQueuePosition() == 1);
        notification.actions[1].actionIntent.send();
        deliverStartedService();
        Loopers.idleUntil("previous track", () -> service.getQueuePosition() == 0);
    }

    @Test
    public void theNotificationAndMediaSessionShowTheCurrentTrack() throws Exception {
        // Robolectric's media session hands what it is given to no one: keep it here
        Map<String, Object> session = new HashMap<>();
        // mBinder is replaced with a proxy that records the first argument of every call by method
        // name and then forwards the call, so the latest setMetadata and setPlaybackState can be
        // read back.
        Field field = MediaSession.class.getDeclaredField("mBinder");
        field.setAccessible(true);
        Object binder = field.get(service.mediaSession);
        field.set(service.mediaSession, Proxy.newProxyInstance(field.getType().getClassLoader(),
                new Class<?>[] {field.getType()}, (proxy, method, args) -> {
                    // Only the latest call for each method name is kept, with null for calls
                    // without arguments.
                    session.put(method.getName(), args != null && args.length > 0 ? args[0] : null);
                    return method.invoke(binder, args);
                }));
        playQueue(0);
        // The next track is started directly on the service instead of through MediaUtils.
        service.next(false);
        idle();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Title 1", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Artist is the artist name the generated tracks carry.
        assertEquals("Artist", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        MediaMetadata metadata = (MediaMetadata) session.get("setMetadata");
        assertEquals("Title 1", metadata.getString(MediaMetadata.METADATA_KEY_TITLE));
        // The duration in the session metadata matches the 2000 ms length of the generated track.
        assertEquals(2000, metadata.getLong(MediaMetadata.METADATA_KEY_DURATION));
        assertEquals(PlaybackState.STATE_PLAYING, ((PlaybackState) session.get("setPlaybackState")).getState());
    }

    /** A connected watch is sent the playing track when it starts. */
    @Test
    public void aConnectedWatchIsSentThePlayingTrack() {
        // A provider is registered under the watch app's authority, so the service finds a
        // connected watch when it checks.
        Robolectric.setupContentProvider(ConnectedWatch.class, "com.getpebble.android.provider");
        playQueue(0);
        String sent = null;
        // Every recorded broadcast is scanned, and the last SEND message found is the one checked.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getAction().equals("com.getpebble.action.app.SEND")) {
                sent = intent.getStringExtra("msg_data");
            }
        }
        assertNotNull("nothing sent to the watch", sent);
        assertTrue(sent, sent.contains("Title 0"));
    }

    /** The watch app's state provider, answering that a watch is connected. */
    public static class ConnectedWatch extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query gets one row whose connected column is 1, whatever the URI, projection or
         * selection.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor state = new MatrixCursor(new String[] {"connected"});
            state.addRow(new Object[] {1});
            return state;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aTransientFocusLossPausesAndTheGainResumes() {
        playQueue(0);
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        // The listener comes from the last focus request, the one the service made when playback
        // started.
        AudioManager.OnAudioFocusChangeListener listener = audio.getLastAudioFocusRequest().listener;
        // A transient loss is sent straight to the listener, the way the system would send it.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idle();
        assertFalse(service.isPlaying());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // The resume after the gain is not checked at once: 150 ms of main-looper time are allowed
        // for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertTrue(service.isPlaying());
    }

    @Test
    public void mediaButtonsAndHeadsetUnplugControlPlayback() throws Exception {
        playQueue(0);
        // An explicit broadcast to the app's receiver carrying a Next key-down, as a headset
        // button would send it.
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app, MediaButtonIntentReceiver.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        app.sendBroadcast(button);
        idle();
        // The receiver's start of the service is only recorded, and delivering it makes the
        // service skip to position 1.
        deliverStartedService();
        Loopers.idleUntil("next track", () -> service.getQueuePosition() == 1);
        assertTrue(service.isPlaying());

        // The noisy broadcast is sent with no extras, as the system sends it when a headset is
        // unplugged.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertFalse(service.isPlaying());
    }

    /** With the UI unlocker bought and a lock-screen style of the player's own, the screen going off opens its lock screen. */
    @Test
    public void theScreenGoingOffOpensTheLockScreenPlayer() {
        playQueue(0);
        // The purchase flag is reset in finally, so later tests see the default even if an assert
        // fails.
        AdsUtils.setUiUnlockerPurchased(app, true);
        try {
            MediaUtils.getPreferences(app).edit().putString("lockscreen_mode", "4").commit();
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            // A non-null resolveActivity shows that the started activity is declared in the
            // manifest.
            assertNotNull("declared in the manifest", app.getPackageManager().resolveActivity(started, 0));
            LockScreenForNonICS screen = Robolectric.buildActivity(LockScreenForNonICS.class, started).setup().get();
            idle();
            assertEquals("Title 0", screen.titleView.getText().toString());
        } finally {
            AdsUtils.setUiUnlockerPurchased(app, false);
        }
    }

    @Test
    public void theQueueAndPositionComeBackWhenTheServiceIsCreatedAgain() {
        playQueue(1);
        // The seek to 1200 ms and the pause come before the old instance is destroyed.
        service.seekTo(1200, true);
        service.pause();
        idle();
        // Android stops the idle service, and creates it again on the next bind
        service.onUnbind(new Intent(app, MediaPlaybackService.class));
        service.onDestroy();
        // The new instance must bring back the three-track queue, position 1, the 1200 ms offset
        // and the paused state that the old one left.
        MediaPlaybackService again = ServiceHost.host(MediaPlaybackService.class);
        idle();
        assertEquals(3, again.getQueue().size());
        assertEquals(1, again.getQueuePosition());
        assertEquals("Title 1", again.getTrackName());
        assertEquals(1200, again.getPosition());
        assertFalse(again.isPlaying());
    }

    /** "Play all" from a media controller (a car, a watch) starts the library at its first track, every time. */
    @Test
    public void playAllFromAControllerStartsAtTheFirstTrack() {
        // The callback is an inner class, so it is created on the hosted service and acts on that
        // instance.
        MediaPlaybackService.MediaSessionCallback session = service.new MediaSessionCallback();
        // Five rounds show that a repeated Play all starts at position 0 again instead of moving
        // on.
        for (int i = 0; i < 5; i++) {
            session.onPlayFromMediaId("__PLAY_ALL__", null);
            idle();
            assertEquals(ids.length, service.getQueue().size());
            assertEquals(0, service.getQueuePosition());
        }
    }
}
