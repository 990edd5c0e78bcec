/*
 * Only adds a log line to MusicBrowserActivity's startup, so routing follows the launching intent
 * and saved settings.
 */
package com.selneria.jetaudio;

import android.os.Bundle;

import unnamed.Logger;

public class PlaylistLaunchActivity extends MusicBrowserActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.log("PlaylistLaunch : onCreate()\n");
	}
}
