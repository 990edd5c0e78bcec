/*
 * Holds a single ConstantProvider created during class initialization and shared through the
 * static instance field.
 */
package unnamed;

public final class SharedInstances
{
    public static final ConstantProvider instance;
    
    static {
        instance = new ConstantProvider();
    }
}
