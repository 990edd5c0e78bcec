/*
 * Holds the player's colours and drawables as static fields that applyTheme fills from resources
 * for one ui mode, and the getters hand them to the player screens. applyTheme must run before the
 * getters, since until then every colour field is 0 and themeStyle is 0, which counts as dark.
 * resolveUiMode turns mode 9 into a concrete mode first. isDarkThemeMode decides dark or light,
 * and only modes 6, 7 and 8 are light.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.selneria.jetaudio.R;

public class ThemeSettings {
    /**
     * The ui mode last given to applyTheme; isDarkTheme and the mode checks read it.
     */
    public static int themeStyle;
    public static int defaultBackground;
    public static int playerBackground;
    public static int toolbarBackground;
	public static int podcastBackground;
	public static int podcastDrawable;
    public static int controlLayoutBackground;
    public static int statusbarBackground;
	public static int overlayColor;
	// Tint of the file type icon
	public static int iconColor;
	// 1 when the player is dark and the app's screens are light: the player then takes the
	// dark style with light dialogs and menus
	public static int variant;
	// Main colour of the player's accent, or the player background without an accent
	public static int accent;

	public static int defaultColor() {
		return defaultBackground;
	}

	public static int getDisabledColor(int tintSet) {
		if (tintSet == 1) {
			isDarkTheme();
		}
		return 0;
	}

	public static int getTintColor(int tintSet) {
		return 0;
	}

	public static int getBackgroundColor() {
		return playerBackground;
	}

	public static int getPodcastControlBackgroundColor() {
		return podcastBackground;
	}

	public static int accentColor() {
		return accent;
	}

	// Behind the album art area of the plain background
	public static int getCenterBackgroundColor() {
		return controlLayoutBackground;
	}

	// Behind the status bar and the volume controls of the plain background
	public static int getExtraPanelBackgroundColor() {
		return toolbarBackground;
	}

	// In landscape (browser mode 2) the player fills the screen down to the navigation bar
	public static int getNavigationBarColor(int browserMode) {
		return browserMode == 2 ? playerBackground : toolbarBackground;
	}

	// The same colour at half opacity, for a player that reaches under the navigation bar
	public static int getTranslucentNavigationBarColor(int browserMode) {
		// Keeps the red, green and blue bits and sets alpha to 0x80; for example 0xFF123456
		// becomes 0x80123456.
		return (getNavigationBarColor(browserMode) & 0x00FFFFFF) | 0x80000000;
	}

	public static int getOverlayStatusBarColor() {
		return overlayColor;
	}

	public static int getShadowColor() {
		return getShadowColor(isDarkTheme());
	}

	public static int getShadowColor(boolean dark) {
		// Dark players get no shadow colour (0).
		return dark ? 0 : 805306368;
	}

	public static int getNoneColor() {
		return 0;
	}

	public static int getDefaultStatusBarColor() {
		return statusbarBackground;
	}

	public static int getPanelBackgroundResource() {
		if (isDarkTheme()) {
			return R.drawable.mp_bg_control_area;
		} else {
			return R.drawable.mp_bg_control_area_light;
		}
	}

	public static int getBalancePanelBackgroundResource() {
		if (isDarkTheme()) {
			return R.drawable.mp_bg_tag_area_port;
		} else {
			return R.drawable.mp_bg_tag_area_port_light;
		}
	}

	public static int getPodcastControlBackgroundResource() {
		return podcastDrawable;
	}

	/**
	 * Only 9 is mapped; any other mode is returned as it is.
	 */
	public static int resolveUiMode(Context context, int uiMode) {
		if (uiMode == 9) {
			// Phones always get mode 0.
			if (!BuildUtils.isTablet()) {
				return 0;
			} else if ((context.getResources().getConfiguration().uiMode & 48) == 32) {
				return 4;
			} else if ((context.getResources().getConfiguration().uiMode & 48) == 16) {
				return 6;
			} else {
				return 4;
			}
		} else {
			return uiMode;
		}
	}

	public static void applyTheme(Context context, int uiMode) {
		// Set first, since every isDarkTheme call below reads it.
		themeStyle = uiMode;
		Resources resources = context.getResources();
		if (isDarkTheme()) {
			defaultBackground = resources.getColor(R.color.player_def_background);
			playerBackground = resources.getColor(R.color.player_background);
			toolbarBackground = resources.getColor(R.color.player_toolbar_background);
			podcastBackground = resources.getColor(R.color.player_podcast_background);
			podcastDrawable = R.drawable.shape_round_rect_podcast_background;
			controlLayoutBackground = resources.getColor(R.color.player_control_layout_background);
			statusbarBackground = resources.getColor(R.color.player_statusbar_background_org);
			// Modes 4 and 5 replace the resource colours of the default and player backgrounds
			// with a fixed colour; the toolbar and the other fields keep theirs.
			if (themeStyle == 4 || themeStyle == 5) {
				defaultBackground = -16777216;
				playerBackground = -16777216;
			}

			overlayColor = 1894838512;
		} else {
			defaultBackground = resources.getColor(R.color.player_def_background_light);
			playerBackground = resources.getColor(R.color.player_background_light);
			toolbarBackground = resources.getColor(R.color.player_toolbar_background_light);
			podcastBackground = resources.getColor(R.color.player_podcast_background_light);
			podcastDrawable = R.drawable.shape_round_rect_podcast_background_light;
			controlLayoutBackground = resources.getColor(R.color.player_control_layout_background_light);
			statusbarBackground = resources.getColor(R.color.player_statusbar_background_org_light);
			overlayColor = 1342177280;
		}
		iconColor = isDarkTheme() ? 0xFFB0B0B0 : 0xFF606060;
		// For example mode 0 with light app screens gives 1, while a light player mode such as 6
		// always gives 0.
		variant = isDarkTheme() && ThemeUtils.isLightTheme(context) ? 1 : 0;
		int[] colors = PlayerState.getColors(context);
		// Read after playerBackground is set, because that is the fallback when PlayerState has no
		// accent colours.
		accent = colors != null ? colors[0] : playerBackground;
	}

	public static boolean isDarkTheme() {
		return isDarkThemeMode(themeStyle);
	}

	public static boolean isDarkThemeMode(int uiMode) {
		// Every other value counts as dark, including 0 before any applyTheme call and an
		// unresolved 9.
		return uiMode != 6 && uiMode != 7 && uiMode != 8;
	}

	public static void applyColors(Activity activity) {
		if (isDarkTheme()) {
			activity.getWindow().getDecorView().setBackgroundColor(-15724528);
		} else {
			activity.getWindow().getDecorView().setBackgroundColor(-15724528);
		}
	}
}
