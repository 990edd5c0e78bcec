/*
 * Sets up the base widget settings screen for the 4x3 widget. The constructor supplies its
 * layout-name array and its update command before the base onCreate builds the screen.
 */
package com.selneria.jetaudio.widget;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;

import com.selneria.jetaudio.R;

public class MediaAppWidgetSettingsActivity_4x3 extends MediaAppWidgetSettingsActivity_Base
		implements SharedPreferences.OnSharedPreferenceChangeListener,
		Preference.OnPreferenceClickListener {

	// preference을 다시 읽는다.
	@Override
	public void refreshPreferences() {
		super.refreshPreferences();
	}
	
	
	/**
	 * Runs before onCreate; the 4x3 command also selects the base rule that enables hide-progress
	 * only on layout 0.
	 */
	public MediaAppWidgetSettingsActivity_4x3()
	{
		// Listpreference인 경우 array 값을 넣어준다.
		layoutEntriesResId = R.array.jetaudiowidget_4x3_entries;
		updateCommand = "cmd_appwidgetupdate_4x3";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}
}
