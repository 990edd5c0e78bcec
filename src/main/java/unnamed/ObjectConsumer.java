/*
 * Result consumer whose accept casts each incoming value to SignalResult, so a value of another
 * type fails with ClassCastException.
 */
package unnamed;

public final class ObjectConsumer implements ResultConsumer {
    public ObjectConsumer(SignalOwner owner, int firstValue, int secondValue, boolean enabled) {
        super();
    }

    @Override
    public final void accept(Object value) {
        SignalResult result = (SignalResult) value;
    }
}
