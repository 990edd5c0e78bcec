/*
 * Settings screen for the 2x2 widget: it reuses the base settings activity and preference
 * handling, sets no layout choices, uses the 2x2 update command, and adds "(2x2)" to the screen
 * title.
 */
package com.selneria.jetaudio.widget;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;

public class MediaAppWidgetSettingsActivity_2x2 extends MediaAppWidgetSettingsActivity_Base
          implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener
{
  public MediaAppWidgetSettingsActivity_2x2()
  {
    layoutEntriesResId = 0;
    updateCommand = "cmd_appwidgetupdate_2x2";
  }
  
  @Override
  public void refreshPreferences()
  {
    super.refreshPreferences();
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setTitle(getTitle() + " (2x2)");
  }
}
