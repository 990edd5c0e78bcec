package com.selneria.jetaudio;

import android.content.DialogInterface;

/**
 * Only sets the flag that the load loop checks after each row. It disables the cancel button so it
 * cannot be pressed again, and leaves dismissal to onPostExecute.
 */
public class TrackBrowserActivity$TrackLoadTask$CancelListener implements DialogInterface.OnClickListener {
    public final TrackBrowserActivity$TrackLoadTask trackLoadTask;

    public TrackBrowserActivity$TrackLoadTask$CancelListener(TrackBrowserActivity$TrackLoadTask trackLoadTask) {
        this.trackLoadTask = trackLoadTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.trackLoadTask.cancelled = true;
        this.trackLoadTask.dialog.getButton(-2).setEnabled(false);
    }
}
