/*
 * Describes the 4x3 widget variant through hooks overridden from MediaAppWidgetProvider_Base, with
 * a lazily created shared instance. Layout id 2 maps to the v3 layout and is the only id reporting
 * no album and no extra controls.
 */
package com.selneria.jetaudio.widget;

import com.selneria.jetaudio.R;

public class MediaAppWidgetProvider_4x3 extends MediaAppWidgetProvider_Base {
	public static MediaAppWidgetProvider_4x3 instance;
	public static synchronized MediaAppWidgetProvider_4x3 getInstance() {
		if (instance == null)
			instance = new MediaAppWidgetProvider_4x3();
		return instance;
	}
	
	@Override
	public int getLayoutFlags(int p_layout_id) {
		return 1;
	}
	
	@Override
	public String getCommandName() {
		return "cmd_appwidgetupdate_4x3";
	}
		
	@Override
	public boolean showsAlbum(int p_layout_id) {
		return p_layout_id != 2;
	}

	@Override
	public boolean showsCurrentNumber(int p_layout_id) {
		return true;
	}

	@Override
	public boolean hasExtraControls(int p_layout_id) {
		return p_layout_id != 2;
	}

	@Override
	public int getDefaultLayout(int p_layout_id) {
		// Ids do not match suffixes: id 0 and unknown ids give v2, id 1 gives v1, id 2 gives v3.
		switch (p_layout_id) {
			default: return R.layout.appwidget_4x3_v2;
			case 1:	return R.layout.appwidget_4x3_v1;
			case 2:	return R.layout.appwidget_4x3_v3;
		}
	};	
}
