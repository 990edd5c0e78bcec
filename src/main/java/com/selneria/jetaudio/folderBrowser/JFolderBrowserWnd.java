/*
 * Runs a folder browser over local storage. For the folder in currentDir it shows an optional ".."
 * entry, the subfolders (with song counts where they are computed) and then that folder's files,
 * all in one GridView through FileAdapter. Listings are read on AsyncRunner background tasks
 * (buildFolderListing plus MediaUtils.listFilesSearch) and handed to the adapter in onPostExecute.
 * Taps, back navigation, the search filter, the sort dialog and media-store changes each reach
 * loadFolder, which sends the "/$$_music_root_$$" marker path to loadMusicRoot instead. The shared
 * fields currentDir, folderListing and items keep one rule: items[0 .. folderListing.folderCount)
 * are folder entries and later indices hold the listed files. Context menus, the options menu and
 * the multi-select toolbar turn those entries into play, queue, playlist, favorite, share, copy
 * and delete calls, mostly by building MediaFile2 lists for MediaUtils.
 */
package com.selneria.jetaudio.folderBrowser;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.selneria.jetaudio.Activity_Base;
import com.selneria.jetaudio.Browser_Base;
import com.selneria.jetaudio.MediaPlaybackService;
import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.dialog.CreatePlaylistDialog;
import com.selneria.jetaudio.media_library.JMediaContentProvider;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import unnamed.ArrayUtils;
import unnamed.ArtworkCache;
import unnamed.AsyncRunner;
import unnamed.BackgroundRenderer;
import unnamed.AlbumArtLoader;
import unnamed.BrowserEntry;
import unnamed.ColorMath;
import unnamed.SizeFormatter;
import unnamed.FeatureFlags;
import unnamed.FileAdapter;
import unnamed.FindDialog;
import unnamed.FolderChooserDialog;
import unnamed.LatencyKeyUtil;
import unnamed.Logger;
import unnamed.MediaFile2;
import unnamed.UrlUtils;
import unnamed.PlaylistInfo;
import unnamed.PlaylistPickerDialog;
import unnamed.SongEntry;
import unnamed.ShareTask;
import unnamed.FileUtil;
import unnamed.AudioFileTypes;
import unnamed.ThemeUtils;

/**
 * Implements ServiceConnection because onCreate binds to the playback service with itself as the
 * listener. onServiceConnected then registers trackReceiver for playback broadcasts, and onDestroy
 * unregisters it.
 */
public class JFolderBrowserWnd extends Browser_Base implements ServiceConnection {

    /**
     * Preference key for sortMode. onCreate reads it with default 2, and the sort dialog's
     * ascending and descending buttons write it. Its value is one of the mode codes listed in
     * onSort's modeList.
     */
    public static String SORT_MODE_KEY = "file_sort_mode";
    /**
     * Preference key for sortOrder. The sort dialog stores 0 from its ascending button and 1 from
     * its descending button.
     */
    public static String SORT_ORDER_KEY = "file_sort_order";

    /**
     * Assigned in setupGridView from R.id.list. Both listing loaders reattach fileAdapter to it
     * each time a listing is published.
     */
    public GridView gridView;
    /**
     * Index into items of the entry a context menu, dialog or activity result acts on, or -1 when
     * none is chosen. It is kept across recreation through the "selected_position" bundle key, and
     * readers check it against items.size() before use.
     */
    public int selectedPosition;
    /**
     * Entry behind the most recent context menu or key action. getExtraMenuItems and
     * handleKeyForItem set it, and handleCommonMenuItem reads it as the target of every case.
     */
    public BrowserEntry contextItem;
    /**
     * Listing that the current items were built from. Its folderCount marks where folder entries
     * end and files begin in items, so it is read by every index-based search, play and delete
     * helper.
     */
    public FolderListing folderListing;
    /**
     * Created in onCreate and set to null in onDestroy. loadFolder, hideMultiSelect and
     * updateDrawerPadding check for null, so calls arriving after destruction do nothing or report
     * failure.
     */
    public FileAdapter fileAdapter;
    /**
     * Holds the ".." entry while toggleParentEntry has taken it out of items for a search. When
     * the search ends it is put back at index 0 and this field is cleared.
     */
    public BrowserEntry hiddenParentItem;
    /**
     * Last folder artwork accepted by applyAlbumTint. It is reapplied after layout changes, on
     * resume after a track change, and by trackReceiver while the activity is in state 3.
     */
    public Bitmap backgroundBitmap = null;
    /**
     * Path of an entry to scroll to once the filter reload finishes. Menu item 7 sets it before
     * leaving search mode, and onFilterTextChanged clears it whether or not the item is found.
     */
    public String pendingName = null;
    /**
     * Folder currently shown. It can also be the "/$$_music_root_$$" marker, which loadFolder
     * hands to loadMusicRoot. A failed loadFolder puts back the value it had when the load began.
     */
    public File currentDir = null;
    /**
     * Folder being left when moving up to a parent. The next loadFolder turns it into a canonical
     * path to mark that folder's entry with focusIndex, then sets it back to null so it is used
     * only once.
     */
    public File previousDir = null;
    /**
     * Saved grid scroll state, keyed by absolute folder path. saveScrollPosition fills it before
     * reloads and folder changes. restoreScrollPosition applies an entry once and then removes it.
     */
    public HashMap<String, Parcelable> scrollStates = null;
    /**
     * Index of the folder entry matching previousDir in the listing just built, or -1. loadFolder
     * passes it to fileAdapter.setFocusedPosition.
     */
    public int focusIndex = -1;
    /**
     * Sort mode code used for file listings and song lists. The default 2 is the first code in
     * onSort's modeList, which that dialog labels as file-name order.
     */
    public int sortMode = 2;
    public int sortOrder = 0;
    public ArrayList<BrowserEntry> items = new ArrayList<>();
    /**
     * Current filter text. buildFolderListing uses it on folder names and listFilesSearch uses it
     * on files. An empty value means no filter, which also lets the no-music message appear.
     */
    public String filterText = "";
    /**
     * Index of the last find-dialog match. The next search starts just after it. Because it is set
     * to the search result, an unsuccessful search resets it to -1 and the next search starts from
     * the top again.
     */
    public int lastSearchIndex = -1;
    /**
     * Single folder waiting for deletion after a file-delete request returns through
     * onActivityResult request 10. Every request-10 result clears it, and confirmDeleteFiles sets
     * it to null before starting.
     */
    public File pendingDeleteFile = null;
    /**
     * Return value of MediaUtils.confirmDelete. Request 10 continues with folder deletion only
     * when this is true and handleDeleteResult did not already handle the result.
     */
    public boolean pendingDeleteConfirm = false;
    /**
     * Adapter selection indices kept for the request-10 path, which passes them to
     * deleteSelectedFolders when no single pendingDeleteFile is set.
     */
    public Integer[] pendingDeleteIndices = null;
    /**
     * Index in onSort's label and mode lists that matches the current sortMode. It is 0 when no
     * code matches, and it marks the preselected row that receives the direction arrow.
     */
    public int sortChoice = 0;
    /**
     * Set by the sort dialog so that the reload scrolls back to the first item.
     */
    public boolean pendingReload = false;
    /**
     * The layout_textsize preference.
     */
    public int textSize = 0;

    /**
     * Completion callback for loadFolder and loadMusicRoot. On success it receives true, and on a
     * failed listing or caught exception it receives false. Most callers pass null or an empty
     * body.
     */
    public interface FileListCallback {
        void onResult(boolean hasItems);
    }

    /**
     * Returns the preference key that stores the layout style for this browser. The key differs
     * when getBrowserMode() is 2. onCreate reads the style under this key, and the
     * LayoutStyleChange broadcast checks for it as an intent extra.
     */
    @Override
    public String getSubtitle()
    {
        if (getBrowserMode() == 2)
            return "layout_style_preferences_folder2";
        else
            return "layout_style_preferences_folder";
    }

    /**
     * After the base class redoes the layout, reapplies the stored artwork so the grid background
     * matches the new style. A null bitmap falls back to the theme color.
     */
    @Override
    public void onLayoutChanged () {
        super.onLayoutChanged();

        applyBackgroundBitmap(this.backgroundBitmap);
    }

    // ---- Data ----

    public static class FileEntry {

        /**
         * trackCount is -1 for the ".." entry, 0 when counts were not computed, and otherwise the
         * number of songs that MediaUtils.scanFolder found. duration is that scan's totalDuration,
         * or 0.
         */
        public FileEntry(File file, int trackCount, long duration) {
            this.file = file;
            this.trackCount = trackCount;
            this.duration = duration;
        }

        /**
         * Either a real folder or the relative File("..") marker. loadFolder shows getName() of
         * this file, so the marker appears as "..".
         */
        public File file;
        public int trackCount;
        public long duration;
    }

    /**
     * Result of one folder scan. When hasParent is true, entries begins with the ".." entry.
     * folderCount counts every folder entry, including "..", so that items built from it can
     * separate folders from files by index.
     */
    public static class FolderListing {
        public ArrayList<FileEntry> entries;
        public int folderCount = 0;
        public boolean hasParent = false;
    }

    /**
     * Once the base class has toggled the bar, switches the adapter into select mode if the bar is
     * now visible. Leaving select mode is handled by hideMultiSelect, and any exception here is
     * ignored.
     */
    @Override
    public void toggleMultiSelect()
    {
        super.toggleMultiSelect();

        try {
            if (isMultiSelectVisible()) {
                fileAdapter.setSelectMode(true);
                fileAdapter.isSelectionMode();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Saves the scroll state before the reload so that loadFolder's restore step brings the view
     * back to the same place. It reloads currentDir with the current filter, bFlag false and
     * isInit false.
     */
    public void reloadFileList(FileListCallback callback) {
        saveScrollPosition();
        loadFolder(currentDir, false, false, callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request 4 comes from CreatePlaylistDialog, which context item 4 starts. The new playlist
        // id is the last path segment of the returned uri, and the target entry is
        // items[selectedPosition].
        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                try {
                    final Uri uri = intent.getData();

                    if (uri != null) {
                        int position = this.selectedPosition;
                        // selectedPosition may be -1 or out of date after a reload, so the entry
                        // is only read when it is a valid index into items.
                        if (position >= 0 && position < items.size()) {
                            final BrowserEntry entry = items.get(this.selectedPosition);

                            if (entry.isFolder()) {
                                // The third argument of listFolderSongs is the current-folder-only
                                // flag, as in playFolderSongs. So allSongs (false) includes songs
                                // in subfolders, and subfolderSongs (true) holds only the folder's
                                // own songs.
                                final ArrayList<MediaFile2> allSongs = MediaUtils.listFolderSongs(this, new File(entry.getPath()), false, sortMode, sortOrder);
                                final ArrayList<MediaFile2> subfolderSongs = MediaUtils.listFolderSongs(this, new File(entry.getPath()), true, sortMode, sortOrder);

                                int count1 = allSongs == null ? 0 : allSongs.size();
                                int count2 = subfolderSongs == null ? 0 : subfolderSongs.size();

                                // Equal counts mean the subfolders add no songs, so the
                                // folder-only list is added without asking. For example, counts of
                                // 12 and 12 skip the dialog, while 30 against 12 asks whether to
                                // include subfolders.
                                if (count1 == count2) {
                                    MediaUtils.addToPlaylist(this, Long.valueOf(uri.getLastPathSegment()), subfolderSongs, false);
                                    return;
                                }

                                // Yes adds allSongs, the list with subfolders. No adds
                                // subfolderSongs, the folder-only list. The method returns at once
                                // and the dialog callbacks do the work later.
                                new AlertDialog.Builder(this).setTitle(getString(R.string.inc_subfolder_title)).
                                        setMessage(getString(R.string.inc_subfolder_msg)).
                                        setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                MediaUtils.addToPlaylist(JFolderBrowserWnd.this, Long.valueOf(uri.getLastPathSegment()), allSongs, false);
                                            }
                                        }).
                                        setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                MediaUtils.addToPlaylist(JFolderBrowserWnd.this, Long.valueOf(uri.getLastPathSegment()), subfolderSongs, false);
                                            }
                                        }).
                                        show();
                                return;
                            }

                            // A file entry is wrapped as a single MediaFile2 and added to the new
                            // playlist without shuffling.
                            ArrayList<MediaFile2> songsToAdd = new ArrayList<>();
                            songsToAdd.add(new MediaFile2(entry));
                            MediaUtils.addToPlaylist(this, Long.valueOf(uri.getLastPathSegment()), songsToAdd, false);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            return;
        }

        // Request 10 is the result of a file-delete request (logged as SCOPED).
        // MediaUtils.handleDeleteResult sees every result code first and reports whether it
        // handled it.
        if (requestCode == 10) {
            Logger.info("SCOPED: Delete File Request: " + resultCode);

            boolean handled = MediaUtils.handleDeleteResult(this, resultCode, false);

            if (resultCode == RESULT_OK) {
                // On success, the artwork cached for the current folder is dropped because deleted
                // files may have supplied it.
                ArtworkCache.invalidate(-1, this.currentDir.getAbsolutePath());
                // If the user had confirmed a delete that also covers folders, folder deletion
                // continues here. A single pending folder goes through confirmDeleteFolder.
                // Otherwise the saved indices go to deleteSelectedFolders, and a count above zero
                // means a folder delete was queued that reloads the list by itself.
                if (!handled && pendingDeleteConfirm) {
                    File pendingFile = this.pendingDeleteFile;
                    if (pendingFile != null) {
                        confirmDeleteFolder(pendingFile);
                        hideMultiSelect();
                        this.pendingDeleteFile = null;
                        return;
                    }
                    if (deleteSelectedFolders(pendingDeleteIndices) > 0) {
                        hideMultiSelect();
                        this.pendingDeleteFile = null;
                        return;
                    }
                }

                // Reached when no folder delete was queued. The reload removes the deleted files
                // from the list.
                reloadFileList(new FileListCallback() {
                    @Override
                    public void onResult(boolean hasItems) {
                    }
                });
            }
            // Runs for every request-10 result, including cancellations, so a stale folder cannot
            // be deleted by a later result.
            this.pendingDeleteFile = null;
            return;
        }

        // Request 1030 returns a playlist uri plus the song ids to add in the "song_ids"
        // long-array extra. A missing or empty array adds nothing, and any parsing exception is
        // ignored.
        if (requestCode == 1030 && resultCode == RESULT_OK) {
            try {
                Uri uri = intent.getData();

                if (uri != null) {
                    long[] ids = intent.getLongArrayExtra("song_ids");
                    if (ids != null && ids.length > 0) {
                        MediaUtils.addToPlaylist(this, Long.valueOf(uri.getLastPathSegment()), ids, false);
                    }
                }
            } catch (Exception ignored) {}
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The base class gets the first chance at each item. Item 37 is handled before the range
        // check because scrolling to the playing item needs no selected entry.
        if (super.onContextItemSelected(item))
            return true;

        if (item.getItemId() == 37) {
            scrollToCurrentItem(true, -1);
            return true;
        }

        // The remaining cases act on items[selectedPosition]. An out-of-range index reports the
        // item as not handled.
        if (selectedPosition < 0 || selectedPosition >= items.size())
            return false;

        BrowserEntry entry = items.get(this.selectedPosition);

        switch (item.getItemId()) {
            case 3:
                // The target playlist id comes from the menu item's intent extra "playlist" and
                // defaults to 0. Folders go through addItemToPlaylist's subfolder question.
                addItemToPlaylist(item.getIntent().getLongExtra("playlist", 0L), entry, false);
                return true;

            // Only starts the dialog. The result arrives in onActivityResult with request code 4
            // and uses selectedPosition again, so that value must not change in between.
            case 4: {
                Intent intent = new Intent();
                intent.setClass(this, CreatePlaylistDialog.class);
                startActivityForResult(intent, 4);
                return true;
            }

            case 17:
                // Cases 17 and 18 set the podcast flag of the entry's media id to 1 and 0
                // respectively, and toast the success or failure string for each.
                if (!MediaUtils.setPodcastFlag(this, entry.getId(), 1))
                    Toast.makeText(this, R.string.podcastisertfail, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(this, R.string.podcastisertsuccess, Toast.LENGTH_LONG).show();
                return true;

            case 18:
                if (!MediaUtils.setPodcastFlag(this, entry.getId(), 0))
                    Toast.makeText(this, R.string.podcastrevertfail, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(this, R.string.podcastrevertsuccess, Toast.LENGTH_LONG).show();
                return true;

            case 20: {
                // Cases 20 to 23 share the entry through the two strings from getAttachmentPaths.
                // Case 20 shares only the text. Case 22 shares the audio file itself. Cases 21 and
                // 23 run ShareTask, which differs only in its boolean flag (false for 21, true for
                // 23).
                String[] paths = MediaUtils.getAttachmentPaths(this, entry.getTitle(), entry.getArtist(), charsetName);
                MediaUtils.shareText(this, paths[0], paths[1]);
                return true;
            }

            case 21: {
                String[] paths = MediaUtils.getAttachmentPaths(this, entry.getTitle(), entry.getArtist(), charsetName);
                new ShareTask(this, false, paths[0], paths[1], entry.getId(), entry.getAlbumId(), entry.getPath()).execute(new Void[0]);
                return true;
            }

            case 22: {
                String[] paths = MediaUtils.getAttachmentPaths(this, entry.getTitle(), entry.getArtist(), charsetName);
                MediaUtils.shareAudioFile(this, paths[0], paths[1], entry.getPath(), true);
                return true;
            }

            case 23: {
                String[] paths = MediaUtils.getAttachmentPaths(this, entry.getTitle(), entry.getArtist(), charsetName);
                new ShareTask(this, true, paths[0], paths[1], entry.getId(), entry.getAlbumId(), entry.getPath()).execute(new Void[0]);
                return true;
            }

            case 34:
            case 35:
            case 36:
                // Item ids 34, 35 and 36 pass straight through. showFindDialogFor maps them to
                // artist, album and title searches.
                showFindDialogFor(this.selectedPosition, item.getItemId());
                return true;

            default:
                return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The order matters here. Preferences are read before ArtworkCache and FileAdapter are
        // built because both take layoutStyle. setContentView comes before the tabs and the grid
        // look up their views. The adapter is configured before navigateToStartFolder starts the
        // first load.
        super.onCreate(savedInstanceState);

        Logger.info("FolderBrowser : onCreate()\n");
        this.scrollStates = new HashMap<>();

        // Restores the index saved by onSaveInstanceState. A fresh start uses -1, meaning no entry
        // is selected.
        if (savedInstanceState != null)
            selectedPosition = savedInstanceState.getInt("selected_position", -1);
        else {
            selectedPosition = -1;
        }

        // Layout style and text size are stored as strings and parsed with Integer.valueOf. The
        // style is read under the key from getSubtitle, with defaults of 1 and 0.
        this.layoutStyle = Integer.valueOf(this.prefs.getString(getSubtitle(), "1"));
        this.textSize = Integer.valueOf(this.prefs.getString("layout_textsize", "0"));
        applyThemeColors(Integer.valueOf(this.prefs.getString("layout_theme_preferences", "0")), this.layoutStyle);

        this.layoutManager = new ArtworkCache(this, this, this.layoutStyle);
        this.fileAdapter = new FileAdapter(this, this.layoutStyle, this.layoutManager);

        setContentView(R.layout.media_picker_activity_grid);

        ThemeUtils.applyWindowTheme(this);

        setupTabs(R.id.filefoldertab);

        setupGridView();

        refreshViews();

        // Sort settings are read after the views exist but before setSortMode on the adapter and
        // before the first listing, which uses them in listFilesSearch.
        sortMode = this.prefs.getInt(SORT_MODE_KEY, 2);
        sortOrder = this.prefs.getInt(SORT_ORDER_KEY, 0);

        initViews(false, 0);

        setTitleRes(R.string.folder_menu);

        setActionBarTitle(" ");

        // Only view style 0 is padded here. The other branch of updateDrawerPadding computes
        // column widths from gridView.getWidth().
        if (MediaUtils.getViewStyle(this.layoutStyle) == 0) {
            updateDrawerPadding();
        }

        this.fileAdapter.setCharacterSet(this.charsetName);
        this.fileAdapter.setAlbumArt(this.prefs.getBoolean("ShowAlbumartOnFolderTab", true), this.prefs.getBoolean("ShowAlbumartOnFolderTab_folder", true), this.albumArtBlackWhite);
        this.fileAdapter.setSortMode(sortMode);

        this.fileAdapter.setSwipeButtons(this.prefs.getBoolean("browser_use_swipe_buttons", true));

        // The start folder is loaded only when MediaUtils.isRestorable allows it.
        // onPermissionGranted later calls navigateToStartFolder as well.
        if (MediaUtils.isRestorable(this))
            navigateToStartFolder();

        // Binding passes this activity as the ServiceConnection, so onServiceConnected registers
        // trackReceiver once the service is up.
        mediaLibrary = MediaUtils.bindToService(this, this);

        // A negative delay makes scheduleMediaQuery watch the audio media store with its 2000 ms
        // default.
        scheduleMediaQuery(-1L);
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            try {
                // A click that closeOpenAdapter reports as consumed goes no further. The id from
                // the adapter must also index into items, because every branch reads items by it.
                if (!closeOpenAdapter() && items != null && id < items.size()) {

                    // offset is 0 when the listing starts with a ".." entry and 1 otherwise. It is
                    // used only in the selection-mode test below.
                    int offset = folderListing != null && folderListing.hasParent ? 0 : 1;

                    if (fileAdapter != null && fileAdapter.isSelectionMode()) {
                        // In selection mode a click toggles the row, except for the ".." row when
                        // the feature flag is off. For example, id 0 with hasParent true (offset
                        // 0) fails all three tests and the click does nothing. Id 0 without a
                        // parent entry (offset 1) toggles normally.
                        if (FeatureFlags.isFeatureEnabled() || id != 0L || offset != 0) {
                            // Toggle selection of the clicked item
                            fileAdapter.toggleItem((int) id);
                            return;
                        }
                    } else if (!hasPlaybackItem() && id == 0L && folderListing != null && folderListing.hasParent && TextUtils.equals(items.get(0).getName(), "..")) {
                        // The ".." entry: go to parent folder, back to the current one if that fails
                        final File tempPath = currentDir;
                        // Recording the folder being left lets the next loadFolder focus its entry
                        // in the parent listing.
                        previousDir = currentDir;

                        File parentDir = currentDir.getParentFile();
                        if (parentDir != null) {
                            // bFlag true makes buildFolderListing return null when the parent
                            // cannot be listed. The callback then gets false and reloads tempPath,
                            // the folder the user was in. A root folder has no parent, so the
                            // click does nothing.
                            loadFolder(parentDir, true, false, new FileListCallback() {
                                @Override
                                public void onResult(boolean hasItems) {
                                    if (!hasItems) {
                                        loadFolder(tempPath, false, false, null);
                                        return;
                                    }
                                    // The last path is saved only after the parent loaded
                                    // successfully, so a failed move never replaces the stored
                                    // start folder.
                                    saveLastPath();
                                }
                            });
                        }
                    } else {
                        try {
                            BrowserEntry entry = items.get((int) id);

                            if (entry.isFolder()) {
                                // Entering a folder drops the current selection and the filter so
                                // that the new folder is listed in full. The filter must be
                                // cleared before loadFolder, which reads filterText on its
                                // background thread.
                                fileAdapter.clearSelection();
                                File file = entry.getFile();

                                if (file != null) {
                                    // reset filter if item changed
                                    filterText = "";
                                    applyFilter("", true);
                                    // Saves the scroll state of the folder being left under its
                                    // path, so a later return to it can restore the position.
                                    saveScrollPosition();

                                    loadFolder(file, false, false, new FileListCallback() {
                                        @Override
                                        public void onResult(boolean hasItems) {
                                            // After entering a folder, scrolls to the playing file
                                            // or its folder if one is in the listing, then saves
                                            // the folder as the start path.
                                            scrollToCurrentItem(true, -1);
                                            saveLastPath();
                                        }
                                    });
                                }
                            } else if (!isDoubleTap(position)) {
                                showPlayAllChoice(id);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    public void showFindDialogFor(int position, int type) {
        // The entry must exist at position. Only artist, album and title are read, and 34, 35 and
        // 36 choose which search runs. Any other type does nothing.
        BrowserEntry entry = items.get(position);

        String artist = entry.getArtist();
        String album = entry.getAlbum();
        String title = entry.getTitle();

        switch (type) {
            case 34:
                // Each search helper returns false when nothing matched, and a short no-result
                // toast is shown in that case.
                if (!searchArtist(artist)) {
                    Toast.makeText(this, R.string.auto_playback_state_no_search_result, Toast.LENGTH_SHORT).show();
                }
                break;
            case 35:
                if (!searchAlbum(artist, album)) {
                    Toast.makeText(this, R.string.auto_playback_state_no_search_result, Toast.LENGTH_SHORT).show();
                }
                break;
            case 36:
                if (!searchTitle(artist, title)) {
                    Toast.makeText(this, R.string.auto_playback_state_no_search_result, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the first root that exists, is a directory and has at least one song according to
     * countFolderSongs, or null when none qualifies. For example, with roots {"/a", "/b"}, a
     * missing "/a" and songs in "/b", the result is "/b".
     */
    public final String findValidDirectory(String[] roots) {
        for (int i = 0; i < roots.length; i++) {
            File tempFile = new File(roots[i]);

            if (tempFile.exists() && tempFile.isDirectory() && MediaUtils.countFolderSongs(this, tempFile, false) != 0)
                return roots[i];
        }

        return null;
    }

    private void setupGridView() {
        // Columns are set from the layout style and browser mode before the click listener is
        // attached. The base class then arranges a scroll restore for this grid.
        updateGridColumns(this.gridView = (GridView) findViewById(R.id.list), layoutStyle, getBrowserMode());

        this.gridView.setOnItemClickListener(this.itemClickListener);

        super.scheduleScrollRestore(gridView, true);
    }

    /**
     * Builds a folder-only listing for file and runs on a background thread from loadFolder, so it
     * must not touch views. Entries are an optional ".." followed by visible subfolders in
     * folder-first name order. Files inside file are not added here, because loadFolder lists them
     * separately. bFlag chooses whether an unreadable folder yields null.
     */
    public static FolderListing buildFolderListing(Context context, File file, boolean bFlag, final String filterString)
    {
        FolderListing listing = new FolderListing();

        listing.entries = new ArrayList<>();

        // Create previous dir entry
        File previousPath = file.getParentFile();
        // A ".." entry is added only when the parent exists and lists at least one file. A
        // filesystem root and unreadable parents therefore get no ".." row.
        if (previousPath != null) {
            File[] files = previousPath.listFiles();

            if (files != null && files.length > 0) {
                // A relative File("..") is used only as a marker whose getName() is "..".
                // trackCount -1 distinguishes it from real folders, and it counts toward
                // folderCount.
                File parent = new File("..");

                listing.entries.add(new FileEntry(parent, -1, 0L));
                listing.folderCount++;
                listing.hasParent = true;
            }
        }

        // A non-empty filter keeps only names that contain it, ignoring case. Subfolders whose
        // names do not match are therefore hidden, and so is everything else this listing would
        // include.
        File[] files = TextUtils.isEmpty(filterString) ? file.listFiles() : file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name)
            {
                if (LatencyKeyUtil.containsIgnoreCase(name, filterString))
                    return true;
                else
                    return false;
            }
        });

        // listFiles returns null when file cannot be listed. With bFlag true the result is null.
        // Otherwise the result is null only when there is no ".." entry. For example, an
        // unreadable folder with a readable parent and bFlag false gives a listing that holds only
        // "..".
        if (files == null) {
            if (bFlag)
                return null;

            if (listing.entries.size() <= 0)
                return null;
        } else if (files.length > 0) {
            try {
                // Sorting can fail, for example if a file changes type while being compared. The
                // failure is logged and the unsorted order is used.
                Arrays.sort(files, new FolderFirstComparator());
            } catch (Exception e) {
                Logger.error("SORT: " + e.toString());
            }

            // Calc folder/tracks counts only in primary storage
            boolean showCounts = ArrayUtils.indexOf(FileUtil.getExternalDirs(context), file.getAbsolutePath()) >= 0;

            for (int i = 0; i < files.length; i++) {
                // Hidden folders, names starting with ".", and "lost.dir" and "BackupPlus" in any
                // letter case are skipped.
                if (files[i].isDirectory() && !files[i].isHidden()) {
                    String filename = files[i].getName();
                    if (!filename.startsWith(".") && !filename.equalsIgnoreCase("lost.dir") && !filename.equalsIgnoreCase("BackupPlus")) {
                        if (showCounts) {
                            PlaylistInfo info = MediaUtils.scanFolder(context, files[i], false, false, false, false, false);
                            int trackCount = info.songCount;
                            if (trackCount > 0) {
                                listing.folderCount++;
                                listing.entries.add(new FileEntry(files[i], trackCount, info.totalDuration));
                            }
                        } else {
                            listing.folderCount++;
                            listing.entries.add(new FileEntry(files[i], 0, 0L));
                        }
                    }
                }
            }
        }

        return listing;
    }

    private void applyBackgroundBitmap(Bitmap bitmap)
    {
        // applyAlbumTint gets the first chance. Only when it accepts the bitmap is the bitmap
        // stored for reuse. Otherwise the bitmap is drawn through BackgroundRenderer over a blend
        // of the theme background and overlay colors.
        if (bitmap != null) {
            if (applyAlbumTint(gridView, this.layoutStyle, bitmap)) {
                this.backgroundBitmap = bitmap;
                return;
            }

            int baseColor = ColorMath.blend(ThemeUtils.getBackgroundColor(), ThemeUtils.getOverlayColor());
            // The 0.4 alpha applies only in color mode. With black-and-white album art the alpha
            // is 0.
            float alpha = albumArtBlackWhite ? 0.0F : 0.4F;

            BackgroundRenderer.applyBackground(this, gridView, bitmap, false, 0, alpha, ThemeUtils.getBlurAmount(), 1, null, baseColor, 0);
            return;
        }

        // With no bitmap, the tint call is still given the chance to style the grid. The plain
        // theme background color is set only when it declines.
        if (!applyAlbumTint(gridView, this.layoutStyle, null)) {
            gridView.setBackgroundColor(ThemeUtils.getBackgroundColor());
        }
    }

    public final int findItemIndex(String target) {
        // Searches only file entries, starting at folderCount, and compares whole paths ignoring
        // case. It returns -1 when nothing matches. folderListing must be non-null.
        for (int index = folderListing.folderCount; index < items.size(); index++) {
            if (items.get(index).getPath().equalsIgnoreCase(target))
                return index;
        }
        return -1;
    }

    /**
     * Lets a key shortcut act on entry exactly as the same id would from its context menu, by
     * setting contextItem first.
     */
    public boolean handleKeyForItem(int i, BrowserEntry entry)
    {
        this.contextItem = entry;

        return handleCommonMenuItem(i);
    }

    @Override
    public String[] getExtraMenuItems(Menu menu, int viewId, int position, long id)
    {
        try {
            // Records the long-pressed index and entry, which the item handlers read later. The
            // returned pair becomes the menu header, and null means no header.
            this.selectedPosition = position;

            String filePath = (this.contextItem = this.items.get(position)).getPath();

            // The filesystem root "/" gets no entries and no header.
            if (filePath.contentEquals("/")) {
                return null;
            }

            boolean isFolder = contextItem.isFolder();

            // File entries that are neither folders nor audio files are prepared before the menu
            // reads their tag-based fields.
            if (!this.contextItem.isFolder() && !this.contextItem.isAudioFile())
                this.contextItem.prepare();

            menu.add(0, 61, 0, R.string.play_all_from_this);
            menu.add(0, 58, 0, R.string.insertToNowPlayingPlaylist_contextmenu);
            menu.add(0, 28, 0, R.string.addToNowPlayingPlaylist_contextmenu);

            // Files get play item 5 and folders get item 200 plus shuffle item 60.
            // handleCommonMenuItem sends 200 and 60 to playback of the folder with its subfolders.
            if (!isFolder) {
                menu.add(0, 5, 0, R.string.play_selection);
            } else {
                menu.add(0, 200, 0, R.string.play_selection);
                menu.add(0, 60, 0, R.string.play_shuffle);
            }

            // For files, item 82 toggles the favorite state that JMediaContentProvider reports.
            // Folders always get item 111, which adds the whole folder through addItemToPlaylist
            // with id -12.
            if (!isFolder) {
                if (JMediaContentProvider.isFavorite(this, new MediaFile2(contextItem))) {
                    menu.add(1, 82, 0, R.string.remove_from_favorites);
                } else {
                    menu.add(1, 82, 0, R.string.add_to_favorites);
                }
            } else
                menu.add(1, 111, 0, R.string.add_to_favorites);

            // Add-to-playlist is enabled for audio files and folders, and for other entries only
            // when FeatureFlags.supportsNetworkPlaylist allows it.
            menu.add(1, 1, 0, R.string.add_to_playlist).setEnabled(FeatureFlags.supportsNetworkPlaylist() || contextItem.isAudioFile() || contextItem.isFolder());

            if (!isFolder && hasPlaybackItem()) {
                menu.add(2, 7, 0, R.string.go_to);
            }

            // Copy is offered only when the copy feature is on, and it is enabled only for paths
            // that UrlUtils.isNotRemote accepts.
            if (FeatureFlags.isCopyEnabled())
                menu.add(3, 106, 0, getString(R.string.eq_copy) + "...").setIcon(R.drawable.ic_menu_file_copy).setEnabled(UrlUtils.isNotRemote(filePath));

            menu.add(3, 10, 0, R.string.delete_item).setEnabled(UrlUtils.isSupportedByFeature(filePath, false));

            if (!isFolder) {

                // The file-only group covers tag editing (enabled by file type), album-art
                // download, share, online search, artist and album links, ringtone and file info.
                // The ringtone label switches to unset when the entry is already the ringtone.
                menu.add(3, 52, 0, R.string.action_item_edit_tag).setEnabled(AudioFileTypes.isTagEditable(filePath));

                menu.add(4, 50, 0, R.string.action_item_download_albumart);

                if (FeatureFlags.isShareEnabled()) {
                    menu.add(4, 19, 0, getString(R.string.share) + "...").setIcon(R.drawable.ic_menu_share);
                }

                menu.add(4, 51, 0, R.string.action_item_youtube_search);

                menu.add(5, 15, 0, getString(R.string.search_title) + "...");

                if (FeatureFlags.isArtistAlbumLinkEnabled()) {
                    menu.add(6, 103, 0, getString(R.string.goto_artist));
                    menu.add(6, 104, 0, getString(R.string.goto_album));
                }

                if (contextItem.isAudioFile()) {
                    if (MediaUtils.isRingtone(this, contextItem.getId()))
                        menu.add(7, 2, 0, R.string.ringtone_unset_menu);
                    else
                        menu.add(7, 2, 0, R.string.ringtone_menu_short);
                }

                menu.add(8, 27, 0, R.string.file_info);

            } else {
                if (FeatureFlags.isShareEnabled()) {
                    menu.add(4, 19, 0, R.string.share);
                }

                if (FeatureFlags.isAlbumArtPickerEnabled()) {
                    menu.add(5, 99, 0, getString(R.string.albumart) + "...").setIcon(getTintedDrawable(R.drawable.ic_menu_albumart_mode));
                }
            }

            // Header strings are the entry name and a title/artist line. Any exception returns
            // null, so onCreateContextMenu leaves the header unset.
            return new String[]{this.contextItem.getName(), LatencyKeyUtil.joinArtistAlbum(this.contextItem.getTitle(), this.contextItem.getArtist())};

        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean isPurchasing()
    {
        // When the base class does not consume the event, clears the selection and loads the
        // parent of currentDir. It returns true when a parent load started or currentDir is null,
        // and false at the top level, where there is no parent or the parent is the music root
        // marker.
        if (super.isPurchasing())
            return true;

        fileAdapter.clearSelection();

        File current = this.currentDir;

        if (current != null) {
            // Setting previousDir lets the parent listing focus the folder being left.
            previousDir = current;

            File parent = current.getParentFile();

            // the music root has no parent folder to go back to
            if (parent != null && !parent.getPath().equals("/$$_music_root_$$")) {
                // bFlag true makes an unreadable parent fail instead of showing an empty listing.
                loadFolder(parent, true, false, new FolderBackCallback(this, current));
                return true;
            }
            return false;
        }

        return true;
    }

    /**
     * Shows the music roots as one virtual listing. currentDir is set at once to the marker path.
     * A background scan keeps only roots whose scan finds songs, and onPostExecute turns them into
     * folder entries named by their full canonical path.
     */
    public final void loadMusicRoot(final File file, final FileListCallback callback)
    {
        this.currentDir = file;

        try {
            // hide top folder icon in music root
            View view = tabIconButton;
            // At the music root the tab icon is hidden. loadFolder shows it again with the go_back
            // image for any real folder.
            if (view != null)
                view.setVisibility(View.GONE);

            AsyncRunner.execute(this, true, new AsyncRunner.Task() {
                @Override
                public boolean doInBackground() {
                    try {
                        String[] roots = MediaUtils.getMusicRoots(JFolderBrowserWnd.this, false);

                        // The new listing replaces folderListing from the background thread,
                        // before the adapter is given new items. It has no ".." entry, so
                        // hasParent stays false.
                        folderListing = new FolderListing();

                        folderListing.entries = new ArrayList<>();

                        for (int index = 0; index < roots.length; index++) {

                            String path = roots[index];

                            File rootFile = new File(path);

                            // Calc folder/tracks counts
                            PlaylistInfo info = MediaUtils.scanFolder(JFolderBrowserWnd.this, rootFile, false, false, false, false, false);
                            // A root whose scan finds no songs is not listed. For example, with
                            // three roots of 120, 0 and 8 songs, two folder entries are made and
                            // folderCount is 2.
                            if (info.songCount > 0) {
                                folderListing.folderCount++;
                                folderListing.entries.add(new FileEntry(rootFile, info.songCount, info.totalDuration));
                            }
                        }
                        return true;

                    } catch (Exception e) {
                        Logger.error(e.toString());
                        return false;
                    }
                }

                @Override
                public void onPostExecute(boolean result) {
                    String m_info = "";

                    try {
                        // A failed scan reports false to the callback and leaves the previous
                        // items in the adapter. With a null callback nothing else happens.
                        if (!result) {
                            if (callback != null) {
                                callback.onResult(false);
                                return;
                            }
                        } else {
                            currentDir = file;

                            infoText1.setText("");

                            if (actionBar != null) {
                                setTitleRes(R.string.folder_menu);
                            }

                            items = new ArrayList<>();

                            boolean hasItems = true;
                            int trackCount;

                            if (folderListing.entries != null) {
                                trackCount = 0;
                                for (int i = 0; i < folderListing.entries.size(); i++) {
                                    FileEntry entry = folderListing.entries.get(i);

                                    try {
                                        File entryFile = entry.file;

                                        String path = entryFile.getCanonicalPath();
                                        // The canonical path serves both as the displayed name and
                                        // as the entry's path, so entries show full root paths
                                        // instead of short names.
                                        String listKey = entryFile.getCanonicalPath();

                                        // Every entry here is a folder, because folderCount grows
                                        // with each added entry. trackCount sums their song counts
                                        // and is used only in the callback result.
                                        if (i < folderListing.folderCount) {
                                            int entryTracks = entry.trackCount;
                                            if (entryTracks > 0)
                                                trackCount += entryTracks;

                                            String text;

                                            // Add track count; blank if none
                                            if (entryTracks > 0) {
                                                try {
                                                    text = LatencyKeyUtil.formatTrackCount(JFolderBrowserWnd.this, entryTracks);
                                                } catch (Exception e) {
                                                    text = "";
                                                }
                                            } else {
                                                text = "";
                                            }

                                            BrowserEntry currentItem = new BrowserEntry(path, text, listKey, true);
                                            currentItem.setTrackCount(entryTracks);
                                            currentItem.setDuration(entry.duration);
                                            items.add(currentItem);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                trackCount = 0;
                            }

                            fileAdapter.setItems(items);
                            gridView.setAdapter(fileAdapter);

                            // The summary is the folder summary with 0 tracks and the number of
                            // roots. It stays empty when no root has songs.
                            int folders = folderListing.folderCount;
                            if (folders > 0)
                                m_info = LatencyKeyUtil.formatFolderSummary(JFolderBrowserWnd.this, 0, folders);

                            infoText2.setText(m_info);
                            setActionBarSubtitle(m_info);

                            // With no filter and no roots containing songs, the no-music message
                            // is shown in place of the empty grid.
                            if (TextUtils.isEmpty(filterText) && folders <= 0) {
                                showNoMusicMessage(true);
                            } else {
                                showNoMusicMessage(false);
                            }

                            // trackCount is a sum of positive counts and cannot be negative, so
                            // the callback receives hasItems, which is true here.
                            if (callback != null)
                                callback.onResult(trackCount < 0 ? false : hasItems);
                        }
                    } catch (Exception e) {
                        Logger.error(e.toString());

                        if (callback != null)
                            callback.onResult(false);
                    }
                }
            });
        } catch (Exception e) {
            Logger.info("Exception in initFileList(): " + e.toString());
        }
    }

    /**
     * Loads a folder into items and the grid. bFlag is passed to buildFolderListing and makes
     * unreadable folders fail. isInit scrolls to the playing item afterwards. The callback reports
     * success or failure, and is called without any work being done when the adapter is gone or
     * file is not an existing directory.
     */
    public final void loadFolder(final File file, final boolean bFlag, final boolean isInit, final FileListCallback callback)
    {
        try {
            // The content observer is reset and all checks are cleared first, so selections from
            // the previous listing never carry over to the new indices.
            resetContentObserver();

            if (this.fileAdapter == null) {
                if (callback != null)
                    callback.onResult(false);
                return;
            }

            refreshAfterChange();

            // The marker path is not a real folder and is sent to loadMusicRoot. The player back
            // callback is registered with false there and with true for real folders.
            if (file != null && file.getPath().equals("/$$_music_root_$$")) {
                loadMusicRoot(file, callback);
                registerPlayerBackCallback(false);
                return;
            }
            registerPlayerBackCallback(true);

            // show top folder icon
            View view = tabIconButton;
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                tabIconButton.setImageResource(R.drawable.go_back);
            }

            // The existence and directory checks run on the calling thread. A path that fails them
            // leaves every field unchanged and reports false.
            if (file != null && file.exists() && file.isDirectory()) {
                AsyncRunner.execute(this, true, new AsyncRunner.Task() {
                    public FolderListing listing = null;
                    // Captured when loadFolder is called, so a failed build can put back the
                    // folder that was showing before.
                    public File originalDir = currentDir;

                    @Override
                    public boolean doInBackground() {
                        try {
                            // filterText is read on the background thread, so a filter change must
                            // be stored before reloadFileList is called, as onFilterTextChanged
                            // does.
                            listing = buildFolderListing(JFolderBrowserWnd.this, file, bFlag, filterText);

                            if (listing == null)
                                return false;

                            // The build was successful, so make the listing current
                            folderListing = listing;
                            currentDir = file;
                            // folderListing, currentDir and items are replaced here, off the main
                            // thread. The adapter keeps the old list until onPostExecute calls
                            // setItems.
                            items = new ArrayList<>();

                            focusIndex = -1;
                            String previousPathString = null;
                            // previousDir is used once and then cleared, so only the load right
                            // after moving up focuses the folder that was left.
                            if (previousDir != null) {
                                previousPathString = previousDir.getCanonicalPath();
                                previousDir = null;
                            }

                            if (folderListing.entries != null) {
                                for (int index = 0; index < folderListing.entries.size(); index++) {

                                    FileEntry entry = folderListing.entries.get(index);

                                    try {
                                        File entryFile = entry.file;

                                        String filename = entryFile.getName();
                                        String path = entryFile.getCanonicalPath();

                                        // Folder entries display their short name and a count
                                        // text. The ".." entry, with count -1, and folders with
                                        // count 0 get blank text.
                                        if (index < folderListing.folderCount) {
                                            int trackCount = entry.trackCount;
                                            String text = "";

                                            // Add track count; blank for parent entry
                                            if (trackCount > 0) {
                                                try {
                                                    text = LatencyKeyUtil.formatTrackCount(JFolderBrowserWnd.this, trackCount);
                                                } catch (Exception ignored) {
                                                }
                                            }

                                            BrowserEntry currentItem = new BrowserEntry(filename, text, path, true);
                                            currentItem.setTrackCount(trackCount);
                                            currentItem.setDuration(entry.duration);
                                            items.add(currentItem);

                                            // remember the folder we came from
                                            if (path != null && path.equalsIgnoreCase(previousPathString)) {
                                                focusIndex = index;
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Now add the files in the current folder
                            ArrayList<BrowserEntry> files = MediaUtils.listFilesSearch(JFolderBrowserWnd.this, currentDir, true, sortMode, sortOrder, filterText, false);

                            if (files != null)
                                items.addAll(files);

                            // With the flag on, the ".." entry is removed at once while a playback
                            // item is shown or a filter is active. bFlag true forces this even
                            // when an older hidden entry is still stored.
                            if (FeatureFlags.isFeatureEnabled() && (hasPlaybackItem() || !TextUtils.isEmpty(filterText)))
                                toggleParentEntry(true, true);

                            return true;

                        } catch (Exception e) {
                            Logger.error(e.toString());
                        }
                        return false;
                    }

                    @Override
                    public void onPostExecute(boolean result) {

                        try {
                            if (result && listing != null) {

                                // Info text shows the canonical folder path. The title uses the
                                // folder name, or the folder_menu string when the name is empty,
                                // as it is for "/".
                                infoText1.setText(currentDir.getCanonicalPath());

                                if (actionBar != null) {
                                    String name = currentDir.getName();
                                    String title = TextUtils.isEmpty(name) ? getString(R.string.folder_menu) : name;
                                    setActionBarTitle(title);
                                }

                                fileAdapter.setItems(items);

                                gridView.setAdapter(fileAdapter);

                                // Build counts text
                                int trackCount = items.size() - folderListing.folderCount;

                                String m_info = LatencyKeyUtil.formatTrackCount(JFolderBrowserWnd.this, trackCount);

                                // Total duration of the files, unknown if any file has none
                                long duration = 0L;
                                // Folder entries also add their scanned totals. The first file
                                // with duration 0 resets the sum to 0 and stops, so no time is
                                // shown. For example, files of 180000 and 0 ms show no time, even
                                // if a folder entry already added 600000.
                                for (BrowserEntry entry : items) {
                                    if (!entry.isFolder() && entry.getDuration() == 0L) {
                                        duration = 0L;
                                        break;
                                    }
                                    duration += entry.getDuration();
                                }

                                if (duration > 0L) {
                                    String time = SizeFormatter.format(duration, false);

                                    // The time is inserted only when the count text is wrapped in
                                    // square brackets. A text "[x]" becomes "[x" + separator +
                                    // time + "]". Any other shape is kept unchanged.
                                    if (m_info.charAt(0) == '[' && m_info.charAt(m_info.length() - 1) == ']') {
                                        m_info = m_info.substring(0, m_info.length() - 1) + getString(R.string.albumsongseparator) + time + "]";
                                    }
                                }

                                // Do not count the parent folder entry
                                int folderCount = folderListing.folderCount;
                                // folderCount includes "..", which is not a real subfolder, so it
                                // is left out of the summary. For example, ".." plus 2 folders
                                // reports 2.
                                if (folderListing.hasParent) {
                                    folderCount--;
                                }

                                // A folder with no files but with subfolders shows the folder
                                // summary in place of the track count.
                                if (trackCount == 0 && folderCount > 0)
                                    m_info = LatencyKeyUtil.formatFolderSummary(JFolderBrowserWnd.this, trackCount, folderCount);

                                infoText2.setText(m_info);

                                setActionBarSubtitle(m_info);

                                // The no-music message appears only for the external storage root,
                                // with no filter, no subfolders and no files. Empty folders
                                // elsewhere just show an empty grid.
                                if (TextUtils.isEmpty(filterText) && folderCount <= 0 && trackCount <= 0 && currentDir.compareTo(Environment.getExternalStorageDirectory()) == 0) {
                                    showNoMusicMessage(true);
                                } else {
                                    showNoMusicMessage(false);
                                }

                                // Folder artwork loads 50 ms later on the grid's message queue,
                                // after the new listing has been handed to the adapter.
                                postBackgroundLoad(currentDir);

                                if (focusIndex >= 0)
                                    fileAdapter.setFocusedPosition(focusIndex);

                                // setAdapter runs before this restore, so the saved scroll state
                                // is applied to the new adapter contents. The saved state is then
                                // discarded.
                                restoreScrollPosition();

                                // The first load scrolls to the playing item. A reload caused by
                                // the sort dialog scrolls to index 0 once and then clears
                                // pendingReload.
                                if (isInit)
                                    scrollToCurrentItem(true, -1);
                                else {
                                    if (pendingReload) {
                                        scrollToCurrentItem(true, 0);
                                    }

                                    pendingReload = false;
                                }

                                if (callback != null)
                                    callback.onResult(true);
                                return;
                            }

                            // On failure, currentDir is restored from originalDir while
                            // folderListing and items keep whatever the failed build left. The
                            // no-music message is shown only when there is no folder to fall back
                            // to.
                            currentDir = originalDir;

                            showNoMusicMessage(currentDir != null ? false : true);

                            if (callback != null)
                                callback.onResult(false);

                        } catch (Exception e) {
                            Logger.error(e.toString());
                        }
                    }
                });
                return;
            }

            // Reached when file is null, missing or not a directory. The callback receives false
            // and nothing is loaded.
            if (callback != null)
                callback.onResult(false);

        } catch (Exception e) {
            Logger.info("Exception in initFileList(): " + e.toString());
        }
    }

    public final void postBackgroundLoad(final File folder) {
        gridView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, because postDelayed posts to the grid's handler.
                loadBackground(folder);
            }
        }, 50L);
    }

    public final void loadBackground(File folder) {
        Bitmap bitmap = null;

        // The field is cleared before loading, so a folder without artwork never keeps the
        // previous folder's bitmap.
        this.backgroundBitmap = null;

        // Artwork is looked up only when the albumwindow_setbackground_FLAG preference is on,
        // which is its default. A lookup exception leaves the bitmap null and the plain background
        // is used.
        if (folder != null && this.prefs.getBoolean("albumwindow_setbackground_FLAG", true)) {
            try {
                bitmap = AlbumArtLoader.getFolderArtwork(folder.getCanonicalPath());
            } catch (Exception e) {
            }
        }

        applyBackgroundBitmap(bitmap);
    }

    @Override
    public int getDefaultActivityMode()
    {
        // Returns the SD-card drawable id when currentDir is on an external SD card, and 0
        // otherwise or when the check throws.
        int icon = 0;
        try {
            File dir = this.currentDir;
            if (dir != null && !TextUtils.isEmpty(dir.getAbsolutePath()) && FileUtil.isOnExtSdCard(this, this.currentDir)) {
                icon = R.drawable.filetype_sd_40;
            }
        } catch (Exception e) {
        }

        return icon;
    }

    /**
     * Receives the songs and the folder map that LoadFoldersTask collects for the current
     * selection. The callers here read the song list and only folders.size() from the map.
     */
    public interface TrackListCallback {
        void onItemsReady(ArrayList<MediaFile2> songList, HashMap<String, Integer> folders);
    }

    /**
     * Adds an entry to a playlist id. For a folder with subfolder songs it asks whether to include
     * them. Cancel does nothing. shuffle is passed on to MediaUtils.addToPlaylist.
     * handleCommonMenuItem passes -12 for item 111.
     */
    public final void addItemToPlaylist(final long playlistId, BrowserEntry entry, final boolean shuffle) {

        if (entry.isFolder()) {
            // The third argument is the current-folder-only flag, so withSubfolders (false)
            // includes subfolder songs and folderOnly (true) does not.
            final ArrayList<MediaFile2> withSubfolders = MediaUtils.listFolderSongs(this, entry.getFile(), false, sortMode, sortOrder);
            final ArrayList<MediaFile2> folderOnly = MediaUtils.listFolderSongs(this, entry.getFile(), true, sortMode, sortOrder);

            int count1 = withSubfolders == null ? 0 : withSubfolders.size();
            int count2 = folderOnly != null ? folderOnly.size() : 0;

            // Equal counts mean the subfolders add nothing, so no dialog is shown. For example, 20
            // and 20 add the 20 songs directly, while 25 and 20 ask first.
            if (count1 == count2) {
                MediaUtils.addToPlaylist(this, playlistId, folderOnly, shuffle);
                return;
            }

            new AlertDialog.Builder(this).setTitle(R.string.inc_subfolder_title).
                    setMessage(R.string.inc_subfolder_msg).
                    setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            MediaUtils.addToPlaylist(JFolderBrowserWnd.this, playlistId, withSubfolders, shuffle);
                        }
                    }).
                    setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            MediaUtils.addToPlaylist(JFolderBrowserWnd.this, playlistId, folderOnly, shuffle);
                        }
                    }).
                    setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).
                    show();
            return;
        }

        ArrayList<MediaFile2> songs = new ArrayList<>();

        songs.add(new MediaFile2(entry));

        MediaUtils.addToPlaylist(this, playlistId, songs, shuffle);
    }

    /**
     * The background step deletes each directory with FileUtil.deleteRecursive. If any is refused,
     * the storage permission dialog is shown. The list is reloaded afterwards in every case. A
     * null or empty list does nothing.
     */
    public final void deleteDirectoryList(final ArrayList<File> dirs) {
        try {
            if (!ArrayUtils.isEmpty(dirs)) {
                AsyncRunner.execute(this, true, new AsyncRunner.Task() {

                    // Set on the background thread and read in onPostExecute. It records that at
                    // least one deleteRecursive call returned false.
                    public boolean needsRestart = false;

                    @Override
                    public boolean doInBackground() {
                        for (File folder : dirs) {
                            // Entries that are no longer directories are skipped without raising
                            // the flag.
                            if (folder.isDirectory() && !FileUtil.deleteRecursive(JFolderBrowserWnd.this, folder))
                                needsRestart = true;
                        }
                        return true;
                    }

                    @Override
                    public void onPostExecute(boolean result) {
                        if (needsRestart)
                            FileUtil.showStoragePermissionDialog(JFolderBrowserWnd.this);
                        reloadFileList(null);
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Wraps a single folder for deleteDirectoryList. Null or a path that is not a directory does
     * nothing, and no reload happens then.
     */
    public final void deleteDirectory(File dir) {
        try {
            if (dir != null && dir.isDirectory()) {
                ArrayList<File> folders = new ArrayList<>();
                folders.add(dir);
                deleteDirectoryList(folders);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes the selected folder entries. Only indices below folderCount are used, so selected
     * files are ignored. Folders that contain anything require confirmation. The return value is
     * the number of folders collected, counted before the user answers.
     */
    public final int deleteSelectedFolders(Integer[] selectedIds) {
        if (selectedIds != null && selectedIds.length > 0) {
            try {
                final ArrayList<File> selectedFolders = new ArrayList<>();
                boolean showMessage = false;

                for (Integer index : selectedIds) {
                    if (index.intValue() < this.folderListing.folderCount) {
                        File file = this.items.get(index).getFile();

                        if (file != null && file.isDirectory()) {
                            selectedFolders.add(file);

                            // A folder with at least one child of any kind triggers the
                            // confirmation. An empty or unreadable folder (list() returning null)
                            // is deleted without asking.
                            String[] folders = file.list();
                            if (folders != null && folders.length > 0)
                                showMessage = true;
                        }
                    }
                }

                if (showMessage) {
                    new AlertDialog.Builder(this).setTitle(getString(R.string.delete_item)).
                            setMessage(getString(R.string.delete_confirm_file_folder2)).
                            setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    deleteDirectoryList(selectedFolders);
                                }
                            }).
                            setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Declining reloads the list, which also clears the checks
                                    // kept from the selection.
                                    reloadFileList(null);
                                }
                            }).
                            show();
                } else
                    deleteDirectoryList(selectedFolders);

                return selectedFolders.size();
            } catch (Exception e) {
                return 0;
            }
        }

        return 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can restore the selected entry after recreation. The folder
        // itself is restored through the last_path preference instead.
        outState.putInt("selected_position", this.selectedPosition);
    }

    @Override
    public void onPause() {
        Logger.info("FolderBrowser : onPause()\n");

        super.onPause();

        // Saves the current folder on each pause, so the next navigateToStartFolder reopens it.
        saveLastPath();
    }

    @Override
    public void onResume() {
        super.onResume();
        // trackReceiver sets mIsPaused when the track changes while the activity is not in state
        // 3. The deferred tint is applied here once, and the flag is then cleared.
        if (mIsPaused) {
            applyAlbumTint(gridView, layoutStyle, backgroundBitmap);
        }
        mIsPaused = false;
        // force false with position -1 scrolls only when mIsExpanded is set. scrollToCurrentItem
        // always clears that flag.
        scrollToCurrentItem(false, -1);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Logger.info("FolderBrowser : onStart()\n");

        // Registered in onStart and unregistered in onStop, so download broadcasts are received
        // only while the activity is visible.
        registerDownloadReceiver();
    }

    @Override
    public void onStop()
    {
        Logger.info("FolderBrowser : onStop()\n");

        super.onStop();

        // Leaving the screen closes multi-select, which also unchecks every item.
        hideMultiSelect();

        unregisterDownloadReceiver();
    }

    @Override
    public void onDestroy() {

        Logger.info("FolderBrowser : onDestroy");

        // trackReceiver is registered in onServiceConnected and unregistered here, before the
        // adapter is released.
        Logger.unregisterReceiver(this, this.trackReceiver);

        hideMultiSelect();

        this.playbackService = null;

        // The adapter is released and detached before the field is cleared. Methods that can run
        // afterwards check fileAdapter for null.
        this.fileAdapter.release();

        GridView gridView = this.gridView;
        if (gridView != null)
            gridView.setAdapter(null);

        this.fileAdapter = null;

        super.onDestroy();
    }

    @Override
    public void hideMultiSelect()
    {
        super.hideMultiSelect();

        try {
            FileAdapter adapter = this.fileAdapter;
            if (adapter != null) {
                // Unchecks every item before leaving select mode, so the toolbar counts and the
                // row checks agree. Exceptions are ignored.
                adapter.setAllChecked(false, true);
                this.fileAdapter.setSelectMode(false);
            }
        } catch (Exception ignored) {}
    }

    @Override
    public boolean updateDrawerPadding() {
        super.updateDrawerPadding();

        if (fileAdapter == null)
            return false;

        // Styles other than 0 are grids. Each column width is fitted to the grid width minus a
        // margin on each side. Padding leaves room for the multi-select bar, the right inset and
        // the bottom offset. Vertical spacing adds one and a half text margins, so a textMargin of
        // 5 adds 7 with integer division.
        if (MediaUtils.getViewStyle(this.layoutStyle) != 0) {

            int minSpacing = this.layoutManager.gridMargin;

            // The "layout_style_grid_margin" preference chooses the wider margin.
            if (this.prefs.getBoolean("layout_style_grid_margin", false))
                minSpacing = this.layoutManager.wideGridMargin;

            int maxWidth = this.layoutManager.calcColumnWidth(this.gridView.getWidth() - minSpacing * 2, minSpacing);

            this.fileAdapter.setItemWidth(maxWidth, false);

            this.gridView.setColumnWidth(maxWidth);
            this.gridView.setPadding(minSpacing, getMultiSelectHeight() + minSpacing, this.rightInset + minSpacing, getBottomOffset() + minSpacing);

            this.gridView.setHorizontalSpacing(minSpacing);
            this.gridView.setVerticalSpacing(minSpacing + this.layoutManager.textMargin * 3 / 2);

        } else {

            // Style 0 is a list. Item height comes from the style and text size, isTallItem
            // chooses the tall row form, and spacing is zero, with padding only for the bars and
            // inset.
            int maxWidth = MediaUtils.getListItemHeight(this, this.layoutStyle, this.textSize);

            boolean isGrid = MediaUtils.isTallItem(this, this.layoutStyle);

            this.fileAdapter.setItemWidth(maxWidth, isGrid);
            this.fileAdapter.updateLayout(this.layoutStyle, this.textSize);

            this.gridView.setPadding(0, getMultiSelectHeight(), this.rightInset, getBottomOffset());
            this.gridView.setHorizontalSpacing(0);
            this.gridView.setVerticalSpacing(0);
        }

        return true;
    }

    private void showFindDialog()
    {
        // Searches for the next entry whose name, artist or title contains the query, ignoring
        // case. The search runs in the background, and the match is highlighted and scrolled to
        // afterwards.
        new FindDialog(this, new FindDialog.OnFindListener() {
            @Override
            public void onFind(final String query) {

                AsyncRunner.execute(JFolderBrowserWnd.this, true, new AsyncRunner.Task() {
                    public int foundIndex = -1;
                    public String name = "";

                    @Override
                    public boolean doInBackground() {
                        // Search from the item after the last match, skipping folders
                        int position = Math.min(Math.max(lastSearchIndex + 1, folderListing.folderCount), items.size() - 1);

                        if (position < gridView.getFirstVisiblePosition() || position > gridView.getLastVisiblePosition())
                            position = gridView.getFirstVisiblePosition();

                        try {
                            for (; position < items.size(); position++) {
                                BrowserEntry entry = items.get(position);
                                if (LatencyKeyUtil.containsIgnoreCase(entry.getName(), query) || LatencyKeyUtil.containsIgnoreCase(entry.getArtist(), query) || LatencyKeyUtil.containsIgnoreCase(entry.getTitle(), query)) {
                                    foundIndex = position;
                                    name = entry.getPath();
                                    // doInBackground returns false in every case. onPostExecute
                                    // reads foundIndex and name from the task fields instead of
                                    // the result.
                                    return false;
                                }
                            }
                        } catch (Exception e) {
                        }

                        return false;
                    }

                    @Override
                    public void onPostExecute(boolean result) {
                        try {
                            // A failed search stores -1, so the next search starts again from the
                            // top.
                            lastSearchIndex = foundIndex;

                            if (foundIndex >= 0) {
                                fileAdapter.highlight(name);
                                gridView.invalidateViews();

                                scrollToCurrentItem(true, foundIndex);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        }).show();
    }

    @Override
    public boolean onFilterTextChanged(String filter)
    {
        // Reloads only when the filter really changes. The reload clears checks, stores the new
        // filter before loading, and keeps the scroll position of the current folder.
        super.onFilterTextChanged(filter);

        Logger.info("Query: Filter: " + filter);

        try {
            if (!LatencyKeyUtil.isSame(filter, this.filterText)) {
                refreshAfterChange();

                this.filterText = filter;

                reloadFileList(new FileListCallback() {
                    @Override
                    public void onResult(boolean hasItems) {
                        // After the reload, a shown playback item resets the list position.
                        // Otherwise a pending path from menu item 7 is looked up among the files,
                        // highlighted when the goto-highlight flag is set, and scrolled to.
                        // pendingName is cleared either way.
                        if (hasPlaybackItem()) {
                            resetListPosition(fileAdapter);
                        } else if (!TextUtils.isEmpty(pendingName)) {
                            int position = findItemIndex(pendingName);

                            if (position >= 0) {
                                if (FeatureFlags.isGotoHighlight()) {
                                    fileAdapter.highlight(pendingName);
                                }

                                scrollToCurrentItem(false, position);
                            }
                        }

                        pendingName = null;
                    }
                });
            } else {
                this.pendingName = null;
            }
        } catch (Exception ignored) {
        }

        // Returns false after handling, so the base class's result from onFilterTextChanged is not
        // passed on.
        return false;
    }

    /**
     * Orders directories before files and compares names within each group with a collator. One
     * collator is created for each comparator, so a single sort reuses it.
     */
    public static class FolderFirstComparator implements Comparator<File> {
        public Collator collator = MediaUtils.createCollator();

        @Override
        public int compare(File file1, File file2) {
            if (file1.isDirectory() && file2.isDirectory()) {
                return LatencyKeyUtil.compareStrings(file1.getName(), file2.getName(), collator);
            } else if (file1.isDirectory() && !file2.isDirectory())
                return -1;
            else if (!file1.isDirectory() && file2.isDirectory())
                return 1;

            return LatencyKeyUtil.compareStrings(file1.getName(), file2.getName(), this.collator);
        }
    }

    public final void showPlayAllChoice(final long position) {
        try {
            // Both choices play the file entries at once, starting from the tapped one. Choice 2
            // also sets the useAlbumArtistId argument of playAllSongs to true.
            showSwipePlayDialog(false, new Activity_Base.ActionCallback() {
                @Override
                public void onItemSelected(int type) {
                    if (type == 1) {
                        playAllSongs(position, false, false, true);
                        return;
                    }
                    if (type == 2) {
                        playAllSongs(position, true, false, true);
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Plays the songs of folder. When nothing is playing it starts at once. Otherwise the swipe
     * dialog offers choice 1, which queues the songs (playNow false), or choice 2, which plays
     * them now.
     */
    public final void startAlbumartDownload(final File folder, final boolean currentFolderOnly, final int sortMode, final int sortOrder, final boolean shuffle)
    {
        try {
            if (!playbackService.isPlaying()) {
                playFolderSongs(folder, currentFolderOnly, sortMode, sortOrder, shuffle, true);
                return;
            }
            showSwipePlayDialog(shuffle, new Activity_Base.ActionCallback() {
                @Override
                public void onItemSelected(int type) {
                    if (type == 1) {
                        playFolderSongs(folder, currentFolderOnly, sortMode, sortOrder, shuffle, false);
                        return;
                    }
                    if (type == 2) {
                        playFolderSongs(folder, currentFolderOnly, sortMode, sortOrder, shuffle, true);
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    public final void playFolderSongs(final File file, final boolean currentFolderOnly, final int sortMode, final int sortOrder, final boolean shuffle, final boolean playNow) {
        try {
            // Songs are listed and started on the background thread. The toast in onPostExecute
            // reads songList, so it also appears when listing threw and left songList null.
            AsyncRunner.execute(this, true, new AsyncRunner.Task() {
                public ArrayList<MediaFile2> songList = null;

                @Override
                public boolean doInBackground() {
                    try {
                        if (!ArrayUtils.isEmpty(songList = MediaUtils.listFolderSongs(JFolderBrowserWnd.this, file, currentFolderOnly, sortMode, sortOrder))) {
                            if (shuffle)
                                Collections.shuffle(songList);

                            // playNow starts the list with no start index. Otherwise the list goes
                            // to MediaUtils.playList with mode 1.
                            if (playNow)
                                MediaUtils.playTracks(JFolderBrowserWnd.this, songList, -1, false);
                            else
                                MediaUtils.playList(JFolderBrowserWnd.this, songList, 1);
                        }
                    } catch (Exception e) {
                    }

                    return true;
                }

                @Override
                public void onPostExecute(boolean result) {
                    if (ArrayUtils.isEmpty(songList)) {
                        // The message names the current folder or its subfolders, chosen by
                        // currentFolderOnly.
                        String message = currentFolderOnly ? getResources().getString(R.string.no_song_in_folder) : getResources().getString(R.string.no_song_in_sub_folder);
                        Toast.makeText(JFolderBrowserWnd.this, message, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    public final void startSearchDownload(BrowserEntry entry, int type) {
        // type is 0 for album-art download (item 50) and 1 for online search (item 51). No artist
        // or album ids are known here, so -1 is passed for both. A false return shows the
        // no-result toast.
        if (!downloadAlbumart(entry.getArtist(), entry.getAlbum(), entry.getTitle(), -1L, -1L, entry.getId(), entry.getPath(), type, null)) {
            Toast.makeText(this, R.string.auto_playback_state_no_search_result, Toast.LENGTH_SHORT).show();
        }
    }

    public final void showShareDialog(final BrowserEntry entry)
    {
        // A folder shares every song below it, with subfolders and the default sort of -1, 0. A
        // file uses the swipe share menu when swipeMenuEnabled is true, and otherwise the list
        // dialog below.
        if (this.swipeMenuEnabled) {
            if (entry.isFolder()) {
                String[] paths = MediaUtils.getAttachmentPaths(this, entry.getName(), null, charsetName);
                ArrayList<MediaFile2> songs = MediaUtils.listFolderSongs(this, new File(entry.getPath()), false, -1, 0);
                MediaUtils.shareTracks(this, paths[0], songs);
                return;
            }
            showShareMenu(entry.getTitle(), entry.getArtist(), entry.getId(), entry.getAlbumId(), entry.getPath());
            return;
        }

        if (entry.isFolder()) {
            String[] paths = MediaUtils.getAttachmentPaths(this, entry.getName(), null, charsetName);
            ArrayList<MediaFile2> songs = MediaUtils.listFolderSongs(this, new File(entry.getPath()), false, -1, 0);
            MediaUtils.shareTracks(this, paths[0], songs);
            return;
        }

        CharSequence[] labels = new CharSequence[] {
                MediaUtils.makeIconText(this, R.string.audiofile_attachment, R.drawable.ic_menu_track),
                MediaUtils.makeIconText(this, R.string.albumart_audio_attachment, R.drawable.ic_menu_track),
                MediaUtils.makeIconText(this, R.string.albumart_attachment, R.drawable.ic_menu_background_mode),
                MediaUtils.makeIconText(this, R.string.nothing_attachment, R.drawable.ic_menu_empty)
        };

        new AlertDialog.Builder(this).setTitle(R.string.share)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String[] paths = MediaUtils.getAttachmentPaths(JFolderBrowserWnd.this, entry.getTitle(), entry.getArtist(), charsetName);

                        // Choice 0 shares the audio file. Choices 1 and 2 run ShareTask with flags
                        // true and false, matching the album-art-with-audio and album-art-only
                        // labels. Choice 3 shares text only.
                        switch (which) {
                            case 0:
                                MediaUtils.shareAudioFile(JFolderBrowserWnd.this, paths[0], paths[1], entry.getPath(), true);
                                break;

                            case 1:
                                new ShareTask(JFolderBrowserWnd.this, true, paths[0], paths[1], entry.getId(), entry.getAlbumId(), entry.getPath()).execute(new Void[0]);
                                break;

                            case 2:
                                new ShareTask(JFolderBrowserWnd.this, false, paths[0], paths[1], entry.getId(), entry.getAlbumId(), entry.getPath()).execute(new Void[0]);
                                break;

                            case 3:
                                MediaUtils.shareText(JFolderBrowserWnd.this, paths[0], paths[1]);
                                break;

                            default:
                                break;
                        }
                    }
                })
                .create().show();
    }

    @Override
    public void onAdHidden()
    {
        // The list is reloaded with the current folder and filter.
        reloadFileList(null);
    }

    private void showSearchMenu() {
        // selectedPosition must index items. With the swipe menu all three search types are
        // offered directly. Otherwise rows 0, 1 and 2 of the dialog map to search ids 34, 35 and
        // 36.
        if (this.swipeMenuEnabled) {
            BrowserEntry entry = items.get(selectedPosition);
            showSearchMenu(true, true, true, entry.getArtist(), entry.getAlbum(), entry.getTitle());
            return;
        }

        List<CharSequence> labels = new ArrayList<>();

        labels.add(MediaUtils.makeIconText(this, R.string.search_artist, R.drawable.ic_menu_artist));
        labels.add(MediaUtils.makeIconText(this, R.string.search_album, R.drawable.ic_menu_album));
        labels.add(MediaUtils.makeIconText(this, R.string.search_track, R.drawable.ic_menu_track));

        CharSequence[] stockArr = labels.toArray(new CharSequence[0]);

        new AlertDialog.Builder(this).setTitle(R.string.search_title)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setItems(stockArr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0)
                            showFindDialogFor(selectedPosition, 34);
                        else if (which == 1)
                            showFindDialogFor(selectedPosition, 35);
                        else
                            showFindDialogFor(selectedPosition, 36);
                    }
                }).create().show();
    }

    /**
     * Plays one file. When nothing is playing it plays at once. Otherwise the dialog's choice 1
     * queues it and choice 2 plays it now.
     */
    public final void startSingleTrackPlayback(final BrowserEntry entry)
    {
        try {
            if (!playbackService.isPlaying()) {
                playSingleTrack(entry, true);
                return;
            }
            showSwipePlayDialog(false, new Activity_Base.ActionCallback() {
                @Override
                public void onItemSelected(int type) {
                    if (type == 1) {
                        playSingleTrack(entry, false);
                        return;
                    }
                    if (type == 2) {
                        playSingleTrack(entry, true);
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Same choice flow as startSingleTrackPlayback, but for playFolderContents.
     */
    public final void startFolderContentsPlayback(final BrowserEntry entry)
    {
        try {
            if (!playbackService.isPlaying()) {
                playFolderContents(entry, true);
                return;
            }
            showSwipePlayDialog(false, new Activity_Base.ActionCallback() {
                @Override
                public void onItemSelected(int type) {
                    if (type == 1) {
                        playFolderContents(entry, false);
                        return;
                    }
                    if (type == 2) {
                        playFolderContents(entry, true);
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    public final void playFolderContents(final BrowserEntry entry, final boolean playNow)
    {
        try {
            // For a folder entry, every song under currentDir, subfolders included, is listed in
            // the current sort. Playback starts at the first song whose parent path with a
            // trailing slash contains the entry's path. For example, the entry "/m/A" matches
            // "/m/A/x.mp3" through "/m/A/". With no match the start index is -1.
            if (entry.isFolder()) {
                AsyncRunner.execute(this, true, new AsyncRunner.Task() {
                    @Override
                    public boolean doInBackground() {
                        try {
                            ArrayList<MediaFile2> list = MediaUtils.listFolderSongs(JFolderBrowserWnd.this, currentDir, false, sortMode, sortOrder);
                            int startIndex = -1;

                            // start at the first song inside the chosen folder
                            if (!ArrayUtils.isEmpty(list)) {
                                int index = 0;
                                for (MediaFile2 song : list) {
                                    if (UrlUtils.appendSlash(UrlUtils.getParentPath(song.getPath())).contains(entry.getPath())) {
                                        startIndex = index;
                                        break;
                                    }
                                    index++;
                                }
                            }

                            if (playNow) {
                                MediaUtils.playTracks(JFolderBrowserWnd.this, list, startIndex, false);
                            } else {
                                MediaUtils.playTracksFrom(JFolderBrowserWnd.this, list, 1, startIndex, false);
                            }
                        } catch (Exception e) {
                        }
                        return true;
                    }

                    @Override
                    public void onPostExecute(boolean result) {
                    }
                });
                return;
            }

            AsyncRunner.execute(this, true, new AsyncRunner.Task() {
                @Override
                public boolean doInBackground() {
                    try {
                        // For a file entry, songs are listed from the parent of currentDir, or
                        // from currentDir itself when it has no parent. Playback starts where
                        // MediaFile2.indexOfItem finds the entry, and an empty list starts at -1.
                        File parentFile = currentDir.getParentFile();
                        if (parentFile == null) {
                            parentFile = currentDir;
                        }
                        if (parentFile != null) {
                            ArrayList<MediaFile2> list = MediaUtils.listFolderSongs(JFolderBrowserWnd.this, parentFile, false, sortMode, sortOrder);
                            int startIndex;
                            if (!ArrayUtils.isEmpty(list)) {
                                startIndex = MediaFile2.indexOfItem(list, new MediaFile2(entry));
                            } else {
                                startIndex = -1;
                            }
                            if (playNow) {
                                MediaUtils.playTracks(JFolderBrowserWnd.this, list, startIndex, false);
                            } else {
                                MediaUtils.playTracksFrom(JFolderBrowserWnd.this, list, 1, startIndex, false);
                            }
                        }
                    } catch (Exception e) {
                    }
                    return true;
                }

                @Override
                public void onPostExecute(boolean result) {
                }
            });
        } catch (Exception e) {
        }
    }

    public final void playSingleTrack(BrowserEntry entry, boolean playNow)
    {
        try {
            ArrayList<MediaFile2> songList = new ArrayList<>();

            // The list holds exactly the one entry. playNow plays it from index 0, and otherwise
            // it goes to playList with mode 1.
            songList.add(new MediaFile2(entry));

            if (songList.size() > 0) {
                if (playNow) {
                    MediaUtils.playTracks(this, songList, 0, false);
                    return;
                }
                MediaUtils.playList(this, songList, 1);
                return;
            }

            Toast.makeText(this, String.format(getResources().getString(R.string.error_while_playback), entry.getName()), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    private void playFolderList(boolean fromStart, final boolean shuffle, final boolean playNow) {

        // Collects the selection through LoadFoldersTask. In the callback it shuffles if asked,
        // then either plays at once or hands the list to playList with mode 1.
        withSelectedItems(new TrackListCallback() {
            @Override
            public void onItemsReady(ArrayList<MediaFile2> songList, HashMap<String, Integer> folders) {
                try {
                    if (shuffle)
                        Collections.shuffle(songList);

                    if (playNow) {
                        MediaUtils.playTracks(JFolderBrowserWnd.this, songList, -1, false);
                        return;
                    }
                    MediaUtils.playList(JFolderBrowserWnd.this, songList, 1);
                } catch (Exception e) {
                }
            }
        });
    }

    private void playSelectedItems(final boolean fromStart, final boolean shuffle) {
        try {
            // When nothing is playing, the selection plays at once. Otherwise the dialog's choice
            // 1 queues it and choice 2 replaces playback.
            if (!playbackService.isPlaying()) {
                playFolderList(fromStart, shuffle, true);
                return;
            }
            showSwipePlayDialog(shuffle, new Activity_Base.ActionCallback() {
                @Override
                public void onItemSelected(int type) {
                    if (type == 1) {
                        playFolderList(fromStart, shuffle, false);
                        return;
                    }
                    if (type == 2) {
                        playFolderList(fromStart, shuffle, true);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Deletes the selected files and then the selected folders. The pending fields are set before
     * confirmDelete because the deletion may finish later through onActivityResult request 10,
     * which reads them.
     */
    public final void confirmDeleteFiles(ArrayList<MediaFile2> songList, final Integer[] selectedIds) {
        if (songList != null && songList.size() > 0) {
            String message = getString(R.string.delete_item) + "?";

            try {
                // The count-based message replaces the plain "delete?" text unless formatting
                // fails.
                message = String.format(getString(R.string.delete_file_desc), Integer.valueOf(songList.size()));
            } catch (Exception ignored) { }

            this.pendingDeleteFile = null;
            this.pendingDeleteIndices = selectedIds;
            this.pendingDeleteConfirm = MediaUtils.confirmDelete(this, songList, message, false, new MediaUtils.OperationCallback() {
                @Override
                public void onComplete(boolean deleteStarted) {
                    ArtworkCache.invalidate(-1, currentDir.getAbsolutePath());
                    // When no file delete started, the selected folders are still deleted. A count
                    // above zero means that path reloads by itself, so only the bar is hidden.
                    // Otherwise the list is reloaded and the bar hidden afterwards.
                    if (!deleteStarted && deleteSelectedFolders(selectedIds) > 0) {
                        hideMultiSelect();
                        return;
                    }
                    reloadFileList(new FileListCallback() {
                        @Override
                        public void onResult(boolean hasItems) {
                            hideMultiSelect();
                        }
                    });
                }

                @Override
                public void onCancel() {
                    ArtworkCache.invalidate(-1, currentDir.getAbsolutePath());
                }
            });
            return;
        }

        // With no songs in the selection, only folders are deleted, without the file confirmation
        // step.
        deleteSelectedFolders(selectedIds);
        hideMultiSelect();
    }

    public final void confirmDeleteFolder(final File folder)
    {
        try {
            // A non-empty folder asks for confirmation, naming it in the message when the format
            // string allows. An empty folder, or one whose list() is null, is deleted at once. A
            // path that is not a directory does nothing.
            if (folder.isDirectory()) {

                String[] folders = folder.list();

                boolean showMessage = false;
                String message;

                if (folders != null && folders.length > 0) {
                    message = getString(R.string.delete_item) + " \"" + folder.getName() + "\"?";

                    try {
                        message = String.format(getString(R.string.delete_confirm_file_folder), folder.getName());
                    } catch (Exception ignored) { }

                    showMessage = true;
                } else {
                    message = "";
                }

                if (showMessage)
                    new AlertDialog.Builder(this).setTitle(getString(R.string.delete_item)).setMessage(message).
                            setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    deleteDirectory(folder);
                                }
                            }).
                            setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    reloadFileList(null);
                                }
                            }).
                            show();
                else
                    deleteDirectory(folder);
            }
        } catch (Exception e) {  }
    }

    @Override
    public Bitmap getAlbumBitmap(int position)
    {
        try {
            // Files are looked up by path and media ids with kind 0. Folders use kind 5 with the
            // parent path of the entry path and no ids. Any failure, including a bad position,
            // returns null.
            BrowserEntry item = items.get(position);

            if (!item.isFolder())
                return ArtworkCache.loadBitmap(this, 250, 0, item.getPath(), item.getId(), item.getAlbumId(), item.getArtistId(), true, this.fileAdapter.getSearchMethod());

            return ArtworkCache.loadBitmap(this, 250, 5, UrlUtils.getParentPath(item.getPath()), -1L, -1L, -1L, true, this.fileAdapter.getSearchMethod());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onSort()
    {
        // Closes multi-select first, because the reload that follows rebuilds the items.
        hideMultiSelect();

        List<CharSequence> labels = new ArrayList<>();
        final List<Integer> modeList = new ArrayList<>();

        // labels and modeList are parallel lists: row i of the dialog selects mode modeList[i].
        // The order is name 2, extension 3, date 0, size 1, then 10, 11, 12, 14, 15, 16 and 17 for
        // the tag-based orders.
        labels.add(getResources().getString(R.string.fileNameSortOrderContextMenu));
        labels.add(getResources().getString(R.string.fileExtensionSortOrderContextMenu));
        labels.add(getResources().getString(R.string.fileDateSortOrderContextMenu));
        labels.add(getResources().getString(R.string.fileSizeSortOrderContextMenu));

        modeList.add(2);
        modeList.add(3);
        modeList.add(0);
        modeList.add(1);

        String titleText = getString(R.string.CursorTitleSortOrderContextMenu);
        String artistText = getString(R.string.CursorArtistSortOrderContextMenu);
        String albumText = getString(R.string.CursorAlbumSortOrderContextMenu);
        String yearText = getString(R.string.AlbumBrowserSortOrderYearContextMenu);

        labels.add(titleText);
        labels.add(artistText + " / " + titleText);
        labels.add(artistText + " / " + albumText);
        labels.add(getResources().getString(R.string.CursorDurationSortOrderContextMenu));
        labels.add(getResources().getString(R.string.CursorDateAddedSortOrderContextMenu));

        modeList.add(10);
        modeList.add(11);
        modeList.add(12);
        modeList.add(14);
        modeList.add(15);

        labels.add(artistText + " / " + yearText);
        labels.add(yearText);

        modeList.add(16);
        modeList.add(17);

        this.sortChoice = 0;

        // sortChoice becomes the row whose code equals sortMode, or 0 when no code matches. For
        // example, sortMode 14 gives row 7.
        for (int index = 0; index < modeList.size(); index++) {
            if (modeList.get(index).intValue() == this.sortMode) {
                this.sortChoice = index;
                break;
            }
        }

        StringBuilder label = new StringBuilder(labels.get(this.sortChoice));

        // The current row gets an arrow, filled up for ascending (0) and hollow down for
        // descending (1).
        if (sortOrder == 0)
            label.append("    (\u25b2)");
        else
            label.append("    (\u25bd)");

        labels.set(this.sortChoice, label.toString());

        CharSequence[] stockArr = labels.toArray(new CharSequence[0]);

        AlertDialog.Builder mDialog = new AlertDialog.Builder(this);
        mDialog.setTitle(R.string.SortSubMenuTitle)
                .setNegativeButton(R.string.descending, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Either button sets the direction, stores both mode and order, and
                        // reloads with pendingReload set so the list scrolls back to the top. The
                        // adapter learns the new mode after the reload.
                        sortOrder = 1;
                        MediaUtils.putIntPref(JFolderBrowserWnd.this, SORT_MODE_KEY, sortMode);
                        MediaUtils.putIntPref(JFolderBrowserWnd.this, SORT_ORDER_KEY, sortOrder);

                        pendingReload = true;
                        reloadFileList(new FileListCallback() {
                            @Override
                            public void onResult(boolean hasItems) {
                                fileAdapter.setSortMode(sortMode);
                                fileAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }).setPositiveButton(R.string.ascending, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sortOrder = 0;
                        MediaUtils.putIntPref(JFolderBrowserWnd.this, SORT_MODE_KEY, sortMode);
                        MediaUtils.putIntPref(JFolderBrowserWnd.this, SORT_ORDER_KEY, sortOrder);

                        pendingReload = true;
                        reloadFileList(new FileListCallback() {
                            @Override
                            public void onResult(boolean hasItems) {
                                fileAdapter.setSortMode(sortMode);
                                fileAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }).setSingleChoiceItems(stockArr, sortChoice, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking a row only changes sortMode in memory. It is saved and applied
                        // when a direction button is pressed, or used by the next reload.
                        sortMode = modeList.get(which);
                    }
                });

        mDialog.create().show();
    }

    @Override
    public boolean updateMenuItems(Menu menu)
    {
        super.updateMenuItems(menu);

        try {
            ArrayList<BrowserEntry> items = this.items;
            boolean makeVisible = false;

            // Play, shuffle, queue, playlist and favorite items are shown only when items extends
            // past the folder entries. For example, 5 items with folderCount 5 hide them.
            if ((items != null && this.folderListing != null ? items.size() - this.folderListing.folderCount : 0) > 0)
                makeVisible = true;

            MenuItem item = menu.findItem(61);
            if (item != null)
                item.setVisible(makeVisible);

            item = menu.findItem(60);
            if (item != null)
                item.setVisible(makeVisible);

            item = menu.findItem(58);
            if (item != null)
                item.setVisible(makeVisible);

            item = menu.findItem(28);
            if (item != null)
                item.setVisible(makeVisible);

            item = menu.findItem(1);
            if (item != null)
                item.setVisible(makeVisible);

            item = menu.findItem(111);
            if (item != null)
                item.setVisible(makeVisible);
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public boolean onDownloadAction(int action)
    {
        switch (action) {
            case R.id.idMultiSelect2_addToFavorites:
            case R.id.idMultiSelect2_addToNowPlaying:
            case R.id.idMultiSelect2_addToPlaylist:
            case R.id.idMultiSelect2_playNext:
                // The four add and queue actions collect the selection and pass it to
                // onMultiSelectAction without album-artist ids.
                performMultiSelectAction2(action, false);
                return true;

            case R.id.idMultiSelect2_close:
                FeatureFlags.isFeatureEnabled();
                return true;

            case R.id.idMultiSelect2_copy:
                copySelectedItems();
                return true;

            case R.id.idMultiSelect2_delete:
            case R.id.idMultiSelect2_editTag:
                handleMultiSelectAction(action);
                return true;

            case R.id.idMultiSelect2_play:
                playSelectedItems(false, false);
                return true;

            case R.id.idMultiSelect2_selectAll:
                // When isSelectAllChecked is true every item is checked, and otherwise every item
                // is unchecked. The second argument matches the one hideMultiSelect uses.
                if (isSelectAllChecked()) {
                    this.fileAdapter.setAllChecked(true, true);
                    return true;
                }
                this.fileAdapter.setAllChecked(false, true);
                return true;

            case R.id.idMultiSelect2_share:
                withSelectedItems(new TrackListCallback() {
                    @Override
                    public void onItemsReady(ArrayList<MediaFile2> songList, HashMap<String, Integer> folders) {
                        try {
                            MediaUtils.shareTracks(JFolderBrowserWnd.this, null, songList);
                        } catch (Exception e) {
                        }
                    }
                });
                return true;

            case R.id.idMultiSelect2_shuffle:
                playSelectedItems(false, true);
                return true;

            case R.id.multi_select:
                FeatureFlags.isFeatureEnabled();
                return true;

            default:
                return super.onDownloadAction(action);
        }
    }

    public final void performMultiSelectAction2(final int action, final boolean useAlbumArtistId) {
        // Collects the selected songs in the background, then passes them to onMultiSelectAction.
        // Exceptions there are ignored.
        withSelectedItems(new TrackListCallback() {
            @Override
            public void onItemsReady(ArrayList<MediaFile2> songList, HashMap<String, Integer> folders) {
                try {
                    onMultiSelectAction(action, useAlbumArtistId, null, songList);
                } catch (Exception e) {
                }
            }
        });
    }

    private void handleMultiSelectAction(final int action) {
        // Indices are captured before the asynchronous collection, so the later folder deletes use
        // the selection as it was when the action was chosen.
        final Integer[] selectedIds = fileAdapter.getSelectedIds();
        withSelectedItems(new TrackListCallback() {
            @Override
            public void onItemsReady(ArrayList<MediaFile2> songList, HashMap<String, Integer> folders) {
                try {
                    // With songs collected, delete goes through confirmDeleteFiles, which handles
                    // files and then folders, and tag editing receives the song ids. Other actions
                    // with songs do nothing.
                    if (!ArrayUtils.isEmpty(songList)) {
                        long[] songIds = MediaFile2.toIdArray(songList);
                        if (action == R.id.idMultiSelect2_delete) {
                            confirmDeleteFiles(songList, selectedIds);
                            return;
                        }
                        if (action == R.id.idMultiSelect2_editTag) {
                            openTagEditorForSongs(songIds);
                            return;
                        }
                    } else if (action == R.id.idMultiSelect2_delete && folders.size() > 0) {
                        // With no songs selected, a delete handles only the selected folders.
                        deleteSelectedFolders(selectedIds);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    public final void withSelectedItems(TrackListCallback callback) {
        try {
            // Nothing runs without a selection. LoadFoldersTask receives the checked count and
            // indices and calls back with the songs and folders it collects.
            Integer[] selectedIds = fileAdapter.getSelectedIds();
            if (selectedIds != null && selectedIds.length > 0) {
                int checkedCount = fileAdapter.getCheckedCount();
                if (checkedCount > 0 || selectedIds.length > 0) {
                    new LoadFoldersTask(this, this, checkedCount, selectedIds, callback).execute(new String[0]);
                }
            }
        } catch (Exception e) {
        }
    }

    private void copySelectedItems() {
        try {
            // Collects the selected entries by index, folders included, and asks for a destination
            // folder.
            Integer[] selectedIds = fileAdapter.getSelectedIds();
            if (selectedIds != null && selectedIds.length > 0) {
                ArrayList<BrowserEntry> entries = new ArrayList<>();
                for (Integer index : selectedIds) {
                    entries.add(items.get(index.intValue()));
                }
                showCopyFilesDialog(entries);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void addExtraMenuItems(Menu menu)
    {
        try {
            // Adds the copy action to the multi-select menu only when the copy feature is on.
            if (FeatureFlags.isCopyEnabled())
                menu.add(2, R.id.idMultiSelect2_copy, 19, getString(R.string.eq_copy) + "...").setIcon(R.drawable.ic_menu_file_copy);
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean handleMenuAction(int action)
    {
        // Options-menu actions that the base class does not take. The queue, playlist and favorite
        // actions apply to every file entry in the folder through runMultiSelectOnEntries, with
        // list types 2, 3, 4 and 5.
        if (super.handleMenuAction(action))
            return true;

        switch (action) {
            case 1:
                // The action id ends up as cursorPosition, but only list type 1 reads that value.
                runMultiSelectOnEntries(action, false, false, false, 4);
                return true;

            case 28:
                runMultiSelectOnEntries(action, false, false, false, 3);
                return true;

            case 33:
                onSort();
                return true;

            case 37:
                refreshNowPlayingHighlight();
                return true;

            case 58:
                runMultiSelectOnEntries(action, false, false, false, 2);
                return true;

            case 102:
                // After a new search method is chosen, the adapter switches and four ArtworkCache
                // groups are invalidated, so artwork is looked up again.
                showSearchMethodDialog(this.fileAdapter.getSearchMethod(), new Browser_Base.SearchMethodCallback() {
                    @Override
                    public void onSearchMethodChosen(int which) {
                        fileAdapter.setSearchMethod(which);
                        ArtworkCache.invalidate(1);
                        ArtworkCache.invalidate(32);
                        ArtworkCache.invalidate(0);
                        ArtworkCache.invalidate(6);
                        fileAdapter.notifyDataSetChanged();
                    }
                });
                return true;

            case 111:
                runMultiSelectOnEntries(action, false, false, false, 5);
                return true;

            case 60:
                // Items 60 and 61 play every file entry with no start position, shuffled for 60.
                playFolderContentsNow(-1L, false, true);
                return true;

            case 61:
                playFolderContentsNow(-1L, false, false);
                return true;

            case 62:
                showMusicRootsDialog();
                return true;

            case 63:
                showFindDialog();
                return true;

            default:
                return false;
        }
    }

    public final void playFolderContentsNow(final long position, final boolean useAlbumArtistId, final boolean shuffle) {
        try {
            // When nothing is playing it plays at once. Otherwise the dialog's choice 1 queues and
            // choice 2 replaces playback, with the same arguments otherwise.
            if (!playbackService.isPlaying()) {
                playAllSongs(position, useAlbumArtistId, shuffle, true);
                return;
            }
            showSwipePlayDialog(shuffle, new Activity_Base.ActionCallback() {
                @Override
                public void onItemSelected(int type) {
                    if (type == 1) {
                        playAllSongs(position, useAlbumArtistId, shuffle, false);
                        return;
                    }
                    if (type == 2) {
                        playAllSongs(position, useAlbumArtistId, shuffle, true);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    public final void playAllSongs(long position, boolean useAlbumArtistId, boolean shuffle, boolean playNow) {
        // List type 1 means play. playNow chooses between playing at once and playList mode 1.
        runMultiSelectOnEntries(position, useAlbumArtistId, shuffle, playNow, 1);
    }

    /**
     * Acts on every file entry of the listing, never on folders. Songs are shuffled if asked.
     * listType 1 plays, 2 and 3 add to now playing in that mode, 4 opens the playlist picker, and
     * 5 adds the songs to favorites through the playback service.
     */
    public final void runMultiSelectOnEntries(long cursorPosition, boolean useAlbumArtistId, boolean shuffle, boolean playNow, int listType) {
        try {
            if (folderListing != null) {
                ArrayList<BrowserEntry> items = this.items;
                if (items != null && items.size() > 0) {
                    ArrayList<MediaFile2> songs = new ArrayList<>();

                    // all files after the folders
                    for (int index = folderListing.folderCount; index < this.items.size(); index++) {
                        BrowserEntry item = this.items.get(index);
                        songs.add(new MediaFile2(item));
                    }

                    if (shuffle)
                        Collections.shuffle(songs);

                    // Turns an adapter index into an index into songs. For example, id 5 with
                    // folderCount 3 gives 2. Id 1 gives -2, which becomes -1, as does any negative
                    // cursorPosition.
                    int cursorPos = (int) cursorPosition - folderListing.folderCount;

                    if (cursorPosition < 0L || cursorPos < 0)
                        cursorPos = -1;

                    if (listType == 1) {
                        if (playNow) {
                            MediaUtils.playTracks(this, songs, cursorPos, useAlbumArtistId);
                            return;
                        }
                        MediaUtils.playList(this, songs, 1);
                    } else if (listType == 2 || listType == 3) {
                        addSongsToPlaylist(songs, listType);
                    } else if (listType == 4) {
                        if (!ArrayUtils.isEmpty(songs)) {
                            new PlaylistPickerDialog(this, songs, null, null, false).show();
                        }
                    } else if (listType == 5) {
                        MediaPlaybackService service = playbackService;
                        if (service != null) {
                            service.addToFavorites(songs, true, true);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public final void deleteFolder(BrowserEntry entry) {
        // Runs DeleteFolderTask for the entry on the background runner. Context menu item 10 uses
        // it for both files and folders.
        AsyncRunner.execute(this, true, new DeleteFolderTask(this, entry));
    }

    public final void addEntryToNowPlaying(BrowserEntry entry, int mode) {
        try {
            // Folders go to IncludeSubfoldersTask with the queue mode. A single file is added
            // directly. handleCommonMenuItem passes mode 3 for item 28 and 2 for item 58.
            if (entry.isFolder()) {
                AsyncRunner.execute(this, true, new IncludeSubfoldersTask(this, entry, mode));
                return;
            }
            ArrayList<MediaFile2> songs = new ArrayList<>();
            songs.add(new MediaFile2(entry));
            addSongsToPlaylist(songs, mode);
        } catch (Exception e) {
        }
    }

    private void showCopyFilesDialog(final ArrayList<BrowserEntry> entries)
    {
        new FolderChooserDialog(this, "copy_folder", true, true, new FolderChooserDialog.OnFolderSelectedListener() {
            @Override
            public void onFolderSelected(String path) {

                // Copying into the folder being shown is ignored, with paths compared ignoring
                // case.
                if (currentDir.getAbsolutePath().equalsIgnoreCase(path))
                    return;

                ArrayList<MediaFile2> srcPaths = new ArrayList<>();

                for (BrowserEntry entry : entries) {
                    srcPaths.add(new MediaFile2(entry));
                }

                // Entries become MediaFile2 sources. When the copy finishes or is cancelled,
                // multi-select is closed.
                FileUtil.startCopyTask(JFolderBrowserWnd.this, srcPaths, path, new FileUtil.CopyCallback() {
                    @Override
                    public void onFinished(boolean cancelled) {
                        hideMultiSelect();
                    }

                    @Override
                    public void onFileCopied(String fileName) {
                    }
                });
            }
        }).show();
    }

    @Override
    public boolean handleCommonMenuItem(int i)
    {
        // favorites of a folder use the folder entry
        if (i == 82) {
            // For a folder, favorite item 82 is treated as 111 before the base class sees it, so a
            // folder is added through addItemToPlaylist.
            try {
                if (this.contextItem.isFolder())
                    i = 111;
            } catch (Exception ignored) {
            }
        }

        if (super.handleCommonMenuItem(i))
            return true;

        // result stays true for every id handled here and becomes false only in default. An
        // exception returns false.
        boolean result = true;

        try {
            final BrowserEntry entry = contextItem;

            switch (i) {
                case 1:
                    // The picker's boolean is passed as the shuffle flag, and folders may bring up
                    // the subfolder question.
                    new PlaylistPickerDialog(this, false, new PlaylistPickerDialog.PlaylistSelectionListener() {
                        @Override
                        public void onPlaylistSelected(SongEntry info, boolean flag) {
                            addItemToPlaylist(info.getId(), entry, flag);
                        }
                    }, false).show();
                    break;

                case 2:
                    MediaUtils.setAsRingtone(this, entry.getId());
                    break;

                case 5:
                    try {
                        // Item 5 plays a file, with the queue-or-play dialog when something is
                        // playing. A folder plays all its songs, subfolders included, through
                        // startAlbumartDownload.
                        if (!entry.isFolder()) {
                            startSingleTrackPlayback(entry);
                        } else {
                            startAlbumartDownload(new File(entry.getPath()), false, sortMode, sortOrder, false);
                        }
                    } catch (Exception ignored) {
                    }
                    break;

                case 7:
                    // Stores the path so that onFilterTextChanged can highlight and scroll to it
                    // after leaving search mode reloads the unfiltered list.
                    pendingName = entry.getPath();
                    exitSearchMode();
                    break;

                case 10:
                    deleteFolder(entry);
                    return true;

                case 15:
                    showSearchMenu();
                    break;

                case 19:
                    showShareDialog(entry);
                    break;

                case 27:
                    // Audio files show media-store info by id. Other files show info by path and
                    // name. Folders get nothing.
                    if (!entry.isFolder()) {
                        if (entry.isAudioFile()) {
                            showFileInfoById(entry.getId());
                        } else {
                            showFileInfo(entry.getPath(), entry.getName());
                        }
                    }
                    break;

                case 28:
                    addEntryToNowPlaying(entry, 3);
                    return true;

                case 37:
                    refreshNowPlayingHighlight();
                    break;

                case 50:
                    // Downloading album art requires FeatureFlags.canDownloadAlbumArt. Otherwise a
                    // message naming the action is shown.
                    if (!FeatureFlags.canDownloadAlbumArt(this)) {
                        MediaUtils.showPlusOnlyMessage(this, getString(R.string.action_item_download_albumart));
                        break;
                    }
                    startSearchDownload(entry, 0);
                    break;

                case 51:
                    startSearchDownload(entry, 1);
                    break;

                case 52:
                    openTagEditor(entry.getId(), entry.getPath());
                    break;

                case 58:
                    addEntryToNowPlaying(entry, 2);
                    return true;

                case 60:
                    startAlbumartDownload(new File(entry.getPath()), false, sortMode, sortOrder, true);
                    break;

                case 61:
                    // With multi-play enabled, the queue-or-play dialog may appear. Otherwise the
                    // songs replace playback at once.
                    if (FeatureFlags.isMultiPlayEnabled()) {
                        startFolderContentsPlayback(entry);
                    } else {
                        playFolderContents(entry, true);
                    }
                    return true;

                case 82:
                    toggleFavorite(new MediaFile2(entry), entry.getTitle());
                    break;

                case 99:
                    if (entry.isFolder())
                        showAlbumArtDialog(entry.getPath(), "folder_", entry.getName());
                    break;

                case 103:
                    // Artist and album shortcuts need a positive media-store id. Entries without
                    // one do nothing.
                    if (entry.getArtistId() > 0L)
                        showArtistOptions(entry.getArtistId());
                    break;

                case 104:
                    if (entry.getAlbumId() > 0L)
                        showAlbumOptions(entry.getAlbumId());
                    break;

                case 106: {
                    ArrayList<BrowserEntry> entries = new ArrayList<>();
                    entries.add(entry);
                    showCopyFilesDialog(entries);
                    break;
                }

                case 111:
                    addItemToPlaylist(-12L, entry, true);
                    break;

                case 200:
                    // Items 200 and 201 differ only in currentFolderOnly: 200 includes subfolder
                    // songs and 201 does not.
                    startAlbumartDownload(new File(entry.getPath()), false, sortMode, sortOrder, false);
                    break;

                case 201:
                    startAlbumartDownload(new File(entry.getPath()), true, sortMode, sortOrder, false);
                    break;

                default:
                    result = false;
                    break;
            }
        } catch (Exception ignored) {
            return false;
        }

        return result;
    }

    @Override
    public boolean onSearchExpandChanged(boolean expanding) {

        boolean handled = super.onSearchExpandChanged(expanding);

        // Header 1 of the grid is shown while search is expanded. With the flag on, the ".." entry
        // is hidden while searching and restored afterwards.
        setHeaderVisible(gridView, 1, expanding);

        // hide the parent item while searching
        if (FeatureFlags.isFeatureEnabled())
            toggleParentEntry(expanding, false);

        return handled;
    }

    public void toggleParentEntry(boolean hasQuery, boolean bFlag)
    {
        try {
            // Removing ".." also lowers folderCount so that items before folderCount are still
            // exactly the folders. Without bFlag, an entry that is already hidden is not replaced.
            // The removal does not notify the adapter, so callers such as loadFolder publish the
            // list afterwards.
            if (hasQuery) {
                FolderListing listing = this.folderListing;
                if (listing != null && listing.hasParent && items.size() > 0 && (bFlag || this.hiddenParentItem == null) && TextUtils.equals(items.get(0).getName(), "..")) {
                    this.hiddenParentItem = items.get(0);
                    items.remove(0);
                    this.folderListing.folderCount--;
                    return;
                }
            } else if (this.hiddenParentItem != null && !hasPlaybackItem()) {
                items.add(0, this.hiddenParentItem);
                this.folderListing.folderCount++;

                hiddenParentItem = null;

                fileAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) { }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        super.onServiceConnected(name, service);

        // Listens for meta, queue and play-state changes from the playback service. onDestroy
        // unregisters the receiver.
        IntentFilter f = new IntentFilter();
        f.addAction("com.selneria.jetaudio.metachanged");
        f.addAction("com.selneria.jetaudio.queuechanged");
        f.addAction("com.selneria.jetaudio.playstatechanged");

        Logger.registerReceiver(this, trackReceiver, f);
    }

    public BroadcastReceiver trackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The grid redraws on every broadcast, unless
                // FeatureFlags.invalidateOnMetaChangeOnly is set, in which case it redraws only on
                // meta changes.
                if (!FeatureFlags.invalidateOnMetaChangeOnly())
                    gridView.invalidateViews();

                String action = intent.getAction();

                Logger.info("FolderBrowser: TrackListListener: " + action);
                if (action.equals("com.selneria.jetaudio.metachanged")) {

                    if (FeatureFlags.invalidateOnMetaChangeOnly())
                        gridView.invalidateViews();

                    // On a track change, the tint is reapplied at once when activityState is 3.
                    // Otherwise mIsPaused is set so that onResume reapplies it.
                    refreshPlaybackWindow(true, true);

                    if (activityState == 3) {
                        applyAlbumTint(gridView, layoutStyle, backgroundBitmap);
                        return;
                    }
                    mIsPaused = true;
                    return;
                }

                // Queue and play-state changes refresh the playback window with false as its first
                // argument.
                refreshPlaybackWindow(false, true);
            } catch (Exception e) {
            }
        }
    };

    private void refreshNowPlayingHighlight() {
        try {
            MediaPlaybackService service = playbackService;
            // Highlights the playing file's path when the service is playing, then scrolls to it
            // or its folder whether or not anything is highlighted.
            if (service != null && fileAdapter != null && service.isPlaying()) {
                MediaFile2 current = playbackService.getCurrentTrack();
                if (!TextUtils.isEmpty(current.getPath())) {
                    fileAdapter.highlight(current.getPath());
                    fileAdapter.notifyDataSetChanged();
                }
            }
            scrollToCurrentItem(true, -1);
        } catch (Exception e) {
        }
    }

    private void refreshViews() {
        // Sets up the status bar, including the sort button that setupTopStatusbar makes visible,
        // and the multi-select toolbar.
        setupTopStatusbar();
        setupMultiSelectToolbar();
    }

    private void restoreScrollPosition() {
        try {
            File dir = this.currentDir;
            if (dir != null && !TextUtils.isEmpty(dir.getAbsolutePath())) {
                String absolutePath = this.currentDir.getAbsolutePath();
                // A saved state is applied once and then removed, so a later plain refresh does
                // not jump back to an old position.
                Parcelable state = scrollStates.get(absolutePath);
                if (state != null) {
                    gridView.onRestoreInstanceState(state);
                    scrollStates.remove(absolutePath);
                }
            }
        } catch (Exception e) {
        }
    }

    private void saveScrollPosition() {
        try {
            File dir = this.currentDir;
            if (dir != null && !TextUtils.isEmpty(dir.getAbsolutePath())) {
                String absolutePath = this.currentDir.getAbsolutePath();
                // Keyed by absolute path, so each folder keeps its own position, and saving again
                // replaces the older state.
                Parcelable state = gridView.onSaveInstanceState();
                scrollStates.put(absolutePath, state);
            }
        } catch (Exception e) {
        }
    }

    private void refreshAfterChange() {
        try {
            // Unchecks all items without the flag that hideMultiSelect passes, then updates the
            // bar's counts if it is visible.
            fileAdapter.setAllChecked(false, false);
            if (isMultiSelectVisible()) {
                updateMultiSelectBar(fileAdapter.getSelectedCount(), fileAdapter.getTrackCount());
            }
        } catch (Exception e) {
        }
    }

    public final void saveLastPath() {
        if (currentDir != null) {
            try {
                // Stores the canonical path with commit, which writes synchronously. A path that
                // cannot be resolved is logged and the old value is kept.
                prefs.edit().putString("last_path", currentDir.getCanonicalPath()).commit();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public final void navigateToStartFolder() {
        // Chooses the start folder in this order: the saved last_path, then the first music folder
        // with songs, then the first external folder with songs, then the external storage
        // directory.
        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String lastPath = prefs.getString("last_path", null);
        if (lastPath == null || lastPath.isEmpty()) {
            lastPath = findValidDirectory(FileUtil.getMusicDirs(this));
            if (lastPath == null) {
                lastPath = findValidDirectory(FileUtil.getExternalDirs(this));
            }
            if (lastPath != null) {
                absolutePath = lastPath;
            }
        } else {
            absolutePath = lastPath;
        }

        File file = new File(absolutePath);
        // The marker path is loaded as-is, because it does not exist on disk and the walk below
        // would otherwise climb past it.
        if (absolutePath.equals("/$$_music_root_$$")) {
            loadFolder(file, false, true, null);
            return;
        }

        // walk up until an existing folder is found
        for (; !file.exists() || !file.isDirectory(); file = file.getParentFile()) {}
        loadFolder(file, false, true, null);
    }

    public final void showMusicRootsDialog() {
        try {
            final String[] roots = MediaUtils.getMusicRoots(this, true);
            // The dialog appears only when there is more than one root. A chosen root that no
            // longer exists is ignored.
            if (roots != null && roots.length > 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.goto_default_music_folder)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setItems(roots, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                File file = new File(roots[which]);
                                if (file.exists()) {
                                    loadFolder(file, false, false, null);
                                }
                            }
                        });
                builder.create().show();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void scrollToCurrentItem(boolean force, int position) {
        // Scrolling happens when the search view was expanded, when forced, or when an explicit
        // position is given, and only if a valid playing file is known. With no position, it looks
        // for the file among the file entries, matching by id when the file has one and by path
        // otherwise, and then for a folder entry whose parent path starts the playing file's path.
        if (mIsExpanded || force || position >= 0) {
            MediaFile2 current = MediaUtils.getCurrentFile();
            if (current != null && current.isValid() && items != null && folderListing != null) {
                if (position < 0) {
                    position = -1;
                    try {
                        // look for the playing file among the files
                        if (current.isValid()) {
                            for (int index = folderListing.folderCount; index < items.size(); index++) {
                                if (current.hasId() ? items.get(index).getId() == current.getId() : items.get(index).getPath().equalsIgnoreCase(current.getPath())) {
                                    position = index;
                                    break;
                                }
                            }
                        }
                        // otherwise look for the folder that contains it
                        if (position < 0 && current.isValid()) {
                            for (int index = 0; index < folderListing.folderCount; index++) {
                                if (!TextUtils.equals(items.get(index).getName(), "..")) {
                                    String folderPath = UrlUtils.getParentPath(items.get(index).getPath());
                                    if (current.getPath().indexOf(folderPath) == 0) {
                                        position = index;
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // position stays -1 when neither search matched. How -1 is handled is up to
                // scrollToPosition.
                scrollToPosition(fileAdapter, position);
            }
        }
        // Cleared on every call, so an expanded search view causes at most one automatic scroll.
        mIsExpanded = false;
    }

    @Override
    public void handleSettingsBroadcast(String key, Intent intent) {
        super.handleSettingsBroadcast(key, intent);
        try {
            // A character set change clears cached artwork and redraws with the new set.
            if (key.equalsIgnoreCase("CharacterSetChange")) {
                ArtworkCache.clearCache();
                fileAdapter.setCharacterSet(charsetName);
                fileAdapter.notifyDataSetChanged();
                return;
            }
            if (key.equalsIgnoreCase("LayoutStyleChange")) {
                // A layout change resets the adapter when the intent carries this browser's style
                // key. A new text size updates padding and resets the adapter again.
                if (intent.getIntExtra(getSubtitle(), -1) >= 0) {
                    fileAdapter.setViewMode(layoutStyle);
                    resetAdapter(gridView, fileAdapter, false);
                }
                int newTextSize = intent.getIntExtra("layout_textsize", -1);
                if (newTextSize >= 0) {
                    textSize = newTextSize;
                    updateDrawerPadding();
                    resetAdapter(gridView, fileAdapter, true);
                    return;
                }
            } else {
                if (key.equalsIgnoreCase("ShowAlbumart")) {
                    // The intent's value wins over the stored preference for showing album art.
                    // Folder art and black-and-white mode are then applied and cached artwork is
                    // cleared.
                    boolean show = intent.hasExtra("ShowAlbumartOnFolderTab")
                            ? intent.getBooleanExtra("ShowAlbumartOnFolderTab", true)
                            : prefs.getBoolean("ShowAlbumartOnFolderTab", true);
                    fileAdapter.setAlbumArt(show, prefs.getBoolean("ShowAlbumartOnFolderTab_folder", true), albumArtBlackWhite);
                    ArtworkCache.clearCache();
                    resetAdapter(gridView, fileAdapter, true);
                    return;
                }
                if (key.equalsIgnoreCase("browser_albumart_bw")) {
                    fileAdapter.setAlbumArt(prefs.getBoolean("ShowAlbumartOnFolderTab", true),
                            prefs.getBoolean("ShowAlbumartOnFolderTab_folder", true), albumArtBlackWhite);
                    ArtworkCache.clearCache();
                    resetAdapter(gridView, fileAdapter, true);
                    return;
                }
                if (key.equalsIgnoreCase("TagChanged")) {
                    fileAdapter.notifyDataSetChanged();
                    return;
                }
                // A background setting change reloads the current folder's artwork, and does
                // nothing else.
                if (key.equalsIgnoreCase("BackgroundFlagChange")) {
                    loadBackground(currentDir);
                    return;
                }
                if (key.equalsIgnoreCase("browser_use_swipe_buttons")) {
                    fileAdapter.setSwipeButtons(prefs.getBoolean("browser_use_swipe_buttons", true));
                    resetAdapter(gridView, fileAdapter, true);
                    return;
                }
                // Uses the stored search method (default 1) and invalidates the same four artwork
                // groups as menu item 102.
                if (key.equalsIgnoreCase("album_image_search_method")) {
                    fileAdapter.setSearchMethod(prefs.getInt("album_image_search_method", 1));
                    ArtworkCache.invalidate(1);
                    ArtworkCache.invalidate(32);
                    ArtworkCache.invalidate(0);
                    ArtworkCache.invalidate(6);
                    fileAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void applyMenuOptions(Menu menu, boolean compact) {
        super.applyMenuOptions(menu, compact);
        try {
            // Common items are added before and after this browser's items. The ids here are
            // handled in handleMenuAction, and updateMenuItems later hides the file actions when
            // the folder has no files.
            addCommonMenuItems(menu, true, compact, true);
            menu.add(1, 58, 0, R.string.insertToNowPlayingPlaylist_contextmenu)
                    .setIcon(getTintedDrawable(R.drawable.ic_menu_play_next));
            menu.add(1, 28, 0, R.string.addToNowPlayingPlaylist_contextmenu)
                    .setIcon(getTintedDrawable(R.drawable.ic_menu_add_to_list));
            menu.add(1, 61, 0, R.string.play_all)
                    .setIcon(getTintedDrawable(R.drawable.ic_menu_play));
            menu.add(1, 60, 0, R.string.shuffle_all)
                    .setIcon(getTintedDrawable(R.drawable.ic_menu_shuffle));
            menu.add(2, 111, 0, R.string.add_to_favorites)
                    .setIcon(getTintedDrawable(R.drawable.ic_menu_favorite_off));
            menu.add(2, 1, 0, R.string.add_to_playlist)
                    .setIcon(getTintedDrawable(R.drawable.ic_menu_add_playlist));
            menu.add(3, 33, 0, R.string.SortMenuTitle)
                    .setIcon(getTintedDrawable(R.drawable.ic_menu_sort));
            menu.add(3, 63, 0, R.string.find)
                    .setIcon(getTintedDrawable(R.drawable.ic_menu_find));
            menu.add(3, 37, 0, R.string.goto_current_song)
                    .setIcon(getTintedDrawable(R.drawable.ic_menu_goto_current));
            if (FeatureFlags.isImageSearchEnabled()) {
                menu.add(4, 102, 0,
                        getResources().getStringArray(R.array.albumart_downloader_search_mode)[0] + "...")
                        .setIcon(getTintedDrawable(R.drawable.ic_menu_search_image));
            }
            addCommonMenuItems(menu, false, compact, true);
        } catch (Exception e) {
        }
    }

    @Override
    public void handleWebServer(Intent intent, int state) {
        super.handleWebServer(intent, state);
        // A non-negative state delays media-store change handling by 5000 ms. A negative state
        // goes back to the 2000 ms default and posts a content change.
        if (state >= 0) {
            scheduleMediaQuery(5000L);
            return;
        }
        scheduleMediaQuery(-1L);
        postContentChanged(0);
    }

    @Override
    public void onPermissionGranted(boolean granted) {
        super.onPermissionGranted(granted);
        if (granted) {
            // Permission can arrive after onCreate skipped the first load, so the start folder is
            // loaded here.
            navigateToStartFolder();
        }
    }

    @Override
    public void onMultiSelectViewReady(View view) {
        try {
            ((ImageButton) view.findViewById(R.id.idMultiSelect2_delete)).setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    public final void scheduleMediaQuery(long delay) {
        // A negative delay means the 2000 ms default. For example, -1 gives 2000, 0 gives 0 and
        // 5000 gives 5000.
        if (delay >= 0L) {
            registerContentObserver2(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, delay);
            return;
        }
        registerContentObserver2(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 2000L);
    }

    @Override
    public void setupTopStatusbar() {
        super.setupTopStatusbar();
        try {
            // The sort button is shown in the status bar for this browser. A missing view is
            // ignored.
            topStatusbar.findViewById(R.id.do_sort).setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    @Override
    public void onMediaContentChanged() {
        super.onMediaContentChanged();
        try {
            Logger.info("CONTENT: FileBrowser: ContentObserver onChange: initFileList: " + this.currentDir);
            // Cached artwork of group 5, the kind getAlbumBitmap uses for folders, is dropped
            // before reloading.
            ArtworkCache.invalidate(5);
            File dir = this.currentDir;
            if (dir != null) {
                // When the folder was removed, the nearest existing ancestor is loaded. With none
                // left, the public Music directory is loaded.
                if (!dir.exists()) {
                    // current folder is gone: go to the nearest existing parent
                    File parent = this.currentDir;
                    while (true) {
                        parent = parent.getParentFile();
                        if (parent == null) {
                            break;
                        }
                        if (parent.exists() && parent.isDirectory()) {
                            loadFolder(parent, false, false, null);
                            break;
                        }
                    }
                    if (parent == null) {
                        loadFolder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), false, false,
                                new FileListCallback() {
                                    @Override
                                    public void onResult(boolean hasItems) {
                                    }
                                });
                        return;
                    }
                    return;
                }
                // A folder that still exists is reloaded in place, with its scroll position saved
                // first.
                reloadFileList(new FileListCallback() {
                    @Override
                    public void onResult(boolean hasItems) {
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        super.onCreateContextMenu(menu, view, info);
        // Entries are added only when context menus are enabled. The header and styling are
        // applied only when getExtraMenuItems returns titles, which it does not for "/" or after
        // an exception.
        if (!contextMenuDisabled) {
            try {
                AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) info;
                String[] titles = getExtraMenuItems(menu, view.getId(), menuInfo.position, menuInfo.id);
                if (titles != null) {
                    menu.setHeaderTitle(titles[0]);
                    applyContextMenuStyle(menu);
                }
            } catch (Exception e) {
            }
        }
    }
}
