/*
 * Caches metadata for remote media files (title, artist, album, year, duration, artwork, lyrics)
 * in a SQLite table served through a content provider. The static helpers turn a known URL into a
 * host-plus-remote-path key and reach the provider's query, insert, update and delete through the
 * ContentResolver. The static cacheCount is shared state: it is -1 until the settings are read, 0
 * when caching is off, and otherwise the maximum number of entries kept. Lookups refresh an
 * entry's added_time so that trimCache, which removes the oldest rows, keeps recently used
 * entries. The helpers that change or read the cache lock on the DATABASE_NAME constant.
 */
package com.selneria.jetaudio.media_library;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.selneria.jetaudio.MediaUtils;

import java.util.HashMap;

import unnamed.Logger;
import unnamed.BitmapUtils;
import unnamed.FeatureFlags;
import unnamed.NetworkCacheEntry;
import unnamed.RemoteAccount;
import unnamed.UrlUtils;

public class JNetworkCacheContentProvider extends ContentProvider {

    /**
     * Opens or creates the database file and builds the single table whose columns match the
     * COLUMN_ constants and the projection array.
     */
    public static class NetworkCacheDbHelper extends SQLiteOpenHelper {
        public NetworkCacheDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            // Loads the cache limit from preferences as soon as the helper exists, so the count
            // logged on the next line is already set.
            applyCacheSettings(context);
            Logger.log("NETCACHE: create: " + DATABASE_NAME + ", count: " + getCacheCount());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.log("NETCACHE: creating...");
            db.execSQL("CREATE TABLE " + DATABASE_TABLE + " (" +
                    "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "path TEXT NOT NULL, " +
                    "added_time INTEGER NOT NULL, " +
                    "file_time INTEGER NOT NULL DEFAULT 0, " +
                    "title TEXT, " +
                    "artist TEXT, " +
                    "album TEXT, " +
                    "year TEXT, " +
                    "duration INTEGER, " +
                    "artwork BLOB, " +
                    "lyrics BLOB);");
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A downgrade goes through the same path as an upgrade, so it always ends in the
            // drop-and-recreate branch below.
            onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.log("NETCACHE: upgrading: version " + oldVersion + " -> " + newVersion);
            // Only the 2 to 3 step keeps existing rows, by adding the lyrics column; any other
            // version change drops the table and loses every cached entry.
            if (oldVersion == 2 && newVersion == 3) {
                db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN lyrics BLOB");
            } else {
                db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
                onCreate(db);
            }
        }
    }

    /**
     * Stays null when the helper failed to open the database; every provider method checks this
     * and returns an empty result instead of touching SQLite.
     */
    public SQLiteDatabase database;

    public final static String DATABASE_NAME = "NetworkCacheDb.db";
    public static final String DATABASE_TABLE = "file";
    private static final int DATABASE_VERSION = 3;

    /**
     * The authority is the full class name, which equals PROVIDER_NAME below, and the path is
     * DATABASE_NAME, so this URI is the one the matcher maps to ALL_FILE.
     */
    public static final Uri contentUri = Uri.parse("content://" + JNetworkCacheContentProvider.class.getName() + "/" + DATABASE_NAME);

    /**
     * -1 means the settings have not been read yet; 0 disables lookup, insert and trim.
     */
    public static int cacheCount = -1;
    public static int getCacheCount() { return cacheCount; }

    @SuppressWarnings("synthetic-access")
    public static int readCacheCount(Context context) {
        synchronized (DATABASE_NAME) {
            // Reads preferences only the first time; later calls return the stored limit.
            if (cacheCount < 0)
                applyCacheSettings(context);
            return getCacheCount();
        }
    }

    public final static String[] projection = new String[] {
            "_id",
            "path",
            "added_time",
            "file_time",
            "title",
            "artist",
            "album",
            "year",
            "duration",
            "artwork",
            "lyrics"
    };

    /**
     * Returns a cursor already moved to its first matching row, which the caller must close, or
     * null when no row matches; with no sort order, which row comes first among duplicates of one
     * path is not fixed.
     */
    public static Cursor queryByPath(Context context, String path) {
        Cursor c = null;
        try {
            String where = "path" + "=?";
            String[] params = new String[] {path};
            c = context.getContentResolver().query(
                    contentUri,
                    projection,
                    where,
                    params,
                    null);
            if ((c != null) && (c.getCount() > 0)) {
                c.moveToFirst();
                return c;
            }
            if (c != null)
                c.close();
            return null;
        } catch (Exception ignored) {
        } catch (Throwable ignored) {
        }
        return c;
    }

    public static void trimCache(Context context) {
        synchronized (DATABASE_NAME) {
            if (getCacheCount() <= 0)
                return;

            Cursor c = null;
            try {
                c = context.getContentResolver().query(
                        contentUri,
                        projection,
                        null,
                        null,
                        COLUMN_ADDED_TIME + " DESC");

                Logger.log("NETCACHE: count: " + (c != null ? c.getCount() : 0));

                if ((c != null) && (c.getCount() > getCacheCount())) {
                    // With a limit of 100 and 105 rows sorted newest first, position 99 is the
                    // 100th newest row and its added_time becomes the cutoff.
                    int oldest = getCacheCount() - 1;
                    c.moveToPosition(oldest);
                    long time = c.getLong(c.getColumnIndexOrThrow(COLUMN_ADDED_TIME));
                    // The cursor is closed and nulled before the delete so the finally block does
                    // not close it a second time.
                    c.close();
                    c = null;

                    // Deletes only rows strictly older than the cutoff, so rows sharing the
                    // cutoff's added_time all survive and the count can stay above the limit.
                    int count = context.getContentResolver().delete(
                            contentUri,
                            COLUMN_ADDED_TIME + " < ?",
                            new String[] {Long.toString(time)});

                    Logger.log("NETCACHE: remove: count: " + count);
                }
            } catch (Exception ignored) {
            } finally {
                if (c != null)
                    c.close();
            }
        }
    }

    public static void clearCache(Context context) {
        synchronized (DATABASE_NAME) {
            try {
                // Null selection removes every row of the table, whatever the current limit.
                int count = context.getContentResolver().delete(
                        contentUri,
                        null,
                        null);

                Logger.log("NETCACHE: remove: count: " + count);
            } catch (Exception ignored) {
            }
        }
    }

    public static NetworkCacheEntry findEntry(Context context, String fileName, long fileTime) {
        NetworkCacheEntry entry = null;
        Cursor c = null;

        synchronized (DATABASE_NAME) {
            try {
                // Returns null without querying when caching is disabled or the name is not a URL
                // UrlUtils recognises.
                if ((getCacheCount() <= 0) || !UrlUtils.isKnownUrl(fileName))
                    return entry;

                RemoteAccount acct = new RemoteAccount(fileName, false);
                // Rewrites the name to host joined with remote path, the same key insertEntry
                // stores, so lookups match across differing URL forms.
                fileName = UrlUtils.joinPath(acct.getHost(), acct.getRemotePath());

                c = queryByPath(context, fileName);
                if (c != null) {
                    entry = new NetworkCacheEntry();

                    String foundName = c.getString(c.getColumnIndexOrThrow(COLUMN_PATH));
                    long addedTime = c.getLong(c.getColumnIndexOrThrow(COLUMN_ADDED_TIME));
                    long foundTime = c.getLong(c.getColumnIndexOrThrow(COLUMN_FILE_TIME));
                    // A differing file time is only logged; the stored entry is still returned, so
                    // callers get cached data even for a changed remote file.
                    if ((foundTime > 0) && (fileTime > 0) && (fileTime != foundTime))
                        Logger.log("NETCACHE: found BUT time mismatch: path: " + foundName + ", time: " + foundTime + " - " + fileTime);
                    else
                        Logger.log("NETCACHE: found OK: " + foundName + ", time: " + foundTime + " - " + fileTime);
                    entry.title = c.getString(c.getColumnIndexOrThrow(COLUMN_TITLE));
                    entry.artist = c.getString(c.getColumnIndexOrThrow(COLUMN_ARTIST));
                    entry.album = c.getString(c.getColumnIndexOrThrow(COLUMN_ALBUM));
                    entry.year = c.getString(c.getColumnIndexOrThrow(COLUMN_YEAR));
                    entry.duration = c.getInt(c.getColumnIndexOrThrow(COLUMN_DURATION));
                    byte[] imageBytes = c.getBlob(c.getColumnIndexOrThrow(COLUMN_ARTWORK));
                    // Artwork is stored as encoded image bytes and decoded back to a bitmap here;
                    // a null blob leaves the bitmap unset.
                    if (imageBytes != null)
                        entry.bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    entry.lyrics = c.getBlob(c.getColumnIndexOrThrow(COLUMN_LYRICS));

                    entry.normalize();
                } else {
                    entry = null;
                }
            } catch (Exception ignored) {
                // Any failure while reading columns or decoding discards the partly filled entry,
                // so callers see a plain miss.
                entry = null;
            } catch (Throwable ignored) {
                entry = null;
            } finally {
                if (c != null)
                    c.close();
            }

            // Runs after the cursor is closed but still under the lock, refreshing added_time with
            // the normalised path so trimCache treats this entry as newest.
            if (entry != null)
                touchEntry(context, fileName);
        }
        return entry;
    }

    public static Uri insertEntry(Context context, String fileName, NetworkCacheEntry entry, long time) {
        synchronized (DATABASE_NAME) {
            try {
                if (!(getCacheCount() > 0))
                    return null;

                if (!UrlUtils.isKnownUrl(fileName))
                    return null;

                RemoteAccount acct = new RemoteAccount(fileName, false);
                fileName = UrlUtils.joinPath(acct.getHost(), acct.getRemotePath());

                ContentValues values = new ContentValues();
                values.put("path", fileName);
                // Timestamps are stored in seconds, the same unit touchEntry writes and trimCache
                // compares.
                values.put("added_time", System.currentTimeMillis() / 1000);
                values.put("file_time", time);
                values.put("title", entry.title);
                values.put("artist", entry.artist);
                values.put("album", entry.album);
                values.put("year", entry.year);
                values.put("duration", entry.duration);
                byte[] imageBytes = BitmapUtils.toBytes(entry.bitmap, false);
                // Artwork is put only when the bitmap converts to bytes, so the column stays null
                // otherwise.
                if (imageBytes != null)
                    values.put("artwork", imageBytes);
                values.put("lyrics", entry.lyrics);

                // No existing row for the path is removed first, so inserting the same path twice
                // leaves two rows.
                Uri uri = context.getContentResolver().insert(contentUri, values);
                // If the insert returned null, uri.toString() throws here and the catch below
                // turns it into a null result.
                Logger.log("NETCACHE: insert: " + uri.toString()
                        + ", path: " + fileName
                        + ", time: " + time
                        + ", image: " + (imageBytes != null ? imageBytes.length : 0) + " bytes ("
                        + (entry.bitmap != null ? entry.bitmap.getWidth() : 0) + ")");
                return uri;
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    public static void setCacheCount(Context context, int count) {
        synchronized (DATABASE_NAME) {
            if (getCacheCount() != count) {
                cacheCount = count;
            }
            Logger.log("NETCACHE: count: " + count);
        }
    }

    public static void applyCacheSettings(Context context) {
        SharedPreferences pref = MediaUtils.getPreferences(context);
        if (pref.getBoolean("use_network_cache", true)) {
            // Caching defaults to on; the limit is either a fixed 100 when the feature flag says
            // so or the user's network_cache_count preference.
            setCacheCount(context, FeatureFlags.useFixedCacheCount() ? 100 : MediaUtils.getNetworkCacheCount(pref, "network_cache_count"));
        } else {
            // Turning the setting off sets the limit to 0, which makes findEntry, insertEntry and
            // trimCache return early, but leaves stored rows in place.
            setCacheCount(context, 0);
        }
    }

    /**
     * Holds no lock itself; findEntry calls it while already holding DATABASE_NAME.
     */
    public static void touchEntry(Context context, String fileName) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_ADDED_TIME, System.currentTimeMillis() / 1000);
            String where = JNetworkCacheContentProvider.COLUMN_PATH + "=?";
            String[] params = new String[] {fileName};
            int count = context.getContentResolver().update(
                    contentUri,
                    cv,
                    where,
                    params);
            Logger.log("NETCACHE: update: path: " + fileName + ", count: " + count);
        } catch (Exception ignored) {
        }
    }

    public JNetworkCacheContentProvider() {
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        try {
            // Returns 0 when the database never opened; an unmatched URI throws below and is also
            // swallowed into a result of 0.
            if (database == null)
                return count;

            switch (uriMatcher.match(uri)) {
                case ALL_FILE:
                    count = database.delete(DATABASE_TABLE, selection, selectionArgs);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }

            // Notifying the URI lets cursors registered in query see the change.
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        } catch (Exception ignored) {
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        try {
            if (database == null)
                throw new SQLException("Failed to add a record into " + uri);

            // SQLite returns -1 on failure, so only a positive row id counts as a stored record.
            long rowID = database.insert(DATABASE_TABLE, "", values);
            if (rowID > 0) {
                Uri _uri = ContentUris.withAppendedId(contentUri, rowID);
                getContext().getContentResolver().notifyChange(_uri, null);
                return _uri;
            }
        } catch (Exception ignored) {
        }
        // Both a missing database and a failed insert end here, so callers through the resolver
        // get an SQLException rather than null.
        throw new SQLException("Failed to add a record into " + uri);
    }

    @Override
    public boolean onCreate() {
        try {
            Context context = getContext();
            NetworkCacheDbHelper dbHelper = new NetworkCacheDbHelper(context);
            // Opening the writable database runs the helper's onCreate or onUpgrade when needed;
            // an exception leaves database null and the provider reports failure.
            database = dbHelper.getWritableDatabase();
            Logger.log("NETCACHE: created: " + (database != null));
        } catch (Exception ignored) {
        }
        return (database != null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            if (database == null)
                return null;

            SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
            sqLiteQueryBuilder.setTables(DATABASE_TABLE);

            switch (uriMatcher.match(uri)) {
                case ALL_FILE:
                    // Only the single ALL_FILE URI is served; any other URI throws and the query
                    // returns null.
                    sqLiteQueryBuilder.setProjectionMap(projectionMap);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }

            Cursor cursor = sqLiteQueryBuilder.query(database, projection, selection,
                    selectionArgs, null, null, sortOrder);
            /*-****************************************************
             * register to watch a content URI for changes
             *****************************************************/
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        } catch (Exception ignored) {
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int count = 0;
        try {
            if (database == null)
                return count;

            switch (uriMatcher.match(uri)) {
                case ALL_FILE:
                    count = database.update(DATABASE_TABLE, values, selection,
                            selectionArgs);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }

            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        } catch (Exception ignored) {
        }
        return count;
    }

    /*---------------------------------------------------------------
     * URI mapping information
    ----------------------------------------------------------------*/
    private static final String PROVIDER_NAME = "com.selneria.jetaudio.media_library." + JNetworkCacheContentProvider.class.getSimpleName();
    /**
     * The only match code; the matcher knows a single path, the whole table, and has no per-row
     * pattern.
     */
    private static final int ALL_FILE = 1;
    public static final UriMatcher uriMatcher;
    static
    {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Registers authority PROVIDER_NAME with path DATABASE_NAME, which is exactly the path of
        // contentUri.
        uriMatcher.addURI(PROVIDER_NAME, DATABASE_NAME, ALL_FILE);
     }

    /*---------------------------------------------------------------
     * column definitions
    ----------------------------------------------------------------*/
    public final static String COLUMN_PATH = "path";
    /**
     * Stored in seconds and rewritten on every successful lookup; trimCache orders and deletes by
     * this column.
     */
    public final static String COLUMN_ADDED_TIME = "added_time";
    /**
     * Remote file time passed in by the caller; 0 means unknown and disables the mismatch check in
     * findEntry.
     */
    public final static String COLUMN_FILE_TIME = "file_time";
    public final static String COLUMN_TITLE = "title";
    public final static String COLUMN_ARTIST = "artist";
    public final static String COLUMN_ALBUM = "album";
    public final static String COLUMN_YEAR = "year";
    public final static String COLUMN_DURATION = "duration";
    public final static String COLUMN_ARTWORK = "artwork";
    public final static String COLUMN_LYRICS = "lyrics";

    public static HashMap<String, String> projectionMap;
}
