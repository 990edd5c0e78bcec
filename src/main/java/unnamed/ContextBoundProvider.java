/*
 * Builds a BoundContext on each get() call from the held provider, wrapping its output with
 * BoundContext.of and passing the result through ProvisionChecks.checkNotNull; create simply calls
 * the constructor.
 */
package unnamed;

public final class ContextBoundProvider
        implements Factory {
    public final Provider2 provider;

    public
    ContextBoundProvider(
            final AppModule module,
            final Provider2 provider
    ) {
        super();
        this.provider = provider;
    }

    public static
    ContextBoundProvider
    create(
            final AppModule module,
            final Provider2 provider2
    ) {
        return
                new ContextBoundProvider(
                        module,
                        provider2
                );
    }

    @Override
    public final
    BoundContext get() {
        // The provider must also be a ContextSource, or this cast throws ClassCastException.
        BoundContext value = BoundContext.of(
                ((ContextSource) provider).provide()
        );
        ProvisionChecks.checkNotNull(value);
        return value;
    }
}
