/*
 * Supplies a BuilderHolder pairing the delegate's ComponentBuilder with Defaults.DEFAULT, fetching
 * the builder from the provider on each get call.
 */
package unnamed;

public final class ProviderFactory3
    implements InstanceFactory {
  public final InstanceProvider delegate;

  public ProviderFactory3(ProviderModule factory, InstanceProvider provider) {
    this.delegate = provider;
  }

  public static ProviderFactory3 create(ProviderModule factory, InstanceProvider provider) {
    return new ProviderFactory3(factory, provider);
  }

  @Override public final Object get() {
      ComponentBuilder builder = (ComponentBuilder) delegate.get();
      return new BuilderHolder(builder, Defaults.DEFAULT);
  }
}
