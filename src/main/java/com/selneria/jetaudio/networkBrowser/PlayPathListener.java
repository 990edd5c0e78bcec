/*
 * Passes the listed tracks to PlayPathAsync along with this listener's activity, entry and queue
 * choice. Unlike PlayAllListener and PlayPathWithProgressListener, it leaves the busy state
 * unchanged. An exception while starting the task is ignored.
 */
package com.selneria.jetaudio.networkBrowser;

import java.util.ArrayList;

import unnamed.AsyncRunner;
import unnamed.FileEntry;
import unnamed.MediaFile2;

public class PlayPathListener implements JNetworkBrowserActivity.ListResultCallback {
	public final JNetworkBrowserActivity activity;
	public final FileEntry entry;
	public final boolean asQueue;
	
	public PlayPathListener(JNetworkBrowserActivity context, 
			FileEntry entry, boolean asQueue) {
		activity = context;
		this.entry = entry;
		this.asQueue = asQueue;
	}
	
	@Override
	public void onResults(ArrayList<MediaFile2> files) {
		try {
			AsyncRunner.execute(activity, false, new PlayPathAsync(this, files));
		} catch (Exception e) {
		}
	}
}
