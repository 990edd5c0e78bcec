/*
 * Describes the 4x1 widget variant through hooks overridden from MediaAppWidgetProvider_Base, with
 * a lazily created shared instance. Layout id 1 selects the new layout with flags 1 and extra
 * controls; any other id selects the default layout with flags 0.
 */
package com.selneria.jetaudio.widget;

import com.selneria.jetaudio.R;

public class MediaAppWidgetProvider_4x1 extends MediaAppWidgetProvider_Base {
	public static MediaAppWidgetProvider_4x1 instance;
	public static synchronized MediaAppWidgetProvider_4x1 getInstance() {
		if (instance == null)
			instance = new MediaAppWidgetProvider_4x1();
		return instance;
	}
	
	@Override
	public int getLayoutFlags(int p_layout_id) {
		// Only id 1 gives 1; ids 0, 2 or -1 fall to default and give 0.
		switch (p_layout_id) {
			default: return 0;
			case 1:	return 1;
		}
	}
	
	@Override
	public String getCommandName() {
		return "cmd_appwidgetupdate_4x1";
	}
		
	@Override
	public boolean showsAlbum(int p_layout_id) {	return false; }

	@Override
	public boolean showsCurrentNumber(int p_layout_id) {	return true;	}

	@Override
	public boolean hasExtraControls(int p_layout_id) {	return p_layout_id == 1; }

	@Override
	public int getDefaultLayout(int p_layout_id) {
		switch (p_layout_id) {
			default: return R.layout.appwidget_4x1_def;
			case 1:	return R.layout.appwidget_4x1_new;
		}
	};
}
