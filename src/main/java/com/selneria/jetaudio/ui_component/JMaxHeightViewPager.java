/*
 * View pager that caps its measured height at a pixel limit read from layout attributes. The
 * two-argument constructor loads the limit with no default style, and onMeasure narrows the
 * incoming height spec to that limit before the pager measures.
 */
package com.selneria.jetaudio.ui_component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.viewpager.widget.ViewPager;

import unnamed.StyleIds;

public class JMaxHeightViewPager extends ViewPager {

    /**
     * Pixel cap; it stays 0 when the attribute is absent, and any value of 0 or below turns the
     * cap off.
     */
    public int maxHeight;

    public JMaxHeightViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs, 0);
    }

    public final void loadAttributes(final AttributeSet attrs, final int defaultStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, StyleIds.maxHeightViewPagerAttrs, defaultStyle, 0);
        // Reads the first entry of StyleIds.maxHeightViewPagerAttrs; the fallback of 0 dp converts
        // to 0 pixels.
        maxHeight = a.getDimensionPixelSize(0, dpToPx(getContext(), 0));
        a.recycle();
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int heightMeasureSpec_f = heightMeasureSpec;
        try {
            if (maxHeight > 0) {
                final int height = MeasureSpec.getSize(heightMeasureSpec);
                switch (MeasureSpec.getMode(heightMeasureSpec)) {
                    case MeasureSpec.EXACTLY:
                        heightMeasureSpec_f = MeasureSpec.makeMeasureSpec(Math.min(height, maxHeight), MeasureSpec.EXACTLY);
                        break;
                    case MeasureSpec.UNSPECIFIED:
                        // An unbounded spec would let the pager grow freely, so the cap becomes an
                        // AT_MOST bound. Example with maxHeight 400: UNSPECIFIED becomes AT_MOST
                        // 400 and EXACTLY 600 becomes EXACTLY 400.
                        heightMeasureSpec_f = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
                        break;
                    case MeasureSpec.AT_MOST:
                        heightMeasureSpec_f = MeasureSpec.makeMeasureSpec(Math.min(height, maxHeight), MeasureSpec.AT_MOST);
                        break;
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec_f);
    }

    public static int dpToPx(final Context context, final int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
