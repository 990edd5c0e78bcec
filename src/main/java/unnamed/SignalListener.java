/*
 * Consumes a result by casting it to SignalResult, which throws ClassCastException for other
 * types.
 */
package unnamed;

public final class SignalListener implements ResultConsumer {
    public SignalListener(SignalOwner owner, boolean topicsDisabled) {
    }

    @Override
    public final void accept(Object result) {
        SignalResult signalResult = (SignalResult) result;
    }
}
