/*
 * Forwards each touch event to the handler, then returns false so the event is not consumed and
 * the view's normal touch handling still runs.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

public final class TouchListenerAdapter implements View.OnTouchListener {
    public final StorageService touchHandler;

    public TouchListenerAdapter(StorageService touchHandler) {
        this.touchHandler = touchHandler;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        touchHandler.handleTouch(view, motionEvent);
        return false;
    }
}
