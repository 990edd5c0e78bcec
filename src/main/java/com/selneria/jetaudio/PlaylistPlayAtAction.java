/*
 * Plays the tracks of a loaded playlist as a background step for PlaylistPlayAtCallback, starting
 * at the playlist's recorded start offset or at -1 when there is none. Afterwards it opens the
 * player if playback started and the callback's clearFlag is set.
 */
package com.selneria.jetaudio;

import java.util.ArrayList;

import unnamed.AsyncRunner;

public class PlaylistPlayAtAction implements AsyncRunner.Task {
    private final ArrayList list;
    private final PlaylistPlayAtCallback callback;
    private final Integer position;

    public PlaylistPlayAtAction(PlaylistPlayAtCallback callback, Integer position, ArrayList list) {
        this.callback = callback;
        this.position = position;
        this.list = list;
    }

    @Override
    public boolean doInBackground() {
        if (position != null) {
            return MediaUtils.playTracks(callback.activity, list, position, false);
        } else {
            return MediaUtils.playTracks(callback.activity, list, -1, false);
        }
    }

    @Override
    public void onPostExecute(boolean executed) {
        // Both playTracks calls above pass false, so clearFlag takes effect here instead.
        if (executed && callback.clearFlag) {
            MediaUtils.openPlayer(callback.activity, false);
        }
    }
}
