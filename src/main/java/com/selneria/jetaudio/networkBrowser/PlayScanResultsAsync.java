/*
 * Plays the files found by a ScanFilesTask in the background. When fromStart is set it uses
 * playTracks with position -1; otherwise it uses playList with 1. The list may already have been
 * shuffled by the task.
 */
package com.selneria.jetaudio.networkBrowser;

import com.selneria.jetaudio.MediaUtils;

import unnamed.AsyncRunner;

public class PlayScanResultsAsync implements AsyncRunner.Task  {
	public final ScanFilesTask task;
	
	public PlayScanResultsAsync(ScanFilesTask task) {
		this.task = task;
	}
	
	@Override
	public boolean doInBackground() {
		if (task.fromStart) {
			return MediaUtils.playTracks(task.activity, task.foundItems, -1, false);
		} else {
			return MediaUtils.playList(task.activity, task.foundItems, 1);
		}
    }
 
	@Override
    public void onPostExecute(boolean success) {
    }
}
