/*
 * Serves as the TrackBrowserActivity cursor callback for CursorLoadTask: for each row it appends
 * the playlist tracks for the row's id and remembers where the current track's group begins, and
 * once loading ends it stores the list on the activity and starts playback at the chosen index.
 */
package com.selneria.jetaudio;

import android.database.Cursor;

import java.util.ArrayList;

import unnamed.ArrayUtils;
import unnamed.FeatureFlags;
import unnamed.AsyncRunner;
import unnamed.MediaFile2;

public class TrackCollector implements TrackBrowserActivity.TrackCursorCallback {
    public final TrackBrowserActivity activity;
    public final int columnIndex;
    public final int offset;
    public final MediaFile2 target;
    public final boolean playImmediately;

    /**
     * Stays -1 until collect meets the current track id; later matching rows overwrite it with
     * their own start.
     */
    public int foundIndex;

    public TrackCollector(TrackBrowserActivity activity, int columnIndex, int offset, MediaFile2 target, boolean playImmediately) {
        this.activity = activity;
        this.columnIndex = columnIndex;
        this.offset = offset;
        this.target = target;
        this.playImmediately = playImmediately;
        foundIndex = -1;
    }

    @Override
    public void collect(Cursor cursor, ArrayList<MediaFile2> songs) {
        try {
            long id = cursor.getLong(columnIndex);
            int start = songs.size();
            songs.addAll(MediaUtils.getPlaylistTracks(activity, id, true));
            if (id == TrackBrowserActivity.getCurrentTrackId(activity)) {
                // Remember where the current track's songs start in the list
                foundIndex = start;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onTracksLoaded(ArrayList<MediaFile2> songs) {
        try {
            TrackBrowserActivity.setCollectedTracks(activity, songs);
            if (ArrayUtils.isEmpty(songs)) return;

            // Start from the remembered position if found, else from the target track
            int index;
            if (foundIndex >= 0) {
                // For example, if the current id's songs start at 12 and offset is 2, playback
                // starts at 14.
                index = foundIndex + offset;
            } else {
                index = MediaFile2.indexOfItem(songs, target);
            }
            // When background start is enabled and the list needs it, playback is handed to
            // PlayAllConfirmCallback and this method returns without playing directly.
            if (FeatureFlags.useBackgroundStart() && MediaFile2.needsBackgroundStart(songs, index)) {
                AsyncRunner.execute(activity, false,
                        new PlayAllConfirmCallback(this, songs, index));
                return;
            }

            if (playImmediately) {
                MediaUtils.playTracks(activity, songs, index, false);
            } else {
                MediaUtils.playTracksFrom(activity, songs, 1, index, false);
            }
        } catch (Exception ignore) {
        }
    }
}
