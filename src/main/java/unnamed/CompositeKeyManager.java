/*
 * Builds one combined primitive from a keyset. create walks the entries, asks the supplied factory
 * for each enabled entry's primitive and files it under an output prefix taken from that entry's
 * key data. It then wraps the finished group together with the primary entry's primitive. register
 * installs the shared INSTANCE in the wrapper registry.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class CompositeKeyManager implements PrimitiveKeyManager {
  public static final CompositeKeyManager INSTANCE = new CompositeKeyManager();

  public static void register() throws GeneralSecurityException {
    WrapperRegistry.getInstance().registerKeyManager(INSTANCE);
  }

  @Override
  public final Object create(KeysetInterface keyProto, ParametersContext parameters,
      EntryPrimitiveFactory registry) throws GeneralSecurityException {
    KeysetProto key = (KeysetProto) keyProto;
    KeysetEntry primaryEntry = key.getPrimaryKey();
    KeysetBuilder builder = new KeysetBuilder();
    for (int i = 0; i < keyProto.size(); i++) {
      KeysetEntry keyEntry = ((KeysetProto) keyProto).getEntry(i);
      // Entries with any status other than ENABLED are skipped, so they add nothing to the group.
      if (keyEntry.getStatus().equals(EntryStatus.ENABLED)) {
        PrimitiveKey primitive = (PrimitiveKey) registry.getPrimitive(keyEntry);
        KeyContent keyData = keyEntry.getKeyData();
        ObjectIdentifierValue outputPrefix;
        // The prefix can come from only two key data types; any other type fails the whole call,
        // with the class name and parameters in the message.
        if (keyData instanceof OutputPrefixKeyData) {
          outputPrefix = ((OutputPrefixKeyData) keyData).getIdentifier();
        } else if (keyData instanceof KeyWrapper) {
          outputPrefix = ((KeyWrapper) keyData).getPrimitiveSet();
        } else {
          throw new GeneralSecurityException(
              "Cannot get output prefix for key of class "
                  + keyData.getClass().getName()
                  + " with parameters "
                  + keyData.getParameters());
        }
        builder.addPrimitive(outputPrefix, primitive);
      }
    }
    // The primary primitive is fetched directly from the primary entry, outside the loop over
    // entries.
    PrimitiveKey primaryPrimitive = (PrimitiveKey) registry.getPrimitive(primaryEntry);
    PrimitiveGroup primitiveSet = builder.build();
    return new PrimitiveSetWrapper(primitiveSet, primaryPrimitive, null);
  }

  @Override
  public final Class getPrimitiveType() {
    return PrimitiveKey.class;
  }

  @Override
  public final Class getKeyType() {
    return PrimitiveKey.class;
  }
}
