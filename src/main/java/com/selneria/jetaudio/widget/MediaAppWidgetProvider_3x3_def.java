/*
 * Fixes the hooks MediaAppWidgetProvider_Base reads for the 3x3_def widget: layout, update
 * command, play controls, album art and shuffle button all on, minimum width 250 and variant 1.
 */
package com.selneria.jetaudio.widget;

import com.selneria.jetaudio.R;

public class MediaAppWidgetProvider_3x3_def extends MediaAppWidgetProvider_Base {
    protected static MediaAppWidgetProvider_3x3_def instance = null;

    /**
     * Lazy singleton accessor; the synchronized check-then-create keeps concurrent first callers
     * from each building an instance.
     */
    public static synchronized MediaAppWidgetProvider_3x3_def getInstance() {
	if (instance == null) {
	    instance = new MediaAppWidgetProvider_3x3_def();
	}
	return instance;
    }

    @Override
    protected final int getLayoutId() {
	return R.layout.appwidget_3x3_def;
    }

    @Override
    protected final String getUpdateCommand() {
	return "cmd_appwidgetupdate_3x3_def";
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
