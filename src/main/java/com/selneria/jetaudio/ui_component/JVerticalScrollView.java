/*
 * A ScrollView that remembers a scroll position and reapplies it after every layout pass.
 * setScrollPosition only stores the values, and the view moves at the next onLayout.
 */
package com.selneria.jetaudio.ui_component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class JVerticalScrollView
        extends ScrollView
{
    
    public int scrollX = 0;
    public int scrollY = 0;
    
    public JVerticalScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    public JVerticalScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public void setScrollPosition(int x, int y)
    {
        scrollX = x;
        scrollY = y;
    }
    
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        // Runs after the base layout, so the scroll targets the freshly laid-out child; because it
        // repeats on each layout, the stored position keeps winning until setScrollPosition
        // changes it.
        scrollTo(scrollX, scrollY);
    }
}
