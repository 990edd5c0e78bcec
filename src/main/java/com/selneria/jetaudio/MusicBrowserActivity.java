/*
 * Startup entry for the app's launcher and shortcut activities, which decides what to show first.
 * It finishes at once when the launcher opens it while its task is already running; otherwise it
 * applies theme and startup setup, shows a splash layout and migrates stored preferences. It then
 * takes one of three routes: play a playlist named in a VIEW intent after binding to the playback
 * service, open the player when resuming is wanted and the saved queue allows it, or open the
 * saved tab. onDestroy releases the service binding, which only the playlist route makes.
 */
package com.selneria.jetaudio;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.TextView;

import com.selneria.jetaudio.networkBrowser.JMusicDiskCacheManager;

import java.util.ArrayList;

import unnamed.AdsUtils;
import unnamed.BuildUtils;
import unnamed.ColorMath;
import unnamed.FeatureFlags;
import unnamed.Logger;
import unnamed.MediaFile2;
import unnamed.PlayerState;
import unnamed.StartupHelper;
import unnamed.ThemeColors;
import unnamed.ThemeUtils;

public class MusicBrowserActivity extends Activity {
	/**
	 * Binding token for the playlist route; it stays null on the other routes, and onDestroy
	 * unbinds it when set.
	 */
	public MediaUtils.ServiceToken pendingTask;

	/**
	 * Adds 2 to a stored integer string when it is 3 or more, so "3" becomes "5" while "2" or the
	 * default "-1" write nothing. The write goes only to editor and takes effect when the caller
	 * commits; a non-numeric stored value throws to the caller.
	 */
	public final void shiftPreferenceValue(SharedPreferences prefs, Editor editor, String prefKey, String dvalue) {
		int value = Integer.valueOf(prefs.getString(prefKey, dvalue));
		if (value >= 0) {
			if (value >= 3) {
				editor.putString(prefKey, Integer.toString(value + 2));
			}
		}
	}

	/**
	 * Builds one editor of upgrades and commits it once at the end. Blocks guarded by a "_ver" key
	 * run only while that key reads 0 and then set it to 1, so they apply once; the unguarded puts
	 * are rewritten on every launch. Each guarded block has its own catch, so a bad stored value
	 * skips only that block, while an exception outside them, such as in the high-end defaults,
	 * skips the commit and both resets.
	 */
	public final void migratePreferences() {
		try {
			SharedPreferences prefs = getSharedPreferences(MediaUtils.getPrefsName(this), 0);

			Editor editor = prefs.edit();

			editor.putBoolean("notification_use_bluetooth_avrcp_FLAG", true);
			editor.putBoolean("facebook_use", false);

			editor.putBoolean("full_screen_window_FLAG", false);
			editor.putBoolean("translucent_statusbar_FLAG", true);

			editor.putBoolean("use_new_button", true);

			try {
				int ver = prefs.getInt("lockscreen_mode_ver", 0);
				if (ver == 0) {
					editor.putInt("lockscreen_mode_ver", 1);

					// Modes 1 to 3 become 0, and value keeps that 0, so the cutout check below
					// sees the remapped mode.
					int value = Integer.valueOf(prefs.getString("lockscreen_mode", "0"));
					if (value == 1 || value == 2 || value == 3) {
						value = 0;
						editor.putString("lockscreen_mode", Integer.toString(value));
					}

					// Only on devices where BuildUtils.supportsCutoutModeAlways holds, modes 4 to
					// 6 also go back to 0.
					if (BuildUtils.supportsCutoutModeAlways()) {
						if (value == 4 || value == 5 || value == 6) {
							// reset to default
							editor.putString("lockscreen_mode", Integer.toString(0));
						}
					}
				}
			} catch (Exception e) {
			}

			try {
				// Runs once over 14 layout keys, two per list type; each goes through
				// shiftPreferenceValue, so a stored "4" becomes "6".
				int ver = prefs.getInt("layout_style_ver", 0);
				if (ver == 0) {
					editor.putInt("layout_style_ver", 1);
					shiftPreferenceValue(prefs, editor, "layout_style_preferences_artist", "-1");
					shiftPreferenceValue(prefs, editor, "layout_style_preferences_artist2", "-1");
					shiftPreferenceValue(prefs, editor, "layout_style_preferences_album", "-1");
					shiftPreferenceValue(prefs, editor, "layout_style_preferences_album2", "-1");
					shiftPreferenceValue(prefs, editor, "layout_style_preferences_song", "-1");
					shiftPreferenceValue(prefs, editor, "layout_style_preferences_song2", "-1");
					shiftPreferenceValue(prefs, editor, "layout_style_preferences_folder", "-1");
					shiftPreferenceValue(prefs, editor, "layout_style_preferences_folder2", "-1");
					shiftPreferenceValue(prefs, editor, "layout_style_preferences_genre", "-1");
					shiftPreferenceValue(prefs, editor, "layout_style_preferences_genre2", "-1");
					shiftPreferenceValue(prefs, editor, "layout_style_preferences_playlist", "-1");
					shiftPreferenceValue(prefs, editor, "layout_style_preferences_playlist2", "-1");
					shiftPreferenceValue(prefs, editor, "layout_style_preferences_network", "-1");
					shiftPreferenceValue(prefs, editor, "layout_style_preferences_network2", "-1");
				}
			} catch (Exception e) {
			}

			// Fills unset (missing or negative) theme keys on high-end builds. Reads go to prefs,
			// not editor, so values put here are not seen by the later reads in this block.
			if (BuildUtils.isHighEnd()) {
				int value;
				value = Integer.valueOf(prefs.getString("player_theme_preferences2", "-1"));
				if (value < 0) {
					editor.putString("player_theme_preferences2", "2");
				}

				value = Integer.valueOf(prefs.getString("albumart_mode_for_lockscreen2", "-1"));
				if (value < 0) {
					editor.putString("albumart_mode_for_lockscreen2", "1");
				}

				value = Integer.valueOf(prefs.getString("notification_background_color2", "-1"));
				if (value < 0) {
					editor.putString("notification_background_color2", "8");
				}

				value = Integer.valueOf(prefs.getString("player_theme_preferences3", "-1"));
				if (value < 0) {
					// Derived from the stored player_theme_preferences2, not the "2" just put into
					// editor; when that key is unset the default "2" gives "1".
					editor.putString("player_theme_preferences3", Integer.toString(Integer.parseInt(prefs.getString("player_theme_preferences2", "2")) - 1));
				}
				value = Integer.valueOf(prefs.getString("player_theme_preferences3_land", "-1"));
				if (value < 0) {
					// Reads a landscape key this method never writes; when it is missing, 2 - 1
					// gives "1".
					editor.putString("player_theme_preferences3_land", Integer.toString(Integer.parseInt(prefs.getString("player_theme_preferences2_land", "2")) - 1));
				}
			}

			// Accent Color
			try {
				int value = Integer.valueOf(prefs.getString("browser_accent_color2", "-1"));
				if (value < 0) {
					// Unset accents default to the last index of ThemeColors.colors for both
					// browser and player, so a length of 10 stores "9".
					int k = ThemeColors.colors.length;
					editor.putString("browser_accent_color2", Integer.toString(k - 1));
					editor.putString("player_accent_color2", Integer.toString(k - 1));
				}
				value = Integer.valueOf(prefs.getString("widget_background_color2", "-1"));
				if (value < 0) {
					editor.putString("widget_background_color2", "5");
				}
			} catch (Exception e) {
			}

			try {
				int ver = prefs.getInt("auto_show_playlist_flag_ver", 0);
				if (ver == 0) {
					editor.putInt("auto_show_playlist_flag_ver", 1);
					editor.putBoolean("show_playlist_flag_recently_added_auto", false);
					editor.putBoolean("show_playlist_flag_recently_played_auto", false);
					editor.putBoolean("show_playlist_flag_most_played_auto", false);
					editor.putBoolean("show_playlist_flag_favorites_auto", true);
					editor.putBoolean("show_playlist_flag_shared_playlists_auto", true);
					editor.putBoolean("show_playlist_flag_my_playlists_auto", true);
				}
			} catch (Exception e) {
			}

			// commit writes synchronously, so reads from prefs later in onCreate see the migrated
			// values.
			editor.commit();

			ThemeColors.resetAccent(-1);

			PlayerState.resetIndex(-1);
		} catch (Exception e) {
			// ignore
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.log("MusicBrowser : onCreate()\n");

		// If this is the RootActivity, check if main activity is already running
		Intent intent = getIntent();
		// A launcher MAIN intent in an activity that is not its task root means the app's task
		// already exists, so this copy finishes instead of stacking a second browser on it.
		if (intent != null && (!isTaskRoot()) && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
				&& intent.getAction() != null && intent.getAction().equals(Intent.ACTION_MAIN)) {
			Logger.log("MusicBrowser : MainActivity exists");
			finish();
			return;
		}

		ThemeUtils.applyTheme(this);

		AdsUtils.loadPurchases(this);

		JMusicDiskCacheManager.initRootDir(this);

		if (FeatureFlags.isEnabled()) {
			StartupHelper.init(this);
		}

		try {
			// The flag starts from the device type (phones light, tablets dark) and is then
			// replaced from the splash title's text color when that view exists, a dark text color
			// being taken to mean a light theme.
			if (!BuildUtils.isTablet()) {
				MediaUtils.lightTheme = true;
			} else {
				MediaUtils.lightTheme = false;
			}

			// Display splash screen
			setContentView(R.layout.splash_first);

			// Detect light/dark theme
			TextView text = (TextView)this.findViewById(R.id.title);
			if (text != null) {
				int c = text.getCurrentTextColor();
				MediaUtils.lightTheme = ColorMath.isDark(c);
			}
		} catch (Exception e) {
		}

		SharedPreferences prefs = getSharedPreferences(MediaUtils.getPrefsName(this), 0);

		// Runs after the prefs handle is taken; the resume and tab reads below still see the
		// migrated values, since the same named preferences are committed.
		migratePreferences();

		// Starts from the user setting, is forced true for PlayerLaunchActivity, and can then be
		// overridden by a "showPlayer" extra.
		boolean resume = prefs.getBoolean("show_player_launch", false);

		if (this instanceof PlayerLaunchActivity) {
			// Launch Player by default for PlayerLaunchActivity
			Logger.log("Intent: Launch Player from PlayerLaunchActivity");
			resume = true;
		}

		// -99 means no playlist request. Only a VIEW intent with no data scheme and a non-empty
		// "playlist" extra changes it; a non-numeric extra or a null intent throws, leaving -99
		// and also skipping the "showPlayer" override.
		long playlist = -99;
		try {
			// check if launched for playlist
			final String action = intent.getAction();
			final String scheme = intent.getScheme();
			if (Intent.ACTION_VIEW.equals(action) && TextUtils.isEmpty(scheme)) {
				final String playlistString = intent.getStringExtra("playlist");
				if (!TextUtils.isEmpty(playlistString)) {
					playlist = Long.parseLong(playlistString);
				}
			}
			resume = intent.getBooleanExtra("showPlayer", resume);
		} catch (Exception e) {
		}

		if (playlist != -99) {
			// A playlist request skips the resume and tab logic entirely.
			// The launcher binds the service first (pendingTask, released in onDestroy): the
			// tracks go to the bound service.
			final long playlistId = playlist;
			// Tracks are played only once onServiceConnected fires. This route does not finish the
			// activity, so the binding lives until onDestroy.
			pendingTask = MediaUtils.bindToService(this, new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder binder) {
			PlaylistBrowserActivity.playPlaylistTracks(MusicBrowserActivity.this,
								playlistId,
								true,
								false,
								true,
								true);
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
				}
			});
			return;
		}

		if (resume) {
			// Resuming is kept only if the saved "curpos" indexes into the saved queue: curpos 5
			// with 3 tracks cancels it, and an empty queue or a load failure cancels it too.
			boolean playerExit = true;
			try {
				ArrayList<MediaFile2> tracks = MediaPlaybackService.loadQueue(this);
				int position = prefs.getInt("curpos", 0);
				if (position < 0 || position >= tracks.size()) {
					// out of range, don't resume playback
					playerExit = false;
				}
			} catch (Exception e) {
				playerExit = false;
			}
			resume = playerExit;
		}

		if (resume) {
			// Launch Player directly
			MediaUtils.openPlayer(this, false);
			// Finishing after opening the player keeps this splash activity out of the back stack.
			finish();
			return;
		}

		// Load startup activity
		MediaUtils.openTab(this, prefs.getInt("active_tab_v2", 0), true);
	}

	@Override
	public void onDestroy() {
		if (pendingTask != null) {
			MediaUtils.unbindFromService(pendingTask);
		}

		Logger.log("MusicBrowser : onDestroy()\n");
		super.onDestroy();
	}

}
