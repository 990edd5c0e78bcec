package unnamed;

public final class ContextualProvider implements Factory {
    public final Provider2 contextProvider;

    public ContextualProvider(Provider2 contextProvider, Provider2 schedulerProvider) {
        this.contextProvider = contextProvider;
    }

    public static ContextualProvider create(Provider2 contextProvider, Provider2 schedulerProvider) {
        return new ContextualProvider(contextProvider, schedulerProvider);
    }

    @Override
    public final ContextualService get() {
        return new ContextualService(((ContextSource) contextProvider).getContext(), SchedulerHolder.getScheduler());
    }
}
