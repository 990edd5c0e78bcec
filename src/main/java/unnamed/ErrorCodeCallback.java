/*
 * Result consumer whose onSuccess argument must be a SignalResult; any other type fails the cast
 * with ClassCastException.
 */
package unnamed;

public final class ErrorCodeCallback implements ResultConsumer
{
    public ErrorCodeCallback(final SignalOwner signalOwner, final int errorCode) {
    }
    
    @Override
    public final void onSuccess(final Object o) {
        final SignalResult signalResult = (SignalResult)o;
    }
}
