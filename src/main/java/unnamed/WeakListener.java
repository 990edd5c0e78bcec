/*
 * Wraps an event handler so that it holds its target only weakly; each event goes to the delegate
 * with the live target in place of the incoming message.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Objects;

public final class WeakListener implements EventHandler3 {
    public final Registry registry;
    public final WeakReference listenerRef;
    public final String key;
    public final EventHandler3 delegate;

    public WeakListener(Registry registry, WeakReference listenerRef, String key, EventHandler3 delegate, byte[] unusedData) {
        Objects.requireNonNull(registry);
        this.registry = registry;
        this.listenerRef = listenerRef;
        this.key = key;
        this.delegate = delegate;
    }

    @Override
    public final void onEvent(Object message, Map params) {
        Object listener = listenerRef.get();
        // Once the target has been collected, the wrapper unregisters itself under its key and
        // drops the event.
        if (listener == null) {
            registry.removeHandler(key, this);
            return;
        }
        delegate.onEvent(listener, params);
    }
}
