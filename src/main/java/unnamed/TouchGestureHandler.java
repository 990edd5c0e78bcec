package unnamed;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Finds double taps made with two or with three fingers. A tap is a touch whose fingers all come
 * down and go up again within the tap timeout; two taps with the same number of fingers within
 * the double-tap timeout make a double tap. The subclass gets the event that ends the second tap
 * and the number of fingers. Other touches are left to the caller.
 */
public class TouchGestureHandler {
    public int maxPointers = 0;
    public long downTime = 0;
    public int lastTapPointers = 0;
    public long lastTapTime = 0;

    /**
     * Returns true only for the event that completes a two- or three-finger double tap.
     */
    public boolean onTouch(MotionEvent event, int viewId) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                maxPointers = 1;
                downTime = event.getEventTime();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                maxPointers = Math.max(maxPointers, event.getPointerCount());
                break;
            case MotionEvent.ACTION_CANCEL:
                maxPointers = 0;
                lastTapPointers = 0;
                break;
            case MotionEvent.ACTION_UP: {
                int pointers = maxPointers;
                maxPointers = 0;
                long now = event.getEventTime();
                if (pointers < 2 || now - downTime > ViewConfiguration.getTapTimeout() * 2L) {
                    lastTapPointers = 0;
                    break;
                }
                if (pointers == lastTapPointers && now - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
                    lastTapPointers = 0;
                    if (pointers == 2) {
                        onTwoFingerDoubleTap(event, pointers);
                    } else {
                        onThreeFingerDoubleTap(event, pointers);
                    }
                    return true;
                }
                lastTapPointers = pointers;
                lastTapTime = now;
                break;
            }
        }
        return false;
    }

    public void onTwoFingerDoubleTap(MotionEvent event, int pointerCount) {
    }

    public void onThreeFingerDoubleTap(MotionEvent event, int pointerCount) {
    }
}
