/*
 * Frame layout whose outline comes from its background drawable and whose drawing is clipped to
 * that outline, so children are cut to the background's shape; both constructors set this up once.
 */
package com.selneria.jetaudio.ui_component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

public class JOutlineFrameLayout extends FrameLayout {
    public JOutlineFrameLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initOutline(attrs, 0);
    }

    public JOutlineFrameLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initOutline(attrs, defStyleAttr);
    }

    public final void initOutline(final AttributeSet attrs, final int defStyleAttr) {
        setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        setClipToOutline(true);
    }
}
