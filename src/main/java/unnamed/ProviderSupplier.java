/*
 * Factory that resolves an AdDelegate by taking an AdComponent from the held provider and reading
 * the delegate from that component's module.
 */
package unnamed;

public final class ProviderSupplier implements Factory {

    public final Provider2 provider;

    public ProviderSupplier(final DelegateModule module, Provider2 provider) {
        this.provider = provider;
    }

    public static ProviderSupplier create(DelegateModule module, Provider2 provider) {
        ProviderSupplier instance = new ProviderSupplier(module, provider);
        return instance;
    }

    @Override
    public final Object get() {
        // The provider's result is cast to AdComponent, so it must supply that type or get fails
        // with ClassCastException.
        AdComponent component = (AdComponent) this.provider.get();
        AdDelegate adDelegate = component.getModule().getDelegate();
        Preconditions.checkNotNull(adDelegate);
        return adDelegate;
    }
}
