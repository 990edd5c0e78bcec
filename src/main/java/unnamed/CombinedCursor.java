package unnamed;

import android.database.Cursor;
import android.database.MergeCursor;

import java.util.ArrayList;

/**
 * The search result list: the section cursors one after another. Rows of album-artist and
 * composer sections (ListCursor) stand for groups of songs, which getTrackList and getTrackIds
 * give for a row position.
 */
public class CombinedCursor extends MergeCursor {
    public Cursor[] parts;

    public CombinedCursor(Cursor[] cursors) {
        super(cursors);
        parts = cursors;
    }

    /**
     * The ListCursor holding the row at position, or null for any other row. The part is not
     * moved: this cursor is shared with the list, and its groups are read by index.
     */
    private ListCursor groupCursorAt(int position) {
        int start = 0;
        for (Cursor part : parts) {
            if (part == null) {
                continue;
            }
            int count = part.getCount();
            if (position < start + count) {
                if (part instanceof ListCursor) {
                    return (ListCursor) part;
                }
                return null;
            }
            start += count;
        }
        return null;
    }

    private int offsetIn(ListCursor cursor, int position) {
        int start = 0;
        for (Cursor part : parts) {
            if (part == cursor) {
                return position - start;
            }
            if (part != null) {
                start += part.getCount();
            }
        }
        return position;
    }

    public ArrayList<MediaFile2> getTrackList(int position) {
        ListCursor cursor = groupCursorAt(position);
        if (cursor == null) {
            return new ArrayList<MediaFile2>();
        }
        ArrayList<MediaFile2> tracks = cursor.getTracks(offsetIn(cursor, position));
        return tracks != null ? tracks : new ArrayList<MediaFile2>();
    }

    public long[] getTrackIds(int position) {
        ListCursor cursor = groupCursorAt(position);
        return cursor == null ? null : cursor.getTrackIds(offsetIn(cursor, position));
    }
}
