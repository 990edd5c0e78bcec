/*
 * Forwards an event to an EventGate: when the gate accepts the map, a GatedEventTask wrapping this
 * handler runs on the gate's executor. The first argument is not consulted.
 */
package unnamed;

import java.util.Map;
import java.util.Objects;

public final class ExecutingEventHandler implements EventHandler3
{
    public final EventGate target;
    
    public ExecutingEventHandler(final EventGate target) {
        Objects.requireNonNull(target);
        this.target = target;
    }
    
    @Override
    public final void handle(final Object o, final Map map) {
        final EventGate target = this.target;
        // The map is passed on as is, null included; when the gate declines, nothing is queued.
        if (!target.shouldHandle(map)) {
            return;
        }
        final GatedEventTask task = new GatedEventTask(this);
        target.getExecutor().execute(task);
    }
}
