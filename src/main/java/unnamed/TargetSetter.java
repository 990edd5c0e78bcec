/*
 * Consumer that copies the value field of its TargetSource into each TargetReceiver it is given;
 * obj must be a TargetReceiver.
 */
package unnamed;

public final class TargetSetter implements ResultConsumer {
    public final TargetSource target;

    public TargetSetter(TargetSource target) {
        this.target = target;
    }

    @Override
    public final void accept(Object obj) {
        TargetReceiver receiver = (TargetReceiver) obj;
        int i = MessageStatics.FIELD_ID;
        receiver.setTarget(this.target.value);
    }
}
