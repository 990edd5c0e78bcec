/*
 * Static helpers driven by a TimeoutState; timeoutFor chooses a timeout from its mode and lock or
 * pause flags.
 */
package unnamed;

public final class TimeoutPolicy {
    public static void applyOffset(TimeoutState state, float delta, float max) {
    }

    public static void reset(TimeoutState state) {
    }

    public static long timeoutFor(TimeoutState state, long a, long b) {
        // E.g. mode 1 while paused gives 1000000; mode 1 active, or mode 2, gives 10000.
        return state.getMode() == 1 ? (state.isLocked() || state.isPaused()) ? 1000000L : 10000L : 10000L;
    }

    public static boolean shouldSkip(TimeoutState state, long a) {
        return false;
    }
}
