/*
 * Callback adapter that, whenever a result arrives, hands the Event given at construction to that
 * result's receiver.
 */
package unnamed;

public final class ConsumerAdapter implements ResultCallback {

    public final Event value;

    public ConsumerAdapter(Event value) {
        super();
        this.value = value;
    }

    @Override
    public final void onResult(Receiver result) {
        Event value = this.value;
        result.receive(value);
    }
}
