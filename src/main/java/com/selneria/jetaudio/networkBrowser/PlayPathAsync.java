/*
 * Plays a track list starting at the entry the user picked. The search and the player call run in
 * the background; asQueue selects playTracks, and otherwise playTracksFrom is used with 1.
 */
package com.selneria.jetaudio.networkBrowser;

import com.selneria.jetaudio.MediaUtils;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.ArrayUtils;
import unnamed.AsyncRunner;
import unnamed.MediaFile2;

public class PlayPathAsync implements AsyncRunner.Task  {
	public final PlayPathListener listener;
	public final ArrayList items;
	
	public PlayPathAsync(PlayPathListener listener, ArrayList items) {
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
