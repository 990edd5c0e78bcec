/*
 * Reports the stored throwable when run. If the topics flag in ConfigCache is true it uses the
 * unsampled report call, and otherwise the normal report call, each with its own tag.
 */
package unnamed;

public final class TopicsSignalFetchTask implements Runnable {
    public final Throwable throwable;

    public TopicsSignalFetchTask(Throwable th) {
        this.throwable = th;
    }

    @Override
    public final void run() {
        if (((Boolean) ConfigCache.get().get(Flags.TOPICS_FLAG)).booleanValue()) {
            ErrorReporter.getReporter().reportUnsampled(this.throwable, "TopicsSignalUnsampled.fetchTopicsSignal");
        } else {
            ErrorReporter.getReporter().report(this.throwable, "TopicsSignal.fetchTopicsSignal");
        }
    }
}
