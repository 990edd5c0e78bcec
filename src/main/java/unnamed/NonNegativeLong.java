/*
 * Wraps a long, first passing j >= 0 to ArgumentChecks.check; ZERO holds 0.
 */
package unnamed;

public final class NonNegativeLong {
    public static final NonNegativeLong ZERO = new NonNegativeLong(0);
    public final long value;

    public NonNegativeLong(long j) {
        ArgumentChecks.check(j >= 0);
        this.value = j;
    }
}
