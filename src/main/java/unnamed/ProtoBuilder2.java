/*
 * Builder whose setters each call ensureMutable, then pass the value to the ProtoBuilderBase held
 * in builder, and return this so that calls can be chained.
 */
package unnamed;

public final class ProtoBuilder2 extends CipherBase implements
        MessageOrBuilder {

    public ProtoBuilder2() {
        super(null);
        throw null;
    }

    public ProtoBuilder2(byte[] bArr) {
        super(ProtoBuilderBase.defaultInstance());
    }

    public final ProtoBuilder2 addEntry(ProtoEntry entry) {
        this.ensureMutable();
        ((ProtoBuilderBase) this.builder).addEntryInternal(entry);
        return this;
    }

    public final ProtoBuilder2 setCount(int count) {
        this.ensureMutable();
        ((ProtoBuilderBase) this.builder).setCountInternal(count);
        return this;
    }
}
