/*
 * Describes the 3x3 widget variant through hooks overridden from MediaAppWidgetProvider_Base, with
 * one lazily created shared instance. The layout id is ignored everywhere, and album, current
 * number and extra controls are all reported as shown.
 */
package com.selneria.jetaudio.widget;

import com.selneria.jetaudio.R;

public class MediaAppWidgetProvider_3x3 extends MediaAppWidgetProvider_Base {
	public static MediaAppWidgetProvider_3x3 instance;
	/**
	 * Synchronized so that concurrent first calls through this method create only one object.
	 */
	public static synchronized MediaAppWidgetProvider_3x3 getInstance() {
		if (instance == null)
			instance = new MediaAppWidgetProvider_3x3();
		return instance;
	}
	
	@Override
	public int getLayoutFlags(int p_layout_id) {
		return 1;
	}
	
	@Override
	public String getCommandName() {
		return "cmd_appwidgetupdate_3x3";
	}
		
	@Override
	public boolean showsAlbum(int p_layout_id) { return true; }

	@Override
	public boolean showsCurrentNumber(int p_layout_id) { return true; }

	@Override
	public boolean hasExtraControls(int p_layout_id) { return true; }

	@Override
	public int getDefaultLayout(int p_layout_id) { return R.layout.appwidget_3x3_def; }
}
