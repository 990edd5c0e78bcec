/*
 * Holds one ServiceImpl, created when this class is first initialized.
 */
package unnamed;

public final class ServiceHolder {
    public static final ServiceImpl instance = new ServiceImpl();
}
