/*
 * Factory whose get() returns a new ObjectImpl on each call; getInstance returns the shared
 * ObjectHolder instance.
 */
package unnamed;

public final class ObjectProvider implements Factory {
    @Override
    public final Object get() {
        return new ObjectImpl();
    }

    public static ObjectProvider getInstance() {
        return ObjectHolder.INSTANCE;
    }
}
