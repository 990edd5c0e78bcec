/*
 * Provider that builds a TimedSignalSource from a SignalLoader and a ScheduledExecutorService
 * taken from its two providers, with a timeout read from the SIGNAL_LOADER_TIMEOUT flag in
 * ConfigCache on each get call.
 */
package unnamed;

import java.util.concurrent.ScheduledExecutorService;

public final class ServiceSchedulerFactory implements ProviderFactory {
    public final InstanceProvider first;
    public final InstanceProvider second;

    public ServiceSchedulerFactory(InstanceProvider first, InstanceProvider second) {
        this.first = first;
        this.second = second;
    }

    public static ServiceSchedulerFactory create(InstanceProvider first, InstanceProvider second) {
        return new ServiceSchedulerFactory(first, second);
    }

    @Override
    public final Object get() {
        SignalLoader loader = (SignalLoader) this.first.get();
        ScheduledExecutorService service = (ScheduledExecutorService) this.second.get();
        ConfigFlag flag = Flags.SIGNAL_LOADER_TIMEOUT;
        // The flag value must be an Integer; it is widened to long for TimedSignalSource.
        long timeout = ((Integer) ConfigCache.getInstance().getValue(flag)).intValue();
        return new TimedSignalSource(loader, timeout, service);
    }
}
