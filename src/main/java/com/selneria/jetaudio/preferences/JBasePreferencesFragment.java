package com.selneria.jetaudio.preferences;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.selneria.jetaudio.MediaUtils;

import unnamed.Logger;

/**
 * Base of the settings fragments. The preferences live in the app's one preference file, the same
 * one the activity and the rest of the app read, and a change there reaches
 * onSharedPreferenceChanged while the fragment is started (from onStart to onStop; a result
 * delivered to onActivityResult comes in that time too). Changes are announced to the other
 * screens with settingsChange commands and to the playback engine with sound setting updates.
 */
public class JBasePreferencesFragment extends PreferenceFragment
		implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener
{
	public PreferenceManager preferenceManager;

	/**
	 * Subclasses call this before addPreferencesFromResource, so their preferences are bound to
	 * the app's preference file.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		preferenceManager = getPreferenceManager();
		preferenceManager.setSharedPreferencesName(MediaUtils.getPrefsName(getActivity()));
	}

	@Override
	public void onStart()
	{
		super.onStart();
		preferenceManager.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onStop()
	{
		preferenceManager.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onStop();
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		return false;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
	}

	public void sendSettingsChange(String command)
	{
		MediaUtils.notifySettingChanged(getActivity(), command);
	}

	/**
	 * A null name sends the command alone.
	 */
	public void sendSettingsChangeValue(String command, String name, int value)
	{
		MediaUtils.notifySettingChanged(getActivity(), command, name, value);
	}

	public void sendSettingsChangeFlag(String command, String name, boolean flag)
	{
		MediaUtils.notifySettingChanged(getActivity(), command, name, flag);
	}

	public void sendSettingsChangeText(String command, String name, String text)
	{
		MediaUtils.notifySettingChanged(getActivity(), command, name, text);
	}

	/**
	 * Sends one playback value to the engine, which sets it under the given name.
	 */
	public void setPlaybackParam(String name, int value)
	{
		Intent intent = new Intent("com.selneria.jetaudio.soundSettingsUpdate");
		intent.putExtra("command", "NONEQUPDATE");
		intent.putExtra("variable", name);
		intent.putExtra("value", value);
		Logger.sendBroadcast(getActivity(), intent);
	}

	/**
	 * Position of value in values, or 0 (the first entry) when it is not there.
	 */
	public int findValueIndex(String[] values, String value)
	{
		for (int k = 0; k < values.length; k++)
		{
			if (values[k].equals(value))
			{
				return k;
			}
		}
		return 0;
	}
}
