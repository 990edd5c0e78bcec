/*
 * Factory whose get pulls a CallbackSource from its provider and wraps it in a new CallbackBinder
 * with the shared BinderDefaults, so each call builds a fresh binder.
 */
package unnamed;

public final class CallbackBinderFactory implements Factory {
   public final Provider2 provider;

   public CallbackBinderFactory(BinderModule module, Provider2 provider) {
      this.provider = provider;
   }

   public static CallbackBinderFactory create(BinderModule module, Provider2 provider) {
      return new CallbackBinderFactory(module, provider);
   }

   @Override
   public final Object get() {
      Provider2 provider = this.provider;
      CallbackSource source = (CallbackSource)provider.get();
      return new CallbackBinder(source, BinderDefaults.shared);
   }
}
