package com.selneria.jetaudio.folderBrowser;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;

import java.io.File;
import java.util.ArrayList;

import unnamed.AsyncRunner;
import unnamed.BrowserEntry;
import unnamed.MediaFile2;

/**
 * Loads the songs of the given item in the background, then asks the user
 * to confirm the delete.
 *
 */
public class DeleteFolderTask implements AsyncRunner.Task
    {
    public final JFolderBrowserWnd browser;
    public ArrayList<MediaFile2> songs;
    public final BrowserEntry item;

    public DeleteFolderTask(JFolderBrowserWnd b, BrowserEntry i)
        {
        browser = b;
        item = i;
        songs = null;
        }

    @Override
    public boolean doInBackground()
        {
        try
            {
            // Folders are scanned without subfolders. A single file becomes a one-song list.
            if(item.isFolder())
                songs = MediaUtils.listFolderSongs(browser, new File(item.getPath()), false, -1, 0);
            else
                {
                songs = new ArrayList<MediaFile2>();
                songs.add(new MediaFile2(item));
                }
            }
        catch(Exception ex)
            {
            return false;
            }
        // Exceptions are reported as a failed load, which onPostExecute does not treat as an empty folder.
        return true;
        }

    @Override
    public void onPostExecute(boolean result)
        {
        // Delete the songs, but ask for confirmation first
        if(songs != null && songs.size() > 0)
            {
            String confirm_msg;
            if(item.isFolder())
                confirm_msg = String.format(browser.getString(R.string.delete_confirm_music_folder), item.getName());
            else
                confirm_msg = String.format(browser.getString(R.string.delete_confirm_song), item.getName());

            // Only one item is pending, so the index list is cleared. The confirm dialog is stored
            // on the browser.
            browser.pendingDeleteFile = item.getFile();
            browser.pendingDeleteIndices = null;
            browser.pendingDeleteConfirm = MediaUtils.confirmDelete(browser, songs, confirm_msg, false,
                new DeleteConfirmListener(this));
            }
        else if(result && item.isFolder())
            {
            // An empty folder skips the song confirmation and goes straight to the folder removal
            // confirmation.
            browser.confirmDeleteFolder(item.getFile());
            // Exit the multi-select mode
            browser.hideMultiSelect();
            }
        else
            {
            // Exit the multi-select mode
            browser.hideMultiSelect();
            }
        }

    }
