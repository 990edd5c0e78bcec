/*
 * Links a watched task to a completion source. onComplete wraps the task in a ContinuationDispatch
 * and hands it to the executor. The success, failure and cancel callbacks forward their outcome
 * straight to the completion source.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class TaskContinuation<TResult, TContinuationResult> implements Continuation<TContinuationResult>, SuccessListener, FailureListener, CanceledListener {
    public final ContinuationTask cancellationSource;
    public final CompletionSource completionSource;
    public final Executor executor;

    public TaskContinuation(Executor executor, ContinuationTask cancellationSource, CompletionSource completionSource) {
        this.executor = executor;
        this.cancellationSource = cancellationSource;
        this.completionSource = completionSource;
    }

    /**
     * These static accessors let other classes read the two final fields.
     */
    public static ContinuationTask cancellationSourceOf(TaskContinuation continuation) {
        return continuation.cancellationSource;
    }

    public static CompletionSource completionSourceOf(TaskContinuation continuation) {
        return continuation.completionSource;
    }

    @Override
    public final void onComplete(Task task) {
        // The task is not inspected here; all work on it is left to whatever the executor runs.
        this.executor.execute(new ContinuationDispatch(this, task));
    }

    @Override
    public final void onCanceled() {
        this.completionSource.trySetCanceled();
    }

    @Override
    public final void onFailure(Exception exc) {
        this.completionSource.trySetException(exc);
    }

    @Override
    public final void onSuccess(TContinuationResult result) {
        this.completionSource.trySetResult(result);
    }
}
