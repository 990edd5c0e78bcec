/*
 * Supplies SignalsTask instances built asynchronously. get submits a task to the executor that
 * constructs a SignalsTask from the stored accessor, package info and config, and returns the
 * executor's result handle. getVersion reports the fixed value 26.
 */
package unnamed;

import android.content.pm.PackageInfo;

import java.util.concurrent.Callable;

public final class SignalsTaskProvider implements TaskProvider {
    public final TaskExecutor executor;
    public final DataAccessor dataProvider;
    public final PackageInfo packageInfo;
    public final ConfigProvider configProvider;

    public SignalsTaskProvider(
            TaskExecutor executor,
            DataAccessor dataProvider,
            PackageInfo packageInfo,
            ConfigProvider configProvider
    ) {
        this.executor = executor;
        this.dataProvider = dataProvider;
        this.packageInfo = packageInfo;
        this.configProvider = configProvider;
    }

    @Override
    public final DataSource get() {
        // Each get call submits a fresh task, so repeated calls build separate SignalsTask
        // objects.
        return executor.submit(new Callable<SignalsTask>() {
            @Override
            public SignalsTask call() {
                return new SignalsTask(dataProvider, packageInfo, configProvider);
            }
        });
    }

    @Override
    public final int getVersion() {
        return 26;
    }
}
