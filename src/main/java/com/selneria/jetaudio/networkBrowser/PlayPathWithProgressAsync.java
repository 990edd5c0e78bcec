/*
 * Used by PlayPathWithProgressListener, with the same steps as PlayPathAsync. It finds the picked
 * entry in the listed tracks and starts playback there in the background, either as a queue or
 * through playTracksFrom with 1.
 */
package com.selneria.jetaudio.networkBrowser;

import com.selneria.jetaudio.MediaUtils;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.ArrayUtils;
import unnamed.AsyncRunner;
import unnamed.MediaFile2;

public class PlayPathWithProgressAsync implements AsyncRunner.Task {
	public final PlayPathWithProgressListener listener;
	public final ArrayList items;
	
	public PlayPathWithProgressAsync(PlayPathWithProgressListener listener, ArrayList items) {
		this.listener = listener;
		this.items = items;
	}
	
	@Override
	public boolean doInBackground() {
		// find the position of the selected entry (-1 if not found) and play the list
		int position = -1;
		if (ArrayUtils.isEmpty(items) == false) {
			int n = 0;
			for (Iterator<MediaFile2> iterator =
					items.iterator(); iterator.hasNext(); n++) {
				MediaFile2 f = iterator.next();
				// A path matches only as a whole, ignoring case; the first match wins, and with no
				// match position stays -1 and the full list is still played.
				if (f.getPath().compareToIgnoreCase(listener.entry.getPath()) == 0) {
					position = n;
					break;
				}
			}
		}
		if (listener.asQueue) {
			return MediaUtils.playTracks(listener.activity, items, position, false);
		} else {
			return MediaUtils.playTracksFrom(listener.activity, items, 1, position, false);
		}
    }
 
	@Override
    public void onPostExecute(boolean success) {
    }
}
