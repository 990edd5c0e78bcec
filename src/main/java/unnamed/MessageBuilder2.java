/*
 * Chaining builder around a RequestConfig2 held in CipherBase's instance field. Each setter calls
 * copyOnWrite before changing the instance and returns this. The byte[] constructor starts from
 * RequestConfig2's default instance and ignores its argument.
 */
package unnamed;

public final class MessageBuilder2 extends CipherBase implements MessageContract
{
    // Not meant to be called; always throws.
    public MessageBuilder2() {
        super(null);
        throw null;
    }
    
    public final MessageBuilder2 setEntry(final SubConfig subConfig) {
        this.copyOnWrite();
        ((RequestConfig2)this.instance).setSubConfig(subConfig);
        return this;
    }
    
    public final MessageBuilder2 setOptions(final ExtraConfig extraConfig) {
        this.copyOnWrite();
        ((RequestConfig2)this.instance).setExtraConfig(extraConfig);
        return this;
    }
    
    public MessageBuilder2(final byte[] marker) {
        super(RequestConfig2.getDefaultInstance());
    }
}
