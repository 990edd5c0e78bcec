/*
 * Static factory that wraps any Comparator in a ComparatorOrdering.
 */
package unnamed;

import java.util.Comparator;

public final class ComparatorUtils {
    public static Comparator wrapComparator(Comparator comparator) {
        return new ComparatorOrdering(comparator);
    }
}
