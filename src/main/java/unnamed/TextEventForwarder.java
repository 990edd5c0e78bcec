/*
 * Relays text events to the dispatcher's current listener, first turning the reporting
 * PlaybackService into a ServiceHandle through the dispatcher. Events are dropped while no
 * listener is set.
 */
package unnamed;

import java.util.Objects;

public
final class TextEventForwarder
        extends TextEventCallback {
    public final TextEventDispatcher sink;

    public TextEventForwarder(
            final TextEventDispatcher dispatcher,
            final byte[] ignored
    ) {
        super();
        // A null dispatcher fails here at construction, not at the first event.
        this.sink =
                Objects.requireNonNull(dispatcher);
    }

    @Override
    public final
    void
    onTextEvent(
            final PlaybackService playbackService1,
            final String value
    ) {
        final TextEventDispatcher dispatcher = this.sink;
        if (dispatcher.getListener() == null) {
            return;
        }

        final ServiceHandle cb =
                dispatcher.toHandle(playbackService1);

        dispatcher.getListener().onTextEvent(cb, value);
    }
}
