/*
 * Receives the tracks loaded for a set of playlists and starts playback at the index where the
 * chosen playlist begins. When play is set, the tracks and the offset map are first stored on the
 * activity. Ids for which PlaylistIds.isSpecial holds go through PlaylistPlayAtAction when
 * background actions are enabled; otherwise playTracks is called directly with clearFlag.
 */
package com.selneria.jetaudio;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AsyncRunner;
import unnamed.ListUtil;
import unnamed.PlaybackOptions;
import unnamed.PlaylistIds;
import unnamed.TrackItem;

public class PlaylistPlayAtCallback implements PlaylistBrowserActivity.PlaylistResultCallback {
    public final PlaylistBrowserActivity activity;
    public final boolean play;
    public final long playlistId;
    public final boolean clearFlag;

    public PlaylistPlayAtCallback(PlaylistBrowserActivity activity, boolean play, long playlistId, boolean clearFlag) {
        this.activity = activity;
        this.play = play;
        this.playlistId = playlistId;
        this.clearFlag = clearFlag;
    }

    @Override
    public void onPlaylistLoaded(ArrayList<TrackItem> result, HashMap<Long, Integer> position) {
        try {
            if (play) {
                PlaylistBrowserActivity.setTracks(activity, result);
                PlaylistBrowserActivity.setPositionMap(activity, position);
            }

            if (! ListUtil.isEmpty(result)) {
                // Maps each playlist id to the index of its first track, so if A has 3 tracks and
                // is followed by B, B maps to 3. An id missing from the map gives null, and
                // playback then starts from -1.
                Integer positionObject = position.get(playlistId);
                if (PlaybackOptions.isBackgroundActionEnabled() && PlaylistIds.isSpecial(playlistId)) {
                    AsyncRunner.execute(activity, false, new PlaylistPlayAtAction(this, positionObject, result));
                } else {
                    if (positionObject != null) {
                        MediaUtils.playTracks(activity, result, positionObject, clearFlag);
                    } else {
                        MediaUtils.playTracks(activity, result, -1, clearFlag);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }
}
