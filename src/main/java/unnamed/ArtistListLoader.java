/*
 * Loads audio tracks from the media store and gathers them into groups, each holding albums that
 * hold tracks, then sorts groups and albums by keys kept in shared preferences. queryGroupMap
 * builds a selection from the category number, runs one track query ordered by buildSortOrder, and
 * folds each cursor row into a group chosen by artist id, composer, album artist, genre id or a
 * fixed key. load turns that map into a list and calls sortGroups, which in turn sorts every
 * group's albums through sortTracks. loadGroupsAsync runs load in a background task behind a
 * progress overlay. It keeps the running task in a static field, so a new request cancels the one
 * before it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.selneria.jetaudio.AlbumBrowserActivity;
import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.ArtistBrowserActivity;
import com.selneria.jetaudio.TrackBrowserActivity;
import com.selneria.jetaudio.ui_component.kprogresshud.ProgressHud;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ArtistListLoader {

    /**
     * Receives the list produced by load, in the task's onPostExecute step; load itself returns an
     * empty list rather than null when it fails.
     */
    public interface GroupCallback {
        public void onLoaded(ArrayList<ArtistGroup> groups);
    }

    /**
     * Shared by every caller so that loadGroupsAsync can cancel the previous load before starting
     * a new one; it is left set after the task ends.
     */
    public static AsyncRunner<String, Integer, Void> currentTask = null;

    /**
     * Sorts the albums of one group in place, using the album sort key and direction stored for
     * the category (sortKeyName, sortDirKeyName). The tracks inside each album are not reordered
     * here; they keep cursor order.
     */
    public static void sortTracks(final Context context, final int cat, final String groupId, final ArtistGroup item) {
        SharedPreferences prefs = context.getSharedPreferences(MediaUtils.getPrefsName(context), 0);
        final int sortKey = prefs.getInt(sortKeyName(cat), 0);
        int sortOrder = prefs.getInt(sortDirKeyName(cat), 0);
        // A stored direction of 0 gives ascending (dir 1) and any other value descending.
        // Multiplying a comparison by dir flips it: years 2001 against 1999 give 2, and with dir
        // -1 that becomes -2, which puts 2001 first.
        final int dir = (sortOrder == 0) ? 1 : -1;
        // One collator is created per call and shared by every comparison in the sort.
        final Collator collator = MediaUtils.createCollator();
        try {
            AppSettings.refresh();
            // The flat album list (category 1 with no group id) compares album names with
            // compareStrings, while every other case uses compareWithCollator; apart from that,
            // both comparators are identical, and artist names are compared with compareStrings in
            // both.
            if (cat == 1 && TextUtils.isEmpty(groupId)) {
                Collections.sort(item.albums, new Comparator<AlbumGroup>() {
                    @Override
                    public int compare(AlbumGroup l, AlbumGroup r) {
                        try {
                            // Only key 0 applies dir to the album name; the other keys apply dir
                            // to their primary value, and the album-name tie-break stays
                            // ascending.
                            switch (sortKey) {
                            case 0: { // album name
                                return LatencyKeyUtil.compareStrings(l.albumName, r.albumName, collator) * dir;
                            }
                            case 1: { // artist, then album name
                                int result = LatencyKeyUtil.compareStrings(l.artistName, r.artistName, collator) * dir;
                                if (result == 0) {
                                    return LatencyKeyUtil.compareStrings(l.albumName, r.albumName, collator);
                                } else {
                                    return result;
                                }
                            }
                            case 3: { // year
                                // Albums without a year keep the 0 set at construction, so
                                // ascending puts them before dated albums, e.g. 0 - 1999 = -1999.
                                int result = (l.year -r.year) * dir;
                                if (result == 0) {
                                    return LatencyKeyUtil.compareStrings(l.albumName, r.albumName, collator);
                                } else {
                                    return result;
                                }
                            }
                            case 4: { // track count
                                int result = (l.tracks.size() - r.tracks.size()) * dir;
                                if (result == 0) {
                                    return LatencyKeyUtil.compareStrings(l.albumName, r.albumName, collator);
                                } else {
                                    return result;
                                }
                            }
                            case 2: { // artist, then year
                                int result = LatencyKeyUtil.compareStrings(l.artistName, r.artistName, collator) * dir;
                                if (result == 0) {
                                    // The year tie-break is not multiplied by dir, so within one
                                    // artist, albums run oldest first even when the stored
                                    // direction is descending.
                                    result = l.year - r.year;
                                }
                                if (result == 0) {
                                    return LatencyKeyUtil.compareStrings(l.albumName, r.albumName, collator);
                                } else {
                                    return result;
                                }
                            }
                            case 5: { // date added
                                int result = (int)(l.dateAdded - r.dateAdded) * dir;
                                if (result == 0) {
                                    return LatencyKeyUtil.compareStrings(l.albumName, r.albumName, collator);
                                } else {
                                    return result;
                                }
                            }
                            default: {
                                // An unknown key compares every pair as equal; Collections.sort is
                                // stable, so the albums then keep their insertion order.
                                return 0;
                            }
                            }
                        } catch (Exception ex) {
                            // An exception inside one comparison is logged and that pair counts as
                            // equal, so the sort carries on.
                            Logger.error(ex.toString());
                            return 0;
                        }
                    }
                });
            } else {
                Collections.sort(item.albums, new Comparator<AlbumGroup>() {
                    @Override
                    public int compare(AlbumGroup l, AlbumGroup r) {
                        try {
                            switch (sortKey) {
                            case 0: { // album name
                                return LatencyKeyUtil.compareWithCollator(l.albumName, r.albumName, collator) * dir;
                            }
                            case 1: { // artist, then album name
                                int result = LatencyKeyUtil.compareStrings(l.artistName, r.artistName, collator) * dir;
                                if (result == 0) {
                                    return LatencyKeyUtil.compareWithCollator(l.albumName, r.albumName, collator);
                                } else {
                                    return result;
                                }
                            }
                            case 3: { // year
                                int result = (l.year -r.year) * dir;
                                if (result == 0) {
                                    return LatencyKeyUtil.compareWithCollator(l.albumName, r.albumName, collator);
                                } else {
                                    return result;
                                }
                            }
                            case 4: { // track count
                                int result = (l.tracks.size() - r.tracks.size()) * dir;
                                if (result == 0) {
                                    return LatencyKeyUtil.compareWithCollator(l.albumName, r.albumName, collator);
                                } else {
                                    return result;
                                }
                            }
                            case 2: { // artist, then year
                                int result = LatencyKeyUtil.compareStrings(l.artistName, r.artistName, collator) * dir;
                                if (result == 0) {
                                    result = l.year -r.year;
                                }
                                if (result == 0) {
                                    return LatencyKeyUtil.compareWithCollator(l.albumName, r.albumName, collator);
                                } else {
                                    return result;
                                }
                            }
                            case 5: { // date added
                                int result = (int)(l.dateAdded - r.dateAdded) * dir;
                                if (result == 0) {
                                    return LatencyKeyUtil.compareWithCollator(l.albumName, r.albumName, collator);
                                } else {
                                    return result;
                                }
                            }
                            default: {
                                return 0;
                            }
                            }
                        } catch (Exception ex) {
                            Logger.error(ex.toString());
                            return 0;
                        }
                    }
                });
            }
        } catch (Exception ex) {
            // A failure of the sort call itself is logged, and the method returns normally.
            Logger.error("SORT: " + ex.toString());
        }
    }

    /**
     * Sorts the group list in place by the group sort key and direction stored for the category,
     * then sorts each group's albums via sortTracks. Keys 0 to 3 are handled; any other stored key
     * falls through the switch and compares all groups as equal.
     */
    public static void sortGroups(final Context context, final int cat, final String groupId, ArrayList<ArtistGroup> groups) {
        SharedPreferences prefs = context.getSharedPreferences(MediaUtils.getPrefsName(context), 0);
        final int sortKey = prefs.getInt(artistSortKeyName(cat), 0);
        int sortOrder = prefs.getInt(artistSortDirKeyName(cat), 0);
        final int dir = (sortOrder == 0) ? 1 : -1;
        final Collator collator = MediaUtils.createCollator();
        // The query already returns rows in the order of the stored artist sort (see
        // buildSortOrder), and the group map keeps first-insertion order. So with key 0 the groups
        // are already ordered, except for album-artist (2) and composer (3) groups, whose keys are
        // not part of the SQL order, and descending genre (10, 11) groups, which the query orders
        // ascending. Categories 1 and 4 only ever produce one group.
        if (sortKey != 0 || cat == 2 || cat == 3 || ((cat == 10 || cat == 11) && dir < 0)) {
            try {
                Collections.sort(groups, new Comparator<ArtistGroup>() {
                    @Override
                    public int compare(ArtistGroup l, ArtistGroup r) {
                        try {
                            switch (sortKey) {
                            case 0: { // name
                                return LatencyKeyUtil.compareStrings(l.name, r.name, collator) * dir;
                            }
                            case 2: { // track count, then album count
                                // Counts are compared by subtraction: 12 tracks against 7 gives 5,
                                // or -5 when descending. A tie moves on to album count with the
                                // same direction, and only the final name tie-break ignores dir.
                                int result = (l.trackCount -r.trackCount) * dir;
                                if (result == 0) {
                                    result = (l.albums.size() - r.albums.size()) * dir;
                                }
                                if (result == 0) {
                                    return LatencyKeyUtil.compareStrings(l.name, r.name, collator);
                                } else {
                                    return result;
                                }
                            }
                            case 3: { // latest date added
                                // A group's dateAdded is the newest album dateAdded, as derived at
                                // the end of queryGroupMap.
                                int result = (int)(l.dateAdded -r.dateAdded) * dir;
                                if (result == 0) {
                                    return LatencyKeyUtil.compareStrings(l.name, r.name, collator);
                                } else {
                                    return result;
                                }
                            }
                            case 1: { // album count, then track count
                                // Same scheme as key 2 with the two counts swapped: album count
                                // first, then track count, both under dir.
                                int result = (l.albums.size() - r.albums.size()) * dir;
                                if (result == 0) {
                                    result = (l.trackCount -r.trackCount) * dir;
                                }
                                if (result == 0) {
                                    return LatencyKeyUtil.compareStrings(l.name, r.name, collator);
                                } else {
                                    return result;
                                }
                            }
                            }
                        } catch (Exception ex) {
                            Logger.error("EXTMETA: " + ex.toString());
                        }
                        // Reached when sortKey matches no case or the comparison threw; both count
                        // as equal.
                        return 0;
                    }
                });
            } catch (Exception ex) {
                Logger.error("SORT: " + ex.toString());
            }
        }
        // Runs for every group whether or not the groups themselves were re-sorted, so album order
        // always follows the stored album sort.
        for (ArtistGroup item : groups) {
            sortTracks(context, cat, groupId, item);
        }
    }

    /**
     * Builds the ORDER BY text for the track query: an optional leading artist or genre term, then
     * album ascending, then a track order taken from TrackBrowserActivity. For category 0 with key
     * 0 and direction 1, it yields the artist column COLLATE UNICODE DESC, then the album column
     * COLLATE UNICODE ASC, then the stored track order.
     */
    public static String buildSortOrder(Context context, int cat) {
        String sortOrder;
        // The fallback track order is kept only for categories not listed in the condition below.
        String trackSortOrder = TrackBrowserActivity.buildSortOrder(4, 0);
        SharedPreferences prefs = context.getSharedPreferences(MediaUtils.getPrefsName(context), 0);
        if (cat == 0) {
            int sortKey = prefs.getInt(artistSortKeyName(cat), 0);
            int sortDir = prefs.getInt(artistSortDirKeyName(cat), 0);
            // Only the name key (0) is pushed into SQL. Any other group key leaves the rows
            // artist-ascending here, and the key is applied later by sortGroups.
            if (sortKey == 0 && sortDir == 1) {
                sortOrder = MediaStore.Audio.Media.ARTIST + " COLLATE UNICODE DESC";
            } else {
                sortOrder = MediaStore.Audio.Media.ARTIST + " COLLATE UNICODE ASC";
            }
        } else if (cat == 10 || cat == 11) {
            sortOrder = MediaStore.Audio.Media.GENRE + " COLLATE UNICODE ASC";
        } else {
            // Other categories have no leading term, so the order starts with the album column.
            sortOrder = "";
        }
        if (cat == 0 || cat == 1 ||
            cat == 2 || cat == 3 ||
            cat == 4 || cat == 11) {
            trackSortOrder = TrackBrowserActivity.getTrackSortOrder(context);
        } else if (cat == 10) {
            trackSortOrder = TrackBrowserActivity.getGenreSortOrder(context);
        }
        // The separator is added only after a leading term, so the string never starts with a
        // comma.
        if (!TextUtils.isEmpty(sortOrder)) {
            sortOrder = sortOrder + ", ";
        }
        sortOrder += (MediaStore.Audio.Media.ALBUM + " COLLATE UNICODE ASC");
        sortOrder += (", ");
        sortOrder += trackSortOrder;
        return sortOrder;
    }

    /**
     * Returns the grouped and sorted list. Any exception from building the list or sorting it is
     * logged and an empty list is returned, so callers never get null.
     */
    public static ArrayList<ArtistGroup> load(Context context, int cat, String groupId, SearchParams sel) {
        ArrayList<ArtistGroup> result = new ArrayList<ArtistGroup>();
        try {
            LinkedHashMap<String, ArtistGroup> list = queryGroupMap(context, cat, groupId, sel);
            // The list keeps the map's first-insertion order, which follows the SQL row order
            // until sortGroups runs.
            result = new ArrayList<ArtistGroup>(list.values());
            sortGroups(context, cat, groupId, result);
        } catch (Exception ex) {
            Logger.error("EXTMETA: " + ex.toString());
            result = new ArrayList<ArtistGroup>();
        }
        return result;
    }

    public static void cancelCurrentTask() {
        if (currentTask != null) {
            // Passing true allows a running task to be interrupted; the task's onCancelled
            // override dismisses its overlay.
            currentTask.cancel(true);
        }
    }

    /**
     * Cancels any earlier load, then starts a task that shows a spinning overlay, runs load in
     * doInBackground, and in onPostExecute hands the result to the callback before dismissing the
     * overlay. Failures while creating or starting the task are only printed.
     */
    public static void loadGroupsAsync(final Context context, final int cat, final String groupId, final SearchParams sel, final GroupCallback callback) {
        try {
            cancelCurrentTask();
            final ProgressHud hud = ProgressHud.create(context).setStyle(ProgressHud.HudStyle.SPIN_INDETERMINATE).setAnimationSpeed(2).setGracePeriod(500).setMinShowTime(300).setDimAmount(0.2f);
            currentTask = new AsyncRunner<String, Integer, Void>() {

                // Holds the output of load between the background step and onPostExecute.
                public ArrayList<ArtistGroup> result = null;

                @Override
                public void onCancelled() {
                    super.onCancelled();
                    hud.dismiss();
                }

                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                    hud.show();
                }

                @Override
                public Void doInBackground(String... params) {
                    // load uses the captured arguments; nothing is read from params.
                    result = load(context, cat, groupId, sel);
                    return null;
                }

                @Override
                public void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (callback != null) {
                        callback.onLoaded(result);
                    }
                    hud.dismiss();
                }
            };
            // An empty argument array is passed because doInBackground ignores its params.
            currentTask.execute(new String[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Queries matching tracks once and folds every row into a map keyed by a lowercase group key,
     * building each group's album map on the way. Afterwards each group's album map becomes its
     * albums list, and track count, latest date added and display name are derived. The map keeps
     * first-insertion order, which follows the SQL order. Errors are logged, and whatever groups
     * were built by then are returned.
     */
    public static LinkedHashMap<String, ArtistGroup> queryGroupMap(Context context, int cat, String groupId, SearchParams sel) {
        LinkedHashMap<String, ArtistGroup> groups = new LinkedHashMap<String, ArtistGroup>();
        try {
            Logger.startTimer();
            String[] projection = new String[] {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ARTIST_ID,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.YEAR,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.TRACK,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DATE_ADDED,
                    MediaStore.Audio.Media.COMPOSER,
                    MediaStore.Audio.Media.ALBUM_ARTIST,
            };
            // Genre columns are requested only when the setting is on. The row loop looks them up
            // with getColumnIndex, which gives -1 for an absent column, so it works either way.
            if (AppSettings.isGenreEnabled()) {
                ArrayList<String> projList = new ArrayList<String>(Arrays.asList(projection));
                projList.add(MediaStore.Audio.Media.GENRE);
                projList.add(MediaStore.Audio.Media.GENRE_ID);
                projection = projList.toArray(new String[projList.size()]);
            }
            // filterArtistId and which stay -1 unless a groupId sets them; they reach queryTracks
            // as separate arguments, not through the selection.
            long filterArtistId = -1;
            long which = -1;
            String sortOrder = "";
            Cursor cursor = null;
            try {
                sortOrder = buildSortOrder(context, cat);
                SearchParams selBuilder = new SearchParams();
                switch (cat) {
                case 0: {
                    if (groupId != null) {
                        // groupId must parse as a number here. Otherwise Long.valueOf throws, the
                        // catch below logs it, and the cursor stays null, so an empty map is
                        // returned.
                        filterArtistId = Long.valueOf(groupId);
                    }
                    break;
                }
                case 3: {
                    selBuilder.appendAnd(MediaStore.Audio.Media.COMPOSER + " != ''");
                    if (groupId != null) {
                        // LIKE without wildcards acts as an equality test, which SQLite performs
                        // case-insensitively for ASCII letters, matching the lowercased group keys
                        // built below.
                        selBuilder.appendAnd(MediaStore.Audio.Media.COMPOSER + " LIKE ?");
                        selBuilder.addArg(groupId);
                    }
                    break;
                }
                case 2: {
                    selBuilder.appendAnd(MediaStore.Audio.Media.ALBUM_ARTIST + " != ''");
                    if (groupId != null) {
                        selBuilder.appendAnd(MediaStore.Audio.Media.ALBUM_ARTIST + " LIKE ?");
                        selBuilder.addArg(groupId);
                    }
                    break;
                }
                case 1: {
                    if (groupId != null) {
                        which = Long.valueOf(groupId);
                    }
                    break;
                }
                case 4: {
                    // This category is limited to tracks flagged as compilations; a groupId
                    // narrows it further through which.
                    selBuilder.appendAnd(MediaStore.Audio.Media.COMPILATION + " = 1");
                    if (groupId != null) {
                        which = Long.valueOf(groupId);
                    }
                    break;
                }
                case 10:
                case 11: {
                    if (groupId != null) {
                        selBuilder.appendAnd(MediaStore.Audio.Media.GENRE_ID + " = ?");
                        selBuilder.addArg(groupId);
                    }
                    break;
                }
                }
                if (sel != null) {
                    // The caller's extra conditions are merged after the category's own
                    // conditions.
                    selBuilder.merge(sel);
                }
                cursor = TrackBrowserActivity.queryTracks(context, projection, filterArtistId, which, sortOrder, false, null, selBuilder);
            } catch (Exception ex) {
                // A failed query leaves the cursor null, so the block below adds nothing.
                Logger.error(ex.toString());
            }
            try {
            // An empty result skips the loop and leaves the map empty.
            if (cursor != null && cursor.getCount() > 0) {
                ArrayList<TrackItem> result = new ArrayList<TrackItem>();
                int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                int artistIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID);
                int albumIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
                int titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                int artistColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
                int albumColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
                int yearColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.YEAR);
                int durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
                int trackColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK);
                int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                int displayNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
                int dateAdded = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED);
                int genreIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media.GENRE_ID);
                int genreColumn = cursor.getColumnIndex(MediaStore.Audio.Media.GENRE);
                int composerColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.COMPOSER);
                int albumArtistColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ARTIST);
                // The loop calls moveToNext exactly once per row, skipped rows included, so i and
                // the cursor position stay in step.
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    String groupKey = "";
                    // Artists group by artist id, composers and album artists by their trimmed
                    // text, and genres by genre id. Categories 1 and 4 put every row into one
                    // fixed group. An unlisted category leaves the key empty, so every row is
                    // skipped.
                    switch (cat) {
                    case 0: groupKey = cursor.getString(artistIdColumn); break;
                    case 1: groupKey = "albums"; break;
                    case 4: groupKey = "compilation"; break;
                    case 10:
                    case 11:
                        if (genreIdColumn >= 0) {
                            groupKey = cursor.getString(genreIdColumn);
                        } else {
                            groupKey = "genre_track";
                        }
                        break;
                    case 3: {
                        groupKey = LatencyKeyUtil.trimOrNull(cursor.getString(composerColumn));
                        break;
                    }
                    case 2: {
                        groupKey = LatencyKeyUtil.trimOrNull(cursor.getString(albumArtistColumn));
                        break;
                    }
                    }
                    // Rows whose key is null or empty are logged by file path and skipped.
                    if (TextUtils.isEmpty(groupKey)) {
                        Logger.log("EXTMETA: SKIP: " + cursor.getString(dataColumn));
                        cursor.moveToNext();
                        continue;
                    }
                    // Lowercasing merges names that differ only in case, e.g. "Bach" and "bach"
                    // land in one composer group; numeric ids are unaffected.
                    groupKey = groupKey.toLowerCase();
                    AppSettings.refresh();
                    ArtistGroup item = groups.get(groupKey);
                    // A new group is created the first time a key is seen, and the put at the end
                    // of the row stores it.
                    if (item == null) {
                        item = new ArtistGroup();
                    }
                    String artist = LatencyKeyUtil.trimOrNull(cursor.getString(artistColumn));
                    String album = LatencyKeyUtil.trimOrNull(cursor.getString(albumColumn));
                    String albumArtist = LatencyKeyUtil.trimOrNull(cursor.getString(albumArtistColumn));
                    String trackGenre = null;
                    if (genreColumn >= 0) {
                        trackGenre = LatencyKeyUtil.trimOrNull(cursor.getString(genreColumn));
                    }
                    long artistId = cursor.getLong(artistIdColumn);
                    long albumId = cursor.getLong(albumIdColumn);
                    // Albums are looked up by album id within this group only, so one album id
                    // seen in two groups becomes two separate AlbumGroup objects.
                    AlbumGroup albumGroup = ArtistGroup.getAlbum(item, albumId);
                    if (albumGroup == null) {
                        albumGroup = new AlbumGroup(albumId, album, artistId);
                    }
                    TrackItem track = new TrackItem(artistId, albumId, cursor.getLong(idColumn));
                    // When loading one group (groupId given), every track field is filled. For a
                    // full listing only the path and display name are kept, so duration stays -1
                    // and dateAdded 0, and album and group dateAdded then stay 0 too.
                    if (groupId != null) {
                        track.title = LatencyKeyUtil.trimOrNull(cursor.getString(titleColumn));
                        track.artist = artist;
                        track.album = album;
                        track.duration = cursor.getInt(durationColumn);
                        track.trackNumber = cursor.getInt(trackColumn);
                        track.dataPath = cursor.getString(dataColumn);
                        track.displayName = cursor.getString(displayNameColumn);
                        track.dateAdded = cursor.getLong(dateAdded);
                        track.genre = trackGenre;
                    } else {
                        track.dataPath = cursor.getString(dataColumn);
                        track.displayName = cursor.getString(displayNameColumn);
                    }
                    AlbumGroup.addTrack(albumGroup, track);
                    // The first non-empty value wins for album genre, artist and album artist, so
                    // these come from the album's earliest row in SQL order.
                    if (TextUtils.isEmpty(albumGroup.genre)) {
                        albumGroup.genre = trackGenre;
                    }
                    if (TextUtils.isEmpty(albumGroup.artistName)) {
                        albumGroup.artistName = artist;
                    }
                    if (TextUtils.isEmpty(albumGroup.albumArtist)) {
                        albumGroup.albumArtist = albumArtist;
                    }
                    // Year keeps the earliest positive year: rows with 2003, 0 and 1999 give 2003,
                    // then still 2003 because 0 is ignored, then 1999. An album whose rows all
                    // have 0 stays at 0.
                    int year = cursor.getInt(yearColumn);
                    if (albumGroup.year == 0) {
                        albumGroup.year = year;
                    } else if (albumGroup.year > 0 && year > 0) {
                        albumGroup.year = Math.min(albumGroup.year, year);
                    }
                    // An album's dateAdded is the newest dateAdded among its tracks.
                    albumGroup.dateAdded = Math.max(albumGroup.dateAdded, track.dateAdded);
                    ArtistGroup.addAlbum(item, albumId, albumGroup);
                    // Composer groups take the composer text as written in the last row that has
                    // one, and artist groups take the last non-empty artist name; other categories
                    // get their name after the loop.
                    if (cat == 3) {
                        String composer = LatencyKeyUtil.trimOrNull(cursor.getString(composerColumn));
                        if (!TextUtils.isEmpty(composer)) {
                            item.name = composer;
                        }
                    } else if (cat == 0 && !TextUtils.isEmpty(artist)) {
                        item.name = artist;
                    }
                    // Genre groups carry the genre id. Every other group carries the artist id of
                    // its latest row, which can differ from row to row in album-artist, composer
                    // and single-group categories.
                    if (cat == 10 || cat == 11) {
                        if (genreIdColumn >= 0) {
                            item.groupId = cursor.getLong(genreIdColumn);
                        }
                    } else {
                        item.groupId = artistId;
                    }
                    groups.put(groupKey, item);
                    cursor.moveToNext();
                }
            }
            } finally {
                // The cursor is closed even when a row throws partway through the loop.
                if (cursor != null) {
                    cursor.close();
                }
            }
            for (Map.Entry<String, ArtistGroup> item : groups.entrySet()) {
                ArtistGroup groupItem = item.getValue();
                // trackCount is reset and then summed from the albums, so it always equals the
                // tracks gathered in this call.
                groupItem.trackCount = 0;
                // The album map is copied to the albums list in first-insertion order and then set
                // to null. From here on only albums is valid, and findAlbum or putAlbum on this
                // group would throw a NullPointerException.
                groupItem.albums = new ArrayList<AlbumGroup>(groupItem.albumMap.values());
                groupItem.albumMap = null;
                for (AlbumGroup albumItem : groupItem.albums) {
                    groupItem.trackCount += albumItem.tracks.size();
                    // Where an album has an album artist, it replaces the track artist as
                    // artistName, so the artist sorts in sortTracks use it.
                    if (!TextUtils.isEmpty(albumItem.albumArtist)) {
                        albumItem.artistName = albumItem.albumArtist;
                    }
                    groupItem.dateAdded = Math.max(groupItem.dateAdded, albumItem.dateAdded);
                    // Album, album-artist and compilation groups are named after the album artist
                    // of the last album that has one; genre groups take the last non-empty album
                    // genre.
                    if (cat == 1 || cat == 2 || cat == 4) {
                        if (!TextUtils.isEmpty(albumItem.albumArtist)) {
                            groupItem.name = albumItem.albumArtist;
                        }
                    } else if (cat == 10 || cat == 11) {
                        if (!TextUtils.isEmpty(albumItem.genre)) {
                            groupItem.name = albumItem.genre;
                        }
                    }
                    // A name that is still empty falls back to the artistName of the first album
                    // that has one.
                    if (TextUtils.isEmpty(groupItem.name) && !TextUtils.isEmpty(albumItem.artistName)) {
                        groupItem.name = albumItem.artistName;
                    }
                }
            }
            Logger.stopTimer("initArtistList");
        } catch (Exception ex) {
            Logger.error("EXTMETA: " + ex.toString());
        }
        return groups;
    }

    /**
     * One group of the listing with its albums. albumMap is only used while queryGroupMap fills
     * the group; afterwards albums holds the same albums in order, and albumMap is null.
     */
    public static class ArtistGroup {

        /**
         * Stays -1 until queryGroupMap sets it from a genre id or an artist id.
         */
        public long groupId = -1;
        public boolean checked = false;
        public String name = "";
        /**
         * The sum of album track counts, set by queryGroupMap; getTrackIds sizes its array from
         * it.
         */
        public int trackCount = 0;
        /**
         * The newest album dateAdded, which sortGroups uses for key 3.
         */
        public long dateAdded = 0;

        public LinkedHashMap<Long, AlbumGroup> albumMap = new LinkedHashMap<Long, AlbumGroup>();
        public ArrayList<AlbumGroup> albums = new ArrayList<AlbumGroup>();

        public final AlbumGroup findAlbum(long albumId) {
            return albumMap.get(albumId);
        }

        public final void putAlbum(long albumId, AlbumGroup albumGroup) {
            albumMap.put(albumId, albumGroup);
        }

        public static AlbumGroup getAlbum(ArtistGroup group, long albumId) {
            return group.findAlbum(albumId);
        }

        public static void addAlbum(ArtistGroup group, long albumId, AlbumGroup albumGroup) {
            group.putAlbum(albumId, albumGroup);
        }

        /**
         * Flattens the albums, in list order, into MediaFile2 entries of track id, path and
         * display name; if anything throws, it logs and returns null.
         */
        public ArrayList<MediaFile2> toSongItems() {
            try {
                ArrayList<MediaFile2> result = new ArrayList<MediaFile2>();
                for (AlbumGroup albumItem : albums) {
                    for (TrackItem trackItem : albumItem.tracks) {
                        result.add(new MediaFile2(trackItem.trackId, trackItem.dataPath, trackItem.displayName));
                    }
                }
                return result;
            } catch (Exception ex) {
                Logger.error(ex.toString());
                return null;
            }
        }

        /**
         * The array length comes from trackCount, so it has to equal the number of tracks across
         * albums, as queryGroupMap sets it.
         */
        public long[] getTrackIds() {
            try {
                long[] result = new long[trackCount];
                int index = 0;
                for (AlbumGroup albumItem : albums) {
                    for (TrackItem trackItem : albumItem.tracks) {
                        result[index++] = trackItem.trackId;
                    }
                }
                return result;
            } catch (Exception ex) {
                Logger.error(ex.toString());
                return null;
            }
        }

        /**
         * Writes album ids, each followed by a comma, so any non-empty result ends with a comma.
         * The counter is checked after each append: with limitCount 2 and five albums, the first
         * three ids are written, e.g. "7,9,12,". No albums gives an empty string.
         */
        public String buildIdList(int limitCount) {
            int counter = 0;
            StringBuilder idList = new StringBuilder();
            for (AlbumGroup album : albums) {
                idList.append(album.albumId);
                idList.append(",");
                counter++;
                if (counter > limitCount) {
                    break;
                }
            }
            return idList.toString();
        }

    }

    /**
     * One album within a group, holding its tracks in row order plus summary values that
     * queryGroupMap merges from those rows.
     */
    public static class AlbumGroup {

        public long albumId = -1;
        public long artistId = -1;
        public String albumName = "";
        public String artistName = "";
        public String albumArtist = "";
        public int year = 0;
        /**
         * The sum of the durations of the added tracks, kept by addTrackInternal.
         */
        public long totalDuration = 0;
        public String genre = "";
        public long dateAdded = 0;
        public ArrayList<TrackItem> tracks = new ArrayList<TrackItem>();

        /**
         * A null name keeps albumName as the empty string.
         */
        public AlbumGroup(long id, String name, long artist) {
            albumId = id;
            artistId = artist;
            if (name != null) {
                albumName = name;
            }
        }

        public static void addTrack(AlbumGroup group, TrackItem track) {
            group.addTrackInternal(track);
        }

        /**
         * Each added track also adds its duration to totalDuration, so tracks should only be added
         * through this method.
         */
        public final void addTrackInternal(TrackItem track) {
            tracks.add(track);
            totalDuration += track.duration;
        }

        /**
         * Same conversion as the group version, limited to this album's tracks; if anything
         * throws, it logs and returns null.
         */
        public ArrayList<MediaFile2> toSongItems() {
            try {
                ArrayList<MediaFile2> result = new ArrayList<MediaFile2>();
                for (TrackItem trackItem : tracks) {
                    result.add(new MediaFile2(trackItem.trackId, trackItem.dataPath, trackItem.displayName));
                }
                return result;
            } catch (Exception ex) {
                Logger.error(ex.toString());
                return null;
            }
        }

        public long[] getTrackIds() {
            try {
                // Sized from the list itself, so the length always matches the number of tracks.
                long[] result = new long[tracks.size()];
                int index = 0;
                for (TrackItem trackItem : tracks) {
                    result[index++] = trackItem.trackId;
                }
                return result;
            } catch (Exception ex) {
                Logger.error(ex.toString());
                return null;
            }
        }

    }

    /**
     * One cursor row. The ids, path and display name are always set; the other fields only when a
     * single group is loaded.
     */
    public static class TrackItem {

        public long artistId;
        public long albumId;
        public long trackId;
        public String album;
        public String artist;
        public String title;
        /**
         * Stays -1 unless queryGroupMap fills it while loading a single group.
         */
        public int duration = -1;
        public String dataPath;
        public String displayName;
        public String genre;
        public long dateAdded = 0;
        public int trackNumber = 0;
        public boolean selected = false;

        public TrackItem(long artistId, long albumId, long trackId) {
            this.artistId = artistId;
            this.albumId = albumId;
            this.trackId = trackId;
        }

    }

    /**
     * Maps a category to the preference key for its group sort key. Categories 0 and 1 share
     * getArtistSortKey(0), 10 and 11 share getArtistSortKey(1), and 4 uses an album sort key, the
     * same one sortKeyName returns for 4. Any other category keeps the getArtistSortKey(0) set at
     * the start.
     */
    public static String artistSortKeyName(int cat) {
        String keyName = ArtistBrowserActivity.getArtistSortKey(0);
        switch (cat) {
        case 0:
        case 1: {
            keyName = ArtistBrowserActivity.getArtistSortKey(0);
            break;
        }
        case 2: keyName = ArtistBrowserActivity.getArtistSortKey(2); break;
        case 3: keyName = ArtistBrowserActivity.getArtistSortKey(3); break;
        case 4: keyName = AlbumBrowserActivity.getAlbumSortKey(1); break;
        case 10:
        case 11: {
            keyName = ArtistBrowserActivity.getArtistSortKey(1);
            break;
        }
        }
        return keyName;
    }

    /**
     * Maps a category to the preference key for its album sort key, read by sortTracks; unlike
     * artistSortKeyName, it returns null for an unlisted category.
     */
    public static String sortKeyName(int cat) {
        String keyName = null;
        switch (cat) {
        case 0: {
            keyName = AlbumBrowserActivity.getAlbumSortKey(10);
            break;
        }
        case 1: {
            keyName = AlbumBrowserActivity.getAlbumSortKey(0);
            break;
        }
        case 2: keyName = AlbumBrowserActivity.getAlbumSortKey(11); break;
        case 3: keyName = AlbumBrowserActivity.getAlbumSortKey(12); break;
        case 4: keyName = AlbumBrowserActivity.getAlbumSortKey(1); break;
        case 10:
        case 11: {
            keyName = AlbumBrowserActivity.getAlbumSortKey(13);
            break;
        }
        }
        return keyName;
    }

    /**
     * Direction counterpart of artistSortKeyName, with the same category pairs and the same
     * fallback to getArtistSortDirKey(0).
     */
    public static String artistSortDirKeyName(int cat) {
        String keyName = ArtistBrowserActivity.getArtistSortDirKey(0);
        switch (cat) {
        case 0:
        case 1: {
            keyName = ArtistBrowserActivity.getArtistSortDirKey(0);
            break;
        }
        case 10:
        case 11: {
            keyName = ArtistBrowserActivity.getArtistSortDirKey(1);
            break;
        }
        case 2: keyName = ArtistBrowserActivity.getArtistSortDirKey(2); break;
        case 3: keyName = ArtistBrowserActivity.getArtistSortDirKey(3); break;
        case 4: keyName = AlbumBrowserActivity.getAlbumSortDirKey(1); break;
        }
        return keyName;
    }

    /**
     * Direction counterpart of sortKeyName, read by sortTracks; it returns null for an unlisted
     * category.
     */
    public static String sortDirKeyName(int cat) {
        String keyName = null;
        switch (cat) {
        case 0: {
            keyName = AlbumBrowserActivity.getAlbumSortDirKey(10);
            break;
        }
        case 1: {
            keyName = AlbumBrowserActivity.getAlbumSortDirKey(0);
            break;
        }
        case 10:
        case 11: {
            keyName = AlbumBrowserActivity.getAlbumSortDirKey(13);
            break;
        }
        case 2: keyName = AlbumBrowserActivity.getAlbumSortDirKey(11); break;
        case 3: keyName = AlbumBrowserActivity.getAlbumSortDirKey(12); break;
        case 4: keyName = AlbumBrowserActivity.getAlbumSortDirKey(1); break;
        }
        return keyName;
    }

}
