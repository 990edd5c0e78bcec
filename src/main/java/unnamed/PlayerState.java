package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;

/**
 * Accent colour of the player: its screen, its dialogs and its notification. The preference
 * "player_accent_color2" (a string index into ThemeColors.colors; unset means the last accent)
 * is read once and kept; resetIndex(-1) has it read again. Colours follow the player's dark or
 * light theme.
 */
public class PlayerState {
    public static int index = -1;

    public static void resetIndex(int value) {
        index = value;
    }

    public static int getAccentIndex(Context context) {
        if (index < 0) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
            index = Integer.valueOf(prefs.getString("player_accent_color2", Integer.toString(ThemeColors.colors.length - 1)));
        }
        return index;
    }

    // Main, progress and thumb colour of the player's accent, or null when it is not in the palette
    public static int[] getColors(Context context) {
        int accent = getAccentIndex(context);
        if (accent < 0 || accent >= ThemeColors.colors.length)
            return null;
        return ThemeColors.colors[accent][ThemeSettings.isDarkTheme() ? 0 : 1];
    }

    public static ColorStateList getButtonTint(Context context) {
        int[] accent = getColors(context);
        return accent == null ? null : ColorStateList.valueOf(accent[0]);
    }

    public static ColorStateList getProgressTint(Context context) {
        int[] accent = getColors(context);
        return accent == null ? null : ColorStateList.valueOf(accent[1]);
    }

    public static ColorStateList getThumbTint(Context context) {
        int[] accent = getColors(context);
        return accent == null ? null : ColorStateList.valueOf(accent[2]);
    }

    // Thumb and track tints of a given accent, for when the player's own accent has none
    public static ColorStateList getDefaultThumbTint(Context context, int accent) {
        return ColorStateList.valueOf(ThemeColors.colors[accent][ThemeSettings.isDarkTheme() ? 0 : 1][2]);
    }

    public static ColorStateList getDefaultTrackTint(Context context, int accent) {
        return ColorStateList.valueOf(ThemeColors.colors[accent][ThemeSettings.isDarkTheme() ? 0 : 1][1]);
    }
}
