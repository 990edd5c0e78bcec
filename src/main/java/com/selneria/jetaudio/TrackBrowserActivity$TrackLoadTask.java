package com.selneria.jetaudio;

import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;

import java.util.ArrayList;

import unnamed.Logger;
import unnamed.AsyncRunner;
import unnamed.MediaFile2;
import unnamed.SaveProgressDialog;
import unnamed.LatencyKeyUtil;

/**
 * Reads every cursor row through rowCallback in the background while showing a progress dialog.
 * The dialog's maximum is maxCount.
 */
public class TrackBrowserActivity$TrackLoadTask extends AsyncRunner<String, Integer, Void> {
    public final TrackBrowserActivity activity;
    public final Context context;
    public final Cursor cursor;
    public SaveProgressDialog dialog;
    public final int maxCount;
    public final int nameColumn;
    public final TrackBrowserActivity.RowCallback rowCallback;
    public boolean cancelled = false;
    public ArrayList<MediaFile2> results = null;
    public long lastProgressTime = 0;

    public TrackBrowserActivity$TrackLoadTask(TrackBrowserActivity activity, Context context, int maxCount, int column, Cursor cursor, TrackBrowserActivity.RowCallback rowCallback) {
        this.activity = activity;
        this.context = context;
        this.maxCount = maxCount;
        this.nameColumn = column;
        this.cursor = cursor;
        this.rowCallback = rowCallback;
    }

    @Override
    public Void doInBackground(String... params) {
        int i = 0;
        try {
            ArrayList<MediaFile2> results = new ArrayList<>();
            this.cursor.moveToFirst();
            while (!this.cursor.isAfterLast()) {
                if (this.rowCallback != null) {
                    this.rowCallback.readRow(this.cursor, results);
                }
                // Cancellation is checked after readRow, so the current row is still read.
                if (this.cancelled) {
                    break;
                }
                publishProgress(Integer.valueOf(i));
                this.cursor.moveToNext();
                i++;
            }
            // When cancelled, or when an exception is caught, results stays null.
            if (!this.cancelled) {
                this.results = results;
            }
            return null;
        } catch (Exception e) {
            Logger.log(e.toString());
            return null;
        }
    }

    @Override
    public void onPostExecute(Void v) {
        super.onPostExecute(v);
        // onLoaded is skipped on cancel, but the dialog is always dismissed.
        if (!(this.rowCallback == null || this.cancelled)) {
            this.rowCallback.onLoaded(this.cursor, this.results);
        }
        this.dialog.dismissSafely();
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        this.dialog = new SaveProgressDialog(this.context);
        this.dialog.setMessage("");
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setMax(this.maxCount);
        this.dialog.setProgressStyle(1);
        this.dialog.setButton(-2, this.context.getString(R.string.cancel), new TrackBrowserActivity$TrackLoadTask$CancelListener(this));
        this.dialog.showDialog();
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (values != null && values.length > 0) {
            int position = values[0].intValue();
            this.dialog.setProgress(position);
            // The row name is looked up at most once per 300 ms. The cursor is moved to that row
            // and then returned to its previous position.
            if (SystemClock.uptimeMillis() - this.lastProgressTime > 300) {
                this.lastProgressTime = SystemClock.uptimeMillis();
                if (this.nameColumn >= 0 && position >= 0 && position < this.maxCount) {
                    int curPos = this.cursor.getPosition();
                    this.cursor.moveToPosition(position);
                    String name = LatencyKeyUtil.getTextOrDefault(this.cursor.getString(this.nameColumn), "", this.activity.unknownLabel);
                    this.dialog.setMessage(name);
                    this.cursor.moveToPosition(curPos);
                }
            }
        }
    }
}
