/*
 * Declares eight abstract getters through which subclasses expose service objects; the class holds
 * no state and builds nothing itself.
 */
package unnamed;

public abstract class ServiceRegistry extends AbstractServiceHost {
    public abstract PlaybackService2 getConfig();

    public abstract LayoutService getEventBus();

    public abstract NetworkService getLogger();

    public abstract EventBus getNetworkStack();

    public abstract StorageService getStorage();

    public abstract SchedulerService getScheduler();

    public abstract IoService getIoHandler();

    public abstract SessionService getSession();
}
