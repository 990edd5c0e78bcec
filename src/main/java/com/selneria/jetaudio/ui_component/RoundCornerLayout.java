/*
 * Clips its child views to a rectangle the size of the canvas whose corners are rounded only where
 * the matching corner flag is set. The constructor reads the radius and the four flags from styled
 * attributes once. dispatchDraw then rebuilds the rounded path from those fields on every draw and
 * clips to it before the children draw. setRadius changes the radius and invalidates, so the next
 * draw uses the new value.
 */
package com.selneria.jetaudio.ui_component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.StyleIds;

public class RoundCornerLayout extends FrameLayout {
    public boolean topLeft = true,
            topRight = true,
            bottomLeft = true,
            bottomRight = true;
    public float radius = 10f;

    public RoundCornerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupAttributes(attrs);
        // Draws through a software layer, so the path clip set in dispatchDraw is applied on the
        // software canvas.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private void setupAttributes(AttributeSet attrs) {
        // Check from the attrs if we need to show rounded corners on any side
        final float defaultRadius = dpToPx(10);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleIds.ROUND_CORNER_LAYOUT);
        // Index 3 gives the radius in pixels; when it is absent the fallback is 10 dp converted to
        // pixels, e.g. 30 px on a display with density 3.
        radius = typedArray.getDimension(3, defaultRadius);

        // if any corner is not defined consider it to be true
        if (typedArray.hasValue(4)) {
            // A value at index 4 sets both top corners together and overrides indexes 5 and 6; any
            // missing entry defaults to true, so corners stay rounded unless turned off.
            topLeft = topRight = typedArray.getBoolean(4, true);
        } else {
            topLeft = typedArray.getBoolean(5, true);
            topRight = typedArray.getBoolean(6, true);
        }

        if (typedArray.hasValue(0)) {
            // Same rule for the bottom: index 0 overrides the separate entries at indexes 1 and 2.
            bottomLeft = bottomRight = typedArray.getBoolean(0, true);
        } else {
            bottomLeft = typedArray.getBoolean(1, true);
            bottomRight = typedArray.getBoolean(2, true);
        }

        typedArray.recycle();
    }

    public final float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        final int save = canvas.save();
        final Path path = new Path();
        final RectF rectF = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        // Holds x/y radius pairs clockwise from top-left, the order addRoundRect reads them in; a
        // pair left at 0 keeps that corner square.
        final float[] corners = new float[]{
                0f, 0f, // Top left radius in px
                0f, 0f, // Top right radius in px
                0f, 0f, // Bottom right radius in px
                0f, 0f  // Bottom left radius in px
        };

        if (topLeft) {
            corners[0] = radius;
            corners[1] = radius;
        }

        if (topRight) {
            corners[2] = radius;
            corners[3] = radius;
        }

        if (bottomRight) {
            corners[4] = radius;
            corners[5] = radius;
        }

        if (bottomLeft) {
            corners[6] = radius;
            corners[7] = radius;
        }

        path.addRoundRect(rectF, corners, Path.Direction.CW);

        // The clip has to be in place before super draws the children, so they are cut to the
        // rounded shape; restoreToCount then drops the clip so it does not affect later drawing on
        // this canvas.
        canvas.clipPath(path);
        // we must call super at last after cropping inside canvas was made
        super.dispatchDraw(canvas);

        canvas.restoreToCount(save);


    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }
}
