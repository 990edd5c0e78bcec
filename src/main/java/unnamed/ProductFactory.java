/*
 * Factory whose get builds a new FactoryProduct each time. Its shared instance is held by
 * ProductFactoryHolder.
 */
package unnamed;

public final class ProductFactory implements Factory {
    public static ProductFactory getInstance() {
        return ProductFactoryHolder.INSTANCE;
    }

    @Override
    public final Object get() {
        return new FactoryProduct();
    }
}
