/*
 * Cancel-button handler for a QueryLoadTask's progress dialog: it raises the task's cancelled
 * flag, which the loop checks after each entry, then disables the button.
 */
package com.selneria.jetaudio;

import android.content.DialogInterface;

public class QueryCancelListener implements DialogInterface.OnClickListener {
    public final QueryLoadTask task;

    public QueryCancelListener(QueryLoadTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.cancelled = true;
        task.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
    }
}
