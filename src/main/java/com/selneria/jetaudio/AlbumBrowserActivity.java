/*
 * Shows the media-store albums as a grid or list screen, either for the whole library or narrowed
 * to one artist, album artist, composer, genre or the compilation set, as chosen by browseMode.
 * onCreate reads the intent and preferences, builds the grid and an AlbumAdapter, and calls
 * requeryCursor. requeryCursor asks queryAlbumsWith for rows, which come back through
 * AlbumQueryHandler or ArtistListLoader into setCursorAndRefresh, replaceCursor and changeCursor,
 * and end in onCursorLoaded. Row menus, swipe buttons and the options menu all use the same
 * numeric action ids, and row actions first call loadRowData, which copies one row into the
 * position, albumId, albumName and selectedArtist fields that handleCommonMenuItem reads.
 * Multi-select and whole-list actions check albums in the adapter's albumItems array and go
 * through collectAlbumSongs, which loads their songs in the background and returns one combined
 * list plus each album's starting index.
 */
package com.selneria.jetaudio;

import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selneria.jetaudio.dialog.CreatePlaylistDialog;
import com.selneria.jetaudio.ui_component.JRoundCheckBox;
import com.selneria.jetaudio.ui_component.SwipeLayout.SwipeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import unnamed.AdsUtils;
import unnamed.AlbumGroupCursor;
import unnamed.ArrayUtils;
import unnamed.AlbumArtLoader;
import unnamed.ArtistListLoader;
import unnamed.ArtworkCache;
import unnamed.ItemHolder;
import unnamed.AsyncRunner;
import unnamed.BackgroundRenderer;
import unnamed.BuildUtils;
import unnamed.ColorMath;
import unnamed.DisplayUtils;
import unnamed.FeatureFlags;
import unnamed.FindDialog;
import unnamed.LatencyKeyUtil;
import unnamed.Logger;
import unnamed.MediaFile2;
import unnamed.PlaylistPickerDialog;
import unnamed.SearchParams;
import unnamed.SwipeCursorAdapter;
import unnamed.ThemeColors;
import unnamed.ThemeUtils;

/**
 * AlbumBrowserActivity - Grid-based album browser.
 *
 * Browse modes:
 * - browseMode=0: Standard album list
 * - browseMode=1: Compilation
 * - browseMode=10: Albums by artist
 * - browseMode=11: Albums by album artist
 * - browseMode=12: Albums by composer
 * - browseMode=13: Albums by genre
 *
 * @see Browser_Base
 */
public class AlbumBrowserActivity extends Browser_Base implements View.OnCreateContextMenuListener, ServiceConnection
{
	// =====================================================================
	// Static projections
	// =====================================================================
	public static final String[] basicProjection = { MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.ALBUM,
			MediaStore.Audio.Albums.NUMBER_OF_SONGS, MediaStore.Audio.Albums.FIRST_YEAR };

	/**
	 * Holds the same columns as basicProjection with ARTIST_ID added last, so the first five
	 * column indexes are the same in both arrays.
	 */
	public static final String[] projectionWithArtistId = { MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.ALBUM,
			MediaStore.Audio.Albums.NUMBER_OF_SONGS, MediaStore.Audio.Albums.FIRST_YEAR, MediaStore.Audio.Albums.ARTIST_ID };

	/**
	 * Set once by the static block below. indexOfProjectionColumn and every direct albums-table
	 * query use it, so a column's position depends on which of the two arrays was picked.
	 */
	public static String[] projection;

	// =====================================================================
	// UI state
	// =====================================================================
	public GridView gridView;

	/**
	 * Holds the theme passed in by a hosting screen, or -1. onCreate falls back to the
	 * "layout_theme_preferences" value only when this is negative.
	 */
	public int themeParent;
	public int theme;

	/**
	 * Read in onCreate from the keys chosen by initKeys. showLargeAlbumArt is forced to false
	 * outside grouped modes 10–13, so the plain album and compilation lists never get the large
	 * header.
	 */
	public boolean showAlbumArt;
	public boolean showLargeAlbumArt;
	/**
	 * Passed as the priority of every artwork request made in bindView. When menu item 102 or the
	 * settings broadcast changes it, ArtworkCache.invalidate is called with 1 and 32 and the rows
	 * are redrawn.
	 */
	public int albumArtSearchMethod;

	public String showAlbumArtKey;
	public String showLargeAlbumArtKey;

	// Play-all caching
	public HashMap<Long, Integer> albumPositions;
	/**
	 * Paired with albumPositions, which maps an album id to the index of that album's first song
	 * in this list. playAlbumsAction uses the pair as a ready list only when both are non-null,
	 * and resetPlayAllInfo drops both whenever a new cursor arrives or the sort order changes.
	 */
	public ArrayList<MediaFile2> playAllSongs;

	// Sort
	public String sortMode;
	/**
	 * These preference keys, set by initKeys, hold the chosen sort column and the direction (0
	 * ascending, 1 descending). reloadSortOrder turns them into the ORDER BY text kept in
	 * sortMode.
	 */
	public String sortModeKey;
	public String sortOrderKey;

	// Album browser mode
	public int browseMode;

	// Adapter and cursor
	public Cursor cursor;
	/**
	 * The adapter is created once in onCreate and set to null in onDestroy. Most callbacks check
	 * it for null because query results and broadcasts can still arrive after teardown.
	 */
	public AlbumAdapter adapter;

	// Browse parameters
	public String artistId;
	/**
	 * Copied from the intent extras in onCreate. When no "browse_mode" extra is given, the first
	 * non-empty one decides browseMode (see browseModeFor). artistId is also parsed as a long in
	 * bindView, updateBackground and updateHeaderInfo.
	 */
	public String artistName;
	public String genreId;
	public String composerId;
	public String albumArtistId;

	// Context menu state
	public int position;
	/**
	 * Filled by loadRowData for the row that a context menu or swipe action targets. On a read
	 * failure albumId and selectedArtistId fall back to -1 and the two strings to "".
	 */
	public long albumId;
	public long selectedArtistId;
	public String albumName;
	public String selectedArtist;

	// Filter
	public String filterText = "";

	/**
	 * onCreate overwrites this with the "tabname" extra, and then with the album or compilation
	 * tab when the extra is not an artist, genre, album-artist or composer tab. The value is
	 * forwarded to the album tracks screen on item click.
	 */
	public int tabId = R.id.albumtab;
	/**
	 * True when the tab is neither the album nor the compilation tab, or when parentType is
	 * non-zero. It controls the title update in onCreate and the tab divider in setupChrome.
	 */
	public boolean hasTabs = false;
	/**
	 * The divider under the tab bar. The tab bar belongs to the screen that hosts this one,
	 * so this layout has none and it stays null.
	 */
	public View tabDivider = null;

	/**
	 * playingPosition is the last grid row tapped to open its tracks, and list-style rows use it
	 * to mark their expander as selected. gotoAlbumId is an album to find and highlight when the
	 * next cursor arrives; replaceCursor uses it once and resets it to -1.
	 */
	public int playingPosition = -1;
	public long gotoAlbumId = -1L;

	/**
	 * Holds the bitmap last accepted by applyAlbumTint in applyBackground. onResume and the
	 * metadata receiver reapply the tint with it.
	 */
	public Bitmap background = null;

	// =====================================================================
	// Receivers
	// =====================================================================
	public BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// When invalidateOnMetaChangeOnly is off, every broadcast redraws all rows. When it is
			// on, only the metadata branch below redraws, so queue and play-state broadcasts skip
			// the redraw.
			if (!FeatureFlags.invalidateOnMetaChangeOnly())
				gridView.invalidateViews();

			String action = intent.getAction();

			Logger.log("AlbumBrowser: TrackListListener: " + action);

			// A sort change in the tracks list only drops the cached play-all list, whose song
			// order no longer matches. The grid itself is left unchanged.
			if (action.equals("com.selneria.jetaudio.tracksortchanged"))
			{
				resetPlayAllInfo();
				return;
			}

			if (action.equals("com.selneria.jetaudio.metachanged"))
			{
				if (FeatureFlags.invalidateOnMetaChangeOnly())
					gridView.invalidateViews();

				// The playback window is refreshed with both flags set. The tint follows the new
				// track, so it is applied at once when activityState is 3; otherwise mIsPaused is
				// set and onResume applies the tint later.
				refreshPlaybackWindow(true, true);

				// for playback state.
				if (activityState == 3)
					applyAlbumTint(gridView, layoutStyle, background);
				else
					mIsPaused = true;
			}
			else
				// playback state changed only.
				refreshPlaybackWindow(false, true);
		}
	};

	/**
	 * Posted with a one-second delay by setCursorAndRefresh when the cursor comes back null, and
	 * by onPermissionGranted. It re-runs the query only while an adapter exists, and onDestroy
	 * removes any pending post.
	 */
	public final Runnable delayedRefresh = new Runnable()
	{
		@Override
		public void run()
		{
			if (adapter != null)
				requeryCursor();
		}
	};

	// =====================================================================
	// Sort / search state
	// =====================================================================
	public int sortType = 0;

	/**
	 * sortType is the column picked in the onSort dialog before a direction button saves it, and
	 * sortSelection is that column's row in the dialog. lastClickedPosition is where the Find
	 * dialog resumes its scan; -1 makes it start again from the visible rows.
	 */
	public int sortSelection = 0;

	public int lastClickedPosition = -1;

	/**
	 * Picks the projection once per process. Under scoped storage the album rows also carry
	 * ARTIST_ID, which loadRowData reads into selectedArtistId for the goto-artist item and
	 * getAlbumBitmap.
	 */
	static
	{
		if (BuildUtils.isScopedStorage())
			projection = projectionWithArtistId;
		else
			projection = basicProjection;
	}

	// =====================================================================
	// Callback interface for collected album songs
	// =====================================================================
	public interface AlbumsLoadedCallback
	{
		/**
		 * Receives the songs of every checked album in album order, plus a map from album id to
		 * the index in allSongs of that album's first song. collectAlbumSongs calls it from
		 * onPostExecute after its background load.
		 */
		void onAlbumsLoaded(ArrayList<MediaFile2> allSongs, HashMap<Long, Integer> albumPositions);
	}

	// =====================================================================
	// Static query helpers
	// =====================================================================
	public static int indexOfProjectionColumn(String name)
	{
		// Scans the active projection in order and returns the first match. For example "album"
		// gives 2 with either array, while "artist_id" gives 5 only under scoped storage and -1
		// otherwise.
		for (int i = 0; i < projection.length; i++)
		{
			if (projection[i].equals(name))
				return i;
		}
		return -1;
	}

	public static Cursor queryAlbum(Context context, long albumId, String sortOrder)
	{
		try
		{
			Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
			// A negative albumId lists every album; otherwise the selection is "_id=<id>", so 42
			// gives "_id=42". The cursor is moved to its first row before it is returned, and any
			// exception, including a null cursor from the query, makes the method return null.
			String where = albumId >= 0 ? "_id=" + albumId : null;
			Cursor cursor = MediaUtils.query(context, uri, projection, where, null, sortOrder);
			cursor.moveToFirst();
			return cursor;
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public static Cursor queryArtistAlbums(Context context, long artistId, String sortOrder)
	{
		return queryArtistAlbumsFiltered(context, artistId, sortOrder, null);
	}

	public static Cursor queryArtistAlbumsFiltered(Context context, long artistId, String sortOrder, String filter)
	{
		try
		{
			// With an artist, albums are matched by an IN list of that artist's album ids, and the
			// filter uses mode 10, which searches only the album column. Without one (artistId <
			// 0), all albums are searched with mode 0 and albums with an empty name are dropped.
			if (artistId >= 0)
			{
				Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
				long[] albumIds = MediaUtils.getArtistAlbumIds(context, artistId);
				SearchParams where = new SearchParams();
				where.append(MediaUtils.buildInClause("_id", albumIds));
				appendFilter(10, filter, where);
				return MediaUtils.query(context, uri, projection, where.getSelection(), where.getSelectionArgs(), sortOrder);
			}

			Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
			SearchParams where = new SearchParams();
			appendFilter(0, filter, where);
			where.appendAnd("album != ''");
			return MediaUtils.query(context, uri, projection, where.getSelection(), where.getSelectionArgs(), sortOrder);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public static Cursor queryArtistAlbumsSorted(Context context, long artistId, boolean useSavedSort)
	{
		// useSavedSort reads the artist-mode keys (mode 10) with default column 3 and ascending
		// order, which gives "minyear COLLATE UNICODE ASC, album COLLATE UNICODE ASC" when nothing
		// is saved. Otherwise rows are ordered by album_key.
		return queryArtistAlbums(context, artistId, useSavedSort ? loadSortOrder(context, getAlbumSortKey(10), defaultSortMode(10), getAlbumSortDirKey(10), 0) : "album_key");
	}

	/**
	 * Returns the browse mode for the given parameters.
	 */
	public static int browseModeFor(String artistId, String genreId, String composerId, String albumArtistId)
	{
		// The first non-empty id wins, checked in the order artist, album artist, composer, genre;
		// an intent with both an artist and a genre id therefore browses mode 10. All ids empty
		// gives 0, and mode 1 never comes from here, only from an explicit "browse_mode" extra.
		if (!TextUtils.isEmpty(artistId))
			return 10;
		if (!TextUtils.isEmpty(albumArtistId))
			return 11;
		if (!TextUtils.isEmpty(composerId))
			return 12;
		if (!TextUtils.isEmpty(genreId))
			return 13;
		return 0;
	}

	public static int defaultSortMode(int mode)
	{
		// Artist, album-artist and composer lists default to column 3 (year, then album). Every
		// other mode defaults to column 0 (album, then artist).
		if (mode != 10 && mode != 11 && mode != 12)
			return 0;
		return 3;
	}

	public static String getAlbumSortKey(int mode)
	{
		// Maps a browse mode to the preference key for its sort column. Mode 0 and any mode not
		// listed fall through to "album_sort_mode".
		if (mode == 10)
			return "album_sort_mode_for_artist";
		if (mode == 11)
			return "album_sort_mode_for_artist";
		if (mode == 12)
			return "album_sort_mode_for_artist";
		if (mode == 13)
			return "album_sort_mode_for_genre";
		if (mode == 1)
			return "album_sort_mode_for_compilation";
		return "album_sort_mode";
	}

	public static String getAlbumSortDirKey(int mode)
	{
		// Gives each grouped mode and the compilation mode its own direction key. Mode 0 and any
		// mode not listed use "album_sort_order".
		if (mode == 10)
			return "album_sort_order_for_artist";
		if (mode == 11)
			return "album_sort_order_for_albumartist";
		if (mode == 12)
			return "album_sort_order_for_composer";
		if (mode == 13)
			return "album_sort_order_for_genre";
		if (mode == 1)
			return "album_sort_order_for_compilation";
		return "album_sort_order";
	}

	public static void appendFilter(int mode, String filter, SearchParams where)
	{
		// A null or empty filter adds nothing. Otherwise one parenthesised group is ANDed on: mode
		// 0 matches album OR artist with LIKE and adds a word clause over both columns, mode 1
		// does the same with album_artist, and modes 10–13 search the album column alone.
		if (!TextUtils.isEmpty(filter))
		{
			try
			{
				where.appendAnd("(");
				if (mode == 0)
				{
					MediaUtils.appendLikeClause("album", filter, where);
					where.append(" OR ");
					MediaUtils.appendLikeClause("artist", filter, where);
					MediaUtils.appendWordsClause(new String[] { "album", "artist" }, filter, where);
				}
				else if (mode == 1)
				{
					MediaUtils.appendLikeClause("album", filter, where);
					where.append(" OR ");
					MediaUtils.appendLikeClause("album_artist", filter, where);
					MediaUtils.appendWordsClause(new String[] { "album", "album_artist" }, filter, where);
				}
				else if (mode == 10 || mode == 11 || mode == 12 || mode == 13)
				{
					MediaUtils.appendLikeClause("album", filter, where);
					MediaUtils.appendWordsClause(new String[] { "album" }, filter, where);
				}
				where.append(")");
			}
			catch (Exception ex)
			{
			}
		}
	}

	public static String buildSortOrder(int mode, int order)
	{
		String direction;
		// Order 0 is ascending and any other value is descending. The direction applies only to
		// the first key, and the tie-breaking keys stay ascending: for example, mode 3 with order
		// 1 gives "minyear COLLATE UNICODE DESC, album COLLATE UNICODE ASC". Columns outside 0–4
		// return null, which queryAlbumsWith replaces with ALBUM_KEY.
		if (order == 0)
			direction = " COLLATE UNICODE ASC";
		else
			direction = " COLLATE UNICODE DESC";

		switch (mode)
		{
		case 0:
			return "album" + direction + ", " + "artist COLLATE UNICODE ASC";
		case 1:
			return "artist" + direction + ", " + "album COLLATE UNICODE ASC";
		case 2:
			return "artist" + direction + ", " + "minyear COLLATE UNICODE ASC" + ", " + "album COLLATE UNICODE ASC";
		case 3:
			return "minyear" + direction + ", " + "album COLLATE UNICODE ASC";
		case 4:
			return "numsongs" + direction + ", " + "album COLLATE UNICODE ASC";
		default:
			return null;
		}
	}

	public static String loadSortOrder(Context context, String modeKey, int defaultMode, String orderKey, int defaultOrder)
	{
		// Reads both ints from the app's shared-preferences file, using the given defaults for
		// keys that were never saved, then builds the ORDER BY text.
		SharedPreferences sharedPreferences = context.getSharedPreferences(MediaUtils.getPrefsName(context), 0);
		return buildSortOrder(sharedPreferences.getInt(modeKey, defaultMode), sharedPreferences.getInt(orderKey, defaultOrder));
	}

	// =====================================================================
	// Lifecycle
	// =====================================================================
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		Intent intent = getIntent();

		// Clears the row and playback markers before any query runs; -1 means nothing is selected
		// yet.
		playingPosition = -1;
		position = -1;
		albumId = -1;

		artistId = intent.getStringExtra("artist_id");
		artistName = intent.getStringExtra("artist_name");
		genreId = intent.getStringExtra("genre_id");
		composerId = intent.getStringExtra("composer_id");
		albumArtistId = intent.getStringExtra("albumartist_id");
		// A missing "browse_mode" extra reads as -1, which lets initBrowseMode derive the mode
		// from whichever id extra is set.
		browseMode = intent.getIntExtra("browse_mode", -1);
		themeParent = intent.getIntExtra("theme_parent", -1); // get parent theme from embedded mode.

		Logger.log("EXTMETA: AlbumBrowser: (1): artist: " + artistName);

		// initBrowseMode must run before initKeys, because every preference key chosen there
		// depends on browseMode.
		initBrowseMode();

		initKeys();

		// The layout style is stored under the key from getSubtitle. Devices with needVeryBigAD in
		// browser mode 2 default to style 13, and all others to 12.
		if (this.getResources().getBoolean(R.bool.needVeryBigAD) && getBrowserMode() == 2)
			layoutStyle = Integer.valueOf(prefs.getString(getSubtitle(), String.valueOf(13)));
		else
			layoutStyle = Integer.valueOf(prefs.getString(getSubtitle(), String.valueOf(12)));

		showAlbumArt = prefs.getBoolean(showAlbumArtKey, true);
		pendingStyle = Integer.valueOf(prefs.getString("layout_textsize", "0"));

		// The large-art header setting applies only to the grouped modes 10–13.
		if (isGroupedBrowseMode())
		{
			showLargeAlbumArt = prefs.getBoolean(showLargeAlbumArtKey, true);
		}
		else
		{
			showLargeAlbumArt = false;
		}

		albumArtSearchMethod = prefs.getInt("album_image_search_method", 1);

		// A theme passed in by an embedding screen takes priority over the user's theme
		// preference.
		theme = themeParent;
		if (theme < 0)
			theme = Integer.valueOf(prefs.getString("layout_theme_preferences", "0"));
		applyThemeColors(theme, layoutStyle);

		// create layout manager.
		layoutManager = new ArtworkCache(this, this, layoutStyle);

		// The receiver gets metadata, queue, play-state and tracks-sort broadcasts, and onDestroy
		// unregisters it.
		IntentFilter f = new IntentFilter();
		f.addAction("com.selneria.jetaudio.metachanged");
		f.addAction("com.selneria.jetaudio.queuechanged");
		f.addAction("com.selneria.jetaudio.playstatechanged");
		f.addAction("com.selneria.jetaudio.tracksortchanged");
		Logger.registerReceiver(this, receiver, f);

		// The content view must exist before the tabs and the grid view are looked up below.
		setContentView(R.layout.media_picker_activity_grid);

		ThemeUtils.applyWindowTheme(this);

		// Only the artist, genre, album-artist and composer tabs keep the caller's tab. Anything
		// else becomes the compilation tab in mode 1 or the album tab otherwise.
		int newTabId = intent.getIntExtra("tabname", -1);
		tabId = newTabId;
		if (newTabId == R.id.artisttab || newTabId == R.id.genretab || newTabId == R.id.albumartisttab || newTabId == R.id.composertab)
		{
			setupTabs(newTabId);
		}
		else
		{
			if (browseMode == 1)
				tabId = R.id.compilationtab;
			else
				tabId = R.id.albumtab;

			setupTabs(tabId);
		}

		// hasTabs is computed before setupChrome, which shows the tab divider only when it is
		// true.
		if ((tabId != R.id.albumtab && tabId != R.id.compilationtab) || parentType != 0)
			hasTabs = true;
		else
			hasTabs = false;

		setupGridView();

		// top statusbar and multi-select toolbar.
		setupChrome();

		// The background is set up through a runnable posted to the grid, so updateBackground runs
		// after onCreate has returned.
		postRefreshBackground();

		initViews(hasTabs, 0);
		if (!hasTabs || getBrowserMode() == 1)
			updateTitle();
		setActionBarTitle(" ");

		// On a fresh create, the sort order is loaded before requeryCursor because queryAlbumsWith
		// passes sortMode to the query. Without storage permission no query runs here;
		// onPermissionGranted later posts delayedRefresh.
		if (adapter == null)
		{
			adapter = new AlbumAdapter(this, MediaUtils.getItemLayout(layoutStyle), cursor);

			// Only the list style (view style 0) pushes row size and text sizes into the adapter
			// at this point.
			if (MediaUtils.getViewStyle(layoutStyle) == 0)
				updateDrawerPadding();

			gridView.setAdapter(adapter);

			// apply sorting key.
			reloadSortOrder();

			if (MediaUtils.hasStoragePermission(this))
			{
				// update album data.
				requeryCursor();
			}
		}
		else
		{
			// When an adapter already exists, it is pointed at this activity and its cursor, if
			// any, is reapplied. Otherwise the sort order is reloaded and a fresh query is
			// started.
			adapter.setActivity(this);
			gridView.setAdapter(adapter);
			cursor = adapter.getCursor();
			if (cursor != null)
			{
				setCursorAndRefresh(cursor);
			}
			else
			{
				// apply sorting key.
				reloadSortOrder();

				requeryCursor();
			}
		}

		// This activity is passed as the ServiceConnection, and the returned handle is kept in
		// mediaLibrary.
		mediaLibrary = MediaUtils.bindToService(this, this);

		refreshMediaStore();

		registerDownloadReceiver();
	}

	@Override
	public void onDestroy()
	{
		Logger.log("AlbumBrowser : onDestroy");

		// Pending delayed requeries are cancelled first, so none of them runs against a torn-down
		// adapter.
		if (gridView != null)
			gridView.removeCallbacks(delayedRefresh);

		// changeCursor(null) goes through the adapter override, which sets this.cursor to null and
		// calls onCursorLoaded(null) before the base adapter drops its cursor.
		if (adapter != null)
		{
			// release used data.
			adapter.changeCursor(null);
		}

		if (gridView != null)
			gridView.setAdapter(null);

		adapter = null;
		Logger.unregisterReceiver(this, receiver);

		playbackService = null;
		hideMultiSelect();

		// layoutManager is released only after the base class has finished its own teardown.
		super.onDestroy();

		// clear memory
		layoutManager.release();
	}

	@Override
	public void onPause()
	{
		Logger.log("AlbumBrowser : onPause");

		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// mIsPaused is set by the receiver when a track change arrives while activityState is not
		// 3, so the album tint is reapplied here once.
		if (mIsPaused)
			applyAlbumTint(gridView, layoutStyle, background);

		mIsPaused = false; // reset
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Sort preferences may have changed while the screen was stopped, so the ORDER BY text is
		// rebuilt. The current rows are not re-queried here.
		reloadSortOrder();
	}

	@Override
	public void onStop()
	{
		Logger.log("AlbumBrowser : onStop");

		super.onStop();
		hideMultiSelect();
	}

	// =====================================================================
	// Base class hooks
	// =====================================================================
	@Override
	public String getSubtitle()
	{
		// Returns the preference key that stores the layout style: the album key, the compilation
		// key, or one shared "for_sub" key for modes 10–13, each with a separate variant when
		// getBrowserMode() is 2. onCreate reads layoutStyle through this key, and the
		// LayoutStyleChange broadcast checks its extras against it.
		if (browseMode == 0)
		{
			if (getBrowserMode() == 2)
				return "layout_style_preferences_album2";
			else
				return "layout_style_preferences_album";
		}
		else if (browseMode == 1)
		{
			if (getBrowserMode() == 2)
				return "layout_style_preferences_compilation2";
			else
				return "layout_style_preferences_compilation";
		}
		else
		{
			// for detail style.
			if (getBrowserMode() == 2)
				return "layout_style_preferences_album2_for_sub";
			else
				return "layout_style_preferences_album_for_sub";
		}
	}

	@Override
	public void onLayoutChanged()
	{
		super.onLayoutChanged();
		// Reapplies the stored background after the base class rebuilds the layout.
		applyBackground(background); // update background.
	}

	@Override
	public void toggleMultiSelect()
	{
		super.toggleMultiSelect();

		try
		{
			// Selection mode is switched on only if the bar is visible after the toggle. Switching
			// it off is handled by hideMultiSelect.
			if (isMultiSelectVisible())
			{
				adapter.setSelectionMode(true);
			}
		}
		catch (Exception ex)
		{
		}
	}

	@Override
	public void hideMultiSelect()
	{
		super.hideMultiSelect();

		try
		{
			if (adapter != null)
			{
				// Clears every check with a redraw before leaving selection mode, so the next
				// multi-select starts with nothing checked.
				adapter.setAllChecked(false, true);
				adapter.setSelectionMode(false);
			}
		}
		catch (Exception ex)
		{
		}
	}

	@Override
	public void setupTopStatusbar()
	{
		super.setupTopStatusbar();

		try
		{
			// Shows the sort button in the top status bar; the lookup failing leaves the bar as
			// the base class built it.
			topStatusbar.findViewById(R.id.do_sort).setVisibility(View.VISIBLE);
		}
		catch (Exception ex)
		{
		}
	}

	private void setupChrome()
	{
		setupTopStatusbar();
		setupMultiSelectToolbar();
		// The divider is shown only for tabbed screens and only if a divider view exists.
		if (hasTabs)
		{
			View view = tabDivider;
			if (view != null)
				view.setVisibility(View.VISIBLE);
		}
	}

	// =====================================================================
	// Helpers
	// =====================================================================
	public final void reloadSortOrder()
	{
		// Uses the mode's default column in ascending order when nothing was saved. In mode 10
		// with no saved values, sortMode becomes "minyear COLLATE UNICODE ASC, album COLLATE
		// UNICODE ASC".
		sortMode = loadSortOrder(this, sortModeKey, defaultSortMode(browseMode), sortOrderKey, 0);
	}

	/**
	 * Confirm and delete an album.
	 */
	public final void confirmDeleteAlbum(long albumId, String artistId, String albumName, String artistName)
	{
		// The song ids are collected before the dialog is shown; a non-null artistId narrows them
		// to that artist's songs on the album.
		long[] list = MediaUtils.getAlbumSongIds(this, albumId, artistId);
		String q = LatencyKeyUtil.convertCharset(albumName, this.charsetName);
		if (LatencyKeyUtil.isBlank(albumName))
			q = getString(R.string.unknown_album_name);

		String title = getString(R.string.delete_item) + " \"" + q + "\"?";
		try
		{
			// Without an artist, the title uses the delete_confirm_album format. With one, the %t
			// and %a markers in delete_confirm_album2 are replaced by the album and artist text.
			// If either step throws, the plain delete title built above is kept.
			if (LatencyKeyUtil.isBlank(artistName))
			{
				title = String.format(getString(R.string.delete_confirm_album), q);
			}
			else
			{
				title = getString(R.string.delete_confirm_album2);
				title = title.replace("%t", q);
				title = title.replace("%a", LatencyKeyUtil.convertCharset(artistName, this.charsetName));
			}
		}
		catch (Exception ex)
		{
		}
		// After the delete operation completes, successful or not, postContentChanged(0) refreshes
		// the content. Cancelling does nothing.
		MediaUtils.deleteTracks(this, list, title, new MediaUtils.OperationCallback()
		{
			@Override
			public void onComplete(boolean success)
			{
				postContentChanged(0);
			}

			@Override
			public void onCancel()
			{
			}
		});
	}

	public final void deleteSelectedAlbums(long[] list)
	{
		// A null or empty id list does nothing. On completion the multi-select bar is closed
		// before the refresh.
		if (list != null && list.length > 0)
		{
			MediaUtils.deleteTracks(this, list, null, new MediaUtils.OperationCallback()
			{
				@Override
				public void onComplete(boolean success)
				{
					hideMultiSelect();
					postContentChanged(0);
				}

				@Override
				public void onCancel()
				{
				}
			});
		}
	}

	/**
	 * Execute multi-select action after collecting album songs.
	 */
	public final void runMultiSelectAction(final int mode)
	{
		collectAlbumSongs(new AlbumsLoadedCallback()
		{
			@Override
			public void onAlbumsLoaded(ArrayList<MediaFile2> allSongs, HashMap<Long, Integer> albumPositions)
			{
				try
				{
					// Only delete and tag editing are handled here; an empty song list or any
					// other mode id does nothing. The callback arrives only when at least one
					// album is checked.
					if (!ArrayUtils.isEmpty(allSongs))
					{
						long[] list = MediaFile2.toIdArray(allSongs);
						if (mode == R.id.idMultiSelect2_delete)
						{
							deleteSelectedAlbums(list);
							return;
						}
						if (mode == R.id.idMultiSelect2_editTag)
						{
							// edit tag of selected albums.
							openTagEditorForSongs(list);
						}
					}
				}
				catch (Exception ex)
				{
				}
			}
		});
	}

	public final void showSearchDialog2()
	{
		new FindDialog(this, new FindDialog.OnFindListener()
		{
			@Override
			public void onFind(final String query)
			{
				// The scan runs through AsyncRunner, and its result is held in matchPosition and
				// matchId until onPostExecute.
				AsyncRunner.execute(AlbumBrowserActivity.this, true, new AsyncRunner.Task()
				{
					private int matchPosition = -1;
					private long matchId = -1;

					@Override
					public boolean doInBackground()
					{
						// The adapter moves the shared cursor while binding rows, so the scan
						// walks its own cursor from the same query.
						Cursor scan = queryAlbumsWith(null, filterText);
						// When the query fails, the search finds nothing and lastClickedPosition
						// becomes -1.
						if (scan == null)
							return false;

						// The scan starts one row after the last match, clamped to the cursor, and
						// moves to the first visible row when that start is off screen. For
						// example, a last match of 4 with rows 10–25 visible gives start 5, which
						// is off screen, so the scan starts at 10; with no earlier match (-1) and
						// rows 0–15 visible, it starts at 0.
						int i = Math.min(Math.max(lastClickedPosition + 1, 0), scan.getCount() - 1);
						if (i < gridView.getFirstVisiblePosition() || i > gridView.getLastVisiblePosition())
							i = gridView.getFirstVisiblePosition();

						try
						{
							int col_id = scan.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
							int col_album = scan.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
							int col_artist = scan.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);

							for (; i < scan.getCount(); i++)
							{
								scan.moveToPosition(i);
								String album = scan.getString(col_album);
								String artist = scan.getString(col_artist);
								// The first album or artist that contains the query, ignoring
								// case, wins. The scan runs forward only and does not wrap to the
								// top.
								if (LatencyKeyUtil.containsIgnoreCase(album, query) || LatencyKeyUtil.containsIgnoreCase(artist, query))
								{
									matchPosition = i;
									matchId = scan.getLong(col_id);
									break;
								}
							}
						}
						catch (Exception ex)
						{
						}
						// The private cursor is closed here whether or not a match was found.
						scan.close();

						return false;
					}

					@Override
					public void onPostExecute(boolean async)
					{
						try
						{
							// Storing the match, or -1 when there is none, makes the next Find
							// continue after it or start over from the visible rows.
							lastClickedPosition = matchPosition;

							if (matchPosition >= 0)
							{
								// pendingGotoAlbumId makes bindView blink the matched title once,
								// and updateAdapter then scrolls to matchPosition.
								adapter.pendingGotoAlbumId = matchId;
								gridView.invalidateViews();

								updateAdapter(true, true, matchPosition);
							}
						}
						catch (Exception ex)
						{
						}
					}
				});
			}
		}).show();
	}

	public final Cursor requeryCursor()
	{
		// Always passes the adapter's query handler, so the result comes back asynchronously
		// through setCursorAndRefresh and the return value is null. Without an adapter nothing is
		// queried.
		if (adapter != null)
		{
			Logger.log("AlbumBrowser: getCursor: constraint: " + filterText);
			return queryAlbumsWith(adapter.getQueryHandler(), filterText);
		}

		return null;
	}

	/**
	 * Query albums with current browse mode and sort.
	 */
	public final Cursor queryAlbumsWith(AsyncQueryHandler queryHandler, String filter)
	{
		// A null sortMode, for example from a sort column that buildSortOrder does not know, falls
		// back to ALBUM_KEY ordering.
		if (sortMode == null)
		{
			sortMode = MediaStore.Audio.Albums.ALBUM_KEY;
		}

		// for grouped browse modes.
		if (browseMode == 1 || browseMode == 13 || browseMode == 11 || browseMode == 12 || browseMode == 10)
		{
			try
			{
				String id;
				// Group ids by mode: 13 keeps the initial 11 with genreId, 11 uses 2 with
				// albumArtistId, 12 uses 3 with composerId, 10 uses 0 with artistId, and 1 uses 4
				// with no id.
				int groupId = 11;

				if (browseMode == 1)
				{
					groupId = 4;
					id = null;
				}
				else if (browseMode == 13)
				{
					id = genreId;
				}
				else if (browseMode == 11)
				{
					id = albumArtistId;
					groupId = 2;
				}
				else if (browseMode == 12)
				{
					id = composerId;
					groupId = 3;
				}
				else if (browseMode == 10)
				{
					id = artistId;
					groupId = 0;
				}
				else
				{
					groupId = 1;
					id = null;
				}

				SearchParams where = new SearchParams();
				appendFilter(browseMode, filter, where);

				if (queryHandler != null)
				{
					// Only the first returned group's albums become an AlbumGroupCursor. A null or
					// empty result still produces an AlbumGroupCursor built from null, so the
					// adapter never gets a null cursor from this path.
					ArtistListLoader.loadGroupsAsync(this, groupId, id, where, new ArtistListLoader.GroupCallback()
					{
						@Override
						public void onLoaded(ArrayList<ArtistListLoader.ArtistGroup> results)
						{
							try
							{
								if (results != null && results.size() > 0)
								{
									AlbumGroupCursor newCursor = new AlbumGroupCursor(AlbumBrowserActivity.this, results.get(0).albums);
									setCursorAndRefresh(newCursor);
									return;
								}
								AlbumGroupCursor newCursor = new AlbumGroupCursor(AlbumBrowserActivity.this, null);
								setCursorAndRefresh(newCursor);
							}
							catch (Exception ex)
							{
							}
						}
					});
					return null;
				}

				// The synchronous path is used by runQueryOnBackgroundThread and the Find dialog,
				// and follows the same first-group rule.
				ArrayList<ArtistListLoader.ArtistGroup> results = ArtistListLoader.load(this, groupId, id, where);
				if (results != null && results.size() > 0)
				{
					return new AlbumGroupCursor(this, results.get(0).albums);
				}
				return new AlbumGroupCursor(this, null);
			}
			catch (Exception ex)
			{
				// Any loader failure returns null, which setCursorAndRefresh answers with a
				// delayed retry when it comes through the async path.
				return null;
			}
		}

		// Mode 0 reads the albums table with the filter and a non-empty album name, ordered by
		// sortMode.
		Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
		SearchParams where = new SearchParams();
		appendFilter(browseMode, filter, where);
		where.appendAnd(MediaStore.Audio.Albums.ALBUM + " != ''");
		if (queryHandler == null)
		{
			return MediaUtils.query(this, uri, projection, where.getSelection(), where.getSelectionArgs(), sortMode);
		}
		// Uses token 0 and no cookie; the cursor is delivered to
		// AlbumQueryHandler.onQueryComplete.
		queryHandler.startQuery(0, null, uri, projection, where.getSelection(), where.getSelectionArgs(), sortMode);
		return null;
	}

	/**
	 * Scroll to the now playing album in the grid.
	 */
	@Override
	public void scrollToCurrentItem(boolean reload, int selectedAlbum)
	{
		// Nothing moves unless the view was just expanded, a reload was requested or a row was
		// given. The playing album must also be known (>= 0) and album data must be loaded.
		if (mIsExpanded || reload || selectedAlbum >= 0)
		{
			long currentId = MediaUtils.getCurrentAlbumId();

			if (currentId >= 0)
			{
				if (adapter != null && adapter.getAlbumCount() > 0)
				{
					if (selectedAlbum < 0)
					{
						// With no row given, the playing album's row is looked up only on a
						// top-level screen (parentType 0), or in parentType 1 when arrowDownTop is
						// false. Otherwise -1 is passed on to scrollToPosition.
						if ((parentType == 0 || (parentType == 1 && !arrowDownTop)) && currentId >= 0)
						{
							try
							{
								selectedAlbum = adapter.findPositionForAlbumId(currentId);
							}
							catch (Exception ex)
							{
								selectedAlbum = -1;
							}
						}
						else
						{
							selectedAlbum = -1;
						}
					}

					scrollToPosition(adapter, selectedAlbum);
				}
			}
		}

		// mIsExpanded is cleared on every call, whether or not a scroll happened.
		mIsExpanded = false;
	}

	/**
	 * Apply background to grid view.
	 */
	public final void applyBackground(Bitmap b)
	{
		if (b != null)
		{
			// The bitmap is stored as the background only when applyAlbumTint accepts it.
			// Otherwise BackgroundRenderer draws it over a blend of the theme background and
			// overlay colours, with intensity 0 when albumArtBlackWhite is set and 0.4 otherwise.
			if (applyAlbumTint(gridView, layoutStyle, b))
			{
				background = b;
				return;
			}

			int color = ColorMath.blend(ThemeUtils.getBackgroundColor(), ThemeUtils.getOverlayColor());
			float intensity = albumArtBlackWhite ? 0.0f : 0.4f;

			BackgroundRenderer.applyBackground(this, gridView, b, false, 0, intensity, ThemeUtils.getBlurAmount(), 1, null, color, 0);
			return;
		}

		// With no bitmap, the plain theme background colour is used unless the tint handles the
		// grid itself.
		if (!applyAlbumTint(gridView, layoutStyle, null))
			gridView.setBackgroundColor(ThemeUtils.getBackgroundColor());
	}

	/**
	 * Get list of songs for current item.
	 */
	public final ArrayList<MediaFile2> getSelectedSongs(int position, long albumId, String artistId)
	{
		// Grouped cursors already carry each row's songs, so they are taken by position.
		// Albums-table rows do not, so their songs are queried by album id, narrowed by artistId
		// when it is set.
		if (cursor instanceof AlbumGroupCursor && position >= 0)
		{
			return ((AlbumGroupCursor) cursor).getSongsAt(position);
		}
		return MediaUtils.getAlbumTracks(this, albumId, artistId);
	}

	// =====================================================================
	// Menu handling
	// =====================================================================
	@Override
	public boolean handleCommonMenuItem(int id)
	{
		// The base class handles its shared items first, and only unclaimed ids fall through to
		// the switch.
		if (super.handleCommonMenuItem(id))
		{
			return true;
		}

		try
		{
			// Row actions read position, albumId, albumName and selectedArtist as loadRowData left
			// them. artistId here is the screen's browse artist, not the row's artist.
			switch (id)
			{
			case 1: // add to playlist
			{
				ArrayList<MediaFile2> list = getSelectedSongs(position, albumId, artistId);
				if (!ArrayUtils.isEmpty(list))
				{
					new PlaylistPickerDialog(this, list, null, null, false).show();
				}
				return true;
			}

			case 5: // play
				playTracksWithConfirm(position, albumId, artistId, false);
				return true;

			case 7: // go to
				// The album to go to is held in gotoAlbumId until replaceCursor next runs; it then
				// finds and scrolls to that row.
				gotoAlbumId = albumId;
				exitSearchMode();
				return true;

			case 10: // delete
				confirmDeleteAlbum(albumId, artistId, albumName, selectedArtist);
				return true;

			case 15: // search
				showSearchTypeDialog();
				return true;

			case 19: // share
			{
				String[] info = MediaUtils.getAttachmentPaths(this, albumName, selectedArtist, charsetName);
				ArrayList<MediaFile2> list = getSelectedSongs(position, albumId, artistId);
				MediaUtils.shareTracks(this, info[0], list);
				return true;
			}

			case 28: // add to now playing
				addSongsToPlaylist(getSelectedSongs(position, albumId, artistId), 3);
				return true;

			case 37:
				gotoCurrentSong();
				return true;

			case 50: // download album art
				// Downloading album art requires canDownloadAlbumArt. Otherwise a message naming
				// the action is shown and the item still counts as handled.
				if (!FeatureFlags.canDownloadAlbumArt(this))
				{
					MediaUtils.showPlusOnlyMessage(this, getString(R.string.action_item_download_albumart));
					return true;
				}
				searchAndPlay(0);
				return true;

			case 51: // youtube search
				searchAndPlay(1);
				return true;

			case 52: // edit tag
				// Tag editing takes the album's song ids directly and does not use the grouped
				// cursor's song list.
				openTagEditorForSongs(MediaUtils.getAlbumSongIds(this, albumId, artistId));
				return true;

			case 58: // insert to now playing
				addSongsToPlaylist(getSelectedSongs(position, albumId, artistId), 2);
				return true;

			case 60: // shuffle
				playTracksWithConfirm(position, albumId, artistId, true);
				return true;

			case 61: // play all from here
				// With the new layout, play-all asks through playAlbumWithConfirm when a queue
				// exists; the older path plays at once from this album.
				if (FeatureFlags.isNewLayout())
				{
					playAlbumWithConfirm(albumId, false, false);
				}
				else
				{
					playAlbumWithOffset(albumId, false, false, true);
				}
				return true;

			case 103: // goto artist
				showArtistOptions(selectedArtistId);
				return true;

			case 111: // add to favorites
			{
				ArrayList<MediaFile2> list = getSelectedSongs(position, albumId, artistId);
				MediaPlaybackService service = this.playbackService;
				if (service != null)
				{
					service.addToFavorites(list, true, true);
				}
				return true;
			}

			default:
				return false;
			}
		}
		catch (Exception ex)
		{
		}

		// Any exception thrown by an action makes the item count as unhandled.
		return false;
	}

	@Override
	public void handleSettingsBroadcast(String key, Intent intent)
	{
		super.handleSettingsBroadcast(key, intent);

		try
		{
			// A character-set change clears the artwork cache and redraws rows, so names decode
			// with the new charset.
			if (key.equalsIgnoreCase("CharacterSetChange"))
			{
				ArtworkCache.clearCache();

				adapter.notifyDataSetChanged();
			}
			else if (key.equalsIgnoreCase("LayoutStyleChange"))
			{
				// update layout style.
				if (intent.getIntExtra(getSubtitle(), -1) >= 0)
				{
					adapter.setViewResource(MediaUtils.getItemLayout(layoutStyle));

					resetAdapter(gridView, adapter, false);
				}

				int textStyle = intent.getIntExtra("layout_textsize", -1);
				if (textStyle >= 0)
				{
					pendingStyle = textStyle;
					updateDrawerPadding();

					resetAdapter(gridView, adapter, true);

					if (isGroupedBrowseMode() && showLargeAlbumArt)
					{
						updateHeaderInfo();
					}
				}
			}
			else if (key.equalsIgnoreCase("ShowAlbumart"))
			{
				// Acts only when the broadcast carries this tab's album-art key. The cache is
				// cleared so rows switch between art and no art.
				if (intent.hasExtra(showAlbumArtKey))
				{
					showAlbumArt = intent.getBooleanExtra(showAlbumArtKey, true);

					ArtworkCache.clearCache();

					resetAdapter(gridView, adapter, true);
				}
			}
			else if (key.equalsIgnoreCase(showLargeAlbumArtKey))
			{
				// The header switches between state 2 (large art) and state 1 only in grouped
				// modes. Header colours and rows are refreshed in every mode.
				showLargeAlbumArt = prefs.getBoolean(showLargeAlbumArtKey, true);

				if (isGroupedBrowseMode())
				{
					setHeaderVisible(gridView, showLargeAlbumArt ? 2 : 1, true);
				}

				if (showLargeAlbumArt)
					updateHeaderInfo();

				refreshHeaderColors();

				adapter.notifyDataSetChanged();
			}
			else if (key.equalsIgnoreCase("browser_albumart_bw"))
			{
				ArtworkCache.clearCache();

				resetAdapter(gridView, adapter, true);
			}
			else if (key.equalsIgnoreCase("BackgroundFlagChange"))
			{
				// update background.
				updateBackground();
			}
			else if (key.equalsIgnoreCase("TagChanged"))
			{
				adapter.notifyDataSetChanged();

				if (isGroupedBrowseMode() && showLargeAlbumArt)
					updateHeaderInfo();
			}
			else if (key.equalsIgnoreCase("browser_use_swipe_buttons"))
			{
				adapter.loadSwipePreference();
				resetAdapter(gridView, adapter, true);
			}
			else if (key.equalsIgnoreCase("album_image_search_method"))
			{
				albumArtSearchMethod = prefs.getInt("album_image_search_method", 1);

				// A new search method invalidates the cache with 1 and 32 before the redraw, so
				// rows request art again with the new priority.
				ArtworkCache.invalidate(1);
				ArtworkCache.invalidate(32);

				adapter.notifyDataSetChanged();
			}
		}
		catch (Exception ex)
		{
		}
	}

	@Override
	public boolean onDownloadAction(int mode)
	{
		switch (mode)
		{
		// Add-style actions collect the checked albums' songs and pass them to
		// onMultiSelectAction.
		case R.id.idMultiSelect2_addToFavorites:
		case R.id.idMultiSelect2_addToNowPlaying:
		case R.id.idMultiSelect2_addToPlaylist:
		case R.id.idMultiSelect2_playNext:
			addSelectedTo(mode, false);
			return true;

		case R.id.idMultiSelect2_delete:
		case R.id.idMultiSelect2_editTag:
			runMultiSelectAction(mode);
			return true;

		case R.id.idMultiSelect2_play: // play
			// Play and shuffle act on the checked albums through playAllWithConfirm.
			playAllWithConfirm(false, false);
			return true;

		case R.id.idMultiSelect2_selectAll:
			// Select-all copies the select-all checkbox's new state to every album and redraws.
			if (isSelectAllChecked())
			{
				adapter.setAllChecked(true, true);
				return true;
			}
			adapter.setAllChecked(false, true);
			return true;

		case R.id.idMultiSelect2_share: // share..
			collectAlbumSongs(new AlbumsLoadedCallback()
			{
				@Override
				public void onAlbumsLoaded(ArrayList<MediaFile2> allSongs, HashMap<Long, Integer> albumPositions)
				{
					try
					{
						MediaUtils.shareTracks(AlbumBrowserActivity.this, null, allSongs);
					}
					catch (Exception ex)
					{
					}
				}
			});
			return true;

		case R.id.idMultiSelect2_shuffle: // shuffle
			playAllWithConfirm(false, true);
			return true;

		default:
			return super.onDownloadAction(mode);
		}
	}

	@Override
	public String[] getExtraMenuItems(Menu menu, int id, int position, long itemId)
	{
		try
		{
			// loadRowData runs first, so the item handlers see this row's album and artist.
			loadRowData(position);

			// Group numbers 0–6 keep the play, list, navigation, editing, online and search items
			// in separate blocks.
			menu.add(0, 61, 0, R.string.play_all_from_this);
			menu.add(0, 58, 0, R.string.insertToNowPlayingPlaylist_contextmenu);
			menu.add(0, 28, 0, R.string.addToNowPlayingPlaylist_contextmenu);
			menu.add(0, 5, 0, R.string.play_selection);
			menu.add(0, 60, 0, R.string.play_shuffle);

			menu.add(1, 111, 0, R.string.add_to_favorites);
			menu.add(1, 1, 0, R.string.add_to_playlist);

			if (hasPlaybackItem())
			{
				menu.add(2, 7, 0, R.string.go_to);
			}
			menu.add(3, 10, 0, R.string.delete_item);
			menu.add(3, 52, 0, R.string.action_item_edit_tag);
			menu.add(4, 50, 0, R.string.action_item_download_albumart);

			if (FeatureFlags.isShareEnabled())
				menu.add(4, 19, 0, R.string.share);

			menu.add(4, 51, 0, R.string.action_item_youtube_search);
			menu.add(5, 15, 0, R.string.search_menu);

			// goto artist.
			if (FeatureFlags.isArtistAlbumLinkEnabled() && !isFromGoto && browseMode == 0)
				menu.add(6, 103, 0, getString(R.string.goto_artist));

			// Returns [album, artist] for the menu header. A blank album returns the unknown-album
			// name with a null artist, and a blank artist also leaves index 1 null. Null on an
			// exception means no header is set.
			String[] product = new String[2];
			if (LatencyKeyUtil.isBlank(albumName))
			{
				product[0] = getString(R.string.unknown_album_name);
				return product;
			}
			product[0] = LatencyKeyUtil.convertCharset(albumName, this.charsetName);
			if (!LatencyKeyUtil.isBlank(selectedArtist))
				product[1] = LatencyKeyUtil.convertCharset(selectedArtist, this.charsetName);
			return product;
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	@Override
	public void applyMenuOptions(Menu menu, boolean showAll)
	{
		super.applyMenuOptions(menu, showAll);

		try
		{
			// The base class's common items are added before and after this screen's items.
			addCommonMenuItems(menu, true, showAll, false);

			// Grouped modes add insert, add-to-now-playing, favorites and playlist items for the
			// whole list. Modes 0 and 1 instead add party shuffle (id 8).
			if (browseMode == 10 || browseMode == 13 || browseMode == 11 || browseMode == 12)
			{
				menu.add(1, 58, 0, R.string.insertToNowPlayingPlaylist_contextmenu).setIcon(getTintedDrawable(R.drawable.ic_menu_play_next));
				menu.add(1, 28, 0, R.string.addToNowPlayingPlaylist_contextmenu).setIcon(getTintedDrawable(R.drawable.ic_menu_add_to_list));
			}
			menu.add(1, 61, 0, R.string.play_all).setIcon(getTintedDrawable(R.drawable.ic_menu_play));
			menu.add(1, 60, 0, R.string.shuffle_all).setIcon(getTintedDrawable(R.drawable.ic_menu_shuffle));
			if (browseMode == 0 || browseMode == 1)
			{
				menu.add(1, 8, 0, R.string.party_shuffle).setIcon(R.drawable.ic_menu_empty);
			}
			if (browseMode == 10 || browseMode == 13 || browseMode == 11 || browseMode == 12)
			{
				menu.add(2, 111, 0, R.string.add_to_favorites).setIcon(getTintedDrawable(R.drawable.ic_menu_favorite_off));
				menu.add(2, 1, 0, R.string.add_to_playlist).setIcon(getTintedDrawable(R.drawable.ic_menu_add_playlist));
			}
			menu.add(3, 33, 0, R.string.SortMenuTitle).setIcon(getTintedDrawable(R.drawable.ic_menu_sort));
			menu.add(3, 63, 0, R.string.find).setIcon(getTintedDrawable(R.drawable.ic_menu_find));
			menu.add(3, 37, 0, R.string.goto_current_song).setIcon(getTintedDrawable(R.drawable.ic_menu_goto_current));

			if (FeatureFlags.isImageSearchEnabled())
			{
				String[] searchImages = getResources().getStringArray(R.array.albumart_downloader_search_mode);
				menu.add(4, 102, 0, searchImages[0] + "...").setIcon(getTintedDrawable(R.drawable.ic_menu_search_image));
			}

			addCommonMenuItems(menu, false, showAll, false);
		}
		catch (Exception ex)
		{
		}
	}

	public final void updateAdapter(boolean layoutModeChanged, boolean reload, int position)
	{
		if (adapter == null)
			return;

		// When layoutModeChanged is set, album data is built before scrolling, because
		// scrollToCurrentItem finds rows through it.
		if (layoutModeChanged)
		{
			adapter.ensureAlbumData();
		}

		scrollToCurrentItem(reload, position);
	}

	@Override
	public void onSettingToggled(String[] choices, boolean[] values, int index, boolean checked)
	{
		// In grouped modes the last choice is the large-art key that fillSettingsChoices placed
		// there. It is committed and announced here instead of going to the base handler.
		if (isGroupedBrowseMode() && index == choices.length - 1)
		{
			prefs.edit().putBoolean(choices[index], checked).commit();
			MediaUtils.notifySettingChanged(this, choices[index]);
			return;
		}
		super.onSettingToggled(choices, values, index, checked);
	}

	public boolean runMenuActionAt(int action, int position)
	{
		// Used by the swipe buttons: the row is loaded first so the shared menu handler acts on
		// it.
		loadRowData(position);

		return handleCommonMenuItem(action);
	}

	@Override
	public boolean handleMenuAction(int item)
	{
		if (super.handleMenuAction(item))
		{
			return true;
		}

		switch (item)
		{
		// Options-menu items act on the whole list. playAlbumsAction gets albumId -1, so it checks
		// every album, and the last argument picks the action: 2 insert, 3 add to now playing, 4
		// playlist picker, 5 favorites.
		case 1: // add to playlist
			playAlbumsAction(-1, false, false, false, 4);
			return true;

		case 28: // add to now playing
			playAlbumsAction(-1, false, false, false, 3);
			return true;

		case 33: // sort.
			onSort();
			return true;

		case 37:
			gotoCurrentSong();
			return true;

		case 58: // insert to now playing
			playAlbumsAction(-1, false, false, false, 2);
			return true;

		case 63: // find
			showSearchDialog2();
			return true;

		case 102: // image search method
			// The dialog starts on the current method. Choosing one replaces it and invalidates
			// the cached art so rows reload.
			showSearchMethodDialog(albumArtSearchMethod, new Browser_Base.SearchMethodCallback()
			{
				@Override
				public void onSearchMethodChosen(int searchType)
				{
					albumArtSearchMethod = searchType;
					ArtworkCache.invalidate(1);
					ArtworkCache.invalidate(32);
					adapter.notifyDataSetChanged();
				}
			});
			return true;

		case 111: // add to favorites
			playAlbumsAction(-1, false, false, false, 5);
			return true;

		case 60: // shuffle all
			if (FeatureFlags.isNewLayout())
			{
				playAlbumWithConfirm(-1, false, true);
				return true;
			}
			playAlbumWithOffset(-1, false, true, true);
			return true;

		case 61: // play all
			if (FeatureFlags.isNewLayout())
			{
				playAlbumWithConfirm(-1, false, false);
				return true;
			}
			playAlbumWithOffset(-1, false, false, true);
			return true;
		}

		return false;
	}

	/**
	 * Scroll to the currently-playing album in the grid.
	 */
	public final void gotoCurrentSong()
	{
		try
		{
			MediaPlaybackService service = this.playbackService;
			if (service != null && adapter != null)
			{
				// The highlight id is set before the redraw, and updateAdapter with -1 looks up
				// the playing album's row itself.
				adapter.pendingGotoAlbumId = service.getCurrentAlbumId();
				adapter.notifyDataSetChanged();
			}
			updateAdapter(true, true, -1);
		}
		catch (Exception ex)
		{
		}
	}

	@Override
	public boolean onFilterTextChanged(String selectedPath)
	{
		super.onFilterTextChanged(selectedPath);

		Logger.log("Query: Filter: " + selectedPath);

		try
		{
			// The list is re-queried only when the text really changes. The scroll position is
			// reset only when hasPlaybackItem is true.
			if (!LatencyKeyUtil.isSame(selectedPath, filterText))
			{
				filterText = selectedPath;
				requeryCursor();

				if (hasPlaybackItem())
				{
					resetListPosition(adapter);
				}
			}
		}
		catch (Exception ex)
		{
		}

		// Always returns false, whatever the filter change did.
		return false;
	}

	/**
	 * Show artist/album search type dialog.
	 */
	public final void showSearchTypeDialog()
	{
		// With the swipe menu enabled, the shared search menu is shown with the row's artist and
		// album instead of the dialog below.
		if (swipeMenuEnabled)
		{
			showSearchMenu(true, true, false, selectedArtist, albumName, null);
			return;
		}

		List<CharSequence> menu = new ArrayList<>();
		menu.add(MediaUtils.makeIconText(this, R.string.search_artist, R.drawable.ic_menu_artist));
		menu.add(MediaUtils.makeIconText(this, R.string.search_album, R.drawable.ic_menu_album));
		CharSequence[] items = menu.toArray(new CharSequence[0]);

		new AlertDialog.Builder(this).setTitle(R.string.search_title).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		}).setItems(items, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Item 0 searches the artist and item 1 the album; a toast is shown when the
				// search reports nothing found.
				if (which == 0)
				{
					// artist search.
					if (!searchArtist(selectedArtist))
						Toast.makeText(AlbumBrowserActivity.this, R.string.auto_playback_state_no_search_result, Toast.LENGTH_SHORT).show();
				}
				else if (which == 1)
				{
					// album search.
					if (!searchAlbum(selectedArtist, albumName))
						Toast.makeText(AlbumBrowserActivity.this, R.string.auto_playback_state_no_search_result, Toast.LENGTH_SHORT).show();
				}
			}
		}).create().show();
	}

	/**
	 * Collect the songs of all checked albums. After completion, the callback will be executed.
	 */
	public final void collectAlbumSongs(final AlbumsLoadedCallback callback)
	{
		try
		{
			// When no album is checked or album data is not loaded, nothing runs and the callback
			// is never called.
			final long[] list = adapter.getCheckedAlbumIds();

			if (list != null && list.length > 0)
			{
				AsyncRunner.execute(this, true, new AsyncRunner.Task()
				{
					private ArrayList<MediaFile2> albums = new ArrayList<>();
					private HashMap<Long, Integer> positions = new HashMap<>();

					@Override
					public boolean doInBackground()
					{
						try
						{
							ArrayList<ArtistListLoader.ArtistGroup> results = null;

							// Each mode loads the songs of the checked album ids (an IN clause on
							// album_id) with the same group id and parent id that queryAlbumsWith
							// uses for that mode. Mode 0 has no such branch there and uses group
							// 1.
							if (browseMode == 0)
							{
								SearchParams where = new SearchParams();
								where.appendAnd(MediaUtils.buildInClause("album_id", list));
								results = ArtistListLoader.load(AlbumBrowserActivity.this, 1, null, where);
							}
							else if (browseMode == 1)
							{
								SearchParams where = new SearchParams();
								where.appendAnd(MediaUtils.buildInClause("album_id", list));
								results = ArtistListLoader.load(AlbumBrowserActivity.this, 4, null, where);
							}
							else if (browseMode == 10)
							{
								SearchParams where = new SearchParams();
								where.appendAnd(MediaUtils.buildInClause("album_id", list));
								results = ArtistListLoader.load(AlbumBrowserActivity.this, 0, artistId, where);
							}
							else if (browseMode == 11)
							{
								SearchParams where = new SearchParams();
								where.appendAnd(MediaUtils.buildInClause("album_id", list));
								results = ArtistListLoader.load(AlbumBrowserActivity.this, 2, albumArtistId, where);
							}
							else if (browseMode == 12)
							{
								SearchParams where = new SearchParams();
								where.appendAnd(MediaUtils.buildInClause("album_id", list));
								results = ArtistListLoader.load(AlbumBrowserActivity.this, 3, composerId, where);
							}
							else if (browseMode == 13)
							{
								SearchParams where = new SearchParams();
								where.appendAnd(MediaUtils.buildInClause("album_id", list));
								results = ArtistListLoader.load(AlbumBrowserActivity.this, 11, genreId, where);
							}

							// convert to media info.
							if (results != null && results.size() > 0)
							{
								// The position is recorded before the album's songs are appended.
								// Checked albums A with 3 songs and then B with 2 songs give
								// positions {A:0, B:3} and a 5-song list.
								for (ArtistListLoader.AlbumGroup album : results.get(0).albums)
								{
									positions.put(album.albumId, albums.size());
									albums.addAll(album.toSongItems());
								}
							}
						}
						catch (Exception ex)
						{
						}

						return true;
					}

					@Override
					public void onPostExecute(boolean async)
					{
						// The callback runs even when loading failed, with whatever was collected,
						// which may be empty.
						if (callback != null)
							callback.onAlbumsLoaded(albums, positions);
					}
				});
			}
		}
		catch (Exception ex)
		{
		}
	}

	@Override
	public boolean onSearchExpandChanged(boolean expanded)
	{
		boolean ret = super.onSearchExpandChanged(expanded);

		// When search expands, grouped modes switch to header 1 and the other modes show header 1.
		// On collapse, grouped modes return to header 2 or 1 depending on showLargeAlbumArt, and
		// the other modes hide header 1.
		if (expanded)
		{
			if (isGroupedBrowseMode())
			{
				switchHeaderView(gridView, 1);
				return ret;
			}
			setHeaderVisible(gridView, 1, true);
			return ret;
		}

		if (isGroupedBrowseMode())
		{
			switchHeaderView(gridView, showLargeAlbumArt ? 2 : 1);
			return ret;
		}
		setHeaderVisible(gridView, 1, false);
		return ret;
	}

	/**
	 * Set cursor and update grid view and caches.
	 */
	public void setCursorAndRefresh(Cursor c)
	{
		if (adapter == null)
			return;

		// replaceCursor ends in changeCursor, which updates this.cursor, so the check below sees
		// the new cursor.
		adapter.replaceCursor(c);

		// A null cursor closes any open context menu and schedules a retry query after one second
		// instead of updating the title.
		if (cursor == null)
		{
			closeContextMenu();
			gridView.postDelayed(delayedRefresh, 1000);
			return;
		}

		getIntent().getIntExtra("tabname", -1);

		updateTitle();
	}

	public final void setupGridView()
	{
		gridView = (GridView) findViewById(R.id.list);
		// The column count follows the layout style and the browser mode.
		updateGridColumns(gridView, layoutStyle, getBrowserMode());

		gridView.setTextFilterEnabled(true);

		// setup header mode.
		if (FeatureFlags.isNewLayout() && isGroupedBrowseMode())
		{
			// Header state 2 shows the large album art and state 1 the small header.
			setHeaderVisible(gridView, showLargeAlbumArt ? 2 : 1, true);
		}

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				try
				{
					// A tap that only closes an open swipe row is consumed.
					if (closeOpenAdapter())
						return;

					if (adapter != null && adapter.isSelectionMode())
					{
						// toggle selected.
						adapter.toggleChecked(position);
						return;
					}

					// detect double-tap.
					if (isDoubleTap(position))
					{
						// The second tap of a double tap does nothing more.
						return;
					}

					playingPosition = position;

					String album = "";
					String artist = "";
					int numsongs = 0;

					if (cursor != null)
					{
						// The adapter shares this cursor while binding rows, so its position is
						// restored in finally and the read leaves binding unaffected.
						int savedPosition = cursor.getPosition();
						try
						{
							cursor.moveToPosition(position);
							album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM));
							artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST));
							numsongs = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.NUMBER_OF_SONGS));
						}
						catch (Exception ex)
						{
						}
						finally
						{
							// move back to saved position.
							cursor.moveToPosition(savedPosition);
						}
					}

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setClass(AlbumBrowserActivity.this, AlbumTracksBrowserActivity.class);
					// The album id is passed as a string, and the browse artist, genre,
					// album-artist and composer ids are forwarded only when non-empty.
					intent.putExtra("album_id", Long.valueOf(id).toString());

					if (!TextUtils.isEmpty(artistId))
					{
						intent.putExtra("artist_id", artistId);
						intent.putExtra("artist_name", artistName);
					}

					if (!TextUtils.isEmpty(genreId))
					{
						intent.putExtra("genre_id", genreId);
					}

					if (!TextUtils.isEmpty(albumArtistId))
					{
						intent.putExtra("albumartist_id", albumArtistId);
					}

					if (!TextUtils.isEmpty(composerId))
					{
						intent.putExtra("composer_id", composerId);
					}

					intent.putExtra("album_name", album);
					// artist_name is overwritten here with the row's artist, even when the browse
					// artist's name was put in above.
					intent.putExtra("artist_name", artist);
					intent.putExtra("tabname", tabId);

					// A top-level parent type of 0 is passed on as 1; any other parent type is
					// passed on unchanged.
					intent.putExtra("parent_type", parentType == 0 ? 1 : parentType);

					intent.putExtra("from_goto", isFromGoto);
					intent.putExtra("num_tracks", numsongs);

					// add all album ids.
					if (browseMode == 10 || browseMode == 11 || browseMode == 12 || browseMode == 13)
					{
						// In grouped modes the child screen also gets every album id in grid
						// order, so three rows give a three-element array.
						try
						{
							int savedPosition = cursor.getPosition();

							long[] result = new long[cursor.getCount()];
							int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID);
							for (int i = 0; i < cursor.getCount(); i++)
							{
								cursor.moveToPosition(i);
								result[i] = cursor.getLong(idIndex);
							}

							cursor.moveToPosition(savedPosition);

							intent.putExtra("all_album_ids", result);
						}
						catch (Exception ex)
						{
						}
					}

					// onNewIntentData receives the finished intent for the album tracks screen.
					onNewIntentData(intent);
				}
				catch (Exception ex)
				{
				}
			}
		});

		// The base class is asked to restore the grid's earlier scroll position.
		super.scheduleScrollRestore(gridView, true);
	}

	@Override
	public void handleWebServer(Intent intent, int statusCode)
	{
		super.handleWebServer(intent, statusCode);
	}

	@Override
	public void onPermissionGranted(boolean granted)
	{
		super.onPermissionGranted(granted);

		Logger.log("ArtistBrowser: permission granted: " + granted);
		// Granting permission only schedules the delayed requery; a refusal changes nothing here.
		if (granted)
		{
			gridView.postDelayed(delayedRefresh, 1000); // just refresh the list.
		}
	}

	public final boolean isGroupedBrowseMode()
	{
		return browseMode == 10 || browseMode == 11 || browseMode == 12 || browseMode == 13;
	}

	/**
	 * Notify the tracks browser to re-sort when the sort order changes.
	 */
	public final void notifyTrackSortChanged()
	{
		// The sort-change broadcast is sent only when the screen is narrowed by an artist or a
		// genre.
		if (artistId == null && genreId == null)
			return;

		Logger.sendBroadcast(this, new Intent("com.selneria.jetaudio.tracksortchanged"));
	}

	public final void searchAndPlay(int searchType)
	{
		// The loaded row's artist, album and album id are passed with the given search type;
		// callers use 0 for album-art download and 1 for the online search item. A false result
		// shows the no-result toast.
		if (!downloadAlbumart(selectedArtist, albumName, null, -1, albumId, -1, null, searchType, null))
		{
			Toast.makeText(this, R.string.auto_playback_state_no_search_result, Toast.LENGTH_SHORT).show();
		}
	}

	public final void playAlbumWithOffset(long albumId, boolean min, boolean isShuffle, boolean playAll)
	{
		// Mode 1 is the play action of playAlbumsAction.
		playAlbumsAction(albumId, min, isShuffle, playAll, 1);
	}

	/**
	 * Execute play/insert/add/save/favorite for album items.
	 */
	public final void playAlbumsAction(final long albumId, final boolean min, final boolean isShuffle, final boolean playAll, final int mode)
	{
		// The cached branch runs only when hasPlaybackItem is false and both the song list and the
		// position map exist.
		boolean result = hasPlaybackItem();

		try
		{
			if (!result && albumPositions != null && playAllSongs != null)
			{
				Integer position;
				if (!ArrayUtils.isEmpty(playAllSongs))
				{
					position = albumPositions.get(albumId);
				}
				else
				{
					position = null;
				}

				// When the album is found in the cache, playback starts from its first song:
				// playAll plays the whole list from there with playTracks, otherwise
				// playTracksFrom is used. With positions {A:0, B:3}, album B starts at song index
				// 3.
				if (position != null)
				{
					if (playAll)
					{
						MediaUtils.playTracks(this, playAllSongs, position, min);
						return;
					}
					MediaUtils.playTracksFrom(this, playAllSongs, 1, position, false);
					return;
				}

				ArrayList<MediaFile2> allSongs = playAllSongs;
				// Shuffling works on a copy, so the cached list keeps its album order.
				if (isShuffle)
				{
					allSongs = new ArrayList<>(playAllSongs);
					Collections.shuffle(allSongs);
				}

				if (mode == 1)
				{
					if (playAll)
					{
						MediaUtils.playTracks(this, allSongs, -1, min);
						return;
					}
					MediaUtils.playList(this, allSongs, 1);
				}
				else if (mode == 2 || mode == 3)
				{
					addSongsToPlaylist(allSongs, mode);
				}
				else if (mode == 4)
				{
					if (!ArrayUtils.isEmpty(allSongs))
					{
						new PlaylistPickerDialog(this, allSongs, null, null, false).show();
					}
				}
				else if (mode == 5)
				{
					MediaPlaybackService service = this.playbackService;
					if (service != null)
					{
						service.addToFavorites(allSongs, true, true);
					}
				}
				return;
			}

			// Otherwise every album is checked silently (rebuild false, no redraw) so that
			// collectAlbumSongs covers the whole list, and the callback unchecks them again.
			adapter.ensureAlbumData();

			adapter.setAllChecked(true, false); // now, collect all tracks.
			collectAlbumSongs(new AlbumsLoadedCallback()
			{
				@Override
				public void onAlbumsLoaded(ArrayList<MediaFile2> allSongs, HashMap<Long, Integer> albumPositions)
				{
					adapter.setAllChecked(false, false);

					try
					{
						Integer position;
						// Uses the same start-album and mode rules as the cached branch, applied
						// to the freshly collected list.
						if (!ArrayUtils.isEmpty(allSongs))
						{
							position = albumPositions.get(albumId);
						}
						else
						{
							position = null;
						}

						// start playback from clicked album.
						if (position != null)
						{
							if (playAll)
							{
								MediaUtils.playTracks(AlbumBrowserActivity.this, allSongs, position, min);
								return;
							}
							MediaUtils.playTracksFrom(AlbumBrowserActivity.this, allSongs, 1, position, false);
							return;
						}

						ArrayList<MediaFile2> songs;
						if (isShuffle)
						{
							songs = new ArrayList<>(allSongs);
							Collections.shuffle(songs);
						}
						else
						{
							songs = allSongs;
						}

						if (mode == 1)
						{
							if (playAll)
							{
								MediaUtils.playTracks(AlbumBrowserActivity.this, songs, -1, min);
								return;
							}
							MediaUtils.playList(AlbumBrowserActivity.this, songs, 1);
						}
						else if (mode == 2 || mode == 3)
						{
							addSongsToPlaylist(songs, mode);
						}
						else if (mode == 4)
						{
							if (!ArrayUtils.isEmpty(songs))
							{
								new PlaylistPickerDialog(AlbumBrowserActivity.this, songs, null, null, false).show();
							}
						}
						else if (mode == 5)
						{
							MediaPlaybackService service = playbackService;
							if (service != null)
							{
								service.addToFavorites(songs, true, true);
							}
						}
					}
					catch (Exception ex)
					{
					}
				}
			});
		}
		catch (Exception ex)
		{
		}
	}

	public final void playAllAlbums(final boolean min, final boolean isShuffle, final boolean playAll)
	{
		collectAlbumSongs(new AlbumsLoadedCallback()
		{
			@Override
			public void onAlbumsLoaded(ArrayList<MediaFile2> allSongs, HashMap<Long, Integer> albumPositions)
			{
				try
				{
					// Shuffles the collected list in place. playAll starts playTracks from the
					// beginning, otherwise the list goes to playList.
					if (isShuffle)
						Collections.shuffle(allSongs);

					if (playAll)
					{
						MediaUtils.playTracks(AlbumBrowserActivity.this, allSongs, -1, min);
						return;
					}
					MediaUtils.playList(AlbumBrowserActivity.this, allSongs, 1);
				}
				catch (Exception ex)
				{
				}
			}
		});
	}

	public final void playTracks(int position, long albumId, String artistId, boolean shuffle, boolean playAll)
	{
		ArrayList<MediaFile2> list = getSelectedSongs(position, albumId, artistId);
		// The returned song list is shuffled in place before it is played.
		if (shuffle)
			Collections.shuffle(list);

		if (playAll)
		{
			MediaUtils.playTracks(this, list, -1, false);
			return;
		}
		MediaUtils.playList(this, list, 1);
	}

	public final void loadRowData(int position)
	{
		try
		{
			// Moves the shared cursor to the row, and the fields below read from it.
			this.position = position;
			cursor.moveToPosition(position);

			try
			{
				// Grouped cursors carry album_id while albums-table cursors have only _ID, so the
				// second lookup runs when the first throws.
				albumId = cursor.getLong(cursor.getColumnIndexOrThrow("album_id"));
			}
			catch (Exception ex)
			{
				albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID));
			}
			albumName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM));
			selectedArtist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST));
			// The artist_id column is present only in some cursors, for example under the
			// scoped-storage projection; without it selectedArtistId is -1.
			int artistIdColumn = cursor.getColumnIndex("artist_id");
			selectedArtistId = artistIdColumn >= 0 ? cursor.getLong(artistIdColumn) : -1;
		}
		catch (Exception ex)
		{
			// Any read failure resets all four fields, so later menu actions see -1 and empty
			// names instead of the previous row.
			albumId = -1;
			albumName = "";
			selectedArtist = "";
			selectedArtistId = -1;
		}
	}

	@Override
	public void onMediaContentChanged()
	{
		super.onMediaContentChanged();

		try
		{
			if (adapter != null)
			{
				Logger.log("CONTENT: AlbumBrowser: onContentChanged by observer");

				// The art cache is invalidated with -1 before the requery, so rebound rows fetch
				// fresh artwork.
				ArtworkCache.invalidate(-1);

				requeryCursor();
			}
		}
		catch (Exception ex)
		{
		}
	}

	public final void refreshMediaStore()
	{
		// Only when useContentObserver is enabled is the albums URI opened for change
		// notifications.
		if (FeatureFlags.useContentObserver())
		{
			openUri(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI);
		}
	}

	public final void resetPlayAllInfo()
	{
		Logger.log("PL: reset play all info");

		playAllSongs = null;
		albumPositions = null;
	}

	/**
	 * Update background by the preference setting.
	 */
	public final void updateBackground()
	{
		Bitmap bitmap = null;
		// Cleared first, so the background stays empty when the flag is off, the mode is not
		// 10–12, or no art is found.
		background = null;
		if (prefs.getBoolean("albumwindow_setbackground_FLAG", true))
		{
			// only for artist, album artist and composer.
			if (browseMode == 10 || browseMode == 11 || browseMode == 12)
			{
				try
				{
					// The browse artist id is parsed as a long; null gives -1, and a value that
					// fails to parse throws, which leaves the bitmap null.
					long id = this.artistId != null ? Long.valueOf(this.artistId) : -1;

					if (browseMode == 10)
					{
						// In mode 10 the artist's artwork is looked up by id first, and the cache
						// load is tried only for a real id (>= 0).
						bitmap = AlbumArtLoader.getArtworkForIds(this, -1, -1, id, 0);
						if (bitmap == null && id >= 0)
						{
							bitmap = ArtworkCache.loadBitmap(this, AlbumArtLoader.albumArtDim, 3, null, -1, -1, id, false, 3);
						}
					}
					else if (browseMode == 11)
					{
						// Album-artist and composer images are looked up by a key built from
						// makeKey of the browse id.
						String key = "albumartist_" + LatencyKeyUtil.makeKey(albumArtistId);
						bitmap = ArtworkCache.loadBitmap(this, AlbumArtLoader.albumArtDim, 3, key, -1, -1, -1, false, 3);
					}
					else if (browseMode == 12)
					{
						String key = "composer_" + LatencyKeyUtil.makeKey(composerId);
						bitmap = ArtworkCache.loadBitmap(this, AlbumArtLoader.albumArtDim, 3, key, -1, -1, -1, false, 3);
					}
				}
				catch (Exception ex)
				{
				}
			}
		}

		applyBackground(bitmap);
	}

	public final void postRefreshBackground()
	{
		// Posting to the grid's message queue runs updateBackground after onCreate has returned.
		gridView.post(new Runnable()
		{
			@Override
			public void run()
			{
				updateBackground();
			}
		});
	}

	/**
	 * Initialize browse mode from the browse parameters if not yet set.
	 */
	public final void initBrowseMode()
	{
		// An explicit "browse_mode" extra is kept; -1 is replaced by browseModeFor.
		if (browseMode == -1)
			browseMode = browseModeFor(artistId, genreId, composerId, albumArtistId);
	}

	/**
	 * Update the title text from browse mode and artist name.
	 */
	public final void updateTitle()
	{
		try
		{
			// The artist name is decoded with the current charset, falling back to the
			// unknown-artist text, and is copied to infoText1 when that view exists.
			if (!TextUtils.isEmpty(artistName))
			{
				setStyledTitle(LatencyKeyUtil.decodeTextOrDefault(artistName, getString(R.string.unknown_artist_name), charsetName));
				if (infoText1 != null)
					infoText1.setText(getTitle());
			}
			else
			{
				if (browseMode == 1)
					setTitleRes(R.string.compilation_menu);
				else
					setTitleRes(R.string.albums_title);
			}
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Update the album count text from a cursor.
	 */
	public final void updateCountText(Cursor cur)
	{
		try
		{
			// The album data is dropped because albumItems index the rows of the previous cursor.
			if (adapter != null)
				adapter.clearAlbumData();

			// The count text is built only when hasPlaybackItem is false.
			if (!hasPlaybackItem())
			{
				int numalbums = 0;
				int totaltracks = 0;

				if (cur != null && !cur.isClosed())
				{
					numalbums = cur.getCount();

					// count tracks only for grouped browse modes.
					if (browseMode != 0 && browseMode != 1)
					{
						try
						{
							// Sums NUMBER_OF_SONGS over all rows and restores the cursor position.
							// Three albums with 10, 12 and 8 songs give 30, so the text comes from
							// formatAlbumTrackCount(3, 30); with 0 tracks (modes 0 and 1, or a
							// failed read) only the album count is shown.
							int savedPosition = cur.getPosition();
							int col_num_songs = cur.getColumnIndexOrThrow(MediaStore.Audio.Albums.NUMBER_OF_SONGS);
							cur.moveToFirst();
							for (int j = 0; j < numalbums; j++)
							{
								totaltracks += cur.getInt(col_num_songs);
								cur.moveToNext();
							}
							cur.moveToPosition(savedPosition);
						}
						catch (Exception ex)
						{
						}
					}
				}

				String text;
				if (totaltracks > 0)
					text = LatencyKeyUtil.formatAlbumTrackCount(this, numalbums, totaltracks);
				else
					text = LatencyKeyUtil.formatAlbumCount(this, numalbums);

				// The same bracketed text goes to the info line and the action-bar subtitle.
				String album = "[" + text + "]";
				infoText2.setText(album);

				setActionBarSubtitle(album);

				if (hasTabs && getBrowserMode() == 2)
					updateTitle();

				// The empty-library message is shown only for modes 0 and 1 when there are no
				// albums.
				if (browseMode == 0 || browseMode == 1)
				{
					showNoMusicMessage(numalbums <= 0);
				}
			}
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Initialize preference keys for sort and album art.
	 */
	public final void initKeys()
	{
		// Mode 0 and any unlisted mode keep the album-tab art key, and every mode shares one
		// large-art key.
		sortModeKey = getAlbumSortKey(browseMode);
		sortOrderKey = getAlbumSortDirKey(browseMode);

		showAlbumArtKey = "ShowAlbumartOnAlbumTab";
		if (browseMode == 10)
			showAlbumArtKey = "ShowAlbumartOnArtistTab";
		else if (browseMode == 11)
			showAlbumArtKey = "ShowAlbumartOnAlbumArtistTab";
		else if (browseMode == 12)
			showAlbumArtKey = "ShowAlbumartOnComposerTab";
		else if (browseMode == 13)
			showAlbumArtKey = "ShowAlbumartOnGenreTab";
		else if (browseMode == 1)
			showAlbumArtKey = "ShowAlbumartOnCompilationTab";

		showLargeAlbumArtKey = "show_large_albumart_album";
	}

	// =====================================================================
	// Overrides
	// =====================================================================
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Request 4 comes from the new-playlist dialog started by context item 4. The last path
		// segment of the result URI is used as the playlist id for the loaded row's songs.
		if (requestCode == 4)
		{
			if (resultCode == RESULT_OK)
			{
				try
				{
					Uri uri = data.getData();
					if (uri != null && albumId >= 0)
					{
						ArrayList<MediaFile2> list = getSelectedSongs(position, albumId, artistId);
						MediaUtils.addToPlaylist(this, Long.valueOf(uri.getLastPathSegment()), list, false);
					}
				}
				catch (Exception ex)
				{
				}
			}
		}
		else if (requestCode == 10)
		{
			// The request-10 result goes to handleDeleteResult, and content is refreshed only on
			// RESULT_OK.
			MediaUtils.handleDeleteResult(this, resultCode, true);

			if (resultCode == RESULT_OK)
				postContentChanged(0);
		}
		else if (requestCode == 12)
		{
			// For request 12, cancelling closes this screen and any other result re-queries the
			// list.
			if (resultCode == RESULT_CANCELED)
			{
				finish();
				return;
			}
			requeryCursor();
		}
		else if (requestCode == 1030 && resultCode == RESULT_OK)
		{
			// For request 1030, the song ids in the "song_ids" extra are added to the playlist
			// named by the URI's last path segment.
			try
			{
				// for multi-select.
				Uri uri = data.getData();
				if (uri != null)
				{
					long[] songIds = data.getLongArrayExtra("song_ids");
					if (songIds != null && songIds.length > 0)
					{
						MediaUtils.addToPlaylist(this, Long.valueOf(uri.getLastPathSegment()), songIds, false);
					}
				}
			}
			catch (Exception ex)
			{
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		if (super.onContextItemSelected(item))
		{
			return true;
		}

		switch (item.getItemId())
		{
		// The playlist id comes from the item's intent extra "playlist", with 0 when it is
		// missing.
		case 3: // playlist selected
		{
			ArrayList<MediaFile2> list = getSelectedSongs(position, albumId, artistId);
			MediaUtils.addToPlaylist(this, item.getIntent().getLongExtra("playlist", 0), list, false);
			return true;
		}

		case 4: // new playlist
		{
			Intent createIntent = new Intent();
			createIntent.setClass(this, CreatePlaylistDialog.class);
			startActivityForResult(createIntent, 4);
			return true;
		}

		case 34: // artist
			if (!searchArtist(selectedArtist))
				Toast.makeText(this, R.string.auto_playback_state_no_search_result, Toast.LENGTH_SHORT).show();
			return true;

		case 35: // album
			if (!searchAlbum(selectedArtist, albumName))
				Toast.makeText(this, R.string.auto_playback_state_no_search_result, Toast.LENGTH_SHORT).show();
			return true;
		}

		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo)
	{
		super.onCreateContextMenu(menu, view, contextMenuInfo);

		// While an ad is shown, the menu keeps only what the base class added.
		if (adShown)
			return;

		try
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;

			// The header title and style are set only when the row's text was read.
			String[] texts = getExtraMenuItems(menu, view.getId(), info.position, info.id);
			if (texts != null)
			{
				menu.setHeaderTitle(LatencyKeyUtil.joinArtistAlbum(texts[0], texts[1]));
				applyContextMenuStyle(menu);
			}
		}
		catch (Exception ex)
		{
		}
	}

	@Override
	public boolean updateDrawerPadding()
	{
		super.updateDrawerPadding();

		// The base padding is always updated; without an adapter nothing else is sized.
		if (adapter == null)
			return false;

		if (MediaUtils.getViewStyle(layoutStyle) != 0)
		{
			// get adaptive margin.
			int adaptiveMargin = layoutManager.gridMargin;
			// The "layout_style_grid_margin" preference switches to the wider margin.
			if (prefs.getBoolean("layout_style_grid_margin", false))
				adaptiveMargin = layoutManager.wideGridMargin;

			// get column size based on margin.
			int columnWidth = layoutManager.calcColumnWidth(gridView.getWidth() - adaptiveMargin * 2, adaptiveMargin);
			// The column width is given to the adapter, whose bindView resizes each cell to it.
			adapter.setItemSize(columnWidth, false);

			gridView.setColumnWidth(columnWidth);
			// When artistId is set and getLastScrollState() is non-zero, the top padding leaves
			// out the margin.
			if (artistId != null && getLastScrollState() != 0)
				gridView.setPadding(refreshCount + adaptiveMargin, getMultiSelectHeight(), rightInset + adaptiveMargin, getBottomOffset() + adaptiveMargin);
			else
				gridView.setPadding(refreshCount + adaptiveMargin, getMultiSelectHeight() + adaptiveMargin, rightInset + adaptiveMargin, getBottomOffset() + adaptiveMargin);

			gridView.setHorizontalSpacing(adaptiveMargin);
			// The vertical gap is the margin plus one and a half text margins; a margin of 16 with
			// a textMargin of 8 gives 28.
			gridView.setVerticalSpacing(adaptiveMargin + layoutManager.textMargin * 3 / 2);
			// The cache holds one screen of cells using integer division; 1080 by 1600 pixels with
			// 270-pixel columns gives 4 × 5 = 20.
			layoutManager.setCacheCount(gridView.getWidth() / columnWidth * (gridView.getHeight() / columnWidth));

			setDividerVisible(false);
		}
		else
		{
			// In the list style the adapter gets the row height and text sizes, and the cache
			// holds one screen of rows; a 1600-pixel view with 160-pixel rows gives 10.
			int itemHeight = MediaUtils.getListItemHeight(this, layoutStyle, pendingStyle);
			boolean tallItem = MediaUtils.isTallItem(this, layoutStyle);
			adapter.setItemSize(itemHeight, tallItem);
			adapter.setTextStyle(layoutStyle, pendingStyle);

			gridView.setPadding(refreshCount, getMultiSelectHeight(), rightInset, getBottomOffset());

			gridView.setHorizontalSpacing(0);
			gridView.setVerticalSpacing(0);
			layoutManager.setCacheCount(gridView.getHeight() / itemHeight);

			setDividerVisible(true);
		}

		return true;
	}

	// =====================================================================
	// Settings
	// =====================================================================
	@Override
	public void fillSettingsChoices(String[] choices, boolean[] values, boolean[] enableFlags)
	{
		super.fillSettingsChoices(choices, values, enableFlags);
		if (isGroupedBrowseMode())
		{
			// The last slot is overwritten with the large-art key and its enable flag is set to
			// false. This pairs with buildSettingsList, which appends the matching title last.
			int index = choices.length - 1;
			choices[index] = showLargeAlbumArtKey;
			values[index] = prefs.getBoolean(choices[index], true);
			enableFlags[index] = false;
		}
	}

	@Override
	public List<CharSequence> buildSettingsList()
	{
		List<CharSequence> entries = super.buildSettingsList();
		if (isGroupedBrowseMode())
			entries.add(getString(R.string.show_large_albumart_title));
		return entries;
	}

	// =====================================================================
	// Data binding
	// =====================================================================
	public final void onCursorLoaded(Cursor cur)
	{
		try
		{
			// Order matters here: updateCountText clears album data, which is rebuilt only in
			// selection mode. Then the play-all caches are dropped and the bar counts refreshed,
			// and the header and sort broadcast run only for a non-null cursor.
			updateCountText(cur);

			if (adapter.isSelectionMode())
			{
				adapter.loadAlbumData(cur);
			}

			resetPlayAllInfo();

			if (isMultiSelectVisible())
			{
				updateMultiSelectBar(adapter.getCheckedCount(), adapter.getAlbumCount());
			}

			if (cur != null)
			{
				updateHeaderInfo();

				notifyTrackSortChanged();
			}
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Fill the large header of grouped browse modes.
	 */
	public final void updateHeaderInfo()
	{
		if (FeatureFlags.isNewLayout())
		{
			try
			{
				// Only header state 2, the large-art header, is filled.
				if (getLastScrollState() == 2)
				{
					View headerView = getHeaderView(getLastScrollState());
					String unknownArtist = getString(R.string.unknown_artist_name);
					String title;
					if (!TextUtils.isEmpty(artistName))
						title = LatencyKeyUtil.decodeTextOrDefault(artistName, unknownArtist, charsetName);
					else
						title = "";

					TextView line1 = (TextView) headerView.findViewById(R.id.albuminfo_line1);
					TextView line3 = (TextView) headerView.findViewById(R.id.albuminfo_line3);
					int[] textSizes = MediaUtils.getTextSizes(this, pendingStyle);
					// The header text is 1.2 times the list sizes, so 30 pixels becomes 36.
					if (textSizes[0] != 0)
					{
						line1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizes[0] * 1.2f);
						line3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizes[3] * 1.2f);
					}
					line1.setText(title);
					// The album count comes from the cursor's rows; without a cursor that line is
					// hidden.
					if (cursor != null)
						line3.setText(LatencyKeyUtil.formatAlbumCount(this, cursor.getCount()));
					else
						line3.setVisibility(View.GONE);

					ImageView icon = (ImageView) headerView.findViewById(R.id.albuminfo_icon);
					ItemHolder task;
					// The image request depends on the mode: the artist by id, the album artist
					// and composer by keyed name with the group cursor's getInfo(100) text, and
					// the genre by "genre_" plus its id.
					if (browseMode == 10)
					{
						task = new ItemHolder(3, null, icon, -1, -1, Long.valueOf(artistId), null, "", null, "");
					}
					else if (browseMode == 11)
					{
						String info = cursor instanceof AlbumGroupCursor ? ((AlbumGroupCursor) cursor).getInfo(100) : "";
						String key = "albumartist_" + LatencyKeyUtil.makeKey(artistName);
						task = new ItemHolder(30, key, icon, -1, -1, -1, null, info, null, "");
					}
					else if (browseMode == 12)
					{
						String info = cursor instanceof AlbumGroupCursor ? ((AlbumGroupCursor) cursor).getInfo(100) : "";
						String key = "composer_" + LatencyKeyUtil.makeKey(artistName);
						task = new ItemHolder(31, key, icon, -1, -1, -1, null, info, null, "");
					}
					else if (browseMode == 13)
					{
						task = new ItemHolder(2, "genre_" + genreId, icon, -1, -1, -1, null, genreId, null, "");
					}
					else
					{
						task = null;
					}

					// The title is attached only when it is not the unknown-artist text.
					if (!TextUtils.equals(title, unknownArtist))
						task.title = title;
					task.contentView = headerView.findViewById(R.id.albuminfo_icon_area);
					// The priority comes from "artist_image_search_method", which defaults to 0.
					task.priority = prefs.getInt("artist_image_search_method", 0);
					loadNowPlayingArt(icon);
					layoutManager.request(task);
				}
			}
			catch (Exception ex)
			{
			}
		}
	}

	@Override
	public Bitmap getAlbumBitmap(int layoutId)
	{
		try
		{
			// Loads size 250 art for the last loaded row's album and artist with the current
			// search method; any failure returns null.
			return ArtworkCache.loadBitmap(this, 250, 1, null, -1, albumId, selectedArtistId, true, albumArtSearchMethod);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	@Override
	public void onSort()
	{
		hideMultiSelect();

		// The saved column is used, or the mode's default when nothing was saved.
		sortType = prefs.getInt(sortModeKey, defaultSortMode(browseMode));

		Logger.log("EXTMETA: AlbumBrowser: sort: mode: " + sortModeKey + ", order: " + sortOrderKey);

		String toAlbum = getString(R.string.AlbumBrowserSortOrderTitleContextMenu);
		String toArtist = getString(R.string.CursorArtistSortOrderContextMenu);
		String toYear = getString(R.string.AlbumBrowserSortOrderYearContextMenu);

		List<CharSequence> items = new ArrayList<>(); // dialog item menu.
		final List<Integer> sortOrders = new ArrayList<>(); // dialog item sort options.

		// All five columns are offered only when the list is not narrowed by artist, album artist
		// or composer, so genre and compilation lists get them too. Narrowed lists offer album,
		// year and song count, plus column 5 when isDateAddedSupported is true.
		if (artistId == null && albumArtistId == null && composerId == null)
		{
			items.add(toAlbum);
			items.add(toArtist + " / " + toAlbum);
			items.add(toArtist + " / " + toYear);
			items.add(toYear);
			items.add(getResources().getString(R.string.AlbumBrowserSortOrderNumberOfSongsContextMenu));

			sortOrders.add(0);
			sortOrders.add(1);
			sortOrders.add(2);
			sortOrders.add(3);
			sortOrders.add(4);
		}
		else
		{
			items.add(toAlbum);
			items.add(toYear);
			items.add(getResources().getString(R.string.AlbumBrowserSortOrderNumberOfSongsContextMenu));

			sortOrders.add(0);
			sortOrders.add(3);
			sortOrders.add(4);

			if (FeatureFlags.isDateAddedSupported())
			{
				items.add(getResources().getString(R.string.CursorDateAddedSortOrderContextMenu));
				sortOrders.add(5);
			}
		}

		// search for last sort.
		sortSelection = 0;
		// Finds the dialog row for the saved column: a narrowed list [0, 3, 4] with saved column 3
		// gives row 1. When the column is not offered, row 0 is highlighted.
		for (int i = 0; i < sortOrders.size(); i++)
		{
			if (sortOrders.get(i) == sortType)
			{
				sortSelection = i;
				break;
			}
		}

		// The highlighted row is marked ▲ for ascending (direction 0) or ▽ for descending.
		StringBuilder textBuilder = new StringBuilder(items.get(sortSelection));
		if (prefs.getInt(sortOrderKey, 0) == 0)
			textBuilder.append("    (\u25b2)");
		else
			textBuilder.append("    (\u25bd)");
		items.set(sortSelection, textBuilder.toString());

		CharSequence[] textItems = items.toArray(new CharSequence[0]);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.SortSubMenuTitle)
				.setNegativeButton(R.string.descending, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// The descending button saves the pending column with direction 1,
						// rebuilds sortMode, asks replaceCursor to scroll to the top, re-queries
						// and drops the play-all caches.
						MediaUtils.putIntPref(AlbumBrowserActivity.this, sortModeKey, sortType);
						MediaUtils.putIntPref(AlbumBrowserActivity.this, sortOrderKey, 1);
						reloadSortOrder();

						scrollToTopOnReload = true;

						// update list.
						requeryCursor();

						resetPlayAllInfo();
					}
				}).setPositiveButton(R.string.ascending, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// The ascending button does the same with direction 0.
						MediaUtils.putIntPref(AlbumBrowserActivity.this, sortModeKey, sortType);
						MediaUtils.putIntPref(AlbumBrowserActivity.this, sortOrderKey, 0);
						reloadSortOrder();

						scrollToTopOnReload = true;

						// update list.
						requeryCursor();

						resetPlayAllInfo();
					}
				}).setSingleChoiceItems(textItems, sortSelection, new DialogInterface.OnClickListener()
				{
					// Picking a row only stores its column in sortType; nothing is saved until a
					// direction button is pressed.
					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// temp setting.
						sortType = sortOrders.get(whichButton);
					}
				});

		builder.create().show();
	}

	/**
	 * Play one album with optional confirmation dialog.
	 */
	public final void playAlbumWithConfirm(final long albumId, final boolean min, final boolean isShuffle)
	{
		try
		{
			// With no queue the album plays at once (playAll true). Otherwise the dialog's action
			// 1 calls playAlbumWithOffset with playAll false, action 2 with playAll true, and any
			// other action does nothing.
			if (!playbackService.hasQueue())
			{
				playAlbumWithOffset(albumId, min, isShuffle, true);
				return;
			}

			showSwipePlayDialog(isShuffle, new Activity_Base.ActionCallback()
			{
				@Override
				public void onItemSelected(int action)
				{
					if (action == 1)
					{
						playAlbumWithOffset(albumId, min, isShuffle, false);
						return;
					}
					if (action == 2)
					{
						playAlbumWithOffset(albumId, min, isShuffle, true);
					}
				}
			});
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Play all checked albums with optional confirmation dialog.
	 */
	public final void playAllWithConfirm(final boolean min, final boolean isShuffle)
	{
		try
		{
			// Uses the same rule as playAlbumWithConfirm, applied to all checked albums through
			// playAllAlbums.
			if (!playbackService.hasQueue())
			{
				playAllAlbums(min, isShuffle, true);
				return;
			}

			showSwipePlayDialog(isShuffle, new Activity_Base.ActionCallback()
			{
				@Override
				public void onItemSelected(int action)
				{
					if (action == 1)
					{
						playAllAlbums(min, isShuffle, false);
						return;
					}
					if (action == 2)
					{
						playAllAlbums(min, isShuffle, true);
					}
				}
			});
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Play tracks with optional confirmation dialog.
	 */
	public final void playTracksWithConfirm(final int position, final long albumId, final String artistId, final boolean isShuffle)
	{
		try
		{
			// Uses the same rule as playAlbumWithConfirm, applied to one row's songs through
			// playTracks.
			if (!playbackService.hasQueue())
			{
				playTracks(position, albumId, artistId, isShuffle, true);
				return;
			}

			showSwipePlayDialog(isShuffle, new Activity_Base.ActionCallback()
			{
				@Override
				public void onItemSelected(int action)
				{
					if (action == 1)
					{
						playTracks(position, albumId, artistId, isShuffle, false);
						return;
					}
					if (action == 2)
					{
						playTracks(position, albumId, artistId, isShuffle, true);
					}
				}
			});
		}
		catch (Exception ex)
		{
		}
	}

	public final void addSelectedTo(final int mode, final boolean flag)
	{
		collectAlbumSongs(new AlbumsLoadedCallback()
		{
			@Override
			public void onAlbumsLoaded(ArrayList<MediaFile2> allSongs, HashMap<Long, Integer> albumPositions)
			{
				try
				{
					// The collected songs of the checked albums go to the base class's
					// multi-select handler with the given mode and flag.
					onMultiSelectAction(mode, flag, null, allSongs);
				}
				catch (Exception ex)
				{
				}
			}
		});
	}

	// =====================================================================
	// Inner classes
	// =====================================================================
	public static class AlbumAdapter extends SwipeCursorAdapter
	{
		/**
		 * Grid cell width, or list row height; 0 keeps the layout's own size. multiLineTitle lets
		 * a list title take three lines instead of two.
		 */
		public int columnSize = 0;
		/**
		 * multiLineTitle is set together with columnSize by setItemSize, and only list rows read
		 * it.
		 */
		public boolean multiLineTitle = false;
		/**
		 * List text sizes in pixels for the "layout_textsize" setting; 0 keeps the layout's own.
		 */
		public int textSizeValue = 0;
		/**
		 * These are filled together with textSizeValue by setTextStyle and applied to list rows in
		 * bindView.
		 */
		public int artistTextSize = 0;
		public int numberTextSize = 0;
		public int durationTextSize = 0;

		public void setItemSize(int size, boolean multiLine)
		{
			// Returns early when nothing changed, because a redraw rebinds every visible row and
			// updateDrawerPadding calls this on every padding update.
			if (size == columnSize && multiLine == multiLineTitle)
				return;
			columnSize = size;
			multiLineTitle = multiLine;
			notifyDataSetChanged();
		}

		/**
		 * Text size setting 0 keeps the layout's sizes; 1 and 2 use the large list sizes.
		 */
		public void setTextStyle(int layoutStyle, int textSize)
		{
			// Only the first size is compared, so a change in the other three alone does not
			// trigger a redraw.
			int[] sizes = listTextSizes(context, textSize);
			if (sizes[0] == textSizeValue)
				return;
			textSizeValue = sizes[0];
			artistTextSize = sizes[1];
			numberTextSize = sizes[2];
			durationTextSize = sizes[3];
			notifyDataSetChanged();
		}

		/**
		 * Set by cacheColumnIndexes for the current cursor; a column the cursor lacks gives -1.
		 */
		public int columnAlbumId;
		public int columnAlbum;
		public int columnArtist;
		public int columnYear;
		public int columnNumSongs;

		/**
		 * Album whose title bindView blinks once when its row is bound; it is reset to -1 after
		 * the blink.
		 */
		public long pendingGotoAlbumId = -1L;
		public boolean selectionMode = false;
		public boolean swipeEnabled = true;

		public AlbumItem[] albumItems = null; // checked state of each album.
		/**
		 * swipePosition holds the menu action id of the tapped swipe button and
		 * swipeButtonPosition the row it belongs to; both are -1 when no action is pending.
		 */
		public int swipePosition = -1;
		public int swipeButtonPosition = -1;

		/**
		 * activity is replaced by setActivity when a new screen reuses this adapter.
		 */
		public final Context context;
		public AlbumBrowserActivity activity;
		public AsyncQueryHandler queryHandler;

		public final String unknownAlbumName;
		public final String unknownArtistName;

		public AlbumAdapter(AlbumBrowserActivity currentactivity, int layout, Cursor cursor)
		{
			super(currentactivity, layout, cursor);

			this.context = currentactivity;
			this.activity = currentactivity;

			// The query handler belongs to this adapter and delivers async results to the activity
			// it points at when the query completes.
			this.queryHandler = new AlbumQueryHandler(currentactivity.getContentResolver());

			unknownAlbumName = currentactivity.getString(R.string.unknown_album_name);
			unknownArtistName = currentactivity.getString(R.string.unknown_artist_name);

			cacheColumnIndexes(cursor);

			// check swipe mode.
			loadSwipePreference();
		}

		public void replaceCursor(Cursor cursor)
		{
			try
			{
				// The old cursor is captured before the change so that a first load can be told
				// apart from a re-query.
				Cursor oldCursor = getCursor();
				changeCursor(cursor);

				if (cursor != null)
				{
					int requeryPosition;

					// A pending gotoAlbumId needs album data to find its row. The highlight is
					// requested only when the row is found and isGotoHighlight is on.
					if (activity.gotoAlbumId > 0)
					{
						ensureAlbumData();
						requeryPosition = findPositionForAlbumId(activity.gotoAlbumId);
						if (requeryPosition >= 0 && FeatureFlags.isGotoHighlight())
						{
							pendingGotoAlbumId = activity.gotoAlbumId;
						}
					}
					else
					{
						requeryPosition = -1;
					}

					// On a re-query that follows a sort change, scrollToTopOnReload is set, so the
					// grid returns to position 0 instead of the goto target. A first load always
					// uses the goto position, or -1 when there is none.
					boolean reload = oldCursor == null;

					int selectedPosition;
					if (!reload && activity.scrollToTopOnReload)
						selectedPosition = 0;
					else
						selectedPosition = requeryPosition;

					// After a sort change the old cursor exists and scrollToTopOnReload is true,
					// so reload is false and selectedPosition is 0, and scrollToCurrentItem(false,
					// 0) scrolls to the top. The flag is then cleared for later loads.
					activity.scrollToTopOnReload = false;
					activity.updateAdapter(true, reload, selectedPosition);
				}

				// The goto request is used up even when the new cursor is null.
				activity.gotoAlbumId = -1;
			}
			catch (Exception ex)
			{
			}
		}

		public final void rememberSwipe(View v, ViewHolder vh, int action)
		{
			try
			{
				// Records the row and the action, then closes the swipe row; the action runs from
				// onClose once the row has closed.
				this.swipeButtonPosition = readSwipeTag(vh);
				this.swipePosition = action;
				vh.swipeLayout.close();
			}
			catch (Exception ex)
			{
			}
		}

		public final int readSwipeTag(ViewHolder vh)
		{
			// Reads the row position that bindView stored in the swipe layout's tag.
			int swipeTag = (Integer) vh.swipeLayout.getTag(R.id.swipe_play);
			return swipeTag;
		}

		public int findPositionForAlbumId(long albumId)
		{
			// Returns the first row whose album id matches, or -1 when there is no match or album
			// data was not built.
			if (albumItems == null)
				return -1;
			for (int i = 0; i < albumItems.length; i++)
			{
				if (albumItems[i].albumId == albumId)
					return i;
			}
			return -1;
		}

		public long[] getCheckedAlbumIds()
		{
			try
			{
				// Returns checked ids in row order, an empty array when none is checked, and null
				// when no album data exists.
				if (albumItems != null && albumItems.length != 0)
				{
					List<Long> allChecks = new ArrayList<>();
					for (int i = 0; i < albumItems.length; i++)
					{
						AlbumItem item = albumItems[i];
						if (item.checked)
							allChecks.add(item.albumId);
					}

					long[] selectedIds = new long[allChecks.size()];
					for (int i = 0; i < allChecks.size(); i++)
						selectedIds[i] = allChecks.get(i);
					return selectedIds;
				}
			}
			catch (Exception ex)
			{
			}
			return null;
		}

		public final void cacheColumnIndexes(Cursor cursor)
		{
			if (cursor != null)
			{
				// Group cursors name the id column album_id and the albums table _id, so both are
				// tried. The per-artist song count is preferred over the plain count.
				columnAlbumId = cursor.getColumnIndex("album_id");
				if (columnAlbumId < 0)
					columnAlbumId = cursor.getColumnIndex(MediaStore.Audio.Albums._ID);

				columnAlbum = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
				columnArtist = cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST);
				columnYear = cursor.getColumnIndex(MediaStore.Audio.Albums.FIRST_YEAR);

				columnNumSongs = cursor.getColumnIndex(MediaStore.Audio.Artists.Albums.NUMBER_OF_SONGS_FOR_ARTIST);
				if (columnNumSongs < 0)
					columnNumSongs = cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS);
			}
		}

		public int getAlbumCount()
		{
			// Counts rows in the album data, not in the cursor, so it is 0 until that data is
			// built.
			return albumItems != null ? albumItems.length : 0;
		}

		public int getCheckedCount()
		{
			try
			{
				if (albumItems != null && albumItems.length != 0)
				{
					int checked = 0;
					for (int i = 0; i < albumItems.length; i++)
						if (albumItems[i].checked)
							checked++;
					return checked;
				}
			}
			catch (Exception ex)
			{
			}
			return 0;
		}

		public AsyncQueryHandler getQueryHandler()
		{
			return queryHandler;
		}

		public boolean isSelectionMode()
		{
			return selectionMode;
		}

		public final void setupSwipeLayout(View view, final ViewHolder holder)
		{
			try
			{
				// With swipe disabled, the layout is locked and no buttons are wired. Otherwise
				// both edges get their button panels and each button records a menu action.
				SwipeLayout layout = (SwipeLayout) view.findViewById(R.id.swipe_layout);
				holder.swipeLayout = layout;
				if (layout != null)
				{
					if (!swipeEnabled)
					{
						layout.setSwipeEnabled(false);
						return;
					}

					View childRight = layout.findViewById(R.id.swipe_button_right_layout);
					holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, childRight);
					View childLeft = holder.swipeLayout.findViewById(R.id.swipe_button_left_layout);
					holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, childLeft);

					holder.playNextButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_play_next);
					holder.addToNowPlayingButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_add_to_now_playing);
					holder.playButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_play);
					holder.shuffleButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_shuffle);
					holder.playAllButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_play_all);
					holder.addToPlaylistButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_add_to_playlist);
					holder.addToFavoritesButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_add_to_favorites);
					holder.deleteButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_delete);

					holder.addToFavoritesButton.setVisibility(View.VISIBLE);
					holder.playAllButton.setVisibility(View.VISIBLE);

					holder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener()
					{
						@Override
						public void onOpen(SwipeLayout swipeLayout)
						{
						}

						@Override
						public void onHandRelease(SwipeLayout swipeLayout, float dx, float dy)
						{
						}

						@Override
						public void onUpdate(SwipeLayout swipeLayout, int left, int top)
						{
						}

						@Override
						public void onStartOpen(SwipeLayout swipeLayout)
						{
						}

						@Override
						public void onClose(SwipeLayout swipeLayout)
						{
							// run the remembered swipe button action after closing.
							try
							{
								// Runs the pending action through postToList after the close
								// finishes, then clears it, so a plain swipe-close does not repeat
								// an earlier action.
								if (swipePosition >= 0)
								{
									final int action = swipePosition;
									final int itemPosition = swipeButtonPosition;
									if (itemPosition >= 0)
									{
										activity.postToList(new Runnable()
										{
											@Override
											public void run()
											{
												try
												{
													activity.runMenuActionAt(action, itemPosition);
												}
												catch (Exception ex)
												{
												}
											}
										});
									}
								}
								swipePosition = -1;
								swipeButtonPosition = -1;
							}
							catch (Exception ex)
							{
							}
						}

						@Override
						public void onStartClose(SwipeLayout swipeLayout)
						{
						}
					});

					// The button-to-action ids match handleCommonMenuItem: 58 insert, 28 add to
					// now playing, 5 play, 60 shuffle, 1 add to playlist, 111 favorites, 10
					// delete, 61 play all from here.
					holder.playNextButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							rememberSwipe(v, holder, 58);
						}
					});
					holder.addToNowPlayingButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							rememberSwipe(v, holder, 28);
						}
					});
					holder.playButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							rememberSwipe(v, holder, 5);
						}
					});
					holder.shuffleButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							rememberSwipe(v, holder, 60);
						}
					});
					holder.addToPlaylistButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							try
							{
								rememberSwipe(v, holder, 1);
							}
							catch (Exception ex)
							{
							}
						}
					});
					holder.addToFavoritesButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							rememberSwipe(v, holder, 111);
						}
					});
					holder.deleteButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							rememberSwipe(v, holder, 10);
						}
					});
					holder.playAllButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							rememberSwipe(v, holder, 61);
						}
					});
				}
			}
			catch (Exception ex)
			{
			}
		}

		public void clearAlbumData()
		{
			albumItems = null;
		}

		public void setAllChecked(boolean checked, boolean rebuild)
		{
			try
			{
				// Redraws and updates the bar only when some item changed and rebuild is true.
				// playAlbumsAction passes false so its temporary checks stay invisible.
				if (albumItems != null)
				{
					boolean changed = false;
					for (int i = 0; i < albumItems.length; i++)
					{
						AlbumItem item = albumItems[i];
						if (item.checked != checked)
							changed = true;
						item.checked = checked;
					}
					if (changed && rebuild)
					{
						notifyDataSetChanged();
						activity.updateMultiSelectBar(getCheckedCount(), getAlbumCount());
					}
				}
			}
			catch (Exception ex)
			{
			}
		}

		public void setActivity(AlbumBrowserActivity activity)
		{
			this.activity = activity;
		}

		public void setSelectionMode(boolean enable)
		{
			// Entering selection mode builds album data so the rows have check states to show.
			if (selectionMode != enable)
			{
				selectionMode = enable;
				if (enable)
					ensureAlbumData();
				notifyDataSetChanged();
			}
		}

		public void toggleChecked(int position)
		{
			try
			{
				if (albumItems != null)
				{
					// Flips one row's check, redraws and updates the bar counts; a position
					// outside the array is ignored.
					albumItems[position].checked ^= true;
					notifyDataSetChanged();
					activity.updateMultiSelectBar(getCheckedCount(), getAlbumCount());
				}
			}
			catch (Exception ex)
			{
			}
		}

		public void ensureAlbumData()
		{
			// Builds album data only when it is missing, so existing check states survive.
			if (albumItems != null)
				return;
			loadAlbumData(getCursor());
		}

		public void loadAlbumData(Cursor cursor)
		{
			// Makes one AlbumItem per row in cursor order, so item i is row i, and restores the
			// cursor position afterwards. An empty cursor leaves the data null, and so does a read
			// failure.
			clearAlbumData();

			if (cursor != null)
			{
				int numlist = cursor.getCount();
				if (numlist != 0)
				{
					albumItems = new AlbumItem[numlist];

					try
					{
						if (columnAlbumId >= 0)
						{
							int savedPosition = cursor.getPosition();
							cursor.moveToFirst();

							for (int i = 0; i < numlist; i++)
							{
								albumItems[i] = new AlbumItem();
								albumItems[i].albumId = cursor.getLong(columnAlbumId);
								cursor.moveToNext();
							}

							// restore position.
							cursor.moveToPosition(savedPosition);
						}
					}
					catch (Exception ex)
					{
						albumItems = null;
					}
				}
			}
		}

		public void loadSwipePreference()
		{
			try
			{
				// Swipe buttons need both the "browser_use_swipe_buttons" preference and
				// isUiUnlockerPurchased.
				swipeEnabled = activity.prefs.getBoolean("browser_use_swipe_buttons", true);
				if (!AdsUtils.isUiUnlockerPurchased(activity))
					swipeEnabled = false;
			}
			catch (Exception ex)
			{
			}
		}

		@Override
		public void changeCursor(Cursor cursor)
		{
			try
			{
				// While the activity is finishing, an incoming cursor is closed at once and
				// replaced by null.
				if (activity.isFinishing() && cursor != null)
				{
					cursor.close();
					cursor = null;
				}

				// The activity's copy, the column indexes and onCursorLoaded are updated only when
				// the cursor really changes.
				if (cursor != activity.cursor)
				{
					activity.cursor = cursor;
					cacheColumnIndexes(cursor);

					activity.onCursorLoaded(cursor);
				}

				super.changeCursor(cursor);
			}
			catch (Exception ex)
			{
			}
		}

		@Override
		public int getSwipeLayoutResourceId(int itemPosition)
		{
			return R.id.swipe_layout;
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint)
		{
			try
			{
				Logger.log("Query: runQueryOnBack: " + constraint);

				// Runs the synchronous query path with the constraint as the filter; a null or
				// empty constraint becomes "".
				String filter = !TextUtils.isEmpty(constraint) ? constraint.toString() : "";
				return activity.queryAlbumsWith(null, filter);
			}
			catch (Exception ex)
			{
				return null;
			}
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			ViewHolder vh = (ViewHolder) view.getTag();

			try
			{
				// The row position is stored in the tags that readSwipeTag and the playlist button
				// read later.
				if (swipeEnabled && vh.swipeLayout != null)
				{
					int itemPosition = cursor.getPosition();

					vh.swipeLayout.setTag(R.id.swipe_play, Integer.valueOf(itemPosition));
					vh.addToPlaylistButton.setTag(Integer.valueOf(itemPosition));
				}
			}
			catch (Exception ex)
			{
			}

			// check layout changed reset.
			int cur_layout_style = MediaUtils.getViewStyle(activity.layoutStyle);
			// Grid cells are resized only when their width differs from columnSize. Style 1 sets
			// the title to textSize + 1, and style 2 sets title +2, duration −2, number −5 and
			// year −3 against the layout text size.
			if (cur_layout_style != 0)
			{
				if (cur_layout_style == 1)
				{
					try
					{
						if (vh.gridItemLayout.getLayoutParams().width != columnSize)
						{
							vh.gridItemLayout.getLayoutParams().width = columnSize;
							if (activity.showAlbumArt)
								vh.gridItemLayout.getLayoutParams().height = columnSize;
							else
								vh.gridItemLayout.getLayoutParams().height = this.context.getResources().getDimensionPixelSize(R.dimen.browser_grid1_item_no_albumart_height);

							activity.layoutManager.applyGrid1InfoLayout(vh.infoAreaTag);

							vh.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, activity.layoutManager.textSize + 1);
							vh.artistView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, activity.layoutManager.textSize);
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
						if (vh.iconArea.getLayoutParams().width != columnSize)
						{
							vh.iconArea.getLayoutParams().width = columnSize;
							if (activity.showAlbumArt)
								vh.iconArea.getLayoutParams().height = columnSize;
							else
								vh.iconArea.getLayoutParams().height = this.context.getResources().getDimensionPixelSize(R.dimen.browser_grid2_item_no_albumart_height);

							activity.layoutManager.applyGrid2InfoLayout(vh.infoAreaTag);

							vh.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, activity.layoutManager.textSize + 2);
							vh.artistView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, activity.layoutManager.textSize);
							vh.durationView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, activity.layoutManager.textSize - 2);
							vh.numberView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, activity.layoutManager.textSize - 5);
							vh.yearView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, activity.layoutManager.textSize - 3);
						}
					}
					catch (Exception ex)
					{
					}
				}
			}
			else
			{
				try
				{
					// List rows take columnSize as their height, with the icon that size minus two
					// left margins, and get a three-line title when multiLineTitle is set.
					if (columnSize > 0 && vh.root.getLayoutParams().height != columnSize)
					{
						vh.root.getLayoutParams().height = columnSize;

						int iconSize = columnSize - context.getResources().getDimensionPixelSize(R.dimen.nowplaying_albumart_margin_left) * 2;
						vh.iconArea.getLayoutParams().width = iconSize;
						vh.iconArea.getLayoutParams().height = iconSize;

						vh.titleView.setMaxLines(multiLineTitle ? 3 : 2);
					}

					if (textSizeValue > 0)
					{
						if (vh.titleView.getTextSize() != textSizeValue)
						{
							vh.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeValue);
							vh.artistView.setTextSize(TypedValue.COMPLEX_UNIT_PX, artistTextSize);
							vh.numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, numberTextSize);
							vh.durationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, durationTextSize);
						}
					}
				}
				catch (Exception ex)
				{
				}
			}

			String album = "";
			String artist = "";
			long mAlbumId = -1;
			long mArtistId = -1;
			try
			{
				// The album id comes from the column found by cacheColumnIndexes, and the artist
				// id from the screen's browse artist.
				mAlbumId = cursor.getLong(columnAlbumId);

				if (activity.artistId != null)
					mArtistId = Long.valueOf(activity.artistId);

				album = cursor.getString(columnAlbum);
				album = LatencyKeyUtil.decodeTextOrDefault(album, unknownAlbumName, activity.charsetName);

				vh.titleView.setText(album);

				// The blink is shown once, and pendingGotoAlbumId is then cleared so rebinding the
				// row does not blink it again.
				if (FeatureFlags.isGotoHighlight() && pendingGotoAlbumId == mAlbumId)
				{
					Logger.log("GOTO: bindView: current: " + mAlbumId + " <- " + pendingGotoAlbumId + ", name: " + album);

					DisplayUtils.blink(vh.titleView);
					pendingGotoAlbumId = -1;
				}

				artist = cursor.getString(columnArtist);
				artist = LatencyKeyUtil.decodeTextOrDefault(artist, unknownArtistName, activity.charsetName);

				// set current position.
				if (vh.numberView != null)
				{
					// Shows the one-based row number, so the first row shows "1".
					vh.numberView.setText(String.format("%d", Integer.valueOf(cursor.getPosition() + 1)));
					vh.numberView.setVisibility(View.VISIBLE);
				}

				if (cur_layout_style == 0 || cur_layout_style == 2)
				{
					String numSongs = LatencyKeyUtil.formatTrackCount(context, cursor.getInt(columnNumSongs));
					vh.durationView.setText(numSongs);
				}

				// Style 2 shows the year alone in the year view, formatted with the "(%d)"
				// pattern, with the artist name in the artist line.
				if (vh.yearView != null && cur_layout_style == 2)
				{
					String year = Logger.format("(%d)", cursor.getInt(columnYear));
					vh.yearView.setText(year);
					vh.artistView.setText(artist);
				}
				else
				{
					String text;
					// In style 1 of an artist screen, the second line shows the track count with
					// the year; elsewhere it shows the artist with the year.
					if (activity.artistId != null && cur_layout_style == 1)
					{
						int numSongsInt = cursor.getInt(columnNumSongs);
						int yearInt = cursor.getInt(columnYear);
						text = LatencyKeyUtil.appendYear(LatencyKeyUtil.formatTrackCount(context, numSongsInt), yearInt);
					}
					else
					{
						text = LatencyKeyUtil.appendYear(artist, cursor.getInt(columnYear));
					}
					vh.artistView.setText(text);
				}

				// The row of the album now playing gets the selected backgrounds and, when
				// isBoldNowPlaying is on, a styled title. The other rows get the normal
				// backgrounds.
				if (MediaUtils.getCurrentAlbumId() == mAlbumId)
				{
					if (cur_layout_style != 0)
					{
						if (cur_layout_style == 1)
						{
							vh.iconArea.setBackgroundDrawable(ThemeUtils.getSelectedBackground());
							vh.backAreaBottom.setBackgroundDrawable(ThemeUtils.getSelectedBottomBackground());
						}
						else
						{
							vh.iconArea.setBackgroundDrawable(ThemeUtils.getSelectedBackground());
							vh.numberView.setBackgroundDrawable(ThemeUtils.getCurrentPositionBackground());
							vh.numberView.setTextColor(ThemeUtils.getCurrentPositionTextColor());
						}

						if (FeatureFlags.isBoldNowPlaying())
						{
							SpannableString spannableString = new SpannableString(album);
							spannableString.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, album.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannableString.setSpan(new UnderlineSpan(), 0, album.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							vh.titleView.setText(spannableString);
						}
					}
					else
					{
						if (vh.expander != null)
							vh.expander.setVisibility(View.VISIBLE);

						vh.numberView.setBackgroundDrawable(ThemeUtils.getCurrentPositionBackground());
						vh.numberView.setTextColor(ThemeUtils.getCurrentPositionTextColor());

						if (FeatureFlags.isBoldNowPlaying())
						{
							SpannableString spannableString = new SpannableString(album + "    \u25b6");
							spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, album.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							vh.titleView.setText(spannableString);
						}
					}
				}
				else
				{
					if (cur_layout_style != 0)
					{
						if (cur_layout_style == 1)
						{
							vh.iconArea.setBackgroundDrawable(ThemeUtils.getBackground());
							vh.backAreaBottom.setBackgroundDrawable(ThemeUtils.getBottomBackground());
						}
						else
						{
							vh.iconArea.setBackgroundDrawable(ThemeUtils.getBackground());
							vh.numberView.setBackgroundResource(R.drawable.shape_round_rect_track_curpos_normal);
							vh.numberView.setTextColor(ThemeUtils.getNormalPositionTextColor());
						}
					}
					else
					{
						view.setBackgroundColor(ThemeUtils.getItemBackgroundColor());

						if (vh.expander != null)
						{
							vh.expander.setVisibility(View.VISIBLE);
							vh.expander.setSelected(activity.playingPosition == cursor.getPosition());
						}

						vh.numberView.setBackgroundResource(R.drawable.shape_round_rect_track_curpos_normal);
						vh.numberView.setTextColor(ThemeUtils.getNormalPositionTextColor());
					}

					if (FeatureFlags.isBoldNowPlaying())
					{
						vh.titleView.setText(album);
					}
				}
			}
			catch (Exception ex)
			{
			}

			try
			{
				if (vh.checkBox != null)
				{
					vh.checkBox.setTag(Integer.valueOf(cursor.getPosition()));

					// In selection mode the checkbox is shown with this row's check state from
					// albumItems, read only when the array covers this row.
					if (selectionMode)
					{
						if (cur_layout_style == 0)
						{
							// hide buttons
							vh.durationView.setVisibility(View.INVISIBLE);
							vh.numberView.setVisibility(View.INVISIBLE);
							vh.expander.setVisibility(View.INVISIBLE);

							vh.checkBox.setForListView(ThemeUtils.isLightTheme());
						}
						else
						{
							vh.contextMenuButton.setClickable(false);
							vh.checkBox.restoreStyle();
							vh.backArea.setVisibility(View.VISIBLE);
						}

						vh.checkBox.setVisibility(View.VISIBLE);

						if (BuildUtils.isLollipopOrLater())
						{
							int[] colors = ThemeColors.getColors(activity);
							if (colors != null)
							{
								vh.checkBox.setCheckedColor(colors[0]);
							}
						}

						if (albumItems != null && albumItems.length > cursor.getPosition())
						{
							AlbumItem albumItem = albumItems[cursor.getPosition()];
							vh.checkBox.setChecked(albumItem.checked);
						}
					}
					else if (vh.checkBox.getVisibility() != View.GONE)
					{
						vh.checkBox.setChecked(false);
						vh.checkBox.setVisibility(View.GONE);

						if (cur_layout_style == 0)
						{
							// show buttons
							vh.durationView.setVisibility(View.VISIBLE);
							vh.numberView.setVisibility(View.VISIBLE);
							vh.expander.setVisibility(View.VISIBLE);
						}
						else
						{
							vh.contextMenuButton.setClickable(true);
							vh.backArea.setVisibility(View.GONE);
						}
					}
				}
			}
			catch (Exception ex)
			{
			}

			try
			{
				// A recycled row may still have an art request for its previous album, so it is
				// cancelled before a new one is made.
				if (vh.albumArtTask != null)
				{
					vh.albumArtTask.cancel(); // cancel old job.
					vh.albumArtTask = null;
				}

				if (activity.showAlbumArt)
				{
					if (cur_layout_style != 0)
						vh.icon.setVisibility(View.VISIBLE);
					else
						vh.iconArea.setVisibility(View.VISIBLE);

					// The art request carries the album and artist ids, and titles only when they
					// are not the unknown placeholders, with the screen's search method as
					// priority.
					ItemHolder task = new ItemHolder(1, null, vh.icon, -1, mAlbumId, mArtistId, null, "", null, "");

					if (!TextUtils.equals(artist, unknownArtistName))
						task.title = artist;

					if (!TextUtils.equals(album, unknownAlbumName))
						task.subtitle = album;

					task.contentView = vh.iconArea;
					task.priority = activity.albumArtSearchMethod;

					vh.albumArtTask = task;
					activity.layoutManager.request(task);
				}
				else if (cur_layout_style != 0)
				{
					vh.icon.setVisibility(View.GONE);
				}
				else
				{
					vh.iconArea.setVisibility(View.GONE);
				}
			}
			catch (Exception ex)
			{
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			// Builds the ViewHolder once per new row; grid rows look up their extra areas and list
			// rows their expander.
			View view = super.newView(context, cursor, parent);

			try
			{
				ViewHolder holder = new ViewHolder();
				holder.root = view.findViewById(R.id.track_list_item);
				holder.titleView = (TextView) view.findViewById(R.id.line1);
				holder.artistView = (TextView) view.findViewById(R.id.line2);
				holder.durationView = (TextView) view.findViewById(R.id.duration);
				holder.numberView = (TextView) view.findViewById(R.id.currentnumber);
				holder.yearView = (TextView) view.findViewById(R.id.year);

				if (holder.yearView != null)
					holder.yearView.setVisibility(View.VISIBLE);

				// specific setup for horizontal/grid layout.
				if (MediaUtils.getViewStyle(activity.layoutStyle) == 0)
				{
					holder.expander = (ImageView) view.findViewById(R.id.horz_expander);
				}
				else
				{
					holder.gridItemLayout = view.findViewById(R.id.grid_item_layout);
					holder.infoArea = view.findViewById(R.id.info_area);
					holder.infoAreaTag = view.findViewById(R.id.info_area_tag);
					holder.backArea = view.findViewById(R.id.back_area);
					holder.backAreaBottom = view.findViewById(R.id.back_area_bottom);
				}

				holder.icon = (ImageView) view.findViewById(R.id.icon);
				holder.iconArea = view.findViewById(R.id.icon_area);

				holder.checkBox = (JRoundCheckBox) view.findViewById(R.id.check);
				if (holder.checkBox != null)
				{
					// The tag stays -1 until bindView stores the row position, and the click
					// handler ignores positions outside albumItems.
					holder.checkBox.setTag(Integer.valueOf(-1));

					holder.checkBox.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							try
							{
								JRoundCheckBox check = (JRoundCheckBox) v;
								if (check != null)
								{
									check.toggle();

									int position = (Integer) check.getTag();
									if (albumItems != null && position >= 0 && position < albumItems.length)
										albumItems[position].checked = check.isChecked();
									activity.updateMultiSelectBar(getCheckedCount(), getAlbumCount());
								}
							}
							catch (Exception ex)
							{
							}
						}
					});
				}

				if (holder.expander != null)
				{
					// open the menu.
					holder.expander.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View anchor)
						{
							try
							{
								activity.openContextMenu(anchor);
							}
							catch (Exception ex)
							{
							}
						}
					});
				}

				// reset padding for context menu
				holder.contextMenuButton = (ImageView) view.findViewById(R.id.context_menu);
				if (holder.contextMenuButton != null)
				{
					ArtworkCache manager = activity.layoutManager;
					// The context-menu button keeps its top padding and takes its left and right
					// padding from layoutManager.
					int left = manager.menuPaddingLeft;
					int right = manager.menuPaddingRight;
					int top = holder.contextMenuButton.getPaddingTop();
					holder.contextMenuButton.setPadding(left, top, right, top);

					holder.contextMenuButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View anchor)
						{
							try
							{
								activity.openContextMenu(anchor);
							}
							catch (Exception ex)
							{
							}
						}
					});
				}

				holder.titleView.setSelected(true);
				holder.artistView.setSelected(true);

				// The icon is handed to loadNowPlayingArt when the row view is created.
				activity.loadNowPlayingArt(holder.icon);

				setupSwipeLayout(view, holder);

				view.setTag(holder);
			}
			catch (Exception ex)
			{
			}

			return view;
		}

		@Override
		public void onContentChanged()
		{
			try
			{
				// Content changes are forwarded to the activity's refreshContent when an activity
				// is set.
				Browser_Base base = this.activity;
				if (base != null)
				{
					base.refreshContent();
				}
			}
			catch (Exception ex)
			{
			}
		}

		/**
		 * One entry of albumItems: the row's album id and whether it is checked.
		 */
		public static class AlbumItem
		{
			public long albumId = -1L;
			public boolean checked = false;
		}

		public class AlbumQueryHandler extends AsyncQueryHandler
		{
			public AlbumQueryHandler(ContentResolver resolver)
			{
				super(resolver);
			}

			@Override
			public void onQueryComplete(int token, Object cookie, Cursor cursor)
			{
				try
				{
					// Passes the finished query's cursor to setCursorAndRefresh of the activity
					// the adapter points at.
					if (AlbumAdapter.this.activity != null)
					{
						AlbumAdapter.this.activity.setCursorAndRefresh(cursor);
					}
				}
				catch (Exception ex)
				{
				}
			}
		}

		// Tag for caching
		public static class ViewHolder
		{
			public View root;
			public TextView titleView;
			public TextView artistView;
			public TextView durationView;
			public TextView numberView;
			public TextView yearView;
			public ImageView icon;
			public ImageView expander;
			public ImageView contextMenuButton;
			public View infoArea;
			public View infoAreaTag;
			public View iconArea;
			public View gridItemLayout;
			public View backArea;
			public View backAreaBottom;
			public JRoundCheckBox checkBox;
			public SwipeLayout swipeLayout;
			public ImageButton playNextButton;
			public ImageButton addToNowPlayingButton;
			public ImageButton playButton;
			public ImageButton shuffleButton;
			public ImageButton addToPlaylistButton;
			public ImageButton addToFavoritesButton;
			public ImageButton deleteButton;
			public ImageButton playAllButton;
			/**
			 * Holds the art request currently bound to this row, so bindView can cancel it when
			 * the row is reused.
			 */
			public ItemHolder albumArtTask;
		}
	}
}
