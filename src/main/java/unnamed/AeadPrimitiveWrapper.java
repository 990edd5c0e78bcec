/*
 * Singleton KeyTemplateFactory whose deriveKey passes the key material, context and requested
 * class to the shared PrimitiveFactoryRegistry and returns its result, letting
 * GeneralSecurityException propagate.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class AeadPrimitiveWrapper extends KeyTemplateFactory {
    public static final AeadPrimitiveWrapper INSTANCE = new AeadPrimitiveWrapper();

    public static AeadPrimitiveWrapper getInstance() {
        return INSTANCE;
    }

    @Override
    public final Object deriveKey(KeyMaterial keyMaterial, KeyContext keyContext, Class cls) throws GeneralSecurityException {
        return PrimitiveFactoryRegistry.getInstance().create(keyMaterial, keyContext, cls);
    }
}
