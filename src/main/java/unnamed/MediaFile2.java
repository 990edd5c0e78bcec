/*
 * Holds one media item (MediaStore id, path, title, selection flag, duration) plus static helpers
 * over lists of items. An id above zero counts as present, and constructors fill an empty title
 * from the path. queryByIds resolves id-only entries against the MediaStore audio table. isSameAs
 * and the index helpers match items, and SortComparator orders them by folder, extension, parent
 * path or id.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.selneria.jetaudio.MediaUtils;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MediaFile2 implements Serializable {

    public long id = -1L;
    public String path = "";
    public String title = "";
    public boolean selected = false;
    public long duration = 0L;

    /**
     * Runs at the end of each non-default constructor, so an item built with an empty title gets
     * UrlUtils.getBaseName of its path instead.
     */
    public final void ensureTitle() {
        if (TextUtils.isEmpty(title))
            title = UrlUtils.getBaseName(path, true);
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public long getId() {
        return id;
    }

    /**
     * Id 0 and the default -1 both count as absent, so such items fall back to path matching.
     */
    public boolean hasId() {
        return id > 0;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean hasPath() {
        return !TextUtils.isEmpty(path);
    }

    public boolean isRemote() {
        return UrlUtils.isKnownUrl(path);
    }

    /**
     * When this item has an id, only ids are compared, even if the paths differ. Otherwise paths
     * are compared case-insensitively. A null path on either side throws inside
     * compareToIgnoreCase and is reported as no match.
     */
    public boolean isSameAs(MediaFile2 cmp) {
        if (cmp == null)
            return false;
        try {
            if (hasId()) {
                return id == cmp.id;
            }

            if (path.compareToIgnoreCase(cmp.getPath()) == 0)
                return true;
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    public boolean isValid() {
        if (hasId())
            return true;
        if (hasPath())
            return true;

        return false;
    }

    /**
     * Items with a path are kept as they are unless UrlUtils.isKnownUrl accepts the path, in which
     * case they are dropped. Path-less items with an id are queried, and items with neither are
     * dropped. Kept items come first, then rows in cursor order.
     */
    public static ArrayList<MediaFile2> queryByIds(Context context, ArrayList<MediaFile2> list) {
        String[] proj = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME
        };
        String sel;
        Cursor cursor = null;
        ArrayList<MediaFile2> updated = new ArrayList<>();

        try {
            StringBuilder sb = new StringBuilder();
            // For ids 5 and 7 the selection is "_id IN (5,7,NULL)". The closing NULL absorbs the
            // trailing comma, and a list with no ids yields IN (NULL), which matches no rows.
            sb.append(MediaStore.Audio.Media._ID + " IN (");
            for (MediaFile2 item : list) {
                if (item.hasPath()) {
                    if (!UrlUtils.isKnownUrl(item.getPath())) {
                        updated.add(item);
                    }
                } else if (item.hasId()) {
                    sb.append(item.getId());
                    sb.append(",");
                }
            }

            sb.append("NULL)");

            sel = sb.toString();

            cursor = MediaUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, sel, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int col_id = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                int col_data = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                int col_name = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);

                for (int i=0; i < cursor.getCount(); ++i) {
                    long id = cursor.getLong(col_id);
                    String path = cursor.getString(col_data);
                    String name = cursor.getString(col_name);

                    updated.add(new MediaFile2(id, path, name));
                    cursor.moveToNext();
                }
            }
        }
        catch (Exception e) {
            // return what was collected so far
        }
        catch (Throwable t) {
            // return what was collected so far
        }
        finally {
            // Any failure, even mid-loop, returns what was gathered so far, and the cursor is
            // closed on every path.
            if (cursor != null)
                cursor.close();
        }

        return updated;
    }

    /**
     * Keeps list order and skips ids that are not positive. For example, ids 3, -1, 8 give [3, 8].
     */
    public static long[] toIdArray(ArrayList<MediaFile2> list) {
        List<Long> ids = new ArrayList<>();

        if (!ArrayUtils.isEmpty(list)) {
            for (MediaFile2 item : list) {
                if (item.hasId())
                    ids.add(item.getId());
            }
        }

        long[] arr = new long[ids.size()];
        for (int i=0; i < ids.size(); ++i) {
            arr[i] = ids.get(i);
        }

        return arr;
    }

    /**
     * Compares raw ids without the hasId check, so searching for -1 finds the first item built
     * without an id.
     */
    public static int indexOfId(ArrayList<MediaFile2> list, long id) {
        if (ArrayUtils.isEmpty(list))
            return -1;

        int index = 0;

        for (MediaFile2 item : list) {
            if (item.getId() == id)
                return index;

            ++index;
        }

        return -1;
    }

    /**
     * Calls isSameAs on each element, so the element's own id decides whether ids or paths are
     * compared.
     */
    public static int indexOfItem(ArrayList<MediaFile2> list, MediaFile2 item) {
        if (ArrayUtils.isEmpty(list))
            return -1;

        int index = 0;

        for (MediaFile2 cmp : list) {
            if (cmp.isSameAs(item))
                return index;

            ++index;
        }

        return -1;
    }

    public static boolean needsBackgroundStart(ArrayList<MediaFile2> list, int index) {
        if (index < 0 || index >= list.size())
            return false;

        return list.get(index).isRemote();
    }

    public MediaFile2() {}

    public MediaFile2(long id) {
        this(id, "", "");
    }

    public MediaFile2(String path, String title) {
        this(-1L, path, title);
    }

    public MediaFile2(String path, String title, long duration) {
        this(-1, path, title, duration);
    }

    public MediaFile2(long id, String path, String title) {
        this(id, path, title, 0L);
    }

    public MediaFile2(long id, String path, String title, long duration) {
        this.id = id;
        this.path = path;
        this.title = title;
        this.duration = duration;
        ensureTitle();
    }

    public MediaFile2(BrowserEntry track) {
        id = track.getId();
        path = track.getPath();
        title = track.getTitle();
        selected = track.isSelected();
        ensureTitle();
    }


    /**
     * Title comes from the sort key and duration from the start position.
     */
    public MediaFile2(TrackInfo track) {
        id = track.getId();
        path = track.getPath();
        title = track.getSortKey();
        duration = track.getStartPosition();

        ensureTitle();
    }

    /**
     * Folder entries never carry an id. selected holds the directory flag and duration holds the
     * file time.
     */
    public MediaFile2(FileEntry folder) {
        id = -1;
        path = folder.getPath();
        title = folder.getFileName();
        selected = folder.isDirectory();
        duration = folder.getFileTime();

        ensureTitle();
    }

    /**
     * Direction is 1 for dir 0 and -1 otherwise. It reverses only some keys: the title in mode 0,
     * the extension in mode 1, the parent in mode 3, and the id otherwise. Parent comparisons in
     * modes 0 and 1, and mode 1's title tie-break, stay ascending.
     */
    public static class SortComparator implements Comparator<MediaFile2> {

        public int sortMode = 0;
        public int direction = 0;
        public Collator collator = null;

        public SortComparator(int method, int dir) {
            sortMode = method;
            direction = dir == 0 ? 1 : -1;
            collator = MediaUtils.createCollator();
        }

        @Override
        public int compare(MediaFile2 lhs, MediaFile2 rhs) {
            int result;

            try {
                String lParent = UrlUtils.getParentPath(lhs.getPath());
                String rParent = UrlUtils.getParentPath(rhs.getPath());
                String lName = lhs.getTitle();
                String rName = rhs.getTitle();

                switch (sortMode) {
                // folder sort: parent, name
                case 0:
                    result = UrlUtils.compareNames(lParent, rParent, collator);
                    result = result != 0 ? result : LatencyKeyUtil.compareWithCollator(lName, rName, collator) * direction;
                    break;
                // filetype: parent, ext, filename
                case 1:
                    result = UrlUtils.compareNames(lParent, rParent, collator);
                    if (result == 0) {
                        result = UrlUtils.getExtension(lName).compareToIgnoreCase(UrlUtils.getExtension(rName)) * direction;
                        if (result == 0)
                            result = LatencyKeyUtil.compareWithCollator(lName, rName, collator);
                    }
                    break;
                // parent path
                case 3:
                    result = lParent.compareToIgnoreCase(rParent) * direction;
                    break;
                default:
                    // Mode 2 and unknown modes use the id difference narrowed to int. For example,
                    // ids 10 and 4 give 6.
                    result = (int) (lhs.getId() - rhs.getId()) * direction;
                    break;
                }

                return result;
            }
            catch (Exception e) {
                // Any exception while comparing makes the pair compare equal.
                return 0;
            }
        }
    }
}
