/*
 * Media list entry with an id, title, count, duration and index, plus up to 100 detail slots
 * created on first write. SongComparator orders entries by title or, for sort key 0, by id group,
 * and sortList applies it. An id of -99 means no id. In sorting, ids of -100000 or below count as
 * special.
 */
package unnamed;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import com.selneria.jetaudio.MediaUtils;

public class SongEntry {
    public long id;
    public String title;

    public Detail[] details;

    public int count;
    public long duration;
    public int index;

    public static class SongComparator implements Comparator<SongEntry> {
        public int direction;
        public int sortKey;

        /**
         * An order of 0 sorts ascending; any other order flips every comparison that uses
         * direction.
         */
        public SongComparator(int sortKey, int order) {
            this.collator  = null;
            this.sortKey = sortKey;
            this.direction = 1;
            if (order != 0) {
                this.direction = -1;
            }
            this.collator = MediaUtils.createCollator();
        }

        @Override
        public int compare(SongEntry left, SongEntry right) {
            int result = 0;
            try {
                String title = left.getTitle();
                String title2 = right.getTitle();
                boolean isPositiveId = left.isPositiveId();
                boolean isPositiveId2 = right.isPositiveId();
                boolean isSpecial = left.isSpecial();
                boolean isSpecial2 = right.isSpecial();
                int key = this.sortKey;
                // Any nonzero key compares titles ignoring case, scaled by direction. A null title
                // throws, and the catch returns 0.
                if (key != 0) {
                    return title.compareToIgnoreCase(title2) * this.direction;
                }
                // For key 0, positive ids come first, then special ids, then the rest; two positive
                // or two special ids compare by collator, the rest keep their order (stable sort).
                int group = isPositiveId ? 0 : (isSpecial ? 1 : 2);
                int group2 = isPositiveId2 ? 0 : (isSpecial2 ? 1 : 2);
                // Group order ignores direction. An entry with id 5 stays ahead of one with id
                // -100000 in both ascending and descending sorts, because 0 - 1 is negative.
                if (group != group2) {
                    return group - group2;
                }
                if ((isPositiveId && isPositiveId2) || (isSpecial && isSpecial2)) {
                    result = this.direction * LatencyKeyUtil.compareWithCollator(left.getTitle(), right.getTitle(), this.collator);
                }
                return result;
            } catch (Exception e) {
                // A failure counts as equal instead of aborting the sort.
                return 0;
            }
        }

        public Collator collator;
    }

    public SongEntry(long id) {
        this.count = 0;
        this.duration = 0;
        this.title = "";
        this.index = 0;
        this.id = id;
    }

    public SongEntry() {
        this(-99);
    }

    public SongEntry(long id, String title) {
        this(id);
        this.title = title;
    }

    public static boolean isSpecialIdRange(long id) {
        return id <= -1 && id >= -90;
    }

    public static boolean isSpecialSentinel(long id) {
        return id == -11 || id == -10 || id == -12;
    }

    public static boolean isVeryNegative(long id) {
        return id <= -100000;
    }

    public static boolean isPositive(long id) {
        return id > 0;
    }

    public static void sortList(ArrayList<SongEntry> list, int sortKey, int order) {
        try {
            // Collections.sort is stable, so entries that compare as 0 keep their relative order.
            // Any exception is logged with the prefix SORT: and not rethrown.
            Collections.sort(list, new SongComparator(sortKey, order));
        } catch (Exception e) {
            Logger.error("SORT: " + e.toString());
        }
    }

    public String getDetailText(int i) {
        try {
            // Reads the label field, which setDetailValue writes. No array or an unset slot
            // throws, and the catch returns null.
            if (i < 0 || i >= this.details.length) {
                return null;
            }
            return this.details[i].label;
        } catch (Exception e) {
            return null;
        }
    }

    public void setDetailDescription(int i, String value) {
        try {
            // ensureDetail allocates the array even for an out-of-range index, but only slots 0 to
            // 99 are written.
            ensureDetail(i);
            if (i >= 0 && i < this.details.length) {
                this.details[i].description = value;
            }
        } catch (Exception e) {
        }
    }

    public void setDetailCount(int i, long value) {
        try {
            ensureDetail(i);
            if (i >= 0 && i < this.details.length) {
                this.details[i].longValue = value;
            }
        } catch (Exception e) {
        }
    }

    public void setDetailLabel(int i, String value) {
        try {
            ensureDetail(i);
            if (i >= 0 && i < this.details.length) {
                // Writes the text field, not label.
                this.details[i].text = value;
            }
        } catch (Exception e) {
        }
    }

    public void setDetailValue(int i, String value) {
        try {
            ensureDetail(i);
            if (i >= 0 && i < this.details.length) {
                this.details[i].label = value;
            }
        } catch (Exception e) {
        }
    }

    public void setDetailTimestamp(int i, long value) {
        try {
            ensureDetail(i);
            if (i >= 0 && i < this.details.length) {
                this.details[i].timeValue = value;
            }
        } catch (Exception e) {
        }
    }

    public long getDetailNumber(int i) {
        try {
            // Reads timeValue, which setDetailTimestamp writes. An out-of-range index, an unset
            // slot or no array gives -1, the same as an unwritten Detail.
            if (i < 0 || i >= this.details.length) {
                return -1;
            }
            return this.details[i].timeValue;
        } catch (Exception e) {
            return -1;
        }
    }

    public long getDetailValue(int i) {
        try {
            // Reads longValue, which setDetailCount writes, with the same -1 fallbacks.
            if (i < 0 || i >= this.details.length) {
                return -1;
            }
            return this.details[i].longValue;
        } catch (Exception e) {
            return -1;
        }
    }

    public long getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isSpecial() {
        // Special here means an id of -100000 or below, not the -1 to -90 range that
        // isSpecialIdRange checks.
        return isVeryNegative(this.id);
    }

    public boolean isPositiveId() {
        return isPositive(this.id);
    }

    public boolean hasId() {
        // Only exactly -99 means no id; other negative values count as ids.
        return this.id != -99;
    }

    public final void ensureDetail(int i) {
        if (this.details == null) {
            this.details = new Detail[100];
        }
        if (i >= 0 && i < this.details.length && this.details[i] == null) {
            this.details[i] = new Detail();
        }
    }

    public class Detail {
        public String description = null;
        public String label = null;
        /**
         * The long fields default to -1, matching the getters' fallback for missing data.
         */
        public long longValue = -1;
        public String text = null;
        public long timeValue = -1;
    }
}
