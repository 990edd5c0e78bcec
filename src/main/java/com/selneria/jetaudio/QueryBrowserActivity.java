/*
 * Runs a media library search screen. The query becomes one combined cursor of result sections
 * (artists, albums, album artists, composers, tracks), each with header and padding rows, which
 * ResultsAdapter binds into a list or a two-column grid. Text changes run the adapter's filter,
 * while tab clicks, content changes and deletions rebuild through buildSearchCursor. Each new
 * cursor passes through ResultsAdapter.changeCursor, which stores it and its section counts on the
 * activity for row numbering. Taps, context menus, swipe buttons and the multi-select bar record
 * the selected row, then dispatch by item type; the adapter exists only after the playback service
 * connects.
 */
package com.selneria.jetaudio;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;

import com.selneria.jetaudio.dialog.CreatePlaylistDialog;
import com.selneria.jetaudio.media_library.JMediaContentProvider;
import com.selneria.jetaudio.ui_component.JRoundCheckBox;
import com.selneria.jetaudio.ui_component.SwipeLayout.SwipeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.AdsUtils;
import unnamed.ArrayUtils;
import unnamed.ArtistListLoader;
import unnamed.ArtworkCache;
import unnamed.ItemHolder;
import unnamed.AsyncRunner;
import unnamed.BuildUtils;
import unnamed.ColorMath;
import unnamed.CombinedCursor;
import unnamed.FeatureFlags;
import unnamed.LatencyKeyUtil;
import unnamed.ListCursor;
import unnamed.Logger;
import unnamed.MediaFile2;
import unnamed.UrlUtils;
import unnamed.SongEntry;
import unnamed.PlaylistPickerDialog;
import unnamed.SearchParams;
import unnamed.ShareTask;
import unnamed.SwipeCursorAdapter;
import unnamed.ThemeColors;
import unnamed.ThemeUtils;

public class QueryBrowserActivity extends Browser_Base implements
		View.OnCreateContextMenuListener, ServiceConnection {
	/**
	 * Columns of the track query, and of the zero-row cursor returned for a blank query.
	 * indexOfProjection maps a column name to its slot here, so "album" gives 3.
	 */
	public static final String[] PROJECTION = new String[] { "_id", "title", "artist", "album" };

	/**
	 * Created in onServiceConnected and set to null in onDestroy. Many callers test it for null
	 * because it is absent until the playback service connects.
	 */
	public ResultsAdapter resultsAdapter;
	public AutoCompleteTextView queryView;
	public InputMethodManager inputMethodManager;
	/**
	 * Position, id and text of the row that a menu, swipe or dialog action applies to, filled by
	 * setSelectedItem. Dialog callbacks read these fields when they run, not when the dialog
	 * opens, so a newer selection changes what a pending callback acts on.
	 */
	public int selectedPosition;
	public long selectedId;
	public String selectedArtist;
	public String selectedAlbum;
	public String selectedTitle;
	public AbsListView listView;
	/**
	 * The combined cursor now shown, assigned only in ResultsAdapter.changeCursor. getItemTypeAt,
	 * setSelectedItem and openItem move it, so its position is shared state: code that reads
	 * columns must first move it to the row it wants.
	 */
	public CombinedCursor cursor;
	public TabWidget tabWidget2;
	public String query = "";
	/**
	 * Per-section counts indexed 0 (artists) to 4 (tracks), replaced as a set by applyCounts.
	 * resultCounts holds matching items, sectionCounts the header rows (the header plus its grid
	 * padding) and headerCounts the odd-row padding; bindView uses all three to number rows within
	 * a section.
	 */
	public int[] resultCounts = new int[5];
	public int[] sectionCounts = new int[5];
	public int[] headerCounts = new int[5];
	/**
	 * Selected tab index: 0 shows every section, and 1 to 5 restrict results to artists, albums,
	 * album artists, composers or tracks, in that order, as buildSearchCursor tests them.
	 */
	public int searchType = 0;

	/**
	 * Watches the in-layout query field. It is attached in onServiceConnected only after the
	 * initial text is set, so restoring the query does not start a second filter run.
	 */
	public TextWatcher queryWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			try {
				// The adapter's Filter ends in runQueryOnBackgroundThread with this text. If
				// filtering throws, for example with a null adapter, the exception is swallowed
				// and query keeps its old value, because the assignment comes after the filter
				// call.
				resultsAdapter.getFilter().filter(s);
				query = s.toString();
				if (infoText1 != null) {
					infoText1.setText(String.format(getString(R.string.status_search_result), query));
				}
			} catch (Exception e) {}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Clears the AbsListView's own text filter, which setupListView enables, before each
			// edit reaches the adapter filter.
			listView.clearTextFilter();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	/**
	 * Receives the playback broadcasts registered in onCreate (meta, queue and play-state
	 * changes). Rows are redrawn for every action unless FeatureFlags limits redrawing to meta
	 * changes; a meta change refreshes the playback window with its first flag true, any other
	 * action with it false.
	 */
	public BroadcastReceiver resultsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!FeatureFlags.invalidateOnMetaChangeOnly()) {
				listView.invalidateViews();
			}
			String action = intent.getAction();
			Logger.log("QueryBrowser: TrackListListener: " + action);
			if (action.equals("com.selneria.jetaudio.metachanged")) {
				if (FeatureFlags.invalidateOnMetaChangeOnly()) {
					listView.invalidateViews();
				}
				refreshPlaybackWindow(true, true);
				return;
			}
			refreshPlaybackWindow(false, true);
		}
	};

	/**
	 * Retry posted by setResultsCursor when the adapter was left without a cursor. It rebuilds on
	 * the UI thread, and the adapter test keeps it from doing anything once onDestroy has cleared
	 * the adapter.
	 */
	public final Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			if (resultsAdapter != null) {
				setResultsCursor(getCursorForQuery());
			}
		}
	};

	/**
	 * Given to every MediaUtils.deleteTracks call in this class. On completion it leaves
	 * multi-select and rebuilds the results so deleted rows drop out; cancelling changes nothing.
	 */
	public MediaUtils.OperationCallback deleteListener = new MediaUtils.OperationCallback() {
		@Override
		public void onComplete(boolean refresh) {
			hideMultiSelect();
			refreshResults();
		}

		@Override
		public void onCancel() {
		}
	};

	// Returns 0 artist, 1 album, 2 album artist, 3 composer, 4 track, -1 other rows
	public static int getItemType(Cursor cursor, int itemPosition, long itemId) {
		// Order matters: album-artist and composer rows also carry number_of_albums, so both
		// two-column tests must come before the plain artist test. Only the column names the
		// cursor reports are checked, and the cursor is not moved, so getItemTypeAt positions it
		// first. A track row from PROJECTION has none of these columns, so position 2 with id 15
		// returns 4, while a negative id with none of them returns -1.
		if (cursor.getColumnIndex("number_of_albums") >= 0 &&
			cursor.getColumnIndex("album_artist") >= 0) {
			return 2;
		}
		if (cursor.getColumnIndex("number_of_albums") >= 0 &&
			cursor.getColumnIndex("composer") >= 0) {
			return 3;
		}
		if (cursor.getColumnIndex("number_of_albums") >= 0) {
			return 0;
		}
		if (cursor.getColumnIndex("minyear") >= 0) {
			return 1;
		}
		if (itemPosition >= 0 && itemId >= 0L) {
			return 4;
		}
		return -1;
	}

	/**
	 * Linear search of PROJECTION: "title" gives 1, an unknown name -1.
	 */
	public static int indexOfProjection(String key) {
		for (int i = 0; i < PROJECTION.length; i++) {
			if (PROJECTION[i].equals(key)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Shares the selected row according to its type. setSelectedItem must have run first, since
	 * the method reads selectedPosition, selectedId, selectedTitle and selectedArtist.
	 */
	private void shareItem() {
		int type = getItemTypeAt(selectedPosition, selectedId);
		if (type == 4) {
			// With swipe menus enabled, a track goes to the base class's share menu instead of the
			// four-choice dialog below.
			if (swipeMenuEnabled) {
				String path = MediaUtils.getAudioPath(this, selectedId);
				showShareMenu(selectedTitle, selectedArtist, selectedId, -1L, path);
				return;
			}
			// The four choices are, in order, the audio file, artwork plus audio, artwork alone
			// and text only. onContextItemSelected ids 22, 23, 21 and 20 perform the same four
			// shares.
			List<CharSequence> items = new ArrayList<>();
			items.add(MediaUtils.makeIconText(this, R.string.audiofile_attachment, R.drawable.ic_menu_track));
			items.add(MediaUtils.makeIconText(this, R.string.albumart_audio_attachment, R.drawable.ic_menu_track));
			items.add(MediaUtils.makeIconText(this, R.string.albumart_attachment, R.drawable.ic_menu_background_mode));
			items.add(MediaUtils.makeIconText(this, R.string.nothing_attachment, R.drawable.ic_menu_empty));
			final CharSequence[] itemArray = items.toArray(new CharSequence[0]);
			new AlertDialog.Builder(this).setTitle(R.string.share)
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setItems(itemArray, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String[] names = MediaUtils.getAttachmentPaths(QueryBrowserActivity.this,
									selectedTitle, selectedArtist, charsetName);
							// Choices are matched from the end of the list, so with four items
							// which 0 equals length minus 4 and shares the audio file, while which
							// 3 equals length minus 1 and shares text only.
							if (which == itemArray.length - 4) {
								String path = MediaUtils.getAudioPath(QueryBrowserActivity.this, selectedId);
								MediaUtils.shareAudioFile(QueryBrowserActivity.this, names[0], names[1], path, true);
								return;
							}
							if (which == itemArray.length - 3) {
								String path = MediaUtils.getAudioPath(QueryBrowserActivity.this, selectedId);
								new ShareTask(QueryBrowserActivity.this, true, names[0], names[1],
										selectedId, -1L, path).execute(new Void[0]);
								return;
							}
							if (which == itemArray.length - 2) {
								String path = MediaUtils.getAudioPath(QueryBrowserActivity.this, selectedId);
								new ShareTask(QueryBrowserActivity.this, false, names[0], names[1],
										selectedId, -1L, path).execute(new Void[0]);
								return;
							}
							if (which == itemArray.length - 1) {
								MediaUtils.shareText(QueryBrowserActivity.this, names[0], names[1]);
							}
						}
					}).create().show();
			return;
		}
		if (type == 1) {
			// Album and artist rows are shared as their full track lists fetched through
			// MediaUtils; album-artist and composer rows use the track list the combined cursor
			// holds for that position.
			MediaUtils.shareTracks(this, null, MediaUtils.getAlbumTracks(this, selectedId, null));
			return;
		}
		if (type == 0) {
			MediaUtils.shareTracks(this, null, MediaUtils.getArtistTracks(this, selectedId));
			return;
		}
		if (type == 2) {
			MediaUtils.shareTracks(this, null, cursor.getTrackList(selectedPosition));
			return;
		}
		if (type == 3) {
			MediaUtils.shareTracks(this, null, cursor.getTrackList(selectedPosition));
		}
	}

	/**
	 * Hides the in-layout search bar and menu button when a support action bar exists, because the
	 * action bar's SearchView then carries the query. onConfigurationChanged switches these again
	 * by orientation.
	 */
	private void setupSearchViews() {
		setupTopStatusbar();

		if (infoText1 != null) {
			infoText1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}

		if (hasSupportActionBar()) {
			if (findViewById(R.id.search_layout) != null) {
				findViewById(R.id.search_layout).setVisibility(View.GONE);
			}
			if (findViewById(R.id.show_menu) != null) {
				findViewById(R.id.show_menu).setVisibility(View.GONE);
			}
		}

		View closeButton = (ImageButton) findViewById(R.id.close);
		if (closeButton != null) {
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		setupMultiSelectToolbar();
	}

	/**
	 * Wires the result list: grid columns follow the layout style and browser mode, and a tap
	 * passes through a fixed order of checks.
	 */
	private void setupListView() {
		listView = (AbsListView) findViewById(R.id.list);
		updateGridColumns(listView, layoutStyle, getBrowserMode());

		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap first goes to closeOpenAdapter and stops there when it reports it handled
				// the tap. In selection mode the tap toggles the row's check instead of opening
				// it; otherwise a tap that isDoubleTap reports is ignored.
				if (closeOpenAdapter()) {
					return;
				}
				if (resultsAdapter != null && resultsAdapter.isSelectionMode()) {
					resultsAdapter.toggleChecked(position);
					return;
				}
				if (!isDoubleTap(position)) {
					openItem(position, id);
				}
			}
		});
		super.scheduleScrollRestore(listView, true);
	}

	/**
	 * Album-artist rows with exactly one album skip the album list and open that album's tracks.
	 * The composer variant below follows the same rule with composer_id and the composer tab.
	 */
	private void openAlbumArtistTabsInternal(String name, int numAlbums, int numTracks) {
		if (numAlbums == 1) {
			launchAlbumTracksBrowser("albumartist_id", R.id.albumartisttab, name, numAlbums, numTracks);
			return;
		}
		launchAlbumBrowser("albumartist_id", R.id.albumartisttab, name, numAlbums, numTracks);
	}

	private void openComposerTabsInternal(String name, int numAlbums, int numTracks) {
		if (numAlbums == 1) {
			launchAlbumTracksBrowser("composer_id", R.id.composertab, name, numAlbums, numTracks);
			return;
		}
		launchAlbumBrowser("composer_id", R.id.composertab, name, numAlbums, numTracks);
	}

	/**
	 * The name is stored under the given key (albumartist_id or composer_id) and again as
	 * artist_name, with parent_type 3 as in each launcher here. Unlike the two track launchers,
	 * this one passes no album or track counts.
	 */
	private void launchAlbumBrowser(String key, int tabName, String artistname, int numAlbums, int numTracks) {
		if (numAlbums == 1) {
			launchAlbumTracksBrowser(key, tabName, artistname, numAlbums, numTracks);
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClass(this, AlbumBrowserActivity.class);
		intent.putExtra(key, artistname);
		intent.putExtra("artist_name", artistname);
		intent.putExtra("tabname", tabName);
		intent.putExtra("parent_type", 3);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	/**
	 * Opens the tapped row. getItemTypeAt moves the shared cursor to position, and the column
	 * reads below rely on that; the saved position is restored at the end even after a swallowed
	 * exception.
	 */
	private void openItem(final int position, final long id) {
		int savedPosition = this.cursor.getPosition();
		try {
			int type = getItemTypeAt(position, id);
			if (type == 0) {
				// Values are copied into final locals before any dialog opens, because the
				// callback runs later, after the cursor has been moved back.
				final int numAlbums = cursor.getInt(cursor.getColumnIndexOrThrow("number_of_albums"));
				final int numTracks = cursor.getInt(cursor.getColumnIndexOrThrow("number_of_tracks"));
				final String artistName = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
				// Artists with more than one album ask how to open: mode 1 opens the artist, 2 its
				// album tracks, 3 its track list. A single-album artist goes straight to album
				// tracks.
				if (numAlbums > 1) {
					showArtistOpenOptions("show_when_selected_artist_v2", 0, new Activity_Base.OpenModeCallback() {
						@Override
						public void onSelected(int mode) {
							if (mode == 1) {
								openArtist(id, artistName, numAlbums, numTracks);
								return;
							}
							if (mode == 2) {
								openArtistAlbumTracks(id, artistName, numAlbums, numTracks);
								return;
							}
							if (mode == 3) {
								openArtistTracks(id, artistName, numAlbums, numTracks);
							}
						}
					});
				} else {
					openArtistAlbumTracks(id, artistName, numAlbums, numTracks);
				}
			} else if (type == 1) {
				int numSongs = cursor.getInt(cursor.getColumnIndexOrThrow("numsongs"));
				String artistName = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
				openAlbumTracks(id, artistName, cursor.getString(cursor.getColumnIndexOrThrow("album")), numSongs);
			} else if (type == 2 || type == 3) {
				final int numAlbums = cursor.getInt(cursor.getColumnIndexOrThrow("number_of_albums"));
				final int numTracks = cursor.getInt(cursor.getColumnIndexOrThrow("number_of_tracks"));
				final String name = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
				if (type == 2) {
					if (numAlbums > 1) {
						showArtistOpenOptions("show_when_selected_artist_v2", 2, new Activity_Base.OpenModeCallback() {
							@Override
							public void onSelected(int mode) {
								if (mode == 1) {
									openAlbumArtistTabsInternal(name, numAlbums, numTracks);
									return;
								}
								if (mode == 2) {
									openAlbumArtistAlbumTracksInternal(name, numAlbums, numTracks);
									return;
								}
								if (mode == 3) {
									openAlbumArtistTrackListInternal(name, numAlbums, numTracks);
								}
							}
						});
					} else {
						openAlbumArtistAlbumTracksInternal(name, numAlbums, numTracks);
					}
				} else if (numAlbums > 1) {
					showArtistOpenOptions("show_when_selected_artist_v2", 3, new Activity_Base.OpenModeCallback() {
						@Override
						public void onSelected(int mode) {
							if (mode == 1) {
								openComposerTabsInternal(name, numAlbums, numTracks);
								return;
							}
							if (mode == 2) {
								openComposerAlbumTracksInternal(name, numAlbums, numTracks);
								return;
							}
							if (mode == 3) {
								openComposerTrackListInternal(name, numAlbums, numTracks);
							}
						}
					});
				} else {
					openComposerAlbumTracksInternal(name, numAlbums, numTracks);
				}
			} else if (type == 4) {
				// A tapped track queues every track in the results. Check states give one entry
				// per row in display order, and playPosition is the tapped id's index among track
				// rows only: with tracks 7, 9 and 12 after artist and album rows, tapping 9 gives
				// [7, 9, 12] and index 1. If an id repeats, its last occurrence wins.
				resultsAdapter.ensureCheckStates();
				ResultsAdapter.ItemState[] states = resultsAdapter.checkStates;
				ArrayList<Long> trackIds = new ArrayList<>();
				int playPosition = -1;
				int index = 0;
				for (ResultsAdapter.ItemState state : states) {
					if (state.type == 4) {
						trackIds.add(Long.valueOf(state.id));
						if (state.id == id) {
							playPosition = index;
						}
						index++;
					}
				}
				promptAddToPlaylist(ArrayUtils.toLongArray(trackIds), playPosition);
			}
		} catch (Exception e) {}
		this.cursor.moveToPosition(savedPosition);
	}

	private void openAlbumArtistAlbumTracksInternal(String name, int numAlbums, int numTracks) {
		launchAlbumTracksBrowser("albumartist_id", R.id.albumartisttab, name, numAlbums, numTracks);
	}

	private void openAlbumArtistTrackListInternal(String name, int numAlbums, int numTracks) {
		launchTrackBrowser("albumartist_id", R.id.albumartisttab, name, numAlbums, numTracks);
	}

	private void openComposerAlbumTracksInternal(String name, int numAlbums, int numTracks) {
		launchAlbumTracksBrowser("composer_id", R.id.composertab, name, numAlbums, numTracks);
	}

	private void openComposerTrackListInternal(String name, int numAlbums, int numTracks) {
		launchTrackBrowser("composer_id", R.id.composertab, name, numAlbums, numTracks);
	}

	private void launchAlbumTracksBrowser(String key, int tabName,
			String artistname, int numAlbums, int numTracks) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClass(this, AlbumTracksBrowserActivity.class);
		intent.putExtra(key, artistname);
		intent.putExtra("artist_name", artistname);
		intent.putExtra("tabname", tabName);
		intent.putExtra("num_albums", numAlbums);
		intent.putExtra("num_tracks", numTracks);
		intent.putExtra("parent_type", 3);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	private void launchTrackBrowser(String key, int tabName,
			String artistname, int numAlbums, int numTracks) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClass(this, TrackBrowserActivity.class);
		intent.putExtra(key, artistname);
		intent.putExtra("artist_name", artistname);
		intent.putExtra("tabname", tabName);
		intent.putExtra("num_albums", numAlbums);
		intent.putExtra("num_tracks", numTracks);
		intent.putExtra("parent_type", 3);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	/**
	 * Records the row an action applies to and leaves the shared cursor on it. The text fields are
	 * reset to empty and then read in order; the first missing column throws and leaves the rest
	 * empty, so a non-track row may keep only its artist or album.
	 */
	private void setSelectedItem(int position, long id) {
		this.selectedPosition = position;
		this.selectedId = id;
		this.cursor.moveToPosition(position);
		selectedArtist = "";
		selectedAlbum = "";
		selectedTitle = "";
		try {
			selectedArtist = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
			selectedAlbum = cursor.getString(cursor.getColumnIndexOrThrow("album"));
			selectedTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
		} catch (Exception e) {}
	}

	/**
	 * Registers for library changes through showAudioLibrary only when FeatureFlags enables the
	 * content observer.
	 */
	private void registerContentObserverIfNeeded() {
		if (FeatureFlags.useContentObserver()) {
			showAudioLibrary();
		}
	}

	/**
	 * Multi-select queue actions: the checked rows are expanded to tracks by loadSelectedTracks,
	 * then handed with the action id to the base class's onMultiSelectAction.
	 */
	private void queueSelectedTracks(final int action, final boolean reverseToggle) {
		loadSelectedTracks(new TrackListCallback() {
			@Override
			public void onTracksLoaded(ArrayList<MediaFile2> mediaFiles) {
				try {
					onMultiSelectAction(action, reverseToggle, null, mediaFiles);
				} catch (Exception e) {}
			}
		});
	}

	/**
	 * Runs from changeCursor whenever a different cursor arrives. In selection mode the check
	 * states are rebuilt, since they are indexed by row position and the old positions no longer
	 * match the rows.
	 */
	private void onCursorLoaded(Cursor cursor) {
		try {
			updateEmptyState(cursor);
			if (resultsAdapter.isSelectionMode()) {
				resultsAdapter.loadCheckStates(cursor);
			}
			if (isMultiSelectVisible()) {
				updateMultiSelectBar(resultsAdapter.getCheckedCount(),
						resultsAdapter.getSelectableCount());
			}
		} catch (Exception e) {}
	}

	@Override
	public void toggleMultiSelect() {
		super.toggleMultiSelect();
		try {
			if (isMultiSelectVisible()) {
				resultsAdapter.setSelectionMode(true);
			}
		} catch (Exception e) {}
	}

	/**
	 * Expands the checked rows to tracks and, for the delete action, passes their ids to
	 * MediaUtils.deleteTracks with a null message and deleteListener, which refreshes the list
	 * afterwards. An empty track list does nothing.
	 */
	public final void deleteSelectedTracks(final int action) {
		try {
			loadSelectedTracks(new TrackListCallback() {
				@Override
				public void onTracksLoaded(ArrayList<MediaFile2> mediaFiles) {
					try {
						if (!ArrayUtils.isEmpty(mediaFiles)) {
							long[] audioIds = MediaFile2.toIdArray(mediaFiles);
							if (action == R.id.idMultiSelect2_delete) {
								MediaUtils.deleteTracks(QueryBrowserActivity.this, audioIds, null, deleteListener);
							}
						}
					} catch (Exception e) {}
				}
			});
		} catch (Exception e) {}
	}

	/**
	 * Moves the shared cursor to position as a side effect that callers rely on for later column
	 * reads; a position before the first row or after the last gives -1.
	 */
	public final int getItemTypeAt(int position, long id) {
		cursor.moveToPosition(position);
		if (!cursor.isBeforeFirst() && !cursor.isAfterLast()) {
			return getItemType(cursor, position, id);
		}
		return -1;
	}

	/**
	 * Browser mode 2 keeps a separate layout style preference; onCreate and the LayoutStyleChange
	 * broadcast both read through this key.
	 */
	public final String getLayoutPreferenceKey() {
		if (getBrowserMode() == 2) {
			return "layout_style_preferences_query2";
		}
		return "layout_style_preferences_query";
	}

	/**
	 * Builds the cursor on the calling thread with the current query. It returns null until the
	 * adapter exists.
	 */
	public final Cursor getCursorForQuery() {
		if (resultsAdapter != null) {
			Logger.log("QueryBrowser: getCursor: constraint: " + query);
			return buildSearchCursor(null, query);
		}
		return null;
	}

	public final Cursor buildSearchCursor(AsyncQueryHandler handler, String constraint) {
		try {
			// Rebuilds the combined cursor for one constraint. Sections go in type order (artists,
			// albums, album artists, composers, tracks), because bindView numbers rows and maps
			// header ids by that order. The counts are built in local arrays here and reach the
			// fields when the adapter takes the cursor. Each
			// resultCounts entry is set by its own branch, and is 0 when the tab leaves that
			// section out. Any exception yields null.
			int[] resultCounts = new int[5];
			int[] sectionCounts = new int[5];
			int[] headerCounts = new int[5];
			ArrayList<Cursor> cursors = new ArrayList<>();
			// An empty query finds nothing.
			if (TextUtils.isEmpty(constraint)) {
				Arrays.fill(resultCounts, 0);
				// A blank query returns a zero-row cursor rather than null, so changeCursor still
				// stores a cursor and setResultsCursor does not schedule its one-second retry.
				return new CountedCursor(new Cursor[] { new MatrixCursor(PROJECTION) },
						resultCounts, sectionCounts, headerCounts);
			}

			if (searchType == 0 || searchType == 1) {
				// Each section follows the same steps: query, record the count, add a header only
				// when there are rows, add the result cursor even when empty, then add two-column
				// padding. The header ids -1000001 to -1000005 carry the section index that
				// bindView decodes.
				Cursor cursor = ArtistBrowserActivity.queryArtistCursor(this,
						ArtistBrowserActivity.buildSortClause(this, 0, 0), constraint);
				resultCounts[0] = cursor.getCount();
				if (cursor.getCount() > 0) {
					// With one column, three artists and two albums give the rows header, three
					// artists, header, two albums, so sectionCounts starts {1, 1}. With two
					// columns each header adds a padding row (2 each) and the odd artist count
					// adds one more row, so headerCounts[0] becomes 1.
					sectionCounts[0] += addSectionHeader(cursors, -1000001, R.string.artists_title);
				}
				cursors.add(cursor);
				headerCounts[0] += addOddRowPadding(cursors, cursor);
			} else {
				resultCounts[0] = 0;
			}
			if (searchType == 0 || searchType == 2) {
				Cursor cursor = AlbumBrowserActivity.queryArtistAlbumsFiltered(this, -1L,
						AlbumBrowserActivity.buildSortOrder(0, 0), constraint);
				resultCounts[1] = cursor.getCount();
				if (cursor.getCount() > 0) {
					sectionCounts[1] += addSectionHeader(cursors, -1000002, R.string.albums_title);
				}
				cursors.add(cursor);
				headerCounts[1] += addOddRowPadding(cursors, cursor);
			} else {
				resultCounts[1] = 0;
			}
			if (searchType == 0 || searchType == 3) {
				SearchParams searchParams = new SearchParams();
				ArtistBrowserActivity.appendFilterClause(2, constraint, searchParams);
				// Album artists and composers come from ArtistListLoader as lists wrapped in
				// ListCursor; with the matching menu flag off, ListCursor receives a null list.
				ArrayList artistList = FeatureFlags.hasAlbumArtistMenu()
						? ArtistListLoader.load(this, 2, null, searchParams) : null;
				Cursor cursor = new ListCursor(this, artistList, 2);
				resultCounts[2] = cursor.getCount();
				if (cursor.getCount() > 0) {
					sectionCounts[2] += addSectionHeader(cursors, -1000003, R.string.albumartist_menu);
				}
				cursors.add(cursor);
				headerCounts[2] += addOddRowPadding(cursors, cursor);
			} else {
				resultCounts[2] = 0;
			}
			if (searchType == 0 || searchType == 4) {
				SearchParams searchParams = new SearchParams();
				ArtistBrowserActivity.appendFilterClause(3, constraint, searchParams);
				ArrayList artistList = FeatureFlags.hasComposerMenu()
						? ArtistListLoader.load(this, 3, null, searchParams) : null;
				Cursor cursor = new ListCursor(this, artistList, 3);
				resultCounts[3] = cursor.getCount();
				if (cursor.getCount() > 0) {
					sectionCounts[3] += addSectionHeader(cursors, -1000004, R.string.composer_menu);
				}
				cursors.add(cursor);
				headerCounts[3] += addOddRowPadding(cursors, cursor);
			} else {
				resultCounts[3] = 0;
			}
			if (searchType == 0 || searchType == 5) {
				String trackSortString = TrackBrowserActivity.buildSortOrder(0, 0);
				Cursor cursor = TrackBrowserActivity.queryTracks(this, PROJECTION, -1L, -1L, trackSortString, false,
						constraint);
				resultCounts[4] = cursor.getCount();
				if (cursor.getCount() > 0) {
					sectionCounts[4] += addSectionHeader(cursors, -1000005, R.string.tracks_title);
				}
				cursors.add(cursor);
				headerCounts[4] += addOddRowPadding(cursors, cursor);
			} else {
				resultCounts[4] = 0;
			}

			// Counts travel inside the returned cursor, so the activity fields change only when
			// the adapter takes this cursor, not while it is being built by a filter run.
			return new CountedCursor(cursors.toArray(new Cursor[cursors.size()]),
					resultCounts, sectionCounts, headerCounts);
		} catch (Exception e) {
			return null;
		}
	}

	/** A search result with the counts built for it, which the adapter copies to the fields when it takes it. */
	private static class CountedCursor extends CombinedCursor {
		/**
		 * applyCounts assigns these arrays themselves to the activity fields; nothing in this
		 * class changes them after construction.
		 */
		final int[] resultCounts;
		final int[] sectionCounts;
		final int[] headerCounts;

		CountedCursor(Cursor[] cursors, int[] resultCounts, int[] sectionCounts, int[] headerCounts) {
			super(cursors);
			this.resultCounts = resultCounts;
			this.sectionCounts = sectionCounts;
			this.headerCounts = headerCounts;
		}
	}

	/**
	 * Cursors of any other kind, and null, leave the previous counts in place.
	 */
	private void applyCounts(Cursor c) {
		if (c instanceof CountedCursor) {
			CountedCursor counted = (CountedCursor) c;
			resultCounts = counted.resultCounts;
			sectionCounts = counted.sectionCounts;
			headerCounts = counted.headerCounts;
		}
	}

	/**
	 * Entry point for swipe-button actions: it selects the row, then runs the same menu-id
	 * dispatch as the context menu.
	 */
	public boolean performItemActionAt(int action, int position, long id) {
		setSelectedItem(position, id);
		return handleCommonMenuItem(action);
	}

	/**
	 * When no row is checked nothing runs and the callback is not called. QueryLoadTask receives
	 * the number of checked non-track rows along with the callback.
	 */
	public final void loadSelectedTracks(TrackListCallback callback) {
		try {
			if (resultsAdapter.getCheckedCount() > 0) {
				int checkedCount = resultsAdapter.getCheckedCountExcludingTracks();
				new QueryLoadTask(this, this, checkedCount, callback).execute(new String[0]);
			}
		} catch (Exception e) {}
	}

	/**
	 * changeCursor assigns this.cursor, so the null test sees the adapter's outcome. A null query
	 * result, or a cursor dropped while finishing, closes any open context menu and retries after
	 * one second through refreshRunnable, which repeats while queries keep returning null.
	 */
	public void setResultsCursor(Cursor cursor) {
		ResultsAdapter adapter = this.resultsAdapter;
		if (adapter != null) {
			adapter.replaceCursor(cursor);
			if (this.cursor == null) {
				closeContextMenu();
				// no cursor yet: retry shortly
				listView.postDelayed(refreshRunnable, 1000L);
			}
		}
	}

	/**
	 * The search runs in the task's doInBackground and is kept in loaded until onPostExecute hands
	 * it to setResultsCursor.
	 */
	public final void loadCursorAsync() {
		AsyncRunner.execute(this, true, new AsyncRunner.Task() {
			public Cursor loaded = null;

			@Override
			public boolean doInBackground() {
				loaded = getCursorForQuery();
				return true;
			}

			@Override
			public void onPostExecute(boolean result) {
				setResultsCursor(loaded);
			}
		});
	}

	/**
	 * Tabs are tagged with their child index, which becomes searchType. Clicking the current tab
	 * does nothing; another tab reloads asynchronously and scrolls back to the top. searchType
	 * starts at 0, all sections.
	 */
	public final void setupTabs() {
		try {
			searchType = 0;

			tabWidget2 = (TabWidget) findViewById(R.id.search_tab_widget);
			if (tabWidget2 != null) {
				tabWidget2.setMeasureWithLargestChildEnabled(false);
				tabWidget2.setCurrentTab(searchType);

				for (int i = 0; i < tabWidget2.getChildCount(); i++) {
					View tab = tabWidget2.getChildAt(i);
					tab.setTag(Integer.valueOf(i));
					tab.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (searchType != ((Integer) view.getTag()).intValue()) {
								searchType = (Integer) view.getTag();
								tabWidget2.setCurrentTab(searchType);
								loadCursorAsync();
								scrollToPosition(resultsAdapter, 0);
							}
						}
					});
				}
			}
		} catch (Exception e) {}
	}

	@Override
	public boolean handleCommonMenuItem(int action) {
		if (super.handleCommonMenuItem(action)) {
			return true;
		}
		switch (action) {
			case 1:
				try {
					new PlaylistPickerDialog(this, false, new PlaylistPickerDialog.PlaylistSelectionListener() {
						@Override
						public void onPlaylistSelected(SongEntry playlist, boolean disableConfirmation) {
							// The choice applies to whatever row is selected when the user picks,
							// because the callback reads the fields at that moment.
							addItemToPlaylist(selectedPosition, selectedId, playlist.getId(), disableConfirmation);
						}
					}, false).show();
					return true;
				} catch (Exception e) {
					return false;
				}
			case 2:
				try {
					// Ringtone changes apply only to track rows; other rows return true with no
					// effect.
					if (getItemTypeAt(selectedPosition, this.selectedId) == 4) {
						MediaUtils.setAsRingtone(this, this.selectedId);
					}
				} catch (Exception e) {
					return false;
				}
				return true;
			case 5:
				try {
					playItem(selectedPosition, this.selectedId, false);
					return true;
				} catch (Exception e) {
					return false;
				}
			case 10:
				try {
					deleteItem(selectedPosition, this.selectedId);
					return true;
				} catch (Exception e) {
					return false;
				}
			case 19:
				try {
					shareItem();
					return true;
				} catch (Exception e) {
					return false;
				}
			case 28:
				try {
					// Id 28 appends with enqueue mode 3 and id 58 inserts with mode 2, matching
					// the now-playing labels in getExtraMenuItems.
					enqueueItem(selectedPosition, this.selectedId, 3);
					return true;
				} catch (Exception e) {
					return false;
				}
			case 58:
				try {
					enqueueItem(selectedPosition, this.selectedId, 2);
					return true;
				} catch (Exception e) {
					return false;
				}
			case 60:
				try {
					playItem(selectedPosition, this.selectedId, true);
					return true;
				} catch (Exception e) {
					return false;
				}
			case 82:
				try {
					long id = this.selectedId;
					// Id 82 toggles the favorite state of one track id; a negative id returns true
					// with no change. Id 111 instead adds every track of the row.
					if (id >= 0L) {
						toggleFavorite(new MediaFile2(id), selectedTitle);
						return true;
					}
				} catch (Exception e) {
					return false;
				}
				return true;
			case 111:
				try {
					addItemToFavorites(selectedPosition, this.selectedId);
					return true;
				} catch (Exception e) {
					return false;
				}
			default:
				return false;
		}
	}

	@Override
	public void handleSettingsBroadcast(String key, Intent intent) {
		super.handleSettingsBroadcast(key, intent);
		if (key.equalsIgnoreCase("TagChanged")) {
			resultsAdapter.notifyDataSetChanged();
			return;
		}
		if (key.equalsIgnoreCase("LayoutStyleChange")) {
			if (intent.getIntExtra(getLayoutPreferenceKey(), -1) >= 0) {
				resetAdapter(listView, resultsAdapter, false);
			}
			int textSize = intent.getIntExtra("layout_textsize", -1);
			if (textSize >= 0) {
				pendingStyle = textSize;
				updateDrawerPadding();
				resetAdapter(listView, resultsAdapter, true);
			}
		} else if (key.equalsIgnoreCase("browser_albumart_bw")) {
			ArtworkCache.clearCache();
			resetAdapter(listView, resultsAdapter, true);
		} else if (key.equalsIgnoreCase("browser_use_swipe_buttons")) {
			resultsAdapter.readSwipePreference();
			resetAdapter(listView, resultsAdapter, true);
		}
	}

	@Override
	public boolean onDownloadAction(int action) {
		switch (action) {
			case R.id.idMultiSelect2_addToFavorites:
			case R.id.idMultiSelect2_addToNowPlaying:
			case R.id.idMultiSelect2_addToPlaylist:
			case R.id.idMultiSelect2_playNext:
				queueSelectedTracks(action, false);
				return true;
			case R.id.idMultiSelect2_delete:
			case R.id.idMultiSelect2_editTag:
				deleteSelectedTracks(action);
				return true;
			case R.id.idMultiSelect2_play:
				playAllSongs(false, false);
				return true;
			case R.id.idMultiSelect2_selectAll:
				if (isSelectAllChecked()) {
					resultsAdapter.setAllChecked(true, true);
					return true;
				}
				resultsAdapter.setAllChecked(false, true);
				return true;
			case R.id.idMultiSelect2_share:
				loadSelectedTracks(new TrackListCallback() {
					@Override
					public void onTracksLoaded(ArrayList<MediaFile2> mediaFiles) {
						try {
							MediaUtils.shareTracks(QueryBrowserActivity.this, null, mediaFiles);
						} catch (Exception e) {}
					}
				});
				return true;
			case R.id.idMultiSelect2_shuffle:
				playAllSongs(false, true);
				return true;
			default:
				return super.onDownloadAction(action);
		}
	}

	@Override
	public String[] getExtraMenuItems(Menu menu, int viewId, int position, long id) {
		try {
			setSelectedItem(position, id);
			int type = getItemTypeAt(position, id);
			menu.add(0, 58, 0, R.string.insertToNowPlayingPlaylist_contextmenu);
			menu.add(0, 28, 0, R.string.addToNowPlayingPlaylist_contextmenu);
			menu.add(0, 5, 0, R.string.play_selection);
			// Shuffle is offered only for rows that expand to track lists.
			if (type == 0 || type == 1 || type == 2 || type == 3) {
				menu.add(0, 60, 0, R.string.play_shuffle);
			}
			// Tracks get a favorite toggle labelled by their current state (id 82); other rows get
			// an add-to-favorites action (id 111) that covers all their tracks.
			if (type == 4) {
				if (JMediaContentProvider.isFavorite(this, new MediaFile2(selectedId))) {
					menu.add(1, 82, 0, R.string.remove_from_favorites);
				} else {
					menu.add(1, 82, 0, R.string.add_to_favorites);
				}
			} else {
				menu.add(1, 111, 0, R.string.add_to_favorites);
			}
			menu.add(1, 1, 0, R.string.add_to_playlist);
			MenuItem deleteItem = menu.add(2, 10, 0, R.string.delete_item);
			if (type == 4) {
				// For tracks, delete is disabled when UrlUtils.isSupportedByFeature rejects the
				// file path.
				deleteItem.setEnabled(UrlUtils.isSupportedByFeature(MediaUtils.getAudioPath(this, id), false));
			}
			if (FeatureFlags.isShareEnabled()) {
				menu.add(3, 19, 0, R.string.share);
			}
			if (type == 4) {
				try {
					// Ringtone items are left out for locked ids and labelled unset or set
					// otherwise; the id is read from the cursor, which getItemTypeAt left on this
					// row.
					if (!MediaUtils.isRingtoneLocked(this, cursor.getLong(cursor.getColumnIndexOrThrow("_id")))) {
						if (MediaUtils.isRingtone(this, id)) {
							menu.add(4, 2, 0, R.string.ringtone_unset_menu);
						} else {
							menu.add(4, 2, 0, R.string.ringtone_menu_short);
						}
					}
				} catch (Exception e) {}
			}
			String[] names = new String[2];
			if (type == 0 || type == 2 || type == 3) {
				names[0] = LatencyKeyUtil.decodeTextOrDefault(selectedArtist, getString(R.string.unknown_artist_name), charsetName);
			} else if (type == 1) {
				names[0] = LatencyKeyUtil.decodeTextOrDefault(selectedAlbum, getString(R.string.unknown_album_name), charsetName);
				names[1] = LatencyKeyUtil.decodeTextOrDefault(selectedArtist, getString(R.string.unknown_artist_name), charsetName);
			} else if (type == 4) {
				names[0] = LatencyKeyUtil.convertCharset(selectedTitle, charsetName);
				if (!LatencyKeyUtil.isBlank(selectedArtist)) {
					names[1] = LatencyKeyUtil.convertCharset(selectedArtist, charsetName);
				}
			}
			return names;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void applyMenuOptions(Menu menu, boolean visible) {
		super.applyMenuOptions(menu, visible);
		try {
			addCommonMenuItems(menu, false, visible, false);
		} catch (Exception e) {}
	}

	@Override
	public void addExtraMenuItems(Menu menu) {
	}

	@Override
	public void handleWebServer(Intent intent, int requestCode) {
		super.handleWebServer(intent, requestCode);
	}

	/**
	 * Plays the checked rows' tracks: shuffled in place when asked, then started at once through
	 * playTracks with index -1, or passed to playList with mode 1.
	 */
	public final void playSelectedTracks(final boolean playOption, final boolean shuffle, final boolean playNow) {
		loadSelectedTracks(new TrackListCallback() {
			@Override
			public void onTracksLoaded(ArrayList<MediaFile2> mediaFiles) {
				try {
					if (shuffle) {
						Collections.shuffle(mediaFiles);
					}
					if (playNow) {
						MediaUtils.playTracks(QueryBrowserActivity.this, mediaFiles, -1, playOption);
						return;
					}
					MediaUtils.playList(QueryBrowserActivity.this, mediaFiles, 1);
				} catch (Exception e) {}
			}
		});
	}

	@Override
	public void setupTopStatusbar() {
		super.setupTopStatusbar();
		try {
			if (infoText1 != null) {
				infoText1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			}
			if (topStatusbar != null) {
				if (!hasSupportActionBar()) {
					topStatusbar.setVisibility(View.VISIBLE);
					return;
				}
				topStatusbar.setVisibility(View.GONE);
			}
		} catch (Exception e) {}
	}

	/**
	 * Expands a row by type and plays it; a negative position does nothing. Shuffle has no effect
	 * on a single track, which starts at index 0, while lists start at -1.
	 */
	public final void playItemNow(int position, long id, boolean shuffle, boolean playNow) {
		if (position >= 0) {
			int type = getItemTypeAt(position, id);
			if (type == 0) {
				ArrayList<MediaFile2> list = MediaUtils.getArtistTracks(this, id);
				if (shuffle) {
					Collections.shuffle(list);
				}
				if (playNow) {
					MediaUtils.playTracks(this, list, -1, false);
					return;
				}
				MediaUtils.playList(this, list, 1);
				return;
			}
			if (type == 1) {
				ArrayList<MediaFile2> list = MediaUtils.getAlbumTracks(this, id, null);
				if (shuffle) {
					Collections.shuffle(list);
				}
				if (playNow) {
					MediaUtils.playTracks(this, list, -1, false);
					return;
				}
				MediaUtils.playList(this, list, 1);
				return;
			}
			if (type == 2 || type == 3) {
				ArrayList<MediaFile2> list = cursor.getTrackList(position);
				if (shuffle) {
					Collections.shuffle(list);
				}
				if (playNow) {
					MediaUtils.playTracks(this, list, -1, false);
					return;
				}
				MediaUtils.playList(this, list, 1);
				return;
			}
			if (type == 4) {
				ArrayList<MediaFile2> list = new ArrayList<>();
				list.add(new MediaFile2(id));
				if (playNow) {
					MediaUtils.playTracks(this, list, 0, false);
					return;
				}
				MediaUtils.playList(this, list, 1);
			}
		}
	}

	/**
	 * Rebuilds on the calling thread, unlike loadCursorAsync, then redraws.
	 */
	public final void refreshResults() {
		setResultsCursor(getCursorForQuery());
		resultsAdapter.notifyDataSetChanged();
	}

	/**
	 * Clears the second info line for an empty result; a null cursor leaves it as it is.
	 */
	public final void updateEmptyState(Cursor cursor) {
		if (cursor != null && cursor.getCount() <= 0) {
			infoText2.setText("");
		}
	}

	@Override
	public void onMediaContentChanged() {
		super.onMediaContentChanged();
		try {
			if (resultsAdapter != null) {
				Logger.log("CONTENT: QueryBrowser: onContentChanged by observer");
				ArtworkCache.invalidate(-1);
				setResultsCursor(getCursorForQuery());
			}
		} catch (Exception e) {}
	}

	@Override
	public boolean isTwoColumnsEnabled() {
		if (!FeatureFlags.isGridLayout()) {
			return false;
		}
		return super.isTwoColumnsEnabled();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request 4 returns from the create-playlist dialog started in onContextItemSelected, with
		// the new playlist id as the URI's last segment. 10 reports a delete, refreshing on
		// success; 12 finishes the screen on cancel; 1030 adds the song_ids extra to the returned
		// playlist.
		switch (requestCode) {
			case 4:
				if (resultCode == RESULT_OK) {
					try {
						Uri uri = intent.getData();
						if (uri != null) {
							addItemToPlaylist(selectedPosition, selectedId, Long.valueOf(uri.getLastPathSegment()), false);
						}
					} catch (Exception e) {}
				}
				break;
			case 10:
				MediaUtils.handleDeleteResult(this, resultCode, true);
				if (resultCode == RESULT_OK) {
					hideMultiSelect();
					refreshResults();
				}
				break;
			case 12:
				if (resultCode == RESULT_CANCELED) {
					finish();
				} else {
					setResultsCursor(getCursorForQuery());
				}
				break;
			case 1030:
				if (resultCode == RESULT_OK) {
					try {
						Uri uri = intent.getData();
						if (uri != null) {
							long[] songIds = intent.getLongArrayExtra("song_ids");
							if (songIds != null && songIds.length > 0) {
								MediaUtils.addToPlaylist(this, Long.valueOf(uri.getLastPathSegment()), songIds, false);
							}
						}
					} catch (Exception e) {}
				}
				break;
		}
	}

	@Override
	@TargetApi(14)
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		try {
			inputMethodManager.hideSoftInputFromWindow(queryView.getWindowToken(), 0);
			ActionBar bar = this.actionBar;
			if (bar != null) {
				if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					bar.hide();
					findViewById(R.id.search_layout).setVisibility(View.VISIBLE);
					queryView.setText(query);
					return;
				}
				bar.show();
				findViewById(R.id.search_layout).setVisibility(View.GONE);
				findViewById(R.id.show_menu).setVisibility(View.GONE);
				if (searchView != null) {
					searchView.setQuery(query, false);
				}
			}
		} catch (Exception e) {}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (super.onContextItemSelected(item)) {
			return true;
		}
		// Ids 3 and 4 add the selected row to a chosen or a newly created playlist, the latter
		// finishing in onActivityResult request 4. Ids 20 to 23 share the selected track as text,
		// artwork, audio file, or artwork with audio.
		switch (item.getItemId()) {
			case 3:
				// The playlist id travels in the item's intent; a missing extra gives 0.
				addItemToPlaylist(selectedPosition, selectedId, item.getIntent()
						.getLongExtra("playlist", 0L), false);
				return true;
			case 4: {
				Intent intent = new Intent();
				intent.setClass(this, CreatePlaylistDialog.class);
				startActivityForResult(intent, 4);
				return true;
			}
			case 20: {
				String[] names = MediaUtils.getAttachmentPaths(this, selectedTitle, selectedArtist, charsetName);
				MediaUtils.shareText(this, names[0], names[1]);
				return true;
			}
			case 21: {
				String[] names = MediaUtils.getAttachmentPaths(this, selectedTitle, selectedArtist, charsetName);
				String path = MediaUtils.getAudioPath(this, selectedId);
				new ShareTask(this, false, names[0], names[1], selectedId, -1L, path).execute(new Void[0]);
				return true;
			}
			case 22: {
				String[] names = MediaUtils.getAttachmentPaths(this, selectedTitle, selectedArtist, charsetName);
				String path = MediaUtils.getAudioPath(this, selectedId);
				MediaUtils.shareAudioFile(this, names[0], names[1], path, true);
				return true;
			}
			case 23: {
				String[] names = MediaUtils.getAttachmentPaths(this, selectedTitle, selectedArtist, charsetName);
				String path = MediaUtils.getAudioPath(this, selectedId);
				new ShareTask(this, true, names[0], names[1], selectedId, -1L, path).execute(new Void[0]);
				return true;
			}
			default:
				return false;
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		if (BuildUtils.isMixerApiSupported()) {
			overrideActivityTransition(0, R.anim.slide_down_top_in, R.anim.still);
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		if (icicle != null) {
			// A saved query wins over the intent's, because onServiceConnected reads the intent
			// only while query is empty.
			query = icicle.getString("query");
		}
		layoutStyle = Integer.valueOf(prefs.getString(getLayoutPreferenceKey(), "1"));
		pendingStyle = Integer.valueOf(prefs.getString("layout_textsize", "0"));
		applyThemeColors(Integer.valueOf(prefs.getString("layout_theme_preferences", "0")), layoutStyle);
		layoutManager = new ArtworkCache(this, this, layoutStyle);

		IntentFilter f = new IntentFilter();
		f.addAction("com.selneria.jetaudio.metachanged");
		f.addAction("com.selneria.jetaudio.queuechanged");
		f.addAction("com.selneria.jetaudio.playstatechanged");
		Logger.registerReceiver(this, resultsReceiver, f);

		if (FeatureFlags.isGridLayout()) {
			setContentView(R.layout.query_activity_grid);
		} else {
			setContentView(R.layout.query_activity);
		}
		queryView = (AutoCompleteTextView) findViewById(R.id.query);
		setupTabs();
		setupListView();
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		initViews(true, 1);
		setupSearchViews();
		setTitleRes(R.string.search_title);
		mediaLibrary = MediaUtils.bindToService(this, this);
		registerContentObserverIfNeeded();
		registerDownloadReceiver();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// While an ad is shown, only the base class's menu content is added.
		if (adShown) {
			return;
		}
		try {
			AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
			String[] names = getExtraMenuItems(menu, v.getId(), mi.position,
					mi.id);
			if (names != null) {
				menu.setHeaderTitle(LatencyKeyUtil.joinArtistAlbum(names[0],
						names[1]));
				applyContextMenuStyle(menu);
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);

		if (searchMenuItem != null) {
			searchMenuItem.expandActionView();
			if (searchView != null) {
				searchView.setQuery(query, false);
				searchView.clearFocus();

				searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextChange(String newText) {
						// Text changes filter only while activityState is 3; otherwise they are
						// consumed without filtering.
						if (activityState != 3) {
							return true;
						}

						resultsAdapter.getFilter().filter(newText);
						query = newText;
						try {
							if (infoText1 != null) {
								infoText1.setText(String
										.format(getString(R.string.status_search_result),
												query));
							}
						} catch (Exception exception) {
						}
						return false;
					}

					@Override
					public boolean onQueryTextSubmit(String query) {
						return false;
					}
				});

				searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {
						finish();
						return true;
					}

					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {
						return true;
					}
				});
			}
		}
		return result;
	}

	@Override
	public void onDestroy() {
		if (listView != null) {
			listView.removeCallbacks(refreshRunnable);
		}
		Logger.unregisterReceiver(this, resultsReceiver);
		if (resultsAdapter != null) {
			resultsAdapter.changeCursor(null);
		}
		if (listView != null && listView.getAdapter() != null) {
			listView.setAdapter(null);
		}
		resultsAdapter = null;
		playbackService = null;
		hideMultiSelect();
		super.onDestroy();
		layoutManager.release();
		if (queryView != null) {
			queryView.removeTextChangedListener(queryWatcher);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outcicle) {
		super.onSaveInstanceState(outcicle);
		// Saves the query so a recreated screen restores it in onCreate before the intent is
		// consulted.
		outcicle.putString("query", query);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		super.onServiceConnected(name, service);
		String action = null;
		Intent intent = getIntent();
		if (intent != null) {
			action = intent.getAction();
		}

		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = intent.getData();
			String path = uri.toString();
			if (path.startsWith("content://media/external/audio/media/")) {
				// play the picked song
				try {
					MediaUtils.playTracks(this, new long[] { Long.valueOf(uri.getLastPathSegment()) }, -1, false);
				} catch (Exception ex) {}
				finish();
				return;
			} else if (path.startsWith("content://media/external/audio/albums/")) {
				// show the picked album
				try {
					openAlbumTracks(Long.valueOf(uri.getLastPathSegment()), null, null, 0);
				} catch (Exception ex) {}
				finish();
				return;
			} else if (path.startsWith("content://media/external/audio/artists/")) {
				// show the picked artist
				try {
					openArtist(Long.valueOf(uri.getLastPathSegment()), null, 0, 0);
				} catch (Exception ex) {}
				finish();
				return;
			}
		}

		// MediaStore search intents build the query from the focus type: an audio/ focus with a
		// title uses the title; track focus with title "Blue" and artist "Sky" gives "Blue / Sky";
		// album focus combines album and artist the same way; artist focus uses the artist.
		if (TextUtils.isEmpty(query)) {
			query = intent.getStringExtra("query");

			if (MediaStore.INTENT_ACTION_MEDIA_SEARCH.equals(action)) {
				String focus = intent.getStringExtra(MediaStore.EXTRA_MEDIA_FOCUS);
				String artist = intent.getStringExtra(MediaStore.EXTRA_MEDIA_ARTIST);
				String album = intent.getStringExtra(MediaStore.EXTRA_MEDIA_ALBUM);
				String title = intent.getStringExtra(MediaStore.EXTRA_MEDIA_TITLE);

				if (focus != null) {
					if (focus.startsWith("audio/") && title != null) {
						query = title;
					} else if (focus.equals(MediaStore.Audio.Media.ENTRY_CONTENT_TYPE)) {
						if (title != null) {
							if (artist != null) {
								query = title + " / " + artist;
							} else {
								query = title;
							}
						}
					} else if (focus.equals(MediaStore.Audio.Albums.ENTRY_CONTENT_TYPE)) {
						if (album != null) {
							if (artist != null) {
								query = album + " / " + artist;
							} else {
								query = album;
							}
						}
					} else if (focus.equals(MediaStore.Audio.Artists.ENTRY_CONTENT_TYPE)) {
						if (artist != null) {
							query = artist;
						}
					}
				}
			}
		}

		try {
			if (infoText1 != null) {
				infoText1.setText(String.format(getString(R.string.status_search_result),
								query));
			}
			// The text is set before the watcher is attached, so it does not start a filter, and
			// the caret goes to its end.
			queryView.setText(query);
			queryView.setSelection(queryView.getText().length());
			queryView.addTextChangedListener(queryWatcher);
		} catch (Exception ex) {
		}

		queryView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on key down with text hides the keyboard; Enter on an empty field shakes
				// it. Both are consumed, and other keys pass through.
				if (keyCode == KeyEvent.KEYCODE_ENTER && queryView.getText().length() >= 1
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					inputMethodManager.hideSoftInputFromWindow(queryView.getWindowToken(), 0);
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_ENTER && queryView.getText().length() == 0) {
					Animation shake = AnimationUtils.loadAnimation(QueryBrowserActivity.this, R.anim.shake);
					QueryBrowserActivity.this.findViewById(R.id.query).startAnimation(shake);
					return true;
				}
				return false;
			}
		});
		// The adapter starts with no cursor; loadCursorAsync supplies the first one.
		resultsAdapter = new ResultsAdapter(this, R.layout.track_list_item_grid, null);
		updateDrawerPadding();
		listView.setAdapter(resultsAdapter);
		loadCursorAsync();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		Logger.log("QueryBrowser : onStop");
		super.onStop();
		// Leaving the screen clears any multi-select state.
		hideMultiSelect();
	}

	@Override
	public void hideMultiSelect() {
		super.hideMultiSelect();
		try {
			ResultsAdapter adapter = this.resultsAdapter;
			if (adapter != null) {
				adapter.setAllChecked(false, true);
				this.resultsAdapter.setSelectionMode(false);
			}
		} catch (Exception e) {}
	}

	/**
	 * In two columns an odd-sized section gets one blank row with id -999999, so the next header
	 * starts a new line: 3 results add 1 row, 4 add none. The return value goes into headerCounts.
	 */
	public final int addOddRowPadding(ArrayList<Cursor> cursors, Cursor cursor) {
		if (cursor.getCount() % 2 == 1 && isTwoColumnsActive()) {
			MatrixCursor paddingCursor = new MatrixCursor(PlaylistBrowserActivity.PROJECTION);
			paddingCursor.newRow().add(Integer.valueOf(-999999)).add("");
			cursors.add(paddingCursor);
			return 1;
		}
		return 0;
	}

	/**
	 * Adds a one-row header cursor with the section id and title. In two columns a blank row with
	 * id -2000000 fills the header's second cell; the method returns 1 or 2 rows for
	 * sectionCounts.
	 */
	public final int addSectionHeader(ArrayList<Cursor> cursors, int id, int resId) {
		String[] columns = PlaylistBrowserActivity.PROJECTION;
		MatrixCursor cursor = new MatrixCursor(columns);
		cursor.newRow().add(Integer.valueOf(id)).add(getString(resId));
		cursors.add(cursor);
		if (isTwoColumnsActive()) {
			MatrixCursor paddingCursor = new MatrixCursor(columns);
			paddingCursor.newRow().add(Integer.valueOf(-2000000)).add("");
			cursors.add(paddingCursor);
			return 2;
		}
		return 1;
	}

	/**
	 * Expands the row by type and passes the tracks to addSongsToPlaylist with the caller's mode;
	 * a negative position does nothing.
	 */
	public final void enqueueItem(int position, long id, int mode) {
		if (position >= 0) {
			int type = getItemTypeAt(position, id);
			if (type == 0) {
				addSongsToPlaylist(MediaUtils.getArtistTracks(this, id), mode);
				return;
			}
			if (type == 1) {
				addSongsToPlaylist(MediaUtils.getAlbumTracks(this, id, null), mode);
				return;
			}
			if (type == 2 || type == 3) {
				addSongsToPlaylist(cursor.getTrackList(position), mode);
				return;
			}
			if (type == 4) {
				ArrayList<MediaFile2> list = new ArrayList<>();
				list.add(new MediaFile2(id));
				addSongsToPlaylist(list, mode);
			}
		}
	}

	/**
	 * Expands the row by type and adds its tracks through the playback service; with no service or
	 * an unknown type nothing happens.
	 */
	public final void addItemToFavorites(int position, long id) {
		if (position >= 0) {
			int type = getItemTypeAt(position, id);
			ArrayList<MediaFile2> list = null;
			if (type == 0) {
				list = MediaUtils.getArtistTracks(this, id);
			} else if (type == 1) {
				list = MediaUtils.getAlbumTracks(this, id, null);
			} else if (type == 2 || type == 3) {
				list = cursor.getTrackList(position);
			} else if (type == 4) {
				list = new ArrayList<>();
				list.add(new MediaFile2(id));
			}
			if (list != null) {
				MediaPlaybackService service = this.playbackService;
				if (service != null) {
					service.addToFavorites(list, true, true);
				}
			}
		}
	}

	@Override
	public Bitmap getAlbumBitmap(int position) {
		Bitmap bitmap = null;
		try {
			int type = getItemType(cursor, position, selectedId);
			if (type == 0) {
				return ArtworkCache.getDefaultBitmap(this, 3);
			}
			if (type == 1) {
				return ArtworkCache.getDefaultBitmap(this, 1);
			}
			if (type == 2) {
				return ArtworkCache.getDefaultBitmap(this, 30);
			}
			if (type == 3) {
				return ArtworkCache.getDefaultBitmap(this, 31);
			}
			if (type == 4) {
				int searchMethod = prefs.getInt("album_image_search_method", 1);
				bitmap = ArtworkCache.loadBitmap(this, 250, 0, null, selectedId, -1L, -1L, true, searchMethod);
			}
		} catch (Exception e) {}
		return bitmap;
	}

	/**
	 * Expands the row by type and adds its tracks to playlistId; a negative position does nothing.
	 */
	public final void addItemToPlaylist(int position, long id, long playlistId, boolean disableConfirmation) {
		if (position >= 0) {
			int type = getItemTypeAt(position, id);
			if (type == 0) {
				MediaUtils.addToPlaylist(this, playlistId, MediaUtils.getArtistTracks(this, id), disableConfirmation);
				return;
			}
			if (type == 1) {
				MediaUtils.addToPlaylist(this, playlistId, MediaUtils.getAlbumTracks(this, id, null), disableConfirmation);
				return;
			}
			if (type == 2 || type == 3) {
				MediaUtils.addToPlaylist(this, playlistId, cursor.getTrackList(position), disableConfirmation);
				return;
			}
			if (type == 4) {
				ArrayList<MediaFile2> list = new ArrayList<>();
				list.add(new MediaFile2(id));
				MediaUtils.addToPlaylist(this, playlistId, list, disableConfirmation);
			}
		}
	}

	@Override
	public boolean setupActionBar() {
		boolean result = super.setupActionBar();
		try {
			if (result && getBrowserMode() == 1) {
				if (topStatusbar != null && topStatusbar.getVisibility() == View.VISIBLE) {
					int[] colors = ThemeColors.getColors(this);
					topStatusbar.setBackgroundColor(colors[0]);
					int textColor = getTextColor();
					if (textColor != 0) {
						textColor = ColorMath.withAlpha(textColor, 192);
						if (infoText1 != null) {
							infoText1.setTextColor(textColor);
						}
					}
				}
			}
			int alpha = 128;
			if (result) {
				if (tabWidget2 != null) {
					int[] colors = ThemeColors.getColors(this);
					if (colors != null) {
						int headerBgColor = colors[0];
						if (!isPlayerVisible()) {
							headerBgColor = ThemeUtils.getActionBarColor();
						}
						tabWidget2.setBackgroundColor(headerBgColor);
						int textColor = getTextColor();
						if (textColor != 0) {
							for (int i = 0; i < tabWidget2.getChildCount(); i++) {
								TextView tabView = (TextView) tabWidget2.getChildAt(i);
								ColorStateList textColors = new ColorStateList(
										new int[][] {
												new int[] { android.R.attr.state_selected },
												new int[] { }
										},
										new int[] {
												textColor,
												ColorMath.withAlpha(textColor, 128)
										});
								tabView.setTextColor(textColors);
							}
						}
					} else {
						if (ThemeUtils.themeType == 0) {
							actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
							return result;
						}
						if (ThemeUtils.themeType == 1) {
							actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_light));
							return result;
						}
						if (ThemeUtils.themeType == 2) {
							actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_white));
							return result;
						}
						if (ThemeUtils.themeType == 3) {
							actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_black));
							return result;
						}
					}
				}
			} else {
				if (!ThemeUtils.isLightTheme()) {
					alpha = 96;
				}
				int textColor = queryView.getCurrentTextColor();
				if (tabWidget2 != null) {
					for (int i = 0; i < tabWidget2.getChildCount(); i++) {
						TextView tabView = (TextView) tabWidget2.getChildAt(i);
						ColorStateList textColors = new ColorStateList(
								new int[][] {
										new int[] { android.R.attr.state_selected },
										new int[] { }
								},
								new int[] {
										textColor,
										ColorMath.withAlpha(textColor, alpha)
								});
						tabView.setTextColor(textColors);
					}
				}
			}
		} catch (Exception e) {}
		return result;
	}

	/**
	 * Shows the swipe play dialog for the given track ids; item 1 calls playTracks with false and
	 * item 2 with true, both starting at position.
	 */
	public final void promptAddToPlaylist(final long[] songs, final int position) {
		try {
			showSwipePlayDialog(false, new Activity_Base.ActionCallback() {
				@Override
				public void onItemSelected(int item) {
					if (item == 1) {
						MediaUtils.playTracks(QueryBrowserActivity.this, songs, position, false);
						return;
					}
					if (item == 2) {
						MediaUtils.playTracks(QueryBrowserActivity.this, songs, position, true);
					}
				}
			});
		} catch (Exception e) {}
	}

	/**
	 * With no queue in the playback service the tracks play at once; otherwise the dialog asks,
	 * item 1 passing them to playList and item 2 playing them now through playTracks.
	 */
	public final void playAllSongs(final boolean playOption, final boolean shuffle) {
		try {
			if (!playbackService.hasQueue()) {
				playSelectedTracks(playOption, shuffle, true);
				return;
			}
			showSwipePlayDialog(shuffle, new Activity_Base.ActionCallback() {
				@Override
				public void onItemSelected(int item) {
					if (item == 1) {
						playSelectedTracks(playOption, shuffle, false);
						return;
					}
					if (item == 2) {
						playSelectedTracks(playOption, shuffle, true);
					}
				}
			});
		} catch (Exception e) {}
	}

	/**
	 * Same choice as playAllSongs for a single row, expanded by type in playItemNow.
	 */
	public final void playItem(final int position, final long id, final boolean shuffle) {
		try {
			if (!playbackService.hasQueue()) {
				playItemNow(position, id, shuffle, true);
				return;
			}
			showSwipePlayDialog(shuffle, new Activity_Base.ActionCallback() {
				@Override
				public void onItemSelected(int item) {
					if (item == 1) {
						playItemNow(position, id, shuffle, false);
						return;
					}
					if (item == 2) {
						playItemNow(position, id, shuffle, true);
					}
				}
			});
		} catch (Exception e) {}
	}

	@Override
	public boolean updateDrawerPadding() {
		super.updateDrawerPadding();
		if (resultsAdapter == null) {
			return false;
		}
		int itemHeight = MediaUtils.getListItemHeight(this, layoutStyle, pendingStyle);
		boolean threeLines = MediaUtils.isTallItem(this, layoutStyle);
		resultsAdapter.setItemLayout(itemHeight, threeLines);
		resultsAdapter.setLayoutStyle(layoutStyle, pendingStyle);
		listView.setPadding(refreshCount, getMultiSelectHeight(), rightInset, getBottomOffset());
		return true;
	}

	/**
	 * Builds a confirmation message for the row's tracks and deletes them through deleteListener.
	 * A formatted resource replaces the plain fallback, which stays if formatting throws; for
	 * album "Blue" by "Sky", delete_confirm_album2 gets %t replaced by Blue and %a by Sky.
	 */
	public final void deleteItem(int position, long id) {
		if (position >= 0) {
			int type = getItemTypeAt(position, id);
			if (type == 0) {
				long[] ids = MediaUtils.getArtistTrackIds(this, id);
				if (!ArrayUtils.isEmptyArray(ids)) {
					String name = LatencyKeyUtil.convertCharset(selectedArtist, charsetName);
					if (LatencyKeyUtil.isBlank(name)) {
						name = getString(R.string.unknown_artist_name);
					}
					String message = getString(R.string.delete_item) + " \"" + name + "\"?";
					try {
						message = String.format(getString(R.string.delete_confirm_artist), name);
					} catch (Exception e) {}
					MediaUtils.deleteTracks(this, ids, message, deleteListener);
				}
			} else if (type == 1) {
				long[] ids = MediaUtils.getAlbumSongIds(this, id, null);
				if (!ArrayUtils.isEmptyArray(ids)) {
					String name = LatencyKeyUtil.convertCharset(selectedAlbum, charsetName);
					if (LatencyKeyUtil.isBlank(name)) {
						name = getString(R.string.unknown_album_name);
					}
					String message = getString(R.string.delete_item) + " \"" + name + "\"?";
					try {
						if (LatencyKeyUtil.isBlank(selectedArtist)) {
							message = String.format(getString(R.string.delete_confirm_album), name);
						} else {
							message = getString(R.string.delete_confirm_album2);
							message = message.replace("%t", name);
							message = message.replace("%a", LatencyKeyUtil.convertCharset(selectedArtist, charsetName));
						}
					} catch (Exception e) {}
					MediaUtils.deleteTracks(this, ids, message, deleteListener);
				}
			} else if (type == 2 || type == 3) {
				long[] ids = cursor.getTrackIds(position);
				if (!ArrayUtils.isEmptyArray(ids)) {
					String name = LatencyKeyUtil.convertCharset(selectedArtist, charsetName);
					if (LatencyKeyUtil.isBlank(name)) {
						name = getString(R.string.unknown_artist_name);
					}
					String message = getString(R.string.delete_item) + " \"" + name + "\"?";
					try {
						message = String.format(getString(R.string.delete_confirm_artist), name);
					} catch (Exception e) {}
					MediaUtils.deleteTracks(this, ids, message, deleteListener);
				}
			} else if (type == 4) {
				long[] ids = { id };
				if (!ArrayUtils.isEmptyArray(ids)) {
					String message = getString(R.string.delete_item) + " \""
							+ LatencyKeyUtil.convertCharset(selectedTitle, charsetName) + "\"?";
					try {
						if (LatencyKeyUtil.isBlank(selectedArtist)) {
							message = String.format(getString(R.string.delete_confirm_song),
									LatencyKeyUtil.convertCharset(selectedTitle, charsetName));
						} else {
							message = getString(R.string.delete_confirm_song2);
							message = message.replace("%t", LatencyKeyUtil.convertCharset(selectedTitle, charsetName));
							message = message.replace("%a", LatencyKeyUtil.convertCharset(selectedArtist, charsetName));
						}
					} catch (Exception e) {}
					MediaUtils.deleteTracks(this, ids, message, deleteListener);
				}
			}
		}
	}

	public static class ResultsAdapter extends SwipeCursorAdapter {
		/**
		 * List row height; 0 keeps the layout's own. titleThreeLines lets a title take three
		 * lines instead of two.
		 */
		public int itemHeight = 0;
		public boolean titleThreeLines = false;
		/**
		 * List text sizes in pixels for the "layout_textsize" setting; 0 keeps the layout's own.
		 */
		public int line1TextSize = 0;
		public int line2TextSize = 0;
		public int numberTextSize = 0;
		public int durationTextSize = 0;

		/**
		 * Skips the redraw when neither value changed.
		 */
		public void setItemLayout(int height, boolean threeLines) {
			if (height == itemHeight && threeLines == titleThreeLines)
				return;
			itemHeight = height;
			titleThreeLines = threeLines;
			notifyDataSetChanged();
		}

		/**
		 * Text size setting 0 keeps the layout's sizes; 1 and 2 use the large list sizes.
		 */
		public void setLayoutStyle(int layoutStyle, int textSize) {
			// Only the first size is compared, so the four sizes are treated as one set.
			int[] sizes = listTextSizes(context, textSize);
			if (sizes[0] == line1TextSize)
				return;
			line1TextSize = sizes[0];
			line2TextSize = sizes[1];
			numberTextSize = sizes[2];
			durationTextSize = sizes[3];
			notifyDataSetChanged();
		}

		/**
		 * idIndex is read from the combined cursor; the others are positions in each source
		 * query's own projection, which bindView uses only on rows of the matching type.
		 */
		public int idIndex;
		public int artistIndex;
		public int numAlbumsIndex;
		public int numTracksIndex;
		public int albumNameIndex;
		public int albumArtistIndex;
		public int numSongsIndex;
		public int minYearIndex;
		public int trackTitleIndex;
		public int trackArtistIndex;
		public int trackAlbumIndex;
		/**
		 * Last constraint built by the filter; a repeat of it returns the current cursor instead
		 * of querying again.
		 */
		public String lastFilter = null;
		public boolean selectionMode = false;
		public boolean swipeEnabled = true;
		/**
		 * One state per cursor row, headers and padding included, indexed by position and rebuilt
		 * whenever the positions change.
		 */
		public ItemState[] checkStates = null;
		/**
		 * currentPosition holds the menu id of a pressed swipe button, -1 when none, and playTag
		 * the row it applies to; onClose consumes and resets both.
		 */
		public int currentPosition = -1;
		public PlayTag playTag = null;
		public final Context context;
		public QueryBrowserActivity activity;
		public AsyncQueryHandler queryHandler;
		public LayoutInflater inflater;
		public final String unknownAlbumName;
		public final String unknownArtistName;

		public ResultsAdapter(QueryBrowserActivity context, int layout, Cursor cursor) {
			super(context, layout, cursor);
			this.context = context;
			activity = context;
			// This handler passes any completed query to setResultsCursor.
			queryHandler = new QueryHandler(context.getContentResolver());
			inflater = LayoutInflater.from(context);
			unknownAlbumName = context.getString(R.string.unknown_album_name);
			unknownArtistName = context.getString(R.string.unknown_artist_name);
			bindColumnIndices(cursor);
			readSwipePreference();
		}

		private void bindColumnIndices(Cursor cursor) {
			if (cursor != null) {
				idIndex = cursor.getColumnIndex("_id");
				artistIndex = ArtistBrowserActivity.indexOfColumn("artist");
				numAlbumsIndex = ArtistBrowserActivity.indexOfColumn("number_of_albums");
				numTracksIndex = ArtistBrowserActivity.indexOfColumn("number_of_tracks");
				albumNameIndex = AlbumBrowserActivity.indexOfProjectionColumn("album");
				albumArtistIndex = AlbumBrowserActivity.indexOfProjectionColumn("artist");
				numSongsIndex = AlbumBrowserActivity.indexOfProjectionColumn("numsongs");
				minYearIndex = AlbumBrowserActivity.indexOfProjectionColumn("minyear");
				trackTitleIndex = QueryBrowserActivity.indexOfProjection("title");
				trackArtistIndex = QueryBrowserActivity.indexOfProjection("artist");
				trackAlbumIndex = QueryBrowserActivity.indexOfProjection("album");
			}
		}

		public void replaceCursor(Cursor cursor) {
			try {
				changeCursor(cursor);
			} catch (Exception e) {}
		}

		/**
		 * Records the action and row, then closes the row; the action itself runs in onClose once
		 * the row has closed.
		 */
		public final void setSwipeTagFromHolder(View view, ViewHolder holder, int action) {
			try {
				playTag = getSwipeTag(holder);
				currentPosition = action;
				holder.swipeLayout.close();
			} catch (Exception e) {}
		}

		public final PlayTag getSwipeTag(ViewHolder holder) {
			PlayTag tag = (PlayTag) holder.swipeLayout.getTag(R.id.swipe_play);
			return tag;
		}

		public int[] getCheckedPositions() {
			try {
				if (checkStates != null && checkStates.length != 0) {
					List<Integer> checked = new ArrayList<>();
					for (int i = 0; i < checkStates.length; i++) {
						if (checkStates[i].checked) {
							checked.add(Integer.valueOf(i));
						}
					}
					int[] positions = new int[checked.size()];
					for (int i = 0; i < checked.size(); i++) {
						positions[i] = checked.get(i);
					}
					return positions;
				}
			} catch (Exception e) {}
			return null;
		}

		public int getCheckedCount() {
			try {
				if (checkStates != null && checkStates.length != 0) {
					int count = 0;
					for (int i = 0; i < checkStates.length; i++) {
						if (checkStates[i].checked) {
							count++;
						}
					}
					return count;
				}
			} catch (Exception e) {}
			return 0;
		}

		/**
		 * Counts checked rows whose type is not a track; loadSelectedTracks passes this to
		 * QueryLoadTask.
		 */
		public int getCheckedCountExcludingTracks() {
			try {
				if (checkStates != null && checkStates.length != 0) {
					int count = 0;
					for (int i = 0; i < checkStates.length; i++) {
						ItemState state = checkStates[i];
						if (state.checked && state.type != 4) {
							count++;
						}
					}
					return count;
				}
			} catch (Exception e) {}
			return 0;
		}

		public int getSelectableCount() {
			if (checkStates != null) {
				return checkStates.length;
			}
			return 0;
		}

		public boolean isSelectionMode() {
			return selectionMode;
		}

		/**
		 * Finds the swipe layout for a new row. With swipe off the layout is disabled and no
		 * buttons are wired; otherwise both edges get button panels, rename is hidden and each
		 * button records its menu id.
		 */
		public final void setupSwipeButtons(View view, final ViewHolder holder) {
			try {
				SwipeLayout layout = (SwipeLayout) view.findViewById(R.id.swipe_layout);
				holder.swipeLayout = layout;
				if (layout == null) {
					return;
				}
				if (!swipeEnabled) {
					layout.setSwipeEnabled(false);
					return;
				}

				View rightView = layout.findViewById(R.id.swipe_button_right_layout);
				holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, rightView);

				View leftView = holder.swipeLayout.findViewById(R.id.swipe_button_left_layout);
				holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, leftView);

				holder.swipePlayNext = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_play_next);
				holder.swipeAddToNowPlaying = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_add_to_now_playing);
				holder.swipePlay = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_play);
				holder.swipeShuffle = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_shuffle);
				View swipeRename = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_rename);
				if (swipeRename != null) {
					swipeRename.setVisibility(View.GONE);
				}
				holder.swipeAddToPlaylist = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_add_to_playlist);
				holder.swipeAddToFavorites = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_add_to_favorites);
				holder.swipeDelete = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_delete);
				holder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
					@Override
					public void onOpen(SwipeLayout swipeLayout) {
						try {
							// On opening, a track's favorites button shows remove or add according
							// to its current favorite state.
							if (holder.swipeAddToFavorites.getVisibility() == View.VISIBLE) {
								PlayTag tag = (PlayTag) holder.swipeLayout.getTag(R.id.swipe_play);
								if (tag.type == 4) {
									if (JMediaContentProvider.isFavorite(context, new MediaFile2(tag.id))) {
										holder.swipeAddToFavorites.setImageResource(R.drawable.swipe_btn_remove_from_favorites);
										return;
									}
									holder.swipeAddToFavorites.setImageResource(R.drawable.swipe_btn_add_to_favorites);
								}
							}
						} catch (Exception e) {}
					}

					@Override
					public void onHandRelease(SwipeLayout swipeLayout, float xvel, float yvel) {
					}

					@Override
					public void onUpdate(SwipeLayout swipeLayout, int left, int top) {
					}

					@Override
					public void onStartOpen(SwipeLayout swipeLayout) {
					}

					@Override
					public void onClose(SwipeLayout swipeLayout) {
						try {
							// Runs the action recorded by a button. Favorites (82) on a non-track
							// row becomes 111, so an album adds all its tracks. The action is
							// posted to the list, so it runs after this callback returns.
							if (currentPosition >= 0) {
								final PlayTag tag = playTag;
								if (tag != null && tag.position >= 0) {
									// favorites toggle only applies to tracks; other items are added instead
									final int action = (currentPosition == 82 && tag.type != 4) ? 111 : currentPosition;
									activity.postToList(new Runnable() {
										@Override
										public void run() {
											try {
												activity.performItemActionAt(action, tag.position, tag.id);
											} catch (Exception e) {}
										}
									});
								}
							}
							currentPosition = -1;
							playTag = null;
						} catch (Exception e) {}
					}

					@Override
					public void onStartClose(SwipeLayout swipeLayout) {
					}
				});
				holder.swipePlayNext.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setSwipeTagFromHolder(v, holder, 58);
					}
				});
				holder.swipeAddToNowPlaying.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setSwipeTagFromHolder(v, holder, 28);
					}
				});
				holder.swipePlay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setSwipeTagFromHolder(v, holder, 5);
					}
				});
				holder.swipeShuffle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setSwipeTagFromHolder(v, holder, 60);
					}
				});
				holder.swipeAddToPlaylist.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							setSwipeTagFromHolder(v, holder, 1);
						} catch (Exception e) {}
					}
				});
				holder.swipeAddToFavorites.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setSwipeTagFromHolder(v, holder, 82);
					}
				});
				holder.swipeDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setSwipeTagFromHolder(v, holder, 10);
					}
				});
			} catch (Exception e) {}
		}

		public void clearCheckStates() {
			checkStates = null;
		}

		/**
		 * Sets every state; it redraws and updates the bar only when at least one changed and
		 * refresh is true.
		 */
		public void setAllChecked(boolean checked, boolean refresh) {
			try {
				if (checkStates == null) {
					return;
				}
				boolean changed = false;
				for (int i = 0; i < checkStates.length; i++) {
					ItemState state = checkStates[i];
					if (state.checked != checked) {
						changed = true;
					}
					state.checked = checked;
				}
				if (changed && refresh) {
					notifyDataSetChanged();
					activity.updateMultiSelectBar(getCheckedCount(), getSelectableCount());
				}
			} catch (Exception e) {}
		}

		/**
		 * Entering selection loads check states if they are absent; any change redraws to show or
		 * hide the checkboxes.
		 */
		public void setSelectionMode(boolean multiSelect) {
			if (selectionMode != multiSelect) {
				selectionMode = multiSelect;
				if (multiSelect) {
					ensureCheckStates();
				}
				notifyDataSetChanged();
			}
		}

		public void toggleChecked(int position) {
			try {
				if (checkStates != null) {
					// XOR with true flips the check; an out-of-range position throws and is
					// swallowed.
					checkStates[position].checked ^= true;
					notifyDataSetChanged();
					activity.updateMultiSelectBar(getCheckedCount(), getSelectableCount());
				}
			} catch (Exception e) {}
		}

		public void ensureCheckStates() {
			if (checkStates != null) {
				return;
			}
			loadCheckStates(getCursor());
		}

		/**
		 * Builds one state per row with its id and type, saving and restoring the cursor position;
		 * any failure while walking the rows leaves checkStates null.
		 */
		public void loadCheckStates(Cursor cursor) {
			clearCheckStates();
			if (cursor == null) {
				return;
			}
			int count = cursor.getCount();
			if (count == 0) {
				return;
			}
			checkStates = new ItemState[count];
			int idColumn = -1;
			try {
				try {
					idColumn = cursor.getColumnIndexOrThrow("_id");
				} catch (IllegalArgumentException ex) {}
				if (idColumn >= 0) {
					int position = cursor.getPosition();
					cursor.moveToFirst();
					for (int i = 0; i < count; i++) {
						checkStates[i] = new ItemState();
						checkStates[i].id = cursor.getLong(idColumn);
						ItemState state = checkStates[i];
						state.type = QueryBrowserActivity.getItemType(cursor, i, state.id);
						cursor.moveToNext();
					}
					cursor.moveToPosition(position);
				}
			} catch (Exception e) {
				checkStates = null;
			}
		}

		/**
		 * Swipe buttons need both the preference, on by default, and the purchased unlocker.
		 */
		public void readSwipePreference() {
			try {
				swipeEnabled = activity.prefs.getBoolean("browser_use_swipe_buttons", true);
				if (!AdsUtils.isUiUnlockerPurchased(activity)) {
					swipeEnabled = false;
				}
			} catch (Exception e) {}
		}

		@Override
		public void changeCursor(Cursor cursor) {
			try {
				if (activity.isFinishing() && cursor != null) {
					cursor.close();
					cursor = null;
				}
				if (cursor != activity.cursor) {
					activity.applyCounts(cursor);
					activity.cursor = (CombinedCursor) cursor;
					bindColumnIndices(cursor);
					activity.onCursorLoaded(cursor);
				}
				super.changeCursor(cursor);
			} catch (Exception e) {}
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipe_layout;
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			try {
				String s = "";
				if (!TextUtils.isEmpty(constraint)) {
					s = constraint.toString();
				}
				if (LatencyKeyUtil.isSame(s, lastFilter)) {
					return getCursor();
				}
				Cursor c = activity.buildSearchCursor(null, s);
				lastFilter = s;
				return c;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ViewHolder holder = (ViewHolder) view.getTag();
			long itemId = cursor.getLong(idIndex);

			int type = -1;
			try {
				type = QueryBrowserActivity.getItemType(cursor, cursor.getPosition(), itemId);
			} catch (Exception e) {}

			try {
				// Swipe rows get a tag with the row's position, type and id; shuffle is offered
				// only for rows that expand to track lists.
				if (type != -1 && swipeEnabled && holder.swipeLayout != null) {
					PlayTag tag = new PlayTag(cursor.getPosition(), type, itemId);
					holder.swipeLayout.setTag(R.id.swipe_play, tag);
					holder.swipeAddToPlaylist.setTag(tag);
					if (type == 0 || type == 1 || type == 2 || type == 3) {
						holder.swipeAddToFavorites.setVisibility(View.VISIBLE);
						holder.swipeShuffle.setVisibility(View.VISIBLE);
					} else if (type == 4) {
						holder.swipeAddToFavorites.setVisibility(View.VISIBLE);
						holder.swipeShuffle.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {}

			try {
				// Row height is reapplied only when it differs. The icon is the height less twice
				// the margin, so a height of 72 with a margin of 8 gives 56.
				if (itemHeight > 0 && holder.rowView.getLayoutParams().height != itemHeight) {
					holder.rowView.getLayoutParams().height = itemHeight;
					int iconSize = itemHeight - context.getResources().getDimensionPixelSize(R.dimen.nowplaying_albumart_margin_left) * 2;
					holder.iconArea.getLayoutParams().width = iconSize;
					holder.iconArea.getLayoutParams().height = iconSize;
					holder.line1.setMaxLines(titleThreeLines ? 3 : 2);
				}

				if (line1TextSize > 0) {
					if (holder.line1.getTextSize() != line1TextSize) {
						holder.line1.setTextSize(TypedValue.COMPLEX_UNIT_PX, line1TextSize);
						holder.line2.setTextSize(TypedValue.COMPLEX_UNIT_PX, line2TextSize);
						holder.currentNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, numberTextSize);
						holder.duration.setTextSize(TypedValue.COMPLEX_UNIT_PX, durationTextSize);
					}
				}

				// Rows of type -1, such as padding, are hidden; in two columns others are made
				// visible again because views are recycled.
				if (type == -1) {
					view.setVisibility(View.INVISIBLE);
				} else if (activity.isTwoColumnsActive()) {
					view.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {}

			// section header rows carry ids between -2000000 and -1000000
			if (itemId < -1000000L && itemId > -2000000L) {
				try {
					// Decodes the header id: -1000003 gives 1000003 minus 1000001, which is 2, the
					// album-artist count.
					int sectionIndex = (int) itemId * -1 - 1000001;
					String title = cursor.getString(cursor.getColumnIndexOrThrow("name"));
					CharSequence text = null;
					if (sectionIndex == 0) {
						text = title + "  (" + LatencyKeyUtil.formatArtistCount(this.context,
								activity.resultCounts[0]) + ")";
					} else if (sectionIndex == 1) {
						text = title + "  (" + LatencyKeyUtil.formatAlbumCount(this.context,
								activity.resultCounts[1]) + ")";
					} else if (sectionIndex == 4) {
						text = title + "  (" + LatencyKeyUtil.formatTrackCount(this.context,
								activity.resultCounts[4]) + ")";
					} else if (sectionIndex == 2) {
						text = title + "  (" + LatencyKeyUtil.formatArtistCount(this.context,
								activity.resultCounts[2]) + ")";
					} else if (sectionIndex == 3) {
						text = title + "  (" + LatencyKeyUtil.formatComposerCount(this.context,
								activity.resultCounts[3]) + ")";
					}
					holder.line1.setText(text);
				} catch (Exception e) {}
				return;
			}
			// The header's padding cell gets empty text.
			if (itemId == -2000000L) {
				holder.line1.setText("");
			}
			if (type != -1) {
				if (holder.currentNumber != null) {
					// Position minus the header rows up to this section, minus the items and
					// padding of earlier sections. In one column with three artists, an album at
					// position 5 gives 5 - 2 - 3 = 0, shown as 1.
					int number = cursor.getPosition();
					for (int i = 0; i <= type; i++) {
						number -= activity.sectionCounts[i];
					}
					for (int i = 1; i <= type; i++) {
						number = number - activity.resultCounts[i - 1] - activity.headerCounts[i - 1];
					}

					holder.currentNumber.setText(String.format("%d", Integer.valueOf(number + 1)));
					holder.currentNumber.setVisibility(View.VISIBLE);
				}

				try {
					if (holder.checkBox != null) {
						holder.checkBox.setTag(Integer.valueOf(cursor.getPosition()));
						// Selection mode hides duration, number and expander and shows the
						// checkbox, tinted with the theme colour on Lollipop and later; its state
						// comes from checkStates when the position is in range.
						if (selectionMode) {
							holder.duration.setVisibility(View.INVISIBLE);
							holder.currentNumber.setVisibility(View.INVISIBLE);
							holder.horzExpander.setVisibility(View.INVISIBLE);
							holder.checkBox.setVisibility(View.VISIBLE);
							holder.checkBox.setForListView(ThemeUtils.isLightTheme());
							if (BuildUtils.isLollipopOrLater()) {
								int[] colors = ThemeColors.getColors(activity);
								if (colors != null) {
									holder.checkBox.setCheckedColor(colors[0]);
								}
							}

							if (checkStates != null && checkStates.length > cursor.getPosition()) {
								ItemState state = checkStates[cursor.getPosition()];
								holder.checkBox.setChecked(state.checked);
							}
						} else {
							// Leaving selection restores the row only if its checkbox is still
							// visible; the expander icon differs for tracks.
							if (holder.checkBox.getVisibility() != View.GONE) {
								holder.checkBox.setChecked(false);
								holder.checkBox.setVisibility(View.GONE);
								holder.duration.setVisibility(View.VISIBLE);
								holder.currentNumber.setVisibility(View.VISIBLE);
							}
							if (type != 4) {
								holder.horzExpander.setImageResource(ThemeUtils.getMoreIcon());
								holder.horzExpander.setVisibility(View.VISIBLE);
							} else {
								holder.horzExpander.setImageResource(ThemeUtils.getTrackMoreIcon());
								holder.horzExpander.setVisibility(View.VISIBLE);
							}
						}
					}
				} catch (Exception e) {}

				if (holder.duration != null) {
					// Blank placeholder so a recycled row does not keep old text.
					holder.duration.setText("      ");
				}

				// Cancels any pending artwork load left from the recycled row.
				if (holder.artworkTask != null) {
					holder.artworkTask.cancel();
					holder.artworkTask = null;
				}
			}

			try {
				long currentAudioId = -1L;
				// Artist rows show album and track counts and are highlighted when their id equals
				// the service's artist id.
				if (type == 0) {
					String name = LatencyKeyUtil.decodeTextOrDefault(cursor.getString(artistIndex), unknownArtistName, activity.charsetName);
					holder.line1.setText(name);
					String desc = LatencyKeyUtil.formatAlbumTrackCount(context,
							cursor.getInt(numAlbumsIndex), cursor.getInt(numTracksIndex));
					holder.line2.setText(desc);

					MediaPlaybackService service = MediaUtils.service;
					if (service != null) {
						try {
							currentAudioId = service.getArtistId();
						} catch (Exception e) {}
					}
					if (holder.currentNumber != null) {
						if (itemId == currentAudioId) {
							holder.currentNumber.setBackgroundDrawable(ThemeUtils.getCurrentPositionBackground());
							holder.currentNumber.setTextColor(ThemeUtils.getCurrentPositionTextColor());
						} else {
							holder.currentNumber
							.setBackgroundResource(R.drawable.shape_round_rect_track_curpos_normal);
							holder.currentNumber.setTextColor(ThemeUtils.getNormalPositionTextColor());
						}
					}

					activity.layoutManager.loadInto(3, holder.icon, null, -1L, -1L, itemId);

				} else if (type == 1) {
					// Album rows show the artist and minyear, with a track count in the duration
					// slot when above zero.
					String name = LatencyKeyUtil.decodeTextOrDefault(cursor.getString(albumNameIndex), unknownAlbumName, activity.charsetName);
					holder.line1.setText(name);
					String desc = LatencyKeyUtil.decodeTextOrDefault(cursor.getString(albumArtistIndex), unknownArtistName, activity.charsetName)
							+ " " + Logger.format("(%d)", cursor.getInt(minYearIndex));
					holder.line2.setText(desc);

					int count = cursor.getInt(numSongsIndex);
					if (count > 0) {
						holder.duration.setText(LatencyKeyUtil.formatTrackCount(context, count));
					}

					MediaPlaybackService service = MediaUtils.service;
					if (service != null) {
						try {
							currentAudioId = service.getCurrentAlbumId();
						} catch (Exception e) {}
					}
					if (holder.currentNumber != null) {
						if (itemId == currentAudioId) {
							holder.currentNumber.setBackgroundDrawable(ThemeUtils.getCurrentPositionBackground());
							holder.currentNumber.setTextColor(ThemeUtils.getCurrentPositionTextColor());
						} else {
							holder.currentNumber
							.setBackgroundResource(R.drawable.shape_round_rect_track_curpos_normal);
							holder.currentNumber.setTextColor(ThemeUtils.getNormalPositionTextColor());
						}
					}

					activity.layoutManager.loadInto(1, holder.icon, null, -1L, itemId, -1L);

				} else if (type == 4) {
					// Track rows show the artist and, if present, the album after four spaces in
					// the secondary colour: "Sky    Blue" colours only "Blue".
					String name = cursor.getString(trackTitleIndex);
					holder.line1.setText(LatencyKeyUtil.convertCharset(name, activity.charsetName));
					String artistName = LatencyKeyUtil.decodeTextOrDefault(cursor.getString(trackArtistIndex), unknownArtistName, activity.charsetName);
					SpannableString spannedString = null;
					String albumName = cursor.getString(trackAlbumIndex);
					if (!LatencyKeyUtil.isBlank(albumName)) {
						albumName = LatencyKeyUtil.convertCharset(albumName, activity.charsetName);
						spannedString = new SpannableString(artistName + "    " + albumName);
						spannedString.setSpan(new ForegroundColorSpan(ThemeUtils.getSecondaryTextColor()),
								spannedString.length() - albumName.length(), spannedString.length(), 0);
					}
					if (spannedString != null) {
						holder.line2.setText(spannedString);
					} else {
						holder.line2.setText(artistName);
					}

					currentAudioId = MediaUtils.getCurrentAudioId();
					if (holder.currentNumber != null) {
						if (itemId == currentAudioId) {
							holder.currentNumber.setBackgroundDrawable(ThemeUtils.getCurrentPositionBackground());
							holder.currentNumber.setTextColor(ThemeUtils.getCurrentPositionTextColor());
						} else {
							holder.currentNumber
							.setBackgroundResource(R.drawable.shape_round_rect_track_curpos_normal);
							holder.currentNumber.setTextColor(ThemeUtils.getNormalPositionTextColor());
						}
					}

					// Negative track ids load artwork directly instead of through an ItemHolder.
					if (itemId >= 0L) {
						holder.artworkTask = new ItemHolder(0, null, holder.icon, itemId,
								-1L, -1L, null, "", null, "");
						activity.layoutManager.request(holder.artworkTask);
					} else {
						activity.layoutManager.loadInto(0, holder.icon, null, itemId, -1L, -1L);
					}
				} else if (type == 2 || type == 3) {
					String name = LatencyKeyUtil.decodeTextOrDefault(cursor.getString(artistIndex), unknownArtistName, activity.charsetName);
					holder.line1.setText(name);
					String desc = LatencyKeyUtil.formatAlbumTrackCount(context,
							cursor.getInt(numAlbumsIndex), cursor.getInt(numTracksIndex));
					holder.line2.setText(desc);

					if (holder.currentNumber != null) {
						holder.currentNumber.setBackgroundResource(R.drawable.shape_round_rect_track_curpos_normal);
						holder.currentNumber.setTextColor(ThemeUtils.getNormalPositionTextColor());
					}

					// Album-artist and composer artwork is keyed by "extmeta_" plus the name.
					if (type == 2) {
						activity.layoutManager.loadInto(30, holder.icon, "extmeta_" + name, -1L, -1L, itemId);
					} else {
						activity.layoutManager.loadInto(31, holder.icon, "extmeta_" + name, -1L, -1L, itemId);
					}
				}
			} catch (Exception e) {}
		}

		@Override
		public int getItemViewType(int position) {
			long id = getItemId(position);
			if (id < -1000000L) {
				return 0;
			}
			if (id == -999999L) {
				return 2;
			}
			return 1;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public boolean isEnabled(int position) {
			long id = getItemId(position);
			if (id < -1000000L) {
				return false;
			}
			return id != -999999L;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = null;
			try {
				ViewHolder holder = new ViewHolder();
				// Header rows get only a title view; item rows get the full holder, checkbox and
				// expander listeners, and swipe buttons.
				if (cursor.getLong(idIndex) < -1000000L) {
					view = inflater.inflate(R.layout.track_list_section_header,
							parent, false);
					holder.line1 = (TextView) view.findViewById(R.id.title);
				} else {
					view = super.newView(context, cursor, parent);
					holder.rowView = view.findViewById(R.id.track_list_item);
					holder.icon = (ImageView) view.findViewById(R.id.icon);
					holder.line1 = (TextView) view.findViewById(R.id.line1);
					holder.line2 = (TextView) view.findViewById(R.id.line2);
					holder.currentNumber = (TextView) view.findViewById(R.id.currentnumber);
					holder.duration = (TextView) view.findViewById(R.id.duration);
					holder.duration.setText("      ");
					holder.line1.setSelected(true);
					holder.line2.setSelected(true);

					holder.iconArea = view.findViewById(R.id.icon_area);
					holder.checkBox = (JRoundCheckBox) view.findViewById(R.id.check);
					if (holder.checkBox != null) {
						holder.checkBox.setTag(Integer.valueOf(-1));
						holder.checkBox.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									JRoundCheckBox checkBox = (JRoundCheckBox) v;
									if (checkBox != null) {
										checkBox.toggle();
										// The tag is the row position set by bindView; the initial
										// -1 and out-of-range values do not touch checkStates.
										int position = (Integer) checkBox.getTag();
										if (checkStates != null && position >= 0
												&& position < checkStates.length) {
											checkStates[position].checked = checkBox.isChecked();
										}
										activity.updateMultiSelectBar(getCheckedCount(),
												getSelectableCount());
									}
								} catch (Exception e) {}
							}
						});
					}
					holder.horzExpander = (ImageView) view.findViewById(R.id.horz_expander);
					if (holder.horzExpander != null) {
						holder.horzExpander.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									activity.openContextMenu(v);
								} catch (Exception e) {}
							}
						});
					}
					activity.loadNowPlayingArt(holder.icon);
					setupSwipeButtons(view, holder);
				}
				view.setTag(holder);
			} catch (Exception e) {}

			return view;
		}

		@Override
		public void onContentChanged() {
			try {
				Logger.log("CONTENT: QueryBrowser: onContentChanged");
				Browser_Base base = activity;
				if (base != null) {
					base.refreshContent();
				}
			} catch (Exception e) {}
		}

		/**
		 * Check state of one result row: its id, item type and checked flag.
		 */
		public static class ItemState {
			public long id = -1L;
			public int type = -1;
			public boolean checked = false;
		}

		/**
		 * Row captured when a swipe button is pressed: position, item type and id.
		 */
		public static class PlayTag {
			public int position;
			public int type;
			public long id;

			public PlayTag(int position, int type, long id) {
				this.position = position;
				this.type = type;
				this.id = id;
			}
		}

		/**
		 * Passes a cursor from a completed content query to the activity.
		 */
		public class QueryHandler extends AsyncQueryHandler {
			public QueryHandler(ContentResolver res) {
				super(res);
			}

			@Override
			public void onQueryComplete(int token, Object cookie, Cursor cursor) {
				try {
					if (activity != null) {
						activity.setResultsCursor(cursor);
					}
				} catch (Exception e) {}
			}
		}

		/**
		 * Cached child views of one row; the swipe buttons are set only when swipe is on.
		 */
		public static class ViewHolder {
			public View rowView;
			public ImageView icon;
			public TextView line1;
			public TextView line2;
			public TextView duration;
			public TextView currentNumber;
			public View iconArea;
			public ImageView horzExpander;
			public JRoundCheckBox checkBox;
			public SwipeLayout swipeLayout;
			public ImageButton swipePlayNext;
			public ImageButton swipeAddToNowPlaying;
			public ImageButton swipePlay;
			public ImageButton swipeShuffle;
			public ImageButton swipeAddToPlaylist;
			public ImageButton swipeAddToFavorites;
			public ImageButton swipeDelete;
			public ItemHolder artworkTask;
		}
	}

	/**
	 * Receives the tracks expanded from checked rows.
	 */
	public interface TrackListCallback {
		void onTracksLoaded(ArrayList<MediaFile2> mediaFiles);
	}
}
