/*
 * Forwards to a ValueModule: provideValue and get both call the module's provideValue on every
 * invocation, caching nothing; get returns the result as Object for ValueFactory.
 */
package unnamed;

public final class DelegateProvider implements ValueFactory {
    public final ValueModule delegate;

    public DelegateProvider(ValueModule valueModule) {
        this.delegate = valueModule;
    }

    public static DelegateProvider create(ValueModule valueModule) {
        return new DelegateProvider(valueModule);
    }

    public final ProvidedValue provideValue() {
        return this.delegate.provideValue();
    }

    @Override
    public final Object get() {
        return this.delegate.provideValue();
    }
}
