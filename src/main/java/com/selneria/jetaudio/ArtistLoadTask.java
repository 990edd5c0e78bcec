/*
 * Expands selected artist ids into one flat array of their track ids off the UI thread, with the
 * same flow as the album task. It shows a cancellable progress dialog for 10 or more ids,
 * publishes one index per artist and takes the artist-name message from the activity's cursor.
 * Unless cancelled, it ends with callback.onSelectionReady, passing the ids and positionMap.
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

public class ArtistLoadTask extends AsyncRunner<String, Integer, Void> {

	public ArtistLoadTask(ArtistBrowserActivity activity, Context context, long[] artistIds, ArtistBrowserActivity.SelectionCallback callback) {
		super();
		this.activity = activity;
		this.context = context;
		this.artistIds = artistIds;
		this.callback = callback;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		progressDialog = new SaveProgressDialog(context);
		// Under 10 artists the dialog stays hidden and artistColumn stays -1, which keeps
		// onProgressUpdate away from the cursor.
		if (artistIds.length >= 10) {
			progressDialog.setMessage("");
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMax(artistIds.length);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new ArtistLoadCancelListener(this));
			progressDialog.showDialog();

			artistColumn = activity.cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST);
			indexes = activity.adapter.getCheckedPositions();
		}
	}

	@Override
	public Void doInBackground(String... params) {
        try {
            int i;
            List<Long> temp = new ArrayList<Long>();
            int progress = 0;
            for (long aid : artistIds) {
                // Offset of this artist's first track in trackIds; artists with 4 and 1 tracks map
                // to 0 and 4.
                positionMap.put(aid, temp.size());
                long[] ids = MediaUtils.getArtistTrackIds(context, aid);
                for (long subId : ids)
                    temp.add(subId);

                // A cancel is seen only between artists, after the current artist's query has
                // finished.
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
		// A failure in doInBackground leaves cancelled false, so onSelectionReady may receive
		// trackIds null.
		if ((callback != null) && (!cancelled)) {
			callback.onSelectionReady(trackIds, positionMap);
		}
		progressDialog.dismissSafely();
	}

	@Override
	public void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (values != null && values.length > 0) {
			int index = values[0];
			progressDialog.setProgress(index);
			// The message is refreshed at most every 300 ms of uptime, while the bar is updated
			// each time.
			if (SystemClock.uptimeMillis() - lastUpdate > 300) {
				lastUpdate = SystemClock.uptimeMillis();
				if (artistColumn >= 0 && indexes != null) {
					// Update progress dialog message
					if (index >= 0 && index < indexes.length) {
						// The activity's cursor is moved to the checked row for this artist and
						// restored afterwards, so the list's position is unchanged.
						int currentPosition = activity.cursor.getPosition();
						activity.cursor.moveToPosition(indexes[index]);
						String itemValue = activity.cursor.getString(artistColumn);
						String itemName = LatencyKeyUtil.decodeTextOrDefault(itemValue, "", activity.charsetName);
						progressDialog.setMessage(itemName);
						activity.cursor.moveToPosition(currentPosition);
					}
				}
			}
		}
	}

	public final ArtistBrowserActivity activity;
	public final Context context;
	public final long[] artistIds;
	public final ArtistBrowserActivity.SelectionCallback callback;
	public SaveProgressDialog progressDialog;
	/**
	 * Volatile because the cancel listener sets it on the UI thread while doInBackground reads it.
	 */
	public volatile boolean cancelled = false;
	public long[] trackIds = null;
	public HashMap<Long, Integer> positionMap = new HashMap<Long, Integer>();
	public long lastUpdate = 0;
	public int artistColumn = -1;
	public int[] indexes = null;
}
