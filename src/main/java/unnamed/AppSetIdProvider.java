/*
 * Produces the app set ID signal asynchronously: getAppSetIdFuture submits a task to the executor
 * that, depending on two config flags, returns an AppSetIdSignal holding no ID, a freshly
 * looked-up ID, or an ID cached across calls.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.Callable;

public final class AppSetIdProvider implements SignalSource {
    /**
     * Static, so it is shared by every instance and filled on the first lookup made while caching
     * is on; a null lookup result leaves it null, so the next call looks up again.
     */
    public static String cachedAppSetId;
    public final Looper2 executor;
    public final Context context;

    public AppSetIdProvider(Looper2 executor, Context context) {
        this.executor = executor;
        this.context = context;
    }

    @Override
    public final PendingResult getAppSetIdFuture() {
        Callable callable = new Callable() {
            @Override
            public final Object call() {
                if (((Boolean) ConfigCache.getInstance().get(Flags.APP_SET_ID_ENABLED)).booleanValue()) {
                    if (((Boolean) ConfigCache.getInstance().get(Flags.APP_SET_ID_CACHE_ENABLED)).booleanValue()) {
                        if (cachedAppSetId == null) {
                            cachedAppSetId = ErrorReporter.getAppSetIdSource().getAppSetId(context);
                        }
                        return new AppSetIdSignal(cachedAppSetId);
                    }
                    return new AppSetIdSignal(ErrorReporter.getAppSetIdSource().getAppSetId(context));
                }
                return new AppSetIdSignal(null);
            }
        };
        return executor.submit(callable);
    }

    @Override
    public final int getOrder() {
        return 27;
    }
}
