/*
 * Factory whose get returns ErrorReporter.getInstance(); create builds one for a module context.
 */
package unnamed;

public final class ProviderFactory implements Factory {
  public ProviderFactory(ModuleContext module) {}

  @Override
  public Object get() {
    return ErrorReporter.getInstance();
  }

  public static ProviderFactory create(ModuleContext module) {
    return new ProviderFactory(module);
  }
}
