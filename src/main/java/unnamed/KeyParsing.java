/*
 * Converts keys to and from bytes through the shared key registry: serializeKey asks it for a
 * SerializedKey and returns the proto bytes, while parseKey reads the proto and lets the registry
 * rebuild the key.
 */
package unnamed;

import java.io.IOException;
import java.security.GeneralSecurityException;

/** Handles parsing and serialization of {@code KeyData}s. */
public final class KeyParsing {

  public static byte[] serializeKey(final KeyData key)
      throws GeneralSecurityException {
    SerializedKey keyProto =
        (SerializedKey) KeyRegistry.instance().serialize(key, SerializedKey.class);
    return keyProto.getProto().toByteArray();
  }

  public static KeyData parseKey(final byte[] serializedKey)
      throws GeneralSecurityException {
    KeyProto protoKey;
    try {
      protoKey = KeyProto.parseFrom(serializedKey, ProtoExtensions.empty());
    } catch (IOException e) {
      throw new GeneralSecurityException("Failed to parse proto", e);
    }
    KeyRegistry registry = KeyRegistry.instance();
    SerializedKey key = SerializedKey.create(protoKey);
    // Keys whose type the registry cannot parse are kept as UnparsedKey rather than rejected.
    if (!registry.canParse(key)) {
      return new UnparsedKey(key);
    } else {
      return registry.parse(key);
    }
  }
}
