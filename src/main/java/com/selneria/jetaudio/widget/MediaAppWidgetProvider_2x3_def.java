/*
 * Fixes the hooks MediaAppWidgetProvider_Base reads for the 2x3_def widget: layout, update
 * command, play controls and album art on, shuffle button off, minimum width 200 and variant 1.
 */
package com.selneria.jetaudio.widget;

import com.selneria.jetaudio.R;

public class MediaAppWidgetProvider_2x3_def extends MediaAppWidgetProvider_Base {
    protected static MediaAppWidgetProvider_2x3_def instance = null;

    /**
     * The first call creates the shared instance and later calls return it; synchronized so racing
     * first calls assign it once.
     */
    public static synchronized MediaAppWidgetProvider_2x3_def getInstance() {
	if (instance == null) {
	    instance = new MediaAppWidgetProvider_2x3_def();
	}
	return instance;
    }

    @Override
    protected final int getLayoutId() {
	return R.layout.appwidget_2x3_def;
    }

    @Override
    protected final String getUpdateCommand() {
	return "cmd_appwidgetupdate_2x3_def";
    }

    @Override
    protected final boolean hasPlayControls() {
	return true;
    }

    @Override
    protected final boolean hasAlbumArt() {
	return true;
    }

    @Override
    protected final boolean hasShuffleButton() {
	return false;
    }

    @Override
    protected final int getMinWidth() {
	return 200;
    }

    @Override
    protected final int getVariant() {
	return 1;
    }
}
