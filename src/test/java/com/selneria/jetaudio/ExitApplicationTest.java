/*
 * Checks that the playback service's exit command closes screens of both base kinds and stops the
 * service. Two screens are opened on a fake library, and the log of stopped services is drained so
 * only the exit counts. The command is then delivered through a direct onStartCommand call, and
 * the main looper is idled before the results are read.
 */
package com.selneria.jetaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import com.selneria.jetaudio.SFX.SfxProfileManager;
import com.selneria.jetaudio.testing.FakeMediaStore;
import com.selneria.jetaudio.testing.ServiceHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ExitApplication command of the settings-change broadcast closes every screen and stops the service. */
@RunWith(RobolectricTestRunner.class)
public class ExitApplicationTest {

    @Test
    public void exitCommandClosesTheScreensAndStopsTheService() {
        FakeMediaStore.install();
        MediaPlaybackService service = ServiceHost.host(MediaPlaybackService.class);
        Application app = RuntimeEnvironment.getApplication();
        Activity browser = Robolectric.buildActivity(ArtistBrowserActivity.class,
                new Intent(app, ArtistBrowserActivity.class)).setup().get();
        // SfxProfileManager gives a second kind of screen, so the exit has to reach both.
        Activity profiles = Robolectric.buildActivity(SfxProfileManager.class,
                new Intent(app, SfxProfileManager.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStoppedService pops one record per call and returns null once empty, so this loop
        // clears stops left over from setup.
        while (shadowOf(app).getNextStoppedService() != null) {
            // only the exit below counts
        }
        assertFalse(browser.isFinishing() || profiles.isFinishing());

        // the close button of the playback notification: the service sends settingsChange/ExitApplication
        service.onStartCommand(new Intent("com.selneria.jetaudio.musicservicecommand.exit")
                .setComponent(new ComponentName(app, MediaPlaybackService.class)), 0, 1);
        // Idling delivers the broadcast the service sent, letting both screens finish and the
        // service stop.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue("Activity_Base screen closed", browser.isFinishing());
        assertTrue("Activity_Root screen closed", profiles.isFinishing());
        // The first stop record after the drain must be this service's.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull("the service is stopped", stopped);
        assertEquals(MediaPlaybackService.class.getName(), stopped.getComponent().getClassName());
    }
}
