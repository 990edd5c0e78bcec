/*
 * Expands a list of album ids into one array of their track ids off the UI thread. onPreExecute
 * builds the progress dialog, doInBackground queries each album in turn and publishes its index,
 * onProgressUpdate moves the bar and labels it with the album's artist and title, and
 * onPostExecute hands the ids and positionMap to trackListCallback. A cancel stops the loop
 * through cancelled, and then no result is delivered.
 */
package com.selneria.jetaudio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AsyncRunner;
import unnamed.SaveProgressDialog;
import unnamed.LatencyKeyUtil;

public class AlbumLoadTask extends AsyncRunner<String, Integer, Void> {

	public AlbumLoadTask(AlbumBrowserActivity activity, Context context, final long[] albumIds, AlbumBrowserActivity.TrackListCallback trackListCallback) {
		super();
		this.activity = activity;
		this.context = context;
		this.albumIds = albumIds;
		this.trackListCallback = trackListCallback;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		progressDialog = new SaveProgressDialog(context);
		// Below 10 albums the dialog is built but not shown, and the columns stay -1 and indexes
		// null, so onProgressUpdate only sets the bar.
		if (albumIds.length >= 10) {
			progressDialog.setMessage("");
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMax(albumIds.length);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new AlbumLoadCancelListener(this));
			progressDialog.showDialog();

			artistColumn = AlbumBrowserActivity.getAlbumCursor(activity).getColumnIndex(MediaStore.Audio.Albums.ARTIST);
			albumColumn = AlbumBrowserActivity.getAlbumCursor(activity).getColumnIndex(MediaStore.Audio.Albums.ALBUM);
			indexes = AlbumBrowserActivity.getAdapter(activity).getSelectedPositions();
		}
	}

	@Override
	public Void doInBackground(String... params) {
		try {
			List<Long> temp = new ArrayList<Long>();
			int i = 0;
			int progress = 0;
			for (long id : albumIds) {
				// Records where each album's tracks start in the flat list: albums of 3 and 2
				// songs map to 0 and 3. A repeated album id keeps the later offset.
				positionMap.put(id, temp.size());
				long[] ids = MediaUtils.getAlbumSongIds(context, id, AlbumBrowserActivity.getTrackFilter(activity));
				for (long subId : ids)
					temp.add(subId);

				// Checked after the album's tracks are added, so a cancel skips this album's
				// progress update and leaves trackIds null.
				if (cancelled)
					break;
				publishProgress(progress++);
			}
			if (!cancelled) {
				trackIds = new long[temp.size()];
				for (i = 0; i < temp.size(); i++)
					trackIds[i] = temp.get(i);
			}
		} catch (Exception e) {
			// loading stops silently on failure
		}
		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		// An exception in doInBackground leaves cancelled false, so the callback can still run
		// with trackIds null and a partial positionMap.
		if ((trackListCallback != null) && (!cancelled)) {
			trackListCallback.onTracksLoaded(trackIds, positionMap);
		}
		progressDialog.dismissSafely();
	}

	@Override
	public void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (values != null && values.length > 0) {
			int index = values[0];
			progressDialog.setProgress(index);
			// The bar follows every update, but the message is refreshed at most once per 300 ms
			// of uptime.
			if (SystemClock.uptimeMillis() - lastUpdate > 300) {
				lastUpdate = SystemClock.uptimeMillis();
				if (artistColumn >= 0 && albumColumn >= 0 && indexes != null) {
					// Update progress dialog message
					if (index >= 0 && index < indexes.length) {
						// The shared album cursor is moved to the selected row indexes[index] and
						// put back afterwards; the k-th album id is taken to sit at the k-th
						// selected row.
						int currentPosition = AlbumBrowserActivity.getAlbumCursor(activity).getPosition();
						AlbumBrowserActivity.getAlbumCursor(activity).moveToPosition(indexes[index]);
						String artistName = AlbumBrowserActivity.getAlbumCursor(activity).getString(artistColumn);
						artistName = LatencyKeyUtil.decodeTextOrDefault(artistName, "", activity.characterSet);
						String albumName = AlbumBrowserActivity.getAlbumCursor(activity).getString(albumColumn);
						albumName = LatencyKeyUtil.decodeTextOrDefault(albumName, "", activity.characterSet);
						progressDialog.setMessage(artistName + " / " + albumName);
						AlbumBrowserActivity.getAlbumCursor(activity).moveToPosition(currentPosition);
					}
				}
			}
		}
	}

	public final AlbumBrowserActivity activity;
	public final Context context;
	public final long[] albumIds;
	public final AlbumBrowserActivity.TrackListCallback trackListCallback;
	public SaveProgressDialog progressDialog;
	/**
	 * Written by the cancel listener on the UI thread and read by the background loop, hence
	 * volatile.
	 */
	public volatile boolean cancelled = false;
	public long[] trackIds = null;
	public HashMap<Long, Integer> positionMap = new HashMap<Long, Integer>();
	public long lastUpdate = 0;
	public int artistColumn = -1;
	public int albumColumn = -1;
	public int[] indexes = null;
}
