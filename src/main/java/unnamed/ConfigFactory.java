/*
 * Builds a Config from a scheduler looper, settings, a store and an integer. Each call to get
 * pulls fresh values from the providers.
 */
package unnamed;

public final class ConfigFactory implements Factory {

    public final Provider2 provider1;
    public final Provider2 provider2;
    public final Provider2 provider3;

    /**
     * The first provider argument is not stored, and the fields take the second through fourth in
     * order.
     */
    public ConfigFactory(Provider2 provider, Provider2 provider2, Provider2 provider3, Provider2 provider4) {
        this.provider1 = provider2;
        this.provider2 = provider3;
        this.provider3 = provider4;
    }

    public static ConfigFactory create(Provider2 looperProvider, Provider2 settingsProvider, Provider2 storeProvider, Provider2 intProvider) {
        return new ConfigFactory(looperProvider, settingsProvider, storeProvider, intProvider);
    }

    @Override
    public final Config get() {
        // The looper comes from SchedulerHolder, not from any provider.
        Looper2 looper = SchedulerHolder.get();
        // provider1 must be a SettingsProvider, provider2 must yield a ConfigStore and provider3
        // an Integer. Otherwise the casts throw, and a null integer throws on unboxing.
        ConfigSettings settings = ((SettingsProvider) provider1).provideSettings();
        ConfigStore store = (ConfigStore) provider2.get();
        int intValue = (Integer) provider3.get();
        return new Config(looper, settings, store, intValue);
    }
}
