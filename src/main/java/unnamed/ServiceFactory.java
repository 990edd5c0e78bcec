/*
 * Builds a new AppService on each get call, pulling the application, settings, config, dispatcher
 * and storage from their providers at that moment. The repository provider itself is handed over
 * unresolved, so AppService decides when to read it. Each call asks the five providers again, so
 * whether instances are shared depends on those providers.
 */
package unnamed;

import android.app.Application;

public final class ServiceFactory implements InstanceFactory {
    public final InstanceProvider applicationProvider;
    public final InstanceProvider settingsProvider;
    public final InstanceProvider configProvider;
    public final InstanceProvider dispatcherProvider;
    public final InstanceProvider storageProvider;
    public final InstanceProvider repositoryProvider;

    public ServiceFactory(final InstanceProvider applicationProvider_, final InstanceProvider settingsProvider_,
            final InstanceProvider configProvider_, final InstanceProvider dispatcherProvider_,
            final InstanceProvider storageProvider_, final InstanceProvider repositoryProvider) {
        this.applicationProvider = applicationProvider_;
        this.settingsProvider = settingsProvider_;
        this.configProvider = configProvider_;
        this.dispatcherProvider = dispatcherProvider_;
        this.storageProvider = storageProvider_;
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public final Object get() {
        // Each cast throws ClassCastException if a provider returns another type.
        final Application application = (Application)this.applicationProvider.get();
        final SettingsStore settings = (SettingsStore)this.settingsProvider.get();
        final Config config = (Config)this.configProvider.get();
        final Dispatcher dispatcher = (Dispatcher)this.dispatcherProvider.get();
        final Storage storage = (Storage)this.storageProvider.get();
        final InstanceProvider repositoryProvider = this.repositoryProvider;
        return new AppService(application, settings, config, dispatcher, storage, repositoryProvider);
    }
}
