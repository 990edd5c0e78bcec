/*
 * Cancel-button handler for a CursorLoadTask's progress dialog: it raises the task's cancelled
 * flag, which the background loop checks after each row, then disables the button.
 */
package com.selneria.jetaudio;

import android.content.DialogInterface;

public class CursorCancelListener implements DialogInterface.OnClickListener {
    public final CursorLoadTask task;

    public CursorCancelListener(CursorLoadTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.cancelled = true;
        task.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
    }
}
