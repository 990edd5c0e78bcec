/*
 * Shows a list of songs picked by intent extras and lets the user play, queue, reorder, remove or
 * delete them. onCreate reads the extras into fields, turns the playlist extra into an id with
 * playlistIdOf and calls refreshCursor, which gives the adapter a cursor from makeCursor.
 * makeCursor picks one source in a fixed order: the now-playing queue, favorites, an automatic
 * playlist, a stored playlist, a genre, and last the library query narrowed by artist, composer or
 * album artist. refreshCursor runs again after a filter change, a sort, a media change, a service
 * connection for the now-playing list, and after each remove, move or delete. Rows are handled by
 * cursor position throughout: trackAt turns a position into a MediaFile2, checkedRows holds
 * positions, and removeRows and moveItem pass positions on to the queue or playlist. Playing from
 * a plain query cursor first copies every row through TrackLoadTask under a cancelable progress
 * dialog.
 */
package com.selneria.jetaudio;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selneria.jetaudio.dialog.JTrackSortDialog;
import com.selneria.jetaudio.ui_component.JRoundCheckBox;
import com.selneria.jetaudio.ui_component.TouchInterceptor;

import java.util.ArrayList;
import java.util.TreeSet;

import unnamed.AsyncRunner;
import unnamed.FeatureFlags;
import unnamed.LatencyKeyUtil;
import unnamed.Logger;
import unnamed.MediaFile2;
import unnamed.PlaylistUtils;
import unnamed.SaveProgressDialog;
import unnamed.SearchParams;
import unnamed.SongCursor;
import unnamed.SongCursorLoader;
import unnamed.SongEntry;
import unnamed.SwipeCursorAdapter;

/**
 * The songs screen: all songs, the songs of a genre, composer, artist or album artist, a playlist's
 * contents (the "playlist" extra: nowplaying, recentlyadded, recentlyplayed, mostplayed, favorites,
 * podcasts or a playlist id), and, with ACTION_EDIT, the now-playing list or a playlist whose rows
 * can be dragged into a new order. A tap plays the list from that row; a long press asks whether
 * to play the song or add it to the now-playing list. The static query helpers are shared with the
 * other browsers and the Android Auto service.
 */
public class TrackBrowserActivity extends Browser_Base {

    /**
     * Projection of every query this screen builds. trackAt and playFrom need _ID, DATA and TITLE
     * from it and fail through getColumnIndexOrThrow without them; TrackAdapter.bindView reads
     * TITLE, ARTIST and DURATION but skips any column it cannot find.
     */
    public static final String[] TRACK_COLUMNS = new String[] {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.DISPLAY_NAME };

    /** Reads one row into the list; onLoaded gets the whole list when every row is read. */
    public interface RowCallback {
        /**
         * Runs in TrackLoadTask.doInBackground once per row, with the cursor already on that row;
         * it should leave the cursor where it is, since the loop moves to the next row itself
         * afterwards.
         */
        void readRow(Cursor cursor, ArrayList<MediaFile2> results);

        /**
         * Called from TrackLoadTask.onPostExecute unless the user cancelled; results is null when
         * doInBackground caught an exception, so implementations check for null as playFrom's
         * does.
         */
        void onLoaded(Cursor cursor, ArrayList<MediaFile2> results);
    }

    /**
     * Raw "playlist" extra; compared by name in onServiceConnected and passed on to
     * onMultiSelectAction.
     */
    public String playlist;
    /**
     * Id from playlistIdOf(playlist): 0 without the extra, a negative constant for a named list,
     * otherwise the parsed number. makeCursor, removeRows and moveItem branch on it.
     */
    public long playlistId = 0L;
    /**
     * Kept as the raw extra; makeCursor parses it only when it is not empty.
     */
    public String genreId;
    /**
     * -1 when the extra is missing or not a number; queryTracks then leaves the artist unfiltered.
     */
    public long artistId = -1L;
    /**
     * Together with composerId, only decides whether makeCursor matches songs by artistName; the
     * id value itself never goes into a query.
     */
    public long albumArtistId = -1L;
    public long composerId = -1L;
    /**
     * Screen title, and the value that composer and album artist queries match.
     */
    public String artistName;
    /**
     * True for ACTION_EDIT; only then does a TouchInterceptor list get a drop listener.
     */
    public boolean editMode = false;
    /**
     * Shown by TrackAdapter and TrackLoadTask in place of empty or unknown names.
     */
    public String unknownLabel;
    /**
     * Last search text from onFilterTextChanged; refreshCursor passes it to makeCursor, null until
     * the user types.
     */
    public String filterText;
    public ListView trackList;
    public TrackAdapter adapter;
    public Cursor trackCursor;
    /** Rows checked while the multi-select bar is shown. */
    public final TreeSet<Integer> checkedRows = new TreeSet<Integer>();

    /** Request code of the track sort dialog. */
    public static final int REQUEST_SORT = 33;

    // =====================================================================
    // Sort orders
    // =====================================================================

    public static String getTrackSortModeKey() {
        // Preference key of the track sort mode, read from the app's preference file named by
        // MediaUtils.getPrefsName.
        return "track_sort_mode";
    }

    public static String getTrackSortOrderKey() {
        return "track_sort_order";
    }

    /**
     * Modes as the browsers' track sort dialogs store them: 0 title, 1 artist (then title), 2 album
     * (then track), 4 track number, 5 duration, 6 date modified, 7 date added. Order 0 is
     * ascending, anything else descending. Other modes sort by title.
     */
    public static String buildSortOrder(int mode, int order) {
        // Example: mode 2, order 1 gives "album COLLATE UNICODE DESC, track ASC"; only the first
        // key takes the direction, the second key stays ascending.
        String dir = order == 0 ? " ASC" : " DESC";
        switch (mode) {
            case 1:
                return MediaStore.Audio.Media.ARTIST + " COLLATE UNICODE" + dir + ", " + MediaStore.Audio.Media.TITLE + " COLLATE UNICODE ASC";
            case 2:
                return MediaStore.Audio.Media.ALBUM + " COLLATE UNICODE" + dir + ", " + MediaStore.Audio.Media.TRACK + " ASC";
            case 4:
                return MediaStore.Audio.Media.TRACK + dir;
            case 5:
                return MediaStore.Audio.Media.DURATION + dir;
            case 6:
                return MediaStore.Audio.Media.DATE_MODIFIED + dir;
            case 7:
                return MediaStore.Audio.Media.DATE_ADDED + dir;
            // Mode 0, mode 3 and any unknown mode land here.
            default:
                return MediaStore.Audio.Media.TITLE + " COLLATE UNICODE" + dir;
        }
    }

    public static String getSortOrder(Context context, String modeKey, int defaultMode, String orderKey, int defaultOrder) {
        // Missing keys fall back to the defaults given, so before any choice is stored the list
        // sorts by the caller's default mode and order.
        SharedPreferences prefs = context.getSharedPreferences(MediaUtils.getPrefsName(context), Context.MODE_PRIVATE);
        return buildSortOrder(prefs.getInt(modeKey, defaultMode), prefs.getInt(orderKey, defaultOrder));
    }

    public static String getTrackSortOrder(Context context) {
        // Defaults mode 4 and order 0 give "track ASC": track number, ascending.
        return getSortOrder(context, getTrackSortModeKey(), 4, getTrackSortOrderKey(), 0);
    }

    public static String getGenreSortOrder(Context context) {
        // Genre lists keep their own keys; the defaults give "title COLLATE UNICODE ASC".
        return getSortOrder(context, "genre_track_sort_mode", 0, "genre_track_sort_order", 0);
    }

    // =====================================================================
    // Queries
    // =====================================================================

    public static Cursor queryTracks(Context context, long artistId, long albumId, String sortOrder) {
        // Default projection, music only, no search text and no extra selection.
        return queryTracks(context, TRACK_COLUMNS, artistId, albumId, sortOrder, false, null, null);
    }

    public static Cursor queryTracks(Context context, String[] projection, long artistId, long albumId, String sortOrder,
                                     boolean includeNonMusic) {
        return queryTracks(context, projection, artistId, albumId, sortOrder, includeNonMusic, null, null);
    }

    public static Cursor queryTracks(Context context, String[] projection, long artistId, long albumId, String sortOrder,
                                     boolean includeNonMusic, String constraint) {
        return queryTracks(context, projection, artistId, albumId, sortOrder, includeNonMusic, constraint, null);
    }

    /**
     * Songs of an artist and/or album and/or genre (-1: any); useSavedSort takes the saved track
     * order, otherwise the album's track order.
     */
    public static Cursor queryTracks(Context context, String[] projection, long artistId, long albumId, long genreId,
                                     boolean includeNonMusic, boolean useSavedSort) {
        // The genre filter goes in as the extra selection, which the full overload merges after
        // the artist and album clauses.
        SearchParams where = null;
        if (genreId >= 0) {
            where = new SearchParams();
            where.appendAnd(MediaStore.Audio.Media.GENRE_ID + " = ?");
            where.addArg(String.valueOf(genreId));
        }
        // Without useSavedSort the order is "track ASC", whatever the user has saved.
        String sortOrder = useSavedSort ? getTrackSortOrder(context) : MediaStore.Audio.Media.TRACK + " ASC";
        return queryTracks(context, projection, artistId, albumId, sortOrder, includeNonMusic, null, where);
    }

    /**
     * The library's songs (music only unless includeNonMusic), narrowed by artist id and album id
     * when they are not negative, by a search text and by an extra selection. Values go in as
     * arguments. Null on failure.
     */
    public static Cursor queryTracks(Context context, String[] projection, long artistId, long albumId, String sortOrder,
                                     boolean includeNonMusic, String constraint, SearchParams extra) {
        try {
            // Clauses are joined with AND in the order added, and each ? takes the argument added
            // with it, so a clause and its argument are added together.
            SearchParams where = new SearchParams();
            where.appendAnd(MediaStore.Audio.Media.TITLE + " != ''");
            // Rows MediaStore does not mark as music are left out by default.
            if (!includeNonMusic) {
                where.appendAnd(MediaStore.Audio.Media.IS_MUSIC + " != 0");
            }
            // Negative ids mean no filter; 0 still filters.
            if (artistId >= 0) {
                where.appendAnd(MediaStore.Audio.Media.ARTIST_ID + " = ?");
                where.addArg(String.valueOf(artistId));
            }
            if (albumId >= 0) {
                where.appendAnd(MediaStore.Audio.Media.ALBUM_ID + " = ?");
                where.addArg(String.valueOf(albumId));
            }
            // The search text clause is added before the caller's extra selection.
            SongCursor.appendSearchClause(constraint, where);
            // The caller's clauses, such as a genre, podcast, recently-added, composer or album
            // artist filter, join the selection here.
            if (extra != null) {
                where.merge(extra);
            }
            // MediaUtils.addMediaFilter adds its clause last, just before the query runs.
            MediaUtils.addMediaFilter(context, where);
            return MediaUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                    where.getSelection(), where.getSelectionArgs(), sortOrder);
        } catch (Exception ex) {
            // Any failure, including one from the content provider, is logged and the caller gets
            // null.
            Logger.error(ex.toString());
            return null;
        }
    }

    public static Cursor queryGenreTracks(Context context, String[] projection, Long genreId, boolean includeNonMusic,
                                          boolean useSavedSort) {
        return queryGenreTracks(context, projection, genreId, includeNonMusic, useSavedSort, null);
    }

    /**
     * Members are read from the genre's own members URI, so no genre clause is needed; the
     * constraint still narrows by search text.
     */
    private static Cursor queryGenreTracks(Context context, String[] projection, Long genreId, boolean includeNonMusic,
                                           boolean useSavedSort, String constraint) {
        try {
            SearchParams where = new SearchParams();
            where.appendAnd(MediaStore.Audio.Media.TITLE + " != ''");
            if (!includeNonMusic) {
                where.appendAnd(MediaStore.Audio.Media.IS_MUSIC + " != 0");
            }
            SongCursor.appendSearchClause(constraint, where);
            // A null genreId makes longValue throw a NullPointerException, which the catch below
            // turns into a null cursor.
            Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", genreId.longValue());
            // Without the saved sort, songs come by title, ascending.
            String sortOrder = useSavedSort ? getGenreSortOrder(context) : MediaStore.Audio.Media.TITLE + " COLLATE UNICODE ASC";
            return MediaUtils.query(context, uri, projection, where.getSelection(), where.getSelectionArgs(), sortOrder);
        } catch (Exception ex) {
            Logger.error(ex.toString());
            return null;
        }
    }

    // =====================================================================
    // Screen
    // =====================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        unknownLabel = getString(R.string.unknown_artist_name);
        // Edit mode comes from the intent action, not from an extra.
        editMode = Intent.ACTION_EDIT.equals(intent.getAction());
        playlist = intent.getStringExtra("playlist");
        genreId = intent.getStringExtra("genre_id");
        // Missing or unparsable ids become -1, meaning no filter.
        artistId = parseId(intent.getStringExtra("artist_id"));
        albumArtistId = parseId(intent.getStringExtra("albumartist_id"));
        composerId = parseId(intent.getStringExtra("composer_id"));
        artistName = intent.getStringExtra("artist_name");
        // Runs after playlist is read; every later branch uses this id, not the string.
        playlistId = playlistIdOf(playlist);
        // The stored theme must be a decimal string, or Integer.valueOf throws
        // NumberFormatException during onCreate.
        applyThemeColors(Integer.valueOf(prefs.getString("layout_theme_preferences", "0")), layoutStyle);

        setContentView(R.layout.media_picker_activity_track);
        trackList = (ListView) findViewById(R.id.list);
        // The adapter starts with no cursor; refreshCursor at the end of onCreate supplies the
        // first one.
        adapter = new TrackAdapter(this, R.layout.track_list_item, null);
        trackList.setAdapter(adapter);
        trackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While the multi-select bar is shown, a tap only toggles the row's check box.
                if (isMultiSelectVisible()) {
                    toggleChecked(position);
                    return;
                }
                playFrom(position);
            }
        });
        trackList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press acts on that one song, whatever rows are checked.
                ArrayList<MediaFile2> one = new ArrayList<MediaFile2>();
                one.add(trackAt(position));
                MediaUtils.askReplaceOrAdd(TrackBrowserActivity.this, new ActionCallback(TrackBrowserActivity.this, one));
                return true;
            }
        });
        // Reordering needs both edit mode and a list that is a TouchInterceptor; otherwise drops
        // are never reported.
        if (editMode && trackList instanceof TouchInterceptor) {
            ((TouchInterceptor) trackList).setDropListener(new TouchInterceptor.DropListener() {
                @Override
                public void onDrop(int from, int to) {
                    // from and to are row positions in the list as shown.
                    moveItem(from, to);
                }
            });
        }
        setupTopStatusbar();
        findViewById(R.id.do_sort).setVisibility(View.VISIBLE);
        setupMultiSelectToolbar();
        // -1 when the intent has no tab extra.
        setupTabs(intent.getIntExtra("tabname", -1));
        if (!TextUtils.isEmpty(artistName)) {
            setTitle(artistName);
        }
        // makeCursor returns null for the now-playing list while playbackService is null, so the
        // first refresh below can leave that list empty until onServiceConnected.
        mediaLibrary = MediaUtils.bindToService(this, this);
        refreshCursor();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        super.onServiceConnected(name, binder);
        // Only the now-playing list is built from the service, so only it is read again once the
        // base class has handled the connection.
        if ("nowplaying".equals(playlist)) {
            refreshCursor();
        }
    }

    @Override
    public void onDestroy() {
        // Takes the cursor away from the adapter before the base class tears the screen down.
        adapter.changeCursor(null);
        super.onDestroy();
    }

    @Override
    public void onMediaContentChanged() {
        refreshCursor();
    }

    /** The sort dialog stores the track order; the list is read again when it closes with OK. */
    @Override
    public void onSort() {
        // Checked rows are positions, and after a re-sort they would point at other songs, so the
        // selection is cleared first.
        hideMultiSelect();
        startActivityForResult(new Intent(this, JTrackSortDialog.class), REQUEST_SORT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled sort dialog leaves the list as it was.
        if (requestCode == REQUEST_SORT && resultCode == RESULT_OK) {
            refreshCursor();
        } else if (requestCode == 10) {
            // The system's answer to the delete request started by MediaUtils.deleteTracks.
            MediaUtils.handleDeleteResult(this, resultCode, true);
        }
    }

    public final void toggleChecked(int position) {
        // TreeSet.remove returns false when the row was not checked, so one call both tests and
        // unchecks; the set keeps positions ascending.
        if (!checkedRows.remove(position)) {
            checkedRows.add(position);
        }
        updateMultiSelectBar(checkedRows.size(), adapter.getCount());
        // Redraws the rows so bindView updates every check box.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void hideMultiSelect() {
        // Cleared before the base hides the bar, so the redraw below finds no checked rows.
        checkedRows.clear();
        super.hideMultiSelect();
        adapter.notifyDataSetChanged();
    }

    public final ArrayList<MediaFile2> checkedTracks() {
        ArrayList<MediaFile2> tracks = new ArrayList<MediaFile2>();
        // TreeSet iteration is ascending, so the songs come in list order; each position is read
        // through trackAt from the current cursor.
        for (int position : checkedRows) {
            tracks.add(trackAt(position));
        }
        return tracks;
    }

    /**
     * The multi-select bar's buttons and its menu: the checked songs are queued, played,
     * deleted (after the user confirms) or taken out of this playlist or the now-playing list.
     */
    @Override
    public boolean onDownloadAction(int id) {
        if (id == R.id.idMultiSelect2_selectAll) {
            // The button has flipped already; its new state applies to every row.
            checkedRows.clear();
            // The condition is tested on each pass: when select-all is now off the loop never runs
            // and the set stays empty, which unchecks every row.
            for (int i = 0; isSelectAllChecked() && i < adapter.getCount(); i++) {
                checkedRows.add(i);
            }
            updateMultiSelectBar(checkedRows.size(), adapter.getCount());
            adapter.notifyDataSetChanged();
            return true;
        }
        // With nothing checked, or an id not handled below, the base class gets the id unchanged.
        if (checkedRows.isEmpty() || (id != R.id.idMultiSelect2_play && id != R.id.idMultiSelect2_shuffle
                && id != R.id.idMultiSelect2_delete && id != R.id.idMultiSelect2_remove
                && id != R.id.idMultiSelect2_playNext && id != R.id.idMultiSelect2_addToNowPlaying
                && id != R.id.idMultiSelect2_addToFavorites && id != R.id.idMultiSelect2_addToPlaylist)) {
            return super.onDownloadAction(id);
        }
        ArrayList<MediaFile2> tracks = checkedTracks();
        // Play and shuffle start from the first song of the list; shuffle reorders this new list,
        // not checkedRows.
        if (id == R.id.idMultiSelect2_play || id == R.id.idMultiSelect2_shuffle) {
            if (id == R.id.idMultiSelect2_shuffle) {
                java.util.Collections.shuffle(tracks);
            }
            MediaUtils.playTracks(this, tracks, 0, false);
        } else if (id == R.id.idMultiSelect2_delete) {
            // Deletion is by media id; the list is read again only in onComplete, after the delete
            // has finished, and a cancel changes nothing.
            MediaUtils.deleteTracks(this, MediaFile2.toIdArray(tracks), null, new MediaUtils.OperationCallback() {
                @Override
                public void onComplete(boolean result) {
                    refreshCursor();
                }

                @Override
                public void onCancel() {
                }
            });
        } else if (id == R.id.idMultiSelect2_remove) {
            // removeRows reads checkedRows before hideMultiSelect below clears it.
            removeRows(checkedRows);
        } else {
            // The rest (play next, add to now playing, to favorites or to a playlist) go to
            // onMultiSelectAction with this screen's playlist extra.
            onMultiSelectAction(id, true, playlist, tracks);
        }
        // Every action handled here ends by closing the bar and clearing the selection.
        hideMultiSelect();
        return true;
    }

    /** Takes the rows out of the now-playing list or of this playlist; the songs stay in the library. */
    public final void removeRows(TreeSet<Integer> rows) {
        // Positions are copied into an array in ascending order, as the TreeSet iterates.
        int[] positions = new int[rows.size()];
        int i = 0;
        for (int position : rows) {
            positions[i++] = position;
        }
        try {
            // -4 is the now-playing id from playlistIdOf; while the service is not bound nothing
            // is removed, but the list is still read again.
            if (playlistId == -4L) {
                if (playbackService != null) {
                    playbackService.removeQueueIndices(positions, false, true);
                }
            } else if (SongEntry.isVeryNegative(playlistId)) {
                // Ids that SongEntry.isVeryNegative accepts go to PlaylistUtils by position.
                PlaylistUtils.removeItems(this, playlistId, positions, true);
            } else if (SongEntry.isPositive(playlistId)) {
                // Ids that SongEntry.isPositive accepts are MediaStore playlists; members are
                // deleted from the playlist's members URI by song id, one call per checked row.
                Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
                for (int position : rows) {
                    // trackAt reads the song id from the current cursor, which still matches the
                    // positions because the refresh comes only after all deletes.
                    getContentResolver().delete(uri, MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?",
                            new String[] {String.valueOf(trackAt(position).getId())});
                }
            }
        } catch (Exception ex) {
            // A failure part way through is logged; rows already removed stay removed, and the
            // list is refreshed either way.
            Logger.error(ex.toString());
        }
        refreshCursor();
    }

    /**
     * Examples: null or "" give -1, "42" gives 42, "abc" gives -1.
     */
    private static long parseId(String value) {
        try {
            return TextUtils.isEmpty(value) ? -1L : Long.parseLong(value);
        } catch (NumberFormatException ex) {
            return -1L;
        }
    }

    /** The playlist id the "playlist" extra names: the auto playlists' ids, or the number given. */
    public static long playlistIdOf(String playlist) {
        // Without the extra there is no playlist: id 0.
        if (playlist == null) {
            return 0L;
        }
        if (playlist.equals("recentlyadded")) {
            return -1L;
        } else if (playlist.equals("podcasts")) {
            return -3L;
        } else if (playlist.equals("nowplaying")) {
            return -4L;
        } else if (playlist.equals("recentlyplayed")) {
            return -10L;
        } else if (playlist.equals("mostplayed")) {
            return -11L;
        } else if (playlist.equals("favorites")) {
            return -12L;
        }
        // Any other text is read as a number; text that is not a number gives -1 from parseId.
        return parseId(playlist);
    }

    public final void refreshCursor() {
        // The filter text applies to whichever source makeCursor picks.
        adapter.changeCursor(makeCursor(filterText));
    }

    /** A cursor over a playlist's tracks as MediaUtils.getPlaylistTracks reads them, any kind of playlist. */
    public static SongCursor playlistCursor(final Context context, String[] columns, final long playlistId, String filter,
            final boolean withDetails) {
        // The subclass supplies the rows: the list from MediaUtils.getPlaylistTracks, which query
        // below loads.
        SongCursor cursor = new SongCursor(context, columns, filter) {
            @Override
            public ArrayList<MediaFile2> newItemList() {
                return MediaUtils.getPlaylistTracks(context, playlistId, withDetails);
            }
        };
        // query runs here, before the cursor is handed out.
        cursor.query(context);
        return cursor;
    }

    /** The cursor for this screen's songs, or null (an empty list) when it cannot be read. */
    public Cursor makeCursor(String filter) {
        // -4 is the now-playing id from playlistIdOf.
        if (playlistId == -4L) {
            if (playbackService == null) {
                return null;
            }
            final ArrayList<MediaFile2> queue = playbackService.getQueue();
            SongCursor cursor = new SongCursor(this, TRACK_COLUMNS, filter) {
                @Override
                public ArrayList<MediaFile2> newItemList() {
                    // The cursor gets its own ArrayList of the queue items, or an empty list when
                    // the service returned null.
                    return queue != null ? new ArrayList<MediaFile2>(queue) : new ArrayList<MediaFile2>();
                }
            };
            cursor.query(this);
            return cursor;
        }
        if (playlistId == -12L) {
            // Favorites (-12) come from a SongCursorLoader over TRACK_COLUMNS.
            return new SongCursorLoader(this, TRACK_COLUMNS, 2, "D", null);
        }
        // Recently added, podcasts, recently played and most played are built by
        // queryAutoPlaylist.
        if (playlistId == -1L || playlistId == -3L || playlistId == -10L || playlistId == -11L) {
            return queryAutoPlaylist(this, playlistId, filter);
        }
        // Stored playlists of either kind are read through playlistCursor without details.
        if (SongEntry.isPositive(playlistId) || SongEntry.isVeryNegative(playlistId)) {
            return playlistCursor(this, TRACK_COLUMNS, playlistId, filter, false);
        }
        // The genre is checked after every playlist branch, so a playlist extra wins over a genre
        // extra.
        if (!TextUtils.isEmpty(genreId)) {
            return queryGenreTracks(this, TRACK_COLUMNS, Long.valueOf(parseId(genreId)), false, true, filter);
        }
        SearchParams where = null;
        if (composerId >= 0 || albumArtistId >= 0) {
            // Composers and album artists are grouped by name; the id extra is the group's row.
            where = new SearchParams();
            // Composer wins when both ids are given.
            String column = composerId >= 0 ? MediaStore.Audio.Media.COMPOSER : "album_artist";
            where.appendAnd(column + " = ?");
            where.addArg(artistName != null ? artistName : "");
        }
        // The artist id narrows the query when given; the album is never filtered here, and the
        // saved track order applies.
        return queryTracks(this, TRACK_COLUMNS, artistId, -1L, getTrackSortOrder(this), false, filter, where);
    }

    @Override
    public boolean onFilterTextChanged(String filter) {
        // Stored before refreshing so later refreshes keep the search.
        filterText = filter;
        refreshCursor();
        return true;
    }

    public final MediaFile2 trackAt(int position) {
        Cursor cursor = adapter.getCursor();
        // SongCursor rows come from its item list; a plain query cursor is moved to the row and
        // read.
        if (cursor instanceof SongCursor) {
            return ((SongCursor) cursor).getItem(position);
        }
        // Moves the adapter's own cursor; a missing column makes getColumnIndexOrThrow throw
        // IllegalArgumentException.
        cursor.moveToPosition(position);
        return new MediaFile2(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
    }

    /**
     * The songs of an automatic playlist: recently added (-1, within the "numweeks" window, newest
     * first), podcasts (-3), recently played (-10) or most played (-11).
     */
    public static Cursor queryAutoPlaylist(Context context, long playlistId, String filter) {
        // Recently played and most played come from SongCursorLoader, not from a MediaStore query.
        if (playlistId == -10L || playlistId == -11L) {
            return new SongCursorLoader(context, TRACK_COLUMNS, playlistId == -10L ? 0 : 1, "D", null);
        }
        SearchParams where = new SearchParams();
        if (playlistId == -1L) {
            // Songs added within the recently-added window, given in weeks.
            long weeks = MediaUtils.getIntPref(context, "numweeks", 2);
            where.appendAnd(MediaStore.Audio.Media.DATE_ADDED + " > ?");
            where.addArg(String.valueOf(System.currentTimeMillis() / 1000 - weeks * 7 * 24 * 3600));
        } else {
            where.appendAnd(MediaStore.Audio.Media.IS_PODCAST + " != 0");
        }
        // Example with the default of 2 weeks: the cutoff is the current time in seconds minus
        // 2*7*24*3600 = 1,209,600; those songs come newest first, while podcasts take the saved
        // track order.
        String sort = playlistId == -1L ? MediaStore.Audio.Media.DATE_ADDED + " DESC" : getTrackSortOrder(context);
        // Podcasts pass includeNonMusic as true, so rows not marked as music still match; recently
        // added stays music only.
        return queryTracks(context, TRACK_COLUMNS, -1L, -1L, sort, playlistId == -3L, filter, where);
    }

    /** Plays this screen's songs from position; a query cursor is read row by row first. */
    public final void playFrom(final int position) {
        Cursor cursor = adapter.getCursor();
        // With no cursor yet, as for the now-playing list before the service connects, nothing
        // plays.
        if (cursor == null) {
            return;
        }
        if (cursor instanceof SongCursor) {
            // A SongCursor already holds its items, so playback starts at once from position.
            MediaUtils.playTracks(this, ((SongCursor) cursor).getItems(), position, false);
            return;
        }
        // Column indexes are looked up once here and captured by the row callback, which runs in
        // the background.
        final int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
        final int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
        final int titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
        // The row count sets the dialog's maximum and the title column supplies the names it
        // shows.
        new TrackLoadTask(this, this, cursor.getCount(), titleColumn, cursor, new RowCallback() {
            @Override
            public void readRow(Cursor c, ArrayList<MediaFile2> results) {
                results.add(new MediaFile2(c.getLong(idColumn), c.getString(dataColumn), c.getString(titleColumn)));
            }

            @Override
            public void onLoaded(Cursor c, ArrayList<MediaFile2> results) {
                // results is null after a read error and empty for an empty cursor; in both cases
                // nothing plays.
                if (results != null && !results.isEmpty()) {
                    MediaUtils.playTracks(TrackBrowserActivity.this, results, position, false);
                }
            }
        }).execute(new String[0]);
    }

    /** Drag-and-drop in edit mode: the now-playing list or the playlist takes the new order. */
    public final void moveItem(int from, int to) {
        // Dropping a row on itself does nothing, not even a refresh.
        if (from == to) {
            return;
        }
        try {
            // Same dispatch as removeRows: the queue, playlists through PlaylistUtils, or
            // MediaStore playlists.
            if (playlistId == -4L) {
                if (playbackService != null) {
                    playbackService.moveQueueItem(from, to);
                }
            } else if (SongEntry.isVeryNegative(playlistId)) {
                PlaylistUtils.moveItem(this, playlistId, from, to, true);
            } else if (SongEntry.isPositive(playlistId)) {
                // MediaStore's own reorder call for a playlist's members.
                MediaStore.Audio.Playlists.Members.moveItem(getContentResolver(), playlistId, from, to);
            }
        } catch (Exception ex) {
            Logger.error(ex.toString());
        }
        // The list is read again after every move, even a failed one, so the rows show the stored
        // order.
        refreshCursor();
    }

    /** Rows of track_list_item: title, artist and duration. */
    public static class TrackAdapter extends SwipeCursorAdapter {
        public final TrackBrowserActivity activity;

        public TrackAdapter(TrackBrowserActivity activity, int layout, Cursor cursor) {
            super(activity, layout, cursor);
            this.activity = activity;
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // The swipe container's view id in track_list_item, the same for every row.
            return R.id.swipe_layout;
        }

        private String orUnknown(String value) {
            // Null, empty and MediaStore's unknown marker all show as the unknown label.
            return TextUtils.isEmpty(value) || MediaStore.UNKNOWN_STRING.equals(value) ? activity.unknownLabel : value;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView line1 = (TextView) view.findViewById(R.id.line1);
            TextView line2 = (TextView) view.findViewById(R.id.line2);
            TextView duration = (TextView) view.findViewById(R.id.duration);
            // The check box shows only in multi-select and matches checkedRows by the cursor's row
            // position.
            JRoundCheckBox check = (JRoundCheckBox) view.findViewById(R.id.check);
            if (check != null) {
                check.setVisibility(activity.isMultiSelectVisible() ? View.VISIBLE : View.GONE);
                check.setChecked(activity.checkedRows.contains(cursor.getPosition()));
            }
            // getColumnIndex returns -1 for a missing column, and that text view is then left as
            // it was.
            int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int artistColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int durationColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            if (line1 != null && titleColumn >= 0) {
                line1.setText(orUnknown(cursor.getString(titleColumn)));
            }
            if (line2 != null && artistColumn >= 0) {
                line2.setText(orUnknown(cursor.getString(artistColumn)));
            }
            if (duration != null && durationColumn >= 0) {
                // Example: 185000 ms gives 185 s, shown as "3:05"; seconds under 10 get a leading
                // zero, minutes are not padded.
                long secs = cursor.getLong(durationColumn) / 1000;
                duration.setText(secs / 60 + ":" + (secs % 60 < 10 ? "0" : "") + secs % 60);
            }
        }
    }

    /**
     * Reads every cursor row through rowCallback in the background while showing a progress dialog.
     * The dialog's maximum is maxCount.
     */
    public static class TrackLoadTask extends AsyncRunner<String, Integer, Void> {
        public final TrackBrowserActivity activity;
        public final Context context;
        public final Cursor cursor;
        public SaveProgressDialog dialog;
        public final int maxCount;
        public final int nameColumn;
        public final TrackBrowserActivity.RowCallback rowCallback;
        /**
         * Set by CancelListener; read by the loop after each row and by onPostExecute.
         */
        public boolean cancelled = false;
        /**
         * Stays null unless the loop ran to the end with no cancel and no exception.
         */
        public ArrayList<MediaFile2> results = null;
        /**
         * Uptime of the last name shown, for the 300 ms limit in onProgressUpdate.
         */
        public long lastProgressTime = 0;
        /**
         * Written by the background loop and read in onProgressUpdate.
         */
        public volatile String currentName = null;

        public TrackLoadTask(TrackBrowserActivity activity, Context context, int maxCount, int column, Cursor cursor, TrackBrowserActivity.RowCallback rowCallback) {
            this.activity = activity;
            this.context = context;
            this.maxCount = maxCount;
            this.nameColumn = column;
            this.cursor = cursor;
            this.rowCallback = rowCallback;
        }

        @Override
        public Void doInBackground(String... params) {
            int i = 0;
            try {
                // A local list that goes into the field only at the end, so onLoaded never gets a
                // partly read list.
                ArrayList<MediaFile2> results = new ArrayList<>();
                // The loop moves the shared cursor from its first row; an empty cursor ends at
                // once with an empty list.
                this.cursor.moveToFirst();
                while (!this.cursor.isAfterLast()) {
                    if (this.rowCallback != null) {
                        this.rowCallback.readRow(this.cursor, results);
                    }
                    if (this.nameColumn >= 0) {
                        this.currentName = this.cursor.getString(this.nameColumn);
                    }
                    // Cancellation is checked after readRow, so the current row is still read.
                    if (this.cancelled) {
                        break;
                    }
                    // Progress is the index of the row just read: 0 for the first row.
                    publishProgress(Integer.valueOf(i));
                    this.cursor.moveToNext();
                    i++;
                }
                // When cancelled, or when an exception is caught, results stays null.
                if (!this.cancelled) {
                    this.results = results;
                }
                return null;
            } catch (Exception e) {
                Logger.log(e.toString());
                return null;
            }
        }

        @Override
        public void onPostExecute(Void v) {
            super.onPostExecute(v);
            // onLoaded is skipped on cancel, but the dialog is always dismissed.
            if (!(this.rowCallback == null || this.cancelled)) {
                this.rowCallback.onLoaded(this.cursor, this.results);
            }
            this.dialog.dismissSafely();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog is built here, before doInBackground, so CancelListener and
            // onProgressUpdate can reach it.
            this.dialog = new SaveProgressDialog(this.context);
            this.dialog.setMessage("");
            // Back and outside taps cannot close it; the cancel button is the only early way out.
            this.dialog.setCancelable(false);
            this.dialog.setCanceledOnTouchOutside(false);
            // The maximum is the row count, in step with the index that doInBackground publishes.
            this.dialog.setMax(this.maxCount);
            this.dialog.setProgressStyle(1);
            // -2 is DialogInterface.BUTTON_NEGATIVE; CancelListener disables this same button.
            this.dialog.setButton(-2, this.context.getString(R.string.cancel), new CancelListener(this));
            this.dialog.showDialog();
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (values != null && values.length > 0) {
                int position = values[0].intValue();
                // The progress bar moves on every update; only the message text is limited in
                // rate.
                this.dialog.setProgress(position);
                // The row name is shown at most once per 300 ms. It is the name of the row last read
                // in the background.
                if (SystemClock.uptimeMillis() - this.lastProgressTime > 300) {
                    this.lastProgressTime = SystemClock.uptimeMillis();
                    // The message changes only for a position in range and when a name column was
                    // given.
                    if (this.nameColumn >= 0 && position >= 0 && position < this.maxCount) {
                        String name = LatencyKeyUtil.decodeTextOrDefault(this.currentName, "", this.activity.unknownLabel);
                        this.dialog.setMessage(name);
                    }
                }
            }
        }

        /**
         * Only sets the flag that the load loop checks after each row. It disables the cancel button so it
         * cannot be pressed again, and leaves dismissal to onPostExecute.
         */
        public static class CancelListener implements DialogInterface.OnClickListener {
            public final TrackLoadTask trackLoadTask;

            public CancelListener(TrackLoadTask trackLoadTask) {
                this.trackLoadTask = trackLoadTask;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                this.trackLoadTask.cancelled = true;
                // After one press, the button stays disabled until the dialog closes in
                // onPostExecute.
                this.trackLoadTask.dialog.getButton(-2).setEnabled(false);
            }
        }
    }

    /**
     * Choice 1 enqueues the tracks. Choice 2 plays them, behind a spinner when the flag is enabled.
     * Other values do nothing.
     */
    public static class ActionCallback implements MediaUtils.LongChoiceCallback {
        public final TrackBrowserActivity activity;
        public final ArrayList tracks;

        public ActionCallback(TrackBrowserActivity activity, ArrayList tracks) {
            this.activity = activity;
            this.tracks = tracks;
        }

        @Override
        public void onChoice(long choice) {
            // The choice values come from MediaUtils.askReplaceOrAdd through LongChoiceCallback.
            if (choice == 1) {
                MediaUtils.playList(this.activity, this.tracks, 1);
            } else if (choice == 2) {
                if (FeatureFlags.useBackgroundStart()) {
                    AsyncRunner.execute(this.activity, false, new ConfirmCallback(this));
                } else {
                    // Position -1 goes to playTracks here, as in ConfirmCallback.
                    MediaUtils.playTracks(this.activity, this.tracks, -1, false);
                }
            }
        }

        /**
         * Plays the callback's track list as background work. The playTracks result is returned as the
         * work's success, and onPostExecute ignores it.
         */
        public static class ConfirmCallback implements AsyncRunner.Task {
            public final ActionCallback actionCallback;

            public ConfirmCallback(ActionCallback actionCallback) {
                this.actionCallback = actionCallback;
            }

            @Override
            public void onPostExecute(boolean success) {
            }

            @Override
            public boolean doInBackground() {
                return MediaUtils.playTracks(this.actionCallback.activity, this.actionCallback.tracks, -1, false);
            }
        }
    }
}
