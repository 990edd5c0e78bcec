/*
 * Keeps per-file ratings and play statistics in a SQLite table that is exposed as a content
 * provider, with static helpers that read and write that table through the ContentResolver. A file
 * with a media id is keyed by media_id; any other file is keyed by path and stored with media_id
 * -1, so most helpers come in by-id and by-path pairs chosen by MediaFile2.hasId(). Each write
 * helper first reads the current value through queryById or queryByPath, then either updates the
 * existing row or inserts a new one. The provider opens the database in onCreate, and query,
 * insert, update and delete all work on the single "file" table. Many failures are swallowed and
 * come back as -1, 0 or null rather than as exceptions.
 */
package com.selneria.jetaudio.media_library;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.selneria.jetaudio.MediaUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

import unnamed.Logger;
import unnamed.MediaFile2;

/**
 * Serves one table with two URI forms: the whole table, and a single entry addressed by a numeric
 * media_id. The static helpers reach it only through CONTENT_URI, so they also work from other
 * components of the app.
 */
public class JMediaContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.selneria.jetaudio.media_library.JMediaContentProvider";
    public static final String DATABASE_NAME = "jetAudioMediaLibrary";
    public static final String DATABASE_TABLE = "file";
    public static final Uri CONTENT_URI = Uri.parse("content://com.selneria.jetaudio.media_library.JMediaContentProvider/jetAudioMediaLibrary");
    /**
     * Columns returned by the helper queries. getColumnIndex in the getInt and getLong helpers
     * returns -1 for any key not listed here, such as "_id", and the helper then returns -1 as if
     * no row existed.
     */
    public static final String[] PROJECTION = new String[]{"media_id", "rating", "rate_time", "play_time", "play_count", "path", "size", "name", "date_modified"};
    public static HashMap<String, String> projectionMap = null;
    /**
     * A URI that matches neither pattern yields -1, which sends query, update, delete and getType
     * into their default branches.
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(-1);
    /**
     * Stays null if onCreate could not open the database; query, update and delete then return
     * null or 0, and insert throws.
     */
    public SQLiteDatabase database = null;

    /**
     * Creates the schema at version 5 and upgrades older databases step by step.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, "jetAudioMediaLibrary", null, 5);
            Logger.log("EXTDB: create: jetAudioMediaLibrary");
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            Logger.log("EXTDB: creating...");
            sqLiteDatabase.execSQL(" CREATE TABLE file (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_id INTEGER NOT NULL, rating INTEGER NULL, rate_time INTEGER NULL, play_time INTEGER NULL, play_count INTEGER NULL, path TEXT NOT NULL, size INTEGER NULL, name TEXT, date_modified INTEGER NULL);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            Logger.log("EXTDB: upgrading: version " + oldVersion + " -> " + newVersion);
            // Version 1 data is discarded and the table is recreated, so the later ALTER steps
            // never run on the fresh table.
            if (oldVersion < 2) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS file");
                onCreate(sqLiteDatabase);
                return;
            }
            // The checks are cumulative and do not return. For example, upgrading from version 3
            // skips this block and then adds name (version 4) and date_modified (version 5).
            if (oldVersion < 3) {
                sqLiteDatabase.execSQL(" ALTER TABLE file ADD COLUMN path TEXT DEFAULT '';");
                sqLiteDatabase.execSQL(" ALTER TABLE file ADD COLUMN size INTEGER DEFAULT 0;");
            }
            if (oldVersion < 4) {
                sqLiteDatabase.execSQL(" ALTER TABLE file ADD COLUMN name TEXT DEFAULT '';");
            }
            if (oldVersion < 5) {
                sqLiteDatabase.execSQL(" ALTER TABLE file ADD COLUMN date_modified INTEGER DEFAULT 0;");
            }
        }
    }

    static {
        // Code 1 is the collection URI ".../jetAudioMediaLibrary"; code 2 adds a numeric segment,
        // which query, update and delete read as a media_id, not as the _id.
        URI_MATCHER.addURI(AUTHORITY, DATABASE_NAME, 1);
        URI_MATCHER.addURI(AUTHORITY, "jetAudioMediaLibrary/#", 2);
    }

    /**
     * Returns a cursor already moved to its first matching row, or null when the query failed or
     * matched nothing. A non-null cursor must be closed by the caller.
     */
    public static Cursor queryByPath(Context context, String path) {
        Cursor cursor = null;
        String where = "path=?";
        String[] wherePath = {path};
        try {
            ContentResolver res = context.getContentResolver();
            cursor = res.query(CONTENT_URI, PROJECTION, where, wherePath, null);
        } catch (Throwable e) {
        }
        // An empty result is closed here and turned into null, so callers only need a null check
        // to tell whether a row exists.
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                } else {
                    cursor.close();
                    cursor = null;
                }
            } catch (Exception e) {
            } catch (Throwable t) {
            }
        }
        return cursor;
    }

    /**
     * Same contract as queryByPath, but matches on media_id. The id is passed as a bound string
     * argument, so 42 becomes "42".
     */
    public static Cursor queryById(Context context, long mediaId) {
        ContentResolver res = context.getContentResolver();
        Cursor c = null;
        String where = "media_id=?";
        String[] whereMediaId = {Long.toString(mediaId)};
        try {
            c = res.query(CONTENT_URI, PROJECTION, where, whereMediaId, null);
        } catch (Throwable t) {
        }
        if (c != null) {
            try {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                } else {
                    c.close();
                    c = null;
                }
            } catch (Exception e) {
            } catch (Throwable t) {
            }
        }
        return c;
    }

    /**
     * Reads one integer column of the row for a media id and always closes the cursor. The result
     * is -1 when there is no row, the column is not in PROJECTION, or any error occurs, so -1
     * doubles as "no row" for setRatingById.
     */
    public static int getIntByMediaId(Context context, long mediaId, String key) {
        int value = -1;
        Cursor c = null;
        try {
            c = queryById(context, mediaId);
            // The getCount check repeats what queryById already guarantees for a non-null cursor.
            if (c != null && c.getCount() > 0) {
                int col = c.getColumnIndex(key);
                if (col >= 0) {
                    value = c.getInt(col);
                }
            }
        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            return -1;
        } catch (Throwable t) {
            if (c != null) {
                c.close();
            }
            return -1;
        }
        if (c != null) {
            c.close();
        }
        return value;
    }

    /**
     * Path-keyed twin of getIntByMediaId, with the same -1 result for a missing row, unknown
     * column or error.
     */
    public static int getIntByPath(Context context, String path, String key) {
        int value = -1;
        Cursor c = null;
        try {
            c = queryByPath(context, path);
            if (c != null && c.getCount() > 0) {
                int col = c.getColumnIndex(key);
                if (col >= 0) {
                    value = c.getInt(col);
                }
            }
        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            return -1;
        } catch (Throwable t) {
            if (c != null) {
                c.close();
            }
            return -1;
        }
        if (c != null) {
            c.close();
        }
        return value;
    }

    /**
     * Long version of getIntByMediaId, used for play_count so that the count is read without
     * narrowing to int.
     */
    public static long getLongByMediaId(Context context, long mediaId, String key) {
        long value = -1L;
        Cursor c = null;
        try {
            c = queryById(context, mediaId);
            if (c != null && c.getCount() > 0) {
                int col = c.getColumnIndex(key);
                if (col >= 0) {
                    value = c.getLong(col);
                }
            }
        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            return -1L;
        } catch (Throwable t) {
            if (c != null) {
                c.close();
            }
            return -1L;
        }
        if (c != null) {
            c.close();
        }
        return value;
    }

    /**
     * Path-keyed long reader. recordPlayByPath uses it to tell an existing path row (count >= 0)
     * from a missing one (-1).
     */
    public static long getLongByPath(Context context, String path, String key) {
        long value = -1L;
        Cursor c = null;
        try {
            c = queryByPath(context, path);
            if (c != null && c.getCount() > 0) {
                int col = c.getColumnIndex(key);
                if (col >= 0) {
                    value = c.getLong(col);
                }
            }
        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            return -1L;
        } catch (Throwable t) {
            if (c != null) {
                c.close();
            }
            return -1L;
        }
        if (c != null) {
            c.close();
        }
        return value;
    }

    /**
     * A file counts as a favorite only when its stored rating is exactly 5. A missing row reads as
     * -1, so an unrated file is not a favorite.
     */
    public static boolean isFavorite(Context context, MediaFile2 mediaFile) {
        if (mediaFile.hasId()) {
            return getIntByMediaId(context, mediaFile.getId(), "rating") == 5;
        }
        return getIntByPath(context, mediaFile.getPath(), "rating") == 5;
    }

    /**
     * Passing null ids leaves the where clause null, so play_count is zeroed on every row of the
     * table.
     */
    public static void resetPlayCount(Context context) {
        resetColumnByIds(context, "play_count", null);
    }

    /**
     * Id-bearing files are reset through a media_id clause, and path-only files through a path
     * clause. Each branch runs only when it has entries, so a list without id-bearing files never
     * issues the id update.
     */
    public static void resetPlayCounts(Context context, MediaFile2[] fileIds) {
        try {
            MediaSelection sel = new MediaSelection(fileIds);
            long[] mediaIds = sel.mediaIds;
            if (mediaIds.length > 0) {
                resetColumnByIds(context, "play_count", mediaIds);
            }
            String[] paths = sel.paths;
            if (paths.length > 0) {
                resetColumnByPaths(context, "play_count", paths);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets the given column to 0 on the selected rows. A null array means no where clause at all,
     * which resets the whole table.
     */
    public static void resetColumnByIds(Context context, String key, long[] fileIds) {
        try {
            // The clause text comes from MediaUtils.buildInClause and is passed with no bind
            // arguments.
            String where = null;
            if (fileIds != null) {
                where = MediaUtils.buildInClause("media_id", fileIds);
            }
            ContentResolver res = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(key, 0);
            int updated = res.update(CONTENT_URI, values, where, null);
            Logger.log("EXTDB: reset playedInfo: " + key + ": " + updated);
        } catch (Exception e) {
        }
    }

    public static void resetColumnByPaths(Context context, String key, String[] paths) {
        try {
            // Builds one placeholder per path and closes the list with NULL, which absorbs the
            // trailing comma. Two paths give "path IN (?,?,NULL)" bound to the two paths. A null
            // or empty array gives "path IN (NULL)", which matches no row because NULL never
            // compares equal.
            StringBuilder where = new StringBuilder().append("path IN (");
            if (paths != null && paths.length > 0) {
                for (int i = 0; i < paths.length; i++) {
                    where.append("?,");
                }
            }
            where.append("NULL)");
            ContentResolver res = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(key, 0);
            int updated = res.update(CONTENT_URI, values, where.toString(), paths);
            Logger.log("EXTDB: reset playedInfo: " + key + ": " + updated);
        } catch (Exception e) {
        }
    }

    /**
     * Zeroes play_time on every row, using the same null-ids route as resetPlayCount.
     */
    public static void resetPlayTime(Context context) {
        resetColumnByIds(context, "play_time", null);
    }

    /**
     * Same id/path split as resetPlayCounts, applied to play_time.
     */
    public static void resetPlayTimes(Context context, MediaFile2[] fileIds) {
        try {
            MediaSelection sel = new MediaSelection(fileIds);
            long[] mediaIds = sel.mediaIds;
            if (mediaIds.length > 0) {
                resetColumnByIds(context, "play_time", mediaIds);
            }
            String[] paths = sel.paths;
            if (paths.length > 0) {
                resetColumnByPaths(context, "play_time", paths);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clears every rating, which also removes every favorite, since isFavorite looks for a rating
     * of 5.
     */
    public static void resetRating(Context context) {
        resetColumnByIds(context, "rating", null);
    }

    /**
     * Same id/path split as resetPlayCounts, applied to rating.
     */
    public static void resetRatings(Context context, MediaFile2[] fileIds) {
        try {
            MediaSelection sel = new MediaSelection(fileIds);
            long[] mediaIds = sel.mediaIds;
            if (mediaIds.length > 0) {
                resetColumnByIds(context, "rating", mediaIds);
            }
            String[] paths = sel.paths;
            if (paths.length > 0) {
                resetColumnByPaths(context, "rating", paths);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Toggles the favorite rating of an id-keyed row and returns the new rating (5 or 0). It
     * returns -1 for a negative id or on failure. A missing row is created already rated 5.
     */
    public static int setRatingById(Context context, long mediaId, String path, String name) {
        int rating_new;
        if (mediaId < 0) {
            return -1;
        }
        try {
            ContentResolver res = context.getContentResolver();
            // The -1 returned for a missing row is what selects the insert branch below.
            int rating = getIntByMediaId(context, mediaId, "rating");
            long cur = System.currentTimeMillis() / 1000;
            if (rating >= 0) {
                // Any rating below 5 becomes 5, and 5 or higher becomes 0. For example, 3 becomes
                // 5, and 5 becomes 0.
                if (rating < 5) {
                    rating_new = 5;
                } else {
                    rating_new = 0;
                }
                ContentValues values = new ContentValues();
                values.put("rating", Integer.valueOf(rating_new));
                values.put("rate_time", Long.valueOf(cur));
                // Path and name are refreshed on every toggle. Null or empty values are stored as
                // "" because path is declared NOT NULL.
                if (TextUtils.isEmpty(path)) {
                    values.put("path", "");
                } else {
                    values.put("path", path);
                }
                if (TextUtils.isEmpty(name)) {
                    values.put("name", "");
                } else {
                    values.put("name", name);
                }
                String where = "media_id=?";
                String[] whereMediaId = {Long.toString(mediaId)};
                int updated = res.update(CONTENT_URI, values, where, whereMediaId);
                Logger.log("EXTDB: update:" + (updated > 0) + ", rating: " + rating_new);
                return rating_new;
            }
            // A new row starts with zero plays so that the play helpers can increment it later.
            ContentValues values2 = new ContentValues();
            values2.put("media_id", Long.valueOf(mediaId));
            values2.put("rating", 5);
            values2.put("rate_time", Long.valueOf(cur));
            values2.put("play_count", 0);
            values2.put("play_time", 0);
            if (TextUtils.isEmpty(path)) {
                values2.put("path", "");
            } else {
                values2.put("path", path);
            }
            if (TextUtils.isEmpty(name)) {
                values2.put("name", "");
            } else {
                values2.put("name", name);
            }
            // An insert failure surfaces as an SQLException from the provider and reaches the
            // catch below, which returns -1.
            Uri uri = res.insert(CONTENT_URI, values2);
            if (uri != null) {
                Logger.log("EXTDB: inserted: " + mediaId);
            } else {
                Logger.log("EXTDB: insert FAIL");
            }
            return 5;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Files with a media id toggle by id, and the others toggle by path through toggleFavorite.
     */
    public static int setRating(Context context, MediaFile2 mediaFile) {
        if (mediaFile.hasId()) {
            return setRatingById(context, mediaFile.getId(), mediaFile.getPath(), mediaFile.getTitle());
        }
        return toggleFavorite(context, mediaFile.getPath(), mediaFile.getTitle(), mediaFile.getDuration());
    }

    /**
     * Path-keyed twin of setRatingById. It returns -1 for an empty path or on failure, otherwise
     * the new rating. The dateModified argument is stored in seconds, and only when a new row is
     * inserted.
     */
    public static int toggleFavorite(Context context, String path, String name, long dateModified) {
        int rating_new;
        if (TextUtils.isEmpty(path)) {
            return -1;
        }
        try {
            ContentResolver res = context.getContentResolver();
            int rating = getIntByPath(context, path, "rating");
            long cur = System.currentTimeMillis() / 1000;
            Logger.log("DEBUG: toggleFavorite: " + new Date(dateModified));
            // Milliseconds become whole seconds, the same unit as rate_time and play_time. For
            // example, 1500 ms is stored as 1.
            long dateModifiedSeconds = dateModified / 1000;
            if (rating >= 0) {
                if (rating < 5) {
                    rating_new = 5;
                } else {
                    rating_new = 0;
                }
                ContentValues values = new ContentValues();
                values.put("rating", Integer.valueOf(rating_new));
                values.put("rate_time", Long.valueOf(cur));
                // Rows matched by path keep media_id -1, so they never collide with id-keyed rows.
                values.put("media_id", -1);
                int updated = res.update(CONTENT_URI, values, "path=?", new String[]{path});
                Logger.log("EXTDB: update:" + (updated > 0) + ", rating: " + rating_new);
                return rating_new;
            }
            ContentValues values2 = new ContentValues();
            values2.put("media_id", -1);
            values2.put("rating", 5);
            values2.put("rate_time", Long.valueOf(cur));
            values2.put("play_count", 0);
            values2.put("play_time", 0);
            values2.put("path", path);
            values2.put("name", name);
            values2.put("date_modified", Long.valueOf(dateModifiedSeconds));
            Uri uri = res.insert(CONTENT_URI, values2);
            if (uri != null) {
                Logger.log("EXTDB: inserted: " + path);
            } else {
                Logger.log("EXTDB: insert FAIL");
            }
            return 5;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Increments play_count and stamps play_time (in seconds) on the row for the media id, or
     * inserts a row with one play and no rating when none exists. Errors are swallowed.
     */
    public static void recordPlayById(Context context, long mediaId, String path, String name) {
        try {
            ContentResolver res = context.getContentResolver();
            long count = getLongByMediaId(context, mediaId, "play_count");
            long cur = System.currentTimeMillis() / 1000;
            // A count of -1 means no row. For example, a stored count of 4 is written back as 5
            // with the current time.
            if (count >= 0) {
                long count_new = count + 1;
                ContentValues values = new ContentValues();
                values.put("play_count", Long.valueOf(count_new));
                values.put("play_time", Long.valueOf(cur));
                if (TextUtils.isEmpty(path)) {
                    values.put("path", "");
                } else {
                    values.put("path", path);
                }
                if (TextUtils.isEmpty(name)) {
                    values.put("name", "");
                } else {
                    values.put("name", name);
                }
                String where = "media_id=?";
                String[] whereMediaId = {Long.toString(mediaId)};
                int updated = res.update(CONTENT_URI, values, where, whereMediaId);
                DateFormat dateFormat = DateFormat.getInstance();
                Logger.log("EXTDB: update:" + (updated > 0) + ", count: " + count_new + ", time: " + dateFormat.format(Long.valueOf(cur)));
                return;
            }
            // A new row has rating 0 and rate_time 0, so the file does not become a favorite just
            // by being played.
            ContentValues values2 = new ContentValues();
            values2.put("media_id", Long.valueOf(mediaId));
            values2.put("rating", 0);
            values2.put("rate_time", 0);
            values2.put("play_count", 1);
            values2.put("play_time", Long.valueOf(cur));
            if (TextUtils.isEmpty(path)) {
                values2.put("path", "");
            } else {
                values2.put("path", path);
            }
            if (TextUtils.isEmpty(name)) {
                values2.put("name", "");
            } else {
                values2.put("name", name);
            }
            Uri uri = res.insert(CONTENT_URI, values2);
            if (uri != null) {
                Logger.log("EXTDB: inserted: " + mediaId);
            } else {
                Logger.log("EXTDB: insert FAIL");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Files with a media id are counted by id, and the others by path.
     */
    public static void recordPlay(Context context, MediaFile2 mediaFile) {
        if (mediaFile.hasId()) {
            recordPlayById(context, mediaFile.getId(), mediaFile.getPath(), mediaFile.getTitle());
            return;
        }
        recordPlayByPath(context, mediaFile.getPath(), mediaFile.getTitle(), mediaFile.getDuration());
    }

    /**
     * Path-keyed twin of recordPlayById. Updates match on "path=?" and force media_id to -1;
     * inserts also record date_modified in seconds.
     */
    public static void recordPlayByPath(Context context, String path, String name, long dateModified) {
        try {
            ContentResolver res = context.getContentResolver();
            long count = getLongByPath(context, path, "play_count");
            long cur = System.currentTimeMillis() / 1000;
            Logger.log("DEBUG: updatePlayedInfo: " + new Date(dateModified));
            long dateModifiedSeconds = dateModified / 1000;
            // -1 from getLongByPath means no row for this path. For example, 2 plays become 3.
            if (count >= 0) {
                long count_new = count + 1;
                ContentValues values = new ContentValues();
                values.put("play_count", Long.valueOf(count_new));
                values.put("play_time", Long.valueOf(cur));
                values.put("media_id", -1);
                int updated = res.update(CONTENT_URI, values, "path=?", new String[]{path});
                DateFormat dateFormat = DateFormat.getInstance();
                Logger.log("EXTDB: update:" + (updated > 0) + ", count: " + count_new + ", time: " + dateFormat.format(Long.valueOf(cur)));
                return;
            }
            ContentValues values2 = new ContentValues();
            values2.put("media_id", -1);
            values2.put("rating", 0);
            values2.put("rate_time", 0);
            values2.put("play_count", 1);
            values2.put("play_time", Long.valueOf(cur));
            values2.put("path", path);
            values2.put("name", name);
            values2.put("date_modified", Long.valueOf(dateModifiedSeconds));
            Uri uri = res.insert(CONTENT_URI, values2);
            if (uri != null) {
                Logger.log("EXTDB: inserted: " + path);
            } else {
                Logger.log("EXTDB: insert FAIL");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Makes the file a favorite. A file that already is one is left as it is; any other goes
     * through setRating, which rates it 5.
     */
    public static int addFavorite(Context context, MediaFile2 mediaFile) {
        // Returning 5 early keeps a second call from toggling the rating back to 0, which
        // setRating would do on a row already rated 5.
        if (isFavorite(context, mediaFile)) {
            return 5;
        }
        return setRating(context, mediaFile);
    }

    /**
     * Tells the screens and widgets that the favorites changed, e.g. after they were cleared.
     */
    public static void refreshFavorites(Context context) {
        Logger.sendBroadcast(context, new Intent("com.selneria.jetaudio.favoritechanged"));
        MediaUtils.refreshFavoritesWidgets(context);
    }

    /**
     * Deletes from the whole table (code 1) or from the rows of one media_id (code 2, with any
     * caller selection ANDed on). It returns 0 when the database is closed or on any error.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        try {
            if (this.database == null) {
                return 0;
            }
            switch (URI_MATCHER.match(uri)) {
                case 1:
                    count = this.database.delete(DATABASE_TABLE, selection, selectionArgs);
                    break;
                case 2:
                    String segment = uri.getPathSegments().get(1);
                    // The media_id from the URI is concatenated into the SQL. The caller's
                    // selection is wrapped in parentheses so that an OR inside it cannot escape
                    // the media_id condition.
                    count = this.database.delete(DATABASE_TABLE, "media_id = " + segment + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
            // Observers registered on the URI are told about the change only after a delete that
            // did not throw.
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/vnd.jetAudio.mediaLibrary";
            case 2:
                return "vnd.android.cursor.item/vnd.jetAudio.mediaLibrary";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        try {
            if (this.database == null) {
                throw new SQLException("Failed to add a record into " + uri);
            }
            long rowId = this.database.insert(DATABASE_TABLE, "", values);
            // SQLiteDatabase.insert returns -1 on failure. AUTOINCREMENT ids start at 1, so any
            // positive id means success.
            if (rowId > 0) {
                Uri rowUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
                getContext().getContentResolver().notifyChange(rowUri, null);
                return rowUri;
            }
            throw new SQLException("Failed to add a record into " + uri);
        } catch (Exception e) {
            throw new SQLException("Failed to add a record into " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        try {
            Context context = getContext();
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            this.database = dbHelper.getWritableDatabase();
            Logger.log("EXTDB: created: " + (this.database != null));
        } catch (Exception e) {
        }
        return this.database != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            if (this.database == null) {
                return null;
            }
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(DATABASE_TABLE);
            switch (URI_MATCHER.match(uri)) {
                case 1:
                    qb.setProjectionMap(projectionMap);
                    break;
                case 2:
                    qb.appendWhere("media_id=" + uri.getPathSegments().get(1));
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
            Cursor c = qb.query(this.database, projection, selection, selectionArgs, null, null, sortOrder);
            // Ties the cursor to the URI, so the notifyChange calls in insert, update and delete
            // can prompt cursor observers to requery.
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        try {
            if (this.database == null) {
                return 0;
            }
            switch (URI_MATCHER.match(uri)) {
                case 1:
                    count = this.database.update(DATABASE_TABLE, values, selection, selectionArgs);
                    break;
                case 2:
                    String segment = uri.getPathSegments().get(1);
                    count = this.database.update(DATABASE_TABLE, values, "media_id = " + segment + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * Splits a file list into media ids and paths so that the reset helpers can issue one update
     * per key type. Both arrays are never null: they start empty.
     */
    public static class MediaSelection {
        public long[] mediaIds;
        public String[] paths;

        public MediaSelection() {
            this.mediaIds = new long[0];
            this.paths = new String[0];
        }

        public MediaSelection(MediaFile2[] mediaFiles) {
            this();
            partition(mediaFiles);
        }

        // Splits the files into those addressed by media id and those addressed by path
        public void partition(MediaFile2[] mediaFiles) {
            try {
                int media_count = 0;
                int path_count = 0;
                // A null list leaves both arrays at length 0, and the callers then skip both
                // updates.
                if (mediaFiles != null) {
                    for (MediaFile2 mediaFile : mediaFiles) {
                        if (mediaFile.hasId()) {
                            media_count++;
                        } else {
                            path_count++;
                        }
                    }
                }
                this.mediaIds = new long[media_count];
                this.paths = new String[path_count];
                if (mediaFiles != null) {
                    int media_idx = 0;
                    int path_idx = 0;
                    for (MediaFile2 mediaFile : mediaFiles) {
                        if (mediaFile.hasId()) {
                            this.mediaIds[media_idx] = mediaFile.getId();
                            media_idx++;
                        } else {
                            this.paths[path_idx] = mediaFile.getPath();
                            path_idx++;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
