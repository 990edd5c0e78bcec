/*
 * Wraps a KeyParameters and exposes its format, id and output prefix. validate runs in both the
 * constructor and checkKey, and neither uses the access argument. getPrimitiveSet maps the prefix
 * type to prefix bytes: RAW gives an empty value, TINK and LEGACY or CRUNCHY go to OutputPrefixes
 * builders with the key id, and any other type throws GeneralSecurityException.
 */
package unnamed;

import java.security.GeneralSecurityException;

import javax.annotation.Nullable;

public final class KeyWrapper extends BaseKey {
    public final KeyParameters keyset;

    public KeyWrapper(KeyParameters keyset, @Nullable KeyAccess access) {
        validate(keyset, access);
        this.keyset = keyset;
    }

    // Only reads the key status; nothing is rejected here.
    public static void validate(KeyParameters keyset, @Nullable KeyAccess access) {
        keyset.getKeyStatus().ordinal();
    }

    @Override
    public final KeyFormat getStatus() {
        KeyParameters keyset = this.keyset;
        return new SimpleKeyFormat(keyset.getValue(), keyset.getPrefixType(), null);
    }

    @Override
    @Nullable
    public final Integer getId() {
        return this.keyset.getKeyId();
    }

    public final KeyParameters checkKey(@Nullable KeyAccess access) {
        KeyParameters keyset = this.keyset;
        validate(keyset, access);
        return keyset;
    }

    /**
     * Prefix types are tested in the order RAW, TINK, then LEGACY or CRUNCHY, and the key id is
     * read only for types other than RAW.
     */
    public final ObjectIdentifierValue getPrimitiveSet() throws GeneralSecurityException {
        KeyParameters keyset = this.keyset;
        boolean equals = keyset.getPrefixType().equals(PrefixType.RAW);
        if (equals) {
            byte[] empty = new byte[0];
            return ObjectIdentifierValue.copyFrom(empty);
        } else if (keyset.getPrefixType().equals(PrefixType.TINK)) {
            return OutputPrefixes.tinkPrefix(keyset.getKeyId());
        } else {
            if (keyset.getPrefixType().equals(PrefixType.LEGACY) || keyset.getPrefixType().equals(PrefixType.CRUNCHY)) {
                return OutputPrefixes.legacyPrefix(keyset.getKeyId());
            }
            throw new GeneralSecurityException("Unknown output prefix type");
        }
    }
}
