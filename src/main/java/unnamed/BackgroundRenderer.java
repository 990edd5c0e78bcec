package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;

public class BackgroundRenderer
{

    /**
     * Slot 0 holds the mode 0 background, slot 1 all other modes, and slot 2 mode 10. Slot 3 holds
     * the copy that applyWithTransition fades from. The three arrays share these indices.
     */
    public static Bitmap bitmaps[] = {
        null, null, null, null
    };
    /**
     * True when the slot was flood-filled for mode 0 with flag set. Such slots are never
     * cross-faded.
     */
    public static boolean slotErased[] = {
        false, false, false, false
    };
    public static int slotDensities[] = {
        0, 0, 0, 0
    };
    /**
     * tintColors reads this in modes 0 and 10, and modes 1 to 3 reset it to 0. After each gradient
     * it is set to a random 0, 1 or 2, so it picks the layout of the next call.
     */
    public static int gradientMode = 0;

    public BackgroundRenderer()
    {
    }

    /**
     * The result is never below 100. A 1200x800 bitmap gives round(1200 / 8) = 150; a 400x400 one
     * gives 50, raised to 100.
     */
    public static int computeBlurRadius(Bitmap bitmap)
    {
        return Math.max(Math.round((float)Math.max(bitmap.getWidth(), bitmap.getHeight()) / 8F), 100);
    }

    /**
     * Pads to three colors by repeating ai[0]. An empty array or more than three entries throws
     * ArrayIndexOutOfBoundsException. Modes 0 and 10 read ai[1] and ai[2] directly, so they need
     * three entries.
     */
    public static int[] tintColors(int ai[], int i)
    {
        int ai1[] = new int[3];
        int j = 0;
        for(int k = 0; k < ai.length; k++)
            ai1[k] = ai[k];

        for(int l = ai.length; l < 3; l++)
            ai1[l] = ai[0];

        // Modes 1 to 3 recolor only the first two entries. Modes other than 0 and 10 return the
        // padded copy unchanged.
        if(i != 0 && i != 10)
            switch(i)
            {
            default:
                return ai1;

            case 1:
                ai1[0] = ColorMath.desaturate(ColorMath.saturate(ai[0], 0.4F), 0.5F);
                ai1[1] = ThemeUtils.getBackgroundColor();
                gradientMode = 0;
                return ai1;

            case 2:
                ai1[0] = ColorMath.desaturate(ColorMath.saturate(ai[0], 0.7F), 0.5F);
                ai1[1] = ThemeUtils.getBackgroundColor();
                gradientMode = 0;
                return ai1;

            case 3:
                ai1[0] = ColorMath.desaturate(ColorMath.saturate(ai[0], 1.0F), 0.5F);
                ai1[1] = ThemeUtils.getBackgroundColor();
                gradientMode = 0;
                return ai1;
            }
        if(ThemeSettings.isDarkTheme())
        {
            ai1[0] = ColorMath.saturate(ai[0], 0.8F);
            // The second stop is the first one darkened. gradientMode 1 and 2 then replace it with
            // the caller's colors.
            ai1[1] = ColorMath.shiftLightness(ai1[0], -0.6F);
            ai1[2] = ai[2];
            switch(gradientMode)
            {
            case 0:
            default:
                break;

            case 1:
                ai1[1] = ColorMath.darken(ai[1], 0.4F);
                break;

            case 2:
                ai1[1] = ColorMath.darken(ai[1], 0.6F);
                ai1[2] = ColorMath.darken(ai[2], 0.4F);
                break;
            }
            for(; j < 3; j++)
                ai1[j] = ColorMath.desaturate(ai1[j], 0.6F);

        } else
        {
            ai1[0] = ColorMath.saturate(ai[0], 1.0F);
            ai1[1] = ColorMath.saturate(ai[1], 1.0F);
            ai1[2] = ColorMath.saturate(ai[2], 1.0F);
            for(; j < 3; j++)
                ai1[j] = ColorMath.desaturate(ai1[j], 0.6F);

        }
        return ai1;
    }

    /**
     * Callers divide the shorter screen side by this result, so it is the shorter side in pixels
     * of the rendered bitmap: 250 or 500. A 1080x1920 screen with 500 gives a factor of 2.16 and a
     * 500x889 bitmap.
     */
    public static int getFadeDuration(Context context, int i, Bitmap bitmap, boolean flag)
    {
        if(!BuildUtils.isHighEnd())
            return 250;
        if(i == 0)
        {
            if(flag)
                return 500;
            return 250;
        }
        if(i == 2)
        {
            if(flag)
                return 500;
            return 250;
        }
        if(i == 1)
        {
            if(bitmap != null)
                return 500;
            return 250;
        }
        return 500;
    }

    public static void applyBackground(Context context, View view, Bitmap bitmap, boolean flag, int i, float f, 
            float f1, int j, int ai[], int k, int l)
    {
        try
        {
            int i1 = renderBackground(context, view, bitmap, flag, i, f, f1, j, ai, k, l);
            if(i1 >= 0)
            {
                BitmapDrawable bitmapdrawable = new BitmapDrawable(bitmaps[i1]);
                bitmapdrawable.setAntiAlias(true);
                bitmapdrawable.setGravity(0x11000011);
                bitmapdrawable.setTargetDensity(slotDensities[i1]);
                view.setBackgroundDrawable(bitmapdrawable);
                // Slot 1 is dropped after use. The next render then allocates a new bitmap instead
                // of erasing the one this drawable still shows.
                if(i1 == 1 && bitmap != null)
                    bitmaps[i1] = null;
            }
        }
        catch(Exception exception)
        {
            // Only modes 0 and 10 fall back to a plain color; other modes leave the view as it
            // was.
            if(j == 0 || j == 10)
                view.setBackgroundColor(l);
        }
    }

    /**
     * Renders into slot 0 and always returns 0. The image sits below top offset i, and in
     * landscape it sits in a strip of width l. With flag set, j fills the view. j and k color the
     * bar, i1 picks bar style 0 to 3, and j1 is the fallback color.
     */
    public static int drawReflection(Context context, View view, Bitmap bitmap, boolean flag, int i, int j, int k, int l, int i1, int j1)
    {
        if(view == null)
            return 0;
        if(bitmap == null)
        {
            view.setBackgroundColor(j1);
            return 0;
        }
        float f = view.getWidth();
        float f1 = view.getHeight();
        float f2 = bitmap.getWidth();
        float f3 = bitmap.getHeight();
        int k1 = view.getResources().getConfiguration().orientation;
        Point point = DisplayUtils.getScreenSize(context);
        int l1 = point.x;
        int i2 = point.y;
        if(f > 0.0F && f1 > 0.0F)
        {
            l1 = (int)f;
            i2 = (int)f1;
        }
        int j2 = DisplayUtils.getDensityDpi(context);
        float f4 = getFadeDuration(context, 0, null, true);
        // Downscale factor that makes the bitmap's shorter side 500 px on high resolution, else
        // 250. Sizes and offsets are divided by it and the density multiplied, so the drawable
        // maps back to view size.
        float f5 = (float)Math.min(l1, i2) / f4;
        float f6 = f / f5;
        float f7 = f1 / f5;
        int k2 = Math.round((float)l1 / f5);
        int l2 = Math.round((float)i2 / f5);
        float f8 = (float)l / f5;
        float f9 = (float)i / f5;
        int i3 = Math.round((float)j2 * f5 * 1.0F);
        float f10;
        float f11;
        float f12;
        float f13;
        // Orientation 1 is portrait: the image fills the view width, overscaled by 1 percent.
        // Otherwise it is scaled to the strip width.
        if(k1 == 1)
        {
            f10 = f6;
            f11 = f6 / f2 * 1.01F;
        } else
        {
            f11 = f8 / f2;
            f10 = f8;
        }
        // An unlaid view or zero strip width would give a zero scale, so nothing is drawn.
        if(f10 == 0.0F || f6 == 0.0F || f7 == 0.0F)
            return 0;
        Bitmap bitmap1 = null;
        try
        {
            if(bitmaps[0] == null)
                bitmaps[0] = Bitmap.createBitmap(k2, l2, android.graphics.Bitmap.Config.ARGB_8888);
            else
            if(bitmaps[0].getWidth() != k2 || bitmaps[0].getHeight() != l2)
                bitmaps[0] = Bitmap.createBitmap(k2, l2, android.graphics.Bitmap.Config.ARGB_8888);
            else
                bitmaps[0].eraseColor(0);
            Canvas canvas = new Canvas(bitmaps[0]);
            f12 = (float)k2;
            f13 = (float)l2;
            // The backdrop is drawn only when blurBitmap returns a different bitmap.
            bitmap1 = BitmapUtils.blurBitmap(context, bitmap, 2.0F, computeBlurRadius(bitmap), true);
            if(bitmap1 != null && bitmap1 != bitmap)
            {
                Paint paint = new Paint();
                Matrix matrix = new Matrix();
                // In landscape the backdrop spans at least 1.5 times the panel right of the strip
                // and is centered on that panel.
                if(f8 > 0.0F)
                {
                    matrix.setTranslate((float)(-bitmap1.getWidth()) / 2.0F, (float)(-bitmap1.getHeight()) / 2.0F);
                    float f15 = Math.max(f10, (f12 - f10) * 1.5F) / (float)bitmap1.getWidth();
                    float f14 = Math.max(f15, f13 / (float)bitmap1.getHeight());
                    matrix.postScale(f14, f14);
                    matrix.postTranslate((f12 + f8) / 2.0F, f13 / 2.0F);
                } else
                {
                    matrix.setTranslate((float)(-bitmap1.getWidth()) / 2.0F, (float)(-bitmap1.getHeight()) / 2.0F);
                    float f17 = f12 / (float)bitmap1.getWidth();
                    float f16 = Math.max(f17, f13 / (float)bitmap1.getHeight());
                    matrix.postScale(f16, f16);
                    matrix.postTranslate(f12 / 2.0F, f13 / 2.0F);
                }
                ColorMatrix colormatrix = new ColorMatrix();
                colormatrix.setSaturation(0.4F);
                paint.setColorFilter(new ColorMatrixColorFilter(colormatrix));
                canvas.drawBitmap(bitmap1, matrix, paint);
            }
            // From here on, coordinates are view coordinates, centered inside the screen-sized
            // bitmap.
            canvas.translate((f12 - f6) / 2.0F, (f13 - f7) / 2.0F);
            if(flag)
                bitmaps[0].eraseColor(j);
            Paint paint1 = new Paint();
            Matrix matrix1 = new Matrix();
            paint1.setAntiAlias(true);
            paint1.setFilterBitmap(true);
            if(k1 == 1)
                matrix1.setTranslate(0.0F, (f9 - 1.0F) / f11);
            matrix1.postScale(f11, f11);
            canvas.drawBitmap(bitmap, matrix1, paint1);
            if(!flag)
            {
                // Mirrored copy below the image
                matrix1.setScale(1.0F, -1F);
                // Flipping about y = 0 and moving down by twice the height places the copy from
                // the image's bottom edge to one image height below it.
                matrix1.postTranslate(0.0F, (k1 == 1 ? (f9 - 1.0F) / f11 : 0.0F) + 2.0F * f3);
                matrix1.postScale(f11, f11);
                ColorMatrix colormatrix1 = new ColorMatrix();
                colormatrix1.setSaturation(0.4F);
                ThemeSettings.isDarkTheme();
                if(k1 == 2)
                {
                    ColorMatrix colormatrix3 = new ColorMatrix();
                    colormatrix3.setScale(0.4F, 0.4F, 0.4F, 1.0F);
                    colormatrix1.postConcat(colormatrix3);
                }
                paint1.setColorFilter(new ColorMatrixColorFilter(colormatrix1));
                if(bitmap1 == null || bitmap1 == bitmap)
                {
                    canvas.drawBitmap(bitmap, matrix1, paint1);
                } else
                {
                    // The blurred bitmap has other dimensions, so it is prescaled to the
                    // original's size to reuse the mirror matrix.
                    matrix1.preScale(f2 / (float)bitmap1.getWidth(), f3 / (float)bitmap1.getHeight());
                    canvas.drawBitmap(bitmap1, matrix1, paint1);
                    bitmap1.recycle();
                }
                // Bottom of the upright image. The black gradient darkens the reflection from here
                // to the view's bottom.
                float f18 = f9 + f3 * f11;
                if(k1 == 1)
                {
                    paint1.setShader(new LinearGradient(0.0F, f18, 0.0F, f13, 0x40000000, 0xf0000000, android.graphics.Shader.TileMode.CLAMP));
                    canvas.drawRect(0.0F, f18, f12, f13, paint1);
                }
            }
            Paint paint2 = new Paint();
            int j3 = ColorMath.withAlpha(j, 192);
            int k3 = ColorMath.withAlpha(k, 192);
            if(k1 == 1)
            {
                int i4 = 10 + k2;
                // Top bar at alpha 192: style 0 uses color j, style 1 color k, and style 3 a full
                // k-to-j fade. Style 2 is k with a fade to j starting at min(0.9 * offset, 10).
                // Other values draw no bar.
                switch(i1)
                {
                case 0:
                    paint2.setColor(j3);
                    canvas.drawRect(0.0F, 0.0F, i4, f9, paint2);
                    break;

                case 1:
                    paint2.setColor(k3);
                    canvas.drawRect(0.0F, 0.0F, i4, f9, paint2);
                    break;

                case 2:
                    paint2.setColor(k3);
                    canvas.drawRect(0.0F, 0.0F, i4, f9, paint2);
                    float f19 = Math.min(9F * f9 / 10F, 10F);
                    paint2.setShader(new LinearGradient(0.0F, f19, 0.0F, f9, k3, j3, android.graphics.Shader.TileMode.CLAMP));
                    canvas.drawRect(0.0F, f19, i4, f9, paint2);
                    break;

                case 3:
                    paint2.setShader(new LinearGradient(0.0F, 0.0F, 0.0F, f9, k3, j3, android.graphics.Shader.TileMode.CLAMP));
                    canvas.drawRect(0.0F, 0.0F, i4, f9, paint2);
                    break;
                }
            } else
            {
                int j4 = 10 + l2;
                // Landscape bar fills the panel right of the strip. In style 2 the fade covers the
                // first tenth of that panel, capped at 10 px.
                switch(i1)
                {
                case 0:
                    paint2.setColor(j3);
                    canvas.drawRect(f8, 0.0F, f12, j4, paint2);
                    break;

                case 1:
                    paint2.setColor(k3);
                    canvas.drawRect(f8, 0.0F, f12, j4, paint2);
                    break;

                case 2:
                    paint2.setColor(k3);
                    canvas.drawRect(f8, 0.0F, f12, j4, paint2);
                    float f20 = f8 + Math.min((f12 - f8) / 10F, 10F);
                    paint2.setShader(new LinearGradient(f8, 0.0F, f20, 0.0F, j3, k3, android.graphics.Shader.TileMode.CLAMP));
                    canvas.drawRect(f8, 0.0F, f20, j4, paint2);
                    break;

                case 3:
                    paint2.setShader(new LinearGradient(f8, 0.0F, f12, 0.0F, j3, k3, android.graphics.Shader.TileMode.CLAMP));
                    canvas.drawRect(f8, 0.0F, f12, j4, paint2);
                    break;
                }
            }
            BitmapDrawable bitmapdrawable = new BitmapDrawable(bitmaps[0]);
            bitmapdrawable.setAntiAlias(true);
            bitmapdrawable.setGravity(0x11000011);
            bitmapdrawable.setTargetDensity(i3);
            slotDensities[0] = i3;
            view.setBackgroundDrawable(bitmapdrawable);
            return 0;
        }
        catch(Exception exception)
        {
            view.setBackgroundColor(j1);
        }
        finally
        {
            if(bitmap1 != null && bitmap1 != bitmap)
                bitmap1.recycle();
        }
        return 0;
    }

    /**
     * Returns the slot drawn into, or -1 when nothing was drawn. i > 0 blurs the image. When flag
     * is off, f sets saturation in [0, 1) and f1 sets brightness in (0, 1). k is an overlay or
     * fill color and l the fallback color.
     */
    public static int renderBackground(Context context, View view, Bitmap bitmap, boolean flag, int i, float f, float f1, int j, 
            int ai[], int k, int l)
    {
        if(view == null)
            return -1;
        if(bitmap == null && ai == null)
        {
            if(j == 0 || j == 10)
                view.setBackgroundColor(l);
            return -1;
        }
        Bitmap bitmap1 = bitmap;
        if(bitmap != null)
        {
            if(i > 0)
                bitmap1 = BitmapUtils.blurBitmap(context, bitmap, i, computeBlurRadius(bitmap), true);
            else
                bitmap1 = bitmap;
        }
        int i1 = view.getWidth();
        int j1 = view.getHeight();
        int k1;
        int l1;
        boolean flag1;
        int i2;
        int j2;
        Point point;
        int k2;
        int l2;
        boolean flag2;
        if(bitmap1 != null)
            k1 = bitmap1.getWidth();
        else
            k1 = 0;
        if(bitmap1 != null)
            l1 = bitmap1.getHeight();
        else
            l1 = 0;
        if(view.getResources().getConfiguration().orientation == 1)
            flag1 = true;
        else
            flag1 = false;
        // Slot 0 for mode 0, slot 2 for mode 10, slot 1 for every other mode
        if(j == 0)
            i2 = 0;
        else
        if(j == 10)
            i2 = 2;
        else
            i2 = 1;
        point = DisplayUtils.getScreenSize(context);
        k2 = point.x;
        l2 = point.y;
        // Slot 1 always renders at screen size; the other slots follow the view once it is laid
        // out.
        if(i2 != 1 && i1 > 0 && j1 > 0)
        {
            k2 = i1;
            l2 = j1;
        }
        j2 = DisplayUtils.getDensityDpi(context);
        if(i > 0)
            flag2 = false;
        else
            flag2 = true;
        // Mode 0 with flag set and k == 0 draws no image, so the smaller bitmap size is chosen.
        if(flag2 && j == 0 && flag && k == 0)
            flag2 = false;
        float f2 = (float)Math.min(k2, l2) / getFadeDuration(context, i2, bitmap, flag2);
        float f3 = (float)i1 / f2;
        float f4 = (float)j1 / f2;
        int j3 = Math.round((float)k2 / f2);
        int k3 = Math.round((float)l2 / f2);
        int l3 = Math.round((float)j2 * f2 * 1.01F);
        try
        {
            // Slots are reused in place when the size matches. This is why applyWithTransition
            // copies the old content first and applyBackground drops slot 1.
            if(bitmaps[i2] == null)
                bitmaps[i2] = Bitmap.createBitmap(j3, k3, android.graphics.Bitmap.Config.ARGB_8888);
            else
            if(bitmaps[i2].getWidth() != j3 || bitmaps[i2].getHeight() != k3)
                bitmaps[i2] = Bitmap.createBitmap(j3, k3, android.graphics.Bitmap.Config.ARGB_8888);
            else
                bitmaps[i2].eraseColor(0);
            Canvas canvas = new Canvas(bitmaps[i2]);
            float f5 = 1.0F;
            int i4 = 0;
            if(bitmap1 != null)
            {
                i4 = 1;
                if(k1 > 0 && l1 > 0)
                    f5 = Math.max((float)j3 / (float)k1, (float)k3 / (float)l1);
            }
            // Fills the slot with k, shrinks the image to 70 percent, and marks the slot so it is
            // not cross-faded. k == 0 leaves only the fill.
            if(j == 0 && flag)
            {
                bitmaps[i2].eraseColor(k);
                double d = 0.69999998807907104D;
                slotErased[i2] = true;
                f5 = (float)(d * (double)f5);
                if(k == 0)
                    i4 = 0;
            } else
            {
                slotErased[i2] = false;
            }
            if(i4 != 0)
            {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                Matrix matrix = new Matrix();
                matrix.setTranslate(-k1 / 2, -l1 / 2);
                matrix.postScale(f5, f5);
                // Modes other than 0 and 10 zoom by a further 1.2 and rotate 5 degrees about the
                // canvas origin, not the image center.
                if(j != 0 && j != 10)
                    matrix.postScale(1.2F, 1.2F);
                matrix.postTranslate(j3 / 2, k3 / 2);
                if(j != 0 && j != 10)
                    matrix.postRotate(5F);
                if(!flag && f >= 0.0F && f < 1.0F)
                {
                    ColorMatrix colormatrix = new ColorMatrix();
                    colormatrix.setSaturation(f);
                    if(f1 > 0.0F && f1 < 1.0F)
                    {
                        ColorMatrix colormatrix3 = new ColorMatrix();
                        colormatrix3.setScale(f1, f1, f1, 1.0F);
                        colormatrix.postConcat(colormatrix3);
                    }
                    paint.setColorFilter(new ColorMatrixColorFilter(colormatrix));
                }
                canvas.drawBitmap(bitmap1, matrix, paint);
            }
            if(ai != null)
            {
                Paint paint1 = new Paint();
                int ai1[] = tintColors(ai, j);
                int i5;
                // Gradient alpha is 0x80 over an image and 0xc0 without one, and opaque for modes
                // other than 0 and 10. A nonzero k replaces it with k's own alpha.
                if(bitmap1 != null)
                    i5 = 0x80000000;
                else
                    i5 = 0xc0000000;
                if(j != 0 && j != 10)
                    i5 = 0xff000000;
                if(bitmap1 == null && k != 0)
                {
                    // Without an image, k is drawn fully opaque whatever its alpha.
                    i5 = k & 0xff000000;
                    paint1.setColor(0xff000000 | k);
                    canvas.drawRect(0.0F, 0.0F, j3, k3, paint1);
                } else
                if(bitmap1 != null && k != 0)
                {
                    i5 = k & 0xff000000;
                    switch(j)
                    {
                    default:
                        paint1.setColor(ColorMath.withAlpha(k, 160));
                        break;

                    case 1:
                        paint1.setColor(ColorMath.withAlpha(k, 192));
                        break;

                    case 2:
                        paint1.setColor(ColorMath.withAlpha(k, 192));
                        break;

                    case 3:
                        paint1.setColor(ColorMath.withAlpha(k, 192));
                        break;
                    }
                    canvas.drawRect(0.0F, 0.0F, j3, k3, paint1);
                }
                ai1[0] = i5 | ai1[0] & 0xffffff;
                ai1[1] = i5 | ai1[1] & 0xffffff;
                ai1[2] = i5 | ai1[2] & 0xffffff;
                // Layout 2 splits at mid-height, fading ai1[2] to ai1[1] on top and ai1[1] to
                // ai1[0] below. Other layouts fade ai1[1] at the top to ai1[0] at the bottom.
                if(gradientMode == 2)
                {
                    paint1.setShader(new LinearGradient(0.0F, k3 / 2, 0.0F, k3, ai1[1], ai1[0], android.graphics.Shader.TileMode.CLAMP));
                    paint1.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_OVER));
                    canvas.drawRect(0.0F, k3 / 2, j3, k3, paint1);
                    paint1.setShader(new LinearGradient(0.0F, 0.0F, 0.0F, k3 / 2, ai1[2], ai1[1], android.graphics.Shader.TileMode.CLAMP));
                    paint1.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_OVER));
                    canvas.drawRect(0.0F, 0.0F, j3, k3 / 2, paint1);
                } else
                {
                    paint1.setShader(new LinearGradient(0.0F, 0.0F, 0.0F, k3, ai1[1], ai1[0], android.graphics.Shader.TileMode.CLAMP));
                    paint1.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_OVER));
                    canvas.drawRect(0.0F, 0.0F, j3, k3, paint1);
                }
                gradientMode = (int)(Math.random() * 3D);
            } else
            if((j == 1 || j == 2 || j == 3) && k != 0)
            {
                Paint paint2 = new Paint();
                paint2.setColor(k);
                canvas.drawRect(0.0F, 0.0F, j3, k3, paint2);
            }
            slotDensities[i2] = l3;
        }
        catch(Exception exception)
        {
            if(j == 0 || j == 10)
                view.setBackgroundColor(l);
            return -1;
        }
        finally
        {
            // Only a blurred copy made here is recycled, also on failure; the caller's bitmap is
            // left alone.
            if(bitmap1 != null && bitmap1 != bitmap)
                bitmap1.recycle();
        }
        return i2;
    }

    public static void applyWithTransition(Context context, View view, Bitmap bitmap, boolean flag, int i, float f, 
            float f1, int j, int ai[], int k, int l)
    {
        // Same slot mapping as renderBackground; the two must stay in step.
        int i1;
        if(j == 0)
            i1 = 0;
        else
        if(j == 10)
            i1 = 2;
        else
            i1 = 1;
        try
        {
            // Slot 3 keeps a copy of the previous background to fade from
            if(bitmaps[i1] != null)
            {
                Bitmap abitmap[] = bitmaps;
                // renderBackground may erase this slot in place, so the old content is copied
                // first. RGB_565 drops its alpha.
                abitmap[3] = abitmap[i1].copy(android.graphics.Bitmap.Config.RGB_565, false);
                slotErased[3] = slotErased[i1];
                slotDensities[3] = slotDensities[i1];
            } else
            {
                bitmaps[3] = null;
            }
            int j1 = renderBackground(context, view, bitmap, flag, i, f, f1, j, ai, k, l);
            if(j1 >= 0)
            {
                // Cross-fades over 300 ms only when neither the old nor the new slot was
                // flood-filled. Otherwise the new background is set directly.
                if(bitmaps[3] != null && !slotErased[j1] && !slotErased[3])
                {
                    BitmapDrawable abitmapdrawable[] = new BitmapDrawable[2];
                    abitmapdrawable[0] = new BitmapDrawable(bitmaps[3]);
                    abitmapdrawable[0].setAntiAlias(true);
                    abitmapdrawable[0].setGravity(0x11000011);
                    abitmapdrawable[0].setTargetDensity(slotDensities[3]);
                    abitmapdrawable[1] = new BitmapDrawable(bitmaps[j1]);
                    abitmapdrawable[1].setAntiAlias(true);
                    abitmapdrawable[1].setGravity(0x11000011);
                    abitmapdrawable[1].setTargetDensity(slotDensities[j1]);
                    TransitionDrawable transitiondrawable = new TransitionDrawable(abitmapdrawable);
                    transitiondrawable.setCrossFadeEnabled(true);
                    view.setBackgroundDrawable(transitiondrawable);
                    transitiondrawable.startTransition(300);
                } else
                {
                    BitmapDrawable bitmapdrawable = new BitmapDrawable(bitmaps[j1]);
                    bitmapdrawable.setAntiAlias(true);
                    bitmapdrawable.setGravity(0x11000011);
                    bitmapdrawable.setTargetDensity(slotDensities[j1]);
                    view.setBackgroundDrawable(bitmapdrawable);
                }
            }
        }
        catch(Exception exception)
        {
            if(j == 0 || j == 10)
                view.setBackgroundColor(l);
        }
    }

}
