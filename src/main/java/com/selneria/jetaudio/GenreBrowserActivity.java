/*
 * Lists the media store's audio genres as a list or grid and runs playback, playlist, favorites,
 * tag-editing and deletion actions on them. Rows arrive asynchronously: queryCursor starts a query
 * on the adapter's AsyncQueryHandler, whose completion calls onCursorChanged, and
 * GenreAdapter.changeCursor then stores the cursor in mCursor and calls applyCursor to refresh the
 * title count and drop the cached play-all list. GenreAdapter keeps a CheckedItem array of genre
 * ids in cursor order for multi-select; ensureItems builds it from the cursor, and
 * updateTitleCount clears it on every cursor change. Actions that need the tracks of several
 * genres go through loadSelectedTracks, which runs a LoadTracksTask over the checked ids and
 * returns the joined track list plus each genre's start offset to a ResultCallback. Swipe buttons
 * end in onContextAction, and context menus in getExtraMenuItems; both first load mContextGenreId
 * and mContextGenreName from the cursor row that the action handlers read.
 */
package com.selneria.jetaudio;

import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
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

import com.selneria.jetaudio.dialog.CreatePlaylistDialog;
import com.selneria.jetaudio.ui_component.JRoundCheckBox;
import com.selneria.jetaudio.ui_component.SwipeLayout.SwipeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import unnamed.ArrayUtils;
import unnamed.ArtworkCache;
import unnamed.ItemHolder;
import unnamed.AdsUtils;
import unnamed.SwipeCursorAdapter;
import unnamed.BuildUtils;
import unnamed.DisplayUtils;
import unnamed.FeatureFlags;
import unnamed.LatencyKeyUtil;
import unnamed.Logger;
import unnamed.MediaFile2;
import unnamed.PlaylistPickerDialog;
import unnamed.SearchParams;
import unnamed.ThemeColors;
import unnamed.ThemeUtils;

/**
 * Implements ServiceConnection so that onCreate can pass the activity itself as the connection to
 * MediaUtils.bindToService.
 */
public class GenreBrowserActivity extends Browser_Base implements View.OnCreateContextMenuListener, ServiceConnection
{
    public GenreAdapter mAdapter;
    public Cursor mCursor;
    /**
     * Current search text. While it is empty, appendNameFilter adds no clause, so every genre with
     * a non-empty name is listed.
     */
    public String mGenreFilter = "";

    /**
     * Play-all cache filled by playGenreTracksQueued: per genre id, the index in mPlayAllTracks
     * where that genre's tracks begin. resetPlayAllInfo sets both fields to null on each cursor
     * change and each track-sort broadcast, which forces the next play-all to reload.
     */
    public HashMap<Long, Integer> mGenreOffsets;
    public ArrayList<MediaFile2> mPlayAllTracks;

    /**
     * Position of the row last opened with a click. In list mode, bindView marks that row's
     * expander as selected; -1 means no row.
     */
    public int mCurrentPosition = -1;
    /**
     * Genre that context-menu and swipe actions work on, set by loadContextGenre. A failed read
     * leaves -1 and an empty name, and the id >= 0 checks in onContextItemSelected and
     * onActivityResult then skip the action.
     */
    public long mContextGenreId;
    public String mContextGenreName;

    /**
     * Genre to scroll to after the next cursor arrives, set by the go-to action. onCursorUpdated
     * acts on it only when it is above 0 and resets it to -1 after every cursor update.
     */
    public long mPendingSelectGenreId = -1;

    public GridView mGridView;
    /**
     * Whether cells show genre artwork. bindView reads it to size icon areas and choose the kind
     * of artwork request; the ShowAlbumart settings broadcast updates it.
     */
    public boolean mShowAlbumart;

    /**
     * Receives the four playback broadcasts registered in onCreate and keeps the grid's highlight,
     * the play-all cache and the playback window in step with them.
     */
    public BroadcastReceiver mTrackListListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unless the flag limits redraws to metadata changes, every broadcast redraws the
            // visible cells so the current-genre highlight follows playback.
            if (!FeatureFlags.invalidateOnMetaChangeOnly()) {
                GenreBrowserActivity.this.mGridView.invalidateViews();
            }

            String action = intent.getAction();
            Logger.log("GenreBrowser: TrackListListener: " + action);

            // A new track sort changes the order of tracks inside each genre, so the cached
            // play-all list and its offsets would be stale. They are dropped and rebuilt on the
            // next play-all.
            if (action.equals("com.selneria.jetaudio.tracksortchanged")) {
                resetPlayAllInfo();
            } else if (action.equals("com.selneria.jetaudio.metachanged")) {
                if (FeatureFlags.invalidateOnMetaChangeOnly()) {
                    GenreBrowserActivity.this.mGridView.invalidateViews();
                }

                refreshPlaybackWindow(true, true);

                // The album tint is applied at once only when activityState is 3. Otherwise
                // mIsPaused is set and onResume applies the tint later.
                if (activityState == 3)
                    applyAlbumTint(mGridView, layoutStyle, null);
                else
                    mIsPaused = true;
            } else {
                // Queue and play-state changes refresh the playback window with a different first
                // argument than metadata changes do, and they skip the tint update.
                refreshPlaybackWindow(false, true);
            }
        }
    };

    /**
     * Re-queries the genres. onCursorChanged posts it with a one-second delay when no cursor is
     * left after an update, and onDestroy removes it so it cannot run on a destroyed activity.
     */
    public final Runnable mFontModeRefreshTask = new Runnable() {
        @Override
        public void run() {
            if (GenreBrowserActivity.this.mAdapter != null)
            {
                GenreBrowserActivity.this.queryCursor();
            }
        }
    };

    /**
     * Created the first time the root_music_folder setting arrives and reused after that.
     * onDestroy removes it from the grid's queue.
     */
    public Runnable mFontChangeHandler = null;
    /**
     * Genre ids whose rows are deleted from the genre table once track deletion succeeds. Both
     * confirm methods set it, and onActivityResult reads it back for request code 10.
     */
    public long[] mToDelIds = null;

    /**
     * Clearing both fields together keeps the invariant that the offsets always belong to the
     * cached track list. playGenreTracksQueued reloads whenever either one is null.
     */
    private void resetPlayAllInfo()
    {
        Logger.log("PL: reset play all info");
        mPlayAllTracks = null;
        mGenreOffsets = null;
    }

    /**
     * Posting to the grid's queue runs updateBackground only after onCreate has returned and the
     * grid is attached.
     */
    private void scheduleRefresh() {
        mGridView.post(new Runnable() {
            @Override
            public void run() {
                GenreBrowserActivity.this.updateBackground();
            }
        });
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // The layout style is stored under the key getSubtitle chooses, with getLayoutMode as the
        // default. For example, in browser mode 2 the key is "layout_style_preferences_genre2" and
        // the default is 7 or 8; in any other mode the key is "layout_style_preferences_genre" and
        // the default is 1.
        mCurrentPosition = -1;
        layoutStyle = Integer.valueOf(this.prefs.getString(getSubtitle(), String.valueOf(getLayoutMode())));

        mShowAlbumart = this.prefs.getBoolean("ShowAlbumartOnGenreTab", true);
        // The stored text size setting becomes pendingStyle. updateDrawerPadding later passes it
        // to setTextStyle for list rows.
        pendingStyle = Integer.valueOf(this.prefs.getString("layout_textsize", "0"));
        applyThemeColors(Integer.valueOf(this.prefs.getString("layout_theme_preferences", "0")), layoutStyle);
        // The ArtworkCache serves as layoutManager. Through it, artwork requests are queued and
        // grid margins, text sizes and column widths are read; onDestroy releases it.
        this.layoutManager = new ArtworkCache(this, this, this.layoutStyle);
        // The receiver is registered before the views exist. This is why its handlers use the grid
        // only when a broadcast arrives, not at registration.
        IntentFilter f = new IntentFilter();
        f.addAction("com.selneria.jetaudio.metachanged");
        f.addAction("com.selneria.jetaudio.queuechanged");
        f.addAction("com.selneria.jetaudio.playstatechanged");
        f.addAction("com.selneria.jetaudio.tracksortchanged");
        Logger.registerReceiver(this, this.mTrackListListener, f);

        setContentView(R.layout.media_picker_activity_grid);

        ThemeUtils.applyWindowTheme(this);

        // setupTabs receives the genre tab's id. The same id is sent to TrackBrowserActivity as
        // "tabname" when a genre is opened.
        setupTabs(R.id.genretab);

        setupListView();
        setupToolbar();
        scheduleRefresh();
        initViews(false, 0);
        setGenreTitle();

        setActionBarTitle(" ");

        // A new adapter starts with whatever mCursor holds and is filled by the async query. If an
        // adapter already exists, it is rebound to this activity and keeps its cursor, and a query
        // runs only when that cursor is null.
        if (mAdapter == null) {
            mAdapter = new GenreAdapter(this, MediaUtils.getItemLayout(this.layoutStyle), this.mCursor);
            // View style 0 is the list layout. In that style, row height and text sizes are
            // applied now. In grid styles the column width depends on the grid's measured width,
            // so updateDrawerPadding takes effect only after layout.
            if (MediaUtils.getViewStyle(this.layoutStyle) == 0) {
                updateDrawerPadding();
            }
            this.mGridView.setAdapter(this.mAdapter);

            // The query starts only when MediaUtils.canQueryMedia allows it. Otherwise the adapter
            // stays empty until another path, such as onMediaContentChanged, queries again.
            if (MediaUtils.canQueryMedia(this)) {
                queryCursor();
            }
        } else {
            mAdapter.setActivity(this);
            mGridView.setAdapter(mAdapter);

            mCursor = mAdapter.getCursor();
            if (mCursor != null)
                onCursorChanged(mCursor);
            else {
                queryCursor();
            }
        }

        // The activity binds as its own ServiceConnection. playbackService, which the play and
        // favorite actions use, is read from the base class.
        this.mediaLibrary = MediaUtils.bindToService(this, this);

        // reloadGenres passes the genre table's URI to openUri only when the content-observer flag
        // is on. registerDownloadReceiver then hooks the base class's download actions.
        reloadGenres();
        registerDownloadReceiver();
    }

    private void reloadGenres() {
        if (FeatureFlags.useContentObserver()) {
            Uri ContentUri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
            openUri(ContentUri);
        }
    }

    private void setGenreTitle() {
        setTitleRes(R.string.genre_title);
    }

    private void setupToolbar() {
        setupTopStatusbar();
        setupMultiSelectToolbar();
    }

    private void setupListView() {
        mGridView = (GridView) findViewById(R.id.list);
        updateGridColumns(mGridView, layoutStyle, getBrowserMode());
        mGridView.setTextFilterEnabled(true);
        // Item clicks run in a fixed order: first closeOpenAdapter, then the select-mode toggle,
        // then the double-tap check, and only then is the genre opened. Any exception is
        // swallowed, so a failed click does nothing.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // If closeOpenAdapter returns true, it has handled this click and nothing else
                    // happens.
                    if (!GenreBrowserActivity.this.closeOpenAdapter()) {
                        // In select mode a tap only flips the row's checkbox state. It never opens
                        // the genre.
                        if (mAdapter != null && mAdapter.isSelectMode()) {
                            mAdapter.toggleItem(position);
                            return;
                        }
                        // Only taps that isDoubleTap rejects open the genre. mCurrentPosition
                        // records the row for bindView's selection marker.
                        if (!GenreBrowserActivity.this.isDoubleTap(position)) {
                            mCurrentPosition = position;
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setClass(GenreBrowserActivity.this, TrackBrowserActivity.class);
                            // The row id is the cursor's "_id" column, and it is sent as a string.
                            // TrackBrowserActivity receives "genre_id", the genre tab id and
                            // parent_type 1.
                            intent.putExtra("genre_id", String.valueOf(id));
                            intent.putExtra("tabname", R.id.genretab);
                            intent.putExtra("parent_type", 1);
                            GenreBrowserActivity.this.startActivityWithTransition(intent);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
        // Asks the base class to restore the grid's scroll position once it is laid out.
        super.scheduleScrollRestore(mGridView, true);
    }

    /**
     * Returns the preference key that stores this tab's layout style. Browser mode 2 uses its own
     * key so that each mode keeps its own style. handleSettingsBroadcast also reads this key as an
     * intent extra.
     */
    @Override
    public String getSubtitle()
    {
        if (getBrowserMode() == 2)
            return "layout_style_preferences_genre2";
        return "layout_style_preferences_genre";
    }

    /**
     * Returns the default layout style when none is stored. Browser mode 2 gets 8 on devices whose
     * needVeryBigAD resource is true and 7 otherwise; every other mode gets 1.
     */
    @Override
    public int getLayoutMode() {
        if (getBrowserMode() == 2)
            if (getResources().getBoolean(R.bool.needVeryBigAD))
                return 8;
            else {
                return 7;
            }
        return 1;
    }

    @Override
    public void onLayoutChanged()
    {
        super.onLayoutChanged();
        updateBackground();
    }

    /**
     * Loads the checked genres' tracks with details, then hands the item and the list to the base
     * class's onMultiSelectAction. Nothing happens when no genre is checked, because
     * loadSelectedTracks then never calls back.
     */
    private void performSelectionAction(int item, boolean close) {
        try {
            loadSelectedTracks(new ResultCallback() {
                public void onTracksLoaded(ArrayList<MediaFile2> tracks, HashMap<Long, Integer> offsets)
                {
                    try {
                        GenreBrowserActivity.this.onMultiSelectAction(item, close, null, tracks);
                    } catch (Exception ignored) {
                    }
                }
            }
            , true);
        } catch (Exception ignored) {
        }
    }

    /**
     * The background falls back to the theme color only when applyAlbumTint reports it did not
     * tint the grid.
     */
    private void updateBackground() {
        if (!applyAlbumTint(this.mGridView, this.layoutStyle, null))
            this.mGridView.setBackgroundColor(ThemeUtils.getBackgroundColor());
    }

    /**
     * needQuery rebuilds the CheckedItem array when it is missing. Without it, getItemCount
     * returns 0 and scrollToCurrentItem cannot find any row.
     */
    private void refreshListAndSelect(boolean needQuery, boolean always, int position)
    {
        if (mAdapter == null) return;

        if (needQuery) {
            mAdapter.ensureItems();
        }

        scrollToCurrentItem(always, position);
    }

    /**
     * Backs the "go to current song" action (id 37). It sets playingId to the genre the service
     * reports so that the next bind of that row blinks, then forces a scroll to the current genre.
     */
    private void refreshPlaybackState() {
        try {
            MediaPlaybackService service = this.playbackService;
            if (service != null) {
                if (mAdapter != null) {
                    mAdapter.playingId = service.getPlayingGenreId();
                    mAdapter.notifyDataSetChanged();
                }
            }
            refreshListAndSelect(true, true, -1);
        } catch (Exception ignored) {
        }
    }

    /**
     * Scrolls only when forced, when a position is given, or when mIsExpanded is set. With no
     * position given, it looks up the row of MediaUtils.getCurrentGenreId among the built items.
     * If that genre is absent, scrollToPosition receives -1.
     */
    @Override
    public void scrollToCurrentItem(boolean force, int position) {
        if (mIsExpanded || force || position >= 0) {
            long currentId = MediaUtils.getCurrentGenreId();
            // A negative current genre id means nothing is playing from a genre, and no scroll
            // happens.
            if (currentId >= 0L) {
                if (mAdapter != null && mAdapter.getItemCount() > 0) {
                    if (position < 0) {
                        position = -1;
                        try {
                            position = mAdapter.findGenrePosition(currentId);
                        } catch (Exception ignored) {
                        }
                    }
                    scrollToPosition(mAdapter, position);
                }
            }
        }
        // mIsExpanded is cleared on every call, scroll or not, so an expand request affects only
        // the next call.
        mIsExpanded = false;
    }

    /**
     * Runs on media store changes. It drops cached artwork of kind 2, the kind bindView requests
     * for "genre_" keys, and then re-queries so counts and names follow the store.
     */
    @Override
    public void onMediaContentChanged()
    {
        super.onMediaContentChanged();

        try {
            if (mAdapter != null) {
                Logger.log("CONTENT: GenreBrowser: onContentChanged by observer");
                ArtworkCache.invalidate(2);
                queryCursor();
            }
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Moves the shared cursor to the row and reads its id and name. The name is localized, then
     * decoded with the activity's charsetName, and falls back to the unknown-genre string. Any
     * failure, such as a position past the end, leaves id -1 and an empty name.
     */
    private void loadContextGenre(int position)
    {
        try {
            mCursor.moveToPosition(position);

            int curIdx = mCursor.getColumnIndexOrThrow("_id");
            mContextGenreId = mCursor.getLong(curIdx);
            curIdx = mCursor.getColumnIndexOrThrow("name");
            mContextGenreName = mCursor.getString(curIdx);
            mContextGenreName = MediaUtils.localizeGenreName(this, mContextGenreName);
            mContextGenreName = LatencyKeyUtil.decodeTextOrDefault(mContextGenreName, getString(R.string.unknown_genre_name), this.charsetName);
        }
        catch (Exception ignored) {
            mContextGenreId = -1;
            mContextGenreName = "";
        }
    }

    /**
     * Only turns select mode on; hideMultiSelect turns it off.
     */
    @Override
    public void toggleMultiSelect()
    {
        super.toggleMultiSelect();
        try
        {
            // The base class decides whether the multi-select bar is shown. The adapter enters
            // select mode only when the bar is now visible, and entering builds the checked items.
            if (this.isMultiSelectVisible())
            {
                this.mAdapter.setSelectMode(true);
            }
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Deletes one genre. When the genre has tracks, MediaUtils.deleteTracks asks for confirmation
     * with the message built here, and the genre row is removed only in onComplete or through
     * onActivityResult code 10. A genre without tracks has its row removed at once, with no
     * prompt.
     */
    private void confirmDeleteGenre(final long id, String name)
    {
        final long[] delIds = MediaUtils.getGenreTrackIds(this, id, false);
        String message = "";
        // This fallback message is kept only when formatting delete_confirm_general throws.
        message = getString(R.string.delete_item) + " \"" + name + "\"?";

        try {
            message = String.format(getString(R.string.delete_confirm_general), name);
        }
        catch (Exception ignored)
        {
        }

        if (delIds != null && delIds.length > 0) {
            // Stored for onActivityResult, which deletes these genre rows when the deletion result
            // for request code 10 comes back OK.
            mToDelIds = new long[] { id };

            MediaUtils.deleteTracks(this, delIds, message, new MediaUtils.OperationCallback() {
                @Override
                public void onComplete(boolean result) {
                    deleteGenreIds(new long [] {id});
                }

                @Override
                public void onCancel() {
                }
            });
        }
        else {
            deleteGenreIds(new long [] {id});
        }
    }

    /**
     * Multi-select version of confirmDeleteGenre: genreIds are the checked genres and trackIds
     * their loaded tracks. If trackIds is null, the format call throws, the plain fallback message
     * stays, and the genre rows are removed without deleting any track.
     */
    private void confirmDeleteTrackIds (final long[] genreIds, final long[] trackIds)
    {
        String message = "";
        message = getString(R.string.delete_item) + "?";

        try
        {
            message = String.format(getString(R.string.delete_file_desc), trackIds.length);
        }
        catch (Exception ignored)
        {
        }

        if (trackIds != null && trackIds.length > 0) {
            mToDelIds = genreIds;

            MediaUtils.deleteTracks(this, trackIds, message, new MediaUtils.OperationCallback() {
                @Override
                public void onComplete(boolean result) {
                    deleteGenreIds(genreIds);
                }

                @Override
                public void onCancel() {
                }
            });
        }
        else {
            deleteGenreIds(genreIds);
        }
    }

    /**
     * Deletes the genre rows with one "_id IN (...)" clause built by MediaUtils.buildInClause. It
     * then leaves multi-select and posts a content change so the list re-queries. A null or empty
     * array, or a failing delete, changes nothing.
     */
    private void deleteGenreIds(long[] ids)
    {
        try {
            if (ids != null && ids.length > 0) {
                ContentResolver resolver = this.getContentResolver();
                String where = MediaUtils.buildInClause(android.provider.MediaStore.Audio.Genres._ID, ids);
                resolver.delete(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, where, null);

                hideMultiSelect();
                postContentChanged(0);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Handles the multi-select delete and tag-edit items. Tracks load without details because only
     * their ids are used. The checked genre ids are read inside the callback, after loading, so
     * they match what was loaded.
     */
    private void runMultiSelectAction(final int item) {
        loadSelectedTracks(new ResultCallback()
        {
            public void onTracksLoaded (ArrayList<MediaFile2> tracks, HashMap<Long, Integer> offsets)
            {
                try
                {
                    long[] genreIds = GenreBrowserActivity.this.mAdapter.getCheckedIds();
                    long[] trackIds = MediaFile2.toIdArray(tracks);

                    if (item == R.id.idMultiSelect2_delete)
                    {
                        confirmDeleteTrackIds(genreIds, trackIds);
                    }
                    else
                        if (item == R.id.idMultiSelect2_editTag)
                        {
                            GenreBrowserActivity.this.openTagEditorForSongs(trackIds);
                        }
                }
                catch (Exception ignored) {
                }
            }
        }, false);
    }

    /**
     * Runs a menu or swipe action on mContextGenreId, which must be loaded first by
     * loadContextGenre or getExtraMenuItems. The ids match those that getExtraMenuItems adds and
     * that the swipe buttons record. Returns false for unknown ids and when a handler throws.
     */
    @Override
    public boolean handleCommonMenuItem(int item) {
        if (super.handleCommonMenuItem(item)) {
            return true;
        }

        try {
            switch (item) {
                case 1: {
                    // Add to playlist. The picker opens only when the genre has tracks.
                    ArrayList<MediaFile2> tracks = MediaUtils.getGenreTracks(this, mContextGenreId, true);
                    if (!ArrayUtils.isEmpty(tracks)) {
                        new PlaylistPickerDialog(this, tracks, null, null, false).show();
                    }
                    return true;
                }

                case 5:
                    playGenreTracksDirect(mContextGenreId, false);
                    return true;

                case 7:
                    // Go to the genre. The id is kept for onCursorUpdated, which scrolls to it and
                    // may highlight it once the reloaded cursor arrives.
                    mPendingSelectGenreId = mContextGenreId;
                    exitSearchMode();
                    return true;

                case 10:
                    confirmDeleteGenre(mContextGenreId, mContextGenreName);
                    return true;

                case 28:
                    // Cases 28 and 58 differ only in the mode passed to addSongsToPlaylist. Their
                    // menu labels are "add to" and "insert into" the now-playing list.
                    addSongsToPlaylist(MediaUtils.getGenreTracks(this, mContextGenreId, true), 3);
                    return true;

                case 37:
                    refreshPlaybackState();
                    return true;

                case 52:
                    openTagEditorForSongs(MediaUtils.getGenreTrackIds(this, mContextGenreId, true));
                    return true;

                case 58:
                    addSongsToPlaylist(MediaUtils.getGenreTracks(this, mContextGenreId, true), 2);
                    return true;

                case 60:
                    playGenreTracksDirect(mContextGenreId, true);
                    return true;

                case 61:
                    // Play all from this genre. With the confirm flag on, playGenreTracks may
                    // first ask through showSwipePlayDialog. Otherwise the cached play-all list is
                    // played from this genre's offset.
                    if (FeatureFlags.confirmBeforePlayAll()) {
                        playGenreTracks(mContextGenreId, false, false);
                    } else {
                        playGenreTracksQueued(mContextGenreId, false, false, true);
                    }
                    return true;

                // The genre's tracks are added to favorites only while a playback service is
                // bound. The item still counts as handled when there is none.
                case 111: {
                    ArrayList<MediaFile2> tracks = MediaUtils.getGenreTracks(this, mContextGenreId, true);
                    MediaPlaybackService service = this.playbackService;
                    if (service != null) {
                        service.addToFavorites(tracks, true, true);
                    }
                    return true;
                }

                default:
                    return false;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Loads the pressed row first so that every handler works on that genre. Items are grouped as
     * play (0), collect (1) and manage (2); go-to appears only when hasPlaybackItem is true. The
     * returned array's first entry is the menu header, and null is returned when building fails.
     */
    @Override
    public String[] getExtraMenuItems(Menu menu, int view, int idx, long id) {
        try {
            loadContextGenre(idx);
            menu.add(0, 61, 0, R.string.play_all_from_this);
            menu.add(0, 58, 0, R.string.insertToNowPlayingPlaylist_contextmenu);
            menu.add(0, 28, 0, R.string.addToNowPlayingPlaylist_contextmenu);
            menu.add(0, 5, 0, R.string.play_selection);
            menu.add(0, 60, 0, R.string.play_shuffle);


            menu.add(1, 111, 0, R.string.add_to_favorites);
            menu.add(1, 1, 0, R.string.add_to_playlist);
            if (hasPlaybackItem()) {
                menu.add(2, 7, 0, R.string.go_to);
            }
            menu.add(2, 10, 0, R.string.delete_item);
            menu.add(2, 52, 0, R.string.action_item_edit_tag);

            String[] result = new String[2];
            result[0] = mContextGenreName;
            return result;
        }
        catch (Exception ignored) {

        }
        return null;
    }

    /**
     * Common items are added twice, once before and once after this tab's items (the second
     * argument is true, then false). The tab's play-all, shuffle-all, party-shuffle and
     * go-to-current items therefore sit between the two sets.
     */
    @Override
    public void applyMenuOptions(Menu menu, boolean canBeSearched)
    {
        super.applyMenuOptions(menu, canBeSearched);
        try {
            addCommonMenuItems(menu, true, canBeSearched, false);

            menu.add(1, 61, 0, R.string.play_all).setIcon(getTintedDrawable(R.drawable.ic_menu_play));
            menu.add(1, 60, 0, R.string.shuffle_all).setIcon(getTintedDrawable(R.drawable.ic_menu_shuffle));
            menu.add(1, 8, 0, R.string.party_shuffle).setIcon(R.drawable.ic_menu_empty);

            menu.add(2, 37, 0, R.string.goto_current_song).setIcon(getTintedDrawable(R.drawable.ic_menu_goto_current));

            addCommonMenuItems(menu, false, canBeSearched, false);
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Options-menu actions on the whole tab. They pass -1 as the genre id, which has no entry in
     * the offsets map, so playGenreTracksQueued plays the full list from its start, or a shuffled
     * copy for item 60.
     */
    @Override
    public boolean handleMenuAction(int item) {
        if (super.handleMenuAction(item)) {
            return true;
        }

        switch (item) {
            case 61:
                if (FeatureFlags.confirmBeforePlayAll()) {
                    playGenreTracks(-1L, false, false);
                } else {
                    playGenreTracksQueued(-1L, false, false, true);
                }

                return true;

            case 60:
                if (FeatureFlags.confirmBeforePlayAll()) {
                    playGenreTracks(-1L, false, true);
                } else {
                    playGenreTracksQueued(-1L, false, true, true);
                }

                return true;


            case 37:
                refreshPlaybackState();
                return true;
        }
        return false;
    }

    /**
     * Multi-select toolbar actions. Add and play-next items load the checked genres' tracks with
     * details; delete and tag editing load ids only. Play and shuffle use only the checked genres,
     * unlike the options menu's play-all.
     */
    @Override
    public boolean onDownloadAction(int item) {
        switch (item) {
            case R.id.idMultiSelect2_addToFavorites:
            case R.id.idMultiSelect2_addToNowPlaying:
            case R.id.idMultiSelect2_addToPlaylist:
            case R.id.idMultiSelect2_playNext:
                performSelectionAction(item, false);
                return true;

            case R.id.idMultiSelect2_delete:
            case R.id.idMultiSelect2_editTag:
                runMultiSelectAction(item);
                return true;

            case R.id.idMultiSelect2_play:
                playAllTracks(false, false);
                return true;

            case R.id.idMultiSelect2_selectAll:
                // Select-all follows the toolbar checkbox's new state, and the bar's counts are
                // updated through setAllChecked.
                if (this.isSelectAllChecked()) {
                    this.mAdapter.setAllChecked(true, true);
                }
                else
                {
                    this.mAdapter.setAllChecked(false, true);
                }
                return true;

            case R.id.idMultiSelect2_shuffle:
                playAllTracks(false, true);
                return true;
        }

        return super.onDownloadAction(item);
    }

    /**
     * Runs from changeCursor whenever the cursor really changes. updateTitleCount clears the
     * checked items first, so select mode rebuilds them from the new rows and selections are lost.
     * The play-all cache is dropped because its offsets index the old rows.
     */
    private void applyCursor(Cursor c) {
        try {
            updateTitleCount(c);

            if (this.mAdapter.isSelectMode()) {
                this.mAdapter.loadItems(c);
            }

            resetPlayAllInfo();

            if (this.isMultiSelectVisible()) {
                // Updates the bar's counts with the rebuilt items. Outside select mode the items
                // were just cleared, so both counts would read 0.
                int checkedCount = this.mAdapter.getCheckedCount();
                int allCount = this.mAdapter.getItemCount();

                updateMultiSelectBar(checkedCount, allCount);
            }
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Called by QueryHandler when an async query finishes; cursor may be null.
     */
    public void onCursorChanged(Cursor cursor)
    {
        // With the adapter gone (after onDestroy) no one would own the cursor, so it is closed
        // here.
        if (mAdapter == null) {
            if (cursor != null)
                cursor.close();
            return;
        }

        mAdapter.onCursorUpdated(cursor);

        // mCursor is still null after the update when the query returned nothing or the activity
        // is finishing. The context menu is closed because its row is gone, and a retry is
        // scheduled in one second.
        if (mCursor == null) {
            closeContextMenu();
            mGridView.postDelayed(mFontModeRefreshTask, 1000L);
        } else {
            setGenreTitle();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        if (!contextMenuDisabled) {
            try {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                // getExtraMenuItems adds the items and loads the row's genre. The header title is
                // set only when it succeeds.
                String[] titles = getExtraMenuItems(menu, view.getId(), info.position, info.id);
                if (titles != null) {
                    menu.setHeaderTitle(titles[0]);
                    applyContextMenuStyle(menu);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Handles the base class's playlist submenu. Item 3 adds the context genre's tracks to the
     * playlist whose id the item's intent carries; item 4 opens the create-playlist screen with
     * request code 4.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (super.onContextItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
            case 3:
                if (mContextGenreId >= 0L) {
                    ArrayList<MediaFile2> tracks = MediaUtils.getGenreTracks(this, mContextGenreId, true);
                    MediaUtils.addToPlaylist(this, item.getIntent().getLongExtra("playlist", 0L), tracks, false);
                }
                return true;

            case 4: {
                Intent intent = new Intent();
                intent.setClass(this, CreatePlaylistDialog.class);
                startActivityForResult(intent, 4);
                return true;
            }
        }
        return false;
    }

    /**
     * Teardown order: pending runnables are removed, the adapter's cursor is released, and the
     * adapter is detached and nulled, so a query finishing later is closed in onCursorChanged.
     * Then the receiver is unregistered. layoutManager is released only after super.onDestroy.
     */
    @Override
    public void onDestroy() {
        Logger.log("GenreBrowser : onDestroy");

        if (this.mGridView != null) {
            this.mGridView.removeCallbacks(this.mFontModeRefreshTask);
            this.mGridView.removeCallbacks(this.mFontChangeHandler);
        }
        if (this.mAdapter != null) {
            // changeCursor(null) also sets mCursor to null and runs applyCursor, which clears the
            // checked items.
            this.mAdapter.changeCursor(null);
        }
        if (this.mGridView != null) {
            this.mGridView.setAdapter(null);
        }

        this.mAdapter = null;

        Logger.unregisterReceiver(this, this.mTrackListListener);
        this.playbackService = null;

        hideMultiSelect();

        super.onDestroy();

        this.layoutManager.release();
    }

    /**
     * Applies a tint that the metadata broadcast deferred while the activity was not in state 3.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mIsPaused)
            applyAlbumTint(mGridView, layoutStyle, null);
        mIsPaused = false;
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        Logger.log("GenreBrowser : onStop");
        super.onStop();
        // Leaving the screen always ends multi-select, so no checked genres survive a stop.
        hideMultiSelect();
    }

    /**
     * Unchecks everything and updates the bar while select mode is still on, then leaves select
     * mode, which redraws rows without checkboxes.
     */
    @Override
    public void hideMultiSelect()
    {
        super.hideMultiSelect();
        try {
            if (mAdapter != null) {
                mAdapter.setAllChecked(false, true);
                mAdapter.setSelectMode(false);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Ignores position and loads the artwork of the context genre, keyed "genre_" plus its id.
     * Returns null when loading fails.
     */
    @Override
    public Bitmap getAlbumBitmap(int position)
    {
        try {
            return ArtworkCache.loadBitmap(this, 250, 2, "genre_" + mContextGenreId, -1L, -1L, -1L, true, 3);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * With the adapter's query handler, queryGenres only starts the async query and returns null;
     * the cursor arrives in onCursorChanged. Without an adapter nothing is queried.
     */
    public final Cursor queryCursor()
    {
        if (mAdapter != null)
        {
            Logger.log("GenreBrowser: getCursor: constraint: " + mGenreFilter);
            return queryGenres(mAdapter.getQueryHandler(), mGenreFilter);
        }
        return null;
    }

    /**
     * Re-queries only when LatencyKeyUtil.isSame reports the new text differs from mGenreFilter,
     * so repeated identical filters cause no query. Returns false in every case.
     */
    @Override
    public boolean onFilterTextChanged(String path)
    {
        super.onFilterTextChanged(path);

        Logger.log("Query: Filter: " + path);

        try
        {
            if (!LatencyKeyUtil.isSame(path, this.mGenreFilter))
            {
                this.mGenreFilter = path;
                queryCursor();
                // Resets the list position only when hasPlaybackItem is true.
                if (hasPlaybackItem()) {
                    resetListPosition(this.mAdapter);
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    public boolean onSearchExpandChanged(boolean expand)
    {
        boolean ret = super.onSearchExpandChanged(expand);

        // Header 1 of the grid is shown while search is expanded and hidden otherwise.
        setHeaderVisible(this.mGridView, 1, expand);

        return ret;
    }

    /**
     * Column order of every genre query. The adapter looks columns up by name, so the order itself
     * is not relied on.
     */
    public static final String[] PROJECTION = {
        "_id", "name"
    };

    /**
     * Appends a LIKE clause and a word clause for the genre name, both inside one pair of
     * parentheses, so the "name != ''" condition that queryGenres appends after them applies to
     * the whole filter. An empty or null filter appends nothing.
     */
    public static void appendNameFilter(String filter, SearchParams searchData) {
        if (!TextUtils.isEmpty(filter)) {
            try {
                searchData.append("(");
                MediaUtils.appendLikeClause("name", filter, searchData);
                MediaUtils.appendWordsClause(new String[]{"name"}, filter, searchData);
                searchData.append(")");
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Selects named genres matching filter, sorted by name. With a handler the query runs
     * asynchronously with token 0 and null is returned; with a null handler, as
     * runQueryOnBackgroundThread passes, it runs synchronously and returns the cursor.
     */
    public final Cursor queryGenres(AsyncQueryHandler asyncQueryHandler, String filter) {
        Uri uri = android.provider.MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
        SearchParams searchData = new SearchParams();
        appendNameFilter(filter, searchData);
        // Genres with an empty name are never listed, with or without a filter.
        searchData.appendAnd("name != ''");
        Cursor ret = null;
        if (asyncQueryHandler != null)
        {
            asyncQueryHandler.startQuery(0, null, uri, PROJECTION, searchData.getSelection(),
                    searchData.getSelectionArgs(), "name");
        }
        else
        {
            ret = MediaUtils.query(this, uri, PROJECTION, searchData.getSelection(),
                searchData.getSelectionArgs(), "name");
        }
        return ret;
    }

    /**
     * Unfiltered synchronous form of queryGenres for callers that only have a Context.
     */
    public static Cursor queryGenreCursor(Context context)
    {
        Uri uri = android.provider.MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
        SearchParams searchData = new SearchParams();
        searchData.appendAnd("name != ''");
        Cursor ret = MediaUtils.query(context, uri, PROJECTION, searchData.getSelection(), searchData.getSelectionArgs(), "name");
        return ret;
    }

    /**
     * Clears the checked items on every cursor change. When hasPlaybackItem is false it shows the
     * genre count in the info text and the action bar subtitle. For example, 12 rows give "[" +
     * formatGenreCount(12) + "]". A null or closed cursor counts as 0 and shows the no-music
     * message.
     */
    public final void updateTitleCount(Cursor cursor) {
        try {
            if (mAdapter != null)
                mAdapter.clearItems();

            if (!hasPlaybackItem()) {
                int total = 0;

                if (cursor != null && !cursor.isClosed())
                    total = cursor.getCount();
                String title = "[" + LatencyKeyUtil.formatGenreCount(this, total) + "]";

                this.infoText2.setText(title);
                setActionBarSubtitle(title);
                showNoMusicMessage(total <= 0);

            }
        }
        catch (Exception ignored)
        {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            // Request 1030 carries song ids and a playlist URI. The playlist id is the URI's last
            // path segment, and nothing is added unless the result is OK (-1) and ids are present.
            case 1030:
                if (resultCode == -1) {
                    try {
                        Uri uri = intent.getData();
                        if (uri != null) {
                            long[] ids = intent.getLongArrayExtra("song_ids");
                            if ((ids != null) && (ids.length > 0))
                                MediaUtils.addToPlaylist(this, Long.valueOf(uri.getLastPathSegment()), ids, false);
                        }
                    }
                    catch (Exception ignored) {
                    }
                }
                break;

            // Request 4 is the create-playlist screen. The context genre's tracks go into the new
            // playlist when a valid genre is loaded.
            case 4:
                if (resultCode == -1) {
                    try {
                        Uri uri = intent.getData();
                        if (uri != null) {
                            if (mContextGenreId >= 0L) {
                                ArrayList<MediaFile2> temp;
                                temp = MediaUtils.getGenreTracks(this, mContextGenreId, true);

                                MediaUtils.addToPlaylist(this, Long.valueOf(uri.getLastPathSegment()), temp, false);
                            }
                        }

                    }
                    catch (Exception ignored) {
                    }
                }
                break;

            // Request 10 is the result of a track deletion. MediaUtils handles the result first;
            // the genre rows in mToDelIds are removed only when it is OK.
            case 10:
                MediaUtils.handleDeleteResult(this, resultCode, true);

                if (resultCode == -1) {
                    deleteGenreIds(mToDelIds);
                }
                break;
        }
    }

    /**
     * Runs a LoadTracksTask over the checked genre ids, in item order. When nothing is checked, or
     * the items are not built, it returns and the callback never runs. The same happens when the
     * task is cancelled or fails.
     */
    public final void loadSelectedTracks(final ResultCallback callback, boolean withTrackDetails)
    {
        try {
            long[] ids = this.mAdapter.getCheckedIds();
            if (ids == null || ids.length <= 0) return;

            new LoadTracksTask(this, this, ids, withTrackDetails, callback).execute(new String[0]); }
        catch (Exception e) {
        }
    }

    /**
     * Plays the checked genres. With an empty queue they play directly. Otherwise
     * showSwipePlayDialog asks first: item 1 plays without the playTracks step, item 2 plays with
     * it, and any other answer does nothing.
     */
    public final void playAllTracks(final boolean addToTop, final boolean enableShuffle)
    {
        try {
            if (!this.playbackService.hasQueue()) {
                playAllShuffled(addToTop, enableShuffle, true);
                return;
            }

            showSwipePlayDialog(enableShuffle, new Activity_Base.ActionCallback()
            {
                public void onItemSelected(int item)
                {
                    if (item == 1) {
                        playAllShuffled(addToTop, enableShuffle, false);
                    }
                    else if (item == 2) {
                        playAllShuffled(addToTop, enableShuffle, true);
                    }
                }
            });
        } catch (Exception ignored) { }
    }

    /**
     * Shuffles the loaded list in place when asked. applyStep chooses MediaUtils.playTracks from
     * index -1 with addToTop; otherwise MediaUtils.playList is called with mode 1.
     */
    public final void playAllShuffled(final boolean addToTop, final boolean enableShuffle, final boolean applyStep)
    {
        loadSelectedTracks(new ResultCallback()
        {
            public void onTracksLoaded(ArrayList<MediaFile2> tracks, HashMap<Long, Integer> offsets)
            {
                try {
                    if (enableShuffle) {
                        Collections.shuffle(tracks);
                    }

                    if (applyStep)
                        MediaUtils.playTracks(GenreBrowserActivity.this, tracks, -1, addToTop);
                    else
                        MediaUtils.playList(GenreBrowserActivity.this, tracks, 1);
                }
                catch (Exception ignored) {
                }
            }
        }, true);
    }

    /**
     * Same queue check and dialog as playAllTracks, but it plays all genres from genreId's offset
     * through playGenreTracksQueued.
     */
    public final void playGenreTracks(final long genreId, final boolean addToTop, final boolean enableShuffle)
    {
        try {
            if (!this.playbackService.hasQueue()) {
                playGenreTracksQueued(genreId, addToTop, enableShuffle, true);
                return;
            }

            showSwipePlayDialog(enableShuffle, new Activity_Base.ActionCallback()
            {
                public void onItemSelected(int item)
                {
                    if (item == 1) {
                        playGenreTracksQueued(genreId, addToTop, enableShuffle, false);
                    }
                    else
                        if (item == 2) {
                            playGenreTracksQueued(genreId, addToTop, enableShuffle, true);
                        }
                }
            });
        } catch (Exception ignored) { }
    }

    /**
     * Plays one genre's tracks without the cache or LoadTracksTask. A negative genreId does
     * nothing.
     */
    public final void playGenreTracksNow(final long genreId, final boolean enableShuffle, final boolean applyStep)
    {
        if (genreId >= 0L) {
            ArrayList<MediaFile2> tracks;
            tracks = MediaUtils.getGenreTracks(this, genreId, true);

            if (enableShuffle) {
                Collections.shuffle(tracks);
            }

            if (applyStep)
                MediaUtils.playTracks(this, tracks, -1, false);
            else
                MediaUtils.playList(this, tracks, 1);
        }
    }

    /**
     * Plays the tracks of every genre in list order, starting at genreId's first track. For
     * example, genres A, B and C with 3, 2 and 4 tracks give a 9-track list with offsets A=0, B=3,
     * C=5, so starting from B plays index 3 first. An id with no offset, such as -1, plays the
     * whole list, as a shuffled copy when enableShuffle is set.
     */
    public final void playGenreTracksQueued(final long genreId, final boolean addToTop, final boolean enableShuffle, final boolean applyStep)
    {
        // needLoad is true when hasPlaybackItem is false. The cache is read only in that case and
        // only when both cache fields are set; when a playback item is shown, the list is always
        // reloaded and never stored.
        boolean needLoad = !hasPlaybackItem();
        try
        {
            // Reuse the cached play-all list unless it is missing or a playback item is shown.
            if (!needLoad || mGenreOffsets == null || mPlayAllTracks == null)
            {
                this.mAdapter.ensureItems();

                // Every row is checked without redrawing (update is false), so LoadTracksTask
                // loads all genres. The callback unchecks them again before playing.
                this.mAdapter.setAllChecked(true, false);

                loadSelectedTracks(new ResultCallback()
                {
                    public void onTracksLoaded(ArrayList<MediaFile2> tracks, HashMap<Long, Integer> offsets)
                    {
                        GenreBrowserActivity.this.mAdapter.setAllChecked(false, false);

                        try
                        {
                            if (needLoad) {
                                mPlayAllTracks = tracks;
                                mGenreOffsets = offsets;
                            }

                            Integer startPosition = null;

                            // With an empty track list no offset is looked up, and the
                            // play-without-offset branch handles it.
                            if (!ArrayUtils.isEmpty(tracks))
                                startPosition = offsets.get(genreId);

                            if (startPosition != null) {
                                if (applyStep)
                                    MediaUtils.playTracks(GenreBrowserActivity.this, tracks, startPosition, addToTop);
                                else
                                    MediaUtils.playTracksFrom(GenreBrowserActivity.this, tracks, 1, startPosition, false);
                            } else {
                                if (enableShuffle) {
                                    // The shuffle uses a copy, so the list that may have just been
                                    // cached keeps list order for later play-all-from calls.
                                    ArrayList<MediaFile2> shuffledTracks = new ArrayList<MediaFile2>(tracks);
                                    Collections.shuffle(shuffledTracks);
                                    tracks = shuffledTracks;
                                }

                                if (applyStep)
                                    MediaUtils.playTracks(GenreBrowserActivity.this, tracks, -1, addToTop);
                                else
                                    MediaUtils.playList(GenreBrowserActivity.this, tracks, 1);
                            }
                        }
                        catch (Exception ignored) {
                        }
                    }
                }
                , true);
            }
            else
            {
                // Cached path: it plays the same way as the callback, but without a LoadTracksTask
                // or progress dialog.
                Integer startPosition = null;

                if (!ArrayUtils.isEmpty(mPlayAllTracks)) {
                    startPosition = mGenreOffsets.get(genreId);
                }
                if (startPosition != null) {
                    if (applyStep) {
                        MediaUtils.playTracks(this, mPlayAllTracks, startPosition, addToTop);
                    }
                    else
                        MediaUtils.playTracksFrom(this, mPlayAllTracks, 1, startPosition, false);
                } else {
                    ArrayList<MediaFile2> tracks = mPlayAllTracks;
                    if (enableShuffle) {
                        ArrayList<MediaFile2> shuffledTracks = new ArrayList<MediaFile2>(mPlayAllTracks);
                        Collections.shuffle(shuffledTracks);
                        tracks = shuffledTracks;
                    }

                    if (applyStep)
                        MediaUtils.playTracks(this, tracks, -1, addToTop);
                    else
                        MediaUtils.playList(this, tracks, 1);
                }
            }
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Queue check and dialog as in playAllTracks, but for one genre through playGenreTracksNow.
     */
    public final void playGenreTracksDirect(final long genreId, final boolean enableShuffle)
    {
        try {
            if (!this.playbackService.hasQueue()) {
                playGenreTracksNow(genreId, enableShuffle, true);
                return;
            }

            showSwipePlayDialog(enableShuffle, new Activity_Base.ActionCallback()
            {
                public void onItemSelected(int item)
                {
                    if (item == 1) {
                        playGenreTracksNow(genreId, enableShuffle, false);
                    }
                    else
                        if (item == 2) {
                            playGenreTracksNow(genreId, enableShuffle, true);
                        }
                }
            });
        } catch (Exception ignored) { }
    }

    /**
     * Entry point for swipe buttons. It loads the genre at the row's position, then runs the same
     * handler that menu items use.
     */
    public boolean onContextAction(int item, int position)
    {
        loadContextGenre(position);

        return handleCommonMenuItem(item);
    }

    /**
     * Called by LoadTracksTask.onPostExecute only when loading was neither cancelled nor failed.
     * The list holds the tracks of all requested genres in request order, and the map gives each
     * genre id the index of its first track there.
     */
    public interface ResultCallback
    {
        void onTracksLoaded(ArrayList<MediaFile2> paramArrayList, HashMap<Long, Integer> paramHashMap);
    }

    /**
     * Sizes cells and grid spacing for the current style. It returns false before the adapter
     * exists and true after applying sizes.
     */
    @Override
    public boolean updateDrawerPadding()
    {
        super.updateDrawerPadding();

        if (this.mAdapter == null) return false;

        if (MediaUtils.getViewStyle(this.layoutStyle) != 0) {
            // The gutter is the grid margin, or the wide margin when the
            // "layout_style_grid_margin" setting is on. It is used for outer padding, horizontal
            // spacing and part of the vertical spacing.
            int gutter = this.layoutManager.gridMargin;

            if (this.prefs.getBoolean("layout_style_grid_margin", false)) {
                gutter = this.layoutManager.wideGridMargin;
            }
            int w = this.mGridView.getWidth();

            // Only the width inside the two outer gutters is shared among columns. For example, a
            // 1080 px grid with a 16 px gutter passes 1048 to calcColumnWidth.
            w -= gutter * 2;

            int column_width = this.layoutManager.calcColumnWidth(w, gutter);

            this.mAdapter.setItemSize(column_width, false);
            this.mGridView.setColumnWidth(column_width);
            // Top padding adds the multi-select bar's height, right padding the right inset, and
            // bottom padding the base class's bottom offset, so the outer cells stay clear of
            // those areas.
            this.mGridView.setPadding(gutter, getMultiSelectHeight() + gutter
                , this.rightInset + gutter, getBottomOffset()
                + gutter);
            this.mGridView.setHorizontalSpacing(gutter);
            // Vertical spacing adds one and a half text margins to the gutter. For example, a
            // gutter of 16 and a text margin of 8 give 28.
            this.mGridView.setVerticalSpacing(gutter + this.layoutManager.textMargin * 3 / 2);
        }
        else
        {
            // In list style, row height and the title's line count come from the style and
            // pendingStyle. The adapter also gets the list text sizes, and rows touch with no
            // spacing.
            int coverheight = MediaUtils.getListItemHeight(this, this.layoutStyle, this.pendingStyle);
            boolean notitle = MediaUtils.isTallItem(this, this.layoutStyle);
            this.mAdapter.setItemSize(coverheight, notitle);
            this.mAdapter.setTextStyle(this.layoutStyle, this.pendingStyle);
            this.mGridView.setPadding(0, getMultiSelectHeight()
                , this.rightInset, getBottomOffset());
            this.mGridView.setHorizontalSpacing(0);
            this.mGridView.setVerticalSpacing(0);
        }

        return true;
    }

    /**
     * Reacts to setting changes sent by broadcast. Exceptions are swallowed, so a broadcast that
     * arrives before the adapter exists does nothing.
     */
    @Override
    public void handleSettingsBroadcast(String key, Intent intent) {
        super.handleSettingsBroadcast(key, intent);
        try {
            if (key.equalsIgnoreCase("CharacterSetChange")) {
                ArtworkCache.clearCache();
                this.mAdapter.notifyDataSetChanged();
            }
            else if (key.equalsIgnoreCase("root_music_folder")) {
                // Created once and reused. Removing it before posting it again means several
                // folder changes within two seconds lead to only one artwork invalidation and
                // redraw.
                if (this.mFontChangeHandler == null) {
                    this.mFontChangeHandler = new Runnable()
                    {
                        public void run()
                        {
                            ArtworkCache.invalidate(2);

                            GenreBrowserActivity.this.mAdapter.notifyDataSetChanged();
                        }
                    };
                }
                if (this.mGridView != null) {
                    this.mGridView.removeCallbacks(this.mFontChangeHandler);
                    this.mGridView.postDelayed(this.mFontChangeHandler, 2000L);
                }
            }
            else if (key.equalsIgnoreCase("LayoutStyleChange")) {
                // Each change applies only when its extra is present (0 or more). A new layout
                // swaps the item layout and rebuilds the grid; a new text size is stored as
                // pendingStyle, sizes are recomputed, and the grid is rebuilt.
                int layoutMode = intent.getIntExtra(getSubtitle(), -1);
                if (layoutMode >= 0) {
                    this.mAdapter.setViewResource(MediaUtils.getItemLayout(this.layoutStyle));
                    resetAdapter(this.mGridView, this.mAdapter, false);
                }
                int fontStyle = intent.getIntExtra("layout_textsize", -1);
                if (fontStyle >= 0) {
                    this.pendingStyle = fontStyle;
                    updateDrawerPadding();
                    resetAdapter(this.mGridView, this.mAdapter, true);
                }
            }
            else if (key.equalsIgnoreCase("ShowAlbumart")) {
                // Only a broadcast that carries this tab's key changes album art visibility.
                // Cached bitmaps are dropped so cells rebind at the new size.
                if (intent.hasExtra("ShowAlbumartOnGenreTab")) {
                    this.mShowAlbumart = intent.getBooleanExtra("ShowAlbumartOnGenreTab", true);
                    ArtworkCache.clearCache();
                    resetAdapter(this.mGridView, this.mAdapter, true);
                }
            }
            else if (key.equalsIgnoreCase("browser_albumart_bw")) {
                ArtworkCache.clearCache();
                resetAdapter(this.mGridView, this.mAdapter, true);
            }
            else if (key.equalsIgnoreCase("TagChanged")) {
                this.mAdapter.notifyDataSetChanged();
            }
            else if (key.equalsIgnoreCase("browser_use_swipe_buttons")) {
                // The swipe setting is read again, and the adapter is rebuilt so new rows get, or
                // lose, their swipe buttons.
                this.mAdapter.readSwipeSetting();

                resetAdapter(this.mGridView, this.mAdapter, true);
            }
        }
        catch (Exception localException) {
        }
    }

    @Override
    public void removeExtraMenuGroups(Menu menu)
    {
        try {
            // Removes menu group 3 from the menus this tab shows.
            menu.removeGroup(3);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void handleWebServer(Intent intent, int inverval)
    {
        super.handleWebServer(intent, inverval);
    }

    @Override
    public void setupTopStatusbar()
    {
        super.setupTopStatusbar();
    }

    /**
     * Cursor adapter for genre rows and cells. It adds multi-select state, swipe buttons, and
     * per-style sizing of cells and text.
     */
    public static class GenreAdapter extends SwipeCursorAdapter
    {
        /**
         * Grid cell width, or list row height; 0 keeps the layout's own size. mExpandTitle lets a
         * list title take three lines instead of two.
         */
        public int mItemSize = 0;
        public boolean mExpandTitle = false;
        /**
         * List text sizes in pixels for the "layout_textsize" setting; 0 keeps the layout's own.
         */
        public int mLine1TextSize = 0;
        public int mLine2TextSize = 0;
        public int mNumberTextSize = 0;
        public int mDurationTextSize = 0;

        /**
         * Returns without redrawing when neither value changed. updateDrawerPadding calls it on
         * every layout pass.
         */
        public void setItemSize(int size, boolean expandTitle)
        {
            if (size == mItemSize && expandTitle == mExpandTitle)
                return;
            mItemSize = size;
            mExpandTitle = expandTitle;
            notifyDataSetChanged();
        }

        /**
         * Text size setting 0 keeps the layout's sizes; 1 and 2 use the large list sizes.
         */
        public void setTextStyle(int layoutStyle, int textSize)
        {
            int[] sizes = listTextSizes(this.activity, textSize);
            if (sizes[0] == mLine1TextSize)
                return;
            mLine1TextSize = sizes[0];
            mLine2TextSize = sizes[1];
            mNumberTextSize = sizes[2];
            mDurationTextSize = sizes[3];
            notifyDataSetChanged();
        }

        public GenreBrowserActivity activity;
        public AsyncQueryHandler queryHandler;
        public int idColumn;
        public int nameColumn;
        public final Context context;
        public final String unknownGenreName;
        /**
         * Genre whose title blinks once on its next bind, after which bindView resets it to -1.
         */
        public long playingId = -1L;
        /**
         * Action id and row position recorded by a swipe button. onClose runs the action after the
         * swipe layout closes, and both fields go back to -1 after every close.
         */
        public int swipeAction;
        public int swipePosition;
        /**
         * While on, bindView shows checkboxes filled from items. setSelectMode builds items when
         * it turns on.
         */
        public boolean selectMode =  false ;
        public boolean swipeEnabled = true;
        /**
         * One entry per cursor row in cursor order, holding the genre id and its checked state.
         * null means not built: counts read 0 and position lookups fail.
         */
        public CheckedItem[] items = null;

        /**
         * Each adapter owns a QueryHandler on the activity's content resolver. Column indexes come
         * from the initial cursor; with a null cursor they keep their default of 0 until
         * changeCursor caches them.
         */
        public GenreAdapter(GenreBrowserActivity currentactivity, int layout, Cursor cursor)
        {
            super(currentactivity, layout, cursor);
            this.swipeAction = -1;
            this.swipePosition = -1;
            this.context = currentactivity;
            this.activity = currentactivity;
            this.queryHandler = new QueryHandler(currentactivity.getContentResolver());
            this.unknownGenreName = currentactivity.getString(R.string.unknown_genre_name);
            cacheColumnIndexes(cursor);

            readSwipeSetting();
        }

        /**
         * Swipe buttons are on only when the preference allows them and AdsUtils reports the UI
         * unlocker as purchased.
         */
        public void readSwipeSetting() {
            try {
                this.swipeEnabled = activity.prefs.getBoolean("browser_use_swipe_buttons", true);
                if (!AdsUtils.isUiUnlockerPurchased(this.activity)) {
                    this.swipeEnabled = false;
                }
            }
            catch (Exception ignored) {
            }
        }


        /**
         * A null cursor leaves the previous indexes in place.
         */
        private void cacheColumnIndexes(Cursor cursor)
        {
            if (cursor != null)  {
                this.idColumn = cursor.getColumnIndex("_id");
                this.nameColumn = cursor.getColumnIndex("name");
            }
        }

        /**
         * Installs a new cursor and scrolls. oldCursor is read before changeCursor, so the first
         * cursor after none forces a scroll to the current genre.
         */
        public void onCursorUpdated(Cursor cursor)
        {
            try {
                Cursor oldCursor = getCursor();
                changeCursor(cursor);
                if (cursor != null) {
                    int position;
                    // A pending go-to genre is looked up in rebuilt items. It is marked for a
                    // blink only when found and the highlight flag is on, and its position
                    // replaces the current-genre lookup.
                    if (activity.mPendingSelectGenreId > 0L) {
                        ensureItems();
                        position = findGenrePosition(activity.mPendingSelectGenreId);
                        if (position >= 0 && FeatureFlags.isGotoHighlight()) {
                            playingId = activity.mPendingSelectGenreId;
                        }
                    } else {
                        position = -1;
                    }
                    activity.refreshListAndSelect(true, oldCursor == null, position);
                }
                // The pending id is cleared after every update, null cursor included, so a go-to
                // is tried only once.
                activity.mPendingSelectGenreId = -1L;
            }
            catch (Exception ignored) {
            }
        }

        /**
         * Linear search over items, whose index equals the cursor row. Returns -1 when items are
         * not built or the id is absent.
         */
        public int findGenrePosition(long id)
        {
            if (items == null)
                return -1;

            for (int i = 0; i < items.length; i++) {
                if (items[i].id == id)
                    return i;
            }
            return -1;
        }

        /**
         * Returns checked genre ids in list order. It returns null when items are missing or
         * empty, or when a read throws, and an empty array when nothing is checked;
         * loadSelectedTracks treats both as nothing to load.
         */
        public long[] getCheckedIds()
        {
            try {
                if (items != null && items.length != 0) {
                    List<Long> ids = new ArrayList<>();
                    for (int i = 0; i < items.length; i++) {
                        CheckedItem item = items[i];
                        if (item.checked)
                            ids.add(item.id);
                    }

                    long[] result = new long[ids.size()];
                    for (int i = 0; i < ids.size(); i++) {
                        result[i] = ids.get(i);
                    }
                    return result;
                }
            }
            catch (Exception ignored) {
            }
            return null;
        }

        /**
         * Returns the cursor rows of checked items in the same order as getCheckedIds.
         * LoadTracksTask uses them to show genre names while loading.
         */
        public int[] getCheckedPositions()
        {
            try {
                if (items != null && items.length != 0) {
                    List<Integer> positions = new ArrayList<>();
                    for (int i = 0; i < items.length; i++) {
                        if (items[i].checked)
                            positions.add(i);
                    }

                    int[] result = new int[positions.size()];
                    for (int i = 0; i < positions.size(); i++) {
                        result[i] = positions.get(i);
                    }
                    return result;
                }
            }
            catch (Exception ignored) {
            }
            return null;
        }

        /**
         * Builds one unchecked CheckedItem per row, so all earlier checks are lost. With zero rows
         * items stays null; any read failure also leaves null.
         */
        public void loadItems(Cursor cursor)
        {
            clearItems();

            if (cursor == null)
                return;

            int count = cursor.getCount();

            if (count == 0) {
                return;
            }
            items = new CheckedItem[count];

            try {
                if (this.idColumn >= 0) {
                    // The cursor's position is saved and restored because the cursor is shared
                    // with the adapter and loadContextGenre, and this loop moves it through every
                    // row.
                    int saved = cursor.getPosition();
                    cursor.moveToFirst();

                    for (int i = 0; i < count; i++) {
                        items[i] = new CheckedItem();

                        items[i].id = cursor.getLong(this.idColumn);

                        cursor.moveToNext();
                    }
                    cursor.moveToPosition(saved);
                }
            } catch (Exception ignored) {
                items = null;
            }
        }

        public void clearItems() {
            items = null;
        }

        /**
         * Builds items from the current cursor only when they are missing, so existing checks
         * survive.
         */
        public void ensureItems() {
            if (items != null)
                return;
            loadItems(getCursor());
        }

        /**
         * With update false, checks change silently; the play-all path uses this for its temporary
         * select-all. The redraw and bar refresh happen only when at least one item changed.
         */
        public void setAllChecked(boolean checked, boolean update) {
            try {
                if (items == null) return;

                boolean changed = false;
                for (int i = 0; i < items.length; i++) {
                    CheckedItem item = items[i];
                    if (item.checked != checked)
                        changed = true;
                    item.checked = checked;
                }

                if (changed && update) {
                    notifyDataSetChanged();
                    this.activity.updateMultiSelectBar(getCheckedCount(), getItemCount());
                }
            }
            catch (Exception ignored)
            {
            }
        }

        /**
         * A position outside items throws and is swallowed, which leaves the checks unchanged.
         */
        public void toggleItem(int position) {
            try {
                if (items != null) {
                    items[position].checked ^= true;
                    notifyDataSetChanged();
                    this.activity.updateMultiSelectBar(getCheckedCount(), getItemCount());
                }
            }
            catch (Exception ignored)
            {
            }
        }

        public int getCheckedCount()
        {
            try {
                if (items == null || items.length == 0) return 0;

                int count = 0;

                for (int i = 0; i < items.length; i++) {
                    if (items[i].checked)
                        count++;
                }
                return count;
            }
            catch (Exception ignored)
            {
            }
            return 0;
        }

        /**
         * Counts built items, not cursor rows, so it reads 0 until ensureItems or loadItems runs.
         */
        public int getItemCount() {
            if (items != null)
                return items.length;
            return 0;
        }

        public void setActivity(GenreBrowserActivity activity) {
            this.activity = activity;
        }

        public AsyncQueryHandler getQueryHandler() {
            return this.queryHandler;
        }

        /**
         * Does nothing when the mode is unchanged. Turning it on builds items so bindView has a
         * checked state for every row.
         */
        public void setSelectMode(boolean on) {
            if (selectMode != on) {
                selectMode = on;

                if (on)
                    ensureItems();
                notifyDataSetChanged();
            }
        }

        public boolean isSelectMode() {
            return selectMode;
        }

        /**
         * Finds the swipe layout and buttons for one row and stores them in the holder. Each
         * button records a menu id that handleCommonMenuItem knows: 58, 28, 5, 60, 1, 10 and 61.
         * Rename and favorites are hidden and play-all is shown.
         */
        private void setupSwipeButtons(final View view, final GenreAdapter.ViewHolder views) {
            try {
                views.swipeLayout = ((SwipeLayout)view.findViewById(R.id.swipe_layout));
                if (views.swipeLayout == null) return;

                // With swipe turned off, the layout is kept but cannot be swiped, and no listeners
                // are attached.
                if (!this.swipeEnabled) {
                    views.swipeLayout.setSwipeEnabled(false);
                    return;
                }
                View rightView = views.swipeLayout.findViewById(R.id.swipe_button_right_layout);
                views.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, rightView);

                View leftView = views.swipeLayout.findViewById(R.id.swipe_button_left_layout);
                views.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, leftView);

                views.playNextButton = ((ImageButton) views.swipeLayout.findViewById(R.id.swipe_play_next));
                views.addToNowPlayingButton = ((ImageButton) views.swipeLayout.findViewById(R.id.swipe_add_to_now_playing));
                views.playButton = ((ImageButton) views.swipeLayout.findViewById(R.id.swipe_play));
                views.shuffleButton = ((ImageButton) views.swipeLayout.findViewById(R.id.swipe_shuffle));

                ImageButton rename = (ImageButton) views.swipeLayout.findViewById(R.id.swipe_rename);
                if (rename != null)
                    rename.setVisibility(View.GONE);
                views.playAllButton = ((ImageButton) views.swipeLayout.findViewById(R.id.swipe_play_all));

                views.addToPlaylistButton = ((ImageButton) views.swipeLayout.findViewById(R.id.swipe_add_to_playlist));
                views.addToFavoritesButton = ((ImageButton) views.swipeLayout.findViewById(R.id.swipe_add_to_favorites));
                views.deleteButton = ((ImageButton) views.swipeLayout.findViewById(R.id.swipe_delete));

                views.addToFavoritesButton.setVisibility(View.GONE);
                views.playAllButton.setVisibility(View.VISIBLE);

                views.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener()
                {
                    public void onStartOpen(SwipeLayout layout)
                    {
                    }

                    public void onHandRelease(SwipeLayout layout, float xvel, float yvel)
                    {
                    }


                    public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset)
                    {
                    }

                    public void onOpen(SwipeLayout layout)
                    {
                    }

                    // Runs the pending swipe button action once the layout has closed.
                    public void onClose(SwipeLayout layout)
                    {
                        try {
                            if (GenreAdapter.this.swipeAction >= 0) {
                                final int position = swipePosition;
                                final int action = swipeAction;

                                // The action is posted to the list so it runs after the close
                                // callback returns. It runs only when a button set a row position;
                                // a swipe closed without a button press leaves swipeAction at -1
                                // and does nothing.
                                if (position >= 0)
                                    activity.postToList(new Runnable()
                                    {
                                        public void run() {
                                            try {
                                                activity.onContextAction(action, position);
                                            }
                                            catch (Exception ignored) {
                                            }
                                        }
                                    });
                            }

                            swipeAction = -1;
                            swipePosition = -1;
                        }
                        catch (Exception ignored) {
                        }
                    }

                    public void onStartClose(SwipeLayout layout)
                    {
                    }
                });
                views.playNextButton.setOnClickListener(new View.OnClickListener()
                {
                    public  void onClick(View view)
                    {
                        GenreAdapter.this.setSwipeState(view, views, 58);
                    }
                });
                views.addToNowPlayingButton.setOnClickListener(new View.OnClickListener()
                {
                    public  void onClick(View view)
                    {
                        GenreAdapter.this.setSwipeState(view, views, 28);
                    }
                });

                views.playButton.setOnClickListener(new View.OnClickListener()
                {
                    public  void onClick(View view)
                    {
                        GenreAdapter.this.setSwipeState(view, views, 5);
                    }

                });
                views.shuffleButton.setOnClickListener(new View.OnClickListener()
                {
                    public  void onClick(View view)
                    {
                        GenreAdapter.this.setSwipeState(view, views, 60);
                    }

                });
                views.addToPlaylistButton.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        try {
                            GenreAdapter.this.setSwipeState(view, views, 1);
                        }
                        catch (Exception ignored) {
                        }
                    }

                });
                views.deleteButton.setOnClickListener(new View.OnClickListener()
                {
                    public  void onClick(View view)
                    {
                        GenreAdapter.this.setSwipeState(view, views, 10);
                    }

                });
                views.playAllButton.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        GenreAdapter.this.setSwipeState(view, views, 61);
                    }

                });
            }
            catch (Exception localException)
            {
            }
        }


        /**
         * Records the row and action, then closes the layout. onClose runs the action once the
         * close finishes. If reading the row fails, nothing is recorded and the row stays open.
         */
        private void setSwipeState(View view, GenreAdapter.ViewHolder views, int menu)
        {
            try
            {
                this.swipePosition = readSwipeGenre(views);
                this.swipeAction = menu;
                views.swipeLayout.close();
            } catch (Exception ignored) {
            }
        }

        /**
         * bindView stores the row's cursor position under the swipe_play tag. That position is
         * what onContextAction receives.
         */
        private int readSwipeGenre(GenreAdapter.ViewHolder views) {
            int position = (Integer)views.swipeLayout.getTag(R.id.swipe_play);
            return position;
        }

        /**
         * Once the activity is finishing, a new cursor is closed and replaced by null. Only a
         * cursor that differs from mCursor updates the activity's copy and column indexes and runs
         * applyCursor, so setting the same cursor again keeps the checked items.
         */
        @Override
        public void changeCursor(Cursor cursor)
        {
            try {
                if (activity.isFinishing() && cursor != null) {
                    cursor.close();
                    cursor = null;
                }
                if (cursor != activity.mCursor) {
                    activity.mCursor = cursor;
                    cacheColumnIndexes(cursor);
                    activity.applyCursor(cursor);
                }
                super.changeCursor(cursor);
            }
            catch (Exception ignored) {
            }
        }

        @Override
        public int getSwipeLayoutResourceId(int position)
        {
            return R.id.swipe_layout;
        }

        /**
         * Filter queries run synchronously: a null handler makes queryGenres return the cursor
         * directly.
         */
        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint)
        {
            try {
                Logger.log("Query: runQueryOnBack: " + constraint);
                String filter = !TextUtils.isEmpty(constraint) ? constraint.toString() : "";
                return activity.queryGenres(null, filter);
            }
            catch (Exception ignored) {
                return null;
            }
        }

        /**
         * Binds one genre row or cell. The steps are swipe tags, size and text sizes for the
         * style, name and number, current-genre highlight, checkbox, and artwork request. Each
         * step has its own try block, so a failure in one still lets the others run.
         */
        public void bindView(View view, Context context, Cursor cursor)
        {
            GenreAdapter.ViewHolder views = (GenreAdapter.ViewHolder) view.getTag();

            try {
                if ((this.swipeEnabled) && (views.swipeLayout != null)) {
                    int position = cursor.getPosition();
                    views.swipeLayout.setTag(R.id.swipe_play, Integer.valueOf(position));
                    views.addToPlaylistButton.setTag(Integer.valueOf(position));
                }
            } catch (Exception ignored) {
            }
            // View style 0 is the list layout, 1 is the first grid layout, and any other value is
            // the second grid layout.
            int displayMode = MediaUtils.getViewStyle(this.activity.layoutStyle);

            try {
                if (displayMode != 0) {
                    if (displayMode == 1) {
                        // Sizes are written only when the cell's width differs from mItemSize, so
                        // a recycled cell is resized just once after a size change. Without album
                        // art the height comes from a fixed dimension instead of the width.
                        if (views.gridItemLayout.getLayoutParams().width != mItemSize) {
                            views.gridItemLayout.getLayoutParams().width = mItemSize;
                            if (this.activity.mShowAlbumart)
                                views.gridItemLayout.getLayoutParams().height = mItemSize;
                            else {
                                views.gridItemLayout.getLayoutParams().height = this.context.getResources().getDimensionPixelSize(R.dimen.browser_grid1_item_no_albumart_height);
                            }

                            this.activity.layoutManager.applyGrid1InfoLayout(views.infoAreaTag);
                            // Grid 1 text is in dp from layoutManager.textSize. With a text size
                            // of 12, line1 gets 13 and line2 12.
                            views.line1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.activity.layoutManager.textSize + 1);
                            views.line2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.activity.layoutManager.textSize);
                        }
                    } else if (views.iconArea.getLayoutParams().width != mItemSize) {
                        views.iconArea.getLayoutParams().width = mItemSize;
                        if (this.activity.mShowAlbumart)
                            views.iconArea.getLayoutParams().height = mItemSize;
                        else {
                            views.iconArea.getLayoutParams().height = this.context.getResources().getDimensionPixelSize(R.dimen.browser_grid2_item_no_albumart_height);
                        }

                        this.activity.layoutManager.applyGrid2InfoLayout(views.infoAreaTag);
                        // Grid 2 uses textSize + 2 for the title, textSize for line2, textSize - 2
                        // for duration and textSize - 5 for the number. With 12 these are 14, 12,
                        // 10 and 7.
                        views.line1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.activity.layoutManager.textSize + 2);
                        views.line2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.activity.layoutManager.textSize);
                        views.duration.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.activity.layoutManager.textSize - 2);
                        views.currentNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.activity.layoutManager.textSize - 5);
                    }
                } else {
                    // A list row's height changes only when mItemSize is set and differs. The
                    // square icon is the row height minus twice the artwork margin; for example,
                    // an 80 px row with a 6 px margin gets a 68 px icon.
                    if ((mItemSize > 0) && (views.trackListItem.getLayoutParams().height != mItemSize)) {
                        views.trackListItem.getLayoutParams().height = mItemSize;

                        views.iconArea.getLayoutParams().width = mItemSize - context.getResources().getDimensionPixelSize(R.dimen.nowplaying_albumart_margin_left) * 2;
                        views.iconArea.getLayoutParams().height = mItemSize - context.getResources().getDimensionPixelSize(R.dimen.nowplaying_albumart_margin_left) * 2;
                        views.line1.setMaxLines(mExpandTitle ? 3 : 2);
                    }
                    if ((mLine1TextSize > 0) && (views.line1.getTextSize() != mLine1TextSize)) {
                        views.line1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLine1TextSize);
                        views.line2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLine2TextSize);

                        views.currentNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNumberTextSize);
                        views.duration.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDurationTextSize);
                    }

                }

            }
            catch (Exception nullpointerexception) {
            }

            // Both ids start at -1, so a failed read below leaves them equal and the row is drawn
            // as the current genre.
            long id = -1L;
            long currentGenreId = -1L;
            try {
                id = cursor.getLong(this.idColumn);

                currentGenreId = MediaUtils.getCurrentGenreId();

                String line = cursor.getString(this.nameColumn);
                line = MediaUtils.localizeGenreName(context, line);
                line = LatencyKeyUtil.decodeTextOrDefault(line, this.unknownGenreName, this.activity.charsetName);
                views.line1.setText(line);

                // A go-to or current-song highlight blinks the title once, and the id is cleared
                // so rebinding the same row does not blink again.
                if ((FeatureFlags.isGotoHighlight()) && (this.playingId == id)) {
                    DisplayUtils.blink(views.line1);

                    this.playingId = -1L;
                }

                if (views.currentNumber != null) {
                    // The row number is one-based: cursor row 0 shows "1".
                    views.currentNumber.setText(String.format("%d", new Object[] { Integer.valueOf(cursor.getPosition() + 1) }));

                    views.currentNumber.setVisibility(View.VISIBLE);
                }
            }
            catch (Exception localException1) {
            }
            try {
                // The current genre gets selected backgrounds and the current-position number
                // style. Every other row gets the normal ones back, because views are recycled and
                // may still carry a highlight.
                if (currentGenreId == id) {
                    if (displayMode != 0) {
                        if (displayMode == 1) {
                            views.iconArea.setBackgroundDrawable(ThemeUtils.getSelectedBackground());
                            views.backAreaBottom.setBackgroundDrawable(ThemeUtils.getSelectedBottomBackground());
                        } else {
                            views.iconArea.setBackgroundDrawable(ThemeUtils.getSelectedBackground());
                            views.currentNumber.setBackgroundDrawable(ThemeUtils.getCurrentPositionBackground());
                            views.currentNumber.setTextColor(ThemeUtils.getCurrentPositionTextColor());
                        }
                    } else {
                        if (views.horzExpander != null) {
                            views.horzExpander.setVisibility(View.VISIBLE);
                        }
                        views.currentNumber.setBackgroundDrawable(ThemeUtils.getCurrentPositionBackground());
                        views.currentNumber.setTextColor(ThemeUtils.getCurrentPositionTextColor());
                    }
                } else {
                    if (displayMode != 0) {
                        if (displayMode == 1) {
                            views.iconArea.setBackgroundDrawable(ThemeUtils.getBackground());
                            views.backAreaBottom.setBackgroundDrawable(ThemeUtils.getBottomBackground());
                        } else {
                            views.iconArea.setBackgroundDrawable(ThemeUtils.getBackground());
                            views.currentNumber.setBackgroundResource(R.drawable.shape_round_rect_track_curpos_normal);
                            views.currentNumber.setTextColor(ThemeUtils.getNormalPositionTextColor());
                        }

                    } else {
                        view.setBackgroundColor(ThemeUtils.getItemBackgroundColor());
                        if (views.horzExpander != null) {
                            views.horzExpander.setVisibility(View.VISIBLE);
                            // Only the row last opened by a click has its expander selected.
                            if (activity.mCurrentPosition == cursor.getPosition())
                                views.horzExpander.setSelected(true);
                            else
                                views.horzExpander.setSelected(false);
                        }
                        views.currentNumber.setBackgroundResource(R.drawable.shape_round_rect_track_curpos_normal);
                        views.currentNumber.setTextColor(ThemeUtils.getNormalPositionTextColor());

                    }

                }

            }
            catch (Exception localException2) {
            }
            try {
                // The checkbox's tag holds the row position, which its click listener uses to
                // update items.
                if (views.checkBox != null) {
                    views.checkBox.setTag(Integer.valueOf(cursor.getPosition()));

                    // In select mode, list rows hide duration, number and expander to make room
                    // for the checkbox. Grid cells disable the context-menu button and show the
                    // back area.
                    if (selectMode) {
                        if (displayMode == 0) {
                            views.duration.setVisibility(View.INVISIBLE);
                            views.currentNumber.setVisibility(View.INVISIBLE);
                            views.horzExpander.setVisibility(View.INVISIBLE);
                            views.checkBox.setForListView(ThemeUtils.isLightTheme());
                        } else {
                            views.contextMenu.setClickable(false);
                            views.checkBox.restoreStyle();
                            views.backArea.setVisibility(View.VISIBLE);
                        }
                        views.checkBox.setVisibility(View.VISIBLE);

                        if (BuildUtils.isLollipopOrLater()) {
                            int[] colors = ThemeColors.getColors(activity);
                            if (colors != null)
                                views.checkBox.setCheckedColor(colors[0]);
                        }

                        // If items do not yet cover this row, the checkbox keeps whatever state
                        // the recycled view had.
                        if ((this.items != null) && (this.items.length > cursor.getPosition()))
                        {
                            CheckedItem item = this.items[cursor.getPosition()];

                            views.checkBox.setChecked(item.checked);
                        }
                    }
                    else if (views.checkBox.getVisibility() != 8)
                    {
                        views.checkBox.setChecked(false);
                        views.checkBox.setVisibility(View.GONE);

                        if (displayMode == 0) {
                            views.duration.setVisibility(View.VISIBLE);
                            views.currentNumber.setVisibility(View.VISIBLE);
                            views.horzExpander.setVisibility(View.VISIBLE);
                        }
                        else {
                            views.contextMenu.setClickable(true);
                            views.backArea.setVisibility(View.GONE);
                        }
                    }
                }
            }
            catch (Exception ignored)
            {
            }
            // A recycled view may still have a request for its previous genre, so that request is
            // cancelled before a new one is made.
            try {
                if (views.artworkTask != null) {
                    views.artworkTask.cancel();
                    views.artworkTask = null;
                }
                // With album art the request also carries the icon, and the icon or icon area is
                // shown. Without it the area is hidden, and a request is still made with line2 and
                // duration only.
                if (this.activity.mShowAlbumart) {
                    if (displayMode != 0)
                        views.icon.setVisibility(View.VISIBLE);
                    else {
                        views.iconArea.setVisibility(View.VISIBLE);
                    }
                    views.artworkTask = new ItemHolder(2, "genre_" + id, views.icon, -1L, -1L, -1L, views.line2, Long.toString(id), views.duration, null);
                    this.activity.layoutManager.request(views.artworkTask);
                }
                else {
                    if (displayMode != 0)
                        views.icon.setVisibility(View.GONE);
                    else {
                        views.iconArea.setVisibility(View.GONE);
                    }
                    views.artworkTask = new ItemHolder(2, "genre_" + id, views.line2, Long.toString(id), views.duration, null);
                    this.activity.layoutManager.request(views.artworkTask);
                }
            } catch (Exception localException3) {
            }
        }

        /**
         * Creates a row view and caches its child views in a ViewHolder set as the view's tag.
         * Grid-only views are looked up only in grid styles and the expander only in list style,
         * so the other fields stay null.
         */
        public View newView(Context context, Cursor cursor, ViewGroup parent)
        {
            View view = super.newView(context, cursor, parent);
            try {
                GenreAdapter.ViewHolder views = new GenreAdapter.ViewHolder();
                views.trackListItem = view.findViewById(R.id.track_list_item);
                views.line1 = ((TextView) view.findViewById(R.id.line1));
                views.line2 = ((TextView) view.findViewById(R.id.line2));
                views.duration = ((TextView) view.findViewById(R.id.duration));
                views.currentNumber = ((TextView) view.findViewById(R.id.currentnumber));
                if (MediaUtils.getViewStyle(this.activity.layoutStyle) == 0) {
                    views.horzExpander = ((ImageView) view.findViewById(R.id.horz_expander));
                } else {
                    views.gridItemLayout = view.findViewById(R.id.grid_item_layout);
                    views.infoArea = view.findViewById(R.id.info_area);
                    views.infoAreaTag = view.findViewById(R.id.info_area_tag);
                    views.backArea = view.findViewById(R.id.back_area);
                    views.backAreaBottom = view.findViewById(R.id.back_area_bottom);
                }
                views.icon = ((ImageView) view.findViewById(R.id.icon));
                views.iconArea = view.findViewById(R.id.icon_area);
                views.checkBox = ((JRoundCheckBox)view.findViewById(R.id.check));
                if (views.checkBox != null) {
                    // The tag starts at -1 so a click before the first bind changes no item.
                    views.checkBox.setTag(Integer.valueOf(-1));

                    views.checkBox.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view) {
                            try {
                                JRoundCheckBox checkbox = (JRoundCheckBox)view;

                                if (checkbox != null) {
                                    checkbox.toggle();
                                    // The checked state is written to items only for a position
                                    // inside the array. The bar counts are refreshed after every
                                    // click.
                                    int pos = ((Integer)checkbox.getTag()).intValue();
                                    if ((GenreAdapter.this.items != null) && (pos >= 0) && (pos < GenreAdapter.this.items.length))
                                    {
                                        GenreAdapter.this.items[pos].checked = checkbox.isChecked();
                                    }
                                    activity.updateMultiSelectBar(getCheckedCount(), getItemCount());
                                }
                            }
                            catch (Exception ignored) {
                            }
                        }
                    });
                }

                // The list expander and the grid's context-menu button both open the same context
                // menu that a long press opens.
                if (views.horzExpander != null) {
                    views.horzExpander.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view) {
                            try {
                                activity.openContextMenu(view);
                            }
                            catch (Exception ignored) {
                            }
                        }

                    });
                }
                views.contextMenu = ((ImageView) view.findViewById(R.id.context_menu));
                // The context-menu button takes its left and right padding from the artwork cache
                // and keeps its own top padding for the bottom too.
                if (views.contextMenu != null) {
                    int leftPadding = this.activity.layoutManager.menuPaddingLeft;
                    int rightPadding = this.activity.layoutManager.menuPaddingRight;
                    int paddingTopAndBottom = views.contextMenu.getPaddingTop();
                    views.contextMenu.setPadding(leftPadding, paddingTopAndBottom, rightPadding, paddingTopAndBottom);

                    views.contextMenu.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view) {
                            try {
                                activity.openContextMenu(view);
                            }
                            catch (Exception ignored) {
                            }
                        }
                    });
                }
                views.line1.setSelected(true);
                views.line2.setSelected(true);

                this.activity.applyGrayscale(views.icon);

                // Swipe buttons are wired once per view here. bindView only refreshes their
                // position tags.
                setupSwipeButtons(view, views);

                view.setTag(views);
            }
            catch (Exception ignored) {
            }
            return view;
        }

        /**
         * Child views of one row or cell, created in newView and reused across binds. Fields for
         * the other style stay null.
         */
        public static class ViewHolder
        {
            public View trackListItem;
            public TextView line1;
            public TextView line2;
            public TextView duration;
            public TextView currentNumber;
            public ImageView icon;
            public ImageView horzExpander;
            public ImageView contextMenu;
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
            public ItemHolder artworkTask;

        }

        /**
         * Checked state of one genre row. The id is -1 until loadItems fills it.
         */
        public static class CheckedItem
        {
            public long id = -1L;
            public boolean checked = false;
        }

        /**
         * On a content change the adapter asks the activity to refresh instead of re-querying on
         * its own.
         */
        @Override
        public void onContentChanged()
        {
            try {
                Logger.log("CONTENT: GenreBrowser: onContentChanged");
                if (this.activity != null)
                    this.activity.refreshContent();
            }
            catch (Exception ignored) {
            }
        }

        /**
         * Receives results of the queries that queryGenres starts with this handler.
         */
        public class QueryHandler extends AsyncQueryHandler
        {
            public QueryHandler(ContentResolver resolver)
            {
                super(resolver);
            }

            /**
             * Hands every result, null included, to onCursorChanged, which either installs the
             * cursor or closes it when the adapter is gone.
             */
            @Override
            public void onQueryComplete(int token, Object cookie, Cursor cursor)
            {
                try
                {
                    if (GenreAdapter.this.activity != null)
                    {
                        GenreAdapter.this.activity.onCursorChanged(cursor);
                    }
                }
                catch (Exception ignored)
                {
                }
            }
        }
    }
}
