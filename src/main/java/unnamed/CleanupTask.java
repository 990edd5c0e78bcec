package unnamed;

public final class CleanupTask implements Runnable {


    public final TaskOwner owner;

    public CleanupTask(TaskOwner owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.host.getTarget().perform();
    }
}
