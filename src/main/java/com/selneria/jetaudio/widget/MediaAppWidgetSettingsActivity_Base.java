/*
 * Widget configuration screen: builds preferences from XML, retitles each one with its current
 * value, and on the save click copies the chosen values into keys suffixed with the widget id.
 * onCreate applies the theme, reads the widget id from the launching intent, loads prefs and calls
 * refreshPreferences. Subclass constructors set layoutEntriesResId and updateCommand before any of
 * that runs. While the screen is resumed, onSharedPreferenceChanged keeps titles and the
 * hide-progress checkbox in step with edits. saveAndBroadcast commits the per-widget values,
 * broadcasts updateCommand with the widget id and returns RESULT_OK.
 */
package com.selneria.jetaudio.widget;

import android.app.ActionBar;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;

import com.selneria.jetaudio.R;
import com.selneria.jetaudio.ui_component.SeekBarPreference;

import unnamed.FeatureFlags;
import unnamed.AdsUtils;
import unnamed.ThemeUtils;
import com.selneria.jetaudio.MediaUtils;
import unnamed.BuildUtils;

public class MediaAppWidgetSettingsActivity_Base extends PreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener,
		Preference.OnPreferenceClickListener {
	/**
	 * Starts at 0, which equals AppWidgetManager.INVALID_APPWIDGET_ID, so a launch without the id
	 * extra ends in finish(). It is also the suffix of every per-widget key that saveAndBroadcast
	 * writes.
	 */
	public int appWidgetId = 0;
	/**
	 * String-array resource of layout names; when it is 0, refreshPreferences finds no entries and
	 * disables the layout list.
	 */
	public int layoutEntriesResId = 0;
	/**
	 * Sent as the broadcast's command extra and compared in the hide-progress rules; it is
	 * dereferenced without a null check, so a subclass has to set it.
	 */
	public String updateCommand = null;
	/**
	 * Assigned in onCreate; onResume and onPause depend on that assignment having happened.
	 */
	public SharedPreferences prefs;

	/**
	 * Both name arrays are filled by refreshPreferences and indexed by stored values in
	 * onSharedPreferenceChanged.
	 */
	public String[] albumArtModeEntries;
	public String[] showFavoritesEntries;

	/**
	 * Background alpha of each "widget_alpha_value2" choice (0..4), in the top byte, since the
	 * providers OR it into the colour: the alphas of the choices' icons in refreshPreferences.
	 */
	public static final int[] alphaValues = { 0x02000000, 0x20000000, 0x40000000, 0x60000000, 0x80000000 };

	/**
	 * Background colour of each "widget_background_color2" choice (0..4): the colours of the
	 * choices' icons. Index 5 is the album-art colour, which the providers compute; this entry (the
	 * colour of choice 1) stands when no art colour can be had.
	 */
	public static final int[] backgroundColors = { 0xFF000000, 0xFF323232, 0xFF646464, 0xFF969696, 0xFFC8C8C8,
			0xFF323232 };



	// 프래그멘트의 유요성( Preference에서는 구현할 필요 없음 )
	@Override
	public boolean isValidFragment(String fragmentName) {
		// Returning false refuses any fragment named in the launching intent; the screen comes
		// only from the XML resource.
		return false;
	}

	// preference을 다시 읽는다.
	@SuppressWarnings("deprecation")
	public void refreshPreferences() {
		// Resets the layout choice to index 0 and commits at once on every refresh, so the layout
		// title, list value and layoutSize below all start from the first entry.
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("widget_layout", "0");		// 기본 값 코드로
		ed.commit();

		// Stays -1 if the layout block fails; the hide-progress rules then treat the layout as not
		// 0, which disables the box for 4x3, 4x4 and 5x5.
		int layoutSize = -1;

		try {
			// Preference을 불러오고 타이틀을 바꿔준다.
			ListPreference lp = (ListPreference) findPreference("widget_layout");
			// Array값을 통해서 설정 초기화
			String[] entries = null;
			if(layoutEntriesResId != 0)
				entries = getResources().getStringArray(layoutEntriesResId);
			if (entries == null) {
				lp.setEnabled(false);
				// The throw skips the rest of this block, and the empty catch swallows it.
				throw (new Exception());
			}
			// entryValues값을 entries의 index 값과 변경
			String[] entryValues = new String[entries.length];
			// Values are positions as strings; three entries give "0","1","2", so a stored value
			// parses straight back to an index into entries.
			for (int i = 0; i < entries.length; i++)
				entryValues[i] = Integer.toString(i);
			// 설정되어 있는 entries 값들을 넣어 설정해준다.
			lp.setEntries(entries);
			lp.setEntryValues(entryValues);
			// Reads back the "0" committed above, so layoutSize becomes 0.
			layoutSize = Integer.valueOf(prefs.getString("widget_layout", "0"));
			lp.setTitle(String.format(getString(R.string.widget_layout_title) + ": %s",
					entries[layoutSize]));
			lp.setValueIndex(layoutSize);

		} catch (Exception e) {
		}

		// 투명 값에 관한 설정 Preference을 불러오고 타이틀을 바꿔준다.
		try {
			ListPreference lp2 = (ListPreference) findPreference("widget_alpha_value2");
			// Five choices labelled and valued by their index; saveAndBroadcast later parses the
			// stored index string into an int.
			String[] entries2 = {"0", "1", "2", "3", "4"};
			String[] entryValues2 = new String[entries2.length];
			for (int i = 0; i < entries2.length; i++)
				entryValues2[i] = Integer.toString(i);
			// Only choice 0 gets the extra label, taken from the sixth item of that array.
			entries2[0] += "  (" + getResources().getStringArray(R.array.playbackwindow_background_preference_entries2)[5] + ")";
			// With icon entries, each label is built with the theme icon and the same alpha as the
			// matching alphaValues entry, written inline here.
			if(FeatureFlags.supportsIconEntries())
			{
				CharSequence[] ics = new CharSequence[entries2.length];
				ics[0] = MediaUtils.makeIconText(this, entries2[0], R.drawable.ic_menu_theme_black, 0x02000000);
				ics[1] = MediaUtils.makeIconText(this, entries2[1], R.drawable.ic_menu_theme_black, 0x20000000);
				ics[2] = MediaUtils.makeIconText(this, entries2[2], R.drawable.ic_menu_theme_black, 0x40000000);
				ics[3] = MediaUtils.makeIconText(this, entries2[3], R.drawable.ic_menu_theme_black, 0x60000000);
				ics[4] = MediaUtils.makeIconText(this, entries2[4], R.drawable.ic_menu_theme_black, 0x80000000);
				lp2.setEntries(ics);
			}
			else
				lp2.setEntries(entries2);
			lp2.setEntryValues(entryValues2);
			// Shows the raw stored index with default "2", the same default saveAndBroadcast uses.
			lp2.setTitle(String.format(getString(R.string.widget_transparent_title) + ": %s",
					prefs.getString("widget_alpha_value2", "2")));

			// Check plus feature
			lockIfNotPlus(this, lp2);

		} catch (Exception e) {
		}

		// 백그라운드 칼라 설정 Preference을 불러오고 타이틀을 바꿔준다.
		try {
			// Same pattern as transparency: indices 0..4 as values, icons in the colours of
			// backgroundColors[0..4], extra labels on choices 0 and 4, default "1".
			ListPreference lp2 = (ListPreference) findPreference("widget_background_color2");
			String[] entries2 = {"0", "1", "2", "3", "4"};
			String[] entryValues2 = new String[entries2.length];
			for (int i = 0; i < entries2.length; i++)
				entryValues2[i] = Integer.toString(i);
			entries2[0] += "  (" + getResources().getStringArray(R.array.layout_theme_preference_entries3)[3] + ")";
			entries2[4] += "  (" + getResources().getStringArray(R.array.layout_theme_preference_entries3)[1] + ")";
			if(FeatureFlags.supportsIconEntries())
			{
				CharSequence[] ics = new CharSequence[entries2.length];
				ics[0] = MediaUtils.makeIconText(this, entries2[0], R.drawable.ic_menu_theme_black,  0xFF000000);
				ics[1] = MediaUtils.makeIconText(this, entries2[1], R.drawable.ic_menu_theme_black,  0xFF323232);
				ics[2] = MediaUtils.makeIconText(this, entries2[2], R.drawable.ic_menu_theme_black,  0xFF646464);
				ics[3] = MediaUtils.makeIconText(this, entries2[3], R.drawable.ic_menu_theme_black,  0xFF969696);
				ics[4] = MediaUtils.makeIconText(this, entries2[4], R.drawable.ic_menu_theme_black,  0xFFC8C8C8);

				lp2.setEntries(ics);
			}
			else
				lp2.setEntries(entries2);
			lp2.setEntryValues(entryValues2);
			lp2.setTitle(String.format(getString(R.string.widget_background_color_title) + ": %s",
					prefs.getString("widget_background_color2", "1")));
			// Check plus feature
			lockIfNotPlus(this, lp2);

		} catch (Exception e) {
		}

		// 앨범아트 보기/숨기기 Preference을 불러오고 타이틀을 바꿔준다.
		try {
			// Only the entry names are set here, so the entry values come from the XML. The stored
			// mode indexes the names directly; a value past the end throws, and the title then
			// stays as declared.
			ListPreference lp4 = (ListPreference) findPreference("widget_albumart_mode");
			albumArtModeEntries = MediaUtils.getAlbumartModeNames(this);
			lp4.setEntries(albumArtModeEntries);
			lp4.setTitle(getString(R.string.albumart) + ": " + albumArtModeEntries[Integer.valueOf(prefs.getString("widget_albumart_mode", "0"))]);
		} catch (Exception e) {
		}

		// progress 표시 설정
		try {
			// The category is needed only to remove the checkbox when the feature is unsupported.
			PreferenceCategory preference = (PreferenceCategory) getPreferenceScreen().findPreference("widget_ui_option_category");
			CheckBoxPreference cbp = (CheckBoxPreference) findPreference("widget_hide_progress_flag");

			if (cbp != null) {
				// When the feature is unsupported or the device is older than Lollipop, the box is
				// removed and saveAndBroadcast falls back to the stored flag. Otherwise the 4x1
				// command disables it on layout 0, and the 4x3, 4x4 and 5x5 commands disable it on
				// any other layout.
				if (FeatureFlags.supportsHideProgress() && BuildUtils.isLollipopOrLater()){
					if(updateCommand.equals("cmd_appwidgetupdate_4x1") && layoutSize == 0)	 // 4x1 위젯인데 현재 레이아웃이 0번인가.
						cbp.setEnabled(false);

					// 4x3/4x4/5x5 위젯인데 현재 레이아웃이 0번이 아닌가.
					if (!(updateCommand.equals("cmd_appwidgetupdate_4x3") ||
							updateCommand.equals("cmd_appwidgetupdate_4x4") ||
							updateCommand.equals("cmd_appwidgetupdate_5x5")) ||
							(layoutSize == 0))
					{
					}
					else
					{
						cbp.setEnabled(false);
					}
				} 
				else 
					preference.removePreference(cbp);		// 지원되지 않는 경우는 프리퍼런스를 화면에서 삭제해 버린다.
			}
		} catch (Exception e) {
		}

		// 즐겨찾기 표시 설정
		try {
			// The names are rebuilt on each refresh, and the stored index is used into them
			// unchecked, as with album art.
			showFavoritesEntries = MediaUtils.getFavoritesNames(this, true, false);
			ListPreference lp = (ListPreference) findPreference("widget_show_favorites");
			if (lp != null) {
				lp.setEntries(showFavoritesEntries);
				lp.setTitle(getString(R.string.show_favorites_title) + ": " + showFavoritesEntries[Integer.valueOf(prefs.getString("widget_show_favorites", "0"))]);
			}
		} catch (Exception e) {}

		// 현재 설정 값을 저장하는 버튼 및 텍스트 스타일		
		try{
			// The save item and its category get their titles rewrapped in a bold span covering
			// the whole text; a null title is left as it is.
			PreferenceScreen savePref = (PreferenceScreen) findPreference("widget_preference_save");
			if(savePref != null && savePref.getTitle() != null)
			{
				SpannableStringBuilder sb = new SpannableStringBuilder(savePref.getTitle().toString()); 
				StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
				sb.setSpan(bss, 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
				savePref.setTitle(sb);
			}
			PreferenceCategory savePreferenceCategory = (PreferenceCategory) findPreference("widget_preference_save_category");
			if(savePreferenceCategory != null && savePreferenceCategory.getTitle() != null)
			{
				SpannableStringBuilder sb = new SpannableStringBuilder(savePreferenceCategory.getTitle().toString()); 
				StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
				sb.setSpan(bss, 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
				savePreferenceCategory.setTitle(sb);
			}
		} catch (Exception e) {}
	}

	/**
	 * Does nothing when the unlocker purchase is found. Otherwise it disables p and sets a
	 * summary, naming the plugin's title when the plugin is present. It is static and takes the
	 * activity, so it uses no instance state.
	 */
	public static void lockIfNotPlus(PreferenceActivity activity, Preference p) {
		if (!AdsUtils.isUiUnlockerPurchased(activity)) {
			String msg;
			if (FeatureFlags.hasUnlockerPlugin(activity)) {
				String plugin = activity.getResources().getString(R.string.ui_unlocker_plugin_title);
				msg = String.format(activity.getResources().getString(R.string.feature_for_plus_only2), plugin);

			} else {
				msg = activity.getResources().getString(R.string.feature_for_plus_only);
			}
			p.setSummary(msg);
			p.setEnabled(false);
		}
	}

	/**
	 * Turns the screen's shared string keys into per-widget ints; with appWidgetId 17 and
	 * "widget_layout" holding "2", it writes widget_layout_17 = 2. Each default matches the one
	 * refreshPreferences shows. A non-numeric stored value throws from Integer.valueOf before the
	 * commit, so nothing is saved or sent.
	 */
	public void saveAndBroadcast() {
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt("widget_layout_" + appWidgetId, Integer.valueOf(prefs.getString("widget_layout", "0")));
		ed.putInt("widget_alpha_value_" + appWidgetId, Integer.valueOf(prefs.getString("widget_alpha_value2", "2")));
		ed.putInt("widget_background_color_" + appWidgetId, Integer.valueOf(prefs.getString("widget_background_color2", "1")));
		ed.putInt("widget_albumart_mode_" + appWidgetId, Integer.valueOf(prefs.getString("widget_albumart_mode", "0")));
		ed.putInt("widget_hide_curpos_value_" + appWidgetId, (prefs.getBoolean("widget_hide_curpos_flag", false)) ? 1 : 0);

		// A checkbox disabled by the layout rules forces hideProgress to true; a removed (null) or
		// enabled checkbox keeps the stored flag.
		boolean hideProgress = prefs.getBoolean("widget_hide_progress_flag", false);
		CheckBoxPreference cbp = (CheckBoxPreference) findPreference("widget_hide_progress_flag");
		if (cbp == null || cbp.isEnabled())
			hideProgress = prefs.getBoolean("widget_hide_progress_flag", false);
		else
			hideProgress = true;
		ed.putBoolean("widget_hide_progress_flag_" + appWidgetId, hideProgress);

		ed.putInt("widget_show_favorites_" + appWidgetId, Integer.valueOf(prefs.getString("widget_show_favorites", "0")));

		// commit writes synchronously, so the values are stored before the broadcast below reaches
		// its receivers.
		ed.commit();

		Intent intent = new Intent("com.selneria.jetaudio.musicservicecommand");
		intent.putExtra("command", updateCommand);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
		// FLAG_RECEIVER_REGISTERED_ONLY delivers only to receivers registered at runtime, not to
		// ones declared in the manifest.
		intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		sendBroadcast(intent);

		// RESULT_OK with the widget id completes the configuration; without a save, the
		// RESULT_CANCELED set in onCreate stands.
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		setResult(RESULT_OK, resultValue);

		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Theme calls come before super.onCreate so the window is created with them.
		ThemeUtils.applyTheme(this);
		ThemeUtils.applyWindowTheme(this);
		super.onCreate(savedInstanceState);
		try {
			ActionBar actionBar = getActionBar();
			if (actionBar != null)
				actionBar.setDisplayHomeAsUpEnabled(true);
			// On Lollipop and later the bars are drawn by the app, light grey with dark icons in a
			// light theme and near-black otherwise.
			if (BuildUtils.isLollipopOrLater()) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

				boolean lightTheme = ThemeUtils.isLightTheme();
				if (lightTheme) {
					getWindow().setStatusBarColor(0xFFF0F0F0);
					getWindow().setNavigationBarColor(0xFFF0F0F0);
					MediaUtils.setSystemUiFlag(this, lightTheme, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					MediaUtils.setSystemUiFlag(this, lightTheme, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
				} else {
					getWindow().setStatusBarColor(0xFF202020);
					getWindow().setNavigationBarColor(0xFF202020);
				}
			}
		} catch (Exception e) {
		}

		addPreferencesFromResource(R.xml.widget_preference);
		// Set early, so backing out or the finish() below reports cancellation to the widget host.
		setResult(RESULT_CANCELED);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// finish() only schedules closing; the rest of onCreate still runs.
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}

		prefs = MediaUtils.getPreferences(this);

		// Only the save item gets a click listener, and onPreferenceClick routes it to
		// saveAndBroadcast.
		getPreferenceScreen().findPreference("widget_preference_save").setOnPreferenceClickListener(this);

		// prefs has to be assigned first, because refreshPreferences starts by editing it.
		refreshPreferences();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Unregister for preference change callback.
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean ret = false;
		String preferenceKey = preference.getKey();
		// Any other key returns false, so the default click handling goes on.
		if (preferenceKey.equalsIgnoreCase("widget_preference_save")) {
			saveAndBroadcast();
			ret = true;
		}
		return ret;
	}

	@Override
	public void onResume() {
		// The listener is active only between onResume and onPause, so the layout commit that
		// refreshPreferences makes during onCreate triggers no callback.
		super.onResume();

		// Register for preference change callback.
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
										  String key) {
		// Mirrors refreshPreferences: the title shows the entry at the new index and the checkbox
		// follows the same rules. For example, choosing layout 1 disables it on a 4x3 widget and
		// enables it on a 4x1 widget.
		if ("widget_layout".equals(key)) {
			ListPreference lp = (ListPreference) findPreference(key);
			String[] entries = getResources().getStringArray(layoutEntriesResId);
			int layoutIndex = Integer.valueOf(sharedPreferences.getString(key, "0"));
			lp.setTitle(String.format(getString(R.string.widget_layout_title)+": %s", entries[layoutIndex]));
			// 프로그래스바 보기/숨기기 항목에 대해서는 preference 상황을 업데이트한다.
			CheckBoxPreference cbp = (CheckBoxPreference) findPreference("widget_hide_progress_flag");
			if(cbp != null)
			{
				if(updateCommand.equals("cmd_appwidgetupdate_4x1"))
					cbp.setEnabled(layoutIndex != 0);
				if(updateCommand.equals("cmd_appwidgetupdate_4x3") ||
						updateCommand.equals("cmd_appwidgetupdate_4x4") || 
						updateCommand.equals("cmd_appwidgetupdate_5x5"))
					cbp.setEnabled(layoutIndex == 0);
			}
		}
		// The keys without the trailing 2 are seek-bar variants read with getInt;
		// refreshPreferences does not set them up.
		if ("widget_alpha_value".equals(key)) {
			SeekBarPreference sbp = (SeekBarPreference) findPreference(key);
			int level = sharedPreferences.getInt(key, 2);
			sbp.setTitle(getString(R.string.widget_transparent_title) + ": " + level);
		}
		if ("widget_alpha_value2".equals(key)) {
			ListPreference lp = (ListPreference) findPreference(key);
			lp.setTitle(String.format(getString(R.string.widget_transparent_title) + ": %s",sharedPreferences.getString(key, "2")));
		}
		if ("widget_background_color".equals(key)) {
			SeekBarPreference sbp = (SeekBarPreference) findPreference(key);
			int level = sharedPreferences.getInt(key, 1);
			sbp.setTitle(getString(R.string.widget_background_color_title) + ": " + level);
		}
		if ("widget_background_color2".equals(key)) {
			ListPreference lp = (ListPreference) findPreference(key);
			lp.setTitle(String.format(getString(R.string.widget_background_color_title) + ": %s",sharedPreferences.getString(key, "1")));
		}
		// albumArtModeEntries comes from refreshPreferences, and the index read here is used
		// unchecked.
		if ("widget_albumart_mode".equals(key)) {
			ListPreference lp = (ListPreference) findPreference(key);
			int modeIndex = Integer.valueOf(sharedPreferences.getString(key, "0"));
			lp.setTitle(getString(R.string.albumart)+": "+albumArtModeEntries[modeIndex]);
		}
		if ("widget_show_favorites".equals(key)) {
			ListPreference lp = (ListPreference) findPreference(key);
			int modeIndex = Integer.valueOf(sharedPreferences.getString(key, "0"));
			lp.setTitle(getString(R.string.show_favorites_title)+": "+showFavoritesEntries[modeIndex]);
		}
	}

}
