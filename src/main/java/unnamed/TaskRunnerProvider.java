/*
 * Factory that builds a new Scheduler on each createScheduler call from the shared looper and an
 * executor fetched anew from schedulerSupplier. Only the second constructor provider is stored.
 */
package unnamed;

public final class TaskRunnerProvider implements Factory {
    public final Provider2 schedulerSupplier;

    public TaskRunnerProvider(Provider2 provider, Provider2 schedulerSupplier) {
        this.schedulerSupplier = schedulerSupplier;
    }

    public static TaskRunnerProvider create(Provider2 provider, Provider2 schedulerSupplier) {
        return new TaskRunnerProvider(provider, schedulerSupplier);
    }

    @Override
    public final Scheduler createScheduler() {
        return new Scheduler(SchedulerHolder.getLooper(), (Executor2) this.schedulerSupplier.get());
    }
}
