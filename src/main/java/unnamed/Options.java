package unnamed;

/**
 * Immutable holder for a single flag.
 */
public final class Options {
    public final boolean enabled;

    // Only the flag is kept; the int arguments are ignored.
    public Options(boolean enabled, int unusedFirst, int unusedSecond, int unusedThird) {
        this.enabled = enabled;
    }
}
