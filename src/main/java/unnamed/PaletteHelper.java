package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Vibrant colours of an artwork for the notification background: the average of the artwork's
 * strongly coloured pixels, taken over a small copy of the bitmap. When no pixel qualifies (or
 * there is no bitmap) the given default is returned, which callers set to 0 to fall back to the
 * dominant colour.
 */
public class PaletteHelper {
    /** Which vibrant pixels count: DARK only dark ones, LIGHT only light ones. */
    public enum Tone {
        DARK, LIGHT
    }

    // Side of the copy the pixels are read from
    private static final int SAMPLE_SIZE = 48;
    // A pixel is vibrant from this HSV saturation on
    private static final float MIN_SATURATION = 0.35f;

    /** The average of the vibrant pixels of medium brightness. */
    public static int getVibrantColor(Bitmap bitmap, int defaultColor) {
        return averageColor(bitmap, 0.3f, 0.85f, defaultColor);
    }

    /** The average of the dark or of the light vibrant pixels. */
    public static int getVibrantSwatchColor(Bitmap bitmap, Tone tone, int defaultColor) {
        if (tone == Tone.DARK) {
            return averageColor(bitmap, 0.0f, 0.45f, defaultColor);
        }
        return averageColor(bitmap, 0.55f, 1.0f, defaultColor);
    }

    /**
     * Opaque average of the opaque pixels whose saturation is at least MIN_SATURATION and whose
     * HSV value lies between minValue and maxValue.
     */
    private static int averageColor(Bitmap bitmap, float minValue, float maxValue, int defaultColor) {
        if (bitmap == null || bitmap.isRecycled()) {
            return defaultColor;
        }
        Bitmap sample = Bitmap.createScaledBitmap(bitmap, SAMPLE_SIZE, SAMPLE_SIZE, true);
        int[] pixels = new int[SAMPLE_SIZE * SAMPLE_SIZE];
        sample.getPixels(pixels, 0, SAMPLE_SIZE, 0, 0, SAMPLE_SIZE, SAMPLE_SIZE);
        if (sample != bitmap) {
            sample.recycle();
        }
        float[] hsv = new float[3];
        long red = 0, green = 0, blue = 0;
        int count = 0;
        for (int pixel : pixels) {
            if (Color.alpha(pixel) < 128) {
                continue;
            }
            Color.colorToHSV(pixel, hsv);
            if (hsv[1] < MIN_SATURATION || hsv[2] < minValue || hsv[2] > maxValue) {
                continue;
            }
            red += Color.red(pixel);
            green += Color.green(pixel);
            blue += Color.blue(pixel);
            count++;
        }
        if (count == 0) {
            return defaultColor;
        }
        return Color.rgb((int) (red / count), (int) (green / count), (int) (blue / count));
    }
}
