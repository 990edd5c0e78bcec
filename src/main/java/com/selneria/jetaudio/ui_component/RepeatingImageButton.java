package com.selneria.jetaudio.ui_component;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * After a long press, reports to the listener every repeatInterval ms while the button stays
 * pressed, then once more with pressCount -1 on release.
 */
public class RepeatingImageButton extends ImageButton {


    public long repeatInterval = 500;

    /**
     * Non-zero only from performLongClick until the key or finger is released. Zero means no long
     * press is in progress, so release sends no end event.
     */
    public long pressStartTime;

    public int repeatCount;

    public RepeatListener listener;
    public RepeatingImageButton(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, android.R.attr.imageButtonStyle);
    }

    public RepeatingImageButton(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        setFocusable(true);
        setLongClickable(true);
    }

    public void setRepeatListener(RepeatListener listener, long intervalMs) {
        this.listener = listener;
        repeatInterval = intervalMs;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                super.onKeyDown(keyCode, event);
                // need to return true so we get the key up and can handle the press
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Stop pending repeats before sending the end event, so no repeat with a count
                // arrives after the -1.
                removeCallbacks(repeatRunnable);
                if (pressStartTime!= 0) {
                    // then the button was long pressed - and we already delivered a notification
                    // of that press. This is the finger-up for that press.
                    notifyListener(true /* event complete */);
                    pressStartTime=0;
                }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(repeatRunnable);
            if (pressStartTime != 0) {
                // the button was long-hold pressed, and we've already delivered a notification
                //  so finish off the current event now.
                notifyListener(true /* event complete */);
                pressStartTime=0;
            }
        }
        return super.onTouchEvent(event);
    }

    public final void notifyListener(boolean eventComplete) {
        final long now = SystemClock.elapsedRealtime();
        if (listener != null) {
            if (eventComplete) {
                // use pressCount = -1 to indicate the end of a press
                listener.onRepeat(this, now - pressStartTime, -1 );
            } else {
                // Post-increment means the first repeat reports pressCount 0, then 1, 2 and so on.
                listener.onRepeat(this, now - pressStartTime, repeatCount++);
            }
        }
    }

    public Runnable repeatRunnable = new Runnable() {
        public void run() {
            notifyListener(false /*event incomplete*/);
            // keep this loop alive as long as the button is pressed
            if (isPressed()) {
                // Reposts only while still pressed, so the loop ends on release even if a run was
                // already queued.
                postDelayed(this, repeatInterval);
            }
        }
    };

    @Override
    public boolean performLongClick() {
        // Marks the start of the press. The ms passed to the listener is the time elapsed since
        // this point.
        pressStartTime = SystemClock.elapsedRealtime();
        repeatCount = 0;
        post(repeatRunnable);
        return true;
    }

    public interface RepeatListener {

        void onRepeat(View view, long ms, int pressCount);
    }
}
