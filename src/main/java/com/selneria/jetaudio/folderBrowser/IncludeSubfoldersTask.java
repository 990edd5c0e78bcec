/*
 * Lists a folder's songs twice in the background, first without and then with subfolders, using
 * the browser's sort mode and order. If both counts match, the deep list is added at once.
 * Otherwise a three-button dialog asks the user, and its listeners read shallowSongs, deepSongs
 * and position back from this task. doInBackground always returns true and swallows errors, so a
 * failed listing leaves a null list that is counted as zero songs.
 */
package com.selneria.jetaudio.folderBrowser;

import android.app.AlertDialog;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;

import java.io.File;
import java.util.ArrayList;

import unnamed.AsyncRunner;
import unnamed.BrowserEntry;
import unnamed.MediaFile2;

/**
 * Task to check if we have songs in the subfolders of the folder given.
 *
 */
public class IncludeSubfoldersTask implements AsyncRunner.Task
    {
    public final JFolderBrowserWnd browser;
    public ArrayList<MediaFile2> shallowSongs, deepSongs;
    public final BrowserEntry item;
    public final int position;

    public IncludeSubfoldersTask(JFolderBrowserWnd b, BrowserEntry i, int p)
        {
        browser = b;
        item = i;
        position = p;
        shallowSongs = null;
        deepSongs = null;
        }

    @Override
    public boolean doInBackground()
        {
        try
            {
            shallowSongs = MediaUtils.listFolderSongs(browser, new File(item.getPath()), false, browser.sortMode, browser.sortOrder);
            deepSongs = MediaUtils.listFolderSongs(browser, new File(item.getPath()), true, browser.sortMode, browser.sortOrder);
            }
        catch(Exception ex)
            {
            }
        return true;
        }

    @Override
    public void onPostExecute(boolean result)
        {
        int s1 = (shallowSongs == null) ? 0 : shallowSongs.size();
        int s2 = (deepSongs == null) ? 0 : deepSongs.size();

        // Equal counts, such as 5 and 5, mean the subfolders hold no extra songs. In the dialog,
        // the positive "yes" button adds without subfolders and the negative "no" button adds with
        // them.
        if(s1 == s2)
            browser.addSongsToPlaylist(deepSongs, position);
        else
            {
            // Songs in subfolders are included, which action do you want to do?
            new AlertDialog.Builder(browser)
                    .setTitle(R.string.inc_subfolder_title)
                    .setMessage(R.string.inc_subfolder_msg)
                    .setPositiveButton(R.string.yes, new AddWithoutSubfoldersListener(this))
                    .setNegativeButton(R.string.no, new AddWithSubfoldersListener(this))
                    .setNeutralButton(R.string.cancel, new CancelAddListener(this))
                    .show();
            }
        }

    }
