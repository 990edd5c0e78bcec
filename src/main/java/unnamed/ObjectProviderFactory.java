/*
 * Supplier that returns a new ProvidedObject on every get; create is a static shortcut for the
 * constructor.
 */
package unnamed;

public final class ObjectProviderFactory
  implements ObjectSupplier
{
  public ObjectProviderFactory(ProviderModule module) {}

  public static ObjectProviderFactory create(ProviderModule module)
  {
    return new ObjectProviderFactory(module);
  }
  
  @Override
  public final Object get()
  {
    return new ProvidedObject();
  }
}
