/*
 * Factory whose create builds a new SupplierImpl on every call; getInstance returns the holder's
 * shared factory.
 */
package unnamed;

public final class SupplierFactory implements Factory {
    public static SupplierFactory getInstance() {
        return SupplierFactoryHolder.INSTANCE;
    }

    @Override
    public final Object create() {
        return new SupplierImpl();
    }
}
