/*
 * Completion listener that hands a CancelNotifier to an executor whenever it still holds a cancel
 * callback. The lock guards reads of that callback.
 */
package unnamed;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;

public final class ExecutorCanceledListener implements CanceledListener {

    public final Executor executor;
    public final Object lock = new Object();
    @Nullable
    public CancelCallback cancelListener;

    public ExecutorCanceledListener(Executor executor, CancelCallback cancelListener) {
        this.executor = executor;
        this.cancelListener = cancelListener;
    }

    public static CancelCallback getCancelListener(ExecutorCanceledListener listener) {
        return listener.cancelListener;
    }

    public static Object getLock(ExecutorCanceledListener listener) {
        return listener.lock;
    }

    @Override
    public final void onComplete(TaskResult task) {
        // The callback is checked under the lock, but the notifier is submitted after the lock is
        // released, so the executor's work never runs while this thread holds it.
        synchronized (lock) {
            if (cancelListener == null) {
                return;
            }
        }
        executor.execute(new CancelNotifier(this, task));
    }
}
