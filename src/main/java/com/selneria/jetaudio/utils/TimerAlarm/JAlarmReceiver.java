/*
 * Handles an alarm broadcast by waking the device and asking MediaPlaybackService to start
 * timer-driven playback. It first takes a screen-dim wake lock that also turns the screen on, so
 * the device stays awake while the service starts. Any exception is logged instead of being
 * thrown.
 */
package com.selneria.jetaudio.utils.TimerAlarm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.selneria.jetaudio.MediaPlaybackService;
import com.selneria.jetaudio.MediaUtils;

import unnamed.Logger;

public class JAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context c, Intent intent) {
        try {
            Logger.log("ALARM: Alarm received: starting service..");

            PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "jetAudio:alarm_wakelock");
            // The lock releases itself after 60,000 ms (1 * 60 * 1000), so nothing here has to
            // release it.
            wl.acquire(1 * 60 * 1000); // 1 mins

            ComponentName component = new ComponentName(c, MediaPlaybackService.class);
            Intent serviceIntent = new Intent(c, MediaPlaybackService.class);
            // The service recognises this command by its action string, and the explicit component
            // sends the intent to that service in this app.
            serviceIntent.setAction("com.selneria.jetaudio.musicservicecommand.playbytimer");
            serviceIntent.setComponent(component);
            MediaUtils.startServiceCompat(c, serviceIntent);
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }
}
