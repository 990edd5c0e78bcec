package unnamed;

public final class SafeMath {
  /**
   * Long.MAX_VALUE + 1 would wrap to Long.MIN_VALUE, so it throws instead.
   */
  public static long addExact(long x, long y) {
    long r = x + y;
    // overflow when the result's sign differs from both operands' signs
    if (((x ^ r) & (y ^ r)) < 0) {
      throw new ArithmeticException();
    }
    return r;
  }
}
