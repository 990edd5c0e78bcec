/*
 * Collects songs for a set of browser items on a background thread while a horizontal progress
 * dialog with a cancel button is shown, then hands them to a TrackListCallback on the UI thread.
 * onPreExecute builds and shows the dialog. doInBackground walks indices in order, adding each
 * folder's direct songs or the single file, and onProgressUpdate moves the bar and shows the
 * current folder name at most every 300 ms. The cancelled flag is set by CancelLoadListener or by
 * an exception; when it is set, onPostExecute skips the callback but still dismisses the dialog.
 */
package com.selneria.jetaudio.folderBrowser;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AsyncRunner;
import unnamed.Logger;
import unnamed.BrowserEntry;
import unnamed.SaveProgressDialog;
import unnamed.MediaFile2;

/**
 * Loads the songs of the selected items in a background thread while a progress
 * dialog is shown, then hands them to the callback in the UI thread.
 *
 */
public class LoadFoldersTask extends AsyncRunner<String, Integer, Void>
    {
    public final JFolderBrowserWnd browser;
    public final Context context;
    /**
     * Positions into browser.items, processed in array order; progress values are positions in
     * this array, not item positions.
     */
    public final Integer indices[];
    public final JFolderBrowserWnd.TrackListCallback callback;
    public boolean cancelled;
    public SaveProgressDialog progressDialog;
    public ArrayList<MediaFile2> songs;
    /**
     * Maps each folder path to the index in songs where that folder's songs begin; with a first
     * folder of 4 songs, the second folder gets offset 4. A repeated path keeps the later offset.
     */
    public HashMap<String, Integer> folderOffsets;
    public final int max;
    /**
     * Starts at 0 so the first progress update can pass the 300 ms check and show a name right
     * away.
     */
    public long lastProgressUpdate;

    public LoadFoldersTask(JFolderBrowserWnd b, Context c, int m, Integer[] i, JFolderBrowserWnd.TrackListCallback d)
        {
        browser = b;
        context = c;
        indices = i;
        max = m;
        callback = d;
        cancelled = false;
        songs = new ArrayList<MediaFile2>();
        folderOffsets = new HashMap<String, Integer>();
        lastProgressUpdate = 0;
        }

    @Override
    public Void doInBackground(String... params)
        {
        try
            {
            int progress = 0;
            for(Integer i : indices)
                {
                // Each index refers to browser.items. Progress is published
                // only for folders and carries the item's position in indices.
                BrowserEntry item = (BrowserEntry) browser.items.get(i);
                if(item.isFolder())
                    {
                    // Published before the folder is listed, so the bar already counts the folder
                    // being loaded; the item at position 2 shows progress 3.
                    publishProgress(progress);

                    // set offset before adding new songs into the list
                    folderOffsets.put(item.getPath(), songs.size());

                    // The false argument leaves subfolders out; only songs directly in the folder
                    // are added.
                    ArrayList<MediaFile2> files = MediaUtils.listFolderSongs(browser, new File(item.getPath()), false, browser.sortMode, browser.sortOrder);
                    if(files != null)
                        songs.addAll(files);
                    }
                else
                    songs.add(new MediaFile2(item));

                // Checked only after the current item is done, so a long folder listing finishes
                // before the loop stops; the partial list is then dropped in onPostExecute.
                if(cancelled)
                    break;
                progress++;
                }
            // An exception skips finishBackground and marks the task cancelled, so the songs
            // collected so far never reach the callback.
            finishBackground();
            }
        catch(Exception ex)
            {
            Logger.log(ex.toString());
            cancelled = true;
            }
        return null;
        }

    @Override
    public void onPostExecute(Void result)
        {
        super.onPostExecute(result);
        if (callback!=null && !cancelled)
            callback.onItemsReady(songs, folderOffsets);
        // Dismissed after the callback and in every case, including cancel and failure, so the
        // dialog never stays open.
        progressDialog.dismissSafely();
        }

    @Override
    public void onProgressUpdate(Integer... values)
        {
        super.onProgressUpdate(values);
        if(values != null && values.length > 0)
            {
            int i = values[0];
            // Plus one so the first folder already fills one step of the bar, which has max as its
            // maximum.
            progressDialog.setProgress(i + 1);
            // update the folder name at most every 300 ms

            if(SystemClock.uptimeMillis() - lastProgressUpdate > 300)
                {
                lastProgressUpdate = SystemClock.uptimeMillis();
                // Bounds check so only a progress value that is a valid position in indices is
                // used to look up a name.
                if(i >= 0 && i < indices.length)
                    {
                    BrowserEntry item = (BrowserEntry) browser.items.get(indices[i]);
                    progressDialog.setMessage(item.getName());
                    }
                }
            }
        }

    @Override
    public void onPreExecute()
        {
        super.onPreExecute();
        progressDialog = new SaveProgressDialog(context);
        progressDialog.setMessage("");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMax(max);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            context.getString(R.string.cancel), new CancelLoadListener(this));

        progressDialog.showDialog();
        }

    }
