/*
 * Loads the tracks of several playlists into one list while a progress dialog shows how far it has
 * got. It then passes the list, with each playlist's start offset, to a callback. onPreExecute
 * must run first: it always creates the dialog, and for ten or more ids it also shows it with a
 * Cancel button and captures the name column and the checked rows used for messages.
 * doInBackground publishes one step per id, and onPostExecute delivers the result unless the load
 * was cancelled, then dismisses the dialog.
 */
package com.selneria.jetaudio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AsyncRunner;
import unnamed.PlaylistIds;
import unnamed.SaveProgressDialog;
import unnamed.LatencyKeyUtil;
import unnamed.TrackItem;

public class PlaylistTrackLoadTask extends AsyncRunner<String, Integer, Void> {
    private final long[] trackIds;
    private final PlaylistBrowserActivity.PlaylistResultCallback callback;
    private final Context context;
    private final PlaylistBrowserActivity activity;
    /**
     * Set by PlaylistLoadCancelListener and read after each id in the loop and again before the
     * callback.
     */
    public boolean cancelled = false;
    public ArrayList<TrackItem> results = null;
    /**
     * Holds each playlist id and the index of its first track in results; entries are added even
     * when the load is later cancelled.
     */
    public HashMap<Long, Integer> positionMap = new HashMap<Long, Integer>();
    public long lastUpdateTime = 0;
    public int nameColumn = -1;
    public int[] positions = null;

    public SaveProgressDialog progressDialog;

    public PlaylistTrackLoadTask(PlaylistBrowserActivity activity, Context context, long[] trackIds, PlaylistBrowserActivity.PlaylistResultCallback callback ) {
        this.activity = activity;
        this.context = context;
        this.trackIds = trackIds;
        this.callback = callback;
    }

    @Override
    public Void doInBackground(String... params) {
        try {
            ArrayList<TrackItem> newResults = new ArrayList<TrackItem>();
            int progress = 0;

            for (long trackId : trackIds) {
                if (PlaylistIds.isValid(trackId)) {
                    // The offset is recorded before the tracks are appended, so with ids A (3
                    // tracks) then B, A maps to 0 and B to 3. Invalid ids get no entry but still
                    // count as a progress step.
                    positionMap.put(trackId, newResults.size());
                    newResults.addAll(MediaUtils.getPlaylistTracks(context, trackId, true));
                }

                if (cancelled) {
                    break;
                } else {
                    publishProgress(progress);
                    progress++;
                }
            }

            // A cancelled run leaves results null, and so does an exception, in which case the
            // callback receives null.
            if (! cancelled)
                results = newResults;

        } catch (Exception e) {
        }

        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (callback != null && ! cancelled) {
            callback.onPlaylistLoaded(results, positionMap);
        }

        progressDialog.dismissSafely();
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);

        if (progress != null && progress.length > 0) {
            int current = progress[0];
            progressDialog.setProgress(current);

            // The cursor lookup and message text change at most once per 300 ms of uptime, while
            // the bar moves on every step.
            if (SystemClock.uptimeMillis() - lastUpdateTime > 300) {
                lastUpdateTime = SystemClock.uptimeMillis();

                // nameColumn and positions are only set when the dialog was shown, so short loads
                // skip this block.
                if (nameColumn >= 0 && positions != null && current >= 0 && current < positions.length) {
                    // The cursor is moved to the checked row to read its name and then moved back,
                    // so its position is the same afterwards.
                    int savePosition = PlaylistBrowserActivity.getCursor(activity).getPosition();
                    PlaylistBrowserActivity.getCursor(activity).moveToPosition(positions[current]);
                    String name = LatencyKeyUtil.decodeTextOrDefault(PlaylistBrowserActivity.getCursor(activity).getString(nameColumn),
                            "", activity.characterSet);

                    progressDialog.setMessage(name);
                    PlaylistBrowserActivity.getCursor(activity).moveToPosition(savePosition);
                }
            }
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        // onPostExecute dismisses the dialog unconditionally, so it has to exist even when it is
        // never shown.
        progressDialog = new SaveProgressDialog(context);
        if (trackIds.length >= 10)
        {
            progressDialog.setMessage("");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMax(trackIds.length);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new PlaylistLoadCancelListener(this));
            progressDialog.showDialog();

            nameColumn = PlaylistBrowserActivity.getCursor(activity).getColumnIndex("name");
            positions = PlaylistBrowserActivity.getAdapter(activity).getCheckedPositions();
        }
    }
}
