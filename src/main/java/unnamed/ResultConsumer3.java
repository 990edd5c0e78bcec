package unnamed;

public final class ResultConsumer3 implements ResultConsumer2 {
    public ResultConsumer3(SignalOwner signalOwner) {
    }

    @Override
    public final void accept(Object obj) {
        SignalResult signalResult = (SignalResult) obj;
    }
}
