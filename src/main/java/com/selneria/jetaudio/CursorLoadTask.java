/*
 * Walks a cursor on a background thread, letting a TrackCursorCallback turn each row into
 * MediaFile2 entries, while a modal progress dialog shows the row index and, at most about every
 * 300 ms, the decoded text of one column. onPreExecute builds the dialog, doInBackground fills
 * results and publishes row indexes, onProgressUpdate updates the dialog, and onPostExecute closes
 * the cursor, hands results to the callback unless the run was cancelled or failed, and dismisses
 * the dialog. CursorCancelListener sets cancelled from the dialog's button.
 */
package com.selneria.jetaudio;

import android.content.DialogInterface;
import android.os.SystemClock;

import java.util.ArrayList;

import unnamed.AsyncRunner;
import unnamed.SaveProgressDialog;
import unnamed.LatencyKeyUtil;
import unnamed.Logger;
import unnamed.MediaFile2;

public class CursorLoadTask extends AsyncRunner<String, Integer, Void> {
    public final TrackBrowserActivity activity;
    public final android.content.Context context;
    public final int total;
    /**
     * Column read for the dialog text; a negative value turns the text display off.
     */
    public final int column;
    public final android.database.Cursor cursor;
    public final TrackBrowserActivity.TrackCursorCallback callback;

    public SaveProgressDialog progressDialog;
    public boolean cancelled = false;
    public ArrayList<MediaFile2> results = new ArrayList<MediaFile2>();
    public long lastUpdateTime = 0;
    /**
     * Set when the loop throws, so onPostExecute withholds the partial results from the callback.
     */
    private volatile boolean failed = false;
    /**
     * Latest column text, written by the background loop and read on the UI thread, so only the
     * newest value is shown.
     */
    private volatile String currentText = null;

    public CursorLoadTask(TrackBrowserActivity activity, android.content.Context context,
                          int total, int column, android.database.Cursor cursor, TrackBrowserActivity.TrackCursorCallback callback) {
        super();
        this.activity = activity;
        this.context = context;
        this.total = total;
        this.column = column;
        this.cursor = cursor;
        this.callback = callback;
    }

    @Override
    public Void doInBackground(String... params) {
        try {
            cursor.moveToFirst();
            int i = 0;
            while (!cursor.isAfterLast()) {
                if (callback != null)
                    callback.collect(cursor, results);
                // The check follows collect, so the row in hand when cancel arrives is still
                // collected but not published.
                if (cancelled) break;
                if (column >= 0)
                    currentText = cursor.getString(column);
                publishProgress(i);

                cursor.moveToNext();
                i++;
            }

            finishBackground();
        } catch (Exception e) {
            failed = true;
            Logger.log(e.toString());
        }
        return null;
    }

    @Override
    public void onPostExecute(Void v) {
        super.onPostExecute(v);

        cursor.close();

        if (callback != null && !cancelled && !failed) {
            callback.onTracksLoaded(results);
        }

        progressDialog.dismissSafely();
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        if (values == null || values.length <= 0) return;
        final int index = values[0];
        progressDialog.setProgress(index);

        // Throttles message updates: the first one passes because lastUpdateTime starts at 0, then
        // after an update at time 0 one at 100 ms is skipped and one at 350 ms passes.
        if (SystemClock.uptimeMillis() - lastUpdateTime > 300) {
            lastUpdateTime = SystemClock.uptimeMillis();
            // Show the item being processed
            if (column >= 0 && index >= 0 && index < total) {
                String artist = LatencyKeyUtil.decodeTextOrDefault(
                        currentText, "",
                        activity.charsetName);
                progressDialog.setMessage(artist);
            }
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        progressDialog = new SaveProgressDialog(context);
        progressDialog.setMessage("");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMax(total);
        // horizontal bar
        progressDialog.setProgressStyle(1);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel),
                new CursorCancelListener(this));
        progressDialog.showDialog();
    }
}
