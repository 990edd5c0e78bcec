/*
 * Loads the tracks of several genres in the background for GenreBrowserActivity while a progress
 * dialog runs. onPreExecute builds the dialog, with one step per genre and a cancel button, and
 * captures the checked row positions. doInBackground appends each genre's tracks to one list and
 * records where each genre starts. onProgressUpdate moves the bar and, at most every 300 ms, shows
 * the name of the genre being loaded. onPostExecute hands the list and offsets to the callback
 * unless the load was cancelled or failed, then dismisses the dialog.
 */
package com.selneria.jetaudio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AsyncRunner;
import unnamed.LatencyKeyUtil;
import unnamed.SaveProgressDialog;
import unnamed.MediaFile2;

public class LoadTracksTask extends AsyncRunner<String, Integer, Void> {
    public final GenreBrowserActivity activity;
    public final Context context;
    public final long[] genreIds;
    public final boolean withDetails;
    public final GenreBrowserActivity.ResultCallback callback;
    public ArrayList<MediaFile2> tracks;
    public HashMap<Long, Integer> trackOffsets;
    public SaveProgressDialog progressDialog;
    public boolean cancelled = false;
    public long lastUpdater = 0;
    public int nameColumn = -1;
    public int[] positions = null;

    public LoadTracksTask(GenreBrowserActivity activity, Context context,
                          long[] genreIds, boolean withDetails, GenreBrowserActivity.ResultCallback callback) {
        this.activity = activity;
        this.context = context;
        this.genreIds = genreIds;
        this.withDetails = withDetails;
        this.callback = callback;
        this.tracks = new ArrayList<MediaFile2>();
        this.trackOffsets = new HashMap<Long, Integer>();
    }

    @Override
    public Void doInBackground(String... args) {
        try {
            int pos = 0;
            for (long id : genreIds) {
                // The offset is recorded before the genre's tracks are added, so it is that
                // genre's first index. For example, sizes 3, 2 and 4 give offsets 0, 3 and 5.
                trackOffsets.put(id, tracks.size());

                ArrayList<MediaFile2> newTrackList = MediaUtils.getGenreTracks(this.context, id, this.withDetails);

                this.tracks.addAll(newTrackList);

                // Cancellation is checked only after a genre finishes loading, so a press waits
                // for the current genre.
                if (this.cancelled) return null;
                pos++;
                publishProgress(pos);
            }
        }
        catch (Exception ignored) {
            // A failed load delivers nothing, like a cancelled one.
            this.cancelled = true;
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (this.callback != null && !this.cancelled) {
            this.callback.onTracksLoaded(this.tracks, this.trackOffsets);
        }
        this.progressDialog.dismissSafely();
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);

        if (progress == null || progress.length <= 0) return;
        int pos = progress[0];

        this.progressDialog.setProgress(pos);

        // The bar updates on every step, but the name is read from the cursor at most every 300
        // ms.
        if (SystemClock.uptimeMillis() - lastUpdater > 300) {
            lastUpdater = SystemClock.uptimeMillis();

            if (nameColumn >= 0 && positions != null && pos >= 0 && pos < positions.length) {
                int saved = activity.mCursor.getPosition();
                // After n genres are done, positions[n] is the row of the next genre, which is the
                // one now loading. After the last genre, n equals the array length and no name is
                // shown.
                activity.mCursor.moveToPosition(positions[pos]);
                String name = activity.mCursor.getString(nameColumn);
                name = LatencyKeyUtil.decodeTextOrDefault(name, "", this.activity.charsetName);
                this.progressDialog.setMessage(name);
                // Restores the shared cursor's position, because the adapter and loadContextGenre
                // use the same cursor.
                activity.mCursor.moveToPosition(saved);
            }
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        this.progressDialog = new SaveProgressDialog(this.context);

        this.progressDialog.setMessage("");
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setMax(this.genreIds.length);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        this.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel),
                new CancelClickListener(this));
        this.progressDialog.showDialog();

        this.nameColumn = activity.mCursor.getColumnIndex("name");
        // Taken from the same items as the genre ids passed in, so index n in both refers to the
        // same genre.
        this.positions = activity.mAdapter.getCheckedPositions();
    }
}
