/*
 * StatusListener that ignores all four event arguments and calls handleUpdate on its handler for
 * each event.
 */
package unnamed;

public final class FlagUpdateListener implements StatusListener {
    public final UpdateHandler handler;

    public FlagUpdateListener(UpdateHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onEvent(boolean z, int i, String str, String str2) {
        this.handler.handleUpdate();
    }
}
