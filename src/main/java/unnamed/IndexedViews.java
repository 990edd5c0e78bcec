/*
 * Pairs a KeySet with a SparseArray of ViewEntry values copied only for those keys, so lookup by
 * key and iteration by position agree.
 */
package unnamed;

import android.util.SparseArray;

public final class IndexedViews {
    public final KeySet keys;
    public final SparseArray entries;

    public IndexedViews(KeySet keySet, SparseArray sparseArray) {
        this.keys = keySet;
        SparseArray sparseArray2 = new SparseArray(keySet.size());
        for (int i = 0; i < keySet.size(); ++i) {
            int n = keySet.get(i);
            ViewEntry entry = (ViewEntry) sparseArray.get(n);
            // Throws NullPointerException when the source array lacks a key, so construction fails
            // instead of storing null.
            entry.getClass();
            sparseArray2.append(n, entry);
        }
        this.entries = sparseArray2;
    }

    public final ViewEntry getItem(int n) {
        ViewEntry entry = (ViewEntry) this.entries.get(n);
        entry.getClass();
        return entry;
    }

    public final boolean containsKey(int n) {
        return this.keys.contains(n);
    }

    public final int size() {
        return this.keys.size();
    }

    /**
     * Maps a position in the key set to its key, which getItem then takes.
     */
    public final int keyAt(int n) {
        return this.keys.get(n);
    }
}
