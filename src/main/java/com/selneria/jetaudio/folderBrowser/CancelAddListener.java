/*
 * Handles the cancel button of the include-subfolders dialog by adding no songs; the dialog's own
 * button handling closes it.
 */
package com.selneria.jetaudio.folderBrowser;

import android.content.DialogInterface;

public class CancelAddListener implements DialogInterface.OnClickListener
  {
  public final IncludeSubfoldersTask task;

  public CancelAddListener(IncludeSubfoldersTask t)
    {
    task = t;
    }

  @Override
  public void onClick(DialogInterface dialog, int which)
    {
    // Do nothing
    }
  }
