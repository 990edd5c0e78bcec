package unnamed;

/**
 * A LAN host scan that runs on its own thread and reports to a DiscoveryListener.
 */
public interface ScanTask {
    void start();

    void cancel();
}
