/*
 * Produces a new DirectComponent on every get() call from what the held provider, read as a
 * DirectSource, provides, with nothing cached between calls; create simply calls the constructor.
 */
package unnamed;

public final class DirectProvider
        implements Factory {

    public final Provider2 provider;

    public
    DirectProvider(
            final Provider2 provider3
    ) {
        super();
        this.provider = provider3;
    }

    public static
    DirectProvider
    create(
            final Provider2 provider3
    ) {
        return new DirectProvider(
                provider3
        );
    }

    @Override
    public final
    DirectComponent get() {
        return
                new DirectComponent(
                        ((DirectSource) provider).provide()
                );
    }
}
