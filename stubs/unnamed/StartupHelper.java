package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the app's start-up helper of the mobile ads SDK (SDK initialisation, ad consent,
 * ad unit ids, full-screen ad timing). The ads SDK is not in this build: nothing is initialised,
 * there is no ad unit and a full-screen ad is never due.
 */
public class StartupHelper {
    public static void initialize(Application application) {
    }

    public static void init(Activity activity) {
    }

    public static String getAdUnitId(boolean flag) {
        return "";
    }

    public static boolean shouldShowFullAd(Context context, boolean flag1, boolean flag2) {
        return false;
    }
}
