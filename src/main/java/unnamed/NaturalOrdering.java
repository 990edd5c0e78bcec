/*
 * Natural ordering that compares values by their own compareTo. It has a shared instance and
 * returns a shared reverse instance.
 */
package unnamed;

import java.io.Serializable;
import java.util.Objects;

public final class NaturalOrdering extends OrderingBase implements Serializable {
    public static final NaturalOrdering INSTANCE = new NaturalOrdering();
    @Override
    public final OrderingBase reverse() {
        return ReverseNaturalOrdering.INSTANCE;
    }
    @Override
    public final int compare(Object left, Object right) {
        // Both arguments must be non-null Comparables; null throws NullPointerException, and a
        // non-Comparable throws ClassCastException from the cast.
        Objects.requireNonNull((Comparable) left);
        Objects.requireNonNull((Comparable) right);
        return ((Comparable) left).compareTo(right);
    }
    @Override
    public final String toString() {
        return "Ordering.natural()";
    }
}
