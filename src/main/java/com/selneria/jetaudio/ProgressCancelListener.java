/*
 * Cancel button handler for PlaylistLoadTask: it sets the cancelled flag that the loop checks
 * between playlists, and disables the button against repeat presses.
 */
package com.selneria.jetaudio;

import android.content.DialogInterface;

public class ProgressCancelListener implements DialogInterface.OnClickListener {
	public final PlaylistLoadTask task;

	public ProgressCancelListener(PlaylistLoadTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		task.cancelled = true;
		task.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
				.setEnabled(false);
	}
}
