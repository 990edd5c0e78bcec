/*
 * Supplies MediaAppWidgetProvider_Base with fixed settings for the 2x2_def widget: its layout and
 * update command, no play controls, album art or shuffle button, minimum width 160 and variant 1.
 */
package com.selneria.jetaudio.widget;

import com.selneria.jetaudio.R;

public class MediaAppWidgetProvider_2x2_def extends MediaAppWidgetProvider_Base {
    protected static MediaAppWidgetProvider_2x2_def instance = null;

    /**
     * The instance is created on the first call and reused afterwards; the lock keeps simultaneous
     * first calls from racing.
     */
    public static synchronized MediaAppWidgetProvider_2x2_def getInstance() {
	if (instance == null) {
	    instance = new MediaAppWidgetProvider_2x2_def();
	}
	return instance;
    }

    @Override
    protected final int getLayoutId() {
	return R.layout.appwidget_2x2_def;
    }

    @Override
    protected final String getUpdateCommand() {
	return "cmd_appwidgetupdate_2x2_def";
    }

    @Override
    protected final boolean hasPlayControls() {
	return false;
    }

    @Override
    protected final boolean hasAlbumArt() {
	return false;
    }

    @Override
    protected final boolean hasShuffleButton() {
	return false;
    }

    @Override
    protected final int getMinWidth() {
	return 160;
    }

    @Override
    protected final int getVariant() {
	return 1;
    }

}
