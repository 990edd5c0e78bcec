/*
 * Checks that a new 4x2 widget's settings screen saves the chosen look and that the placed widget
 * then shows it. A fake media store is installed and the playback service hosted, then
 * Robolectric's shadow widget manager places the widget and returns its id. The settings activity
 * is opened with the configure intent carrying that id. Two list preferences are set, the save
 * entry is clicked, and the main looper is drained. Then the test checks the activity's result,
 * the per-widget stored values and the widget's background color.
 */
package com.selneria.jetaudio.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListView;
import com.selneria.jetaudio.MediaPlaybackService;
import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.testing.FakeMediaStore;
import com.selneria.jetaudio.testing.ServiceHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: the widget's settings screen, opened by the home screen for a new widget, stores its look and the widget shows it. */
@RunWith(RobolectricTestRunner.class)
public class WidgetSettingsTest {

    @Test
    public void storesTheWidgetsOptionsAndTheWidgetShowsThem() {
        FakeMediaStore.install();
        ServiceHost.host(MediaPlaybackService.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // The returned id flows into the configure intent, the result check and the stored
        // preference keys, so all of them refer to this one widget.
        int id = shadowOf(manager).createWidget(MediaAppWidgetProvider_4x2.class, R.layout.appwidget_4x2_def);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(RuntimeEnvironment.getApplication(), MediaAppWidgetSettingsActivity_4x2.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // setup() takes the activity through create, start and resume, so its preferences exist
        // before findPreference looks them up.
        MediaAppWidgetSettingsActivity_4x2 settings = Robolectric.buildActivity(MediaAppWidgetSettingsActivity_4x2.class, configure)
                .setup().get();

        ((ListPreference) settings.findPreference("widget_alpha_value2")).setValue("4");
        ((ListPreference) settings.findPreference("widget_background_color2")).setValue("3");
        Preference save = settings.findPreference("widget_preference_save");
        ListView list = settings.getListView();
        // Save is clicked as a list row: the loop finds the adapter position whose item is the
        // very save Preference object (== identity), then clicks that position.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == save) {
                list.performItemClick(null, i, i);
            }
        }
        // The save's effects, finishing and updating the widget, can be queued on the main looper,
        // so it is drained before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(id, shadowOf(settings).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        SharedPreferences prefs = MediaUtils.getPreferences(settings);
        // Stored keys are the base name plus "_" plus the widget id, e.g. id 5 gives
        // "widget_alpha_value_5"; the -1 default makes a missing key fail the assertion.
        assertEquals(4, prefs.getInt("widget_alpha_value_" + id, -1));
        assertEquals(3, prefs.getInt("widget_background_color_" + id, -1));
        // Reads the color of the ColorDrawable behind android.R.id.background, in the view the
        // shadow manager keeps for this widget.
        int shown = ((ColorDrawable) shadowOf(manager).getViewFor(id).findViewById(android.R.id.background).getBackground()).getColor();
        assertEquals(0x80969696, shown);
    }
}
