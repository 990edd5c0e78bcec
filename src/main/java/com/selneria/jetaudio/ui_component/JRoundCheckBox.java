/*
 * A round, checkable view drawn as two rings, a filled disc and, when checked, a three-point tick.
 * initAttributes reads colors, widths and tick size from StyleIds.roundCheckBox, snapshots that
 * style with backupStyle and installs a click listener that toggles the state. onLayout places the
 * tick points for the current size, and onDraw paints rings, fill and tick in that order. The
 * checked flag survives view recreation through a Bundle in onSaveInstanceState and
 * onRestoreInstanceState. Only setChecked invalidates; the other setters change fields that take
 * effect on the next draw.
 */
package com.selneria.jetaudio.ui_component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Checkable;

import unnamed.ColorMath;
import unnamed.StyleIds;

public class JRoundCheckBox
        extends View
        implements Checkable
{
    
    public interface CheckedChangeListener
    {
    }
    
    public boolean checked;
    
    public JRoundCheckBox(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public JRoundCheckBox(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }
    
    /**
     * Rounds by adding 0.5 and truncating: 2 dp at density 2.75 gives 5.5 + 0.5, so 6 px.
     */
    public static int dpToPx(Context context, float dp)
    {
        return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
    
    /**
     * Resolves the theme's accent attribute, following references, and returns its raw data word;
     * initAttributes uses it as the default checked color.
     */
    public static int getThemeAccentColor(Context context)
    {
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, outValue, true);
        return outValue.data;
    }
    
    public int borderWidth;
    public int innerBorderWidth;
    public int tickWidth;
    public int borderColor;
    public int innerBorderColor;
    
    public int checkedColor;
    
    public int unCheckedColor;
    
    public int tickColor = 0xffffffff;
    
    /**
     * True selects the 30-unit tick grid and false the 11-unit grid in onLayout.
     */
    public boolean smallTick;
    
    public Paint tickPaint;
    
    public Paint borderPaint;
    
    public Paint fillPaint;
    public Path tickPath;
    public Point[] tickPoints;
    
    /**
     * Half the measured width and height, set in onLayout; every draw step relies on it.
     */
    public Point center;
    
    public int getCheckedColor()
    {
        return checkedColor;
    }
    
    public int getTickColor()
    {
        return tickColor;
    }
    
    public int getUnCheckedColor()
    {
        return unCheckedColor;
    }
    
    public final void drawRings(Canvas canvas)
    {
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        // The radius is half the shorter side minus half the stroke, so the centered stroke stays
        // inside the view.
        int half = Math.min(center.x, center.y);
        canvas.drawCircle(center.x, center.y, half - borderWidth / 2, borderPaint);
        // Both strokes end at the same outer edge, and the inner one is painted on top: with half
        // 50, borderWidth 6 covers radius 44..50 and innerBorderWidth 2 covers 48..50.
        borderPaint.setColor(innerBorderColor);
        borderPaint.setStrokeWidth(innerBorderWidth);
        canvas.drawCircle(center.x, center.y, half - innerBorderWidth / 2, borderPaint);
    }
    
    /**
     * Copy of the attribute-configured style, so restoreStyle can undo changes such as those made
     * by setForListView.
     */
    public int savedUnCheckedColor;
    public int savedBorderColor;
    public int savedInnerBorderColor;
    public int savedBorderWidth;
    
    /**
     * Does not redraw by itself.
     */
    public void restoreStyle()
    {
        unCheckedColor = savedUnCheckedColor;
        borderColor = savedBorderColor;
        innerBorderColor = savedInnerBorderColor;
        borderWidth = savedBorderWidth;
    }
    
    public final void backupStyle()
    {
        savedUnCheckedColor = unCheckedColor;
        savedBorderColor = borderColor;
        savedInnerBorderColor = innerBorderColor;
        savedBorderWidth = borderWidth;
    }
    
    @Override
    public boolean isChecked()
    {
        return checked;
    }
    
    /**
     * setCheckedColor always passes true, so colors set after construction go through ColorMath,
     * while the attribute color is used as given.
     */
    public void applyCheckedColor(int aColor, boolean adjustColor)
    {
        checkedColor = adjustColor ? ColorMath.lighten(
                ColorMath.darken(aColor, 0.8f), 0.2f) : aColor;
    }
    
    public final void drawFill(Canvas canvas)
    {
        if (isChecked())
        {
            fillPaint.setColor(checkedColor);
        }
        else
        {
            fillPaint.setColor(unCheckedColor);
        }
        // The fill normally stops inside the outer ring. With innerBorderColor 0 it spans the full
        // half size and, being drawn after the rings, covers them wherever its color is opaque.
        float radius = Math.min(center.x, center.y) - borderWidth;
        if (innerBorderColor == 0) // if no inner border
            radius = Math.min(center.x, center.y);
        canvas.drawCircle(center.x, center.y, radius, fillPaint);
    }
    
    public final void drawTick(Canvas canvas)
    {
        if (isChecked())
        {
            drawTickPath(canvas);
        }
    }
    
    /**
     * Relies on onLayout having filled tickPoints; the path is rebuilt on each draw as two joined
     * segments.
     */
    public final void drawTickPath(Canvas canvas)
    {
        tickPath.reset();
        tickPath.moveTo(tickPoints[0].x, tickPoints[0].y);
        tickPath.lineTo(tickPoints[1].x, tickPoints[1].y);
        tickPath.lineTo(tickPoints[2].x, tickPoints[2].y);
        canvas.drawPath(tickPath, tickPaint);
    }
    
    public final void initAttributes(AttributeSet attrs)
    {
        int defaultAccentColor = getThemeAccentColor(getContext());
        // The inner ring's width and color are fixed here and not read from attributes.
        innerBorderWidth = 2;
        innerBorderColor = 0xd0d0d0d0;
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleIds.roundCheckBox);
        // The numbers are indices into StyleIds.roundCheckBox; the assignments show which field
        // each one fills.
        tickColor = typedArray.getColor(5, 0xffffffff);
        borderColor = typedArray.getColor(0, 0xffffffff);
        checkedColor = typedArray.getColor(2, defaultAccentColor);
        unCheckedColor = typedArray.getColor(3, 0x80d0d0d0);
        borderWidth = typedArray.getDimensionPixelSize(1,
                JRoundCheckBox.dpToPx(getContext(), 2.0f));
        tickWidth = typedArray.getDimensionPixelSize(6, dpToPx(getContext(), 2.0f));
        smallTick = typedArray.getBoolean(4, true);
        typedArray.recycle();
        // Taken after the attributes are read so restoreStyle returns to the configured look.
        backupStyle();
        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeCap(Paint.Cap.SQUARE);
        tickPaint.setColor(tickColor);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(checkedColor);
        tickPath = new Path();
        center = new Point();
        tickPoints = new Point[3];
        tickPoints[0] = new Point();
        tickPoints[1] = new Point();
        tickPoints[2] = new Point();
        // A click flips the state and redraws through setChecked; no listener is told.
        setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                toggle();
            }
        });
    }
    
    @Override
    public void onDraw(Canvas canvas)
    {
        drawRings(canvas);
        drawFill(canvas);
        drawTick(canvas);
    }
    
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int size = Math.min(width, height);
        // Tick coordinates are laid out on a 30-unit grid for the small tick and an 11-unit grid
        // for the large one, scaled to the shorter side. Example: a 60 by 60 view with smallTick
        // gives scale 2 and points (16,32), (24,42), (44,22).
        int scaleNum = smallTick ? 30 : 11;
        center.x = width / 2;
        center.y = height / 2;
        float scale = (float)size / scaleNum;
        int x = 0;
        int y = 0;
        // Offset that centers the square drawing area in a non-square view; only the small tick
        // points add it.
        if (width > height)
        {
            x = (width - height) / 2;
        }
        else if (width < height)
        {
            y = (height - width) / 2;
        }
        if (smallTick)
        {
            tickPoints[0].x = Math.round(8.0f * scale) + x;
            tickPoints[0].y = Math.round(16.0f * scale) + y;
            tickPoints[1].x = Math.round(12.0f * scale) + x;
            tickPoints[1].y = Math.round(21.0f * scale) + y;
            tickPoints[2].x = Math.round(22.0f * scale) + x;
            tickPoints[2].y = Math.round(11.0f * scale) + y;
        }
        else
        {
            tickPoints[0].x = Math.round(1.0f * scale);
            tickPoints[0].y = Math.round(5.0f * scale);
            tickPoints[1].x = Math.round(4.0f * scale);
            tickPoints[1].y = Math.round(8.0f * scale);
            tickPoints[2].x = Math.round(10.0f * scale);
            tickPoints[2].y = Math.round(3.0f * scale);
        }
        tickPaint.setStrokeWidth(tickWidth);
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // EXACTLY uses the given size, AT_MOST caps it at 100 px, and UNSPECIFIED uses 100 px; for
        // example, wrap_content inside 300 px gives 100.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthTemp;
        int heightTemp;
        if (widthMode == MeasureSpec.EXACTLY)
        {
            widthTemp = widthSize;
        }
        else if (widthMode == MeasureSpec.AT_MOST)
        {
            widthTemp = Math.min(100, widthSize);
        }
        else
        {
            widthTemp = 100;
        }
        if (heightMode == MeasureSpec.EXACTLY)
        {
            heightTemp = heightSize;
        }
        else if (heightMode == MeasureSpec.AT_MOST)
        {
            heightTemp = Math.min(100, heightSize);
        }
        else
        {
            heightTemp = 100;
        }
        setMeasuredDimension(widthTemp, heightTemp);
    }
    
    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        if (state instanceof Bundle)
        {
            Bundle bundle = (Bundle)state;
            // The checked flag is applied before the base state is restored from the
            // "InstanceState" entry; a state that is not a Bundle goes straight to the superclass.
            setChecked(bundle.getBoolean("IsChecked"));
            super.onRestoreInstanceState(bundle.getParcelable("InstanceState"));
            return;
        }
        else
        {
            super.onRestoreInstanceState(state);
            return;
        }
    }
    
    @Override
    public Parcelable onSaveInstanceState()
    {
        // Wraps the base state and the checked flag under the keys that onRestoreInstanceState
        // reads.
        Bundle bundle = new Bundle();
        bundle.putParcelable("InstanceState", super.onSaveInstanceState());
        bundle.putBoolean("IsChecked", isChecked());
        return bundle;
    }
    
    /**
     * Sets the inner ring color; 0 also makes drawFill use the full radius.
     */
    public void setBorderBorderColor(int color)
    {
        innerBorderColor = color;
    }
    
    public void setBorderColor(int color)
    {
        borderColor = color;
    }
    
    public void setBorderWidth(int width)
    {
        borderWidth = width;
    }
    
    @Override
    public void setChecked(boolean value)
    {
        checked = value;
        invalidate();
    }
    
    public void setCheckedColor(int color)
    {
        applyCheckedColor(color, true);
    }
    
    /**
     * Sets the unchecked fill and the inner ring to 0 and picks one of two outer ring colors by
     * selected; restoreStyle undoes this.
     */
    public void setForListView(boolean selected)
    {
        unCheckedColor = 0;
        borderColor = selected ? 0x60ffffff : 0x40000000;
        innerBorderColor = 0;
    }
    
    public void setOnCheckedChangeListener(CheckedChangeListener listener)
    {
    }
    
    public void setSmallTick(boolean value)
    {
        smallTick = value;
    }
    
    public void setTickColor(int color)
    {
        tickColor = color;
        tickPaint.setColor(color);
    }
    
    public void setUnCheckedColor(int color)
    {
        unCheckedColor = color;
    }
    
    @Override
    public void toggle()
    {
        setChecked(!isChecked());
    }
}
