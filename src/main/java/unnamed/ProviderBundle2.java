/*
 * Factory that builds a new BundledService on every get(). It holds ten Provider2 instances and
 * resolves seven of them, casting each to the type BundledService takes. The other three are
 * passed on as providers. No instance is cached, so two get() calls yield two services.
 */
package unnamed;

public final class ProviderBundle2
implements Factory {
    public final Provider2 looperProvider;
    public final Provider2 configProvider;
    public final Provider2 stateProvider;
    public final Provider2 listenerProvider;
    public final Provider2 stringProvider;
    public final Provider2 executorProvider;
    public final Provider2 firstDeferredProvider;
    public final Provider2 secondDeferredProvider;
    public final Provider2 thirdDeferredProvider;
    public final Provider2 errorReporterProvider;

    public ProviderBundle2(Provider2 looperProvider, Provider2 configProvider, Provider2 stateProvider, Provider2 listenerProvider, Provider2 stringProvider, Provider2 executorProvider, Provider2 firstDeferredProvider, Provider2 secondDeferredProvider, Provider2 thirdDeferredProvider, Provider2 errorReporterProvider) {
        this.looperProvider = looperProvider;
        this.configProvider = configProvider;
        this.stateProvider = stateProvider;
        this.listenerProvider = listenerProvider;
        this.stringProvider = stringProvider;
        this.executorProvider = executorProvider;
        this.firstDeferredProvider = firstDeferredProvider;
        this.secondDeferredProvider = secondDeferredProvider;
        this.thirdDeferredProvider = thirdDeferredProvider;
        this.errorReporterProvider = errorReporterProvider;
    }

    /**
     * Static entry point that does the same as the constructor, storing the ten providers in
     * argument order.
     */
    public static ProviderBundle2 create(Provider2 looperProvider, Provider2 configProvider, Provider2 stateProvider, Provider2 listenerProvider, Provider2 stringProvider, Provider2 executorProvider, Provider2 firstDeferredProvider, Provider2 secondDeferredProvider, Provider2 thirdDeferredProvider, Provider2 errorReporterProvider) {
        return new ProviderBundle2(looperProvider, configProvider, stateProvider, listenerProvider, stringProvider, executorProvider, firstDeferredProvider, secondDeferredProvider, thirdDeferredProvider, errorReporterProvider);
    }

    /**
     * Each call resolves the seven providers anew; a provider yielding an object of the wrong type
     * fails here with ClassCastException.
     */
    @Override
    public final Object get() {
        // the three deferred providers are handed over unresolved
        return new BundledService((Looper2)this.looperProvider.get(), (ServiceConfig)this.configProvider.get(), (ServiceState)this.stateProvider.get(), (ServiceListener)this.listenerProvider.get(), (String)this.stringProvider.get(), (ServiceExecutor)this.executorProvider.get(), this.firstDeferredProvider, this.secondDeferredProvider, this.thirdDeferredProvider, (ErrorReporter)this.errorReporterProvider.get());
    }
}
