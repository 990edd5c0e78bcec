/*
 * Callback for a pending player result: on success it registers the stored handler on the player
 * under the stored event name, and failures are ignored.
 */
package unnamed;

import java.util.Objects;

public final class ResultConsumer2
implements ResultCallback {
    public final String name;
    public final EventHandler3 handler;

    public ResultConsumer2(Registry registry, String name, EventHandler3 handler) {
        this.name = name;
        this.handler = handler;
        Objects.requireNonNull(registry);
    }

    @Override
    public final void onFailure(Throwable throwable) {
    }

    @Override
    public final void onSuccess(Object player) {
        ((Player) player).addEventHandler(this.name, this.handler);
    }
}
