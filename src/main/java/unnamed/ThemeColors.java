package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;

/**
 * Accent colours. colors is the palette: for each accent a set of three colours (main, progress,
 * thumb) for dark themes and one for light themes. The library browsers use the accent of the
 * preference "browser_accent_color2" (a string index into the palette; unset means the last
 * accent); the player's accent is in PlayerState.
 */
public class ThemeColors {
    public static final int[][][] colors = {
            {{0xFFE57373, 0xFFE57373, 0xFFEF9A9A}, {0xFFD32F2F, 0xFFE53935, 0xFFF44336}},     // red
            {{0xFFF06292, 0xFFF06292, 0xFFF48FB1}, {0xFFC2185B, 0xFFD81B60, 0xFFE91E63}},     // pink
            {{0xFFBA68C8, 0xFFBA68C8, 0xFFCE93D8}, {0xFF7B1FA2, 0xFF8E24AA, 0xFF9C27B0}},     // purple
            {{0xFF9575CD, 0xFF9575CD, 0xFFB39DDB}, {0xFF512DA8, 0xFF5E35B1, 0xFF673AB7}},     // deep purple
            {{0xFF7986CB, 0xFF7986CB, 0xFF9FA8DA}, {0xFF303F9F, 0xFF3949AB, 0xFF3F51B5}},     // indigo
            {{0xFF64B5F6, 0xFF64B5F6, 0xFF90CAF9}, {0xFF1976D2, 0xFF1E88E5, 0xFF2196F3}},     // blue
            {{0xFF4FC3F7, 0xFF4FC3F7, 0xFF81D4FA}, {0xFF0288D1, 0xFF039BE5, 0xFF03A9F4}},     // light blue
            {{0xFF4DD0E1, 0xFF4DD0E1, 0xFF80DEEA}, {0xFF0097A7, 0xFF00ACC1, 0xFF00BCD4}},     // cyan
            {{0xFF4DB6AC, 0xFF4DB6AC, 0xFF80CBC4}, {0xFF00796B, 0xFF00897B, 0xFF009688}},     // teal
            {{0xFF81C784, 0xFF81C784, 0xFFA5D6A7}, {0xFF388E3C, 0xFF43A047, 0xFF4CAF50}},     // green
            {{0xFFFFB74D, 0xFFFFB74D, 0xFFFFCC80}, {0xFFF57C00, 0xFFFB8C00, 0xFFFF9800}},     // orange
            {{0xFFE0E0E0, 0xFFE0E0E0, 0xFFF5F5F5}, {0xFF616161, 0xFF757575, 0xFF9E9E9E}},     // gray
    };

    // The browsers' accent as read from the preference; -1 means it is read again
    public static int accentIndex = -1;

    public static void resetAccent(int index) {
        accentIndex = index;
    }

    public static int getAccentColorIndex(Context context) {
        if (accentIndex < 0) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
            accentIndex = Integer.valueOf(prefs.getString("browser_accent_color2", Integer.toString(colors.length - 1)));
        }
        return accentIndex;
    }

    // The accent's colours for the loaded browser theme, or null when the index is not in the palette
    public static int[] getColors(Context context) {
        int index = getAccentColorIndex(context);
        if (index < 0 || index >= colors.length)
            return null;
        return colors[index][ThemeUtils.isLightTheme() ? 1 : 0];
    }

    // Checked boxes take the accent colour, unchecked ones gray; null without an accent
    public static ColorStateList getCheckBoxTint(Context context) {
        int[] accent = getColors(context);
        if (accent == null)
            return null;
        return new ColorStateList(
                new int[][] {
                        new int[] { android.R.attr.state_checked },
                        new int[] { }
                },
                new int[] {
                        accent[0],
                        0xFF808080
                });
    }
}
