/*
 * Reacts to the outcome of MediaUtils.confirmDelete started by a DeleteFolderTask; in both
 * outcomes the artwork cache for the current folder is invalidated. After a completed delete, a
 * folder item with sdcardUri false goes on to confirmDeleteFolder and leaves multi-select. Every
 * other case reloads the file list, and DeleteRefreshCallback leaves multi-select when that
 * finishes.
 */
package com.selneria.jetaudio.folderBrowser;

import com.selneria.jetaudio.MediaUtils;

import unnamed.ArtworkCache;

/**
 * Receives the outcome of the delete confirmation and updates the browser.
 *
 */
public class DeleteConfirmListener implements MediaUtils.OperationCallback
    {
    public final DeleteFolderTask task;

    public DeleteConfirmListener(DeleteFolderTask t)
        {
        task = t;
        }

    @Override
    public void onComplete(boolean sdcardUri)
        {
        ArtworkCache.invalidate(-1, task.browser.currentDir.getAbsolutePath());
        if(!sdcardUri && task.item.isFolder())
            {
            task.browser.confirmDeleteFolder(task.item.getFile());
            task.browser.hideMultiSelect();
            return;
            }
        task.browser.reloadFileList(new DeleteRefreshCallback(this));
        }

    @Override
    public void onCancel()
        {
        ArtworkCache.invalidate(-1, task.browser.currentDir.getAbsolutePath());
        }
    }
