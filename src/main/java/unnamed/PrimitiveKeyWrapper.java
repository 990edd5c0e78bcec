/*
 * Key wrapper whose primitives come from a supplied factory: createPrimitive hands each KeyData
 * straight to it, and the base receives both classes with null as third argument.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class PrimitiveKeyWrapper extends KeyWrapperBase {
    public final PrimitiveFactory factory;

    public PrimitiveKeyWrapper(Class primitiveClass, Class keyClass, PrimitiveFactory factory) {
        super(primitiveClass, keyClass, null);
        this.factory = factory;
    }

    @Override
    public final Object createPrimitive(KeyData keyData) throws GeneralSecurityException {
        return factory.create(keyData);
    }
}
