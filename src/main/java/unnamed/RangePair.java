/*
 * Holds a start and end bound compared field by field, in order.
 */
package unnamed;

/**
 * Pair of bounds, printed as "[start]" when both are equal and as "[start, end]" otherwise.
 */
public final class RangePair {
  public final RangeBound start;
  public final RangeBound end;

  public RangePair(final RangeBound start, final RangeBound end) {
    this.start = start;
    this.end = end;
  }

  @Override
  public final boolean equals(final Object that) {
    if (this == that) {
      return true;
    }
    if (that == null || getClass() != that.getClass()) {
      return false;
    }
    final RangePair thatRangePair = (RangePair) that;
    return start.equals(thatRangePair.start) && end.equals(thatRangePair.end);
  }

  @Override
  public final int hashCode() {
    // Order matters: hashes 2 and 5 give 2 * 31 + 5 = 67, swapped give 157.
    return start.hashCode() * 31 + end.hashCode();
  }

  @Override
  public final String toString() {
    final String startDesc = start.toString();
    final String endDesc = start.equals(end) ? "" : ", ".concat(end.toString());
    // Capacity counts both brackets exactly: start "1", end "3" give "[1, 3]", capacity 1+1+3+1 =
    // 6.
    return new StringBuilder(startDesc.length() + 1 + endDesc.length() + 1)
        .append("[").append(startDesc).append(endDesc).append("]")
        .toString();
  }
}
