/*
 * Cancel-button handler for ArtistAlbumLoadTask's progress dialog: sets the task's cancelled flag,
 * which stops its row loop, and disables the button.
 */
package com.selneria.jetaudio;

import android.content.DialogInterface;

public class ArtistAlbumLoadCancelListener implements DialogInterface.OnClickListener {

	public ArtistAlbumLoadCancelListener(ArtistAlbumLoadTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.cancelled = true;
		owner.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
	}

	public final ArtistAlbumLoadTask owner;

}
