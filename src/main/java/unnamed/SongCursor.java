/*
 * Presents a list of MediaFile2 tracks as an Android cursor, backed by a MediaStore audio query
 * for the tracks that carry ids. query() rebuilds all state: it takes the list from newItemList(),
 * queries external audio media for those ids with an optional text filter, and caches fields of
 * each row in rowCache keyed by id. onMove maps a list position to a cached row or to a row of the
 * underlying cursor. The typed getters then answer from that cache, from the underlying cursor,
 * or, for tracks without an id, from the MediaFile2 itself.
 */
package unnamed;

import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.selneria.jetaudio.MediaUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public class SongCursor extends AbstractCursor {
    /**
     * Underlying MediaStore result; null after clearState() and until query() assigns it.
     */
    public Cursor cursor = null;
    /**
     * _id of each underlying row in row order; when the query is sorted by _id the array is
     * ascending, which onMove's binary search relies on.
     */
    public long[] ids;
    public String[] columnNames;
    public Context context;
    public ArrayList<MediaFile2> items;
    /**
     * Sum of cached durations, or 0 when any item lacks an id or a cache entry.
     */
    public long totalDuration = 0;
    public String sortOrder = null;
    public String filter;
    public int sortMode = 0;
    /**
     * True when the underlying cursor is ordered by _id and items keep their given order; false
     * when items are rebuilt in the cursor's own sort order.
     */
    public boolean useSortedIds = true;
    public int idColumn;
    public int titleColumn;
    public int artistColumn;
    public int albumColumn;
    public int artistIdColumn;
    public int albumIdColumn;
    public int durationColumn;
    public int dataColumn;
    public int displayNameColumn;
    public int dateModifiedColumn;
    /**
     * Index into items of the current row, not a row of the underlying cursor.
     */
    public int cursorPosition = -1;
    /**
     * Cached data for the current item, or null when it has no cache entry or in unsorted mode.
     */
    public RowCache currentRow = null;
    /**
     * Underlying row of the current item, or -1; getters seek there before reading so the cursor
     * row matches the item.
     */
    public int currentCursorPosition = -1;

    /**
     * Snapshot of one underlying row; title, artist, album and both ids are filled only by the
     * full read, and index is the row number in the underlying cursor.
     */
    public static class RowCache {
        public String dataPath;
        public String displayName;
        public String title;
        public Long artistId;
        public String artist;
        public Long albumId;
        public String album;
        public Integer duration;
        public Integer index;

        public RowCache() {
        }
    }

    public HashMap<Long, RowCache> rowCache;

    public SongCursor(Context ctxContext, String[] listItems, String linkFilter) {
        this.context = ctxContext;
        this.columnNames = listItems;
        this.filter = linkFilter;
    }
    /**
     * Supplies the tracks query() works on; this version returns an empty list, which makes
     * query() stop right after clearing state.
     */
    public ArrayList<MediaFile2> newItemList() {
        return new ArrayList<>();
    }

    /**
     * Adds an AND group matching the text against title, artist, album, album_artist and composer
     * plus a words clause over the first three. It starts with AND, so the clause must already
     * hold a condition; empty or null text adds nothing.
     */
    public static void appendSearchClause(String search, SearchParams whereClause) {
        if (!TextUtils.isEmpty(search)) {
            whereClause.append(" AND (");
            MediaUtils.appendLikeClause("title", search, whereClause);
            whereClause.append(" OR ");
            MediaUtils.appendLikeClause("artist", search, whereClause);
            whereClause.append(" OR ");
            MediaUtils.appendLikeClause("album", search, whereClause);
            whereClause.append(" OR ");
            MediaUtils.appendLikeClause("album_artist", search, whereClause);
            whereClause.append(" OR ");
            MediaUtils.appendLikeClause("composer", search, whereClause);
            MediaUtils.appendWordsClause(new String[]{"title", "artist", "album"}, search, whereClause);
            whereClause.append(")");
        }
    }

    @Override
    public void close() {
        // Closes the underlying cursor through clearState() before AbstractCursor closes this one.
        this.clearState();
        super.close();
    }

    /**
     * Hook query() calls before summing durations when no filter is set; empty here.
     */
    public void reset() {
    }

    /**
     * Leaves a zero-length ids array rather than null, so onMove passes its null check and then
     * fails the bounds check against the empty items list.
     */
    public void clearState() {
        if (this.cursor != null) {
            this.cursor.close();
        }
        this.cursor = null;
        this.ids = new long[0];
        this.totalDuration = 0;
        this.rowCache = new HashMap<Long, RowCache>();
        this.currentRow = null;
        this.currentCursorPosition = -1;
        this.items = new ArrayList<>();
    }

    @Override
    public void deactivate() {
        super.deactivate();
    }

    /**
     * Adds cached durations in item order; one item without an id or a cache entry resets the
     * total to 0 and stops. Example: cached durations 180000 and 240000 give 420000.
     */
    public void sumDurations() {
        try {
            this.totalDuration = 0;
            for (MediaFile2 track : this.items) {
                if (track.hasId()) {
                    long id = track.getId();
                    RowCache rc = this.rowCache.get(id);
                    if (rc != null) {
                        this.totalDuration += (long)rc.duration.intValue();
                        continue;
                    }
                    this.totalDuration = 0;
                    return;
                }
                this.totalDuration = 0;
                return;
            }
        }
        catch (Exception ex) {
        }
    }

    @Override
    public String[] getColumnNames() {
        return this.columnNames;
    }

    /**
     * Includes tracks without ids, so it can exceed the underlying cursor's row count.
     */
    @Override
    public int getCount() {
        return this.items.size();
    }

    /**
     * Tracks without an id read as 0, and any exception, such as a position outside items, also
     * gives 0.
     */
    @Override
    public double getDouble(int column) {
        try {
            MediaFile2 track = this.items.get(this.cursorPosition);
            if (track.hasId()) {
                return this.cursor.getDouble(column);
            }
            return 0.0;
        }
        catch (Exception ex) {
            return 0.0;
        }
    }

    @Override
    public float getFloat(int column) {
        try {
            MediaFile2 track = this.items.get(this.cursorPosition);
            if (track.hasId()) {
                return this.cursor.getFloat(column);
            }
            return 0.0f;
        }
        catch (Exception ex) {
            return 0.0f;
        }
    }

    @Override
    public int getInt(int column) {
        try {
            MediaFile2 track = this.items.get(this.cursorPosition);
            if (track.hasId()) {
                // A cached duration answers directly; a null one throws on unboxing, which the
                // catch turns into 0.
                if (this.currentRow != null && column == this.durationColumn) {
                    return this.currentRow.duration;
                }
                if (this.currentCursorPosition >= 0) {
                    this.cursor.moveToPosition(this.currentCursorPosition);
                }
                return this.cursor.getInt(column);
            }
            return 0;
        }
        catch (Exception ex) {
            return 0;
        }
    }

    @Override
    public long getLong(int column) {
        try {
            MediaFile2 track = this.items.get(this.cursorPosition);
            if (track.hasId()) {
                // The id column answers from the track, while artist and album ids answer from the
                // cache only when they were read.
                if (this.currentRow != null) {
                    if (column == this.idColumn) {
                        return track.getId();
                    }
                    if (column == this.artistIdColumn && this.currentRow.artistId != null) {
                        return this.currentRow.artistId;
                    }
                    if (column == this.albumIdColumn && this.currentRow.albumId != null) {
                        return this.currentRow.albumId;
                    }
                }
                if (this.currentCursorPosition >= 0) {
                    this.cursor.moveToPosition(this.currentCursorPosition);
                }
                return this.cursor.getLong(column);
            }
            // Tracks without an id report -1 as id and their getDuration() value for the
            // date_modified column; other columns read 0.
            if (column == this.idColumn) {
                return -1;
            }
            if (column == this.dateModifiedColumn) {
                return track.getDuration();
            }
            return 0;
        }
        catch (Exception ex) {
            return 0;
        }
    }

    @Override
    public short getShort(int column) {
        try {
            MediaFile2 track = this.items.get(this.cursorPosition);
            if (track.hasId()) {
                return this.cursor.getShort(column);
            }
            return 0;
        }
        catch (Exception ex) {
            return 0;
        }
    }

    @Override
    public String getString(int column) {
        try {
            MediaFile2 track = this.items.get(this.cursorPosition);
            if (track.hasId()) {
                // Cached title, artist and album are used only when not null, but data path and
                // display name come from the cache even when null.
                if (this.currentRow != null) {
                    if (column == this.titleColumn && this.currentRow.title != null) {
                        return this.currentRow.title;
                    }
                    if (column == this.artistColumn && this.currentRow.artist != null) {
                        return this.currentRow.artist;
                    }
                    if (column == this.albumColumn && this.currentRow.album != null) {
                        return this.currentRow.album;
                    }
                    if (column == this.dataColumn) {
                        return this.currentRow.dataPath;
                    }
                    if (column == this.displayNameColumn) {
                        return this.currentRow.displayName;
                    }
                }
                if (this.currentCursorPosition >= 0) {
                    this.cursor.moveToPosition(this.currentCursorPosition);
                }
                return this.cursor.getString(column);
            }
            // For tracks without an id, title and artist are empty, the data path is the track's
            // path and the display name is its title.
            if (column == this.titleColumn || column == this.artistColumn) {
                return "";
            }
            if (column == this.dataColumn) {
                return track.getPath();
            }
            if (column == this.displayNameColumn) {
                return track.getTitle();
            }
        }
        catch (Exception ex) {
            return "";
        }
        return "";
    }

    public long getTotalDuration() {
        return this.totalDuration;
    }

    @Override
    public boolean isNull(int column) {
        MediaFile2 track = this.items.get(this.cursorPosition);
        // Tracks without an id report no null columns.
        if (track.hasId()) {
            return this.cursor.isNull(column);
        }
        return false;
    }

    /**
     * Returns null for an out-of-range number rather than throwing.
     */
    public MediaFile2 getItem(int trackNumber) {
        if (trackNumber >= 0 && trackNumber < this.items.size()) {
            MediaFile2 track = this.items.get(trackNumber);
            return track;
        }
        return null;
    }

    @Override
    public boolean onMove(int oldPosition, int newPosition) {
        // A move to the same position succeeds without touching state.
        if (oldPosition == newPosition) {
            return true;
        }
        // Rejects positions outside items, so every move fails when items is empty.
        if (this.items == null || this.ids == null || newPosition < 0 || newPosition >= this.items.size()) {
            return false;
        }
        // In sorted mode a position maps to a row through the item's id: the cache gives the row
        // directly, else the ids array is searched. Example: ids [3, 8, 15] and an item with id 8
        // give row 1; an id not found leaves the cursor where it was.
        if (this.useSortedIds) {
            MediaFile2 track = this.items.get(newPosition);
            if (track.hasId()) {
                long id = track.getId();
                this.currentRow = null;
                if (this.rowCache != null) {
                    this.currentRow = this.rowCache.get(id);
                }
                this.currentCursorPosition = this.currentRow != null ? this.currentRow.index : -1;
                if (this.currentRow == null) {
                    this.currentRow = null;
                    // the cursor is ordered by _id, so its row is found by binary search
                    int trackPos = Arrays.binarySearch(this.ids, id);
                    if (trackPos >= 0) {
                        this.cursor.moveToPosition(trackPos);
                    }
                }
            }
            this.cursorPosition = newPosition;
        } else {
            // In unsorted mode items were rebuilt in cursor order, so the item position is also
            // the row; appended id-less tracks lie past the last row.
            this.cursor.moveToPosition(newPosition);
            this.cursorPosition = newPosition;
        }
        return true;
    }

    public ArrayList<MediaFile2> getItems() {
        return this.items;
    }

    /**
     * Reruns query() before AbstractCursor's requery; any exception from either gives false.
     */
    @Override
    public boolean requery() {
        try {
            this.query(this.context);
            return super.requery();
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * Counts first so the array has one slot per track with an id, then fills it in item order.
     */
    public long[] getItemIds() {
        int cnt = 0;
        ArrayList<MediaFile2> list = this.items;
        for (MediaFile2 m : list) {
            if (!m.hasId()) continue;
            ++cnt;
        }
        long[] ret = new long[cnt];
        int i = 0;
        list = this.items;
        for (MediaFile2 m : list) {
            if (!m.hasId()) continue;
            ret[i] = m.getId();
            ++i;
        }
        return ret;
    }

    public void query(Context ctx) {
        this.clearState();
        this.items = this.newItemList();
        // No tracks means no query; the state stays cleared.
        if (this.items.size() == 0) {
            return;
        }
        try {
            // Indices come from this cursor's projection; the MediaStore query uses the same
            // projection, so they also index the underlying cursor, and an absent column gives -1.
            this.idColumn = this.getColumnIndex("_id");
            this.titleColumn = this.getColumnIndex("title");
            this.artistColumn = this.getColumnIndex("artist");
            this.albumColumn = this.getColumnIndex("album");
            this.artistIdColumn = this.getColumnIndex("artist_id");
            this.albumIdColumn = this.getColumnIndex("album_id");
            this.durationColumn = this.getColumnIndex("duration");
            this.dataColumn = this.getColumnIndex("_data");
            this.displayNameColumn = this.getColumnIndex("_display_name");
            this.dateModifiedColumn = this.getColumnIndex("date_modified");
            // The selection starts with an IN condition over the items' ids, which the search
            // clause's leading AND then extends.
            SearchParams where = new SearchParams();
            where.append(MediaUtils.buildInClause("_id", this.items));
            String sort = this.sortOrder;
            SongCursor.appendSearchClause(this.filter, where);
            ArrayList<MediaFile2> unsortedTracks = new ArrayList<MediaFile2>();
            // With neither sort order nor filter, rows come back ordered by _id and items keep
            // their order, matched by id in onMove.
            if (TextUtils.isEmpty(sort) && TextUtils.isEmpty(this.filter)) {
                this.useSortedIds = true;
                sort = "_id";
            } else {
                // Otherwise items are rebuilt from the rows in the cursor's order, and only
                // id-less tracks are set aside, sorted, to follow the rows.
                boolean allTracks = TextUtils.isEmpty(this.filter);
                for (MediaFile2 trackWrapper : this.items) {
                    // Keeps a track only if it has no id and, when a filter is set, its title
                    // contains the filter ignoring case. Example: filter "rock" keeps an id-less
                    // "Rock Anthem" but not "Jazz Trio".
                    if (trackWrapper.hasId() || !allTracks && !LatencyKeyUtil.containsIgnoreCase(trackWrapper.getTitle(), this.filter)) continue;
                    unsortedTracks.add(trackWrapper);
                    continue;
                }
                try {
                    Collections.sort(unsortedTracks, new MediaFile2.SortComparator(0, this.sortMode));
                } catch (Exception err) {
                    Logger.error("SORT: " + err.toString());
                }
                this.items = new ArrayList<MediaFile2>();
                this.useSortedIds = false;
            }
            this.cursor = MediaUtils.query(ctx, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, this.columnNames, where.getSelection(), where.getSelectionArgs(), sort);
            Logger.log("DBG: memory: max: " + Runtime.getRuntime().maxMemory() + " bytes, free: " + Runtime.getRuntime().freeMemory() + " bytes");
            Logger.startTimer();
            if (this.cursor != null && this.cursor.getCount() > 0) {
                int sz = this.cursor.getCount();
                this.ids = new long[sz];
                int indexId = this.cursor.getColumnIndexOrThrow("_id");
                int indexTitle = this.cursor.getColumnIndex("title");
                int indexArtist = this.cursor.getColumnIndex("artist");
                int indexAlbum = this.cursor.getColumnIndex("album");
                int indexArtistId = this.cursor.getColumnIndex("artist_id");
                int indexAlbumId = this.cursor.getColumnIndex("album_id");
                int indexDuration = this.cursor.getColumnIndex("duration");
                int indexData = this.cursor.getColumnIndex("_data");
                int indexDisplayName = this.cursor.getColumnIndex("_display_name");
                boolean readFullCursor = false;
                // The full read needs the flag and all seven columns; otherwise only duration,
                // data path and display name are cached and getString reads the rest from the
                // cursor.
                if (FeatureFlags.isRowCacheEnabled() && indexTitle >= 0 && indexArtist >= 0 && indexAlbum >= 0 && indexData >= 0 && indexDisplayName >= 0 && indexArtistId >= 0 && indexAlbumId >= 0) {
                    readFullCursor = true;
                }
                this.cursor.moveToFirst();
                for (int i = 0; i < sz; ++i) {
                    this.ids[i] = this.cursor.getLong(indexId);
                    RowCache rowData = new RowCache();
                    // Records the row number so onMove can seek straight to it.
                    rowData.index = i;
                    // A failed read leaves the remaining fields null, but the row is still cached
                    // and listed.
                    try {
                        if (indexDuration >= 0) {
                            rowData.duration = this.cursor.getInt(indexDuration);
                        }
                        if (indexData >= 0) {
                            rowData.dataPath = this.cursor.getString(indexData);
                        }
                        if (indexDisplayName >= 0) {
                            rowData.displayName = this.cursor.getString(indexDisplayName);
                        }
                        if (readFullCursor) {
                            rowData.title = this.cursor.getString(indexTitle);
                            rowData.artist = this.cursor.getString(indexArtist);
                            rowData.album = this.cursor.getString(indexAlbum);
                            rowData.artistId = this.cursor.getLong(indexArtistId);
                            rowData.albumId = this.cursor.getLong(indexAlbumId);
                        }
                    }
                    catch (Exception ex) {
                    }
                    this.rowCache.put(this.ids[i], rowData);
                    // In unsorted mode each row becomes an item, with path and display name when
                    // both columns exist.
                    if (!this.useSortedIds) {
                        if (indexData >= 0 && indexDisplayName >= 0) {
                            this.items.add(new MediaFile2(this.ids[i], rowData.dataPath, rowData.displayName));
                        } else {
                            this.items.add(new MediaFile2(this.ids[i]));
                        }
                    }
                    this.cursor.moveToNext();
                }
                // Restores the item position, which clearState() does not reset: after a requery
                // position 5 is restored, while the initial -1 makes this a no-op.
                this.onMove(-1, this.cursorPosition);
            }
            if (unsortedTracks.size() > 0) {
                this.items.addAll(unsortedTracks);
            }
            if (this.items.size() > 0) {
                // Durations are summed only without a filter; with one, totalDuration stays 0 from
                // clearState().
                if (TextUtils.isEmpty(this.filter)) {
                    this.reset();
                    this.sumDurations();
                } else {
                    Logger.log("CustomDB: Filter: " + this.items.size() + " items");
                }
            }
        }
        catch (Exception e) {
            // Any failure drops everything back to the empty state.
            this.clearState();
        }
        Logger.log("DBG: memory: max: " + Runtime.getRuntime().maxMemory() + " bytes, free: " + Runtime.getRuntime().freeMemory() + " bytes");
    }
}
