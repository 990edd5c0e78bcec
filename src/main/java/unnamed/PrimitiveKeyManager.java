/*
 * Builds primitives from a key proto, format and context, and reports its key and primitive
 * classes.
 */
package unnamed;

import java.security.GeneralSecurityException;

public interface PrimitiveKeyManager {

    Object create(KeyProto proto, KeyFormat format, KeyContext context) throws GeneralSecurityException;

    Class getKeyType();

    Class getPrimitiveType();
}
