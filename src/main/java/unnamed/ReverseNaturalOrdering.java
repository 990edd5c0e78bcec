/*
 * Singleton comparator that orders Comparables in reverse natural order by calling
 * right.compareTo(left).
 */
package unnamed;

import java.io.Serializable;
import java.util.Objects;

public final class ReverseNaturalOrdering extends OrderingBase implements Serializable {
  public static final ReverseNaturalOrdering INSTANCE = new ReverseNaturalOrdering();

  @Override
  public final int compare(Object first, Object second) {
    Comparable left = (Comparable) first;
    Comparable right = (Comparable) second;
    // A null first argument throws, and identical references return 0 without comparing. For
    // example, compare(1, 2) gives 2.compareTo(1), which is positive, so 2 sorts first.
    Objects.requireNonNull(left);
    if (left == right) {
      return 0;
    }
    return right.compareTo(left);
  }

  @Override
  public final String toString() {
    return "Ordering.natural().reverse()";
  }
}
