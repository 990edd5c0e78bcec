/*
 * Sets up the base widget settings screen for the 4x2 widget. The constructor supplies its
 * layout-name array and its update command before the base onCreate builds the screen.
 */
package com.selneria.jetaudio.widget;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;

import com.selneria.jetaudio.R;

public class MediaAppWidgetSettingsActivity_4x2 extends MediaAppWidgetSettingsActivity_Base
		implements SharedPreferences.OnSharedPreferenceChangeListener,
		Preference.OnPreferenceClickListener {

	// preference을 다시 읽는다.
	@Override
	public void refreshPreferences() {
		super.refreshPreferences();
	}
	
	
	/**
	 * Runs before onCreate, so the base refreshPreferences, onSharedPreferenceChanged and
	 * saveAndBroadcast already see both values.
	 */
	public MediaAppWidgetSettingsActivity_4x2()
	{
		// Listpreference인 경우 array 값을 넣어준다.
		layoutEntriesResId = R.array.jetaudiowidget_4x2_entries;
		updateCommand = "cmd_appwidgetupdate_4x2";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}
}
