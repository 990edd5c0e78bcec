/*
 * Loads the tracks of several playlists in the background behind a cancellable progress dialog. It
 * joins them into one list and records where each playlist's tracks begin, then passes both to a
 * TrackListCallback unless cancelled. Progress updates show the name of the playlist being loaded,
 * read from the activity's shared cursor. onPreExecute must run first, since it creates the dialog
 * and the column and position lookups used later.
 */
package com.selneria.jetaudio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AsyncRunner;
import unnamed.LatencyKeyUtil;
import unnamed.SaveProgressDialog;
import unnamed.MediaFile2;
import unnamed.SongEntry;

public class PlaylistLoadTask extends AsyncRunner<String, Integer, Void> {
	public final PlaylistBrowserActivity activity;

	public final Context context;
	public final long[] ids;
	public final PlaylistBrowserActivity.TrackListCallback callback;
	public boolean cancelled = false;
	public SaveProgressDialog progressDialog;

	public ArrayList<MediaFile2> results = new ArrayList<MediaFile2>();
	/**
	 * Maps a playlist id to the index of its first track in results: ids A with 4 tracks then B
	 * give A to 0 and B to 4.
	 */
	public HashMap<Long, Integer> idToPosition = new HashMap<Long, Integer>();
	public long lastUpdateTime = 0;

	public int nameColumn = -1;
	public int[] positions = null;

	public PlaylistLoadTask(PlaylistBrowserActivity activity,
			Context context, long[] ids, PlaylistBrowserActivity.TrackListCallback callback) {
		super();
		this.activity = activity;
		this.context = context;
		this.ids = ids;
		this.callback = callback;
	}

	@Override
	public Void doInBackground(String... unused) {
		try {
			int i = 0;
			for (long id : ids) {
				// Ids that fail both SongEntry checks load nothing but still advance the progress
				// count.
				if (SongEntry.isVeryNegative(id)
						|| SongEntry.isPositive(id)) {
					idToPosition.put(id, results.size());
					results.addAll(MediaUtils.getPlaylistTracks(context, id,
							true));
				}

				// Checked after each id, so a cancel lets the current playlist finish loading
				// first. An exception also sets cancelled, so the callback is skipped.
				if (cancelled) {
					break;
				}
				publishProgress(i);
				i++;
			}

			finishBackground();
		} catch (Exception e) {
			e.printStackTrace();
			cancelled = true;
		}
		return null;
	}

	@Override
	public void onPostExecute(Void unused) {
		super.onPostExecute(unused);
		// When cancelled, any partial results are dropped and only the dialog is dismissed.
		if (callback != null && !cancelled) {
			callback.onTracksReady(results, idToPosition);
		}
		progressDialog.dismissSafely();
	}

	@Override
	public void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (values != null && values.length > 0) {
			int pos = values[0];

			progressDialog.setProgress(pos);
			// The bar moves on every update, but the message changes at most once per 300 ms,
			// which limits cursor reads.
			if (SystemClock.uptimeMillis() - lastUpdateTime > 300) {
				lastUpdateTime = SystemClock.uptimeMillis();
				if (this.nameColumn >= 0 && positions != null
						&& pos >= 0 && pos < positions.length) {
					// The shared cursor is moved to the sorted row for this step to read its name,
					// then put back so the activity's position is unchanged.
					int org = activity.cursor.getPosition();
					activity.cursor.moveToPosition(positions[pos]);

					String name = activity.cursor.getString(
							this.nameColumn);
					name = LatencyKeyUtil.decodeTextOrDefault(name, "", activity.charsetName);
					progressDialog.setMessage(name);
					activity.cursor.moveToPosition(org);
				}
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
		progressDialog.setMax(ids.length);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context
				.getString(R.string.cancel), new ProgressCancelListener(this));
		progressDialog.showDialog();

		// A missing name column (-1) or null sorted positions only turn off the name message;
		// progress still advances.
		this.nameColumn = activity.cursor.getColumnIndex(
				MediaStore.Audio.PlaylistsColumns.NAME);
		this.positions = activity.adapter.getSortedPositions();
	}
}
