/*
 * Displays the playlist tab and runs play, queue, delete, share, import, export and multi-select
 * actions on its rows. requeryCursor starts an asynchronous MediaStore query. PlaylistQueryHandler
 * passes the result through buildPlaylistCursor, which puts synthetic rows first and the app's own
 * playlists last. updateCursor then hands the result to PlaylistAdapter.changeCursor, which stores
 * it on the activity and resets the check and play-all state. Negative ids mark synthetic rows,
 * and -98 and -99 mark padding and header rows that cannot be selected. selectRow must fill
 * selectedId and selectedName before a menu or swipe command runs, and multi-select actions load
 * their tracks through loadTracksAsync.
 */
package com.selneria.jetaudio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selneria.jetaudio.dialog.CreatePlaylistDialog;
import com.selneria.jetaudio.dialog.WeekSelectorDialog;
import com.selneria.jetaudio.media_library.JMediaContentProvider;
import com.selneria.jetaudio.ui_component.JRoundCheckBox;
import com.selneria.jetaudio.ui_component.SwipeLayout.SwipeLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import unnamed.AdsUtils;
import unnamed.ArrayUtils;
import unnamed.ArtworkCache;
import unnamed.ItemHolder;
import unnamed.AsyncRunner;
import unnamed.SwipeCursorAdapter;
import unnamed.BuildUtils;
import unnamed.FeatureFlags;
import unnamed.FileChooserDialog;
import unnamed.FolderChooserDialog;
import unnamed.JetPlaylistCursor;
import unnamed.Logger;
import unnamed.MediaFile2;
import unnamed.PlaylistCursorWrapper;
import unnamed.PlaylistUtils;
import unnamed.SongEntry;
import unnamed.PlaylistPickerDialog;
import unnamed.RenamePlaylistSheet;
import unnamed.AddToPlaylistDialog;
import unnamed.SearchParams;
import unnamed.LatencyKeyUtil;
import unnamed.ThemeColors;
import unnamed.ThemeUtils;

public class PlaylistBrowserActivity extends Browser_Base implements
  View.OnCreateContextMenuListener {

  /**
   * Two-column projection shared by the MediaStore query, every MatrixCursor of synthetic rows and
   * JetPlaylistCursor, so that MergeCursor can stack them; the adapter looks up its column indexes
   * by these names.
   */
  public static final String[] PROJECTION = new String[] { "_id", "name" };

  /**
   * Cursor currently shown by the list. Only PlaylistAdapter.changeCursor assigns it, and
   * selectRow reads rows from it by list position, so it must match what the adapter displays.
   */
  public Cursor cursor;
  public PlaylistAdapter adapter;
  /**
   * Set when the activity was started with ACTION_CREATE_SHORTCUT. A tap then returns a launcher
   * shortcut instead of opening the playlist, menus and context menus are suppressed, and the
   * broadcast receiver ignores playback events.
   */
  public boolean shortcutMode;
  public AbsListView listView3;
  /**
   * Id and name of the row last targeted by a context menu, swipe button or menu command;
   * handleCommonMenuItem and onActivityResult act on these, so selectRow has to run before them.
   */
  public long selectedId;
  public String selectedName;
  public boolean showAlbumArt;
  /**
   * Cached result of a play-all track load: the combined track list and, per playlist id, the
   * index where that playlist's tracks start. resetPlayAllInfo clears both whenever the cursor or
   * the track sort changes, because the offsets would no longer match.
   */
  public HashMap<Long, Integer> playAllPositions;
  public ArrayList<MediaFile2> playAllTracks;
  /**
   * Current search text. requeryCursor passes it to the MediaStore query, and onQueryComplete
   * passes it to buildPlaylistCursor to filter the synthetic rows as well.
   */
  public String filterText = "";
  public int clickedPosition = -1;

  /**
   * Posted with a one second delay by updateCursor when no cursor is held, so the list is queried
   * again; it does nothing once the adapter is gone, and onDestroy removes any pending post.
   */
  public final Runnable refreshRunnable = new Runnable() {
    @Override
    public void run() {
      if (adapter != null) {
        requeryCursor();
      }
    }
  };

  /**
   * Registered in onCreate for meta changed, queue changed, play state changed and track sort
   * changed broadcasts, and unregistered in onDestroy.
   */
  public BroadcastReceiver trackListReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (shortcutMode)
        return;

      // Information Area Update
      if (!FeatureFlags.invalidateOnMetaChangeOnly()) {
        listView3.invalidateViews();
      }

      String action = intent.getAction();
      Logger.log("PlaylistBrowser: TrackListListener: " + action);

      // A sort change makes the cached play-all tracks and their offsets stale, so they are
      // dropped and nothing else is refreshed.
      if (action.equals("com.selneria.jetaudio.tracksortchanged")) {
        resetPlayAllInfo();
        return;
      }

      if (action.equals("com.selneria.jetaudio.metachanged")) {
        if (FeatureFlags.invalidateOnMetaChangeOnly()) {
          listView3.invalidateViews();
        }

        refreshPlaybackWindow(true, true);

        // In activityState 3 the tint is applied at once; in any other state mIsPaused is set so
        // that onResume applies it later.
        if (activityState == 3) {
          applyAlbumTint(listView3, 0, null);
          return;
        }

        // apply the tint when the activity resumes
        mIsPaused = true;
        return;
      }

      if (action.equals("com.selneria.jetaudio.queuechanged")) {
        // reset Now Playing playlist
        MediaUtils.invalidatePlaylist(PlaylistBrowserActivity.this, -4L);
        refreshPlaybackWindow(false, true);
        return;
      }

      // Play state changes and any other action only refresh the playback window, without the
      // immediate flag used for meta changes.
      refreshPlaybackWindow(false, true);
    }
  };

  /**
   * Wraps listCursor in a MergeCursor: a MatrixCursor of synthetic rows first, then the system
   * playlists, then JetPlaylistCursor when its preference allows. A null listCursor gives null,
   * and a cursor that is already a MergeCursor is returned unchanged, so a built result is never
   * wrapped twice. Preference keys get an "_auto" suffix when autoPlaylsitOverridePreference is
   * set. With bEvenNumber each block is padded to an even row count, so in a two-column grid every
   * block starts on a new line.
   */
  public static Cursor buildPlaylistCursor(Context context, Cursor listCursor,
    boolean addMagicItems, boolean addItemNowPlaying, boolean addItemAutoPlaylist, String filter,
    boolean addSectionHeaders, boolean autoPlaylsitOverridePreference, boolean forceShow,
    boolean bEvenNumber) {

    // Sentinel ids: -98 marks blank padding rows and -99 marks section headers; isSentinelId,
    // getItemViewType, isEnabled and bindView all treat these two specially.
    Long magic_padding_id = -98L;
    Long magic_header_id = -99L;

    Cursor mycursor = listCursor;
    if (mycursor == null)
      return null;

    if (mycursor instanceof MergeCursor)
      return mycursor;

    // Preference check
    SharedPreferences prefs = context.getSharedPreferences(MediaUtils.getPrefsName(context), 0);

    // Counts the synthetic rows the preferences allow: 2 for play and shuffle all, plus one per
    // visible automatic playlist and now playing. It is only tested for being above zero when
    // deciding whether the auto header appears.
    int columnCount = 0;

    if (addMagicItems) {
      columnCount += 2;
    }

    // Check preferences for each preset playlist
    if (addItemAutoPlaylist) {
      if (prefs.getBoolean("show_playlist_flag_recently_added"
        + (autoPlaylsitOverridePreference ? "_auto" : ""), true) || forceShow)
        columnCount += 1;

      if (prefs.getBoolean("show_playlist_flag_recently_played"
        + (autoPlaylsitOverridePreference ? "_auto" : ""), true) || forceShow)
        columnCount += 1;

      if (prefs.getBoolean("show_playlist_flag_most_played"
        + (autoPlaylsitOverridePreference ? "_auto" : ""), true) || forceShow)
        columnCount += 1;

      if (prefs.getBoolean("show_playlist_flag_favorites"
        + (autoPlaylsitOverridePreference ? "_auto" : ""), true) || forceShow)
        columnCount += 1;
    }

    if (addItemNowPlaying
      && (prefs.getBoolean("show_playlist_flag_now_playing"
        + (autoPlaylsitOverridePreference ? "_auto" : ""), true) || forceShow)) {
      columnCount += 1;
    }

    Cursor localCursor;

    int num_podcast_check = 0;

    // The podcast count decides whether the podcast row and the auto header appear; a failing or
    // null query leaves the count at 0, which hides the podcast row.
    try {
      localCursor = MediaUtils.query(context,
        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" },
        "is_podcast=1", null, null);

      if (localCursor != null) {
        num_podcast_check = localCursor.getCount();
        localCursor.close();
      }
    }
    catch (Exception _ex) {
    }

    int num_audiobook_check = 0;

    try {
      localCursor = MediaUtils.query(context,
        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" },
        "is_audiobook=1", null, null);

      if (localCursor != null) {
        num_audiobook_check = localCursor.getCount();
        localCursor.close();
      }
    }
    catch (Exception _ex) {
    }

    int nTotalRecordings = 0;
    try {
      Cursor cursor;
      if ((cursor = MediaUtils.query(context,
        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" },
        "is_recording=1", null, null)) != null) {

        nTotalRecordings = cursor.getCount();

        try {
          cursor.close();
        }
        catch (Exception ex) {
        }

      }
    }
    catch (Exception ex) {
    }

    Logger.log("PLS: num_podcast: " + num_podcast_check + ", num_audiobook: " + num_audiobook_check
      + ", num_recording: " + nTotalRecordings);

    MatrixCursor magiccursor = new MatrixCursor(PROJECTION);

    // Auto playlists header
    if (addSectionHeaders && (columnCount > 0 || num_podcast_check > 0)) {
      magiccursor.newRow()
        .add(magic_header_id)
        .add(context.getString(R.string.playlist_name_auto));

      // keep the header row count even
      if (bEvenNumber) {
        // The blank second header row takes the other grid cell, so the header fills a whole line
        // and the rows after it start at an even index.
        magiccursor.newRow()
          .add(magic_header_id)
          .add("");
      }
    }

    // Play All
    if (addMagicItems) {
      // Play all (-2) and shuffle all (-5) appear only when addMagicItems is set; requeryCursor
      // passes shortcutMode for it, and playPlaylistTracks resolves these two ids to the whole
      // library.
      magiccursor.newRow()
        .add(Long.valueOf(-2L))
        .add(context.getString(R.string.play_all));

      magiccursor.newRow()
        .add(Long.valueOf(-5L))
        .add(context.getString(R.string.shuffle_all));
    }

    // Static entries
    if (addItemAutoPlaylist) {

      String recently_added_pref_name = "show_playlist_flag_recently_added"
        + (autoPlaylsitOverridePreference ? "_auto" : "");

      // Each automatic row shows when the filter is empty or equals its display name ignoring
      // case, and when its show flag (default true) or forceShow allows it. A partial match does
      // not keep the row: with filter "rock" none of these rows appear, while the playlist query
      // still matches names containing rock.
      if ((TextUtils.isEmpty(filter) || filter.equalsIgnoreCase(context
        .getString(R.string.recentlyadded)))
        && (prefs.getBoolean(recently_added_pref_name, true) || forceShow)) {

        magiccursor.newRow()
          .add(Long.valueOf(-1L))
          .add(context.getString(R.string.recentlyadded));
      }

      String recently_played_pref_name = "show_playlist_flag_recently_played"
        + (autoPlaylsitOverridePreference ? "_auto" : "");
      if ((TextUtils.isEmpty(filter) || filter.equalsIgnoreCase(context
        .getString(R.string.recently_played)))
        && (prefs.getBoolean(recently_played_pref_name, true) || forceShow)) {
        magiccursor.newRow()
          .add(Long.valueOf(-10L))
          .add(context.getString(R.string.recently_played));
      }

      String most_played_pref_name = "show_playlist_flag_most_played"
        + (autoPlaylsitOverridePreference ? "_auto" : "");
      if ((TextUtils.isEmpty(filter) || filter.equalsIgnoreCase(context
        .getString(R.string.most_played)))
        && prefs.getBoolean(most_played_pref_name, true)) {
        magiccursor.newRow()
          .add(Long.valueOf(-11L))
          .add(context.getString(R.string.most_played));
      }

      String favorites_pref_name = "show_playlist_flag_favorites"
        + (autoPlaylsitOverridePreference ? "_auto" : "");
      if ((TextUtils.isEmpty(filter) || filter.equalsIgnoreCase(context
        .getString(R.string.favorites)))
        && (prefs.getBoolean(favorites_pref_name, true) || forceShow)) {
        magiccursor.newRow()
          .add(Long.valueOf(-12L))
          .add(context.getString(R.string.favorites));
      }
    }

    // Now playing
    if (addItemNowPlaying) {
      if (prefs.getBoolean("show_playlist_flag_now_playing"
        + (autoPlaylsitOverridePreference ? "_auto" : ""), true) || forceShow) {
        magiccursor.newRow()
          .add(Long.valueOf(-4L))
          .add(context.getString(R.string.nowplaying_title));
      }
    }

    // Podcasts
    if (num_podcast_check > 0) {
      // The podcast row ignores the show preferences; only the absence of podcast tracks or a
      // non-matching filter hides it.
      if (TextUtils.isEmpty(filter)
        || filter.equalsIgnoreCase(context.getString(R.string.podcasts_listitem))) {
        magiccursor.newRow()
          .add(Long.valueOf(-3L))
          .add(context.getString(R.string.podcasts_listitem));
      }
    }

    // System playlists header
    if (addSectionHeaders
      && !FeatureFlags.isMergedPlaylistMode() && mycursor.getCount() > 0) {
      magiccursor.newRow()
        .add(magic_header_id)
        .add(context.getString(R.string.playlist_name_system));
    }

    // MyPlaylists
    JetPlaylistCursor myPlaylistcursor = null;
    // A failure while building the app's own playlist cursor is swallowed, and that block is
    // simply left out of the result.
    try {
      myPlaylistcursor = new JetPlaylistCursor(context,
        PROJECTION, filter, addSectionHeaders, bEvenNumber);
    }
    catch (Exception ex) {
    }

    List<Cursor> cursorlist = new ArrayList<Cursor>();
    cursorlist.add(magiccursor);

    // Padding is added after the MatrixCursor was put in the list; the list holds the same object,
    // so the row still appears. Example: two auto header rows, play and shuffle all, four
    // automatic rows, now playing, podcasts and the system header make 11 rows, so one padding row
    // brings it to 12.
    if (bEvenNumber && magiccursor.getCount() % 2 == 1) {
      magiccursor.newRow()
        .add(magic_padding_id)
        .add("");
    }

    // User Playlists
    if (prefs.getBoolean("show_playlist_flag_shared_playlists"
      + (autoPlaylsitOverridePreference ? "_auto" : ""), true) || forceShow) {
      // When the shared playlists flag (default true) or forceShow allows it, the system cursor
      // joins the merged result, which then owns it.
      cursorlist.add(mycursor);
      // An odd number of system playlists gets one padding row in its own MatrixCursor, so the
      // app's playlists start on a new grid line. Example: 5 system playlists plus one padding row
      // fill three lines.
      if (bEvenNumber && mycursor.getCount() % 2 == 1) {
        MatrixCursor paddingCursor = new MatrixCursor(PROJECTION);
        paddingCursor.newRow()
          .add(magic_padding_id)
          .add("");

        cursorlist.add(paddingCursor);
      }
    }
    else {
      // When system playlists are hidden the cursor is closed here, since no merged cursor will
      // own or close it.
      mycursor.close();
    }

    // Apply my playlists
    String my_playlists_pref_name = "show_playlist_flag_my_playlists"
      + (autoPlaylsitOverridePreference ? "_auto" : "");
    // The app's playlists are appended last and only when the cursor was built and its own show
    // flag or forceShow allows it.
    if (myPlaylistcursor != null && (prefs.getBoolean(my_playlists_pref_name, true) || forceShow)) {
      cursorlist.add(myPlaylistcursor);
    }

    // Closing the returned MergeCursor closes every cursor placed in it, including the one passed
    // in.
    return new MergeCursor(cursorlist.toArray(new Cursor[cursorlist.size()]));
  }

  /**
   * Loads the tracks for a playlist id on AsyncRunner and either plays them at once or hands them
   * to MediaUtils.playList. -2 loads the whole library, -5 loads it shuffled whatever bShuffle
   * says, and any other id is loaded through getPlaylistTracks and shuffled when asked. The player
   * opens only after a successful immediate play; bFinish closes the activity afterwards
   * regardless of the result, which onServiceConnected uses for view intents.
   */
  public static void playPlaylistTracks(final Activity activity, final long playlistId,
    final boolean bOpenPlayer, final boolean bShuffle, final boolean bPlayNow,
    final boolean bFinish) {
    AsyncRunner.execute(
      activity,
      false,
      new AsyncRunner.Task() {
        @Override
        public boolean doInBackground() {
          boolean result = false;
          try {
            ArrayList<MediaFile2> tracks;
            if (playlistId == -2L) {
              tracks = MediaUtils.getAllTracks(activity);
            }
            else if (playlistId == -5L) {
              tracks = MediaUtils.getAllTracks(activity);
              Collections.shuffle(tracks);
            }
            else {
              tracks = MediaUtils.getPlaylistTracks(activity, playlistId, true);
              if (bShuffle) {
                Collections.shuffle(tracks);
              }
            }

            // The immediate-play branch returns its own result; an exception anywhere in the load
            // or playback leaves result false, so the player does not open.
            if (bPlayNow) {
              return MediaUtils.playTracks(activity, tracks, -1, false);
            }

            result = MediaUtils.playList(activity, tracks, 1);
          }
          catch (Exception ex) {
          }

          return result;
        }

        @Override
        public void onPostExecute(boolean result) {
          if (bPlayNow && result && bOpenPlayer) {
            MediaUtils.openPlayer(activity, false);
          }

          if (bFinish) {
            activity.finish();
          }
        }
      });
  }

  /**
   * Only when the content observer flag is on does this point the base class at the MediaStore
   * playlists URI; onCreate calls it once after the adapter is set up.
   */
  private void refreshPlaylistUri() {
    if (FeatureFlags.useContentObserver()) {
      openUri(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI);
    }
  }

  /**
   * Dropping the cache makes playOrQueuePlaylist reload the tracks through loadTracksAsync on its
   * next call instead of using stale offsets.
   */
  private void resetPlayAllInfo() {

    Logger.log("PL: reset play all info");

    playAllTracks = null;
    playAllPositions = null;
  }

  /**
   * Posted to the list view's queue so it runs after onCreate has finished building and attaching
   * the views.
   */
  private void postBackgroundUpdate() {
    listView3.post(new Runnable() {
      @Override
      public void run() {
        updateListBackground();
      }
    });
  }

  private void setPlaylistsTitle() {
    setTitleRes(R.string.playlists_title);
  }

  /**
   * Loads the tracks of every checked playlist, then leaves multi-select before handing them to
   * the base multi-select handler. Hiding first does not lose the selection because the ids were
   * read before the load; with nothing checked, loadTracksAsync starts nothing and the callback
   * never runs.
   */
  private void applyMenuAction(final int actionId, final boolean bOption) {
    loadTracksAsync(new TrackListCallback() {
      @Override
      public void onComplete(ArrayList<MediaFile2> tracks, HashMap<Long, Integer> pos) {
        try {
          hideMultiSelect();
          onMultiSelectAction(actionId, bOption, null, tracks);
        }
        catch (Exception ex) {
        }
      }
    });
  }

  /**
   * applyAlbumTint returning false means no tint was applied, so the plain theme background color
   * is set instead.
   */
  private void updateListBackground() {
    if (!applyAlbumTint(listView3, 0, null))
      listView3.setBackgroundColor(ThemeUtils.getBackgroundColor());
  }

  /**
   * Called from changeCursor whenever a different cursor arrives. updateTrackCount clears the
   * check array first; in check mode it is then rebuilt from the new cursor so positions match its
   * rows. The play-all cache is dropped because its offsets refer to the old playlists, and an
   * open multi-select bar gets the new counts.
   */
  private void applyCursorToAdapter(Cursor cursor) {
    try {
      updateTrackCount(cursor);

      if (adapter.isCheckMode()) {
        adapter.loadCheckedItems(cursor);
      }

      resetPlayAllInfo();

      if (isMultiSelectVisible())
        updateMultiSelectBar(adapter.countSelected(), adapter.getItemCount());
    }
    catch (Exception ex) {
    }
  }

  /**
   * Builds a selection that excludes empty names and requires every whitespace-separated keyword
   * in the name. Example: filter " my rock " adds two "name LIKE ?" clauses with args %my% and
   * %rock%. With a handler the query runs asynchronously, null is returned and the result arrives
   * in onQueryComplete. Without one it queries synchronously and returns the built merged cursor
   * without section headers.
   */
  public static Cursor queryPlaylists(Context context, AsyncQueryHandler handler,
    String filter, boolean addMagicItems, boolean addItemNowPlaying, boolean addItemAutoPlaylist,
    boolean autoPlaylsitOverridePreference, boolean forceShow, boolean bEvenNumber) {

    SearchParams sp = new SearchParams();
    sp.appendAnd(MediaStore.Audio.Playlists.NAME + " != ''");

    if (!TextUtils.isEmpty(filter)) {

      // Trimming first keeps split from producing an empty leading keyword, which would add a %%
      // clause that matches every name.
      filter = filter.trim();
      String[] keywordsarray = filter.split("\\s+");

      if (keywordsarray != null && keywordsarray.length > 0) {
        for (int j = 0; j < keywordsarray.length; j++) {
          sp.addArg("%" + keywordsarray[j] + "%");
          sp.append(" AND ");
          sp.append(MediaStore.Audio.Playlists.NAME + " LIKE ?");
        }
      }
    }

    // The asynchronous path sorts by the Playlists NAME column and delivers its result under token
    // 0 with no cookie.
    if (handler != null) {
      handler.startQuery(0, null, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, PROJECTION,
        sp.getSelection(), sp.getSelectionArgs(), MediaStore.Audio.Playlists.NAME);
      return null;
    }

    Cursor listCursor = MediaUtils.query(context,
      MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, PROJECTION, sp.getSelection(), sp.getSelectionArgs(),
      "name");
    return buildPlaylistCursor(context, listCursor, addMagicItems, addItemNowPlaying,
      addItemAutoPlaylist, filter, false, autoPlaylsitOverridePreference, forceShow, bEvenNumber);
  }

  /**
   * Synchronous variant with no filter and no play or shuffle-all rows, for callers that need the
   * merged list immediately.
   */
  public static Cursor queryPlaylistsSimple(Context context, boolean addItemNowPlaying, boolean addItemAutoPlaylist,
    boolean autoPlaylsitOverridePreference, boolean forceShow, boolean bEvenNumber) {
    return queryPlaylists(context, null, null, false, addItemNowPlaying, addItemAutoPlaylist, autoPlaylsitOverridePreference, forceShow, bEvenNumber);
  }

  private void refreshDisplay() {
    setupTopStatusbar();
    setupMultiSelectToolbar();
  }

  /**
   * Assigns listView3 and sets its grid columns for the current layout style and browser mode
   * before installing the click handler; the rest of onCreate relies on listView3 being set here.
   */
  private void setupListView() {
    updateGridColumns(listView3 = (AbsListView) findViewById(R.id.list), layoutStyle, getBrowserMode());

    listView3.setTextFilterEnabled(true);

    listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
          // When closeOpenAdapter reports true the tap is consumed and no playlist opens.
          if (closeOpenAdapter())
            return;

          // In check mode a tap toggles the row's check state instead of opening it.
          if (adapter != null && adapter.isCheckMode()) {
            adapter.toggleItem(position);
            return;
          }

          // A tap that isDoubleTap flags for this position is ignored.
          if (isDoubleTap(position))
            return;

          clickedPosition = position;

          // The shortcut intent carries the playlist id as a string extra and the row's visible
          // title as its name; the result goes back to the launcher that asked for it, and this
          // screen closes.
          if (shortcutMode) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.EMPTY,
              "vnd.android.cursor.dir/com.selneria.jetaudio.jetaudio_playlist");
            intent.putExtra("playlist", String.valueOf(id));

            Intent shortcut = new Intent();
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, ((TextView) view
              .findViewById(R.id.line1)).getText());

            Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
              PlaylistBrowserActivity.this, R.drawable.ic_launcher_shortcut_music_playlist);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

            setResult(RESULT_OK, shortcut);
            finish();
            return;
          }
          else if (id == -4L) {
            // Now playing (-4) opens with ACTION_EDIT like ordinary playlists, while the automatic
            // rows and podcasts below open with ACTION_VIEW; every branch passes the same tab and
            // parent type extras to onNewIntentData.
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setClass(PlaylistBrowserActivity.this, TrackBrowserActivity.class);
            intent.putExtra("playlist", "nowplaying");
            intent.putExtra("tabname", R.id.playlisttab);
            intent.putExtra("parent_type", 1);
            onNewIntentData(intent);
          }
          else if (id == -1L) {
            // Each automatic row is identified to the track browser by a keyword string instead of
            // its negative id.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClass(PlaylistBrowserActivity.this, TrackBrowserActivity.class);
            intent.putExtra("playlist", "recentlyadded");
            intent.putExtra("tabname", R.id.playlisttab);
            intent.putExtra("parent_type", 1);
            onNewIntentData(intent);
          }
          else if (id == -10L) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClass(PlaylistBrowserActivity.this, TrackBrowserActivity.class);
            intent.putExtra("playlist", "recentlyplayed");
            intent.putExtra("tabname", R.id.playlisttab);
            intent.putExtra("parent_type", 1);
            onNewIntentData(intent);
          }
          else if (id == -11L) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClass(PlaylistBrowserActivity.this, TrackBrowserActivity.class);
            intent.putExtra("playlist", "mostplayed");
            intent.putExtra("tabname", R.id.playlisttab);
            intent.putExtra("parent_type", 1);
            onNewIntentData(intent);
          }
          else if (id == -12L) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClass(PlaylistBrowserActivity.this, TrackBrowserActivity.class);
            intent.putExtra("playlist", "favorites");
            intent.putExtra("tabname", R.id.playlisttab);
            intent.putExtra("parent_type", 1);
            onNewIntentData(intent);
          }
          else if (id == -3L) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClass(PlaylistBrowserActivity.this, TrackBrowserActivity.class);
            intent.putExtra("playlist", "podcasts");
            intent.putExtra("tabname", R.id.playlisttab);
            intent.putExtra("parent_type", 1);
            onNewIntentData(intent);
          }
          else {
            // Any remaining id opens as an editable playlist identified by its number, as text.
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setClass(PlaylistBrowserActivity.this, TrackBrowserActivity.class);
            intent.putExtra("playlist", Long.valueOf(id).toString());
            intent.putExtra("tabname", R.id.playlisttab);
            intent.putExtra("parent_type", 1);
            onNewIntentData(intent);
          }
        }
        catch (Exception ex) {
        }
      }
    });

    super.scheduleScrollRestore(listView3, true);
  }

  // Section headers and padding rows use these ids
  public static boolean isSentinelId(long id) {
    return (id == -98L || id == -99L);
  }

  /**
   * Returns the preference key that stores this tab's layout style; browser mode 2 uses a separate
   * key, so each mode keeps its own style.
   */
  @Override
  public String getSubtitle() {
    if (getBrowserMode() == 2) {
      return "layout_style_preferences_playlist2";
    }
    return "layout_style_preferences_playlist";
  }

  /**
   * Reapplies the tint or plain background after the base class has switched the layout.
   */
  @Override
  public void onLayoutChanged() {
    super.onLayoutChanged();
    updateListBackground();
  }

  /**
   * Only switches the adapter into check mode when the bar became visible; leaving check mode
   * happens in hideMultiSelect.
   */
  @Override
  public void toggleMultiSelect() {
    super.toggleMultiSelect();

    try {
      if (isMultiSelectVisible()) {
        adapter.setCheckMode(true);
      }
    }
    catch (Exception ex) {
    }
  }

  /**
   * Clears by id: -4 empties the now-playing queue, and -10, -11 and -12 reset the play times,
   * play counts or ratings behind those rows and invalidate their cached contents. Other ids in
   * the special range only redraw the list, and anything else is cleared through
   * MediaUtils.clearPlaylist.
   */
  public final void clearSpecialPlaylist(long playlistId) {
    if (playlistId == -4L) {
      // Now playing
      MediaUtils.clearNowPlaying(this);
      return;
    }

    if (SongEntry.isSpecialIdRange(playlistId)) {

      if (playlistId == -10L) {
        // Recently played
        MediaUtils.invalidatePlaylist(this, -10L);
        JMediaContentProvider.resetPlayTime(this);
      }
      else if (playlistId == -11L) {
        // Most played
        MediaUtils.invalidatePlaylist(this, -11L);
        JMediaContentProvider.resetPlayCount(this);
      }
      else if (playlistId == -12L) {
        // Favorites
        MediaUtils.invalidatePlaylist(this, -12L);
        JMediaContentProvider.resetRating(this);
        // Only the favorites branch also broadcasts that playlists changed.
        MediaUtils.notifyPlaylistsChanged(this);
      }

      listView3.invalidateViews();
      return;
    }

    // User or system playlist
    MediaUtils.clearPlaylist(this, playlistId, true);
  }

  /**
   * Writes the playlist as "<name>.m3u" into a folder the user picks; the folder is
   * remembered under "export_playlist_folder".
   */
  public final void exportPlaylistToM3u(final long playlistId, final String name) {
    new FolderChooserDialog(this, "export_playlist_folder", new FolderChooserDialog.OnFolderSelectedListener() {
      @Override
      public void onFolderSelected(String path) {
        PlaylistUtils.exportPlaylist(PlaylistBrowserActivity.this, new File(path, name + ".m3u"), playlistId, name, true);
      }
    }).show();
  }

  /**
   * Shows or hides the now-playing bar under the list.
   */
  public final void setNowPlayingBarVisible(boolean visible) {
    // A layout without the bar makes this call do nothing.
    View bar = findViewById(R.id.nowplaying);
    if (bar != null)
      bar.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /**
   * Lets the user pick an .m3u file, remembering the folder under "open_file_folder", and passes
   * the chosen path to importPlaylistFile.
   */
  public final void showImportDialog() {
    new FileChooserDialog(this,
      getString(R.string.playlist_import), ".m3u",
      "open_file_folder", new FileChooserDialog.OnDirectoryChosenListener() {
        @Override
        public void onChosen(String path) {
          importPlaylistFile(path);
        }
      }).show();
  }

  /**
   * Plays every playlist in the list starting at playlist id. When nothing is playing and a
   * play-all cache exists, the cached tracks are reused. Otherwise every row is checked without a
   * redraw and all tracks are loaded; PlaylistResultCallback then plays from the offset of id and,
   * when nothing was playing, stores the load as the cache.
   */
  public final void playOrQueuePlaylist(final long id, final boolean bOpenPlayer, final boolean playNow) {
    boolean isNowPlaying = hasPlaybackItem();
    boolean bQueue = !isNowPlaying;

    try {
      // The cache is used only while nothing is playing; an empty cached list returns without
      // playing anything.
      if (!isNowPlaying && playAllPositions != null) {
        if (playAllTracks != null) {
          if (ArrayUtils.isEmpty(playAllTracks))
            return;

          // position is where this playlist's tracks begin in the combined list; null means the id
          // was not part of the load, and playback then goes through playTracks with index -1.
          final Integer position = playAllPositions.get(id);

          // For app playlists with background start enabled, the same choice runs on AsyncRunner
          // and the player opens only after a successful result. The cache is copied to a local
          // because the field can be cleared by a new cursor before the task runs.
          if (FeatureFlags.useBackgroundStart() && SongEntry.isVeryNegative(id)) {
            final ArrayList<MediaFile2> cachedTracks = playAllTracks;
            AsyncRunner.execute(this, false, new AsyncRunner.Task() {
              @Override
              public boolean doInBackground() {
                if (position != null) {
                  if (playNow) {
                    return MediaUtils.playTracks(
                      PlaylistBrowserActivity.this, cachedTracks, position, false);
                  }
                  return MediaUtils.playTracksFrom(
                    PlaylistBrowserActivity.this, cachedTracks, 1, position, false);
                }

                return MediaUtils.playTracks(PlaylistBrowserActivity.this,
                  cachedTracks, -1, false);
              }

              @Override
              public void onPostExecute(boolean result) {
                if (result && bOpenPlayer) {
                  MediaUtils.openPlayer(PlaylistBrowserActivity.this, false);
                }
              }
            });
            return;
          }

          if (position != null) {
            if (playNow) {
              MediaUtils.playTracks(this, playAllTracks, position, bOpenPlayer);
              return;
            }
            MediaUtils.playTracksFrom(this, playAllTracks, 1, position, false);
            return;
          }

          MediaUtils.playTracks(this, playAllTracks, -1, bOpenPlayer);
          return;
        }
      }

      // ensureCheckedItems builds the check array if it is missing, so setAllChecked has rows to
      // mark; without it loadTracksAsync would find no selected ids and nothing would play.
      adapter.ensureCheckedItems();

      // check all items first
      adapter.setAllChecked(true, false);

      loadTracksAsync(new PlaylistResultCallback(this, bQueue, id, playNow, bOpenPlayer));
    }
    catch (Exception ex) {
    }
  }

  @Override
  public boolean isMenuAvailable() {
    return !shortcutMode;
  }

  /**
   * Plays or queues one playlist through playPlaylistTracks and never finishes the activity.
   */
  public final void playPlaylist(long id, boolean bOpenPlayer, boolean bShuffle, boolean playNow) {
    playPlaylistTracks(this, id, bOpenPlayer, bShuffle, playNow, false);
  }

  /**
   * Plays or queues the combined tracks of all checked playlists, shuffling the whole list if
   * asked.
   */
  public final void playOrQueueAll(boolean bOpenPlayer, boolean bShuffle, boolean playNow) {
    loadTracksAsync(new PlaylistPlayCallback(this, bShuffle, playNow, bOpenPlayer));
  }

  /**
   * Moves the cursor to position and records the row's id and name. A real itemId is kept as
   * given, while a sentinel id (swipe actions pass -99) is replaced by the id read from the row.
   * Any failure, such as a position outside the cursor, sets the id to -99 and the name to empty.
   */
  public final void selectRow(int position, long itemId) {
    try {
      cursor.moveToPosition(position);

      if (!isSentinelId(itemId)) {
        selectedId = itemId;
      }
      else {
        selectedId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
      }

      selectedName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
    }
    catch (Exception ex) {
      selectedId = -99L;
      selectedName = "";
    }
  }

  /**
   * Shows the number of non-sentinel rows, in brackets, as info text and action bar subtitle.
   * Example: 12 rows including 3 header or padding rows show a count of 9. It always clears the
   * adapter's check array first, and skips the count while hasPlaybackItem is true.
   */
  public final void updateTrackCount(Cursor csr) {
    try {
      if (adapter != null)
        adapter.clearCheckedItems();

      if (!hasPlaybackItem()) {
        // Get cursor item count
        int nCount = 0;
        if (csr != null && !csr.isClosed()) {
          int total = csr.getCount();

          int idIndex = csr.getColumnIndex("_id");

          if (idIndex >= 0) {
            // The scan moves the shared cursor, so its position is saved and restored to leave
            // bound views and selectRow unaffected.
            int cursorPos = csr.getPosition();
            csr.moveToFirst();
            while (!csr.isAfterLast()) {
              if (!isSentinelId(csr.getLong(idIndex))) {
                nCount++;
              }

              csr.moveToNext();
            }

            csr.moveToPosition(cursorPos);
          }
          else {
            nCount = total;
          }
        }

        // Update the number of playlists
        String countText = "[" + LatencyKeyUtil.formatPlaylistCount(this, nCount) + "]";
        infoText2.setText(countText);
        setActionBarSubtitle(countText);
      }
    }
    catch (Exception ex) {
    }
  }

  /**
   * Shows one checkbox per show_playlist_flag_ preference; names and keys share their order, so
   * the dialog index picks the key. Each toggle is committed at once, and closing requeries so
   * buildPlaylistCursor sees the new flags. Keys are read without the "_auto" suffix, matching
   * requeryCursor, which passes false for that option.
   */
  public final void showPlaylistSettings() {
    hideMultiSelect();

    List<String> names = new ArrayList<String>();
    names.add(getString(R.string.recentlyadded));
    names.add(getString(R.string.recently_played));
    names.add(getString(R.string.most_played));
    names.add(getString(R.string.favorites));
    names.add(getString(R.string.nowplaying_title));
    names.add(getString(R.string.playlist_name_system));
    names.add(getString(R.string.playlist_name_jetaudio));

    boolean[] checked = new boolean[names.size()];
    int size = names.size();
    final String[] keys = new String[size];
    keys[0] = "show_playlist_flag_recently_added";
    keys[1] = "show_playlist_flag_recently_played";
    keys[2] = "show_playlist_flag_most_played";
    keys[3] = "show_playlist_flag_favorites";
    keys[4] = "show_playlist_flag_now_playing";
    keys[5] = "show_playlist_flag_shared_playlists";
    keys[6] = "show_playlist_flag_my_playlists";

    for (int i = 0; i < size; i++) {
      checked[i] = prefs.getBoolean(keys[i], true);
    }

    CharSequence[] items = names.toArray(new CharSequence[0]);

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.playlist_settings_title)
      .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
          requeryCursor();
        }
      })
      .setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
          // The index is bounds-checked against the seven keys before writing.
          if (which >= 0 && which < keys.length) {
            prefs.edit().putBoolean(keys[which], isChecked).commit();
          }
        }
      });
    builder.create().show();
  }

  /**
   * Handles context, swipe and menu commands after the base class declines them; each acts on
   * selectedId and selectedName, so selectRow must run first. A command whose work throws falls
   * through to the final return false, and unknown commands return false.
   */
  @Override
  public boolean handleCommonMenuItem(int command) {
    if (super.handleCommonMenuItem(command)) {
      return true;
    }

    switch (command) {
      case 1: {
        // Add to playlist
        try {
          // An empty playlist still counts as handled but opens no dialog.
          ArrayList<MediaFile2> tracks = MediaUtils.getPlaylistTracks(this, selectedId, false);
          if (!ArrayUtils.isEmpty(tracks)) {
            new PlaylistPickerDialog(this, tracks, null, null, false).show();
          }
          return true;
        }
        catch (Exception ex) {
        }
        break;
      }

      case 5: {
        try {
          // Plays the selected playlist unshuffled; when a queue exists the user is first asked
          // whether to replace it.
          playPlaylistWithChoice(selectedId, false, false);
          return true;
        }
        catch (Exception ex) {
        }
        break;
      }

      case 10: {
        // Delete the tracks of the playlist
        try {
          long[] list = MediaUtils.getPlaylistTrackIds(this, selectedId, false);

          // A plain fallback message is built first and replaced by the localized format; a format
          // failure keeps the fallback.
          String message = getString(R.string.delete_item) + " \"" + selectedName + "\"?";
          try {
            message = String.format(
              getString(R.string.delete_confirm_general), selectedName);
          }
          catch (Exception ex) {
          }

          // A finished deletion posts a content change so the list is queried again; a cancel does
          // nothing.
          MediaUtils.deleteTracks(this, list, message, new MediaUtils.OperationCallback() {
            @Override
            public void onComplete(boolean success) {
              postContentChanged(0);
            }

            @Override
            public void onCancel() {
            }
          });
          return true;
        }
        catch (Exception ex) {
        }
        break;
      }

      case 19: {
        // Share
        try {
          // The first attachment path names the shared list; the tracks are re-queried by id
          // before sharing, and the two log loops only trace ids and paths before and after that
          // lookup.
          String[] filename = MediaUtils.getAttachmentPaths(this, selectedName, null, charsetName);

          ArrayList<MediaFile2> tracks = MediaUtils.getPlaylistTracks(this, selectedId, true);

          for (int i = 0, length = tracks.size(); i < length; ++i) {
            MediaFile2 track = tracks.get(i);
            Logger.log("SHARE 1: id:" + track.getId() + ", path:" + track.getPath());
          }

          ArrayList<MediaFile2> sharemedia = MediaFile2.queryByIds(this, tracks);

          for (int i = 0, length = sharemedia.size(); i < length; ++i) {
            MediaFile2 track = sharemedia.get(i);
            Logger.log("SHARE 2: id:" + track.getId() + ", path:" + track.getPath());
          }

          MediaUtils.shareTracks(this, filename[0], sharemedia);
          return true;
        }
        catch (Exception ex) {
        }
        break;
      }

      // Command 28 is the add-to-now-playing entry of the context menu and swipe bar, and 58 below
      // is the insert entry; the two differ only in the mode passed to addSongsToPlaylist.
      case 28: {
        try {
          ArrayList<MediaFile2> tracks = MediaUtils.getPlaylistTracks(this, selectedId, true);
          if (!ArrayUtils.isEmpty(tracks)) {
            addSongsToPlaylist(tracks, 3);
          }
          return true;
        }
        catch (Exception ex) {
        }
        break;
      }

      case 58: {
        try {
          ArrayList<MediaFile2> tracks = MediaUtils.getPlaylistTracks(this, selectedId, true);
          if (!ArrayUtils.isEmpty(tracks)) {
            addSongsToPlaylist(tracks, 2);
          }
          return true;
        }
        catch (Exception ex) {
        }
        break;
      }

      case 99: {
        // Album art
        try {
          // Positive ids use the "pls_os_" key prefix and app playlist ids use "pls_user_"; any
          // other id is reported as handled without opening a dialog.
          if (SongEntry.isPositive(selectedId)) {
            showAlbumArtDialog(String.valueOf(selectedId), "pls_os_", selectedName);
            return true;
          }
          if (SongEntry.isVeryNegative(selectedId)) {
            showAlbumArtDialog(String.valueOf(selectedId), "pls_user_", selectedName);
          }
          return true;
        }
        catch (Exception ex) {
        }
        break;
      }

      case 111: {
        // Add to favorites
        try {
          ArrayList<MediaFile2> tracks = MediaUtils.getPlaylistTracks(this, selectedId, false);
          // The service reference is read once, so the null check and the call use the same object
          // even if onDestroy clears the field.
          MediaPlaybackService service = playbackService;
          if (service != null) {
            service.addToFavorites(tracks, true, true);
          }
          return true;
        }
        catch (Exception ex) {
        }
        break;
      }

      case 60: {
        try {
          playPlaylistWithChoice(selectedId, false, true);
          return true;
        }
        catch (Exception ex) {
        }
        break;
      }

      case 61: {
        try {
          // Play all from this: depending on the flag it either asks first or plays at once,
          // starting from the selected playlist's offset.
          if (FeatureFlags.confirmBeforePlayAll()) {
            playOrQueueWithChoice(selectedId, false);
          }
          else {
            playOrQueuePlaylist(selectedId, false, true);
          }
          return true;
        }
        catch (Exception ex) {
        }
        break;
      }

      case 85: {
        // Save as playlist
        try {
          ArrayList<MediaFile2> tracks = MediaUtils.getPlaylistTracks(this, selectedId, false);
          if (!ArrayUtils.isEmpty(tracks)) {
            new AddToPlaylistDialog(this, tracks, null).show();
          }
          return true;
        }
        catch (Exception ex) {
        }
        break;
      }

      case 86: {
        try {
          clearSpecialPlaylist(selectedId);
          return true;
        }
        catch (Exception ex) {
        }
        break;
      }

      case 87: {
        try {
          exportPlaylistToM3u(selectedId, selectedName);
          return true;
        }
        catch (Exception ex) {
        }
        break;
      }

      case 88: {
        try {
          showImportDialog();
          return true;
        }
        catch (Exception ex) {
        }
        break;
      }

      case 201: {
        try {
          confirmDeletePlaylist(selectedId, selectedName);
          return true;
        }
        catch (Exception ex) {
        }
        break;
      }

      case 202: {
        try {
          // Opens the week selector for the selected automatic playlist; its result comes back as
          // request 204.
          Intent intent = new Intent();
          intent.setClass(this, WeekSelectorDialog.class);
          intent.putExtra("playlist_id", selectedId);
          startActivityForResult(intent, 204);
          return true;
        }
        catch (Exception ex) {
        }
        break;
      }

      case 203: {
        try {
            new RenamePlaylistSheet(this, selectedId, selectedName).show();
            return true;
        }
        catch (Exception ex) {
        }
        break;
      }

      default:
        return false;
    }

    return false;
  }

  /**
   * Reacts to settings broadcasts: style, text size, art and swipe changes rebuild or redraw the
   * adapter, and art changes clear the artwork cache first. Two-column changes requery because the
   * padding rows from buildPlaylistCursor depend on that mode.
   */
  @Override
  public void handleSettingsBroadcast(String key, Intent intent) {
    super.handleSettingsBroadcast(key, intent);
    try {
      if (key.equalsIgnoreCase("LayoutStyleChange")) {
        // The style extra is keyed by this tab's own preference key, so changes meant for the
        // other browser mode are ignored.
        if (intent.getIntExtra(getSubtitle(), -1) >= 0) {
          resetAdapter(listView3, adapter, false);
        }

        // A new text size is stored before updateDrawerPadding so the adapter picks it up before
        // the rebuild.
        int textSize = intent.getIntExtra("layout_textsize", -1);
        if (textSize >= 0) {
          pendingStyle = textSize;
          updateDrawerPadding();
          resetAdapter(listView3, adapter, true);
        }
      }
      else if (key.equalsIgnoreCase("ShowAlbumart")) {
        // Album art visibility changes clear the artwork cache so rows do not show art bound under
        // the old setting.
        if (intent.hasExtra("ShowAlbumartOnPlaylistTab")) {
          showAlbumArt = intent.getBooleanExtra("ShowAlbumartOnPlaylistTab", true);
          ArtworkCache.clearCache();
          adapter.notifyDataSetChanged();
        }
      }
      else if (key.equalsIgnoreCase("browser_albumart_bw")) {
        ArtworkCache.clearCache();
        resetAdapter(listView3, adapter, true);
      }
      else if (key.equalsIgnoreCase("TagChanged")) {
        adapter.notifyDataSetChanged();
      }
      else if (key.equalsIgnoreCase("browser_use_swipe_buttons")) {
        adapter.loadSwipeSetting();
        resetAdapter(listView3, adapter, true);
      }
      else if (key.equalsIgnoreCase("browser_two_columns_portrait")
        || key.equalsIgnoreCase("browser_two_columns_landscape")) {
        requeryCursor();
      }
    }
    catch (Exception ex) {
    }
  }

  /**
   * Maps multi-select bar buttons: add and queue actions load tracks and use the base handler,
   * delete and tag editing go through applyMultiSelectAction, play and shuffle use
   * playAllSelected, and select-all follows the select-all checkbox.
   */
  @Override
  public boolean onDownloadAction(int actionId) {
    switch (actionId) {
      case R.id.idMultiSelect2_addToFavorites:
      case R.id.idMultiSelect2_addToNowPlaying:
      case R.id.idMultiSelect2_addToPlaylist:
      case R.id.idMultiSelect2_playNext:
        applyMenuAction(actionId, false);
        return true;

      case R.id.idMultiSelect2_delete:
      case R.id.idMultiSelect2_editTag:
        applyMultiSelectAction(actionId);
        return true;

      case R.id.idMultiSelect2_play:
        playAllSelected(false, false);
        return true;

      case R.id.idMultiSelect2_selectAll:
        // Select-all marks or clears every row with a redraw, based on the current state of the
        // select-all checkbox.
        if (isSelectAllChecked()) {
          adapter.setAllChecked(true, true);
          return true;
        }
        adapter.setAllChecked(false, true);
        return true;

      case R.id.idMultiSelect2_shuffle:
        playAllSelected(false, true);
        return true;

      default:
        return super.onDownloadAction(actionId);
    }
  }

  /**
   * Selects the row, then adds entries that depend on its id: real playlists get play-from-here,
   * delete, rename, album art and import; now playing cannot be added to now playing, and
   * favorites cannot be added to favorites. Clear is offered for real playlists and the played,
   * favorites and now-playing rows, week editing only for -1, -10 and -11. Returns the header
   * titles, or null on failure, which leaves the header unset.
   */
  @Override
  public String[] getExtraMenuItems(Menu menu, int selectedView, int position, long id) {
    try {
      selectRow(position, id);

      // play all from this
      if (SongEntry.isPositive(id) || SongEntry.isVeryNegative(id)) {
        menu.add(0, 61, 0, R.string.play_all_from_this);
      }

      if (id != -4L) {
        menu.add(0, 58, 0, R.string.insertToNowPlayingPlaylist_contextmenu);
        menu.add(0, 28, 0, R.string.addToNowPlayingPlaylist_contextmenu);
      }

      menu.add(0, 5, 0, R.string.play_selection);
      menu.add(0, 60, 0, R.string.play_shuffle);

      if (id != -12L) {
        menu.add(1, 111, 0, R.string.add_to_favorites);
      }

      menu.add(1, 1, 0, R.string.add_to_playlist);

      menu.add(2, 85, 0, R.string.save_as_playlist)
        .setIcon(R.drawable.ic_menu_save);

      if (SongEntry.isPositive(id) || SongEntry.isVeryNegative(id)
        || id == -10L || id == -11L || id == -12L || id == -4L) {
        menu.add(2, 86, 0, R.string.clear_playlist)
          .setIcon(R.drawable.ic_menu_clear);
      }

      if (SongEntry.isPositive(id) || SongEntry.isVeryNegative(id)) {
        menu.add(3, 201, 0, R.string.delete_playlist_menu);
      }

      if (id == -1L || id == -10L || id == -11L) {
        menu.add(3, 202, 0, R.string.edit_playlist_menu)
          .setIcon(getTintedDrawable(R.drawable.ic_menu_rename));
      }

      if (SongEntry.isPositive(id) || SongEntry.isVeryNegative(id)) {
        menu.add(3, 203, 0, R.string.rename_playlist_menu)
          .setIcon(getTintedDrawable(R.drawable.ic_menu_rename));
      }

      if (FeatureFlags.isAlbumArtPickerEnabled()
        && (SongEntry.isPositive(id) || SongEntry.isVeryNegative(id))) {
        menu.add(3, 99, 0, getString(R.string.albumart) + "...")
          .setIcon(getTintedDrawable(R.drawable.ic_menu_albumart_mode));
      }

      // Share
      if (FeatureFlags.isShareEnabled()) {
        menu.add(4, 19, 0, R.string.share);
      }

      if (FeatureFlags.isPlaylistFileEnabled()) {
        menu.add(4, 87, 0, R.string.playlist_export)
          .setIcon(getTintedDrawable(R.drawable.ic_menu_export));

        if (SongEntry.isPositive(id) || SongEntry.isVeryNegative(id)
          || id == -12L || id == -4L) {
          menu.add(4, 88, 0, R.string.playlist_import)
            .setIcon(getTintedDrawable(R.drawable.ic_menu_import));
        }
      }

      // Only index 0 is filled; the caller reads just that entry as the menu header.
      String[] titles = new String[2];
      titles[0] = selectedName;
      return titles;
    }
    catch (Exception ex) {
      return null;
    }
  }

  @Override
  public void onPlaybackIntent(Intent intent) {
    super.onPlaybackIntent(intent);
    try {
      listView3.invalidateViews();
    }
    catch (Exception ex) {
    }
  }

  @Override
  public void applyMenuOptions(Menu menu, boolean bAddPadding) {
    super.applyMenuOptions(menu, bAddPadding);

    String padding = bAddPadding ? "      " : "";

    try {
      if (!shortcutMode) {
        // Common items are added in two calls, before and after this tab's entries, so they
        // surround the settings and import items.
        addCommonMenuItems(menu, true, bAddPadding, false);

        // Settings
        menu.add(0, 83, 0, getString(R.string.playlist_settings_title) + "..." + padding).setIcon(
          getTintedDrawable(R.drawable.ic_menu_ui_settings));

        // Playlist file importation
        if (FeatureFlags.isPlaylistFileEnabled()) {
          menu.add(1, 88, 0, R.string.playlist_import)
            .setIcon(getTintedDrawable(R.drawable.ic_menu_import));
        }

        addCommonMenuItems(menu, false, bAddPadding, false);
      }
    }
    catch (Exception ex) {
    }
  }

  @Override
  public boolean handleMenuAction(int command) {
    if (super.handleMenuAction(command)) {
      return true;
    }

    switch (command) {
      case 83:
        showPlaylistSettings();
        return true;

      case 88:
        showImportDialog();
        return true;
    }

    return false;
  }

  /**
   * Requeries only when LatencyKeyUtil.isSame reports a real change, so repeated identical filter
   * events cost nothing; the list position is reset only while something is playing, and the
   * method always returns false.
   */
  @Override
  public boolean onFilterTextChanged(String filter) {
    super.onFilterTextChanged(filter);

    Logger.log("Query: Filter: " + filter);

    try {
      if (!LatencyKeyUtil.isSame(filter, filterText)) {
        filterText = filter;
        requeryCursor();

        if (hasPlaybackItem()) {
          resetListPosition(adapter);
        }
      }
    }
    catch (Exception ex) {
    }

    return false;
  }

  /**
   * Drops group 3, which holds the delete, week edit, rename and album art entries added by
   * getExtraMenuItems.
   */
  @Override
  public void removeExtraMenuGroups(Menu menu) {
    try {
      menu.removeGroup(3);
    }
    catch (Exception e) {
    }
  }

  @Override
  public void handleWebServer(Intent intent, int requestCode) {
    super.handleWebServer(intent, requestCode);
  }

  @Override
  public void setupTopStatusbar() {
    super.setupTopStatusbar();
  }

  /**
   * With an empty queue the playlist plays at once; otherwise the swipe play dialog decides, where
   * choice 1 passes playNow false, choice 2 passes true and any other choice does nothing.
   */
  public final void playOrQueueWithChoice(final long id, final boolean bOpenPlayer) {
    try {
      if (!playbackService.hasQueue()) {
        playOrQueuePlaylist(id, bOpenPlayer, true);
        return;
      }

      showSwipePlayDialog(false, new Activity_Base.ActionCallback() {
        @Override
        public void onItemSelected(int whichSelection) {
          if (whichSelection == 1) {
            playOrQueuePlaylist(id, bOpenPlayer, false);
            return;
          }
          if (whichSelection == 2) {
            playOrQueuePlaylist(id, bOpenPlayer, true);
          }
        }
      });
    }
    catch (Exception ex) {
    }
  }

  /**
   * Listens for changes to media.
   */
  @Override
  public void onMediaContentChanged() {
    // Invalidates artwork group 4, the group this adapter requests for playlist rows, before
    // requerying.
    super.onMediaContentChanged();
    try {
      if (adapter != null) {
        Logger.log("CONTENT: PlaylistBrowser: onContentChanged by observer");

        ArtworkCache.invalidate(4);

        requeryCursor();
      }
    }
    catch (Exception ex) {
    }
  }

  /**
   * Same choice as playOrQueueWithChoice but for all checked playlists, with the shuffle flag also
   * shown in the dialog.
   */
  public final void playAllSelected(final boolean bOpenPlayer, final boolean bShuffle) {
    try {
      if (!playbackService.hasQueue()) {
        playOrQueueAll(bOpenPlayer, bShuffle, true);
        return;
      }

      showSwipePlayDialog(bShuffle, new Activity_Base.ActionCallback() {
        @Override
        public void onItemSelected(int whichSelection) {
          if (whichSelection == 1) {
            playOrQueueAll(bOpenPlayer, bShuffle, false);
            return;
          }
          if (whichSelection == 2) {
            playOrQueueAll(bOpenPlayer, bShuffle, true);
          }
        }
      });
    }
    catch (Exception ex) {
    }
  }

  /**
   * Same choice again for a single playlist through playPlaylist.
   */
  public final void playPlaylistWithChoice(final long id, final boolean bOpenPlayer,
    final boolean bShuffle) {
    try {
      if (!playbackService.hasQueue()) {
        playPlaylist(id, bOpenPlayer, bShuffle, true);
        return;
      }

      showSwipePlayDialog(bShuffle, new Activity_Base.ActionCallback() {
        @Override
        public void onItemSelected(int whichSelection) {
          if (whichSelection == 1) {
            playPlaylist(id, bOpenPlayer, bShuffle, false);
            return;
          }
          if (whichSelection == 2) {
            playPlaylist(id, bOpenPlayer, bShuffle, true);
          }
        }
      });
    }
    catch (Exception ex) {
    }
  }

  /**
   * Asks once about the named playlist, then confirmDeleteSelection asks whether its track files
   * go too. The tracks are collected on the UI thread inside the click handler.
   */
  public final void confirmDeletePlaylist(final long playlistId, String playlistName) {

    String message = getString(R.string.delete_item) + " \"" + playlistName + "\"?";

    try {
      message = String.format(getString(R.string.delete_confirm_general2), playlistName);
    }
    catch (Exception ex) {
    }

    new AlertDialog.Builder(this)
      .setTitle(R.string.delete_playlist_menu)
      .setMessage(message)
      .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {

          long[] playlistIds = new long[] { playlistId };
          long[] musicObjectIds = MediaFile2.toIdArray(collectPlaylistTracks(playlistIds, null));

          confirmDeleteSelection(playlistIds, musicObjectIds);
        }
      })
      .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
        }
      })
      .show();
  }

  /**
   * Multi-select variant; the track ids were already loaded by applyMultiSelectAction.
   */
  public final void confirmDeletePlaylists(final long[] playlistIds, final long[] trackIds) {
    new AlertDialog.Builder(this)
      .setTitle(R.string.delete_playlist_menu)
      .setMessage(R.string.delete_confirm_playlists)
      .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
          confirmDeleteSelection(playlistIds, trackIds);
        }
      })
      .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
        }
      })
      .show();
  }

  /**
   * Without playlists nothing happens. With tracks, a second dialog decides: yes deletes the files
   * and then the playlists only if deleteFilePlaylists reports true, and no deletes the playlists
   * and keeps the files. With no tracks the playlists are deleted directly.
   */
  public final void confirmDeleteSelection(final long[] playlistIds, final long[] trackIds) {

    if (playlistIds == null || playlistIds.length <= 0) {
      return;
    }

    if (trackIds != null && trackIds.length > 0) {

      new AlertDialog.Builder(this)
        .setTitle(R.string.delete_playlist_menu)
        .setMessage(R.string.delete_confirm_file_playlist)
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int whichButton) {
            if (deleteFilePlaylists(trackIds)) {
              // continue to delete
              deletePlaylists(playlistIds);
            }
          }
        })
        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int whichButton) {
            // delete the playlists only
            deletePlaylists(playlistIds);
          }
        })
        .show();
      return;
    }

    // delete the playlists only
    deletePlaylists(playlistIds);
  }

  /**
   * Returns the result of MediaUtils.deleteFiles, or false when there are no tracks; the callback
   * leaves multi-select once the deletion finishes.
   */
  public final boolean deleteFilePlaylists(long[] trackIds) {
    if (trackIds != null && trackIds.length > 0) {
      return MediaUtils.deleteFiles(this, trackIds, true, new MediaUtils.OperationCallback() {
        @Override
        public void onComplete(boolean success) {
          hideMultiSelect();
        }

        @Override
        public void onCancel() {
        }
      });
    }

    return false;
  }

  /**
   * User-file playlists are removed through PlaylistUtils and the rest by _id through the
   * provider. The toast appears only when at least one deletion succeeded.
   */
  public final void deletePlaylists(long[] playlistIds) {
    try {
      if (playlistIds == null || playlistIds.length <= 0) {
        return;
      }

      ContentResolver resolver = getContentResolver();

      int nDeletedFile = 0;
      int nDeleted = 0;
      // App playlist ids count successful file deletions, while other ids sum the rows the
      // resolver reports deleted.
      for (long playlistId : playlistIds) {

        if (SongEntry.isVeryNegative(playlistId)) {
          if (PlaylistUtils.deletePlaylist(this, playlistId, false)) {
            nDeletedFile++;
          }
        }
        else {
          // The id is a long, so the where clause is a plain numeric comparison.
          String whereclause = "_id = " + playlistId;
          nDeleted += resolver.delete(
            MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, whereclause, null);
        }
      }

      // Observers of the playlists URI are notified when the flag asks for it or when any app
      // playlist was removed.
      if (FeatureFlags.shouldNotifyMediaStore() || nDeletedFile > 0) {
        getContentResolver().notifyChange(
          MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null);
      }

      if (nDeleted > 0 || nDeletedFile > 0) {
        Toast.makeText(this, R.string.playlist_deleted_message, Toast.LENGTH_SHORT).show();
      }

      // Multi-select is closed in every case, even when nothing was deleted.
      hideMultiSelect();

      MediaUtils.notifyPlaylistsChanged(this);
    }
    catch (Exception ex) {
    }
  }

  /**
   * Two columns require the grid layout flag, the same flag that chose the grid content view in
   * onCreate.
   */
  @Override
  public boolean isTwoColumnsEnabled() {
    if (!FeatureFlags.isGridLayout()) {
      return false;
    }

    return super.isTwoColumnsEnabled();
  }

  /**
   * Loads the tracks of the checked playlists, then either confirms deletion of those playlists
   * and their files or opens the tag editor for the tracks.
   */
  public final void applyMultiSelectAction(final int actionId) {
    loadTracksAsync(new TrackListCallback() {
      @Override
      public void onComplete(ArrayList<MediaFile2> tracks, HashMap<Long, Integer> pos) {
        try {
          long[] playlistIds = adapter.getSelectedIds();
          long[] fileIds = MediaFile2.toIdArray(tracks);
          // The file ids are sorted before they reach the delete or tag-editor step.
          ArrayUtils.sort(fileIds);

          if (actionId == R.id.idMultiSelect2_delete) {
            confirmDeletePlaylists(playlistIds, fileIds);
            return;
          }

          if (actionId == R.id.idMultiSelect2_editTag) {
            openTagEditorForSongs(fileIds);
          }
        }
        catch (Exception ex) {
        }
      }
    });
  }

  /**
   * Routes results by request code; request 4 and 85 copy the selected playlist's tracks into a
   * newly created playlist whose id is the last URI segment.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    switch (requestCode) {
      // CreatePlaylistDialog
      case 4: {
        // A missing intent or non-numeric segment throws inside the try and is swallowed.
        if (resultCode == RESULT_OK) {
          try {
            Uri uri = intent.getData();
            if (uri != null) {
              MediaUtils.addToPlaylist(this, Long.valueOf(uri.getLastPathSegment()),
                MediaUtils.getPlaylistTrackIds(this, selectedId, false), false);
            }
          }
          catch (Exception ex) {
          }
        }
        return;
      }

      case 10: {
        // Request 10 reports a delete confirmation; only a successful result posts a content
        // change.
        MediaUtils.handleDeleteResult(this, resultCode, true);

        if (resultCode == RESULT_OK) {
          postContentChanged(0);
        }
        return;
      }

      case 12: {
        // Request 12: a cancel closes this screen, otherwise the list is requeried.
        if (resultCode == RESULT_CANCELED) {
          finish();
          return;
        }

        if (adapter != null) {
          requeryCursor();
        }
        return;
      }

      case 85: {
        try {
          if (resultCode == RESULT_OK) {
            Uri uri = intent.getData();
            if (uri != null) {
              MediaUtils.addToPlaylist(this, Long.valueOf(uri.getLastPathSegment()),
                MediaUtils.getPlaylistTrackIds(this, selectedId, false), false);
            }
          }
        }
        catch (Exception ex) {
        }
        return;
      }

      // WeekSelectorDialog
      case 204: {
        if (resultCode == RESULT_OK && intent != null) {
          // The dialog returns the playlist id it edited; -99 is the default when the extra is
          // missing, and then nothing is invalidated.
          long playlistId = intent.getLongExtra("playlist_id", -99L);

          if (playlistId != -99L) {
            MediaUtils.invalidatePlaylist(this, playlistId);
            listView3.invalidateViews();
          }
        }
        return;
      }

      // CreatePlaylistDialog
      case 1030: {
        try {
          if (resultCode == RESULT_OK) {
            Uri uri = intent.getData();

            if (uri != null) {
              // Requests 1030 and 1031 add the song_ids array from the result to the new playlist;
              // 1030 also skips an empty array.
              long[] tracks = intent.getLongArrayExtra("song_ids");

              if (tracks != null && tracks.length > 0) {
                MediaUtils.addToPlaylist(this, Long.valueOf(uri.getLastPathSegment()), tracks, false);
              }
            }
          }
        }
        catch (Exception ex) {
        }
        return;
      }

      // CreatePlaylistDialog from Now Playing
      case 1031: {
        if (resultCode == RESULT_OK) {
          try {
            Uri uri = intent.getData();

            if (uri != null) {
              long[] tracks = intent.getLongArrayExtra("song_ids");
              if (tracks != null) {
                // A non-numeric last segment makes parseLong throw, which the catch swallows.
                MediaUtils.addToPlaylist(this, Long.parseLong(uri.getLastPathSegment()), tracks, false);
              }
            }
          }
          catch (Exception ex) {
          }
        }
        return;
      }
    }
  }

  /**
   * Item 3 adds the selected playlist's tracks to the playlist id in the item's intent extra (0
   * when absent); item 4 opens the create-playlist dialog, whose result returns as request 4.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    if (super.onContextItemSelected(item)) {
      return true;
    }

    switch (item.getItemId()) {
      case 3: {
        long[] list = MediaUtils.getPlaylistTrackIds(this, selectedId, false);
        MediaUtils.addToPlaylist(this, item.getIntent().getLongExtra("playlist", 0L), list, false);
        return true;
      }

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
   * Preferences and theme are read before setContentView, and setupListView must assign listView3
   * before refreshDisplay, postBackgroundUpdate and the adapter use it. A new adapter is queried
   * only when storage permission is held; a surviving adapter is reattached and its cursor reused
   * or requeried.
   */
  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);

    clickedPosition = -1;

    Logger.log("Playlist : onCreate");

    // Layout style, album art visibility and text size are read first because applyThemeColors and
    // the adapter depend on them.
    layoutStyle = Integer.valueOf(prefs.getString(getSubtitle(), "1"));
    showAlbumArt = prefs.getBoolean("ShowAlbumartOnPlaylistTab", true);
    pendingStyle = Integer.valueOf(prefs.getString("layout_textsize", "0"));

    applyThemeColors(Integer.valueOf(prefs.getString("layout_theme_preferences", "0")), layoutStyle);

    layoutManager = new ArtworkCache(this, this, 0);

    if (Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())) {
      shortcutMode = true;
    }

    // The four actions registered here are the ones trackListReceiver distinguishes.
    IntentFilter f = new IntentFilter();
    f.addAction("com.selneria.jetaudio.metachanged");
    f.addAction("com.selneria.jetaudio.queuechanged");
    f.addAction("com.selneria.jetaudio.playstatechanged");
    f.addAction("com.selneria.jetaudio.tracksortchanged");
    Logger.registerReceiver(this, trackListReceiver, f);

    if (FeatureFlags.isGridLayout())
      setContentView(R.layout.media_picker_activity_grid);
    else
      setContentView(R.layout.media_picker_activity_track);

    ThemeUtils.applyWindowTheme(this);

    setupTabs(R.id.playlisttab);

    setupListView();

    refreshDisplay();

    postBackgroundUpdate();

    initViews(false, 0);
    setPlaylistsTitle();
    setActionBarTitle(" ");

    if (adapter == null) {

      adapter = new PlaylistAdapter(this, R.layout.track_list_item_grid, cursor);

      updateDrawerPadding();

      listView3.setAdapter(adapter);
      // Without storage permission the adapter starts empty and nothing is queried.
      if (MediaUtils.hasStoragePermission(this)) {
        requeryCursor();
      }
    }
    else {
      // The adapter's activity reference is updated so callbacks reach this instance, not the one
      // it was created for.
      adapter.setActivity(this);
      listView3.setAdapter(adapter);
      cursor = adapter.getCursor();
      if (cursor != null) {
        updateCursor(cursor);
      }
      else {
        requeryCursor();
      }
    }

    // The recently and most played contents are invalidated on each creation so they are rebuilt
    // from current play data.
    MediaUtils.invalidatePlaylist(this, -10L);
    MediaUtils.invalidatePlaylist(this, -11L);

    refreshPlaylistUri();

    try {
      if (shortcutMode) {
        // Shortcut mode hides the menu button, multi-select button and now-playing bar and shows a
        // bold title instead.
        View menuButton = findViewById(R.id.show_menu);
        if (menuButton != null)
          menuButton.setVisibility(View.GONE);

        if (multiSelectButton != null)
          multiSelectButton.setVisibility(View.GONE);

        setNowPlayingBarVisible(false);

        if (infoText1 != null) {
          infoText1.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
          infoText1.setText(R.string.playlists_title);
        }
      }
    }
    catch (Exception ex) {
    }

    // Binding to the playback service completes in onServiceConnected, which handles a view
    // intent.
    mediaLibrary = MediaUtils.bindToService(this, this);

    registerDownloadReceiver();
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);

    // Skipped in shortcut mode or when context menus are disabled; the header and style apply only
    // if getExtraMenuItems succeeded.
    if (!contextMenuDisabled && !shortcutMode) {
      try {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        String[] titles = getExtraMenuItems(menu, view.getId(), info.position, info.id);
        if (titles != null) {
          menu.setHeaderTitle(titles[0]);
          applyContextMenuStyle(menu);
        }
      }
      catch (Exception ex) {
      }
    }
  }

  /**
   * Tear-down order: the pending refresh is removed, the cursor is released through
   * changeCursor(null) before the adapter is detached, the receiver is unregistered, and
   * layoutManager is released after super.onDestroy.
   */
  @Override
  public void onDestroy() {
    Logger.log("Playlist : onDestroy");

    if (listView3 != null) {
      listView3.removeCallbacks(refreshRunnable);
    }

    if (adapter != null) {
      // changeCursor(null) also clears activity.cursor and the check state through
      // applyCursorToAdapter.
      adapter.changeCursor(null);
    }

    if (listView3 != null) {
      listView3.setAdapter(null);
    }

    adapter = null;

    Logger.unregisterReceiver(this, trackListReceiver);
    playbackService = null;

    hideMultiSelect();

    super.onDestroy();

    layoutManager.release();
  }

  @Override
  public void onPause() {
    super.onPause();
    Logger.log("Playlist : onPause");
  }

  @Override
  public void onResume() {
    super.onResume();
    Logger.log("Playlist : onResume");

    // Applies the tint deferred by a meta change that arrived while the activity was not in state
    // 3, then clears the flag.
    if (mIsPaused)
      applyAlbumTint(listView3, 0, null);

    mIsPaused = false;
  }

  @Override
  public void onSaveInstanceState(Bundle outcicle) {
    super.onSaveInstanceState(outcicle);
  }

  /**
   * A VIEW intent, as built by the shortcut path, carries the playlist id as a string; it is
   * played at once with the player opened, and the activity then finishes. A missing or
   * non-numeric extra is ignored.
   */
  @Override
  public void onServiceConnected(ComponentName name, IBinder binder) {
    super.onServiceConnected(name, binder);
    Intent intent = getIntent();
    if (Intent.ACTION_VIEW.equals(intent.getAction())) {
      try {
        playPlaylistTracks(this, Long.parseLong(intent.getStringExtra("playlist")), true, false, true, true);
      }
      catch (Exception ex) {
      }
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    Logger.log("Playlist : onStart");
  }

  @Override
  public void onStop() {
    Logger.log("PlaylistBrowser : onStop");

    super.onStop();

    // Leaving the screen also leaves multi-select, so no checks survive into the next visit.
    hideMultiSelect();
  }

  /**
   * Besides the base behavior, unchecks every row with a redraw and leaves check mode.
   */
  @Override
  public void hideMultiSelect() {
    super.hideMultiSelect();

    try {
      if (adapter != null) {
        adapter.setAllChecked(false, true);
        adapter.setCheckMode(false);
      }
    }
    catch (Exception ex) {
    }
  }

  /**
   * Concatenates the tracks of real playlists (positive and app ids) in the given order, skipping
   * others. When playlistPositions is given, each id maps to the index its tracks start at.
   * Example: A with 3 tracks and B with 2 give A at 0, B at 3 and 5 tracks. A repeated id appends
   * its tracks again and maps to the later offset. Returns null for a null or empty array or on
   * failure.
   */
  public final ArrayList<MediaFile2> collectPlaylistTracks(long[] playlistIds, HashMap<Long, Integer> playlistPositions) {
    try {
      if (playlistIds != null && playlistIds.length > 0) {
        ArrayList<MediaFile2> myoutputTracks = new ArrayList<MediaFile2>();
        for (long id : playlistIds) {
          if (SongEntry.isPositive(id) || SongEntry.isVeryNegative(id)) {
            if (playlistPositions != null) {
              // The offset is recorded before the tracks are appended, so it points at the first
              // track of this playlist.
              playlistPositions.put(id, myoutputTracks.size());
            }

            myoutputTracks.addAll(MediaUtils.getPlaylistTracks(this, id, true));
          }
        }

        return myoutputTracks;
      }
    }
    catch (Exception ex) {
    }

    return null;
  }

  /**
   * Starts an asynchronous query through the adapter's handler and then returns null, since
   * queryPlaylists returns null on that path; without an adapter it returns null without querying.
   * Play and shuffle-all rows appear only in shortcut mode, and two-column mode turns on even
   * padding.
   */
  public final Cursor requeryCursor() {
    if (adapter != null) {
      Logger.log("PlaylistBrowser: getCursor: constraint: " + filterText);

      return queryPlaylists(this, adapter.getQueryHandler(), filterText, shortcutMode, true,
        true, false, false, isTwoColumnsActive());
    }

    return null;
  }

  /**
   * Passing -99 makes selectRow read the id from the cursor row at position.
   */
  public boolean onSwipeAction(int action, int position) {
    selectRow(position, -99L);

    return handleCommonMenuItem(action);
  }

  /**
   * Uses selectedId: fixed resources for the automatic rows, now playing and podcasts; a default
   * bitmap for other negative non-app ids; null for other ids that are neither positive nor app
   * ids; and cached playlist art for real playlists.
   */
  @Override
  public Bitmap getAlbumBitmap(int nSize) {
    Bitmap bitmap = null;
    try {
      if (selectedId == -1L) {
        return BitmapFactory.decodeResource(
          getResources(), R.drawable.ic_mp_playlist_recently_added_200);
      }
      if (selectedId == -10L) {
        return BitmapFactory.decodeResource(
          getResources(), R.drawable.ic_mp_playlist_recently_played_200);
      }
      if (selectedId == -11L) {
        return BitmapFactory.decodeResource(
          getResources(), R.drawable.ic_mp_playlist_most_played_200);
      }
      if (selectedId == -12L) {
        return BitmapFactory.decodeResource(
          getResources(), R.drawable.ic_mp_playlist_favorite_200);
      }
      if (selectedId == -4L) {
        return BitmapFactory.decodeResource(
          getResources(), R.drawable.ic_mp_playlist_nowplaying_200);
      }
      if (selectedId == -3L) {
        return BitmapFactory.decodeResource(
          getResources(), R.drawable.ic_mp_playlist_podcast_200);
      }

      if (!SongEntry.isPositive(selectedId)
        && !SongEntry.isVeryNegative(selectedId)) {
        if (selectedId < 0L) {
          bitmap = ArtworkCache.getDefaultBitmap(this, 4);
        }
        return bitmap;
      }

      bitmap = ArtworkCache.loadBitmap(this, 250, 4, "playlist_" + selectedId, -1L, -1L, -1L, true, 3);
    }
    catch (Exception ex) {
    }

    return bitmap;
  }

  /**
   * Does nothing when no real playlist is checked; the callback runs only if the activity still
   * exists and is not finishing.
   */
  public final void loadTracksAsync(TrackListCallback callback) {
    try {
      long[] playlistIds = adapter.getSelectedIds();
      if (playlistIds != null && playlistIds.length > 0) {
        new PlaylistLoadTask(this, playlistIds, callback).execute();
      }
    }
    catch (Exception ex) {
    }
  }

  /**
   * Keeps only valid tracks; with none, a toast names the path, otherwise the playlist picker
   * opens with the loaded tracks.
   */
  public final void importPlaylistFile(final String path) {
    PlaylistUtils.importPlaylist(this, new File(path), new PlaylistUtils.PlaylistCallback() {
      @Override
      public void onLoaded(ArrayList<MediaFile2> tracks) {
        ArrayList<MediaFile2> outputTracks = new ArrayList<MediaFile2>();

        if (tracks != null) {
          for (MediaFile2 track : tracks) {
            if (track.isValid()) {
              outputTracks.add(track);
            }
          }
        }

        if (outputTracks.size() <= 0) {
          Toast.makeText(PlaylistBrowserActivity.this, String.format(
            getString(R.string.playlist_import_msg_fail), path),
            Toast.LENGTH_LONG).show();
          return;
        }

        new PlaylistPickerDialog(PlaylistBrowserActivity.this, outputTracks, null, null, true).show();
      }
    });
  }

  /**
   * swapCursorSafely sets activity.cursor through changeCursor. A null cursor, including one
   * dropped because the activity is finishing, closes any context menu and schedules a retry one
   * second later instead of updating the title.
   */
  public void updateCursor(Cursor pl) {
    if (adapter == null)
      return;

    adapter.swapCursorSafely(pl);

    if (cursor == null) {
      closeContextMenu();
      listView3.postDelayed(refreshRunnable, 1000L);
      return;
    }

    setPlaylistsTitle();
  }

  /**
   * Returns false before the adapter exists. Otherwise it passes row height, title line count and
   * text sizes to the adapter, then pads the list for the multi-select bar, right inset and bottom
   * offset.
   */
  @Override
  public boolean updateDrawerPadding() {
    super.updateDrawerPadding();

    if (adapter == null)
      return false;

    int nTwoColumnsType = MediaUtils.getListItemHeight(this, layoutStyle, pendingStyle);

    boolean newTwoCol = MediaUtils.isTallItem(this, layoutStyle);

    adapter.setColumnLayout(nTwoColumnsType, newTwoCol);
    adapter.setLayoutStyle(layoutStyle, pendingStyle);

    listView3.setPadding(0, getMultiSelectHeight(), rightInset, getBottomOffset());

    return true;
  }

  // Stores the loaded tracks and plays them starting at the chosen playlist
  private static class PlaylistResultCallback implements TrackListCallback {
    PlaylistBrowserActivity activity;
    /**
     * True when nothing was playing at request time; the load is then stored as the play-all cache
     * for later calls.
     */
    boolean cacheTracks;
    long currentPlaylistid;
    boolean playNow;
    boolean openPlayer;

    public PlaylistResultCallback(PlaylistBrowserActivity currentActivity, boolean bCacheTracks,
      long currentPlaylistId, boolean bPlayNow, boolean bOpenPlayer) {
      super();
      activity = currentActivity;
      cacheTracks = bCacheTracks;
      currentPlaylistid = currentPlaylistId;
      playNow = bPlayNow;
      openPlayer = bOpenPlayer;
    }

    @Override
    public void onComplete(ArrayList<MediaFile2> tracks, HashMap<Long, Integer> positions) {
      // Unchecks every row without a redraw, undoing the select-all done by playOrQueuePlaylist.
      if (activity.adapter != null) {
        activity.adapter.setAllChecked(false, false);
      }

      // The cache is stored before the empty check, so even an empty load is cached and later
      // makes playOrQueuePlaylist return early.
      if (cacheTracks) {
        activity.playAllTracks = tracks;
        activity.playAllPositions = positions;
      }

      if (tracks == null || ArrayUtils.isEmpty(tracks))
        return;

      Integer position = null;
      if (positions != null) {
        position = positions.get(currentPlaylistid);
      }

      // A found offset starts playback at this playlist's first track; otherwise the whole list
      // plays from index -1.
      if (position != null) {
        if (playNow) {
          MediaUtils.playTracks(activity, tracks, position, openPlayer);
        }
        else {
          MediaUtils.playTracksFrom(activity, tracks, 1, position, false);
        }
      }
      else {
        MediaUtils.playTracks(activity, tracks, -1, openPlayer);
      }
    }
  }

  // Plays or queues all tracks of the selected playlists
  private static class PlaylistPlayCallback implements TrackListCallback {
    PlaylistBrowserActivity activity;
    boolean shuffle;
    boolean playNow;
    boolean openPlayer;

    public PlaylistPlayCallback(PlaylistBrowserActivity currentActivity, boolean bShuffle, boolean bPlayNow, boolean bOpenPlayer) {
      super();
      activity = currentActivity;
      shuffle = bShuffle;
      playNow = bPlayNow;
      openPlayer = bOpenPlayer;
    }

    @Override
    public void onComplete(final ArrayList<MediaFile2> tracks, HashMap<Long, Integer> positions) {
      activity.hideMultiSelect();

      if (tracks == null || ArrayUtils.isEmpty(tracks))
        return;

      // The loaded list is shuffled in place before playback.
      if (shuffle) {
        Collections.shuffle(tracks);
      }

      // Playback runs on AsyncRunner; the player opens only after a successful immediate play.
      AsyncRunner.execute(activity, false, new AsyncRunner.Task() {
        @Override
        public boolean doInBackground() {
          if (playNow) {
            return MediaUtils.playTracks(activity, tracks, -1, false);
          }
          return MediaUtils.playList(activity, tracks, 1);
        }

        @Override
        public void onPostExecute(boolean result) {
          if (playNow && result && openPlayer) {
            MediaUtils.openPlayer(activity, false);
          }
        }
      });
    }
  }

  // Loads the tracks of the given playlists off the UI thread
  private static class PlaylistLoadTask extends AsyncTask<String, Void, ArrayList<MediaFile2>> {
    /**
     * Weak reference so a pending load does not keep a destroyed activity alive; a cleared
     * reference yields null and no callback.
     */
    private final WeakReference<PlaylistBrowserActivity> activityRef;
    private final long[] playlistIds;
    /**
     * Filled in the background by collectPlaylistTracks and read in onPostExecute after that step
     * has finished.
     */
    private final HashMap<Long, Integer> outputPositions = new HashMap<Long, Integer>();
    private final TrackListCallback resultCallback;

    public PlaylistLoadTask(PlaylistBrowserActivity activity, long[] ids, TrackListCallback callback) {
      super();
      activityRef = new WeakReference<PlaylistBrowserActivity>(activity);
      playlistIds = ids;
      resultCallback = callback;
    }

    @Override
    protected ArrayList<MediaFile2> doInBackground(String... params) {
      PlaylistBrowserActivity activity = activityRef.get();
      if (activity == null) {
        return null;
      }

      return activity.collectPlaylistTracks(playlistIds, outputPositions);
    }

    @Override
    protected void onPostExecute(ArrayList<MediaFile2> result) {
      PlaylistBrowserActivity activity = activityRef.get();
      // A null result, from a failed or empty selection, skips the callback.
      if (activity == null || activity.isFinishing() || result == null) {
        return;
      }

      if (resultCallback != null)
        resultCallback.onComplete(result, outputPositions);
    }
  }

  /**
   * Cursor adapter with three view types: section headers (-99), invisible padding cells (-98) and
   * playlist rows. It owns the check array for multi-select, indexed by cursor position and
   * rebuilt for each new cursor, and the swipe buttons, whose clicks are stored and run only after
   * the row closes. It also holds the AsyncQueryHandler that requeryCursor uses.
   */
  public static class PlaylistAdapter extends SwipeCursorAdapter {
    /**
     * List row height; 0 keeps the layout's own. threeLineTitle lets a title take three lines
     * instead of two.
     */
    public int itemHeight = 0;
    public boolean threeLineTitle = false;
    /**
     * List text sizes in pixels for the "layout_textsize" setting; 0 keeps the layout's own.
     */
    public int titleTextSize = 0;
    public int subtitleTextSize = 0;
    public int durationTextSize = 0;

    /**
     * Redraws only when the height or the title line count actually changed.
     */
    public void setColumnLayout(int height, boolean threeLines) {
      if (height == itemHeight && threeLines == threeLineTitle)
        return;
      itemHeight = height;
      threeLineTitle = threeLines;
      notifyDataSetChanged();
    }

    /**
     * Text size setting 0 keeps the layout's sizes; 1 and 2 use the large list sizes.
     */
    public void setLayoutStyle(int layoutStyle, int textSize) {
      // A change is detected by the title size alone; index 2 of the size array is not used here
      // and index 3 goes to the duration text.
      int[] sizes = listTextSizes(context, textSize);
      if (sizes[0] == titleTextSize)
        return;
      titleTextSize = sizes[0];
      subtitleTextSize = sizes[1];
      durationTextSize = sizes[3];
      notifyDataSetChanged();
    }


    /**
     * Column indexes refreshed whenever a non-null cursor arrives; a null cursor keeps the old
     * values.
     */
    public int nameColumn;
    public int idColumn;
    public boolean checkMode = false;
    public boolean swipeEnabled = true;
    /**
     * One entry per cursor row in cursor order, or null before loading or after clearing;
     * countSelected, getSelectedIds and bindView index it by list position.
     */
    public CheckedItem[] checkedItems = null;
    /**
     * Pending swipe command and row, set on a button click and consumed in onClose; -1 means none
     * is pending.
     */
    public int swipeAction = -1;
    public int swipePosition = -1;
    public final Context context;
    public PlaylistBrowserActivity activity;
    public AsyncQueryHandler queryHandler;
    public LayoutInflater inflater;

    /**
     * The query handler and inflater are created once here, and the swipe preference is read from
     * the activity's prefs.
     */
    public PlaylistAdapter(PlaylistBrowserActivity currentactivity, int layout, Cursor cursor) {
      super(currentactivity, layout, cursor);
      context = currentactivity;
      activity = currentactivity;

      queryHandler = new PlaylistQueryHandler(currentactivity.getContentResolver());
      inflater = LayoutInflater.from(currentactivity);
      updateColumnIndexes(cursor);

      loadSwipeSetting();
    }

    private void updateColumnIndexes(Cursor cursor) {
      if (cursor != null) {
        nameColumn = cursor.getColumnIndex("name");
        idColumn = cursor.getColumnIndex("_id");
      }
    }

    /**
     * Exceptions from the cursor swap are swallowed so a bad cursor never crashes the caller.
     */
    public void swapCursorSafely(Cursor cursor) {
      try {
        changeCursor(cursor);
      }
      catch (Exception ex) {
      }
    }

    /**
     * Records the command and row, then closes the row; the command runs from the onClose
     * listener, after the row has finished closing.
     */
    public final void onSwipeButtonClick(View v, ItemViewHolder vh, int action) {
      try {
        swipePosition = readSwipePosition(vh);
        swipeAction = action;
        vh.swipeLayout.close();
      }
      catch (Exception ex) {
      }
    }

    public final int readSwipePosition(ItemViewHolder vh) {
      // The position was stored under tag swipe_play in bindView; an untagged layout throws, which
      // the caller catches.
      int position = (Integer) vh.swipeLayout.getTag(R.id.swipe_play);

      return position;
    }

    /**
     * Returns checked ids of real playlists in list order; headers and synthetic rows never count.
     * An empty array means check data exists but nothing real is checked, and null means there is
     * no check data.
     */
    public long[] getSelectedIds() {
      try {
        if (checkedItems != null && checkedItems.length != 0) {
          List<Long> listId = new ArrayList<Long>();

          for (CheckedItem ti : checkedItems) {
            if (ti.checked && (SongEntry.isPositive(ti.itemId) || SongEntry.isVeryNegative(ti.itemId))) {
              listId.add(ti.itemId);
            }
          }

          long[] ids = new long[listId.size()];
          for (int i = 0; i < listId.size(); i++) {
            ids[i] = listId.get(i);
          }

          return ids;
        }
      }
      catch (Exception ex) {
      }

      return null;
    }

    /**
     * Same filter as getSelectedIds, but returns list positions instead of ids.
     */
    public int[] getSelectedPositions() {
      try {
        if (checkedItems != null && checkedItems.length != 0) {
          List<Integer> listPosition = new ArrayList<Integer>();

          for (int i = 0; i < checkedItems.length; i++) {
            CheckedItem ti = checkedItems[i];
            if (ti.checked && (SongEntry.isPositive(ti.itemId) || SongEntry.isVeryNegative(ti.itemId))) {
              listPosition.add(i);
            }
          }

          int[] positions = new int[listPosition.size()];
          for (int i = 0; i < listPosition.size(); i++) {
            positions[i] = listPosition.get(i);
          }

          return positions;
        }
      }
      catch (Exception ex) {
      }

      return null;
    }

    /**
     * Counts checked real playlists with the same filter, or 0 without check data.
     */
    public int countSelected() {
      try {
        if (checkedItems != null && checkedItems.length != 0) {
          int nSelected = 0;
          for (CheckedItem ti : checkedItems) {
            if (ti.checked && (SongEntry.isPositive(ti.itemId) || SongEntry.isVeryNegative(ti.itemId))) {
              nSelected++;
            }
          }
          return nSelected;
        }
      }
      catch (Exception ex) {
      }

      return 0;
    }

    /**
     * Counts every row, including headers and synthetic ones, so the bar's total can exceed the
     * number of selectable rows.
     */
    public int getItemCount() {
      if (checkedItems != null)
        return checkedItems.length;

      return 0;
    }

    public AsyncQueryHandler getQueryHandler() {
      return queryHandler;
    }

    public boolean isCheckMode() {
      return checkMode;
    }

    /**
     * Finds the swipe layout and its buttons, hooks both drag edges, and wires each button to
     * onSwipeButtonClick with the command number handleCommonMenuItem understands. With swipe
     * disabled the layout is turned off and no buttons are wired.
     */
    public final void bindSwipeButtons(View v, final ItemViewHolder vh) {
      try {
        SwipeLayout layout = (SwipeLayout) v.findViewById(R.id.swipe_layout);
        vh.swipeLayout = layout;

        if (layout != null) {

          if (!swipeEnabled) {
            layout.setSwipeEnabled(false);
            return;
          }

          View swipe_right_layout = layout.findViewById(R.id.swipe_button_right_layout);
          vh.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipe_right_layout);

          View swipe_left_layout = vh.swipeLayout.findViewById(R.id.swipe_button_left_layout);
          vh.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipe_left_layout);

          vh.playNextButton = (ImageButton) vh.swipeLayout.findViewById(R.id.swipe_play_next);
          vh.addToNowPlayingButton = (ImageButton) vh.swipeLayout
            .findViewById(R.id.swipe_add_to_now_playing);
          vh.playButton = (ImageButton) vh.swipeLayout.findViewById(R.id.swipe_play);
          vh.shuffleButton = (ImageButton) vh.swipeLayout.findViewById(R.id.swipe_shuffle);
          vh.playAllButton = (ImageButton) vh.swipeLayout.findViewById(R.id.swipe_play_all);
          vh.addToPlaylistButton = (ImageButton) vh.swipeLayout
            .findViewById(R.id.swipe_add_to_playlist);
          vh.addToFavoritesButton = (ImageButton) vh.swipeLayout
            .findViewById(R.id.swipe_add_to_favorites);

          vh.deleteButton = (ImageButton) vh.swipeLayout.findViewById(R.id.swipe_delete);
          vh.renameButton = (ImageButton) vh.swipeLayout.findViewById(R.id.swipe_rename);

          // The favorites button starts hidden; bindView shows it for every row except favorites.
          vh.addToFavoritesButton.setVisibility(View.GONE);

          // Only onClose does work; the other callbacks are empty.
          vh.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {

            @Override
            public void onOpen(SwipeLayout layout) {
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float x, float y) {
            }

            @Override
            public void onUpdate(SwipeLayout layout, int xvel, int yvel) {
            }

            @Override
            public void onStartOpen(SwipeLayout layout) {
            }

            @Override
            public void onClose(SwipeLayout layout) {
              // Run the pending swipe button action once the layout has closed
              try {
                // The pending values are copied to finals because the posted runnable runs later,
                // after the fields below have been reset.
                if (swipeAction >= 0) {

                  final int swipe_position = swipePosition;
                  final int swipe_action = swipeAction;

                  if (swipe_position >= 0) {
                    // Posted to the list so the command runs after the close event has been
                    // processed.
                    activity.postToList(new Runnable() {
                      @Override
                      public void run() {
                        try {
                          activity.onSwipeAction(swipe_action, swipe_position);
                        }
                        catch (Exception ex) {
                        }
                      }
                    });
                  }
                }

                // Reset even when no row position was stored, so a later close does not replay the
                // command.
                swipeAction = -1;
                swipePosition = -1;
              }
              catch (Exception ex) {
              }
            }

            @Override
            public void onStartClose(SwipeLayout layout) {
            }
          });

          vh.playNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              onSwipeButtonClick(v, vh, 58);
            }
          });

          vh.addToNowPlayingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              onSwipeButtonClick(v, vh, 28);
            }
          });

          vh.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              onSwipeButtonClick(v, vh, 5);
            }
          });

          vh.shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              onSwipeButtonClick(v, vh, 60);
            }
          });

          vh.addToPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              try {
                onSwipeButtonClick(v, vh, 1);
              }
              catch (Exception ex) {
              }
            }
          });

          vh.addToFavoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              onSwipeButtonClick(v, vh, 111);
            }
          });

          vh.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              onSwipeButtonClick(v, vh, 201);
            }
          });

          vh.renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              onSwipeButtonClick(v, vh, 203);
            }
          });

          vh.playAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              onSwipeButtonClick(v, vh, 61);
            }
          });
        }
      }
      catch (Exception ex) {
      }
    }

    public void clearCheckedItems() {
      checkedItems = null;
    }

    /**
     * Marks every row, headers included; the selection methods ignore non-real ids anyway. Redraws
     * and updates the bar only when something changed and bUpdateUI is set.
     */
    public void setAllChecked(boolean bCheck, boolean bUpdateUI) {
      try {
        if (checkedItems == null)
          return;

        boolean bChanged = false;
        for (int i = 0; i < checkedItems.length; i++) {
          CheckedItem ci = checkedItems[i];

          if (ci.checked != bCheck)
            bChanged = true;

          ci.checked = bCheck;
        }

        if (bChanged && bUpdateUI) {
          notifyDataSetChanged();
          activity.updateMultiSelectBar(countSelected(), getItemCount());
        }
      }
      catch (Exception ex) {
      }
    }

    public void setActivity(PlaylistBrowserActivity newactivity) {
      activity = newactivity;
    }

    /**
     * Entering check mode builds the check array if it is missing; leaving keeps the array, and a
     * redraw shows or hides the checkboxes.
     */
    public void setCheckMode(boolean bCheckMode) {
      if (checkMode != bCheckMode) {
        checkMode = bCheckMode;
        if (bCheckMode) {
          ensureCheckedItems();
        }

        notifyDataSetChanged();
      }
    }

    /**
     * An out-of-range position throws and is swallowed, leaving the checks unchanged.
     */
    public void toggleItem(int position) {
      try {
        if (checkedItems != null) {
          checkedItems[position].checked = !(checkedItems[position].checked);
          notifyDataSetChanged();
          activity.updateMultiSelectBar(countSelected(), getItemCount());
        }
      }
      catch (Exception ex) {
      }
    }

    /**
     * Builds the check array from the current cursor only when none exists, keeping existing
     * checks.
     */
    public void ensureCheckedItems() {
      if (checkedItems != null)
        return;

      loadCheckedItems(getCursor());
    }

    /**
     * Rebuilds the check array with one unchecked entry per row holding that row's id; a null or
     * empty cursor leaves it null, and any failure resets it to null.
     */
    public void loadCheckedItems(Cursor cursor) {

      clearCheckedItems();

      if (cursor == null)
        return;

      int n = cursor.getCount();
      if (n == 0)
        return;

      checkedItems = new CheckedItem[n];

      int idIndex = -1;
      try {
        try {
          idIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID);
        }
        catch (IllegalArgumentException ex) {
        }

        // The cursor position is saved and restored because this cursor is the one the list is
        // displaying.
        if (idIndex >= 0) {
          int cursorPos = cursor.getPosition();

          cursor.moveToFirst();
          for (int i = 0; i < n; i++) {
            checkedItems[i] = new CheckedItem();
            checkedItems[i].itemId = cursor.getLong(idIndex);
            cursor.moveToNext();
          }

          cursor.moveToPosition(cursorPos);
        }
      }
      catch (Exception ex) {
        checkedItems = null;
      }
    }

    /**
     * Swipe buttons need both the preference (default on) and AdsUtils reporting the UI unlocker
     * as purchased.
     */
    public void loadSwipeSetting() {
      try {
        swipeEnabled = activity.prefs.getBoolean("browser_use_swipe_buttons", true);
        if (!AdsUtils.isUiUnlockerPurchased(activity))
          swipeEnabled = false;
      }
      catch (Exception ex) {
      }
    }

    /**
     * While the activity is finishing an incoming cursor is closed and replaced by null, so
     * nothing new is held. A cursor different from activity.cursor updates that field, the column
     * indexes and the check and count state before the base class swaps it in.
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
          updateColumnIndexes(cursor);
          activity.applyCursorToAdapter(cursor);
        }

        super.changeCursor(cursor);
      }
      catch (Exception ex) {
      }
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
      return R.id.swipe_layout;
    }

    /**
     * Synchronous query for text filtering, built like requeryCursor but from the given
     * constraint; any failure returns null.
     */
    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
      try {
        Logger.log("Query: runQueryOnBack: " + constraint);

        String s = !TextUtils.isEmpty(constraint) ? constraint.toString() : "";
        PlaylistBrowserActivity current = activity;
        return queryPlaylists(current, null, s, current.shortcutMode, true, true, false, false, activity.isTwoColumnsActive());
      }
      catch (Exception ex) {
        return null;
      }
    }

    /**
     * Binds one row: swipe buttons per id, row size and text sizes, title, then checkbox and
     * artwork for non-sentinel rows. Each step has its own try, so a failure in one leaves the
     * others applied.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
      // Retrieve the view holder
      ItemViewHolder vh = (ItemViewHolder) view.getTag();
      int viewType = getItemViewType(cursor.getPosition());

      try {
        // Swipe buttons are configured only when swipe is on and the row has a swipe layout; the
        // position tag feeds readSwipePosition.
        if (swipeEnabled && vh.swipeLayout != null) {
          int position = cursor.getPosition();
          vh.swipeLayout.setTag(R.id.swipe_play, Integer.valueOf(position));
          vh.addToPlaylistButton.setTag(Integer.valueOf(position));

          long id = cursor.getLong(idColumn);

          // Delete and rename show only for ids outside the special range and not -99;
          // play-all-from shows only for real playlists.
          if (id != -99L && !SongEntry.isSpecialIdRange(id)) {
            vh.deleteButton.setVisibility(View.VISIBLE);
            vh.renameButton.setVisibility(View.VISIBLE);
          }
          else {
            vh.deleteButton.setVisibility(View.GONE);
            vh.renameButton.setVisibility(View.GONE);
          }

          if (!SongEntry.isPositive(id) && !SongEntry.isVeryNegative(id)) {
            vh.playAllButton.setVisibility(View.GONE);
          }
          else {
            vh.playAllButton.setVisibility(View.VISIBLE);
          }

          if (id == -12L) {
            vh.addToFavoritesButton.setVisibility(View.GONE);
          }
          else {
            vh.addToFavoritesButton.setVisibility(View.VISIBLE);
          }
        }
      }
      catch (Exception ex) {
      }

      try {
        View row = vh.row;
        if (row != null) {
          // Element cover height
          if (itemHeight > 0 && row.getLayoutParams().height != itemHeight) {
            // Resizes only when the height differs; the square icon is the row height minus the
            // left margin on both sides. Example: 72 px rows with an 8 px margin give a 56 px
            // icon.
            vh.row.getLayoutParams().height = itemHeight;

            int nImageSize = itemHeight - context.getResources().getDimensionPixelSize(
              R.dimen.nowplaying_albumart_margin_left)
              * 2;

            vh.iconArea.getLayoutParams().width = nImageSize;
            vh.iconArea.getLayoutParams().height = nImageSize;

            vh.title.setMaxLines(threeLineTitle ? 3 : 2);
          }

          // Set Text Size
          if (titleTextSize > 0) {
            // Sizes are applied only when they differ from the title's current size, avoiding a
            // relayout on every bind.
            float textSize = vh.title.getTextSize();
            if (textSize != titleTextSize) {
              vh.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
              vh.subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleTextSize);
              vh.duration.setTextSize(TypedValue.COMPLEX_UNIT_PX, durationTextSize);
            }
          }

          // Padding cells are hidden; in two-column mode other rows are set visible.
          if (viewType == 2) {
            view.setVisibility(View.INVISIBLE);
          }
          else if (activity.isTwoColumnsActive()) {
            view.setVisibility(View.VISIBLE);
          }
        }
      }
      catch (Exception ex) {
      }

      long playlistId = -1L;

      try {
        String name = cursor.getString(nameColumn);
        playlistId = cursor.getLong(idColumn);

        vh.title.setText(name);

        if (vh.expander != null) {
          vh.expander.setVisibility(View.VISIBLE);
        }
      }
      catch (Exception ex) {
      }

      // Header and padding rows stop here; only playlist and synthetic rows get checkboxes and
      // art.
      if (playlistId != -99L && playlistId != -98L) {

        try {
          if (vh.checkBox != null) {
            vh.checkBox.setTag(Integer.valueOf(cursor.getPosition()));

            // Checkboxes show only in check mode for real playlists and replace the expander and
            // duration; otherwise a visible box is unchecked and hidden and those views return.
            if (checkMode && (SongEntry.isPositive(playlistId) || SongEntry.isVeryNegative(playlistId))) {

              vh.expander.setVisibility(View.INVISIBLE);
              vh.duration.setVisibility(View.INVISIBLE);

              vh.checkBox.setVisibility(View.VISIBLE);

              vh.checkBox.setForListView(ThemeUtils.isLightTheme());
              if (BuildUtils.isLollipopOrLater()) {
                int[] colorSet = ThemeColors.getColors(activity);
                if (colorSet != null) {
                  vh.checkBox.setCheckedColor(colorSet[0]);
                }
              }

              // The bound guards against a check array shorter than the cursor.
              if (checkedItems != null && checkedItems.length > cursor.getPosition()) {
                CheckedItem ti = checkedItems[cursor.getPosition()];
                vh.checkBox.setChecked(ti.checked);
              }
            }
            else if (vh.checkBox.getVisibility() != View.GONE) {
              vh.checkBox.setChecked(false);
              vh.checkBox.setVisibility(View.GONE);

              vh.expander.setVisibility(View.VISIBLE);
              vh.duration.setVisibility(View.VISIBLE);
            }
          }
        }
        catch (Exception ex) {
        }

        try {
          vh.subtitle.setVisibility(View.VISIBLE);
          // The art request from this view's previous row is cancelled before a new one is made.
          if (vh.artLoader != null) {
            vh.artLoader.cancel();
            vh.artLoader = null;
          }

          if (activity.showAlbumArt) {
            vh.iconArea.setVisibility(View.VISIBLE);

            if (playlistId == -1L) {
              vh.icon.setImageResource(R.drawable.ic_mp_playlist_recently_added_200);
            }
            else if (playlistId == -10L) {
              vh.icon.setImageResource(R.drawable.ic_mp_playlist_recently_played_200);
            }
            else if (playlistId == -11L) {
              vh.icon.setImageResource(R.drawable.ic_mp_playlist_most_played_200);
            }
            else if (playlistId == -12L) {
              vh.icon.setImageResource(R.drawable.ic_mp_playlist_favorite_200);
            }
            else if (playlistId == -4L) {
              vh.icon.setImageResource(R.drawable.ic_mp_playlist_nowplaying_200);
            }
            else if (playlistId == -3L) {
              vh.icon.setImageResource(R.drawable.ic_mp_playlist_podcast_200);
            }
            else if (!SongEntry.isVeryNegative(playlistId) && playlistId < 0L) {
              vh.icon.setImageBitmap(ArtworkCache.getDefaultBitmap(context, 4));
            }

            ItemHolder task;
            // Synthetic rows get a request without an image view, so only subtitle and duration
            // are filled and the fixed icon stays; real playlists also load artwork into the icon.
            if ((!SongEntry.isPositive(playlistId) && !SongEntry.isVeryNegative(playlistId))
              || !activity.showAlbumArt) {
              vh.icon.setTag("playlist_" + playlistId);

              task = new ItemHolder(4, "playlist_" + playlistId,
                vh.subtitle, Long.toString(playlistId), vh.duration, null);
              vh.iconArea.setBackgroundColor(0);
            }
            else {
              task = new ItemHolder(4, "playlist_" + playlistId,
                vh.icon, -1L, -1L, -1L, vh.subtitle, Long.toString(playlistId), vh.duration, null);
              vh.iconArea.setBackgroundDrawable(ThemeUtils.getPlainBackground());
            }

            vh.artLoader = task;
            activity.layoutManager.request(task);
          }
          else {
            vh.iconArea.setVisibility(View.GONE);
          }
        }
        catch (Exception ex) {
        }
      }
    }

    /**
     * Type 0 for headers, 2 for padding cells and 1 for everything else; getViewTypeCount must
     * stay 3 to match.
     */
    @Override
    public int getItemViewType(int position) {
      long id = getItemId(position);
      if (id == -99L) {
        return 0;
      }

      if (id == -98L) {
        return 2;
      }

      return 1;
    }

    @Override
    public int getViewTypeCount() {
      return 3;
    }

    /**
     * Prevents the section and padding rows from being selected in the list.
     */
    @Override
    public boolean isEnabled(int position) {
      return !isSentinelId(getItemId(position));
    }

    /**
     * Headers use their own layout with only a title. Other rows use the base layout, wire the
     * expander to open the context menu and the checkbox to update checkedItems by its position
     * tag, and bind swipe buttons. The holder is stored as the view tag for bindView.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
      View view = null;
      try {
        ItemViewHolder vh = new ItemViewHolder();

        // The view kind is chosen from the row's id, so a header view is never recycled into a
        // playlist row because getItemViewType separates them.
        if (cursor.getLong(idColumn) == -99L) {
          view = inflater.inflate(R.layout.track_list_section_header, parent, false);
          vh.title = (TextView) view.findViewById(R.id.title);
        }
        else {
          view = super.newView(context, cursor, parent);

          // Set up view holder pattern
          vh.row = view.findViewById(R.id.track_list_item);
          vh.title = (TextView) view.findViewById(R.id.line1);
          vh.subtitle = (TextView) view.findViewById(R.id.line2);
          vh.duration = (TextView) view.findViewById(R.id.duration);
          vh.icon = (ImageView) view.findViewById(R.id.icon);
          vh.iconArea = view.findViewById(R.id.icon_area);
          vh.expander = (ImageView) view.findViewById(R.id.horz_expander);

          if (vh.expander != null) {
            vh.expander.setImageResource(ThemeUtils.getMoreIcon());

            vh.expander.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                try {
                  activity.openContextMenu(v);
                }
                catch (Exception ex) {
                }
              }
            });
          }

          vh.checkBox = (JRoundCheckBox) view.findViewById(R.id.check);
          if (vh.checkBox != null) {

            // -1 marks a box not yet bound; the click handler ignores negative positions.
            vh.checkBox.setTag(Integer.valueOf(-1));

            vh.checkBox.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                try {
                  JRoundCheckBox cb = (JRoundCheckBox) v;
                  if (cb != null) {

                    // toggle runs before isChecked is read, so the array receives the new state.
                    cb.toggle();

                    int position = (Integer) cb.getTag();

                    // The position must lie inside the check array; otherwise only the bar is
                    // refreshed.
                    if (checkedItems != null && position >= 0 && position < checkedItems.length) {
                      checkedItems[position].checked = cb.isChecked();
                    }

                    activity.updateMultiSelectBar(countSelected(), getItemCount());
                  }
                }
                catch (Exception ex) {
                }
              }
            });
          }

          activity.loadNowPlayingArt(vh.icon);

          bindSwipeButtons(view, vh);
        }

        // Store the view holder
        view.setTag(vh);
      }
      catch (Exception ex) {
      }

      return view;
    }

    /**
     * Delegates to the activity's refreshContent instead of the default requery.
     */
    @Override
    public void onContentChanged() {
      try {
        Logger.log("CONTENT: PlaylistBrowser: onContentChanged");
        Browser_Base base = activity;
        if (base != null)
          base.refreshContent();
      }
      catch (Exception ex) {
      }
    }

    /**
     * Check state for one row: its id and whether it is checked, unchecked by default.
     */
    public static class CheckedItem {
      public long itemId = -1L;
      public boolean checked = false;

      public CheckedItem() {
      }
    }

    /**
     * Receives the asynchronous playlists query from queryPlaylists. A non-null result is wrapped
     * in PlaylistCursorWrapper in merged mode and then built into the merged list with section
     * headers, the current filter and two-column padding. A null result passes through, so
     * updateCursor schedules a retry.
     */
    public class PlaylistQueryHandler extends AsyncQueryHandler {
      public PlaylistQueryHandler(ContentResolver res) {
        super(res);
      }

      @Override
      public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        try {
          if (activity != null) {
            if (cursor != null) {
              // The wrapper receives the two-column flag, so its own rows can be padded the same
              // way as the other blocks.
              Cursor listCursor = FeatureFlags.isMergedPlaylistMode()
                ? new PlaylistCursorWrapper(activity, cursor, activity.isTwoColumnsActive()) : cursor;
              cursor = buildPlaylistCursor(activity, listCursor, activity.shortcutMode,
                true, true, activity.filterText, true, false, false,
                activity.isTwoColumnsActive());
            }
            activity.updateCursor(cursor);
          }
        }
        catch (Exception e) {
        }
      }
    }

    // row/cell holder
    public static class ItemViewHolder {
      public View row;
      public TextView title;
      public TextView subtitle;
      public TextView duration;
      public ImageView icon;
      public ImageView expander;
      public View iconArea;
      public JRoundCheckBox checkBox;

      public SwipeLayout swipeLayout;
      public ImageButton playNextButton;
      public ImageButton addToNowPlayingButton;
      public ImageButton playButton;
      public ImageButton shuffleButton;
      public ImageButton addToPlaylistButton;
      public ImageButton addToFavoritesButton;
      public ImageButton deleteButton;
      public ImageButton renameButton;
      public ImageButton playAllButton;

      /**
       * Pending artwork request for the row; bindView cancels it before binding another row to
       * this view.
       */
      public ItemHolder artLoader;

      public ItemViewHolder() {
      }
    }
  }

  /**
   * Receives the combined tracks of the checked playlists and each playlist's start index;
   * PlaylistLoadTask calls it on the UI thread and never with a null list.
   */
  public interface TrackListCallback {
    void onComplete(ArrayList<MediaFile2> tracks, HashMap<Long, Integer> pos);
  }
}
