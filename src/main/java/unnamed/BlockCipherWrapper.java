/*
 * A cipher built on the default KeyProvider; the keyBytes argument is not passed on to the base.
 */
package unnamed;

public final class BlockCipherWrapper extends CipherBase implements MessageOrBuilder {
    
    public BlockCipherWrapper(byte[] keyBytes) {
        super(KeyProvider.createDefault());
    }

}
