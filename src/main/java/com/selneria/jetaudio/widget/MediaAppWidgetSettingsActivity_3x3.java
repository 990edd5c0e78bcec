/*
 * Widget settings screen for the 3x3 size, set up like the 2x3 one but with its own update
 * command.
 */
package com.selneria.jetaudio.widget;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;

public class MediaAppWidgetSettingsActivity_3x3
        extends MediaAppWidgetSettingsActivity_Base
        implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

    public MediaAppWidgetSettingsActivity_3x3() {
        this.layoutEntriesResId = 0;
        this.updateCommand = "cmd_appwidgetupdate_3x3";
    }

    @Override
    public void refreshPreferences() {
        // Both overrides only call super, so refreshing and creation behave exactly as in the base
        // class.
        super.refreshPreferences();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
