/*
 * Puts two 70-second WAV tracks in the fake media store, hosts the playback service, binds to it
 * and plays the first track, then drives the timer screen opened by the player's timer button. One
 * test lets the main looper's clock run past a one-minute pause timer and expects playback
 * stopped, the timer off and the finish toast shown. The other pauses first, sets a one-minute
 * start timer, fires the scheduled exact alarm by hand and hands the resulting service command to
 * the service, which is expected to play.
 */
package com.selneria.jetaudio.utils.TimerAlarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Adapter;
import com.selneria.jetaudio.MediaPlaybackActivity;
import com.selneria.jetaudio.MediaPlaybackService;
import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.testing.FakeMediaStore;
import com.selneria.jetaudio.testing.Screens;
import com.selneria.jetaudio.testing.ServiceHost;
import com.selneria.jetaudio.testing.WavFiles;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** The sleep timer screen sets the timer; when its time is up the playback service acts. */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {
    private Application app;
    private MediaPlaybackService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each track runs 70000 ms, longer than the 61 seconds the first test lets pass, so
        // playback cannot stop on its own before the timer acts.
        long[] ids = WavFiles.addTracks(FakeMediaStore.install(), 2, 70000);
        // The service is hosted before bindToService so that the bind receives its binder instead
        // of being left pending.
        service = ServiceHost.host(MediaPlaybackService.class);
        MediaUtils.bindToService(app, null);
        idle();
        shadowOf(app).clearStartedServices();
        MediaUtils.playTracks(app, ids, 0, false);
        idle();
        assertTrue(service.isPlaying());
    }

    /**
     * Runs only the main-looper tasks already due; unlike idleFor it does not move the clock
     * forward, so no timer fires here.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the timer screen from the player's timer button, picks the task by its label, sets 0 h 1 min and presses Start. */
    private JTimerTaskDialog startOneMinuteTimer(String task) {
        MediaPlaybackActivity player = Robolectric.buildActivity(MediaPlaybackActivity.class).setup().get();
        idle();
        // Forgets the activity and service starts recorded so far, so startNext finds the timer
        // screen and a later getNextStartedService returns only a start made after this point.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).clearStartedServices();
        player.findViewById(R.id.tb_timer).performClick();
        JTimerTaskDialog dialog = Screens.startNext(player, JTimerTaskDialog.class);
        Adapter tasks = dialog.taskSpinner.getAdapter();
        // Exactly two tasks are offered; a label that matches none leaves the spinner on its
        // default task.
        assertEquals(2, tasks.getCount());
        for (int i = 0; i < tasks.getCount(); i++) {
            if (task.equals(tasks.getItem(i))) {
                dialog.taskSpinner.setSelection(i);
            }
        }
        idle();
        // Hour position 0 and minute position 1 give 0 h 1 min, which the first test reads back as
        // 60 seconds.
        dialog.hourWheel.setSelectedItemPosition(0, false);
        dialog.minsWheel.setSelectedItemPosition(1, false);
        dialog.findViewById(R.id.TimerStart).performClick();
        idle();
        return dialog;
    }

    @Test
    public void whenTheTimeIsUpPlaybackPauses() {
        JTimerTaskDialog dialog = startOneMinuteTimer("Pause playback");
        assertTrue(MediaUtils.isTimerRunning(dialog));
        // 60 = 0 h × 3600 + 1 min × 60 seconds.
        assertEquals(60, MediaUtils.getPreferences(app).getInt("timer_settime", 0));
        // the user leaves the screen; the timer goes on
        dialog.findViewById(R.id.TimerCancel).performClick();
        assertTrue(dialog.isFinishing());

        // At 30 seconds the one-minute timer is not yet due, so playback goes on; 31 more seconds
        // bring the clock to 61, past the 60-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(service.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(service.isPlaying());
        assertFalse(MediaUtils.isTimerRunning(dialog));
        assertEquals(app.getString(R.string.timer_finish_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTimerAlarmReachesTheServiceThroughJAlarmReceiver() {
        // Exact alarms are allowed here, so the timer can schedule the exact alarm that
        // peekNextScheduledAlarm reads.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Playback is paused first, so the final isPlaying can only be true because the timer's
        // task started it.
        service.pause();
        idle();
        startOneMinuteTimer("Start playback");
        assertEquals(1, MediaUtils.getPreferences(app).getInt("timer_behavior", 0));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // One minute from now, with a 1000 ms tolerance for the time spent opening and setting the
        // screen.
        assertEquals(System.currentTimeMillis() + 60000, alarm.getTriggerAtMs(), 1000);

        // Firing runs the alarm's pending intent; the service start it leads to is only recorded,
        // so the test passes that intent to onStartCommand itself.
        alarms.fireAlarm(alarm);
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.selneria.jetaudio.musicservicecommand.playbytimer", started.getAction());
        service.onStartCommand(started, 0, 1);
        idle();
        assertFalse(MediaUtils.isTimerRunning(app));
        // Once the command has run, the timer is off and its stored time is reset to -1.
        assertEquals(-1, MediaUtils.getPreferences(app).getLong("com.selneria.jetaudio.timertime", 0));
        // the alarm's task: play at the set time
        assertTrue(service.isPlaying());
    }
}
