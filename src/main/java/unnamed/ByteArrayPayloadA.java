/*
 * Payload type based on CipherBase, built around PayloadMessageA's default instance.
 */
package unnamed;

public final class ByteArrayPayloadA extends CipherBase implements MessageAccessor {
   public ByteArrayPayloadA(byte[] bytes) {
      super(PayloadMessageA.defaultInstance());
   }
}
