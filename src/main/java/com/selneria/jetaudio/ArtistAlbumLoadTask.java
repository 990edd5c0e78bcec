/*
 * Walks every row of a supplied cursor off the UI thread, letting collector append each row's
 * track ids, then passes the gathered array to collector.onCollected. Unlike the album and artist
 * tasks, its progress dialog is always shown, capped at total. Its message shows the current row's
 * text in column, which the background loop reads. A cancel or an exception suppresses the
 * hand-off.
 */
package com.selneria.jetaudio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.SystemClock;

import java.util.ArrayList;

import unnamed.Logger;
import unnamed.AsyncRunner;
import unnamed.SaveProgressDialog;
import unnamed.LatencyKeyUtil;

public class ArtistAlbumLoadTask extends AsyncRunner<String, Integer, Void> {

	public ArtistAlbumLoadTask(ArtistAlbumBrowserActivity activity, Context context, int total, 
	    int column, Cursor cursor, ArtistAlbumBrowserActivity.IdCollector collector) {
        super();
		this.activity = activity;
		this.context = context;
		// Used as the dialog maximum and as the bound for indexes accepted in onProgressUpdate; it
		// is not compared with the cursor's row count here.
		this.total = total;
		this.column = column;
		this.cursor = cursor;
		this.collector = collector;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		progressDialog = new SaveProgressDialog(context);
		progressDialog.setMessage("");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMax(total);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new ArtistAlbumLoadCancelListener(this));
		progressDialog.showDialog();
	}

	@Override
	public Void doInBackground(String... params) {
        try {
            ArrayList<Long> temp = new ArrayList<>();
            int progress = 0;
            // Walks every cursor row from the first. The published index is the row number, and
            // the row's value is kept here so onProgressUpdate need not touch the cursor.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                if (column >= 0)
                    currentValue = cursor.getString(column);
                // With no collector, no ids are gathered and onCollected is never called.
                if (collector != null)
                    collector.collectIds(cursor, temp);
                if (cancelled)
                    break;
                publishProgress(progress++);
            }
            if (!cancelled) {
                trackIds = new long[temp.size()];
                for (int i = 0; i < temp.size(); i++)
                    trackIds[i] = temp.get(i);
            }
        } catch (Exception e) {
            // Forces null so onPostExecute skips onCollected after any failure.
            trackIds = null;
            Logger.log(e.toString());
        }
		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Delivery needs a collector, no cancel and a completed array; an empty cursor skips the
		// loop and still delivers a zero-length array.
		if ((collector != null) && (!cancelled) && (trackIds != null)) {
			collector.onCollected(cursor, trackIds);
		}
		progressDialog.dismissSafely();
	}

	@Override
	public void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (values != null && values.length > 0) {
			int index = values[0];
			progressDialog.setProgress(index);
			// Throttles the message to one change per 300 ms of uptime; the bar is set on every
			// update.
			if (SystemClock.uptimeMillis() - lastUpdate > 300) {
				lastUpdate = SystemClock.uptimeMillis();
				if (column >= 0) {
                    // The value was read by the background loop, so the cursor is not moved here.
                    if (index >= 0 && index < total) {
                        // currentValue holds the latest row the loop has read, which may already
                        // be past row index when this runs.
                        String itemValue = currentValue;
                        String itemName = LatencyKeyUtil.decodeTextOrDefault(itemValue, "", activity.charsetName);
						progressDialog.setMessage(itemName);
					}
				}
			}
		}	    
	}

	public final ArtistAlbumBrowserActivity activity;
	public final Context context;
	public final int total;
	public final int column;
	public final Cursor cursor;
	public final ArtistAlbumBrowserActivity.IdCollector collector;
	public SaveProgressDialog progressDialog;
	public boolean cancelled = false;
	public long[] trackIds = null;
	public long lastUpdate = 0;
	/**
	 * Written on the background thread and read on the UI thread, hence volatile.
	 */
	private volatile String currentValue = null;

}
