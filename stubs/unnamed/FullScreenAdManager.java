package unnamed;

import android.content.Context;

/**
 * Stand-in for the app's interstitial (full-screen) ad manager of the mobile ads SDK, which is not
 * in this build. The service tells it of music events; it never loads and never shows an ad.
 */
public class FullScreenAdManager {
    public static void onMusicEvent(Context context, boolean playing) {
    }
}
