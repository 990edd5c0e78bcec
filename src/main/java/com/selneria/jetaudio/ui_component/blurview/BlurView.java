package com.selneria.jetaudio.ui_component.blurview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * FrameLayout that shows a blurred copy of what lies behind it in the root view it was set up
 * with, tinted by the overlay colour, under its own children. The root is drawn at 1/8 size and
 * box-blurred, so the blur radius is in full-size pixels. While blur is disabled, or before
 * setupWith, it draws like a plain FrameLayout.
 */
public class BlurView extends FrameLayout {
    public static final int SCALE = 8;

    public ViewGroup rootView;
    public float blurRadius = 16f;
    public int overlayColor = 0;
    public boolean blurEnabled = true;
    // True while the root is drawn into the blur bitmap, so this view leaves itself out
    public boolean capturing = false;
    public Bitmap blurBitmap;
    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public final Rect destRect = new Rect();

    public BlurView(Context context) {
        this(context, null);
    }

    public BlurView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public BlurView setupWith(ViewGroup rootView) {
        this.rootView = rootView;
        invalidate();
        return this;
    }

    public BlurView setBlurRadius(float radius) {
        blurRadius = radius;
        invalidate();
        return this;
    }

    public BlurView setOverlayColor(int color) {
        overlayColor = color;
        invalidate();
        return this;
    }

    public int getOverlayColor() {
        return overlayColor;
    }

    public BlurView setBlurEnabled(boolean enabled) {
        blurEnabled = enabled;
        invalidate();
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        if (capturing) {
            return;
        }
        if (blurEnabled && rootView != null && getWidth() > 0 && getHeight() > 0) {
            if (captureRoot()) {
                destRect.set(0, 0, getWidth(), getHeight());
                canvas.drawBitmap(blurBitmap, null, destRect, paint);
            }
            canvas.drawColor(overlayColor);
        }
        super.draw(canvas);
    }

    // Draws the part of the root behind this view into blurBitmap and blurs it
    public final boolean captureRoot() {
        int width = (getWidth() + SCALE - 1) / SCALE;
        int height = (getHeight() + SCALE - 1) / SCALE;
        if (blurBitmap == null || blurBitmap.getWidth() != width || blurBitmap.getHeight() != height) {
            blurBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        int[] own = new int[2];
        int[] root = new int[2];
        getLocationInWindow(own);
        rootView.getLocationInWindow(root);
        Canvas canvas = new Canvas(blurBitmap);
        blurBitmap.eraseColor(0);
        canvas.scale(1f / SCALE, 1f / SCALE);
        canvas.translate(root[0] - own[0], root[1] - own[1]);
        capturing = true;
        try {
            rootView.draw(canvas);
        } catch (Exception e) {
            return false;
        } finally {
            capturing = false;
        }
        int radius = Math.round(blurRadius / SCALE);
        if (radius > 0) {
            int[] pixels = new int[width * height];
            blurBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            // Three box blurs come close to a gaussian blur
            for (int pass = 0; pass < 3; pass++) {
                boxBlur(pixels, width, height, radius, true);
                boxBlur(pixels, width, height, radius, false);
            }
            blurBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        return true;
    }

    // One box blur along the rows (horizontal) or the columns, with the edge pixels repeated
    public static void boxBlur(int[] pixels, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int[] line = new int[length];
        int window = 2 * radius + 1;
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[horizontal ? l * width + i : i * width + l];
            }
            long a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = line[Math.max(0, Math.min(length - 1, i))];
                a += c >>> 24; r += (c >> 16) & 0xFF; g += (c >> 8) & 0xFF; b += c & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                int out = (int) (a / window) << 24 | (int) (r / window) << 16 | (int) (g / window) << 8 | (int) (b / window);
                pixels[horizontal ? l * width + i : i * width + l] = out;
                int cOut = line[Math.max(0, i - radius)];
                int cIn = line[Math.min(length - 1, i + radius + 1)];
                a += (cIn >>> 24) - (cOut >>> 24);
                r += ((cIn >> 16) & 0xFF) - ((cOut >> 16) & 0xFF);
                g += ((cIn >> 8) & 0xFF) - ((cOut >> 8) & 0xFF);
                b += (cIn & 0xFF) - (cOut & 0xFF);
            }
        }
    }
}
