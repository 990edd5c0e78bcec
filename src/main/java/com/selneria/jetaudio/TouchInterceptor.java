/*
 * A ListView that lets the user drag rows to reorder them, or swipe them sideways to remove them.
 * A press inside the grip strip on the side given by mRemoveSide is claimed in
 * onInterceptTouchEvent. That press snapshots the row into a floating ImageView held by the
 * WindowManager. onTouchEvent then moves that image, finds the target position, resizes rows to
 * open a gap there, and drives edge auto-scroll through scrollHandler. On release, either the
 * remove listener or the drop listener is told, and settleItems returns every row to normal
 * height. The per-drag fields are set on the down event and read by every later step, so a drag
 * only works after that down.
 */
package com.selneria.jetaudio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import unnamed.Logger;
import unnamed.ThemeUtils;

public class TouchInterceptor extends ListView {
    /**
     * Signed pixel distance per auto-scroll step: negative scrolls up, positive scrolls down, and
     * 0 means no auto-scroll. autoScrollDuration is both the smoothScrollBy duration and the delay
     * before the next step, in milliseconds.
     */
    public int autoScrollDuration = 0;
    public int autoScrollOffset = 0;
    /**
     * Set once an auto-scroll step has run during the current drag; settleItems reads it to decide
     * whether to scroll back by one row.
     */
    public boolean autoScrolling;
    /**
     * Mirrors the list's scroll state; while true, onInterceptTouchEvent skips all drag handling.
     */
    public boolean isScrolling = false;
    public DragListener mDragListener;
    public DropListener mDropListener;
    public RemoveListener mRemoveListener;
    /**
     * 0 puts the grip on the left and removes by swiping right; 1 puts the grip on the right and
     * removes by swiping left.
     */
    public int mRemoveSide = 0;
    /**
     * 0 allows fling removal with the image following the finger horizontally. 1 allows swipe
     * removal with the image pinned at mOffsetX and fading. 2 is trashcan mode and is set by
     * setTrashcan. The constructor sets 1.
     */
    public int mRemoveMode = -1;
    public ImageView mDragView;
    public WindowManager mWindowManager;
    public WindowManager.LayoutParams mWindowParams;
    /**
     * Base row height; mItemHeightExpanded is double it, so an expanded row shows one empty row's
     * worth of gap.
     */
    public int mItemHeight;
    public int mItemHeightExpanded;
    public int mItemHalfHeight;
    public Drawable mTrashcan;
    public final int mTouchSlop;
    /**
     * Adapter position the dragged row would land on now; mFirstDragPos is where the drag started
     * and stays fixed for the drag.
     */
    public int mDragPos;
    public int mFirstDragPos;
    /**
     * Touch point relative to the row's top-left, plus the offset between raw screen and view
     * coordinates. Together they keep the image aligned with the row: window y = y -
     * mDragPointOffsetY + mDragPointRawOffsetY.
     */
    public int mDragPointOffsetX;
    public int mDragPointOffsetY;
    public int mDragPointRawOffsetX;
    public int mDragPointRawOffsetY;
    public Rect mTempRect = new Rect();
    public boolean mLastItemEnlarged = false;
    public int mUpperBound;
    public int mLowerBound;
    /**
     * List height captured at the down event that starts a drag; the auto-scroll zones are
     * measured against it.
     */
    public int mHeight;
    public GestureDetector mGestureDetector;
    public int mOffsetX = 0;
    public int mGripWidth;
    /**
     * True once vertical travel from mDownY exceeds a quarter row; until then the image is held on
     * its original row.
     */
    public boolean mPastThreshold;
    public int mDownX;
    public int mDownY;
    public boolean mHorizontalSwipe;
    public boolean mDragPositionChanged;
    /**
     * First visible position when the drag began; settleItems compares it with the current first
     * visible position.
     */
    public int mStartPos;
    public int mStartTop;
    /**
     * All three values are in milliseconds: the first auto-scroll step waits 500, and later steps
     * take between 30 and 300 depending on finger depth.
     */
    public final int INITIAL_SCROLL_DELAY = 500;
    public final int MIN_SCROLL_DELAY = 30;
    public final int MAX_SCROLL_DELAY = 300;
    public final int MSG_START_SCROLL = 1;
    public final int MSG_STOP_SCROLL = 2;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the view. Message 1 performs one scroll step and reposts itself after that step's
     * duration, repeating until autoScroll returns 0. A delay of 0 or -1 makes scheduleAutoScroll
     * drop pending messages instead of posting.
     */
    public final Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
                case 1:
                    TouchInterceptor.this.scheduleAutoScroll(TouchInterceptor.this.autoScroll());
                    return;
                case 2:
                    TouchInterceptor.this.scheduleAutoScroll(-1);
                    return;
                default:
                    return;
            }
        }
    };

    public int getOffsetForLandscapeMode() {
        return this.mOffsetX;
    }

    /**
     * onDrag receives the previous and new target positions each time the target changes during a
     * drag.
     */
    public interface DragListener {
        void onDrag(int i, int i2);
    }

    /**
     * onDrop receives the start and final positions once on release, and only when they differ.
     */
    public interface DropListener {
        void onDrop(int i, int i2);
    }

    /**
     * Receives the position where the drag started.
     */
    public interface RemoveListener {
        void remove(int i);
    }

    /**
     * Row and grip sizes come from dimension resources. Orientation 2 is landscape, where the grip
     * is widened by the row's right margin so presses near the edge still count.
     */
    public TouchInterceptor(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mRemoveMode = 1;
        this.mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.mItemHeight = getResources().getDimensionPixelSize(R.dimen.browser_item_list_height_normal);
        this.mItemHalfHeight = this.mItemHeight / 2;
        this.mItemHeightExpanded = this.mItemHeight * 2;
        this.mGripWidth = getResources().getDimensionPixelSize(R.dimen.track_edit_grip_width);
        if (getResources().getConfiguration().orientation == 2) {
            this.mGripWidth += getResources().getDimensionPixelSize(R.dimen.browser_item_list_right_margin);
        }
        setOnScrollListener(new OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Logger.log("TouchInterceptor: onScrollStateChanged: " + scrollState);
                // State 0 is idle; any other state counts as scrolling.
                if (scrollState == 0) {
                    TouchInterceptor.this.isScrolling = false;
                } else {
                    TouchInterceptor.this.isScrolling = true;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Snaps each bound to its third of the list once the finger is on the inner side of it. For
     * example, with mHeight 900 and a press at y=200, mUpperBound starts near 200 minus the touch
     * slop, and becomes 300 once y reaches 300.
     */
    public final void updateScrollBounds(int y) {
        if (y >= this.mHeight / 3) {
            this.mUpperBound = this.mHeight / 3;
        }
        if (y <= (this.mHeight * 2) / 3) {
            this.mLowerBound = (this.mHeight * 2) / 3;
        }
    }

    /**
     * Opens a gap at the target by doubling one visible row and hiding or collapsing the dragged
     * row's own slot. dragDataPos is the child index of the row to expand, plus one when dragging
     * downward, because the original row still occupies a slot above. For example, with first
     * visible 10, start 12 and target 15, child 6 (position 16) is expanded.
     */
    public final void resizeItems() {
        int dragDataPos = (this.mDragPos - getFirstVisiblePosition()) + (this.mDragPos > this.mFirstDragPos ? 1 : 0);
        int i = 0;
        int numHeaders = getHeaderViewsCount();
        View dragView = getChildAt(this.mFirstDragPos - getFirstVisiblePosition());
        while (true) {
            View item = getChildAt(i);
            if (item == null) {
                break;
            }
            int height;
            int visibility;
            // When the target falls among header rows, the gap goes on the child at index
            // numHeaders instead.
            if (this.mDragPos < numHeaders && i == numHeaders) {
                if (!item.equals(dragView)) {
                    height = this.mItemHeightExpanded;
                    visibility = 0;
                } else {
                    height = this.mItemHeight;
                    visibility = 4;
                }
            } else if (!item.equals(dragView)) {
                visibility = 0;
                // Only the target row expands, and not when the target is in the headers or at or
                // past the last position; the last-row case is handled after the loop.
                if (i != dragDataPos || this.mDragPos < numHeaders || this.mDragPos >= getCount() - 1) {
                    height = this.mItemHeight;
                } else {
                    height = this.mItemHeightExpanded;
                }
            } else if (this.mFirstDragPos == this.mDragPos || getPositionForView(item) == getCount() - 1) {
                height = this.mItemHeight;
                visibility = 4;
            } else {
                // collapse the original slot of the dragged item
                height = 1;
                visibility = 0;
            }
            ViewGroup.LayoutParams params = item.getLayoutParams();
            params.height = height;
            item.setLayoutParams(params);
            item.setVisibility(visibility);
            // Gravity 80 (bottom) pushes the row's content into the lower half of an expanded row,
            // leaving the empty gap above it.
            LinearLayout listTextHolder = (LinearLayout) item.findViewById(R.id.track_list_item_holder);
            if (listTextHolder != null) {
                listTextHolder.setGravity(80);
            }
            i++;
        }
        // For a target at or past the end, the last visible child is doubled with content at the
        // top (48), so the gap opens below it. mLastItemEnlarged records this for settleItems and
        // autoScroll.
        if (this.mDragPos >= getCount() - 1) {
            Logger.log("Drag: last item");
            View item = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
            if (item != null) {
                ViewGroup.LayoutParams params = item.getLayoutParams();
                params.height = this.mItemHeightExpanded;
                item.setLayoutParams(params);
                LinearLayout listTextHolder = (LinearLayout) item.findViewById(R.id.track_list_item_holder);
                if (listTextHolder != null) {
                    listTextHolder.setGravity(48);
                }
                this.mLastItemEnlarged = true;
            }
        }
    }

    /**
     * In mode 1 during a horizontal swipe, alpha fades linearly past a quarter of the image width.
     * For example, with width 400 and a left grip, the cut is 100: x=200 gives 1 - 100/200 = 0.5,
     * and x=300 gives 0. The right grip mirrors this from width - cut.
     */
    public final void updateDragPosition(int x, int y) {
        if (this.mRemoveMode == 1 && this.mRemoveListener != null && this.mHorizontalSwipe) {
            int width = this.mDragView.getWidth();
            int cutPos = width / 4;
            float alpha = 1.0f;
            if (this.mRemoveSide == 0 && x > cutPos) {
                alpha = Math.max(Math.min(1.0f + (-1.0f * (Math.max(x - cutPos, 0.0f) / ((float) (width - (cutPos * 2))))), 1.0f), 0.0f);
            } else if (this.mRemoveSide == 1) {
                if (x < width - cutPos) {
                    alpha = Math.max(Math.min(1.0f + (-1.0f * (Math.max((width - cutPos) - x, 0.0f) / ((float) (width - (cutPos * 2))))), 1.0f), 0.0f);
                }
            }
            this.mWindowParams.alpha = alpha;
        }
        // Modes 0 and 2 let the image follow the finger sideways; mode 1 pins it at mOffsetX so
        // only alpha shows the swipe.
        if (this.mRemoveMode == 0 || this.mRemoveMode == 2) {
            this.mWindowParams.x = (x - this.mDragPointOffsetX) + this.mDragPointRawOffsetX;
        } else {
            this.mWindowParams.x = 0 + this.mOffsetX;
        }
        this.mWindowParams.y = (y - this.mDragPointOffsetY) + this.mDragPointRawOffsetY;
        this.mWindowManager.updateViewLayout(this.mDragView, this.mWindowParams);
        // Trashcan level is 2 in the bottom quarter of the list, 1 past a quarter of the image
        // width, and 0 otherwise.
        if (this.mTrashcan != null) {
            int width = this.mDragView.getWidth();
            if (y > (getHeight() * 3) / 4) {
                this.mTrashcan.setLevel(2);
            } else if (width <= 0 || x <= width / 4) {
                this.mTrashcan.setLevel(0);
            } else {
                this.mTrashcan.setLevel(1);
            }
        }
    }

    /**
     * Probes half a row above the image top, which in list coordinates is y - mDragPointOffsetY.
     * For rows at or above the start, the hit position is bumped by one, except when the probe is
     * above the list and the drag started at 0. A miss above the list returns 0; any other miss
     * returns -1. Example: row 100, offset 30, y=230 probes 150, hitting position 1; with start 3
     * the result is 2.
     */
    public final int getDropPositionAt(int y) {
        int i = 0;
        int position = findChildPosition(0, (y - this.mDragPointOffsetY) - this.mItemHalfHeight);
        if (position >= 0) {
            if (position <= this.mFirstDragPos && ((y - this.mDragPointOffsetY) - this.mItemHalfHeight >= 0 || this.mFirstDragPos > 0)) {
                position++;
            }
            return position;
        } else if ((y - this.mDragPointOffsetY) - this.mItemHalfHeight < 0) {
            return i;
        } else {
            return position;
        }
    }

    /**
     * A negative y is retried one row lower and the result reduced by one, so a point just above
     * the first child maps to the position before it. A retried hit at 0 yields -1. Children are
     * scanned from last to first, and the hit child's index is converted to an adapter position.
     */
    public final int findChildPosition(int x, int y) {
        if (y < 0) {
            int fixed = findChildPosition(x, this.mItemHeight + y);
            if (fixed > 0) {
                return fixed - 1;
            }
            return -1;
        }
        Rect frame = this.mTempRect;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != null) {
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    return getFirstVisiblePosition() + i;
                }
            }
        }
        return -1;
    }

    /**
     * Any earlier image is removed first, so only one floating image exists. The new window is
     * placed at the row's screen location with -2 (wrap content) size. The WindowManager kept here
     * is the one updateDragPosition later uses to move the image.
     */
    public final void createDragImage(Bitmap bm, int startX, int startY) {
        removeDragImage();
        this.mWindowParams = new WindowManager.LayoutParams();
        this.mWindowParams.gravity = 51;
        this.mWindowParams.x = (startX - this.mDragPointOffsetX) + this.mDragPointRawOffsetX;
        this.mWindowParams.y = (startY - this.mDragPointOffsetY) + this.mDragPointRawOffsetY;
        this.mWindowParams.height = -2;
        this.mWindowParams.width = -2;
        this.mWindowParams.flags = 920;
        this.mWindowParams.format = -3;
        this.mWindowParams.windowAnimations = 0;
        Context context = getContext();
        ImageView v = new ImageView(context);
        v.setBackgroundResource(ThemeUtils.getDragViewBackground());
        v.setPadding(0, 0, 0, 0);
        v.setImageBitmap(bm);
        this.mWindowManager = (WindowManager) context.getSystemService("window");
        this.mWindowManager.addView(v, this.mWindowParams);
        this.mDragView = v;
    }

    /**
     * Drag setup happens only on action 0 (down), and only when a drag or drop listener is set.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.isScrolling) {
            return super.onInterceptTouchEvent(ev);
        }
        // The fling detector is created once, and only in mode 0 with a remove listener. A
        // rightward fling faster than 1000 px/s that ends past two thirds of the image width
        // removes the starting row and rebuilds the rows.
        if (this.mRemoveListener != null && this.mGestureDetector == null && this.mRemoveMode == 0) {
            this.mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    if (TouchInterceptor.this.mDragView == null) {
                        return false;
                    }
                    if (velocityX > 1000.0f) {
                        Rect r = TouchInterceptor.this.mTempRect;
                        TouchInterceptor.this.mDragView.getDrawingRect(r);
                        if (e2.getX() > ((float) ((r.right * 2) / 3))) {
                            TouchInterceptor.this.removeDragImage();
                            TouchInterceptor.this.mRemoveListener.remove(TouchInterceptor.this.mFirstDragPos);
                            TouchInterceptor.this.settleItems(true);
                        }
                    }
                    return true;
                }
            });
        }
        if ((this.mDragListener != null || this.mDropListener != null) && ev.getAction() == 0) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int itemnum = pointToPosition(x, y);
            if (itemnum != -1) {
                View item = getChildAt(itemnum - getFirstVisiblePosition());
                if (item != null) {
                    this.mDragPointOffsetX = x - item.getLeft();
                    this.mDragPointOffsetY = y - item.getTop();
                    this.mDragPointRawOffsetX = ((int) ev.getRawX()) - x;
                    this.mDragPointRawOffsetY = ((int) ev.getRawY()) - y;
                    this.mDownX = x;
                    this.mDownY = y;
                    this.mPastThreshold = false;
                    this.mHorizontalSwipe = false;
                    this.mDragPositionChanged = false;
                    this.mStartPos = getFirstVisiblePosition();
                    this.mStartTop = item.getTop();
                    this.autoScrolling = false;
                    this.mLastItemEnlarged = false;
                    // Only a press inside the grip strip starts a drag. Returning true claims the
                    // gesture for onTouchEvent; any other press removes a leftover image and falls
                    // through to the list.
                    boolean dragHit = this.mRemoveSide == 0 && x < this.mGripWidth;
                    if (this.mRemoveSide == 1 && x > getWidth() - this.mGripWidth) {
                        dragHit = true;
                    }
                    if (dragHit) {
                        // The drawing cache is enabled just for the snapshot and then restored to
                        // its previous setting. createBitmap copies the cache before
                        // destroyDrawingCache releases it.
                        boolean cached = item.isDrawingCacheEnabled();
                        item.setDrawingCacheEnabled(true);
                        createDragImage(Bitmap.createBitmap(item.getDrawingCache()), x, y);
                        this.mDragPos = itemnum;
                        this.mFirstDragPos = itemnum;
                        this.mHeight = getHeight();
                        // The initial bounds sit a touch slop beyond the press, but never inside
                        // the middle third of the list.
                        this.mUpperBound = Math.min(y - this.mTouchSlop, this.mHeight / 3);
                        this.mLowerBound = Math.max(y + this.mTouchSlop, (this.mHeight * 2) / 3);
                        item.destroyDrawingCache();
                        item.setDrawingCacheEnabled(cached);
                        return true;
                    }
                    removeDragImage();
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector sees every event so it can spot flings even while a drag is active.
        if (this.mGestureDetector != null) {
            this.mGestureDetector.onTouchEvent(ev);
        }
        if ((this.mDragListener == null && this.mDropListener == null) || this.mDragView == null) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getAction();
        // Action 0 (down) and 2 (move) fall through to tracking below; 1 (up) and 3 (cancel) end
        // the drag; every other action is consumed.
        switch (action) {
            case 0:
            case 2:
                break;
            case 1:
            case 3: {
                // Clearing the offset makes any pending handler step return 0 and stop the scroll
                // loop.
                this.autoScrollOffset = 0;
                this.autoScrollDuration = 0;
                Rect r = this.mTempRect;
                // The image bounds are read before removeDragImage clears mDragView.
                this.mDragView.getDrawingRect(r);
                removeDragImage();
                // Swipe removal applies only in mode 1, for a full-width image during a horizontal
                // swipe. The finger must end past 40% of the width for a left grip, or before 60%
                // for a right grip; with width 1000, a left grip needs x over 400. Either way,
                // rows are rebuilt and no drop is reported.
                if (this.mRemoveMode == 1 && r.width() == getWidth() && this.mHorizontalSwipe) {
                    if ((this.mRemoveSide == 0 && ev.getX() > (r.right * 4) / 10)
                            || (this.mRemoveSide == 1 && ev.getX() < (r.right * 6) / 10)) {
                        if (this.mRemoveListener != null) {
                            this.mRemoveListener.remove(this.mFirstDragPos);
                        }
                    }
                    settleItems(true);
                    return true;
                }
                settleItems(false);
                if (this.mDropListener != null && this.mDragPos >= 0 && this.mDragPos < getCount()) {
                    if (this.mFirstDragPos != this.mDragPos) {
                        this.mDropListener.onDrop(this.mFirstDragPos, this.mDragPos);
                    }
                }
                return true;
            }
            default:
                return true;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // The vertical threshold is a quarter row, for example 25 pixels for 100-pixel rows.
        if (action == 2) {
            if (Math.abs(y - this.mDownY) > this.mItemHeight / 4) {
                this.mPastThreshold = true;
            }
            if (this.mPastThreshold && this.mDragPos != this.mFirstDragPos) {
                this.mDragPositionChanged = true;
            }
            // A sideways swipe is recognised only while the target still equals the start. Once
            // the target has changed, mDragPositionChanged stays true and cancels swiping for the
            // rest of the drag; an active swipe in turn resets the vertical threshold.
            if (this.mDragPos == this.mFirstDragPos) {
                int cutPos = getWidth() / 4;
                if (this.mRemoveSide == 0 && x > cutPos) {
                    this.mHorizontalSwipe = true;
                }
                if (this.mRemoveSide == 1 && x < getWidth() - cutPos) {
                    this.mHorizontalSwipe = true;
                }
            }
            if (this.mDragPositionChanged) {
                this.mHorizontalSwipe = false;
            }
            if (this.mHorizontalSwipe) {
                this.mPastThreshold = false;
            }
            // keep the item on its row until it has moved far enough vertically
            if (!this.mPastThreshold) {
                y = this.mDownY;
            }
        }
        updateDragPosition(x, y);
        int dropPos = getDropPositionAt(y);
        // On down the drag listener is always told, even though the target equals the start; on
        // later events only when the target changes.
        if (dropPos >= 0 && (action == 0 || dropPos != this.mDragPos)) {
            if (this.mDragListener != null) {
                this.mDragListener.onDrag(this.mDragPos, dropPos);
            }
            this.mDragPos = dropPos;
            resizeItems();
        }
        updateScrollBounds(y);
        int count = getCount();
        // Auto-scroll runs only for vertical drags. Upward scrolling needs rows above or a partly
        // hidden first row; downward scrolling needs rows below or a last row that extends past
        // mHeight.
        if (!this.mHorizontalSwipe) {
            boolean canScrollUp = getFirstVisiblePosition() > 0 || getChildAt(0).getTop() < 0;
            boolean canScrollDown = getLastVisiblePosition() < count - 1;
            View lastItem = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
            if (lastItem != null && lastItem.getBottom() > this.mHeight) {
                canScrollDown = true;
            }
            int itemHeight = this.mItemHeight;
            // the closer the finger is to the edge, the shorter the scroll step duration
            if (y < itemHeight && canScrollUp) {
                // Entering an edge zone sets a one-row offset and waits 500 ms for the first step.
                // Later moves only adjust the duration, which the handler reads at its next step.
                if (this.autoScrollOffset == 0) {
                    this.autoScrollOffset = -itemHeight;
                    this.autoScrollDuration = INITIAL_SCROLL_DELAY;
                    scheduleAutoScroll(INITIAL_SCROLL_DELAY);
                } else {
                    // Duration falls linearly from 300 ms at the zone's inner edge to 30 ms at the
                    // list edge. For example, with rows of 100 and y=50, it is -2.7 × 50 + 300 =
                    // 165 ms.
                    this.autoScrollDuration = (int) Math.max(Math.min(-270.0f / (itemHeight * 1.0f) * (itemHeight - y) + 300.0f, 300.0f), 30.0f);
                }
            } else if (y > this.mHeight - itemHeight && canScrollDown) {
                if (this.autoScrollOffset == 0) {
                    this.autoScrollOffset = itemHeight;
                    this.autoScrollDuration = INITIAL_SCROLL_DELAY;
                    scheduleAutoScroll(INITIAL_SCROLL_DELAY);
                } else {
                    this.autoScrollDuration = (int) Math.max(Math.min(-270.0f / (itemHeight * 1.0f) * (y - (this.mHeight - itemHeight)) + 300.0f, 300.0f), 30.0f);
                }
            } else {
                // Outside both zones, the offset is cleared and pending scroll steps are
                // cancelled.
                this.autoScrollOffset = 0;
                this.autoScrollDuration = 0;
                scheduleAutoScroll(-1);
            }
        }
        return true;
    }

    /**
     * Hides the image, detaches it from the window, drops its bitmap, and resets the trashcan
     * level. When mDragView is null, only the trashcan reset runs.
     */
    public final void removeDragImage() {
        if (this.mDragView != null) {
            this.mDragView.setVisibility(8);
            ((WindowManager) getContext().getSystemService("window")).removeView(this.mDragView);
            this.mDragView.setImageBitmap(null);
            this.mDragView = null;
        }
        if (this.mTrashcan != null) {
            this.mTrashcan.setLevel(0);
        }
    }

    /**
     * A positive delay posts a scroll step; 0 or less removes pending steps, which is how the loop
     * is stopped.
     */
    public final void scheduleAutoScroll(long delay) {
        if (delay > 0) {
            Message message = this.scrollHandler.obtainMessage(MSG_START_SCROLL);
            this.scrollHandler.sendMessageDelayed(message, delay);
        } else {
            this.scrollHandler.removeMessages(MSG_START_SCROLL);
        }
    }

    /**
     * Performs one scroll step and returns its duration as the next delay, or 0 when the offset is
     * cleared. Scrolling upward clears mLastItemEnlarged.
     */
    public final long autoScroll() {
        if (this.autoScrollOffset == 0) {
            return 0;
        }
        smoothScrollBy(this.autoScrollOffset, this.autoScrollDuration);
        this.autoScrolling = true;
        if (this.autoScrollOffset < 0) {
            this.mLastItemEnlarged = false;
        }
        return (long) this.autoScrollDuration;
    }

    /**
     * Restores every row to base height and makes it visible. If an auto-scroll moved the list
     * past both the start view and the dragged row, and the enlarged last row is not on screen,
     * the list first scrolls back by one row.
     */
    public final void settleItems(boolean clear) {
        if (this.autoScrolling && this.mStartPos < getFirstVisiblePosition() && this.mFirstDragPos < getFirstVisiblePosition() && (getLastVisiblePosition() < getCount() - 1 || !this.mLastItemEnlarged)) {
            smoothScrollBy(-this.mItemHeight, 0);
        }
        this.mLastItemEnlarged = false;
        int i = 0;
        while (true) {
            View child = getChildAt(i);
            if (child == null) {
                // With clear set, the adapter is reattached and the previous first position and
                // offset restored, so the rows rebuild after a removal.
                if (clear) {
                    int firstPos = getFirstVisiblePosition();
                    int startOffset = getChildAt(0).getTop();
                    setAdapter(getAdapter());
                    setSelectionFromTop(firstPos, startOffset);
                }
                // Layout may create more children, and the loop continues with them. An
                // IllegalStateException here is treated as having no more children, which ends the
                // loop.
                try {
                    layoutChildren();
                    child = getChildAt(i);
                } catch (IllegalStateException e) {
                    child = null;
                }
                if (child == null) {
                    this.autoScrolling = false;
                    return;
                }
            }
            ViewGroup.LayoutParams params = child.getLayoutParams();
            params.height = this.mItemHeight;
            child.setLayoutParams(params);
            child.setVisibility(0);
            i++;
        }
    }

    public void setDragListener(DragListener l) {
        this.mDragListener = l;
    }

    public void setDropListener(DropListener l) {
        this.mDropListener = l;
    }

    public void setRemoveListener(RemoveListener l) {
        this.mRemoveListener = l;
    }

    /**
     * setTrashcan forces mode 2 afterwards, so the later of the two calls wins.
     */
    public void setRemoveMode(int mode) {
        this.mRemoveMode = mode;
    }

    /**
     * Keeps the half and double heights consistent with the new base height.
     */
    public void setItemHeight(int height) {
        this.mItemHeight = height;
        this.mItemHalfHeight = this.mItemHeight / 2;
        this.mItemHeightExpanded = this.mItemHeight * 2;
    }

    public void setOffsetForLandscapeMode(int offset) {
        this.mOffsetX = offset;
    }

    /**
     * Also switches to mode 2, so the image follows the finger sideways and the trashcan level
     * tracks it.
     */
    public void setTrashcan(Drawable trash) {
        this.mTrashcan = trash;
        this.mRemoveMode = 2;
    }
}
