/*
 * Each provide call builds a new AdEventBridge from the first source's AdEventSource and the
 * executor from ExecutorHolder; the second source is accepted but not kept.
 */
package unnamed;

public final class ProviderFactory4 implements ValueFactory
{
    public final ValueSource provider;
    
    public ProviderFactory4(final ValueSource provider, final ValueSource otherSource) {
        this.provider = provider;
    }
    
    public static ProviderFactory4 create(final ValueSource provider, final ValueSource otherSource) {
        return new ProviderFactory4(provider, otherSource);
    }
    
    @Override
    public final Object provide() {
        return new AdEventBridge((AdEventSource)this.provider.provide(), ExecutorHolder.get());
    }
}
