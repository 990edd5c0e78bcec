/*
 * Forwards the base seek bar's progress and touch-tracking callbacks to one listener whose methods
 * receive this VerticalSeekBar.
 */
package com.selneria.jetaudio.ui_component;

import android.content.Context;
import android.util.AttributeSet;

public class VerticalSeekBar extends AbsVerticalSeekBar {
  public interface OnSeekBarChangeListener {
    void onStartTrackingTouch(final VerticalSeekBar v);

    void onStopTrackingTouch(final VerticalSeekBar v);

    void onProgressChanged(final VerticalSeekBar v, final int progress, final boolean fromUser);
  }

  /**
   * Only one listener is held; while it is null, the callbacks go nowhere.
   */
  public OnSeekBarChangeListener listener;

  public VerticalSeekBar(final Context context, final AttributeSet attrs) {
    this(context, attrs, android.R.attr.seekBarStyle);
  }

  public VerticalSeekBar(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void onProgressRefresh(final float scale, final boolean fromUser) {
    super.onProgressRefresh(scale, fromUser);
    if (listener != null) {
      listener.onProgressChanged(this, getProgress(), fromUser);
    }
  }

  @Override
  public void onStopTrackingTouch() {
    if (listener != null) {
      listener.onStopTrackingTouch(this);
    }
  }

  @Override
  public void onStartTrackingTouch() {
    if (listener != null) {
      listener.onStartTrackingTouch(this);
    }
  }

  public void setOnSeekBarChangeListener(final OnSeekBarChangeListener listener) {
    this.listener = listener;
  }
}
