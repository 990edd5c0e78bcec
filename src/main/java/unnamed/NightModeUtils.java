package unnamed;

import android.app.Activity;

import com.selneria.jetaudio.MediaUtils;

/**
 * Dark or light styles after the player's background setting, for screens opened from the player.
 */
public class NightModeUtils {
    /**
     * Sets the dark or the light dialog style on the activity, after the player background
     * ("playbackwindow_background_preferences", resolved as the player does). Called before
     * super.onCreate.
     */
    public static void applyPlayerTheme(Activity activity) {
        int uiMode = ThemeSettings.resolveUiMode(activity, Integer.valueOf(MediaUtils.getPreferences(activity)
                .getString("playbackwindow_background_preferences", "3")));
        ThemeUtils.applyTheme(activity, !ThemeSettings.isDarkThemeMode(uiMode));
    }
}
