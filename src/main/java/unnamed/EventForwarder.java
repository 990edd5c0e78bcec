/*
 * Session listener that wraps each reported ad session in a new AdSessionEvent and hands it to the
 * given EventCollector.
 */
package unnamed;

public final class EventForwarder extends AdSessionListenerBase {
    public final EventCollector eventCollector;

    public EventForwarder(EventCollector eventCollector) {
        this.eventCollector = eventCollector;
    }

    @Override
    public final void onSessionEvent(IAdSession iAdSession) {
        AdSessionEvent event = new AdSessionEvent(iAdSession);
        eventCollector.collect(event);
    }
}
