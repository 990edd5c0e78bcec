/*
 * Single-method callback interface that takes one EventData argument per event.
 */
package unnamed;

public interface EventCallback {
    void handleEvent(EventData eventData);
}
