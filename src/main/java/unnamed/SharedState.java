/*
 * Exposes one InstanceProvider, created at class initialization and shared by every caller.
 */
package unnamed;

public final class SharedState {
    public static final InstanceProvider sharedInstance = new InstanceProvider();
}
