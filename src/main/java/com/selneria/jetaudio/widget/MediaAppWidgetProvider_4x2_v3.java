/*
 * Supplies MediaAppWidgetProvider_Base with the 4x2_v3 widget settings: layout, update command,
 * play controls, album art and shuffle on, minimum width 200, and variant 3 rather than the 1 used
 * by 4x2_def and 4x2_new.
 */
package com.selneria.jetaudio.widget;

import com.selneria.jetaudio.R;

public class MediaAppWidgetProvider_4x2_v3 extends MediaAppWidgetProvider_Base {
    protected static MediaAppWidgetProvider_4x2_v3 instance = null;

    /**
     * Lazily created shared instance; the lock prevents double construction when first calls
     * overlap.
     */
    public static synchronized MediaAppWidgetProvider_4x2_v3 getInstance() {
	if (instance == null) {
	    instance = new MediaAppWidgetProvider_4x2_v3();
	}
	return instance;
    }

    @Override
    protected final int getLayoutId() {
	return R.layout.appwidget_4x2_v3;
    }

    @Override
    protected final String getUpdateCommand() {
	return "cmd_appwidgetupdate_4x2_v3";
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
	return 200;
    }

    @Override
    protected final int getVariant() {
	return 3;
    }
}
