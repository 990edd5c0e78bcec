/*
 * Captures a stage event and its error, then passes the event's stage (cast to LoadStage), its
 * name and the error to a StageListener's onError.
 */
package unnamed;

public final class ErrorEventDispatcher implements ListenerAction {
    public final Throwable error;
    public final StageEvent source;

    public ErrorEventDispatcher(StageEvent source, Throwable error) {
        this.source = source;
        this.error = error;
    }

    @Override
    public final void accept(Object listener) {
        StageListener stageListener = (StageListener) listener;
        stageListener.onError((LoadStage) this.source.getStage(), this.source.getName(), this.error);
    }
}
