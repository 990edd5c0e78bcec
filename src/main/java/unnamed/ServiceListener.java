/*
 * Event sink that also exposes a state, a stop call, an observer and adding or removing signal
 * results.
 */
package unnamed;

public interface ServiceListener extends EventSink {
    int getState();

    void stop();

    void setObserver(StateObserver observer);

    void addSignal(SignalResult result);

    void removeSignal(SignalResult result);

}
