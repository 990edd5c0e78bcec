/*
 * Builds a CompositeService from five injected providers. Each get() call asks every provider for
 * a fresh value, casts the values to the service's context, settings, store, map and
 * error-reporter types, and passes them in that order to a new CompositeService. The factory keeps
 * no state beyond the providers, so every call yields a distinct service. The provider held as
 * configProvider is the one that supplies the ErrorReporter.
 */
package unnamed;

import java.util.Map;

public final class CompositeFactory implements Factory {

	public final Provider2 contextProvider;
	public final Provider2 settingsProvider;
	public final Provider2 storeProvider;
	public final Provider2 mapProvider;
	public final Provider2 configProvider;

    public CompositeFactory(Provider2 contextProvider, Provider2 settingsProvider, Provider2 storeProvider, Provider2 mapProvider, Provider2 configProvider) {
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
        this.storeProvider = storeProvider;
        this.mapProvider = mapProvider;
        this.configProvider = configProvider;
    }

	/**
	 * Static counterpart of the constructor that takes the same five providers in the same order.
	 */
	public static CompositeFactory create(Provider2 contextProvider, Provider2 settingsProvider, Provider2 storeProvider, Provider2 mapProvider, Provider2 configProvider) {
        return new CompositeFactory(contextProvider, settingsProvider, storeProvider, mapProvider, configProvider);
    }

    @Override
    public final Object get() {
        ContextHolder context = (ContextHolder) contextProvider.get();
        SettingsStore settings = (SettingsStore) settingsProvider.get();
        DataStore store = (DataStore) storeProvider.get();
        Map map = (Map) mapProvider.get();
        ErrorReporter reporter = (ErrorReporter) configProvider.get();
        return new CompositeService(context, settings, store, map, reporter);
    }
}
