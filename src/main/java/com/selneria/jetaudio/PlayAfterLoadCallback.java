package com.selneria.jetaudio;

import java.util.ArrayList;

import unnamed.AsyncRunner;

/**
 * Dialog-path counterpart of the immediate branch in PlaylistResultCallback. It plays without
 * opening the player. onPostExecute opens it only on success.
 */
public class PlayAfterLoadCallback implements AsyncRunner.Task {
	public final PlaylistResultCallback parent;
	public final Integer position;
	public final ArrayList tracks;

	public PlayAfterLoadCallback(PlaylistResultCallback parent,
			Integer position, ArrayList tracks) {
		this.parent = parent;
		this.position = position;
		this.tracks = tracks;
	}

	@Override
	public boolean doInBackground() {
		if (position != null) {
			if (parent.startAtPosition ) {
				return MediaUtils.playTracks(parent.activity, tracks, position, false);
			} else {
				return MediaUtils.playTracksFrom(parent.activity,
						tracks, 1, position, false);
			}
		} else {
			return MediaUtils.playTracks(parent.activity, tracks, -1, false);
		}
	}

	@Override
	public void onPostExecute(boolean success) {
		// move to player screen
		if (success && parent.openPlayer) {
			MediaUtils.openPlayer(parent.activity, false);
		}
	}
}
