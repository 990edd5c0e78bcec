/*
 * CipherBase message type constructed around the ByteStringEnvelopeProto default instance.
 */
package unnamed;

public final class ByteStringEnvelope extends CipherBase implements MessageOrBuilder {
    public ByteStringEnvelope(byte[] ignored) {
        super(ByteStringEnvelopeProto.defaultInstance());
    }
}
