/*
 * Singleton provider whose get builds a new DefaultInstance on each call.
 */
package unnamed;

public final class DefaultInstanceProvider implements Factory {

    public static DefaultInstanceProvider getInstance() {
        return DefaultInstanceProviderHolder.INSTANCE;
    }

    @Override
    public final Object get() {
        return new DefaultInstance();
    }
}
