package com.selneria.jetaudio.common;

import android.app.AlertDialog;
import android.view.View;

import com.selneria.jetaudio.R;
import com.selneria.jetaudio.SFX.JpMAXXSettingWnd;

/**
 * The help button of the MAXX window: a dialog with the effect's description and the distortion
 * note.
 */
public class HelpButtonListener implements View.OnClickListener {
	private final JpMAXXSettingWnd window;

	public HelpButtonListener(JpMAXXSettingWnd window) {
		this.window = window;
	}

	@Override
	public void onClick(View v) {
		String msg = window.getString(R.string.sfx_maxx_description);
		msg += "* " + window.getString(R.string.sound_distortion_msg);

		new AlertDialog.Builder(window).setTitle(window.getString(R.string.sfx_maxx_name)).setMessage(msg)
				.setNegativeButton(R.string.close, null).show();
	}
}
