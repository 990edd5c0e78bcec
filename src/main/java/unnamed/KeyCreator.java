/*
 * Creates a fresh key by filling a builder with the given parameters, the requested ID requirement
 * and random key bytes as long as the parameters' size.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class KeyCreator implements KeyCreatorFunction {
    public static final KeyCreator INSTANCE = new KeyCreator();

    @Override
    public final CreatedKey createKey(KeyData emptyKey, Integer outputPrefixType) throws GeneralSecurityException {
        // Throws ClassCastException when the key data is not KeyParams.
        KeyParams k1n1881Key = (KeyParams) emptyKey;

        RegistryEntry entry = KeyTypes.PRIMARY;
        KeyBuilder dHKemPublicKey = new KeyBuilder(null);

        dHKemPublicKey.setParameters(k1n1881Key);

        dHKemPublicKey.setIdRequirement(outputPrefixType);

        dHKemPublicKey.setKeyBytes(KeyBytes.random(k1n1881Key.size()));

        return dHKemPublicKey.build();
    }
}
