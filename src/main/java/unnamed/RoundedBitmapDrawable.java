/*
 * Draws a bitmap cropped to a circle. onBoundsChange builds a BitmapShader whose matrix maps the
 * bitmap's centered square onto the bounds, and draw fills a circle with that shader. radius is
 * set only in onBoundsChange, so the circle has radius 0 until bounds are set. A null bitmap
 * leaves the drawable empty.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class RoundedBitmapDrawable extends Drawable {
    public Bitmap bitmap;
    public int bitmapSize;
    public float radius;
    public final Paint paint = new Paint(1);

    public RoundedBitmapDrawable(Bitmap bitmap) {
        this(bitmap, 0.0f, 0);
    }

    /**
     * The float and int arguments are ignored; bitmapSize is the shorter bitmap side, or 0 for a
     * null bitmap.
     */
    public RoundedBitmapDrawable(Bitmap bitmap, float f, int i) {
        this.bitmap = bitmap;
        this.bitmapSize = bitmap == null ? 0 : Math.min(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        Bitmap bitmap = this.bitmap;
        if (bitmap != null) {
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), this.radius, this.paint);
        }
    }

    @Override
    public int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, since the area outside the circle stays transparent.
        return -3;
    }

    @Override
    public void onBoundsChange(Rect rect) {
        if (this.bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        int i = this.bitmapSize;
        RectF rectF = new RectF(0.0f, 0.0f, i, i);
        // Centers the square on the bitmap: for a 200x100 bitmap, the 100x100 square is shifted by
        // (50, 0).
        rectF.offset((this.bitmap.getWidth() - this.bitmapSize) / 2.0f, (this.bitmap.getHeight() - this.bitmapSize) / 2.0f);
        // ScaleToFit.CENTER keeps the square's aspect ratio, so in non-square bounds the circle
        // spans the shorter side.
        matrix.setRectToRect(rectF, new RectF(rect), Matrix.ScaleToFit.CENTER);
        Paint paint = this.paint;
        Bitmap bitmap = this.bitmap;
        Shader.TileMode tileMode = Shader.TileMode.CLAMP;
        BitmapShader bitmapShader = new BitmapShader(bitmap, tileMode, tileMode);
        bitmapShader.setLocalMatrix(matrix);
        paint.setShader(bitmapShader);
        // Mapping the square through the same matrix gives its on-screen size, and half of that
        // width becomes the radius.
        matrix.mapRect(rectF);
        this.radius = rectF.width() / 2.0f;
    }

    @Override
    public void setAlpha(int i) {
        this.paint.setAlpha(i);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
        invalidateSelf();
    }
}
