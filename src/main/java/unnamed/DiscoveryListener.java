package unnamed;

/**
 * Receives the results of a ScanTask, on the scan's own thread.
 */
public interface DiscoveryListener {
    /**
     * elapsedMs is the time spent scanning so far, in whole seconds as milliseconds.
     */
    void onProgress(ScanTask task, int elapsedMs);

    /**
     * name and group are empty when the scan only knows the address.
     */
    void onHostFound(ScanTask task, String name, String group, String ip);

    /**
     * stopped is true when the scan was cancelled before its timeout.
     */
    void onFinished(ScanTask task, boolean stopped);
}
