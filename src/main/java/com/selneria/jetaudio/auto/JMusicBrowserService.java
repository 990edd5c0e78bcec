/*
 * Serves the music library to media browser clients as a tree of MediaItem lists. onGetRoot picks
 * a root id for each client, and onLoadChildren passes each parent id to loadChildren, which
 * routes it by exact match or by prefix to a builder. Small menus are built and sent at once.
 * Library queries, folder scans and network listings instead detach the Result, fill a list in an
 * AsyncRunner task, and send it from onPostExecute after trimResultSize has cut it to a
 * parcel-size limit. Child ids are made with MediaIdHelper so that each browsable item leads back
 * into a matching loadChildren branch. The instance binds to MediaPlaybackService to get its
 * session token, and keeps the binding and the service reference in fields shared by the
 * connection callbacks, onGetRoot and onDestroy.
 */
package com.selneria.jetaudio.auto;

import static android.support.v4.media.MediaBrowserCompat.MediaItem.FLAG_BROWSABLE;
import static android.support.v4.media.MediaBrowserCompat.MediaItem.FLAG_PLAYABLE;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcel;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.text.TextUtils;

import androidx.media.MediaBrowserServiceCompat;

import com.selneria.jetaudio.AlbumBrowserActivity;
import com.selneria.jetaudio.ArtistBrowserActivity;
import com.selneria.jetaudio.GenreBrowserActivity;
import com.selneria.jetaudio.MediaPlaybackService;
import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.PlaylistBrowserActivity;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.TrackBrowserActivity;
import com.selneria.jetaudio.folderBrowser.JFolderBrowserWnd;
import com.selneria.jetaudio.networkBrowser.JDavUtils;
import com.selneria.jetaudio.networkBrowser.JNetworkBrowserActivity;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.ArtistListLoader;
import unnamed.AsyncRunner;
import unnamed.BuildUtils;
import unnamed.FeatureFlags;
import unnamed.AudioFileTypes;
import unnamed.BrowserEntry;
import unnamed.LatencyKeyUtil;
import unnamed.Logger;
import unnamed.RemoteAccount;
import unnamed.MediaFile2;
import unnamed.MediaIdHelper;
import unnamed.ListResult;
import unnamed.FileEntry;
import unnamed.ServerStore;
import unnamed.UrlUtils;
import unnamed.PlaylistInfo;
import unnamed.TrackInfo;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JMusicBrowserService extends MediaBrowserServiceCompat {
    /**
     * Set only from onServiceConnected through setPlaybackService, and cleared on disconnect and
     * in onDestroy. Null means the binding has not delivered a service yet, and connectMainService
     * treats that as a reason to drop the binding and bind again.
     */
    public MediaPlaybackService mPlaybackService;
    /**
     * Token of the current binding to MediaPlaybackService. It is non-null from the bindToService
     * call until onDestroy or a rebind in connectMainService releases it, and connectMainService
     * checks it so the service is not bound twice.
     */
    public MediaUtils.ServiceToken mMainConnection;
    /**
     * Opened in onCreate from the app's named preferences file and passed by onLoadChildren into
     * every loader, so it is null until onCreate has run.
     */
    public SharedPreferences mPrefs;

    /**
     * Both references start empty; connectMainService makes the playback binding later, when a
     * client is given the full root.
     */
    public JMusicBrowserService() {
        mMainConnection = null;
        mPlaybackService = null;
    }

    /**
     * Returns the folder roots shown when the folder tree is opened at the music root marker;
     * loadFolderAsync calls it only for that path.
     */
    public static List loadRootFolders(Context context) {
        List<MediaBrowserCompat.MediaItem> result = buildFolderItems(context);
        return result;
    }

    /**
     * Columns requested from the track queries whose cursors go to addCursorItems. That method
     * needs album_id, title, artist and album and throws out of its setup if one is missing, while
     * it looks up track, _data and _display_name with getColumnIndex.
     */
    public static final String[] projection = new String[] {
            "_id",
            "album_id",
            "artist_id",
            "title",
            "artist",
            "album",
            "track",
            "_data",
            "_display_name",
    };

    /**
     * Appends one playable item per cursor row to mediaItems, optionally after a shuffle item
     * placed under parentMediaId. mimsProject picks the numbering: 1 gives "$" plus row position
     * as id and a one-based position prefix on titles, 2 prefixes the track number when that
     * column exists, and any other value adds neither. Callers pass 1 for playlists, 2 for album
     * tracks and 0 for genres and all songs. The cursor is read but not closed here. Any exception
     * is logged and keeps the items appended so far.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void addCursorItems(Context context, SharedPreferences prefs,
                               Cursor cursor, String parentMediaId,
                               List<MediaBrowserCompat.MediaItem> mediaItems,
                               boolean shuffleButton, int mimsProject) {
        if (cursor != null) {
            try {
                // The shuffle item is added before any column lookup, so if a required column is
                // missing and the lookup throws, the list holds only this entry.
                if (shuffleButton) {
                    MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                            .setMediaId(MediaIdHelper.createMediaId("__SHUFFLE_ALL__", parentMediaId))
                            .setTitle(context.getString(R.string.play_shuffle))
                            .setIconUri(Uri.parse("android.resource://com.selneria.jetaudio/drawable/"
                                    + context.getResources().getResourceEntryName(R.drawable.auto_icon_shuffle_all)))
                            .build();
                    MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(description, FLAG_PLAYABLE);
                    mediaItems.add(item);
                }

                MediaDescriptionCompat description;
                MediaBrowserCompat.MediaItem item;
                // The stored character set is applied to every text field below; when nothing is
                // stored, the default name shown is used.
                String strCharacterSet = prefs.getString("CharacterSet_Flag", "8859_1");
                String unknown_artist_name = context.getString(R.string.unknown_artist_name);

                int id_index = -1;
                int album_id_index = -1;
                int title_index = -1;		// String
                int artist_index = -1;		// String
                int album_index = -1;		// String
                int track_index = -1;
                int data_index = -1;		// String
                int display_index = -1;
                int count = cursor.getCount();
                // getColumnIndexOrThrow throws IllegalArgumentException for a missing column. A
                // cursor that has audio_id therefore uses it as the item id, and any other cursor
                // falls back to _id.
                try {
                    id_index = cursor.getColumnIndexOrThrow("audio_id");
                } catch (IllegalArgumentException ex) {
                    id_index = cursor.getColumnIndexOrThrow("_id");
                }
                album_id_index = cursor.getColumnIndexOrThrow("album_id");
                title_index = cursor.getColumnIndexOrThrow("title");
                artist_index = cursor.getColumnIndexOrThrow("artist");
                album_index = cursor.getColumnIndexOrThrow("album");
                // These three lookups are optional: getColumnIndex returns -1 instead of throwing,
                // and track_index is checked against -1 before use.
                track_index = cursor.getColumnIndex("track");
                data_index = cursor.getColumnIndex("_data");
                display_index = cursor.getColumnIndex("_display_name");

                // Rows are walked by count with an explicit moveToNext at the end of each pass, so
                // each iteration must advance exactly once. An empty cursor gives zero iterations.
                cursor.moveToFirst();
                for (int i = 0; i < count; i++) {
                    long id = cursor.getLong(id_index);
                    long albid = cursor.getLong(album_id_index);
                    String title = null;
                    String subTitle = "";
                    String strData = cursor.getString(data_index);
                    String strDisplay = UrlUtils.stripExtension(cursor.getString(display_index));
                    String strItemId = Long.toString(id);
                    // In positional mode the id is the row index, so the third row gets "$2". The
                    // id then names a position within the parent list rather than a media store
                    // row.
                    if (mimsProject == 1) {
                        strItemId = "$" + i;
                    }

                    // The sign of the id sorts each row into one of three classes: negative gives
                    // -1, zero gives 0 and positive gives 1. The two non-positive classes are
                    // treated alike below.
                    int typeValue = 0;
                    if (id < 0) {
                        typeValue = -1;
                    } else if (id == 0) {
                        typeValue = 0;
                    } else {
                        typeValue = 1;
                    }

                    // items without a positive id are plain files
                    if (typeValue <= 0) {
                        // With no display name, the title falls back to the base name of the _data
                        // path. Otherwise it is the display name, whose extension was stripped
                        // above, converted with the stored character set.
                        if (TextUtils.isEmpty(strDisplay)) {
                            title = UrlUtils.getBaseName(strData, true);
                        } else {
                            title = LatencyKeyUtil.convertCharset(strDisplay, strCharacterSet);
                        }
                    } else {
                        String strTitle = cursor.getString(title_index);
                        String strArtist = cursor.getString(artist_index);
                        String strAlbum = cursor.getString(album_index);

                        // A tagged row shows its converted title. The subtitle is the artist, or
                        // the unknown-artist string when the artist is empty, followed by " / "
                        // and the album only when the album is not blank; artist "A" and album "B"
                        // give "A / B".
                        title = LatencyKeyUtil.convertCharset(strTitle, strCharacterSet);
                        subTitle = LatencyKeyUtil.decodeTextOrDefault(strArtist, unknown_artist_name, strCharacterSet);
                        if (!LatencyKeyUtil.isBlank(strAlbum)) {
                            subTitle += " / " + LatencyKeyUtil.convertCharset(strAlbum, strCharacterSet);
                        }
                    }

                    // Position numbering is one-based, so row i = 0 titled "Intro" becomes "1.
                    // Intro". Track prefixes come from Logger.formatTrackNumber applied to the
                    // integer track column.
                    if (mimsProject == 1) {
                        title = String.format("%d. %s", i + 1, title);
                    } else if (mimsProject == 2) {
                        if (track_index >= 0) {
                            int track = cursor.getInt(track_index);
                            title = String.format("%s %s", Logger.formatTrackNumber(track), title);
                        }
                    }

                    Uri albumArtUri;
                    // The icon URI points into JAutoContentProvider, by album id or by song id
                    // depending on the feature flag. Rows without a positive id are then switched
                    // to a file_path URI built from the raw _data value, because they have no
                    // library id to look up.
                    if (FeatureFlags.useAlbumArtForTracks()) {
                        albumArtUri = Uri.withAppendedPath(JAutoContentProvider.CONTENT_URI,  "album/" + albid);
                    } else {
                        albumArtUri = Uri.withAppendedPath(JAutoContentProvider.CONTENT_URI,  "song/" + id);
                    }
                    if (typeValue <= 0) {
                        albumArtUri = Uri.withAppendedPath(JAutoContentProvider.CONTENT_URI, "file_path/" + strData);
                    }

                    description = new MediaDescriptionCompat.Builder()
                            .setMediaId(MediaIdHelper.createMediaId(strItemId, parentMediaId))
                            .setTitle(title)
                            .setSubtitle(subTitle)
                            .setIconUri(albumArtUri)
                            .build();
                    item = new MediaBrowserCompat.MediaItem(description, FLAG_PLAYABLE);
                    mediaItems.add(item);
                    cursor.moveToNext();
                }
            } catch (Exception ex) {
                Logger.error(ex.toString());
            }
        }
    }

    /**
     * Works only on an ArrayList; any other List type, or any exception, leaves the list as it
     * was. Each pass keeps a prefix sized by the ratio of limit to measured size times 0.9, then
     * measures again. For example, 400 items measuring 1,000,000 bytes give 524288/1000000 =
     * 0.524, times 0.9 = 0.472, so toSize = 188 and items from index 188 on are removed.
     */
    public static void trimResultSize(List mediaItems) {
        try {
            if (mediaItems instanceof ArrayList) {
                // drop items from the end until the parceled result is below 512 KB
                int limitSize_bytes = 524288;
                int size = estimateParcelSize(mediaItems);
                while (size >= limitSize_bytes) {
                    Logger.info("AUTO: result size: TOO BIG: " + size + ", count: " + mediaItems.size());

                    float ratio = limitSize_bytes / (float)size;
                    float safetymarginRatio = 0.9f;
                    // The loop runs only when the ratio is at most 1, so with the 0.9 factor
                    // toSize is always below the current count. Each pass therefore removes at
                    // least one item and the loop ends. A single oversized item gives toSize 0 and
                    // empties the list.
                    int toSize = (int)(mediaItems.size() * ratio * safetymarginRatio);
                    toSize = Math.max(0, toSize);
                    // Clearing the tail view removes those items from the backing list in one
                    // operation.
                    mediaItems.subList(toSize, mediaItems.size()).clear();
                    if (mediaItems.size() == 0) {
                        break;
                    }
                    size = estimateParcelSize(mediaItems);
                    Logger.info("AUTO: result size: REDUCED: " + size + ", count: " + mediaItems.size());
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Matches the calling package against com.android.bluetooth, ignoring case. A null name
     * returns false because equalsIgnoreCase rejects null. buildRoot uses this check to give such
     * callers the empty root.
     */
    public static boolean isBluetoothPackage(String packageName) {
        if ("com.android.bluetooth".equalsIgnoreCase(packageName)) {
            return true;
        }
        return false;
    }

    /**
     * Same comparison for com.android.systemui, which buildRoot checks together with the
     * recent-items root hint.
     */
    public static boolean isSystemUiPackage(String packageName) {
        if ("com.android.systemui".equalsIgnoreCase(packageName)) {
            return true;
        }
        return false;
    }

    /**
     * Measures the list in the form it will travel. The items go into a Bundle under one key, the
     * Bundle is written to a pooled Parcel, and its dataSize is read before the Parcel is
     * recycled. The method returns 0 for a non-ArrayList or when writing throws, so trimResultSize
     * then treats the list as small enough.
     */
    public static int estimateParcelSize(List items) {
        try {
            if (items instanceof ArrayList) {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("items", (ArrayList)items);
                Parcel parcel = Parcel.obtain();
                parcel.writeBundle(bundle);
                int size = parcel.dataSize();
                parcel.recycle();
                return size;
            }
        } catch (Exception ex) {
        }
        return 0;
    }

    /**
     * Returns the fixed marker path that loadFolderAsync compares against, to show the list of
     * music roots instead of a real directory. The context argument is not read.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String getMusicRootId(Context context) {
        return "/$$_music_root_$$";
    }

    /**
     * Picks a gray drawable by URL type for the network root items; every type not named in the
     * switch gets the dav folder image. The drawable becomes an android.resource URI built from
     * its resource entry name.
     */
    public static Uri getNetworkIconUri(Context context, String url) {
        UrlUtils.UrlType type = UrlUtils.getUrlType(url);
        int id = R.drawable.defimage_netfolder_300_dav;
        switch (type) {
            case URLTYPE_GD:
                id = R.drawable.defimage_netfolder_300_gray_gd;
                break;
            case URLTYPE_BOX:
                id = R.drawable.defimage_netfolder_300_gray_box;
                break;
            case URLTYPE_DBX:
                id = R.drawable.defimage_netfolder_300_gray_dbx;
                break;
            case URLTYPE_MS:
                id = R.drawable.defimage_netfolder_300_gray_ms;
                break;
            case URLTYPE_PC:
                id = R.drawable.defimage_netfolder_300_gray_pc;
                break;
        }

        Uri uri = Uri.parse("android.resource://com.selneria.jetaudio/drawable/"
                + context.getResources().getResourceEntryName(id));
        return uri;
    }

    /**
     * Maps the five special playlist ids compared below to their own drawables. Any other id,
     * including each ordinary positive playlist id, gets the generic list icon. The result is an
     * android.resource URI built from the entry name.
     */
    public static Uri getPlaylistIconUri(Context context, long plid) {
        int id = R.drawable.ic_mp_playlist_list_200;
        if (plid == -1) {
            id = R.drawable.ic_mp_playlist_recently_added_200;
        } else if (plid == -10) {
            id = R.drawable.ic_mp_playlist_recently_played_200;
        } else if (plid == -11) {
            id = R.drawable.ic_mp_playlist_most_played_200;
        } else if (plid == -12) {
            id = R.drawable.ic_mp_playlist_favorite_200;
        } else if (plid == -3) {
            id = R.drawable.ic_mp_playlist_podcast_200;
        }

        Uri uri = Uri.parse("android.resource://com.selneria.jetaudio/drawable/"
                + context.getResources().getResourceEntryName(id));
        return uri;
    }


    /**
     * Chooses which root a client sees. The system UI asking with the recent-items hint gets the
     * empty root, and so does any Bluetooth client; loadChildren answers the empty root with an
     * empty list. Every other client gets the full root, and onGetRoot binds the playback service
     * only for that root.
     */
    public static MediaBrowserServiceCompat.BrowserRoot buildRoot(Context context,
                                              String clientPackageName,
                                              int clientUid,
                                              Bundle rootHints) {
        // The recent hint is read only for the system UI and only when hints were supplied, so a
        // null hints bundle falls through to the checks below.
        if (rootHints != null
                && isSystemUiPackage(clientPackageName)) {
            if (rootHints.getBoolean("android.service.media.extra.RECENT")) {
                Logger.info("MPS: MBS: OnGetRoot: EXTRA_RECENT: NONE");
                return new MediaBrowserServiceCompat.BrowserRoot("__ROOT_EMPTY__", null);
            }
        }
        if (isBluetoothPackage(clientPackageName)) {
            Logger.info("MPS: MBS: OnGetRoot: Disallowed Package: " + clientPackageName);
            return new MediaBrowserServiceCompat.BrowserRoot("__ROOT_EMPTY__", null);
        }
        return new MediaBrowserServiceCompat.BrowserRoot("__ROOT__", null);
    }


    /**
     * Routes a parent id to its builder. Synchronous branches store a list in mediaItems, which is
     * trimmed and sent at the end. Asynchronous branches leave mediaItems null because the called
     * loader detaches result and sends later, so each request is answered once. The exact match
     * for a category id must stay ahead of its startsWith test, because the bare id also starts
     * with itself. For example, "__BY_PLAYLIST__" lists playlists, while a longer id with that
     * prefix lists one playlist's tracks.
     */
    public static void loadChildren(Context context, SharedPreferences prefs,
                     String parentMediaId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        List<MediaBrowserCompat.MediaItem> mediaItems = null;
        if ("__ROOT__".equals(parentMediaId)) {
            Logger.info("MPS: MBS: OnLoadChildren.ROOT");
            mediaItems = buildRootItems(context, prefs);
        } else if ("__ROOT_RECENT__".equals(parentMediaId)) {
            Logger.info("MPS: MBS: OnLoadChildren.RECENT");
            mediaItems = buildRecentItems(context, prefs);

        } else if ("__ROOT_EMPTY__".equals(parentMediaId)) {
            Logger.info("MPS: MBS: OnLoadChildren.EMPTY");
            mediaItems = new ArrayList<>();
        } else if ("__BY_PLAYLIST__".equals(parentMediaId)) {
            Logger.info("MPS: MBS: OnLoadChildren.PLAYLISTS");
            loadPlaylistsAsync(context, result);
        } else if (parentMediaId.startsWith("__BY_PLAYLIST__")) {
            Logger.info("MPS: MBS: OnLoadChildren.PLAYLISTS 2");
            loadPlaylistTracksAsync(context, prefs, parentMediaId, result);
        } else if ("__BY_ARTIST__".equals(parentMediaId)) {
            Logger.info("MPS: MBS: OnLoadChildren.ARTIST");
            loadArtistsAsync(context, prefs, result);
        } else if (parentMediaId.startsWith("__BY_ARTIST__")) {
            Logger.info("MPS: MBS: OnLoadChildren.ARTIST - ALBUM");
            loadArtistAlbumsAsync(context, prefs, parentMediaId, result);
        } else if ("__BY_ALBUM__".equals(parentMediaId)) {
            Logger.info("MPS: MBS: OnLoadChildren.ALBUM");
            loadAlbumsAsync(context, prefs, -1, result);
        } else if (parentMediaId.startsWith("__BY_ALBUM__")) {
            Logger.info("MPS: MBS: OnLoadChildren.ALBUM 2");
            loadAlbumTracksAsync(context, prefs, parentMediaId, result);
        } else if ("__BY_SONG__".equals(parentMediaId)) {
            Logger.info("MPS: MBS: OnLoadChildren.ARTIST");
            loadSongsAsync(context, prefs, result);

        } else if ("__BY_ALBUMARTIST__".equals(parentMediaId)) {
            Logger.info("MPS: MBS: OnLoadChildren.ALBUMARTIST");
            loadAlbumArtistsAsync(context, prefs, result);
        } else if (parentMediaId.startsWith("__BY_ALBUMARTIST__")) {
            Logger.info("MPS: MBS: OnLoadChildren.ALBUMARTIST 2");
            loadAlbumArtistAlbumsAsync(context, prefs, parentMediaId, result);
        } else if ("__BY_COMPILATION__".equals(parentMediaId)) {
            Logger.info("MPS: MBS: OnLoadChildren.COMPILATION");
            loadCompilationsAsync(context, prefs, result);
        } else if (parentMediaId.startsWith("__BY_COMPILATION__")) {
            // Compilation children are routed to the album-track loader, the same one used for
            // album ids.
            Logger.info("MPS: MBS: OnLoadChildren.COMPILATION 2");
            loadAlbumTracksAsync(context, prefs, parentMediaId, result);

        } else if ("__BY_COMPOSER__".equals(parentMediaId)) {
            Logger.info("MPS: MBS: OnLoadChildren.COMPOSER");
            loadComposersAsync(context, prefs, result);
        } else if (parentMediaId.startsWith("__BY_COMPOSER__")) {
            Logger.info("MPS: MBS: OnLoadChildren.COMPOSER 2");
            loadComposerTracksAsync(context, prefs, parentMediaId, result);
        } else if ("__BY_GENRE__".equals(parentMediaId)) {
            Logger.info("MPS: MBS: OnLoadChildren.GENRE");
            loadGenresAsync(context, prefs, result);

        } else if (parentMediaId.startsWith("__BY_GENRE__")) {
            Logger.info("MPS: MBS: OnLoadChildren.GENRE 2");
            loadGenreTracksAsync(context, prefs, parentMediaId, result);
        } else if (parentMediaId.startsWith("__BY_FOLDER__")) {
            Logger.info("MPS: MBS: OnLoadChildren.FOLDER -> " + parentMediaId);
            loadFolderAsync(context, prefs, parentMediaId, result);

        } else if (parentMediaId.startsWith("__BY_NETWORK__")) {
            Logger.info("MPS: MBS: OnLoadChildren.NETWORK -> " + parentMediaId);
            loadNetworkAsync(context, prefs, parentMediaId, result);
        } else {
            Logger.info("MPS: MBS: Skipping unmatched parentMediaId: " + parentMediaId);
            mediaItems = new ArrayList<>();
        }

        // Null here means an async loader has taken over result; sending again would answer the
        // same request twice.
        if (mediaItems != null) {
            trimResultSize(mediaItems);
            result.sendResult(mediaItems);
        }
    }

    /**
     * Builds browsable album items for one artist from a sorted album cursor, and closes the
     * cursor in every case. Lookups accept album_id or _id for the album and numsongs_by_artist or
     * numsongs for the count. minyear, artist and album are required, so a missing one ends the
     * method with an empty list after logging. Each item's id is a "__BY_ALBUM__" category, which
     * loadChildren sends to loadAlbumTracksAsync. Its subtitle is the artist with the year
     * appended.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static List<MediaBrowserCompat.MediaItem> queryAlbumsOfArtist(Context context,
                              SharedPreferences prefs, long artistId) {
        Cursor cursor = null;
        List<MediaBrowserCompat.MediaItem> albumItems = new ArrayList<>();
        try {
            cursor = AlbumBrowserActivity.queryArtistAlbumsSorted(context, artistId, true);
            if (cursor != null) {
                MediaDescriptionCompat description;
                MediaBrowserCompat.MediaItem item;

                String strCharacterSet = prefs.getString("CharacterSet_Flag", "8859_1");
                String unknown_album_name = context.getString(R.string.unknown_album_name);
                String unknown_artist_name = context.getString(R.string.unknown_artist_name);

                int albumIdIndex = -1;
                int artistIndex = -1;
                int albumIndex = -1;
                int yearIndex = -1;
                int nSongsIndex = -1;
                int count = cursor.getCount();
                albumIdIndex = cursor.getColumnIndex("album_id");
                if (albumIdIndex < 0) {
                    albumIdIndex = cursor.getColumnIndexOrThrow("_id");
                }
                artistIndex = cursor.getColumnIndexOrThrow("artist");
                albumIndex = cursor.getColumnIndexOrThrow("album");
                yearIndex = cursor.getColumnIndexOrThrow("minyear");
                nSongsIndex = cursor.getColumnIndex("numsongs_by_artist");
                if (nSongsIndex < 0) {
                    nSongsIndex = cursor.getColumnIndex("numsongs");
                }
                cursor.moveToFirst();

                for (int i = 0; i < count; i++) {
                    long albumid = cursor.getLong(albumIdIndex);
                    String artist = cursor.getString(artistIndex);
                    String album = cursor.getString(albumIndex);
                    int year = cursor.getInt(yearIndex);
                    int nCountSongs = cursor.getInt(nSongsIndex);

                    // An empty album or artist name falls back to the localized unknown string;
                    // otherwise the text is converted with the stored character set.
                    String title = LatencyKeyUtil.decodeTextOrDefault(album, unknown_album_name, strCharacterSet);
                    String subTitle = LatencyKeyUtil.decodeTextOrDefault(artist, unknown_artist_name, strCharacterSet);
                    subTitle = LatencyKeyUtil.appendYear(subTitle, year);

                    Uri albumArtUri = Uri.withAppendedPath(JAutoContentProvider.CONTENT_URI, "album/" + albumid);
                    description = new MediaDescriptionCompat.Builder()
                            .setMediaId(MediaIdHelper.createCategoryId("__BY_ALBUM__", Long.toString(albumid)))
                            .setTitle(title)
                            .setSubtitle(subTitle)
                            .setIconUri(albumArtUri)
                            .build();
                    item = new MediaBrowserCompat.MediaItem(description, FLAG_BROWSABLE);
                    albumItems.add(item);

                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            Logger.error(ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return albumItems;
    }

    /**
     * Asynchronous album listing for the whole library view; loadChildren passes -1 as artistId,
     * which goes unchanged to queryArtistAlbumsSorted. result is detached before the task starts,
     * so onLoadChildren can return without answering. onPostExecute then trims and sends whatever
     * doInBackground collected, which is an empty list if the query failed.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void loadAlbumsAsync(final Context context, final SharedPreferences prefs, final long artistId,
                                MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.detach();
        AsyncRunner.execute(true, new AsyncRunner.Task() {
            // Shared by the two callbacks: doInBackground fills it, and onPostExecute trims and
            // sends it.
            List<MediaBrowserCompat.MediaItem> results = new ArrayList<>();

            @Override
            public boolean doInBackground() {
                Cursor cursor = null;
                try {
                    cursor = AlbumBrowserActivity.queryArtistAlbumsSorted(context, artistId, true);
                    if (cursor != null) {
                        MediaDescriptionCompat description;
                        MediaBrowserCompat.MediaItem item;

                        String strCharacterSet = prefs.getString("CharacterSet_Flag", "8859_1");
                        String unknown_album_name = context.getString(R.string.unknown_album_name);
                        String unknown_artist_name = context.getString(R.string.unknown_artist_name);

                        int albumIdIndex = -1;
                        int artistIndex = -1;
                        int albumIndex = -1;
                        int yearIndex = -1;
                        int nSongsIndex = -1;
                        int count = cursor.getCount();
                        albumIdIndex = cursor.getColumnIndex("album_id");
                        if (albumIdIndex < 0) {
                            albumIdIndex = cursor.getColumnIndexOrThrow("_id");
                        }
                        artistIndex = cursor.getColumnIndexOrThrow("artist");
                        albumIndex = cursor.getColumnIndexOrThrow("album");
                        yearIndex = cursor.getColumnIndexOrThrow("minyear");
                        nSongsIndex = cursor.getColumnIndex("numsongs_by_artist");
                        if (nSongsIndex < 0) {
                            nSongsIndex = cursor.getColumnIndex("numsongs");
                        }
                        cursor.moveToFirst();

                        for (int i = 0; i < count; i++) {
                            long albumid = cursor.getLong(albumIdIndex);
                            String artist = cursor.getString(artistIndex);
                            String album = cursor.getString(albumIndex);
                            int year = cursor.getInt(yearIndex);
                            int nCountSongs = cursor.getInt(nSongsIndex);

                            String title = LatencyKeyUtil.decodeTextOrDefault(album, unknown_album_name, strCharacterSet);
                            String subTitle = LatencyKeyUtil.decodeTextOrDefault(artist, unknown_artist_name, strCharacterSet);
                            subTitle = LatencyKeyUtil.appendYear(subTitle, year);

                            Uri albumArtUri = Uri.withAppendedPath(JAutoContentProvider.CONTENT_URI, "album/" + albumid);
                            description = new MediaDescriptionCompat.Builder()
                                    .setMediaId(MediaIdHelper.createCategoryId("__BY_ALBUM__", Long.toString(albumid)))
                                    .setTitle(title)
                                    .setSubtitle(subTitle)
                                    .setIconUri(albumArtUri)
                                    .build();
                            item = new MediaBrowserCompat.MediaItem(description, FLAG_BROWSABLE);
                            results.add(item);

                            cursor.moveToNext();
                        }
                    }
                } catch (Exception ex) {
                    Logger.error(ex.toString());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return true;
            }

            @Override
            public void onPostExecute(boolean ret) {
                trimList(results);
                result.sendResult(results);
            }
        });
    }

    /**
     * Lists album artists from ArtistListLoader group kind 2 as browsable items. The subtitle
     * shows only the album count when the layout preference is "1", and both album and track
     * counts otherwise. A non-numeric preference makes Integer.valueOf throw, which is logged and
     * leaves the list empty. The media id carries the raw group name, so
     * loadAlbumArtistAlbumsAsync gets it back as its filter value.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void loadAlbumArtistsAsync(final Context context, final SharedPreferences prefs,
                            MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.detach();
        AsyncRunner.execute(true, new AsyncRunner.Task() {
            List<MediaBrowserCompat.MediaItem> results = new ArrayList<>();
            int style = FLAG_BROWSABLE;

            @Override
            public boolean doInBackground() {
                try {
                    String strLayoutStyle = prefs.getString("auto_layout_style_albumartist", "1");
                    int nLayoutStyle = Integer.valueOf(strLayoutStyle);

                    ArrayList<ArtistListLoader.ArtistGroup> al_albumartist = ArtistListLoader.load(context, 2, null, null);
                    String strCharacterSet = prefs.getString("CharacterSet_Flag", "8859_1");
                    String unknown_artist_name = context.getString(R.string.unknown_artist_name);

                    for (ArtistListLoader.ArtistGroup ar : al_albumartist) {
                        String title = LatencyKeyUtil.decodeTextOrDefault(ar.name, unknown_artist_name, strCharacterSet);
                        String subTitle = null;
                        if (nLayoutStyle == 1) {
                            subTitle = LatencyKeyUtil.formatAlbumCount(context, ar.albums.size());
                        } else {
                            subTitle = LatencyKeyUtil.formatAlbumTrackCount(context, ar.albums.size(), ar.trackCount);
                        }
                        String artName = ar.buildIdList(100);

                        // The displayed name is converted to UTF-8 and URL-encoded before going
                        // into the icon path. A slash or other reserved character in a name
                        // therefore stays inside one path segment of the JAutoContentProvider URI.
                        String artistUtf8 = LatencyKeyUtil.toUtf8(title);
                        String encodedArtistUtf8 = URLEncoder.encode(artistUtf8, "utf-8");
                        Logger.info("AUTO: browser: albumartist: " + encodedArtistUtf8);

                        Uri av_uri = Uri.withAppendedPath(JAutoContentProvider.CONTENT_URI,
                                "albumartist/" + encodedArtistUtf8 + "/" + artName);
                        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                                .setMediaId(MediaIdHelper.createCategoryId("__BY_ALBUMARTIST__", ar.name))
                                .setTitle(title)
                                .setSubtitle(subTitle)
                                .setIconUri(av_uri)
                                .build();
                        MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(description, style);
                        results.add(item);
                    }
                } catch (Exception ex) {
                    Logger.error(ex.toString());
                }
                return true;
            }

            @Override
            public void onPostExecute(boolean ret) {
                trimList(results);
                result.sendResult(results);
            }
        });
    }

    /**
     * Shows the albums of one album artist: the category value of parentId goes to getAlbumsByKind
     * with kind 2, and a shuffle item for the same album-artist category is inserted at the top.
     * results is replaced by the returned list, so that list must accept add(0, ...);
     * queryAlbumsByKind returns an ArrayList. If anything throws before the replacement, the
     * initial empty list is sent.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void loadAlbumArtistAlbumsAsync(final Context context, final SharedPreferences prefs,
                              final String parentId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.detach();
        AsyncRunner.execute(true, new AsyncRunner.Task() {
            List<MediaBrowserCompat.MediaItem> results = new ArrayList<>();

            @Override
            public boolean doInBackground() {
                try {
                    String id = MediaIdHelper.getCategoryValue(parentId);
                    List<MediaBrowserCompat.MediaItem> items = getAlbumsByKind(context, prefs, id, 2);
                    results = items;
                    String parentMediaId = MediaIdHelper.createCategoryId("__BY_ALBUMARTIST__", id);
                    results.add(0, new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                            .setMediaId(MediaIdHelper.createMediaId("__SHUFFLE_ALL__", parentMediaId))
                            .setTitle(context.getString(R.string.play_shuffle))
                            .setIconUri(Uri.parse("android.resource://com.selneria.jetaudio/drawable/"
                                    + context.getResources().getResourceEntryName(R.drawable.auto_icon_shuffle_all)))
                            .build(), FLAG_PLAYABLE));

                } catch (Exception ex) {
                    Logger.error(ex.toString());
                }

                return true;
            }

            @Override
            public void onPostExecute(boolean ret) {
                trimList(results);
                result.sendResult(results);
            }
        });
    }

    /**
     * Lists one album's tracks with a leading shuffle item and track-number prefixes (mode 2). The
     * album id is parsed with Long.valueOf, so a non-numeric id throws, is logged and gives an
     * empty list. The cursor is closed in finally because addCursorItems leaves it open. The
     * tracks' parent id is rebuilt under "__BY_ALBUM__" even when the request came through the
     * compilation prefix.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void loadAlbumTracksAsync(final Context context, final SharedPreferences prefs, final String parentId,
                            MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.detach();
        AsyncRunner.execute(true, new AsyncRunner.Task() {
            List<MediaBrowserCompat.MediaItem> results = new ArrayList<>();

            @Override
            public boolean doInBackground() {
                Cursor cursor = null;
                try {
                    String albumId = MediaIdHelper.getCategoryValue(parentId);
                    cursor = TrackBrowserActivity.queryTracks(context, projection, -1,
                            Long.valueOf(albumId), -1, true, false);
                    addCursorItemsTo(context, prefs, cursor, MediaIdHelper.createCategoryId("__BY_ALBUM__", albumId), results, true, 2);
                } catch (Exception ex) {
                    Logger.error(ex.toString());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return true;
            }

            @Override
            public void onPostExecute(boolean ret) {
                trimList(results);
                result.sendResult(results);
            }
        });
    }

    /**
     * Gives playlist items their icon by delegating to getPlaylistIconUri.
     */
    public static Uri getPlaylistUri(Context context, long id) {
        Uri uri = getPlaylistIconUri(context, id);
        return uri;
    }

    /**
     * Lists playlists as browsable items, reading _id and name from the playlist cursor. The name
     * is shown as stored, without the character-set conversion the other lists apply. Each id
     * becomes a "__BY_PLAYLIST__" category that loadChildren routes to loadPlaylistTracksAsync.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void loadPlaylistsAsync(final Context context,
                                MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.detach();
        AsyncRunner.execute(true, new AsyncRunner.Task() {
            List<MediaBrowserCompat.MediaItem> results = new ArrayList<>();

            @Override
            public boolean doInBackground() {
                Cursor cursor = null;
                try {
                    cursor = PlaylistBrowserActivity.queryPlaylistsSimple(context,
                            false, true, true, false, false);
                    if (cursor != null) {
                        MediaDescriptionCompat description;
                        MediaBrowserCompat.MediaItem item;
                        int id_index = -1;
                        int name_index = -1;

                        int count = cursor.getCount();
                        id_index = cursor.getColumnIndexOrThrow("_id");
                        name_index = cursor.getColumnIndexOrThrow("name");
                        cursor.moveToFirst();
                        for (int i = 0; i < count; i++) {
                            long id = cursor.getLong(id_index);
                            String name = cursor.getString(name_index);
                            Uri uri = getPlaylistUri(context, id);
                            description = new MediaDescriptionCompat.Builder()
                                    .setMediaId(MediaIdHelper.createCategoryId("__BY_PLAYLIST__", Long.toString(id)))
                                    .setTitle(name)
                                    .setIconUri(uri)
                                    .build();
                            item = new MediaBrowserCompat.MediaItem(description, FLAG_BROWSABLE);
                            results.add(item);
                            cursor.moveToNext();
                        }
                    }
                } catch (Exception ex) {
                    Logger.error(ex.toString());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return true;
            }

            @Override
            public void onPostExecute(boolean ret) {
                trimList(results);
                result.sendResult(results);
            }
        });
    }

    /**
     * Lists one playlist's tracks in positional mode, so items get ids "$0", "$1" and so on, with
     * numbered titles. An id therefore refers to the entry's place in this playlist. A shuffle
     * item is added first, and the cursor is closed here.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void loadPlaylistTracksAsync(final Context context, final SharedPreferences prefs, final String parentId,
                                        MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.detach();
        AsyncRunner.execute(true, new AsyncRunner.Task() {
            List<MediaBrowserCompat.MediaItem> results = new ArrayList<>();

            @Override
            public boolean doInBackground() {
                Cursor cursor = null;
                try {
                    String id = MediaIdHelper.getCategoryValue(parentId);
                    cursor = TrackBrowserActivity.playlistCursor(context, projection, Long.valueOf(id), null, true);
                    addCursorItemsTo(context, prefs, cursor, MediaIdHelper.createCategoryId("__BY_PLAYLIST__", id), results, true, 1);
                } catch (Exception ex) {
                    Logger.error(ex.toString());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return true;
            }

            @Override
            public void onPostExecute(boolean ret) {
                trimList(results);
                result.sendResult(results);
            }
        });
    }

    /**
     * Builds the recent-items list from the saved play queue. The entry at the stored "curpos"
     * index becomes the single playable item, titled and subtitled like a library track. If the
     * queue is missing or empty, or the entry has no path, a plain shuffle-all item is returned
     * instead. Any exception is logged and the list is returned as it stands, which skips the
     * fallback when the throw comes before it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static List<MediaBrowserCompat.MediaItem> buildRecentItems(Context context, SharedPreferences prefs) {
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        TrackInfo psd = null;
        try {
            ArrayList<MediaFile2> al = MediaPlaybackService.loadQueue(context);
            int curidx = prefs.getInt("curpos", 0);
            if (al != null) {
                if (al.size() > 0) {
                    // An out-of-range saved position, such as 7 in a queue of 5, is reset to the
                    // first entry instead of failing.
                    if (curidx < 0 || curidx >= al.size()) {
                        curidx = 0;
                    }
                    MediaFile2 item = al.get(curidx);
                    psd = new TrackInfo(context, null, item, false);
                    if (psd.hasPath()) {
                        String strCharacterSet = prefs.getString("CharacterSet_Flag", "8859_1");
                        String unknown_artist_name = context.getString(R.string.unknown_artist_name);

                        String strTitle = LatencyKeyUtil.convertCharset(psd.getTitle(), strCharacterSet);
                        String strArtist = LatencyKeyUtil.decodeTextOrDefault(psd.getArtist(), unknown_artist_name, strCharacterSet);
                        String strAlbum = psd.getAlbum();
                        String infoText = strArtist;
                        if (!LatencyKeyUtil.isBlank(strAlbum)) {
                            infoText += " / " + LatencyKeyUtil.convertCharset(strAlbum, strCharacterSet);
                        }

                        // A queue entry without a media store id gets a file_path icon built from
                        // its path, the same treatment addCursorItems gives untagged rows.
                        Uri av_uri = Uri.withAppendedPath(JAutoContentProvider.CONTENT_URI, "song/" + psd.getId());
                        if (psd.hasMediaId() == false) {
                            av_uri = Uri.withAppendedPath(JAutoContentProvider.CONTENT_URI, "file_path/" + psd.getPath());
                        }

                        // The item is addressed by queue position, "$" plus the index, under a
                        // playlist category with the fixed id shown, so the same positional scheme
                        // as playlist tracks applies.
                        String parentMediaId = MediaIdHelper.createCategoryId("__BY_PLAYLIST__", Long.toString(-4L));
                        String strItemId = "$" + curidx;
                        Logger.info("MPS: MBS: loadChildrent_recent: " + strTitle + ", " + parentMediaId + ", " + strItemId);
                        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                                .setMediaId(MediaIdHelper.createMediaId(strItemId, parentMediaId))
                                .setTitle(strTitle)
                                .setSubtitle(infoText)
                                .setIconUri(av_uri)
                                .build();
                        MediaBrowserCompat.MediaItem item2 = new MediaBrowserCompat.MediaItem(description, FLAG_PLAYABLE);
                        mediaItems.add(item2);
                    }
                }
            }
            if (mediaItems.size() == 0) {
                Logger.info("MPS: MBS: loadChildrent_recent: DEFAULT");
                MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                        .setMediaId("__SHUFFLE_ALL__")
                        .setTitle(context.getString(R.string.shuffle_all))
                        .setIconUri(Uri.parse("android.resource://com.selneria.jetaudio/drawable/"
                                + context.getResources().getResourceEntryName(R.drawable.auto_icon_shuffle_all)))
                        .build();
                MediaBrowserCompat.MediaItem item3 = new MediaBrowserCompat.MediaItem(description, FLAG_PLAYABLE);
                mediaItems.add(item3);
            }
        } catch (Exception ex) {
            Logger.error(ex.toString());
        }
        return mediaItems;
    }

    /**
     * Writes the browsable and playable content-style hint keys into bundle, from an integer
     * stored as a string preference. Value 1 sets the browsable hint to 2 and the playable hint to
     * 1; any other number sets both to 1. A value that does not parse makes Integer.valueOf throw,
     * which is logged and leaves the bundle without either key.
     */
    public static void putContentStyleHints(Bundle bundle, SharedPreferences prefs, String styleKey, String styleDefValue) {
        try {
            String strStyleValue = prefs.getString(styleKey, styleDefValue);
            int nStyleValue = Integer.valueOf(strStyleValue);
            if (nStyleValue == 1) {
                bundle.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 2);
                bundle.putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 1);
            } else {
                bundle.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 1);
                bundle.putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 1);
            }
        } catch (Exception ex) {
            Logger.error(ex.toString());
        }
    }

    /**
     * Builds the top menu: play-all and shuffle-all first, then the eight standard categories
     * ordered by their display preferences. Enabled categories come first in fixed order, and the
     * disabled ones are then appended in the same order. A preference therefore moves a category
     * rather than hiding it. nEnabledEnd records the boundary, so each optional feature-flagged
     * menu can be inserted at the end of the enabled block or appended at the very end.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static List<MediaBrowserCompat.MediaItem> buildRootItems(Context context, SharedPreferences prefs) {
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        MediaBrowserCompat.MediaItem item;

        item = new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                .setMediaId("__PLAY_ALL__")
                .setTitle(context.getString(R.string.play_all))
                .setIconUri(Uri.parse("android.resource://com.selneria.jetaudio/drawable/"
                        + context.getResources().getResourceEntryName(R.drawable.auto_icon_play_all)))
                .build(), FLAG_PLAYABLE);
        mediaItems.add(item);

        item = new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                .setMediaId("__SHUFFLE_ALL__")
                .setTitle(context.getString(R.string.shuffle_all))
                .setIconUri(Uri.parse("android.resource://com.selneria.jetaudio/drawable/"
                        + context.getResources().getResourceEntryName(R.drawable.auto_icon_shuffle_all)))
                .build(), FLAG_PLAYABLE);
        mediaItems.add(item);

        // The defaults differ: when unset, artists, albums and playlists go in the enabled block,
        // while songs, genres, folders and network do not.
        boolean bArtists = prefs.getBoolean("auto_display_artists", true);
        if (bArtists) {
            Bundle bundle = new Bundle();
            putContentStyleHints(bundle, prefs, "auto_layout_style_artist", "1");
            item = new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                    .setMediaId("__BY_ARTIST__")
                    .setTitle(context.getString(R.string.artists_title))
                    .setIconUri(Uri.parse("android.resource://com.selneria.jetaudio/drawable/"
                            + context.getResources().getResourceEntryName(R.drawable.auto_icon_artist)))
                    .setExtras(bundle)
                    .build(), FLAG_BROWSABLE);
            mediaItems.add(item);
        }

        boolean bAlbums = prefs.getBoolean("auto_display_albums", true);
        if (bAlbums) {
            Bundle bundle = new Bundle();
            putContentStyleHints(bundle, prefs, "auto_layout_style_album", "1");
            item = new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                    .setMediaId("__BY_ALBUM__")
                    .setTitle(context.getString(R.string.albums_title))
                    .setIconUri(Uri.parse("android.resource://com.selneria.jetaudio/drawable/"
                            + context.getResources().getResourceEntryName(R.drawable.auto_icon_album)))
                    .setExtras(bundle)
                    .build(), FLAG_BROWSABLE);
            mediaItems.add(item);
        }

        boolean bSongs = prefs.getBoolean("auto_display_songs", false);
        if (bSongs) {
            item = new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                    .setMediaId("__BY_SONG__")
                    .setTitle(context.getString(R.string.tracks_title))
                    .setIconUri(Uri.parse("android.resource://com.selneria.jetaudio/drawable/"
                            + context.getResources().getResourceEntryName(R.drawable.auto_icon_track)))
                    .build(), FLAG_BROWSABLE);
            mediaItems.add(item);
        }

        boolean bPlaylist = prefs.getBoolean("auto_display_playlists", true);
        if (bPlaylist) {
            item = new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                    .setMediaId("__BY_PLAYLIST__")
                    .setTitle(context.getString(R.string.playlists_title))
                    .setIconUri(Uri.parse("android.resource://com.selneria.jetaudio/drawable/"
                            + context.getResources().getResourceEntryName(R.drawable.auto_icon_playlist_2)))
                    .build(), FLAG_BROWSABLE);
            mediaItems.add(item);
        }

        boolean bGenres = prefs.getBoolean("auto_display_genre", false);
        if (bGenres) {
            item = new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                    .setMediaId("__BY_GENRE__")
                    .setTitle(context.getString(R.string.genre_title))
                    .setIconUri(Uri.parse("android.resource://com.selneria.jetaudio/drawable/"
                            + context.getResources().getResourceEntryName(R.drawable.auto_icon_genre)))
                    .build(), FLAG_BROWSABLE);
            mediaItems.add(item);
        }

        boolean bFolder = prefs.getBoolean("auto_display_folder", false);
        if (bFolder) {
            item = new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                    .setMediaId("__BY_FOLDER__")
                    .setTitle(context.getString(R.string.folder_menu))
                    .setIconUri(Uri.parse("android.resource://com.selneria.jetaudio/drawable/"
                            + context.getResources().getResourceEntryName(R.drawable.auto_icon_folder)))
                    .build(), FLAG_BROWSABLE);
            mediaItems.add(item);
        }

        boolean bNetwork = prefs.getBoolean("auto_display_network", false);
        if (bNetwork) {
            item = new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                    .setMediaId("__BY_NETWORK__")
                    .setTitle(context.getString(R.string.cloud_menu))
                    .setIconUri(Uri.parse("android.resource://com.selneria.jetaudio/drawable/"
                            + context.getResources().getResourceEntryName(R.drawable.auto_icon_cloud)))
                    .build(), FLAG_BROWSABLE);
            mediaItems.add(item);
        }

        // For example, with artists, albums and playlists enabled and the rest off, the list so
        // far holds play-all, shuffle-all, artists, albums and playlists, so nEnabledEnd is 5.
        int nEnabledEnd = mediaItems.size();
        if (bArtists == false) {
            Bundle bundle = new Bundle();
            putContentStyleHints(bundle, prefs, "auto_layout_style_artist", "1");
            item = new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                    .setMediaId("__BY_ARTIST__")
                    .setTitle(context.getString(R.string.artists_title))
                    .setIconUri(Uri.parse("android.resource://com.selneria.jetaudio/drawable/"
                            + context.getResources().getResourceEntryName(R.drawable.auto_icon_artist)))
                    .setExtras(bundle)
                    .build(), FLAG_BROWSABLE);
            mediaItems.add(item);
        }

        if (bAlbums == false) {
            Bundle bundle = new Bundle();
            putContentStyleHints(bundle, prefs, "auto_layout_style_album", "1");
            item = new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                    .setMediaId("__BY_ALBUM__")
                    .setTitle(context.getString(R.string.albums_title))
                    .setIconUri(Uri.parse("android.resource://com.selneria.jetaudio/drawable/"
                            + context.getResources().getResourceEntryName(R.drawable.auto_icon_album)))
                    .setExtras(bundle)
                    .build(), FLAG_BROWSABLE);
            mediaItems.add(item);
        }

        if (bSongs == false) {
            item = new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                    .setMediaId("__BY_SONG__")
                    .setTitle(context.getString(R.string.tracks_title))
                    .setIconUri(Uri.parse("android.resource://com.selneria.jetaudio/drawable/"
                            + context.getResources().getResourceEntryName(R.drawable.auto_icon_track)))
                    .build(), FLAG_BROWSABLE);
            mediaItems.add(item);
        }

        if (bPlaylist == false) {
            item = new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                    .setMediaId("__BY_PLAYLIST__")
                    .setTitle(context.getString(R.string.playlists_title))
                    .setIconUri(Uri.parse("android.resource://com.selneria.jetaudio/drawable/"
                            + context.getResources().getResourceEntryName(R.drawable.auto_icon_playlist_2)))
                    .build(), FLAG_BROWSABLE);
            mediaItems.add(item);
        }

        if (bGenres == false) {
            item = new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                    .setMediaId("__BY_GENRE__")
                    .setTitle(context.getString(R.string.genre_title))
                    .setIconUri(Uri.parse("android.resource://com.selneria.jetaudio/drawable/"
                            + context.getResources().getResourceEntryName(R.drawable.auto_icon_genre)))
                    .build(), FLAG_BROWSABLE);
            mediaItems.add(item);
        }

        if (bFolder == false) {
            item = new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                    .setMediaId("__BY_FOLDER__")
                    .setTitle(context.getString(R.string.folder_menu))
                    .setIconUri(Uri.parse("android.resource://com.selneria.jetaudio/drawable/"
                            + context.getResources().getResourceEntryName(R.drawable.auto_icon_folder)))
                    .build(), FLAG_BROWSABLE);
            mediaItems.add(item);
        }

        if (bNetwork == false) {
            item = new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                    .setMediaId("__BY_NETWORK__")
                    .setTitle(context.getString(R.string.cloud_menu))
                    .setIconUri(Uri.parse("android.resource://com.selneria.jetaudio/drawable/"
                            + context.getResources().getResourceEntryName(R.drawable.auto_icon_cloud)))
                    .build(), FLAG_BROWSABLE);
            mediaItems.add(item);
        }

        if (FeatureFlags.hasAlbumArtistMenu()) {
            boolean bAlbumArtist = prefs.getBoolean("auto_display_albumartist", false);
            {
                Bundle bundle = new Bundle();
                putContentStyleHints(bundle, prefs, "auto_layout_style_albumartist", "1");
                item = new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                        .setMediaId("__BY_ALBUMARTIST__")
                        .setTitle(context.getString(R.string.albumartist_menu))
                        .setIconUri(Uri.parse("android.resource://com.selneria.jetaudio/drawable/"
                                + context.getResources().getResourceEntryName(R.drawable.auto_icon_albumartist)))
                        .setExtras(bundle)
                        .build(), FLAG_BROWSABLE);
                // An enabled menu is inserted at nEnabledEnd and the counter moves past it, so the
                // next enabled menu lands right after it. Continuing the example, an enabled
                // album-artist menu goes to index 5 and nEnabledEnd becomes 6; a disabled one is
                // appended after network.
                mediaItems.add(bAlbumArtist ? nEnabledEnd++ : mediaItems.size(), item);
            }
        }

        // Compilation and composer menus follow the same rule, so the enabled optional menus keep
        // the order album artist, compilation, composer.
        if (FeatureFlags.hasCompilationMenu()) {
            boolean bCompilation = prefs.getBoolean("auto_display_compilation", false);
            {
                Bundle bundle = new Bundle();
                putContentStyleHints(bundle, prefs, "auto_layout_style_compilation", "1");
                item = new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                        .setMediaId("__BY_COMPILATION__")
                        .setTitle(context.getString(R.string.compilation_menu))
                        .setIconUri(Uri.parse("android.resource://com.selneria.jetaudio/drawable/"
                                + context.getResources().getResourceEntryName(R.drawable.auto_icon_compilation)))
                        .setExtras(bundle)
                        .build(), FLAG_BROWSABLE);
                mediaItems.add(bCompilation ? nEnabledEnd++ : mediaItems.size(), item);
            }
        }

        if (FeatureFlags.hasComposerMenu()) {
            boolean bComposer = prefs.getBoolean("auto_display_composer", false);
            {
                Bundle bundle = new Bundle();
                putContentStyleHints(bundle, prefs, "auto_layout_style_composer", "1");
                item = new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                        .setMediaId("__BY_COMPOSER__")
                        .setTitle(context.getString(R.string.composer_menu))
                        .setIconUri(Uri.parse("android.resource://com.selneria.jetaudio/drawable/"
                                + context.getResources().getResourceEntryName(R.drawable.auto_icon_composer)))
                        .setExtras(bundle)
                        .build(), FLAG_BROWSABLE);
                mediaItems.add(bComposer ? nEnabledEnd++ : mediaItems.size(), item);
            }
        }
        return mediaItems;
    }

    /**
     * Lists artists from the artist cursor as browsable items whose ids are "__BY_ARTIST__"
     * categories holding the artist id. The subtitle follows the artist layout preference, as in
     * the album-artist list, and the icon asks JAutoContentProvider for artist/<id>. The columns
     * _id, artist, number_of_albums and number_of_tracks are required; if one is absent the lookup
     * throws and the list is empty.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void loadArtistsAsync(final Context context, final SharedPreferences prefs,
                              MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.detach();
        AsyncRunner.execute(true, new AsyncRunner.Task() {
            List<MediaBrowserCompat.MediaItem> results = new ArrayList<>();
            @Override
            public boolean doInBackground() {
                Cursor cursor = null;
                try {
                    String strLayoutStyle = prefs.getString("auto_layout_style_artist", "1");
                    int nLayoutStyle = Integer.valueOf(strLayoutStyle);

                    cursor = ArtistBrowserActivity.getArtistCursor(context, true);
                    if (cursor != null) {
                        MediaDescriptionCompat description;
                        MediaBrowserCompat.MediaItem item;

                        String strCharacterSet = prefs.getString("CharacterSet_Flag", "8859_1");
                        String unknown_artist_name = context.getString(R.string.unknown_artist_name);

                        int id_index = -1;
                        int name_index = -1;
                        int nAlbums_index = -1;
                        int nTracks_index = -1;

                        int count = cursor.getCount();
                        id_index = cursor.getColumnIndexOrThrow("_id");
                        name_index = cursor.getColumnIndexOrThrow("artist");
                        nAlbums_index = cursor.getColumnIndexOrThrow("number_of_albums");
                        nTracks_index = cursor.getColumnIndexOrThrow("number_of_tracks");
                        cursor.moveToFirst();

                        for (int i = 0; i < count; i++) {
                            long id = cursor.getLong(id_index);
                            String name = cursor.getString(name_index);
                            int nAlbums = cursor.getInt(nAlbums_index);
                            int nTracks = cursor.getInt(nTracks_index);
                            name = LatencyKeyUtil.decodeTextOrDefault(name, unknown_artist_name, strCharacterSet);
                            String subText = null;
                            if (nLayoutStyle == 1) {
                                subText = LatencyKeyUtil.formatAlbumCount(context, nAlbums);
                            } else {
                                subText = LatencyKeyUtil.formatAlbumTrackCount(context, nAlbums, nTracks);
                            }
                            Uri av_uri = Uri.withAppendedPath(JAutoContentProvider.CONTENT_URI, "artist/" + id);
                            description = new MediaDescriptionCompat.Builder()
                                    .setMediaId(MediaIdHelper.createCategoryId("__BY_ARTIST__", Long.toString(id)))
                                    .setTitle(name)
                                    .setSubtitle(subText)
                                    .setIconUri(av_uri)
                                    .build();
                            item = new MediaBrowserCompat.MediaItem(description, FLAG_BROWSABLE);
                            results.add(item);
                            cursor.moveToNext();
                        }
                    }
                } catch (Exception ex) {
                    Logger.error(ex.toString());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                return true;
            }

            @Override
            public void onPostExecute(boolean ret) {
                trimList(results);
                result.sendResult(results);
            }
        });
    }

    /**
     * Shows one artist's albums through getAlbumItems. The category value is parsed with
     * Long.parseLong, so a non-numeric value throws, is logged, and the initial empty list is
     * sent. The shuffle item placed first uses a separate "__BY_ARTIST_BY_ALBUM__" category with
     * the same artist id as its parent.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void loadArtistAlbumsAsync(final Context context, final SharedPreferences prefs,
                              final String parentId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.detach();
        AsyncRunner.execute(true, new AsyncRunner.Task() {
            List<MediaBrowserCompat.MediaItem> results = new ArrayList<>();

            @Override
            public boolean doInBackground() {
                try {
                    String id = MediaIdHelper.getCategoryValue(parentId);
                    long longId = Long.parseLong(id);
                    List<MediaBrowserCompat.MediaItem> items = getAlbumItems(context, prefs, longId);
                    results = items;
                    String parentMediaId = MediaIdHelper.createCategoryId("__BY_ARTIST_BY_ALBUM__", id);
                    results.add(0, new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                            .setMediaId(MediaIdHelper.createMediaId("__SHUFFLE_ALL__", parentMediaId))
                            .setTitle(context.getString(R.string.play_shuffle))
                            .setIconUri(Uri.parse("android.resource://com.selneria.jetaudio/drawable/"
                                    + context.getResources().getResourceEntryName(R.drawable.auto_icon_shuffle_all)))
                            .build(), FLAG_PLAYABLE));

                } catch (Exception ex) {
                    Logger.error(ex.toString());
                }

                return true;
            }

            @Override
            public void onPostExecute(boolean ret) {
                trimList(results);
                result.sendResult(results);
            }
        });
    }

    /**
     * Lists compilation albums from ArtistListLoader kind 4, using only the albums of the first
     * group returned; a null or empty result sends an empty list. Items use "__BY_ALBUM__" ids, so
     * opening one goes to the album-track loader.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void loadCompilationsAsync(final Context context, final SharedPreferences prefs,
                              MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.detach();
        AsyncRunner.execute(true, new AsyncRunner.Task() {
            List<MediaBrowserCompat.MediaItem> results = new ArrayList<>();
            int style = FLAG_BROWSABLE;

            @Override
            public boolean doInBackground() {
                try {
                    ArrayList<ArtistListLoader.ArtistGroup> al_comp = ArtistListLoader.load(context, 4, null, null);
                    if (al_comp != null && al_comp.size() != 0) {
                        ArrayList<ArtistListLoader.AlbumGroup> al_album = al_comp.get(0).albums;

                        String strCharacterSet = prefs.getString("CharacterSet_Flag", "8859_1");
                        String unknown_album_name = context.getString(R.string.unknown_album_name);
                        String unknown_artist_name = context.getString(R.string.unknown_artist_name);

                        for (ArtistListLoader.AlbumGroup he : al_album) {
                            String title = LatencyKeyUtil.decodeTextOrDefault(he.albumName, unknown_album_name, strCharacterSet);
                            String artist = LatencyKeyUtil.decodeTextOrDefault(he.artistName, unknown_artist_name, strCharacterSet);
                            long albId = he.albumId;

                            String subTitle = LatencyKeyUtil.appendYear(artist, he.year);

                            Uri av_uri = Uri.withAppendedPath(JAutoContentProvider.CONTENT_URI, "album/" + albId);
                            MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                                    .setMediaId(MediaIdHelper.createCategoryId("__BY_ALBUM__", Long.toString(albId)))
                                    .setTitle(title)
                                    .setSubtitle(subTitle)
                                    .setIconUri(av_uri)
                                    .build();
                            MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(description, style);
                            results.add(item);
                        }
                    }
                } catch (Exception ex) {
                    Logger.error(ex.toString());
                }

                return true;
            }

            @Override
            public void onPostExecute(boolean ret) {
                trimList(results);
                result.sendResult(results);
            }
        });
    }

    /**
     * Built the same way as the album-artist list, but with group kind 3, the composer layout
     * preference and a composer/ icon path. The raw group name is the category value that
     * loadComposerTracksAsync receives back.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void loadComposersAsync(final Context context, final SharedPreferences prefs,
                              MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.detach();
        AsyncRunner.execute(true, new AsyncRunner.Task() {
            List<MediaBrowserCompat.MediaItem> results = new ArrayList<>();
            int style = FLAG_BROWSABLE;

            @Override
            public boolean doInBackground() {
                try {
                    String strLayoutStyle = prefs.getString("auto_layout_style_composer", "1");
                    int nLayoutStyle = Integer.valueOf(strLayoutStyle);

                    ArrayList<ArtistListLoader.ArtistGroup> al_composer = ArtistListLoader.load(context, 3, null, null);
                    String strCharacterSet = prefs.getString("CharacterSet_Flag", "8859_1");
                    String unknown_artist_name = context.getString(R.string.unknown_artist_name);

                    for (ArtistListLoader.ArtistGroup ar : al_composer) {
                        String title = LatencyKeyUtil.decodeTextOrDefault(ar.name, unknown_artist_name, strCharacterSet);
                        String subTitle = null;
                        if (nLayoutStyle == 1) {
                            subTitle = LatencyKeyUtil.formatAlbumCount(context, ar.albums.size());
                        } else {
                            subTitle = LatencyKeyUtil.formatAlbumTrackCount(context, ar.albums.size(), ar.trackCount);
                        }
                        String artName = ar.buildIdList(100);

                        String artistUtf8 = LatencyKeyUtil.toUtf8(title);
                        String encodedArtistUtf8 = URLEncoder.encode(artistUtf8, "utf-8");
                        Logger.info("AUTO: browser: composer: " + encodedArtistUtf8);

                        Uri av_uri = Uri.withAppendedPath(JAutoContentProvider.CONTENT_URI,
                                "composer/" + encodedArtistUtf8 + "/" + artName);
                        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                                .setMediaId(MediaIdHelper.createCategoryId("__BY_COMPOSER__", ar.name))
                                .setTitle(title)
                                .setSubtitle(subTitle)
                                .setIconUri(av_uri)
                                .build();
                        MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(description, style);
                        results.add(item);
                    }
                } catch (Exception ex) {
                    Logger.error(ex.toString());
                }

                return true;
            }

            @Override
            public void onPostExecute(boolean ret) {
                trimList(results);
                result.sendResult(results);
            }
        });
    }

    /**
     * The composer's children are album items from getAlbumsByKind with kind 3, with a shuffle
     * item for the composer category first. The returned ArrayList is modified in place by add(0,
     * ...). A failure before that point sends the initial empty list.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void loadComposerTracksAsync(final Context context, final SharedPreferences prefs,
                                final String parentId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.detach();
        AsyncRunner.execute(true, new AsyncRunner.Task() {
            List<MediaBrowserCompat.MediaItem> results = new ArrayList<>();

            @Override
            public boolean doInBackground() {
                try {
                    String id = MediaIdHelper.getCategoryValue(parentId);
                    List<MediaBrowserCompat.MediaItem> items = getAlbumsByKind(context, prefs, id, 3);
                    results = items;
                    String parentMediaId = MediaIdHelper.createCategoryId("__BY_COMPOSER__", id);
                    results.add(0, new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                            .setMediaId(MediaIdHelper.createMediaId("__SHUFFLE_ALL__", parentMediaId))
                            .setTitle(context.getString(R.string.play_shuffle))
                            .setIconUri(Uri.parse("android.resource://com.selneria.jetaudio/drawable/"
                                    + context.getResources().getResourceEntryName(R.drawable.auto_icon_shuffle_all)))
                            .build(), FLAG_PLAYABLE));

                } catch (Exception ex) {
                    Logger.error(ex.toString());
                }

                return true;
            }

            @Override
            public void onPostExecute(boolean ret) {
                trimList(results);
                result.sendResult(results);
            }
        });
    }

    /**
     * Passes kindType and kindValue to ArtistListLoader.load and uses only the first group
     * returned; a null or empty result, or an exception, gives an empty or partly filled list.
     * Each album becomes a browsable "__BY_ALBUM__" item with artist and year in the subtitle and
     * an album/<id> icon. Callers insert into the returned list, so it must stay a mutable
     * ArrayList.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static List<MediaBrowserCompat.MediaItem> queryAlbumsByKind(Context context,
                           SharedPreferences prefs, String kindValue, int kindType) {
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        try {
            ArrayList<ArtistListLoader.ArtistGroup> al_comp = ArtistListLoader.load(context, kindType, kindValue, null);
            if (al_comp != null && al_comp.size() != 0) {
                ArrayList<ArtistListLoader.AlbumGroup> al_album = al_comp.get(0).albums;

                String strCharacterSet = prefs.getString("CharacterSet_Flag", "8859_1");
                String unknown_album_name = context.getString(R.string.unknown_album_name);
                String unknown_artist_name = context.getString(R.string.unknown_artist_name);

                for (ArtistListLoader.AlbumGroup he : al_album) {
                    String title = LatencyKeyUtil.decodeTextOrDefault(he.albumName, unknown_album_name, strCharacterSet);
                    String artist = LatencyKeyUtil.decodeTextOrDefault(he.artistName, unknown_artist_name, strCharacterSet);
                    long albId = he.albumId;

                    String subTitle = LatencyKeyUtil.appendYear(artist, he.year);

                    Uri av_uri = Uri.withAppendedPath(JAutoContentProvider.CONTENT_URI, "album/" + albId);
                    MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                            .setMediaId(MediaIdHelper.createCategoryId("__BY_ALBUM__", Long.toString(albId)))
                            .setTitle(title)
                            .setSubtitle(subTitle)
                            .setIconUri(av_uri)
                            .build();
                    MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(description, FLAG_BROWSABLE);
                    mediaItems.add(item);
                }
            }
        } catch (Exception ex) {
            Logger.error(ex.toString());
        }

        return mediaItems;
    }

    /**
     * Lists a local folder. An empty category value means the music root marker, which shows the
     * roots from loadRootFolders. A real path is listed twice:
     * JFolderBrowserWnd.buildFolderListing gives the subfolders, which become browsable items, and
     * MediaUtils.listFilesSearch gives the playable file items, all after one or two header
     * actions. The canonical path of a folder that lists is saved as "music_browser_last_path",
     * and a failed listing clears that preference.
     */
    public static void loadFolderAsync(final Context context, final SharedPreferences prefs,
                            final String parentId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.detach();
        AsyncRunner.execute(true, new AsyncRunner.Task() {
            List<MediaBrowserCompat.MediaItem> results = new ArrayList<>();

            @Override
            public boolean doInBackground() {
                try {
                    String url = MediaIdHelper.getCategoryValue(parentId);
                    if (TextUtils.isEmpty(url)) {
                        url = getDefaultFolderPath(context);
                    }

                    Logger.info("MPS: MBS: OnLoadChildren.FOLDER -> path: " + url);
                    String currentPath = url;
                    // Under scoped storage, when the app sees exactly one external music
                    // directory, the root marker is replaced by the public Music directory path.
                    // The client then opens that directory instead of the root list.
                    if (BuildUtils.isScopedStorage()) {
                        if (url.equals("/$$_music_root_$$")) {
                            if (context.getExternalFilesDirs(Environment.DIRECTORY_MUSIC).length == 1) {
                                File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
                                currentPath = file.getAbsolutePath();
                            }
                        }
                    }
                    if (currentPath.equals("/$$_music_root_$$")) {
                        List<MediaBrowserCompat.MediaItem> items = loadRootFolders(context);
                        results = items;
                    } else if (TextUtils.isEmpty(currentPath) == false) {
                        MediaDescriptionCompat description;
                        MediaBrowserCompat.MediaItem item2;

                        File dir = new File(currentPath);
                        JFolderBrowserWnd.FolderListing folder_info = JFolderBrowserWnd.buildFolderListing(context, dir, false, null);
                        if (folder_info != null) {
                            MediaUtils.putStringPref(context, "music_browser_last_path", dir.getCanonicalPath());
                            if (folder_info.entries != null) {
                                ArrayList<BrowserEntry> plist = MediaUtils.listFilesSearch(context, dir, true, 2, 0, null, false);
                                // A folder whose listing has no entries but that has files gets a
                                // single shuffle item. In every other case, including an empty
                                // folder, play-all and shuffle-all items for this folder are
                                // added.
                                if (plist.size() > 0 && folder_info.entries.size() == 0) {
                                    description = new MediaDescriptionCompat.Builder()
                                            .setMediaId(MediaIdHelper.createMediaId("__SHUFFLE_ALL__",
                                                    MediaIdHelper.createCategoryId("__BY_FOLDER__", currentPath)))
                                            .setTitle(context.getString(R.string.play_shuffle))
                                            .setIconUri(Uri.parse("android.resource://com.selneria.jetaudio/drawable/"
                                                    + context.getResources().getResourceEntryName(R.drawable.auto_icon_shuffle_all)))
                                            .build();
                                    item2 = new MediaBrowserCompat.MediaItem(description, FLAG_PLAYABLE);
                                    results.add(item2);
                                } else {
                                    description = new MediaDescriptionCompat.Builder()
                                            .setMediaId(MediaIdHelper.createMediaId("__FOLDER_PLAY_ALL__",
                                                    MediaIdHelper.createCategoryId("__BY_FOLDER__", currentPath)))
                                            .setTitle(context.getString(R.string.play_all))
                                            .setIconUri(Uri.parse("android.resource://com.selneria.jetaudio/drawable/"
                                                    + context.getResources().getResourceEntryName(R.drawable.auto_icon_play_all)))
                                            .build();
                                    item2 = new MediaBrowserCompat.MediaItem(description, FLAG_PLAYABLE);
                                    results.add(item2);

                                    description = new MediaDescriptionCompat.Builder()
                                            .setMediaId(MediaIdHelper.createMediaId("__FOLDER_SHUFFLE_ALL__",
                                                    MediaIdHelper.createCategoryId("__BY_FOLDER__", currentPath)))
                                            .setTitle(context.getString(R.string.shuffle_all))
                                            .setIconUri(Uri.parse("android.resource://com.selneria.jetaudio/drawable/"
                                                    + context.getResources().getResourceEntryName(R.drawable.auto_icon_shuffle_all)))
                                            .build();
                                    item2 = new MediaBrowserCompat.MediaItem(description, FLAG_PLAYABLE);
                                    results.add(item2);
                                }
                                for (int i = 0; i < folder_info.entries.size(); i++) {
                                    JFolderBrowserWnd.FileEntry f = folder_info.entries.get(i);
                                    try {
                                        File file = f.file;
                                        String title = file.getName();
                                        String filePath = file.getCanonicalPath();
                                        // skip the leading parent entry; only the first folderCount entries are folders
                                        if ((i != 0 || folder_info.hasParent == false) && i < folder_info.folderCount) {
                                            String strSubTitle = "";
                                            // A subfolder with a positive track count shows it
                                            // through formatTrackCount; a formatting failure
                                            // leaves an empty subtitle rather than dropping the
                                            // folder.
                                            if (f.trackCount > 0) {
                                                try {
                                                    strSubTitle = LatencyKeyUtil.formatTrackCount(context, f.trackCount);
                                                } catch (Exception ex) {
                                                    strSubTitle = "";
                                                }
                                            }
                                            Uri iconUri = Uri.parse("android.resource://com.selneria.jetaudio/drawable/"
                                                    + context.getResources().getResourceEntryName(R.drawable.defimage_folder_200));
                                            description = new MediaDescriptionCompat.Builder()
                                                    .setMediaId(MediaIdHelper.createCategoryId("__BY_FOLDER__",
                                                            filePath))
                                                    .setTitle(title)
                                                    .setSubtitle(strSubTitle)
                                                    .setIconUri(iconUri)
                                                    .build();
                                            item2 = new MediaBrowserCompat.MediaItem(description, FLAG_BROWSABLE);
                                            results.add(item2);
                                        }
                                    } catch (Exception ex) {
                                        Logger.error(ex.toString());
                                    }
                                }

                                // Files come after all folders, in the order listFilesSearch
                                // returned them. They sit in their own try, so a failure partway
                                // keeps the folders and the files already added.
                                try {
                                    String strCharacterSet = prefs.getString("CharacterSet_Flag", "8859_1");
                                    String parentMediaId = MediaIdHelper.createCategoryId("__BY_FOLDER__", currentPath);
                                    int nItemIndex = 0;
                                    for (int i = 0, count = plist.size(); i < count; i++, nItemIndex++) {
                                        BrowserEntry item1 = plist.get(i);
                                        String strTitle = LatencyKeyUtil.convertCharset(item1.getTitle(), strCharacterSet);
                                        String strArtist = LatencyKeyUtil.convertCharset(item1.getArtist(), strCharacterSet);
                                        // The subtitle joins the converted title and artist with "
                                        // / " only when both are non-empty; otherwise it is the
                                        // title alone, which may be empty.
                                        if (TextUtils.isEmpty(strTitle) == false && TextUtils.isEmpty(strArtist) == false) {
                                            strTitle += " / " + strArtist;
                                        }

                                        // Library files are addressed by their media id, and other
                                        // files by "$" plus their index in the file list. That
                                        // index always equals i, because both counters start at 0
                                        // and advance together.
                                        String id = item1.isAudioFile() ? Long.toString(item1.getId()) : "$" + nItemIndex;
                                        Uri albumArtUri;
                                        if (FeatureFlags.useAlbumArtForTracks()) {
                                            albumArtUri = Uri.withAppendedPath(JAutoContentProvider.CONTENT_URI,  "album/" + item1.getAlbumId());
                                        } else {
                                            albumArtUri = Uri.withAppendedPath(JAutoContentProvider.CONTENT_URI,  "song/" + item1.getId());
                                        }
                                        if (item1.isAudioFile() == false) {
                                            albumArtUri = Uri.withAppendedPath(JAutoContentProvider.CONTENT_URI, "file_path/" + item1.getPath());
                                        }
                                        description = new MediaDescriptionCompat.Builder()
                                                .setMediaId(MediaIdHelper.createMediaId(id, parentMediaId))
                                                .setTitle(item1.getName())
                                                .setSubtitle(strTitle)
                                                .setIconUri(albumArtUri)
                                                .build();
                                        item2 = new MediaBrowserCompat.MediaItem(description, FLAG_PLAYABLE);
                                        results.add(item2);
                                    }
                                } catch (Exception ex) {
                                    Logger.error(ex.toString());
                                }
                            }
                        } else {
                            MediaUtils.putStringPref(context, "music_browser_last_path", "");
                        }
                    }

                } catch (Exception ex) {
                    Logger.error(ex.toString());
                }

                return true;
            }

            @Override
            public void onPostExecute(boolean ret) {
                trimList(results);
                result.sendResult(results);
            }
        });
    }

    /**
     * Builds the root folder list: each path from MediaUtils.getMusicRoots is scanned and kept
     * only when the scan finds at least one song. Items are titled with the full canonical path,
     * show the song count as subtitle and use a folder_path icon. Each id is a "__BY_FOLDER__"
     * category holding the path, so opening it leads back to loadFolderAsync. A failing root is
     * logged and skipped.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static List<MediaBrowserCompat.MediaItem> buildFolderItems(Context context) {
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        try {
            MediaBrowserCompat.MediaItem item;
            MediaDescriptionCompat description;
            String[] toppaths = MediaUtils.getMusicRoots(context, false);

            JFolderBrowserWnd.FolderListing folder_info = new JFolderBrowserWnd.FolderListing();
            folder_info.entries = new ArrayList<>();
            for (String path : toppaths) {
                File file = new File(path);
                PlaylistInfo info = MediaUtils.scanFolder(context, file, false, false, false, false, false);
                if (info.songCount > 0) {
                    folder_info.folderCount++;
                    JFolderBrowserWnd.FileEntry f = new JFolderBrowserWnd.FileEntry(file, info.songCount, info.totalDuration);
                    folder_info.entries.add(f);
                }
            }
            if (folder_info.entries == null) {
                return mediaItems;
            }
            for (int i = 0; i < folder_info.entries.size(); i++) {
                try {
                    JFolderBrowserWnd.FileEntry f = folder_info.entries.get(i);
                    File file = f.file;
                    String title = file.getCanonicalPath();
                    String filePath = file.getCanonicalPath();
                    // child
                    String strSubTitle = "";
                    if (i >= folder_info.folderCount) {
                        continue;
                    }
                    if (f.trackCount > 0) {
                        try {
                            strSubTitle = LatencyKeyUtil.formatTrackCount(context, f.trackCount);
                        } catch (Exception ex) {
                        }
                    }
                    Uri albumArtUri = Uri.withAppendedPath(JAutoContentProvider.CONTENT_URI, "folder_path/" + filePath);
                    description = new MediaDescriptionCompat.Builder()
                            .setMediaId(MediaIdHelper.createCategoryId("__BY_FOLDER__", filePath))
                            .setTitle(title)
                            .setSubtitle(strSubTitle)
                            .setIconUri(albumArtUri)
                            .build();
                    item = new MediaBrowserCompat.MediaItem(description, FLAG_BROWSABLE);
                    mediaItems.add(item);
                } catch (Exception ex) {
                    Logger.error(ex.toString());
                }
            }
        } catch (Exception ex) {
            Logger.error(ex.toString());
        }

        return mediaItems;
    }


    /**
     * Lists genres from the genre cursor. Each name is localized first and then converted, falling
     * back to the unknown-genre string when empty. Items carry only a title and a "__BY_GENRE__"
     * id with the genre id, which routes to loadGenreTracksAsync.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void loadGenresAsync(final Context context, final SharedPreferences prefs,
                             MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.detach();
        AsyncRunner.execute( true, new AsyncRunner.Task() {
            List<MediaBrowserCompat.MediaItem> results = new ArrayList<>();
            @Override
            public boolean doInBackground() {
                Cursor cursor = null;
                try {
                    cursor = GenreBrowserActivity.queryGenreCursor(context);
                    if (cursor != null) {
                        MediaDescriptionCompat description;
                        MediaBrowserCompat.MediaItem item;

                        String strCharacterSet = prefs.getString("CharacterSet_Flag", "8859_1");
                        String unknown_genre_name = context.getString(R.string.unknown_genre_name);

                        int id_index = -1;
                        int name_index = -1;
                        int count = cursor.getCount();
                        id_index = cursor.getColumnIndexOrThrow("_id");
                        name_index = cursor.getColumnIndexOrThrow("name");
                        cursor.moveToFirst();
                        for (int i = 0; i < count; i++) {
                            long id = cursor.getLong(id_index);
                            String name = cursor.getString(name_index);
                            name = MediaUtils.localizeGenreName(context, name);
                            name = LatencyKeyUtil.decodeTextOrDefault(name, unknown_genre_name, strCharacterSet);

                            Uri av_uri = Uri.withAppendedPath(JAutoContentProvider.CONTENT_URI,  "genre/" + id);
                            description = new MediaDescriptionCompat.Builder()
                                    .setMediaId(MediaIdHelper.createCategoryId("__BY_GENRE__", Long.toString(id)))
                                    .setTitle(name)
                                    .build();
                            item = new MediaBrowserCompat.MediaItem(description, FLAG_BROWSABLE);
                            results.add(item);
                            cursor.moveToNext();
                        }
                    }
                } catch (Exception ex) {
                    Logger.error(ex.toString());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                return true;
            }

            @Override
            public void onPostExecute(boolean ret) {
                trimList(results);
                result.sendResult(results);
            }
        });
    }

    /**
     * Lists one genre's tracks with a leading shuffle item and no numbering (mode 0). A
     * non-numeric id throws in Long.valueOf and gives an empty list. The cursor is closed here.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void loadGenreTracksAsync(final Context context, final SharedPreferences prefs,
                              final String parentId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.detach();
        AsyncRunner.execute( true, new AsyncRunner.Task() {
            List<MediaBrowserCompat.MediaItem> results = new ArrayList<>();

            @Override
            public boolean doInBackground() {
                Cursor cursor = null;
                try {
                    String id = MediaIdHelper.getCategoryValue(parentId);
                    cursor = TrackBrowserActivity.queryGenreTracks(context, projection, Long.valueOf(id), true, false);
                    addCursorItemsTo(context, prefs, cursor, MediaIdHelper.createCategoryId("__BY_GENRE__", id), results, true, 0);
                } catch (Exception ex) {
                    Logger.error(ex.toString());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return true;
            }

            @Override
            public void onPostExecute(boolean ret) {
                trimList(results);
                result.sendResult(results);
            }
        });
    }

    /**
     * Lists a network location. An empty category value shows the saved servers through
     * loadNetworkRoots, which sends its result directly without detaching. Any other value is
     * treated as a remote path, and the listing is fetched only for URLs that UrlUtils recognizes.
     * An unknown URL, a null listing or a null item array ends the task early, so an empty list is
     * sent.
     */
    @SuppressLint("StaticFieldLeak")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void loadNetworkAsync(final Context context, final SharedPreferences prefs,
                             final String parentId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        try {
            String id = MediaIdHelper.getCategoryValue(parentId);
            final String path = id;
            Logger.info("MPS: MBS: AUTO: OnLoadChildren.NETWORK -> path: " + path);

            if (TextUtils.isEmpty(path) == true) {
                loadNetworkRoots(context, result);
            } else {
                result.detach();
                AsyncRunner.execute(true, new AsyncRunner.Task() {
                    List<MediaBrowserCompat.MediaItem> results = new ArrayList<>();

                    @Override
                    public boolean doInBackground() {
                        try {
                            MediaDescriptionCompat description;
                            MediaBrowserCompat.MediaItem item;
                            RemoteAccount file = new RemoteAccount(path, false);
                            ListResult dirInfo = null;
                            if (UrlUtils.isKnownUrl(path)) {
                                dirInfo = JDavUtils.listFiles(context, file, path);
                            }
                            if (dirInfo == null) {
                                return true;
                            }
                            FileEntry[] varr = dirInfo.items;
                            if (varr == null) {
                                return true;
                            }

                            // Copying into an ArrayList means the sort below reorders this list
                            // and leaves dirInfo.items in its original order.
                            ArrayList<FileEntry> plist = new ArrayList<FileEntry>(Arrays.asList(varr));
                            // The header choice is made on the unfiltered listing. Files with no
                            // folders give a single shuffle item; any other non-empty listing
                            // gives play-all and shuffle-all; an empty listing gives neither.
                            if (plist.size() > 0) {
                                boolean hasFile = false;
                                for (FileEntry f : plist) {
                                    if (f.isDirectory() == false) {
                                        hasFile = true;
                                        break;
                                    }
                                }
                                boolean hasFolder = false;
                                for (FileEntry f : plist) {
                                    if (f.isDirectory()) {
                                        hasFolder = true;
                                        break;
                                    }
                                }

                                if (hasFile && hasFolder == false) {
                                    description = new MediaDescriptionCompat.Builder()
                                            .setMediaId(MediaIdHelper.createMediaId("__SHUFFLE_ALL__",
                                                    MediaIdHelper.createCategoryId("__BY_NETWORK__", path)))
                                            .setTitle(context.getString(R.string.play_shuffle))
                                            .setIconUri(Uri.parse("android.resource://com.selneria.jetaudio/drawable/"
                                                    + context.getResources().getResourceEntryName(R.drawable.auto_icon_shuffle_all)))
                                            .build();
                                    item = new MediaBrowserCompat.MediaItem(description, FLAG_PLAYABLE);
                                    results.add(item);
                                } else {
                                    description = new MediaDescriptionCompat.Builder()
                                            .setMediaId(MediaIdHelper.createMediaId("__FOLDER_PLAY_ALL__",
                                                    MediaIdHelper.createCategoryId("__BY_NETWORK__", path)))
                                            .setTitle(context.getString(R.string.play_all))
                                            .setIconUri(Uri.parse("android.resource://com.selneria.jetaudio/drawable/"
                                                    + context.getResources().getResourceEntryName(R.drawable.auto_icon_play_all)))
                                            .build();
                                    item = new MediaBrowserCompat.MediaItem(description, FLAG_PLAYABLE);
                                    results.add(item);

                                    description = new MediaDescriptionCompat.Builder()
                                            .setMediaId(MediaIdHelper.createMediaId("__FOLDER_SHUFFLE_ALL__",
                                                    MediaIdHelper.createCategoryId("__BY_NETWORK__", path)))
                                            .setTitle(context.getString(R.string.shuffle_all))
                                            .setIconUri(Uri.parse("android.resource://com.selneria.jetaudio/drawable/"
                                                    + context.getResources().getResourceEntryName(R.drawable.auto_icon_shuffle_all)))
                                            .build();
                                    item = new MediaBrowserCompat.MediaItem(description, FLAG_PLAYABLE);
                                    results.add(item);
                                }
                            }

                            // The list is sorted with the network browser's own comparator before
                            // items are built, so folders and files appear in that order. A sort
                            // failure is logged and the listing order is kept.
                            int sorttype = 2;
                            int asc = 0;
                            try {
                                Collections.sort(plist, new JNetworkBrowserActivity.SortComparator(sorttype, asc));
                            } catch (Exception ex) {
                                Logger.error("SORT: " + ex.toString());
                            }

                            String parentMediaId = MediaIdHelper.createCategoryId("__BY_NETWORK__", path);
                            for (FileEntry dir : plist) {
                                if (dir.isDirectory()) {
                                    String fileName = dir.getFileName();
                                    // Folders whose names start with a dot, and any named lost.dir
                                    // in any case, are skipped here, though they were already
                                    // counted when the headers were chosen above.
                                    if (fileName.startsWith(".")) {
                                        continue;
                                    }
                                    if (fileName.equalsIgnoreCase("lost.dir")) {
                                        continue;
                                    }
                                    Uri albumArtUri = Uri.parse("android.resource://com.selneria.jetaudio/drawable/"
                                            + context.getResources().getResourceEntryName(R.drawable.defimage_folder_200));
                                    description = new MediaDescriptionCompat.Builder()
                                            .setMediaId(MediaIdHelper.createCategoryId("__BY_NETWORK__",
                                                    dir.getPath()))
                                            .setTitle(dir.getFileName())
                                            .setIconUri(albumArtUri)
                                            .build();
                                    item = new MediaBrowserCompat.MediaItem(description, FLAG_BROWSABLE);
                                    results.add(item);
                                    continue;
                                }
                                // A non-folder entry is kept only when AudioFileTypes gives its
                                // name a non-zero type. The remote path itself is the item id
                                // under this folder's parent id, and the icon is a file_path URI.
                                int nType = AudioFileTypes.getTypeByName(dir.getFileName());
                                if (nType != 0) {
                                    String strMediaId = MediaIdHelper.createMediaId(dir.getPath(), parentMediaId);
                                    Uri albumArtUri = Uri.withAppendedPath(JAutoContentProvider.CONTENT_URI, "file_path/" + dir.getPath());
                                    description = new MediaDescriptionCompat.Builder()
                                            .setMediaId(strMediaId)
                                            .setTitle(dir.getFileName())
                                            .setIconUri(albumArtUri)
                                            .build();
                                    item = new MediaBrowserCompat.MediaItem(description, FLAG_PLAYABLE);
                                    results.add(item);
                                }
                            }
                        } catch (Exception ex) {
                            Logger.error(ex.toString());
                        }

                        return true;
                    }

                    @Override
                    public void onPostExecute(boolean ret) {
                        trimList(results);
                        result.sendResult(results);
                    }
                });
            }
        } catch (Exception ex) {
            Logger.error(ex.toString());
        }
    }

    /**
     * Lists saved servers from ServerStore as browsable roots, skipping URLs that UrlUtils does
     * not recognize. The title is the entry's file name. The subtitle is the display label for
     * cloud URLs and the extension otherwise. Unlike the async loaders, it sends at once and does
     * not trim the list.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void loadNetworkRoots(final Context context, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        List<MediaBrowserCompat.MediaItem> results = new ArrayList<>();
        try {
            MediaDescriptionCompat description;
            MediaBrowserCompat.MediaItem item;
            ArrayList<RemoteAccount> al_urls = ServerStore.load(context);
            if (al_urls != null) {
                for (RemoteAccount mf : al_urls) {
                    FileEntry f = new FileEntry(mf);
                    f.label = mf.getDisplayName();
                    String fileName = f.getFileName();
                    if (UrlUtils.isKnownUrl(f.getPath()) == false) {
                        continue;
                    }
                    String displayTitle = f.label;
                    if (UrlUtils.isCloudUrl(f.getPath()) == false) {
                        displayTitle = f.getExtension();
                    }
                    Uri albumArtUri = getNetworkIconUri(context, f.getPath());
                    description = new MediaDescriptionCompat.Builder()
                            .setMediaId(MediaIdHelper.createCategoryId("__BY_NETWORK__",
                                    f.getPath()))
                            .setTitle(fileName)
                            .setSubtitle(displayTitle)
                            .setIconUri(albumArtUri)
                            .build();
                    item = new MediaBrowserCompat.MediaItem(description, FLAG_BROWSABLE);
                    results.add(item);
                }
            }
        } catch (Exception ex) {
            Logger.error(ex.toString());
        }

        result.sendResult(results);
    }

    /**
     * Lists every track with a leading shuffle item and no numbering; the parent id is the bare
     * "__BY_SONG__" category.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void loadSongsAsync(final Context context, final SharedPreferences prefs,
                             MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.detach();
        AsyncRunner.execute( true, new AsyncRunner.Task() {
            List<MediaBrowserCompat.MediaItem> results = new ArrayList<>();

            @Override
            public boolean doInBackground() {
                Cursor cursor = null;
                try {
                    cursor = TrackBrowserActivity.queryTracks(context, projection,
                            -1, -1, -1, true, true);
                    addCursorItemsTo(context, prefs, cursor, "__BY_SONG__", results, true, 0);
                } catch (Exception ex) {
                    Logger.error(ex.toString());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                return true;
            }

            @Override
            public void onPostExecute(boolean ret) {
                trimList(results);
                result.sendResult(results);
            }
        });
    }

    /**
     * These static accessors let the anonymous ServiceConnection read and write the outer
     * instance's service field.
     */
    public static MediaPlaybackService getPlaybackService(JMusicBrowserService service) {
        return service.mPlaybackService;
    }

    public static void setPlaybackService(JMusicBrowserService service, MediaPlaybackService playbackService) {
        service.mPlaybackService = playbackService;
    }

    /**
     * Passes straight through to addCursorItems; the track loaders call it by this name.
     */
    public static void addCursorItemsTo(Context context, SharedPreferences prefs, Cursor cursor, String parentMediaId,
            List mediaItems, boolean shuffleButton, int mimsProject) {
        addCursorItems(context, prefs, cursor, parentMediaId, mediaItems, shuffleButton, mimsProject);
    }

    /**
     * Passes through to trimResultSize; each async loader calls it just before sending.
     */
    public static void trimList(List mediaItems) {
        trimResultSize(mediaItems);
    }

    /**
     * Empty folder ids resolve to the music root marker through this.
     */
    public static String getDefaultFolderPath(Context context) {
        return getMusicRootId(context);
    }

    /**
     * Returns queryAlbumsOfArtist's list as a raw List. The caller inserts into it, which works
     * because an ArrayList comes back.
     */
    public static List getAlbumItems(Context context, SharedPreferences prefs, long artistId) {
        return queryAlbumsOfArtist(context, prefs, artistId);
    }

    /**
     * Forwards to queryAlbumsByKind; the album-artist and composer loaders rely on the mutable
     * ArrayList it returns.
     */
    public static List getAlbumsByKind(Context context, SharedPreferences prefs, String kindValue, int kindType) {
        return queryAlbumsByKind(context, prefs, kindValue, kindType);
    }

    /**
     * Logs the client and whether the playback service is already bound, then lets buildRoot
     * choose the root. Only clients given the full root trigger connectMainService, so empty-root
     * clients never cause a binding.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(String clientPackageName,
                                              int clientUid,
                                              Bundle rootHints) {
        Logger.info("MPS: MBS: OnGetRoot: clientPackageName="
                + clientPackageName + "; clientUid="
                + clientUid + " ; rootHints=" + rootHints);
        if (mPlaybackService == null) {
            Logger.info("MPS: MBS: OnGetRoot: Main service is not running yet");
        } else {
            Logger.info("MPS: MBS: OnGetRoot: Main service is running");
        }

        Context context = getBaseContext();
        MediaBrowserServiceCompat.BrowserRoot root = buildRoot(context, clientPackageName, clientUid, rootHints);
        if ("__ROOT__".equals(root.getRootId())) {
            connectMainService();
        }
        return root;
    }


    /**
     * Reads the preferences opened in onCreate and hands everything to loadChildren, which either
     * answers now or detaches result.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onLoadChildren(String parentId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        Context context = getBaseContext();
        SharedPreferences prefs = mPrefs;
        loadChildren(context, prefs, parentId, result);
    }

    /**
     * Keeps a single binding to MediaPlaybackService. A connection token with no delivered service
     * is unbound and discarded so a fresh bind is tried; an existing token with a live service
     * returns early. On connect, the service is stored, told that a browser is connected, and its
     * session token is handed to setSessionToken. MediaBrowserServiceCompat accepts a token only
     * once, so a later reconnect throws IllegalStateException, which is caught and logged.
     */
    public final void connectMainService() {
        try {
            if (mPlaybackService == null) {
                if (mMainConnection != null) {
                    MediaUtils.unbindFromService(mMainConnection);
                    mMainConnection = null;
                }
            }

            if (mMainConnection != null) {
                return;
            }

            mMainConnection = MediaUtils.bindToService(this, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName classname, IBinder obj) {
                    Logger.info("MPS: MBS: Main service is connected.");
                    try {
                        MediaPlaybackService.LocalBinder binder = (MediaPlaybackService.LocalBinder)obj;
                        setPlaybackService(JMusicBrowserService.this, binder.getService());
                        getPlaybackService(JMusicBrowserService.this).setBrowserConnected(true);
                        setSessionToken(getPlaybackService(JMusicBrowserService.this).getSessionToken());
                    } catch (Exception ex) {
                        Logger.error(ex.toString());
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName classname) {
                    Logger.info("MPS: MBS: Main service is disconnected.");
                    setPlaybackService(JMusicBrowserService.this, null);
                }
            }, Context.BIND_AUTO_CREATE, false);
        } catch (Exception ex) {
            Logger.error(ex.toString());
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    /**
     * Opens, in private mode, the preference file named by MediaUtils.getPrefsName. onLoadChildren
     * reads this field, so it must be set before any client request.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onCreate() {
        super.onCreate();
        Logger.info("MPS: MBS: onCreate");

        Context context = getBaseContext();
        String strKey = MediaUtils.getPrefsName(context);
        mPrefs = context.getSharedPreferences(strKey, Context.MODE_PRIVATE);
    }

    /**
     * Tells the playback service the browser has gone, releases the binding and clears both
     * fields, so later callbacks see no service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("MPS: MBS: onDestroy");

        if (mPlaybackService != null) {
            try {
                mPlaybackService.setBrowserConnected(false);
            } catch (Exception ex) {
                Logger.error(ex.toString());
            }
        }
        if (mMainConnection != null) {
            MediaUtils.unbindFromService(mMainConnection);
        }
        mMainConnection = null;
        mPlaybackService = null;
    }

    /**
     * Logs the start request and returns 2, the value of Service.START_NOT_STICKY. After killing
     * the service the system does not recreate it, unless a new start request arrives.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("MPS: MBS: onStartCommand: id: " + startId + ", intent: " + intent);

        return 2;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
