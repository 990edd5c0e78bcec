/*
 * Supplies MediaAppWidgetProvider_Base with the 4x3_v2 widget settings; it matches 4x3_v1 in every
 * flag and in width 250 but reports variant 1 instead of 3, with its own layout and command.
 */
package com.selneria.jetaudio.widget;

import com.selneria.jetaudio.R;

public class MediaAppWidgetProvider_4x3_v2 extends MediaAppWidgetProvider_Base {
    protected static MediaAppWidgetProvider_4x3_v2 instance = null;

    /**
     * Creates the shared instance on the first call only; synchronized so concurrent first callers
     * get the same object.
     */
    public static synchronized MediaAppWidgetProvider_4x3_v2 getInstance() {
	if (instance == null) {
	    instance = new MediaAppWidgetProvider_4x3_v2();
	}
	return instance;
    }

    @Override
    protected final int getLayoutId() {
	return R.layout.appwidget_4x3_v2;
    }

    @Override
    protected final String getUpdateCommand() {
	return "cmd_appwidgetupdate_4x3_v2";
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
	return 1;
    }
}
