package com.selneria.jetaudio.folderBrowser;

/**
 * Leaves the multi-select mode once the file list has been reloaded after a delete.
 *
 */
public class DeleteRefreshCallback implements JFolderBrowserWnd.FileListCallback
  {
  public final DeleteConfirmListener owner;

  public DeleteRefreshCallback(DeleteConfirmListener o)
    {
    owner = o;
    }

  @Override
  public void onResult(boolean result)
    {
    // Runs whether or not the reload succeeded.
    owner.task.browser.hideMultiSelect();
    }
  }
