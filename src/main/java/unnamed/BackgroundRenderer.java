/*
 * Renders scaled-down background bitmaps for a view and installs them as its background drawable.
 * Rendered bitmaps live in four shared static slots: slot 0 for mode 0 and for the reflection
 * layout, slot 2 for mode 10, slot 1 for every other mode, and slot 3 for a snapshot of the
 * previous background. renderBackground draws a possibly blurred, color-filtered image and an
 * optional tinted gradient into a slot and records that slot's target density. applyBackground and
 * applyWithTransition then wrap the slot in a drawable, and the second cross-fades from slot 3.
 * drawReflection is a separate path that draws an image, its mirrored reflection and a bar into
 * slot 0, then sets the background itself. gradientMode carries over between calls: tintColors
 * reads or resets it, and renderBackground picks a new random value after each gradient.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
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
     * Render target for each slot. It is reused when the requested size matches and replaced when
     * it does not. Index 3 is written only by applyWithTransition.
     */
    public static Bitmap bitmaps[] = {
        null, null, null, null
    };
    /**
     * True when the slot was flood-filled for mode 0 with flat set. Such slots are never
     * cross-faded.
     */
    public static boolean slotErased[] = {
        false, false, false, false
    };
    /**
     * Target density in dpi recorded for each slot at its last successful render, so a drawable
     * built later from the same downscaled bitmap stretches it back to view size.
     */
    public static int slotDensities[] = {
        0, 0, 0, 0
    };
    /**
     * Gradient layout for the next render. Value 2 draws the split layout and any other value a
     * single fade. In modes 0 and 10, values 1 and 2 also change how tintColors derives the
     * dark-theme colors.
     */
    public static int gradientMode = 0;

    public BackgroundRenderer()
    {
    }

    /**
     * Returns one eighth of the longer side, rounded, but never below 100. E.g. a 1200x800 bitmap
     * gives 150 and a 400x300 bitmap gives 100. The result is passed as the fourth argument of
     * BitmapUtils.blurBitmap.
     */
    public static int computeBlurMaxSize(Bitmap bitmap)
    {
        return Math.max(Math.round(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 8F), 100);
    }

    /**
     * Pads to three colors by repeating colors[0]. An empty array or more than three entries
     * throws ArrayIndexOutOfBoundsException. Modes 0 and 10 read colors[1] and colors[2] directly,
     * so they need three entries.
     */
    public static int[] tintColors(int colors[], int mode)
    {
        int tinted[] = new int[3];
        int j = 0;
        // Copies the given colors, then fills the remaining positions with colors[0]. E.g. {A}
        // becomes {A, A, A} and {A, B} becomes {A, B, A}.
        for(int i = 0; i < colors.length; i++)
            tinted[i] = colors[i];

        for(int i = colors.length; i < 3; i++)
            tinted[i] = colors[0];

        // Modes 1 to 3 rebuild only the first two colors, and tinted[2] keeps its padded value.
        // gradientMode is reset to 0, so the single-fade layout follows. Any mode other than 0, 1,
        // 2, 3 and 10 returns the padded colors unchanged.
        if(mode != 0 && mode != 10)
            switch(mode)
            {
            default:
                return tinted;

            case 1:
                // tinted[0] goes through saturate with 0.4 here, 0.7 in mode 2 and 1.0 in mode 3,
                // then through desaturate with 0.5, and tinted[1] becomes the theme background
                // color.
                tinted[0] = ColorMath.desaturate(ColorMath.saturate(colors[0], 0.4F), 0.5F);
                tinted[1] = ThemeUtils.getBackgroundColor();
                gradientMode = 0;
                return tinted;

            case 2:
                tinted[0] = ColorMath.desaturate(ColorMath.saturate(colors[0], 0.7F), 0.5F);
                tinted[1] = ThemeUtils.getBackgroundColor();
                gradientMode = 0;
                return tinted;

            case 3:
                tinted[0] = ColorMath.desaturate(ColorMath.saturate(colors[0], 1.0F), 0.5F);
                tinted[1] = ThemeUtils.getBackgroundColor();
                gradientMode = 0;
                return tinted;
            }
        // Modes 0 and 10 tint all three colors. In the dark theme tinted[1] starts as a lightness
        // shift of -0.6 from the saturated first color. gradientMode 1 instead darkens the
        // caller's colors[1], and gradientMode 2 also darkens colors[2]. All three colors are then
        // desaturated by 0.6.
        if(ThemeSettings.isDarkTheme())
        {
            tinted[0] = ColorMath.saturate(colors[0], 0.8F);
            tinted[1] = ColorMath.shiftLightness(tinted[0], -0.6F);
            tinted[2] = colors[2];
            switch(gradientMode)
            {
            case 0:
            default:
                break;

            case 1:
                tinted[1] = ColorMath.darken(colors[1], 0.4F);
                break;

            case 2:
                tinted[1] = ColorMath.darken(colors[1], 0.6F);
                tinted[2] = ColorMath.darken(colors[2], 0.4F);
                break;
            }
            for(; j < 3; j++)
                tinted[j] = ColorMath.desaturate(tinted[j], 0.6F);

        } else
        {
            // The light theme runs each color through saturate 1.0 and then desaturate 0.6,
            // whatever gradientMode holds.
            tinted[0] = ColorMath.saturate(colors[0], 1.0F);
            tinted[1] = ColorMath.saturate(colors[1], 1.0F);
            tinted[2] = ColorMath.saturate(colors[2], 1.0F);
            for(; j < 3; j++)
                tinted[j] = ColorMath.desaturate(tinted[j], 0.6F);

        }
        return tinted;
    }

    /**
     * Returns the short side, in pixels, that the rendered bitmap should have. Devices that
     * BuildUtils.isHighEnd rejects always get 250. Otherwise slots 0 and 2 get 500 only with
     * fullResolution, slot 1 gets 500 only when a bitmap is given, and any other slot gets 500.
     * context is not read.
     */
    public static int getBitmapShortSide(Context context, int slot, Bitmap bitmap, boolean fullResolution)
    {
        if(!BuildUtils.isHighEnd())
            return 250;
        if(slot == 0)
        {
            if(fullResolution)
                return 500;
            return 250;
        }
        if(slot == 2)
        {
            if(fullResolution)
                return 500;
            return 250;
        }
        if(slot == 1)
        {
            if(bitmap != null)
                return 500;
            return 250;
        }
        return 500;
    }

    /**
     * Renders into the mode's slot and sets it as the background without a transition. The
     * drawable uses the density recorded during rendering, so the downscaled bitmap is drawn at
     * view size.
     */
    public static void applyBackground(Context context, View view, Bitmap bitmap, boolean flat, int blurRadius, float saturation, 
            float brightness, int mode, int gradientColors[], int overlayColor, int fallbackColor)
    {
        try
        {
            int slot = renderBackground(context, view, bitmap, flat, blurRadius, saturation, brightness, mode, gradientColors, overlayColor, fallbackColor);
            if(slot >= 0)
            {
                BitmapDrawable drawable = new BitmapDrawable(bitmaps[slot]);
                drawable.setAntiAlias(true);
                drawable.setGravity(0x11000011);
                drawable.setTargetDensity(slotDensities[slot]);
                view.setBackgroundDrawable(drawable);
                // With a source bitmap the slot 1 reference is dropped after installing it. The
                // next slot 1 render then allocates a new bitmap instead of erasing the one the
                // view is still showing.
                if(slot == 1 && bitmap != null)
                    bitmaps[slot] = null;
            }
        }
        catch(Exception exception)
        {
            // renderBackground catches its own drawing errors, so this handles failures while
            // building the drawable. Only modes 0 and 10 fall back to a plain color, and other
            // modes leave the background as it was.
            if(mode == 0 || mode == 10)
                view.setBackgroundColor(fallbackColor);
        }
    }

    /**
     * Renders into slot 0 and always returns 0. The image sits below topOffset, and in landscape
     * it sits in a strip of width stripWidth. With flat set, backgroundColor fills the view.
     * backgroundColor and barColor color the bar, and barStyle picks bar style 0 to 3.
     */
    public static int drawReflection(Context context, View view, Bitmap bitmap, boolean flat, int topOffset, int backgroundColor, int barColor, int stripWidth, int barStyle, int fallbackColor)
    {
        if(view == null)
            return 0;
        if(bitmap == null)
        {
            view.setBackgroundColor(fallbackColor);
            return 0;
        }
        float viewWidth = view.getWidth();
        float viewHeight = view.getHeight();
        float imageWidth = bitmap.getWidth();
        float imageHeight = bitmap.getHeight();
        int orientation = view.getResources().getConfiguration().orientation;
        Point screenSize = DisplayUtils.getScreenSize(context);
        int renderWidth = screenSize.x;
        int renderHeight = screenSize.y;
        // The view's own size is used once it has been laid out. Before that the screen size is
        // used.
        if(viewWidth > 0.0F && viewHeight > 0.0F)
        {
            renderWidth = (int)viewWidth;
            renderHeight = (int)viewHeight;
        }
        int densityDpi = DisplayUtils.getDensityDpi(context);
        // Every layout length is divided by downscale to map view pixels to bitmap pixels. E.g. a
        // 1080x1920 view with a short side of 500 gives downscale 2.16, a 500x889 bitmap, and a
        // target density of 480 * 2.16 ≈ 1037 dpi, so the drawable stretches the bitmap back to
        // view size.
        float bitmapSide = getBitmapShortSide(context, 0, null, true);
        float downscale = Math.min(renderWidth, renderHeight) / bitmapSide;
        float scaledViewWidth = viewWidth / downscale;
        float scaledViewHeight = viewHeight / downscale;
        int bitmapWidth = Math.round(renderWidth / downscale);
        int bitmapHeight = Math.round(renderHeight / downscale);
        float scaledStripWidth = stripWidth / downscale;
        float scaledTopOffset = topOffset / downscale;
        int targetDensity = Math.round(densityDpi * downscale * 1.0F);
        float drawnWidth;
        float imageScale;
        float canvasWidth;
        float canvasHeight;
        // In portrait the image spans the full scaled view width, enlarged by 1 percent. In
        // landscape it fits the strip width.
        if(orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            drawnWidth = scaledViewWidth;
            imageScale = scaledViewWidth / imageWidth * 1.01F;
        } else
        {
            imageScale = scaledStripWidth / imageWidth;
            drawnWidth = scaledStripWidth;
        }
        // A zero strip width in landscape, or a view not yet laid out, returns before drawing and
        // leaves the background unchanged.
        if(drawnWidth == 0.0F || scaledViewWidth == 0.0F || scaledViewHeight == 0.0F)
            return 0;
        Bitmap blurred = null;
        try
        {
            // Slot 0 is reused and cleared to transparent when its size matches. Otherwise a new
            // ARGB bitmap is allocated.
            if(bitmaps[0] == null)
                bitmaps[0] = Bitmap.createBitmap(bitmapWidth, bitmapHeight, android.graphics.Bitmap.Config.ARGB_8888);
            else
            if(bitmaps[0].getWidth() != bitmapWidth || bitmaps[0].getHeight() != bitmapHeight)
                bitmaps[0] = Bitmap.createBitmap(bitmapWidth, bitmapHeight, android.graphics.Bitmap.Config.ARGB_8888);
            else
                bitmaps[0].eraseColor(0);
            Canvas canvas = new Canvas(bitmaps[0]);
            canvasWidth = bitmapWidth;
            canvasHeight = bitmapHeight;
            // Blur radius 2 is requested here. When blurBitmap returns null or the source itself,
            // the backdrop is skipped and the sharp image is reflected instead.
            blurred = BitmapUtils.blurBitmap(context, bitmap, 2.0F, computeBlurMaxSize(bitmap), true);
            if(blurred != null && blurred != bitmap)
            {
                Paint backdropPaint = new Paint();
                Matrix backdropMatrix = new Matrix();
                // The blurred backdrop is centered and scaled to cover the canvas. With a strip it
                // must be at least as wide as the strip and 1.5 times the remaining width. Its
                // center sits at (canvasWidth + scaledStripWidth) / 2, which is half a strip right
                // of the canvas center.
                if(scaledStripWidth > 0.0F)
                {
                    backdropMatrix.setTranslate(-blurred.getWidth() / 2.0F, -blurred.getHeight() / 2.0F);
                    float widthScale = Math.max(drawnWidth, (canvasWidth - drawnWidth) * 1.5F) / blurred.getWidth();
                    float backdropScale = Math.max(widthScale, canvasHeight / blurred.getHeight());
                    backdropMatrix.postScale(backdropScale, backdropScale);
                    backdropMatrix.postTranslate((canvasWidth + scaledStripWidth) / 2.0F, canvasHeight / 2.0F);
                } else
                {
                    backdropMatrix.setTranslate(-blurred.getWidth() / 2.0F, -blurred.getHeight() / 2.0F);
                    float widthScale = canvasWidth / blurred.getWidth();
                    // The larger of the two ratios is taken, so the backdrop fills the canvas in
                    // both directions and the overflow is cropped.
                    float backdropScale = Math.max(widthScale, canvasHeight / blurred.getHeight());
                    backdropMatrix.postScale(backdropScale, backdropScale);
                    backdropMatrix.postTranslate(canvasWidth / 2.0F, canvasHeight / 2.0F);
                }
                ColorMatrix backdropColors = new ColorMatrix();
                // The backdrop is drawn at 40 percent saturation.
                backdropColors.setSaturation(0.4F);
                backdropPaint.setColorFilter(new ColorMatrixColorFilter(backdropColors));
                canvas.drawBitmap(blurred, backdropMatrix, backdropPaint);
            }
            // Centers the view-sized area inside the bitmap. This shifts the drawing only when the
            // bitmap size came from the screen rather than the view.
            canvas.translate((canvasWidth - scaledViewWidth) / 2.0F, (canvasHeight - scaledViewHeight) / 2.0F);
            // eraseColor ignores the canvas translation, so flat mode covers the whole bitmap and
            // any backdrop with backgroundColor.
            if(flat)
                bitmaps[0].eraseColor(backgroundColor);
            Paint imagePaint = new Paint();
            Matrix imageMatrix = new Matrix();
            imagePaint.setAntiAlias(true);
            imagePaint.setFilterBitmap(true);
            // The translation is set before postScale, so it is divided by imageScale to land at
            // scaledTopOffset - 1 in canvas units.
            if(orientation == Configuration.ORIENTATION_PORTRAIT)
                imageMatrix.setTranslate(0.0F, (scaledTopOffset - 1.0F) / imageScale);
            imageMatrix.postScale(imageScale, imageScale);
            canvas.drawBitmap(bitmap, imageMatrix, imagePaint);
            if(!flat)
            {
                // Mirrored copy below the image
                imageMatrix.setScale(1.0F, -1F);
                // Flipping by -1 puts the image at [-imageHeight, 0]. Adding 2 * imageHeight moves
                // it to [imageHeight, 2 * imageHeight], directly under the original. In portrait
                // it also takes the same top offset.
                imageMatrix.postTranslate(0.0F, (orientation == Configuration.ORIENTATION_PORTRAIT ? (scaledTopOffset - 1.0F) / imageScale : 0.0F) + 2.0F * imageHeight);
                imageMatrix.postScale(imageScale, imageScale);
                ColorMatrix reflectionColors = new ColorMatrix();
                reflectionColors.setSaturation(0.4F);
                ThemeSettings.isDarkTheme();
                // Landscape reflections also scale each color channel to 40 percent and keep
                // alpha.
                if(orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    ColorMatrix dimming = new ColorMatrix();
                    dimming.setScale(0.4F, 0.4F, 0.4F, 1.0F);
                    reflectionColors.postConcat(dimming);
                }
                imagePaint.setColorFilter(new ColorMatrixColorFilter(reflectionColors));
                // The blurred copy is preferred for the reflection. preScale maps its size onto
                // the source image's coordinates, so the same matrix applies to it. It is recycled
                // right after drawing.
                if(blurred == null || blurred == bitmap)
                {
                    canvas.drawBitmap(bitmap, imageMatrix, imagePaint);
                } else
                {
                    imageMatrix.preScale(imageWidth / blurred.getWidth(), imageHeight / blurred.getHeight());
                    canvas.drawBitmap(blurred, imageMatrix, imagePaint);
                    blurred.recycle();
                }
                // In portrait a black shade from alpha 0x40 to 0xf0 darkens the canvas from the
                // bottom of the image to the bottom edge.
                float imageBottom = scaledTopOffset + imageHeight * imageScale;
                if(orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    imagePaint.setShader(new LinearGradient(0.0F, imageBottom, 0.0F, canvasHeight, 0x40000000, 0xf0000000, android.graphics.Shader.TileMode.CLAMP));
                    canvas.drawRect(0.0F, imageBottom, canvasWidth, canvasHeight, imagePaint);
                }
            }
            Paint barPaint = new Paint();
            // Both bar colors keep their RGB with alpha set to 192.
            int translucentBackground = ColorMath.withAlpha(backgroundColor, 192);
            int translucentBar = ColorMath.withAlpha(barColor, 192);
            if(orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                // The portrait bar runs from the top down to scaledTopOffset, across the width
                // plus 10 pixels.
                int barWidth = 10 + bitmapWidth;
                // Top bar at alpha 192: style 0 uses backgroundColor, style 1 barColor, and style 3 a
                // full barColor-to-backgroundColor fade. Style 2 is barColor with a fade to
                // backgroundColor starting at min(0.9 * offset, 10).
                // Other values draw no bar.
                switch(barStyle)
                {
                case 0:
                    barPaint.setColor(translucentBackground);
                    canvas.drawRect(0.0F, 0.0F, barWidth, scaledTopOffset, barPaint);
                    break;

                case 1:
                    barPaint.setColor(translucentBar);
                    canvas.drawRect(0.0F, 0.0F, barWidth, scaledTopOffset, barPaint);
                    break;

                case 2:
                    barPaint.setColor(translucentBar);
                    canvas.drawRect(0.0F, 0.0F, barWidth, scaledTopOffset, barPaint);
                    // E.g. an offset of 60 puts the fade start at 10, and an offset of 5 puts it
                    // at 4.5.
                    float fadeTop = Math.min(9F * scaledTopOffset / 10F, 10F);
                    barPaint.setShader(new LinearGradient(0.0F, fadeTop, 0.0F, scaledTopOffset, translucentBar, translucentBackground, android.graphics.Shader.TileMode.CLAMP));
                    canvas.drawRect(0.0F, fadeTop, barWidth, scaledTopOffset, barPaint);
                    break;

                case 3:
                    barPaint.setShader(new LinearGradient(0.0F, 0.0F, 0.0F, scaledTopOffset, translucentBar, translucentBackground, android.graphics.Shader.TileMode.CLAMP));
                    canvas.drawRect(0.0F, 0.0F, barWidth, scaledTopOffset, barPaint);
                    break;
                }
            } else
            {
                // In landscape the bar fills the area right of the strip over the full height plus
                // 10. Style 2 fades from backgroundColor to barColor, left to right, over min(one
                // tenth of that width, 10). Style 3 fades across the whole area.
                int barHeight = 10 + bitmapHeight;
                switch(barStyle)
                {
                case 0:
                    barPaint.setColor(translucentBackground);
                    canvas.drawRect(scaledStripWidth, 0.0F, canvasWidth, barHeight, barPaint);
                    break;

                case 1:
                    barPaint.setColor(translucentBar);
                    canvas.drawRect(scaledStripWidth, 0.0F, canvasWidth, barHeight, barPaint);
                    break;

                case 2:
                    barPaint.setColor(translucentBar);
                    canvas.drawRect(scaledStripWidth, 0.0F, canvasWidth, barHeight, barPaint);
                    float fadeRight = scaledStripWidth + Math.min((canvasWidth - scaledStripWidth) / 10F, 10F);
                    barPaint.setShader(new LinearGradient(scaledStripWidth, 0.0F, fadeRight, 0.0F, translucentBackground, translucentBar, android.graphics.Shader.TileMode.CLAMP));
                    canvas.drawRect(scaledStripWidth, 0.0F, fadeRight, barHeight, barPaint);
                    break;

                case 3:
                    barPaint.setShader(new LinearGradient(scaledStripWidth, 0.0F, canvasWidth, 0.0F, translucentBackground, translucentBar, android.graphics.Shader.TileMode.CLAMP));
                    canvas.drawRect(scaledStripWidth, 0.0F, canvasWidth, barHeight, barPaint);
                    break;
                }
            }
            // Unlike renderBackground, this path sets the drawable itself. It records slot 0's
            // density so applyWithTransition can copy it. The density factor here is 1.0, while
            // renderBackground uses 1.01.
            BitmapDrawable drawable = new BitmapDrawable(bitmaps[0]);
            drawable.setAntiAlias(true);
            drawable.setGravity(0x11000011);
            drawable.setTargetDensity(targetDensity);
            slotDensities[0] = targetDensity;
            view.setBackgroundDrawable(drawable);
            return 0;
        }
        catch(Exception exception)
        {
            // Any failure while drawing falls back to fallbackColor and still returns 0.
            view.setBackgroundColor(fallbackColor);
        }
        finally
        {
            if(blurred != null && blurred != bitmap)
                blurred.recycle();
        }
        return 0;
    }

    /**
     * Returns the slot drawn into, or -1 when nothing was drawn. blurRadius > 0 blurs the image.
     * When flat is off, saturation in [0, 1) and brightness in (0, 1) filter the image.
     * overlayColor is an overlay or fill color.
     */
    public static int renderBackground(Context context, View view, Bitmap bitmap, boolean flat, int blurRadius, float saturation, float brightness, int mode, 
            int gradientColors[], int overlayColor, int fallbackColor)
    {
        if(view == null)
            return -1;
        // With neither an image nor a gradient there is nothing to draw, and only modes 0 and 10
        // set the fallback color.
        if(bitmap == null && gradientColors == null)
        {
            if(mode == 0 || mode == 10)
                view.setBackgroundColor(fallbackColor);
            return -1;
        }
        Bitmap image = bitmap;
        if(bitmap != null)
        {
            // A blurred result is a bitmap owned by this call and is recycled in the finally
            // block. The caller's bitmap is never recycled here.
            if(blurRadius > 0)
                image = BitmapUtils.blurBitmap(context, bitmap, blurRadius, computeBlurMaxSize(bitmap), true);
            else
                image = bitmap;
        }
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        int imageWidth;
        int imageHeight;
        boolean portrait;
        int slot;
        int densityDpi;
        Point screenSize;
        int renderWidth;
        int renderHeight;
        boolean fullResolution;
        if(image != null)
            imageWidth = image.getWidth();
        else
            imageWidth = 0;
        if(image != null)
            imageHeight = image.getHeight();
        else
            imageHeight = 0;
        if(view.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            portrait = true;
        else
            portrait = false;
        // Slot 0 for mode 0, slot 2 for mode 10, slot 1 for every other mode
        if(mode == 0)
            slot = 0;
        else
        if(mode == 10)
            slot = 2;
        else
            slot = 1;
        screenSize = DisplayUtils.getScreenSize(context);
        renderWidth = screenSize.x;
        renderHeight = screenSize.y;
        // Slot 1 always takes its size from the screen. Slots 0 and 2 use the laid-out view size
        // when it is available.
        if(slot != 1 && viewWidth > 0 && viewHeight > 0)
        {
            renderWidth = viewWidth;
            renderHeight = viewHeight;
        }
        densityDpi = DisplayUtils.getDensityDpi(context);
        // Any blur requests the smaller bitmap, so only unblurred renders may get the larger one.
        if(blurRadius > 0)
            fullResolution = false;
        else
            fullResolution = true;
        // Mode 0 with flat set and overlayColor == 0 draws no image, so the smaller bitmap size is
        // chosen.
        if(fullResolution && mode == 0 && flat && overlayColor == 0)
            fullResolution = false;
        // E.g. for slot 1 on a high-end device, a bitmap and a 1080x2340 screen give a short side
        // of 500, downscale 2.16, a 500x1083 bitmap, and a target density of 480 * 2.16 * 1.01 ≈
        // 1047.
        float downscale = (float)Math.min(renderWidth, renderHeight) / getBitmapShortSide(context, slot, bitmap, fullResolution);
        float scaledViewWidth = viewWidth / downscale;
        float scaledViewHeight = viewHeight / downscale;
        int bitmapWidth = Math.round(renderWidth / downscale);
        int bitmapHeight = Math.round(renderHeight / downscale);
        int targetDensity = Math.round(densityDpi * downscale * 1.01F);
        try
        {
            // The slot is reused and cleared when its size matches. Otherwise it is reallocated.
            if(bitmaps[slot] == null)
                bitmaps[slot] = Bitmap.createBitmap(bitmapWidth, bitmapHeight, android.graphics.Bitmap.Config.ARGB_8888);
            else
            if(bitmaps[slot].getWidth() != bitmapWidth || bitmaps[slot].getHeight() != bitmapHeight)
                bitmaps[slot] = Bitmap.createBitmap(bitmapWidth, bitmapHeight, android.graphics.Bitmap.Config.ARGB_8888);
            else
                bitmaps[slot].eraseColor(0);
            Canvas canvas = new Canvas(bitmaps[slot]);
            float imageScale = 1.0F;
            int drawImage = 0;
            // The image is scaled to cover the bitmap: the larger ratio makes it fill both
            // directions. E.g. a 1000x1000 image into 500x1083 gives max(0.5, 1.083) = 1.083.
            if(image != null)
            {
                drawImage = 1;
                if(imageWidth > 0 && imageHeight > 0)
                    imageScale = Math.max((float)bitmapWidth / imageWidth, (float)bitmapHeight / imageHeight);
            }
            // Fills the slot with overlayColor, shrinks the image to 70 percent, and marks the slot
            // so it is not cross-faded. overlayColor == 0 leaves only the fill.
            if(mode == 0 && flat)
            {
                bitmaps[slot].eraseColor(overlayColor);
                slotErased[slot] = true;
                imageScale = (float)(0.69999998807907104D * imageScale);
                if(overlayColor == 0)
                    drawImage = 0;
            } else
            {
                slotErased[slot] = false;
            }
            if(drawImage != 0)
            {
                Paint imagePaint = new Paint();
                imagePaint.setAntiAlias(true);
                imagePaint.setFilterBitmap(true);
                Matrix imageMatrix = new Matrix();
                // Centers the image on the origin, scales it, then moves it to the bitmap center.
                // Modes other than 0 and 10 enlarge it by another 20 percent. They also rotate it
                // 5 degrees about the bitmap's top-left corner, because the rotation comes after
                // the final translation.
                imageMatrix.setTranslate(-imageWidth / 2, -imageHeight / 2);
                imageMatrix.postScale(imageScale, imageScale);
                if(mode != 0 && mode != 10)
                    imageMatrix.postScale(1.2F, 1.2F);
                imageMatrix.postTranslate(bitmapWidth / 2, bitmapHeight / 2);
                if(mode != 0 && mode != 10)
                    imageMatrix.postRotate(5F);
                // Brightness scaling is applied only together with a saturation in range.
                if(!flat && saturation >= 0.0F && saturation < 1.0F)
                {
                    ColorMatrix imageColors = new ColorMatrix();
                    imageColors.setSaturation(saturation);
                    if(brightness > 0.0F && brightness < 1.0F)
                    {
                        ColorMatrix brightnessScale = new ColorMatrix();
                        brightnessScale.setScale(brightness, brightness, brightness, 1.0F);
                        imageColors.postConcat(brightnessScale);
                    }
                    imagePaint.setColorFilter(new ColorMatrixColorFilter(imageColors));
                }
                canvas.drawBitmap(image, imageMatrix, imagePaint);
            }
            // tintColors may reset gradientMode, so it must run before the layout check below.
            if(gradientColors != null)
            {
                Paint gradientPaint = new Paint();
                int tinted[] = tintColors(gradientColors, mode);
                int gradientAlpha;
                // Gradient alpha is 0x80 over an image and 0xc0 without one, and opaque for modes
                // other than 0 and 10. A nonzero overlayColor replaces it with its own alpha.
                if(image != null)
                    gradientAlpha = 0x80000000;
                else
                    gradientAlpha = 0xc0000000;
                if(mode != 0 && mode != 10)
                    gradientAlpha = 0xff000000;
                if(image == null && overlayColor != 0)
                {
                    // Without an image, overlayColor is drawn fully opaque whatever its alpha.
                    gradientAlpha = overlayColor & 0xff000000;
                    gradientPaint.setColor(0xff000000 | overlayColor);
                    canvas.drawRect(0.0F, 0.0F, bitmapWidth, bitmapHeight, gradientPaint);
                } else
                if(image != null && overlayColor != 0)
                {
                    // With an image, the overlay is drawn over it at alpha 192 for modes 1 to 3
                    // and at alpha 160 for every other mode.
                    gradientAlpha = overlayColor & 0xff000000;
                    switch(mode)
                    {
                    default:
                        gradientPaint.setColor(ColorMath.withAlpha(overlayColor, 160));
                        break;

                    case 1:
                        gradientPaint.setColor(ColorMath.withAlpha(overlayColor, 192));
                        break;

                    case 2:
                        gradientPaint.setColor(ColorMath.withAlpha(overlayColor, 192));
                        break;

                    case 3:
                        gradientPaint.setColor(ColorMath.withAlpha(overlayColor, 192));
                        break;
                    }
                    canvas.drawRect(0.0F, 0.0F, bitmapWidth, bitmapHeight, gradientPaint);
                }
                // Each tinted color keeps its RGB and takes the chosen alpha. E.g. an overlayColor
                // of 0x00123456 gives alpha 0, so the gradient draws nothing visible.
                tinted[0] = gradientAlpha | tinted[0] & 0xffffff;
                tinted[1] = gradientAlpha | tinted[1] & 0xffffff;
                tinted[2] = gradientAlpha | tinted[2] & 0xffffff;
                // Layout 2 splits at mid-height, fading tinted[2] to tinted[1] on top and tinted[1]
                // to tinted[0] below. Other layouts fade tinted[1] at the top to tinted[0] at the
                // bottom.
                if(gradientMode == 2)
                {
                    gradientPaint.setShader(new LinearGradient(0.0F, bitmapHeight / 2, 0.0F, bitmapHeight, tinted[1], tinted[0], android.graphics.Shader.TileMode.CLAMP));
                    gradientPaint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_OVER));
                    canvas.drawRect(0.0F, bitmapHeight / 2, bitmapWidth, bitmapHeight, gradientPaint);
                    gradientPaint.setShader(new LinearGradient(0.0F, 0.0F, 0.0F, bitmapHeight / 2, tinted[2], tinted[1], android.graphics.Shader.TileMode.CLAMP));
                    gradientPaint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_OVER));
                    canvas.drawRect(0.0F, 0.0F, bitmapWidth, bitmapHeight / 2, gradientPaint);
                } else
                {
                    gradientPaint.setShader(new LinearGradient(0.0F, 0.0F, 0.0F, bitmapHeight, tinted[1], tinted[0], android.graphics.Shader.TileMode.CLAMP));
                    gradientPaint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_OVER));
                    canvas.drawRect(0.0F, 0.0F, bitmapWidth, bitmapHeight, gradientPaint);
                }
                // Picks 0, 1 or 2 at random, which changes the next call's tinting and layout.
                gradientMode = (int)(Math.random() * 3D);
            } else
            if((mode == 1 || mode == 2 || mode == 3) && overlayColor != 0)
            {
                Paint fillPaint = new Paint();
                fillPaint.setColor(overlayColor);
                canvas.drawRect(0.0F, 0.0F, bitmapWidth, bitmapHeight, fillPaint);
            }
            // The density is recorded only after drawing succeeds, so a failed render keeps the
            // slot's earlier density.
            slotDensities[slot] = targetDensity;
        }
        catch(Exception exception)
        {
            if(mode == 0 || mode == 10)
                view.setBackgroundColor(fallbackColor);
            // -1 tells callers not to install the slot.
            return -1;
        }
        finally
        {
            if(image != null && image != bitmap)
                image.recycle();
        }
        return slot;
    }

    /**
     * Snapshots the mode's slot into slot 3, renders over the slot, then cross-fades from the
     * snapshot to the new render over 300 ms. It sets the new bitmap directly when there was no
     * earlier render or when either side is a flat fill. The slot choice must match
     * renderBackground's.
     */
    public static void applyWithTransition(Context context, View view, Bitmap bitmap, boolean flat, int blurRadius, float saturation, 
            float brightness, int mode, int gradientColors[], int overlayColor, int fallbackColor)
    {
        int slot;
        if(mode == 0)
            slot = 0;
        else
        if(mode == 10)
            slot = 2;
        else
            slot = 1;
        try
        {
            // Slot 3 keeps a copy of the previous background to fade from
            if(bitmaps[slot] != null)
            {
                // A copy is needed because renderBackground erases and redraws the same slot
                // bitmap when its size is unchanged. RGB_565 stores no alpha channel.
                bitmaps[3] = bitmaps[slot].copy(android.graphics.Bitmap.Config.RGB_565, false);
                slotErased[3] = slotErased[slot];
                slotDensities[3] = slotDensities[slot];
            } else
            {
                bitmaps[3] = null;
            }
            int renderedSlot = renderBackground(context, view, bitmap, flat, blurRadius, saturation, brightness, mode, gradientColors, overlayColor, fallbackColor);
            if(renderedSlot >= 0)
            {
                if(bitmaps[3] != null && !slotErased[renderedSlot] && !slotErased[3])
                {
                    // Layer 0 is the old snapshot and layer 1 the new render. startTransition
                    // fades from the first to the second.
                    BitmapDrawable layers[] = new BitmapDrawable[2];
                    layers[0] = new BitmapDrawable(bitmaps[3]);
                    layers[0].setAntiAlias(true);
                    layers[0].setGravity(0x11000011);
                    layers[0].setTargetDensity(slotDensities[3]);
                    layers[1] = new BitmapDrawable(bitmaps[renderedSlot]);
                    layers[1].setAntiAlias(true);
                    layers[1].setGravity(0x11000011);
                    layers[1].setTargetDensity(slotDensities[renderedSlot]);
                    TransitionDrawable transition = new TransitionDrawable(layers);
                    transition.setCrossFadeEnabled(true);
                    view.setBackgroundDrawable(transition);
                    transition.startTransition(300);
                } else
                {
                    BitmapDrawable drawable = new BitmapDrawable(bitmaps[renderedSlot]);
                    drawable.setAntiAlias(true);
                    drawable.setGravity(0x11000011);
                    drawable.setTargetDensity(slotDensities[renderedSlot]);
                    view.setBackgroundDrawable(drawable);
                }
            }
        }
        catch(Exception exception)
        {
            // Only modes 0 and 10 fall back to a plain color on failure.
            if(mode == 0 || mode == 10)
                view.setBackgroundColor(fallbackColor);
        }
    }

}
