/*
 * Handles the download dialog's cancel button. It only raises the task's cancelled flag, which the
 * listing loops check, and disables the button so it cannot be pressed twice.
 */
package com.selneria.jetaudio.networkBrowser;

import android.content.DialogInterface;

public class DownloadCancelClickListener implements DialogInterface.OnClickListener {
	public final DownloadFilesTask task;
	
	public DownloadCancelClickListener(DownloadFilesTask task) {
		this.task = task;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		task.cancelled = true;
		task.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
	}
}
