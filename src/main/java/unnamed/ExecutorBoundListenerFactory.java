/*
 * Injection factory that, on each get, builds a new ExecutorBoundListener pairing the
 * TimingListener from its provider with the background task executor.
 */
package unnamed;

public final class ExecutorBoundListenerFactory implements Factory {
    public final Provider2 listenerProvider;

    public ExecutorBoundListenerFactory(Provider2 listenerProvider, Provider2 executorProvider) {
        this.listenerProvider = listenerProvider;
    }

    public static ExecutorBoundListenerFactory create(Provider2 listenerProvider, Provider2 executorProvider) {
        return new ExecutorBoundListenerFactory(listenerProvider, executorProvider);
    }

    @Override
    public final Object get() {
        // The provider must be a TimingListenerFactory, or this cast throws.
        TimingListener listener = ((TimingListenerFactory) this.listenerProvider).get();
        TaskExecutor executor = TaskExecutors.background();
        return new ExecutorBoundListener(listener, executor);
    }
}
