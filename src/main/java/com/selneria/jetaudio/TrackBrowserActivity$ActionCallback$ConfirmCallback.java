package com.selneria.jetaudio;

import unnamed.AsyncRunner;

/**
 * Plays the callback's track list as background work. The playTracks result is returned as the
 * work's success, and onPostExecute ignores it.
 */
public class TrackBrowserActivity$ActionCallback$ConfirmCallback implements AsyncRunner.Task {
    public final TrackBrowserActivity$ActionCallback actionCallback;

    public TrackBrowserActivity$ActionCallback$ConfirmCallback(TrackBrowserActivity$ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    @Override
    public void onPostExecute(boolean success) {
    }

    @Override
    public boolean doInBackground() {
        return MediaUtils.playTracks(this.actionCallback.activity, this.actionCallback.tracks, -1, false);
    }
}
