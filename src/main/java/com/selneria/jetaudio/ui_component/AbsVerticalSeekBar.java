package com.selneria.jetaudio.ui_component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ProgressBar;

/**
 * A seek bar standing upright, with its maximum at the top. The track is the progress bar's own
 * drawing turned by 90 degrees, and the thumb is drawn over it. A drag sets the progress from the
 * touch height. Subclasses hear of progress changes and of the start and end of a drag through the
 * three hooks. The thumb and its offset come from android:thumb and android:thumbOffset, or from
 * setThumb and setThumbOffset.
 */
public abstract class AbsVerticalSeekBar extends ProgressBar {
  private Drawable thumb;
  private int thumbOffset;
  // True while a touch sets the progress, so the hook can tell user changes apart.
  private boolean fromUser;

  public AbsVerticalSeekBar(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    // The attribute ids must stay in ascending order for obtainStyledAttributes.
    final TypedArray a = context.obtainStyledAttributes(attrs,
        new int[] {android.R.attr.thumb, android.R.attr.thumbOffset}, defStyle, 0);
    setThumb(a.getDrawable(0));
    setThumbOffset(a.getDimensionPixelOffset(1, thumbOffset));
    a.recycle();
  }

  /**
   * The thumb may be any drawable, also an animated one; it is drawn at its intrinsic size.
   */
  public void setThumb(final Drawable thumb) {
    if (this.thumb != null) {
      this.thumb.setCallback(null);
    }
    this.thumb = thumb;
    if (thumb != null) {
      thumb.setCallback(this);
      if (thumb.isStateful()) {
        thumb.setState(getDrawableState());
      }
    }
    invalidate();
  }

  /**
   * How far the thumb may reach past the ends of the track, in pixels.
   */
  public void setThumbOffset(final int thumbOffset) {
    this.thumbOffset = thumbOffset;
    invalidate();
  }

  /**
   * Called after the progress changed; scale is the new progress as a part of the maximum.
   */
  public void onProgressRefresh(final float scale, final boolean fromUser) {
    invalidate();
  }

  /**
   * Called when a drag starts.
   */
  public void onStartTrackingTouch() {
  }

  /**
   * Called when a drag ends or is cancelled.
   */
  public void onStopTrackingTouch() {
  }

  @Override
  public synchronized void setProgress(final int progress) {
    final int old = getProgress();
    super.setProgress(progress);
    if (getProgress() != old) {
      onProgressRefresh(getScale(), fromUser);
    }
  }

  private float getScale() {
    return getMax() > 0 ? (float) getProgress() / getMax() : 0;
  }

  @Override
  protected synchronized void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    // Measured as a lying bar, then turned.
    super.onMeasure(heightMeasureSpec, widthMeasureSpec);
    setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
  }

  @Override
  protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
    super.onSizeChanged(h, w, oldh, oldw);
  }

  @Override
  protected synchronized void onDraw(final Canvas canvas) {
    canvas.save();
    canvas.rotate(-90);
    canvas.translate(-getHeight(), 0);
    super.onDraw(canvas);
    canvas.restore();

    if (thumb != null) {
      final int thumbWidth = thumb.getIntrinsicWidth();
      final int thumbHeight = thumb.getIntrinsicHeight();
      final int available = getHeight() - getPaddingTop() - getPaddingBottom() - thumbHeight + 2 * thumbOffset;
      final int top = getPaddingTop() - thumbOffset + (int) ((1 - getScale()) * available + 0.5f);
      final int left = (getWidth() - thumbWidth) / 2;
      thumb.setBounds(left, top, left + thumbWidth, top + thumbHeight);
      thumb.draw(canvas);
    }
  }

  @Override
  protected boolean verifyDrawable(final Drawable who) {
    return who == thumb || super.verifyDrawable(who);
  }

  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();
    if (thumb != null && thumb.isStateful()) {
      thumb.setState(getDrawableState());
    }
  }

  @Override
  public boolean onTouchEvent(final MotionEvent event) {
    if (!isEnabled()) {
      return false;
    }
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        setPressed(true);
        onStartTrackingTouch();
        trackTouchEvent(event);
        // Keeps a scrolling parent from taking over the drag.
        final ViewParent parent = getParent();
        if (parent != null) {
          parent.requestDisallowInterceptTouchEvent(true);
        }
        break;
      case MotionEvent.ACTION_MOVE:
        trackTouchEvent(event);
        break;
      case MotionEvent.ACTION_UP:
        trackTouchEvent(event);
        onStopTrackingTouch();
        setPressed(false);
        break;
      case MotionEvent.ACTION_CANCEL:
        onStopTrackingTouch();
        setPressed(false);
        break;
      default:
        break;
    }
    return true;
  }

  // The top of the track is the maximum and the bottom 0; touches beyond the ends are clamped.
  private void trackTouchEvent(final MotionEvent event) {
    final int available = getHeight() - getPaddingTop() - getPaddingBottom();
    float scale = available > 0 ? 1 - (event.getY() - getPaddingTop()) / available : 0;
    scale = Math.max(0, Math.min(1, scale));
    fromUser = true;
    setProgress(Math.round(scale * getMax()));
    fromUser = false;
  }
}
