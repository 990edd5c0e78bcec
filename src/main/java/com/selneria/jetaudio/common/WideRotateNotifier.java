package com.selneria.jetaudio.common;

import com.selneria.jetaudio.SFX.JpMAXXSettingWnd;

import unnamed.KnobEventListener;

/**
 * The wide knob of the MAXX window: shows each new position and passes it on as
 * MAXX_Wide_Depth.
 */
public class WideRotateNotifier implements KnobEventListener {
	private final JpMAXXSettingWnd window;

	public WideRotateNotifier(JpMAXXSettingWnd window) {
		this.window = window;
	}

	@Override
	public void onAngleChanged(int clicks) {
	}

	@Override
	public void onPositionChanged(int pos, boolean fromTouch) {
		JpMAXXSettingWnd.getWideValueView(window).setText(Integer.toString(pos));
		JpMAXXSettingWnd.saveIntSetting(window, "MAXX_Wide_Depth", pos);
	}

	@Override
	public void onTrackingChanged(boolean tracking) {
	}
}
