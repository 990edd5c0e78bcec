package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.selneria.jetaudio.R;

public class PlayerTheme {
    public static int themeMode;
    public static int defaultBackground;
    public static int playerBackground;
    public static int toolbarBackground;
	public static int podcastBackground;
	public static int podcastDrawable;
    public static int controlLayoutBackground;
    public static int statusbarBackground;
	public static int overlayColor;

	public static int getDefaultBackground() {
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

	public static int getPlayerBackground() {
		return playerBackground;
	}

	public static int getPodcastBackground() {
		return podcastBackground;
	}

	public static int getShadowColor() {
		return getShadowColor(isDarkTheme());
	}

	public static int getShadowColor(boolean dark) {
		return dark ? 0 : 805306368;
	}

	public static int getNoneColor() {
		return 0;
	}

	public static int getStatusbarBackground() {
		return statusbarBackground;
	}

	public static int getControlAreaDrawable() {
		if (isDarkTheme()) {
			return R.drawable.mp_bg_control_area;
		} else {
			return R.drawable.mp_bg_control_area_light;
		}
	}

	public static int getTagAreaDrawable() {
		if (isDarkTheme()) {
			return R.drawable.mp_bg_tag_area_port;
		} else {
			return R.drawable.mp_bg_tag_area_port_light;
		}
	}

	public static int getPodcastDrawable() {
		return podcastDrawable;
	}

	public static int resolveUiMode(Context context, int uiMode) {
		if (uiMode == 9) {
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
		themeMode = uiMode;
		Resources resources = context.getResources();
		if (isDarkTheme()) {
			defaultBackground = resources.getColor(R.color.player_def_background);
			playerBackground = resources.getColor(R.color.player_background);
			toolbarBackground = resources.getColor(R.color.player_toolbar_background);
			podcastBackground = resources.getColor(R.color.player_podcast_background);
			podcastDrawable = R.drawable.shape_round_rect_podcast_background;
			controlLayoutBackground = resources.getColor(R.color.player_control_layout_background);
			statusbarBackground = resources.getColor(R.color.player_statusbar_background_org);
			if (themeMode == 4 || themeMode == 5) {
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
	}

	public static boolean isDarkTheme() {
		return isDarkThemeMode(themeMode);
	}

	public static boolean isDarkThemeMode(int uiMode) {
		return uiMode != 6 && uiMode != 7 && uiMode != 8;
	}

	public static void setWindowBackground(Activity activity) {
		if (isDarkTheme()) {
			activity.getWindow().getDecorView().setBackgroundColor(-15724528);
		} else {
			activity.getWindow().getDecorView().setBackgroundColor(-15724528);
		}
	}
}
