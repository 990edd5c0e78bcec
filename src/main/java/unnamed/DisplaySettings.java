package unnamed;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

/**
 * How the artwork of the media session is shown.
 */
public class DisplaySettings {
    /**
     * True while the device is in car mode: the car's screen shows the session artwork as it is,
     * so the lock-screen blur settings are not applied to it.
     */
    public static boolean useOriginalArtwork(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR;
    }
}
