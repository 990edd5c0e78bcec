package com.selneria.jetaudio;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/** A button that will repeatedly call a 'listener' method
     *  as long as the button is pressed.
     *
     */
    public class RepeatingImageButton extends ImageButton {
        /**
         * Default interval in ms until setRepeatListener replaces it.
         */
        public long repeatInterval = 500;
        /**
         * 0 means no long press is active; release events notify the listener only when this is
         * nonzero.
         */
        public long pressStartTime;
        public RepeatListener repeatListener;
        public int repeatCount;

        public RepeatingImageButton(Context context, AttributeSet attrs) {
            this(context, attrs, android.R.attr.imageButtonStyle);
        }
        public RepeatingImageButton(Context context, AttributeSet attrs,
                int defStyle) {
            super(context, attrs, defStyle);
            setFocusable(true);
            // Long-clickable is required because repeating starts from performLongClick.
            setLongClickable(true);
        }

        /**
         * Sets the listener to be called while the button is pressed and
         * the interval in ms with which the listener will be called.
         */
        public void setRepeatListener(RepeatListener listener, long interval) {
            repeatListener = listener;
            repeatInterval = interval;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                super.onKeyDown(keyCode, event);
                // Centre and Enter are always reported as handled, after super has updated the
                // pressed state.
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Pending repeats are stopped before the final release call.
                removeCallbacks(repeatRunnable);
                if (pressStartTime != 0) {
                    // The release call carries -1 as its count, and the reset prevents a second
                    // one.
                    fireRepeatEvent(true);
                    pressStartTime = 0;
                }
                break;
            }
            return super.onKeyUp(keyCode, event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(repeatRunnable);
                if (pressStartTime != 0) {
                    fireRepeatEvent(true);
                    pressStartTime = 0;
                }
            }
            return super.onTouchEvent(event);
        }

        @Override
        public boolean performLongClick() {
            // super is not called, so no ordinary long-click listener runs; returning true marks
            // the press as handled.
            pressStartTime = SystemClock.elapsedRealtime();
            repeatCount = 0;
            // The first repeat runs on the next message-loop pass, not after repeatInterval.
            post(repeatRunnable);
            return true;
        }

        // internal runnable used to repeat the listener call
        public Runnable repeatRunnable = new Runnable() {
            @Override
            public void run() {
                fireRepeatEvent(false);
                // Repeats stop once the view is no longer pressed; the release call comes from the
                // up handlers.
                if (isPressed())
                    postDelayed(this, repeatInterval);
            }
        };

        public final void fireRepeatEvent(boolean up) {
            long now = SystemClock.elapsedRealtime();
            if (repeatListener != null) {
                // Duration counts from the long press, not from touch-down. Counts run 0, 1, 2,
                // and so on, and the release call passes -1.
                repeatListener.onRepeat(this, now - pressStartTime,
                        up ? -1 : repeatCount++);
            }
        }

        /**
         * Classes that want to be notified when the button is pressed should
         * implement this interface and call setRepeatListener() with an
         * instance.
         */
        public interface RepeatListener {
            /**
             * @param view the view to which the listener is attached
             * @param duration number of ms since the long press started
             * @param repeatcount the number of previous calls to this method
             * during the current 'long click', or -1 if the button is being released
             */
            void onRepeat(View view, long duration, int repeatcount);
        }
    }
