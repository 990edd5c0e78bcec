/*
 * Supplies MediaAppWidgetProvider_Base with the 4x3_v1 widget settings: layout, update command,
 * play controls, album art and shuffle all enabled, minimum width 250 and variant 3.
 */
package com.selneria.jetaudio.widget;

import com.selneria.jetaudio.R;

public class MediaAppWidgetProvider_4x3_v1 extends MediaAppWidgetProvider_Base {
    protected static MediaAppWidgetProvider_4x3_v1 instance = null;

    /**
     * Creates the shared instance on the first call only; synchronized so concurrent first callers
     * get the same object.
     */
    public static synchronized MediaAppWidgetProvider_4x3_v1 getInstance() {
	if (instance == null) {
	    instance = new MediaAppWidgetProvider_4x3_v1();
	}
	return instance;
    }

    /**
     * Final overrides, so a subclass inherits these values unchanged.
     */
    @Override
    protected final int getLayoutId() {
	return R.layout.appwidget_4x3_v1;
    }

    @Override
    protected final String getUpdateCommand() {
	return "cmd_appwidgetupdate_4x3_v1";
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
	return true;
    }

    @Override
    protected final int getMinWidth() {
	return 250;
    }

    @Override
    protected final int getVariant() {
	return 3;
    }
}
