/*
 * Supplies MediaAppWidgetProvider_Base with the 4x2_new widget settings; it matches 4x2_def in
 * every flag, width 200 and variant 1, and differs only in layout and update command string.
 */
package com.selneria.jetaudio.widget;

import com.selneria.jetaudio.R;

public class MediaAppWidgetProvider_4x2_new extends MediaAppWidgetProvider_Base {
    protected static MediaAppWidgetProvider_4x2_new instance = null;

    /**
     * Created on the first request and cached in instance; synchronized so racing first calls do
     * not construct it twice.
     */
    public static synchronized MediaAppWidgetProvider_4x2_new getInstance() {
	if (instance == null) {
	    instance = new MediaAppWidgetProvider_4x2_new();
	}
	return instance;
    }

    @Override
    protected final int getLayoutId() {
	return R.layout.appwidget_4x2_new;
    }

    @Override
    protected final String getUpdateCommand() {
	return "cmd_appwidgetupdate_4x2_new";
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
