/*
 * Shows the tracks reached from an album, artist, genre, album artist or composer as one scrolling
 * list or grid, in which each album gets a header row, optionally one header per disc, and then
 * its tracks. onCreate turns the Intent extras into id strings, a browseMode and sort clauses,
 * builds the AlbumTrackAdapter and calls loadTrackList. loadTrackList reads rows from MediaStore
 * cursors or from ArtistListLoader and hands them to applyItems; content changes, sort changes,
 * deletions and the two-column setting reload synchronously through reloadTracks. The adapter
 * draws the items list, which may be filtered and padded, while allItems keeps the unfiltered
 * copy. Each context menu, swipe button and header button first records the chosen row through
 * selectItemInfo, and the shared menu handlers then read those fields.
 */
package com.selneria.jetaudio;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selneria.jetaudio.dialog.CreatePlaylistDialog;
import com.selneria.jetaudio.media_library.JMediaContentProvider;
import com.selneria.jetaudio.ui_component.JRoundCheckBox;
import com.selneria.jetaudio.ui_component.SwipeLayout.SwipeLayout;
import com.selneria.jetaudio.ui_component.kprogresshud.ProgressHud;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.AdsUtils;
import unnamed.ArrayUtils;
import unnamed.ArtistListLoader;
import unnamed.ArtworkCache;
import unnamed.ItemHolder;
import unnamed.AlbumArtLoader;
import unnamed.AsyncRunner;
import unnamed.BackgroundRenderer;
import unnamed.BuildUtils;
import unnamed.ColorMath;
import unnamed.DisplayUtils;
import unnamed.FeatureFlags;
import unnamed.BaseListAdapter;
import unnamed.LatencyKeyUtil;
import unnamed.Logger;
import unnamed.MediaFile2;
import unnamed.UrlUtils;
import unnamed.PlaylistPickerDialog;
import unnamed.SearchParams;
import unnamed.ShareTask;
import unnamed.AudioFileTypes;
import unnamed.ThemeColors;
import unnamed.ThemeUtils;
import unnamed.SizeFormatter;

/**
 * The activity is also the ServiceConnection handed to MediaUtils.bindToService at the end of
 * onCreate, and the context-menu listener for the grid rows.
 */
@SuppressWarnings("deprecation")
public class AlbumTracksBrowserActivity extends Browser_Base implements View.OnCreateContextMenuListener, ServiceConnection {
	// view types of the list rows
	private static final int TYPE_ALBUM = 0;
	/**
	 * These are the values getItemViewType returns and the layoutType stored in each ViewHolder;
	 * getViewTypeCount reports 3, so they must stay within 0 to 2.
	 */
	private static final int TYPE_TRACK = 1;
	private static final int TYPE_DISC = 2;

	/**
	 * trackTitle, albumName and artistName describe the row last picked by selectItemInfo; the
	 * delete, share, search and album-art handlers read them instead of looking at the row again.
	 */
	public String trackTitle;
	public String albumName;
	public String artistName;
	public GridView gridView;
	public int themeParent;
	public int themeId;
	public boolean showAlbumArt;
	public String albumArtPrefKey;
	public boolean showLargeAlbumArt;
	public String largeAlbumArtPrefKey;
	public int imageSearchMethod;
	/**
	 * Index into items of the row last passed to selectItemInfo, or -1 before any row has been
	 * chosen; onContextItemSelected refuses to act when it is outside the list.
	 */
	public int selectedPosition;
	/**
	 * -1 means "not set". The handlers test trackId >= 0 first and fall back to albumId, so a
	 * track row acts on one song, while album and disc rows (trackId -1) act on a whole album or
	 * disc.
	 */
	public long trackId;
	public long albumId;
	public long artistId;
	/**
	 * Disc chosen through a disc header, or -1 for album and track rows; collectAlbumTracks treats
	 * any value of 0 or less as "every disc".
	 */
	public int discNumber;
	public String trackPath;
	public String trackDisplayName;
	/**
	 * Grid scroll state taken by saveListState before a synchronous reload and put back at the end
	 * of applyItems; onFilterTextChanged sets it to null so a new filter does not jump to the old
	 * scroll position.
	 */
	public Parcelable listState;
	// 0: artist, 1: album, 2: genre, 3: album artist, 4: composer
	public int browseMode;
	/**
	 * Preference keys for the album sort mode and direction, chosen by updateSortKeys from the
	 * browse mode; buildAlbumSortClause turns them into sortClause.
	 */
	public String sortModePref;
	public String sortOrderPref;
	public String sortClause;
	/**
	 * ORDER BY clause for the per-album track queries, taken from the track sort settings shared
	 * with TrackBrowserActivity.
	 */
	public String trackSortClause;
	public AlbumTrackAdapter trackListAdapter;
	/**
	 * Ids from the Intent extras, kept as strings and null when absent; which of them is set
	 * decides browseMode, the loader query, the sort keys and the album-art preference key.
	 */
	public String artistIdText;
	public String albumIdText;
	public String genreId;
	public String composerId;
	public String albumArtistId;
	public long[] allAlbumIds;
	/**
	 * The album art behind the list is shown at full strength instead of dimmed to 40%.
	 */
	public boolean noBackgroundDim = false;
	/**
	 * Track rows offer "play all from here" in their menu and as a swipe button.
	 */
	public boolean playAllFromHereEnabled = true;
	public String headerArtistName;
	public String headerAlbumName;
	/**
	 * items is what the adapter draws, filtered and, in two-column mode, padded with blank rows;
	 * allItems is the unpadded list from the last load before any filter, and filterItems rebuilds
	 * items from it.
	 */
	public ArrayList<ListItem> items = null;
	public ArrayList<ListItem> allItems = null;
	/**
	 * Both start from the Intent extras so the header text can be shown before the load finishes;
	 * applyItems recounts them from the loaded rows.
	 */
	public int albumCount = 0;
	public int trackCount = 0;
	public String filterQuery = "";
	public int tabId = R.id.artisttab;
	/**
	 * Set only when applyAlbumTint accepts a background bitmap, so onResume, refreshTheme and the
	 * broadcast receiver can apply it again without reloading the image.
	 */
	public Bitmap albumArt = null;
	/**
	 * The running background load, kept so a newer load or onDestroy can cancel it before its
	 * onPostExecute writes into items.
	 */
	public AsyncRunner<String, Integer, Void> loadTask = null;
	public BroadcastReceiver metaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Depending on the feature flag, the grid is redrawn for all three registered actions
			// or only for the meta-changed one handled below.
			if (!FeatureFlags.invalidateOnMetaChangeOnly()) {
				gridView.invalidateViews();
			}

			String action = intent.getAction();
			Logger.log("AlbumTracksBrowser: TrackListListener: " + action);

			if (action.equals("com.selneria.jetaudio.metachanged")) {
				if (FeatureFlags.invalidateOnMetaChangeOnly()) {
					gridView.invalidateViews();
				}

				// Only the meta-changed action passes true as the first argument to
				// refreshPlaybackWindow; queue and play-state changes fall through to the call at
				// the end with false.
				refreshPlaybackWindow(true, true);

				// When activityState is 3 the album tint is applied again at once; otherwise
				// mIsPaused is raised, and onResume applies the tint when it sees the flag.
				if (activityState == 3) {
					applyAlbumTint(gridView, layoutStyle, albumArt);
					return;
				}
				mIsPaused = true;
				return;
			}
			refreshPlaybackWindow(false, true);
		}
	};
	/**
	 * Scratch values of the two sort dialogs: sortMode holds the highlighted choice until
	 * Ascending or Descending saves it, and sortIndex is the row marked with an arrow.
	 */
	public int sortMode = 0;
	public int sortIndex = 0;

	/**
	 * Order matters below: browseMode and sort keys are resolved before the preferences that use
	 * their keys, the layout is set before setupGrid looks up the grid, and the adapter exists
	 * before updateDrawerPadding and loadTrackList use it.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Logger.log("AlbumTracksBrowser : onCreate()\n");
		hasScrolledToTarget = true;
		Intent intent = getIntent();
		artistIdText = intent.getStringExtra("artist_id");
		albumIdText = intent.getStringExtra("album_id");
		genreId = intent.getStringExtra("genre_id");
		albumArtistId = intent.getStringExtra("albumartist_id");
		composerId = intent.getStringExtra("composer_id");
		headerArtistName = intent.getStringExtra("artist_name");
		headerAlbumName = intent.getStringExtra("album_name");
		albumCount = intent.getIntExtra("num_albums", 0);
		trackCount = intent.getIntExtra("num_tracks", 0);
		allAlbumIds = intent.getLongArrayExtra("all_album_ids");
		themeParent = intent.getIntExtra("theme_parent", -1);

		Logger.log("EXTMETA: AlbumTrackBrowser: (1): artist: " + headerArtistName + ", album: " + headerAlbumName);

		// Must run before anything that reads browseMode, including loadBackground and the two
		// loaders.
		resolveBrowseMode();

		// Fills in header names the caller left out. With an album id and no artist name, the
		// artist is looked up by artist id and then the album info is read; albumInfo[0] replaces
		// the artist only if it is still blank, while albumInfo[1] always replaces the album name.
		// A non-numeric id makes Long.valueOf throw, and the catch keeps whatever names were
		// already set.
		try {
			if (albumIdText != null) {
				if (TextUtils.isEmpty(headerArtistName) && artistIdText != null) {
					headerArtistName = MediaUtils.getArtistNameById(this, Long.valueOf(artistIdText));
				}

				if (TextUtils.isEmpty(headerArtistName) || TextUtils.isEmpty(headerAlbumName)) {
					String[] albumInfo = MediaUtils.getAlbumInfoById(this, Long.valueOf(albumIdText));
					if (albumInfo != null) {
						if (LatencyKeyUtil.isBlank(headerArtistName) && !LatencyKeyUtil.isBlank(albumInfo[0])) {
							headerArtistName = albumInfo[0];
						}

						headerAlbumName = albumInfo[1];
					}
				}
			} else if (artistIdText != null && TextUtils.isEmpty(headerArtistName)) {
				headerArtistName = MediaUtils.getArtistNameById(this, Long.valueOf(artistIdText));
			}
		} catch (Exception ex) {}

		Logger.log("EXTMETA: AlbumTrackBrowser: (2): artist: " + headerArtistName + ", album: " + headerAlbumName);

		// No row is chosen yet; -1 keeps every handler that tests trackId >= 0 or albumId >= 0
		// from acting.
		selectedPosition = -1;
		trackId = -1L;
		albumId = -1L;
		artistId = -1L;
		discNumber = -1;

		// updateSortKeys also sets albumArtPrefKey and largeAlbumArtPrefKey, which the two
		// prefs.getBoolean calls below read, so it has to come first.
		updateSortKeys();

		// The stored layout style is a string; getSubtitle picks one of two preference keys by
		// browser mode, and the default "1" applies when nothing is stored.
		layoutStyle = Integer.valueOf(prefs.getString(getSubtitle(), String.valueOf(1)));
		showAlbumArt = prefs.getBoolean(albumArtPrefKey, true);
		showLargeAlbumArt = prefs.getBoolean(largeAlbumArtPrefKey, true);
		pendingStyle = Integer.valueOf(prefs.getString("layout_textsize", "0"));
		imageSearchMethod = prefs.getInt("album_image_search_method", 1);

		// A theme passed by the caller (theme_parent >= 0) wins; -1 from a missing extra falls
		// back to the saved theme preference.
		themeId = themeParent;
		if (themeId < 0) {
			themeId = Integer.valueOf(prefs.getString("layout_theme_preferences", "0"));
		}
		applyThemeColors(themeId, layoutStyle);

		// The ArtworkCache is built with the final layoutStyle and doubles as the layout helper
		// (grid margins, text sizes, menu padding) that updateDrawerPadding and the adapter read.
		layoutManager = new ArtworkCache(this, this, layoutStyle);

		IntentFilter commonIntentFilter = new IntentFilter();
		commonIntentFilter.addAction("com.selneria.jetaudio.metachanged");
		commonIntentFilter.addAction("com.selneria.jetaudio.queuechanged");
		commonIntentFilter.addAction("com.selneria.jetaudio.playstatechanged");

		// Registered here and unregistered in onDestroy.
		Logger.registerReceiver(this, metaReceiver, commonIntentFilter);

		setContentView(R.layout.media_picker_activity_grid);
		ThemeUtils.applyWindowTheme(this);

		tabId = intent.getIntExtra("tabname", -1);
		setupTabs(tabId);
		setupGrid();
		showContentView();

		initViews(true, 0);

		trackListAdapter = new AlbumTrackAdapter(this);

		// Only the list style (view style 0) sets row sizes here; grid styles get them through
		// updateDrawerPadding.
		if (MediaUtils.getViewStyle(layoutStyle) == 0) {
			updateDrawerPadding();
		}

		gridView.setAdapter(trackListAdapter);

		// Both clauses must exist before loadTrackList, because the MediaStore loader passes them
		// to its queries.
		refreshSortClause();
		refreshTrackSortClause();

		// Posted to the grid's message queue, so the background image is read after onCreate has
		// returned rather than delaying the first frame.
		postBackgroundLoad();

		// For an album opened in browser mode 2 the title is left to applyItems, which runs
		// updateTitle once the rows have loaded.
		if (albumIdText == null || getBrowserMode() == 1) {
			updateTitle();
		}

		updateCountText();
		// Asynchronous first load with a progress HUD; later reloads through reloadTracks are
		// synchronous.
		loadTrackList(true);

		mediaLibrary = MediaUtils.bindToService(this, this);

		registerMediaObserver();
		registerDownloadReceiver();
	}

	/**
	 * Returns the preference key that holds this screen's layout style: browser mode 2 has its own
	 * key, and every other mode shares the default one.
	 */
	@Override
	public String getSubtitle() {
		if (getBrowserMode() == 2) {
			return "layout_style_preferences_artist_track2";
		}

		return "layout_style_preferences_artist_track";
	}

	/**
	 * albumArt is non-null only if the tint path accepted it before, so a theme change either
	 * re-tints with that bitmap or falls back to the plain background colour.
	 */
	@Override
	public void refreshTheme() {
		super.refreshTheme();
		applyBackground(albumArt);
	}

	/**
	 * Only switches the adapter into check mode; leaving it is handled by hideMultiSelect, which
	 * clears every check as well.
	 */
	@Override
	public void toggleMultiSelect() {
		super.toggleMultiSelect();

		try {
			if (isMultiSelectVisible()) {
				trackListAdapter.setSelectionMode(true);
			}
		} catch (Exception ex) {}
	}

	/**
	 * Sort keys come from AlbumBrowserActivity for the same mode it would compute. The album-art
	 * key is picked from the first id present, in the order artist, genre, album artist, composer,
	 * album, and stays on the album-tab key when none is set.
	 */
	private void updateSortKeys() {
		int mode = AlbumBrowserActivity.browseModeFor(artistIdText, genreId, composerId, albumArtistId);

		sortModePref = AlbumBrowserActivity.getAlbumSortKey(mode);
		sortOrderPref = AlbumBrowserActivity.getAlbumSortDirKey(mode);

		try {
			albumArtPrefKey = "ShowAlbumartOnAlbumTab";
			largeAlbumArtPrefKey = "show_large_albumart_albumtrack";

			if (artistIdText != null) {
				albumArtPrefKey = "ShowAlbumartOnArtistTab";
			} else if (genreId != null) {
				albumArtPrefKey = "ShowAlbumartOnGenreTab";
			} else if (albumArtistId != null) {
				albumArtPrefKey = "ShowAlbumartOnAlbumArtistTab";
			} else if (composerId != null) {
				albumArtPrefKey = "ShowAlbumartOnComposerTab";
			} else if (albumIdText != null) {
				albumArtPrefKey = "ShowAlbumartOnAlbumTab";
			}
		} catch (Exception ex) {}
	}

	/**
	 * The first non-empty id wins, in the order artist (0), album artist (3), composer (4), genre
	 * (2); with none of them the mode is 1. For example, an Intent with both artist_id and
	 * genre_id gives mode 0.
	 */
	private void resolveBrowseMode() {
		if (!TextUtils.isEmpty(artistIdText)) {
			browseMode = 0;
		} else if (!TextUtils.isEmpty(albumArtistId)) {
			browseMode = 3;
		} else if (!TextUtils.isEmpty(composerId)) {
			browseMode = 4;
		} else if (!TextUtils.isEmpty(genreId)) {
			browseMode = 2;
		} else {
			browseMode = 1;
		}
	}

	/**
	 * Wires the grid: column layout for the current style, the text filter, and the row click
	 * handler; clicks on rows that are not tracks do nothing.
	 */
	private void setupGrid() {
		gridView = (GridView) findViewById(R.id.list);
		updateGridColumns(gridView, layoutStyle, getBrowserMode());
		gridView.setTextFilterEnabled(true);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// A click does nothing when closeOpenAdapter returns true or the list is
					// empty; any exception, such as items still being null before the first load,
					// is swallowed.
					if (!closeOpenAdapter() && items.size() != 0) {
						// In check mode a tap toggles the row's box instead of starting playback.
						if (trackListAdapter != null && trackListAdapter.isSelectionMode()) {
							trackListAdapter.toggleSelection(position);
							return;
						}

						if (!isDoubleTap(position)) {
							ListItem item = items.get(position);
							// Album and disc headers are skipped here; they play through their own
							// buttons and swipe actions.
							if (item.albumItem == null && item.discItem == null) {
								playFromItem(position);
							}
						}
					}
				} catch (Exception ex) {}
			}
		});

		super.scheduleScrollRestore(gridView, true);
	}

	/**
	 * A change in the media store reloads synchronously through reloadTracks, which also keeps the
	 * scroll position.
	 */
	@Override
	public void onMediaContentChanged() {
		super.onMediaContentChanged();

		try {
			Logger.log("CONTENT: AlbumTracksBrowser: onContentChanged by observer");
			resetPlayAllInfo();
			reloadTracks();
		} catch (Exception ex) {}
	}

	private void registerMediaObserver() {
		// Watches the external audio table; the 2000L delay argument is passed straight to the
		// base class.
		registerContentObserver2(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 2000L);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Catches up on a tint that the broadcast receiver could not apply because activityState
		// was not 3 at the time.
		if (mIsPaused) {
			applyAlbumTint(gridView, layoutStyle, albumArt);
		}

		mIsPaused = false;
	}

	@Override
	public void onPause() {
		Logger.log("AlbumBrowser : onPause");
		super.onPause();
	}

	/**
	 * The sort clauses are read again on every start, because the track sort keys are shared with
	 * TrackBrowserActivity; the new clauses take effect on the next load.
	 */
	@Override
	public void onStart() {
		super.onStart();
		refreshSortClause();
		refreshTrackSortClause();
	}

	@Override
	public void onStop() {
		Logger.log("AlbumArtistBrowser : onStop");
		super.onStop();
		hideMultiSelect();
	}

	/**
	 * The load task is cancelled first so its onPostExecute cannot write into a torn-down adapter;
	 * the ArtworkCache is released only after super.onDestroy.
	 */
	@Override
	public void onDestroy() {
		Logger.log("AlbumArtistBrowser : onDestroy");
		cancelLoadTask();

		if (gridView != null) {
			gridView.setAdapter(null);
		}

		trackListAdapter = null;

		Logger.unregisterReceiver(this, metaReceiver);
		playbackService = null;

		hideMultiSelect();
		super.onDestroy();
		layoutManager.release();
	}

	private void showContentView() {
		setupTopStatusbar();
		setupMultiSelectToolbar();

		View view = tabIconButton;
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * highlightedTrackId is set to the playing song's id, so the next bind of that row makes its
	 * title blink once (bindView then clears the id); the list then scrolls to the current song.
	 */
	private void updateNowPlaying() {
		try {
			MediaPlaybackService service = playbackService;
			if (service != null && trackListAdapter != null) {
				trackListAdapter.highlightedTrackId = String.valueOf(service.getAudioId());
				trackListAdapter.notifyDataSetChanged();
			}

			scrollToCurrentItem(true, -1);
		} catch (Exception ex) {}
	}

	/**
	 * Builds the album ORDER BY clause from two int preferences. With the defaults (mode 3,
	 * direction 0) the result is "minyear COLLATE UNICODE ASC, album COLLATE UNICODE ASC"; the
	 * album-name tie-break is always ascending. Only modes 0, 3 and 4 have a clause, and any other
	 * stored mode returns null.
	 */
	public static String buildAlbumSortClause(Context context, String sortModeKey, String sortOrderKey) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(MediaUtils.getPrefsName(context), 0);
		int mode = sharedPreferences.getInt(sortModeKey, 3);
		String order;
		if (sharedPreferences.getInt(sortOrderKey, 0) == 0) {
			order = " COLLATE UNICODE ASC";
		} else {
			order = " COLLATE UNICODE DESC";
		}

		if (mode == 0) {
			return "album" + order;
		}
		if (mode == 3) {
			return "minyear" + order + ", " + "album COLLATE UNICODE ASC";
		}
		if (mode == 4) {
			return "numsongs" + order + ", " + "album COLLATE UNICODE ASC";
		}
		return null;
	}

	/**
	 * Data of an album header row. index is the album's position within its loader group and is 0
	 * for the first one, which bindView uses to drop the top spacer; in two-column mode applyItems
	 * also adds copies with id -1 and an empty name as invisible fillers.
	 */
	public static class AlbumItem {
		public int index;
		public long albumIdValue;
		public long artistIdValue;
		public String albumNameValue;
		public String albumArtist = "";
		public int year = 0;
		public int trackCount = 0;
		public long totalDuration = 0L;
		public String genreName = "";
		public boolean hasMultipleDiscs = false;

		public AlbumItem(int index, long albumId, String albumName, long artistId) {
			this.index = index;
			this.albumIdValue = albumId;
			this.artistIdValue = artistId;
			this.albumNameValue = albumName;
		}

		public AlbumItem(int index, ArtistListLoader.AlbumGroup album) {
			this.index = index;
			this.albumIdValue = album.albumId;
			this.artistIdValue = album.artistId;
			this.albumNameValue = album.albumName;
			this.albumArtist = album.artistName;
			this.year = album.year;
			this.trackCount = album.tracks.size();
			this.totalDuration = album.totalDuration;
			this.genreName = album.genre;
		}
	}

	/**
	 * Data of one track row. listIndex is renumbered by applyItems and filterItems and shown as
	 * listIndex + 1; discIndex is the position inside its disc, or inside the album when there are
	 * no disc headers. The no-argument constructor leaves trackIdValue at -1, which isEnabled and
	 * bindView treat as an invisible filler.
	 */
	public static class TrackItem {
		public int listIndex = 0;
		public int discIndex = 0;
		public int discNumber = 0;
		public int albumTrackCount = 0;
		public long trackArtistId = -1L;
		public long trackAlbumId = -1L;
		public long trackIdValue = -1L;
		public boolean checked = false;
		public String title = "";
		public String artistName = "";
		public String albumName = "";
		public String path = "";
		public String genre = "";
		public int durationMs = -1;
		public int trackNumber = 0;

		public TrackItem() {}

		public TrackItem(int listIndex, int discNumber, long artistId, long albumId, long trackId, String title) {
			this.listIndex = listIndex;
			this.discNumber = discNumber;
			this.trackArtistId = artistId;
			this.trackAlbumId = albumId;
			this.trackIdValue = trackId;
			this.title = title;
		}

		public TrackItem(int listIndex, int discNumber, ArtistListLoader.TrackItem track) {
			this.listIndex = listIndex;
			this.discNumber = discNumber;
			this.trackArtistId = track.artistId;
			this.trackAlbumId = track.albumId;
			this.trackIdValue = track.trackId;
			this.title = track.title;
			this.artistName = track.artist;
			this.albumName = track.album;
			this.path = track.dataPath;
			this.genre = track.genre;
			this.durationMs = track.duration;
			this.trackNumber = track.trackNumber;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean value) {
			checked = value;
		}
	}

	/**
	 * Data of a disc header row. The loaders set discTrackCount on a disc when the next disc
	 * header of the same album is created; the no-argument form (albumId -1) is the two-column
	 * filler that bindView hides.
	 */
	public static class DiscItem {
		public long albumId = -1L;
		public int discNumber = 0;
		public String albumName = "";
		public int discTrackCount = 0;

		public DiscItem() {}

		public DiscItem(long albumId, int discNumber, String albumName) {
			this.albumId = albumId;
			this.discNumber = discNumber;
			this.albumName = albumName;
		}
	}

	/**
	 * Each constructor sets exactly one of the three parts; readers test albumItem, then discItem,
	 * then trackItem to tell a row's kind.
	 */
	public static class ListItem {
		public AlbumItem albumItem = null;
		public TrackItem trackItem = null;
		public DiscItem discItem = null;

		public ListItem(DiscItem item) {
			discItem = item;
		}

		public ListItem(TrackItem item) {
			trackItem = item;
		}

		public ListItem(AlbumItem item) {
			albumItem = item;
		}
	}

	/**
	 * Walks items in display order, so it returns only the tracks currently shown (a filter
	 * narrows it). Example: album 7 with disc 2 keeps just the disc-2 tracks of album 7; any disc
	 * number of 0 or less keeps every track of the album.
	 */
	public final ArrayList<MediaFile2> collectAlbumTracks(long selectedAlbumId, int selectedDiscNumber) {
		ArrayList<MediaFile2> playlist = new ArrayList<>();

		for (ListItem item : items) {
			TrackItem trackItem = item.trackItem;
			if (trackItem != null && trackItem.trackAlbumId == selectedAlbumId) {
				if (selectedDiscNumber > 0) {
					// add tracks of the selected disc only
					if (trackItem.discNumber == selectedDiscNumber) {
						playlist.add(new MediaFile2(trackItem.trackIdValue));
					}
					continue;
				}
				playlist.add(new MediaFile2(trackItem.trackIdValue));
			}
		}

		return playlist;
	}

	/**
	 * Entry point for swipe buttons and the header Play and Shuffle buttons: it records the row
	 * the same way a context menu does, then runs the shared handler for menuId.
	 */
	public boolean performAction(int menuId, int position) {
		selectItemInfo(position);
		return handleCommonMenuItem(menuId);
	}

	/**
	 * All ids are reset first so that fields from an earlier row cannot leak into this one; album
	 * and disc rows take the artist from the screen header, while track rows carry their own. An
	 * out-of-range position lands in the catch, which leaves the ids at -1 so the id-guarded
	 * handlers do nothing.
	 */
	private void selectItemInfo(int position) {
		try {
			selectedPosition = position;
			ListItem item = items.get(position);

			trackId = -1L;
			albumId = -1L;
			artistId = -1L;
			discNumber = -1;
			trackPath = "";
			trackDisplayName = "";

			AlbumItem albumItem = item.albumItem;
			if (albumItem != null) {
				albumId = albumItem.albumIdValue;
				artistName = headerArtistName;
				albumName = albumItem.albumNameValue;
				return;
			}

			DiscItem discItem = item.discItem;
			if (discItem != null) {
				albumId = discItem.albumId;
				discNumber = discItem.discNumber;
				artistName = headerArtistName;
				albumName = discItem.albumName;
				return;
			}

			TrackItem trackItem = item.trackItem;
			if (trackItem != null) {
				trackId = trackItem.trackIdValue;
				albumId = trackItem.trackAlbumId;
				artistId = trackItem.trackArtistId;
				trackPath = trackItem.path;
				trackDisplayName = UrlUtils.getBaseName(trackPath, true);
				artistName = trackItem.artistName;
				albumName = trackItem.albumName;
				trackTitle = trackItem.title;
			}
		} catch (Exception ex) {
			trackId = -1L;
			albumId = -1L;
			artistId = -1L;
		}
	}

	/**
	 * Options-menu actions act on every track shown (position -1, no start track). Following the
	 * action codes of playTracks: 1 opens the playlist picker (4), 28 adds to now playing (3), 58
	 * plays next (2) and 111 adds to favourites (5).
	 */
	@Override
	public boolean handleMenuAction(int menuId) {
		if (super.handleMenuAction(menuId)) {
			return true;
		}

		switch (menuId) {
			case 1:
				playTracks(-1, false, false, false, 4);
				return true;
			case 28:
				playTracks(-1, false, false, false, 3);
				return true;
			case 33:
				onSort();
				return true;
			case 37:
				updateNowPlaying();
				return true;
			case 58:
				playTracks(-1, false, false, false, 2);
				return true;
			case 60:
				playOrAskService(-1, false, true);
				return true;
			case 61:
				playOrAskService(-1, false, false);
				return true;
			case 109:
				showAlbumSortDialog();
				return true;
			case 110:
				showTrackSortDialog();
				return true;
			case 111:
				playTracks(-1, false, false, false, 5);
				return true;
			default:
				return false;
		}
	}

	/**
	 * The sort entries appear only when the screen was opened with some id; with more than one
	 * album both album and track sort are offered, otherwise only track sort, which then takes the
	 * sort icon.
	 */
	@Override
	public void applyMenuOptions(Menu menu, boolean isPlayback) {
		super.applyMenuOptions(menu, isPlayback);

		try {
			addCommonMenuItems(menu, true, isPlayback, false);

			menu.add(1, 58, 0, R.string.insertToNowPlayingPlaylist_contextmenu).setIcon(getTintedDrawable(R.drawable.ic_menu_play_next));
			menu.add(1, 28, 0, R.string.addToNowPlayingPlaylist_contextmenu).setIcon(getTintedDrawable(R.drawable.ic_menu_add_to_list));

			menu.add(1, 61, 0, R.string.play_all).setIcon(getTintedDrawable(R.drawable.ic_menu_play));
			menu.add(1, 60, 0, R.string.shuffle_all).setIcon(getTintedDrawable(R.drawable.ic_menu_shuffle));
			menu.add(2, 111, 0, R.string.add_to_favorites).setIcon(getTintedDrawable(R.drawable.ic_menu_favorite_off));
			menu.add(2, 1, 0, R.string.add_to_playlist).setIcon(getTintedDrawable(R.drawable.ic_menu_add_playlist));

			// The menu group numbers (1, 2, 3) keep play, collection and navigation entries
			// together in the order they are added.
			if (artistIdText != null || composerId != null || albumArtistId != null || albumIdText != null || genreId != null) {
				if (albumCount > 1) {
					menu.add(3, 109, 0, R.string.sort_album).setIcon(getTintedDrawable(R.drawable.ic_menu_sort));
					menu.add(3, 110, 0, R.string.sort_track).setIcon(getTintedDrawable(R.drawable.ic_menu_empty));
				} else {
					menu.add(3, 110, 0, R.string.sort_track).setIcon(getTintedDrawable(R.drawable.ic_menu_sort));
				}
			}
			menu.add(3, 37, 0, R.string.goto_current_song).setIcon(getTintedDrawable(R.drawable.ic_menu_goto_current));
			addCommonMenuItems(menu, false, isPlayback, false);
		} catch (Exception ex) {}
	}

	/**
	 * Handles context-menu items that handleCommonMenuItem does not. It relies on the selection
	 * fields that getExtraMenuItems filled while building the menu, and returns false when
	 * selectedPosition is outside the list.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
		if (super.onContextItemSelected(aItem)) {
			return true;
		}

		try {
			int position = selectedPosition;
			if (position >= 0 && position < items.size()) {
				switch (aItem.getItemId()) {
					// A track row adds just that song; otherwise every song of the album, limited
					// to artistIdText, is read through MediaUtils.getAlbumTracks. The target
					// playlist id rides on the menu item's Intent, defaulting to 0.
					case 3: {
						if (trackId >= 0L) {
							ArrayList<MediaFile2> itemList = new ArrayList<>();
							itemList.add(new MediaFile2(trackId, trackPath, trackDisplayName));
							MediaUtils.addToPlaylist(this, aItem.getIntent().getLongExtra("playlist", 0L), itemList, false);
							return true;
						}
						long selectedAlbumId = albumId;
						if (selectedAlbumId >= 0L) {
							ArrayList<MediaFile2> filelist = MediaUtils.getAlbumTracks(this, selectedAlbumId, artistIdText);
							MediaUtils.addToPlaylist(this, aItem.getIntent().getLongExtra("playlist", 0L), filelist, false);
						}
						return true;
					}
					// The new-playlist dialog answers in onActivityResult under request code 4,
					// which reuses the same selection fields to add the songs.
					case 4: {
						Intent intent = new Intent();
						intent.setClass(this, CreatePlaylistDialog.class);
						startActivityForResult(intent, 4);
						return true;
					}
					// 17 sets the podcast flag to 1 and 18 sets it back to 0; each shows a success
					// or failure toast depending on what MediaUtils.setPodcastFlag returns.
					case 17: {
						if (!MediaUtils.setPodcastFlag(this, trackId, 1)) {
							Toast.makeText(this, R.string.podcastisertfail, Toast.LENGTH_LONG).show();
							return true;
						}
						Toast.makeText(this, R.string.podcastisertsuccess, Toast.LENGTH_LONG).show();
						return true;
					}
					case 18: {
						if (!MediaUtils.setPodcastFlag(this, trackId, 0)) {
							Toast.makeText(this, R.string.podcastrevertfail, Toast.LENGTH_LONG).show();
							return true;
						}
						Toast.makeText(this, R.string.podcastrevertsuccess, Toast.LENGTH_LONG).show();
						return true;
					}
					// All four share items first get the same two strings from getAttachmentPaths.
					// 20 shares text only, 22 attaches the audio file, and 21 and 23 start a
					// ShareTask that differs only in its boolean argument.
					case 20: {
						String[] shareInfo = MediaUtils.getAttachmentPaths(this, trackTitle, artistName, charsetName);
						MediaUtils.shareText(this, shareInfo[0], shareInfo[1]);
						return true;
					}
					case 21: {
						String[] shareInfo = MediaUtils.getAttachmentPaths(this, trackTitle, artistName, charsetName);
						new ShareTask(this, false, shareInfo[0], shareInfo[1], trackId, albumId, trackPath).execute(new Void[0]);
						return true;
					}
					case 22: {
						String[] shareInfo = MediaUtils.getAttachmentPaths(this, trackTitle, artistName, charsetName);
						MediaUtils.shareAudioFile(this, shareInfo[0], shareInfo[1], trackPath, true);
						return true;
					}
					case 23: {
						String[] shareInfo = MediaUtils.getAttachmentPaths(this, trackTitle, artistName, charsetName);
						new ShareTask(this, true, shareInfo[0], shareInfo[1], trackId, albumId, trackPath).execute(new Void[0]);
						return true;
					}
					case 34: {
						if (!searchArtist(artistName)) {
							Toast.makeText(this, R.string.auto_playback_state_no_search_result, Toast.LENGTH_SHORT).show();
						}
						return true;
					}
					case 35: {
						if (!searchAlbum(artistName, albumName)) {
							Toast.makeText(this, R.string.auto_playback_state_no_search_result, Toast.LENGTH_SHORT).show();
						}
						return true;
					}
					case 36: {
						if (!searchTitle(artistName, trackTitle)) {
							Toast.makeText(this, R.string.auto_playback_state_no_search_result, Toast.LENGTH_SHORT).show();
						}
						return true;
					}
					default:
						return false;
				}
			}
		} catch (Exception ex) {}
		return false;
	}

	/**
	 * resultCode -1 is Activity.RESULT_OK. The returned URI's last path segment is the playlist
	 * id; a non-numeric segment makes Long.valueOf throw, and the catch drops the request.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 4) {
			if (resultCode == -1) {
				try {
					Uri uri = data.getData();
					if (uri != null) {
						if (trackId >= 0L) {
							ArrayList<MediaFile2> itemList = new ArrayList<>();
							itemList.add(new MediaFile2(trackId, trackPath, trackDisplayName));
							MediaUtils.addToPlaylist(this, Long.valueOf(uri.getLastPathSegment()), itemList, false);
							return;
						}
						long selectedAlbumId = albumId;
						if (selectedAlbumId >= 0L) {
							ArrayList<MediaFile2> filelist = MediaUtils.getAlbumTracks(this, selectedAlbumId, artistIdText);
							MediaUtils.addToPlaylist(this, Long.valueOf(uri.getLastPathSegment()), filelist, false);
						}
					}
				} catch (Exception ex) {}
			}
		} else if (requestCode == 10) {
			// Request 10 comes back from the delete flow; the list is reloaded only when the
			// result is OK.
			MediaUtils.handleDeleteResult(this, resultCode, true);
			if (resultCode == -1) {
				reloadTracks();
			}
		} else if (requestCode == 1030 && resultCode == -1) {
			try {
				Uri uri = data.getData();
				if (uri != null) {
					// Request 1030 carries its song ids in the "song_ids" extra; nothing is added
					// when that array is empty or missing.
					long[] songIds = data.getLongArrayExtra("song_ids");
					if (!ArrayUtils.isEmptyArray(songIds)) {
						MediaUtils.addToPlaylist(this, Long.valueOf(uri.getLastPathSegment()), songIds, false);
					}
				}
			} catch (Exception ex) {}
		}
	}

	/**
	 * Shared handler for context-menu, swipe and header-button actions. Each case first tests
	 * trackId, so a track row acts on one song and album or disc rows act on
	 * collectAlbumTracks(albumId, discNumber). Any exception returns false.
	 */
	@Override
	public boolean handleCommonMenuItem(int menuId) {
		if (super.handleCommonMenuItem(menuId)) {
			return true;
		}

		try {
			switch (menuId) {
				case 1: {
					ArrayList<MediaFile2> itemList = new ArrayList<>();
					if (trackId >= 0L) {
						itemList.add(new MediaFile2(trackId, trackPath, trackDisplayName));
					} else if (albumId >= 0L) {
						itemList = collectAlbumTracks(albumId, discNumber);
					}
					// The picker opens only when there is something to add, for example not for an
					// album whose tracks are all hidden by a filter.
					if (!ArrayUtils.isEmpty(itemList)) {
						new PlaylistPickerDialog(this, itemList, null, null, false).show();
					}
					return true;
				}
				case 2:
					MediaUtils.setAsRingtone(this, trackId);
					return true;
				case 5:
					enqueueWithCheck(trackId, albumId, discNumber, false);
					return true;
				// The confirmation text starts as a generic "delete title?" line. With no artist
				// the title is formatted into delete_confirm_song; otherwise %t and %a in
				// delete_confirm_song2 are replaced. If either fails, the generic text stays.
				case 10: {
					long[] idList = {trackId};
					String message = getString(R.string.delete_item) + " \"" + LatencyKeyUtil.convertCharset(trackTitle, charsetName) + "\"?";
					try {
						if (LatencyKeyUtil.isBlank(artistName)) {
							message = String.format(getString(R.string.delete_confirm_song), LatencyKeyUtil.convertCharset(trackTitle, charsetName));
						} else {
							message = getString(R.string.delete_confirm_song2);
							message = message.replace("%t", LatencyKeyUtil.convertCharset(trackTitle, charsetName));
							message = message.replace("%a", LatencyKeyUtil.convertCharset(artistName, charsetName));
						}
					} catch (Exception ex) {}

					// The list is reloaded only from onComplete, after the deletion has finished;
					// a cancel leaves everything as is.
					MediaUtils.deleteTracks(this, idList, message, new MediaUtils.OperationCallback() {
						@Override
						public void onComplete(boolean fromSwiper) {
							reloadTracks();
						}

						@Override
						public void onCancel() {}
					});
					return true;
				}
				// 15 comes from track rows and 100 from album rows; showSearchDialog offers the
				// track search only for 15.
				case 15:
				case 100:
					showSearchDialog(menuId);
					return true;
				case 19:
					showShareDialog();
					return true;
				case 27:
					showFileInfo(trackPath, trackDisplayName);
					return true;
				case 28:
					addSelectionToQueue(3);
					return true;
				case 37:
					updateNowPlaying();
					return true;
				case 50:
					// Album-art download needs the feature check; without it only a message
					// appears. A track row searches by title, album and disc rows search by album,
					// both with type 0.
					if (!FeatureFlags.canDownloadAlbumArt(this)) {
						MediaUtils.showPlusOnlyMessage(this, getString(R.string.action_item_download_albumart));
						return true;
					}
					if (trackId >= 0L) {
						searchTrack(0);
					} else if (albumId >= 0L) {
						searchAlbum(0);
					}
					return true;
				case 51:
					if (trackId >= 0L) {
						searchTrack(1);
					} else if (albumId >= 0L) {
						searchAlbum(1);
					}
					return true;
				case 52: {
					long selectedTrackId = trackId;
					if (selectedTrackId >= 0L) {
						openTagEditor(selectedTrackId, null);
						return true;
					}
					long selectedAlbumId = albumId;
					// Album rows open the tag editor on every song id of the album, limited to
					// artistIdText.
					if (selectedAlbumId >= 0L) {
						openTagEditorForSongs(MediaUtils.getAlbumSongIds(this, selectedAlbumId, artistIdText));
					}
					return true;
				}
				case 58:
					addSelectionToQueue(2);
					return true;
				// Shuffle play always passes trackId -1 so the whole album or disc is queued,
				// shuffled, even from a track row.
				case 60:
					enqueueWithCheck(-1L, albumId, discNumber, true);
					return true;
				case 61:
					playAllFromTrack(trackId, albumId);
					return true;
				case 82: {
					long selectedTrackId = trackId;
					if (selectedTrackId >= 0L) {
						toggleFavorite(new MediaFile2(selectedTrackId, trackPath, trackDisplayName), trackTitle);
					}
					return true;
				}
				case 103:
					showArtistOptions(artistId);
					return true;
				case 104:
					showAlbumOptions(albumId);
					return true;
				case 111: {
					ArrayList<MediaFile2> itemList = new ArrayList<>();
					if (trackId >= 0L) {
						itemList.add(new MediaFile2(trackId, trackPath, trackDisplayName));
					} else if (albumId >= 0L) {
						itemList = collectAlbumTracks(albumId, discNumber);
					}
					// Favourites go through the bound playback service; when it is not yet
					// connected the action is silently skipped.
					MediaPlaybackService service = playbackService;
					if (service != null) {
						service.addToFavorites(itemList, true, true);
					}
					return true;
				}
				default:
					return false;
			}
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Searches artwork for the selected track; type is 0 from menu item 50 and 1 from menu item
	 * 51, and a false result shows the no-result toast.
	 */
	public final void searchTrack(int type) {
		if (!downloadAlbumart(artistName, albumName, trackTitle, -1L, -1L, trackId, null, type, null)) {
			Toast.makeText(this, R.string.auto_playback_state_no_search_result, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same as searchTrack, but keyed on the selected album id instead of the track id.
	 */
	public final void searchAlbum(int type) {
		if (!downloadAlbumart(artistName, albumName, null, -1L, albumId, -1L, null, type, null)) {
			Toast.makeText(this, R.string.auto_playback_state_no_search_result, Toast.LENGTH_SHORT).show();
		}
	}

	// action: 1 play, 2 play next, 3 add to now playing, 4 add to playlist, 5 add to favorites
	public final void playTracks(int position, boolean forceOverride, boolean shuffle, boolean isLikePlayAll, int action) {
		// Collects every track row of items in display order, so header rows and tracks hidden by
		// a filter are left out. startIndex counts tracks, not rows: for rows [album, disc, t1,
		// t2, disc, t3] and position 5, startTrackId is t3's id and startIndex is 2. With position
		// -1 no start track is found and startIndex stays -1.
		try {
			ArrayList<MediaFile2> libraryList = new ArrayList<>();
			long startTrackId = -1L;

			if (position >= 0 && position < items.size()) {
				try {
					TrackItem trackItem = items.get(position).trackItem;
					if (trackItem != null) {
						startTrackId = trackItem.trackIdValue;
					}
				} catch (Exception ex) {}
			}

			int trackIndex = 0;
			int startIndex = -1;
			for (ListItem itemdata : items) {
				TrackItem trackItem = itemdata.trackItem;
				if (trackItem != null) {
					libraryList.add(new MediaFile2(trackItem.trackIdValue, trackItem.path, null));
					if (itemdata.trackItem.trackIdValue == startTrackId) {
						startIndex = trackIndex;
					}
					trackIndex++;
				}
			}

			// The shuffle runs after startIndex has been found, so startIndex still refers to the
			// unshuffled order.
			if (shuffle) {
				Collections.shuffle(libraryList);
			}

			// Action 1 goes to MediaUtils.playTracks with the start index when isLikePlayAll is
			// set, otherwise to MediaUtils.playList; actions 2 and 3 go to addSongsToPlaylist with
			// the same code.
			if (action == 1) {
				if (isLikePlayAll) {
					MediaUtils.playTracks(this, libraryList, startIndex, forceOverride);
				} else {
					MediaUtils.playList(this, libraryList, 1);
				}
			} else if (action == 2 || action == 3) {
				addSongsToPlaylist(libraryList, action);
			} else if (action == 4) {
				if (!ArrayUtils.isEmpty(libraryList)) {
					new PlaylistPickerDialog(this, libraryList, null, null, false).show();
				}
			} else if (action == 5) {
				MediaPlaybackService service = playbackService;
				if (service != null) {
					service.addToFavorites(libraryList, true, true);
				}
			}
		} catch (Exception ex) {}
	}

	/**
	 * With no queue in the service, playback starts directly through the playTracks path. With a
	 * queue, the swipe-play dialog asks: choice 1 goes through MediaUtils.playList and choice 2
	 * through MediaUtils.playTracks. If playbackService is null the call throws and the catch
	 * drops the request.
	 */
	public final void playOrAskService(int position, boolean forceOverride, boolean shuffle) {
		try {
			if (!playbackService.hasQueue()) {
				playFromPosition(position, forceOverride, shuffle, true);
				return;
			}

			showSwipePlayDialog(shuffle, new Activity_Base.ActionCallback() {
				@Override
				public void onItemSelected(int which) {
					if (which == 1) {
						playFromPosition(position, forceOverride, shuffle, false);
						return;
					}
					if (which == 2) {
						playFromPosition(position, forceOverride, shuffle, true);
					}
				}
			});
		} catch (Exception ex) {}
	}

	/**
	 * A tapped track always shows the dialog, with isFromGoto as its first argument; both choices
	 * play every shown track starting at the tapped one, and choice 2 also passes forceOverride
	 * true.
	 */
	public final void playFromItem(int position) {
		try {
			showSwipePlayDialog(isFromGoto, new Activity_Base.ActionCallback() {
				@Override
				public void onItemSelected(int which) {
					if (which == 1) {
						playFromPosition(position, false, false, true);
						return;
					}
					if (which == 2) {
						playFromPosition(position, true, false, true);
					}
				}
			});
		} catch (Exception ex) {}
	}

	/**
	 * Plays the ticked tracks in list order or shuffled. getCheckedTracks returns null for an
	 * empty list, which makes the shuffle throw; the catch then ends the call.
	 */
	public final void playCheckedTracks(boolean shuffle) {
		try {
			ArrayList<MediaFile2> itemList = trackListAdapter.getCheckedTracks();
			if (shuffle) {
				Collections.shuffle(itemList);
			}
			if (!ArrayUtils.isEmpty(itemList)) {
				if (!playbackService.hasQueue()) {
					MediaUtils.playTracks(this, itemList, -1, false);
					return;
				}

				showSwipePlayDialog(shuffle, new Activity_Base.ActionCallback() {
					@Override
					public void onItemSelected(int which) {
						if (which == 1) {
							MediaUtils.playList(AlbumTracksBrowserActivity.this, itemList, 1);
							return;
						}
						if (which == 2) {
							MediaUtils.playTracks(AlbumTracksBrowserActivity.this, itemList, -1, false);
						}
					}
				});
			}
		} catch (Exception ex) {}
	}

	/**
	 * Same queue check as playOrAskService, but for a single track or a whole album or disc: with
	 * no queue it goes straight to the playTracks path, otherwise the dialog's choice 1 uses
	 * playList and choice 2 uses playTracks.
	 */
	public final void enqueueWithCheck(long trackId, long albumId, int discNumber, boolean shuffle) {
		try {
			if (!playbackService.hasQueue()) {
				enqueueItems(trackId, albumId, discNumber, shuffle, true);
				return;
			}

			showSwipePlayDialog(shuffle, new Activity_Base.ActionCallback() {
				@Override
				public void onItemSelected(int which) {
					if (which == 1) {
						enqueueItems(trackId, albumId, discNumber, shuffle, false);
						return;
					}
					if (which == 2) {
						enqueueItems(trackId, albumId, discNumber, shuffle, true);
					}
				}
			});
		} catch (Exception ex) {}
	}

	/**
	 * A track id wins over an album id; returns false only when neither is set, so the caller can
	 * tell that nothing was queued.
	 */
	public final boolean enqueueItems(long trackId, long albumId, int discNumber, boolean shuffle, boolean isLikePlayAll) {
		if (trackId >= 0L) {
			ArrayList<MediaFile2> itemList = new ArrayList<>();
			itemList.add(new MediaFile2(trackId));

			if (isLikePlayAll) {
				MediaUtils.playTracks(this, itemList, 0, false);
			} else {
				MediaUtils.playList(this, itemList, 1);
			}

			return true;
		}
		if (albumId >= 0L) {
			playAlbumTracks(albumId, discNumber, shuffle, false, isLikePlayAll);
			return true;
		}
		return false;
	}

	/**
	 * A discNumber of 0 or less plays the whole album; start index -1 means no particular start
	 * track.
	 */
	public final void playAlbumTracks(long albumId, int discNumber, boolean shuffle, boolean forceOverride, boolean isLikePlayAll) {
		ArrayList<MediaFile2> itemList = collectAlbumTracks(albumId, discNumber);

		if (shuffle) {
			Collections.shuffle(itemList);
		}

		if (isLikePlayAll) {
			MediaUtils.playTracks(this, itemList, -1, forceOverride);
			return;
		}
		MediaUtils.playList(this, itemList, 1);
	}

	public final void playFromPosition(int position, boolean forceOverride, boolean shuffle, boolean isLikePlayAll) {
		playTracks(position, forceOverride, shuffle, isLikePlayAll, 1);
	}

	/**
	 * The background step does no work; the search runs in onPostExecute on the main thread
	 * against the current items, so a track removed by a reload or hidden by a filter is just not
	 * found and nothing plays.
	 */
	public final void playAllFromTrack(long trackId, long albumId) {
		AsyncRunner.execute(this, true, new AsyncRunner.Task() {
			@Override
			public boolean doInBackground() {
				return true;
			}

			@Override
			public void onPostExecute(boolean result) {
				for (int i = 0; i < items.size(); i++) {
					TrackItem trackItem = items.get(i).trackItem;
					if (trackItem != null && trackItem.trackIdValue == trackId) {
						playOrAskService(i, false, false);
						return;
					}
				}
			}
		});
	}

	/**
	 * Queues the selected track, or the selected album or disc, with action 2 (play next) or 3
	 * (add to now playing), the codes addSongsToPlaylist receives.
	 */
	public final void addSelectionToQueue(int action) {
		try {
			if (trackId >= 0L) {
				ArrayList<MediaFile2> itemList = new ArrayList<>();
				itemList.add(new MediaFile2(trackId));
				addSongsToPlaylist(itemList, action);
				return;
			}
			long selectedAlbumId = albumId;
			if (selectedAlbumId >= 0L) {
				addSongsToPlaylist(collectAlbumTracks(selectedAlbumId, discNumber), action);
			}
		} catch (Exception ex) {}
	}

	/**
	 * Grid styles set the column width from the grid width minus two margins; for example, width
	 * 1080 with margin 16 gives calcColumnWidth(1048, 16). The list style uses four fifths of the
	 * list row height as the row size (100 gives 80) and resets spacing to 0. Returns false only
	 * when the adapter does not exist yet.
	 */
	@Override
	public boolean updateDrawerPadding() {
		super.updateDrawerPadding();
		if (trackListAdapter == null) {
			return false;
		}

		if (MediaUtils.getViewStyle(layoutStyle) != 0) {
			int padding = layoutManager.gridMargin;

			if (prefs.getBoolean("layout_style_grid_margin", false)) {
				padding = layoutManager.wideGridMargin;
			}

			int columnWidth = layoutManager.calcColumnWidth(gridView.getWidth() - padding * 2, padding);

			trackListAdapter.setItemWidth(columnWidth, false);
			gridView.setColumnWidth(columnWidth);
			// refreshCount and rightInset are the left and right insets added to the margin; the
			// top and bottom also add the inset and bottom offset.
			gridView.setPadding(refreshCount + padding, getExtraTopInset() + padding, rightInset + padding, getBottomOffset() + padding);
			gridView.setHorizontalSpacing(padding);
			gridView.setVerticalSpacing(padding + layoutManager.textMargin * 3 / 2);
		} else {
			int itemWidth = MediaUtils.getListItemHeight(this, layoutStyle, pendingStyle);
			boolean compactGrid = MediaUtils.isTallItem(this, layoutStyle);
			itemWidth = itemWidth * 4 / 5;

			trackListAdapter.setItemWidth(itemWidth, compactGrid);
			trackListAdapter.setTextSize(layoutStyle, pendingStyle);

			gridView.setPadding(refreshCount, getExtraTopInset(), rightInset, getBottomOffset());
			gridView.setHorizontalSpacing(0);
			gridView.setVerticalSpacing(0);
		}

		return true;
	}

	/**
	 * With more than one album the user first picks album or track sorting; with a single album
	 * the track sort dialog opens directly.
	 */
	@Override
	public void onSort() {
		if (albumCount > 1) {
			List<CharSequence> itemList = new ArrayList<>();
			itemList.add(MediaUtils.makeIconText(this, R.string.sort_album, R.drawable.ic_menu_album));
			itemList.add(MediaUtils.makeIconText(this, R.string.sort_track, R.drawable.ic_menu_track));
			CharSequence[] sortItems = itemList.toArray(new CharSequence[0]);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.SortMenuTitle));
			builder.setItems(sortItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					if (item == 0) {
						showAlbumSortDialog();
						return;
					}
					showTrackSortDialog();
				}
			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {}
			});

			builder.create().show();
			return;
		}
		showTrackSortDialog();
	}

	@Override
	public void onSettingToggled(String[] items, boolean[] states, int index, boolean checked) {
		// In browser mode 1 the last entry is the large-art switch that fillSettingsChoices placed
		// there (shouldShowBigAd is true whenever the mode is not 2). It is written here directly,
		// and notifySettingChanged is given that key, which handleSettingsBroadcast matches
		// against largeAlbumArtPrefKey.
		if (getBrowserMode() == 1 && index == items.length - 1) {
			prefs.edit().putBoolean(items[index], checked).commit();
			MediaUtils.notifySettingChanged(this, items[index]);
			return;
		}
		super.onSettingToggled(items, states, index, checked);
	}

	/**
	 * Buttons of the multi-select bar. Queue and favourite actions pass the ticked tracks to the
	 * base class; delete and tag edit work on ids; Select All follows the state of its own check.
	 */
	@Override
	public boolean onDownloadAction(int menuId) {
		switch (menuId) {
			case R.id.idMultiSelect2_addToFavorites:
			case R.id.idMultiSelect2_addToNowPlaying:
			case R.id.idMultiSelect2_addToPlaylist:
			case R.id.idMultiSelect2_playNext:
				handleCheckedTracksAction(menuId, false);
				return true;
			case R.id.idMultiSelect2_delete:
			case R.id.idMultiSelect2_editTag:
				handleMultiSelectAction(menuId);
				return true;
			case R.id.idMultiSelect2_play:
				playCheckedTracks(false);
				return true;
			case R.id.idMultiSelect2_selectAll:
				if (isSelectAllChecked()) {
					trackListAdapter.setAllSelected(true, true);
					return true;
				}
				trackListAdapter.setAllSelected(false, true);
				return true;
			case R.id.idMultiSelect2_share:
				MediaUtils.shareTracks(this, null, trackListAdapter.getCheckedTracks());
				return true;
			case R.id.idMultiSelect2_shuffle:
				playCheckedTracks(true);
				return true;
			default:
				return super.onDownloadAction(menuId);
		}
	}

	private void handleCheckedTracksAction(int menuId, boolean flag) {
		try {
			onMultiSelectAction(menuId, flag, null, trackListAdapter.getCheckedTracks());
		} catch (Exception ex) {}
	}

	/**
	 * Delete and tag edit both work on the ticked ids; getCheckedTrackIds returns null on an empty
	 * list, and deleteTracks ignores null or empty input.
	 */
	public final void handleMultiSelectAction(int item) {
		try {
			long[] idList = trackListAdapter.getCheckedTrackIds();
			if (item == R.id.idMultiSelect2_delete) {
				deleteTracks(idList);
				return;
			}
			if (item == R.id.idMultiSelect2_editTag) {
				openTagEditorForSongs(idList);
			}
		} catch (Exception ex) {}
	}

	/**
	 * No confirmation text is passed, unlike the single-track delete; after a completed deletion
	 * the selection bar is closed and the list reloaded.
	 */
	public final void deleteTracks(long[] idList) {
		if (idList != null && idList.length > 0) {
			MediaUtils.deleteTracks(this, idList, null, new MediaUtils.OperationCallback() {
				@Override
				public void onComplete(boolean fromSwiper) {
					hideMultiSelect();
					reloadTracks();
				}

				@Override
				public void onCancel() {}
			});
		}
	}

	/**
	 * Leaves check mode and clears every box; notify true redraws the rows and refreshes the bar
	 * counts.
	 */
	@Override
	public void hideMultiSelect() {
		super.hideMultiSelect();

		try {
			AlbumTrackAdapter adapter = this.trackListAdapter;
			if (adapter != null) {
				adapter.setAllSelected(false, true);
				this.trackListAdapter.setSelectionMode(false);
			}
		} catch (Exception ex) {}
	}

	/**
	 * Boxes are cleared without notifying because a load or filter follows and will redraw; the
	 * bar counts are still updated when the bar is visible.
	 */
	public final void clearSelectionState() {
		try {
			AlbumTrackAdapter adapter = this.trackListAdapter;
			if (adapter != null) {
				adapter.setAllSelected(false, false);
			}
			resetPlayAllInfo();
			if (isMultiSelectVisible()) {
				updateMultiSelectBar(this.trackListAdapter.getCheckedCount(), this.trackListAdapter.getListSize());
			}
		} catch (Exception ex) {}
	}

	/**
	 * Records the row with selectItemInfo, then builds the menu for its kind. It returns the
	 * header title and subtitle, or null when the row cannot be read.
	 */
	@Override
	public String[] getExtraMenuItems(Menu menu, int contentId, int index, long id) {
		try {
			selectItemInfo(index);
			ListItem item = items.get(selectedPosition);

			AlbumItem albumItem = item.albumItem;
			if (albumItem != null) {
				return buildAlbumMenu(menu, albumItem);
			}
			DiscItem discItem = item.discItem;
			if (discItem != null) {
				return buildDiscMenu(menu, discItem);
			}
			TrackItem trackItem = item.trackItem;
			if (trackItem != null) {
				return buildTrackMenu(menu, trackItem);
			}
		} catch (Exception ex) {}

		return null;
	}

	/**
	 * The header subtitle is left null when the artist is blank, and an unnamed album shows just
	 * the unknown-album title.
	 */
	public final String[] buildAlbumMenu(Menu menu, AlbumItem albumItem) {
		try {
			menu.add(0, 58, 0, R.string.insertToNowPlayingPlaylist_contextmenu);
			menu.add(0, 28, 0, R.string.addToNowPlayingPlaylist_contextmenu);
			menu.add(0, 5, 0, R.string.play_selection);
			menu.add(0, 60, 0, R.string.play_shuffle);
			menu.add(1, 111, 0, R.string.add_to_favorites);
			menu.add(1, 1, 0, R.string.add_to_playlist);
			menu.add(2, 52, 0, R.string.action_item_edit_tag);
			menu.add(3, 50, 0, R.string.action_item_download_albumart);
			menu.add(3, 51, 0, R.string.action_item_youtube_search);
			menu.add(4, 100, 0, getString(R.string.search_title) + "...");

			String[] titleInfo = new String[2];

			if (LatencyKeyUtil.isBlank(albumName)) {
				titleInfo[0] = getString(R.string.unknown_album_name);
				return titleInfo;
			}
			titleInfo[0] = LatencyKeyUtil.convertCharset(albumName, charsetName);
			if (!LatencyKeyUtil.isBlank(artistName)) {
				titleInfo[1] = LatencyKeyUtil.convertCharset(artistName, charsetName);
			}

			return titleInfo;
		} catch (Exception ex) {
			return null;
		}
	}

	public final String[] buildDiscMenu(Menu menu, DiscItem discItem) {
		try {
			menu.add(0, 58, 0, R.string.insertToNowPlayingPlaylist_contextmenu);
			menu.add(0, 28, 0, R.string.addToNowPlayingPlaylist_contextmenu);
			menu.add(0, 5, 0, R.string.play_selection);
			menu.add(0, 60, 0, R.string.play_shuffle);
			menu.add(1, 111, 0, R.string.add_to_favorites);
			menu.add(1, 1, 0, R.string.add_to_playlist);

			String[] titleInfo = new String[2];

			if (LatencyKeyUtil.isBlank(albumName)) {
				titleInfo[0] = getString(R.string.unknown_album_name);
				return titleInfo;
			}
			titleInfo[0] = LatencyKeyUtil.convertCharset(albumName, charsetName);

			// A "#" in the disc string is replaced by the number, otherwise the number is appended
			// after a space; for disc 2, "Disc #" and "Disc" both become "Disc 2".
			String discText = getString(R.string.tag_discnum);
			String discLabel = discText.contains("#") ? discText.replace("#", String.valueOf(discItem.discNumber))
					: discText + " " + String.valueOf(discItem.discNumber);
			titleInfo[0] = titleInfo[0] + " - " + discLabel;

			if (!LatencyKeyUtil.isBlank(artistName)) {
				titleInfo[1] = LatencyKeyUtil.convertCharset(artistName, charsetName);
			}

			return titleInfo;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * hasTrack guards the entries that need a real track id: favourites, playlist, album-art
	 * download, share and ringtone. Delete and tag edit are always listed, but enabled only for
	 * paths that pass the file checks.
	 */
	public final String[] buildTrackMenu(Menu menu, TrackItem trackItem) {
		try {
			boolean hasTrack = trackId >= 0L;

			if (playAllFromHereEnabled) {
				menu.add(0, 61, 0, R.string.play_all_from_this);
			}

			menu.add(0, 58, 0, R.string.insertToNowPlayingPlaylist_contextmenu);
			menu.add(0, 28, 0, R.string.addToNowPlayingPlaylist_contextmenu);
			menu.add(0, 5, 0, R.string.play_selection);

			if (hasTrack) {
				if (JMediaContentProvider.isFavorite(this, new MediaFile2(trackId))) {
					menu.add(1, 82, 0, R.string.remove_from_favorites);
				} else {
					menu.add(1, 82, 0, R.string.add_to_favorites);
				}
				menu.add(1, 1, 0, R.string.add_to_playlist);
			}

			menu.add(2, 10, 0, R.string.delete_item).setEnabled(UrlUtils.isSupportedByFeature(trackPath, false));
			menu.add(2, 52, 0, R.string.action_item_edit_tag).setEnabled(AudioFileTypes.isTagEditable(trackPath));
			if (hasTrack) {
				menu.add(3, 50, 0, R.string.action_item_download_albumart);
			}

			if (FeatureFlags.isShareEnabled() && hasTrack) {
				menu.add(3, 19, 0, getString(R.string.share) + "...").setIcon(R.drawable.ic_menu_share);
			}

			menu.add(3, 51, 0, R.string.action_item_youtube_search);
			menu.add(4, 15, 0, getString(R.string.search_title) + "...");

			// Go-to-artist is offered in every mode except artist mode 0, where the artist is
			// already on screen; go-to-album is offered only in genre, album-artist and composer
			// modes.
			if (FeatureFlags.isArtistAlbumLinkEnabled() && hasTrack && !isFromGoto) {
				if (browseMode == 3 || browseMode == 4 || browseMode == 2 || browseMode == 1) {
					menu.add(5, 103, 0, getString(R.string.goto_artist));
				}

				if (browseMode == 3 || browseMode == 4 || browseMode == 2) {
					menu.add(5, 104, 0, getString(R.string.goto_album));
				}
			}

			if (hasTrack && !MediaUtils.isRingtoneLocked(this, trackId)) {
				if (MediaUtils.isRingtone(this, trackId)) {
					menu.add(6, 2, 0, R.string.ringtone_unset_menu);
				} else {
					menu.add(6, 2, 0, R.string.ringtone_menu_short);
				}
			}

			menu.add(7, 27, 0, R.string.file_info);

			String[] titleInfo = new String[2];
			titleInfo[0] = LatencyKeyUtil.convertCharset(trackTitle, charsetName);

			if (!LatencyKeyUtil.isBlank(artistName)) {
				titleInfo[1] = LatencyKeyUtil.convertCharset(artistName, charsetName);
			}

			return titleInfo;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * With swipe menus on, the menu view replaces the dialog. Track rows (15) get a third entry
	 * for title search; album rows (100) get only artist and album.
	 */
	public final void showSearchDialog(int menuId) {
		if (swipeMenuEnabled) {
			showSearchMenu(true, true, menuId == 15, artistName, albumName, trackTitle);
			return;
		}

		List<CharSequence> itemList = new ArrayList<>();
		itemList.add(MediaUtils.makeIconText(this, R.string.search_artist, R.drawable.ic_menu_artist));
		itemList.add(MediaUtils.makeIconText(this, R.string.search_album, R.drawable.ic_menu_album));
		if (menuId == 15) {
			itemList.add(MediaUtils.makeIconText(this, R.string.search_track, R.drawable.ic_menu_track));
		}
		CharSequence[] searchItems = itemList.toArray(new CharSequence[0]);

		new AlertDialog.Builder(this)
				.setTitle(R.string.search_title)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {}
				})
				.setItems(searchItems, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							if (!searchArtist(artistName)) {
								Toast.makeText(AlbumTracksBrowserActivity.this, R.string.auto_playback_state_no_search_result, Toast.LENGTH_SHORT).show();
							}
						} else if (which == 1) {
							if (!searchAlbum(artistName, albumName)) {
								Toast.makeText(AlbumTracksBrowserActivity.this, R.string.auto_playback_state_no_search_result, Toast.LENGTH_SHORT).show();
							}
						} else {
							if (!searchTitle(artistName, trackTitle)) {
								Toast.makeText(AlbumTracksBrowserActivity.this, R.string.auto_playback_state_no_search_result, Toast.LENGTH_SHORT).show();
							}
						}
					}
				}).create().show();
	}

	/**
	 * The dialog order differs from the context-menu ids: 0 attaches the audio file, 1 and 2 start
	 * a ShareTask with true and false, and 3 shares text only.
	 */
	public final void showShareDialog() {
		if (swipeMenuEnabled) {
			showShareMenu(trackTitle, artistName, trackId, albumId, trackPath);
			return;
		}

		CharSequence[] shareItems = {
				MediaUtils.makeIconText(this, R.string.audiofile_attachment, R.drawable.ic_menu_track),
				MediaUtils.makeIconText(this, R.string.albumart_audio_attachment, R.drawable.ic_menu_track),
				MediaUtils.makeIconText(this, R.string.albumart_attachment, R.drawable.ic_menu_background_mode),
				MediaUtils.makeIconText(this, R.string.nothing_attachment, R.drawable.ic_menu_empty)};

		new AlertDialog.Builder(this)
				.setTitle(R.string.share)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {}
				})
				.setItems(shareItems, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String[] shareInfo = MediaUtils.getAttachmentPaths(AlbumTracksBrowserActivity.this, trackTitle, artistName, charsetName);
						switch (which) {
							case 0:
								MediaUtils.shareAudioFile(AlbumTracksBrowserActivity.this, shareInfo[0], shareInfo[1], trackPath, true);
								break;
							case 1:
								new ShareTask(AlbumTracksBrowserActivity.this, true, shareInfo[0], shareInfo[1], trackId, albumId, trackPath).execute(new Void[0]);
								break;
							case 2:
								new ShareTask(AlbumTracksBrowserActivity.this, false, shareInfo[0], shareInfo[1], trackId, albumId, trackPath).execute(new Void[0]);
								break;
							case 3:
								MediaUtils.shareText(AlbumTracksBrowserActivity.this, shareInfo[0], shareInfo[1]);
								break;
							default:
								break;
						}
					}
				}).create().show();
	}

	/**
	 * True when the big-layout resource flag is set or whenever the browser mode is not 2; it
	 * gates the large album-art layouts and the extra settings entry.
	 */
	public final boolean shouldShowBigAd() {
		return getResources().getBoolean(R.bool.needBigAD) || getBrowserMode() != 2;
	}

	public final void cancelLoadTask() {
		AsyncRunner task = loadTask;
		if (task != null) {
			task.cancel(true);
		}
	}

	/**
	 * Observers are reset, boxes cleared and any earlier load cancelled first, so two loads cannot
	 * race to applyItems. The MediaStore loader is used only when date-added is unsupported and
	 * the mode is neither album artist nor composer; otherwise ArtistListLoader does the work.
	 */
	public final void loadTrackList(boolean async) {
		try {
			resetContentObserver();
			clearSelectionState();
			cancelLoadTask();

			if (async) {
				// The HUD is shown in onPreExecute and dismissed both on completion and on cancel,
				// with the grace and minimum show times passed to ProgressHud.
				final ProgressHud progressHud = ProgressHud.create(this)
						.setStyle(ProgressHud.HudStyle.SPIN_INDETERMINATE).setAnimationSpeed(2).setGracePeriod(500)
						.setMinShowTime(300).setDimAmount(0.2F);

				(loadTask = new AsyncRunner<String, Integer, Void>() {
					public ArrayList<ListItem> result = null;

					@Override
					public void onPostExecute(Void unused) {
						super.onPostExecute(unused);
						applyItems(result);
						progressHud.dismiss();
					}

					@Override
					public Void doInBackground(String... params) {
						if (!FeatureFlags.isDateAddedSupported() && browseMode != 3 && browseMode != 4) {
							result = loadAlbumTracksFromMediaStore(AlbumTracksBrowserActivity.this);
						} else {
							result = loadAlbumTracksFromLibrary(AlbumTracksBrowserActivity.this);
						}
						return null;
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						progressHud.dismiss();
					}

					@Override
					public void onPreExecute() {
						super.onPreExecute();
						progressHud.show();
					}
				}).execute(new String[0]);
				return;
			}

			if (!FeatureFlags.isDateAddedSupported() && browseMode != 3 && browseMode != 4) {
				applyItems(loadAlbumTracksFromMediaStore(this));
			} else {
				applyItems(loadAlbumTracksFromLibrary(this));
			}

			// Only the synchronous path scrolls. Position 0 goes to the top after a sort change;
			// -1 asks scrollToCurrentItem to find the playing track, which it does only when
			// mIsExpanded is set.
			if (scrollToTopOnReload) {
				scrollToCurrentItem(false, 0);
			} else {
				scrollToCurrentItem(false, -1);
			}
			scrollToTopOnReload = false;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * allItems is copied before filtering, so it always holds the full result of the last load;
	 * filterItems then replaces items.
	 */
	public final void applyItems(ArrayList<ListItem> newItems) {
		try {
			this.items = newItems;
			(allItems = new ArrayList<>()).addAll(this.items);
			if (!TextUtils.isEmpty(filterQuery)) {
				filterItems(filterQuery);
			}

			// Counts and numbering come from the filtered list before any padding is added, so
			// filler rows are never counted or numbered.
			albumCount = 0;
			trackCount = 0;
			for (ListItem item : this.items) {
				if (item.albumItem != null) {
					albumCount++;
					continue;
				}
				if (item.trackItem != null) {
					item.trackItem.listIndex = trackCount++;
				}
			}

			// Example with two columns: album A with three tracks, then album B, becomes [A, blank
			// album, t1, t2, t3, blank track, B, blank album, ...]. groupCount restarts at each
			// header, and one blank track is added whenever a group ends on an odd count.
			if (isTwoColumnsActive()) {
				// pad each group to an even count so that album and disc headers start a new row
				ArrayList<ListItem> sourceItems = new ArrayList<>(this.items);
				this.items.clear();
				int groupCount = 0;
				for (ListItem item : sourceItems) {
					if (item.albumItem != null) {
						if (groupCount > 0 && groupCount % 2 == 1) {
							this.items.add(new ListItem(new TrackItem()));
						}
						this.items.add(item);
						this.items.add(new ListItem(new AlbumItem(item.albumItem.index, -1L, "", -1L)));
					} else {
						if (item.discItem == null) {
							if (item.trackItem != null) {
								this.items.add(item);
								groupCount++;
							}
							continue;
						}
						if (groupCount > 0 && groupCount % 2 == 1) {
							this.items.add(new ListItem(new TrackItem()));
						}
						this.items.add(item);
						this.items.add(new ListItem(new DiscItem()));
					}
					groupCount = 0;
				}
			}

			// The title is updated here only for an album in browser mode 2, the case onCreate
			// left open; the scroll position is restored after the adapter has the new rows.
			trackListAdapter.notifyDataSetChanged();
			if (albumIdText != null && getBrowserMode() == 2) {
				updateTitle();
			}
			updateCountText();
			restoreListState();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Handles only album and artist ids; with neither, the cursor stays null and an empty list is
	 * returned. Each album row of the cursor leads to a track query under trackSortClause, and
	 * albums without tracks are skipped.
	 */
	public final ArrayList<ListItem> loadAlbumTracksFromMediaStore(Context context) {
		ArrayList<ListItem> list = new ArrayList<>();
		Cursor cursor = null;
		Cursor trackCursor = null;
		try {
			String[] projection = {"_id", "title", "artist", "album", "duration", "track", "_data"};
			// The extra genre column is requested only when that BuildUtils check is true;
			// genreColumn stays -1 otherwise and no genre is read.
			if (BuildUtils.supportsCutoutModeAlways()) {
				List<String> columns = Arrays.asList(projection);
				ArrayList<String> extendedColumns = new ArrayList<>(columns);
				extendedColumns.add("genre");
				projection = extendedColumns.toArray(new String[extendedColumns.size()]);
			}

			long albumIdValue = albumIdText != null ? Long.valueOf(albumIdText) : -1L;
			long artistIdValue = artistIdText != null ? Long.valueOf(artistIdText) : -1L;

			if (this.albumIdText != null) {
				cursor = AlbumBrowserActivity.queryAlbum(context, albumIdValue, sortClause);
			} else if (this.artistIdText != null) {
				cursor = AlbumBrowserActivity.queryArtistAlbums(context, artistIdValue, sortClause);
			} else {
				cursor = null;
			}

			if (cursor != null && cursor.getCount() > 0) {
				// Album cursors may name the id column album_id or _id, so the lookup tries
				// album_id first.
				int albumIdColumn = cursor.getColumnIndex("album_id");
				if (albumIdColumn < 0) {
					albumIdColumn = cursor.getColumnIndexOrThrow("_id");
				}
				int albumColumn = cursor.getColumnIndexOrThrow("album");
				int yearColumn = cursor.getColumnIndexOrThrow("minyear");
				if (cursor.getColumnIndex("numsongs_by_artist") < 0) {
					cursor.getColumnIndexOrThrow("numsongs");
				}

				cursor.moveToFirst();
				int listIndex = 0;
				for (int albumIndex = 0; albumIndex < cursor.getCount(); albumIndex++) {
					long currentAlbumId = cursor.getLong(albumIdColumn);
					trackCursor = TrackBrowserActivity.queryTracks(context, projection, artistIdValue, currentAlbumId, trackSortClause, false);
					if (trackCursor != null && trackCursor.getCount() > 0) {
						ArrayList<TrackItem> tracks = new ArrayList<>();
						int idColumn = trackCursor.getColumnIndexOrThrow("_id");
						int titleColumn = trackCursor.getColumnIndexOrThrow("title");
						int artistColumn = trackCursor.getColumnIndexOrThrow("artist");
						int trackAlbumColumn = trackCursor.getColumnIndexOrThrow("album");
						int durationColumn = trackCursor.getColumnIndexOrThrow("duration");
						int trackNumberColumn = trackCursor.getColumnIndexOrThrow("track");
						int dataColumn = trackCursor.getColumnIndexOrThrow("_data");
						int genreColumn = trackCursor.getColumnIndex("genre");

						trackCursor.moveToFirst();
						String genre = "";
						long totalDuration = 0L;
						boolean hasMultipleDiscs = false;
						int previousDisc = -1;
						for (int t = 0; t < trackCursor.getCount(); t++) {
							long currentTrackId = trackCursor.getLong(idColumn);
							String title = trackCursor.getString(titleColumn);
							// The TrackItem gets disc -1 for now; the real disc number is set
							// below only when the album turns out to have more than one disc.
							TrackItem trackItem = new TrackItem(listIndex, -1, artistIdValue, currentAlbumId, currentTrackId, title);
							trackItem.artistName = trackCursor.getString(artistColumn);
							trackItem.albumName = trackCursor.getString(trackAlbumColumn);
							trackItem.durationMs = trackCursor.getInt(durationColumn);
							trackItem.trackNumber = trackCursor.getInt(trackNumberColumn);
							trackItem.path = trackCursor.getString(dataColumn);
							if (genreColumn >= 0 && !TextUtils.isEmpty(trackItem.genre = trackCursor.getString(genreColumn))) {
								genre = trackItem.genre;
							}
							totalDuration += (long) trackItem.durationMs;
							// the disc number is encoded in the thousands of the track number
							int disc = trackItem.trackNumber / 1000;
							// Multi-disc is detected by a change of disc between neighbouring
							// tracks: numbers 1001, 1002, 2001 give discs 1, 1, 2, which sets the
							// flag; plain numbers under 1000 all give disc 0.
							if (previousDisc >= 0 && previousDisc != disc) {
								hasMultipleDiscs = true;
							}
							tracks.add(trackItem);
							trackCursor.moveToNext();
							listIndex++;
							previousDisc = disc;
						}

						if (tracks.size() > 0) {
							String currentAlbumName = cursor.getString(albumColumn);
							AlbumItem albumItem = new AlbumItem(albumIndex, currentAlbumId, currentAlbumName, artistIdValue);
							albumItem.year = cursor.getInt(yearColumn);
							albumItem.trackCount = tracks.size();
							albumItem.totalDuration = totalDuration;
							albumItem.genreName = genre;
							albumItem.hasMultipleDiscs = hasMultipleDiscs;
							list.add(new ListItem(albumItem));

							ListItem discHeader = null;
							int positionInGroup = 0;
							int lastDisc = -1;
							for (TrackItem trackItem : tracks) {
								if (hasMultipleDiscs) {
									int disc = trackItem.trackNumber / 1000;
									// A new header starts on each change to a positive disc
									// number, and the previous header is given the number of
									// tracks counted since it began. Tracks with disc 0 never open
									// a header.
									if (disc > 0 && lastDisc != disc) {
										if (discHeader != null) {
											DiscItem previousDiscItem = discHeader.discItem;
											if (previousDiscItem != null) {
												previousDiscItem.discTrackCount = positionInGroup;
											}
										}
										DiscItem discItem = new DiscItem(currentAlbumId, disc, currentAlbumName);
										discHeader = new ListItem(discItem);
										list.add(discHeader);
										positionInGroup = 0;
									}
									trackItem.discNumber = disc;
									lastDisc = disc;
								}
								trackItem.discIndex = positionInGroup;
								trackItem.albumTrackCount = albumItem.trackCount;
								list.add(new ListItem(trackItem));
								positionInGroup++;
							}
						}
					}
					// Each album's track cursor is closed before the next album is queried; on an
					// exception both cursors are closed and the rows built so far are returned.
					if (trackCursor != null) {
						trackCursor.close();
					}
					cursor.moveToNext();
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception ex) {
			if (trackCursor != null) {
				trackCursor.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Builds the same row layout from ArtistListLoader groups. With an album id, the artist,
	 * genre, album-artist and composer loads are narrowed to that album; in pure album mode the
	 * album id is itself the key and no extra filter is used.
	 */
	public final ArrayList<ListItem> loadAlbumTracksFromLibrary(Context context) {
		ArrayList<ListItem> list = new ArrayList<>();
		try {
			Logger.startTimer();
			Logger.log("EXTMETA: getAlbumTrackInfos_v2: artist_id: " + this.artistIdText + ",  album_id: " + this.albumIdText + ",  genre_id: "
					+ this.genreId + ",  albumartist_id: " + this.albumArtistId + ",  composer_id: " + this.composerId + ", ");
			ArrayList<ArtistListLoader.ArtistGroup> groups = new ArrayList<>();
			SearchParams params;
			if (this.albumIdText != null) {
				params = new SearchParams();
				params.appendAnd("album_id = " + this.albumIdText);
			} else {
				params = null;
			}

			if (artistIdText != null) {
				groups = ArtistListLoader.load(context, 0, artistIdText, params);
			} else if (genreId != null) {
				groups = ArtistListLoader.load(context, 11, genreId, params);
			} else if (albumArtistId != null) {
				groups = ArtistListLoader.load(context, 2, albumArtistId, params);
			} else if (composerId != null) {
				groups = ArtistListLoader.load(context, 3, composerId, params);
			} else if (albumIdText != null) {
				groups = ArtistListLoader.load(context, 1, albumIdText, null);
			}

			int listIndex = 0;
			for (ArtistListLoader.ArtistGroup group : groups) {
				ArrayList<ArtistListLoader.AlbumGroup> albums = group.albums;
				// albumIndex restarts in each artist group, so the first album of every group has
				// index 0 and is drawn without the top spacer.
				int albumIndex = 0;
				for (ArtistListLoader.AlbumGroup album : albums) {
					ArrayList<TrackItem> tracks = new ArrayList<>();
					int previousDisc = -1;
					boolean hasMultipleDiscs = false;
					for (ArtistListLoader.TrackItem track : album.tracks) {
						TrackItem trackItem = new TrackItem(listIndex, -1, track);
						int disc = track.trackNumber / 1000;
						if (previousDisc >= 0 && previousDisc != disc) {
							hasMultipleDiscs = true;
						}
						tracks.add(trackItem);
						listIndex++;
						previousDisc = disc;
					}

					// disc headers only make sense when tracks are sorted by track number
					if ((browseMode == 0 || browseMode == 1 || browseMode == 3 || browseMode == 4)
							&& prefs.getInt(TrackBrowserActivity.getTrackSortModeKey(), 4) != 4) {
						// Modes 0, 1, 3 and 4 drop disc headers unless the track sort mode is 4
						// (the default), which the track sort dialog lists as track number; genre
						// mode keeps them under any sort.
						hasMultipleDiscs = false;
					}

					if (tracks.size() > 0) {
						String currentAlbumName = album.albumName;
						AlbumItem albumItem = new AlbumItem(albumIndex, album);
						albumItem.hasMultipleDiscs = hasMultipleDiscs;
						list.add(new ListItem(albumItem));

						ListItem discHeader = null;
						int lastDisc = -1;
						int positionInGroup = 0;
						for (TrackItem trackItem : tracks) {
							if (hasMultipleDiscs) {
								int disc = trackItem.trackNumber / 1000;
								if (disc > 0 && lastDisc != disc) {
									if (discHeader != null) {
										DiscItem previousDiscItem = discHeader.discItem;
										if (previousDiscItem != null) {
											previousDiscItem.discTrackCount = positionInGroup;
										}
									}
									discHeader = new ListItem(new DiscItem(album.albumId, disc, currentAlbumName));
									list.add(discHeader);
									positionInGroup = 0;
								}
								trackItem.discNumber = disc;
								lastDisc = disc;
							}
							trackItem.discIndex = positionInGroup;
							trackItem.albumTrackCount = albumItem.trackCount;
							list.add(new ListItem(trackItem));
							positionInGroup++;
						}
					}
					albumIndex++;
				}
			}
			Logger.stopTimer("initAlbumList");
		} catch (Exception ex) {}
		return list;
	}

	/**
	 * Posted so the image is read after the grid exists and onCreate has finished.
	 */
	private void postBackgroundLoad() {
		gridView.post(new Runnable() {
			@Override
			public void run() {
				loadBackground();
			}
		});
	}

	/**
	 * albumArt is cleared first so refreshTheme cannot reuse an old image if this load finds none.
	 * Artist and album modes try the album or artist art, falling back to the artist image only
	 * when an artist id is known; album-artist and composer modes use a prefixed cache key; genre
	 * mode gets no image.
	 */
	private void loadBackground() {
		Bitmap bitmap = null;
		albumArt = null;

		if (prefs.getBoolean("albumwindow_setbackground_FLAG", true)) {
			if (browseMode == 0 || browseMode == 1 || browseMode == 3 || browseMode == 4) {
				try {
					long artistNum = artistIdText != null ? Long.valueOf(artistIdText) : -1L;
					long albumNum = albumIdText != null ? Long.valueOf(albumIdText) : -1L;
					int imageSearchMode = prefs.getInt("artist_image_search_method", 0);

					if (browseMode == 0 || browseMode == 1) {
						bitmap = AlbumArtLoader.getArtworkForIds(this, -1L, albumNum, artistNum, 0);

						if (bitmap == null && artistNum >= 0L) {
							bitmap = ArtworkCache.loadBitmap(this, AlbumArtLoader.albumArtDim, 3, null, -1L, -1L, artistNum, false, imageSearchMode);
						}
					} else if (browseMode == 3) {
						String cacheKey = "albumartist_" + LatencyKeyUtil.makeKey(albumArtistId);
						bitmap = ArtworkCache.loadBitmap(this, AlbumArtLoader.albumArtDim, 3, cacheKey, -1L, -1L, -1L, false, imageSearchMode);
					} else if (browseMode == 4) {
						String cacheKey = "composer_" + LatencyKeyUtil.makeKey(composerId);
						bitmap = ArtworkCache.loadBitmap(this, AlbumArtLoader.albumArtDim, 3, cacheKey, -1L, -1L, -1L, false, imageSearchMode);
					}
				} catch (Exception ex) {}
			}
		}

		applyBackground(bitmap);
	}

	/**
	 * If applyAlbumTint accepts the bitmap, it is remembered in albumArt. Otherwise it is drawn
	 * blurred behind the grid over a blend of the theme colours, dimmed with alpha 0.4 unless
	 * noBackgroundDim is set. Without a bitmap the tint is tried with null, and failing that the
	 * theme background colour is set.
	 */
	private void applyBackground(Bitmap bitmap) {
		if (bitmap != null) {
			if (applyAlbumTint(gridView, layoutStyle, bitmap)) {
				albumArt = bitmap;
				return;
			}
			int color = ColorMath.blend(ThemeUtils.getBackgroundColor(), ThemeUtils.getOverlayColor());
			float alpha = noBackgroundDim ? 0.0F : 0.4F;

			BackgroundRenderer.applyBackground(this, gridView, bitmap, false, 0, alpha, ThemeUtils.getBlurAmount(), 1, null, color, 0);
			return;
		}
		if (!applyAlbumTint(gridView, layoutStyle, null)) {
			gridView.setBackgroundColor(ThemeUtils.getBackgroundColor());
		}
	}

	/**
	 * Reacts to settings changed elsewhere. Most branches clear or invalidate artwork and reset
	 * the adapter; the two-column switches reload, because the filler rows are built in
	 * applyItems.
	 */
	@Override
	public void handleSettingsBroadcast(String settingName, Intent intent) {
		super.handleSettingsBroadcast(settingName, intent);

		try {
			if (settingName.equalsIgnoreCase("CharacterSetChange")) {
				ArtworkCache.clearCache();
				trackListAdapter.notifyDataSetChanged();
			} else if (settingName.equalsIgnoreCase("LayoutStyleChange")) {
				// A new layout style for this screen's key only resets the adapter; a new text
				// size also becomes pendingStyle and updates the row sizes before the reset.
				if (intent.getIntExtra(getSubtitle(), -1) >= 0) {
					resetAdapter(gridView, trackListAdapter, false);
				}
				int textSize = intent.getIntExtra("layout_textsize", -1);
				if (textSize >= 0) {
					pendingStyle = textSize;
					updateDrawerPadding();
					resetAdapter(gridView, trackListAdapter, true);
				}
			} else if (settingName.equalsIgnoreCase("ShowAlbumart")) {
				// Acts only when the broadcast carries this screen's own album-art key, since each
				// tab has its own.
				if (intent.hasExtra(albumArtPrefKey)) {
					showAlbumArt = intent.getBooleanExtra(albumArtPrefKey, true);
					ArtworkCache.clearCache();
					updateDrawerPadding();
					resetAdapter(gridView, trackListAdapter, true);
				}
			} else if (settingName.equalsIgnoreCase(largeAlbumArtPrefKey)) {
				showLargeAlbumArt = prefs.getBoolean(largeAlbumArtPrefKey, true);
				resetAdapter(gridView, trackListAdapter, false);
			} else if (settingName.equalsIgnoreCase("browser_albumart_bw")) {
				ArtworkCache.clearCache();
				resetAdapter(gridView, trackListAdapter, true);
			} else if (settingName.equalsIgnoreCase("BackgroundFlagChange")) {
				loadBackground();
			} else if (settingName.equalsIgnoreCase("TagChanged")) {
				trackListAdapter.notifyDataSetChanged();
			} else if (settingName.equalsIgnoreCase("browser_use_swipe_buttons")) {
				trackListAdapter.refreshSwipeSetting();
				resetAdapter(gridView, trackListAdapter, true);
			} else if (settingName.equalsIgnoreCase("browser_two_columns_portrait") || settingName.equalsIgnoreCase("browser_two_columns_landscape")) {
				reloadTracks();
			} else if (settingName.equalsIgnoreCase("album_image_search_method")) {
				imageSearchMethod = prefs.getInt("album_image_search_method", 1);
				ArtworkCache.invalidate(1);
				ArtworkCache.invalidate(32);
				ArtworkCache.invalidate(0);
				ArtworkCache.invalidate(6);
				trackListAdapter.notifyDataSetChanged();
			}
		} catch (Exception ex) {}
	}

	/**
	 * The large album-art switch is added at the end of the list, and fillSettingsChoices fills
	 * that same last slot under the same shouldShowBigAd condition, so the two lists stay the same
	 * length.
	 */
	@Override
	public List<CharSequence> buildSettingsList() {
		List<CharSequence> settingsList = super.buildSettingsList();

		if (shouldShowBigAd()) {
			settingsList.add(getString(R.string.show_large_albumart_title));
		}

		return settingsList;
	}

	@Override
	public void fillSettingsChoices(String[] items, boolean[] states, boolean[] enabled) {
		super.fillSettingsChoices(items, states, enabled);

		if (shouldShowBigAd()) {
			int last = items.length - 1;
			String key = items[last] = largeAlbumArtPrefKey;
			states[last] = prefs.getBoolean(key, true);
			enabled[last] = false;
		}
	}

	/**
	 * Artist, album-artist and composer modes offer title, year and song count; other modes also
	 * offer artist with title or year. Date added is appended only when isDateAddedSupported() is
	 * true. The stored mode is marked with ▲ for ascending or ▽ for descending, and a mode missing
	 * from the list marks the first row instead.
	 */
	public void showAlbumSortDialog() {
		Integer sortDateAdded = 5;
		Integer sortNumSongs = 4;
		Integer sortYear = 3;
		Integer sortAlbumName = 0;
		hideMultiSelect();

		int mode = AlbumBrowserActivity.browseModeFor(artistIdText, genreId, composerId, albumArtistId);
		sortMode = prefs.getInt(sortModePref, AlbumBrowserActivity.defaultSortMode(mode));

		Logger.log("EXTMETA: AlbumTracksBrowser: sort: mode: " + sortModePref + ", order: " + sortOrderPref);

		String title = getString(R.string.AlbumBrowserSortOrderTitleContextMenu);
		String artist = getString(R.string.CursorArtistSortOrderContextMenu);
		String year = getString(R.string.AlbumBrowserSortOrderYearContextMenu);

		List<CharSequence> itemList = new ArrayList<>();
		final List<Integer> sortList = new ArrayList<>();

		if (browseMode != 0 && browseMode != 3 && browseMode != 4) {
			itemList.add(title);
			itemList.add(artist + " / " + title);
			itemList.add(artist + " / " + year);
			itemList.add(year);
			itemList.add(getResources().getString(R.string.AlbumBrowserSortOrderNumberOfSongsContextMenu));
			sortList.add(sortAlbumName);
			sortList.add(Integer.valueOf(1));
			sortList.add(Integer.valueOf(2));
			sortList.add(sortYear);
			sortList.add(sortNumSongs);

			if (!FeatureFlags.isDateAddedSupported()) {
				if (browseMode == 3 || browseMode == 4) {
					itemList.add(getResources().getString(R.string.CursorDateAddedSortOrderContextMenu));
					sortList.add(sortDateAdded);
				}
			} else {
				itemList.add(getResources().getString(R.string.CursorDateAddedSortOrderContextMenu));
				sortList.add(sortDateAdded);
			}
		} else {
			itemList.add(title);
			itemList.add(year);
			itemList.add(getResources().getString(R.string.AlbumBrowserSortOrderNumberOfSongsContextMenu));
			sortList.add(sortAlbumName);
			sortList.add(sortYear);
			sortList.add(sortNumSongs);

			if (FeatureFlags.isDateAddedSupported()) {
				itemList.add(getResources().getString(R.string.CursorDateAddedSortOrderContextMenu));
				sortList.add(sortDateAdded);
			}
		}

		// sortIndex falls back to 0 when the stored mode is not among the offered ones.
		sortIndex = 0;

		for (int i = 0; i < sortList.size(); i++) {
			if (sortList.get(i).intValue() == sortMode) {
				sortIndex = i;
				break;
			}
		}

		StringBuilder builder = new StringBuilder(itemList.get(sortIndex));
		if (prefs.getInt(sortOrderPref, 0) == 0) {
			builder.append("    (\u25b2)");
		} else {
			builder.append("    (\u25bd)");
		}
		itemList.set(sortIndex, builder.toString());

		CharSequence[] sortItems = itemList.toArray(new CharSequence[0]);

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(R.string.SortSubMenuTitle)
				.setNegativeButton(R.string.descending, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// The radio choice is saved only here, together with the direction; the
						// clause is rebuilt, and the synchronous reload scrolls to the top because
						// scrollToTopOnReload is set. buildAlbumSortClause has clauses only for
						// modes 0, 3 and 4.
						MediaUtils.putIntPref(AlbumTracksBrowserActivity.this, sortModePref, sortMode);
						MediaUtils.putIntPref(AlbumTracksBrowserActivity.this, sortOrderPref, 1);
						refreshSortClause();
						scrollToTopOnReload = true;
						reloadTracks();
						resetPlayAllInfo();
					}
				})
				.setPositiveButton(R.string.ascending, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						MediaUtils.putIntPref(AlbumTracksBrowserActivity.this, sortModePref, sortMode);
						MediaUtils.putIntPref(AlbumTracksBrowserActivity.this, sortOrderPref, 0);
						refreshSortClause();
						scrollToTopOnReload = true;
						reloadTracks();
						resetPlayAllInfo();
					}
				})
				.setSingleChoiceItems(sortItems, sortIndex, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						sortMode = sortList.get(id);
					}
				});

		alert.create().show();
	}

	/**
	 * Uses TrackBrowserActivity's sort keys, so the choice also changes that screen. The stored
	 * mode maps to rows as 4 track number, 0 title and 5 duration, with 4 as the default.
	 */
	public final void showTrackSortDialog() {
		hideMultiSelect();

		final String sortModeKey = TrackBrowserActivity.getTrackSortModeKey();
		final String sortOrderKey = TrackBrowserActivity.getTrackSortOrderKey();

		sortMode = prefs.getInt(sortModeKey, 4);
		List<CharSequence> itemList = new ArrayList<>();
		final List<Integer> sortList = new ArrayList<>();

		itemList.add(getString(R.string.tag_tracknum));
		itemList.add(getString(R.string.CursorTitleSortOrderContextMenu));
		itemList.add(getResources().getString(R.string.CursorDurationSortOrderContextMenu));

		sortList.add(Integer.valueOf(4));
		sortList.add(Integer.valueOf(0));
		sortList.add(Integer.valueOf(5));

		sortIndex = 0;

		for (int i = 0; i < sortList.size(); i++) {
			if (sortList.get(i).intValue() == sortMode) {
				sortIndex = i;
				break;
			}
		}

		StringBuilder builder = new StringBuilder(itemList.get(sortIndex));
		if (prefs.getInt(sortOrderKey, 0) == 0) {
			builder.append("    (\u25b2)");
		} else {
			builder.append("    (\u25bd)");
		}
		itemList.set(sortIndex, builder.toString());

		CharSequence[] sortItems = itemList.toArray(new CharSequence[0]);

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(R.string.SortSubMenuTitle)
				.setNegativeButton(R.string.descending, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						MediaUtils.putIntPref(AlbumTracksBrowserActivity.this, sortModeKey, sortMode);
						MediaUtils.putIntPref(AlbumTracksBrowserActivity.this, sortOrderKey, 1);
						refreshTrackSortClause();
						scrollToTopOnReload = true;
						reloadTracks();
						resetPlayAllInfo();
					}
				})
				.setPositiveButton(R.string.ascending, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						MediaUtils.putIntPref(AlbumTracksBrowserActivity.this, sortModeKey, sortMode);
						MediaUtils.putIntPref(AlbumTracksBrowserActivity.this, sortOrderKey, 0);
						refreshTrackSortClause();
						scrollToTopOnReload = true;
						reloadTracks();
						resetPlayAllInfo();
					}
				})
				.setSingleChoiceItems(sortItems, sortIndex, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						sortMode = sortList.get(id);
					}
				});

		alert.create().show();
	}

	/**
	 * Only logs; callers use it as a marker after lists change.
	 */
	private void resetPlayAllInfo() {
		Logger.log("PL: reset play all info");
	}

	/**
	 * Saves the scroll position, reloads on this thread (applyItems restores the position) and
	 * then sends the track-sort-changed broadcast.
	 */
	public final void reloadTracks() {
		saveListState();
		loadTrackList(false);
		Logger.sendBroadcast(this, new Intent("com.selneria.jetaudio.tracksortchanged"));
	}

	public final void refreshSortClause() {
		sortClause = buildAlbumSortClause(this, sortModePref, sortOrderPref);
	}

	public final void refreshTrackSortClause() {
		trackSortClause = TrackBrowserActivity.getTrackSortOrder(this);
	}

	/**
	 * Runs only when mIsExpanded is set, the call is immediate, or an explicit position is given.
	 * With a negative position, the playing track is searched only when parentType is 1 and
	 * arrowDownTop is false, otherwise -1 is passed on. mIsExpanded is cleared on every call.
	 */
	@Override
	public void scrollToCurrentItem(boolean immediate, int position) {
		try {
			if (mIsExpanded || immediate || position >= 0) {
				MediaFile2 currentFile = MediaUtils.getCurrentFile();
				if (currentFile != null && currentFile.hasId() && trackListAdapter != null) {
					ArrayList<ListItem> currentItems = this.items;
					if (currentItems != null && currentItems.size() > 0) {
						if (position < 0) {
							if (parentType == 1 && !arrowDownTop) {
								position = -1;
								// The loop does not stop at a match, so when a track appears more
								// than once the last row wins. When the row two places above the
								// match is a disc header, the target moves one row up so the disc
								// label stays in view.
								for (int i = 0; ; i++) {
									long trackIdValue;
									long currentId;
									try {
										if (i >= this.items.size()) {
											break;
										}
										TrackItem trackItem = this.items.get(i).trackItem;
										if (trackItem == null) {
											continue;
										}
										trackIdValue = trackItem.trackIdValue;
										currentId = currentFile.getId();
									} catch (Exception ex) {
										break;
									}
									if (trackIdValue == currentId) {
										if (i >= 2) {
											DiscItem discItem;
											try {
												discItem = this.items.get(i - 2).discItem;
											} catch (Exception ex) {
												position = i;
												break;
											}
											if (discItem != null) {
												position = i - 1;
											} else {
												position = i;
											}
										} else {
											position = i;
										}
									}
								}
							} else {
								position = -1;
							}
						}
						scrollToPosition(trackListAdapter, position);
					}
				}
			}
		} catch (Exception ex) {}
		mIsExpanded = false;
	}

	/**
	 * Uses albumId and artistId left by selectItemInfo; album and disc rows get a 250-pixel image,
	 * and track rows or a failed lookup return null.
	 */
	@Override
	public Bitmap getAlbumBitmap(int size) {
		Bitmap bitmap = null;
		try {
			ListItem item = items.get(selectedPosition);
			int searchMethod = prefs.getInt("album_image_search_method", 1);
			if (item.albumItem != null) {
				return ArtworkCache.loadBitmap(this, 250, 1, null, -1L, albumId, artistId, true, searchMethod);
			}
			if (item.discItem != null) {
				bitmap = ArtworkCache.loadBitmap(this, 250, 1, null, -1L, albumId, artistId, true, searchMethod);
			}
		} catch (Exception ex) {}
		return bitmap;
	}

	@Override
	public void setupTopStatusbar() {
		super.setupTopStatusbar();
		try {
			// Makes the sort button of the top bar visible on this screen.
			topStatusbar.findViewById(R.id.do_sort).setVisibility(View.VISIBLE);
		} catch (Exception ex) {}
	}

	@Override
	public void handleWebServer(Intent intent, int requestCode) {
		super.handleWebServer(intent, requestCode);
	}

	/**
	 * The base filter setting counts only when FeatureFlags allows filtering.
	 */
	@Override
	public boolean isFilterEnabled() {
		if (!FeatureFlags.isFilterSupported()) {
			return false;
		}
		return super.isFilterEnabled();
	}

	/**
	 * getExtraMenuItems both records the row and fills the menu; the header title joins the
	 * returned title and subtitle, and nothing is styled when it returns null.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		if (!contextMenuDisabled) {
			try {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				String[] titleInfo = getExtraMenuItems(menu, view.getId(), info.position, info.id);
				if (titleInfo != null) {
					menu.setHeaderTitle(LatencyKeyUtil.joinArtistAlbum(titleInfo[0], titleInfo[1]));
					applyContextMenuStyle(menu);
				}
			} catch (Exception ex) {}
		}
	}

	/**
	 * Draws the three row kinds straight from the activity's items list. createView inflates the
	 * layout for the row kind and wires its listeners once; bindView fills a (possibly recycled)
	 * view for a position and cancels the image request left from its previous row.
	 */
	public class AlbumTrackAdapter extends BaseListAdapter {
		/**
		 * Grid cell width, or list row height; 0 keeps the layout's own size. multiLineTitle lets
		 * a list title take three lines instead of two.
		 */
		public int artworkWidth = 0;
		/**
		 * Set with artworkWidth by setItemWidth; createView reads it when choosing a list title's
		 * line limit.
		 */
		public boolean multiLineTitle = false;
		/**
		 * List text sizes in pixels for the "layout_textsize" setting; 0 keeps the layout's own.
		 */
		public int baseTextSize = 0;
		/**
		 * Filled together by setTextSize; bindView scales them for album headers (1.2 and 1.1
		 * times) and uses them as they are for list rows.
		 */
		public int listTextSize = 0;
		public int numberTextSize = 0;
		public int durationTextSize = 0;

		/**
		 * Redraws only when the width or line flag changed, since updateDrawerPadding may call
		 * this on every layout pass.
		 */
		public void setItemWidth(int width, boolean multiLine) {
			if (width == artworkWidth && multiLine == multiLineTitle)
				return;
			artworkWidth = width;
			multiLineTitle = multiLine;
			notifyDataSetChanged();
		}

		/**
		 * Text size setting 0 keeps the layout's sizes; 1 and 2 use the large list sizes.
		 */
		public void setTextSize(int layoutStyle, int textSize) {
			// listTextSizes returns four pixel sizes for the setting; a change is detected by the
			// first size alone.
			int[] sizes = listTextSizes(context, textSize);
			if (sizes[0] == baseTextSize)
				return;
			baseTextSize = sizes[0];
			listTextSize = sizes[1];
			numberTextSize = sizes[2];
			durationTextSize = sizes[3];
			notifyDataSetChanged();
		}

		/**
		 * Track id, as a string, whose title should blink once; bindView sets it to null after the
		 * blink.
		 */
		public String highlightedTrackId = "";
		public boolean checkedMode = false;
		public boolean swipeMenuEnabled = true;
		/**
		 * Full grid width inside the padding, read the first time an album header binds in
		 * two-column mode and kept afterwards; headers use it to span both columns.
		 */
		public int cacheWidth = -1;
		/**
		 * Swipe button choice waiting for its row to close: set by rememberSwipeTag and consumed
		 * in onClose, with -1 meaning none.
		 */
		public int pendingAction = -1;
		public PlayTag pendingTag = null;
		public Context context;
		public LayoutInflater inflater;
		public final String unknownArtistName;
		public final String unknownAlbumName;

		public AlbumTrackAdapter(Context listContext) {
			super(listContext);
			context = listContext;
			inflater = LayoutInflater.from(listContext);
			unknownArtistName = context.getString(R.string.unknown_artist_name);
			unknownAlbumName = context.getString(R.string.unknown_album_name);
			refreshSwipeSetting();
		}

		@Override
		public void bindView(int position, View view) {
			ViewHolder holder = (ViewHolder) view.getTag();
			try {
				// The tag carries the row position for every kind; itemId stays -1 except on track
				// rows, where the swipe listener uses it to check favourite state.
				PlayTag playTag = new PlayTag(position, -1L);
				if (swipeMenuEnabled && holder.swipeLayout != null) {
					int type = holder.layoutType;
					if (type == TYPE_ALBUM) {
						long albumIdValue = items.get(position).albumItem.albumIdValue;
						holder.swipeShuffleButton.setVisibility(View.VISIBLE);
						holder.addToFavoritesButton.setVisibility(View.GONE);
						holder.deleteButton.setVisibility(View.GONE);
					} else if (type == TYPE_DISC) {
						holder.swipeShuffleButton.setVisibility(View.VISIBLE);
						holder.addToFavoritesButton.setVisibility(View.GONE);
						holder.deleteButton.setVisibility(View.GONE);
					} else if (type == TYPE_TRACK) {
						long trackIdValue = items.get(position).trackItem.trackIdValue;
						playTag.itemId = trackIdValue;
						holder.swipeShuffleButton.setVisibility(View.GONE);
						holder.addToFavoritesButton.setVisibility(View.VISIBLE);
						holder.deleteButton.setVisibility(View.VISIBLE);
						if (playAllFromHereEnabled) {
							holder.playAllButton.setVisibility(View.VISIBLE);
						}
					}
					// The same tag goes on the swipe layout, the playlist button and the header
					// Play and Shuffle buttons, which read it back when clicked.
					holder.swipeLayout.setTag(R.id.swipe_play, playTag);
					holder.addToPlaylistButton.setTag(playTag);
				}
				View playButton = holder.playButton;
				if (playButton != null) {
					playButton.setTag(R.id.swipe_play, playTag);
				}
				View shuffleButton = holder.shuffleButton;
				if (shuffleButton != null) {
					shuffleButton.setTag(R.id.swipe_play, playTag);
				}
			} catch (Exception ex) {}

			boolean showArt = showAlbumArt;
			int layoutKind = MediaUtils.getViewStyle(layoutStyle);
			String charset = charsetName;
			int type = holder.layoutType;
			// Album headers scale the text: with baseTextSize 40, line1 becomes 48 px and lineA 44
			// px. The large-art layout also scales line2, line3 and lineB by 1.2, while the normal
			// layout keeps them at their list sizes. The mini header only has line1.
			if (type == TYPE_ALBUM) {
				if (holder.infoLayout != null) {
					int baseSize = baseTextSize;
					if (baseSize > 0 && listTextSize > 0 && durationTextSize > 0) {
						holder.line1.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize * 1.2F);
						holder.lineA.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize * 1.1F);
						if (isLargeAlbumArt()) {
							holder.line2.setTextSize(TypedValue.COMPLEX_UNIT_PX, listTextSize * 1.2F);
							holder.line3.setTextSize(TypedValue.COMPLEX_UNIT_PX, durationTextSize * 1.2F);
							TextView lineB = holder.lineB;
							if (lineB != null) {
								lineB.setTextSize(TypedValue.COMPLEX_UNIT_PX, durationTextSize * 1.2F);
							}
						} else {
							holder.line2.setTextSize(TypedValue.COMPLEX_UNIT_PX, listTextSize);
							holder.line3.setTextSize(TypedValue.COMPLEX_UNIT_PX, durationTextSize);
							holder.duration.setTextSize(TypedValue.COMPLEX_UNIT_PX, durationTextSize);
						}
					}
					try {
						View playButton = holder.playButton;
						if (playButton != null) {
							playButton.setBackgroundColor(ThemeUtils.getHeaderButtonColor());
						}
						View shuffleButton = holder.shuffleButton;
						if (shuffleButton != null) {
							shuffleButton.setBackgroundColor(ThemeUtils.getHeaderButtonColor());
						}
					} catch (Exception ex) {}
				} else {
					int textSize = listTextSize;
					if (textSize > 0) {
						holder.line1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					}
				}
			} else if (type == TYPE_DISC) {
				int textSize = listTextSize;
				if (textSize > 0) {
					holder.line1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				}
			} else if (layoutKind != 0) {
				if (layoutKind == 1) {
					if (holder.iconArea.getLayoutParams().width != artworkWidth) {
						holder.iconArea.getLayoutParams().width = artworkWidth;
						if (showArt) {
							holder.iconArea.getLayoutParams().height = artworkWidth;
						} else {
							holder.iconArea.getLayoutParams().height = context.getResources()
									.getDimensionPixelSize(R.dimen.browser_grid1_item_no_albumart_height);
						}
						layoutManager.applyGrid1InfoLayout(holder.tagArea);
						holder.line1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, layoutManager.textSize + 1);
						holder.line2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, layoutManager.textSize);
					}
				} else if (holder.iconArea.getLayoutParams().width != artworkWidth) {
					holder.iconArea.getLayoutParams().width = artworkWidth;
					if (showArt) {
						holder.iconArea.getLayoutParams().height = artworkWidth;
					} else {
						holder.iconArea.getLayoutParams().height = context.getResources()
								.getDimensionPixelSize(R.dimen.browser_grid2_item_no_albumart_height);
					}
					layoutManager.applyGrid2InfoLayout(holder.tagArea);
					holder.line1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, layoutManager.textSize + 2);
					holder.line2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, layoutManager.textSize);
					holder.duration.setTextSize(TypedValue.COMPLEX_UNIT_DIP, layoutManager.textSize - 2);
					holder.currentNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, layoutManager.textSize - 5);
				}
			} else {
				// In the list style artworkWidth is the row height, and the icon is that height
				// minus twice the left art margin: height 80 with margin 8 gives a 64 px square.
				if (artworkWidth > 0 && holder.infoLayout.getLayoutParams().height != artworkWidth) {
					int iconSize = (holder.infoLayout.getLayoutParams().height = artworkWidth) - context.getResources()
							.getDimensionPixelSize(R.dimen.nowplaying_albumart_margin_left) * 2;
					holder.iconArea.getLayoutParams().width = iconSize;
					holder.iconArea.getLayoutParams().height = iconSize;
				}
				if (baseTextSize > 0) {
					float textSize = holder.line1.getTextSize();
					int baseSize = baseTextSize;
					if (textSize != baseSize) {
						holder.line1.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize);
						holder.line2.setTextSize(TypedValue.COMPLEX_UNIT_PX, listTextSize);
						holder.currentNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, numberTextSize);
						holder.duration.setTextSize(TypedValue.COMPLEX_UNIT_PX, durationTextSize);
					}
				}
			}

			// A recycled view may still have an image request for its previous row; cancelling it
			// keeps a late result from landing on this row.
			ItemHolder previousTask = holder.imageTask;
			if (previousTask != null) {
				previousTask.cancel();
				holder.imageTask = null;
			}

			int layoutType = holder.layoutType;
			try {
				if (layoutType == TYPE_ALBUM) {
					AlbumItem albumItem = items.get(position).albumItem;
					if (holder.infoLayout != null) {
						if (showArt) {
							holder.iconArea.setVisibility(View.VISIBLE);
							holder.infoLayout.setPadding(0, 0, 0, 0);
						} else {
							holder.iconArea.setVisibility(View.GONE);
							holder.infoLayout.setPadding(context.getResources()
									.getDimensionPixelSize(R.dimen.browser_albuminfo_spacer_left), 0, 0, 0);
						}
						// Every album header after the first gets a top spacer (taller with large
						// art) to separate it from the previous album's tracks.
						if (albumItem.index > 0) {
							int topPadding = isLargeAlbumArt()
									? context.getResources().getDimensionPixelSize(R.dimen.browser_albuminfo_spacer_height_v2)
									: context.getResources().getDimensionPixelSize(R.dimen.browser_albuminfo_spacer_height);
							holder.swipeLayout.setPadding(view.getPaddingLeft(), topPadding, view.getPaddingRight(), view.getPaddingBottom());
						} else {
							holder.swipeLayout.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), view.getPaddingBottom());
						}
					}

					String albumTitle = LatencyKeyUtil.decodeTextOrDefault(albumItem.albumNameValue, unknownAlbumName, charset);
					holder.line1.setText(albumTitle);

					if (holder.infoLayout != null) {
						// An album id below 0 marks the two-column filler header, which is hidden
						// but keeps its place in the grid.
						if (albumItem.albumIdValue >= 0L) {
							// In artist and album modes the screen's artist is shown, with the
							// album's own artist used only when that is empty; in other modes the
							// album's artist is preferred.
							String albumArtistName = headerArtistName;
							if (browseMode != 1 && browseMode != 0) {
								if (!TextUtils.isEmpty(albumItem.albumArtist)) {
									albumArtistName = albumItem.albumArtist;
								}
							} else if (TextUtils.isEmpty(albumArtistName) && !TextUtils.isEmpty(albumItem.albumArtist)) {
								albumArtistName = albumItem.albumArtist;
							}

							if (!TextUtils.isEmpty(albumArtistName)) {
								albumArtistName = LatencyKeyUtil.convertCharset(albumArtistName, charset);
								holder.lineA.setText(albumArtistName);
								holder.lineA.setVisibility(View.VISIBLE);
							} else {
								holder.lineA.setVisibility(View.GONE);
							}

							// Joins the year and genre into one line, and hides the line when the
							// joined text is empty.
							String info = LatencyKeyUtil.joinArtistAlbum(Logger.format("%d", albumItem.year),
									LatencyKeyUtil.convertCharset(albumItem.genreName, charset));
							if (!TextUtils.isEmpty(info)) {
								holder.line2.setText(info);
								holder.line2.setVisibility(View.VISIBLE);
							} else {
								holder.line2.setVisibility(View.GONE);
							}

							View lineB = holder.lineB;
							if (lineB != null) {
								lineB.setVisibility(View.GONE);
							}

							String countText = LatencyKeyUtil.formatTrackCount(context, albumItem.trackCount);
							String durationText = LatencyKeyUtil.getTotalDurationText(context, countText, albumItem.totalDuration);
							holder.line3.setText(durationText);

							// The image request asks for album art by album and artist id; the
							// artist and album names are attached as lookup hints only when both
							// are known.
							ItemHolder task = new ItemHolder(1, null, holder.icon, -1L, albumItem.albumIdValue, albumItem.artistIdValue);
							if (!TextUtils.isEmpty(albumArtistName) && !TextUtils.equals(albumTitle, unknownAlbumName)) {
								task.title = albumArtistName;
								task.subtitle = albumTitle;
							}
							task.contentView = holder.iconArea;
							task.priority = imageSearchMethod;
							holder.imageTask = task;
							layoutManager.request(task);

							// In two-column mode a header uses the full inner grid width so it
							// spans both columns, and headers after the first show a divider on
							// top.
							if (isTwoColumnsActive()) {
								view.setVisibility(View.VISIBLE);
								if (cacheWidth < 0 && gridView != null) {
									cacheWidth = gridView.getWidth() - gridView.getPaddingLeft() - gridView.getPaddingRight();
								}
								if (cacheWidth > 0) {
									view.getLayoutParams().width = cacheWidth;
								}
								if (albumItem.index > 0) {
									View divider = view.findViewById(R.id.browser_dividerTop);
									if (divider != null) {
										divider.setVisibility(View.VISIBLE);
									}
								}
							}
						} else {
							view.setVisibility(View.INVISIBLE);
						}
					}
				} else if (layoutType == TYPE_DISC) {
					DiscItem disc = items.get(position).discItem;
					if (disc.albumId >= 0L) {
						// Same "#" rule as buildDiscMenu, then shown in upper case; a disc filler
						// (albumId -1) is hidden.
						String discText = context.getString(R.string.tag_discnum);
						String discLabel = discText.contains("#") ? discText.replace("#", String.valueOf(disc.discNumber))
								: discText + " " + String.valueOf(disc.discNumber);
						holder.line1.setText(discLabel.toUpperCase());
						if (isTwoColumnsActive()) {
							view.setVisibility(View.VISIBLE);
						}
					} else {
						view.setVisibility(View.INVISIBLE);
					}
				} else if (layoutType == TYPE_TRACK) {
					TrackItem trackItem = items.get(position).trackItem;
					if (trackItem.trackIdValue >= 0L) {
						String trackName = LatencyKeyUtil.convertCharset(trackItem.title, charset);
						holder.line1.setText(trackName);

						if (FeatureFlags.isAnimationEnabled()) {
							try {
								// The highlighted id is cleared after one blink so later rebinds
								// do not blink again.
								if (!TextUtils.isEmpty(highlightedTrackId) && Long.valueOf(highlightedTrackId).longValue() == trackItem.trackIdValue) {
									DisplayUtils.blink(holder.line1);
									highlightedTrackId = null;
								}
							} catch (Exception ex) {}
						}

						String trackArtistName = LatencyKeyUtil.decodeTextOrDefault(trackItem.artistName, unknownArtistName, charset);
						holder.line2.setText(trackArtistName);

						TextView trackNumberView = holder.trackNumberView;
						if (trackNumberView != null) {
							trackNumberView.setVisibility(View.VISIBLE);
							holder.trackNumberView.setText(Logger.formatTrackNumber(trackItem.trackNumber));
						}

						int durationMs = trackItem.durationMs;
						// A duration of 0 shows no text rather than a zero time.
						String durationText = durationMs == 0 ? "" : SizeFormatter.format(durationMs, false);
						holder.duration.setText(durationText);

						TextView currentNumber = holder.currentNumber;
						if (currentNumber != null) {
							// Shows the 1-based position from listIndex, which follows the current
							// filter.
							currentNumber.setText(String.format("%d", Integer.valueOf(trackItem.listIndex + 1)));
							holder.currentNumber.setVisibility(View.VISIBLE);
						}

						View checkBox = holder.checkBox;
						if (checkBox != null) {
							// The checkbox's listener reads this position from the tag, since the
							// view may have been recycled from another row.
							checkBox.setTag(Integer.valueOf(position));
							// In check mode the list style hides duration, number and expander to
							// make room for the box, while grid styles disable the menu button and
							// show the back area; leaving check mode reverses this only if the box
							// was showing.
							if (checkedMode) {
								if (layoutKind == 0) {
									holder.duration.setVisibility(View.INVISIBLE);
									holder.currentNumber.setVisibility(View.INVISIBLE);
									holder.expander.setVisibility(View.INVISIBLE);
									holder.checkBox.setForListView(ThemeUtils.isLightTheme());
								} else {
									holder.contextMenuButton.setClickable(false);
									holder.checkBox.restoreStyle();
									holder.backArea.setVisibility(View.VISIBLE);
								}
								holder.checkBox.setVisibility(View.VISIBLE);
								if (BuildUtils.isLollipopOrLater()) {
									int[] checkColors = ThemeColors.getColors(context);
									if (checkColors != null) {
										holder.checkBox.setCheckedColor(checkColors[0]);
									}
								}
								holder.checkBox.setChecked(trackItem.isChecked());
							} else if (holder.checkBox.getVisibility() != View.GONE) {
								holder.checkBox.setChecked(false);
								holder.checkBox.setVisibility(View.GONE);
								if (layoutKind == 0) {
									holder.duration.setVisibility(View.VISIBLE);
									holder.currentNumber.setVisibility(View.VISIBLE);
									holder.expander.setVisibility(View.VISIBLE);
								} else {
									holder.contextMenuButton.setClickable(true);
									holder.backArea.setVisibility(View.GONE);
								}
							}
						}

						// Track art is drawn only in grid styles; the list style always hides the
						// icon area.
						boolean showTrackArt = layoutKind == 0 ? false : showArt;
						long trackIdValue = trackItem.trackIdValue;
						long trackAlbumId = trackItem.trackAlbumId;
						long artistIdValue = artistIdText != null ? Long.valueOf(artistIdText).longValue() : -1L;
						if (showTrackArt) {
							if (layoutKind != 0) {
								holder.icon.setVisibility(View.VISIBLE);
							} else {
								holder.iconArea.setVisibility(View.VISIBLE);
							}
							ItemHolder task = holder.imageTask = new ItemHolder(0, trackItem.path, holder.icon, trackIdValue, trackAlbumId, artistIdValue, null, "", null, "");
							layoutManager.request(task);
						} else if (layoutKind != 0) {
							holder.icon.setVisibility(View.GONE);
						} else {
							holder.iconArea.setVisibility(View.GONE);
						}

						// The playing song is read from MediaUtils.service; a missing service or a
						// failed call gives -1, so no row is marked.
						MediaPlaybackService service = MediaUtils.service;
						long currentSongId;
						if (service != null) {
							try {
								currentSongId = service.getAudioId();
							} catch (Exception ex) {
								currentSongId = -1L;
							}
						} else {
							currentSongId = -1L;
						}

						// The playing row gets the current-position background and text colour;
						// other rows get the normal ones, and in the list style the row background
						// is reset too, because the view may have been the playing row before.
						if (trackItem.trackIdValue == currentSongId) {
							View numberView = holder.currentNumber;
							if (numberView != null) {
								numberView.setBackgroundDrawable(ThemeUtils.getCurrentPositionBackground());
								holder.currentNumber.setTextColor(ThemeUtils.getCurrentPositionTextColor());
							}
							if (layoutKind != 0) {
								if (layoutKind == 1) {
									holder.iconArea.setBackgroundDrawable(ThemeUtils.getSelectedBackground());
									holder.backAreaBottom.setBackgroundDrawable(ThemeUtils.getSelectedBottomBackground());
								} else {
									holder.iconArea.setBackgroundDrawable(ThemeUtils.getSelectedBackground());
								}
							}
						} else {
							View numberView = holder.currentNumber;
							if (numberView != null) {
								numberView.setBackgroundResource(R.drawable.shape_round_rect_track_curpos_normal);
								holder.currentNumber.setTextColor(ThemeUtils.getNormalPositionTextColor());
							}
							if (layoutKind != 0) {
								if (layoutKind == 1) {
									holder.iconArea.setBackgroundDrawable(ThemeUtils.getBackground());
									holder.backAreaBottom.setBackgroundDrawable(ThemeUtils.getBottomBackground());
								} else {
									holder.iconArea.setBackgroundDrawable(ThemeUtils.getBackground());
								}
							} else {
								view.setBackgroundColor(ThemeUtils.getItemBackgroundColor());
							}
						}

						// In two-column mode the row divider is hidden for the last rows of a disc
						// or album group, as isNearEnd decides from discIndex and albumTrackCount.
						if (isTwoColumnsActive()) {
							view.setVisibility(View.VISIBLE);
							View divider = view.findViewById(R.id.browser_divider);
							if (divider != null) {
								if (isNearEnd(trackItem.discIndex, trackItem.albumTrackCount)) {
									divider.setVisibility(View.GONE);
								} else {
									divider.setVisibility(View.VISIBLE);
								}
							}
						}
					} else {
						// A track id below 0 marks a two-column filler, hidden but keeping its
						// grid cell.
						view.setVisibility(View.INVISIBLE);
					}
				}
			} catch (Exception ex) {}
		}

		/**
		 * Inflates by row kind and fills a ViewHolder; any exception is logged and returns what
		 * was inflated so far, possibly null.
		 */
		@Override
		public View createView(int position, ViewGroup parent) {
			View convertView = null;
			try {
				ListItem item = items.get(position);
				AlbumItem albumItem = item.albumItem;
				int defaultMaxLines = 2;
				ViewHolder viewHolder;
				if (albumItem != null) {
					// When hasPlaybackItem() is true album headers use the mini layout, whose
					// holder has no info layout, so bindView and the later setup skip the full
					// header parts.
					if (hasPlaybackItem()) {
						convertView = inflater.inflate(R.layout.albuminfo_header_layout_mini, parent, false);
						viewHolder = new ViewHolder(null, TYPE_ALBUM);
						(viewHolder.line1 = (TextView) convertView.findViewById(R.id.albuminfo_line1)).setSelected(true);
					} else {
						// Large art picks v3 when the big-layout flag holds in browser mode 2 or
						// the very-big flag holds, and v2 otherwise; without large art the base
						// layout is used.
						int layoutResId = isLargeAlbumArt()
								? context.getResources().getBoolean(R.bool.needBigAD) && getBrowserMode() == 2
								|| context.getResources().getBoolean(R.bool.needVeryBigAD)
								? R.layout.albuminfo_swipe_layout_v3
								: R.layout.albuminfo_swipe_layout_v2
								: R.layout.albuminfo_swipe_layout;
						convertView = inflater.inflate(layoutResId, parent, false);
						convertView.setVisibility(View.VISIBLE);

						viewHolder = new ViewHolder(convertView.findViewById(R.id.albuminfo_info_layout), TYPE_ALBUM);
						viewHolder.line1 = (TextView) convertView.findViewById(R.id.albuminfo_line1);
						viewHolder.lineA = (TextView) convertView.findViewById(R.id.albuminfo_lineA);
						viewHolder.lineB = (TextView) convertView.findViewById(R.id.albuminfo_lineB);
						viewHolder.line2 = (TextView) convertView.findViewById(R.id.albuminfo_line2);
						viewHolder.line3 = (TextView) convertView.findViewById(R.id.albuminfo_line3);
						viewHolder.duration = (TextView) convertView.findViewById(R.id.albuminfo_duration);

						int line1TextSize = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_line1_text_size_normal);
						int line2TextSize = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_line2_text_size_normal);
						int durationTextSizeValue = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_duration_text_size_normal);

						float line1Size = line1TextSize;
						viewHolder.line1.setTextSize(TypedValue.COMPLEX_UNIT_PX, line1Size * 1.2F);
						viewHolder.lineA.setTextSize(TypedValue.COMPLEX_UNIT_PX, line1Size * 1.1F);
						float line2Size = line2TextSize * 1.2F;
						viewHolder.line2.setTextSize(TypedValue.COMPLEX_UNIT_PX, line2Size);
						viewHolder.line3.setTextSize(TypedValue.COMPLEX_UNIT_PX, durationTextSizeValue * 1.2F);
						TextView lineB = viewHolder.lineB;
						if (lineB != null) {
							lineB.setTextSize(TypedValue.COMPLEX_UNIT_PX, line2Size);
						}

						if (browseMode == 4) {
							View lineA = viewHolder.lineA;
							if (lineA != null) {
								lineA.setVisibility(View.VISIBLE);
								viewHolder.lineA.setSelected(true);
							}
						}

						viewHolder.icon = (ImageView) convertView.findViewById(R.id.albuminfo_icon);
						ImageView contextMenuButton = (ImageView) convertView.findViewById(R.id.albuminfo_context_menu);
						viewHolder.contextMenuButton = contextMenuButton;
						if (contextMenuButton != null) {
							contextMenuButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										AlbumTracksBrowserActivity.this.openContextMenu(v);
									} catch (Exception ex) {}
								}
							});
						}

						viewHolder.tagArea = convertView.findViewById(R.id.albuminfo_tag_area);
						viewHolder.iconArea = convertView.findViewById(R.id.albuminfo_icon_area);

						// In browser mode 1 the Play and Shuffle buttons are hidden unless large
						// art or the very-big flag is on.
						if (!isLargeAlbumArt() && !context.getResources().getBoolean(R.bool.needVeryBigAD) && getBrowserMode() == 1) {
							View buttonLayout = convertView.findViewById(R.id.albuminfo_button_layout);
							if (buttonLayout != null) {
								buttonLayout.setVisibility(View.GONE);
							}
						}

						if ((viewHolder.playButton = (Button) convertView.findViewById(R.id.albuminfo_play)) != null) {
							if (!BuildUtils.isLollipopOrLater()) {
								if (ThemeUtils.isLightTheme()) {
									viewHolder.playButton.setBackgroundColor(0x10000000);
								} else {
									viewHolder.playButton.setBackgroundColor(0x10FFFFFF);
								}
							}
							viewHolder.playButton.setText(MediaUtils.makeIconTextWithDrawable(context, ThemeUtils.isLightTheme(),
									context.getString(R.string.play_selection) + "  ",
									context.getResources().getDrawable(R.drawable.ic_menu_play), 0, true));
							final ViewHolder holder = viewHolder;
							viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Reads the tag set in bindView at click time, so a recycled
									// header plays its current row; action 5 runs enqueueWithCheck
									// for the album.
									final PlayTag tag = (PlayTag) holder.playButton.getTag(R.id.swipe_play);
									postToList(new Runnable() {
										@Override
										public void run() {
											try {
												performAction(5, tag.listPosition);
											} catch (Exception ex) {
												Logger.error("DEBUG: " + ex);
											}
										}
									});
								}
							});
						}

						if ((viewHolder.shuffleButton = (Button) convertView.findViewById(R.id.albuminfo_shuffle)) != null) {
							if (!BuildUtils.isLollipopOrLater()) {
								if (ThemeUtils.isLightTheme()) {
									viewHolder.shuffleButton.setBackgroundColor(0x10000000);
								} else {
									viewHolder.shuffleButton.setBackgroundColor(0x10FFFFFF);
								}
							}
							viewHolder.shuffleButton.setText(MediaUtils.makeIconTextWithDrawable(context, ThemeUtils.isLightTheme(),
									context.getString(R.string.play_shuffle) + "  ",
									context.getResources().getDrawable(R.drawable.ic_menu_shuffle), 0, true));
							final ViewHolder holder = viewHolder;
							viewHolder.shuffleButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Action 60 plays the header's album shuffled through
									// enqueueWithCheck.
									final PlayTag tag = (PlayTag) holder.shuffleButton.getTag(R.id.swipe_play);
									postToList(new Runnable() {
										@Override
										public void run() {
											try {
												performAction(60, tag.listPosition);
											} catch (Exception ex) {
												Logger.error("DEBUG: " + ex);
											}
										}
									});
								}
							});
						}

						applyGrayscale(viewHolder.icon);
					}
				} else if (item.discItem != null) {
					convertView = inflater.inflate(R.layout.albuminfo_header_layout_disc, parent, false);
					convertView.setVisibility(View.VISIBLE);
					viewHolder = new ViewHolder(convertView.findViewById(R.id.albuminfo_info_layout), TYPE_DISC);
					viewHolder.line1 = (TextView) convertView.findViewById(R.id.albuminfo_line1);
				} else {
					convertView = inflater.inflate(MediaUtils.getTrackItemLayout(layoutStyle), parent, false);
					viewHolder = new ViewHolder(convertView.findViewById(R.id.track_list_item), TYPE_TRACK);
					viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
					viewHolder.line1 = (TextView) convertView.findViewById(R.id.line1);
					viewHolder.line2 = (TextView) convertView.findViewById(R.id.line2);
					viewHolder.duration = (TextView) convertView.findViewById(R.id.duration);
					viewHolder.currentNumber = (TextView) convertView.findViewById(R.id.currentnumber);
					viewHolder.trackNumberView = (TextView) convertView.findViewById(R.id.tracknum);
					viewHolder.iconArea = convertView.findViewById(R.id.icon_area);
					viewHolder.tagArea = convertView.findViewById(R.id.info_area);
					viewHolder.backArea = convertView.findViewById(R.id.back_area);
					viewHolder.backAreaBottom = convertView.findViewById(R.id.back_area_bottom);

					// The box starts with tag -1, which makes clicks ignored until bindView gives
					// it a position. A click toggles the box first, then copies the new state into
					// the TrackItem and refreshes the bar counts.
					JRoundCheckBox checkBox = (JRoundCheckBox) convertView.findViewById(R.id.check);
					viewHolder.checkBox = checkBox;
					if (checkBox != null) {
						checkBox.setTag(Integer.valueOf(-1));
						viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									JRoundCheckBox clickedBox = (JRoundCheckBox) v;
									if (clickedBox != null) {
										clickedBox.toggle();
										int pos = (Integer) clickedBox.getTag();
										ArrayList<ListItem> currentItems = items;
										if (currentItems != null && pos >= 0 && pos < currentItems.size()) {
											TrackItem trackItem = items.get(pos).trackItem;
											if (trackItem != null) {
												trackItem.setChecked(clickedBox.isChecked());
											}
										}
										updateMultiSelectBar(getCheckedCount(), getListSize());
									}
								} catch (Exception ex) {}
							}
						});
					}

					ImageView expander = (ImageView) convertView.findViewById(R.id.horz_expander);
					viewHolder.expander = expander;
					if (expander != null) {
						expander.setVisibility(View.VISIBLE);
						viewHolder.expander.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									AlbumTracksBrowserActivity.this.openContextMenu(v);
								} catch (Exception ex) {}
							}
						});
					}

					ImageView contextMenuButton = (ImageView) convertView.findViewById(R.id.context_menu);
					viewHolder.contextMenuButton = contextMenuButton;
					if (contextMenuButton != null) {
						ArtworkCache cache = layoutManager;
						int leftPadding = cache.menuPaddingLeft;
						int rightPadding = cache.menuPaddingRight;
						int topPadding = contextMenuButton.getPaddingTop();
						viewHolder.contextMenuButton.setPadding(leftPadding, topPadding, rightPadding, topPadding);
						viewHolder.contextMenuButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									AlbumTracksBrowserActivity.this.openContextMenu(v);
								} catch (Exception ex) {}
							}
						});
					}

					viewHolder.line1.setSelected(true);
					viewHolder.line2.setSelected(true);

					// Styles 0, 20 and 21 use one title line. Otherwise style 3 with text size 2
					// uses two, style 1 with text size 1 or more uses one, and any other case uses
					// three lines when multiLineTitle is set and two when it is not.
					int style = layoutStyle;
					if (style != 0 && style != 20 && style != 21) {
						if (style == 3 && pendingStyle == 2) {
							viewHolder.line1.setMaxLines(2);
						} else if (style == 1 && pendingStyle >= 1) {
							viewHolder.line1.setMaxLines(1);
						} else {
							viewHolder.line1.setMaxLines(multiLineTitle ? 3 : defaultMaxLines);
						}
					} else {
						viewHolder.line1.setMaxLines(1);
					}
					MediaUtils.getViewStyle(layoutStyle);
					applyGrayscale(viewHolder.icon);
				}

				// Swipe buttons are bound for every row kind, and the holder is stored on the view
				// so bindView can reuse it.
				bindSwipeButtons(convertView, viewHolder);
				convertView.setTag(viewHolder);
				return convertView;
			} catch (Exception ex) {
				Logger.error(ex.toString());
				return convertView;
			}
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipe_layout;
		}

		@Override
		public int getCount() {
			int count = 0;
			try {
				ArrayList<ListItem> currentItems = items;
				if (currentItems != null) {
					count = currentItems.size();
				}
			} catch (Exception ex) {}
			return count;
		}

		@Override
		public Object getItem(int position) {
			try {
				ArrayList<ListItem> currentItems = items;
				if (currentItems != null) {
					return currentItems.get(position);
				}
			} catch (Exception ex) {}
			return null;
		}

		/**
		 * Rows have no stable ids, so the position doubles as the id.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Any row without albumItem is a disc or a track; a null list or a failed lookup reports
		 * the album type.
		 */
		@Override
		public int getItemViewType(int position) {
			try {
				ArrayList<ListItem> currentItems = items;
				if (currentItems != null && currentItems.get(position).albumItem == null) {
					if (items.get(position).discItem != null) {
						return TYPE_DISC;
					}
					return TYPE_TRACK;
				}
			} catch (Exception ex) {}
			return TYPE_ALBUM;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		/**
		 * Filler rows (album, disc or track id below 0) are disabled so they cannot be clicked or
		 * long-pressed; all other rows follow the base class.
		 */
		@Override
		public boolean isEnabled(int position) {
			try {
				ArrayList<ListItem> currentItems = items;
				if (currentItems != null) {
					ListItem item = currentItems.get(position);
					if (item != null) {
						AlbumItem albumItem = item.albumItem;
						if (albumItem != null) {
							if (albumItem.albumIdValue < 0L) {
								return false;
							}
						} else {
							DiscItem discItem = item.discItem;
							if (discItem != null) {
								if (discItem.albumId < 0L) {
									return false;
								}
							} else {
								TrackItem trackItem = item.trackItem;
								if (trackItem != null && trackItem.trackIdValue < 0L) {
									return false;
								}
							}
						}
					}
				}
				return super.isEnabled(position);
			} catch (Exception ex) {
				return super.isEnabled(position);
			}
		}

		/**
		 * The action is only remembered here; closing the swipe row fires onClose, which then runs
		 * it through performAction.
		 */
		public final void rememberSwipeTag(View view, ViewHolder holder, int action) {
			try {
				pendingTag = getSwipeTag(holder);
				pendingAction = action;
				holder.swipeLayout.close();
			} catch (Exception ex) {}
		}

		public final PlayTag getSwipeTag(ViewHolder holder) {
			PlayTag tag = (PlayTag) holder.swipeLayout.getTag(R.id.swipe_play);
			return tag;
		}

		/**
		 * With swipe menus off the row cannot be swiped and no buttons are wired. Otherwise both
		 * edges get their button panels and each button maps to a menu id: 58 play next, 28 add to
		 * now playing, 5 play, 60 shuffle, 10 delete, 1 playlist, 82 favourite, 61 play all from
		 * here.
		 */
		public final void bindSwipeButtons(View view, final ViewHolder holder) {
			try {
				SwipeLayout layout = (SwipeLayout) view.findViewById(R.id.swipe_layout);
				holder.swipeLayout = layout;
				if (layout != null) {
					if (!swipeMenuEnabled) {
						layout.setSwipeEnabled(false);
						return;
					}

					View rightWrapper = layout.findViewById(R.id.swipe_button_right_layout);
					holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, rightWrapper);
					View leftWrapper = holder.swipeLayout.findViewById(R.id.swipe_button_left_layout);
					holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, leftWrapper);

					holder.playNextButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_play_next);
					holder.addToNowPlayingButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_add_to_now_playing);
					holder.swipePlayButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_play);
					holder.swipeShuffleButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_shuffle);
					holder.playAllButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_play_all);
					holder.addToPlaylistButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_add_to_playlist);
					holder.addToFavoritesButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_add_to_favorites);
					holder.deleteButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_delete);

					holder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
						@Override
						public void onOpen(SwipeLayout swipeLayout) {
							try {
								// When the favourite button shows, its icon is chosen on open from
								// the row's current favourite state, since the state may have
								// changed since the row was bound.
								if (holder.addToFavoritesButton.getVisibility() == View.VISIBLE) {
									PlayTag tag = (PlayTag) holder.swipeLayout.getTag(R.id.swipe_play);
									if (JMediaContentProvider.isFavorite(context, new MediaFile2(tag.itemId))) {
										holder.addToFavoritesButton.setImageResource(R.drawable.swipe_btn_remove_from_favorites);
										return;
									}
									holder.addToFavoritesButton.setImageResource(R.drawable.swipe_btn_add_to_favorites);
								}
							} catch (Exception ex) {}
						}

						@Override
						public void onHandRelease(SwipeLayout swipeLayout, float xVelocity, float yVelocity) {}

						@Override
						public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int topOffset) {}

						@Override
						public void onStartOpen(SwipeLayout swipeLayout) {}

						@Override
						public void onClose(SwipeLayout swipeLayout) {
							try {
								// run the action chosen on a swipe button once the row has closed
								if (pendingAction >= 0) {
									final PlayTag tag = pendingTag;
									final int action = pendingAction;
									if (tag != null && tag.listPosition >= 0) {
										// The action is posted to the list rather than run inside
										// the close callback; pendingAction and pendingTag are
										// cleared in any case so one click fires only once.
										postToList(new Runnable() {
											@Override
											public void run() {
												performAction(action, tag.listPosition);
											}
										});
									}
								}
								pendingAction = -1;
								pendingTag = null;
							} catch (Exception ex) {}
						}

						@Override
						public void onStartClose(SwipeLayout swipeLayout) {}
					});

					holder.playNextButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							rememberSwipeTag(v, holder, 58);
						}
					});
					holder.addToNowPlayingButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							rememberSwipeTag(v, holder, 28);
						}
					});
					holder.swipePlayButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							rememberSwipeTag(v, holder, 5);
						}
					});
					holder.swipeShuffleButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							rememberSwipeTag(v, holder, 60);
						}
					});
					holder.deleteButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							rememberSwipeTag(v, holder, 10);
						}
					});
					holder.addToPlaylistButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								rememberSwipeTag(v, holder, 1);
							} catch (Exception ex) {}
						}
					});
					holder.addToFavoritesButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							rememberSwipeTag(v, holder, 82);
						}
					});
					View playAllButton = holder.playAllButton;
					if (playAllButton != null) {
						playAllButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								rememberSwipeTag(v, holder, 61);
							}
						});
					}
				}
			} catch (Exception ex) {}
		}

		/**
		 * Returns null for a missing or empty list and an empty list when nothing is ticked;
		 * callers like playCheckedTracks treat both as nothing to do.
		 */
		public ArrayList<MediaFile2> getCheckedTracks() {
			try {
				ArrayList<ListItem> currentItems = items;
				if (currentItems != null && currentItems.size() != 0) {
					ArrayList<MediaFile2> itemList = new ArrayList<>();
					for (ListItem itemData : items) {
						TrackItem trackItem = itemData.trackItem;
						if (trackItem != null && trackItem.isChecked()) {
							itemList.add(new MediaFile2(trackItem.trackIdValue, trackItem.path, null));
						}
					}
					return itemList;
				}
			} catch (Exception ex) {}
			return null;
		}

		/**
		 * Same walk as getCheckedTracks, but returns bare ids for delete and tag edit; null for an
		 * empty list.
		 */
		public long[] getCheckedTrackIds() {
			try {
				ArrayList<ListItem> currentItems = items;
				if (currentItems != null && currentItems.size() != 0) {
					List<Long> idList = new ArrayList<>();
					for (ListItem itemData : items) {
						TrackItem trackItem = itemData.trackItem;
						if (trackItem != null && trackItem.isChecked()) {
							idList.add(Long.valueOf(itemData.trackItem.trackIdValue));
						}
					}
					long[] ids = new long[idList.size()];
					for (int i = 0; i < idList.size(); i++) {
						ids[i] = idList.get(i);
					}
					return ids;
				}
			} catch (Exception ex) {}
			return null;
		}

		public int getCheckedCount() {
			try {
				ArrayList<ListItem> currentItems = items;
				if (currentItems != null && currentItems.size() != 0) {
					int checkCount = 0;
					for (ListItem itemData : items) {
						TrackItem trackItem = itemData.trackItem;
						if (trackItem != null && trackItem.isChecked()) {
							checkCount++;
						}
					}
					return checkCount;
				}
			} catch (Exception ex) {}
			return 0;
		}

		public int getListSize() {
			int size = 0;
			try {
				ArrayList<ListItem> currentItems = items;
				if (currentItems != null) {
					size = currentItems.size();
				}
			} catch (Exception ex) {}
			return size;
		}

		public boolean isSelectionMode() {
			return checkedMode;
		}

		/**
		 * Large album art needs both shouldShowBigAd() and the user's large-art setting.
		 */
		public final boolean isLargeAlbumArt() {
			if (!shouldShowBigAd()) {
				return false;
			}
			if (showLargeAlbumArt) {
				return true;
			}
			return false;
		}

		/**
		 * Sets every track's box and redraws only when some box actually changed and notify is
		 * true; clearSelectionState passes false because a redraw follows anyway.
		 */
		public void setAllSelected(boolean value, boolean notify) {
			try {
				ArrayList<ListItem> currentItems = items;
				if (currentItems != null) {
					boolean changed = false;
					for (ListItem itemData : currentItems) {
						TrackItem trackItem = itemData.trackItem;
						if (trackItem != null) {
							if (trackItem.isChecked() != value) {
								changed = true;
							}
							itemData.trackItem.setChecked(value);
						}
					}
					if (changed && notify) {
						notifyDataSetChanged();
						updateMultiSelectBar(getCheckedCount(), getListSize());
					}
				}
			} catch (Exception ex) {}
		}

		public void setSelectionMode(boolean value) {
			if (checkedMode != value) {
				checkedMode = value;
				notifyDataSetChanged();
			}
		}

		/**
		 * Used by row clicks in check mode; header rows have no TrackItem and are ignored.
		 */
		public void toggleSelection(int position) {
			try {
				ArrayList<ListItem> currentItems = items;
				if (currentItems != null) {
					TrackItem trackItem = currentItems.get(position).trackItem;
					if (trackItem != null) {
						trackItem.setChecked(!trackItem.isChecked());
						notifyDataSetChanged();
						updateMultiSelectBar(getCheckedCount(), getListSize());
					}
				}
			} catch (Exception ex) {}
		}

		/**
		 * Always off when AdsUtils.isUiUnlockerPurchased is false, whatever the preference says.
		 */
		public void refreshSwipeSetting() {
			swipeMenuEnabled = prefs.getBoolean("browser_use_swipe_buttons", true);
			if (!AdsUtils.isUiUnlockerPurchased(context)) {
				swipeMenuEnabled = false;
			}
		}

		/**
		 * Row position, plus the track id on track rows, attached to a row's buttons.
		 */
		public class PlayTag {
			public int listPosition;
			public long itemId;

			public PlayTag(int listPosition, long itemId) {
				this.listPosition = listPosition;
				this.itemId = itemId;
			}
		}

		/**
		 * View references for one inflated row; fields the row kind's layout lacks stay null, and
		 * layoutType is fixed when the view is created.
		 */
		public class ViewHolder {
			public ImageButton addToFavoritesButton;
			public ImageButton deleteButton;
			public ImageButton playAllButton;
			public ItemHolder imageTask;
			public ImageView icon;
			public TextView line1;
			public TextView lineA;
			public TextView lineB;
			public TextView line2;
			public TextView line3;
			public TextView trackNumberView;
			public TextView duration;
			public TextView currentNumber;
			public Button playButton;
			public Button shuffleButton;
			public View tagArea;
			public View iconArea;
			public View backArea;
			public View backAreaBottom;
			public JRoundCheckBox checkBox;
			public ImageView expander;
			public ImageView contextMenuButton;
			public SwipeLayout swipeLayout;
			public ImageButton playNextButton;
			public ImageButton addToNowPlayingButton;
			public ImageButton swipePlayButton;
			public ImageButton swipeShuffleButton;
			public ImageButton addToPlaylistButton;
			public View infoLayout;
			public int layoutType;

			public ViewHolder(View infoLayout, int layoutType) {
				this.infoLayout = infoLayout;
				this.layoutType = layoutType;
			}
		}
	}

	/**
	 * The adapter is set again after the search header's visibility changes so the grid rebuilds
	 * its rows.
	 */
	@Override
	public boolean onSearchExpandChanged(boolean expanded) {
		boolean result = super.onSearchExpandChanged(expanded);
		setHeaderVisible(gridView, 1, expanded);
		gridView.setAdapter(trackListAdapter);
		return result;
	}

	/**
	 * With an album id the title becomes "artist / album", or just the album when the artist is
	 * blank; with no album name it falls back to the generic albums title. Other modes show the
	 * artist.
	 */
	private void updateTitle() {
		try {
			String title = LatencyKeyUtil.decodeTextOrDefault(headerArtistName, getString(R.string.unknown_artist_name), charsetName);
			String album = LatencyKeyUtil.decodeTextOrDefault(headerAlbumName, getString(R.string.unknown_album_name), charsetName);

			if (albumIdText != null) {
				if (!LatencyKeyUtil.isBlank(headerArtistName) && !LatencyKeyUtil.isBlank(headerAlbumName)) {
					title = title + " / " + album;
				} else if (!LatencyKeyUtil.isBlank(headerAlbumName)) {
					title = album;
				} else {
					title = null;
				}
			}

			if (title != null) {
				setStyledTitle(title);
				TextView view = infoText1;
				if (view != null) {
					view.setText(getTitle());
				}
			} else {
				setTitleRes(R.string.albums_title);
			}
		} catch (Exception ex) {}
	}

	/**
	 * Album screens show the track count with the summed duration of the album headers; other
	 * screens show album and track counts. The text is wrapped in brackets, and a single space is
	 * used when it is empty.
	 */
	public final void updateCountText() {
		try {
			String countStr = "";

			if (albumIdText != null) {
				if (this.items != null) {
					String trackCountStr = LatencyKeyUtil.formatTrackCount(this, trackCount);
					long totalDuration = 0L;

					for (ListItem item : this.items) {
						AlbumItem albumItem = item.albumItem;
						if (albumItem != null) {
							totalDuration += albumItem.totalDuration;
						}
					}

					countStr = LatencyKeyUtil.getTotalDurationText(this, trackCountStr, totalDuration);
				}
			} else {
				countStr = LatencyKeyUtil.formatAlbumTrackCount(this, albumCount, trackCount);
			}

			String text = " ";
			if (!TextUtils.isEmpty(countStr)) {
				text = "[" + countStr + "]";
			}

			infoText2.setText(text);
			setActionBarTitle(text);
		} catch (Exception ex) {}
	}

	public final void saveListState() {
		listState = gridView.onSaveInstanceState();
	}

	public final void restoreListState() {
		Parcelable state = listState;
		if (state != null) {
			AbsListView listView = gridView;
			if (listView != null) {
				listView.onRestoreInstanceState(state);
			}
		}
	}

	/**
	 * Acts only when the query really changed: boxes are cleared, the saved scroll is dropped and
	 * the rows are rebuilt from a copy of allItems, so the unfiltered base survives. Always
	 * returns false.
	 */
	@Override
	public boolean onFilterTextChanged(String query) {
		super.onFilterTextChanged(query);

		Logger.log("Query: Filter: " + query);

		try {
			if (!LatencyKeyUtil.isSame(query, filterQuery)) {
				clearSelectionState();
				filterQuery = query;
				listState = null;
				applyItems(new ArrayList<>(allItems));

				if (hasPlaybackItem()) {
					resetListPosition(trackListAdapter);
				}
			}
		} catch (Exception ex) {}

		return false;
	}

	/**
	 * Splits filterQuery, which callers have set to the same query, on whitespace or "/". A track
	 * matches when its title contains any term, ignoring case; e.g. "rain/night" keeps titles with
	 * either word. Its album and disc headers are emitted just before its first match, and an
	 * empty query restores every row.
	 */
	public final void filterItems(String query) {
		items = new ArrayList<>();

		if (!TextUtils.isEmpty(query)) {
			String[] queryArray = filterQuery.trim().split("\\s+|/");

			if (queryArray != null && queryArray.length > 0) {
				ListItem albumHeader = null;
				ListItem discHeader = null;
				int listIndex = 0;

				for (ListItem item : allItems) {
					if (item.albumItem != null) {
						albumHeader = item;
						discHeader = null;
						continue;
					}
					if (item.discItem != null) {
						discHeader = item;
						continue;
					}
					if (item.trackItem != null) {
						for (int i = 0; i < queryArray.length; i++) {
							if (LatencyKeyUtil.containsIgnoreCase(item.trackItem.title, queryArray[i])) {
								if (albumHeader != null) {
									items.add(albumHeader);
								}
								if (discHeader != null) {
									items.add(discHeader);
								}
								item.trackItem.listIndex = listIndex;
								items.add(item);
								listIndex++;
								// each header is added only once, before its first matching track
								albumHeader = null;
								discHeader = null;
								break;
							}
						}
					}
				}
				return;
			}
		}

		items.addAll(this.allItems);
	}
}
