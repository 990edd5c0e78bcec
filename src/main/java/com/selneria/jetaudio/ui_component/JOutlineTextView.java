package com.selneria.jetaudio.ui_component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text gets an outline of the stroke colour, so it stays readable over album art.
 * A stroke colour of 0 draws no outline.
 */
public class JOutlineTextView extends TextView {
    public int strokeColor = 0;
    public float strokeWidth;
    // True while onDraw swaps the text colour, whose invalidate would draw again
    public boolean drawingStroke = false;

    public JOutlineTextView(Context context) {
        this(context, null);
    }

    public JOutlineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public JOutlineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokeWidth = 2 * context.getResources().getDisplayMetrics().density;
    }

    public void setStroke(int color) {
        strokeColor = color;
        invalidate();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    /**
     * Draws the text once as a stroke of the outline colour, then again filled in the text colour
     * on top of it.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (strokeColor != 0) {
            drawingStroke = true;
            Paint paint = getPaint();
            ColorStateList textColors = getTextColors();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(strokeWidth);
            setTextColor(strokeColor);
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);
            setTextColor(textColors);
            drawingStroke = false;
        }
        super.onDraw(canvas);
    }

    @Override
    public void invalidate() {
        if (!drawingStroke) {
            super.invalidate();
        }
    }
}
