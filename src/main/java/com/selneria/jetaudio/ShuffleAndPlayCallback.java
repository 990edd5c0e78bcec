package com.selneria.jetaudio;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.AsyncRunner;

/**
 * Shuffles the list in place, then either plays it now or queues it. The player opens only after a
 * successful play-now.
 */
public class ShuffleAndPlayCallback implements AsyncRunner.Task {
	public final PlaylistPlayCallback callback;
	public final ArrayList tracks;

	public ShuffleAndPlayCallback(PlaylistPlayCallback callback, ArrayList tracks) {
		this.callback = callback;
		this.tracks = tracks;
	}

	@Override
	public boolean doInBackground() {
		if (callback.shuffle) {
			Collections.shuffle(this.tracks);
		}
		if (callback.playNow) {
			// Passes false for opening the player. onPostExecute opens it instead, so that happens
			// only on success.
			return MediaUtils.playTracks(callback.activity, this.tracks, -1, false);
		} else {
			return MediaUtils.playList(callback.activity, this.tracks, 1);
		}
	}

	@Override
	public void onPostExecute(boolean success) {
		// move to player screen
		if (callback.playNow && success && callback.openPlayer) {
			MediaUtils.openPlayer(callback.activity, false);
		}
	}
}
