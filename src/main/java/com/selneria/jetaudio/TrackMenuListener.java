/*
 * Handles a track menu choice for a fixed item list: action 1 passes the items to
 * MediaUtils.playList, action 2 plays them from index -1 either directly or, when background start
 * is enabled, through a PlayConfirmCallback task, and any other action does nothing.
 */
package com.selneria.jetaudio;

import java.util.ArrayList;

import unnamed.AsyncRunner;
import unnamed.FeatureFlags;

public class TrackMenuListener implements Activity_Base.ActionCallback {
    public final TrackBrowserActivity activity;
    public final ArrayList items;

    public TrackMenuListener(TrackBrowserActivity activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onItemSelected(int action) {
        if (action == 1) {
            MediaUtils.playList(activity, items, 1);
        } else if (action == 2) {
            // play
            if (FeatureFlags.useBackgroundStart()) {
                AsyncRunner.execute(activity, false, new PlayConfirmCallback(this));
            } else {
                MediaUtils.playTracks(activity, items, -1, false);
            }
        }
    }
}
