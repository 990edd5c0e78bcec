/*
 * Consumes events by casting each to SignalResult, so events of other types throw
 * ClassCastException.
 */
package unnamed;

public final class EventHandler implements ResultConsumer{

    public EventHandler(SignalOwner owner, long timestamp, int option) {
    }

    @Override
    public final void onEvent(Object event) {
        SignalResult result = (SignalResult)event;

    }
}
