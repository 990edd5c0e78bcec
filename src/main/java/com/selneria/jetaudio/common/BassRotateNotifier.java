package com.selneria.jetaudio.common;

import com.selneria.jetaudio.SFX.JpMAXXSettingWnd;

import unnamed.KnobEventListener;

/**
 * The bass knob of the MAXX window: shows each new position and passes it on as
 * MAXX_Bass_Depth.
 */
public class BassRotateNotifier implements KnobEventListener {
	private final JpMAXXSettingWnd window;

	public BassRotateNotifier(JpMAXXSettingWnd window) {
		this.window = window;
	}

	@Override
	public void onAngleChanged(int clicks) {
	}

	@Override
	public void onPositionChanged(int pos, boolean fromTouch) {
		JpMAXXSettingWnd.getBassValueView(window).setText(Integer.toString(pos));
		JpMAXXSettingWnd.saveIntSetting(window, "MAXX_Bass_Depth", pos);
	}

	@Override
	public void onTrackingChanged(boolean tracking) {
	}
}
