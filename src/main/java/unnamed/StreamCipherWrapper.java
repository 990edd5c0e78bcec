/*
 * A cipher built on the default CipherKeyProvider; the keyBytes argument is not passed on to the
 * base.
 */
package unnamed;

public final class StreamCipherWrapper extends CipherBase implements MessageOrBuilder {
    
    public StreamCipherWrapper(byte[] keyBytes) {
        super(CipherKeyProvider.createDefault());
    }

}
