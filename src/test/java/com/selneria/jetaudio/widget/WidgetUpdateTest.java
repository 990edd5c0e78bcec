/*
 * Checks that a 4x1 widget follows the playback service and that its next button drives it. Two
 * generated tracks are put in a fake store, the service is hosted and bound, and playback starts
 * at the first track. Once the widget is placed, its title and play-button image are checked, and
 * the image is checked again after a pause. The next button's click yields a service intent, which
 * the test passes to onStartCommand itself. It then waits until the widget's title changes.
 */
package com.selneria.jetaudio.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.selneria.jetaudio.MediaPlaybackService;
import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.testing.FakeMediaStore;
import com.selneria.jetaudio.testing.Loopers;
import com.selneria.jetaudio.testing.ServiceHost;
import com.selneria.jetaudio.testing.WavFiles;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home screen widgets show what the playback service plays, and their buttons drive it. */
@RunWith(RobolectricTestRunner.class)
public class WidgetUpdateTest {

    /**
     * Binding, playback and widget updates post work to the main looper, so every step is followed
     * by this drain before its effects are checked.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Compares drawables by the resource id the shadow recorded when creating them, not by their
     * pixels.
     */
    private static int playButtonImage(View widget) {
        ImageView button = widget.findViewById(R.id.control_play);
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aWidgetShowsTheCurrentTrackAndPlayStateAndItsButtonsDriveTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long[] ids = WavFiles.addTracks(FakeMediaStore.install(), 2, 2000);
        MediaPlaybackService service = ServiceHost.host(MediaPlaybackService.class);
        MediaUtils.bindToService(app, null);
        idle();
        // Clearing the earlier service starts makes getNextStartedService below return the intent
        // from the widget's click.
        shadowOf(app).clearStartedServices();
        // Position 0 starts the queue at the first of the two ids.
        MediaUtils.playTracks(app, ids, 0, false);
        idle();

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // the launcher places the widget: its update asks the running service for the current track
        int id = widgets.createWidget(MediaAppWidgetProvider_4x1.class, R.layout.appwidget_4x1_def);
        idle();
        View view = widgets.getViewFor(id);
        assertEquals("Title 0", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals(R.drawable.widget_def_v3_btn_dark_play_selector, playButtonImage(view));

        service.pause();
        idle();
        // The view is fetched again because each widget update leaves a new view with the shadow
        // manager.
        view = widgets.getViewFor(id);
        assertEquals(R.drawable.widget_def_v3_btn_dark_pause_selector, playButtonImage(view));

        // the widget's next button
        view.findViewById(R.id.control_next).performClick();
        // Robolectric only records the started service, so the intent is checked here and handed
        // to onStartCommand by the test.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals("com.selneria.jetaudio.musicservicecommand.next", started.getAction());
        service.onStartCommand(started, 0, 1);
        // The track change may take several looper rounds, so idleUntil keeps draining until the
        // title reads "Title 1".
        Loopers.idleUntil("the widget shows the next track",
                () -> "Title 1".equals(((TextView) widgets.getViewFor(id).findViewById(R.id.title)).getText().toString()));
        // Position 1 is the second of the two queued tracks.
        assertEquals(1, service.getQueuePosition());
    }
}
