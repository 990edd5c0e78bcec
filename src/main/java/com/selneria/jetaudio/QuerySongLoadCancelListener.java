/*
 * Cancel-button handler for the progress dialog of a QuerySongLoadTask.
 */
package com.selneria.jetaudio;

import android.content.DialogInterface;

public class QuerySongLoadCancelListener implements DialogInterface.OnClickListener {
    private final QuerySongLoadTask task;
    public QuerySongLoadCancelListener(QuerySongLoadTask task)
    {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The collection loop reads this after each selection row, stops, leaves results null and
        // skips the callback.
        task.cancelled = true;
        task.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
    }
}
