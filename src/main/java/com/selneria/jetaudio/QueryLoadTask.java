/*
 * Gathers the tracks behind every checked search result on a background thread, expanding each
 * entry by its type through MediaUtils or the activity's cursor, while a modal dialog counts
 * entries and, at most about every 300 ms, shows the artist or album being processed. onPreExecute
 * builds the dialog and captures checked positions, doInBackground fills results, onProgressUpdate
 * moves the shared cursor to read text and puts it back, and onPostExecute hands results to the
 * callback unless cancelled.
 */
package com.selneria.jetaudio;

import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;

import java.util.ArrayList;

import unnamed.AsyncRunner;
import unnamed.SaveProgressDialog;
import unnamed.LatencyKeyUtil;
import unnamed.MediaFile2;

public class QueryLoadTask extends AsyncRunner<String, Integer, Void> {

    public final QueryBrowserActivity activity;
    public final Context context;
    public final int total;
    public final QueryBrowserActivity.TrackListCallback callback;

    public SaveProgressDialog progressDialog;
    public boolean cancelled = false;
    public ArrayList<MediaFile2> results = new ArrayList<MediaFile2>();
    public long lastUpdateTime = 0;
    /**
     * Filled in onPreExecute; onProgressUpdate shows entry text only while this is non-null.
     */
    public int[] positions = null;

    public QueryLoadTask(QueryBrowserActivity activity, Context context, int total, QueryBrowserActivity.TrackListCallback callback) {
        super();
        this.activity = activity;
        this.context = context;
        this.total = total;
        this.callback = callback;
    }

    @Override
    public Void doInBackground(String... params) {
        try {
            QueryBrowserActivity.ResultsAdapter.ItemState[] checkStates = activity.resultsAdapter.checkStates;
            // Saved here and restored after the loop, including after a cancel break.
            int pos = activity.cursor.getPosition();
            int i = 0;
            // i counts every entry, checked or not, so it matches the adapter position given to
            // getTrackList and to the progress display.
            for (QueryBrowserActivity.ResultsAdapter.ItemState state : checkStates) {
                if (state.checked) {
                    if (state.type == 0) {
                        // adds the songs directly
                        results.addAll(MediaUtils.getArtistTracks(context, state.id));
                    } else if (state.type == 1) {
                        results.addAll(MediaUtils.getAlbumTracks(context, state.id, null));
                    } else if (state.type == 4) {
                        results.add(new MediaFile2(state.id));
                    } else if (state.type == 2 || state.type == 3) {
                        results.addAll(activity.cursor.getTrackList(i));
                    }
                }
                // The check follows the add, so the entry in hand when cancel arrives is still
                // collected, though onPostExecute then drops the results.
                if (cancelled) break;
                // Type 4 entries publish no progress; for example types 0, 4, 1 publish indexes 0
                // and 2, so the bar shows 1 then 3.
                if (state.type != 4) {
                    publishProgress(i);
                }
                i++;
            }
            activity.cursor.moveToPosition(pos);
            finishBackground();
        } catch (Exception ignore) {
            // A failure is treated as a cancel, so onPostExecute withholds the partial results.
            cancelled = true;
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (callback != null && !cancelled) {
            callback.onTracksLoaded(results);
        }

        progressDialog.dismissSafely();
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        if (values == null || values.length <= 0) return;
        final int index = values[0];
        // Offset by one so that finishing entry 0 shows progress 1.
        progressDialog.setProgress(index + 1);

        if (SystemClock.uptimeMillis() - lastUpdateTime > 300) {
            lastUpdateTime = SystemClock.uptimeMillis();
            // Show the item being processed
            if (positions != null && index >= 0 && index < activity.resultsAdapter.checkStates.length) {
                int pos = activity.cursor.getPosition();
                // The cursor is moved to the entry to read its columns, then returned to the saved
                // position after the switch.
                activity.cursor.moveToPosition(index);

                try {
                    // Types 0, 2 and 3 show the artist, type 1 shows album and artist joined by
                    // joinArtistAlbum, other types leave the message unchanged, and a missing
                    // column throws into the empty catch.
                    switch (activity.resultsAdapter.checkStates[index].type) {
                        case 0:
                        case 2:
                        case 3: {
                            String artist = LatencyKeyUtil.decodeTextOrDefault(
                                    activity.cursor.getString(activity.cursor.getColumnIndexOrThrow("artist")), "", activity.charsetName);
                            progressDialog.setMessage(artist);
                            break;
                        }
                        case 1: {
                            String artist = LatencyKeyUtil.decodeTextOrDefault(
                                    activity.cursor.getString(activity.cursor.getColumnIndexOrThrow("artist")), "", activity.charsetName);
                            String album = LatencyKeyUtil.decodeTextOrDefault(
                                    activity.cursor.getString(activity.cursor.getColumnIndexOrThrow("album")), "", activity.charsetName);
                            String msg = LatencyKeyUtil.joinArtistAlbum(album, artist);
                            progressDialog.setMessage(msg);
                            break;
                        }
                        default:
                            break;
                    }
                } catch (Exception e) {
                }

                activity.cursor.moveToPosition(pos);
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
                new QueryCancelListener(this));
        progressDialog.showDialog();
        positions = activity.resultsAdapter.getCheckedPositions();
    }
}
