/*
 * Builder over a ProtoMessage3 that starts from the default instance. Each setter calls
 * copyOnWrite before casting the held instance and changing one field, then returns this so calls
 * can chain.
 */
package unnamed;

public final class ProtoBuilder3 extends CipherBase
        implements MessageOrBuilder {
    // Stub constructor; always throws.
    public ProtoBuilder3() {
        super(null);
        throw null;
    }

    public ProtoBuilder3(byte[] data) {
        super(ProtoMessage3.getDefaultInstance());
    }

    public final ProtoBuilder3 setInt(int value){
        copyOnWrite();
        ProtoMessage3 message = (ProtoMessage3) this.instance;
        message.setIntValue(value);
        return this;
    }

    public final ProtoBuilder3 setValue(ValueMessage value){
        this.copyOnWrite();
        ProtoMessage3 message = (ProtoMessage3) this.instance;
        message.setValue(value);
        return this;
    }
}
