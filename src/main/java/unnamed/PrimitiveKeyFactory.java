/*
 * Turns a key into a primitive. It uses the native implementation when the platform check passes
 * and the fallback one otherwise.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class PrimitiveKeyFactory implements PrimitiveFactory {
    public static final PrimitiveKeyFactory INSTANCE = new PrimitiveKeyFactory();

    @Override
    public final Object constructPrimitive(CryptoKey cryptoKey) throws GeneralSecurityException {
        // Any key that is not a PrimitiveKey throws ClassCastException here.
        PrimitiveKey primitiveKey = (PrimitiveKey) cryptoKey;
        KeyWrapperBase keyWrapperBase = KeyWrappers.DEFAULT;
        if (PlatformCheck.isSupported()) {
            return NativePrimitive.create(primitiveKey);
        }
        return FallbackPrimitive.create(primitiveKey);
    }
}
