/*
 * Consumer that casts its argument to SignalResult; a non-null argument of any other type throws
 * ClassCastException.
 */
package unnamed;

public final class ResultConsumer3 implements ResultConsumer {
    public ResultConsumer3(SignalOwner signalOwner) {
    }

    @Override
    public final void accept(Object obj) {
        SignalResult signalResult = (SignalResult) obj;
    }
}
