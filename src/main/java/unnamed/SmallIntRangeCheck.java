/*
 * A shared INSTANCE verifies ints by explicit equality, so 0, 5 and every negative value are
 * rejected.
 */
package unnamed;

/** Accepts only the values 1 to 4. */
public final class SmallIntRangeCheck implements ValueVerifier {
  public static final ValueVerifier INSTANCE = new SmallIntRangeCheck();

  @Override
  public final boolean isValid(final int value) {
    return value == 1
        || value == 2
        || value == 3
        || value == 4;
  }
}
