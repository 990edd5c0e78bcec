/*
 * Receives the tracks listed for a folder entry, clears the activity's busy state, then plays the
 * tracks in the background through PlayAllAsync. A failure to start that task is ignored.
 */
package com.selneria.jetaudio.networkBrowser;

import java.util.ArrayList;

import unnamed.AsyncRunner;
import unnamed.FileEntry;
import unnamed.MediaFile2;

public class PlayAllListener implements JNetworkBrowserActivity.ListResultCallback {
	public final JNetworkBrowserActivity activity;
	public final FileEntry entry;
	public final boolean asQueue;
	
	public PlayAllListener(JNetworkBrowserActivity context, 
			FileEntry entry, boolean asQueue) {
		activity = context;
		this.entry = entry;
		this.asQueue = asQueue;
	}
	
	@Override
	public void onResults(ArrayList<MediaFile2> files) {
		activity.setBusy(false);
		try {
			AsyncRunner.execute(activity, false, new PlayAllAsync(this, files));
		} catch (Exception e) {
		}
	}
}
