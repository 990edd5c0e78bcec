/*
 * Future that exposes the base class's set, setException and setFuture publicly, so holders can
 * complete it with a value, an error or another source.
 */
package unnamed;

public final class CompletableValueFuture<V> extends AbstractValueFuture<V> {
    public static <V> CompletableValueFuture<V> create() {
        return new CompletableValueFuture<>();
    }

    @Override
    public boolean set(V v) {
        return super.set(v);
    }

    @Override
    public boolean setException(Throwable th) {
        return super.setException(th);
    }

    @Override
    public boolean setFuture(DataSource<? extends V> future) {
        return super.setFuture(future);
    }
}
