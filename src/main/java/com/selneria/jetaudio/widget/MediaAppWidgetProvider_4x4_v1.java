/*
 * Supplies MediaAppWidgetProvider_Base with the 4x4_v1 widget settings: layout, update command,
 * play controls, album art and shuffle all enabled, minimum width 300 and variant 3.
 */
package com.selneria.jetaudio.widget;

import com.selneria.jetaudio.R;

public class MediaAppWidgetProvider_4x4_v1 extends MediaAppWidgetProvider_Base {
    protected static MediaAppWidgetProvider_4x4_v1 instance = null;

    /**
     * Lazily builds the shared instance; the class lock keeps overlapping first calls from
     * creating two.
     */
    public static synchronized MediaAppWidgetProvider_4x4_v1 getInstance() {
	if (instance == null) {
	    instance = new MediaAppWidgetProvider_4x4_v1();
	}
	return instance;
    }

    /**
     * Final overrides, so a subclass inherits these values unchanged.
     */
    @Override
    protected final int getLayoutId() {
	return R.layout.appwidget_4x4_v1;
    }

    @Override
    protected final String getUpdateCommand() {
	return "cmd_appwidgetupdate_4x4_v1";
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
	return 300;
    }

    @Override
    protected final int getVariant() {
	return 3;
    }
}
