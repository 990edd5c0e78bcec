/*
 * Stops a running LoadFoldersTask from its progress dialog: it sets the task's cancelled flag,
 * which the background loop checks after each item, and disables the cancel button so it cannot be
 * pressed again.
 */
package com.selneria.jetaudio.folderBrowser;

import android.content.DialogInterface;

public class CancelLoadListener implements DialogInterface.OnClickListener
  {
  public final LoadFoldersTask owner;

  public CancelLoadListener(LoadFoldersTask o)
    {
    owner = o;
    }

  @Override
  public void onClick(DialogInterface dialog, int which)
    {
    // set the cancel flag and disable the cancel button
    owner.cancelled = true;
    owner.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
    }
  }
