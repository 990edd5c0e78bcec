/*
 * Plays loaded playlist tracks once they are ready, shuffling first if asked, and either starts
 * playback now or passes them to playList. When background start is enabled the work moves to
 * ShuffleAndPlayCallback; otherwise it runs inline. Empty results and exceptions are ignored.
 */
package com.selneria.jetaudio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import unnamed.ArrayUtils;
import unnamed.AsyncRunner;
import unnamed.FeatureFlags;
import unnamed.MediaFile2;

public class PlaylistPlayCallback implements PlaylistBrowserActivity.TrackListCallback {
	public final PlaylistBrowserActivity activity;
	public final boolean shuffle;
	public final boolean playNow;
	public final boolean openPlayer;

	public PlaylistPlayCallback(PlaylistBrowserActivity activity,
								boolean shuffle, boolean playNow, boolean openPlayer) {
		this.activity = activity;
		this.shuffle = shuffle;
		this.playNow = playNow;
		this.openPlayer = openPlayer;
	}

	@Override
	public void onTracksReady(ArrayList<MediaFile2> results,
			HashMap<Long, Integer> positionMap) {
		try {
			if (!ArrayUtils.isEmpty(results)) {
				if (FeatureFlags.useBackgroundStart()) {
					AsyncRunner.execute(activity, false, new ShuffleAndPlayCallback(this, results));
				} else {
					if (shuffle) {
						Collections.shuffle(results);
					}
					if (playNow) {
						MediaUtils.playTracks(activity, results, -1, openPlayer);
					} else {
						MediaUtils.playList(activity, results, 1);
					}
				}
			}
		} catch (Exception e) {
			// ignore
		}
	}
}
