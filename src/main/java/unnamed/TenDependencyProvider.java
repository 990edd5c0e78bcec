/*
 * Assembles a TenDependencies object from ten providers. Each get call resolves every provider,
 * casts each result to its expected type and passes them to a new TenDependencies in constructor
 * order. Nothing is cached, so every call yields a new object built from a new round of get calls.
 */
package unnamed;

public final class TenDependencyProvider implements ProviderFactory {
    public final InstanceProvider backendProvider;
    public final InstanceProvider backgroundProvider;
    public final InstanceProvider networkProvider;
    public final InstanceProvider ackProvider;
    public final InstanceProvider layoutProvider;
    public final InstanceProvider workerProvider;
    public final InstanceProvider cacheProvider;
    public final InstanceProvider channelProvider;
    public final InstanceProvider objectProvider;
    public final InstanceProvider offlineProvider;

    /**
     * Parameters come in a different order from the field declarations. The constructor, create
     * and get all use this parameter order and must stay in step: all ten share one type, so a
     * swap would only surface as a ClassCastException in get.
     */
    public TenDependencyProvider(
            InstanceProvider backendProvider,
            InstanceProvider offlineProvider,
            InstanceProvider backgroundProvider,
            InstanceProvider layoutProvider,
            InstanceProvider ackProvider,
            InstanceProvider networkProvider,
            InstanceProvider cacheProvider,
            InstanceProvider objectProvider,
            InstanceProvider channelProvider,
            InstanceProvider workerProvider
    ) {
        this.backendProvider = backendProvider;
        this.offlineProvider = offlineProvider;
        this.backgroundProvider = backgroundProvider;
        this.layoutProvider = layoutProvider;
        this.ackProvider = ackProvider;
        this.networkProvider = networkProvider;
        this.cacheProvider = cacheProvider;
        this.objectProvider = objectProvider;
        this.channelProvider = channelProvider;
        this.workerProvider = workerProvider;
    }

    /**
     * Static factory that forwards its arguments to the constructor unchanged.
     */
    public static TenDependencyProvider create(
            InstanceProvider backendProvider,
            InstanceProvider offlineProvider,
            InstanceProvider backgroundProvider,
            InstanceProvider layoutProvider,
            InstanceProvider ackProvider,
            InstanceProvider networkProvider,
            InstanceProvider cacheProvider,
            InstanceProvider objectProvider,
            InstanceProvider channelProvider,
            InstanceProvider workerProvider
    ) {
        return new TenDependencyProvider(
                backendProvider,
                offlineProvider,
                backgroundProvider,
                layoutProvider,
                ackProvider,
                networkProvider,
                cacheProvider,
                objectProvider,
                channelProvider,
                workerProvider
        );
    }

    @Override
    public final Object get() {
        // Arguments are evaluated left to right, so the providers are called in this order, and
        // one that throws stops the rest from being resolved.
        return new TenDependencies(
                ((BackendSource) backendProvider.get()),
                ((OfflineSource) offlineProvider.get()),
                ((BackgroundSource) backgroundProvider.get()),
                ((LayoutService) layoutProvider.get()),
                ((AckSource) ackProvider.get()),
                ((NetworkSource) networkProvider.get()),
                ((CacheSource) cacheProvider.get()),
                ((ObjectSource) objectProvider.get()),
                ((ChannelSource) channelProvider.get()),
                ((WorkerSource) workerProvider.get())
        );
    }
}
