/*
 * Cancel-button handler for the download progress dialog: it only raises the task's cancelled
 * flag, which the listing loops poll, and disables the button so it cannot be pressed again.
 */
package com.selneria.jetaudio.networkBrowser;

import android.content.DialogInterface;

public class DownloadCancelListener implements DialogInterface.OnClickListener {
    public final DownloadTask task;

    public DownloadCancelListener(DownloadTask downloadTask) {
        task = downloadTask;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        task.cancelled = true;
        task.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
    }
}
