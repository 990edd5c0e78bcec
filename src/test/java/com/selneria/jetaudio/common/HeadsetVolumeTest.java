package com.selneria.jetaudio.common;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import com.selneria.jetaudio.JBaseActivityClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** One music volume per output: plugging a headset in or out brings back the volume that output had. */
@RunWith(RobolectricTestRunner.class)
public class HeadsetVolumeTest {

    private static void plug(Application app, int state) {
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachOutputGetsBackItsOwnVolume() {
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        Robolectric.buildActivity(JBaseActivityClass.class).setup();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);

        plug(app, 1);
        // nothing stored for the headset yet: 30% of the range
        assertEquals((int) (max * 0.3), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);

        plug(app, 0);
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        plug(app, 0);
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        plug(app, 1);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
