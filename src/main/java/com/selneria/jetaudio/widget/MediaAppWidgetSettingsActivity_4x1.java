/*
 * Widget settings screen for the 4x1 size; unlike the 2x3 and 3x3 screens, it supplies a real
 * layout entries array.
 */
package com.selneria.jetaudio.widget;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;

import com.selneria.jetaudio.R;

public class MediaAppWidgetSettingsActivity_4x1
        extends MediaAppWidgetSettingsActivity_Base
        implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

    public MediaAppWidgetSettingsActivity_4x1() {
        // This is a generated array resource id, where the 2x3 and 3x3 screens leave this field at
        // zero.
        this.layoutEntriesResId = R.array.jetaudiowidget_4x1_entries;
        // The command string differs only by its size suffix.
        this.updateCommand = "cmd_appwidgetupdate_4x1";
    }

    @Override
    public void refreshPreferences() {
        super.refreshPreferences();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
