/*
 * Runs the full MusicBrowserActivity startup, where this type forces the player route whenever the
 * saved queue allows resuming.
 */
package com.selneria.jetaudio;

import android.os.Bundle;

import unnamed.Logger;

/*
 * Launch Player directly
 */
public class PlayerLaunchActivity extends MusicBrowserActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.log("PlayerLaunch : onCreate()\n");
	}
}
