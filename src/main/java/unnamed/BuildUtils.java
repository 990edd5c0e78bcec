package unnamed;

import android.content.res.Resources;
import android.os.Build;

/**
 * Platform checks: one method per Android release the code tests for, plus a few device checks.
 * Each method name is the one most callers already used; the release it tests is noted above it.
 */
public class BuildUtils {

    /** HONEYCOMB (11): partial widget updates, View alpha, the Files table of MediaStore. */
    public static boolean supportsPartialUpdate() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** ICE_CREAM_SANDWICH (14). */
    public static boolean isIcsOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /** Before ICE_CREAM_SANDWICH (14) there is no RemoteControlClient. */
    public static boolean isRemoteControlUnsupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /** JELLY_BEAN (16). */
    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /** JELLY_BEAN_MR1 (17): RenderScript blur, real display size, configuration density. */
    public static boolean supportsBackgroundBlur() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /** JELLY_BEAN_MR2 (18). */
    public static boolean isJellyBeanMr2OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /** KITKAT (19): Context.getExternalFilesDirs. */
    public static boolean hasExternalFilesDirs() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** LOLLIPOP (21). */
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** M (23). */
    public static boolean supportsLightStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** N (24). */
    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /** O (26). */
    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** Q (29). */
    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** R (30). */
    public static boolean supportsCutoutModeAlways() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /** S (31). */
    public static boolean isAtLeastS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /** TIRAMISU (33). */
    public static boolean isAtLeastT() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /** UPSIDE_DOWN_CAKE (34). */
    public static boolean isMixerApiSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
    }

    /** VANILLA_ICE_CREAM (35). */
    public static boolean supportsEdgeToEdge() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM;
    }

    /** A device whose smallest screen width is at least 600dp. */
    public static boolean isTablet() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** The device shows an on-screen navigation bar. */
    public static boolean hasNavigationBar() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id != 0 && res.getBoolean(id);
    }

    /** This build sets the high-end defaults for the player theme and the notification. */
    public static boolean isHighEnd() {
        return true;
    }

    /** No device this build knows of needs fast scroll turned off. */
    public static boolean hasFastScrollIssue() {
        return false;
    }

    /** This is not the limited edition, so library rebuilds are offered. */
    public static boolean isLimitedEdition() {
        return false;
    }

    /** The first run shows the library build dialog before the character set dialog. */
    public static boolean isLibraryCheckNeeded() {
        return false;
    }
}
