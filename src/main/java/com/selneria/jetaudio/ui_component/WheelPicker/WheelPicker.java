/*
 * Keeps one pixel scroll offset that drives both drawing and selection. A drag moves it through
 * scrollBy; on release, onTouchEvent either starts a fling whose end is rounded to an item or
 * calls snapToItem. computeScroll then copies the Scroller's position into the offset each frame
 * and, on the frame it finishes, calls notifySelection. notifySelection rounds the offset to a
 * row, wraps or clamps it, stores it in selectedPosition and calls the listener. setData and
 * setSelectedItemPosition set the offset directly, and onDraw places every row relative to it.
 */
package com.selneria.jetaudio.ui_component.WheelPicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items. The item in the middle row is the selected one; the rows above
 * and below fade out. It scrolls by dragging and flinging and always comes to rest on an item,
 * then tells the listener. A cyclic wheel wraps around from the last item to the first.
 */
public class WheelPicker extends View {
    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    /**
     * Sets the measured height in rows and the fade distance in onDraw, where VISIBLE_ITEMS / 2 is
     * the integer 2.
     */
    public static final int VISIBLE_ITEMS = 5;

    public List data = new ArrayList();
    public boolean cyclic = false;
    public OnItemSelectedListener listener;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Scroller scroller;
    public VelocityTracker velocityTracker;
    public final int minFlingVelocity;
    public final int maxFlingVelocity;
    public int itemHeight;
    // Scroll offset in pixels: item i is in the middle row at offset i * itemHeight
    public int scrollOffset = 0;
    public float lastY;
    public int selectedPosition = 0;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
        float density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(20 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.textColorPrimary });
        paint.setColor(a.getColor(0, 0xFF808080));
        a.recycle();
        // Rows are 1.6 times the font's line spacing, so a spacing of 30 px gives 48 px rows; the
        // offset settles on multiples of this.
        itemHeight = (int) (paint.getFontSpacing() * 1.6f);
    }

    public void setData(List data) {
        this.data = data;
        // Keeps the old selection inside the new list; for an empty list size() - 1 is -1, and the
        // outer max turns that into 0.
        selectedPosition = Math.max(0, Math.min(selectedPosition, data.size() - 1));
        scrollOffset = selectedPosition * itemHeight;
        // Layout is requested because the measured width depends on the widest item.
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public int getCurrentItemPosition() {
        return selectedPosition;
    }

    // Moves to the item. Only an animated move tells the listener, when it comes to rest
    public void setSelectedItemPosition(int position, boolean animate) {
        if (data.isEmpty()) {
            return;
        }
        position = Math.max(0, Math.min(position, data.size() - 1));
        int target = position * itemHeight;
        if (cyclic) {
            // the nearest turn of the wheel that shows this item
            int turn = data.size() * itemHeight;
            // Example: 10 items of 48 px make a turn of 480; with offset 1000 and position 2,
            // target 96 moves by round(904 / 480) = 2 turns to 1056, which is 56 px away and still
            // wraps to item 2.
            target += Math.round((float) (scrollOffset - target) / turn) * turn;
        }
        // An animated move sets this now, and notifySelection sets it again from the offset once
        // the scroller finishes.
        selectedPosition = position;
        scroller.forceFinished(true);
        if (animate) {
            // The offset itself is left alone here; computeScroll moves it frame by frame.
            scroller.startScroll(0, scrollOffset, 0, target - scrollOffset);
        } else {
            scrollOffset = target;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (Object item : data) {
            widest = Math.max(widest, paint.measureText(String.valueOf(item)));
        }
        // Width is the widest item text plus padding plus one row height; height fits five rows.
        int width = (int) widest + getPaddingLeft() + getPaddingRight() + itemHeight;
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = data.size();
        if (count == 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        float textOffset = -(paint.descent() + paint.ascent()) / 2f;
        int alpha = paint.getAlpha();
        // Example: offset 100 with 48 px rows gives floor(2.08) - 2 - 1 = -1, so rows -1 to 6 are
        // tried, covering the partly shown rows at both edges.
        int first = (int) Math.floor((float) scrollOffset / itemHeight) - VISIBLE_ITEMS / 2 - 1;
        for (int i = first; i <= first + VISIBLE_ITEMS + 2; i++) {
            int index = i;
            if (cyclic) {
                // Wraps negative indices too: i = -1 with 10 items gives (-1 + 10) % 10 = 9.
                index = ((i % count) + count) % count;
            } else if (i < 0 || i >= count) {
                continue;
            }
            float y = centerY + i * itemHeight - scrollOffset;
            // A distance of 1 is 2.5 rows from the centre; rows that far or farther are skipped,
            // and nearer ones fade linearly down to 20% of the paint's alpha.
            float distance = Math.abs(y - centerY) / (itemHeight * (VISIBLE_ITEMS / 2f + 0.5f));
            if (distance >= 1f) {
                continue;
            }
            paint.setAlpha((int) (alpha * (1f - distance * 0.8f)));
            canvas.drawText(String.valueOf(data.get(index)), centerX, y + textOffset, paint);
        }
        // The paint is shared with later draws, so its alpha is restored.
        paint.setAlpha(alpha);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // dy is truncated to whole pixels, and lastY moves by only that much. With lastY
                // 100 and y 97.6, dy is 2 and lastY becomes 98, so the 0.4 px carries into the
                // next move.
                int dy = (int) (lastY - event.getY());
                scrollBy(dy);
                lastY -= dy;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                // Negated because the finger moving up has a negative y velocity but raises the
                // offset.
                int velocity = (int) -velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    // A cyclic fling gets bounds far past any normal travel, so in practice it is
                    // not clamped.
                    int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
                    int max = cyclic ? Integer.MAX_VALUE / 2 : (data.size() - 1) * itemHeight;
                    scroller.fling(0, scrollOffset, 0, velocity, 0, 0, min, max);
                    // end the fling on an item
                    int end = Math.round((float) scroller.getFinalY() / itemHeight) * itemHeight;
                    // Clamped again, so rounding cannot carry a non-cyclic fling past the first or
                    // last item.
                    scroller.setFinalY(Math.max(min, Math.min(max, end)));
                } else {
                    snapToItem();
                }
                invalidate();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // Runs while drawing. The invalidate keeps frames coming, and the listener hears once, on
        // the frame where the fling, snap or animated move ends.
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrY();
            invalidate();
            if (scroller.isFinished()) {
                notifySelection();
            }
        }
    }

    public final void scrollBy(int dy) {
        scrollOffset += dy;
        if (!cyclic) {
            // With an empty list the upper bound is -itemHeight, and the outer max leaves the
            // offset at 0.
            scrollOffset = Math.max(0, Math.min(scrollOffset, (data.size() - 1) * itemHeight));
        }
        invalidate();
    }

    public final void snapToItem() {
        int target = Math.round((float) scrollOffset / itemHeight) * itemHeight;
        // Already on an item: no scroller runs to finish, so the selection is reported at once.
        if (target == scrollOffset) {
            notifySelection();
        } else {
            scroller.startScroll(0, scrollOffset, 0, target - scrollOffset);
        }
    }

    public final void notifySelection() {
        int count = data.size();
        if (count == 0) {
            return;
        }
        // Nearest row: offset 70 with 48 px rows gives round(1.46) = 1; a cyclic wheel then wraps
        // the index and a plain one clamps it.
        int index = Math.round((float) scrollOffset / itemHeight);
        index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
        selectedPosition = index;
        if (listener != null) {
            listener.onItemSelected(this, data.get(index), index);
        }
    }
}
