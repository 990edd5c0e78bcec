/*
 * Cancels a running LoadTracksTask from its progress dialog's negative button by raising the
 * task's cancelled flag and disabling that button against repeat presses.
 */
package com.selneria.jetaudio;

import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener {
    public final LoadTracksTask mTask;

    public CancelClickListener(LoadTracksTask currentTask) {
        this.mTask = currentTask;
    }

    @Override
    public void onClick(DialogInterface currentDialog, int pos) {
        this.mTask.cancelled = true;
        this.mTask.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
    }
}
