/*
 * Cancel-button handler for ArtistLoadTask's progress dialog: sets the task's cancelled flag,
 * which its background loop polls, and disables the button.
 */
package com.selneria.jetaudio;

import android.content.DialogInterface;

public class ArtistLoadCancelListener implements DialogInterface.OnClickListener {

	public ArtistLoadCancelListener(ArtistLoadTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.cancelled = true;
		owner.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
	}

	public final ArtistLoadTask owner;

}
