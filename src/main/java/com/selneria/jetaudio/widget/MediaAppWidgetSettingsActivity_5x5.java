/*
 * Sets up the base widget settings screen for the 5x5 widget. The constructor supplies a
 * layout-name array and the 5x5 update command before the base onCreate builds the screen.
 */
package com.selneria.jetaudio.widget;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;

import com.selneria.jetaudio.R;

public class MediaAppWidgetSettingsActivity_5x5 extends MediaAppWidgetSettingsActivity_Base
		implements SharedPreferences.OnSharedPreferenceChangeListener,
		Preference.OnPreferenceClickListener {

	// preference을 다시 읽는다.
	@Override
	public void refreshPreferences() {
		super.refreshPreferences();
	}
	
	
	/**
	 * Runs before onCreate; the 5x5 command selects the base rule that enables hide-progress only
	 * on layout 0.
	 */
	public MediaAppWidgetSettingsActivity_5x5()
	{
		// Listpreference인 경우 array 값을 넣어준다.
		layoutEntriesResId = R.array.jetaudiowidget_4x4_entries;
		updateCommand = "cmd_appwidgetupdate_5x5";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}
}
