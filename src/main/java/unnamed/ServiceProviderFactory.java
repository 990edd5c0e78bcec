/*
 * Builds a new ServiceInstance on each get call from seven providers. Three are resolved
 * immediately and cast: the executor to ExecutorService, the data provider to DataSettings and the
 * session provider to AdsConfig. Three more are passed through ValueHolders.of, and the context
 * provider is handed over as the provider itself, leaving the instance to resolve it.
 */
package unnamed;

import java.util.concurrent.ExecutorService;

public final class ServiceProviderFactory implements ProviderFactory {
    public final InstanceProvider contextProvider;
    public final InstanceProvider firstProvider;
    public final InstanceProvider secondProvider;
    public final InstanceProvider dataProvider;
    public final InstanceProvider thirdProvider;
    public final InstanceProvider sessionProvider;
    public final InstanceProvider executor;

    public ServiceProviderFactory(
            InstanceProvider executor,
            InstanceProvider firstProvider,
            InstanceProvider secondProvider,
            InstanceProvider dataProvider,
            InstanceProvider thirdProvider,
            InstanceProvider contextProvider,
            InstanceProvider sessionProvider
    ) {
        this.executor = executor;
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
        this.dataProvider = dataProvider;
        this.thirdProvider = thirdProvider;
        this.contextProvider = contextProvider;
        this.sessionProvider = sessionProvider;
    }

    /**
     * Static factory with the same parameter order as the constructor. Every argument has the same
     * type, so the compiler cannot catch two providers passed in swapped positions.
     */
    public static ServiceProviderFactory create(
            InstanceProvider executor,
            InstanceProvider firstProvider,
            InstanceProvider secondProvider,
            InstanceProvider dataProvider,
            InstanceProvider thirdProvider,
            InstanceProvider contextProvider,
            InstanceProvider sessionProvider
    ) {
        return new ServiceProviderFactory(
                executor,
                firstProvider,
                secondProvider,
                dataProvider,
                thirdProvider,
                contextProvider,
                sessionProvider
        );
    }

    @Override
    public final Object get() {
        // A provider that yields an object of the wrong type fails here with a ClassCastException,
        // not when the factory is constructed.
        return new ServiceInstance(
                ((ExecutorService) executor.get()),
                ValueHolders.of(firstProvider),
                ValueHolders.of(secondProvider),
                ((DataSettings) dataProvider.get()),
                ValueHolders.of(thirdProvider),
                contextProvider,
                ((AdsConfig) sessionProvider.get())
        );
    }
}
