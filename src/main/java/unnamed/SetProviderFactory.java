/*
 * Factory that wraps the set from its provider in a new SetWrapper on each get call.
 */
package unnamed;

import java.util.Set;

public final class SetProviderFactory implements Factory {
   public final Provider2 provider;

   public SetProviderFactory(Provider2 provider) {
      this.provider = provider;
   }

   public static SetProviderFactory create(Provider2 provider) {
      return new SetProviderFactory(provider);
   }

   @Override
   public final Object get() {
      // The provider itself is cast to SetProvider rather than called through Provider2, so a
      // provider of any other type fails here with a ClassCastException.
      SetProvider setProvider = (SetProvider)this.provider;
      Set values = setProvider.get();
      return new SetWrapper(values);
   }
}
