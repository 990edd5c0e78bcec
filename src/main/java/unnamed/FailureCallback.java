/*
 * Result consumer whose onSuccess argument must be a SignalResult; any other type fails the cast
 * with ClassCastException.
 */
package unnamed;

public final class FailureCallback implements ResultConsumer
{
    public FailureCallback(final SignalOwner signalOwner, final Exception failureCause) {
    }
    
    @Override
    public final void onSuccess(final Object o) {
        final SignalResult signalResult = (SignalResult)o;
    }
}
