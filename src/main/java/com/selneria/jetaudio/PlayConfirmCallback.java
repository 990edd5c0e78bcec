/*
 * Background task that plays every item of a TrackMenuListener through MediaUtils.playTracks with
 * index -1 and ignores the result.
 */
package com.selneria.jetaudio;

import unnamed.AsyncRunner;

public class PlayConfirmCallback implements AsyncRunner.Task {
    public final TrackMenuListener menu;

    public PlayConfirmCallback(TrackMenuListener menu) {
        this.menu = menu;
    }

    @Override
    public boolean doInBackground() {
        return MediaUtils.playTracks(menu.activity, menu.items, -1, false);
    }

    @Override
    public void onPostExecute(boolean result) {
    }
}
