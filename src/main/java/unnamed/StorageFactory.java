/*
 * Factory that builds a new Storage2 on each get call from a Context and Preferences pulled from
 * its two providers.
 */
package unnamed;

import android.content.Context;

public final class StorageFactory implements Factory {

    public final Provider2 contextProvider;
    public final Provider2 configProvider;

    public StorageFactory(final Provider2 contextProvider, final Provider2 configProvider) {
        this.contextProvider = contextProvider;
        this.configProvider = configProvider;
    }

    public static StorageFactory create(final Provider2 contextProvider, final Provider2 configProvider) {
        return new StorageFactory(contextProvider, configProvider);
    }

    @Override
    public final Storage2 get() {

        // Providers are untyped, so results are cast; a provider returning another type causes a
        // ClassCastException here.
        final Context context = (Context) this.contextProvider.get();
        final Preferences preferences = (Preferences) this.configProvider.get();

        return new Storage2(context, preferences);
    }
}
