/*
 * Cancel-button handler for the scan dialog: it raises the task's own flag, which the listing
 * loops poll, calls cancel(false) on the runner, and disables the button against repeated presses.
 */
package com.selneria.jetaudio.networkBrowser;

import android.content.DialogInterface;

public class ScanCancelListener implements DialogInterface.OnClickListener {
    public final FileListTask task;

    public ScanCancelListener(FileListTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.cancelled = true;
        task.cancel(false);
        task.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
    }
}
