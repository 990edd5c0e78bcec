/*
 * Builds an Android Bundle off the calling thread. The task passed to the executor reads a string
 * key from the shared ConfigCache under Flags.bundleKeyFlag, hands it with the stored context to
 * BundleBuilder, and wraps the resulting bundle in a BundleResult. The caller receives the
 * DataSource returned by the executor.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.Callable;

public final class BundleLoader implements AsyncBundleSource {
    public final Looper2 executor;
    public final Context context;

    public BundleLoader(Looper2 executor, Context context) {
        this.executor = executor;
        this.context = context;
    }

    @Override
    public final DataSource loadBundleAsync() {
        // Nothing here runs until the executor runs the task, so the config key is read at that
        // time rather than when loadBundleAsync is called.
        Callable<BundleResult> task = () -> {
            TopicsFlag flag = Flags.bundleKeyFlag;
            String key = (String) ConfigCache.getInstance().get(flag);
            Bundle bundle = BundleBuilder.build(context, key);
            return new BundleResult(bundle);
        };
        return executor.submit(task);
    }

    @Override
    public final int getTaskId() {
        // Returns the same fixed identifier for every instance, whatever the context or executor.
        return 37;
    }
}
