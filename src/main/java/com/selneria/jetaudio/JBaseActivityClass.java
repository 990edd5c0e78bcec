/*
 * Loads the app's shared preferences and the audio service when the activity is created, and
 * listens for headset plug broadcasts for as long as the activity exists. It also saves and
 * restores the music-stream volume separately for earphone and speaker output. The static helpers
 * let code holding an instance read or set the earphone flag and run the save and restore steps.
 * Those steps use mPrefs and audioManager, so they work only after onCreate has run.
 */
package com.selneria.jetaudio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;

import com.selneria.jetaudio.common.HeadsetPlugReceiver;
import com.selneria.jetaudio.common.PrefsEditorCommitter;

public class JBaseActivityClass extends Activity {
	private SharedPreferences mPrefs;
	private AudioManager audioManager;
	private boolean earphoneConnected;

	public static void setEarphoneConnected(JBaseActivityClass activity, boolean connected)
	{
		activity.earphoneConnected = connected;
	}

	public static boolean isEarphoneConnected(JBaseActivityClass activity)
	{
		return activity.earphoneConnected;
	}
	
	/**
	 * Built as a field initializer, so the receiver gets this activity during construction, before
	 * onCreate registers it; onDestroy unregisters it, which keeps the two calls paired.
	 */
	private BroadcastReceiver headsetReceiver = new HeadsetPlugReceiver(this);

	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// Uses the name the platform gives its default shared preferences (package name plus
		// "_preferences"), so values written through that default file are read here too.
		String prefname = this.getPackageName() + "_preferences";
		mPrefs = this.getSharedPreferences(prefname, Context.MODE_PRIVATE);
		audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
		// Registered here rather than in onResume, so plug events arrive even while the activity
		// is stopped.
		registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(headsetReceiver);
	}

	protected void onStop() {
		super.onStop();
	}

	public static void storeVolume(JBaseActivityClass main, boolean earphoneConnected)
	{
		main.saveStreamVolume(earphoneConnected);					
	}
	/**
	 * Save the current volume for the earphoneConnected
	 */
	private void saveStreamVolume(boolean earphoneConnected) {
		// Each output has its own key, so plugging in or out can bring back a different remembered
		// level.
		int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (earphoneConnected) {
			putVolume("jetaudio_earphone_volume", streamVolume);			
		} else {
			putVolume("jetaudio_speaker_volume", streamVolume);			
		}
	}
	
	public static void restoreVolume(JBaseActivityClass main, boolean earphoneConnected)
	{
		main.applyVolume(earphoneConnected);								
	}
	/**
	 * Apply the saved volume to the audioManager
	 */
	private void applyVolume(boolean earphoneConnected) {
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Default when nothing is saved yet is 30% of the maximum, truncated; for example a
		// maximum of 15 gives 4.5, which becomes 4.
		int volume = (int) (maxVolume * 0.3);
		if (earphoneConnected) {
			volume = mPrefs.getInt("jetaudio_earphone_volume", volume);
		} else {
			volume = mPrefs.getInt("jetaudio_speaker_volume", volume);
		}
		// FLAG_PLAY_SOUND asks the system to play a short tone as the level changes.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);	
	}

	private void putVolume(String option, int value) {
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(option, value);
        PrefsEditorCommitter.commit(editor);
	}

}
