package com.selneria.jetaudio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Receives the media button broadcasts that the playback service registers this receiver for
 * (without a media session, or from the audio manager) and hands each press to the service as a
 * "command", with the key mapping of the service's media session callback (the callback's
 * multiple-press timing is not done here).
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only the first press of a key is passed on; its release and repeats are not.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() != 0) {
            return;
        }
        String command;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                command = "next";
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                command = "previous";
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                command = "stop";
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                command = "pause";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                command = "play";
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                command = "rewind";
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                command = "fast_forward";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                command = "togglepause";
                break;
            case KeyEvent.KEYCODE_HEADSETHOOK:
                // As in the session callback, the hook is used only when the preference allows it.
                if (!MediaUtils.getPreferences(context).getBoolean("headset_control_use", true)) {
                    return;
                }
                command = "headset";
                break;
            default:
                return;
        }
        Intent serviceIntent = new Intent("com.selneria.jetaudio.musicservicecommand");
        serviceIntent.setClass(context, MediaPlaybackService.class);
        serviceIntent.putExtra("command", command);
        MediaUtils.startServiceCompat(context, serviceIntent);
        if (isOrderedBroadcast()) {
            abortBroadcast();
        }
    }
}
