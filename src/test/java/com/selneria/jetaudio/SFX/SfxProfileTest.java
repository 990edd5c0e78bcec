/*
 * Tests the per-output sound profiles and the user sound-effect window against the playback
 * service handed to SfxTesting. Settings live in the app's shared preferences: the chosen profile
 * under "sfx_profile_current", and profile values under keys of the form "sfx_profileN_Setting".
 * Plain keys such as "Compander_Flag" lie outside any profile. The tests drive the profile wheel
 * with synthetic touches and add or remove a Bluetooth route through the media router shadow. They
 * read back what reached the engine with JFilePlayer.getIntInfo, and every window opened is closed
 * again after each test.
 */
package com.selneria.jetaudio.SFX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRouter;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import com.selneria.jetaudio.JFilePlayer;
import com.selneria.jetaudio.MediaPlaybackService;
import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.testing.FakeMediaStore;
import com.selneria.jetaudio.testing.ServiceHost;
import com.selneria.jetaudio.ui_component.WheelPicker.WheelPicker;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRouter;

/** The sound profiles (one per output: headphones, speaker, Bluetooth, remote) and the user sound-effect window. */
@RunWith(RobolectricTestRunner.class)
public class SfxProfileTest {
    /**
     * Both are set again before every test from the application Robolectric provides.
     */
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        FakeMediaStore.install();
        // The hosted service is passed to SfxTesting, which the open, click and tap helpers here
        // go through.
        SfxTesting.host(ServiceHost.host(MediaPlaybackService.class));
        app = RuntimeEnvironment.getApplication();
        prefs = MediaUtils.getPreferences(app);
    }

    @After
    public void tearDown() {
        // Closing every window opened during the test keeps windows from one test out of the next.
        SfxTesting.closeAll();
    }

    /**
     * Each window is opened with an explicit intent for its own class and returned as the running
     * activity.
     */
    private <T extends Activity> T open(Class<T> window) {
        return SfxTesting.open(window, new Intent(app, window)).get();
    }

    /** A slow drag of the wheel by whole items (positive: toward later items). */
    private static void turn(WheelPicker wheel, int items) {
        // Robolectric's default graphics measure no text, so the wheel gets the row height a device gives it
        wheel.itemHeight = 40;
        // With itemHeight 40 and items 1, the finger goes down at the centre and ends 40 px
        // higher; items -1 ends 40 px lower. The times 0, 2000 and 4000 ms keep the drag slow.
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        SfxTesting.touch(wheel, MotionEvent.ACTION_DOWN, x, y, 0);
        SfxTesting.touch(wheel, MotionEvent.ACTION_MOVE, x, y - items * wheel.itemHeight, 2000);
        SfxTesting.touch(wheel, MotionEvent.ACTION_UP, x, y - items * wheel.itemHeight, 4000);
        // Idling lets the wheel's new selection be written to preferences before the caller
        // asserts.
        SfxTesting.idle();
    }

    /** The wheel picks the output profile; an open effect window follows and keeps its values under that profile. */
    @Test
    public void choosingAProfileSwitchesTheEffectsOfItsOutput() {
        // Profile 0 gets the XTAL effect switched on with depth 80, so switching away and back can
        // show those values coming back.
        JpXTALSettingWnd xtal = open(JpXTALSettingWnd.class);
        SeekBar depth = xtal.findViewById(R.id.xtal_depth_seekbar);
        SfxTesting.click(xtal, R.id.sfx_onoff_toggle_buton);
        SfxTesting.tap(depth, 80);

        SfxProfileManager profiles = open(SfxProfileManager.class);
        WheelPicker wheel = profiles.findViewById(R.id.sfx_profile_wheel);
        // Profile 1 has no stored XTAL values, so the open window is expected to show the switch
        // off and a depth of 50. From then on, edits are stored under "sfx_profile1_" keys.
        turn(wheel, 1);
        assertEquals(1, prefs.getInt("sfx_profile_current", 0));
        assertFalse(xtal.findViewById(R.id.sfx_onoff_toggle_buton).isSelected());
        assertEquals(50, depth.getProgress());
        SfxTesting.tap(depth, 30);
        assertEquals(30, prefs.getInt("sfx_profile1_XTAL_Depth", 0));

        // Turning back to profile 0 restores both the window (on, 80) and the engine's XTAL_Depth.
        turn(wheel, -1);
        assertEquals(0, prefs.getInt("sfx_profile_current", -1));
        assertTrue(xtal.findViewById(R.id.sfx_onoff_toggle_buton).isSelected());
        assertEquals(80, depth.getProgress());
        assertEquals(80, JFilePlayer.getIntInfo("XTAL_Depth"));
    }

    /** A new output shows on the profile screen; with "Switch with the output" on, its profile is chosen and reaches the engine. */
    @Test
    public void profileFollowsTheOutputOnlyWhenSwitchedOn() {
        // Profile 2 is paired with the Bluetooth output here. Its stored preamp of 15 must show in
        // the engine as 5 once that profile is chosen.
        prefs.edit().putInt("sfx_profile2_Preamp", 15).commit();
        SfxProfileManager profiles = open(SfxProfileManager.class);
        ShadowMediaRouter router = Shadows.shadowOf((MediaRouter) app.getSystemService(MediaRouter.class));
        // With the auto-switch still off, the new route only changes the "current device" text,
        // and the profile stays at 0.
        router.addBluetoothRoute();
        SfxTesting.idle();
        assertEquals(0, prefs.getInt("sfx_profile_current", 0));
        assertEquals(String.format(app.getString(R.string.sfx_profile_current_device), app.getString(R.string.sfx_profile_bluetooth)),
                ((TextView) profiles.findViewById(R.id.sfx_profile_current)).getText().toString());

        // The route is removed before the switch is turned on, so that adding it again counts as a
        // new output appearing.
        router.removeBluetoothRoute();
        SfxTesting.click(profiles, R.id.sfx_profile_auto_switch);
        router.addBluetoothRoute();
        SfxTesting.idle();
        assertEquals(2, prefs.getInt("sfx_profile_current", 0));
        assertEquals(5, JFilePlayer.getIntInfo("Preamp"));
    }

    @Test
    public void resetDeletesOnlyTheCurrentProfilesSettings() {
        // Profile 1 is current and holds two values of its own, beside an unprefixed
        // Compander_Flag that the reset must leave alone.
        prefs.edit().putInt("sfx_profile_current", 1).putBoolean("sfx_profile1_Compander_Flag", true)
                .putInt("sfx_profile1_Reverb_Wet", 7).putBoolean("Compander_Flag", true).commit();
        SfxProfileManager profiles = open(SfxProfileManager.class);
        SfxTesting.click(profiles, R.id.sfx_profile_reset);
        // The reset only runs once the confirmation dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SfxTesting.idle();

        // Only the current profile's keys are gone. The plain key and the current-profile choice
        // remain, while the engine's Compander_Flag reads 0.
        assertFalse(prefs.contains("sfx_profile1_Compander_Flag"));
        assertFalse(prefs.contains("sfx_profile1_Reverb_Wet"));
        assertTrue(prefs.getBoolean("Compander_Flag", false));
        assertEquals(0, JFilePlayer.getIntInfo("Compander_Flag"));
        assertEquals(1, prefs.getInt("sfx_profile_current", 0));
    }

    @Test
    public void userEffectsSwitchesReachTheEngineAndAPresetIsChosen() {
        JpSFXUserSettingWnd sfx = open(JpSFXUserSettingWnd.class);
        // Turning Wide on also gives the engine its depth of 50 in the same step.
        SfxTesting.click(sfx, R.id.WideToggleButton);
        assertEquals(1, JFilePlayer.getIntInfo("Wide_Flag"));
        assertEquals(50, JFilePlayer.getIntInfo("Wide_Depth"));
        SfxTesting.click(sfx, R.id.Pitch_ToggleButton);
        assertEquals(1, JFilePlayer.getIntInfo("Pitch_Flag"));

        // The next preset is stored as the text "1", and its whole set of values replaces the
        // switches just turned on, in the engine as in the window.
        SfxTesting.click(sfx, R.id.plusoneclick);
        assertEquals(1, ((Spinner) sfx.findViewById(R.id.user_presets_spinner)).getSelectedItemPosition());
        assertEquals("1", prefs.getString(MediaUtils.getUserPresetPrefKey(app), null));
        // the chosen (never saved) preset goes to the engine whole
        assertEquals(0, JFilePlayer.getIntInfo("Wide_Flag"));
        assertEquals(0, JFilePlayer.getIntInfo("Pitch_Flag"));
        assertEquals(50, JFilePlayer.getIntInfo("AGC_Gain"));
        assertFalse(sfx.findViewById(R.id.WideToggleButton).isSelected());
    }
}
