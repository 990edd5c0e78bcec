package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Window;

import com.selneria.jetaudio.R;

/**
 * Theme of the library browsers and of the app's dialog screens. The preference
 * "layout_theme_preferences" (a string) picks it: 0 gray, 1 light gray, 2 white, 3 black, and 4 or
 * more the automatic theme, white or black after the system night mode. Light gray and white are
 * the light themes. applyTheme loads the theme; the getters then answer from the light or the dark
 * table below.
 */
public class ThemeUtils {
    // Colour of each theme, as its swatch in the settings: gray, light gray, white, black
    private static final int[] THEME_COLORS = {0xFF606060, 0xFFA0A0A0, 0xFFF0F0F0, 0xFF202020};

    // Index of each colour in DARK_COLORS and LIGHT_COLORS
    private static final int ACTION_BAR = 0;
    private static final int STATUS_BAR = 1;
    private static final int HEADER_BUTTON = 2;
    private static final int ITEM_BACKGROUND = 3;
    private static final int OVERLAY = 4;
    private static final int ICON = 5;
    private static final int SECONDARY_ICON = 6;
    private static final int PROGRESS = 7;
    private static final int PROGRESS_BACKGROUND = 8;
    private static final int SECONDARY_TEXT = 9;
    private static final int CURRENT_POSITION_TEXT = 10;
    private static final int NORMAL_POSITION_TEXT = 11;
    private static final int SELECTED_LABEL = 12;
    private static final int CHECK_AREA = 13;

    private static final int[] DARK_COLORS = {
            0xFF303030,     // ACTION_BAR
            0xFF181818,     // STATUS_BAR
            0x20FFFFFF,     // HEADER_BUTTON
            0x00000000,     // ITEM_BACKGROUND
            0x80000000,     // OVERLAY
            0xFFE0E0E0,     // ICON
            0x80FFFFFF,     // SECONDARY_ICON
            0xFFE0E0E0,     // PROGRESS
            0x40FFFFFF,     // PROGRESS_BACKGROUND
            0xFFA0A0A0,     // SECONDARY_TEXT
            0xFFFFFFFF,     // CURRENT_POSITION_TEXT
            0xFFA0A0A0,     // NORMAL_POSITION_TEXT
            0xFF505050,     // SELECTED_LABEL
            0x80000000,     // CHECK_AREA
    };

    private static final int[] LIGHT_COLORS = {
            0xFFE0E0E0,     // ACTION_BAR
            0xFF909090,     // STATUS_BAR
            0x20000000,     // HEADER_BUTTON
            0x00000000,     // ITEM_BACKGROUND
            0x80FFFFFF,     // OVERLAY
            0xFF404040,     // ICON
            0x80000000,     // SECONDARY_ICON
            0xFF404040,     // PROGRESS
            0x40000000,     // PROGRESS_BACKGROUND
            0xFF707070,     // SECONDARY_TEXT
            0xFFFFFFFF,     // CURRENT_POSITION_TEXT
            0xFF707070,     // NORMAL_POSITION_TEXT
            0xFFD0D0D0,     // SELECTED_LABEL
            0x80FFFFFF,     // CHECK_AREA
    };

    // Index of each drawable in DARK_DRAWABLES and LIGHT_DRAWABLES
    private static final int SELECTED_BACKGROUND = 0;
    private static final int SELECTED_BOTTOM_BACKGROUND = 1;
    private static final int BACKGROUND = 2;
    private static final int BOTTOM_BACKGROUND = 3;
    private static final int PLAIN_BACKGROUND = 4;
    private static final int CURRENT_POSITION_BACKGROUND = 5;
    private static final int SELECTED_INFO = 6;
    private static final int MORE_ICON = 7;
    private static final int TRACK_MORE_ICON = 8;
    private static final int DRAG_VIEW_BACKGROUND = 9;

    private static final int[] DARK_DRAWABLES = {
            R.drawable.album_border_grid_selected,
            R.drawable.grid_item_bottom_selected,
            R.drawable.album_border_grid_normal,
            R.drawable.grid_item_bottom_normal,
            R.drawable.list_icon_area_background,
            R.drawable.shape_round_rect_track_curpos_selected,
            R.drawable.grid_item_label_selected,
            R.drawable.ic_list_more,
            R.drawable.ic_track_more,
            R.drawable.drag_item_background,
    };

    private static final int[] LIGHT_DRAWABLES = {
            R.drawable.album_border_grid_selected_light,
            R.drawable.grid_item_bottom_selected_light,
            R.drawable.album_border_grid_normal_light,
            R.drawable.grid_item_bottom_normal_light,
            R.drawable.list_icon_area_background_light,
            R.drawable.shape_round_rect_track_curpos_selected_light,
            R.drawable.grid_item_label_selected_light,
            R.drawable.ic_list_more_light,
            R.drawable.ic_track_more_light,
            R.drawable.drag_item_background_light,
    };

    // Brightness of the album art drawn behind a browser: dark, light
    private static final float[] ART_BRIGHTNESS = {0.4F, 0.9F};

    // Loaded theme: 0 gray, 1 light gray, 2 white, 3 black (the automatic theme is resolved)
    public static int themeType = 0;
    private static int[] colors = DARK_COLORS;
    private static int[] drawables = DARK_DRAWABLES;
    private static Resources resources;

    /**
     * Loads the theme of the preference and sets the matching dialog style on the activity. Called
     * before super.onCreate.
     */
    public static void applyTheme(Activity activity) {
        loadTheme(activity, readTheme(activity));
        applyTheme(activity, isLightTheme());
    }

    // Sets the light or the dark dialog style, whatever the preference says
    public static void applyTheme(Activity activity, boolean light) {
        activity.setTheme(light ? R.style.jetAudioThemeNew_Light_Dialog_White : R.style.jetAudioThemeNew_Dialog_Gray);
    }

    /**
     * Loads the theme with the given preference value and sets the matching full-screen style on
     * the activity, before its content view is set. The layout style does not change the colours.
     */
    public static void applyTheme(Activity activity, Context context, int theme, int layoutStyle) {
        loadTheme(context, theme);
        activity.setTheme(getTitleStyle());
    }

    // Full-screen style of the loaded theme
    public static int getTitleStyle() {
        return isLightTheme() ? R.style.jetAudioTheme_Light_Title : R.style.jetAudioTheme_Title;
    }

    // Colours the window and the system bars of a screen after the loaded theme
    public static void applyWindowTheme(Activity activity) {
        Window window = activity.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(getBackgroundColor()));
        window.setStatusBarColor(colors[STATUS_BAR]);
        window.setNavigationBarColor(getBackgroundColor());
    }

    // Style of a dialog after the theme preference
    public static int getDialogTheme(Context context) {
        return isLightTheme(context) ? R.style.jetAudioThemeNew_Light_Dialog_White : R.style.jetAudioThemeNew_Dialog_Gray;
    }

    public static boolean isLightTheme() {
        return themeType == 1 || themeType == 2;
    }

    // Reads the theme preference, so it answers before any theme is loaded
    public static boolean isLightTheme(Context context) {
        int type = resolveTheme(readTheme(context));
        return type == 1 || type == 2;
    }

    public static boolean isSystemNightMode() {
        return (Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    private static int readTheme(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        return Integer.valueOf(prefs.getString("layout_theme_preferences", "0"));
    }

    private static int resolveTheme(int theme) {
        if (theme >= 4)
            return isSystemNightMode() ? 3 : 2;
        if (theme < 0)
            return 0;
        return theme;
    }

    private static void loadTheme(Context context, int theme) {
        themeType = resolveTheme(theme);
        resources = context.getApplicationContext().getResources();
        if (isLightTheme()) {
            colors = LIGHT_COLORS;
            drawables = LIGHT_DRAWABLES;
        } else {
            colors = DARK_COLORS;
            drawables = DARK_DRAWABLES;
        }
    }

    // A new drawable on every call, since a drawable can be the background of one view only
    private static Drawable getDrawable(int index) {
        return resources.getDrawable(drawables[index]);
    }

    public static int getBackgroundColor() {
        return THEME_COLORS[themeType];
    }

    public static int getOverlayColor() {
        return colors[OVERLAY];
    }

    public static float getBlurAmount() {
        return ART_BRIGHTNESS[isLightTheme() ? 1 : 0];
    }

    public static int getActionBarColor() {
        return colors[ACTION_BAR];
    }

    public static int getHeaderButtonColor() {
        return colors[HEADER_BUTTON];
    }

    public static int getItemBackgroundColor() {
        return colors[ITEM_BACKGROUND];
    }

    public static int getIconColor() {
        return colors[ICON];
    }

    public static int getSecondaryIconColor() {
        return colors[SECONDARY_ICON];
    }

    public static int getProgressColor() {
        return colors[PROGRESS];
    }

    public static int getProgressBackgroundColor() {
        return colors[PROGRESS_BACKGROUND];
    }

    public static int getSecondaryTextColor() {
        return colors[SECONDARY_TEXT];
    }

    public static int getCurrentPositionTextColor() {
        return colors[CURRENT_POSITION_TEXT];
    }

    public static int getNormalPositionTextColor() {
        return colors[NORMAL_POSITION_TEXT];
    }

    public static int getSelectedLabelColor() {
        return colors[SELECTED_LABEL];
    }

    public static int getCheckAreaColor() {
        return colors[CHECK_AREA];
    }

    public static Drawable getSelectedBackground() {
        return getDrawable(SELECTED_BACKGROUND);
    }

    public static Drawable getSelectedBottomBackground() {
        return getDrawable(SELECTED_BOTTOM_BACKGROUND);
    }

    public static Drawable getBackground() {
        return getDrawable(BACKGROUND);
    }

    public static Drawable getBottomBackground() {
        return getDrawable(BOTTOM_BACKGROUND);
    }

    public static Drawable getPlainBackground() {
        return getDrawable(PLAIN_BACKGROUND);
    }

    public static Drawable getCurrentPositionBackground() {
        return getDrawable(CURRENT_POSITION_BACKGROUND);
    }

    public static Drawable getSelectedInfoDrawable() {
        return getDrawable(SELECTED_INFO);
    }

    public static int getMoreIcon() {
        return drawables[MORE_ICON];
    }

    public static int getTrackMoreIcon() {
        return drawables[TRACK_MORE_ICON];
    }

    public static int getDragViewBackground() {
        return drawables[DRAG_VIEW_BACKGROUND];
    }
}
