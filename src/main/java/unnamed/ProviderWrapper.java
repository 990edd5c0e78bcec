/*
 * Factory wrapping a Provider2: each get asks the provider for a PresenterDependency and builds a
 * new Presenter from it.
 */
package unnamed;

public final class ProviderWrapper implements Factory {

    public final Provider2 provider;

    public ProviderWrapper(Provider2 provider) {
        this.provider = provider;
    }

    @Override
    public Presenter get() {
        return new Presenter((PresenterDependency) provider.get());
    }

    public static ProviderWrapper create(Provider2 provider) {
        return new ProviderWrapper(provider);
    }
}
