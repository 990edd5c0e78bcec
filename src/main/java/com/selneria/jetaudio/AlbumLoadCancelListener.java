/*
 * Cancel-button handler for AlbumLoadTask's progress dialog: it raises the task's cancelled flag,
 * which the background loop polls, and disables the button after the first press.
 */
package com.selneria.jetaudio;

import android.content.DialogInterface;

public class AlbumLoadCancelListener implements DialogInterface.OnClickListener {

	public AlbumLoadCancelListener(AlbumLoadTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.cancelled = true;
		owner.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
	}

	public final AlbumLoadTask owner;

}
