/*
 * Receives loaded playlist tracks, clears the adapter's busy state, and caches them on the
 * activity for play-all when refresh is set. It then starts playback at the first track of the
 * requested playlist. With background start enabled and a positive id, the work runs through
 * PlayAfterLoadCallback; otherwise it plays immediately.
 */
package com.selneria.jetaudio;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ArrayUtils;
import unnamed.AsyncRunner;
import unnamed.FeatureFlags;
import unnamed.MediaFile2;
import unnamed.SongEntry;

public class PlaylistResultCallback implements PlaylistBrowserActivity.TrackListCallback {
	public final PlaylistBrowserActivity activity;
	public final boolean refresh;
	public final long playlistId;
	public final boolean startAtPosition;
	public final boolean openPlayer;

	public PlaylistResultCallback(PlaylistBrowserActivity activity,
			boolean refresh, long playlistId, boolean startAtPosition,
			boolean openPlayer) {
		this.activity = activity;
		this.refresh = refresh;
		this.playlistId = playlistId;
		this.startAtPosition = startAtPosition;
		this.openPlayer = openPlayer;
	}

	@Override
	public void onTracksReady(ArrayList<MediaFile2> results,
			HashMap<Long, Integer> positionMap) {
		// Cleared before the try, so the busy state resets even if playback throws.
		activity.adapter.setBusy(false, false);
		try {
			if (refresh) {
				activity.playAllTracks = results;
				activity.playAllPositions = positionMap;
			}

			if (!ArrayUtils.isEmpty(results)) {
				// The index where this playlist's tracks begin in results; null when the id was
				// not loaded, and playback then uses -1.
				Integer pos = positionMap.get(playlistId);
				if (FeatureFlags.useBackgroundStart()
						&& SongEntry.isPositive(playlistId)) {
					AsyncRunner.execute(activity, false,
							new PlayAfterLoadCallback(this, pos, results));
				} else {
					// play immediately
					if (pos != null) {
						if (startAtPosition) {
							MediaUtils.playTracks(activity, results, pos, openPlayer);
						} else {
							// On this path the player is not opened, whatever openPlayer says.
							MediaUtils.playTracksFrom(activity, results, 1, pos, false);
						}
					} else {
						MediaUtils.playTracks(activity, results, -1, openPlayer);
					}
				}
			}
		} catch (Exception e) {
			// ignore
		}
	}
}
