/*
 * Factory that builds a new ContextSyncWorker on each get call from three providers, resolved in
 * the order context, executor, then config. Each provider is asked again on every call, so whether
 * the parts are shared depends on those providers. The constructor and create take their arguments
 * in the same context, executor, config order. A provider passed in the wrong position fails only
 * later, at the cast in get, with a ClassCastException.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.Executor;

public final class ContextExecutorSyncFactory implements Factory {
   public final Provider2 contextProvider;
   public final Provider2 executorProvider;
   public final Provider2 configProvider;

   public ContextExecutorSyncFactory(Provider2 contextProvider, Provider2 executorProvider, Provider2 configProvider) {
      this.contextProvider = contextProvider;
      this.executorProvider = executorProvider;
      this.configProvider = configProvider;
   }

   public static ContextExecutorSyncFactory create(Provider2 contextProvider, Provider2 executorProvider, Provider2 configProvider) {
      return new ContextExecutorSyncFactory(contextProvider, executorProvider, configProvider);
   }

   @Override
   public final Object get() {
      Provider2 provider = this.contextProvider;
      Context context = (Context)provider.get();
      provider = this.executorProvider;
      Executor executor = (Executor)provider.get();
      provider = this.configProvider;
      ClientConfig config = (ClientConfig)provider.get();
      return new ContextSyncWorker(context, executor, config);
   }
}
