/*
 * Checks MediaUtils' per-profile sound-effect keys in two ways. One test stores different values
 * under two profiles and lets SfxProfileManager switch between them. The other collects every
 * BGV-related key for all four profiles and three outputs into a set. The current profile is
 * chosen by writing sfx_profile_current straight to the preferences, and the MediaUtils key
 * getters then return that profile's names.
 */
package com.selneria.jetaudio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import com.selneria.jetaudio.SFX.SfxProfileManager;
import com.selneria.jetaudio.testing.FakeMediaStore;
import com.selneria.jetaudio.testing.ServiceHost;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * MediaUtils' sound-effect preference keys: each output profile (0 headphone, 1 speaker, 2 Bluetooth, 3 remote)
 * keeps its own settings, and the BGV output settings are kept per output.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundEffectProfileKeysTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = MediaUtils.getPreferences(app);

    /** Stores settings under the current profile's keys, as the effect windows do. */
    private void store(int profile, boolean bgvOn, int bgvOutput, int xtalDepth) {
        prefs.edit().putInt("sfx_profile_current", profile).commit();
        prefs.edit().putBoolean(MediaUtils.getBgvOnKey(app), bgvOn).putInt(MediaUtils.getBgvOutputKey(app), bgvOutput)
                .putBoolean(MediaUtils.getBgvHpFlagKey(app, bgvOutput), true)
                .putInt(MediaUtils.getXtalDepthKey(app), xtalDepth).commit();
    }

    @Test
    public void eachOutputProfileKeepsItsOwnSettings() {
        FakeMediaStore.install();
        ServiceHost.host(MediaPlaybackService.class);
        // Speaker profile gets BGV off, headphone output and depth 80. Headphone profile gets BGV
        // on, speaker output and depth 20. Profile 0 is written last, so it is current when the
        // manager opens.
        store(1, false, 0, 80);
        store(0, true, 1, 20);
        SfxProfileManager manager = Robolectric.buildActivity(SfxProfileManager.class,
                new Intent(app, SfxProfileManager.class)).setup().get();

        // the wheel picks the speaker profile: the service applies that profile's settings
        SfxProfileManager.applyProfileFromWheel(manager, 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, JFilePlayer.getIntInfo("BGV_Flag"));
        assertEquals(80, JFilePlayer.getIntInfo("XTAL_Depth"));

        SfxProfileManager.applyProfileFromWheel(manager, 0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, JFilePlayer.getIntInfo("BGV_Flag"));
        assertEquals(20, JFilePlayer.getIntInfo("XTAL_Depth"));
        assertEquals("the HP flag of the chosen output (speakers)", 1, JFilePlayer.getIntInfo("BGV_HP_Flag"));
    }

    @Test
    public void outputKeysDifferAndMatchTheNamesTheBgvWindowBuilds() {
        Set<String> keys = new HashSet<>();
        for (int profile = 0; profile < 4; profile++) {
            prefs.edit().putInt("sfx_profile_current", profile).commit();
            // The prefix is read after each switch, so it follows the profile just written.
            String prefix = MediaUtils.getPrefsKeyPrefix(app);
            // JpBGVSettingWnd reads the chosen output's preset as prefix + these names
            assertEquals(prefix + "BGV_headphone_preset", MediaUtils.getBgvHeadphoneProfileKey(app));
            assertEquals(prefix + "BGV_speaker_preset", MediaUtils.getBgvSpeakerProfileKey(app));
            assertEquals(prefix + "BGV_bluetooth_preset", MediaUtils.getBgvBluetoothProfileKey(app));
            keys.add(MediaUtils.getBgvHeadphoneProfileKey(app));
            keys.add(MediaUtils.getBgvSpeakerProfileKey(app));
            keys.add(MediaUtils.getBgvBluetoothProfileKey(app));
            for (int output = 0; output < 3; output++) {
                keys.add(MediaUtils.getBgvHpFlagKey(app, output));
                keys.add(MediaUtils.getBgvHpModeKey(app, output));
                keys.add(MediaUtils.getViperPresetHeadphone(app, output));
                keys.add(MediaUtils.getViperPresetHeadphoneMode(app, output));
            }
        }
        // Each profile gives 3 preset keys plus 4 keys for each of 3 outputs: 4 × (3 + 12) = 60.
        // Any key shared by two outputs or profiles would shrink the set.
        assertEquals("no two outputs or profiles share a key", 4 * (3 + 3 * 4), keys.size());
    }
}
