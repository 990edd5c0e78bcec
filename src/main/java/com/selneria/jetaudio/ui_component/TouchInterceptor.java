/*
 * Extends ListView so rows can be reordered by dragging a grip strip at one edge of the list. A
 * touch-down on the grip puts a bitmap of the row in a floating window. Moves make that image
 * follow the finger. Lifting calls the drop listener with adapter positions minus headers.
 * onInterceptTouchEvent starts the drag and records the touch offsets. onTouchEvent then moves the
 * image, picks the target row from the finger's y, resizes rows to open a gap, and starts or stops
 * auto-scroll near the edges. Auto-scroll runs through a Handler that calls smoothScrollStep and
 * reschedules itself by the returned delay, and resetItemLayout restores row heights when the
 * gesture ends.
 */
package com.selneria.jetaudio.ui_component;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selneria.jetaudio.R;

import unnamed.ThemeUtils;
import android.view.ContextThemeWrapper;

public class TouchInterceptor extends ListView {
  public DropListener dropListener;

  /**
   * Kept at itemHeight / 2 by init and setItemHeight; getPositionForY shifts its probe point up by
   * this amount.
   */
  public int halfItemHeight;

  /**
   * Twice itemHeight: the height given to the row at the target, so it shows its content plus one
   * empty row of space.
   */
  public int expandedItemHeight;

  public int dragPosition; // position the dragged item is currently over

  /**
   * Adapter position, headers included, where the drag began; fixed for the gesture and passed to
   * onDrop as from after subtracting headers.
   */
  public int sourcePosition;

  /**
   * Finger position inside the touched row at ACTION_DOWN, so the floating image keeps the same
   * point under the finger.
   */
  public int touchOffsetX;

  public int touchOffsetY;

  /**
   * Difference between raw screen coordinates and view coordinates at ACTION_DOWN, added to place
   * the floating window in screen space.
   */
  public int dragOffsetX;

  public int dragOffsetY;

  /**
   * Set at drag start to y minus or plus touchSlop, clamped to the outer thirds of the view;
   * updateScrollBounds moves them to the third lines once the finger reaches them.
   */
  public int scrollUpperBound;
  public int scrollLowerBound;

  /**
   * Floating window showing the row bitmap; non-null only between startDrag and stopDrag, and
   * onTouchEvent handles the gesture only while it is set.
   */
  public ImageView dragView;

  public WindowManager windowManager;

  public WindowManager.LayoutParams  dragLayoutParams;

  /**
   * Width in pixels of the strip that starts a drag, measured from the edge chosen by grabSide; in
   * landscape it also includes the list's right margin.
   */
  public int gripWidth;
  public int grabSide = 0; // 0: grip on the left, 1: grip on the right

  /**
   * View height captured at drag start; the edge auto-scroll zones and updateScrollBounds are
   * measured against it.
   */
  public int viewHeight;
  public int itemHeight;
  /**
   * Its level tracks the finger during a drag, and stopDrag sets it back to 0.
   */
  public Drawable trashcan;

  private static final int REMOVE_MODE_DEFAULT = 0;
  private static final int REMOVE_MODE_ICON = 1;
  private static final int REMOVE_MODE_TRASHCAN = 2;
  /**
   * init replaces -1 with REMOVE_MODE_ICON, and setTrashcan switches to REMOVE_MODE_TRASHCAN; in
   * icon mode the floating image stays fixed horizontally.
   */
  public int removeMode = -1;
  public Rect hitRect = new Rect();
  /**
   * Set when resizeItems expands the last visible row because the target is at or past the end;
   * resetItemLayout reads it to decide whether to scroll back one row.
   */
  public boolean lastItemAdjusted = false;

  /**
   * True once the finger has moved vertically and the target differs from the source; from then on
   * swiping is cleared on every move.
   */
  public boolean isDraggingItem;

  /**
   * Set when the finger leaves downY by more than a quarter row; while false, moves keep y at
   * downY, so the image moves only sideways.
   */
  public boolean isMovingVertically;
  /**
   * Mirrors the list's scroll state; while true, onInterceptTouchEvent leaves touches to ListView,
   * so a scroll or fling never turns into a drag.
   */
  public boolean isScrolling = false;
  /**
   * Set when the finger moves more than a quarter of the width away from the grip side while the
   * target is still the source row.
   */
  public boolean isSwiping;
  /**
   * Set by smoothScrollStep once an auto-scroll step has run; resetItemLayout uses it to correct
   * the final scroll position.
   */
  public boolean isAutoScrolling;
  public int downX;
  public int downY;

  public int startFirstVisible;

  public int startTop;

  public GestureDetector gestureDetector;


  /**
   * Pixels per auto-scroll step: -itemHeight near the top, +itemHeight near the bottom, 0 when
   * idle.
   */
  public int autoScrollOffset = 0;
  /**
   * Duration of each scroll step, also used as the delay before the next; it ranges from
   * maxScrollDuration down to minScrollDuration as the finger goes deeper into an edge zone.
   */
  public int autoScrollDuration = 0;

  public final int scrollStartDelay = 500;

  public final int minScrollDuration = 30;
  public final int maxScrollDuration = 300;
  public final int MSG_AUTO_SCROLL = 1;
  public final int MSG_STOP_SCROLL = 2;

  public final Handler scrollHandler = new MyHandler();

  public int touchSlop;

  /**
   * Drives auto-scroll on the UI thread: each MSG_AUTO_SCROLL runs one step and posts the next
   * after that step's duration; a returned delay of 0 (offset 0) removes queued steps, which ends
   * the loop.
   */
  class MyHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_AUTO_SCROLL: {
          long delay = TouchInterceptor.this.smoothScrollStep();
          TouchInterceptor.this.scheduleScrollMessage(delay);
          break;
        }
        // Removes any queued auto-scroll step.
        case MSG_STOP_SCROLL: {
          TouchInterceptor.this.scheduleScrollMessage(-1);
          break;
        }
      }
    }
  }

  public TouchInterceptor(final Context context, final AttributeSet attrs) {
    // Applies the fastScrollNoTrackDrawableTheme style through a ContextThemeWrapper before
    // ListView reads its attributes; init then reads sizes from the original context's
    // configuration.
    super(new ContextThemeWrapper(context, R.style.fastScrollNoTrackDrawableTheme), attrs);
    init(context);
  }

  public TouchInterceptor(final Context context, final AttributeSet attrs, final int defStyleSet) {
    super(new ContextThemeWrapper(context, R.style.fastScrollNoTrackDrawableTheme), attrs, defStyleSet);
    init(context);
  }

  /**
   * Moves each bound out to its third line once y has reached it: with viewHeight 900 and y 400,
   * scrollUpperBound becomes 300, and since 400 <= 600 scrollLowerBound becomes 600.
   */
  public final void updateScrollBounds(final int y) {
    if (y >= (viewHeight/3)) {
      scrollUpperBound = (viewHeight/3);
    }
    if (y <= (viewHeight * 2 / 3)) {
      scrollLowerBound = (viewHeight * 2 / 3);
    }
  }

  /**
   * Reshapes the visible rows for the current dragPosition: rows default to itemHeight, and the
   * child at the target index gets expandedItemHeight to open a gap. The source row shrinks to 1
   * px when the target has moved away, and is hidden when it is back over its own position.
   */
  public final void resizeItems() {
    try {
      int startPosition = dragPosition - getFirstVisiblePosition();
      if (dragPosition > sourcePosition) {
        // Compensate for the drawing of dragged item at startPosition (compress list)
        startPosition++;
      }
      int headerPadding = getHeaderViewsCount();
      // Child index is the adapter position minus the first visible position; getChildAt returns
      // null when the source row is scrolled off.
      View item = getChildAt(sourcePosition - getFirstVisiblePosition()); // drag view
      // Walks children from the header count until getChildAt returns null, past the last attached
      // child.
      for (int i = getHeaderViewsCount(); ; i++) {
        View listItemView = getChildAt(i);
        if (listItemView == null) {
          break;
        }
        int height = itemHeight;
        int visibility = View.VISIBLE;
        // When the target is in the header area, the first non-header child gets the gap, or is
        // hidden if it is the dragged row itself.
        if ((dragPosition < headerPadding) && (i == headerPadding)) {
          if (listItemView.equals(item)) {
            visibility = View.INVISIBLE;
          } else {
            height = expandedItemHeight;
          }
        } else if (!listItemView.equals(item)) {
          // No gap here when the target is the last position; after the loop, that case expands
          // the last visible row instead.
          if (((i == startPosition) && (dragPosition >= headerPadding)) && (dragPosition < getCount() - 1)) {
            height = expandedItemHeight;
          }
        } else if ((dragPosition != sourcePosition) && (getPositionForView(listItemView) != getCount() - 1)) {
          // collapse the dragged item's own row while it is away
          height = 1;
        } else {
          visibility = View.INVISIBLE;
        }

        ViewGroup.LayoutParams layoutParams = listItemView.getLayoutParams();
        layoutParams.height = height;
        listItemView.setLayoutParams(layoutParams);
        listItemView.setVisibility(visibility);

        // Bottom gravity keeps the row's content at the bottom of an expanded row, so the empty
        // space shows above it.
        LinearLayout holder = listItemView.findViewById(R.id.track_list_item_holder);
        if (holder != null) {
          holder.setGravity(Gravity.BOTTOM);
        }
      }

      // With the target at or past the last position, the last visible row is doubled with its
      // content at the top, so the gap opens below it.
      if (dragPosition >= getCount() - 1) {
        // Compensate if the last item needs to be expanded
        View lastItemView =
                getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
        if (lastItemView != null) {
          ViewGroup.LayoutParams layoutParams = lastItemView.getLayoutParams();
          layoutParams.height = expandedItemHeight;
          lastItemView.setLayoutParams(layoutParams);
          LinearLayout holder = lastItemView
                  .findViewById(R.id.track_list_item_holder);
          if (holder != null) {
            holder.setGravity(Gravity.TOP);
          }
          lastItemAdjusted = true;
        }
      }

    } catch (Exception ex) {
    }
  }

  /* Watch where the user is touching and move the drag image */
  public final void updateDragPosition(final int x, final int y) {
    // Default and trashcan modes let the image follow the finger horizontally; other modes pin it
    // at the list's left screen edge (dragOffsetX).
    if ((removeMode == REMOVE_MODE_DEFAULT) || (removeMode == REMOVE_MODE_TRASHCAN)) {
      dragLayoutParams.x = (x - touchOffsetX + dragOffsetX);
    } else {
      dragLayoutParams.x = dragOffsetX;
    }
    // Screen y is finger y minus the grab offset in the row plus the list's screen offset, so the
    // image top stays where the row was grabbed.
    dragLayoutParams.y = (y - touchOffsetY + dragOffsetY);
    windowManager.updateViewLayout(dragView, dragLayoutParams);
    if (trashcan != null) {
      int width = dragView.getWidth();
      // Level 2 in the bottom quarter of the list; otherwise level 1 once x passes a quarter of
      // the image width; otherwise level 0.
      if (y > (getHeight()*3/4)) {
        trashcan.setLevel(2);
      } else if ((width > 0) && (x > (width / 4))) {
        trashcan.setLevel(1);
      } else {
        trashcan.setLevel(0);
      }
    }
  }

  /**
   * Maps the finger's y to a drop position by probing halfItemHeight above the floating image's
   * top. Positions at or above the source are raised by one because the source row is collapsed.
   * For example, with sourcePosition 3, a probe over position 2 returns 3, so no move is reported.
   * A probe above the list that finds no row gives 0.
   */
  public final int getPositionForY(final int y) {
    int adjustedY = y - touchOffsetY - halfItemHeight;
    int pos = getItemPositionAt(0, adjustedY);
    if (((pos >= 0) && (pos <= sourcePosition)) && ((adjustedY >= 0) || (sourcePosition > 0))) {
      pos++;
    } else if ((pos < 0) && (adjustedY < 0)) {
      pos = 0;
    }
    return pos;
  }

  public boolean hasDropListener() {
    return dropListener != null;
  }

  /**
   * Reads touch slop and row sizes from resources; the three heights follow the same formula as
   * setItemHeight.
   */
  public final void init(Context context) {
    removeMode = REMOVE_MODE_ICON;
    ViewConfiguration vc = ViewConfiguration.get(context);
    touchSlop = vc.getScaledTouchSlop();

    itemHeight = getResources().getDimensionPixelSize(R.dimen.browser_item_list_height_normal);
    halfItemHeight = itemHeight / 2;
    expandedItemHeight = itemHeight * 2;
    gripWidth = getResources().getDimensionPixelSize(R.dimen.track_edit_grip_width);
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      gripWidth += getResources().getDimensionPixelSize(R.dimen.browser_item_list_right_margin);
    }


    // keep track of scrolling
    setOnScrollListener(new AbsListView.OnScrollListener() {
      // Any non-idle state, whether a touch scroll or a fling, marks the list as scrolling.
      public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
          isScrolling = false;
        } else {
          isScrolling = true;
        }
      }

      public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                           final int totalItemCount) {
      }
    });
  }

  /**
   * Starts a drag only on ACTION_DOWN, with a drop listener set, over a non-header row and inside
   * the grip strip. It then floats a bitmap of the row, sets source and target to that row, and
   * returns true so the rest of the gesture goes to onTouchEvent; other touches fall through to
   * ListView.
   */
  @Override
  public boolean onInterceptTouchEvent(final MotionEvent ev) {
    try {

      if (isScrolling) {
        // don't do anything if scrolling
        return super.onInterceptTouchEvent(ev);
      }
      if (dropListener != null) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
          int x = (int)ev.getX();
          int y = (int)ev.getY();
          int itemnum = pointToPosition(x, y);
          // don't drag headers (eg. Playlist header)
          if ((itemnum != AdapterView.INVALID_POSITION) && (itemnum >= getHeaderViewsCount())) {
            View item = getChildAt(itemnum - getFirstVisiblePosition());
            if (item != null) {
              touchOffsetX = x - item.getLeft();
              touchOffsetY = y - item.getTop();
              dragOffsetX = (int)ev.getRawX() - x;
              dragOffsetY = (int)ev.getRawY() - y;
              downX = x;
              downY = y;
              isMovingVertically = false;
              isSwiping = false;
              isDraggingItem = false;
              startFirstVisible = getFirstVisiblePosition();
              startTop = item.getTop();
              isAutoScrolling = false;
              lastItemAdjusted = false;
              boolean grabHandle = (grabSide == 0) && (x < gripWidth); // grip on the left
              grabHandle = grabHandle ||
                      ((grabSide == 1) && (x > (getWidth() - gripWidth))); // grip on the right
              if (grabHandle) {

                // The drawing cache is enabled only to take a bitmap of the row for startDrag;
                // then it is destroyed and the row's earlier cache setting is restored.
                boolean cacheWasEnabled = item.isDrawingCacheEnabled();
                item.setDrawingCacheEnabled(true);
                startDrag(Bitmap.createBitmap(item.getDrawingCache()), x, y);
                dragPosition = itemnum;
                sourcePosition = itemnum;
                viewHeight = getHeight();
                // For example, with viewHeight 900, y 200 and touchSlop 16, the upper bound is
                // min(184, 300) = 184 and the lower bound is max(216, 600) = 600.
                scrollUpperBound = Math.min(y - touchSlop, viewHeight / 3);
                scrollLowerBound = Math.max(y + touchSlop, viewHeight * 2 / 3);
                item.destroyDrawingCache();
                item.setDrawingCacheEnabled(cacheWasEnabled);
                return true;
              }
              // A touch off the grip clears any leftover floating image before ListView handles
              // it.
              stopDrag();
            }
          }
        }
      }
    } catch (Exception ex) {
    }

    return super.onInterceptTouchEvent(ev);

  }

  /** Restores size and visibility of items */
  public final void resetItemLayout(boolean isReset) {
    // Scrolls back one row in some auto-scroll cases, then gives every non-header child itemHeight
    // and VISIBLE. With isReset it re-sets the adapter and restores the first visible row and its
    // top offset, so all rows are rebuilt.
    try {
      // Applies only when auto-scroll moved the list past both its starting row and the source
      // row; it is skipped when the list end is showing and the last row was expanded.
      if (isAutoScrolling && (startFirstVisible < getFirstVisiblePosition())
              && (sourcePosition < getFirstVisiblePosition())
              && ((getLastVisiblePosition() < getCount() - 1) || !lastItemAdjusted)) {
        // Compensate for the rows scrolled away above the list top.
        smoothScrollBy(-itemHeight, 0);
      }
      lastItemAdjusted = false;
      // The loop ends only through the return below, once no child exists at i even after
      // layoutChildren.
      for (int i = getHeaderViewsCount(); ; i++) {
        View listItemView = getChildAt(i);
        if (listItemView == null) {
          if (isReset) {
            int firstVisible = getFirstVisiblePosition();
            View topView = getChildAt(0);
            if (topView != null) {
              int top = topView.getTop();
              setAdapter(getAdapter());
              setSelectionFromTop(firstVisible, top);
            }
          }
          // A missing child may mean the resized rows are not laid out yet, so one layout pass is
          // forced and the same index is tried again; an IllegalStateException from that pass is
          // ignored.
          try {
            layoutChildren();
            listItemView = getChildAt(i);
          } catch (IllegalStateException ex) {
          }
          if (listItemView == null) {
            isAutoScrolling = false;
            return;
          }
        }
        ViewGroup.LayoutParams layoutParams = listItemView.getLayoutParams();
        layoutParams.height = itemHeight;
        listItemView.setLayoutParams(layoutParams);
        listItemView.setVisibility(View.VISIBLE);
      }
    } catch (Exception ex) {
    }
  }

  /** Interrupt normal touch event processing when moving/removing items */
  @Override
  public boolean onTouchEvent(final MotionEvent ev) {
    // Takes over the gesture only while both a drop listener and the floating image exist;
    // otherwise ListView processes it.
    try {
      if (gestureDetector != null) {
        gestureDetector.onTouchEvent(ev);
      }
      if (getChildCount() < getHeaderViewsCount()) {
        // not inited
        return true;
      }
      if ((dropListener != null) && (dragView != null)) {
        int action = ev.getAction();
        switch (action) {
          // CANCEL has no body and falls through, so it ends the drag exactly like UP.
          case MotionEvent.ACTION_CANCEL: {
          }
          case MotionEvent.ACTION_UP: {
            autoScrollOffset = 0;
            autoScrollDuration = 0;
            // The image's drawing rect is read before stopDrag releases the view.
            Rect r = hitRect;
            dragView.getDrawingRect(r);
            stopDrag();
            // A full-width image in icon mode that was swiped ends without a drop: rows are
            // rebuilt and the listener is not called.
            if ((removeMode == REMOVE_MODE_ICON) && (r.width() == getWidth()) && isSwiping) {
              boolean playDel = false;
              if (((grabSide == 0) && (ev.getX() > (r.right * 4 / 10))) ||
                      ((grabSide == 1) && (ev.getX() < (r.right * 6 / 10)))) {
                playDel = true;
              }
              resetItemLayout(true);
              return true;
            }
            resetItemLayout(false);
            // onDrop gets positions without headers, and the target is clamped to 0; with one
            // header, source 3 and target 1 give onDrop(2, 0).
            if ((dropListener != null) && ((dragPosition >= 0) && (dragPosition < getCount()))) {
              if (sourcePosition != dragPosition) {
                dropListener.onDrop((sourcePosition - getHeaderViewsCount()),
                        Math.max(dragPosition - getHeaderViewsCount(), 0));
              }
            }
            return true;
          }
          case MotionEvent.ACTION_DOWN:
          case MotionEvent.ACTION_MOVE: {
            int x = (int)ev.getX();
            int y = (int)ev.getY();
            // Direction lock: vertical travel beyond a quarter row commits to reordering. Sideways
            // travel past a quarter width, while still over the source row, counts as a swipe.
            // Once the item has moved, swiping is cancelled.
            if (action == MotionEvent.ACTION_MOVE) {
              if (Math.abs(y - downY) > (itemHeight/4)) {
                isMovingVertically = true;
              }
              if (isMovingVertically && (dragPosition != sourcePosition)) {
                isDraggingItem = true;
              }
              if (dragPosition == sourcePosition) {
                int minX = getWidth() / 4;
                if (grabSide == 0 && (x > minX)) {
                  isSwiping = true;
                }
                if (grabSide == 1 && (x < (getWidth() - minX))) {
                  isSwiping = true;
                }
              }
              if (isDraggingItem) {
                isSwiping = false;
              }
              if (isSwiping) {
                isMovingVertically = false;
              }
              if (!isMovingVertically) {
                y = downY;
              }
            }
            updateDragPosition(x, y);
            // Rows are resized only on the first event or when the target changes, so moves within
            // one row cause no relayout.
            int position = getPositionForY(y);
            if ((position >= 0) && ((action == MotionEvent.ACTION_DOWN) ||
                    (position != dragPosition))) {
              dragPosition = position;
              resizeItems();
            }
            updateScrollBounds(y);
            // scroll if item dragged above/below top/bottom-most item
            int count = getCount();
            if (!isSwiping) {
              boolean atBottom = false;
              boolean atTop = false;


              // atTop and atBottom mean there is content beyond that edge, either whole rows or a
              // partly clipped row.
              if (getFirstVisiblePosition() > 0) {
                atTop = true;
              }
              if ((getChildAt(0) != null) && (getChildAt(0).getTop() < 0)) {
                atTop = true;
              }

              if (getLastVisiblePosition() < (count - 1)) {
                atBottom = true;
              }
              View itemView = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
              if ((itemView != null) && (itemView.getBottom() > viewHeight)) {
                atBottom = true;
              }
              // Each edge zone is one row high. Entering it starts auto-scroll after
              // scrollStartDelay, and later moves only retune the step duration.
              if ((y < itemHeight) && atTop) {
                if (autoScrollOffset == 0) {
                  autoScrollOffset = -itemHeight;
                  autoScrollDuration = scrollStartDelay;
                  scheduleScrollMessage(scrollStartDelay);
                } else {
                  // Duration falls linearly from 300 ms at the zone's inner edge to 30 ms at y 0;
                  // with itemHeight 100 and y 50 it is -2.7 * 50 + 300 = 165 ms.
                  autoScrollDuration = (int) Math.max(Math
                          .min((-(maxScrollDuration - minScrollDuration) /
                                  ((float)itemHeight)) * (itemHeight - y) + maxScrollDuration,
                                  maxScrollDuration), minScrollDuration);

                }
              } else if ((y > (viewHeight - itemHeight)) && atBottom) {
                if (autoScrollOffset == 0) {
                  autoScrollOffset = itemHeight;
                  autoScrollDuration = scrollStartDelay;
                  scheduleScrollMessage(scrollStartDelay);
                } else {
                  // Same ramp mirrored: 300 ms at viewHeight - itemHeight, falling to 30 ms at
                  // viewHeight.
                  autoScrollDuration = (int)Math.max(Math.min((-(maxScrollDuration - minScrollDuration)
                          / ((float)itemHeight)) * (y - (viewHeight - itemHeight)) +
                          maxScrollDuration, maxScrollDuration), minScrollDuration);
                }
              } else {
                // cancel autoscroll message, etc.
                autoScrollOffset = 0;
                autoScrollDuration = 0;
                // Outside both zones the offset goes to 0 and queued steps are removed.
                scheduleScrollMessage(-1);
              }
            }
            return true;
          }
          default:
            // Other actions are consumed, so ListView never sees part of a drag.
            return true;
        }
      }
    } catch (Exception ex) {
    }
    return super.onTouchEvent(ev);
  }

  public interface DragListener {
  }

  public interface DropListener {
    void onDrop(int from, int to);
  }

  public interface RemoveListener {
  }

  public void setDragListener(final DragListener l) {
  }

  public void setDropListener(final DropListener l) {
    dropListener = l;
  }

  /**
   * The half and double heights must stay in step with this value, because getPositionForY and
   * resizeItems use them.
   */
  public void setItemHeight(final int height) {
    itemHeight = height;
    halfItemHeight = height / 2;
    expandedItemHeight = height * 2;
  }

  public void setRemoveListener(final RemoveListener l) {
  }

  public void setRemoveMode(final int mode) {
    removeMode = mode;
  }

  /**
   * Also switches to trashcan mode, so the image follows the finger horizontally; a later
   * setRemoveMode call overrides that.
   */
  public void setTrashcan(final Drawable trash) {
    trashcan = trash;
    removeMode = REMOVE_MODE_TRASHCAN;
  }

  /**
   * Returns the adapter position of the child whose hit rect contains (x, y), searching from the
   * last child. A negative y is shifted down one row and the result reduced by one: with first
   * visible 5 and y -20, the probe at itemHeight - 20 finds 5 and returns 4.
   */
  public final int getItemPositionAt(final int x, final int y) {
    try {
      if (y < 0) {
        int position = getItemPositionAt(x, y + itemHeight);
        if (position > 0) {
          return position - 1;
        }
        return AdapterView.INVALID_POSITION;
      }
      Rect frame = hitRect;
      for (int i = getChildCount() - 1; i >= 0; i--) {
        View child = getChildAt(i);
        if (child != null) {
          child.getHitRect(frame);
          if (frame.contains(x, y)) {
            return getFirstVisiblePosition() + i;
          }
        }
      }
    } catch (Exception ex) {
    }
    return AdapterView.INVALID_POSITION;
  }

  /**
   * Removes any earlier floating image, then adds an ImageView with the bitmap as a separate
   * window placed in screen coordinates. FLAG_NOT_TOUCHABLE and FLAG_NOT_FOCUSABLE keep the window
   * from taking input, so events still reach the list.
   */
  public final void startDrag(final Bitmap bm, final int x, final int y) {
    try {
      stopDrag();


      dragLayoutParams = new WindowManager.LayoutParams();

      // Top-left gravity makes x and y offsets from the screen's top-left corner.
      dragLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;

      if ((removeMode == REMOVE_MODE_DEFAULT) || (removeMode == REMOVE_MODE_TRASHCAN)) {
        dragLayoutParams.x = (x - touchOffsetX + dragOffsetX);
      } else {
        dragLayoutParams.x = (dragOffsetX);
      }

      dragLayoutParams.y = (y - touchOffsetY + dragOffsetY);


      dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
      dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
      dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
              | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
              | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
              | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
              | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
      // This enables screen transparency/alpha
      dragLayoutParams.format = PixelFormat.TRANSLUCENT;
      dragLayoutParams.windowAnimations = 0;



      Context context = getContext();
      ImageView v = new ImageView(context);
      v.setBackgroundResource(ThemeUtils.getDragViewBackground());
      v.setPadding(0, 0, 0, 0);
      v.setImageBitmap(bm);

      windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      windowManager.addView(v, dragLayoutParams);
      dragView = v;
    } catch (Exception ex) {
    }

  }

  /**
   * Hides and removes the floating window and drops its bitmap when a drag is active; the trashcan
   * level is reset to 0 in either case.
   */
  public final void stopDrag() {
    if (dragView != null) {
      dragView.setVisibility(View.GONE);
      WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
      wm.removeView(dragView);
      dragView.setImageBitmap(null);
      dragView = null;
    }
    if (trashcan != null) {
      trashcan.setLevel(0);
    }
  }

  /**
   * A positive delay posts the next step; zero or negative removes queued steps instead of running
   * one at once.
   */
  public final void scheduleScrollMessage(final long delay) {
    if (delay > 0) {
      Message msg = scrollHandler.obtainMessage(MSG_AUTO_SCROLL);
      scrollHandler.sendMessageDelayed(msg, delay);
    } else {
      scrollHandler.removeMessages(MSG_AUTO_SCROLL);
    }
  }

  /**
   * Scrolls autoScrollOffset pixels over autoScrollDuration ms and returns that duration as the
   * next delay; it returns 0 when idle, which stops the handler loop.
   */
  public final long smoothScrollStep() {
    long currentDelay = 0;
    if (autoScrollOffset != 0) {
      currentDelay = autoScrollDuration;
      smoothScrollBy(autoScrollOffset, autoScrollDuration);
      isAutoScrolling = true;
      if (autoScrollOffset < 0) {
        lastItemAdjusted = false;
        // dont bother with adjusting last item
      }
    }
    return currentDelay;
  }
}
