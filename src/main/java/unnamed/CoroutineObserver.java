package unnamed;

import android.view.View;

public final class CoroutineObserver {

    public final TaskScheduler builder;

    public CoroutineObserver(TaskScheduler builder) {
        this.builder = builder;
    }

    /**
     * Schedules a request for the given context and emitter, registers a cancel callback
     * with {@code suspendBlock} and returns the pending result.
     */
    public final Object observe(
            RequestContext context,
            Emitter emitter,
            View view,
            CallbackRegistry suspendBlock
    ) {
        ResultCallback callback = new ResultCallback(this, new EmitterCallback(this, emitter));
        // The view argument is never passed on.
        PendingTask task = builder.schedule(new RequestSpec(context, emitter, null), callback);

        // Registered after scheduling, so the cancel callback always has a task to cancel.
        suspendBlock.register(new CancelCallback(this, task));

        return task.result();
    }

}
