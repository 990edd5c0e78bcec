/*
 * Horizontal scroll view that applies a stored scroll offset again after every layout pass, so an
 * offset set before the content is measured still takes effect once the content width is known.
 */
package com.selneria.jetaudio.ui_component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class JHorizontalScrollView extends HorizontalScrollView {
    public int scrollOffsetX = 0;
    public int scrollOffsetY = 0;

    public JHorizontalScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public JHorizontalScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollOffset(final int x, final int y) {
        scrollOffsetX = x;
        scrollOffsetY = y;
    }

    @Override
    public void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout, so any scroll the user made is reset to the stored offset whenever
        // layout runs again.
        scrollTo(scrollOffsetX, scrollOffsetY);
    }
}
