/*
 * Lets the last child (the surface) slide sideways over the button layouts, using a ViewDragHelper
 * that moves it only horizontally and clamps it to the width of the layout registered for that
 * side. Each move sets which button layout is visible and passes the offset to dispatchPosition,
 * which turns offsets into the listener callbacks. On release the surface settles fully open or
 * closed, and computeScroll advances that animation frame by frame. A GestureDetector reading the
 * same touch stream turns taps into closing an open row or into clicks on the enclosing list.
 * onLayout keeps the current offset, so a relayout does not snap an open row shut.
 */
package com.selneria.jetaudio.ui_component.SwipeLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.EnumMap;

/**
 * A list row whose top view (the last child, the "surface") can be dragged sideways to show the
 * button layout registered for that edge with addDrag. Written after the MIT-licensed SwipeLayout
 * library (only the part the browsers use: left and right edges, listeners, close and the
 * enable switch). A tap or long press on the surface is passed on to the enclosing AdapterView as
 * an item click or long click, as the list would do for a plain row.
 */
public class SwipeLayout extends FrameLayout {

    /**
     * Left is the edge shown when the surface moves right (positive offset), Right when it moves
     * left.
     */
    public enum DragEdge {
        Left, Right
    }

    /**
     * dispatchPosition calls onStartOpen or onStartClose before onUpdate, and onOpen or onClose
     * after it.
     */
    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    /**
     * Derived from the surface offset: zero is CLOSED, at least the current edge's layout width is
     * OPEN, anything between is MIDDLE.
     */
    private static final int CLOSED = 0, MIDDLE = 1, OPEN = 2;

    private final EnumMap<DragEdge, View> dragEdges = new EnumMap<DragEdge, View>(DragEdge.class);
    private final ArrayList<SwipeListener> swipeListeners = new ArrayList<SwipeListener>();
    private final ViewDragHelper dragHelper;
    private final GestureDetector gestureDetector;
    /**
     * Follows the sign of the last nonzero offset; it picks the drag distance used for the status
     * and the layout made visible.
     */
    private DragEdge currentEdge = DragEdge.Right;
    private boolean swipeEnabled = true;
    /**
     * The status and offset of the previous dispatchPosition, compared with the new ones to find
     * transitions.
     */
    private int lastStatus = CLOSED;
    private int lastLeft = 0;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // dragCallback is a field initializer, so it is already set when the constructor body
        // runs.
        dragHelper = ViewDragHelper.create(this, dragCallback);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap on a row that is not closed only closes it and sends no click.
                if (getStatus() != CLOSED) {
                    close();
                } else {
                    performItemClick(false);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (getStatus() == CLOSED) {
                    performItemClick(true);
                }
            }
        });
    }

    /**
     * One layout per edge; adding another for the same edge replaces it.
     */
    public void addDrag(DragEdge edge, View child) {
        if (child == null) {
            return;
        }
        dragEdges.put(edge, child);
        requestLayout();
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    /** Slides the surface back, animated. onClose follows when it is home. */
    public void close() {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        // A true result means an animation is needed and computeScroll carries it on; otherwise
        // the surface is already home, and dispatching offset 0 sends any pending onClose.
        if (dragHelper.smoothSlideViewTo(surface, getPaddingLeft(), surface.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            dispatchPosition(surface.getLeft() - getPaddingLeft());
        }
    }

    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private int getDragDistance(DragEdge edge) {
        View v = dragEdges.get(edge);
        // An edge with no layout has distance 0, so the clamp lets the surface move no distance
        // toward it.
        return v == null ? 0 : v.getMeasuredWidth();
    }

    private int getStatus() {
        View surface = getSurfaceView();
        if (surface == null) {
            return CLOSED;
        }
        int offset = surface.getLeft() - getPaddingLeft();
        if (offset == 0) {
            return CLOSED;
        }
        // With a 200 px right layout, offset -150 is MIDDLE and -200 is OPEN.
        return Math.abs(offset) >= getDragDistance(currentEdge) ? OPEN : MIDDLE;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View surface = getSurfaceView();
        // Read before super.onLayout puts the surface back at the left padding, and added back at
        // the end.
        int offset = surface == null ? 0 : surface.getLeft() - getPaddingLeft();
        super.onLayout(changed, l, t, r, b);
        int width = r - l;
        for (DragEdge edge : dragEdges.keySet()) {
            View v = dragEdges.get(edge);
            int w = v.getMeasuredWidth();
            // With width 720, no right padding and a 200 px layout, a right layout gets left 520.
            int left = edge == DragEdge.Left ? getPaddingLeft() : width - getPaddingRight() - w;
            v.layout(left, v.getTop(), left + w, v.getTop() + v.getMeasuredHeight());
        }
        // Button layouts that addDrag never registered (swipe off) stay hidden too
        for (int i = 0; i < getChildCount() - 1; i++) {
            View v = getChildAt(i);
            // The loop stops before the last index, so the surface itself is left alone.
            v.setVisibility(v == dragEdges.get(currentEdge) && offset != 0 ? VISIBLE : INVISIBLE);
        }
        if (surface != null && offset != 0) {
            surface.offsetLeftAndRight(offset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled) {
            // With swipe off the row handles touches like a plain FrameLayout, and the gesture
            // detector sees nothing.
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Once a drag is under way the list must not intercept and scroll instead.
        if (dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        // Returning true keeps the rest of the gesture coming here, so the detector sees the up
        // event of a tap.
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Each settling step moves the surface and so goes through onViewPositionChanged.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void performItemClick(boolean longClick) {
        ViewParent parent = getParent();
        View row = this;
        // The walk leaves row as the view directly inside the AdapterView, which is the view the
        // list knows a position for.
        while (parent != null && !(parent instanceof AdapterView)) {
            if (parent instanceof View) {
                row = (View) parent;
            }
            parent = parent.getParent();
        }
        // Outside any list the row's own click or long-click handling is used.
        if (parent == null) {
            if (longClick) {
                performLongClick();
            } else {
                performClick();
            }
            return;
        }
        AdapterView<?> list = (AdapterView<?>) parent;
        int position = list.getPositionForView(row);
        if (position == AdapterView.INVALID_POSITION) {
            return;
        }
        long id = list.getItemIdAtPosition(position);
        // The long-click listener is called directly and its return value is dropped.
        if (longClick) {
            AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
            if (listener != null) {
                listener.onItemLongClick(list, row, position, id);
            }
        } else {
            list.performItemClick(row, position, id);
        }
    }

    /**
     * Dragging to -50 of a 200 px edge sends onStartOpen then onUpdate; reaching -200 sends
     * onUpdate and onOpen; dragging back to -150 sends onStartClose and onUpdate; reaching 0 sends
     * onUpdate and onClose.
     */
    private void dispatchPosition(int offset) {
        int status = offset == 0 ? CLOSED
                : Math.abs(offset) >= getDragDistance(currentEdge) ? OPEN : MIDDLE;
        if (offset != lastLeft) {
            if (lastStatus == CLOSED && status != CLOSED) {
                // Each loop walks a copy, so a listener may add listeners during its callback.
                for (SwipeListener l : new ArrayList<SwipeListener>(swipeListeners)) {
                    l.onStartOpen(this);
                }
            } else if (lastStatus == OPEN && status != OPEN) {
                for (SwipeListener l : new ArrayList<SwipeListener>(swipeListeners)) {
                    l.onStartClose(this);
                }
            }
            for (SwipeListener l : new ArrayList<SwipeListener>(swipeListeners)) {
                l.onUpdate(this, offset, 0);
            }
        }
        if (status != lastStatus) {
            if (status == OPEN) {
                for (SwipeListener l : new ArrayList<SwipeListener>(swipeListeners)) {
                    l.onOpen(this);
                }
            } else if (status == CLOSED) {
                for (SwipeListener l : new ArrayList<SwipeListener>(swipeListeners)) {
                    l.onClose(this);
                }
            }
        }
        lastLeft = offset;
        if (status != MIDDLE) {
            lastStatus = status;
        } else if (offset != 0) {
            lastStatus = MIDDLE;
        }
    }

    private final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the surface is captured, and only when at least one edge has a layout.
            return swipeEnabled && child == getSurfaceView() && !dragEdges.isEmpty();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A nonzero range lets ViewDragHelper treat horizontal moves as drags.
            return Math.max(getDragDistance(DragEdge.Left), getDragDistance(DragEdge.Right));
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // With a 150 px left layout, a drag to offset 300 is held at 150; with no right
            // layout, any negative offset becomes 0.
            int offset = left - getPaddingLeft();
            if (offset > 0) {
                offset = Math.min(offset, getDragDistance(DragEdge.Left));
            } else if (offset < 0) {
                offset = Math.max(offset, -getDragDistance(DragEdge.Right));
            }
            return getPaddingLeft() + offset;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps the surface at its own top, so it never moves vertically.
            return child.getTop();
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            int offset = left - getPaddingLeft();
            if (offset != 0) {
                // At offset 0 the edge keeps its last value, so the layout that was shown gets
                // hidden.
                currentEdge = offset > 0 ? DragEdge.Left : DragEdge.Right;
            }
            for (DragEdge edge : dragEdges.keySet()) {
                dragEdges.get(edge).setVisibility(edge == currentEdge && offset != 0 ? VISIBLE : INVISIBLE);
            }
            dispatchPosition(offset);
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            for (SwipeListener l : new ArrayList<SwipeListener>(swipeListeners)) {
                l.onHandRelease(SwipeLayout.this, xvel, yvel);
            }
            int offset = releasedChild.getLeft() - getPaddingLeft();
            int distance = getDragDistance(currentEdge);
            int target = 0;
            // A fling toward the open side opens, and a fling the other way closes; with no
            // velocity, crossing half the distance decides. For a 200 px edge at offset 120 the
            // target is 200; at 80 it is 0.
            if (offset > 0 && (xvel > 0 || (xvel == 0 && offset > distance / 2))) {
                target = distance;
            } else if (offset < 0 && (xvel < 0 || (xvel == 0 && -offset > distance / 2))) {
                target = -distance;
            }
            // A true result means the surface still has to move, so another frame is asked for.
            if (dragHelper.settleCapturedViewAt(getPaddingLeft() + target, releasedChild.getTop())) {
                ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
            }
        }
    };
}
