/*
 * Factory for BlendService. Each get() call takes a BlendEndpoint from the stored provider and the
 * shared scheduler from SchedulerHolder, and builds a new service from them. As a result, the
 * scheduler comes from the static holder rather than from an injected provider.
 */
package unnamed;

public final class HnProvider implements Factory {
    public final Provider2 blendEndpointProvider;

    // The second provider is accepted but not used
    public HnProvider(Provider2 endpointProvider, Provider2 otherProvider) {
        this.blendEndpointProvider = endpointProvider;
    }

    public static HnProvider create(Provider2 endpointProvider, Provider2 otherProvider) {
        return new HnProvider(endpointProvider, otherProvider);
    }

    @Override
    public final Object get() {
        BlendEndpoint blendEndpoint = (BlendEndpoint) blendEndpointProvider.get();
        Looper2 scheduler = SchedulerHolder.getScheduler();
        return new BlendService(blendEndpoint, scheduler);
    }
}
