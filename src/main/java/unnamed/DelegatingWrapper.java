/*
 * Passes its component straight to WrapperBase and adds no behaviour of its own.
 */
package unnamed;

public final class DelegatingWrapper extends WrapperBase
{
    public DelegatingWrapper(final WrappedComponent component) {
        super(component);
    }
}
