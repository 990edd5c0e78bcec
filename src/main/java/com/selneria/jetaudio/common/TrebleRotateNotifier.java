package com.selneria.jetaudio.common;

import com.selneria.jetaudio.SFX.JpMAXXSettingWnd;

import unnamed.KnobEventListener;

/**
 * The treble knob of the MAXX window: shows each new position and passes it on as
 * MAXX_Treble_Depth.
 */
public class TrebleRotateNotifier implements KnobEventListener {
	private final JpMAXXSettingWnd window;

	public TrebleRotateNotifier(JpMAXXSettingWnd window) {
		this.window = window;
	}

	@Override
	public void onAngleChanged(int clicks) {
	}

	@Override
	public void onPositionChanged(int pos, boolean fromTouch) {
		JpMAXXSettingWnd.getTrebleValueView(window).setText(Integer.toString(pos));
		JpMAXXSettingWnd.saveIntSetting(window, "MAXX_Treble_Depth", pos);
	}

	@Override
	public void onTrackingChanged(boolean tracking) {
	}
}
