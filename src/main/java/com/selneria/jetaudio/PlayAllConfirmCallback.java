/*
 * Background task that starts playback of a collected track list at a given index, choosing
 * between the two MediaUtils play calls by the collector's playImmediately flag.
 */
package com.selneria.jetaudio;

import java.util.ArrayList;

import unnamed.AsyncRunner;

public class PlayAllConfirmCallback implements AsyncRunner.Task {
    public final TrackCollector collector;
    public final ArrayList items;
    public final int index;

    public PlayAllConfirmCallback(TrackCollector collector, ArrayList items, int index) {
        this.collector = collector;
        this.items = items;
        this.index = index;
    }

    @Override
    public boolean doInBackground() {
        if (collector.playImmediately) {
            return MediaUtils.playTracks(collector.activity, items, index, false);
        } else {
            return MediaUtils.playTracksFrom(collector.activity, items, 1, index, false);
        }
    }

    @Override
    public void onPostExecute(boolean result) {
    }
}
