package com.selneria.jetaudio.folderBrowser;

import android.content.DialogInterface;

/**
 * Adds only the songs in the current folder, not including the subfolders,
 * when there are songs in the subfolders, and a confirmation dialog is shown.
 *
 */
public class AddWithoutSubfoldersListener implements DialogInterface.OnClickListener
  {
  public final IncludeSubfoldersTask task;

  public AddWithoutSubfoldersListener(IncludeSubfoldersTask t)
    {
    task = t;
    }

  @Override
  public void onClick(DialogInterface dialog, int which)
    {
    // Positive button: adds only the folder's own songs. It is null if the background scan threw.
    task.browser.addSongsToPlaylist(task.shallowSongs, task.position);
    }
  }
