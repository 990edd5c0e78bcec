package unnamed;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Colours taken from album art for the player's backgrounds.
 */
public class BitmapColorUtil {
    /**
     * Average colour of a strip along one edge of the bitmap: edge 1 is the right edge, edge 2
     * the bottom edge, any other value the whole bitmap. position moves the strip inwards, from
     * 0 (on the edge) to 1 (the opposite edge). The strip is a tenth of the bitmap wide.
     */
    public static int extractColor(Bitmap bitmap, float position, int edge) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int left = 0, top = 0, right = width, bottom = height;
        if (edge == 1) {
            int strip = Math.max(1, width / 10);
            right = Math.max(strip, Math.round(width - position * (width - strip)));
            left = right - strip;
        } else if (edge == 2) {
            int strip = Math.max(1, height / 10);
            bottom = Math.max(strip, Math.round(height - position * (height - strip)));
            top = bottom - strip;
        }
        long r = 0, g = 0, b = 0;
        int count = 0;
        int stepX = Math.max(1, (right - left) / 32);
        int stepY = Math.max(1, (bottom - top) / 32);
        for (int y = top; y < bottom; y += stepY) {
            for (int x = left; x < right; x += stepX) {
                int c = bitmap.getPixel(x, y);
                r += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                b += c & 0xFF;
                count++;
            }
        }
        if (count == 0) {
            return 0xFF000000;
        }
        return 0xFF000000 | (int) (r / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
    }

    /**
     * The three most frequent colours of the bitmap, most frequent first. Colours are counted
     * after reducing each channel to 4 bits; a bitmap with fewer colours repeats the first one.
     */
    public static int[] extractColors(Bitmap bitmap) {
        Bitmap small = Bitmap.createScaledBitmap(bitmap, 32, 32, true);
        Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
        for (int y = 0; y < small.getHeight(); y++) {
            for (int x = 0; x < small.getWidth(); x++) {
                int c = small.getPixel(x, y) & 0xF0F0F0;
                Integer n = counts.get(c);
                counts.put(c, n == null ? 1 : n + 1);
            }
        }
        if (small != bitmap) {
            small.recycle();
        }
        int[] colors = new int[3];
        int[] best = new int[3];
        int found = 0;
        for (Map.Entry<Integer, Integer> entry : counts.entrySet()) {
            int n = entry.getValue();
            for (int i = 0; i < 3; i++) {
                if (i >= found || n > best[i]) {
                    for (int j = 2; j > i; j--) {
                        best[j] = best[j - 1];
                        colors[j] = colors[j - 1];
                    }
                    best[i] = n;
                    // the middle of the reduced colour's range
                    colors[i] = 0xFF000000 | entry.getKey() | 0x080808;
                    found = Math.min(3, found + 1);
                    break;
                }
            }
        }
        for (int i = Math.max(found, 1); i < 3; i++) {
            colors[i] = colors[0];
        }
        return colors;
    }
}
