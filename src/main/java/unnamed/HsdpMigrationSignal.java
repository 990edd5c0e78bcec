/*
 * Produces an already-completed signal saying whether the given intent can be handled on this
 * device, gated by a feature flag.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class HsdpMigrationSignal
        implements SignalSource {

    public final Context context;
    public final Intent intent;

    public HsdpMigrationSignal(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public SignalFuture produce() {
        AdsLog.debug("HsdpMigrationSignal.produce");
        // With the flag off, the result carries null rather than false, so "not checked" and
        // "unsupported" stay distinguishable.
        boolean enabled = ((Boolean) FlagConfig.getInstance().get(Flags.HSDP_MIGRATION_ENABLED)).booleanValue();
        Boolean bool;
        if (enabled) {
            boolean supported = false;
            try {
                PackageManager packageManager = context.getPackageManager();
                // Support means the package manager finds an activity for the intent; any
                // exception is reported and leaves the answer false.
                if (intent.resolveActivity(packageManager) != null) {
                    AdsLog.debug("HSDP intent is supported");
                    supported = true;
                }
            } catch (Exception e) {
                ErrorReporter.getInstance().report(e, "HsdpMigrationSignal.isHsdpMigrationSupported");
            }
            bool = Boolean.valueOf(supported);
        } else {
            bool = null;
        }
        return SignalFutures.immediate(new HsdpMigrationResult(bool));
    }

    @Override
    public int getPriority() {
        // Fixed priority value handed to whatever orders signal sources.
        return 60;
    }
}
