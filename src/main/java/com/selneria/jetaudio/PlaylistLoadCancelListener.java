/*
 * Cancel-button handler for the progress dialog of a PlaylistTrackLoadTask.
 */
package com.selneria.jetaudio;

import android.content.DialogInterface;

public class PlaylistLoadCancelListener implements DialogInterface.OnClickListener {
    private final PlaylistTrackLoadTask task;
    public PlaylistLoadCancelListener(PlaylistTrackLoadTask task)
    {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The load loop reads this flag after each playlist, then stops and skips the result
        // callback.
        task.cancelled = true;
        task.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
    }
}
