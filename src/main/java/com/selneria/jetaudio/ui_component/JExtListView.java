/*
 * List view that caps its own measured height at a pixel limit read from layout attributes, and is
 * built under the fastScrollNoTrackDrawableTheme style layered over the caller's context. Each
 * constructor loads the limit right after the superclass is built, and onMeasure narrows the
 * incoming height spec to that limit before ListView does its own measuring.
 */
package com.selneria.jetaudio.ui_component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ListView;

import com.selneria.jetaudio.R;

import unnamed.StyleIds;
import android.view.ContextThemeWrapper;

public class JExtListView extends ListView {

    /**
     * Height cap in pixels; a value of 0 or below leaves measuring untouched, and 0 is what
     * loadAttributes stores when the attribute is absent.
     */
    public int maxHeight;

    public JExtListView(final Context context, final AttributeSet attrs) {
        super(new ContextThemeWrapper(context, R.style.fastScrollNoTrackDrawableTheme), attrs);
        loadAttributes(attrs, 0);
    }

    public JExtListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(new ContextThemeWrapper(context, R.style.fastScrollNoTrackDrawableTheme), attrs, defStyle);
        loadAttributes(attrs, defStyle);
    }

    public final void loadAttributes(final AttributeSet attrs, final int defaultStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, StyleIds.extListViewAttrs, defaultStyle, 0);
        // Reads the first entry of StyleIds.extListViewAttrs as a pixel dimension; the fallback
        // converts 0 dp, which is always 0 pixels.
        maxHeight = a.getDimensionPixelSize(0, dpToPx(getContext(), 0));
        a.recycle();
    }

    public static int dpToPx(final Context context, final int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int heightMeasureSpec_f = heightMeasureSpec;
        try {
            // Example with maxHeight 300: AT_MOST 500 becomes AT_MOST 300, EXACTLY 200 stays
            // EXACTLY 200, and UNSPECIFIED becomes AT_MOST 300 so the list can still be shorter
            // than the cap.
            if (maxHeight > 0) {
                final int height = MeasureSpec.getSize(heightMeasureSpec);
                switch (MeasureSpec.getMode(heightMeasureSpec)) {
                    case MeasureSpec.EXACTLY:
                        heightMeasureSpec_f = MeasureSpec.makeMeasureSpec(Math.min(height, maxHeight), MeasureSpec.EXACTLY);
                        break;
                    case MeasureSpec.UNSPECIFIED:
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
}
