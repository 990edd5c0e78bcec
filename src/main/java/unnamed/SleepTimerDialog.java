package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;

/**
 * The player's quick sleep timer. While a timer runs it shows the time left and offers to stop
 * it; otherwise it lists preset durations, and a pick starts the timer with the stored
 * "timer_behavior" and keeps the duration as "timer_settime", as the timer screen does.
 */
public class SleepTimerDialog {
    public static final int[] PRESET_MINUTES = { 5, 10, 15, 30, 45, 60, 90, 120 };

    public final Activity activity;

    public SleepTimerDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.timer_title);
        if (MediaUtils.isTimerRunning(activity)) {
            builder.setMessage(DateUtils.formatElapsedTime(MediaUtils.getTimerRemainingTime() / 1000))
                    .setPositiveButton(R.string.timer_stop, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            MediaUtils.stopTimer(activity);
                        }
                    });
        } else {
            String[] items = new String[PRESET_MINUTES.length];
            for (int i = 0; i < items.length; i++) {
                items[i] = DateUtils.formatElapsedTime(PRESET_MINUTES[i] * 60L);
            }
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (MediaUtils.isTimerUnsupported(activity)) {
                        return;
                    }
                    int seconds = PRESET_MINUTES[which] * 60;
                    SharedPreferences prefs = MediaUtils.getPreferences(activity);
                    prefs.edit().putInt("timer_settime", seconds).commit();
                    MediaUtils.startTimer(seconds, prefs.getInt("timer_behavior", 0));
                }
            });
        }
        builder.setNegativeButton(R.string.cancel, null).show();
    }
}
