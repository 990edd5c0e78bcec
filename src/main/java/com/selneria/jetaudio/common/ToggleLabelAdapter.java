package com.selneria.jetaudio.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selneria.jetaudio.SFX.JpMAXXSettingWnd;

/**
 * The mode list beside an effect toggle of the MAXX window. The shown item uses the given text
 * size (a resource integer), so the longer mode names fit the label.
 */
public class ToggleLabelAdapter extends ArrayAdapter<String> {
	private final int textSize;

	public ToggleLabelAdapter(Context context, JpMAXXSettingWnd window, int resource, String[] modes, int textSize) {
		super(context, resource, modes);
		this.textSize = textSize;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		((TextView) view).setTextSize(textSize);
		return view;
	}
}
