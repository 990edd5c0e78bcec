/*
 * Holds one SharedValue, created when the class loads and shared by every reader of instance.
 */
package unnamed;

public final class ConstantsHolder2 {

    public static final SharedValue instance = new SharedValue();
}
