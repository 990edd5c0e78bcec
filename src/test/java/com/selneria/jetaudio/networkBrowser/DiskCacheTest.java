/*
 * Tests the disk cache that keeps network files as they are played, against the SMB2 test server.
 * The first test goes through the UI. It taps a file on the network tab, checks the cached copy
 * byte for byte, and deletes the source so that a second play can only come from the cache. It
 * then clears the cache through the browser settings screen. The second test plays a favourite
 * through the media session with no activity, after resetting the cache manager's static fields.
 * The third test checks the key format and the least-recently-used eviction of LruDiskCache on its
 * own.
 */
package com.selneria.jetaudio.networkBrowser;

import static com.selneria.jetaudio.networkBrowser.NetworkTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import com.selneria.jetaudio.JFilePlayer;
import com.selneria.jetaudio.MediaPlaybackService;
import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.media_library.JMediaContentProvider;
import com.selneria.jetaudio.preferences.jetAudioSettingsActivity_v2;
import com.selneria.jetaudio.testing.FakeMediaStore;
import com.selneria.jetaudio.testing.ServiceHost;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import unnamed.LruDiskCache;
import unnamed.MediaFile2;

/** The disk cache of played network files, with the SMB2 server of .ci/servers. */
@RunWith(RobolectricTestRunner.class)
public class DiskCacheTest {
    /**
     * JUnit gives each test a fresh directory and deletes it afterwards, so the eviction test
     * never touches the app's real cache directory.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs once for the whole class, before any test opens the network tab.
     */
    @BeforeClass
    public static void noNetbios() {
        noBroadcasts();
    }

    /** A played file is kept in the cache and plays from there once the server has lost it; Settings clears it. */
    @Test
    public void playedFileIsCachedReadBackAndCleared() throws Exception {
        File one = writeWav(smbFolder("tab-cache"), "one.wav", 1200);
        JNetworkBrowserActivity tab = openNetworkTab();
        addServer(tab, SMB2_HOST + "/music/tab-cache", "Cache", "", "");
        open(tab, "Cache");
        clickRow(tab, "one.wav");
        MediaPlaybackService service = MediaUtils.service;
        waitFor("playback", service::isPlaying);
        // The cached copy is named by the key of the full smb URL, not of the local path on the
        // share.
        File cached = new File(JMusicDiskCacheManager.getRootDir(),
                JMusicDiskCacheManager.getKeyFromPath("smb://" + SMB2_HOST + "/music/tab-cache/one.wav"));
        // By the time playback is reported, the cache must already hold every byte of the source.
        assertArrayEquals(Files.readAllBytes(one.toPath()), Files.readAllBytes(cached.toPath()));

        service.stop();
        // With the source gone from the share, the second play can only succeed by reading the
        // cached copy.
        assertTrue(one.delete());
        // a second tap on the row within 1.2 s is a double tap
        Thread.sleep(1300);
        clickRow(tab, "one.wav");
        waitFor("playback from the cache", service::isPlaying);
        // The 1200 passed to writeWav comes back as the player's length, so the audio read from
        // the cache is the same file.
        assertEquals(1200, JFilePlayer.getLength());

        // EXTRA_SHOW_FRAGMENT opens the settings activity directly on the browser settings page.
        Intent settings = new Intent(tab, jetAudioSettingsActivity_v2.class).putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                jetAudioSettingsActivity_v2.BrowserSettingsFragment.class.getName());
        jetAudioSettingsActivity_v2 screen = Robolectric.buildActivity(jetAudioSettingsActivity_v2.class, settings).setup().get();
        PreferenceFragment browser = null;
        // The last BrowserSettingsFragment found wins; if there is none, browser stays null.
        for (Fragment f : screen.getFragmentManager().getFragments()) {
            browser = f instanceof jetAudioSettingsActivity_v2.BrowserSettingsFragment ? (PreferenceFragment) f : browser;
        }
        Preference clear = browser.findPreference("clear_network_cache");
        // Invokes the listener as a click would; the clearing runs only after the confirmation
        // dialog's positive button.
        clear.getOnPreferenceClickListener().onPreferenceClick(clear);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued on the main looper by the clear before the file is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cached.exists());
    }

    /** Job: a network track chosen in the car (a favourite) plays through the cache with no screen opened. */
    @Test
    public void carPlaysANetworkTrackWithNoScreenOpened() throws Exception {
        writeWav(smbFolder("car"), "car-only.wav", 900);
        String path = "smb://" + SMB2_HOST + "/music/car/car-only.wav";
        FakeMediaStore.install();
        // no screen has set the cache in this process: forget the one an earlier test's screen set
        for (String name : new String[]{"m_rootDir", "m_musicDiskCache"}) {
            Field field = JMusicDiskCacheManager.class.getDeclaredField(name);
            field.setAccessible(true);
            // Passing null as the target sets the static fields, so the final check passes only if
            // the service path sets up the cache itself.
            field.set(null, null);
        }
        MediaPlaybackService service = ServiceHost.host(MediaPlaybackService.class);
        // The file has no media id, so it is stored by its path; the first toggle rates it 5,
        // which makes it a favourite.
        JMediaContentProvider.setRating(service, new MediaFile2(path, "car-only", 900));
        // -12 is the playlist id that the library tests read favourites under.
        service.new MediaSessionCallback().onPlayFromMediaId("__BY_PLAYLIST__/-12|$0", null);
        waitFor("playback", service::isPlaying);
        assertTrue(new File(JMusicDiskCacheManager.getRootDir(), JMusicDiskCacheManager.getKeyFromPath(path)).isFile());
    }

    /** Keys are single file names; making room drops the least recently used files, and a read counts as a use. */
    @Test
    public void keysAndEviction() throws Exception {
        // Each ':', '/', '?' and the tab become '_', while '@' and '.' are kept, so the whole URL
        // becomes one file name.
        assertEquals("smb___u_p@host_dir_a_b.mp3_",
                JMusicDiskCacheManager.getKeyFromPath("smb://u:p@host/dir/a?b.mp3\t"));
        File root = folder.getRoot();
        // The limit is 100, and get returns the File for a key whether or not it exists yet.
        LruDiskCache cache = new LruDiskCache(root, 100);
        Files.write(cache.get("old").toPath(), new byte[40]);
        Files.write(cache.get("newer").toPath(), new byte[30]);
        // Explicit times make "old" older than "newer" before the read below.
        cache.get("old").setLastModified(1000000000000L);
        cache.get("newer").setLastModified(1000000100000L);
        cache.get("old");
        // Adding 50 to the 40 + 30 already stored gives 120, over the limit of 100. Dropping
        // "newer" leaves 90, which fits, because the read of "old" made it the more recent.
        cache.put("next", 50);
        assertTrue(cache.get("old").exists());
        assertFalse(cache.get("newer").exists());
    }
}
