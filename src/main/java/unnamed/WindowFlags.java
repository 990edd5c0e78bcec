package unnamed;

import android.view.WindowManager;

/**
 * Window layout settings made before the window is shown.
 */
public class WindowFlags {
    // Sets how the window is laid out around a display cutout (a LAYOUT_IN_DISPLAY_CUTOUT_MODE_ value)
    public static void apply(WindowManager.LayoutParams params, int cutoutMode) {
        params.layoutInDisplayCutoutMode = cutoutMode;
    }
}
