/*
 * Pure static helpers on packed ARGB ints: per-channel alpha changes, HSV-based edits of value and
 * saturation, alpha compositing of two colors, rough brightness measures with dark and
 * black-or-white tests, and lookup of a color from the current theme. The HSV edits all split off
 * the alpha, convert RGB to HSV, change one component, convert back and restore the original
 * alpha.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

public class ColorMath {
	
	/**
	 * Changes only the alpha byte by diff and clamps it to 0..255, so alpha 200 with diff 100
	 * gives 255 and alpha 30 with diff -50 gives 0.
	 */
	public static int addChannels(int color, int diff) {
		int newalpha = Color.alpha(color);
		newalpha += diff;
		newalpha = Math.min(newalpha, 255);
		newalpha = Math.max(newalpha, 0);
		
        return (newalpha << 24) | (color & 0x00FFFFFF); 
	}
	
	/**
	 * newalpha is shifted without masking, so callers must pass 0..255 or the high bits spill past
	 * the alpha byte.
	 */
	public static int withAlpha(int color, int newalpha) {
        return (newalpha << 24) | (color & 0x00FFFFFF); 
	}
	
	/**
	 * Adds diff to the HSV value and clamps it to [0, 1]; a value of 0.8 shifted by 0.3 ends at
	 * 1.0.
	 */
	public static int shiftLightness(int color, float diff) {
		float[] hsv = new float[3];
		
        int oldalpha = Color.alpha(color);
		int rgb = color;

		Color.RGBToHSV(Color.red(rgb), Color.green(rgb), Color.blue(rgb), hsv);
		hsv[2] += diff;
		hsv[2] = Math.min(Math.max(hsv[2], 0), 1.0f);
		
		// HSVToColor returns an opaque color, so the saved alpha is put back.
		return withAlpha(Color.HSVToColor(hsv), oldalpha);
	}
	
	/**
	 * Raises the HSV value to at least minBrightness and leaves brighter colors unchanged.
	 */
	public static int lighten(int color, float minBrightness) {
		float[] hsv = new float[3];
		
        int oldalpha = Color.alpha(color);
		int rgb = color;
		
		Color.RGBToHSV(Color.red(rgb), Color.green(rgb), Color.blue(rgb), hsv);
		hsv[2] = Math.max(hsv[2], minBrightness);
		
		return withAlpha(Color.HSVToColor(hsv), oldalpha);
	}
	
	/**
	 * Caps the HSV value at maxBrightness and leaves darker colors unchanged.
	 */
	public static int darken(int color, float maxBrightness) {
		float[] hsv = new float[3];
		
        int oldalpha = Color.alpha(color);
		int rgb = color;
		
		Color.RGBToHSV(Color.red(rgb), Color.green(rgb), Color.blue(rgb), hsv);
		hsv[2] = Math.min(hsv[2], maxBrightness);

		return withAlpha(Color.HSVToColor(hsv), oldalpha);
	}
	
	/**
	 * Sets the HSV value (brightness) to the given level; hue, saturation and alpha stay.
	 */
	public static int saturate(int color, float brightness) {
		float[] hsv = new float[3];
		
        int oldalpha = Color.alpha(color);
		int rgb = color;
		
		Color.RGBToHSV(Color.red(rgb), Color.green(rgb), Color.blue(rgb), hsv);
		hsv[2] = brightness;
		
		return withAlpha(Color.HSVToColor(hsv), oldalpha);
	}

	/**
	 * Caps HSV saturation at maxSaturation; hue, value and alpha are kept.
	 */
	public static int desaturate(int color, float maxSaturation) {
		float[] hsv = new float[3];
		
        int oldalpha = Color.alpha(color);
		int rgb = color;
		
		Color.RGBToHSV(Color.red(rgb), Color.green(rgb), Color.blue(rgb), hsv);
		hsv[1] = Math.min(hsv[1], maxSaturation);

		return withAlpha(Color.HSVToColor(hsv), oldalpha);
	}

	/**
	 * Overwrites the given array in place and returns that same array.
	 */
	public static int[] atMostSaturationAll(int[] colors, float maxSaturation) {
        for (int i = 0; i < colors.length; i++) {
            colors[i] = desaturate(colors[i], maxSaturation);
        }
        
        return colors;
	}

	public static int setBrightness(int color, float brightness) {
		float[] hsv = new float[3];
		
        int oldalpha = Color.alpha(color);
		int rgb = color;
		
		Color.RGBToHSV(Color.red(rgb), Color.green(rgb), Color.blue(rgb), hsv);
		hsv[2] = brightness;
		
		return withAlpha(Color.HSVToColor(hsv), oldalpha);
	}
	
	public static int[] setBrightnessAll(int[] colors, float brightness) {
        for (int i = 0; i < colors.length; i++) {
            colors[i] = setBrightness(colors[i], brightness);
        }

        return colors;
	}
	
	/**
	 * Integer source-over alpha: the result is opaque in proportion to how much light both layers
	 * block; a1 = a2 = 128 gives 255 - (127*127)/255 = 192.
	 */
	public static int overAlpha(int a1, int a2) {
		return 255 - ((255 - a2) * (255 - a1)) / 255;
	}
	
	/**
	 * Averages the top and bottom channel by their visible weights and divides by the combined
	 * alpha; c1 = 0, a1 = 255, c2 = 255, a2 = 128, aSum = 255 gives 255*255*128/255/255 = 128. A
	 * zero combined alpha returns 0 instead of dividing by zero.
	 */
	public static int blendChannel(int c1, int a1, int c2, int a2, int aSum) {
		if (aSum == 0) return 0;
		return (c2 * 255 * a2 + c1 * a1 *(255 - a2)) / aSum / 255;
	}
	
	/** color1(bottom) 위에 color2(top)을 겹쳐 놓은 결과를 반환한다. */
	public static int blend(int color1, int color2) {
		int a1 = Color.alpha(color1);
		int a2 = Color.alpha(color2);
		int ret = overAlpha(a1, a2);
		
		int r = blendChannel(Color.red(color1), a1, Color.red(color2), a2, ret);
		int g = blendChannel(Color.green(color1), a1, Color.green(color2), a2, ret);
		int b = blendChannel(Color.blue(color1), a1, Color.blue(color2), a2, ret);
		
		return Color.argb(ret, r, g, b);
	}
	
	/** color1(bottom) 위에 color2(top)을 겹쳐 놓은 결과를 불투명색일 경우를 반환한다. */
	public static int blendOpaque(int color1, int color2) {
		// Keeps the composited RGB from blend and forces the alpha to 255.
		return withAlpha(blend(color1, color2), 255);
	}
	
	public static int getColorAccent(Context context) {
		return ColorMath.resolveThemeColor(context, android.R.attr.colorAccent);
	}
	
	/**
	 * Integer mean of R, G and B, in the range 0..255.
	 */
	public static int getAverageBrightness(int color) {
		return (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;
	}
	
	/**
	 * Weighted perceived brightness, the square root of the weighted squared channels, giving 0
	 * for black and 255 for white because the weights sum to 1.0.
	 */
	public static int luminance(int color) {
		return (int)Math.sqrt(Color.red(color) * Color.red(color) * 0.241 + Color.green(color) * Color.green(color) * 0.691 + Color.blue(color) * Color.blue(color) * 0.068);
	}
	
	/**
	 * The attribute resolves either to a color resource id, which is looked up, or to a raw color
	 * in data; any exception yields 0, which is transparent black.
	 */
	public static int resolveThemeColor(Context context, int colorAttr) {
		try {
			TypedValue value = new TypedValue();
			context.getTheme().resolveAttribute(colorAttr, value, true);
			if (value.resourceId != 0)
				return ContextCompat.getColor(context, value.resourceId);
			else
				return value.data;
		}
		catch (Exception ignore) {
			return 0;
		}
	}
	
	/**
	 * True for near-black (value below 0.1) or for near-white (saturation below 0.1 and value
	 * above 0.9).
	 */
	public static boolean isBlackOrWhite(int color) {
		float[] hsv = new float[3];
		Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
		float b = hsv[2];
		
		return b < 0.1 || (hsv[1] < 0.1 && b > 0.9);
	}
	
	/**
	 * A luminance under 160 on the 0..255 scale from luminance counts as dark.
	 */
	public static boolean isDark(int color) {
		return ColorMath.luminance(color) < 160;
	}
	
	/**
	 * Unlike isBlackOrWhite, any low-saturation color counts here, so grays of every brightness
	 * match.
	 */
	public static boolean isNearBlackOrGray(int color) {
		float[] hsv = new float[3];
		Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
		float b = hsv[2];
		
		return b < 0.1 || hsv[1] < 0.1;
	}
	
}
