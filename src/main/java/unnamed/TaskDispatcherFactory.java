/*
 * Provider that builds a new TaskDispatcher on every get call. It uses the config, id-set and
 * executor providers plus the scheduler from SchedulerHolder.
 */
package unnamed;

import java.util.concurrent.ScheduledExecutorService;

public final class TaskDispatcherFactory implements Factory {
    public final Provider2 configProvider;
    public final Provider2 idsProvider;
    public final Provider2 executorProvider;

    public TaskDispatcherFactory(final Provider2 configProvider, final Provider2 idsProvider, final Provider2 otherProvider, final Provider2 executorProvider) {
        super();
        this.configProvider = configProvider;
        this.idsProvider = idsProvider;
        this.executorProvider = executorProvider;
    }

    public static TaskDispatcherFactory create(final Provider2 configProvider, final Provider2 idsProvider, final Provider2 otherProvider, final Provider2 executorProvider) {
        return new TaskDispatcherFactory(configProvider, idsProvider, otherProvider, executorProvider);
    }

    @Override
    public final Object get() {
        // The providers are cast to ConfigProvider, SetProvider and ScheduledExecutorService. A
        // provider of another type throws ClassCastException here, not at construction.
        return new TaskDispatcher(((ConfigProvider) configProvider).get(), ((SetProvider) idsProvider).get(), SchedulerHolder.getScheduler(), (ScheduledExecutorService) executorProvider.get());
    }
}
