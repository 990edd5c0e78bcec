/*
 * Supplies MediaAppWidgetProvider_Base with the 4x1_new widget settings: its own layout and update
 * command, play controls and shuffle button but no album art, minimum width 120 and variant 1.
 */
package com.selneria.jetaudio.widget;

import com.selneria.jetaudio.R;

public class MediaAppWidgetProvider_4x1_new extends MediaAppWidgetProvider_Base {
    protected static MediaAppWidgetProvider_4x1_new instance = null;

    public static synchronized MediaAppWidgetProvider_4x1_new getInstance() {
	if (instance == null) {
	    instance = new MediaAppWidgetProvider_4x1_new();
	}
	return instance;
    }

    /**
     * These overrides are final, so a subclass cannot alter the layout, command or feature flags
     * returned here.
     */
    @Override
    protected final int getLayoutId() {
	return R.layout.appwidget_4x1_new;
    }

    @Override
    protected final String getUpdateCommand() {
	return "cmd_appwidgetupdate_4x1_new";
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
	return true;
    }

    @Override
    protected final int getMinWidth() {
	return 120;
    }

    @Override
    protected final int getVariant() {
	return 1;
    }
}
