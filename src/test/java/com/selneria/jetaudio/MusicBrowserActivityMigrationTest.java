/*
 * Checks the preference migration run by MusicBrowserActivity. Some flags are overwritten on every
 * launch. Versioned blocks rewrite old values once and store a version key such as
 * lockscreen_mode_ver or layout_style_ver, so they are skipped afterwards. Each test seeds the
 * shared preferences, starts the launcher with the package's own launch intent and reads the
 * results back from the same preferences object.
 */
package com.selneria.jetaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.ThemeColors;

/** The launcher's preference migration, run by each start of the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MusicBrowserActivityMigrationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the preferences MediaUtils gives the app, so values written here are the ones the
     * migration reads and rewrites.
     */
    private final SharedPreferences prefs = MediaUtils.getPreferences(app);

    /**
     * Builds the launcher activity from the intent the system would use, then idles the main
     * looper so any work posted during start-up has run before the asserts.
     */
    private void launch() {
        Robolectric.buildActivity(MusicBrowserActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void flagsAreForcedEachLaunchAndVersionedBlocksRunOnce() {
        // Seeds old values: flags the migration is expected to turn off or on, lock-screen mode 2,
        // layout styles 3 and 2, a player theme already set and a playlist flag set to true.
        prefs.edit().putBoolean("facebook_use", true).putBoolean("full_screen_window_FLAG", true)
                .putBoolean("translucent_statusbar_FLAG", false).putBoolean("use_new_button", false)
                .putBoolean("notification_use_bluetooth_avrcp_FLAG", false)
                .putString("lockscreen_mode", "2").putString("layout_style_preferences_album", "3")
                .putString("layout_style_preferences_song", "2").putString("player_theme_preferences2", "3")
                .putBoolean("show_playlist_flag_recently_added_auto", true).commit();
        launch();
        // These five flags end with fixed values, whatever was stored before the launch.
        assertFalse(prefs.getBoolean("facebook_use", true));
        assertFalse(prefs.getBoolean("full_screen_window_FLAG", true));
        assertTrue(prefs.getBoolean("translucent_statusbar_FLAG", false));
        assertTrue(prefs.getBoolean("use_new_button", false));
        assertTrue(prefs.getBoolean("notification_use_bluetooth_avrcp_FLAG", false));
        assertEquals("lock screen modes 1..3 became 0", "0", prefs.getString("lockscreen_mode", null));
        assertEquals("layout styles from 3 up move by 2", "5", prefs.getString("layout_style_preferences_album", null));
        // Song style 2 is below 3, so it stays as it was; only styles of 3 or more move.
        assertEquals("2", prefs.getString("layout_style_preferences_song", null));
        assertNull("unset styles stay unset", prefs.getString("layout_style_preferences_artist", null));
        assertFalse(prefs.getBoolean("show_playlist_flag_recently_added_auto", true));
        assertTrue(prefs.getBoolean("show_playlist_flag_favorites_auto", false));
        // unset values get their defaults, set ones stay
        assertEquals("3", prefs.getString("player_theme_preferences2", null));
        assertEquals("2", prefs.getString("player_theme_preferences3", null));
        assertEquals("1", prefs.getString("albumart_mode_for_lockscreen2", null));
        // The accent defaults are the last index of ThemeColors.colors, so adding a colour there
        // changes the expected string.
        assertEquals(Integer.toString(ThemeColors.colors.length - 1), prefs.getString("browser_accent_color2", null));
        assertEquals(Integer.toString(ThemeColors.colors.length - 1), prefs.getString("player_accent_color2", null));
        assertEquals("5", prefs.getString("widget_background_color2", null));

        // The same old values are written again before a second launch to show which changes
        // repeat.
        prefs.edit().putBoolean("facebook_use", true).putString("lockscreen_mode", "3")
                .putString("layout_style_preferences_album", "3")
                .putBoolean("show_playlist_flag_recently_added_auto", true).commit();
        launch();
        // The flag is forced again on the second launch.
        assertFalse(prefs.getBoolean("facebook_use", true));
        // The versioned blocks have stored their version by now, so lock mode 3 and album style 3
        // are left as written.
        assertEquals("3", prefs.getString("lockscreen_mode", null));
        assertEquals("3", prefs.getString("layout_style_preferences_album", null));
        // The recently-added flag keeps its true value, so its block also ran only once.
        assertTrue(prefs.getBoolean("show_playlist_flag_recently_added_auto", false));
    }

    @Test
    public void lockScreenModesFourToSixGoBackToDefault() {
        // Mode 5 lies in the 4 to 6 range that this test expects reset to 0.
        prefs.edit().putString("lockscreen_mode", "5").commit();
        launch();
        assertEquals("0", prefs.getString("lockscreen_mode", null));
    }

    @Test
    public void aNonNumericValueEndsOnlyItsOwnBlock() {
        // lockscreen_mode and the album style are not numbers, while the artist style before the
        // album and the song style after it are numbers.
        prefs.edit().putString("lockscreen_mode", "auto").putString("layout_style_preferences_artist", "4")
                .putString("layout_style_preferences_album", "grid").putString("layout_style_preferences_song", "4")
                .commit();
        launch();
        // The version is still stored after the failure, so the same value is not parsed again on
        // the next launch.
        assertEquals("the block is not tried again", 1, prefs.getInt("lockscreen_mode_ver", 0));
        assertEquals("auto", prefs.getString("lockscreen_mode", null));
        assertEquals(1, prefs.getInt("layout_style_ver", 0));
        // Artist style 4 moved up by 2 before the album value stopped the layout block.
        assertEquals("6", prefs.getString("layout_style_preferences_artist", null));
        assertEquals("keys after the bad one are left", "4", prefs.getString("layout_style_preferences_song", null));
        // the blocks after them still ran
        assertEquals("5", prefs.getString("widget_background_color2", null));
        assertEquals(1, prefs.getInt("auto_show_playlist_flag_ver", 0));
    }
}
