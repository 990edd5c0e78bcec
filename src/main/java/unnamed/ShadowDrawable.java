/*
 * A Drawable subclass that reports itself opaque and offers static helpers that enlarge a
 * dimension to leave room for a shadow.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class ShadowDrawable extends Drawable {

    public static final double COS_45 = Math.cos(Math.toRadians(45));

    /**
     * When vertical, adds (1 − cos 45°) × shadowSize, about 0.293 × shadowSize. With dimen 20 and
     * shadow 10 this gives about 22.93; when not vertical it returns 20.
     */
    public static float adjustForShadow(float dimen, float shadowSize, boolean vertical){
        if(vertical) return (float)(dimen + (1.0 - COS_45) * shadowSize);
        return dimen;
    }

    /**
     * Scales dimen by 1.5 first: 20 with shadow 10 gives about 32.93 when vertical and 30 when
     * not.
     */
    public static float adjustForShadowScaled(float dimen, float shadowSize, boolean vertical){
        float scale = 1.5f;
        if(vertical) return (float)(dimen * scale + (1.0 - COS_45) * shadowSize);
        return dimen * scale;
    }

    @Override
    public void draw(Canvas canvas)
    {

    }

    @Override
    public void setAlpha(int alpha)
    {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {

    }

    @Override
    public int getOpacity()
    {
        return PixelFormat.OPAQUE;
    }
}
