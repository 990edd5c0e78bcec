/*
 * Provider that, on each get call, pulls an Executor and four task collaborators from its five
 * InstanceProviders and builds a new ExecutorTask from them. The static create method only
 * forwards to the constructor.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class ExecutorBundle implements ProviderFactory {
    public final InstanceProvider executor;
    public final InstanceProvider first;
    public final InstanceProvider fourth;
    public final InstanceProvider second;
    public final InstanceProvider third;

    public ExecutorBundle(InstanceProvider executor, InstanceProvider first, InstanceProvider second, InstanceProvider third, InstanceProvider fourth) {
        this.executor = executor;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    public static ExecutorBundle create(InstanceProvider executor, InstanceProvider first, InstanceProvider second, InstanceProvider third, InstanceProvider fourth) {
        return new ExecutorBundle(executor, first, second, third, fourth);
    }

    @Override
    public final Object get() {
        // The casts fix which provider supplies which type: executor gives an Executor, and first
        // to fourth give TaskInputs, TaskMonitor, TaskState and TaskReporter. A mismatch fails
        // here with ClassCastException.
        Executor exec = (Executor) this.executor.get();
        TaskInputs inputs = (TaskInputs) this.first.get();
        TaskMonitor monitor = (TaskMonitor) this.second.get();
        TaskState state = (TaskState) this.third.get();
        TaskReporter reporter = (TaskReporter) this.fourth.get();
        return new ExecutorTask(exec, inputs, monitor, state, reporter);
    }
}
