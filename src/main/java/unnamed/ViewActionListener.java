/*
 * Forwards view-handler callbacks to the ViewHost given at construction: flushPending flushes its
 * pending work and releaseResources clears both its queues. The host is the only state kept.
 */
package unnamed;

import android.view.View;

import java.util.Objects;

public final class ViewActionListener implements ViewEventHandler {

    public final ViewHost host;

    @Override
    public void flushPending() {
        host.getPending().flush();
    }

    @Override
    public void releaseResources() {
        host.getFirstQueue().clear();
        host.getSecondQueue().clear();
    }

    @Override
    public void onViewEvent(View view) {
    }

    public ViewActionListener(CoroutineObserver coroutineObserver, ViewHost viewHost) {
        host = viewHost;
        Objects.requireNonNull(coroutineObserver);
    }

}
