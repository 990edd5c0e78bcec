package com.selneria.jetaudio.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selneria.jetaudio.JBaseActivityClass;

/**
 * Keeps one music volume per output. When the headset is plugged in or out, the volume of the
 * route just left is stored and the stored volume of the new route is applied.
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {
	private final JBaseActivityClass activity;

	public HeadsetPlugReceiver(JBaseActivityClass activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()))
			return;
		boolean connected = intent.getIntExtra("state", 0) == 1;
		boolean wasConnected = JBaseActivityClass.isEarphoneConnected(activity);
		if (connected == wasConnected)
			return;
		JBaseActivityClass.storeVolume(activity, wasConnected);
		JBaseActivityClass.setEarphoneConnected(activity, connected);
		JBaseActivityClass.restoreVolume(activity, connected);
	}
}
