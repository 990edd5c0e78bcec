/*
 * Base for factories that pair a key class with the primitive class built from it; subclasses
 * implement createPrimitive from KeyData.
 */
package unnamed;

import java.security.GeneralSecurityException;

public abstract class KeyTypeFactory {
    public final Class keyClass;
    public final Class primitiveClass;

    public abstract PrimitiveResult createPrimitive(KeyData keyData) throws GeneralSecurityException;

    public KeyTypeFactory(Class keyClass, Class primitiveClass, byte[] marker) {
        this.keyClass = keyClass;
        this.primitiveClass = primitiveClass;
    }

    public final Class getKeyClass() {
        return this.keyClass;
    }

    public final Class getPrimitiveClass() {
        return this.primitiveClass;
    }

    /**
     * Returns a KeyTypeFactoryImpl bound to the given registry and the key and primitive classes.
     */
    public static KeyTypeFactory createFactory(PrimitiveRegistry registry, Class keyClass, Class primitiveClass) {
        return new KeyTypeFactoryImpl(keyClass, primitiveClass, registry);
    }
}
