/*
 * toString shows getValue's result and throws NullPointerException when that result is null.
 */
package unnamed;

public abstract class LazyValue {

    public abstract Object getValue();

    @Override
    public final String toString() {
        return getValue().toString();
    }
}
