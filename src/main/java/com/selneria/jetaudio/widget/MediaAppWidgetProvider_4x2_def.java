/*
 * Supplies MediaAppWidgetProvider_Base with the 4x2_def widget settings: layout, update command,
 * play controls, album art and shuffle button all enabled, minimum width 200 and variant 1.
 */
package com.selneria.jetaudio.widget;

import com.selneria.jetaudio.R;

public class MediaAppWidgetProvider_4x2_def extends MediaAppWidgetProvider_Base {
    protected static MediaAppWidgetProvider_4x2_def instance = null;

    /**
     * Returns one lazily created instance, guarded by the class lock so simultaneous first calls
     * share it.
     */
    public static synchronized MediaAppWidgetProvider_4x2_def getInstance() {
	if (instance == null) {
	    instance = new MediaAppWidgetProvider_4x2_def();
	}
	return instance;
    }

    @Override
    protected final int getLayoutId() {
	return R.layout.appwidget_4x2_def;
    }

    @Override
    protected final String getUpdateCommand() {
	return "cmd_appwidgetupdate_4x2_def";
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
	return 1;
    }
}
