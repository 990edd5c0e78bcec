package com.selneria.jetaudio;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SearchView;

import com.selneria.jetaudio.common.JAlbumartDownloader;
import com.selneria.jetaudio.media_library.JMediaContentProvider;
import com.selneria.jetaudio.networkBrowser.JDownloadService;
import com.selneria.jetaudio.networkBrowser.JNetworkBrowserActivity;

import java.util.ArrayList;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import unnamed.AdConsent;
import unnamed.AddToPlaylistDialog;
import unnamed.DownloadItem;
import unnamed.FileEntry;
import unnamed.FileUtil;
import unnamed.FolderChooserDialog;
import unnamed.LatencyKeyUtil;
import unnamed.ListItem;
import unnamed.Logger;
import unnamed.MediaFile2;
import unnamed.ShareTask;
import unnamed.ThemeUtils;
import unnamed.UrlUtils;

/**
 * Common base of the library browsers, the player, the sound-effect windows and the cloud browser.
 * It binds the playback service, keeps the shared preferences and the tag character set, tracks
 * the lifecycle state, and passes settings broadcasts, sound-effect profile changes and media
 * content changes to hooks that the screens override.
 */
public abstract class Activity_Base extends JInAppBillingActivity implements ServiceConnection {
    public static boolean isDebugBuild = false;
    /**
     * Index of the library tab shown last. The now-playing menu leaves out "go to current song" on
     * tabs 4 and 6.
     */
    public static int selectedTab = 0;
    /**
     * Ad consent form manager. It stays null: ads are never loaded, so the settings screen hides
     * its consent entry.
     */
    public static AdConsent adConsentManager = null;

    public SharedPreferences prefs;
    /**
     * Character set used to decode tag text, stored under "CharacterSet_Flag".
     */
    public String charsetName;
    public MediaPlaybackService playbackService;
    public MediaPlaybackService.Listener serviceListener;
    /**
     * Token of the service binding made in the screens' onCreate. It is released in onDestroy.
     */
    public MediaUtils.ServiceToken mediaLibrary;
    /**
     * 0 destroyed, 1 created or stopped, 2 started or paused, 3 resumed.
     */
    public int activityState = 0;
    /**
     * True while the item popup shows the now-playing entries instead of a list item's.
     */
    public boolean adShown = false;
    /**
     * The "parent_type" extra: 0 opened from its own tab, 1 from a playlist, genre or album list,
     * 2 from the player, 3 from the search screen.
     */
    public int parentType = 0;
    /**
     * Set when the background could not be refreshed because the screen was not resumed; the
     * screen refreshes it on its next resume.
     */
    public boolean mIsPaused = false;
    /**
     * Asks the next player-state change to scroll to the current track.
     */
    public boolean mIsExpanded = false;
    public boolean hasScrolledToTarget = false;
    public boolean contextMenuDisabled = false;
    public boolean swipeMenuEnabled = false;
    public boolean dialogShowing = false;
    public boolean arrowDownTop = false;
    public boolean arrowDownBottom = false;
    public boolean albumArtBlackWhite = false;
    public int actionBarStyle = 0;
    /**
     * The layout theme the screen applied with applyThemeColors; -1 on the screens with a theme of
     * their own (the player, the sound effect windows), which a ThemeChange leaves alone.
     */
    public int layoutTheme = -1;
    public Bitmap albumArtBitmap = null;
    public ActionBar actionBar;
    public SearchView searchView;
    public MenuItem searchMenuItem;
    public AbsListView mainListView;
    public long lastTapTime = 0;
    public long lastTapId = -1;
    public boolean searchExpanded = false;
    public ContentObserver mediaObserver = null;
    public OnBackInvokedCallback playerBackCallback = null;
    public JAlbumartDownloader albumArtSearch = null;
    /**
     * The folder a cloud browser lists first: the root of the storage.
     */
    public String browseRoot = "/";

    public final BroadcastReceiver sfxProfileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onSfxProfileChanged(intent.getIntExtra("old_profile", 0), intent.getIntExtra("cur_profile", 0));
        }
    };

    /**
     * Callback of the play choice dialogs: 1 adds to the queue, 2 plays now.
     */
    public interface ActionCallback {
        void onItemSelected(int action);
    }

    /**
     * Callback of showArtistOpenOptions: 1 opens the artist, 2 its album tracks, 3 its track list.
     */
    public interface OpenModeCallback {
        void onSelected(int mode);
    }

    public interface DialogClickListener {
        void onClick(DialogInterface dialog, int which);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        prefs = getSharedPreferences(MediaUtils.getPrefsName(this), 0);
        charsetName = prefs.getString("CharacterSet_Flag", "8859_1");
        activityState = 1;
        super.onCreate(savedInstanceState);
        Logger.registerReceiver(this, sfxProfileReceiver, new IntentFilter("com.selneria.jetaudio.sfxProfileChanged"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        activityState = 2;
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityState = 3;
        onRefreshTrackInfo();
        onResumeHook();
    }

    @Override
    protected void onPause() {
        activityState = 2;
        super.onPause();
    }

    @Override
    protected void onStop() {
        activityState = 1;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        activityState = 0;
        Logger.unregisterReceiver(this, sfxProfileReceiver);
        unregisterMediaObserver();
        if (mediaLibrary != null) {
            MediaUtils.unbindFromService(mediaLibrary);
            mediaLibrary = null;
        }
        super.onDestroy();
    }

    /**
     * The settings-change command goes to handleSettingsBroadcast after Activity_Root has handled
     * ExitApplication.
     */
    @Override
    public void handleCommand(String command, Intent intent) {
        super.handleCommand(command, intent);
        if (command != null)
            handleSettingsBroadcast(command, intent);
    }

    public void handleSettingsBroadcast(String key, Intent intent) {
        if (key.equalsIgnoreCase("CharacterSetChange")) {
            charsetName = prefs.getString("CharacterSet_Flag", "8859_1");
        } else if (key.equalsIgnoreCase("ThemeChange") && layoutTheme >= 0) {
            refreshTheme();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast only holds when the service runs in this process and returns its local binder.
        playbackService = ((MediaPlaybackService.LocalBinder) binder).getService();
        onRefreshTrackInfo();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        playbackService = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (handleMenuAction(item.getItemId()))
            return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (handleCommonMenuItem(item.getItemId()))
            return true;
        return super.onContextItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1001) {
            onPermissionGranted(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * 1 in portrait, 2 in landscape.
     */
    public int getBrowserMode() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            return 2;
        return 1;
    }

    /**
     * True while the search view is expanded, so the list shows search results.
     */
    public boolean hasPlaybackItem() {
        return searchExpanded;
    }

    /**
     * Collapses the search view; the screen then loads its full list again.
     */
    public void exitSearchMode() {
        if (searchMenuItem != null)
            searchMenuItem.collapseActionView();
        onSearchExpandChanged(false);
    }

    /**
     * Closes an open swipe row of the main list. Returns true when one was open.
     */
    public boolean closeOpenAdapter() {
        return false;
    }

    public void refreshListView() {
        if (mainListView != null)
            mainListView.invalidateViews();
    }

    /**
     * True while the now-playing panel of the browser is shown.
     */
    public boolean isPlayerVisible() {
        View panel = findViewById(R.id.nowplaying);
        return panel != null && panel.getVisibility() == View.VISIBLE;
    }

    /**
     * Opens the sound effect settings.
     */
    public void showEqualizer() {
        startActivity(new Intent(this, com.selneria.jetaudio.SFX.JpSFXUserSettingWnd.class));
    }

    /**
     * Records whether the search view is expanded. Returns true when the change was consumed.
     */
    public boolean onSearchExpandChanged(boolean expanded) {
        searchExpanded = expanded;
        return false;
    }

    /**
     * True when the same id was tapped within 1200 ms. Every call records the tap, so the third
     * tap of three quick ones also counts.
     */
    public boolean isDoubleTap(int itemId) {
        boolean result = false;
        long nowTime = System.currentTimeMillis();
        if (lastTapId == itemId) {
            if ((nowTime - lastTapTime) < 1200)
                result = true;
        }
        lastTapTime = nowTime;
        lastTapId = itemId;
        return result;
    }

    /**
     * Registers the screen's main list, which postToList and refreshListView use, and gives its
     * rows the screen's context menu. Whether the fast-scroll thumb may show is left to the screen.
     */
    public void scheduleScrollRestore(AbsListView absListView, boolean fastScrollEnabled) {
        mainListView = absListView;
        registerForContextMenu(absListView);
    }

    public void postToList(Runnable runnable) {
        if (mainListView != null)
            mainListView.post(runnable);
    }

    /**
     * Calls onMediaContentChanged whenever the content under uri changes. One uri is observed at a
     * time.
     */
    public void observe(Uri uri) {
        unregisterMediaObserver();
        mediaObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                onMediaContentChanged();
            }
        };
        getContentResolver().registerContentObserver(uri, true, mediaObserver);
    }

    public void unregisterMediaObserver() {
        if (mediaObserver != null) {
            getContentResolver().unregisterContentObserver(mediaObserver);
            mediaObserver = null;
        }
    }

    /**
     * Asks for read access to the audio files when it is missing. onPermissionGranted receives
     * the answer; with access already there it is called at once with true.
     */
    public void requestStoragePermission(boolean ask) {
        if (MediaUtils.hasStoragePermission(this)) {
            onPermissionGranted(true);
            return;
        }
        if (ask) {
            String permission = (Build.VERSION.SDK_INT >= 33) ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
            requestPermissions(new String[]{permission}, 1001);
        }
    }

    /**
     * After a meta change (metaChanged) the track information is refreshed. With followList the
     * list scrolls to the playing item if a scroll is pending (mIsExpanded).
     */
    public void refreshPlaybackWindow(boolean metaChanged, boolean followList) {
        if (metaChanged)
            onRefreshTrackInfo();
        if (followList)
            scrollToCurrentItem(false, -1);
    }

    /**
     * Puts the album art behind the list when the album-window background setting is on. Returns
     * false when there is no art or the setting is off, so the caller can use the theme colour.
     */
    public boolean applyAlbumTint(AbsListView listView, int layoutStyle, Bitmap bitmap) {
        if (listView == null || bitmap == null)
            return false;
        if (!prefs.getBoolean("albumwindow_setbackground_FLAG", true))
            return false;
        Drawable background = new BitmapDrawable(getResources(), bitmap);
        if (albumArtBlackWhite)
            background.setColorFilter(0xff808080, PorterDuff.Mode.MULTIPLY);
        listView.setBackground(background);
        return true;
    }

    public Drawable getTintedDrawable(int resId) {
        Drawable drawable = getResources().getDrawable(resId, getTheme()).mutate();
        drawable.setColorFilter(getTextColor(), PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public boolean hasSupportActionBar() {
        return getSupportActionBar() != null;
    }

    public boolean isActionBarShown() {
        ActionBar bar = getSupportActionBar();
        return bar != null && bar.isShowing();
    }

    public void showActionBar(boolean show) {
        ActionBar bar = getSupportActionBar();
        if (bar == null)
            return;
        if (show)
            bar.show();
        else
            bar.hide();
    }

    /**
     * Text and icon colour of the action bar and toolbars: dark on a light theme, light otherwise.
     */
    public int getTextColor() {
        if (ThemeUtils.isLightTheme())
            return 0xff000000;
        return 0xffffffff;
    }

    /**
     * Keeps the action bar of the theme for the screen.
     */
    public void initViews(boolean hasTabs, int mode) {
        actionBar = getSupportActionBar();
    }

    /**
     * Marks the tab of this screen as the selected one (selectedTab and the tab bar); another tab opens its browser
     * and is remembered as the tab the launcher opens next time.
     */
    public void setupTabs(int tabId) {
        for (int i = 0; i < MediaUtils.TAB_IDS.length; i++) {
            if (MediaUtils.TAB_IDS[i] == tabId)
                selectedTab = i;
            View tab = findViewById(MediaUtils.TAB_IDS[i]);
            if (tab == null)
                continue;
            tab.setSelected(MediaUtils.TAB_IDS[i] == tabId);
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.isSelected())
                        return;
                    MediaUtils.putIntPref(Activity_Base.this, "active_tab_v2", index);
                    MediaUtils.openTab(Activity_Base.this, index, true);
                }
            });
        }
    }

    /**
     * Lets the tabs of the tab bar open their browsers, or keeps them from it.
     */
    public void setTabsEnabled(boolean enabled) {
        for (int tabId : MediaUtils.TAB_IDS) {
            View tab = findViewById(tabId);
            if (tab != null)
                tab.setEnabled(enabled);
        }
    }

    public void setActionBarTitle(String title) {
        ActionBar bar = getSupportActionBar();
        if (bar != null)
            bar.setTitle(title);
        else
            setTitle(title);
    }

    public void setActionBarSubtitle(String subtitle) {
        ActionBar bar = getSupportActionBar();
        if (bar != null)
            bar.setSubtitle(subtitle);
    }

    /**
     * The item count shown under the title, e.g. "[12 artists]".
     */
    public void setStyledTitle(String text) {
        setActionBarSubtitle(text);
    }

    /**
     * Tells the user that the library has no music.
     */
    public void showNoMusicMessage(boolean show) {
        if (show)
            Toast.makeText(this, R.string.auto_playback_state_no_music, Toast.LENGTH_SHORT).show();
    }

    public void setTitleRes(int resId) {
        setActionBarTitle(getString(resId));
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void setButtonsEnabled(boolean enabled, View toolbar) {
        if (!(toolbar instanceof ViewGroup))
            return;
        ViewGroup group = (ViewGroup) toolbar;
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * The action popup, with one row layout per item.
     */
    public ListItem showActionPopup(View parent, int itemLayoutId) {
        return new ListItem(this, (ViewGroup) parent, itemLayoutId, 0);
    }

    public void showContextMenu(ListItem popup, View anchor) {
        updateMenuTitles(popup);
        popup.show(anchor, null, null);
    }

    /**
     * Opens the tag editor for one song, given by id or by path.
     */
    public void openTagEditor(long songId, String path) {
        Intent intent = new Intent(this, com.selneria.jetaudio.tageditor.JTagEditor.class);
        intent.putExtra("songId", songId);
        intent.putExtra("songPath", path);
        startActivityForResult(intent, 10);
    }

    /**
     * Opens the tag editor for the given songs.
     */
    public void openTagEditorForSongs(long[] songIds) {
        if (songIds == null || songIds.length == 0)
            return;
        Intent intent = new Intent(this, com.selneria.jetaudio.tageditor.JTagEditor.class);
        intent.putExtra("songIds", songIds);
        startActivityForResult(intent, 10);
    }

    /**
     * Offers to delete the songs (choice 0) or, when tag editing is allowed, to edit their tags
     * (choice 1).
     */
    public void showEditPlaylistDialog(boolean fromPlaylist, boolean allowTagEdit, final DialogClickListener listener) {
        ArrayList<String> items = new ArrayList<String>();
        items.add(getString(R.string.delete_item));
        if (allowTagEdit)
            items.add(getString(R.string.action_item_edit_tag));
        new AlertDialog.Builder(this)
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick(dialog, which);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Adds the tracks to the now-playing queue: action 2 inserts them to play next, 3 appends them.
     */
    public void addSongsToPlaylist(ArrayList<MediaFile2> tracks, int action) {
        if (playbackService == null || tracks == null || tracks.isEmpty())
            return;
        playbackService.addToQueue(tracks, action);
    }

    /**
     * Adds the song to the favorites, or takes it out when it is one, and says which.
     */
    public void toggleFavorite(MediaFile2 file, String title) {
        int rating;
        if (playbackService != null)
            rating = playbackService.toggleFavorite(file, true);
        else
            rating = JMediaContentProvider.setRating(this, file);
        if (rating < 0)
            return;
        String text = getString((rating > 0) ? R.string.add_to_favorites : R.string.remove_from_favorites);
        if (!TextUtils.isEmpty(title))
            text = title + ": " + text;
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The action popup with the given entries and a cancel entry, under a title and a subtitle.
     */
    private void showActionMenu(Menu menu, String title, String subtitle, ListItem.ItemActionListener listener) {
        View parent = findViewById(R.id.browser_background_layout);
        if (parent == null)
            parent = findViewById(android.R.id.content);
        ListItem popup = showActionPopup(parent, R.layout.action_item_context_menu);
        menu.add(1000000, 199, 0, "@B" + getString(R.string.cancel)).setIcon(R.drawable.ic_menu_cancel);
        if (title != null)
            popup.setHeader(title, subtitle);
        popup.addMenuItems(menu);
        popup.setListener(listener);
        showContextMenu(popup, parent);
    }

    /**
     * The share choices of one song as an action popup: 22 the audio file, 23 the file with its
     * album art, 21 the album art, 20 the text only.
     */
    public void showShareMenu(final String title, final String artist, final long songId, final long albumId, final String path) {
        Menu menu = new PopupMenu(this, findViewById(R.id.browser_background_layout)).getMenu();
        menu.add(0, 22, 0, R.string.audiofile_attachment).setIcon(R.drawable.ic_menu_track);
        menu.add(0, 23, 0, R.string.albumart_audio_attachment).setIcon(R.drawable.ic_menu_track);
        menu.add(0, 21, 0, R.string.albumart_attachment).setIcon(R.drawable.ic_menu_background_mode);
        menu.add(0, 20, 0, R.string.nothing_attachment).setIcon(R.drawable.ic_menu_empty);
        showActionMenu(menu, getString(R.string.share), title, new ListItem.ItemActionListener() {
            @Override
            public void onItemClick(ListItem popup, int position, int id) {
                String[] texts = MediaUtils.getAttachmentPaths(Activity_Base.this, title, artist, charsetName);
                switch (id) {
                    case 20:
                        MediaUtils.shareText(Activity_Base.this, texts[0], texts[1]);
                        break;
                    case 21:
                        new ShareTask(Activity_Base.this, false, texts[0], texts[1], songId, albumId, path).execute(new Void[0]);
                        break;
                    case 22:
                        MediaUtils.shareAudioFile(Activity_Base.this, texts[0], texts[1], path, true);
                        break;
                    case 23:
                        new ShareTask(Activity_Base.this, true, texts[0], texts[1], songId, albumId, path).execute(new Void[0]);
                        break;
                }
            }

            @Override
            public void onItemLongClick(ListItem popup, int position, int id) {
            }
        });
    }

    /**
     * The web search choices as an action popup: 34 the artist, 35 the album, 36 the title, each
     * only when its flag is set.
     */
    public void showSearchMenu(boolean byArtist, boolean byAlbum, boolean byTitle, final String artist, final String album, final String title) {
        Menu menu = new PopupMenu(this, findViewById(R.id.browser_background_layout)).getMenu();
        if (byArtist)
            menu.add(0, 34, 0, R.string.search_artist).setIcon(R.drawable.ic_menu_artist);
        if (byAlbum)
            menu.add(0, 35, 0, R.string.search_album).setIcon(R.drawable.ic_menu_album);
        if (byTitle)
            menu.add(0, 36, 0, R.string.search_track).setIcon(R.drawable.ic_menu_track);
        showActionMenu(menu, getString(R.string.search_title), null, new ListItem.ItemActionListener() {
            @Override
            public void onItemClick(ListItem popup, int position, int id) {
                boolean found;
                if (id == 34)
                    found = searchArtist(artist);
                else if (id == 35)
                    found = searchAlbum(artist, album);
                else if (id == 36)
                    found = searchTitle(artist, title);
                else
                    return;
                if (!found)
                    Toast.makeText(Activity_Base.this, R.string.auto_playback_state_no_search_result, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onItemLongClick(ListItem popup, int position, int id) {
            }
        });
    }

    /**
     * "Go to artist": an artist with several albums opens as stored under
     * "show_when_selected_artist_v2" (1 its albums, 2 its album tracks, 3 its tracks), any other
     * straight to its album tracks.
     */
    public void showArtistOptions(final long artistId) {
        if (artistId < 0)
            return;
        final String name = MediaUtils.getArtistNameById(this, artistId);
        int albums = 0;
        int tracks = 0;
        Cursor cursor = MediaUtils.query(this, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists.NUMBER_OF_ALBUMS, MediaStore.Audio.Artists.NUMBER_OF_TRACKS},
                MediaStore.Audio.Artists._ID + "=?", new String[]{Long.toString(artistId)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                albums = cursor.getInt(0);
                tracks = cursor.getInt(1);
            }
            cursor.close();
        }
        final int numAlbums = albums;
        final int numTracks = tracks;
        if (numAlbums <= 1) {
            openArtistAlbumTracks(artistId, name, numAlbums, numTracks);
            return;
        }
        showArtistOpenOptions("show_when_selected_artist_v2", 0, new Activity_Base.OpenModeCallback() {
            @Override
            public void onSelected(int mode) {
                if (mode == 1)
                    openArtist(artistId, name, numAlbums, numTracks);
                else if (mode == 2)
                    openArtistAlbumTracks(artistId, name, numAlbums, numTracks);
                else if (mode == 3)
                    openArtistTracks(artistId, name, numAlbums, numTracks);
            }
        });
    }

    /**
     * "Go to album": the album's tracks.
     */
    public void showAlbumOptions(long albumId) {
        if (albumId < 0)
            return;
        String[] info = MediaUtils.getAlbumInfoById(this, albumId);
        openAlbumTracks(albumId, (info != null) ? info[0] : null, (info != null) ? info[1] : null, 0);
    }

    /**
     * The child screens are told where they come from: this screen's own parent type, or 1 for a
     * top-level tab.
     */
    public final void startChildBrowser(Intent intent) {
        intent.putExtra("parent_type", (parentType == 0) ? 1 : parentType);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    public void openAlbumTracks(long albumId, String artistName, String albumName, int numTracks) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(this, AlbumTracksBrowserActivity.class);
        intent.putExtra("album_id", Long.toString(albumId));
        intent.putExtra("artist_name", artistName);
        intent.putExtra("album_name", albumName);
        intent.putExtra("num_tracks", numTracks);
        intent.putExtra("tabname", R.id.albumtab);
        startChildBrowser(intent);
    }

    public void openArtist(long artistId, String artistName, int numAlbums, int numTracks) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(this, AlbumBrowserActivity.class);
        intent.putExtra("artist_id", Long.toString(artistId));
        intent.putExtra("artist_name", artistName);
        intent.putExtra("tabname", R.id.artisttab);
        startChildBrowser(intent);
    }

    public void openArtistAlbumTracks(long artistId, String artistName, int numAlbums, int numTracks) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(this, AlbumTracksBrowserActivity.class);
        intent.putExtra("artist_id", Long.toString(artistId));
        intent.putExtra("artist_name", artistName);
        intent.putExtra("tabname", R.id.artisttab);
        intent.putExtra("num_albums", numAlbums);
        intent.putExtra("num_tracks", numTracks);
        startChildBrowser(intent);
    }

    public void openArtistTracks(long artistId, String artistName, int numAlbums, int numTracks) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(this, TrackBrowserActivity.class);
        intent.putExtra("artist_id", Long.toString(artistId));
        intent.putExtra("artist_name", artistName);
        intent.putExtra("tabname", R.id.artisttab);
        intent.putExtra("num_albums", numAlbums);
        intent.putExtra("num_tracks", numTracks);
        startChildBrowser(intent);
    }

    /**
     * Shows the file's path, size and modification time. name is the title when given, otherwise
     * the file name.
     */
    public void showFileInfo(String path, String name) {
        if (TextUtils.isEmpty(path))
            return;
        File file = new File(path);
        StringBuilder text = new StringBuilder(path);
        if (file.isFile()) {
            text.append("\n\n").append(android.text.format.Formatter.formatFileSize(this, file.length()));
            text.append("\n").append(DateFormat.getDateTimeInstance().format(new Date(file.lastModified())));
        }
        new AlertDialog.Builder(this)
                .setTitle(TextUtils.isEmpty(name) ? file.getName() : name)
                .setMessage(text.toString())
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * File information of a library song, found by its media id.
     */
    public void showFileInfoById(long songId) {
        showFileInfo(MediaUtils.getAudioPath(this, songId), null);
    }

    /**
     * Shows album art in grey tones while albumArtBlackWhite is set, in colour otherwise.
     */
    public void applyGrayscale(ImageView imageView) {
        if (imageView == null)
            return;
        if (albumArtBlackWhite) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            imageView.clearColorFilter();
        }
    }

    /**
     * The main list's own long-press menu is off while a row button opens its menu, so only that
     * menu opens.
     */
    public void setContextMenuEnabled(boolean enabled) {
        if (mainListView != null)
            mainListView.setLongClickable(enabled);
    }

    /**
     * The list was laid out again after a layout style, size or orientation change.
     */
    public void onLayoutChanged() {
    }

    /**
     * Asks whether to add to the queue (1) or to play now and replace the queue (2).
     */
    public void showSwipePlayDialog(boolean shuffle, final ActionCallback callback) {
        String[] items = new String[]{
                getString(R.string.addToNowPlayingPlaylist_contextmenu),
                getString(shuffle ? R.string.play_shuffle : R.string.play_selection)};
        new AlertDialog.Builder(this)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onItemSelected(which + 1);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Uses the open mode stored under prefKey (1 to 3); with 0 stored the user chooses each time.
     */
    public void showArtistOpenOptions(String prefKey, int kind, final OpenModeCallback callback) {
        int mode = 0;
        try {
            mode = Integer.valueOf(prefs.getString(prefKey, "0"));
        } catch (Exception e) {
        }
        if (mode > 0) {
            callback.onSelected(mode);
            return;
        }
        String[] entries = getResources().getStringArray(R.array.show_when_selected_entries);
        String[] items = new String[]{entries[0], entries[1], entries[2]};
        new AlertDialog.Builder(this)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onSelected(which + 1);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Opens the search screen for an artist. Returns false when there is no name to search for.
     */
    public boolean searchArtist(String artist) {
        return openMediaSearch(MediaStore.Audio.Artists.ENTRY_CONTENT_TYPE, artist, null, null);
    }

    public boolean searchAlbum(String artist, String album) {
        return openMediaSearch(MediaStore.Audio.Albums.ENTRY_CONTENT_TYPE, artist, album, null);
    }

    public boolean searchTitle(String artist, String title) {
        return openMediaSearch(MediaStore.Audio.Media.ENTRY_CONTENT_TYPE, artist, null, title);
    }

    /**
     * QueryBrowserActivity builds its query from the focus and the artist, album and title extras.
     */
    public boolean openMediaSearch(String focus, String artist, String album, String title) {
        String key = (title != null) ? title : (album != null) ? album : artist;
        if (TextUtils.isEmpty(key))
            return false;
        Intent intent = new Intent(MediaStore.INTENT_ACTION_MEDIA_SEARCH);
        intent.setClass(this, QueryBrowserActivity.class);
        intent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, focus);
        intent.putExtra(MediaStore.EXTRA_MEDIA_ARTIST, artist);
        intent.putExtra(MediaStore.EXTRA_MEDIA_ALBUM, album);
        intent.putExtra(MediaStore.EXTRA_MEDIA_TITLE, title);
        startActivity(intent);
        return true;
    }

    /**
     * Prepares the album art search page when the screen layout has one.
     */
    public void setupAlbumArtSearch(boolean enabled) {
        if (albumArtSearch == null && findViewById(R.id.albumart_downloader_background) != null)
            albumArtSearch = new JAlbumartDownloader(this, 0);
        if (albumArtSearch != null)
            albumArtSearch.setSearchEnabled(enabled);
    }

    /**
     * Leaves the album art search page. Returns true when it was shown.
     */
    public boolean flipPage(boolean animate) {
        return albumArtSearch != null && albumArtSearch.hide();
    }

    /**
     * Opens the album art search page for the given names. Returns false when there is nothing to
     * search for or the screen has no search page.
     */
    public boolean downloadAlbumart(String artist, String album, String title, long artistId, long albumId, long songId,
                                    String path, int mode, JAlbumartDownloader.ArtSaveListener listener) {
        if (artist == null && album == null && title == null)
            return false;
        setupAlbumArtSearch(true);
        if (albumArtSearch == null || !albumArtSearch.showSearchPage(null))
            return false;
        albumArtSearch.saveListener = listener;
        albumArtSearch.performSearch(artist, album, title);
        return true;
    }

    /**
     * Writes the display auto-off setting to the window.
     */
    public void applyWindowSettings() {
        try {
            MediaUtils.setScreenOnMode(getWindow(), Integer.valueOf(prefs.getString("display_autooff_mode", "0")));
        } catch (Exception e) {
        }
    }

    /**
     * While enabled, the back gesture of Android 13 and later goes through onBackPressed, so the
     * screen's back handling (isPurchasing) runs first.
     */
    public void registerPlayerBackCallback(boolean enabled) {
        if (Build.VERSION.SDK_INT < 33)
            return;
        try {
            if (playerBackCallback == null) {
                playerBackCallback = new OnBackInvokedCallback() {
                    @Override
                    public void onBackInvoked() {
                        onBackPressed();
                    }
                };
            }
            if (enabled)
                getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, playerBackCallback);
            else
                getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(playerBackCallback);
        } catch (Exception e) {
        }
    }

    public void startActivityWithTransition(Intent intent) {
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void applyEnterAnimation() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    // Ads are never loaded, so the ad area stays empty and these change nothing.

    public void setupAdLayout() {
    }

    public void showFullAd(boolean force) {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void setAdViewEnabled(boolean enabled) {
    }

    public void setAdRequestEnabled(boolean enabled) {
    }

    public void removeAdViews() {
    }

    /**
     * The last step of a screen's onCreate, once its views are set: the ad area.
     */
    public void onCreateFinished() {
        setupAdLayout();
    }

    // Hooks the screens override.

    public void onMediaContentChanged() {
    }

    /**
     * The filter text of the search view changed. Returns true when the screen consumed it.
     */
    public boolean onFilterTextChanged(String filter) {
        return false;
    }

    public void onAdHidden() {
    }

    public void onPermissionGranted(boolean granted) {
    }

    /**
     * Scrolls the list to the playing item when forced, when a position is given or when
     * mIsExpanded asks for it.
     */
    public void scrollToCurrentItem(boolean force, int position) {
    }

    /**
     * Shows the current track in the now-playing panel while the service has one, and hides the panel otherwise.
     */
    public void onRefreshTrackInfo() {
        View panel = findViewById(R.id.nowplaying);
        if (panel == null)
            return;
        boolean hasTrack = MediaUtils.hasCurrentTrack();
        panel.setVisibility(hasTrack ? View.VISIBLE : View.GONE);
        if (hasTrack) {
            ((TextView) panel.findViewById(R.id.line1)).setText(LatencyKeyUtil.convertCharset(MediaUtils.getCurrentTitle(), charsetName));
            ((TextView) panel.findViewById(R.id.line2)).setText(LatencyKeyUtil.convertCharset(MediaUtils.getCurrentArtist(), charsetName));
        }
    }

    /**
     * A tap on the now-playing panel opens the player.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View panel = findViewById(R.id.nowplaying);
        if (panel == null)
            return;
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaUtils.openPlayer(Activity_Base.this, false);
            }
        });
    }

    public void onResumeHook() {
    }

    public void onUpdateButtons() {
    }

    public void onSfxProfileChanged(int oldProfile, int newProfile) {
    }

    public void onDisplayModeChanged(int color) {
    }

    /**
     * Colours the window and the system bars after the loaded theme; screens add their lists.
     */
    public void applyThemeColors() {
        ThemeUtils.applyWindowTheme(this);
    }

    /**
     * Loads the theme of a "layout_theme_preferences" value and sets its style and window colours,
     * before the content view is set.
     */
    public void applyThemeColors(int theme, int layoutStyle) {
        layoutTheme = theme;
        ThemeUtils.applyTheme(this, this, theme, layoutStyle);
        ThemeUtils.applyWindowTheme(this);
    }

    /**
     * Applies the stored theme to the open screen, after a ThemeChange.
     */
    public void refreshTheme() {
        refreshTheme(false);
    }

    public void refreshTheme(boolean force) {
        applyThemeColors(Integer.valueOf(prefs.getString("layout_theme_preferences", "0")), 0);
        applyThemeColors();
        refreshListView();
        refreshBarColors();
    }

    /**
     * Gives the tab bar's labels and the top bar's lines and buttons the loaded theme's text colour
     * and button background, which they otherwise take only when inflated.
     */
    public void refreshBarColors() {
        ColorStateList text = new TextView(this).getTextColors();
        ArrayList<View> labels = new ArrayList<View>();
        for (int id : MediaUtils.TAB_IDS)
            labels.add(findViewById(id));
        labels.add(findViewById(R.id.info1));
        labels.add(findViewById(R.id.info2));
        for (View label : labels) {
            if (label instanceof TextView)
                ((TextView) label).setTextColor(text);
        }
        // a new theme: once setTheme goes back to an earlier style, this screen's theme is still
        // served the drawables cached under the style before
        Context fresh = new ContextThemeWrapper(getApplicationContext(), ThemeUtils.getTitleStyle());
        ViewGroup bar = findViewById(R.id.top_statusbar);
        for (int i = 0; bar != null && i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageView)
                bar.getChildAt(i).setBackground(new AppCompatImageButton(fresh).getBackground());
        }
    }

    public void updateSystemBarColor() {
    }

    /**
     * Brings the status bar and the navigation bar in line with the current theme.
     */
    public void updateSystemBars(boolean force) {
        updateStatusBar(force);
        updateNavigationBarBackground(force);
        updateSystemBarColor();
    }

    public void updateStatusBar(boolean force) {
    }

    public void updateNavigationBarBackground(boolean force) {
    }

    public void refreshOnIntent(Intent intent) {
    }

    public void addQuickSettingsItems(Menu menu, boolean showExtra) {
    }

    /**
     * A "Quick settings" submenu (id 64) that addQuickSettingsItems fills with the settings the screen handles.
     */
    public SubMenu addQuickSettingsSubMenu(Menu menu, int groupId, boolean showExtra) {
        SubMenu subMenu = menu.addSubMenu(groupId, 64, 0, getString(R.string.quick_settings));
        subMenu.setHeaderTitle(getResources().getString(R.string.quick_settings));
        subMenu.setIcon(getTintedDrawable(R.drawable.ic_menu_quick_settings));
        addQuickSettingsItems(subMenu, showExtra);
        return subMenu;
    }

    public void updateMenuTitles(ListItem popup) {
    }

    public void onItemSelected2(ListItem popup, int itemId, int keyCode, int groupId) {
    }

    /**
     * Key of the layout style preference of the screen; it differs by orientation.
     */
    public String getSubtitle() {
        return null;
    }

    public int getLayoutMode() {
        return 0;
    }

    public int getExtraTopInset() {
        return 0;
    }

    public boolean handleMenuAction(int menuId) {
        return false;
    }

    /**
     * The entries of the now-playing menu (adShown) that act on the play queue or the current track: 24 clears
     * the queue, 94 saves it as a playlist, 59 downloads the current network track; the others act on the current
     * track as the lists' rows do.
     */
    public boolean handleCommonMenuItem(int menuId) {
        if (!adShown)
            return false;
        final MediaFile2 file = MediaUtils.getCurrentFile();
        String title = MediaUtils.getCurrentTitle();
        String artist = MediaUtils.getCurrentArtist();
        String album = (playbackService != null) ? playbackService.getAlbumName() : null;
        switch (menuId) {
            case 82:
                toggleFavorite(file, title);
                return true;
            case 1:
                MediaUtils.showAddToPlaylistDialog(this, new long[]{file.getId()}, title);
                return true;
            case 106:
                new FolderChooserDialog(this, "copy_folder", true, true, new FolderChooserDialog.OnFolderSelectedListener() {
                    @Override
                    public void onFolderSelected(String path) {
                        ArrayList<MediaFile2> files = new ArrayList<>();
                        files.add(file);
                        FileUtil.startCopyTask(Activity_Base.this, files, path, null);
                    }
                }).show();
                return true;
            case 10:
                MediaUtils.confirmDelete(this, new long[]{file.getId()}, getString(R.string.delete_item) + " \""
                        + LatencyKeyUtil.convertCharset(title, charsetName) + "\"?", false, null);
                return true;
            case 52:
                openTagEditor(file.getId(), file.getPath());
                return true;
            case 19:
                showShareMenu(title, artist, file.getId(), MediaUtils.getCurrentAlbumId(), file.getPath());
                return true;
            case 51:
                if (!downloadAlbumart(artist, album, title, -1L, -1L, file.getId(), file.getPath(), 1, null))
                    Toast.makeText(this, R.string.auto_playback_state_no_search_result, Toast.LENGTH_SHORT).show();
                return true;
            case 15:
                showSearchMenu(true, true, true, artist, album, title);
                return true;
            case 103:
                showArtistOptions(MediaUtils.getCurrentArtistId());
                return true;
            case 104:
                showAlbumOptions(MediaUtils.getCurrentAlbumId());
                return true;
            case 27:
                showFileInfo(file.getPath(), title);
                return true;
            case 24:
                MediaUtils.clearNowPlaying(this);
                return true;
            case 94:
                new AddToPlaylistDialog(this, MediaUtils.getPlaylistTracks(this, -4L, false), null).show();
                return true;
            case 59: {
                String path = file.getPath();
                String folder = UrlUtils.getParentPath(path);
                String destPath = prefs.getString(JNetworkBrowserActivity.DOWNLOAD_PATH_KEY,
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath());
                ArrayList<DownloadItem> items = new ArrayList<>();
                items.add(new DownloadItem(new FileEntry(path, 0, UrlUtils.getFileName(path)), folder, destPath));
                startDownload(items, folder);
                return true;
            }
        }
        return false;
    }

    public void buildOptionsMenu(Menu menu, boolean top) {
    }

    /**
     * The browsers' options menu starts with their quick settings.
     */
    public void applyMenuOptions(Menu menu, boolean showAll) {
        addQuickSettingsSubMenu(menu, 9, showAll);
    }

    public boolean updateMenuItems(Menu menu) {
        return false;
    }

    public void addNowPlayingMenuItems(ContextMenu menu) {
    }

    public void applyContextMenuStyle(ContextMenu menu) {
    }

    public String[] getExtraMenuItems(Menu menu, int viewId, int position, long id) {
        return null;
    }

    public Bitmap getAlbumBitmap(int position) {
        return null;
    }

    public void onBrowserItemClick(View view, int position, long id) {
    }

    /**
     * Hands the files, all bound for one folder, to the download service; label is the folder they come from.
     */
    public void startDownload(ArrayList<DownloadItem> items, String label) {
        // Kept in a long: 3 files of 2,000,000,000 bytes sum to 6,000,000,000, past the int range.
        long totSize = 0;
        for (final DownloadItem item : items) {
            totSize += item.getSize();
        }
        // The item list goes through a static setter before the start intent. The intent carries only the
        // count, total bytes and both paths.
        JDownloadService.enqueue(items);
        Intent service = new Intent(this, JDownloadService.class);
        service.setAction("com.selneria.jetaudio.downloadservicecommand.start");
        service.putExtra("num_downloads", items.size());
        service.putExtra("total_size", totSize);
        service.putExtra("cur_path", label);
        service.putExtra("dst_path", items.get(0).getTargetDir());
        startService(service);
    }

    public void loadNowPlayingArt(ImageView view) {
    }
}
