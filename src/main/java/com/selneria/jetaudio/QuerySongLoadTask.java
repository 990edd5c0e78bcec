/*
 * Expands the checked rows of the browser's adapter into one array of track ids while showing
 * progress, then hands the array to a callback. An artist row adds that artist's tracks, an album
 * row adds its songs, and a song row adds its own id. onPreExecute must run first: it always
 * creates the dialog, and when songCount is ten or more it also shows it with a Cancel button and
 * captures the artist and album columns and the checked positions. onProgressUpdate names the
 * artist or album being expanded, and onPostExecute delivers the ids unless the run was cancelled,
 * then dismisses the dialog.
 */
package com.selneria.jetaudio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import unnamed.AsyncRunner;
import unnamed.SaveProgressDialog;
import unnamed.LatencyKeyUtil;

public class QuerySongLoadTask extends AsyncRunner<String, Integer, Void>
{
    private final QueryBrowserActivity activity;
    private final int songCount;
    public boolean cancelled = false;
    public long[] results = null;
    private final QueryBrowserActivity.TrackIdsCallback callback;
    private final Context context;
    public long lastUpdateTime = 0;
    public int artistColumn = -1;
    public int albumColumn = -1;
    public int[] positions = null;
    public SaveProgressDialog progressDialog;

    public QuerySongLoadTask(QueryBrowserActivity activity, Context context, int songCount, QueryBrowserActivity.TrackIdsCallback callback)
    {
        this.activity = activity;
        this.context = context;
        this.songCount = songCount;
        this.callback = callback;
    }

    @Override
    public Void doInBackground(String... args)
    {
        try {
            // Every row is visited, checked or not, and the counter advances for each one, so a
            // published value equals the row's index in selectionItems.
            QueryBrowserActivity.QueryBrowserAdapter.SelectionItem[] selectionItems = QueryBrowserActivity.getAdapter6(activity).selectionItems;
            List<Long> ids = new ArrayList<Long>();
            int progress = 0;

            for (QueryBrowserActivity.QueryBrowserAdapter.SelectionItem item : selectionItems) {
                if (item.checked) {
                    // rowKind 0 expands an artist and 1 an album, while 2 is a single track; any
                    // other kind adds nothing.
                    if (item.rowKind == 0) {
                        long[] trackIds = MediaUtils.getArtistTrackIds(context, item.id);
                        for (long id : trackIds) {
                            ids.add(id);
                        }
                    } else if (item.rowKind == 1) {
                        long[] trackIds = MediaUtils.getAlbumSongIds(context, item.id, null);
                        for (long id : trackIds) {
                            ids.add(id);
                        }
                    } else if (item.rowKind == 2) {
                        ids.add(item.id);
                    }
                }

                if (cancelled) {
                    break;
                } else {
                    // Song rows publish nothing, but the counter still advances so later rows keep
                    // their index.
                    if (item.rowKind != 2)
                        publishProgress(progress);

                    progress++;
                }
            }
            // Copies the list into a primitive array, keeping duplicates such as a song also found
            // in a checked album. A cancelled or failed run leaves results null.
            if (! cancelled) {
                results = new long[ids.size()];
                for (int i = 0; i < ids.size(); i++) {
                    results[i] = ids.get(i);
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    @Override
    public void onPostExecute(Void result)
    {
        super.onPostExecute(result);

        if (callback != null && ! cancelled) {
            callback.onTrackIdsReady(results);
        }

        progressDialog.dismissSafely();
    }

    @Override
    public void onProgressUpdate(Integer... progress)
    {
        super.onProgressUpdate(progress);

        if (progress != null && progress.length > 0) {
            int current = progress[0];
            // Shows the number of steps done, so the first published value, 0, puts the bar at 1.
            progressDialog.setProgress(current + 1);

            if (SystemClock.uptimeMillis() - lastUpdateTime > 300) {
                lastUpdateTime = SystemClock.uptimeMillis();

                // Both columns and positions exist only when the dialog was shown for ten or more
                // songs.
                if (artistColumn >= 0 && albumColumn >= 0 && positions != null && current >= 0 && current < positions.length) {
                    int savePosition = QueryBrowserActivity.getAdapterCursor(activity).getPosition();
                    QueryBrowserActivity.getAdapterCursor(activity).moveToPosition(positions[current]);
                    // The row taken from positions selects both the cursor row and the selection
                    // item whose rowKind chooses the message.
                    int itemType = QueryBrowserActivity.getAdapter6(activity).selectionItems[positions[current]].rowKind;
                    if (itemType == 0) {
                        String artist = LatencyKeyUtil.decodeTextOrDefault(QueryBrowserActivity.getAdapterCursor(activity).getString(artistColumn),
                                "", activity.characterSet);
                        progressDialog.setMessage(artist);
                    } else if (itemType == 1) {
                        String artist = LatencyKeyUtil.decodeTextOrDefault(QueryBrowserActivity.getAdapterCursor(activity).getString(artistColumn),
                                "", activity.characterSet);

                        String album = LatencyKeyUtil.decodeTextOrDefault(QueryBrowserActivity.getAdapterCursor(activity).getString(albumColumn),
                                "", activity.characterSet);

                        // Album rows show "album / artist", and other kinds keep the previous
                        // message.
                        progressDialog.setMessage(album + " / " + artist);
                    }
                    // Restores the cursor so the lookup leaves its position unchanged.
                    QueryBrowserActivity.getAdapterCursor(activity).moveToPosition(savePosition);
                }
            }
        }
    }

    @Override
    public void onPreExecute()
    {
        super.onPreExecute();

        // Created unconditionally because onPostExecute always dismisses it.
        progressDialog = new SaveProgressDialog(context);
        // Below ten songs the dialog is never shown, so there is no Cancel button.
        if (songCount >= 10)
        {
            progressDialog.setMessage("");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMax(songCount);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new QuerySongLoadCancelListener(this));
            progressDialog.showDialog();

            artistColumn = QueryBrowserActivity.getAdapterCursor(activity).getColumnIndex("artist");
            albumColumn = QueryBrowserActivity.getAdapterCursor(activity).getColumnIndex("album");

            positions = QueryBrowserActivity.getAdapter6(activity).getCheckedPositions();

        }
    }

}
