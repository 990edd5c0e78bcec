/*
 * A content provider answers MediaStore audio uris from an in-memory SQLite database so tests can
 * seed tracks and playlists and watch the code under test read and change them. install()
 * registers a fresh instance, and the add helpers go through insert() so triggers and change
 * notifications run as they would for app writes. Each uri is matched to a code, source() turns
 * the code into a FROM clause and condition, and the digit segments of the uri become the first
 * query arguments. Writes narrow the target table with an _id subquery over that same source. A
 * system delete request is stored by call() and finished only when answerDeleteRequest() runs
 * after the activity has launched the returned PendingIntent.
 */
package com.selneria.jetaudio.testing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/**
 * Test stand-in for the device's media database (authority "media"), which is empty under Robolectric. Tracks live
 * in an in-memory SQLite table with the MediaStore column names; albums, artists and genres are views grouped from
 * the tracks (ids given by artist name, by album name plus album artist or else folder, by genre name), and
 * playlists are tables. Projections, selections with ? arguments and sort orders go straight to SQLite.
 * <pre>
 *   FakeMediaStore media = FakeMediaStore.install();
 *   long id = media.addTrack("/sdcard/Music/a.mp3", "Song", "Artist", "Album", "Rock", 180000, 1);
 * </pre>
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Each entry is a column name, one space, then its SQL type and default; onCreate takes the
     * text before the first space as the name, so every entry needs that space. The date defaults
     * are Unix seconds.
     */
    private static final String[] AUDIO_COLUMNS = {"_data TEXT", "_display_name TEXT", "_size INTEGER",
            "mime_type TEXT", "media_type INTEGER DEFAULT 2", "title TEXT", "title_key TEXT", "artist TEXT",
            "artist_id INTEGER", "artist_key TEXT", "album TEXT", "album_id INTEGER", "album_key TEXT",
            "album_artist TEXT", "composer TEXT", "genre TEXT", "genre_id INTEGER", "duration INTEGER",
            "track INTEGER", "year INTEGER", "date_added INTEGER DEFAULT (strftime('%s','now'))",
            "date_modified INTEGER DEFAULT (strftime('%s','now'))", "bookmark INTEGER", "compilation INTEGER",
            "is_music INTEGER DEFAULT 0", "is_podcast INTEGER DEFAULT 0", "is_ringtone INTEGER DEFAULT 0",
            "is_alarm INTEGER DEFAULT 0", "is_notification INTEGER DEFAULT 0", "is_audiobook INTEGER DEFAULT 0",
            "is_recording INTEGER DEFAULT 0"};
    /**
     * Album key: album name, a bar, then the album artist if it is set and not empty, else the
     * folder of _data. rtrim strips trailing characters drawn from the path without its slashes,
     * so it stops at the last slash: "/sdcard/Music/a.mp3" gives "/sdcard/Music/" and the key
     * "Album|/sdcard/Music/". It reads NEW, so it only works inside a trigger.
     */
    private static final String ALBUM_KEY = "ifnull(NEW.album, '') || '|' || ifnull(nullif(NEW.album_artist, ''), "
            + "rtrim(ifnull(NEW._data, ''), replace(ifnull(NEW._data, ''), '/', '')))";
    /** Gives a written track its artist, album and genre ids, its sort keys and a display name from its path. */
    private static final String KEYS = " BEGIN INSERT OR IGNORE INTO keys(kind, key) SELECT 'artist', ifnull(NEW.artist, '')"
            + " UNION ALL SELECT 'album', " + ALBUM_KEY + " UNION ALL SELECT 'genre', NEW.genre WHERE NEW.genre IS NOT NULL;"
            + " UPDATE audio SET artist_id = (SELECT _id FROM keys WHERE kind = 'artist' AND key = ifnull(NEW.artist, '')),"
            + " album_id = (SELECT _id FROM keys WHERE kind = 'album' AND key = " + ALBUM_KEY + "),"
            + " genre_id = (SELECT _id FROM keys WHERE kind = 'genre' AND key = NEW.genre), title_key = lower(NEW.title),"
            + " artist_key = lower(NEW.artist), album_key = lower(NEW.album), _display_name = ifnull(NEW._display_name,"
            + " replace(NEW._data, rtrim(NEW._data, replace(NEW._data, '/', '')), '')) WHERE _id = NEW._id; END";
    /**
     * Codes 1 to 15 must follow the order of the paths array in the static block, since each path
     * is registered as its index plus one.
     */
    private static final int AUDIO = 1, AUDIO_ID = 2, AUDIO_GENRES = 3, ALBUMS = 4, ALBUM_ID = 5, ARTISTS = 6,
            ARTIST_ID = 7, ARTIST_ALBUMS = 8, GENRES = 9, GENRE_ID = 10, GENRE_MEMBERS = 11, PLAYLISTS = 12,
            PLAYLIST_ID = 13, MEMBERS = 14, MEMBER_ID = 15;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String[] paths = {"audio/media", "audio/media/#", "audio/media/#/genres", "audio/albums", "audio/albums/#",
                "audio/artists", "audio/artists/#", "audio/artists/#/albums", "audio/genres", "audio/genres/#",
                "audio/genres/#/members", "audio/playlists", "audio/playlists/#", "audio/playlists/#/members",
                "audio/playlists/#/members/#"};
        for (int i = 0; i < paths.length; i++) {
            MATCHER.addURI(MediaStore.AUTHORITY, "*/" + paths[i], i + 1);
        }
        // File-table uris are served from the audio table, as plain track rows.
        MATCHER.addURI(MediaStore.AUTHORITY, "*/file", AUDIO);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/file/#", AUDIO_ID);
    }

    /**
     * The provider from the last install(), kept so the next install can close its database.
     */
    private static FakeMediaStore installed;
    /**
     * Created empty in onCreate, so each provider instance has its own data.
     */
    private SQLiteDatabase db;
    /** The tracks of the system delete request waiting for the user's answer. */
    private ArrayList<Uri> deleteRequest;

    /** Registers a new, empty media database as the provider of "media" and returns it; closes the one before. */
    public static FakeMediaStore install() {
        // Releases the previous in-memory database; its data goes with it, which is why each
        // install starts empty.
        if (installed != null) {
            installed.db.close();
        }
        // Robolectric builds the provider, runs onCreate and attaches it to the media authority,
        // so resolver calls on media uris reach this instance.
        installed = Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        return installed;
    }

    /** Adds a music track (is_music = 1) and returns its _id. */
    public long addTrack(String path, String title, String artist, String album, String genre, long durationMs,
            int trackNo) {
        // Year 0 and date 0 mean the columns are left unset: year stays null and date_added takes
        // the SQLite default of now.
        return addTrack(path, title, artist, album, genre, durationMs, trackNo, 0, null, null, 0);
    }

    /** As above, with a year (0: none), composer, album artist and date added in seconds (0: now). */
    public long addTrack(String path, String title, String artist, String album, String genre, long durationMs,
            int trackNo, int year, String composer, String albumArtist, long dateAddedSec) {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("title", title);
        values.put("artist", artist);
        values.put("album", album);
        values.put("genre", genre);
        values.put("duration", durationMs);
        values.put("track", trackNo);
        values.put("composer", composer);
        values.put("album_artist", albumArtist);
        values.put("is_music", 1);
        // A missing year stays null rather than 0, so the MIN and MAX year of the albums view skip
        // the track.
        if (year > 0) {
            values.put("year", year);
        }
        if (dateAddedSec > 0) {
            values.put("date_added", dateAddedSec);
        }
        return addTrack(values);
    }

    /** Adds a music track for a file on disk as the media scanner does, with its size and file time; returns its _id. */
    public long addFile(File file, String title, String artist, long durationMs) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("title", title);
        values.put("artist", artist);
        values.put("duration", durationMs);
        values.put("_size", file.length());
        // File.lastModified is in milliseconds but the column holds seconds; a missing file gives
        // 0 for both size and time.
        values.put("date_modified", file.lastModified() / 1000);
        values.put("is_music", 1);
        return addTrack(values);
    }

    /** Adds a track with any audio columns and returns its _id. */
    public long addTrack(ContentValues values) {
        // insert returns the table uri with the new id appended, and parseId reads that last
        // segment back.
        return ContentUris.parseId(insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values));
    }

    /** Adds a playlist holding the given tracks in order and returns its _id. */
    public long addPlaylist(String name, long... audioIds) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // Members are inserted without a play_order, so insert numbers them 0, 1, 2 in argument
        // order; a repeated id gets a row of its own each time.
        long id = ContentUris.parseId(insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values));
        for (long audioId : audioIds) {
            values = new ContentValues();
            values.put("audio_id", audioId);
            insert(MediaStore.Audio.Playlists.Members.getContentUri("external", id), values);
        }
        return id;
    }

    @Override
    public boolean onCreate() {
        // A null path makes an in-memory database.
        db = SQLiteDatabase.create(null);
        // The view's _id is the playlist_map row's id, not the track's; the track id is audio_id.
        // The audio columns are copied by name after it.
        StringBuilder members = new StringBuilder("CREATE VIEW members AS SELECT m._id AS _id, audio_id, playlist_id, play_order");
        for (String column : AUDIO_COLUMNS) {
            String name = column.substring(0, column.indexOf(' '));
            members.append(", a.").append(name).append(" AS ").append(name);
        }
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + TextUtils.join(", ", AUDIO_COLUMNS) + ")");
        // One AUTOINCREMENT sequence serves artists, albums and genres, so ids never clash across
        // kinds. Rows are never removed, so re-adding a known album or artist gets back its old
        // id.
        db.execSQL("CREATE TABLE keys (_id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT, key TEXT, UNIQUE (kind, key))");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT,"
                + " date_added INTEGER DEFAULT (strftime('%s','now')), date_modified INTEGER DEFAULT (strftime('%s','now')))");
        db.execSQL("CREATE TABLE playlist_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER,"
                + " playlist_id INTEGER, play_order INTEGER)");
        db.execSQL("CREATE TRIGGER audio_insert AFTER INSERT ON audio" + KEYS);
        // Only changes to these source columns re-derive the ids and keys; the trigger's own
        // UPDATE writes none of them, so it does not fire itself again.
        db.execSQL("CREATE TRIGGER audio_update AFTER UPDATE OF _data, title, artist, album, album_artist, genre ON audio" + KEYS);
        // Deleting a track removes it from every playlist.
        db.execSQL("CREATE TRIGGER audio_delete AFTER DELETE ON audio BEGIN DELETE FROM playlist_map WHERE audio_id = OLD._id; END");
        db.execSQL("CREATE TRIGGER playlist_delete AFTER DELETE ON playlists BEGIN"
                + " DELETE FROM playlist_map WHERE playlist_id = OLD._id; END");
        // One row per album_id, so an album whose tracks are all gone disappears. The artist shown
        // is the album artist if any track has a non-empty one, else the largest artist name.
        // album_art is always null.
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album_id, MIN(album) AS album, MIN(album_key) AS album_key,"
                + " ifnull(nullif(MAX(album_artist), ''), MAX(artist)) AS artist, MIN(artist_id) AS artist_id,"
                + " MIN(artist_key) AS artist_key, COUNT(*) AS numsongs, MIN(year) AS minyear, MAX(year) AS maxyear,"
                + " NULL AS album_art FROM audio GROUP BY album_id");
        db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist_id, MIN(artist) AS artist, MIN(artist_key) AS artist_key,"
                + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks FROM audio GROUP BY artist_id");
        // Tracks without a genre are left out, so the view lists only genres that still have
        // tracks.
        db.execSQL("CREATE VIEW genres AS SELECT genre_id AS _id, MIN(genre) AS name FROM audio"
                + " WHERE genre_id IS NOT NULL GROUP BY genre_id");
        db.execSQL(members + " FROM playlist_map m JOIN audio a ON a._id = m.audio_id");
        return true;
    }

    /** The rows a uri names, read with the uri's numbers as the first arguments: {FROM clause, condition}. */
    private static String[] source(int code) {
        // Each ? is filled from the uri's numbers, left to right. For playlists/5/members/9 the
        // arguments are "5" then "9", matching "playlist_id = ? AND _id = ?".
        switch (code) {
            case AUDIO: return new String[] {"audio", null};
            case AUDIO_ID: return new String[] {"audio", "_id = ?"};
            case AUDIO_GENRES: return new String[] {"genres", "_id IN (SELECT genre_id FROM audio WHERE _id = ?)"};
            case ALBUMS: return new String[] {"albums", null};
            case ALBUM_ID: return new String[] {"albums", "_id = ?"};
            case ARTISTS: return new String[] {"artists", null};
            case ARTIST_ID: return new String[] {"artists", "_id = ?"};
            // Here the ? sits in the FROM clause and the condition is null; the artist id from the
            // uri still fills it. numsongs_by_artist counts only that artist's tracks on each
            // album.
            case ARTIST_ALBUMS: return new String[] {"albums JOIN (SELECT album_id AS artist_album, COUNT(*) AS numsongs_by_artist"
                    + " FROM audio WHERE artist_id = ? GROUP BY album_id) ON _id = artist_album", null};
            case GENRES: return new String[] {"genres", null};
            case GENRE_ID: return new String[] {"genres", "_id = ?"};
            // Tracks of a genre, with _id copied into audio_id so rows can be read like playlist
            // members.
            case GENRE_MEMBERS: return new String[] {"(SELECT *, _id AS audio_id FROM audio)", "genre_id = ?"};
            case PLAYLISTS: return new String[] {"playlists", null};
            case PLAYLIST_ID: return new String[] {"playlists", "_id = ?"};
            case MEMBERS: return new String[] {"members", "playlist_id = ?"};
            case MEMBER_ID: return new String[] {"members", "playlist_id = ? AND _id = ?"};
            // NO_MATCH (-1) lands here, so unknown uris throw on every operation.
            default: throw new UnsupportedOperationException("Unknown or unsupported URL");
        }
    }

    private static String and(String a, String b) {
        // The caller's selection is put in parentheses, so an OR inside it cannot widen the uri's
        // condition: ("_id = ?", "a OR b") gives "_id = ? AND (a OR b)". If both parts are empty,
        // b is returned as given.
        return TextUtils.isEmpty(a) ? b : TextUtils.isEmpty(b) ? a : a + " AND (" + b + ")";
    }

    /** The uri's numbers (ids), then the caller's arguments. */
    private static String[] args(Uri uri, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        for (String segment : uri.getPathSegments()) {
            // Volume names such as "external" are not digits and are skipped. The uri's ids come
            // before the caller's arguments because and() puts the uri's condition first.
            if (TextUtils.isDigitsOnly(segment)) {
                args.add(segment);
            }
        }
        if (selectionArgs != null) {
            for (String arg : selectionArgs) {
                args.add(arg);
            }
        }
        return args.toArray(new String[0]);
    }

    /** A subquery of the _ids a write touches, to be read with args(uri, selectionArgs). */
    private static String ids(Uri uri, String selection) {
        // Writes are limited to the rows a query on the same uri would return. That subquery's _id
        // is a row id of the table chosen by table(code), and members view ids are playlist_map
        // ids.
        String[] source = source(MATCHER.match(uri));
        String where = and(source[1], selection);
        return "_id IN (SELECT _id FROM " + source[0] + (TextUtils.isEmpty(where) ? ")" : " WHERE " + where + ")");
    }

    /** The table a write goes to. */
    private static String table(int code) {
        // Only tracks, playlists and playlist members can be written; album, artist and genre uris
        // throw here.
        if (code == AUDIO || code == AUDIO_ID) {
            return "audio";
        } else if (code == PLAYLISTS || code == PLAYLIST_ID) {
            return "playlists";
        } else if (code == MEMBERS || code == MEMBER_ID) {
            return "playlist_map";
        }
        throw new UnsupportedOperationException("Unknown or unsupported URL");
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] source = source(MATCHER.match(uri));
        Cursor cursor = db.query(source[0], projection, and(source[1], selection), args(uri, selectionArgs),
                null, null, sortOrder);
        // Cursors are tied to the uri that notifyChange later announces, so a later write on that
        // uri reaches anyone watching the cursor.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = MATCHER.match(uri);
        // A copy, so the playlist_id and play_order added below never show up in the caller's
        // values.
        values = new ContentValues(values);
        long id;
        if (code == GENRE_MEMBERS) {
            id = values.getAsLong("audio_id");
            // Segment 3 of audio/genres/#/members is the genre id. The track takes that keys row's
            // name as its genre, and the update trigger then sets genre_id again. The returned uri
            // ends in the track id.
            db.execSQL("UPDATE audio SET genre = (SELECT key FROM keys WHERE _id = ?) WHERE _id = ?",
                    new Object[] {uri.getPathSegments().get(3), id});
        } else if (code == AUDIO || code == PLAYLISTS || code == MEMBERS) {
            if (code == MEMBERS) {
                // Segment 3 of audio/playlists/#/members is the playlist id.
                values.put("playlist_id", uri.getPathSegments().get(3));
                if (!values.containsKey("play_order")) {
                    // Appends after the highest order: orders 0, 1, 2 give 3, and an empty
                    // playlist gives 0 through ifnull.
                    Cursor cursor = db.rawQuery("SELECT ifnull(MAX(play_order) + 1, 0) FROM playlist_map WHERE playlist_id = ?",
                            new String[] {uri.getPathSegments().get(3)});
                    cursor.moveToFirst();
                    values.put("play_order", cursor.getInt(0));
                    cursor.close();
                }
            }
            // insertOrThrow raises the SQL error instead of returning -1, so a bad column fails
            // the test.
            id = db.insertOrThrow(table(code), null, values);
        } else {
            throw new UnsupportedOperationException("Unknown or unsupported URL");
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = MATCHER.match(uri);
        int count;
        // moveItem puts the old position in the last path segment, adds move=true, and puts the
        // new position in play_order. The last segment is therefore a position, not a member _id.
        if (code == MEMBER_ID && "true".equals(uri.getQueryParameter("move"))) {
            count = move(uri.getPathSegments().get(3), Integer.parseInt(uri.getLastPathSegment()), values.getAsInteger("play_order"));
        } else {
            count = db.update(table(code), values, ids(uri, selection), args(uri, selectionArgs));
        }
        notifyChange(uri);
        return count;
    }

    /** Playlists.Members.moveItem: the member at position from goes to position to; play orders become 0, 1, 2... */
    private int move(String playlistId, int from, int to) {
        List<Long> members = new ArrayList<>();
        // Ties in play_order are broken by _id, so positions are stable.
        Cursor cursor = db.query("playlist_map", new String[] {"_id"}, "playlist_id = ?", new String[] {playlistId},
                null, null, "play_order, _id");
        while (cursor.moveToNext()) {
            members.add(cursor.getLong(0));
        }
        cursor.close();
        // Out-of-range positions change nothing and report 0 rows.
        if (from < 0 || to < 0 || from >= members.size() || to >= members.size()) {
            return 0;
        }
        // Example: [A, B, C, D] with from 0 and to 2 drops A to give [B, C, D], then inserts it at
        // 2 to give [B, C, A, D]. All orders are then rewritten 0 to 3, which also closes any
        // gaps.
        members.add(to, members.remove(from));
        for (int i = 0; i < members.size(); i++) {
            db.execSQL("UPDATE playlist_map SET play_order = ? WHERE _id = ?", new Object[] {i, members.get(i)});
        }
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = MATCHER.match(uri);
        int count;
        if (code == GENRES || code == GENRE_ID || code == GENRE_MEMBERS) {
            // Genres exist only through their tracks: deleting one takes it off the tracks.
            ContentValues values = new ContentValues();
            values.putNull("genre");
            String ids = ids(uri, selection);
            // For the genre list or one genre, "genre" in front of "_id IN (...)" makes "genre_id
            // IN (SELECT _id FROM genres ...)". For genre members, the subquery already gives
            // track ids. Setting genre to null makes the trigger clear genre_id.
            count = db.update("audio", values, code == GENRE_MEMBERS ? ids : "genre" + ids, args(uri, selectionArgs));
        } else {
            // Track deletes also empty playlist_map through the audio_delete trigger.
            count = db.delete(table(code), ids(uri, selection), args(uri, selectionArgs));
        }
        notifyChange(uri);
        return count;
    }

    /**
     * MediaStore.createDeleteRequest (Android 11 and later): the system asks the user before it deletes; the request
     * waits for answerDeleteRequest.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"create_delete_request".equals(method)) {
            // Any other method gets the base ContentProvider behaviour.
            return super.call(method, arg, extras);
        }
        // A new request replaces one still waiting.
        ClipData uris = extras.getParcelable("clip_data");
        deleteRequest = new ArrayList<>();
        for (int i = 0; i < uris.getItemCount(); i++) {
            deleteRequest.add(uris.getItemAt(i).getUri());
        }
        Bundle result = new Bundle();
        // The code under test must launch this PendingIntent for a result; answerDeleteRequest
        // finds it through ShadowActivity.
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0,
                new Intent("android.intent.action.DELETE"), PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    /**
     * The user's answer to the delete request the activity started: yes deletes the tracks' files and rows, as the
     * system does; then the activity gets the result.
     */
    public void answerDeleteRequest(Activity activity, boolean yes) {
        // It only works after the activity has started the intent sender and while a request is
        // waiting.
        ShadowActivity.IntentSenderRequest request = Shadows.shadowOf(activity).getLastIntentSenderRequest();
        if (request == null || deleteRequest == null) {
            throw new AssertionError("no delete request was started");
        }
        for (int i = 0; yes && i < deleteRequest.size(); i++) {
            // The path is read before the row goes, since the row is the only place it is kept; a
            // uri with no row deletes no file.
            Cursor cursor = query(deleteRequest.get(i), new String[] {"_data"}, null, null, null);
            if (cursor.moveToFirst()) {
                // The boolean result is ignored, so a file that was never on disk does not fail
                // the call.
                new File(cursor.getString(0)).delete();
            }
            cursor.close();
            delete(deleteRequest.get(i), null, null);
        }
        // Cleared so that a second answer, or an answer without a new request, throws.
        deleteRequest = null;
        // The activity gets back the request code it started with, with no data intent.
        Shadows.shadowOf(activity).callOnActivityResult(request.requestCode,
                yes ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }
}
