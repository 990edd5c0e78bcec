/*
 * Creates a Primitive from a keyset. create asks the keyset for a key matching the raw template
 * and gets the raw primitive from the KeyManager registered for that key's type URL. It then
 * chooses an output prefix from the key's prefix type.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class PrimitiveFactory implements Primitive {
    public PrimitiveFactory(Primitive primitive, OutputPrefixType outputPrefixType, byte[] bArr) {
    }

    public static Primitive create(KeyWrapper keysetHandle) throws GeneralSecurityException {
        byte[] value;
        KeyEntry primaryKey = keysetHandle.checkKey(
                PrimitiveKeyTemplates.rawKeyTemplate()
        );

        KeyManager keyManager = Registry.getInstance().getKeyManager(
                primaryKey.getTypeUrl(),
                Primitive.class
        );

        Primitive rawPrimitive = (Primitive) keyManager.getPrimitive(primaryKey.getValue());

        OutputPrefixType prefixType = primaryKey.getOutputPrefixType();
        // Ordinal 1 uses the crunchy prefix, and 2 or 4 the legacy prefix, both derived from the
        // keyset id. Ordinal 3 uses the fixed raw prefix. Any other ordinal throws
        // GeneralSecurityException.
        switch (prefixType.ordinal()) {
            case 1:
                value = Prefixes.crunchyPrefix(keysetHandle.getId()).getPrefix();
                break;
            case 2:
            case 4:
                value = Prefixes.legacyPrefix(keysetHandle.getId()).getPrefix();
                break;
            case 3:
                value = Prefixes.RAW_PREFIX.getPrefix();
                break;
            default:
                throw new GeneralSecurityException("unknown output prefix type");
        }

        return new PrimitiveFactory(rawPrimitive, prefixType, value);
    }
}
