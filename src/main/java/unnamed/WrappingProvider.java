/*
 * Factory that fetches a DelegateValue from its provider on each get() and returns it wrapped in a
 * new WrappedImpl, so nothing is cached between calls.
 */
package unnamed;

public final class WrappingProvider implements Factory {
    public final Provider2 delegate;

    public WrappingProvider(Provider2 provider2) {
        this.delegate = provider2;
    }

    public static WrappingProvider of(Provider2 provider2) {
        return new WrappingProvider(provider2);
    }

    @Override
    public final Object get() {
        DelegateValue value = (DelegateValue) this.delegate.get();
        return new WrappedImpl(value);
    }
}
