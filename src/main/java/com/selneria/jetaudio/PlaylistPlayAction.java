/*
 * Plays a prepared track list as a background step, either by starting it at once through
 * playTracks or by handing it to playList. After that it opens the player, but only when the
 * callback asked for immediate play and for opening and the play call succeeded.
 */
package com.selneria.jetaudio;

import java.util.ArrayList;

import unnamed.AsyncRunner;

public class PlaylistPlayAction implements AsyncRunner.Task {
    private final PlaylistPlayCallback callback;
    private final ArrayList list;

    public PlaylistPlayAction(PlaylistPlayCallback callback, ArrayList list) {
        this.callback = callback;
        this.list = list;
    }

    @Override
    public boolean doInBackground() {
        if (callback.playNow) {
            // openPlayer is not passed to playTracks here. Instead, onPostExecute opens the player
            // when openPlayer is set.
            return MediaUtils.playTracks(callback.activity, list, -1, false);
        } else {
            // When playNow is false the list goes to playList instead, and onPostExecute then
            // opens nothing.
            return MediaUtils.playList(callback.activity, list, 1);
        }
    }

    @Override
    public void onPostExecute(boolean executed) {
        if (callback.playNow && executed && callback.openPlayer) {
            MediaUtils.openPlayer(callback.activity, false);
        }
    }
}
