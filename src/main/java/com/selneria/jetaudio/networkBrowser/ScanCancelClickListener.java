/*
 * Handles the scan dialog's cancel button. It sets the task's own flag, also calls cancel(false)
 * on the runner, and disables the button against repeat presses.
 */
package com.selneria.jetaudio.networkBrowser;

import android.content.DialogInterface;

public class ScanCancelClickListener implements DialogInterface.OnClickListener {
	public final ScanFilesTask task;
	
	public ScanCancelClickListener(ScanFilesTask task) {
		this.task = task;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		task.cancelled = true;
		task.cancel(false);
		task.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
	}
}
