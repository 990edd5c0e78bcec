package com.selneria.jetaudio.SFX;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import com.selneria.jetaudio.JFilePlayer;
import com.selneria.jetaudio.MediaPlaybackService;
import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.testing.FakeMediaStore;
import com.selneria.jetaudio.testing.ServiceHost;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import unnamed.PresetTable;

/** The equalizer window, opened with the intent of the player's sound-effect menu, and the engine behind the service. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerWindowTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        FakeMediaStore.install();
        SfxTesting.host(ServiceHost.host(MediaPlaybackService.class));
        app = RuntimeEnvironment.getApplication();
        prefs = MediaUtils.getPreferences(app);
    }

    @After
    public void tearDown() {
        SfxTesting.closeAll();
    }

    private ActivityController<JpEQUserBandSettingWnd> open() {
        return SfxTesting.open(JpEQUserBandSettingWnd.class, new Intent(app, JpEQUserBandSettingWnd.class));
    }

    @Test
    public void switchPresetBandAndPreampReachTheEngineAndTheSettingsStay() {
        ActivityController<JpEQUserBandSettingWnd> controller = open();
        JpEQUserBandSettingWnd eq = controller.get();
        assertEquals(32, ((Spinner) eq.findViewById(R.id.presets_spinner)).getSelectedItemPosition());

        SfxTesting.click(eq, R.id.eq_enabled);
        assertEquals(0, JFilePlayer.getIntInfo("EQ_Flag"));
        SfxTesting.click(eq, R.id.minusoneclick);
        assertEquals("31", prefs.getString(MediaUtils.getEqPresetKey(app), null));
        assertEquals(PresetTable.presets[31][4], SfxTesting.engineArray("EQ_Gains")[4]);

        SfxTesting.tap((SeekBar) eq.findViewById(R.id.eq_band3_seekbar), 16);
        assertEquals(6, SfxTesting.engineArray("EQ_Gains")[4]);
        assertEquals("6", ((TextView) eq.findViewById(R.id.eq_band3_value)).getText().toString());
        SfxTesting.tap((SeekBar) eq.findViewById(R.id.eq_preamp_seekbar), 15);
        assertEquals(5, JFilePlayer.getIntInfo("Preamp"));

        // Band edits go to preset files whose XML names are hidden strings (EffectPresetStorage): they are not
        // written, so a reopened window shows the built-in bands; the switch, preset and preamp are kept.
        controller.pause().stop().destroy();
        eq = open().get();
        assertFalse(eq.findViewById(R.id.eq_enabled).isSelected());
        assertEquals(31, ((Spinner) eq.findViewById(R.id.presets_spinner)).getSelectedItemPosition());
        assertEquals(15, ((SeekBar) eq.findViewById(R.id.eq_preamp_seekbar)).getProgress());
        assertEquals("5", ((TextView) eq.findViewById(R.id.eq_preamp_value)).getText().toString());
    }

    /** Ten sliders drive twenty engine bands: the bands between take the mean, the last one half; values stay in -10..10. */
    @Test
    public void tenSlidersSpreadOverTwentyBandsWithinTheirRange() {
        JpEQUserBandSettingWnd eq = open().get();
        SfxTesting.tap((SeekBar) eq.findViewById(R.id.eq_band1_seekbar), -5);
        SfxTesting.tap((SeekBar) eq.findViewById(R.id.eq_band10_seekbar), 25);
        assertArrayEquals(new int[] {-10, -10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 10, 5},
                SfxTesting.engineArray("EQ_Gains"));
        assertEquals("10", ((TextView) eq.findViewById(R.id.eq_band10_value)).getText().toString());
    }

    /** The preset buttons step through the 37 presets and wrap at both ends; the choice is kept as text. */
    @Test
    public void presetButtonsWrapAroundTheList() {
        prefs.edit().putString(MediaUtils.getEqPresetKey(app), "0").commit();
        JpEQUserBandSettingWnd eq = open().get();
        SfxTesting.click(eq, R.id.minusoneclick);
        assertEquals("36", prefs.getString(MediaUtils.getEqPresetKey(app), null));
        SfxTesting.click(eq, R.id.plusoneclick);
        assertEquals("0", prefs.getString(MediaUtils.getEqPresetKey(app), null));
    }
}
