/*
 * Contributes crash statistics to a Bundle held by a BundleHolder. When both counts are known it
 * writes them, and it adds did_reset only when the config cache reports a reset.
 */
package unnamed;

import android.os.BaseBundle;

public final class CrashStatsWriter implements BundleContributor
{
    /**
     * A value of -1 marks either count as unknown.
     */
    public final int sessionCount;
    public final int crashCount;
    
    public CrashStatsWriter(final int sessionCount, final int crashCount) {
        this.sessionCount = sessionCount;
        this.crashCount = crashCount;
    }
    
    @Override
    public final void writeTo(final Object o) {
        final BaseBundle bundle = ((BundleHolder)o).bundle;
        final int sessionCount = this.sessionCount;
        // An unknown session or crash count writes nothing at all, not even the did_reset flag, so
        // counts (5, -1) leave the bundle untouched.
        if (sessionCount == -1) {
            return;
        }
        final int crashCount = this.crashCount;
        if (crashCount == -1) {
            return;
        }
        bundle.putInt("sessions_without_flags", sessionCount);
        bundle.putInt("crashes_without_flags", crashCount);
        final FlagRegistry registry = FlagRegistry.INSTANCE;
        // did_reset is written only as true; with no reset the key stays absent rather than being
        // set to false.
        if (ConfigCache.get().hasReset()) {
            bundle.putBoolean("did_reset", true);
        }
    }
    
    @Override
    public void apply(final Object o) {
        BundleContributors.apply(this, o);
    }
}
