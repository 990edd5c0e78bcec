/*
 * Base multimap that builds its key set, values and map views on first request through the three
 * abstract create methods, then caches each one in a transient field. Equality, hash code and
 * string form all go through the asMap view, so what createAsMap returns decides them for every
 * subclass.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class AbstractMultimap<K, V> implements Multimap<K, V> {
    public transient Set keySet;
    public transient Collection values;
    public transient Map asMap;

    public Iterator iterator() {
        throw null;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Multimap)) {
            return false;
        }
        // Any Multimap matches when the two map views are equal, whatever its concrete class.
        return asMap().equals(((Multimap) obj).asMap());
    }

    public boolean containsValue(Object obj) {
        // Each map value is the collection held under one key. The scan stops at the first
        // collection that contains obj, and returns false when the map is empty.
        Iterator it = asMap().values().iterator();
        while (it.hasNext()) {
            if (((Collection) it.next()).contains(obj)) {
                return true;
            }
        }
        return false;
    }

    public final Set keySet() {
        // A null field means the view was never built; later calls return the same cached
        // instance.
        Set set = keySet;
        if (set == null) {
            Set set2 = AbstractMultimap.this.createKeySet();
            this.keySet = set2;
            set = set2;
        }
        return set;
    }

    @Override
    public final int hashCode() {
        return asMap().hashCode();
    }

    @Override
    public Collection values() {
        Collection collection = values;
        if (collection == null) {
            Collection collection2 = AbstractMultimap.this.createValues();
            this.values = collection2;
            collection = collection2;
        }
        return collection;
    }

    @Override
    public final String toString() {
        return asMap().toString();
    }

    @Override
    public Map asMap() {
        Map map = asMap;
        if (map == null) {
            Map map2 = AbstractMultimap.this.createAsMap();
            this.asMap = map2;
            map = map2;
        }
        return map;
    }

    public abstract Set createKeySet();

    public abstract Collection createValues();

    public abstract Map createAsMap();
}
