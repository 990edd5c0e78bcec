/*
 * A rotary knob image that turns with touch drags and reports to a KnobEventListener. onTouchEvent
 * turns each touch point into an angle around the image center (radius, radius). By movingMode it
 * then passes the angle to handleAbsoluteMove (jump to the touched angle), handleClickMove (count
 * detents) or handleRangeMove (relative drag from where the finger went down). Each path keeps pos
 * in step with the image rotation through rotateImage and notifies the listener. Absolute jumps
 * larger than halfRange are animated by AnimationRunnable, which re-posts itself on the shared
 * Handler until lastPos reaches target.
 */
package com.selneria.jetaudio.ui_component;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.selneria.jetaudio.R;

import unnamed.KnobEventListener;

public class JRotateImageButton
        extends ImageView
{

    /**
     * Half the intrinsic width of the normal image, set only in initAttributes; it is both the
     * rotation pivot and the touch center.
     */
    public int radius = 0;
    
    public KnobEventListener eventNotifier;
    public Matrix matrix = new Matrix();
    /**
     * Current position, kept within 0..maxPos, except in click mode when maxPos is not positive.
     */
    public int pos = 0;
    
    /**
     * Together with downAngle this is the drag anchor, advanced as whole steps are used up so that
     * rounding leftovers carry over.
     */
    public int downPos = -1;
    
    public int maxPos = 100;
    
    /**
     * Largest position jump that absolute mode applies at once; bigger jumps are animated on
     * touch-down and ignored during moves.
     */
    public int halfRange = 50;
    public int click = 0;
    public int lastClick = -1;
    /**
     * Detents per full turn; with 12, each click is 30 degrees. It must be nonzero, since
     * clicksToAngle and angleFromClicks divide by it.
     */
    public int numClicks = 12;
    /**
     * Holds the current rotation in degrees, not a position; AnimationRunnable steps it toward
     * target and setPos stores its angle here.
     */
    public int lastPos = 0;
    public int downAngle = -1;
    public int maxAngle = 270;
    
    public int movingMode = 0;
    
    public int normalImage;
    
    public int pressedImage;
    
    public boolean touchEnabled = true;
    
    /**
     * Added to the raw angle in touchAngle: with 135 and maxAngle 270, lower-left (-135) maps to
     * 0, straight up to 135, lower-right to 270.
     */
    public int zeroAngle = 135;
    
    /**
     * Angle the animation heads for; any value outside 0..maxAngle, such as the initial -1, stops
     * it.
     */
    public int target = -1;
    public Handler handler = new Handler();
    public AnimationRunnable animation;
    
    /**
     * Degrees clockwise from straight up, in -180..180; passing (x, y) to atan2 measures from the
     * up axis. A point right of center gives 90, left gives -90. The result gets 0.5 added and is
     * truncated toward zero by the cast.
     */
    public final int angleBetween(int x, int y, int centerX, int centerY)
    {
        x -= centerX;
        y = centerY - y;// flip y axis
        if (x == 0)
        {
            return y >= 0 ? 0 : -180;
        }
        else
        {
            return (int)(((float)Math.atan2(x, y) * 180F / 3.141592F) + 0.5F);
        }
    }
    
    /**
     * Rotates about (r, r), the image center when the image is drawn from the top-left with matrix
     * scaling.
     */
    public final void rotateMatrix(float r, float degree, Matrix matrix1)
    {
        matrix1.reset();
        matrix1.postRotate(degree, r, r);
    }
    
    public JRotateImageButton(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        initAttributes(context, attributeset);
    }
    
    public class AnimationRunnable implements Runnable
    {
        
        /**
         * Each pass moves lastPos 30 degrees toward target without overshooting, then syncs pos,
         * the image and the listener (fromTouch false) and posts itself again with no delay. Going
         * from 0 to 270 takes nine passes; it stops once lastPos equals target.
         */
        @Override
        public void run()
        {
            if (target >= 0 && target <= maxAngle && lastPos != target)
            {
                if (lastPos < target)
                {
                    lastPos += 30;
                    lastPos = Math.min(lastPos, target);
                }
                else if (lastPos > target)
                {
                    lastPos -= 30;
                    lastPos = Math.max(lastPos, target);
                }
                pos = angleToPos(lastPos);
                rotateImage(lastPos);
                notifyPosition(pos, false);
                handler.post(this);
            }
        }
        
        public AnimationRunnable()
        {
            super();
        }
    }
    
    public int getPos()
    {
        return pos;
    }
    
    /**
     * Clamped to 0..maxPos: with maxPos 100 and maxAngle 270, 135 degrees gives 50.
     */
    public final int angleToPos(int angle)
    {
        return Math.min(maxPos, Math.max((angle * maxPos / maxAngle), 0));
    }
    
    /**
     * Integer division truncates toward zero: 65 degrees with 12 clicks gives 2, and -65 gives -2.
     */
    public final int angleFromClicks(int angle)
    {
        return (angle * numClicks) / 360;
    }
    
    public final int angleToPosDelta(int angle)
    {
        return angle * maxPos / maxAngle;
    }
    
    public final void rotateImage(int angle)
    {
        rotateMatrix(radius, angle, matrix);
        setImageMatrix(matrix);
    }
    
    /**
     * Snaps the angle to the position grid through angleToPos then posToAngle. A jump of at most
     * halfRange cancels any running animation and applies at once. A larger one is animated on
     * touch-down and dropped during moves, so a drag past the dial's ends can't flip it across.
     * Example: at pos 0, a touch at 270 degrees gives 100, more than 50.
     */
    public final void handleAbsoluteMove(int event, int angle)
    {
        int newPos = angleToPos(angle);
        int newAngle = posToAngle(newPos);
        if (newPos == pos)
        {
            return;
        }
        if (Math.abs(newPos - pos) <= halfRange)
        {
            handler.removeCallbacks(animation);
            rotateImage(newAngle);
            lastPos = newAngle;
            pos = newPos;
            if (event == MotionEvent.ACTION_DOWN)
            {
                notifyPosition(newPos, false);
            }
            else if (event == MotionEvent.ACTION_MOVE)
            {
                notifyPosition(newPos, true);
            }
        }
        else if (event != MotionEvent.ACTION_MOVE)
        {
            target = newAngle;
            handler.post(animation);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Still returns true, so the gesture is consumed while disabled.
        if (touchEnabled == false)
            return true;
        
        // Sent for every event, moves included; up and cancel follow it with false.
        notifyTouchState(true);
        int action = event.getAction();
        int evX = (int)event.getX();
        int evY = (int)event.getY();
        int angle;
        // Absolute mode needs the offset, clamped angle; the other modes use raw angles because
        // they only work with differences.
        if (movingMode == 1)
        {
            angle = touchAngle(evX, evY, radius, radius);
        }
        else
        {
            angle = angleBetween(evX, evY, radius, radius);
        }
        switch (action)
        {
        case MotionEvent.ACTION_DOWN:
            setImageResource(pressedImage);
            if (movingMode == 1)
            { // absolute move
                handleAbsoluteMove(action, angle);
            }
            else if (movingMode == 2)
            { // click and rotate
                downAngle = angle;
                downPos = pos;
                lastClick = click;
            }
            else
            { // range move
                downAngle = angle;
                downPos = pos;
            }
            break;
        
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Absolute mode has already reported on down and move, so only the relative modes send
            // a final, non-touch report here.
            if (movingMode == 2 || movingMode == 0)
            {
                notifyPosition(pos, false);
            }
            setImageResource(normalImage);
            notifyTouchState(false);
            break;
        
        case MotionEvent.ACTION_MOVE:
            if (movingMode == 1)
            { // absolute move
                handleAbsoluteMove(action, angle);
            }
            else if (movingMode == 2)
            { // click and rotate
                handleClickMove(action, angle);
            }
            else
            { // range move
                handleRangeMove(action, angle);
            }
            break;
        
        default:
            break;
        }
        return true;
    }
    
    public void handleClickMove(int event, int angle)
    {
        // Wraps the drag to -180..180 so crossing the bottom line doesn't count as a full turn:
        // from 170 to -170 gives -340, then 20.
        int newAngle = angle - downAngle;
        while (Math.abs(newAngle) > 180)
        {
            if (newAngle > 0)
                newAngle -= 360;
            else
                newAngle += 360;
        }
        int newClick = angleFromClicks(newAngle) + lastClick;
        int deltaClick = newClick - lastClick;
        if (deltaClick != 0)
        {
            // downAngle advances only by whole clicks, so leftover degrees carry: 65 degrees with
            // 12 clicks moves 2 clicks and 60 degrees, keeping 5.
            int newAngleDelta = clicksToAngle(deltaClick);
            click = newClick;
            pos = click;
            if (maxPos > 0)
                pos = Math.min(Math.max(click, 0), maxPos);
            // The image shows the click count modulo one turn, so it can spin endlessly while
            // click keeps counting.
            rotateImage(clicksToAngle(click % numClicks));
            notifyPosition(pos, true);
            // The listener's onAngleChanged receives the change in clicks, not degrees.
            notifyClickDelta(deltaClick);
            downAngle += newAngleDelta;
            lastClick = newClick;
        }
    }
    
    public final void handleRangeMove(int event, int angle)
    {
        int newAngle;
        newAngle = angle - downAngle;
        while (Math.abs(newAngle) > 180)
        {
            if (newAngle > 0)
                newAngle -= 360;
            else
                newAngle += 360;
        }
        // With maxPos 100 and maxAngle 270, a 10-degree drag gives +3, and posToAngleDelta(3) = 8
        // degrees is taken from downAngle below, leaving 2 for the next move.
        int newPos = downPos + angleToPosDelta(newAngle);
        newPos = Math.min(Math.max(newPos, 0), maxPos);
        int deltaPos = newPos - downPos;
        if (deltaPos != 0)
        {
            int newAngleDelta = posToAngleDelta(deltaPos);
            pos = newPos;
            rotateImage(posToAngle(pos));
            notifyPosition(pos, true);
            downAngle += newAngleDelta;
            downPos = newPos;
        }
        else if (newPos == 0 && newAngle < 0 || newPos >= maxPos && newAngle > 0)
        {
            downAngle = angle;
        }
    }
    
    public void rotateStep(int click)
    {
        setClick(click + this.click);
    }
    
    /**
     * Reads the res-auto attributes, falling back to the same defaults as with no attributes.
     * halfRange is set to half of maxPos here, as setMaxRange does.
     */
    public final void initAttributes(Context context, AttributeSet attributeset)
    {
        if (attributeset != null)
        {
            maxPos = attributeset.getAttributeIntValue("http://schemas.android.com/apk/res-auto",
                    "max_pos", 100);
            numClicks = attributeset.getAttributeIntValue("http://schemas.android.com/apk/res-auto",
                    "num_clicks", 12);
            maxAngle = attributeset.getAttributeIntValue("http://schemas.android.com/apk/res-auto",
                    "max_angle", 270);
            movingMode = attributeset
                    .getAttributeIntValue("http://schemas.android.com/apk/res-auto",
                            "moving_mode", 0);
            zeroAngle = attributeset.getAttributeIntValue("http://schemas.android.com/apk/res-auto",
                    "zero_angle", 135);
            normalImage = attributeset
                    .getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
                            "normal_image", R.drawable.eq_knob_large_normal);
            pressedImage = attributeset
                    .getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
                            "pressed_image", R.drawable.eq_knob_large_pressed);
        }
        else
        {
            maxPos = 100;
            numClicks = 12;
            maxAngle = 270;
            movingMode = 0;
            zeroAngle = 135;
            normalImage = R.drawable.eq_knob_large_normal;
            pressedImage = R.drawable.eq_knob_large_pressed;
        }
        halfRange = maxPos / 2;
        setImageResource(normalImage);
        Drawable drawable = context.getResources().getDrawable(
                normalImage);
        // setScaleType(MATRIX) is what makes setImageMatrix in rotateImage take effect.
        radius = drawable.getIntrinsicWidth() / 2;
        setScaleType(ScaleType.MATRIX);
        // Created here, so it exists before any touch can make handleAbsoluteMove post it.
        animation = new AnimationRunnable();
    }
    
    public final void notifyClickDelta(int newValue)
    {
        if (eventNotifier != null)
        {
            eventNotifier.onAngleChanged(newValue);
        }
    }
    
    /**
     * Moves the knob without notifying the listener, with the same clamp and modulo rules as
     * handleClickMove.
     */
    public void setClick(int newValue)
    {
        if (newValue != click)
        {
            int newAngel = clicksToAngle(newValue % numClicks);
            click = newValue;
            pos = click;
            if (maxPos > 0)
                pos = Math.min(Math.max(click, 0), maxPos);
            rotateImage(newAngel);
        }
    }
    
    public void setEventNotifier(KnobEventListener eventNotifierIn)
    {
        eventNotifier = eventNotifierIn;
    }
    
    /**
     * Only 1..359 is accepted; other values are ignored.
     */
    public void setMaxAngle(int newValue)
    {
        if (newValue > 0 && newValue < 360)
            maxAngle = newValue;
    }
    
    /**
     * posToAngle and posToAngleDelta divide by maxPos, so it must be nonzero.
     */
    public void setMaxRange(int newValue)
    {
        maxPos = newValue;
        halfRange = newValue / 2;
    }
    
    public void setMovingMode(int newValue)
    {
        movingMode = newValue;
    }
    
    public void setNumClicks(int newValue)
    {
        numClicks = newValue;
    }
    
    /**
     * Moves the image without notifying. Only the angle is clamped, not the stored position.
     */
    public void setPos(int newValue)
    {
        if (newValue != pos)
        {
            int newAngel = posToAngle(newValue);
            rotateImage(newAngel);
            lastPos = newAngel;
            pos = newValue;
        }
    }
    
    public void set_drwNormalImage(int normalImage)
    {
        this.normalImage = normalImage;
        setImageResource(this.normalImage);
    }
    
    public void set_drwPressedImage(int pressedImage)
    {
        this.pressedImage = pressedImage;
    }
    
    public final void notifyPosition(int newValue, boolean fromTouch)
    {
        if (eventNotifier != null)
        {
            eventNotifier.onPositionChanged(newValue, fromTouch);
        }
    }
    
    public final void notifyTouchState(boolean isStartTouch)
    {
        if (eventNotifier != null)
        {
            eventNotifier.onTrackingChanged(isStartTouch);
        }
    }
    
    public final int posToAngle(int newValue)
    {
        return Math.min(maxAngle, Math.max(newValue * maxAngle / maxPos, 0));
    }
    
    public final int clicksToAngle(int newValue)
    {
        return newValue * 360 / numClicks;
    }
    
    public final int posToAngleDelta(int newValue)
    {
        return newValue * maxAngle / maxPos;
    }
    
    public void setTouchEnabled(boolean enable)
    {
        touchEnabled = enable;
    }
    
    /**
     * With zeroAngle 135 and maxAngle 270, a touch straight down gives -180 + 135 = -45, clamped
     * to 0.
     */
    public final int touchAngle(int x, int y, int centerX, int centerY)
    {
        int angle = 0;
        angle = angleBetween(x, y, centerX, centerY);
        angle += zeroAngle;
        return Math.min(maxAngle, Math.max(angle, 0));// constrain angle
    }
    
    /**
     * @param zeroAngle the zeroAngle to set
     */
    public void setZeroAngle(int zeroAngle)
    {
        this.zeroAngle = zeroAngle;
    }
}
