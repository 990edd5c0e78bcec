package com.selneria.jetaudio;

import java.util.ArrayList;

import unnamed.FeatureFlags;
import unnamed.AsyncRunner;

/**
 * Choice 1 enqueues the tracks. Choice 2 plays them, behind a spinner when the flag is enabled.
 * Other values do nothing.
 */
public class TrackBrowserActivity$ActionCallback implements MediaUtils.LongChoiceCallback {
    public final TrackBrowserActivity activity;
    public final ArrayList tracks;

    public TrackBrowserActivity$ActionCallback(TrackBrowserActivity activity, ArrayList tracks) {
        this.activity = activity;
        this.tracks = tracks;
    }

    @Override
    public void onChoice(long choice) {
        if (choice == 1) {
            MediaUtils.playList(this.activity, this.tracks, 1);
        } else if (choice == 2) {
            if (FeatureFlags.useBackgroundStart()) {
                AsyncRunner.execute(this.activity, false, new TrackBrowserActivity$ActionCallback$ConfirmCallback(this));
            } else {
                MediaUtils.playTracks(this.activity, this.tracks, -1, false);
            }
        }
    }
}
