/*
 * Drives the sound-effect windows under Robolectric and checks what each control writes to
 * JFilePlayer's int settings and to the app's preferences. Every screen is opened through
 * SfxTesting.open, and the service hosted in setUp is registered with SfxTesting.host, so
 * tearDown's closeAll destroys all of them after each test. Some tests go through the player: they
 * tap tb_sfx, pick a row of the popup menu by its tag and read the intent the player started. The
 * others open a window by class. Each test asserts the engine values after its taps, clicks or
 * drags.
 */
package com.selneria.jetaudio.SFX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import com.selneria.jetaudio.JFilePlayer;
import com.selneria.jetaudio.MediaPlaybackActivity;
import com.selneria.jetaudio.MediaPlaybackService;
import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.testing.FakeMediaStore;
import com.selneria.jetaudio.testing.ServiceHost;
import com.selneria.jetaudio.ui_component.JRotateImageButton;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The sound-effect plug-in windows, as the player's sound-effect menu opens them, and what reaches the engine. */
@RunWith(RobolectricTestRunner.class)
public class SoundEffectWindowsTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        FakeMediaStore.install();
        // Hosting goes through SfxTesting.host so that closeAll later calls onDestroy on this
        // service.
        SfxTesting.host(ServiceHost.host(MediaPlaybackService.class));
        app = RuntimeEnvironment.getApplication();
        // The crystalizer and Bongiovi tests read the windows' stored values back through these
        // preferences.
        prefs = MediaUtils.getPreferences(app);
    }

    @After
    public void tearDown() {
        // Destroys the screens newest first, then the service, and runs any main-looper work that
        // is still queued.
        SfxTesting.closeAll();
    }

    /**
     * Opens a window with an explicit intent, bypassing the player's menu. SfxTesting.open runs
     * setup and idles the main looper before the activity is returned.
     */
    private <T extends Activity> T open(Class<T> window) {
        return SfxTesting.open(window, new Intent(app, window)).get();
    }

    /**
     * Starts the player the way the app does. MediaUtils.openPlayer is called from a plain
     * launcher activity, and the intent it started is taken from the launcher's shadow. Both
     * activities are registered for closing after the test.
     */
    private MediaPlaybackActivity openPlayer() {
        Activity launcher = SfxTesting.open(Activity.class, new Intent(app, Activity.class)).get();
        MediaUtils.openPlayer(launcher, false);
        return SfxTesting.open(MediaPlaybackActivity.class, Shadows.shadowOf(launcher).getNextStartedActivity()).get();
    }

    /** Taps the row of the player's sound-effect menu that has the tag. */
    private void soundMenu(MediaPlaybackActivity player, int row) {
        // The main looper is idled so that any work the click posted runs before the latest popup
        // is fetched.
        player.findViewById(R.id.tb_sfx).performClick();
        SfxTesting.idle();
        PopupWindow menu = Shadows.shadowOf(app).getLatestPopupWindow();
        // findViewWithTag compares by equals, so the int is boxed to an Integer and must equal the
        // row's own tag.
        menu.getContentView().findViewWithTag(row).performClick();
        // the menu answers a tap after 100 ms
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    @Test
    public void playerSoundMenuOpensEachWindow() {
        MediaPlaybackActivity player = openPlayer();
        List<String> opened = new ArrayList<>();
        // The expected list below pairs these rows in order: 16 user EQ bands, 10 user settings,
        // 11 AM3D, 12 crystalizer, 13 Bongiovi, 14 MAXX, 15 profile manager.
        for (int row : new int[] {16, 10, 11, 12, 13, 14, 15}) {
            soundMenu(player, row);
            // Drains every intent started since the previous row and keeps only classes in the SFX
            // package, so other started activities don't shift the positional match.
            for (Intent started; (started = Shadows.shadowOf(player).getNextStartedActivity()) != null; ) {
                if (started.getComponent().getClassName().contains(".SFX.")) {
                    // The short class name drops the component's package prefix, leaving names
                    // such as .SFX.JpXTALSettingWnd.
                    opened.add(started.getComponent().getShortClassName());
                }
            }
        }
        assertEquals(Arrays.asList(".SFX.JpEQUserBandSettingWnd", ".SFX.JpSFXUserSettingWnd", ".SFX.JpAM3DSettingWnd",
                ".SFX.JpXTALSettingWnd", ".SFX.JpBGVSettingWnd", ".SFX.JpMAXXSettingWnd", ".SFX.SfxProfileManager"), opened);
    }

    /** The protector's checks (stand-in) all answer no: the window opens unlicensed, a tap opens neither the bass nor the treble modes. */
    @Test
    public void maxxWindowOpensWithBassAndTrebleModesLocked() {
        MediaPlaybackActivity player = openPlayer();
        soundMenu(player, 14);
        Intent started = Shadows.shadowOf(player).getNextStartedActivity();
        assertEquals(JpMAXXSettingWnd.class.getName(), started.getComponent().getClassName());
        // The window is built from the very intent the menu started, so any extras the player put
        // on it reach the window.
        JpMAXXSettingWnd maxx = SfxTesting.open(JpMAXXSettingWnd.class, started).get();
        assertEquals("", maxx.getLicenseState());
        // At this point the latest popup is still the sound menu, and staying so after each tap
        // means no spinner list opened.
        PopupWindow soundMenu = Shadows.shadowOf(app).getLatestPopupWindow();
        for (int locked : new int[]{R.id.BassToggleLabel, R.id.TrebleToggleLabel}) {
            View spinner = maxx.findViewById(locked);
            tapCentre(spinner);
            assertSame(soundMenu, Shadows.shadowOf(app).getLatestPopupWindow());
            // nor does a hold, which opens a spinner's list while the finger is down
            SfxTesting.touch(spinner, MotionEvent.ACTION_DOWN, spinner.getWidth() / 2f, spinner.getHeight() / 2f);
            // Two seconds held down covers the time a spinner takes to open its list on a hold.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertSame(soundMenu, Shadows.shadowOf(app).getLatestPopupWindow());
            SfxTesting.touch(spinner, MotionEvent.ACTION_UP, spinner.getWidth() / 2f, spinner.getHeight() / 2f);
        }
        // the same tap opens the modes that have no lock
        tapCentre(maxx.findViewById(R.id.WideToggleLabel));
        // Only the unlocked spinner's tap is expected to leave a showing popup as the latest.
        assertTrue(Shadows.shadowOf(app).getLatestPopupWindow().isShowing());
    }

    /** The MAXX wide mode once picked stays picked, in the window and the engine, when the window opens again. */
    @Test
    public void maxxModeStaysPickedWhenTheWindowOpensAgain() {
        JpMAXXSettingWnd maxx = open(JpMAXXSettingWnd.class);
        ((Spinner) maxx.findViewById(R.id.WideToggleLabel)).setSelection(1);
        // Runs the posted layout and selection callbacks, which is where the spinner's listener
        // pushes the mode to the engine.
        SfxTesting.idle();
        assertEquals(1, JFilePlayer.getIntInfo("MAXX_Wide_Mode"));

        // A new instance opened while the first is still open. Its spinner must show position 1,
        // and opening it must not reset the engine value.
        JpMAXXSettingWnd again = open(JpMAXXSettingWnd.class);
        assertEquals(1, ((Spinner) again.findViewById(R.id.WideToggleLabel)).getSelectedItemPosition());
        assertEquals(1, JFilePlayer.getIntInfo("MAXX_Wide_Mode"));
    }

    /**
     * Down and up at the view's centre, with no delay, so each event is stamped at the current
     * uptime and reads as a tap. The idle afterwards runs any posted click work.
     */
    private static void tapCentre(View view) {
        SfxTesting.touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        SfxTesting.touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
        SfxTesting.idle();
    }

    @Test
    public void crystalizerSwitchAndDepthReachTheEngine() {
        JpXTALSettingWnd xtal = open(JpXTALSettingWnd.class);
        // Switching on pushes both the flag and a depth. The depth reads 50 before the seek bar is
        // touched.
        SfxTesting.click(xtal, R.id.sfx_onoff_toggle_buton);
        assertEquals(1, JFilePlayer.getIntInfo("XTAL_Flag"));
        assertEquals(50, JFilePlayer.getIntInfo("XTAL_Depth"));

        // SfxTesting.tap puts x at paddingLeft + width * step / max. With max 100 and an inner
        // width of 200 px, for example, step 80 lands 160 px past the left padding.
        SfxTesting.tap((SeekBar) xtal.findViewById(R.id.xtal_depth_seekbar), 80);
        assertEquals(80, JFilePlayer.getIntInfo("XTAL_Depth"));
        // The depth is also kept under the current profile's key, and the switch above left the on
        // flag stored as true.
        assertEquals(80, prefs.getInt(MediaUtils.getXtalDepthKey(app), 0));
        assertTrue(prefs.getBoolean(MediaUtils.getXtalOnKey(app), false));
    }

    @Test
    public void am3dSwitchBandAndKnobReachTheEngine() {
        JpAM3DSettingWnd am3d = open(JpAM3DSettingWnd.class);
        SfxTesting.click(am3d, R.id.sfx_onoff_toggle_buton);
        assertEquals(1, JFilePlayer.getIntInfo("AM3D_Flag"));
        assertEquals(50, JFilePlayer.getIntInfo("AM3D_Bass_Depth"));
        SfxTesting.click(am3d, R.id.BassToggleButton);
        assertEquals(1, JFilePlayer.getIntInfo("AM3D_Bass_Flag"));

        // a quarter turn clockwise on the bass knob
        JRotateImageButton knob = am3d.findViewById(R.id.Bass_Rotatebutton);
        // radius serves as the centre on both axes. The drag starts 40 px above the centre (12
        // o'clock) and moves to 40 px right of it (3 o'clock), a clockwise quarter turn since
        // screen y grows downward.
        int r = knob.radius;
        SfxTesting.touch(knob, MotionEvent.ACTION_DOWN, r, r - 40);
        SfxTesting.touch(knob, MotionEvent.ACTION_MOVE, r + 40, r);
        SfxTesting.touch(knob, MotionEvent.ACTION_UP, r + 40, r);
        SfxTesting.idle();
        // The knob must have left 50, the depth set when switching on. The engine and the label
        // must both follow its new position.
        assertNotEquals(50, knob.getPos());
        assertEquals(knob.getPos(), JFilePlayer.getIntInfo("AM3D_Bass_Depth"));
        assertEquals(Integer.toString(knob.getPos()), ((TextView) am3d.findViewById(R.id.Bass_RotateValue)).getText().toString());
    }

    /** Bongiovi keeps its headphone-amp switch per output (headphones, speaker, Bluetooth). */
    @Test
    public void bongioviKeepsItsSettingsPerOutput() {
        JpBGVSettingWnd bgv = open(JpBGVSettingWnd.class);
        SfxTesting.click(bgv, R.id.bgv_onoff_toggle_buton);
        assertEquals(1, JFilePlayer.getIntInfo("BGV_Flag"));
        SfxTesting.click(bgv, R.id.bgv_hp_toggle_button);
        assertEquals(1, JFilePlayer.getIntInfo("BGV_HP_Flag"));

        // Choosing the speaker output stores 1 as the output. The HP flag was never set for
        // speakers, so the engine now gets 0.
        SfxTesting.click(bgv, R.id.speaker_option_toggle_button);
        assertEquals(1, prefs.getInt(MediaUtils.getBgvOutputKey(app), 0));
        assertEquals(0, JFilePlayer.getIntInfo("BGV_HP_Flag"));
        SfxTesting.click(bgv, R.id.headphone_option_toggle_button);
        // The default of -1 makes sure the 0 read here is the stored headphone output and not the
        // fallback. The flag set earlier for headphones comes back in the engine and in the
        // toggle.
        assertEquals(0, prefs.getInt(MediaUtils.getBgvOutputKey(app), -1));
        assertEquals(1, JFilePlayer.getIntInfo("BGV_HP_Flag"));
        assertTrue(bgv.findViewById(R.id.bgv_hp_toggle_button).isSelected());
    }
}
