/*
 * Static helpers for unit conversion, a blink animation and window geometry. Most geometry methods
 * take one path: when BuildUtils.supportsCutoutModeAlways is true they read bounds and insets from
 * the window manager's current WindowMetrics. Any exception is swallowed, and a size that still
 * has a zero dimension falls back to the default Display's width and height. The inset and flag
 * methods have no Display fallback and return zeros or false when the query throws.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

public class DisplayUtils
{
    /**
     * Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the result is n times the display density,
     * truncated by the cast: 10 dp at density 2.75 gives 27.5 and then 27.
     */
    public static int dpToPx(final Context context, final int n) {
        return (int)TypedValue.applyDimension(1, n, context.getResources().getDisplayMetrics());
    }
    
    /**
     * Works as the inverse of dpToPx without rounding, so 27 px at density 2.75 comes back as
     * about 9.82 rather than 10.
     */
    public static float pxToDp(final Context context, final float n) {
        return n / context.getResources().getDisplayMetrics().density;
    }
    
    public static void blink(final TextView textView) {
        // Three repeats of a 300 ms fade make four passes, 1200 ms in all.
        startBlink(textView, 300, 3);
    }
    
    public static void startBlink(final TextView textView, final int duration, final int repeatCount) {
        final Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration((long)duration);
        alphaAnimation.setRepeatCount(repeatCount);
        // Mode 2 is Animation.REVERSE, so the passes alternate between fading out and fading back
        // in.
        alphaAnimation.setRepeatMode(2);
        textView.startAnimation(alphaAnimation);
    }
    
    public static boolean isGestureNavigation(final Activity activity) {
        try {
            if (BuildUtils.supportsCutoutModeAlways()) {
                final WindowInsets windowInsets = activity.getSystemService(WindowManager.class).getCurrentWindowMetrics().getWindowInsets();
                final Insets insetsIgnoringVisibility = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemGestures());
                final Insets insetsIgnoringVisibility2 = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars());
                // Only left and right insets count: the window is treated as gesture navigation
                // when side gesture areas exist while the navigation bar has no side inset. An
                // exception, or the unsupported path, returns false.
                final boolean hasGestureInsets = insetsIgnoringVisibility.left > 0 || insetsIgnoringVisibility.right > 0;
                final boolean hasNavigationInsets = insetsIgnoringVisibility2.left > 0 || insetsIgnoringVisibility2.right > 0;
                if (hasGestureInsets && !hasNavigationInsets) {
                    return true;
                }
            }
        }
        catch (Exception ex) {}
        return false;
    }
    
    public static int getDensityDpi(final Context context) {
        int configDpi = 0;
        try {
            // The configuration's densityDpi is read only when supportsBackgroundBlur holds. A 0
            // there, an exception or the other path falls back to the display metrics' value.
            if (BuildUtils.supportsBackgroundBlur()) {
                configDpi = context.getResources().getConfiguration().densityDpi;
            }
        }
        catch (Exception ex) {}
        int densityDpi = configDpi;
        if (configDpi == 0) {
            densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        }
        return densityDpi;
    }
    
    public static Rect getSafeWindowRect(final Context context) {
        Rect rect = new Rect(0, 0, 0, 0);
        try {
            if (BuildUtils.supportsCutoutModeAlways()) {
                final WindowMetrics windowMetrics = context.getSystemService(WindowManager.class).getCurrentWindowMetrics();
                final Rect bounds = windowMetrics.getBounds();
                rect = new Rect(0, 0, bounds.width(), bounds.height());
                final Insets insets = windowMetrics.getWindowInsets().getInsets(WindowInsets.Type.systemBars());
                // The rectangle is shrunk by the visible system bar insets on each side: bounds of
                // 1080x2400 with insets top 80 and bottom 120 give Rect(0, 80, 1080, 2280).
                rect = new Rect(insets.left, insets.top, rect.width() - insets.right, rect.height() - insets.bottom);
            }
        }
        catch (Exception ex) {}
        // A zero width or height covers both the unsupported path and a thrown exception; the
        // fallback is the full display size with no insets removed.
        if (rect.width() == 0 || rect.height() == 0) {
            final Display defaultDisplay = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            rect = new Rect(0, 0, defaultDisplay.getWidth(), defaultDisplay.getHeight());
        }
        return rect;
    }
    
    public static Point getWindowSizeWithoutInsets(final Context context) {
        Point point = new Point(0, 0);
        try {
            if (BuildUtils.supportsCutoutModeAlways()) {
                final WindowMetrics windowMetrics = context.getSystemService(WindowManager.class).getCurrentWindowMetrics();
                final Rect bounds = windowMetrics.getBounds();
                point = new Point(bounds.width(), bounds.height());
                final Insets insets = windowMetrics.getWindowInsets().getInsets(WindowInsets.Type.systemBars());
                // Unlike getSafeWindowRect, this returns only the size: the same 1080x2400 window
                // with 80 and 120 px bars gives 1080x2200.
                point.x -= insets.left + insets.right;
                point.y -= insets.top + insets.bottom;
            }
        }
        catch (Exception ex) {}
        // Same fallback as getSafeWindowRect: the display size with no insets subtracted.
        if (point.x == 0 || point.y == 0) {
            final Display defaultDisplay = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            point = new Point(defaultDisplay.getWidth(), defaultDisplay.getHeight());
        }
        return point;
    }
    
    public static Rect getDisplayCutoutInsets(final Context context) {
        final Rect rect = new Rect(0, 0, 0, 0);
        try {
            if (BuildUtils.supportsCutoutModeAlways()) {
                // getDisplayCutout returns null when the window has no cutout; the exception that
                // follows is caught and the zero rectangle is returned.
                final DisplayCutout displayCutout = context.getSystemService(WindowManager.class).getCurrentWindowMetrics().getWindowInsets().getDisplayCutout();
                rect.set(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetTop(), displayCutout.getSafeInsetRight(), displayCutout.getSafeInsetBottom());
            }
        }
        catch (Exception ex) {}
        return rect;
    }
    
    public static Rect getSystemBarInsets(Context context) {
        final Rect rect = new Rect(0, 0, 0, 0);
        try {
            if (BuildUtils.supportsCutoutModeAlways()) {
                // Insets are read ignoring visibility and include the cutout, so hidden bars still
                // count. The other branch reads the framework status bar and navigation bar height
                // resources, fills only top and bottom, and leaves either at 0 when its resource
                // is not found.
                final Insets insetsIgnoringVisibility = context.getSystemService(WindowManager.class).getCurrentWindowMetrics().getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
                rect.set(insetsIgnoringVisibility.left, insetsIgnoringVisibility.top, insetsIgnoringVisibility.right, insetsIgnoringVisibility.bottom);
            }
            else {
                final int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (identifier > 0) {
                    rect.top = context.getResources().getDimensionPixelSize(identifier);
                }
                final int identifier2 = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                if (identifier2 > 0) {
                    rect.bottom = context.getResources().getDimensionPixelSize(identifier2);
                }
            }
        }
        catch (Exception ex) {}
        return rect;
    }
    
    /**
     * True when the window has a navigation bar. Below API 30 the framework's setting decides.
     */
    public static boolean hasNavigationBar(final Context context) {
        try {
            if (BuildUtils.supportsCutoutModeAlways()) {
                final Insets insets = context.getSystemService(WindowManager.class).getCurrentWindowMetrics().getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars());
                // Any non-zero side counts, so a bar on the left or right in landscape is detected
                // too.
                return insets.left > 0 || insets.top > 0 || insets.right > 0 || insets.bottom > 0;
            }
            final int identifier = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
            // getIdentifier returns 0 for a missing resource, which is read as no navigation bar.
            return identifier > 0 && context.getResources().getBoolean(identifier);
        }
        catch (Exception ex) {}
        return false;
    }
    
    /**
     * The navigation bar's side of the window insets: left or right in landscape on some devices,
     * otherwise bottom. Zeros below API 30.
     */
    public static Rect getNavigationBarInsets(final Context context) {
        // An exception leaves all four values at 0.
        final Rect rect = new Rect(0, 0, 0, 0);
        try {
            if (BuildUtils.supportsCutoutModeAlways()) {
                final Insets insets = context.getSystemService(WindowManager.class).getCurrentWindowMetrics().getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars());
                rect.set(insets.left, insets.top, insets.right, insets.bottom);
            }
        }
        catch (Exception ex) {}
        return rect;
    }
    
    public static Point getScreenSize(final Context context) {
        Point point = new Point(0, 0);
        try {
            if (BuildUtils.supportsCutoutModeAlways()) {
                final WindowMetrics windowMetrics = context.getSystemService(WindowManager.class).getCurrentWindowMetrics();
                final Rect bounds = windowMetrics.getBounds();
                point = new Point(bounds.width(), bounds.height());
            }
        }
        catch (Exception ex) {}
        if (point.x == 0 || point.y == 0) {
            final Display defaultDisplay = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // When the metrics path yields nothing, supportsBackgroundBlur decides between
            // getRealSize, which writes the full display size into the existing point, and the
            // legacy width and height.
            if (BuildUtils.supportsBackgroundBlur()) {
                defaultDisplay.getRealSize(point);
            }
            else {
                point = new Point(defaultDisplay.getWidth(), defaultDisplay.getHeight());
            }
        }
        return point;
    }
    
    public static Point getContentSize(final Context context) {
        Point point = new Point(0, 0);
        try {
            if (BuildUtils.supportsCutoutModeAlways()) {
                final WindowMetrics windowMetrics = context.getSystemService(WindowManager.class).getCurrentWindowMetrics();
                final Rect bounds = windowMetrics.getBounds();
                point = new Point(bounds.width(), bounds.height());
                // Subtracts system bars and cutout ignoring visibility, whereas
                // getWindowSizeWithoutInsets subtracts only visible system bars, so the two
                // results can differ while bars are hidden.
                final Insets insetsIgnoringVisibility = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
                point.x -= insetsIgnoringVisibility.left + insetsIgnoringVisibility.right;
                point.y -= insetsIgnoringVisibility.top + insetsIgnoringVisibility.bottom;
            }
        }
        catch (Exception ex) {}
        if (point.x == 0 || point.y == 0) {
            final Display defaultDisplay = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            point = new Point(defaultDisplay.getWidth(), defaultDisplay.getHeight());
        }
        return point;
    }
}
