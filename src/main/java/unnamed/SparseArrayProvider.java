/*
 * Supplies a SparseArray cache and creates ItemHolder objects for an index and parent.
 */
package unnamed;

import android.util.SparseArray;

public interface SparseArrayProvider {

    SparseArray getCache();
    ItemHolder createHolder(int index, HolderParent parent);

}
