package com.selneria.jetaudio.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selneria.jetaudio.SFX.JpMAXXSettingWnd;

/**
 * Mirrors an outside change of the MAXX on/off state in the window: the button and the enabled
 * controls follow the "Flag" extra, and a missing extra counts as off.
 */
public class MaxxChangeReceiver extends BroadcastReceiver {
	private final JpMAXXSettingWnd window;

	public MaxxChangeReceiver(JpMAXXSettingWnd window) {
		this.window = window;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean flag = intent.getBooleanExtra("Flag", false);
		JpMAXXSettingWnd.getOnOffButton(window).setSelected(flag);
		JpMAXXSettingWnd.setControlsEnabled(window, flag);
	}
}
