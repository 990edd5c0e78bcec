/*
 * Holder with final fields for one key's id, status, output prefix and key bytes; the byte array
 * is stored as given, not copied.
 */
package unnamed;

public final class KeyRecord {
    public final int keyId;

    public final int keyStatus;
    public final byte[] keyBytes;
    public final int outputPrefix;

    public KeyRecord(int keyId, int keyStatus, int outputPrefix, byte[] keyBytes, byte[] otherInfo)  {
        this.keyId = keyId;
        this.keyStatus = keyStatus;
        this.outputPrefix = outputPrefix;
        this.keyBytes = keyBytes;
    }
}
