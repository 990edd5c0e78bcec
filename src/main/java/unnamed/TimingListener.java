/*
 * Records ad load and render timing into a LoadTimer, but only while the LOAD_TIMING flag is on. A
 * renderer load marks render start. A preloaded-loader or server-transaction load marks load end
 * and queues a report of the load time on the reporter's executor. A renderer start or error
 * records render duration once a start has been marked.
 */
package unnamed;

public final class TimingListener implements StageListener {
    public final LoadTimer timer;
    public final TimingReporter reporter;

    public TimingListener(LoadTimer timer, TimingReporter reporter) {
        this.timer = timer;
        this.reporter = reporter;
    }

    @Override
    public final void onDone(LoadStage stage, String str) {
    }

    @Override
    public final void onError(LoadStage stage, String str, Throwable t) {
        TopicsFlag topicsFlag = Flags.LOAD_TIMING;
        // The flag is read on every callback, so a change takes effect at the next event.
        if (((Boolean) ConfigCache.getInstance().getValue(topicsFlag)).booleanValue() && LoadStage.RENDERER == stage) {
            LoadTimer loadTimer = this.timer;
            // Zero means no render start has been marked, so no duration is stored. For example, a
            // start at 1000 followed by an error at 1450 records 450.
            if (loadTimer.getRenderStart() != 0) {
                loadTimer.setRenderDuration(ErrorReporter.getClock().currentTime() - loadTimer.getRenderStart());
            }
        }
    }

    @Override
    public final void onLoad(LoadStage stage, String str) {
        TopicsFlag topicsFlag = Flags.LOAD_TIMING;
        if (((Boolean) ConfigCache.getInstance().getValue(topicsFlag)).booleanValue()) {
            if (LoadStage.RENDERER == stage) {
                this.timer.setRenderStart(ErrorReporter.getClock().currentTime());
            } else if (LoadStage.PRELOADED_LOADER == stage || LoadStage.SERVER_TRANSACTION == stage) {
                LoadTimer loadTimer = this.timer;
                loadTimer.setLoadEnd(ErrorReporter.getClock().currentTime());
                // The load time is read right after the end mark, and that value is handed to the
                // report task.
                this.reporter.executor.execute(new TimingReportTask(this.reporter, loadTimer.getLoadTime()));
            }
        }
    }

    @Override
    public final void onStart(LoadStage stage, String str) {
        TopicsFlag topicsFlag = Flags.LOAD_TIMING;
        if (((Boolean) ConfigCache.getInstance().getValue(topicsFlag)).booleanValue() && LoadStage.RENDERER == stage) {
            LoadTimer loadTimer = this.timer;
            if (loadTimer.getRenderStart() != 0) {
                loadTimer.setRenderDuration(ErrorReporter.getClock().currentTime() - loadTimer.getRenderStart());
            }
        }
    }
}
