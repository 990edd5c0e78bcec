package com.selneria.jetaudio.common;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.selneria.jetaudio.SFX.JpMAXXSettingWnd;

/**
 * The preset list of the MAXX window.
 */
public class PresetSpinnerAdapter extends ArrayAdapter<String> {
	public PresetSpinnerAdapter(Context context, JpMAXXSettingWnd window, int resource, String[] names) {
		super(context, resource, names);
	}
}
