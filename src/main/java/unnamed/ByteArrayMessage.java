/*
 * CipherBase message type constructed around the ByteArrayMessageProto default instance.
 */
package unnamed;

public final class ByteArrayMessage extends CipherBase implements MessageOrBuilder {
    public ByteArrayMessage(byte[] ignored) {
        super(ByteArrayMessageProto.defaultInstance());
    }
}
