/*
 * Builds a fresh ContentWrapper on every get call around the provider's current value, cast to
 * WrappedContent; create is a static shortcut for the constructor.
 */
package unnamed;

public final class ContentWrapperFactory implements ValueFactory {
    public final ValueProvider provider;

    public ContentWrapperFactory(AdModule adModule, ValueProvider valueProvider) {
        this.provider = valueProvider;
    }

    public static ContentWrapperFactory create(AdModule adModule, ValueProvider valueProvider) {
        return new ContentWrapperFactory(adModule, valueProvider);
    }

    @Override
    public final Object get() {
        return new ContentWrapper((WrappedContent) this.provider.get());
    }
}
