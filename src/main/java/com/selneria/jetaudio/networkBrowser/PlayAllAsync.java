/*
 * Plays a track list fetched for a folder entry, starting at the first track whose parent folder
 * lies inside that entry's path. The search and the player call run in the background through
 * AsyncRunner. The listener supplies the activity, the entry, and whether to use playTracks or
 * playTracksFrom.
 */
package com.selneria.jetaudio.networkBrowser;

import com.selneria.jetaudio.MediaUtils;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.ArrayUtils;
import unnamed.AsyncRunner;
import unnamed.Logger;
import unnamed.MediaFile2;
import unnamed.UrlUtils;

public class PlayAllAsync implements AsyncRunner.Task  {
	public final PlayAllListener listener;
	public final ArrayList items;

	public PlayAllAsync(PlayAllListener listener, ArrayList items) {
		this.listener = listener;
		this.items = items;
	}
	
	@Override
	public boolean doInBackground() {
		Logger.error("SMB: playAll: onAsync");
		// find the first track inside the selected entry (-1 if none) and play the list
		int position = -1;
		if (ArrayUtils.isEmpty(items) == false) {
			int n = 0;
			for (final Iterator<MediaFile2> iterator =
					items.iterator(); iterator.hasNext(); n++) {
				final MediaFile2 f = iterator.next();
				if (UrlUtils.appendSlash(UrlUtils.getParentPath(f.getPath()))
						.contains(listener.entry.getPath())) {
					position = n;
					boolean res = false;
					if (listener.asQueue) {
						res = MediaUtils.playTracks(listener.activity, items, position, false);
					} else {
						res = MediaUtils.playTracksFrom(listener.activity, items, 
								1, position, false);
					}
					Logger.error("SMB: playAll: onAsync END");
					return res;
				}
			}
		}
		// With no match, position stays -1 and the whole list is still handed to the player.
		boolean res = false;
		if (listener.asQueue) {
			res = MediaUtils.playTracks(listener.activity, items, position, false);
		} else {
			res = MediaUtils.playTracksFrom(listener.activity, items, 1, position, false);
		}
		Logger.error("SMB: playAll: onAsync END");
		return res;
    }
 
	@Override
    public void onPostExecute(boolean success) {
    	Logger.error("SMB: playAll: onMain");
    }
}
