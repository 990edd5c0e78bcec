/*
 * Drives the app's start-up paths under Robolectric against a fake media store and a hosted
 * playback service. It covers the application's receivers and foreground tracking, the launcher's
 * choice of screen, and the player and playlist launch activities. Each test starts activities
 * through start(), which runs full setup and then drains the main looper, and only then reads the
 * next started activity through opened(). State passes between screens through the preferences
 * from MediaUtils.getPreferences and the queue that saveQueue writes through the service. A test
 * therefore writes these before it starts the activity that reads them.
 */
package com.selneria.jetaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.selneria.jetaudio.testing.FakeMediaStore;
import com.selneria.jetaudio.testing.ServiceHost;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import unnamed.MediaFile2;

/** The program's start: the application, the launcher and its two launch variants. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Shared application context; its package manager supplies the launcher intent and resolves
     * the playlist shortcut.
     */
    private Application app;
    private SharedPreferences prefs;
    /**
     * Fake library installed fresh for each test; the track ids it returns are what saveQueue and
     * the playlist refer to.
     */
    private FakeMediaStore media;
    /**
     * Playback service hosted without any screen bound to it; saveQueue writes its queue and the
     * shortcut test reads it back.
     */
    private MediaPlaybackService service;

    @Before
    public void setUp() {
        media = FakeMediaStore.install();
        service = ServiceHost.host(MediaPlaybackService.class);
        app = RuntimeEnvironment.getApplication();
        prefs = MediaUtils.getPreferences(app);
        // a cold start: no screen has bound the service yet
        MediaUtils.service = null;
    }

    /** Starts the activity as Android does; returns it once its posted work has run. */
    private Activity start(Class<? extends Activity> cls, Intent intent) {
        // setup() carries the activity through create, start and resume; the idle afterwards runs
        // work the activity posted during start-up, so the caller sees what it opened.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Intent launcherIntent() {
        // The intent a home-screen launcher would send, resolved from the manifest, so the
        // activity gets the same action and categories as a real launch.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private static String opened(Activity activity) {
        // Pops the next activity the screen started, so each call consumes one entry; null when
        // the screen started nothing, as in the task-root case.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The service saves its queue and position the way it does when playback stops. */
    private void saveQueue(int position, long... ids) {
        // MediaFile2 entries are built from ids alone, in the order given; openQueue then makes
        // position current, e.g. position 1 over ids a, b makes b current.
        ArrayList<MediaFile2> tracks = new ArrayList<>();
        for (long id : ids) {
            tracks.add(new MediaFile2(id));
        }
        service.openQueue(tracks, position);
        // Persisting the queue and position here means a launcher started afterwards finds a saved
        // queue.
        service.saveState(true);
    }

    @Test
    public void applicationWatchesTheScreensAndTheProcess() throws Exception {
        JApplication japp = (JApplication) app;
        // LocalBroadcastManager has no public lookup of registered receivers, so its private
        // mReceivers map is read by reflection to check both application receivers are present.
        Field field = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        field.setAccessible(true);
        Map<?, ?> receivers = (Map<?, ?>) field.get(LocalBroadcastManager.getInstance(app));
        assertTrue(receivers.containsKey(japp.versionChangeReceiver));
        assertTrue(receivers.containsKey(japp.ticReceiver));

        Activity launcher = start(MusicBrowserActivity.class, launcherIntent());
        // Starting the intent the launcher produced makes the browser the resumed screen that the
        // application tracks.
        Activity browser = start(ArtistBrowserActivity.class, shadowOf(launcher).getNextStartedActivity());
        assertSame("a started screen is where an app-open ad would show", browser, japp.currentActivity);

        // Android's ProcessLifecycleOwner reports the return to the foreground (Robolectric runs no start-up provider)
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // Moving the process lifecycle to stopped and back to started imitates a return from the
        // background, the event the application reacts to.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        assertNull("the ad was tried once on that screen", japp.currentActivity);
        assertFalse("the ad stand-in never shows an ad", japp.appOpenAdManager.adShowing);
    }

    @Test
    public void launcherOpensTheSavedTab() {
        // Tab index 4 is written under the launcher's preference key before start; the launcher is
        // expected to open the playlist screen and finish itself.
        prefs.edit().putInt("active_tab_v2", 4).commit();
        Activity launcher = start(MusicBrowserActivity.class, launcherIntent());
        assertEquals(PlaylistBrowserActivity.class.getName(), opened(launcher));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void tabBarOpensAnotherTabAndTheLauncherRemembersIt() {
        Activity artists = start(ArtistBrowserActivity.class, new Intent(app, ArtistBrowserActivity.class));
        // The Artists screen marks its own tab selected; performClick on the Albums tab returns
        // true only if a click listener ran.
        assertTrue(artists.findViewById(R.id.artisttab).isSelected());
        assertTrue(artists.findViewById(R.id.albumtab).performClick());
        assertEquals(AlbumBrowserActivity.class.getName(), opened(artists));
        assertTrue(artists.isFinishing());
        // The click also stores the new tab index, 1, which a later launcher start would read.
        assertEquals(1, prefs.getInt("active_tab_v2", 0));
    }

    @Test
    public void launcherOverARunningTaskOnlyClosesItself() {
        // The controller is built but not yet set up, so the task-root flag can be changed before
        // the activity is created.
        ActivityController<MusicBrowserActivity> controller = Robolectric.buildActivity(MusicBrowserActivity.class, launcherIntent());
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.setup();
        assertTrue(controller.get().isFinishing());
        // The launcher finishes without starting anything, so opened returns null.
        assertNull(opened(controller.get()));
    }

    @Test
    public void launcherResumesThePlayerOnlyWhenTheSavedQueueHoldsThePosition() {
        long a = media.addTrack("/sdcard/Music/a.mp3", "A", "Artist", "Album", "Rock", 1000, 1);
        long b = media.addTrack("/sdcard/Music/b.mp3", "B", "Artist", "Album", "Rock", 1000, 2);
        // Position 1 of a two-track queue is saved, and with show_player_launch set the launcher
        // is expected to go straight to the player.
        saveQueue(1, a, b);
        prefs.edit().putBoolean("show_player_launch", true).commit();
        Activity launcher = start(MusicBrowserActivity.class, launcherIntent());
        assertEquals(MediaPlaybackActivity.class.getName(), opened(launcher));
        assertTrue(launcher.isFinishing());

        // Overwriting curpos with 2 leaves a queue of size 2 whose valid indexes are 0 and 1. The
        // saved position then lies outside the queue, and the launcher opens a tab instead.
        prefs.edit().putInt("curpos", 2).commit();
        launcher = start(MusicBrowserActivity.class, launcherIntent());
        assertEquals("a position past the saved queue opens the tab", ArtistBrowserActivity.class.getName(), opened(launcher));
    }

    @Test
    public void playerLaunchActivityOpensThePlayer() {
        long a = media.addTrack("/sdcard/Music/a.mp3", "A", "Artist", "Album", "Rock", 1000, 1);
        saveQueue(0, a);
        // A one-track queue at position 0 is saved and show_player_launch is left unset, yet
        // PlayerLaunchActivity still opens the player.
        Activity launcher = start(PlayerLaunchActivity.class, new Intent(Intent.ACTION_MAIN).setClass(app, PlayerLaunchActivity.class));
        assertEquals(MediaPlaybackActivity.class.getName(), opened(launcher));
    }

    @Test
    public void playlistShortcutPlaysThePlaylist() throws Exception {
        long a = media.addTrack("/sdcard/Music/a.mp3", "A", "Artist", "Album", "Rock", 1000, 1);
        long b = media.addTrack("/sdcard/Music/b.mp3", "B", "Artist", "Album", "Rock", 1000, 2);
        // The playlist order b then a reverses insertion order, so the queue checks can tell
        // playlist order from library order.
        long playlist = media.addPlaylist("Road", b, a);
        // the shortcut PlaylistBrowserActivity makes, resolved by the home screen through the manifest
        Intent shortcut = new Intent(Intent.ACTION_VIEW);
        // Uri.EMPTY with this MIME type is what the manifest filter must match, and
        // resolveActivity picks the target as a home screen would.
        shortcut.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/com.selneria.jetaudio.jetaudio_playlist");
        shortcut.putExtra("playlist", String.valueOf(playlist));
        String target = app.getPackageManager().resolveActivity(shortcut, 0).activityInfo.name;
        assertEquals(PlaylistLaunchActivity.class.getName(), target);

        // setClassName pins the resolved target so that starting does not depend on resolution a
        // second time.
        Activity launcher = start(PlaylistLaunchActivity.class, shortcut.setClassName(app, target));
        // The playlist is played and the screen finished only after work completing in real time,
        // so the loop sleeps and drains the main looper until the launcher finishes or five
        // seconds pass.
        for (long end = System.currentTimeMillis() + 5000; !launcher.isFinishing() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(launcher.isFinishing());
        // The queue holds the playlist's two tracks in playlist order, b first, then a.
        assertEquals(2, service.getQueue().size());
        assertEquals(b, service.getQueue().get(0).getId());
        assertEquals(a, service.getQueue().get(1).getId());
        assertEquals(MediaPlaybackActivity.class.getName(), opened(launcher));
    }
}
