package com.selneria.jetaudio.ui_component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The app's ViewFlipper, used from layouts (the player's volume/controls flipper, the album-art
 * downloader and the timer dialog).
 */
public class JViewFlipper extends ViewFlipper {
    public JViewFlipper(Context context) {
        super(context);
    }

    public JViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
