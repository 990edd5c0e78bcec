/*
 * Describes the 2x3 widget variant through hooks overridden from MediaAppWidgetProvider_Base, with
 * one lazily created shared instance. Every hook ignores its layout id; unlike the 2x2 variant,
 * the album is reported as shown, while extra controls stay off.
 */
package com.selneria.jetaudio.widget;

import com.selneria.jetaudio.R;

public class MediaAppWidgetProvider_2x3 extends MediaAppWidgetProvider_Base {
	public static MediaAppWidgetProvider_2x3 instance;
	/**
	 * Synchronized so that concurrent first calls through this method create only one object.
	 */
	public static synchronized MediaAppWidgetProvider_2x3 getInstance() {
		if (instance == null)
			instance = new MediaAppWidgetProvider_2x3();
		return instance;
	}

	@Override
	public int getLayoutFlags(int p_layout_id) {
		return 1;
	}
	
	@Override
	public String getCommandName() {
		return "cmd_appwidgetupdate_2x3";
	}
		
	@Override
	public boolean showsAlbum(int p_layout_id) { return true; }

	@Override
	public boolean showsCurrentNumber(int p_layout_id) { return true; }

	@Override
	public boolean hasExtraControls(int p_layout_id) { return false; }
	
	@Override
	public int getDefaultLayout(int p_layout_id) { return R.layout.appwidget_2x3_def; }
}
