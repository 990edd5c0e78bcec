/*
 * Payload type based on CipherBase, built around PayloadMessageB's default instance.
 */
package unnamed;

public final class ByteArrayPayloadB extends CipherBase implements MessageAccessor {
   public ByteArrayPayloadB(byte[] bytes) {
      super(PayloadMessageB.defaultInstance());
   }
}
