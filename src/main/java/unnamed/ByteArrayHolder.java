/*
 * Pairs a byte array with an int offset; the array reference is stored as given.
 */
package unnamed;

public final class ByteArrayHolder {
    
    public final byte[] keyBytes;
    public final int offset;
    
    public ByteArrayHolder(byte[] keyBytes, int offset) {
        this.keyBytes = keyBytes;
        this.offset = offset;
    }
    
    
}
