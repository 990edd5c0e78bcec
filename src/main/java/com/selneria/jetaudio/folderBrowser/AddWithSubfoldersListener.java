package com.selneria.jetaudio.folderBrowser;

import android.content.DialogInterface;

/**
 * Adds the songs in the current folder including all the subfolders,
 * when there are songs in the subfolders, and a confirmation dialog is shown.
 *
 */
public class AddWithSubfoldersListener implements DialogInterface.OnClickListener
  {
  public final IncludeSubfoldersTask task;

  public AddWithSubfoldersListener(IncludeSubfoldersTask t)
    {
    task = t;
    }

  @Override
  public void onClick(DialogInterface dialog, int which)
    {
    // Negative button: adds the recursive list. It is null if the background scan threw.
    task.browser.addSongsToPlaylist(task.deepSongs, task.position);
    }
  }
