/*
 * Provider that builds a TimedSignalSource on each get call from a SignalTask, a
 * ScheduledExecutorService and a timeout read from the SIGNAL_TASK_TIMEOUT flag in ConfigCache.
 */
package unnamed;

import java.util.concurrent.ScheduledExecutorService;

public final class ServiceScheduler implements ProviderFactory {
    public final InstanceProvider first;
    public final InstanceProvider second;

    public ServiceScheduler(InstanceProvider first, InstanceProvider second) {
        this.first = first;
        this.second = second;
    }

    public static ServiceScheduler create(InstanceProvider first, InstanceProvider second) {
        return new ServiceScheduler(first, second);
    }

    @Override
    public final Object get() {
        // first is cast to SignalTaskFactory before get is called, so the injected provider must
        // be of that type.
        SignalTask task = ((SignalTaskFactory) first).get();
        ScheduledExecutorService service = (ScheduledExecutorService) second.get();
        ConfigFlag flag = Flags.SIGNAL_TASK_TIMEOUT;
        long timeout = ((Integer) ConfigCache.getInstance().getValue(flag)).intValue();
        return new TimedSignalSource(task, timeout, service);
    }
}
