/*
 * Supplies MediaAppWidgetProvider_Base with the 4x4_v2 widget settings; it matches 4x4_v1 in every
 * flag and in width 300 but reports variant 0 instead of 3, with its own layout and command.
 */
package com.selneria.jetaudio.widget;

import com.selneria.jetaudio.R;

public class MediaAppWidgetProvider_4x4_v2 extends MediaAppWidgetProvider_Base {
    protected static MediaAppWidgetProvider_4x4_v2 instance = null;

    /**
     * Lazily builds the shared instance; the class lock keeps overlapping first calls from
     * creating two.
     */
    public static synchronized MediaAppWidgetProvider_4x4_v2 getInstance() {
	if (instance == null) {
	    instance = new MediaAppWidgetProvider_4x4_v2();
	}
	return instance;
    }

    @Override
    protected final int getLayoutId() {
	return R.layout.appwidget_4x4_v2;
    }

    @Override
    protected final String getUpdateCommand() {
	return "cmd_appwidgetupdate_4x4_v2";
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
	return 0;
    }
}
