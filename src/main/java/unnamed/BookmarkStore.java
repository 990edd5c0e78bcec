package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Resume points of long tracks (podcasts and time-limited tracks), kept in the media store's
 * bookmark column: the service saves them by file path, TrackInfo reads them back by the track's
 * media-store uri.
 */
public class BookmarkStore {
    /**
     * Stores the position (ms, 0 clears it) on the library row of the file. A path that is not in
     * the library changes nothing. The media store may refuse to change rows of files this app did
     * not create; the point is then not kept. Database errors reach the caller.
     */
    public static void saveBookmark(Context context, String path, long position) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.BOOKMARK, position);
        try {
            context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                    MediaStore.Audio.Media.DATA + " = ?", new String[] {path});
        } catch (SecurityException | UnsupportedOperationException e) {
            Logger.error("BMK: not saved: " + e.toString());
        }
    }

    /**
     * The position (ms) saved for the track with this media-store uri ("content://..."), or 0 when
     * none is saved or the uri is not a media-store one (a stream).
     */
    public static long getSavedPosition(Context context, String uri) {
        if (uri == null || !uri.startsWith(ContentResolver.SCHEME_CONTENT + "://")) {
            return 0L;
        }
        Cursor cursor = context.getContentResolver().query(Uri.parse(uri),
                new String[] {MediaStore.Audio.Media.BOOKMARK}, null, null, null);
        if (cursor == null) {
            return 0L;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
        }
    }
}
