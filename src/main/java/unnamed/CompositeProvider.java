/*
 * Factory that assembles a CompositeImpl from five providers. Each get() call pulls one value from
 * every provider in a fixed order: service, config, executor, store, handler. It casts each value
 * to the type passed to CompositeImpl and returns a new instance, so nothing is cached between
 * calls. A provider yielding a non-null value of the wrong type fails with ClassCastException at
 * that cast.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class CompositeProvider implements Factory {
    public final Provider2 serviceProvider;
    public final Provider2 configProvider;
    public final Provider2 executorProvider;
    public final Provider2 storeProvider;
    public final Provider2 handlerProvider;

    public CompositeProvider(Provider2 provider2, Provider2 provider22, Provider2 provider23, Provider2 provider24, Provider2
            provider25) {
        this.serviceProvider = provider2;
        this.configProvider = provider22;
        this.executorProvider = provider23;
        this.storeProvider = provider24;
        this.handlerProvider = provider25;
    }

    /**
     * Static factory equivalent to the constructor, taking arguments in the same order.
     */
    public static CompositeProvider of(Provider2 service,
                                       Provider2 config,
                                       Provider2 executor,
                                       Provider2 store,
                                       Provider2 handler) {
        return new CompositeProvider(service, config, executor, store, handler);
    }

    @Override
    public final Object get() {
        ServiceSource service = (ServiceSource) this.serviceProvider.get();
        ConfigSource config = (ConfigSource) this.configProvider.get();
        Executor executor = (Executor) this.executorProvider.get();
        StoreSource store = (StoreSource) this.storeProvider.get();
        MessageHandler handler = (MessageHandler) this.handlerProvider.get();
        return new CompositeImpl(service, config, executor, store, handler);
    }
}
