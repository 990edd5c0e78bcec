/*
 * Describes the 4x4 widget variant through hooks overridden from MediaAppWidgetProvider_Base, with
 * a lazily created shared instance. The album is always shown; layout id 2 picks the v3 layout and
 * is the only id without extra controls.
 */
package com.selneria.jetaudio.widget;

import com.selneria.jetaudio.R;

public class MediaAppWidgetProvider_4x4 extends MediaAppWidgetProvider_Base {
	public static MediaAppWidgetProvider_4x4 instance;
	public static synchronized MediaAppWidgetProvider_4x4 getInstance() {
		if (instance == null)
			instance = new MediaAppWidgetProvider_4x4();
		return instance;
	}
	
	@Override
	public int getLayoutFlags(int p_layout_id) {
		return 1;
	}

	@Override
	public String getCommandName() {
		return "cmd_appwidgetupdate_4x4";
	}

	@Override
	public boolean showsAlbum(int p_layout_id) {
		return true;
	}
	
	@Override
	public boolean showsCurrentNumber(int p_layout_id) {
		return true;
	}
	
	@Override
	public boolean hasExtraControls(int p_layout_id) {
		return p_layout_id != 2;
	};

	@Override
	public int getDefaultLayout(int p_layout_id) { 
		// Ids do not match suffixes: id 0 and unknown ids give v2, id 1 gives v1, id 2 gives v3.
		switch (p_layout_id) {
			default: return R.layout.appwidget_4x4_v2;
			case 1:	return R.layout.appwidget_4x4_v1;
			case 2:	return R.layout.appwidget_4x4_v3;
		}		
	};
}
