/*
 * Collects the track ids of several genres on a background thread and hands the combined array to
 * a selection callback. onPreExecute builds the progress dialog, showing it only for ten or more
 * genres. doInBackground then reports the index of each finished genre. onProgressUpdate uses that
 * index to show the genre's name from the activity's shared cursor. onPostExecute delivers the
 * result unless cancelled and dismisses the dialog.
 */
package com.selneria.jetaudio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import unnamed.AsyncRunner;
import unnamed.SaveProgressDialog;
import unnamed.LatencyKeyUtil;

public class GenreIdsTask extends AsyncRunner<String, Integer, Void> {
	private final Context context;
	private final GenreBrowserActivity activity;
	private final long[] genreIds;
	private final boolean includeAll;
	private final GenreBrowserActivity.SelectionCallback callback;
	/**
	 * Read after each genre, so a cancel takes effect only once the current genre's query has
	 * finished.
	 */
	boolean cancelled = false;
	/**
	 * Stays null if cancelled or if any exception is thrown, and in that second case the callback
	 * receives null.
	 */
	private long[] resultIds = null;
	SaveProgressDialog progressDialog;
	private long lastProgressTime = 0;
	/**
	 * Both fields stay unset below ten genres, which turns off the name lookup in
	 * onProgressUpdate.
	 */
	private int nameColumn = -1;
	private int[] selectedPositions = null;

	public GenreIdsTask(	final GenreBrowserActivity activity,
							final Context context,
							final long[] genreIds, 
							final boolean includeAll, 
							final GenreBrowserActivity.SelectionCallback callback) {
		this.activity = activity;
		this.context = context;
		this.genreIds = genreIds;
		this.includeAll = includeAll;
		this.callback = callback;
	}
	
	@Override
	public Void doInBackground(String ... params) {
		try {
			List<Long> idList = new ArrayList<Long>();
			int nIndex = 0;
			for (final Long id: genreIds) {
				long[] ids = MediaUtils.getGenreTrackIds(context,id, includeAll);
				for (long temp: ids) {
					idList.add(temp);
				}
				// The current genre's ids are already added before this check, but the partial
				// list is discarded because resultIds is never built.
				if (cancelled) {
					break;
				}
				// Publishes the zero-based index of the genre just finished, which also serves as
				// an index into selectedPositions.
				publishProgress(nIndex);
				nIndex++;
			}
			
			if (!cancelled) {
				resultIds = new long[idList.size()];
				for (int i = 0; i < idList.size(); i++) {
					resultIds[i] = idList.get(i);
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

    @Override
    public void onPostExecute(Void result) {
    	super.onPostExecute(result);
		if (callback != null) {
			if (!cancelled) {
				callback.onIdsReady(resultIds);
			}
		}
		progressDialog.dismissSafely();
    }

    @Override
	public void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		if (progress != null && progress.length > 0) {
			int progressVal = progress[0];
			progressDialog.setProgress(progressVal);
			// Throttles the cursor lookup to at most one every 300 ms, while the bar itself
			// updates on every call.
			if (SystemClock.uptimeMillis() - lastProgressTime > 300) {
				lastProgressTime = SystemClock.uptimeMillis();
				if (nameColumn >= 0 && selectedPositions != null && progressVal >= 0 && progressVal < selectedPositions.length) {
					// The cursor belongs to the activity, so its position is saved and restored to
					// leave the list's view of it unchanged.
					int nOrigPosition = activity.cursor.getPosition();
					activity.cursor.moveToPosition(selectedPositions[progressVal]);
					String name = activity.cursor.getString(nameColumn);
					name = LatencyKeyUtil.decodeTextOrDefault(name, "", activity.characterSet);
					progressDialog.setMessage(name);
					activity.cursor.moveToPosition(nOrigPosition);
				}
			}
		}
	}

    @Override
    public void onPreExecute() {
    	super.onPreExecute();
		
		progressDialog = new SaveProgressDialog(context);
    	// The dialog is always created because onPostExecute dismisses it unconditionally; below
    	// ten genres it is never configured or shown.
    	if (genreIds.length >= 10) {
			progressDialog.setMessage("");
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMax(genreIds.length);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new CancelClickListener(this));
	    	progressDialog.showDialog();

	    	nameColumn = activity.cursor.getColumnIndex(MediaStore.Audio.Genres.NAME);
	    	selectedPositions = activity.adapter.getCheckedPositions();
    	}
    }

}
