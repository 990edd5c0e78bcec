/*
 * Supplies MediaAppWidgetProvider_Base with fixed settings for the 4x1_def widget: its layout and
 * update command, play controls but no album art or shuffle button, minimum width 120 and variant
 * 0.
 */
package com.selneria.jetaudio.widget;

import com.selneria.jetaudio.R;

public class MediaAppWidgetProvider extends MediaAppWidgetProvider_Base {
    protected static MediaAppWidgetProvider instance = null;

    /**
     * Lazily builds the shared instance on first call; synchronized so concurrent first calls
     * cannot each create one.
     */
    public static synchronized MediaAppWidgetProvider getInstance() {
	if (instance == null) {
	    instance = new MediaAppWidgetProvider();
	}
	return instance;
    }

    @Override
    protected final int getLayoutId() {
	return R.layout.appwidget_4x1_def;
    }

    @Override
    protected final String getUpdateCommand() {
	return "cmd_appwidgetupdate_4x1_def";
    }

    @Override
    protected final boolean hasPlayControls() {
	return true;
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
	return 120;
    }

    @Override
    protected final int getVariant() {
	return 0;
    }
}
