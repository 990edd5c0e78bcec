/*
 * Provider whose get always returns null; the EmptyModule argument is accepted and discarded.
 */
package unnamed;

public final class NullProvider implements ProviderFactory {
    public NullProvider(EmptyModule module) {
    }

    public static NullProvider create(EmptyModule module) {
        return new NullProvider(module);
    }

    @Override
    public final Object get() {
        return null;
    }
}
