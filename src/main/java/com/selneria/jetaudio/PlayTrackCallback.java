/*
 * Plays the result of a NetworkFolderLoadTask: a cancelled or empty load goes to the service's
 * empty-playback handler, a start index plays from that track, and -1 plays shuffled from 0. It
 * always reports success.
 */
package com.selneria.jetaudio;

import unnamed.ArrayUtils;
import unnamed.AsyncRunner;

public class PlayTrackCallback implements AsyncRunner.Task {
	public final NetworkFolderLoadTask task;

	public PlayTrackCallback(NetworkFolderLoadTask task) {
		this.task = task;
	}

	@Override
	public boolean doInBackground() {
		if (task.isCancelled() || ArrayUtils.isEmpty(task.tracks)) {
			MediaPlaybackService.handleEmptyPlayback(task.player.service);
		}
		else if (task.startIndex >= 0) {
			task.player.playMediaItems(task.tracks, task.startIndex, false);
		} else {
			task.player.playMediaItems(task.tracks, 0, true);
		}
		return true;
	}

	@Override
	public void onPostExecute(boolean success) {
	}
}
