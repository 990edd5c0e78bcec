/*
 * Describes the 4x2 widget variant through hooks overridden from MediaAppWidgetProvider_Base, with
 * a lazily created shared instance. Only the layout choice depends on the layout id; every other
 * hook answers the same for all ids.
 */
package com.selneria.jetaudio.widget;

import com.selneria.jetaudio.R;

public class MediaAppWidgetProvider_4x2 extends MediaAppWidgetProvider_Base {
	public static MediaAppWidgetProvider_4x2 instance;
	public static synchronized MediaAppWidgetProvider_4x2 getInstance() {
		if (instance == null)
			instance = new MediaAppWidgetProvider_4x2();
		return instance;
	}
	
	@Override
	public int getLayoutFlags(int p_layout_id) {
		return 1;
	}
	
	@Override
	public String getCommandName() {
		return "cmd_appwidgetupdate_4x2";
	}
		
	@Override
	public boolean showsAlbum(int p_layout_id) { return true; }

	@Override
	public boolean showsCurrentNumber(int p_layout_id) { return true; }

	@Override
	public boolean hasExtraControls(int p_layout_id) { return true; }
	
	@Override
	public int getDefaultLayout(int p_layout_id) { 
		// Ids 1 and 2 pick their own layouts; id 0, 3 or any other value falls to the default
		// layout.
		switch (p_layout_id) {
			default: return R.layout.appwidget_4x2_def;
			case 1:	return R.layout.appwidget_4x2_new;
			case 2:	return R.layout.appwidget_4x2_v3;
		}
	}
}
