/*
 * Runnable that delivers one event, whose integer code and MenuEntry are packed in a Pair, to the
 * event listener reached through the host's dispatcher, along with the stored listener and item
 * state.
 */
package unnamed;

import android.util.Pair;

public final class DispatchRunnable implements Runnable {
    public final ItemState callback;
    public final ResultListener2 listener;
    public final Pair pair;
    public final MediaEventForwarder host;

    public DispatchRunnable(MediaEventForwarder host, Pair pair, ResultListener2 listener, ItemState callback) {
        this.host = host;
        this.pair = pair;
        this.listener = listener;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The Pair must hold an Integer first and a MenuEntry second, otherwise these casts throw
        // ClassCastException when the runnable runs.
        int intValue = (Integer) this.pair.first;
        MenuEntry entry = (MenuEntry) this.pair.second;
        this.host.dispatcher.getEventListener().onEvent(intValue, entry, this.listener, this.callback);
    }

}
