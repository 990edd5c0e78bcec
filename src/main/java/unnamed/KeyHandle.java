/*
 * Base for handles that pair a key format identifier with the primitive class a key yields;
 * subclasses build the primitive from a result input.
 */
package unnamed;

import java.security.GeneralSecurityException;

public abstract class KeyHandle {

    public final Class primitiveClass;
    public final ObjectIdentifierValue keyFormat;

    public KeyHandle(ObjectIdentifierValue keyFormat, Class primitiveClass, byte[] keyBytes) {
        this.keyFormat = keyFormat;
        this.primitiveClass = primitiveClass;
    }

    /**
     * Builds the factory-backed handle, passing the factory through to FactoryKeyHandle.
     */
    public static KeyHandle create(KeyHandleFactory keyFactory, ObjectIdentifierValue keyFormat, Class primitiveClass) {
        return new FactoryKeyHandle(keyFormat, primitiveClass, keyFactory);
    }

    public abstract PrimitiveKeyData createPrimitive(PrimitiveResult input) throws GeneralSecurityException;

    public final ObjectIdentifierValue getKeyFormat() {
        return keyFormat;
    }

    public final Class getPrimitiveClass() {
        return primitiveClass;
    }
}
