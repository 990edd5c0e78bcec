/*
 * Shows the device's external audio artists from MediaStore in a GridView that works either as a
 * one-column list or as a multi-column grid. Taps, context menus, swipe buttons and a multi-select
 * toolbar become playback, playlist, delete and tag-edit requests. Queries run through the
 * adapter's AsyncQueryHandler, and each result comes back through onCursorLoaded. That method
 * hands the cursor to the adapter, then updates the count label and the scroll position. The
 * activity and ArtistAdapter share the cursor field, the lazily built CheckedItem array behind
 * multi-select, and the cached play-all track list. Sort, layout, text size and character set come
 * from shared preferences, and settings broadcasts re-apply them.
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
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selneria.jetaudio.dialog.CreatePlaylistDialog;
import com.selneria.jetaudio.ui_component.JRoundCheckBox;
import com.selneria.jetaudio.ui_component.SwipeLayout.SwipeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ThemeColors;
import unnamed.Logger;
import unnamed.ArrayUtils;
import unnamed.ArtworkCache;
import unnamed.SwipeCursorAdapter;
import unnamed.AdsUtils;
import unnamed.FeatureFlags;
import unnamed.MediaLibraryScanner;
import unnamed.PlaylistPickerDialog;
import unnamed.SearchParams;
import unnamed.LatencyKeyUtil;
import unnamed.ThemeUtils;
import unnamed.BuildUtils;

public class ArtistBrowserActivity extends Activity_Base implements View.OnCreateContextMenuListener, ServiceConnection, View.OnClickListener {

    /**
     * Column order matters here. bindView reads the artist id as column 0, and indexOfColumn
     * returns positions in this array, so NUMBER_OF_ALBUMS is at index 2.
     */
    public static final String[] ARTIST_PROJECTION = new String[] {
            MediaStore.Audio.Artists._ID,
            MediaStore.Audio.Artists.ARTIST,
            MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
            MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
    };

    /**
     * queryArtists falls back to this order while sortClause is null, and getArtistCursor uses it
     * when forceUpdate is false.
     */
    private static final String ARTIST_SORT = MediaStore.Audio.Artists.DEFAULT_SORT_ORDER;

    /**
     * ORDER BY text for artist queries, rebuilt from preferences by updateSortKey. It is null when
     * the stored mode is outside 0 to 2, and queryArtists then substitutes ARTIST_SORT.
     */
    public String sortClause;
    /**
     * The current artist cursor, shared with the adapter. ArtistAdapter.changeCursor assigns it
     * each time it installs a different cursor, and onDestroy leaves it null through
     * changeCursor(null).
     */
    public Cursor cursor;
    public ArtistAdapter adapter;
    /**
     * Row, id and name of the artist that a context menu or swipe action targets, filled by
     * loadPositionInfo from the cursor. If reading the row fails, the id is -1 and the name is
     * empty.
     */
    public int selectedPosition;
    public long selectedArtistId;
    public String selectedArtistName;
    /**
     * True when LatencyKeyUtil.isBlank reports the selected name as blank. Menus and the delete
     * prompt then show the localized unknown-artist label instead of the name.
     */
    public boolean unknownArtist;
    public GridView gridView;
    /**
     * Raw layout-style preference value. MediaUtils.getViewStyle maps it to 0 for the one-column
     * list and to other values for grid variants. applyLayout also uses the raw value to pick list
     * row heights.
     */
    public int layoutStyle;
    public int layoutTextSize;
    /**
     * Supplies grid metrics (spacing, margin, text size, menu padding) and loads artwork into
     * rows. It is registered in onStart and released at the end of onDestroy.
     */
    public ArtworkCache itemLayoutHelper;
    public boolean showAlbumArt;
    public TextView info1View;
    public TextView info2View;
    public ImageButton multiSelectButton;
    public View multiSelectToolbar;
    public ImageButton closeMultiSelectButton;
    public ImageButton selectAllButton;
    public HashMap<Long, Integer> playAllPositions; // used to find the right position when play all
    public long[] playAllIds; // used to play all
    /**
     * Current search text, null until a filter arrives. Every reload through getCursor passes it
     * to queryArtists as the constraint.
     */
    public String filterText = null;
    /**
     * Row last opened by a tap, or -1 for none. In list style, bindView marks that row's expander
     * as selected.
     */
    public int playingPosition = -1;
    /**
     * Row chosen in the open character-set dialog. It is copied into charsetName only when OK is
     * pressed.
     */
    public int charsetIndex = 0;

    /**
     * Receives the four playback actions registered in onCreate. Every action first redraws the
     * visible rows, so the now-playing highlight follows the current track.
     */
    public BroadcastReceiver metaReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            gridView.invalidateViews();
            String action = intent.getAction();

            Logger.log("ArtistBrowser: TrackListListener: " + action);

            // A change of album track order makes the cached play-all list stale, so it is dropped
            // and rebuilt on the next play-all.
            if (action.equals("com.selneria.jetaudio.albumtracksortchanged")) {
                resetPlayAllInfo();
            }
            else if(action.equals("com.selneria.jetaudio.metachanged")) {
                // After a track change, the tint is applied at once only while activityState
                // equals 3. In any other state mIsPaused is set, and onResume applies the tint
                // later.
                refreshPlaybackWindow(true, true);
                if (activityState == 3)
                    applyAlbumTint(gridView, layoutStyle, null);
                else
                    mIsPaused = true;
            }
            else
                refreshPlaybackWindow(false, true);
        }

    };

    /**
     * Reloads the artist list. It is posted one second after permission is granted, and again when
     * a load leaves no cursor. It does nothing once onDestroy has cleared the adapter.
     */
    public final Runnable postLoadRunnable = new Runnable() {
        @Override
        public void run() {

            if (adapter != null)
                getCursor(true);
        }
    };

    public int sortMode = 0; // 0: artist name 1: number of albums 2: number of tracks

    /**
     * Created lazily by onContentChangedDelayed and then reused, so removeCallbacks can cancel a
     * pending artwork refresh before a new one is posted.
     */
    public Runnable refreshRunnable = null;

    /**
     * Adds one parenthesized group holding a LIKE clause and a words clause on the artist column,
     * both built by MediaUtils. A null or empty constraint adds nothing, which leaves the query
     * unfiltered. Exceptions from the builders are swallowed.
     */
    public static void appendArtistFilter(String constraint, SearchParams selection) {

        if (TextUtils.isEmpty(constraint))
            return;

        try {
            selection.append("(");

            MediaUtils.appendLikeClause(MediaStore.Audio.Artists.ARTIST, constraint, selection);
            MediaUtils.appendWordsClause(new String[]{MediaStore.Audio.Artists.ARTIST}, constraint, selection);

            selection.append(")");

        } catch(Exception e) {
        }
    }

    /**
     * Filter of an artist-like list: mode 2 matches the album artist, 3 the composer, any other
     * mode the artist as appendArtistFilter does. Adds nothing for an empty constraint.
     */
    public static void appendFilterClause(int mode, String constraint, SearchParams selection) {
        // Any mode other than 2 or 3 delegates entirely to appendArtistFilter, including its
        // empty-constraint check.
        if (mode != 2 && mode != 3) {
            appendArtistFilter(constraint, selection);
            return;
        }
        if (TextUtils.isEmpty(constraint))
            return;
        // Same clause shape as appendArtistFilter, only on another column; mode 3, for example,
        // filters on "composer".
        String column = (mode == 2) ? "album_artist" : "composer";
        try {
            selection.append("(");
            MediaUtils.appendLikeClause(column, constraint, selection);
            MediaUtils.appendWordsClause(new String[]{column}, constraint, selection);
            selection.append(")");
        } catch (Exception e) {
        }
    }

    /**
     * Sort-mode preference key of an artist list: 0 artists, 1 genres, 2 album artists,
     * 3 composers.
     */
    public static String getArtistSortKey(int mode) {
        if (mode == 1)
            return "artist_sort_mode_for_genre";
        if (mode == 2)
            return "artist_sort_mode_for_albumartist";
        if (mode == 3)
            return "artist_sort_mode_for_composer";
        return "artist_sort_mode";
    }

    /** Ascending/descending preference key, with the same modes as getArtistSortKey. */
    public static String getArtistSortDirKey(int mode) {
        if (mode == 1)
            return "artist_sort_order_for_genre";
        if (mode == 2)
            return "artist_sort_order_for_albumartist";
        if (mode == 3)
            return "artist_sort_order_for_composer";
        return "artist_sort_order";
    }

    /**
     * Reads the artist-list sort mode and direction, both defaulting to 0. buildSortClause turns 0
     * and 0 into ascending by artist name.
     */
    public static String getSortClause(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MediaUtils.getPrefsName(context), Context.MODE_PRIVATE);
        int sortMode = prefs.getInt("artist_sort_mode", 0);
        int sortOrder = prefs.getInt("artist_sort_order", 0);

        return buildSortClause(context, sortMode, sortOrder);
    }

    /**
     * Mode 0, 1 or 2 picks the artist, album-count or track-count column. Order 0 means ascending
     * and any other value descending, so mode 2 with order 1 gives "number_of_tracks COLLATE
     * UNICODE DESC". Any other mode returns null, and queryArtists then uses ARTIST_SORT.
     */
    public static String buildSortClause(Context context, int sortMode, int sortOrder) {
        String collator;
        if (sortOrder == 0)
            collator = " COLLATE UNICODE ASC";
        else
            collator = " COLLATE UNICODE DESC";

        String sortClause;

        switch (sortMode) {
            case 0:
                sortClause = MediaStore.Audio.Artists.ARTIST + collator;
                break;
            case 1:
                sortClause = MediaStore.Audio.Artists.NUMBER_OF_ALBUMS + collator;
                break;
            case 2:
                sortClause = MediaStore.Audio.Artists.NUMBER_OF_TRACKS + collator;
                break;
            default:
                sortClause = null;
                break;
        }

        return sortClause;
    }

    /**
     * Runs a synchronous query of external artists with the optional name filter. Any exception
     * returns null instead of propagating, so callers must handle a null cursor.
     */
    public static Cursor queryArtistCursor(Context context, String sortClause, String constraint) {

        try {
            Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
            SearchParams selection = new SearchParams();

            appendArtistFilter(constraint, selection);

            Cursor cursor = MediaUtils.query(context, uri, ARTIST_PROJECTION, selection.getSelection(), selection.getSelectionArgs(), sortClause);

            return cursor;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * forceUpdate true uses the stored sort from preferences; false uses the default artist order.
     * The result is never filtered.
     */
    public static Cursor getArtistCursor(Context context, boolean forceUpdate) {

        String sortClause;

        if (forceUpdate)
            sortClause = getSortClause(context);
        else
            sortClause = ARTIST_SORT;

        return queryArtistCursor(context, sortClause, null);
    }

    /**
     * Looks up a column by linear search in ARTIST_PROJECTION; ARTIST gives 1, and a column that
     * is not projected gives -1.
     */
    public static int indexOfColumn(String column) {

        for (int i = 0; i < ARTIST_PROJECTION.length; ++i) {

            if (ARTIST_PROJECTION[i].equals(column))
                return i;
        }

        return -1;
    }

    /**
     * Plays or queues every track of the checked artists. With no queue, the tracks go straight
     * through enqueueOrPlayAll with playNow true. Otherwise the user chooses: choice 1 appends
     * through playList mode 1, choice 2 takes the playNow path, and any other choice does nothing.
     */
    public final void playAllSongs(final boolean playFlag, final boolean shuffle) {

        try {

            boolean locked = playbackService.hasQueue();

            if (!locked)
                enqueueOrPlayAll(playFlag, shuffle, true);
            else
                MediaUtils.askReplaceOrAdd(this, new MediaUtils.LongChoiceCallback() {

                    @Override
                    public void onChoice(long choice) {

                        if (choice == 1L)
                            enqueueOrPlayAll(playFlag, shuffle, false);
                        else if (choice == 2L)
                            enqueueOrPlayAll(playFlag, shuffle, true);
                    }
                });

        } catch (Exception e) {
        }
    }

    /**
     * Called when the media content observer fires. It requeries the adapter's cursor in place,
     * drops the play-all cache because track ids may have changed, recounts the label and
     * invalidates artwork with -1.
     */
    @Override
    public void onMediaContentChanged() {

        super.onMediaContentChanged();

        try {
            if(adapter != null){
                Logger.log("CONTENT: ArtistBrowser: onContentChanged by observer");

                adapter.getCursor().requery();

                resetPlayAllInfo();

                updateCountLabel(cursor);

                ArtworkCache.invalidate(-1);
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Applies the same queue check as playAllSongs to one artist's tracks through playArtistSongs.
     * The shuffle flag is forwarded in both branches.
     */
    public final void playArtist(final long artistId, final boolean shuffle) {

        try {

            boolean locked = playbackService.hasQueue();

            if (!locked)
                playArtistSongs(artistId, shuffle, true);
            else
                MediaUtils.askReplaceOrAdd(this, new MediaUtils.LongChoiceCallback() {

                    @Override
                    public void onChoice(long choice) {

                        if (choice == 1L)
                            playArtistSongs(artistId, shuffle, false);
                        else if (choice == 2L)
                            playArtistSongs(artistId, shuffle, true);
                    }
                });

        } catch (Exception e) {
        }
    }

    /**
     * Scrolls only when asked to, when mIsExpanded is set, or when a position is given. A negative
     * position is resolved from the service's current audio id through the adapter's item list, so
     * that list must already be loaded, as refreshLayout ensures.
     */
    @Override
    public void scrollToCurrentItem(boolean scroll, int position) {

        if ((mIsExpanded || scroll || position >= 0) && playbackService != null) {

            if (adapter != null && adapter.getItemCount() > 0) {

                if (position < 0) {
                    try {
                        long songId = playbackService.getAudioId();

                        if (songId >= 0)
                            position = adapter.indexOfId(songId);
                        else
                            position = -1;
                    } catch (Exception e) {
                        position = -1;
                    }
                }

                // Scrolls only when the target row is off screen. setSelection then shows it two
                // rows below the top: target 10 selects row 8, while target 0 or 1 selects row 0.
                if (position >= 0 && (position < gridView.getFirstVisiblePosition() || position > gridView.getLastVisiblePosition())) {

                    // re-layout to make sure list is positioned correctly
                    gridView.setAdapter(adapter);
                    gridView.setSelection(Math.max(position - 2, 0));

                    hasScrolledToTarget = true;
                }
            }
        }

        // Cleared on every call, so a scroll request set after a sort change is used only once.
        mIsExpanded = false;
    }

    /**
     * Settings changes arrive as broadcasts, and each branch rebuilds only what its setting
     * affects. Setting the adapter to null and back makes the grid build fresh row views through
     * newView, so new layouts, art settings and swipe settings take effect.
     */
    @Override
    public void handleSettingsBroadcast(String action, Intent intent) {

        super.handleSettingsBroadcast(action, intent);

        try {
            if (action.equalsIgnoreCase("CharacterSetChange")) {

                ArtworkCache.clearCache();
                adapter.notifyDataSetChanged();
            }
            else if(action.equalsIgnoreCase("LayoutStyleChange")) {
                // The new style arrives under the orientation-specific preference key from
                // getSubtitle. A value of -1 means the extra is absent, so the style stays as it
                // is.
                int nLayoutStyle = intent.getIntExtra(getSubtitle(), -1);
                if (nLayoutStyle >= 0) {
                    layoutStyle = nLayoutStyle;
                    itemLayoutHelper.setLayoutStyle(this, this, nLayoutStyle);

                    applyLayout(false);

                    // View style 0 is the one-column list. Grid styles let the GridView fit as
                    // many columns as the column width allows.
                    if (MediaUtils.getViewStyle(layoutStyle) == 0)
                        gridView.setNumColumns(1);
                    else
                        gridView.setNumColumns(GridView.AUTO_FIT);

                    // The row layout resource changes with the style, so existing row views cannot
                    // be reused; the adapter is therefore detached and reattached.
                    adapter.setViewResource(MediaUtils.getItemLayout(layoutStyle));

                    gridView.setAdapter(null);
                    gridView.setAdapter(adapter);
                }

                int textSize = intent.getIntExtra("layout_textsize", -1);
                if (textSize >= 0) {
                    layoutTextSize = textSize;

                    applyLayout(false);

                    gridView.setAdapter(null);
                    gridView.setAdapter(adapter);
                }
            }
            else if(action.equalsIgnoreCase("ShowAlbumart")) {
                if (intent.hasExtra("ShowAlbumartOnArtistTab")) {
                    showAlbumArt = intent.getBooleanExtra("ShowAlbumartOnArtistTab", true);

                    ArtworkCache.clearCache();

                    // Saving the grid state before the adapter reset and restoring it afterwards
                    // keeps the scroll position.
                    Parcelable p = this.gridView.onSaveInstanceState();

                    gridView.setAdapter(null);
                    gridView.setAdapter(adapter);

                    if (p != null)
                        this.gridView.onRestoreInstanceState(p);
                }
            }
            else if(action.equalsIgnoreCase("browser_albumart_bw") || action.equalsIgnoreCase("ThemeChange")) {
                ArtworkCache.clearCache();

                Parcelable p = this.gridView.onSaveInstanceState();

                gridView.setAdapter(null);
                gridView.setAdapter(adapter);

                if (p != null)
                    this.gridView.onRestoreInstanceState(p);
            }
            else if(action.equalsIgnoreCase("TagChanged")) {
                adapter.notifyDataSetChanged();
            }
            else if(action.equalsIgnoreCase("browser_use_swipe_buttons")) {
                // Reads the swipe preference again before rows are recreated, because
                // bindSwipeLayout runs only when newView builds a row.
                adapter.loadSwipeSettings();

                Parcelable p = this.gridView.onSaveInstanceState();

                gridView.setAdapter(null);
                gridView.setAdapter(adapter);

                if (p != null)
                    this.gridView.onRestoreInstanceState(p);
            }
        }
        catch(Exception e) {
        }
    }

    /**
     * Must run before a reload for a sort change to take effect, because queryArtists reads this
     * field.
     */
    public final void updateSortKey() {
        sortClause = getSortClause(this);
    }

    /**
     * Closes any open swipe row and leaves multi-select. With unchecked true, every check is also
     * cleared and the select-all button reset. It works whether or not multi-select is active,
     * which is why onStop and onDestroy can call it unconditionally.
     */
    public final void exitMultiSelect(boolean unchecked) {

        closeOpenAdapter();

        try {
            if (adapter != null) {

                if (unchecked) {
                    adapter.setAllChecked(false, true);
                    selectAllButton.setSelected(false);
                }

                adapter.setMultiSelect(false);
            }

            setMultiSelectBarVisible(false);

        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onPermissionGranted(boolean granted) {

        super.onPermissionGranted(granted);

        Logger.log("ArtistBrowser: permission granted: " + granted);

        if (granted) {
            // Loads the list one second after access is granted, through postLoadRunnable.
            gridView.postDelayed(postLoadRunnable, 1000);
        }
    }

    /**
     * Collects the tracks of all checked artists, then shows showEditPlaylistDialog. Button 0
     * deletes the tracks and any other button opens the tag editor. No dialog appears for an empty
     * selection.
     */
    public final void confirmDeleteSelected() {

        selectionCallbackFor(new SelectionCallback() {

            @Override
            public void onSelectionReady(final long[] songIds, HashMap<Long, Integer> positions) {

                try {
                    if (songIds != null && songIds.length > 0) {

                        showEditPlaylistDialog(false, true, new Activity_Base.DialogClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                                if (arg1 == 0) { //delete files
                                    deleteSongIds(songIds);
                                } else { // show tag editor
                                    openTagEditorForSongs(songIds);
                                }
                            }
                        });
                    }

                } catch (Exception e) {
                }
            }
        });

    }

    @Override
    public void onUpdateButtons() {
        super.onUpdateButtons();
    }

    /**
     * Passes the ids to MediaUtils.deleteTracks with no custom message. On completion,
     * multi-select is left with all checks cleared; a cancel changes nothing.
     */
    public final void deleteSongIds(long[] songIds) {

        if (songIds == null || songIds.length <= 0)
            return;

        MediaUtils.deleteTracks(this, songIds, null, new MediaUtils.OperationCallback() {

            @Override
            public void onComplete(boolean deleted) {
                exitMultiSelect(true);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Marks the library build as in progress before asking. Each button clears is_first_run,
     * records whether to rebuild, and then opens the character-set dialog.
     */
    public final void showFirstRunDialog() {
        final SharedPreferences.Editor editor = prefs.edit();

        MediaUtils.setLibraryBuildInProgress(this, true);

        new AlertDialog.Builder(this)
                .setTitle(R.string.build_library_for_jetaudio_title)
                .setMessage(getString(R.string.build_library_for_jetaudio_title_message))
                .setPositiveButton(getString(R.string.delete_confirm_button_text), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        editor.putBoolean("is_first_run", false);
                        editor.putBoolean("RebuildMediaLibrary", true);
                        editor.commit();

                        // The scanner's callback clears the in-progress flag on both completion
                        // and cancel. The charset dialog opens right away, without waiting for the
                        // scan to finish.
                        new MediaLibraryScanner(ArtistBrowserActivity.this, true, new MediaUtils.OperationCallback() {

                            @Override
                            public void onComplete(boolean deleted) {
                                MediaUtils.setLibraryBuildInProgress(ArtistBrowserActivity.this, false);
                            }

                            @Override
                            public void onCancel() {
                                MediaUtils.setLibraryBuildInProgress(ArtistBrowserActivity.this, false);
                            }
                        }).execute(new String[0]);

                        showCharsetDialog();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        editor.putBoolean("is_first_run", false);
                        editor.putBoolean("RebuildMediaLibrary", false);
                        editor.commit();
                        // Declining clears the in-progress flag at once, because no scan is
                        // started.
                        MediaUtils.setLibraryBuildInProgress(ArtistBrowserActivity.this, false);

                        showCharsetDialog();
                    }
                })
                .show();
    }

    @Override
    public void applyThemeColors() {
        super.applyThemeColors();
        // Reapplies the list background, which depends on the theme colors just set.
        updateListBackground();
    }

    /**
     * Preselects the stored charset by its index in the value array, so that array must line up
     * with the entries array shown. Both buttons go on to the storage permission request, making
     * this dialog one step of the first-run flow.
     */
    public final void showCharsetDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final String[] values = getResources().getStringArray(R.array.characterset_options_entries_value2);

        charsetIndex = ArrayUtils.indexOf(values, charsetName);

        builder.setTitle(R.string.characterset_option_summary).
                setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Only OK persists the choice, under CharacterSet_Flag, and passes it to
                        // ArtworkCache.
                        ArtistBrowserActivity.this.charsetName = values[charsetIndex];

                        prefs.edit().putString("CharacterSet_Flag", charsetName).commit();
                        ArtworkCache.setCharsetName(charsetName);

                        dialog.dismiss();

                        requestStoragePermission(true);
                    }
                }).
                setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        dialog.dismiss();

                        requestStoragePermission(true);
                    }
                }).
                setSingleChoiceItems(R.array.characterset_options_entries2, charsetIndex, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        charsetIndex = whichButton;
                    }
                });

        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Leaves multi-select, then preloads the stored mode as the checked row. Picking a row changes
     * only the sortMode field until a direction button is pressed. Ascending stores order 0 and
     * descending order 1; either button also stores the mode, rebuilds sortClause, reloads,
     * requests a scroll on the next load through mIsExpanded, and drops the play-all cache.
     */
    public final void showSortDialog() {

        exitMultiSelect(true);

        sortMode = prefs.getInt("artist_sort_mode", 0);

        List<CharSequence> options = new ArrayList<CharSequence>();

        options.add(getString(R.string.CursorArtistSortOrderContextMenu));
        options.add(getString(R.string.sort_mode_number_of_albums));
        options.add(getString(R.string.AlbumBrowserSortOrderNumberOfSongsContextMenu));

        final CharSequence[] items = options.toArray(new CharSequence[0]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.SortSubMenuTitle).
                setNegativeButton(R.string.descending, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        MediaUtils.putIntPref(ArtistBrowserActivity.this, "artist_sort_order", 1);
                        MediaUtils.putIntPref(ArtistBrowserActivity.this, "artist_sort_mode", sortMode);

                        updateSortKey();

                        adapter.notifyDataSetChanged();

                        getCursor(true);

                        mIsExpanded = true;

                        resetPlayAllInfo();
                    }
                }).
                setPositiveButton(R.string.ascending, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        MediaUtils.putIntPref(ArtistBrowserActivity.this, "artist_sort_order", 0);
                        MediaUtils.putIntPref(ArtistBrowserActivity.this, "artist_sort_mode", sortMode);

                        updateSortKey();

                        adapter.notifyDataSetChanged();

                        getCursor(true);

                        mIsExpanded = true;

                        resetPlayAllInfo();
                    }
                }).
                setSingleChoiceItems(items, sortMode, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        sortMode = whichButton;
                    }
                });

        AlertDialog dialog = builder.create();

        dialog.show();

        // Read after show(), because AlertDialog creates its buttons only then; getButton returns
        // null before that.
        int order = prefs.getInt("artist_sort_order", 0);

        // highlight the current sort order
        if (order == 0)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
        else
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
    }

    // returns the album id when the artist has exactly one album, else -1
    public final long getSingleAlbumId(int position, long artistId) {

        // Reads the album count from the shared cursor at the given row and then moves the cursor
        // back, so the adapter's position is left unchanged. A count of 1 is not enough on its
        // own: the artist's album ids are also queried, and an id is returned only when exactly
        // one comes back.
        int col = cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS);

        if (col >= 0) {

            int saved_pos = cursor.getPosition();

            cursor.moveToPosition(position);

            int albums = cursor.getInt(col);

            cursor.moveToPosition(saved_pos);

            if (albums == 1) {
                long[] ids = MediaUtils.getArtistAlbumIds(this, artistId);
                if (ids.length == 1)
                    return ids[0];
            }
        }

        return -1;
    }

    /**
     * With a handler, the query runs asynchronously with token 0 and no cookie, the result reaches
     * onCursorLoaded through ArtistQueryHandler, and null is returned. Without a handler, it runs
     * synchronously and returns the cursor, which is what runQueryOnBackgroundThread needs.
     */
    public final Cursor queryArtists(AsyncQueryHandler handler, String constraint) {

        // A null clause from an out-of-range stored mode falls back to the default artist order.
        if(sortClause == null)
            sortClause = ARTIST_SORT;

        Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;

        SearchParams selection = new SearchParams();

        appendArtistFilter(constraint, selection);

        Cursor retCursor;

        if (handler != null) {
            handler.startQuery(0, null, uri, ARTIST_PROJECTION, selection.getSelection(), selection.getSelectionArgs(), sortClause);
            retCursor = null;
        }
        else
            retCursor = MediaUtils.query(this, uri, ARTIST_PROJECTION, selection.getSelection(), selection.getSelectionArgs(), sortClause);

        return retCursor;
    }

    /**
     * Reloads only when the text has actually changed; TextUtils.equals treats two nulls as equal.
     * The method returns false on every path.
     */
    @Override
    public boolean onFilterTextChanged(String filter) {

        Logger.log("Query: Filter: " + filter);

        try {
            if (!TextUtils.equals(filter, filterText)) {

                this.filterText = filter;

                adapter.notifyDataSetChanged();
                getCursor(true);
            }
        }
        catch(Exception e){
        }

        return false;
    }

    /**
     * Starts an asynchronous reload with the current filter. The return value is null whenever the
     * adapter exists, and the cursor arrives later in onCursorLoaded.
     */
    public final Cursor getCursor(boolean background) {

        if (adapter != null) {

            Logger.log("ArtistBrowser: getCursor: constraint: "  + filterText);

            return queryArtists(adapter.getQueryHandler(), filterText);
        }

        return null;
    }

    /**
     * Joins the tracks of the checked artists in row order. When positions is given, it records
     * each artist's first-track index in the result: an artist A with 3 tracks followed by B with
     * 2 gives 5 ids, with A→0 and B→3. Returns null when nothing is checked or any step throws.
     */
    public final long[] collectPlayAllIds(HashMap<Long, Integer> positions) {

        try {

            long[] ids = adapter.getCheckedIds();

            if (ids != null && ids.length > 0) {
                List<Long> list = new ArrayList<Long>();

                for (long artistId : ids) {

                    if (positions != null)
                        positions.put(artistId, list.size());

                    long[] songIds = MediaUtils.getArtistTrackIds(this, artistId);

                    for (long songId : songIds)
                        list.add(songId);
                }

                long[] selectedIds = new long[list.size()];

                for (int i = 0; i < list.size(); ++i)
                    selectedIds[i] = list.get(i);

                return selectedIds;
            }
        }
        catch(Exception e) {
        }

        return null;
    }

    /**
     * Builds the item list first when loadItems is true, because scrollToCurrentItem needs that
     * list to find a row.
     */
    public final void refreshLayout(boolean loadItems, boolean scroll, int position) {

        if (adapter == null)
            return;

        if (loadItems)
            adapter.loadItems();

        scrollToCurrentItem(scroll, position);
    }

    /**
     * These action ids are shared by the context menu and the swipe buttons, and each acts on
     * selectedArtistId, so loadPositionInfo must run first. Ids not handled here return false,
     * letting onContextItemSelected try its own cases.
     */
    public final boolean handleContextAction(int id) {

        switch (id) {

            case 1: { // add to playlist
                long[] ids = MediaUtils.getArtistTrackIds(this, selectedArtistId);

                if (ids != null && ids.length > 0)
                    (new PlaylistPickerDialog(this, ids, null, null, false)).show();
                return true;
            }
            case 5: {
                playArtist(selectedArtistId, false);
                return true;
            }
            case 10: { // delete
                long[] ids = MediaUtils.getArtistTrackIds(this, selectedArtistId);

                // The prompt uses the name decoded with the chosen charset, or the unknown-artist
                // label when the name is blank.
                String artistName = LatencyKeyUtil.convertCharset(selectedArtistName, charsetName);

                if (this.unknownArtist)
                    artistName = getString(R.string.unknown_artist_name);

                // Fallback prompt text. If the localized format string throws in String.format,
                // this text is kept.
                String format = getString(R.string.delete_item) + " \"" + artistName + "\"?";

                try{
                    format = String.format(getString(R.string.delete_confirm_artist), artistName);
                }
                catch(Exception e){
                }

                MediaUtils.deleteTracks(this, ids, format, null);
                return true;
            }
            case 28: { // add to now playing
                MediaUtils.playList(this, MediaUtils.getArtistTrackIds(this, selectedArtistId), 3);
                return true;
            }
            case 52: { // edit tag
                openTagEditorForSongs(MediaUtils.getArtistTrackIds(this, selectedArtistId));
                return true;
            }
            case 58: { // insert to now playing
                MediaUtils.playList(this, MediaUtils.getArtistTrackIds(this, selectedArtistId), 2);
                return true;
            }
            case 60: {
                playArtist(selectedArtistId, true);
                return true;
            }
            case 61: {
                playArtistFromPosition(false, selectedArtistId);
                return true;
            }
        }

        return false;
    }

    /**
     * Entry point for swipe actions. The row position first fills the selection fields, then the
     * action runs exactly as it would from the context menu.
     */
    public boolean onContextAction(int action, int position) {

        loadPositionInfo(position);

        return handleContextAction(action);
    }

    /**
     * With ten or more checked artists, an ArtistLoadTask resolves the tracks and calls back
     * later. With fewer, the tracks are resolved on the calling thread and the callback runs
     * before this method returns. When no artist is checked, the callback is never called.
     */
    public final void selectionCallbackFor(SelectionCallback callback) {

        try {
            long[] artistIds = adapter.getCheckedIds();

            if (artistIds != null && artistIds.length > 0) {

                // collect the tracks in the background for larger selections
                if (artistIds.length >= 10) {
                    new ArtistLoadTask(this, this, artistIds, callback).execute(new String[0]);
                }
                else {
                    HashMap<Long, Integer> positions = new HashMap<Long, Integer>();

                    long[] selectedIds = collectPlayAllIds(positions);

                    if (callback != null)
                        callback.onSelectionReady(selectedIds, positions);
                }
            }
        }
        catch(Exception e) {
        }
    }

    /**
     * Finds the toolbar views and makes this activity the click listener for each, so onClick
     * dispatches by view id. The top status bar is optional, while the multi-select toolbar is
     * used directly.
     */
    public final void bindViews() {

        View topbar = findViewById(R.id.top_statusbar);
        if (topbar != null) {

            topbar.setVisibility(View.VISIBLE);

            info1View = (TextView) topbar.findViewById(R.id.info1);
            info2View = (TextView) topbar.findViewById(R.id.info2);

            multiSelectButton = (ImageButton) topbar.findViewById(R.id.multi_select);

            if (multiSelectButton != null) {
                multiSelectButton.setVisibility(View.VISIBLE);
                multiSelectButton.setOnClickListener(this);
            }
        }

        multiSelectToolbar = findViewById(R.id.multiselect_toolbar);

        closeMultiSelectButton = (ImageButton) multiSelectToolbar.findViewById(R.id.idCloseMultiSelect);
        closeMultiSelectButton.setOnClickListener(this);

        selectAllButton = (ImageButton) multiSelectToolbar.findViewById(R.id.idSelectAllItems);
        selectAllButton.setOnClickListener(this);

        Button deleteButton = (Button) multiSelectToolbar.findViewById(R.id.idDeleteSelectedItems);
        deleteButton.setOnClickListener(this);

        Button addToPlaylist = (Button) multiSelectToolbar.findViewById(R.id.idAddSelectedItemsToPlaylist);
        addToPlaylist.setOnClickListener(this);

        Button playSelected = (Button) multiSelectToolbar.findViewById(R.id.idPlaySelectedItems);
        playSelected.setOnClickListener(this);
    }

    /**
     * ArtistQueryHandler calls this with each asynchronous result. The adapter decides whether to
     * install the cursor. If the shared cursor is still null afterwards, any open context menu is
     * closed and another load is tried one second later.
     */
    public void onCursorLoaded(Cursor aCursor) {

        if (adapter == null)
            return;

        adapter.onCursorLoaded(aCursor);

        if (cursor == null) {

            closeContextMenu();

            gridView.postDelayed(postLoadRunnable, 1000);
            return;
        }

        // Tabs and title are refreshed only after a usable cursor has arrived.
        setupTabs(R.id.artisttab);

        setArtistsTitle();
    }

    /**
     * The column count depends on the view style. A tap passes through, in order, the swipe-close
     * check, the multi-select toggle and the double-tap check before anything opens.
     */
    public final void setupList(){

        gridView = (GridView) findViewById(R.id.list);

        if (MediaUtils.getViewStyle(layoutStyle) == 0)
            gridView.setNumColumns(1);
        else
            gridView.setNumColumns(GridView.AUTO_FIT);

        gridView.setTextFilterEnabled(true);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // A tap that only closes an open swipe row does nothing else.
                    if (closeOpenAdapter())
                        return;

                    if (adapter != null && adapter.isMultiSelect()) {
                        adapter.toggleItem(position);
                        return;
                    }

                    if (isDoubleTap(position))
                        return;

                    playingPosition = position;

                    // This preference decides what a tap opens. With 0 the artist's album list
                    // always opens. With any other value, an artist with exactly one album opens
                    // that album directly, as openArtistOrAlbumsList decides.
                    int mode = Integer.valueOf(prefs.getString("show_when_selected_artist", "0"));

                    if (mode == 0)
                        openArtistAlbumsList(position, id);
                    else
                        openArtistOrAlbumsList(position, id);

                } catch (Exception e) {
                }
            }
        });

        // In grid styles the listener stays registered until applyLayout returns true, which needs
        // the adapter to exist. List styles finish on the first layout pass. Both paths call
        // onLayoutChanged before the listener removes itself.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            @SuppressWarnings("deprecation")
            public void onGlobalLayout() {
                if (MediaUtils.getViewStyle(layoutStyle) != 0) {
                    // the grid needs a measured width before it can be laid out
                    if (applyLayout(true)) {
                        onLayoutChanged();

                        gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                } else {
                    onLayoutChanged();
                    gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // Hands the grid to the base class, which schedules restoring its scroll position.
        super.scheduleScrollRestore(gridView, false);
    }

    @Override
    public void onDisplayModeChanged(int themeId) {
        try {
            // The theme id passed in is used directly as the toolbar's background color.
            multiSelectToolbar.setBackgroundColor(themeId);
        } catch (Exception e) {
        }
    }

    /**
     * Runs on each content change the adapter reports. Artwork invalidation is debounced: a
     * pending run is removed and a new one posted 2000 ms ahead, so a burst of changes gives a
     * single invalidation two seconds after the last. unregisterMediaObserver is then called.
     */
    public final void onContentChangedDelayed() {

        try {
            resetPlayAllInfo();

            Logger.log("CONTENT: ArtistBrowser: onContentChanged");

            updateCountLabel(cursor);

            if (refreshRunnable == null) {
                refreshRunnable = new Runnable() {

                    @Override
                    public void run() {
                        ArtworkCache.invalidate(-1);
                    }
                };
            }

            if (gridView != null) {
                gridView.removeCallbacks(refreshRunnable);
                gridView.postDelayed(refreshRunnable, 2000);
            }

            unregisterMediaObserver();

        }
        catch(Exception e) {
        }
    }

    public final void autoPlay(int mode) {

        // Passes the selected artist's name and id to the base class with the given mode; menu
        // item 50 passes 3 and item 51 passes 2. A false result shows a no-results toast.
        if (!super.downloadAlbumart(selectedArtistName, null, null, selectedArtistId, -1L, -1L, null, mode, null))
            Toast.makeText(this, R.string.auto_playback_state_no_search_result, Toast.LENGTH_SHORT).show();
    }

    /**
     * The artist id, and the album id when the artist has just one, go as string extras. Request
     * code -1 asks for no result, so onActivityResult is not called for these screens.
     */
    public final void openArtistOrAlbumsList(int position, long artistId) {
        // A result of -1 from getSingleAlbumId means zero or several albums, so the artist's album
        // list opens instead of a single album.
        long albumId = getSingleAlbumId(position, artistId);
        if (albumId >= 0) { // the artist has only one album

            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setClass(this, ArtistAlbumBrowserActivity.class);
            intent.putExtra("artist", Long.valueOf(artistId).toString());
            intent.putExtra("album", Long.valueOf(albumId).toString());
            intent.putExtra("withtabs", getIntent().getBooleanExtra("withtabs", true));
            intent.putExtra("tabname", R.id.artisttab);

            // The parent theme is added to the intent only in debug builds.
            if (Activity_Base.isDebugBuild)
                intent.putExtra("theme_parent", layoutTheme);

            startActivityForResult(intent, -1);

            applyEnterAnimation();
        }
        else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setClass(this, AlbumBrowserActivity.class);
            intent.putExtra("artist", Long.valueOf(artistId).toString());
            intent.putExtra("withtabs", getIntent().getBooleanExtra("withtabs", true));
            intent.putExtra("tabname", R.id.artisttab);

            if (Activity_Base.isDebugBuild)
                intent.putExtra("theme_parent", layoutTheme);

            startActivityForResult(intent, -1);

            applyEnterAnimation();
        }

    }

    /**
     * Opens the artist's albums screen with the same tab extras as openArtistOrAlbumsList, but
     * without an album id.
     */
    public final void openArtistAlbumsList(int position, long selectedId) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setClass(this, ArtistAlbumBrowserActivity.class);
        intent.putExtra("artist", Long.valueOf(selectedId).toString());
        intent.putExtra("withtabs", getIntent().getBooleanExtra("withtabs", true));
        intent.putExtra("tabname", R.id.artisttab);

        if (Activity_Base.isDebugBuild)
            intent.putExtra("theme_parent", layoutTheme);

        startActivityForResult(intent, -1);

        applyEnterAnimation();
    }

    public final void playArtistFromPosition(final boolean playFlag, final long artistId) {

        // Caching applies only while hasPlaybackItem is false. In that case the list built on the
        // first call is stored and reused until resetPlayAllInfo clears it.
        final boolean cacheSelection = !hasPlaybackItem();

        try {

            // reuse the cached play all selection
            if (cacheSelection && playAllPositions != null && playAllIds != null) {

                // In the cached path, an artist id not found in the map (such as -1 from the
                // options menu) plays the whole cached list from index -1, leaving the start to
                // MediaUtils.playTracks.
                Integer position = null;

                if (playAllIds != null && playAllIds.length > 0)
                    position = playAllPositions.get(artistId);

                if (position != null) {

                    MediaUtils.playTracks(this, playAllIds, position, playFlag);

                    return;
                }

                MediaUtils.playTracks(this, playAllIds, -1, playFlag);

                return;
            }

            // loadItems makes sure the check array exists. Every row is then checked without a
            // redraw, so selectionCallbackFor gathers the tracks of all artists.
            adapter.loadItems();
            adapter.setAllChecked(true, false);

            selectionCallbackFor(new SelectionCallback() {

                @Override
                public void onSelectionReady(long[] selectedIds, HashMap<Long, Integer> positions) {

                    try {
                        if (cacheSelection) {
                            playAllIds = selectedIds;
                            playAllPositions = positions;
                        }

                        Integer position = null;

                        // Starts at the first track of artistId when it is in the map; with 3
                        // tracks before that artist, playback starts at index 3.
                        if (selectedIds != null && selectedIds.length > 0)
                            position = positions.get(artistId);

                        if (position != null)
                            MediaUtils.playTracks(ArtistBrowserActivity.this, selectedIds, position, playFlag);
                        else
                            MediaUtils.playTracks(ArtistBrowserActivity.this, selectedIds, -1, playFlag);

                    } catch (Exception e) {
                    }
                }
            });
        }
        catch(Exception e) {
        }
    }

    /**
     * When shuffle is set, selectedIds is reordered in place first. With playNow the ids go
     * through playTracks from -1; otherwise playList mode 1 receives them.
     */
    public final void enqueueOrPlayAll(final boolean playFlag, final boolean shuffle, final boolean playNow) {

        selectionCallbackFor(new SelectionCallback() {

            @Override
            public void onSelectionReady(long[] selectedIds, HashMap<Long, Integer> positions) {

                try {

                    if (shuffle)
                        ArrayUtils.shuffle(selectedIds);

                    if (playNow)
                        MediaUtils.playTracks(ArtistBrowserActivity.this, selectedIds, -1, playFlag);
                    else
                        MediaUtils.playList(ArtistBrowserActivity.this, selectedIds, 1);

                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Makes the same playNow choice for a single artist, fetching its tracks directly. The
     * playTracks flag is always false here.
     */
    public final void playArtistSongs(long artistId, boolean shuffle, boolean playNow) {

        long[] ids = MediaUtils.getArtistTrackIds(this, artistId);

        if (shuffle)
            ArrayUtils.shuffle(ids);

        if (playNow)
            MediaUtils.playTracks(this, ids, -1, false);
        else
            MediaUtils.playList(this, ids, 1);
    }

    /**
     * Moves the shared cursor to the given row and leaves it there. It fills the selection fields
     * every context action uses; on any failure the id becomes -1 and the name empty, which
     * onActivityResult checks.
     */
    public final void loadPositionInfo(int position) {

        try {

            selectedPosition = position;

            cursor.moveToPosition(position);
            selectedArtistId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID));
            selectedArtistName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST));

            unknownArtist = LatencyKeyUtil.isBlank(selectedArtistName);
        }
        catch(Exception e) {
            selectedArtistId = -1;
            selectedArtistName = "";
        }
    }

    /**
     * Called when the data, the sort or the album track order may have changed, so
     * playArtistFromPosition builds a fresh list.
     */
    public final void resetPlayAllInfo() {

        Logger.log("PL: reset play all info");

        playAllIds = null;
        playAllPositions = null;
    }

    public final void postGridLayout() {

        // Deferred with post so the background is applied after onCreate has finished setting up
        // the views.
        gridView.post(new Runnable() {

            @Override
            public void run() {
                updateListBackground();
            }
        });

    }

    public final void setArtistsTitle() {
        setTitleRes(R.string.artists_title);
    }

    /**
     * Runs after every load and content change. It first discards the adapter's check array so
     * loadItems rebuilds it from the new cursor. It then skips the label entirely while
     * hasPlaybackItem is true.
     */
    public final void updateCountLabel(Cursor data) {

        try  {
            if(adapter != null) {
                adapter.clearItems();
            }

            if (hasPlaybackItem())
                return;

            int total_count;

            // A missing or closed cursor counts as zero rows, which also shows the no-music
            // message.
            if (data != null && !data.isClosed())
                total_count = data.getCount();
            else
                total_count = 0;

            String template = getResources().getQuantityString(R.plurals.Nartists, total_count, total_count);

            // Replaces the plain number in the plural text with a grouped one. If the text reads
            // "1234 artists", it becomes "[1,234 artists]" with the default locale's separator.
            // String.replace changes every occurrence of those digits.
            String text = template.replace(Integer.toString(total_count), String.format("%,d", total_count));
            text = "[" + text + "]";

            info2View.setText(text); //item count

            setStyledTitle(text);

            showNoMusicMessage(total_count <= 0);
        }
        catch(Exception e){

        }
    }

    public final void addSelectedToPlaylist() {

        selectionCallbackFor(new SelectionCallback() {

            @Override
            public void onSelectionReady(final long[] songIds, HashMap<Long, Integer> positions) {

                try {

                    // An empty or failed selection adds nothing. The FeatureFlags setting picks
                    // either the playlist picker dialog or the MediaUtils add dialog.
                    if (songIds == null || songIds.length <= 0)
                        return;

                    if (FeatureFlags.usePlaylistChooser())
                        (new PlaylistPickerDialog(ArtistBrowserActivity.this, songIds, null, null, true)).show();
                    else
                        MediaUtils.showAddToPlaylistDialog(ArtistBrowserActivity.this, songIds, null);

                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Acts only when visibility actually changes, so repeating a call with the same value does
     * nothing. Showing is immediate; hiding plays the push_top_down animation.
     */
    public final void setMultiSelectBarVisible(boolean visible) {

        try {
            if (visible && this.multiSelectToolbar.getVisibility() != View.VISIBLE) {
                this.multiSelectToolbar.setVisibility(View.VISIBLE);
            }
            else if (!visible && this.multiSelectToolbar.getVisibility() == View.VISIBLE) {
                this.multiSelectToolbar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_top_down));
                this.multiSelectToolbar.setVisibility(View.GONE);
            }
        }
        catch(Exception e) {
        }
    }

    /**
     * The toolbar's visibility serves as the multi-select state. Entering closes any swipe row,
     * disables the toolbar buttons through state 0, builds the check array and shows the bar.
     */
    public final void toggleMultiSelect() {

        try {
            if (multiSelectToolbar.getVisibility() == View.VISIBLE) {
                exitMultiSelect(true);
            }
            else {
                closeOpenAdapter();
                updateMultiSelectState(0);
                adapter.setMultiSelect(true);
                setMultiSelectBarVisible(true);
            }
        }
        catch(Exception e) {
        }
    }

    /**
     * Request codes 4 and 1030 add tracks to a newly created playlist, whose id is the last path
     * segment of the returned URI; a URI ending in /42 gives playlist 42. Code 12 finishes the
     * activity on cancel and reloads the list otherwise.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode){

            case 4: { // new playlist for the selected artist

                if (resultCode != RESULT_OK)
                    break;

                try {
                    Uri playlistUri = data.getData();

                    // Needs a valid selected artist from the context menu that opened playlist
                    // creation; -1 means the row could not be read.
                    if (playlistUri != null && selectedArtistId >= 0) {

                        long[] ids = MediaUtils.getArtistTrackIds(this, selectedArtistId);
                        MediaUtils.addToPlaylist(this, Long.valueOf(playlistUri.getLastPathSegment()), ids, false);
                    }
                } catch (Exception e) {
                }
                break;
            }

            case 12: {
                if (resultCode == RESULT_CANCELED)
                    finish();
                else
                    getCursor(true);
                break;
            }

            case 1030: { // new playlist for a list of songs

                if (resultCode != RESULT_OK)
                    break;

                try {
                    Uri playlistUri = data.getData();

                    if (playlistUri != null) {

                        // The songs to add travel with the result in the song_ids extra.
                        long[] ids = data.getLongArrayExtra("song_ids");

                        if (ids != null && ids.length > 0)
                            MediaUtils.addToPlaylist(this, Long.valueOf(playlistUri.getLastPathSegment()), ids, false);
                    }
                } catch (Exception e) {
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // Back is ignored while a purchase is in progress. Otherwise the first press leaves
        // multi-select, so only a second press leaves the screen.
        if (isPurchasing())
            return;

        if (multiSelectToolbar.getVisibility() == View.VISIBLE) {
            exitMultiSelect(true);
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.idAddSelectedItemsToPlaylist: {
                addSelectedToPlaylist();
                break;
            }
            case R.id.idCloseMultiSelect: {
                exitMultiSelect(true);
                break;
            }
            case R.id.idDeleteSelectedItems: {
                confirmDeleteSelected();
                break;
            }
            case R.id.idPlaySelectedItems: {
                playAllSongs(false, false);
                break;
            }
            case R.id.idSelectAllItems: {
                // The button's selected state tracks whether everything is checked, and each press
                // flips both. setAllChecked also enables or disables the toolbar buttons.
                if (!selectAllButton.isSelected()) {
                    adapter.setAllChecked(true, true);
                    selectAllButton.setSelected(true);
                } else {
                    adapter.setAllChecked(false, true);
                    selectAllButton.setSelected(false);
                }
                break;
            }
            case R.id.multi_select: {
                toggleMultiSelect();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The base class and the shared action handler get the item first. The ids below appear
        // only in the context menu.
        if (super.onContextItemSelected(item))
            return true;

        if (handleContextAction(item.getItemId()))
            return true;

        boolean handled = true;

        switch (item.getItemId()) {

            case 3: { // add to an existing playlist

                long[] ids = MediaUtils.getArtistTrackIds(this, selectedArtistId);

                // The target playlist id comes from the menu item's intent and defaults to 0 when
                // absent.
                MediaUtils.addToPlaylist(this, item.getIntent().getLongExtra("playlist", 0), ids, false);

                break;
            }
            case 4: { // add to new playlist

                Intent intent = new Intent();
                intent.setClass(this, CreatePlaylistDialog.class);
                // Request code 4 returns the new playlist to onActivityResult, which adds the
                // selected artist's tracks to it.
                startActivityForResult(intent, 4);

                break;
            }
            case 7: { // go to
                // On the next load, adapter.onCursorLoaded looks up this id and scrolls to its
                // row.
                adapter.pendingPlayId = selectedArtistId;
                exitSearchMode();
                break;
            }
            case 34: {

                if (!searchArtist(selectedArtistName))
                    Toast.makeText(this, R.string.auto_playback_state_no_search_result, Toast.LENGTH_SHORT).show();

                break;
            }
            case 50: {
                autoPlay(3);
                break;
            }
            case 51: {
                autoPlay(2);
                break;
            }
            case 92: {
                openArtistAlbumsList(selectedPosition, selectedArtistId);
                break;
            }
            case 93: {
                openArtistOrAlbumsList(selectedPosition, selectedArtistId);
                break;
            }
            default:
                handled = false;
                break;
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Order matters in onCreate. Preferences are read before theme colors and the layout
        // helper are set up. The grid and toolbar exist before the adapter is created.
        // updateSortKey runs before the first query, so that query uses the stored sort.
        super.onCreate(savedInstanceState);

        this.playingPosition = -1;
        this.mediaLibrary = MediaUtils.bindToService(this, this);

        // Restores the selection that a pending action may still need after recreation, such as
        // adding tracks once playlist creation returns.
        if (savedInstanceState != null) {
            selectedArtistId = savedInstanceState.getLong("selected_artist", -1);
            selectedArtistName = savedInstanceState.getString("selected_artistname");
        }
        else {
            selectedArtistId = -1;
            selectedArtistName = null;
        }

        // Layout style defaults to "1" under the orientation-specific key from getSubtitle. These
        // preferences are stored as strings and parsed with Integer.valueOf.
        this.layoutStyle = Integer.valueOf(prefs.getString(getSubtitle(), "1"));
        this.showAlbumArt = prefs.getBoolean("ShowAlbumartOnArtistTab", true);
        this.layoutTextSize = Integer.valueOf(prefs.getString("layout_textsize", "0"));

        layoutTheme = Integer.valueOf(prefs.getString("layout_theme_preferences", "0"));
        applyThemeColors(layoutTheme, layoutStyle);

        itemLayoutHelper = new ArtworkCache(this, this, layoutStyle);

        IntentFilter f = new IntentFilter();

        f.addAction("com.selneria.jetaudio.metachanged");
        f.addAction("com.selneria.jetaudio.queuechanged");
        f.addAction("com.selneria.jetaudio.playstatechanged");
        f.addAction("com.selneria.jetaudio.albumtracksortchanged");

        // Registered here and unregistered in onDestroy, so broadcasts keep arriving while the
        // activity is stopped.
        Logger.registerReceiver(this, metaReceiver, f);

        setContentView(R.layout.media_picker_activity_grid);

        ThemeUtils.applyWindowTheme(this);

        setupTabs(R.id.artisttab);

        getIntent();

        setupList();

        bindViews();

        postGridLayout();

        initViews(false, 0);
        showActionBar(true);

        setArtistsTitle();

        setActionBarTitle(" ");

        // A fresh activity creates the adapter and starts the asynchronous load. List styles lay
        // out at once, because they need no measured width; grid styles wait for the layout
        // listener added in setupList.
        if (adapter == null) {

            adapter = new ArtistAdapter(this, MediaUtils.getItemLayout(layoutStyle), cursor);

            if(MediaUtils.getViewStyle(layoutStyle) == 0)
                applyLayout(true);

            gridView.setAdapter(adapter);

            updateSortKey();

            getCursor(false);
        } else {
            // An existing adapter is rebound to this activity. Its cursor is delivered directly
            // when present; otherwise a new query starts.
            adapter.setActivity(this);

            gridView.setAdapter(adapter);

            cursor = adapter.getCursor();

            if (cursor != null)
                onCursorLoaded(cursor);
            else {
                updateSortKey();

                getCursor(false);
            }
        }

        // The content observer for the artist URI is registered only when this feature flag is on.
        if (FeatureFlags.useContentObserver()) {
            observe(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

        // Builds one of two menus. The swipe add-to-playlist button gets only the playlists, for
        // the row stored in its tag by bindView. A long press on a row gets the full action list,
        // whose item ids must match handleContextAction and onContextItemSelected.
        super.onCreateContextMenu(menu, view, menuInfo);

        if (contextMenuDisabled)
            return;

        try {
            if (view.getId() == R.id.swipe_add_to_playlist) {
                // opened from the swipe button: only the playlists
                loadPositionInfo((Integer) view.getTag());

                MediaUtils.addPlaylistsToMenu(this, menu);

                menu.setHeaderTitle(MediaUtils.makeIconText(this, MediaUtils.getAddToPlaylistTitle(this), R.drawable.ic_menu_add_playlist));
            }
            else {
                loadPositionInfo(((AdapterView.AdapterContextMenuInfo) menuInfo).position);

                menu.add(0, 61, 0, R.string.play_all_from_this);
                menu.add(0, 58, 0, R.string.insertToNowPlayingPlaylist_contextmenu);
                menu.add(0, 28, 0, R.string.addToNowPlayingPlaylist_contextmenu);
                menu.add(0, 5, 0, R.string.play_selection);
                menu.add(0, 60, 0, R.string.play_shuffle);

                if (FeatureFlags.usePlaylistChooser())
                    menu.add(0, 1, 0, R.string.add_to_playlist);
                else
                    MediaUtils.addPlaylistsToMenu(this, menu.addSubMenu(0, 1, 0, R.string.add_to_playlist));

                // Go to appears only while hasPlaybackItem is true.
                if (hasPlaybackItem())
                    menu.add(0, 7, 0, R.string.go_to);

                menu.add(0, 10, 0, R.string.delete_item);
                menu.add(0, 51, 0, R.string.action_item_youtube_search);

                // The artist-image download item is left out when downloads are restricted.
                if (!FeatureFlags.isDownloadRestricted(this))
                    menu.add(0, 50, 0, R.string.action_item_download_artistimage);

                menu.add(0, 52, 0, R.string.action_item_edit_tag);
                menu.add(0, 34, 0, R.string.search_title);

                // Entries 0 and 1 label ids 92 and 93, the two ways a tap can open an artist. A
                // missing entry stops the additions at that point.
                try {
                    String[] entries = getResources().getStringArray(R.array.show_when_selected_entries);
                    menu.add(0, 92, 0, entries[0]);
                    menu.add(0, 93, 0, entries[1]);
                } catch (Exception e) {
                }

                if (unknownArtist)
                    menu.setHeaderTitle(getString(R.string.unknown_artist_name));
                else
                    menu.setHeaderTitle(LatencyKeyUtil.convertCharset(selectedArtistName, charsetName));

                applyContextMenuStyle(menu);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Base-class items are added both before and after this screen's own entries. The
        // multi-select item is added only when the action bar is hidden; otherwise
        // R.id.action_select toggles multi-select.
        super.onCreateOptionsMenu(menu);
        buildOptionsMenu(menu, true);

        if (!isActionBarShown()) {
            MenuItem mi = menu.add(0, 32, 0, R.string.multi_select);
            mi.setIcon(getTintedDrawable(R.drawable.ic_menu_multi_select));
        }

        // Id 61 here is handled in onOptionsItemSelected as play-all from the start, not by the
        // context action that uses the same id.
        MenuItem mi = menu.add(0, 61, 0, R.string.play_all);
        mi.setIcon(getTintedDrawable(R.drawable.ic_menu_play));

        mi = menu.add(0, 33, 0, R.string.SortMenuTitle);
        mi.setIcon(getTintedDrawable(R.drawable.ic_menu_sort));

        menu.add(0, 37, 0, R.string.goto_current_song);
        menu.add(0, 8, 0, R.string.party_shuffle).setIcon(R.drawable.ic_menu_empty);

        buildOptionsMenu(menu, false);

        return true;
    }

    @Override
    public void onDestroy() {

        // Teardown order: pending posts are removed, the cursor is detached, the adapter is
        // dropped and the receiver unregistered. Multi-select is then left, which with a null
        // adapter only hides the toolbar, and the layout helper is released last.
        Logger.log("ArtistBrowser : onDestroy");

        if(gridView != null) {
            gridView.removeCallbacks(postLoadRunnable);

            if (refreshRunnable != null) {
                gridView.removeCallbacks(refreshRunnable);
            }
        }

        if(adapter != null) {
            // changeCursor(null) also sets the shared cursor field to null.
            adapter.changeCursor(null);
        }

        if(gridView != null)
            gridView.setAdapter(null);

        adapter = null;

        Logger.unregisterReceiver(this, metaReceiver);

        playbackService = null;

        exitMultiSelect(true);

        super.onDestroy();

        itemLayoutHelper.release();
    }

    /**
     * This hook is called whenever an item in your options menu is selected.
     *
     * @param item The menu item that was selected.
     * @return boolean Return false to allow normal menu processing to
     * proceed, true to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Items handled here return true; all others go to the base class.
        boolean handled = true;
        switch (item.getItemId()) {

            case 32: {
                toggleMultiSelect();
                break;
            }
            case 33: {
                showSortDialog();
                break;
            }
            case 37: {
                // Rebuilds the check list and then scrolls to the current track.
                refreshLayout(true, true, -1);
                break;
            }
            case 61: {
                playArtistFromPosition(false, -1);
                break;
            }
            case R.id.action_select: {
                toggleMultiSelect();
                break;
            }
            default:
                handled = false;
                break;
        }

        return handled ? true : super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {

        Logger.log("ArtistBrowser : onPause");

        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {

        super.onResume();

        // Applies the tint that was skipped when a track-change broadcast arrived outside state 3.
        if (mIsPaused)
            applyAlbumTint(gridView, layoutStyle, null);

        mIsPaused = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // onCreate reads the saved id and name back.
        outState.putLong("selected_artist", selectedArtistId);

        outState.putString("selected_artistname", selectedArtistName);
    }

    @Override
    public void onStart() {

        super.onStart();

        // Re-reads the sort key on every start. On a first run the flag is cleared at once and a
        // default charset is stored. Then either the first-run dialog or the charset dialog opens,
        // depending on BuildUtils.isLibraryCheckNeeded.
        updateSortKey();

        if (prefs.getBoolean("is_first_run", true)) {

            prefs.edit().putBoolean("is_first_run", false).commit();

            this.charsetName = MediaUtils.getDefaultCharacterSet();

            prefs.edit().putString("CharacterSet_Flag", charsetName).commit();
            ArtworkCache.setCharsetName(charsetName);

            if (!BuildUtils.isLibraryCheckNeeded())
                showFirstRunDialog();
            else
                showCharsetDialog();
        }

        // Registers the layout helper on every start.
        itemLayoutHelper.register(this);
    }

    @Override
    public void onStop(){

        Logger.log("ArtistBrowser : onStop");

        super.onStop();

        // Leaving multi-select here keeps a selection from surviving a stop.
        exitMultiSelect(true);
    }

    public final void updateListBackground() {

        // Falls back to the theme's plain background color when the album tint cannot be applied.
        boolean success = applyAlbumTint(gridView, layoutStyle, null);

        if (!success)
            gridView.setBackgroundColor(ThemeUtils.getBackgroundColor());
    }

    public final void updateMultiSelectState(int checked) {

        try {
            // checked is 1 after a check, -1 after an uncheck and 0 on entering multi-select. 1
            // enables the toolbar buttons and 0 disables them. -1 keeps them enabled only while
            // some row is still checked, so unchecking one of two checked rows leaves them on.
            boolean enabled = checked != 0 && (checked == 1 || adapter.getCheckedCount() > 0);
            setButtonsEnabled(enabled, multiSelectToolbar);
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public String getSubtitle() {
        // Landscape and portrait keep separate layout-style preferences. handleSettingsBroadcast
        // also uses the returned key as the extra name.
        Configuration config = getResources().getConfiguration();

        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
            return "layout_style_preferences_artist2";

        return "layout_style_preferences_artist";
    }

    public final boolean applyLayout(boolean first) {

        // Returns false only while there is no adapter yet, which keeps setupList's layout
        // listener waiting. In grid styles the column width comes from the grid width minus
        // padding on both sides: a width of 1080 with margin 8 and spacing 4 gives padding 12,
        // leaving 1056 px to split.
        if (adapter == null)
            return false;

        if (MediaUtils.getViewStyle(layoutStyle) != 0) {

            int spacing = itemLayoutHelper.spacing;
            int margin = itemLayoutHelper.margin;

            // Without the grid-margin preference, margin and spacing are both zero, so columns
            // span the full width. Vertical spacing still adds the helper's own spacing.
            if (!prefs.getBoolean("layout_style_grid_margin", false)) {
                margin = 0;
                spacing = 0;
            }

            int padding = margin + spacing;

            int columnWidth = itemLayoutHelper.calcColumnWidth(gridView.getWidth() - padding * 2, spacing);

            adapter.setItemWidth(columnWidth, false);

            gridView.setColumnWidth(columnWidth);
            gridView.setPadding(padding, padding, padding, padding);
            gridView.setHorizontalSpacing(spacing);

            // Uses integer math: a helper spacing of 5 adds 7 for style 2 (15 / 2) and 5 for the
            // other grid styles.
            if (MediaUtils.getViewStyle(layoutStyle) == 2)
                gridView.setVerticalSpacing(spacing + itemLayoutHelper.spacing * 3 / 2);
            else
                gridView.setVerticalSpacing(spacing + itemLayoutHelper.spacing);
        } else { // list item

            // A local copy, so the text-size adjustment below does not change the stored style.
            int layoutStyle = this.layoutStyle;

            // Text sizes of 2 or more force at least the first large row height.
            if (layoutTextSize >= 2 && layoutStyle < 1)
                layoutStyle = 1;

            // In list style, itemWidth carries the row height. Styles 3 and 4 also allow a third
            // line in line1. The default case sets 0, which bindView treats as keeping the
            // layout's own height.
            switch (layoutStyle) {

                case 1: {
                    int itemHeight = getResources().getDimensionPixelSize(R.dimen.browser_item_list_height_large1);
                    adapter.setItemWidth(itemHeight, false);
                    break;
                }

                case 2: {
                    int itemHeight = getResources().getDimensionPixelSize(R.dimen.browser_item_list_height_large2);
                    adapter.setItemWidth(itemHeight, false);
                    break;
                }

                case 3: {
                    int itemHeight = getResources().getDimensionPixelSize(R.dimen.browser_item_list_height_large3);
                    adapter.setItemWidth(itemHeight, true);
                    break;
                }

                case 4: {
                    int itemHeight = getResources().getDimensionPixelSize(R.dimen.browser_item_list_height_large4);
                    adapter.setItemWidth(itemHeight, true);
                    break;
                }
                default:
                    adapter.setItemWidth(0, false);
                    break;
            }

            adapter.setTextSizes(layoutTextSize);

            // On the first layout the grid keeps its XML padding. Later switches to list style
            // clear the grid padding and spacing.
            if (!first) {

                gridView.setPadding(0, 0, 0, 0);
                gridView.setHorizontalSpacing(0);
                gridView.setVerticalSpacing(0);
            }
        }

        return true;
    }

    public interface SelectionCallback {
        /**
         * Receives the combined track ids of the checked artists and the map from artist to
         * first-track index. The ids can be null.
         */
        void onSelectionReady(long[] selectedIds, HashMap<Long, Integer> positions);
    }

    /**
     * A cursor adapter for artist rows with swipe buttons and checkboxes. items is a per-row check
     * array parallel to the cursor, built lazily by loadItems and discarded by clearItems on every
     * reload, so checks do not survive a requery.
     */
    public static class ArtistAdapter extends SwipeCursorAdapter {

        /**
         * Column positions in the current cursor, refreshed by updateColumnIndices whenever the
         * cursor changes.
         */
        public int artistColumn;
        public int albumsColumn;
        public int tracksColumn;
        /**
         * Artist id to scroll to after the next load; 0 or less means none.
         */
        public long pendingPlayId = -1;
        /**
         * Column width in grid styles and row height in list style, as set by applyLayout.
         */
        public int itemWidth = 0;
        public boolean showTwoLines = false;
        public int textSize1 = 0;
        public int textSize2 = 0;
        public int textSize3 = 0;
        public int textSize4 = 0;
        public boolean multiSelect = false;
        public boolean swipeEnabled = true;
        public CheckedItem[] items = null;
        /**
         * Both are -1 when no swipe action is pending.
         */
        public int swipeRow = -1;
        public int swipeIndex = -1;
        public final Context context;
        public ArtistBrowserActivity activity;
        public AsyncQueryHandler queryHandler;
        public final String unknownArtistName;

        public ArtistAdapter(ArtistBrowserActivity context, int layout, Cursor c) {
            // The from and to arrays are empty because bindView does all of the binding itself.
            super(context, layout, c, new String[]{}, new int[]{});
            this.context = context;
            this.activity = context;

            queryHandler = new ArtistQueryHandler(context.getContentResolver());
            unknownArtistName = context.getString(R.string.unknown_artist_name);

            updateColumnIndices(c);

            loadSwipeSettings();
        }

        /**
         * Linear search of the check array by artist id. Returns -1 when the array has not been
         * built or the id is absent.
         */
        public int indexOfId(long id) {

            if (items == null)
                return -1;

            for (int i = 0; i < items.length; ++i) {

                if (items[i].id == id)
                    return i;
            }

            return -1;
        }

        /**
         * Returns checked ids in row order. The result is an empty array when items exist but none
         * is checked, and null when items are missing or empty.
         */
        public long[] getCheckedIds() {

            try {
                if (items != null && items.length != 0) {

                    List<Long> ids = new ArrayList<Long>();

                    for (int i = 0; i < items.length; i++) {
                        if (items[i].checked)
                            ids.add(items[i].id);
                    }

                    long[] idsArray = new long[ids.size()];

                    for (int i = 0; i < ids.size(); ++i)
                        idsArray[i] = ids.get(i);

                    return idsArray;
                }
            } catch (Exception e) {
            }

            return null;
        }

        /**
         * Same scan as getCheckedIds, but returns row positions instead of ids.
         */
        public int[] getCheckedPositions() {

            try {
                if (items != null && items.length != 0) {

                    List<Integer> ids = new ArrayList<Integer>();

                    for (int i = 0; i < items.length; i++) {
                        if (items[i].checked)
                            ids.add(i);
                    }

                    int[] posArray = new int[ids.size()];

                    for (int i = 0; i < ids.size(); ++i)
                        posArray[i] = ids.get(i);

                    return posArray;
                }
            } catch (Exception e) {
            }

            return null;
        }

        public final void updateColumnIndices(Cursor c) {

            // A null cursor keeps the previous indices.
            if (c != null) {

                artistColumn = c.getColumnIndex(MediaStore.Audio.Artists.ARTIST);
                albumsColumn = c.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS);
                tracksColumn = c.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
            }
        }

        /**
         * Counts entries in the check array, so the result is 0 until loadItems has run.
         */
        public int getItemCount() {

            return items != null ? items.length : 0;
        }

        public int getCheckedCount() {

            try {
                if (items != null && items.length != 0) {

                    int count = 0;

                    for (int i = 0; i < items.length; i++) {

                        if (items[i].checked)
                            count++;
                    }

                    return count;
                }
            }
            catch(Exception e) {
            }

            return 0;
        }

        public AsyncQueryHandler getQueryHandler() { return queryHandler; }

        public boolean isMultiSelect() { return multiSelect; }

        /**
         * newView calls this once per row view. With swipe disabled, the row simply cannot be
         * swiped. Each button records its action id, and the action runs in onClose once the row
         * has finished closing.
         */
        public final void bindSwipeLayout(View v, final ViewHolder holder) {

            try {
                holder.swipeLayout = (SwipeLayout) v.findViewById(R.id.swipe_layout);
                if (holder.swipeLayout == null)
                    return;

                if (!swipeEnabled) {
                    holder.swipeLayout.setSwipeEnabled(false);
                    return;
                }

                View bottomWrapper1 = holder.swipeLayout.findViewById(R.id.swipe_button_right_layout);
                holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, bottomWrapper1);

                View bottomWrapper2 = holder.swipeLayout.findViewById(R.id.swipe_button_left_layout);
                holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, bottomWrapper2);

                holder.playNextButton = (ImageButton)holder.swipeLayout.findViewById(R.id.swipe_play_next);
                holder.addToNowPlayingButton = (ImageButton)holder.swipeLayout.findViewById(R.id.swipe_add_to_now_playing);
                holder.playButton = (ImageButton)holder.swipeLayout.findViewById(R.id.swipe_play);
                holder.shuffleButton = (ImageButton)holder.swipeLayout.findViewById(R.id.swipe_shuffle);
                holder.playAllButton = (ImageButton)holder.swipeLayout.findViewById(R.id.swipe_play_all);
                holder.addToPlaylistButton = (ImageButton)holder.swipeLayout.findViewById(R.id.swipe_add_to_playlist);
                holder.favoritesButton = (ImageButton)holder.swipeLayout.findViewById(R.id.swipe_add_to_favorites);
                holder.deleteButton = (ImageButton)holder.swipeLayout.findViewById(R.id.swipe_delete);

                // Artist rows hide the favorites button and show the play-all button.
                holder.favoritesButton.setVisibility(View.GONE);
                holder.playAllButton.setVisibility(View.VISIBLE);

                // Registered so that openContextMenu on this button builds the playlists-only menu
                // in onCreateContextMenu.
                activity.registerForContextMenu(holder.addToPlaylistButton);

                holder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {

                    @Override
                    public void onClose(SwipeLayout layout) {

                        // run the action recorded by the button once the row is closed
                        try {
                            // Both values are copied before the reset below, so the posted
                            // runnable still sees them. The reset also means that closing a row by
                            // hand, with no button pressed, runs nothing.
                            if (swipeRow >= 0) {
                                final int index = swipeIndex;
                                final int row = swipeRow;

                                if (index >= 0) {
                                    activity.postToList(new Runnable() {

                                        @Override
                                        public void run() {
                                            try {
                                                // swipeRow holds the action id and swipeIndex the
                                                // row, matching onContextAction's action and
                                                // position parameters.
                                                activity.onContextAction(row, index);
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                }
                            }

                            swipeRow = -1;
                            swipeIndex = -1;
                        }
                        catch(Exception e) {

                        }
                    }

                    @Override
                    public void onStartOpen(SwipeLayout layout) {

                    }

                    @Override
                    public void onOpen(SwipeLayout layout) {

                    }

                    @Override
                    public void onHandRelease(SwipeLayout layout, float xOffset, float yOffset) {

                    }

                    @Override
                    public void onStartClose(SwipeLayout layout) {

                    }

                    @Override
                    public void onUpdate(SwipeLayout layout, int xOffset, int yOffset) {

                    }

                });

                // These ids match handleContextAction: 58 inserts, 28 adds to now playing, 5
                // plays, 60 shuffles, 10 deletes and 61 plays all from this row.
                holder.playNextButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        recordSwipePosition(v, holder, 58);
                    }
                });

                holder.addToNowPlayingButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        recordSwipePosition(v, holder, 28);
                    }
                });
                holder.playButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        recordSwipePosition(v, holder, 5);
                    }
                });
                holder.shuffleButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        recordSwipePosition(v, holder, 60);
                    }
                });

                holder.addToPlaylistButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {
                            // With the chooser flag on, the picker opens through action 1.
                            // Otherwise the row closes and openContextMenu runs between
                            // setContextMenuEnabled(false) and setContextMenuEnabled(true).
                            if (FeatureFlags.usePlaylistChooser()) {
                                recordSwipePosition(v, holder, 1);
                            }
                            else {

                                holder.swipeLayout.close();

                                activity.setContextMenuEnabled(false);
                                activity.openContextMenu(v);
                                activity.setContextMenuEnabled(true);
                            }
                        }
                        catch(Exception e) {
                        }
                    }
                });

                if (!FeatureFlags.usePlaylistChooser()) {
                    // When the chooser is not used, a long press opens the same playlists menu.
                    holder.addToPlaylistButton.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            try {
                                activity.setContextMenuEnabled(false);
                                activity.openContextMenu(v);
                                activity.setContextMenuEnabled(true);
                            } catch (Exception e) {
                            }
                            return true;
                        }
                    });
                }

                holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        recordSwipePosition(v, holder, 10);
                    }
                });

                holder.playAllButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        recordSwipePosition(v, holder, 61);
                    }
                });
            }
            catch(Exception e) {
            }
        }

        public void clearItems() {

            // Makes loadItems rebuild the array from the current cursor the next time it runs.
            items = null;
        }

        /**
         * Sets every row's check, optionally redraws, and reports 1 or 0 to
         * updateMultiSelectState. Before the array exists it does nothing.
         */
        public void setAllChecked(boolean check, boolean notify) {

            try {

                if (items != null) {

                    for (int i = 0; i < items.length; i++) {
                        items[i].checked = check;
                    }

                    if (notify)
                        notifyDataSetChanged();

                    activity.updateMultiSelectState(check ? 1 : 0);
                }

            } catch (Exception e) {
            }
        }

        public void setActivity(ArtistBrowserActivity activity) {

            this.activity = activity;
        }

        public void setItemWidth(int width, boolean useTwoLines) {

            // Only a change of width triggers a redraw.
            if (width == itemWidth)
                return;

            itemWidth = width;
            showTwoLines = useTwoLines;
            notifyDataSetChanged();
        }

        /**
         * Only text styles 1 and 2 load pixel sizes; any other style sets all four to 0, which
         * bindView skips. A change is detected by the line-1 size alone.
         */
        public void setTextSizes(int style) {

            int textSize1 = 0;
            int textSize2;
            int textSize3;
            int textSize4;

            switch (style) {
                case 1:

                    textSize1 = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_line1_text_size_large1);
                    textSize2 = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_line2_text_size_large1);
                    textSize3 = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_curpos_text_size_large1);
                    textSize4 = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_duration_text_size_large1);

                    break;

                case 2:

                    textSize1 = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_line1_text_size_large2);
                    textSize2 = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_line2_text_size_large2);
                    textSize3 = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_curpos_text_size_large2);
                    textSize4 = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_duration_text_size_large2);

                    break;

                default:
                    textSize2 = 0;
                    textSize3 = 0;
                    textSize4 = 0;
                    break;
            }

            if (textSize1 == this.textSize1)
                return;

            this.textSize1 = textSize1;
            this.textSize2 = textSize2;
            this.textSize3 = textSize3;
            this.textSize4 = textSize4;

            notifyDataSetChanged();
        }

        public void setMultiSelect(boolean multiSelect) {

            // Turning multi-select on builds the check array; turning it off keeps the array.
            this.multiSelect = multiSelect;

            if (multiSelect)
                loadItems();
        }

        /**
         * Flips one row's check and reports 1 or -1 to updateMultiSelectState. An out-of-range row
         * is caught and ignored.
         */
        public void toggleItem(int row) {

            try {
                if (items != null) {

                    items[row].checked = !items[row].checked;

                    notifyDataSetChanged();

                    activity.updateMultiSelectState(items[row].checked ? 1 : -1);
                }
            } catch (Exception e) {
            }
        }

        /**
         * Builds one CheckedItem per cursor row holding that row's artist id, walking from the
         * first row and then restoring the cursor position. Does nothing when the array already
         * exists, when there is no cursor, or when there are zero rows. Any failure leaves items
         * null.
         */
        public void loadItems() {

            if (items != null)
                return;

            Cursor c = getCursor();
            if (c == null)
                return;

            int count = c.getCount();

            if (count == 0)
                return;

            items = new CheckedItem[count];

            int column = -1;

            try {
                try {
                    column = c.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID);
                } catch (IllegalArgumentException ex) {
                }

                if (column >= 0) {

                    int saved_pos = c.getPosition();

                    c.moveToFirst();

                    for (int i = 0; i < count; ++i) {
                        items[i] = new CheckedItem();
                        items[i].id = c.getLong(column);
                        c.moveToNext();
                    }

                    c.moveToPosition(saved_pos);
                }
            } catch (Exception e) {
                items = null;
            }
        }

        /**
         * Swipe buttons need both the preference, which defaults to on, and a true result from
         * AdsUtils.isUiUnlockerPurchased.
         */
        public void loadSwipeSettings() {
            try {
                swipeEnabled = activity.prefs.getBoolean("browser_use_swipe_buttons", true);

                if (!AdsUtils.isUiUnlockerPurchased(activity))
                    swipeEnabled = false;

            } catch (Exception e) {
            }
        }

        /**
         * Closes an incoming cursor when the activity is finishing and uses null in its place.
         * Only a cursor different from the activity's current one is installed, after the shared
         * field and the column indices are updated.
         */
        @Override
        public void changeCursor(Cursor cursor) {

            try {
                if (activity.isFinishing() && cursor != null) {
                    cursor.close();
                    cursor = null;
                }

                if (cursor != activity.cursor) {
                    activity.cursor = cursor;

                    updateColumnIndices(cursor);

                    super.changeCursor(cursor);
                }
            }
            catch(Exception e) {
            }
        }

        /**
         * This is the CursorAdapter's filter hook. It queries synchronously and passes an empty
         * string when there is no constraint.
         */
        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {

            try {
                Logger.log("Query: runQueryOnBack: " + constraint);
                String filter = !TextUtils.isEmpty(constraint) ? constraint.toString() : "";
                return activity.queryArtists(null, filter);

            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            // Rows are rebound on scroll, so every visual state is set in both directions. Layout
            // parameters are rewritten only when they differ from the wanted values.
            ViewHolder holder = (ViewHolder) view.getTag();
            try {
                if (swipeEnabled && holder.swipeLayout != null) {
                    int position = cursor.getPosition();
                    // The row position is stored under R.id.swipe_play for getSwipePosition, and
                    // as the plain tag of the playlist button for onCreateContextMenu.
                    holder.swipeLayout.setTag(R.id.swipe_play, position);
                    holder.addToPlaylistButton.setTag(position);
                }
            } catch (Exception e) {
            }

            int layoutStyle = MediaUtils.getViewStyle(activity.layoutStyle);

            try {
                if (layoutStyle != 0) {
                    if (layoutStyle == 1)
                    {
                        // Grid style 1 uses a square icon area of itemWidth.
                        if (holder.iconArea.getLayoutParams().width != itemWidth) {
                            holder.iconArea.getLayoutParams().width = itemWidth;
                            holder.iconArea.getLayoutParams().height = itemWidth;

                            activity.itemLayoutHelper.applyGrid1InfoLayout(holder.infoArea);

                            holder.line1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, activity.itemLayoutHelper.textSize + 1);
                            holder.line2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, activity.itemLayoutHelper.textSize);
                        }
                    } else if (holder.iconArea.getLayoutParams().width != itemWidth) {
                        holder.iconArea.getLayoutParams().width = itemWidth;

                        if (activity.showAlbumArt)
                            holder.iconArea.getLayoutParams().height = itemWidth;
                        else
                            holder.iconArea.getLayoutParams().height = this.context.getResources().getDimensionPixelSize(R.dimen.browser_grid2_item_no_albumart_height);

                        activity.itemLayoutHelper.applyGrid2InfoLayout(holder.infoArea);

                        holder.line1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, activity.itemLayoutHelper.textSize + 1);
                        holder.line2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, activity.itemLayoutHelper.textSize);
                        holder.duration.setTextSize(TypedValue.COMPLEX_UNIT_DIP, activity.itemLayoutHelper.textSize - 2);
                        holder.currentNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, activity.itemLayoutHelper.textSize - 5);
                    }
                }
                else {
                    // In list style itemWidth is the row height, and the icon takes 90% of it: a
                    // 100 px row gives a 90 px icon.
                    if (itemWidth > 0 && holder.trackItem.getLayoutParams().height != itemWidth) {
                        holder.trackItem.getLayoutParams().height = itemWidth;

                        holder.iconArea.getLayoutParams().width = (int) (itemWidth * 0.9f);
                        holder.iconArea.getLayoutParams().height = (int) (itemWidth * 0.9f);

                        holder.line1.setMaxLines(showTwoLines ? 3 : 2);
                    }

                    // getTextSize returns pixels, which matches the stored pixel sizes it is
                    // compared with.
                    if (this.textSize1 > 0 && holder.line1.getTextSize() != this.textSize1) {
                        holder.line1.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize1);
                        holder.line2.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize2);
                        holder.currentNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize3);
                        holder.duration.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize4);
                    }
                }
            } catch (Exception e) {
            }

            String songs = "";
            long playedId = -1;
            try {

                String name = cursor.getString(artistColumn);
                boolean unknownArtist = LatencyKeyUtil.isBlank(name);

                // The name is converted with the chosen charset, and blank names show the
                // unknown-artist label.
                name = LatencyKeyUtil.decodeTextOrDefault(name, unknownArtistName, activity.charsetName);

                holder.line1.setText(name);

                songs = MediaUtils.getArtistSummary(context, cursor.getInt(albumsColumn), cursor.getInt(tracksColumn), unknownArtist);

                if (holder.currentNumber != null) {
                    // The position shown is 1-based, so row 0 displays "1".
                    holder.currentNumber.setText(String.format("%d", cursor.getPosition() + 1));

                    holder.currentNumber.setVisibility(View.VISIBLE);
                }

                // Column 0 is _ID in ARTIST_PROJECTION.
                playedId = cursor.getLong(0);

                // The row whose id equals MediaUtils.getCurrentAudioId gets the selected look;
                // every other row is reset to the normal look below.
                if (MediaUtils.getCurrentAudioId() == playedId) {

                    if (layoutStyle != 0) {
                        if (layoutStyle == 1) {
                            view.setBackgroundDrawable(ThemeUtils.getSelectedBackground());
                            holder.infoArea.setBackgroundColor(ThemeUtils.getSelectedLabelColor());
                        }
                        else {
                            if (activity.showAlbumArt) {
                                holder.iconArea.setBackgroundDrawable(ThemeUtils.getSelectedBackground());
                            }

                            holder.infoArea.setBackgroundDrawable(ThemeUtils.getSelectedInfoDrawable());

                            holder.currentNumber.setBackgroundDrawable(ThemeUtils.getCurrentPositionBackground());
                            holder.currentNumber.setTextColor(ThemeUtils.getCurrentPositionTextColor());
                        }
                    }
                    else {
                        if (holder.expander != null)
                            holder.expander.setVisibility(View.VISIBLE);

                        holder.currentNumber.setBackgroundDrawable(ThemeUtils.getCurrentPositionBackground());
                        holder.currentNumber.setTextColor(ThemeUtils.getCurrentPositionTextColor());
                    }
                }
                else if (layoutStyle != 0) {

                    if (layoutStyle == 1) {
                        view.setBackgroundResource(R.drawable.album_border_grid_normal);
                        holder.infoArea.setBackgroundResource(R.color.grid1_item_label_default);
                    }
                    else {
                        if (activity.showAlbumArt) {
                            holder.iconArea.setBackgroundResource(R.drawable.album_border_grid_normal);
                        }

                        holder.infoArea.setBackgroundResource(android.R.color.transparent);
                        holder.currentNumber.setBackgroundResource(R.drawable.shape_round_rect_track_curpos_normal);
                        holder.currentNumber.setTextColor(ThemeUtils.getNormalPositionTextColor());
                    }
                }
                else {
                    view.setBackgroundColor(ThemeUtils.getItemBackgroundColor());

                    if (holder.expander != null) {
                        holder.expander.setVisibility(View.VISIBLE);

                        // In list style, the row last opened by a tap shows its expander as
                        // selected.
                        if (activity.playingPosition == cursor.getPosition())
                            holder.expander.setSelected(true);
                        else
                            holder.expander.setSelected(false);
                    }
                    holder.currentNumber.setBackgroundResource(R.drawable.shape_round_rect_track_curpos_normal);
                    holder.currentNumber.setTextColor(ThemeUtils.getNormalPositionTextColor());
                }

            } catch (Exception e) {
            }

            try {
                if (holder.checkBox != null) {
                    // The tag tells the checkbox's click handler which row to update.
                    holder.checkBox.setTag(cursor.getPosition());

                    if (multiSelect) {

                        // In list style the duration, number and expander are hidden to make room.
                        // In grid styles the context button is disabled and the check area is
                        // shown instead.
                        if (layoutStyle == 0) {
                            holder.duration.setVisibility(View.INVISIBLE);
                            holder.currentNumber.setVisibility(View.INVISIBLE);
                            holder.expander.setVisibility(View.INVISIBLE);
                        }
                        else {
                            holder.contextMenuButton.setEnabled(false);

                            holder.checkArea.setVisibility(View.VISIBLE);
                        }

                        holder.checkBox.setVisibility(View.VISIBLE);
                        holder.checkBox.setFocusable(false);
                        holder.checkBox.setClickable(true);

                        // On Lollipop and later, the checkbox color comes from the checked state
                        // of the theme's tint list.
                        if (BuildUtils.isLollipopOrLater()) {
                            ColorStateList tintList = ThemeColors.getCheckBoxTint(activity);
                            if (tintList != null) {
                                holder.checkBox.setCheckedColor(tintList.getColorForState(new int[] {android.R.attr.state_checked}, 0));

                                if (holder.checkArea != null)
                                    holder.checkArea.setBackgroundColor(ThemeUtils.getCheckAreaColor());
                            }
                        }

                        // Guards against a check array shorter than the cursor.
                        if (items != null && items.length > cursor.getPosition()) {

                            CheckedItem item = items[cursor.getPosition()];
                            holder.checkBox.setChecked(item.checked);
                        }
                    } else if (holder.checkBox.getVisibility() != View.GONE) {
                        holder.checkBox.setChecked(false);
                        holder.checkBox.setVisibility(View.GONE);

                        if (layoutStyle == 0) {
                            holder.duration.setVisibility(View.VISIBLE);
                            holder.currentNumber.setVisibility(View.VISIBLE);
                            holder.expander.setVisibility(View.VISIBLE);
                        }
                        else {
                            holder.contextMenuButton.setEnabled(true);

                            holder.checkArea.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
            }

            try {
                holder.line2.setText(songs);

                // Style 2 hides only the icon (INVISIBLE keeps its space); other styles remove the
                // whole icon area with GONE.
                if (activity.showAlbumArt) {
                    if (layoutStyle == 2)
                        holder.icon.setVisibility(View.VISIBLE);
                    else
                        holder.iconArea.setVisibility(View.VISIBLE);

                    activity.itemLayoutHelper.loadArtInto(3, holder.icon, null, -1L, -1L, playedId, null, "", null, "");

                } else {
                    if (layoutStyle == 2)
                        holder.icon.setVisibility(View.INVISIBLE);
                    else
                        holder.iconArea.setVisibility(View.GONE);
                }

            } catch (Exception e) {
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Builds the row, stores its views in a ViewHolder set as the tag for bindView, wires
            // the checkbox, expander and menu button, and sets up swipe.
            View v = super.newView(context, cursor, parent);

            try {

                ViewHolder holder = new ViewHolder();

                holder.trackItem = v.findViewById(R.id.track_list_item);

                holder.line1 = (TextView) v.findViewById(R.id.line1);
                holder.line2 = (TextView) v.findViewById(R.id.line2);

                holder.duration = (TextView) v.findViewById(R.id.duration);
                holder.currentNumber = (TextView) v.findViewById(R.id.currentnumber);

                if (holder.duration != null)
                    holder.duration.setVisibility(View.GONE);

                // List layouts have an expander, and grid layouts have an info area instead.
                if (MediaUtils.getViewStyle(activity.layoutStyle) == 0)
                    holder.expander = (ImageView) v.findViewById(R.id.horz_expander);
                else
                    holder.infoArea = v.findViewById(R.id.info_area);

                holder.icon = (ImageView) v.findViewById(R.id.icon);
                holder.iconArea = v.findViewById(R.id.icon_area);

                holder.checkBox = (JRoundCheckBox) v.findViewById(R.id.check);

                if (holder.checkBox != null) {

                    // Stays -1 until bindView sets the row position.
                    holder.checkBox.setTag(-1);

                    holder.checkBox.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                JRoundCheckBox c = (JRoundCheckBox) v;
                                c.toggle();

                                if (c != null) {

                                    // The tag is set in bindView. Positions outside the check
                                    // array are not written, but the new state is still reported
                                    // to the activity.
                                    int pos = (Integer) c.getTag();

                                    if (items != null && pos >= 0 && pos < items.length)
                                        items[pos].checked = c.isChecked();

                                    if (c.isChecked()) {
                                        activity.updateMultiSelectState(1);
                                    } else {
                                        activity.updateMultiSelectState(-1);
                                    }
                                }
                            } catch (Exception e) {
                            }

                        }
                    });
                }

                if (holder.expander != null)
                    holder.expander.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                activity.openContextMenu(v);
                            } catch (Exception e) {
                            }
                        }
                    });

                holder.contextMenuButton = (ImageView) v.findViewById(R.id.context_menu);

                if (holder.contextMenuButton != null) {

                    // The menu button takes its horizontal padding from the layout helper and
                    // keeps its own vertical padding.
                    int leftPadding = activity.itemLayoutHelper.menuPaddingLeft;
                    int rightPadding = activity.itemLayoutHelper.menuPaddingRight;
                    int topPadding = holder.contextMenuButton.getPaddingTop();

                    holder.contextMenuButton.setPadding(leftPadding, topPadding, rightPadding, topPadding);

                    holder.contextMenuButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                activity.openContextMenu(v);
                            } catch (Exception e) {
                            }
                        }
                    });
                }

                holder.line1.setSelected(true);
                holder.line2.setSelected(true);

                if (MediaUtils.getViewStyle(activity.layoutStyle) != 0)
                    holder.checkArea = v.findViewById(R.id.check_area);

                activity.applyGrayscale(holder.icon);

                bindSwipeLayout(v, holder);

                v.setTag(holder);

            } catch (Exception x) {
            }

            return v;
        }

        @Override
        public void onContentChanged() {

            // Forwards content changes to the activity after the base class has handled them.
            super.onContentChanged();

            try {
                if (activity != null)
                    activity.onContentChangedDelayed();
            } catch (Exception e) {
            }
        }

        /**
         * Takes an asynchronous result. The cursor held before the change decides scrolling: on a
         * first load, with none before, the list scrolls to the current track. A pending go-to
         * artist is resolved to its row and passed on as the position.
         */
        public void onCursorLoaded(Cursor cursor) {

            try {
                Cursor cur = getCursor();

                changeCursor(cursor);

                activity.updateCountLabel(cursor);

                if (cursor != null) {

                    int pos = -1;
                    if (pendingPlayId > 0) {
                        loadItems();
                        pos = indexOfId(pendingPlayId);
                    }

                    pendingPlayId = -1;

                    // Passing loadItems true rebuilds the check array from the new cursor before
                    // scrolling.
                    activity.refreshLayout(true, cur == null, pos);
                }
            } catch (Exception e) {
            }

        }

        /**
         * Stores the action id in swipeRow and the row position in swipeIndex. Closing the row
         * after both are stored leads to onClose, which runs the action.
         */
        public final void recordSwipePosition(View v, ViewHolder holder, int index) {
            try {
                swipeIndex = getSwipePosition(holder);
                swipeRow = index;
                holder.swipeLayout.close();
            } catch (Exception e1) {
            }
        }

        public final int getSwipePosition(ViewHolder holder) {
            // Throws when the tag is missing; the callers catch the exception.
            int position = (Integer) holder.swipeLayout.getTag(R.id.swipe_play);
            return position;
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // Every row uses the same swipe layout id.
            return R.id.swipe_layout;
        }

        public class ArtistQueryHandler extends AsyncQueryHandler {

            public ArtistQueryHandler(ContentResolver cr) {
                super(cr);
            }

            @Override
            public void onQueryComplete(int token, Object cookie, Cursor cursor) {

                try {
                    if (activity != null)
                        activity.onCursorLoaded(cursor);
                } catch (Exception e) {
                }
            }
        }

        /**
         * One row's artist id and check state; the id is -1 until loadItems fills it.
         */
        public class CheckedItem {

            public long id = -1;
            public boolean checked = false;
        }

        /**
         * Caches each row's views so bindView need not call findViewById; fields whose views are
         * absent from a layout stay null.
         */
        public class ViewHolder {

            public View trackItem;
            public TextView line1;
            public TextView line2;
            public TextView duration;
            public TextView currentNumber;
            public ImageView icon;
            public ImageView expander;
            public ImageView contextMenuButton;
            public View infoArea;
            public View iconArea;
            public View checkArea;
            public JRoundCheckBox checkBox;

            public SwipeLayout swipeLayout;
            public ImageButton playNextButton;
            public ImageButton addToNowPlayingButton;
            public ImageButton playButton;
            public ImageButton shuffleButton;
            public ImageButton addToPlaylistButton;
            public ImageButton favoritesButton;
            public ImageButton deleteButton;
            public ImageButton playAllButton;
        }
    }
}
