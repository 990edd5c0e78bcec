package com.selneria.jetaudio;

import unnamed.LoadingTask;
import unnamed.SettingsUtils;

/**
 * Plays the callback's track list as background work. The playTracks result is returned as the
 * work's success, and onResult ignores it.
 */
public class TrackBrowserActivity$ActionCallback$ConfirmCallback implements LoadingTask.Work {
    public final TrackBrowserActivity$ActionCallback actionCallback;

    public TrackBrowserActivity$ActionCallback$ConfirmCallback(TrackBrowserActivity$ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    @Override
    public void onResult(boolean success) {
    }

    @Override
    public boolean doWork() {
        return SettingsUtils.playTracks(this.actionCallback.activity, this.actionCallback.tracks, -1, false);
    }
}
