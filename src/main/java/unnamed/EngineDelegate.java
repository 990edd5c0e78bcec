/*
 * Forwards a PlaybackService callback to the engine: it builds a request from the service and
 * passes it to the engine's dispatcher.
 */
package unnamed;

import java.util.Objects;

public final class EngineDelegate extends ServiceCallback {
    public final ServiceEngine engine;

    public EngineDelegate(ServiceEngine serviceEngine, byte[] data) {
        Objects.requireNonNull(serviceEngine);
        this.engine = serviceEngine;
    }

    @Override
    public final void handle(PlaybackService playbackService) {
        ServiceEngine serviceEngine = this.engine;
        serviceEngine.getDispatcher().dispatch(serviceEngine.createRequest(playbackService));
    }
}
