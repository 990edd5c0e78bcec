/*
 * Abstract holder that exposes a first and a second DataSource.
 */
package unnamed;

public abstract class DualValueProvider {
    public abstract DataSource getFirst();

    public abstract DataSource getSecond();
}
