/*
 * Shows a sleep-timer screen where the user picks hours and minutes on two wheels and a task from
 * a spinner, then starts or stops the playback timer through MediaUtils. onCreate restores the
 * last time and task from shared preferences and picks the running or idle layout by asking
 * MediaUtils.isTimerRunning. setRunningState switches the controls, greys out the spinner and
 * posts tickRunnable, which refreshes the countdown each second and returns to idle when the timer
 * ends; setIdleState undoes all of this. Start, cancel and spinner changes write timer_settime and
 * timer_behavior back to preferences.
 */
package com.selneria.jetaudio.utils.TimerAlarm;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import com.selneria.jetaudio.Activity_Root;
import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.ui_component.JViewFlipper;
import com.selneria.jetaudio.ui_component.WheelPicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

import unnamed.BuildUtils;
import unnamed.ThemeAttrs;
import unnamed.ThemeUtils;
import unnamed.SizeFormatter;

public class JTimerTaskDialog extends Activity_Root implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    public Button startButton;
    public Button cancelButton;
    public TextSwitcher stateSwitcher;
    public JViewFlipper controlsFlipper;

    public WheelPicker hourWheel;
    public WheelPicker minsWheel;
    public Spinner taskSpinner;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public final int stateIdle = 0;
    public final int stateRunning = 1;

    /**
     * The theme text colour read in onCreate and used for spinner items while idle; it falls back
     * to grey 0xFF808080 when the attribute is missing.
     */
    public int textColor;

    /**
     * The wheel total in seconds, hours * 3600 + minutes * 60; for example, 1 h 30 min gives 5400.
     */
    public int timerSeconds = 0;
    /**
     * The task index read from timer_behavior; the value 1 triggers the exact-alarm permission
     * check in onClick on Android 12 and later.
     */
    public int behavior;

    public Handler handler = new Handler();
    public Runnable tickRunnable = new Runnable() {

        // The remaining time shown last, or -1 before the first tick; it lets the text change only
        // when the thousands block of the value changes.
        int lastSeconds = -1;

        @Override
        public void run() {
            if (MediaUtils.isTimerRunning(JTimerTaskDialog.this)) {
                // The value is compared in blocks of 1000, so 59999 and 59000 both fall in block
                // 59 and cause no redraw, while 58999 does; values below 1000 are never shown.
                int sec = (int) MediaUtils.getTimerRemainingTime();
                if (sec >= 1000 && lastSeconds / 1000 != sec / 1000) {
                    stateSwitcher.setText(SizeFormatter.format(sec, true));
                }
                // The runnable reposts itself every 1000 ms while the timer runs; setIdleState and
                // onDestroy remove it.
                handler.postDelayed(this, 1000);
                // Only on the first tick, while lastSeconds is still -1, are the spinner items
                // greyed again, as setRunningState does.
                if (lastSeconds < 0) {
                    for (int i = 0; i < taskSpinner.getChildCount(); i++) {
                        ((TextView) taskSpinner.getChildAt(i)).setTextColor(0xFF808080);
                    }
                }
                lastSeconds = sec;
            } else {
                // timer is up!
                MediaUtils.stopTimer(JTimerTaskDialog.this);
                // Once the timer has stopped, the idle state switches the flipper back and removes
                // this runnable, so no further ticks run.
                setIdleState(false);
            }
        }
    };

    /**
     * Keeps the pair from reading 0 h 0 min: when both wheels rest on position 0, the wheel that
     * just moved is pushed to position 1. For example, turning minutes to 0 while hours is 0
     * yields 0 h 1 min.
     */
    public final void attachWheelListener(final WheelPicker wheel) {
        wheel.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                if (minsWheel.getCurrentItemPosition() == 0
                        && hourWheel.getCurrentItemPosition() == 0) {
                    wheel.setSelectedItemPosition(1, true);
                }
            }
        });
    }

    /**
     * initialize is true only when called from onCreate, where the flipper is left as it is; every
     * other caller returns it to child 0. In both cases the tick loop is removed and the spinner
     * is enabled in the theme colour again.
     */
    public final void setIdleState(boolean initialize) {
        if (!initialize) {
            controlsFlipper.setDisplayedChild(0);
        }
        handler.removeCallbacks(tickRunnable);
        startButton.setText(getResources().getString(R.string.timer_start));
        taskSpinner.setEnabled(true);
        for (int i = 0; i < taskSpinner.getChildCount(); i++) {
            ((TextView) taskSpinner.getChildAt(i)).setTextColor(textColor);
        }
    }

    /**
     * Shows flipper child 1 and starts the tick loop after 10 ms; the spinner is disabled and
     * greyed so the task cannot change while the timer runs.
     */
    public final void setRunningState() {
        controlsFlipper.setDisplayedChild(1);
        startButton.setText(getResources().getString(R.string.timer_stop));

        handler.postDelayed(tickRunnable, 10);
        taskSpinner.setEnabled(false);
        for (int i = 0; i < taskSpinner.getChildCount(); i++) {
            ((TextView) taskSpinner.getChildAt(i)).setTextColor(0xFF808080);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TimerStart:

                // When MediaUtils reports no timer support, the start button is disabled and
                // nothing else happens.
                if (MediaUtils.isTimerUnsupported(this)) {
                    startButton.setEnabled(false);
                    return;
                }

                if (MediaUtils.isTimerRunning(this)) {
                    //stop if already in progress
                    MediaUtils.stopTimer(JTimerTaskDialog.this);
                    setIdleState(false);
                } else {

                    // For example, hour wheel 2 and minute wheel 15 give 2 * 3600 + 15 * 60 = 8100
                    // seconds.
                    timerSeconds = hourWheel.getCurrentItemPosition() * 60 * 60
                            + minsWheel.getCurrentItemPosition() * 60;

                    // A zero total is refused with a toast, and no timer is started.
                    if (timerSeconds == 0) {
                        Toast.makeText(this, R.string.timer_need_settime, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The task is read again from preferences, where onItemSelected stores it, not
                    // from the spinner.
                    behavior = prefs.getInt("timer_behavior", 0);
                    // Check new permission for exact alarm (Android 12+)
                    if (behavior == 1 && BuildUtils.isAtLeastS()) {
                        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        // Without exact-alarm permission the timer is not started; the dialog
                        // offers the system settings screen, and the user has to press start again
                        // afterwards.
                        if (!alarmMgr.canScheduleExactAlarms()) {
                            new AlertDialog.Builder(this)
                                    .setTitle(R.string.timer_title)
                                    .setMessage(getString(R.string.permission_msg_alarm))
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(
                                                    android.provider.Settings
                                                            .ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                                            startActivity(intent);
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // do nothing
                                        }
                                    })
                                    .show();
                            return;
                        }
                    }

                    // The chosen time is saved before the timer starts, so this screen shows it
                    // the next time it opens.
                    prefsEditor.putInt("timer_settime", timerSeconds);
                    prefsEditor.commit();
                    MediaUtils.startTimer(timerSeconds, behavior);
                    setRunningState();
                }
                break;
            // Cancel stops the tick loop, saves the current wheel time and closes the screen; a
            // timer that is already running keeps running.
            case R.id.TimerCancel:
                handler.removeCallbacks(tickRunnable);
                timerSeconds = hourWheel.getCurrentItemPosition() * 60 * 60
                        + minsWheel.getCurrentItemPosition() * 60;
                prefsEditor.putInt("timer_settime", timerSeconds);
                prefsEditor.commit();
                finish();
                break;

        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        // The theme is applied before super.onCreate so that it takes effect for this activity's
        // views.
        boolean isLightTheme = getIntent().getBooleanExtra("isLightTheme", false);
        ThemeUtils.applyTheme(this, isLightTheme);
        super.onCreate(icicle);
        try {
            TypedArray a = getTheme().obtainStyledAttributes(ThemeAttrs.attrs);
            // Index 0 of ThemeAttrs.attrs gives the text colour; if obtaining the attributes
            // throws, textColor stays 0.
            textColor = a.getColor(0, 0xFF808080);
            a.recycle();
        } catch (Exception ex) {
        }
        setContentView(R.layout.timer_task);

        prefs = MediaUtils.getPreferences(this);
        prefsEditor = prefs.edit();
        // Stored times below 60 seconds are replaced by 300 (5 min), so the wheels never open at 0
        // h 0 min.
        timerSeconds = prefs.getInt("timer_settime", 300); // default time is 5 mins
        if (timerSeconds < 60)
            timerSeconds = 300;// protection

        hourWheel = findViewById(R.id.hour_wheel);
        // Each wheel position equals its value (hours 0–23, minutes 0–59), so positions convert
        // straight into time.
        List<Object> hour = new ArrayList<Object>();
        for (int i = 0; i < 24; i++) {
            hour.add(Integer.toString(i));
        }
        hourWheel.setData(hour);

        minsWheel = findViewById(R.id.mins_wheel);
        List<Object> mins = new ArrayList<Object>();
        for (int i = 0; i < 60; i++) {
            mins.add(Integer.toString(i));
        }
        minsWheel.setData(mins);
        // The minute wheel wraps from 59 back to 0; the hour wheel does not.
        minsWheel.setCyclic(true);

        attachWheelListener(hourWheel);
        attachWheelListener(minsWheel);
        // For example, 5400 s sets hours to 5400 / 3600 = 1 and minutes to (5400 / 60) % 60 = 30.
        hourWheel.setSelectedItemPosition(timerSeconds / 60 / 60, false);
        minsWheel.setSelectedItemPosition((timerSeconds / 60) % 60, false);

        startButton = (Button) findViewById(R.id.TimerStart);
        startButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.TimerCancel);
        cancelButton.setOnClickListener(this);

        stateSwitcher = (TextSwitcher) findViewById(R.id.timer_state);
        Animation in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        stateSwitcher.setInAnimation(in);
        stateSwitcher.setOutAnimation(out);

        taskSpinner = (Spinner) findViewById(R.id.timer_task_spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.timer_preset_sp,
                getResources().getStringArray(R.array.timer_tasks)) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView result = (TextView) view;
                result.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView result = (TextView) view;
                // The selected item is shown at size 16 in the theme colour.
                result.setTextSize(16);
                result.setTextColor(textColor);
                return view;
            }
        };
        adapter.setDropDownViewResource(R.layout.sfx_spinner_dropdown_item);

        taskSpinner.setAdapter(adapter);
        // For an ArrayAdapter, an item's id equals its position, so the index stored by
        // onItemSelected maps back to the same entry here.
        taskSpinner.setSelection(prefs.getInt("timer_behavior", 0));
        taskSpinner.setOnItemSelectedListener(this);

        controlsFlipper = (JViewFlipper) findViewById(R.id.volume_other_controls_flipper);
        controlsFlipper.setInAnimation(
                AnimationUtils.loadAnimation(this, R.anim.push_down_top));
        controlsFlipper.setOutAnimation(
                AnimationUtils.loadAnimation(this, R.anim.push_top_down));

        // Reopening the screen while the timer runs goes straight to the countdown view.
        if (MediaUtils.isTimerRunning(this)) { // already running
            setRunningState();
        } else {
            setIdleState(true);
        }

        setTitle(R.string.timer_title);

        if (MediaUtils.isTimerUnsupported(this)) {
            startButton.setEnabled(false);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // there is only 1 spinner: timer task spinner
        if (parent.getId() == R.id.timer_task_spinner) {
            // A task change made while a timer runs is not saved.
            if (!MediaUtils.isTimerRunning(this)) {
                prefsEditor.putInt("timer_behavior", (int) id);
                prefsEditor.commit();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // do nothing
    }

    @Override
    public void onDestroy() {
        // Removing the callback stops tickRunnable from touching views after the activity is
        // destroyed.
        handler.removeCallbacks(tickRunnable);
        super.onDestroy();
    }
}
