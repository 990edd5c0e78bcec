/*
 * Hosts the app's settings as a list of headers, each opening one of thirteen nested preference
 * fragments. Each fragment inflates its own XML screen and rewrites titles to show the stored
 * value. It also removes or disables entries depending on platform version, feature flags and
 * whether the unlocker was bought. When a stored value changes, the fragment's
 * onSharedPreferenceChanged refreshes the matching title and passes the change on, through the
 * inherited sendSettingsChange helpers or setPlaybackParam. The activity binds to
 * MediaPlaybackService and keeps the service in a static field that fragments read through
 * getPlaybackService. Several fragments cache name arrays during setup and index them again in
 * their change handlers, so setup must finish before any change arrives.
 */
package com.selneria.jetaudio.preferences;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.SwitchPreference;
import android.preference.TwoStatePreference;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.selneria.jetaudio.Activity_Base;
import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.MediaPlaybackService;
import com.selneria.jetaudio.PurchaseActivity;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.media_library.JNetworkCacheContentProvider;
import com.selneria.jetaudio.networkBrowser.JMusicDiskCacheManager;
import com.selneria.jetaudio.ui_component.SeekBarPreference;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AboutDialog;
import unnamed.AdConsent;
import unnamed.AlbumArtLoader;
import unnamed.Logger;
import unnamed.ArtworkCache;
import unnamed.AsyncRunner;
import unnamed.BitmapUtils;
import unnamed.FeatureFlags;
import unnamed.ThemeColors;
import unnamed.ConsentFormError;
import unnamed.FileUtil;
import unnamed.FolderChooserDialog;
import unnamed.LegalDialog;
import unnamed.MediaLibraryScanner;
import unnamed.BuildUtils;
import unnamed.PlayerState;
import unnamed.PlaylistUtils;
import unnamed.AdsUtils;
import unnamed.PrivacyPolicyDialog;
import unnamed.ThanksToDialog;
import unnamed.ThemeUtils;
import unnamed.TwitterLoginHelper;

/**
 * The activity shows the headers and owns the service binding. Of its three listener interfaces,
 * only the ServiceConnection callbacks do work here: onPreferenceClick just returns true and
 * onSharedPreferenceChanged is empty, because each fragment handles its own clicks and changes.
 */
@SuppressLint("NewApi")
public class jetAudioSettingsActivity_v2 extends PreferenceActivity 
							implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener, ServiceConnection 
{
	/**
	 * Static so the nested static fragment classes can reach the bound service without a reference
	 * to this activity. It is null until onServiceConnected runs and again after
	 * onServiceDisconnected or onDestroy, so every reader has to expect null.
	 */
	public static MediaPlaybackService playbackService;

	/**
	 * Token returned by MediaUtils.bindToService in onCreate. onDestroy hands it back to
	 * MediaUtils.unbindFromService, and only if it is not null.
	 */
	public MediaUtils.ServiceToken connection;

	/**
	 * Read from the "isLightTheme" intent extra at the start of onCreate. It selects the theme
	 * style, the header XML resource and the system bar colours.
	 */
	public boolean lightTheme = false;

	/**
	 * Returns whatever the static field holds at the moment of the call, which may be null before
	 * binding completes or after the activity is destroyed.
	 */
	public static MediaPlaybackService getPlaybackService()
	{
		return playbackService;
	}

	// Disables a preference and explains why when the plus features are not unlocked
	public static void markPlusOnly(JBasePreferencesFragment fragment, Preference preference)
	{
		// When the unlocker has been purchased nothing is touched, so the preference keeps its XML
		// summary and enabled state. Otherwise the summary is replaced outright. A caller that
		// sets its own summary must therefore do so before this call, or its text is overwritten.
		if (!AdsUtils.isUiUnlockerPurchased(fragment.getActivity()))
		{
			String summary;
			// There are two wordings. With the unlocker plugin present, the plugin's title is
			// substituted into the %s of feature_for_plus_only2. Without it, the fixed
			// feature_for_plus_only text is used.
			if (FeatureFlags.hasUnlockerPlugin(fragment.getActivity()))
			{
				String pluginTitle = fragment.getResources().getString(R.string.ui_unlocker_plugin_title);
				summary = String.format(fragment.getResources().getString(R.string.feature_for_plus_only2), pluginTitle);
			}
			else
			{
				summary = fragment.getResources().getString(R.string.feature_for_plus_only);
			}
			preference.setSummary(summary);
			// Disabling leaves the title visible but stops the user from opening or toggling the
			// preference.
			preference.setEnabled(false);
		}
	}

    /**
     * PreferenceActivity asks this before it creates a fragment named by a header or an intent
     * extra. Any name not listed is refused, so a new nested fragment class must be added to this
     * chain or its header will not open.
     */
    @Override
    public boolean isValidFragment(String fragmentName) 
    {
        // Compares full binary class names from Class.getName, which for these nested classes
        // include the outer class name followed by '$'.
        return BrowserSettingsFragment.class.getName().equals(fragmentName)
                || BrowserEtcSettingsFragment.class.getName().equals(fragmentName)
                || BrowserLayoutSettingsFragment.class.getName().equals(fragmentName)
                || PlayerSettingsFragment.class.getName().equals(fragmentName)
                || PlayerUISettingsFragment.class.getName().equals(fragmentName)
                || PlayerEtcSettingsFragment.class.getName().equals(fragmentName)
                || PlaybackSettingsFragment.class.getName().equals(fragmentName)
                || ScreenSettingsFragment.class.getName().equals(fragmentName)
                || InfoSettingsFragment.class.getName().equals(fragmentName)
                || MiscSettingsFragment.class.getName().equals(fragmentName)
                || NowPlayingSettingsFragment.class.getName().equals(fragmentName)
                || MiscEtcSettingsFragment.class.getName().equals(fragmentName)
                || AutoSettingsFragment.class.getName().equals(fragmentName);
    }

    /**
     * Headers are loaded from XML and then pruned by position from the end of the list, so these
     * removals depend on the order of entries in both header resources.
     */
    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target) 
    {
        // lightTheme has to be set before headers are built; onCreate assigns it ahead of
        // super.onCreate for this reason.
        if (lightTheme)
            loadHeadersFromResource(R.xml.preference_headers_light, target);
        else
            loadHeadersFromResource(R.xml.preference_headers, target);

        // Hides the platform title view when the layout has one; a missing view is simply skipped.
        View v = findViewById(android.R.id.title);

        if (v != null)
        {
            v.setVisibility(View.GONE);
        }

        // Removes the third header from the end. The removal below counts from the shortened list.
        // With ten headers H0 to H9, this removes H7 and the next step removes index 7, which is
        // now H8. Without this step it would remove index 8, also H8. So both paths drop the same
        // header.
        if (!BuildUtils.isAtLeastO())
        {
            target.remove(target.size() - 3);
        }

        // Removes the header second from the end when purchasing is not offered, after the
        // optional removal above.
        if (!FeatureFlags.shouldOfferPurchase(this))
        {
            target.remove(target.size() - 2);
        }
    }

    /**
     * The theme must be chosen before super.onCreate so the inflated views and action bar use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        Intent i = getIntent();

        // Defaults to the dark theme when the extra is absent.
        lightTheme = i.getBooleanExtra("isLightTheme", false);
        if (lightTheme)
            setTheme(R.style.jetAudioTheme_Light_Title);
        else
            setTheme(R.style.jetAudioTheme_Title);

        // Sets the activity title from the settings string resource.
        setTitle(R.string.settings);

        super.onCreate(savedInstanceState);

        // Any failure while adjusting the list view for edge-to-edge display is swallowed, so it
        // cannot stop the activity from being created.
        try
        {
            if (BuildUtils.supportsEdgeToEdge())
            {
                View v = getListView();

                if (v != null)
                {
                    v.setFitsSystemWindows(true);
                }
            }
        }
        catch (Exception ex)
        {
        }

        // Action bar and bar-colour setup is also wrapped, so devices without an action bar or
        // without these window APIs still open settings.
        try
        {
            ActionBar ab = getActionBar();

            if (ab != null)
            {
                // The up arrow arrives in onOptionsItemSelected as android.R.id.home and is turned
                // into a back press.
                ab.setDisplayHomeAsUpEnabled(true);
            }

            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor and
            // setNavigationBarColor to take effect on Lollipop and later.
            if (BuildUtils.isLollipopOrLater())
            {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                boolean light = lightTheme;
                if (light)
                {
                    // The light theme gets near-white bars. It also asks, through
                    // MediaUtils.setSystemUiFlag, for the platform's light status and navigation
                    // bar flags, which make the bar icons draw dark.
                    getWindow().setStatusBarColor(0xFFF0F0F0);
                    getWindow().setNavigationBarColor(0xFFF0F0F0);

                    MediaUtils.setSystemUiFlag(this, light, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    MediaUtils.setSystemUiFlag(this, light, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                }
                else
                {
                    // The dark theme gets near-black bars and leaves the light-bar flags
                    // untouched.
                    getWindow().setStatusBarColor(0xFF202020);
                    getWindow().setNavigationBarColor(0xFF202020);
                }
            }
        }
        catch (Exception ex)
        {
        }

        // Binding is asynchronous. playbackService stays null until onServiceConnected runs, so
        // nothing later in onCreate can rely on it.
        connection = MediaUtils.bindToService(this, this);

        // Both modes are stored as numeric strings. Integer.valueOf throws on a non-numeric value,
        // and this part of onCreate has no try around it.
        MediaUtils.setLockScreenMode(getWindow(),
                Integer.valueOf(MediaUtils.getPrefString(this, "lockscreen_mode", "0")));
        MediaUtils.setScreenOnMode(getWindow(),
                Integer.valueOf(MediaUtils.getPrefString(this, "display_autooff_mode", "0")));

        // Opens the app's named preferences file in private mode to copy the image search methods
        // into their string forms.
        SharedPreferences sp = getSharedPreferences(MediaUtils.getPrefsName(getBaseContext()), Context.MODE_PRIVATE);

        // Mirror the stored search methods into the string keys used by the list preferences
        int artistMethod = sp.getInt("artist_image_search_method", 0);
        // The integer artist search method is copied unchanged into the string key that the list
        // preference in BrowserSettingsFragment reads, so stored 2 becomes "2".
        sp.edit().putString("artist_image_search_method_pref", Integer.toString(artistMethod)).commit();

        // The album method is folded into a two-item list index: stored 1 becomes "0" and any
        // other value becomes "1", so stored 3 becomes "1". BrowserSettingsFragment writes the
        // reverse mapping, index 0 to 1 and index 1 to 3, when the user changes it.
        int albumMethod = sp.getInt("album_image_search_method", 1) != 1 ? 1 : 0;
        sp.edit().putString("album_image_search_method_pref", Integer.toString(albumMethod)).commit();
    }

    /**
     * Adds no items of its own. Returning true still lets the menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Unbinds, clears the shared service reference so fragments stop using it, and tells the
     * backup system that data changed.
     */
    @Override
    public void onDestroy() 
    {
        super.onDestroy();

        MediaUtils.ServiceToken token = connection;
        // The token can be null if binding did not succeed, and unbinding is skipped in that case.
        if (token != null)
        {
            MediaUtils.unbindFromService(token);
        }

        // The static field is shared by every fragment of this class, so it is cleared here as
        // well as in onServiceDisconnected.
        connection = null;
        playbackService = null;

        // BackupManager.dataChanged asks the platform to schedule a backup of the app's data, so
        // settings changed in this session can be included.
        new BackupManager(this).dataChanged();
    }

    /**
     * The base class opens the header's fragment first. The purchase header is then recognised by
     * comparing its title with the purchase_and_unlock_title string. Both texts come from
     * resources, so the header's title must use that exact string.
     */
    @Override
    public void onHeaderClick(PreferenceActivity.Header header, int position) 
    {
        super.onHeaderClick(header, position);

        if (header.getTitle(getResources()).toString()
                .contentEquals(getResources().getString(R.string.purchase_and_unlock_title)))
        {
            startActivity(new Intent(this, PurchaseActivity.class));
        }
    }

    /**
     * Handled items return true; anything unhandled goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch (item.getItemId())
        {
            case 1:
            {
                String[] audioFilePaths = FileUtil.getExternalDirs(getApplicationContext());

                if (audioFilePaths != null)
                {
                    for (String f : audioFilePaths)
                    {
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + f)));
                    }
                }
                break;
            }

            // The home/up item behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Returning true marks the click as handled at activity level; the fragments register
     * themselves for the clicks they act on.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) 
    {
        return true;
    }

    /**
     * The binder is cast to MediaPlaybackService.LocalBinder, so the service must run in this
     * process. A binder of any other type would throw ClassCastException here.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) 
    {
        playbackService = ((MediaPlaybackService.LocalBinder) service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) 
    {
        // When the service goes away unexpectedly, the settings screen closes and the shared
        // reference is cleared.
        finish();
        playbackService = null;
    }

    /**
     * Intentionally empty at activity level; each fragment receives changes through its own
     * override.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) 
    {
    }

    /**
     * Library browser settings. updateSummaries fills the name arrays below while building titles,
     * and onSharedPreferenceChanged indexes the same arrays by the newly stored position.
     */
    public static class BrowserSettingsFragment extends JBasePreferencesFragment 
    {
    	/**
    	 * Theme names from MediaUtils.getThemeKeys, indexed by the stored theme position in
    	 * setLayoutThemeTitle.
    	 */
    	public String[] layoutThemeNames;
    	/**
    	 * Accent colour names, filled only on Lollipop and later, where the accent preference is
    	 * kept.
    	 */
    	public String[] accentColorNames;
    	public String[] layoutStyleNames;
    	/**
    	 * The three swipe and three track actions are built in code, so their stored indexes must
    	 * stay in the range 0 to 2.
    	 */
    	public String[] swipePlayActions;
    	public String[] trackPlayActions;
    	/**
    	 * Select-action names for artists and genres, from MediaUtils.getSelectActionNames. The
    	 * artist list depends on FeatureFlags.hasArtistAlbumsOption and the genre list never asks
    	 * for that option.
    	 */
    	public String[] artistSelectActions;
    	public String[] genreSelectActions;

    	/**
    	 * Sets up titles, entry lists and visibility for the browser screen. Most steps sit in
    	 * their own try, so a missing preference or bad stored value only skips that step.
    	 */
    	private void updateSummaries()
    	{
    		SharedPreferences sp = preferenceManager.getSharedPreferences();

    		try
    		{
    			ListPreference lp = (ListPreference) findPreference("layout_theme_preferences");
    			// Theme keys are fetched first because the displayed entries are derived from
    			// them.
    			layoutThemeNames  = MediaUtils.getThemeKeys(getActivity());
    			lp.setEntries(MediaUtils.getThemeEntries(getActivity(), layoutThemeNames));

    			// The stored position is capped at the last theme name: with six names, a stored
    			// "9" displays entry 5. Negative values are not raised.
    			int pos = Math.min(Integer.valueOf(sp.getString("layout_theme_preferences", "0")), layoutThemeNames.length - 1);
    			setLayoutThemeTitle(lp, pos);

    			// Marked after the title is set; markPlusOnly changes only the summary and enabled
    			// state, so the title survives.
    			markPlusOnly(this, lp);
    		}
    		catch (Exception ex)
    		{
    		}

    		try
    		{
    			// Before Lollipop the accent colour preference is removed from general_category;
    			// later versions fill its entries and title instead.
    			if (!BuildUtils.isLollipopOrLater())
    			{
    				((PreferenceCategory) getPreferenceScreen().findPreference("general_category"))
    						.removePreference(findPreference("browser_accent_color2"));
    			}
    			else
    			{
    				ListPreference lp = (ListPreference) findPreference("browser_accent_color2");
    				accentColorNames  = MediaUtils.getAccentColorNames(getActivity());
    				lp.setEntries(MediaUtils.getAccentColorEntries(getActivity(), accentColorNames));

    				// Unlike the theme position, this stored index is not capped, so an
    				// out-of-range value ends this step through the catch.
    				setAccentColorTitle(lp, Integer.valueOf(sp.getString("browser_accent_color2", "0")));

    				markPlusOnly(this, lp);
    			}
    		}
    		catch (Exception ex)
    		{
    		}

    		try
    		{
    			// Text size title: the label followed by the entry at the stored index, with the
    			// text size icon added through MediaUtils.makeIconText.
    			Preference preference = (ListPreference) findPreference("layout_textsize");
    			String[] textSizeNames = getResources().getStringArray(R.array.layout_textsize_preference_entries);
    			String titleStr = String.format(getString(R.string.layout_textsize_title) + ": %s",
    					textSizeNames[Integer.valueOf(sp.getString("layout_textsize", "0"))]);
    			preference.setTitle(MediaUtils.makeIconText(getActivity(), titleStr, R.drawable.ic_menu_textsize));

    			markPlusOnly(this, preference);
    		}
    		catch (Exception ex)
    		{
    		}

    		try
    		{
    			// The hide-short-music level is an integer from the seek bar, formatted straight
    			// into the title string.
    			Preference preference = (SeekBarPreference) findPreference("hide_short_music");
    			if (preference != null)
    			{
    				preference.setTitle(String.format(getString(R.string.hide_short_music_level),
    						sp.getInt("hide_short_music", 0)));
    			}
    		}
    		catch (Exception ex)
    		{
    		}

    		try
    		{
    			// Swipe actions, in the order menu, add-and-play, clear-and-play. The stored index
    			// picks one of these three strings.
    			ArrayList<String> nl = new ArrayList<String>();
    			nl.add(getResources().getString(R.string.swipe_show_menu));
    			nl.add(getResources().getString(R.string.swipe_add_play));
    			nl.add(getResources().getString(R.string.swipe_clear_play));
    			swipePlayActions = nl.toArray(new String[nl.size()]);

    			ListPreference preference = (ListPreference) findPreference("browser_swipe_play_action");
    			if (preference != null)
    			{
    				preference.setEntries(swipePlayActions);
    				String titleStr = String.format(getString(R.string.swipe_play_action_title) + ": %s",
    						swipePlayActions[Integer.valueOf(sp.getString("browser_swipe_play_action", "0"))]);
    				preference.setTitle(MediaUtils.makeIconText(getActivity(), titleStr, R.drawable.ic_menu_play));
    			}

    			// The third track action joins the play-selection and open-player strings with no
    			// separator between them.
    			ArrayList<String> nl2 = new ArrayList<String>();
    			nl2.add(getResources().getString(R.string.swipe_show_menu));
    			nl2.add(getResources().getString(R.string.play_selection));
    			nl2.add(getResources().getString(R.string.play_selection) + getResources().getString(R.string.open_player));
    			trackPlayActions = nl2.toArray(new String[nl2.size()]);

    			ListPreference preference1 = (ListPreference) findPreference("browser_track_play_action");
    			if (preference1 != null)
    			{
    				preference1.setEntries(trackPlayActions);
    				String titleStr = String.format(getString(R.string.track_play_action_title) + ": %s",
    						trackPlayActions[Integer.valueOf(sp.getString("browser_track_play_action", "0"))]);
    				preference1.setTitle(MediaUtils.makeIconText(getActivity(), titleStr, R.drawable.ic_menu_track));
    			}

    			// The entries are replaced in code while entry values stay as defined in XML. The
    			// number of names must therefore match the XML values for the list to work.
    			artistSelectActions = MediaUtils.getSelectActionNames(getActivity(), FeatureFlags.hasArtistAlbumsOption());
    			ListPreference preference2 = (ListPreference) findPreference("show_when_selected_artist_v2");
    			if (preference2 != null)
    			{
    				preference2.setEntries(artistSelectActions);
    				String titleStr = String.format(getString(R.string.artist_select_action_title) + ": %s",
    						artistSelectActions[Integer.valueOf(sp.getString("show_when_selected_artist_v2", "0"))]);
    				preference2.setTitle(MediaUtils.makeIconText(getActivity(), titleStr, R.drawable.ic_menu_artist));
    			}

    			genreSelectActions = MediaUtils.getSelectActionNames(getActivity(), false);
    			ListPreference preference3 = (ListPreference) findPreference("show_when_selected_genre_v2");
    			if (preference3 != null)
    			{
    				preference3.setEntries(genreSelectActions);
    				String titleStr = String.format(getString(R.string.genre_select_action_title) + ": %s",
    						genreSelectActions[Integer.valueOf(sp.getString("show_when_selected_genre_v2", "0"))]);
    				preference3.setTitle(MediaUtils.makeIconText(getActivity(), titleStr, R.drawable.ic_menu_genre));
    			}

    			try
    			{
    				// When artist image search is supported, the title pairs the mode label at
    				// index 1 of albumart_downloader_search_mode with the method name at the
    				// stored integer. That integer is the one onCreate mirrors into the _pref key.
    				// Otherwise the preference is removed from control_category.
    				if (FeatureFlags.supportsArtistImageSearch())
    				{
    					String mode = getResources().getStringArray(R.array.albumart_downloader_search_mode)[1];
    					String[] entries = getResources().getStringArray(R.array.artist_image_search_methods);
    					ListPreference lp = (ListPreference) findPreference("artist_image_search_method_pref");
    					if (lp != null)
    					{
    						lp.setEntries(entries);
    						String titleStr = String.format(mode + ": %s", entries[sp.getInt("artist_image_search_method", 0)]);
    						lp.setTitle(MediaUtils.makeIconText(getActivity(), titleStr, R.drawable.ic_menu_artist));
    					}
    				}
    				else
    				{
    					((PreferenceCategory) getPreferenceScreen().findPreference("control_category"))
    							.removePreference(findPreference("artist_image_search_method_pref"));
    				}
    			}
    			catch (Exception ex)
    			{
    			}

    			try
    			{
    				// Album image search offers two choices, taken from positions 1 and 3 of the
    				// artist method names.
    				if (FeatureFlags.isImageSearchEnabled())
    				{
    					String mode = getResources().getStringArray(R.array.albumart_downloader_search_mode)[0];
    					String[] entries = new String[2];
    					String[] entries0 = getResources().getStringArray(R.array.artist_image_search_methods);
    					entries[0] = entries0[1];
    					entries[1] = entries0[3];
    					ListPreference lp = (ListPreference) findPreference("album_image_search_method_pref");
    					if (lp != null)
    					{
    						lp.setEntries(entries);
    						// Maps the stored integer to a list position: 1 becomes 0 and anything
    						// else becomes 1. A stored 3 therefore shows entries0[3].
    						int pos = sp.getInt("album_image_search_method", 1) == 1 ? 0 : 1;
    						String titleStr = String.format(mode + ": %s", entries[pos]);
    						lp.setTitle(MediaUtils.makeIconText(getActivity(), titleStr, R.drawable.ic_menu_album));
    					}
    				}
    				else
    				{
    					((PreferenceCategory) getPreferenceScreen().findPreference("control_category"))
    							.removePreference(findPreference("album_image_search_method_pref"));
    				}
    			}
    			catch (Exception ex)
    			{
    			}
    		}
    		catch (Exception ex)
    		{
    		}

    		// browser_layout_options must exist in preference_browser. Unlike the steps around it,
    		// a null here is not caught.
    		layoutStyleNames = getResources().getStringArray(R.array.layout_style_preference_entries5);
    		Preference layoutPref = findPreference("browser_layout_options");
    		// Appends "..." to the XML title. This runs once per onCreate, so the suffix is added
    		// once.
    		String layoutTitle = layoutPref.getTitle() + "...";
    		layoutPref.setTitle(MediaUtils.makeIconText(getActivity(), layoutTitle, R.drawable.ic_menu_layout));

    		try
    		{
    			markPlusOnly(this, (SwitchPreference) findPreference("browser_change_actionbar_color"));
    		}
    		catch (Exception ex)
    		{
    		}

    		try
    		{
    			// An empty or missing root folder is replaced by the public Music directory,
    			// written back with commit, and shown as the summary.
    			Preference browsePref = getPreferenceScreen().findPreference("root_music_folder_browse");
    			String summaryStr = sp.getString("root_music_folder", "");
    			String defaultPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
    			if (summaryStr == null || summaryStr.isEmpty())
    			{
    				sp.edit().putString("root_music_folder", defaultPath).commit();
    				summaryStr = defaultPath;
    			}
    			browsePref.setSummary(summaryStr);
    			// Clicks go to this fragment's onPreferenceClick, which opens the folder chooser.
    			browsePref.setOnPreferenceClickListener(this);
    		}
    		catch (Exception ex)
    		{
    		}

    		try
    		{
    			// Gives the landscape two-column switch its icon title. Without grid layout both
    			// two-column switches are removed. With grid layout only the portrait one is
    			// removed, so only the landscape switch is ever shown.
    			CharSequence txt = MediaUtils.makeIconText(getActivity(),
    					getString(R.string.two_columns_list_view_title_landscape), R.drawable.ic_menu_two_columns);
    			getPreferenceScreen().findPreference("browser_two_columns_landscape").setTitle(txt);

    			if (!FeatureFlags.isGridLayout())
    			{
    				PreferenceGroup pp = (PreferenceCategory) getPreferenceScreen().findPreference("control_category");
    				pp.removePreference(findPreference("browser_two_columns_portrait"));
    				pp.removePreference(findPreference("browser_two_columns_landscape"));
    			}
    			else
    			{
    				((PreferenceCategory) getPreferenceScreen().findPreference("control_category"))
    						.removePreference(findPreference("browser_two_columns_portrait"));
    			}
    		}
    		catch (Exception ex)
    		{
    		}

    		try
    		{
    			// The action-sheet switch gets an icon title and is removed when
    			// FeatureFlags.supportsActionSheet is false.
    			CharSequence txt = MediaUtils.makeIconText(getActivity(),
    					getString(R.string.use_action_sheet_title), R.drawable.ic_menu_action_sheet);
    			getPreferenceScreen().findPreference("use_action_sheet_browser").setTitle(txt);

    			if (!FeatureFlags.supportsActionSheet())
    			{
    				((PreferenceCategory) getPreferenceScreen().findPreference("control_category"))
    						.removePreference(findPreference("use_action_sheet_browser"));
    			}
    		}
    		catch (Exception ex)
    		{
    		}

    		try
    		{
    			// Adds the icon to the now-playing options entry; a missing entry is skipped.
    			Preference preference = findPreference("nowplaying_options");
    			if (preference != null)
    			{
    				String titleStr = getString(R.string.nowplaying_options_title);
    				preference.setTitle(MediaUtils.makeIconText(getActivity(), titleStr, R.drawable.ic_menu_hidecontrols));
    			}
    		}
    		catch (Exception ex)
    		{
    		}

    		try
    		{
    			// The title shows the count returned by MediaUtils.getNetworkCacheCount for the
    			// stored value, not the raw stored value itself.
    			Preference preference = (SeekBarPreference) findPreference("network_cache_count");
    			if (preference != null)
    			{
    				preference.setTitle(getString(R.string.network_cache_count_title) + ": "
    						+ MediaUtils.getNetworkCacheCount(sp, "network_cache_count"));
    			}
    			// Clearing the cache is handled in onPreferenceClick, behind a confirmation
    			// dialog.
    			getPreferenceScreen().findPreference("clear_network_cache").setOnPreferenceClickListener(this);
    		}
    		catch (Exception ex)
    		{
    		}

    		try
    		{
    			// Adds the folder icon to the root music folder switch's title.
    			Preference preference = findPreference("root_music_folder_FLAG");
    			String titleStr = getString(R.string.root_music_folder_title);
    			preference.setTitle(MediaUtils.makeIconText(getActivity(), titleStr, R.drawable.ic_menu_music_folder));
    		}
    		catch (Exception ex)
    		{
    		}
    	}

    	/**
    	 * Builds a two-part title: the palette-icon label, then the colour name with an icon
    	 * tinted to the accent. The tint is ThemeColors.colors[pos][variant][0], where variant is
    	 * 1 for the light theme and 0 otherwise. Any failure falls back to a plain "label: name"
    	 * title. The name lookup happens before the try, so an out-of-range pos throws to the
    	 * caller.
    	 */
    	public final void setAccentColorTitle(Preference pref, int pos)
    	{
    		String summary = accentColorNames[pos];

    		try
    		{
    			int variant = ThemeUtils.isLightTheme() ? 1 : 0;
    			int color = ThemeColors.colors[pos][variant][0];

    			CharSequence colorTxt = MediaUtils.makeIconText(getActivity(), summary, R.drawable.ic_menu_theme_black, color);
    			CharSequence labelTxt = MediaUtils.makeIconText(getActivity(),
    					getString(R.string.browser_accent_color_title) + ":  ", R.drawable.ic_menu_palette);

    			pref.setTitle(new SpannableStringBuilder().append(labelTxt).append(colorTxt));
    		}
    		catch (Exception ex)
    		{
    			String title = getString(R.string.browser_accent_color_title) + ": " + summary;
    			pref.setTitle(MediaUtils.makeIconText(getActivity(), title, R.drawable.ic_menu_palette));
    		}
    	}

    	/**
    	 * Builds the theme title the same way as the accent title. Positions 0 to 3 use a swatch
    	 * tinted from the local array, so position 2 uses 0xFFF0F0F0. Position 4 and above use the
    	 * auto icon, tinted dark in system night mode and light otherwise. The name lookup is
    	 * outside the try, so an out-of-range pos throws to the caller.
    	 */
    	public final void setLayoutThemeTitle(Preference pref, int pos)
    	{
    		String summary = layoutThemeNames[pos];
    		int lightColor = 0xFFF0F0F0;

    		try
    		{
    			int[] theme = {0xFF606060, 0xFFA0A0A0, 0xFFF0F0F0, 0xFF202020, 0};
    			CharSequence themeTxt;

    			if (pos >= 4)
    			{
    				int color = ThemeUtils.isSystemNightMode() ? 0xFF202020 : lightColor;
    				themeTxt = MediaUtils.makeIconText(getActivity(), summary, R.drawable.ic_menu_theme_auto, color);
    			}
    			else
    			{
    				themeTxt = MediaUtils.makeIconText(getActivity(), summary, R.drawable.ic_menu_theme_black, theme[pos]);
    			}

    			CharSequence labelTxt = MediaUtils.makeIconText(getActivity(),
    					getString(R.string.layout_theme_preference_title) + ":  ", R.drawable.ic_menu_theme);

    			pref.setTitle(new SpannableStringBuilder().append(labelTxt).append(themeTxt));
    		}
    		catch (Exception ex)
    		{
    			String title = String.format(getString(R.string.layout_theme_preference_title) + ": %s", summary);
    			pref.setTitle(MediaUtils.makeIconText(getActivity(), title, R.drawable.ic_menu_theme));
    		}
    	}

    	/**
    	 * Preferences must be inflated before updateSummaries looks them up.
    	 */
    	@Override
    	public void onCreate(Bundle savedInstanceState)
    	{
    		super.onCreate(savedInstanceState);
    		addPreferencesFromResource(R.xml.preference_browser);
    		updateSummaries();
    	}

    	/**
    	 * Both key checks run on every click and the method always returns true. Keys are compared
    	 * ignoring case.
    	 */
    	@Override
    	public boolean onPreferenceClick(final Preference preference) 
    	{
    		if (preference.getKey().equalsIgnoreCase("root_music_folder_browse")) 
    		{
    			// The chooser is given the key "root_music_folder". When a folder is picked, the
    			// summary shows it and the path is sent as a settings change with the extra name
    			// "path".
    			new FolderChooserDialog(getActivity(), "root_music_folder", new FolderChooserDialog.OnFolderSelectedListener()
    			{
    				@Override
    				public void onFolderSelected(String folder) 
    				{
    					preference.setSummary(folder);
    					BrowserSettingsFragment.this.sendSettingsChangeText("root_music_folder", "path", folder);
    				}
    			}).show();
    		}

    		if (preference.getKey().equalsIgnoreCase("clear_network_cache")) 
    		{
    			// Shows a confirmation first. OK clears the network content cache, the in-memory
    			// and disk artwork caches and the music disk cache, in that order. Cancel does
    			// nothing.
    			String message = getActivity().getString(R.string.reset_cache_title) + "?";
    			new AlertDialog.Builder(getActivity())
    					.setTitle(getString(R.string.network_menu))
    					.setMessage(message)
    					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() 
    					{
    						@Override
    						public void onClick(DialogInterface dialog, int which) 
    						{
    							JNetworkCacheContentProvider.clearCache(BrowserSettingsFragment.this.getActivity());
    							ArtworkCache.clearCache();
    							ArtworkCache.clearDiskCache(BrowserSettingsFragment.this.getActivity());
    							JMusicDiskCacheManager.clear();
    						}
    					})
    					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
    					{
    						@Override
    						public void onClick(DialogInterface dialog, int which) 
    						{
    						}
    					})
    					.show();
    		}

    		return true;
    	}

    	/**
    	 * Each key is checked by its own if and the keys differ, so at most one branch runs per
    	 * change. Several branches index arrays filled in updateSummaries, which must have run
    	 * first.
    	 */
    	@Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) 
    	{
    		SharedPreferences sp = preferenceManager.getSharedPreferences();

			// The boolean is sent under the name "root_music_folder" rather than under the key
			// that changed.
			if ("root_music_folder_FLAG".equals(key))
			{
			    sendSettingsChangeFlag("root_music_folder", "flag", prefs.getBoolean(key, false));
			}

	        // The new position is used unclamped here, unlike in updateSummaries. The title is
	        // refreshed and the position is sent as a ThemeChange.
	        if ("layout_theme_preferences".equals(key)) 
			{
	        	ListPreference lp = (ListPreference) findPreference(key);
	        	int pos = Integer.valueOf(prefs.getString(key, "0"));
	        	setLayoutThemeTitle(lp, pos);
	        	sendSettingsChangeValue("ThemeChange", "theme", pos);
			}

			// ThemeColors.resetAccent is called with the new position before the AccentColorChange
			// is sent.
			if ("browser_accent_color2".equals(key))
			{
				ListPreference lp = (ListPreference) findPreference(key);
				int pos = Integer.valueOf(prefs.getString(key, "0"));
				setAccentColorTitle(lp, pos);
				ThemeColors.resetAccent(pos);
				sendSettingsChangeValue("AccentColorChange", "mode", pos);
			}

			if ("browser_change_actionbar_color".equals(key))
			{
				sendSettingsChange(key);
			}

			// These two background flags send only a command name, with a null extra name and a
			// value of 0.
			if ("albumwindow_changecolor_FLAG".equals(key))
			{
				sendSettingsChangeValue("BackgroundModeChange", null, 0);
			}

			if ("albumwindow_setbackground_FLAG".equals(key))
			{
				sendSettingsChangeValue("BackgroundFlagChange", null, 0);
			}

	        // Refreshes the text size title and sends the new index as a LayoutStyleChange under
	        // the key "layout_textsize".
	        if ("layout_textsize".equals(key)) 
			{
	   			Preference preference = (ListPreference) findPreference(key);
	   			String[] textSizeNames = getResources().getStringArray(R.array.layout_textsize_preference_entries);
	   			int pos = Integer.valueOf(prefs.getString(key, "0"));
	   			String titleStr = String.format(getString(R.string.layout_textsize_title) + ": %s", textSizeNames[pos]);
				preference.setTitle(MediaUtils.makeIconText(getActivity(), titleStr, R.drawable.ic_menu_textsize));
				sendSettingsChangeValue("LayoutStyleChange", "layout_textsize", pos);
			}

			// Reads the value through sp from the fragment's preference manager rather than
			// through prefs. The title comes from the swipePlayActions array filled in
			// updateSummaries.
			if ("browser_swipe_play_action".equals(key))
			{
				Preference preference = (ListPreference) findPreference(key);
				String titleStr = String.format(getString(R.string.swipe_play_action_title) + ": %s",
						swipePlayActions[Integer.valueOf(sp.getString(key, "0"))]);
				preference.setTitle(MediaUtils.makeIconText(getActivity(), titleStr, R.drawable.ic_menu_play));
			}

			// Only the title changes for the select-action lists; no settings change is sent for
			// these.
			if ("show_when_selected_artist_v2".equals(key))
			{
				Preference preference = (ListPreference) findPreference(key);
				int pos = Integer.valueOf(prefs.getString(key, "0"));
				String titleStr = String.format(getString(R.string.artist_select_action_title) + ": %s", artistSelectActions[pos]);
				preference.setTitle(MediaUtils.makeIconText(getActivity(), titleStr, R.drawable.ic_menu_artist));
			}

			if ("browser_track_play_action".equals(key))
			{
				Preference preference = (ListPreference) findPreference(key);
				String titleStr = String.format(getString(R.string.track_play_action_title) + ": %s",
						trackPlayActions[Integer.valueOf(sp.getString(key, "0"))]);
				preference.setTitle(MediaUtils.makeIconText(getActivity(), titleStr, R.drawable.ic_menu_track));
			}

			if ("show_when_selected_genre_v2".equals(key))
			{
				Preference preference = (ListPreference) findPreference(key);
				int pos = Integer.valueOf(prefs.getString(key, "0"));
				String titleStr = String.format(getString(R.string.genre_select_action_title) + ": %s", genreSelectActions[pos]);
				preference.setTitle(MediaUtils.makeIconText(getActivity(), titleStr, R.drawable.ic_menu_genre));
			}

			// The chosen list index is written back under the integer key
			// artist_image_search_method, which the activity mirrors into this key the next time
			// it is created. The change is then sent under that integer key's name.
			if ("artist_image_search_method_pref".equals(key))
			{
				Preference preference = (ListPreference) findPreference(key);
				String mode = getResources().getStringArray(R.array.albumart_downloader_search_mode)[1];
				String[] entries = getResources().getStringArray(R.array.artist_image_search_methods);
				int pos = Integer.valueOf(prefs.getString(key, "0"));
				String titleStr = String.format(mode + ": %s", entries[pos]);
				preference.setTitle(MediaUtils.makeIconText(getActivity(), titleStr, R.drawable.ic_menu_artist));
				prefs.edit().putInt("artist_image_search_method", pos).commit();
				sendSettingsChange("artist_image_search_method");
			}

			// List index 0 is stored as method 1 and index 1 as method 3. This is the reverse of
			// the activity's mapping, where stored 1 becomes "0" and anything else becomes "1".
			if ("album_image_search_method_pref".equals(key))
			{
				Preference preference = (ListPreference) findPreference(key);
				String mode = getResources().getStringArray(R.array.albumart_downloader_search_mode)[0];
				String[] entries = new String[2];
				String[] entries0 = getResources().getStringArray(R.array.artist_image_search_methods);
				entries[0] = entries0[1];
				entries[1] = entries0[3];
				int pos = Integer.valueOf(prefs.getString(key, "0"));
				String titleStr = String.format(mode + ": %s", entries[pos]);
				preference.setTitle(MediaUtils.makeIconText(getActivity(), titleStr, R.drawable.ic_menu_album));
				int method = pos == 0 ? 1 : 3;
				prefs.edit().putInt("album_image_search_method", method).commit();
				sendSettingsChange("album_image_search_method");
			}

			// A change to the short-music limit is sent as a "root_music_folder" change, and the
			// title shows the new integer.
			if ("hide_short_music".equals(key))
			{
				Preference preference = (SeekBarPreference) findPreference(key);
				int pos = prefs.getInt(key, 0);
				sendSettingsChange("root_music_folder");
				preference.setTitle(String.format(getString(R.string.hide_short_music_level), pos));
			}

			if ("browser_albumart_bw".equals(key))
			{
				sendSettingsChange(key);
			}

			if ("browser_use_swipe_buttons".equals(key))
			{
				sendSettingsChange(key);
			}

			if ("use_action_sheet_browser".equals(key))
			{
				sendSettingsChange(key);
			}

			if ("browser_two_columns_portrait".equals(key))
			{
				sendSettingsChange(key);
			}

			if ("browser_two_columns_landscape".equals(key))
			{
				sendSettingsChange(key);
			}

			// The network cache steps are grouped in one try, so a failure in one skips the ones
			// after it.
			try
			{
				if ("use_network_cache".equals(key))
				{
					JNetworkCacheContentProvider.applyCacheSettings(getActivity());
				}

				// The title shows the value computed by MediaUtils.getNetworkCacheCount, and the
				// cache provider is told to reapply its settings.
				if ("network_cache_count".equals(key))
				{
					Preference preference = (SeekBarPreference) findPreference(key);
					int val = MediaUtils.getNetworkCacheCount(prefs, key);
					preference.setTitle(getString(R.string.network_cache_count_title) + ": " + val);
					JNetworkCacheContentProvider.applyCacheSettings(getActivity());
				}

				if ("show_tag_external_network2".equals(key))
				{
					sendSettingsChange(key);
				}
			}
			catch (Exception ex)
			{
			}
    	}
    }

    /**
     * Extra browser options: only the swipe-button switch is gated behind the unlocker, and
     * changes to a few keys are passed on.
     */
    public static class BrowserEtcSettingsFragment extends JBasePreferencesFragment 
    {
    	/**
    	 * Disables the swipe-button switch when the plus features are locked; a missing switch is
    	 * ignored.
    	 */
    	private void lockSwipeButtons()
    	{
			try
			{
				markPlusOnly(this, (SwitchPreference) findPreference("browser_use_swipe_buttons"));
			}
			catch (Exception ex)
			{
			}
    	}

    	@Override
		public void onCreate(Bundle savedInstanceState) 
    	{
    		super.onCreate(savedInstanceState);
    		addPreferencesFromResource(R.xml.preference_browser_etc);
    		lockSwipeButtons();
    	}

    	/**
    	 * Forwards changes for album-art black-and-white, grid margin, background flag and swipe
    	 * buttons.
    	 */
    	@Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) 
    	{
    		preferenceManager.getSharedPreferences();

			if ("browser_albumart_bw".equals(key))
			{
				sendSettingsChange(key);
			}

			// A grid margin change re-sends every browser layout style, portrait and landscape,
			// each as a LayoutStyleChange. The default values must stay in step with those in
			// BrowserLayoutSettingsFragment: for example artist "7", album "12" and genre2 "7".
			if ("layout_style_grid_margin".equals(key))
			{
				sendSettingsChangeValue("LayoutStyleChange", "layout_style_preferences_artist", Integer.valueOf(prefs.getString("layout_style_preferences_artist", "7")));
				sendSettingsChangeValue("LayoutStyleChange", "layout_style_preferences_album", Integer.valueOf(prefs.getString("layout_style_preferences_album", "12")));
				sendSettingsChangeValue("LayoutStyleChange", "layout_style_preferences_song", Integer.valueOf(prefs.getString("layout_style_preferences_song", "1")));
				sendSettingsChangeValue("LayoutStyleChange", "layout_style_preferences_folder", Integer.valueOf(prefs.getString("layout_style_preferences_folder", "1")));
				sendSettingsChangeValue("LayoutStyleChange", "layout_style_preferences_playlist", Integer.valueOf(prefs.getString("layout_style_preferences_playlist", "1")));
				sendSettingsChangeValue("LayoutStyleChange", "layout_style_preferences_genre", Integer.valueOf(prefs.getString("layout_style_preferences_genre", "1")));
				sendSettingsChangeValue("LayoutStyleChange", "layout_style_preferences_albumartist", Integer.valueOf(prefs.getString("layout_style_preferences_albumartist", "7")));
				sendSettingsChangeValue("LayoutStyleChange", "layout_style_preferences_composer", Integer.valueOf(prefs.getString("layout_style_preferences_composer", "7")));
				sendSettingsChangeValue("LayoutStyleChange", "layout_style_preferences_compilation", Integer.valueOf(prefs.getString("layout_style_preferences_compilation", "12")));
				sendSettingsChangeValue("LayoutStyleChange", "layout_style_preferences_network", Integer.valueOf(prefs.getString("layout_style_preferences_network", "1")));

				sendSettingsChangeValue("LayoutStyleChange", "layout_style_preferences_artist2", Integer.valueOf(prefs.getString("layout_style_preferences_artist2", "7")));
				sendSettingsChangeValue("LayoutStyleChange", "layout_style_preferences_album2", Integer.valueOf(prefs.getString("layout_style_preferences_album2", "12")));
				sendSettingsChangeValue("LayoutStyleChange", "layout_style_preferences_song2", Integer.valueOf(prefs.getString("layout_style_preferences_song2", "1")));
				sendSettingsChangeValue("LayoutStyleChange", "layout_style_preferences_folder2", Integer.valueOf(prefs.getString("layout_style_preferences_folder2", "1")));
				sendSettingsChangeValue("LayoutStyleChange", "layout_style_preferences_playlist2", Integer.valueOf(prefs.getString("layout_style_preferences_playlist2", "1")));
				sendSettingsChangeValue("LayoutStyleChange", "layout_style_preferences_genre2", Integer.valueOf(prefs.getString("layout_style_preferences_genre2", "7")));
				sendSettingsChangeValue("LayoutStyleChange", "layout_style_preferences_albumartist2", Integer.valueOf(prefs.getString("layout_style_preferences_albumartist2", "7")));
				sendSettingsChangeValue("LayoutStyleChange", "layout_style_preferences_composer2", Integer.valueOf(prefs.getString("layout_style_preferences_composer2", "7")));
				sendSettingsChangeValue("LayoutStyleChange", "layout_style_preferences_compilation2", Integer.valueOf(prefs.getString("layout_style_preferences_compilation2", "12")));
				sendSettingsChangeValue("LayoutStyleChange", "layout_style_preferences_network2", Integer.valueOf(prefs.getString("layout_style_preferences_network2", "1")));
			}

			if ("albumwindow_setbackground_FLAG".equals(key))
			{
				sendSettingsChangeValue("BackgroundFlagChange", null, 0);
			}

			if ("browser_use_swipe_buttons".equals(key))
			{
				sendSettingsChange(key);
			}
		}
    }

    /**
     * Layout style choices for each browser tab, in portrait and landscape. The entry values are
     * style ids rather than list positions, so titles are found by searching the value arrays with
     * getStyleName.
     */
    public static class BrowserLayoutSettingsFragment extends JBasePreferencesFragment 
    {
    	/**
    	 * Full style list of sixteen ids, used for most tabs.
    	 */
    	public String[] styleNames;
    	/**
    	 * Short style list of six ids, used for now playing and playlists.
    	 */
    	public String[] shortStyleNames;
    	public String[] styleValues;
    	public String[] shortStyleValues;
    	/**
    	 * Icon entries built from the short names; only the now-playing pair uses these as
    	 * entries.
    	 */
    	public CharSequence[] shortStyleEntries;

    	/**
    	 * Fills the style arrays first, because every step below reads them. Each tab's step sets
    	 * the portrait title (no suffix) and landscape title (suffix 2). It replaces both entry
    	 * lists and gates only the landscape preference behind the unlocker.
    	 */
    	private void updateSummaries()
    	{
    		SharedPreferences sp = preferenceManager.getSharedPreferences();

    		buildStyleLists();

    		try
    		{
    			// Now playing uses the short list, with icon entries rather than plain names. Its
    			// default style is "1".
    			ListPreference preference = (ListPreference) findPreference("layout_style_preferences_nowplaying");
    			setOrientationTitle(preference,
    					getStyleName(shortStyleNames, shortStyleValues, Integer.valueOf(sp.getString("layout_style_preferences_nowplaying", "1"))),
    					true);
    			preference.setEntries(shortStyleEntries);
    			preference.setEntryValues(shortStyleValues);

    			ListPreference preference1 = (ListPreference) findPreference("layout_style_preferences_nowplaying2");
    			setOrientationTitle(preference1,
    					getStyleName(shortStyleNames, shortStyleValues, Integer.valueOf(sp.getString("layout_style_preferences_nowplaying2", "1"))),
    					false);
    			preference1.setEntries(shortStyleEntries);
    			preference1.setEntryValues(shortStyleValues);
    			markPlusOnly(this, preference1);
    		}
    		catch (Exception ex)
    		{
    		}

    		try
    		{
    			// Artist defaults to style "7" in both orientations; the full list supplies
    			// entries and values.
    			ListPreference preference = (ListPreference) findPreference("layout_style_preferences_artist");
    			setOrientationTitle(preference,
    					getStyleName(styleNames, styleValues, Integer.valueOf(sp.getString("layout_style_preferences_artist", "7"))),
    					true);
    			preference.setEntries(styleNames);
    			preference.setEntryValues(styleValues);

    			ListPreference preference1 = (ListPreference) findPreference("layout_style_preferences_artist2");
    			setOrientationTitle(preference1,
    					getStyleName(styleNames, styleValues, Integer.valueOf(sp.getString("layout_style_preferences_artist2", "7"))),
    					false);
    			preference1.setEntries(styleNames);
    			preference1.setEntryValues(styleValues);
    			markPlusOnly(this, preference1);
    		}
    		catch (Exception ex)
    		{
    		}

    		try
    		{
    			// Album defaults to style "12" in both orientations.
    			ListPreference preference = (ListPreference) findPreference("layout_style_preferences_album");
    			setOrientationTitle(preference,
    					getStyleName(styleNames, styleValues, Integer.valueOf(sp.getString("layout_style_preferences_album", "12"))),
    					true);
    			preference.setEntries(styleNames);
    			preference.setEntryValues(styleValues);

    			ListPreference preference1 = (ListPreference) findPreference("layout_style_preferences_album2");
    			setOrientationTitle(preference1,
    					getStyleName(styleNames, styleValues, Integer.valueOf(sp.getString("layout_style_preferences_album2", "12"))),
    					false);
    			preference1.setEntries(styleNames);
    			preference1.setEntryValues(styleValues);
    			markPlusOnly(this, preference1);
    		}
    		catch (Exception ex)
    		{
    		}

    		try
    		{
    			ListPreference preference = (ListPreference) findPreference("layout_style_preferences_song");
    			setOrientationTitle(preference,
    					getStyleName(styleNames, styleValues, Integer.valueOf(sp.getString("layout_style_preferences_song", "1"))),
    					true);
    			preference.setEntries(styleNames);
    			preference.setEntryValues(styleValues);

    			ListPreference preference1 = (ListPreference) findPreference("layout_style_preferences_song2");
    			setOrientationTitle(preference1,
    					getStyleName(styleNames, styleValues, Integer.valueOf(sp.getString("layout_style_preferences_song2", "1"))),
    					false);
    			preference1.setEntries(styleNames);
    			preference1.setEntryValues(styleValues);
    			markPlusOnly(this, preference1);
    		}
    		catch (Exception ex)
    		{
    		}

    		try
    		{
    			ListPreference preference = (ListPreference) findPreference("layout_style_preferences_folder");
    			setOrientationTitle(preference,
    					getStyleName(styleNames, styleValues, Integer.valueOf(sp.getString("layout_style_preferences_folder", "1"))),
    					true);
    			preference.setEntries(styleNames);
    			preference.setEntryValues(styleValues);

    			ListPreference preference1 = (ListPreference) findPreference("layout_style_preferences_folder2");
    			setOrientationTitle(preference1,
    					getStyleName(styleNames, styleValues, Integer.valueOf(sp.getString("layout_style_preferences_folder2", "1"))),
    					false);
    			preference1.setEntries(styleNames);
    			preference1.setEntryValues(styleValues);
    			markPlusOnly(this, preference1);
    		}
    		catch (Exception ex)
    		{
    		}

    		try
    		{
    			// Playlists use the short ids with plain short names as entries, not the icon
    			// entries.
    			ListPreference preference = (ListPreference) findPreference("layout_style_preferences_playlist");
    			setOrientationTitle(preference,
    					getStyleName(shortStyleNames, shortStyleValues, Integer.valueOf(sp.getString("layout_style_preferences_playlist", "1"))),
    					true);
    			preference.setEntries(shortStyleNames);
    			preference.setEntryValues(shortStyleValues);

    			ListPreference preference1 = (ListPreference) findPreference("layout_style_preferences_playlist2");
    			setOrientationTitle(preference1,
    					getStyleName(shortStyleNames, shortStyleValues, Integer.valueOf(sp.getString("layout_style_preferences_playlist2", "1"))),
    					false);
    			preference1.setEntries(shortStyleNames);
    			preference1.setEntryValues(shortStyleValues);
    			markPlusOnly(this, preference1);
    		}
    		catch (Exception ex)
    		{
    		}

    		try
    		{
    			ListPreference preference = (ListPreference) findPreference("layout_style_preferences_albumartist");
    			setOrientationTitle(preference,
    					getStyleName(styleNames, styleValues, Integer.valueOf(sp.getString("layout_style_preferences_albumartist", "7"))),
    					true);
    			preference.setEntries(styleNames);
    			preference.setEntryValues(styleValues);

    			ListPreference preference1 = (ListPreference) findPreference("layout_style_preferences_albumartist2");
    			setOrientationTitle(preference1,
    					getStyleName(styleNames, styleValues, Integer.valueOf(sp.getString("layout_style_preferences_albumartist2", "7"))),
    					false);
    			preference1.setEntries(styleNames);
    			preference1.setEntryValues(styleValues);
    			markPlusOnly(this, preference1);
    		}
    		catch (Exception ex)
    		{
    		}

    		try
    		{
    			ListPreference preference = (ListPreference) findPreference("layout_style_preferences_composer");
    			setOrientationTitle(preference,
    					getStyleName(styleNames, styleValues, Integer.valueOf(sp.getString("layout_style_preferences_composer", "7"))),
    					true);
    			preference.setEntries(styleNames);
    			preference.setEntryValues(styleValues);

    			ListPreference preference1 = (ListPreference) findPreference("layout_style_preferences_composer2");
    			setOrientationTitle(preference1,
    					getStyleName(styleNames, styleValues, Integer.valueOf(sp.getString("layout_style_preferences_composer2", "7"))),
    					false);
    			preference1.setEntries(styleNames);
    			preference1.setEntryValues(styleValues);
    			markPlusOnly(this, preference1);
    		}
    		catch (Exception ex)
    		{
    		}

    		try
    		{
    			// Genre defaults differ by orientation: "1" in portrait and "7" in landscape. The
    			// change handler uses the same defaults.
    			ListPreference preference = (ListPreference) findPreference("layout_style_preferences_genre");
    			setOrientationTitle(preference,
    					getStyleName(styleNames, styleValues, Integer.valueOf(sp.getString("layout_style_preferences_genre", "1"))),
    					true);
    			preference.setEntries(styleNames);
    			preference.setEntryValues(styleValues);

    			ListPreference preference1 = (ListPreference) findPreference("layout_style_preferences_genre2");
    			setOrientationTitle(preference1,
    					getStyleName(styleNames, styleValues, Integer.valueOf(sp.getString("layout_style_preferences_genre2", "7"))),
    					false);
    			preference1.setEntries(styleNames);
    			preference1.setEntryValues(styleValues);
    			markPlusOnly(this, preference1);
    		}
    		catch (Exception ex)
    		{
    		}

    		try
    		{
    			ListPreference preference = (ListPreference) findPreference("layout_style_preferences_compilation");
    			setOrientationTitle(preference,
    					getStyleName(styleNames, styleValues, Integer.valueOf(sp.getString("layout_style_preferences_compilation", "12"))),
    					true);
    			preference.setEntries(styleNames);
    			preference.setEntryValues(styleValues);

    			ListPreference preference1 = (ListPreference) findPreference("layout_style_preferences_compilation2");
    			setOrientationTitle(preference1,
    					getStyleName(styleNames, styleValues, Integer.valueOf(sp.getString("layout_style_preferences_compilation2", "12"))),
    					false);
    			preference1.setEntries(styleNames);
    			preference1.setEntryValues(styleValues);
    			markPlusOnly(this, preference1);
    		}
    		catch (Exception ex)
    		{
    		}

    		try
    		{
    			ListPreference preference = (ListPreference) findPreference("layout_style_preferences_network");
    			setOrientationTitle(preference,
    					getStyleName(styleNames, styleValues, Integer.valueOf(sp.getString("layout_style_preferences_network", "1"))),
    					true);
    			preference.setEntries(styleNames);
    			preference.setEntryValues(styleValues);

    			ListPreference preference1 = (ListPreference) findPreference("layout_style_preferences_network2");
    			setOrientationTitle(preference1,
    					getStyleName(styleNames, styleValues, Integer.valueOf(sp.getString("layout_style_preferences_network2", "1"))),
    					false);
    			preference1.setEntries(styleNames);
    			preference1.setEntryValues(styleValues);
    			markPlusOnly(this, preference1);
    		}
    		catch (Exception ex)
    		{
    		}

    		// Whole categories are removed when the album artist, compilation or composer menus
    		// are not available, so their preferences disappear from the screen.
    		try
    		{
    			if (!FeatureFlags.hasAlbumArtistMenu())
    			{
    				PreferenceCategory category = (PreferenceCategory) getPreferenceScreen().findPreference("browser_category_albumartist");
    				getPreferenceScreen().removePreference(category);
    			}

    			if (!FeatureFlags.hasCompilationMenu())
    			{
    				PreferenceCategory category = (PreferenceCategory) getPreferenceScreen().findPreference("browser_category_compilation");
    				getPreferenceScreen().removePreference(category);
    			}

    			if (!FeatureFlags.hasComposerMenu())
    			{
    				PreferenceCategory category = (PreferenceCategory) getPreferenceScreen().findPreference("browser_category_composer");
    				getPreferenceScreen().removePreference(category);
    			}
    		}
    		catch (Exception ex)
    		{
    		}
    	}

    	// Returns the display name of the entry whose value matches the given style id
    	public final String getStyleName(CharSequence[] names, String[] values, int style)
    	{
    		// Linear search that parses each value. names and values must be parallel arrays. With
    		// the full list, style 12 is found at index 13 (values 20, 0, 1, ... 12) and names[13]
    		// is returned. An id with no match yields "", so the title shows only ":  ".
    		for (int k = 0; k < values.length; k++)
    		{
    			if (Integer.valueOf(values[k]) == style)
    			{
    				return names[k].toString();
    			}
    		}
    		return "";
    	}

    	/**
    	 * The order puts 20 before 0 to 14, and that order is the order the entries appear in.
    	 * Because the values are the ids, picking the third entry stores "1", not "2".
    	 */
    	public final void buildStyleLists()
    	{
    		// The short list holds ids 20 and 0 to 4.
    		Integer[] shortStyles = {20, 0, 1, 2, 3, 4};
    		ArrayList<Integer> shortList = new ArrayList<Integer>(Arrays.asList(shortStyles));
    		// Names are looked up in layout_style_preference_entries6 by
    		// MediaUtils.getLayoutStyleNames for the given ids.
    		shortStyleNames = MediaUtils.getLayoutStyleNames(getActivity(), R.array.layout_style_preference_entries6, shortList);
    		shortStyleValues = new String[shortList.size()];
    		for (int k = 0; k < shortList.size(); k++)
    		{
    			shortStyleValues[k] = String.valueOf(shortList.get(k));
    		}
    		// Icon versions of the short names, used as entries for the now-playing pair.
    		shortStyleEntries = MediaUtils.getLayoutStyleEntries(getActivity(), shortStyleNames, shortList);

    		Integer[] allStyles = {20, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};
    		ArrayList<Integer> allList = new ArrayList<Integer>(Arrays.asList(allStyles));
    		// The full list uses layout_style_preference_entries5, for ids 20 and 0 to 14.
    		styleNames = MediaUtils.getLayoutStyleNames(getActivity(), R.array.layout_style_preference_entries5, allList);
    		styleValues = new String[allList.size()];
    		for (int k = 0; k < allList.size(); k++)
    		{
    			styleValues[k] = String.valueOf(allList.get(k));
    		}
    	}

    	/**
    	 * The title has no label text: ":  " and the style name, with a portrait or landscape icon
    	 * distinguishing the two preferences of a tab.
    	 */
    	public final void setOrientationTitle(ListPreference pref, String summary, boolean isPortrait)
    	{
    		String title = ":  " + summary;
    		pref.setTitle(MediaUtils.makeIconText(getActivity(), title,
    				isPortrait ? R.drawable.ic_menu_orientation_portrait : R.drawable.ic_menu_orientation_landscape));
    	}

    	/**
    	 * The XML must be inflated before updateSummaries looks up preferences and builds the
    	 * style lists.
    	 */
    	@Override
    	public void onCreate(Bundle savedInstanceState)
    	{
    		super.onCreate(savedInstanceState);
    		addPreferencesFromResource(R.xml.preference_browser_layout);
    		updateSummaries();
    	}

    	/**
    	 * Each layout branch parses the stored style id, with the same default as updateSummaries.
    	 * It retitles through getStyleName on the matching list and sends a LayoutStyleChange
    	 * carrying the key and the id.
    	 */
    	@Override
    	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
    	{
    		// The three large album-art switches are passed on under their own keys.
    		if ("show_large_albumart_albumtrack".equals(key))
    		{
    			sendSettingsChange(key);
    		}

    		if ("show_large_albumart_playlist".equals(key))
    		{
    			sendSettingsChange(key);
    		}

    		if ("show_large_albumart_genre".equals(key))
    		{
    			sendSettingsChange(key);
    		}

    		// Now playing is looked up in the short lists, because its entry values are the short
    		// ids.
    		if ("layout_style_preferences_nowplaying".equals(key))
    		{
    			ListPreference preference = (ListPreference) findPreference(key);
    			int pos = Integer.valueOf(prefs.getString(key, "1"));
    			setOrientationTitle(preference, getStyleName(shortStyleNames, shortStyleValues, pos), true);
    			sendSettingsChangeValue("LayoutStyleChange", key, pos);
    		}

    		if ("layout_style_preferences_nowplaying2".equals(key))
    		{
    			ListPreference preference = (ListPreference) findPreference(key);
    			int pos = Integer.valueOf(prefs.getString(key, "1"));
    			setOrientationTitle(preference, getStyleName(shortStyleNames, shortStyleValues, pos), false);
    			sendSettingsChangeValue("LayoutStyleChange", key, pos);
    		}

    		// Artist, album, song, folder, album artist, composer, genre, compilation and network
    		// use the full lists.
    		if ("layout_style_preferences_artist".equals(key))
    		{
    			ListPreference preference = (ListPreference) findPreference(key);
    			int pos = Integer.valueOf(prefs.getString(key, "7"));
    			setOrientationTitle(preference, getStyleName(styleNames, styleValues, pos), true);
    			sendSettingsChangeValue("LayoutStyleChange", key, pos);
    		}

    		if ("layout_style_preferences_artist2".equals(key))
    		{
    			ListPreference preference = (ListPreference) findPreference(key);
    			int pos = Integer.valueOf(prefs.getString(key, "7"));
    			setOrientationTitle(preference, getStyleName(styleNames, styleValues, pos), false);
    			sendSettingsChangeValue("LayoutStyleChange", key, pos);
    		}

    		if ("layout_style_preferences_album".equals(key))
    		{
    			ListPreference preference = (ListPreference) findPreference(key);
    			int pos = Integer.valueOf(prefs.getString(key, "12"));
    			setOrientationTitle(preference, getStyleName(styleNames, styleValues, pos), true);
    			sendSettingsChangeValue("LayoutStyleChange", key, pos);
    		}

    		if ("layout_style_preferences_album2".equals(key))
    		{
    			ListPreference preference = (ListPreference) findPreference(key);
    			int pos = Integer.valueOf(prefs.getString(key, "12"));
    			setOrientationTitle(preference, getStyleName(styleNames, styleValues, pos), false);
    			sendSettingsChangeValue("LayoutStyleChange", key, pos);
    		}

    		if ("layout_style_preferences_song".equals(key))
    		{
    			ListPreference preference = (ListPreference) findPreference(key);
    			int pos = Integer.valueOf(prefs.getString(key, "1"));
    			setOrientationTitle(preference, getStyleName(styleNames, styleValues, pos), true);
    			sendSettingsChangeValue("LayoutStyleChange", key, pos);
    		}

    		if ("layout_style_preferences_song2".equals(key))
    		{
    			ListPreference preference = (ListPreference) findPreference(key);
    			int pos = Integer.valueOf(prefs.getString(key, "1"));
    			setOrientationTitle(preference, getStyleName(styleNames, styleValues, pos), false);
    			sendSettingsChangeValue("LayoutStyleChange", key, pos);
    		}

    		if ("layout_style_preferences_folder".equals(key))
    		{
    			ListPreference preference = (ListPreference) findPreference(key);
    			int pos = Integer.valueOf(prefs.getString(key, "1"));
    			setOrientationTitle(preference, getStyleName(styleNames, styleValues, pos), true);
    			sendSettingsChangeValue("LayoutStyleChange", key, pos);
    		}

    		if ("layout_style_preferences_folder2".equals(key))
    		{
    			ListPreference preference = (ListPreference) findPreference(key);
    			int pos = Integer.valueOf(prefs.getString(key, "1"));
    			setOrientationTitle(preference, getStyleName(styleNames, styleValues, pos), false);
    			sendSettingsChangeValue("LayoutStyleChange", key, pos);
    		}

    		// Playlists also use the short lists, matching the values set in updateSummaries.
    		if ("layout_style_preferences_playlist".equals(key))
    		{
    			ListPreference preference = (ListPreference) findPreference(key);
    			int pos = Integer.valueOf(prefs.getString(key, "1"));
    			setOrientationTitle(preference, getStyleName(shortStyleNames, shortStyleValues, pos), true);
    			sendSettingsChangeValue("LayoutStyleChange", key, pos);
    		}

    		if ("layout_style_preferences_playlist2".equals(key))
    		{
    			ListPreference preference = (ListPreference) findPreference(key);
    			int pos = Integer.valueOf(prefs.getString(key, "1"));
    			setOrientationTitle(preference, getStyleName(shortStyleNames, shortStyleValues, pos), false);
    			sendSettingsChangeValue("LayoutStyleChange", key, pos);
    		}

    		if ("layout_style_preferences_albumartist".equals(key))
    		{
    			ListPreference preference = (ListPreference) findPreference(key);
    			int pos = Integer.valueOf(prefs.getString(key, "7"));
    			setOrientationTitle(preference, getStyleName(styleNames, styleValues, pos), true);
    			sendSettingsChangeValue("LayoutStyleChange", key, pos);
    		}

    		if ("layout_style_preferences_albumartist2".equals(key))
    		{
    			ListPreference preference = (ListPreference) findPreference(key);
    			int pos = Integer.valueOf(prefs.getString(key, "7"));
    			setOrientationTitle(preference, getStyleName(styleNames, styleValues, pos), false);
    			sendSettingsChangeValue("LayoutStyleChange", key, pos);
    		}

    		if ("layout_style_preferences_composer".equals(key))
    		{
    			ListPreference preference = (ListPreference) findPreference(key);
    			int pos = Integer.valueOf(prefs.getString(key, "7"));
    			setOrientationTitle(preference, getStyleName(styleNames, styleValues, pos), true);
    			sendSettingsChangeValue("LayoutStyleChange", key, pos);
    		}

    		if ("layout_style_preferences_composer2".equals(key))
    		{
    			ListPreference preference = (ListPreference) findPreference(key);
    			int pos = Integer.valueOf(prefs.getString(key, "7"));
    			setOrientationTitle(preference, getStyleName(styleNames, styleValues, pos), false);
    			sendSettingsChangeValue("LayoutStyleChange", key, pos);
    		}

    		if ("layout_style_preferences_genre".equals(key))
    		{
    			ListPreference preference = (ListPreference) findPreference(key);
    			int pos = Integer.valueOf(prefs.getString(key, "1"));
    			setOrientationTitle(preference, getStyleName(styleNames, styleValues, pos), true);
    			sendSettingsChangeValue("LayoutStyleChange", key, pos);
    		}

    		// The landscape genre default is "7", unlike the portrait "1".
    		if ("layout_style_preferences_genre2".equals(key))
    		{
    			ListPreference preference = (ListPreference) findPreference(key);
    			int pos = Integer.valueOf(prefs.getString(key, "7"));
    			setOrientationTitle(preference, getStyleName(styleNames, styleValues, pos), false);
    			sendSettingsChangeValue("LayoutStyleChange", key, pos);
    		}

    		if ("layout_style_preferences_compilation".equals(key))
    		{
    			ListPreference preference = (ListPreference) findPreference(key);
    			int pos = Integer.valueOf(prefs.getString(key, "12"));
    			setOrientationTitle(preference, getStyleName(styleNames, styleValues, pos), true);
    			sendSettingsChangeValue("LayoutStyleChange", key, pos);
    		}

    		if ("layout_style_preferences_compilation2".equals(key))
    		{
    			ListPreference preference = (ListPreference) findPreference(key);
    			int pos = Integer.valueOf(prefs.getString(key, "12"));
    			setOrientationTitle(preference, getStyleName(styleNames, styleValues, pos), false);
    			sendSettingsChangeValue("LayoutStyleChange", key, pos);
    		}

    		// The network branches send the key as a literal string, which is the same text as the
    		// key matched.
    		if ("layout_style_preferences_network".equals(key))
    		{
    			ListPreference preference = (ListPreference) findPreference(key);
    			int pos = Integer.valueOf(prefs.getString(key, "1"));
    			setOrientationTitle(preference, getStyleName(styleNames, styleValues, pos), true);
    			sendSettingsChangeValue("LayoutStyleChange", "layout_style_preferences_network", pos);
    		}

    		if ("layout_style_preferences_network2".equals(key))
    		{
    			ListPreference preference = (ListPreference) findPreference(key);
    			int pos = Integer.valueOf(prefs.getString(key, "1"));
    			setOrientationTitle(preference, getStyleName(styleNames, styleValues, pos), false);
    			sendSettingsChangeValue("LayoutStyleChange", "layout_style_preferences_network2", pos);
    		}

    		// Any of the ten per-tab album-art switches sends a ShowAlbumart flag named by the
    		// key, with true as the default when the value is missing.
    		if ("ShowAlbumartOnSongsTab".equals(key) || "ShowAlbumartOnArtistTab".equals(key)
    				|| "ShowAlbumartOnAlbumTab".equals(key) || "ShowAlbumartOnFolderTab".equals(key)
    				|| "ShowAlbumartOnPlaylistTab".equals(key) || "ShowAlbumartOnGenreTab".equals(key)
    				|| "ShowAlbumartOnNetworkTab".equals(key) || "ShowAlbumartOnAlbumArtistTab".equals(key)
    				|| "ShowAlbumartOnComposerTab".equals(key) || "ShowAlbumartOnCompilationTab".equals(key))
    		{
    			sendSettingsChangeFlag("ShowAlbumart", key, prefs.getBoolean(key, true));
    		}

    		// The folder-tab variant sends only the ShowAlbumart command, without a flag value.
    		if ("ShowAlbumartOnFolderTab_folder".equals(key))
    		{
    			sendSettingsChange("ShowAlbumart");
    		}
    	}
    }

    /**
     * Player screen settings: album-art mode per orientation, accent colour, background theme and
     * picture, lyric font size, favourites and action sheet. The name arrays are filled by
     * loadPlayerPreferences and indexed again by the change handler.
     */
    public static class PlayerSettingsFragment extends JBasePreferencesFragment 
    {
    	public String[] backgroundNames;
    	public String[] albumartModeNames;
    	public String[] pictureNames;
    	public String[] accentColorNames;
    	public String[] favoritesNames;
    	/**
    	 * Starts at 3. loadPlayerPreferences replaces it with the lyric_font_size_def resource
    	 * value, and later change events use that value as the fallback.
    	 */
    	public int lyricFontSizeDefault = 3;

    	/**
    	 * Builds the same accent title as BrowserSettingsFragment.setAccentColorTitle, including
    	 * the plain-text fallback on failure.
    	 */
    	private void setAccentColorTitle(Preference pref, int pos)
    	{
    		String summary = accentColorNames[pos];

    		try
    		{
    			int variant = ThemeUtils.isLightTheme() ? 1 : 0;
    			int color = ThemeColors.colors[pos][variant][0];

    			CharSequence colorTxt = MediaUtils.makeIconText(getActivity(), summary, R.drawable.ic_menu_theme_black, color);
    			CharSequence labelTxt = MediaUtils.makeIconText(getActivity(),
    					getString(R.string.browser_accent_color_title) + ":  ", R.drawable.ic_menu_palette);

    			pref.setTitle(new SpannableStringBuilder().append(labelTxt).append(colorTxt));
    		}
    		catch (Exception ex)
    		{
    			String title = getString(R.string.browser_accent_color_title) + ": " + summary;
    			pref.setTitle(MediaUtils.makeIconText(getActivity(), title, R.drawable.ic_menu_palette));
    		}
    	}

    	/**
    	 * Each group is guarded separately so one missing preference does not stop the rest.
    	 * fileName stays "" unless a saved picture path points to an existing file.
    	 */
    	private void loadPlayerPreferences()
    	{
    		String fileName = "";
    		SharedPreferences sp = preferenceManager.getSharedPreferences();

    		try
    		{
    			// Both album-art mode lists share the same names. The portrait summary gets the
    			// orientation entry at index 1 appended, and the landscape one the entry at index
    			// 2. A null XML summary throws at getSummary().toString() and ends this group.
    			albumartModeNames = MediaUtils.getAlbumartModeNames(getActivity());
    			String[] orientationNames = getResources().getStringArray(R.array.screen_orientation_mode_entries);

    			ListPreference lp = (ListPreference) findPreference("player_theme_preferences3");
    			lp.setEntries(albumartModeNames);
    			int mode = Integer.valueOf(sp.getString("player_theme_preferences3", "1"));
    			setAlbumartModeTitle(lp, albumartModeNames[mode], true);
    			lp.setSummary(lp.getSummary().toString() + " (" + orientationNames[1] + ")");

    			ListPreference lp2 = (ListPreference) findPreference("player_theme_preferences3_land");
    			lp2.setEntries(albumartModeNames);
    			int mode2 = Integer.valueOf(sp.getString("player_theme_preferences3_land", "1"));
    			setAlbumartModeTitle(lp2, albumartModeNames[mode2], false);
    			lp2.setSummary(lp2.getSummary().toString() + " (" + orientationNames[2] + ")");
    		}
    		catch (Exception ex)
    		{
    		}

    		try
    		{
    			// As in the browser, the accent colour preference exists only on Lollipop and
    			// later and is gated behind the unlocker.
    			if (!BuildUtils.isLollipopOrLater())
    			{
    				((PreferenceCategory) getPreferenceScreen().findPreference("general_category"))
    						.removePreference(findPreference("player_accent_color2"));
    			}
    			else
    			{
    				ListPreference lp = (ListPreference) findPreference("player_accent_color2");
    				accentColorNames  = MediaUtils.getAccentColorNames(getActivity());
    				lp.setEntries(MediaUtils.getAccentColorEntries(getActivity(), accentColorNames));
    				setAccentColorTitle(lp, Integer.valueOf(sp.getString("player_accent_color2", "0")));
    				markPlusOnly(this, lp);
    			}
    		}
    		catch (Exception ex)
    		{
    		}

    		try
    		{
    			ListPreference lp = (ListPreference) findPreference("playbackwindow_background_preferences");
    			backgroundNames = MediaUtils.getPlayerBackgroundNames(getActivity());
    			lp.setEntries(MediaUtils.getPlayerBackgroundEntries(getActivity(), backgroundNames));
    			// The stored background position is capped at the last name: with ten names, a
    			// stored "12" shows position 9.
    			setBackgroundTitle(lp,
    					Math.min(Integer.valueOf(sp.getString("playbackwindow_background_preferences", "3")), backgroundNames.length - 1));
    		}
    		catch (Exception ex)
    		{
    		}

    		try
    		{
    			ListPreference picFlag = (ListPreference) findPreference("playbackwindow_background_picture_preferences3");
    			if (picFlag != null)
    			{
    				// Picture names are kept in the field for the change handler. The stored mode
    				// is capped like the background.
    				picFlag.setEntries(pictureNames = MediaUtils.getBackgroundPictureNames(getActivity()));
    				int pos = Math.min(Integer.valueOf(sp.getString("playbackwindow_background_picture_preferences3", "1")),
    						pictureNames.length - 1);
    				String title = String.format(getString(R.string.playbackwindow_background_picture_preference_title) + ": %s",
    						pictureNames[pos]);
    				picFlag.setTitle(MediaUtils.makeIconText(getActivity(), title, R.drawable.ic_menu_background_mode));
    			}

    			Preference displayMode = (ListPreference) findPreference("playbackwindow_background_picture_display_mode");
    			if (displayMode != null)
    			{
    				int pos = Integer.valueOf(sp.getString("playbackwindow_background_picture_display_mode", "2"));
    				String[] entries = getResources().getStringArray(R.array.playbackwindow_background_picture_display_mode_entries);
    				displayMode.setTitle(String.format(getString(R.string.playbackwindow_background_picture_display_mode_title) + ": %s",
    						entries[pos]));
    				// The display-mode choice is enabled only when the picture mode is above 0.
    				displayMode.setEnabled(Integer.valueOf(sp.getString("playbackwindow_background_picture_preferences3", "1")) > 0);
    			}

    			Preference bp = getPreferenceScreen().findPreference("playbackwindow_background_picture_browse");
    			if (bp != null)
    			{
    				bp.setOnPreferenceClickListener(this);
    				int pos = Integer.valueOf(sp.getString("playbackwindow_background_picture_preferences3", "1"));

    				// With the unlocker, the browse entry is enabled only for picture modes 2 and
    				// 3. Its summary shows the file name of the saved path when that path is an
    				// existing file, and otherwise "". Without the unlocker it is marked
    				// plus-only.
    				if (AdsUtils.isUiUnlockerPurchased(getActivity()))
    				{
    					if (pos != 2 && pos != 3)
    					{
    						bp.setEnabled(false);
    					}
    					else
    					{
    						bp.setEnabled(true);
    					}

    					String path = sp.getString("playbackwindow_background_picture_path", "");
    					try
    					{
    						File f = new File(path);
    						if (f.isFile())
    						{
    							fileName = f.getName();
    						}
    					}
    					catch (Exception ex)
    					{
    					}
    					bp.setSummary(fileName);
    				}
    				else
    				{
    					markPlusOnly(this, bp);
    				}
    			}
    		}
    		catch (Exception ex)
    		{
    		}

    		try
    		{
    			Preference preference = (SeekBarPreference) findPreference("LyricFontSize");
    			// The seek bar value is offset by 10 for display, so a stored 3 shows as 13.
    			String titleStr = String.format(getString(R.string.LyricFontSize_Value),
    					sp.getInt("LyricFontSize", lyricFontSizeDefault) + 10);
    			preference.setTitle(MediaUtils.makeIconText(getActivity(), titleStr, R.drawable.ic_menu_lyric));

    			if (!AdsUtils.isUiUnlockerPurchased(getActivity()))
    			{
    				preference.setEnabled(false);
    			}

    			// The assignment inside the call updates the field used by later change events;
    			// the title above was computed with the field's previous value. The value read is
    			// committed back so the key exists from then on.
    			int lyricFontSize = sp.getInt("LyricFontSize",
    					lyricFontSizeDefault = getResources().getInteger(R.integer.lyric_font_size_def));
    			sp.edit().putInt("LyricFontSize", lyricFontSize).commit();

    			// When lyrics are disabled, the whole lyric category is removed.
    			if (FeatureFlags.isLyricsDisabled())
    			{
    				PreferenceCategory category = (PreferenceCategory) getPreferenceScreen().findPreference("lyric_category");
    				getPreferenceScreen().removePreference(category);
    			}
    		}
    		catch (Exception ex)
    		{
    		}

    		try
    		{
    			// Favourites names come from MediaUtils.getFavoritesNames with the flags true and
    			// false. The title indexes them by the stored position.
    			favoritesNames = MediaUtils.getFavoritesNames(getActivity(), true, false);
    			ListPreference preference = (ListPreference) findPreference("playbackwindow_show_favorites");
    			if (preference != null)
    			{
    				preference.setEntries(favoritesNames);
    				String titleStr = getString(R.string.show_favorites_title) + ": "
    						+ favoritesNames[Integer.valueOf(sp.getString("playbackwindow_show_favorites", "0"))];
    				preference.setTitle(MediaUtils.makeIconText(getActivity(), titleStr, R.drawable.ic_menu_favorite_off));
    			}
    		}
    		catch (Exception ex)
    		{
    		}

    		// Action-sheet switch for the player, handled the same way as the browser's.
    		try
    		{
    			CharSequence txt = MediaUtils.makeIconText(getActivity(),
    					getString(R.string.use_action_sheet_title), R.drawable.ic_menu_action_sheet);
    			getPreferenceScreen().findPreference("use_action_sheet_player").setTitle(txt);

    			if (!FeatureFlags.supportsActionSheet())
    			{
    				((PreferenceCategory) getPreferenceScreen().findPreference("control_category"))
    						.removePreference(findPreference("use_action_sheet_player"));
    			}
    		}
    		catch (Exception ex)
    		{
    		}
    	}

    	/**
    	 * Positions 0 to 8 read the local colour table: position 5 uses the empty icon and the
    	 * others a tinted swatch, so position 6 uses 0xFFF0F0F0. Position 9 and above use the auto
    	 * icon, tinted light under a dark theme and dark under a light one. The name lookup
    	 * happens before the try, so a bad pos throws to the caller.
    	 */
    	private void setBackgroundTitle(Preference pref, int pos)
    	{
    		String summary = backgroundNames[pos];

    		try
    		{
    			int[] theme = {0xFF606060, 0xFFA0A0A0, 0xFF707070, 0xFF707070, 0xFF202020, 0xFF202020,
    					0xFFF0F0F0, 0xFFE0E0E0, 0xFFE0E0E0, 0};
    			CharSequence themeTxt;

    			if (pos >= 9)
    			{
    				int color = !ThemeUtils.isLightTheme() ? 0xFFF0F0F0 : 0xFF202020;
    				themeTxt = MediaUtils.makeIconText(getActivity(), summary, R.drawable.ic_menu_theme_auto, color);
    			}
    			else if (pos == 5)
    			{
    				themeTxt = MediaUtils.makeIconText(getActivity(), summary, R.drawable.ic_menu_empty, theme[pos]);
    			}
    			else
    			{
    				themeTxt = MediaUtils.makeIconText(getActivity(), summary, R.drawable.ic_menu_theme_black, theme[pos]);
    			}

    			CharSequence labelTxt = MediaUtils.makeIconText(getActivity(),
    					getString(R.string.layout_theme_preference_title) + ":  ", R.drawable.ic_menu_theme);

    			pref.setTitle(new SpannableStringBuilder().append(labelTxt).append(themeTxt));
    		}
    		catch (Exception ex)
    		{
    			String title = String.format(getString(R.string.layout_theme_preference_title) + ": %s", summary);
    			pref.setTitle(MediaUtils.makeIconText(getActivity(), title, R.drawable.ic_menu_theme));
    		}
    	}

    	/**
    	 * The title is the album-art label followed by the mode name, with a portrait or landscape
    	 * icon.
    	 */
    	public final void setAlbumartModeTitle(ListPreference pref, String summary, boolean isPortrait)
    	{
    		String title = getString(R.string.albumart) + ":  " + summary;
    		pref.setTitle(MediaUtils.makeIconText(getActivity(), title,
    				isPortrait ? R.drawable.ic_menu_orientation_portrait : R.drawable.ic_menu_orientation_landscape));
    	}

    	/**
    	 * Handles the image picker started with request code 1020. Only an OK result with data is
    	 * processed.
    	 */
    	@Override
    	public void onActivityResult(int requestCode, int resultCode, Intent data)
    	{
    		super.onActivityResult(requestCode, resultCode, data);

    		if (requestCode == 1020 && resultCode == Activity.RESULT_OK && data != null)
    		{
    			Uri uri = Uri.EMPTY;
    			String path;

    			try
    			{
    				uri = data.getData();
    				String[] filePathColumn = {MediaStore.Images.Media.DATA};
    				// Resolves the picked URI to a file path through the MediaStore DATA column. A
    				// null cursor or a missing column throws, which is caught below and leaves
    				// path "" and uri empty.
    				Cursor cursor = getActivity().getContentResolver().query(uri, filePathColumn, null, null, null);
    				try
    				{
    					cursor.moveToFirst();
    					path = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
    				}
    				finally
    				{
    					// The cursor is closed in finally whether or not reading the path
    					// succeeds.
    					if (cursor != null)
    					{
    						cursor.close();
    					}
    				}
    			}
    			catch (Exception ex)
    			{
    				uri = Uri.EMPTY;
    				path = "";
    			}

    			try
    			{
    				File file = new File(path);

    				// An empty or unresolved path is not a file, so nothing is saved and no change
    				// is sent.
    				if (file.isFile())
    				{
    					getPreferenceScreen().findPreference("playbackwindow_background_picture_browse").setSummary(file.getName());

    					// The path and the URI string are committed together so that both keys
    					// describe the same picture.
    					SharedPreferences.Editor editor = getPreferenceScreen().getSharedPreferences().edit();
    					editor.putString("playbackwindow_background_picture_path", path);
    					editor.putString("playbackwindow_background_picture_uri", uri != null ? uri.toString() : "");
    					editor.commit();

    					// Decodes the picture at AlbumArtLoader.albumArtDim on both sides, first
    					// from the path and then from the URI if that fails. It is saved under a
    					// fixed name only when decoding succeeded.
    					int size = AlbumArtLoader.albumArtDim;
    					Bitmap b = BitmapUtils.decodeFile(path, size, size, 1);
    					if (b == null)
    					{
    						b = BitmapUtils.decodeUri(getContext(), uri, size, size, 1);
    					}
    					if (b != null)
    					{
    						BitmapUtils.saveBitmap(getContext(), "playbackwindow_background_picture", b);
    					}

    					// Sends PlayerBackgroundPictureChange with both the file path and the URI
    					// string, using Logger.sendBroadcast.
    					Intent msg = new Intent("com.selneria.jetaudio.settingsChange");
    					msg.putExtra("command", "PlayerBackgroundPictureChange");
    					msg.putExtra("filename", path);
    					msg.putExtra("fileuri", uri != null ? uri.toString() : "");
    					Logger.sendBroadcast(getActivity(), msg);
    				}
    			}
    			catch (Exception ex)
    			{
    			}
    		}
    	}

    	/**
    	 * The XML must be inflated before loadPlayerPreferences finds and rewrites the
    	 * preferences.
    	 */
    	@Override
		public void onCreate(Bundle savedInstanceState) 
    	{
    		super.onCreate(savedInstanceState);
    		addPreferencesFromResource(R.xml.preference_player);
    		loadPlayerPreferences();
    	}

    	/**
    	 * Starts an ACTION_PICK for any image type. The request code 1020 must match the one
    	 * checked in onActivityResult.
    	 */
    	@Override
    	public boolean onPreferenceClick(Preference preference) 
    	{
    		if (preference.getKey().equalsIgnoreCase("playbackwindow_background_picture_browse")) 
        	{
    			Intent intent = new Intent(Intent.ACTION_PICK);
    			intent.setType("image/*");
    			startActivityForResult(intent, 1020);
        	}

    		return true;
    	}

    	/**
    	 * Branches index albumartModeNames, pictureNames and accentColorNames, which
    	 * loadPlayerPreferences fills at creation.
    	 */
    	@Override
    	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) 
    	{
         	// Portrait and landscape album-art modes send the same command and extra name; only
         	// the value carries the new mode.
         	if ("player_theme_preferences3".equals(key)) 
			{
    			ListPreference lp = (ListPreference) findPreference(key);
    			int mode = Integer.valueOf(prefs.getString(key, "1"));
                setAlbumartModeTitle(lp, albumartModeNames[mode], true);
                sendSettingsChangeValue("PlayerAlbumartModeChange", "mode", mode);
			}

         	if ("player_theme_preferences3_land".equals(key)) 
			{
    			ListPreference lp = (ListPreference) findPreference(key);
    			int mode = Integer.valueOf(prefs.getString(key, "1"));
                setAlbumartModeTitle(lp, albumartModeNames[mode], false);
                sendSettingsChangeValue("PlayerAlbumartModeChange", "mode", mode);
			}

         	if ("player_albumart_bw".equals(key))
         	{
         		sendSettingsChange(key);
         	}

			// PlayerState.resetIndex(-1) is called before PlayerAccentColorChange is sent.
			if ("player_accent_color2".equals(key))
			{
    			ListPreference lp = (ListPreference) findPreference(key);
    			int pos = Integer.valueOf(prefs.getString(key, "0"));
                setAccentColorTitle(lp, pos);
                PlayerState.resetIndex(-1);
				sendSettingsChangeValue("PlayerAccentColorChange", "mode", pos);
			}

			// The new background position is used without the cap applied at creation.
			if ("playbackwindow_background_preferences".equals(key)) 
			{
    			ListPreference lp = (ListPreference) findPreference(key);
    			int pos = Integer.valueOf(prefs.getString(key, "3"));
                setBackgroundTitle(lp, pos);
				sendSettingsChangeValue("PlayerThemeChange", "theme", pos);
			}

			// The position is capped at the last picture name, the display-mode choice follows pos
			// > 0, and browse is enabled only for modes 2 and 3. If the unlocker is missing,
			// choosing mode 2 or 3 shows the plus-only message, commits "1" back, sets the list to
			// index 1 and keeps browse disabled.
			if ("playbackwindow_background_picture_preferences3".equals(key)) 
			{
	            ListPreference picFlag = (ListPreference) findPreference(key);
	    		int pos = Math.min(Integer.valueOf(prefs.getString(key, "1")), pictureNames.length - 1);

                String title = String.format(getString(R.string.playbackwindow_background_picture_preference_title) + ": %s",
                		pictureNames[pos]);
                picFlag.setTitle(MediaUtils.makeIconText(getActivity(), title, R.drawable.ic_menu_background_mode));

	            Preference pp = findPreference("playbackwindow_background_picture_display_mode");
	            if (pp != null)
	            {
	            	pp.setEnabled(pos > 0);
	            }

	          	Preference bp = getPreferenceScreen().findPreference("playbackwindow_background_picture_browse");
	          	if (bp != null)
	          	{
	          		if (pos != 2 && pos != 3)
	          		{
	          			bp.setEnabled(false);
	          		}
	          		else if (!AdsUtils.isUiUnlockerPurchased(getActivity()))
	          		{
	          			// Custom pictures need plus: revert to the default mode
	          			MediaUtils.showPlusOnlyMessage(getActivity(), pictureNames[pos]);
	          			prefs.edit().putString(key, "1").commit();
	          			picFlag.setValueIndex(1);
	          			bp.setEnabled(false);
	          		}
	          		else
	          		{
	          			bp.setEnabled(true);
	          		}
	          	}
          		// PlayerBackgroundModeChange is sent in every case, including after the revert to
          		// "1".
          		sendSettingsChange("PlayerBackgroundModeChange");
            }

			if ("playbackwindow_background_picture_display_mode".equals(key)) 
			{
	            Preference picFlag = (ListPreference) findPreference(key);
                String[] entries = getResources().getStringArray(R.array.playbackwindow_background_picture_display_mode_entries);
                int pos = Integer.valueOf(prefs.getString(key, "2"));
                picFlag.setTitle(String.format(getString(R.string.playbackwindow_background_picture_display_mode_title) + ": %s",
                		entries[pos]));
                sendSettingsChange("PlayerBackgroundModeChange");
			}

            // Only the title changes for the album-art display option; the entry at the stored
            // index (default "1") is formatted into it.
            if ("albumart_display_options2".equals(key)) 
            {
			    Preference preference = (ListPreference) findPreference(key);
                String[] entries = getResources().getStringArray(R.array.albumart_display_options_entries);
    			preference.setTitle(String.format(getString(R.string.albumart_display_options_value),
    					entries[Integer.valueOf(prefs.getString(key, "1"))]));
			}

			// Shows the stored value plus 10, using the default from the resource once setup has
			// run, and sends LyricFontSizeChange.
			if ("LyricFontSize".equals(key))
			{
				Preference preference = (SeekBarPreference) findPreference(key);
                String titleStr = String.format(getString(R.string.LyricFontSize_Value),
                		prefs.getInt(key, lyricFontSizeDefault) + 10);
    			preference.setTitle(MediaUtils.makeIconText(getActivity(), titleStr, R.drawable.ic_menu_lyric));
    			sendSettingsChange("LyricFontSizeChange");
			}

			if ("use_action_sheet_player".equals(key))
			{
				sendSettingsChange(key);
			}
    	}
    }

    /**
     * Player control visibility and favourites: the hide switches get a second summary line, and
     * changes are passed on under their own keys.
     */
    public static class PlayerUISettingsFragment extends JBasePreferencesFragment 
    {
    	public String[] favoritesNames;

    	private void setupUiPrefs()
    	{
    		SharedPreferences sp = preferenceManager.getSharedPreferences();

			try
			{
			    Preference pref = (SwitchPreference) findPreference("playbackwindow_hide_controls_FLAG");
			    // The extra line is appended to the XML summary. For the two switches marked
			    // plus-only, a locked state replaces this whole summary with the plus-only text.
			    pref.setSummary(pref.getSummary() + "\n" + getResources().getString(R.string.playbackwindow_hide_controls_summary2));
			    markPlusOnly(this, pref);

			    Preference pref1 = (SwitchPreference) findPreference("playbackwindow_hide_progress_FLAG");
			    pref1.setSummary(pref1.getSummary() + "\n" + getResources().getString(R.string.playbackwindow_hide_progress_summary2));
			    markPlusOnly(this, pref1);

			    Preference pref2 = (SwitchPreference) findPreference("playbackwindow_hide_volume_FLAG");
			    // The volume switch gets the extra line but is not gated.
			    pref2.setSummary(pref2.getSummary() + "\n" + getResources().getString(R.string.playbackwindow_hide_volume_summary2));
			}
			catch (Exception ex)
			{
			}

    		try
    		{
    			// Favourites names are kept in the field, because the change handler indexes them
    			// by the new position.
    			favoritesNames = MediaUtils.getFavoritesNames(getActivity(), true, false);
    			ListPreference preference = (ListPreference) findPreference("playbackwindow_show_favorites");
	        	if (preference != null)
	        	{
	        		preference.setEntries(favoritesNames);
	    			String titleStr = getString(R.string.show_favorites_title) + ": "
	    					+ favoritesNames[Integer.valueOf(sp.getString("playbackwindow_show_favorites", "0"))];
	    			preference.setTitle(MediaUtils.makeIconText(getActivity(), titleStr, R.drawable.ic_menu_favorite_off));
	        	}
    		}
    		catch (Exception ex)
    		{
    		}
    	}

    	@Override
		public void onCreate(Bundle savedInstanceState) 
    	{
    		super.onCreate(savedInstanceState);
    		addPreferencesFromResource(R.xml.preference_player_ui_settings);
    		setupUiPrefs();
    	}

    	@Override
    	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) 
    	{
			if ("playbackwindow_hide_controls_FLAG".equals(key))
			{
				sendSettingsChange(key);
			}

			if ("playbackwindow_hide_progress_FLAG".equals(key))
			{
				sendSettingsChange(key);
			}

			if ("playbackwindow_hide_volume_FLAG".equals(key))
			{
				sendSettingsChange(key);
			}

			if ("playbackwindow_hide_curpos_FLAG".equals(key))
			{
				sendSettingsChange(key);
			}

			// Refreshes the favourites title and passes the key on.
			if ("playbackwindow_show_favorites".equals(key))
			{
				Preference preference = (ListPreference) findPreference(key);
				int pos = Integer.valueOf(prefs.getString(key, "0"));
				String titleStr = getString(R.string.show_favorites_title) + ": " + favoritesNames[pos];
				preference.setTitle(MediaUtils.makeIconText(getActivity(), titleStr, R.drawable.ic_menu_favorite_off));
				sendSettingsChange(key);
			}

			// The new-button switch is sent as a ButtonStyleChange command.
			if ("use_new_button".equals(key))
			{
				sendSettingsChange("ButtonStyleChange");
			}
    	}
    }

    /**
     * Other player options; setup only fetches the shared preferences, and just the
     * black-and-white album-art switch is passed on.
     */
    public static class PlayerEtcSettingsFragment extends JBasePreferencesFragment 
    {
    	private void loadPreferences()
        {
    		preferenceManager.getSharedPreferences();
        }

    	@Override
		public void onCreate(Bundle savedInstanceState) 
    	{
    		super.onCreate(savedInstanceState);
    		addPreferencesFromResource(R.xml.preference_player_etc_settings);
    		loadPreferences();
    	}

    	@Override
    	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) 
    	{
			if ("player_albumart_bw".equals(key))
			{
				sendSettingsChange(key);
			}
    	}
    }

    /**
     * Playback engine settings. Changes go to the engine through setPlaybackParam, and a broadcast
     * receiver reloads the titles when the sound-effect profile changes.
     */
    public static class PlaybackSettingsFragment extends JBasePreferencesFragment 
    {
    	/**
    	 * Created in each onStart and unregistered in onStop.
    	 */
    	public BroadcastReceiver sfxReceiver = null;
    	/**
    	 * Current key of the pan seek bar. The bar's key is switched to the profile-specific key
    	 * from MediaUtils.getPanPrefKey, and the change handler matches on this value.
    	 */
    	public String panKey = "";

    	/**
    	 * Static entry point that the profile-change receiver uses to rerun the title setup on a
    	 * given fragment.
    	 */
    	public static void reloadSettings(PlaybackSettingsFragment fragment) 
    	{
    		fragment.loadPlaybackPreferences();
    	}

    	/**
    	 * Titles here show the selected entry name alone, with no label prefix, for podcast time,
    	 * crossfade skip, gapless mode and the DSD rates.
    	 */
    	private void loadPlaybackPreferences()
    	{
    		SharedPreferences sp = preferenceManager.getSharedPreferences();

			try
			{
			    Preference preference = (ListPreference) findPreference("podcast_Time_Value");
			    Resources res = getResources();
			    String[] timeNames = res.getStringArray(R.array.podcast_options_entries);
			    // The stored podcast time in seconds is turned into a list position by
			    // findTimeIndex.
			    preference.setTitle(timeNames[findTimeIndex(Integer.valueOf(sp.getString("podcast_Time_Value", "0")), timeNames)]);

			    ((ListPreference) findPreference("xfade_skip_options")).setTitle(
			    		getResources().getStringArray(R.array.xfadeskipoptions_entries)[Integer.valueOf(sp.getString("xfade_skip_options", "1"))]);

			    ListPreference lp = (ListPreference) findPreference("Gapless_Flag");
			    String[] gaplessNames = MediaUtils.getGaplessModeNames(getActivity());
			    // Gapless names come from MediaUtils.getGaplessModeNames and replace the XML
			    // entries.
			    lp.setTitle(gaplessNames[Integer.valueOf(sp.getString("Gapless_Flag", "1"))]);
			    lp.setEntries(gaplessNames);

			    ((SeekBarPreference) findPreference("xFade_Time_Value")).setTitle(
			    		String.format(getString(R.string.xFade_Time_level), sp.getInt("xFade_Time_Value", 5)));

			    Preference gapPref = (SeekBarPreference) findPreference("Gap_Time_Value");
			    if (gapPref != null)
			    {
			    	gapPref.setTitle(String.format(getString(R.string.Gap_Time_level), sp.getInt("Gap_Time_Value", 2)));
			    }

			    Preference gainPref = (SeekBarPreference) findPreference("replaygain_gain");
			    if (gainPref != null)
			    {
			    	// Pre-amp is stored with an offset of 12: stored 12 shows 0, stored 0 shows
			    	// -12.
			    	gainPref.setTitle(String.format(getString(R.string.PREAMP_Value), sp.getInt("replaygain_gain", 12) - 12));
			    }
			}
			catch (Exception ex)
			{
			}

    		try
			{
    			// On the first run the pan bar still has its XML key "pan_value". After a profile
    			// change it carries the key set by the previous run.
    			if (TextUtils.isEmpty(panKey))
    			{
    				panKey = "pan_value";
    			}

    			// The lookup uses the key the preference carries now, so it must happen before
    			// panKey is replaced below.
    			Preference preference = (SeekBarPreference) findPreference(panKey);

    			// The pan preference key depends on the current sound effect profile
				panKey = MediaUtils.getPanPrefKey(getActivity());

				// Pan is stored with an offset of 100: stored 100 shows 0, stored 150 shows 50.
				// The preference then takes the new key so that its later changes arrive under it.
				preference.setTitle(String.format(getString(R.string.PAN_Value), sp.getInt(panKey, 100) - 100));
				preference.setKey(panKey);
			}
    		catch (Exception ex)
    		{
    		}

			// Fast-forward and rewind are stored with an offset of 2: stored 8 shows 10.
			try
			{
				((SeekBarPreference) findPreference("ff_time_value")).setTitle(
						String.format(getString(R.string.FF_Time_level), sp.getInt("ff_time_value", 8) + 2));
				((SeekBarPreference) findPreference("rew_time_value")).setTitle(
						String.format(getString(R.string.REW_Time_level), sp.getInt("rew_time_value", 8) + 2));
			}
			catch (Exception ex)
			{
	        }

			try
			{
				// On Android O and later, the ring-interrupt option is removed from its category.
				if (BuildUtils.isAtLeastO())
				{
	                ((PreferenceCategory) getPreferenceScreen().findPreference("interrupt_options_category"))
	                		.removePreference(findPreference("interrupt_by_ring"));
				}
			}
			catch (Exception ex)
			{
			}

			// DSD and DoP rate titles index their arrays by the stored value. Without DoP support,
			// the DoP switch and rate are removed from the dsd category.
			try
			{
    			Preference preference = (ListPreference) findPreference("dsd_output_rate");
        		String[] entries = getResources().getStringArray(R.array.dsd_output_rate_options_entries);
        		int mode = Integer.valueOf(sp.getString("dsd_output_rate", "0"));
    			preference.setTitle(getString(R.string.dsd_output_rate_title) + ":  " + entries[mode]);

    			Preference preference1 = (ListPreference) findPreference("dop_output_rate");
        		String[] entries1 = getResources().getStringArray(R.array.dop_output_rate_options_entries);
        		int mode1 = Integer.valueOf(sp.getString("dop_output_rate", "0"));
    			preference1.setTitle(getString(R.string.dop_output_rate_title) + ":  " + entries1[mode1]);

				if (!FeatureFlags.supportsDop())
				{
                	PreferenceGroup pp = (PreferenceCategory) getPreferenceScreen().findPreference("dsd");
			        pp.removePreference(findPreference("dsd_use_dop"));
			        pp.removePreference(findPreference("dop_output_rate"));
				}
			}
			catch (Exception ex)
			{
			}
    	}

		/**
		 * Maps a time in seconds to a list position: 600 to 1, 900 to 2, 1200 to 3, 1800 to 4,
		 * 3600 to 5, the value 1 to 6, and anything else to 0. A position past the end of the
		 * array becomes 0; with five entries, 1 returns 0.
		 */
		public final int findTimeIndex(int time, String[] entries)
		{
			int pos;
			switch (time)
	        {
	        case 1:
			        pos = 6;
			        break;

	        case 600:
	                pos = 1;
	                break;

	        case 900:
	                pos = 2;
	                break;

	        case 1200:
	                pos = 3;
	                break;

	        case 1800:
	                pos = 4;
	                break;

	        case 3600:
	                pos = 5;
	                break;

	        default:
	                pos = 0;
	                break;
			}

			if (pos >= entries.length)
			{
				return 0;
			}

			return pos;
		}

    	/**
    	 * The XML must be inflated before loadPlaybackPreferences reads it.
    	 */
    	@Override
		public void onCreate(Bundle savedInstanceState) 
    	{
    		super.onCreate(savedInstanceState);
    		addPreferencesFromResource(R.xml.preference_playback);
    		loadPlaybackPreferences();
    	}

    	/**
    	 * Most branches refresh a title and forward the value with setPlaybackParam. The gap-time
    	 * branch deliberately falls through to the gapless branch by reassigning key.
    	 */
    	@Override
    	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) 
    	{
			if ("podcast_Time_Value".equals(key))
			{
			    Preference preference = (ListPreference) findPreference("podcast_Time_Value");
			    String[] timeNames = getResources().getStringArray(R.array.podcast_options_entries);
    			preference.setTitle(timeNames[findTimeIndex(Integer.valueOf(prefs.getString("podcast_Time_Value", "0")), timeNames)]);
			}

		    if ("xfade_skip_options".equals(key)) 
			{
			    ((ListPreference) findPreference(key)).setTitle(
			    		getResources().getStringArray(R.array.xfadeskipoptions_entries)[Integer.valueOf(prefs.getString("xfade_skip_options", "1"))]);
			}

			// Crossfade time goes to the engine as XFade_Time before the title is updated.
			if ("xFade_Time_Value".equals(key))
			{
				Preference preference = (SeekBarPreference) findPreference(key);
		    	int pos = prefs.getInt(key, 5);
		    	setPlaybackParam("XFade_Time", pos);
				preference.setTitle(String.format(getString(R.string.xFade_Time_level), pos));
			}

			// After the title is updated, key is changed to "Gapless_Flag" so the next branch
			// resends the gapless mode. That branch must stay after this one.
			if ("Gap_Time_Value".equals(key))
			{
				Preference preference = (SeekBarPreference) findPreference(key);
		    	int pos = prefs.getInt(key, 2);
				preference.setTitle(String.format(getString(R.string.Gap_Time_level), pos));

				// A gap time change is applied through the gapless mode
				key = "Gapless_Flag";
			}

            // Sends the gapless mode to the engine, then refreshes the title and entries.
            if ("Gapless_Flag".equals(key)) 
            {
                ListPreference lp = (ListPreference) findPreference(key);
                String[] gaplessNames = MediaUtils.getGaplessModeNames(getActivity());
	            int mode = Integer.valueOf(prefs.getString(key, "1"));
	            setPlaybackParam("Gapless_Flag", mode);
	            lp.setTitle(gaplessNames[mode]);
	            lp.setEntries(gaplessNames);
            }

			// Boolean switches are sent as 1 or 0.
			if ("replaygain_combined".equals(key))
			{
				setPlaybackParam("ReplayGain_Combined", prefs.getBoolean(key, false) ? 1 : 0);
			}

			if ("replaygain_flag".equals(key))
			{
				setPlaybackParam("ReplayGain_Flag", prefs.getBoolean(key, false) ? 1 : 0);
			}

			// The offset is removed before sending, so the engine gets -12 for a stored 0.
			if ("replaygain_gain".equals(key))
			{
				Preference preference = (SeekBarPreference) findPreference(key);
		    	int gain = prefs.getInt("replaygain_gain", 12) - 12;
				preference.setTitle(String.format(getString(R.string.PREAMP_Value), gain));
				setPlaybackParam("ReplayGain_Gain", gain);
			}

			try
			{
				// Compared with panKey, the profile-specific key given to the bar. A pan change
				// under any other key does not match.
				if (panKey.equals(key))
				{
					Preference preference = (SeekBarPreference) findPreference(key);
			    	int pan = prefs.getInt(key, 100) - 100;
					preference.setTitle(String.format(getString(R.string.PAN_Value), pan));
					setPlaybackParam("pan", pan);
				}
			}
			catch (Exception ex)
			{
			}

			if ("mono_output_FLAG".equals(key))
			{
				setPlaybackParam("Mono_Output", prefs.getBoolean(key, false) ? 1 : 0);
			}

			// Pitch correction defaults to on when the value is missing, unlike mono output.
			if ("pitch_correction_FLAG".equals(key))
			{
				setPlaybackParam("Pitch_Correction", prefs.getBoolean(key, true) ? 1 : 0);
			}

			// The high-resolution switch is sent as OutputResolution and also defaults to on.
			if ("hra_engine_FLAG2".equals(key))
			{
				setPlaybackParam("OutputResolution", prefs.getBoolean(key, true) ? 1 : 0);
			}

			// The DSD and DoP rates are sent as mode indexes before the titles are refreshed.
			if ("dsd_output_rate".equals(key))
			{
    			Preference preference = (ListPreference) findPreference(key);
        		String[] entries = getResources().getStringArray(R.array.dsd_output_rate_options_entries);
        		int mode = Integer.valueOf(prefs.getString(key, "0"));
    			setPlaybackParam("DsdOutputRate", mode);
    			preference.setTitle(getString(R.string.dsd_output_rate_title) + ":  " + entries[mode]);
			}

			if ("dsd_use_dop".equals(key))
			{
				setPlaybackParam("DsdUseDop", prefs.getBoolean(key, false) ? 1 : 0);
			}

			if ("dop_output_rate".equals(key))
			{
    			Preference preference = (ListPreference) findPreference(key);
        		String[] entries = getResources().getStringArray(R.array.dop_output_rate_options_entries);
        		int mode = Integer.valueOf(prefs.getString(key, "0"));
    			setPlaybackParam("DopOutputRate", mode);
    			preference.setTitle(getString(R.string.dop_output_rate_title) + ":  " + entries[mode]);
			}

			// Enabling external effects first asks for confirmation; disabling applies at once.
			// Either way, with a bound service, playback is stopped, ExtSfx is set and the engine
			// is restarted. That runs on AsyncRunner while playing and directly otherwise. The
			// dialog has only a positive button, so nothing reaches the engine unless OK is
			// pressed.
			if ("ext_sfx_FLAG".equals(key))
			{
				if (prefs.getBoolean(key, true))
				{
	            	new AlertDialog.Builder(getActivity())
	            			.setTitle(R.string.confirm)
	            			.setMessage(getString(R.string.ext_sfx_warning))
	            			.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() 
	            			{
	            				@Override
	            				public void onClick(DialogInterface dialog, int which) 
	            				{
	            					// With no bound service, pressing OK changes nothing in the
	            					// engine.
	            					if (getPlaybackService() != null)
	            					{
	            						if (getPlaybackService().isPlaying())
	            						{
	            							AsyncRunner.execute(PlaybackSettingsFragment.this.getActivity(), false, new AsyncRunner.Task() 
	            							{
	            								@Override
	            								public boolean doInBackground() 
	            								{
	            									try
	            									{
	            										getPlaybackService().stop();
	            										getPlaybackService().setAudioOption("ExtSfx", 1);
	            										getPlaybackService().restartEngine(true);
	            									}
	            									catch (Exception ex)
	            									{
	            									}
	            									return true;
	            								}

	            								@Override
	            								public void onPostExecute(boolean result) 
	            								{
	            								}
	            							});
	            							// Returns so the same stop-set-restart sequence does
	            							// not also run directly after being queued in the
	            							// background.
	            							return;
	            						}

	            						try
	            						{
	            							getPlaybackService().stop();
	            							getPlaybackService().setAudioOption("ExtSfx", 1);
	            							getPlaybackService().restartEngine(true);
	            						}
	            						catch (Exception ex)
	            						{
	            						}
	            					}
	            				}
	            			}).show();
				}
				else
				{
					if (getPlaybackService() != null)
					{
						if (getPlaybackService().isPlaying())
						{
							AsyncRunner.execute(getActivity(), false, new AsyncRunner.Task() 
							{
								@Override
								public boolean doInBackground() 
								{
									try
									{
										getPlaybackService().stop();
										getPlaybackService().setAudioOption("ExtSfx", 0);
										getPlaybackService().restartEngine(true);
									}
									catch (Exception ex)
									{
									}
									return true;
								}

								@Override
								public void onPostExecute(boolean result) 
								{
								}
							});
						}
						else
						{
							try
							{
								getPlaybackService().stop();
								getPlaybackService().setAudioOption("ExtSfx", 0);
								getPlaybackService().restartEngine(true);
							}
							catch (Exception ex)
							{
							}
						}
					}

					// notifySfxSettingsChanged is called only on the disable path, after the
					// engine calls have been started or queued.
					MediaUtils.notifySfxSettingsChanged(getActivity());
				}
			}

			// Retitles with the offset of 2, as in setup.
			if ("ff_time_value".equals(key))
			{
				Preference preference = (SeekBarPreference) findPreference(key);
				preference.setTitle(String.format(getString(R.string.FF_Time_level), prefs.getInt(key, 8) + 2));
			}

			if ("rew_time_value".equals(key))
			{
				Preference preference = (SeekBarPreference) findPreference(key);
				preference.setTitle(String.format(getString(R.string.REW_Time_level), prefs.getInt(key, 8) + 2));
			}

			// The notification-interrupt switch is passed on under its own key.
			if ("interrupt_by_notification".equals(key))
			{
				sendSettingsChange(key);
			}
    	}

    	/**
    	 * The receiver is created and registered with Logger.registerReceiver here and
    	 * unregistered in onStop, so registrations stay paired across start and stop cycles.
    	 */
    	@Override
		public void onStart() 
    	{
			super.onStart();

			sfxReceiver = new BroadcastReceiver() 
			{
				@Override
				public void onReceive(Context context, Intent intent) 
				{
					// Only the profile-change action triggers a reload, which rereads titles and
					// moves the pan bar to the current profile's key.
					if (intent.getAction().equals("com.selneria.jetaudio.sfxProfileChanged"))
					{
						reloadSettings(PlaybackSettingsFragment.this);
					}
				}
			};

			IntentFilter filter = new IntentFilter();
			filter.addAction("com.selneria.jetaudio.sfxProfileChanged");

			Logger.registerReceiver(getActivity(), sfxReceiver, filter);
    	}

		@Override
		public void onStop() 
		{
			super.onStop();
			Logger.unregisterReceiver(getActivity(), sfxReceiver);
		}
    }

    /**
     * Screen, lock screen and notification settings. Preferences that are shown or hidden by mode
     * are captured in arrays before any are removed, so they can be added back when the mode
     * changes.
     */
    public static class ScreenSettingsFragment extends JBasePreferencesFragment 
    {
    	/**
    	 * Shown only for notification style 0.
    	 */
    	public Preference[] notificationOnPrefs;
    	/**
    	 * Shown for any other notification style.
    	 */
    	public Preference[] notificationOffPrefs;
    	public String[] favoritesNames;
    	public String[] autoOffNames;
    	public String[] lockscreenModeNames;
    	/**
    	 * Values of the lock screen list as built at runtime; a mode is looked up by matching
    	 * these, not by its position.
    	 */
    	public String[] lockscreenModeValues;
    	public String[] lockscreenAlbumartNames;
    	public String[] lockscreenPictureNames;
    	public String[] notificationBackgroundNames;
    	public String[] notificationBackgroundValues;
    	public String[] notificationAlbumartNames;
    	/**
    	 * The single preference shown for lock screen mode 0 on Lollipop and later.
    	 */
    	public Preference[] lockscreenHiddenPrefs;
    	/**
    	 * The seven preferences shown for lock screen modes 4 to 6.
    	 */
    	public Preference[] lockscreenShownPrefs;

    	/**
    	 * Lock screen setup runs first, then display auto-off and orientation, then notifications,
    	 * and finally the visualization category is removed when unsupported.
    	 */
    	private void updateSummaries()
    	{
    	    SharedPreferences sp = preferenceManager.getSharedPreferences();

    		setupLockscreenPrefs(sp);

    		try
    		{
    			// Auto-off names are kept in the field for the change handler. Both titles index
    			// their arrays by the stored value.
    			ListPreference preference = (ListPreference) findPreference("display_autooff_mode");
    			preference.setEntries(autoOffNames = MediaUtils.getDisplayAutoOffModeEntries(getActivity()));
    			preference.setTitle(autoOffNames[Integer.valueOf(sp.getString("display_autooff_mode", "0"))]);

			    Preference preference1 = (ListPreference) findPreference("screen_orientation_mode");
				String[] orientationNames = getResources().getStringArray(R.array.screen_orientation_mode_entries);
				preference1.setTitle(String.format(getString(R.string.screen_orientation_control_value),
						orientationNames[Integer.valueOf(sp.getString("screen_orientation_mode", "0"))]));
			}
			catch (Exception ex)
			{
			}

    		setupNotificationPrefs(sp);

    		try
    		{
				if (!FeatureFlags.isVisualizationSupported())
				{
					PreferenceCategory pp = (PreferenceCategory) getPreferenceScreen().findPreference("visualization_category");
					getPreferenceScreen().removePreference(pp);
		        }
    		}
    		catch (Exception ex)
    		{
    		}
    	}

    	// Shows the preferences that apply to the selected lockscreen mode and hides the others
        public final void applyLockscreenMode(int modeInt)
        {
        	// Modes 4 to 6 show the album-art set and hide picture2. Mode 0 hides the album-art
        	// set and shows picture2 only on Lollipop and later. Any other mode, such as 7, hides
        	// both sets.
        	PreferenceGroup pp = (PreferenceCategory) getPreferenceScreen().findPreference("lockscreen_category");

        	if (modeInt >= 4 && modeInt <= 6)
        	{
        		try
        		{
        			for (int k = 0; k < lockscreenHiddenPrefs.length; k++)
        				pp.removePreference(lockscreenHiddenPrefs[k]);
        		}
        		catch (Exception ex)
        		{
        		}

        		try
        		{
        			for (int k = 0; k < lockscreenShownPrefs.length; k++)
        				pp.addPreference(lockscreenShownPrefs[k]);
        		}
        		catch (Exception ex)
        		{
        		}
        	}
        	else if (modeInt == 0)
        	{
        		try
        		{
        			for (int k = 0; k < lockscreenShownPrefs.length; k++)
        				pp.removePreference(lockscreenShownPrefs[k]);
        		}
        		catch (Exception ex)
        		{
        		}

        		try
        		{
        			if (BuildUtils.isLollipopOrLater())
        			{
        				for (int k = 0; k < lockscreenHiddenPrefs.length; k++)
        					pp.addPreference(lockscreenHiddenPrefs[k]);
        			}
        			else
        			{
        				for (int k = 0; k < lockscreenHiddenPrefs.length; k++)
        					pp.removePreference(lockscreenHiddenPrefs[k]);
        			}
        		}
        		catch (Exception ex)
        		{
        		}
        	}
        	else
        	{
        		try
        		{
        			for (int k = 0; k < lockscreenShownPrefs.length; k++)
        				pp.removePreference(lockscreenShownPrefs[k]);
        		}
        		catch (Exception ex)
        		{
        		}

        		try
        		{
        			for (int k = 0; k < lockscreenHiddenPrefs.length; k++)
        				pp.removePreference(lockscreenHiddenPrefs[k]);
        		}
        		catch (Exception ex)
        		{
        		}
        	}
        }

    	/**
    	 * Style 0 adds the five style preferences and removes the close option. Any other style
    	 * does the reverse. Failures are swallowed, so a null category leaves the screen as it is.
    	 */
    	public final void applyNotificationStyle(int style)
    	{
    		PreferenceGroup pp = (PreferenceCategory) getPreferenceScreen().findPreference("notification_category");

    		try
    		{
    			if (style == 0)
    			{
    				for (int k = 0; k < notificationOnPrefs.length; k++)
    					pp.addPreference(notificationOnPrefs[k]);

    				for (int k = 0; k < notificationOffPrefs.length; k++)
    					pp.removePreference(notificationOffPrefs[k]);

    				return;
    			}

    			for (int k = 0; k < notificationOffPrefs.length; k++)
    				pp.addPreference(notificationOffPrefs[k]);

    			for (int k = 0; k < notificationOnPrefs.length; k++)
    				pp.removePreference(notificationOnPrefs[k]);
    		}
    		catch (Exception ex)
    		{
    		}
    	}

    	/**
    	 * The lock screen options are enabled only for modes 4 to 6. The background picture also
    	 * needs a picture mode other than 3, so mode 5 with picture mode 3 disables only that one.
    	 */
    	public final void setLockscreenEnabled(int newmode, int newpictureMode)
    	{
			boolean enable = newmode >= 4 && newmode <= 6;

			Preference preference = findPreference("lockscreen_background_picture_preferences");
			if (preference != null)
	    		preference.setEnabled(enable && newpictureMode != 3);

			preference = findPreference("albumart_mode_for_lockscreen2");
			if (preference != null)
				preference.setEnabled(enable);

			preference = findPreference("lockscreen_use24HourFormat");
			if (preference != null)
				preference.setEnabled(enable);

			preference = findPreference("full_screen_lockscreen_FLAG");
			if (preference != null)
				preference.setEnabled(enable);

	    	preference = findPreference("lockscreen_hide_progress_FLAG");
	    	if (preference != null)
	    		preference.setEnabled(enable);

	    	preference = findPreference("lockscreen_hide_controls_FLAG");
	    	if (preference != null)
	    		preference.setEnabled(enable);

        	preference = findPreference("lockscreen_show_favorites");
        	if (preference != null)
        		preference.setEnabled(enable);
    	}

    	/**
    	 * Must run before updateSummaries, which may remove these preferences. The references kept
    	 * here are what applyLockscreenMode later adds back.
    	 */
    	public final void initLockscreenPrefs()
    	{
    		(lockscreenHiddenPrefs = new Preference[1])[0] = findPreference("lockscreen_background_picture_preferences2");

    		(lockscreenShownPrefs = new Preference[7])[0] = findPreference("lockscreen_background_picture_preferences");
    		lockscreenShownPrefs[1] = findPreference("albumart_mode_for_lockscreen2");
    		lockscreenShownPrefs[2] = findPreference("lockscreen_use24HourFormat");
    		lockscreenShownPrefs[3] = findPreference("full_screen_lockscreen_FLAG");
    		lockscreenShownPrefs[4] = findPreference("lockscreen_hide_progress_FLAG");
    		lockscreenShownPrefs[5] = findPreference("lockscreen_hide_controls_FLAG");
    		lockscreenShownPrefs[6] = findPreference("lockscreen_show_favorites");
    	}

    	/**
    	 * Captured right after inflation for the same reason, so applyNotificationStyle can
    	 * restore them.
    	 */
    	public final void initNotificationPrefs()
    	{
    		(notificationOnPrefs = new Preference[5])[0] = findPreference("notification_albumart_mode");
    		notificationOnPrefs[1] = findPreference("notification_background_color2");
    		notificationOnPrefs[2] = findPreference("notification_use_expanded_FLAG");
    		notificationOnPrefs[3] = findPreference("notification_expanded_style");
    		notificationOnPrefs[4] = findPreference("notification_hide_progress_FLAG");

    		(notificationOffPrefs = new Preference[1])[0] = findPreference("notification_show_close");
    	}

    	/**
    	 * On devices reported by BuildUtils.supportsCutoutModeAlways, the whole lock screen
    	 * category is removed and the rest of this setup is skipped, including
    	 * applyLockscreenMode.
    	 */
    	public final void setupLockscreenPrefs(SharedPreferences sp)
    	{
    		if (BuildUtils.supportsCutoutModeAlways())
    		{
    			PreferenceCategory category = (PreferenceCategory) getPreferenceScreen().findPreference("lockscreen_category");
    			getPreferenceScreen().removePreference(category);
    			return;
    		}

    		ListPreference preference = (ListPreference) findPreference("lockscreen_mode");
			int modeInt = Integer.valueOf(sp.getString("lockscreen_mode", "0"));
			int picInt = Integer.valueOf(sp.getString("albumart_mode_for_lockscreen2", "1"));

			ArrayList<String> names = new ArrayList<String>();
			ArrayList<String> values = new ArrayList<String>();

			String[] entries = getResources().getStringArray(R.array.lockscreen_mode_options_entries2);
			String[] entryValues = getResources().getStringArray(R.array.lockscreen_mode_options_entry_values2);

			// Restricted means neither the unlocker plugin nor the purchase is present, and a
			// limited edition is always restricted.
			boolean restricted = !FeatureFlags.hasUnlockerPlugin(getActivity()) && !AdsUtils.isUiUnlockerPurchased(getActivity());
			if (BuildUtils.isLimitedEdition())
			{
				restricted = true;
			}

			// Every build of the list has the first XML entry and a "default without album art"
			// entry with value 7. Unrestricted lists add XML entries 4 and 5 and a value 6, named
			// from entry 5 with "2" replaced by "3".
			names.add(entries[0]);
			values.add(entryValues[0]);

			names.add(getResources().getString(R.string.lockscreen_mode_options_default_no_albumart));
			values.add(Integer.toString(7));

			if (!restricted)
			{
				names.add(entries[4]);
				values.add(entryValues[4]);

				names.add(entries[5]);
				values.add(entryValues[5]);

				names.add(entries[5].replace("2", "3"));
				values.add(Integer.toString(6));
			}

			int size = names.size();
			lockscreenModeNames = names.toArray(new String[size]);
			lockscreenModeValues = values.toArray(new String[size]);

			preference.setEntries(lockscreenModeNames);
			preference.setEntryValues(lockscreenModeValues);

			// Finds the list position of the stored mode. When it is missing, for example a mode
			// only offered when unrestricted, the title and visibility fall back to mode 0. The
			// fallback is not written back to preferences.
			int modeIdx = -1;
			for (int k = 0; k < lockscreenModeValues.length; k++)
			{
				if (modeInt == Integer.valueOf(lockscreenModeValues[k]))
				{
					modeIdx = k;
					break;
				}
			}

			if (modeIdx < 0)
			{
				modeInt = 0;
				modeIdx = 0;
			}

			preference.setTitle(lockscreenModeNames[modeIdx]);

			ListPreference albumartPref = (ListPreference) findPreference("albumart_mode_for_lockscreen2");
			albumartPref.setEntries(lockscreenAlbumartNames = MediaUtils.getLockscreenAlbumartNames(getActivity()));
			// The album-art title indexes the names by the stored value without a cap.
			albumartPref.setTitle(getString(R.string.albumart) + ": " + lockscreenAlbumartNames[picInt]);

			// Both hide switches get the second summary line and are then gated; a locked state
			// replaces the combined summary.
			Preference controlsPref = (SwitchPreference) findPreference("lockscreen_hide_controls_FLAG");
			controlsPref.setSummary(controlsPref.getSummary() + "\n"
					+ getResources().getString(R.string.playbackwindow_hide_controls_summary2));
			markPlusOnly(this, controlsPref);

			Preference progressPref = (SwitchPreference) findPreference("lockscreen_hide_progress_FLAG");
			progressPref.setSummary(progressPref.getSummary() + "\n"
					+ getResources().getString(R.string.playbackwindow_hide_progress_summary2));
			markPlusOnly(this, progressPref);

        	try
        	{
        		// The favourites choice is enabled only while the new-button option is on, default
        		// on.
        		favoritesNames = MediaUtils.getFavoritesNames(getActivity(), true, false);
        		ListPreference favPref = (ListPreference) findPreference("lockscreen_show_favorites");
        		if (favPref != null)
        		{
        			favPref.setEntries(favoritesNames);
        			String titleStr = getString(R.string.show_favorites_title) + ": "
        					+ favoritesNames[Integer.valueOf(sp.getString("lockscreen_show_favorites", "0"))];
        			favPref.setTitle(MediaUtils.makeIconText(getActivity(), titleStr, R.drawable.ic_menu_favorite_off));
        			favPref.setEnabled(sp.getBoolean("use_new_button", true));
        		}
        	}
        	catch (Exception ex)
        	{
        	}

			// Before Lollipop both background picture choices are removed; otherwise both get
			// titles.
			if (!BuildUtils.isLollipopOrLater())
			{
				try
				{
					PreferenceGroup pp = (PreferenceCategory) getPreferenceScreen().findPreference("lockscreen_category");
					pp.removePreference(findPreference("lockscreen_background_picture_preferences"));
					pp.removePreference(findPreference("lockscreen_background_picture_preferences2"));
				}
				catch (Exception ex)
				{
				}
			}
			else
			{
				Preference picturePref = (ListPreference) findPreference("lockscreen_background_picture_preferences");
				String[] pictureEntries = getResources().getStringArray(R.array.lockscreen_background_picture_preference_entries);
				picturePref.setTitle(getString(R.string.playbackwindow_background_picture_preference_title) + ": "
						+ pictureEntries[Integer.valueOf(sp.getString("lockscreen_background_picture_preferences", "3"))]);

				try
				{
					String[] allEntries = getResources().getStringArray(R.array.lockscreen_background_picture_preference_entries);
					ArrayList<String> nl = new ArrayList<String>(Arrays.asList(allEntries));
					// picture2 drops the first XML entry, so stored index i shows XML entry i + 1.
					// The default "2" shows XML entry 3.
					nl.remove(0);
					lockscreenPictureNames = nl.toArray(new String[nl.size()]);

					ListPreference picturePref2 = (ListPreference) findPreference("lockscreen_background_picture_preferences2");
					picturePref2.setEntries(lockscreenPictureNames);
					picturePref2.setTitle(getString(R.string.playbackwindow_background_picture_preference_title) + ": "
							+ lockscreenPictureNames[Integer.valueOf(sp.getString("lockscreen_background_picture_preferences2", "2"))]);
				}
				catch (Exception ex)
				{
				}
			}

			// Visibility is applied last, using the mode after the fallback above.
			applyLockscreenMode(modeInt);
    	}

    	/**
    	 * Notification setup in one try. A failure partway leaves later steps undone, including
    	 * applyNotificationStyle.
    	 */
    	public final void setupNotificationPrefs(SharedPreferences sp)
    	{
    		try
    		{
    			int moded = Integer.valueOf(sp.getString("notification_style", "0"));
    			if (BuildUtils.supportsCutoutModeAlways())
    			{
    				// On these devices the style is treated as 1 for the title and visibility,
    				// whatever is stored.
    				moded = 1;
    			}

    			Preference stylePref = (ListPreference) findPreference("notification_style");
    			String[] styleNames = getResources().getStringArray(R.array.notification_style_entries);
    			stylePref.setTitle(getString(R.string.notification_style_title) + ": " + styleNames[moded]);

    			// The style choice is removed when FeatureFlags.allowsNotificationStyle is false;
    			// its title was already set.
    			if (!FeatureFlags.allowsNotificationStyle())
    			{
    				((PreferenceCategory) getPreferenceScreen().findPreference("notification_category"))
    						.removePreference(findPreference("notification_style"));
    			}

    			Preference expandedPref = (ListPreference) findPreference("notification_expanded_style");
    			String[] expandedNames = getResources().getStringArray(R.array.notification_expanded_style_options_entries);
    			expandedPref.setTitle(getString(R.string.notification_expanded_style_title) + ": "
    					+ expandedNames[Integer.valueOf(sp.getString("notification_expanded_style", "0"))]);
    			markPlusOnly(this, expandedPref);
    			markPlusOnly(this, findPreference("notification_use_expanded_FLAG"));

    			ListPreference colorPref = (ListPreference) findPreference("notification_background_color2");

    			// Builds the colour list with values equal to positions: a plain entry at 0, one
    			// entry per theme name, a dark-text entry, two accent-based entries, and three
    			// auto entries on Lollipop and later. With three theme names that gives values 0
    			// to 9, and 11 entries on Lollipop and later.
    			ArrayList<String> nl = new ArrayList<String>();
    			ArrayList<String> nl2 = new ArrayList<String>();

    			String[] colorNames = getResources().getStringArray(R.array.notification_background_color_options_entries);
    			getResources().getStringArray(R.array.notification_background_color_options_entry_values);
    			int length = colorNames.length;

    			nl.add(colorNames[0]);
    			nl2.add(Integer.toString(0));

    			String[] themeNames = getResources().getStringArray(R.array.layout_theme_preference_entries3);
    			int count = 1;
    			for (int k = 0; k < themeNames.length; k++)
    			{
    				nl.add(themeNames[k]);
    				nl2.add(Integer.toString(count));
    				count++;
    			}

    			nl.add(getResources().getString(R.string.notification_background_color_options_default_darktext));
    			nl2.add(Integer.toString(count));

    			String[] accentNames = getResources().getStringArray(R.array.browser_accent_color_entries);
    			nl.add(accentNames[16] + " (1)");
    			nl2.add(Integer.toString(count + 1));
    			nl.add(accentNames[16] + " (2)");
    			nl2.add(Integer.toString(count + 2));

    			if (BuildUtils.isLollipopOrLater())
    			{
    				nl.add(getResources().getString(R.string.notification_background_color_auto));
    				nl2.add(Integer.toString(count + 3));
    				nl.add(getResources().getString(R.string.notification_background_color_auto_dark));
    				nl2.add(Integer.toString(count + 4));
    				nl.add(getResources().getString(R.string.notification_background_color_auto_light));
    				nl2.add(Integer.toString(count + 5));
    			}

    			int size = nl.size();
    			notificationBackgroundNames = nl.toArray(new String[size]);
    			notificationBackgroundValues = nl2.toArray(new String[size]);

    			// Icon entries are built only when the list has exactly 11 names; any other length
    			// uses the plain names.
    			if (FeatureFlags.supportsIconEntries() && notificationBackgroundNames.length == 11)
    			{
    				CharSequence[] entries = new CharSequence[notificationBackgroundNames.length];

    				entries[0]  = MediaUtils.makeIconText(getActivity(), notificationBackgroundNames[0], R.drawable.ic_menu_empty, 0xFF000000);
    				entries[1]  = MediaUtils.makeIconText(getActivity(), notificationBackgroundNames[1], R.drawable.ic_menu_theme_black, 0xFF383838);
    				entries[2]  = MediaUtils.makeIconText(getActivity(), notificationBackgroundNames[2], R.drawable.ic_menu_theme_black, 0xFF707070);
    				entries[3]  = MediaUtils.makeIconText(getActivity(), notificationBackgroundNames[3], R.drawable.ic_menu_theme_black, 0xFFFFFFFF);
    				entries[4]  = MediaUtils.makeIconText(getActivity(), notificationBackgroundNames[4], R.drawable.ic_menu_theme_black, 0xFF000000);
    				entries[5]  = MediaUtils.makeIconText(getActivity(), notificationBackgroundNames[5], R.drawable.ic_menu_empty, 0xFF000000);
    				entries[6]  = MediaUtils.makeIconText(getActivity(), notificationBackgroundNames[6], R.drawable.ic_menu_theme_black, 0xFF384248);
    				entries[7]  = MediaUtils.makeIconText(getActivity(), notificationBackgroundNames[7], R.drawable.ic_menu_theme_black, 0xFF263238);
    				entries[8]  = MediaUtils.makeIconText(getActivity(), notificationBackgroundNames[8], R.drawable.ic_menu_theme_auto);
    				entries[9]  = MediaUtils.makeIconText(getActivity(), notificationBackgroundNames[9], R.drawable.ic_menu_theme_auto);
    				entries[10] = MediaUtils.makeIconText(getActivity(), notificationBackgroundNames[10], R.drawable.ic_menu_theme_auto);

    				colorPref.setEntries(entries);
    			}
    			else
    			{
    				colorPref.setEntries(notificationBackgroundNames);
    			}

    			colorPref.setEntryValues(notificationBackgroundValues);
    			// Because each value equals its position, the stored value can index the names
    			// directly: stored "4" shows notificationBackgroundNames[4].
    			colorPref.setTitle(getString(R.string.playbackwindow_background_preference_title) + ": "
    					+ notificationBackgroundNames[Integer.valueOf(sp.getString("notification_background_color2", "0"))]);

    			// Before Lollipop, the colour, favourites and close options are removed, and the
    			// progress switch below as well.
    			if (!BuildUtils.isLollipopOrLater())
    			{
    				PreferenceGroup pp = (PreferenceCategory) getPreferenceScreen().findPreference("notification_category");
    				pp.removePreference(findPreference("notification_background_color2"));
    				pp.removePreference(findPreference("notification_show_favorites"));
    				pp.removePreference(findPreference("notification_show_close"));
    			}

    			if (!BuildUtils.isLollipopOrLater())
    			{
    				((PreferenceCategory) getPreferenceScreen().findPreference("notification_category"))
    						.removePreference(findPreference("notification_hide_progress_FLAG"));
    			}

    			// Notification album-art names are kept for the change handler and indexed by the
    			// stored value.
    			ListPreference albumartPref = (ListPreference) findPreference("notification_albumart_mode");
    			albumartPref.setEntries(notificationAlbumartNames = MediaUtils.getNotificationAlbumartNames(getActivity()));
    			albumartPref.setTitle(getString(R.string.albumart) + ": "
    					+ notificationAlbumartNames[Integer.valueOf(sp.getString("notification_albumart_mode", "0"))]);

    			try
    			{
    				// The favourites and close choices are enabled only while the new-button
    				// option is on.
    				favoritesNames = MediaUtils.getFavoritesNames(getActivity(), true, false);
    				ListPreference favPref = (ListPreference) findPreference("notification_show_favorites");
    				if (favPref != null)
    				{
    					favPref.setEntries(favoritesNames);
    					int pos = Integer.valueOf(sp.getString("notification_show_favorites", "0"));
    					String titleStr = getString(R.string.show_favorites_title) + ": " + favoritesNames[pos];
    					favPref.setTitle(MediaUtils.makeIconText(getActivity(), titleStr, R.drawable.ic_menu_favorite_off));
    					favPref.setEnabled(sp.getBoolean("use_new_button", true));
    				}
    			}
    			catch (Exception ex)
    			{
    			}

    			try
    			{
    				ListPreference closePref = (ListPreference) findPreference("notification_show_close");
    				if (closePref != null)
    				{
    					// The close option uses the same favoritesNames list as its entries and
    					// title source.
    					closePref.setEntries(favoritesNames);
    					closePref.setTitle(getString(R.string.show_close_title) + ": "
    							+ favoritesNames[Integer.valueOf(sp.getString("notification_show_close", "0"))]);
    					closePref.setEnabled(sp.getBoolean("use_new_button", true));
    				}
    			}
    			catch (Exception ex)
    			{
    			}

    			// Applied after the titles, with the possibly forced style, so the right
    			// preference set is shown.
    			applyNotificationStyle(moded);

    			// The style choice is removed again on cutout-always devices.
    			if (BuildUtils.supportsCutoutModeAlways())
    			{
    				((PreferenceCategory) getPreferenceScreen().findPreference("notification_category"))
    						.removePreference(findPreference("notification_style"));
    			}

    			// The close option is removed when FeatureFlags.hidesNotificationClose says so for
    			// this context.
    			if (FeatureFlags.hidesNotificationClose(getContext()))
    			{
    				((PreferenceCategory) getPreferenceScreen().findPreference("notification_category"))
    						.removePreference(findPreference("notification_show_close"));
    			}
    		}
    		catch (Exception ex)
    		{
    		}
    	}

    	/**
    	 * The order matters: inflate, capture the mode-dependent preferences, then set up titles,
    	 * which may remove some of them.
    	 */
    	@Override
        public void onCreate(Bundle savedInstanceState) 
    	{
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preference_screen);
            initLockscreenPrefs();
            initNotificationPrefs();
            updateSummaries();
        }

    	/**
    	 * The lock screen and notification branches index arrays built in setup, so a change
    	 * before setup has finished would fail.
    	 */
    	@Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) 
    	{
			// An unmatched value keeps position 0. Modes 4 to 6 without the purchase show the
			// plus-only message, commit "0" back and select list position 0. The title, visibility
			// and LockscreenModeChange then use mode 0.
			if ("lockscreen_mode".equals(key)) 
			{
			    ListPreference preference = (ListPreference) findPreference(key);
			    int modeInt = Integer.valueOf(prefs.getString(key, "0"));
			    int modeIdx = 0;

				for (int k = 0; k < lockscreenModeValues.length; k++)
				{
					if (modeInt == Integer.valueOf(lockscreenModeValues[k]))
					{
						modeIdx = k;
						break;
					}
				}

				// Album art lockscreen modes need plus: revert to the default mode
				if (modeInt >= 4 && modeInt <= 6 && !AdsUtils.isUiUnlockerPurchased(getActivity()))
	   		    {
					MediaUtils.showPlusOnlyMessage(getActivity(), lockscreenModeNames[modeIdx]);
					prefs.edit().putString(key, "0").commit();
					preference.setValueIndex(0);
					modeInt = 0;
					modeIdx = 0;
				}

				preference.setTitle(lockscreenModeNames[modeIdx]);
				applyLockscreenMode(modeInt);
				sendSettingsChangeValue("LockscreenModeChange", "LockscreenMode", modeInt);
			}

			// Recomputes which lock screen options are enabled from the stored mode and the new
			// picture mode.
			if ("albumart_mode_for_lockscreen2".equals(key)) 
			{
			    Preference preference = (ListPreference) findPreference(key);
			    int picInt = Integer.valueOf(prefs.getString(key, "1"));
			    preference.setTitle(getString(R.string.albumart) + ": " + lockscreenAlbumartNames[picInt]);
			    setLockscreenEnabled(Integer.valueOf(prefs.getString("lockscreen_mode", "0")),
	                     Integer.valueOf(prefs.getString("albumart_mode_for_lockscreen2", "1")));
			}

			// Both background picture choices send only the LockscreenModeChange command.
			if ("lockscreen_background_picture_preferences".equals(key)) 
			{
	   			Preference preference = (ListPreference) findPreference(key);
    			String[] pictureEntries = getResources().getStringArray(R.array.lockscreen_background_picture_preference_entries);
    			int pos = Integer.valueOf(prefs.getString(key, "3"));
    			preference.setTitle(getString(R.string.playbackwindow_background_picture_preference_title) + ": " + pictureEntries[pos]);
	            sendSettingsChange("LockscreenModeChange");
			}

			if ("lockscreen_background_picture_preferences2".equals(key)) 
			{
	   			Preference preference = (ListPreference) findPreference(key);
	   			int pos = Integer.valueOf(prefs.getString(key, "2"));
	   			// picture2's stored index is read against the shortened lockscreenPictureNames
	   			// list, matching setup.
	   			preference.setTitle(getString(R.string.playbackwindow_background_picture_preference_title) + ": " + lockscreenPictureNames[pos]);
	   			sendSettingsChange("LockscreenModeChange");
			}

			// Only the favourites title changes; no settings change is sent for the lock screen
			// favourites.
			if ("lockscreen_show_favorites".equals(key))
			{
			    Preference preference = (ListPreference) findPreference(key);
	            int pos = Integer.valueOf(prefs.getString(key, "0"));
				preference.setTitle(getString(R.string.show_favorites_title) + ": " + favoritesNames[pos]);
			}

			// Sends the new auto-off mode before updating the title.
			if ("display_autooff_mode".equals(key)) 
			{
			    Preference preference = (ListPreference) findPreference(key);
			    int moded = Integer.valueOf(prefs.getString(key, "0"));
				sendSettingsChangeValue("DisplayAutoOffModeChange", "DisplayAutoOffMode", moded);
				preference.setTitle(autoOffNames[moded]);
			}

			if ("screen_orientation_mode".equals(key)) 
			{
			    Preference preference = (ListPreference) findPreference(key);
				String[] orientationNames = getResources().getStringArray(R.array.screen_orientation_mode_entries);
				preference.setTitle(String.format(getString(R.string.screen_orientation_control_value),
						orientationNames[Integer.valueOf(prefs.getString(key, "0"))]));
			}

			if ("notification_icon_show_always_FLAG".equals(key)) 
			{
				sendSettingsChangeValue("NotificationShowModeChange", key, 0);
			}

			// Changes the title, swaps the visible preference sets through applyNotificationStyle
			// and sends the new style.
			if ("notification_style".equals(key)) 
			{
			    int moded = Integer.valueOf(prefs.getString(key, "0"));
			    Preference preference = (ListPreference) findPreference(key);
				String[] styleNames = getResources().getStringArray(R.array.notification_style_entries);
				preference.setTitle(getString(R.string.notification_style_title) + ": " + styleNames[moded]);
				applyNotificationStyle(moded);
				sendSettingsChangeValue("NotificationStyleChange", key, moded);
	        }

	        // Several notification switches send NotificationStyleChange with their key and a
	        // value of 0.
	        if ("notification_use_expanded_FLAG".equals(key)) 
			{
	            sendSettingsChangeValue("NotificationStyleChange", key, 0);
			}

			if ("notification_expanded_style".equals(key)) 
			{
			    Preference preference = (ListPreference) findPreference(key);
                String[] expandedNames = getResources().getStringArray(R.array.notification_expanded_style_options_entries);
				int pos = Integer.valueOf(prefs.getString(key, "0"));
	    		preference.setTitle(getString(R.string.notification_expanded_style_title) + ": " + expandedNames[pos]);
				sendSettingsChangeValue("NotificationStyleChange", key, pos);
			}

			if ("notification_hide_progress_FLAG".equals(key)) 
			{
	            sendSettingsChangeValue("NotificationStyleChange", key, 0);
			}

			if ("notification_show_favorites".equals(key))
			{
			    Preference preference = (ListPreference) findPreference(key);
	            int pos = Integer.valueOf(prefs.getString(key, "0"));
	            String titleStr = getString(R.string.show_favorites_title) + ": " + favoritesNames[pos];
				preference.setTitle(MediaUtils.makeIconText(getActivity(), titleStr, R.drawable.ic_menu_favorite_off));
	            sendSettingsChangeValue("NotificationStyleChange", key, 0);
			}

			if ("notification_show_close".equals(key))
			{
			    Preference preference = (ListPreference) findPreference(key);
	            int pos = Integer.valueOf(prefs.getString(key, "0"));
	            preference.setTitle(getString(R.string.show_close_title) + ": " + favoritesNames[pos]);
	            sendSettingsChangeValue("NotificationStyleChange", key, 0);
			}

			// The colour position is sent as the value; it matches the list value because values
			// equal positions.
			if ("notification_background_color2".equals(key)) 
			{
				Preference preference = (ListPreference) findPreference(key);
				int pos = Integer.valueOf(prefs.getString(key, "0"));
				preference.setTitle(getString(R.string.playbackwindow_background_preference_title) + ": " + notificationBackgroundNames[pos]);
				sendSettingsChangeValue("NotificationStyleChange", key, pos);
			}

			if ("notification_albumart_mode".equals(key)) 
			{
				Preference preference = (ListPreference) findPreference(key);
				int pos = Integer.valueOf(prefs.getString(key, "0"));
				preference.setTitle(getString(R.string.albumart) + ": " + notificationAlbumartNames[pos]);
				sendSettingsChangeValue("NotificationStyleChange", key, pos);
			}

    		// The three visualization options are passed on under their own keys.
    		if ("vis_fullscreen_hide_tag".equals(key))
    		{
    			sendSettingsChange(key);
    		}

    		if ("vis_fullscreen_hide_status_bar".equals(key))
    		{
    			sendSettingsChange(key);
    		}

    		if ("vis_fullscreen_hide_controls".equals(key))
    		{
    			sendSettingsChange(key);
    		}
    	}
    }

    /**
     * About, legal and privacy links; each key, when clicked, opens its matching dialog.
     */
    public static class InfoSettingsFragment extends JBasePreferencesFragment 
    {
    	private void setupInfoPrefs()
    	{
			try
			{
				// The about entry gets an icon title. Clicks on the three entries are routed to
				// this fragment.
				Preference preference = getPreferenceScreen().findPreference("jetaudio_about");
				preference.setOnPreferenceClickListener(this);
				String title = getString(R.string.about_title);
				preference.setTitle(MediaUtils.makeIconText(getActivity(), title, R.drawable.ic_menu_info));

				getPreferenceScreen().findPreference("jetaudio_legal").setOnPreferenceClickListener(this);
				getPreferenceScreen().findPreference("jetaudio_privacy_policy").setOnPreferenceClickListener(this);
    		}
    		catch (Exception ex)
    		{
    		}
    	}

    	@Override
		public void onCreate(Bundle savedInstanceState) 
    	{
    		super.onCreate(savedInstanceState);
    		addPreferencesFromResource(R.xml.preference_info);
    		setupInfoPrefs();
    	}

    	@Override
    	public boolean onPreferenceClick(Preference preference) 
    	{
			// Every key check runs; at most one matches, and true is returned regardless.
			if (preference.getKey().equalsIgnoreCase("jetaudio_about")) 
    		{
    			new AboutDialog(getActivity()).show();
    		}

	    	if (preference.getKey().equalsIgnoreCase("jetaudio_thanks_to")) 
	    	{
	    		new ThanksToDialog(getActivity()).show();
	    	}

	    	if (preference.getKey().equalsIgnoreCase("jetaudio_legal")) 
	    	{
	    		new LegalDialog(getActivity()).show();
	    	}

	    	if (preference.getKey().equalsIgnoreCase("jetaudio_privacy_policy")) 
	    	{
	    		new PrivacyPolicyDialog(getActivity()).show();
	    	}

			return true;
    	}
    }

    /**
     * Library maintenance, reset actions and other miscellaneous options, driven mostly from
     * onPreferenceClick.
     */
    public static class MiscSettingsFragment extends JBasePreferencesFragment 
    {
    	private void setupMiscPrefs()
    	{
            SharedPreferences sp = preferenceManager.getSharedPreferences();

    		// The character set title comes from the display array, at the position of the stored
    		// id in the value array found by findValueIndex.
    		try
    		{
    			((ListPreference) findPreference("CharacterSet_Flag")).setTitle(
    					getResources().getStringArray(R.array.characterset_options_entries2)[findValueIndex(
    							getResources().getStringArray(R.array.characterset_options_entries_value2),
    							sp.getString("CharacterSet_Flag", "8859_1"))]);
    		}
    		catch (Exception ex)
    		{
    		}

    		try
    		{
				Preference preference = findPreference("albumart_load_tag_FLAG_2");
				String title = getString(R.string.albumart_load_tag_title);
    			preference.setTitle(MediaUtils.makeIconText(getActivity(), title, R.drawable.ic_menu_albumart_mode));
	        }
    		catch (Exception ex)
    		{
    		}

    		try
    		{
    	    	// The port title shows the stored string as is, defaulting to "8800".
    	    	Preference preference = (ListPreference) findPreference("wifi_transfer_port");
    			String titleStr = getString(R.string.wifi_transfer_port) + ": " + sp.getString("wifi_transfer_port", "8800");
    			preference.setTitle(MediaUtils.makeIconText(getActivity(), titleStr, R.drawable.ic_menu_wifi));
    		}
    		catch (Exception ex)
    		{
    		}

    		try
    		{
    			Preference preference = findPreference("show_player_launch");
    			String title = getString(R.string.show_player_launch_title);
    			preference.setTitle(MediaUtils.makeIconText(getActivity(), title, R.drawable.ic_menu_openplayer));
    		}
    		catch (Exception ex)
    		{
    		}

			try
			{
				// Limited editions remove the rebuild, choose-folder and rollback options. Other
				// editions route their clicks here, plus the media scanner pair when present.
				if (!BuildUtils.isLimitedEdition())
				{
			    	getPreferenceScreen().findPreference("rebuild_media_library").setOnPreferenceClickListener(this);
			    	getPreferenceScreen().findPreference("rebuild_media_library_choose_folder").setOnPreferenceClickListener(this);
			    	getPreferenceScreen().findPreference("rollback_media_library").setOnPreferenceClickListener(this);

			    	if (getPreferenceScreen().findPreference("run_media_scanner") != null)
			    	{
			    		getPreferenceScreen().findPreference("run_media_scanner").setOnPreferenceClickListener(this);
			    		getPreferenceScreen().findPreference("run_media_scanner_choose_folder").setOnPreferenceClickListener(this);
			    	}
				}
				else
				{
	                PreferenceGroup pp = (PreferenceCategory) findPreference("advanced_options_category");
	                if (pp != null)
	                {
				        pp.removePreference(findPreference("rebuild_media_library"));
				        pp.removePreference(findPreference("rebuild_media_library_choose_folder"));
				        pp.removePreference(findPreference("rollback_media_library"));
	                }
				}

				getPreferenceScreen().findPreference("reset_all_settings").setOnPreferenceClickListener(this);

				// The ad-options reset is kept only when the ad unlocker is not bought and a
				// consent manager exists; otherwise it is removed.
				if (!AdsUtils.isAdUnlockerPurchased(getActivity()) && Activity_Base.adConsentManager != null)
				{
					getPreferenceScreen().findPreference("reset_ad_options").setOnPreferenceClickListener(this);
				}
				else
				{
	                PreferenceGroup pp = (PreferenceCategory) findPreference("advanced_options_category");
	                if (pp != null)
	                {
				        pp.removePreference(findPreference("reset_ad_options"));
	                }
				}
    		}
    		catch (Exception ex)
    		{
    		}

			try
			{
		    	Preference preference = getPreferenceScreen().findPreference("restore_playlist");
		    	if (preference != null)
		    	{
					preference.setOnPreferenceClickListener(this);
					// The restore summary is formatted with the number 10.
					preference.setSummary(String.format(getResources().getString(R.string.restore_playlist_summary), 10));
		    	}
    		}
    		catch (Exception ex)
    		{
    		}

			try
			{
				// Before Lollipop the Bluetooth headset detection option is removed.
				if (!BuildUtils.isLollipopOrLater())
				{
	                PreferenceGroup pp = (PreferenceCategory) findPreference("action_options_category");
	                if (pp != null)
	                {
				        pp.removePreference(findPreference("headset_insert_detect_use_bluetooth"));
	                }
				}
			}
			catch (Exception ex)
			{
			}
    	}

    	@Override
    	public void onActivityResult(int requestCode, int resultCode, Intent data)
    	{
    		super.onActivityResult(requestCode, resultCode, data);
    	}

    	@Override
		public void onCreate(Bundle savedInstanceState) 
    	{
    		super.onCreate(savedInstanceState);
    		addPreferencesFromResource(R.xml.preference_misc);
    		setupMiscPrefs();
    	}

    	/**
    	 * Each key group is handled by its own if, and every click returns true.
    	 */
    	@Override
    	public boolean onPreferenceClick(final Preference preference) 
    	{
            if (preference.getKey().equalsIgnoreCase("rebuild_media_library")
            		|| preference.getKey().equalsIgnoreCase("rebuild_media_library_choose_folder")
            		|| preference.getKey().equalsIgnoreCase("rollback_media_library")) 
            {
                String message;

                // Rebuild and choose-folder share one confirmation text and rollback uses another.
                if (preference.getKey().equalsIgnoreCase("rebuild_media_library")
                		|| preference.getKey().equalsIgnoreCase("rebuild_media_library_choose_folder")) 
                {
                    message = getString(R.string.build_library_build_confirmation_dialog_title_message);
                }
                else if (preference.getKey().equalsIgnoreCase("rollback_media_library")) 
                {
                    message = getString(R.string.build_library_rollback_confirmation_dialog_title_message);
                }
                else
                {
                	message = null;
                }

                try
                {
                	// When the play state is 2, a note is added that the player will be closed.
                	// With no service the call throws and the message is left unchanged.
                	if (getPlaybackService().getPlayState() == 2)
                	{
                		message = message + "\n(" + getString(R.string.player_running_will_be_closed) + ")";
                	}
                }
                catch (Exception ex)
                {
                }

                // Choosing a folder skips the confirmation and runs a MediaLibraryScanner on the
                // picked folder.
                if (preference.getKey().equalsIgnoreCase("rebuild_media_library_choose_folder")) 
                {
                	new FolderChooserDialog(getActivity(), "media_scan_folder", new FolderChooserDialog.OnFolderSelectedListener()
                	{
                		@Override
                		public void onFolderSelected(String folder) 
                		{
                			new MediaLibraryScanner(MiscSettingsFragment.this.getActivity(), true, null).execute(new String[]{folder});
                		}
                	}).show();
                }
                else
                {
                	new AlertDialog.Builder(getActivity())
                			.setTitle(R.string.confirm)
                			.setMessage(message)
                			.setPositiveButton(getString(R.string.delete_confirm_button_text), new DialogInterface.OnClickListener() 
                			{
                				@Override
                				public void onClick(DialogInterface dialog, int which) 
                				{
                					if (preference.getKey().equalsIgnoreCase("rebuild_media_library_choose_folder")) 
                					{
                						new FolderChooserDialog(MiscSettingsFragment.this.getActivity(), "media_scan_folder", new FolderChooserDialog.OnFolderSelectedListener()
                						{
                							@Override
                							public void onFolderSelected(String folder) 
                							{
                								new MediaLibraryScanner(MiscSettingsFragment.this.getActivity(), true, null).execute(new String[]{folder});
                							}
                						}).show();
                						return;
                					}

                					// Playback is stopped first when the play state is 2, before
                					// the library is changed.
                					try
                					{
                						if (getPlaybackService().getPlayState() == 2)
                						{
                							getPlaybackService().stop();
                						}
                					}
                					catch (Exception ex)
                					{
                					}

                					if (preference.getKey().equalsIgnoreCase("rebuild_media_library")) 
                					{
                						// Rebuild commits RebuildMediaLibrary as true and runs the
                						// scanner with no folders. Rollback commits false and
                						// calls rescanLibrary.
                						preference.getSharedPreferences().edit().putBoolean("RebuildMediaLibrary", true).commit();
                						new MediaLibraryScanner(MiscSettingsFragment.this.getActivity(), true, null).execute(new String[0]);
                					}
                					else if (preference.getKey().equalsIgnoreCase("rollback_media_library")) 
                					{
                						preference.getSharedPreferences().edit().putBoolean("RebuildMediaLibrary", false).commit();
                						new MediaLibraryScanner(MiscSettingsFragment.this.getActivity(), true, null).rescanLibrary();
                					}
                				}
                			})
                			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
                			{
                				@Override
                				public void onClick(DialogInterface dialog, int which) 
                				{
                				}
                			})
                			.show();
                }
            }

            // Both media scanner actions ask for confirmation first.
            if (preference.getKey().equalsIgnoreCase("run_media_scanner")
            		|| preference.getKey().equalsIgnoreCase("run_media_scanner_choose_folder"))  
            {
                String message = getString(R.string.run_media_scanner_confirmation_dialog_title_message);

                try
                {
                	if (getPlaybackService().getPlayState() == 2)
                	{
                		message = message + "\n(" + getString(R.string.player_running_will_be_closed) + ")";
                	}
                }
                catch (Exception ex)
                {
                }

                new AlertDialog.Builder(getActivity())
                		.setTitle(R.string.confirm)
                		.setMessage(message)
                		.setPositiveButton(getString(R.string.delete_confirm_button_text), new DialogInterface.OnClickListener() 
                		{
                			@Override
                			public void onClick(DialogInterface dialog, int which) 
                			{
                				// After OK, choosing a folder sends one scan broadcast for the
                				// picked folder.
                				if (preference.getKey().equalsIgnoreCase("run_media_scanner_choose_folder")) 
                				{
                					new FolderChooserDialog(MiscSettingsFragment.this.getActivity(), "media_scan_folder", new FolderChooserDialog.OnFolderSelectedListener()
                					{
                						@Override
                						public void onFolderSelected(String folder) 
                						{
                							MiscSettingsFragment.this.getActivity().sendBroadcast(
                									new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + folder)));
                						}
                					}).show();
                					return;
                				}

                				try
                				{
                					if (getPlaybackService().getPlayState() == 2)
                					{
                						getPlaybackService().stop();
                					}
                				}
                				catch (Exception ex)
                				{
                				}

                				// The full scan sends one broadcast per external directory, after
                				// stopping playback if the play state is 2.
                				if (preference.getKey().equalsIgnoreCase("run_media_scanner")) 
                				{
                					String[] audioFilePaths = FileUtil.getExternalDirs(MiscSettingsFragment.this.getActivity());

                					if (audioFilePaths != null)
                					{
                						for (String f : audioFilePaths)
                						{
                							MiscSettingsFragment.this.getActivity().sendBroadcast(
                									new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + f)));
                						}
                					}
                				}
                			}
                		})
                		.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
                		{
                			@Override
                			public void onClick(DialogInterface dialog, int which) 
                			{
                			}
                		})
                		.show();
            }

            if (preference.getKey().equalsIgnoreCase("reset_all_settings")) 
            {
            	// Resetting all settings runs at once, without a confirmation dialog.
            	MediaUtils.resetAllSettings(getActivity());
            }

            if (preference.getKey().equalsIgnoreCase("reset_ad_options")) 
            {
            	String message = getString(R.string.reset_ad_options_msg) + "?";

            	new AlertDialog.Builder(getActivity())
            			.setTitle(R.string.reset_ad_options)
            			.setMessage(message)
            			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
            			{
            				@Override
            				public void onClick(DialogInterface dialog, int which) 
            				{
            					try
            					{
            						// After the consent form is dismissed, with or without an
            						// error, reset_ad_options is sent as a settings change.
            						Activity_Base.adConsentManager.resetConsent(MiscSettingsFragment.this.getActivity(), new AdConsent.OnDismissListener() 
            						{
            							@Override
            							public void onDismissed(ConsentFormError error) 
            							{
            								MiscSettingsFragment.this.sendSettingsChange("reset_ad_options");
            							}
            						});
            					}
            					catch (Exception ex)
            					{
            					}
            				}
            			})
            			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() 
            			{
            				@Override
            				public void onClick(DialogInterface dialog, int which) 
            				{
            				}
            			})
            			.show();
            }

            if (preference.getKey().equalsIgnoreCase("restore_playlist")) 
            {
            	new AlertDialog.Builder(getActivity())
            			.setTitle(getString(R.string.restore_playlist_title))
            			.setMessage(getString(R.string.restore_playlist_msg))
            			.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() 
            			{
            				@Override
            				public void onClick(DialogInterface dialog, int which) 
            				{
            					// Restores backup 0. When that returns false, a second dialog
            					// reports that no backup exists.
            					if (!PlaylistUtils.restoreBackup(MiscSettingsFragment.this.getActivity(), 0))
            					{
            						new AlertDialog.Builder(MiscSettingsFragment.this.getActivity())
            								.setTitle(MiscSettingsFragment.this.getString(R.string.restore_playlist_title))
            								.setMessage(MiscSettingsFragment.this.getString(R.string.restore_playlist_no_backup))
            								.setNegativeButton(android.R.string.ok, null)
            								.show();
            					}
            				}
            			})
            			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
            			{
            				@Override
            				public void onClick(DialogInterface dialog, int which) 
            				{
            				}
            			})
            			.show();
            }

            return true;
    	}

    	@Override
    	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) 
    	{
    		preferenceManager.getSharedPreferences();

			// Retitles from the display array and sends the raw id as text under CharacterSet.
			if ("CharacterSet_Flag".equals(key))
			{
                Preference preference = (ListPreference) findPreference(key);
                String[] entries0 = getResources().getStringArray(R.array.characterset_options_entries2);
				String[] entries1 = getResources().getStringArray(R.array.characterset_options_entries_value2);
				String id = prefs.getString(key, "8859_1");
				preference.setTitle(entries0[findValueIndex(entries1, id)]);
				sendSettingsChangeText("CharacterSetChange", "CharacterSet", id);
			}

    		if ("wifi_transfer_port".equals(key)) 
			{
    			((ListPreference) findPreference(key)).setTitle(
    					getString(R.string.wifi_transfer_port) + ": " + prefs.getString(key, "8800"));
			}
    	}
    }

    /**
     * Now playing screen: text size and favourites, with their changes sent as LayoutStyleChange.
     */
    public static class NowPlayingSettingsFragment extends JBasePreferencesFragment 
    {
    	public String[] favoritesNames;

    	private void setupNowPlayingPrefs()
    	{
    		SharedPreferences sp = preferenceManager.getSharedPreferences();

			try
			{
   			    Preference lp = (ListPreference) findPreference("nowplaying_textsize");
                String[] textSizeNames = getResources().getStringArray(R.array.layout_textsize_preference_entries);
        		String title = String.format(getString(R.string.nowplaying_textsize_title) + ": %s",
        				textSizeNames[Integer.valueOf(sp.getString("nowplaying_textsize", "0"))]);
    			lp.setTitle(MediaUtils.makeIconText(getActivity(), title, R.drawable.ic_menu_textsize));
                // Text size is gated behind the unlocker after its title is set.
                markPlusOnly(this, lp);
    		}
    		catch (Exception ex)
    		{
    		}

    		try
    		{
    			// Unlike the other screens, the favourites names here are requested with both
    			// flags false.
    			favoritesNames = MediaUtils.getFavoritesNames(getActivity(), false, false);

    			ListPreference preference = (ListPreference) findPreference("nowplaying_show_favorites");
	        	if (preference != null)
	        	{
	        		preference.setEntries(favoritesNames);
	    			String titleStr = getString(R.string.show_favorites_title) + ": "
	    					+ favoritesNames[Integer.valueOf(sp.getString("nowplaying_show_favorites", "0"))];
	    			preference.setTitle(MediaUtils.makeIconText(getActivity(), titleStr, R.drawable.ic_menu_favorite_off));
	    			preference.setEnabled(sp.getBoolean("use_new_button", true));
	        	}

                // Before Lollipop the progress-hiding switch is removed.
                if (!BuildUtils.isLollipopOrLater())
                {
                	((PreferenceCategory) getPreferenceScreen().findPreference("nowplaying_general_category"))
                			.removePreference(findPreference("nowplaying_hide_progress_FLAG"));
                }
    		}
    		catch (Exception ex)
    		{
    		}

    		// The gesture switch's title joins the fling and play/pause strings with "/".
    		try
    		{
			    ((SwitchPreference) findPreference("nowplaying_use_gesture_FLAG")).setTitle(
			    		getString(R.string.fling_enable_title) + "/" + getString(R.string.jacc_playpause_button));
    		}
    		catch (Exception ex)
    		{
    		}
    	}

    	@Override
		public void onCreate(Bundle savedInstanceState) 
    	{
    		super.onCreate(savedInstanceState);
    		addPreferencesFromResource(R.xml.preference_nowplaying);
    		setupNowPlayingPrefs();
    	}

    	@Override
    	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) 
    	{
			if ("nowplaying_textsize".equals(key)) 
			{
	   			Preference preference = (ListPreference) findPreference(key);
	   			String[] textSizeNames = getResources().getStringArray(R.array.layout_textsize_preference_entries);
	   			int pos = Integer.valueOf(prefs.getString(key, "0"));
	   			String titleStr = String.format(getString(R.string.nowplaying_textsize_title) + ": %s", textSizeNames[pos]);
				preference.setTitle(MediaUtils.makeIconText(getActivity(), titleStr, R.drawable.ic_menu_textsize));
				// Both list changes send their key and the new position as a LayoutStyleChange.
				sendSettingsChangeValue("LayoutStyleChange", "nowplaying_textsize", pos);
			}

			if ("nowplaying_show_favorites".equals(key))
			{
				Preference preference = (ListPreference) findPreference(key);
				int pos = Integer.valueOf(prefs.getString(key, "0"));
				String titleStr = getString(R.string.show_favorites_title) + ": " + favoritesNames[pos];
				preference.setTitle(MediaUtils.makeIconText(getActivity(), titleStr, R.drawable.ic_menu_favorite_off));
				sendSettingsChangeValue("LayoutStyleChange", "nowplaying_show_favorites", pos);
			}

			if ("nowplaying_hide_controls_FLAG".equals(key))
			{
				sendSettingsChange(key);
			}

			if ("nowplaying_hide_progress_FLAG".equals(key))
			{
				sendSettingsChange(key);
			}
    	}
    }

    /**
     * Social and shake options: a Twitter sign-in flow, the scrobbler choice and shake thresholds
     * and actions.
     */
    public static class MiscEtcSettingsFragment extends JBasePreferencesFragment 
    {
    	/**
    	 * Kept so onActivityResult can uncheck the switch when sign-in does not complete.
    	 */
    	public SwitchPreference twitterPref;
    	/**
    	 * Scrobbler names with the second XML entry removed; titles index this shortened list.
    	 */
    	public String[] lastfmNames;
    	/**
    	 * Fallback for the shake threshold when no value is stored.
    	 */
    	public int shakeDefault = 3;

    	private void setupMiscEtcPrefs()
    	{
            SharedPreferences sp = preferenceManager.getSharedPreferences();

    		// Looked up before the guarded steps, so it is set even if they fail.
    		twitterPref = (SwitchPreference) getPreferenceScreen().findPreference("twitter_use");

    		try 
    		{
    		    ListPreference preference = (ListPreference) findPreference("select_lastfm_scrobber2");
    			String[] scrobblerNames = getResources().getStringArray(R.array.select_lastfm_scrobber_entries);
    			ArrayList<String> nl = new ArrayList<String>(Arrays.asList(scrobblerNames));
				nl.remove(1);
				preference.setEntries(lastfmNames = nl.toArray(new String[nl.size()]));

	            // The stored index is capped at the shortened list: with four XML names there are
	            // three left, so a stored "3" shows position 2.
	            int pos = Math.min(Integer.valueOf(sp.getString("select_lastfm_scrobber2", "0")), lastfmNames.length - 1);
    			preference.setTitle(getString(R.string.use_lastfm_title) + ": " + lastfmNames[pos]);
			}
    		catch (Exception ex) 
			{
	        }

    		try
    		{
    			((SeekBarPreference) findPreference("shake_threshold")).setTitle(
    					String.format(getString(R.string.shake_Threshhold_Value), sp.getInt("shake_threshold", shakeDefault) + 5));

    			Preference preference = (ListPreference) findPreference("shake_action_mode_once");
    			String[] actionNames = getResources().getStringArray(R.array.shake_action_mode_options_entries);
    			preference.setTitle(getString(R.string.shake_action_mode_once_title) + ": "
    					+ actionNames[Integer.valueOf(sp.getString("shake_action_mode_once", "1"))]);

    			Preference preference1 = (ListPreference) findPreference("shake_action_mode_twice");
    			String[] actionNames1 = getResources().getStringArray(R.array.shake_action_mode_options_entries);
    			preference1.setTitle(getString(R.string.shake_action_mode_twice_title) + ": "
    					+ actionNames1[Integer.valueOf(sp.getString("shake_action_mode_twice", "0"))]);
    		}
    		catch (Exception ex)
    		{
	    	}
    	}

    	/**
    	 * Handles request 1090. An OK result with a non-empty pin fetches the access token. An OK
    	 * result without a pin is treated as cancelled, and a cancel unchecks the Twitter switch.
    	 */
    	@Override
    	public void onActivityResult(int requestCode, int resultCode, Intent data)
    	{
    		super.onActivityResult(requestCode, resultCode, data);

    		if (requestCode == 1090)
    		{
    			if (resultCode == Activity.RESULT_OK)
    			{
		    		try
		    		{
		    			String pin;

		    			if (data != null)
		    			{
		    				pin = data.getStringExtra("pin_code");
		    			}
		    			else
		    			{
		    				pin = null;
		    			}

		    			Logger.log("TWT: Pin Code received");

		    			if (!TextUtils.isEmpty(pin))
		    				TwitterLoginHelper.fetchAccessToken(this, getActivity(), pin);
		    			else
		    				resultCode = Activity.RESULT_CANCELED;
		    		}
		    		catch (Exception ex)
		    		{
		    			// A failure while fetching is printed, and the switch is left as it is.
		    			ex.printStackTrace();
		    		}
    			}

    			if (resultCode == Activity.RESULT_CANCELED)
    			{
    				TwoStatePreference pref = twitterPref;
			        if (pref != null)
			            pref.setChecked(false);
    			}
    		}
    	}

    	@Override
		public void onCreate(Bundle savedInstanceState) 
    	{
    		super.onCreate(savedInstanceState);
    		addPreferencesFromResource(R.xml.preference_misc_etc);
    		setupMiscEtcPrefs();
    	}

    	@Override
    	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) 
    	{
    		preferenceManager.getSharedPreferences();

			if ("twitter_use".equals(key)) 
    		{
				// Turning the switch on starts TwitterLoginHelper.checkAndConnect; turning it off
				// clears the saved tokens.
				if (prefs.getBoolean(key, false))
				{
					TwitterLoginHelper.checkAndConnect(this, getActivity());
				}
				else
				{
					TwitterLoginHelper.clearTokens(getActivity());
				}
    		}

    		if ("select_lastfm_scrobber2".equals(key))
    		{
			    Preference preference = (ListPreference) findPreference(key);
			    int pos = Integer.valueOf(prefs.getString(key, "0"));
    			// Here the stored index is used without the cap applied in setup.
    			preference.setTitle(getString(R.string.use_lastfm_title) + ": " + lastfmNames[pos]);
    		}

    		if ("shake_use_FLAG".equals(key))
    		{
		        // The shake flag is read from the switch's checked state rather than from prefs.
		        sendSettingsChangeFlag("Shake", "flag", ((SwitchPreference) findPreference(key)).isChecked());
    		}

    		if ("shake_threshold".equals(key))
    		{
    			((SeekBarPreference) findPreference(key)).setTitle(
    					String.format(getString(R.string.shake_Threshhold_Value), prefs.getInt(key, shakeDefault) + 5));
    		}

    		// Both shake action titles index shake_action_mode_options_entries by the stored
    		// value, with defaults "1" for once and "0" for twice.
    		if ("shake_action_mode_once".equals(key))
    		{
			    Preference preference = (ListPreference) findPreference(key);
    			String[] actionNames = getResources().getStringArray(R.array.shake_action_mode_options_entries);
    			int pos = Integer.valueOf(prefs.getString(key, "1"));
    			preference.setTitle(getString(R.string.shake_action_mode_once_title) + ": " + actionNames[pos]);
    		}

    		if ("shake_action_mode_twice".equals(key))
    		{
			    Preference preference = (ListPreference) findPreference(key);
    			String[] actionNames = getResources().getStringArray(R.array.shake_action_mode_options_entries);
    			int pos = Integer.valueOf(prefs.getString(key, "0"));
    			preference.setTitle(getString(R.string.shake_action_mode_twice_title) + ": " + actionNames[pos]);
    		}
    	}
    }

    /**
     * Car display options: icon titles for each tab and playlist switch, and layout styles per
     * category shown by name.
     */
    public static class AutoSettingsFragment extends JBasePreferencesFragment 
    {
    	/**
    	 * Loaded from layout_style_preference_entries and indexed directly by the stored value;
    	 * this is not the id lookup used by BrowserLayoutSettingsFragment.
    	 */
    	public String[] layoutStyleNames;

    	public final void setupAutoPrefs()
    	{
    		SharedPreferences sp = preferenceManager.getSharedPreferences();

    		layoutStyleNames = getResources().getStringArray(R.array.layout_style_preference_entries);

    		// All icon titles are set inside one try, so a missing preference stops the ones after
    		// it.
    		try 
    		{
    			findPreference("auto_display_artists").setTitle(
    					MediaUtils.makeIconText(getActivity(), getString(R.string.artists_title), R.drawable.ic_menu_artist));
    			findPreference("auto_display_albums").setTitle(
    					MediaUtils.makeIconText(getActivity(), getString(R.string.albums_title), R.drawable.ic_menu_album));
    			findPreference("auto_display_songs").setTitle(
    					MediaUtils.makeIconText(getActivity(), getString(R.string.tracks_title), R.drawable.ic_menu_track));
    			findPreference("auto_display_playlists").setTitle(
    					MediaUtils.makeIconText(getActivity(), getString(R.string.playlists_title), R.drawable.ic_menu_playlist));
    			findPreference("auto_display_genre").setTitle(
    					MediaUtils.makeIconText(getActivity(), getString(R.string.genre_title), R.drawable.ic_menu_genre));
    			findPreference("auto_display_folder").setTitle(
    					MediaUtils.makeIconText(getActivity(), getString(R.string.folder_menu), R.drawable.ic_menu_folder));
    			findPreference("auto_display_network").setTitle(
    					MediaUtils.makeIconText(getActivity(), getString(R.string.cloud_menu), R.drawable.ic_menu_cloud));
    			findPreference("show_playlist_flag_recently_added_auto").setTitle(
    					MediaUtils.makeIconText(getActivity(), getString(R.string.recentlyadded), R.drawable.ic_menu_playlist_recently_added));
    			findPreference("show_playlist_flag_recently_played_auto").setTitle(
    					MediaUtils.makeIconText(getActivity(), getString(R.string.recently_played), R.drawable.ic_menu_playlist_recently_played));
    			findPreference("show_playlist_flag_most_played_auto").setTitle(
    					MediaUtils.makeIconText(getActivity(), getString(R.string.most_played), R.drawable.ic_menu_playlist_most_played));
    			findPreference("show_playlist_flag_favorites_auto").setTitle(
    					MediaUtils.makeIconText(getActivity(), getString(R.string.favorites), R.drawable.ic_menu_playlist_favorites));
    			findPreference("show_playlist_flag_shared_playlists_auto").setTitle(
    					MediaUtils.makeIconText(getActivity(), getString(R.string.playlist_name_system), R.drawable.ic_menu_playlist));
    			findPreference("show_playlist_flag_my_playlists_auto").setTitle(
    					MediaUtils.makeIconText(getActivity(), getString(R.string.playlist_name_jetaudio), R.drawable.ic_menu_playlist));
    			findPreference("auto_display_network").setTitle(
    					MediaUtils.makeIconText(getActivity(), getString(R.string.cloud_menu), R.drawable.ic_menu_cloud));
    		}
    		catch (Exception ex)
    		{
    		}

    		try
    		{
	            // Each layout title is the category label, then the name at the stored index
	            // (default "1"), with the category icon.
	            Preference pp = (ListPreference) findPreference("auto_layout_style_artist");
	            String title = getString(R.string.artists_title) + ": "
	            		+ layoutStyleNames[Integer.valueOf(sp.getString("auto_layout_style_artist", "1"))];
	            pp.setTitle(MediaUtils.makeIconText(getActivity(), title, R.drawable.ic_menu_artist));

	            Preference pp1 = (ListPreference) findPreference("auto_layout_style_album");
	            String title1 = getString(R.string.albums_title) + ": "
	            		+ layoutStyleNames[Integer.valueOf(sp.getString("auto_layout_style_album", "1"))];
	            pp1.setTitle(MediaUtils.makeIconText(getActivity(), title1, R.drawable.ic_menu_album));

	            Preference pp2 = (ListPreference) findPreference("auto_layout_style_albumartist");
	            String title2 = getString(R.string.albumartist_menu) + ": "
	            		+ layoutStyleNames[Integer.valueOf(sp.getString("auto_layout_style_albumartist", "1"))];
	            pp2.setTitle(MediaUtils.makeIconText(getActivity(), title2, R.drawable.ic_menu_albumartist));

	            Preference pp3 = (ListPreference) findPreference("auto_layout_style_compilation");
	            String title3 = getString(R.string.compilation_menu) + ": "
	            		+ layoutStyleNames[Integer.valueOf(sp.getString("auto_layout_style_compilation", "1"))];
	            pp3.setTitle(MediaUtils.makeIconText(getActivity(), title3, R.drawable.ic_menu_compilation));

	            Preference pp4 = (ListPreference) findPreference("auto_layout_style_composer");
	            String title4 = getString(R.string.composer_menu) + ": "
	            		+ layoutStyleNames[Integer.valueOf(sp.getString("auto_layout_style_composer", "1"))];
	            pp4.setTitle(MediaUtils.makeIconText(getActivity(), title4, R.drawable.ic_menu_composer));

    			// Categories without their menu, and the network display option when unsupported,
    			// are removed from their groups.
    			PreferenceGroup group = (PreferenceCategory) getPreferenceScreen().findPreference("auto_layout_category");

    			if (!FeatureFlags.hasAlbumArtistMenu())
    			{
    				group.removePreference(findPreference("auto_layout_style_albumartist"));
    			}

    			if (!FeatureFlags.hasCompilationMenu())
    			{
    				group.removePreference(findPreference("auto_layout_style_compilation"));
    			}

    			if (!FeatureFlags.hasComposerMenu())
    			{
    				group.removePreference(findPreference("auto_layout_style_composer"));
    			}

    			if (!FeatureFlags.supportsAutoNetwork())
    			{
    				((PreferenceCategory) getPreferenceScreen().findPreference("auto_display_category"))
    						.removePreference(findPreference("auto_display_network"));
    			}
    		}
    		catch (Exception ex)
    		{
    		}
    	}

    	@Override
		public void onCreate(Bundle savedInstanceState) 
    	{
    		super.onCreate(savedInstanceState);
    		addPreferencesFromResource(R.xml.preference_auto);
    		setupAutoPrefs();
    	}

    	@Override
    	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) 
    	{
			// Each layout branch refreshes only the title; no settings change is sent from this
			// screen.
			if ("auto_layout_style_artist".equals(key))
			{
				Preference preference = (ListPreference) findPreference(key);
				int pos = Integer.valueOf(prefs.getString(key, "1"));
	            String title = getString(R.string.artists_title) + ": " + layoutStyleNames[pos];
	    		preference.setTitle(MediaUtils.makeIconText(getActivity(), title, R.drawable.ic_menu_artist));
			}

			if ("auto_layout_style_album".equals(key))
			{
				Preference preference = (ListPreference) findPreference(key);
				int pos = Integer.valueOf(prefs.getString(key, "1"));
	            String title = getString(R.string.albums_title) + ": " + layoutStyleNames[pos];
	    		preference.setTitle(MediaUtils.makeIconText(getActivity(), title, R.drawable.ic_menu_album));
			}

			if ("auto_layout_style_albumartist".equals(key))
			{
				Preference preference = (ListPreference) findPreference(key);
				int pos = Integer.valueOf(prefs.getString(key, "1"));
	            String title = getString(R.string.albumartist_menu) + ": " + layoutStyleNames[pos];
	    		preference.setTitle(MediaUtils.makeIconText(getActivity(), title, R.drawable.ic_menu_albumartist));
			}

			if ("auto_layout_style_compilation".equals(key))
			{
				Preference preference = (ListPreference) findPreference(key);
				int pos = Integer.valueOf(prefs.getString(key, "1"));
	            String title = getString(R.string.compilation_menu) + ": " + layoutStyleNames[pos];
	    		preference.setTitle(MediaUtils.makeIconText(getActivity(), title, R.drawable.ic_menu_compilation));
			}

			if ("auto_layout_style_composer".equals(key))
			{
				Preference preference = (ListPreference) findPreference(key);
				int pos = Integer.valueOf(prefs.getString(key, "1"));
	            String title = getString(R.string.composer_menu) + ": " + layoutStyleNames[pos];
	    		preference.setTitle(MediaUtils.makeIconText(getActivity(), title, R.drawable.ic_menu_composer));
			}
    	}
    }
}
