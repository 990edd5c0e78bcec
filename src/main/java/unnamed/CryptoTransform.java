/*
 * Declares one operation that turns a byte block, read from an offset, into bytes.
 */
package unnamed;

import java.security.GeneralSecurityException;

public interface CryptoTransform {

	byte[] encryptBlock(byte[] block, int offset) throws GeneralSecurityException;
}
