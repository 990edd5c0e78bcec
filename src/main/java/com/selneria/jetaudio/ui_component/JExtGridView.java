/*
 * Grid view whose two constructors wrap the caller's context in the fastScrollNoTrackDrawableTheme
 * style before passing it up, so every instance is built with that style's theme attributes
 * layered over the host theme.
 */
package com.selneria.jetaudio.ui_component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.selneria.jetaudio.R;

import android.view.ContextThemeWrapper;

public class JExtGridView extends GridView {
    public JExtGridView(final Context context, final AttributeSet attrs) {
        super(new ContextThemeWrapper(context, R.style.fastScrollNoTrackDrawableTheme), attrs);
    }

    public JExtGridView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(new ContextThemeWrapper(context, R.style.fastScrollNoTrackDrawableTheme), attrs, defStyle);
    }
}
