/*
 * Clears the activity's busy state once the tracks are listed, then starts
 * PlayPathWithProgressAsync to play from the picked entry. An exception while starting it is
 * swallowed.
 */
package com.selneria.jetaudio.networkBrowser;

import java.util.ArrayList;

import unnamed.AsyncRunner;
import unnamed.FileEntry;
import unnamed.MediaFile2;

public class PlayPathWithProgressListener implements JNetworkBrowserActivity.ListResultCallback {
	public final JNetworkBrowserActivity activity;
	public final FileEntry entry;
	public final boolean asQueue;
	
	public PlayPathWithProgressListener(JNetworkBrowserActivity context, 
			FileEntry entry, boolean asQueue) {
		activity = context;
		this.entry = entry;
		this.asQueue = asQueue;
	}
	
	@Override
	public void onResults(ArrayList<MediaFile2> files) {
		// Busy is cleared before execute is called, so it is reset even if starting the task
		// throws.
		activity.setBusy(false);
		try {
			AsyncRunner.execute(activity, false, new PlayPathWithProgressAsync(this, files));
		} catch (Exception e) {
		}
	}
}
